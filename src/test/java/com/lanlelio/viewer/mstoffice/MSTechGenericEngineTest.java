/*
 * Tests MSTechGenericEngine on RTF input. The engine loads RTF bytes, splits them into pages at
 * \page breaks, renders pages as BufferedImages and writes whole documents or page ranges to TIFF,
 * PDF, Modca and GIF. Each test builds a small RTF string, loads it, then decodes the output again
 * with ImageIO, PDFBox or MSTechDocumentEngine. Content checks count pixels inside boxes derived
 * from the page size and margins, so those boxes must change whenever the RTF control words
 * change.
 */
package com.lanlelio.viewer.mstoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanlelio.viewer.ImplementationOfOverlayService;
import com.lanlelio.viewer.mstech.MSTechDocumentEngine;

class MSTechGenericEngineTest {

	/**
	 * 400 x 300 pt paper, margins 50/60/72/36 pt; header, footer, a footnote and a 20 x 10 red
	 * PNG on page 1, "After" on page 2 behind a \page; a red top border 24 pt from the edge.
	 */
	static byte[] rtf() throws Exception {
		// The picture is solid red, 20 x 10 = 200 pixels, so at one pixel per point the red-pixel
		// checks below expect at least 150 of them.
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 20; x++)
				img.setRGB(x, y, 0xff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// \pict takes its picture data as hex text, two lowercase digits per PNG byte.
		StringBuilder hex = new StringBuilder();
		for (byte b : png.toByteArray())
			hex.append(String.format("%02x", b));
		// Sizes are in twips (20 per pt): paper 8000 x 6000 gives 400 x 300 pt, margins
		// 1000/1200/1440/720 give 50/60/72/36 pt, and brsp480 puts the border 24 pt from the edge.
		// Colour table entry 1 is red, which \brdrcf1 uses here and \cf1 uses in a later test.
		// ISO-8859-1 keeps one byte per character.
		return ("{\\rtf1\\ansi{\\colortbl;\\red255\\green0\\blue0;}"
				+ "\\paperw8000\\paperh6000\\margl1000\\margr1200\\margt1440\\margb720"
				+ "\\pgbrdropt0\\pgbrdrt\\brdrs\\brdrw40\\brsp480\\brdrcf1"
				+ "{\\header \\pard Header\\par}{\\footer \\pard Footer\\par}"
				+ "\\pard Body{\\super\\chftn}{\\footnote \\pard{\\super\\chftn} Note}\\par"
				+ "{\\pict\\pngblip\\picw20\\pich10 " + hex + "}\\par "
				+ "Before\\page After\\par}").getBytes("ISO-8859-1");
	}

	/**
	 * Wraps an RTF string as ISO-8859-1 bytes and loads it with the given mime type, using the
	 * same trailing arguments as the first test.
	 */
	static Document load(MSTechGenericEngine engine, String rtf, String mime) throws Exception {
		return (Document) engine.loadDocument(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")), 1,
				mime, null, null, null);
	}

