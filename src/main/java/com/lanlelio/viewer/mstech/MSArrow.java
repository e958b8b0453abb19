/*
 * Holds one arrow annotation: a shaft from a start point to an end point, plus two wing strokes
 * that meet at the end point, all kept in document coordinates. SetAll loads the shape from an
 * ANNOTATIONVALUES record, puts the bounding rectangle into top-left form, derives the shaft and
 * wing angles and the wing ratio, and then calls SetAnnWndPos at zoom 1 with no offset.
 * SetAnnWndPos maps the document points into window coordinates and grows a pen-padded bounding
 * box around the shaft and wings; it can also rebuild the wings from the stored angle and ratio.
 * Draw scales the stored points and strokes them either straight onto the Graphics or, when
 * transparent, into a separate image that is passed to MERGE.MergeTransANN.
 */
package com.lanlelio.viewer.mstech;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Vector;

public class MSArrow extends MSAnnotation{   
    /**
     * Window-space bounding box before the half-pen-width padding is added; SetAnnWndPos copies it
     * from m_nLTXPos and the other box fields just before padding them.
     */
    public int m_nLTXNoEdgePos, m_nRBXNoEdgePos,m_nLTYNoEdgePos, m_nRBYNoEdgePos;
    /**
     * Width and colour as first loaded by SetAll, kept beside the live m_nWidth and m_nColor.
     */
    public int m_nPrevWidth;
	public int m_nPrevColor;
    public static int m_bDefaultTransparent = 0;
	public static  int m_nDefaultWidth = 10;				// Default Pen Width
	public static  int m_nDefaultColor = 65280;			//  Default Color
	public static  int m_nDefaultWingAngle = 20;
	public static  int m_nDefaultWingRatio = 25;
	public static  boolean m_bDefaultApplyNow = false;			// Set the defaults values on OK
	public static  boolean m_bDefaultDWM = false;				// Default Device Mapping Mode
	
	
    public boolean m_bPropertiesChanged = false;
	/*
    	the following are used for drawing operation
    */

	public int  m_nAnnWndWing1EndXPos, m_nAnnWndWing1EndYPos;
        public int  m_nAnnWndWing2EndXPos, m_nAnnWndWing2EndYPos;

	/**
	 * Wing tip positions in document coordinates; SetAll copies them from the record, and
	 * SetAnnWndPos can recompute them or shift them.
	 */
	public int  m_nDocWing1XEndPos, m_nDocWing1YEndPos;
        public int  m_nDocWing2XEndPos, m_nDocWing2YEndPos;
	
