/*
 * Holds a text annotation that is drawn onto an image: its colours, font and lines of text, kept
 * both in document coordinates and in annotation-window coordinates. An instance is set up either
 * from the static defaults, which CreateNewTextDefaults resets and AssignDefaults copies in, or
 * from stored values loaded by SetAll. SetAnnWndPos then maps the document lines and box into the
 * window using an origin and a zoom factor, and calls UpdateFontChange to rescale the font when
 * the zoom changes. Draw measures the widest line with font metrics and scales the font and
 * position for zoom and for unequal x and y resolutions. It then calls drawNormalText, which
 * renders the lines onto a separate image and hands that image to MERGE to combine it with the
 * target image.
 */
package com.lanlelio.viewer.mstech;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All instances share the static m_...Default fields, so changing one affects every instance that
 * calls AssignDefaults afterwards; color and fillColor are the drawing copies of m_nColor and
 * m_nFillColor, and the grayscale path of Draw overwrites them.
 */
public class MSText extends MSAnnotation {
	public MSPOINT m_stCurCursorPoint = new MSPOINT();
	public int m_nCurCharPos;
	public int m_nCurLine;

	/**
	 * m_nLeftEdge and m_nRightEdge widen the horizontal hit box that SetAnnWndPos computes, on the
	 * left and right side respectively.
	 */
	public int m_nLeftEdge;
	public int m_nRightEdge;
	public int m_nTopEdge;
	public int m_nBottomEdge;

	public LOGFONT m_lfActualFont;
	public LOGFONT m_lfChangedFont;

	public static int m_bDefaultTextTransparent; // True; transparent,FALSE
													// solid
	public static int m_bDefaultFillTransparent;
	public static int m_nDefaultTextColor = 0x00FF0000;
	public static int m_nDefaultFillColor = 0x00FFFFFF; // White
	public static boolean m_bDefaultApplyNow; // To which the text string has to
												// be applied
	// when the properties change
	public static boolean m_bDefaultDWM; // True; Device Independent Mode,False
											// Image pixel mode
	// Specifies the mode in which the height and width parameters of the LOGFONT
	// structure are to be interpreted.
	public static boolean m_bDefaultRotate; // True; Rotation with image,False
											// No Rotation with image
	// Indicates if this note pad has to be rotated along with the image.

	public static LOGFONT m_lfDefaultFont; // Specifies the default logical font
											// to be chosen

	public TEXTLINE m_pCurLine;
	/**
	 * Lines in document coordinates; m_pAnnWndLines holds the same lines mapped to window
	 * coordinates, and both lists are walked for m_nTotLines nodes.
	 */
	public TEXTLINE m_pDocLines;
	public TEXTLINE m_pCurDocLine;
	public TEXTLINE m_pAnnWndLines;
	public CHARPOS m_pCharPosLine;
	public CHARPOS m_pCurCharPosLine;
	public int m_bFillTransparent;

	public LOGFONT m_lfFont;
	public LOGFONT m_lfRotateFont;
	public int m_bTextTransparent;
	public int m_nPrevTextColor;
	public int m_nPrevFillColor;
	public boolean m_bPropertiesChanged;
	public boolean m_bActualRotateWithImg;
	public boolean m_bFontChange;
	/**
	 * Count of nodes walked in m_pDocLines and m_pAnnWndLines; a count larger than either list
	 * causes a NullPointerException in the loops.
	 */
	public int m_nTotLines;
	public int m_nShiftHeight;
	/**
	 * Zoom used by the last SetAnnWndPos call; it starts at 0, so the first call with a nonzero
	 * zoom counts as a zoom change and rescales the font.
	 */
	public float m_fPrevZoom;
	public byte[] m_pvRotateBits;
	public int m_nRotateTxtMaxLength;
	public int m_nRotateTxtHeight;

	// font variables
	public Font m_hFont = null;

	/**
	 * Colours Draw actually paints with; SetAll and AssignDefaults set them equal to m_nColor and
	 * m_nFillColor.
	 */
	int color;
	int fillColor;
	int m_nleftEdge = 0;
	boolean m_ninvert;

