package com.lanlelio.viewer.mstech;

import org.jpedal.PdfDecoder;

import java.awt.image.IndexColorModel;
import java.util.HashSet;
import java.util.Vector;

/**
 * Parses one part on its own thread once its download is complete, adds a Page per page found to
 * the shared pages Vector and wakes the waiters on m_o1; the flags other threads poll are
 * volatile. TIFF pages become IFDBLOCKs, GIF frames become offsets, plain text is paginated into
 * MSTextParams and PDF is opened in pdfDecoder.
 */
public class StreamingFile extends Thread
{
	public FileDownLoad fileDownLoad = null;
	public MSModca modca = null;
	public volatile boolean m_isException = false;
	public volatile Exception m_Exception = null;
	public volatile boolean isCurrupted = false;
	public volatile boolean bTotPagesFound = false;
	public volatile boolean m_isImageComplete = false;
	public boolean G32dmodified = false;
	public volatile boolean bFormatError = false;
	public volatile boolean isRunComplete = false;
	public volatile int nTotPagesUntilNow = 0;
	public M_Object m_o1 = new M_Object();
	public Vector m_Pages = null;
	public Vector IfdVector = new Vector();	// IFDBLOCKs in file order
	public Vector sac_Ifd = new Vector();	// IFDBLOCKs in page order
	public String MAX_GDI_BMP_WIDTH = null;
	public String MAX_GDI_BMP_HEIGHT = null;
	public PdfDecoder pdfDecoder = null;
	public Vector vAsciiParams = new Vector();
	public Vector vPageOffsets = new Vector();
	public IndexColorModel ICM = null;

	int m_nFileType = 0;
	Object m_Part = null;
	byte[] m_Data = null;
	int m_nDataSize = 0;
	boolean m_bIntel = true;

	/**
	 * pages may be null (a form overlay has no document to add to).
	 */
	public StreamingFile(Vector pages, FileDownLoad fdl, int nFileType)
	{
		m_Pages = pages;
		fileDownLoad = fdl;
		m_nFileType = nFileType;
	}

	/**
	 * part is the format object the pages are added with; it may be null.
	 */
	public void startrun(Object part)
	{
		m_Part = part;
		try {
			this.setDaemon(true);
		} catch (SecurityException e) {}
		this.start();
	}

	public void run()
	{
		try {
			if (m_nFileType == MSTechDocumentEngine.MODCA_FORMAT) {
				readModca();
				return;
			}
			if (!WaitForDownLoad())
				return;
			switch (m_nFileType) {
				case MSTechDocumentEngine.TIFF_FORMAT: readTiff(); break;
				case MSTechDocumentEngine.GIF_FORMAT: readGif(); break;
				case MSTechDocumentEngine.ASCII_FORMAT: readAscii(); break;
				case MSTechDocumentEngine.PDF_FORMAT: readPdf(); break;
				case 4: break;	// MSDcx adds its own pages
				case 5:	// MSPcx counted its one page when it was built: the page is added, not counted again
					if (m_Pages != null)
						m_Pages.add(new Page(m_Part, 1, m_nFileType));
					nTotPagesUntilNow = 1;
					notifyWaiters();
					break;
				case MSTechDocumentEngine.BMP_FORMAT: case MSTechDocumentEngine.JPEG_FORMAT: case MSTechDocumentEngine.PNG_FORMAT:
				case MSTechDocumentEngine.WBMP_FORMAT: case MSTechDocumentEngine.PGM_FORMAT: case MSTechDocumentEngine.PPM_FORMAT:
					addPage(m_nFileType);
					break;
				default: break;
			}
		} catch (Exception e) {
			m_Exception = e;
			m_isException = true;
			isCurrupted = true;
		} catch (OutOfMemoryError e) {
			m_Exception = new Exception("Out of memory in parsing document", e);
			m_isException = true;
		} finally {
			bTotPagesFound = true;
			m_isImageComplete = true;
			isRunComplete = true;
			notifyWaiters();
		}
	}

	/**
	 * Blocks until the download has ended and its bytes are joined in TotalFileData. Returns false
	 * when the download was told to stop.
	 */
	private boolean WaitForDownLoad() throws Exception
	{
		while (!(fileDownLoad.bEof && fileDownLoad.bConcatenated)) {
			if (fileDownLoad.m_isException)
				throw fileDownLoad.m_Exception;
			if (fileDownLoad.outOfMemory)
				throw new Exception("Out of memory in Loading Document", fileDownLoad.m_MemoryError);
			if (fileDownLoad.bToTerminate)
				return false;
			synchronized (fileDownLoad.m_o1) {
				fileDownLoad.m_o1.m_isCon = true;
				fileDownLoad.m_o1.m_noteof = true;
				fileDownLoad.m_o1.m_term = true;
				try {
					fileDownLoad.m_o1.wait(10);
				} catch (InterruptedException e) {}
			}
		}
		m_Data = fileDownLoad.TotalFileData;
		m_nDataSize = Math.min(fileDownLoad.nTotBufGot, m_Data.length);
		return true;
	}

	private void notifyWaiters()
	{
		synchronized (m_o1) {
			m_o1.notifyAll();
			m_o1.m_PagesTillNow = false;
			m_o1.m_TotPagesGot = false;
		}
	}

	/**
	 * Adds the next page of this part, numbered from 1 within the part.
	 */
	void addPage(int nFileType)
	{
		if (m_Pages != null)
			m_Pages.add(new Page(m_Part, nTotPagesUntilNow + 1, nFileType));
		nTotPagesUntilNow++;
		notifyWaiters();
	}

	private int u8(int pos)
	{
		return m_Data[pos] & 0xff;
	}

	private int u16(int pos)
	{
		if (m_bIntel)
			return u8(pos) | (u8(pos + 1) << 8);
		return (u8(pos) << 8) | u8(pos + 1);
	}

	private int u32(int pos)
	{
		if (m_bIntel)
			return u16(pos) | (u16(pos + 2) << 16);
		return (u16(pos) << 16) | u16(pos + 2);
	}

	/**
	 * Follows the IFD chain. Each IFD becomes an IFDBLOCK in IfdVector and sac_Ifd and a page. A
	 * chain that leaves the file ends the walk; with no page at all the part is corrupted.
	 */
	private void readTiff() throws Exception
	{
		if (m_nDataSize < 8)
			throw new Exception("TIFF header too short");
		m_bIntel = (m_Data[0] == 'I');
		if (u16(2) != 42)
			throw new Exception("Not a TIFF file");
		int nOffset = u32(4);
		HashSet visited = new HashSet();
		while (nOffset > 0 && nOffset + 2 <= m_nDataSize && visited.add(Integer.valueOf(nOffset))) {
			int nEntries = u16(nOffset);
			if (nOffset + 2 + nEntries * 12 + 4 > m_nDataSize)
				break;
			IFDBLOCK ifd = readIfd(nOffset + 2, nEntries);
			ifd.n16PageNo = (short) IfdVector.size();
			IfdVector.add(ifd);
			sac_Ifd.add(ifd);
			addPage(MSTechDocumentEngine.TIFF_FORMAT);
			nOffset = u32(nOffset + 2 + nEntries * 12);
		}
		if (IfdVector.size() == 0)
			throw new Exception("No readable IFD in TIFF");
	}

	/**
	 * Values of one tag: inline when they fit in four bytes, otherwise at the stored offset.
	 */
	private int[] tagValues(int nEntry)
	{
		int nType = u16(nEntry + 2);
		int nCount = u32(nEntry + 4);
		int nSize = (nType == 3 || nType == 8) ? 2 : (nType == 4 || nType == 9) ? 4 : (nType == 5 || nType == 10) ? 8 : 1;
		if (nCount < 0 || (long) nCount * nSize > m_nDataSize)
			return new int[0];
		int nPos = (nCount * nSize <= 4) ? nEntry + 8 : u32(nEntry + 8);
		int[] values = new int[nCount];
		for (int i = 0; i < nCount && nPos + (i + 1) * nSize <= m_nDataSize; i++) {
			int p = nPos + i * nSize;
			switch (nSize) {
				case 1: values[i] = u8(p); break;
				case 2: values[i] = u16(p); break;
				case 4: values[i] = u32(p); break;
				default:	// rational, rounded to an integer
					long num = u32(p) & 0xffffffffL, den = u32(p + 4) & 0xffffffffL;
					values[i] = den == 0 ? 0 : (int) ((num + den / 2) / den);
			}
		}
		return values;
	}

