/*
 * Implements a straight-line annotation that is drawn as a component sized to the line's bounding
 * box. SetAll loads document coordinates, width and colour from an ANNOTATIONVALUES record and
 * notes which axes run backwards. SetAnnWndPos maps those document coordinates into window space
 * for an origin and zoom. ZoomAnnotation sizes and places the component from the stored original
 * coordinates, and RotateAnnotation turns it by quarter turns using the mZoomFactor and
 * m_nBorderTolerance that ZoomAnnotation leaves behind. The bHorizontal/bVertical flags, shared by
 * SetAll, RotateAnnotation and paint, decide which two corners of the box the drawn line joins,
 * and clone copies all of this state into an unlinked instance.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;

/**
 * Line annotation whose direction is carried by the bHorizontal and bVertical flags rather than by
 * the sign of the box size, so rect keeps a non-negative width and height.
 */
public class MSLine extends MSAnnotation {
    

    
    public int ictr;
    int g_nFunCallCount;
    int m_bDefaultApplyNow = 0;
  
    /**
     * Default colour and width, set by the constructor and carried over by clone.
     */
    int m_nDefaultColor;
    int m_nDefaultWidth;
    boolean m_bDefaultDWM;
    boolean m_bPropertiesChanged;
    boolean m_bDWM;

    int m_nDebugRectCount;
    int COLORREF = 0;
    char[] pchData = new char[16];
    char[] pszValueName = new char[64];
    char[] pu8Temp = new char[16];

    String strTemp;
    String strTemp1;
    String strTemp2;
    
    
    String strTemp4;
    /**
     * Quarter-turn count stored by RotateAnnotation; because getAngle returns 0 here, it equals
     * nRotation % 4.
     */
    int rotate;

    public MSLine() {
    super();
   
    // Colours are packed with red in bits 16 to 23, so 0x00FF00 is pure green in java.awt.Color
    // terms.
    m_nDefaultColor = 0x00FF00;// green color
    m_nDefaultWidth = 10;
}


    @Override
    public Rectangle getRectangle() {
        return rect;
    }

   
    @Override
    public int getBorderColor() {
        return m_nColor;
    }

    @Override
    public int getFillColor() {
        return m_nFillColor;
    }

    @Override
    public boolean isTransparent() {
        return m_bTransparent;
    }

    /**
     * A line carries no font, pen points or text, so these accessors return null and callers must
     * handle null.
     */
    @Override
    public Font getFont() {
        return null;
    }

    @Override

    public Vector getPenPoints() {
        return null;
    }

    /**
     * Reports the current direction flags, which RotateAnnotation changes, rather than the bInvert
     * flags that SetAll records.
     */
    @Override
    public boolean isInvertHorizontal() {
        return bHorizontal;
    }

    @Override
    public boolean isInvertVertical() {
        return bVertical;
    }

    /**
     * Always 0, so RotateAnnotation counts its turns from nRotation alone.
     */
    @Override
    public int getAngle() {
        return 0;
    }

    @Override
    public int getBorderWidth() {
        return m_nBorderWidth;
    }

    
    @Override
    public String getText() {
        return null;
    }


