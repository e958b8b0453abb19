package com.lanlelio.viewer.msthealth.compression.rle;

public class Rle {

	/**
	 * starti : index of uncompressData, nStartIndex : index of input RLE
	 * frame, Horiz_offset : save the x position, 8 bit, vert_offset : save
	 * the y position, 8 bit
	 * 
	 */
	public byte[] uncompRle(byte[] comData, int offset, int width, int height){
		int nStartIndex = offset;
		int starti = 0;
		byte[] uncompData = new byte[height * width];

		while (nStartIndex >= 0 && nStartIndex + 1 < comData.length
				&& (comData[nStartIndex] != 0 || comData[nStartIndex + 1] != 1)) {
			int previousIndex = nStartIndex;
			if (comData[nStartIndex] == 0 && comData[nStartIndex + 1] == 0) {
				nStartIndex = nStartIndex + 2;
			}
			// header_info : 0x0002
			if (nStartIndex + 3 < comData.length
					&& comData[nStartIndex] == 0 && comData[nStartIndex + 1] == 2) {
				int horiz_offset;
				int vert_offset;
				nStartIndex = nStartIndex + 2;
				// Get horizontal offset : +1 pixel in slide view. nStartIndex
				// must be 8 bit unsigned, so, byte to byte.
				horiz_offset = comData[nStartIndex] & 0x000000ff;
				nStartIndex = nStartIndex + 1;
				// Get verical offset : +1 line in slide view. nStartIndex must
				// be 8 bit unsigned, so, byte to byte.
				vert_offset = (comData[nStartIndex] & 0x000000ff) * width;
				nStartIndex = nStartIndex + 1;
				// Calculate total offset
				starti = starti + horiz_offset + vert_offset;
			}

			// Encoded runs : count byte followed by the value to repeat
			if (nStartIndex + 1 < comData.length && comData[nStartIndex] != 0) {
				int runLength = (int) comData[nStartIndex] & 0x000000ff;
				nStartIndex = nStartIndex + 1;
				// decoding : writing the data of value for run length.
				for (int i = 0; i < runLength; i++) {
					if (starti >= 0 && starti < uncompData.length) {
						uncompData[starti++] = comData[nStartIndex];
					}
				}
				// Increase index
				nStartIndex = nStartIndex + 1;
			}

			// Absolute mode : literal bytes, padded to an even count
			if (nStartIndex + 1 < comData.length
					&& (comData[nStartIndex] & 0x000000ff) == 0
					&& (comData[nStartIndex + 1] & 0x000000ff) > 2) {
				// literal byte count
				int padding_index = comData[nStartIndex + 1] & 0x000000ff;
				nStartIndex = nStartIndex + 1;
				// run length of literal bytes
				int runLength = comData[nStartIndex] & 0x000000ff;
				nStartIndex = nStartIndex + 1;
				// decoding : copying the literal bytes.
				for (int i = 0; i < runLength && nStartIndex < comData.length; i++) {
					byte value = comData[nStartIndex++];
					if (starti >= 0 && starti < uncompData.length) {
						uncompData[starti++] = value;
					}
				}
				if (padding_index % 2 != 0) {
					nStartIndex = nStartIndex + 1;
				}
			}	
			if (nStartIndex == previousIndex) {
				break;
			}
		}
		return uncompData;
	}

}
