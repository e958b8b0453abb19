package com.lanlelio.viewer.mstech;

import static com.lanlelio.viewer.mstech.ModcaReaderTest.b;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.dark;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.inkIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class MSPageTest {

	static OVERLAY overlay(String name, OVERLAY next) {
		OVERLAY overlay = new OVERLAY();
		overlay.pu8OverlayName = name.getBytes();
		overlay.pstPageDescriptor = new DESCRIPTOR();
		overlay.pGrpObjects = new GRPOBJECT(); // its graphics record at 0 of the file data
		overlay.nXolOset = 1000;
		overlay.pNext = next;
		return overlay;
	}

	@Test
	void highlightOverlaysBecomeThePagesAnnotationsAndAFormOverlayDoesNot() throws Throwable {
		MSPage page = new MSPage();
		page.m_pOverlays = overlay("HIL00001", overlay("FORM0001", overlay("HIL00002", null)));
		page.m_nTotalOverlays = 3;
		FileDownLoad fileDownLoad = new FileDownLoad(null, new byte[10], 64);
		fileDownLoad.TotalFileData[27] = 4; // highlight colour index: green

		// a page without image objects is no single IOCA page
		assertThrows(WrongFormat.class, () -> page.ParseIOCAPage(fileDownLoad, 0, false, null, null, 0, null, null,
				new Vector(), new Vector(), new Point(1400, 1400), null));

		assertEquals(2, page.totalOverlays);
		assertEquals(3, page.annotation.m_nType);
		assertEquals(140, page.annotation.m_nDocStartXPos);
		assertEquals(0x00ff00, page.annotation.getFillColor());
		assertEquals(3, page.annotation.m_pNext.m_nType);
		assertNull(page.annotation.m_pNext.m_pNext);
	}

	/** A black 24-bit image on a page with text is drawn in its own area, and the rest of the page stays. */
	@Test
	void rgbImageIsMergedIntoThePageAtItsPlace() throws Throwable {
		byte[] doc = ModcaReaderTest.document(false, "NOFORM");
		int at = ModcaReaderTest.indexOf(doc, b(0xD3, 0xEE, 0xFB)) - 2, end = at + (((doc[at] & 0xFF) << 8) | (doc[at + 1] & 0xFF));
		byte[] segment = EngineLoadTest.iocaSegment(16, 8, 3, 24, b(0x9B, 8, 0, 1, 0, 0, 0, 8, 8, 8), new byte[16 * 8 * 3]);
		doc = ModcaReaderTest.cat(Arrays.copyOf(doc, at), ModcaReaderTest.field(MSModcaConstants.IPD, segment), Arrays.copyOfRange(doc, end, doc.length));
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(null, new Properties());
		Object loaded = engine.loadDocument(new ByteArrayInputStream(doc), 1, "application/afp", null, null);
		BufferedImage page = ModcaReaderTest.toBuffered(engine.getPageImage(engine.loadPage(loaded, 1), 0, 1.0, false, false, false));
		double px = page.getWidth() / 2880.0; // the image fills 720 x 360 of the 2880 x 1440 units at (1440, 144)
		assertTrue(dark(page, (int) (1620 * px), (int) (324 * px)));
		assertFalse(dark(page, (int) (1300 * px), (int) (324 * px)));
		assertTrue(inkIn(page, (int) (180 * px), (int) (560 * px), (int) (800 * px), (int) (730 * px)));
	}

	/** The colour at the middle of a 24-bit image object put on the page with text. */
	static int imageColour(byte[] segment) throws Throwable {
		byte[] doc = ModcaReaderTest.document(false, "NOFORM");
		int at = ModcaReaderTest.indexOf(doc, b(0xD3, 0xEE, 0xFB)) - 2, end = at + (((doc[at] & 0xFF) << 8) | (doc[at + 1] & 0xFF));
		doc = ModcaReaderTest.cat(Arrays.copyOf(doc, at), ModcaReaderTest.field(MSModcaConstants.IPD, segment), Arrays.copyOfRange(doc, end, doc.length));
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(null, new Properties());
		Object loaded = engine.loadDocument(new ByteArrayInputStream(doc), 1, "application/afp", null, null);
		BufferedImage page = ModcaReaderTest.toBuffered(engine.getPageImage(engine.loadPage(loaded, 1), 0, 1.0, false, false, false));
		return page.getRGB(page.getWidth() * 1800 / 2880, page.getHeight() * 324 / 1440) & 0xFFFFFF;
	}

	/** An uncompressed red 24-bit image (red, green, blue bytes) on a page with text is drawn red. */
	@Test
	void rgbImageOnAPageWithTextKeepsItsColours() throws Throwable {
		byte[] red = new byte[16 * 8 * 3];
		for (int i = 0; i < red.length; i += 3)
			red[i] = (byte) 0xFF;
		assertEquals(0xFF0000, imageColour(EngineLoadTest.iocaSegment(16, 8, 3, 24, b(0x9B, 8, 0, 1, 0, 0, 0, 8, 8, 8), red)));
	}

	/** A red JPEG image at 96 x 48 pels per inch on a page with text is drawn red, not failing past its pixels. */
	@Test
	void jpegImageOfUnequalResolutionsOnAPageWithText() throws Throwable {
		BufferedImage red = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16 * 8; i++)
			red.setRGB(i % 16, i / 16, 0xFF0000);
		byte[] segment = EngineLoadTest.iocaSegment(16, 8, 0x83, 24, b(0x9B, 8, 0, 0x12, 0, 0, 0, 8, 8, 8), EngineLoadTest.single("jpeg", null, red));
		System.arraycopy(ModcaReaderTest.u(480, 2), 0, segment, 10, 2); // its y resolution
		int rgb = imageColour(segment);
		assertTrue((rgb >> 16) > 200 && (rgb >> 8 & 0xFF) < 60 && (rgb & 0xFF) < 60, Integer.toHexString(rgb));
	}
}
