package com.lanlelio.viewer.msannotation;

import java.awt.Font;
import java.awt.Point;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reader of an annotation stream, the MO:DCA records that MSAnnotationSave and mstech's
 * MSAnnotation_Save write. fileDownLoad reads the stream; LoadFile walks its structured fields
 * into one MSAnnotationDescriptor per annotation page (BPG … EPG) under m_pDocument, and
 * AddAnnotations makes the annotation objects.
 */
public class MSModca {

	public FileDownLoad fileDownLoad = null;
	/**
	 * Highest 1-based page that carries an annotation.
	 */
	public int m_nMaxPage = 0;
	public MODCADOCUMENT m_pDocument = null;

	/**
	 * header holds the 5 bytes the caller has already read from inStream.
	 */
	public MSModca(InputStream inStream, byte[] header)
	{
		fileDownLoad = new FileDownLoad(inStream, header, 0);
	}

	/**
	 * Downloads the whole stream, then reads the structured fields from nStartOffset up to
	 * nEndOffset (0 for the end of the data). Each field starts with its 2-byte length, which
	 * counts itself, and a 3-byte identifier. A field that runs past the end throws.
	 */
	public void LoadFile(int nStartOffset, int nEndOffset) throws Exception
	{
		fileDownLoad.startrun(0);
		fileDownLoad.join();
		if(fileDownLoad.m_isException)
			throw new IOException("annotation stream not read: "+fileDownLoad.m_Exception.getMessage(), fileDownLoad.m_Exception);

		byte[] data = fileDownLoad.TotalFileData;
		int nEnd = (nEndOffset == 0) ? fileDownLoad.nTotBufGot : nEndOffset;
		int nPos = nStartOffset;
		MSAnnotationDescriptor pCur = null;
		MSAnnotationDescriptor pLast = null;

		while(nPos < nEnd)
		{
			if(nPos + 8 > nEnd)
				throw new IOException("annotation stream cut at offset "+nPos);
			int nLen = GetInt(data, nPos, 2);
			int nId = GetInt(data, nPos + 2, 3);
			if(nLen < 8 || nPos + nLen > nEnd)
				throw new IOException("annotation stream cut at offset "+nPos);

			switch(nId)
			{
			case MSModcaConstants.BDT:
				m_pDocument = new MODCADOCUMENT();
				break;
			case MSModcaConstants.BPG:
				// The name is "pppp" page and "nnnn" annotation number, e.g. 00010002.
				pCur = new MSAnnotationDescriptor();
				for(int i = 0; i < 8 && i < nLen - 8; i++)
					pCur.m_stAnnValues.pchObjectName[i] = (char)(data[nPos + 8 + i] & 0xFF);
				if(pLast == null)
					m_pDocument.m_pPages = pCur;
				else
					pLast.m_pNext = pCur;
				pLast = pCur;
				m_pDocument.m_nTotalPages++;
				break;
			case MSModcaConstants.NOP:
				if(pCur != null)
					ReadNOP(pCur, data, nPos, nLen);
				break;
			case MSModcaConstants.MCF:
				if(pCur != null)
					ReadTriplets(pCur.m_stAnnValues, data, nPos + 8, nPos + nLen);
				break;
			case MSModcaConstants.PGD:
				// Only a note takes its size from here; the other types carry their points.
				if(pCur != null && pCur.m_nType == 1)
				{
					pCur.m_stAnnValues.nXEndDocPos = pCur.m_stAnnValues.nXStartDocPos + GetInt(data, nPos + 14, 3);
					pCur.m_stAnnValues.nYEndDocPos = pCur.m_stAnnValues.nYStartDocPos + GetInt(data, nPos + 17, 3);
				}
				break;
			case MSModcaConstants.PTX:
				if(pCur != null)
					pCur.m_sText = ReadPtocaText(data, nPos + 8, nPos + nLen);
				break;
			case MSModcaConstants.GAD:
				if(pCur != null)
					ReadGAD(pCur, data, nPos, nLen);
				break;
			default:
				break;
			}
			nPos += nLen;
		}
	}

