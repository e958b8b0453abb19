/*
 * Draws and keeps in place a rectangle (m_nType 12), an oval (11) or a filled translucent
 * rectangle (3) as an annotation component over a page image. SetAll loads document coordinates,
 * widths and colors from an ANNOTATIONVALUES record, turning each color round by swapping its red
 * and blue bytes. SetAnnWndPos maps the document coordinates into window pixels from an origin and
 * a zoom. ZoomAnnotation and RotateAnnotation rebuild the component's size and location from the
 * unscaled O-prefixed coordinates, and RotateAnnotation scales by the mZoomFactor that
 * ZoomAnnotation last stored. paint then draws inside whatever bounds those calls left, and clone
 * copies the state field by field into a new, unlinked object.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;

/**
 * One annotation object whose m_nType picks the shape that paint draws; the static fields below
 * are shared by every instance and hold the defaults per annotation kind.
 */
public class MSCircleBox extends MSAnnotation
{
	/* 
	 * These variables hold the default state of 
	 * Circle/Box/Highlight annotations
	 */
	public static int m_nDefaultBoxWidth = 10;
	/**
	 * Despite the m_b prefix, the transparency defaults are ints, not booleans.
	 */
	public static int m_bDefaultBoxTransparent = 0;
	public static int m_nDefaultBoxBorderColor = 0xff00;
	public static int m_nDefaultBoxFillColor = 0xff00;
	public static boolean m_bDefaultBoxApplyNow = false;
	public static boolean m_bDefaultBoxDWM=false;
	
	public static int m_nDefaultCircleWidth = 10;
	public static int m_bDefaultCircleTransparent =0;
	public static int m_nDefaultCircleBorderColor = 0xff00;
	public static int m_nDefaultCircleFillColor = 0xff00;
	public static boolean m_bDefaultCircleApplyNow = false;
	public static boolean m_bDefaultCircleDWM=false;
	
	public static int m_nDefaultHighlightBorderColor = 0xffff;
	public static int m_nDefaultHighlightFillColor = 0xffff;
	public static boolean m_bDefaultHighlightApplyNow = false;	
	public static boolean m_bDefaultHighlightDWM=false;
	
	/**
	 * The three m_nPrev fields are set by SetAll to the same values as the current width and
	 * colors, so they keep the values as loaded; clone carries them over.
	 */
	public int m_nPrevWidth;
	public int m_nPrevBorderColor;
	public int m_nPrevFillColor;
	public boolean m_bPropertiesChanged = false;
	
	/*************************************************************************
	 * Constructor
	 *************************************************************************/
	public MSCircleBox(int nType)
	{
		// m_nType alone selects the paint branch; only 12, 11 and 3 draw anything.
		m_nType = nType;
		m_bDWM=false;
	}
	/*************************************************************************
	 * Return annotation rectangle
	 *************************************************************************/
	public Rectangle getRectangle()
	{
		// Returns the live rect field, so a caller that changes the returned Rectangle changes
		// this annotation's bounds.
		return rect;
	}
	
	/*************************************************************************
	 * Return annotation border color
	 *************************************************************************/
	public int getBorderColor()
	{
		// m_nColor holds the border color after SetAll's red/blue byte swap, and paint passes it
		// straight to new Color(int).
		return m_nColor;
	}
	
	/*************************************************************************
	 * Return Annotation fill color
	 *************************************************************************/
	public int getFillColor()
	{
		return m_nFillColor;
	}
	
	/*************************************************************************
	 * Return annotation transparency flag
	 *************************************************************************/
	public boolean isTransparent()
	{
		return m_bTransparent;
	}
	
	/*************************************************************************
	 * Return annotation font
	 *************************************************************************/
	public Font getFont()
	{
		// This annotation kind carries no font, pen points, text or angle, so these getters return
		// null or 0.
		return null;
	}

	/*************************************************************************
	 * Return vector of points for pencil type annotation
	 *************************************************************************/
	public Vector getPenPoints()
	{
		return null;
	}
	
	public String getText()
	{
		return null;
	}
	
	/*************************************************************************
	 * Return rotation angle of annotation
	 *************************************************************************/
	public int getAngle()
	{
		return 0;
	}
	
	public int getBorderWidth()
	{
		// m_nBorderWidth, not m_nWidth: zoom, rotation and setPoints reset m_nWidth to the component
		// width.
		return m_nBorderWidth;
	}
	
