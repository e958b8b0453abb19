/*
 * Decodes a one-bit-per-pixel image, most significant bit first, with an adaptive binary
 * arithmetic decoder. Decompress calls InitalizeDecode once. Then, for each pixel, it builds a
 * 7-bit context from the line above and the two previous pixels and calls Arith_Decode.
 * Arith_Decode compares the code register C against the table value for the context's state and
 * updates the interval register A. It then calls Renorm, which shifts A and C, fetches bytes
 * through ByteIn and moves the state index. That index is kept in the low 5 bits of each context's
 * status byte, whose bit 7 holds the more-probable symbol.
 */
package com.lanlelio.viewer.msannotation;

public class MSAbic {

	/**
	 * Indexed by a context's 5-bit state index; every entry is below 0x1000.
	 */
	public int m_u16Qe[] = {0x0AC1, 0x0A81, 0x0A01, 0x0901, 0x0701, 0x0681,
			0x0601, 0x0501, 0x0481, 0x0441, 0x0381, 0x0301, 0x02C1, 0x0281,
			0x0241, 0x0181, 0x0121, 0x00E1, 0x00A1, 0x0071, 0x0059, 0x0053,
			0x0027, 0x0017, 0x0013, 0x000B, 0x0007, 0x0005, 0x0003, 0x0001};

	/**
	 * Entries 0 to 28 are 1, so after a more-probable symbol index 28 moves to 29, and entry 29,
	 * left at 0, keeps it there.
	 */
	public short m_u8IncrMps[] = new short[30];
	/**
	 * After a less-probable symbol index 0 stays at 0, while index 24 drops by 3 to 21.
	 */
	public short m_u8DecrLps[] = new short[30];
	public short m_u8Ones[];

	public MSAbic() {
		m_u8IncrMps[0] = 1;		m_u8IncrMps[1] = 1;
		m_u8IncrMps[2] = 1;		m_u8IncrMps[3] = 1;
		m_u8IncrMps[4] = 1;		m_u8IncrMps[5] = 1;
		m_u8IncrMps[6] = 1;		m_u8IncrMps[7] = 1;
		m_u8IncrMps[8] = 1;		m_u8IncrMps[9] = 1;
		m_u8IncrMps[10] = 1;	m_u8IncrMps[11] = 1;
		m_u8IncrMps[12] = 1;	m_u8IncrMps[13] = 1;
		m_u8IncrMps[14] = 1;	m_u8IncrMps[15] = 1;
		m_u8IncrMps[16] = 1;	m_u8IncrMps[17] = 1;
		m_u8IncrMps[18] = 1;	m_u8IncrMps[19] = 1;
		m_u8IncrMps[20] = 1;	m_u8IncrMps[21] = 1;
		m_u8IncrMps[22] = 1;	m_u8IncrMps[23] = 1;
		m_u8IncrMps[24] = 1;	m_u8IncrMps[25] = 1;
		m_u8IncrMps[26] = 1;	m_u8IncrMps[27] = 1;
		m_u8IncrMps[28] = 1;

		m_u8DecrLps[0] = 0;		m_u8DecrLps[1] = 1;
		m_u8DecrLps[2] = 1;		m_u8DecrLps[3] = 1;
		m_u8DecrLps[4] = 1;		m_u8DecrLps[5] = 1;
		m_u8DecrLps[6] = 1;		m_u8DecrLps[7] = 2;
		m_u8DecrLps[8] = 2;		m_u8DecrLps[9] = 2;
		m_u8DecrLps[10] = 2;	m_u8DecrLps[11] = 2;
		m_u8DecrLps[12] = 2;	m_u8DecrLps[13] = 2;
		m_u8DecrLps[14] = 2;	m_u8DecrLps[15] = 2;
		m_u8DecrLps[16] = 2;	m_u8DecrLps[17] = 2;
		m_u8DecrLps[18] = 2;	m_u8DecrLps[19] = 2;
		m_u8DecrLps[20] = 2;	m_u8DecrLps[21] = 2;
		m_u8DecrLps[22] = 2;	m_u8DecrLps[23] = 2;
		m_u8DecrLps[24] = 3;	m_u8DecrLps[25] = 2;
		m_u8DecrLps[26] = 3;	m_u8DecrLps[27] = 2;
		m_u8DecrLps[28] = 3;	m_u8DecrLps[29] = 2;

		m_u8Ones = new short[] { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02,
				0x01 };

		m_u16Amin = 0x1000;
		m_pstState = new ABIC_ARDEC_STATE();
		m_nCompIndex = 0;
	}
	public int m_u16Amin;

	ABIC_ARDEC_STATE m_pstState;
	int m_u8CurCompByte;
	byte[] m_pu8CompData;
	byte[] m_pu8UncompData;

	int m_nCompIndex;
	int m_nCompSize;

