/*
 * Writes one image, taken from either of two page classes, to an output stream as a fixed byte
 * layout. The layout is an opening sequence, then resolution, size, compression and depth fields,
 * then the pixel data in chunks of at most 8188 bytes, then a closing sequence. All the work
 * happens in the constructors, which write, flush and close the caller's stream. The two-argument
 * constructor sends 1-bit and 24-bit pixels unchanged and first expands 4- and 8-bit palette
 * pixels to three bytes each through BIT_CONVERTER. The three-argument constructor always writes a
 * 24-bit header and sends the buffer as it is, and each page class gets its own copy of the same
 * steps, differing only in the field names read.
 */
package com.lanlelio.viewer.mstech;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class IOCA_ENCODER {

	/**
	 * Encodes page into fout; an object of neither Page type writes nothing and leaves the stream
	 * open. Any exception, including one thrown out of BIT_CONVERTER, is printed and swallowed, so
	 * the constructor returns normally with the stream possibly holding a partial image and still
	 * open.
	 */
	public IOCA_ENCODER(Object page,OutputStream fout)
	{
		if(page instanceof com.lanlelio.viewer.mstoffice.Page)
		{
			com.lanlelio.viewer.mstoffice.Page pageObj=(com.lanlelio.viewer.mstoffice.Page)page;
			try {
				// Every branch of both constructors starts with this same fixed byte sequence
				// before any page field.
				fout.write(0x70);
				fout.write(0x00);
				fout.write(0x91);
				fout.write(0x01);
				fout.write(0xff);

				fout.write(0x94);
				fout.write(0x09);
				// Only the x resolution is tested. When it is zero, both resolution fields get the
				// same fixed bytes; otherwise each value is multiplied by ten and written high
				// byte first, so 300 becomes 3000, written as 0x0B then 0xB8.
				if (pageObj.m_nXResolution == 0) {
					fout.write(0x00);
					fout.write(0x03);
					fout.write(0xC0);
					fout.write(0x03);
					fout.write(0xC0);
				} else {

					int x = pageObj.m_nXResolution;
					int y = pageObj.m_nYResolution;

					fout.write(0x00);
					x = x * 10;
					y = y * 10;
					fout.write((byte) (x >> 8));
					fout.write((byte) (x));
					fout.write((byte) (y >> 8));
					fout.write((byte) (y));

				}

				// Width and height go out as 16-bit big-endian values, so only their low 16 bits
				// survive; OutputStream.write keeps just the low 8 bits of each int it is given.
				fout.write((byte) (pageObj.pageWidth >>> 8));
				fout.write((byte) pageObj.pageWidth);
				// The absolute value is stored back into the page, so the caller's object keeps a
				// non-negative height afterwards, and BIT_CONVERTER, called below, sees that
				// height in its row loop.
				pageObj.pageHeight =  Math.abs(pageObj.pageHeight);
				fout.write((byte) (pageObj.pageHeight >> 8));
				fout.write((byte) (pageObj.pageHeight));

				fout.write(0x95);
				fout.write(0x03);

				// Maps compression codes 1 to 6 to one byte each; for any other code no byte is
				// written here, so every later field moves one byte earlier in the stream.
				switch (pageObj.Compression) {
				case 6:
					fout.write(0x83);
					break;
				case 5:
					fout.write(0x01);
					break;
				case 4:
					fout.write(0x82);
					break;
				case 3:
					fout.write(0x80);
					break;
				case 2:
					fout.write(0x81);
					break;
				case 1:
					fout.write(0x03);
					break;
				}

				fout.write(0x01);
				fout.write(0x00);
				fout.write(0x96);
				fout.write(0x01);

				int colorDepth = pageObj.ColorDepth;
				// Depth 1 is written as 0x01; every other depth, including 4 and 8 which are
				// expanded below, is written as 0x18.
				if (colorDepth == 1)
				{
					fout.write(0x01);
				}
				else
				{
					fout.write(0x18);
				}

				byte[]temp= null; 
				// Palette depths are expanded to three bytes per pixel; other depths use the page
				// buffer directly, so temp may be the page's own array.
				if(colorDepth==4||colorDepth==8)
				{
					temp=BIT_CONVERTER(pageObj);
				}
				else
				{
					temp=pageObj.imageBuffer;
				}
				
			
				// After conversion the data is three bytes per pixel, so the header selection
				// below has to treat it as depth 24.
				if(colorDepth==4||colorDepth==8)
				{
					colorDepth=24;
				}
				
				// Chunk count and remainder before adjustment: 20000 bytes gives 2 and 3624, 16376
				// gives 2 and 0, and 5000 gives 0 and 5000.
				int datasize =temp.length;
				int repeatition = datasize / 8188;
				int totalbytes = datasize % 8188;
				int indx = 0;
								
				if (colorDepth == 1)
				{
					fout.write(0x97);
					fout.write(0x01);
					fout.write(0x00);
					fout.write(0x98);
					fout.write(0x02);
					fout.write(0x01);
					fout.write(0x01);
					fout.write(0x9B);
					fout.write(0x06);
					fout.write(0x00);
					fout.write(0x02);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x01);
					
				}
				else if (colorDepth == 8)
				{						
					fout.write(0x98);
					fout.write(0x02);
					fout.write(0x01);
					fout.write(0x08);
					fout.write(0x9B);
					fout.write(0x08);
					fout.write(0x00);
					fout.write(0x02);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x08);
					fout.write(0x00);
					fout.write(0x00);
				}
				else if (colorDepth == 4)
				{					
					fout.write(0x98);
					fout.write(0x02);
					fout.write(0x01);
					fout.write(0x04);
					fout.write(0x9B);
					fout.write(0x08);
					fout.write(0x00);
					fout.write(0x02);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x04);
					fout.write(0x00);
					fout.write(0x00);
				}
				else if (colorDepth == 24)
				{					
					// Reached by 24-bit input and by 4- and 8-bit input after the conversion
					// above.
					fout.write(0x9B);
					fout.write(0x06);
					fout.write(0x00);
					fout.write(0x01);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x18);
				}
				
				// A partial tail adds one chunk, so 20000 bytes becomes three chunks of 8188, 8188
				// and 3624. Exactly 8188 bytes stays at one full chunk, and less than that leaves
				// repeatition at 0 for the block after the loop.
				if (datasize > 8188 && datasize % 8188 != 0)
				{
					repeatition = repeatition + 1;
					totalbytes = datasize % 8188;
				}					
				for (int i = 0; i < repeatition; i++)
				{
					// Each chunk starts with the same two marker bytes and a 16-bit length; a full
					// chunk's length of 8188 is the pair 0x1F 0xFC.
					fout.write(0xFE);
					fout.write(0x92);
					// Only the last chunk can be short, and only when a remainder exists;
					// totalbytes >> 8 and totalbytes give the high and low length bytes because
					// write(int) keeps only the low 8 bits.
					if (i == repeatition - 1 && totalbytes != 0)
					{
						fout.write(totalbytes >> 8);
						fout.write(totalbytes);
						for (int j = 0; j < totalbytes; j++)
						{
							fout.write(temp[indx++]);
						}
					}
					else
					{
						fout.write(0x1F);
						fout.write(0xFC);
						fout.write(temp, indx, 8188);
						indx += 8188;
					}
				}
				// Data shorter than 8188 bytes skips the loop and is written here as one chunk,
				// e.g. 5000 bytes with length bytes 0x13 0x88; an empty buffer writes no chunk at
				// all.
				if (repeatition == 0 && temp.length != 0)
				{
					fout.write(0xFE);
					fout.write(0x92);
					fout.write(temp.length >> 8);
					fout.write(temp.length);
					fout.write(temp, 0, temp.length);						
				}
								
				// Closing sequence, then the caller's stream is flushed and closed, so nothing
				// more can be written to it once the constructor returns.
				fout.write(0x93);
			    fout.write(0x00);
			    fout.write(0x71);
				fout.write(0x00);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(page instanceof Page)
		{
			// Same steps as the branch above, reading ImageWidth, ImageHeight and ImageBuffer
			// instead; a change to one branch has to be copied to the other.
			Page pageObj=(Page)page;
			try {
				fout.write(0x70);
				fout.write(0x00);
				fout.write(0x91);
				fout.write(0x01);
				fout.write(0xff);

				fout.write(0x94);
				fout.write(0x09);
				if (pageObj.m_nXResolution == 0) {
					fout.write(0x00);
					fout.write(0x03);
					fout.write(0xC0);
					fout.write(0x03);
					fout.write(0xC0);
				} else {

					int x = pageObj.m_nXResolution;
					int y = pageObj.m_nYResolution;

					fout.write(0x00);
					x = x * 10;
					y = y * 10;
					fout.write((byte) (x >> 8));
					fout.write((byte) (x));
					fout.write((byte) (y >> 8));
					fout.write((byte) (y));

				}

				fout.write((byte) (pageObj.ImageWidth >>> 8));
				fout.write((byte) pageObj.ImageWidth);
				pageObj.ImageHeight =  Math.abs(pageObj.ImageHeight);
				fout.write((byte) (pageObj.ImageHeight >> 8));
				fout.write((byte) (pageObj.ImageHeight));

				fout.write(0x95);
				fout.write(0x03);

				switch (pageObj.Compression) {
				case 6:
					fout.write(0x83);
					break;
				case 5:
					fout.write(0x01);
					break;
				case 4:
					fout.write(0x82);
					break;
				case 3:
					fout.write(0x80);
					break;
				case 2:
					fout.write(0x81);
					break;
				case 1:
					fout.write(0x03);
					break;
				}

				fout.write(0x01);
				fout.write(0x00);
				fout.write(0x96);
				fout.write(0x01);

				int colorDepth = pageObj.ColorDepth;
				if (colorDepth == 1)
				{
					fout.write(0x01);
				}
				else
				{
					fout.write(0x18);
				}

				byte[]temp= null; 
				if(colorDepth==4||colorDepth==8)
				{
					temp=BIT_CONVERTER(pageObj);
				}
				else
				{
					temp=pageObj.ImageBuffer;
				}
				
			
				if(colorDepth==4||colorDepth==8)
				{
					colorDepth=24;
				}
				
				int datasize =temp.length;
				int repeatition = datasize / 8188;
				int totalbytes = datasize % 8188;
				int indx = 0;
								
				if (colorDepth == 1)
				{
					fout.write(0x97);
					fout.write(0x01);
					fout.write(0x00);
					fout.write(0x98);
					fout.write(0x02);
					fout.write(0x01);
					fout.write(0x01);
					fout.write(0x9B);
					fout.write(0x06);
					fout.write(0x00);
					fout.write(0x02);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x01);
					
				}
				else if (colorDepth == 8)
				{						
					fout.write(0x98);
					fout.write(0x02);
					fout.write(0x01);
					fout.write(0x08);
					fout.write(0x9B);
					fout.write(0x08);
					fout.write(0x00);
					fout.write(0x02);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x08);
					fout.write(0x00);
					fout.write(0x00);
				}
				else if (colorDepth == 4)
				{					
					fout.write(0x98);
					fout.write(0x02);
					fout.write(0x01);
					fout.write(0x04);
					fout.write(0x9B);
					fout.write(0x08);
					fout.write(0x00);
					fout.write(0x02);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x04);
					fout.write(0x00);
					fout.write(0x00);
				}
				else if (colorDepth == 24)
				{					
					fout.write(0x9B);
					fout.write(0x06);
					fout.write(0x00);
					fout.write(0x01);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x18);
				}
				
				if (datasize > 8188 && datasize % 8188 != 0)
				{
					repeatition = repeatition + 1;
					totalbytes = datasize % 8188;
				}					
				for (int i = 0; i < repeatition; i++)
				{
					fout.write(0xFE);
					fout.write(0x92);
					if (i == repeatition - 1 && totalbytes != 0)
					{
						fout.write(totalbytes >> 8);
						fout.write(totalbytes);
						for (int j = 0; j < totalbytes; j++)
						{
							fout.write(temp[indx++]);
						}
					}
					else
					{
						fout.write(0x1F);
						fout.write(0xFC);
						fout.write(temp, indx, 8188);
						indx += 8188;
					}
				}
				if (repeatition == 0 && temp.length != 0)
				{
					fout.write(0xFE);
					fout.write(0x92);
					fout.write(temp.length >> 8);
					fout.write(temp.length);
					fout.write(temp, 0, temp.length);						
				}
								
				fout.write(0x93);
				fout.write(0x00);
				fout.write(0x71);
				fout.write(0x00);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Writes a header that always declares depth 0x18 plus an extra fixed block, whatever
	 * ColorDepth holds, and sends the image buffer without conversion. The same rules for unknown
	 * page types, exceptions and closing apply as in the two-argument constructor.
	 */
	public IOCA_ENCODER(Object page,OutputStream fout,boolean flag)
	{
		if(page instanceof com.lanlelio.viewer.mstoffice.Page)
		{
			com.lanlelio.viewer.mstoffice.Page pageObj=(com.lanlelio.viewer.mstoffice.Page)page;
			try {
				fout.write(0x70);
				fout.write(0x00);
				fout.write(0x91);
				fout.write(0x01);
				fout.write(0xff);

				fout.write(0x94);
				fout.write(0x09);
				if (pageObj.m_nXResolution == 0) {
					fout.write(0x00);
					fout.write(0x03);
					fout.write(0xC0);
					fout.write(0x03);
					fout.write(0xC0);
				} else {

					fout.write(0x00);
					int x = pageObj.m_nXResolution * 10;

					fout.write((byte) (x >> 8));
					fout.write((byte) x);
					int y = pageObj.m_nYResolution * 10;
					fout.write((byte) (y >> 8));
					fout.write((byte) y);
				}

				fout.write((byte) (pageObj.pageWidth >>> 8));
				fout.write((byte) (pageObj.pageWidth));

				pageObj.pageHeight =  Math.abs(pageObj.pageHeight);
				fout.write((byte) (pageObj.pageHeight >> 8));
				fout.write((byte) (pageObj.pageHeight));

				fout.write(0x95);
				fout.write(0x03);

				switch (pageObj.Compression) {
				case 6:
					fout.write(0x83);
					break;
				case 5:
					fout.write(0x01);
					break;

				case 4:
					fout.write(0x82);
					break;
				case 3:
					fout.write(0x80);
					break;
				case 2:
					fout.write(0x81);
					break;
				case 1:
					fout.write(0x03);
					break;
				}

				fout.write(0x01);
				fout.write(0x00);
				fout.write(0x96);
				fout.write(0x01);
				// No BIT_CONVERTER call happens on this path, so the buffer's bytes go out exactly
				// as stored.
				fout.write(0x18);
				// Fixed block that only this constructor writes, placed between the depth byte and
				// the 0x9B sequence.
				fout.write(0x9F);
				fout.write(0x0A);
				fout.write(0x10);
				fout.write(0x00);
				fout.write(0x83);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0xC0);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				
				// Chunking follows the same rules and examples as the two-argument constructor,
				// reading the page buffer directly.
				int datasize = pageObj.imageBuffer.length;
				int repeatition = datasize / 8188;
				int totalbytes = datasize % 8188;
				int indx = 0;
				
				// This constructor writes its own fixed 0x9B sequence instead of the
				// depth-dependent ones chosen in the two-argument constructor.
				fout.write(0x9B);
				fout.write(0x08);
				fout.write(0x00);
				fout.write(0x12);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0x08);
				fout.write(0x08);

				if (datasize > 8188 && datasize % 8188 != 0)
				{
					repeatition = repeatition + 1;
					totalbytes = datasize % 8188;
				}					
				for (int i = 0; i < repeatition; i++)
				{
					fout.write(0xFE);
					fout.write(0x92);
					if (i == repeatition - 1 && totalbytes != 0)
					{
						fout.write(totalbytes >> 8);
						fout.write(totalbytes);
						for (int j = 0; j < totalbytes; j++)
						{
							fout.write(pageObj.imageBuffer[indx++]);
						}
					}
					else
					{
						fout.write(0x1F);
						fout.write(0xFC);
						fout.write(pageObj.imageBuffer, indx, 8188);
						indx += 8188;
					}
				}
				if (repeatition == 0 && pageObj.imageBuffer.length != 0)
				{
					fout.write(0xFE);
					fout.write(0x92);
					// The byte casts give the same values as the uncast writes elsewhere, since
					// write(int) keeps only the low 8 bits.
					fout.write((byte) (pageObj.imageBuffer.length >> 8));
					fout.write((byte) (pageObj.imageBuffer.length));
					fout.write(pageObj.imageBuffer, 0, pageObj.imageBuffer.length);						
				}
								
				fout.write(0x93);
			    fout.write(0x00);
			    fout.write(0x71);
				fout.write(0x00);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(page instanceof Page)
		{
			// Same steps as the branch above for the other page class, reading ImageWidth,
			// ImageHeight and ImageBuffer.
			Page pageObj=(Page)page;
			try {
				fout.write(0x70);
				fout.write(0x00);
				fout.write(0x91);
				fout.write(0x01);
				fout.write(0xff);

				fout.write(0x94);
				fout.write(0x09);
				if (pageObj.m_nXResolution == 0) {
					fout.write(0x00);
					fout.write(0x03);
					fout.write(0xC0);
					fout.write(0x03);
					fout.write(0xC0);
				} else {

					fout.write(0x00);
					int x = pageObj.m_nXResolution * 10;

					fout.write((byte) (x >> 8));
					fout.write((byte) x);
					int y = pageObj.m_nYResolution * 10;
					fout.write((byte) (y >> 8));
					fout.write((byte) y);
				}

				fout.write((byte) (pageObj.ImageWidth >>> 8));
				fout.write((byte) (pageObj.ImageWidth));

				pageObj.ImageHeight =  Math.abs(pageObj.ImageHeight);
				fout.write((byte) (pageObj.ImageHeight >> 8));
				fout.write((byte) (pageObj.ImageHeight));

				fout.write(0x95);
				fout.write(0x03);

				switch (pageObj.Compression) {
				case 6:
					fout.write(0x83);
					break;
				case 5:
					fout.write(0x01);
					break;

				case 4:
					fout.write(0x82);
					break;
				case 3:
					fout.write(0x80);
					break;
				case 2:
					fout.write(0x81);
					break;
				case 1:
					fout.write(0x03);
					break;
				}

				fout.write(0x01);
				fout.write(0x00);
				fout.write(0x96);
				fout.write(0x01);
				fout.write(0x18);
				fout.write(0x9F);
				fout.write(0x0A);
				fout.write(0x10);
				fout.write(0x00);
				fout.write(0x83);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0xC0);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				
				int datasize = pageObj.ImageBuffer.length;
				int repeatition = datasize / 8188;
				int totalbytes = datasize % 8188;
				int indx = 0;
				
				fout.write(0x9B);
				fout.write(0x08);
				fout.write(0x00);
				fout.write(0x12);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0x08);
				fout.write(0x08);

				if (datasize > 8188 && datasize % 8188 != 0)
				{
					repeatition = repeatition + 1;
					totalbytes = datasize % 8188;
				}					
				for (int i = 0; i < repeatition; i++)
				{
					fout.write(0xFE);
					fout.write(0x92);
					if (i == repeatition - 1 && totalbytes != 0)
					{
						fout.write(totalbytes >> 8);
						fout.write(totalbytes);
						for (int j = 0; j < totalbytes; j++)
						{
							fout.write(pageObj.ImageBuffer[indx++]);
						}
					}
					else
					{
						fout.write(0x1F);
						fout.write(0xFC);
						fout.write(pageObj.ImageBuffer, indx, 8188);
						indx += 8188;
					}
				}
				if (repeatition == 0 && pageObj.ImageBuffer.length != 0)
				{
					fout.write(0xFE);
					fout.write(0x92);
					fout.write((byte) (pageObj.ImageBuffer.length >> 8));
					fout.write((byte) (pageObj.ImageBuffer.length));
					fout.write(pageObj.ImageBuffer, 0, pageObj.ImageBuffer.length);						
				}
								
				fout.write(0x93);
			    fout.write(0x00);
			    fout.write(0x71);
				fout.write(0x00);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Expands palette-indexed pixels into three bytes per pixel, taken as bits 16–23, 8–15 and 0–7
	 * of the int that ICM.getRGB returns for each index. Depths other than 4 and 8, and objects of
	 * neither Page type, yield an empty array.
	 */
	public static byte[] BIT_CONVERTER(Object page) 
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(10);
		if (page instanceof com.lanlelio.viewer.mstoffice.Page) 
		{
			com.lanlelio.viewer.mstoffice.Page pageObj = (com.lanlelio.viewer.mstoffice.Page) page;

			int temp = 0;
			int RGB = 0;

			int width = pageObj.pageWidth;
			int height = pageObj.pageHeight;
			// 4-bit rows hold two pixels per byte, rounded up: width 5 gives 3 bytes per row, the
			// last using only its high nibble.
			int bytes_per_row = width / 2;
			if (width % 2 != 0) 
			{
				bytes_per_row = bytes_per_row + 1;
			}

			if (pageObj.ColorDepth == 4) {
				// Walks height rows of bytes_per_row bytes each; width 5 and height 2 read 6 bytes
				// and produce 10 pixels, which is 30 output bytes.
				for (int i = 0; i < height; i++) 
				{
					for (int j = 0; j < bytes_per_row; j++) 
					{
						try {
							// The high nibble is the first pixel of a pair; & 0xF drops the sign
							// bits carried by widening the byte. If the index is past the buffer,
							// the exception is ignored, temp keeps its previous index and a pixel
							// is still written.
							temp = (int) pageObj.imageBuffer[(i * bytes_per_row) + j] >> 4 & 0xF;
						} catch (Exception e) {
						}
							RGB = pageObj.ICM.getRGB(temp);
							buffer.write((byte) ((RGB >> 16) & (0xFF)));
							buffer.write((byte) ((RGB >> 8) & (0xFF)));
							buffer.write((byte) (RGB & 0xFF));

						// odd width: the last byte of a row holds only one pixel
						if (width % 2 != 0 && j == bytes_per_row - 1) {
						} else {
							// The low nibble is the second pixel; this read sits outside the try,
							// so an index past the buffer here ends the method with an exception.
							temp = (int) pageObj.imageBuffer[(i * bytes_per_row) + j] & 0xF;
								RGB = pageObj.ICM.getRGB(temp);
							buffer.write((byte) ((RGB >> 16) & (0xFF)));
							buffer.write((byte) ((RGB >> 8) & (0xFF)));
							buffer.write((byte) (RGB & 0xFF));
						}
					}
				}
			} 
			else if (pageObj.ColorDepth == 8) 
			{
				// The buffer is walked as one flat run, one index per byte, so the output is three
				// times the buffer length.
				for (int i = 0; i < pageObj.imageBuffer.length; i++) 
				{
					try {
						// & 0xFF turns the signed byte into an index from 0 to 255; if the lookup
						// throws, RGB keeps the previous pixel's value and that value is written.
						temp = (int) pageObj.imageBuffer[i] & 0xFF;						
							RGB = pageObj.ICM.getRGB(temp);						
					} catch (Exception e) {
					}
						buffer.write((byte) ((RGB >> 16) & (0xFF)));
						buffer.write((byte) ((RGB >> 8) & (0xFF)));
						buffer.write((byte) (RGB & 0xFF));
				}
			}
			
			return buffer.toByteArray();
		}
		else if (page instanceof Page) 
		{
			Page pageObj = (Page) page;

			int temp = 0;
			int RGB = 0;

			// Same conversion as the branch above, reading ImageWidth, ImageHeight and
			// ImageBuffer.
			int width = pageObj.ImageWidth;
			int height = pageObj.ImageHeight;
			int bytes_per_row = width / 2;
			if (width % 2 != 0) 
			{
				bytes_per_row = bytes_per_row + 1;
			}

			if (pageObj.ColorDepth == 4) {
				for (int i = 0; i < height; i++) 
				{
					for (int j = 0; j < bytes_per_row; j++) 
					{
						try {
							temp = (int) pageObj.ImageBuffer[(i * bytes_per_row) + j] >> 4 & 0xF;
						} catch (Exception e) {
						}
							RGB = pageObj.ICM.getRGB(temp);
							buffer.write((byte) ((RGB >> 16) & (0xFF)));
							buffer.write((byte) ((RGB >> 8) & (0xFF)));
							buffer.write((byte) (RGB & 0xFF));

						// odd width: the last byte of a row holds only one pixel
						if (width % 2 != 0 && j == bytes_per_row - 1) {
						} else {
							temp = (int) pageObj.ImageBuffer[(i * bytes_per_row) + j] & 0xF;
								RGB = pageObj.ICM.getRGB(temp);
							buffer.write((byte) ((RGB >> 16) & (0xFF)));
							buffer.write((byte) ((RGB >> 8) & (0xFF)));
							buffer.write((byte) (RGB & 0xFF));
						}
					}
				}
			} 
			else if (pageObj.ColorDepth == 8) 
			{
				for (int i = 0; i < pageObj.ImageBuffer.length; i++) 
				{
					try {
						temp = (int) pageObj.ImageBuffer[i] & 0xFF;						
							RGB = pageObj.ICM.getRGB(temp);						
					} catch (Exception e) {
					}
						buffer.write((byte) ((RGB >> 16) & (0xFF)));
						buffer.write((byte) ((RGB >> 8) & (0xFF)));
						buffer.write((byte) (RGB & 0xFF));
				}
			}
			
			return buffer.toByteArray();
		}
		
		// Reached only for objects of neither Page type, and returns an empty array.
		return buffer.toByteArray();

	}
}