	private IFDBLOCK readIfd(int nStart, int nEntries)
	{
		IFDBLOCK ifd = new IFDBLOCK();
		int nBps = 1, nSpp = 1, nResUnit = 2, nT4 = 0;
		ifd.nCompression = 1;
		ifd.nFillOrder = 1;
		ifd.nPlanarConfig = 1;
		ifd.nRowsPerStrip = Integer.MAX_VALUE;
		ifd.u16TagCount = nEntries;
		for (int i = 0; i < nEntries; i++) {
			int nEntry = nStart + i * 12;
			int nTag = u16(nEntry);
			ifd.pTags.add(Integer.valueOf(nTag));
			int[] v = tagValues(nEntry);
			if (v.length == 0)
				continue;
			switch (nTag) {
				case 256: ifd.nImageWidth = v[0]; break;
				case 257: ifd.nImageHeight = v[0]; break;
				case 258: nBps = v[0]; break;
				case 259: ifd.nCompression = v[0]; break;
				case 262: ifd.nPhotometric = v[0]; break;
				case 266: ifd.nFillOrder = v[0]; break;
				case 273: ifd.nStripStart = v; break;
				case 274: ifd.n16Orientation = (short) v[0]; break;
				case 277: nSpp = v[0]; break;
				case 278: ifd.nRowsPerStrip = v[0]; break;
				case 279: ifd.nStripByteCount = v; break;
				case 282: ifd.unXRes = v[0]; break;
				case 283: ifd.unYRes = v[0]; break;
				case 284: ifd.nPlanarConfig = v[0]; break;
				case 292: nT4 = v[0]; break;
				case 296: nResUnit = v[0]; break;
				case 317: ifd.unPredictor = v[0]; break;
				case 320:
					ifd.u8Is_ColorMap = 1;
					ifd.unColorMapLength = v.length;
					ifd.unColorMapOffset = u32(nEntry + 8);
					break;
				case 347: ifd.newStyleJpeg = true; ifd.nJpegHeaderOffset = u32(nEntry + 8); ifd.nJpegHeaderLength = v.length; break;
				case 513: ifd.nJpegHeaderOffset = v[0]; break;
				case 514: ifd.nJpegHeaderLength = v[0]; break;
				case 530: ifd.YCbCrSubSampling = v[0]; break;
				default: break;
			}
		}
		if (nResUnit == 3) {	// centimetres to inches
			ifd.unXRes = (int) (ifd.unXRes * 2.54 + 0.5);
			ifd.unYRes = (int) (ifd.unYRes * 2.54 + 0.5);
		}
		if (ifd.unXRes <= 0)
			ifd.unXRes = ifd.unYRes > 0 ? ifd.unYRes : 200;
		if (ifd.unYRes <= 0)
			ifd.unYRes = ifd.unXRes;
		ifd.unRUnit = nResUnit;
		ifd.nOriginalXRes = ifd.unXRes;
		ifd.nOriginalYRes = ifd.unYRes;
		ifd.m_nResolution = ifd.unXRes;
		ifd.nWidth = ifd.nImageWidth;
		ifd.nHeight = ifd.nImageHeight;
		ifd.nBitsPerPixel = nBps * nSpp;
		// depths the renderer knows: 1, 4 (2-bit widened), 8 (16-bit grey narrowed) and 24
		ifd.nColorDepth = ifd.nBitsPerPixel <= 1 ? 1 : ifd.nBitsPerPixel <= 4 ? 4 : nSpp < 3 ? 8 : 24;
		ifd.nRowEnd = (ifd.nImageWidth * ifd.nColorDepth + 7) / 8;
		ifd.nUncompSize = ifd.nRowEnd * ifd.nImageHeight;
		if (ifd.nRowsPerStrip > ifd.nImageHeight)
			ifd.nRowsPerStrip = ifd.nImageHeight;
		if (ifd.nStripStart == null)
			ifd.nStripStart = new int[0];
		if (ifd.nStripByteCount == null || ifd.nStripByteCount.length != ifd.nStripStart.length) {
			// a missing count (allowed for one uncompressed strip) runs to the end of the file
			int[] counts = new int[ifd.nStripStart.length];
			for (int i = 0; i < counts.length; i++)
				counts[i] = (ifd.nStripByteCount != null && i < ifd.nStripByteCount.length)
						? ifd.nStripByteCount[i] : m_nDataSize - ifd.nStripStart[i];
			ifd.nStripByteCount = counts;
		}
		ifd.nNoOfStrips = ifd.nStripStart.length;
		ifd.t4OptionValue = nT4;
		ifd.t4Option = (nT4 & 1) != 0;
		if (ifd.nCompression == 3 && ifd.t4Option)
			G32dmodified = true;
		if (ifd.nCompression == 6 || ifd.nCompression == 7)
			ifd.m_isCMYKModel = (ifd.nPhotometric == 5);
		ifd.bIsFromFile = true;
		ifd.IsPopulated = true;
		return ifd;
	}

	/**
	 * Records the offset just past each image separator (0x2C) in vPageOffsets, and the global
	 * palette in ICM.
	 */
	private void readGif() throws Exception
	{
		if (m_nDataSize < 13 || m_Data[0] != 'G' || m_Data[1] != 'I' || m_Data[2] != 'F')
			throw new Exception("Not a GIF file");
		int nPos = 13;
		int nFlags = u8(10);
		if ((nFlags & 0x80) != 0) {
			int nBits = (nFlags & 7) + 1;
			int nColors = 1 << nBits;
			byte[] r = new byte[nColors], g = new byte[nColors], b = new byte[nColors];
			for (int i = 0; i < nColors && nPos + 3 <= m_nDataSize; i++) {
				r[i] = m_Data[nPos++];
				g[i] = m_Data[nPos++];
				b[i] = m_Data[nPos++];
			}
			// MSGifOpen stores pixels of 1, 4 or 8 bits, as wide as this palette's pixels
			ICM = new IndexColorModel(nBits == 1 ? 1 : nBits <= 4 ? 4 : 8, nColors, r, g, b);
		}
		while (nPos < m_nDataSize) {
			int nBlock = u8(nPos++);
			if (nBlock == 0x3B)
				break;
			if (nBlock == 0x21) {
				nPos = skipSubBlocks(nPos + 1);
			} else if (nBlock == 0x2C) {
				if (nPos + 9 > m_nDataSize)
					break;
				vPageOffsets.add(Integer.valueOf(nPos));
				int nLocal = u8(nPos + 8);
				nPos += 9;
				if ((nLocal & 0x80) != 0)
					nPos += 3 * (1 << ((nLocal & 7) + 1));
				nPos = skipSubBlocks(nPos + 1);	// past the LZW code size
				addPage(MSTechDocumentEngine.GIF_FORMAT);
			} else {
				break;
			}
		}
		if (vPageOffsets.size() == 0)
			throw new Exception("No image in GIF");
	}

	private int skipSubBlocks(int nPos)
	{
		while (nPos < m_nDataSize) {
			int nLen = u8(nPos++);
			if (nLen == 0)
				break;
			nPos += nLen;
		}
		return nPos;
	}

	/**
	 * Cuts the text into pages of nMaxLines display lines; a line longer than nMaxChars wraps.
	 * The page size comes from MAX_GDI_BMP_WIDTH/HEIGHT when they hold numbers (816 x 1056
	 * otherwise), with 10 pixels per character and 17 per line. A closing entry holds the end
	 * offset.
	 */
	private void readAscii()
	{
		int nWidth = parseSize(MAX_GDI_BMP_WIDTH, 816);
		int nHeight = parseSize(MAX_GDI_BMP_HEIGHT, 1056);
		int nMaxChars = Math.max(1, nWidth / 10);
		int nMaxLines = Math.max(1, nHeight / 17);
		int nPageStart = 0, nLines = 0, nCol = 0;
		for (int i = 0; i < m_nDataSize; i++) {
			byte ch = m_Data[i];
			if (ch == '\n') {
				nCol = 0;
				if (++nLines >= nMaxLines) {	// the page ends after this line break
					addTextPage(nPageStart, i + 1 - nPageStart, nWidth, nHeight, nMaxChars, nMaxLines);
					nPageStart = i + 1;
					nLines = 0;
				}
			} else if (ch != '\r') {
				int nChar = (ch == '\t') ? 5 : 1;
				if (nCol > 0 && nCol + nChar > nMaxChars) {
					nCol = 0;
					if (++nLines >= nMaxLines) {	// the wrapped rest starts the next page
						addTextPage(nPageStart, i - nPageStart, nWidth, nHeight, nMaxChars, nMaxLines);
						nPageStart = i;
						nLines = 0;
					}
				}
				nCol += nChar;
			}
		}
		if (nPageStart < m_nDataSize || nTotPagesUntilNow == 0)
			addTextPage(nPageStart, m_nDataSize - nPageStart, nWidth, nHeight, nMaxChars, nMaxLines);
		MSTextParams end = new MSTextParams();
		end.nOffset = m_nDataSize;
		vAsciiParams.add(end);
	}

	private void addTextPage(int nOffset, int nBytes, int nWidth, int nHeight, int nMaxChars, int nMaxLines)
	{
		MSTextParams txtParam = new MSTextParams();
		txtParam.nOffset = nOffset;
		txtParam.nBytes = nBytes;
		txtParam.nWidth = nWidth;
		txtParam.nHeight = nHeight;
		txtParam.nMaxChars = nMaxChars;
		txtParam.nMaxLines = nMaxLines;
		vAsciiParams.add(txtParam);
		addPage(MSTechDocumentEngine.ASCII_FORMAT);
	}

	private static int parseSize(String value, int nDefault)
	{
		try {
			int n = Integer.parseInt(value.trim());
			return n > 0 ? n : nDefault;
		} catch (Exception e) {
			return nDefault;
		}
	}

	private void readPdf() throws Exception
	{
		byte[] data = new byte[m_nDataSize];
		System.arraycopy(m_Data, 0, data, 0, m_nDataSize);
		PdfDecoder decoder = new PdfDecoder();
		decoder.openPdfArray(data);
		pdfDecoder = decoder;
		int nPages = decoder.getPageCount();
		for (int i = 0; i < nPages; i++)
			addPage(MSTechDocumentEngine.PDF_FORMAT);
	}

	// ---------------------------------------------------------------------------------------
	// MO:DCA reader. Walks the structured fields while the download grows and builds the
	// document tree MSModca, MSPage and MSLoadOvly read. Every field is an optional 0x5A
	// carriage control, a 2-byte length (counting itself), a 3-byte identifier, a flag byte, two
	// reserved bytes and the data. Positions handed to the page readers are file offsets:
	// IPD positions point after the 0x5A, PTX and IRD positions at it.
	// ---------------------------------------------------------------------------------------

