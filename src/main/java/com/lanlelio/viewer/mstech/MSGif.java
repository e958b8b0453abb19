/*
 * Decodes one GIF frame at a time into an IFDBLOCK, then optionally scales and rotates it.
 * LoadFile drives the work. First ReadGifHeader waits until the StreamingFile knows where the
 * requested frame starts and ends. It then picks the byte buffer (imgData) and the frame's start
 * within it (m_nByteCount), fetching a range through GetDownLoadedData when needed. MSGifOpen
 * decodes the frame into m_IfdBlock; 8- and 4-bit images then go through Stretch and 1-bit images
 * through MonoStretch. LoadFile reads the StreamingFile and downloader fields, which the
 * StreamingFile constructor sets.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.IndexColorModel;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class MSGif extends ImageFeatures {
	/**
	 * The inputstream on the file to be worked on.
	 */
	InputStream m_is = null;

	/**
	 * Image information of the loaded page.
	 */
	IFDBLOCK m_IfdBlock = null;

	/**
	 * TRUE if it is GIF89A.
	 */
	boolean m_IsGif89a = false;

	/**
	 * If the image is interleased or not.
	 */
	boolean m_Isinterleased = false;

	/**
	 * This is the size of the upcompressed size of the image.
	 */
	int m_nBitmapInfoSize = 0, m_nUncompSize = 0;
	GIFScreenDescriptor screenDC = null;

	/**
	 * Reads the whole stream into imgData, using available() as its length; any exception is
	 * ignored.
	 */
	public MSGif(InputStream inputStream) {
		try {
			m_is = inputStream;
			m_nFileSize = m_is.available();
			imgData = new byte[m_nFileSize];
			m_is.read(imgData);
			m_IfdBlock = null;
			m_IsGif89a = false;
			m_Isinterleased = false;
			m_nUncompSize = 0;
		} catch (Exception e) {
		}
	}

	public MSGif(StreamingFile streamFile) {
		streamingFile = streamFile;

		fileDownLoad = streamingFile.fileDownLoad;

	}

	GIFImageDescriptor imageDC = null;

	IndexColorModel ICM = null;

	int m_nFileSize = 0;

	byte[] imgData = null;

	/**
	 * Where the current frame starts in imgData: 0 when a range was copied out, otherwise the
	 * frame's absolute offset.
	 */
	int m_nByteCount = 0;

	byte[] m_unCompData = null;

	int m_nCompSize = 0, m_nBitsPerPixel = 0;

	/**
	 * Palette entries for the enhanced 1-bit reduction, filled in LoadFile.
	 */
	byte[] GrayRed = new byte[256];

	byte[] GrayGreen = new byte[256];

	byte[] GrayBlue = new byte[256];

	byte[] r = null;

	byte[] g = null;

	byte[] b = null;

	Vector vPageOffsets = null;

	StreamingFile streamingFile = null;

	FileDownLoad fileDownLoad = null;

	/**
	 * Polls in 10 ms steps, posting nEndOffset on m_o2, until enough bytes arrive or the download
	 * ends or is terminated. It returns either an inclusive copy of the range or the whole buffer,
	 * and sets m_nByteCount to match.
	 */
	private byte[] GetDownLoadedData(int nStartOffset, int nEndOffset)
			throws Exception {
		byte[] fileData = null;
		while (fileDownLoad.nTotBufGot < nEndOffset && !fileDownLoad.bEof
				&& !fileDownLoad.bToTerminate) {
			if (fileDownLoad.m_isException) {
				throw fileDownLoad.m_Exception;
			}
			synchronized (fileDownLoad.m_o2) {
				try {
					fileDownLoad.m_o2.m_value = nEndOffset;
					fileDownLoad.m_o2.m_isvalue = true;
					fileDownLoad.m_o2.m_noteof = true;
					fileDownLoad.m_o2.m_term = true;
					fileDownLoad.m_o2.wait(10);
				} catch (Exception e) {
				}
			}
		}
		if (fileDownLoad.bToTerminate)
			return null;
		if (fileDownLoad.m_nPartSize == 0 && !fileDownLoad.bConcatenated) {
			// copy only the requested range

			fileData = new byte[nEndOffset - nStartOffset + 1];
			fileDownLoad.GetBuffer(nStartOffset, nEndOffset, fileData);
			m_nByteCount = 0;
		} else {
			fileData = fileDownLoad.TotalFileData;
			m_nByteCount = nStartOffset;
		}
		return fileData;
	}

	/**
	 * Waits in 50 ms steps until the following frame's offset is known (vPageOffsets needs index
	 * nPageNo + 1) or the download ends. It rethrows download or streaming errors and returns
	 * early on termination.
	 */
	public void ReadGifHeader(int nPageNo) throws Exception {
		while (nPageNo + 1 >= streamingFile.nTotPagesUntilNow
				&& !fileDownLoad.bEof) {
			try {
				if (fileDownLoad.m_isException) {
					throw fileDownLoad.m_Exception;
				}
				if (streamingFile.m_isException) {
					throw streamingFile.m_Exception;
				}
				Thread.sleep(50);
				if (fileDownLoad.bToTerminate)
					return;
			} catch (InterruptedException ie) {
			}
		}
		// With the download complete and this frame the only or last one, there is no next offset,
		// so the whole buffer is used from the frame's start up to nTotBufGot.
		if (fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == 1) {
			imgData = fileDownLoad.TotalFileData;
			m_nByteCount = Integer.parseInt(streamingFile.vPageOffsets
					.elementAt(nPageNo).toString());
			m_nFileSize = fileDownLoad.nTotBufGot;
		} else if (fileDownLoad.bEof
				&& streamingFile.nTotPagesUntilNow == nPageNo + 1) {
			imgData = fileDownLoad.TotalFileData;
			m_nByteCount = Integer.parseInt(streamingFile.vPageOffsets
					.elementAt(nPageNo).toString());
			m_nFileSize = fileDownLoad.nTotBufGot;
		} else {
			// Otherwise the frame lies between its own offset and the next: with offsets 13, 5000
			// and 9000, page 1 spans 5000 to 9000, and m_nFileSize becomes 9000.
			int nStartOffset = Integer.parseInt(streamingFile.vPageOffsets
					.elementAt(nPageNo).toString());
			int nEndOffset = Integer.parseInt(streamingFile.vPageOffsets
					.elementAt(nPageNo + 1).toString());
			imgData = GetDownLoadedData(nStartOffset, nEndOffset);
			m_nFileSize = nEndOffset;
		}
	}

	public void LoadFile(double Scale, boolean Enhance, int Rotation,
			int nPageNo) throws Exception {

		m_IfdBlock = new IFDBLOCK();

		ReadGifHeader(nPageNo);

		// A color model held on the StreamingFile replaces the one in the fresh IFDBLOCK before
		// decoding.
		if (streamingFile.ICM != null)
			m_IfdBlock.ICM = streamingFile.ICM;
		MSGifOpen msGifOpen = new MSGifOpen();
		msGifOpen.GifOpen(m_IfdBlock, m_unCompData, m_nFileSize);
		msGifOpen.gdImageCreateFromGif(imgData, m_nByteCount, nPageNo);
		Stretch streecher = new Stretch();
		m_IfdBlock.nColorDepth = m_IfdBlock.nBitsPerPixel;
		m_IfdBlock.nPlanarConfig = 1;
		// Only 8- and 4-bit images are resampled here; other depths between 2 and 31 pass through
		// unscaled.
		if (Scale != 1.0 && m_IfdBlock.nColorDepth > 1
				&& m_IfdBlock.nColorDepth < 32) {
			if (m_IfdBlock.nColorDepth == 8) {
				m_IfdBlock.pu8ImageData = streecher
						.Stretch8BitImage(m_IfdBlock.pu8ImageData,
								m_IfdBlock.nImageWidth,
								m_IfdBlock.nImageHeight, Scale);
				// Output size rounds half up: width 640 at Scale 0.75 gives (int)(480 + 0.5) =
				// 480.
				m_IfdBlock.nWidth = (int) Math
						.abs(m_IfdBlock.nImageWidth * Scale + .5);
				m_IfdBlock.nHeight = (int) Math
						.abs(m_IfdBlock.nImageHeight * Scale + .5);
			} else if (m_IfdBlock.nColorDepth == 4) {
				m_IfdBlock.pu8ImageData = streecher
						.Stretch4BitImage(m_IfdBlock.pu8ImageData,
								m_IfdBlock.nImageWidth,
								m_IfdBlock.nImageHeight, Scale);
				m_IfdBlock.nWidth = (int) Math
						.abs(m_IfdBlock.nImageWidth * Scale + .5);
				m_IfdBlock.nHeight = (int) Math
						.abs(m_IfdBlock.nImageHeight * Scale + .5);
			}
		} else if (Scale != 1.0 && m_IfdBlock.nColorDepth == 1) {

			int i = 0;
			float fLinesPerBlock = 0, fPrevError = 0;
			int nTotLines = 0, nCounter = 0, nReducedHeight = 0, nLinesForThis = 0;
			MonoStretch stretchImg = null;
			boolean bGotMem = true;
			int nEnhanceCnt = 5 * 1024;
			float outBuf[] = new float[nEnhanceCnt];
			int[] nEnhanceLines = new int[m_IfdBlock.nImageHeight + 2];
			// Enhanced reduction renders a 1-bit image in gray. Indices 0 to 15 run from 254 down
			// to 0, so a higher index is darker, and all other indices are black.
			if ((Scale < 1.0) && Enhance && (m_IfdBlock.nColorDepth == 1)) {
				for (i = 0; i < 16; i++) {
					GrayGreen[i] = GrayRed[i] = GrayBlue[i] = (byte) (255.0f - (255 * i / 15.0f + 0.5f));
				}
				for (i = 16; i < 256; i++) {
					GrayGreen[i] = GrayRed[i] = GrayBlue[i] = 0;
				}
				// nEnhanceLines maps each source row to its output row, carrying the fractional
				// error so that blocks average 1/Scale rows. At Scale 0.4 that gives blocks of 2,
				// 3, 2 and 3 rows for output rows 0 to 3. The array has two spare slots beyond the
				// image height.
				fLinesPerBlock = (float) (1. / Scale);
				nReducedHeight = (int) (Math.abs(m_IfdBlock.nImageHeight) * Scale + 0.5);
				for (i = 0; i < nReducedHeight; i++) {
					fPrevError = fLinesPerBlock * i - nTotLines;
					nLinesForThis = (int) (fLinesPerBlock + fPrevError);
					for (int k = 0; k < nLinesForThis; k++)
						nEnhanceLines[nCounter++] = i;
					nTotLines += nLinesForThis;
				}
				m_IfdBlock.ICM = null;
				m_IfdBlock.ICM = new IndexColorModel(8, 256,
						GrayRed, GrayGreen, GrayBlue);
			}
			m_IfdBlock.nWidth = (int) Math.abs(m_IfdBlock.nImageWidth
					* Scale + .5);
			m_IfdBlock.nHeight = (int) (Math
					.abs(m_IfdBlock.nImageHeight * Scale) + 0.5);
			int nStRowEnd = m_IfdBlock.nWidth / 8;
			int nDestSize = 0;
			// Enhanced reduction stores one gray byte per pixel. Otherwise rows stay packed at 1
			// bit per pixel, rounded up to whole bytes, so width 100 needs 13 bytes per row.
			if (Enhance && (Scale < 1))
				nDestSize = m_IfdBlock.nWidth
						* m_IfdBlock.nHeight;
			else {
				if (m_IfdBlock.nWidth % 8 > 0)
					nStRowEnd++;
				nDestSize = nStRowEnd * m_IfdBlock.nHeight;
			}
			m_IfdBlock.nUncompSize = nDestSize;
			bGotMem = true;
			byte[] pu8DestImgData = null;
			pu8DestImgData = new byte[nDestSize + 100];
			Arrays.fill(pu8DestImgData, (byte) 0);
			stretchImg = new MonoStretch();
			stretchImg.StretchEnhance(
					m_IfdBlock.pu8ImageData, m_IfdBlock, Scale,
					Enhance, outBuf, nEnhanceLines, pu8DestImgData);
			m_IfdBlock.pu8ImageData = pu8DestImgData;
		}
		// Rotation runs last, on the already scaled data.
		if (Rotation != 0)
			RotateImage(m_IfdBlock, Rotation);
	}

	/**
	 * Each call sets both resolutions of the current block to 96 before returning it.
	 */
	public IFDBLOCK getIfdBlock() {
		m_IfdBlock.unXRes = 96;
		m_IfdBlock.unYRes = 96;
		return m_IfdBlock;
	}

	/**
	 * Always reports one image, however many frames the stream holds.
	 */
	public int getTotalImages() {
		return 1;
	}

	public int getPageXResolution(IFDBLOCK ifd) {
		return 0;
	}

	public int getPageYResolution(IFDBLOCK ifd) {
		return 0;
	}
}
