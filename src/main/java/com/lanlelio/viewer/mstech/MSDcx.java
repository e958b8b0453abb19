/*
 * Reads a DCX container, whose header is a 4-byte field followed by up to 1023 little-endian
 * 32-bit page offsets ended by a zero entry, and hands page decoding to an MSPcx built over a
 * StreamingFile. One constructor takes a stream and either buffers the whole file or, above 5120
 * bytes, reads only the offset table and streams the rest. The other waits for the start of a
 * download in progress and registers a Page per offset. ReadDcxHeader takes a 1-based page number
 * while LoadFile takes a 0-based one, and both index m_offsets.
 */
package com.lanlelio.viewer.mstech;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

public class MSDcx {
	/**
	 * Absolute byte positions of the pages, in table order; only the first m_nTotPages entries are
	 * filled.
	 */
	public int[] m_offsets = null;
	int m_nFileSize = 0;
	public byte[] m_fileData = null;
	public int m_nTotPages = 0;
	public MSPcx m_PcxObj = null;
	public FileInputStream fin = null;
	boolean m_bMemoryExceeded = false;

	/**
	 * Reads the DCX page offset table; the pages are then read through a
	 * download of the stream. Files larger than 5120 bytes have their table
	 * read from the stream itself.
	 * 
	 * @param fin
	 * @throws Exception
	 */
	public MSDcx(InputStream fin) throws Exception {
		try {
			// The stream must be a FileInputStream; any other type fails the cast and surfaces as
			// MSTViewerException from the catch below.
			fin = (FileInputStream) fin;
			// available() is taken as the whole file size, so the stream is expected to be unread
			// at this point.
			m_nFileSize = fin.available();
			m_offsets = new int[1023];
			int i = 0, j = 4, nOffset = 0;
			if (m_nFileSize > 5120) {
				m_bMemoryExceeded = true;
				fin.skip(4);
				for (i = 0; i < m_offsets.length; i++) {
					nOffset = fin.read() | (fin.read() << 8) | (fin.read() << 16)
							| (fin.read() << 24);
					if (nOffset == 0) {
						// move past the 4100-byte offset table
						int nFilePosition = m_nFileSize - fin.available();
						// Bytes consumed so far are the 4-byte header plus every entry read,
						// including the zero; with three pages that is 20, so 4080 are skipped to
						// land on offset 4100.
						fin.skip(4100 - nFilePosition);
						break;
					}
					m_offsets[i] = nOffset;
					m_nTotPages++;
				}
				// the pages are read through a download of the rest of the stream, behind zeros
				// that stand for the bytes read so far, so the page offsets hold
				fileDownLoad = new FileDownLoad(new SequenceInputStream(new ByteArrayInputStream(new byte[m_nFileSize - fin.available()]), fin), null, 0);
				fileDownLoad.startrun(0);
				streamingFile = new StreamingFile(new Vector(), fileDownLoad, 4);
				m_PcxObj = new MSPcx(streamingFile, false);		
				// Returning here keeps the buffered setup below from running, since m_fileData is
				// still null on this path.
				return;
			} else {
				m_fileData = new byte[m_nFileSize];
				fin.read(m_fileData);
				// j + 4 <= length keeps a short file from being read past its end.
				for (i = 0; i < m_offsets.length && j + 4 <= m_fileData.length; i++) {
					nOffset = ((m_fileData[j++]) & 0xff)
							| ((m_fileData[j++]) & 0xff) << 8
							| ((m_fileData[j++]) & 0xff) << 16
							| ((m_fileData[j++]) & 0xff) << 24;
					if (nOffset == 0) break;
					m_offsets[i] = nOffset;
					m_nTotPages++;
				}
			}
			fileDownLoad = new FileDownLoad(new ByteArrayInputStream(m_fileData), null, 0);
			fileDownLoad.startrun(0);
			streamingFile = new StreamingFile(new Vector(), fileDownLoad, 4);
			m_PcxObj = new MSPcx(streamingFile, false);
		} catch (Exception ee) {
			throw new MSTViewerException(ee.getMessage(), ee);
		}
	}

	StreamingFile streamingFile = null;
	FileDownLoad fileDownLoad = null;