	private int m_nModcaCC;                 // 1 when every field starts with 0x5A, else 0
	private int m_nModcaPage;               // pages read so far, 1-based number of the last
	private MODCADOCUMENT m_pModcaDoc;      // document being read, null before BDT
	private MSPage m_pModcaPage;            // page being read (BPG..EPG)
	private MSPage m_pModcaLastPage;        // last page linked into the current document
	private ALLPAGES m_pModcaLastAll;       // tail of modca.m_pAllPages
	private OVERLAY m_pModcaOvly;           // resource overlay being read (BMO..EMO)
	private PAGESEGMENT m_pModcaPageSeg;    // page segment being read (BPS..EPS)
	private MEDMAP m_pModcaMedMap;          // medium map being read (BMM..EMM)
	private IMGOBJECT m_pModcaImg;          // image object being read (BIM..EIM)
	private IMIMAGE m_pModcaImImage;        // IM image being read (BII..EII)
	private IMCELL m_pModcaImCell;          // last image cell of m_pModcaImImage
	private PTOCAOBJ m_pModcaPtoca;         // text object being read (BPT..EPT)
	private boolean m_bModcaPtxOpen;        // PTX outside BPT: implicit text object open
	private GRPOBJECT m_pModcaGrp;          // graphics object being read (BGR..EGR)
	private OBJENVGROUP m_pModcaObjEnv;     // object environment group of the object being read
	private MSPtocaRData m_pModcaRData;      // raw text node of the current text object
	private byte[] m_pu8ModcaInvkMedMap = new byte[8];  // name of the last IMM
	private byte[] m_pu8ModcaPgGrp = new byte[8];       // name of the open named page group

	private static final int ModcaEMM = 0xD3A9CC;  // End Medium Map
	private static final int ModcaGDD = 0xD3A6BB;  // Graphics Data Descriptor

	/**
	 * Reads a MO:DCA (or AFP) file. Pages are linked into their document and counted in
	 * modca.m_nTotPagesInFile and nTotPagesUntilNow once their EPG has arrived; each is then
	 * added to m_Pages and the waiters on m_o1 are woken.
	 */
	private void readModca() throws Exception
	{
		MSModca pModca = modca;
		pModca.m_bIsModca = true;
		int nPos = 0;
		try
		{
			if (!modcaWaitFor(2))
			{
				bFormatError = true;
				return;
			}
			byte[] pu8First = modcaRead(0, 2);
			if ((pu8First[0] & 0xFF) == 0x70 && pu8First[1] == 0)
			{
				modcaReadIoca();
				return;
			}
			m_nModcaCC = (pu8First[0] & 0xFF) == 0x5A ? 1 : 0;
			pModca.m_bIsAfp = m_nModcaCC == 1;
			while (!fileDownLoad.bToTerminate)
			{
				if (!modcaWaitFor(nPos + 1))
					break;                                   // end of the data
				if (!modcaWaitFor(nPos + m_nModcaCC + 8))
				{
					modcaBadField();
					break;
				}
				byte[] pu8Hdr = modcaRead(nPos, m_nModcaCC + 8);
				int nLength = ((pu8Hdr[m_nModcaCC] & 0xFF) << 8) | (pu8Hdr[m_nModcaCC + 1] & 0xFF);
				int nId = ((pu8Hdr[m_nModcaCC + 2] & 0xFF) << 16) | ((pu8Hdr[m_nModcaCC + 3] & 0xFF) << 8)
						| (pu8Hdr[m_nModcaCC + 4] & 0xFF);
				int nFlags = pu8Hdr[m_nModcaCC + 5] & 0xFF;
				if ((m_nModcaCC == 1 && (pu8Hdr[0] & 0xFF) != 0x5A) || nLength < 8 || (nId >> 16) != 0xD3
						|| !modcaWaitFor(nPos + m_nModcaCC + nLength))
				{
					modcaBadField();
					break;
				}
				byte[] pu8Data = modcaRead(nPos + m_nModcaCC + 8, nLength - 8);
				int nExt = 0;
				if ((nFlags & 0x08) != 0 && pu8Data.length > 0)     // extension
					nExt = Math.min(pu8Data[0] & 0xFF, pu8Data.length);
				int nEnd = pu8Data.length;
				if ((nFlags & 0x20) != 0 && nEnd > nExt)            // padding
				{
					int nPad = pu8Data[nEnd - 1] & 0xFF;
					if (nPad == 0 && nEnd - nExt >= 3)
						nPad = ((pu8Data[nEnd - 3] & 0xFF) << 8) | (pu8Data[nEnd - 2] & 0xFF);
					nEnd = Math.max(nExt, nEnd - nPad);
				}
				if (nExt > 0 || nEnd < pu8Data.length)
					pu8Data = java.util.Arrays.copyOfRange(pu8Data, nExt, nEnd);
				modcaField(nId, pu8Data, nPos, nPos + m_nModcaCC, nLength);
				nPos += m_nModcaCC + nLength;
			}
			// A file holding only overlays (a form fetched through the callbacks) is shown as one
			// page made of its first overlay.
			if (m_nModcaPage == 0 && pModca.m_pOutSideOvly != null && !bFormatError)
				modcaOverlayPage(pModca.m_pOutSideOvly);
			if (m_nModcaPage == 0)
				modcaBadField();
		}
		finally
		{
			if (fileDownLoad.bConcatenated)
				pModca.m_FileData = fileDownLoad.TotalFileData;
			else if (fileDownLoad.bEof && !fileDownLoad.m_isException)
				pModca.m_FileData = modcaRead(0, fileDownLoad.nTotBufGot);
			pModca.m_nFileSize = fileDownLoad.nTotBufGot;
			bTotPagesFound = true;
			m_isImageComplete = true;
			isRunComplete = true;
			synchronized (m_o1)
			{
				m_o1.notifyAll();
			}
		}
	}

	/** A field that can't be read ends the walk, as a walk that found no page ends; with no page read yet the file is corrupt. */
	private void modcaBadField()
	{
		bFormatError = true;
		if (m_nModcaPage == 0)
			isCurrupted = true;
	}

	/**
	 * A bare IOCA image segment (0x70 0x00) is one page whose single image object starts at
	 * offset 0.
	 */
	private void modcaReadIoca()
	{
		modcaBeginDocument(new byte[0]);
		MSPage pPage = modcaNewPage(new byte[0]);
		pPage.m_bIsIoca = true;
		IMGOBJECT pImg = modcaNewImage(new byte[0]);
		pPage.m_pImgObjects = pImg;
		pPage.m_nTotalImgObjects = 1;
		pPage.m_isImagePresent = true;
		modcaEndPage(pPage);
	}

