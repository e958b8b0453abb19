/*
 * Loads a downloaded image into memory and serves it as scaled, rotated copies. LoadPage and
 * loadFile both poll the shared FileDownLoad until its data is joined, and rethrow any download
 * failure the loader has stored. loadFile decodes the bytes once with ImageIO into bufImg and
 * fills the shared IFDBLOCK with the size and raw pixel bytes. It must run before getIfdBlock,
 * getImage or getRotatedImage, because those read ifd and bufImg. getImage scales the size stored
 * in ifd in place, and Rotate replaces the pixel bytes stored there.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class MSWbmp{
	int m_width, m_height, m_nBitsPerPixel, m_nXResolution, m_nYResolution;
	InputStream fis = null;
	byte imageData[] = null, newimageData[] = null;
	IndexColorModel ICM = null;
	FileDownLoad fileDownload = null;

	/**
	 * Shared result block: loadFile creates and sizes it, getImage rescales its size, and Rotate
	 * replaces its pixel bytes.
	 */
	IFDBLOCK ifd;
	
	int m_nBytesPerLine; int nNoofColorsused=0;
	int m_nCompression;
	BufferedImage bufImg;
	Image img;
	boolean m_bLoaded = false;
	boolean bi565;
	
	byte[] m_fileData = null;
	ByteArrayInputStream buf;
	public MSWbmp(FileDownLoad fdl)
	{
		fileDownload = fdl;	
	}
	
	public void LoadPage() throws Exception
	{
		// Each pass marks m_isCon on m_o2, waits at most 10 ms on its monitor, then rethrows a
		// stored download exception; an interrupt is swallowed and the loop keeps polling.
		while(!fileDownload.bConcatenated){
			synchronized(fileDownload.m_o2){
				fileDownload.m_o2.m_isCon = true;
				try
				{
					fileDownload.m_o2.wait(10);
					if (fileDownload.m_isException)
						throw fileDownload.m_Exception;
				}catch(InterruptedException e){}
			}
		}
		m_fileData =  fileDownload.TotalFileData;
	}
	/**
	 * Unlike LoadPage, any failure here is printed and swallowed, so callers cannot tell a failed
	 * decode from a good one except by ifd or bufImg being unset.
	 */
	public void loadFile(int pageNo,double scale,int rotation,boolean check)
	{ 
	  	try{			
			while(!fileDownload.bConcatenated){
				synchronized(fileDownload.m_o2){
					fileDownload.m_o2.m_isCon = true;
					try
					{
						fileDownload.m_o2.wait(10);
						if (fileDownload.m_isException)
							throw fileDownload.m_Exception;
					}catch(InterruptedException e){}
				}
			}
		int length=fileDownload.TotalFileData.length;
		byte data[]=new byte[length];
			// Decoding happens only on the first call; later calls reuse bufImg and only reset the
			// size, which getImage then scales again.
			if(buf==null||bufImg==null)
			{
				ifd=new IFDBLOCK();
				for(int i=0;i<length;i++)
					data[i]=(byte)((fileDownload.TotalFileData[i])&0xff);
				buf = new ByteArrayInputStream(data);
				bufImg = ImageIO.read(buf);
				// The cast fails unless the decoded raster is byte-backed; ImageIO.read also
				// returns null when no reader fits, and both cases end in the catch below.
				ifd.pu8ImageData = ((DataBufferByte)bufImg.getRaster().getDataBuffer()).getData();
			}
			 ifd.nWidth=bufImg.getWidth();
			 ifd.nHeight=bufImg.getHeight();
			 ifd.ICM=null;
			 buf.close();
	  	}
	  	catch(Exception e){e.printStackTrace();}	
		
	}
	
	public IFDBLOCK getIfdBlock()
	{
		// The resolution is set to 96 on every call, and the shared block itself is returned, so
		// callers see later changes to it.
		ifd.unXRes = 96;
		
		ifd.unYRes = 96;
			
		return ifd;
	}
	
	public Image getImage(double scale,int rotation)
	{	
			// Adding 0.5 rounds to the nearest pixel, e.g. 333 * 0.5 = 166.5, plus 0.5 gives 167.
			ifd.nWidth = (int)(ifd.nWidth*scale+0.5);
			ifd.nHeight = (int)(ifd.nHeight*scale+0.5);
		int temp=0;
		BufferedImage tempImage=null,buffimg=null;
		try
		{
				// Quarter turns 1 and 3 swap width and height for the target; any rotation outside
				// 0 to 3 returns null, as does any swallowed exception.
				switch(rotation)
				{
				case 0:
					img = bufImg.getScaledInstance(ifd.nWidth,ifd.nHeight,Image.SCALE_FAST);
					buffimg = new BufferedImage(ifd.nWidth,ifd.nHeight,BufferedImage.TYPE_INT_RGB);
					buffimg.getGraphics().drawImage(img,0,0,null);
					break;
				case 1:
					tempImage = Rotate(bufImg,scale,1);
					img = tempImage.getScaledInstance(ifd.nHeight,ifd.nWidth,Image.SCALE_FAST);
					buffimg = new BufferedImage(ifd.nHeight,ifd.nWidth,BufferedImage.TYPE_INT_RGB);
					buffimg.getGraphics().drawImage(img,0,0,null);
					break;
				case 2:
					tempImage = Rotate(bufImg,scale,2);
					img = tempImage.getScaledInstance(ifd.nWidth,ifd.nHeight,Image.SCALE_FAST);
					buffimg = new BufferedImage(ifd.nWidth,ifd.nHeight,BufferedImage.TYPE_INT_RGB);
					buffimg.getGraphics().drawImage(img,0,0,null);
					break;
				case 3:
					tempImage = Rotate(bufImg,scale,3);
					img = tempImage.getScaledInstance(ifd.nHeight,ifd.nWidth,Image.SCALE_FAST);
					buffimg = new BufferedImage(ifd.nHeight,ifd.nWidth,BufferedImage.TYPE_INT_RGB);
					buffimg.getGraphics().drawImage(img,0,0,null);
					break;
					
				}
			}catch(Exception e){}
			
			tempImage=null;
			img=null;
		
			return (Image)buffimg;	
	}
	
	private BufferedImage Rotate(BufferedImage biSrc, double scale, int rotate)
	{
		try
		{
			BufferedImage biDest = null,imm=null;
			int nWidth = biSrc.getWidth();
			int nHeight = biSrc.getHeight();

			// Each pivot keeps the result at the origin: for 90 degrees about (h/2, h/2), a point
			// (x, y) goes to (h - y, x), so a 4x2 image fills a 2x4 area from (0, 0).
			AffineTransform at = new AffineTransform();
			switch(rotate)
			{
			case 0:
				break;
			case 1:
				at.rotate(((Math.PI/2)*rotate),nHeight/2.0, nHeight/2.0);
				break;
			case 2:
				at.rotate(((Math.PI/2)*rotate),nWidth/2.0,nHeight/2.0);
				break;
			case 3:
				at.rotate(((Math.PI/2)*rotate),nWidth/2.0,nWidth/2.0);
				break;
			}
			BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

			// With a null destination, filter allocates a compatible image sized to the
			// transformed bounds.
			biDest = bio.filter(biSrc, biDest);
			
			
			// Side effect: the pixel bytes in ifd now describe the rotated image, even for
			// rotation 0.
			ifd.pu8ImageData = ((DataBufferByte)biDest.getRaster().getDataBuffer()).getData();
			return biDest;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		return null;
	}

	private BufferedImage Rotate180(BufferedImage biSrc){
	
	    
		try{
			int nWidth = biSrc.getWidth();
			int nHeight = biSrc.getHeight();
			int index=0;
			BufferedImage biDest = getBufferedImage(nWidth,nHeight,24,BufferedImage.TYPE_INT_RGB);
			DataBuffer dbSrc = biSrc.getRaster().getDataBuffer();
			DataBuffer dbDest = biDest.getRaster().getDataBuffer();
			int dbSize = dbSrc.getSize()-1;
			int i = dbSize;
			int j = 0;

			// Reverses the element order: destination element j takes source element size-1-j.
			while ( i >= 0)
			{
				dbDest.setElem(j, dbSrc.getElem(i--));
				j++;
			}
			return biDest;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	private BufferedImage Rotate270(BufferedImage biSrc){
	
	    
		try{
			int nWidth = biSrc.getWidth();
			int nHeight = biSrc.getHeight();
			int index=0;
			BufferedImage biDest = getBufferedImage(nHeight,nWidth,24,BufferedImage.TYPE_INT_RGB);
			
			DataBuffer dbSrc = biSrc.getRaster().getDataBuffer();
			DataBuffer dbDest = biDest.getRaster().getDataBuffer();
		      
			for(int i=0;i<nWidth;i++){
				for(int j=0;j<nHeight;j++){
					// Source element nWidth*(j+1)-1-i is row j, column nWidth-1-i, so destination
					// rows are source columns taken from right to left; with width 3, the first
					// element copied is element 2.
					dbDest.setElem(index++, dbSrc.getElem(nWidth*(j+1)-1- i));
					
				}
			}
			
				
			return biDest;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	private BufferedImage getBufferedImage(int nWidth, int nHeight, int nColorDepth, int nIndex)
	{
		   BufferedImage m_img=null;
		   try
		   {
		       // Allocates an indexed byte image three times wider than nWidth.
		       m_img = new BufferedImage(nWidth*3,nHeight,BufferedImage.TYPE_BYTE_INDEXED);
		   }
		   catch( Exception e)
		   {
		       e.printStackTrace();
		   }
		   return m_img;
	}
	
	public BufferedImage getRotatedImage(int rotate)
	{
		double scale1 = 0;
		BufferedImage tempImage=null;
		
		// Any value outside 0 to 3 leaves tempImage null.
		switch(rotate)
		{
		case 0:
			tempImage = Rotate(bufImg,scale1,0);
			break;
		case 1:
			tempImage = Rotate(bufImg,scale1,1);
			break;
		case 2:
			tempImage = Rotate(bufImg,scale1,2);	
			break;
		case 3:
			tempImage = Rotate(bufImg,scale1,3);
			break;
		}
		return tempImage;
	}
}
