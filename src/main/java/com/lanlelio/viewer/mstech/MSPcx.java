/*
 * Decodes one run-length encoded PCX image from a background download into a pixel buffer, a color
 * palette and an IFDBLOCK that describes it, then optionally scales and rotates it. The
 * StreamingFile constructor sets fileDownLoad. ReadPcxHeader must run next: it waits for the
 * header bytes and builds m_PcxHeader and m_IfdBlock, and LoadFile and getIfdBlock both read those
 * objects. Every wait polls the downloader's m_o2 monitor every 10 ms, posts request flags on it
 * and rethrows any recorded download exception. Between methods, nByteCount carries the offset
 * where PCX data starts inside m_fileData, which is either the downloader's whole buffer or a
 * copied slice.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.IndexColorModel;
import java.io.FileInputStream;
import java.io.InputStream;

/**
  Class Name   : MSPcx
  Description  : Reads the PCX header and decodes the PCX image data into an IFDBLOCK
*/
public class MSPcx extends ImageFeatures {
	// Object Declarations
		MSPcxHeader           m_PcxHeader              = null;
		/**
		 * Offset in m_fileData where the PCX header starts. It is zero when m_fileData is a slice
		 * copied from that offset, and it is reused as a read cursor while the header and palettes
		 * are parsed.
		 */
		int                   nByteCount               = 0;
		/**
		 * Decoded pixels, row after row with no padding: packed bits for 1-bit, one byte per pixel
		 * for 8-bit, RGB triplets for 24-bit, and two 4-bit pixels per byte for four planes.
		 */
		byte[]                m_ImgData                = null;
		IndexColorModel       ICM                      = null;
		boolean               m_bScaleToGray;
		/**
		 * Created by ReadPcxHeader and null until then.
		 */
		IFDBLOCK              m_IfdBlock               = null;
		/**
		 * Raw file bytes: the whole download buffer or a slice of it, as chosen by
		 * GetDownLoadedData or by the isPcx path of LoadFile.
		 */
		byte                  m_fileData[]             = null; 
	    FileInputStream       m_fin                    = null;
	    int                   m_nFileSize;
	    int                   m_nOffset;
	    /**
	     * Palette components passed to IndexColorModel, with length 256, 16 or 2 according to the
	     * bit depth.
	     */
	    byte[]                r                        = null;
	    byte[]                g                        = null;
	    byte[]                b                        = null;
	    boolean               m_bIsDcx                 =false;
	    boolean               m_bMemoryExceeded        =false;
	    /**
	     * Palette for the enhanced mono reduction: only the first 16 entries hold grays, and the
	     * rest stay black.
	     */
	    byte[]                GrayRed                  = new byte[256];
	    byte[]                GrayGreen                = new byte[256];
	    byte[]                GrayBlue                 = new byte[256];
	    /**
	     * Resolutions as read from the header, -1 until ReadPcxHeader runs.
	     */
	    int                   xRes                     = -1;
	    int                   yRes                     = -1;
		StreamingFile         streamingFile            = null;
		FileDownLoad          fileDownLoad             = null;
		int m_nBitsperPixel;
	   
    /**
     * When isPcx is true the file holds exactly one page, so the page count is published as final
     * at construction.
     */
    public MSPcx(StreamingFile strFile, boolean isPcx){
    	streamingFile = strFile;
    	fileDownLoad  = streamingFile.fileDownLoad;
    	if (isPcx) {
    		streamingFile.bTotPagesFound = true;
    		streamingFile.nTotPagesUntilNow = 1 ;
    	}
    }
	   
	 // Constructor | argument: InputStream
     public MSPcx(InputStream file) {
    	 // Reads the whole stream into m_fileData only when available() reports at most 512000
    	 // bytes; otherwise only m_bMemoryExceeded is set. Any exception, including a stream that
    	 // is not a FileInputStream, is ignored and leaves m_fileData null.
    	 try{
    		 m_fin    = (FileInputStream)file;
        	 m_nFileSize       = m_fin.available();
    		if (m_nFileSize > 512000)
	     		m_bMemoryExceeded = true;	
	     	else{
	     		m_fileData = new byte[m_nFileSize]; 
    		    m_fin.read(m_fileData);  
    		    m_fin.close();   
         	}
		 }catch(Exception e){
		 }    	
    	    m_PcxHeader = null;
     }
         
	 // Constructor | argument: byte array
	 public MSPcx(byte[] fileData){ 
	     // Takes the array as given and marks the source as DCX; no header is parsed here.
	     m_fileData = fileData;
	     m_bIsDcx =true ;
	 }
	 
	 public MSPcx(InputStream fin, boolean bIsDcx){
		 	// Only keeps the stream and sets both flags; nothing is read, so m_fileData stays
		 	// null.
		 	m_fin = (FileInputStream)fin;
		 	m_bIsDcx =true;
	    	m_bMemoryExceeded = true;
	 }

	/**
	 * Returns the raw bits-per-pixel byte from the header, before ReadPcxHeader promotes three
	 * 8-bit planes to 24 or four 1-bit planes to 4.
	 */
	public int getColorDepth(){		  
		return m_nBitsperPixel;
	} 
	   
