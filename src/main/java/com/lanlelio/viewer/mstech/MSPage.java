/*
 * Composes one page of a parsed document into a byte-indexed BufferedImage (m_img) and hands the
 * pixels to callers through m_IfdBlock. ParsePage drives the work. It loads form overlays and
 * annotation overlays, then measures the page from its descriptor into screen pixels at a zoom
 * factor (m_fIncActualSize), which also gives the page-unit-to-pixel ratios m_fWidthDecrRatio and
 * m_fHeightDecrRatio. It decodes the image objects, then either takes a lone image as the page or
 * merges image objects, text and rules, page segments, bilevel raster images and the medium map's
 * overlay, in that order. Each pass over the content walks the page's own objects first and then
 * each overlay in list order, switching to the outside overlay an entry refers to when it has one.
 * The ratios, the page offset, m_bMedBitmapStart, g2D and the decoder pstIoca are state shared
 * between methods, so measuring must come before any merge, and m_img must exist before images are
 * merged into it.
 */
package com.lanlelio.viewer.mstech;

import com.lanlelio.viewer.mspdf.writer.JPDFGraphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.util.Arrays;
import java.util.Vector;

/**
 * Holds the structures parsed for one page and links to the next page through m_pNext. Many fields
 * are scratch state passed between methods rather than arguments: pstIoca, bi, g2D, nByteCount,
 * nIPDPos and the ratios. Calls on one instance must therefore not overlap, and the entry points
 * set these fields before the helpers read them.
 */
public class MSPage {

	boolean m_isImagePresent;
	boolean m_isTextPresent;
	/**
	 * ParsePage clears m_nTotalOverlays when MSP_mpo is greater than MSP_ipo. No overlay is then
	 * loaded, decoded, merged or drawn for the page, although extractAnnotations still walks the
	 * overlay list.
	 */
	public int MSP_ipo = 0;
	public int MSP_mpo = 0;
	boolean m_IsPtoca;
	/**
	 * Number of annotation overlays counted by extractAnnotations. The single-image tests subtract
	 * it from m_nTotalOverlays, so a page whose only overlays are annotations still counts as a
	 * lone image.
	 */
	int totalOverlays;
	/**
	 * Head of the annotation list built by extractAnnotations. Once it is non-null, later calls to
	 * extractAnnotations return at once, so the list is built only once per page.
	 */
	MSAnnotation annotation = null;
	/**
	 * Whole downloaded file, set by setIP390Annotations and read through the cursor nIPDPos, both
	 * there and by ReadnBytes.
	 */
	byte[] hFile = null;
	int nIPDPos;
	/**
	 * When this is nonzero and m_bDocPresent is false, the first overlay's page descriptor, not
	 * the page's own, supplies the page resolution and size.
	 */
	int m_bFormOverlay;
	int m_nPageNo;
	int ictr;
	/**
	 * Set when ParsePage loads a form overlay. It stops the zoom adjustment to the image's
	 * resolution, and it makes DrawPtocaObjects place character bottoms from the font descent.
	 */
	boolean isOverlay;
	boolean m_bScaleToGray;
	int m_nPageWidth;
	int m_nPageHeight;
	int m_nTotalPGDTriplets;
	int m_nTotalMedTriplets;
	int m_nTotalAEGTriplets;
	int m_nTotalPageTriplets;
	int m_nTotalObjAreaDescTriplets;
	int m_nFontWidthPixels;
	int m_nFontHeightPixels;
	/**
	 * Zoom on top of screen resolution: a pixel size is inches times m_fXScrRes times this value.
	 * Example: 8.5 inches at 96 per inch and 2.46 gives about 2007 pixels. ParsePage halves it for
	 * text-only pages.
	 */
	float m_fIncActualSize;
	/**
	 * Screen resolution copied from CSrcFile at construction. It is the inch-to-pixel factor in
	 * every size computation here.
	 */
	float m_fXScrRes;
	float m_fYScrRes;
	/**
	 * Starts at a tenth of the screen X resolution and is then replaced by the width CreateFont
	 * returns through PASSPARAM. It drives the estimated character height and the character
	 * advance.
	 */
	float m_fDesiredCharWidth;
	/**
	 * Per-character advance in pixels for text boxes. DrawPtocaObjects sets it from the font;
	 * DrawTextUpdate uses five of them as the box extent across the baseline.
	 */
	float m_fCharIncrement;
	int m_nTotalImgObjects;
	int m_nTotalImImgObjects;
	int m_nTotalPtocaObjects;
	int m_nTotalMCFTriplets;
	int m_nTotalMCF1;
	/**
	 * Pixel offset of the page inside the page bitmap: the medium gap times screen resolution and
	 * zoom. It is added to every placement unless m_bMedBitmapStart is set.
	 */
	float m_fPagePosX;
	float m_fPagePosY;
	/**
	 * Page-unit-to-bitmap-pixel factors: m_nAltPageWidth divided by the descriptor's page size,
	 * for example 2007/2040 ≈ 0.984. Every position and size given in page units is multiplied by
	 * them.
	 */
	float m_fWidthDecrRatio;
	float m_fHeightDecrRatio;
	/**
	 * Target for text and rules. drawPtocaText or setGraphics sets it; otherwise ParsePage takes
	 * it from m_img. ParsePage clears it when it finishes.
	 */
	Graphics g2D = null;
	/**
	 * Result handed to callers. ParsePage fills in width, height, colour depth, pixel bytes and
	 * colour model. The single-image paths replace it with the decoder's own attribute block.
	 */
	public IFDBLOCK m_IfdBlock = null;
	int[] m_pchPageName = new int[8];
	byte[] m_pchPgGrpName = new byte[8];
	/**
	 * Eight-byte name compared with each medium map's name. A nonzero first byte also makes
	 * ParsePage draw the overlay of a medium map chosen by page number.
	 */
	byte[] m_pu8InvkMedMapName = new byte[8];
	byte[] m_pchAEGName = new byte[8];
	public BITMAPINFO pBitmapInfo;
	public RGBQUAD pbmiDestColors;
	int m_nBmiSize;
	int m_nUncompSize;
	int m_nLeftPos;
	int m_nRightPos;
	int m_nTopPos;
	int m_nBottomPos;
	/**
	 * Page units per inch from the page descriptor: units/10 when the base is 0, units*2.54/10
	 * otherwise. Example: 2400 gives 240 or 609.6.
	 */
	float m_fXPageResInch;
	float m_fYPageResInch;
	/**
	 * Medium-map offsets in inches, set by FindMedGap. They widen the page bitmap and give
	 * m_fPagePosX/Y.
	 */
	float m_fMedGapXInch;
	float m_fMedGapYInch;
	float m_fPageSizeXInch;
	float m_fPageSizeYInch;
	float m_fAltPageSizeXInch;
	float m_fAltPageSizeYInch;
	int m_nTotalOverlays;
	int m_nMaxBitsPerPixel;
	int m_nAfpMaxBitsPerPixel;
	/**
	 * Pixel size of m_img. On the composed path it includes the medium gap; on the single-image
	 * paths it comes from the image. MergeImage clamps object areas to it.
	 */
	int m_nAltPageWidth;
	int m_nAltPageHeight;
	int m_nTotalPageSegments;
	int m_nTotalMapPageSegs;
	int m_nIocaWidth;
	int m_nIocaHeight;
	int m_nOutSidePageSegs;
	boolean m_bParsed;
	boolean m_bIocaParsed;
	boolean m_bIsIoca;
	boolean m_bDocPresent;
	boolean m_bTempSetting;
	/**
	 * True only while CreateMediumBitmap runs. Medium overlay content is then placed from the
	 * bitmap origin, without m_fPagePosX/Y.
	 */
	boolean m_bMedBitmapStart;
	boolean m_bIsOnlyIoca;
	boolean m_bCanScale;
	boolean m_bIsAfp;
	boolean m_bIsColorAfp;
	int m_pvBits;
	int[] pu8SrcData;
	int[] pu8DestData;
	int[] pu8TempSrcData;
	byte[] m_pu8InvMedMapName = new byte[8];
	TRIPLET m_pObjAreaDescTriplets;
	OBJAREAPOS m_pObjAreaPos;
	PTOCADESCRIPTOR m_pstPtocaDescriptor;
	int m_pstMediumDescriptor;
	public byte m_pPTDDData;
	PTOCAOBJ m_pPtocaObjects;
	BWCOUNTBMP m_pstBWActual;
	OVERLAY m_pOverlays;
	/**
	 * Header describing the page bitmap. The single-image paths fill every field; the composed
	 * path sets only the pels-per-meter values.
	 */
	BITMAPINFO m_pBitmapInfo = new BITMAPINFO();
	PAGESEGPOINTER m_pPageSegPoint;
	MAPPAGESEG m_pMapPageSegs;
	public IMGOBJECT m_pImgObjects;
	GRPOBJECT m_pGrpObjects;
	int m_nTotalGrpObjects;
	IMIMAGE m_pImImages;
	MCF1 m_pMcf1;
	TRIPLET m_pPageTriplets;
	TRIPLET m_pAEGTriplets;
	TRIPLET m_pMCFTriplets;
	TRIPLET m_pPGDTriplets;
	TRIPLET m_pMedTriplets;
	public int fXScrRes = 0;
	public int fYScrRes = 0;
	int m_pMIOTriplets;
	int m_nTotalMIOTriplets;
	Object m_hBitmap;
	public MSPage m_pNext;
	PAGESEGMENT m_pPageSegment;
	DESCRIPTOR m_pstPageDescriptor;
	/**
	 * Composited page image. The image, raster and overlay merges all draw into it, so it must
	 * exist before any of them is called.
	 */
	public BufferedImage m_img = null;
	/**
	 * When set, MergeImage only stretches the decoder's image into m_biFormOverlay and merges
	 * nothing into m_img.
	 */
	boolean m_bFormOverlayImage = false;
	BufferedImage m_biFormOverlay = null;
	/**
	 * Mask table indexed by a bit count. BitCopy uses it to keep only the leading bits of the
	 * partial last byte it copies.
	 */
	byte[] pu8FirstOnes;
	byte[] pu8LastOnes;
	/**
	 * One scaler shared by all stretch and bit-depth conversions of this page.
	 */
	Stretch sst;
	/**
	 * Scratch image for one merge step. It is set just before MERGE.MergeImage and cleared right
	 * after.
	 */
	BufferedImage bi;
	/**
	 * Current image decoder, reused as scratch by several methods. ParsePage calls releaseAll on
	 * it and sets it to null when done.
	 */
	MSIoca pstIoca;
	/**
	 * Download source for image decoding, raster reads and annotation bytes. Each parse entry
	 * point stores the source it is given.
	 */
	FileDownLoad fileDownLoad;
	int m_nColorDepth;
	int dwReturn;
	Vector mImageCountVector;
	Vector ptocaIndexes;
	/**
	 * Scale and quarter-turn rotation set by drawPtocaText. Text and rule points are scaled by
	 * m_Scale and then rotated within m_iWidth by m_iHeight.
	 */
	double m_Scale;
	int m_Rotation;
	int m_iWidth;
	int m_iHeight;
	MSPtocaRData m_MSPtocaRData;
	boolean m_bPageHasIoca;
	/**
	 * Descriptor filled by MSLoadOvly for a form overlay. When its X units differ from the page's,
	 * DrawPtocaObjects derives fIncrRatio from the two.
	 */
	DESCRIPTOR pDesc;
	/**
	 * Font scaling factors handed to CreateFont. The form-overlay fit in MergeImageObjects also
	 * sets fBestRatio, and it multiplies the text advances.
	 */
	float fIncrRatio;
	float fBestRatio;
	/**
	 * When set, DrawTextUpdate moves the point itself through the rotation switch instead of
	 * translating and rotating the Graphics2D.
	 */
	boolean bSkipTransform;
	/**
	 * Read index into the array last returned by GetDownLoadedData: 0 for a fresh slice, or the
	 * absolute offset when the whole file buffer is returned.
	 */
	int nByteCount;

	/**
	 * Starts with scale, ratios and fit ratios at 1, reads screen resolution from CSrcFile and
	 * prepares an empty bitmap header. m_fIncActualSize is first taken from CSrcFile and then
	 * overridden with 2.46.
	 */
	public MSPage() {
		pu8FirstOnes = (new byte[] {
				0, -128, -64, -32, -16, -8, -4, -2
		});
		pu8LastOnes = (new byte[] {
				0, 1, 3, 7, 15, 31, 63, 127
		});
		sst = null;
		bi = null;
		pstIoca = null;
		fileDownLoad = null;
		dwReturn = 0;
		mImageCountVector = null;
		ptocaIndexes = null;
		m_Scale = 1.0D;
		m_MSPtocaRData = new MSPtocaRData();
		m_bPageHasIoca = false;
		pDesc = null;
		fIncrRatio = 1.0F;
		fBestRatio = 1.0F;
		// The CSrcFile instance is discarded; only its static resolution and zoom values are read
		// next.
		new CSrcFile();
		m_IfdBlock = new IFDBLOCK();
		m_fIncActualSize = CSrcFile.m_fIncValue;
		m_fXScrRes = CSrcFile.m_fXScrRes;
		m_fYScrRes = CSrcFile.m_fYScrRes;
		// Example: 96 per inch gives a starting character width of 9.6 pixels.
		m_fDesiredCharWidth = CSrcFile.m_fXScrRes / 10F;
		m_fCharIncrement = m_fDesiredCharWidth;
		m_fWidthDecrRatio = 1.0F;
		m_fHeightDecrRatio = 1.0F;
		m_bIocaParsed = true;
		sst = new Stretch();
		m_pBitmapInfo.bmiHeader = new BITMAPINFOHEADER();
		m_fIncActualSize = 2.46F;
	}

	/**
	 * Draws only the page's text and rules onto a caller's Graphics2D. It stores the scale, the
	 * quarter-turn rotation and the output size that the point mapping in DrawTextUpdate and
	 * DrawPtocaObjects uses, then runs MergePtocaObjects. Each text object must already carry an
	 * extracted MSPtoca, as ExtractPtocaObjects leaves it.
	 */
	public void drawPtocaText(Graphics2D g, FileDownLoad fileDwnLd, double m_Scale, int m_Rotation, Dimension psize) {
		this.m_Rotation = m_Rotation;
		m_iWidth = (int) psize.getWidth();
		m_iHeight = (int) psize.getHeight();
		this.m_Scale = m_Scale;
		g2D = g;
		MergePtocaObjects(fileDwnLd);
	}

	/**
	 * Scales one image object into the page bitmap m_img. It reads the object area's resolution
	 * and size from its triplets and computes the pixel position from the overlay, area and object
	 * offsets. It then fits the size, converts the decoded pixels by bit depth and hands the
	 * result to MERGE.MergeImage. Returns 0; failures in the conversion step are rethrown as
	 * MSTViewerException.
	 */
	public int MergeImage(IMGOBJECT pImgObject, BITMAPINFOHEADER stBmih, int nXOvlySet, int nYOvlySet, float fPgOvlyXResRatio,
			float fPgOvlyYResRatio, int nType, boolean bOverlay, boolean bFromPageSeg) {
		float fYPageObjResRatio;
		pstIoca = pImgObject.m_pstIoca;
		OBJAREAPOS pstObjAreaPos = pImgObject.m_stObjEnvGroup.m_stObjAreaPos;
		TRIPLET pTriplets = new TRIPLET();
		TRIPLET pTempTriplets = new TRIPLET();
		// Only the head of the triplet list is kept. nTotTriplets says how many links to follow,
		// so the list must be at least that long.
		pTriplets = pTempTriplets = pImgObject.m_stObjEnvGroup.m_pObjAreaDescTriplets;
		int nTotTriplets = pImgObject.m_stObjEnvGroup.nTotalObjAreaDescTriplets;
		byte pu8TempData[] = null;
		int nBCount = 0;
		int nObjAreaXRes = 0;
		int nObjAreaYRes = 0;
		int nXObjAreaSize = 0;
		int nYObjAreaSize = 0;
		float fXPageObjResRatio = 0F;
		fYPageObjResRatio = 0.0F;
		// The resolution triplet must come before the size triplet, because the size is scaled by
		// the ratio the resolution triplet sets. Without it the ratio stays 0 and so does the
		// size.
		for (int i = 0; i < nTotTriplets; i++) {
			pu8TempData = pTempTriplets.m_pData;
			switch (pTempTriplets.m_nTripletID) {
			// Resolution triplet: two 16-bit values at data bytes 2–3 and 4–5, with a nonzero byte
			// 0 selecting the times-2.54 scaling. Example: 2400 gives 240 when byte 0 is 0, and
			// 2400 × 2.54 / 10 + 0.5 → 610 otherwise.
			case 75: // 'K'
				nObjAreaXRes = pu8TempData[2] & 0xff;
				nObjAreaXRes <<= 8;
				nObjAreaXRes |= pu8TempData[3] & 0xff;
				if (pu8TempData[0] != 0) {
					nObjAreaXRes = (int) Math.abs((nObjAreaXRes * 2.54D) / 10D + 0.5D);
				} else {
					nObjAreaXRes = (int) Math.abs(nObjAreaXRes / 10D + 0.5D);
				}
				nObjAreaYRes = pu8TempData[4] & 0xff;
				nObjAreaYRes <<= 8;
				nObjAreaYRes |= pu8TempData[5] & 0xff;
				if (pu8TempData[0] != 0) {
					nObjAreaYRes = (int) Math.abs((nObjAreaYRes * 2.54D) / 10D + 0.5D);
				} else {
					nObjAreaYRes = (int) Math.abs(nObjAreaYRes / 10D + 0.5D);
				}
				// Page-to-object resolution ratio. With page 240 and object 240 it is 1.0; a
				// rounded object resolution of 0 makes the float ratio infinite.
				fXPageObjResRatio = m_fXPageResInch / (float) nObjAreaXRes;
				fYPageObjResRatio = m_fYPageResInch / (float) nObjAreaYRes;
				break;

			// Size triplet: a 24-bit width at bytes 1–3 and height at 4–6, converted to bitmap
			// pixels. Example: 2040 × 1.0 × 0.984 + 0.5 → 2007.
			case 76: // 'L'
				nXObjAreaSize = pu8TempData[1] & 0xff;
				nXObjAreaSize <<= 8;
				nXObjAreaSize |= pu8TempData[2] & 0xff;
				nXObjAreaSize <<= 8;
				nXObjAreaSize |= pu8TempData[3] & 0xff;
				nXObjAreaSize = (int) Math.abs(((float) nXObjAreaSize * fXPageObjResRatio * m_fWidthDecrRatio) + 0.5D);
				nYObjAreaSize = pu8TempData[4] & 0xff;
				nYObjAreaSize <<= 8;
				nYObjAreaSize |= pu8TempData[5] & 0xff;
				nYObjAreaSize <<= 8;
				nYObjAreaSize |= pu8TempData[6] & 0xff;
				nYObjAreaSize = (int) Math.abs(((float) nYObjAreaSize * fYPageObjResRatio * m_fHeightDecrRatio) + 0.5D);
				break;

			default:
				break;
			}
			pTempTriplets = pTempTriplets.m_pNext;
		}

		int nXPos = 0;
		int nYPos = 0;
		// Position sums three terms, all times the page decrease ratio: the overlay offset, the
		// area offset scaled by the overlay-to-page ratio, and the object's offset inside the area
		// scaled by the object ratio. Outside a medium bitmap the page offset is added first.
		try {
			nXPos = 0;
			if (m_bMedBitmapStart)
				nXPos = (int) Math
						.abs((float) nXOvlySet * m_fWidthDecrRatio + (float) pstObjAreaPos.nXoaOset * m_fWidthDecrRatio
								* fPgOvlyXResRatio + (float) pstObjAreaPos.nOBPXoaOset * fXPageObjResRatio * m_fWidthDecrRatio + 0.5D);
			else
				nXPos = (int) Math
						.abs(m_fPagePosX + (float) nXOvlySet * m_fWidthDecrRatio + (float) pstObjAreaPos.nXoaOset
								* m_fWidthDecrRatio * fPgOvlyXResRatio + (float) pstObjAreaPos.nOBPXoaOset * fXPageObjResRatio
								* m_fWidthDecrRatio + 0.5D);
			nYPos = 0;
			if (m_bMedBitmapStart)
				nYPos = (int) Math
						.abs((float) nYOvlySet * m_fHeightDecrRatio + (float) pstObjAreaPos.nYoaOset * m_fHeightDecrRatio
								* fPgOvlyYResRatio + (float) pstObjAreaPos.nOBPYoaOset * fYPageObjResRatio * m_fHeightDecrRatio + 0.5D);
			else
				nYPos = (int) Math
						.abs(m_fPagePosY + (float) nYOvlySet * m_fHeightDecrRatio + (float) pstObjAreaPos.nYoaOset
								* m_fHeightDecrRatio * fPgOvlyYResRatio + (float) pstObjAreaPos.nOBPYoaOset * fYPageObjResRatio
								* m_fHeightDecrRatio + 0.5D);
			// Target size in pixels over image size in inches for each axis. The smaller of the
			// two is used, so the fitted image keeps its aspect ratio.
			float fHorizRatio = (float) nXObjAreaSize / ((float) pstIoca.m_nImgWidth / m_fXScrRes);
			float fVertRatio = (float) nYObjAreaSize / ((float) pstIoca.m_nImgHeight / m_fYScrRes);
			// Fitting applies only to page images (bOverlay false) whose area is narrower or
			// shorter than the image. Example: area 500×800, image 1000×1000, 96 per inch: the
			// ratios are 48 and 76.8, 48 is used, and the area becomes 500×500.
			if (!((nXObjAreaSize < pstIoca.m_nImgWidth) | (nYObjAreaSize < pstIoca.m_nImgHeight)) || bOverlay)
				;
			else {
				float fBestFitRatio = fHorizRatio;
				if (fBestFitRatio > fVertRatio)
					fBestFitRatio = fVertRatio;
				nXObjAreaSize = (int) ((fBestFitRatio * (float) pstIoca.m_nImgWidth) / m_fXScrRes + 0.5D);
				nYObjAreaSize = (int) ((fBestFitRatio * (float) pstIoca.m_nImgHeight) / m_fYScrRes + 0.5D);
			}
			// Clamped so the scaled image never exceeds the page bitmap.
			if (nXObjAreaSize > m_nAltPageWidth)
				nXObjAreaSize = m_nAltPageWidth;
			if (nYObjAreaSize > m_nAltPageHeight)
				nYObjAreaSize = m_nAltPageHeight;
		} catch (Exception ex) {
			nXObjAreaSize = m_nAltPageWidth;
			nYObjAreaSize = m_nAltPageHeight;
		}
		new MERGE();
		try {
			// Form overlay images are kept aside in m_biFormOverlay at the area size instead of
			// being merged.
			if (m_bFormOverlayImage) {
				m_biFormOverlay = pstIoca.bi;
				Stretch sst = new Stretch();
				m_biFormOverlay = sst.StretchImage(m_biFormOverlay, nXObjAreaSize, nYObjAreaSize);
			} else {

				// Images of 24 bits or more are rebuilt as an RGB image from the decoder's byte
				// triples, scaled and merged at the computed position.
				if (pstIoca.Attribs.nBitsPerPixel >= 24) {
					int nWidth = pstIoca.m_nImgWidth;
					BufferedImage bi24 = null;
					int nHeight = pstIoca.m_nImgHeight;
					int count = 0;
					bi24 = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
					// The int buffer of the RGB image is written directly, one packed pixel per
					// element in row order.
					int[] dataI = ((DataBufferInt) bi24.getRaster().getDataBuffer()).getData();
					int ii = 0;
					// wait until the decoder has delivered the pixel data
					while (pstIoca.Attribs.pu8ImageData == null) {
						Thread.sleep(40);
					}
					// Three source bytes make one pixel, the first in the red position and the
					// third in the blue. pu8ImageData must hold at least three bytes per pixel of
					// the image.
					for (int w = 0; w < dataI.length; w++) {

						dataI[w] = (((pstIoca.Attribs.pu8ImageData[ii++] & 0xff) << 16) | (((pstIoca.Attribs.pu8ImageData[ii++]) & 0xff) << 8)
								| ((pstIoca.Attribs.pu8ImageData[ii++]) & 0xff));

					}
					BufferedImage bi1 = new BufferedImage(nXObjAreaSize, nYObjAreaSize, BufferedImage.TYPE_INT_RGB);
					Graphics g = bi1.getGraphics();
					// drawImage scales the whole image to the area size before the merge.
					g.drawImage(bi24, 0, 0, nXObjAreaSize, nYObjAreaSize, null);
					MERGE.MergeImage(m_img, bi1, nXPos, nYPos);
				} else {
					// Lower depths are scaled by Stretch: 1-bit images directly, 4-bit images
					// after widening to 8-bit indices, 8-bit images directly.
					switch (pstIoca.Attribs.nBitsPerPixel) {
					case 1: // '\001'
						bi = sst.StretchImage(pstIoca.bi, nXObjAreaSize, nYObjAreaSize);
						break;

					case 4: // '\004'
						byte dest2[] = ((DataBufferByte) pstIoca.bi.getRaster().getDataBuffer()).getData();
						// After widening, the 8-bit indices are stretched and copied into an
						// indexed image that uses MERGE's palette; isOurClrTbl records that
						// palette choice on the page's attribute block.
						pstIoca.bi = sst.Convert4to8(pstIoca.bi);
						byte data8[] = ((DataBufferByte) pstIoca.bi.getRaster().getDataBuffer()).getData();
						data8 = sst.StretchImage_8Bit(data8, pstIoca.bi.getWidth(), pstIoca.bi.getHeight(), nXObjAreaSize,
								nYObjAreaSize);
						bi = new BufferedImage(nXObjAreaSize, nYObjAreaSize, BufferedImage.TYPE_BYTE_INDEXED, MERGE.GetColorModel());
						System.arraycopy(data8, 0, ((DataBufferByte) bi.getRaster().getDataBuffer()).getData(), 0, data8.length);
						m_IfdBlock.isOurClrTbl = true;
						break;

					case 8: // '\b'
						// For an 8-bit image on a page larger than the image, with an overlay of
						// nonzero MPO type, the page decrease ratios are reset from the first
						// image object against the page size. This changes the ratios for every
						// later placement on this page.
						if (m_nAltPageWidth > pstIoca.m_nImgWidth && m_nAltPageHeight > pstIoca.m_nImgHeight && m_pOverlays != null
								&& m_pOverlays.nMPOType != 0) {
							m_fWidthDecrRatio = (float) (m_pImgObjects.m_pstIoca.m_nImgWidth + 0.5D) / (float) m_pstPageDescriptor.nXpgSize;
							m_fHeightDecrRatio = (float) (m_pImgObjects.m_pstIoca.m_nImgHeight + 0.5D) / (float) m_pstPageDescriptor.nYpgSize;
						}
						// With such an overlay the area is also capped at the image's own size.
						if (nXObjAreaSize > pstIoca.m_nImgWidth && m_pOverlays != null && m_pOverlays.nMPOType != 0)
							nXObjAreaSize = pstIoca.m_nImgWidth;
						if (nYObjAreaSize > pstIoca.m_nImgHeight && m_pOverlays != null && m_pOverlays.nMPOType != 0)
							nYObjAreaSize = pstIoca.m_nImgHeight;
						// Without an area position the image is merged at its own size.
						if (pstObjAreaPos == null) {
							nXObjAreaSize = pstIoca.m_nImgWidth;
							nYObjAreaSize = pstIoca.m_nImgHeight;
							bi = sst.StretchImage(pstIoca.bi, nXObjAreaSize, nYObjAreaSize);
							break;
						} else {
							bi = sst.StretchImage(pstIoca.bi, nXObjAreaSize, nYObjAreaSize);
							break;
						}
					}
					MERGE.MergeImage(m_img, bi, nXPos, nYPos);
				}
				// bi is dropped so the scaled image is not kept after merging.
				bi = null;
			}
		} catch (Exception ee) {
			// Every exception in the conversion step is rethrown with its message and cause.
			throw new MSTViewerException(ee.getMessage(), ee);
		}
		return 0;

	}

