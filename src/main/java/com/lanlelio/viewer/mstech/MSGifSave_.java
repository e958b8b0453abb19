package com.lanlelio.viewer.mstech;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Image consumer that writes the pixels it receives as a GIF stream, compressed with LZW, either
 * as a single image or as one frame of an animated file.
 */
public class MSGifSave_ implements ImageConsumer {
	byte[] m_pUncompData;
	/**
	 * Hash table size; init_statics sets hsize to the same 5003, and cl_hash walks exactly this
	 * many slots.
	 */
	int[] htab = new int[5003];
	int[] codetab = new int[5003];
	/**
	 * masks[n] keeps the low n bits; output uses it to drop bits already sent.
	 */
	long[] masks = {        // bitwise masks
			0x0000L,    // 0 0000 0000 0000 0000
			0x0001L,    // 1 0000 0000 0000 0001
			0x0003L,    // 2 0000 0000 0000 0011
			0x0007L,    // 3 0000 0000 0000 0111
			0x000FL,    // 4 0000 0000 0000 1111
			0x001FL,    // 5 0000 0000 0001 1111
			0x003FL,    // 6 0000 0000 0011 1111
			0x007FL,    // 7 0000 0000 0111 1111
			0x00FFL,    // 8 0000 0000 1111 1111
			0x01FFL,    // 9 0000 0001 1111 1111
			0x03FFL,    //10 0000 0011 1111 1111
			0x07FFL,    //11 0000 0111 1111 1111
			0x0FFFL,    //12 0000 1111 1111 1111
			0x1FFFL,    //13 0001 1111 1111 1111
			0x3FFFL,    //14 0011 1111 1111 1111
			0x7FFFL,    //15 0111 1111 1111 1111
			0xFFFFL};    //16 1111 1111 1111 1111