 	/**
 	 * Ignores the block and reports 0; the header resolutions are exposed through getIfdBlock.
 	 */
 	public int getPageXResolution(IFDBLOCK ifd){
 		return 0;
 	} 
 	
 	public int getPageYResolution(IFDBLOCK ifd){
 		return 0;
 	} 
 	
	public IFDBLOCK getIfdBlock(){

		// Needs ReadPcxHeader first, since m_IfdBlock and m_PcxHeader are both created there.
		// m_PcxHeader.yRes was set to the horizontal value, so unXRes and unYRes both carry it,
		// while nOriginalYRes gets the file's own vertical value.
		m_IfdBlock.unXRes= m_PcxHeader.xRes;
		m_IfdBlock.unYRes= m_PcxHeader.yRes;
		m_IfdBlock.nOriginalXRes= xRes;
		m_IfdBlock.nOriginalYRes= yRes;
		// Window bounds are inclusive: yStart 0 and yEnd 479 give 480 rows.
		m_IfdBlock.nImageHeight= m_PcxHeader.yEnd-m_PcxHeader.yStart+1;
		m_IfdBlock.nImageWidth = m_PcxHeader.xEnd-m_PcxHeader.xStart+1;		
		return m_IfdBlock;
	}
	
	public int getTotalImages(){
	    	return 1;
    } 
	
