/*
 * Holds one text run's position, font, color, spacing and rotation, which the setters fill in, and
 * draws it in render. render lays the string out as a GlyphVector and shifts glyphs by character
 * spacing, word spacing and an alternate spacing table. It then draws the glyphs and records the
 * right edge of the drawn outline. A following object linked through setPreviousTextObject takes
 * that edge as its x, so the earlier object must render first. The Graphics transform is restored
 * after drawing.
 */
package com.lanlelio.viewer.mspdf.structure;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * This class represents the PDF text string in PDF document.
 */

public class JPDFTextObject
{
	//x location of string
	float m_XLoc = 0f;
	//y location of string
	float m_YLoc = 0f;
	//string to be displayed
	String m_TextString = null;
	//font
	Font m_Font = null;
	//color
	Color m_Color = null;
	//font context
	FontRenderContext frc = null;
	//glyph vector
	GlyphVector gv = null;
	//text object
	JPDFTextObject m_TextObject = null;
	//angle for rotation
	double m_Angle = Double.NaN;
	double m_wordSpace = 0.0;
	double m_charSpace = 0.0;
	//end position of text string
	float m_textEndPosition = 0f;
	// text rise rendering instruction
	int m_TextRise = 0;
	int m_textRise = 0;
	//Contains alternate character spacing
	float[] m_indCharSpace = null;

	boolean setTextRise = false;

	public JPDFTextObject()
	{
	}

	public void setLocation(float xLoc, float yLoc)
	{
		m_XLoc = xLoc;
		m_YLoc = yLoc;
	}

	public void setXLocation(float xLoc)
	{
		m_XLoc = xLoc;
	}

	public void setYLocation(float yLoc)
	{
		m_YLoc = yLoc;
	}

	/**
	 * Later calls append instead of replacing, so several pieces build one run.
	 */
	public void setTextString(String textString)
	{
		if(m_TextString == null)
			m_TextString = textString;
		else
			m_TextString += textString;
	}

	public void setFont(Font font)
	{
		m_Font = font;
	}

	public void setColor(Color color)
	{
		m_Color = color;
	}

	/**
	 * render replaces any x set through the location setters with the linked object's end
	 * position, which stays 0 until that object has rendered.
	 */
	public void setPreviousTextObject(JPDFTextObject textObject)
	{
		m_TextObject = textObject;
	}

	public void setAngle(double angle)
	{
		m_Angle = angle;
	}
	
	public void setIndCharSpace(float[] indCharSpace)
	{
		m_indCharSpace = indCharSpace;
	}

	public void setCharSpacing(double cSpace)
	{
		m_charSpace = cSpace;
	}

	public void setWordSpacing(double wSpace)
	{
		m_wordSpace = wSpace;
	}

	public float getTextEndPosition()
	{
		return m_textEndPosition;
	}

	public void render(Graphics gg)
	{
		Graphics2D g = (Graphics2D)gg;

		// With no string set, nothing is drawn and the end position keeps its last value.
		if(m_TextString == null) return;

		if(m_TextObject != null)
			m_XLoc = m_TextObject.getTextEndPosition();

		AffineTransform savedTransform = g.getTransform();

		//rotate if angle != NaN
		if(!Double.isNaN(m_Angle))
		{
			// The rotation pivots on the text origin, because of the translate, rotate and
			// translate back. The NaN default means no rotation.
			AffineTransform aft = g.getTransform();
			aft.translate(m_XLoc,m_YLoc);
			aft.rotate(-m_Angle);
			aft.translate(-m_XLoc,-m_YLoc);
			g.setTransform(aft);
		}

		if(m_Font != null)
			g.setFont(m_Font);

		if(m_Color != null)
			g.setColor(m_Color);
		else
			g.setColor(Color.black);

		// When no font was set, the Graphics font is stored here, so later renders keep it even if
		// the Graphics font changes.
		if(m_Font == null) m_Font = g.getFont();

		// The glyph vector is rebuilt on every render, so the position shifts below never pile up
		// across repeated renders.
		frc = g.getFontRenderContext();
		gv = m_Font.createGlyphVector(frc,m_TextString);

		int size = gv.getNumGlyphs();

		if(m_charSpace != 0.0) //Tc
		{
			double cspace = m_charSpace;
			Point2D p = null;
			// Shifts grow with the index, so glyph i moves right by i times m_charSpace; with 2,
			// glyph 1 moves 2, glyph 2 moves 4, and glyph 0 stays.
			for(int i=1;i<size;i++)
			{
				p = gv.getGlyphPosition(i);
				p.setLocation(p.getX()+cspace,p.getY());
				gv.setGlyphPosition(i, p);
				cspace += m_charSpace;
			}
		}

		if(m_wordSpace != 0.0) //Tw
		{
			double wspace = 0.0;
			Point2D p = null;
			// Each space or tab adds m_wordSpace to a running offset that applies from that glyph
			// on; in "a b c" with 3, the first space and 'b' move 3, while the second space and
			// 'c' move 6.
			for(int i=0;i<size;i++)
			{
				char ch = m_TextString.charAt(i);
				if((ch == 32) || //A space
						(ch == 9)) //A Horizontal Tab
				{
					wspace += m_wordSpace;
				}
				if(wspace != 0.0)
				{
					p = gv.getGlyphPosition(i);
					p.setLocation(p.getX()+wspace,p.getY());
					gv.setGlyphPosition(i, p);
				}
			}
		}

		if(m_indCharSpace != null)
		{
			Point2D p = null;
			float fontSize = m_Font.getSize2D();
			float cspace = 0.0f;
			int ei = 0,si=0;
			// Entries come in pairs of start glyph and amount. Each amount, times the font size,
			// moves glyphs left from its start up to the next pair's start, or to the end. With
			// {0, 0.5, 3, 1} at size 10, glyphs 0-2 move 5 and glyphs 3 on move 10.
			for(int j=0;j<m_indCharSpace.length;j=j+2)
			{
				si = (int)m_indCharSpace[j];
				if((j+2)<m_indCharSpace.length)
					ei = (int)m_indCharSpace[j+2];
				else
					ei = size;
				cspace = m_indCharSpace[j+1];
				cspace = fontSize * cspace;

				for(int i=si;i<ei;i++)
				{
					p = gv.getGlyphPosition(i);
					p.setLocation(p.getX()-cspace,p.getY());
					gv.setGlyphPosition(i, p);
				}
			}
		}

		g.drawGlyphVector(gv, m_XLoc, m_YLoc);
		g.setTransform(savedTransform);

		//set end position of string
		Rectangle r = gv.getOutline(m_XLoc, m_YLoc).getBounds();
		// The right edge of the drawn outline, read by any object linked through setPreviousTextObject.
		m_textEndPosition = (float)(r.getX()+r.getWidth());
	}
}