	/**
	 * The 32-byte NOP after BPG gives page index (0-based), start position, type and word wrap.
	 * After EPG a note has a 21-byte NOP (width, colours, transparency) and a highlight a 12-byte
	 * one (fill colour); a note's 70-byte NOP inside its page holds the font record.
	 */
	void ReadNOP(MSAnnotationDescriptor pCur, byte[] data, int nPos, int nLen)
	{
		ANNOTATIONVALUES v = pCur.m_stAnnValues;
		switch(nLen)
		{
		case 32:
			pCur.m_nPageNo = GetInt(data, nPos + 16, 4) + 1;
			if(pCur.m_nPageNo > m_nMaxPage)
				m_nMaxPage = pCur.m_nPageNo;
			v.nXStartDocPos = GetInt(data, nPos + 20, 4);
			v.nYStartDocPos = GetInt(data, nPos + 24, 4);
			pCur.m_nType = data[nPos + 30] & 0xFF;
			v.bWordWrap = (data[nPos + 31] == 2);
			break;
		case 21:
			v.fWidth = GetInt(data, nPos + 8, 4);
			v.nBorderColor = GetInt(data, nPos + 12, 4);
			v.nFillColor = GetInt(data, nPos + 16, 4);
			v.bTransparent = (data[nPos + 20] == 1);
			break;
		case 12:
			v.nFillColor = GetInt(data, nPos + 8, 4);
			break;
		case 70:
			MSWriteNoteNOP writenote = new MSWriteNoteNOP();
			int n = nPos + 10;
			writenote.m_nHeight = GetInt(data, n, 4);
			writenote.m_nWidth = GetInt(data, n + 4, 4);
			writenote.m_nEscapement = GetInt(data, n + 8, 4);
			writenote.m_nOrientation = GetInt(data, n + 12, 4);
			writenote.m_nWeight = GetInt(data, n + 16, 4);
			writenote.m_BItalic = data[n + 20];
			writenote.m_BUnderline = data[n + 21];
			writenote.m_BStrikeout = data[n + 22];
			writenote.m_BCharset = data[n + 23];
			writenote.m_BOutPrecision = data[n + 24];
			writenote.m_BClipPrecision = data[n + 25];
			writenote.m_BQuality = data[n + 26];
			writenote.m_BPitch_Family = data[n + 27];
			writenote.m_sFaceName = GetName(data, n + 28, 32);
			v.writenote = writenote;
			break;
		default:
			break;
		}
	}

	/**
	 * Repeating groups of a 2-byte length and triplets (length, id, data) into the
	 * pMcfTriplets list; the first triplet of each group is marked bNewRG.
	 */
	void ReadTriplets(ANNOTATIONVALUES v, byte[] data, int nPos, int nEnd)
	{
		TRIPLET pLast = null;
		while(nPos + 2 <= nEnd)
		{
			int nRGEnd = nPos + GetInt(data, nPos, 2);
			boolean bNewRG = true;
			for(int t = nPos + 2; t + 2 <= nRGEnd && t + 2 <= nEnd; )
			{
				int nTripletLen = data[t] & 0xFF;
				if(nTripletLen < 2)
					break;
				TRIPLET triplet = new TRIPLET();
				triplet.m_nTripletID = data[t + 1] & 0xFF;
				triplet.nDataLength = nTripletLen - 2;
				triplet.m_pData = new byte[nTripletLen - 2];
				System.arraycopy(data, t + 2, triplet.m_pData, 0, nTripletLen - 2);
				triplet.bNewRG = bNewRG;
				bNewRG = false;
				if(pLast == null)
					v.pMcfTriplets = triplet;
				else
					pLast.m_pNext = triplet;
				pLast = triplet;
				v.nTotTriplets++;
				t += nTripletLen;
			}
			if(nRGEnd <= nPos)
				break;
			nPos = nRGEnd;
		}
	}

	/**
	 * Text of the transparent-data control sequences (0xDA) of a PTX, one line each, joined with
	 * the line separator.
	 */
	String ReadPtocaText(byte[] data, int nPos, int nEnd)
	{
		StringBuilder sText = new StringBuilder();
		boolean bFirst = true;
		while(nPos + 2 <= nEnd)
		{
			// 0x2B 0xD3 starts an unchained sequence; chained ones follow without it.
			if((data[nPos] & 0xFF) == 0x2B && (data[nPos + 1] & 0xFF) == 0xD3)
				nPos += 2;
			int nSeqLen = data[nPos] & 0xFF;
			if(nSeqLen < 2 || nPos + nSeqLen > nEnd)
				break;
			if((data[nPos + 1] & 0xFF) == 0xDA)
			{
				if(!bFirst)
					sText.append(System.getProperty("line.separator"));
				sText.append(new String(data, nPos + 2, nSeqLen - 2));
				bFirst = false;
			}
			nPos += nSeqLen;
		}
		return sText.toString();
	}

