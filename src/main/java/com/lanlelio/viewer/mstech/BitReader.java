package com.lanlelio.viewer.mstech;

class BitReader {
	/**
	 * A utility class used to manage and format the streamed bytes fetched by
	 * the JFIF reader
	 */
	BitReader() {
		// bitsLeft 8 means the byte at bufferPos has not been read yet.
		chunkBuffer = new byte[chunkLength = 4096];
		bitsLeft = 8;
	}

	void setSource(byte[] source) {
		this.source = source;
		fillBuffer();
	}

	/**
	 * Acquires the amount of bytes which have been processed by the stream
	 */
	int available() {
		// sourceOffset minus bytes still unread, e.g. 4096 - (4096 - 100) = 100 after reading 100
		// bytes of the first chunk.
		return sourceOffset - (bufferLimit - bufferPos);
	}

	/**
	 * Allows position of the data to be reset to allow fast forwards within the
	 * data set
	 */
	void seek(int absoluteByte) {
		// Must run before sourceOffset changes, because it inspects the old buffer. It leaves
		// bitsLeft at -1.
		skipMarker();
		sourceOffset = absoluteByte;
		fillBuffer();
	}

	void fillBuffer() {
		// Unread bytes still in the buffer are dropped, so call this only once the buffer is
		// exhausted or after moving sourceOffset.
		if (source.length - sourceOffset >= 4096) {
			chunkLength = 4096;
		} else {
			chunkLength = source.length - sourceOffset;
		}
		System.arraycopy(source, sourceOffset, chunkBuffer, 0, chunkLength);
		sourceOffset += chunkLength;
		currentBuffer = chunkBuffer;
		bufferPos = 0;
		bufferLimit = chunkLength; // buffered bytes
	}

	/**
	 * Fetches a word sized unit from the data stream
	 */
	public int readUint16() {
		// No refill here, nor in readWord or readBigEndian16: both bytes must already be buffered.
		int b1 = currentBuffer[bufferPos++] & 255;
		int b2 = currentBuffer[bufferPos++] & 255;
		return (b1 << 8) | b2;
	}

	/**
	 * Fetches a single byte from the data stream
	 */
	byte readByte() {
		if (bufferPos >= bufferLimit) {
			fillBuffer();
		}
		return currentBuffer[bufferPos++];
	}

	/**
	 * Determines whether the current buffer contains more data
	 */
	boolean hasBuffered() {
		return bufferPos < bufferLimit;
	}

	/**
	 * Sets the bit state, unless a bit position is already active
	 */
	void setBitState(int state) {
		// Takes effect only after skipMarker has set bitsLeft to -1. While bit reading is active
		// the call is ignored.
		if (bitsLeft >= 0) {
			return;
		}
		bitsLeft = state;
	}

	/**
	 * Returns a two byte big endian word extracted from the input positioned at
	 * the variable 'bufferPos'
	 */
	int readWord() {
		int high = currentBuffer[bufferPos++] & 255;
		int low = currentBuffer[bufferPos++] & 255;
		return high << 8 | low;
	}
	
	int readBigEndian16()
	{
		int high = currentBuffer[bufferPos++] & 255;
		int low = currentBuffer[bufferPos++] & 255;
		
		return high << 8 | low;
	}
	
	/**
	 * Copies up to numBytes bytes from the stream into byteBuffer and returns
	 * the number of bytes copied
	 */
	int readInto(byte byteBuffer[], int numBytes) {
		// Writes into byteBuffer from offset 0, refilling as needed. innerCounter is the write
		// offset across refills.
		int rem1 = bufferLimit - bufferPos;
		int innerCounter = 0;
		if (numBytes > rem1) {
			innerCounter = rem1;
			if (currentBuffer != null) {
				System.arraycopy(
					currentBuffer, bufferPos, byteBuffer, 0, rem1); // Read the rest of the buffer
				bufferPos += rem1;
				numBytes -= rem1;
			}
			while (numBytes > 0) {
				fillBuffer();
				int r2 = bufferLimit - bufferPos;
				if (numBytes <= r2) {
					System.arraycopy(
						currentBuffer, bufferPos, byteBuffer, innerCounter, numBytes);
					bufferPos += numBytes;
					innerCounter += numBytes;
					break;
				}
				System.arraycopy(currentBuffer, bufferPos, byteBuffer, innerCounter, r2);
				innerCounter += r2;
				bufferPos += r2;
				numBytes -= r2;
			}
			return innerCounter;
		}
		System.arraycopy(currentBuffer, bufferPos, byteBuffer, 0, numBytes);
		bufferPos += numBytes;
		return numBytes;
	}

