/*
 * Turns JPEG bytes, raw pixel arrays or an existing BufferedImage into one cached picture and
 * renders it as a page. LoadFile waits for a streamed download to finish. It then tries an
 * arithmetic decoder, then a lossless decoder, and last the background ImageThread with an
 * MSConsumer; pixels go into m_IfdBlock and, for the first two paths, into m_bi as well, and the
 * JFIF density goes into xRes and yRes. getImage, writePage and writePage_withAnn share one
 * pipeline: decode again when m_bi is null, scale, stretch one axis when xRes and yRes differ,
 * draw annotations, invert and rotate. The two write methods then encode the result as JPEG.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

public class MSJpeg{
	InputStream m_is=null;
	/**
	 * Whole encoded file in memory; m_nFileSize says how many leading bytes of it are valid, which
	 * for a streamed file comes from the download's byte count rather than the array length.
	 */
	byte[] m_fileData=null;
	int m_nFileSize=0;
	Image img=null;
	double m_dScale;
	boolean m_bInvert;
	/**
	 * Decoded picture cache. Arithmetic gray and lossless gray images are byte-backed with the
	 * m_IfdBlock.ICM palette; the other paths produce int-backed TYPE_INT_RGB.
	 */
	BufferedImage m_bi;
	int m_ColorDepth=0;
	StreamingFile streamingFile=null;
	FileDownLoad fileDownLoad=null;
	/**
	 * getBufferedImage copies count into one of these according to its nIndex argument: 0 sets
	 * nConstructorIndex, 1 sets nRotationIndex and 2 sets nFinalIndex.
	 */
	int nConstructorIndex = -1, nRotationIndex = -1, nFinalIndex = -1;
	/**
	 * Nothing in this class writes units or Xresolution, so DrawAnnotations copies their initial 0
	 * onto each annotation unless other code in the package sets them; xRes and yRes below are
	 * only written by GetJfifDpi.
	 */
	int units=0;
	int Xresolution=0;