	public MSText() {
		// m_lfDefaultFont is static; only the first construction makes the default shared by all
		// instances.
		if (m_lfDefaultFont == null) {
			m_lfDefaultFont = new LOGFONT();
			m_lfDefaultFont.lfHeight = 48;
			m_lfDefaultFont.lfWidth = 23;
			m_lfDefaultFont.lfWeight = 700;
			// -1 is nonzero, and nonzero lfItalic is what SetAll treats as italic when it builds a
			// Font.
			m_lfDefaultFont.lfItalic = -1;
			m_lfDefaultFont.lfOutPrecision = 3;
			m_lfDefaultFont.lfClipPrecision = 2;
			m_lfDefaultFont.lfQuality = 1;
			m_lfDefaultFont.lfPitchAndFamily = 34;
			m_lfDefaultFont.lfFaceName = "Arial";
		}
		m_nType = 14;
		m_nCurLine = 1;
	}

	// Description: This function is used to prepare the Default attirbutes to be
	// assigned
	// to new text while creation
	public void CreateNewTextDefaults() {
		m_bDefaultTextTransparent = 0; // True; transparent,FALSE solid
		m_bDefaultFillTransparent = 0;
		m_nDefaultTextColor = 0x00FF0000;
		m_nDefaultFillColor = 0x00FFFFFF; // White
		m_lfDefaultFont.lfHeight = 48;
		m_lfDefaultFont.lfWidth = 23;
		m_lfDefaultFont.lfEscapement = 0;
		m_lfDefaultFont.lfOrientation = 0;
		m_lfDefaultFont.lfWeight = 700;
		m_lfDefaultFont.lfItalic = -1;
		m_lfDefaultFont.lfUnderline = 0;
		m_lfDefaultFont.lfStrikeOut = 0;
		m_lfDefaultFont.lfCharSet = 0;
		m_lfDefaultFont.lfOutPrecision = 3;
		m_lfDefaultFont.lfClipPrecision = 2;
		m_lfDefaultFont.lfQuality = 1;
		m_lfDefaultFont.lfPitchAndFamily = 34;
		m_lfDefaultFont.lfFaceName = "Arial";
		m_bDefaultApplyNow = false; // To which the text string has to be applied
		// when the properties change
		m_bDefaultDWM = false; // True; Device Independent Mode,False Image pixel
		// mode
		// Specifies the mode in which the height and width parameters of the LOGFONT
		// structure are to be interpreted.
		m_bDefaultRotate = false;
		// Indicates if this note pad has to be rotated along with the image.
	}

	/**
	 * Copies the shared defaults into this instance; colours go into both m_nColor/m_nFillColor
	 * and the drawing copies color/fillColor, and the boolean apply-now default becomes 1 or 0.
	 */
	public void AssignDefaults(int nType) {
		m_bTextTransparent = MSText.m_bDefaultTextTransparent;
		m_bFillTransparent = MSText.m_bDefaultFillTransparent;
		m_nColor = color = MSText.m_nDefaultTextColor;
		m_nFillColor = fillColor = MSText.m_nDefaultFillColor;
		// m_bApplyNow is an int field here, so the boolean default is stored as 1 for true and 0
		// for false.
		m_bApplyNow = (MSText.m_bDefaultApplyNow ? 1 : 0);
		// All three fields reference this instance's own copy of the static default, so a later edit
		// through any of them leaves the default for every other instance alone.
		m_lfActualFont = MSStamp.copyFont(MSText.m_lfDefaultFont);
		m_lfFont = m_lfActualFont;
		m_lfRotateFont = m_lfActualFont;
		m_bDWM = MSText.m_bDefaultDWM;
		m_bActualRotateWithImg = MSText.m_bDefaultRotate;
	}

	public boolean getRotateWithImage() {
		return m_bActualRotateWithImg;
	}

	/**
	 * Hit test against the box SetAnnWndPos computed, edges included; for example, with a box from
	 * x 10 to 50, a point at x 50 is a hit. stOvlyRect is written only on a hit.
	 */
	public boolean IsOnOverlay(MSPOINT point, MSRECT stOvlyRect, int nType) {
		int nLeftTopXPos = m_nLTXPos;
		int nLeftTopYPos = m_nLTYPos;
		int nRightBottomXPos = m_nRBXPos;
		int nRightBottomYPos = m_nRBYPos;

		nType = 6;
		if ((point.x < nLeftTopXPos) || (point.x > nRightBottomXPos) || (point.y < nLeftTopYPos) || (point.y > nRightBottomYPos))
			return false;

		stOvlyRect.left = nLeftTopXPos;
		stOvlyRect.top = nLeftTopYPos;
		stOvlyRect.right = nRightBottomXPos;
		stOvlyRect.bottom = nRightBottomYPos;
		return true;
	}