	/**
	 * Locates a graphics object on the page the same way MergeImage does, from the resolution and
	 * size triplets and then the offsets. It marks that area in m_img with a yellow XOR fill; the
	 * graphics content itself is not drawn. Returns 0.
	 */
	public int MergeGrpObject(GRPOBJECT pGrpObject, BITMAPINFOHEADER stBmih, int nXOvlySet, int nYOvlySet, float fPgOvlyXResRatio,
			float fPgOvlyYResRatio, int nType, boolean bOverlay, boolean bFromPageSeg) {
		OBJAREAPOS pstObjAreaPos = pGrpObject.m_stObjEnvGroup.m_stObjAreaPos;
		TRIPLET pTriplets = new TRIPLET();
		TRIPLET pTempTriplets = new TRIPLET();
		pTriplets = pTempTriplets = pGrpObject.m_stObjEnvGroup.m_pObjAreaDescTriplets;
		int nTotTriplets = pGrpObject.m_stObjEnvGroup.nTotalObjAreaDescTriplets;
		byte pu8TempData[] = null;
		int nBCount = 0;
		int nObjAreaXRes = 0;
		int nObjAreaYRes = 0;
		int nXObjAreaSize = 0;
		int nYObjAreaSize = 0;
		float fXPageObjResRatio = 0.0F;
		float fYPageObjResRatio = 0.0F;
		// Same triplet decoding as MergeImage: resolution first, then the size scaled by the
		// resulting ratio.
		for (int i = 0; i < nTotTriplets; i++) {
			pu8TempData = pTempTriplets.m_pData;
			switch (pTempTriplets.m_nTripletID) {
			case 75: // 'K'
				nObjAreaXRes = pu8TempData[2] & 0xff;
				nObjAreaXRes <<= 8;
				nObjAreaXRes |= pu8TempData[3] & 0xff;
				if (pu8TempData[0] != 0) {
					nObjAreaXRes = (int) Math.abs((nObjAreaXRes * 2.54D) / 10D + 0.5D);
				} else {
					nObjAreaXRes = (int) Math.abs(nObjAreaXRes / 10D + 0.5D);
				}
				nObjAreaYRes = pu8TempData[4] & 0xff;
				nObjAreaYRes <<= 8;
				nObjAreaYRes |= pu8TempData[5] & 0xff;
				if (pu8TempData[0] != 0) {
					nObjAreaYRes = (int) Math.abs((nObjAreaYRes * 2.54D) / 10D + 0.5D);
				} else {
					nObjAreaYRes = (int) Math.abs(nObjAreaYRes / 10D + 0.5D);
				}
				fXPageObjResRatio = m_fXPageResInch / (float) nObjAreaXRes;
				fYPageObjResRatio = m_fYPageResInch / (float) nObjAreaYRes;
				break;

			case 76: // 'L'
				nXObjAreaSize = pu8TempData[1] & 0xff;
				nXObjAreaSize <<= 8;
				nXObjAreaSize |= pu8TempData[2] & 0xff;
				nXObjAreaSize <<= 8;
				nXObjAreaSize |= pu8TempData[3] & 0xff;
				nXObjAreaSize = (int) Math.abs(((float) nXObjAreaSize * fXPageObjResRatio * m_fWidthDecrRatio) + 0.5D);
				nYObjAreaSize = pu8TempData[4] & 0xff;
				nYObjAreaSize <<= 8;
				nYObjAreaSize |= pu8TempData[5] & 0xff;
				nYObjAreaSize <<= 8;
				nYObjAreaSize |= pu8TempData[6] & 0xff;
				nYObjAreaSize = (int) Math.abs(((float) nYObjAreaSize * fYPageObjResRatio * m_fHeightDecrRatio) + 0.5D);
				break;

			default:
				break;
			}
			pTempTriplets = pTempTriplets.m_pNext;
		}

		int nXPos = 0;
		int nYPos = 0;
		// Same position formula as MergeImage. Here pstObjAreaPos is read without a fallback, so
		// it must be present.
		if (m_bMedBitmapStart)
			nXPos = (int) Math.abs((float) nXOvlySet * m_fWidthDecrRatio + (float) pstObjAreaPos.nXoaOset * m_fWidthDecrRatio
					* fPgOvlyXResRatio + (float) pstObjAreaPos.nOBPXoaOset * fXPageObjResRatio * m_fWidthDecrRatio + 0.5D);
		else
			nXPos = (int) Math.abs(m_fPagePosX + (float) nXOvlySet * m_fWidthDecrRatio + (float) pstObjAreaPos.nXoaOset * m_fWidthDecrRatio
					* fPgOvlyXResRatio + (float) pstObjAreaPos.nOBPXoaOset * fXPageObjResRatio * m_fWidthDecrRatio + 0.5D);
		if (m_bMedBitmapStart)
			nYPos = (int) Math.abs((float) nYOvlySet * m_fHeightDecrRatio + (float) pstObjAreaPos.nYoaOset * m_fHeightDecrRatio
					* fPgOvlyYResRatio + (float) pstObjAreaPos.nOBPYoaOset * fYPageObjResRatio * m_fHeightDecrRatio + 0.5D);
		else
			nYPos = (int) Math.abs(m_fPagePosY + (float) nYOvlySet * m_fHeightDecrRatio + (float) pstObjAreaPos.nYoaOset * m_fHeightDecrRatio
					* fPgOvlyYResRatio + (float) pstObjAreaPos.nOBPYoaOset * fYPageObjResRatio * m_fHeightDecrRatio + 0.5D);
		Graphics g = m_img.getGraphics();
		// In XOR mode, filling the same area a second time restores the original pixels.
		g.setXORMode(Color.yellow);
		g.fillRect(nXPos, nYPos, nXObjAreaSize, nYObjAreaSize);
		return 0;
	}

	/**
	 * Performs the measuring half of page parsing for an MSModca caller. It picks the page
	 * descriptor, computes page resolution and size in inches, finds the medium gap and decodes
	 * the image objects. For an IOCA file it instead sizes the bitmap from the image's own
	 * resolution. Nothing is drawn, and a page that is a lone image returns right after
	 * ForSingleIoca.
	 */
	public void GetResolution(FileDownLoad fileDwnLd, boolean bFromThread, int nTotMedMaps, MEDMAP pMedMaps, OVERLAY pOutSideOvly,
			int nTotOutSideOvlys, DESCRIPTOR pstMediumDescriptor, MSTDocumentEngineCallbacks EngineCallbacks, MSModca modca) throws Exception {
		fileDownLoad = fileDwnLd;
		IMGOBJECT pstImgObject = m_pImgObjects;
		int dwReturn = 0;
		pstIoca = null;
		MSIoca pstMaxColorIoca = null;
		DESCRIPTOR pstDescriptor = null;
		OVERLAY pstOverlay = null;
		OVERLAY pPrevOverlay = null;
		pstOverlay = m_pOverlays;
		// Descriptor precedence: the first overlay's descriptor for a form overlay outside a
		// document, otherwise the page's, otherwise the medium's.
		if ((m_bFormOverlay != 0) && (!m_bDocPresent)) {
			pstDescriptor = m_pOverlays.pstPageDescriptor;
		} else {
			pstDescriptor = m_pstPageDescriptor;
		}
		if (pstDescriptor == null) {
			pstDescriptor = pstMediumDescriptor;
		}
		if (!m_bIsIoca) {
			// A nonzero result means the page was handled as one image, so the rest of the
			// measuring is skipped.
			dwReturn = ForSingleIoca(fileDwnLd, modca);
			if (dwReturn != 0)
				return;
			else {
				if (pstDescriptor == null) {
					m_pstPageDescriptor = new DESCRIPTOR();
					pstDescriptor = m_pstPageDescriptor;
				}
				// Example: 2400 units with base 0 give 240 per inch, so a page size of 2040 units
				// is 8.5 inches.
				if (pstDescriptor.nXpgBase == 0)
					m_fXPageResInch = (float) pstDescriptor.nXpgUnits * 1.0F / 10F;
				else
					m_fXPageResInch = ((float) pstDescriptor.nXpgUnits * 2.54F) / 10F;
				m_fPageSizeXInch = ((float) pstDescriptor.nXpgSize * 1.0F) / m_fXPageResInch;
				if (pstDescriptor.nYpgBase == 0)
					m_fYPageResInch = (float) pstDescriptor.nYpgUnits * 1.0F / 10F;
				else
					m_fYPageResInch = ((float) pstDescriptor.nYpgUnits * 2.54F) / 10F;
				m_fPageSizeYInch = ((float) pstDescriptor.nYpgSize * 1.0F) / m_fYPageResInch;
				// Finds the medium map whose eight-byte name matches the invoked one and converts
				// its offsets into the medium gap. The search runs over all nTotMedMaps maps.
				if (m_pu8InvkMedMapName != null && pstMediumDescriptor != null) {
					MEDMAP pTempMedMaps = pMedMaps;
					int nLoop = nTotMedMaps;
					if (nLoop > m_nPageNo - 1)
						nLoop = m_nPageNo - 1;
					for (int i = 0; i < nTotMedMaps; i++) {
						if (BinCompare(m_pu8InvkMedMapName, pTempMedMaps.pchMedMapName, 8)) {
							FindMedGap(pstMediumDescriptor, pTempMedMaps);
							break;
						}
						pTempMedMaps = pTempMedMaps.pNext;
					}
					// After the loop, a non-null pointer is measured again: the match, or the next
					// map when the list is longer than nTotMedMaps.
					if (pTempMedMaps != null)
						FindMedGap(pstMediumDescriptor, pTempMedMaps);
				}
				DecompImgObjects(fileDwnLd, bFromThread, pstMaxColorIoca);
				// A page with no image, raster or page-segment content is treated as text only:
				// the parent is flagged and the zoom is halved, 2.46 becoming 1.23.
				if (m_nTotalImgObjects == 0 && m_nTotalImImgObjects == 0 && m_nTotalPageSegments == 0) {
					modca.m_bIsParentOnlyPtoca = true;
					m_fIncActualSize = (float) ((double) m_fIncActualSize * 0.5D);
				}
			}
		} else {
			// IOCA file path: the single image defines the bitmap, sized from its resolution when
			// it has one.
			if (m_pImgObjects.m_pstIoca == null) {
				pstIoca = new MSIoca();
				pstIoca.m_bIsAfp = m_bIsAfp;
				m_pImgObjects.m_pstIoca = pstIoca;
			} else {
				pstIoca = m_pImgObjects.m_pstIoca;
			}
			dwReturn = ForSingleIoca(fileDwnLd, modca);
			// Example: width 1000 with m_nXRes 1000 gives 1000 / 25.4 × 96 + 0.5 → 3780 pixels; a
			// resolution of 0 keeps the image width.
			if (pstIoca.m_nXRes == 0)
				m_nAltPageWidth = pstIoca.m_nImgWidth;
			else
				m_nAltPageWidth = (int) ((double) pstIoca.m_nImgWidth / ((double) pstIoca.m_nXRes * 2.54D / 100D) * m_fXScrRes + 0.5D);
			if (pstIoca.m_nYRes == 0)
				m_nAltPageHeight = pstIoca.m_nImgHeight;
			else
				m_nAltPageHeight = (int) ((double) pstIoca.m_nImgHeight / ((double) pstIoca.m_nYRes * 2.54D / 100D) * m_fYScrRes + 0.5D);
			// These ratios map image pixels to bitmap pixels for later placements.
			m_fWidthDecrRatio = ((float) m_nAltPageWidth) / (float) pstIoca.m_nImgWidth;
			m_fHeightDecrRatio = (float) m_nAltPageHeight / (float) pstIoca.m_nImgHeight;
			m_nMaxBitsPerPixel = pstIoca.m_nBitsPerPixel;
		}
		return;
	}

