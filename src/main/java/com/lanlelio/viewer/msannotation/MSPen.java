/*
 * Keeps a freehand pen annotation in three forms and converts between them: doubly linked segment
 * lists with linked point chains in document space, a parallel list in window space, and vectors
 * of line strokes used for painting. SetAll loads document values, and SetAnnWndPos maps document
 * segments into window coordinates through PopulateWndSegments, then calls setPoints to flatten
 * the window points into strokes. ZoomAnnotation and RotateAnnotation resize, move and re-orient
 * the component from its stored original bounds. For the strokes, rotateSegment turns them and
 * rotatePenPoints rebuilds the painted copies relative to the stroke bounds. paint draws those
 * copies scaled by the current zoom factor, and clone deep-copies the bounds and strokes.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Iterator;
import java.util.Vector;

/**
 * Each segment owns its own chain of points whose length is kept in nTotPoints, and the loops
 * below walk segments and points by these counts rather than stopping at a null link.
 */
public class MSPen extends MSAnnotation {
    /**
     * Returns the rect field itself; ZoomAnnotation and RotateAnnotation change it in place, so a
     * caller holding it sees later updates.
     */
    @Override
    public Rectangle getRectangle() {
    	return rect;
    }
    
    @Override
 	public int getBorderColor(){
    	return m_nColor;
    }

    @Override
	public int getFillColor(){
    	return m_nFillColor;
    }
    
    @Override
	public boolean isTransparent(){
    	return m_bTransparent;
    }
    
    /**
     * A pen annotation carries no text, so both the font and text getters give null.
     */
    @Override
	public Font getFont(){
    	return null;
    }

    
	/**
	 * Function to get Pen Points vector
	 * @return Vector containing Pen Points
	 */
	@Override
	public Vector getPenPoints() {
		// Holds strokes in window coordinates as built by setPoints; rotateSegment edits these
		// same stroke objects in place.
		return penPointsVector;
	}
    
	/**
	 * Function to set Pen Points
	 */
	public void setPenPoints(Vector vctrPenPoints) {
		// Stores the given vector itself, so a later rotateSegment changes the caller's stroke
		// objects too.
		this.penPointsVector = vctrPenPoints;
	}
	
	@Override
	public String getText() {
		return null;
	}

	@Override
	public int getAngle() {
		return m_nAngle;
	}

	@Override
	public int getBorderWidth() {
		return m_nBorderWidth;
	}
    
	
	public boolean m_bPopulateWndSegments;
	public int m_bDefaultTransparent;
	public int m_nDefaultWidth;
	public int m_nDefaultColor;
	public int m_bDefaultApplyNow;
	public boolean m_bDefaultDWM;
	public int m_nPrevWidth;
	public int m_nPrevColor;
	public int m_nUncompSize;
	/**
	 * Origin and zoom recorded at the end of each SetAnnWndPos call; PopulateWndSegments uses them
	 * to turn window coordinates back into document space before applying the new origin and zoom.
	 * m_fPrevZoomFactor starts at 0, so the first call with a nonzero zoom counts as a zoom
	 * change.
	 */
	public float m_fPrevZoomFactor;
	public float m_fPrevOriginX;
	public float m_fPrevOriginY;
	public boolean m_bPropertiesChanged;
	public boolean m_bFirstTime;
	/**
	 * Set by SetAnnWndPos, when built from new attributes, to the second point of the initial
	 * two-point segment; m_stCurPoint is that point's coordinate object.
	 */
	CREATENEWPOINT m_pCurSegPoint;
	CREATENEWPOINT m_pCurDocSegPoint;
	PENSEGMENT m_pCurSegment;
	PENSEGMENT m_pCurDocSegment;
	MSPOINT m_stCurPoint;
	/**
	 * Segment count used for both lists; each loop expects the list it walks to hold at least this
	 * many nodes.
	 */
	int m_nTotSegments;
	/**
	 * Document-space segments taken from the annotation values in SetAll and shifted in
	 * SetAnnWndPos whenever fDiffX or fDiffY is nonzero.
	 */
	PENSEGMENT m_pDocSegments;
	/**
	 * Window-space segments, node for node parallel to m_pDocSegments, filled by
	 * PopulateWndSegments and offset when the window origin moves.
	 */
	PENSEGMENT m_pAnnWndSegments;
	public int m_nDebugRectCount;
	int g_nFunCallCount;
	/**
	 * Null until setPoints or setPenPoints runs; CreatePenPoints and rotatePenPoints call size()
	 * on it, so it must be set first.
	 */
	Vector penPointsVector = null;
	/**
	 * Quarter-turn count combined in RotateAnnotation from the current angle and the requested
	 * rotation.
	 */
	int rotate;	
	/**
	 * m_bFirstTime starts true so the first SetAnnWndPos with document segments fills the window
	 * segments. With m_bPopulateWndSegments false, PopulateWndSegments maps from document segments
	 * while they last.
	 */
	public MSPen() {
		m_bPopulateWndSegments = false;
		m_nDefaultColor = 65280;
		m_nDefaultWidth = 10;
		m_bFirstTime = true;
		m_nType = 1;
	}

	/**
	 * Copies position, angle, width, colour, segment and page data from the annotation values.
	 * rect is anchored at the document start corner with width and height as absolute distances to
	 * the end corner. Returns 0 in every case.
	 */
	@Override
	public long SetAll(ANNOTATIONVALUES stAnnValues) {
		m_bTransparent = stAnnValues.bTransparent;
		m_nDocStartXPos = stAnnValues.nXStartDocPos;
		m_nDocStartYPos = stAnnValues.nYStartDocPos;
		m_nDocEndXPos = stAnnValues.nXEndDocPos;
		m_nDocEndYPos = stAnnValues.nYEndDocPos;
		m_nAngle = stAnnValues.nAngle;
		rect = new Rectangle(m_nDocStartXPos, m_nDocStartYPos, Math.abs(m_nDocStartXPos - m_nDocEndXPos), Math.abs(m_nDocStartYPos - m_nDocEndYPos));
		// The float width is truncated, so 2.7 becomes 2, and that one value seeds the current,
		// previous, original and border widths.
		int i = (int)stAnnValues.fWidth;
		m_nPrevWidth = i;
		m_nWidth = i;
		m_nOBorderWidth = i;
		m_nBorderWidth = i;
		//flipping border x color
		int nExactBorder = stAnnValues.nBorderColor ;
		// Swaps the lowest and third bytes while keeping the top and second bytes, so 0x00112233
		// becomes 0x00332211.
		int nClrToSet =  nExactBorder & 0xFF000000;
		int nClrToTemp = ( nExactBorder & 0x00FF0000 ) >> 16;
		nClrToSet = nClrToSet | nClrToTemp;
		nClrToTemp = nExactBorder & 0x0000FF00;
		nClrToSet = nClrToSet | nClrToTemp;
		nClrToTemp = ( nExactBorder & 0x000000FF ) << 16;
		nClrToSet = nClrToSet | nClrToTemp;
		m_nPrevColor = nClrToSet;
		m_nColor = nClrToSet;
		m_nTotAnnotations = stAnnValues.nTotAnnotations;
		m_pDocSegments = (PENSEGMENT) stAnnValues.pSegments;
		m_nTotSegments =stAnnValues.nTotSegments;
		m_nPageNo = stAnnValues.nPageNo;
		m_pchObjectName = stAnnValues.pchObjectName;
		m_fXIocaResInch = stAnnValues.fXIocaResInch;
		m_fYIocaResInch = stAnnValues.fYIocaResInch;
		return 0;
	}