	/*************************************************************************
	 * Set all annotation properties
	 *************************************************************************/
	public long SetAll(ANNOTATIONVALUES stAnnValues)
	{
		m_bTransparent = stAnnValues.bTransparent;
		m_nDocStartXPos = stAnnValues.nXStartDocPos;
		m_nDocStartYPos = stAnnValues.nYStartDocPos;
		m_nDocEndXPos = stAnnValues.nXEndDocPos;
		m_nDocEndYPos = stAnnValues.nYEndDocPos;
		
		// The origin is the start corner, not the smaller corner, while width and height are
		// absolute differences; start (100,50) with end (40,80) gives a rect at (100,50), 60 wide
		// and 30 high.
		rect = new Rectangle(m_nDocStartXPos,m_nDocStartYPos,
		        Math.abs(m_nDocStartXPos-m_nDocEndXPos),
		        Math.abs(m_nDocStartYPos-m_nDocEndYPos));
		// The float width is truncated, so 2.9 becomes 2; the same value seeds the previous,
		// current, original and scaled border widths.
		m_nPrevWidth = (int)stAnnValues.fWidth;
		m_nWidth = (int)stAnnValues.fWidth;
		m_nOBorderWidth =  (int)stAnnValues.fWidth;
		m_nBorderWidth =  (int)stAnnValues.fWidth;
		// swap red and blue bytes, keep the high byte
		m_nPrevBorderColor = ((stAnnValues.nBorderColor & 0xff000000) |
		        				(stAnnValues.nBorderColor & 0x00ff00) |
		        				((stAnnValues.nBorderColor & 0x0000ff)<<16) |
		        				((stAnnValues.nBorderColor & 0xff0000)>>16));
		// Same swap as above: 0x00112233 becomes 0x00332211, because green and the top byte stay
		// while the low and third bytes trade places. The 0xff0000 mask runs before the right
		// shift, so the sign bit never spreads.
		m_nColor = ((stAnnValues.nBorderColor & 0xff000000) |
						(stAnnValues.nBorderColor & 0x00ff00) |
						((stAnnValues.nBorderColor & 0x0000ff)<<16) |
						((stAnnValues.nBorderColor & 0xff0000)>>16));
		
		// The fill color gets the same red/blue swap as the border color.
		m_nPrevFillColor = ((stAnnValues.nFillColor & 0xff000000) |
						(stAnnValues.nFillColor & 0x00ff00) |
						((stAnnValues.nFillColor & 0x0000ff)<<16) |
						((stAnnValues.nFillColor & 0xff0000)>>16));
		m_nFillColor = ((stAnnValues.nFillColor & 0xff000000) |
						(stAnnValues.nFillColor & 0x00ff00) |
						((stAnnValues.nFillColor & 0x0000ff)<<16) |
						((stAnnValues.nFillColor & 0xff0000)>>16));
		m_nTotAnnotations = stAnnValues.nTotAnnotations;
		m_nPageNo = stAnnValues.nPageNo;
		m_pchObjectName = stAnnValues.pchObjectName;
		// Reads index 3 of the object name, so the name array must have at least four entries; a
		// shorter one throws ArrayIndexOutOfBoundsException and a null one throws
		// NullPointerException.
		m_nCurAnnNum = m_pchObjectName[3];//get ann index
		// Every path returns 0.
		return 0;
	}
	
