/*
 * Writes a FreeText annotation as a single PDF object with no appearance stream; viewers render it
 * from /Contents, the /DS default style string and the /C colour. write maps the rectangle to PDF
 * coordinates, directly or through rotateAnnotation, then escapes the text and widens the box to
 * the measured text width plus padding. It then builds the style from size, mapped family, style
 * and colour, records the xref offset and writes the object. The return value is a running count
 * of objects written by this instance.
 */
package com.lanlelio.viewer.mspdf.annotations;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.structure.JPDFPage;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mstech.MSAnnotation;
import com.lanlelio.viewer.mstech.MSText;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class JPDFText extends JPDFAnnotations
{
	Rectangle rect	= null;
	int x1, x2, y1, y2;
	/**
	 * Keeps counting across calls on the same instance, and write returns the running total.
	 */
	int objWritten	= 0;
	/**
	 * Written as /CA: 1.0 is opaque, and write sets 0.5 when the annotation is transparent.
	 */
	double transparentFactor = 1.0;

	private MSAnnotation msAnn					= null;	
	private JPDFPage pdfPage					= null;
	private JPDFXRefTable m_XRefTable			= null;
	private	JPDFOutputStream m_Output			= null;

	int pageHeight						= 0;
	int pageWidth						= 0;

	public JPDFText(){}

	public JPDFText(JPDFPage page, MSAnnotation ann)
	{
		msAnn = ann;
		pdfPage = page;
		m_XRefTable = pdfPage.m_XRefTable;
		m_Output	= pdfPage.m_Output;

		pageHeight = (int)pdfPage.getDimension().getHeight();
		pageWidth = (int)pdfPage.getDimension().getWidth();
	}

	public int write( int m_iCurrentObjectNumber ) throws Throwable
	{
		rect = msAnn.getRectangle();

		// Flips y from top-down to bottom-up: pageHeight 792, rect.y 100 and height 50 give the
		// range 642..692.
		if (pdfPage.getRotation() == 0) 
		{
			x1 = rect.x;
			x2 = rect.x + rect.width;	
			y2 = pageHeight - rect.y;
			y1 = y2 -  rect.height;
		}
		else
		{
			// Only y1 comes from the rotated corner; y2 is y1 plus the unrotated height.
			rotateAnnotation();
			y1 = pageHeight - y1;
			y2 = y1 + rect.height;
		}
		
		MSText textAnn = (MSText)msAnn;
		String contents = validString(textAnn.getText());

		// The offset is taken before writing, so the xref entry points at "n 0 obj".
		JPDFXReference cref = new JPDFXReference( m_iCurrentObjectNumber, m_Output.getOffset() );
		m_XRefTable.add( cref );

		Font textFont = textAnn.getFont();
		String fontName = textFont.getFamily();
		int fontSize = textFont.getSize();
		int fontStyle = textFont.getStyle();
		
		// The mapped name is used both for measuring and for the family in /DS.
		fontName = validateFontName(fontName);
		Font tempFont = new Font(fontName,fontStyle,fontSize);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(tempFont);
		String spc = " ";
		int spcWidth = fm.charsWidth(spc.toCharArray(), 0, 1);
		// text width plus one space of padding on each side
		int width = fm.charsWidth(contents.toCharArray(), 0, contents.length()) + (2*spcWidth);
		// For example, text 60 wide with a space 4 wide gives x2 = x1 + 68.
		x2 = x1 + width;
		
		int textColor = textAnn.m_nPrevTextColor;
		// The colour is zero-padded to six digits: 0x0000FF gives "0000ff". A value with the top bits
		// set gives eight digits.
		String hexColor = String.format("%06x", textColor);
		
		if(textAnn.isTransparent())
		{
			transparentFactor = 0.5;
		}
		
		
		String font = "/DS (" +"font: " + fontSize + "pt " + fontName + " ";
		// Bold becomes weight 700, italic becomes "italic", and both give "italic 700"; plain and
		// other values add nothing.
		switch (fontStyle)
		{
			case Font.PLAIN:
				break;
			case Font.BOLD: font += "700";
				break;
			case Font.ITALIC: font += "italic";
				break;
			case (Font.BOLD+Font.ITALIC): font += "italic" + " " + "700";
				break;
		}
		// The colour and alignment fragments end in newlines, so those newlines fall inside the
		// /DS literal string.
		font +=";color:#" + hexColor + "\n";
		font +=";text-align:center \n";
		font +=")\n";
		
		int color = textAnn.getFillColor();
		Color fillColorObj = new Color(color);
		float[] fillRGB = new float[3];
		fillColorObj.getRGBColorComponents(fillRGB);
		
		String resource = "";
		// /C carries the fill colour, /BS sets the border width to 0, and /Contents holds the
		// escaped text.
		resource = m_iCurrentObjectNumber + " 0 obj\n" 
					+	"<< /Type /Annot\n"						
					+	"/Subtype /FreeText\n"
					+   "/C [" + fillRGB[0] + " " + fillRGB[1] + " " +  fillRGB[2] + "]\n"
					+	"/CA " + transparentFactor + "\n"
					+   "/F 16"
					+	"/BS\n"
					+	"<<\n"
					+	"/Type /Border\n"
					+	"/W " + 0 + "\n"
					+	">>\n"
					+	"/Rect [" + x1 + " " + y1 + " " + x2 + " " + y2 + "]\n"
					+   font
					+   "/Contents (" + contents + ")\n"
					+	">>\n"
					+   "endobj\n";
					
		
		m_Output.write(resource);
		objWritten ++;
		return objWritten;	
	}
		
	/**
	 * Exact, case-sensitive match to one of three standard fonts; any other family becomes
	 * Helvetica.
	 */
	private String validateFontName(String name)
	{
		if (name.equals("Courier New"))
			name = "Courier";
		else if(name.equals("Times New Roman"))
			name = "Times-Roman";
		else
			name = "Helvetica";
		
		return name;
	}	
	
	
	/**
	 * For example, a(b) becomes a\(b\). A null argument throws on temp.length().
	 */
	public String validString(String temp)
	{		
		int start = 0;
		StringBuffer sb= new StringBuffer();
		for(int i = 0; i < temp.length(); i++)
		{
			if(temp.charAt(i) == '(' || temp.charAt(i) == ')' || temp.charAt(i) == '\\')
			{
				sb.append('\\');
				sb.append(temp.charAt(i));
			}
			else
			{
				sb.append(temp.charAt(i));
			}
		}

		return sb.toString();
	}
	
	/**
	 * Rotates the two opposite corners as given, without swapping width and height first.
	 */
	public void rotateAnnotation()
	{
		int tX1 = 0, tX2 = 0, tY1 = 0, tY2 = 0;
		Point pnt = null;
		
		tX1 = rect.x;
		tY1 = rect.y;
		tX2 = rect.x + rect.width;
		tY2 = rect.y + rect.height;
		
		pnt = getRotatedPoint(tX1, tY1);
		x1 = pnt.x;
		y1 = pnt.y;
		
		pnt = getRotatedPoint(tX2, tY2);
		x2 = pnt.x;
		y2 = pnt.y;
	}
	
	/**
	 * Any rotation other than 90, 180 or 270 returns (0,0). At 180 on a 612x792 page, (10,20) maps
	 * to (602,772).
	 */
	public Point getRotatedPoint(int x, int y)
	{
		int rotation = pdfPage.getRotation();
		int tx = 0, ty = 0;
		
		switch(rotation)
		{
			case 90:
				tx = y;
				ty = pageHeight - x;
				break;
				
			case 180:
				tx = pageWidth - x;
				ty = pageHeight - y;
				break;
				
			case 270:
				tx = pageWidth - y;
				ty = x;
				break;
		}
		
		return (new Point(tx, ty ));
	}

}