	int free_ent;
	int clear_flg;
	int offset, in_count, out_count;
	int hsize;
	int n_bits;
	int maxbits = 12;
	int maxcode;
	int maxmaxcode;
	int m_nRowBitCount, m_nRowCount, m_nBitsPerPixel, m_nRowEnd;
	int m_nPadAdd;
	int Pass;
	int cur_accum = 0, cur_bits = 0;
	int m_nRowByteCount, m_nUncompByteCount, m_nBitCount;
	int m_u8CurByte;
	/**
	 * The first pixel of a packed 1-bit byte is its high bit.
	 */
	byte[] m_u8LookUp = {(byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
	int CountDown, Interlace, a_count, g_init_bits, ClearCode, EOFCode;
	IndexColorModel ICM = null;
	byte[] accum = new byte[256];
	M_PImagePtr m_pImagePtr;
	OutputStream fos;	
	Page m_hPage = null;
	static int hsize_reg = 0;
	static int hshift = 0;
	static int ent = 0;
	boolean bAllDataDone = false;
	boolean firstTime = true;
	boolean first_Time_setPixel = true;
	int total_done = 0;
	ColorModel m_ColorModel;
	int m_width;
	int m_height;
	int m_x;
	int m_y;
	int m_ipixelArray[];
	byte m_bpixelArray[];
	boolean m_bInvert;
	boolean m_bEnhance;
	boolean m_bMultiGif;
	int m_nFilePos;
	int m_nActualBitsPerPixel;
	int m_BitsPerPixel;
	int m_status;
	FileOutputStream m_fout;
	boolean once_done = false;
	boolean m_bpacked;
	double m_dScale;

	MSProducer IP;
	// MSGIFSave. Called by the MSImageConsumer
	// which has to pass a data type so that the bits for the image are obtained as
	// the pixelsArray.
	//		Output stream.
	//		width, height
	//		bitsperpixel
	// 		firstPage or LastPage or single page. LastPage allows the gif Encoder
	//		to put out the File terminator for GIF. for Page it is not required
	
	public MSGifSave_(int nFilePageNumber, double dScale, boolean bEnhance, boolean bCurrentPageImage, boolean bShowAnn, OutputStream fout,
			                boolean bMultiGif, int nFilePos,
			                MSProducer IMP, int nBitsPerPixel// MSProducer
			        ) {
		
		start = System.currentTimeMillis();
		try {
			m_bInvert = false;
			m_bEnhance = false;
			m_dScale = dScale;
			m_bMultiGif = bMultiGif;
			m_nFilePos = nFilePos;
			fos = fout;
			m_pUncompData = m_bpixelArray;
			ICM = (IndexColorModel) m_ColorModel;
			m_pImagePtr = null;
			m_pImagePtr = new M_PImagePtr();
			m_nRowBitCount = 0;
			m_nRowCount = 0;
			m_nBitsPerPixel = nBitsPerPixel;
			m_nRowEnd = (m_width * m_nBitsPerPixel) / 8;
			if ((m_width * m_nBitsPerPixel) % 8 > 0) {
				m_nRowEnd++;
			}
			m_nPadAdd = 0;
			m_pImagePtr.interlace = 0;
			m_pImagePtr.transparent = -1;
			Pass = 0;
			cur_accum = 0;
			cur_bits = 0;
			m_nUncompByteCount = 0;
			m_nRowByteCount = 0;
			m_nBitCount = 0;
			init_statics();
		} catch (Exception eee) {
			eee.printStackTrace();
		}
		m_width = IMP.getWidth();
		m_height = IMP.getHeight();
		m_bpacked = IMP.getPacked();
		// Bytes per source row, rounded up, so padding bits are skipped; width 10 at 1 bit per
		// pixel gives 2 bytes.
		m_nRowEnd = (m_width * m_nBitsPerPixel) / 8;
		if ((m_width * m_nBitsPerPixel) % 8 > 0) {
			m_nRowEnd++;
		}
		IP = IMP;
		// Production starts only once width, height and packing are set, because setPixels depends
		// on them.
		IP.addConsumer(this);
		IP.startProduction(this);
	}
	public void setDimensions(int x, int y) {
		m_pImagePtr.sx = x;
		m_pImagePtr.sy = y;
		m_pImagePtr.interlace = 0;
		m_pImagePtr.transparent = -1;
		m_width = x;
		m_height = y;
	}
	public void setHints(int flags) {
	}
	public void setProperties(Hashtable props) {
	}
	
	// All calls to this function are ignored.
	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
	}
	
	public void imageComplete(int status) {
		m_status = status;
	}
	public void setColorModel(ColorModel CM) {
		ICM = (IndexColorModel) CM;
		m_ColorModel = ICM;
		m_BitsPerPixel = ICM.getPixelSize();
		m_pImagePtr.colorsTotal = 1 << m_nBitsPerPixel;
	}
	/**
	 * Writes a 16-bit value low byte first, as GIF requires; 300 is written as 0x2C then 0x01.
	 */
	public void Putword(int w) {
		try {
			fos.write((byte) (w & 0xff));
			fos.write((byte) (((w / 256)) & 0xff));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	long start = 0;
	// all calls to this function start here.

	int CurrentDataSize = 0;
	/**
	 * The first call writes the headers and color tables, then each call feeds its pixels to the
	 * LZW coder; the stream is closed once width*height pixels are counted.
	 */
	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
		byte[] r = null;
		int index = 0;
		int Resolution, ColorMapSize, InitCodeSize, Background, Transparent, LeftOfs, TopOfs;
		m_pUncompData = pixels;
		Interlace = m_pImagePtr.interlace;
		Background = 0;
		Transparent = m_pImagePtr.transparent;
		LeftOfs = TopOfs = 0;
		Resolution = m_nBitsPerPixel;
		ColorMapSize = 1 << m_nBitsPerPixel;
		CountDown = w * h;
		CurrentDataSize += CountDown;
		Pass = 0;
		// GIF does not allow a minimum code size of 1, so 1-bit images use 2.
		InitCodeSize = (m_nBitsPerPixel <= 1 ? 2 : m_nBitsPerPixel);
		try {
			if (first_Time_setPixel) {
				// Preloads the first byte for unpacking packed rows.
				m_u8CurByte = (m_pUncompData[0] & 0xff);
				first_Time_setPixel = false;
				// first page
				if (!m_bMultiGif || m_nFilePos == 0) {
					// GIF89a is used for an image with a transparent index or for several frames.
					if ((Transparent < 0) && (!m_bMultiGif)) {
						fos.write((byte) ('G'));
						fos.write((byte) ('I'));
						fos.write((byte) ('F'));
						fos.write((byte) ('8'));
						fos.write((byte) ('7'));
						fos.write((byte) ('a'));
					} else {
						fos.write((byte) ('G'));
						fos.write((byte) ('I'));
						fos.write((byte) ('F'));
						fos.write((byte) ('8'));
						fos.write((byte) ('9'));
						fos.write((byte) ('a'));
					}
					Putword(m_pImagePtr.sx);
					Putword(m_pImagePtr.sy);
					int b = 0x80;       // Yes, there's a color map
					// With 8 bits per pixel the packed byte is 0x80 | 7<<4 | 7 = 0xF7.
					b |= (Resolution - 1) << 4;     // OR in the color resolution
					b |= (m_nBitsPerPixel - 1);          // OR in the # of bits per pixel
					fos.write((byte) b);
					fos.write((byte) Background);   // Background color index
					fos.write((byte) 0); 
					// Sized for a full 256-entry map; only ColorMapSize entries are copied out.
					byte[] temp = new byte[256];
					r = null;
					r = new byte[ColorMapSize];
					ICM.getReds(temp);
					System.arraycopy(temp, 0, r, 0, ColorMapSize);
					byte[] g  = null;
					g = new byte[ColorMapSize];
					ICM.getGreens(temp);
					System.arraycopy(temp, 0, g, 0, ColorMapSize);
					byte[] bb = null;					
					bb = new byte[ColorMapSize];
					ICM.getBlues(temp);
					System.arraycopy(temp, 0, bb, 0, ColorMapSize);
					temp = null;
					if (m_bInvert) {
				// in invert mode ==
				// if (m_bEnhance)  then top 16 grey ; bottom 255 - top16
				// if non Enhance then simply 255 - pPal
						if (m_nActualBitsPerPixel == 1 && m_bEnhance && m_dScale < 1.0 && r.length == 256) {
							for (int i = 15; i >= 0; i--) {
								fos.write(bb[i]);
								fos.write(g[i]);
								fos.write(r[i]);
							}
							for (int i = 16; i < 256; i++) {
								fos.write((byte) ((byte) 255 - bb[i]));
								fos.write((byte) ((byte) 255 - g[i]));
								fos.write((byte) ((byte) 255 - r[i]));
							}
						} else {
							for (int i = 0; i < ColorMapSize; ++i) {
								// (byte)255 is -1, so -1 - r keeps 255 - r in the low byte; r 16
								// gives -17, and & 0xff gives 239.
								fos.write((byte) ((byte) 255 - r[i] & 0xff));
								fos.write((byte) ((byte) 255 - g[i] & 0xff));
								fos.write((byte) ((byte) 255 - bb[i] & 0xff));
							}
						}
					} else {
						// normal palette
						for (int i = 0; i < ColorMapSize; ++i) {
							fos.write(r[i]);
							fos.write(g[i]);
							fos.write(bb[i]);
						}
					}
					// Graphic Control Extension with the transparent color index
					if (Transparent >= 0) {
						fos.write((byte) '!');   // Extension Label
						fos.write((byte) 0xf9);  // GCE Label
						fos.write((byte) 4);          // Length of GCE
						fos.write((byte) 1);          // GCE Byte 0: bit 0 set for transparency
						fos.write((byte) 0);
						 //Put the delay time
						fos.write((byte) 0); 
						fos.write((byte) Math.abs(Transparent));      // GCE Transparent index
						fos.write((byte) 0);
					}
				}// end first page
				// for multiple gif's write the NETSCAPE application extension
				if (m_bMultiGif && m_nFilePos == 0)
				{
					fos.write((byte) '!');   // Extension Label
					fos.write((byte) 255);  // Application Extension Label
					fos.write((byte) 11);          // Length of Netscape string
					fos.write((byte) 'N');  // 
					fos.write((byte) 'E');  // 
					fos.write((byte) 'T');  // 
					fos.write((byte) 'S');  // 
					fos.write((byte) 'C');  // 
					fos.write((byte) 'A');  // 
					fos.write((byte) 'P');  // 
					fos.write((byte) 'E');  // 
					fos.write((byte) '2');  // 
					fos.write((byte) '.');  // 
					fos.write((byte) '0');  // 
					fos.write((byte) 3);          // Length
					fos.write((byte) 1);          // Sub-block id
					fos.write((byte) 0);          // Loop count low byte (0 = infinite loop)
					fos.write((byte) 0);          // Loop count high byte
					fos.write((byte) 0); 		 // Block terminator
				
				}
				// Per-frame control block with the same layout as above; delay bytes 244,1 give
				// 244 + 256 = 500 hundredths; transparent index 255.
				if (m_bMultiGif) {
					fos.write(33);
					fos.write(249);
					fos.write(4);
					fos.write(5);
					fos.write(244);
					fos.write(1);
					fos.write(255);
					fos.write(0);
				}
				fos.write((byte) ',');           // Image separator byte
				Putword(LeftOfs);
				Putword(TopOfs);
				Putword(m_pImagePtr.sx);
				Putword(m_pImagePtr.sy);
				byte u8Flags = (byte) 0;
				// Every frame after the first carries its own local color table.
				if (m_nFilePos > 0) {
					u8Flags = (byte) 0x80;      // Yes, there is a local color table
				}
				if (Interlace != 0) {
					u8Flags |= 0x40;        // set Interlace bits
				}
				if (m_nFilePos > 0) {
					u8Flags |= (byte) (m_nBitsPerPixel - 1);
				}
				fos.write(u8Flags);
				if (m_nFilePos > 0) {
					r = null;
					r = new byte[ColorMapSize];
					byte[] temp = new byte[Math.max(ColorMapSize, ICM.getMapSize())];
					ICM.getReds(temp);
					System.arraycopy(temp, 0, r, 0, ColorMapSize);
					byte[] g  = null;
					g = new byte[ColorMapSize];
					ICM.getGreens(temp);
					System.arraycopy(temp, 0, g, 0, ColorMapSize);
					byte[] bb = null;
					bb = new byte[ColorMapSize];
					ICM.getBlues(temp);
					System.arraycopy(temp, 0, bb, 0, ColorMapSize);
					if (m_bInvert) {
						// in invert mode ==
						// if (m_bEnhance)  then top 16 grey ; bottom 255 - top16
						// if non Enhance then simply 255 - pPal
						if (m_nActualBitsPerPixel == 1 && m_bEnhance && m_dScale < 1.0 && r.length == 256) {
							for (int i = 15; i >= 0; i--) {
								fos.write(bb[i]);
								fos.write(g[i]);
								fos.write(r[i]);
							}
							for (int i = 16; i < 256; i++) {
								fos.write((byte) ((byte) 255 - bb[i]));
								fos.write((byte) ((byte) 255 - g[i]));
								fos.write((byte) ((byte) 255 - r[i]));
							}
						} else {
							for (int i = 0; i < ColorMapSize; ++i) {
								fos.write((byte) ((byte) 255 - r[i] & 0xff));
								fos.write((byte) ((byte) 255 - g[i] & 0xff));
								fos.write((byte) ((byte) 255 - bb[i] & 0xff));
							}
						}
					} else {
						// normal palette
						for (int i = 0; i < ColorMapSize; ++i) {
							fos.write(r[i]);
							fos.write(g[i]);
							fos.write(bb[i]);
						}
					}
				} // end of 2nd page onwards
				// LZW minimum code size, which must come before the data sub-blocks.
				fos.write((byte) InitCodeSize);
			}
			if (bAllDataDone == false) {
				CountDown = w * h;
				total_done += CountDown;
				// Keeps total_done from going past the image area.
				if (total_done > m_width * m_height) {
					CountDown -= total_done - (m_width * m_height);
					total_done = (m_width * m_height);
				}
				// Codes start one bit wider than the pixels to leave room for the clear and end
				// codes; at 8 bits, 9-bit codes with ClearCode 256 and EOFCode 257.
				Compress(InitCodeSize + 1, m_pImagePtr);
				if (total_done >= m_width * m_height) {
					bAllDataDone = true;
				}
			}
			if (bAllDataDone) {
				// the last string and the end code close the LZW data
				output(ent);
				output(EOFCode);
				fos.write(0);   // the block terminator
				// the trailer is written only for a single GIF
				// or for the last GIF of a multiple GIF, and the
				// stream is closed only then: the next image of a
				// multiple GIF goes to the same stream
				if (!m_bMultiGif || m_nFilePos == 2) {
					fos.write(';');   // Write out the Trailer
					fos.close();
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new RuntimeException(ee);
		}
	}
	public void init_statics() {
		CountDown = 0;
		Pass = 0;
		Interlace = 0;
		a_count = 0;
		cur_accum = 0;
		cur_bits = 0;
		g_init_bits = 0;
		ClearCode = 0;
		EOFCode = 0;
		free_ent = 0;
		clear_flg = 0;
		offset = 0;
		in_count = 1;
		out_count = 0;
		hsize = 5003;
		n_bits = 0;
		maxbits = 12;
		maxcode = 0;
		// 4096 codes, the 12-bit ceiling GIF puts on the code table.
		maxmaxcode = (1 << maxbits);
	}

	/**
	 * Returns the next palette index, or -1 once CountDown reaches zero. Unpacked data has one
	 * byte per pixel; packed rows are read by bit or nibble.
	 */
	public int GIFNextPixel(M_PImagePtr im) {
		int r = 0;
		
		try{
			if (CountDown-- == 0)
			{
				return -1;
			}
			m_nRowBitCount++;
			if (!m_bpacked) {
				r = (m_pUncompData[m_nUncompByteCount++] & 0xff);
			} else {
				switch (m_nBitsPerPixel)
				{
					case 1:
						if ((m_u8CurByte & (m_u8LookUp[m_nBitCount++] & 0xff)) != 0) {
							r = 1;
						} else {
							r = 0;
						}
						if (m_nBitCount == 8) {
							m_nBitCount = 0;
							m_nUncompByteCount++;
							m_nRowByteCount++;
							m_u8CurByte = (m_pUncompData[m_nUncompByteCount] & 0xff);
						}
						break;
					case 4:
						// An odd count takes the high nibble and an even one the low nibble, then
						// steps to the next byte.
						m_nBitCount++;
						if ((m_nBitCount % 2) != 0) {
							r = (m_u8CurByte & 0xf0) >> 4;
						} else {
							r = (m_u8CurByte & 0x0f);
							m_nBitCount = 0;
							m_nUncompByteCount++;
							m_nRowByteCount++;
							if (m_nUncompByteCount != m_pUncompData.length) {
								m_u8CurByte = (m_pUncompData[m_nUncompByteCount] & 0xff);
							}
						}
						break;
					case 8:
						r = (m_pUncompData[m_nUncompByteCount++] & 0xff);
						m_nRowByteCount++;
						break;
				}
				// At the end of a row it jumps to the next row start, skipping pad bits.
				if (m_nRowBitCount == m_pImagePtr.sx) {
					m_nRowBitCount = 0;
					m_nBitCount = 0;
					m_nRowByteCount = 0;
					m_nRowCount++;
					m_nUncompByteCount = m_nRowEnd * m_nRowCount;
					if (m_nUncompByteCount != m_pUncompData.length) {
						m_u8CurByte = (m_pUncompData[m_nUncompByteCount] & 0xff);
					}
				}
			}
		}catch(Exception e){}
		return(r);
	}
	/**
	 * Marks slots as empty with -1, 16 at a time, starting from the top.
	 */
	public void cl_hash(int hsize) {
		// reset hash table
		try{ 
			int m1 = -1;
			int loc, i;
			i = (hsize - 16);
			loc = hsize;
			do {
				htab[loc - 16] = m1;
				htab[loc - 15] = m1;
				htab[loc - 14] = m1;
				htab[loc - 13] = m1;
				htab[loc - 12] = m1;
				htab[loc - 11] = m1;
				htab[loc - 10] = m1;
				htab[loc - 9] = m1;
				htab[loc - 8] = m1;
				htab[loc - 7] = m1;
				htab[loc - 6] = m1;
				htab[loc - 5] = m1;
				htab[loc - 4] = m1;
				htab[loc - 3] = m1;
				htab[loc - 2] = m1;
				htab[loc - 1] = m1;
				loc -= 16;
				i -= 16;
			}
			while (i >= 0);

			i += 16;
			while (i-- > 0)
				htab[--loc] = m1;
		}catch(Exception ee){ee.printStackTrace();}
	}
	public void char_out(int c) {
		accum[a_count++] = (byte) c;
		// Sub-blocks are flushed at 254 bytes, under the 255-byte limit a length byte can hold.
		if (a_count >= 254)
			flush_char();
	}

	public void flush_char() {
		if (a_count > 0) {    // flush the accumulated data sub-block
			try {
				fos.write(a_count);
				for (int i = 0; i < a_count; ++i)
					fos.write(accum[i]);   // dump accumulated chars

				a_count = 0;
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Doubles every bit of the low byte into two bits; 0x81 becomes 0xC003.
	 */
	int CalculateZoomVlaue(int ar)
	{
		int b = 0;
		if ((ar & 0x80) > 0) {
			b = 49152;//0xc000;  //bit 15-14 //0xc000
		}
		if ((ar & 0x40) > 0) {
			b |= 12288 ;//0x3000; //bit 13-12
		}
		if ((ar & 0x20) > 0) {
			b |= 3072;//0x0c00;  //bit 11-10
		}
		if ((ar & 0x10) > 0) {
			b |= 768;//0x0300;  //bit 9-8
		}
		if ((ar & 0x08) > 0) {
			b |= 192;//0x00c0;  //bit 7-6
		}
		if ((ar & 0x04) > 0) {
			b |= 48;//0x0030;  //bit 5-4
		}
		if ((ar & 0x02) > 0) {
			b |= 12;//0x000c;  //bit 3-2
		}
		if ((ar & 0x01) > 0) {
			b |= 3 ;//0x0003;  //bit 1-0
		}
		return b;
	}

	/**
	 * Packs codes low bit first; cur_accum keeps the cur_bits bits not yet written. A 9-bit code
	 * sent with no pending bits writes one byte and leaves one bit.
	 */
	public void output(int code) {
		try {
			cur_accum = (int) (cur_accum & masks[cur_bits]);
			if (cur_bits > 0) {
				cur_accum |= (code << cur_bits);
			} else {
				cur_accum = code;
			}
			cur_bits += n_bits;
			while (cur_bits >= 8) {
				char_out(cur_accum & 0xff);
				cur_accum >>>= 8;
				cur_bits -= 8;
			}
			// If the next entry is going to be too big for the code size,
			// then increase it, if possible.
			if ((free_ent > maxcode) || (clear_flg > 0)) {
				if (clear_flg != 0) {
					n_bits = g_init_bits;
					maxcode = (1 << n_bits) - 1;
					clear_flg = 0;
				} else {
					n_bits++;
					if (n_bits == maxbits) {
						maxcode = maxmaxcode;
					} else {
						maxcode = (1 << n_bits) - 1;
					}
				}
			}
			if (code == EOFCode) {
				// At EOF, write the rest of the buffer.
				while (cur_bits > 0) {
					char_out(cur_accum & 0xff);
					cur_accum >>>= 8;
					cur_bits -= 8;
				}
				flush_char();
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * When the table is full, it clears the hash, resets free_ent and sends ClearCode; clear_flg
	 * makes output restore the starting width.
	 */
	public void cl_block() {
		try {
			cl_hash(hsize);
			free_ent = ClearCode + 2;
			clear_flg = 1;
			output(ClearCode);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public void Compress(int init_bits, M_PImagePtr im) {
		int fcode = 0;
		int i = 0;
		int c = 0;
		int disp = 0;
		boolean flag = false;

		// Setup runs only on the first call, so the dictionary and ent carry over between
		// setPixels calls.
		if (firstTime) {
			g_init_bits = init_bits;
			// Set up the necessary values
			offset = 0;
			out_count = 0;
			clear_flg = 0;
			in_count = 1;
			maxcode = (1 << (n_bits = g_init_bits)) - 1;
			ClearCode = (1 << (init_bits - 1));
			EOFCode = ClearCode + 1;
			free_ent = ClearCode + 2;
			a_count = 0; // clear packet
			ent = GIFNextPixel(im);
			hshift = 0;
			for (fcode = hsize; fcode < 65536; fcode *= 2)
				++hshift;
			// For hsize 5003 the loop counts 4 doublings, giving hshift 4; (c<<4) ^ ent for c up
			// to 255 and ent up to 4095 stays under 4096.
			hshift = 8 - hshift; // set hash code range bound
			hsize_reg = hsize;
			cl_hash(hsize_reg);     // clear hash table
			output(ClearCode);
			firstTime = false;
		}
		try {
			l1:
			{
				while ((c = GIFNextPixel(im)) != -1) {
					++in_count;
					// Unique key for prefix code ent followed by pixel c.
					fcode = (c << maxbits) + ent;
					i = ((c << hshift) ^ ent); // xor hashing                        
					if (htab[i] == fcode) {
						ent = codetab[i];
						continue;
					} else if (htab[i] >= 0) // non-empty slot
					{
						// The probe step is hsize - i and wraps around; slot 0 uses step 1.
						disp = hsize_reg - i; // secondary hash
						if (i == 0)
							disp = 1;
						flag = false;
						do {
							if ((i -= disp) < 0) // wrap around
								i += hsize_reg;
							if (htab[i] == fcode) {
								ent = codetab[i];
								flag = true;
								break;
							}
						}
						while (htab[i] > 0);
						if (flag) {
							continue;
						}
					}
					// No match: the prefix code goes out and c starts the next string.
					output(ent);
					++out_count;
					ent = c;
					if (free_ent < maxmaxcode) {
						codetab[i] = free_ent++; // code -> hashtable
						htab[i] = fcode;
					} else {
						cl_block();
					}
				} // while c != eof
			} // end of l1
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
