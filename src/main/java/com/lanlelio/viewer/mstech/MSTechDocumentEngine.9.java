package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.OutputStream;
import java.util.Vector;

public class MSTechDocumentEngine {
    private boolean allowUnMasking = true;
    int m_nPageNo;

	public void writePage(Object hPage, int rotation, double scale, boolean enhance, boolean invert, boolean withAnnotations, OutputStream output, String destMimeType) throws java.io.IOException, MSTViewerException {
		if (hPage == null)
			throw new MSTViewerException("Null Page Handle in writePage");
		if (output == null)
			throw new MSTViewerException("Null OutputStream in writePage");
		try {
			Page tempPg = (Page)hPage;
		// Here we only get the bitmap data, and use the image engine
		// to convert to the destination formats.
			if( tempPg.m_bAnnotationBurned )
				withAnnotations = true;
			// Sizes and buffers for this call go into a fresh Page, so the handle's own fields
			// stay as they were. The TIFF and MO:DCA cases still write decoded depth, size and
			// palette back to tempPg.
			Page PageObj = new Page(null, 0, 0);
			PageObj.m_StartPoint = tempPg.m_StartPoint;
			PageObj.m_bCropped = tempPg.m_bCropped;

			IFDBLOCK orgIfd = null;
			IFDBLOCK IfdBlock = new IFDBLOCK();
			MSGifSave GifObj = null;
			byte[] RedClrTbl = null, GreenClrTbl= null, BlueClrTbl= null;
			PageObj.nFileType = tempPg.nFileType;
			boolean masking = false;
			// The page's stored rotation is added before reducing to 0..3. For example, a
			// requested 3 plus a stored 2 gives 5 % 4 = 1, so width and height swap.
			rotation += tempPg.m_iRotation; 
			rotation = rotation % 4;
			// Masking applies only when unmasking is disallowed, the page has annotations, and the
			// caller did not ask for them. With allowUnMasking left at true, this method never
			// masks.
			if (!(this.allowUnMasking) && tempPg.m_pAnn != null && !withAnnotations) masking = true;
			else masking = false;
			BufferedImage buff = null;

			// Decode from the source file only when the page has no in-memory buffer and is not
			// cropped. Otherwise, use the buffer already held by tempPg.
			if (tempPg.m_isLoaded == false && tempPg.m_bCropped == false) {

				switch( tempPg.nFileType) {
					case 1 : // BMP
							MSBmp BmpObj = (MSBmp)tempPg.m_Part;
							IfdBlock = BmpObj.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nImageWidth;
							PageObj.ImageHeight = IfdBlock.nImageHeight;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = IfdBlock.nColorDepth;
							PageObj.ICM = IfdBlock.ICM;
							PageObj.m_pAnn = tempPg.m_pAnn;
							break;
					case 2 : // TIFF
							MSTiff TiffObj = (MSTiff)tempPg.m_Part;
							TiffObj.DecompTiffImage(tempPg.m_iPageNum, scale, enhance,rotation ,true);
							IfdBlock = TiffObj.getIfdBlock(tempPg.m_iPageNum);
							PageObj.ImageWidth = Math.abs(IfdBlock.nWidth);
							PageObj.ImageHeight = Math.abs(IfdBlock.nHeight);
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = tempPg.ColorDepth = IfdBlock.nColorDepth;
							PageObj.ICM = (IfdBlock.ICM);
							PageObj.m_pAnn = tempPg.m_pAnn;
							PageObj.isOurClrTbl = IfdBlock.isOurClrTbl;
							writeImageWithAnn(IfdBlock,PageObj,scale,rotation,output,invert,withAnnotations,enhance,masking);
							// Once written, the decoded buffer is no longer referenced from either
							// object.
							PageObj.ImageBuffer = null;
							IfdBlock.pu8ImageData = null;
							return;
					case 3 : // MO:DCA
							MSModca ModcaObj = (MSModca)tempPg.m_Part;
							tempPg.ImageCountVector = new Vector();
							tempPg.PtocaIndexes = new Vector();

							// Anything thrown while loading is swallowed. m_isPtoca then keeps its
							// previous value, and the IFD block is still read.
							try {
								tempPg.m_isPtoca = ModcaObj.LoadImageObject(tempPg.m_iPageNum,1,tempPg.ImageCountVector,tempPg.PtocaIndexes);					

							} catch(Throwable e) {}
							IfdBlock = ModcaObj.getIfdBlock(tempPg.m_iPageNum);
							// The chain copies nImageWidth into nWidth first, then into both page
							// objects.
							PageObj.ImageWidth = tempPg.ImageWidth = (IfdBlock.nWidth = IfdBlock.nImageWidth);
							PageObj.ImageHeight = tempPg.ImageHeight = (IfdBlock.nHeight = IfdBlock.nImageHeight);
							PageObj.ColorDepth = tempPg.ColorDepth = IfdBlock.nColorDepth;
							PageObj.ICM =  tempPg.ICM = IfdBlock.ICM;
							m_nPageNo = PageObj.m_iPageNum;
							PageObj.m_nXResolution = tempPg.m_nXResolution = IfdBlock.unXRes;
							PageObj.m_nYResolution = tempPg.m_nYResolution = IfdBlock.unYRes;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.m_pAnn = tempPg.m_pAnn;
							break;
					case 4 : // DCX
							MSDcx DcxObj = (MSDcx)tempPg.m_Part;
							DcxObj.LoadFile(scale,enhance,rotation,tempPg.m_iPageNum);

							IfdBlock = DcxObj.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ICM = IfdBlock.ICM;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = tempPg.ColorDepth;
							PageObj.m_pAnn = tempPg.m_pAnn;
							writeImageWithAnn(IfdBlock,PageObj,scale,rotation,output,invert,withAnnotations,enhance,masking);
							PageObj.ImageBuffer = null;
							IfdBlock.pu8ImageData = null;
							return;
					case 5 : // PCX
							MSPcx PcxObj = (MSPcx)tempPg.m_Part;
							PcxObj.ReadPcxHeader(0);
							PcxObj.LoadFile(scale,enhance,rotation,0,0,true);

							IfdBlock = PcxObj.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ICM = IfdBlock.ICM;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = tempPg.ColorDepth;
							PageObj.m_pAnn = tempPg.m_pAnn;

							writeImageWithAnn(IfdBlock,PageObj,scale,rotation,output,invert,withAnnotations,enhance,masking);
							PageObj.ImageBuffer = null;
							IfdBlock.pu8ImageData = null;
							return;
					case 6 : // ASCII
							MSAscii AsciiObj = (MSAscii)tempPg.m_Part;
							// ASCII pages are rendered straight to an image. Its byte raster is
							// then sent as an 8-bit GIF.
							buff = AsciiObj.writePage(tempPg.m_iPageNum, scale, rotation, invert);
							Graphics2D g = (Graphics2D) buff.getGraphics();

							IfdBlock = AsciiObj.getIFDBlock(tempPg.m_iPageNum);				
							PageObj.ICM = IfdBlock.ICM;
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ColorDepth = 8;
							PageObj.m_pAnn = tempPg.m_pAnn;

							if (withAnnotations ||masking) DrawAnnotations(buff,PageObj.m_pAnn,g,scale,rotation,PageObj,invert,masking,false);
							PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
							
							GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
							GifObj.gdImageGif();
							return;							 
					case 7 : // GIF
							MSGif GifObjMain = (MSGif)tempPg.m_Part;
							IfdBlock = GifObjMain.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ICM = (IfdBlock.ICM);
							PageObj.ColorDepth = tempPg.ColorDepth;
							PageObj.m_pAnn = tempPg.m_pAnn;
							break;
					case 8 : // JPEG
						MSJpeg JpegObj = (MSJpeg)tempPg.m_Part;
						// With no scaling, rotation or inversion, the original file bytes go out
						// unchanged, so nothing is drawn on them.
						if (scale == 1 && rotation == 0 && invert == false) {
							output.write(JpegObj.m_fileData);
							return;
						}
						else{
							JpegObj.writePage_withAnn(tempPg.m_pAnn,tempPg,rotation,invert,scale,output,withAnnotations,masking);
							return;
						}
				}

			} 
			else {
				// Text is burned into the buffer before the buffer is shared with IfdBlock below.
				if( tempPg.m_bTextBurnedIn == false )
					RenderTextOnPage(tempPg);

				IfdBlock = new IFDBLOCK();
				IfdBlock.nWidth = IfdBlock.nImageWidth = PageObj.ImageWidth = tempPg.ImageWidth;
				IfdBlock.nHeight = IfdBlock.nImageHeight = PageObj.ImageHeight = tempPg.ImageHeight;
				IfdBlock.ICM = PageObj.ICM = tempPg.ICM;
				IfdBlock.pu8ImageData = PageObj.ImageBuffer = tempPg.ImageBuffer;
				IfdBlock.nColorDepth = PageObj.ColorDepth = tempPg.ColorDepth;
				PageObj.m_pAnn = tempPg.m_pAnn;
				IfdBlock.nWidth = IfdBlock.nImageWidth;
				IfdBlock.nHeight = IfdBlock.nImageHeight;
				if (PageObj.m_pAnn == null) withAnnotations = false;
			}

		    // With no annotations present, every path below treats withAnnotations as false.
		    if (PageObj.m_pAnn == null) withAnnotations = false;
	        
			// Loaded or cropped TIFF, DCX and PCX pages skip this block, along with its PTOCA
			// handling.
			if (PageObj.nFileType != 2 && PageObj.nFileType != 4 && PageObj.nFileType != 5) {
				IfdBlock.nWidth = IfdBlock.nImageWidth;
				IfdBlock.nHeight = IfdBlock.nImageHeight;

				// PTOCA pages are rasterised first, then their text objects are drawn on top.
				if (tempPg.m_isPtoca == true) { 
					java.awt.image.BufferedImage bimg = null;
					// Depths below 16 go through MSProducer. Deeper images go through MSJpeg,
					// which applies annotations itself.
					if (tempPg.ColorDepth < 16) {
						MSProducer ip = new MSProducer(IfdBlock,rotation,scale,enhance,invert);
						ip.setAnnotations(withAnnotations);
						bimg = ip.getBufferedImage();
					} else {
						MSJpeg MJ = new MSJpeg(IfdBlock.pu8ImageData, tempPg.ImageWidth, tempPg.ImageHeight, tempPg.ColorDepth,((IFDBLOCK)tempPg.m_Ifd).m_isCMYKModel);
						bimg = MJ.getImage(rotation,invert,scale,tempPg.m_pAnn,withAnnotations,tempPg,masking);
					}

					java.awt.Graphics2D g = (java.awt.Graphics2D) bimg.getGraphics();
					MSModca ModcaObj = (MSModca)tempPg.m_Part;
					// When inverting, text is drawn in XOR against white so it flips with the
					// background.
					if (invert) g.setXORMode(java.awt.Color.white);
					java.awt.Dimension d = null;
					// After a quarter turn, the image's width and height are swapped back to the
					// page's unrotated size before being passed on.
					if (rotation == 1 | rotation == 3) d = new java.awt.Dimension(bimg.getHeight(), bimg.getWidth());
					else d = new java.awt.Dimension(bimg.getWidth(), bimg.getHeight()); 
					ModcaObj.drawTextObject(tempPg.m_iPageNum, g, scale, rotation, d);
					if (invert) g.setXORMode(java.awt.Color.black);

					PageObj.ImageWidth = bimg.getWidth();
					PageObj.ImageHeight = bimg.getHeight();

					if (withAnnotations || masking) DrawAnnotations(bimg,PageObj.m_pAnn,g,scale,rotation,PageObj,invert,masking,false);
					// An enhanced 4-bit page scaled below 1.0 comes back as gray bytes, so it is
					// written as a GIF with a linear 256-step gray ramp.
					if (enhance && IfdBlock.nColorDepth == 4 && scale < 1.0) {
						PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(bimg.getRaster().getDataBuffer())).getData();
						PageObj.ImageWidth = bimg.getWidth();
						PageObj.ImageHeight = bimg.getHeight();
						RedClrTbl = new byte[256];
						GreenClrTbl = new byte[256];
						BlueClrTbl= new byte[256];

						for(int z = 0; z < 256; z++) {
							RedClrTbl[z]= (byte)z;
							GreenClrTbl[z]= (byte)z;
							BlueClrTbl[z]= (byte)z;
						} 
						PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
						PageObj.ColorDepth = 8;
						GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
						GifObj.gdImageGif();
						return;
					}
					// RGB results go out as JPEG. Everything else becomes an indexed GIF.
					if (bimg.getType() == java.awt.image.BufferedImage.TYPE_INT_RGB) {
						javax.imageio.ImageIO.write(bimg,"JPG",output);
						return;
					}
					PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(bimg.getRaster().getDataBuffer())).getData();
					RedClrTbl = new byte[256];
					GreenClrTbl = new byte[256];
					BlueClrTbl= new byte[256];
					// If the page carries no palette, the MERGE default is used.
					if (PageObj.ICM ==null) PageObj.ICM = MERGE.GetColorModel();
					PageObj.ICM.getReds(RedClrTbl);
					PageObj.ICM.getGreens(GreenClrTbl);
					PageObj.ICM.getBlues(BlueClrTbl);
					// The palette is rebuilt as exactly 256 entries. Any entries past the source
					// map's size stay zero.
					PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
					PageObj.ColorDepth = 8;

					GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
					GifObj.gdImageGif();
					return;
				}// END of Modca
			}

