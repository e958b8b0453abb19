/*
 * Holds a freehand pen annotation and turns it into drawable line strokes. Strokes are kept as
 * linked lists of segments, each holding a linked list of points, once in document coordinates and
 * once in window coordinates. SetAll copies the stored values and then calls SetAnnWndPos.
 * SetAnnWndPos shifts the document points, builds the window list, fills it through
 * PopulateWndSegments on the first call or when the zoom changes, and computes a padded bounding
 * box. It then calls setPoints, which rebuilds the start/end stroke list that getPenPoints
 * returns. Draw paints the window points either directly on the given Graphics or into an
 * off-screen image that is merged into the page image.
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

public class MSPen extends MSAnnotation
{
	/**
	 * When true, PopulateWndSegments rescales the existing window points from the previous origin
	 * and zoom instead of recomputing them from the document points.
	 */
	public boolean m_bPopulateWndSegments = false;

	public int m_bDefaultTransparent;
	public int m_nDefaultWidth;
	public int m_nDefaultColor;
	public int m_bDefaultApplyNow;
	public boolean m_bDefaultDWM;

	/**
	 * The m_nPrev and m_fPrev values hold the last width, colour, origin and zoom; the origin and
	 * zoom let PopulateWndSegments map window points back to document space.
	 */
	public int m_nPrevWidth;
	public int m_nPrevColor;
	public int m_nUncompSize;
	public float m_fPrevZoomFactor;
	public float m_fPrevOriginX;
	public float m_fPrevOriginY;
	public boolean m_bPropertiesChanged;
	/**
	 * Forces the first SetAnnWndPos call that finds document segments to fill the window segments,
	 * even when the zoom has not changed.
	 */
	public boolean m_bFirstTime;

	/**
	 * Set by SetAnnWndPos when it rebuilds from new attributes: they refer to the single segment
	 * and its second (end) point.
	 */
	CREATENEWPOINT m_pCurSegPoint, m_pCurDocSegPoint;
	PENSEGMENT m_pCurSegment, m_pCurDocSegment;
	MSPOINT m_stCurPoint;

	/**
	 * The segment count every loop walks. The window list must hold at least this many nodes,
	 * because the loops follow pNext without checking for null.
	 */
	public int m_nTotSegments;
	/**
	 * Head of the document-coordinate segment list, taken from ANNOTATIONVALUES and moved in place
	 * by SetAnnWndPos.
	 */
	PENSEGMENT m_pDocSegments;
	/**
	 * Head of the window-coordinate segment list that setPoints and Draw read.
	 */
	public PENSEGMENT m_pAnnWndSegments;

	public int m_nDebugRectCount;
	int g_nFunCallCount;
	
	/**
	 * Null until the first setPoints call; after that it is replaced with a new Vector on every
	 * SetAnnWndPos.
	 */
	Vector penPointsVector=null;
	
	public MSPen()
	{
		m_nDefaultColor = 0xff00;
		m_nDefaultWidth = 10;
		m_bFirstTime = true;
		m_nType = 16;
	}

	/**
	 * Width and height are plain differences and are not normalised, so they come out negative
	 * when an end coordinate is less than its start.
	 */
	@Override public Rectangle getRectangle()
	{
		int width = m_nDocEndXPos - m_nDocStartXPos;
		int height = m_nDocEndYPos - m_nDocStartYPos;
		return new Rectangle(m_nDocStartXPos, m_nDocStartYPos, width, height);
	}
	
	@Override public int getBorderColor()
	{
		return m_nColor;
	}
	
	@Override public int getFillColor()
	{
		return 0;//No Color
	}
	
	@Override public boolean isTransparent()
	{
		return m_bTransparent;
	}
	@Override 
	public Font getFont()
	{
		return null;
	}
	
	@Override 
	public Vector getPenPoints()
	{
		return penPointsVector;
	}
	
	@Override 
	public String getText()
	{
		return null;
	}
	@Override 
	public int getAngle()
	{
		return 0;
	}
	
	@Override public int getBorderWidth()
	{
		return m_nWidth;
	}
	
	@Override public long SetAll(ANNOTATIONVALUES stAnnValues)
	{
		m_bTransparent = stAnnValues.bTransparent;
		m_nDocStartXPos = stAnnValues.nXStartDocPos;
		m_nDocStartYPos = stAnnValues.nYStartDocPos;
		m_nDocEndXPos = stAnnValues.nXEndDocPos;
		m_nDocEndYPos = stAnnValues.nYEndDocPos;

		// The float width is truncated, so 2.7 becomes 2.
		m_nWidth = m_nPrevWidth = (int)stAnnValues.fWidth;

		// Swap red and blue channels
		int nBorder = stAnnValues.nBorderColor;
		// Keeps the top byte and swaps the low and high colour bytes, so 0x00112233 becomes
		// 0x00332211.
		int nExactBorder = (nBorder & 0xff000000 | ((nBorder & 0x00ff0000) >> 16) | (nBorder & 0x0000ff00) | ((nBorder & 0x000000ff) << 16));
		m_nPrevColor = (nExactBorder);
		m_nColor = nExactBorder;

		m_nTotAnnotations = stAnnValues.nTotAnnotations;
		m_pDocSegments = (PENSEGMENT) stAnnValues.pSegments;
		m_nTotSegments = stAnnValues.nTotSegments;
		m_nPageNo = stAnnValues.nPageNo;
		m_pchObjectName = stAnnValues.pchObjectName;
		m_fXIocaResInch = stAnnValues.fXIocaResInch;
		m_fYIocaResInch = stAnnValues.fYIocaResInch;

		// Origin 0 and zoom 1 make window coordinates equal to the rounded document coordinates.
		// Because m_fPrevZoomFactor starts at 0, this first call also counts as a zoom change.
		SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 1);
		return 0;
	}

    /**
     * Walks the document and window segment lists in step, one node of each per index, and writes
     * window coordinates into the window nodes in place.
     */
    public void PopulateWndSegments()
    {
        PENSEGMENT pTempDocSegment, pTempWndSegment;
        float fDocX, fDocY;
        CREATENEWPOINT pAnnWndPoints = null, pDocPoints = null, pPrstPoint, pPrevPoint;

        pTempDocSegment = m_pDocSegments;
        pTempWndSegment = m_pAnnWndSegments;

        for (int i = 0; i < m_nTotSegments; i++) {
            // Rescale mode: each value is mapped back to document space with the previous origin
            // and zoom, then forward with the current ones. For example, window x 100 with
            // previous origin 0 and zoom 1 becomes document 100, and with origin 10 and zoom 2
            // becomes (100-10)*2 = 180.
            if ((pTempDocSegment == null) || (m_bPopulateWndSegments)) {
                // The intermediate document value is truncated to an int, and the segment bounds
                // below are not rounded, while the points add 0.5 before truncating.
                fDocX = (int) (m_fPrevOriginX + (pTempWndSegment.fStartX / m_fPrevZoomFactor));
                fDocY = (int) (m_fPrevOriginY + (pTempWndSegment.fStartY / m_fPrevZoomFactor));
                pTempWndSegment.fStartX = (int) ((fDocX - m_nOriginX) * m_fZoomFactor);
                pTempWndSegment.fStartY = (int) ((fDocY - m_nOriginY) * m_fZoomFactor);

                fDocX = (int) (m_fPrevOriginX + (pTempWndSegment.fEndX / m_fPrevZoomFactor));
                fDocY = (int) (m_fPrevOriginY + (pTempWndSegment.fEndY / m_fPrevZoomFactor));
                pTempWndSegment.fEndX = (int) ((fDocX - m_nOriginX) * m_fZoomFactor);
                pTempWndSegment.fEndY = (int) ((fDocY - m_nOriginY) * m_fZoomFactor);

                pAnnWndPoints = pTempWndSegment.pPoints;
                int nTotPoints = pTempWndSegment.nTotPoints;
                for (int j = 0; j < nTotPoints; j++) {
                    fDocX = (int) (m_fPrevOriginX + (pAnnWndPoints.stPoint.x / m_fPrevZoomFactor));
                    fDocY = (int) (m_fPrevOriginY + (pAnnWndPoints.stPoint.y / m_fPrevZoomFactor));
                    pAnnWndPoints.stPoint.x = (int) (((fDocX - m_nOriginX) * m_fZoomFactor) + 0.5f);
                    pAnnWndPoints.stPoint.y = (int) (((fDocY - m_nOriginY) * m_fZoomFactor) + 0.5f);
                    pAnnWndPoints = pAnnWndPoints.pNext;
                }
            } else
            {
                int nTotPoints = pTempDocSegment.nTotPoints;

                if (nTotPoints != 0) {
                    // Point nodes are allocated only when the window segment has none, so later
                    // calls reuse the same chain and overwrite its coordinates.
                    if (pTempWndSegment.pPoints == null) {
                        pPrstPoint = null;
                        pPrevPoint = null;
                        for (int j = 0; j < nTotPoints; j++) {
                            pPrstPoint = new CREATENEWPOINT();

                            if (j != 0) {
                                pPrstPoint.pPrevious = pPrevPoint;
                                pPrevPoint.pNext = pPrstPoint;
                            } else {
                                pTempWndSegment.pPoints = pPrstPoint;
                            }

                            pPrevPoint = pPrstPoint;
                        }
                    }

                    // Rounds to the nearest pixel: document x 105 with origin 0 and zoom 1.5 gives
                    // 157.5 + 0.5, which is 158.
                    pTempWndSegment.fStartX = (int) (((pTempDocSegment.fStartX - m_nOriginX) * m_fZoomFactor) + 0.5f);
                    pTempWndSegment.fStartY = (int) (((pTempDocSegment.fStartY - m_nOriginY) * m_fZoomFactor) + 0.5f);
                    pTempWndSegment.fEndX = (int) (((pTempDocSegment.fEndX - m_nOriginX) * m_fZoomFactor) + 0.5f);
                    pTempWndSegment.fEndY = (int) (((pTempDocSegment.fEndY - m_nOriginY) * m_fZoomFactor) + 0.5f);

                    pAnnWndPoints = pTempWndSegment.pPoints;
                    pDocPoints = pTempDocSegment.pPoints;
                    pTempWndSegment.nTotPoints = nTotPoints;

                    // The window chain must have at least nTotPoints nodes; a reused chain is not
                    // regrown if the document count rises.
                    for (int j = 0; j < nTotPoints; j++) {
                        pAnnWndPoints.stPoint.x = (int) (((pDocPoints.stPoint.x - m_nOriginX) * m_fZoomFactor) + 0.5f);
                        pAnnWndPoints.stPoint.y = (int) (((pDocPoints.stPoint.y - m_nOriginY) * m_fZoomFactor) + 0.5f);
                        pAnnWndPoints = pAnnWndPoints.pNext;
                        pDocPoints = pDocPoints.pNext;
                    }
                }
            }

            // The document pointer stops advancing once it reaches null, and later indexes then
            // fall into the rescale branch.
            if (pTempDocSegment != null)
                pTempDocSegment = pTempDocSegment.pNext;
            pTempWndSegment = pTempWndSegment.pNext;
        }
    }
    
    /**
     * Turns the window points into a new list of MSTPenStroke start/end pairs, one pair for each
     * point joined to the point before it.
     */
    public void setPoints()
    {
    	penPointsVector=new Vector();
    	boolean bBelongsToWindow = true;
        int nXSrc = 0, nYSrc = 0, nXDest = 0, nYDest = 0, i, j;

        if ((m_nRBXPos < 0) || (m_nRBYPos < 0) || (m_nLTXPos > m_nWndWidth) || (m_nLTYPos > m_nWndHeight)) {
            bBelongsToWindow = false;
        }

        int nTotPoints;
        CREATENEWPOINT pPoints = null, pPrevPoints = null;

        PENSEGMENT pTempSegment = m_pAnnWndSegments;

        for (i = 0; i < m_nTotSegments; i++) {
            pPoints = pTempSegment.pPoints;
            nTotPoints = pTempSegment.nTotPoints;

            // A segment with one point yields no stroke, because the inner loop starts at the
            // second point.
            if (nTotPoints >= 1) {
                nXSrc = pPoints.stPoint.x;
                nYSrc = pPoints.stPoint.y;
                pPrevPoints = pPoints;
                pPoints = pPoints.pNext;
                for (j = 1; j < nTotPoints; j++) {
                    // With points A, B (deleted), C, D, this loop records A-B and C-D: the deleted
                    // point still ends a line but never starts one.
                    if (pPrevPoints.bDeleted)// A DELETED PREVIOUS POINT BREAKS THE STROKE; RESTART FROM THIS POINT
                    {
                        nXSrc = pPoints.stPoint.x;
                        nYSrc = pPoints.stPoint.y;
                    } else {
                        // RECORD THE LINE FROM THE PREVIOUS POINT TO THIS POINT
                        Point start=new Point(nXSrc , nYSrc);
                        Point end=new Point(pPoints.stPoint.x, pPoints.stPoint.y);
                        MSTPenStroke penStroke = new MSTPenStroke(start,end);
                        penPointsVector.add(penStroke);
                            
                        nXSrc = pPoints.stPoint.x;
                        nYSrc = pPoints.stPoint.y;
                    }
                    pPrevPoints = pPoints;
                    pPoints = pPoints.pNext;
                }
            }

            pTempSegment = pTempSegment.pNext;
        } // for loop
    }

	/**
	 * Maps the annotation to a new origin and zoom and applies document and window shifts. It then
	 * recomputes the padded bounding box and the stroke list.
	 */
	@Override
	public void SetAnnWndPos(float fNewOriginX, float fNewOriginY,
			float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY,
			boolean bFromNewAttribs, float fZoomFactor) {
        PENSEGMENT pTempSegment, pTempNewSegment, pPrstWndSegment, pPrevWndSegment;
        int nTotPoints, i, j;
        CREATENEWPOINT pNewPoints, pDocPoints = null, pAnnWndPoints = null;
        boolean bZoomChange = false;

        // Compares against the zoom stored at the end of the previous call.
        if (m_fPrevZoomFactor != fZoomFactor) {
            bZoomChange = true;
        }

        m_fZoomFactor = fZoomFactor;

        // The origin is truncated to an int for storage, but the corner calculations below use the
        // unrounded float.
        m_nOriginX = (int) fNewOriginX;
        m_nOriginY = (int) fNewOriginY;

        m_nAnnWndStartXPos = (int) (((m_nDocStartXPos - fNewOriginX) * m_fZoomFactor) + 0.5f);
        m_nAnnWndStartYPos = (int) (((m_nDocStartYPos - fNewOriginY) * m_fZoomFactor) + 0.5f);
        m_nAnnWndEndXPos = (int) (((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor) + 0.5f);
        m_nAnnWndEndYPos = (int) (((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor) + 0.5f);

        // Discards any window segments and replaces them with one two-point segment from the start
        // corner to the end corner; m_pCurSegPoint and m_stCurPoint are left at the end point.
        if (bFromNewAttribs) {
            m_nTotSegments = 1;

            m_pAnnWndSegments = new PENSEGMENT();
            m_pCurSegment = m_pAnnWndSegments;
            m_pCurSegment.fStartX = m_nAnnWndStartXPos;
            m_pCurSegment.fStartY = m_nAnnWndStartYPos;
            m_pCurSegment.fEndX = m_nAnnWndEndXPos;
            m_pCurSegment.fEndY = m_nAnnWndEndYPos;
            m_pCurSegment.nTotPoints = 2;
            m_pCurSegment.pPoints = new CREATENEWPOINT();
            CREATENEWPOINT pNewPoints1 = m_pCurSegment.pPoints;
            pNewPoints1.stPoint.x = m_nAnnWndStartXPos;
            pNewPoints1.stPoint.y = m_nAnnWndStartYPos;
            pNewPoints1.pNext = new CREATENEWPOINT();
            pNewPoints1 = pNewPoints1.pNext;
            m_pCurSegPoint = pNewPoints1;
            pNewPoints1.stPoint.x = m_nAnnWndEndXPos;
            pNewPoints1.stPoint.y = m_nAnnWndEndYPos;
            m_stCurPoint = pNewPoints1.stPoint;
        }

        if (m_pDocSegments != null) {
            // Document points are moved in place and rounded: x 100 shifted by 2.6 gives 102.6 +
            // 0.5, truncated to 103. The float segment bounds are shifted without rounding.
            if ((Math.abs(fDiffX) > 0.00001) || (Math.abs(fDiffY) > 0.00001)) {
                pTempSegment = m_pDocSegments;

                i = 0;
                // Unlike the other loops, this one also stops at a null node, so a short document
                // list is tolerated here.
                while ((i < m_nTotSegments) && (pTempSegment != null)) {
                    nTotPoints = pTempSegment.nTotPoints;

                    pDocPoints = pTempSegment.pPoints;

                    pTempSegment.fStartX += fDiffX;
                    pTempSegment.fEndX += fDiffX;
                    pTempSegment.fStartY += fDiffY;
                    pTempSegment.fEndY += fDiffY;

                    for (j = 0; j < nTotPoints; j++) {
                        pDocPoints.stPoint.x = (int) (pDocPoints.stPoint.x + fDiffX + 0.5f);
                        pDocPoints.stPoint.y = (int) (pDocPoints.stPoint.y + fDiffY + 0.5f);

                        pDocPoints = pDocPoints.pNext;
                    }
                    pTempSegment = pTempSegment.pNext;
                    i++;
                }
            }

            // Allocates empty window nodes once, with doubly linked pPrevious and pNext, leaving
            // m_pCurSegment on the last node. PopulateWndSegments fills them.
            if ((m_pAnnWndSegments == null) && (!bFromNewAttribs)) {
                pPrstWndSegment = null;
                pPrevWndSegment = null;
                for (i = 0; i < m_nTotSegments; i++) {
                    pPrstWndSegment = new PENSEGMENT();

                    if (i != 0) {
                        pPrstWndSegment.pPrevious = pPrevWndSegment;
                        pPrevWndSegment.pNext = pPrstWndSegment;
                    } else {
                        m_pAnnWndSegments = pPrstWndSegment;
                    }

                    pPrevWndSegment = pPrstWndSegment;
                }
                m_pCurSegment = pPrstWndSegment;
            }

            // Create Onscreen Points for this Annotation

            if ((m_bFirstTime) || (bZoomChange)) {
                PopulateWndSegments();
                m_bFirstTime = false;
            }
        }

        // The differences are ints, so this test passes for any nonzero shift. It runs even when
        // there are no document segments.
        if ((Math.abs(nWndDiffX) > 0.00001) || (Math.abs(nWndDiffY) > 0.00001)) {
            pTempNewSegment = m_pAnnWndSegments;
            for (i = 0; i < m_nTotSegments; i++) {
                pNewPoints = pTempNewSegment.pPoints;
                nTotPoints = pTempNewSegment.nTotPoints;
                pTempNewSegment.fEndX += nWndDiffX;
                pTempNewSegment.fEndY += nWndDiffY;
                pTempNewSegment.fStartX += nWndDiffX;
                pTempNewSegment.fStartY += nWndDiffY;

                for (j = 0; j < nTotPoints; j++) {
                    pNewPoints.stPoint.x += nWndDiffX;
                    pNewPoints.stPoint.y += nWndDiffY;
                    pNewPoints = pNewPoints.pNext;
                }
                pTempNewSegment = pTempNewSegment.pNext;
            }
        }

        // Set Annotation Rectangle Position

        // Set Starting X of the Annotation Rectangle
        m_nLTXPos = m_nAnnWndStartXPos;
        if (m_nLTXPos > m_nAnnWndEndXPos)
            m_nLTXPos = m_nAnnWndEndXPos;

        // Set Ending X of the Annotation Rectangle
        m_nRBXPos = m_nAnnWndEndXPos;
        if (m_nRBXPos < m_nAnnWndStartXPos)
            m_nRBXPos = m_nAnnWndStartXPos;

        // Set Starting Y of the Annotation Rectangle
        m_nLTYPos = m_nAnnWndStartYPos;
        if (m_nLTYPos > m_nAnnWndEndYPos)
            m_nLTYPos = m_nAnnWndEndYPos;

        // Set Ending Y of the Annotation Rectangle
        m_nRBYPos = m_nAnnWndEndYPos;
        if (m_nRBYPos < m_nAnnWndStartYPos)
            m_nRBYPos = m_nAnnWndStartYPos;

        // Pads each side by zoom*width/1.5 plus 0.5 before truncating the sum: with width 10 and
        // zoom 1, left 50 becomes (int)(50 - 7.17) = 42 and right 150 becomes (int)(150 + 7.17) =
        // 157.
        m_nLTXPos = (int) (m_nLTXPos - ((m_fZoomFactor * m_nWidth / 1.5) + 0.5));
        m_nLTYPos = (int) (m_nLTYPos - ((m_fZoomFactor * m_nWidth / 1.5) + 0.5));
        m_nRBXPos = (int) (m_nRBXPos + ((m_fZoomFactor * m_nWidth / 1.5) + 0.5));
        m_nRBYPos = (int) (m_nRBYPos + ((m_fZoomFactor * m_nWidth / 1.5) + 0.5));

        // Stored so the next call can detect a zoom change and PopulateWndSegments can undo the
        // current mapping.
        m_fPrevOriginX = m_nOriginX;
        m_fPrevOriginY = m_nOriginY;
        m_fPrevZoomFactor = m_fZoomFactor;
        // Runs on every call, so getPenPoints always reflects the latest window coordinates.
        setPoints();
	}

	/**
	 * Paints the window-coordinate strokes scaled by scale. It temporarily rewrites the document
	 * corners and restores them before returning.
	 */
	@Override
	public long Draw(BufferedImage image, Graphics g, double scale, int rotate,
			int imgw, int imgh, boolean invert, boolean isGrayScale) {
        mZoomFactor = scale;
        m_nRotation = rotate;

        int i;
        boolean bBelongsToWindow = true;
        BufferedImage biann = null;
        int minx = 0, miny = 0, w = 0, h = 0, ntemp = 0;
        int nDocStartXPos=0, nDocStartYPos=0,nDocEndXPos=0, nDocEndYPos=0;
        int color = m_nColor;
        int nSavedDocStartXPos = m_nDocStartXPos, nSavedDocStartYPos = m_nDocStartYPos;
        int nSavedDocEndXPos = m_nDocEndXPos, nSavedDocEndYPos = m_nDocEndYPos;
        // Two entries are enough for the two-colour palette of a binary image.
        byte[] red = new byte[2];
        
        // Uses white when the first palette entry has a red value of 0 and black otherwise.
        // m_bTransparent is a field and is not restored at the end, so later calls also draw
        // directly.
        if(isGrayScale)
        {
        	((IndexColorModel)image.getColorModel()).getReds(red);
        	if(red[0]==0)
    			color = Color.white.getRGB();
    		else
    			color = Color.black.getRGB();
        	m_bTransparent = false;
        }
        // Flips every bit, for example 0xff00ff00 becomes 0x00ff00ff; new Color(int) below ignores
        // the top byte.
        if(invert)
        	color= color^0xffffffff;
        
        // Scales the axis with the higher resolution down. For example, xRes 300, yRes 200 and y
        // 300 give 200. The results replace the stored document coordinates until this call
        // returns.
        if (xRes > yRes) {
    		m_nDocStartYPos =(int)((float) m_nDocStartYPos*yRes/xRes);
    		m_nDocEndYPos = (int)((float) m_nDocEndYPos*yRes/xRes);
    	} else if (yRes > xRes) {
    		m_nDocStartXPos =(int)((float) m_nDocStartXPos*xRes/yRes);
    		m_nDocEndXPos =(int)((float) m_nDocEndXPos*xRes/yRes);
    	}
    	
    	// Clamps the end corner to the image size in document units: imgw 800 at scale 2 allows at
    	// most 400.
    	if (m_nDocEndXPos > imgw / mZoomFactor){
    		m_nDocEndXPos = (int) (imgw /mZoomFactor);
    	}
    	// A negative start is replaced by the pen width, not by 0.
    	if (m_nDocStartXPos < 0) {
    		m_nDocStartXPos = m_nWidth;
    	}
    	if (m_nDocEndYPos > imgh / mZoomFactor) {
    		m_nDocEndYPos =(int)(imgh / mZoomFactor);
    	}
    	if (m_nDocStartYPos < 0) {
    		m_nDocStartYPos = m_nWidth;
    	}

        Graphics2D g2d;
        // Transparent mode draws into an off-screen image sized to the scaled box plus one pen
        // width. Start 10, end 60, scale 2 and width 4 give w = |20 - 120| + 4 = 104.
        if (m_bTransparent) {
        	w =  (int) (Math.abs((m_nDocStartXPos*mZoomFactor) - (m_nDocEndXPos*mZoomFactor)) + m_nWidth);
            h =  (int) (Math.abs((m_nDocStartYPos*mZoomFactor) - (m_nDocEndYPos*mZoomFactor)) + m_nWidth);

            nDocStartXPos = (int)(m_nDocStartXPos * mZoomFactor);
            nDocStartYPos = (int)(m_nDocStartYPos * mZoomFactor);
            nDocEndXPos = (int)(m_nDocEndXPos * mZoomFactor);
            nDocEndYPos = (int)(m_nDocEndYPos * mZoomFactor);

            // After these swaps start is the smaller value, so minx and miny equal the start
            // corner.
            if (nDocEndYPos < nDocStartYPos) {
                ntemp = nDocEndYPos;
                nDocEndYPos = nDocStartYPos;
                nDocStartYPos = ntemp;
            }

            if (nDocEndXPos < nDocStartXPos) {
                ntemp = nDocEndXPos;
                nDocEndXPos = nDocStartXPos;
                nDocStartXPos = ntemp;
            }

            minx = nDocStartXPos > nDocEndXPos ? nDocEndXPos :nDocStartXPos;
            miny = nDocStartYPos > nDocEndYPos ? nDocEndYPos :nDocStartYPos;

            // Shifting the origin by half a pen width leaves room for the round caps at the box
            // edge.
            minx -= m_nWidth / 2;
            miny -= m_nWidth / 2;

            // 90 or 270 degree rotation swaps width and height
            if (rotate == 1 || rotate == 3) {
                int t = w;
                w = h;
                h = t;
            }

            Graphics ga = null;
            
            if(isGrayScale)
            {
            	biann = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
            	((IndexColorModel)biann.getColorModel()).getReds(red);
            	if(red[0]==0)
        			color = Color.white.getRGB();
        		else
        			color = Color.black.getRGB();
            	ga = biann.getGraphics();
            }
            else
            {
	            // The off-screen image matches an indexed page type and otherwise uses RGB; it is
	            // filled white before drawing.
	            if (image.getType() == BufferedImage.TYPE_BYTE_INDEXED)
	                biann = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
	            else
	                biann = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	            
	            ga = biann.getGraphics();
	            ga.setColor(Color.white);
	            ga.fillRect(0, 0, w, h);
            }
            
            g2d = (Graphics2D)ga;
        } else {
            // Direct mode draws on g with minx and miny left at 0, so the coordinates stay
            // absolute.
            g2d = (Graphics2D)g;
        }

        g2d.setColor(new Color(color));

        if ((m_nRBXPos < 0) || (m_nRBYPos < 0) || (m_nLTXPos > m_nWndWidth) || (m_nLTYPos > m_nWndHeight)) {
            bBelongsToWindow = false;
        }

        // The stroke width is truncated, so width 3 at scale 0.5 becomes 1.
        g2d.setStroke(new BasicStroke((int)(m_nWidth * mZoomFactor), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        int nXSrc = 0, nYSrc = 0, nXDest = 0, nYDest = 0, j;

        int nTotPoints;
        CREATENEWPOINT pPoints = null, pPrevPoints = null;

        PENSEGMENT pTempSegment = m_pAnnWndSegments;

        // Reads the window-coordinate points, scales them by scale, then applies the same axis
        // resolution correction as the corners.
        for (i = 0; i < m_nTotSegments; i++) {
            pPoints = pTempSegment.pPoints;
            nTotPoints = pTempSegment.nTotPoints;
            if (nTotPoints > 1) {
                nXSrc = (int)(pPoints.stPoint.x * mZoomFactor);
                nYSrc = (int)(pPoints.stPoint.y * mZoomFactor);

                if (xRes > yRes) {
                	nYSrc =(int)((float) nYSrc * yRes / xRes);
                }
                if (yRes > xRes) {
                	nXSrc =(int)((float) nXSrc * xRes / yRes);
                }

                pPrevPoints = pPoints;
                pPoints = pPoints.pNext;
                for (j = 1; j < nTotPoints; j++) {
                    if (pPrevPoints.bDeleted)// A DELETED PREVIOUS POINT BREAKS THE STROKE; RESTART FROM THIS POINT
                    {
                        nXSrc = (int)( pPoints.stPoint.x* mZoomFactor);
                        nYSrc =(int)( pPoints.stPoint.y* mZoomFactor);
                        if (xRes > yRes) {
                        	nYSrc =(int)((float) nYSrc * yRes / xRes);
                        } else if (xRes < yRes) {
                        	nXSrc =(int)((float) nXSrc * xRes / yRes);
                        }
                    } else {
                        // PAINT THE LINE FROM THE PREVIOUS POINT TO THIS POINT
                        nXDest = (int)(pPoints.stPoint.x * mZoomFactor);
                        nYDest =(int)(pPoints.stPoint.y * mZoomFactor);
                        if (xRes > yRes) {
                        	nYDest =(int)((float) nYDest * yRes / xRes);
                        } else if (xRes < yRes) {
                        	nXDest =(int)((float) nXDest * xRes / yRes);
                        }
                        // Subtracting minx and miny moves the line into the off-screen image in
                        // transparent mode; in direct mode nothing is subtracted.
                        g2d.drawLine(nXSrc - minx, nYSrc - miny, nXDest - minx, nYDest - miny);
                        
                        nXSrc = nXDest;
                        nYSrc = nYDest;
                    }
                    pPrevPoints = pPoints;
                    pPoints = pPoints.pNext;
                }
            }

            pTempSegment = pTempSegment.pNext;
        }
        if (m_bTransparent && isGrayScale) {
            MERGE.MergeTransANN(image, biann, nDocStartXPos - m_nWidth, nDocStartYPos - m_nWidth);
            biann = null;
        } else if (m_bTransparent) {
            // Merges the off-screen strokes into the page image. The x position is the start
            // corner less half the pen width, then halved; the y position is the start corner less
            // half the pen width.
            MERGE.MergeTransANN(image, biann, (nDocStartXPos - m_nWidth / 2) / 2, nDocStartYPos - m_nWidth / 2);
            biann = null;
        }
        // Restoring the saved corners keeps the resolution scaling and clamping from building up
        // over repeated Draw calls.
        m_nDocStartXPos = nSavedDocStartXPos;
        m_nDocStartYPos = nSavedDocStartYPos;
        m_nDocEndXPos = nSavedDocEndXPos;
        m_nDocEndYPos = nSavedDocEndYPos;
		return 0;
	}


}
