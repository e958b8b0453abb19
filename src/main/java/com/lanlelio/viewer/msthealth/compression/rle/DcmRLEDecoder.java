package com.lanlelio.viewer.msthealth.compression.rle;

public class DcmRLEDecoder {

	byte[] unCompressData;

	int offset = 0;

	public byte[] deCompress(byte[] compressData,
			int compressedSize, int width, int height) {
		if (compressData == null) {
			return null;
		}
		// skip the 64-byte RLE header
		compressedSize = Math.min(compressedSize, compressData.length) - 64;
		if (compressedSize < 0) {
			compressedSize = 0;
		}

		byte[] buffer = new byte[compressedSize];

		System.arraycopy(compressData, 64, buffer, 0, compressedSize);

		unCompressData = new byte[height * width];

		int index = 0;
		while (compressedSize > 0) {
			byte n = buffer[index];
			index++;
			compressedSize--;
			byte s = (byte) (n & 0x80);
			if (s != 0) {
				if (compressedSize != 0) {
					byte nByte = (byte) (256 - n + 1);
					n = buffer[index++];
					compressedSize--;
					replicate(n, nByte);
				}
			} else {
				byte nByte = (byte) ((byte) (n & 0x7f) + 1);
				if (compressedSize < nByte) {
					nByte = 0;
				}
				literal(buffer, index, nByte);
				compressedSize -= nByte;
				index += nByte;
			}
		}
		return unCompressData;
	}

	public void replicate(byte n, byte nByte) {
		while (nByte != 0 && offset >= 0 && offset < unCompressData.length) {
			nByte--;
			unCompressData[offset++] = n;
		}
	}

	public void literal(byte[] tempCompressData, int index, byte nByte) {
		while (nByte != 0 && offset >= 0 && offset < unCompressData.length
				&& index >= 0 && index < tempCompressData.length) {
			nByte--;
			unCompressData[offset++] = tempCompressData[index++];
		}
	}
}
