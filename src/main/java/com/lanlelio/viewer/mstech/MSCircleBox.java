/*
 * Draws a rectangle or ellipse annotation, with optional fill, onto a page image. SetAll stores
 * the corners in document coordinates and the colours, converting the colours unless they came
 * from JSON. SetAnnWndPos turns those document coordinates into window coordinates for a given
 * origin and zoom. Draw scales the same document coordinates by the render scale. It then paints
 * opaque shapes straight onto the Graphics, while transparent shapes are painted into a separate
 * image that MERGE.MergeTransANN combines with the page image.
 */
package com.lanlelio.viewer.mstech;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Vector;

public class MSCircleBox extends MSAnnotation
{
	public Rectangle getRectangle()
	{
		return rect;
	}
	public int getBorderColor()
	{	
		return m_nColor;
	}
	
	public int getFillColor()
	{
		return m_nFillColor;
	}
	public boolean isTransparent()
	{
		return m_bTransparent;
	}
	public Font getFont()
	{
		return null;
	}
	public Vector getPenPoints()
	{
		return null;
	}	
	public String getText()
	{
		return null;
	}
	
	public int getAngle()
	{
		return 0;
	}
	
	public int getBorderWidth()
	{
		return m_nWidth;
	}
	
	/**
	 * Copies the annotation values into fields and builds rect from the two corners. The width and
	 * height are taken as absolute differences, so corners given in either order produce the same
	 * rectangle size. Returns 0 on every path that finishes.
	 */
	public long SetAll(ANNOTATIONVALUES stAnnValues)
	{
		m_bTransparent  = stAnnValues.bTransparent;
		m_nDocStartXPos = stAnnValues.nXStartDocPos;
		m_nDocStartYPos = stAnnValues.nYStartDocPos;
		m_nDocEndXPos   = stAnnValues.nXEndDocPos;
		m_nDocEndYPos   = stAnnValues.nYEndDocPos;	
		// The size is computed before the start is moved below, so it still reflects the corners
		// exactly as they were supplied.
		int nWidth      = Math.abs( m_nDocStartXPos - m_nDocEndXPos);
		int nHeight		= Math.abs( m_nDocStartYPos - m_nDocEndYPos);
		
		// Only the start coordinate is lowered to the minimum; the end fields keep their supplied
		// values, and Draw reorders its own copies of them later.
		if( m_nDocStartXPos > m_nDocEndXPos)
			m_nDocStartXPos = m_nDocEndXPos;

		if( m_nDocStartYPos > m_nDocEndYPos)
				m_nDocStartYPos = m_nDocEndYPos;		
		
		rect = new Rectangle(m_nDocStartXPos, m_nDocStartYPos, nWidth, nHeight);
		
		m_nWidth = (int)stAnnValues.fWidth;
	
		int nBorder =  stAnnValues.nBorderColor ; 

		// swap red and blue channels of the stored color
		if(!stAnnValues.isJSON){
			// For example, 0xFF112233 becomes 0xFF332211: the alpha and green bytes stay in place
			// while the low and high colour bytes trade places.
			int nExactBorder = (nBorder & 0xff000000) | ((nBorder & 0x00ff0000) >> 16) | (nBorder & 0x0000ff00) |  ((nBorder & 0x000000ff) << 16) ;
			m_nColor = nExactBorder;
		}
		else 
			m_nColor = stAnnValues.nBorderColor;
		if(!stAnnValues.isJSON){
			int nFill = stAnnValues.nFillColor; 
			int nExactFill = (nFill & 0xff000000) | ((nFill & 0x00ff0000) >> 16) | (nFill & 0x0000ff00) |  ((nFill & 0x000000ff) << 16) ;
			m_nFillColor = nExactFill;
		}
		else
			m_nFillColor = stAnnValues.nFillColor; 
		m_nTotAnnotations   = stAnnValues.nTotAnnotations;
		m_nPageNo			= stAnnValues.nPageNo;
		m_pchObjectName		= stAnnValues.pchObjectName;
		String str = new String(m_pchObjectName);
		// The object name must hold decimal digits, because Integer.parseInt throws
		// NumberFormatException otherwise and this method does not catch it.
		m_nCurAnnNum		= Integer.parseInt(str);
		return 0;
		
	}
	
