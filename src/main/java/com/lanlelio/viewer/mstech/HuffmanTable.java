package com.lanlelio.viewer.mstech;

public class HuffmanTable {
	boolean built = false;

	/**
	 * Creates huffman table objects
	 */
	public HuffmanTable() {
		symbols = new int[256];
		valueOffsets = new int[16];
		maxCodes = new int[16];
		minCodes = new int[16];
	}
	
	/**
	 * Reads in a standard or modified hufffman table from the stream and adds
	 * it to the table
	 */
	public int readTable(BitReader reader) {
		int huffBits[] = new int[16];
		int total = 0;
		for (int i = 0; i < 16; i++) {
			huffBits[i] = reader.readByte() & 0xff;
			total += huffBits[i];
		}
		if (total > symbols.length) {
			throw new IllegalArgumentException("Huffman table has too many symbols: " + total);
		}
		for (int i = 0; i < total; i++) {
			symbols[i] = reader.readByte() & 0xff;
		}
		buildCodes(huffBits);
		built = true;
		return 16 + total;
	}

	/**
	 * Rebuilds the huffman table from the current symbol readings
	 *
	 * @param nrcodes The number of codes of each bit length
	 */
	public void buildCodes(int[] nrcodes) {
		int total = 0;
		for (int l = 0; l < 16; l++) {
			total += nrcodes[l];
		}
		// Checked again because buildCodes is public and may be given counts directly.
		if (total > symbols.length) {
			throw new IllegalArgumentException("Huffman table has too many symbols: " + total);
		}
		int p = 0;
		int k = 0;
		for (int l = 0; l < 16; l++) {
			for (int i = 0; i < nrcodes[l]; i++) {
				codeSizes[k] = l + 1;
				k++;
			}
			// Zero terminator for the loop below. Each length overwrites the previous one, and 257
			// slots leave room after 256 symbols.
			codeSizes[k] = 0;
		}
		k = 0;
		int code = 0;
		int si = codeSizes[0];
		// Canonical codes: consecutive within a length, doubled on each step to the next length.
		// Counts {0,2,1} give 00, 01, 100.
		while (codeSizes[k] != 0) {
			while (codeSizes[k] == si) {
				codes[k] = code;
				code++;
				k++;
			}
			code <<= 1;
			si++;
		}

		for (int i = 0; i < 16; i++) {
			if (nrcodes[i] == 0) {
				// For an unused length maxCodes is -1, below any code, so decodeSymbol always
				// reads another bit there.
				minCodes[i] = 257;
				maxCodes[i] = -1;
				valueOffsets[i] = 0;
			} else {
				valueOffsets[i] = p;
				minCodes[i] = codes[p];
				p += nrcodes[i];
				maxCodes[i] = codes[p - 1];
			}
		}

		for (int i = 0; i < 16; i++) {
			if (nrcodes[i] != 0) {
				minLength = i + 1;
				break;
			}
		}
	}

	/**
	 * Command to decode the next symbol from the stream
	 */
	public int decodeSymbol(BitReader reader) {
		// Returns 0 when no table is built or no code matches within 16 bits, which cannot be told
		// apart from symbol 0.
		int code = reader.readBits(minLength);
		int l = minLength - 1;
		if (l < 0) {
			return 0;
		}
		for (; l < 16 && code > maxCodes[l]; l++) {
			code = code << 1 | reader.readBit();
		}
		if (l >= 16) {
			return 0;
		}
		int j = valueOffsets[l] + (code - minCodes[l]);
		if (j < 0 || j >= symbols.length) {
			return 0;
		}
		return symbols[j];
	}

	int scratchInts[] = new int[64];
	int lookup[] = new int[256];
	int minLength;
	int symbols[] = null;
	int codes[] = new int[256];
	int codeSizes[] = new int[257];
	int valueOffsets[] = null;
	int maxCodes[] = null;
	int minCodes[] = null;
	byte scratchByteA;
	byte scratchByteB;
	byte scratchByteC;
}