	/** Handles one structured field; nPos is where it starts, nFieldPos where its length is. */
	private void modcaField(int nId, byte[] pu8Data, int nPos, int nFieldPos, int nLength)
	{
		if (m_bModcaPtxOpen && nId != MSModcaConstants.PTX)
		{
			m_bModcaPtxOpen = false;
			m_pModcaPtoca = null;
		}
		switch (nId)
		{
		case MSModcaConstants.BRG:
			modcaName(pu8Data, modca.u8RsrcGrpName);
			break;
		case MSModcaConstants.BRC:
			modcaName(pu8Data, modca.u8ResName);
			break;
		case MSModcaConstants.ERS:
			java.util.Arrays.fill(modca.u8ResName, (byte) 0);
			break;
		case MSModcaConstants.BDT:
			modcaBeginDocument(pu8Data);
			break;
		case MSModcaConstants.BNG:
			modcaBeginNamedGroup(pu8Data);
			break;
		case MSModcaConstants.ENG:
			java.util.Arrays.fill(m_pu8ModcaPgGrp, (byte) 0);
			break;
		case MSModcaConstants.IMM:
			modcaName(pu8Data, m_pu8ModcaInvkMedMap);
			break;
		case MSModcaConstants.BPG:
			m_pModcaPage = modcaNewPage(pu8Data);
			break;
		case MSModcaConstants.EPG:
			if (m_pModcaPage != null)
				modcaEndPage(m_pModcaPage);
			m_pModcaPage = null;
			break;
		case MSModcaConstants.BAG:
			if (m_pModcaOvly == null && m_pModcaPage != null)
			{
				modcaName(pu8Data, m_pModcaPage.m_pchAEGName);
				m_pModcaPage.m_pAEGTriplets = modcaTriplets(pu8Data, 8, m_pModcaPage.m_pAEGTriplets);
				m_pModcaPage.m_nTotalAEGTriplets = modcaCount(m_pModcaPage.m_pAEGTriplets);
			}
			else if (m_pModcaOvly != null)
			{
				modcaName(pu8Data, m_pModcaOvly.pchAEGName);
				m_pModcaOvly.pAEGTriplets = modcaTriplets(pu8Data, 8, m_pModcaOvly.pAEGTriplets);
				m_pModcaOvly.nTotalAEGTriplets = modcaCount(m_pModcaOvly.pAEGTriplets);
			}
			break;
		case MSModcaConstants.PGD:
			modcaPageDescriptor(pu8Data);
			break;
		case MSModcaConstants.PTD:
		case MSModcaConstants.PTD_1:
			modcaTextDescriptor(nId, pu8Data, nPos, nLength);
			break;
		case MSModcaConstants.MCF:
			modcaMapCodedFont(pu8Data, nFieldPos, nLength);
			break;
		case MSModcaConstants.MCF_1:
			modcaMapCodedFont1(pu8Data, nFieldPos, nLength);
			break;
		case MSModcaConstants.MPO:
			modcaMapPageOverlay(pu8Data);
			break;
		case MSModcaConstants.IPO:
			modcaIncludePageOverlay(pu8Data);
			break;
		case MSModcaConstants.MPS:
			modcaMapPageSegment(pu8Data);
			break;
		case MSModcaConstants.IPS:
			modcaIncludePageSegment(pu8Data);
			break;
		case MSModcaConstants.BMO:
			modcaBeginOverlay(pu8Data);
			break;
		case MSModcaConstants.EMO:
			m_pModcaOvly = null;
			break;
		case MSModcaConstants.BPS:
			modcaBeginPageSegment(pu8Data);
			break;
		case MSModcaConstants.EPS:
			m_pModcaPageSeg = null;
			break;
		case MSModcaConstants.BMM:
			modcaBeginMediumMap(pu8Data);
			break;
		case ModcaEMM:
			m_pModcaMedMap = null;
			break;
		case MSModcaConstants.MDD:
			modcaMediumDescriptor(pu8Data);
			break;
		case MSModcaConstants.MMO:
			modcaMapMediumOverlay(pu8Data);
			break;
		case MSModcaConstants.PGP:
		case MSModcaConstants.PGP_1:
			if (m_pModcaMedMap != null)
			{
				int nStart = nId == MSModcaConstants.PGP ? 2 : 0;
				m_pModcaMedMap.nXmOset = modcaSigned(pu8Data, nStart, 3);
				m_pModcaMedMap.nYmOset = modcaSigned(pu8Data, nStart + 3, 3);
			}
			break;
		case MSModcaConstants.BIM:
			modcaBeginImage(pu8Data);
			break;
		case MSModcaConstants.EIM:
			m_pModcaImg = null;
			m_pModcaObjEnv = null;
			break;
		case MSModcaConstants.BOG:
			if (m_pModcaObjEnv != null)
				for (int i = 0; i < 8 && i < pu8Data.length; i++)
					m_pModcaObjEnv.pchOEGName[i] = (char) (pu8Data[i] & 0xFF);
			break;
		case MSModcaConstants.OBD:
			if (m_pModcaObjEnv != null)
			{
				m_pModcaObjEnv.m_pObjAreaDescTriplets = modcaTriplets(pu8Data, 0, m_pModcaObjEnv.m_pObjAreaDescTriplets);
				m_pModcaObjEnv.nTotalObjAreaDescTriplets = modcaCount(m_pModcaObjEnv.m_pObjAreaDescTriplets);
			}
			break;
		case MSModcaConstants.OBP:
			modcaObjectAreaPosition(pu8Data);
			break;
		case MSModcaConstants.MIO:
		case MSModcaConstants.MGO:
			modcaMapObject(pu8Data);
			break;
		case MSModcaConstants.IDD:
			if (m_pModcaImg != null)
			{
				m_pModcaImg.m_pu8ImgDataDesc = pu8Data;
				m_pModcaImg.m_nImgDataDescSize = pu8Data.length;
			}
			break;
		case MSModcaConstants.IPD:
			if (m_pModcaImg != null && m_pModcaImg.m_nIPDPos == 0)
			{
				m_pModcaImg.m_nFirstLength = nLength;
				m_pModcaImg.m_bGood = true;
				m_pModcaImg.m_nIPDPos = nFieldPos;
			}
			break;
		case MSModcaConstants.BII:
			modcaBeginImImage(pu8Data);
			break;
		case MSModcaConstants.EII:
			m_pModcaImImage = null;
			m_pModcaImCell = null;
			break;
		case MSModcaConstants.IOC:
			if (m_pModcaImImage != null && pu8Data.length >= 10)
			{
				m_pModcaImImage.unXoaOset = modcaSigned(pu8Data, 0, 3);
				m_pModcaImImage.unYoaOset = modcaSigned(pu8Data, 3, 3);
				m_pModcaImImage.u16XoaOrent = modcaUnsigned(pu8Data, 6, 2);
				m_pModcaImImage.u16YoaOrent = modcaUnsigned(pu8Data, 8, 2);
				m_pModcaImImage.u16XMap = modcaUnsigned(pu8Data, 18, 2);
				m_pModcaImImage.u16YMap = modcaUnsigned(pu8Data, 20, 2);
			}
			break;
		case MSModcaConstants.IID:
			modcaImageInputDescriptor(pu8Data);
			break;
		case MSModcaConstants.ICP:
			modcaImageCellPosition(pu8Data);
			break;
		case MSModcaConstants.IRD:
			if (m_pModcaImImage != null)
			{
				if (m_pModcaImCell != null)
				{
					if (m_pModcaImCell.nIPDPos == 0)
						m_pModcaImCell.nIPDPos = nPos;
				}
				else
				{
					if (m_pModcaImImage.nImImgIpdPos == 0)
						m_pModcaImImage.nImImgIpdPos = nPos;
					m_pModcaImImage.nTotImgSize += pu8Data.length;
				}
			}
			break;
		case MSModcaConstants.BPT:
			modcaBeginText(pu8Data, nFieldPos, nLength, false);
			break;
		case MSModcaConstants.PTX:
			if (m_pModcaPtoca == null)
			{
				modcaBeginText(new byte[0], -1, 0, true);
				m_bModcaPtxOpen = true;
			}
			if (m_pModcaPtoca != null)
			{
				if (m_pModcaPtoca.nIPDPos == 0)
				{
					m_pModcaPtoca.nIPDPos = nPos;
					m_pModcaPtoca.nFirstLength = nLength;
				}
				modcaRawText(nFieldPos, nLength);
			}
			break;
		case MSModcaConstants.EPT:
			if (m_pModcaPtoca != null && m_pModcaRData != null)
				m_pModcaRData.m_pEPTRawData = modcaRead(nFieldPos, nLength);
			m_pModcaPtoca = null;
			m_pModcaRData = null;
			m_pModcaObjEnv = null;
			break;
		case MSModcaConstants.BGR:
			modcaBeginGraphics(pu8Data);
			break;
		case MSModcaConstants.GAD:
			if (m_pModcaGrp != null && m_pModcaGrp.m_nIPDPos == 0)
			{
				m_pModcaGrp.m_nIPDPos = nFieldPos;
				m_pModcaGrp.m_nFirstLength = nLength;
				m_pModcaGrp.m_bGood = true;
			}
			break;
		case ModcaGDD:
			if (m_pModcaGrp != null)
			{
				m_pModcaGrp.m_pu8GrpDataDesc = pu8Data;
				m_pModcaGrp.m_nGrpDataDescSize = pu8Data.length;
			}
			break;
		case MSModcaConstants.EGR:
			m_pModcaGrp = null;
			m_pModcaObjEnv = null;
			break;
		default:
			break;                                           // NOP, EAG, EDT, … and fields not drawn
		}
	}