	/** Pixels in the box that are dark (text) or, with red, pure-ish red. */
	static int count(BufferedImage img, int x0, int y0, int x1, int y1, boolean red) {
		// A pure red pixel never counts as dark because its red channel is above 200, so dark and
		// red counts do not overlap.
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				int p = img.getRGB(x, y);
				int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
				if (red ? (r > 200 && g < 80 && b < 80) : (r < 200 && g < 200 && b < 200))
					n++;
			}
		return n;
	}

	@Test
	void rtfIsPaginatedRenderedAndWrittenToTiffAndPdf() throws Exception {
		MSTechGenericEngine engine = new MSTechGenericEngine();
		Document doc = (Document) engine.loadDocument(new ByteArrayInputStream(rtf()), 1, "text/rtf",
				null, null, null);
		// The \page in the RTF gives exactly two pages.
		assertEquals(2, engine.getNumberOfPages(doc));
		Page first = (Page) engine.loadPage(doc, 1);
		assertEquals(400, engine.getPageWidth(first));
		assertEquals(300, engine.getPageHeight(first));

		// At scale 1 the image is 400 x 300 pixels, one per point, so the boxes below are in
		// points. The text column is x 50 to 340, that is, 400 minus the 60 pt right margin.
		BufferedImage p1 = (BufferedImage) engine.getPageImage(first, 0, 1, false, false, false);
		assertEquals(400, p1.getWidth());
		assertEquals(300, p1.getHeight());
		// Header band starts 36 pt down from the top edge.
		assertTrue(count(p1, 50, 36, 340, 52, false) > 0, "header");
		assertTrue(count(p1, 50, 72, 340, 90, false) > 0, "first body row");
		assertTrue(count(p1, 50, 72, 340, 140, true) >= 150, "picture");
		// Footnote box ends at 264, the 300 pt page height minus the 36 pt bottom margin. The
		// footer box below it lies inside that bottom margin.
		assertTrue(count(p1, 50, 230, 340, 264, false) > 0, "footnote");
		assertEquals(0, count(p1, 50, 140, 340, 230, false), "nothing between body and footnote");
		assertTrue(count(p1, 50, 267, 340, 290, false) > 0, "footer");
		// A five-row band around y = 24 must hold red across most of the 400-pixel width.
		assertTrue(count(p1, 0, 22, 400, 27, true) > 300, "top border");

		BufferedImage p2 = (BufferedImage) engine.getPageImage(engine.loadPage(doc, 2), 0, 1, false,
				false, false);
		// Page 2 repeats the header but carries neither the picture nor the footnote, which belong
		// to page 1.
		assertTrue(count(p2, 50, 72, 340, 90, false) > 0, "After");
		assertEquals(0, count(p2, 50, 72, 340, 264, true), "no picture on page 2");
		assertEquals(0, count(p2, 50, 230, 340, 264, false), "no footnote on page 2");
		assertTrue(count(p2, 50, 36, 340, 52, false) > 0, "header on page 2");

		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		engine.writeDocumentToTiff(doc, tiff, false);
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff.toByteArray()))) {
			reader.setInput(in);
			// Passing true lets the reader scan the whole stream to count its images, one per
			// page.
			assertEquals(2, reader.getNumImages(true));
			BufferedImage t1 = reader.read(0);
			assertEquals(400, t1.getWidth());
			assertTrue(count(t1, 50, 72, 340, 140, true) >= 150);
		}

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(doc, pdf, false);
		try (PDDocument pd = Loader.loadPDF(pdf.toByteArray())) {
			assertEquals(2, pd.getNumberOfPages());
			// PDFBox renders at 72 dpi by default, one pixel per point, so the picture's red
			// pixels survive in the PDF.
			BufferedImage r1 = new PDFRenderer(pd).renderImage(0);
			assertTrue(count(r1, 0, 0, r1.getWidth(), r1.getHeight(), true) >= 150);
			BufferedImage r2 = new PDFRenderer(pd).renderImage(1);
			assertTrue(count(r2, 0, 0, r2.getWidth(), r2.getHeight(), false) > 0);
		}
	}

	/** Three pages, the first in red: a range writes its own pages and no others. */
	@Test
	void pageRangesWriteTheirPagesOnly() throws Exception {
		MSTechGenericEngine engine = new MSTechGenericEngine();
		// Pages are 100 x 50 pt with no margins, \fs60 sets 30 pt text, and only page 1 is red.
		Document doc = load(engine, "{\\rtf1{\\colortbl;\\red255\\green0\\blue0;}\\paperw2000\\paperh1000"
				+ "\\margt0\\margb0\\margl0\\margr0\\fs60{\\cf1 ###}\\page b\\page c\\par}", "text/rtf");

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// Page numbers are 1-based and the range includes both ends, so 1 to 2 gives two pages.
		engine.writeDocumentPagesToPDF(doc, pdf, 1, 2, false);
		try (PDDocument pd = Loader.loadPDF(pdf.toByteArray())) {
			assertEquals(2, pd.getNumberOfPages());
			BufferedImage r1 = new PDFRenderer(pd).renderImage(0);
			BufferedImage r2 = new PDFRenderer(pd).renderImage(1);
			assertTrue(count(r1, 0, 0, r1.getWidth(), r1.getHeight(), true) > 0, "page 1 in red");
			assertEquals(0, count(r2, 0, 0, r2.getWidth(), r2.getHeight(), true), "page 2");
		}

		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		// Pages 2 to 3 must give two images, and no red may appear in either, so page 1 is left
		// out.
		engine.writeDocumentPagesToTiff(doc, tiff, 2, 3, false);
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff.toByteArray()))) {
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
			for (int i = 0; i < 2; i++) {
				BufferedImage t = reader.read(i);
				assertEquals(0, count(t, 0, 0, t.getWidth(), t.getHeight(), true), "page 1 not written");
				assertTrue(count(t, 0, 0, t.getWidth(), t.getHeight(), false) > 0);
			}
		}
	}

	@Test
	void otherRtfMimeTypesFindThePlug() throws Exception {
		// A loaded document can be counted by a second engine instance, here with the
		// application/x-rtf mime type.
		assertEquals(1, new MSTechGenericEngine().getNumberOfPages(
				load(new MSTechGenericEngine(), "{\\rtf1 x\\par}", "application/x-rtf")));
	}

	@Test
	void minScaleFitsThePageAfterALoad() throws Exception {
		MSTechGenericEngine engine = new MSTechGenericEngine();
		Document doc = load(engine, "{\\rtf1\\paperw8000\\paperh6000 x\\par}", "text/rtf");
		// The expected value is 32 over the 300 pt height of this 8000 x 6000 twip page, to within
		// 1e-9.
		assertEquals(32 / 300d, engine.getPageMinScale(engine.loadPage(doc, 1), "text/rtf"), 1e-9);
	}

	@Test
	void modcaPagesReadBackWithTheirImage(@TempDir Path dir) throws Throwable {
		MSTechGenericEngine engine = new MSTechGenericEngine();
		// \fs40 sets 20 pt text on a 100 x 50 pt page.
		Document doc = load(engine, "{\\rtf1\\paperw2000\\paperh1000\\margt0\\margb0\\margl0\\margr0\\fs40 x\\par}", "text/rtf");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToModca(doc, out, false);

		MSTechDocumentEngine reader = new MSTechDocumentEngine();
		// The overlay service gets the temporary directory path with a trailing separator.
		reader.initialize(new ImplementationOfOverlayService(dir + File.separator), new Properties());
		Object written = reader.loadDocument(new ByteArrayInputStream(out.toByteArray()), 1, "application/afp", null, null);
		assertEquals(1, reader.getNumberOfPages(written));
		BufferedImage page = (BufferedImage) reader.getPageImage(reader.loadPage(written, 1), 0, 1.0, false, false, false);
		// Read back at scale 1.0, the Modca page keeps the 100 x 50 pt size.
		assertEquals(100, page.getWidth());
		assertEquals(50, page.getHeight());
		assertTrue(count(page, 0, 0, 100, 50, false) > 0, "the text");
	}

	@Test
	void onePageGoesIntoTheStreamAsGif() throws Exception {
		MSTechGenericEngine engine = new MSTechGenericEngine();
		Document doc = load(engine, "{\\rtf1\\paperw2000\\paperh1000\\margt0\\margb0\\margl0\\margr0 x\\par}", "text/rtf");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToGIF(doc, out, false);
		BufferedImage gif = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// Every GIF file starts with the bytes GIF8.
		assertEquals("GIF8", new String(out.toByteArray(), 0, 4, "ISO-8859-1"));
		assertEquals(100, gif.getWidth());
	}

	@Test
	void onePageWithNoStreamGoesToItsOwnGifFile(@TempDir Path dir) throws Exception {
		MSTechGenericEngine engine = new MSTechGenericEngine();
		Document doc = load(engine, "{\\rtf1\\paperw2000\\paperh1000\\margt0\\margb0\\margl0\\margr0 x\\par}", "text/rtf");
		// fileName is the base path for GIF files written without a stream.
		doc.fileName = dir.resolve("out").toString();
		engine.writeDocumentToGIF(doc, null, false);
		// With a null stream, a single page goes to fileName plus .gif.
		File f = dir.resolve("out.gif").toFile();
		assertEquals("GIF8", new String(Files.readAllBytes(f.toPath()), 0, 4, "ISO-8859-1"));
	}

	@Test
	void severalPagesGoOneGifFilePerPage(@TempDir Path dir) throws Exception {
		MSTechGenericEngine engine = new MSTechGenericEngine();
		Document doc = load(engine, "{\\rtf1\\paperw2000\\paperh1000\\margt0\\margb0\\margl0\\margr0 a\\page b\\par}", "text/rtf");
		doc.fileName = dir.resolve("out").toString();
		// With two pages, a stream is passed but the pages still go to files, one per page.
		engine.writeDocumentToGIF(doc, new ByteArrayOutputStream(), false);
		for (int i = 0; i < 2; i++) {
			// Files are named fileName plus a 0-based page index plus .gif.
			File f = dir.resolve("out" + i + ".gif").toFile();
			assertEquals("GIF8", new String(Files.readAllBytes(f.toPath()), 0, 4, "ISO-8859-1"));
		}
	}
}