	/** Description: This method reads the data from file
	* Arguments:   double,boolean,int,int,int,boolean
	* Return:      void
	*/
	public void LoadFile(double Scale, boolean Enhance, int Rotation, int nStartOffset,int nEndOffset,boolean isPcx) throws Exception {
		// A single-page PCX is consumed whole: the code waits for the download to finish, then for
		// its parts to be joined, and then decodes from nStartOffset.
		if (isPcx) {
			// The loop ends on end of file or termination. Each pass sets the flags on m_o2 and
			// waits up to 10 ms on that monitor.
			while (!fileDownLoad.bEof && !fileDownLoad.bToTerminate)
			 {

				synchronized(fileDownLoad.m_o2)
				{
					try
					{
						if(fileDownLoad.m_isException)
						{
							// A failure recorded by the download thread surfaces here as the
							// exception of LoadFile.
							throw fileDownLoad.m_Exception;
						}

						fileDownLoad.m_o2.m_noteof=true;
						fileDownLoad.m_o2.m_term=true;
						fileDownLoad.m_o2.wait(10);
						if (fileDownLoad.bToTerminate) {
							return;
						} else {
							continue;
						}
					}
					catch(InterruptedException e)
					{
					}
				}
			 }
			// After end of file, TotalFileData is read only once bConcatenated is set; m_isCon is
			// raised on m_o2 on each pass.
			while(!fileDownLoad.bConcatenated)
			 {
				synchronized(fileDownLoad.m_o2)
				{
					try
					{
						if(fileDownLoad.m_isException)
						{
							throw fileDownLoad.m_Exception;
						}

						fileDownLoad.m_o2.m_isCon=true;
						fileDownLoad.m_o2.wait(10);
						if (fileDownLoad.bToTerminate) {
							return;
						} else {
							continue;
						}
					}
					catch(InterruptedException e)
					{
					}
				}
			 }
			m_fileData=fileDownLoad.TotalFileData;
			nByteCount =nStartOffset;
			// nEndOffset becomes the received byte count, and the 8-bit palette lookup below
			// counts back from it.
			nEndOffset =fileDownLoad.nTotBufGot;
		}else{
			// 	if nEndOffset is 0, simply download the complete file
			if(nEndOffset == 0)
			 {
				 while(!fileDownLoad.bEof && !fileDownLoad.bToTerminate)
				 {

					 synchronized(fileDownLoad.m_o2)
					 {
						 try
						 {
							 if(fileDownLoad.m_isException)
							 {
								 throw fileDownLoad.m_Exception;
							 }

							 fileDownLoad.m_o2.m_noteof=true;
							 fileDownLoad.m_o2.m_term=true;
							 fileDownLoad.m_o2.wait(10);
							 if (fileDownLoad.bToTerminate) {
								 return;
							 } else {
								 continue;
							 }
						 }
						 catch(InterruptedException e)
						 {
						 }
					 }
				 }	
				 while(!fileDownLoad.bConcatenated)
				 {
					 synchronized(fileDownLoad.m_o2)
					 {
						 try
						 {
							 if(fileDownLoad.m_isException)
							 {
								 throw fileDownLoad.m_Exception;
							 }

							 fileDownLoad.m_o2.m_isCon=true;
							 fileDownLoad.m_o2.wait(10);
							 if (fileDownLoad.bToTerminate) {
								 return;
							 } else {
								 continue;
							 }
						 }
						 catch(InterruptedException e)
						 {
						 }
					 }
				 }
				 
				 m_fileData=fileDownLoad.TotalFileData;
				 nByteCount =nStartOffset;
				 nEndOffset =fileDownLoad.nTotBufGot;
			 }
			 else
			 {

				 // For a partial range, the code waits only until nEndOffset bytes have arrived,
				 // the download reaches end of file, or termination is requested. The wanted end
				 // offset is posted in m_value.
				 while((fileDownLoad.nTotBufGot<nEndOffset) && (!fileDownLoad.bEof) && (!fileDownLoad.bToTerminate))
				 {
					 synchronized(fileDownLoad.m_o2)
					 {
						 try
						 {
							 if(fileDownLoad.m_isException)
							 {
								 throw fileDownLoad.m_Exception;
							 }

							 fileDownLoad.m_o2.m_value=nEndOffset;
							 fileDownLoad.m_o2.m_isvalue=true;
							 fileDownLoad.m_o2.m_noteof=true;
							 fileDownLoad.m_o2.m_term=true;
							 fileDownLoad.m_o2.wait(10);
							 if (fileDownLoad.bToTerminate) {
								 return;
							 } else {
								 continue;
							 }
						 }
						 catch(InterruptedException e)
						 {
						 }
					 }
				 }	
				 // GetDownLoadedData also sets nByteCount to 0 or nStartOffset, to match the
				 // buffer it returns.
				 m_fileData = GetDownLoadedData(nStartOffset,nEndOffset);
			 }
		}
		// When the download was terminated nothing is decoded, and m_IfdBlock keeps its header
		// values.
		if (!fileDownLoad.bToTerminate) {
		    m_IfdBlock.nOriginalXRes= xRes;
		    m_IfdBlock.nOriginalYRes= yRes;
		    // These values come from m_IfdBlock.unXRes and unYRes, which in this class only
		    // getIfdBlock fills.
		    int xres = m_IfdBlock.unXRes;
		    int yres = m_IfdBlock.unYRes;
		    if(xres!=yres)
		    {
				// When the resolutions differ, a shrink of a non-24-bit image is multiplied by the
				// larger-to-smaller ratio: xres 200, yres 100 and Scale 0.5 give 0.5 * 2 = 1.0.
				if(Scale < 1.0 && m_IfdBlock.nColorDepth!=24)
				{
				   if(xres < yres)
				        Scale =Scale * (yres * 1.0 / xres);
				    else
				        Scale =Scale * (xres * 1.0 / yres);
				}
		    }
	    	// Local Object Declarations
				MonoStretch           stretchImg               = null;
			    Stretch               str                      = null;
		    	int                   nImageSize               = 0;
			    int                   nImageW                  = 0;
			    int                   nImageH                  = 0;
			    int                   nRtn			             = 0;
			    int                   i                        = 0;
			    int                   nScanLineCount           = 0;     
			    int                   nCount                   = 0;
			    byte                  FileChar                 = 0;
			    boolean               bEven                    = false;
			    int                   nBCount                  = 0;
			    int                   nIndex                   = 0,nPadCount=0,nRepeatCount=0,nBytesPerScanLine=0,nComponentCount=0;
			    boolean               bDecrementRepeatCount    =false;
			    byte pszData[]=null;
	//    	 Prepares the image data to be ready to show
			    if (m_PcxHeader.NumBitPlanes != 4)
				  {
				      // Calculate Height and width
				      nImageW = 1 + m_PcxHeader.xEnd - m_PcxHeader.xStart;
				      nImageH = 1 + m_PcxHeader.yEnd - m_PcxHeader.yStart;
				      
				      if (m_PcxHeader.BitsPerPixel == 1)
				          m_bScaleToGray = true;
				  
				      nBytesPerScanLine=(((nImageW * m_PcxHeader.BitsPerPixel) * m_PcxHeader.NumBitPlanes) / 8);
				      nImageSize  =nBytesPerScanLine * nImageH;
				      int nTempBytesPerLine = 0;
				     
						 // Three 8-bit planes are output as interleaved RGB, so each output row
						 // holds three bytes per pixel regardless of BytesPerLine.
						 if(m_PcxHeader.NumBitPlanes == 3)
						 {
						       if( m_PcxHeader.BitsPerPixel == 8  )
						          m_PcxHeader.BitsPerPixel = 24;
						       nImageSize=0;
						       // Example: width 100 gives 300 output bytes per row.
						       nBytesPerScanLine = nImageW*m_PcxHeader.NumBitPlanes;
						       bEven    = true;
						       checkImageSize(nImageW, nImageH, (long)nImageW * m_PcxHeader.NumBitPlanes);
						       nImageSize = nBytesPerScanLine * nImageH;
						 }
						 else
						 {	
						    // BytesPerLine is the encoded line length including padding, while
						    // nTempBytesPerLine is the decoded width that is kept.
						    nBytesPerScanLine = m_PcxHeader.BytesPerLine;
							if (m_PcxHeader.BitsPerPixel == 1)
							{
								// Rounds up to whole bytes: width 13 at 1 bit gives 1 + 1 = 2
								// bytes.
								nTempBytesPerLine = nImageW / 8;
								 if ((nImageW % 8) > 0)
									 nTempBytesPerLine++;
							}
							else
								nTempBytesPerLine = nImageW;
						    // Runs before m_ImgData is allocated, so a bad header throws instead
						    // of producing a zero, negative or oversized buffer.
						    checkImageSize(nImageW, nImageH, nTempBytesPerLine);
						    nImageSize = nTempBytesPerLine * nImageH;
						    nImageSize = Math.abs(nImageSize);
						}
						      // Loads the Image data to the byte array
						      m_ImgData = new byte[nImageSize];
						      nIndex = 0;
						      nRepeatCount = 0;					
						      // Encoded data begins after the 128-byte header.
						      int dwIndex = (nByteCount+128);	

								if(m_PcxHeader.NumBitPlanes == 3)
								{
									// planes are stored one after another per scanline; interleave them as RGB triplets
									nBCount =0;
									nComponentCount = 0;
									nRepeatCount = 0;
									int dwIndex2=dwIndex;
									// dwIndex2 is the write position in m_ImgData, starting at the
									// red byte of row 0.
									dwIndex2=0;
									for(nIndex=0; nIndex<nImageH; ) 
									{
										// A byte below 192 is a literal, unless a run left over
										// from the previous plane line is still pending.
										if (((m_fileData[dwIndex] & 0xFF) < 192) && nRepeatCount == 0)  
										{
											try{
												m_ImgData[dwIndex2] = m_fileData[dwIndex++];
											}catch(Exception e){
												
											}
											// A step of 3 moves to the same component of the next
											// pixel.
											dwIndex2=dwIndex2+3;
											nBCount++;
										}
										else 
										{
											// a byte of 192 or more holds a repeat count for the following byte
											if (nRepeatCount == 0) {
												// Example: 0xC5 followed by 0x7F writes 0x7F five
												// times. The count can range from 0 to 63.
												nRepeatCount = (m_fileData[dwIndex] & 0xFF) - 192;
             									dwIndex++;
												FileChar = m_fileData[dwIndex++];
											}
											// A run stops at the end of the plane line. The unused
											// part stays in nRepeatCount along with FileChar, and
											// the next pass continues it in the next plane without
											// reading a new count.
											for (i=0; i<nRepeatCount && nBCount<m_PcxHeader.BytesPerLine; i++) 
											{
												try{
												m_ImgData[dwIndex2] = FileChar;
												nBCount++;
												dwIndex2=dwIndex2 +3;
												}catch(Exception e){
													
												}
											}
											nRepeatCount = nRepeatCount - i;
										}


										// After BytesPerLine bytes, one plane line is complete;
										// after the third plane, the row index advances.
										if (nBCount == m_PcxHeader.BytesPerLine) 
										{

											nComponentCount++;
											nBCount = 0;

											if (nComponentCount == 3) 
											{
												nIndex++;
												nComponentCount = 0;
											}

											// Recomputes the write position for the next plane:
											// width 10, row 2 and green (component 1) give
											// 2*10*3+1 = 61.
											dwIndex2 = (nIndex *nImageW*3)+nComponentCount;
										} 
										else 
										{
											//
											// Haven't finished decoding this plane's scanline
											//
											nRepeatCount = 0;
										}
									}
									nBCount=0;
								}
						  	else
						  	{
								// For single-plane data, each scanline decodes exactly
								// nTempBytesPerLine bytes. dwIndex stays on the last byte consumed
								// until the line-end code moves it on.
								for (nScanLineCount=0; nScanLineCount<nImageH; nScanLineCount++)
								{
									nCount = 0;
									while (nCount < nTempBytesPerLine)
									{
										nRepeatCount = 0;
										// nRepeatCount is cleared on each pass, so a run never
										// carries from one scanline to the next; only its leftover
										// length decides the padding skip below.
										if ((m_fileData[dwIndex] & 0xFF) < 192)
										{
											m_ImgData[nIndex++] = m_fileData[dwIndex];
											nCount++;
										}
										else
										{
											// a byte of 192 or more holds a repeat count for the following byte
											nRepeatCount = (m_fileData[dwIndex] & 0xFF) - 192;
											// Moves from the count byte to the value byte that
											// gets repeated.
											dwIndex++;
											for(i=0;i<nRepeatCount && nCount<nTempBytesPerLine;nCount++,i++)
											{
												m_ImgData[nIndex++]=m_fileData[dwIndex];
											}
										}

										// Steps past the byte just used only while the line still
										// needs more bytes; a finished line leaves that step to
										// the padding code.
										if(nCount!=nTempBytesPerLine)
										{
											dwIndex++;
										}

										if(nRepeatCount>0)
											nRepeatCount=nRepeatCount-i;
									}
									// skip the padding bytes at the end of the encoded scanline
									if(nTempBytesPerLine%2==1 && nBytesPerScanLine%2!=1)
									{
										// An odd decoded width in an even encoded line means one
										// padding byte. If the last run was used up, the index
										// steps past it and past the padding; a padding value
										// above 192 is treated as a count, and its value byte is
										// skipped too. If the run continued into the padding, only
										// its value byte is left to skip.
										if(nRepeatCount==0)
										{
											dwIndex++;
											if((m_fileData[dwIndex] & 0xFF) > 192)
												dwIndex++;
										}
										dwIndex++;
									}
									else
									{
										// Otherwise only the last consumed byte is stepped past.
										dwIndex++;
									}
								}
							 }

		  		}
				else
			  	{
				      // Four 1-bit planes are merged into 4-bit pixels, two per output byte, in
				      // rows of bytes_needed bytes.
				      nImageW = 1 + m_PcxHeader.xEnd - m_PcxHeader.xStart;
				      nImageH = 1 + m_PcxHeader.yEnd - m_PcxHeader.yStart;	
				      int bits_in_end=0;
				 			  
				      nBytesPerScanLine = nImageW/ 8;
				 
	 
					  if (m_PcxHeader.BitsPerPixel == 1)
							m_PcxHeader.BitsPerPixel = 4;
					  // Rounded up: width 13 gives 52 bits, so 6 + 1 = 7 bytes.
					  int bytes_needed=((nImageW * m_PcxHeader.NumBitPlanes) / 8);
					  if ((nImageW * m_PcxHeader.NumBitPlanes) % 8 != 0)
						bytes_needed +=1;
					  boolean partial_filled=false;
					  if(nImageW%2 != 0)
					   partial_filled=true;
					 if(nBytesPerScanLine%8 != 0)
					  nBytesPerScanLine +=1;
					 int total_bytesinLine = nBytesPerScanLine*m_PcxHeader.NumBitPlanes;
					 int bytes_padding = total_bytesinLine- bytes_needed;
				         nImageSize = 0;
				         bEven      = true;
					 // Same size check as the other branch, run before the allocation.
					 checkImageSize(nImageW, nImageH, bytes_needed);
					 nImageSize = bytes_needed * nImageH; 
				         m_ImgData = new byte[nImageSize]; 
					 nBCount =0;
					 nComponentCount = 0;
					 nRepeatCount = 0;
					 int dwIndex2=128;
					 // dwIndex1 reads encoded data after the 128-byte header; dwIndex2 is the byte
					 // position within the current output row.
					 int dwIndex1=nByteCount+128;
					 dwIndex2=0;
				// Any exception ends decoding and keeps the rows written so far.
				try{
					  // each plane contributes one bit to every 4-bit pixel, two pixels per output byte
					  for(nIndex=0; nIndex<nImageH; ) 
						{
							// As in the other branches, a byte below 192 is a literal unless a run
							// is pending.
							if (((m_fileData[dwIndex1] & 0xFF) < 192) && nRepeatCount == 0) {
								byte temp=(byte)(m_fileData[dwIndex1++] & 0xFF);
								int bits=0;
								// Stopping at bytes_needed drops the bits of a plane line that lie
								// past the row's last output byte.
								while((bits < 8) && (dwIndex2 < bytes_needed))
								{
								  try{
								  // Each source byte holds 8 pixels of one plane, taken two at a
								  // time. The even pixel's bit lands in the high nibble and the
								  // odd pixel's bit in the low nibble, at bit position
								  // nComponentCount. Example: plane 0 sets 0x10 and 0x01, and
								  // plane 3 sets 0x80 and 0x08.
								  m_ImgData[(nIndex *bytes_needed)+dwIndex2] |= ((temp << bits++) & 0x80) >> (3-nComponentCount);   
								  m_ImgData[(nIndex *bytes_needed)+dwIndex2++] |= ((temp << bits++) & 0x80) >> (4) >> (3-nComponentCount);   
								  }catch(Exception e){
								  }
								 }
								// Four increments per source byte, which is why the line-end test
								// compares against BytesPerLine * 4.
								nBCount++;
								nBCount++;
								nBCount++;
								nBCount++;
							}
							else {
								if (nRepeatCount == 0) {
									nRepeatCount = (m_fileData[dwIndex1] & 0xFF) - 192;
									dwIndex1++;
								}
								byte temp=(byte)(m_fileData[dwIndex1++] & 0xFF);
								// Each repeat spreads the same plane byte over the next four
								// output bytes, stopping at the end of the plane line.
								for (i=0; i<nRepeatCount && nBCount<m_PcxHeader.BytesPerLine*4; i++) {
									int bits=0;
									while((bits < 8) && (dwIndex2 < bytes_needed))
									{
									  try{
									  m_ImgData[(nIndex *bytes_needed)+dwIndex2] |= ((temp << bits++) & 0x80) >> (3-nComponentCount);   
									  m_ImgData[(nIndex *bytes_needed)+dwIndex2++] |= ((temp << bits++) & 0x80) >> (4) >> (3-nComponentCount);   
									  }catch(Exception e){
									  }
									}
									nBCount++;
									nBCount++;
									nBCount++;
									nBCount++;
								}
								nRepeatCount = nRepeatCount - i;
							}


							// A finished plane line resets the row position; after the fourth
							// plane, the next row starts.
							if (nBCount >= m_PcxHeader.BytesPerLine*4)
							{
								nComponentCount++;
								nBCount = 0;
								dwIndex2=0;
									
								if (nComponentCount == 4) {
									nIndex++;
									nComponentCount = 0;
								}
							} 
						}
	   	    }catch(Exception err)
	     	    {}
		  }
	    	// The 256-color palette is the last 768 bytes, preceded by one byte that is read and
	    	// skipped. With nEndOffset 10000, the skipped byte is at 9231 and the triplets fill
	    	// 9232 to 9999.
	    	if(m_PcxHeader.BitsPerPixel == 8){ 
	          	nByteCount = nEndOffset-1-768;
	          	// buffer the palette, if any
	          	FileChar = m_fileData[nByteCount++];  /* get a byte */
	          
	          	// Alloc the Palette
	          	r = new byte[256];
	          	g = new byte[256];
	          	b = new byte[256];
	          	
	          	for (i=0;i<256;i++) {
	              	r[i] = m_fileData[nByteCount++];
	              	g[i] = m_fileData[nByteCount++];
	              	b[i] = m_fileData[nByteCount++];
	          	}         
		  		ICM = new IndexColorModel(8,256,r,g,b);
	    	}
	      	else if(m_PcxHeader.BitsPerPixel == 1){ 
	      		// 1-bit images use a fixed two-entry palette: index 0 is black and index 1 is
	      		// white.
	      		r = new byte[2];
	      		g = new byte[2];
	      		b = new byte[2];
	      			      	
	      		r[0] = g[0] = b[0] = (byte)0x00; //1 bit == a 2 color palette 
	      		r[1] = g[1] = b[1] = (byte)0xff; //1 bit == a 2 color palette 
	      		ICM = new IndexColorModel(1,2,r,g,b);
	      	}
			else if (m_PcxHeader.BitsPerPixel == 4)
			{
				// The 16-color palette sits in the header at offset 16 as 16 RGB triplets; here
				// nByteCount still marks the header start.
				nByteCount = nByteCount + 16;
				r = new byte[16];
				g = new byte[16];
				b = new byte[16];
				for (i=0;i<16;i++) {
					r[i] = m_fileData[nByteCount++];
					g[i] = m_fileData[nByteCount++];
					b[i] = m_fileData[nByteCount++];
				}         
				ICM = new IndexColorModel(4,16,r,g,b);
			}    
	      	
	      	
		    	// 24-bit images match none of the palette branches, so ICM keeps its previous
		    	// value, which is null on a fresh object.
		    	m_IfdBlock.nWidth       = nImageW;
		    	m_IfdBlock.nHeight      = nImageH;
		    	m_IfdBlock.nColorDepth  = m_PcxHeader.BitsPerPixel;
		      	m_IfdBlock.pu8ImageData = m_ImgData;
		      	m_IfdBlock.ICM = ICM;
		      	m_IfdBlock.nBitsPerPixel= m_PcxHeader.BitsPerPixel;
				// Bytes per output row, rounded up: width 13 at 1 bit gives 1 here and 2 below,
				// and at 24 bits the row is 3 * width.
				int nRowEnd=( nImageW*m_PcxHeader.BitsPerPixel)/8;
				m_IfdBlock.nRowEnd      = nRowEnd;
				m_IfdBlock.nPlanarConfig= 1;
				if((nImageW*m_PcxHeader.BitsPerPixel)%8!= 0)
				{
					nRowEnd=nRowEnd+1;
					m_IfdBlock.nRowEnd=nRowEnd;
				}				
		      	// This is the unscaled size; the mono scaling below replaces it.
		      	m_IfdBlock.nUncompSize	= m_ImgData.length;

		      	// Only 8-bit and 4-bit images are stretched here. A 24-bit image passes the depth
		      	// test but matches neither branch, so it keeps its size.
		      	str = new Stretch();
		      	// Stretch the image
				if ((Scale != 1.0) && (m_IfdBlock.nColorDepth > 1) 
					&& (m_IfdBlock.nColorDepth < 32)&& (!Enhance)) {
			  		if(m_IfdBlock.nColorDepth == 8) {
					m_IfdBlock.pu8ImageData = str.Stretch8BitImage(m_IfdBlock.pu8ImageData,
								       m_IfdBlock.nImageWidth,m_IfdBlock.nImageHeight,Scale);      
		      			// Example: width 640 at Scale 0.5 gives 320.5, truncated to 320.
		      			m_IfdBlock.nWidth  = (int)Math.abs((m_IfdBlock.nImageWidth*Scale+0.5));      // round it
		      			m_IfdBlock.nHeight = (int)Math.abs(((m_IfdBlock.nImageHeight)*Scale+0.5));      // round it
		    		}
					else if (m_IfdBlock.nColorDepth == 4) {
						m_IfdBlock.pu8ImageData = str.Stretch4BitImage(m_IfdBlock.pu8ImageData,
								m_IfdBlock.nImageWidth,m_IfdBlock.nImageHeight,Scale);      
						m_IfdBlock.nWidth  = (int)Math.abs((m_IfdBlock.nImageWidth*Scale+0.5));      // round it
						m_IfdBlock.nHeight = (int)Math.abs(((m_IfdBlock.nImageHeight)*Scale+0.5));      // round it
					} 
		    	}
				else if((Scale != 1.0) && (m_IfdBlock.nColorDepth == 1))
				{
		   			// Shrinking a 1-bit image with Enhance yields 8-bit gray output, so a gray
		   			// palette replaces the two-color one. Entry i of the first 16 is 255 - (17i +
		   			// 0.5), truncated: 254 for i = 0, 237 for i = 1 and 0 for i = 15.
		   			if((Scale<1.0) && (Enhance)&& (m_IfdBlock.nColorDepth == 1)) {
				  			for (i = 0;i<16;i++) {
							  	GrayRed[i]   = GrayGreen[i] = GrayBlue[i] = (byte) (255 - (255*i/15.0f+0.5f));        
				  			}      
				  			for (i = 16;i<256;i++) {
								GrayRed[i]   = (byte) 0;
								GrayGreen[i] = (byte) 0;
								GrayBlue[i]  = (byte) 0;        
				  			}
			  				m_IfdBlock.ICM = null;
		  		   			m_IfdBlock.ICM = new IndexColorModel(8,256,GrayRed,GrayGreen,GrayBlue); 
			    		}    
		      			m_IfdBlock.nWidth  = (int)Math.abs((m_IfdBlock.nImageWidth*Scale+0.5));// round it
		      			// Same rounding as the width, except that 0.5 is added after taking the
		      			// absolute value.
		      			m_IfdBlock.nHeight = (int)(Math.abs((m_IfdBlock.nImageHeight)*Scale)+0.5);  // round it 
					    nRowEnd = m_IfdBlock.nWidth/8;
		      			int nDestSize;
				if((Enhance) && (Scale<1.0))
				{
				    // Enhanced output has one byte per pixel; otherwise rows stay as packed bits,
				    // rounded up, so width 100 gives 12 + 1 = 13 bytes per row.
				    nDestSize=m_IfdBlock.nWidth*m_IfdBlock.nHeight;
				}
				else
				{
		      			if(m_IfdBlock.nWidth%8>0)
					{
						 nRowEnd++; 
					}
					nDestSize=nRowEnd*m_IfdBlock.nHeight;
		      		}
				m_IfdBlock.nUncompSize=nDestSize ;
					boolean   bGotMem=true;
				    m_IfdBlock.nPlanarConfig = 0 ;
				if((Enhance) && (Scale<1.0)) {

						stretchImg = new MonoStretch();
						// ScaleEnhance is handed m_IfdBlock itself and its return value is not
						// used, unlike Stretch1BitImage below.
						stretchImg.ScaleEnhance(m_IfdBlock.pu8ImageData,
							   m_IfdBlock,(float)Scale,(float)Scale,false);
					
				}
				else {
						m_IfdBlock.pu8ImageData = str.Stretch1BitImage(m_IfdBlock.pu8ImageData,
							   m_IfdBlock.nImageWidth,m_IfdBlock.nImageHeight,Scale,Scale,1);
		    	}
			  
				// The plain 1-bit stretch stays two-color, so a fresh black-and-white palette is
				// set.
				if(((Enhance) && (Scale<1.0)) == false) {
               		r = new byte[2];
               		g = new byte[2];
               		b = new byte[2];
               		r[0] = g[0] = b[0] = (byte)0x00; //1 bit == a 2 color palette 
               		r[1] = g[1] = b[1] = (byte)0xff; //1 bit == a 2 color palette 
              		m_IfdBlock.ICM =  new IndexColorModel(1,2,r,g,b);
		    
		      		}
		    	}		
				// 24-bit images are not rotated here.
				if(Rotation != 0 && m_IfdBlock.nColorDepth!=24)
		      			RotateImage(m_IfdBlock,Rotation);
		    }
	}

