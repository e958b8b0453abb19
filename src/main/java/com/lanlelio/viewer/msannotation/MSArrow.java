/*
 * Models one arrow annotation as a component that sizes and places itself: a straight shaft from a
 * start to an end point, plus two wings at the tip set by a wing angle in degrees and a wing ratio
 * in percent of the shaft length. SetAll loads stored values in document coordinates, sorts the
 * bounding rectangle and sets the flip flags, then calls SetAnnWndPos. SetAnnWndPos maps the shaft
 * and wing ends into window coordinates and widens the bounds to cover the border and both wings.
 * ZoomAnnotation and RotateAnnotation rebuild the on-screen size, location, flip flags and wing
 * box from the unzoomed O-prefixed fields. paint draws the shaft corner to corner in the direction
 * given by bHorizontal and bVertical.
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
import java.util.Vector;

public class MSArrow extends MSAnnotation {
	public static int m_bDefaultTransparent = 0;
	public static int m_nDefaultWidth = 10;
	public static int m_nDefaultColor = 0xFF << 8;
	public static int m_nDefaultWingAngle = 20;
	public static int m_nDefaultWingRatio = 25;
	public static boolean m_bDefaultApplyNow = false;
	public static boolean m_bDefaultDWM = false;

	/**
	 * Window-coordinate bounds of the shaft alone, saved by SetAnnWndPos before they are widened
	 * by half the border and by the wing ends.
	 */
	public int m_nLTXNoEdgePos;
	public int m_nRBXNoEdgePos;
	public int m_nLTYNoEdgePos;
	public int m_nRBYNoEdgePos;
	
	public int m_nPrevWidth;
	public int m_nPrevColor;

	/**
	 * Wing end points in window coordinates, derived in SetAnnWndPos from the document wing ends
	 * with the same origin shift, zoom and rounding as the shaft ends.
	 */
	public int m_nAnnWndWing1EndXPos;
	public int m_nAnnWndWing1EndYPos;
	public int m_nAnnWndWing2EndXPos;
	public int m_nAnnWndWing2EndYPos;

	/**
	 * Wing end points in document coordinates; SetAll copies them from the stored values, and
	 * SetAnnWndPos may rebuild them from the wing angle and ratio, truncated to whole units.
	 */
	public float m_fDocWing1XEndPos;
	public float m_fDocWing1YEndPos;
	public float m_fDocWing2XEndPos;
	public float m_fDocWing2YEndPos;

	/**
	 * Radians from atan: the shaft angle lies within plus or minus pi/2 and is pi/2 for a vertical
	 * shaft, and m_fAngleDiff is a wing's offset from the shaft.
	 */
	public float m_fLineAngleWithX;
	public float m_fWingAngleWithX;
	public float m_fAngleDiff;
	public float m_fPrevAngleDiff;
	public float m_fAvgWingAngle;

	/**
	 * m_nWingAngle is in degrees; m_fWingRatio is the wing length as a fraction of the shaft
	 * length and m_nWingRatio is the same in whole percent, so 0.25 pairs with 25.
	 */
	public int m_nWingAngle;
	public float m_fWingRatio;
	public float m_fPrevWingRatio;
	public int m_nWingRatio;
	public boolean m_bPropertiesChanged = false;

	/**
	 * Set by SetAll from the measured wings, and later as the rect diagonal times m_fWingRatio.
	 */
	double m_dWingLength;

	Point pBegin;
	Point pEnd;
	/**
	 * Total quarter turns, which RotateAnnotation keeps in 0 to 3 for non-negative inputs.
	 */
	int rotate;

	/**
	 * Wing box geometry: m_nWing* are the wing ends inside a square box whose point m_nWingStart*
	 * is the arrow tip, m_nWingXLocation and m_nWingYLocation place that box in the parent, and
	 * the O-prefixed copies are the same values divided by mZoomFactor.
	 */
	public int m_nOWing1XPos;
	public int m_nOWing1YPos;
	public int m_nOWing2XPos;
	public int m_nOWing2YPos;
	public int m_nWing1XPos;
	public int m_nWing1YPos;
	public int m_nWing2XPos;
	public int m_nWing2YPos;
	public int m_nOWingXLocation;
	public int m_nOWingYLocation;
	public int m_nWingXLocation;
	public int m_nWingYLocation;
	public int m_nOWingStartXPos;
	public int m_nOWingStartYPos;
	public int m_nWingStartXPos;
	public int m_nWingStartYPos;
	public int m_nWingLength;
	
	public MSArrow() {
		m_bDWM = false;
		m_nType = 4;
	}

	/**
	 * Returns the live rect rather than a copy, so changes made by the caller move this
	 * annotation's bounds.
	 */
	public Rectangle getRectangle() {
		return rect;
	}

	public int getBorderColor() {
		return m_nColor;
	}

	public int getFillColor() {
		return m_nFillColor;
	}

	public int getWingRatio() {
		return m_nWingRatio;
	}

	public boolean isTransparent() {
		return m_bTransparent;
	}

	/**
	 * An arrow has no font, pen points or text, so these three accessors return null.
	 */
	public Font getFont() {
		return null;
	}

	public Vector getPenPoints() {
		return null;
	}

	public int getBorderWidth() {
		return m_nBorderWidth;
	}

	public String getText() {
		return null;
	}

	/**
	 * Returns the wing angle in degrees, not the quarter-turn rotation kept in m_nAngle and
	 * rotate.
	 */
	public int getAngle() {
		return m_nWingAngle;
	}

	/**
	 * Returns the wing ratio in percent, rounded up: 0.253 gives 25.3 and then 26. m_nWingRatio
	 * may differ, since SetAll overwrites it from the stored values.
	 */
	public int getWingLength() {
		return (int) Math.ceil((double) m_fWingRatio * 100);
	}

	/**
	 * Reports the current flip flags, which RotateAnnotation updates, not bInvertHorizontal and
	 * bInvertVertical, which SetAll sets.
	 */
	public boolean isInvertHorizontal() {
		return bHorizontal;
	}

	public boolean isInvertVertical() {
		return bVertical;
	}

	/**
	 * After SetAll, with the invert flags false on entry, these are the top-left and bottom-right
	 * corners of rect; the arrow's direction is carried by the flip flags, not by the order of
	 * these points.
	 */
	public Point getBeginPoint() {
		return pBegin;
	}

	public Point getEndPoint() {
		return pEnd;
	}

	/**
	 * Loads a stored arrow and derives its bounds, flip flags, angles and wing ratio, then lays it
	 * out at origin zero and zoom 1. It returns 0 whenever it finishes; a null argument, or an
	 * object name shorter than four elements, throws instead.
	 */
	public long SetAll(final ANNOTATIONVALUES stAnnValues) {
		m_bTransparent = stAnnValues.bTransparent;

		m_nDocStartXPos = stAnnValues.nXStartDocPos;
		m_nDocStartYPos = stAnnValues.nYStartDocPos;
		m_nDocEndXPos = stAnnValues.nXEndDocPos;
		m_nDocEndYPos = stAnnValues.nYEndDocPos;

		pBegin = new Point(m_nDocStartXPos, m_nDocStartYPos);
		pEnd = new Point(m_nDocEndXPos, m_nDocEndYPos);

		// use the point locations to make a new rect
		int temp = 0;
		// Each flag is set here only when that coordinate decreases from start to end; SetAll
		// never clears it.
		if (m_nDocStartYPos > m_nDocEndYPos) {
			bInvertVertical = true;
			bOVertical = true;
			bVertical = true;
		}
		if (m_nDocStartXPos > m_nDocEndXPos) {
			bInvertHorizontal = true;
			bOHorizontal = true;
			bHorizontal = true;
		}

		// Default rect for a shaft running right and down. Each branch below replaces it with a
		// rect whose origin is the smaller X and Y and whose size is the absolute difference:
		// start (50,80) and end (10,20) give x 10, y 20, width 40, height 60.
		rect = new Rectangle(m_nDocStartXPos, m_nDocStartYPos,
				-m_nDocStartXPos + m_nDocEndXPos, -m_nDocStartYPos
						+ m_nDocEndYPos);
		if (bInvertVertical == true && bInvertHorizontal == true) {
			rect = new Rectangle(m_nDocEndXPos, m_nDocEndYPos, Math
					.abs(-m_nDocStartXPos + m_nDocEndXPos), Math
					.abs(-m_nDocStartYPos + m_nDocEndYPos));
			pBegin = new Point(m_nDocEndXPos, m_nDocEndYPos);
			pEnd = new Point(m_nDocStartXPos, m_nDocStartYPos);
		}

		if (bInvertVertical == true && bInvertHorizontal == false) {
			rect = new Rectangle(m_nDocStartXPos, m_nDocEndYPos, Math
					.abs(-m_nDocStartXPos + m_nDocEndXPos), Math
					.abs(-m_nDocStartYPos + m_nDocEndYPos));
			pBegin = new Point(m_nDocStartXPos, m_nDocEndYPos);
			pEnd = new Point(m_nDocEndXPos, m_nDocStartYPos);
		}

		if (bInvertVertical == false && bInvertHorizontal == true) {
			rect = new Rectangle(m_nDocEndXPos, m_nDocStartYPos, Math
					.abs(-m_nDocStartXPos + m_nDocEndXPos), Math
					.abs(-m_nDocStartYPos + m_nDocEndYPos));
			pBegin = new Point(m_nDocEndXPos, m_nDocStartYPos);
			pEnd = new Point(m_nDocStartXPos, m_nDocEndYPos);
		}

		m_fDocWing1XEndPos = stAnnValues.nWing1XEndPos;
		m_fDocWing1YEndPos = stAnnValues.nWing1YEndPos;
		m_fDocWing2XEndPos = stAnnValues.nWing2XEndPos;
		m_fDocWing2YEndPos = stAnnValues.nWing2YEndPos;

		m_nWidth = m_nPrevWidth = (int) (stAnnValues.fWidth);

		// Scales the document wing ends by mZoomFactor, while the closing SetAnnWndPos call uses
		// m_fZoomFactor.
		m_nWing1XPos = (int) (m_fDocWing1XEndPos * mZoomFactor);
		m_nWing1YPos = (int) (m_fDocWing1YEndPos * mZoomFactor);
		m_nWing2XPos = (int) (m_fDocWing2XEndPos * mZoomFactor);
		m_nWing2YPos = (int) (m_fDocWing2YEndPos * mZoomFactor);

		m_nPrevWidth = m_nWidth = m_nOBorderWidth = m_nBorderWidth = (int) stAnnValues.fWidth;

		// Swaps the lowest byte with the third byte and keeps the other two, so 0x11223344 becomes
		// 0x11443322.
		int nExactBorder = stAnnValues.nBorderColor;
		nExactBorder = (nExactBorder & 0xFF000000)
				| ((nExactBorder & 0x00FF0000) >> 16)
				| (nExactBorder & 0x0000FF00)
				| ((nExactBorder & 0x000000FF) << 16);

		m_nPrevColor = m_nColor = nExactBorder;

		m_nTotAnnotations = stAnnValues.nTotAnnotations;
		m_nPageNo = stAnnValues.nPageNo;

		m_pchObjectName = stAnnValues.pchObjectName;
		// Takes the fourth element of the object name as the current annotation number.
		m_nCurAnnNum = m_pchObjectName[3];

		// Absolute deltas make every angle below lie in 0 to pi/2, so the direction is lost. A
		// shaft whose X delta is under 0.00001 takes pi/2 instead of dividing by zero. Deltas of
		// 300 and 400 give atan(4/3), about 0.927 rad.
		float fXLength = Math.abs(m_nDocEndXPos - m_nDocStartXPos);
		float fYLength = Math.abs(m_nDocEndYPos - m_nDocStartYPos);
		float fLineLength = (float) Math.sqrt((fXLength * fXLength)
				+ (fYLength * fYLength));

		if (Math.abs(fXLength) < 0.00001)
			m_fLineAngleWithX = (float) 1.57079632;
		else
			m_fLineAngleWithX = (float) Math.atan(fYLength / fXLength);

		// Each wing angle is measured from the tip, the document end point, to that wing's end,
		// and is folded into 0 to pi/2 in the same way.
		fXLength = Math.abs(m_fDocWing1XEndPos - m_nDocEndXPos);
		fYLength = Math.abs(m_fDocWing1YEndPos - m_nDocEndYPos);

		float fWingAngle1;
		if (Math.abs(fXLength) < 0.00001)
			fWingAngle1 = (float) 1.57079632;
		else
			fWingAngle1 = (float) Math.atan(fYLength / fXLength);

		fXLength = Math.abs(m_fDocWing2XEndPos - m_nDocEndXPos);
		fYLength = Math.abs(m_fDocWing2YEndPos - m_nDocEndYPos);

		float fWingAngle2;
		if (Math.abs(fXLength) < 0.00001)
			fWingAngle2 = (float) 1.57079632;
		else
			fWingAngle2 = (float) Math.atan(fYLength / fXLength);

		// m_fAvgWingAngle averages how far each of the two wings turns from the shaft, taken as
		// absolute values.
		m_fWingAngleWithX = fWingAngle1;
		m_fPrevAngleDiff = m_fAngleDiff = m_fLineAngleWithX - m_fWingAngleWithX;
		m_fAvgWingAngle = (Math.abs(m_fAngleDiff) + Math.abs(m_fLineAngleWithX
				- fWingAngle2)) / 2;

		float fXWingLength1 = m_fDocWing1XEndPos - m_nDocEndXPos;
		float fYWingLength1 = m_fDocWing1YEndPos - m_nDocEndYPos;
		float fXWingLength2 = m_fDocWing2XEndPos - m_nDocEndXPos;
		float fYWingLength2 = m_fDocWing2YEndPos - m_nDocEndYPos;

		double fWingLength1 = (Math.sqrt((fXWingLength1 * fXWingLength1)
				+ (fYWingLength1 * fYWingLength1)));
		double fWingLength2 = (Math.sqrt((fXWingLength2 * fXWingLength2)
				+ (fYWingLength2 * fYWingLength2)));

		// The ratio is the mean wing length over the shaft length: wings of 120 and 130 on a shaft
		// of length 500 give 0.25. A zero-length shaft makes the float division give Infinity or
		// NaN instead of throwing.
		double fWingLength = (fWingLength1 + fWingLength2) / 2;

		m_fPrevWingRatio = m_fWingRatio = (float) (fWingLength / fLineLength);
		// Rounds the percent up unless it is within 0.0001 of the integer below, so 25.00001 stays
		// 25 while 25.34 becomes 26.
		float fTemp = m_fWingRatio * 100;
		m_nWingRatio = (int) (fTemp);
		if ((fTemp - m_nWingRatio) > 0.0001)
			m_nWingRatio++;

		m_nWingAngle = (int) (m_fAngleDiff * 180 / 3.141592654);

		// the stored wing angle and ratio take precedence over the computed ones
		m_nWingAngle = stAnnValues.nAngle;
		m_nWingRatio = stAnnValues.nWingRatio;

		m_dWingLength = fWingLength;

		// Lays the arrow out with zero origin, no shift and zoom 1, and keeps the wing ends just
		// loaded rather than rebuilding them from angle and ratio.
		SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 1);

		return 0;
	}

	/**
	 * Maps the arrow from document to window coordinates for a view origin and zoom, rebuilds the
	 * window bounds, then widens them to take in both wing ends. fDiffX and fDiffY shift only the
	 * document wing ends. With bFromNewAttribs, the wing ends are first rebuilt from m_nWingAngle
	 * and m_nWingRatio.
	 */
	public void SetAnnWndPos(float fNewOriginX, float fNewOriginY,
			float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY,
			boolean bFromNewAttribs, float fZoomFactor) {

		m_fZoomFactor = fZoomFactor;

		m_nOriginX = (int) (fNewOriginX);
		m_nOriginY = (int) (fNewOriginY);

		// Adding 0.5 before the int cast rounds non-negative results half up: doc 101, origin 0
		// and zoom 1.5 give 151.5 and then 152. Negative results truncate toward zero instead.
		m_nAnnWndStartXPos = (int) (((m_nDocStartXPos - fNewOriginX)
				* m_fZoomFactor) + 0.5);
		m_nAnnWndStartYPos = (int) (((m_nDocStartYPos - fNewOriginY)
				* m_fZoomFactor) + 0.5);
		m_nAnnWndEndXPos = (int) (((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor) + 0.5);
		m_nAnnWndEndYPos = (int) (((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor) + 0.5);

		// LT and RB take the smaller and the larger of start and end on each axis, so the bounds
		// hold for arrows drawn in any direction.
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
		
		// Bounds before the border width is added
		m_nLTXNoEdgePos = m_nLTXPos; 
		m_nRBXNoEdgePos = m_nRBXPos; 
		m_nLTYNoEdgePos = m_nLTYPos; 
		m_nRBYNoEdgePos = m_nRBYPos;

		// Pads by half the unzoomed border times the zoom so the stroke fits: zoom 2 and border 3
		// pad by 3, turning 10 and 50 into 7 and 53.
		m_nLTXPos = (int) (m_nLTXPos - ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);
		m_nLTYPos = (int) (m_nLTYPos - ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);
		m_nRBXPos = (int) (m_nRBXPos + ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);
		m_nRBYPos = (int) (m_nRBYPos + ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (bFromNewAttribs) {
			// Recompute the wing end points from the wing angle and ratio
			int nMulti = 1;
			// Degrees to radians; nMulti stays 1, so a wing angle of 20 becomes about 0.349.
			m_fAngleDiff = (float) ((nMulti * m_nWingAngle * 3.141592654) / 180);
			m_fWingRatio = (float) (m_nWingRatio / 100.0);

			// Signed deltas here, unlike in SetAll, so the shaft angle keeps its sign within plus
			// or minus pi/2.
			float fXLength = m_nDocEndXPos - m_nDocStartXPos;
			float fYLength = m_nDocEndYPos - m_nDocStartYPos;
			float fLineLength = (float) Math.sqrt((fXLength * fXLength)
					+ (fYLength * fYLength));
			float fWingLength = fLineLength * m_fWingRatio;

			if (Math.abs(fXLength) < 0.00001)
				m_fLineAngleWithX = (float) 1.57079632;
			else
				m_fLineAngleWithX = (float) Math.atan(fYLength / fXLength);

			// atan cannot tell a shaft pointing left from one pointing right, so a leftward shaft
			// negates the wing offsets, which keeps both wings behind the tip.
			int nMultiFactor = 1;

			if (m_nDocStartXPos > m_nDocEndXPos)
				nMultiFactor = -1;

			// Each wing end is the tip minus the wing length along the shaft direction, turned by
			// minus and by plus the wing angle, then truncated. A shaft from (0,0) to (100,0) with
			// ratio 25 and angle 20 gives wing length 25, wing 1 at (76,8) and wing 2 at (76,-8).
			m_fDocWing1XEndPos = (int) (m_nDocEndXPos - (fWingLength
					* nMultiFactor * Math.cos(m_fLineAngleWithX - m_fAngleDiff)));
			m_fDocWing1YEndPos = (int) (m_nDocEndYPos - (fWingLength
					* nMultiFactor * Math.sin(m_fLineAngleWithX - m_fAngleDiff)));

			m_fDocWing2XEndPos = (int) (m_nDocEndXPos - (fWingLength
					* nMultiFactor * Math.cos(m_fAngleDiff + m_fLineAngleWithX)));
			m_fDocWing2YEndPos = (int) (m_nDocEndYPos - (fWingLength
					* nMultiFactor * Math.sin(m_fAngleDiff + m_fLineAngleWithX)));

		}

		// The shift is applied whether or not the wings were just rebuilt.
		m_fDocWing1XEndPos += fDiffX;
		m_fDocWing2XEndPos += fDiffX;
		m_fDocWing1YEndPos += fDiffY;
		m_fDocWing2YEndPos += fDiffY;

		// Wing ends go through the same origin shift, zoom and half-up rounding as the shaft ends.
		m_nAnnWndWing1EndXPos = (int) (((m_fDocWing1XEndPos - fNewOriginX) * m_fZoomFactor) + 0.5);
		m_nAnnWndWing1EndYPos = (int) (((m_fDocWing1YEndPos - fNewOriginY) * m_fZoomFactor) + 0.5);

		m_nAnnWndWing2EndXPos = (int) (((m_fDocWing2XEndPos - fNewOriginX) * m_fZoomFactor) + 0.5);
		m_nAnnWndWing2EndYPos = (int) (((m_fDocWing2YEndPos - fNewOriginY) * m_fZoomFactor) + 0.5);

		// Grows the padded bounds until each wing end, padded by the same half border, lies
		// inside; the bounds can only widen here.
		int nTemp = (int) (m_nAnnWndWing1EndXPos - ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);
		if (m_nLTXPos > nTemp)
			m_nLTXPos = nTemp;
		nTemp = (int) (m_nAnnWndWing2EndXPos - ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (m_nLTXPos > nTemp)
			m_nLTXPos = nTemp;
		nTemp = (int) (m_nAnnWndWing1EndYPos - ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (m_nLTYPos > nTemp)
			m_nLTYPos = nTemp;
		nTemp = (int) (m_nAnnWndWing2EndYPos - ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (m_nLTYPos > nTemp)
			m_nLTYPos = nTemp;
		nTemp = (int) (m_nAnnWndWing1EndXPos + ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (m_nRBXPos < nTemp)
			m_nRBXPos = nTemp;
		nTemp = (int) (m_nAnnWndWing2EndXPos + ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (m_nRBXPos < nTemp)
			m_nRBXPos = nTemp;
		nTemp = (int) (m_nAnnWndWing1EndYPos + ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (m_nRBYPos < nTemp)
			m_nRBYPos = nTemp;
		nTemp = (int) (m_nAnnWndWing2EndYPos + ((m_fZoomFactor * m_nOBorderWidth) / 2) + 0.5);

		if (m_nRBYPos < nTemp)
			m_nRBYPos = nTemp;
	}

	/**
	 * An arrow has no text area or pen points, so these hooks do nothing.
	 */
	public void addTextArea() {
	}

	public void CreatePenPoints() {
	}

	/**
	 * Draws the shaft as one anti-aliased, round-capped line across the component, with the
	 * corners chosen by the flip flags.
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Uses the zoomed border width, so the stroke gets thicker as the zoom grows.
		BasicStroke stroke = new BasicStroke(m_nBorderWidth, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);
		g2d.setStroke(stroke);
		// Color(int) reads only the low 24 bits, so the top byte of m_nColor does not change the
		// drawn colour; transparency comes from ac instead.
		g2d.setPaint(new Color(getBorderColor()));
		if (isTransparent()) {
			g2d.setComposite(ac);
		}
		// End points sit half a border in from the edges, and the extra -1 puts them on the last
		// pixel row and column, so the round caps stay inside the component; width 206 and border
		// 6 put the far X at 206-3-1=202.
		if (bHorizontal == false && bVertical == false) // from top left to bottom right
		{
			g2d.drawLine(m_nBorderWidth / 2, m_nBorderWidth / 2, getWidth()
					- m_nBorderWidth / 2 - 1, getHeight()
					- m_nBorderWidth / 2 - 1);
		} else if (bHorizontal == true && bVertical == false) // from top right to bottom left
		{
			g2d.drawLine(getWidth() - m_nBorderWidth / 2 - 1,
					 m_nBorderWidth / 2, m_nBorderWidth / 2, getHeight()
							- m_nBorderWidth / 2 - 1);
		} else if (bHorizontal == true && bVertical == true) // from bottom right to top left
		{
			g2d.drawLine(getWidth() - m_nBorderWidth / 2 - 1,
					getHeight() - m_nBorderWidth / 2 - 1, m_nBorderWidth / 2,
					 m_nBorderWidth / 2);
		} else if (bHorizontal == false && bVertical == true) // from bottom left to top right
		{
			g2d.drawLine(m_nBorderWidth / 2,
					getHeight() - m_nBorderWidth / 2 - 1, getWidth() - m_nBorderWidth
							/ 2 - 1, m_nBorderWidth / 2);
		}

		// Restores normal paint mode before the graphics object is used again.
		g2d.setPaintMode();
	}

	/**
	 * Builds the wing box from the current on-screen size m_nWidth by m_nHeight, then stores
	 * unzoomed copies divided by mZoomFactor. A size of 300 by 400 with ratio 0.25, angle 20 and
	 * tolerance 5 gives wing length 125, the tip at (130,130) in the box, and wing 1 at (25,61).
	 */
	public void CalculateWingPoints() {
		m_nWingLength = (int) (Math.sqrt(m_nWidth * m_nWidth + m_nHeight
				* m_nHeight)
				* m_fWingRatio);

		float fLineAngleWithX = 0;
		float fAngle = m_nWingAngle;
		double fAngleDiff = (fAngle * 3.1415927f) / (180);
		float ftempHeight = m_nHeight;
		float ftempWidth = m_nWidth;
		// The flip flags set the signs of width and height so atan sees the shaft's real slope; a
		// horizontal flip also needs nMultiFactor -1, as in SetAnnWndPos.
		if (bHorizontal) {
			ftempWidth = -ftempWidth;
		}
		if (bVertical) {
			ftempHeight = -ftempHeight;
		}
		// A width of zero or less is treated as a vertical shaft at pi/2.
		if (m_nWidth < 0.00001f) {
			fLineAngleWithX = 1.5707964f;
		} else {
			fLineAngleWithX = (float) Math.atan(ftempHeight
					/ ftempWidth);
		}
		int nMultiFactor = 1;
		if (bHorizontal)
			nMultiFactor = -1;
		m_nWing1XPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.cos(fLineAngleWithX - fAngleDiff)));
		m_nWing1YPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.sin(fLineAngleWithX - fAngleDiff)));
		m_nWing2XPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.cos(fLineAngleWithX + fAngleDiff)));
		m_nWing2YPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.sin(fLineAngleWithX + fAngleDiff)));

		m_nOWing1XPos = (int) (m_nWing1XPos / mZoomFactor);
		m_nOWing2XPos = (int) (m_nWing2XPos / mZoomFactor);
		m_nOWing1YPos = (int) (m_nWing1YPos / mZoomFactor);
		m_nOWing2YPos = (int) (m_nWing2YPos / mZoomFactor);

		m_nWingStartXPos = m_nWingLength + m_nBorderTolerance;
		m_nWingStartYPos = m_nWingLength + m_nBorderTolerance;

		m_nOWingStartXPos = (int) (m_nWingStartXPos / mZoomFactor);
		m_nOWingStartYPos = (int) (m_nWingStartYPos / mZoomFactor);

		// Places the box so its tip point lands on the shaft end, or on the start coordinate of a
		// flipped axis.
		m_nWingXLocation = m_nXEnd - m_nWingLength - m_nBorderTolerance;
		m_nWingYLocation = m_nYEnd - m_nWingLength - m_nBorderTolerance;

		if (bHorizontal) {

			m_nWingXLocation = m_nXStart - m_nWingLength - m_nBorderTolerance;
		}
		if (bVertical) {

			m_nWingYLocation = m_nYStart - m_nWingLength - m_nBorderTolerance;
		}
		m_nOWingXLocation = (int) (m_nWingXLocation / mZoomFactor);
		m_nOWingYLocation = (int) (m_nWingYLocation / mZoomFactor);
		// m_dWingLength uses rect, which excludes the border, so it can differ from m_nWingLength,
		// which uses the size with the border.
		m_dWingLength = m_fWingRatio
				* Math.sqrt(Math.abs(rect.width * rect.width)
						+ Math.abs(rect.height * rect.height));
	}

	/**
	 * Builds the same wing box as CalculateWingPoints, but from the unzoomed size scaled by
	 * mZoomFactor, and leaves the O-prefixed copies as they are. The vertical-shaft test still
	 * reads m_nWidth, so callers set it first, as ZoomAnnotation does.
	 */
	private void CalculateZoomedWingPoints() {
		int nX = (int) (m_nOWidth * mZoomFactor);
		int nY = (int) (m_nOHeight * mZoomFactor);

		m_nWingLength = (int) (Math.sqrt(nX * nX + nY * nY) * m_fWingRatio);

		float fLineAngleWithX = 0;
		float fAngle = m_nWingAngle;
		double fAngleDiff = (fAngle * 3.1415927f) / (180);
		float ftempHeight = nY;
		float ftempWidth = nX;
		if (bHorizontal) {
			ftempWidth = -ftempWidth;
		}
		if (bVertical) {
			ftempHeight = -ftempHeight;
		}
		if (m_nWidth < 0.00001f) {
			fLineAngleWithX = 1.5707964f;
		} else {
			fLineAngleWithX = (float) Math.atan(ftempHeight
					/ ftempWidth);
		}
		int nMultiFactor = 1;
		if (bHorizontal)
			nMultiFactor = -1;
		m_nWing1XPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.cos(fLineAngleWithX - fAngleDiff)));
		m_nWing1YPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.sin(fLineAngleWithX - fAngleDiff)));
		m_nWing2XPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.cos(fLineAngleWithX + fAngleDiff)));
		m_nWing2YPos = (int) (m_nWingLength + m_nBorderTolerance - (m_nWingLength
				* nMultiFactor * Math.sin(fLineAngleWithX + fAngleDiff)));

		m_nWingStartXPos = m_nWingLength + m_nBorderTolerance;
		m_nWingStartYPos = m_nWingLength + m_nBorderTolerance;

		m_nWingXLocation = m_nXEnd - m_nWingLength - m_nBorderTolerance;
		m_nWingYLocation = m_nYEnd - m_nWingLength - m_nBorderTolerance;

		if (bHorizontal) {
			m_nWingXLocation = m_nXStart - m_nWingLength - m_nBorderTolerance;
		}
		if (bVertical) {
			m_nWingYLocation = m_nYStart - m_nWingLength - m_nBorderTolerance;
		}
	}

	/**
	 * Rescales every on-screen value from the unzoomed O-prefixed originals rather than from the
	 * current ones. Start (10,20), end (110,70), border 3 and scale 2 give border 6, tolerance 3,
	 * size 206 by 106 and location (17,37).
	 */
	public void ZoomAnnotation(final double scale) {
		mZoomFactor = scale;
		
		m_nXStart = rect.x = (int) (m_nOXStart * scale);
		m_nYStart = rect.y = (int) (m_nOYStart * scale);
		m_nXEnd = (int) (m_nOXEnd * scale);
		m_nYEnd = (int) (m_nOYEnd * scale);
		// The cast truncates, so a border of 3 at scale 0.5 becomes 1 and its tolerance becomes 0.
		m_nBorderWidth = (int) (m_nOBorderWidth * scale);
		m_nBorderTolerance = m_nBorderWidth / 2;
		rect.width = Math.abs(m_nXEnd - m_nXStart);
		rect.height = Math.abs(m_nYEnd - m_nYStart);
		// The component is one border width larger than rect, so the stroke, centred on the shaft,
		// fits inside.
		m_nWidth = rect.width + m_nBorderWidth;
		m_nHeight = rect.height + m_nBorderWidth;
		this.setSize(m_nWidth, m_nHeight);
		this.setLocation(m_nXStart - m_nBorderTolerance, m_nYStart
				- m_nBorderTolerance);
		// Must run after m_nWidth and the tolerance are set, because the wing box reads both.
		CalculateZoomedWingPoints();
	}

	/**
	 * Rotates the wing box by quarter turns within an area of nWidth by nHeight, starting from the
	 * unzoomed wing fields scaled by mZoomFactor. wl is the side of the box and maps the box's far
	 * corner to its new near corner. Each O-prefixed result divides each term before subtracting,
	 * so it can differ by one from the zoomed value divided.
	 */
	private void CalculateRotatedWingPoints(int nRotation, int nWidth, int nHeight) {
		int ntemp = 0;
		int xLoc = (int) (m_nOWingXLocation * mZoomFactor);
		int yLoc = (int) (m_nOWingYLocation * mZoomFactor);
		int x1 = (int) (m_nOWing1XPos * mZoomFactor);
		int y1 = (int) (m_nOWing1YPos * mZoomFactor);
		int x2 = (int) (m_nOWing2XPos * mZoomFactor);
		int y2 = (int) (m_nOWing2YPos * mZoomFactor);
		int wl = 2 * m_nWingLength + m_nBorderWidth;
		// A value outside 0 to 3 matches no case and leaves the wing fields unchanged.
		switch (nRotation) {
		case 0:
			m_nWingXLocation = xLoc;
			m_nWingYLocation = yLoc;
			m_nWing1XPos = x1;
			m_nWing1YPos = y1;
			m_nWing2XPos = x2;
			m_nWing2YPos = y2;
			m_nOWingXLocation = (int) (xLoc / mZoomFactor);
			m_nOWingYLocation = (int) (yLoc / mZoomFactor);
			m_nOWing1XPos = (int) (x1 / mZoomFactor);
			m_nOWing1YPos = (int) (y1 / mZoomFactor);
			m_nOWing2XPos = (int) (x2 / mZoomFactor);
			m_nOWing2YPos = (int) (y2 / mZoomFactor);
			break;
		case 1:
			// A clockwise quarter turn maps (x,y) to (nHeight - y, x): nHeight 1000, yLoc 200 and
			// wl 260 put the box at X 540.
			m_nWingXLocation = nHeight - yLoc - wl;
			m_nWingYLocation = xLoc;
			m_nWing1XPos = wl - y1;
			m_nWing1YPos = x1;
			m_nWing2XPos = wl - y2;
			m_nWing2YPos = x2;
			m_nOWingXLocation = (int) (nHeight / mZoomFactor)
					- (int) (yLoc / mZoomFactor) - (int) (wl / mZoomFactor);
			m_nOWingYLocation = (int) (xLoc / mZoomFactor);
			m_nOWing1XPos = (int) (wl / mZoomFactor) - (int) (y1 / mZoomFactor);
			m_nOWing1YPos = (int) (x1 / mZoomFactor);
			m_nOWing2XPos = (int) (wl / mZoomFactor) - (int) (y2 / mZoomFactor);
			m_nOWing2YPos = (int) (x2 / mZoomFactor);
			break;
		case 2:
			// A half turn maps (x,y) to (nWidth - x, nHeight - y).
			m_nWingXLocation = nWidth - xLoc - wl;
			m_nWingYLocation = nHeight - yLoc - wl;
			m_nWing1XPos = wl - x1;
			m_nWing1YPos = wl - y1;
			m_nWing2XPos = wl - x2;
			m_nWing2YPos = wl - y2;
			m_nOWingXLocation = (int) (nWidth / mZoomFactor)
					- (int) (xLoc / mZoomFactor) - (int) (wl / mZoomFactor);
			m_nOWingYLocation = (int) (nHeight / mZoomFactor)
					- (int) (yLoc / mZoomFactor) - (int) (wl / mZoomFactor);
			m_nOWing1XPos = (int) (wl / mZoomFactor) - (int) (x1 / mZoomFactor);
			m_nOWing1YPos = (int) (wl / mZoomFactor) - (int) (y1 / mZoomFactor);
			m_nOWing2XPos = (int) (wl / mZoomFactor) - (int) (x2 / mZoomFactor);
			m_nOWing2YPos = (int) (wl / mZoomFactor) - (int) (y2 / mZoomFactor);
			break;
		case 3:
			// Three quarter turns map (x,y) to (y, nWidth - x).
			m_nWingXLocation = yLoc;
			m_nWingYLocation = nWidth - xLoc - wl;
			m_nWing1XPos = y1;
			m_nWing1YPos = wl - x1;
			m_nWing2XPos = y2;
			m_nWing2YPos = wl - x2;
			m_nOWingXLocation = (int) (yLoc / mZoomFactor);
			m_nOWingYLocation = (int) (nWidth / mZoomFactor)
					- (int) (xLoc / mZoomFactor) - (int) (wl / mZoomFactor);
			m_nOWing1XPos = (int) (y1 / mZoomFactor);
			m_nOWing1YPos = (int) (wl / mZoomFactor) - (int) (x1 / mZoomFactor);
			m_nOWing2XPos = (int) (y2 / mZoomFactor);
			m_nOWing2YPos = (int) (wl / mZoomFactor) - (int) (x2 / mZoomFactor);
			break;
		}
	}

	/**
	 * Rotates the arrow by nRotation quarter turns in an area of nWidth by nHeight in zoomed
	 * units. It steps the flip flags, swaps or maps the size and corner points, re-sorts start and
	 * end, then rotates the wing box and moves the component. The switch uses the step nRotation,
	 * while the flag cycle and the wing box use the new total rotate.
	 */
	public void RotateAnnotation(final int nRotation, final int nWidth, final int nHeight) {
		int nXStart = (int) (m_nOXStart * mZoomFactor);
		int nYStart = (int) (m_nOYStart * mZoomFactor);
		int nXEnd = (int) (m_nOXEnd * mZoomFactor);
		int nYEnd = (int) (m_nOYEnd * mZoomFactor);
		// A negative sum leaves rotate negative, so the loop below does not run and
		// CalculateRotatedWingPoints matches no case.
		rotate = m_nAngle;
		rotate += nRotation;
		rotate %= 4;

		// Each quarter turn moves the flags through the cycle none, horizontal, both, vertical and
		// back to none, so a shaft running right and down, turned once, becomes flipped
		// horizontally.
		for (int i = 0; i < rotate; i++) {
			if (bHorizontal && !bVertical) {
				bHorizontal = true;
				bVertical = true;
				bOHorizontal = true;
				bOVertical = true;
			} else if (!bHorizontal && !bVertical) {
				bHorizontal = true;
				bVertical = false;
				bOHorizontal = true;
				bOVertical = false;
			} else if (!bHorizontal && bVertical) {
				bHorizontal = false;
				bVertical = false;
				bOHorizontal = false;
				bOVertical = false;
			} else if (bHorizontal && bVertical) {
				bHorizontal = false;
				bVertical = true;
				bOHorizontal = false;
				bOVertical = true;
			}
		}
		int nTemp = 0;
		switch (nRotation) {
		// With no turn, size and corners are rebuilt from the unzoomed originals, then start and
		// end are sorted so that start holds the smaller X and Y and rect sits at it.
		case 0:
			m_nWidth = (int) (m_nOWidth * mZoomFactor);
			m_nHeight = (int) (m_nOHeight * mZoomFactor);
			setSize(m_nWidth, m_nHeight);

			// rect leaves out the border that the component size includes.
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
				nTemp = m_nXStart;
				rect.x = m_nXEnd;
				this.m_nXStart = rect.x;
				this.m_nXEnd = nTemp;
			}
			if (this.m_nYStart > this.m_nYEnd) {
				nTemp = this.m_nYStart;
				rect.y = this.m_nYEnd;
				this.m_nYStart = rect.y;
				this.m_nYEnd = nTemp;
			}
			if (this.m_nOXStart > this.m_nOXEnd) {
				nTemp = this.m_nOXStart;
				this.ORect.x = this.m_nOXEnd;
				this.m_nOXStart = this.ORect.x;
				this.m_nOXEnd = nTemp;
			}
			if (this.m_nOYStart > this.m_nOYEnd) {
				nTemp = this.m_nOYStart;
				this.ORect.y = this.m_nOYEnd;
				this.m_nOYStart = this.ORect.y;
				this.m_nOYEnd = nTemp;
			}
			break;
		case 1:
			// On a quarter turn, the on-screen and the unzoomed width and height swap before rect
			// and ORect are sized from them. Each corner maps (x,y) to (nHeight - y, x), with
			// nHeight divided by mZoomFactor for the unzoomed copies.
			m_nWidth = (int) (m_nOHeight * mZoomFactor);
			m_nHeight = (int) (m_nOWidth * mZoomFactor);
			nTemp = m_nOHeight;
			m_nOHeight = m_nOWidth;
			m_nOWidth = nTemp;
			setSize(m_nWidth, m_nHeight);

			rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
			rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
			ORect.width = m_nOWidth - m_nOBorderWidth;
			ORect.height = m_nOHeight - m_nOBorderWidth;

			m_nXStart = nHeight - nYStart;
			m_nYStart = nXStart;
			nTemp = this.m_nOXStart;
			// nTemp holds the old X so that the new Y can take it after m_nOXStart is overwritten.
			m_nOXStart = (int) (nHeight / mZoomFactor) - m_nOYStart;
			m_nOYStart = nTemp;
			m_nXEnd = nHeight - nYEnd;
			m_nYEnd = nXEnd;
			nTemp = this.m_nOXEnd;
			m_nOXEnd = (int) (nHeight / mZoomFactor) - m_nOYEnd;
			m_nOYEnd = nTemp;

			rect.x = m_nXStart;
			rect.y = m_nYStart;
			ORect.x = m_nOXStart;
			ORect.y = m_nOYStart;
			nXStart = (int) (m_nStartOX * mZoomFactor);
			nYStart = (int) (m_nStartOY * mZoomFactor);
			nXEnd = (int) (m_nEndOX * mZoomFactor);
			nYEnd = (int) (m_nEndOY * mZoomFactor);
			if (m_nXStart > m_nXEnd) {
				nTemp = m_nXStart;
				rect.x = m_nXEnd;
				this.m_nXStart = rect.x;
				this.m_nXEnd = nTemp;
			}
			if (this.m_nYStart > this.m_nYEnd) {
				nTemp = this.m_nYStart;
				rect.y = this.m_nYEnd;
				this.m_nYStart = rect.y;
				this.m_nYEnd = nTemp;
			}

			// original start/end offsets follow the new flip state
			if (bHorizontal && !bVertical) {
				m_nStartOX = 0;
				m_nStartOY = m_nOHeight;
				m_nEndOX = m_nOWidth;
				m_nEndOY = 0;
			}
			if (!bHorizontal && !bVertical) {
				m_nStartOX = m_nOWidth - m_nOBorderTolerance;
				m_nEndOX = m_nOBorderTolerance;
				m_nStartOY = m_nOHeight;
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

			// Unzoomed corners are sorted last, after the offsets, in the same way as the
			// on-screen sort above.
			if (this.m_nOXStart > this.m_nOXEnd) {
				nTemp = this.m_nOXStart;
				this.ORect.x = this.m_nOXEnd;
				this.m_nOXStart = this.ORect.x;
				this.m_nOXEnd = nTemp;
			}
			if (this.m_nOYStart > this.m_nOYEnd) {
				nTemp = this.m_nOYStart;
				this.ORect.y = this.m_nOYEnd;
				this.m_nOYStart = this.ORect.y;
				this.m_nOYEnd = nTemp;
			}
			break;
		case 2:
			// On a half turn the size stays the same and each corner maps (x,y) to (nWidth - x,
			// nHeight - y).
			m_nWidth = (int) (m_nOWidth * mZoomFactor);
			m_nHeight = (int) (m_nOHeight * mZoomFactor);
			setSize(m_nWidth, m_nHeight);

			rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
			rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
			ORect.width = m_nOWidth - m_nOBorderWidth;
			ORect.height = m_nOHeight - m_nOBorderWidth;

			m_nXStart = nWidth - nXStart;
			m_nYStart = nHeight - nYStart;
			m_nOXStart = (int) (nWidth / mZoomFactor) - m_nOXStart;
			m_nOYStart = (int) (nHeight / mZoomFactor) - m_nOYStart;
			m_nXEnd = nWidth - nXEnd;
			m_nYEnd = nHeight - nYEnd;
			m_nOXEnd = (int) (nWidth / mZoomFactor) - m_nOXEnd;
			m_nOYEnd = (int) (nHeight / mZoomFactor) - m_nOYEnd;

			rect.x = m_nXStart;
			rect.y = m_nYStart;
			ORect.x = m_nOXStart;
			ORect.y = m_nOYStart;
			nXStart = (int) (m_nStartOX * mZoomFactor);
			nYStart = (int) (m_nStartOY * mZoomFactor);
			nXEnd = (int) (m_nEndOX * mZoomFactor);
			nYEnd = (int) (m_nEndOY * mZoomFactor);
			if (m_nXStart > m_nXEnd) {
				nTemp = m_nXStart;
				rect.x = m_nXEnd;
				this.m_nXStart = rect.x;
				this.m_nXEnd = nTemp;
			}
			if (this.m_nYStart > this.m_nYEnd) {
				nTemp = this.m_nYStart;
				rect.y = this.m_nYEnd;
				this.m_nYStart = rect.y;
				this.m_nYEnd = nTemp;
			}
			// original start/end offsets follow the new flip state
			if (bHorizontal && !bVertical) {
				m_nStartOX = 0;
				m_nStartOY = m_nOHeight;
				m_nEndOX = m_nOWidth;
				m_nEndOY = 0;
			}
			if (!bHorizontal && !bVertical) {
				m_nStartOX = m_nOWidth - m_nOBorderTolerance;
				m_nEndOX = m_nOBorderTolerance;
				m_nStartOY = m_nOHeight;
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

			if (this.m_nOXStart > this.m_nOXEnd) {
				nTemp = this.m_nOXStart;
				this.ORect.x = this.m_nOXEnd;
				this.m_nOXStart = this.ORect.x;
				this.m_nOXEnd = nTemp;
			}
			if (this.m_nOYStart > this.m_nOYEnd) {
				nTemp = this.m_nOYStart;
				this.ORect.y = this.m_nOYEnd;
				this.m_nOYStart = this.ORect.y;
				this.m_nOYEnd = nTemp;
			}
			break;
		case 3:
			// Three quarter turns swap the sizes as in the quarter turn, and each corner maps
			// (x,y) to (y, nWidth - x).
			m_nWidth = (int) (m_nOHeight * mZoomFactor);
			m_nHeight = (int) (m_nOWidth * mZoomFactor);
			nTemp = m_nOWidth;
			m_nOWidth = m_nOHeight;
			m_nOHeight = nTemp;
			setSize(m_nWidth, m_nHeight);

			rect.width = m_nWidth - (int) (m_nOBorderWidth * mZoomFactor);
			rect.height = m_nHeight - (int) (m_nOBorderWidth * mZoomFactor);
			ORect.width = m_nOWidth - m_nOBorderWidth;
			ORect.height = m_nOHeight - m_nOBorderWidth;

			m_nXStart = nYStart;
			m_nYStart = nWidth - nXStart;
			nTemp = this.m_nOXStart;
			m_nOXStart = m_nOYStart;
			m_nOYStart = (int) (nWidth / mZoomFactor) - nTemp;
			m_nXEnd = nYEnd;
			m_nYEnd = nWidth - nXEnd;
			nTemp = this.m_nOXEnd;
			m_nOXEnd = m_nOYEnd;
			m_nOYEnd = (int) (nWidth / mZoomFactor) - nTemp;

			rect.x = m_nXStart;
			rect.y = m_nYStart;
			ORect.x = m_nOXStart;
			ORect.y = m_nOYStart;
			nXStart = (int) (m_nStartOX * mZoomFactor);
			nYStart = (int) (m_nStartOY * mZoomFactor);
			nXEnd = (int) (m_nEndOX * mZoomFactor);
			nYEnd = (int) (m_nEndOY * mZoomFactor);
			if (m_nXStart > m_nXEnd) {
				nTemp = m_nXStart;
				rect.x = m_nXEnd;
				this.m_nXStart = rect.x;
				this.m_nXEnd = nTemp;
			}
			if (this.m_nYStart > this.m_nYEnd) {
				nTemp = this.m_nYStart;
				rect.y = this.m_nYEnd;
				this.m_nYStart = rect.y;
				this.m_nYEnd = nTemp;
			}

			// original start/end offsets follow the new flip state
			if (bHorizontal && !bVertical) {
				m_nStartOX = 0;
				m_nStartOY = m_nOHeight;
				m_nEndOX = m_nOWidth;
				m_nEndOY = 0;
			}
			if (!bHorizontal && !bVertical) {
				m_nStartOX = m_nOWidth - m_nOBorderTolerance;
				m_nEndOX = m_nOBorderTolerance;
				m_nStartOY = m_nOHeight;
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
			if (this.m_nOXStart > this.m_nOXEnd) {
				nTemp = this.m_nOXStart;
				this.ORect.x = this.m_nOXEnd;
				this.m_nOXStart = this.ORect.x;
				this.m_nOXEnd = nTemp;
			}
			if (this.m_nOYStart > this.m_nOYEnd) {
				nTemp = this.m_nOYStart;
				this.ORect.y = this.m_nOYEnd;
				this.m_nOYStart = this.ORect.y;
				this.m_nOYEnd = nTemp;
			}
			break;
		}
		// The wing box turns by the total rotate; only then does the component move so its
		// top-left sits half a border before the sorted start.
		CalculateRotatedWingPoints(rotate, nWidth, nHeight);
		this.setLocation(m_nXStart - m_nBorderTolerance, m_nYStart
				- m_nBorderTolerance);
		this.repaint();

		
		// The total is kept in both m_nRotation and m_nAngle, so the next call adds its step to
		// it.
		m_nRotation = rotate;
		m_nAngle = rotate;
		this.setAngle(m_nAngle);
	}

	/**
	 * Stores the ratio in percent and as a fraction, and refreshes m_dWingLength from the rect
	 * diagonal: 25 on a 300 by 400 rect gives 0.25 and 125. The wing points stay as they are until
	 * CalculateWingPoints, ZoomAnnotation or SetAnnWndPos with bFromNewAttribs runs.
	 */
	public void setWingRatio(int nRatio) {
		m_nWingRatio = nRatio;
		m_fWingRatio = nRatio * 1.0F / 100F;

		m_dWingLength = m_fWingRatio
				* Math.sqrt(Math.abs(rect.width * rect.width)
						+ Math.abs(rect.height * rect.height));
	}

	/**
	 * Stores the degrees only; as with setWingRatio, the wing points keep their values until they
	 * are computed again.
	 */
	public void setWingAngle(int nAngle) {
		m_nWingAngle = nAngle;
	}

	public int getWingAngle() {
		return m_nWingAngle;
	}

	/**
	 * Builds a detached copy: arrays and rectangles are cloned, list links are cleared and
	 * nAnnIndex is set to -1. Fields not assigned here, such as pBegin, pEnd, rotate and the
	 * m_nWing box values, keep their default values in the copy.
	 */
	public Object clone() {
		MSArrow annArrow = new MSArrow();

		annArrow.annotationFont = null;
		annArrow.m_bTransparent = m_bTransparent;
		if (rect != null)
			annArrow.rect = (Rectangle) rect.clone();
		annArrow.m_nFillColor = m_nFillColor;
		annArrow.textLine = null;
		annArrow.m_nAnnWndStartXPos = m_nAnnWndStartXPos;
		annArrow.m_nAnnWndEndXPos = m_nAnnWndEndXPos;
		annArrow.m_nAnnWndStartYPos = m_nAnnWndStartYPos;
		annArrow.m_nAnnWndEndYPos = m_nAnnWndEndYPos;
		if (pu8RevInt != null)
			annArrow.pu8RevInt = pu8RevInt.clone();
		annArrow.m_nWidth = m_nWidth;
		annArrow.m_nHeight = m_nHeight;
		annArrow.m_nColor = m_nColor;
		annArrow.m_nPrevColor = m_nPrevColor;
		annArrow.m_nPrevWidth = m_nPrevWidth;
		if (m_pchObjectName != null)
			annArrow.m_pchObjectName = m_pchObjectName.clone();
		annArrow.m_nTotAnnotations = m_nTotAnnotations;
		annArrow.m_nCurAnnNum = m_nCurAnnNum;
		annArrow.m_nType = m_nType;
		annArrow.m_nPageNo = m_nPageNo;
		annArrow.m_fZoomFactor = m_fZoomFactor;
		annArrow.m_nRotate = m_nRotate;
		annArrow.m_nXRes = m_nXRes;
		annArrow.m_nYRes = m_nYRes;
		annArrow.m_bIsModca = m_bIsModca;
		annArrow.m_pNext = null;
		annArrow.m_pPrevious = null;
		annArrow.m_pNextPage = null;
		annArrow.m_nLTXPos = m_nLTXPos;
		annArrow.m_nRBXPos = m_nRBXPos;
		annArrow.m_nLTYPos = m_nLTYPos;
		annArrow.m_nRBYPos = m_nRBYPos;
		annArrow.m_nWndWidth = m_nWndWidth;
		annArrow.m_nWndHeight = m_nWndHeight;
		annArrow.m_nDocStartXPos = m_nDocStartXPos;
		annArrow.m_nDocStartYPos = m_nDocStartYPos;
		annArrow.m_nDocEndXPos = m_nDocEndXPos;
		annArrow.m_nDocEndYPos = m_nDocEndYPos;
		annArrow.m_nOriginX = m_nOriginX;
		annArrow.m_nOriginY = m_nOriginY;
		annArrow.m_fTempDocStartXPos = m_fTempDocStartXPos;
		annArrow.m_fTempDocStartYPos = m_fTempDocStartYPos;
		annArrow.m_fTempDocEndXPos = m_fTempDocEndXPos;
		annArrow.m_fTempDocEndYPos = m_fTempDocEndYPos;
		annArrow.m_nRotation = m_nRotation;
		annArrow.mZoomFactor = mZoomFactor;
		annArrow.nAnnIndex = -1;
		annArrow.m_nOXStart = m_nOXStart;
		annArrow.m_nOYStart = m_nOYStart;
		annArrow.m_nOXEnd = m_nOXEnd;
		annArrow.m_nOYEnd = m_nOYEnd;
		annArrow.m_nXtempstart1 = m_nXtempstart1;
		annArrow.m_nYtempstart1 = m_nYtempstart1;
		annArrow.m_nXtempend1 = m_nXtempend1;
		annArrow.m_nYtempend1 = m_nYtempend1;
		annArrow.m_nOWidth = m_nOWidth;
		annArrow.m_nOHeight = m_nOHeight;
		annArrow.m_nBorderWidth = m_nBorderWidth;
		annArrow.m_nBorderTolerance = m_nBorderTolerance;
		annArrow.m_nOBorderWidth = m_nOBorderWidth;
		annArrow.m_nOBorderTolerance = m_nOBorderTolerance;
		annArrow.m_nStartOX = m_nStartOX;
		annArrow.m_nStartOY = m_nStartOY;
		annArrow.m_nEndOX = m_nEndOX;
		annArrow.m_nEndOY = m_nEndOY;
		annArrow.m_nXStart = m_nXStart;
		annArrow.m_nYStart = m_nYStart;
		annArrow.m_nXEnd = m_nXEnd;
		annArrow.m_nYEnd = m_nYEnd;
		annArrow.bHorizontal = bHorizontal;
		annArrow.bVertical = bVertical;
		annArrow.bOHorizontal = bOHorizontal;
		annArrow.bOVertical = bOVertical;
		if (ORect != null)
			annArrow.ORect = (Rectangle) ORect.clone();
		annArrow.vOPenSegments = null;
		// The composite is obtained again through AlphaComposite.getInstance with the same rule
		// and alpha.
		if (ac != null)
			annArrow.ac = AlphaComposite.getInstance(ac.getRule(), ac
					.getAlpha());
		annArrow.bInvertVertical = bInvertVertical;
		annArrow.bInvertHorizontal = bInvertHorizontal;
		annArrow.m_nDefaultColor = m_nDefaultColor;
		annArrow.m_nDefaultWingAngle = m_nDefaultWingAngle;
		annArrow.m_nDefaultWingRatio = m_nDefaultWingRatio;
		
		annArrow.m_nLTXNoEdgePos = m_nLTXNoEdgePos;
		annArrow.m_nRBXNoEdgePos = m_nRBXNoEdgePos;
		annArrow.m_nLTYNoEdgePos = m_nLTYNoEdgePos;
		annArrow.m_nRBYNoEdgePos = m_nRBYNoEdgePos;

		annArrow.m_nPrevWidth = m_nPrevWidth;
		annArrow.m_nPrevColor = m_nPrevColor;
		annArrow.m_nAnnWndWing1EndXPos = m_nAnnWndWing1EndXPos;
		annArrow.m_nAnnWndWing1EndYPos = m_nAnnWndWing1EndYPos;
		annArrow.m_nAnnWndWing2EndXPos = m_nAnnWndWing2EndXPos;
		annArrow.m_nAnnWndWing2EndYPos = m_nAnnWndWing2EndYPos;
		annArrow.m_fDocWing1XEndPos = m_fDocWing1XEndPos;
		annArrow.m_fDocWing1YEndPos = m_fDocWing1YEndPos;
		annArrow.m_fDocWing2XEndPos = m_fDocWing2XEndPos;
		annArrow.m_fDocWing2YEndPos = m_fDocWing2YEndPos;
		annArrow.m_fLineAngleWithX = m_fLineAngleWithX;
		annArrow.m_fWingAngleWithX = m_fWingAngleWithX;
		annArrow.m_fAngleDiff = m_fAngleDiff;
		annArrow.m_fPrevAngleDiff = m_fPrevAngleDiff;
		annArrow.m_fAvgWingAngle = m_fAvgWingAngle;
		annArrow.m_nWingAngle = m_nWingAngle;
		annArrow.m_fWingRatio = m_fWingRatio;
		annArrow.m_fPrevWingRatio = m_fPrevWingRatio;
		annArrow.m_nWingRatio = m_nWingRatio;
		annArrow.m_dWingLength = m_dWingLength;
		return annArrow;
	}
}
