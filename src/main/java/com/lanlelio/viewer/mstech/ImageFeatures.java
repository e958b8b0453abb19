package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.Arrays;

public class ImageFeatures {
	public static byte nOnes[]= {(byte)0x80,0x40,0x20,0x10,0x08,0x04,0x02,0x01};
	public static byte nZeros[] = {0x7F,(byte)0xBF,(byte)0xDF,(byte)0xEF,(byte)0xF7,(byte)0xFB,(byte)0xFD,(byte)0xFE};

	/**
	 * Expands packed 1-bit rows (MSB first, each row padded to a whole byte) to one byte per
	 * pixel, a set bit giving 0xFF and a clear bit 0x00. With ph equal to 0 every output byte is
	 * then inverted.
	 */
	public byte[] Convert1TO8bitBuffer(Page PageObj,int ph)
	{
		byte  buf[] = new byte[PageObj.ImageWidth*PageObj.ImageHeight];
		int scanwidth;
		scanwidth = (PageObj.ImageWidth + 7)/8;
		int     ii,j,k,pad;
		pad     = PageObj.ImageWidth % 8;
		// pad counts the unused low bits of a row's last byte. Example: width 10 gives scanwidth 2
		// and pad 6, so only bits 7 and 6 of the second byte are read.
		pad     = pad==0?0:8-pad;
		byte	black=0,
		white=(byte) 0xff;
		
		/* Initialize to white */
       
		Arrays.fill(buf, white);

		int cur = 0;
		int cur1 = 0;
		for (ii=0; ii<PageObj.ImageHeight; ii++)
		{
			for (j=0; j<scanwidth-1; j++)
			{
				for (k=7; k>=0; k--)
				{
					// The shift works on the sign-extended int. Masking with 1 still isolates bit
					// k, and 1 times (byte)0xFF narrows back to 0xFF.
					buf[cur++]=(byte) ((PageObj.ImageBuffer[cur1]>>>k&1)*white);
				}
				cur1++;
			}
			
			/* Last byte of the row, skipping the pad bits */
			for (j=7; j>=pad; j--)
			{
				buf[cur++]=(byte) (((PageObj.ImageBuffer[cur1]>>>j)&1)*white);
			}
			cur1++;
		}
		if(ph==0)
		{
			for(int i=buf.length-1;i>=0;i--)
				buf[i]^=0xFF;
			return buf;
		}
		else
			return buf;
	}
	
	/**
	 * Codes 1, 2 and 3 turn the image 90, 180 and 270 degrees clockwise into a new TYPE_INT_RGB
	 * image, and any other value returns biSrc itself. The source data buffer must hold one
	 * element per pixel, row-major, with no row padding.
	 */
	public BufferedImage rotate24BitImage(BufferedImage biSrc, int rotation)
	{
	   switch(rotation)
	   {
		 case 1:
		        biSrc = rotate90_24Bit(biSrc);
		 	    break;
		 case 2:
						biSrc = rotate180_24Bit(biSrc);
			       break;
		 case 3:
						biSrc = rotate270_24bit(biSrc);
			       break;
	   }
		
		
		return biSrc;
	}


	/**
   * This is used while rotate 90 degree
	 */
	private BufferedImage rotate90_24Bit(BufferedImage biSrc)
	{
		int    nWidth 		= biSrc.getWidth();
		int    nHeight 		= biSrc.getHeight();
		int    index   		= 0;
  	BufferedImage biDest = new BufferedImage(nHeight, nWidth, BufferedImage.TYPE_INT_RGB);
		DataBuffer dbSrc   = biSrc.getRaster().getDataBuffer();
		DataBuffer dbDest  = biDest.getRaster().getDataBuffer();
		int nSize          = dbSrc.getSize(); 
		
		for(int j = 0; j < nWidth; j++)
		  for(int i = 0; i < nHeight; i++)
		  {
		  	// Destination row j, column i takes source row nHeight-1-i, column j. Example: 3 wide
		  	// by 2 high with nSize 6 puts source element 3, the bottom-left pixel, first.
		  	dbDest.setElem(index++,dbSrc.getElem(nSize - nWidth * (i + 1) + j));
		  }
		  
   return biDest;
	}
	
