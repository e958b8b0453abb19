/*
 * Wraps an OutputStream and keeps a running count of bytes written through it, so callers can read
 * the current byte offset for cross-reference entries.
 */
package com.lanlelio.viewer.mspdf.io;

import java.io.OutputStream;

public class JPDFOutputStream {
	private OutputStream m_Output = null;
	private long m_lOffset = 0;

	public JPDFOutputStream() {

	}

	public JPDFOutputStream(OutputStream out) {
		m_Output = out;
	}

	public int write(byte[] data) throws Exception {
		m_Output.write(data);
		int length = data.length;
		m_lOffset += length;
		return length;
	}

	public int write(byte[] data, int offset, int length) throws Exception {
		m_Output.write(data, offset, length);
		m_lOffset += length;
		return length;
	}

	/**
	 * Encodes with the platform default charset, so the offset grows by encoded bytes, not
	 * characters.
	 */
	public int write(String data) throws Exception {
		byte[] datab = data.getBytes();
		int length = datab.length;
		m_Output.write(datab);
		m_lOffset += length;
		return length;
	}

	public long getOffset() {
		return m_lOffset;
	}
}
