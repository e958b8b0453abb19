/*
 * Decodes one GIF image from a byte array into a packed pixel buffer held by an IFDBLOCK.
 * gdImageCreateFromGif reads a nine-byte image descriptor, builds an IndexColorModel when a
 * palette follows it, sizes the output buffer and calls ReadImage. ReadImage starts the LZW
 * decoder through LWZReadByte and takes one palette index at a time, which StorePixel packs into
 * rows of 1, 4 or 8 bit pixels. LWZReadByte takes codes from GetCode, which refills its bit buffer
 * through GetDataBlock; they all share m_nFilePointer and the decoder fields. GifOpen must run
 * first, since it sets m_IfdBlock and m_nFileSize.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.IndexColorModel;

public class MSGifOpen {
    int m_nBitsPerPixel;
    int m_nUncompByteCount;
    int m_nRowByteCount;
    int m_nBitCount;
    int m_nRowBitCount;
    int m_nRowCount;
    int m_nRowEnd;
    int m_nWidth;
    int m_nPadAdd;
    int m_nPrevY;
    byte m_u8CurByte;
 
    byte[] m_pUncompData=null;
    byte[] m_CompData=null;
    IFDBLOCK m_IfdBlock=null;
    int transparent=-1;
    int delayTime=-1;
    int inputFlag=-1;
    int disposal=0;
    int m_nFilePointer=0,m_nFileSize=0;
int LOCALCOLORMAP=0x80,INTERLACE=0x40;
int ZeroDataBlock;
gdImagePtr im=null;
int MAX_LWZ_BITS=12;
int fresh=0;

int code_size=0,set_code_size=0;
int max_code=0,max_code_size=0;
int firstcode=0,oldcode=0;
int clear_code=0,end_code=0;
int table[][]=null;
int bytesize=0;
int stack[]=null,sp[]=null;
byte[] buf=new byte[280];
int curbit=0,lastbit=0,done=0,last_byte=0;
int spindex=0;
public MSGifOpen()
{
	m_pUncompData = null;
	// Row 0 of table holds each code's prefix code and row 1 its last value, 4096 entries for
	// 12-bit codes; stack holds expanded values before they are returned.
	table = new int[2][1<<MAX_LWZ_BITS];
	stack = new int[(1<<MAX_LWZ_BITS)*2];
	bytesize = (1<<MAX_LWZ_BITS)*2;
}
public void GifOpen(IFDBLOCK IfdBlock,byte[] pu8UncompData,int nFileSize)
{
		m_IfdBlock = IfdBlock;
		m_pUncompData=pu8UncompData;
		m_nFileSize=nFileSize;
m_nRowBitCount=0;
m_nRowCount=0;
m_u8CurByte=0;
m_nUncompByteCount=0;
m_nPrevY=0;
m_nBitsPerPixel = m_IfdBlock.nBitsPerPixel;
		m_nWidth = m_IfdBlock.nImageWidth;
		// Truncating bytes per row, e.g. width 10 at 1 bit gives 1; gdImageCreateFromGif later
		// replaces it with the rounded-up count.
		m_nRowEnd = (m_nWidth * m_nBitsPerPixel) /8;
		m_nPadAdd = 0;
fresh=0;
code_size=0;
set_code_size=0;
max_code=0;
max_code_size=0;
firstcode=0;
oldcode=0;
clear_code=0;end_code=0;
table = new int[2][1<<12];
bytesize = 4096*2;
stack = new int[8192];
sp = null;
buf = new byte[280];
curbit=0;lastbit=0;done=0;last_byte=0;
spindex=0;
}
	
/**
 * Reads one length-prefixed sub-block: the first byte is the count, then count bytes are copied
 * into buf at btp. Returns 0 for the terminator, or -1 at end of data or when the block would
 * reach m_nFileSize.
 */
int GetDataBlock( byte[] buf,int btp, int size)
		{
		int count = 0;
		
        if (m_nFilePointer == m_nFileSize)
		{
			return -1;
		}
		count = (m_CompData[(m_nFilePointer++)] & 0xff);
		ZeroDataBlock = (count == 0) ? 1 : 0;
		// A zero count skips the bounds check and copies nothing.
		if (count == 0);
		else if ((m_nFilePointer + count) >= m_nFileSize)
		{
			
			return -1;
		}
		
                System.arraycopy(m_CompData, m_nFilePointer, buf, btp, count);
                m_nFilePointer += count;
    	
		return count;
	}




