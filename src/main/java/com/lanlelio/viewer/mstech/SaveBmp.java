/*
 * Writes an uncompressed BMP file from packed pixel rows, all from the constructor. The
 * constructor opens the output file and copies each source row into a buffer whose rows are padded
 * to a multiple of four bytes. It then calls writeIntoFile, which writes the file header, the
 * 40-byte info header, a palette taken from the IndexColorModel for depths below 24 bits, and the
 * padded pixel data, then closes the stream. Failures to open or write are rethrown as
 * MSTViewerException.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.IndexColorModel;
import java.io.FileOutputStream;

public class SaveBmp {
	byte[] bt;
	byte[] finalData;
	int nImageWidth;
	int nImageHeight;
	int nBitsPerPixel;

	IndexColorModel ICM = null;

	int x = 0;
	int y = 0;

	public SaveBmp(byte[] imageData, int nImageWidth, int nImageHeight,
			int nBitsPerPixel, IndexColorModel ICM, String fileName) {
		
		bt = imageData;// image data
		this.nImageWidth = nImageWidth;
		this.nImageHeight = nImageHeight;
		this.nBitsPerPixel = nBitsPerPixel;
		this.ICM = ICM;

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(fileName);
		} catch (Exception e) {
			throw new MSTViewerException(e.getMessage(), e);
		}

		// Rows in imageData are packed with no padding, and ActualBytes is width times bits over
		// eight, rounded up: 10 pixels at 1 bit gives 2 bytes, which the padding below raises to a
		// BytesPerRow of 4, while 3 pixels at 24 bits gives 9 and 12.
		int BytesPerRow = nImageWidth * nBitsPerPixel / 8;
		int ActualBytes = BytesPerRow;

		if (nImageWidth * nBitsPerPixel % 8 > 0) {
			BytesPerRow = BytesPerRow + 1;
			ActualBytes++;
		}

		// rows are padded to a multiple of 4 bytes
		if (BytesPerRow % 4 > 0)
			BytesPerRow = BytesPerRow + (4 - (BytesPerRow %= 4));

		finalData = new byte[BytesPerRow * nImageHeight];

		int index1 = 0;
		int index2 = 0;

		// Each pass copies ActualBytes, moving the source by the packed length and the target by
		// the padded length, so the padding bytes stay zero and imageData must hold at least
		// height times ActualBytes bytes.
		for (int i = 0; i < nImageHeight; i++) {
			System.arraycopy(imageData, index1, finalData, index2, ActualBytes);

			index1 += ActualBytes;
			index2 += BytesPerRow;
		}

		writeIntoFile(fos);
	}

	void writeIntoFile(FileOutputStream fos) {
		try {
			byte r[] = null;
			byte g[] = null;
			byte b[] = null;

			fos.write(0x42);
			fos.write(0x4D);

			// 54 is the 14-byte file header plus the 40-byte info header; below 24 bits a palette
			// of 2^bits four-byte entries follows, so 8 bits adds 1024 for an offset of 1078, and
			// ICM must then be non-null.
			int offset = 54;

			if (nBitsPerPixel < 24) {
				b = new byte[(1 << nBitsPerPixel)];
				g = new byte[(1 << nBitsPerPixel)];
				r = new byte[(1 << nBitsPerPixel)];

				ICM.getBlues(b);
				ICM.getGreens(g);
				ICM.getReds(r);
				offset += r.length * 4;
			}
			// file size
			fos.write((byte) (finalData.length + offset));
			fos.write((byte) ((finalData.length + offset) >>> 8));
			fos.write((byte) ((finalData.length + offset) >>> 16));
			fos.write((byte) ((finalData.length + offset) >>> 24));

			// next four reserved bytes
			fos.write(0);
			fos.write(0);
			fos.write(0);
			fos.write(0);

			// offset of bitmap from the beginning of bitmap file
			fos.write((byte) (offset & 0xff));
			fos.write((byte) ((offset >>> 8) & 0xff));
			fos.write((byte) ((offset >>> 16) & 0xff));
			fos.write((byte) ((offset >>> 24) & 0xff));

			// size of image header
			fos.write((byte) (40));
			fos.write(0);
			fos.write(0);
			fos.write(0);

			// width of the image
			fos.write((byte) (nImageWidth & 0xff));
			fos.write((byte) ((nImageWidth >>> 8) & 0xff));
			fos.write((byte) ((nImageWidth >>> 16) & 0xff));
			fos.write((byte) ((nImageWidth >>> 24) & 0xff));

			// height of the image
			fos.write((byte) (nImageHeight & 0xff));
			fos.write((byte) ((nImageHeight >>> 8) & 0xff));
			fos.write((byte) ((nImageHeight >>> 16) & 0xff));
			fos.write((byte) ((nImageHeight >>> 24) & 0xff));

			// number of planes
			fos.write(1);
			fos.write(0);

			// number of bits per pixel
			fos.write((byte) nBitsPerPixel);
			fos.write(0);

			// compression 0-none
			fos.write(0);
			fos.write(0);
			fos.write(0);
			fos.write(0);

			// size of image, value 0 for unCompressed images
			fos.write(0);
			fos.write(0);
			fos.write(0);
			fos.write(0);

			// horizontal resolution
			fos.write(196);
			fos.write(14);
			fos.write(0);
			fos.write(0);

			// vertical resolution
			fos.write(196);
			fos.write(14);
			fos.write(0);
			fos.write(0);

			// number of colors used -- 0 means all
			fos.write(0);
			fos.write(0);
			fos.write(0);
			fos.write(0);

			// number of important colors -- usually zero
			fos.write(0);
			fos.write(0);
			fos.write(0);
			fos.write(0);
			// Each palette entry is written as blue, green, red, then a zero byte, the order BMP
			// palettes use.
			if (nBitsPerPixel < 24) {
				for (int i = 0; i < r.length; i++) {
					fos.write(b[i]);
					fos.write(g[i]);
					fos.write(r[i]);
					fos.write(0);
				}
			}

			// actual data
			fos.write(finalData);

			fos.close();
		} catch (Exception ee) {
			throw new MSTViewerException(ee.getMessage(), ee);
		} finally {
			try {
				fos.close();
			} catch (Exception ce) {
			}
		}
	}
}
