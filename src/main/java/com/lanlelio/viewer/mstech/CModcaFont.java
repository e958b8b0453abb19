package com.lanlelio.viewer.mstech;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Maps a PTOCA local font id to a Java font through the page's Map Coded Font triplets (or its
 * MCF-1 entries) and sets it on the Graphics the text is drawn with.
 */
public class CModcaFont
{
	/**
	 * PDF names of the fonts chosen so far; the PDF writer registers them before it writes its
	 * resources.
	 */
	public static Set fontSet = Collections.synchronizedSet(new HashSet());

	/** Size when the mapping gives none: 12 point, Courier's 10 characters per inch. */
	static final float DEFAULT_POINTS = 12F;

	public CModcaFont()
	{
	}

	/**
	 * Chooses the font of local id u8Lid and sets it on g.
	 * 
	 * @param pOverlay      overlay whose text is drawn, or null for the page; its MCF count is
	 *                      used for pMcfTriplets
	 * @param pMcfTriplets  MCF triplets, record groups marked by bNewRG
	 * @param nTotMcf       number of MCF triplets of the page
	 * @param pMcf1         MCF-1 entries, looked at when no MCF group carries the id
	 * @param nTotMcf1      number of MCF-1 entries
	 * @param u8Lid         local font id of the text
	 * @param lfFont        unused; callers pass null
	 * @param nIorntion     inline direction (0, 11520, 23040 or 34560 = 0, 90, 180, 270 degrees)
	 * @param nBorntion     baseline direction
	 * @param fIncActual    page pixels per screen-resolution inch
	 * @param parm          font results: char width, Courier, rotation, desired width, pixel size
	 * @param g             Graphics the text is drawn with
	 * @param dScale        scale the text is drawn at
	 * @param fIncrRatio    resolution ratio of a form overlay to its page (not used for the size)
	 * @param fBestRatio    fit ratio of a form overlay; scales the font
	 */
	public void CreateFont(OVERLAY pOverlay, TRIPLET pMcfTriplets, int nTotMcf, MCF1 pMcf1, int nTotMcf1, byte u8Lid,
			LOGFONT lfFont, int nIorntion, int nBorntion, float fIncActual, PASSPARAM parm, Graphics g, double dScale,
			float fIncrRatio, float fBestRatio)
	{
		if (pOverlay != null)
			nTotMcf = pOverlay.nTotalMCFTriplets;
		String sCharSet = null, sCodedFont = null;
		int nHeight = 0, nWeight = 0, nRotation = 0;
		boolean bItalic = false, bFound = false;

		// the record group whose resource local id (triplet 0x24, type 5) is u8Lid
		TRIPLET pGroup = null;
		TRIPLET pTriplet = pMcfTriplets;
		for (int i = 0; i < nTotMcf && pTriplet != null; i++, pTriplet = pTriplet.m_pNext)
		{
			if (pTriplet.bNewRG || pGroup == null)
				pGroup = pTriplet;
			if (pTriplet.m_nTripletID == 0x24 && pTriplet.m_pData.length >= 2 && pTriplet.m_pData[1] == u8Lid)
			{
				bFound = true;
				break;
			}
		}
		if (bFound)
		{
			for (pTriplet = pGroup; pTriplet != null; pTriplet = pTriplet.m_pNext)
			{
				byte[] pu8Data = pTriplet.m_pData;
				switch (pTriplet.m_nTripletID)
				{
				case 0x02:
					if (pu8Data.length > 2 && (pu8Data[0] & 0xFF) == 0x86)
						sCharSet = Name(pu8Data, 2);
					else if (pu8Data.length > 2 && (pu8Data[0] & 0xFF) == 0x8E)
						sCodedFont = Name(pu8Data, 2);
					break;
				case 0x1F:
					if (pu8Data.length >= 7)
					{
						nWeight = pu8Data[0] & 0xFF;
						nHeight = ((pu8Data[2] & 0xFF) << 8) | (pu8Data[3] & 0xFF);
						bItalic = (pu8Data[6] & 0x80) != 0;
					}
					break;
				case 0x26:
					if (pu8Data.length >= 2)
						nRotation = ((pu8Data[0] & 0xFF) << 8) | (pu8Data[1] & 0xFF);
					break;
				default:
					break;
				}
				if (pTriplet.m_pNext != null && pTriplet.m_pNext.bNewRG)
					break;
			}
		}
		else
		{
			MCF1 pTemp = pMcf1;
			for (int i = 0; i < nTotMcf1 && pTemp != null; i++, pTemp = pTemp.pNext)
				if (pTemp.u8CFLid == u8Lid)
				{
					sCharSet = Name(pTemp.pu8FCSName, 0);
					sCodedFont = Name(pTemp.pu8CFName, 0);
					nRotation = pTemp.u16CharRotate;
					break;
				}
		}

		String sName = (sCharSet != null && sCharSet.length() > 0) ? sCharSet : sCodedFont;
		String sFamily = Family(sName);
		boolean bBold = nWeight >= 7;
		float fPoints = nHeight > 0 ? nHeight / 20F : Points(sName);

		float fPixelsPerPoint = CSrcFile.m_fXScrRes * fIncActual / 72F;
		float fSize = (float) (fPoints * fPixelsPerPoint * dScale * fBestRatio);
		int nStyle = (bBold ? Font.BOLD : 0) | (bItalic ? Font.ITALIC : 0);
		Font font = new Font(sFamily, nStyle, 1).deriveFont(Math.max(fSize, 1F));
		Font fontUpright = font;
		int nAngle = ((nIorntion + nRotation) / 128) % 360;
		if (nAngle != 0)
			font = font.deriveFont(AffineTransform.getRotateInstance(Math.toRadians(nAngle)));
		g.setFont(font);

		parm.bIsCourier = sFamily.equals("Courier");
		parm.bCharRotate = nAngle != 0;
		parm.bIsCenter = false;
		// Courier's advance is 0.6 of its size; the others give the average width of their digits
		parm.fDesiredCharWidth = parm.bIsCourier ? 0.6F * fPoints * fPixelsPerPoint
				: (float) (g.getFontMetrics(fontUpright).charWidth('0') / dScale);
		parm.nCharWidth = (int) (parm.fDesiredCharWidth + 0.5F);
		parm.nFontWidthPixels = parm.nCharWidth;
		parm.nFontHeightPixels = (int) (fPoints * fPixelsPerPoint + 0.5F);
		fontSet.add(PdfName(sFamily, nStyle));
	}

