/*
 * Writes the presentation text of one page as plain ASCII lines to the wrapped OutputStream.
 * writePage(Page) concatenates the raw text chunks of the matching MSPage into a buffer.
 * writePage(byte[]) instead scans a whole data stream for the text field of page currentPageNo.
 * Both paths then hand the bytes to getPageText, which walks the control sequences, turns
 * positions into pending line breaks and spaces, and writes translated text. The position fields
 * persist between runs, while m_nLines is reset before each page. close flushes and closes the
 * stream when writing is done.
 */
package com.lanlelio.viewer.mstech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Ptoca_Ascii_Encoder {

	byte[] data = null;
	int currentPageNo = 0;
	OutputStream output = null;
	int m_nXLoc = 0;
	int m_nYLoc = 0;
	int m_nXMargin = 0;

	int m_nLines = 0;

	MSPage m_MSPage = null;
	ByteArrayOutputStream buffer = null;
	/**
	 * Scales positions by 16/240 = 1/15, before a further division by 17 in getPageText.
	 */
	double m_Ratio = (double) 16 / 240;

	public Ptoca_Ascii_Encoder(OutputStream output) {
		this.output = output;
	}

	public void writePage(Page pageObj) throws IOException {

		// Only MSModca parts flagged as text pages are written. Other pages produce no output.
		if (!(pageObj.m_Part instanceof MSModca)) {
			return;
		}

		if (!pageObj.m_isPtoca) {
			return;
		}

		getMSPage(pageObj);

		// getMSPage leaves m_MSPage null for pages with image content.
		if (m_MSPage == null)
			return;

		buffer = new ByteArrayOutputStream();
		writePtocaTextData();

		data = buffer.toByteArray();
		// The line count restarts so that vertical positions are measured from the top of this
		// page's output.
		m_nLines = 0;

		getPageText(0);
	}

	public void writePage(byte[] data) throws IOException {

		this.data = data;
		if (data == null) {
			return;
		}
		// A page number of 0 or less is treated as the first page.
		if (this.currentPageNo <= 0) {
			this.currentPageNo = 1;
		}
		int currPageNo = 0;

		byte currByte = 0;
		int fieldValue = 0;
		for (int dataCount = 0; dataCount < data.length; dataCount++) {

			currByte = data[dataCount];

			// Only three-byte identifiers starting with 0xD3 are checked, and only when two more
			// bytes follow.
			if (currByte != (byte) 0xd3 || dataCount + 2 >= data.length)
				continue;
			else {

				fieldValue = ((data[dataCount] & 0xFF) << 16)
						| ((data[dataCount + 1] & 0xFF) << 8)
						| (data[dataCount + 2] & 0xFF);

				switch (fieldValue) {

				// 0xD3A8AF: begin page
				case MSModcaConstants.BPG:
					++currPageNo;
					// Together with the loop increment, this skips five bytes past the 0xD3.
					dataCount += 4;
					break;
				// 0xD3EE9B: presentation text data
				case MSModcaConstants.PTX:
					// Only the first text field of the requested page is written, and the method
					// returns right after it.
					if (currPageNo == currentPageNo) {
						m_nLines = 0;
						getPageText(dataCount);
						return;
					}
					break;
				default:
					break;

				}
			}
		}
	}

	private int getCnvtValue(int value) {
		// Truncates toward zero, so 2400 becomes 160.
		value = (int) (value * m_Ratio);
		return value;
	}

	private void getPageText(int dataCount) throws IOException {
		int conLength = 0;
		int value = 0;
		byte[] textData = null;
		byte[] posData = null;
		byte csValue = 0;
		boolean gotData = false;
		boolean chainedCS = false;

		while (dataCount < data.length) {

			// Outside a chain, each sequence must start with 0x2B then 0xD3. On a mismatch the
			// scan moves on byte by byte and stops at the end-page identifier, or when fewer than
			// three bytes remain.
			if (!chainedCS
					&& (data[dataCount++] != (byte) 0x2b
					|| dataCount >= data.length
					|| data[dataCount++] != (byte) 0xd3)) {

				if (dataCount + 2 >= data.length)
					return;

				if (data[dataCount] != (byte) 0xd3)
					continue;

				conLength = ((data[dataCount] & 0xFF) << 16)
						| ((data[dataCount + 1] & 0xFF) << 8)
						| (data[dataCount + 2] & 0xFF);

				// stop at the end page structured field
				if (conLength != MSModcaConstants.EPG)
					continue;

				return;
			}

			if (dataCount + 1 >= data.length)
				return;

			// conLength counts itself and the code byte, so conLength - 2 data bytes follow.
			conLength = data[dataCount++] & 0xFF;
			csValue = data[dataCount++];

			// A zero length with code 8 skips six bytes and ends any chain.
			if (conLength == 0 && csValue == 8) {
				dataCount += 6;
				chainedCS = false;
			} else if (conLength < 2 || dataCount + conLength - 2 > data.length) {
				return;
			} else if (csValue == (byte) 0xC0 || csValue == (byte) 0xC1) {
				if (dataCount + 2 > data.length)
					return;
				value = ((data[dataCount++] & 0xFF) << 8)
						| (data[dataCount++] & 0xFF);

				// The margin rounds to the nearest 17-unit column. 2700 scales to 180, and 180 /
				// 17 is 10 remainder 10. Since 10 >= 8, one is added, giving 11 spaces.
				m_nXMargin = getCnvtValue(value);

				int rem = (m_nXMargin % 17) >= 8 ? 1 : 0;
				m_nXMargin = (m_nXMargin / 17);
				m_nXMargin = m_nXMargin + rem;

				// Odd codes set chainedCS, so the next sequence is read without the 0x2B 0xD3
				// prefix.
				chainedCS = csValue == (byte) 0xC1 ? true : false;

			} else if (csValue == (byte) 0xC6 || csValue == (byte) 0xC7) {
				if (dataCount + 2 > data.length)
					return;
				value = ((data[dataCount++] & 0xFF) << 8)
						| (data[dataCount++] & 0xFF);
				m_nXLoc = getCnvtValue(value);
				// The column offset truncates instead of rounding, so 2700 gives 10 spaces.
				m_nXLoc = (m_nXLoc / 17);
				chainedCS = csValue == (byte) 0xC7 ? true : false;

			} else if (csValue == (byte) 0xD2 || csValue == (byte) 0xD3) {
				if (dataCount + 2 > data.length)
					return;
				value = ((data[dataCount++] & 0xFF) << 8)
						| (data[dataCount++] & 0xFF);
				m_nYLoc = getCnvtValue(value);
				m_nYLoc = (m_nYLoc / 17);
				// Subtracting the lines already written turns the position into a count of new
				// breaks. 720 scales to 48 and 48 / 17 is 2, so with nothing written yet, two CR
				// LF pairs go out.
				m_nYLoc = m_nYLoc - m_nLines;
				chainedCS = csValue == (byte) 0xD3 ? true : false;
			} else if (csValue == (byte) 0xDA || csValue == (byte) 0xDB) {

				// The EBCDIC text bytes are written in the same ASCII (Latin-1) as the spaces and
				// line breaks around them.
				conLength -= 2;
				textData = new byte[conLength];
				for (int i = 0; i < conLength; i++) {
					textData[i] = (byte) CEbcdicTOAscii.EbcdicChars[data[dataCount++] & 0xFF];
				}
				gotData = true;
				chainedCS = csValue == (byte) 0xDB ? true : false;
			} else if (csValue == (byte) 0xD8 || csValue == (byte) 0xD9) {
				// Adds one pending line break.
				m_nYLoc++;
				chainedCS = csValue == (byte) 0xD9 ? true : false;
			} else {
				// Any other code is skipped over its data bytes, and its low bit decides chaining.
				value = (((int) (csValue) & 0xFF) & 0x1);
				if (value == 1) {
					chainedCS = true;
				} else
					chainedCS = false;
				dataCount += (conLength - 2);
			}

			if (gotData) {
				try {
					if (m_nYLoc > 0) {

						// Pending breaks are written once, counted in m_nLines, then cleared.
						posData = new byte[m_nYLoc * 2];
						for (int i = 0; i < (m_nYLoc * 2); i += 2) {
							posData[i] = '\r';
							posData[i + 1] = '\n';
							++m_nLines;
						}
						m_nYLoc = 0;
						output.write(posData);

					}
					// Margin spaces precede every text run and are not cleared, unlike the X
					// offset below.
					if (m_nXMargin > 0) {
						posData = new byte[m_nXMargin];
						for (int i = 0; i < m_nXMargin; i++)
							posData[i] = ' ';
						output.write(posData);
					}
						if (m_nXLoc > 0) {
							posData = new byte[m_nXLoc];
							for (int i = 0; i < m_nXLoc; i++)
								posData[i] = ' ';
							m_nXLoc = 0;
							output.write(posData);
						}
					


					output.write(textData);
					gotData = false;
				} catch (IOException ioe) {
					throw ioe;
				}
			}

		}
	}

	/**
	 * A failure while flushing or closing clears output and is thrown.
	 */
	public void close() throws IOException {
		try {
			try {
				// The finally block makes sure close is attempted even if flush throws.
				output.flush();
			} finally {
				output.close();
			}
		} catch (IOException ioe) {
			output = null;
			throw ioe;
		}
	}

	private void getMSPage(Page pageObj) {
		MSModca modcaObj = (MSModca) pageObj.m_Part;
		int nPageNo = pageObj.m_iPageNum;
		MODCADOCUMENT pstTempDocument = modcaObj.m_pDocument;
		int i = 0;

		MSPage pstTempPage = pstTempDocument.m_pPages;

		// Walks m_iPageNum steps counted across chained documents. At a document's last page, the
		// next step moves to the next document's first page. With two pages in the first document,
		// nPageNo 2 lands on the second document's first page. nPageNo must be below the total
		// page count.
		for (i = 0; i < nPageNo; i++) {

			if (pstTempPage.m_pNext != null)
				pstTempPage = pstTempPage.m_pNext;
			else {
				pstTempDocument = pstTempDocument.m_pNext;
				pstTempPage = pstTempDocument.m_pPages;
			}
		}
		m_MSPage = pstTempPage;

		// Pages with image content are dropped, so writePage(Page) writes nothing for them.
		if (m_MSPage.m_bPageHasIoca)
			m_MSPage = null;
	}

	private void writePtocaTextData() {

		MSPtocaRData tempMSPtocaRData = m_MSPage.m_MSPtocaRData;
		// Appends every non-null raw text chunk of the page in list order.
		while (tempMSPtocaRData != null) {

			if (tempMSPtocaRData.m_pPTXRawData != null)
				buffer.write(tempMSPtocaRData.m_pPTXRawData, 0,
						tempMSPtocaRData.m_pPTXRawData.length);

			tempMSPtocaRData = tempMSPtocaRData.m_pNextNode;
		}
	}

}