	/**
	 * Rounds (document position − origin) × zoom to the nearest pixel. For example, with doc X
	 * 100, origin 20 and zoom 1.5, the result is (80 × 1.5 + 0.5) = 120.5, which truncates to 120.
	 * The diff, window-diff and bFromNewAttribs arguments are not read here.
	 */
	public void SetAnnWndPos( float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY,int nWndDiffX, int nWndDiffY, boolean bFromNewAttribs ,float fZoomFactor)
	{
		m_fZoomFactor = fZoomFactor;

		m_nOriginX = (int)fNewOriginX;
		m_nOriginY = (int)fNewOriginY;
		
		m_nAnnWndStartXPos	= (int)(( m_nDocStartXPos - fNewOriginX) * m_fZoomFactor + 0.5);
		m_nAnnWndStartYPos	= (int)(( m_nDocStartYPos - fNewOriginY) * m_fZoomFactor + 0.5);
		m_nAnnWndEndXPos	= (int)(( m_nDocEndXPos - fNewOriginX)  * m_fZoomFactor + 0.5);
		m_nAnnWndEndYPos	= (int)(( m_nDocEndYPos - fNewOriginY) * m_fZoomFactor + 0.5);

		
	}
	
	/**
	 * Uses the render scale rather than the window zoom, and works on local copies of the
	 * coordinates so the stored fields stay unchanged.
	 */
	public long Draw(BufferedImage bi, Graphics g, double scale, int nRotation,  int nImageWidth, int nImageHeight ,boolean invert, boolean isGrayScaleAnnotations)
	{
		mZoomFactor = scale;
		m_nRotation = nRotation;
		Graphics2D g2d = (Graphics2D)g;
		
		// The stroke width is rounded and kept at least 1. For example, border 3 at scale 0.25
		// gives (int)1.25 = 1, and at scale 0.1 gives (int)0.8 = 0, which is raised to 1.
		int nW = (int)( m_nWidth * mZoomFactor + 0.5);
		if(nW < 1)
			nW = 1;

		int color = m_nColor;
		int fillColor = m_nFillColor;

		byte[] red= new byte[2];

		// The page palette is read into a 2-entry array. If entry 0 has a red value of 0, the
		// border is drawn white and the fill black; otherwise the colours are reversed.
		if(isGrayScaleAnnotations){
			((IndexColorModel)bi.getColorModel()).getReds(red);
			if(red[0]==0){
				color = Color.white.getRGB();
				fillColor = Color.black.getRGB();
			}else{
				color = Color.black.getRGB();
				fillColor =Color.white.getRGB();
			}
		}
		if(invert == true){
			// XOR with all ones flips every channel, for example 0x00FF00 becomes 0xFFFF00FF.
			// Since new Color(int) ignores the alpha byte, only the RGB inversion has any effect.
			color = color ^ 0xffffffff;
			fillColor = fillColor ^ 0xffffffff;		
		}
		g.setColor(new Color(color));
		
		Graphics2D g2d1 = (Graphics2D)g;

		int nDocStartXPos=0;
		int nDocStartYPos=0;
		int nDocEndXPos=0;
		int nDocEndYPos=0;
			// Scaling truncates here, whereas the stroke width above is rounded.
			nDocStartXPos=(int)(m_nDocStartXPos*mZoomFactor);
			nDocStartYPos=(int)(m_nDocStartYPos*mZoomFactor);
			nDocEndXPos=(int)(m_nDocEndXPos*mZoomFactor);
			nDocEndYPos=(int)(m_nDocEndYPos*mZoomFactor);
		
			// correct for unequal horizontal and vertical resolution
			if(xRes>yRes){
				// For example, with xRes 300 and yRes 200, a scaled Y of 600 becomes 600 × 200 /
				// 300 = 400, so the axis with the higher resolution is shrunk to match the other.
				nDocStartYPos=(int) ((float)nDocStartYPos*yRes/xRes);
				nDocEndYPos=(int) ((float)nDocEndYPos*yRes/xRes);
			}else if(yRes>xRes){
				nDocStartXPos=(int) ((float)nDocStartXPos*xRes/yRes);
				nDocEndXPos=(int) ((float)nDocEndXPos*xRes/yRes);
			}

		int nWidth		=Math.abs(nDocEndXPos-nDocStartXPos);
		int nHeight      = Math.abs(nDocEndYPos-nDocStartYPos);
			// The swaps make the start the top-left corner. Width and height were already taken as
			// absolute values, so they are unaffected.
			if(nDocEndYPos<nDocStartYPos){
			int nTemp = nDocEndYPos;
			nDocEndYPos=nDocStartYPos;
			nDocStartYPos=nTemp;
			}
			if(nDocEndXPos<nDocStartXPos){
			int nTemp = nDocEndXPos;
			nDocEndXPos=nDocStartXPos;
			nDocStartXPos=nTemp;
			}

		// Type 3 only fills a rectangle, 11 fills an oval and then outlines it, and 12 fills a
		// rectangle and then outlines it. Any other m_nType draws nothing.
		if(!m_bTransparent)
		{
		
			switch (m_nType)
			{
				case 3:
					g2d.setColor(new Color(fillColor));
					g2d.fillRect(nDocStartXPos, nDocStartYPos, nWidth, nHeight);
					break;
				case 11:
					g2d.setStroke(new BasicStroke(nW));
					g2d.setColor(new Color(fillColor));
					g2d.fillOval(nDocStartXPos, nDocStartYPos, nWidth, nHeight);
					g2d.setColor(new Color(color));
					g2d.drawOval(nDocStartXPos, nDocStartYPos, nWidth, nHeight);
					break;
				case 12:
					g2d.setStroke(new BasicStroke(nW));
					g2d.setColor(new Color(fillColor));
					g2d.fillRect(nDocStartXPos, nDocStartYPos, nWidth, nHeight);
					g2d.setColor(new Color(color));
					g2d.drawRect(nDocStartXPos, nDocStartYPos, nWidth, nHeight);
					break;
			}
		}
		else
		{
			// transparent annotation: draw into a separate image and merge it onto the page
			
			int w = nWidth + nW, h = nHeight + nW; 
			// The off-screen size adds one stroke width so the outline fits. If it runs past the
			// page edge it is trimmed. For example, X 900, w 150 and page width 1000 give w = 100.
			int X = nDocStartXPos;
			int Y = nDocStartYPos;
			if(X + w > nImageWidth) 
				w = Math.abs(nImageWidth - X);
			if(Y + h > nImageHeight)
				h = Math.abs(nImageHeight - Y);
			// When the shape starts exactly at the page edge, trimming yields 0, and a zero-sized
			// BufferedImage would throw, so the full size is restored.
			if(w==0) 
				w = nWidth + nW;
			if(h==0) 
				h = nHeight + nW;

			BufferedImage biann	= null;
			Graphics ga = null ;
			// A fresh binary image has its own two-entry palette, so the border and fill colours
			// are chosen again from that palette, undoing any inversion applied above.
			if(isGrayScaleAnnotations){
				biann = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
				((IndexColorModel)biann.getColorModel()).getReds(red);
				if(red[0]==0){
					color = Color.white.getRGB();
					fillColor = Color.black.getRGB();
				}else{
					color = Color.black.getRGB();
					fillColor =Color.white.getRGB();
				}
				ga = biann.getGraphics();

			}else{
				// The overlay uses indexed colour when the page does and RGB otherwise. It is
				// cleared to white before the shape is drawn on it.
				if(bi.getType() == BufferedImage.TYPE_BYTE_INDEXED)
					biann						= new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
				else
					biann						= new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				ga	= biann.getGraphics();
				ga.setColor(Color.white);
				ga.fillRect(0, 0, w, h);

			}

			Graphics2D gg = (Graphics2D)ga;
			switch (m_nType)
			{
			case 3:
				{
					if(!isGrayScaleAnnotations)
					{	
					gg.setColor(new Color(fillColor));
					// The shape is offset by half the stroke width so that an outline centred on
					// the edge stays inside the overlay.
					gg.fillRect(nW/2, nW/2, nWidth, nHeight);
					}
					else
					{
						// dotted pattern every third pixel
						ga.setColor(Color.white);
						// In the grayscale case, type 3 ignores the rectangle size and puts a
						// 1-pixel white dot at every third column and row across the whole w × h
						// overlay.
						int  i =0, j=0; 
						for( j = 0; j < w;j+=3)
							for( i = 0; i < h; i+=3)
								ga.fillRect(j, i, 1, 1);
					}
				}
				break;
			case 11:
				{
					 gg.setStroke(new BasicStroke(nW));
					 gg.setColor(new Color(fillColor));
					 gg.fillOval( nW/2, nW/2, nWidth, nHeight);
					 gg.setColor(new Color(color));
					 gg.drawOval(nW/2 , nW/2 , nWidth , nHeight);
				}
				break;
			case 12:
				{
					gg.setStroke(new BasicStroke(nW));
					gg.setColor(new Color(fillColor));
					gg.fillRect(nW/2, nW/2, nWidth, nHeight);
					gg.setColor(new Color(color));
					gg.drawRect(nW/2, nW/2, nWidth, nHeight);
				}
				break;
			}
			
			// The overlay is placed at the shape origin less half the stroke width; for
			// non-grayscale annotations the X offset is also halved.
			if(isGrayScaleAnnotations)
				MERGE.MergeTransANN(bi, biann, X-nW/2, Y-nW/2);
			else
				MERGE.MergeTransANN(bi, biann, (X-nW/2)/2, Y-nW/2);
			biann = null;
		}
		return 0;

	}

}