	/**
	 * Reports only the text colour, in slot 0, and returns the count 1, so the caller's array
	 * needs at least one element.
	 */
	public int GetAllColors(int[] pnAnnColors) {
		pnAnnColors[0] = m_nColor;
		return 1;
	}

	public Rectangle getRectangle() {
		return rect;
	}

	public int getBorderColor() {
		return m_nColor;
	}

	public int getFillColor() {
		return m_nFillColor;
	}

	public boolean isTransparent() {
		return m_bTransparent;
	}

	public Font getFont() {
		return annotationFont;
	}

	/**
	 * Returns null rather than an empty Vector, so callers must check before iterating.
	 */
	public Vector getPenPoints() {
		return null;
	}

	public String getText() {
		return textLine;
	}

	public int getAngle() {
		return 0;
	}

	public int getBorderWidth() {
		return 0;
	}

	/**
	 * Loads a stored annotation: box, colours, lines, font, page and rotation flag. It always
	 * returns 0.
	 */
	public long SetAll(ANNOTATIONVALUES stAnnValues) {
		m_bTransparent = stAnnValues.bTransparent;
		m_nDocStartXPos = stAnnValues.nXStartDocPos;
		m_nDocStartYPos = stAnnValues.nYStartDocPos;
		m_nDocEndXPos = stAnnValues.nXEndDocPos;
		m_nDocEndYPos = stAnnValues.nYEndDocPos;
		// Width and height are absolute differences and the origin is always the start point; for
		// example, start (100,40) and end (60,90) give Rectangle(100,40,40,50).
		rect = new Rectangle(m_nDocStartXPos, m_nDocStartYPos, Math.abs(m_nDocStartXPos - m_nDocEndXPos), Math.abs(m_nDocStartYPos - m_nDocEndYPos));
		// Fill transparency follows the same bTransparent flag as m_bTransparent.
		m_bFillTransparent = (stAnnValues.bTransparent ? 1 : 0);
		int nBorder = stAnnValues.nBorderColor;
		// swap the red and blue bytes of the stored colour
		int nExactBorder = (nBorder & 0xFF000000) | ((nBorder & 0xFF0000) >> 16) | (nBorder & 0xFF00) | ((nBorder & 0xFF) << 16);

		m_nPrevTextColor = nExactBorder;
		m_nColor = nExactBorder;
		color = nExactBorder;

		int nFill = stAnnValues.nFillColor;
		// Same byte swap as the border: 0x00112233 becomes 0x00332211, and the top byte is kept.
		int nExactFill = (nFill & 0xFF000000) | ((nFill & 0xFF0000) >> 16) | (nFill & 0xFF00) | ((nFill & 0xFF) << 16);

		m_nPrevFillColor = nExactFill;
		m_nFillColor = nExactFill;
		fillColor = nExactFill;
		m_nTotAnnotations = stAnnValues.nTotAnnotations;

		// pSegments must hold a TEXTLINE chain, or this cast throws ClassCastException.
		m_pDocLines = (TEXTLINE) stAnnValues.pSegments;
		m_nTotLines = stAnnValues.nTotSegments;
		// One LOGFONT object backs all three font fields until UpdateFontChange gives m_lfFont its
		// own copy.
		LOGFONT lfFont = stAnnValues.lfFont;
		m_lfActualFont = lfFont;
		m_lfFont = lfFont;
		m_lfRotateFont = lfFont;
		m_nPageNo = stAnnValues.nPageNo;
		m_bActualRotateWithImg = m_bRotateWithImg = stAnnValues.bRotateWithImg;

		m_pchObjectName = stAnnValues.pchObjectName;
		String sTemp = String.copyValueOf(m_pchObjectName);
		// Derived from the object name length, for example a 6-character name gives 10.
		m_nCurAnnNum = sTemp.length() + 4;

		// Weight 700 or more gives bold, any nonzero lfItalic gives italic, and lfHeight is
		// truncated to the point size; the defaults (700, -1, 48) would give a bold italic
		// 48-point font.
		m_hFont = new Font(m_lfFont.lfFaceName, (m_lfFont.lfWeight >= 700 ? Font.BOLD : Font.PLAIN) | (m_lfFont.lfItalic != 0 ? Font.ITALIC : Font.PLAIN), (int) m_lfFont.lfHeight);

		return 0;
	}