	/**
	 * Must run before any Arith_Decode: the first byte goes to C bits 16 to 23, ByteIn adds the
	 * second below it, then C shifts left by 4.
	 */
	void InitalizeDecode() {
		long unTemp;

		m_u8CurCompByte = (int) m_pu8CompData[m_nCompIndex++] & 0xFF;
		unTemp = m_u8CurCompByte;

		m_pstState.unAReg = 0x1000;
		m_pstState.unCReg = unTemp << 16;

		ByteIn();

		m_pstState.unCReg = m_pstState.unCReg << 4;
	}

	/**
	 * The low byte of C counts shifts: 0x01 reaches bit 8 after eight Renorm shifts, leaving zero
	 * so the next byte is fetched. After a 0xFF byte the new byte goes one bit higher and the
	 * counter is 0x02, giving seven shifts.
	 */
	void ByteIn() {
		int u8PrevByte;
		int nTemp;
		u8PrevByte = m_u8CurCompByte;
		m_u8CurCompByte = (int) m_pu8CompData[m_nCompIndex++] & 0xFF;
		nTemp = m_u8CurCompByte & 0xFF;
		if (u8PrevByte == 0xFF) {
			m_pstState.unCReg &= ~0x000000FF;
			m_pstState.unCReg |= 0x00000002;

			m_pstState.unCReg &= ~0x0000FF00;
			m_pstState.unCReg += nTemp << 9;
		} else {
			m_pstState.unCReg &= ~0x000000FF;
			m_pstState.unCReg |= 0x00000001;

			m_pstState.unCReg &= ~0x0000FF00;
			m_pstState.unCReg |= nTemp << 8;
		}
	}

	/**
	 * Shifts at least once, until A reaches m_u16Amin, and returns the status with its new index,
	 * which the caller must store back.
	 */
	short Renorm(short bMPS, short pu8Status) {
		short u8Cf;
		short u8Ss;

		do {
			u8Cf = (short) (m_pstState.unCReg & 0x000000FF);
			if (u8Cf == 0) {
				ByteIn();
			}
			m_pstState.unAReg = m_pstState.unAReg << 1;
			m_pstState.unCReg = m_pstState.unCReg << 1;
		} while (m_pstState.unAReg < m_u16Amin);

		u8Ss = (short) (pu8Status & 0x1f); // for getting Index into Qe Table

		if (bMPS != 0) {
			u8Ss += m_u8IncrMps[u8Ss];
		} else {
			if (u8Ss == 0)
				pu8Status = (short) (pu8Status ^ 0x80); // Exchange Use_Mps
			u8Ss -= m_u8DecrLps[u8Ss];
		}
		// set new Index
		pu8Status = (short) (pu8Status & 0x80); // clear old Index value
		pu8Status = (short) (pu8Status | u8Ss); // store the new Index value
		return pu8Status;
	}

	/**
	 * If the top 16 bits of C reach Qe, the more-probable symbol results and Qe comes off both C's
	 * top and A. Otherwise the other symbol results, A becomes Qe and Renorm always runs, since
	 * every Qe is below 0x1000.
	 */
	long Arith_Decode(short u8Context) {
		short u8Ss;
		long u16Temp;
		long u16Cx;
		long unTemp;
		short u8Mps;
		long unQe;

		short u8Status = m_pstState.u8Status[u8Context];
		u8Ss = (short) (u8Status & 0x1f);
		unQe = m_u16Qe[u8Ss];
		u16Cx = m_pstState.unCReg >>> 16;

		if (u16Cx >= unQe) {
			u8Mps = (short) (u8Status >>> 7);

			u16Temp = m_pstState.unCReg >>> 16;

			u16Temp -= unQe;
			unTemp = u16Temp;

			unTemp = unTemp << 16;
			m_pstState.unCReg = m_pstState.unCReg & 0x0000FFFF;
			m_pstState.unCReg = m_pstState.unCReg | unTemp;

			m_pstState.unAReg -= unQe;
			if (m_pstState.unAReg < m_u16Amin) {
				u8Status = Renorm((short) 1, u8Status);
			}
		} else {
			u8Mps = (short) (1 - (u8Status >>> 7));
			m_pstState.unAReg = unQe;
			u8Status = Renorm((short) 0, u8Status);
		}
		m_pstState.u8Status[u8Context] = u8Status;
		return u8Mps;
	}

