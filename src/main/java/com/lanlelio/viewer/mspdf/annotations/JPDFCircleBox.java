/*
 * Writes one circle or box annotation as a PDF Circle or Square annotation with border and fill
 * colours. The stored rectangle is measured from the top of the page, so it is converted to a PDF
 * rectangle whose y grows upward. On rotated pages both corners are first mapped through the
 * rotation.
 */
package com.lanlelio.viewer.mspdf.annotations;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.structure.JPDFPage;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mstech.MSAnnotation;
import com.lanlelio.viewer.mstech.MSCircleBox;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public class JPDFCircleBox extends JPDFAnnotations{
	final int Ann_Circle 		= 11;
	final int Ann_Rect 			= 12;
	Rectangle rect=null;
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
	public JPDFCircleBox(){}
	public JPDFCircleBox(JPDFPage page,MSAnnotation ann)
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
	    rect = msAnn.getRectangle();
	    if(pdfPage.getRotation()==0){
	        x1 = rect.x;
	        x2= rect.x+rect.width;
	        // Example on an 800-high page: a rect at (100, 50) sized 40 by 30 gives x from 100 to
	        // 140, y2 = 750 and y1 = 720.
	        y2= pageHeight-rect.y;
	        y1=y2-rect.height;
	    }
	    else 
	    {
	        rotateAnnotation();
	        y1= pageHeight-y1;
	        y2= pageHeight-y2;
	        // Rotation can reverse the order of the corners, so they are swapped to keep x1 <= x2
	        // and y1 <= y2 before the border padding below.
	        if(x1>x2){int t=x1;x1=x2;x2=t;}
	        if(y1>y2){int t=y1;y1=y2;y2=t;}
	    }
	    String resource;
	    MSCircleBox rectAnn = (MSCircleBox)msAnn;
	    JPDFXReference cref = new JPDFXReference(m_iCurrentObjectNumber,m_Output.getOffset());
		m_XRefTable.add(cref);
		int color = rectAnn.getFillColor();
		Color col = new Color(color);
		float fillRGB[] = new float[3];
		col.getRGBColorComponents(fillRGB);
		color = rectAnn.getBorderColor();
		col = new Color(color);
		float borderRGB[] = new float[3];
		col.getRGBColorComponents(borderRGB);
		borderWidth = rectAnn.getBorderWidth();
		if(rectAnn.isTransparent())
		transparentFactor = .5;
		// The rectangle grows by half the border width on each side, using integer division: a
		// width of 5 adds 2, and a width of 1 adds nothing.
		x1=x1-borderWidth/2;
		x2=x2+borderWidth/2;
		y1=y1-borderWidth/2;
		y2=y2+borderWidth/2;
		// Only type 11 becomes Circle; every other type, including 12, is written as Square.
		if(msAnn.m_nType == Ann_Circle)
		annType = "Circle";
		else 
		annType = "Square";
		resource = "";
		resource =  m_iCurrentObjectNumber+" 0 obj\n"
					+"<< "
					+"/Type /Annot\n"
					+"/Subtype /"+annType+"\n"
					+"/Rect ["+x1+" "+y1+" "+x2+" "+y2+"]\n"
					+"/C ["+borderRGB[0]+" "+borderRGB[1]+" "+borderRGB[2]+"]\n"
					+"/IC ["+fillRGB[0]+" "+fillRGB[1]+" "+fillRGB[2]+"]\n"
					+"/CA "+transparentFactor+"\n"
					+"/BS\n"
					+"<<\n"
					+"/Type /Border\n"
					+"/W "+borderWidth+"\n"
					+">>\n"
					+">>\n"
					+"endobj\n";
		m_Output.write(resource);
		objWritten++;
		return objWritten;
	}
	public void rotateAnnotation()
    {
        int tX1=0,tX2=0,tY1=0,tY2=0;
        Point pnt = null;
        tX1 =rect.x;
        tY1 = rect.y;
        tX2 =rect.x+rect.width;
        tY2 = rect.y+rect.height;
         //***Calculating x1 and y1****//
        pnt = getRotatedPoint(tX1,tY1);
        x1 = pnt.x;
        y1 = pnt.y;
        pnt = getRotatedPoint(tX2,tY2);
        x2 = pnt.x;
        y2 = pnt.y;
    }
    /**
     * Same mapping as for arrows: at 180 degrees (x, y) becomes (pageWidth - x, pageHeight - y),
     * and rotations other than 90, 180 and 270 give (0, 0).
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
