/*
 * Writes a file attachment annotation as a chain of three consecutive objects: the annotation, its
 * file specification and a Flate-compressed embedded file stream holding the attachment bytes.
 * Each step writes its object and then calls the next step with the following number. Each step
 * records its object's offset in the cross-reference table just before writing. The annotation
 * shows a paperclip icon in a small box at the top-left of the page.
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
import com.lanlelio.viewer.mstech.MSAttachment;

import java.awt.Font;
import java.awt.Rectangle;

public class JPDFAttachment extends JPDFAnnotations{
	private MSAnnotation msAnn	=	null;
	private JPDFPage pdfPage = null;
	private JPDFXRefTable m_XRefTable = null;
	private JPDFOutputStream m_Output=null;
	int pageHeight =0, pageWidth =0;
    String annType;
	private JPDFPrinter m_printer;
	private JPDFGraphics m_graphics;
	Rectangle rect=null;
	int x1,x2,y1,y2;
	String name = null;
	byte[] data;
	public JPDFAttachment(){}
	public JPDFAttachment(JPDFPage page,MSAnnotation ann, JPDFPrinter printer, JPDFGraphics graphics)
	{
		msAnn = ann;
		pdfPage = page;
		m_XRefTable =pdfPage.m_XRefTable;
		m_Output=pdfPage.m_Output;
		m_printer = printer;
		m_graphics = graphics;
		pageHeight = (int)pdfPage.getDimension().getHeight();
		pageWidth = (int)pdfPage.getDimension().getWidth();
	}
	/**
	 * Writes objects N, N+1 and N+2 starting at the given number N; it returns nothing, so callers
	 * advance their counter by three themselves.
	 */
	public void write(int m_iCurrentObjectNumber ) throws Throwable
	{	
		// The icon box is fixed at 20 by 20 with its origin at 0,0, so both branches give x from
		// 10 to 20 and y from pageHeight - 20 to pageHeight.
		rect = new Rectangle();
		rect.width = 20;
    	rect.height = 20;
		if(pdfPage.getRotation()==0){
			x1 = 10;
			x2 = rect.x+rect.width;
			y2 = pageHeight-rect.y;
			y1 = y2-rect.height;
		}
		else 
		{
			x1 = 10;
			x2 = rect.x+rect.width;
			y1 = rect.y+rect.height;
			y2 = rect.y;
			y1= pageHeight-y1;
			y2= pageHeight-y2;
		}
		MSAttachment attachAnn = (MSAttachment)msAnn;
		name = attachAnn.getName();
		JPDFXReference cref = new JPDFXReference(m_iCurrentObjectNumber,m_Output.getOffset());
		m_XRefTable.add(cref);
		data = attachAnn.getData();
		String resource = "";
		// /FS points at the next object number, which writeFileSpec fills in; the name is escaped
		// before it goes into the /Content literal string.
		resource =  m_iCurrentObjectNumber+" 0 obj\n"
					+"<<\n"
					+"/Type /Annot\n"
					+"/Subtype /FileAttachment\n"
					+"/Rect ["+x1+" "+y1+" "+x2+" "+y2+"]\n"
					+"/FS "+(m_iCurrentObjectNumber+1)+" 0 R\n"
					+"/Content ("+escapePDFString(name)+")\n"
					+"/Name "+"/Paperclip\n"
					+">>\nendobj\n";
		m_Output.write(resource);
		writeFileSpec(m_iCurrentObjectNumber+1, null); //Refer to filespec dictionary
	}

	public void writeFileSpec(int m_iCurrentObjectNumber, Font font ) throws Throwable
	{
		String tempString = "";
		JPDFXReference cref = new JPDFXReference(m_iCurrentObjectNumber,m_Output.getOffset());
		m_XRefTable.add(cref);
		// /EF /F points at the embedded stream at the next number, and /F repeats the escaped name
		// as the file name.
		tempString = m_iCurrentObjectNumber+" 0 obj\n<<\n"
						+"/EF <</F "+(m_iCurrentObjectNumber+1)+" 0 R\n>>\n"
						+"/F ("+escapePDFString(name)+")"+"\n"+"/Type "+"/Filespec\n"
						+">>\nendobj\n";
		m_Output.write(tempString);
		writeEmbeddedFile(m_iCurrentObjectNumber+1);  //Refer to embedded file stream
	}

	/**
	 * Escapes the characters that end or escape a PDF literal string. Backslashes are replaced
	 * first so that the backslashes added before parentheses are not doubled; for example, a(b)
	 * becomes a\(b\). A null name is returned as null.
	 */
	private static String escapePDFString(String s)
	{
		if(s==null) return s;
		return s.replace("\\","\\\\").replace("(","\\(").replace(")","\\)");
	}
	
	/**
	 * Writes data as a Flate stream. /Length is the encoded byte count and /Size is the unencoded
	 * length. data must not be null.
	 */
	public void writeEmbeddedFile(int m_iCurrentObjectNumber) throws Throwable
	{
		String tempString = "";
		JPDFXReference cref = new JPDFXReference(m_iCurrentObjectNumber,m_Output.getOffset());
		m_XRefTable.add(cref);
		JPDFStream stream = new JPDFStream(data,JPDFConstants.FLATE_COMPRESSION);
		byte[] output = stream.encode();
		// /Length must be the encoded size, because the encoded bytes are what follow the stream
		// keyword.
		int length = output.length;
		tempString = m_iCurrentObjectNumber+" 0 obj\n<<\n"
						+"/Filter /FlateDecode\n"
						+"/Params <<\n"
						+"/Size "+data.length+"\n>>\n"
						+"/Length "+length+"\n>>\nstream\n";
		m_Output.write(tempString);
		m_Output.write(output);
		m_Output.write("\nendstream\nendobj\n");
	}
}