/** Resolution in X-direction. */
	int xRes = 0;
	/**
	 * Resolution in Y-direction.
	 */
	int yRes = 0;
	IFDBLOCK m_IfdBlock;
	ImageThread imageThread;
	/**
	 * Set true only as the last step of LoadFile, after every decode and resolution step has
	 * completed without throwing.
	 */
	boolean m_bLoaded=false;
	/**
	 * LoadFile first copies the arithmetic decoder's value here, then overwrites it with the
	 * larger of the two JFIF densities returned by GetJfifDpi.
	 */
	int m_nDPI=0;
	/** Jpeg Loss Less Related Entries **/
	boolean isJpegLossLess;
	/**
	 * Created only in LoadFile when the arithmetic decoder reports a lossless file; getImage reads
	 * its width, height and numberOfComponent, so that branch requires LoadFile to have run first.
	 */
	jpeg jpegLossLess;	

	/**
	 * Reads the stream to its end into m_fileData. Any exception is swallowed; if it happens
	 * during the read, m_fileData stays null and no ImageThread is started. The stream is not
	 * closed here.
	 */
	public MSJpeg(InputStream is){
		try{
			m_is=is;
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			byte[] buf=new byte[8192];
			int nRead;
			while((nRead=is.read(buf))!=-1){
				bos.write(buf,0,nRead);
			}
			m_fileData=bos.toByteArray();
			m_nFileSize=m_fileData.length;
			// The thread starts only after the whole file is in memory, so later getImage calls
			// can hand it m_fileData.
			imageThread=new ImageThread();
			imageThread.start();

			}catch(Exception e){

			}
	}

	/**
	 * Copies no data. LoadFile later takes the finished buffer from fileDownLoad, so it must be
	 * called before any method that reads m_fileData.
	 */
	public MSJpeg(StreamingFile streamFile){
		streamingFile=streamFile;
		fileDownLoad=streamFile.fileDownLoad;
		imageThread=new ImageThread();
		imageThread.start();
	}
	/**
	 * Decoders are tried in a fixed order: arithmetic, then lossless if the arithmetic decoder
	 * flagged it, then the ImageThread fallback. Only the first two fill m_bi; after the fallback
	 * m_bi stays null and the render methods decode again. Failures from the download, the image
	 * thread or the consumer are rethrown to the caller.
	 */
	public void LoadFile() throws Exception,Throwable{
		try{
			// Polls every 10 ms under the m_o2 lock until the download reports its chunks are
			// concatenated or its thread has ended, raising m_isCon each pass.
			while(!fileDownLoad.bConcatenated && fileDownLoad.isAlive()){
				synchronized(fileDownLoad.m_o2){
					fileDownLoad.m_o2.m_isCon=true;
					try{
						// An out-of-memory error or exception recorded by the download thread is
						// rethrown here instead of waiting on.
						if(fileDownLoad.outOfMemory){
							throw fileDownLoad.m_MemoryError;
						}
						fileDownLoad.m_o2.wait(10);
						if(fileDownLoad.m_isException){
							throw fileDownLoad.m_Exception;
						}
					}catch(InterruptedException e){
					}
				}
			}
			m_fileData=fileDownLoad.TotalFileData;
			m_nFileSize=fileDownLoad.nTotBufGot;
			m_IfdBlock = new IFDBLOCK();

			/** Arithmetic JPEG file passing for decoding **/
			ArithmeticImageDecoder decoder = new ArithmeticImageDecoder(m_fileData,
						0);
			boolean isArith = false;
			this.isJpegLossLess = false;
			// An ArrayIndexOutOfBoundsException from decode means "not arithmetic": isArith stays
			// false, and m_nDPI and isJpegLossLess keep the values they had before the call.
			try {
				isArith = decoder.decode();
				this.m_nDPI = decoder.m_nDPI;
				this.isJpegLossLess = decoder.jpegLossLess;
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			
			if (isArith) {
				m_IfdBlock.pu8ImageData = decoder.pixelData;
				m_IfdBlock.nWidth =m_IfdBlock.nImageWidth =  decoder.imageWidth;
				m_IfdBlock.nHeight =m_IfdBlock.nImageHeight =  decoder.imageHeight;
				
				/** Now Create ICM **/
				if (decoder.componentCount == 1) // Gray Img
				{
					// checkImageData throws before the copy if the decoder gave fewer than
					// width*height bytes, so the arraycopy below cannot run past pixelData.
					checkImageData(decoder.imageWidth, decoder.imageHeight, 1, decoder.pixelData);
					// Identity palette: index i maps to gray (i,i,i), so a pixel byte is also its
					// gray level.
					byte[] r = new byte[256];
					for (int i = 0; i < 256; i++)
						r[i] = (byte) i;
					m_IfdBlock.ICM = new IndexColorModel(8, 256, r, r, r);
					m_IfdBlock.nColorDepth = 8;
					m_bi = new BufferedImage(decoder.imageWidth, decoder.imageHeight, BufferedImage.TYPE_BYTE_INDEXED,
										   m_IfdBlock.ICM);
					// An 8-bit TYPE_BYTE_INDEXED raster has no row padding, so data.length is
					// exactly width*height.
					byte[] data = ((DataBufferByte) m_bi.getRaster().getDataBuffer()).getData();
					System.arraycopy(decoder.pixelData, 0, data, 0, data.length);
					
				} else { // Not Gray Img
					checkImageData(decoder.imageWidth, decoder.imageHeight, 3, decoder.pixelData);
					m_bi = getBufferedImage(decoder.imageWidth, decoder.imageHeight, 24,
									  0);

					// Packs three bytes per pixel into 0xRRGGBB; for example bytes 0x12, 0x34,
					// 0x56 give 0x123456. The & 0xff stops a byte such as 0x80 from sign-extending
					// into the higher bits.
					int[] data = ((DataBufferInt) m_bi.getRaster().getDataBuffer()).getData();
					int nUncompByteCount = 0;
					int nCompByteCount = 0;
					for (int ii = 0; ii < decoder.imageHeight; ii++)
						for (int j = 0; j < decoder.imageWidth; j++)
							data[nUncompByteCount++] = ((decoder.pixelData[nCompByteCount++] & 0xff) << 16) |
													  ((decoder.pixelData[nCompByteCount++] & 0xff) << 8) |
													  (decoder.pixelData[nCompByteCount++] & 0xff);
					m_IfdBlock.nColorDepth = 24;
					
				}
				m_IfdBlock.pu8ImageData = decoder.pixelData;
			} 
			// This is not an else of the arithmetic test, so when both flags are set the lossless
			// result replaces m_bi and m_IfdBlock's pixels.
			if(isJpegLossLess){
				jpegLossLess = new jpeg();
				m_IfdBlock.pu8ImageData = jpegLossLess.decodeJpeg(m_fileData, 0);
				if (jpegLossLess.numberOfComponent == 1) {
					checkImageData(jpegLossLess.width, jpegLossLess.height, 1, m_IfdBlock.pu8ImageData);
					byte[] r = new byte[256];
					for (int i = 0; i < 256; i++)
						r[i] = (byte) i;
					m_IfdBlock.ICM = new IndexColorModel(8, 256, r, r, r);					
					m_IfdBlock.nColorDepth = 8;
					m_bi = new BufferedImage(jpegLossLess.width, jpegLossLess.height,
										   BufferedImage.TYPE_BYTE_INDEXED,
										   m_IfdBlock.ICM);
					byte[] data = ((DataBufferByte) m_bi.getRaster().getDataBuffer()).getData();
					System.arraycopy(m_IfdBlock.pu8ImageData, 0, data, 0, data.length);

				}else{
					checkImageData(jpegLossLess.width, jpegLossLess.height, 3, m_IfdBlock.pu8ImageData);
					m_bi = getBufferedImage(jpegLossLess.width,jpegLossLess.height, 24,
											  0);

					int[] data = ((DataBufferInt) m_bi.getRaster().getDataBuffer()).getData();
					int nUncompByteCount = 0, nCompByteCount = 0;
					for (int ii = 0; ii < jpegLossLess.height; ii++)
						for (int j = 0; j < jpegLossLess.width; j++)
							data[nUncompByteCount++] = ((m_IfdBlock.pu8ImageData[nCompByteCount++] & 0xff) << 16) |
													   ((m_IfdBlock.pu8ImageData[nCompByteCount++] & 0xff) << 8)|
													   (m_IfdBlock.pu8ImageData[nCompByteCount++] & 0xff);
					m_IfdBlock.nColorDepth = 24;											  
				
				}
				// Only the image size fields are set on this path; nWidth and nHeight are set on
				// the arithmetic path alone.
				m_IfdBlock.nImageWidth = jpegLossLess.width;
				m_IfdBlock.nImageHeight = jpegLossLess.height;				
			}			
			else if(!isArith){
				// An error that the ImageThread has already recorded is rethrown before asking it
				// for an image.
				if(imageThread.isThrowable){
					throw imageThread.throwable;
				}
				try{
					img=imageThread.getImage(m_fileData,0,m_nFileSize);
				}catch(Throwable e){
					throw e;
				}
				// A null image from a thread that has already ended is reported through the
				// throwable that the thread recorded.
				if(img==null && (!imageThread.isAlive())){
					throw imageThread.throwable;
				}
				try{
					// getDataOnly makes the consumer collect raw pixel data; startProduction feeds
					// it, and the loop waits until isDataDone or a recorded JPEG exception.
					MSConsumer ic=new MSConsumer(false);
					ic.getDataOnly();				
					img.getSource().startProduction(ic);
					while(true){
						if(ic.isDataDone){
							m_IfdBlock.pu8ImageData = ic.getData();
							if (ic.is24Bit()) {
								m_IfdBlock.nColorDepth = 24;
						
							}
							else {
								m_IfdBlock.nColorDepth = 8;
								m_IfdBlock.ICM = (IndexColorModel) ic.getColorModel();
							
								}
							m_IfdBlock.nImageWidth =  ic.m_Width;
							m_IfdBlock.nImageHeight =  ic.m_Height;
							break;
						}else{
							// Both flags are checked again inside the lock before waiting, so a
							// notify sent between the outer check and the wait is not missed.
							synchronized(ic.jpgToICMonitor){
								if(!ic.isDataDone && !ic.jpgToICMonitor.isJpegException)
									ic.jpgToICMonitor.wait();
							}
							if(ic.jpgToICMonitor.isJpegException){

								throw ic.jpgToICMonitor.jpegException;
							}
						}
						
					}	
				}catch(Exception e){
					throw e;
				}
			}
			
			
			// Each of these defaults is replaced by xRes/yRes after GetJfifDpi runs.
			int XResolution = 96;
			int YResolution = 96;
			// Sets xRes and yRes as a side effect; those raw values are kept as nOriginalXRes and
			// nOriginalYRes before the adjustment below.
			m_nDPI=GetJfifDpi(m_fileData);
			m_IfdBlock.nOriginalXRes=xRes;
			m_IfdBlock.nOriginalYRes=yRes;
			XResolution=xRes;
			YResolution=yRes;

			// Either branch sets YResolution to XResolution, so 200 and 100 become 200 and 200;
			// the unequal pair survives only in the original resolution fields.
			if(XResolution!=YResolution){
				if(XResolution<YResolution){
					YResolution=XResolution;
				}else{
					YResolution=XResolution;
				}
			}

			m_IfdBlock.unXRes = XResolution;
			m_IfdBlock.unYRes = YResolution;

			m_bLoaded=true;

		}catch(Exception ex){
			throw ex;
		}
	}
	public IFDBLOCK getIfdBlock(){
		return m_IfdBlock;
	}

	/**
	 * The product is computed in long so large sizes cannot overflow; 50000 x 50000 x 3 is 7.5
	 * billion, beyond int. Zero or negative sizes, null pixels and short buffers are rejected,
	 * while extra bytes are accepted.
	 */
	private static void checkImageData(int nWidth, int nHeight, int nBytesPerPixel, byte[] pixels) throws Exception{
		if(nWidth <= 0 || nHeight <= 0 || pixels == null
				|| (long) nWidth * (long) nHeight * (long) nBytesPerPixel > pixels.length){
			throw new Exception("Invalid JPEG image dimensions: " + nWidth + "x" + nHeight);
		}
	}
	/**
	 * A TYPE_INT_RGB image is kept as is, not copied, so an int-backed in-place invert at scale
	 * 1.0 also changes the caller's image. Any other type is drawn onto a new TYPE_INT_RGB image.
	 */
	public MSJpeg(BufferedImage bi) throws Exception,Throwable{

		try{
		int nType = bi.getType();
		imageThread=new ImageThread();
		imageThread.start();
		if (nType != BufferedImage.TYPE_INT_RGB) {
			m_bi = getBufferedImage(bi.getWidth(), bi.getHeight(), 24,
									0);
			Graphics2D g = m_bi.createGraphics();
			g.drawImage(bi, 0, 0, null);
			g.dispose();
		} else
			m_bi = bi;
		}catch(Throwable ex){
			throw ex;
		}
	}

	public MSJpeg(byte[] imageData,int nStartOffset,int nLength){

		imageThread=new ImageThread();
		imageThread.start();
		// m_fileData is the caller's array itself, so the arraycopy moves the nLength bytes at
		// nStartOffset down to index 0 inside that same array; System.arraycopy handles the
		// overlap. This changes the caller's array.
		m_fileData=imageData;
		System.arraycopy(imageData,nStartOffset,m_fileData,0,nLength);
		m_nFileSize=nLength;
	}

	/**
	 * Unpacks OrgWidth x OrgHeight pixels into packed RGB, stretches them to Width x Height, then
	 * copies them into the new m_bi. ColorDepth is only stored; the output is always 24-bit RGB.
	 * Any Throwable is rethrown wrapped in an Exception.
	 */
	public MSJpeg(byte[] imgData,int Width,int Height,int OrgWidth,int OrgHeight,int ColorDepth,boolean isCMYKModel)throws Exception{

		try{
			int nUncompByteCount = 0, nCompByteCount = 0,nPadAdd=0;
			imageThread=new ImageThread();
			imageThread.start();
			m_ColorDepth=ColorDepth;
			
			m_bi = getBufferedImage(Width,Height, 24,0);
			DataBufferInt dd1 = (DataBufferInt) m_bi.getRaster().getDataBuffer();
			int[] Data1 = dd1.getData();
			// Working buffer at the source size; the stretched copy below replaces it.
			int[] ImageData = new int[OrgWidth * OrgHeight];

			if(isCMYKModel){

				int C = 0 ;
				int M = 0 ;
				int Y = 0 ;
				int K = 0 ;
				int r = 0 ;
				int g = 0 ;
				int b = 0 ;
				double factor = 0 ;
				int rf = 0 ;
				int gf = 0 ;
				int bf = 0 ;

				// Input needs 4 bytes per pixel here and 3 in the RGB branch.
				for(int ii=0; ii<OrgHeight; ii++){
					for(int j=0; j<OrgWidth; j++){
						C = imgData[nCompByteCount++] & 0xff;
						M = imgData[nCompByteCount++] & 0xff;
						Y = imgData[nCompByteCount++] & 0xff;
						K = imgData[nCompByteCount++] & 0xff;
						r = 255 - C ;
						g = 255 - M ;
						b = 255 - Y ;
						// Black reduces each channel in proportion: with C=0 and K=51, r=255,
						// factor=0.2, rf=51, so r ends at 204. With K=0 the colour is 255-C, and
						// with K=255 it is 0.
						factor = (double)K/255 ;
						rf = (int) ((double) r * factor);
						gf = (int) ((double) g * factor);
						bf = (int) ((double) b * factor);
						r = r-rf;
						g = g-gf;
						b = b-bf;
						ImageData[nUncompByteCount++]=( ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff) );
					}
				}
			}else{
				// An index error in this loop is swallowed, so a short input leaves the remaining
				// pixels 0 (black).
				try{
					for(int ii=0; ii<OrgHeight; ii++){
						for(int j=0; j<OrgWidth; j++){
							ImageData[nUncompByteCount++]=( ((imgData[nCompByteCount++] & 0xff) << 16) | ((imgData[nCompByteCount++] & 0xff) << 8) | (imgData[nCompByteCount++] & 0xff) );
						}
					}

				}catch(Exception e){

				}
			}
	
			Stretch st=new Stretch();
			// Per-axis factors; for example Width 200 over OrgWidth 400 gives 0.5.
			double Scalex=(double)Width/(double)OrgWidth;
			double Scaley=(double)Height/(double)OrgHeight;
			ImageData = st.Stretch24BitImage(ImageData, OrgWidth,OrgHeight, Scalex, Scaley);
			nUncompByteCount=0;
			try{

				for(int ii=0; ii<Height; ii++)
						for(int j=0; j<Width; j++){
							try{
								// The post-increment has already run when an index fails, so a
								// pixel missing from the stretched array stays 0 and the loop
								// moves on to the next one.
								Data1[nUncompByteCount] = ImageData[nUncompByteCount++];
							}catch(Exception e){

							}
						}
			}catch(Exception e){}
		}catch(Throwable ex){
			throw new Exception(ex);
		}

	}

	/**
	 * Same conversion as the constructor above but without stretching: imgData must hold
	 * Width*Height pixels at 4 bytes each for CMYK or 3 bytes each for RGB. Any Throwable is
	 * rethrown wrapped in an Exception.
	 */
	public MSJpeg(byte[] imgData,int Width,int Height,int ColorDepth,boolean isCMYKModel)throws Exception{

		try{
			int nUncompByteCount = 0, nCompByteCount = 0,nPadAdd=0;
			imageThread=new ImageThread();
			imageThread.start();
			m_ColorDepth=ColorDepth;
			m_bi = getBufferedImage(Width,Height, 24,0);
			DataBufferInt dd1 = (DataBufferInt) m_bi.getRaster().getDataBuffer();
			int[] Data1 = dd1.getData();

			if(isCMYKModel){

				int C = 0 ;
				int M = 0 ;
				int Y = 0 ;
				int K = 0 ;
				int r = 0 ;
				int g = 0 ;
				int b = 0 ;
				double factor = 0 ;
				int rf = 0 ;
				int gf = 0 ;
				int bf = 0 ;

				for(int ii=0; ii<Height; ii++){
					for(int j=0; j<Width; j++){
						C = imgData[nCompByteCount++] & 0xff;
						M = imgData[nCompByteCount++] & 0xff;
						Y = imgData[nCompByteCount++] & 0xff;
						K = imgData[nCompByteCount++] & 0xff;
						r = 255 - C ;
						g = 255 - M ;
						b = 255 - Y ;
						factor = (double)K/255 ;
						rf = (int) ((double) r * factor);
						gf = (int) ((double) g * factor);
						bf = (int) ((double) b * factor);
						r = r-rf;
						g = g-gf;
						b = b-bf;
						Data1[nUncompByteCount++]=( ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff) );
					}
				}
			}else{
				for(int ii=0; ii<Height; ii++){
					for(int j=0; j<Width; j++)
						Data1[nUncompByteCount++]=( ((imgData[nCompByteCount++] & 0xff) << 16) | ((imgData[nCompByteCount++] & 0xff) << 8) | (imgData[nCompByteCount++] & 0xff) );
				}

			}
		}catch(Throwable e){
			throw new Exception(e);
		}

	}