	/**
	 * Handles a page that is exactly one image object, with no text, page segments or overlays
	 * other than annotations. It waits until the object's data position is known, decodes the
	 * image, records its resolution on modca and sets the bitmap's pels per meter. Returns 1 when
	 * the page was handled this way, 0 when it is not such a page.
	 */
	public int ForSingleIoca(FileDownLoad FileDwnLd, MSModca modca) throws Exception {
		// The object count must be exactly 1: at most 1 and not 0.
		if (m_nTotalOverlays - totalOverlays <= 0 && m_nTotalPtocaObjects <= 0 && m_nTotalImgObjects <= 1 && m_nTotalPageSegments <= 0
				&& m_nTotalImgObjects != 0) {
			pstIoca = m_pImgObjects.m_pstIoca;
			if (pstIoca == null) {
				pstIoca = new MSIoca();
				pstIoca.m_bIsAfp = m_bIsAfp;
				m_pImgObjects.m_pstIoca = pstIoca;
			}
			pstIoca.m_bImgObject = true;
			// wait until the image data position is known
			while (m_pImgObjects.m_nIPDPos == 0 && !m_bIsIoca)
				if (FileDwnLd.m_isException)
					throw FileDwnLd.m_Exception;
				else
					try {
						// Polls every 50 ms. A download error recorded on the FileDownLoad is
						// rethrown instead of waiting on, and interruptions of the sleep are
						// ignored.
						Thread.sleep(50);
					} catch (Exception localException) {
					}

			pstIoca.DecompIoca(FileDwnLd, false, m_bIsIoca, m_pImgObjects.m_nIPDPos);
			pstIoca.m_bImgObject = false;
			modca.m_bIsParentOnlyIoca = true;
			modca.m_fResolution = pstIoca.m_fImageXRes;
			// Example: 96 per inch at zoom 2.46 gives 96 × 2.46 × 100 / 2.54 + 0.5 → 9298 pels per
			// meter.
			m_pBitmapInfo.bmiHeader.biXPelsPerMeter = (int) (CSrcFile.m_fXScrRes * m_fIncActualSize * 100F / 2.54D + 0.5D);
			m_pBitmapInfo.bmiHeader.biYPelsPerMeter = (int) (CSrcFile.m_fYScrRes * m_fIncActualSize * 100F / 2.54D + 0.5D);
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Decodes every image object of the page and of each overlay far enough that bit depth and
	 * size are known before composition, and raises m_nMaxBitsPerPixel to the deepest image found.
	 * Pass 0 covers the page's own objects, pass i ≥ 1 the i-th overlay. Returns 0.
	 */
	public int DecompImgObjects(FileDownLoad fileDownLd, boolean bFromThread, MSIoca pMaxColorIoca) throws Exception {
		IMGOBJECT pstImgObject = null;
		OVERLAY pstPageOvly = null;
		OVERLAY pstOverlay = null;
		MSIoca pstIoca = null;
		int nLoop = m_nTotalOverlays + 1;
		int i = 0;
		do {
			if (i >= nLoop)
				break;
			int nTotImgObjects;
			if (i == 0) {
				nTotImgObjects = m_nTotalImgObjects;
				pstImgObject = m_pImgObjects;
			} else {
				// Overlay passes walk the overlay list in order. When an overlay refers to an
				// outside overlay, that one's objects are used instead.
				if (i == 1)
					pstPageOvly = m_pOverlays;
				else
					pstPageOvly = pstPageOvly.pNext;
				if (pstPageOvly.pOutSideOvly != null)
					pstOverlay = pstPageOvly.pOutSideOvly;
				else
					pstOverlay = pstPageOvly;
				nTotImgObjects = pstOverlay.nTotalImgObjects;
				// Form overlays bring a ready image, so their image objects are not decoded here.
				if (pstOverlay.bFormOverlay)
					nTotImgObjects = 0;
				pstImgObject = pstOverlay.pImgObjects;
			}
			// nTotImgObjects links are followed from the head, so the list must be at least that
			// long.
			for (int j = 0; j < nTotImgObjects; j++) {
				if (pstImgObject.m_pstIoca == null) {
					pstIoca = new MSIoca();
					pstIoca.m_bIsAfp = m_bIsAfp;
					pstImgObject.m_pstIoca = pstIoca;
				} else {
					pstIoca = pstImgObject.m_pstIoca;
				}
				if (pMaxColorIoca == null)
					pMaxColorIoca = pstIoca;
				// An object is decoded only while its depth, height or width is still 0, so
				// objects decoded earlier are not read again.
				if (pstIoca.m_nBitsPerPixel == 0 || pstIoca.m_nImgHeight == 0 || pstIoca.m_nImgWidth == 0) {
					pstIoca.m_bImgObject = true;
					pstIoca.m_bBWCreate = false;
					pstIoca.DecompressIoca(fileDownLoad, bFromThread, m_bIsIoca, pstImgObject.m_nIPDPos);
					pstIoca.m_bImgObject = false;
				}
				// The page-wide maximum depth decides the colour handling chosen later in
				// ParsePage.
				if (pstIoca.m_nBitsPerPixel > m_nMaxBitsPerPixel) {
					m_nMaxBitsPerPixel = pstIoca.m_nBitsPerPixel;
					pMaxColorIoca = pstIoca;
				}
				pstImgObject.m_bDecompressed = true;
				pstImgObject = pstImgObject.m_pNext;
			}

			i++;
		} while (true);
		return 0;
	}

	/**
	 * Merges the page's image objects and then each overlay's into m_img, in overlay order, so
	 * later overlays draw over earlier ones. Ordinary overlays go through MergeImage with their
	 * offsets and resolution ratios. Form overlays merge their prepared image, fitted to the page,
	 * and then release it.
	 */
	public void MergeImageObjects(boolean bPureOverlay) {
		IMGOBJECT pstImgObject = null;
		OVERLAY pstPageOvly = null;
		OVERLAY pstOverlay = null;
		int nLoop = m_nTotalOverlays + 1;
		int nOvlyXSize = 0;
		int nOvlyYSize = 0;
		int nOvlyXPos = 0;
		int nOvlyYPos = 0;
		int nOvlyXSet = 0;
		int nOvlyYSet = 0;
		for (int i = 0; i < nLoop; i++) {
			int nTotImgObjects;
			if (i == 0) {
				nTotImgObjects = m_nTotalImgObjects;
				pstImgObject = m_pImgObjects;
			} else {
				if (i == 1) {
					pstPageOvly = m_pOverlays;
				} else {
					pstPageOvly = pstPageOvly.pNext;
				}
				if (pstPageOvly.pOutSideOvly != null)
					pstOverlay = pstPageOvly.pOutSideOvly;
				else
					pstOverlay = pstPageOvly;
				// Form overlays keep their own scaling, so their ratios are 1.
				if (pstOverlay.bFormOverlay) {
					pstOverlay.fPgOvlyXResRatio = 1.0F;
					pstOverlay.fPgOvlyYResRatio = 1.0F;
				} else {
					// Overlay resolution follows the same base rule as the page. The ratio
					// converts overlay units into page units: page 240 over overlay 240 gives 1.0.
					float fXRes, fYRes;
					if (pstOverlay.pstPageDescriptor.nXpgBase > 0)
						fXRes = ((float) pstOverlay.pstPageDescriptor.nXpgUnits * 2.54F) / 10F;
					else
						fXRes = (float) pstOverlay.pstPageDescriptor.nXpgUnits / 10F;
					pstOverlay.fPgOvlyXResRatio = m_fXPageResInch / fXRes;
					if (pstOverlay.pstPageDescriptor.nYpgBase > 0)
						fYRes = ((float) pstOverlay.pstPageDescriptor.nYpgUnits * 2.54F) / 10F;
					else
						fYRes = (float) pstOverlay.pstPageDescriptor.nYpgUnits / 10F;
					pstOverlay.fPgOvlyYResRatio = m_fYPageResInch / fYRes;
					nOvlyXSize = (int) (((float) pstOverlay.pstPageDescriptor.nXpgSize * pstOverlay.fPgOvlyXResRatio) * m_fWidthDecrRatio);
					nOvlyYSize = (int) (((float) pstOverlay.pstPageDescriptor.nYpgSize * pstOverlay.fPgOvlyYResRatio) * m_fHeightDecrRatio);
					nOvlyXPos = pstOverlay.nXolOset;
					nOvlyYPos = pstOverlay.nYolOset;
					if (m_bMedBitmapStart)
						nOvlyXSet = (int) ((float) nOvlyXPos * m_fWidthDecrRatio);
					else
						nOvlyXSet = (int) (m_fPagePosX + (float) nOvlyXPos * m_fWidthDecrRatio);
					if (m_bMedBitmapStart)
						nOvlyYSet = (int) ((float) nOvlyYPos * m_fHeightDecrRatio);
					else
						nOvlyYSet = (int) (m_fPagePosY + (float) nOvlyYPos * m_fHeightDecrRatio);
					// The mixing-rule triplet is read here, but only MergePtocaObjects acts on its
					// result.
					GetMixingRule(pstOverlay.pPGDTriplets, pstOverlay.nTotalPGDTriplets);
				}
				nTotImgObjects = pstOverlay.nTotalImgObjects;
				pstImgObject = pstOverlay.pImgObjects;
			}
			for (int j = 0; j < nTotImgObjects; j++) {
				if (i > 0) {
					if (pstOverlay.bFormOverlay) {
						int nXPos = 0, nYPos = 0;
						if (m_bMedBitmapStart)
							nXPos = (int) ((float) pstOverlay.nXolOset * m_fWidthDecrRatio);
						else
							nXPos = (int) (m_fPagePosX + (float) pstOverlay.nXolOset * m_fWidthDecrRatio);
						if (m_bMedBitmapStart)
							nYPos = (int) ((float) pstOverlay.nYolOset * m_fHeightDecrRatio);
						else
							nYPos = (int) (m_fPagePosY + (float) pstOverlay.nYolOset * m_fHeightDecrRatio);
						int nSrcWidth = pstOverlay.pFormAttribs.m_FormImg.getWidth(null);
						int nSrcHeight = Math.abs(pstOverlay.pFormAttribs.m_FormImg.getHeight(null));
						int nDestWidth = nSrcWidth;
						int nDestHeight = nSrcHeight;
						boolean isOvlyResized = false;
						float fYRatio = 1.0F;
						// Fits the form image to the page. A side larger than the page gets
						// page/source and marks the overlay as resized. Otherwise source/page is
						// taken and that side is capped at the page size. The larger of the two
						// ratios is kept.
						if (m_nAltPageWidth < nSrcWidth) {
							fBestRatio = ((float) m_nAltPageWidth * 1.0F) / (float) nSrcWidth;
							isOvlyResized = true;
						} else {
							fBestRatio = ((float) nSrcWidth * 1.0F) / (float) m_nAltPageWidth;
							nSrcWidth = m_nAltPageWidth;
						}
						if (m_nAltPageHeight < nSrcHeight) {
							fYRatio = ((float) m_nAltPageHeight * 1.0F) / (float) nSrcHeight;
							isOvlyResized = true;
						} else {
							fYRatio = ((float) nSrcHeight * 1.0F) / (float) m_nAltPageHeight;
							nSrcHeight = m_nAltPageHeight;
						}
						if (fBestRatio < fYRatio)
							fBestRatio = fYRatio;
						if (pstOverlay.pFormAttribs.m_FormImg.getWidth(null) == 10 || fBestRatio > 0.99D) {
							fBestRatio = 1.0F;
						}
						// Example: a 2000×2600 form on a 1000×1300 page gives 0.5 for both sides,
						// so the destination is 1000×1300. A ratio above 0.99, or a form image 10
						// pixels wide, counts as 1.
						nDestWidth = (int) (fBestRatio * (float) nSrcWidth);
						nDestHeight = (int) (fBestRatio * (float) nSrcHeight);
						// For a pure overlay, the page bitmap itself is resized to the fit and the
						// form image is merged unscaled. Otherwise the form image is stretched to
						// the fit first.
						if (bPureOverlay || pstOverlay.check) {
							if (fBestRatio != 1.0F)
								m_img = sst.StretchImage(m_img, nDestWidth, nDestHeight);
							MERGE.MergeImage(m_img, pstOverlay.pFormAttribs.m_FormImg, nXPos, nYPos);
						} else {
							if (!pstOverlay.check && pstOverlay.pFormAttribs.m_FormImg.getWidth(null) == 10)
								MERGE.MergeImage(m_img, pstOverlay.pFormAttribs.m_FormImg, nXPos, nYPos);
							else {
								pstOverlay.pFormAttribs.m_FormImg = sst.StretchImage(pstOverlay.pFormAttribs.m_FormImg, nDestWidth,
										nDestHeight);
								BufferedImage xx = new BufferedImage(pstOverlay.pFormAttribs.m_FormImg.getWidth(),
										pstOverlay.pFormAttribs.m_FormImg.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
								Graphics g = xx.getGraphics();
								g.setXORMode(Color.white);
								g.drawImage(pstOverlay.pFormAttribs.m_FormImg, 0, 0, null);

								if (pstOverlay.nMPOType == 0) {
									MERGE.MergeImage(m_img, pstOverlay.pFormAttribs.m_FormImg, nXPos, nYPos);
								} else {
									MERGE.MergeImage(m_img, pstOverlay.pFormAttribs.m_FormImg, nXPos, nYPos);
								}
							}
						}
						// fBestRatio is later passed to CreateFont and multiplies text advances.
						// It goes back to 1 when the form was larger than the page or is 10 pixels
						// wide; otherwise the fit ratio stays in effect for the text.
						if (isOvlyResized || pstOverlay.pFormAttribs.m_FormImg.getWidth(null) == 10)
							fBestRatio = 1.0F;
						// The form image is released after merging and the overlay's MSModca link
						// is cleared, its image count set to 1 first.
						pstOverlay.pFormAttribs.m_FormImg = null;
						pstOverlay.pFormOvlyModca.m_nTotalImages = 1;
						pstOverlay.pFormOvlyModca = null;
					} else {
						// Ordinary overlay images use the overlay offset and ratios, and skip the
						// best-fit shrink because bOverlay is true.
						MergeImage(pstImgObject, m_pBitmapInfo.bmiHeader, pstOverlay.nXolOset, pstOverlay.nYolOset,
								pstOverlay.fPgOvlyXResRatio, pstOverlay.fPgOvlyYResRatio, pstOverlay.nMPOType, true, false);
					}
				} else {
					// Page images use no offset and ratios of 1.
					MergeImage(pstImgObject, m_pBitmapInfo.bmiHeader, 0, 0, 1.0F, 1.0F, 0, false, false);
				}
				if (pstImgObject != null)
					pstImgObject = pstImgObject.m_pNext;

			}

		}

	}

	/**
	 * Same page-then-overlays walk as MergeImageObjects, for graphics objects. Page objects and
	 * ordinary overlay objects are only marked by MergeGrpObject. A form overlay's image is
	 * merged, and binary images are first stretched to the whole page.
	 */
	public void MergeGraphicObjects() {
		GRPOBJECT pstGrpObject = null;
		OVERLAY pstPageOvly = null;
		OVERLAY pstOverlay = null;
		int nLoop = m_nTotalOverlays + 1;
		int nOvlyXSize = 0;
		int nOvlyYSize = 0;
		int nOvlyXPos = 0;
		int nOvlyYPos = 0;
		int nOvlyXSet = 0;
		int nOvlyYSet = 0;
		for (int i = 0; i < nLoop; i++) {
			int nTotGrpObjects;
			if (i == 0) {
				nTotGrpObjects = m_nTotalGrpObjects;
				pstGrpObject = m_pGrpObjects;
			} else {
				if (i == 1)
					pstPageOvly = m_pOverlays;
				else
					pstPageOvly = pstPageOvly.pNext;
				if (pstPageOvly.pOutSideOvly != null)
					pstOverlay = pstPageOvly.pOutSideOvly;
				else
					pstOverlay = pstPageOvly;
				if (pstOverlay.bFormOverlay) {
					pstOverlay.fPgOvlyXResRatio = 1.0F;
					pstOverlay.fPgOvlyYResRatio = 1.0F;
				} else {
					float fXRes, fYRes;
					if (pstOverlay.pstPageDescriptor.nXpgBase > 0)
						fXRes = ((float) pstOverlay.pstPageDescriptor.nXpgUnits * 2.54F) / 10F;
					else
						fXRes = (float) pstOverlay.pstPageDescriptor.nXpgUnits / 10F;
					pstOverlay.fPgOvlyXResRatio = m_fXPageResInch / fXRes;
					if (pstOverlay.pstPageDescriptor.nYpgBase > 0)
						fYRes = ((float) pstOverlay.pstPageDescriptor.nYpgUnits * 2.54F) / 10F;
					else
						fYRes = (float) pstOverlay.pstPageDescriptor.nYpgUnits / 10F;
					pstOverlay.fPgOvlyYResRatio = m_fYPageResInch / fYRes;
					nOvlyXSize = (int) (((float) pstOverlay.pstPageDescriptor.nXpgSize * pstOverlay.fPgOvlyXResRatio) * m_fWidthDecrRatio);
					nOvlyYSize = (int) (((float) pstOverlay.pstPageDescriptor.nYpgSize * pstOverlay.fPgOvlyYResRatio) * m_fHeightDecrRatio);
					nOvlyXPos = pstOverlay.nXolOset;
					nOvlyYPos = pstOverlay.nYolOset;
					if (m_bMedBitmapStart)
						nOvlyXSet = (int) ((float) nOvlyXPos * m_fWidthDecrRatio);
					else
						nOvlyXSet = (int) (m_fPagePosX + (float) nOvlyXPos * m_fWidthDecrRatio);
					if (m_bMedBitmapStart)
						nOvlyYSet = (int) ((float) nOvlyYPos * m_fHeightDecrRatio);
					else
						nOvlyYSet = (int) (m_fPagePosY + (float) nOvlyYPos * m_fHeightDecrRatio);
					GetMixingRule(pstOverlay.pPGDTriplets, pstOverlay.nTotalPGDTriplets);
				}
				nTotGrpObjects = pstOverlay.nTotalGrpObjects;
				pstGrpObject = pstOverlay.pGrpObjects;
			}
			for (int j = 0; j < nTotGrpObjects; j++) {
				if (i > 0) {
					if (pstOverlay.bFormOverlay) {
						int nXPos = 0, nYPos = 0;
						if (m_bMedBitmapStart)
							nXPos = (int) ((float) pstOverlay.nXolOset * m_fWidthDecrRatio);
						else
							nXPos = (int) (m_fPagePosX + (float) pstOverlay.nXolOset * m_fWidthDecrRatio);
						if (m_bMedBitmapStart)
							nYPos = (int) ((float) pstOverlay.nYolOset * m_fHeightDecrRatio);
						else
							nYPos = (int) (m_fPagePosY + (float) pstOverlay.nYolOset * m_fHeightDecrRatio);
						int nSrcWidth = pstOverlay.pFormAttribs.m_FormImg.getWidth(null);
						int nSrcHeight = Math.abs(pstOverlay.pFormAttribs.m_FormImg.getHeight(null));
						// binary form images are scaled to the whole page
						if (pstOverlay.pFormAttribs.m_FormImg.getType() == 12)
							pstOverlay.pFormAttribs.m_FormImg = sst.StretchImage(pstOverlay.pFormAttribs.m_FormImg, m_nAltPageWidth,
									m_nAltPageHeight);
						// MPO type 0 places the form at the bitmap origin; other types place it at
						// the overlay offset.
						if (pstOverlay.nMPOType == 0) {
							MERGE.MergeImage(m_img, pstOverlay.pFormAttribs.m_FormImg, 0, 0);
						} else {
							MERGE.MergeImage(m_img, pstOverlay.pFormAttribs.m_FormImg, nXPos, nYPos);
						}
						pstOverlay.pFormAttribs.m_FormImg = null;
						pstOverlay.pFormOvlyModca.m_nTotalImages = 1;
						pstOverlay.pFormOvlyModca = null;
					} else {
						MergeGrpObject(pstGrpObject, m_pBitmapInfo.bmiHeader, pstOverlay.nXolOset, pstOverlay.nYolOset,
								pstOverlay.fPgOvlyXResRatio, pstOverlay.fPgOvlyYResRatio, pstOverlay.nMPOType, true, false);
					}
				} else {
					MergeGrpObject(pstGrpObject, m_pBitmapInfo.bmiHeader, 0, 0, 1.0F, 1.0F, 0, false, false);
				}
				if (pstGrpObject != null) {
					pstGrpObject = pstGrpObject.m_pNext;
				}
			}

		}
	}

	/**
	 * Prepares the text objects of the page and of each overlay for drawing. Each gets an MSPtoca
	 * with the text descriptor's resolution and a flag, taken from the font-map triplets, saying
	 * whether its text is EBCDIC; its text is extracted unless that was done already.
	 * MergePtocaObjects reads the extracted text axes, so this must run first. Returns 0.
	 */
	public int ExtractPtocaObjects(FileDownLoad FileDwnLd) throws Exception {
		PTOCAOBJ pstPtocaObject = null;
		OVERLAY pstPageOvly = null;
		OVERLAY pstOverlay = null;
		int nLoop = m_nTotalOverlays + 1;
		for (int i = 0; i < m_nTotalOverlays + 1; i++) {
			int nTotPtocaObjects;
			if (i == 0) {
				nTotPtocaObjects = m_nTotalPtocaObjects;
				pstPtocaObject = m_pPtocaObjects;
			} else {
				if (i == 1)
					pstPageOvly = m_pOverlays;
				else
					pstPageOvly = pstPageOvly.pNext;
				if (pstPageOvly.pOutSideOvly != null)
					pstOverlay = pstPageOvly.pOutSideOvly;
				else
					pstOverlay = pstPageOvly;
				nTotPtocaObjects = pstOverlay.nTotalPtocaObjects;
				pstPtocaObject = pstOverlay.pPtocaObjects;
			}
			for (int j = 0; j < nTotPtocaObjects;) {
				MSPtoca pstPtoca;
				if (pstPtocaObject.pPtoca != null)
					pstPtoca = pstPtocaObject.pPtoca;
				else
					pstPtoca = new MSPtoca();
				// Resolution is units/10 from the overlay's or the page's text descriptor. Without
				// a page descriptor the MSPtoca keeps its defaults.
				if (i != 0) {
					pstPtoca.m_fXResInch = (float) pstOverlay.pstPtocaDescriptor.u16XPUniVl / 10F;
					pstPtoca.m_fYResInch = (float) pstOverlay.pstPtocaDescriptor.u16YPUniVl / 10F;
				} else if (m_pstPtocaDescriptor != null) {
					pstPtoca.m_fXResInch = (float) m_pstPtocaDescriptor.u16XPUniVl / 10F;
					pstPtoca.m_fYResInch = (float) m_pstPtocaDescriptor.u16YPUniVl / 10F;
				}
				TRIPLET pstTriplets;
				int nTotTriplets;
				if (i != 0) {
					pstTriplets = pstOverlay.pMCFTriplets;
					nTotTriplets = pstOverlay.nTotalMCFTriplets;
				} else {
					pstTriplets = m_pMCFTriplets;
					nTotTriplets = m_nTotalMCFTriplets;
				}
				boolean bIsEbcdic = true;
				boolean temp = false;
				// The flag is recomputed for every triplet with ID 2, so the last one decides. A
				// value of 3 at data byte 4 or 2, or 4 at byte 4 with 0 at byte 2, means not
				// EBCDIC.
				for (int k = 0; k < nTotTriplets; k++) {
					if (pstTriplets.m_nTripletID == 2) {
						// A triplet matching this exact byte sequence in an AFP document forces
						// non-EBCDIC, whatever later triplets say.
						if ((pstTriplets.m_pData[0] & 0xff) == 134
								&& (((pstTriplets.m_pData[1] & 0xff) == 0)
										&& (((pstTriplets.m_pData[2] & 0xff) == 195)
												&& (((pstTriplets.m_pData[3] & 0xff) == 240 && (pstTriplets.m_pData[4] & 0xff) == 244
														&& (pstTriplets.m_pData[5] & 0xff) == 242 && (pstTriplets.m_pData[6] & 0xff) == 240
														&& (pstTriplets.m_pData[7] & 0xff) == 240 && (pstTriplets.m_pData[8] & 0xff) == 194) && (pstTriplets.m_pData[9] & 0xff) == 240))) && m_bIsAfp)
							temp = true;
						if ((pstTriplets.m_pData[4] == 3) || (pstTriplets.m_pData[2] == 3)
								|| ((pstTriplets.m_pData[4] == 4) && (pstTriplets.m_pData[2] == 0)))
							bIsEbcdic = false;
						else
							bIsEbcdic = true;
					}
					pstTriplets = pstTriplets.m_pNext;
				}

				if (temp)
					bIsEbcdic = false;
				pstPtoca.m_bIsEbcdic = bIsEbcdic;
				pstPtocaObject.pPtoca = pstPtoca;
				// Objects already marked as extracted keep their text; the others are read from
				// their data position.
				if (!pstPtocaObject.bExtracted)
					pstPtoca.ExtractText(FileDwnLd, pstPtocaObject.nIPDPos, g2D, this, ptocaIndexes);

				pstPtocaObject = pstPtocaObject.pNext;
				j++;
			}

		}

		return 0;
	}

	/**
	 * Turns a text box in page pixels into a device point and draws either one character or a
	 * whole run there. It adds the page offset, arranges the box for the inline and baseline
	 * orientations, scales by m_Scale and rotates by m_Rotation quarter turns within m_iWidth ×
	 * m_iHeight. Drawing is at the left edge, with the bottom raised by the descent. Exceptions
	 * are swallowed, so a failing run is skipped.
	 */
	public void DrawTextUpdate(RECT Rect, PTOCATEXT pTempText, char pchTextParam[], int nTextPosition, boolean bIsCharDraw, Graphics g2d,
			int nFontDescent, int nFontAscent, int size, Rectangle rBoundary) {
		RECT AppRect;
		if (g2d instanceof JPDFGraphics) {
			bSkipTransform = true;
		}
		try {
			bSkipTransform = true;
			FontMetrics stTextMetrics = null;
			AppRect = new RECT();
			AppRect.right = 0;
			AppRect.left = 0;
			AppRect.bottom = 0;
			AppRect.top = 0;
			// Inside a medium bitmap the box starts at the origin; otherwise it starts at the page
			// offset.
			if (!m_bMedBitmapStart) {
				AppRect.left = (int) (m_fPagePosX + 0.5F);
				AppRect.right = (int) (m_fPagePosX + 0.5F);
				AppRect.bottom = (int) (m_fPagePosY + 0.5F);
				AppRect.top = (int) (m_fPagePosY + 0.5F);
			}
			// Each inline orientation value swaps or mirrors the box's sides against the page
			// width or height. Baseline value 23040 or 34560 mirrors the other axis, using five
			// character advances as the extent.
			switch (pTempText.u16Iorntion) {
			case 11520:
				AppRect.top += Rect.left;
				AppRect.bottom += Rect.right;
				switch (pTempText.u16Borntion) {
				case 23040:
					AppRect.left = (int) (AppRect.left + (m_nAltPageWidth - m_fPagePosX - Rect.bottom));
					AppRect.right = (int) (AppRect.right
							+ (m_nAltPageWidth - m_fPagePosX - Rect.bottom + m_fCharIncrement * 5F + 0.5D));
					break;

				default:
					AppRect.left += Rect.bottom;
					AppRect.right = (int) (AppRect.right + (Rect.bottom + m_fCharIncrement * 5F + 0.5D));
					break;
				}
				break;

			case 21504:
				AppRect.right += m_nAltPageWidth - Rect.left;
				AppRect.left += m_nAltPageWidth - Rect.right;
				switch (pTempText.u16Borntion) {
				case 23040:
					AppRect.top = (int) (AppRect.top + (m_nAltPageHeight - m_fPagePosY - Rect.bottom));
					AppRect.bottom = (int) (AppRect.bottom
							+ (m_nAltPageHeight - m_fPagePosY - Rect.bottom + m_fCharIncrement * 5F + 0.5D));
					break;

				default:
					AppRect.top += Rect.bottom;
					AppRect.bottom = (int) (AppRect.bottom + (Rect.bottom + m_fCharIncrement * 5F + 0.5D));
					break;
				}
				break;

			case 34560:
				AppRect.bottom += m_nAltPageHeight - Rect.left;
				AppRect.top += m_nAltPageHeight - Rect.right;
				switch (pTempText.u16Borntion) {
				case 23040:
					AppRect.right = (int) (AppRect.right + (m_nAltPageWidth - m_fPagePosX - Rect.bottom));
					AppRect.left = (int) (AppRect.left
							+ (m_nAltPageWidth - m_fPagePosX - Rect.bottom - m_fCharIncrement * 5F + 0.5D));
					break;

				default:
					AppRect.right += Rect.bottom;
					AppRect.left = (int) (AppRect.left + (Rect.bottom - m_fCharIncrement * 5F + 0.5D));
					break;
				}
				break;

			default:
				AppRect.left += Rect.left;
				AppRect.right += Rect.right;
				switch (pTempText.u16Borntion) {
				case 34560:
					AppRect.top = (int) (AppRect.top
							+ (m_nAltPageHeight - m_fPagePosY - Rect.bottom - m_fCharIncrement * 5F + 0.5D));
					AppRect.top = (int) (AppRect.top + (m_nAltPageHeight - m_fPagePosY - m_fCharIncrement * 5F + 0.5D));
					AppRect.bottom = (int) (AppRect.bottom + (m_nAltPageHeight - m_fPagePosY - Rect.bottom));
					break;

				default:
					AppRect.top += Rect.top;
					AppRect.bottom += Rect.bottom;
					break;
				}
				break;
			}

			// The anchor is the box's left edge and its bottom less the font descent, scaled and
			// rounded.
			int x1 = (int) (AppRect.left * m_Scale + 0.5D);
			int y1 = (int) ((AppRect.bottom - nFontDescent) * m_Scale + 0.5D);
			int temp = 0;
			// Quarter-turn rotation of the point. Example with m_iHeight 1000: case 1 turns (100,
			// 200) into (800, 100); case 2 mirrors both axes.
			switch (m_Rotation) {
			case 1:
				temp = x1;
				x1 = m_iHeight - y1;
				y1 = temp;
				break;
			case 2:
				x1 = m_iWidth - x1;
				y1 = m_iHeight - y1;
				break;
			case 3:
				temp = y1;
				y1 = m_iWidth - x1;
				x1 = temp;
			}
			if (!bSkipTransform) {
				((Graphics2D) g2d).translate(x1, y1);
				((Graphics2D) g2d).rotate((Math.PI / 2D) * m_Rotation);
			}
			// Character mode draws only pchTextParam[nTextPosition].
			if (bIsCharDraw) {
				g2d.drawChars(pchTextParam, nTextPosition, 1, x1, y1);
			}

			else {
				stTextMetrics = g2d.getFontMetrics();
				int charwidth = stTextMetrics.charsWidth(pTempText.pchText, 0, pTempText.size);
				// The loop condition reduces to the run's width exceeding the boundary width, and
				// each pass drops one character and measures again. The run is drawn only when its
				// baseline lies above the boundary's bottom edge.
				if (rBoundary != null) {
					// shorten the text until it fits into the boundary
					while (rBoundary.x + charwidth > rBoundary.x + rBoundary.width) {

						size--;
						charwidth = stTextMetrics.charsWidth(pTempText.pchText, 0, size);

					}

					if (y1 < rBoundary.y + rBoundary.height) {
						g2d.drawChars(pTempText.pchText, 0, size - 1, x1, y1);

					}
				} else {
					g2d.drawChars(pTempText.pchText, 0, size, x1, y1);

				}
			}
			if (!bSkipTransform) {
				((Graphics2D) g2d).rotate(-(Math.PI / 2D) * m_Rotation);
				((Graphics2D) g2d).translate(-x1, -y1);
			}
		} catch (Exception e) {
		}
		// Cleared on every exit, so the flag never carries over to the next call.
		bSkipTransform = false;
	}

	/**
	 * Draws nTotPtocaObjects extracted text objects by walking each object's text-axis list. An
	 * entry without text is a rule, drawn as a run of one-pixel lines in a colour taken from its
	 * pen code. An entry with text gets a font from CreateFont, a colour from its text code and a
	 * box, and is passed to DrawTextUpdate as a whole run or one character at a time. Returns 0.
	 */
	public int DrawPtocaObjects(int nTotPtocaObjects, PTOCAOBJ pstPtocaObject, TRIPLET pMCFTriplets, OVERLAY pstOverlay, int nIIndex,
			Graphics g2d, Rectangle rBoundary) {
		FontMetrics stTextMetrics = null;
		CModcaFont stFont = new CModcaFont();
		PASSPARAM parm = new PASSPARAM();
		TEXTAXIS pTempTextAxis = null;
		boolean bCharRotate = false;
		boolean bIsCenter = false;
		int nCharWidth = 0;
		int nOvlyXPos = 0;
		int nOvlyYPos = 0;
		int nCurColor = 0;
		RECT Rect = new RECT();
		RECT AppRect = new RECT();
		// Overlay content is offset by the overlay's position in page units.
		if (pstOverlay != null) {
			nOvlyXPos = pstOverlay.nXolOset;
			nOvlyYPos = pstOverlay.nYolOset;
		}
		// Each object's pPtoca must be set, as ExtractPtocaObjects or CreateMediumBitmap leave it.
		for (int j = 0; j < nTotPtocaObjects; j++) {
			pTempTextAxis = pstPtocaObject.pPtoca.m_pTextAxis;
			Rect.bottom = -100;
			int nNoHeightLineCount = 0;
			int nTextCount = 0;
			int nCurXPos = 0;
			int nCurYPos = 0;
			// Each object starts out treated as Courier until CreateFont reports otherwise.
			boolean bIsCourier = true;
			while (pTempTextAxis != null) {
				PTOCATEXT pTempText = pTempTextAxis.pTextObj;
				DRAWAXIS pTempDrawAxis = pTempTextAxis.pAxis;
				// If the form overlay's descriptor uses other X units than the page, fonts are
				// scaled by 2.54 times their ratio; otherwise fIncrRatio keeps its last value.
				if (pDesc != null && m_pstPageDescriptor != null && m_pstPageDescriptor.nXpgUnits != pDesc.nXpgUnits)
					fIncrRatio = (float) (2.54D * m_pstPageDescriptor.nXpgUnits / pDesc.nXpgUnits);
				if (pTempText == null) {
					// Codes 1–6 and 16, plain or with the high byte set, give fixed colours; any
					// other code gives black.
					switch (pTempDrawAxis.u16PenColor) {
					case 1: // '\001'
					case 65281:
						g2d.setColor(new Color(0, 0, 192));
						break;

					case 2: // '\002'
					case 65282:
						g2d.setColor(new Color(192, 0, 0));
						break;

					case 3: // '\003'
					case 65283:
						g2d.setColor(new Color(192, 0, 192));
						break;

					case 4: // '\004'
					case 65284:
						g2d.setColor(new Color(0, 192, 0));
						break;

					case 5: // '\005'
					case 65285:
						g2d.setColor(new Color(0, 182, 181));
						break;

					case 6: // '\006'
					case 65286:
						g2d.setColor(new Color(181, 182, 0));
						break;

					case 16: // '\020'
					case 65296:
						g2d.setColor(new Color(144, 48, 0));
						break;

					default:
						g2d.setColor(new Color(0, 0, 0));
						break;
					}
					int nWidth = pTempDrawAxis.n16RWidth;
					// a negative rule width draws the extra lines in the opposite direction
					int nMulti = 1;
					if (nWidth < 0)
						nMulti = -1;
					int nTemp = Math.abs(nWidth);
					if (nTemp > 15)
						nTemp >>= 4;
					else
						nTemp /= 2;
					// Rule start: the baseline coordinate plus the overlay offset, in page units,
					// times the decrease ratio. Relative inline moves add up on nCurXPos, while an
					// absolute position or a baseline change resets it.
					int nYPos = (int) ((float) (nOvlyYPos + pTempDrawAxis.nBc) * m_fHeightDecrRatio);
					if (pTempDrawAxis.nRlMvInline != 0)
						nCurXPos = (int) ((float) nCurXPos + (float) pTempDrawAxis.nRlMvInline * m_fWidthDecrRatio);
					if (pTempDrawAxis.bAbsIlPos || pTempDrawAxis.bYPosChange)
						nCurXPos = (int) ((float) (nOvlyXPos + pTempDrawAxis.nIc) * m_fWidthDecrRatio);
					int nDestX;
					int nDestY;
					// A rule on the inline axis runs horizontally for its length; otherwise it
					// runs downward from its start.
					if (pTempDrawAxis.bIAxis) {
						nDestX = nCurXPos + (int) (((float) pTempDrawAxis.nRLength * m_fWidthDecrRatio) + 0.5D);
						nDestY = nYPos;
					} else {
						nDestX = nCurXPos;
						nDestY = (int) ((float) (nOvlyYPos + pTempDrawAxis.nBc + pTempDrawAxis.nRLength) * m_fHeightDecrRatio + 0.5D);
					}
					// Thickness in lines comes from the rule width: width/1440 inch times screen
					// resolution, zoom, ratio and 11. Example: width 10 at 96 per inch, zoom 2.46
					// and ratio 1 gives 18 lines. There is never fewer than 1.
					int nLoop = (int) Math.abs(nWidth / 1440D * m_fXScrRes * m_fIncActualSize * m_fWidthDecrRatio * 11D + 0.5D);
					if (nLoop < 1)
						nLoop = 1;
					if (nCurColor == 7)
						nLoop = 1;
					int temp = 0;
					// Horizontal rules are thickened by stepping y one pixel per line, vertical
					// ones by stepping x. Each line end is scaled and rotated the same way as text
					// points.
					if (nDestX - nCurXPos != 0) {
						for (int k = 0; k < nLoop; k++) {
							int x1;
							int x2;
							int y1;
							int y2;
							if (m_bMedBitmapStart) {
								x1 = (int) ((double) nCurXPos * m_Scale + 0.5D);
								y1 = (int) ((double) (nYPos + nMulti * k) * m_Scale + 0.5D);
								x2 = (int) ((double) nDestX * m_Scale + 0.5D);
								y2 = (int) ((double) (nYPos + nMulti * k) * m_Scale + 0.5D);
							} else {
								x1 = (int) ((double) (m_fPagePosX + (float) nCurXPos) * m_Scale + 0.5D);
								y1 = (int) ((double) (m_fPagePosY + (float) nYPos + (float) (nMulti * k)) * m_Scale + 0.5D);
								x2 = (int) ((double) (m_fPagePosX + (float) nDestX) * m_Scale + 0.5D);
								y2 = (int) ((double) (m_fPagePosY + (float) nYPos + (float) (nMulti * k)) * m_Scale + 0.5D);
							}
							switch (m_Rotation) {
							case 1:
								temp = x1;
								x1 = m_iHeight - y1;
								y1 = temp;
								temp = x2;
								x2 = m_iHeight - y2;
								y2 = temp;
								break;
							case 2:
								x1 = m_iWidth - x1;
								y1 = m_iHeight - y1;
								x2 = m_iWidth - x2;
								y2 = m_iHeight - y2;
								break;
							case 3:
								temp = y1;
								y1 = m_iWidth - x1;
								x1 = temp;
								temp = y2;
								y2 = m_iWidth - x2;
								x2 = temp;
							}
							g2d.drawLine(x1, y1, x2, y2);
						}

					} else {
						for (int k = 0; k < nLoop; k++) {
							int x1;
							int x2;
							int y1;
							int y2;
							if (m_bMedBitmapStart) {
								x1 = (int) ((double) (nCurXPos + nMulti * k) * m_Scale + 0.5D);
								y1 = (int) ((double) nYPos * m_Scale + 0.5D);
								x2 = (int) ((double) (nCurXPos + nMulti * k) * m_Scale + 0.5D);
								y2 = (int) ((double) nDestY * m_Scale + 0.5D);
							} else {
								x1 = (int) ((double) (m_fPagePosX + (float) nCurXPos + (float) (nMulti * k)) * m_Scale + 0.5D);
								y1 = (int) ((double) (m_fPagePosY + (float) nYPos) * m_Scale + 0.5D);
								x2 = (int) ((double) (m_fPagePosX + (float) nCurXPos + (float) (nMulti * k)) * m_Scale + 0.5D);
								y2 = (int) ((double) (m_fPagePosY + (float) nDestY) * m_Scale + 0.5D);
							}
							switch (m_Rotation) {
							case 1:
								temp = x1;
								x1 = m_iHeight - y1;
								y1 = temp;
								temp = x2;
								x2 = m_iHeight - y2;
								y2 = temp;
								break;
							case 2:
								x1 = m_iWidth - x1;
								y1 = m_iHeight - y1;
								x2 = m_iWidth - x2;
								y2 = m_iHeight - y2;
								break;
							case 3:
								temp = y1;
								y1 = m_iWidth - x1;
								x1 = temp;
								temp = y2;
								y2 = m_iWidth - x2;
								x2 = temp;
							}
							g2d.drawLine(x1, y1, x2, y2);
						}

					}

				} else {
					// Overlay text passes its overlay to CreateFont; page text (nIIndex 0) passes
					// none. PASSPARAM carries the running font state into CreateFont and back, so
					// the width, Courier and centring flags persist from one text entry to the
					// next.
					if (nIIndex != 0) {
						parm.nCharWidth = nCharWidth;
						parm.bIsCourier = bIsCourier;
						parm.bIsCenter = bIsCenter;
						parm.bIsAfp = m_bIsAfp;
						parm.bCharRotate = bCharRotate;
						parm.fDesiredCharWidth = m_fDesiredCharWidth;
						parm.nFontWidthPixels = m_nFontWidthPixels;
						parm.nFontHeightPixels = m_nFontHeightPixels;
						stFont.CreateFont(pstOverlay, pMCFTriplets, m_nTotalMCFTriplets, m_pMcf1, m_nTotalMCF1, pTempText.u8LID,
								null, pTempText.u16Iorntion, pTempText.u16Borntion, m_fIncActualSize, parm, g2d, m_Scale, fIncrRatio,
								fBestRatio);
						nCharWidth = parm.nCharWidth;
						bIsCourier = parm.bIsCourier;
						bIsCenter = parm.bIsCenter;
						m_bIsAfp = parm.bIsAfp;
						bCharRotate = parm.bCharRotate;
						m_fDesiredCharWidth = parm.fDesiredCharWidth;
						m_nFontWidthPixels = parm.nFontWidthPixels;
						m_nFontHeightPixels = parm.nFontHeightPixels;
					} else {
						parm.nCharWidth = nCharWidth;
						parm.bIsCourier = bIsCourier;
						parm.bIsCenter = bIsCenter;
						parm.bIsAfp = m_bIsAfp;
						parm.bCharRotate = bCharRotate;
						parm.fDesiredCharWidth = m_fDesiredCharWidth;
						parm.nFontWidthPixels = m_nFontWidthPixels;
						parm.nFontHeightPixels = m_nFontHeightPixels;
						stFont.CreateFont(null, pMCFTriplets, m_nTotalMCFTriplets, m_pMcf1, m_nTotalMCF1, pTempText.u8LID, null,
								pTempText.u16Iorntion, pTempText.u16Borntion, m_fIncActualSize, parm, g2d, m_Scale, fIncrRatio, fBestRatio);
						nCharWidth = parm.nCharWidth;
						bIsCourier = parm.bIsCourier;
						bIsCenter = parm.bIsCenter;
						m_bIsAfp = parm.bIsAfp;
						bCharRotate = parm.bCharRotate;
						m_fDesiredCharWidth = parm.fDesiredCharWidth;
						m_nFontWidthPixels = parm.nFontWidthPixels;
						m_nFontHeightPixels = parm.nFontHeightPixels;
					}
					// Estimated character height: 0.12 × character width for Courier, 3 ×
					// character width otherwise.
					float fCharHeight;
					if (bIsCourier)
						fCharHeight = (float) ((double) m_fDesiredCharWidth * 0.12D);
					else
						fCharHeight = 3F * m_fDesiredCharWidth;
					// Text colour codes follow the same scheme as rule colours, with slightly
					// different shades.
					switch (pTempText.u16TextColor) {
					case 1:
					case 65281:
						g2d.setColor(new Color(0, 0, 181));
						break;
					case 2:
					case 65282:
						g2d.setColor(new Color(181, 0, 0));
						break;

					case 3:
					case 65283:
						g2d.setColor(new Color(181, 0, 181));
						break;

					case 4:
					case 65284:
						g2d.setColor(new Color(0, 182, 0));
						break;

					case 5:
					case 65285:
						g2d.setColor(new Color(0, 182, 181));
						break;

					case 6:
					case 65286:
						g2d.setColor(new Color(182, 182, 0));
						break;
					case 16:
					case 65296:
						g2d.setColor(new Color(100, 100, 0));
						break;
					default:
						g2d.setColor(new Color(0, 0, 0));
						break;
					}
					byte u8PrevLid = pTempText.u8LID;
					int u16PrevIorntion = pTempText.u16Iorntion;
					int u16PrevBorntion = pTempText.u16Borntion;
					nTextCount++;
					// Lines without a height are pushed down by two character heights for each
					// such line before them. Example: one earlier line, height 2, baseline 300,
					// ratio 0.5: 4 + 150 + 0.5 → 154.
					int nYPos = (int) ((nNoHeightLineCount * fCharHeight * 2F + (float) (nOvlyYPos + pTempText.nBc)
							* m_fHeightDecrRatio) + 0.5F);
					// The count grows for each line without a height, and for every entry of an
					// overlay with MPO type 1.
					if (pTempText.nBeginLineHeight == -1 || pstOverlay != null && pstOverlay.nMPOType == 1)
						nNoHeightLineCount++;
					int nTextLength = pTempText.size - 1;
					if (pTempText.nRlMvInline != 0)
						nCurXPos += (int) (pTempText.nRlMvInline * m_fWidthDecrRatio + 0.5D);
					if (pTempText.bAbsIlPos || pTempText.bYPosChange)
						nCurXPos = (int) ((float) (nOvlyXPos + pTempText.nIc) * m_fWidthDecrRatio + 0.5F);
					// Rotated text advances by the character height times fBestRatio; other text
					// advances by the character width.
					if (bCharRotate)
						m_fCharIncrement = fCharHeight * fBestRatio;
					else
						m_fCharIncrement = m_fDesiredCharWidth;
					stTextMetrics = g2d.getFontMetrics();
					// The run box is two advances per character wide and reaches five advances
					// above the baseline.
					Rect.left = nCurXPos;
					Rect.right = (int) (Rect.left + (m_fCharIncrement * 2F) * (float) nTextLength + 0.5D);
					Rect.bottom = nYPos;
					Rect.top = (int) (nYPos - m_fCharIncrement * 5F + 0.5D);
					// The descent is scaled to device pixels; the ascent is passed on unscaled.
					int nFontDescent = (int) (stTextMetrics.getDescent() * m_Scale + 0.5D);
					int nFontAscent = stTextMetrics.getAscent();
					// Proportional, unrotated text is drawn as one run, and the pen moves on by
					// its measured width times fBestRatio.
					if (!bIsCourier && !bCharRotate) {
						DrawTextUpdate(Rect, pTempText, null, 0, false, g2d, nFontDescent, nFontAscent, pTempText.size, rBoundary);
						nCurYPos = nYPos;
						nCurXPos = (int) (nCurXPos + stTextMetrics.charsWidth(pTempText.pchText, 0, pTempText.size) * fBestRatio);

					} else {
						// fixed pitch or rotated text is drawn one character at a time
						nTextLength = pTempText.size;
						// A space advances by the variable space increment when one is set.
						float fVSpaceInc = (float) pTempText.n16VSpaceInc * m_fWidthDecrRatio;
						int nCharIncrement = (int) (m_fCharIncrement + 0.5D);
						Rect.right = nCurXPos;
						for (int k = 0; k < nTextLength; k++) {
							Rect.left = Rect.right;
							// Each character box ends k+1 advances from the run start. With an
							// advance of 0, the measured width of the first k+1 characters is
							// added instead.
							Rect.right = nCurXPos + (int) ((float) (k + 1) * m_fCharIncrement + 0.5D);
							if (m_fCharIncrement == 0.0F)
								Rect.right += stTextMetrics.charsWidth(pTempText.pchText, 0, k + 1);
							// Overlay text sits on the font descent below the baseline, or 3
							// pixels without metrics; page text sits a fixed 15 pixels below.
							if (isOverlay || pstOverlay != null) {
								if (stTextMetrics != null)
									Rect.bottom = nYPos + stTextMetrics.getDescent();
								else
									Rect.bottom = nYPos + 3;
							} else {
								Rect.bottom = nYPos + 15;
							}
							// AppRect is the same object as Rect, so the centring shift also moves
							// Rect and with it the next character's left edge.
							AppRect = Rect;
							if (bIsCenter) {
								AppRect.left = (int) ((float) AppRect.left - fCharHeight / 2.0F + 0.5D);
								AppRect.bottom = (int) ((float) AppRect.bottom + m_fDesiredCharWidth / 2.0F + 0.5D);
							}
							DrawTextUpdate(AppRect, pTempText, pTempText.pchText, k, true, g2d, nFontDescent, nFontAscent, 0, rBoundary);
							if (pTempText.pchText[k] == ' ' && fVSpaceInc > 0.0F)
								Rect.right = (int) (Rect.left + fVSpaceInc + 0.5D);

						}
						nCurYPos = nYPos;
						// After a per-character run, the pen continues at the last box's right
						// edge.
						nCurXPos = Rect.right;

					}
					// Colour and font are reset after every entry, so the next entry starts from
					// black and the default font.
					g2d.setColor(Color.black);
					g2d.setFont(null);
				}
				pTempTextAxis = pTempTextAxis.pNext;
				g2d.setColor(Color.black);
				g2d.setFont(null);
			}
			pstPtocaObject = pstPtocaObject.pNext;
		}
		return 0;
	}

	/**
	 * Draws the page's text and then each overlay's text onto g2D, in overlay order. For an
	 * overlay it computes the resolution ratio and pixel area, clears that area to white when the
	 * overlay's mixing rule asks for it, and uses the area as the bound for text width. Page text
	 * (pass 0) is drawn without a bound. Returns 0.
	 */
	public int MergePtocaObjects(FileDownLoad fileDwnLd) {
		PTOCAOBJ pstPtocaObject = null;
		OVERLAY pstPageOvly = null;
		OVERLAY pstOverlay = null;
		Rectangle rBoundary = null;
		PTOCADESCRIPTOR pTempPtocaDesc = null;
		int nXPos = 0;
		int nYPos = 0;
		int nStartXPos = 0;
		int nStartYPos = 0;
		int nOvlyXPos = 0;
		int nOvlyYPos = 0;
		int nOvlyXSize = 0;
		int nOvlyYSize = 0;
		int nIDirection = 1;
		int nBDirection = 1;
		int nLoop = m_nTotalOverlays + 1;
		int nCharWidth = 0;
		int nTemp = 0;
		int nTemp1 = 0;
		boolean bIsInlineX = true;
		boolean bTextPresent = false;
		boolean bMixing = false;
		// Pass 0 uses the page's own text objects and descriptor; pass i uses the i-th overlay's.
		for (int i = 0; i < nLoop; i++) {
			int nTotPtocaObjects;
			if (i == 0) {
				nTotPtocaObjects = m_nTotalPtocaObjects;
				pstPtocaObject = m_pPtocaObjects;
				pTempPtocaDesc = m_pstPtocaDescriptor;
			} else {
				if (i == 1)
					pstPageOvly = m_pOverlays;
				else
					pstPageOvly = pstPageOvly.pNext;
				if (pstPageOvly.pOutSideOvly != null)
					pstOverlay = pstPageOvly.pOutSideOvly;
				else
					pstOverlay = pstPageOvly;
				pTempPtocaDesc = pstOverlay.pstPtocaDescriptor;
				nOvlyXPos = pstOverlay.nXolOset;
				nOvlyYPos = pstOverlay.nYolOset;
				// Form overlays skip this update, so they keep nOvlyXSize and nOvlyYSize from the
				// overlay before them, or 0 for the first.
				if (!pstOverlay.bFormOverlay) {
					float fXRes, fYRes;
					if (pstOverlay.pstPageDescriptor.nXpgBase != 0)
						fXRes = ((float) pstOverlay.pstPageDescriptor.nXpgUnits * 2.54F) / 10F;
					else
						fXRes = (float) pstOverlay.pstPageDescriptor.nXpgUnits / 10F;
					pstOverlay.fPgOvlyXResRatio = m_fXPageResInch / fXRes;
					if (pstOverlay.pstPageDescriptor.nYpgBase != 0)
						fYRes = ((float) pstOverlay.pstPageDescriptor.nYpgUnits * 2.54F) / 10F;
					else
						fYRes = (float) pstOverlay.pstPageDescriptor.nYpgUnits / 10F;
					pstOverlay.fPgOvlyYResRatio = m_fYPageResInch / fYRes;
					pstPtocaObject = pstOverlay.pPtocaObjects;
					nOvlyXSize = (int) (((float) pstOverlay.pstPageDescriptor.nXpgSize * pstOverlay.fPgOvlyXResRatio) * m_fWidthDecrRatio);
					nOvlyYSize = (int) (((float) pstOverlay.pstPageDescriptor.nYpgSize * pstOverlay.fPgOvlyYResRatio) * m_fHeightDecrRatio);
				}
				nTotPtocaObjects = pstOverlay.nTotalPtocaObjects;
				int nOvlyXSet, nOvlyYSet;
				// Overlay origin in bitmap pixels, plus the page offset unless a medium bitmap is
				// being drawn.
				if (m_bMedBitmapStart)
					nOvlyXSet = (int) ((float) nOvlyXPos * m_fWidthDecrRatio);
				else
					nOvlyXSet = (int) (m_fPagePosX + (float) nOvlyXPos * m_fWidthDecrRatio);
				if (m_bMedBitmapStart)
					nOvlyYSet = (int) ((float) nOvlyYPos * m_fHeightDecrRatio);
				else
					nOvlyYSet = (int) (m_fPagePosY + (float) nOvlyYPos * m_fHeightDecrRatio);
				// A set mixing rule blanks the overlay area to white before its text is drawn,
				// hiding whatever lies beneath.
				bMixing = GetMixingRule(pstOverlay.pPGDTriplets, pstOverlay.nTotalPGDTriplets);
				if (bMixing) {
					g2D.setColor(Color.white);
					g2D.fillRect((int) (nOvlyXSet * m_Scale + 0.5D), (int) (nOvlyYSet * m_Scale + 0.5D), (int) (nOvlyXSize * m_Scale + 0.5D),
							(int) (nOvlyYSize * m_Scale + 0.5D));
					g2D.setColor(Color.black);
				}
				pstPtocaObject = pstOverlay.pPtocaObjects;
				// The bound is in device pixels. DrawTextUpdate trims runs wider than it and skips
				// runs whose baseline is below it.
				rBoundary = new Rectangle((int) (nOvlyXSet * m_Scale + 0.5D), (int) (nOvlyYSet * m_Scale + 0.5D),
						(int) (nOvlyXSize * m_Scale + 0.5D), (int) (nOvlyYSize * m_Scale + 0.5D));
			}
			TRIPLET pMcfTriplets;
			// Font-map triplets come from the overlay once one has been reached, otherwise from
			// the page.
			if (pstOverlay != null)
				pMcfTriplets = pstOverlay.pMCFTriplets;
			else
				pMcfTriplets = m_pMCFTriplets;
			DrawPtocaObjects(nTotPtocaObjects, pstPtocaObject, pMcfTriplets, pstOverlay, i, g2D, rBoundary);
		}

		return 0;

	}

	/**
	 * Decodes each image object of a page segment when its size is still unknown, and merges it.
	 * The segment's position is passed as the overlay offset with ratios of 1, so MergeImage
	 * scales it by the page decrease ratio. Returns 0.
	 */
	public int MergeAfpImgObjects(FileDownLoad FileDwnLd, IMGOBJECT pTempImgObject, int nXPagePos, int nYPagePos, int nTotImgObjects,
			boolean bFromThread) throws Exception {
		pstIoca = null;
		for (int j = 0; j < nTotImgObjects; j++) {
			if (pTempImgObject.m_pstIoca == null) {
				pstIoca = new MSIoca();
				pstIoca.m_bIsAfp = m_bIsAfp;
				pTempImgObject.m_pstIoca = pstIoca;
			} else {
				pstIoca = pTempImgObject.m_pstIoca;
			}
			if (pstIoca.m_nBitsPerPixel == 0 || pstIoca.m_nImgHeight == 0 || pstIoca.m_nImgWidth == 0) {
				pstIoca.m_bImgObject = true;
				pstIoca.m_bBWCreate = false;
				pstIoca.DecompressIoca(fileDownLoad, false, m_bIsIoca, pTempImgObject.m_nIPDPos);
				pstIoca.m_bImgObject = false;
			}
			OBJAREAPOS pstObjAreaPos = pTempImgObject.m_stObjEnvGroup.m_stObjAreaPos;
			MergeImage(pTempImgObject, m_pBitmapInfo.bmiHeader, nXPagePos, nYPagePos, 1.0F, 1.0F, 0, false, true);
			pTempImgObject = pTempImgObject.m_pNext;
		}

		return 0;
	}

	/**
	 * ORs nCopyBits bits from pu8Src at SrcPos into pu8Dest at byte DestPos, starting
	 * nDestBitIndex bits into that byte, most significant bit first. Bits are only ever set, so
	 * the target bits must start as zero. Writes stop at either array's end or once past
	 * nUncompSize bytes.
	 */
	public void BitCopy(byte pu8Dest[], int DestPos, byte pu8Src[], int SrcPos, int nCopyBits, int nDestBitIndex, int nUncompSize) {
		int i = 0;
		int nSrcBytes = nCopyBits >> 3;
		int nRemainBits = nCopyBits & 7;
		int nMul8Bits = nCopyBits & ~7;
		int nDestTempIndex = 0;
		int nLastSrcBits = 8 - nDestBitIndex;
		switch (nDestBitIndex) {
		// A byte-aligned copy is a plain array copy of the whole bytes, clipped to both arrays.
		case 0: // '\0'
			System.arraycopy(pu8Src, SrcPos, pu8Dest, DestPos,
					Math.max(0, Math.min(nSrcBytes, Math.min(pu8Src.length - SrcPos, pu8Dest.length - DestPos))));
			i = nSrcBytes;
			break;

		// A nibble-aligned copy moves four bits per step. Even steps put a source byte's high
		// nibble into a destination low nibble; odd steps put its low nibble into the next
		// destination byte's high nibble.
		case 4: // '\004'
			int nLoop = nMul8Bits / 4;
			int nDestNibbleIndex = 1;
			int nSrcNibbleIndex = 0;
			for (i = 0; i < nLoop; i++) {
				if (DestPos + (nDestNibbleIndex >> 1) >= pu8Dest.length || SrcPos + (nSrcNibbleIndex >> 1) >= pu8Src.length)
					break;
				if ((i & 1) != 0)
					pu8Dest[DestPos + (nDestNibbleIndex >> 1)] |= pu8Src[SrcPos + (nSrcNibbleIndex >> 1)] << 4;
				else
					pu8Dest[DestPos + (nDestNibbleIndex >> 1)] |= (pu8Src[SrcPos + (nSrcNibbleIndex >> 1)] & 0xff) >> 4;
				nDestNibbleIndex++;
				nSrcNibbleIndex++;
				if ((nDestNibbleIndex >> 1) > nUncompSize)
					break;
			}

			break;

		// Any other offset n splits each source byte: its top 8−n bits go into the current
		// destination byte and its low n bits into the top of the next. Example with n = 3: source
		// 10110011 adds 00010110 to one byte and 01100000 to the next.
		default:
			for (i = 0; i < nSrcBytes; i++) {
				if (DestPos + nDestTempIndex >= pu8Dest.length || SrcPos + i >= pu8Src.length)
					break;
				pu8Dest[DestPos + nDestTempIndex] |= (pu8Src[SrcPos + i] & 0xff) >> nDestBitIndex;
				if (++nDestTempIndex > nUncompSize || DestPos + nDestTempIndex >= pu8Dest.length)
					break;
				pu8Dest[nDestTempIndex + DestPos] |= pu8Src[SrcPos + i] << nLastSrcBits;
			}
			break;
		}
		// The remaining bits (nCopyBits mod 8) come from source byte i and are masked with
		// pu8FirstOnes, so no bit beyond the copy is set. Index errors in this step are ignored.
		try {
			if (nRemainBits != 0)
				if (nRemainBits > nLastSrcBits) {
					pu8Dest[DestPos + nDestTempIndex] |= (pu8Src[SrcPos + i] & 0xff) >> nDestBitIndex;
					if (++nDestTempIndex <= nUncompSize) {
						nDestBitIndex = 0;
						nRemainBits -= nLastSrcBits;
						pu8Dest[DestPos + nDestTempIndex] |= (pu8Src[SrcPos + i] << nLastSrcBits & pu8FirstOnes[nRemainBits]);
					}
				} else {
					pu8Dest[DestPos + nDestTempIndex] |= ((pu8Src[SrcPos + i] & 0xff) >> nDestBitIndex & pu8FirstOnes[nDestBitIndex + nRemainBits]);
				}
		} catch (Exception e) {
		}
	}

	/**
	 * Lays the same source bit run side by side nRepeatCount times along a destination row, with
	 * the last copy cut to nLastSize bits, so a small cell can tile a wider fill area. Stops early
	 * once the destination byte index passes nUncompSize.
	 */
	public void BitRepeatCopy(byte pu8TempDest[], int pu8TempDestPos, byte pu8TempSrc[], int pu8SrcPos, int nCopyBits, int nTempDestBitIndex,
			int nRepeatCount, int nLastSize, int nUncompSize) {
		int i = 0;
		int nDestBitIndex = nTempDestBitIndex;
		int nDestByteIndex = 0;
		for (i = 0; i < nRepeatCount; i++) {
			if (i == nRepeatCount - 1)
				nCopyBits = nLastSize;
			BitCopy(pu8TempDest, pu8TempDestPos + nDestByteIndex, pu8TempSrc, pu8SrcPos, nCopyBits, nDestBitIndex, nUncompSize);
			nDestBitIndex += nCopyBits;
			// Whole bytes crossed move into the byte index and the bit index keeps the rest, so
			// each copy starts where the previous one ended. Example: 12-bit copies from bit 0 put
			// the second copy at byte 1, bit 4.
			nDestByteIndex += nDestBitIndex / 8;
			nDestBitIndex %= 8;
			if (nDestByteIndex > nUncompSize)
				break;
		}

	}

	/**
	 * Builds each bilevel raster image in the list as a 1-bit BufferedImage, either by tiling its
	 * cells or from one contiguous block of raw bits. It then inverts the bits, scales the image
	 * from its own resolution to screen pixels at the current zoom, and merges it into m_img at
	 * the segment position plus the image's own offset.
	 */
	public void MergeRasterImages(FileDownLoad FileDwnLd, IMIMAGE pTempImImage, float fXPageSegPos, float fYPageSegPos, boolean bFromThread,
			int nTotImImages, BufferedImage biDest) {
		int nImCount = 0;
		byte pvBits[] = null;
		for (nImCount = 0; nImCount < nTotImImages; nImCount++) {
			int nImgWidth = pTempImImage.u16XSize;
			int nImgHeight = pTempImImage.u16YSize;
			// Bytes per row, rounded up: a width of 12 needs 2.
			int nRowEnd = nImgWidth / 8;
			if (nImgWidth % 8 != 0)
				nRowEnd++;
			int nPadAdd;
			if (nRowEnd % 4 != 0) {
				int nDwordPad = 4 - nRowEnd % 4;
			} else {
				nPadAdd = 0;
			}
			// the raster of a binary BufferedImage has no row padding
			nPadAdd = 0;
			int nRowPadEnd = nRowEnd + nPadAdd;
			int nUncompSize = nRowPadEnd * nImgHeight;
			pvBits = new byte[nUncompSize];
			bi = new BufferedImage(nImgWidth, nImgHeight, BufferedImage.TYPE_BYTE_BINARY, MERGE.GetICM1());
			// The raster's own byte buffer is written directly, so the bit copies below fill the
			// image in place.
			pvBits = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
			int i = 0;
			byte pu8SrcTemp[] = null;
			byte pu8RawData[] = null;
			int nBitRemain = 0;
			int nBCount = 0;
			int nRowBitCount = 0;
			int nPrevBitRemain = 0;
			// Unused bits in a row's last byte; 0 when the width is a multiple of 8.
			nBitRemain = 8 - nImgWidth % 8;
			if (nBitRemain == 8)
				nBitRemain = 0;
			int nDestTempPosition = 0;
			int nDestTempPosition1 = 0;
			int nDestTempPosition2 = 0;
			if (pTempImImage.pImCell != null) {
				IMCELL pImCell = pTempImImage.pImCell;
				do {
					// Cells without a size are skipped.
					if (pImCell.u16XCSize <= 0 || pImCell.u16YCSize <= 0) {
						pImCell = pImCell.pNext;
						if (pImCell == null)
							break;
						continue;
					}
					int nTemp = pImCell.u16XCSize / 8;
					if (pImCell.u16XCSize % 8 != 0)
						nTemp++;
					pu8SrcTemp = new byte[pImCell.u16YCSize * nTemp];
					GetRasterData(FileDwnLd, pImCell.nIPDPos, pu8SrcTemp);
					// Cell origin as a byte and a bit within the row: an X offset of 13 is byte 1,
					// bit 5.
					nDestTempPosition = pImCell.u16YCOSet * nRowPadEnd + pImCell.u16XCOSet / 8;
					int nDestBitIndex = pImCell.u16XCOSet % 8;
					// Tile counts round up, and the last tile is cut to the remainder. Example: a
					// cell 16 wide in a fill 40 wide gives 3 tiles, the last 8 bits wide; a cell
					// 32 high in a fill 50 high gives 2 rows of tiles, the last 18 rows high.
					int nFilYCount = pImCell.u16YFilSize / pImCell.u16YCSize;
					if (pImCell.u16YFilSize % pImCell.u16YCSize != 0)
						nFilYCount++;
					int nFilXCount = pImCell.u16XFilSize / pImCell.u16XCSize;
					if (pImCell.u16XFilSize % pImCell.u16XCSize != 0)
						nFilXCount++;
					int nYCSize = pImCell.u16YCSize;
					int nLastSize = pImCell.u16XFilSize % pImCell.u16XCSize;
					if (nLastSize == 0)
						nLastSize = pImCell.u16XCSize;
					for (int k = 0; k < nFilYCount; k++) {
						// The last tile row copies only the rows left in the fill area.
						if (k == nFilYCount - 1)
							nYCSize = pImCell.u16YFilSize - k * pImCell.u16YCSize;
						nDestTempPosition1 = nDestTempPosition + k * pImCell.u16YCSize * nRowPadEnd;
						for (int l = 0; l < nYCSize; l++) {
							nDestTempPosition2 = nDestTempPosition1 + l * nRowPadEnd;
							// Row l of the cell starts at l × nTemp bytes in the cell data, since
							// cell rows are whole bytes.
							BitRepeatCopy(pvBits, nDestTempPosition2, pu8SrcTemp, l * nTemp, pImCell.u16XCSize, nDestBitIndex, nFilXCount,
									nLastSize, nUncompSize);
						}

					}

					pu8SrcTemp = null;
					pImCell = pImCell.pNext;
					if (pImCell == null)
						break;
				} while (true);
			} else {
				// Block form: the source bits run on across row ends, so rows that start inside a
				// byte are realigned with shifts.
				pu8RawData = new byte[pTempImImage.nTotImgSize];
				GetRasterData(FileDwnLd, pTempImImage.nImImgIpdPos, pu8RawData);
				for (i = 0; i < nImgHeight; i++) {
					nDestTempPosition = i * nRowPadEnd;
					// Stops when a full row is no longer available in the raw data.
					if (nBCount < 0 || nBCount + nRowEnd > pu8RawData.length)
						break;
					if (nPrevBitRemain != 0) {
						byte u8LeftShift = (byte) (8 - nPrevBitRemain);
						for (int k = 0; k < nRowEnd; k++) {
							// A row starting inside a byte takes that byte's low nPrevBitRemain
							// bits as its highest bits and fills the rest of each byte from the
							// next one.
							pvBits[nDestTempPosition + k] = (byte) (pu8RawData[nBCount + k] << u8LeftShift);
							if (nBCount + k + 1 < pu8RawData.length)
								pvBits[nDestTempPosition + k] |= (pu8RawData[(nBCount + k + 1)] & 0xff) >> nPrevBitRemain;
						}

						// The bits left after this row decide where the next row starts.
						int nTemp = nImgWidth - nPrevBitRemain;
						nPrevBitRemain = 8 - nTemp % 8;
						if (nPrevBitRemain == 8)
							nPrevBitRemain = 0;
						nBCount += nRowEnd;
						if (nPrevBitRemain == 0)
							nBCount--;
					} else {
						// A row starting on a byte boundary is copied as is. Example: width 12
						// copies 2 bytes, then nBCount steps back one byte because the next row
						// begins in the second byte's low four bits.
						System.arraycopy(pu8RawData, nBCount, pvBits, nDestTempPosition, nRowEnd);
						nBCount += nRowEnd;
						nPrevBitRemain = nBitRemain;
						if (nBitRemain != 0)
							nBCount--;
					}
				}

				pu8RawData = null;
			}
			// invert the bilevel data
			byte pnTemp[] = pvBits;
			int nTemp = nUncompSize;
			for (int k = 0; k < nTemp; k++)
				pnTemp[k] = (byte) (pnTemp[k] ^ 0xffffffff);

			// Output size is inches (pixels over resolution/10) times screen resolution and zoom.
			// Example: 2400 pixels at resolution 2400, 96 per inch and zoom 2.46: 10 × 96 × 2.46 +
			// 0.5 → 2362.
			float fXRes = (float) pTempImImage.u16XRes / 10F;
			float fXPageImResRatio = m_fXPageResInch / fXRes;
			int nDestSizeX = (int) ((float) nImgWidth / fXRes * m_fXScrRes * m_fIncActualSize + 0.5D);
			float fYRes = (float) pTempImImage.u16YRes / 10F;
			float fYPageImResRatio = m_fYPageResInch / fYRes;
			int nDestSizeY = (int) ((float) nImgHeight / fYRes * m_fYScrRes * m_fIncActualSize + 0.5D);
			// Placement converts the image offset to page units with the page-to-image ratio, then
			// to pixels, and adds it to the segment position.
			int nXPos = (int) (fXPageSegPos + (float) pTempImImage.unXoaOset * m_fWidthDecrRatio * fXPageImResRatio + 0.5D);
			int nYPos = (int) (fYPageSegPos + (float) pTempImImage.unYoaOset * m_fHeightDecrRatio * fYPageImResRatio + 0.5D);
			bi = sst.StretchImage(bi, nDestSizeX, nDestSizeY);
			MERGE.MergeImage(m_img, bi, nXPos, nYPos);
			bi = null;
			pTempImImage = pTempImImage.pNext;
		}

	}

	/**
	 * Returns bytes covering nStartOffset up to nEndOffset and sets nByteCount to where they begin
	 * in the returned array. A single download that is not concatenated yields a fresh copy
	 * starting at 0; otherwise the whole file buffer is returned with nByteCount at the absolute
	 * offset. Callers must therefore index through nByteCount.
	 */
	private byte[] GetDownLoadedData(int nStartOffset, int nEndOffset) {
		byte fileData[] = null;
		if (fileDownLoad.m_nPartSize == 0 && !fileDownLoad.bConcatenated) {
			fileData = new byte[nEndOffset - nStartOffset];
			fileDownLoad.GetBuffer(nStartOffset, nEndOffset, fileData);
			nByteCount = 0;
		} else {
			fileData = fileDownLoad.TotalFileData;
			nByteCount = nStartOffset;
		}
		return fileData;
	}

	/**
	 * Fills pu8ImgData from consecutive raster data structured fields starting at pos. Each
	 * field's payload is appended until the buffer is full, or until a field of another kind or a
	 * length below 8 appears.
	 */
	void GetRasterData(FileDownLoad FileDwnLd, int pos, byte pu8ImgData[]) {
		nByteCount = 0;
		int nStartOffset = pos;
		int nEndOffset = pos;
		int index = 0;
		byte hFile[] = null;
		do {
			int nLength = 0;
			int nIdeCode = 0;
			nStartOffset = nEndOffset;
			nEndOffset++;
			hFile = GetDownLoadedData(nStartOffset, nEndOffset);
			// A first byte of 0x5a is skipped, and the length is read from the two bytes after it.
			nLength = hFile[nByteCount++] & 0xff;
			if (nLength == 0x5a) {
				nStartOffset++;
				nEndOffset++;
				hFile = GetDownLoadedData(nStartOffset, nEndOffset);
				nLength = hFile[nByteCount++] & 0xff;
			}
			nLength <<= 8;
			nStartOffset = nEndOffset;
			nEndOffset = nEndOffset + 4;
			hFile = GetDownLoadedData(nStartOffset, nEndOffset);
			nLength |= hFile[nByteCount++] & 0xff;
			nIdeCode = 0;
			// The three ID bytes are assembled with the first byte lowest.
			nIdeCode = hFile[nByteCount++] & 0xff;
			nIdeCode |= (hFile[nByteCount++] & 0xff) << 8;
			nIdeCode |= (hFile[nByteCount++] & 0xff) << 16;
			// stop at the first structured field that is not image raster data
			if (nIdeCode != 0x7beed3)
				return;
			// The payload begins three bytes after the ID and is the length minus 8 bytes long: 2
			// for the length, 3 for the ID and 3 further header bytes.
			nStartOffset = nEndOffset + 3;
			nEndOffset = nStartOffset + nLength - 8;
			if (nLength < 8)
				return;
			hFile = GetDownLoadedData(nStartOffset, nEndOffset);
			// Copies only what fits both the target and the fetched bytes; the next field starts
			// right after the full payload.
			int nCopy = Math.min(nLength - 8, Math.min(pu8ImgData.length - index, hFile.length - nByteCount));
			if (nCopy < 0)
				return;
			System.arraycopy(hFile, nByteCount, pu8ImgData, index, nCopy);
			nByteCount += nLength - 8;
			index += nCopy;
			if (index >= pu8ImgData.length)
				return;
		} while (true);
	}

	/**
	 * Returns whether the first triplet with ID 112 among the first nTriplength triplets has the
	 * top bit of its first data byte set, and false when there is none. Example: 0x80 gives true,
	 * 0x7F gives false.
	 */
	boolean GetMixingRule(TRIPLET pTriplets, int nTriplength) {
		TRIPLET pTempTriplets = null;
		pTempTriplets = pTriplets;
		for (int i = 0; i < nTriplength; i++) {
			if (pTempTriplets.m_nTripletID == 112) {
				return (0x80 & pTempTriplets.m_pData[0]) != 0;
			}
			pTempTriplets = pTempTriplets.m_pNext;
		}

		return false;
	}

	/**
	 * Makes a lone image object the whole page. It applies the same test as the MSModca variant,
	 * then decodes the image without waiting, takes its size as the page size with ratios of 1,
	 * shares its attribute block as m_IfdBlock and fills in the bitmap header. Returns 1 when the
	 * page was handled; ParsePage then takes the decoder's image directly.
	 */
	public int ForSingleIoca(FileDownLoad FileDwnLd) throws Exception {
		if (m_nTotalOverlays - totalOverlays <= 0 && m_nTotalPtocaObjects <= 0 && m_nTotalImgObjects <= 1 && m_nTotalPageSegments <= 0
				&& m_nTotalImgObjects != 0) {
			pstIoca = m_pImgObjects.m_pstIoca;
			if (pstIoca == null) {
				pstIoca = new MSIoca();
				pstIoca.m_bIsAfp = m_bIsAfp;
				m_pImgObjects.m_pstIoca = pstIoca;
			}
			pstIoca.m_bImgObject = true;
			pstIoca.DecompressIoca(FileDwnLd, false, m_bIsIoca, m_pImgObjects.m_nIPDPos);
			pstIoca.m_bImgObject = false;
			m_nIocaWidth = pstIoca.m_nImgWidth;
			m_nIocaHeight = pstIoca.m_nImgHeight;
			m_IfdBlock = pstIoca.Attribs;
			m_bIsOnlyIoca = true;
			m_bIocaParsed = false;
			m_nAltPageWidth = pstIoca.m_nImgWidth;
			m_nAltPageHeight = pstIoca.m_nImgHeight;
			m_fWidthDecrRatio = 1.0F;
			m_fHeightDecrRatio = 1.0F;
			m_nMaxBitsPerPixel = pstIoca.m_nBitsPerPixel;
			// Pels per meter follow the same zoom formula as elsewhere: 96 per inch at 2.46 gives
			// 9298.
			m_nBmiSize = 80;
			m_pBitmapInfo.bmiHeader.biSize = 80;
			m_pBitmapInfo.bmiHeader.biWidth = m_nAltPageWidth;
			// The height is stored negated.
			m_pBitmapInfo.bmiHeader.biHeight = -m_nAltPageHeight;
			m_pBitmapInfo.bmiHeader.biPlanes = 1;
			m_pBitmapInfo.bmiHeader.biBitCount = m_nMaxBitsPerPixel;
			m_pBitmapInfo.bmiHeader.biCompression = 0;
			m_pBitmapInfo.bmiHeader.biSizeImage = 0;
			m_pBitmapInfo.bmiHeader.biXPelsPerMeter = (int) Math
					.abs((CSrcFile.m_fXScrRes * m_fIncActualSize * 100D) / 2.54D + 0.5D);
			m_pBitmapInfo.bmiHeader.biYPelsPerMeter = (int) Math
					.abs((CSrcFile.m_fYScrRes * m_fIncActualSize * 100D) / 2.54D + 0.5D);
			m_pBitmapInfo.bmiHeader.biClrUsed = 0;
			m_pBitmapInfo.bmiHeader.biClrImportant = 0;
			m_bParsed = true;
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Reports whether any page segment's first raster image has one of the listed colour codes in
	 * the high byte of u16Color. Returns false when there are no page segments.
	 */
	public boolean IsColorAfp() {
		if (m_nTotalPageSegments == 0)
			return false;
		PAGESEGPOINTER pTempPagePtr = m_pPageSegPoint;
		for (int i = 0; i < m_nTotalPageSegments; i++) {
			int u16Color = pTempPagePtr.pPageSegment.pImImage.u16Color & 0xff00;
			if (u16Color == 256 || u16Color == 512 || u16Color == 768 || u16Color == 1024 || u16Color == 1280 || u16Color == 1536
					|| u16Color == 4096)
				return true;
			pTempPagePtr = pTempPagePtr.pNext;
		}

		return false;
	}

	/**
	 * True when the first nLength bytes are equal, and always true for a length of 0. Both arrays
	 * need at least nLength bytes unless a difference comes first.
	 */
	public boolean BinCompare(byte pu8Data1[], byte pu8Data2[], int nLength) {
		int i = 0;
		for (i = 0; i < nLength && pu8Data1[i] == pu8Data2[i]; i++)
			;
		if (i == nLength)
			return true;
		else
			return false;
	}

	/**
	 * Draws the overlay a medium map invokes into m_img. It finds the outside overlay by overlay
	 * name or resource name, merges its decoded image objects, extracts and draws its text without
	 * a bound, and then merges its page segments and raster images. Because nLoop is fixed at 1,
	 * only the first mapped overlay is drawn. Returns 0.
	 */
	public int CreateMediumBitmap(FileDownLoad fileDwnLd, MEDMAP pMedMaps, BITMAPINFO pBitmapInfo, OVERLAY pOutSideOvly,
			int nTotOutSideOvlys, int nUncompSize) throws Exception {
		int j, iw;
		MAPMEDOVLY pTempMapMedOvly = pMedMaps.pMapMedOvly;
		pstIoca = null;
		MSPtoca pstPtoca = null;
		int nLoop = pMedMaps.nTotMapMedOvlys;
		nLoop = 1;
		for (iw = 0; iw < nLoop; iw++) {
			OVERLAY pTempOutSideOvly = pOutSideOvly;
			int nTotImgObjects;
			// If no name matches, the pointer ends on the entry after the last one examined.
			for (j = 0; j < nTotOutSideOvlys; j++) {
				if (BinCompare(pTempMapMedOvly.pchOvlyName, pTempOutSideOvly.pu8OverlayName, 8))
					break;
				if (BinCompare(pTempMapMedOvly.pchOvlyName, pTempOutSideOvly.pu8ResourceName, 8))
					break;
				pTempOutSideOvly = pTempOutSideOvly.pNext;
			}

			if (pTempOutSideOvly != null) {
				nTotImgObjects = pTempOutSideOvly.nTotalImgObjects;
				if (pTempOutSideOvly.bFormOverlay)
					nTotImgObjects = 0;
				float fXRes, fYRes;
				// Overlay-to-page resolution ratios, computed as in MergeImageObjects.
				if (pTempOutSideOvly.pstPageDescriptor.nXpgBase != 0)
					fXRes = ((float) pTempOutSideOvly.pstPageDescriptor.nXpgUnits * 2.54F) / 10F;
				else
					fXRes = (float) pTempOutSideOvly.pstPageDescriptor.nXpgUnits / 10F;
				pTempOutSideOvly.fPgOvlyXResRatio = m_fXPageResInch / fXRes;
				if (pTempOutSideOvly.pstPageDescriptor.nYpgBase != 0)
					fYRes = ((float) pTempOutSideOvly.pstPageDescriptor.nYpgUnits * 2.54F) / 10F;
				else
					fYRes = (float) pTempOutSideOvly.pstPageDescriptor.nYpgUnits / 10F;
				pTempOutSideOvly.fPgOvlyYResRatio = m_fYPageResInch / fYRes;
				IMGOBJECT pstImgObject = pTempOutSideOvly.pImgObjects;
				for (j = 0; j < nTotImgObjects; j++) {
					if (pstImgObject.m_pstIoca == null) {
						pstIoca = new MSIoca();
						pstIoca.m_bIsAfp = m_bIsAfp;
						pstImgObject.m_pstIoca = pstIoca;
					} else {
						pstIoca = pstImgObject.m_pstIoca;
					}
					// Unlike the page path, m_bBWCreate is true for medium overlay images.
					if (pstIoca.m_nBitsPerPixel == 0 || pstIoca.m_nImgHeight == 0 || pstIoca.m_nImgWidth == 0) {
						pstIoca.m_bImgObject = true;
						pstIoca.m_bBWCreate = true;
						pstIoca.DecompressIoca(fileDownLoad, false, m_bIsIoca, pstImgObject.m_nIPDPos);
						pstIoca.m_bImgObject = false;
					}
					pstImgObject.m_bDecompressed = true;
					MergeImage(pstImgObject, m_pBitmapInfo.bmiHeader, pTempOutSideOvly.nXolOset, pTempOutSideOvly.nYolOset,
							pTempOutSideOvly.fPgOvlyXResRatio, pTempOutSideOvly.fPgOvlyYResRatio, pTempOutSideOvly.nMPOType, true, false);
					pstImgObject = pstImgObject.m_pNext;
				}

				int nTotPtocaObjects = pTempOutSideOvly.nTotalPtocaObjects;
				PTOCAOBJ pstPtocaObject = pTempOutSideOvly.pPtocaObjects;
				TRIPLET pstTriplets = null;
				// Only objects not yet extracted are prepared. The last triplet with ID 2 decides
				// EBCDIC from its data byte 2, where 3 means not EBCDIC.
				for (j = 0; j < nTotPtocaObjects; j++) {
					if (!pstPtocaObject.bExtracted) {
						pstPtoca = new MSPtoca();
						pstPtoca.m_fXResInch = (float) pTempOutSideOvly.pstPtocaDescriptor.u16XPUniVl / 10F;
						pstPtoca.m_fYResInch = (float) pTempOutSideOvly.pstPtocaDescriptor.u16YPUniVl / 10F;
						pstTriplets = pTempOutSideOvly.pMCFTriplets;
						int nTotTriplets = pTempOutSideOvly.nTotalMCFTriplets;
						boolean bIsEbcdic = true;
						int xCtr2 = 0;
						int xCtr1 = 0;
						int pu8Temp[] = new int[nTotTriplets];
						for (int k = 0; k < nTotTriplets; k++) {
							if (pstTriplets.m_nTripletID == 2) {
								xCtr1 = pstTriplets.m_pData[0];
								pu8Temp[xCtr2] = xCtr1;
								if (pstTriplets.m_pData[2] != 3)
									bIsEbcdic = true;
								else
									bIsEbcdic = false;
							}
							pstTriplets = pstTriplets.m_pNext;
							xCtr2++;
						}

						pstPtoca.m_bIsEbcdic = bIsEbcdic;
						pstPtocaObject.pPtoca = pstPtoca;
						if (!pstPtoca.m_bExtracted) {
							pstPtoca.ExtractText(fileDownLoad, pstPtocaObject.nIPDPos, g2D, null, ptocaIndexes);
							pstPtocaObject.bExtracted = true;
						}
						pstPtocaObject = pstPtocaObject.pNext;
					}
				}

				TRIPLET pMcfTriplets = new TRIPLET();
				if (pTempOutSideOvly != null)
					pMcfTriplets = pTempOutSideOvly.pMCFTriplets;
				else
					pMcfTriplets = m_pMCFTriplets;
				// Medium text is drawn in overlay mode (index 1) with no clipping bound.
				DrawPtocaObjects(nTotPtocaObjects, pTempOutSideOvly.pPtocaObjects, pMcfTriplets, pTempOutSideOvly, 1, g2D, null);
				MergePageSegments(fileDwnLd, true, pTempOutSideOvly.pPageSegPoint, pTempOutSideOvly.pMapPageSegs,
						pTempOutSideOvly.nTotalPageSegments, pTempOutSideOvly.nTotalMapPageSegs, m_img);
				if (pTempOutSideOvly.nTotalImImgObjects > 0)
					MergeRasterImages(fileDwnLd, pTempOutSideOvly.pImImages, 0.0F, 0.0F, true, pTempOutSideOvly.nTotalImImgObjects, m_img);
				pTempMapMedOvly = pTempMapMedOvly.pNext;
			}
		}

		return 0;
	}

	/**
	 * Converts the medium map's offsets from medium units to inches. Example: an offset of 240
	 * with 2400 units at base 0 (240 per inch) is 1 inch. Returns 0.
	 */
	public int FindMedGap(DESCRIPTOR pstMediumDescriptor, MEDMAP pMedMaps) {
		float fXMedResInch;
		if (pstMediumDescriptor.nXpgBase == 0)
			fXMedResInch = Math.abs((float) pstMediumDescriptor.nXpgUnits / 10F);
		else
			fXMedResInch = (float) Math.abs(((double) pstMediumDescriptor.nXpgUnits * 2.54D) / 10D);
		float fYMedResInch;
		if (pstMediumDescriptor.nYpgBase == 0)
			fYMedResInch = Math.abs((float) pstMediumDescriptor.nYpgUnits / 10F);
		else
			fYMedResInch = (float) Math.abs(((double) pstMediumDescriptor.nYpgUnits * 2.54D) / 10D);
		m_fMedGapXInch = (float) pMedMaps.nXmOset / fXMedResInch;
		m_fMedGapYInch = (float) pMedMaps.nYmOset / fYMedResInch;
		return 0;
	}

	/**
	 * Returns the depth ParsePage recorded; the page number is not consulted.
	 */
	public int getColorDepth(int nPageNo) {
		return m_nColorDepth;
	}

	/**
	 * Main composition entry for one page. It loads form overlays and annotations, measures the
	 * page and decodes its images. It then either takes a lone image as the page, or composes
	 * image objects, text, page segments, raster images and the medium overlay into a new indexed
	 * bitmap. Finally it hands the pixels over through m_IfdBlock and returns whether the composed
	 * text path ran.
	 */
	public boolean ParsePage(FileDownLoad fileDwnLd, int nTotMedMaps, boolean bFromThread, MEDMAP pMedMaps, OVERLAY pOutSideOvly,
			int nTotOutSideOvlys, DESCRIPTOR pstMediumDescriptor, MSTDocumentEngineCallbacks EngineCallbacks, Vector ImageCountVector,
			Vector PtocaIndexes, Point MpPagePoint) throws Exception, Throwable {
		boolean bPureOverlay = false;
		boolean isPtoca = false;
		fileDownLoad = fileDwnLd;
		mImageCountVector = ImageCountVector;
		ptocaIndexes = PtocaIndexes;
		IMGOBJECT pstImgObject = m_pImgObjects;
		int i = 0;
		// The zoom read from CSrcFile is overridden with 2.46 just below.
		m_fIncActualSize = CSrcFile.m_fIncValue;
		pstIoca = null;
		MSIoca pstMaxColorIoca = null;
		DESCRIPTOR pstDescriptor = null;
		OVERLAY pstOverlay = null;
		OVERLAY pPrevOverlay = null;
		pstOverlay = m_pOverlays;
		m_fIncActualSize = 2.46F;
		if (MSP_mpo > MSP_ipo) {
			m_nTotalOverlays = 0;
		}

		// Form overlays load their prepared image. pstOverlay.check keeps whether the load
		// reported a pure overlay, which changes how MergeImageObjects scales.
		for (i = 0; i < m_nTotalOverlays; i++) {
			if (pstOverlay.bFormOverlay) {
				isOverlay = true;
				MSLoadOvly LoadOvly = new MSLoadOvly();
				pDesc = new DESCRIPTOR();
				bPureOverlay = LoadOvly.LoadOvlyFile(pstOverlay, EngineCallbacks, true, mImageCountVector, pDesc);
				pstOverlay.check = bPureOverlay;
			}
			pPrevOverlay = pstOverlay;
			if (pstOverlay == null)
				pstOverlay = m_pOverlays.pNext;
			else
				pstOverlay = pstOverlay.pNext;
		}
		// the ANN/HIL/MSK overlays become the page's annotations (MSModca.annotation) and are
		// counted in totalOverlays before the single-IOCA test
		extractAnnotations(MpPagePoint);

		// Descriptor precedence: the first overlay's for a form overlay outside a document, then
		// the page's, then the medium's. A fresh DESCRIPTOR is used when all are missing.
		if (m_bFormOverlay != 0 && !m_bDocPresent)
			pstDescriptor = m_pOverlays.pstPageDescriptor;
		else
			pstDescriptor = m_pstPageDescriptor;
		if (pstDescriptor == null)
			pstDescriptor = pstMediumDescriptor;
		if (!m_bIsIoca) {
			// A lone image returns 1 here and is decoded. The measuring below still runs, but its
			// bitmap is later replaced by the decoder's image.
			dwReturn = ForSingleIoca(fileDwnLd);
			if (pstDescriptor == null) {
				m_pstPageDescriptor = new DESCRIPTOR();
				pstDescriptor = m_pstPageDescriptor;
			}
			// Example: 1440 units with base 0 give 144 per inch, so a page of 1584 units is 11
			// inches.
			if (pstDescriptor.nXpgBase == 0)
				m_fXPageResInch = (float) pstDescriptor.nXpgUnits * 1.0F / 10F;
			else
				m_fXPageResInch = ((float) pstDescriptor.nXpgUnits * 2.54F) / 10F;
			m_fPageSizeXInch = ((float) pstDescriptor.nXpgSize * 1.0F) / m_fXPageResInch;
			if (pstDescriptor.nYpgBase == 0)
				m_fYPageResInch = (float) pstDescriptor.nYpgUnits * 1.0F / 10F;
			else
				m_fYPageResInch = ((float) pstDescriptor.nYpgUnits * 2.54F) / 10F;
			m_fPageSizeYInch = ((float) pstDescriptor.nYpgSize * 1.0F) / m_fYPageResInch;
			// Medium gap from the map whose name matches the invoked one.
			if (m_pu8InvkMedMapName != null && pstMediumDescriptor != null) {
				MEDMAP pTempMedMaps = pMedMaps;
				int nLoop = nTotMedMaps;
				if (nLoop > m_nPageNo - 1)
					nLoop = m_nPageNo - 1;
				for (i = 0; i < nTotMedMaps; i++) {
					if (BinCompare(m_pu8InvkMedMapName, pTempMedMaps.pchMedMapName, 8)) {
						FindMedGap(pstMediumDescriptor, pTempMedMaps);
						break;
					}
					pTempMedMaps = pTempMedMaps.pNext;
				}
				if (pTempMedMaps != null)
					FindMedGap(pstMediumDescriptor, pTempMedMaps);
			}
			// Starts at 1 bit so that DecompImgObjects can raise it to the deepest image.
			m_nMaxBitsPerPixel = 1;
			DecompImgObjects(fileDownLoad, bFromThread, pstMaxColorIoca);
			// The zoom is halved for text-only pages and for pages that have both image objects
			// and overlays.
			if (m_nTotalImImgObjects == 0 && m_nTotalPageSegments == 0 && m_nTotalImgObjects == 0
					|| m_nTotalImgObjects != 0 && pPrevOverlay != null)
				m_fIncActualSize = (float) ((double) m_fIncActualSize * 1.0D / 2D);
			m_fAltPageSizeXInch = m_fXScrRes * m_fIncActualSize;
			// Without form overlays, the zoom is reset so that screen resolution times zoom equals
			// the first image's X resolution. Example: an image resolution of 300 at 96 per inch
			// gives about 3.13.
			if (pstImgObject != null && pstImgObject.m_pstIoca != null && !isOverlay) {
				int fTmpAltPageSizeXInch = (int) pstImgObject.m_pstIoca.m_fImageXRes;
				if (fTmpAltPageSizeXInch != m_fAltPageSizeXInch) {
					m_fIncActualSize = (float) ((double) fTmpAltPageSizeXInch + 0.5D) / m_fXScrRes;
					m_fAltPageSizeXInch = m_fXScrRes * m_fIncActualSize;
				}
			}
			// For depths other than 1 and 4 and no overlay, the integer image resolution over the
			// screen resolution is used: 300/96 = 3.125.
			if ((pstImgObject != null) && (pstImgObject.m_pstIoca != null) && (pPrevOverlay == null) && (m_nMaxBitsPerPixel != 4)) {
				if (m_nMaxBitsPerPixel != 1) {
					int nTmpAltPageSizeXInch = (int) pstImgObject.m_pstIoca.m_fImageXRes;
					if (nTmpAltPageSizeXInch != (int) m_fAltPageSizeXInch) {
						m_fIncActualSize = (int) ((float) nTmpAltPageSizeXInch + 0.5D) / m_fXScrRes;
						m_fAltPageSizeXInch = m_fXScrRes * m_fIncActualSize;
					}
				} else {
					m_fAltPageSizeXInch = m_fXScrRes * m_fIncActualSize;
				}

			}
			// The first pass sizes the page alone to set the decrease ratios: 8.5 inches × 2.46 ×
			// 96 + 0.5 → 2007 pixels, over 2040 units ≈ 0.984.
			m_fAltPageSizeXInch = m_fPageSizeXInch * m_fIncActualSize;
			m_fAltPageSizeYInch = m_fPageSizeYInch * m_fIncActualSize;
			m_nAltPageWidth = (int) ((m_fAltPageSizeXInch * m_fXScrRes) + 0.5f);
			m_nAltPageHeight = (int) ((m_fAltPageSizeYInch * m_fYScrRes) + 0.5f);
			m_fWidthDecrRatio = (float) m_nAltPageWidth / (float) pstDescriptor.nXpgSize;
			m_fHeightDecrRatio = (float) m_nAltPageHeight / (float) pstDescriptor.nYpgSize;
			// The second pass widens the bitmap by the medium gap while the ratios keep the
			// page-only scale, and the page then starts at the gap in pixels.
			m_fAltPageSizeXInch = (m_fPageSizeXInch + m_fMedGapXInch) * m_fIncActualSize;
			m_fAltPageSizeYInch = (m_fPageSizeYInch + m_fMedGapYInch) * m_fIncActualSize;
			m_nAltPageWidth = (int) ((m_fAltPageSizeXInch * m_fXScrRes) + 0.5);
			m_nAltPageHeight = (int) ((m_fAltPageSizeYInch * m_fYScrRes) + 0.5);
			m_fPagePosX = (m_fMedGapXInch * m_fXScrRes) * m_fIncActualSize;
			m_fPagePosY = (m_fMedGapYInch * m_fYScrRes) * m_fIncActualSize;
			// Text is extracted when the page has text objects, no overlays, or overlays that are
			// not all annotations.
			if ((m_nTotalOverlays - totalOverlays > 0) || (m_nTotalOverlays == 0) || (m_nTotalPtocaObjects > 0)) {
				ExtractPtocaObjects(fileDwnLd);
			}
		} else {
			// IOCA file path: the same sizing from the image's resolution as in GetResolution.
			if (m_pImgObjects.m_pstIoca == null) {
				pstIoca = new MSIoca();
				pstIoca.m_bIsAfp = m_bIsAfp;
				m_pImgObjects.m_pstIoca = pstIoca;
			} else {
				pstIoca = m_pImgObjects.m_pstIoca;
			}
			dwReturn = ForSingleIoca(fileDownLoad);
			if (pstIoca.m_nXRes == 0)
				m_nAltPageWidth = pstIoca.m_nImgWidth;
			else
				m_nAltPageWidth = (int) ((double) pstIoca.m_nImgWidth / ((double) pstIoca.m_nXRes * 2.54D / 100D) * m_fXScrRes + 0.5D);
			if (pstIoca.m_nYRes == 0)
				m_nAltPageHeight = pstIoca.m_nImgHeight;
			else
				m_nAltPageHeight = (int) ((double) pstIoca.m_nImgHeight / ((double) pstIoca.m_nYRes * 2.54D / 100D) * m_fYScrRes + 0.5D);
			m_fWidthDecrRatio = (float) m_nAltPageWidth / (float) pstIoca.m_nImgWidth;
			m_fHeightDecrRatio = (float) m_nAltPageHeight / (float) pstIoca.m_nImgHeight;
			m_nMaxBitsPerPixel = pstIoca.m_nBitsPerPixel;
		}

		// AFP pages use a 4-bit depth when the maximum is 1 bit, and 24 otherwise.
		if (m_bIsAfp) {
			if (m_nMaxBitsPerPixel == 1)
				m_nMaxBitsPerPixel = 4;
			else
				m_nMaxBitsPerPixel = 24;
		}
		// Composed pages report 8 bits; a lone image reports its decoder's depth.
		if (!m_bIsIoca && dwReturn != 1)
			m_nColorDepth = 8;
		else if (dwReturn == 1)
			m_nColorDepth = m_pImgObjects.m_pstIoca.m_nBitsPerPixel;
		else
			m_nColorDepth = pstIoca.m_nBitsPerPixel;
		int count = 0;
		// The bitmap is TYPE_BYTE_INDEXED (13). It borrows the last overlay's palette when that
		// overlay's form image is 8-bit, and uses MERGE's palette otherwise.
		if (pPrevOverlay != null && pPrevOverlay.pFormAttribs != null
				&& pPrevOverlay.pFormAttribs.m_FormImg.getColorModel().getPixelSize() == 8)
			m_img = new BufferedImage(m_nAltPageWidth, m_nAltPageHeight, 13,
					(IndexColorModel) pPrevOverlay.pFormAttribs.m_FormImg.getColorModel());
		else
			m_img = new BufferedImage(m_nAltPageWidth, m_nAltPageHeight, 13, MERGE.GetColorModel());
		// Waits without a limit until an attribute block is present.
		while (m_IfdBlock == null) {
			Thread.sleep(40);
		}
		m_IfdBlock.ICM = MERGE.GetColorModel();
		// Every pixel starts as index 255, which stays wherever nothing is merged over it.
		Arrays.fill(((DataBufferByte) m_img.getRaster().getDataBuffer()).getData(), (byte) 255);

		// Layer order: image objects, then text, page segments, raster images and last the medium
		// overlay, each drawn over the ones before.
		if (!m_bIsIoca && dwReturn != 1) {
			MergeImageObjects(bPureOverlay);
			// Text goes to a caller-supplied Graphics if one was set, otherwise straight into
			// m_img.
			if (g2D == null)
				g2D = m_img.getGraphics();
			isPtoca = true;
			MergePtocaObjects(fileDownLoad);
			if (m_nTotalPageSegments != 0 || m_nTotalMapPageSegs != 0 || m_nTotalImImgObjects != 0) {
				m_bPageHasIoca = true;
				MergePageSegments(fileDownLoad, bFromThread, m_pPageSegPoint, m_pMapPageSegs, m_nTotalPageSegments, m_nTotalMapPageSegs,
						m_img);
			}
			if (m_nTotalImImgObjects > 0) {
				m_bPageHasIoca = true;
				MergeRasterImages(fileDownLoad, m_pImImages, 0.0F, 0.0F, bFromThread, m_nTotalImImgObjects, m_img);
			}
			// The invoked medium map is the one at index min(page number − 1, maps − 1). Example:
			// page 3 with 5 maps uses the third.
			if ((m_pu8InvkMedMapName[0] & 0xff) > 0) {
				m_bPageHasIoca = true;
				MEDMAP pTempMedMaps = pMedMaps;
				int nLoop = nTotMedMaps;
				if (nLoop > m_nPageNo - 1)
					nLoop = m_nPageNo - 1;
				if (nLoop > nTotMedMaps - 1)
					nLoop = nTotMedMaps - 1;
				for (i = 0; i < nLoop; i++)
					pTempMedMaps = pTempMedMaps.pNext;

				// m_bMedBitmapStart is set only for this call, so medium content is placed from
				// the bitmap origin.
				if (!pTempMedMaps.hMediumBitmap) {
					m_bMedBitmapStart = true;
					CreateMediumBitmap(fileDownLoad, pTempMedMaps, m_pBitmapInfo, pOutSideOvly, nTotOutSideOvlys, m_nUncompSize);
					m_bMedBitmapStart = false;
				}
				pTempMedMaps = pTempMedMaps.pNext;
			} else if (nTotMedMaps > 0) {
				MEDMAP pTempMedMaps = pMedMaps;
				for (i = 0; i < nTotMedMaps - 1; i++)
					pTempMedMaps = pTempMedMaps.pNext;

				if (pTempMedMaps.nTotMapMedOvlys > 0)
					if (!pTempMedMaps.hMediumBitmap) {
						m_bMedBitmapStart = true;
						CreateMediumBitmap(fileDownLoad, pTempMedMaps, m_pBitmapInfo, pOutSideOvly, nTotOutSideOvlys, m_nUncompSize);
						m_bMedBitmapStart = false;
					}
			}
			m_pBitmapInfo.bmiHeader.biXPelsPerMeter = (int) ((m_fXScrRes * m_fIncActualSize * 100F) / 2.54D + 0.5D);
			m_pBitmapInfo.bmiHeader.biYPelsPerMeter = (int) ((m_fYScrRes * m_fIncActualSize * 100F) / 2.54D + 0.5D);
		} else if (dwReturn == 1)
			m_img = m_pImgObjects.m_pstIoca.getImage();
		else
			m_img = pstIoca.getImage();
		// Handing over: 24-bit results are unpacked into three bytes per pixel, while other depths
		// share the raster bytes and the palette.
		if (m_img != null) {
			m_IfdBlock.nImageWidth = m_img.getWidth();
			m_IfdBlock.nImageHeight = m_img.getHeight();
			try {
				m_IfdBlock.nColorDepth = m_img.getColorModel().getPixelSize();
				if (m_IfdBlock.nColorDepth == 24) {
					int[] data = ((DataBufferInt) m_img.getRaster().getDataBuffer()).getData();
					m_IfdBlock.pu8ImageData = new byte[data.length * 3];
					int nIndex = 0;
					// Format 2 stores blue, green, red; other formats store red, green, blue.
					// Example: 0x112233 becomes 33 22 11 or 11 22 33.
					if (m_IfdBlock.nFormat == 2) {
						for (i = 0; i < data.length; i++) {
							m_IfdBlock.pu8ImageData[nIndex++] = (byte) (data[i] & 0xff);
							m_IfdBlock.pu8ImageData[nIndex++] = (byte) ((data[i] & 0xff00) >> 8);
							m_IfdBlock.pu8ImageData[nIndex++] = (byte) ((data[i] & 0xff0000) >> 16);
						}
					} else {
						for (i = 0; i < data.length; i++) {
							m_IfdBlock.pu8ImageData[nIndex++] = (byte) ((data[i] & 0xff0000) >> 16);
							m_IfdBlock.pu8ImageData[nIndex++] = (byte) ((data[i] & 0xff00) >> 8);
							m_IfdBlock.pu8ImageData[nIndex++] = (byte) (data[i] & 0xff);
						}
					}
				} else {
					// The cast fails for a model that is not indexed, and the catch then hands
					// over the decoder's data as 24-bit.
					m_IfdBlock.pu8ImageData = ((DataBufferByte) m_img.getRaster().getDataBuffer()).getData();
					m_IfdBlock.ICM = (IndexColorModel) m_img.getColorModel();
				}
			} catch (Exception e) {
				m_IfdBlock.nImageWidth = pstIoca.Attribs.nImageWidth;
				m_IfdBlock.nImageHeight = pstIoca.Attribs.nImageHeight;
				m_IfdBlock.pu8ImageData = pstIoca.Attribs.pu8ImageData;
				m_IfdBlock.ICM = null;
				m_IfdBlock.nBitsPerPixel = 24;
				m_IfdBlock.nColorDepth = m_IfdBlock.nBitsPerPixel;
			}
		} else {
			m_IfdBlock.nImageWidth = pstIoca.Attribs.nImageWidth;
			m_IfdBlock.nImageHeight = pstIoca.Attribs.nImageHeight;
			m_IfdBlock.pu8ImageData = pstIoca.Attribs.pu8ImageData;
			m_IfdBlock.ICM = null;
			m_IfdBlock.nBitsPerPixel = 24;
			m_IfdBlock.nColorDepth = 24;
		}
		m_bParsed = true;
		// One entry is appended per parsed page.
		mImageCountVector.add(new StringBuilder().append(count).toString());
		// Per-parse state is dropped: the Graphics, and the decoder after releaseAll.
		g2D = null;
		if (pstIoca != null)
			pstIoca.releaseAll();
		pstIoca = null;
		m_IsPtoca = isPtoca;
		return isPtoca;
	}

	/**
	 * Merges each of nTotPageSegs page segments. Raster images are placed at the segment offset
	 * converted to pixels; image objects get the raw offset, which MergeImage scales itself. The
	 * pointer list must hold that many entries. Returns 0.
	 */
	public int MergePageSegments(FileDownLoad fileDwnLd, boolean bFromThread, PAGESEGPOINTER pTempPagePtr, MAPPAGESEG pMapPageSeg,
			int nTotPageSegs, int nTotMapPageSegs, BufferedImage biDest) throws Exception {
		byte ppu8PsegNames[] = new byte[9];
		byte ppu8ResNames[] = new byte[9];
		for (int i = 0; i < nTotPageSegs; i++) {
			int nTotImImages = pTempPagePtr.pPageSegment.nTotImImages;
			IMIMAGE pTempImImage = pTempPagePtr.pPageSegment.pImImage;
			float fXPageSegPos = (float) pTempPagePtr.nXpsOset * m_fWidthDecrRatio;
			float fYPageSegPos = (float) pTempPagePtr.nYpsOset * m_fHeightDecrRatio;
			MergeRasterImages(fileDwnLd, pTempImImage, fXPageSegPos, fYPageSegPos, bFromThread, nTotImImages, biDest);
			int nTotImgObjects = pTempPagePtr.pPageSegment.nTotImgObjects;
			IMGOBJECT pTempImgObject = pTempPagePtr.pPageSegment.pImgObjects;
			MergeAfpImgObjects(fileDwnLd, pTempImgObject, pTempPagePtr.nXpsOset, pTempPagePtr.nYpsOset, nTotImgObjects, bFromThread);
			pTempPagePtr = pTempPagePtr.pNext;
		}

		return 0;
	}

	/**
	 * Builds the page's annotation list once, from overlays whose names start with the ANN, HIL or
	 * MSK prefixes. It tags their u8AnnType as 1, 3 and 2, counts them in totalOverlays and
	 * appends the built annotations in overlay order.
	 */
	private void extractAnnotations(Point MpPagePoint) {
		OVERLAY tempOverlay = m_pOverlays;
		MSAnnotation pTempAnnotation = null;
		if (annotation != null)
			return;
		MSAnnotation pAnnotation;
		for (; tempOverlay != null; tempOverlay = tempOverlay.pNext) {
			// overlay names are checked in ASCII and in EBCDIC
			if ((((tempOverlay.pu8OverlayName[0] & 0xff) == 'A') && ((tempOverlay.pu8OverlayName[1] & 0xff) == 'N') && ((tempOverlay.pu8OverlayName[2] & 0xff) == 'N'))
					|| (((tempOverlay.pu8OverlayName[0] & 0xff) == 193) && ((tempOverlay.pu8OverlayName[1] & 0xff) == 213) && ((tempOverlay.pu8OverlayName[2] & 0xff) == 213))) {
				// Each matching overlay adds one to totalOverlays, even when its annotation cannot
				// be built.
				totalOverlays++;
				tempOverlay.u8AnnType = 1;
			}
			if ((((tempOverlay.pu8OverlayName[0] & 0xff) == 'H') && ((tempOverlay.pu8OverlayName[1] & 0xff) == 'I') && ((tempOverlay.pu8OverlayName[2] & 0xff) == 'L'))
					|| (((tempOverlay.pu8OverlayName[0] & 0xff) == 200) && ((tempOverlay.pu8OverlayName[1] & 0xff) == 201) && ((tempOverlay.pu8OverlayName[2] & 0xff) == 211))) {
				totalOverlays++;
				tempOverlay.u8AnnType = 3;
			}
			if ((((tempOverlay.pu8OverlayName[0] & 0xff) == 'M') && ((tempOverlay.pu8OverlayName[1] & 0xff) == 'S') && ((tempOverlay.pu8OverlayName[2] & 0xff) == 'K'))
					|| (((tempOverlay.pu8OverlayName[0] & 0xff) == 212) && ((tempOverlay.pu8OverlayName[1] & 0xff) == 226) && ((tempOverlay.pu8OverlayName[2] & 0xff) == 210))) {
				totalOverlays++;
				tempOverlay.u8AnnType = 2;
			}

			// other overlays are no annotations, and one that fails to read is left out of the list
			if (tempOverlay.u8AnnType == 0 || (pAnnotation = setIP390Annotations(tempOverlay, MpPagePoint)) == null)
				continue;
			// The first annotation becomes the head; later ones are linked after the tail.
			if (annotation == null) {
				pTempAnnotation = pAnnotation;
				annotation = pTempAnnotation;
			} else {
				pTempAnnotation.m_pNext = pAnnotation;
				pTempAnnotation = pTempAnnotation.m_pNext;
			}
		}

	}

	/**
	 * Reads nBytes bytes from hFile at nIPDPos as a big-endian number and advances the cursor; the
	 * incoming dwWord is ignored. Example: bytes 01 02 give 258.
	 */
	private int ReadnBytes(int dwWord, int nBytes) {
		dwWord = 0;
		dwWord = hFile[(nIPDPos++)] & 0xff;
		for (int i = 0; i < nBytes - 1; i++) {
			dwWord <<= 8;
			dwWord |= hFile[(nIPDPos++)] & 0xff;
		}
		return dwWord;

	}

	/**
	 * Builds one annotation from an annotation overlay. With text objects it makes a note (type 1)
	 * or a mask holding the text lines; otherwise a highlight becomes a box whose colour and
	 * extent are read from the graphics object's bytes. Positions in page units become document
	 * positions through MpPagePoint/10000. Returns null on any error.
	 */
	private MSAnnotation setIP390Annotations(OVERLAY overlay, Point MpPagePoint) {

		MSAnnotation pAnnotation = null;
		try {
			MSPtoca pstPtoca = null;
			ANNOTATIONVALUES stAnnValues = new ANNOTATIONVALUES();
			LOGFONT lfFont = new LOGFONT();
			float fXResolution = 0F;
			float fYResolution = 0F;
			TEXTLINE pTextLines = null;
			int nTotLines = 0;
			// Example: an MpPagePoint.x of 5000 gives 0.5, so an overlay offset of 1000 maps to
			// 500.
			fXResolution = (float) MpPagePoint.x / 10000F;
			fYResolution = (float) MpPagePoint.y / 10000F;
			hFile = fileDownLoad.TotalFileData;
			int nBorderColor = 0;
			int nFillColor = 0;
			int nXDocStartPos = 0;
			int nYDocStartPos = 0;
			// This is the page's overlay count, not only its annotations.
			int nTotAnnotations = m_nTotalOverlays;
			float fXRes;
			if (overlay.pstPageDescriptor.nXpgBase != 0)
				fXRes = (float) ((double) overlay.pstPageDescriptor.nXpgUnits * 2.54D / 10D);
			else
				fXRes = (float) ((double) overlay.pstPageDescriptor.nXpgUnits / 10D);
			float fYRes;
			if (overlay.pstPageDescriptor.nYpgBase != 0)
				fYRes = (float) ((double) overlay.pstPageDescriptor.nYpgUnits * 2.54D / 10D);
			else
				fYRes = (float) ((double) overlay.pstPageDescriptor.nYpgUnits / 10D);
			// Screen pixels per overlay unit, used to place the text lines.
			float fXResRatio = CSrcFile.m_fXScrRes / fXRes;
			float fYResRatio = CSrcFile.m_fYScrRes / fYRes;
			float fXPageSize = overlay.pstPageDescriptor.nXpgSize;
			float fYPageSize = overlay.pstPageDescriptor.nYpgSize;
			nIPDPos = 0;
			if (overlay.pPtocaObjects != null) {
				pstPtoca = new MSPtoca();
				PTOCAOBJ pstPtocaObject = overlay.pPtocaObjects;
				TRIPLET pstTriplets = overlay.pMCFTriplets;
				pstPtoca.m_bIsEbcdic = false;
				pstPtocaObject.pPtoca = pstPtoca;
				pstPtoca.m_fXResInch = (float) overlay.pstPtocaDescriptor.u16XPUniVl / 10F;
				pstPtoca.m_fYResInch = (float) overlay.pstPtocaDescriptor.u16YPUniVl / 10F;
				// Text comes from the first text object only, read straight from the file bytes.
				String textNote = "";
				if (!pstPtoca.m_bExtracted)
					textNote = pstPtoca.ExtractText(hFile, pstPtocaObject.nIPDPos);
				pstPtocaObject.bExtracted = true;
				if (overlay.u8AnnType == 1) {
					pAnnotation = new MSNote();
					pAnnotation.m_nType = 1;
				} else {
					pAnnotation = new MaskAnnotation();
					pAnnotation.m_nType = 5;
				}
				pAnnotation.textLine = textNote;
				pAnnotation.m_nParentFileType = 5;
				// Annotation box: from the overlay offset to the offset plus the overlay size,
				// scaled and rounded.
				stAnnValues.nXStartDocPos = (int) Math.abs(((double) ((float) overlay.nXolOset * fXResolution) + 0.5D));
				stAnnValues.nXEndDocPos = (int) Math.abs((double) ((overlay.nXolOset + fXPageSize) * fXResolution) + 0.5D);
				stAnnValues.nYStartDocPos = (int) Math.abs(((double) ((float) overlay.nYolOset * fYResolution) + 0.5D));
				stAnnValues.nYEndDocPos = (int) Math.abs((double) ((overlay.nYolOset + fYPageSize) * fYResolution) + 0.5D);

				nBorderColor = pstPtocaObject.nTextColor;
				// Masks are filled white; notes use the object's fill colour.
				if (overlay.u8AnnType == 2)
					nFillColor = 0xffffff;
				else
					nFillColor = pstPtocaObject.nFillColor;
				boolean bTransparent = pstPtocaObject.bTransparent;
				int nWidth = pstPtocaObject.nBorderWidth;
				TEXTAXIS pTempTextAxis = pstPtocaObject.pPtoca.m_pTextAxis;
				TEXTLINE pPrevTextLine = null;
				nTotLines = 0;
				pTextLines = null;
				// This transparency guess from the first text entry is overwritten by the object's
				// own flag further down.
				if (pTempTextAxis.pTextObj != null)
					if ((pTempTextAxis.pTextObj.u8LID & 0xff) == 1)
						stAnnValues.bTransparent = true;
					else
						stAnnValues.bTransparent = false;
				else
					stAnnValues.bTransparent = false;
				int nPrevY = 0;
				// One TEXTLINE per text entry, up to the first axis without text; the lines are
				// linked in both directions.
				for (; pTempTextAxis.pTextObj != null; pTempTextAxis = pTempTextAxis.pNext) {
					nTotLines++;
					TEXTLINE pPrstTextLine = new TEXTLINE();
					if (pTextLines == null)
						pTextLines = pPrstTextLine;
					else {
						pPrevTextLine.pNext = pPrstTextLine;
						pPrstTextLine.pPrevious = pPrevTextLine;
					}
					PTOCATEXT pTempText = pTempTextAxis.pTextObj;
					pPrstTextLine.nTotChars = pTempText.size;
					// Start X is the box's left edge plus the absolute or relative inline position
					// in pixels.
					if (pTempText.bAbsIlPos)
						pPrstTextLine.fStartX = (float) (stAnnValues.nXStartDocPos + pTempText.nIc * fXResRatio * 1.0D);
					else
						pPrstTextLine.fStartX = (float) (stAnnValues.nXStartDocPos + pTempText.nRlMvInline * fXResRatio * 1.0D);
					pPrstTextLine.nPrevEmptyLines = pTempText.nPrevEmptyLines - 1;
					if (pPrstTextLine.nPrevEmptyLines < 0)
						pPrstTextLine.nPrevEmptyLines = 0;
					// An absolute baseline is measured from the previous line's Y, or from the box
					// top for the first line, by the baseline difference times 1.6 (1.1 for the
					// first line). A relative move uses 0.3 of the move, from the box top.
					if (pTempText.bAbsBlPos) {
						float fPrevYPos;
						float fMultiplier;
						if (pPrevTextLine != null) {
							fPrevYPos = pPrevTextLine.fStartY;
							fMultiplier = 1.6F;
						} else {
							fPrevYPos = stAnnValues.nYStartDocPos;
							fMultiplier = 1.1F;
						}
						pPrstTextLine.fStartY = fPrevYPos + (pTempText.nBc - nPrevY) * fYResRatio * fMultiplier;
						nPrevY = pTempText.nBc;
					} else {
						pPrstTextLine.fStartY = (float) (stAnnValues.nYStartDocPos + pTempText.nRlMvBsline * fYResRatio * 0.3D);
						nPrevY = pTempText.nRlMvBsline;
					}
					pPrstTextLine.fEndX = pPrstTextLine.fStartX;
					pPrstTextLine.fEndY = pPrstTextLine.fStartY;
					pPrstTextLine.pchText = pTempText.pchText;
					pPrstTextLine.nTotChars = pTempText.size;
					pPrevTextLine = pPrstTextLine;
				}

				// After the loop, the axis without text supplies the border start and horizontal
				// length, and the axis after it the vertical length.
				DRAWAXIS pTempDrawAxis = pTempTextAxis.pAxis;
				nXDocStartPos = pTempDrawAxis.nIc;
				nYDocStartPos = pTempDrawAxis.nBc;
				int nXLength = pTempDrawAxis.nRLength;
				int nXDocEndPos = nXDocStartPos + nXLength;
				pTempTextAxis = pTempTextAxis.pNext;
				pTempDrawAxis = pTempTextAxis.pAxis;
				int nYLength = pTempDrawAxis.nRLength;
				int nYDocEndPos = nYDocStartPos + nYLength;
				pstPtocaObject = pstPtocaObject.pNext;
				stAnnValues.fWidth = nWidth;
				stAnnValues.pMcfTriplets = overlay.pMCFTriplets;
				stAnnValues.nTotTriplets = overlay.nTotalMCFTriplets;
				// The object name is the page number as text.
				stAnnValues.pchObjectName = (new StringBuilder(String.valueOf(m_nPageNo))).toString().toCharArray();
				stAnnValues.nBorderColor = nBorderColor;
				stAnnValues.nFillColor = nFillColor;
				stAnnValues.bTransparent = bTransparent;
				stAnnValues.nTotAnnotations = nTotAnnotations;
				stAnnValues.nTotSegments = nTotLines;
				stAnnValues.pSegments = pTextLines;
			} else {
				// Highlight fields are read at fixed distances from the graphics object's data
				// position in the whole file.
				nIPDPos = overlay.pGrpObjects.m_nIPDPos;
				nIPDPos += 8;
				if (overlay.u8AnnType == 3) {
					nIPDPos += 19;
					nFillColor = 0;
					nFillColor = hFile[nIPDPos++] & 0xff;
					// Colour codes 1–8 map to RGB values; any other code keeps the raw byte.
					switch (nFillColor) {
					case 1: // '\001'
						nFillColor = 0xff0000;
						break;

					case 2: // '\002'
						nFillColor = 255;
						break;

					case 3: // '\003'
						nFillColor = 0xff00ff;
						break;

					case 4: // '\004'
						nFillColor = 65280;
						break;

					case 5: // '\005'
						nFillColor = 0xffff00;
						break;

					case 6: // '\006'
						nFillColor = 65535;
						break;

					case 7: // '\007'
						nFillColor = 0xffffff;
						break;

					case 8: // '\b'
						nFillColor = 0;
						break;

					default:
						break;
					}
					nIPDPos += 6;
					// Two big-endian 32-bit values follow, each after six skipped bytes.
					// m_nHLColor overrides the colour unless it is -1.
					int dwDWord = (hFile[nIPDPos++] & 0xff) << 24 | (hFile[nIPDPos++] & 0xff) << 16 | (hFile[nIPDPos++] & 0xff) << 8
							| hFile[nIPDPos++] & 0xff;
					int nXDocEndPos = dwDWord;
					nIPDPos += 6;
					dwDWord = (hFile[nIPDPos++] & 0xff) << 24 | (hFile[nIPDPos++] & 0xff) << 16 | (hFile[nIPDPos++] & 0xff) << 8
							| hFile[nIPDPos++] & 0xff;
					int nYDocEndPos = dwDWord;
					if (overlay.pGrpObjects.m_nHLColor != -1)
						nFillColor = overlay.pGrpObjects.m_nHLColor;
				}
				int nType = 0;
				// Only the highlight type creates an object (an MSCircleBox) in this branch.
				if (overlay.u8AnnType == 3) {
					pAnnotation = new MSCircleBox();
					nType = 3;
				}
				if (overlay.u8AnnType == 1)
					nType = 1;
				if (overlay.u8AnnType == 2)
					nType = 2;
				pAnnotation.m_nType = nType;
				pAnnotation.m_nParentFileType = 5;
				if (overlay.u8AnnType == 3) {
					// Highlight extents round up: 1001 × 0.5 = 500.5 becomes 501.
					stAnnValues.nXStartDocPos = (int) Math.ceil((double) ((float) overlay.nXolOset * fXResolution));
					stAnnValues.nXEndDocPos = (int) Math.ceil((double) ((overlay.nXolOset + fXPageSize) * fXResolution));
					stAnnValues.nYStartDocPos = (int) Math.ceil((double) ((float) overlay.nYolOset * fYResolution));
					stAnnValues.nYEndDocPos = (int) Math.ceil((double) ((overlay.nYolOset + fYPageSize) * fYResolution));
					stAnnValues.fWidth = 0;
					stAnnValues.nBorderColor = nFillColor;
					stAnnValues.nFillColor = nFillColor;
					stAnnValues.bTransparent = true;
				}
				stAnnValues.nTotAnnotations = nTotAnnotations;
				stAnnValues.nTotSegments = nTotLines;
				stAnnValues.nPageNo = m_nPageNo;
				stAnnValues.pchObjectName = (new StringBuilder(String.valueOf(m_nPageNo))).toString().toCharArray();
				stAnnValues.pSegments = pTextLines;
				stAnnValues.lfFont = lfFont;
			}
			// SetAll copies the collected values into the annotation.
			pAnnotation.SetAll(stAnnValues);
			pAnnotation.m_nPageNo = m_nPageNo;
			nTotAnnotations--;
		} catch (Exception e) {
			pAnnotation = null;
		}
		return pAnnotation;
	}

	/**
	 * Drops the handed-over pixel bytes but keeps the rest of m_IfdBlock.
	 */
	public void freePageMemory() {
		if (m_IfdBlock != null)
			m_IfdBlock.pu8ImageData = null;

	}

	/**
	 * Releases the page images and each image object's decoder buffers. A width of 0 makes
	 * DecompImgObjects decode the object again. The walk stops at the first object without a
	 * decoder, and m_pImgObjects is restored to the list head afterwards.
	 */
	public void freeMemory() {
		if (pstIoca != null) {
			if (pstIoca.Attribs != null)
				pstIoca.Attribs.pu8ImageData = null;
		}
		m_img = null;
		m_biFormOverlay = null;
		bi = null;
		IMGOBJECT temp = m_pImgObjects;
		for (int j = 0; j < m_nTotalImgObjects && m_pImgObjects.m_pstIoca != null; j++) {
			pstIoca = m_pImgObjects.m_pstIoca;
			pstIoca.bi = null;
			pstIoca.m_nImgWidth = 0;
			pstIoca.Attribs = null;
			pstIoca.m_fileData = null;
			pstIoca.m_ImgData = null;
			pstIoca.m_u8CompData = null;
			pstIoca.m_unCompData = null;
			pstIoca.m_chImgSegName = null;
			pstIoca.m_pchImgSegName = null;
			pstIoca = null;
			m_pImgObjects.m_bDecompressed = false;
			m_pImgObjects = m_pImgObjects.m_pNext;
		}

		m_pImgObjects = temp;
	}

	/**
	 * A Graphics set here before ParsePage receives the text instead of m_img.
	 */
	public void setGraphics(Graphics g) {
		g2D = g;
	}

	/**
	 * Entry for a file that is a single IOCA image. It waits once if the object list is still
	 * empty, collects annotations and decodes the image through singleIoca. Throws WrongFormat
	 * when the page is not a lone image and returns true otherwise.
	 */
	public boolean ParseIOCAPage(FileDownLoad fileDownLd, int nTotMedMaps, boolean bFromThread, MEDMAP pMedMaps, OVERLAY pOutSideOvly,
			int nTotOutSideOvlys, DESCRIPTOR pstMediumDescriptor, MSTDocumentEngineCallbacks EngineCallbacks, Vector ImageCountVector,
			Vector PtocaIndexes, Point MpPagePoint, MSModca modca) throws Exception, Throwable {
		try {
			if (m_pImgObjects == null) {
				Thread.currentThread();
				// A single 800 ms wait; the list is not checked again afterwards.
				Thread.sleep(800);
			}
		} catch (Exception e) {
		}
		IMGOBJECT pstImgObject = m_pImgObjects;
		int i = 0;
		m_fIncActualSize = CSrcFile.m_fIncValue;
		pstIoca = null;
		m_fIncActualSize = 2.46F;
		fileDownLoad = fileDownLd; // setIP390Annotations reads the overlays' records from it
		extractAnnotations(MpPagePoint);
		dwReturn = singleIoca(fileDownLd);
		if (dwReturn == 0) {
			throw new WrongFormat();
		}
		return true;
	}

	/**
	 * Same as ForSingleIoca(FileDownLoad) except that the image is decoded with
	 * DecompressIocaFile. Returns 1 when the page is a lone image, 0 otherwise.
	 */
	public int singleIoca(FileDownLoad fileDownLd) throws Exception {
		if (((m_nTotalOverlays - totalOverlays) <= 0) && (m_nTotalPtocaObjects <= 0) && (m_nTotalImgObjects <= 1) && (m_nTotalPageSegments <= 0)
				&& (m_nTotalImgObjects != 0)) {
			pstIoca = m_pImgObjects.m_pstIoca;
			if (pstIoca == null) {
				pstIoca = new MSIoca();
				pstIoca.m_bIsAfp = m_bIsAfp;
				m_pImgObjects.m_pstIoca = pstIoca;
			}
			pstIoca.m_bImgObject = true;
			pstIoca.DecompressIocaFile(fileDownLd, false, m_bIsIoca, m_pImgObjects.m_nIPDPos);
			pstIoca.m_bImgObject = false;
			m_nIocaWidth = pstIoca.m_nImgWidth;
			m_nIocaHeight = pstIoca.m_nImgHeight;
			m_IfdBlock = pstIoca.Attribs;
			m_bIsOnlyIoca = true;
			m_bIocaParsed = false;
			m_nAltPageWidth = pstIoca.m_nImgWidth;
			m_nAltPageHeight = pstIoca.m_nImgHeight;
			m_fWidthDecrRatio = 1.0F;
			m_fHeightDecrRatio = 1.0F;
			m_nMaxBitsPerPixel = pstIoca.m_nBitsPerPixel;
			m_nBmiSize = 80;
			m_pBitmapInfo.bmiHeader.biSize = 80;
			m_pBitmapInfo.bmiHeader.biWidth = m_nAltPageWidth;
			m_pBitmapInfo.bmiHeader.biHeight = -m_nAltPageHeight;
			m_pBitmapInfo.bmiHeader.biPlanes = 1;
			m_pBitmapInfo.bmiHeader.biBitCount = m_nMaxBitsPerPixel;
			m_pBitmapInfo.bmiHeader.biCompression = 0;
			m_pBitmapInfo.bmiHeader.biSizeImage = 0;
			m_pBitmapInfo.bmiHeader.biXPelsPerMeter = (int) Math
					.abs((CSrcFile.m_fXScrRes * m_fIncActualSize * 100D) / 2.54D + 0.5D);
			m_pBitmapInfo.bmiHeader.biYPelsPerMeter = (int) Math.abs((CSrcFile.m_fYScrRes * m_fIncActualSize * 100D) / 2.54D + 0.5D);
			m_pBitmapInfo.bmiHeader.biClrUsed = 0;
			m_pBitmapInfo.bmiHeader.biClrImportant = 0;
			m_bParsed = true;
			return 1;
		}

		return 0;

	}
}
