/*
 * Writes one arrow annotation as a PDF Line annotation with an open arrowhead at its end point.
 * The stored start and end points are converted to PDF coordinates, in which y grows upward. On
 * rotated pages each point is first mapped through the page rotation and then flipped in y.
 */
package com.lanlelio.viewer.mspdf.annotations;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.structure.JPDFPage;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mstech.MSAnnotation;
import com.lanlelio.viewer.mstech.MSArrow;

import java.awt.Color;
import java.awt.Point;

public class JPDFArrow extends JPDFAnnotations{
	int x1,x2,y1,y2;
	int borderWidth = 0;
	int objWritten = 0;    
	double transparentFactor = 1;
    private MSAnnotation msAnn	=	null;
    private JPDFPage pdfPage = null;
    private JPDFXRefTable m_XRefTable = null;
    private JPDFOutputStream m_Output=null;
    int pageHeight =0, pageWidth =0;
	String annType;
	public JPDFArrow(){}
	public JPDFArrow(JPDFPage page,MSAnnotation ann)
	{
		msAnn = ann;
		pdfPage = page;
		m_XRefTable =pdfPage.m_XRefTable;
		m_Output=pdfPage.m_Output;
		pageHeight = (int)pdfPage.getDimension().getHeight();
		pageWidth = (int)pdfPage.getDimension().getWidth();
	}
	/**
	 * Writes a single object at the given number and returns the objWritten field after
	 * incrementing it, which is 1 on a fresh instance.
	 */
	public int write(int m_iCurrentObjectNumber) throws Exception
	{
	    if(pdfPage.getRotation()==0){
	        x1 = msAnn.m_nDocStartXPos;
	        x2 = msAnn.m_nDocEndXPos;
	        y1= pageHeight-(msAnn.m_nDocStartYPos);
	        y2= pageHeight-(msAnn.m_nDocEndYPos);
	    }
	    else 
	    {
	        rotateAnnotation();
	        // The rotated point is still measured from the top, so it is flipped the same way as
	        // in the unrotated branch.
	        y1= pageHeight-y1;
	        y2= pageHeight-y2;
	    }
	    String resource;
	    MSArrow arrowAnn = (MSArrow)msAnn;
	    JPDFXReference cref = new JPDFXReference(m_iCurrentObjectNumber,m_Output.getOffset());
		m_XRefTable.add(cref);
		borderWidth = arrowAnn.getBorderWidth();
		// Border width is capped at a twentieth of the line length, then clamped to 1..12.
		// Example: length 500 with width 30 gives 25, then 12; length 40 with width 5 gives 2; a
		// line shorter than 20 gives 0, which is raised to 1.
		int lineLength = (int)Math.sqrt(((Math.abs(x2-x1))*(Math.abs(x2-x1)))+(Math.abs(y2-y1)*(Math.abs(y2-y1))));
		if(borderWidth > (lineLength/20))
		{
		  borderWidth = lineLength/20;
		}
		borderWidth = (borderWidth > 12) ? 12 : borderWidth;
		borderWidth = (borderWidth < 1) ? 1 : borderWidth;
		int color = arrowAnn.getBorderColor();
		// Color(int) reads the packed red, green and blue bytes, and the components come back in
		// the 0..1 range that /C uses.
		Color col = new Color(color);
		float borderRGB[] = new float[3];
		col.getRGBColorComponents(borderRGB);
		// A transparent arrow is written with /CA 0.5; otherwise the value stays 1.
		if(arrowAnn.isTransparent())
		transparentFactor = .5;
		resource =  m_iCurrentObjectNumber+" 0 obj\n"
					+"<< "
					+"/Type /Annot\n"
					+"/Subtype /Line\n"
					+"/Rect ["+x1+" "+y1+" "+x2+" "+y2+"]\n"
					+"/L ["+x1+" "+y1+" "+x2+" "+y2+"]\n"
					+"/C ["+borderRGB[0]+" "+borderRGB[1]+" "+borderRGB[2]+"]\n"
					+"/CA "+transparentFactor+"\n"
					+"/BS\n"
					+"<<\n"
					+"/Type /Border\n"
					+"/W "+borderWidth+"\n>>"+"/LE [/None /OpenArrow]\n";
		resource += ">>\nendobj\n";
		m_Output.write(resource);
		objWritten++;
		return objWritten;
	}
	public void rotateAnnotation()
    {
        int tX1=0,tX2=0,tY1=0,tY2=0;
        Point pnt = null;
        tX1 =msAnn.m_nDocStartXPos;
        tX2 =msAnn.m_nDocEndXPos;
        tY1 = msAnn.m_nDocStartYPos;
        tY2 = msAnn.m_nDocEndYPos;
         //***Calculating x1 and y1****//
        pnt = getRotatedPoint(tX1,tY1);
        x1 = pnt.x;
        y1 = pnt.y;
        pnt = getRotatedPoint(tX2,tY2);
        x2 = pnt.x;
        y2 = pnt.y;
    }
    /**
     * Maps a point for pages rotated 90, 180 or 270 degrees; for example, at 90 degrees (x, y)
     * becomes (y, pageHeight - x). Any other rotation falls through and returns (0, 0).
     */
    public Point getRotatedPoint(int x,int y)
    { 
        int rotation = pdfPage.getRotation();
        int tx=0,ty=0;
        switch(rotation){
        case 90:
            tx = y;
            ty = pageHeight-x;
            break;
        case 180:
            tx = pageWidth-x;
            ty = pageHeight-y;
            break;
        case 270:
            tx = pageWidth-y;
            ty = x;
            break;
        }
        return new Point(tx,ty);
    }
}
