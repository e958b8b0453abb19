/*
 * Reads compressed JPEG scan data bit by bit, most significant bit first, from an int array. The
 * read position is held in offset[0], which is shared with the header readers. bitPosition counts
 * the unread bits left in the byte at offset[0], so enterBitMode(8) must be called with offset on
 * the first data byte before getBits or nextBit. Once a 0xff byte is used up, the byte after it is
 * skipped too, which drops the zero byte that JPEG stuffs after 0xff.
 */
package com.lanlelio.viewer.msthealth.compression.jpeg;

public class inputStream {
	
	int bitPosition = 8;
	int mnCount;
	int charBits    = 8;
	int mni=0;
	boolean flag = false;

	void enterBitMode(int offset) {

		bitPosition = offset;
	}
	
	
	/**
	 * Setting bitPosition to -1 means enterBitMode must be called again before any further bit
	 * reads.
	 */
	void exitBitMode(int image_buff[], int[] image_buff_offset, int bitPos, imageHeader header)
	{
		if(bitPosition != bitPos)
		{
			nextByte(image_buff,image_buff_offset,bitPos);
		}
		bitPosition = -1;
	}

	
	
	/**
	 * Works like nextBit, but reloads bitPosition from bitPos and sets flag whenever it passes a
	 * 0xff byte.
	 */
	int nextByte(int[] image_buff,
				int[] image_buff_offset,
				int bitPos)
	{
		if (bitPosition == 0)
		{
			if(image_buff[image_buff_offset[0]] == 0xff)
			{
				flag = true;
				image_buff_offset[0]++;
				if(image_buff_offset[0] >= image_buff.length)
					fillBuffer();
			}
			image_buff_offset[0]++;
			bitPosition = bitPos; 
			if(image_buff_offset[0] >= image_buff.length)
				fillBuffer();
		}
		--bitPosition;
		int masks[] = {0x01, 0x02, 0x04, 0x08,							
				0x10, 0x20, 0x40, 0x80};

		int ret;

		
		if ((masks[bitPosition] & image_buff[image_buff_offset[0]]) != 0)
			ret = 1;
		else
			ret = 0;
		
		
		return(ret);
	}
	
	
	
	int getBits(int nCount, int image_buff[],
			int[] image_buff_offset, imageHeader header) {

		int bitMask[] = {0, 0x00001, 0x00003, 0x00007, 0x0000f, 0x0001f, 0x0003f, 0x0007f, 0x000ff};   
		
		int ret=0;
		if(image_buff_offset[0] >= image_buff.length)
		fillBuffer();
		// With bitPosition 3, nCount 5 and a byte of 10110101, the low 3 bits (101) shift left by
		// 2 to give 20. The next byte then adds its top 2 bits, leaving bitPosition at 6.
		if (nCount>bitPosition) {
			ret = 0;
			if (bitPosition > 0) {			
					nCount-=bitPosition;					
					ret = (image_buff[image_buff_offset[0]]&bitMask[bitPosition])<<nCount;
			}
			while (nCount > 0) {
				if (image_buff[image_buff_offset[0]] == 0xff) { 
					image_buff_offset[0]++;
					if(image_buff_offset[0] >= image_buff.length)
						fillBuffer();
				}
				image_buff_offset[0]++;  
				bitPosition=charBits;
				if(image_buff_offset[0] >= image_buff.length)
					fillBuffer();
				// A request that spans whole bytes takes each one entirely and shifts it into
				// place.
				if (nCount>=charBits) {								
					nCount-=charBits;
					ret|=image_buff[image_buff_offset[0]]<<nCount;
					bitPosition=0;
				} else {										
					break;
				}
			}
			
			// This takes the top nCount bits of the final byte and right-aligns them below the
			// bits already collected.
			int bitMask1[] = {0,0x80, 0xc0, 0xe0, 0xf0, 0xf8, 0xfc, 0xfe, 0xff};  
			ret |=(image_buff[image_buff_offset[0]]&bitMask1[nCount])>> (charBits-nCount);		
			bitPosition-=nCount;
			return ret;
		}

		// When the current byte still holds enough bits, they are taken from it without advancing.
		bitPosition-=nCount;
		ret = (image_buff[image_buff_offset[0]] >> bitPosition) & bitMask[nCount]; 
		return ret;
	}

	/***************************************
		   Function   : NextBit
		   Description: This function returns the next bit of data
							from the input stream.
		   Parameters : image buffer, offset, image header
	****************************************/
	int nextBit(int[] image_buff,
				int[] image_buff_offset,
				imageHeader header)
	{	   		   		   
		// Zero means the current byte is used up, so the read moves to the next byte and restarts
		// at 8 bits.
		if (bitPosition == 0)
		{
			// SKIP THE BYTE THAT FOLLOWS 0XFF.
			if(image_buff[image_buff_offset[0]] == 0xff)
			{
				image_buff_offset[0]++;
				if(image_buff_offset[0] >= image_buff.length)
					fillBuffer();
			} 

			image_buff_offset[0]++;
			bitPosition = charBits; 
			if(image_buff_offset[0] >= image_buff.length)
				fillBuffer();
		}
		--bitPosition;
		int masks[] = {0x01, 0x02, 0x04, 0x08,							
				0x10, 0x20, 0x40, 0x80};

		int ret=0;

		if ((masks[bitPosition] & image_buff[image_buff_offset[0]]) != 0) {		   		   		   
			ret = 1;
		} else {
			ret=0;
		}
		return(ret);
	}

	// Does nothing; the whole image is already held in the buffer.
	void fillBuffer()
	{
	}
}