			// 16- and 24-bit images are written by MSJpeg, which handles rotation, scale and
			// annotations.
			if (IfdBlock.nColorDepth == 24 || IfdBlock.nColorDepth == 16)
			{
				MSJpeg MJ = new MSJpeg(PageObj.ImageBuffer, PageObj.ImageWidth, PageObj.ImageHeight, IfdBlock.nColorDepth,IfdBlock.m_isCMYKModel);
				MJ.writePage_withAnn(tempPg.m_pAnn,PageObj,rotation,invert,scale,output,withAnnotations,masking);
				return;
			}

			if (enhance && IfdBlock.nColorDepth == 4 && scale < 1.0) 	{

				MSProducer ip = new MSProducer(IfdBlock,rotation,scale,enhance,invert);
				ip.setAnnotations(withAnnotations);
				buff = ip.getBufferedImage();
				Graphics gfx = null;
				PageObj.ImageWidth = buff.getWidth();
				PageObj.ImageHeight = buff.getHeight();
				// Gray output without annotations uses a ramp. When inverted, ~z maps index 0 to
				// 255 and index 255 to 0.
				if (!withAnnotations && buff.getType() == BufferedImage.TYPE_BYTE_GRAY) {
					PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
					RedClrTbl = new byte[256];
					GreenClrTbl = new byte[256];
					BlueClrTbl= new byte[256];

					if (invert) {
						for(int z = 0; z < 256; z++) {
							RedClrTbl[z]= (byte)~z;
							GreenClrTbl[z]= (byte)~z;
							BlueClrTbl[z]= (byte)~z;
						}
					} else {
						for(int z = 0; z < 256; z++) {
							RedClrTbl[z]= (byte)z;
							GreenClrTbl[z]= (byte)z;
							BlueClrTbl[z]= (byte)z;
						}
					}
					
					PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
					PageObj.ColorDepth = 8;
					GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
					GifObj.gdImageGif();
					return;
				}
				// Other indexed results keep their own palette and are written as 4-bit GIF.
				if (buff.getType() != BufferedImage.TYPE_INT_RGB) {
					PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
					PageObj.ICM = (IndexColorModel)(buff.getColorModel());
					PageObj.ColorDepth = 4;
					GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
					GifObj.gdImageGif();
					return;

				}
				gfx = buff.getGraphics(); 
				DrawAnnotations(buff,PageObj.m_pAnn,gfx,1.0,rotation,PageObj,invert,false,false);
				javax.imageio.ImageIO.write(buff,"JPG",output);
				return;
			}