	/**
	 * Angles in radians. SetAll takes them from absolute deltas, so each lies between 0 and PI/2.
	 */
	public float m_fLineAngleWithX, m_fWingAngleWithX;
        public float m_fAngleDiff, m_fPrevAngleDiff, m_fAvgWingAngle;
	public int m_nWingAngle;
	public float  m_fWingRatio, m_fPrevWingRatio;
        public int m_nWingRatio;
	public boolean tempVertical,tempHorizontal;
        /**
         * Mean length of the two wings in document units; getWingLength reports it as a percentage
         * of the rectangle diagonal.
         */
        double m_dWingLength;
        boolean isArrowcropRotated;
        boolean bInvertVertical;
        boolean bInvertHorizontal;
        /**
         * After SetAll these hold the top-left and bottom-right corners of rect, not necessarily
         * the arrow's start and end.
         */
        Point pBegin;
        Point pEnd;
	
public MSArrow()
{
	m_bDWM = false;
	m_nType = 10/*ANNOTATION_ARROW*/;			

	
}
			
       
		public Rectangle getRectangle()
		{
                 return rect;
		}
		public int getBorderColor()
		{
		return m_nColor;
		}
		/**
		 * An arrow has no fill, font, pen point list or text, so these accessors return 0 or null.
		 */
		public int getFillColor()
		{
		return 0;
		}
		public int getWingRatio()
		{
		return m_nWingRatio;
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
		public int getBorderWidth()
		{
		return m_nWidth;
		}
		public String getText()
		{
		return null;
		}
		/**
		 * Wing angle in degrees, as stored by SetAll from the record.
		 */
		public int getAngle()
		{
		return m_nWingAngle;
		}
                /**
                 * Rounds the mean wing length to a percentage of the rectangle diagonal; for
                 * example, a 30 by 40 rectangle has a diagonal of 50, so a wing of 10 gives 20. If
                 * start and end coincide the diagonal is 0 and the quotient is not finite.
                 */
                public int getWingLength()
                {
                 double dHyp = Math.sqrt((rect.width)*(rect.width) + (rect.height)*(rect.height));
                 double dNumerator = m_dWingLength * 100 ;
                 int nWl = 0;

                 nWl = (int) Math.round(dNumerator/dHyp);
                 return nWl;
                }
                public boolean isInvertHorizontal()
                {
                   return bInvertHorizontal;
                }
                public boolean isInvertVertical()
                {
                   return bInvertVertical;
                }
                public Point getBeginPoint()
                {
                  return pBegin;
                }
                public Point getEndPoint()
                {
                  return pEnd;
                }

	 public long SetAll(ANNOTATIONVALUES stAnnValues)
	  	{
             m_bTransparent = stAnnValues.bTransparent;
			m_nDocStartXPos = stAnnValues.nXStartDocPos ;
            m_nDocStartYPos = stAnnValues.nYStartDocPos ;
            m_nDocEndXPos = stAnnValues.nXEndDocPos ;
            m_nDocEndYPos = stAnnValues.nYEndDocPos;
            // Start from the raw endpoints; the branches below replace rect and the points when
            // either axis runs backwards.
            pBegin = new Point(m_nDocStartXPos,m_nDocStartYPos);
            pEnd = new Point(m_nDocEndXPos,m_nDocEndYPos);
            int temp;
            if(m_nDocStartYPos > m_nDocEndYPos)            
                bInvertVertical = true;            
            if(m_nDocStartXPos > m_nDocEndXPos)            
                bInvertHorizontal = true;            
            // With no inversion the width and height are already non-negative. Each branch below
            // rebuilds rect from the smaller X and smaller Y with absolute sizes. For example,
            // start (10,50) and end (40,20) invert only vertically, which gives rect
            // (10,20,30,30), pBegin (10,20) and pEnd (40,50).
            rect = new Rectangle(m_nDocStartXPos,m_nDocStartYPos,-m_nDocStartXPos + m_nDocEndXPos,-m_nDocStartYPos + m_nDocEndYPos);
            if(bInvertVertical && bInvertHorizontal)
            {
                rect = new Rectangle(m_nDocEndXPos,m_nDocEndYPos,Math.abs(-m_nDocStartXPos + m_nDocEndXPos),Math.abs(-m_nDocStartYPos + m_nDocEndYPos));
                pBegin = new Point(m_nDocEndXPos,m_nDocEndYPos);
                pEnd = new Point(m_nDocStartXPos,m_nDocStartYPos);
                
                
            }
            if(bInvertVertical && !bInvertHorizontal)
            {
                rect = new Rectangle(m_nDocStartXPos,m_nDocEndYPos,Math.abs(-m_nDocStartXPos + m_nDocEndXPos),Math.abs(-m_nDocStartYPos + m_nDocEndYPos));
                pBegin = new Point(m_nDocStartXPos,m_nDocEndYPos);
                pEnd = new Point(m_nDocEndXPos,m_nDocStartYPos);
            }
            if(!bInvertVertical && bInvertHorizontal)
            {
                rect = new Rectangle(m_nDocEndXPos,m_nDocStartYPos,Math.abs(-m_nDocStartXPos + m_nDocEndXPos),Math.abs(-m_nDocStartYPos + m_nDocEndYPos));
               pBegin = new Point(m_nDocEndXPos,m_nDocStartYPos);
                pEnd = new Point(m_nDocStartXPos,m_nDocEndYPos);
            }
                        
			m_nDocWing1XEndPos = stAnnValues.nWing1XEndPos; 
            m_nDocWing1YEndPos = stAnnValues.nWing1YEndPos; 
			m_nDocWing2XEndPos = stAnnValues.nWing2XEndPos; 
            m_nDocWing2YEndPos = stAnnValues.nWing2YEndPos;

			m_nWidth = m_nPrevWidth = (int)stAnnValues.fWidth;			
			int nBorder = stAnnValues.nBorderColor;

                        // Swaps the lowest and third bytes while keeping the top and second bytes,
                        // so 0x000000FF becomes 0x00FF0000 and the reverse.
                        int nExactBorder =  (nBorder & 0xFF000000) | ((nBorder & 0x00FF0000) >> 16) |
                                (nBorder & 0x0000FF00)  | ((nBorder & 0x000000FF) << 16);
                        //      BGR
           
                m_nPrevColor = nExactBorder;
                m_nColor = nExactBorder;
			m_nTotAnnotations = stAnnValues.nTotAnnotations; 			
			m_nPageNo = stAnnValues.nPageNo; 
			m_pchObjectName = stAnnValues.pchObjectName; 
			// The current annotation number is taken from the fourth element of the object name.
			m_nCurAnnNum = m_pchObjectName[3];
			
		float fXLength = Math.abs(m_nDocEndXPos-m_nDocStartXPos); 
		float fYLength = Math.abs(m_nDocEndYPos-m_nDocStartYPos);
		float fLineLength = (float)Math.sqrt(fXLength*fXLength + fYLength*fYLength);
		float fWingAngle1, fWingAngle2;

		// Deltas are absolute, so atan lands in [0, PI/2]. A vertical shaft, whose X delta is
		// about zero, is set to PI/2 directly so the division by zero is avoided. For example,
		// deltas 30 and 40 give atan(4/3), about 0.927.
		if(Math.abs(fXLength) < .00001)
			m_fLineAngleWithX = (float)Math.PI/2;
		else
			m_fLineAngleWithX = (float)Math.atan(fYLength/fXLength);

		fXLength = Math.abs(m_nDocWing1XEndPos-m_nDocEndXPos);
		fYLength = Math.abs(m_nDocWing1YEndPos-m_nDocEndYPos);
		
		if(Math.abs(fXLength) < .00001)
			fWingAngle1 = (float)Math.PI/2;
		else
			fWingAngle1 = (float)Math.atan(fYLength/fXLength);
		fXLength = Math.abs(m_nDocWing2XEndPos-m_nDocEndXPos);
		fYLength = Math.abs(m_nDocWing2YEndPos-m_nDocEndYPos);
				
		if(Math.abs(fXLength) < .00001)
			fWingAngle2 = (float)Math.PI/2;
		else
			fWingAngle2 = (float)Math.atan(fYLength/fXLength);

		m_fWingAngleWithX = fWingAngle1;
                m_fAngleDiff = m_fLineAngleWithX - m_fWingAngleWithX;
                m_fPrevAngleDiff = m_fAngleDiff;
                // Mean absolute gap between the shaft angle and each wing angle.
                m_fAvgWingAngle = ( Math.abs(m_fAngleDiff) + Math.abs(m_fLineAngleWithX - fWingAngle2) ) / 2;

		float fXWingLength1 = m_nDocWing1XEndPos-m_nDocEndXPos;
		float fYWingLength1 = m_nDocWing1YEndPos-m_nDocEndYPos;
		float fXWingLength2 = m_nDocWing2XEndPos-m_nDocEndXPos;
                float fYWingLength2 = m_nDocWing2YEndPos-m_nDocEndYPos;
		
		double fWingLength1 = Math.sqrt(fXWingLength1*fXWingLength1 + fYWingLength1*fYWingLength1);
		double fWingLength2 = Math.sqrt(fXWingLength2*fXWingLength2+ fYWingLength2*fYWingLength2);
                double fWingLength = (fWingLength1 + fWingLength2)/2.0;
		// Ratio of the mean wing length to the shaft length. It becomes a percentage that is
		// rounded up when any fraction above 0.0001 remains, so 0.253 gives 25.3 and then 26.
		m_fWingRatio = m_fPrevWingRatio = (float)(fWingLength/fLineLength);
                float fTemp = m_fWingRatio * 100;
                m_nWingRatio = (int) fTemp;
                if((fTemp - m_nWingRatio) > 0.0001)
                    m_nWingRatio ++;

		m_nWingAngle = (int)(m_fAngleDiff *180/3.141592654 );
                // The stored angle in degrees and the ratio in percent end up as the values
                // carried in the record; SetAnnWndPos uses these two when bFromNewAttribs is true.
                m_nWingAngle = stAnnValues.nAngle;
                m_nWingRatio = stAnnValues.nWingRatio;
                m_dWingLength = fWingLength;
		
		// Origin 0 and zoom 1 make the window positions equal the document positions, while still
		// filling in the padded bounding box and the wing window positions.
		SetAnnWndPos( 0.0f, 0.0f, 0.0f,0.0f,0,0,false,1.0f);
                return 0;
	}
	
	
	public void SetAnnWndPos(float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY,boolean bFromNewAttribs,float fZoomFactor)
	{
	        int nMulti;
		m_fZoomFactor = fZoomFactor;
		m_nOriginX = (int)fNewOriginX;
		m_nOriginY = (int)fNewOriginY;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest integer. For
		// example, a document X of 100 with origin 20 and zoom 1.5 gives 120.5, which becomes 120.
		m_nAnnWndStartXPos = (int)((m_nDocStartXPos - fNewOriginX) * m_fZoomFactor + 0.5);
		m_nAnnWndStartYPos = (int)((m_nDocStartYPos - fNewOriginY) * m_fZoomFactor + 0.5);
		m_nAnnWndEndXPos = (int)((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor + 0.5);
		m_nAnnWndEndYPos = (int)((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor + 0.5);
		
		int nTemp;
	
		// Orders the mapped endpoints so LT holds the minimum and RB the maximum on each axis,
		// whichever way the arrow points.
		m_nLTXPos = m_nAnnWndStartXPos ;
                if(m_nLTXPos > m_nAnnWndEndXPos)
                    m_nLTXPos = m_nAnnWndEndXPos ;
                m_nRBXPos = m_nAnnWndEndXPos ;
                if(m_nRBXPos < m_nAnnWndStartXPos)
                    m_nRBXPos = m_nAnnWndStartXPos;

		m_nLTYPos = m_nAnnWndStartYPos ;
                if(m_nLTYPos > m_nAnnWndEndYPos)
                    m_nLTYPos = m_nAnnWndEndYPos ;
                m_nRBYPos = m_nAnnWndEndYPos ;
                if(m_nRBYPos < m_nAnnWndStartYPos)
                    m_nRBYPos = m_nAnnWndStartYPos;

                m_nLTXNoEdgePos = m_nLTXPos;
                m_nRBXNoEdgePos = m_nRBXPos;
                m_nLTYNoEdgePos = m_nLTYPos;
                m_nRBYNoEdgePos = m_nRBYPos;
                
		// Pads the box by half the zoomed pen width so the stroke edges fit inside it. With width
		// 10 and zoom 1, a left edge of 50 becomes 45 and a right edge of 90 becomes 95.
		m_nLTXPos = (int)(m_nLTXPos - m_fZoomFactor*m_nWidth/2.0+ .5);
		m_nLTYPos = (int)(m_nLTYPos - m_fZoomFactor*m_nWidth/2.0+ .5);
		m_nRBXPos = (int)(m_nRBXPos + m_fZoomFactor*m_nWidth/2.0+ .5);
		m_nRBYPos = (int)(m_nRBYPos + m_fZoomFactor*m_nWidth/2.0+ .5);
		
		if(bFromNewAttribs)
		{
                        nMulti = 1;
			// Rebuilds the wings from the stored values: degrees become radians (20 becomes about
			// 0.349) and percent becomes a fraction (25 becomes 0.25). The wing length is that
			// fraction of the shaft length.
			m_fAngleDiff = (float)(nMulti * m_nWingAngle * 3.141592654/180);
			m_fWingRatio =(float) (m_nWingRatio / 100.0);
				
			// Unlike SetAll, these deltas keep their sign, so the shaft angle here can be
			// negative.
			float fXLength = m_nDocEndXPos - m_nDocStartXPos; 
			float fYLength = m_nDocEndYPos - m_nDocStartYPos;
		
			float fLineLength = (float)Math.sqrt(fXLength*fXLength + fYLength*fYLength);
			float fWingLength = fLineLength * m_fWingRatio;
			if(Math.abs(fXLength) < .00001)
				m_fLineAngleWithX = (float)Math.PI/2;
			else
				m_fLineAngleWithX = (float)Math.atan(fYLength/fXLength);
                     int nMultiFactor = 1;
                     // When the arrow points left, the cos and sin offsets flip sign, so the wings
                     // still trail back from the end point along the shaft.
                     if(m_nDocStartXPos > m_nDocEndXPos)
                         nMultiFactor = -1;
			m_nDocWing1XEndPos = (int)(m_nDocEndXPos - fWingLength*nMultiFactor*Math.cos(m_fLineAngleWithX -m_fAngleDiff));
			m_nDocWing1YEndPos = (int)(m_nDocEndYPos- fWingLength*nMultiFactor*Math.sin(m_fLineAngleWithX - m_fAngleDiff));
			m_nDocWing2XEndPos = (int)(m_nDocEndXPos- fWingLength*nMultiFactor*Math.cos(m_fAngleDiff + m_fLineAngleWithX ));
			m_nDocWing2YEndPos = (int)(m_nDocEndYPos- fWingLength*nMultiFactor*Math.sin(m_fAngleDiff + m_fLineAngleWithX ));
                        
                       
                        
		}
		// Compound assignment adds in float and then casts back to int, so fractional shifts are
		// truncated toward zero.
		m_nDocWing1XEndPos += fDiffX;
		m_nDocWing2XEndPos += fDiffX;
		m_nDocWing1YEndPos += fDiffY;
		m_nDocWing2YEndPos += fDiffY;
				
		m_nAnnWndWing1EndXPos = (int)((m_nDocWing1XEndPos - fNewOriginX) *m_fZoomFactor + 0.5);
		m_nAnnWndWing1EndYPos = (int)((m_nDocWing1YEndPos - fNewOriginY) *m_fZoomFactor + 0.5);
		m_nAnnWndWing2EndXPos = (int)((m_nDocWing2XEndPos - fNewOriginX) *m_fZoomFactor + 0.5);
		m_nAnnWndWing2EndYPos = (int)((m_nDocWing2YEndPos - fNewOriginY) *m_fZoomFactor + 0.5);
		
		// Widens the padded box wherever a wing tip, padded by half the pen width, reaches past
		// it, so the box covers the shaft and both wings.
		nTemp =  (int)(m_nAnnWndWing1EndXPos - m_fZoomFactor * m_nWidth/2.0+ .5);
                if(m_nLTXPos > nTemp)
		m_nLTXPos = nTemp;
		nTemp =(int)(m_nAnnWndWing2EndXPos - m_fZoomFactor * m_nWidth/2.0+ .5);
                if(m_nLTXPos > nTemp)
		m_nLTXPos = nTemp;
		nTemp =(int)(m_nAnnWndWing1EndYPos - m_fZoomFactor * m_nWidth/2.0+ .5);
                if(m_nLTYPos > nTemp)
		m_nLTYPos = nTemp;
		nTemp = (int)(m_nAnnWndWing2EndYPos - m_fZoomFactor* m_nWidth/2.0+ .5) ;
                if(m_nLTYPos > nTemp)
		m_nLTYPos = nTemp;
		nTemp =  (int)(m_nAnnWndWing1EndXPos + m_fZoomFactor * m_nWidth/2.0+ .5);
                if(m_nRBXPos < nTemp)
		m_nRBXPos =  nTemp;
		nTemp = (int)(m_nAnnWndWing2EndXPos + m_fZoomFactor* m_nWidth/2.0+ .5);
                if(m_nRBXPos < nTemp)
		m_nRBXPos = nTemp;
		nTemp = (int)(m_nAnnWndWing1EndYPos + m_fZoomFactor * m_nWidth/2.0+ .5);
                if(m_nRBYPos < nTemp)
		m_nRBYPos = nTemp;
		nTemp = (int)(m_nAnnWndWing2EndYPos + m_fZoomFactor * m_nWidth/2.0+ .5);
                if(m_nRBYPos < nTemp)
		m_nRBYPos = nTemp;
		}
                
	public long Draw(BufferedImage bi,Graphics g, double scale,int nRotation,int nImageWidth,int nImageHeight,boolean invert,boolean isGrayScaleAnnotations)
	{
		// The scale passed in is kept in mZoomFactor, and all the positions drawn below are
		// multiplied by it.
		mZoomFactor = scale;
                m_nRotation = nRotation;
		int nWidth = (int)(m_nWidth*m_fZoomFactor + 0.5);
		if(nWidth < 1)
			nWidth =1;
		
		int nDocStartXPos = 0;
		int nDocStartYPos = 0;
		int nDocEndXPos = 0;
		int nDocEndYPos = 0;
		int nAnnWndWing1EndXPos = 0;
		int nAnnWndWing1EndYPos = 0;
		int nAnnWndWing2EndXPos = 0;
		int nAnnWndWing2EndYPos = 0;
		int color=m_nColor;
                byte[] red=new byte[2];
                
			 // For grayscale output the pen is set against palette entry 0: white if that entry's
			 // red is 0, otherwise black. The image's colour model must be an IndexColorModel for
			 // the cast to succeed.
			 if(isGrayScaleAnnotations){
                   IndexColorModel icm=(IndexColorModel)bi.getColorModel();
                   icm.getReds(red);
                   if(red[0]==0x00)
                       color=Color.white.getRGB();
                   else
                       color=Color.black.getRGB(); 
             }
		
		// XOR flips every bit, which inverts the RGB channels; new Color(int) ignores the top
		// byte.
		if(invert)
		color=color^0xffffffff;
		
		nDocStartXPos=((int)(m_nDocStartXPos*mZoomFactor));
		nDocStartYPos=((int)(m_nDocStartYPos*mZoomFactor));
		nDocEndXPos=((int)(m_nDocEndXPos*mZoomFactor));
		nDocEndYPos=((int)(m_nDocEndYPos*mZoomFactor));
		nAnnWndWing1EndXPos=((int)(m_nAnnWndWing1EndXPos*mZoomFactor));
		nAnnWndWing1EndYPos=((int)(m_nAnnWndWing1EndYPos*mZoomFactor));
		nAnnWndWing2EndXPos=((int)(m_nAnnWndWing2EndXPos*mZoomFactor));
		nAnnWndWing2EndYPos=((int)(m_nAnnWndWing2EndYPos*mZoomFactor));
		//in case of image resolution in X and Y direction not equal,  
                if(xRes>yRes)  
                { 
                    nDocStartYPos =  ((int)(nDocStartYPos *  (float)yRes/(float)xRes));
                    nDocEndYPos = ((int)(nDocEndYPos *  (float)yRes/(float)xRes));
                    nAnnWndWing1EndYPos =  ((int)(nAnnWndWing1EndYPos *  (float)yRes/(float)xRes));
                    nAnnWndWing2EndYPos = ((int)(nAnnWndWing2EndYPos *  (float)yRes/(float)xRes));		     	    
                }
                else if(xRes<yRes)  
                { 
                    nDocStartXPos =  ((int)(nDocStartXPos *  (float)xRes/(float)yRes));
                    nDocEndXPos = ((int)(nDocEndXPos *  (float)xRes/(float)yRes));
                    nAnnWndWing1EndXPos =  ((int)(nAnnWndWing1EndXPos *  (float)xRes/(float)yRes));
                    nAnnWndWing2EndXPos = ((int)(nAnnWndWing2EndXPos *  (float)xRes/(float)yRes));		     	    
                }
		// Opaque path: draws the shaft and both wings directly with round caps and joins, at the
		// pen width times the scale.
		if( !m_bTransparent)
		{
		g.setColor(new Color(color));
                Graphics2D g2d1 = ((Graphics2D)g);                 
                g2d1.setStroke(new BasicStroke ((int)(m_nWidth*mZoomFactor),BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2d1.drawLine( nDocStartXPos, nDocStartYPos, nDocEndXPos, nDocEndYPos);
		g2d1.drawLine( nDocEndXPos, nDocEndYPos, nAnnWndWing1EndXPos, nAnnWndWing1EndYPos);
		g2d1.drawLine( nDocEndXPos, nDocEndYPos, nAnnWndWing2EndXPos, nAnnWndWing2EndYPos);
		}
		else
		{
		// Transparent path: finds the bounding box of the end point, the start point and both wing
		// tips, then draws the arrow into its own image of that size.
		int minX,minY,maxX,maxY,nW,w,h,X,Y;
		minX=nDocStartXPos<nDocEndXPos?nDocStartXPos:nDocEndXPos;
		minX=minX<nAnnWndWing1EndXPos?minX:nAnnWndWing1EndXPos;
		minX=minX<nAnnWndWing2EndXPos?minX:nAnnWndWing2EndXPos;
		
		minY=nDocStartYPos<nDocEndYPos?nDocStartYPos:nDocEndYPos;
		minY=minY<nAnnWndWing1EndYPos?minY:nAnnWndWing1EndYPos;
		minY=minY<nAnnWndWing2EndYPos?minY:nAnnWndWing2EndYPos;
		
		maxX=nDocStartXPos>nDocEndXPos?nDocStartXPos:nDocEndXPos;
		maxX=maxX>nAnnWndWing1EndXPos?maxX:nAnnWndWing1EndXPos;
		maxX=maxX>nAnnWndWing2EndXPos?maxX:nAnnWndWing2EndXPos;
		
		maxY=nDocStartYPos>nDocEndYPos?nDocStartYPos:nDocEndYPos;
		maxY=maxY>nAnnWndWing1EndYPos?maxY:nAnnWndWing1EndYPos;
		maxY=maxY>nAnnWndWing2EndYPos?maxY:nAnnWndWing2EndYPos;	
		
		nW=(int)(m_nWidth*mZoomFactor);
		
		// Padding the box by the full pen width leaves half a pen on each side for the round caps.
		// For example, X values from 10 to 50 with pen 6 give w 46 and X 7.
		w=maxX-minX+nW;
		h=maxY-minY+nW;
		X=minX-nW/2;
		Y=minY-nW/2;
		BufferedImage biann=null;
		
		Graphics ga=null;
                if(isGrayScaleAnnotations){
                // A binary image has a two-entry palette, so the pen colour is again chosen from
                // its entry 0, as for the source image above.
                biann=new  BufferedImage(w,h,BufferedImage.TYPE_BYTE_BINARY);
                    IndexColorModel icm=(IndexColorModel)biann.getColorModel();
                    icm.getReds(red);
                    if(red[0]==0x00)
                        color=Color.white.getRGB();
                    else
                        color=Color.black.getRGB();                   
                    ga=biann.getGraphics();                   
                  
                    }else{
                // Outside grayscale mode the scratch image matches an indexed source, and uses RGB
                // otherwise.
                if(bi.getType()==BufferedImage.TYPE_BYTE_INDEXED){
                 biann= new  BufferedImage(w,h,BufferedImage.TYPE_BYTE_INDEXED);
                }else{
                 biann=new  BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
                }
                    ga=biann.getGraphics();
                        ga.setColor(Color.white);
                            ga.fillRect(0,0,w,h);
                    }
                        if(isGrayScaleAnnotations)
                            ga.setColor(Color.black);
                        else{
                            ga.setColor(Color.white);
                        }
                            ga.fillRect(0,0,w,h);
                
		ga.setColor(new Color(color));
                Graphics2D gg = ((Graphics2D)ga);                
                gg.setStroke(new BasicStroke (nW,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Moves the drawing so the padded box's corner becomes the scratch image's origin, which
		// keeps every stroke inside w by h.
		minX-=nW/2;
		minY-=nW/2;
		gg.drawLine(nDocStartXPos-minX,nDocStartYPos-minY,nDocEndXPos-minX,nDocEndYPos-minY);
		gg.drawLine(nDocEndXPos-minX,nDocEndYPos-minY,nAnnWndWing1EndXPos-minX,nAnnWndWing1EndYPos-minY);
		gg.drawLine(nDocEndXPos-minX,nDocEndYPos-minY,nAnnWndWing2EndXPos-minX,nAnnWndWing2EndYPos-minY);
		
		// Hands the scratch image to MERGE.MergeTransANN with a placement derived from the padded
		// box corner.
		if(isGrayScaleAnnotations)
                    MERGE.MergeTransANN(bi,biann,X,Y);
                else
                    MERGE.MergeTransANN(bi,biann,X/2,Y);                
		
		biann=null;
		}
                
		return 0;
	}
  

}