	/**
	 * Graphics data, laid out per type (from its NOP): colours, transparency and width, then the
	 * points. Highlights carry only their size.
	 */
	void ReadGAD(MSAnnotationDescriptor pCur, byte[] data, int nPos, int nLen)
	{
		ANNOTATIONVALUES v = pCur.m_stAnnValues;
		if(pCur.m_nType == 3)
		{
			v.nXEndDocPos = v.nXStartDocPos + GetInt(data, nPos + 34, 4);
			v.nYEndDocPos = v.nYStartDocPos + GetInt(data, nPos + 44, 4);
			return;
		}
		int d = nPos + 30;
		v.nBorderColor = GetInt(data, d, 4);
		v.nFillColor = GetInt(data, d + 4, 4);
		v.bTransparent = (data[d + 8] == 1);
		v.fWidth = GetInt(data, d + 9, 2);
		v.nXStartDocPos = GetInt(data, d + 13, 4);
		v.nYStartDocPos = GetInt(data, d + 17, 4);
		v.nXEndDocPos = GetInt(data, d + 21, 4);
		v.nYEndDocPos = GetInt(data, d + 25, 4);
		switch(pCur.m_nType)
		{
		case 10:
			v.nAngle = GetInt(data, d + 11, 2);
			v.nWingRatio = GetInt(data, d + 33, 2);
			v.nWing1XEndPos = GetInt(data, d + 51, 4);
			v.nWing1YEndPos = GetInt(data, d + 55, 4);
			v.nWing2XEndPos = GetInt(data, d + 59, 4);
			v.nWing2YEndPos = GetInt(data, d + 63, 4);
			break;
		case 16:
			// Each segment: bounding box, point count, points; strokes join neighbouring points.
			Vector vStrokes = new Vector();
			PENSEGMENT pLastSeg = null;
			int nSegments = GetInt(data, d + 33, 2);
			int s = d + 35;
			for(int i = 0; i < nSegments; i++)
			{
				PENSEGMENT seg = new PENSEGMENT();
				seg.fStartX = GetInt(data, s, 4);
				seg.fStartY = GetInt(data, s + 4, 4);
				seg.fEndX = GetInt(data, s + 8, 4);
				seg.fEndY = GetInt(data, s + 12, 4);
				seg.nTotPoints = GetInt(data, s + 16, 2);
				s += 18;
				CREATENEWPOINT pPrevPoint = null;
				Point prev = null;
				for(int j = 0; j < seg.nTotPoints; j++, s += 8)
				{
					CREATENEWPOINT point = new CREATENEWPOINT();
					point.stPoint.x = GetInt(data, s, 4);
					point.stPoint.y = GetInt(data, s + 4, 4);
					point.pPrevious = pPrevPoint;
					if(pPrevPoint == null)
						seg.pPoints = point;
					else
						pPrevPoint.pNext = point;
					pPrevPoint = point;
					Point p = new Point(point.stPoint.x, point.stPoint.y);
					if(prev != null)
						vStrokes.add(new MSTPenStroke(prev, p));
					prev = p;
				}
				seg.pPrevious = pLastSeg;
				if(pLastSeg == null)
					v.pSegments = seg;
				else
					pLastSeg.pNext = seg;
				pLastSeg = seg;
				v.nTotSegments++;
			}
			pCur.m_vPenPoints = vStrokes;
			break;
		case 14:
			pCur.m_hFont = ReadFont(v.lfFont, data, d + 35);
			v.bRotateWithImg = (data[d + 95] == 1);
			StringBuilder sText = new StringBuilder();
			int l = d + 100;
			for(int i = 0; l + 18 <= nPos + nLen; i++)
			{
				int nChars = GetInt(data, l, 2);
				if(i != 0)
					sText.append(System.getProperty("line.separator"));
				sText.append(new String(data, l + 18, nChars));
				l += 18 + nChars;
			}
			pCur.m_sText = sText.toString();
			break;
		case 15:
			// Angle, font, the corners clockwise from the top left (LT, RT, RB, LB) and the text.
			v.nAngle = (short)GetInt(data, d + 11, 2);
			pCur.m_hFont = ReadFont(v.lfFont, data, d + 35);
			v.nStampLTXPos = GetInt(data, d + 111, 4);
			v.nStampLTYPos = GetInt(data, d + 115, 4);
			v.nWing1XEndPos = GetInt(data, d + 119, 4);
			v.nWing1YEndPos = GetInt(data, d + 123, 4);
			v.nStampRBXPos = GetInt(data, d + 127, 4);
			v.nStampRBYPos = GetInt(data, d + 131, 4);
			v.nWing2XEndPos = GetInt(data, d + 135, 4);
			v.nWing2YEndPos = GetInt(data, d + 139, 4);
			v.pchStampText = new String(data, d + 145, GetInt(data, d + 143, 2)).toCharArray();
			v.nTotSegments = v.pchStampText.length;
			break;
		default:
			break;
		}
	}

