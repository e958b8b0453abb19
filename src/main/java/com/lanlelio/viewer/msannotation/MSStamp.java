/*
 * Holds a stamp annotation, which is text or an image inside a box that can be turned, and keeps
 * it in two coordinate spaces: document positions and zoomed window positions. SetAll loads a
 * saved record into the fields. SetAnnWndPos then maps the document corners into the window for
 * the current origin and zoom, measuring the text box on its first call and rebuilding corners
 * through FindTextRect, FindAnnWndCoords and FindDocCoords when needed. Draw and paint render from
 * these fields, while ZoomAnnotation and RotateAnnotation rework rect, ORect and the size fields
 * that paint uses. clone copies the state into a new stamp with its next, previous and next-page
 * links cleared.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

public class MSStamp extends MSAnnotation
{
	Image img = null;
	/**
	 * isImage mirrors the record's image flag set by SetAll and is what getFlag reports; imageData
	 * is filled only when it is true.
	 */
	boolean isImage = false;
	byte[]  imageData = null;
	/**
	 * Target size for setStampImage; both must be set before an image is passed in, since zero in
	 * either makes getScaledInstance throw IllegalArgumentException.
	 */
	int     scaledWidth;
	int     scaledHeight;
    int g_nFunCallCount ;
    int m_nDefaultWidth = 5 ;
	int		m_nDefaultAngle ;
    int     m_nDefaultImgWidth = 1 ;
	int     m_nDefaultImgHeight = 1 ;
    char[]	m_pchDefaultText = new char[260];
	boolean  m_bDefaultIsImage;
	boolean	m_bDefaultMaintainAspect ;
	boolean	m_bDefaultApplyNow ;
	boolean	m_bDefaultTextTransparent ;
	boolean	bDefaultFillTransparent ;
    int	m_nDefaultTextColor = 16711680 ; // Red
    int     m_nDefaultFillColor = 16777215 ;	// White
    boolean m_bDefaultDWM ;
    int m_nTotalSavedStamps ;
    /**
     * Static, so every stamp shares the default font; each CreateNewStampDefaults call, made from
     * every SetAll, replaces it for all instances, and Draw reads it.
     */
    public static boolean		m_bDefaultFillTransparent ;
    public static LOGFONT		m_lfDefaultFont ;

	public boolean		m_bFillTransparent ;
	public boolean     	m_bTextTransparent ;
    public int			m_nPrevTextColor ;
    public int			m_nPrevFillColor ;
    public int			m_nFileType ;
	public boolean     	m_bPropertiesChanged ;
	public boolean		m_bFontChange ;
	public boolean		m_bAngleChange ;
	public boolean    	m_bTextChange ;
	public boolean     	m_bImageChange ;
	public boolean     	m_bFirstTime ;
	public Object       m_pvBits ;
	public Object       m_pvAnnBits ;
	public Object  		m_pvMaskBits ;
	public int			m_nBitsPerPixel ;
	/**
	 * Fixed 260-character buffers; SetAll replaces m_pchText with the caller's own array instead
	 * of copying into it, and SetAnnWndPos rebuilds m_pchDisplayText from it with one space
	 * appended.
	 */
	public char[]       m_pchText = new char[260]; 
	public char[] 		m_pchPrevText = new char[260];
	public char[] 		m_pchDisplayText = new char[260]; 
	/**
	 * Zoom recorded at the end of each SetAnnWndPos and compared with m_fZoomFactor at the start
	 * of the next one.
	 */
	public float		m_fPrevZoom ;
	public int			m_nPrevWidth ;
	public boolean  	m_bIsImage ;
	public boolean  	m_bMaintainAspect ;
	public int          m_nAnnImgWidth  ;
	public int          m_nAnnImgHeight ;
	public int          m_nImgWidth  ;
	public int          m_nImgHeight ;
	public int          m_nOriginalWidth;
	public int          m_nOriginalHeight;
	/**
	 * Image stamp size at full zoom: the top and left edge lengths that SetAll derives from the
	 * corners.
	 */
	public int          m_n100PImgWidth;
	public int          m_n100PImgHeight;
	public float		fYXResRatio ;
	public float		YXResRatio ;
    int 		m_nPrevImgWidth ;
	int 		m_nPrevImgHeight ;
	int 		m_nTotChars ;
	boolean 	m_bPrevIsImage ;
	int			m_nLeftEdge;
	int			m_nRightEdge;
	int			m_nTopEdge;
	int			m_nBottomEdge;
 	/**
 	 * Document-space corners of the turned box: LT is the anchor, RT ends the top edge, LB ends
 	 * the left edge and RB lies opposite LT.
 	 */
 	float				m_fStampDocLTXPos;
 	float				m_fStampDocLTYPos;  //The Left Top Y Position Of Annotation
	float				m_fStampDocRTXPos;
 	float				m_fStampDocRTYPos;
	float				m_fStampDocLBXPos;  //The Left Bottom X Position Of Annotation
 	float				m_fStampDocLBYPos;
 	float				m_fStampDocRBXPos;  //The Right Bottom X Position Of Annotation
 	float				m_fStampDocRBYPos; 
 	/**
 	 * Window-space counterparts of the document corners, in pixels after origin and zoom are
 	 * applied.
 	 */
 	int				m_nStampAnnWndLTXPos;
 	int				m_nStampAnnWndLTYPos;  //The Left Top Y Position Of Annotation
	int				m_nStampAnnWndRTXPos;
 	int				m_nStampAnnWndRTYPos;
	int				m_nStampAnnWndLBXPos;  //The Left Bottom X Position Of Annotation
 	int				m_nStampAnnWndLBYPos;
 	int				m_nStampAnnWndRBXPos;  //The Right Bottom X Position Of Annotation
 	int				m_nStampAnnWndRBYPos; 

	float	m_fXShift ;
	float	m_fYShift ;
	float   m_fXGapFactor ;
	float   m_fYGapFactor ;
	float 	m_fActualAngleDegrees ;
	float	m_fActualAngleRad ;
	int 	m_nActualAngle ;
	int		m_nPrevActualAngle ;
	

	float   m_fAngleDegrees ;
	float	m_fAngleRad ;
	int		m_nAngle ;
    int		m_nPrevAngle ;
	/* For Text */

	MSSIZE     							m_stTextSize = new MSSIZE () ;
	/**
	 * m_lfActualFont keeps the unzoomed font from the record; m_lfFont is the zoomed, angled font
	 * that UpdateFontChange derives from it.
	 */
	LOGFONT     		        		m_lfFont ;
	LOGFONT 							m_lfActualFont ;						
	LOGFONT     		        		m_lfChangedFont ;   

 	public		boolean 				isStampImage;
	/**
	 * m_bFirstTime starts true so the first SetAnnWndPos call measures the text box from the
	 * loaded corners instead of rebuilding them.
	 */
	public MSStamp()
	{
		m_nType = 7 ;
		m_bFirstTime = true ;
		m_fYGapFactor = 0.125f ;
		m_fXGapFactor = 0.125f ;
	}
	
	public Rectangle getRectangle()
	{
	    return this.rect;
	}
	public int getBorderColor()
	{
	    return this.m_nColor;
	}
	public int getFillColor()
	{
	    return this.m_nFillColor ;
	}
	public boolean isTransparent()
	{
	    return this.m_bTransparent;
	}
	public Font getFont()
	{
	    return this.annotationFont;
	}
	public Vector getPenPoints()
	{
	    return null;
	}
	public String getText()
	{
	    return this.textLine;
	}
	public int getAngle()
	{
	    return this.m_nAngle;
	}
	public int getBorderWidth()
	{
		return this.m_nBorderWidth;
	}
	
	public void setImageStampScaledWidth(int width)
	{
		this.scaledWidth = width;
	}

	public void setImageStampScaledHeight(int height)
	{
		this.scaledHeight = height;
	}
	
	public boolean getFlag()
	{
		return isImage ;
	}
	public byte[] getData()
	{
		return imageData;
	}
	/**
	 * Copies a saved annotation record into this stamp: document box, four corners, page, name,
	 * colours, width, text, font and angle. It returns 0 when it completes, and needs a non-null
	 * text array and a digit at index 3 of the object name.
	 */
	public long SetAll(ANNOTATIONVALUES stAnnValues)
	{
		int 			nXLength ;
		int 			nYLength ;
		int 			nBorder ;
		int 			nExactBorder ;
		int 			nFill ;
		int 			nExactFill ;
		int				nWidth ;
		m_bTransparent = stAnnValues.bTransparent;
		// Resets the defaults, including the static default font, before the record's values are
		// applied.
		CreateNewStampDefaults ();
		m_nAngle = stAnnValues.nAngle;
		m_nDocStartXPos = stAnnValues.nXStartDocPos ;
		m_nDocStartYPos = stAnnValues.nYStartDocPos ;
		m_nDocEndXPos 	= stAnnValues.nXEndDocPos ;
		m_nDocEndYPos 	= stAnnValues.nYEndDocPos ;
		// The start point becomes the corner and the absolute spans the size, so start (120,80)
		// and end (40,200) give x 120, y 80, width 80 and height 120; the corner is not moved to
		// the smaller coordinate.
		rect = new Rectangle(m_nDocStartXPos, m_nDocStartYPos, Math.abs(m_nDocStartXPos - m_nDocEndXPos), Math.abs(m_nDocStartYPos - m_nDocEndYPos));
		m_fStampDocLTXPos = stAnnValues.nStampLTXPos ;
		m_fStampDocLTYPos = stAnnValues.nStampLTYPos ;
		m_fStampDocRTXPos = stAnnValues.nWing1XEndPos ;
		m_fStampDocRTYPos = stAnnValues.nWing1YEndPos ;
		m_fStampDocLBXPos = stAnnValues.nWing2XEndPos ;
		m_fStampDocLBYPos = stAnnValues.nWing2YEndPos ;
		m_fStampDocRBXPos = stAnnValues.nStampRBXPos ;
		m_fStampDocRBYPos = stAnnValues.nStampRBYPos ;
		m_nPageNo = stAnnValues.nPageNo;
		m_pchObjectName = stAnnValues.pchObjectName ;
		// Parses the fourth character of the object name as one digit: '7' there yields 7, a
		// non-digit throws NumberFormatException and a name shorter than four characters throws
		// ArrayIndexOutOfBoundsException.
		m_nCurAnnNum = Integer.parseInt (String.valueOf (m_pchObjectName [3])) ;
		nXLength = (int) (m_fStampDocRTXPos - m_fStampDocLTXPos) ;
		nYLength = (int) (m_fStampDocLTYPos - m_fStampDocRTYPos) ;

		/* Swap the red and blue bytes of the stored colors */
		nBorder = stAnnValues.nBorderColor;
		// Example: 0x00112233 becomes 0x00332211; the top byte and the middle byte stay where they
		// are.
		nExactBorder = (nBorder & 0xff000000) | ((nBorder & 0xff0000) >> 16) | (nBorder & 0xff00) | ((nBorder & 0xff) << 16) ;
		m_nPrevTextColor = nExactBorder ;
		m_nColor = nExactBorder;

		nFill = stAnnValues.nFillColor;
		nExactFill = (nFill & 0xff000000) | ((nFill & 0xff0000) >> 16) | (nFill & 0xff00) | ((nFill & 0xff) << 16) ;
		m_nPrevFillColor = nExactFill ;
		m_nFillColor = nExactFill ;

		m_nTotAnnotations = stAnnValues.nTotAnnotations ;
		// The record's segment count is the number of characters cut from the text buffer into
		// textLine.
		m_nTotChars = stAnnValues.nTotSegments ;
		nWidth = (int)stAnnValues.fWidth ;
		m_nBorderWidth = nWidth ;
		m_nWidth = nWidth ;
		m_nPrevWidth = nWidth ;
		// Shares the caller's array, so later edits through either reference are seen by both.
		m_pchText = stAnnValues.pchStampText ;
		try
		{
			// If the count is negative or longer than the array, the exception is swallowed and
			// textLine keeps whatever it held before this call.
			textLine = new String(m_pchText, 0, m_nTotChars);       
		}
		catch(Exception ex)
		{
		}
		if (stAnnValues.isImage)
		{
			// Image records read the whole buffer; trim removes leading and trailing characters up
			// to the space, which includes NUL padding.
			textLine = new String(m_pchText);
			textLine = textLine.trim();

		}
		// Only the exact marker text switches the stamp to image mode; textLine must be non-null
		// here or compareTo throws NullPointerException.
		if ((textLine.compareTo("MSTechImg:")) == 0)
		{
			m_bIsImage = true ;
			float fXDiff = (float) (m_fStampDocRTXPos - m_fStampDocLTXPos + 0.5) ;
			float fYDiff = (float) (m_fStampDocRTYPos - m_fStampDocLTYPos + 0.5) ;
			// Top edge length with 0.5 added to each delta before squaring, then rounded: LT (0,0)
			// and RT (100,0) give sqrt(100.5² + 0.5²) ≈ 100.50, plus 0.5, truncated to 101.
			m_n100PImgWidth = (int) (Math.sqrt((fXDiff * fXDiff) + (fYDiff * fYDiff)) + 0.5) ;
			fXDiff = (float) (m_fStampDocLBXPos - m_fStampDocLTXPos + 0.5) ;
			fYDiff = (float) (m_fStampDocLBYPos - m_fStampDocLTYPos + 0.5) ;
			m_n100PImgHeight = (int) (Math.sqrt((fXDiff * fXDiff) + (fYDiff * fYDiff)) + 0.5) ;
		}
		
		// Both font fields and the caller's structure refer to one LOGFONT object until
		// UpdateFontChange gives m_lfFont its own copy.
		m_lfFont = m_lfActualFont = stAnnValues.lfFont ;
		m_nPrevAngle = m_nAngle = (int) (m_fAngleDegrees + 0.5) ;
		m_nActualAngle = m_nPrevActualAngle = m_nAngle ;
		// This second pair replaces the first, so m_nAngle, m_nPrevAngle, m_nActualAngle and
		// m_nPrevActualAngle all end equal to stAnnValues.nAngle.
		m_nPrevAngle = m_nAngle = stAnnValues.nAngle ;
		m_nActualAngle = m_nPrevActualAngle = m_nAngle ;

		isImage = stAnnValues.isImage ;
	    // getFlag returns isImage, so this takes the image bytes only for image records; the array
	    // is shared with the record, not copied.
	    if (getFlag() == true && isImage == true)
		{
			imageData = stAnnValues.imageData;
		}
		return 0;
	}
    /**
     * Restores the default stamp settings; the LOGFONT built here is static, so the reset reaches
     * every stamp, and Draw takes its face, weight and height from it.
     */
    public void CreateNewStampDefaults ()
    {
		m_bDefaultTextTransparent = false ;
		m_bDefaultFillTransparent = false ;
		m_nDefaultTextColor = 16711680 ;
		m_nDefaultFillColor = 16777215 ;
		m_lfDefaultFont = new LOGFONT () ;
		m_lfDefaultFont.lfHeight = 55 ;
		m_lfDefaultFont.lfWidth = 23 ;
		m_lfDefaultFont.lfEscapement = 0 ;
		m_lfDefaultFont.lfOrientation = 0 ;
		m_lfDefaultFont.lfWeight = 700 ;
		m_lfDefaultFont.lfItalic = -1 ;
		m_lfDefaultFont.lfUnderline = 0 ;
		m_lfDefaultFont.lfStrikeOut = 0 ;
		m_lfDefaultFont.lfCharSet = 0 ;
		m_lfDefaultFont.lfOutPrecision = 3 ;
		m_lfDefaultFont.lfClipPrecision = 2 ;
		m_lfDefaultFont.lfQuality = 1 ;
		m_lfDefaultFont.lfPitchAndFamily = 34 ;
		m_lfDefaultFont.lfFaceName = "Arial";
		m_bDefaultApplyNow = false ;
		m_bDefaultDWM = false ;
		m_nDefaultWidth = 5 ;
		m_nDefaultAngle = 0 ;
		m_bDefaultIsImage = false ;
		m_bDefaultMaintainAspect = false ;
		m_nDefaultImgWidth = 1 ;
		m_nDefaultImgHeight = 1 ;
	}
	/**
	 * Rescales the stored text height in place to cy × 72 / m_fYScrRes, rounded, so 100 at a value
	 * of 200 becomes 36; cx is left as it is. lfTempFont is the same object as m_lfFont, so the
	 * escapement and orientation written here change m_lfFont itself, which must be non-null.
	 */
	public void FindTextRect ()
	{
		LOGFONT		lfTempFont ;

		lfTempFont = m_lfFont ;
		lfTempFont.lfEscapement = 480 ;
		lfTempFont.lfOrientation = 480 ;
		m_stTextSize.cy = (long) (m_stTextSize.cy * 72.00 / CSrcFile.m_fYScrRes + 0.5) ;
	}
	/**
	 * Window corners are rebuilt first because FindDocCoords derives the document positions from
	 * them.
	 */
	public void FindAllCoords()
	{
		FindAnnWndCoords () ;
		FindDocCoords () ;
	}
	/**
	 * Inverts the window mapping as window / zoom + origin, truncated: zoom 2 and origin 10 turn a
	 * window x of 40 into 30. The corners are truncated to whole numbers although stored as
	 * floats. A zero zoom divides by zero in float, which casts to an extreme int for a non-zero
	 * position and to 0 for a zero one.
	 */
	public void FindDocCoords ()
	{
		m_nDocStartXPos = (int) (m_nAnnWndStartXPos / m_fZoomFactor + m_nOriginX) ;
		m_nDocStartYPos = (int) (m_nAnnWndStartYPos / m_fZoomFactor + m_nOriginY);
		m_nDocEndXPos = (int) (m_nAnnWndEndXPos / m_fZoomFactor + m_nOriginX) ;
		m_nDocEndYPos = (int) (m_nAnnWndEndYPos / m_fZoomFactor + m_nOriginY) ;
		m_fStampDocLTXPos = (int) (m_nStampAnnWndLTXPos / m_fZoomFactor + m_nOriginX) ;
		m_fStampDocLTYPos = (int) (m_nStampAnnWndLTYPos / m_fZoomFactor + m_nOriginY) ;
		m_fStampDocRTXPos = (int) (m_nStampAnnWndRTXPos / m_fZoomFactor + m_nOriginX) ;
		m_fStampDocRTYPos = (int) (m_nStampAnnWndRTYPos / m_fZoomFactor + m_nOriginY) ;
		m_fStampDocLBXPos = (int) (m_nStampAnnWndLBXPos / m_fZoomFactor + m_nOriginX) ;
		m_fStampDocLBYPos = (int) (m_nStampAnnWndLBYPos / m_fZoomFactor + m_nOriginY) ;
		m_fStampDocRBXPos = (int) (m_nStampAnnWndRBXPos / m_fZoomFactor + m_nOriginX) ;
		m_fStampDocRBYPos = (int) (m_nStampAnnWndRBYPos / m_fZoomFactor + m_nOriginY) ;
	}
	/**
	 * Builds the turned stamp rectangle in the window from the LT corner, the text size (cx along
	 * the text, cy across it) and m_nAngle in degrees, with y growing downward so a positive angle
	 * lifts RT. Example: LT (50,200), cx 100, cy 20 and angle 90 give RT (50,100), LB (70,200) and
	 * RB (70,100). Each corner is truncated, not rounded.
	 */
	public void FindAnnWndCoords ()
	{
		m_fAngleRad = (float) Math.toRadians (m_nAngle) ;
		float fCosValue = (float) Math.cos(m_fAngleRad) ;
		float fSinValue = (float) Math.sin(m_fAngleRad) ;
        m_nStampAnnWndRTXPos = (int) (m_nStampAnnWndLTXPos + m_stTextSize.cx * fCosValue);
		m_nStampAnnWndRTYPos = (int) (m_nStampAnnWndLTYPos - m_stTextSize.cx * fSinValue);
		m_nStampAnnWndLBXPos = (int) (m_nStampAnnWndLTXPos + m_stTextSize.cy * fSinValue);
		m_nStampAnnWndLBYPos = (int) (m_nStampAnnWndLTYPos + m_stTextSize.cy * fCosValue);
		// RB is RT moved by the LT-to-LB offset, which keeps the four corners a parallelogram even
		// after truncation.
		m_nStampAnnWndRBXPos = m_nStampAnnWndRTXPos + (m_nStampAnnWndLBXPos - m_nStampAnnWndLTXPos);
		m_nStampAnnWndRBYPos = m_nStampAnnWndLBYPos - (m_nStampAnnWndLTYPos - m_nStampAnnWndRTYPos);

		// Axis-aligned box around all four corners; for the example above it spans x 50 to 70 and
		// y 100 to 200.
		m_nAnnWndStartXPos = m_nStampAnnWndLTXPos;
		if(m_nAnnWndStartXPos > m_nStampAnnWndRTXPos)
			m_nAnnWndStartXPos = m_nStampAnnWndRTXPos;
		if(m_nAnnWndStartXPos > m_nStampAnnWndLBXPos)
			m_nAnnWndStartXPos = m_nStampAnnWndLBXPos;
		if(m_nAnnWndStartXPos > m_nStampAnnWndRBXPos)
			m_nAnnWndStartXPos = m_nStampAnnWndRBXPos;

		m_nAnnWndEndXPos = m_nStampAnnWndRBXPos;
		if(m_nAnnWndEndXPos < m_nStampAnnWndRTXPos)
			m_nAnnWndEndXPos = m_nStampAnnWndRTXPos;
		if(m_nAnnWndEndXPos < m_nStampAnnWndLBXPos)
			m_nAnnWndEndXPos = m_nStampAnnWndLBXPos;
		if(m_nAnnWndEndXPos < m_nStampAnnWndLTXPos)
			m_nAnnWndEndXPos = m_nStampAnnWndLTXPos;

		m_nAnnWndStartYPos = m_nStampAnnWndLTYPos;
		if(m_nAnnWndStartYPos > m_nStampAnnWndRTYPos)
			m_nAnnWndStartYPos = m_nStampAnnWndRTYPos;
		if(m_nAnnWndStartYPos > m_nStampAnnWndLBYPos)
			m_nAnnWndStartYPos = m_nStampAnnWndLBYPos;
		if(m_nAnnWndStartYPos > m_nStampAnnWndRBYPos)
			m_nAnnWndStartYPos = m_nStampAnnWndRBYPos;

		m_nAnnWndEndYPos = m_nStampAnnWndRBYPos;
		if(m_nAnnWndEndYPos < m_nStampAnnWndRTYPos)
			m_nAnnWndEndYPos = m_nStampAnnWndRTYPos;
		if(m_nAnnWndEndYPos < m_nStampAnnWndLBYPos)
			m_nAnnWndEndYPos = m_nStampAnnWndLBYPos;
		if(m_nAnnWndEndYPos < m_nStampAnnWndLTYPos) 
			m_nAnnWndEndYPos = m_nStampAnnWndLTYPos;	

		m_nLTXPos = m_nAnnWndStartXPos;
		m_nLTYPos = m_nAnnWndStartYPos;
		m_nRBXPos = m_nAnnWndEndXPos;
		m_nRBYPos = m_nAnnWndEndYPos;
		// The outer box grows by half the zoomed border width on each side: zoom 1 and width 5
		// turn x 50..70 into 48..73.
		m_nLTXPos = (int)(m_nLTXPos - m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nLTYPos = (int)(m_nLTYPos - m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nRBXPos = (int)(m_nRBXPos + m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nRBYPos = (int)(m_nRBYPos + m_fZoomFactor * m_nWidth/2.0 + 0.5);
	}
	/**
	 * Gives m_lfFont its own object while it still refers to m_lfActualFont, then sets its height
	 * from the unzoomed height times the zoom on each call, so repeated calls do not compound: 55
	 * at zoom 1.5 gives 82. Escapement and orientation are ten times the actual angle, so 45 gives
	 * 450, and an angle of 0 is written as 3600.
	 */
	public void UpdateFontChange ()
	{
		if (m_lfFont == m_lfActualFont)
			m_lfFont = new LOGFONT (m_lfActualFont) ;
		m_lfFont.lfHeight = (long) (m_lfActualFont.lfHeight * m_fZoomFactor) ;
        m_lfFont.lfWidth = 0;
		LOGFONT lfFont = m_lfFont;
		lfFont.lfWidth = 0 ;
		lfFont.lfEscapement = (m_nActualAngle * 10) ;
		lfFont.lfOrientation = (m_nActualAngle * 10) ;
		if (m_nActualAngle == 0)
		{
			lfFont.lfEscapement = 3600 ;
			lfFont.lfOrientation = 3600 ;
		}
	}
	/**
	 * Places the stamp in the window for a new origin and zoom. With bFromNewAttribs only the LT
	 * anchor comes from the document start and the other corners are rebuilt from the text size;
	 * otherwise the box and all four corners are mapped from document space, after an optional
	 * shift. The mapping is (doc − origin) × zoom, rounded by adding 0.5 and truncating: doc 30,
	 * origin 10 and zoom 2 give 40.
	 */
	public void SetAnnWndPos (float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY, boolean bFromNewAttribs, float fZoomFactor)
	{
 		MSPOINT			pDocPoints = null ;
		MSPOINT			pAnnWndPoints = null ;
		long 			dwReturn ;
		boolean  		bZoomChange = false ;
		// The check runs before fZoomFactor is stored, so it compares the zoom already held with
		// the one recorded by the last call; it turns true only when m_fZoomFactor was changed
		// outside this method, and a new fZoomFactor alone leaves it false.
		if (m_fZoomFactor != m_fPrevZoom)
		{
			bZoomChange = true ;

		}
		m_fZoomFactor = fZoomFactor;
		m_nOriginX = (int) fNewOriginX;
		m_nOriginY = (int) fNewOriginY;
		if (bFromNewAttribs)
		{
			m_fStampDocLTXPos = m_nDocStartXPos;
			m_fStampDocLTYPos = m_nDocStartYPos;
			m_nStampAnnWndLTXPos = (int) ((m_fStampDocLTXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndLTYPos = (int) ((m_fStampDocLTYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			// The whole text buffer plus one space, so a 260-character buffer gives 261 characters
			// including any NUL padding.
			m_pchDisplayText = String.valueOf(m_pchText).concat(" ").toCharArray();
		}
		else
		{
			// The box is mapped from the unshifted document start and end; only the stamp corners
			// take fDiffX and fDiffY.
			m_nAnnWndStartXPos = (int) ((m_nDocStartXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nAnnWndStartYPos = (int) ((m_nDocStartYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			m_nAnnWndEndXPos = (int) ((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nAnnWndEndYPos = (int) ((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			// A non-zero offset on either axis triggers the shift, and then both axes move
			// together.
			if (Math.abs(fDiffX) > 1e-5 || Math.abs(fDiffY) > 1e-5) 
			{
				/* Shift all stamp corners by the document offset */
				m_fStampDocLTXPos += fDiffX;
				m_fStampDocLTYPos += fDiffY;
				m_fStampDocRTXPos += fDiffX;
				m_fStampDocRTYPos += fDiffY;
				m_fStampDocLBXPos += fDiffX;
				m_fStampDocLBYPos += fDiffY;
				m_fStampDocRBXPos += fDiffX;
				m_fStampDocRBYPos += fDiffY;
			}
			
			// Corners are remapped after the shift so the window positions include it.
			m_nStampAnnWndLTXPos = (int) ((m_fStampDocLTXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndLTYPos = (int) ((m_fStampDocLTYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRTXPos = (int) ((m_fStampDocRTXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRTYPos = (int) ((m_fStampDocRTYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			m_nStampAnnWndLBXPos = (int) ((m_fStampDocLBXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndLBYPos = (int) ((m_fStampDocLBYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRBXPos = (int) ((m_fStampDocRBXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRBYPos = (int) ((m_fStampDocRBYPos - fNewOriginY) * m_fZoomFactor + 0.5);
		}
		
		// Runs on the first call or after an outside zoom change; other calls keep the text size
		// measured earlier.
		if (bZoomChange || m_bFirstTime == true)
		{
			if (m_bIsImage == true)
			{
				dwReturn = 0L ;
				if (dwReturn != 0L) 
				{
					FindAllCoords () ;
					m_bFontChange = false ;
					m_bAngleChange = false ;
					m_bTextChange = false ;
					m_nPrevAngle = m_nAngle ;
					m_nPrevImgHeight = m_n100PImgHeight ;
					m_nPrevImgWidth = m_n100PImgWidth ;
					m_nPrevTextColor = m_nTextColor ;
					m_nPrevFillColor = m_nFillColor ;
	
					m_bPropertiesChanged = false ;
					m_pchPrevText = m_pchText ;
					m_bPrevIsImage = true ;
				}
				else
					m_bIsImage = false ;
			}
			if (!m_bIsImage)
			{
				// Gives m_lfFont its zoomed height and angle before the text box is measured or
				// rebuilt.
				UpdateFontChange ();
				if (m_bFirstTime == true)
				{
					// On the first call the text size comes from the loaded window corners, the
					// LT-to-LB length as cy and the LT-to-RT length as cx, so LT (0,0), LB (0,20)
					// and RT (100,0) give cy 20 and cx 100. The int squares overflow once a side
					// passes 46340 pixels.
					int nXLength = m_nStampAnnWndLBXPos - m_nStampAnnWndLTXPos ;
					int nYLength = m_nStampAnnWndLBYPos - m_nStampAnnWndLTYPos ;
					// Approximate
					m_stTextSize.cy = (long) (Math.sqrt (nXLength * nXLength + nYLength * nYLength) + 0.5) ;
					nXLength = m_nStampAnnWndRTXPos - m_nStampAnnWndLTXPos ;
					nYLength = m_nStampAnnWndRTYPos - m_nStampAnnWndLTYPos ;
					// Approximate
					m_stTextSize.cx = (long) (Math.sqrt (nXLength * nXLength + nYLength * nYLength) + 0.5) ;
				}
				// The height is rescaled first, then window corners are rebuilt from the anchor
				// and size, then document positions from those corners. On the first call only new
				// attributes trigger this, since the corners just measured already agree with the
				// size.
				if (bFromNewAttribs || (bZoomChange && m_bFirstTime != true))
				{
					FindTextRect () ;
					FindAnnWndCoords () ;
					FindDocCoords () ;
				}
				
				m_bPrevIsImage = false ;
			}
		}
		
		// Normalises the box so LT holds the smaller and RB the larger coordinate on each axis,
		// then pads it by half the zoomed border width as FindAnnWndCoords does.
		m_nLTXPos = m_nAnnWndStartXPos;
		if(m_nLTXPos > m_nAnnWndEndXPos)
			m_nLTXPos = m_nAnnWndEndXPos;
		m_nRBXPos = m_nAnnWndEndXPos;
		if(m_nRBXPos < m_nAnnWndStartXPos)
			m_nRBXPos = m_nAnnWndStartXPos;
		
		m_nLTYPos = m_nAnnWndStartYPos;
		if(m_nLTYPos > m_nAnnWndEndYPos)
			m_nLTYPos = m_nAnnWndEndYPos;
		m_nRBYPos = m_nAnnWndEndYPos;
		if(m_nRBYPos < m_nAnnWndStartYPos)
			m_nRBYPos = m_nAnnWndStartYPos;


		m_nLTXPos = (int)(m_nLTXPos - m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nLTYPos = (int)(m_nLTYPos - m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nRBXPos = (int)(m_nRBXPos + m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nRBYPos = (int)(m_nRBYPos + m_fZoomFactor * m_nWidth/2.0 + 0.5);

		// These three records make the next call see no zoom change and skip the first-time
		// measuring.
		m_fPrevZoom = m_fZoomFactor ;
		m_nPrevWidth = m_nWidth ;
		m_bFirstTime = false ;
	}

	/**
	 * Paints from the window fields: an outline of the box from start to end with stroke width
	 * m_nWidth, then the display text with its baseline at the LB corner, both in m_nTextColor.
	 * The font comes from the static default font, bold when its weight is 700 or more, with
	 * lfHeight as size, so the defaults give a bold font of size 55. The character count is the
	 * length of the whole buffer. Returns 0.
	 */
	public long Draw(Graphics g) {
		
		boolean bBelongsToWindow = true ;
		Graphics2D g2d1 = (Graphics2D)g;
		g2d1.setFont(new Font(m_lfDefaultFont.lfFaceName, m_lfDefaultFont.lfWeight >= 700 ? Font.BOLD : Font.PLAIN, (int)m_lfDefaultFont.lfHeight));
		String StampText = String.copyValueOf(m_pchDisplayText);
		g2d1.getFontMetrics();
		g2d1.setColor(new Color(m_nTextColor));
		g2d1.setStroke(new BasicStroke(m_nWidth));
		g2d1.drawRect(m_nAnnWndStartXPos, m_nAnnWndStartYPos, -m_nAnnWndStartXPos + m_nAnnWndEndXPos, -m_nAnnWndStartYPos + m_nAnnWndEndYPos);
		g2d1.setColor(new Color(m_nTextColor));
		g2d1.drawChars(this.m_pchDisplayText, 0, StampText.length(), m_nStampAnnWndLBXPos, m_nStampAnnWndLBYPos);
		return 0 ;
	}
	public void addTextArea()
	{

	}	
	


	/**
	 * Rescales the m_nO fields by scale and places the annotation there: position, border width,
	 * size and font. The location is moved back by the tolerance, half the border width, so scale
	 * 2 with a start of 15 and border 3 gives start 30, border 6 and location 27. annotationFont
	 * must be non-null.
	 */
	public void ZoomAnnotation(double scale) 
	{
		mZoomFactor = scale;
		m_nXStart =  rect.x = (int)(m_nOXStart * scale);
		m_nYStart =  rect.y = (int)(m_nOYStart * scale);
		m_nBorderWidth = (int)(m_nOBorderWidth * scale);
		m_nBorderTolerance = m_nBorderWidth / 2;
		m_nWidth = (int)(m_nOWidth * scale);
		m_nHeight = (int)(m_nOHeight * scale);
		 // code for modifying the font size according to the current zoom factor
		Font tempFont = this.getFont().deriveFont((float)(this.getFont().getSize() * mZoomFactor));		
		m_Font = tempFont; 
		setSize(m_nWidth, m_nHeight);
		setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
		
	}

	public void CreatePenPoints() {
		
	}

	public void CalculateWingPoints() {
		
	}

	/**
	 * Draws the stamp in its own coordinate space. The drawing is turned by −m_nStampAngle degrees
	 * about (0, stampTempHeight) and the opposite turn at the end restores the Graphics, so the
	 * two turns must stay paired. Text stamps get a filled inner box, a border and text placed by
	 * getAngle(); image stamps get a border sized to the image and the image below it.
	 */
	public void paint(Graphics g) { /* Method that handles drawing the annotation on the screen. */
		
		// Re-derived on each paint so the text follows the current mZoomFactor.
		m_Font = this.getFont().deriveFont((float)(this.getFont().getSize() * mZoomFactor));
		
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(m_nBorderWidth));
		
		if (m_nStampAngle != 0)
		{
	        g2d.rotate(Math.toRadians(-m_nStampAngle),0.0,stampTempHeight);
		}
		if(!isStampImage)
		{
		AffineTransform af = null;
		FontRenderContext frc = null;
		TextLayout layout = null;
		FontMetrics fm = null;
		af = new AffineTransform();
		
		int height = 0;
		int width = 0;
				AttributedString ats = new AttributedString(getStampText());
				ats.addAttribute(TextAttribute.FONT, m_Font);
				if(underline)
					ats.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				if(strikeout)
				ats.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
				AttributedCharacterIterator iter = ats.getIterator();
				
				frc = new FontRenderContext(af, false, false);
				fm = g2d.getFontMetrics(m_Font);
				height = fm.getAscent() + fm.getDescent();
				width = fm.stringWidth(getStampText());
					// Only the transparent branch changes the composite before drawing; both
					// branches draw the same fill and outline.
					if(m_bTransparent)
					{
						g2d.setComposite(ac);
						g2d.setPaint(new Color(getFillColor()));
						// The fill is inset by a full border width and the outline by the
						// tolerance, so the stroke covers the gap when the tolerance is half the
						// border as ZoomAnnotation sets it: width 100 and border 4 give a fill
						// over 4..96 and an outline centred on 2..98.
						g2d.fillRect(m_nBorderWidth, m_nBorderWidth+stampTempHeight, m_nWidth-2*m_nBorderWidth, m_nHeight-2*m_nBorderWidth);
						g2d.setPaint(new Color(getBorderColor()));
						g2d.drawRect(m_nBorderTolerance, m_nBorderTolerance+stampTempHeight, m_nWidth-m_nBorderWidth, m_nHeight-m_nBorderWidth);
						g2d.setPaintMode();
					}
					else
					{
						g2d.setPaint(new Color(getFillColor()));
						g2d.fillRect(m_nBorderWidth, m_nBorderWidth+stampTempHeight, m_nWidth-2*m_nBorderWidth, m_nHeight-2*m_nBorderWidth);
						g2d.setPaint(new Color(getBorderColor()));
						g2d.drawRect(m_nBorderTolerance, m_nBorderTolerance+stampTempHeight, m_nWidth-m_nBorderWidth, m_nHeight-m_nBorderWidth);
					}
					// Only 0, 90, 180 and 270 place text; any other angle leaves the box without
					// text.
					switch(getAngle())
					{
						case 0:
							g2d.rotate(0, 0, 0);
							 
							frc = new FontRenderContext(af, false, false);
							fm = g2d.getFontMetrics(m_Font);
							height = fm.getAscent();
							layout = new TextLayout(iter,frc);
							layout.draw(g2d,((float)m_nBorderWidth),(float)(height+stampTempHeight+m_nBorderWidth));
							break;
						case 90:
							// For 90 the layout is given three quarter turns about the far corner
							// and drawn from that corner.
							g2d.rotate(Math.toRadians(270), m_nWidth, m_nHeight);
							g2d.translate( 0 , -m_nWidth/3);
							
							frc = new FontRenderContext(af, false, false);
							fm = g2d.getFontMetrics(m_Font);
							height = fm.getAscent();
							layout = new TextLayout(iter,frc);
							layout.draw(g2d,(float)(m_nWidth),(float)(m_nHeight));
							
							break;
						case 180:
							g2d.rotate(Math.toRadians(180), m_nWidth,0);
							g2d.translate(0, -m_nHeight/3);
							
							frc = new FontRenderContext(af, false, false);
							fm = g2d.getFontMetrics(m_Font);
							height = fm.getAscent();
							layout = new TextLayout(iter,frc);
							layout.draw(g2d,(float)m_nWidth,(float)0);
							
							break;
						case 270:
							g2d.translate(m_nWidth/3, 0);
							g2d.rotate(Math.toRadians(90),0,0);
							g2d.translate(0,0);
							frc = new FontRenderContext(af, false, false);
							fm = g2d.getFontMetrics(m_Font);
							height = fm.getAscent();
							
							layout = new TextLayout(iter,frc);
							layout.draw(g2d,(float)(m_nOBorderWidth/2),(float)0);
							break;
			}
		}
		else
		{
			g2d.setStroke(new BasicStroke(m_nBorderWidth));
			g2d.setColor(new Color(getBorderColor()));
			// stampImg must already be set; getWidth(null) and getHeight(null) return −1 while the
			// size is not yet known.
			g2d.drawRect(m_nBorderTolerance, m_nBorderTolerance, stampImg.getWidth(null)-m_nBorderWidth, stampImg.getHeight(null)-m_nBorderWidth);
			g2d.drawImage(stampImg, m_nBorderTolerance, m_nBorderTolerance+stampTempHeight, this);
		
		}
		// Undoes the opening turn so the Graphics leaves as it came.
		if (m_nStampAngle != 0)
		{
			g2d.rotate(Math.toRadians(m_nStampAngle),0.0,stampTempHeight);
		}
	}
	
	
	int stampIndex;
	public int getStampIndex() {
		return stampIndex;
	}

	public String getStampText() {
		return textLine;
	}

	/**
	 * Scales to the sizes from setImageStampScaledWidth and setImageStampScaledHeight, so those
	 * must be called first; zero in either makes getScaledInstance throw IllegalArgumentException,
	 * and a negative one keeps the aspect ratio.
	 */
	public void setStampImage(Image img) 
	{
		stampImg = img;
	    stampImg = stampImg.getScaledInstance(scaledWidth,scaledHeight,Image.SCALE_DEFAULT);
	}
	public void setStampIndex(int index) {
		stampIndex = index;
		
	}

	public void setStampText(String stampText) {
		textLine = stampText;
		
	}
	public Image stampImg = null;
	int stampImgWidth, stampImgHeight, stampTempHeight, stampTempWidth;

	int m_nStampAngle;

	/**
	 * Applies nRotation further quarter turns. The angle in degrees maps to a quarter-turn index
	 * (0→0, 90→3, 180→2, 270→1), nRotation is added modulo 4, and the result maps back to degrees
	 * while rect, ORect and tempORect are turned within a page of nWidth by nHeight. Example:
	 * angle 90 is index 3, and nRotation 1 gives 4 % 4 = 0, so the stamp returns to angle 0.
	 */
	public void RotateAnnotation(int nRotation, int nWidth, int nHeight)
	{
		int nXStart = (int)(m_nOXStart*mZoomFactor);
		int nYStart = (int)(m_nOYStart*mZoomFactor);
		int nXEnd = (int)(m_nOXEnd*mZoomFactor);
		int nYEnd = (int)(m_nOYEnd*mZoomFactor);
		rotate = getAngle();
		// When nRotation is 2 and the result is index 2, this swap and the one in case 2 cancel.
		if (nRotation  == 2)
		{
			int temp = nWidth;
			nWidth = nHeight;
			nHeight = temp;
		}
		// An angle outside the four values stays as raw degrees, so 45 with nRotation 1 gives 46 %
		// 4 = 2 and is handled as 180.
		switch(rotate)
		{
			
			case 0:
				rotate = 0;
				break;
			case 90:
				rotate = 3;
				break;
			case 180:
				rotate = 2;
				break;
			case 270:
				rotate = 1;
				break;
			
		}
		rotate = rotate + nRotation;
		rotate = rotate % 4;
		m_nAngle = rotate;
		switch (m_nAngle)
		{
			
			// Index 0 takes the size from the unzoomed width and height and the position from rect
			// and ORect as they stand.
			case 0:
				m_nAngle = 0;
				m_nWidth = (int)(m_nOWidth*mZoomFactor);
				m_nHeight = (int)(m_nOHeight*mZoomFactor);
				setSize(m_nWidth, m_nHeight);
				m_nXStart = rect.x;
				m_nYStart = rect.y;
				m_nOXStart = ORect.x;
				m_nOYStart = ORect.y;
				setLocation(m_nXStart, m_nYStart);
				repaint();
				break;
			case 1:
				// Turns within a page of height nHeight: new x = nHeight − y − height and new y =
				// old x, so rect (100,200,50,80) on height 1000 moves to (720,100). ORect and
				// tempORect use the height divided by mZoomFactor; tempORect runs last, so
				// m_nOXStart and m_nOYStart end with its values.
				m_nAngle = 270;
				m_nWidth = (int)(m_nOHeight*mZoomFactor);
				m_nHeight = (int)(m_nOWidth*mZoomFactor);
				int temp = m_nOHeight;
				m_nOHeight = m_nOWidth;
				m_nOWidth = temp;
				setSize(rect.height, rect.width);
				temp = rect.x;
				rect.x = m_nXStart = nHeight - rect.y - rect.height;
				m_nYStart = rect.y = temp;
				temp = ORect.x;
				ORect.x = m_nOXStart = (int)(nHeight/mZoomFactor) -ORect.y - ORect.height;
				ORect.y = m_nOYStart = temp;
				temp = tempORect.x;
				tempORect.x = m_nOXStart = (int)(nHeight/mZoomFactor) -tempORect.y - tempORect.height;
				tempORect.y = m_nOYStart = temp;
				setLocation(m_nXStart, m_nYStart);
				repaint();
				break;
			case 2:
				// Mirrors on both axes: x becomes page width − x − width, so x 100 with width 50
				// on a page 800 wide becomes 650; y is mirrored the same way with the height.
				m_nAngle=180;
				m_nWidth = (int)(m_nOWidth*mZoomFactor);
				m_nHeight = (int)(m_nOHeight*mZoomFactor);
				setSize(m_nWidth, m_nHeight);
				temp = nWidth;
				nWidth = nHeight;
				nHeight = temp;
				rect.x = m_nXStart = nWidth - rect.x - rect.width;
				rect.y = m_nYStart = nHeight - rect.y - rect.height;
				ORect.x = m_nOXStart=(int) (nWidth/mZoomFactor) -ORect.x - ORect.width;
				 ORect.y = m_nOYStart=(int) (nHeight/mZoomFactor) -ORect.y - ORect.height;
				tempORect.x = m_nOXStart=(int) (nWidth/mZoomFactor) -tempORect.x - tempORect.width;
				tempORect.y = m_nOYStart=(int) (nHeight/mZoomFactor) -tempORect.y - tempORect.height;
				setLocation(m_nXStart, m_nYStart);
				repaint();
				break;
			case 3:
				// New x = old y and new y = nWidth − old x − width, so rect (100,200,50,80) on
				// width 800 goes to (200,650).
				m_nAngle = 90;
				m_nWidth = (int)(m_nOHeight*mZoomFactor);
				m_nHeight = (int)(m_nOWidth*mZoomFactor);
				temp = m_nOHeight;
				m_nOHeight = m_nOWidth;
				m_nOWidth = temp;
				setSize(m_nWidth, m_nHeight);
				temp = rect.x;
				rect.x = m_nXStart = rect.y;
				rect.y = m_nYStart = nWidth - temp - rect.width;
				temp = ORect.x;
				ORect.x = m_nOXStart =  ORect.y;
				ORect.y = m_nOYStart =  (int)(nWidth/mZoomFactor) - temp - ORect.width;
				temp = tempORect.x;
				tempORect.x = m_nOXStart =  tempORect.y;
				tempORect.y = m_nOYStart =  (int)(nWidth/mZoomFactor) - temp - tempORect.width;
				setLocation(m_nXStart, m_nYStart);
				repaint();
				break;
			
		}
		// Both rotation fields receive the final angle in degrees.
		m_nRotation = m_nAngle;
		setAngle(m_nAngle);
	}
	int rotate;
	boolean underline, strikeout;
	Font m_Font;
	public boolean getUnderline()
	{
		return underline;
	}
	public boolean getStrikeout()
	{
		return strikeout;
	}
	public void setUnderline(boolean underline) 
	{
		this.underline = underline;
		
	}

	public void setStrikeout(boolean strikeout) {
		this.strikeout = strikeout;
		
	}
	/**
	 * Builds a new stamp field by field instead of using Object.clone. Rectangles, the font, the
	 * char and byte arrays and the composite become new objects; img and stampImg are shared.
	 * Links are cleared and nAnnIndex is −1. Fields not assigned here, such as m_lfFont,
	 * m_lfActualFont, m_stTextSize, m_nStampAngle and the underline and strikeout flags, keep the
	 * values a new MSStamp starts with.
	 */
	public Object clone() 
	{
		MSStamp annStamp = new MSStamp ();
		
		annStamp.m_nTextColor = m_nTextColor;
		 if(annotationFont != null)
    	 {
    		 // Rebuilt from name, style and size only, so other attributes of the original font
    		 // are not carried over.
    		 annStamp.annotationFont = new java.awt.Font(annotationFont.getName(),annotationFont.getStyle(),annotationFont.getSize());
    	 } 
		 annStamp.m_bTransparent = m_bTransparent;
		 if (rect != null)
		 {
			annStamp.rect = (Rectangle)rect.clone();
		 }
		 annStamp.m_nFillColor  =  m_nFillColor;
		 if (textLine != null)
		 {
			 annStamp.textLine = new String (textLine) ;
		 }
		 annStamp.m_nAnnWndStartXPos  = m_nAnnWndStartXPos ;
		 annStamp.m_nAnnWndEndXPos  = m_nAnnWndEndXPos ;
		
		 annStamp.m_nAnnWndStartYPos  = m_nAnnWndStartYPos ;
		 annStamp.m_nAnnWndEndYPos  = m_nAnnWndEndYPos ;
		 
		 if (pu8RevInt != null)
		 {
			 annStamp.pu8RevInt = pu8RevInt.clone ();
		 }
		 annStamp.m_nWidth  =  m_nWidth;
		 annStamp.m_nHeight  =  m_nHeight;
		 annStamp.m_nColor  =  m_nColor;
		 if (m_pchObjectName != null)
		 {
			 annStamp.m_pchObjectName = m_pchObjectName.clone() ;
		 }
		 annStamp.m_nTotAnnotations  =  m_nTotAnnotations;
		 annStamp.m_nCurAnnNum  =  m_nCurAnnNum;
		 annStamp.m_nType  =  m_nType;
		 annStamp.m_nPageNo  =  m_nPageNo;
		 annStamp.m_fZoomFactor  =  m_fZoomFactor;
		 annStamp.m_bApplyNow  =  m_bApplyNow;
		 
		 annStamp.m_bRotateWithImg  =  m_bRotateWithImg;
		 annStamp.m_nXRes  =  m_nXRes;
		 annStamp.m_nYRes  =  m_nYRes;
		 annStamp.m_bIsModca  =  m_bIsModca;
		 
		 annStamp.m_pNext = null ; /* Required */
		 annStamp.m_pPrevious = null ; /* Required */
		 annStamp.m_pNextPage = null ; /* Required */
		 
		 annStamp.m_nLTXPos  = m_nLTXPos ;
		 annStamp.m_nRBXPos  = m_nRBXPos ;
		 
		 annStamp.m_nLTYPos  = m_nLTYPos ;
		 annStamp.m_nRBYPos  = m_nRBYPos ;
		 
		 annStamp.m_nDocStartXPos  = m_nDocStartXPos ;  
		 annStamp.m_nDocStartYPos  = m_nDocStartYPos;
		 
		 annStamp.m_nDocEndXPos  = m_nDocEndXPos;  
		 annStamp.m_nDocEndYPos  = m_nDocEndYPos;
		 
		 annStamp.m_nOriginX  = m_nOriginX;  
		 annStamp.m_nOriginY  = m_nOriginY;
		 
		 annStamp.m_nRotation = m_nRotation;
		 annStamp.mZoomFactor = mZoomFactor;
		 annStamp.nAnnIndex = - 1;
		 annStamp.m_nOXStart = m_nOXStart;
		 annStamp.m_nOYStart = m_nOYStart;
		 annStamp.m_nOXEnd = m_nOXEnd;
		 annStamp.m_nOYEnd = m_nOYEnd;
		 annStamp.m_nXtempstart1 = m_nXtempstart1;
		 annStamp.m_nYtempstart1 = m_nYtempstart1;
		 annStamp.m_nXtempend1 = m_nXtempend1;
		 annStamp.m_nYtempend1 = m_nYtempend1;
		 annStamp.m_nOWidth = m_nOWidth;
		 annStamp.m_nOHeight = m_nOHeight;
		 annStamp.m_nBorderWidth = m_nBorderWidth;
		 annStamp.m_nBorderTolerance = m_nBorderTolerance;
		 annStamp.m_nOBorderWidth = m_nOBorderWidth;
		 annStamp.m_nOBorderTolerance = m_nOBorderTolerance;
		 
		 annStamp.m_nStartOX = m_nStartOX;
		 annStamp.m_nStartOY = m_nStartOY;
		 
		 annStamp.m_nEndOX = m_nEndOX;
		 annStamp.m_nEndOY = m_nEndOY;
		 
		 annStamp.m_nXStart = m_nXStart;
		 annStamp.m_nYStart = m_nYStart;
		 
		 annStamp.m_nXEnd = m_nXEnd;
		 annStamp.m_nYEnd = m_nYEnd;
		 
		 annStamp.bHorizontal = bHorizontal;
		 annStamp.bVertical = bVertical;
		 
		 annStamp.bOHorizontal = bOHorizontal;
		 annStamp.bOVertical = bOVertical;
		 
		 if (ORect != null)
		 {
			 // tempORect is cloned only together with ORect and must be non-null whenever ORect
			 // is.
			 annStamp.ORect = (Rectangle)ORect.clone ();
			 annStamp.tempORect = (Rectangle)tempORect.clone ();
		 }
		 annStamp.vOPenSegments = null;
		 if (ac != null)
		annStamp.ac = AlphaComposite.getInstance(ac.getRule(), ac.getAlpha());
		 annStamp.bInvertVertical = bInvertVertical;
		 annStamp.bInvertHorizontal = bInvertHorizontal;
		 
		 
		 annStamp.img = img;
		 annStamp.isImage = isImage;
		 annStamp.isStampImage = isStampImage;
		 annStamp.stampIndex = stampIndex;
	     annStamp.stampImg = stampImg;
	     if (imageData != null)
	     {
	    	 annStamp.imageData = imageData.clone ();
	     }
		 annStamp.scaledWidth = scaledWidth;
		 annStamp.scaledHeight = scaledHeight;
		annStamp.m_nDefaultAngle = m_nDefaultAngle ;
		annStamp.m_nDefaultWidth = m_nDefaultWidth ;
		annStamp.m_bDefaultIsImage = m_bDefaultIsImage ;
		annStamp.m_nDefaultImgWidth = m_nDefaultImgWidth ;
		annStamp.m_nDefaultImgHeight  = m_nDefaultImgHeight ;
		annStamp.m_bDefaultMaintainAspect = m_bDefaultMaintainAspect ;
		annStamp.m_bDefaultApplyNow = m_bDefaultApplyNow ;
		annStamp.m_bDefaultTextTransparent = m_bDefaultTextTransparent ;
		annStamp.bDefaultFillTransparent = bDefaultFillTransparent ;
		annStamp.m_nDefaultTextColor = m_nDefaultTextColor ;
	    annStamp.m_nDefaultFillColor = m_nDefaultFillColor ;
	    annStamp.m_bDefaultDWM = m_bDefaultDWM ;
		if (m_pchDefaultText != null)
		{
			annStamp.m_pchDefaultText = m_pchDefaultText.clone() ;
		}
		annStamp.m_bDefaultFillTransparent = m_bDefaultFillTransparent ;
		annStamp.m_nPrevTextColor = m_nPrevTextColor ;
		annStamp.m_nPrevFillColor = m_nPrevFillColor ;
		annStamp.m_bPropertiesChanged = m_bPropertiesChanged ;
		annStamp.m_bFontChange = m_bFontChange ;
		annStamp.m_bAngleChange = m_bAngleChange ;
		
		annStamp.m_bTextChange = m_bTextChange ;
		// Copied as is, so a copy of a stamp already placed skips the first-time measuring in
		// SetAnnWndPos.
		annStamp.m_bFirstTime = m_bFirstTime ;
		annStamp.m_nBitsPerPixel = m_nBitsPerPixel ;
		if (m_pchText != null)
		{
			annStamp.m_pchText = m_pchText.clone() ;
		}
		if (m_pchPrevText != null)
		{
			annStamp.m_pchPrevText = m_pchPrevText.clone() ;
		}
		if (m_pchDisplayText != null)
		{
			annStamp.m_pchDisplayText = m_pchDisplayText.clone() ;
		}
		annStamp.m_fPrevZoom = m_fPrevZoom ;
		annStamp.m_nPrevWidth = m_nPrevWidth ;
		annStamp.m_bIsImage = m_bIsImage ;
		annStamp.m_n100PImgWidth = m_n100PImgWidth ;
		annStamp.m_n100PImgHeight = m_n100PImgHeight ;
		annStamp.fYXResRatio = fYXResRatio ;
		annStamp.YXResRatio = YXResRatio ;
		annStamp.m_nPrevImgWidth = m_nPrevImgWidth ;
		annStamp.m_nPrevImgHeight = m_nPrevImgHeight ;
		annStamp.m_nTotChars = m_nTotChars ;
		annStamp.m_bPrevIsImage = m_bPrevIsImage ;
		annStamp.m_fStampDocLTXPos = m_fStampDocLTXPos ;
		annStamp.m_fStampDocLTYPos = m_fStampDocLTYPos ;
		annStamp.m_fStampDocRTXPos = m_fStampDocRTXPos ;
		annStamp.m_fStampDocRTYPos = m_fStampDocRTYPos ;
		annStamp.m_fStampDocLBXPos = m_fStampDocLBXPos ;
		annStamp.m_fStampDocLBYPos = m_fStampDocLBYPos ;
		annStamp.m_fStampDocRBXPos = m_fStampDocRBXPos ;
		annStamp.m_fStampDocRBYPos = m_fStampDocRBYPos ;
		annStamp.m_nStampAnnWndLTXPos = m_nStampAnnWndLTXPos ;
		annStamp.m_nStampAnnWndLTYPos = m_nStampAnnWndLTYPos ;
		annStamp.m_nStampAnnWndRTXPos = m_nStampAnnWndRTXPos ;
		annStamp.m_nStampAnnWndRTYPos = m_nStampAnnWndRTYPos ;
		annStamp.m_nStampAnnWndLBXPos = m_nStampAnnWndLBXPos ;
		annStamp.m_nStampAnnWndLBYPos = m_nStampAnnWndLBYPos ;
		annStamp.m_nStampAnnWndRBXPos = m_nStampAnnWndRBXPos ;
		annStamp.m_nStampAnnWndRBYPos = m_nStampAnnWndRBYPos ;
		annStamp.m_fXGapFactor = m_fXGapFactor ;
		annStamp.m_fYGapFactor = m_fYGapFactor ;
		annStamp.m_fActualAngleDegrees = m_fActualAngleDegrees ;
		annStamp.m_fActualAngleRad = m_fActualAngleRad ;
		annStamp.m_nActualAngle = m_nActualAngle ;
		annStamp.m_nPrevActualAngle = m_nPrevActualAngle ;
		annStamp.m_fAngleDegrees = m_fAngleDegrees ;
		annStamp.m_fAngleRad = m_fAngleRad ;
		annStamp.m_nAngle = m_nAngle ;
		annStamp.m_nPrevAngle = m_nPrevAngle ;
	    return annStamp;
	}
	/**
	 * Here the stamp angle is m_nAngle itself, the same value getAngle returns.
	 */
	public int getStampAngle()
	{
		return m_nAngle;
	}
	/**
	 * Adds the page rotation to m_nAngle by index (1 adds 270, 2 adds 180, 3 adds 90) and wraps at
	 * 360, so 180 with index 1 becomes 450 and then 90; other indexes only apply the wrap.
	 */
	public void setStampAngle(int pageRotation) 
	{
		switch(pageRotation)
		{
			case 0:
				break;
			case 1:
				m_nAngle = 270+m_nAngle;
				break;
			case 2:
				m_nAngle = 180+m_nAngle;
				break;
			case 3:
				m_nAngle = 90+m_nAngle;
				break;
		}
		m_nAngle = m_nAngle%360;
		
	}
	public boolean isImageStamp() 
	{
		return isStampImage;
	}
	public void setImageStamp(boolean isImageStamp) 
	{
		isStampImage = isImageStamp;
		
	}
	public byte[] getImageData() {
		return null;
	}
	public void setImageData(byte[] data) {
		
	}
}