/**
 * Little-endian pair, e.g. a=0x34, b=0x12 gives 0x1234.
 */
int LM_to_uint(byte a, byte b)
{
	return (((b)&0xFF)<<8)|((a)&0xFF);
}

int DoExtension(char label,int Transparent){

	byte[] buf = new byte[256];
	int nSize=0;
	byte u8Byte=0;

	int label1=label&0xff;
	switch (label1)
	{
		case 0xf9:		/* Graphic Control Extension */
						GetDataBlock(buf,0,256) ;
                        
                        // In the packed byte, bits 2-4 give disposal, bit 1 the user-input flag
                        // and bit 0 whether byte 3 is a transparent index; bytes 1-2 are the
                        // delay.
                        disposal = ((buf[0] & 0xff) >> 2) & 0x7;
						inputFlag = ((buf[0] & 0xff) >> 1) & 0x1;
						delayTime= LM_to_uint(buf[1], buf[2]);
						if ((buf[0] & 0x1) != 0)
							Transparent = buf[3] & 0xff;
						
						/*	get remaining counts	*/
						while (GetDataBlock(buf,0,256) != 0);
						return Transparent;
		case 0xff:		/* Application Extension */
						nSize=0;
						// Skips the first sub-block by its length, then every following one until
						// a zero length.
						nSize = m_CompData[m_nFilePointer++]&0xff;
						buf[0] = m_CompData[m_nFilePointer];
						m_nFilePointer += nSize;
						while (true) {
							nSize = 0;
							nSize = m_CompData[m_nFilePointer++]&0xff;
							if(nSize==0)return 0;
							buf[0] = m_CompData[m_nFilePointer];
							m_nFilePointer += nSize;
						}
		default:
						// Any other label is skipped byte by byte up to the first zero byte.
						do
							u8Byte = m_CompData[m_nFilePointer++];
						while ((u8Byte&0xff) != 0);
						return Transparent;
	}
}
gdImagePtr gdImageCreate(int sx,int sy){
// Reuses the im object made in gdImageCreateFromGif, resetting colour count, transparency and
// interlace.
im.sx=sx;
im.sy=sy;
im.colorsTotal = 0;
im.transparent = -1;
im.interlace = 0;
return im;	
}