	/** Description: This method checks that the header dimensions describe an image the file data can fill
	* Arguments:   int,int,long
	* Return:      void
	*/
	private void checkImageSize(int nImageW, int nImageH, long lBytesPerLine) throws Exception {
		// Rejects a zero or negative width, height or row size, such as one produced when xEnd is
		// less than xStart. It must run after m_fileData is set.
		if (nImageW <= 0 || nImageH <= 0 || lBytesPerLine <= 0)
			throw new Exception("Invalid PCX image dimensions");
		// Example: a 1000-byte file allows at most 63000 decoded bytes, so 100 rows of 700 bytes
		// throw.
		long lSize = lBytesPerLine * nImageH;
		// a run-length byte repeats the following byte at most 63 times
		if (lSize > Integer.MAX_VALUE || m_fileData == null || lSize > (long)m_fileData.length * 63)
			throw new Exception("PCX image size does not match the file data");
	}

	/** Description: This method returns the downloaded data from class
	* Arguments:   int,int,
	* Return:      byte[]
	*/
	private byte[] GetDownLoadedData(int nStartOffset,int nEndOffset) {
		// Chooses between copying the requested range and sharing the whole buffer, and sets
		// nByteCount so that later offsets address the PCX start within the returned array.
		byte fileData[] = null;
		if ((fileDownLoad.m_nPartSize == 0) && !fileDownLoad.bConcatenated) {
		    // The range is inclusive: offsets 0 to 126 copy 127 bytes, and the copy starts at
		    // index 0.
		    fileData = new byte[nEndOffset - nStartOffset + 1];
	        fileDownLoad.GetBuffer(nStartOffset,nEndOffset,fileData);
	        nByteCount =0;
		} else {
		    fileData=fileDownLoad.TotalFileData;
		    nByteCount =nStartOffset;
		}    
		return fileData;
	}
      