	/*************************************************************************
	 * calculate change annotation position in window
	 *************************************************************************/
	public void SetAnnWndPos(float fNewOriginX,float fNewOriginY,
	        float fDiffX,float fDiffY,int nWndDiffX,int nWndDiffY
			,boolean bFromNewAttribs,float fZoomFactor)
	{
		// The zoom is stored on the object as well as used here.
		m_fZoomFactor = fZoomFactor;
		
		m_nOriginX = (int)(fNewOriginX);
		m_nOriginY = (int)(fNewOriginY);
		
		// calculate the window extents of the annotation
		m_nAnnWndStartXPos = (int)((m_nDocStartXPos-fNewOriginX)*
				m_fZoomFactor+0.5);
		m_nAnnWndStartYPos = (int)((m_nDocStartYPos-fNewOriginY)*
				m_fZoomFactor+0.5);
		
		m_nAnnWndEndXPos = (int)((m_nDocEndXPos-fNewOriginX)*
				m_fZoomFactor+0.5);
		m_nAnnWndEndYPos = (int)((m_nDocEndYPos-fNewOriginY)*
				m_fZoomFactor+0.5);
		
		// LT takes the smaller and RB the larger of start and end on each axis, so the box is the
		// same whichever corner the drag began from.
		m_nLTXPos = m_nAnnWndStartXPos;
		if(m_nLTXPos>m_nAnnWndEndXPos)
			m_nLTXPos = m_nAnnWndEndXPos;
		
		m_nRBXPos = m_nAnnWndEndXPos;
		if(m_nRBXPos<m_nAnnWndStartXPos)
			m_nRBXPos = m_nAnnWndStartXPos;
		
		m_nLTYPos = m_nAnnWndStartYPos;
		if(m_nLTYPos>m_nAnnWndEndYPos)
			m_nLTYPos = m_nAnnWndEndYPos;
		
		m_nRBYPos = m_nAnnWndEndYPos;
		if(m_nRBYPos<m_nAnnWndStartYPos)
			m_nRBYPos = m_nAnnWndStartYPos;
		
		// Each edge grows outward by half of m_nWidth times the zoom, rounded; with m_nWidth 10
		// and zoom 2, LT 30 becomes 20 and RB 90 becomes 100. m_nWidth is whatever SetAll,
		// ZoomAnnotation or RotateAnnotation last wrote.
		m_nLTXPos = (int)(m_nLTXPos-m_fZoomFactor*(m_nWidth)/2.0+0.5);
		m_nLTYPos = (int)(m_nLTYPos-m_fZoomFactor*(m_nWidth)/2.0+0.5);
		m_nRBXPos = (int)(m_nRBXPos+m_fZoomFactor*(m_nWidth)/2.0+0.5);
		m_nRBYPos = (int)(m_nRBYPos+m_fZoomFactor*(m_nWidth)/2.0+0.5);
	}
	
	
	public void ZoomAnnotation(double scale)
	{
		// mZoomFactor is stored here so that RotateAnnotation scales with the same factor.
		mZoomFactor = scale;
		// Scaled positions come from the unscaled O coordinates each time, so repeated zooms do
		// not build up rounding error.
		m_nXStart = rect.x = (int)(m_nOXStart*scale);
		m_nYStart = rect.y = (int)(m_nOYStart*scale);
		m_nXEnd = (int)(m_nOXEnd*scale);
		m_nYEnd = (int)(m_nOYEnd*scale);
		
		m_nBorderWidth = (int)(m_nOBorderWidth*scale);
		
		// Half the scaled border, truncated: a border of 5 gives a tolerance of 2.
		m_nBorderTolerance = m_nBorderWidth/2;
		
		rect.width = (int)(ORect.width*scale);
		rect.height = (int)(ORect.height*scale);
		
		// The component is the scaled rect plus one full border width, which leaves half a border
		// on each side; ORect 100x40 with border 4 at scale 1.5 gives border 6, rect 150x60 and a
		// component of 156x66.
		m_nWidth = rect.width + m_nBorderWidth;
		m_nHeight = rect.height + m_nBorderWidth;
	
		setSize(m_nWidth, m_nHeight);
		// The component is moved up and left by the tolerance, so the stroke centred on the rect
		// edge stays inside the component.
		setLocation(m_nXStart-m_nBorderTolerance, m_nYStart-m_nBorderTolerance);
	}
	
	/*************************************************************************
	 * function to create pen points for pencil annotation
	 *************************************************************************/
	public void CreatePenPoints()
	{}
	
	/*************************************************************************
	 * function to calculate line annotation wings point
	 *************************************************************************/
	public void CalculateWingPoints()
	{}
	
	public void addTextArea()
    {}
	
	/*************************************************************************
	 * Paint annotation object
	 *************************************************************************/
	public void paint(Graphics g)
	{
		// The cast assumes the Graphics passed in is a Graphics2D, as AWT painting normally
		// supplies.
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		
		if(m_nType == 12)
		{
		    if(isTransparent())
		    {
		    	// ac, set outside this class, applies its alpha only when the transparency flag is
		    	// on.
		    	g2d.setComposite(ac);
		    }
		    int nWidth = this.m_nBorderWidth;
		    Paint pPaint = new Color(getFillColor());
		    g2d.setPaint(pPaint);
		    // The fill is inset by one full border width on every side, so the border stroke
		    // covers its edge.
		    g2d.fillRect(nWidth, nWidth, getWidth()-2*nWidth, getHeight()-2*nWidth);
		    
		    
		    pPaint = new Color(getBorderColor());
		    g2d.setPaint(pPaint);		    
		    BasicStroke bs = new BasicStroke(nWidth);
		    g2d.setStroke(bs);
		    // A BasicStroke is centred on the path, so an offset of nWidth/2 puts the outer edge
		    // of the stroke on the component edge; with a 156x66 component and nWidth 6,
		    // drawRect(3,3,150,60) covers 0 to 156 across.
		    g2d.drawRect(nWidth/2,nWidth/2, getWidth()-nWidth, getHeight()-nWidth);
		}
		else if(m_nType == 11)
		{
			if(isTransparent())
		    {
		    	g2d.setComposite(ac);
		    }
			int nWidth = this.m_nBorderWidth;
			Paint pPaint = new Color(getFillColor());
			g2d.setPaint(pPaint);
			// The oval uses the same inset fill and half-width stroke offset as the rectangle
			// branch.
			g2d.fillOval(nWidth, nWidth, getWidth()-2*nWidth, getHeight()-2*nWidth);
			
			pPaint = new Color(getBorderColor());
		    g2d.setPaint(pPaint);		    
		    BasicStroke bs = new BasicStroke(nWidth);
		    g2d.setStroke(bs);
		    g2d.drawOval(nWidth/2,nWidth/2, getWidth()-nWidth, getHeight()-nWidth);
		}
		else if(m_nType == 3)
		{
			// Highlight ignores the border width, so it is drawn from 0,0
			g2d.setComposite(ac);
			// Unlike the other two branches, this one applies the composite whatever the
			// transparency flag says.
			Paint pPaint = new Color(getFillColor());
			g2d.setPaint(pPaint);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		}
        // Leaves the graphics context in paint mode once drawing is done.
        g2d.setPaintMode();
	}
	