	public void Decompress(byte[] pu8CompData, IFDBLOCK Attribs) {
		int nPrvLnTmpltBitIndex;
		int nPrvLnTmpltByteIndex;
		int nUncompLineByteCount;	// Keeps the track of uncompressed data line byte count
		int nTmpltLineByteCount;	// Keeps the track of uncompressed data line byte count for template lines
		int nUncompBitIndex;		// bit index into uncompressed data
		int nUncompByteIndex;		// byte index into uncompressed data
		int nTotCount;
		int nCurLine;
		int nWidthBytes, nAbicImgWidth;

		short u8PrevLineTmplt;
		short u8CurLineTmplt;

		// A 1700-pixel width gives 213 bytes, so each decoded row holds 1704 bits.
		nWidthBytes = Attribs.nImageWidth / 8;
		if((Attribs.nImageWidth % 8) != 0)
			nWidthBytes++;
		nAbicImgWidth = 8 * nWidthBytes;

		// The previous line template starts 2 bits from the above current position taking
		// that 2 bits of the above line are considered even if it may not be present in
		// nImageWidth. 
		nPrvLnTmpltBitIndex = 2 - nAbicImgWidth;
		// With 1704 bits per row the template bit index starts at -1702, so line-above bits are
		// first read at pixel 1702. That read takes pixel 0, which lies above pixel 1704, two
		// ahead of the current one.
		nPrvLnTmpltByteIndex = 0;
		nUncompLineByteCount = 0;
		nTmpltLineByteCount = 0;
		nUncompBitIndex = 0;
		nUncompByteIndex = 0;
		nTotCount = 0;

		nCurLine = 0;

		u8PrevLineTmplt = 0;
		u8CurLineTmplt = 0;

		m_pu8CompData = pu8CompData;
		m_nCompSize = Attribs.nStripByteCount[0];

		int nPadBytes = 4 - (nWidthBytes % 4);
		if(nPadBytes == 4)
			nPadBytes = 0;

		/* Rows are not padded. */
		nPadBytes = 0;

		int nBmpWidthBytes = nWidthBytes + nPadBytes;
		int nUncompSize = nBmpWidthBytes * Attribs.nImageHeight;

		m_pu8UncompData = Attribs.pu8ImageData;
		// Pixels are only ORed in, so 0 pixels rely on the buffer starting zeroed.
		if(Attribs.nCompression != 8) {
			nUncompSize *= Attribs.nBitsPerPixel;
			m_pu8UncompData = new byte[nUncompSize+512];
		}

		InitalizeDecode();
		do {
			short u8YN;
			short u8Cx = 0;
			// copy the template line bits
			if (nPrvLnTmpltBitIndex >= 0) {
				// Bits 3 to 6 keep the older line-above bits; the newest goes into bit 2.
				u8PrevLineTmplt = (short) (u8PrevLineTmplt << 1);
				u8PrevLineTmplt = (short) (u8PrevLineTmplt & 0x78);
				/*
				 * move the current bit of the line above into bit 2 of the
				 * context
				 */
				int chBitShift = 5 - nPrvLnTmpltBitIndex;

				// Bit index i sits at bit 7 - i, so reaching bit 2 needs a right shift of 5 - i:
				// index 0 shifts right 5, index 7 shifts left 2.
				if (chBitShift != 0) {
					if (chBitShift > 0) {
					  u8PrevLineTmplt |= (m_pu8UncompData[nPrvLnTmpltByteIndex] >>> chBitShift & m_u8Ones[5]);  	  

					} else {
						chBitShift = 0 - chBitShift;
						u8PrevLineTmplt |= (m_pu8UncompData[nPrvLnTmpltByteIndex] << chBitShift & m_u8Ones[5]);

					}
				} else {
				    u8PrevLineTmplt |= ((((int)m_pu8UncompData[nPrvLnTmpltByteIndex])&0x0ff) & m_u8Ones[5]);
				}
			}

			/* context from the line above and the current line */
			u8Cx = (short) (u8PrevLineTmplt | u8CurLineTmplt);
			// Bits 2 to 6 come from the line above and bits 0 and 1 from the last two pixels,
			// giving 0 to 127.
			u8YN = (short) Arith_Decode(u8Cx);

			 if(u8YN != 0)
				m_pu8UncompData[nUncompByteIndex] |= m_u8Ones[nUncompBitIndex];

			u8CurLineTmplt = (short) (u8CurLineTmplt << 1);
			u8CurLineTmplt = (short) (u8CurLineTmplt & 2);
			u8CurLineTmplt = (short) (u8CurLineTmplt | u8YN);

			nUncompBitIndex++;
			if(nUncompBitIndex == 8)
			{
				nUncompByteIndex++;
				nUncompLineByteCount++;
				nUncompBitIndex = 0;
				// The template index wraps on the same byte count, so both indexes walk the shared
				// buffer one row apart.
				if(nUncompLineByteCount == nWidthBytes)
				{
					/* Taking into account of pad bits */
					nUncompLineByteCount = 0;
					nUncompByteIndex += nPadBytes;
					nCurLine++;
				}
			}

			nPrvLnTmpltBitIndex++;
			if(nPrvLnTmpltBitIndex == 8)
			{
				nPrvLnTmpltByteIndex++;
				nTmpltLineByteCount++;
				nPrvLnTmpltBitIndex = 0;
				if(nTmpltLineByteCount == nWidthBytes)
				{
					/* Taking into account of pad bits */
					nPrvLnTmpltByteIndex += nPadBytes;
					nTmpltLineByteCount = 0;
				}
			}

		} while (m_nCompIndex < m_nCompSize);
	}
}
