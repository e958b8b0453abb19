/*
 * Holds a stamp annotation, a possibly turned box with text, in document coordinates and in zoomed
 * window coordinates. SetAll loads a saved record. SetAnnWndPos then maps the stored corners into
 * the window for an origin and zoom, measuring the text box on its first call and rebuilding
 * corners through FindTextRect, FindAnnWndCoords and FindDocCoords when new attributes arrive. The
 * window fields feed Draw(Graphics), while Draw(BufferedImage, ...) paints straight from the
 * document start and end points at a given scale, turned by getAngle() plus getStampAngle().
 * copyFont splits the zoomed font from the record's font on first use.
 */
package com.lanlelio.viewer.mstech;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Vector;

public class MSStamp extends MSAnnotation
{
	Image img = null;
	/**
	 * isImage copies the record's image flag and is what getFlag returns; imageData is taken only
	 * when it is set.
	 */
	boolean isImage = false;
	byte[]  imageData = null;
	/**
	 * Target size for setStampImage; set both first, since zero in either makes getScaledInstance
	 * throw IllegalArgumentException.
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
     * Static: every stamp shares these, and each SetAll replaces the default font for all of them
     * through CreateNewStampDefaults.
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
	 * SetAll swaps in the caller's array for m_pchText; SetAnnWndPos builds m_pchDisplayText from
	 * it plus a trailing space.
	 */
	public char[]       m_pchText = new char[260]; 
	public char[] 		m_pchPrevText = new char[260];
	public char[] 		m_pchDisplayText = new char[260]; 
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
 	 * Corner positions of the turned box in document units; the window fields below hold the same
 	 * corners after origin and zoom.
 	 */
 	float				m_fStampDocLTXPos;
 	float				m_fStampDocLTYPos;  //The Left Top Y Position Of Annotation
	float				m_fStampDocRTXPos;
 	float				m_fStampDocRTYPos;
	float				m_fStampDocLBXPos;  //The Left Bottom X Position Of Annotation
 	float				m_fStampDocLBYPos;
 	float				m_fStampDocRBXPos;  //The Right Bottom X Position Of Annotation
 	float				m_fStampDocRBYPos; 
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
	 * m_lfActualFont is the record's font at full size; m_lfFont starts as the same object and
	 * becomes a separate zoomed copy in UpdateFontChange.
	 */
	LOGFONT     		        		m_lfFont ;
	LOGFONT 							m_lfActualFont ;						
	LOGFONT     		        		m_lfChangedFont ;   