    @Override
    public long SetAll(ANNOTATIONVALUES stAnnValues) {
        // Copies the record into this annotation and derives the component box; the method returns
        // 0 on every path that completes.
        m_bTransparent = stAnnValues.bTransparent;
        m_nDocStartXPos = stAnnValues.nXStartDocPos;
        m_nDocStartYPos = stAnnValues.nYStartDocPos;
        m_nDocEndXPos = stAnnValues.nXEndDocPos;
        m_nDocEndYPos = stAnnValues.nYEndDocPos;
         // When the start lies below or to the right of the end, the flags record the reversed
         // axis so paint draws the line in the right direction. The inverted, original and current
         // flag sets are raised together and are only ever set here, never cleared.
         if(m_nDocStartYPos > m_nDocEndYPos)
        {
            bInvertVertical = true;
            bOVertical = true;
            bVertical = true;
        }                
        if(m_nDocStartXPos > m_nDocEndXPos)
        {

            bInvertHorizontal = true;
            bOHorizontal = true;
            bHorizontal = true;
        }                
        // First assumes the start is the top-left corner. The three checks below replace the box
        // with one whose corner is the smaller coordinate on each reversed axis, e.g. start
        // (100,50) and end (40,80) reverse only x, giving rect (40,50,60,30).
        rect = new Rectangle(m_nDocStartXPos, m_nDocStartYPos, (-m_nDocStartXPos + m_nDocEndXPos), (-m_nDocStartYPos + m_nDocEndYPos));
        if(bInvertVertical && bInvertHorizontal){

            rect = new Rectangle(m_nDocEndXPos, m_nDocEndYPos, Math.abs(-m_nDocStartXPos + m_nDocEndXPos), Math.abs(-m_nDocStartYPos + m_nDocEndYPos));

        }
        if(bInvertVertical && !bInvertHorizontal){

            rect = new Rectangle(m_nDocStartXPos, m_nDocEndYPos, Math.abs(-m_nDocStartXPos + m_nDocEndXPos), Math.abs(-m_nDocStartYPos + m_nDocEndYPos));
        }
        if(!bInvertVertical && bInvertHorizontal){

            rect = new Rectangle(m_nDocEndXPos, m_nDocStartYPos, Math.abs(-m_nDocStartXPos + m_nDocEndXPos), Math.abs(-m_nDocStartYPos + m_nDocEndYPos));
        }
        // A fractional width is truncated, e.g. 2.9 becomes 2. The same value fills the current,
        // previous and original widths, so later zooms start from it.
        int i = (int ) stAnnValues.fWidth;
        m_nPrevWidth = i;
        m_nWidth = i;
        m_nOBorderWidth = m_nWidth;
        m_nBorderWidth = m_nWidth;
        int nBorder = stAnnValues.nBorderColor;
        // Swaps the lowest and third bytes while keeping alpha and the middle byte, e.g.
        // 0x00112233 becomes 0x00332211. A value with red in the low byte thus ends with red in
        // bits 16 to 23, where the Color(int) constructor in paint reads it.
        int nExactBorder = (0xFF000000 & nBorder) |
                           ((0x00FF0000 & nBorder)>>16) |
                           (0x0000FF00 &nBorder) |
                           ((0x000000FF &nBorder)<<16);
            
        m_nPrevColor = nExactBorder;
        m_nColor = nExactBorder;
        m_nTotAnnotations = stAnnValues.nTotAnnotations;
        m_nPageNo = stAnnValues.nPageNo;
        m_pchObjectName = stAnnValues.pchObjectName;
        m_bIsParentOnlyIoca = stAnnValues.bIsParentOnlyIoca;
        m_fXIocaResInch = stAnnValues.fXIocaResInch;
        m_fYIocaResInch = stAnnValues.fYIocaResInch;
        // Reads the element at index 3 of the object name. It must parse as a decimal integer or
        // parseInt throws NumberFormatException, and a name with fewer than four elements throws
        // ArrayIndexOutOfBoundsException.
        m_nCurAnnNum = Integer.parseInt(m_pchObjectName[3]+"");
        return 0;
    }

    

    
    @Override
    public void SetAnnWndPos(float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY, boolean bFromNewAttribs, float fZoomFactor) {
        m_fZoomFactor = fZoomFactor;
        m_nOriginX = (int) fNewOriginX;
        m_nOriginY = (int) fNewOriginY;

             // Adding 0.5 before the int cast rounds half up for non-negative results, e.g. doc x
             // 120, origin 20 and zoom 1.5 give 150.5, stored as 150. Negative results truncate
             // toward zero instead.
             m_nAnnWndStartXPos = (int) ((m_nDocStartXPos - fNewOriginX) * m_fZoomFactor + 0.5f);

        m_nAnnWndStartYPos =  (int) ((m_nDocStartYPos - fNewOriginY) * m_fZoomFactor +  0.5f);
        m_nAnnWndEndXPos = (int) ((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor + 0.5f);
        m_nAnnWndEndYPos = (int) ((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor + 0.5f);
        // LT and RB take the minimum and maximum of each axis, so the box is correct whichever way
        // the line runs.
        m_nLTXPos = m_nAnnWndStartXPos;
        if (m_nLTXPos > m_nAnnWndEndXPos)
            m_nLTXPos = m_nAnnWndEndXPos;
        m_nRBXPos = m_nAnnWndEndXPos;
        if (m_nRBXPos < m_nAnnWndStartXPos)
            m_nRBXPos = m_nAnnWndStartXPos;
        m_nLTYPos = m_nAnnWndStartYPos;
        if (m_nLTYPos > m_nAnnWndEndYPos)
            m_nLTYPos = m_nAnnWndEndYPos;
        m_nRBYPos = m_nAnnWndEndYPos;
        if (m_nRBYPos < m_nAnnWndStartYPos)
            m_nRBYPos = m_nAnnWndStartYPos;
        
        // Grows the box by half the zoomed original border width on every side so the stroke fits.
        // With border 10 at zoom 1.5 the half width is 7.5, so LT x 150 becomes 143 and RB x 200
        // becomes 208.
        m_nLTXPos = (int)(m_nLTXPos - (m_fZoomFactor * m_nOBorderWidth)/2 + 0.5f);
        m_nLTYPos = (int)(m_nLTYPos - (m_fZoomFactor * m_nOBorderWidth)/2 + 0.5f);
        m_nRBXPos = (int)(m_nRBXPos + (m_fZoomFactor * m_nOBorderWidth)/2 + 0.5f);
        m_nRBYPos = (int)(m_nRBYPos + (m_fZoomFactor * m_nOBorderWidth)/2 + 0.5f);
    }

    /**
     * A line has no text area, pen points or wing points, so these three hooks do nothing here.
     */
    @Override
    public void addTextArea() {
    }

    @Override
    public void CreatePenPoints() {
    }

    @Override
    public void CalculateWingPoints() {
    }

    /**
     * Paints the annotation
     */
     @Override
     public void paint(Graphics g) {

            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
            // Color(int) ignores the top byte and builds an opaque colour, so any alpha from
            // SetAll has no effect; transparency comes only from the composite below.
            g2d.setPaint(new Color(getBorderColor()));

            g2d.setStroke(new BasicStroke(m_nBorderWidth,
                 BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            if (isTransparent()){
                // ac is inherited, and setComposite rejects null, so ac must be set whenever the
                // annotation is transparent.
                g2d.setComposite(ac);
            }

            // Both ends are inset by half the stroke width so the round caps stay inside the
            // component, and the far end by one more pixel because the last pixel is the size
            // minus 1. E.g. size 100x50 with border 10 draws from (5,5) to (94,44). With neither
            // flag set, the line runs from top-left to bottom-right.
            if (!bHorizontal && !bVertical) {
                g2d.drawLine((m_nBorderWidth / 2),
                (m_nBorderWidth / 2),
                getWidth() - m_nBorderWidth / 2 - 1,
                getHeight() - ( m_nBorderWidth / 2) - 1);
            } else if (bHorizontal && !bVertical) {
                // Horizontal flag only: the line runs from top-right to bottom-left.
                g2d.drawLine(getWidth() - m_nBorderWidth / 2 - 1,
                            (m_nBorderWidth / 2), (m_nBorderWidth / 2),
                            getHeight() - ( m_nBorderWidth / 2) - 1);
            } else if (bHorizontal && bVertical) {
                // Both flags: the line runs from bottom-right to top-left, the same segment as the
                // first case drawn the other way.
                g2d.drawLine(getWidth() - m_nBorderWidth / 2 - 1,
                            getHeight() - m_nBorderWidth / 2 - 1,
                            (m_nBorderWidth / 2) , (m_nBorderWidth / 2)  );
            } else if (!bHorizontal && bVertical) {
                // Vertical flag only: the line runs from bottom-left to top-right.
                g2d.drawLine((m_nBorderWidth / 2),
                             getHeight() - m_nBorderWidth / 2 - 1,
                            getWidth() - m_nBorderWidth / 2 - 1, (m_nBorderWidth / 2));
            }
            // Puts the shared Graphics back into overwrite paint mode.
            g2d.setPaintMode();

    }
    @Override
    public void ZoomAnnotation(double scale){
		// Stored for RotateAnnotation, which rescales the original coordinates with it.
		this.mZoomFactor = scale;
		// The chained assignment keeps m_nXStart and rect.x equal; rect must already be non-null
		// here.
		this.m_nXStart =
				this.rect.x =(int)(m_nOXStart * scale) ;
		this.m_nYStart = this.rect.y = (int)(m_nOYStart * scale);
		this.m_nXEnd = (int)(this.m_nOXEnd * scale);
		this.m_nYEnd = (int)(this.m_nOYEnd * scale);
		// Scaling truncates, e.g. an original border of 5 at scale 1.5 gives 7 and a tolerance of
		// 3.
		this.m_nBorderWidth = (int)(m_nOBorderWidth * scale);
		this.m_nBorderTolerance = m_nBorderWidth / 2;
		this.rect.width = Math.abs(this.m_nXEnd - this.m_nXStart);
		this.rect.height = Math.abs(this.m_nYEnd - this.m_nYStart);

		// The component is the line box plus one border width, offset up and left by the
		// tolerance, so half the stroke fits on every side. E.g. scale 2, original x 30 to 80 and
		// border 4 give x 60 to 160, border 8, tolerance 4, width 108 and location x 56.
		m_nWidth = this.rect.width + m_nBorderWidth;
		m_nHeight = this.rect.height + m_nBorderWidth;

		setSize(m_nWidth, m_nHeight);

		setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
	}

      @Override
      public void RotateAnnotation(int nRotation,int nWidth, int nHeight)
    {
        // Zoomed positions of the stored original end points; these are the input to the
        // coordinate mapping below.
        int nXStart = (int)(m_nOXStart * mZoomFactor);
        int nYStart = (int)(m_nOYStart * mZoomFactor);
        int nXEnd = (int)(m_nOXEnd * mZoomFactor);
        int nYEnd = (int)(m_nOYEnd * mZoomFactor);

        // getAngle returns 0 here, so rotate equals nRotation % 4. A negative nRotation gives a
        // count of zero or less, and the loop below then does not run.
        rotate = getAngle();
        rotate += nRotation;
        rotate = rotate % 4;

        // Each pass turns the direction flags a quarter turn clockwise on screen. No flag
        // (top-left to bottom-right) becomes horizontal (top-right to bottom-left), then both
        // (bottom-right to top-left), then vertical (bottom-left to top-right), then no flag
        // again, and the O flags follow. Case 3 therefore gets three passes, which matches its
        // counter-clockwise geometry.
        for(int i=0;i<rotate;i++){

            if(bHorizontal && !bVertical){

                bHorizontal = true;
                bVertical   = true;

                bOHorizontal = true;
                bOVertical = true;
            }else if(!bHorizontal && !bVertical ){

                bHorizontal = true;
                bVertical   = false;

                bOHorizontal = true;
                bOVertical = false;
            }else if(!bHorizontal && bVertical){

                bHorizontal = false;
                bVertical   = false;

                bOHorizontal = false;
                bOVertical = false;

            }else if(bHorizontal && bVertical ){

                bHorizontal = false;
                bVertical   = true;

                bOHorizontal = false;
                bOVertical = true;
            }
        }
        // The geometry branch keys on the raw nRotation, so values outside 0 to 3 take default and
        // only the flag loop and the relocation below apply.
        switch (nRotation) {
            // Clockwise quarter turn: a point (x, y) maps to (nHeight - y, x), so width and height
            // swap. E.g. nHeight 1000, zoom 2 and original start (50,100) give a zoomed start of
            // (800,100) and an original start of (500 - 100, 50) = (400,50).
            case 1: {
                m_nWidth = (int)(m_nOHeight * mZoomFactor);
                m_nHeight = (int)(m_nOWidth * mZoomFactor);
                // The original size swaps too, so later zooms work from the rotated shape.
                int temp = m_nOHeight;
                m_nOHeight = m_nOWidth;
                m_nOWidth = temp;
                setSize(m_nWidth, m_nHeight);
                // The line box is the component size minus the zoomed border width; ORect is the
                // same box at zoom 1.
                rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
                rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
                ORect.width = m_nOWidth - m_nOBorderWidth;
                ORect.height = m_nOHeight - m_nOBorderWidth;
                m_nXStart = nHeight - nYStart;
                m_nYStart = nXStart;
                int temp1 = m_nOXStart;
                m_nOXStart = (int) (nHeight/mZoomFactor) - m_nOYStart;
                m_nOYStart = temp1;
                m_nXEnd = nHeight - nYEnd;
                m_nYEnd = nXEnd;
                int temp2 = m_nOXEnd;
                m_nOXEnd = (int) (nHeight/mZoomFactor) - m_nOYEnd;
                m_nOYEnd = temp2;

                rect.x = m_nXStart;
                rect.y = m_nYStart;
                ORect.x = m_nOXStart;
                ORect.y = m_nOYStart;

                nXStart = (int) (m_nStartOX * mZoomFactor);
                nYStart = (int) (m_nStartOY * mZoomFactor);
                nXEnd = (int) (m_nEndOX * mZoomFactor);
                nYEnd = (int) (m_nEndOY * mZoomFactor);

                // The mapping can reverse start and end on an axis. Swapping restores start <= end
                // and moves the box corner to the smaller value, e.g. y 40 and 90 with nHeight
                // 1000 give x 960 and 910, stored as 910 and 960.
                if (m_nXStart > m_nXEnd) {
                    int nTemp = m_nXStart;
                    m_nXStart = m_nXEnd ;
                    rect.x = m_nXStart;
                    m_nXEnd = nTemp;
                }
                if (m_nYStart > m_nYEnd) {
                    int nTemp = m_nYStart;
                    m_nYStart = m_nYEnd;
                    rect.y = m_nYStart;
                    m_nYEnd = nTemp;
                }
                // original line end points for the new orientation
                if (bHorizontal && !bVertical) {
                    // The flags, already turned by the loop above, decide which corners the stored
                    // end points use.
                    m_nStartOX = 0;
                    m_nStartOY = m_nOHeight;
                    m_nEndOX = m_nWidth;
                    m_nEndOY = 0;
                }
                if (!bHorizontal && !bVertical) {
                    m_nStartOX = m_nOWidth - m_nOBorderTolerance;
                    m_nEndOX = m_nOBorderTolerance;
                    m_nStartOY = m_nHeight;
                    m_nEndOY = m_nOBorderTolerance;
                }
                if (bHorizontal && bVertical) {
                    m_nStartOX = m_nOBorderTolerance;
                    m_nStartOY = m_nOBorderTolerance;
                    m_nEndOX = m_nOWidth;
                    m_nEndOY = m_nOHeight;
                }
                if (!bHorizontal && bVertical) {
                    m_nStartOX = m_nOWidth - m_nOBorderTolerance;
                    m_nEndOX = m_nOBorderTolerance;
                    m_nStartOY = m_nOBorderTolerance;
                    m_nEndOY = m_nOHeight;
                }
                // for Orect
                if (m_nOXStart > m_nOXEnd) {
                    int nTemp = m_nOXStart;
                    m_nOXStart = m_nOXEnd;
                    ORect.x = m_nOXStart;
                    m_nOXEnd = nTemp;
                }
                if (m_nOYStart > m_nOYEnd) {
                    int nTemp = m_nOYStart;
                    m_nOYStart = m_nOYEnd;
                    ORect.y = m_nOYStart;
                    m_nOYEnd = nTemp;
                }
                break;
            }
            // Counter-clockwise quarter turn: (x, y) maps to (y, nWidth - x). E.g. nWidth 800,
            // zoom 2 and original start (50,100) give a zoomed start of (100,200), which becomes
            // (200,700), and an original start of (100, 400 - 50) = (100,350).
            case 3: {
                m_nWidth = (int)(m_nOHeight * mZoomFactor);
                m_nHeight = (int)(m_nOWidth * mZoomFactor);

                int temp = m_nOWidth;
                m_nOWidth = m_nOHeight;
                m_nOHeight = temp;

                setSize(m_nWidth, m_nHeight);
                rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
                rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
                ORect.width = m_nOWidth - m_nOBorderWidth;
                ORect.height = m_nOHeight - m_nOBorderWidth;
                m_nXStart = nYStart;
                m_nYStart = nWidth - nXStart;
                temp = m_nOXStart;
                m_nOXStart = m_nOYStart;
                m_nOYStart = (int) (nWidth/mZoomFactor) - temp;
                m_nXEnd = nYEnd;
                m_nYEnd = nWidth - nXEnd;
                temp = m_nOXEnd;
                m_nOXEnd = m_nOYEnd;
                m_nOYEnd = (int) (nWidth/mZoomFactor) - temp;

                rect.x = m_nXStart;
                rect.y = m_nYStart;
                ORect.x = m_nOXStart;
                ORect.y = m_nOYStart;

                nXStart = (int) (m_nStartOX * mZoomFactor);
                nYStart = (int) (m_nStartOY * mZoomFactor);
                nXEnd = (int) (m_nEndOX * mZoomFactor);
                nYEnd = (int) (m_nEndOY * mZoomFactor);

                if (m_nXStart > m_nXEnd) {
                    int nTemp = m_nXStart;
                    m_nXStart = m_nXEnd;
                    rect.x = m_nXStart;
                    m_nXEnd = nTemp;
                }
                if (m_nYStart > m_nYEnd) {
                    int nTemp = m_nYStart;
                    m_nYStart = m_nYEnd;
                    rect.y = m_nYStart;
                    m_nYEnd = nTemp;
                }
                if (bHorizontal && !bVertical) {
                    m_nStartOX = 0;
                    m_nStartOY = m_nOHeight;
                    m_nEndOX = m_nWidth;
                    m_nEndOY = 0;
                }
                if (!bHorizontal && !bVertical) {
                    m_nStartOX = m_nOWidth - m_nOBorderTolerance;
                    m_nEndOX = m_nOBorderTolerance;
                    m_nStartOY = m_nHeight;
                    m_nEndOY = m_nOBorderTolerance;
                }
                if (bHorizontal && bVertical) {
                    m_nStartOX = m_nOBorderTolerance;
                    m_nStartOY = m_nOBorderTolerance;
                    m_nEndOX = m_nOWidth;
                    m_nEndOY = m_nOHeight;
                }
                if (!bHorizontal && bVertical) {
                    m_nStartOX = m_nOWidth - m_nOBorderTolerance;
                    m_nEndOX = m_nOBorderTolerance;
                    m_nStartOY = m_nOBorderTolerance;
                    m_nEndOY = m_nOHeight;
                }
                if (m_nOXStart > m_nOXEnd) {
                    int nTemp = m_nOXStart;
                    m_nOXStart = m_nOXEnd;
                    ORect.x = m_nOXStart;
                    m_nOXEnd = nTemp;
                }
                if (m_nOYStart > m_nOYEnd) {
                    int nTemp = m_nOYStart;
                    m_nOYStart = m_nOYEnd;
                    ORect.y = m_nOYStart;
                    m_nOYEnd = nTemp;
                }
                break;
            }

            // Half turn: (x, y) maps to (nWidth - x, nHeight - y) in both zoomed and original
            // space, and the size is unchanged. A start left of its end ends up to the right of
            // it, which the swaps below undo.
            case 2:
                //for Rectangle
                m_nWidth = (int)(m_nOWidth * mZoomFactor);
                m_nHeight = (int)(m_nOHeight * mZoomFactor);

                setSize(m_nWidth, m_nHeight);
                rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
                rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
                ORect.width = m_nOWidth - m_nOBorderWidth;
                ORect.height = m_nOHeight - m_nOBorderWidth;
                m_nXStart = nWidth - nXStart;
                m_nYStart = nHeight - nYStart;
                m_nOXStart = (int) (nWidth/ mZoomFactor) - m_nOXStart;
                m_nOYStart = (int) (nHeight/mZoomFactor) - m_nOYStart;
                m_nXEnd = nWidth - nXEnd;
                m_nYEnd = nHeight - nYEnd;
                m_nOXEnd = (int) (nWidth/mZoomFactor) - m_nOXEnd;
                m_nOYEnd = (int) (nHeight/mZoomFactor) - m_nOYEnd;

                rect.x = m_nXStart;
                rect.y = m_nYStart;

                ORect.x = m_nOXStart;
                ORect.y = m_nOYStart;
                nXStart = (int) (m_nStartOX * mZoomFactor);
                nYStart = (int) (m_nStartOY * mZoomFactor);
                nXEnd = (int) (m_nEndOX * mZoomFactor);
                nYEnd = (int) (m_nEndOY * mZoomFactor);
                if (m_nXStart > m_nXEnd) {
                    int nTemp = m_nXStart;
                    m_nXStart = m_nXEnd;
                    rect.x = m_nXStart;
                    m_nXEnd = nTemp;
                }
                if (m_nYStart > m_nYEnd) {
                    int nTemp = m_nYStart;
                    m_nYStart = m_nYEnd;
                    rect.y = m_nYStart;
                    m_nYEnd = nTemp;
                }
                if (bHorizontal && !bVertical) {
                    m_nStartOX = 0;
                    m_nStartOY = m_nOHeight;
                    m_nEndOX = m_nWidth;
                    m_nEndOY = 0;
                }
                if (!bHorizontal && !bVertical) {
                    m_nStartOX = m_nOWidth - m_nOBorderTolerance;
                    m_nEndOX = m_nOBorderTolerance;
                    m_nStartOY = m_nHeight;
                    m_nEndOY = m_nOBorderTolerance;
                }
                if (bHorizontal && bVertical) {
                    m_nStartOX = m_nOBorderTolerance;
                    m_nStartOY = m_nOBorderTolerance;
                    m_nEndOX = m_nOWidth;
                    m_nEndOY = m_nOHeight;
                }
                if (!bHorizontal && bVertical) {
                    m_nStartOX = m_nOWidth - m_nOBorderTolerance;
                    m_nEndOX = m_nOBorderTolerance;
                    m_nStartOY = m_nOBorderTolerance;
                    m_nEndOY = m_nOHeight;
                }
                // for Orect
                if (m_nOXStart > m_nOXEnd) {
                    int nTemp = m_nOXStart;
                    m_nOXStart = m_nOXEnd;
                    ORect.x = m_nOXStart;
                    m_nOXEnd = nTemp;
                }
                if (m_nOYStart > m_nOYEnd) {
                    int nTemp = m_nOYStart;
                    m_nOYStart = m_nOYEnd;
                    ORect.y = m_nOYStart;
                    m_nOYEnd = nTemp;
                }
                break;
            // No turn: positions return to the zoomed originals, and both boxes are resized from
            // the original size.
            case 0:

            //Normal
                //for normal rectangle
                m_nWidth = (int) (m_nOWidth * mZoomFactor);
                m_nHeight = (int) (m_nOHeight * mZoomFactor);
                setSize(m_nWidth, m_nHeight);
                rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
                rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);

                ORect.width = m_nOWidth - m_nOBorderWidth;
                ORect.height = m_nOHeight - m_nOBorderWidth;
                m_nXStart = nXStart;
                m_nYStart = nYStart;
                m_nXEnd = nXEnd;
                m_nYEnd = nYEnd;
                rect.x = m_nXStart;
                rect.y = m_nYStart;
                ORect.x = m_nOXStart;
                ORect.y = m_nOYStart;

                nXStart = (int) (m_nStartOX * mZoomFactor);
                nYStart = (int) (m_nStartOY * mZoomFactor);
                nXEnd = (int) (m_nEndOX * mZoomFactor);
                nYEnd = (int) (m_nEndOY * mZoomFactor);

                if (m_nXStart > m_nXEnd) {
                    int nTemp = m_nXStart;
                    m_nXStart = m_nXEnd;
                    rect.x = m_nXStart;
                    m_nXEnd = nTemp;
                }
                if (m_nYStart > m_nYEnd) {
                    int nTemp = m_nYStart;
                    m_nYStart = m_nYEnd;
                    rect.y = m_nYStart;
                    m_nYEnd = nTemp;
                }
                // for Orect
                if (m_nOXStart > m_nOXEnd) {
                    int nTemp = m_nOXStart;
                    m_nOXStart = m_nOXEnd;
                    ORect.x = m_nOXStart;
                    m_nOXEnd = nTemp;
                }
                if (m_nOYStart > m_nOYEnd) {
                    int nTemp = m_nOYStart;
                    m_nOYStart = m_nOYEnd;
                    ORect.y = m_nOYStart;
                    m_nOYEnd = nTemp;
               }
               break;
            default:
                break;

        }

        // Places the component so the border tolerance set by ZoomAnnotation surrounds the line's
        // top-left start.
        setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
        repaint();
        // The stored angle is the number of quarter turns taken in this call rather than a running
        // total, because getAngle returns 0.
        m_nRotation = rotate;
        m_nAngle = rotate;
        setAngle(m_nAngle);

    }

      @Override
      public Object clone(){
		// Builds a separate copy: the rectangles and arrays are cloned rather than shared, and the
		// composite is rebuilt with the same rule and alpha.
		MSLine annLine = new MSLine();

		annLine.m_nTextColor			=    this.m_nTextColor;
		// Font and text line stay null, which matches getFont and getText returning null.
		annLine.annotationFont		    =    null;
		annLine.m_bTransparent			=    this.m_bTransparent;

		if(this.rect != null)
		    annLine.rect				=    (Rectangle) this.rect.clone();

		annLine.m_nFillColor			=    this.m_nFillColor;
		annLine.textLine				=    null;
		annLine.m_bIsParentOnlyIoca		=    this.m_bIsParentOnlyIoca;
		annLine.m_fXIocaResInch			=    this.m_fXIocaResInch;
		annLine.m_fYIocaResInch			=    this.m_fYIocaResInch;
		annLine.m_nAnnWndStartXPos		=    this.m_nAnnWndStartXPos;
		annLine.m_nAnnWndEndXPos		=    this.m_nAnnWndEndXPos;
		annLine.m_nAnnWndStartYPos		=    this.m_nAnnWndStartYPos;
		annLine.m_nAnnWndEndYPos		=    this.m_nAnnWndEndYPos;
		if(this.pu8RevInt != null)
		annLine.pu8RevInt				=    this.pu8RevInt.clone();
		annLine.m_nWidth				=    this.m_nWidth;
		annLine.m_nHeight				=    this.m_nHeight;
		annLine.m_nColor				=    this.m_nColor;
		annLine.m_nPrevColor			=    this.m_nPrevColor;
		annLine.nYSize					=    this.nYSize;
		annLine.nXSize					=    this.nXSize;
		annLine.m_nPrevWidth			=    this.m_nPrevWidth;
		if(this.m_pchObjectName != null)
		annLine.m_pchObjectName			=    this.m_pchObjectName.clone();
		annLine.m_nTotAnnotations		=    this.m_nTotAnnotations;
		annLine.m_nCurAnnNum			=    this.m_nCurAnnNum;
		annLine.m_nType					=    this.m_nType;
		annLine.m_nParentFileType		=    this.m_nParentFileType;
		annLine.m_nPageNo				=    this.m_nPageNo;
		annLine.m_fZoomFactor			=    this.m_fZoomFactor;
		annLine.m_bRotateWithImg		=    this.m_bRotateWithImg;

		annLine.m_nRotate				=    this.m_nRotate;
		annLine.m_nXRes					=    this.m_nXRes;
		annLine.m_nYRes					=    this.m_nYRes;
		annLine.m_bAllAnnCreated		=    this.m_bAllAnnCreated;

		// List links are cleared, so the copy belongs to no chain until the caller inserts it.
		// nAnnIndex is set to -1 rather than copied.
		annLine.m_pNext					=    null;
		annLine.m_pPrevious				=   null;
		annLine.m_pNextPage				=    null;

		annLine.m_nLTXPos				=    this.m_nLTXPos;
		annLine.m_nRBXPos				=    this.m_nRBXPos;
		annLine.m_nLTYPos				=   this.m_nLTYPos;
		annLine.m_nRBYPos				=   this.m_nRBYPos;

		annLine.nXDocStartPos			=   this.nXDocStartPos;
		annLine.nYDocStartPos			=    this.nYDocStartPos;
		annLine.m_nDocStartXPos			=    this.m_nDocStartXPos;
		annLine.m_nDocStartYPos			=   this.m_nDocStartYPos;
		annLine.m_nDocEndXPos			=   this.m_nDocEndXPos;
		annLine.m_nDocEndYPos			=   this.m_nDocEndYPos;
		annLine.m_nOriginX				=   this.m_nOriginX;
		annLine.m_nOriginY				=   this.m_nOriginY;

		annLine.m_fTempDocStartXPos		=   this.m_fTempDocStartXPos;
		annLine.m_fTempDocStartYPos		=   this.m_fTempDocStartYPos;
		annLine.m_fTempDocEndXPos		=   this.m_fTempDocEndXPos;
		annLine.m_fTempDocEndYPos		=   this.m_fTempDocEndYPos;
		annLine.m_nRotation				=   this.m_nRotation;
		annLine.mZoomFactor				=   this.mZoomFactor;
		annLine.nAnnIndex				=   -1;

		annLine.m_nOXStart  = this.m_nOXStart;
		annLine.m_nOYStart  = this.m_nOYStart;
		annLine.m_nOXEnd  = this.m_nOXEnd;
		annLine.m_nOYEnd  = this.m_nOYEnd;

		annLine.m_nXtempstart1  = this.m_nXtempstart1;
		annLine.m_nYtempstart1  = this.m_nYtempstart1;
		annLine.m_nXtempend1  = this.m_nXtempend1;
		annLine.m_nYtempend1  = this.m_nYtempend1;

		annLine.m_nOWidth =  this.m_nOWidth;
		annLine.m_nOHeight  = this.m_nOHeight;
		annLine.m_nBorderWidth  = this.m_nBorderWidth;
		annLine.m_nBorderTolerance  = this.m_nBorderTolerance;
		annLine.m_nOBorderWidth  = this.m_nOBorderWidth;
		annLine.m_nOBorderTolerance  = this.m_nOBorderTolerance;
		annLine.m_nStartOX  = this.m_nStartOX;
		annLine.m_nStartOY  = this.m_nStartOY;
		annLine.m_nEndOX  = this.m_nEndOX;
		annLine.m_nEndOY  = this.m_nEndOY;
		annLine.m_nXStart  = this.m_nXStart;
		annLine.m_nYStart  = this.m_nYStart;
		annLine.m_nXEnd  = this.m_nXEnd;
		annLine.m_nYEnd  = this.m_nYEnd;

		// The direction flags must travel with the coordinates, because paint and RotateAnnotation
		// read them to choose the line's corners.
		annLine.bHorizontal  = this.bHorizontal;
		annLine.bVertical  = this.bVertical;

		annLine.bOHorizontal  = this.bOHorizontal;
		annLine.bOVertical  = this.bOVertical;

		if(this.ORect != null)
		annLine.ORect  = (Rectangle) this.ORect.clone();

		annLine.vOPenSegments  =null;
		if(this.ac != null)
		annLine.ac = AlphaComposite.getInstance(
		this.ac.getRule(), this.ac.getAlpha());

		annLine.bInvertVertical  = this.bInvertVertical;
		annLine.bInvertHorizontal  = this.bInvertHorizontal;

		//initialise
		annLine.m_nDefaultColor =this.m_nDefaultColor;
		// Defaults are copied so the clone matches this instance rather than the constructor's
		// green, width-10 defaults.
		annLine.m_nDefaultWidth =this.m_nDefaultWidth;

		return annLine;
	}



    
}