	/**
	 * Returns a true false appropriate to whether or not the input stream has
	 * been wholly processed
	 */
	boolean atEnd() {
		return sourceOffset >= sourceLength;
	}

	/**
	 * Reads a completely singular bit from the data stream and returns it's 1
	 * or 0 result accordingly
	 */
	int readBit() {
		// Bits are taken most significant first. bitsLeft must be 0..8 here.
		if (bitsLeft != 0) {
			bitsLeft--;
			if ((currentBuffer[bufferPos] & bitMasks[bitsLeft]) != 0) {
				return 1;
			} else {
				return 0;
			}
		}
		// A finished 0xFF byte is followed by a stuffed byte, so both are stepped over before the
		// next data byte.
		if ((currentBuffer[bufferPos] & 255) == 255) { // Skip the stuffed byte after 0xFF
			bufferPos++;
			if (bufferPos >= bufferLimit) {
				fillBuffer();
			}
		}
		bufferPos++;
		bitsLeft = 8; // 8 bits available in the next byte
		if (bufferPos >= bufferLimit) {
			fillBuffer();
		}
		bitsLeft--;
		if ((currentBuffer[bufferPos] & bitMasks[bitsLeft]) != 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * This function provided to retrieve several bits from the data stream and
	 * organise them into a bit packet unit
	 */
	int readBits(int bitCount) {
		// Fast path when the current byte holds enough bits. Otherwise the leftover low bits go
		// high and later bytes fill in. With 3 left and 5 wanted, the 3 bits shift by 2 and the
		// top 2 of the next byte follow, leaving bitsLeft 6.
		if (bitCount > bitsLeft) {
			int result = 0;
			if (bitsLeft > 0) {
				bitCount -= bitsLeft;
				result = (currentBuffer[bufferPos] & 255 & lowBitMasks[bitsLeft]) << bitCount;
			}
			while (bitCount > 0) {
				if ((currentBuffer[bufferPos] & 255) == 255) { // Skip the stuffed byte after 0xFF
					bufferPos++;
					if (bufferPos >= bufferLimit) {
						fillBuffer();
					}
				}
				bufferPos++;
				bitsLeft = 8; // 8 bits available in the next byte
				if (bufferPos >= bufferLimit) {
					fillBuffer();
				}
				if (bitCount < 8) {
					result |= (currentBuffer[bufferPos] & 255 & highBitMasks[bitCount]) >> (8 - bitCount);
					bitsLeft -= bitCount;
					break;
				} else {
					bitCount -= 8;
					result |= (currentBuffer[bufferPos] & 255) << bitCount;
				}
				// A whole byte was taken, so the next pass must advance to the following byte.
				bitsLeft = 0;
			}
			return result;
		}
		bitsLeft -= bitCount;
		return (currentBuffer[bufferPos] & 255) >> bitsLeft & lowBitMasks[bitCount];
	}

	void skipMarker() {
		// Drops the rest of a partly read byte, plus the byte after it when it is 0xFF, and marks
		// byte mode with -1. Does nothing once bitsLeft is already -1.
		if (bitsLeft >= 0) {
			if ((currentBuffer[bufferPos] & 255) == 255) {
				bufferPos++;
				if (bufferPos >= bufferLimit) {
					fillBuffer();
				}
				bufferPos++;
			} else {
				bufferPos++;
			}
			bitsLeft = -1;
		}
	}

	
	int sourceLength;
	int pad = 0;
	int sourceOffset; // offset of the next chunk in source
	int chunkLength; // size of chunkBuffer
	int bufferPos; // byte position in currentBuffer
	int bufferLimit;
	int bitsLeft; // bits still left in current data unit
	static int bitMasks[] = {
		1, 2, 4, 8, 16, 32, 64, 128
	};
	static int lowBitMasks[] = {
		0, 1, 3, 7, 15, 31, 63, 127, 255
	};
	static int highBitMasks[] = {
		0, 128, 192, 224, 240, 248, 252, 254, 255
	};
	byte source[];
	byte chunkBuffer[];
	byte currentBuffer[];
}
