/*
 * Decodes a BMP file into a top-down pixel buffer for the viewer. LoadPage first blocks until the
 * FileDownLoad has assembled the whole file, then reads the header, checks sizes against the file
 * length, and decodes the pixels. Indexed images (1, 4 or 8 bits) are decoded with an
 * IndexColorModel, either raw or from RLE8, RLE4 or G3 data. Images of 16, 24 or 32 bits are
 * converted to 3 bytes of R, G, B per pixel. The result goes into an IFDBLOCK, so getIfdBlock and
 * getColorDepth only hold LoadPage's values after LoadPage has returned.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

public class MSBmp 
{
	/**
	 * Header values filled in by LoadPage; width and height are made positive once the row order
	 * is known.
	 */
	int m_width,m_height,m_nBitsPerPixel,m_nXResolution,m_nYResolution;
	
	java.io.InputStream fis = null;
	/**
	 * newimageData receives decompressed rows in the order the file stores them, and LoadPage then
	 * reverses them into its local imageData.
	 */
	byte[] imageData= null, newimageData=null;
    IndexColorModel ICM=null;
    FileDownLoad fileDownload=null;
    IFDBLOCK ifd;
    int  m_nBytesPerLine,nNoofColorsused=0,m_nCompression;
    /**
     * For 16-bit bitfield images, each mask holds the header mask shifted down to bit 0, and each
     * shift holds how far it was shifted; shft is scratch output of shift().
     */
    int rmask,gmask,bmask,rshft,gshft,bshft,shft;
    boolean m_bLoaded=false,bi565;
    
    public MSBmp(FileDownLoad fdl) {
    	fileDownload = fdl;
    }
    
   byte[] m_fileData = null;
   /**
    * Example: 0xF800 returns 0x1F with shft 11. A zero mask never breaks out of the loop, so it
    * returns 0 with shft 16.
    */
   private int shift(int no){
		// shift out the trailing zero bits of a mask; the shift count is kept in shft
		short j;
		for(j=0; j<16;j++){
			int x = (no&1);
			if(x==1)
				break;
			no=no>>1;
			
		}
		shft = j;
		return no;
	}
   
   public void LoadPage() throws Exception {

	   // Polls until the download reports the file as concatenated, waiting up to 10 ms on the
	   // m_o2 monitor each pass. An exception recorded by the download is rethrown here. An
	   // interrupt is ignored and polling goes on.
	   while(fileDownload.bConcatenated==false){
	   	   
	   	   synchronized(fileDownload.m_o2 )
	   	  {
	   		  fileDownload.m_o2.m_isCon=true;
	   	  try {
	   		  fileDownload.m_o2.wait(10);
	   		  if(fileDownload.m_isException )
	      	 	   {
	      	 		   
	      			throw fileDownload.m_Exception;
	      	 	   }
	   	} catch (InterruptedException localInterruptedException) {}
	   }
	  }
  	m_fileData = fileDownload.TotalFileData;
   

   
   
   
	// Fields are little-endian. Bytes 14 to 17 give the length of the header that follows the
	// 14-byte file header, and bytes 10 to 13 give the offset of the pixel data.
	int header_size = ((m_fileData[17] & 0xff) << 24) | ((m_fileData[16] & 0xff) << 16) | ((m_fileData[15] & 0xff) << 8) | (m_fileData[14] & 0xff);
	int nStartIndex = ((m_fileData[13] & 0xff) << 24) | ((m_fileData[12] & 0xff) << 16) | ((m_fileData[11] & 0xff) << 8) | (m_fileData[10] & 0xff);	
	switch (header_size) {
	case 12: // OS/2 V1 Bitmap
		m_width = ((m_fileData[19] & 0xff) << 8) | (m_fileData[18] & 0xff);
		m_height = ((m_fileData[21] & 0xff) << 8) | (m_fileData[20] & 0xff);
		m_nBitsPerPixel = ((m_fileData[25] & 0xff) << 8) | (m_fileData[24] & 0xff);
		m_nXResolution = 0;
		m_nYResolution = 0;
		m_nCompression = 0;
		break;
	case 64: // OS/2 V2 Bitmap
		// TODO :Parse extra or ignore ?
	case 40: // Windows Bitmap
		m_width = ((m_fileData[21] & 0xff) << 24) | ((m_fileData[20] & 0xff) << 16) | ((m_fileData[19] & 0xff) << 8) | (m_fileData[18] & 0xff);
		m_height = ((m_fileData[25] & 0xff) << 24) | ((m_fileData[24] & 0xff) << 16) | ((m_fileData[23] & 0xff) << 8) | (m_fileData[22] & 0xff);
		m_nBitsPerPixel = ((m_fileData[29] & 0xff) << 8) | (m_fileData[28] & 0xff);
		m_nCompression = ((m_fileData[33] & 0xff) << 24) | ((m_fileData[32] & 0xff) << 16) | ((m_fileData[31] & 0xff) << 8) | (m_fileData[30] & 0xff);
		m_nXResolution = ((m_fileData[41] & 0xff) << 24) | ((m_fileData[40] & 0xff) << 16) | ((m_fileData[39] & 0xff) << 8) | (m_fileData[38] & 0xff);
		m_nYResolution = ((m_fileData[45] & 0xff) << 24) | ((m_fileData[44] & 0xff) << 16) | ((m_fileData[43] & 0xff) << 8) | (m_fileData[42] & 0xff);
		nNoofColorsused = ((m_fileData[49] & 0xff) << 24) | ((m_fileData[48] & 0xff) << 16) | ((m_fileData[47] & 0xff) << 8) | (m_fileData[46] & 0xff);
	
	// Header sizes other than 12 are read with the same offsets as the 40-byte layout. Cases 64
	// and 40 fall through into this case and read the same values again.
	default:
		m_width =((m_fileData[21] & 0xff) << 24) | ((m_fileData[20] & 0xff) << 16) | ((m_fileData[19] & 0xff) << 8) | (m_fileData[18] & 0xff);
		m_height =  ((m_fileData[25] & 0xff) << 24) | ((m_fileData[24] & 0xff) << 16) | ((m_fileData[23] & 0xff) << 8) | (m_fileData[22] & 0xff);
		m_nBitsPerPixel =((m_fileData[29] & 0xff) << 8) | (m_fileData[28] & 0xff);
		m_nCompression = ((m_fileData[33] & 0xff) << 24) | ((m_fileData[32] & 0xff) << 16) | ((m_fileData[31] & 0xff) << 8) | (m_fileData[30] & 0xff);
		m_nXResolution = ((m_fileData[41] & 0xff) << 24) | ((m_fileData[40] & 0xff) << 16) | ((m_fileData[39] & 0xff) << 8) | (m_fileData[38] & 0xff);
		m_nYResolution = ((m_fileData[45] & 0xff) << 24) | ((m_fileData[44] & 0xff) << 16) | ((m_fileData[43] & 0xff) << 8) | (m_fileData[42] & 0xff);
		nNoofColorsused = ((m_fileData[49] & 0xff) << 24) | ((m_fileData[48] & 0xff) << 16) | ((m_fileData[47] & 0xff) << 8) | (m_fileData[46] & 0xff);
	
		break;

	}
	m_nYResolution=m_nXResolution;

	boolean bTopDown = m_height < 0;
	m_width = Math.abs(m_width);
	m_height = Math.abs(m_height);
	int nPadding = 0 , nTemp = 0, nNoofColors = 0, nImageSize = 0;
	byte[] imageData = null;
	int  nDestIndex = 0; 
	IndexColorModel icm=null;
	int starti = 0;
	
	// A zero colour count in the header means a full palette, e.g. 1 << 8 = 256 entries at 8 bits.
	if (0 != nNoofColorsused) {
		nNoofColors = nNoofColorsused;
	}
	else {
		nNoofColors = 1 << m_nBitsPerPixel;
	}
	// The three 16-bit masks are read from the 4-byte fields right after the header. Only the low
	// two bytes of each field are used, and the two skipped bytes move on to the next field.
	if(m_nBitsPerPixel==16 &&m_nCompression==3){

		int maskOffset=14+header_size;
		
		 rmask = (m_fileData[maskOffset++] & 0xff) | (((m_fileData[maskOffset++] & 0xff) << 8));
		 
		 rmask=shift(rmask); 
		 rshft=shft;
		 maskOffset=maskOffset+2;
		 gmask = (m_fileData[maskOffset++] & 0xff) | (((m_fileData[maskOffset++] & 0xff) << 8));
		gmask= shift(gmask);
		gshft=shft;
		maskOffset=maskOffset+2;
		bmask = (m_fileData[maskOffset++] & 0xff) | (((m_fileData[maskOffset++] & 0xff) << 8));
		bmask= shift(bmask);
		bshft=shft;
		int x=(rmask|gmask|bmask)>>15;
		if((x&1)==1)
			bi565 = true;
		else
			bi565=false;
	       
	}
	if (m_nBitsPerPixel != 24 && m_nBitsPerPixel != 16 && m_nBitsPerPixel != 32) {
		// Packed row length, e.g. width 10 at 1 bit: 10 / 8 = 1, plus 1 for the remainder, gives 2
		// bytes. At 8 bits the divisor is 1, so there is never a remainder. File rows are padded
		// to a multiple of 4, here 2 bytes of padding.
		m_nBytesPerLine = m_width / (8 / m_nBitsPerPixel);
		if ((m_width % (8 / m_nBitsPerPixel) != 0) && (m_nBitsPerPixel != 8))	m_nBytesPerLine++;			
		if ((m_nBytesPerLine % 4) != 0)	
			nPadding = 4 - (m_nBytesPerLine % 4);
					
		nImageSize = imageSize(m_nBytesPerLine, m_height);
		// Compressed data has no fixed stride, so only uncompressed pixel data is bounds-checked
		// up front.
		if (m_nCompression == 0)
			checkPixelData(nStartIndex, (long) m_nBytesPerLine + nPadding, m_nBytesPerLine, m_height, m_fileData.length);
		// The palette starts right after the header. Entries are stored blue, green, red, and each
		// entry except in 12-byte headers has a fourth byte, which is skipped.
		int colorTableIndex = 14+header_size; // OS/2 V1 (header size 12) palette entries have 3 bytes, others 4
		int paletteEntrySize = (header_size == 12) ? 3 : 4;
		if (nNoofColors < 0 || colorTableIndex < 0
				|| colorTableIndex + (long) nNoofColors * paletteEntrySize > m_fileData.length)
			throw new IOException("Invalid bitmap color table");
		imageData = new byte[nImageSize];	
		newimageData = new byte[nImageSize];
		byte[] r = new byte[nNoofColors];
		byte[] g = new byte[nNoofColors];
		byte[] b = new byte[nNoofColors]; 
		if(header_size==12){
		for ( int i = 0; i < nNoofColors; i++)
		{  
			b[i] = m_fileData[colorTableIndex++];
			g[i] = m_fileData[colorTableIndex++];
			r[i] = m_fileData[colorTableIndex++];
		}
		
		}
		else {for ( int i = 0; i < nNoofColors; i++)
		{  
			b[i] = m_fileData[colorTableIndex++];
			g[i] = m_fileData[colorTableIndex++];
			r[i] = m_fileData[colorTableIndex++];
			colorTableIndex++;
		}}
		icm = new IndexColorModel(m_nBitsPerPixel, nNoofColors, r, g, b); 
	
		if (m_nCompression != 0) {
			// Each pass handles one record: 00 00 (end of line) is skipped, 00 02 dx dy moves the
			// output by dx plus dy rows, and n v writes v n times. 00 n copies n literal bytes,
			// skipping one pad byte when n is odd. For example, 03 41 writes 41 41 41, and 00 03 a
			// b c pad copies a b c. The loop stops at 00 01.
			if (m_nCompression == 1) { // RLE 8 compression
				while (!((m_fileData[nStartIndex] == 0) && (m_fileData[nStartIndex + 1] == 1))) { // Until the BMP 0001 end marker
					if ((m_fileData[nStartIndex] == 0) && (m_fileData[nStartIndex + 1] == 0)) {
						nStartIndex += 2;
					}
					if ((m_fileData[nStartIndex] == 0) && (m_fileData[nStartIndex + 1] == 2)) {
						nStartIndex += 2;
						int horiz_offset = m_fileData[nStartIndex] & 0xff;
						nStartIndex++;
						int vert_offset = (m_fileData[nStartIndex] & 0xff) * m_width;
						nStartIndex++;
						starti += (horiz_offset + vert_offset);
					}
					if (m_fileData[nStartIndex] != 0) {
						int sindex = m_fileData[nStartIndex] & 0xff;
						nStartIndex++;
						for (int i = 0; i < sindex; i++)
							newimageData[starti++] = m_fileData[nStartIndex];
						nStartIndex++;
					}

					if (((m_fileData[nStartIndex] & 0xff) == 0) && ((m_fileData[nStartIndex + 1] & 0xff) > 2)) {
						int padding_index = m_fileData[nStartIndex + 1] & 0xff;
						nStartIndex++;
						int sindex = m_fileData[nStartIndex] & 0xff;
						nStartIndex++;
						for (int i = 0; i < sindex; i++) {
							newimageData[starti++] = m_fileData[nStartIndex++];
						}
						if ((padding_index % 2) != 0)
							nStartIndex++;
					}
				}
			} else if(m_nCompression == 2) { // RLE 4 compression
				while (!((m_fileData[nStartIndex] == 0) && (m_fileData[nStartIndex + 1] == 1))) { // Until the BMP 0001 end marker
					if ((m_fileData[nStartIndex] == 0) && (m_fileData[nStartIndex + 1] == 0)) {
						nStartIndex += 2;
					}
					if ((m_fileData[nStartIndex] == 0) && (m_fileData[nStartIndex + 1] == 2)) {
						nStartIndex += 2;
						int horiz_offset = m_fileData[nStartIndex] & 0xff;
						nStartIndex++;
						int vert_offset = (m_fileData[nStartIndex] & 0xff) * m_nBytesPerLine;
						nStartIndex++;
						starti += (horiz_offset / 2 + vert_offset);
					}
					if (m_fileData[nStartIndex] != 0) {
						int sindex = m_fileData[nStartIndex] & 0xff;
						nStartIndex++;
						if ((sindex % 2) != 0) {
							for (int i = 0; i < sindex / 2; i++) {
								newimageData[starti++] = m_fileData[nStartIndex];
							}
							newimageData[starti++] = (byte) (m_fileData[nStartIndex] & 0xf0);
						} else {
							for (int i = 0; i < sindex / 2; i++) {
								newimageData[starti++] = m_fileData[nStartIndex];
							}
						}
						nStartIndex++;
					}

					if (((m_fileData[nStartIndex] & 0xff) == 0) && ((m_fileData[nStartIndex + 1] & 0xff) > 2)) {
						int padding_index = m_fileData[nStartIndex + 1] & 0xff;
						nStartIndex++;
						int sindex = m_fileData[nStartIndex] & 0xff;
						nStartIndex++;
						if ((sindex % 2) != 0) {
							for (int i = 0; i < (sindex / 2) + 1; i++)
								newimageData[starti++] = m_fileData[nStartIndex++];
						} else {
							for (int i = 0; i < (sindex / 2); i++) {
								newimageData[starti++] = m_fileData[nStartIndex++];
							}
						}
						if ((((padding_index + 1) / 2) % 2) != 0)
							nStartIndex++;
					}
				}
			}
			else if(m_nBitsPerPixel==1 &&m_nCompression==3){// cmp == 3 then g3compression
				byte[] compData=new byte[m_fileData.length-colorTableIndex];
				System.arraycopy(m_fileData, colorTableIndex, compData, 0, compData.length);
				IFDBLOCK tifd=new IFDBLOCK();
				tifd.pu8ImageData=newimageData;
				tifd.nImageWidth=m_width;
				tifd.nImageHeight=m_height;
				tifd.nRowEnd=m_width/8;
				if((m_width%8)!=0)
					tifd.nRowEnd=tifd.nRowEnd+1;
				tifd.nPadAdd=0;
				tifd.nTotalWhite=0;
				tifd.nTotalBlack=0;
				tifd.nFillOrder =1;
				tifd.bIsFromFile=false;
				tifd.nStripStart = new int[1];
				tifd.nStripStart[0]=0;
				tifd.nStripByteCount=new int[1];
				tifd.nStripByteCount[0]=compData.length;
				tifd.nFillBits = 0;
				tifd.nRowsPerStrip=m_height;
				
				CG3_1D_Decomp g3Decompress=new CG3_1D_Decomp();
				g3Decompress.nUncompByteIndex=0;
				g3Decompress.nUncompBitIndex=0;
				g3Decompress.G3_1D_Decompress(compData, tifd, 0, 0, 1.0, 1.0, false, null,null, false);

			}
			// Copies the rows from last to first so that row 0 of imageData is the top of the
			// image, dropping any row padding.
			starti = ((m_height * m_nBytesPerLine) - m_nBytesPerLine);
			for (int i = 0; i < m_height; i++) {// to flip the image
				System.arraycopy(newimageData, starti, imageData, nDestIndex, m_nBytesPerLine);
				nDestIndex += m_nBytesPerLine;
				starti -= m_nBytesPerLine;
			}
		} else {// uncompressed
			// Starts at the last stored row and steps back one padded stride per row. For example,
			// with 2 rows of 3 bytes plus 1 pad byte, the copy starts at offset + 4 and then at
			// offset.
			nStartIndex += ((m_height * (m_nBytesPerLine + nPadding)) - (m_nBytesPerLine + nPadding));
			for (int i = 0; i < m_height; i++) {
				System.arraycopy(m_fileData, nStartIndex, imageData, nDestIndex, (m_nBytesPerLine));
				nDestIndex += m_nBytesPerLine;
				nStartIndex -= (m_nBytesPerLine + nPadding);
			}
		}
	}
	else{
		// Example: width 5 at 24 bits gives 15 bytes, padded by 1 to a 16-byte stride. The output
		// always uses 3 bytes per pixel (width * 3).
		m_nBytesPerLine = m_width * (m_nBitsPerPixel / 8);
		if ((m_nBytesPerLine % 4) != 0)
			nPadding = 4 - (m_nBytesPerLine % 4);	
		nImageSize = imageSize(3L * m_width, m_height);
		if (m_nBitsPerPixel != 16) {
			checkPixelData(nStartIndex, (long) m_nBytesPerLine + nPadding, m_nBytesPerLine, m_height, m_fileData.length);
		} else {
			long rowBytes = 2L * m_width;
			// 16-bit bitfield data is checked and later read at the fixed offset 66 instead of the
			// header's pixel offset.
			checkPixelData(m_nCompression == 0 ? nStartIndex : 66, rowBytes + (4 - rowBytes % 4) % 4, rowBytes, m_height, m_fileData.length);
		}
		imageData = new byte[nImageSize];
	
		switch (m_nBitsPerPixel) {	
		case 32:
		case 24:
			// Writes each pixel as R, G, B from the file's B, G, R order; at 32 bits the fourth
			// byte is skipped. After a row the index has moved forward one row of bytes, so
			// subtracting twice that plus the padding reaches the previous stored row. For width 5
			// at 24 bits that is +15 then −31, a net −16.
			nStartIndex += ((m_height * (m_nBytesPerLine + nPadding)) - (m_nBytesPerLine + nPadding));
			for (int i = 0; i < m_height; i++) {
				for(int j = 0; j < m_width; j++){
					imageData[nDestIndex++] = m_fileData[nStartIndex + 2];
					imageData[nDestIndex++] = m_fileData[nStartIndex + 1];
					imageData[nDestIndex++] = m_fileData[nStartIndex] ;
					nStartIndex += m_nBitsPerPixel / 8;
				}
				
				nStartIndex -= ((2*m_nBytesPerLine) + nPadding);
			}	
			break;	
		case 16:
			nPadding=0;
			m_nBytesPerLine = m_width * 2;
			if ((m_nBytesPerLine % 4) != 0)
				nPadding = 4 - (m_nBytesPerLine % 4);
			if(m_nCompression==0){
				// Pixels are read as little-endian shorts into the raster of a 565 image. That
				// image's ColorModel then expands each one into 8-bit red, green and blue.
				BufferedImage bi = new BufferedImage(m_width,m_height,BufferedImage.TYPE_USHORT_565_RGB);
				short [] fileData =((DataBufferUShort)bi.getRaster().getDataBuffer()).getData();
				nDestIndex = 0;
	
				nStartIndex += ((m_height * (m_nBytesPerLine + nPadding)) - (m_nBytesPerLine + nPadding));
				byte r=0,b=0,g=0;
				int result=0;
				for (int i = 0; i < m_height; i++) {
					for(int j = 0; j < m_width; j++){
					
						fileData[nDestIndex++]=(short) (((m_fileData[nStartIndex+1]&0xff) << 8) | (m_fileData[nStartIndex]&0xff));
						nStartIndex +=2;
					}
					nStartIndex -= ((2*m_nBytesPerLine) + nPadding);
				}
				
				ColorModel cm = bi.getColorModel();
				nDestIndex=0;
				int nBufImageSize = fileData.length;
				for(int nIndex=0;nIndex < nBufImageSize;nIndex++){
					imageData[nDestIndex++]=(byte)cm.getRed(fileData[nIndex]);	
					imageData[nDestIndex++]=(byte)cm.getGreen(fileData[nIndex]);	
					imageData[nDestIndex++]=(byte)cm.getBlue(fileData[nIndex]);	
				}
			   bi=null;
			   fileData=null;
				
			}else {
				// The BufferedImage only supplies the short buffer here; the colours are computed
				// from the masks below.
				BufferedImage bi = null;
				if(bi565)
					 bi = new BufferedImage(m_width,m_height,BufferedImage.TYPE_USHORT_565_RGB);
				else
					 bi = new BufferedImage(m_width,m_height,BufferedImage.TYPE_USHORT_555_RGB);
					short [] fileData =((DataBufferUShort)bi.getRaster().getDataBuffer()).getData();
				nStartIndex = 66;
				nDestIndex = 0;
	
				nStartIndex += ((m_height * (m_nBytesPerLine + nPadding)) - (m_nBytesPerLine + nPadding));
				for (int i = 0; i < m_height; i++) {
					for(int j = 0; j < m_width; j++){
					
						fileData[nDestIndex++]=(short) (((m_fileData[nStartIndex+1]&0xff) << 8) | (m_fileData[nStartIndex]&0xff));
						nStartIndex +=2;
					}
					nStartIndex -= ((2*m_nBytesPerLine) + nPadding);
				}
				nDestIndex=0;
				
				int nBufImageSize = fileData.length;
				
				// Each component is shifted down, masked and scaled to 0..255. For example, with a
				// 5-bit mask (0x1F) a value of 31 gives 255 and 16 gives (short)(16 / 31 * 255) =
				// 131.
				for(int nIndex=0;nIndex < nBufImageSize;nIndex++){
					short x=shftData(fileData[nIndex],rshft);
					short p=(short) ((float)(x&rmask)/rmask*255.0);
					imageData[nDestIndex++]=(byte)p;
					x=shftData(fileData[nIndex],gshft);
					p=(short) ((float)(x&gmask)/gmask*255.0);
					imageData[nDestIndex++]=(byte)p;
					x=shftData(fileData[nIndex],bshft);
					p=(short) ((float)(x&bmask)/bmask*255.0);
					imageData[nDestIndex++]=(byte)p;
				}
			    bi=null;
			    fileData=null;
				break;
			}
		}
	}
	// A negative header height means the rows are stored top-down. Every path above assumed
	// bottom-up storage and reversed it, so the rows are reversed again here.
	if (bTopDown && m_height > 0)
		flipRows(imageData, imageData.length / m_height, m_height);
	ifd = new IFDBLOCK();
	 ifd.nImageHeight=m_height;
	 ifd.nImageWidth=m_width;
	// 16- and 32-bit images were expanded to 3 bytes per pixel, so they are reported as 24 bits.
	// icm stays null for these depths.
	if(m_nBitsPerPixel==16 || m_nBitsPerPixel==32)
		m_nBitsPerPixel=24;
	ifd.nColorDepth=m_nBitsPerPixel;
	ifd.ICM=icm;

	// The header resolutions are divided by CSrcFile.METERTOSCALEFACTOR and truncated to int. The
	// same values are also kept as the original resolution.
	ifd.unXRes = (int)((m_nXResolution*1.0f)/CSrcFile.METERTOSCALEFACTOR);
	ifd.unYRes = (int)((m_nYResolution*1.0f)/CSrcFile.METERTOSCALEFACTOR);
	ifd.nOriginalXRes = ifd.unXRes;
	ifd.nOriginalYRes = ifd.unYRes;
	ifd.pu8ImageData=imageData;
	m_bLoaded=true;
	}