			MSProducer ip = new MSProducer(IfdBlock,rotation,scale,enhance,invert);
			ip.setAnnotations(withAnnotations);
			buff = ip.getBufferedImage();

			if (enhance && scale < 1.0 && !withAnnotations && buff.getType() == BufferedImage.TYPE_BYTE_GRAY) {
				PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
				PageObj.ImageWidth = buff.getWidth();
				PageObj.ImageHeight = buff.getHeight();
				RedClrTbl = new byte[256];
				GreenClrTbl = new byte[256];
				BlueClrTbl= new byte[256];
				// For BMP pages that are not inverted, the ramp is reversed: index 0 is white
				// (255) and index 255 is black (0).
				if (tempPg.nFileType == 1 && invert == false) {
					for(int z = 255; z >=0; z--) {
						RedClrTbl[255-z]= (byte)z;
						GreenClrTbl[255-z]= (byte)z;
						BlueClrTbl[255-z]= (byte)z;
					}
				} else {
					for(int z = 0; z < 256; z++) {
						RedClrTbl[z]= (byte)z;
						GreenClrTbl[z]= (byte)z;
						BlueClrTbl[z]= (byte)z;
					}
				}
				PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
				PageObj.ColorDepth = 8;
				GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
				GifObj.gdImageGif();
				return;

			}
			if (rotation == 1 || rotation == 3 ) {
				// The expected output size is rounded to the nearest pixel. For example, 1700x2200
				// at scale 0.5 with rotation 1 gives 1100x850.
				PageObj.ImageWidth = (int)((IfdBlock.nImageHeight * scale) + 0.5) ;
				PageObj.ImageHeight = (int)((IfdBlock.nImageWidth * scale) + 0.5);
			} else {
			    PageObj.ImageWidth = (int)((IfdBlock.nImageWidth * scale) + 0.5) ;
			    PageObj.ImageHeight = (int)((IfdBlock.nImageHeight * scale) + 0.5);
			}

