package com.lanlelio.viewer.msthealth.Renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlelio.viewer.msthealth.compression.jpeg.jpeg;
import com.lanlelio.viewer.msthealth.dicom.GenericElementParser;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ImageCreaterTest {

	/**
	 * The samples hold one 16x12 picture: 8-bit x*8 + y*8, 16-bit x*4000 + y*300 + 100 with the
	 * first pixel 0. Each transfer syntax goes through its own decoder; baseline JPEG is lossy.
	 */
	@ParameterizedTest
	@CsvSource({ "jls4.dcm, 8, 0", "jls16.dcm, 16, 0",
			"jb.dcm, 8, 3", "rle16.dcm, 16, 0", "j2k.dcm, 8, 0", "j2k16.dcm, 16, 0" })
	void decodesFrameToKnownPicture(String name, int bits, int tolerance) throws Exception {
		GenericElementParser parser = new GenericElementParser();
		try (InputStream in = getClass().getResourceAsStream("/dicom/" + name)) {
			parser.read(in);
		}

		ImageCreater creater = new ImageCreater(parser);

		assertEquals(1, creater.getNumberOfBufferedImages());
		Raster r = creater.getBufferedImage(0).getRaster();
		assertEquals(1, r.getNumBands());
		for (int y = 0; y < 12; y++)
			for (int x = 0; x < 16; x++) {
				int expected = bits == 8 ? x * 8 + y * 8 : x == 0 && y == 0 ? 0 : x * 4000 + y * 300 + 100;
				assertTrue(Math.abs(expected - r.getSample(x, y, 0)) <= tolerance,
						name + " pixel " + x + "," + y + ": " + r.getSample(x, y, 0));
			}
		assertEquals(0, creater.getMinimum(), tolerance);
		assertEquals(bits == 8 ? 15 * 8 + 11 * 8 : 15 * 4000 + 11 * 300 + 100, creater.getMaximum(), tolerance);
	}

	/**
	 * RGB x*16, y*20, 200: rgbrle.dcm in three RLE segments, one per colour plane; rgbow.dcm, as
	 * img2dcm makes it from a BMP, native 8-bit samples in OW words.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "rgbrle.dcm", "rgbow.dcm" })
	void decodesColourPlanesToRgb(String name) throws Exception {
		GenericElementParser parser = new GenericElementParser();
		try (InputStream in = getClass().getResourceAsStream("/dicom/" + name)) {
			parser.read(in);
		}

		BufferedImage img = new ImageCreater(parser).getBufferedImage(0);

		for (int y = 0; y < 12; y++)
			for (int x = 0; x < 16; x++)
				assertEquals(x * 16 << 16 | y * 20 << 8 | 200, img.getRGB(x, y) & 0xffffff, name + " " + x + "," + y);
	}

	/** A lossless frame cut short inside its scan is refused, not decoded with blank rows. */
	@Test
	void truncatedLosslessFrameIsRefused() throws Exception {
		byte[] frame;
		try (InputStream in = getClass().getResourceAsStream("/dicom/jls4.dcm")) {
			frame = Arrays.copyOfRange(in.readAllBytes(), 908, 1008);	// 100 of its one 112-byte frame
		}
		assertThrows(RuntimeException.class, () -> new jpeg().decodeJpeg(frame, 0));
	}
}
