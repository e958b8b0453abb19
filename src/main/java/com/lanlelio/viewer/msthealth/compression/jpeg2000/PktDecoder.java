package com.lanlelio.viewer.msthealth.compression.jpeg2000;

/**
 * Decodes packets (ISO/IEC 15444-1 B.9, B.10): the header tells which
 * code-blocks of a precinct the packet holds, with how many new coding passes
 * and how many bytes; the body holds those bytes, in the same order.
 * readPktHead remembers what it read for the readPktBody call that follows.
 */
public class PktDecoder {

	/**
	 * Bit reader state for the packet header: index of the next byte, bits
	 * left in the current byte, the current byte. A byte after 0xFF has a
	 * stuffed 0 as its most significant bit, which is skipped.
	 */
	private final int[] bits = new int[3];

	/** What the last header announced: code-block, segment and length of each contribution. */
	private CodeBlock[] pendCb = new CodeBlock[16];
	private int[] pendSeg = new int[16];
	private int[] pendLen = new int[16];
	private int numPend;

	public PktDecoder() {
	}

	/**
	 * Reads the header of the packet of layer l, resolution r, component c,
	 * precinct p at off[0], leaving off[0] at the packet body.
	 *
	 * @return false for an empty packet
	 */
	public boolean readPktHead(int l, int r, int c, int p, CodeBlock[][][] cbI, dataOrdering dor, CompData[] cd,
			HeaderDecoder hd, int[] off) throws IOException {
		byte[] data = hd.data;
		numPend = 0;
		if (hd.sopUsed && off[0] + 6 <= data.length && (data[off[0]] & 0xff) == 0xff
				&& (data[off[0] + 1] & 0xff) == 0x91) {
			off[0] += 6; // SOP marker, Lsop, Nsop
		}
		bits[0] = off[0];
		bits[1] = 0;
		bits[2] = 0;
		boolean nonEmpty = readBit(data, bits) == 1;
		if (nonEmpty) {
			for (int s = 0; s < cbI.length; s++) {
				if (cbI[s] != null) {
					readSubband(l, cbI[s], dor.precCoord[c][r][s][p], dor.inclTrees[c][r][s][p],
							dor.zeroBitTrees[c][r][s][p], hd, data);
				}
			}
		}
		// byte alignment; a header ending on 0xFF is followed by a stuffed zero byte
		if (bits[2] == 0xff) {
			bits[0]++;
		}
		off[0] = bits[0];
		if (hd.ephUsed && off[0] + 2 <= data.length && (data[off[0]] & 0xff) == 0xff
				&& (data[off[0] + 1] & 0xff) == 0x92) {
			off[0] += 2;
		}
		return nonEmpty;
	}

	private void readSubband(int l, CodeBlock[][] cbs, PrecCoordInfo prec, TagTreeDecoder incl,
			TagTreeDecoder zbp, HeaderDecoder hd, byte[] data) throws IOException {
		if (incl == null) {
			return; // the precinct has no code-block in this subband
		}
		for (int i = 0; i < prec.ncbm; i++) {
			for (int j = 0; j < prec.ncbn; j++) {
				CodeBlock cb = cbs[prec.cbm0 + i][prec.cbn0 + j];
				if (!cb.included) {
					if (incl.update(i, j, l + 1, data, bits) > l) {
						continue;
					}
					int t = 1;
					while (zbp.update(i, j, t, data, bits) >= t) {
						t++;
					}
					cb.zeroBitPlanes = zbp.getValue(i, j);
					cb.included = true;
				} else if (readBit(data, bits) == 0) {
					continue;
				}
				int newPasses = readPassCount(data);
				while (readBit(data, bits) == 1) {
					cb.lblock++;
				}
				cb.numPasses += newPasses;
				// the new passes fill the open segment, then new ones (B.10.7.2)
				int seg = cb.numSegs - 1;
				while (newPasses > 0) {
					if (seg < 0 || cb.segPasses[seg] == CodeBlock.maxPasses(seg, hd.cbStyle)) {
						seg = cb.newSegment();
					}
					int take = Math.min(newPasses, CodeBlock.maxPasses(seg, hd.cbStyle) - cb.segPasses[seg]);
					cb.segPasses[seg] += take;
					newPasses -= take;
					int len = readBits(data, cb.lblock + floorLog2(take));
					addPending(cb, seg, len);
				}
			}
		}
	}

	/** Number of new coding passes (Table B.4). */
	private int readPassCount(byte[] data) throws IOException {
		if (readBit(data, bits) == 0) {
			return 1;
		}
		if (readBit(data, bits) == 0) {
			return 2;
		}
		int v = readBits(data, 2);
		if (v < 3) {
			return 3 + v;
		}
		v = readBits(data, 5);
		if (v < 31) {
			return 6 + v;
		}
		return 37 + readBits(data, 7);
	}

	private void addPending(CodeBlock cb, int seg, int len) {
		if (numPend == pendCb.length) {
			pendCb = java.util.Arrays.copyOf(pendCb, numPend * 2);
			pendSeg = java.util.Arrays.copyOf(pendSeg, numPend * 2);
			pendLen = java.util.Arrays.copyOf(pendLen, numPend * 2);
		}
		pendCb[numPend] = cb;
		pendSeg[numPend] = seg;
		pendLen[numPend] = len;
		numPend++;
	}

	/** Reads the body of the packet whose header readPktHead read last, leaving off[0] past it. */
	public boolean readPktBody(int l, int r, int c, int p, CodeBlock[][][] cbI, CompData[] cd, HeaderDecoder hd,
			int[] off) throws IOException {
		byte[] data = hd.data;
		for (int i = 0; i < numPend; i++) {
			int len = pendLen[i];
			if (off[0] + len > hd.codeStreamEnd) {
				throw new IOException("Packet body runs past the codestream");
			}
			pendCb[i].addData(pendSeg[i], data, off[0], len);
			off[0] += len;
		}
		numPend = 0;
		return true;
	}

	/** Reads one bit of a packet header; st holds the reader state (see {@link #bits}). */
	static int readBit(byte[] data, int[] st) throws IOException {
		if (st[1] == 0) {
			if (st[0] >= data.length) {
				throw new IOException("Packet header runs past the data");
			}
			st[1] = st[2] == 0xff ? 7 : 8;
			st[2] = data[st[0]++] & 0xff;
		}
		st[1]--;
		return (st[2] >> st[1]) & 1;
	}

	private int readBits(byte[] data, int n) throws IOException {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = (v << 1) | readBit(data, bits);
		}
		return v;
	}

	private static int floorLog2(int v) {
		return 31 - Integer.numberOfLeadingZeros(v);
	}
}