	public int getColorDepth() {
		return m_PcxObj.getColorDepth();
	}
	/**
	 * Resolution is not taken from DCX data; both getters return 0.
	 */
	public int getPageXResolution(IFDBLOCK ifd) {
		return 0;
	}

	public int getPageYResolution(IFDBLOCK ifd) {
		return 0;
	}
	
	/**
	 * Blocks until the downloader holds nEndOffset bytes, reaches its end or is told to terminate.
	 * Returns null on termination, the inclusive range nStartOffset..nEndOffset when the download
	 * is neither split nor concatenated, and otherwise the downloader's whole buffer.
	 */
	private byte[] GetDownLoadedData(int nStartOffset, int nEndOffset)
	throws Exception {
		byte[] fileData = null;
		// Each 10 ms wait posts nEndOffset as the wanted size on the shared m_o2 monitor, then
		// rethrows any exception the downloader recorded.
		while (fileDownLoad.nTotBufGot < nEndOffset && !fileDownLoad.bEof && !fileDownLoad.bToTerminate) {
			synchronized(fileDownLoad.m_o2) {
				fileDownLoad.m_o2.m_value = nEndOffset;
				fileDownLoad.m_o2.m_isvalue = true;
				fileDownLoad.m_o2.m_noteof = true;
				fileDownLoad.m_o2.m_term = true;
				try {
					fileDownLoad.m_o2.wait(10);
				} catch (Exception e) {
				}			
			}
			if (fileDownLoad.m_isException) {
				throw fileDownLoad.m_Exception;
			}
		}
		if (fileDownLoad.bToTerminate) return null;
		if (fileDownLoad.m_nPartSize == 0 && !fileDownLoad.bConcatenated) {
			// copy only the requested range
			fileData = new byte[nEndOffset - nStartOffset + 1];
			fileDownLoad.GetBuffer ( nStartOffset, nEndOffset, fileData);
		} else {
			fileData = fileDownLoad.TotalFileData;
		}
		return fileData;
	}
	/**
	 * Builds the page list from a download in progress: it waits for the table, adds one Page per
	 * nonzero offset with 1-based numbers, updates the running page count after each, then flags
	 * the total as found.
	 */
	public MSDcx(StreamingFile streamFile) {
		streamingFile = streamFile;
		fileDownLoad = streamFile.fileDownLoad;

		try {
			m_fileData = GetDownLoadedData ( 0, 4100);
			m_offsets = new int[1023];
			int i = 0, j = 4, nOffset = 0;
			for (i = 0; i < m_offsets.length && j + 4 <= m_fileData.length; i++) {
				nOffset = ((m_fileData[j++]) & 0xff)
				| ((m_fileData[j++]) & 0xff) << 8
				| ((m_fileData[j++]) & 0xff) << 16
				| ((m_fileData[j++]) & 0xff) << 24;
				if (nOffset == 0) 
					break;
				m_offsets[i] = nOffset;
				streamingFile.m_Pages.add(new Page(this, m_nTotPages + 1,
						4));
				m_nTotPages++;
				streamingFile.nTotPagesUntilNow = m_nTotPages;
			}
			streamingFile.bTotPagesFound = true;
			m_PcxObj = new MSPcx(streamingFile,false);
		} catch (Exception ee) {
			throw new MSTViewerException(ee.getMessage(), ee);
		}
	}
	public int getTotalPages() {
		return m_nTotPages;
	}

	public void ReadDcxHeader(int nPageNo) throws Exception{
		m_PcxObj.ReadPcxHeader(m_offsets[nPageNo - 1]);
	}

	public IFDBLOCK getIfdBlock() {
		return m_PcxObj.getIfdBlock();
	} 

	public void LoadFile(double scale, boolean enhance, int rotation, int nPageNo)
	throws Exception {
		int nStartOffset = 0;
		int nEndOffset = 0;
		// With offsets 4100, 9000 and 15000, page 1 spans 9000 to 15000, while the last page (2)
		// keeps nEndOffset at 0.
		nStartOffset = m_offsets[nPageNo];
		if (nPageNo + 1 != m_nTotPages) {
			nEndOffset = m_offsets[nPageNo + 1];
		}
		m_PcxObj.LoadFile(scale,enhance,rotation,nStartOffset,nEndOffset, false);
	}
}