	/** Description: This method reads the pcx header from file
	* Arguments:   int
	* Return:      void
	*/
	public void ReadPcxHeader(int nOffset) throws Exception {
		   // Waits until the header range has arrived, then parses the fields the decoder uses
		   // from their fixed PCX header positions. All 16-bit values are little-endian.
		   m_nOffset = nOffset;
		   nByteCount =m_nOffset;
	       int nStartOffset = nOffset;
	       // End offset nOffset + 126 covers the header through the BytesPerLine field at bytes 66
	       // and 67.
	       int nEndOffset   = nOffset + 126; 
	       while((fileDownLoad.nTotBufGot<nEndOffset) && (!fileDownLoad.bEof) && (!fileDownLoad.bToTerminate))
	        {
	                			
				synchronized(fileDownLoad.m_o2)
	        	{
	        		try
	        		{
	        			if(fileDownLoad.m_isException)
	            		{
	            			throw fileDownLoad.m_Exception;
	            		}
	        		
	        			fileDownLoad.m_o2.m_value=nEndOffset;
	        			fileDownLoad.m_o2.m_isvalue=true;
	        			fileDownLoad.m_o2.m_noteof =true;
	        			fileDownLoad.m_o2.m_term =true;
	        			fileDownLoad.m_o2.wait(10);
	        			if (fileDownLoad.bToTerminate) {
	        				return;
	        			} else {
	        				continue;
	        			}
	        		}
	        		catch(InterruptedException e)
	        		{
	        		}
	        	}
            }	  
	       if (!fileDownLoad.bToTerminate) {
		    // The page count is marked known as soon as a header is read.
		    streamingFile.bTotPagesFound = true;
		    m_fileData = GetDownLoadedData(nStartOffset,nEndOffset);
			m_PcxHeader       = new MSPcxHeader();
			// Skips the first three header bytes to reach bits per pixel at offset 3.
			nByteCount =nByteCount+3;
			m_PcxHeader.BitsPerPixel = m_fileData[nByteCount++];
			m_nBitsperPixel = (int)m_PcxHeader.BitsPerPixel & 0xFF;
			// Low byte first: bytes 0x7F and 0x02 give 0x027F, which is 639.
			m_PcxHeader.xStart	= (m_fileData[nByteCount++] & 0xFF) | ((m_fileData[nByteCount++]& 0xFF) << 8);
			m_PcxHeader.yStart	= (m_fileData[nByteCount++] & 0xFF) | ((m_fileData[nByteCount++]& 0xFF) << 8);
			m_PcxHeader.xEnd	= (m_fileData[nByteCount++] & 0xFF) | ((m_fileData[nByteCount++]& 0xFF) << 8);
			m_PcxHeader.yEnd	= (m_fileData[nByteCount++] & 0xFF) | ((m_fileData[nByteCount++]& 0xFF) << 8);
			m_PcxHeader.xRes	= (m_fileData[nByteCount++] & 0xFF) | ((m_fileData[nByteCount++]& 0xFF) << 8);
			xRes = m_PcxHeader.xRes;
			yRes	= (m_fileData[nByteCount++] & 0xFF) | ((m_fileData[nByteCount++]& 0xFF) << 8);
			// The header's yRes takes the horizontal value; the vertical value is kept only in the
			// field yRes.
			m_PcxHeader.yRes = m_PcxHeader.xRes;
			// Skips the 48-byte 16-color palette at offsets 16 to 63 and the byte at 64, reaching
			// the plane count at offset 65.
			nByteCount =nByteCount+48;
			nByteCount =nByteCount+1;
			m_PcxHeader.NumBitPlanes = m_fileData[nByteCount++] & 0xFF;
			m_PcxHeader.BytesPerLine	= (m_fileData[nByteCount++] & 0xFF) | ((m_fileData[nByteCount++]& 0xFF) << 8);
			// Multi-plane forms are recorded as one combined depth: three 8-bit planes become 24,
			// and four 1-bit planes become 4. m_nBitsperPixel keeps the raw value.
			if((m_PcxHeader.NumBitPlanes == 3) && (m_PcxHeader.BitsPerPixel == 8))
					m_PcxHeader.BitsPerPixel = 24;
			else if((m_PcxHeader.NumBitPlanes == 4) && (m_PcxHeader.BitsPerPixel == 1))
					m_PcxHeader.BitsPerPixel = 4;
			// fill the ifd block
			m_IfdBlock = new IFDBLOCK();
			m_IfdBlock.nImageWidth = 1 + m_PcxHeader.xEnd - m_PcxHeader.xStart;
			m_IfdBlock.nImageHeight = 1 + m_PcxHeader.yEnd - m_PcxHeader.yStart;	
			m_IfdBlock.nColorDepth =  m_PcxHeader.BitsPerPixel;
			// Size estimate from the raw depth: width 100, 8 bits and 3 planes give 300 bytes per
			// line.
			int nBytesPerScanLine=((m_IfdBlock.nImageWidth * m_nBitsperPixel) * m_PcxHeader.NumBitPlanes ) / 8;
			int nSize=nBytesPerScanLine*m_IfdBlock.nImageHeight;
			m_IfdBlock.nUncompSize = nSize;
	       }
	}
     
}