	/** Waits until the download holds nEnd bytes; false when it ended (or stops) short of them. */
	private boolean modcaWaitFor(int nEnd) throws Exception
	{
		while (fileDownLoad.nTotBufGot < nEnd && !fileDownLoad.bEof && !fileDownLoad.bToTerminate)
		{
			if (fileDownLoad.m_isException)
				throw fileDownLoad.m_Exception;
			synchronized (fileDownLoad.m_o1)
			{
				fileDownLoad.m_o1.m_value = nEnd;
				fileDownLoad.m_o1.m_isvalue = true;
				fileDownLoad.m_o1.m_noteof = true;
				try
				{
					fileDownLoad.m_o1.wait(10);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		if (fileDownLoad.m_isException)
			throw fileDownLoad.m_Exception;
		return fileDownLoad.nTotBufGot >= nEnd;
	}

	/** Copies nLength downloaded bytes from file offset nStart. */
	private byte[] modcaRead(int nStart, int nLength)
	{
		byte[] pu8Data = new byte[nLength];
		if (nLength <= 0)
			return pu8Data;
		if (fileDownLoad.bConcatenated && fileDownLoad.TotalFileData != null)
			System.arraycopy(fileDownLoad.TotalFileData, nStart, pu8Data, 0, nLength);
		else
			fileDownLoad.GetBuffer(nStart, nStart + nLength - 1, pu8Data);
		return pu8Data;
	}

	/** Copies the 8-byte name that starts a field's data (zeros when the field has none). */
	private static void modcaName(byte[] pu8Data, byte[] pu8Name)
	{
		java.util.Arrays.fill(pu8Name, (byte) 0);
		System.arraycopy(pu8Data, 0, pu8Name, 0, Math.min(8, Math.min(pu8Data.length, pu8Name.length)));
	}

	private static int modcaUnsigned(byte[] pu8Data, int nStart, int nBytes)
	{
		int nValue = 0;
		for (int i = 0; i < nBytes; i++)
			nValue = (nValue << 8) | (nStart + i < pu8Data.length ? pu8Data[nStart + i] & 0xFF : 0);
		return nValue;
	}

	private static int modcaSigned(byte[] pu8Data, int nStart, int nBytes)
	{
		int nValue = modcaUnsigned(pu8Data, nStart, nBytes);
		int nSign = 1 << (nBytes * 8 - 1);
		return (nValue & nSign) != 0 ? nValue - (nSign << 1) : nValue;
	}

	/**
	 * Appends the triplets of pu8Data[nStart..] to the list pHead (null starts a list) and returns
	 * the head. The first triplet gets bNewRG, so a list built group by group keeps its groups.
	 */
	private static TRIPLET modcaTriplets(byte[] pu8Data, int nStart, TRIPLET pHead)
	{
		return modcaTriplets(pu8Data, nStart, pu8Data.length, pHead);
	}

	private static TRIPLET modcaTriplets(byte[] pu8Data, int nStart, int nEnd, TRIPLET pHead)
	{
		TRIPLET pTail = pHead;
		while (pTail != null && pTail.m_pNext != null)
			pTail = pTail.m_pNext;
		boolean bFirst = true;
		int nIndex = nStart;
		nEnd = Math.min(nEnd, pu8Data.length);
		while (nIndex + 2 <= nEnd)
		{
			int nLen = pu8Data[nIndex] & 0xFF;
			if (nLen < 2 || nIndex + nLen > nEnd)
				break;
			TRIPLET pTriplet = new TRIPLET();
			pTriplet.m_nTripletID = pu8Data[nIndex + 1] & 0xFF;
			pTriplet.nDataLength = nLen - 2;
			pTriplet.m_pData = java.util.Arrays.copyOfRange(pu8Data, nIndex + 2, nIndex + nLen);
			pTriplet.bNewRG = bFirst;
			bFirst = false;
			if (pTail == null)
				pHead = pTriplet;
			else
				pTail.m_pNext = pTriplet;
			pTail = pTriplet;
			nIndex += nLen;
		}
		return pHead;
	}

	private static int modcaCount(TRIPLET pTriplet)
	{
		int nCount = 0;
		for (; pTriplet != null; pTriplet = pTriplet.m_pNext)
			nCount++;
		return nCount;
	}

	/** The 8-byte name carried by an FQN triplet (0x02) of the given type, or null. */
	private static byte[] modcaFqnName(TRIPLET pTriplet, int nCount, int nType)
	{
		for (int i = 0; i < nCount && pTriplet != null; i++, pTriplet = pTriplet.m_pNext)
			if (pTriplet.m_nTripletID == 0x02 && pTriplet.m_pData.length >= 2 && (pTriplet.m_pData[0] & 0xFF) == nType)
			{
				byte[] pu8Name = new byte[8];
				java.util.Arrays.fill(pu8Name, (byte) 0x40);
				System.arraycopy(pTriplet.m_pData, 2, pu8Name, 0, Math.min(8, pTriplet.m_pData.length - 2));
				return pu8Name;
			}
		return null;
	}

	private void modcaBeginDocument(byte[] pu8Data)
	{
		MODCADOCUMENT pDoc = new MODCADOCUMENT();
		modcaName(pu8Data, pDoc.m_pchDocName);
		pDoc.m_pDocTriplets = modcaTriplets(pu8Data, 10, null);
		pDoc.m_nTotalDocTriplets = modcaCount(pDoc.m_pDocTriplets);
		if (modca.m_pDocument == null)
			modca.m_pDocument = pDoc;
		else
		{
			MODCADOCUMENT pLast = modca.m_pDocument;
			while (pLast.m_pNext != null)
				pLast = pLast.m_pNext;
			pLast.m_pNext = pDoc;
		}
		modca.m_nTotalDocuments++;
		modca.m_bDocPresent = true;
		m_pModcaDoc = pDoc;
		m_pModcaLastPage = null;
	}

	private void modcaBeginNamedGroup(byte[] pu8Data)
	{
		NAMEDPGGRP pGrp = new NAMEDPGGRP();
		modcaName(pu8Data, pGrp.pchGrpName);
		modcaName(pu8Data, m_pu8ModcaPgGrp);
		pGrp.pNmdGrpTriplets = modcaTriplets(pu8Data, 8, null);
		pGrp.nTotTriplets = modcaCount(pGrp.pNmdGrpTriplets);
		if (modca.m_pPgGrp == null)
			modca.m_pPgGrp = pGrp;
		else
		{
			NAMEDPGGRP pLast = modca.m_pPgGrp;
			while (pLast.pNext != null)
				pLast = pLast.pNext;
			pLast.pNext = pGrp;
		}
		modca.m_nTotNmdPgGrps++;
	}

	private MSPage modcaNewPage(byte[] pu8Data)
	{
		MSPage pPage = new MSPage();
		for (int i = 0; i < 8 && i < pu8Data.length; i++)
			pPage.m_pchPageName[i] = pu8Data[i] & 0xFF;
		pPage.m_pPageTriplets = modcaTriplets(pu8Data, 8, null);
		pPage.m_nTotalPageTriplets = modcaCount(pPage.m_pPageTriplets);
		pPage.m_nPageNo = m_nModcaPage + 1;
		pPage.m_bIsAfp = modca.m_bIsAfp;
		pPage.m_bDocPresent = modca.m_bDocPresent;
		System.arraycopy(m_pu8ModcaPgGrp, 0, pPage.m_pchPgGrpName, 0, 8);
		// ParsePage draws the medium overlays of an invoked medium map; one without any is not
		// passed on.
		for (MEDMAP pMap = modca.m_pMedMap; pMap != null; pMap = pMap.pNext)
			if (pMap.nTotMapMedOvlys > 0 && modca.BinCompare(pMap.pchMedMapName, m_pu8ModcaInvkMedMap, 8))
				System.arraycopy(m_pu8ModcaInvkMedMap, 0, pPage.m_pu8InvkMedMapName, 0, 8);
		m_pModcaRData = null;
		return pPage;
	}

	/**
	 * Resolves the page's overlays, links the page into its document and modca.m_pAllPages,
	 * counts it, hands the engine its Page and wakes the waiters.
	 */
	private void modcaEndPage(MSPage pPage)
	{
		for (OVERLAY pOvly = pPage.m_pOverlays; pOvly != null; pOvly = pOvly.pNext)
			modcaResolveOverlay(pOvly);
		pPage.m_isTextPresent = pPage.m_nTotalPtocaObjects > 0;
		pPage.m_isImagePresent = pPage.m_nTotalImgObjects > 0 || pPage.m_nTotalImImgObjects > 0
				|| pPage.m_nTotalPageSegments > 0;
		if (m_pModcaDoc == null)
			modcaBeginDocument(new byte[0]);
		if (m_pModcaLastPage == null)
			m_pModcaDoc.m_pPages = pPage;
		else
			m_pModcaLastPage.m_pNext = pPage;
		m_pModcaLastPage = pPage;
		m_pModcaDoc.m_nTotalPages++;
		ALLPAGES pAll = new ALLPAGES();
		pAll.m_pPage = pPage;
		if (m_pModcaLastAll == null)
			modca.m_pAllPages = pAll;
		else
			m_pModcaLastAll.m_pNext = pAll;
		m_pModcaLastAll = pAll;
		m_nModcaPage++;
		modca.m_nTotPageDetailsFound = m_nModcaPage;
		modca.m_nTotPagesInFile = m_nModcaPage;
		if (m_Pages != null)
			m_Pages.add(new Page(modca, m_nModcaPage, MSTechDocumentEngine.MODCA_FORMAT));
		nTotPagesUntilNow = m_nModcaPage;
		synchronized (m_o1)
		{
			m_o1.notifyAll();
		}
	}

	/** A file of overlays only: its first overlay becomes a page of its own. */
	private void modcaOverlayPage(OVERLAY pOvly)
	{
		MSPage pPage = modcaNewPage(pOvly.pu8OverlayName);
		pPage.m_bFormOverlay = 1;
		modca.m_bFormOverlay = true;
		OVERLAY pEntry = modcaAddOverlay(pPage, pOvly.pu8OverlayName);
		pEntry.bOriginAssigned = true;
		modcaResolveOverlay(pEntry);
		pPage.m_pstPageDescriptor = pEntry.pstPageDescriptor;
		pPage.m_pstPtocaDescriptor = pEntry.pstPtocaDescriptor;
		modcaEndPage(pPage);
	}

	/**
	 * An overlay of the page takes the content of the resource overlay of the same name read
	 * earlier in the file; one not in the file is a form overlay, fetched through the callbacks.
	 */
	private void modcaResolveOverlay(OVERLAY pOvly)
	{
		OVERLAY pSrc = modca.m_pOutSideOvly;
		for (; pSrc != null; pSrc = pSrc.pNext)
			if (modca.BinCompare(pSrc.pu8OverlayName, pOvly.pu8OverlayName, 8)
					|| modca.BinCompare(pSrc.pu8ResourceName, pOvly.pu8OverlayName, 8))
				break;
		if (pSrc == null)
		{
			pOvly.bFormOverlay = true;
			return;
		}
		System.arraycopy(pSrc.pu8ResourceName, 0, pOvly.pu8ResourceName, 0, 8);
		pOvly.pstPageDescriptor = pSrc.pstPageDescriptor;
		pOvly.pstMediumDescriptor = pSrc.pstMediumDescriptor;
		pOvly.pstPtocaDescriptor = pSrc.pstPtocaDescriptor;
		pOvly.pPTDDData = pSrc.pPTDDData;
		pOvly.pPGDTriplets = pSrc.pPGDTriplets;
		pOvly.nTotalPGDTriplets = pSrc.nTotalPGDTriplets;
		pOvly.pMCFTriplets = pSrc.pMCFTriplets;
		pOvly.nTotalMCFTriplets = pSrc.nTotalMCFTriplets;
		pOvly.pAEGTriplets = pSrc.pAEGTriplets;
		pOvly.nTotalAEGTriplets = pSrc.nTotalAEGTriplets;
		pOvly.pImgObjects = pSrc.pImgObjects;
		pOvly.nTotalImgObjects = pSrc.nTotalImgObjects;
		pOvly.pImImages = pSrc.pImImages;
		pOvly.nTotalImImgObjects = pSrc.nTotalImImgObjects;
		pOvly.pPtocaObjects = pSrc.pPtocaObjects;
		pOvly.nTotalPtocaObjects = pSrc.nTotalPtocaObjects;
		pOvly.pGrpObjects = pSrc.pGrpObjects;
		pOvly.nTotalGrpObjects = pSrc.nTotalGrpObjects;
		pOvly.pPageSegPoint = pSrc.pPageSegPoint;
		pOvly.nTotalPageSegments = pSrc.nTotalPageSegments;
		pOvly.pMapPageSegs = pSrc.pMapPageSegs;
		pOvly.nTotalMapPageSegs = pSrc.nTotalMapPageSegs;
		pOvly.bOutSideOvly = true;
	}

	private void modcaBeginOverlay(byte[] pu8Data)
	{
		OVERLAY pOvly = new OVERLAY();
		modcaName(pu8Data, pOvly.pu8OverlayName);
		System.arraycopy(modca.u8ResName, 0, pOvly.pu8ResourceName, 0, 8);
		pOvly.pOverlayTriplets = modcaTriplets(pu8Data, 8, null);
		pOvly.nTotOverlayTriplets = modcaCount(pOvly.pOverlayTriplets);
		pOvly.pstPageDescriptor = new DESCRIPTOR();
		pOvly.pstPtocaDescriptor = new PTOCADESCRIPTOR();
		pOvly.bOutSideOvly = true;
		if (modca.m_pOutSideOvly == null)
			modca.m_pOutSideOvly = pOvly;
		else
		{
			OVERLAY pLast = modca.m_pOutSideOvly;
			while (pLast.pNext != null)
				pLast = pLast.pNext;
			pLast.pNext = pOvly;
		}
		modca.m_nTotOutSideOvlys++;
		m_pModcaOvly = pOvly;
	}

	private void modcaBeginPageSegment(byte[] pu8Data)
	{
		PAGESEGMENT pSeg = new PAGESEGMENT();
		modcaName(pu8Data, pSeg.u8PsegName);
		System.arraycopy(modca.u8ResName, 0, pSeg.u8ResName, 0, 8);
		System.arraycopy(modca.u8RsrcGrpName, 0, pSeg.u8RsrcGrpName, 0, 8);
		pSeg.pTriplets = modcaTriplets(pu8Data, 8, null);
		pSeg.nTotTriplets = modcaCount(pSeg.pTriplets);
		if (modca.m_pPageSegment == null)
			modca.m_pPageSegment = pSeg;
		else
		{
			PAGESEGMENT pLast = modca.m_pPageSegment;
			while (pLast.pNext != null)
				pLast = pLast.pNext;
			pLast.pNext = pSeg;
		}
		modca.m_nTotPageSegs++;
		m_pModcaPageSeg = pSeg;
	}

	private void modcaBeginMediumMap(byte[] pu8Data)
	{
		MEDMAP pMap = new MEDMAP();
		modcaName(pu8Data, pMap.pchMedMapName);
		System.arraycopy(modca.u8ResName, 0, pMap.u8ResName, 0, 8);
		System.arraycopy(modca.u8RsrcGrpName, 0, pMap.u8RscGrpName, 0, 8);
		if (modca.m_pMedMap == null)
			modca.m_pMedMap = pMap;
		else
		{
			MEDMAP pLast = modca.m_pMedMap;
			while (pLast.pNext != null)
				pLast = pLast.pNext;
			pLast.pNext = pMap;
		}
		modca.m_nTotMedMaps++;
		m_pModcaMedMap = pMap;
	}

	/** Medium Descriptor: units and size of the medium, and its triplets. */
	private void modcaMediumDescriptor(byte[] pu8Data)
	{
		DESCRIPTOR pDesc = new DESCRIPTOR();
		modcaDescriptor(pu8Data, pDesc);
		modca.m_pMediumDescriptor = pDesc;
		modca.m_pMedTriplets = modcaTriplets(pu8Data, 13, null);
		modca.m_nTotalMedTriplets = modcaCount(modca.m_pMedTriplets);
	}

	/** Map Medium Overlay: repeating groups of local id, flags and 8-byte overlay name. */
	private void modcaMapMediumOverlay(byte[] pu8Data)
	{
		if (m_pModcaMedMap == null || pu8Data.length < 4)
			return;
		int nGroup = pu8Data[0] & 0xFF;
		if (nGroup < 12)
			return;
		MAPMEDOVLY pLast = m_pModcaMedMap.pMapMedOvly;
		while (pLast != null && pLast.pNext != null)
			pLast = pLast.pNext;
		for (int nIndex = 4; nIndex + nGroup <= pu8Data.length; nIndex += nGroup)
		{
			MAPMEDOVLY pOvly = new MAPMEDOVLY();
			pOvly.u8OVLid = pu8Data[nIndex];
			pOvly.u8Flags = pu8Data[nIndex + 1];
			System.arraycopy(pu8Data, nIndex + 4, pOvly.pchOvlyName, 0, 8);
			if (pLast == null)
				m_pModcaMedMap.pMapMedOvly = pOvly;
			else
				pLast.pNext = pOvly;
			pLast = pOvly;
			m_pModcaMedMap.nTotMapMedOvlys++;
		}
	}

	/** PGD and MDD share their first 12 bytes: bases, units per 10 inches or cm, and sizes. */
	private static void modcaDescriptor(byte[] pu8Data, DESCRIPTOR pDesc)
	{
		if (pu8Data.length < 12)
			return;
		pDesc.nXpgBase = pu8Data[0] & 0xFF;
		pDesc.nYpgBase = pu8Data[1] & 0xFF;
		pDesc.nXpgUnits = modcaUnsigned(pu8Data, 2, 2);
		pDesc.nYpgUnits = modcaUnsigned(pu8Data, 4, 2);
		pDesc.nXpgSize = modcaUnsigned(pu8Data, 6, 3);
		pDesc.nYpgSize = modcaUnsigned(pu8Data, 9, 3);
	}

	/** Page Descriptor of the page or of the overlay being read. */
	private void modcaPageDescriptor(byte[] pu8Data)
	{
		DESCRIPTOR pDesc = new DESCRIPTOR();
		modcaDescriptor(pu8Data, pDesc);
		if (m_pModcaOvly != null)
		{
			m_pModcaOvly.pstPageDescriptor = pDesc;
			m_pModcaOvly.pPGDTriplets = modcaTriplets(pu8Data, 15, null);
			m_pModcaOvly.nTotalPGDTriplets = modcaCount(m_pModcaOvly.pPGDTriplets);
		}
		else if (m_pModcaPage != null)
		{
			m_pModcaPage.m_pstPageDescriptor = pDesc;
			m_pModcaPage.m_pPGDTriplets = modcaTriplets(pu8Data, 15, null);
			m_pModcaPage.m_nTotalPGDTriplets = modcaCount(m_pModcaPage.m_pPGDTriplets);
		}
	}

	/** Presentation Text Descriptor (format 2, or format 1 with 2-byte extents). */
	private void modcaTextDescriptor(int nId, byte[] pu8Data, int nPos, int nLength)
	{
		PTOCADESCRIPTOR pDesc = new PTOCADESCRIPTOR();
		if (pu8Data.length >= 6)
		{
			pDesc.u16XPUniVl = modcaUnsigned(pu8Data, 2, 2);
			pDesc.u16YPUniVl = modcaUnsigned(pu8Data, 4, 2);
			int nSize = nId == MSModcaConstants.PTD ? 3 : 2;
			pDesc.nXPExtent = modcaUnsigned(pu8Data, 6, nSize);
			pDesc.nYPExtent = modcaUnsigned(pu8Data, 6 + nSize, nSize);
		}
		if (m_pModcaOvly != null)
		{
			m_pModcaOvly.pstPtocaDescriptor = pDesc;
			m_pModcaOvly.pPTDDData = pu8Data;
		}
		else if (m_pModcaPage != null && m_pModcaPageSeg == null)
		{
			m_pModcaPage.m_pstPtocaDescriptor = pDesc;
			m_pModcaPage.m_MSPtocaRData.m_pPTDRawData = modcaRead(nPos + m_nModcaCC, nLength);
		}
	}

	/** Map Coded Font: repeating groups of triplets, each group starting a new record group. */
	private void modcaMapCodedFont(byte[] pu8Data, int nFieldPos, int nLength)
	{
		TRIPLET pHead = m_pModcaOvly != null ? m_pModcaOvly.pMCFTriplets
				: (m_pModcaPage != null ? m_pModcaPage.m_pMCFTriplets : null);
		for (int nIndex = 0; nIndex + 2 <= pu8Data.length;)
		{
			int nGroup = modcaUnsigned(pu8Data, nIndex, 2);
			if (nGroup < 2)
				break;
			pHead = modcaTriplets(pu8Data, nIndex + 2, nIndex + nGroup, pHead);
			nIndex += nGroup;
		}
		if (m_pModcaOvly != null)
		{
			m_pModcaOvly.pMCFTriplets = pHead;
			m_pModcaOvly.nTotalMCFTriplets = modcaCount(pHead);
		}
		else if (m_pModcaPage != null)
		{
			m_pModcaPage.m_pMCFTriplets = pHead;
			m_pModcaPage.m_nTotalMCFTriplets = modcaCount(pHead);
			modcaRawMcf(nFieldPos, nLength);
		}
	}

	/** Map Coded Font format 1: fixed groups of local id, section and three 8-byte names. */
	private void modcaMapCodedFont1(byte[] pu8Data, int nFieldPos, int nLength)
	{
		if (m_pModcaPage == null || m_pModcaOvly != null || pu8Data.length < 4)
			return;
		int nGroup = pu8Data[0] & 0xFF;
		if (nGroup < 28)
			return;
		MCF1 pLast = m_pModcaPage.m_pMcf1;
		while (pLast != null && pLast.pNext != null)
			pLast = pLast.pNext;
		for (int nIndex = 4; nIndex + nGroup <= pu8Data.length; nIndex += nGroup)
		{
			MCF1 pMcf1 = new MCF1();
			pMcf1.u8CFLid = pu8Data[nIndex];
			pMcf1.u8Sectid = pu8Data[nIndex + 2];
			System.arraycopy(pu8Data, nIndex + 4, pMcf1.pu8CFName, 0, 8);
			System.arraycopy(pu8Data, nIndex + 12, pMcf1.pu8CPName, 0, 8);
			System.arraycopy(pu8Data, nIndex + 20, pMcf1.pu8FCSName, 0, 8);
			if (nGroup >= 30)
				pMcf1.u16CharRotate = modcaUnsigned(pu8Data, nIndex + 28, 2);
			if (pLast == null)
				m_pModcaPage.m_pMcf1 = pMcf1;
			else
				pLast.pNext = pMcf1;
			pLast = pMcf1;
			m_pModcaPage.m_nTotalMCF1++;
		}
		modcaRawMcf(nFieldPos, nLength);
	}

	/** The page's MCF fields are kept whole for the MO:DCA writer. */
	private void modcaRawMcf(int nFieldPos, int nLength)
	{
		byte[] pu8Raw = modcaRead(nFieldPos, nLength);
		byte[] pu8Old = m_pModcaPage.m_MSPtocaRData.m_pMCFRawData;
		m_pModcaPage.m_MSPtocaRData.m_pMCFRawData = pu8Old == null ? pu8Raw : modcaCat(pu8Old, pu8Raw);
	}

	/** Map Page Overlay: each repeating group maps one overlay of the page. */
	private void modcaMapPageOverlay(byte[] pu8Data)
	{
		if (m_pModcaPage == null || m_pModcaOvly != null)
			return;
		for (int nIndex = 0; nIndex + 2 <= pu8Data.length;)
		{
			int nGroup = modcaUnsigned(pu8Data, nIndex, 2);
			if (nGroup < 2)
				break;
			TRIPLET pTriplets = modcaTriplets(pu8Data, nIndex + 2, nIndex + nGroup, null);
			int nTotTriplets = modcaCount(pTriplets);
			byte[] pu8Name = modcaFqnName(pTriplets, nTotTriplets, 0x84);
			if (pu8Name != null)
			{
				OVERLAY pOvly = modcaAddOverlay(m_pModcaPage, pu8Name);
				pOvly.pOverlayTriplets = pTriplets;
				pOvly.nTotOverlayTriplets = nTotTriplets;
				pOvly.nMPORGLength = nGroup;
				m_pModcaPage.MSP_mpo++;
			}
			nIndex += nGroup;
		}
	}

	private static OVERLAY modcaAddOverlay(MSPage pPage, byte[] pu8Name)
	{
		OVERLAY pOvly = new OVERLAY();
		System.arraycopy(pu8Name, 0, pOvly.pu8OverlayName, 0, 8);
		if (pPage.m_pOverlays == null)
			pPage.m_pOverlays = pOvly;
		else
		{
			OVERLAY pLast = pPage.m_pOverlays;
			while (pLast.pNext != null)
				pLast = pLast.pNext;
			pLast.pNext = pOvly;
		}
		pPage.m_nTotalOverlays++;
		return pOvly;
	}

	/**
	 * Include Page Overlay: places the mapped overlay of that name through MSModca.AssignValues.
	 * When AssignValues would not find it unplaced (included again, or never mapped), the overlay
	 * gets an entry of its own, placed here.
	 */
	private void modcaIncludePageOverlay(byte[] pu8Data)
	{
		if (m_pModcaPage == null || m_pModcaOvly != null || pu8Data.length < 14)
			return;
		byte[] pu8Name = java.util.Arrays.copyOf(pu8Data, 8);
		int nXolSet = modcaSigned(pu8Data, 8, 3);
		int nYolSet = modcaSigned(pu8Data, 11, 3);
		int nOrent = pu8Data.length >= 16 ? modcaUnsigned(pu8Data, 14, 2) : 0;
		// The overlay AssignValues would place: it skips the placed overlays at the head of the
		// list, then takes the first name match (or the ninth overlay looked at).
		OVERLAY pTarget = m_pModcaPage.m_pOverlays;
		int nTot = m_pModcaPage.m_nTotalOverlays;
		for (int i = 0; i < nTot && pTarget != null && pTarget.bOriginAssigned; i++)
			pTarget = pTarget.pNext;
		for (int i = 0; i < nTot && pTarget != null; i++, pTarget = pTarget.pNext)
			if (i >= 8 || modca.BinCompare(pTarget.pu8OverlayName, pu8Name, 8))
				break;
		if (pTarget != null && !pTarget.bOriginAssigned && modca.BinCompare(pTarget.pu8OverlayName, pu8Name, 8))
		{
			TRIPLET pTriplets = modcaTriplets(pu8Data, 17, null);
			modca.AssignValues(nXolSet, nYolSet, nOrent, pu8Name, modcaCount(pTriplets), m_pModcaPage, pTriplets, -1);
		}
		else
		{
			OVERLAY pOvly = modcaAddOverlay(m_pModcaPage, pu8Name);
			pOvly.nXolOset = nXolSet;
			pOvly.nYolOset = nYolSet;
			pOvly.nOvlyOrent = nOrent;
			pOvly.bOriginAssigned = true;
		}
		m_pModcaPage.MSP_ipo++;
	}

	/** Map Page Segment: repeating groups naming the page segments the page uses. */
	private void modcaMapPageSegment(byte[] pu8Data)
	{
		if (pu8Data.length < 4)
			return;
		int nGroup = pu8Data[0] & 0xFF;
		if (nGroup < 12)
			return;
		MAPPAGESEG pMap = new MAPPAGESEG();
		int nCount = (pu8Data.length - 4) / nGroup;
		pMap.ppu8PsegName = new byte[nCount * 8];
		for (int i = 0; i < nCount; i++)
			System.arraycopy(pu8Data, 4 + i * nGroup + nGroup - 8, pMap.ppu8PsegName, i * 8, 8);
		pMap.nTotPageSegs = nCount;
		if (m_pModcaOvly != null)
		{
			pMap.pNext = m_pModcaOvly.pMapPageSegs;
			m_pModcaOvly.pMapPageSegs = pMap;
			m_pModcaOvly.nTotalMapPageSegs += nCount;
		}
		else if (m_pModcaPage != null)
		{
			pMap.pNext = m_pModcaPage.m_pMapPageSegs;
			m_pModcaPage.m_pMapPageSegs = pMap;
			m_pModcaPage.m_nTotalMapPageSegs += nCount;
		}
	}

	/** Include Page Segment: points at the page segment of that name read earlier in the file. */
	private void modcaIncludePageSegment(byte[] pu8Data)
	{
		if (pu8Data.length < 14)
			return;
		PAGESEGMENT pSeg = modca.m_pPageSegment;
		while (pSeg != null && !modca.BinCompare(pSeg.u8PsegName, pu8Data, 8))
			pSeg = pSeg.pNext;
		if (pSeg == null)
			return;
		PAGESEGPOINTER pPointer = new PAGESEGPOINTER();
		pPointer.pPageSegment = pSeg;
		pPointer.nXpsOset = modcaSigned(pu8Data, 8, 3);
		pPointer.nYpsOset = modcaSigned(pu8Data, 11, 3);
		PAGESEGPOINTER pHead;
		if (m_pModcaOvly != null)
		{
			pHead = m_pModcaOvly.pPageSegPoint;
			m_pModcaOvly.nTotalPageSegments++;
			if (pHead == null)
				m_pModcaOvly.pPageSegPoint = pPointer;
		}
		else if (m_pModcaPage != null)
		{
			pHead = m_pModcaPage.m_pPageSegPoint;
			m_pModcaPage.m_nTotalPageSegments++;
			if (pHead == null)
				m_pModcaPage.m_pPageSegPoint = pPointer;
		}
		else
			return;
		if (pHead != null)
		{
			while (pHead.pNext != null)
				pHead = pHead.pNext;
			pHead.pNext = pPointer;
		}
	}

	private IMGOBJECT modcaNewImage(byte[] pu8Data)
	{
		IMGOBJECT pImg = new IMGOBJECT();
		for (int i = 0; i < 8 && i < pu8Data.length; i++)
			pImg.m_pchImgObjName[i] = pImg.pchImgObjName[i] = (char) (pu8Data[i] & 0xFF);
		pImg.m_pImgObjTriplets = modcaTriplets(pu8Data, 8, null);
		pImg.m_nTotalImgObjTriplets = modcaCount(pImg.m_pImgObjTriplets);
		pImg.m_stObjEnvGroup = new OBJENVGROUP();
		pImg.m_stObjEnvGroup.m_stObjAreaPos = new OBJAREAPOS();
		return pImg;
	}

	/**
	 * Begin Image Object: appended to the page segment, overlay or page being read.
	 */
	private void modcaBeginImage(byte[] pu8Data)
	{
		IMGOBJECT pImg = modcaNewImage(pu8Data);
		if (m_pModcaPageSeg != null || m_pModcaOvly != null || m_pModcaPage != null)
			modcaAddImage(pImg);
		m_pModcaImg = pImg;
		m_pModcaObjEnv = pImg.m_stObjEnvGroup;
	}

	private void modcaAddImage(IMGOBJECT pImg)
	{
		IMGOBJECT pHead;
		if (m_pModcaPageSeg != null)
		{
			pHead = m_pModcaPageSeg.pImgObjects;
			if (pHead == null)
				m_pModcaPageSeg.pImgObjects = pImg;
			m_pModcaPageSeg.nTotImgObjects++;
		}
		else if (m_pModcaOvly != null)
		{
			pHead = m_pModcaOvly.pImgObjects;
			if (pHead == null)
				m_pModcaOvly.pImgObjects = pImg;
			m_pModcaOvly.nTotalImgObjects++;
		}
		else
		{
			pHead = m_pModcaPage.m_pImgObjects;
			if (pHead == null)
				m_pModcaPage.m_pImgObjects = pImg;
			m_pModcaPage.m_nTotalImgObjects++;
		}
		if (pHead != null)
		{
			while (pHead.m_pNext != null)
				pHead = pHead.m_pNext;
			pHead.m_pNext = pImg;
		}
	}

	private static byte[] modcaCat(byte[] pu8A, byte[] pu8B)
	{
		byte[] pu8All = java.util.Arrays.copyOf(pu8A, pu8A.length + pu8B.length);
		System.arraycopy(pu8B, 0, pu8All, pu8A.length, pu8B.length);
		return pu8All;
	}

	/** Object Area Position: area offset on the page and content offset in the area. */
	private void modcaObjectAreaPosition(byte[] pu8Data)
	{
		if (m_pModcaObjEnv == null || pu8Data.length < 12)
			return;
		OBJAREAPOS pPos = m_pModcaObjEnv.m_stObjAreaPos;
		if (pPos == null)
			pPos = m_pModcaObjEnv.m_stObjAreaPos = new OBJAREAPOS();
		pPos.nOAPosID = pu8Data[0] & 0xFF;
		pPos.nXoaOset = modcaSigned(pu8Data, 2, 3);
		pPos.nYoaOset = modcaSigned(pu8Data, 5, 3);
		pPos.nXoaOrent = modcaUnsigned(pu8Data, 8, 2);
		pPos.nYoaOrent = modcaUnsigned(pu8Data, 10, 2);
		if (pu8Data.length >= 23)
		{
			pPos.nOBPXoaOset = modcaSigned(pu8Data, 13, 3);
			pPos.nOBPYoaOset = modcaSigned(pu8Data, 16, 3);
			pPos.nOBPXoaOrent = modcaUnsigned(pu8Data, 19, 2);
			pPos.nOBPYoaOrent = modcaUnsigned(pu8Data, 21, 2);
		}
		if (pu8Data.length >= 24)
			pPos.nRefCSys = pu8Data[23] & 0xFF;
	}

	/** Map Image/Graphics Object: the mapping option (triplet 0x04) of the object being read. */
	private void modcaMapObject(byte[] pu8Data)
	{
		if (m_pModcaObjEnv == null)
			return;
		for (int nIndex = 0; nIndex + 2 <= pu8Data.length;)
		{
			int nGroup = modcaUnsigned(pu8Data, nIndex, 2);
			if (nGroup < 2)
				break;
			m_pModcaObjEnv.m_pObjEnvGroupTriplets = modcaTriplets(pu8Data, nIndex + 2, nIndex + nGroup,
					m_pModcaObjEnv.m_pObjEnvGroupTriplets);
			nIndex += nGroup;
		}
		m_pModcaObjEnv.nTotalObjEnvGroupTriplets = modcaCount(m_pModcaObjEnv.m_pObjEnvGroupTriplets);
		for (TRIPLET pTriplet = m_pModcaObjEnv.m_pObjEnvGroupTriplets; pTriplet != null; pTriplet = pTriplet.m_pNext)
			if (pTriplet.m_nTripletID == 0x04 && pTriplet.m_pData.length > 0)
			{
				if (m_pModcaImg != null)
					m_pModcaImg.m_u8MapValue = pTriplet.m_pData[0];
				if (m_pModcaGrp != null)
					m_pModcaGrp.m_u8MapValue = pTriplet.m_pData[0];
			}
	}

	/** Begin IM Image: appended to the page segment, overlay or page being read. */
	private void modcaBeginImImage(byte[] pu8Data)
	{
		IMIMAGE pImage = new IMIMAGE();
		modcaName(pu8Data, pImage.u8ImImageName);
		IMIMAGE pHead;
		if (m_pModcaPageSeg != null)
		{
			pHead = m_pModcaPageSeg.pImImage;
			if (pHead == null)
				m_pModcaPageSeg.pImImage = pImage;
			m_pModcaPageSeg.nTotImImages++;
		}
		else if (m_pModcaOvly != null)
		{
			pHead = m_pModcaOvly.pImImages;
			if (pHead == null)
				m_pModcaOvly.pImImages = pImage;
			m_pModcaOvly.nTotalImImgObjects++;
		}
		else if (m_pModcaPage != null)
		{
			pHead = m_pModcaPage.m_pImImages;
			if (pHead == null)
				m_pModcaPage.m_pImImages = pImage;
			m_pModcaPage.m_nTotalImImgObjects++;
		}
		else
			return;
		if (pHead != null)
		{
			while (pHead.pNext != null)
				pHead = pHead.pNext;
			pHead.pNext = pImage;
		}
		m_pModcaImImage = pImage;
		m_pModcaImCell = null;
	}

	/** Image Input Descriptor: resolution (per 10 inches), size, default cell size and colour. */
	private void modcaImageInputDescriptor(byte[] pu8Data)
	{
		if (m_pModcaImImage == null || pu8Data.length < 22)
			return;
		IMIMAGE pImage = m_pModcaImImage;
		pImage.u16XRes = modcaUnsigned(pu8Data, 14, 2);
		pImage.u16YRes = modcaUnsigned(pu8Data, 16, 2);
		if ((pu8Data[12] & 0xFF) == 1)
			pImage.u16XRes = (int) (pImage.u16XRes * 2.54 + 0.5);
		if ((pu8Data[13] & 0xFF) == 1)
			pImage.u16YRes = (int) (pImage.u16YRes * 2.54 + 0.5);
		pImage.u16XSize = modcaUnsigned(pu8Data, 18, 2);
		pImage.u16YSize = modcaUnsigned(pu8Data, 20, 2);
		pImage.u16XSizeD = modcaUnsigned(pu8Data, 28, 2);
		pImage.u16YSizeD = modcaUnsigned(pu8Data, 30, 2);
		if (pu8Data.length >= 35)
			pImage.u16Color = modcaUnsigned(pu8Data, 33, 2);
	}

	/** Image Cell Position: a cell of the IM image; the IRD fields after it hold its data. */
	private void modcaImageCellPosition(byte[] pu8Data)
	{
		if (m_pModcaImImage == null || pu8Data.length < 12)
			return;
		IMCELL pCell = new IMCELL();
		pCell.u16XCOSet = modcaUnsigned(pu8Data, 0, 2);
		pCell.u16YCOSet = modcaUnsigned(pu8Data, 2, 2);
		pCell.u16XCSize = modcaUnsigned(pu8Data, 4, 2);
		pCell.u16YCSize = modcaUnsigned(pu8Data, 6, 2);
		pCell.u16XFilSize = modcaUnsigned(pu8Data, 8, 2);
		pCell.u16YFilSize = modcaUnsigned(pu8Data, 10, 2);
		if (m_pModcaImCell == null)
			m_pModcaImImage.pImCell = pCell;
		else
			m_pModcaImCell.pNext = pCell;
		m_pModcaImCell = pCell;
	}

	/**
	 * Begin Presentation Text Object (or a PTX outside one): appended to the overlay or page being
	 * read. Page text also gets a raw-data node for the MO:DCA writer.
	 */
	private void modcaBeginText(byte[] pu8Data, int nFieldPos, int nLength, boolean bImplicit)
	{
		if (m_pModcaPageSeg != null || (m_pModcaOvly == null && m_pModcaPage == null))
			return;
		PTOCAOBJ pText = new PTOCAOBJ();
		for (int i = 0; i < 8 && i < pu8Data.length; i++)
			pText.pchPtocaName[i] = (char) (pu8Data[i] & 0xFF);
		pText.pPtocaObjTriplets = modcaTriplets(pu8Data, 8, null);
		pText.nTotalPtocaTriplets = modcaCount(pText.pPtocaObjTriplets);
		pText.pstObjEnvGroup = new OBJENVGROUP[] { new OBJENVGROUP() };
		pText.pstObjEnvGroup[0].m_stObjAreaPos = new OBJAREAPOS();
		PTOCAOBJ pHead;
		if (m_pModcaOvly != null)
		{
			pHead = m_pModcaOvly.pPtocaObjects;
			if (pHead == null)
				m_pModcaOvly.pPtocaObjects = pText;
			m_pModcaOvly.nTotalPtocaObjects++;
			m_pModcaRData = null;
		}
		else
		{
			pHead = m_pModcaPage.m_pPtocaObjects;
			if (pHead == null)
				m_pModcaPage.m_pPtocaObjects = pText;
			m_pModcaPage.m_nTotalPtocaObjects++;
			m_pModcaRData = modcaNextRData();
			if (!bImplicit)
				m_pModcaRData.m_pBPTRawData = modcaRead(nFieldPos, nLength);
		}
		if (pHead != null)
		{
			while (pHead.pNext != null)
				pHead = pHead.pNext;
			pHead.pNext = pText;
		}
		m_pModcaPtoca = pText;
		m_pModcaObjEnv = pText.pstObjEnvGroup[0];
	}

	/** The page's first raw-data node, or a new one after the last node in use. */
	private MSPtocaRData modcaNextRData()
	{
		MSPtocaRData pNode = m_pModcaPage.m_MSPtocaRData;
		if (pNode.m_pBPTRawData == null && pNode.m_pPTXRawData == null && pNode.m_pEPTRawData == null)
			return pNode;
		while (pNode.m_pNextNode != null)
			pNode = pNode.m_pNextNode;
		pNode.m_pNextNode = new MSPtocaRData();
		return pNode.m_pNextNode;
	}

	/** Keeps a page PTX field whole; a second PTX of the same object gets a node of its own. */
	private void modcaRawText(int nFieldPos, int nLength)
	{
		if (m_pModcaRData == null)
			return;
		if (m_pModcaRData.m_pPTXRawData != null)
			m_pModcaRData = modcaNextRData();
		m_pModcaRData.m_pPTXRawData = modcaRead(nFieldPos, nLength);
	}

	/** Begin Graphics Object: appended to the page segment, overlay or page being read. */
	private void modcaBeginGraphics(byte[] pu8Data)
	{
		GRPOBJECT pGrp = new GRPOBJECT();
		for (int i = 0; i < 8 && i < pu8Data.length; i++)
			pGrp.m_pchGrpObjName[i] = (char) (pu8Data[i] & 0xFF);
		TRIPLET pTriplets = modcaTriplets(pu8Data, 8, null);
		pGrp.m_nTotalGrpObjTriplets = modcaCount(pTriplets);
		pGrp.m_pGrpObjTriplets = new TRIPLET[pGrp.m_nTotalGrpObjTriplets];
		for (int i = 0; pTriplets != null; i++, pTriplets = pTriplets.m_pNext)
			pGrp.m_pGrpObjTriplets[i] = pTriplets;
		pGrp.m_stObjEnvGroup = new OBJENVGROUP();
		pGrp.m_stObjEnvGroup.m_stObjAreaPos = new OBJAREAPOS();
		GRPOBJECT pHead;
		if (m_pModcaPageSeg != null)
		{
			pHead = m_pModcaPageSeg.pGrpObjects;
			if (pHead == null)
				m_pModcaPageSeg.pGrpObjects = pGrp;
			m_pModcaPageSeg.nTotGrpObjects++;
		}
		else if (m_pModcaOvly != null)
		{
			pHead = m_pModcaOvly.pGrpObjects;
			if (pHead == null)
				m_pModcaOvly.pGrpObjects = pGrp;
			m_pModcaOvly.nTotalGrpObjects++;
		}
		else if (m_pModcaPage != null)
		{
			pHead = m_pModcaPage.m_pGrpObjects;
			if (pHead == null)
				m_pModcaPage.m_pGrpObjects = pGrp;
			m_pModcaPage.m_nTotalGrpObjects++;
		}
		else
			return;
		if (pHead != null)
		{
			while (pHead.m_pNext != null)
				pHead = pHead.m_pNext;
			pHead.m_pNext = pGrp;
		}
		m_pModcaGrp = pGrp;
		m_pModcaObjEnv = pGrp.m_stObjEnvGroup;
	}
	// ------------------------------------------------------------- end of the MO:DCA reader
}