	/**
	 * The 60-byte font record: height, width, escapement, orientation, weight, eight single bytes
	 * and a 32-byte face name. The writer stores the height as (int)(size / 1.13 / 0.7518796920776367),
	 * so the size is the smallest one giving that height.
	 */
	Font ReadFont(LOGFONT lf, byte[] data, int n)
	{
		lf.lfHeight = Math.abs(GetInt(data, n, 4));
		lf.lfWidth = GetInt(data, n + 4, 4);
		lf.lfEscapement = GetInt(data, n + 8, 4);
		lf.lfOrientation = GetInt(data, n + 12, 4);
		lf.lfWeight = GetInt(data, n + 16, 4);
		lf.lfItalic = data[n + 20];
		lf.lfUnderline = data[n + 21];
		lf.lfStrikeOut = data[n + 22];
		lf.lfCharSet = data[n + 23];
		lf.lfOutPrecision = data[n + 24];
		lf.lfClipPrecision = data[n + 25];
		lf.lfQuality = data[n + 26];
		lf.lfPitchAndFamily = data[n + 27];
		lf.lfFaceName = GetName(data, n + 28, 32);

		Hashtable ht = new Hashtable();
		ht.put(TextAttribute.FAMILY, lf.lfFaceName);
		ht.put(TextAttribute.SIZE, Float.valueOf((float)Math.ceil(lf.lfHeight * 1.13 * 0.7518796920776367 - 0.000001)));
		if(lf.lfWeight == 700)
			ht.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		if(lf.lfItalic != 0)
			ht.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		return new Font(ht);
	}

	/**
	 * Makes the annotations of every annotation page, page numbers moved on by nFirstPage, and
	 * inserts each at the front of vAnnotations: the engine reverses the vector, so the set ends
	 * up in stream order. res is the image resolution; note and highlight positions and sizes are
	 * multiplied by 7 * res / 10000, the inverse of MSAnnotationSave.
	 */
	public void AddAnnotations(int res, int nFirstPage, Vector vAnnotations)
	{
		float fResolution = 7 * res / 10000.0f;
		for(MSAnnotationDescriptor p = m_pDocument.m_pPages; p != null; p = p.m_pNext)
		{
			ANNOTATIONVALUES v = p.m_stAnnValues;
			MSAnnotation ann;
			switch(p.m_nType)
			{
			case 1:
				ann = new MSNote();
				break;
			case 3:
			case 11:
			case 12:
				ann = new MSCircleBox(p.m_nType);
				break;
			case 10:
				ann = new MSArrow();
				break;
			case 13:
				ann = new MSLine();
				break;
			case 14:
				ann = new MSText();
				break;
			case 15:
				ann = new MSStamp();
				break;
			case 16:
				ann = new MSPen();
				break;
			default:
				continue;
			}
			if(p.m_nType == 1 || p.m_nType == 3)
			{
				v.nXStartDocPos = (int)(v.nXStartDocPos * fResolution + 0.5f);
				v.nYStartDocPos = (int)(v.nYStartDocPos * fResolution + 0.5f);
				v.nXEndDocPos = (int)(v.nXEndDocPos * fResolution + 0.5f);
				v.nYEndDocPos = (int)(v.nYEndDocPos * fResolution + 0.5f);
			}
			v.nPageNo = nFirstPage + p.m_nPageNo;
			ann.setType(p.m_nType);
			ann.SetAll(v);
			if(p.m_sText != null)
				ann.setText(p.m_sText);
			if(p.m_hFont != null)
				ann.annotationFont = p.m_hFont;
			if(p.m_vPenPoints != null)
				((MSPen)ann).setPenPoints(p.m_vPenPoints);
			vAnnotations.insertElementAt(ann, 0);
		}
	}

	/**
	 * Big-endian number of nBytes bytes; 4 bytes give a signed int, fewer an unsigned value.
	 */
	static int GetInt(byte[] data, int nPos, int nBytes)
	{
		int nValue = 0;
		for(int i = 0; i < nBytes; i++)
			nValue = (nValue << 8) | (data[nPos + i] & 0xFF);
		return nValue;
	}

	/**
	 * A zero-padded name in the default charset.
	 */
	static String GetName(byte[] data, int nPos, int nMax)
	{
		int n = 0;
		while(n < nMax && data[nPos + n] != 0)
			n++;
		return new String(data, nPos, n);
	}
}