			if (withAnnotations) {
				Graphics gfx = buff.getGraphics(); 
				DrawAnnotations(buff,PageObj.m_pAnn,gfx,scale,rotation,PageObj,invert,false,false);
			}

			if (buff.getType() == BufferedImage.TYPE_INT_RGB) {
			    javax.imageio.ImageIO.write(buff,"JPG",output);
			} else {
				PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
				PageObj.ICM = (IndexColorModel)(buff.getColorModel());
				// The GIF depth follows the palette's pixel size. 8-bit palettes are rebuilt to
				// 256 entries.
				PageObj.ColorDepth = PageObj.ICM.getPixelSize();
				if (PageObj.ColorDepth ==8) {
					RedClrTbl = new byte[256];
					GreenClrTbl = new byte[256];
					BlueClrTbl= new byte[256];
					PageObj.ICM.getReds(RedClrTbl);
					PageObj.ICM.getGreens(GreenClrTbl);
					PageObj.ICM.getBlues(BlueClrTbl);
					PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
				}
				GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
				GifObj.gdImageGif();
				return;
			}

		} catch (Exception ee) {
			// Every failure, including a declared IOException, leaves as an MSTViewerException.
			// OutOfMemoryError is an Error, not an Exception, so it reaches the next clause and
			// gets a fixed message.
			throw new MSTViewerException(ee.getMessage(),ee);
		} catch (OutOfMemoryError e) {
			throw new MSTViewerException("Out of Memory in writePage",e);
		} catch (Throwable ee) {
			throw new MSTViewerException(ee.getMessage(),ee);
		}

	}

	/**
	 * Writes nothing and returns immediately.
	 */
	public void writePageResource(Object hPage, String resourceId,
			int rotation, double scale, boolean enhance, boolean invert,
			boolean withAnnotations, OutputStream output) throws java.io.IOException,
			MSTViewerException {


		return;
	}

	/**
	 * resourcePrefix is ignored. This forwards to the eight-argument writePage.
	 */
	public void writePage(Object hPage, int rotation,
			double scale, boolean enhance, boolean invert,
			boolean withAnnotations, OutputStream output, String destMimeType,
			String resourcePrefix) throws java.io.IOException,
			MSTViewerException {

		writePage(hPage, rotation, scale, enhance, invert, withAnnotations, output, destMimeType);

	}

	/**
	 * An original X resolution of -1 means it is unset. The IFD value is tried first, and the Y
	 * value is returned instead when the page is turned a quarter. Next comes the page's original
	 * value, then m_nXResolution. A failed IFD lookup also falls back to m_nXResolution.
	 */
	public int getPageXResolution(Object hPage) throws MSTViewerException {
		if (hPage == null)
			throw new MSTViewerException(
					"Page Object is null in call to getPageXResolution Inso");

		try
		{
			Page page =(Page)hPage;

			try
			{

				if (((IFDBLOCK)(page).m_Ifd).nOriginalXRes != -1)
				{
					if ( (page).m_iRotation == 1 || (page).m_iRotation == 3 ) // if rotate left or right
					{
						return ((IFDBLOCK)(page).m_Ifd).nOriginalYRes;
					}
					return ((IFDBLOCK)(page).m_Ifd).nOriginalXRes;
				}
			
				else if (page.nOriginalXRes != -1)
					return page.nOriginalXRes;
			}
			catch(Exception e)
			{
				return page.m_nXResolution;
			}	
			return page.m_nXResolution;
		}
		catch(Exception e)
		{
			throw new MSTViewerException(e.getMessage(),e);
		}	


	}

	/**
	 * This mirrors getPageXResolution, with X and Y exchanged for quarter turns. A failed IFD
	 * lookup falls back to m_nYResolution.
	 */
	public int getPageYResolution(Object hPage) throws MSTViewerException {
		if (hPage == null)
			throw new MSTViewerException(
					"Page Object is null in call to getPageYResolution Inso");	

		try
		{
			Page page =(Page)hPage;

			try
			{
	
				if (((IFDBLOCK)(page).m_Ifd).nOriginalYRes != -1)
				{
					if ( (page).m_iRotation == 1 || (page).m_iRotation == 3 ) // if rotate left or right
					{
						return ((IFDBLOCK)(page).m_Ifd).nOriginalXRes;
					}
					return ((IFDBLOCK)(page).m_Ifd).nOriginalYRes;
				}
				else if (page.nOriginalXRes != -1)
					return page.nOriginalYRes;
			}
			catch(Exception e){
				return page.m_nYResolution;
			} 	
			return page.m_nYResolution;
		}
		catch(Exception e)
		{
			throw new MSTViewerException(e.getMessage(),e);
		}	  
	}

}