int GetCode(int code_size,int flag){
// returns the next code_size bits; when the bits run out the last two bytes are kept and the next data block is appended
	int i=0,j=0,ret=0,count=0;
	if(flag!=0){
		curbit=0;
		lastbit=0;
		done=0;
		return 0;
	}
	// On refill the last two bytes move to buf[0..1] so a code split across blocks stays
	// contiguous. Example: lastbit 80, curbit 75, code_size 9 gives new curbit -5+16=11, bit 3 of
	// buf[1], the old last byte.
	if((curbit+code_size)>=lastbit){
		if(done!=0){
			return -1;
		}
		if(last_byte>=2){
			buf[0]=buf[last_byte-2];
		}
		if(last_byte>=1){
			buf[1]=buf[last_byte-1];
		}
		count=GetDataBlock(buf,2,280);
		if(count<=0)done=1;
		last_byte=2+count;
		curbit=(curbit-lastbit)+16;
		lastbit=(2+count)*8;
	}
	ret=0;
	// Bits are read least significant first: bit i is bit i%8 of byte i/8 and becomes bit j of the
	// code.
	for(i=curbit,j=0;j<code_size;++i,++j){
		int temp=(buf[i/8]&(1<<(i%8)));
		if(temp!=0){
			ret|=1<<j;
		}	
	}
	curbit+=code_size;
	return ret;
}
int LWZReadByte(boolean flag,int input_code_size){
// flag=true initialises the decoder with the LZW minimum code size
	int i=0,code=0,count=0,incode=0;
	if(flag){
		if(input_code_size<1||input_code_size>=MAX_LWZ_BITS){
			return -1;
		}
		// Example: minimum size 8 gives clear code 256, end code 257, first free code 258, and
		// 9-bit codes until max_code reaches 512.
		set_code_size=input_code_size;
		code_size=set_code_size +1;
		clear_code=1<<set_code_size;
		end_code=clear_code+1;
		max_code_size=2 * clear_code;
		max_code=clear_code+2;
		GetCode(0,1);
		fresh=1;
		for(i=0;i<clear_code;i++){
			table[0][i]=0;
			table[1][i]=i;
		}
		for(;i<(1<<MAX_LWZ_BITS);i++){
			table[0][i] = table[1][0] = 0;
		}
		sp=stack;
		return 0;
	}else if(fresh!=0){
		fresh=0;
		do{
			firstcode=oldcode=GetCode(code_size,0);
		}while(firstcode==clear_code);
		return firstcode;
	}
	// Values still on the stack are returned first; popping reverses the prefix chain into output
	// order.
	if(spindex>0){
		return sp[--spindex];
	}
	while((code=GetCode(code_size,0))>=0){
		if(code==clear_code){
			for(i=0;i<clear_code;++i){
				table[0][i]=0;table[1][i]=i;
			}
			for(;i<(1<<MAX_LWZ_BITS);++i){
				table[0][i] = table[1][i] = 0;
			
			}
			code_size=set_code_size+1;
			max_code_size=2*clear_code;
			max_code=clear_code+2;
			sp=stack;
			spindex=0;
			firstcode=oldcode=GetCode(code_size,0);
			return firstcode;
		}else {
			// On the end code, returns -2 if the last block read was the terminator; otherwise
			// reads sub-blocks until one returns 0 or less, and returns -2 if that read failed.
			if(code==end_code){
				byte[] buf=new byte[260];
				if(ZeroDataBlock!=0)return -2;
				while((count=GetDataBlock(buf,0,260))>0);
				if(count!=0)return -2;
			}
		}
		incode=code;
		// A code not yet in the table expands as the previous string plus its own first value.
		if(code>=max_code){
			sp[spindex++]=firstcode;
			code=oldcode;
		}
		// Walks the prefix chain, pushing each last value until a root code below clear_code is
		// reached.
		while(code>=clear_code){
			if(spindex>=sp.length-1){
				return -1;
			}
			sp[spindex++]=table[1][code];
			code=table[0][code];
		}
		sp[spindex++]=firstcode=table[1][code];
		// Adds previous string plus first value as the next entry; once max_code reaches
		// max_code_size the width grows by one bit, e.g. 9 to 10 at 512, up to 12 bits.
		if((code=max_code)<(1<<MAX_LWZ_BITS)){
			table[0][code]=oldcode;
			table[1][code]=firstcode;
			++max_code;
			if((max_code>=max_code_size)&&(max_code_size<(1<<MAX_LWZ_BITS))){
				max_code_size *= 2;
				++code_size;
			}
		}
		oldcode=incode;
		if(spindex>0){
			return sp[--spindex];
		}
	}
	return code;
}

/**
 * Packs each index into m_pUncompData most significant bits first, tracking the position in the
 * row with m_nRowBitCount.
 */
void StorePixel(gdImagePtr im,int x,int y,int color)
{
	boolean bByteEnd=false;
	m_nRowBitCount++;
	
	// Interlaced rows arrive out of order, so the write position jumps to the start of row y
	// whenever y changes.
	if( im.interlace !=0 && m_nPrevY!=y)
	{
		m_nUncompByteCount=(m_nRowEnd + m_nPadAdd )*y;
		m_nPrevY=y;
	}

	switch (m_nBitsPerPixel)
	{
		case 1:
            // Shifts each 1-bit pixel in from the right and writes the byte after eight pixels.
            m_u8CurByte = (byte)((m_u8CurByte << 1) + (color));
				++m_nBitCount;
				if(m_nBitCount==8){
					m_pUncompData[m_nUncompByteCount] = m_u8CurByte;
					m_u8CurByte = 0;
					m_nBitCount = 0;
					++m_nUncompByteCount;
					++m_nRowByteCount;
					bByteEnd = true;
				}
				break;
		case 4:	++m_nBitCount;
				// Odd pixels fill the high nibble, even ones the low nibble and write the byte.
				if(m_nBitCount%2 !=0){
					m_u8CurByte = (byte) (color << 4);
				}else{
					m_u8CurByte += color;
					m_pUncompData[m_nUncompByteCount] = m_u8CurByte;
					m_u8CurByte = 0;
					m_nBitCount = 0;
					++m_nUncompByteCount;
					++m_nRowByteCount;
					bByteEnd = true; 
				}
				break;
		case 8: 
m_pUncompData[m_nUncompByteCount++] = (byte) color;
				++m_nRowByteCount;
				bByteEnd = true;
				break;
	}
	
	// At row end a partial byte is written; 1-bit pixels are shifted to the top, e.g. width 10
	// leaves 2 bits shifted left by 6. The position then moves to the next row's start.
	if(m_nRowBitCount == m_nWidth)
	{
		if(!bByteEnd)
		{
			if(m_nBitsPerPixel == 1)
				m_u8CurByte <<= (8 - m_nBitCount);
			m_pUncompData[m_nUncompByteCount] = m_u8CurByte;
		}
		m_nRowBitCount = 0;
		m_nBitCount = 0;
		m_nRowByteCount = 0;
		m_nRowCount = m_nRowCount + 1;
		m_nUncompByteCount = (m_nRowEnd + m_nPadAdd ) * m_nRowCount;
		
		m_u8CurByte = 0;
	}
}	
		