	/**
	 * Sums nTotChars over the window lines, so SetAnnWndPos must have built m_pAnnWndLines with at
	 * least m_nTotLines nodes first.
	 */
	public int GetTotChars() {
		TEXTLINE pTempLines;
		int nTotChars = 0;

		pTempLines = m_pAnnWndLines;
		for (int i = 0; i < m_nTotLines; ++i) {
			nTotChars += (pTempLines.nTotChars);
			pTempLines = pTempLines.pNext;
		}
		return nTotChars;
	}

	/**
	 * m_fZoomFactor must already hold the current zoom, which SetAnnWndPos sets before it calls
	 * this. With a zoom of 0 the division yields infinity or NaN, and the long cast turns that
	 * into Long.MAX_VALUE or 0.
	 */
	public void UpdateFontChange() {
		TEXTMETRICA stTextMetric = new TEXTMETRICA();

		// The window font gets its own object, so its zoomed height and width do not overwrite the
		// document font.
		if (m_lfFont == m_lfActualFont)
			m_lfFont = MSStamp.copyFont(m_lfActualFont);
		// Height is truncated and width rounded; for example, actual height 48 at zoom 0.3 gives a
		// window height of 14.
		m_lfFont.lfHeight = (long) (m_lfActualFont.lfHeight * m_fZoomFactor);
		m_lfFont.lfWidth = (long) (m_lfActualFont.lfWidth * m_fZoomFactor + 0.5F);
		stTextMetric.tmHeight = (int) m_lfFont.lfHeight;

		m_lfFont.lfHeight = stTextMetric.tmHeight;
		// The document height is recomputed from the whole-pixel window height, so 14 at zoom 0.3
		// becomes 14/0.3+0.5, truncated to 47.
		m_lfActualFont.lfHeight = (long) (m_lfFont.lfHeight / m_fZoomFactor + 0.5F);

		if (m_lfActualFont.lfHeight < 0) {
			m_lfFont.lfHeight = stTextMetric.tmHeight;
			m_lfActualFont.lfHeight = (long) (m_lfFont.lfHeight / m_fZoomFactor + 0.5F);
		}

	}