	/*************************************************************************
	 * Function to rotate the annotation
	 * for correct location
	 *************************************************************************/
	public void RotateAnnotation(int nRotation,int nWidth, int nHeight)
	{
		 // These scaled copies of the current O coordinates use mZoomFactor and are the input to
		 // the case 1, 2 and 3 mappings. nWidth and nHeight serve as the scaled extents of the
		 // area being rotated, and dividing them by mZoomFactor gives unscaled extents.
		 int nXStart = (int)(m_nOXStart*mZoomFactor);
		 int nYStart = (int)(m_nOYStart*mZoomFactor);
		 int nXEnd = (int)(m_nOXEnd*mZoomFactor);
		 int nYEnd = (int)(m_nOYEnd*mZoomFactor);
		 int temp;
	     
	     // Each case maps the current coordinates once; case 0 only rescales without moving the
	     // box. A value outside 0 to 3 matches no case, but m_nRotation is still overwritten at
	     // the end.
	     switch(nRotation)
	     {
	     case 0:// no rotation
	    	 m_nWidth = (int)(m_nOWidth*mZoomFactor);
		     m_nHeight = (int)(m_nOHeight*mZoomFactor);
		     
		     setSize(m_nWidth,m_nHeight);
		     
		     // The inner rect is the component minus one scaled border width, and ORect is the
		     // same in unscaled units.
		     this.rect.width = m_nWidth - (int)(m_nOBorderWidth*mZoomFactor);
		     this.rect.height = m_nHeight - (int)(m_nOBorderWidth*mZoomFactor);
		     
		     this.ORect.width = m_nOWidth - m_nOBorderWidth;
		     this.ORect.height = m_nOHeight - m_nOBorderWidth;
		     
			m_nXStart = nXStart;
			m_nYStart = nYStart;
			m_nXEnd = nXEnd;
			m_nYEnd = nYEnd;
			
			m_nOXStart = m_nOXStart;
			m_nOYStart = m_nOYStart;
			m_nOXEnd = m_nOXEnd;
			m_nOYEnd = m_nOYEnd;
			
			this.rect.x = m_nXStart;
			this.rect.y = m_nYStart;
			
			this.ORect.x = m_nOXStart;
			this.ORect.y = m_nOYStart;
			
			nXStart =	(int)(m_nStartOX*mZoomFactor);
			nYStart = 	(int)(m_nStartOY*mZoomFactor);
			nXEnd = 	(int)(m_nEndOX*mZoomFactor);
			nYEnd = 	(int)(m_nEndOY*mZoomFactor);
		
			// These four swaps put start at or before end on each axis, for both scaled and
			// unscaled coordinates. rect and ORect are moved only when a swap happens, because
			// they already hold the start corner otherwise.
			if(m_nXStart>m_nXEnd)
			{
				temp = m_nXStart;
				m_nXStart = this.rect.x = m_nXEnd;
				m_nXEnd = temp;
			}
			
			if(m_nYStart>m_nYEnd)
			{
				temp = m_nYStart;
				m_nYStart = this.rect.y = m_nYEnd;
				m_nYEnd = temp;
			}
			
			if(m_nOXStart>m_nOXEnd)
			{
				temp = m_nOXStart;
				m_nOXStart = this.ORect.x = m_nOXEnd;
				m_nOXEnd = temp;
			}
			
			if(m_nOYStart>m_nOYEnd)
			{
				temp = m_nOYStart;
				m_nOYStart = this.ORect.y = m_nOYEnd;
				m_nOYEnd = temp;
			}
			
			// bHorizontal flips unless the previous m_nRotation equals the value checked here,
			// which differs in each case.
			if(m_nRotation != 2)
				bHorizontal = !bHorizontal;
			
			 // m_nBorderTolerance comes from the last ZoomAnnotation, keeping the stroke inside
			 // the component.
			 setLocation(m_nXStart-m_nBorderTolerance, m_nYStart-m_nBorderTolerance);
			 this.repaint();
			 break;
			 
	     case 1://90 rotate
	    	 // A quarter turn swaps the scaled size, and the unscaled width and height are swapped
	    	 // in place so that later calls see the turned shape.
	    	 m_nWidth = (int)(m_nOHeight*mZoomFactor);
		     m_nHeight = (int)(m_nOWidth*mZoomFactor);
		     temp = m_nOHeight;
		     m_nOHeight = m_nOWidth;
		     m_nOWidth = temp;
		     
		     setSize(m_nWidth,m_nHeight);
		     
		     this.rect.width = m_nWidth - (int)(m_nOBorderWidth*mZoomFactor);
		     this.rect.height = m_nHeight - (int)(m_nOBorderWidth*mZoomFactor);
		     
		     this.ORect.width = m_nOWidth - m_nOBorderWidth;
		     this.ORect.height = m_nOHeight - m_nOBorderWidth;
		     
		     // Quarter turn: x' = nHeight - y and y' = x. With nHeight 800, start (100,50) and end
		     // (300,150) map to (750,100) and (650,300), and the swap below then makes the X start
		     // 650.
		     m_nXStart = nHeight -nYStart;
		     m_nYStart = nXStart;
		     temp = m_nOXStart;
		     // The unscaled mapping uses nHeight/mZoomFactor truncated to int; 800 at zoom 2 gives
		     // 400.
		     m_nOXStart = (int)(nHeight/mZoomFactor)-m_nOYStart;
		     m_nOYStart = temp;
		     m_nXEnd = nHeight -nYEnd;
			 m_nYEnd = nXEnd;
			 temp = m_nOXEnd;
			 m_nOXEnd = (int)(nHeight/mZoomFactor)-m_nOYEnd;
			 m_nOYEnd = temp;
			 
			 this.rect.x = m_nXStart;
			 this.rect.y = m_nYStart;
			
			 this.ORect.x = m_nOXStart;
			 this.ORect.y = m_nOYStart;
			
			nXStart =	(int)(m_nStartOX*mZoomFactor);
			nYStart = 	(int)(m_nStartOY*mZoomFactor);
			nXEnd = 	(int)(m_nEndOX*mZoomFactor);
			nYEnd = 	(int)(m_nEndOY*mZoomFactor);
			
			if(m_nXStart>m_nXEnd)
			{
				temp = m_nXStart;
				m_nXStart = this.rect.x = m_nXEnd;
				m_nXEnd = temp;
			}
			
			if(m_nYStart>m_nYEnd)
			{
				temp = m_nYStart;
				m_nYStart = this.rect.y = m_nYEnd;
				m_nYEnd = temp;
			}
			
			if(m_nOXStart>m_nOXEnd)
			{
				temp = m_nOXStart;
				m_nOXStart = this.ORect.x = m_nOXEnd;
				m_nOXEnd = temp;
			}
			
			if(m_nOYStart>m_nOYEnd)
			{
				temp = m_nOYStart;
				m_nOYStart = this.ORect.y = m_nOYEnd;
				m_nOYEnd = temp;
			}
			
			if(m_nRotation != 3)
				bHorizontal = !bHorizontal;
			
			 setLocation(m_nXStart-m_nBorderTolerance, m_nYStart-m_nBorderTolerance);
			 this.repaint();
			 break;
			 
	     case 2://180 rotate
	    	 m_nWidth = (int)(m_nOWidth*mZoomFactor);
		     m_nHeight = (int)(m_nOHeight*mZoomFactor);
		     
		     setSize(m_nWidth,m_nHeight);
		     
		     this.rect.width = m_nWidth - (int)(m_nOBorderWidth*mZoomFactor);
		     this.rect.height = m_nHeight - (int)(m_nOBorderWidth*mZoomFactor);
		     
		     this.ORect.width = m_nOWidth - m_nOBorderWidth;
		     this.ORect.height = m_nOHeight - m_nOBorderWidth;
		     
			// Half turn mirrors both axes against nWidth and nHeight; the size is unchanged, so
			// width and height are not swapped.
			m_nXStart = nWidth-nXStart;
			m_nYStart = nHeight -nYStart;
			
			m_nOXStart = (int)(nWidth/mZoomFactor)-m_nOXStart;
			m_nOYStart = (int)(nHeight/mZoomFactor) - m_nOYStart;
			
			m_nXEnd = nWidth -nXEnd;
			m_nYEnd = nHeight -nYEnd;
			
			m_nOXEnd = (int)(nWidth/mZoomFactor)-m_nOXEnd;
			m_nOYEnd = (int)(nHeight/mZoomFactor) - m_nOYEnd;
			
			this.rect.x = m_nXStart;
			this.rect.y = m_nYStart;
		
			 this.ORect.x = m_nOXStart;
			 this.ORect.y = m_nOYStart;
				
			 nXStart =	(int)(m_nStartOX*mZoomFactor);
			 nYStart = 	(int)(m_nStartOY*mZoomFactor);
			 nXEnd = 	(int)(m_nEndOX*mZoomFactor);
			 nYEnd = 	(int)(m_nEndOY*mZoomFactor);
			 
			if(m_nXStart>m_nXEnd)
			{
				temp = m_nXStart;
				m_nXStart = this.rect.x = m_nXEnd;
				m_nXEnd = temp;
			}
			
			if(m_nYStart>m_nYEnd)
			{
				temp = m_nYStart;
				m_nYStart = this.rect.y = m_nYEnd;
				m_nYEnd = temp;
			}
			
			if(m_nOXStart>m_nOXEnd)
			{
				temp = m_nOXStart;
				m_nOXStart = this.ORect.x = m_nOXEnd;
				m_nOXEnd = temp;
			}
			
			if(m_nOYStart>m_nOYEnd)
			{
				temp = m_nOYStart;
				m_nOYStart = this.ORect.y = m_nOYEnd;
				m_nOYEnd = temp;
			}
			
			if(m_nRotation != 0)
				bHorizontal = !bHorizontal;
			
			 setLocation(m_nXStart-m_nBorderTolerance, m_nYStart-m_nBorderTolerance);
			 this.repaint();
			 break;
			 
	     case 3://270 rotate
	    	 // Three-quarter turn swaps the size as case 1 does, but maps x' = y and y' = nWidth -
	    	 // x.
	    	 m_nWidth = (int)(m_nOHeight*mZoomFactor);
		     m_nHeight = (int)(m_nOWidth*mZoomFactor);
		     temp = m_nOWidth;
		     m_nOWidth = m_nOHeight;
		     m_nOHeight = temp;
		     
		     setSize(m_nWidth,m_nHeight);
		     
		     this.rect.width = m_nWidth - (int)(m_nOBorderWidth*mZoomFactor);
		     this.rect.height = m_nHeight - (int)(m_nOBorderWidth*mZoomFactor);
		     
		     this.ORect.width = m_nOWidth - m_nOBorderWidth;
		     this.ORect.height = m_nOHeight - m_nOBorderWidth;
		     
			m_nXStart = nYStart;
			m_nYStart = nWidth -nXStart;
			temp = m_nOXStart;
			m_nOXStart = m_nOYStart;
			m_nOYStart = (int)(nWidth/mZoomFactor) - temp;
			
			m_nXEnd = nYEnd;
			m_nYEnd = nWidth -nXEnd;
			temp = m_nOXEnd;
			m_nOXEnd = m_nOYEnd;
			m_nOYEnd = (int)(nWidth/mZoomFactor) - temp;
			
			this.rect.x = this.m_nXStart;
			this.rect.y = this.m_nYStart;
			
			this.ORect.x = this.m_nOXStart;
			this.ORect.y = this.m_nOYStart;
			
			nXStart =	(int)(m_nStartOX*mZoomFactor);
			nYStart = 	(int)(m_nStartOY*mZoomFactor);
			nXEnd = 	(int)(m_nEndOX*mZoomFactor);
			nYEnd = 	(int)(m_nEndOY*mZoomFactor);
			 
			if(m_nXStart>m_nXEnd)
			{
				temp = m_nXStart;
				m_nXStart = this.rect.x = m_nXEnd;
				m_nXEnd = temp;
			}
			
			if(m_nYStart>m_nYEnd)
			{
				temp = m_nYStart;
				m_nYStart = this.rect.y = m_nYEnd;
				m_nYEnd = temp;
			}
			
			if(m_nOXStart>m_nOXEnd)
			{
				temp = m_nOXStart;
				m_nOXStart = this.ORect.x = m_nOXEnd;
				m_nOXEnd = temp;
			}
			
			if(m_nOYStart>m_nOYEnd)
			{
				temp = m_nOYStart;
				m_nOYStart = this.ORect.y = m_nOYEnd;
				m_nOYEnd = temp;
			}
			
			if(m_nRotation != 1)
				bHorizontal = !bHorizontal;
			
			 setLocation(m_nXStart-m_nBorderTolerance, m_nYStart-m_nBorderTolerance);
			 this.repaint();
			 break;
	     }
	     // Stored after the switch, so the bHorizontal tests above compare against the rotation
	     // from the previous call.
	     m_nRotation = nRotation;
    }
	