void ReadImage(gdImagePtr im,int len,int height,int interlace,boolean ignore)
{
	int c = 0,xpos = 0,ypos = 0,pass = 0;
	im.colorsTotal = 256;
	if (m_nFilePointer >= m_nFileSize)
		return;
	
	// The first byte of the image data is the LZW minimum code size.
	c = (m_CompData[(m_nFilePointer++)] & 0xff);
	if (LWZReadByte(true,c) < 0)
		return;

	if (ignore) {
		while (LWZReadByte(false,c) >= 0) /*SKIP*/;
		return;
		}
		// Any exception while decoding ends the read quietly, leaving the rows filled so far.
		try{
	do {
		int v;
		if ((v = LWZReadByte(false,c)) < 0) return;
		if (im.open[v] != 0)
			 im.open[v] = 0;
		StorePixel(im,xpos,ypos,v);

		++xpos;
	if(xpos  == len)
		{
		xpos = 0;
		// Interlace passes step 8, 8, 4 and 2 rows and start at rows 0, 4, 2, 1. Height 10: rows
		// 0,8; 4; 2,6; 1,3,5,7,9; a fifth pass reads one more value and returns.
		if (interlace != 0) {
			switch (pass) {
				case 0:
				case 1:	ypos += 8; 
                	                    break;
    		case 2:	ypos += 4; 
            break;
				case 3:	ypos += 2; 
                	                    break;
			}

			while (ypos >= height) {
				pass++;
				switch (pass) 
				{
    				case 1:	ypos = 4; 
                    	                                    break;
   					case 2:	ypos = 2; 
         			                                    break;
 					case 3:	ypos = 1; 
               				                           break;
 					default:
						LWZReadByte(false,c);
						return;
				}
			}
		} else 
        {
			++ypos;
		}
	}
   } while (ypos < height);
		
	
	}
	
	catch (Exception e){
		
	}

}

