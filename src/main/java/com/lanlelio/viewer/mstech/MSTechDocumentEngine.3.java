package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;

public class MSTechDocumentEngine {

	ImageThread m_ImageThread = new ImageThread();
	
	/**
	 * Draws each annotation of the linked list onto bi. The page's start point and resolution are
	 * applied while drawing and stored on each annotation.
	 */
	private void DrawAnnotations(BufferedImage bi,MSAnnotation pAnn,Graphics g, double scale,int nRotation,Page page,boolean invert,boolean masking,boolean isGrayScaleAnnotations) throws Exception
	{
		MSAnnotation annTemp = pAnn;
		
		while(annTemp != null)
		{
			// In masking mode only annotations of type 2 are drawn; all others are skipped.
			if(masking && annTemp.m_nType != 2)
			{
				annTemp = annTemp.m_pNext;
				continue;
			}

			annTemp.m_parentFileType = page.nFileType;
			
			annTemp.xRes = page.m_nXResolution;
			annTemp.yRes = page.m_nYResolution;
			
			if(page.isForGetImage)
			{
				// Both axes then use the y resolution.
				annTemp.xRes = annTemp.yRes;
			}
			{
				synchronized(annTemp){
					// The lock is held across shift, draw and shift back, so code that
					// synchronizes on the same annotation never sees the shifted coordinates. The
					// two shifts are equal and opposite and must stay paired.
					if(page.m_StartPoint.x != 0 || page.m_StartPoint.y != 0)
					{
						annTemp.ShiftAnnotation(-page.m_StartPoint.x,-page.m_StartPoint.y, -page.m_StartPoint.x, -page.m_StartPoint.y);
					}
						annTemp.m_bCropped = page.m_bCropped;
						
						if(page.m_Ifd != null)
							MERGE.photometric = ((IFDBLOCK)page.m_Ifd).nPhotometric;
						annTemp.Draw(bi, g,scale,nRotation,page.ImageWidth,page.ImageHeight,invert,isGrayScaleAnnotations);
						if(page.m_StartPoint.x != 0 || page.m_StartPoint.y != 0)
						{
							annTemp.ShiftAnnotation(page.m_StartPoint.x,page.m_StartPoint.y,page.m_StartPoint.x,page.m_StartPoint.y);
						}
				}	
			}
			annTemp = annTemp.m_pNext;			
		}
	}
	
	private void ShiftAnnotations(MSAnnotation pAnn,int x,int y)
	{
		MSAnnotation annTemp = pAnn;
		
		while(annTemp != null)
		{
			// Moves every annotation in the list by x,y, passing 0,0 for the second offset pair.
			annTemp.ShiftAnnotation(x, y, 0, 0);
			annTemp = annTemp.m_pNext;
		}

	
	}