public MSJpeg(int[] imgData,int Width,int Height,double Scale)throws Exception{

	try{
		imageThread=new ImageThread();
		imageThread.start();
		m_bi = getBufferedImage(Width,Height, 24,0);
		DataBufferInt dd = (DataBufferInt) m_bi.getRaster().getDataBuffer();
		int[] Data = dd.getData();
		// The copy length comes from the new buffer, so imgData must hold at least Width*Height
		// packed 0xRRGGBB ints.
		System.arraycopy(imgData,0,Data,0,Data.length);
	}catch(Throwable ex){
		throw new Exception(ex);
	}
}

	public MSJpeg(BufferedImage bi,int Width,int Height,double Scale){
		imageThread=new ImageThread();
		imageThread.start();
		// m_bi is the caller's image, not a copy; later methods use its own width and height.
		m_bi=bi;
	}
	/**
	 * Returns null when an Exception other than MSTViewerException occurs. MSTViewerException is
	 * rethrown wrapped, and other Throwables are rethrown unchanged.
	 */
	public BufferedImage getImage(int rotation,boolean invert,double scale,MSAnnotation annot, boolean withAnnot, Page page, boolean masking) throws Throwable
	{
		BufferedImage bi  = null;
		m_dScale=scale;
		m_bInvert=invert;
		try{
			int index=0,i=0,j=0;
			// m_bi is null for byte or stream sources before LoadFile, and after a LoadFile that
			// took the fallback path, so each call decodes the file again.
			if(m_bi==null){
				if(imageThread.m_isException){
					throw new MSTViewerException(imageThread.m_Exception.getMessage(),imageThread.m_Exception);
				}
				img=imageThread.getImage(m_fileData,0,m_nFileSize);

				MSConsumer ic=new MSConsumer(false);
				img.getSource().startProduction(ic);
				while(true){
				if(ic.isDataDone){
						break;
					}
					synchronized(ic.jpgToICMonitor){
						if(!ic.isDataDone)
							ic.jpgToICMonitor.wait();
					}
				}
				BufferedImage bi1 = ic.m_BufImage;
				Graphics2D g=null;
				int nWidth = bi1.getWidth();
				int nHeight = bi1.getHeight();
				// Adding 0.5 before truncating rounds to the nearest pixel: 801 px at scale 0.5
				// gives (int)401.0 = 401.
				bi = getBufferedImage((int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5), 24,2);
				g = bi.createGraphics();
				g.drawImage(bi1, 0, 0,(int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5),null);
			}else if(isJpegLossLess){
				if(jpegLossLess.numberOfComponent==1){
					// At scale 1.0, bi is the cached m_bi itself, so annotations drawn below land
					// on the cache and stay there for later calls.
					if(scale!=1.0){
						Graphics2D gg=null;
						byte[] imgData = ((DataBufferByte) m_bi.getRaster().getDataBuffer()).getData();
						Stretch str = new Stretch();
						bi = str.StretchEnhance(imgData,jpegLossLess.width, jpegLossLess.height,m_IfdBlock.ICM, (float) scale);
					}else
						bi = m_bi;
				}else{	
					if(scale!=1.0){
						   Graphics2D gg=null;
						int[] imgData = ((DataBufferInt) m_bi.getRaster().getDataBuffer()).getData();
						Stretch str = new Stretch();
						bi = str.StretchEnhance24(imgData,jpegLossLess.width, jpegLossLess.height, (float) scale);
					}else{
						bi = m_bi;
				}
					
				}						
			}else{
				int nWidth = Math.abs(m_bi.getWidth());
				int nHeight = Math.abs(m_bi.getHeight());
				if(scale!=1.0){
					Graphics2D gg=null;
					Stretch str = new Stretch();
					// An arithmetic gray image keeps a byte buffer with the ICM palette, as a
					// lossless gray one does.
					if(m_bi.getRaster().getDataBuffer() instanceof DataBufferByte)
						bi = str.StretchEnhance(((DataBufferByte) m_bi.getRaster().getDataBuffer()).getData(),nWidth, nHeight,m_IfdBlock.ICM, (float) scale);
					else{
						int[] imgData = ((DataBufferInt) m_bi.getRaster().getDataBuffer()).getData();
						bi = str.StretchEnhance24(imgData,nWidth, nHeight, (float) scale);
					}
				}else{
					bi = m_bi;
				}
				
			}
				// xRes and yRes are only set by GetJfifDpi, so images built by the pixel or
				// BufferedImage constructors keep 0 and 0 and skip this correction.
				int xres=xRes;
				int yres=yRes;
				
				if(xres!=yres){
					int width  =(int)(bi.getWidth(null)* 1.0 + 0.5);
					int height = (int)(bi.getHeight(null) * 1.0 + 0.5);										
					double xratio=0.0,yratio=0.0;
					
					// The smaller resolution is the base with ratio 1. Width is multiplied by
					// yratio and height by xratio: xres 100 and yres 200 give yratio 2, which
					// doubles the width; xres 200 and yres 100 give xratio 2, which doubles the
					// height.
					if(xres<yres){
							xratio=(xres*1.0)/(xres*1.0);
							yratio=(yres*1.0)/(xres*1.0);
					}else{
							xratio=(xres*1.0)/(yres*1.0);
							yratio=(yres*1.0)/(yres*1.0);
					}
					width=(int)(width*yratio);
					height=(int)(height*xratio);
					
					// The smooth rescale is redrawn onto a fresh TYPE_INT_RGB image, so from here
					// on bi is int-backed even if it came from a palette image.
					img = bi.getScaledInstance(width,height,Image.SCALE_SMOOTH);
					bi=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
					Graphics2D g=(Graphics2D)bi.getGraphics();
					g.drawImage(img,0,0,null);		
										
				}
				// Annotations are drawn after scaling but before inversion and rotation, so they
				// are inverted and rotated along with the picture; their own rotation argument is
				// always 0.
				if(withAnnot || masking)
					this.DrawAnnotations(bi,annot,bi.getGraphics(), scale,0, page, masking);
			
			if( invert ){
				bi = doInvert(bi);
			}
			// Codes 1, 2 and 3 turn 90, 180 and 270 degrees; any other value leaves the image
			// unrotated.
			switch( rotation ){
				case 1:
					bi = Rotate90(bi);
					break;

				case 2:
					bi = Rotate180(bi);
					break;

				case 3:
					bi = Rotate270(bi);
					
			}
			return bi;

		}catch(MSTViewerException doc){
			throw new MSTViewerException(doc.getMessage(),doc);
		}catch (Exception ee) {

		}catch(Throwable eee){
			throw eee;
		}
		return null;
	}

	/**
	 * Clockwise turn: destination pixel (x=i, y=j) takes source (x=j, y=nHeight-1-i). The source
	 * buffer must hold exactly nWidth*nHeight elements with no padding, as TYPE_INT_RGB and 8-bit
	 * TYPE_BYTE_INDEXED do; each element goes through the source's colour model into RGB.
	 */
	private BufferedImage Rotate90(BufferedImage biSrc) throws Throwable
	{
		try
		{
			int nWidth = biSrc.getWidth();
			int nHeight = biSrc.getHeight();
			int index = 0;
			// Width and height swap for a quarter turn.
			BufferedImage biDest = getBufferedImage(nHeight, nWidth, 24, 1);

			DataBuffer dbSrc = biSrc.getRaster().getDataBuffer();
			DataBuffer dbDest = biDest.getRaster().getDataBuffer();

			int nSize = dbSrc.getSize();

			// Destination row j is source column j read from bottom to top. With a 3x2 source
			// (nSize 6), the first two destination elements come from indices 6-3+0=3 and 6-6+0=0.
			// The & 0xffffff drops alpha.
			for( int j = 0; j < nWidth; j++ )
			{
				for( int i = 0; i < nHeight; i++ )
					dbDest.setElem(index++, biSrc.getColorModel().getRGB(dbSrc.getElem(nSize - (nWidth * (i+1)) + j)) & 0xffffff);
			}
			return biDest;			
		} catch( Throwable ex ){throw ex;}
	}

	/**
	 * Reverses the element order, so with a 3x2 source destination 0 takes source 5; the source
	 * buffer must have no row padding. Colours go through the source's model into RGB.
	 */
	private BufferedImage Rotate180(BufferedImage biSrc) throws Throwable
	{
		try
		{
			int nWidth = biSrc.getWidth();
			int nHeight = biSrc.getHeight();
			int index = 0;
			BufferedImage biDest = getBufferedImage(nWidth, nHeight, 24, 1);
			DataBuffer dbSrc = biSrc.getRaster().getDataBuffer();
			DataBuffer dbDest = biDest.getRaster().getDataBuffer();
			int dbSize = dbSrc.getSize() - 1;

			for( int i = dbSize, j = 0; i >= 0; i--, j++ )
				dbDest.setElem(j, biSrc.getColorModel().getRGB(dbSrc.getElem(i)) & 0xffffff);
			return biDest;
		}catch( Throwable ex ){throw ex;}
	}

	/**
	 * Counter-clockwise turn: destination row j is source column nWidth-1-j read from top to
	 * bottom. With a 3x2 source, j=0 reads indices 2 and then 5.
	 */
	private BufferedImage Rotate270(BufferedImage biSrc) throws Throwable
	{
		try
		{
			int nWidth = biSrc.getWidth();
			int nHeight = biSrc.getHeight();
			int index = 0;
			BufferedImage biDest = getBufferedImage(nHeight, nWidth, 24, 1);
			DataBuffer dbSrc = biSrc.getRaster().getDataBuffer();
			DataBuffer dbDest = biDest.getRaster().getDataBuffer();

			for( int j = 0; j < nWidth; j++ )
			{
				for( int i = 0; i < nHeight; i++ )
					dbDest.setElem(index++, biSrc.getColorModel().getRGB(dbSrc.getElem(nWidth * (i + 1) - 1 - j)) & 0xffffff);
			}
			return biDest;
		}catch( Throwable ex ) {throw ex;}
	}

	/**
	 * Inverts in place and returns the same object. When bi is m_bi (scale 1.0), a byte-backed
	 * cached image is copied first and the copy is returned; an int-backed one is changed itself.
	 */
	private BufferedImage doInvert( BufferedImage bi ) throws Throwable
	{
		int type =bi.getType();
		// TYPE_BYTE_GRAY and other byte-backed images, such as the gray palette images, take the
		// byte path. Every other type must be backed by a DataBufferInt.
		if( type == BufferedImage.TYPE_BYTE_GRAY || bi.getRaster().getDataBuffer() instanceof DataBufferByte ){
			if( bi == m_bi )
				bi = new BufferedImage(bi.getColorModel(), bi.copyData(null), false, null);
			DataBufferByte data = (DataBufferByte)bi.getRaster().getDataBuffer();
			byte[] temp;
			temp=new byte[1];
			int size = data.getSize();
			for(int i=0;i<size ;i++ ){
				// Each byte becomes 255 minus itself, for example 0x30 becomes 0xCF. This inverts
				// palette indices; with the identity gray palette LoadFile builds, that is the
				// same as inverting the gray level.
				temp[0]=(byte)( (255 - data.getElem(i))&0xFF );
				data.setElem(i,temp[0]);
			}
		}else{
			DataBufferInt db1 = (DataBufferInt) bi.getRaster().getDataBuffer();
			int[]  Data1 = db1.getData();
			int temp = 0;
			int nSize = db1.getSize();;
			for( int i = 0; i < nSize ; i++ )
			{
				temp = db1.getElem(i);
				byte r = (byte)((temp&0x00FF0000)>>16);  //Red
				byte g = (byte)((temp&0x0000FF00)>>8);  //Green
				byte b = (byte)((temp&0x000000FF));   //Blue
				// XOR with all ones gives 255 minus each channel, so 0x102030 becomes 0xEFDFCF;
				// any bits above the low 24 are cleared in the rebuilt value.
				r = (byte)(r^0xFFFFFFFF);
				g = (byte)(g^0xFFFFFFFF);
				b = (byte)(b^0xFFFFFFFF);
				temp = ((r&0xFF) << 16)|((g&0xFF) << 8)|((b&0xFF));
				db1.setElem(i , temp);
			}
		}
		return bi;
	}

	private BufferedImage doScale_Invert( BufferedImage bi, double scale, boolean invert )
	{
		float fScale = (float)scale;
		float fFactor = 1.0f / fScale;
		float fStartFactor = fFactor/2f;
		int nImgWidth = bi.getWidth(null);
		int nImgHeight = bi.getHeight(null);
		int nDestWidth = (int)( Math.abs(nImgWidth*fScale) + 0.5);
		int nDestHeight = (int) Math.abs(nImgHeight*fScale + 0.5);
		int nDestIndex = 0;
		int nRowBytes = 0;
		int nSrcIndex = 0;

		int stretchData[] = new int[nDestWidth*nDestHeight];
		int imgData[] = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();

		nDestIndex = 0;
		nSrcIndex = (int)fStartFactor;
		int nRowIndex = (int)fStartFactor;
		float tempX= fStartFactor;
		float tempY= fStartFactor;
		try{
			if( !invert ){
				for ( int i = 0; i < nDestHeight; i++ ){
					nSrcIndex=(int)fStartFactor;
					tempX = fStartFactor;
				  for( int j = 0; j < nDestWidth; j++ ){
				   stretchData[nDestIndex++] = imgData[nRowIndex*nRowBytes+nSrcIndex];
				   tempX += fFactor;
					nSrcIndex = (int)tempX;
				  }
					tempY +=fFactor;
					nRowIndex = (int)tempY;
				 }
				return null;
			}else{
				int temp = 0;
				byte r = 0;  //Red
				byte g = 0;  //Green
				byte b = 0;   //Blue
				for ( int i = 0; i < nDestHeight; i++ ){
					nSrcIndex=(int)fStartFactor;
					tempX = fStartFactor;
				  for( int j = 0; j < nDestWidth; j++ ){
				   temp=imgData[nRowIndex*nRowBytes+nSrcIndex];
					r = (byte)((temp&0x00FF0000)>>16);  //Red
					g = (byte)((temp&0x0000FF00)>>8);  //Green
					b = (byte)((temp&0x000000FF));   //Blue

					r = (byte)(r^0xFFFFFFFF);
					g = (byte)(g^0xFFFFFFFF);
					b = (byte)(b^0xFFFFFFFF);
					stretchData[nDestIndex++] = ((r&0xFF) << 16)|((g&0xFF) << 8)|((b&0xFF));
				   tempX += fFactor;
					nSrcIndex = (int)tempX;
				  }
					tempY +=fFactor;
					nRowIndex = (int)tempY;
				 }
			}
		}catch (Exception e) {
			return null;
		}
		return null;
	}