public void gdImageCreateFromGif(byte[] imgData,int nFilePointer, int nPageNo)
{
	m_CompData=imgData;
	m_nFilePointer=nFilePointer;
	int imageNumber=0;
	int BitPixel=0;
	int ColorResolution=0;;
	int Background=0;
	int AspectRatio=0;
	int Transparent = -1;
	byte[] buf=new byte[16];
	int imw=0,imh=0;
	int useGlobalColormap=0,bitPixel=0;
	int imageCount=0;
	char[] version=new char[4];
	GIFImageDescriptor imageDC=null;
	im = new gdImagePtr();
	ZeroDataBlock=0;
	
	imageNumber = 1;
	int nColors=0;
	BitPixel= m_IfdBlock.nColorDepth;
	boolean bReadImage=false;
	while (!bReadImage)
		{ 
    		if (m_nFilePointer >= m_nFileSize)
			 	break;

			// Expects the pointer at the nine descriptor bytes: left, top, width, height as
			// little-endian pairs, then a flags byte.
			if(ReadOK(9,buf)==false){
				break;
			}
       		// Flag 0x80 means a palette of RGB triples follows the descriptor.
       		useGlobalColormap=((buf[8] & 0x80)==0x80)?1:0;
			imageDC=new GIFImageDescriptor();
			imageDC.ImageLeft = (short) ((short)(buf[0] & 0xff) | (short)(buf[1] & 0xff)<<8);
			imageDC.ImageTop = (short) ((short)(buf[2] & 0xff) | (short)(buf[3] & 0xff)<<8);
			imageDC.ImageWidth = (short) ((short)(buf[4] & 0xff) | (short)(buf[5] & 0xff)<<8);
			imageDC.ImageHeight = (short) ((short)(buf[6] & 0xff) | (short)(buf[7] & 0xff)<<8);
			
            m_IfdBlock.nWidth=m_IfdBlock.nImageWidth = Math.abs(imageDC.ImageWidth);
			m_IfdBlock.nHeight=m_IfdBlock.nImageHeight = Math.abs(imageDC.ImageHeight);
       		
			if (useGlobalColormap == 1)
			{
				imageDC.Flags = buf[8];
				// The low three bits give the palette size, e.g. 0x87 gives 8 bits, 256 entries,
				// 768 bytes.
				bitPixel = (buf[8] & 0x07) + 1;
				m_IfdBlock.nColorDepth = bitPixel;
				
                if(bitPixel <=8)
					nColors = 1 << bitPixel;
    			
                byte[] r = new byte[nColors];
                byte[] g = new byte[nColors];
                byte[] b = new byte[nColors];
                for (int i = 0; i < nColors; i++) {
                    r[i] = imgData[m_nFilePointer++];
                    g[i] = imgData[m_nFilePointer++];
                    b[i] = imgData[m_nFilePointer++];
                }
                // StorePixel stores pixels of 1, 4 or 8 bits, as wide as this palette's pixels
                m_IfdBlock.ICM=new IndexColorModel(bitPixel == 1 ? 1 : bitPixel <= 4 ? 4 : 8,nColors,r,g,b);
				m_IfdBlock.nBitsPerPixel = bitPixel;
            }
            // When no palette follows, ICM must already be set on m_IfdBlock.
            m_IfdBlock.nBitsPerPixel=m_IfdBlock.ICM.getPixelSize();
            
			// Example: width 10 at 4 bits gives 5 bytes; at 1 bit 10 bits give 1, rounded up to 2.
			int nRowEnd = m_IfdBlock.nRowEnd =  (((m_IfdBlock.nWidth  * m_IfdBlock.nBitsPerPixel) /8));
			
            // round a partial trailing byte up to a whole byte
            if(( (m_IfdBlock.nWidth * m_IfdBlock.nBitsPerPixel) %8 )!=0)
            {
				++m_IfdBlock.nRowEnd;
				++nRowEnd;
			}
       		
			m_IfdBlock.nPadAdd = 0;
			int nUncompSize = (nRowEnd + m_IfdBlock.nPadAdd) *  m_IfdBlock.nHeight;
			m_IfdBlock.pu8ImageData = new byte[nUncompSize];
            
			m_pUncompData=m_IfdBlock.pu8ImageData;
			m_nBitsPerPixel = m_IfdBlock.nBitsPerPixel;
			m_nWidth = m_IfdBlock.nImageWidth;
			m_nRowEnd = m_IfdBlock.nRowEnd;
		

       		imw = LM_to_uint(buf[4], buf[5]);
      		imh = LM_to_uint(buf[6], buf[7]);
      		
	
			im = gdImageCreate(imw, imh);
			if(im.interlace!=0)
				return;
				
			// Setting interlace makes StorePixel reposition at each row change.
			im.interlace = (buf[8] & 0x40);
			ReadImage(im,imw,imh,(buf[8]&0x40),false);
		
			bReadImage=true;
			 if(Transparent != -1) 
                        im.transparent=Transparent;
	
    	}

}

/**
 * Copies len bytes, or only what remains before m_nFileSize; returns false only when the copy
 * throws.
 */
public boolean ReadOK(int len,byte[] buffer)
{
    try {
        if(m_nFilePointer+len < m_nFileSize){
        System.arraycopy(m_CompData, m_nFilePointer, buffer, 0, len);
            m_nFilePointer+=len;
        }else{
            int nTotBytesCanTake = m_nFileSize - m_nFilePointer;
            System.arraycopy(m_CompData, m_nFilePointer, buffer, 0, nTotBytesCanTake);
            m_nFilePointer+=nTotBytesCanTake;
        }
        return true;
	}
    catch (Exception ee)
	{
		return false;
	}
}	


	
}