	/*
	 * Builds the display image of a page from its IFD data, applying scaling,
	 * annotations and inversion as requested.
	 */
	private Image getImage(IFDBLOCK IfdBlock,Page PageObj,double scale,int rotation,boolean invert,boolean withAnnotations, boolean enhance,boolean masking) throws Exception, Throwable
	{
		MSGifImage GifObj=null;
		Image img = null;
		ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
		int xres = IfdBlock.unXRes;
		int yres = IfdBlock.unYRes;

		BufferedImage sb1=null;
		BufferedImage bis=null;
		double tempScale = 1;
		double Scalex=scale,Scaley=scale;
		// swap the resolutions for a quarter turn
		if(rotation == 1 || rotation == 3)
		{
			// Swaps xres and yres without a temporary, e.g. 200,300 gives 500, then 200, then 300.
			// Java int overflow wraps, so the swap still comes out right for large values. From
			// here on, xres and yres are the resolutions after rotation.
			xres = xres+yres;
			yres = xres - yres;
			xres = xres - yres;
		}
		
		if (xres != yres)
		{
			if(xres < yres)
			{
				// Stretches the lower-resolution axis to square the pixels. For example, scale
				// 1.0, xres 200, yres 400 gives Scalex 2.0 and Scaley 1.0.
				Scalex = scale*(yres*1.0)/xres;
			}
			else
			{
				Scaley = scale*(xres*1.0)/yres;
			}
		}

		// wait until the image data has been decoded
		while (IfdBlock.pu8ImageData == null)
		{
			Thread.yield();
		} 

		// Indexed and bilevel depths take this branch; 16, 24 and 32-bit pages go through MSJpeg
		// below.
		if ( (PageObj.ColorDepth != 24) && ( PageObj.ColorDepth != 16) && ( PageObj.ColorDepth != 32)  )
		{
			// The enhanced path is taken only when either axis is being shrunk and the page is not
			// 4-bit.
			if(enhance && (Scalex<1 || Scaley<1) && PageObj.ColorDepth != 4)
			{
				Stretch stretch = new Stretch();
				BufferedImage sb = null;

				if((PageObj.ColorDepth != 1 && rotation == 0) || (xres != yres))
				{
					if(xres != yres)
					{
						if((((IfdBlock.nCompression == 1) || (IfdBlock.nCompression == 32773) ||
								(IfdBlock.nCompression == 2) || (IfdBlock.nCompression == 3) ||(IfdBlock.nCompression == 4)) && 
								(PageObj.ColorDepth == 1)))
							{
								sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_GRAY);		
								byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();	
								// Copies one byte per pixel, so pu8ImageData must hold at least
								// ImageWidth*ImageHeight bytes.
								System.arraycopy(IfdBlock.pu8ImageData,0,sbByte,0,sbByte.length);
							}
							else
							{
								sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,(IndexColorModel)PageObj.ICM);
								byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();							
									// Copies the whole source array. The raster must be at least
									// as long or the loop throws ArrayIndexOutOfBoundsException.
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
							}
							
							Image scaledImg ;
							BufferedImage temp;
							
							if(((IfdBlock.nCompression == 1) || (IfdBlock.nCompression == 32773) ||
									(IfdBlock.nCompression == 2) || (IfdBlock.nCompression == 3) ||(IfdBlock.nCompression == 4)) && 
									(PageObj.ColorDepth == 1))
							{
								// Target size is the resolution-corrected size times the per-axis
								// scale, truncated toward zero by the cast.
								temp = new BufferedImage((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
								scaledImg = sb.getScaledInstance((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), Image.SCALE_SMOOTH);
							}
							else
							{
								temp = new BufferedImage((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
								scaledImg = sb.getScaledInstance((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), Image.SCALE_SMOOTH);
							}
							
							Graphics g = temp.getGraphics();
							Graphics2D g2d = (Graphics2D)g;
							g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
							g2d.drawImage(scaledImg, 0, 0, null);
							// Returns here, so the annotation and inversion steps further down are
							// not reached from this branch.
							return temp;
					}
					else
					{
						sb = stretch.StretchEnhance(IfdBlock.pu8ImageData,IfdBlock.nImageWidth,Math.abs(IfdBlock.nImageHeight),
							PageObj.ICM,(float)scale);
					}
					
				}
				else if(!withAnnotations && MSProducer.isGrayScale(PageObj.ICM) && PageObj.ColorDepth == 1)
				{
					if(IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres)
					{
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);	
					
						byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();														
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
								
								BufferedImage tempSb = null;
								if(rotation%2 == 0)
								{
								tempSb =new BufferedImage((int)Math.abs(IfdBlock.nImageWidth*Scalex),(int)Math.abs(IfdBlock.nImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
								Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
										g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageWidth*Scalex),(int)Math.abs(IfdBlock.nImageHeight*Scaley), Image.SCALE_DEFAULT), null, null);				
								sb = tempSb;
								}
								else
								{
									tempSb =new BufferedImage((int)Math.abs(IfdBlock.nImageHeight*Scalex),(int)Math.abs(IfdBlock.nImageWidth*Scaley), BufferedImage.TYPE_INT_RGB);
									Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
											g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageHeight*Scalex),(int)Math.abs(IfdBlock.nImageWidth*Scaley), Image.SCALE_DEFAULT), null, null);				
									sb = tempSb;
								}
					}
					
					if(IfdBlock.nCompression == 5)
					{
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);	
						
						byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();														
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
								BufferedImage tempSb =new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
								Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
										g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth, IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);				
								sb = tempSb;
					}
					else
					{
						sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_GRAY);
						byte[] b = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();
						System.arraycopy(IfdBlock.pu8ImageData,0,b,0,b.length);
				
					}
				}
				else if(withAnnotations && MSProducer.isGrayScale(PageObj.ICM))
				{
					if(IfdBlock.nCompression == 5 && PageObj.nFileType == 2)
					{
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);	
						
						byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();														
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
								BufferedImage tempSb =new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
								Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
										g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth, IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);				
								sb = tempSb;
					}
					else if(IfdBlock.nCompression == 5 && PageObj.nFileType == 2)
					{							
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
						byte[] sbByte = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();
						for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
						{
							sbByte[i] = IfdBlock.pu8ImageData[i];
						}
						BufferedImage tempSb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
						Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
						g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth,IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);
						sb = tempSb;
					}
					else
					{
						sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
						int[] b =((DataBufferInt)sb.getRaster().getDataBuffer()).getData();
						// Replicates each gray byte into red, green and blue, e.g. 0x80 becomes
						// 0xFF808080. The alpha byte is ignored by TYPE_INT_RGB. pu8ImageData must
						// hold at least width*height bytes.
						for(int i=b.length-1;i>=0;--i){
							b[i] = ((255 & 0xff) << 24) |
								((IfdBlock.pu8ImageData[i] & 0xff) << 16) |
								((IfdBlock.pu8ImageData[i] & 0xff) << 8)  |
								(IfdBlock.pu8ImageData[i] & 0xff);
						}
					}
				}
				else
				{
					sb = stretch.StretchEnhance(IfdBlock.pu8ImageData,PageObj.ImageWidth, PageObj.ImageHeight, PageObj.ICM, (float) Scalex,(float) Scaley);
				}
				// Writes the produced image size back into the caller's page, so the annotation
				// drawing and the MSJpeg calls below see the scaled dimensions.
				PageObj.ImageWidth = sb.getWidth();
				PageObj.ImageHeight = sb.getHeight();
				
				if(withAnnotations || masking)
				{
						DrawAnnotations(sb,PageObj.m_pAnn,sb.getGraphics()  ,scale,rotation,PageObj,false,masking,false);
				}
				
				if(invert)
				{	
					MSJpeg MJ = new MSJpeg(sb,PageObj.ImageWidth,PageObj.ImageHeight,1.0);
					return MJ.getImage(0, invert, 1.0, null,false,PageObj,masking);
				}
				else if(enhance && (PageObj.ColorDepth == 8))
				{						
					MSJpeg MJ = new MSJpeg(sb,PageObj.ImageWidth,PageObj.ImageHeight,1.0);
					return MJ.getImage(0, invert, 0.999, null,false,PageObj,masking);
				}
				else
				{
					return sb;
				}
			}		    	
			else if((withAnnotations && PageObj.m_pAnn != null) || masking)
			{
				BufferedImage biSrc ;
				BufferedImage biDest ;
				if(PageObj.ColorDepth == 1)
				{
					biSrc = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight,BufferedImage.TYPE_BYTE_BINARY,IfdBlock.ICM);

					byte data[] = ((DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
					
					System.arraycopy(IfdBlock.pu8ImageData,0,data,0,data.length);
					// Expands the 1-bit image to 8-bit indexed before annotations are drawn, since
					// the binary image can hold only its palette's colours.
					biDest = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight,BufferedImage.TYPE_BYTE_INDEXED);
					MERGE.MergeImage1(biDest,biSrc,0,0);
					Graphics g = biDest.getGraphics();
					
					DrawAnnotations(biDest,PageObj.m_pAnn,g,scale,rotation,PageObj,false,masking,false);

					if(invert)
					{

						PageObj.ImageBuffer = ((DataBufferByte)biDest.getRaster().getDataBuffer()).getData();
						PageObj.ICM = (IndexColorModel)biDest.getColorModel();
						GifObj = new MSGifImage(PageObj,rotation,scale,enhance,invert,withAnnotations,bAOS);
						GifObj.gdImageGif();
						
						// img is returned by the final return, because the depth-4 and depth-8
						// checks below do not match a 1-bit page.
						img = m_ImageThread.getImage(bAOS.toByteArray());
						
					}	
					else
					{
						return biDest;
					}
				}
				if(PageObj.ColorDepth == 4)
				{
					MSProducer ip = new  MSProducer(IfdBlock,0,1.0,false,invert);
					ip.setAnnotations(true);
					
					biSrc = ip.getBufferedImage();
					Graphics g = biSrc.getGraphics();

					DrawAnnotations(biSrc,PageObj.m_pAnn,g,scale,rotation,PageObj,false,masking,false);						
				
					if(invert)
					{
						
							IndexColorModel icm =(IndexColorModel)biSrc.getColorModel() ;
							
							byte r[] = new byte[256];
							icm.getReds(r);
							byte g1[] = new byte[256];
							icm.getGreens(g1);
							byte b[] = new byte[256];
							icm.getBlues(b);
							
							for(int i=0;i<256;i++)
							{
								// XOR with all ones flips every bit of the byte, giving 255 minus
								// the value, e.g. 48 becomes 207. Entries past the source
								// palette's size stay 0 and become 255.
								r[i] = (byte)(r[i]^0xffffffff);
								g1[i] = (byte)(g1[i]^0xffffffff);
								b[i] = (byte)(b[i]^0xffffffff);
							}
							icm = new IndexColorModel(8,256,r,g1,b);
						BufferedImage bi = new BufferedImage(biSrc.getWidth(),biSrc.getHeight(),BufferedImage.TYPE_BYTE_INDEXED,icm);
						byte [] data1 = ((DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
						byte [] data = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
						// Pixel indices are copied unchanged; only the palette differs, which
						// inverts the displayed colours.
						System.arraycopy(data1,0,data,0,data.length );
						return bi;
					}	
					else 
					{
						return biSrc;
					}
				}
				if(PageObj.ColorDepth == 8)
				{
					MSConsumer ic = new MSConsumer(PageObj,false,false);
					
					biSrc = ic.getBufferedImage();
					Graphics g = biSrc.getGraphics();
					
					DrawAnnotations(biSrc,PageObj.m_pAnn,g,scale,rotation,PageObj,false,masking,false);
					if(invert)
					{
						
							IndexColorModel icm =(IndexColorModel)biSrc.getColorModel() ;
							
							byte r[] = new byte[256];
							icm.getReds(r);
							byte g1[] = new byte[256];
							icm.getGreens(g1);
							byte b[] = new byte[256];
							icm.getBlues(b);
							
							for(int i=0;i<256;i++)
							{
								r[i] = (byte)(r[i]^0xffffffff);
								g1[i] = (byte)(g1[i]^0xffffffff);
								b[i] = (byte)(b[i]^0xffffffff);
							}
							icm = new IndexColorModel(8,256,r,g1,b);
						BufferedImage bi = new BufferedImage(biSrc.getWidth(),biSrc.getHeight(),BufferedImage.TYPE_BYTE_INDEXED,icm);
						byte [] data1 = ((DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
						byte [] data = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
						System.arraycopy(data1,0,data,0,data.length );
						return bi;
					}
					else 
					{
						return biSrc;
					}
				}
			
			}
			else
			{
				if (PageObj.ColorDepth == 8)
				{
					MSConsumer ic = new MSConsumer(PageObj,invert,false);
					img = ic.getBufferedImage();
					ic=null;
				}				
				else if (PageObj.ColorDepth == 4 )
				{
					MSConsumer mc = new MSConsumer(PageObj,invert,true);
					img = mc.getBufferedImage();
					if(xres != yres)
					{
					// A 4-bit page with unequal resolutions is rescaled to square its pixels.
					Image t = img.getScaledInstance((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), Image.SCALE_SMOOTH);
					BufferedImage bImg = new BufferedImage((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
					Graphics2D g2d = (Graphics2D)bImg.getGraphics();
					g2d.drawImage(t,0,0,null);
					img = bImg;
					}
				}
				else
				{
					GifObj = new MSGifImage(PageObj,rotation,scale,enhance,invert,withAnnotations,bAOS);
					GifObj.gdImageGif();
					
					img = m_ImageThread.getBuffImage(PageObj);
				}
			}
		}		    	
		else
		{
			// Keeps the sizes from before the resolution equalization below rewrites them; MSJpeg
			// receives both.
			int ImageHeight_Org = PageObj.ImageHeight;
			int ImageWidth_Org = PageObj.ImageWidth;

			MSJpeg MJ;
			boolean bIsResDiff = false;
			if ( PageObj.m_nXResolution > PageObj.m_nYResolution )
			{
				if (rotation % 2 == 0)
				{
					// Stretches height by the resolution ratio, rounding to nearest. For example,
					// height 1000 with x 200 and y 100 becomes 2000, and y resolution is raised to
					// 200. Both IfdBlock and PageObj are changed.
					IfdBlock.nHeight = PageObj.ImageHeight =(int)(PageObj.ImageHeight * (PageObj.m_nXResolution*(1.0)/ PageObj.m_nYResolution)+0.5);
					 PageObj.m_nYResolution = PageObj.m_nXResolution;
				}
				else
				{
			    	IfdBlock.nWidth = PageObj.ImageWidth =(int) (PageObj.ImageWidth * (PageObj.m_nXResolution*(1.0)/ PageObj.m_nYResolution)+0.5);
					 PageObj.m_nXResolution = PageObj.m_nYResolution;
				}
				bIsResDiff = true;
			}
			else if ( PageObj.m_nYResolution > PageObj.m_nXResolution )
			{
				if (rotation % 2 == 0)
				{
					IfdBlock.nWidth = PageObj.ImageWidth =(int) (PageObj.ImageWidth * (PageObj.m_nYResolution*(1.0)/ PageObj.m_nXResolution)+0.5);
					 PageObj.m_nXResolution = PageObj.m_nYResolution;
				}
				else
				{
			    	IfdBlock.nHeight = PageObj.ImageHeight =(int) (PageObj.ImageHeight * (PageObj.m_nYResolution*(1.0)/ PageObj.m_nXResolution)+0.5);
					 PageObj.m_nYResolution = PageObj.m_nXResolution;
				}
				bIsResDiff = true;
			}
			if (  PageObj.m_nXResolution != PageObj.m_nYResolution)
			{
				bIsResDiff = true;
			}
			
			if ( !bIsResDiff)
			{
				MJ = new MSJpeg(IfdBlock.pu8ImageData,PageObj.ImageWidth,PageObj.ImageHeight,PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
				img = MJ.getImage(rotation,invert,scale,PageObj.m_pAnn,withAnnotations,PageObj,masking);
			}
			else
			{
				
				// For a quarter turn the resolution-corrected width and height trade places before
				// the stretch.
				if (rotation % 2 != 0)
				{
					int temp = PageObj.tempResImageHeight;
					PageObj.tempResImageHeight =  PageObj.tempResImageWidth;
					PageObj.tempResImageWidth = temp;
				}
				
				if(xres < yres)
				{
					// Multiplies before dividing so the integer result keeps precision. For
					// example, 1700*400/200 = 3400. It uses the rotation-swapped locals, not the
					// page fields.
					PageObj.tempResImageWidth = PageObj.tempResImageWidth*yres/xres;
				}
				else
				{
					PageObj.tempResImageHeight = PageObj.tempResImageHeight*xres/yres;
				}
				
				if(PageObj.nFileType == 2)
				{
					MSJpeg MJ1 = new MSJpeg(IfdBlock.pu8ImageData,PageObj.tempResImageWidth,PageObj.tempResImageHeight,ImageWidth_Org,ImageHeight_Org, PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
					img = MJ1.getImage(rotation,invert,1.0,PageObj.m_pAnn,withAnnotations,PageObj,masking);
					// This file type is decoded at scale 1.0 and then smoothly scaled to the
					// requested size.
					BufferedImage bim = new BufferedImage((int)(PageObj.tempResImageWidth*scale),(int)(PageObj.tempResImageHeight*scale),BufferedImage.TYPE_INT_RGB);
					Image t = img.getScaledInstance((int)(PageObj.tempResImageWidth*scale),(int)(PageObj.tempResImageHeight*scale), Image.SCALE_SMOOTH);
					Graphics2D g2d = (Graphics2D)bim.getGraphics();
					g2d.drawImage(t,0,0,null);		
					return bim;
				}
				else
				{
					MJ = new MSJpeg(IfdBlock.pu8ImageData,PageObj.ImageWidth,PageObj.ImageHeight,ImageWidth_Org,ImageHeight_Org, PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
					img = MJ.getImage(rotation,invert,scale,PageObj.m_pAnn,withAnnotations,PageObj,masking);
				}
			}
			
		}
		return img;
	}


	
	/**
	 * Inverts red, green and blue of every pixel in place and returns the same image. For example,
	 * 0x00102030 becomes 0x00EFDFCF, and the top byte is always written as 0. The raster must be
	 * backed by a DataBufferInt.
	 */
	private BufferedImage doInvert(BufferedImage bi)
	{
		
		DataBufferInt db1 = ((DataBufferInt)bi.getRaster().getDataBuffer());
		 db1.getData();
		 int temp =0;
		 int nSize = db1.getSize();
		 byte r,g,b;
		 for(int i=0;i<nSize;i++)
		 {
			temp = db1.getElem(i);							
			r = (byte) ((temp & 0x00ff0000) >> 16) ;
			g =(byte) ((temp & 0x0000ff00) >> 8) ;
			b =(byte) (temp & 0x000000ff);
			r ^= 0xFF;	// invert each colour channel
			g ^= 0xFF;	
			b ^= 0xFF;
			temp = (r & 0xFF) << 16 |
	  	          ((g & 0xFF) << 8) |
	   	               (b & 0xFF);
			db1.setElem(i,temp);
		 }
	
			
		return bi;
	}
}