	/**
	 * This is used while rotate 180 degree
	 */
	private BufferedImage rotate180_24Bit(BufferedImage biSrc)
	{
		int    nWidth 		= biSrc.getWidth();
		int    nHeight 		= biSrc.getHeight();
  	BufferedImage biDest = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
		DataBuffer dbSrc   = biSrc.getRaster().getDataBuffer();
		DataBuffer dbDest  = biDest.getRaster().getDataBuffer();
		
		int dbSize         = dbSrc.getSize()-1;
		
      // Reversing the element order of a row-major, one-element-per-pixel buffer is a 180 degree
      // turn.
      for(int i = dbSize,j=0; i >= 0; i--,j++)
      	dbDest.setElem(j,dbSrc.getElem(i));		  
   
      return biDest;
  }

  /**
   * This is used while rotate 270 degree
   */
  private BufferedImage rotate270_24bit(BufferedImage biSrc)
  {
		int    nWidth 		= biSrc.getWidth();
		int    nHeight 		= biSrc.getHeight();
		int    index   		= 0;
  	BufferedImage biDest = new BufferedImage(nHeight, nWidth, BufferedImage.TYPE_INT_RGB);
		DataBuffer dbSrc   = biSrc.getRaster().getDataBuffer();
		DataBuffer dbDest  = biDest.getRaster().getDataBuffer();
		
    for(int j = 0; j < nWidth; j++)
      for(int i = 0; i < nHeight; i++)
      	dbDest.setElem(index++,dbSrc.getElem(nWidth * (i + 1) - 1 - j));		
    return biDest;
  }
	/**
	 * Codes 1, 2 and 3 rotate pTempIfd in place by 90, 180 and 270 degrees clockwise, and other
	 * values leave it unchanged.
	 */
	public void RotateImage(IFDBLOCK pTempIfd,int Rotation)
  {
  	switch(Rotation)
  	{
  		case 1:
  			   Rotate90Actual(pTempIfd);
  			   break;
  		case 2:
  			   Rotate180Actual(pTempIfd);
  			   break;
  		case 3:
  			   Rotate270Actual(pTempIfd);
  			   break;
  	}
  }
	
/**
 * This is used while rotation of Clock Rotation by 90 
 */
	private void Rotate90Actual(IFDBLOCK pTempIfd)
	{
	  
	// Rotates clockwise by 90 degrees for 1, 4 and 8 bits per pixel into a new buffer, then swaps
	// the dimensions. Rows on both sides are packed to whole bytes with no padding. Example: 10
	// wide by 5 high at 1 bpp reads 2-byte rows and writes 10 rows of 1 byte.
	byte pu8RawBmpData[]=pTempIfd.pu8ImageData,/*This allows reading each bit from the actual Bitmap data*/
		pu8RotateBmpData[],			
		u8SrcByte;
	int nIndex=0,nkIndex=0,
	    nSrcByteIndex,
	    nSrcBitIndex,
	    nRotateDestRow,
	    nRotateRowBitIndex,
	    nRotateRowByteIndex,
	    nActualWidth,
	    nActualHeight,
	    nRotateW,nRotateH,
	    nOriginalW,nOriginalH,
	    unTotalRotateRowBytes,
			unTotalOriginalRowBytes,
	    nRotatePad,nOriginalPad;
			
		int biBitCount = pTempIfd.ICM.getPixelSize();
	    
	   // Signs of the stored width and height are dropped, so the dimensions written back are
	   // positive.
	   int  biWidth = Math.abs(pTempIfd.nWidth);
	   int  biHeight = Math.abs(pTempIfd.nHeight);
	    
	   int nBytesPerScanLine=(biWidth*biBitCount)/8;
	   if(((biWidth*biBitCount)%8)!=0)
	    	nBytesPerScanLine++;
	    	
	    /*This one gives you the total number of bytes in each row include PAD bytes.
	    That is USEFUL in accessing rows one below the other.*/         
	    nOriginalW=nBytesPerScanLine;
	    nOriginalPad=0;
	    nOriginalH=			nActualHeight=Math.abs(biHeight);

	    	nBytesPerScanLine=(nOriginalH*biBitCount)/8;            	
	    	if(((nOriginalH*biBitCount)%8)!=0)
	    		nBytesPerScanLine++;
				nRotateW=nBytesPerScanLine;
        	nRotateH=			 nActualWidth=biWidth;
        	         	
        	nRotatePad=0;
          /*This one gives you the total number of bytes in each row include PAD bytes.
          That is USEFUL in accessing rows one below the other.*/   
        	unTotalOriginalRowBytes=nOriginalW+nOriginalPad;        
        	unTotalRotateRowBytes=nRotateW+nRotatePad;
        	int temp =0;
        	boolean bMemGot=true;
        	pu8RotateBmpData=new byte[unTotalRotateRowBytes*nRotateH];
        	
  if (bMemGot) 
  {	
   
  	if(biBitCount==1)
	{
		nSrcByteIndex=0; 
		nSrcBitIndex=0;
		for(nIndex=0;nIndex<nActualWidth;nIndex++)	
		{
			nRotateDestRow=unTotalRotateRowBytes*(nIndex);
			nRotateRowBitIndex=0 ;
			nRotateRowByteIndex=0;
			
			// Source rows are read bottom to top while destination bits fill MSB first.
			// Destination row x, column k therefore holds source row nHeight-1-k, column x.
			for(nkIndex=nActualHeight-1;nkIndex>=0;nkIndex--)              
			{	
			/*Important:You have to do OR of nSrcBitIndex because ,we are rotating every column*/
			/*Important:You have to do OR of nSrcByteIndex because ,we need to access every row until US reaches the end of that column*/
				u8SrcByte	=(pu8RawBmpData[nkIndex*unTotalOriginalRowBytes+nSrcByteIndex]);
						
		    /*here we need to check whether that perticulaer bit is SET or NOT
							if NOT we need to make perticular bit to zero in Rotated image.
							Else we need to make perticular bit to one in Rotated image*/														
								  if((u8SrcByte&nOnes[nSrcBitIndex])==0)
								  	pu8RotateBmpData[nRotateDestRow+nRotateRowByteIndex]&=(nZeros[nRotateRowBitIndex]);
								  else
								  	pu8RotateBmpData[nRotateDestRow+nRotateRowByteIndex]|=nOnes[nRotateRowBitIndex];
								  nRotateRowBitIndex++;
								  if(nRotateRowBitIndex==8)
								  {
                    nRotateRowBitIndex=0;
                    nRotateRowByteIndex++;
								  }															
			}
			// nSrcBitIndex and nSrcByteIndex together track the source column, advancing one bit
			// per destination row, MSB first.
			nSrcBitIndex++;
			if(nSrcBitIndex==8)
			{
		     nSrcBitIndex  =0;
		     nSrcByteIndex++;
      }
		}
	}
  
  if(biBitCount==4)
		{
		  try{
			int  nByteIndex,
				nBitIndex,nRotateByteIndex,nRotateBitIndex,t,n;
			 temp = 0;  
			
			for(nIndex=0;nIndex<nActualWidth;nIndex++)	
			{
				nByteIndex=nIndex/2;
				nBitIndex=nIndex%2;
				temp=nIndex*unTotalRotateRowBytes;
				for(nkIndex=nOriginalH-1;nkIndex>=0;nkIndex--)              
				{	
					n=unTotalOriginalRowBytes*nkIndex;
					// The destination pixel column is nOriginalH-1-nkIndex, rising as nkIndex
					// falls. The even pixel is assigned with = into the high nibble before its odd
					// neighbour is ORed into the low nibble. In the reverse order the = would
					// erase the odd pixel.
					nRotateByteIndex=(nOriginalH-nkIndex-1)/2;
					nRotateBitIndex=(nOriginalH-nkIndex-1)%2;
			   	t=temp+nRotateByteIndex;
					
			    if(nRotateBitIndex!=0)
			    {
			         if(nBitIndex==0)
			         	pu8RotateBmpData[t]|=((pu8RawBmpData[n+nByteIndex]&0xFF)>>4);
			         else
			         	pu8RotateBmpData[t]|=(pu8RawBmpData[n+nByteIndex]&0x0F);
			    }
			    else
			    {
			    	if(nBitIndex==0)
			    		pu8RotateBmpData[t]=(byte)(pu8RawBmpData[n+nByteIndex]&0xF0);
			    	else
			    		pu8RotateBmpData[t]=(byte)((pu8RawBmpData[n+nByteIndex]&0xFF)<<4);						
			    }
			 }
			}
    }
     catch (Exception ex) {
		 }

		}
  
  if(biBitCount==8)
			{
				nSrcByteIndex=0; 
				nOriginalH=nActualHeight;
		    for(nIndex=0;nIndex<nActualWidth;nIndex++)	
				{
					nRotateDestRow=unTotalRotateRowBytes*(nIndex);
					nRotateRowByteIndex=0;		
					for(nkIndex=nOriginalH-1;nkIndex>=0;nkIndex--)
					{	
						/*The RAW bitmap is read in ROW MAJOR STYLE,
								 the Rotated bitmap is written in COLUMN MAJOR STYLE.
								 */																	   	
							 u8SrcByte	=pu8RawBmpData[nkIndex*unTotalOriginalRowBytes+nSrcByteIndex];					
							 pu8RotateBmpData[nRotateDestRow+nRotateRowByteIndex]=u8SrcByte;					
							 nRotateRowByteIndex++;				
		    }
		  nSrcByteIndex++;		
		}
	}		
  }
  
  // Depths other than 1, 4 and 8 skip every copy above, so the new buffer stays zero-filled.
  // Dimensions and ntempResHeight/ntempResWidth are swapped in every case.
  pTempIfd.pu8ImageData =pu8RotateBmpData;
  pTempIfd.nWidth		=biHeight;
  pTempIfd.nHeight	=biWidth;
  
  int t = pTempIfd.ntempResHeight;
  
  pTempIfd.ntempResHeight = pTempIfd.ntempResWidth;
  
  pTempIfd.ntempResWidth = t;
	}

/**
 * This is used while rotate by 180 degree
 */
private void Rotate180Actual(IFDBLOCK pTempIfd)
{
	
	byte pSourceBits[]=pTempIfd.pu8ImageData;
	int nWidth=pTempIfd.nWidth,nHeight=pTempIfd.nHeight;
	int nBitsPerPixel=pTempIfd.ICM.getPixelSize();
  byte pTempData[] = null;
  // Rows are taken as packed to a whole byte with no extra padding, ceil(nWidth*bpp/8). Example:
  // width 10 at 4 bpp gives 5 bytes. Width and height are used with their stored sign and stay
  // unchanged by a 180 degree turn.
  int nBytesPerScanLine=(nWidth*nBitsPerPixel)/8;
        		  
  if(((nWidth*nBitsPerPixel)%8)!=0)
        		  nBytesPerScanLine++;
      	  
  int nPadCount=4 - nBytesPerScanLine%4;
  if(nPadCount == 4)
  	nPadCount = 0;
  
  // For 1-bit images nPadCount becomes the number of used bits in a row's last byte. It selects
  // whole-buffer reversal (0) or per-row shifting below.
  if(nBitsPerPixel==1)
	nPadCount=((nWidth*nBitsPerPixel)% 8);
      	
  // This matches nBytesPerScanLine*nHeight when nWidth is a multiple of 8, the only case where it
  // is used.
  int nTotByteCount=((nWidth*nHeight))/8;
        	  
	if (nBitsPerPixel ==1 && (nPadCount == 0))
	{
	  pTempData=new byte[nTotByteCount];
	}
	else
	{
    pTempData=new byte[nBytesPerScanLine*nHeight];
	}
       	 
       	 if(nBitsPerPixel==1)/*one bit image*/
       	 {
       	 	// Rows end on a byte boundary here, so the whole buffer is reversed as one run, each
       	 	// byte passed through CImage.m_u8RevValue, with no per-row handling.
       	 	if(nPadCount==0 || ((nWidth*nBitsPerPixel%8) ==0))
       	 	{
       	 		for (int i=0;i<nTotByteCount;i++)
        			pTempData[nTotByteCount-1-i]=(byte)CImage.m_u8RevValue[pSourceBits[i]&0xFF];
        		
        		
       	 	}
       	 	else	
       	 	{
						int nRowPadEnd=nBytesPerScanLine;
        		  int nLastBitIndex=((nWidth)% 8);
   	            	
   	            /*Moving Pad bits*/
        		int nFirstBits=8-nLastBitIndex;
        			
        		// The loop below only ORs into pTempData, so every byte of each row must start at
        		// zero.
        		for(int i=0;i<nHeight;i++)
        			for(int j=i*nRowPadEnd;j<nRowPadEnd + (i*nRowPadEnd);j++)
        				pTempData[j]=0;
        		  				 		  		  
        			int nTemp1=nBytesPerScanLine-1,nTemp2=nHeight-1;
        				
        			for(int i=0;i<nHeight;i++)
        			  for(int j=0;j<nBytesPerScanLine;j++)
        			  {
        			  		// Each source row i lands in row nHeight-1-i with its bytes in reverse
        			  		// order. The looked-up byte is shifted left by nFirstBits into the
        			  		// mirrored byte. Its remaining bits are shifted right by nLastBitIndex
        			  		// into the byte before it. Example: width 10 gives 2 bytes per row,
        			  		// nLastBitIndex 2 and nFirstBits 6. The compound |= narrows the
        			  		// shifted int back to a byte.
        			  		pTempData[((nTemp2-i)*nRowPadEnd) + nTemp1-j]|=(CImage.m_u8RevValue[pSourceBits[j + (i*nRowPadEnd)]&0xFF])<<(nFirstBits);
        			  		
        			  		if(j < (nTemp1))
        			  			pTempData[((nTemp2-i)*nRowPadEnd) + nTemp1-j-1]|=(CImage.m_u8RevValue[(pSourceBits[j + (i*nRowPadEnd)]&0xFF)])>>(nLastBitIndex) ; 
        			  			        			      
        			   }
       	 	}       	 	
       	 }
       	 
	if(nBitsPerPixel==8)
	{
	int index=0;
	// With one byte per pixel, reading rows from the bottom and bytes from the right turns the
	// image by 180 degrees.
	for (int i=nHeight-1;i>=0;i--)
		 for (int j=nBytesPerScanLine-1;j>=0;j--)
		 	pTempData[index++]=pSourceBits[i*nBytesPerScanLine + j];
	}
       	 	
	if(nBitsPerPixel==4)
	{
	int index=0;
	byte	  byteSourceHighOrder;
    byte    byteSourceLowOrder;
    int nRemain=nWidth%2;
    
    // Even widths fill every byte of a row, so whole bytes are copied in reverse order with their
    // two nibbles swapped.
    if(nRemain==0)
    {
    for (int i=nHeight-1;i>=0;i--)
	 {
	 	int nTemp=i*nBytesPerScanLine;
		 	for (int j=nBytesPerScanLine-1;j>=0;j--)
		 		pTempData[index++]=(byte)(((pSourceBits[nTemp + j] & 0x0F) << 4) | ((pSourceBits[nTemp + j] & 0xF0) >> 4));
	 }
    }
    else
    {
    for (int i=nHeight-1;i>=0;i--)
	 {
	 	int nTemp=i*nBytesPerScanLine;
		 	for (int j=nBytesPerScanLine-1;j>=0;j--)
		 	{		
		 		byteSourceHighOrder = (byte) (pSourceBits[nTemp + j] & 0xF0);
        byteSourceLowOrder = (byte) ((j-1 >= 0) ? (pSourceBits[nTemp + j-1] & 0x0F) : 0);
        // For odd widths the pixels shift by one nibble. Each output byte takes the high nibble of
        // byte j as its high nibble and the low nibble of byte j-1 as its low nibble.
        pTempData[index++] = (byte) ((byteSourceHighOrder & 0xF0) | (byteSourceLowOrder & 0x0F));
		 	}
	 }
    }
	}
  /*Replace the original data with the rotated data*/
  pTempIfd.pu8ImageData = pTempData;
}


/**
 * This is used while rotate clockwise by 270 degree
 */
	private void Rotate270Actual(IFDBLOCK pTempIfd)
	{
	  
	// Rotates clockwise by 270 degrees for 1, 4 and 8 bits per pixel, using the same packed row
	// layout as Rotate90Actual. Destination row W-1-x, column y holds source row y, column x.
	byte pu8RawBmpData[]=pTempIfd.pu8ImageData,/*This allows reading each bit from the actual Bitmap data*/
		pu8RotateBmpData[],			
		u8SrcByte;
	int nIndex=0,nkIndex=0,
	    nSrcByteIndex,
	    nSrcBitIndex,
	    nRotateDestRow,
	    nRotateRowBitIndex,
	    nRotateRowByteIndex,
	    nActualWidth,
	    nActualHeight,
	    nRotateW,nRotateH,
	    nOriginalW,nOriginalH,
	    unTotalRotateRowBytes,
			unTotalOriginalRowBytes,
	    nRotatePad,nOriginalPad;
			
		int biBitCount = pTempIfd.ICM.getPixelSize();
	    
	   int  biWidth = Math.abs(pTempIfd.nWidth);
	   int  biHeight = Math.abs(pTempIfd.nHeight);
	    
	   int nBytesPerScanLine=(biWidth*biBitCount)/8;
	   if(((biWidth*biBitCount)%8)!=0)
	    	nBytesPerScanLine++;
	    
	    /*This one gives you the total number of bytes in each row include PAD bytes.
	    That is USEFUL in accessing rows one below the other.*/         
	    nOriginalW=nBytesPerScanLine;
	    nOriginalPad=0;
	    nOriginalH=			nActualHeight=Math.abs(biHeight);

	    	nBytesPerScanLine=(nOriginalH*biBitCount)/8;            	
	    	if(((nOriginalH*biBitCount)%8)!=0)
	    		nBytesPerScanLine++;
				nRotateW=nBytesPerScanLine;
        	nRotateH=			 nActualWidth=biWidth;
        	         	
        	nRotatePad=0;
          /*This one gives you the total number of bytes in each row include PAD bytes.
          That is USEFUL in accessing rows one below the other.*/   
        	unTotalOriginalRowBytes=nOriginalW+nOriginalPad;        
        	unTotalRotateRowBytes=nRotateW+nRotatePad;
        	pu8RotateBmpData=new byte[unTotalRotateRowBytes*nRotateH];
        
  	if(biBitCount==1)
  		{
 				nSrcByteIndex=0; 
  				nSrcBitIndex=0;
  				// Destination rows are filled from the last one up while the source column
  				// advances from the left, so source column 0 becomes the bottom row.
  				for(nIndex=nActualWidth-1;nIndex>=0;nIndex--)	
  				{
  					nRotateDestRow=unTotalRotateRowBytes*(nIndex);
  					nRotateRowBitIndex=0 ;
  					nRotateRowByteIndex=0;											
  				 	for(nkIndex=0;nkIndex<=nActualHeight-1;nkIndex++)              
  						{	
                 
									u8SrcByte	=(pu8RawBmpData[nkIndex*unTotalOriginalRowBytes+nSrcByteIndex]);
								 		    /*here we need to check whether that perticulaer bit is SET or NOT
								                      if NOT we need to make perticular bit to zero in Rotated image.
                                      Else we need to make perticular bit to one in Rotated image*/														
					         			  if((u8SrcByte&nOnes[nSrcBitIndex])==0)
					         			  	pu8RotateBmpData[nRotateDestRow+nRotateRowByteIndex]&=(nZeros[nRotateRowBitIndex]);
					         			  else
					         			  	pu8RotateBmpData[nRotateDestRow+nRotateRowByteIndex]|=nOnes[nRotateRowBitIndex];
											              nRotateRowBitIndex++;
						                    if(nRotateRowBitIndex==8)
						                    {
						                      nRotateRowBitIndex=0;
						                      nRotateRowByteIndex++;
						                     }															
  						}
  				nSrcBitIndex++;
          if(nSrcBitIndex==8)
          {
             nSrcBitIndex  =0;
             nSrcByteIndex++;
             }
  			}
    }
  
  if(biBitCount==4)
		{
			int  nByteIndex,
				nBitIndex,nRotateByteIndex,nRotateBitIndex,t,n;
			  int temp = 0; 
			// The outer loop runs over destination pixel columns in increasing order. Each even
			// column is assigned with = before the odd column ORs into the same byte.
			for(nIndex=0;nIndex<nOriginalH;nIndex++)
			{
				  nRotateByteIndex=nIndex/2;
				    nRotateBitIndex=nIndex%2;
				    temp=nIndex*unTotalOriginalRowBytes;
			  for(nkIndex=0;nkIndex<nActualWidth;nkIndex++)	
			  {
			  	nByteIndex=nkIndex/2;
				nBitIndex=nkIndex%2;
			  	n=unTotalOriginalRowBytes*nkIndex;
			  	// Source pixel column nkIndex goes to destination row nActualWidth-1-nkIndex.
			  	t=(nActualWidth-1 -nkIndex)*unTotalRotateRowBytes+nRotateByteIndex;
					
			    if(nRotateBitIndex!=0)
			    {
			         if(nBitIndex==0)
			         	pu8RotateBmpData[t]|=((pu8RawBmpData[temp+nByteIndex]&0xFF)>>4);
			         else
			         	pu8RotateBmpData[t]|=(pu8RawBmpData[temp+nByteIndex]&0x0F);
			    }
			    else
			    {
			    	if(nBitIndex==0)
			    		pu8RotateBmpData[t]=(byte)(pu8RawBmpData[temp+nByteIndex]&0xF0);
			    	else
			    		pu8RotateBmpData[t]=(byte)((pu8RawBmpData[temp+nByteIndex]&0xFF)<<4);						
			    }
			 
		   }
		  }
   }
  
  if(biBitCount==8)
			{
				  nSrcByteIndex=0; 
				for(nIndex=nActualWidth-1;nIndex>=0;nIndex--)	
				{
					nRotateDestRow=unTotalRotateRowBytes*(nIndex);
					nRotateRowByteIndex=0;											
				  for(nkIndex=0;nkIndex<=nActualHeight-1;nkIndex++)
				  {	
											u8SrcByte	=(pu8RawBmpData[nkIndex*unTotalOriginalRowBytes+nSrcByteIndex]);			
											pu8RotateBmpData[nRotateDestRow+nRotateRowByteIndex]=u8SrcByte;					
											nRotateRowByteIndex++;				
							}
				 nSrcByteIndex++;		
			}
  		 }		
  
  pTempIfd.pu8ImageData =pu8RotateBmpData;
  pTempIfd.nWidth		=biHeight;
  pTempIfd.nHeight	=biWidth;
  
  int t = pTempIfd.ntempResHeight;
  
  pTempIfd.ntempResHeight = pTempIfd.ntempResWidth;
  
  pTempIfd.ntempResWidth = t;
		
	}

}
