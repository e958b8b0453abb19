package com.lanlelio.viewer.mstech;

import java.awt.Font;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the MO:DCA annotation stream that MSAnnotation_Save writes. Each annotation is a page group
 * (BPG named "ppppnnnn": page and annotation number) with a 32-byte NOP giving the type at byte 30
 * and the position, the type's geometry and data records, and the end of the group; notes and
 * highlights add a NOP with their colours after it. The records are walked by their 2-byte
 * length. Annotations of one page are linked through m_pNext and m_pPrevious, and the first
 * annotation of each page through m_pNextPage; m_Ann is the first page's first annotation.
 */
public class MSModca_Ann {
	public int m_nTotPagesInFile;// Total number of pages in the file
	public int m_nTotPageDetailsFound;
	public MSAnnotation m_Ann = null; // Reference to linked list, which has
											// the page details
	byte[] m_pu8FileData;

	static final int BPG = 0xD3A8AF;
	static final int EDT = 0xD3A9A8;
	static final int EPG = 0xD3A9AF;
	static final int NOP = 0xD3EEEE;
	static final int PGD = 0xD3A6AF;
	static final int MCF = 0xD3AB8A;
	static final int GAD = 0xD3EEBB;
	static final int PTX = 0xD3EE9B;

	/**
	 * Keeps the whole stream: pu8FirstBytes are the bytes already read from it (the engine's check
	 * reads ten), the rest is read here up to its end.
	 */
	public MSModca_Ann(InputStream annotationStream, byte[] pu8FirstBytes) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(pu8FirstBytes);
		byte[] pu8Buffer = new byte[8192];
		int nRead;
		while ((nRead = annotationStream.read(pu8Buffer)) != -1)
			bos.write(pu8Buffer, 0, nRead);
		m_pu8FileData = bos.toByteArray();
	}

	/**
	 * Builds the annotations. stResolution is the document resolution times 7 (1400 for 200 dpi),
	 * the factor MSAnnotation_Save divides note and highlight positions and sizes by; the other
	 * kinds carry pixels. A record cut short ends the reading and keeps the annotations completed
	 * before it.
	 */
	public void LoadFile(Point stResolution) {
		float fXRes = stResolution.x / 10000.0f;
		float fYRes = stResolution.y / 10000.0f;
		byte[] pu8Data = m_pu8FileData;
		int nPos = 0;
		ANNOTATIONVALUES stAnnValues = null;
		int nType = 0;
		String sText = null;
		Font font = null;
		MSAnnotation pPageHead = null;
		MSAnnotation pLast = null;
		boolean bComplete = false; // the pending annotation's last record has been read
		try {
			while (true) {
				// the end of the data after a whole record ends the document as EDT does
				int nLength = 8;
				int nId = EDT;
				if (nPos + 5 <= pu8Data.length) {
					nLength = GetShort(pu8Data, nPos);
					nId = (pu8Data[nPos + 2] & 0xff) << 16 | (pu8Data[nPos + 3] & 0xff) << 8 | (pu8Data[nPos + 4] & 0xff);
				}
				if (nPos < pu8Data.length && (nPos + 5 > pu8Data.length || nLength < 5 || nPos + nLength > pu8Data.length)) {
					if (!bComplete)
						break;
					nId = EDT; // a record cut short after a completed annotation ends the document too
				}
				if (nId == BPG || nId == EDT) {
					// the annotation before is complete: its trailing colour NOP has been read
					MSAnnotation pAnn = CreateAnnotation(nType, stAnnValues, sText, font);
					if (pAnn != null) {
						if (pPageHead == null || pPageHead.m_nPageNo != pAnn.m_nPageNo) {
							if (pPageHead == null)
								m_Ann = pAnn;
							else
								pPageHead.m_pNextPage = pAnn;
							pPageHead = pAnn;
							m_nTotPageDetailsFound++;
						} else {
							pLast.m_pNext = pAnn;
							pAnn.m_pPrevious = pLast;
						}
						pLast = pAnn;
						m_nTotPagesInFile = Math.max(m_nTotPagesInFile, pAnn.m_nPageNo);
					}
					if (nId == EDT)
						break;
					stAnnValues = new ANNOTATIONVALUES();
					nType = 0;
					sText = null;
					font = null;
					bComplete = false;
					stAnnValues.nPageNo = Integer.parseInt(new String(pu8Data, nPos + 8, 4, StandardCharsets.US_ASCII));
					stAnnValues.pchObjectName = new String(pu8Data, nPos + 12, 4, StandardCharsets.US_ASCII).toCharArray();
				} else if (stAnnValues != null) {
					int nAt = nPos + 30; // first byte after the fixed part of a graphics record
					switch (nId) {
					case NOP:
						if (nType == 0 && nLength == 32) {
							nType = pu8Data[nPos + 30] & 0xff;
							stAnnValues.bWordWrap = (pu8Data[nPos + 31] == 2);
							stAnnValues.nXStartDocPos = GetInt(pu8Data, nPos + 20);
							stAnnValues.nYStartDocPos = GetInt(pu8Data, nPos + 24);
							if (nType == 1 || nType == 3) {
								stAnnValues.nXStartDocPos = Scale(stAnnValues.nXStartDocPos, fXRes);
								stAnnValues.nYStartDocPos = Scale(stAnnValues.nYStartDocPos, fYRes);
							}
						} else if (nType == 1 && nLength == 21) {
							stAnnValues.fWidth = GetInt(pu8Data, nPos + 8);
							stAnnValues.nBorderColor = GetInt(pu8Data, nPos + 12);
							stAnnValues.nFillColor = GetInt(pu8Data, nPos + 16);
							stAnnValues.bTransparent = (pu8Data[nPos + 20] == 1);
							bComplete = true;
						} else if (nType == 3 && nLength == 12) {
							stAnnValues.nFillColor = stAnnValues.nBorderColor = GetInt(pu8Data, nPos + 8);
							bComplete = true;
						} else if (nType == 1 && nLength >= 70) {
							// the note's font after its text: MSWriteNoteNOP's 60 bytes from byte 10
							MSWriteNoteNOP writenote = new MSWriteNoteNOP();
							writenote.m_nHeight = GetInt(pu8Data, nPos + 10);
							writenote.m_nWidth = GetInt(pu8Data, nPos + 14);
							writenote.m_nEscapement = GetInt(pu8Data, nPos + 18);
							writenote.m_nOrientation = GetInt(pu8Data, nPos + 22);
							writenote.m_nWeight = GetInt(pu8Data, nPos + 26);
							writenote.m_bisBold = (writenote.m_nWeight == 700);
							writenote.m_BItalic = pu8Data[nPos + 30];
							writenote.m_bisItalic = (writenote.m_BItalic != 0);
							writenote.m_BUnderline = pu8Data[nPos + 31];
							writenote.m_BStrikeout = pu8Data[nPos + 32];
							writenote.m_BCharset = pu8Data[nPos + 33];
							writenote.m_BOutPrecision = pu8Data[nPos + 34];
							writenote.m_BClipPrecision = pu8Data[nPos + 35];
							writenote.m_BQuality = pu8Data[nPos + 36];
							writenote.m_BPitch_Family = pu8Data[nPos + 37];
							writenote.m_sFaceName = GetName(pu8Data, nPos + 38, nPos + nLength);
							stAnnValues.writenote = writenote;
						}
						break;
					case EPG:
						// notes and highlights end with their colour NOP after it
						bComplete = nType != 1 && nType != 3;
						break;
					case PGD:
						// notes and highlights take their size from the page geometry
						if (nType == 1 || nType == 3) {
							stAnnValues.nXEndDocPos = stAnnValues.nXStartDocPos + Scale(Get3Bytes(pu8Data, nPos + 14), fXRes);
							stAnnValues.nYEndDocPos = stAnnValues.nYStartDocPos + Scale(Get3Bytes(pu8Data, nPos + 17), fYRes);
						}
						break;
					case MCF:
						stAnnValues.pMcfTriplets = GetTriplets(pu8Data, nPos + 8, nPos + nLength);
						for (TRIPLET pTriplet = stAnnValues.pMcfTriplets; pTriplet != null; pTriplet = pTriplet.m_pNext)
							stAnnValues.nTotTriplets++;
						break;
					case PTX:
						sText = GetPtxText(pu8Data, nPos + 8, nPos + nLength);
						break;
					case GAD:
						if (nType != 3) {
							stAnnValues.nBorderColor = GetInt(pu8Data, nAt);
							stAnnValues.nFillColor = GetInt(pu8Data, nAt + 4);
							stAnnValues.bTransparent = (pu8Data[nAt + 8] == 1);
							stAnnValues.fWidth = GetShort(pu8Data, nAt + 9);
						}
						switch (nType) {
						case 11: // circle
						case 12: // rectangle
						case 13: // line
							GetBox(stAnnValues, pu8Data, nAt + 13);
							break;
						case 10: // arrow
							stAnnValues.nAngle = (short) GetShort(pu8Data, nAt + 11);
							GetBox(stAnnValues, pu8Data, nAt + 13);
							stAnnValues.nWingRatio = GetShort(pu8Data, nAt + 33);
							stAnnValues.nWing1XEndPos = GetInt(pu8Data, nAt + 51);
							stAnnValues.nWing1YEndPos = GetInt(pu8Data, nAt + 55);
							stAnnValues.nWing2XEndPos = GetInt(pu8Data, nAt + 59);
							stAnnValues.nWing2YEndPos = GetInt(pu8Data, nAt + 63);
							break;
						case 16: // pen
							GetBox(stAnnValues, pu8Data, nAt + 13);
							stAnnValues.nTotSegments = GetShort(pu8Data, nAt + 33);
							stAnnValues.pSegments = GetPenSegments(pu8Data, nAt + 35, stAnnValues.nTotSegments);
							break;
						case 14: // text
							GetBox(stAnnValues, pu8Data, nAt + 13);
							font = GetFont(stAnnValues.lfFont, pu8Data, nAt + 35);
							stAnnValues.bRotateWithImg = (pu8Data[nAt + 95] == 1);
							StringBuilder sbText = new StringBuilder();
							for (int nLine = nAt + 100; nLine + 18 <= nPos + nLength; ) {
								int nChars = GetShort(pu8Data, nLine);
								if (nLine != nAt + 100)
									sbText.append(System.getProperty("line.separator"));
								sbText.append(new String(pu8Data, nLine + 18, nChars));
								nLine += 18 + nChars;
							}
							sText = sbText.toString();
							break;
						case 15: // stamp
							stAnnValues.nAngle = (short) GetShort(pu8Data, nAt + 11);
							GetBox(stAnnValues, pu8Data, nAt + 13);
							font = GetFont(stAnnValues.lfFont, pu8Data, nAt + 35);
							// corners clockwise from the top left: LT, RT, RB, LB
							stAnnValues.nStampLTXPos = GetInt(pu8Data, nAt + 111);
							stAnnValues.nStampLTYPos = GetInt(pu8Data, nAt + 115);
							stAnnValues.nWing1XEndPos = GetInt(pu8Data, nAt + 119);
							stAnnValues.nWing1YEndPos = GetInt(pu8Data, nAt + 123);
							stAnnValues.nStampRBXPos = GetInt(pu8Data, nAt + 127);
							stAnnValues.nStampRBYPos = GetInt(pu8Data, nAt + 131);
							stAnnValues.nWing2XEndPos = GetInt(pu8Data, nAt + 135);
							stAnnValues.nWing2YEndPos = GetInt(pu8Data, nAt + 139);
							char[] pchText = new String(pu8Data, nAt + 145, GetShort(pu8Data, nAt + 143)).toCharArray();
							stAnnValues.pchStampText = pchText;
							stAnnValues.nTotSegments = pchText.length;
							break;
						}
						break;
					}
				}
				nPos += nLength;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the annotation of a finished page group; null when there is none or its type is not
	 * one MSAnnotation_Save writes.
	 */
	private MSAnnotation CreateAnnotation(int nType, ANNOTATIONVALUES stAnnValues, String sText, Font font) {
		if (stAnnValues == null)
			return null;
		MSAnnotation pAnn;
		switch (nType) {
		case 1:
			pAnn = new MSNote();
			break;
		case 3:
		case 11:
		case 12:
			pAnn = new MSCircleBox();
			if (nType == 3)
				stAnnValues.bTransparent = true; // highlights are see-through, as MSPage makes them
			break;
		case 10:
			pAnn = new MSArrow();
			break;
		case 13:
			pAnn = new MSLine();
			break;
		case 14:
			pAnn = new MSText();
			break;
		case 15:
			pAnn = new MSStamp();
			break;
		case 16:
			pAnn = new MSPen();
			break;
		default:
			return null;
		}
		pAnn.m_nType = nType;
		pAnn.textLine = sText;
		pAnn.SetAll(stAnnValues);
		if (font != null)
			pAnn.annotationFont = font;
		pAnn.m_nPageNo = stAnnValues.nPageNo;
		return pAnn;
	}

	/**
	 * MSAnnotation_Save truncates position / factor, so a pixel position p comes back as the
	 * smallest whole number not below stored * factor; exact while the factor is below 1 (under
	 * 1428 dpi). The small margin absorbs float error on exact multiples.
	 */
	public static int Scale(int nStored, float fFactor) {
		return (int) Math.ceil(nStored * fFactor - 0.001f);
	}

	/** Big-endian signed 4-byte value at nPos. */
	public static int GetInt(byte[] pu8Data, int nPos) {
		return (pu8Data[nPos] & 0xff) << 24 | (pu8Data[nPos + 1] & 0xff) << 16 | (pu8Data[nPos + 2] & 0xff) << 8 | (pu8Data[nPos + 3] & 0xff);
	}

	/** Big-endian unsigned 2-byte value at nPos. */
	public static int GetShort(byte[] pu8Data, int nPos) {
		return (pu8Data[nPos] & 0xff) << 8 | (pu8Data[nPos + 1] & 0xff);
	}

	/** Big-endian unsigned 3-byte value at nPos (the sizes of the page geometry record). */
	public static int Get3Bytes(byte[] pu8Data, int nPos) {
		return (pu8Data[nPos] & 0xff) << 16 | (pu8Data[nPos + 1] & 0xff) << 8 | (pu8Data[nPos + 2] & 0xff);
	}

	/** A zero-padded name in the default charset from nPos up to nEnd. */
	public static String GetName(byte[] pu8Data, int nPos, int nEnd) {
		int nLen = 0;
		while (nPos + nLen < nEnd && pu8Data[nPos + nLen] != 0)
			nLen++;
		return new String(pu8Data, nPos, nLen);
	}

	/**
	 * The text of a presentation-text record's control sequences from nPos to nEnd: the text of
	 * the TRN sequences, a line separator for each BLN. A sequence starts with 2B D3 unless the
	 * one before had an odd type (chained).
	 */
	public static String GetPtxText(byte[] pu8Data, int nPos, int nEnd) {
		StringBuilder sbText = new StringBuilder();
		boolean bChained = false;
		while (nPos < nEnd) {
			if (!bChained) {
				if ((pu8Data[nPos] & 0xff) != 0x2B || (pu8Data[nPos + 1] & 0xff) != 0xD3)
					break;
				nPos += 2;
			}
			int nLen = pu8Data[nPos] & 0xff;
			int nFunction = pu8Data[nPos + 1] & 0xff;
			if (nLen < 2)
				break;
			if (nFunction == 0xDA || nFunction == 0xDB)
				sbText.append(new String(pu8Data, nPos + 2, nLen - 2));
			else if (nFunction == 0xD8 || nFunction == 0xD9)
				sbText.append(System.getProperty("line.separator"));
			bChained = (nFunction & 1) != 0;
			nPos += nLen;
		}
		return sbText.toString();
	}

	/**
	 * The triplets of a font-map record's repeating groups from nPos to nEnd; the first triplet of
	 * each group carries bNewRG.
	 */
	static TRIPLET GetTriplets(byte[] pu8Data, int nPos, int nEnd) {
		TRIPLET pFirst = null;
		TRIPLET pLast = null;
		while (nPos + 2 <= nEnd) {
			int nGroupEnd = Math.min(nPos + GetShort(pu8Data, nPos), nEnd);
			boolean bNewRG = true;
			for (int nAt = nPos + 2; nAt + 2 <= nGroupEnd; ) {
				int nLen = pu8Data[nAt] & 0xff;
				if (nLen < 2 || nAt + nLen > nGroupEnd)
					break;
				TRIPLET pTriplet = new TRIPLET();
				pTriplet.bNewRG = bNewRG;
				bNewRG = false;
				pTriplet.m_nTripletID = pu8Data[nAt + 1] & 0xff;
				pTriplet.nDataLength = nLen - 2;
				pTriplet.m_pData = new byte[nLen - 2];
				System.arraycopy(pu8Data, nAt + 2, pTriplet.m_pData, 0, nLen - 2);
				if (pFirst == null)
					pFirst = pTriplet;
				else
					pLast.m_pNext = pTriplet;
				pLast = pTriplet;
				nAt += nLen;
			}
			if (nGroupEnd <= nPos)
				break;
			nPos = nGroupEnd;
		}
		return pFirst;
	}

	/** Start and end point, four 4-byte values from nPos. */
	private static void GetBox(ANNOTATIONVALUES stAnnValues, byte[] pu8Data, int nPos) {
		stAnnValues.nXStartDocPos = GetInt(pu8Data, nPos);
		stAnnValues.nYStartDocPos = GetInt(pu8Data, nPos + 4);
		stAnnValues.nXEndDocPos = GetInt(pu8Data, nPos + 8);
		stAnnValues.nYEndDocPos = GetInt(pu8Data, nPos + 12);
	}

	/**
	 * The pen's segments: each a 16-byte box, a 2-byte point count and the points.
	 */
	private static PENSEGMENT GetPenSegments(byte[] pu8Data, int nPos, int nTotSegments) {
		PENSEGMENT pFirst = null;
		PENSEGMENT pPrev = null;
		for (int i = 0; i < nTotSegments; i++) {
			PENSEGMENT pSegment = new PENSEGMENT();
			pSegment.nTotPoints = GetShort(pu8Data, nPos + 16);
			nPos += 18;
			CREATENEWPOINT pPrevPoint = null;
			for (int j = 0; j < pSegment.nTotPoints; j++) {
				CREATENEWPOINT pPoint = new CREATENEWPOINT();
				pPoint.stPoint.x = GetInt(pu8Data, nPos);
				pPoint.stPoint.y = GetInt(pu8Data, nPos + 4);
				nPos += 8;
				if (pPrevPoint == null) {
					pSegment.pPoints = pPoint;
					pSegment.fStartX = pPoint.stPoint.x;
					pSegment.fStartY = pPoint.stPoint.y;
				} else {
					pPrevPoint.pNext = pPoint;
					pPoint.pPrevious = pPrevPoint;
				}
				pSegment.fEndX = pPoint.stPoint.x;
				pSegment.fEndY = pPoint.stPoint.y;
				pPrevPoint = pPoint;
			}
			if (pPrev == null)
				pFirst = pSegment;
			else {
				pPrev.pNext = pSegment;
				pSegment.pPrevious = pPrev;
			}
			pPrev = pSegment;
		}
		return pFirst;
	}

	/**
	 * The 60-byte font record of a text or stamp (MSAnnotation_Save.writeFont) into lfFont, and the
	 * font it describes. The height is stored as size / 0.8496 truncated (negative for stamps),
	 * so the size is the smallest whole number not below height * 0.8496.
	 */
	private static Font GetFont(LOGFONT lfFont, byte[] pu8Data, int nPos) {
		lfFont.lfHeight = GetInt(pu8Data, nPos);
		lfFont.lfWidth = GetInt(pu8Data, nPos + 4);
		lfFont.lfEscapement = GetInt(pu8Data, nPos + 8);
		lfFont.lfOrientation = GetInt(pu8Data, nPos + 12);
		lfFont.lfWeight = GetInt(pu8Data, nPos + 16);
		lfFont.lfItalic = pu8Data[nPos + 20];
		lfFont.lfUnderline = pu8Data[nPos + 21];
		lfFont.lfStrikeOut = pu8Data[nPos + 22];
		lfFont.lfCharSet = pu8Data[nPos + 23];
		lfFont.lfOutPrecision = pu8Data[nPos + 24];
		lfFont.lfClipPrecision = pu8Data[nPos + 25];
		lfFont.lfQuality = pu8Data[nPos + 26];
		lfFont.lfPitchAndFamily = pu8Data[nPos + 27];
		lfFont.lfFaceName = GetName(pu8Data, nPos + 28, nPos + 60);
		int nStyle = (lfFont.lfWeight == 700 ? Font.BOLD : Font.PLAIN) | (lfFont.lfItalic != 0 ? Font.ITALIC : Font.PLAIN);
		int nSize = (int) Math.ceil(Math.abs(lfFont.lfHeight) * 1.13 * 0.7518796920776367 - 0.001);
		return new Font(lfFont.lfFaceName, nStyle, nSize);
	}

	// Function to return the page annotation pointer for the a particular page
	// numer. The return value of this function can be used to check the
	// annotation for a particular page.
	public MSAnnotation getAnnotationHandle(int nPageNo) {
		MSAnnotation annTemp = m_Ann;
		if (annTemp != null) {
			do {
				if (nPageNo > m_nTotPagesInFile + 1)
					return null;
				if (nPageNo == annTemp.m_nPageNo) {
					while (annTemp.m_pPrevious != null)
						annTemp = annTemp.m_pPrevious;
					return annTemp;
				} else if (nPageNo < annTemp.m_nPageNo) {
					return null;
				} else {
					if (annTemp.m_pNextPage == null) {
						return null;
					}
					annTemp = annTemp.m_pNextPage;
				}
			} while (annTemp != null);
		} else
			return null;

		return null;
	}
}
