/*
 * Holds one page's decoded image and its display state: pixel buffer, size, colour depth,
 * resolution, rotation, crop offset, annotations, and links back to its part and document. rotate
 * only changes a quarter-turn count. crop reads that count to map a rectangle given in rotated
 * coordinates back onto the stored buffer, then replaces ImageBuffer and the size fields with the
 * cropped region. crop, burn and createCopy all set pageModified. createCopy builds a duplicate
 * that shares the pixel buffer.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class Page 
{

	public Page(){}
    /**
     * Page numbers arrive one-based and are stored zero-based, so PageNum 3 gives m_iPageNum 2.
     * createCopy passes m_iPageNum + 1 so it lands on the same value.
     */
    public Page( Object Part, int PageNum, int fileType )
    {
        m_Part = Part;
        m_iActualPageNo = m_iPageNum = PageNum - 1;
        nFileType = fileType;
    }
    public void rotate(int rotateBy)
    {
        // Counts quarter turns, kept in 0..3 for non-negative input: 3 + 2 = 5, and 5 % 4 = 1.
        // Java's % keeps the sign, so a negative total stays negative and matches no case in
        // crop's switch.
        m_iRotation += rotateBy;
        m_iRotation = m_iRotation % 4;       
    }
    Point m_cropStart = new Point( 0, 0 );
    public void crop( Rectangle rec )
    {
        // Records the requested corner before rec is changed. rec is modified in place, so the
        // caller's Rectangle ends up in buffer coordinates.
        m_cropStart.move( rec.x, rec.y );
      int oWidth = rec.width, oHeight = rec.height;
        byte[] imgData = ImageBuffer; 
        // The row stride comes from the buffer length, so ImageHeight must be nonzero and must
        // match the buffer.
        int BytesInRow = ImageBuffer.length / ImageHeight;
        int count = 0, temp = 0;
        int width = (int) rec.getWidth(), height = (int) rec.getHeight(), xst = rec.x, yst = rec.y;
        
        switch( m_iRotation )
        {
	        case 0: break;
	        // Maps the on-screen rectangle back to the unrotated buffer and swaps width and
	        // height. For example, ImageHeight 100 and rec (10, 20, 30, 40) become (20, 60, 40,
	        // 30).
	        case 1: temp = rec.x;		// 90 degree clockwise
	        		rec.x = rec.y;
	        		rec.y = ImageHeight - temp - rec.width;
	        		
	        		temp = rec.width;
	        		rec.width = rec.height;
	        		rec.height = temp;
	        		break;
	        // A half turn mirrors both corners. With ImageWidth 200, x 10 and width 30, x becomes
	        // 160.
	        case 2: rec.x = ImageWidth - rec.x - rec.width;		// 180 degree clockwise
	        		rec.y = ImageHeight - rec.y - rec.height; 
	        		break;
	        case 3: temp = rec.y;
	        		rec.y = rec.x;
	        		rec.x = ImageWidth - temp - rec.height;
	        		
	        		temp = rec.width;
					rec.width = rec.height;
					rec.height = temp;	
					break; 
        }
        xst = rec.x;
        yst = rec.y;
        width = rec.width;
        height = rec.height;
        int mod = 0;
        if( ColorDepth == 1 )
        {
        	// At 1 bit per pixel, x is rounded to the nearest multiple of 8: x 13 becomes 16 and x
        	// 12 becomes 8. The width is truncated to whole bytes, so width 30 copies 3 bytes and
        	// rec.width becomes 24.
        	mod = rec.x % 8;
        	if( mod > 4 )
        		rec.x += 8 - mod;
        	else
        		rec.x -= mod;    
        	xst = rec.x / 8;
        	width = rec.width / 8;
        	rec.width = width * 8;
        }
        else 
        if( ColorDepth == 4 )
        {
        	// At 4 bits per pixel, an odd x moves one pixel right so the copy starts on a byte
        	// boundary. The width is rounded down to an even count.
        	mod = rec.x % 2;
        	if( mod > 0 )
        		rec.x += 1;
        	xst = rec.x / 2;
        	width = rec.width / 2;
        	rec.width = width * 2;
        }
        else 
        if( ColorDepth == 24 )
        {
        	// A 24-bit pixel takes three bytes. Any other depth falls through and copies one byte
        	// per pixel.
        	xst *= 3;	
        	width *= 3;
        }
        // The start point accumulates, so repeated crops add their offsets in buffer coordinates.
        m_StartPoint.x += rec.x;
        m_StartPoint.y += rec.y;
        
        ImageBuffer = new byte[ width * rec.height ];
        try
        {
        	for( int i = rec.y; i < rec.height + rec.y; ++i )
        	{	
        		for( int j = xst; j <  width + xst; ++j )
        		{	
        			try
        			{
        				// count is incremented before the source read can fail. An out-of-range
        				// byte is therefore left zero, and the following bytes keep their
        				// positions.
        				ImageBuffer[ count++ ] = imgData[ i * BytesInRow + j ]; 
        			}
        			catch( Exception ex )
        			{
        			}
        		}
        	}
        }catch(Exception oEx ){
        	oEx.printStackTrace();
        	}
        // The original size is overwritten as well, so the cropped region becomes the new
        // baseline. The values are in stored, unrotated orientation.
        originalImageWidth = ImageWidth = (int) rec.getWidth();
        originalImageHeight = ImageHeight = (int) rec.getHeight();
        pageModified = true;
        m_bCropped = true;
    }
    
	public void burn() {
		this.m_bAnnotationBurned = true;
		pageModified = true;
	}
	
	/**
	 * Shallow copy. ImageBuffer, IFD, vectors and the document are shared with this
	 * page. m_cropStart and m_StartPoint are new Points. The annotation list is a new Vector holding the same
	 * elements.
	 */
	public Page createCopy(boolean burnFlag) {
		
		Page oCopyPage = new Page(this.m_Part, this.m_iPageNum+1, nFileType);
		oCopyPage.m_bAnnotationBurned = this.m_bAnnotationBurned;
		oCopyPage.m_bCropped = this.m_bCropped;
		oCopyPage.pageStreamFile = this.pageStreamFile;
		oCopyPage.m_cropStart = new Point(this.m_cropStart.x, this.m_cropStart.y);
		oCopyPage.m_iRotation = this.m_iRotation;
		oCopyPage.DocObj = this.DocObj;
		oCopyPage.DocPageNo = this.DocPageNo;
		oCopyPage.PartNo = this.PartNo;
		oCopyPage.PartPageNo = this.PartPageNo;
		oCopyPage.ImageHeight = this.ImageHeight;
		oCopyPage.ImageWidth = this.ImageWidth;
		oCopyPage.originalImageWidth = this.originalImageWidth;
		oCopyPage.originalImageHeight = this.originalImageHeight;
		oCopyPage.nOriginalXRes = this.nOriginalXRes;
		oCopyPage.nOriginalYRes = this.nOriginalYRes;
		oCopyPage.ColorDepth = this.ColorDepth;
		oCopyPage.UncompSize = this.UncompSize;
		oCopyPage.nFileType = this.nFileType;
		oCopyPage.Compression = this.Compression;
		oCopyPage.ICM = this.ICM;
		
		// The copy gets the annotation object only when burning is requested or already done.
		// Otherwise m_pAnn stays null.
		if(burnFlag || oCopyPage.m_bAnnotationBurned )
		    oCopyPage.m_pAnn = this.m_pAnn;

		oCopyPage.ImageBuffer = this.ImageBuffer;
		oCopyPage.ImageCountVector = this.ImageCountVector;
		oCopyPage.PtocaIndexes = this.PtocaIndexes;
		oCopyPage.isOurClrTbl = this.isOurClrTbl;
		oCopyPage.m_nXResolution = this.m_nXResolution;
		oCopyPage.m_nYResolution = this.m_nYResolution;
		oCopyPage.m_isPtoca = this.m_isPtoca;
		oCopyPage.m_Part = this.m_Part;
		oCopyPage.m_iPageNum = this.m_iPageNum;
		oCopyPage.m_iActualPageNo = this.m_iActualPageNo;
		oCopyPage.m_isLoaded = this.m_isLoaded;
		oCopyPage.m_bTextBurnedIn = this.m_bTextBurnedIn;
		oCopyPage.m_Ifd = this.m_Ifd;
		oCopyPage.m_StartPoint = new Point(this.m_StartPoint.x, this.m_StartPoint.y);
		// A copy is always marked modified, whatever the source's flag says.
		oCopyPage.pageModified = true;
		oCopyPage.nThres = this.nThres;
		if( pageAnnotations != null )
		{
			// A new Vector means that adding or removing annotations on the copy leaves the
			// source's list unchanged.
			oCopyPage.pageAnnotations = new Vector( );
			for(Iterator itr = this.pageAnnotations.iterator(); itr.hasNext() ; )
			{
				oCopyPage.pageAnnotations.add( itr.next() );
			}
			
		}
		return oCopyPage;
	}
    
	public Vector pageAnnotations;
	public int ImageHeight, ImageWidth;
	public int resImageHeight, resImageWidth;
	public int tempResImageHeight, tempResImageWidth;
	/**
	 * Temporary and original resolutions start at -1 until they are assigned.
	 */
	public int nTempXRes = -1, nTempYRes = -1;
	public int originalImageHeight, originalImageWidth;
	public int tempImageHeight, tempImageWidth;
	public int nOriginalXRes= -1;
	public int nOriginalYRes = -1;
	public int ColorDepth, nOriginalColorDepth, UncompSize, nFileType, Compression;
	public byte[] ImageBuffer = null;
	public IndexColorModel ICM = null;
	public MSAnnotation m_pAnn = null;
	Vector ImageCountVector = null;
	Vector PtocaIndexes = null;
	boolean isOurClrTbl = false;
	int m_nXResolution, m_nYResolution;
	boolean m_isPtoca;
	public int nPhotometric = 0;
	public int no_Of_Strips;
	public IFDBLOCK m_Ifd;
	IFDBLOCK copyIfd;
    public Object m_Part;
    public int m_iPageNum;
    public int m_iActualPageNo;
    public boolean m_isLoaded;
    public int m_iRotation;
    boolean m_bCropped;
    boolean pageModified;
    boolean m_bAnnotationBurned;
    boolean m_bTextBurnedIn;
    Point m_StartPoint = new Point( 0, 0 );
    public Document DocObj;
    public int DocPageNo;
    public int PartNo;
    public int PartPageNo = -1;
    public int nThres;
    boolean isAnnotationAppended;
    public boolean isEnhanced = false;
    /** Set while getPageImage renders the page; DrawAnnotations reads it. */
    boolean isForGetImage = false;
    StreamingFile pageStreamFile;
    /**
     * LinkedHashMap keeps its entries in insertion order.
     */
    public LinkedHashMap imgOperHashMap = new LinkedHashMap(); 

    public byte[] compData;
}
