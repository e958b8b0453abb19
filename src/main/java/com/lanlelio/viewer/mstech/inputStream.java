package com.lanlelio.viewer.mstech;

public class inputStream {
	int bitPosition = 8;
	int mnCount, charBits = 8;
	int mni = 0;
	boolean flag = false;

	void enterBitMode(int initialPosition) {
		bitPosition = initialPosition;
	}

	void exitBitMode(final int[] imageBuff, final int[] offset, int charBit,
			final imageHeader header) {
		if (bitPosition != charBit) {
			// consume one more bit before leaving bit mode
			nextByte(imageBuff, offset, charBit);
		}
		bitPosition = -1; // flag to indicate that we're out of bit mode
	}

	int nextByte(final int[] imageBuff, final int[] offset, int charBit) {
		if (bitPosition == 0) {
			if (imageBuff[offset[0]] == 255) // skip the stuffed byte after 0xFF
			{
				flag = true;
				offset[0]++;
				if (offset[0] >= imageBuff.length)
					fillBuffer();
			}
			offset[0]++; // move to next byte
			bitPosition = charBit;
			if (offset[0] >= imageBuff.length)
				fillBuffer();
		}

		bitPosition--;
		final int[] masks = { 1, 2, 4, 8, 16, 32, 64, 128 };
		int result = (masks[bitPosition] & imageBuff[offset[0]]) != 0 ? 1 : 0;
		return result;

	}

	int getBits(int count, final int[] imageBuff, final int[] offset,
			final imageHeader header) {
		int result;

		final int masks[] = new int[9];
		masks[1] = 0x01;
		masks[2] = 0x03;
		masks[3] = 0x07;
		masks[4] = 0x0F;
		masks[5] = 0x1F;
		masks[6] = 0x3F;
		masks[7] = 0x7F;
		masks[8] = 0xFF;
		if (offset[0] >= imageBuff.length)
			fillBuffer();
		if (count > bitPosition) // need multiple bytes
		{
			result = 0;
			if (bitPosition > 0) // collect what we can from the current byte
			{
				count -= bitPosition;
				result = (imageBuff[offset[0]] & masks[bitPosition]) << count;
			}
			while (count > 0) // we need more stuff
			{

				if (imageBuff[offset[0]] == 255) // skip the stuffed byte after 0xFF
				{
					offset[0]++;
					if (offset[0] >= imageBuff.length)
						fillBuffer();
				}
				offset[0]++; // move to next byte
				bitPosition = charBits; // set bit position to start
				if (offset[0] >= imageBuff.length)
					fillBuffer();
				if (count < charBits) // enough bits in this byte?
				{
					int[] highMask = new int[9];
					highMask[1] = 0x80;
					highMask[2] = 0xC0;
					highMask[3] = 0xE0;
					highMask[4] = 0xF0;
					highMask[5] = 0xF8;
					highMask[6] = 0xFC;
					highMask[7] = 0xFE;
					highMask[8] = 0xFF;
					result |= ((imageBuff[offset[0]] & highMask[count]) >> (charBits - count));
					bitPosition -= count;
					count = 0;
				} else // need all bits from this byte
				{
					count -= charBits;
					result |= (imageBuff[offset[0]] << count);
					bitPosition = 0;
				} // else
			}
		} // if
		else // enough bits in one byte...
		{
			bitPosition -= count;
			result = ((imageBuff[offset[0]] >> bitPosition) & masks[count]);
		}

		return result;
	}

	int nextBit(final int[] imageBuff, final int[] offset,
			final imageHeader header) {
		if (bitPosition == 0) {

			if (imageBuff[offset[0]] == 255) // skip the stuffed byte after 0xFF
			{
				offset[0]++;
				if (offset[0] >= imageBuff.length)
					fillBuffer();
			}
			offset[0]++; // move to next byte
			bitPosition = charBits;
			if (offset[0] >= imageBuff.length)
				fillBuffer();
		}

		bitPosition--;
		final int[] masks = { 1, 2, 4, 8, 16, 32, 64, 128 };

		int result = (masks[bitPosition] & imageBuff[offset[0]]) != 0 ? 1 : 0;
		return result;

	}

	void fillBuffer() {
	}

}