	/*************************************************************************
	 * create manual copy of object
	 *************************************************************************/
	public Object clone()
	{
		// Builds the copy through the constructor, then sets each field by hand instead of calling
		// Object.clone.
		MSCircleBox objCircleBox = new MSCircleBox(m_nType);
		objCircleBox.g_nFunCallCount = this.g_nFunCallCount;
		objCircleBox.m_nTextColor = this.m_nTextColor;
		if(this.annotationFont != null)
		{
			// The font is rebuilt from its name, style and size only.
			objCircleBox.annotationFont = new Font(this.annotationFont.getName(), 
					this.annotationFont.getStyle(), this.annotationFont.getSize());
		}
		objCircleBox.m_bTransparent = this.m_bTransparent;
		if(this.rect != null)
			objCircleBox.rect = (Rectangle)(this.rect.clone());
		objCircleBox.m_nFillColor = this.m_nFillColor;
		if(this.textLine != null)
			objCircleBox.textLine = new String(this.textLine);
		objCircleBox.m_bIsParentOnlyIoca = this.m_bIsParentOnlyIoca;
		objCircleBox.m_bIsParentOnlyPtoca = this.m_bIsParentOnlyPtoca;
		objCircleBox.m_fXIocaResInch = this.m_fXIocaResInch;
		objCircleBox.m_fYIocaResInch = this.m_fYIocaResInch;
		objCircleBox.m_nAnnWndStartXPos = this.m_nAnnWndStartXPos;
		objCircleBox.m_nAnnWndEndXPos = this.m_nAnnWndEndXPos;
		objCircleBox.m_nAnnWndStartYPos = this.m_nAnnWndStartYPos;
		objCircleBox.m_nAnnWndEndYPos = this.m_nAnnWndEndYPos;
		if(pu8RevInt != null)
			objCircleBox.pu8RevInt = this.pu8RevInt.clone();
		objCircleBox.m_nWidth = this.m_nWidth;
		objCircleBox.m_nHeight = this.m_nHeight;
		objCircleBox.m_nColor = this.m_nColor;
		objCircleBox.m_nPrevColor = this.m_nPrevColor;
		objCircleBox.nYSize = this.nYSize;
		objCircleBox.nXSize = this.nXSize;
		objCircleBox.m_nPrevWidth = this.m_nPrevWidth;
		if(this.m_pchObjectName != null)
			objCircleBox.m_pchObjectName = this.m_pchObjectName.clone();
		objCircleBox.m_nTotAnnotations = this.m_nTotAnnotations;
		objCircleBox.m_nCurAnnNum = this.m_nCurAnnNum;
		objCircleBox.m_nType = this.m_nType;
		objCircleBox.m_nParentFileType = this.m_nParentFileType;
		objCircleBox.m_nPageNo = this.m_nPageNo;
		objCircleBox.m_nThumbOriginX = this.m_nThumbOriginX;
		objCircleBox.m_nThumbOriginY = this.m_nThumbOriginY;
		objCircleBox.m_fZoomFactor = this.m_fZoomFactor;
		objCircleBox.m_fThumbZoomFactor = this.m_fThumbZoomFactor;
		objCircleBox.m_fBmpZoomFactor = this.m_fBmpZoomFactor;
		objCircleBox.m_nImageWidth = this.m_nImageWidth;
		objCircleBox.m_nImageHeight = this.m_nImageHeight;
		objCircleBox.m_nThumbImgWidth = this.m_nThumbImgWidth;
		objCircleBox.m_nThumbImgHeight = this.m_nThumbImgHeight;
		objCircleBox.m_nImageRotate0Width = this.m_nImageRotate0Width;
		objCircleBox.m_nImageRotate0Height  = this.m_nImageRotate0Height;
		objCircleBox.m_bSizeChanged = this.m_bSizeChanged;
		objCircleBox.m_bSelected = this.m_bSelected;
		objCircleBox.m_bMirror = this.m_bMirror;
		objCircleBox.m_bApplyNow = this.m_bApplyNow;
		objCircleBox.m_bAnyChange = this.m_bAnyChange;
		objCircleBox.m_bRotateToSave = this.m_bRotateToSave;
		objCircleBox.m_bRotateWithImg = this.m_bRotateWithImg;
		objCircleBox.m_bTextEditing = this.m_bTextEditing;
		objCircleBox.m_nRotate = this.m_nRotate;
		objCircleBox.m_bDWM = this.m_bDWM;
		objCircleBox.m_nXRes = this.m_nXRes;
		objCircleBox.m_nYRes = this.m_nYRes;
		objCircleBox.m_bIsModca = this.m_bIsModca;
		objCircleBox.m_bAllAnnCreated = this.m_bAllAnnCreated;
		// The copy starts out linked to no neighbour or next page, and nAnnIndex is set to -1
		// below.
		objCircleBox.m_pNext = null;
		objCircleBox.m_pPrevious = null;
		objCircleBox.m_pNextPage = null;
		objCircleBox.m_bWndPosAssigned= this.m_bWndPosAssigned;
		// The bits reference is shared with the source, not copied.
		objCircleBox.m_pvBits = this.m_pvBits;
		objCircleBox.m_nLTXPos = this.m_nLTXPos;
		objCircleBox.m_nRBXPos = this.m_nRBXPos;
		objCircleBox.m_nLTYPos = this.m_nLTYPos;
		objCircleBox.m_nRBYPos  = this.m_nRBYPos;
		objCircleBox.nXDocStartPos = this.nXDocStartPos;
		objCircleBox.nYDocStartPos = this.nYDocStartPos;
		objCircleBox.m_nWndWidth = this.m_nWndWidth;
		objCircleBox.m_nWndHeight = this.m_nWndHeight;
		objCircleBox.m_nDocStartXPos = this.m_nDocStartXPos;
		objCircleBox.m_nDocStartYPos = this.m_nDocStartYPos;
		objCircleBox.m_nDocEndXPos = this.m_nDocEndXPos;
		objCircleBox.m_nDocEndYPos = this.m_nDocEndYPos;
		objCircleBox.m_nOriginX = this.m_nOriginX;
		objCircleBox.m_nOriginY = this.m_nOriginY;
		objCircleBox.nPageN0 = this.nPageN0;
		objCircleBox.m_fTempDocStartXPos = this.m_fTempDocStartXPos;
		objCircleBox.m_fTempDocStartYPos = this.m_fTempDocStartYPos;
		objCircleBox.m_fTempDocEndXPos = this.m_fTempDocEndXPos;
		objCircleBox.m_fTempDocEndYPos = this.m_fTempDocEndYPos;
		objCircleBox.m_nRotation = this.m_nRotation;
		objCircleBox.mZoomFactor = this.mZoomFactor;
		objCircleBox.nAnnIndex = -1;
		objCircleBox.m_nOXStart = this.m_nOXStart;
		objCircleBox.m_nOYStart = this.m_nOYStart;
		objCircleBox.m_nOXEnd = this.m_nOXEnd;
		objCircleBox.m_nOYEnd = this.m_nOYEnd;
		objCircleBox.m_nXtempstart1 = this.m_nXtempstart1;
		objCircleBox.m_nYtempstart1 = this.m_nYtempstart1;
		objCircleBox.m_nXtempend1 = this.m_nXtempend1;
		objCircleBox.m_nYtempend1 = this.m_nYtempend1;
		objCircleBox.m_nOWidth = this.m_nOWidth;
		objCircleBox.m_nOHeight = this.m_nOHeight;
		
		objCircleBox.m_nBorderWidth = this.m_nBorderWidth;
		objCircleBox.m_nBorderTolerance = this.m_nBorderTolerance;
		objCircleBox.m_nOBorderWidth = this.m_nOBorderWidth;
		objCircleBox.m_nOBorderTolerance = this.m_nOBorderTolerance;
		objCircleBox.m_nStartOX = this.m_nStartOX;
		objCircleBox.m_nStartOY = this.m_nStartOY;
		objCircleBox.m_nEndOX = this.m_nEndOX;
		objCircleBox.m_nEndOY = this.m_nEndOY;
		objCircleBox.m_nXStart = this.m_nXStart;
		objCircleBox.m_nYStart = this.m_nYStart;
		objCircleBox.m_nXEnd = this.m_nXEnd;
		objCircleBox.m_nYEnd = this.m_nYEnd;
		objCircleBox.bHorizontal = this.bHorizontal;
		objCircleBox.bVertical = this.bVertical;
		objCircleBox.bOHorizontal = this.bOHorizontal;
		objCircleBox.bOVertical = this.bOVertical;
		if(this.ORect != null)
			objCircleBox.ORect = (Rectangle)this.ORect.clone();
		// The composite is rebuilt from this object's rule and alpha, so ac must be non-null here
		// or a NullPointerException is thrown.
		objCircleBox.ac = AlphaComposite.getInstance(this.ac.getRule(),this.ac.getAlpha());
		objCircleBox.bInvertVertical = this.bInvertVertical;
		objCircleBox.bInvertHorizontal = this.bInvertHorizontal;
		objCircleBox.m_nPrevWidth = this.m_nPrevWidth;
		objCircleBox.m_nPrevBorderColor = this.m_nPrevBorderColor;
		objCircleBox.m_nPrevFillColor = this.m_nPrevFillColor;
		objCircleBox.m_bPropertiesChanged = this.m_bPropertiesChanged;
		
		return objCircleBox;
	}
}