/**
 * Same source and scale choices as getImage, without annotations or resolution correction, then
 * encodes the result as JPEG at quality 0.85. Every failure is rethrown, and an MSTViewerException
 * is rewrapped.
 */
public void writePage(int rotation,boolean invert, double scale,OutputStream outputstream) throws Throwable
	{

		BufferedImage bi  = null;
		try{
			int index=0,i=0,j=0;
			if(m_bi==null){
				if(imageThread.m_isException){
					throw new MSTViewerException(imageThread.m_Exception.getMessage(),imageThread.m_Exception);
				}
				img=imageThread.getImage(m_fileData,0,m_nFileSize);
				MSConsumer ic=new MSConsumer(false);
				// On this path the consumer is polled every 100 ms until isDataDone rather than
				// waited on through its monitor.
				ic.getDimensions();
				img.getSource().startProduction(ic);
				while(true){
					if(ic.isDataDone){
						break;
					}
					try{
						Thread.currentThread().sleep(100);
					}catch(Throwable e){
					}
				}
				Graphics2D g=null;
				int nWidth = ic.m_Width;
				int nHeight = ic.m_Height;
				bi = getBufferedImage((int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5), 24, 2);
				g = bi.createGraphics();

				g.drawImage(img, 0, 0,(int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5), null);

			}else{
				if(scale==1.0){
					bi = m_bi;
				}else{
					Graphics2D g=null;
					int nWidth = Math.abs(m_bi.getWidth(null));
					int nHeight = Math.abs(m_bi.getHeight(null));
					// Any scale other than 1.0, enlarging as well, goes through Stretch; the
					// buffer type selects the palette byte routine or the 24-bit one.
					Stretch str = new Stretch();
					if(m_bi.getRaster().getDataBuffer() instanceof DataBufferByte)
						bi = str.StretchEnhance(((DataBufferByte) m_bi.getRaster().getDataBuffer()).getData(),nWidth, nHeight,m_IfdBlock.ICM, (float) scale);
					else{
						int imgData[] = ((DataBufferInt) m_bi.getRaster().getDataBuffer()).getData();
						bi = str.StretchEnhance24(imgData,nWidth, nHeight, (float) scale);
					}
				}
			}

			if( invert ){
				bi = doInvert(bi);
			}
			switch( rotation ){
				case 1:
					bi = Rotate90(bi);
					break;

				case 2:
					bi = Rotate180(bi);
					break;

				case 3:
					bi = Rotate270(bi);
					
			}

			JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
			jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
			jpegParams.setCompressionQuality(0.85f);
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
			// Closing ios in finally sends the cached encoded bytes to outputstream, and dispose
			// releases the writer even when write throws.
			ImageOutputStream ios = ImageIO.createImageOutputStream(outputstream);
			try{
				writer.setOutput(ios);
				writer.write(null, new IIOImage(bi,null,null), jpegParams);
			}finally{
				ios.close();
				writer.dispose();
			}
			
		}catch(MSTViewerException doc){
			throw new MSTViewerException(doc.getMessage(),doc);
		}catch (Throwable ee) {
			throw ee;
		}
	}
	
	/**
	 * Like getImage but always encodes to outputstream and records the scaled size on page. A
	 * scale of 1.0 or more is drawn with Graphics2D and a smaller one with Stretch. An
	 * MSTViewerException is rewrapped, other Exceptions are printed and rethrown, and other
	 * Throwables are wrapped in an Exception.
	 */
	public void writePage_withAnn( MSAnnotation m_Ann, Page page,int rotation,boolean invert, double scale,OutputStream outputstream, boolean withAnnotations, boolean masking ) throws Exception
	{
		
		BufferedImage bi  = null;
		try{
			int index=0,i=0,j=0;
			int nWidth = 0;
			int nHeight= 0;
			if(m_bi==null){
				if(imageThread.m_isException){
					throw new MSTViewerException(imageThread.m_Exception.getMessage(),imageThread.m_Exception);
				}
				img=imageThread.getImage(m_fileData,0,m_nFileSize);
				
				MSConsumer ic=new MSConsumer(false);
				img.getSource().startProduction(ic);
				while(true){
					if(ic.isDataDone){
						break;
					}
					try{
						Thread.currentThread().sleep(100);
					}catch(Throwable e){
					}
				}
				BufferedImage bi1 = ic.m_BufImage;
				Graphics2D g=null;
				nWidth = bi1.getWidth();
				nHeight = bi1.getHeight();
				bi = getBufferedImage((int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5), 24,2);
				g = bi.createGraphics();
				g.drawImage(bi1, 0, 0,(int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5),null);
			}else{
				if(scale==1.0){
					bi = m_bi;
					// nWidth and nHeight always hold the unscaled source size, which is used below
					// to compute the page size.
					nWidth = bi.getWidth();
					nHeight = bi.getHeight();
				}else{
					Graphics2D g=null;
					nWidth = Math.abs(m_bi.getWidth(null));
					nHeight = Math.abs(m_bi.getHeight(null));
					if( scale >= 1.0 ){
						bi = getBufferedImage((int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5), 24,2);
						g=bi.createGraphics();
						g.drawImage(m_bi,0,0,(int)(nWidth*scale+0.5), (int)(nHeight*scale+0.5),null);
					}else{
						Stretch str = new Stretch();
						if(m_bi.getRaster().getDataBuffer() instanceof DataBufferByte)
							bi = str.StretchEnhance(((DataBufferByte) m_bi.getRaster().getDataBuffer()).getData(),nWidth, nHeight,m_IfdBlock.ICM, (float) scale);
						else{
							int imgData[] = ((DataBufferInt) m_bi.getRaster().getDataBuffer()).getData();
							bi = str.StretchEnhance24(imgData,nWidth, nHeight, (float) scale);
						}
					}
				}
			}

			new MSTechDocumentEngine();
				int xres=xRes;
				int yres=yRes;
			
				if(xres!=yres){
					int width  =(int)(bi.getWidth(null) * 1.0 + 0.5);
					int height = (int)(bi.getHeight(null) * 1.0 + 0.5);									
					double xratio=0.0,yratio=0.0;
					
					if(xres<yres){
							xratio=(xres*1.0)/(xres*1.0);
							yratio=(yres*1.0)/(xres*1.0);
					}else{
							xratio=(xres*1.0)/(yres*1.0);
							yratio=(yres*1.0)/(yres*1.0);
					}
					width=(int)(width*yratio);
					height=(int)(height*xratio);
					
					img = bi.getScaledInstance(width,height,Image.SCALE_SMOOTH);
					bi=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
					Graphics2D g=(Graphics2D)bi.getGraphics();
					g.drawImage(img,0,0,null);
				}
				
			// DrawAnnotations reads page.ImageWidth and page.ImageHeight before the lines further
			// down update them, so it sees the values the page held on entry.
			if( withAnnotations || masking ){
				this.DrawAnnotations(bi,m_Ann,bi.getGraphics(), scale,0, page, masking);
			}
			
			if( invert ){
				bi = doInvert(bi);
			}
			// The scaled size before resolution correction and rotation: a 1000x800 source at 0.5
			// gives 500x400.
			page.ImageWidth = (int)(nWidth*scale+0.5);
			page.ImageHeight = (int)(nHeight*scale+0.5);
			switch( rotation ){
				case 1:
					bi = Rotate90(bi);
					break;
					
				case 2:
					bi = Rotate180(bi);
					break;

				case 3:
					bi = Rotate270(bi);  
			}														

			JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
			jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
			jpegParams.setCompressionQuality(0.85f);
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
			ImageOutputStream ios = ImageIO.createImageOutputStream(outputstream);
			try{
				writer.setOutput(ios);
				writer.write(null, new IIOImage(bi,null,null), jpegParams);
			}finally{
				ios.close();
				writer.dispose();
			}

		}catch(MSTViewerException doc){
			throw new MSTViewerException(doc.getMessage(),doc);
		}catch (Exception ee) {
			ee.printStackTrace();
			throw ee;
		}catch(Throwable e){
			throw new Exception(e);
		}
	}
	
	/**
	 * Walks the m_pNext chain until null. With masking, only masks (type 5) are drawn.
	 */
	private void DrawAnnotations( BufferedImage bi, MSAnnotation pAnn ,Graphics g, double scale, int nRotation, Page page, boolean masking )
	{
		MSAnnotation annTemp = pAnn;
		while( annTemp != null )
		{
			if( masking && annTemp.m_nType != 5 ){
				annTemp = annTemp.m_pNext;
				continue;
			}
			// Each annotation is given the page's file type and this object's resolution and units
			// before drawing.
			annTemp.m_parentFileType = page.nFileType;
			annTemp.xRes = this.Xresolution;
			annTemp.units = this.units;
			// The shift happens only when both start coordinates are nonzero. For a start of
			// (10,20) the annotation moves by (-10,-20) into image coordinates and moves back by
			// (+10,+20) after Draw, leaving the list as found.
			if( page.m_StartPoint.x != 0 && page.m_StartPoint.y !=0 )
				annTemp.ShiftAnnotation( -page.m_StartPoint.x, -page.m_StartPoint.y, -page.m_StartPoint.x, -page.m_StartPoint.y );
			
			annTemp.Draw(bi, g, scale, nRotation, page.ImageWidth,page.ImageHeight,false,false);
			if( page.m_StartPoint.x != 0 && page.m_StartPoint.y !=0 )
				annTemp.ShiftAnnotation( page.m_StartPoint.x, page.m_StartPoint.y, page.m_StartPoint.x, page.m_StartPoint.y );
			annTemp = annTemp.m_pNext;
		}
	}

	public int getPageXResolution(IFDBLOCK ifd ){
		return 0;
	}
	public int getPageYResolution(IFDBLOCK ifd ){
		
		return 0;

	}



	int count=-1;

	private BufferedImage getBufferedImage(int nWidth, int nHeight, int nColorDepth, int nIndex) throws Throwable
	{
	
		try
		{
			// Every call returns a new TYPE_INT_RGB image whatever nColorDepth is, so callers can
			// cast its buffer to DataBufferInt with no row padding.
			BufferedImage m_img = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
			
			switch( nIndex )
			{
				case 0:
					nConstructorIndex = count;
					break;

				case 1:
					nRotationIndex = count;
					break;

				case 2:
					nFinalIndex = count;
					break;

			}
			return m_img;

		} catch( Throwable e ) {throw e;}
	}
	/**
	 * Reads the JFIF APP0 density and returns the larger of the X and Y values in dots per inch,
	 * storing both in xRes and yRes. Missing or non-JFIF headers give 96 and 96. A file shorter
	 * than 4 bytes, or an APP0 cut off before its 14 header bytes, makes arraycopy throw out of
	 * this method.
	 */
	public int GetJfifDpi(byte[] m_fileData){
		int nXDPI=0;
		int nYDPI=0;
		int nDPI=0;

		int pointer=0;
		final int DEFAULT_JPEG_DPI = 96;
		byte[] pch = new byte[8];

		System.arraycopy(m_fileData,pointer,pch,0,2);
		pointer+=2;
		// pch now holds bytes 2 and 3, the marker that follows the JPEG start-of-image marker.
		System.arraycopy(m_fileData,pointer,pch,0,2);
		pointer+=2;

		// A quantization-table marker directly after start-of-image means there is no APP0
		// density, so the defaults apply.
		if(pch[1]==(byte)(0xDB)){
			nXDPI=DEFAULT_JPEG_DPI;
			nYDPI=DEFAULT_JPEG_DPI;
		}else if(pch[0]== (byte)(0xFF) && pch[1]==(byte)(0xe0)){

			// temp holds the segment length (0-1), the identifier (2-5), the version (7-8), the
			// units byte (9) and the big-endian X and Y densities (10-13).
			byte[] temp = new byte[14];
			System.arraycopy(m_fileData,pointer,temp,0,14);
			pointer+=14;
			String str = new String(temp,2,4);

			if(str.equals("JFIF")){
				nXDPI = ((temp[10]&0x000000FF)<<8)|(temp[11]&0x000000FF);
				nYDPI = ((temp[12]&0x000000FF)<<8)|(temp[13]&0x000000FF);

				// Units 0 give only an aspect ratio: the smaller side becomes 96 and the other
				// keeps the proportion, so densities 1 and 2 become 96 and 192. Units 2 are per
				// centimetre, and multiplying by 2.54 turns 100 into 254. Units 1 are used as they
				// are.
				if(temp[9]==(byte)(0x00)){

					if(nXDPI<=nYDPI){
						nYDPI=(int)(1.0*DEFAULT_JPEG_DPI*nYDPI/nXDPI);
						nXDPI=DEFAULT_JPEG_DPI;
					}else{
						nXDPI=(int)(1.0*DEFAULT_JPEG_DPI*nXDPI/nYDPI);
						nYDPI=DEFAULT_JPEG_DPI;
					}
				}else if(temp[9]==(byte)(0x02)){
					nXDPI = (int) (1.0 *nXDPI*2.54);
					nYDPI = (int) (1.0 *nYDPI*2.54);
				}
			}else{
				nXDPI=DEFAULT_JPEG_DPI;
				nYDPI=DEFAULT_JPEG_DPI;
			}

		}else{
					// Any other header is scanned byte by byte for an APP0 marker until the data
					// ends.
					boolean bFound = false;
				int nByteRead = 1;

				int data = (int)(m_fileData[pointer++]);

				while((pointer<m_fileData.length)==true){

					// Bytes are sign-extended when widened to int, so 0xFF reads as -1
					// (0xFFFFFFFF) and 0xE0 reads as 0xFFFFFFE0.
					if(data==0xFFFFFFFF){
					 data = (int)(m_fileData[pointer++]);
						if(data==0xFFFFFFE0){

							byte[] temp = new byte[14];
							System.arraycopy(m_fileData,pointer,temp,0,14);
							pointer+=14;
							String str = new String(temp,2,4);

							if(str.equals("JFIF")){
								nXDPI = ((temp[10]&0xFF)<<8)|(temp[11]&0xFF);
								nYDPI = ((temp[12]&0xFF)<<8)|(temp[13]&0xFF);

								if(temp[9]==(byte)(0x00)){
									if(nXDPI<=nYDPI){
										nYDPI=(int)(1.0*DEFAULT_JPEG_DPI*nYDPI/nXDPI);
										nXDPI=DEFAULT_JPEG_DPI;
									}else{
										nXDPI=(int)(1.0*DEFAULT_JPEG_DPI*nXDPI/nYDPI);
										nYDPI=DEFAULT_JPEG_DPI;
									}
								}else if(temp[9]==(byte)(0x02)){
									nXDPI = (int) (1.0 *nXDPI*2.54);
									nYDPI = (int) (1.0 *nYDPI*2.54);
								}
							}else{
								nXDPI=DEFAULT_JPEG_DPI;
								nYDPI=DEFAULT_JPEG_DPI;
							}

							bFound = true;
							break;
						}
					}
							if(pointer<m_fileData.length)
								data = (int)(m_fileData[pointer++]);
				}

				// Reaching the end of the data without finding an APP0 falls back to 96 and 96.
				if( bFound == false ){
					nXDPI=DEFAULT_JPEG_DPI;
					nYDPI=DEFAULT_JPEG_DPI;
				}
			}

			// Keeps the larger density; when the two are equal, both tests pass and either value
			// is returned.
			if(nXDPI>=nYDPI){
				nDPI=nXDPI;
			}
			if(nYDPI>=nXDPI){
				nDPI=nYDPI;
			}
			// These side effects feed the resolution adjustment in LoadFile and the aspect
			// correction in getImage and writePage_withAnn.
			xRes=nXDPI;
			yRes=nYDPI;
			
			return nDPI;
	}
}