/**
 * Computes in long so that the product cannot wrap. For example, 3 * 1,000,000 bytes per row times
 * 1,000 rows exceeds Integer.MAX_VALUE and throws instead of returning a negative size.
 */
private static int imageSize(long bytesPerLine, long rows) throws IOException
{
	if (bytesPerLine < 0 || rows < 0 || bytesPerLine > Integer.MAX_VALUE || bytesPerLine * rows > Integer.MAX_VALUE)
		throw new IOException("Invalid bitmap dimensions");
	return (int) (bytesPerLine * rows);
}
/**
 * The last row ends at start + (rows − 1) * stride + rowBytes. For example, start 54, stride 16,
 * rowBytes 15 and 2 rows need a length of at least 85. Zero rows always pass.
 */
private static void checkPixelData(long start, long stride, long rowBytes, long rows, int length) throws IOException
{
	if (rows > 0 && (start < 0 || start + (rows - 1) * stride + rowBytes > length))
		throw new IOException("Bitmap pixel data exceeds file size");
}
/**
 * Swaps row i with row rows − 1 − i through a temporary row; with an odd count the middle row
 * stays in place.
 */
private static void flipRows(byte[] data, int rowBytes, int rows)
{
	byte[] tmp = new byte[rowBytes];
	for (int top = 0, bottom = rows - 1; top < bottom; top++, bottom--) {
		System.arraycopy(data, top * rowBytes, tmp, 0, rowBytes);
		System.arraycopy(data, bottom * rowBytes, data, top * rowBytes, rowBytes);
		System.arraycopy(tmp, 0, data, bottom * rowBytes, rowBytes);
	}
}
/**
 * The short is widened with its sign before the shift, so a negative value keeps ones in its upper
 * bits after the cast back to short. The caller's AND with the shifted mask removes them.
 */
private short shftData(short data,int shft)
{
	data=(short) (data>>>shft);
	return data;
	
}
public IFDBLOCK getIfdBlock(){
	return ifd;
}
public int getColorDepth(){
	return m_nBitsPerPixel;
}

}