	/**
	 * Fills window segments from document segments, walking both lists in step. With a document
	 * segment present and m_bPopulateWndSegments false, each coordinate maps to (int)((x - origin)
	 * * zoom + 0.5); for example, 150 with origin 100 and zoom 2 gives 100. Otherwise existing
	 * window values are rescaled through the previous origin and zoom. m_pAnnWndSegments must
	 * already hold m_nTotSegments nodes.
	 */
	public void PopulateWndSegments() {
		PENSEGMENT pTempDocSegment = m_pDocSegments;
		PENSEGMENT pTempWndSegment = m_pAnnWndSegments;
		CREATENEWPOINT pAnnWndPoints = null;
		CREATENEWPOINT pDocPoints = null;
		float fDocX, fDocY;
		int nTotPoints = 0;
		int i;
		for (i = 0; i < m_nTotSegments; i++) {
			// Rescales window values in place through document space. For example, window x 100 at
			// previous origin 100 and zoom 2 is document 150, which at new origin 120 and zoom 1
			// becomes 30. Segment ends are truncated here, while points add 0.5 first.
			if (pTempDocSegment == null || m_bPopulateWndSegments == true) {
				fDocX = (int) (m_fPrevOriginX + pTempWndSegment.fStartX/ m_fPrevZoomFactor);
				fDocY = (int) (m_fPrevOriginY + pTempWndSegment.fStartY/ m_fPrevZoomFactor);
				pTempWndSegment.fStartX = (int) ((fDocX - m_nOriginX) * m_fZoomFactor);
				pTempWndSegment.fStartY = (int) ((fDocY - m_nOriginY) * m_fZoomFactor);
				fDocX = (int) (m_fPrevOriginX + pTempWndSegment.fEndX/ m_fPrevZoomFactor);
				fDocY = (int) (m_fPrevOriginY + pTempWndSegment.fEndY/ m_fPrevZoomFactor);
				pTempWndSegment.fEndX = (int) ((fDocX - m_nOriginX)	* m_fZoomFactor);
				pTempWndSegment.fEndY = (int) ((fDocY - m_nOriginY)	* m_fZoomFactor);
				pAnnWndPoints = pTempWndSegment.pPoints;
				nTotPoints = pTempWndSegment.nTotPoints;
				for (int j = 0; j < nTotPoints; j++) {
					fDocX = (int) (m_fPrevOriginX + pAnnWndPoints.stPoint.x/ m_fPrevZoomFactor);
					fDocY = (int) (m_fPrevOriginY + pAnnWndPoints.stPoint.y/ m_fPrevZoomFactor);
					pAnnWndPoints.stPoint.x = (int) ((fDocX - m_nOriginX)* m_fZoomFactor + 0.5f);
					pAnnWndPoints.stPoint.y = (int) ((fDocY - m_nOriginY)* m_fZoomFactor + 0.5f);
					pAnnWndPoints = pAnnWndPoints.pNext;
				}
			} else {
				nTotPoints = pTempDocSegment.nTotPoints;
				if (nTotPoints != 0) {// for pen segment populate window segments.
					// Window points are allocated once as a linked chain of nTotPoints nodes hung
					// off the segment; later calls reuse and overwrite them.
					if (pTempWndSegment.pPoints == null) {
						CREATENEWPOINT pPrstPoint = null;
						CREATENEWPOINT pPrevPoint = null;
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
					pTempWndSegment.fStartX = (int) ((pTempDocSegment.fStartX - m_nOriginX)
							* m_fZoomFactor + 0.5f);
					pTempWndSegment.fStartY = (int) ((pTempDocSegment.fStartY - m_nOriginY)
							* m_fZoomFactor + 0.5f);
					pTempWndSegment.fEndX = (int) ((pTempDocSegment.fEndX - m_nOriginX)
							* m_fZoomFactor + 0.5f);
					pTempWndSegment.fEndY = (int) ((pTempDocSegment.fEndY - m_nOriginY)
							* m_fZoomFactor + 0.5f);
					pAnnWndPoints = pTempWndSegment.pPoints;
					pDocPoints = pTempDocSegment.pPoints;
					pTempWndSegment.nTotPoints = nTotPoints;
					for (int j = 0; j < nTotPoints; j++) {
						pAnnWndPoints.stPoint.x = (int) ((pDocPoints.stPoint.x - m_nOriginX)
								* m_fZoomFactor + 0.5f);
						pAnnWndPoints.stPoint.y = (int) ((pDocPoints.stPoint.y - m_nOriginY)
								* m_fZoomFactor + 0.5f);
						pAnnWndPoints = pAnnWndPoints.pNext;
						pDocPoints = pDocPoints.pNext;
					}
				}
			}
			// The document pointer only advances while non-null, so once the document list runs
			// out, the remaining window segments take the rescaling branch.
			if (pTempDocSegment != null) {
				pTempDocSegment = pTempDocSegment.pNext;
			}
			pTempWndSegment = pTempWndSegment.pNext;
		}
	}
	
	/**
	 * Rebuilds both stroke vectors from the window segments. Each pair of consecutive points in a
	 * segment becomes one stroke in penPointsVector, and a clone shifted by minus the document
	 * start position goes into vOPenSegments. Segments with zero or one point add no stroke.
	 */
	public void setPoints(){
		penPointsVector = new Vector();
		vOPenSegments = new Vector();
		CREATENEWPOINT pPoints = null;
		CREATENEWPOINT pPrevPoints = null;
		boolean bBelongsToWindow = true;
		if (m_nRBXPos < 0 || m_nRBYPos < 0 || m_nLTXPos > m_nWndWidth || m_nLTYPos > m_nWndHeight) {
			bBelongsToWindow = false;
		}
		PENSEGMENT pTempSegment = m_pAnnWndSegments;
		int nTotPoints;
		int nXSrc = 0, nYSrc = 0, nXDest = 0, nYDest = 0;
		for (int i = 0; i < m_nTotSegments; i++) {
			pPoints = pTempSegment.pPoints;
			nTotPoints = pTempSegment.nTotPoints;
			if (nTotPoints >= 1) {
				nXSrc = pPoints.stPoint.x;
				nYSrc = pPoints.stPoint.y;
				pPrevPoints = pPoints;
				pPoints = pPoints.pNext;
				for (int j = 1; j < nTotPoints; j++) {
					// A point flagged as deleted ends the run: no stroke leaves it, and the next
					// stroke starts at the point after it. With points A, B and C where B is
					// deleted, only A to B is added.
					if (pPrevPoints.bDeleted) {
						nXSrc = pPoints.stPoint.x;
						nYSrc = pPoints.stPoint.y;
					} else {
						Point from = new Point(nXSrc, nYSrc);
						Point to = new Point(pPoints.stPoint.x, pPoints.stPoint.y);
						MSTPenStroke penStroke = new MSTPenStroke(from, to);						
						penPointsVector.add(penStroke);
						
						// Cloning keeps the stroke already stored in penPointsVector unchanged
						// while the copy is shifted.
						penStroke = (MSTPenStroke)penStroke.clone();
						penStroke.from.x -=  m_nDocStartXPos;
						penStroke.from.y -= m_nDocStartYPos;
						penStroke.to.x -= m_nDocStartXPos;
						penStroke.to.y -= m_nDocStartYPos;
						vOPenSegments.add(penStroke);						
						penStroke = null;
						nXSrc = pPoints.stPoint.x;
						nYSrc = pPoints.stPoint.y;
					}
					pPrevPoints = pPoints;
					pPoints = pPoints.pNext;
				}
			}
			pTempSegment = pTempSegment.pNext;
		}		
	}

	/**
	 * Sets the annotation position in the window.
	 * 
	 * @param fNewOriginX,
	 *            fNewOriginY window origin.
	 * @param fDiffX, fDiffY
	 *            offset to apply to the document segments.
	 */
	@Override
	public void SetAnnWndPos(float fNewOriginX, float fNewOriginY,
			float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY,
			boolean bFromNewAttribs, float fZoomFactor) {
		// The order of steps matters. The zoom change is detected before the previous zoom is
		// overwritten, and document segments are shifted before they are mapped. Window segments
		// are populated before the window offset is applied. The previous origin and zoom are
		// recorded last for the next call's reverse mapping, and setPoints then rebuilds the
		// strokes from the updated window segments.
		CREATENEWPOINT pDocPoints = null;
		CREATENEWPOINT pAnnWndPoints = null;
		boolean bZoomChange = false;
		if (m_fPrevZoomFactor != fZoomFactor){
			bZoomChange = true;
		}
		m_fZoomFactor = fZoomFactor;
		m_nOriginX = (int)fNewOriginX;
		m_nOriginY = (int)fNewOriginY;
		// Window position is (doc - origin) * zoom plus 0.5, truncated, which rounds to nearest
		// for non-negative results. For example, document x 150, origin 100 and zoom 1.5 give
		// (int)75.5 = 75.
		m_nAnnWndStartXPos = (int) ((m_nDocStartXPos - fNewOriginX)	* m_fZoomFactor + 0.5f);
		m_nAnnWndStartYPos = (int) ((m_nDocStartYPos - fNewOriginY)	* m_fZoomFactor + 0.5f);
		m_nAnnWndEndXPos = (int) ((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor + 0.5f);
		m_nAnnWndEndYPos = (int) ((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor + 0.5f);
		// A newly created annotation gets exactly one segment with two points, at the window start
		// and end, replacing any earlier window list.
		if (bFromNewAttribs == true) {
			m_nTotSegments = 1;
			m_pAnnWndSegments = new PENSEGMENT();//Initial segment
			m_pCurSegment = m_pAnnWndSegments;
			m_pCurSegment.fStartX = m_nAnnWndStartXPos;
			m_pCurSegment.fStartY = m_nAnnWndStartYPos;
			m_pCurSegment.fEndX = m_nAnnWndEndXPos;
			m_pCurSegment.fEndY = m_nAnnWndEndYPos;
			m_pCurSegment.nTotPoints = 2;
			m_pCurSegment.pPoints = new CREATENEWPOINT();//Position the initial points in window.
			CREATENEWPOINT pNewPoints = m_pCurSegment.pPoints;
			pNewPoints.stPoint.x = m_nAnnWndStartXPos;
			pNewPoints.stPoint.y = m_nAnnWndStartYPos;
			pNewPoints.pNext = new CREATENEWPOINT();
			pNewPoints = pNewPoints.pNext;
			m_pCurSegPoint = pNewPoints;
			pNewPoints.stPoint.x = m_nAnnWndEndXPos;
			pNewPoints.stPoint.y = m_nAnnWndEndYPos;
			m_stCurPoint = pNewPoints.stPoint;
		}
		if (this.m_pDocSegments != null) {//Don't come for shift annotations, because the segments have to move only when zoomed.
			if (Math.abs(fDiffX) > .00001 || Math.abs(fDiffY) > .00001) {//Came for 2 cases, the segments have been moved and the zoom to move the segments.
				// Each point is moved and rounded: x 10 with fDiffX 2.4 becomes (int)12.9 = 12.
				// The float segment ends are shifted without rounding.
				PENSEGMENT pTempSegment = m_pDocSegments;
				int nTotPoints;
				for (int i = 0; i < m_nTotSegments && pTempSegment != null; i++) {
					nTotPoints = pTempSegment.nTotPoints;
					pDocPoints = pTempSegment.pPoints;
					pTempSegment.fStartX += fDiffX;
					pTempSegment.fEndX += fDiffX;
					pTempSegment.fStartY += fDiffY;
					pTempSegment.fEndY += fDiffY;
					for (int j = 0; j < nTotPoints; j++) {
						pDocPoints.stPoint.x = (int) (pDocPoints.stPoint.x + fDiffX + 0.5f);
						pDocPoints.stPoint.y = (int) (pDocPoints.stPoint.y + fDiffY + 0.5f);
						pDocPoints = pDocPoints.pNext;
					}
					pTempSegment = pTempSegment.pNext;
				}
			}
			// Creates an empty doubly linked window list of m_nTotSegments nodes so
			// PopulateWndSegments has nodes to fill. m_pCurSegment ends on the last node, and with
			// zero segments the list stays null.
			if (m_pAnnWndSegments == null && !bFromNewAttribs) {
				PENSEGMENT pPrstWndSegment = null;
				PENSEGMENT pPrevWndSegment = null;
				for (int i = 0; i < m_nTotSegments; i++) {
					pPrstWndSegment = new PENSEGMENT();//create window segments using document segments.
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

			// Repopulation is limited to the first call and to zoom changes; other calls rely on
			// the window offset below to move existing window points.
			if (m_bFirstTime || bZoomChange) {
				PopulateWndSegments();//populate window segments from document segments.
				m_bFirstTime = false;
			}
		}
		// nWndDiffX and nWndDiffY are ints, so this just tests whether either is nonzero; every
		// window segment end and point is then shifted by them.
		if (Math.abs(nWndDiffX) > .00001 || Math.abs(nWndDiffY) > .00001) {
			// The window origin has changed we need to offset all the window co-ordinates accordingly.
			PENSEGMENT pTempNewSegment = m_pAnnWndSegments;
			CREATENEWPOINT pNewPoints;
			int nTotPoints;
			for (int i = 0; i < m_nTotSegments; i++) {
				pNewPoints = pTempNewSegment.pPoints;
				nTotPoints = pTempNewSegment.nTotPoints;
				pTempNewSegment.fEndX = pTempNewSegment.fEndX + nWndDiffX;
				pTempNewSegment.fEndY = pTempNewSegment.fEndY + nWndDiffY;
				pTempNewSegment.fStartX += nWndDiffX;
				pTempNewSegment.fStartY += nWndDiffY;
				for (int j = 0; j < nTotPoints; j++) {
					pNewPoints.stPoint.x += nWndDiffX;
					pNewPoints.stPoint.y += nWndDiffY;
					pNewPoints = pNewPoints.pNext;
				}
				pTempNewSegment = pTempNewSegment.pNext;
			}
		}
		
		// The box takes the min and max of window start and end, then widens by zoom times
		// original border width over 1.5. At zoom 1 with border 3, left 10 becomes (int)7.5 = 7
		// and right 50 becomes (int)52.5 = 52.
		m_nLTXPos = m_nAnnWndStartXPos;//finding the left top x.
		if (m_nLTXPos > m_nAnnWndEndXPos) {
			m_nLTXPos = m_nAnnWndEndXPos;
		}
		m_nRBXPos = m_nAnnWndEndXPos;//finding the right bottom x.
		if (m_nRBXPos < m_nAnnWndStartXPos) {
			m_nRBXPos = m_nAnnWndStartXPos;
		}
		m_nLTYPos = m_nAnnWndStartYPos;//finding the left top y.
		if (m_nLTYPos > m_nAnnWndEndYPos) {
			m_nLTYPos = m_nAnnWndEndYPos;
		}
		m_nRBYPos = m_nAnnWndEndYPos;//finding the right bottom y.
		if (m_nRBYPos < m_nAnnWndStartYPos) {
			m_nRBYPos = m_nAnnWndStartYPos;
		}
		
		//give some space so that selection rectangle comes up fully.
		m_nLTXPos = (int) (m_nLTXPos - (m_fZoomFactor * m_nOBorderWidth/1.5 + 0.5));
		m_nLTYPos = (int) (m_nLTYPos - (m_fZoomFactor * m_nOBorderWidth/1.5 + 0.5));
		m_nRBXPos = (int) ((m_nRBXPos+(m_fZoomFactor * m_nOBorderWidth/1.5)+0.5));
		m_nRBYPos = (int) ((m_nRBYPos + (m_fZoomFactor * m_nOBorderWidth/1.5)+0.5));
		// Recorded only after all mapping, so the next zoom change can undo exactly this origin
		// and zoom in PopulateWndSegments.
		m_fPrevOriginX = m_nOriginX;
		m_fPrevOriginY = m_nOriginY;
		m_fPrevZoomFactor = m_fZoomFactor;
		setPoints();		
	}

	/**
	 * Not used for pen annotations.
	 */
	@Override
	public void CalculateWingPoints() {
	}

	/**
	 * Not used for pen annotations.
	 */
	@Override
	public void addTextArea() {
	}

	/**
	 * Zooms the annotation to the given zoom factor.
	 * 
	 * @param scale
	 *            Zoom factor.
	 */
	@Override
	public void ZoomAnnotation(double       scale) {
		// Rescales from the stored original coordinates rather than the current ones, so repeated
		// zooms do not build on earlier truncation. The component grows by one scaled border and
		// sits half a border up and left. For example, original x 100 with border 4 at scale 1.5
		// gives x 150, border 6, tolerance 3 and location x 147.
		mZoomFactor = scale;
		m_nXStart = rect.x = (int)(m_nOXStart * scale );
		m_nYStart = rect.y = (int)(m_nOYStart * scale ); 
		m_nXEnd = (int)(m_nOXEnd * scale );
		m_nYEnd = (int)(m_nOYEnd * scale );
		m_nBorderWidth = (int)(m_nOBorderWidth * scale );
		m_nBorderTolerance = m_nBorderWidth / 2;
		rect.width = (int)(ORect.width * scale);
		rect.height = (int)(ORect.height * scale );
		// This overwrites m_nWidth, which SetAll set to the pen width, with the component width
		// including the border. SetAnnWndPos pads with m_nOBorderWidth.
		m_nWidth = rect.width + m_nBorderWidth;
		m_nHeight = rect.height + m_nBorderWidth;
		setSize(m_nWidth, m_nHeight);
		setLocation(m_nXStart - m_nBorderTolerance , m_nYStart - m_nBorderTolerance );

	}
	
	/*
	 * This function creates the 'vOPenSegments' from 'vPenPoints' of pen segment
	 */
	@Override
	public void CreatePenPoints() {
		// Finds the bounding box of every stroke end in penPointsVector, then fills vOPenSegments
		// with clones shifted so the box's top-left lands at the border tolerance. With minimum x
		// 40 and tolerance 3, x 40 becomes 3 and x 65 becomes 28. The box, scaled by mZoomFactor,
		// goes to the inherited four-argument setPoints, and an empty vector leaves it at zero.
		int temp = 0, i = 0;
		int nXStart = 0, nYStart = 0;
		int nXEnd = 0, nYEnd = 0;		
		vOPenSegments = null;
		vOPenSegments = new Vector();
		int noOfStrokes = penPointsVector.size();
		MSTPenStroke tempStroke = null;
		
		Point tempPoint = null;

		/* Find min & max points of pen segments */
		for (i = 0; i < noOfStrokes; i++) {
			tempStroke = (MSTPenStroke) (penPointsVector.elementAt(i));
			// The first stroke's from point seeds both corners, so the min and max start from a
			// real coordinate rather than zero.
			if (i == 0) {
				nXStart = tempStroke.from.x;
				nYStart = tempStroke.from.y;
				nXEnd = tempStroke.from.x;
				nYEnd = tempStroke.from.y;
			}

			for (temp = 0; temp < 2; temp++) {
				if (temp == 0)
					tempPoint = tempStroke.from;
				else
					tempPoint = tempStroke.to;

				if (nXStart > tempPoint.x)
					nXStart = tempPoint.x;
				if (nYStart > tempPoint.y)
					nYStart = tempPoint.y;
				if (nXEnd < tempPoint.x)
					nXEnd = tempPoint.x;
				if (nYEnd < tempPoint.y)
					nYEnd = tempPoint.y;
			}
		}

		/* Adjust the points w.r.t. orgin for paint() function */
		for (i = 0; i < noOfStrokes; i++) {
			// Clones each stroke so the shift leaves penPointsVector in its absolute coordinates.
			tempStroke = (MSTPenStroke) ((MSTPenStroke) (penPointsVector
					.elementAt(i))).clone();

			for (temp = 0; temp < 2; temp++) {
				if (temp == 0)
					tempPoint = tempStroke.from;
				else
					tempPoint = tempStroke.to;
				tempPoint.x = tempPoint.x - (nXStart - m_nBorderTolerance);
				tempPoint.y = tempPoint.y - (nYStart - m_nBorderTolerance);
			}

			/* Add the strokes to the OPenSegments */
			vOPenSegments.add(tempStroke);
		}

		/* Set the bounding points of the pen segments */
		setPoints((int)(nXStart * mZoomFactor), (int)(nYStart * mZoomFactor), (int)(nXEnd * mZoomFactor), (int)(nYEnd * mZoomFactor));
	}

	/*
	 * This function creates the 'vOPenSegments' from 'vPenPoints' of pen, after rotating segment, segment gets considered with the latest border points, 
	 * this leads to slight shift in orientation of the segment on each time rotation, this function avoids that.
	 */
	public void rotatePenPoints() {
		// Differs from CreatePenPoints only in not passing new bounds to setPoints;
		// RotateAnnotation has already set the bounds before calling rotateSegment, which ends
		// here.
		int temp = 0, i = 0;
		int nXStart = 0, nYStart = 0;
		int nXEnd = 0, nYEnd = 0;		
		vOPenSegments = null;
		vOPenSegments = new Vector();
		int noOfStrokes = penPointsVector.size();
		MSTPenStroke tempStroke = null;
		
		Point tempPoint = null;

		/* Find min & max points of pen segments */
		for (i = 0; i < noOfStrokes; i++) {
			tempStroke = (MSTPenStroke) (penPointsVector.elementAt(i));
			if (i == 0) {
				nXStart = tempStroke.from.x;
				nYStart = tempStroke.from.y;
				nXEnd = tempStroke.from.x;
				nYEnd = tempStroke.from.y;
			}

			for (temp = 0; temp < 2; temp++) {
				if (temp == 0)
					tempPoint = tempStroke.from;
				else
					tempPoint = tempStroke.to;

				if (nXStart > tempPoint.x)
					nXStart = tempPoint.x;
				if (nYStart > tempPoint.y)
					nYStart = tempPoint.y;
				if (nXEnd < tempPoint.x)
					nXEnd = tempPoint.x;
				if (nYEnd < tempPoint.y)
					nYEnd = tempPoint.y;
			}
		}

		/* Adjust the points w.r.t. orgin for paint() function */
		for (i = 0; i < noOfStrokes; i++) {
			tempStroke = (MSTPenStroke) ((MSTPenStroke) (penPointsVector
					.elementAt(i))).clone();

			for (temp = 0; temp < 2; temp++) {
				if (temp == 0)
					tempPoint = tempStroke.from;
				else
					tempPoint = tempStroke.to;
				tempPoint.x = tempPoint.x - (nXStart - m_nBorderTolerance);
				tempPoint.y = tempPoint.y - (nYStart - m_nBorderTolerance);
			}

			/* Add the strokes to the OPenSegments */
			vOPenSegments.add(tempStroke);
		}
	}
	
	/**
	 * Draws the pen strokes of the annotation.
	 */
	@Override
	public void paint(Graphics g) {

		// Strokes in vOPenSegments are unzoomed and relative to the component, so each end is
		// multiplied by mZoomFactor here, as is the original border width for the round-capped
		// line. Nothing is drawn while vOPenSegments is null.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setStroke(new BasicStroke((float)(m_nOBorderWidth*mZoomFactor),
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// Transparent pens draw through the composite ac. new Color(int) uses only the low 24 bits
		// with full alpha, so the top byte kept by SetAll does not affect opacity.
		if (m_bTransparent == true) {
			g2d.setComposite(ac);
			g2d.setPaint(new Color(this.getBorderColor()));
		} else {
			g2d.setColor(new Color(this.getBorderColor()));
		}

		getX();		getY();

		int temp = 0, i = 0;
		int nXStart = 0, nYStart = 0;
		int nXEnd = 0, nYEnd = 0;

		Vector tempPoints = null;
		tempPoints = vOPenSegments;
		
		if(tempPoints != null) {
			MSTPenStroke objPenStroke = null;			
						
			getSize();		
						
			for (i = 0; i < tempPoints.size(); i++) {
				objPenStroke = ((MSTPenStroke) (tempPoints.elementAt(i)));	
				
				g2d.drawLine((int)(objPenStroke.from.x * mZoomFactor), (int)(objPenStroke.from.y * mZoomFactor), (int)(objPenStroke.to.x * mZoomFactor), (int)(objPenStroke.to.y * mZoomFactor));
			}
		} 

		// Switches the graphics back to overwrite paint mode after drawing.
		g2d.setPaintMode();
	}
	
	/*
	 * 'Rotate' (Re-orient) the segment according to the Rotation Angle
	 */
	public void rotateSegment(int Rotation, int nImageWidth, int nImageHeight) {
		// Turns every stroke in penPointsVector in place by Rotation quarter turns, using the
		// image size divided by mZoomFactor as W and H. Case 1 maps (x, y) to (H - y, x), case 2
		// to (W - x, H - y) and case 3 to (y, W - x), while other values leave strokes unchanged.
		// rotatePenPoints then rebuilds the painted copies.
		Vector tempPoints = null;
		tempPoints = getPenPoints();

		int fStartX, fStartY, fEndX, fEndY;
		int temp;
				
		switch (Rotation){
		case 1:
			if(tempPoints != null) {
				MSTPenStroke objPenStroke = null;			
				
				for (int i = tempPoints.size() - 1; i >= 0; i--) {
					objPenStroke = ((MSTPenStroke) (tempPoints.elementAt(i)));
					fStartX = objPenStroke.from.x;
					fStartY = objPenStroke.from.y;
					fEndX = objPenStroke.to.x;
					fEndY = objPenStroke.to.y;
					
					temp = fStartX;
					// For example, image height 800 at zoom 2 gives H = 400, so a point at (10,
					// 30) becomes (370, 10).
					fStartX = (int)(nImageHeight/mZoomFactor) - fStartY;
					fStartY = temp;
										
					temp = fEndX;
					fEndX = (int)(nImageHeight/mZoomFactor) - fEndY;
					fEndY = temp;
					
					objPenStroke.from.x = fStartX;
					objPenStroke.from.y = fStartY;
					objPenStroke.to.x = fEndX;
					objPenStroke.to.y = fEndY;
					penPointsVector.setElementAt(objPenStroke, i);		
				}
			}
			break;

		case 2:	
			if(tempPoints != null) {
				MSTPenStroke objPenStroke = null;			
				
				for (int i = tempPoints.size() - 1; i >= 0; i--) {
					objPenStroke = ((MSTPenStroke) (tempPoints.elementAt(i)));
					fStartX = objPenStroke.from.x;
					fStartY = objPenStroke.from.y;
					fEndX = objPenStroke.to.x;
					fEndY = objPenStroke.to.y;
						
					fStartX = (int)(nImageWidth/mZoomFactor) - fStartX;
					fStartY = (int)(nImageHeight/mZoomFactor) - fStartY;
					fEndX = (int)(nImageWidth/mZoomFactor) - fEndX;
					fEndY = (int)(nImageHeight/mZoomFactor) - fEndY;
						
					objPenStroke.from.x = fStartX;
					objPenStroke.from.y = fStartY;
					objPenStroke.to.x = fEndX;
					objPenStroke.to.y = fEndY;
					penPointsVector.setElementAt(objPenStroke, i);		
				}
			}
			
			break;
			
		case 3:		
			if(tempPoints != null) {
				MSTPenStroke objPenStroke = null;			
				
				for (int i = tempPoints.size() - 1; i >= 0; i--) {
					objPenStroke = ((MSTPenStroke) (tempPoints.elementAt(i)));
					fStartX = objPenStroke.from.x;
					fStartY = objPenStroke.from.y;
					fEndX = objPenStroke.to.x;
					fEndY = objPenStroke.to.y;
					
					temp = fStartY;
					fStartY = (int)(nImageWidth/mZoomFactor) - fStartX;
					fStartX = temp;
									
					temp = fEndY;
					fEndY = (int)(nImageWidth/mZoomFactor) - fEndX;
					fEndX = temp;
					
					objPenStroke.from.x = fStartX;
					objPenStroke.from.y = fStartY;
					objPenStroke.to.x = fEndX;
					objPenStroke.to.y = fEndY;
					penPointsVector.setElementAt(objPenStroke, i);		
				}
			}
			break;
		default:
			break;
		}	
		
		rotatePenPoints();
	}
	
	public void ZoomIt(double        scale){
		
	}

	
	/**
	 * Takes care of rotating the annotation.
	 * 
	 * @param nRotation
	 *            Rotation to apply.
	 * @param nWidth,
	 *            nHeight size of the image.
	 */
	@Override
	public void RotateAnnotation(int nRotation, int nWidth, int nHeight) {
		// Rotates the component by nRotation quarter turns inside an image of nWidth by nHeight
		// zoomed pixels. It updates zoomed and original corners, sizes, rect and ORect together,
		// then turns the strokes through rotateSegment. The stored angle becomes (current angle +
		// nRotation) mod 4, so angle 3 plus 2 gives 1.
		int nRecStX, nRecStY, nRecEdX, nRecEdY; 
		
		//Get the rectangular regions
		nRecStX = (int) (m_nOXStart * mZoomFactor);
		nRecStY = (int) (m_nOYStart * mZoomFactor);
		nRecEdX = (int) (m_nOXEnd * mZoomFactor);
		nRecEdY = (int) (m_nOYEnd * mZoomFactor);

		// compute the resulting rotation
		rotate = getAngle();
		rotate += nRotation;
		rotate %= 4;
		
		// Only values 0 to 3 change geometry; any other value still updates the stored angle after
		// the switch.
		switch (nRotation) {
			case 0:
	
				// A zero turn rebuilds size, rect and corners from the original values at the
				// current zoom without touching the strokes.
				m_nWidth = (int) (m_nOWidth * mZoomFactor);
				m_nHeight = (int) (m_nOHeight * mZoomFactor);
				setSize(m_nWidth, m_nHeight);
				rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
				m_nXStart = nRecStX;
				m_nYStart = nRecStY;
				m_nXEnd = nRecEdX;
				m_nYEnd = nRecEdY;
				rect.x = m_nXStart;
				rect.y = m_nYStart;
				nRecStX = (int) (m_nStartOX * mZoomFactor);
				nRecStY = (int) (m_nStartOY * mZoomFactor);
				nRecEdX = (int) (m_nEndOX * mZoomFactor);
				nRecEdY = (int) (m_nEndOY * mZoomFactor);
				
				// Reorders start and end so start is the smaller, keeping rect.x and rect.y at the
				// top-left.
				if (m_nXStart > m_nXEnd) {
					int nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}
				if (m_nYStart > m_nYEnd) {
					int nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}

				// bHorizontal is toggled unless the previous rotation has one value, which differs
				// by case: 2 here, 3 in case 1, 0 in case 2 and 1 in case 3.
				if(m_nRotation != 2){
					bHorizontal = !bHorizontal;
				}
				setLocation((m_nXStart - m_nBorderTolerance), (m_nYStart - m_nBorderTolerance));
				repaint();
				break;
			case 1:
				// Width and height swap in both zoomed and original units, and corners map as x' =
				// H - y, y' = x. For example, original height 800 at zoom 2 gives 400, so an
				// original start y of 50 becomes original start x 350.
				m_nWidth = (int) (m_nOHeight * mZoomFactor);
				m_nHeight = (int) (m_nOWidth * mZoomFactor);
				
				int temp = m_nOHeight;
				m_nOHeight = m_nOWidth;
				m_nOWidth = temp;
				
				setSize(m_nWidth, m_nHeight);
				rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
				ORect.width = m_nOWidth - m_nOBorderWidth;
				ORect.height = m_nOHeight - m_nOBorderWidth;
				m_nXStart = nHeight - nRecStY;
				m_nYStart = nRecStX;
				temp = m_nOXStart;
				m_nOXStart = (int)(nHeight / mZoomFactor) - m_nOYStart;
				m_nOYStart = temp;
				
				m_nXEnd = nHeight - nRecEdY;
				m_nYEnd = nRecEdX;
				temp = m_nOXEnd;
				m_nOXEnd = (int)(nHeight / mZoomFactor) - m_nOYEnd;
				m_nOYEnd = temp;
				
				rect.x = m_nXStart;
				rect.y = m_nYStart;
				ORect.x = m_nOXStart;
				ORect.y = m_nOYStart;
				nRecStX = (int)(m_nStartOX * mZoomFactor);
				nRecStY = (int)(m_nStartOY * mZoomFactor);
				nRecEdX = (int)(m_nEndOX * mZoomFactor);
				nRecEdY = (int)(m_nEndOY * mZoomFactor);

				// Mapping through H - y reverses order, so these swaps make start the smaller
				// value again for zoomed and original corners. They also keep rect and ORect
				// anchored at the top-left.
				if (m_nXStart > m_nXEnd) {
					int nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}
				if (m_nYStart > m_nYEnd) {
					int nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}
				if (m_nOXStart > m_nOXEnd) {
					int nTemp = m_nOXStart;
					m_nOXStart = ORect.x = m_nOXEnd;
					m_nOXEnd = nTemp;
				}
				if (m_nOYStart > m_nOYEnd) {
					int nTemp = m_nOYStart;
					m_nOYStart = ORect.y = m_nOYEnd;
					m_nOYEnd = nTemp;
				}
				if(m_nRotation != 3) {
					bHorizontal = !bHorizontal;
				}
				
				setLocation((m_nXStart - m_nBorderTolerance), (m_nYStart - m_nBorderTolerance));
				rotateSegment(nRotation, nWidth, nHeight);
				repaint();
				break;
			case 2:
				// A half turn keeps width and height and reflects both axes: zoomed x' = W - x and
				// original x' = W / zoom - x, with the same for y.
				m_nWidth = (int) (m_nOWidth * mZoomFactor);
				m_nHeight = (int) (m_nOHeight * mZoomFactor);
				setSize(m_nWidth, m_nHeight);
				rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
				ORect.width = m_nOWidth - m_nOBorderWidth;
				ORect.height = m_nOHeight - m_nOBorderWidth;
				m_nXStart = nWidth - nRecStX;
				m_nYStart = nHeight - nRecStY;
				m_nOXStart = (int)(nWidth / mZoomFactor) - m_nOXStart;
				m_nOYStart = (int)(nHeight / mZoomFactor) - m_nOYStart;
				
				m_nXEnd = nWidth - nRecEdX;
				m_nYEnd = nHeight - nRecEdY;
				m_nOXEnd = (int)(nWidth / mZoomFactor) - m_nOXEnd;
				m_nOYEnd = (int)(nHeight / mZoomFactor) - m_nOYEnd;
				
				rect.x = m_nXStart;
				rect.y = m_nYStart;
				ORect.x = m_nOXStart;
				ORect.y = m_nOYStart;
				nRecStX = (int)(m_nStartOX * mZoomFactor);
				nRecStY = (int)(m_nStartOY * mZoomFactor);
				nRecEdX = (int)(m_nEndOX * mZoomFactor);
				nRecEdY = (int)(m_nEndOY * mZoomFactor);
				
				if (m_nXStart > m_nXEnd) {
					int nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}
				if (m_nYStart > m_nYEnd) {
					int nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}
				if (m_nOXStart > m_nOXEnd) {
					int nTemp = m_nOXStart;
					m_nOXStart = ORect.x = m_nOXEnd;
					m_nOXEnd = nTemp;
				}
				if (m_nOYStart > m_nOYEnd) {
					int nTemp = m_nOYStart;
					m_nOYStart = ORect.y = m_nOYEnd;
					m_nOYEnd = nTemp;
				}
				
				if(m_nRotation != 0){
					bHorizontal = !bHorizontal;
				}
							
				setLocation((m_nXStart - m_nBorderTolerance), (m_nYStart - m_nBorderTolerance));
				rotateSegment(nRotation, nWidth, nHeight);
				repaint();
				break;
			case 3:		
				// Mirror of case 1: dimensions swap, and corners map as x' = y, y' = W - x in
				// zoomed and original units.
				m_nWidth = (int) (m_nOHeight * mZoomFactor);
				m_nHeight = (int) (m_nOWidth * mZoomFactor);
								
				temp = m_nOWidth;
				m_nOWidth = m_nOHeight;
				m_nOHeight = temp;
				
				setSize(m_nWidth, m_nHeight);
				rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
				ORect.width = m_nOWidth - m_nOBorderWidth;
				ORect.height = m_nOHeight - m_nOBorderWidth;
				m_nXStart = nRecStY;
				m_nYStart = nWidth - nRecStX;
				temp = m_nOXStart;
				m_nOXStart = m_nOYStart;
				m_nOYStart = (int)(nWidth / mZoomFactor) - temp;
				
				m_nXEnd = nRecEdY;
				m_nYEnd = nWidth - nRecEdX;
				temp = m_nOXEnd;
				m_nOXEnd = m_nOYEnd;
				m_nOYEnd = (int)(nWidth / mZoomFactor) - temp;
								
				rect.x = m_nXStart;
				rect.y = m_nYStart;
				ORect.x = m_nOXStart;
				ORect.y = m_nOYStart;
				nRecStX = (int)(m_nStartOX * mZoomFactor);
				nRecStY = (int)(m_nStartOY * mZoomFactor);
				nRecEdX = (int)(m_nEndOX * mZoomFactor);
				nRecEdY = (int)(m_nEndOY * mZoomFactor);
				
				if (m_nXStart > m_nXEnd) {
					int nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}
				if (m_nYStart > m_nYEnd) {
					int nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}
				if (m_nOXStart > m_nOXEnd) {
					int nTemp = m_nOXStart;
					m_nOXStart = ORect.x = m_nOXEnd;
					m_nOXEnd = nTemp;
				}
				if (m_nOYStart > m_nOYEnd) {
					int nTemp = m_nOYStart;
					m_nOYStart = ORect.y = m_nOYEnd;
					m_nOYEnd = nTemp;
				}
				
				if(m_nRotation != 1){
					bHorizontal = !bHorizontal;
				}
							
				setLocation((m_nXStart - m_nBorderTolerance), (m_nYStart - m_nBorderTolerance));
				rotateSegment(nRotation, nWidth, nHeight);
				repaint();
				break;
			default:
				break;
		}
		
		// Stored only after the switch, because each case compares m_nRotation with its previous
		// value.
		m_nRotation = rotate;
		setAngle(rotate);
	}

	/**
	 * Builds a fresh MSPen and copies fields one by one. rect, ORect and both stroke vectors are
	 * deep-copied, the vectors stroke by stroke, because ZoomAnnotation and rotateSegment change
	 * these objects in place. Links to neighbouring annotations are cleared, nAnnIndex is set to
	 * -1, and ac is rebuilt with the same rule and alpha.
	 */
	@Override
	public Object clone() {
		MSPen annPen;
		annPen = new MSPen();
		
		annPen.m_nTextColor = this.m_nTextColor;
		annPen.annotationFont = null;
		annPen.m_bTransparent = this.m_bTransparent;
		if (rect != null)
			annPen.rect = (Rectangle) this.rect.clone();
		annPen.m_nFillColor = this.m_nFillColor;
		annPen.textLine = null;
		annPen.m_bIsParentOnlyIoca = this.m_bIsParentOnlyIoca;
		annPen.m_fXIocaResInch = this.m_fXIocaResInch;
		annPen.m_fYIocaResInch = this.m_fYIocaResInch;
		annPen.m_nAnnWndStartXPos = this.m_nAnnWndStartXPos;
		annPen.m_nAnnWndEndXPos = this.m_nAnnWndEndXPos;
		annPen.m_nAnnWndStartYPos = this.m_nAnnWndStartYPos;
		annPen.m_nAnnWndEndYPos = this.m_nAnnWndEndYPos;
		if (this.pu8RevInt != null)
			annPen.pu8RevInt = this.pu8RevInt.clone();
		annPen.m_nWidth = this.m_nWidth;
		annPen.m_nHeight = this.m_nHeight;
		annPen.m_nColor = this.m_nColor;
		annPen.m_nPrevColor = this.m_nPrevColor;
		annPen.nYSize = this.nYSize;
		annPen.nXSize = this.nXSize;
		annPen.m_nPrevWidth = this.m_nPrevWidth;
		
		if (this.m_pchObjectName != null)
			annPen.m_pchObjectName = this.m_pchObjectName.clone();
		annPen.m_nTotAnnotations = this.m_nTotAnnotations;
		annPen.m_nCurAnnNum = this.m_nCurAnnNum;
		annPen.m_nType = this.m_nType;
		annPen.m_nParentFileType = this.m_nParentFileType;
		annPen.m_nPageNo = this.m_nPageNo;
		annPen.m_fZoomFactor = this.m_fZoomFactor;
		annPen.m_bRotateWithImg = this.m_bRotateWithImg;
		annPen.m_nRotate = this.m_nRotate;
		annPen.m_nXRes = this.m_nXRes;
		annPen.m_nYRes = this.m_nYRes;
		annPen.m_bAllAnnCreated = this.m_bAllAnnCreated;
		annPen.m_pNext = null;
		annPen.m_pPrevious = null;
		annPen.m_pNextPage = null;
		annPen.m_nLTXPos = this.m_nLTXPos;
		annPen.m_nRBXPos = this.m_nRBXPos;
		annPen.m_nLTYPos = this.m_nLTYPos;
		annPen.m_nRBYPos = this.m_nRBYPos;
		annPen.nXDocStartPos = this.nXDocStartPos;
		annPen.nYDocStartPos = this.nYDocStartPos;
		annPen.m_nDocStartXPos = this.m_nDocStartXPos;
		annPen.m_nDocStartYPos = this.m_nDocStartYPos;
		annPen.m_nDocEndXPos = this.m_nDocEndXPos;
		annPen.m_nDocEndYPos = this.m_nDocEndYPos;
		annPen.m_nOriginX = this.m_nOriginX;
		annPen.m_nOriginY = this.m_nOriginY;
		annPen.m_fTempDocStartXPos = this.m_fTempDocStartXPos;
		annPen.m_fTempDocStartYPos = this.m_fTempDocStartYPos;
		annPen.m_fTempDocEndXPos = this.m_fTempDocEndXPos;
		annPen.m_fTempDocEndYPos = this.m_fTempDocEndYPos;
		annPen.m_nRotation = m_nRotation;
		annPen.mZoomFactor = mZoomFactor;
		annPen.nAnnIndex = -1;
		annPen.m_nOXStart = m_nOXStart;
		annPen.m_nOYStart = m_nOYStart;
		annPen.m_nOXEnd = m_nOXEnd;
		annPen.m_nOYEnd = m_nOYEnd;
		annPen.m_nXtempstart1 = m_nXtempstart1;
		annPen.m_nYtempstart1 = m_nYtempstart1;
		annPen.m_nXtempend1 = m_nXtempend1;
		annPen.m_nYtempend1 = m_nYtempend1;
		annPen.m_nOWidth = this.m_nOWidth;
		annPen.m_nOHeight = m_nOHeight;
		annPen.m_nBorderWidth = this.m_nBorderWidth;
		annPen.m_nBorderTolerance = m_nBorderTolerance;
		annPen.m_nOBorderWidth = m_nOBorderWidth;
		annPen.m_nOBorderTolerance = m_nOBorderTolerance;
		annPen.m_nStartOX = m_nStartOX;
		annPen.m_nStartOY = m_nStartOY;
		annPen.m_nEndOX = m_nEndOX;
		annPen.m_nEndOY = m_nEndOY;
		annPen.m_nXStart = m_nXStart;
		annPen.m_nYStart = m_nYStart;
		annPen.m_nXEnd = m_nXEnd;
		annPen.m_nYEnd = m_nYEnd;
		annPen.bHorizontal = bHorizontal;
		annPen.bVertical = bVertical;
		annPen.bOHorizontal = bOHorizontal;
		annPen.bOVertical = bOVertical;

		if (ORect != null)
		annPen.ORect = (Rectangle) this.ORect.clone();
		
		if(vOPenSegments != null){
			annPen.vOPenSegments = new Vector();
			Iterator itr = vOPenSegments.iterator();
			while(itr.hasNext()){
				annPen.vOPenSegments.add(((MSTPenStroke)(itr.next())).clone());
			}
		}
		if(ac != null){
			annPen.ac = AlphaComposite.getInstance(ac.getRule(), ac.getAlpha());
		}
		annPen.bInvertVertical = bInvertVertical;
		annPen.bInvertHorizontal = bInvertHorizontal;
		
		annPen.m_bPopulateWndSegments = this.m_bPopulateWndSegments;
		annPen.m_nDefaultWidth = this.m_nDefaultWidth;
		annPen.m_nDefaultColor = this.m_nDefaultColor;
		annPen.m_nPrevWidth = this.m_nPrevWidth;
		annPen.m_nPrevColor = this.m_nPrevColor;
		annPen.m_fPrevZoomFactor = this.m_fPrevZoomFactor;
		annPen.m_fPrevOriginX = this.m_fPrevOriginX;
		annPen.m_fPrevOriginY = this.m_fPrevOriginY;
		// Copying m_bFirstTime with the previous origin and zoom means the copy's next
		// SetAnnWndPos makes the same repopulation choice the source would.
		annPen.m_bFirstTime = this.m_bFirstTime;
		annPen.m_nTotSegments = this.m_nTotSegments;
						
		if(penPointsVector != null){
			annPen.penPointsVector = new Vector();
			Iterator itr = penPointsVector.iterator();
			while(itr.hasNext()){
				annPen.penPointsVector.add(((MSTPenStroke)(itr.next())).clone());
			}
		}
		
	return annPen;
	 
	}
}