	/**
	 * Maps the document box and lines into window coordinates as (doc - origin) * zoom + 0.5,
	 * truncated toward zero. For example, doc x 201 with origin 50 and zoom 0.5 gives 76, while a
	 * result of -3.2 becomes -2.
	 */
	public void SetAnnWndPos(float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY, boolean bFromNewAttribs, float fZoomFactor) {
		MSPOINT pDocPoints = null;
		MSPOINT pAnnWndPoints = null;
		boolean bZoomChange = false;
		boolean bFirstTime = false;
		TEXTLINE pTempLine1, pTempLine2;

		// The zoom factors are compared exactly, so any float difference counts as a change.
		if (fZoomFactor != m_fPrevZoom)
			bZoomChange = true;

		m_fZoomFactor = fZoomFactor;

		m_nOriginX = (int) fNewOriginX;
		m_nOriginY = (int) fNewOriginY;

		m_nAnnWndStartXPos = (int) (((m_nDocStartXPos - fNewOriginX) * m_fZoomFactor) + 0.5);
		m_nAnnWndStartYPos = (int) (((m_nDocStartYPos - fNewOriginY) * m_fZoomFactor) + 0.5);
		m_nAnnWndEndXPos = (int) (((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor) + 0.5);
		m_nAnnWndEndYPos = (int) (((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor) + 0.5);

		// New text starts as one empty document line and one window line spanning the whole window
		// box, and the current pointers are set to these fresh nodes.
		if (bFromNewAttribs) {
			this.m_nTotLines = 1;
			this.m_pDocLines = new TEXTLINE();

			this.m_pAnnWndLines = new TEXTLINE();

			this.m_pCurLine = this.m_pAnnWndLines;
			this.m_pCurLine.fStartX = this.m_nAnnWndStartXPos;
			this.m_pCurLine.fStartY = this.m_nAnnWndStartYPos;
			this.m_pCurLine.fEndX = this.m_nAnnWndEndXPos;
			this.m_pCurLine.fEndY = this.m_nAnnWndEndYPos;

			m_pCharPosLine = new CHARPOS();

			this.m_pCurCharPosLine = this.m_pCharPosLine;
			this.m_pCurDocLine = this.m_pDocLines;
		}

		if (this.m_pDocLines != null) {
			// Differences of 0.00001 or less are treated as no move, which avoids shifting every
			// line for float noise.
			if ((Math.abs(fDiffX) > 0.00001) || (Math.abs(fDiffY) > 0.00001)) {
				TEXTLINE pTempLine = this.m_pDocLines;
				for (int i = 0; i < this.m_nTotLines; ++i) {
					int nTotChars = pTempLine.nTotChars;
					pTempLine.fStartX += fDiffX;
					pTempLine.fEndX += fDiffX;
					pTempLine.fStartY += fDiffY;
					pTempLine.fEndY += fDiffY;
					pTempLine = pTempLine.pNext;
				}
			}

			// The window list is built lazily with m_nTotLines nodes linked both ways; it gets one
			// node even when m_nTotLines is 0 or 1.
			if ((this.m_pAnnWndLines == null) && (!bFromNewAttribs)) {
				m_pAnnWndLines = new TEXTLINE();
				bFirstTime = true;
				TEXTLINE pTempLine = m_pAnnWndLines;
				for (int i = 1; i < m_nTotLines; ++i) {
					pTempLine.pNext = new TEXTLINE();
					pTempLine.pNext.pPrevious = pTempLine;

					pTempLine = pTempLine.pNext;
				}

				this.m_pCurLine = this.m_pAnnWndLines;
			}

			// Window lines are recomputed only on first build, a move or a zoom change; each one
			// takes the document line's pchText reference and its mapped coordinates.
			if (!bFromNewAttribs && (bFirstTime || (Math.abs(fDiffX) > 0.00001) || (Math.abs(fDiffY) > 0.00001) || bZoomChange)) {
				pTempLine1 = this.m_pAnnWndLines;
				pTempLine2 = this.m_pDocLines;
				for (int i = 0; i < this.m_nTotLines; ++i) {
					pTempLine1.nTotChars = pTempLine2.nTotChars;
					pTempLine1.pchText = pTempLine2.pchText;
					pTempLine1.fStartX = (float) (((pTempLine2.fStartX - fNewOriginX) * m_fZoomFactor) + 0.5);
					pTempLine1.fStartY = (float) (((pTempLine2.fStartY - fNewOriginY) * m_fZoomFactor) + 0.5);
					pTempLine1.fEndX = (float) (((pTempLine2.fEndX - fNewOriginX) * m_fZoomFactor) + 0.5);
					pTempLine1.fEndY = (float) (((pTempLine2.fEndY - fNewOriginY) * m_fZoomFactor) + 0.5);

					pTempLine1 = pTempLine1.pNext;
					pTempLine2 = pTempLine2.pNext;
				}
			}
		}

		// The font is rescaled only when the zoom changed or the window lines were just built.
		if (bZoomChange || bFirstTime) {
			this.UpdateFontChange();
			if (bFirstTime)
				this.m_pCurDocLine = this.m_pDocLines;
		}

		// Orders the corners so LT is the minimum and RB the maximum; for example, start x 120 and
		// end x 80 give LT 80 and RB 120.
		this.m_nLTXPos = this.m_nAnnWndStartXPos;
		if (this.m_nLTXPos > this.m_nAnnWndEndXPos)
			this.m_nLTXPos = this.m_nAnnWndEndXPos;
		this.m_nRBXPos = this.m_nAnnWndEndXPos;
		if (this.m_nRBXPos < this.m_nAnnWndStartXPos)
			this.m_nRBXPos = this.m_nAnnWndStartXPos;
		this.m_nLTYPos = this.m_nAnnWndStartYPos;
		if (this.m_nLTYPos > this.m_nAnnWndEndYPos)
			this.m_nLTYPos = this.m_nAnnWndEndYPos;
		this.m_nRBYPos = this.m_nAnnWndEndYPos;
		if (this.m_nRBYPos < this.m_nAnnWndStartYPos)
			this.m_nRBYPos = this.m_nAnnWndStartYPos;

		// The hit box grows only horizontally, by the two edge margins.
		this.m_nLTXPos -= this.m_nLeftEdge;
		this.m_nRBXPos += this.m_nRightEdge;

		this.m_fPrevZoom = this.m_fZoomFactor;

		// The cursor is parked at the top-left corner of the hit box.
		this.m_stCurCursorPoint.x = this.m_nLTXPos;
		this.m_stCurCursorPoint.y = this.m_nLTYPos;
	}

	/**
	 * Scales the size (12.7 at zoom 0.5 gives 6.35) and keeps every other attribute of the font,
	 * family, weight and posture among them.
	 */
	private Font getScaledFont(Font fSrc, float zoom) {
		Font fDest = null;
		float nFontSize = fSrc.getSize2D();
		java.util.Map ht = fSrc.getAttributes();
		java.util.Map htNew = new java.util.HashMap(ht);

		htNew.put(TextAttribute.SIZE, new Float(nFontSize * zoom));
		fDest = new Font(htNew);
		return (fDest);

	}

	/**
	 * Uses this.mZoomFactor and keeps family, posture and weight.
	 */
	private Font getScaledFont(Font fSrc) {
		Font fDest = null;
		int nFontSize = fSrc.getSize();
		Hashtable ht = (Hashtable) fSrc.getAttributes();
		Hashtable htNew = new Hashtable();

		htNew.put(TextAttribute.SIZE, new Float(nFontSize * this.mZoomFactor));

		htNew.put(TextAttribute.FAMILY, ht.get(TextAttribute.FAMILY));
		if (ht.get(TextAttribute.POSTURE) != null)
			htNew.put(TextAttribute.POSTURE, ht.get(TextAttribute.POSTURE));

		if (ht.get(TextAttribute.WEIGHT) != null)
			htNew.put(TextAttribute.WEIGHT, ht.get(TextAttribute.WEIGHT));

		fDest = new Font(htNew);

		return (fDest);

	}

	// draw for image annotation

	public long Draw(BufferedImage bi, Graphics g, double scale, int nRotation, int nImageWidth, int nImageHeight, boolean invert,
			boolean isGrayScaleAnnotations) {
		int tempW = 0;
		int tempH = 0;
		// The scale is stored in mZoomFactor so that the stroke width below uses it.
		mZoomFactor = scale;
		m_nRotation = nRotation;
		Graphics2D g2d = (Graphics2D) g;

		// The target image must use an IndexColorModel here, or the cast throws
		// ClassCastException; the first palette red decides whether text is white on black or
		// black on white.
		if (isGrayScaleAnnotations) {
			byte[] red = new byte[2];

			((IndexColorModel) bi.getColorModel()).getReds(red);

			if (red[0] == 0) // black is 255, white 0
			{
				color = Color.white.getRGB();
				fillColor = Color.black.getRGB();
			} else {
				color = Color.black.getRGB();
				fillColor = Color.white.getRGB();
			}
		}

		// Color.white.getRGB() is -1, so a white fill skips setting the Graphics colour here.
		if (fillColor != -1) {/* transparent */
			if (m_ninvert == true)
				// change to do a complement
				g2d.setColor(new Color(~fillColor));
			else {
				{
					g2d.setColor(new Color(fillColor));
				}

			}
		}
		g2d.setStroke(new BasicStroke((float) (m_nWidth * mZoomFactor), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		FontMetrics fm = null;

		int width = 0;
		int height = 0;
		int nDocStartXPos = 0;
		int nDocStartYPos = 0;
		int nDocEndXPos = 0;
		int nDocEndYPos = 0;

		// Font size is multiplied by the scale; for example, 12 at scale 0.5 gives 6.
		Font fScaledFont = annotationFont.deriveFont((float)(annotationFont.getSize2D() * scale));

		int pixel = bi.getColorModel().getPixelSize();

		// if the x,y resolutions differ we need to adjust the zoom
		// based on the x,y resolutions
		if ((xRes > yRes) && (pixel == 24)) {
			// scale the zoom by the ratio of the y-resolution to x-resolution
			fScaledFont = getScaledFont(fScaledFont, (float) (yRes * 1.0) / (float) (xRes * 1.0));
		}

		// Unlike the xRes > yRes case, this correction applies at any pixel depth; for example,
		// xRes 100 and yRes 200 halve the font size.
		if (xRes < yRes) {
			fScaledFont = getScaledFont(fScaledFont, (float) (xRes * 1.0) / (float) (yRes * 1.0));
		}

		// Font metrics come from the toolkit of a started ImageThread; an MSTViewerException is
		// rethrown wrapped, and any other throwable is dropped, leaving fm null.
		ImageThread t1 = new ImageThread();
		t1.start();

		try {
			fm = t1.getToolkit().getFontMetrics(fScaledFont);
		} catch (MSTViewerException doc) {
			throw new MSTViewerException(doc.getMessage(), doc);
		} catch (Throwable e1) {
		}

		/* Calculate the maxsize of the line */
		int maxWidth = 0;
		int LinesCount = 0;
		// The box width comes from the line widest in pixels. StringTokenizer yields no empty
		// tokens, so "\r\n" and blank lines add no lines, and text with no tokens is measured as
		// one space.
		StringTokenizer strWidth = new StringTokenizer(textLine, new String("\n\r"), false);
		String temp = null;
		while (strWidth.hasMoreTokens()) {
			LinesCount++;
			String temp1 = strWidth.nextToken();
			int tempLength = fm.stringWidth(temp1);
			if (tempLength > maxWidth) {
				maxWidth = tempLength;
				temp = temp1;
			}
		}

		if (temp == null) {
			temp = " ";
		}

		width = fm.stringWidth(temp);
		height = fm.getAscent();
		// BufferedImage rejects a width of 0, so at least 1 is passed on.
		width = (width == 0) ? 1 : width;

		int descent = fm.getDescent();

		// Per-line height passed on for the offscreen image, for example a height of 15 plus a
		// descent of 3 gives 18; drawNormalText multiplies this by the line count.
		int h1 = fm.getHeight() + descent;

		m_bActualRotateWithImg = true;
		BufferedImage biann = null;

		// Document positions are scaled by the zoom and truncated, for example 301 at zoom 1.0
		// stays 301.
		nDocStartXPos = (int) (m_nDocStartXPos * mZoomFactor);
		nDocStartYPos = (int) (m_nDocStartYPos * mZoomFactor);
		nDocEndXPos = (int) (m_nDocEndXPos * mZoomFactor);
		nDocEndYPos = (int) (m_nDocEndYPos * mZoomFactor);

		// adjust the annotation position based on the
		// x,y resolutions i.e, multiplied by (yres/xres)

		if (xRes > yRes) {
			// For example, y 80 with yRes 100 and xRes 200 becomes 40.
			nDocStartYPos = (int) ((float) nDocStartYPos * yRes / xRes);
			nDocEndYPos = (int) ((float) nDocEndYPos * yRes / xRes);
		} else if (xRes < yRes) {
			nDocStartXPos = (int) ((float) nDocStartXPos * xRes / yRes);
			nDocEndXPos = (int) ((float) nDocEndXPos * xRes / yRes);
		}

		// draw the normal text
		this.drawNormalText(g2d, nDocStartXPos, nDocStartYPos, width, h1, bi, nDocStartXPos / 2, nDocStartYPos, fScaledFont, textLine, nDocStartXPos, nDocStartYPos
				+ height, isGrayScaleAnnotations);

		biann = null;
		return 0L;

	}

	private void drawRotatedText(Graphics2D g2d, int x1, int y1, int w, int h, BufferedImage bi, int mx, int my, Font fScaledFont, int tx, int ty,
			String textLine, int dx, int dy, int angle, boolean isGrayScaleAnnotations) {
		StringTokenizer height = new StringTokenizer(textLine, new String("\n\r"), false);

		if ((angle == 90) || (angle == 270)) {

			int temp = 0;
			temp = w;
			w = h;
			h = temp;
		} else if (angle == 180) {
			h = height.countTokens() * h;
		}
		h = (h == 0) ? 1 : h;
		w = (w == 0) ? 1 : w;

		BufferedImage biann = null;
		Graphics2D annGraphics = null;

		if (isGrayScaleAnnotations) {
			biann = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
			annGraphics = (Graphics2D) biann.getGraphics();
			annGraphics.setColor(new Color(fillColor));
		} else {
			if (bi.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
				biann = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
			} else {
				biann = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			}
		}

		annGraphics = (Graphics2D) biann.getGraphics();

		annGraphics.setColor(new Color(fillColor));
		annGraphics.fillRect(0, 0, w, h);

		if (m_ninvert == true)
			// change to do a complement
			g2d.setColor(new Color(~color));
		else {
			g2d.setColor(new Color(color));
		}

		annGraphics.setColor(new Color(color));
		annGraphics.setFont(fScaledFont);

		StringTokenizer str = new StringTokenizer(textLine, new String("\n\r"));
		String temp = null;

		ImageThread t1 = new ImageThread();
		t1.start();
		FontMetrics fm = null;

		try {
			fm = t1.getToolkit().getFontMetrics(fScaledFont);
		} catch (MSTViewerException doc) {
			throw new MSTViewerException(doc.getMessage(), doc);

		} catch (Throwable e1) {
		}

		int nHeight = fm.getHeight();
		int nWidth = 0;
		int x = 0;
		int y = fm.getAscent();

		while (str.hasMoreTokens()) {
			temp = str.nextToken();

			annGraphics.drawString(temp.trim(), x, y);
			y += nHeight;

		}

		annGraphics.rotate(-angle * Math.PI / 180);
		annGraphics.translate(-tx, -ty);

		if ((isGrayScaleAnnotations))
			m_bTransparent = false;

		if (m_bTransparent == false)
			MERGE.SolidMergeTransANN(bi, biann, mx, my, xRes, yRes);
		else
			MERGE.MergeTransANN(bi, biann, mx, my, xRes, yRes);
		biann = null;
	}

	/**
	 * Renders each line into a new offscreen image sized w by (line count * h) and merges that
	 * image into bi at mx,my.
	 */
	private void drawNormalText(Graphics2D g2d, int x1, int y1, int w, int h, BufferedImage bi, int mx, int my, Font fScaledFont, String textLine, int dx,
			int dy, boolean isGrayScaleAnnotations) {

		StringTokenizer height = new StringTokenizer(textLine, new String("\n\r"));

		// With no tokens the height would be 0, which BufferedImage rejects, so it is raised to 1
		// below.
		h = height.countTokens() * h;

		h = (h == 0) ? 1 : h;

		BufferedImage biann = null;
		Graphics annGraphics = null;

		if (isGrayScaleAnnotations) {
			// A TYPE_BYTE_BINARY image gets a default two-entry palette of black then white, so
			// red[0] is 0 and the text becomes white on a black fill. A new image is all index 0,
			// which already matches that fill, so no fillRect is needed.
			biann = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);

			byte[] red = new byte[2];

			((IndexColorModel) biann.getColorModel()).getReds(red);

			if (red[0] != 0) // black is 255, white 0
			{
				// These assignments overwrite the instance's color and fillColor, which later Draw
				// calls then start from.
				color = Color.black.getRGB();
				fillColor = Color.white.getRGB();

			} else {
				color = Color.white.getRGB();
				fillColor = Color.black.getRGB();
			}

			annGraphics = biann.getGraphics();

			annGraphics.setColor(new Color(fillColor));
		} else {
			// An indexed target gets an indexed offscreen image; any other type gets TYPE_INT_RGB.
			if (bi.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
				biann = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
			} else {
				biann = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			}

			annGraphics = biann.getGraphics();

			annGraphics.setColor(new Color(fillColor));
			annGraphics.fillRect(0, 0, w, h);
		}

		annGraphics.setColor(new Color(color));
		annGraphics.setFont(fScaledFont);

		StringTokenizer str = new StringTokenizer(textLine, new String("\n\r"));
		String temp = null;

		ImageThread t1 = new ImageThread();
		t1.start();
		FontMetrics fm = null;

		try {
			fm = t1.getToolkit().getFontMetrics(fScaledFont);
		} catch (MSTViewerException doc) {
			throw new MSTViewerException(doc.getMessage(), doc);
		} catch (Throwable e1) {
		}

		// if resolution x < resolution y, displayed width is shorter than
		// should be so scale it
		int nHeight = 0;
		// Line spacing shrinks by xRes/yRes, for example a height of 20 with 100/200 gives 10.
		if (xRes < yRes) {
			nHeight = (int) (fm.getHeight() * ((float) xRes / (float) yRes));
		} else {
			nHeight = fm.getHeight();
		}

		int nWidth = 0;
		int x = 0;
		int y = fm.getAscent();

		while (str.hasMoreTokens()) {
			temp = str.nextToken();
			// Each line is trimmed and drawn from x 0, with the first baseline at the ascent so
			// the glyphs start at the top of the image.
			annGraphics.drawString(temp.trim(), x, y);
			y += nHeight;
		}

		if ((isGrayScaleAnnotations) && (m_bTransparent))
			mx = mx * 2;

		// m_bTransparent chooses between MERGE's solid text merge and its transparent merge; both
		// receive the offset mx,my and the two resolutions.
		if (m_bTransparent == false)
			MERGE.SolidTextMergeTransANN(bi, biann, mx, my, xRes, yRes);
		else
			MERGE.MergeTransANN(bi, biann, mx, my, xRes, yRes);

		biann = null;
	}

}
