/*
 * Writes a stamp annotation as two consecutive PDF objects. The first is an annotation dictionary
 * whose normal appearance (/AP /N) points at the next object number. The second is a
 * Flate-compressed form XObject that paints the filled box, the text and the border. write turns
 * the source rectangle into PDF coordinates, directly or through rotateAnnotation, then measures
 * the escaped text with AWT font metrics, resolves a font resource ID and converts the colours to
 * 0..1 RGB. The fields it sets are then read by writeXObject and getTextStructure, which write
 * calls itself, so the caller must reserve object numbers n and n+1.
 */
package com.lanlelio.viewer.mspdf.annotations;

import com.lanlelio.viewer.mspdf.codec.JPDFStream;
import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.structure.JPDFPage;
import com.lanlelio.viewer.mspdf.util.JPDFConstants;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mspdf.writer.JPDFGraphics;
import com.lanlelio.viewer.mspdf.writer.JPDFPrinter;
import com.lanlelio.viewer.mstech.MSAnnotation;
import com.lanlelio.viewer.mstech.MSStamp;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class JPDFStamp extends JPDFAnnotations
{
	/**
	 * Source rectangle of the annotation; x1..y2 are the PDF-space corners that write or
	 * rotateAnnotation fill in.
	 */
	Rectangle rect	= null;
	int x1, x2, y1, y2;

	/**
	 * Widens /Rect on the left and right, and widens the XObject box on the right only.
	 */
	int borderWidth		= 0;

	private MSAnnotation msAnn					= null;	
	private JPDFPage pdfPage					= null;
	private JPDFXRefTable m_XRefTable			= null;
	private JPDFOutputStream m_Output			= null;
	private JPDFPrinter m_printer;
	private JPDFGraphics m_graphics;
	int pageHeight						= 0;

	int textColor;
	int fontID;
	String annType;
	String contents;
	float[] textRGB;
	float[] fillRGB;
	float[] borderRGB;
	Font textFont;
	
	int pageWidth						= 0;
	int boxHeight;
	int boxWidth;

	public JPDFStamp(){}

	/**
	 * Caches the page's xref table and output stream so that both objects go to the same place;
	 * the page size is truncated to int and used to flip y.
	 */
	public JPDFStamp(JPDFPage page, MSAnnotation ann, JPDFPrinter printer, JPDFGraphics graphics)
	{
		msAnn = ann;
		pdfPage = page;
		m_XRefTable = pdfPage.m_XRefTable;
		m_Output	= pdfPage.m_Output;
		m_printer = printer;
		m_graphics = graphics;

		pageHeight = (int)pdfPage.getDimension().getHeight();
		pageWidth = (int)pdfPage.getDimension().getWidth();
	}

	public void write(int m_iCurrentObjectNumber) throws Throwable
	{
		rect = msAnn.getRectangle();
		
			
		boxWidth = rect.width;
		boxHeight = rect.height;
		
		
		// Source y grows downward from the top and PDF y grows upward: pageHeight 792, rect.y 100
		// and height 50 give y2 692 and y1 642.
		if (pdfPage.getRotation() == 0) 
		{
			x1 = rect.x;
			x2 = rect.x + rect.width;	
			y2 = pageHeight - rect.y;
			y1 = y2 -  rect.height;
		}
		else
		{
			rotateAnnotation();
			y1 = pageHeight - y1;
			y2 = pageHeight - y2;
		}
		
		MSStamp stampAnn = (MSStamp)msAnn;
		// Parentheses and backslashes are escaped so the text can sit inside the literal string of
		// the Tj operator.
		contents = validString(stampAnn.getText());
		// drop everything from the first NUL character on
		contents = contents.replaceAll("\0.*", "");
		// The offset is taken before anything is written, so the xref entry points at the start of
		// "n 0 obj".
		JPDFXReference cref = new JPDFXReference( m_iCurrentObjectNumber, m_Output.getOffset() );
		m_XRefTable.add( cref );

		this.textFont = stampAnn.getFont();
		String fontName = textFont.getFamily();
		int fontSize = textFont.getSize();
		int fontStyle = textFont.getStyle();
		
		borderWidth = stampAnn.getBorderWidth();
		
		// The text is measured with the mapped standard family, so the width reflects the
		// substitute font and not the original one.
		fontName = validateFontName(fontName);
		Font tempFont = new Font(fontName,fontStyle,fontSize);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(tempFont);
		int width = fm.charsWidth(contents.toCharArray(), 0, contents.length());
		// The measured text width replaces rect.width, so the right edge is x1 plus the text
		// width.
		boxWidth = width;
				
		x2 = x1 + width;
		
		// The original font is checked, but the resource ID is taken for the mapped name;
		// otherwise it falls back to Helvetica.
		if(m_graphics.isSupportedFont(stampAnn.getFont()))
		{
			fontID = m_printer.getResourceID(fontName);
		}
		else
		{
			fontID = m_printer.getResourceID("Helvetica");
		}
		
		textColor = stampAnn.m_nPrevTextColor;
		
		// Color(int) takes bits 0-23 as RGB. For example, 0xFF8000 gives components of about 1.0,
		// 0.502 and 0.0.
		Color textColorObj = new Color(textColor);
		textRGB = new float[3];
		textColorObj.getRGBColorComponents(textRGB);
		
		int color = stampAnn.getFillColor();
		Color fillColorObj = new Color(color);
		fillRGB = new float[3];
		fillColorObj.getRGBColorComponents(fillRGB);

		color = stampAnn.getBorderColor();
		
		Color borderColorObj = new Color(color);
		borderRGB = new float[3];
		borderColorObj.getRGBColorComponents(borderRGB);
					
		String resource = "";
		// /Rect grows by borderWidth on both sides but not vertically, and /N refers to object
		// n+1, which writeXObject writes next.
		resource = m_iCurrentObjectNumber + " 0 obj\n"
					+ "<<\n"
					+ "/Type /Annot\n"
					+ "/Subtype /Stamp\n"
					+ "/Rect ["
					+ (x1-borderWidth) + " " + y1 + " " + (x2+borderWidth) + " " + y2 + "]\n"
					+ "/AP <<\n"
					+ "/N " + (m_iCurrentObjectNumber + 1) + " 0 R\n"
					+ ">>\n"
					+ ">>\n"
					+ "endobj\n";

		m_Output.write(resource);
		
		writeXObject(m_iCurrentObjectNumber + 1, textFont);
		
	}

	public void writeXObject( int m_iCurrentObjectNumber, Font font) throws Throwable
	{
		String tempString = "";

		JPDFXReference cref = new JPDFXReference( m_iCurrentObjectNumber, m_Output.getOffset() );
		m_XRefTable.add( cref );

		String textStructure = getTextStructure();
		// The content is encoded first so that /Length can state the compressed byte count.
		JPDFStream stream = new JPDFStream(textStructure, JPDFConstants.FLATE_COMPRESSION );
		byte output[] = stream.encode();
		int length = output.length;

		// The BBox origin 0,0 matches the coordinates in getTextStructure, and font resource
		// /F<id> names object <id>, which is the same name the Tf operator uses.
		tempString =	m_iCurrentObjectNumber + " 0 obj\n"
						+ "<<\n"
						+ "/Type /XObject\n" 
						+ "/Subtype /Form\n"
						+ "/BBox ["
						+ 0 + " " + 0 + " " + (boxWidth+borderWidth) + " " + (boxHeight) + "]\n"
						+ "/Resources <</Font <<" + "/F" + fontID +" " + fontID + " 0 R>>\n"
						+ "/ProcSet [/PDF /Text]\n"
						+ ">>\n"
						+ "/Filter /FlateDecode\n"
						+ "/Length " + length + "\n"
						+ ">>\n"
						+ "stream\n";

		m_Output.write(tempString);
		m_Output.write(output);
		m_Output.write("\nendstream\nendobj\n");

	}
	
	/**
	 * Fills and strokes the box in the fill colour, sets the border and text colours, and draws
	 * the text at (borderWidth/2, borderWidth+3) (a width of 3 gives 1 6 Td). It then sets the
	 * line width with round joins and caps and strokes the outline.
	 */
	public String getTextStructure()
	{
		String textStructure = "";
		int count =5;
		// The corners run (0,0), (0,h), (w,h), (w,0) and back to (0,0); indices 0 and 4 stay zero
		// so the path returns to the origin.
		int xCoords[] = new int[5];
		xCoords[2] = boxWidth+borderWidth;
		xCoords[3] = boxWidth+borderWidth;
		int yCoords[] = new int[5];
		yCoords[1] = (boxHeight);
		yCoords[2] = (boxHeight);
		
		textStructure = fillRGB[0] + " " + fillRGB[1] + " " + fillRGB[2] + " rg\n"
		+ fillRGB[0] + " " + fillRGB[1] + " " + fillRGB[2] + " RG\n"
		+ 0 + " " + 0 + " " + (boxWidth+borderWidth) + " " + (boxHeight) + " re\n" 
		+ "B\n"
		+ borderRGB[0] + " " + borderRGB[1] + " " + borderRGB[2] + " RG\n"
		+ textRGB[0] + " " + textRGB[1] + " " + textRGB[2] + " rg\n"
		+ "BT\n"
		+ "/F" + fontID + " " + textFont.getSize() + " Tf\n"
		+ borderWidth/2 + " " + (borderWidth + 3) + " Td\n"
		+ "(" + contents + ")Tj\n"
		+ "ET\n"
		+ borderWidth + " w\n"
		+ "1 j\n"
		+ "1 J\n";
		
		// border outline as a closed path through the box corners
		for( int i = 0; i < count; i ++ )
		{
			// The first corner starts the path with moveto, and each later corner adds a lineto.
			if( i == 0 )
			{
				textStructure = textStructure + xCoords[i] + " " + yCoords[i] + " " + " m\n";
			}
			else
			{
				textStructure = textStructure + xCoords[i] + " " + yCoords[i] + " " + " l\n";
			}
		}
		// S strokes without closing the path, so closure relies on the repeated origin point.
		textStructure = textStructure + "S\n";


		return textStructure;
	}
	
	/**
	 * Exact, case-sensitive match: Courier New maps to Courier, Times New Roman maps to
	 * Times-Roman, and any other name, such as Arial, maps to Helvetica.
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
	 * For 90 and 270 the box's width and height are swapped around its centre before rotating. For
	 * example, a 100x40 box at (10,20) at 90 gives (40,-10) and (80,60); the halves use integer
	 * division.
	 */
	public void rotateAnnotation()
	{
		int tX1 = 0, tX2 = 0, tY1 = 0, tY2 = 0;
		Point pnt = null;
		
		tX1 = rect.x;
		tY1 = rect.y;
		tX2 = rect.x + rect.width;
		tY2 = rect.y + rect.height;
		
		if(pdfPage.getRotation() == 90)
		{
			tX1 = tX1 + rect.width/2 - rect.height/2;
			tY1 = tY1 - rect.width/2 + rect.height/2 ;
			tX2 = tX1 + rect.height;
		}
		else if(pdfPage.getRotation() == 180)
		{
			tX1 = tX1  + rect.width;
			tX2 = tX2  + rect.width;
		}
		else if(pdfPage.getRotation() == 270)
		{
			tX1 = tX1 + rect.width/2 - rect.height/2;
			tY1 = tY1 + rect.width/2 + rect.height/2;
			tX2 = tX1 + rect.height;
		}
		
		
		pnt = getRotatedPoint(tX1, tY1);
		x1 = pnt.x;
		y1 = pnt.y;
		
		pnt = getRotatedPoint(tX2, tY2);
		x2 = pnt.x;
		y2 = pnt.y;
	}
	
	/**
	 * Any rotation other than 90, 180 or 270 returns (0,0). At 90 with pageHeight 792, (40,-10)
	 * maps to (-10,752).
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
