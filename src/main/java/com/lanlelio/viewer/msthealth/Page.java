/*
 * Crops, rotates and copies a document page whose pixels sit in a raw byte buffer. rotate only
 * adds quarter turns to m_iRotation, and crop later reads that value to map a rectangle from the
 * turned view back onto the unturned buffer. For packed bit depths, crop also aligns the rectangle
 * to whole bytes, then copies the chosen rows into a new buffer. crop, burn and createCopy all set
 * pageModified.
 */
package com.lanlelio.viewer.msthealth;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class Page extends com.lanlelio.viewer.mstech.Page
{
	boolean pageModified, isForGetImage=false;	
	IFDBLOCK copyIfd;
	
	// The public page fields (sizes, buffer, part, rotation, annotations...) are mstech.Page's own,
	// which the PDF writer reads; only those it keeps package-private are declared again here.
	public boolean ptocaLoaded=true;
		
	Vector jpgImgIndex=null;
	Vector ImageCountVector=null;		
	Vector PtocaIndexes=null;			

	boolean isOurClrTbl=false;
	int m_nXResolution;				
	int m_nYResolution;				
	boolean m_isPtoca;

	boolean m_bCropped;
	boolean m_bAnnotationBurned;
	boolean m_bTextBurnedIn;
	Point m_StartPoint = new Point(0,0); 
	Point m_cropStart = new Point(0,0);	
	boolean isAnnotationAppended;
	
	public Page()
	{
	}
	
	public Page(Object part, int pageNum, int fileType)
	{
		m_Part = part;
		m_iPageNum = pageNum-1;
		nFileType = fileType;		
	}
	
	@Override
	public void rotate(int iDegrees)
	{
		// Rotation counts quarter turns, so 3 plus 2 gives 5, which is reduced to step 1.
		m_iRotation += iDegrees;
		m_iRotation %= 4;//keep the rotation step within 0..3
	}
	
	@Override
	public void crop(Rectangle rectCrop)
	{
		// The origin is stored as the caller gave it, before remapping, and rectCrop itself is
		// changed in place, so the caller sees the remapped, aligned values afterwards.
		m_cropStart.move(rectCrop.x, rectCrop.y);

		int oWidth = rectCrop.width, oHeight = rectCrop.height;
		byte[] imgData = ImageBuffer; 
		// The row stride comes from the whole buffer, so every row of the current buffer is taken
		// to have the same byte length.
		int BytesInRow = ImageBuffer.length / ImageHeight;
		
		int count = 0, temp=0, width=rectCrop.width, height=rectCrop.height, xst=rectCrop.x, yst=rectCrop.y;
		int mod = 0;
		
		// For a quarter turn with ImageHeight 100, x 10, y 20, width 30, height 40 becomes x 20, y
		// 60, width 40, height 30.
		switch(m_iRotation)
		{
		case 1://90 degree
			temp = rectCrop.x;
			rectCrop.x = rectCrop.y;
			rectCrop.y = (ImageHeight-temp) - rectCrop.width;
			temp = rectCrop.width;
			rectCrop.width = rectCrop.height;
			rectCrop.height = temp;
			break;

		case 2://180 degree
			rectCrop.x = ImageWidth-rectCrop.x-rectCrop.width;
			rectCrop.y = ImageHeight-rectCrop.y-rectCrop.height;
			break;
		case 3://270 degree
			temp = rectCrop.y;
			rectCrop.y = rectCrop.x;
			rectCrop.x  = (ImageWidth-temp) - rectCrop.height;
			temp = rectCrop.width;
			rectCrop.width = rectCrop.height;
			rectCrop.height = temp;
			break;
		
		default:
			break;
		}
			
		xst = rectCrop.x;
		yst = rectCrop.y;
		width = rectCrop.width;
		height = rectCrop.height;

		if(ColorDepth == 1)
		{
			
			// One-bit pixels pack eight to a byte, so x rounds to the nearest multiple of 8 (13
			// becomes 16, which is byte 2) and the width drops to whole bytes (20 becomes 16).
			mod = rectCrop.x % 8;
			if(mod > 4)
				rectCrop.x += 8-mod;
			else
				rectCrop.x -= mod;
			
			xst = rectCrop.x / 8;
			width = rectCrop.width / 8;
			rectCrop.width = width * 8;
		}
		else if(ColorDepth == 4)
		{
			// Four-bit pixels pack two to a byte, so an odd x moves right by one and an odd width
			// loses its last pixel.
			mod = rectCrop.x % 2;
			if(mod > 0)
				rectCrop.x++;
			xst = rectCrop.x /2;
			width = rectCrop.width / 2;
			
			rectCrop.width = width * 2;
		}
		
		else if(ColorDepth == 24)
		{
			xst  = xst*3;
			width  = width*3;
		}
		
		// The offsets add up over repeated crops, each measured after byte alignment.
		m_StartPoint.x += rectCrop.x;
		m_StartPoint.y += rectCrop.y;
		
		ImageBuffer = new byte[width * rectCrop.height];
		
		try
		{
			for(int i=rectCrop.y; i < rectCrop.height+rectCrop.y; i++)
			{
				for(int j=xst; j < (width+xst); j++)
				{
					try
					{
						// A read outside the source buffer is skipped, and the target byte stays
						// zero.
						ImageBuffer[count++] = imgData[i * BytesInRow + j];
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		originalImageWidth = ImageWidth = rectCrop.width;
		originalImageHeight = ImageHeight = rectCrop.height;
		pageModified = true;
		m_bCropped = true;
	}
	
	@Override
	public void burn()
	{
		m_bAnnotationBurned = true;
		pageModified = true;
	}

	@Override
	public Page createCopy(boolean copyAnnotation)
	{
		// The constructor subtracts one from the page number, so this adds it back. The copy
		// shares ImageBuffer and the index vectors but gets new Point objects, and since crop
		// assigns a fresh array, cropping either page leaves the other's pixels alone.
		Page page = new Page(m_Part, m_iPageNum+1, nFileType);
		page.m_bAnnotationBurned = m_bAnnotationBurned;
		page.m_bCropped = m_bCropped;
		page.m_cropStart = new Point(m_cropStart.x, m_cropStart.y);
		page.m_iRotation = m_iRotation;
		page.DocObj = DocObj;
		page.DocPageNo = DocPageNo;
		page.PartNo = PartNo;
		page.PartPageNo = PartPageNo;
		page.ImageHeight = ImageHeight;
		page.ImageWidth = ImageWidth;
		page.originalImageWidth = originalImageWidth;
		page.originalImageHeight = originalImageHeight;
		page.nOriginalXRes = nOriginalXRes;
		page.nOriginalYRes = nOriginalYRes;
		page.ColorDepth = ColorDepth;
		page.UncompSize = UncompSize;
		page.nFileType = nFileType;
		page.Compression = Compression;
		page.ICM = ICM;
		page.ImageBuffer = ImageBuffer;

		page.jpgImgIndex = jpgImgIndex;
		page.ImageCountVector = ImageCountVector;
		page.PtocaIndexes = PtocaIndexes;
		page.isOurClrTbl = isOurClrTbl;
		page.m_nXResolution = m_nXResolution;
		page.m_nYResolution = m_nYResolution;
		page.m_isPtoca = m_isPtoca;

		page.m_Part = m_Part;
		page.m_iPageNum = m_iPageNum;
		page.m_isLoaded = m_isLoaded;
		page.m_bTextBurnedIn = m_bTextBurnedIn;
		page.m_Ifd = m_Ifd;
		page.m_StartPoint = new Point(m_StartPoint.x, m_StartPoint.y);
		
		page.pageModified = true;
		
		return page;
		
	}
}