 	public		boolean 				isStampImage;
	/**
	 * The first-time flag makes the first SetAnnWndPos take the text size from the loaded corners.
	 */
	public MSStamp()
	{
		m_nType = 15 ;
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
	/**
	 * Returns m_nWidth, the width SetAll loads and both Draw methods use for the stroke.
	 */
	public int getBorderWidth()
	{
		return this.m_nWidth;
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
	 * Loads a saved record: document box, four stamp corners, page, name, colours, width, text,
	 * font and angle. Only m_nWidth receives the record's width. The object name needs a digit at
	 * index 3, and the method returns 0 when it completes.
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
		CreateNewStampDefaults ();
		m_nAngle = stAnnValues.nAngle;
		m_nDocStartXPos = stAnnValues.nXStartDocPos ;
		m_nDocStartYPos = stAnnValues.nYStartDocPos ;
		m_nDocEndXPos 	= stAnnValues.nXEndDocPos ;
		m_nDocEndYPos 	= stAnnValues.nYEndDocPos ;
		// The start point becomes the corner with absolute spans as size, so start (120,80) and
		// end (40,200) give a rectangle at (120,80) of 80 by 120.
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
		// One digit read from the fourth name character; a non-digit throws NumberFormatException.
		m_nCurAnnNum = Integer.parseInt (String.valueOf (m_pchObjectName [3])) ;
		nXLength = (int) (m_fStampDocRTXPos - m_fStampDocLTXPos) ;
		nYLength = (int) (m_fStampDocLTYPos - m_fStampDocRTYPos) ;

		/* Swap the red and blue bytes of the stored colors */
		nBorder = stAnnValues.nBorderColor;
		// 0x00AABBCC becomes 0x00CCBBAA: bits 24–31 and 8–15 keep their places.
		nExactBorder = (nBorder & 0xff000000) | ((nBorder & 0xff0000) >> 16) | (nBorder & 0xff00) | ((nBorder & 0xff) << 16) ;
		m_nPrevTextColor = nExactBorder ;
		m_nColor = nExactBorder;

		nFill = stAnnValues.nFillColor;
		nExactFill = (nFill & 0xff000000) | ((nFill & 0xff0000) >> 16) | (nFill & 0xff00) | ((nFill & 0xff) << 16) ;
		m_nPrevFillColor = nExactFill ;
		m_nFillColor = nExactFill ;

		m_nTotAnnotations = stAnnValues.nTotAnnotations ;
		m_nTotChars = stAnnValues.nTotSegments ;
		nWidth = (int)stAnnValues.fWidth ;
		m_nWidth = nWidth ;
		m_nPrevWidth = nWidth ;
		m_pchText = stAnnValues.pchStampText ;
		try
		{
			// A count out of range throws inside the try, and textLine then keeps its earlier
			// value.
			textLine = new String(m_pchText, 0, m_nTotChars);       
		}
		catch(Exception ex)
		{
		}
		if (stAnnValues.isImage)
		{
			// Image records read the full buffer; trim drops the NUL padding along with spaces at
			// both ends.
			textLine = new String(m_pchText);
			textLine = textLine.trim();

		}
		if ((textLine.compareTo("MSTechImg:")) == 0)
		{
			m_bIsImage = true ;
			float fXDiff = (float) (m_fStampDocRTXPos - m_fStampDocLTXPos + 0.5) ;
			float fYDiff = (float) (m_fStampDocRTYPos - m_fStampDocLTYPos + 0.5) ;
			// 0.5 is added to each delta before squaring and again before truncating: a top edge
			// from (0,0) to (0,60) gives sqrt(0.25 + 3660.25) + 0.5 ≈ 61.0, which truncates to 61.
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
		// The later assignment wins, leaving all four angle fields at stAnnValues.nAngle.
		m_nPrevAngle = m_nAngle = stAnnValues.nAngle ;
		m_nActualAngle = m_nPrevActualAngle = m_nAngle ;

		isImage = stAnnValues.isImage ;
	    if (getFlag() == true && isImage == true)
		{
			imageData = stAnnValues.imageData;
		}
		return 0;
	}
    /**
     * Resets the defaults; the static font created here supplies face, weight and size to
     * Draw(Graphics).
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
	 * Scales cy in place by 72 over m_fYScrRes, rounded: 40 with a value of 120 becomes 24. The
	 * escapement writes go through the alias to m_lfFont.
	 */
	public void FindTextRect ()
	{
		LOGFONT		lfTempFont ;

		lfTempFont = m_lfFont ;
		lfTempFont.lfEscapement = 480 ;
		lfTempFont.lfOrientation = 480 ;
		m_stTextSize.cy = (long) (m_stTextSize.cy * 72.00 / CSrcFile.m_fYScrRes + 0.5) ;
	}
	public void FindAllCoords()
	{
		FindAnnWndCoords () ;
		FindDocCoords () ;
	}
	/**
	 * Window to document as window / zoom + origin, truncated, so window 15 at zoom 0.5 with
	 * origin 0 gives 30. The corners are stored as floats but hold whole numbers after this.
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
	 * Rebuilds the window corners from LT, the text size and m_nAngle with y growing downward: RT
	 * = LT + cx(cos, −sin) and LB = LT + cy(sin, cos). At angle 0 with LT (10,10), cx 80 and cy 30
	 * this gives RT (90,10), LB (10,40) and RB (90,40).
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
		m_nStampAnnWndRBXPos = m_nStampAnnWndRTXPos + (m_nStampAnnWndLBXPos - m_nStampAnnWndLTXPos);
		m_nStampAnnWndRBYPos = m_nStampAnnWndLBYPos - (m_nStampAnnWndLTYPos - m_nStampAnnWndRTYPos);

		// Bounding box of the four corners, taken as the minimum and maximum on each axis.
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
		// Pads by half the zoomed border width, rounded by adding 0.5: width 4 at zoom 0.5 moves
		// each side out by one.
		m_nLTXPos = (int)(m_nLTXPos - m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nLTYPos = (int)(m_nLTYPos - m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nRBXPos = (int)(m_nRBXPos + m_fZoomFactor * m_nWidth/2.0 + 0.5);
		m_nRBYPos = (int)(m_nRBYPos + m_fZoomFactor * m_nWidth/2.0 + 0.5);
	}
	/**
	 * Height is recomputed from the full-size font on each call, so zooms do not stack: 55 at zoom
	 * 2 gives 110. The angle is written times ten, with 0 written as 3600.
	 */
	public void UpdateFontChange ()
	{
		// Compares references, so only the first call after SetAll makes the copy.
		if (m_lfFont == m_lfActualFont)
			m_lfFont = copyFont (m_lfActualFont) ;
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
	 * Copies the fourteen fields that CreateNewStampDefaults also sets into a new LOGFONT, so
	 * later edits to the copy leave the source unchanged; the face name String is shared.
	 */
	static LOGFONT copyFont (LOGFONT lfSource)
	{
		LOGFONT lfCopy = new LOGFONT () ;
		lfCopy.lfHeight = lfSource.lfHeight ;
		lfCopy.lfWidth = lfSource.lfWidth ;
		lfCopy.lfEscapement = lfSource.lfEscapement ;
		lfCopy.lfOrientation = lfSource.lfOrientation ;
		lfCopy.lfWeight = lfSource.lfWeight ;
		lfCopy.lfItalic = lfSource.lfItalic ;
		lfCopy.lfUnderline = lfSource.lfUnderline ;
		lfCopy.lfStrikeOut = lfSource.lfStrikeOut ;
		lfCopy.lfCharSet = lfSource.lfCharSet ;
		lfCopy.lfOutPrecision = lfSource.lfOutPrecision ;
		lfCopy.lfClipPrecision = lfSource.lfClipPrecision ;
		lfCopy.lfQuality = lfSource.lfQuality ;
		lfCopy.lfPitchAndFamily = lfSource.lfPitchAndFamily ;
		lfCopy.lfFaceName = lfSource.lfFaceName ;
		return lfCopy ;
	}
	/**
	 * Maps the stamp into the window as (doc − origin) × zoom, rounded by adding 0.5 and
	 * truncating: doc 25, origin 5 and zoom 1.5 give 30. With bFromNewAttribs only the anchor is
	 * mapped and the rest is rebuilt from the text size; otherwise the box and all corners are
	 * mapped, after shifting the corners by fDiffX and fDiffY.
	 */
	public void SetAnnWndPos (float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY, boolean bFromNewAttribs, float fZoomFactor)
	{
 		MSPOINT			pDocPoints = null ;
		MSPOINT			pAnnWndPoints = null ;
		long 			dwReturn ;
		boolean  		bZoomChange = false ;
		// This compares the zoom stored before this call with the one recorded at the end of the
		// previous call, so a new fZoomFactor only maps the stored corners: FindTextRect cannot
		// measure the text again, and rebuilding from the old text size would move the stamp.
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
			// The display text is the full buffer with one space appended.
			m_pchDisplayText = String.valueOf(m_pchText).concat(" ").toCharArray();
		}
		else
		{
			// The box is mapped from the unshifted document start and end; only the corners take
			// the shift.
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
			
			m_nStampAnnWndLTXPos = (int) ((m_fStampDocLTXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndLTYPos = (int) ((m_fStampDocLTYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRTXPos = (int) ((m_fStampDocRTXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRTYPos = (int) ((m_fStampDocRTYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			m_nStampAnnWndLBXPos = (int) ((m_fStampDocLBXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndLBYPos = (int) ((m_fStampDocLBYPos - fNewOriginY) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRBXPos = (int) ((m_fStampDocRBXPos - fNewOriginX) * m_fZoomFactor + 0.5);
			m_nStampAnnWndRBYPos = (int) ((m_fStampDocRBYPos - fNewOriginY) * m_fZoomFactor + 0.5);
		}
		
		// Measuring and rebuilding happen only here, on the first call or when the stored zoom
		// changed.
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
				UpdateFontChange ();
				if (m_bFirstTime == true)
				{
					// First call: the text size comes from the loaded corners, LT-to-LB as cy and
					// LT-to-RT as cx, rounded to whole pixels.
					int nXLength = m_nStampAnnWndLBXPos - m_nStampAnnWndLTXPos ;
					int nYLength = m_nStampAnnWndLBYPos - m_nStampAnnWndLTYPos ;
					// Approximate
					m_stTextSize.cy = (long) (Math.sqrt (nXLength * nXLength + nYLength * nYLength) + 0.5) ;
					nXLength = m_nStampAnnWndRTXPos - m_nStampAnnWndLTXPos ;
					nYLength = m_nStampAnnWndRTYPos - m_nStampAnnWndLTYPos ;
					// Approximate
					m_stTextSize.cx = (long) (Math.sqrt (nXLength * nXLength + nYLength * nYLength) + 0.5) ;
				}
				// The height is rescaled, then window corners are rebuilt, then document positions
				// are derived from them, in that order.
				if (bFromNewAttribs || (bZoomChange && m_bFirstTime != true))
				{
					FindTextRect () ;
					FindAnnWndCoords () ;
					FindDocCoords () ;
				}
				
				m_bPrevIsImage = false ;
			}
		}
		
		// Normalises the box so LT is smaller than RB on each axis, then pads it by half the
		// zoomed border width.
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

		// Recording the zoom and clearing the first-time flag stop the next call from measuring
		// again.
		m_fPrevZoom = m_fZoomFactor ;
		m_nPrevWidth = m_nWidth ;
		m_bFirstTime = false ;
	}

	/**
	 * Outlines the window box and writes the display text at the LB corner in m_nTextColor with
	 * the static default font; returns 0.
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
	


	public void CreatePenPoints() {
		
	}

	public void CalculateWingPoints() {
		
	}

	int stampIndex;
	public int getStampIndex() {
		return stampIndex;
	}

	public String getStampText() {
		return textLine;
	}

	/**
	 * Needs a non-null image and the scaled sizes set beforehand; a negative size keeps the aspect
	 * ratio.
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
	 * Set by MSAnnotation_Save for a rotated page: writeStamp then takes the rectangle and
	 * tmpAngle instead of the document start point and the angles.
	 */
	boolean isStampcropRotated;
	int tmpAngle;

	/**
	 * Draws the stamp onto the page at the given scale: the box from the document start to end
	 * point, turned by the stamp angle about its top-left corner, filled unless transparent, then
	 * its border and the text in the border colour.
	 */
	public long Draw(BufferedImage bi, Graphics g, double scale, int nRotation, int nImageWidth, int nImageHeight, boolean invert, boolean isGrayScaleAnnotations)
	{
		mZoomFactor = scale;
		m_nRotation = nRotation;
		int color = m_nColor;
		int fillColor = m_nFillColor;
		// bi must use an IndexColorModel or the cast throws ClassCastException, and getReds writes
		// one entry per palette index, so a palette of more than two entries overflows the array.
		if (isGrayScaleAnnotations) {
			byte[] red = new byte[2];
			((IndexColorModel) bi.getColorModel()).getReds(red);
			// If palette entry 0 has red 0, the border is white and the fill black; otherwise the
			// reverse.
			color = (red[0] == 0) ? Color.white.getRGB() : Color.black.getRGB();
			fillColor = (red[0] == 0) ? Color.black.getRGB() : Color.white.getRGB();
		}
		if (invert) {
			// Inverts every bit, alpha included; Color(int) ignores the alpha byte, so 0x00FF0000
			// becomes 0xFF00FFFF and paints as 0x00FFFF.
			color = ~color;
			fillColor = ~fillColor;
		}
		// The box runs from the smaller to the larger coordinate: start (100,40) and end (60,90)
		// at scale 0.5 give x 30, y 20, width 20 and height 25.
		int nXStart = (int) (Math.min(m_nDocStartXPos, m_nDocEndXPos) * scale);
		int nYStart = (int) (Math.min(m_nDocStartYPos, m_nDocEndYPos) * scale);
		int nWidth = (int) (Math.abs(m_nDocEndXPos - m_nDocStartXPos) * scale);
		int nHeight = (int) (Math.abs(m_nDocEndYPos - m_nDocStartYPos) * scale);
		// correct for unequal horizontal and vertical resolution, as MSCircleBox does
		if (xRes > yRes) {
			// With xRes 300 and yRes 200, y 20 becomes 13; only the axis with the lower resolution
			// is shrunk.
			nYStart = (int) ((float) nYStart * yRes / xRes);
			nHeight = (int) ((float) nHeight * yRes / xRes);
		} else if (yRes > xRes) {
			nXStart = (int) ((float) nXStart * xRes / yRes);
			nWidth = (int) ((float) nWidth * xRes / yRes);
		}
		// A copy of the Graphics takes the turn, so the caller's transform is untouched once
		// dispose runs.
		Graphics2D g2d = (Graphics2D) g.create();
		// A positive angle lifts the right end, as in FindAnnWndCoords.
		g2d.rotate(Math.toRadians(-(getAngle() + getStampAngle())), nXStart, nYStart);
		if (!m_bTransparent) {
			g2d.setColor(new Color(fillColor));
			g2d.fillRect(nXStart, nYStart, nWidth, nHeight);
		}
		g2d.setColor(new Color(color));
		// The scaled border is rounded: 5 at scale 0.5 gives 3. A stroke of at least 1 pixel is
		// drawn whenever m_nWidth is positive, and nBorder also insets the text.
		int nBorder = (int) (m_nWidth * scale + 0.5);
		if (m_nWidth > 0) {
			g2d.setStroke(new BasicStroke(Math.max(nBorder, 1)));
			g2d.drawRect(nXStart, nYStart, nWidth, nHeight);
		}
		// The font size scales with the page, 12 at scale 0.5 giving 6; the baseline sits one
		// ascent below the inner border, so the text starts inside the box.
		if (textLine != null && annotationFont != null) {
			g2d.setFont(annotationFont.deriveFont((float) (annotationFont.getSize2D() * scale)));
			FontMetrics fm = g2d.getFontMetrics();
			g2d.drawString(textLine, nXStart + nBorder, nYStart + nBorder + fm.getAscent());
		}
		g2d.dispose();
		return 0;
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
	 * The free turn of the stamp on top of getAngle(); MSAnnotation_Save writes their sum.
	 */
	public int getStampAngle()
	{
		return m_nStampAngle;
	}
	/**
	 * Changes m_nAngle, which getAngle reports, not m_nStampAngle, which getStampAngle reports.
	 */
	public void setStampAngle(int pageRotation) 
	{
		// The page rotation index adds 270, 180 or 90 degrees. 90 with index 1 gives 360 and then
		// 0. A negative angle stays negative
		// after the remainder.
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
