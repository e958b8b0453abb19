/*
 * Implements a text annotation as a component that keeps its text lines both in document
 * coordinates and in window coordinates, and paints that text. CreateNewTextDefaults resets the
 * shared static defaults, and AssignDefaults copies them into one instance. SetAll instead loads a
 * stored annotation, converting its colors and building its AWT font. SetAnnWndPos maps document
 * positions into window positions for a given origin and zoom, builds the window line list from
 * the document lines, and calls UpdateFontChange when the zoom changes. ZoomAnnotation and
 * RotateAnnotation rescale and turn the component from its original-scale fields, paint draws
 * fill, text and a dashed frame, and clone makes a detached copy.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Vector;

import com.lanlelio.viewer.mstech.TEXTMETRICA;

public class MSText
	extends MSAnnotation
{
	// static data
	public static int		m_nDefaultTextColor 	= 0x00FF0000;
	/**
	 * Default transparency flags are ints, copied unchanged into m_bTextTransparent and
	 * m_bFillTransparent by AssignDefaults.
	 */
	public static int		m_bDefaultTextTransparent 	= 0;
	public static int		m_bDefaultFillTransparent 	= 0;
	/**
	 * Default colors use the java.awt.Color RGB layout that paint reads, with red in bits 16 to
	 * 23, so the text default 0x00FF0000 draws red and this fill default draws white.
	 */
	public static int		m_nDefaultFillColor 		= 0x00FFFFFF;
	/**
	 * AssignDefaults turns this boolean into the int 1 or 0 stored in m_bApplyNow.
	 */
	public static boolean			m_bDefaultApplyNow = false;
	public static boolean			m_bDefaultDWM = false;
	public static boolean			m_bDefaultRotate = false;
	/**
	 * Created by the first constructor call and shared by every instance; AssignDefaults copies
	 * it, so an instance's font edits never reach it.
	 */
	public static LOGFONT	m_lfDefaultFont; 

	/**
	 * AWT font built by SetAll from m_lfFont: bold from weight 700 up, italic from any nonzero
	 * lfItalic, and lfHeight as the point size.
	 */
	public Font m_hFont = null;

	// Non Appearance related data
	public int		m_bFillTransparent;
	public int		m_bTextTransparent;
		
	/**
	 * SetAll stores each converted color both here and in m_nColor or m_nFillColor, so previous
	 * and current start out equal.
	 */
	public int		m_nPrevTextColor;
	public int		m_nPrevFillColor;
	
	public boolean			m_bPropertiesChanged;
	public boolean			m_bActualRotateWithImg;

	// Local Data
	public boolean				m_bFontChange;
	
	/**
	 * Node count walked by the loops in GetTotChars and SetAnnWndPos; m_pDocLines and
	 * m_pAnnWndLines must hold at least this many nodes.
	 */
	public int			m_nTotLines;

	// Used internally by GUI
	public int			m_nShiftHeight;
	/**
	 * Zoom saved at the end of the last SetAnnWndPos; it starts at 0, so the first call with a
	 * nonzero zoom counts as a zoom change.
	 */
	public float		m_fPrevZoom;

	public byte[] 		m_pvRotateBits;

	// Edit details
	public MSPOINT			m_stCurCursorPoint = new MSPOINT();
	public int			m_nCurCharPos;
	public int			m_nCurLine;

	// Rotate details
	public int			m_nRotateTxtMaxLength;
	public int			m_nRotateTxtHeight;

	// Edges details
	public int			m_nLeftEdge,
				m_nRightEdge,
				m_nTopEdge,
				m_nBottomEdge;

	// Font
	public LOGFONT		m_lfFont,
				m_lfActualFont,
				m_lfChangedFont,
				m_lfRotateFont;

	// Lines Info
	public TEXTLINE		m_pCurLine;
	/**
	 * Head of the document-coordinate line list; SetAnnWndPos shifts these lines by the move
	 * deltas and projects them into m_pAnnWndLines.
	 */
	public TEXTLINE		m_pDocLines;
	public TEXTLINE		m_pCurDocLine;
	/**
	 * Window-coordinate twin of m_pDocLines, doubly linked and built by SetAnnWndPos; a clone
	 * starts with it null.
	 */
	public TEXTLINE		m_pAnnWndLines;
	public CHARPOS			m_pCharPosLine, m_pCurCharPosLine;

	/**
	 * Quarter-turn count from RotateAnnotation, 0 to 3 when the summed angle is not negative.
	 */
	int rotate;
	
	public MSText()
	{
		// Only the first construction makes the shared static default font, so a later one, or a
		// clone, keeps the edits made to it.
		if(m_lfDefaultFont == null)
		{
			m_lfDefaultFont = new LOGFONT();
			m_lfDefaultFont.lfHeight = 48;
			m_lfDefaultFont.lfWidth = 23;
			m_lfDefaultFont.lfWeight = 700;
			m_lfDefaultFont.lfItalic = (byte)~(0);
			m_lfDefaultFont.lfOutPrecision = 3;
			m_lfDefaultFont.lfClipPrecision = 2;
			m_lfDefaultFont.lfQuality = 1;
			m_lfDefaultFont.lfPitchAndFamily = 34;
			m_lfDefaultFont.lfFaceName = "Arial";
		}
		m_nType = 6;
		m_nCurLine = 1;
		// With no layout manager, children keep the bounds set on them, matching the explicit
		// setSize and setLocation calls in this class.
		setLayout(null);
	}
	
    /**
     * Restores every static default, including font fields the constructor never sets, such as
     * escapement and underline. Only annotations that call AssignDefaults afterwards pick these
     * up; existing ones keep their copies. m_lfDefaultFont is non-null here because constructing
     * any instance created it.
     */
    public	void CreateNewTextDefaults()
	{
		m_bDefaultTextTransparent = 0;
		m_bDefaultFillTransparent = 0;
		
		m_nDefaultTextColor = 0x00FF0000;
		m_nDefaultFillColor = 0x00FFFFFF;

		m_lfDefaultFont.lfHeight = 48;
		m_lfDefaultFont.lfWidth = 23;
		m_lfDefaultFont.lfEscapement = 0;
		m_lfDefaultFont.lfOrientation = 0;
		m_lfDefaultFont.lfWeight = 700;
		m_lfDefaultFont.lfItalic = (byte)255;
		m_lfDefaultFont.lfUnderline = 0;
		m_lfDefaultFont.lfStrikeOut = 0;
		m_lfDefaultFont.lfCharSet = 0;
		m_lfDefaultFont.lfOutPrecision = 3;
		m_lfDefaultFont.lfClipPrecision = 2;
		m_lfDefaultFont.lfQuality = 1;
		m_lfDefaultFont.lfPitchAndFamily = 34;
		m_lfDefaultFont.lfFaceName = "Arial";

		m_bDefaultApplyNow = false;
		m_bDefaultDWM = false;
		m_bDefaultRotate = false;
	}

	/**
	 * Copies the static defaults into this annotation, turning the boolean apply-now default into
	 * the int 1 or 0.
	 */
	public void AssignDefaults(int nType)
	{
		m_bTextTransparent = m_bDefaultTextTransparent;
		m_bFillTransparent = m_bDefaultFillTransparent;
		m_nColor = m_nDefaultTextColor;
		m_nFillColor = m_nDefaultFillColor;

		m_bApplyNow = m_bDefaultApplyNow ? 1 : 0;

		// The three font fields share this annotation's own copy of the default LOGFONT, so a later
		// change through any of them (UpdateFontChange writes lfHeight) leaves the default alone.
		m_lfFont = m_lfActualFont = m_lfRotateFont = new LOGFONT(m_lfDefaultFont);
		m_bDWM = m_bDefaultDWM;
		m_bActualRotateWithImg = m_bDefaultRotate;
	}

	public boolean getRotateWithImage()
	{
		return(m_bActualRotateWithImg);
	}

	/**
	 * Hit test against the window box set by SetAnnWndPos, inclusive on all edges: with a box from
	 * x 10 to 50, x 50 hits and x 51 misses. stOvlyRect is filled only on a hit and is left
	 * untouched on a miss.
	 */
	public boolean IsOnOverlay(MSPOINT point, MSRECT stOvlyRect, int nType)
	{
		int	nLTYPos,
				nRBYPos,
				nLTXPos,
				nRBXPos;
		
		nLTXPos = m_nLTXPos;
		nLTYPos = m_nLTYPos;
		nRBXPos = m_nRBXPos;
		nRBYPos = m_nRBYPos;
		nType = 6;
		// Check whether the point is on the text bounding		
 		if ((point.x < nLTXPos) || (point.x > nRBXPos) ||	(point.y < nLTYPos) || (point.y > nRBYPos))
			return(false);
					
		stOvlyRect.left = nLTXPos;
		stOvlyRect.top = nLTYPos;
		stOvlyRect.right = nRBXPos;
		stOvlyRect.bottom = nRBYPos;
					
		return(true);
	}

	/* Gets all the Annotation's colors
	 * returns the total number of colors
	 * assumes pnAnnColors is big enough to contain all the colors
	 */
	public int GetAllColors(int[] pnAnnColors)
	{
		pnAnnColors[0] = m_nColor;
		return(1);
	}
	
	public Rectangle getRectangle()
	{
		return rect;
	}

	/**
	 * The text color doubles as the border color; paint draws the string in it.
	 */
	public int getBorderColor()
	{
		return m_nColor;
	}

	public int getFillColor()
	{
		return m_nFillColor;
	}

	public boolean isTransparent()
	{
		return m_bTransparent;
	}
	
	public Font getFont()
	{
		return annotationFont;
	}

	/**
	 * Text has no pen points, so callers get null here, not an empty vector.
	 */
	public Vector getPenPoints()
	{
		return null;
	}
	
	public String getText()
	{
		return textLine;
	}
	
	
	public int getAngle()
	{
		return m_nAngle;
	}
	
	public int getBorderWidth()
	{
		return 0;
	}

  /**
   * Loads a stored annotation: document bounds, colors, lines, font, page and name, then builds
   * the AWT font.
   */
  public long SetAll(ANNOTATIONVALUES stAnnValues)
  {
    m_bTransparent = stAnnValues.bTransparent;
    m_nDocStartXPos = stAnnValues.nXStartDocPos;
    m_nDocStartYPos = stAnnValues.nYStartDocPos;
    m_nDocEndXPos = stAnnValues.nXEndDocPos;
    m_nDocEndYPos = stAnnValues.nYEndDocPos;
    // The start point is the origin and the absolute spans are the size, so start (100,50) and end
    // (40,80) give x 100, y 50, width 60, height 30.
    rect = new Rectangle
    (
    	m_nDocStartXPos,
    	m_nDocStartYPos,
    	Math.abs(m_nDocStartXPos - m_nDocEndXPos),
		Math.abs(m_nDocStartYPos - m_nDocEndYPos)
	);

    // Fill transparency comes from the same flag as m_bTransparent, stored as 1 or 0.
    m_bFillTransparent = (stAnnValues.bTransparent? (byte)1 : 0);
	// The top byte is kept and the lowest and third bytes trade places: 0x00112233 becomes
	// 0x00332211, which moves the incoming low byte into the bits java.awt.Color reads as red.
	int nTempColor0 = stAnnValues.nBorderColor;
	// swap the red and blue bytes
	nTempColor0 		= 	nTempColor0 & (~0xFFFFFF)	| 
							(nTempColor0 & 0xFF0000) >> 16  | 
							nTempColor0 & 0x00FF00 	| 
							(nTempColor0 & 0x0000FF) << 16;
    m_nPrevTextColor = nTempColor0; 
    m_nColor = nTempColor0;

	// Same byte exchange for the fill color.
	int nTempColor1 = stAnnValues.nFillColor;
	nTempColor1 		= 	nTempColor1 & (~0xffffff)	| 
							(nTempColor1 & 0xFF0000) >> 16  | 
							nTempColor1 & 0x00FF00 	| 
							(nTempColor1 & 0x0000FF) << 16;
    m_nPrevFillColor = nTempColor1; 
    m_nFillColor = nTempColor1;
    
    m_nTotAnnotations = stAnnValues.nTotAnnotations;
    // The incoming segment list becomes the document line list as it is, with nTotSegments as its
    // node count.
    m_pDocLines = (TEXTLINE)stAnnValues.pSegments;
    m_nTotLines = stAnnValues.nTotSegments;

	    // All three font fields point at the one incoming LOGFONT; UpdateFontChange splits
	    // m_lfFont off before it writes zoomed sizes.
	    m_lfFont = m_lfActualFont = m_lfRotateFont = stAnnValues.lfFont;
	    m_nPageNo = stAnnValues.nPageNo;
	    m_bRotateWithImg = m_bActualRotateWithImg = stAnnValues.bRotateWithImg;
	    m_pchObjectName	= stAnnValues.pchObjectName;

        String sTemp = String.copyValueOf(m_pchObjectName);
		// Name length plus four: a six-character name gives 10.
		m_nCurAnnNum = sTemp.length() + 4;
		// A LOGFONT like the default one, weight 700 with lfItalic set to ~0, yields Font.BOLD |
		// Font.ITALIC at size 48.
		m_hFont = new Font(m_lfFont.lfFaceName, (m_lfFont.lfWeight >= 700 ? Font.BOLD : Font.PLAIN) | (m_lfFont.lfItalic != 0 ? Font.ITALIC : Font.PLAIN), (int)m_lfFont.lfHeight);
	    
     return(0);
  }
  
  	/**
  	 * Sums character counts over the window lines, so SetAnnWndPos must already have built
  	 * m_pAnnWndLines with at least m_nTotLines nodes; zero lines gives 0.
  	 */
  	public int GetTotChars()
	{
		TEXTLINE pTempLines;
		int nTotChars;
		
		pTempLines = m_pAnnWndLines;
		nTotChars = 0;
		for(int i=0;i<m_nTotLines;i++)
		{
			nTotChars += pTempLines.nTotChars;
			pTempLines = pTempLines.pNext;
		}

		return(nTotChars);
	}
	
  /**
   * Derives the window font from the document font and the zoom, truncating the height and
   * rounding the width: at zoom 0.5 a 48 by 23 font becomes 24 by 12. The document height is then
   * recomputed from the whole-pixel window height, so at zoom 0.3 a height of 48 gives a window
   * height of 14 and a document height of 47.
   */
  public void UpdateFontChange()
  {
  	TEXTMETRICA stTextMetric = new TEXTMETRICA();
  	// The window font gets its own object, so its zoomed height and width do not overwrite the
  	// document font.
  	if(m_lfFont == m_lfActualFont)
  		m_lfFont = new LOGFONT(m_lfActualFont);
  	m_lfFont.lfHeight = (long)(m_lfActualFont.lfHeight * m_fZoomFactor);
  	m_lfFont.lfWidth = (long)(m_lfActualFont.lfWidth * m_fZoomFactor+0.5f);
  	// The height passes through the int metric field and back, narrowing the long value to int on
  	// the way.
  	stTextMetric.tmHeight = (int)m_lfFont.lfHeight;

  	m_lfFont.lfHeight = stTextMetric.tmHeight;
  	m_lfActualFont.lfHeight = (long)((m_lfFont.lfHeight / m_fZoomFactor)+0.5f);

	// A negative document height goes through the same derivation again.
	if(m_lfActualFont.lfHeight < 0)
	{
  		m_lfFont.lfHeight = stTextMetric.tmHeight;
  		m_lfActualFont.lfHeight = (long)(m_lfFont.lfHeight / m_fZoomFactor+0.5f);
	}
  }
  
	/**
	 * Maps the annotation into window coordinates for the given origin and zoom, after moving the
	 * document lines by fDiffX and fDiffY. Each coordinate is (doc - origin) * zoom + 0.5,
	 * truncated, which rounds to nearest for non-negative results: doc 301, origin 100 and zoom
	 * 1.5 give 302. The window box, edges and cursor are then recomputed from the window start and
	 * end.
	 */
	public void SetAnnWndPos(float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY, boolean bFromNewAttribs, float fZoomFactor)
	{
		MSPOINT	pDocPoints = null;
		MSPOINT	pAnnWndPoints = null;
		int	nTotChars;
		TEXTLINE	pTempLine1,
				pTempLine2;
		boolean		bFirstTime = false,
				bZoomChange = false;
		int i;
		
		// This compares the fZoomFactor argument against the value saved at the end of the previous
		// call.
		if(fZoomFactor != m_fPrevZoom)
			bZoomChange = true;

		m_fZoomFactor = fZoomFactor;

		m_nOriginX = (int)fNewOriginX;
		m_nOriginY = (int)fNewOriginY;

		// Calculate the annotation window dimensions
		m_nAnnWndStartXPos = (int)((m_nDocStartXPos - fNewOriginX) * m_fZoomFactor + 0.5);
		m_nAnnWndStartYPos =  (int)((m_nDocStartYPos - fNewOriginY ) * m_fZoomFactor + 0.5);
		m_nAnnWndEndXPos =  (int)((m_nDocEndXPos  - fNewOriginX) * m_fZoomFactor + 0.5);
		m_nAnnWndEndYPos =  (int)((m_nDocEndYPos  - fNewOriginY) * m_fZoomFactor + 0.5);

		// Allocate new memory for the lines
		if(bFromNewAttribs)
		{
			m_nTotLines = 1; 
			
			m_pDocLines = new TEXTLINE();

			m_pAnnWndLines = new TEXTLINE();

			m_pCurLine = m_pAnnWndLines;
			m_pCurLine.fStartX = m_nAnnWndStartXPos;
			m_pCurLine.fStartY = m_nAnnWndStartYPos;
			m_pCurLine.fEndX = m_nAnnWndEndXPos;
			m_pCurLine.fEndY = m_nAnnWndEndYPos;
			
			m_pCharPosLine = new CHARPOS();

			m_pCurCharPosLine = m_pCharPosLine; 
			m_pCurDocLine = m_pDocLines;
		}
		
		if(m_pDocLines != null)
		{
			// The 0.00001 threshold treats float noise as no move; otherwise each of the
			// m_nTotLines document lines shifts by the deltas.
			if(Math.abs(fDiffX) > 0.00001 || Math.abs(fDiffY) > 0.00001)
			{
				pTempLine1 = m_pDocLines;
				for (i = 0; i < m_nTotLines; i++)
				{
					nTotChars = pTempLine1.nTotChars;

					pTempLine1.fStartX += fDiffX;
					pTempLine1.fEndX += fDiffX;
					
					pTempLine1.fStartY += fDiffY;
					pTempLine1.fEndY += fDiffY;

					pTempLine1 = pTempLine1.pNext;
				}
			}

			// The window list is built once, lazily, as m_nTotLines doubly linked nodes, for
			// example on a clone's first call; bFirstTime then forces the projection below even
			// when nothing moved.
			if(m_pAnnWndLines == null && bFromNewAttribs == false)
			{
				m_pAnnWndLines = new TEXTLINE();
				bFirstTime = true;
				pTempLine1 = m_pAnnWndLines;
				for (i = 1; i < m_nTotLines; i++)
				{
					pTempLine1.pNext = new TEXTLINE();
					pTempLine1.pNext.pPrevious = pTempLine1;
					pTempLine1 = pTempLine1.pNext;
				}
				m_pCurLine = m_pAnnWndLines;
			}

			// Window lines are reprojected only on first build, on a move or on a zoom change; the
			// text arrays are shared with the document lines, not copied.
			if((bFromNewAttribs == false) && (bFirstTime == true || Math.abs(fDiffX) > 0.00001 || Math.abs(fDiffY) > 0.00001 || bZoomChange == true))
			{
				pTempLine1 = m_pAnnWndLines;
				pTempLine2 = m_pDocLines;
				for (i = 0; i < m_nTotLines; i++)
				{
					pTempLine1.nTotChars = pTempLine2.nTotChars;
					pTempLine1.pchText = pTempLine2.pchText;
					
					pTempLine1.fStartX = (float)(((pTempLine2.fStartX - fNewOriginX) * m_fZoomFactor) + 0.5);
					pTempLine1.fStartY = (float)(((pTempLine2.fStartY - fNewOriginY) * m_fZoomFactor)+ 0.5);
					
					pTempLine1.fEndX = (float)(((pTempLine2.fEndX - fNewOriginX) * m_fZoomFactor)+ 0.5);
					pTempLine1.fEndY = (float)(((pTempLine2.fEndY - fNewOriginY) * m_fZoomFactor)+ 0.5);

					pTempLine1 = pTempLine1.pNext;
					pTempLine2 = pTempLine2.pNext;
				}
			}
		}

		// The window font follows the zoom; on first build the current document line is also reset
		// to the head.
		if(bZoomChange == true || bFirstTime == true)
		{
			UpdateFontChange();
			if(bFirstTime == true)
				m_pCurDocLine = m_pDocLines;
		}

		// The box takes the min and max of window start and end, so a reversed drag still gives
		// left at most right, and is then widened horizontally by the left and right edges.
		m_nLTXPos = m_nAnnWndStartXPos;
		if(m_nLTXPos > m_nAnnWndEndXPos) m_nLTXPos = m_nAnnWndEndXPos;
		m_nRBXPos = m_nAnnWndEndXPos;
		if(m_nRBXPos < m_nAnnWndStartXPos) m_nRBXPos = m_nAnnWndStartXPos;
		m_nLTYPos = m_nAnnWndStartYPos;
		if(m_nLTYPos > m_nAnnWndEndYPos) m_nLTYPos = m_nAnnWndEndYPos;
		m_nRBYPos = m_nAnnWndEndYPos;
		if(m_nRBYPos < m_nAnnWndStartYPos) m_nRBYPos = m_nAnnWndStartYPos;

		m_nLTXPos -= m_nLeftEdge;
		m_nRBXPos += m_nRightEdge;

		// Saving the zoom here is what lets the next call detect a zoom change; the edit cursor
		// restarts at the box's top-left corner.
		m_fPrevZoom = m_fZoomFactor;
		m_stCurCursorPoint.x = m_nLTXPos;
		m_stCurCursorPoint.y = m_nLTYPos;
	}	

	Dimension d = new Dimension();
	Font m_Font;
	/** Disables the component and gives it its default bounds */
	public void addTextArea() {
		setEnabled(false);
		// The same 100 by 18 size that paint falls back to when the text is empty.
		d.width = 100;
		d.height = 18;
		setBounds(getX(),  getY(), d.width, d.height);
		Font f = new Font("Arial", Font.PLAIN, 12);
	}
	
	/** Paints the text with the set colors and font inside a dashed border */
	public void paint(Graphics g) {
		try{
			super.paintComponents(g);
			Graphics2D g2d = (Graphics2D)g;

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.
		             VALUE_ANTIALIAS_ON);
			// With transparency on, the stored composite ac applies to everything drawn afterwards
			// in this call.
			if(isTransparent())
			{
				g2d.setComposite(ac);
			}
			// Empty text shrinks the component to 100 by 18 and returns before the fill, the text
			// and the dashed frame are drawn.
			if (getText().equals(""))
			{
				setSize(100, 18);
				return;
			}
		
			if (textLine != null) 
			{
				Dimension d = this.getSize();
			
				// The whole component is filled first, so the text is drawn on top of the fill
				// color.
				g2d.setColor(new Color(m_nFillColor));
				g2d.fill(new Rectangle(d.width,d.height));
		
				g2d.setBackground(new Color(m_nFillColor));
				// Metrics come from the graphics font in effect before tempFont is set, and are
				// scaled by mZoomFactor by hand.
				FontMetrics fm = g2d.getFontMetrics();
		
				// Scales the annotation font's point size by mZoomFactor: at zoom 1.5 a 12-point
				// font draws at 18.
				Font tempFont = getFont().deriveFont((float)(annotationFont.getSize() * mZoomFactor));
		
				int msg_width = fm.stringWidth(textLine);
				int ascent, descent;
	
				ascent = (int)((fm.getMaxAscent()) * mZoomFactor);
				descent = (int)((fm.getMaxDescent())* mZoomFactor);
			
				g2d.setFont(tempFont);
				g2d.setColor(new Color(getBorderColor()));
				// Width and line height are scaled and rounded up: at zoom 1.5 a 101-pixel string
				// gives a width of 152.
				setSize((int)(Math.ceil(msg_width * mZoomFactor)), (int)(Math.ceil(fm.getHeight()* mZoomFactor)));
				int msg_x, msg_y;
				// centred text position; only the vertical offset is used
				msg_x = (getSize().width/2) - (msg_width/2);
				// Height 20, ascent 12 and descent 4 give a baseline of 10 - 2 + 6 = 14.
				msg_y = ((getSize().height/2)-(descent/2))+ (ascent/2);
				g2d.drawString(textLine, 0, msg_y);
			} 							

			// Back to overwrite mode, then a black 1-pixel frame dashed 4 on, 4 off; width - 1 and
			// height - 1 keep its right and bottom edges inside the component.
			g2d.setPaintMode();
			float[] dashPattern = new float[2];
			dashPattern[0] = 4f; 
			dashPattern[1] = 4f; 
			Stroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
			    BasicStroke.JOIN_BEVEL, 0.0f, dashPattern, 0.0f);
		    g2d.setPaint(Color.BLACK);
		    g2d.setStroke(stroke);
			g2d.draw(new Rectangle(0, 0,
								getWidth() - 1, getHeight() - 1));
		}
		catch(Exception ex)
		{
			System.out.println("Exception :" +ex+ "occured in MSText.paint()");
		}
	}
	
	/**
	 * Rescales from the original-scale fields, not the current ones, so repeated zooms do not
	 * compound. With scale 2, an original start x of 50 and a border of 3, x becomes 100, the
	 * border 6 and the tolerance 3, and the component sits at x 97 with half the border outside
	 * the rectangle.
	 */
	public void ZoomAnnotation(double scale)
	{
		this.mZoomFactor = scale;
		m_nXStart = rect.x = (int)(m_nOXStart * scale);
		m_nYStart = rect.y = (int)(m_nOYStart * scale);
		m_nXEnd = (int)(m_nOXEnd * scale);
		m_nYEnd = (int)(m_nOYEnd * scale);
		m_nBorderWidth = (int)(m_nOBorderWidth * scale);
		m_nBorderTolerance = m_nBorderWidth/2;

		rect.width = (int) (ORect.width * scale);
		rect.height = (int) (ORect.height * scale);
		m_nWidth = rect.width + m_nBorderWidth;
		m_nHeight = rect.height + m_nBorderWidth;
		
		setSize(m_nWidth,m_nHeight);
		setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
	}
	public void CreatePenPoints()
	{

	}
	
	public void CalculateWingPoints()
	{

	}
	
	/**
	 * Turns the annotation by nRotation quarter turns within a page extent of nWidth by nHeight in
	 * zoomed units. The new angle is (angle + nRotation) % 4, so angle 3 turned by 1 becomes 0.
	 * The switch picks the mapping by nRotation, the step, not by the resulting angle. Each case
	 * resizes from the original width, height and border, moves start and end in both window and
	 * original scale, swaps them so start stays at most end, and relocates the component offset by
	 * the border tolerance.
	 */
	public void RotateAnnotation(int nRotation, int nWidth, int nHeight)
	{
		int 
		xStart = (int)(m_nOXStart * mZoomFactor),
		yStart = (int)(m_nOYStart * mZoomFactor),
		xEnd = (int)(m_nOXEnd * mZoomFactor),
		yEnd = (int)(m_nOYEnd * mZoomFactor);
		rotate = getAngle();
		rotate = rotate + nRotation;
		rotate %= 4;
		int nTemp;

		switch(nRotation)
		{
			case 0:
				m_nWidth = (int)(m_nOWidth * mZoomFactor);
				m_nHeight = (int)(m_nOHeight * mZoomFactor);
				setSize(m_nWidth,m_nHeight);
				rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);

				ORect.width = m_nOWidth - m_nOBorderWidth;
				ORect.height = m_nOHeight - m_nOBorderWidth;

				m_nXStart = xStart;
				m_nYStart = yStart;
				m_nXEnd = xEnd;
				m_nYEnd = yEnd;
	
				m_nOXStart = m_nOXStart;
				m_nOYStart = m_nOYStart;
				m_nOXEnd = m_nOXEnd;
				m_nOYEnd = m_nOYEnd;

				rect.x = m_nXStart;
				rect.y = m_nYStart;

				ORect.x = m_nOXStart;
				ORect.y = m_nOYStart;

				xStart = (int)(m_nStartOX * mZoomFactor);
				yStart = (int)(m_nStartOY * mZoomFactor);
				xEnd = (int)(m_nEndOX * mZoomFactor);
				yEnd = (int)(m_nEndOY * mZoomFactor);
				
				// keep start coordinates below end coordinates
				if (m_nXStart > m_nXEnd){
					nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}
				
				if (m_nYStart > m_nYEnd){
					nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}
				if (m_nOXStart > m_nOXEnd){
					nTemp = m_nOXStart;
					m_nOXStart = ORect.x = m_nOXEnd;
					m_nOXEnd = nTemp;
				}
				if (m_nOYStart > m_nOYEnd){
					nTemp = m_nOYStart;
					m_nOYStart = ORect.y = m_nOYEnd;
					m_nOYEnd = nTemp;
				}
				
				setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
				repaint();
			break;
			case 1:
				m_nWidth = (int)(m_nOWidth * mZoomFactor);
				m_nHeight = (int)(m_nOHeight * mZoomFactor);
				setSize(m_nWidth,m_nHeight);
				rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);

				ORect.width = m_nOWidth - m_nOBorderWidth;
				ORect.height = m_nOHeight - m_nOBorderWidth;

				// Quarter turn: new x comes from the distance to the page bottom and new y from
				// the old x, each shifted by half the rectangle width. With nHeight 1000, yStart
				// 100, xStart 200 and width 60, start becomes (870, 230); the original-scale
				// version uses nHeight / mZoomFactor as the page height.
				m_nXStart = nHeight - yStart - rect.width/2;
				m_nYStart = xStart + rect.width/2 ;
				nTemp = m_nOXStart;
				m_nOXStart = (int)(nHeight / mZoomFactor) - m_nOYStart - ORect.width/2;
				m_nOYStart = nTemp + ORect.width/2;
				m_nXEnd = m_nXStart + rect.width /2;
				m_nYEnd = m_nYStart + rect.height/2;
				m_nOXEnd = m_nOXStart + ORect.width/2;
				m_nOYEnd = m_nOYStart + ORect.height/2;

				rect.x = m_nXStart;
				rect.y = m_nYStart;

				ORect.x = m_nOXStart;
				ORect.y = m_nOYStart;

				xStart = (int)(m_nStartOX * mZoomFactor);
				yStart = (int)(m_nStartOY * mZoomFactor);
				xEnd = (int)(m_nEndOX * mZoomFactor);
				yEnd = (int)(m_nEndOY * mZoomFactor);

				if (m_nXStart > m_nXEnd){
					nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}

				if (m_nYStart > m_nYEnd){
					nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}

				if (m_nOXStart > m_nOXEnd){
					nTemp = m_nOXStart;
					m_nOXStart = ORect.x = m_nOXEnd;
					m_nOXEnd = nTemp;
				}
				if (m_nOYStart > m_nOYEnd){
					nTemp = m_nOYStart;
					m_nOYStart = ORect.y = m_nOYEnd;
					m_nOYEnd = nTemp;
				}

				setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
				repaint();

			break;
			case 2:
				m_nWidth = (int)(m_nOWidth * mZoomFactor);
				m_nHeight = (int)(m_nOHeight * mZoomFactor);
				setSize(m_nWidth,m_nHeight);
				rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);

				ORect.width = m_nOWidth - m_nOBorderWidth;
				ORect.height = m_nOHeight - m_nOBorderWidth;

				// Half turn mirrors start and end against the page extent, so nWidth 800 and
				// xStart 100 give 700; mirroring reverses the order of start and end, which the
				// swaps below restore.
				m_nXStart = nWidth - xStart ;
				m_nYStart = nHeight - yStart ;
				m_nOXStart = (int)(nWidth / mZoomFactor)- m_nOXStart;
				m_nOYStart = (int)(nHeight / mZoomFactor) - m_nOYStart ;

				m_nXEnd = nWidth - xEnd;
				m_nYEnd = nHeight - yEnd;
				m_nOXEnd = (int)(nWidth / mZoomFactor) - m_nOXEnd;
				m_nOYEnd = (int)(nHeight / mZoomFactor) - m_nOYEnd;

				rect.x = m_nXStart;
				rect.y = m_nYStart;

				ORect.x = m_nOXStart;
				ORect.y = m_nOYStart;

				xStart = (int)(m_nStartOX * mZoomFactor);
				yStart = (int)(m_nStartOY * mZoomFactor);
				xEnd = (int)(m_nEndOX * mZoomFactor);
				yEnd = (int)(m_nEndOY * mZoomFactor);

				if (m_nXStart > m_nXEnd){
					nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}
				if (m_nYStart > m_nYEnd){
					nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}

				if (m_nOXStart > m_nOXEnd){
					nTemp = m_nOXStart;
					m_nOXStart = ORect.x = m_nOXEnd;
					m_nOXEnd = nTemp;
				}
				if (m_nOYStart > m_nOYEnd){
					nTemp = m_nOYStart;
					m_nOYStart = ORect.y = m_nOYEnd;
					m_nOYEnd = nTemp;
				}

				setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
				repaint();
			break;
			case 3:
				
				m_nWidth = (int)(m_nOWidth * mZoomFactor);
				m_nHeight = (int)(m_nOHeight * mZoomFactor);
				setSize(m_nWidth,m_nHeight);
				rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
				rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);

				ORect.width = m_nOWidth - m_nOBorderWidth;
				ORect.height = m_nOHeight - m_nOBorderWidth;

				// Three-quarter turn: new x comes from the old y, and new y from the gap between
				// the old rectangle's right edge and nWidth; rect.x and ORect.x are read here
				// before they are reassigned below.
				m_nXStart =  yStart - rect.width/2;
				m_nYStart = nWidth - (rect.x + rect.width) + rect.width/2;
				m_nOXStart = m_nOYStart- ORect.width/2;
				m_nOYStart = (int)(nWidth / mZoomFactor) - (ORect.x  + ORect.width) + ORect.width/2;
				m_nXEnd = m_nXStart + rect.width;
				m_nYEnd = m_nYStart + rect.height;
				m_nOXEnd = m_nOXStart + ORect.width;
				m_nOYEnd = m_nOYStart + ORect.height;

				rect.x = m_nXStart;
				rect.y = m_nYStart;

				ORect.x = m_nOXStart;
				ORect.y = m_nOYStart;

				xStart = (int)(m_nStartOX * mZoomFactor);
				yStart = (int)(m_nStartOY * mZoomFactor);
				xEnd = (int)(m_nEndOX * mZoomFactor);
				yEnd = (int)(m_nEndOY * mZoomFactor);

				if (m_nXStart > m_nXEnd){
					nTemp = m_nXStart;
					m_nXStart = rect.x = m_nXEnd;
					m_nXEnd = nTemp;
				}
				if (m_nYStart > m_nYEnd){
					nTemp = m_nYStart;
					m_nYStart = rect.y = m_nYEnd;
					m_nYEnd = nTemp;
				}
				if (m_nOXStart > m_nOXEnd){
					nTemp = m_nOXStart;
					m_nOXStart = ORect.x = m_nOXEnd;
					m_nOXEnd = nTemp;
				}
				if (m_nOYStart > m_nOYEnd){
					nTemp = m_nOYStart;
					m_nOYStart = ORect.y = m_nOYEnd;
					m_nOYEnd = nTemp;
				}

				setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
				repaint();

			break;
			default:
		}
		// The wrapped angle goes into both rotation fields and is passed to setAngle.
		m_nRotation = rotate;
		m_nAngle = rotate;
		setAngle(m_nAngle);
	}
	boolean strikeout, underline;
	public boolean getUnderline(){
		return underline;
	}
	public boolean getStrikeout(){
		return strikeout;
	}
	public void setUnderline(boolean underline){
		this.underline = underline;
	}
	public void setStrikeout(boolean strikeout){
		this.strikeout = strikeout;
	}

	/**
	 * Builds a new annotation from field copies. Arrays, rectangle, fonts, document lines and
	 * composite are copied, not shared. The copy is unlinked from the annotation list and its index
	 * is -1, and rotated bits and window lines are not carried over.
	 */
	public Object clone() {
		MSText annText = new MSText();
		annText.m_nTextColor = m_nTextColor;
		if(this.annotationFont != null){
			annText.annotationFont = new Font(annotationFont.getName(), 
											  annotationFont.getStyle(),
											  annotationFont.getSize());
		}
		annText.m_bTransparent	= m_bTransparent;

		if( rect != null ){
			annText.rect = (Rectangle)rect.clone();
		}
		annText.m_nFillColor = m_nFillColor;
		if( textLine != null ){
			annText.textLine = new String(textLine);
		}
		annText.m_nAnnWndStartXPos = m_nAnnWndStartXPos;
		annText.m_nAnnWndEndXPos = m_nAnnWndEndXPos;
		annText.m_nAnnWndStartYPos = m_nAnnWndStartYPos;
		annText.m_nAnnWndEndYPos = m_nAnnWndEndYPos;
		if(pu8RevInt != null )
		{
			annText.pu8RevInt =  pu8RevInt.clone();
		}
		annText.m_nWidth			= m_nWidth;
		annText.m_nHeight			= m_nHeight;
		annText.m_nColor			= m_nColor;

		if(m_pchObjectName != null)
		{
			annText.m_pchObjectName = m_pchObjectName.clone();
		}

		annText.m_nTotAnnotations	= m_nTotAnnotations;
		annText.m_nCurAnnNum		= m_nCurAnnNum;
		annText.m_nType				= m_nType;
		annText.m_nPageNo			= m_nPageNo;
		annText.m_fZoomFactor		= m_fZoomFactor;
		annText.m_bApplyNow			= m_bApplyNow;
		annText.m_bRotateWithImg	= m_bRotateWithImg;
		annText.m_nXRes				= m_nXRes;
		annText.m_nYRes				= m_nYRes;
		annText.m_bIsModca			= m_bIsModca;

		annText.m_pNext				= null;
		annText.m_pPrevious			= null;
		annText.m_pNextPage			= null;

		/*Box*/
		annText.m_nLTXPos			= m_nLTXPos;
		annText.m_nRBXPos			= m_nRBXPos;
		annText.m_nLTYPos			= m_nLTYPos;
		annText.m_nRBYPos			= m_nRBYPos;

		/*Originals*/
		annText.m_nDocStartXPos		= m_nDocStartXPos;
		annText.m_nDocStartYPos		= m_nDocStartYPos;
		annText.m_nDocEndXPos		= m_nDocEndXPos;
		annText.m_nDocEndYPos		= m_nDocEndYPos;
		annText.m_nOriginX			= m_nOriginX;
		annText.m_nOriginY			= m_nOriginY;
		annText.m_nRotation			= m_nRotation;
		annText.mZoomFactor			= mZoomFactor ;

		annText.nAnnIndex			= -1;

		annText.m_nOXStart		= m_nOXStart;
		annText.m_nOYStart		= m_nOYStart;
		annText.m_nOXEnd		= m_nOXEnd;
		annText.m_nOYEnd		= m_nOYEnd;
			
		annText.m_nXtempstart1		= m_nXtempstart1;
		annText.m_nYtempstart1		= m_nYtempstart1;
			
		annText.m_nXtempend1		= m_nXtempend1;
		annText.m_nYtempend1		= m_nYtempend1;
		
		annText.m_nOWidth		= m_nOWidth;
		annText.m_nOHeight		= m_nOHeight;
		annText.m_nBorderWidth	= m_nBorderWidth;
		annText.m_nBorderTolerance = m_nBorderTolerance;
		annText.m_nOBorderWidth		= m_nOBorderWidth;
		annText.m_nOBorderTolerance	= m_nOBorderTolerance;
			
		annText.m_nStartOX		= m_nStartOX;
		annText.m_nStartOY		= m_nStartOY;
		annText.m_nEndOX		= m_nEndOX;
		annText.m_nEndOY		= m_nEndOY;

		annText.m_nXStart		= m_nXStart;
		annText.m_nYStart		= m_nYStart;
		annText.m_nXEnd		= m_nXEnd;
		annText.m_nYEnd		= m_nYEnd;
			
		annText.bHorizontal		= bHorizontal;
		annText.bVertical		= bVertical;

		annText.bOHorizontal		= bOHorizontal;
		annText.bOVertical			= bOVertical;

		if( ORect != null )
		{
			annText.ORect = (Rectangle)ORect.clone();
		}
		annText.vOPenSegments	=	null;

		if( ac != null )
		{
			// Rebuilt from the same rule and alpha.
			annText.ac = AlphaComposite.getInstance(ac.getRule(),ac.getAlpha());
		}

		annText.bInvertVertical		= bInvertVertical;
		annText.bInvertHorizontal	= bInvertHorizontal;
		
		m_bDefaultTextTransparent	= m_bDefaultTextTransparent;
		m_bDefaultFillTransparent	= m_bDefaultFillTransparent;
		
		m_nDefaultTextColor			= m_nDefaultTextColor;
		m_nDefaultFillColor			= m_nDefaultFillColor;
		
		m_bDefaultApplyNow			= m_bDefaultApplyNow;
		m_bDefaultDWM				= m_bDefaultDWM;
		m_bDefaultRotate			= m_bDefaultRotate;
		
		annText.m_bFillTransparent	= m_bFillTransparent;
		annText.m_bTextTransparent	= m_bTextTransparent;
		
		annText.m_nPrevTextColor	= m_nPrevTextColor;
		annText.m_nPrevFillColor	= m_nPrevFillColor;

		annText.m_bActualRotateWithImg	= m_bActualRotateWithImg;
		
		annText.m_nTotLines			= m_nTotLines;
		// The copy gets its own fonts and document lines; its window lines are rebuilt from those
		// lines on its first SetAnnWndPos.
		if(m_lfActualFont != null)
			annText.m_lfActualFont = annText.m_lfRotateFont = new LOGFONT(m_lfActualFont);
		// When the source's window font is the same object as its document font, the copy keeps
		// that sharing, so UpdateFontChange still splits them on its first run; otherwise the
		// window font gets its own copy.
		annText.m_lfFont = (m_lfFont == m_lfActualFont) ? annText.m_lfActualFont : new LOGFONT(m_lfFont);
		// pPrev trails the new list, so each copy links back to the previous one and is linked
		// forward from it, and the first copy becomes the head; every line needs a non-null
		// pchText because it is cloned.
		for(TEXTLINE pLine = m_pDocLines, pPrev = null; pLine != null; pLine = pLine.pNext)
		{
			TEXTLINE pCopy = new TEXTLINE();
			pCopy.nTotChars = pLine.nTotChars;
			pCopy.pchText = pLine.pchText.clone();
			pCopy.fStartX = pLine.fStartX;
			pCopy.fStartY = pLine.fStartY;
			pCopy.fEndX = pLine.fEndX;
			pCopy.fEndY = pLine.fEndY;
			pCopy.nPrevEmptyLines = pLine.nPrevEmptyLines;
			pCopy.pPrevious = pPrev;
			if(pPrev == null)
				annText.m_pDocLines = pCopy;
			else
				pPrev.pNext = pCopy;
			pPrev = pCopy;
		}

		// With the same previous zoom, the copy's first SetAnnWndPos at that zoom is not a zoom
		// change, yet its window font is still rebuilt because the window list is built in that
		// call.
		annText.m_fPrevZoom			= m_fPrevZoom;

		annText.m_pvRotateBits = null;

		annText.m_nCurLine				= m_nCurLine;
		
		annText.m_nLeftEdge				= m_nLeftEdge;
		annText.m_nRightEdge			= m_nRightEdge;
		annText.m_nTopEdge				= m_nTopEdge;
		annText.m_nBottomEdge			= m_nBottomEdge;

		return annText;
	}
}