	/** An 8-character EBCDIC or ASCII name, trimmed; null when empty. */
	static String Name(byte[] pu8Data, int nOffset)
	{
		char[] pchName = new char[8];
		new CEbcdicTOAscii().ConvertCheckAscii(pchName, pu8Data, nOffset);
		String sName = new String(pchName).trim();
		return sName.length() == 0 ? null : sName;
	}

	/**
	 * Java font of an IBM character set or coded font name: "C0" or "X0" then a typeface code,
	 * H (Helvetica) and N (Times New Roman) as in the IBM Core Interchange fonts; any other is
	 * Courier.
	 */
	static String Family(String sName)
	{
		if (sName != null && sName.length() > 2)
		{
			char chFace = Character.toUpperCase(sName.charAt(2));
			if (chFace == 'H')
				return "Helvetica";
			if (chFace == 'N' || chFace == 'T')
				return "Times New Roman";
		}
		return "Courier";
	}

	/**
	 * Point size held in the seventh character of a raster font character set name, as in
	 * C0H200A0: a digit gives its points, the letters A–E 10–14 and F, H, J, N, T, Z 16, 18, 20,
	 * 24, 30, 36. Any other name gives 12.
	 */
	static float Points(String sName)
	{
		if (sName == null || sName.length() < 8)
			return DEFAULT_POINTS;
		char chSize = Character.toUpperCase(sName.charAt(6));
		if (chSize >= '1' && chSize <= '9')
			return chSize - '0';
		int nIndex = "ABCDEFHJNTZ".indexOf(chSize);
		if (nIndex >= 0)
			return new int[] { 10, 11, 12, 13, 14, 16, 18, 20, 24, 30, 36 }[nIndex];
		return DEFAULT_POINTS;
	}

	/** Name the PDF writer gives the font (see JPDFGraphics.setFont). */
	static String PdfName(String sFamily, int nStyle)
	{
		boolean bBold = (nStyle & Font.BOLD) != 0, bItalic = (nStyle & Font.ITALIC) != 0;
		if (sFamily.equals("Times New Roman"))
			return bBold ? (bItalic ? "Times-BoldItalic" : "Times-Bold") : (bItalic ? "Times-Italic" : "Times-Roman");
		return sFamily + (bBold ? (bItalic ? "-BoldOblique" : "-Bold") : (bItalic ? "-Oblique" : ""));
	}
}
