package com.lanlelio.viewer.mstech;

import static com.lanlelio.viewer.mstech.ModcaReaderTest.b;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.cat;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.descriptor;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.ebc;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.field;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.mcf;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.ptd;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.ptx;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.triplet;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.u;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanlelio.viewer.ImplementationOfOverlayService;
import com.lanlelio.viewer.mspdf.writer.JPDFPrinter;

/**
 * The engine as a viewer calls it: rendering, page edits, writing pages and
 * documents, and PDF. The source is a 3-page TIFF made here (64, 72 and 80 x 48 pels, white with
 * a black square of 10, 20 and 30 x 10 pels at the top left); results are read back with ImageIO,
 * with the engine itself (TIFF, MO:DCA) or with PDFBox.
 */
class EngineWriteTest
{
	@TempDir
	Path dir;

	MSTechDocumentEngine engine;

	@BeforeEach
	void initialize()
	{
		engine = new MSTechDocumentEngine();
		engine.initialize(new ImplementationOfOverlayService(dir.toString() + "/"), new Properties());
	}

	static BufferedImage page(int w, int h, int type, int square)
	{
		BufferedImage bi = new BufferedImage(w, h, type);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, square, 10);
		g.dispose();
		return bi;
	}

	static byte[] tiff(String compression, BufferedImage... pages) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			w.setOutput(ios);
			w.prepareWriteSequence(null);
			for (BufferedImage p : pages)
			{
				ImageWriteParam param = w.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType(compression);
				w.writeToSequence(new IIOImage(p, null, null), param);
			}
			w.endWriteSequence();
		}
		return out.toByteArray();
	}

	static byte[] g4() throws Exception
	{
		return tiff("CCITT T.6", page(64, 48, BufferedImage.TYPE_BYTE_BINARY, 10),
				page(72, 48, BufferedImage.TYPE_BYTE_BINARY, 20), page(80, 48, BufferedImage.TYPE_BYTE_BINARY, 30));
	}

	Object load(byte[] file, String mime) throws Throwable
	{
		Object doc = engine.loadDocument(new ByteArrayInputStream(file), 1, mime, null, null);
		engine.getNumberOfPages(doc);
		return doc;
	}

	byte[] write(Object doc, String mime) throws Throwable
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocument(doc, false, mime, out);
		return out.toByteArray();
	}

	/** Page sizes "w x h" of a TIFF or MO:DCA file, read back through the engine. */
	String sizes(byte[] file, String mime) throws Throwable
	{
		Object doc = load(file, mime);
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= engine.getNumberOfPages(doc); i++)
		{
			Object p = engine.loadPage(doc, i);
			s.append(i > 1 ? " " : "").append((int) engine.getPageWidth(p)).append('x').append((int) engine.getPageHeight(p));
		}
		return s.toString();
	}

	static BufferedImage image(byte[] file) throws Exception
	{
		return ImageIO.read(new ByteArrayInputStream(file));
	}

	static int gray(BufferedImage bi, int x, int y)
	{
		return bi.getRGB(x, y) & 0xff;
	}

	static int gifFrames(byte[] gif) throws Exception
	{
		ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
		r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
		for (int i = 0; i < r.getNumImages(true); i++)
			r.read(i);
		return r.getNumImages(true);
	}

	/** Rotation turns the page (the square follows the top left corner), scale, invert, enhance. */
	@Test
	void pageImageRotatedScaledInvertedEnhanced() throws Throwable
	{
		Object p = engine.loadPage(load(g4(), "image/tiff"), 1);
		BufferedImage r0 = (BufferedImage) engine.getPageImage(p, 0, 0.5, false, false, false);
		BufferedImage r1 = (BufferedImage) engine.getPageImage(p, 1, 0.5, false, false, false);
		BufferedImage r2 = (BufferedImage) engine.getPageImage(p, 2, 0.5, false, false, false);
		BufferedImage r3 = (BufferedImage) engine.getPageImage(p, 3, 0.5, false, false, false);
		assertEquals("32x24 24x32 32x24 24x32", r0.getWidth() + "x" + r0.getHeight() + " " + r1.getWidth() + "x" + r1.getHeight()
				+ " " + r2.getWidth() + "x" + r2.getHeight() + " " + r3.getWidth() + "x" + r3.getHeight());
		assertEquals(0, gray(r0, 1, 1));
		assertEquals(0, gray(r1, 22, 1));
		assertEquals(0, gray(r2, 30, 22));
		assertEquals(0, gray(r3, 1, 30));
		assertEquals(255, gray(r1, 1, 1));

		BufferedImage inverted = (BufferedImage) engine.getPageImage(p, 0, 1.0, false, true, false);
		assertEquals(255, gray(inverted, 1, 1));
		assertEquals(0, gray(inverted, 60, 40));

		// at a quarter, the pixel over the square's edge (x 8 to 12) is grey only when enhanced
		int plain = gray((BufferedImage) engine.getPageImage(p, 0, 0.25, false, false, false), 2, 1);
		int enhanced = gray((BufferedImage) engine.getPageImage(p, 0, 0.25, true, false, false), 2, 1);
		assertTrue(plain == 0 || plain == 255);
		assertTrue(enhanced > 0 && enhanced < 255, "enhanced edge " + enhanced);
	}

	/** A bilevel GIF whose palette starts with white, written zoomed out with enhance: inverted only when asked. */
	@Test
	void enhancedBilevelGifPageIsInvertedOnlyWhenAsked() throws Throwable
	{
		byte[] c = { (byte) 255, 0 };
		BufferedImage bilevel = new BufferedImage(64, 48, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, c, c, c));
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				bilevel.setRGB(x, y, x < 16 && y < 12 ? 0 : 0xffffff);
		Object p = engine.loadPage(load(EngineLoadTest.single("gif", null, bilevel), "image/gif"), 1);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		ByteArrayOutputStream inverted = new ByteArrayOutputStream();
		engine.writePage(p, 0, 0.25, true, false, false, plain, "image/gif");
		engine.writePage(p, 0, 0.25, true, true, false, inverted, "image/gif");
		assertEquals("0 255", gray(image(plain.toByteArray()), 1, 1) + " " + gray(image(plain.toByteArray()), 10, 8));
		assertEquals("255 0", gray(image(inverted.toByteArray()), 1, 1) + " " + gray(image(inverted.toByteArray()), 10, 8));
	}

	/** A 16-grey GIF whose grey rises to the right, shown zoomed out with enhance, still rises to the right. */
	@Test
	void enhancedFourBitGreyGifKeepsItsPixelOrder() throws Throwable
	{
		byte[] c = new byte[16];
		for (int i = 0; i < 16; i++)
			c[i] = (byte) (i * 17);
		BufferedImage grey = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, c, c, c));
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++)
				grey.getRaster().setSample(x, y, 0, x);
		Object p = engine.loadPage(load(EngineLoadTest.single("gif", null, grey), "image/gif"), 1);
		BufferedImage img = ModcaReaderTest.toBuffered(engine.getPageImage(p, 0, 0.5, true, false, false));
		for (int x = 1; x < img.getWidth(); x++)
			assertTrue(gray(img, x - 1, 1) < gray(img, x, 1), "column " + x);
	}

	/** src turned clockwise by quarters. */
	static BufferedImage turned(BufferedImage src, int quarters)
	{
		for (int q = 0; q < quarters; q++)
		{
			BufferedImage t = new BufferedImage(src.getHeight(), src.getWidth(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < src.getHeight(); y++)
				for (int x = 0; x < src.getWidth(); x++)
					t.setRGB(src.getHeight() - 1 - y, x, src.getRGB(x, y));
			src = t;
		}
		return src;
	}

	/** A grey (lossless JPEG) page turns in grey, not in the blue of its palette indexes. */
	@Test
	void greyJpegPageTurnsInGrey() throws Throwable
	{
		Object p = engine.loadPage(load(EngineLoadTest.resource("lossless-grey.jpg"), "image/jpeg"), 1);
		EngineLoadTest.assertSamePixels(turned(EngineLoadTest.losslessSample(), 1),
				ModcaReaderTest.toBuffered(engine.getPageImage(p, 1, 1.0, false, false, false)), 0, "turned");
	}

	/** The grey page shown inverted, then plain again: the plain one is as loaded. */
	@Test
	void greyJpegPageInvertsAndComesBack() throws Throwable
	{
		Object p = engine.loadPage(load(EngineLoadTest.resource("lossless-grey.jpg"), "image/jpeg"), 1);
		BufferedImage sample = EngineLoadTest.losslessSample();
		BufferedImage inverted = ModcaReaderTest.toBuffered(engine.getPageImage(p, 0, 1.0, false, true, false));
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++)
				assertEquals(255 - gray(sample, x, y), gray(inverted, x, y), "inverted " + x + "," + y);
		EngineLoadTest.assertSamePixels(sample, ModcaReaderTest.toBuffered(engine.getPageImage(p, 0, 1.0, false, false, false)), 0, "plain");
	}

	/** The grey page written at half scale: 8x4, dark gradient left, light right. */
	@Test
	void greyJpegPageWrittenAtHalfScale() throws Throwable
	{
		Object p = engine.loadPage(load(EngineLoadTest.resource("lossless-grey.jpg"), "image/jpeg"), 1);
		ByteArrayOutputStream half = new ByteArrayOutputStream();
		engine.writePage(p, 0, 0.5, false, false, false, half, "image/jpeg");
		BufferedImage img = image(half.toByteArray());
		assertEquals("8x4", img.getWidth() + "x" + img.getHeight());
		assertTrue(gray(img, 1, 1) < 100 && gray(img, 6, 1) > 150, gray(img, 1, 1) + " " + gray(img, 6, 1));
	}

	/** PGM, PPM and PNG pages of odd width and height turned by each quarter keep every pixel, on a canvas of the turned size. */
	@Test
	void pgmPpmAndPngPagesTurnWhole() throws Throwable
	{
		int[] v = { 0, 64, 128, 255, 192, 32 };
		BufferedImage grey = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 6; i++)
			grey.setRGB(i % 3, i / 3, v[i] * 0x010101);
		byte[][] files = { "P2\n# c\n3 2\n255\n0 64 128\n255 192 32\n".getBytes(StandardCharsets.US_ASCII),
				"P3\n# c\n3 2\n255\n0 0 0 64 64 64 128 128 128\n255 255 255 192 192 192 32 32 32\n".getBytes(StandardCharsets.US_ASCII),
				EngineLoadTest.single("png", null, grey) };
		for (int f = 0; f < files.length; f++)
		{
			Object p = engine.loadPage(load(files[f], "application/octet-stream"), 1);
			for (int q = 1; q <= 3; q++)
				EngineLoadTest.assertSamePixels(turned(grey, q),
						ModcaReaderTest.toBuffered(engine.getPageImage(p, q, 1.0, false, false, false)), 0, "file " + f + " turned " + q);
		}
	}

	/** A bilevel MO:DCA page turned either way keeps every pixel in place, run ends included. */
	@Test
	void bilevelModcaPageTurnsWhole() throws Throwable
	{
		BufferedImage bilevel = EngineLoadTest.bilevel(40, 20);
		G4__compression g4 = new G4__compression();
		g4.G4_Compress(20, 40, ((DataBufferByte) bilevel.getRaster().getDataBuffer()).getData(), false, (byte) 0, true);
		Object p = engine.loadPage(load(EngineLoadTest.iocaSegment(40, 20, 0x82, 1, new byte[0], g4.getBufferData()), "application/afp"), 1);
		for (int q = 1; q <= 3; q += 2)
			EngineLoadTest.assertSamePixels(turned(bilevel, q),
					ModcaReaderTest.toBuffered(engine.getPageImage(p, q, 1.0, false, false, false)), 0, "turned " + q);
	}

	/** Rotate, crop, move and delete pages, then write the document as TIFF. */
	@Test
	void editedPagesReachTheWrittenDocument() throws Throwable
	{
		Object doc = load(g4(), "image/tiff");
		engine.rotatePage(engine.loadPage(doc, 1), 1);
		engine.cropPage(engine.loadPage(doc, 2), new Rectangle(8, 0, 24, 10));
		engine.movePages(doc, 3, 3, doc, 1, false);           // 80, 64 turned, 72 cropped
		engine.deletePages(doc, 1, 1);
		assertEquals("48x64 24x10", sizes(write(doc, "image/tiff"), "image/tiff"));
		assertThrows(MSTViewerException.class, () -> engine.deletePages(doc, 2, 3));
	}

	/** copypastePages pastes copies; the source keeps its pages, the copies keep their strips. */
	@Test
	void copiedPagesArePastedIntoAnotherDocument() throws Throwable
	{
		Object src = load(g4(), "image/tiff");
		Object dest = load(tiff("CCITT T.6", page(40, 30, BufferedImage.TYPE_BYTE_BINARY, 5)), "image/tiff");
		assertTrue(engine.canCopyPage("image/tiff") && engine.canPastePage("image/tiff", "image/tiff"));
		engine.copypastePages(src, 2, 3, dest, 1, false);
		assertEquals(3, engine.getNumberOfPages(src));
		assertEquals("72x48 80x48 40x30", sizes(write(dest, "image/tiff"), "image/tiff"));
		assertEquals("64x48 72x48 80x48", sizes(write(src, "image/tiff"), "image/tiff"));
	}

	/** The document in every format, read back; writePage gives one page. */
	@Test
	void documentWrittenInEveryFormatReadsBack() throws Throwable
	{
		Object doc = load(g4(), "image/tiff");
		assertEquals("64x48 72x48 80x48", sizes(write(doc, "image/tiff"), "image/tiff"));
		assertEquals("64x48 72x48 80x48", sizes(write(doc, "application/modca"), "application/modca"));
		byte[] gif = write(doc, "image/gif");
		assertEquals(3, gifFrames(gif));
		assertEquals(64, image(gif).getWidth());
		assertEquals(64, image(write(doc, "image/png")).getWidth());
		assertEquals(64, image(write(doc, "image/jpeg")).getWidth());
		// BMP pages are written at half size
		assertEquals(32, BMPEncoderTest.read(write(doc, "image/bmp")).getWidth());

		ByteArrayOutputStream range = new ByteArrayOutputStream();
		engine.writeDocumentFromPages(doc, 2, 3, "image/tiff", range, false);
		assertEquals("72x48 80x48", sizes(range.toByteArray(), "image/tiff"));

		ByteArrayOutputStream one = new ByteArrayOutputStream();
		engine.writePage(engine.loadPage(doc, 2), 1, 1.0, false, false, false, one, "image/gif");
		BufferedImage turned = image(one.toByteArray());
		assertEquals(48, turned.getWidth());
		assertEquals(72, turned.getHeight());

		BufferedImage w = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_BINARY);
		ByteArrayOutputStream wbmp = new ByteArrayOutputStream();
		ImageIO.write(w, "wbmp", wbmp);
		assertEquals(16, image(write(load(wbmp.toByteArray(), "image/vnd.wap.wbmp"), "image/vnd.wap.wbmp")).getWidth());

		Object text = load("HELLO WORLD\r\nSECOND LINE\r\n".getBytes(StandardCharsets.ISO_8859_1), "text/plain");
		assertEquals("HELLO WORLD\r\nSECOND LINE", new String(write(text, "text/plain"), StandardCharsets.ISO_8859_1).trim());
	}

	/** A text document as PNG and as JPEG: its text, drawn on the page. */
	@Test
	void textDocumentWrittenAsPngAndJpeg() throws Throwable
	{
		Object text = load("HELLO WORLD\r\n".getBytes(StandardCharsets.ISO_8859_1), "text/plain");
		for (String mime : new String[] { "image/png", "image/jpeg" })
		{
			BufferedImage page = image(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> write(text, mime)));
			assertEquals(816, page.getWidth());
			assertTrue(ModcaReaderTest.inkIn(page, 0, 0, 100, 20), mime);
		}
	}

	/** Writing to a type the engine does not write, or past the last page, fails. */
	@Test
	void unsupportedTypeAndPagesPastTheEndAreRefused() throws Throwable
	{
		Object doc = load(g4(), "image/tiff");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertThrows(MSTViewerException.class, () -> engine.writeDocument(doc, false, "image/xyz", out));
		assertEquals(0, out.size());
		assertThrows(MSTViewerException.class, () -> engine.writeDocumentFromPages(doc, 4, 4, "image/tiff", out, false));
		assertThrows(MSTViewerException.class, () -> engine.writeDocumentFromPages(doc, 2, 4, "image/gif", out, false));
		assertThrows(MSTViewerException.class, () -> engine.writePageToPDF(doc, new ByteArrayOutputStream(), 4, false));
	}

	/** A document of TIFF pages written as WBMP, which only WBMP pages can be: the write fails, not comes out empty. */
	@Test
	void tiffPagesWrittenAsWbmpFail() throws Throwable
	{
		Object doc = load(g4(), "image/tiff");
		assertThrows(MSTViewerException.class, () -> write(doc, "image/vnd.wap.wbmp"));
	}

	/** PNG and PGM documents written as BMP: each page at half size, dark left, light right (writePage found no data for them). */
	@Test
	void pngAndPgmDocumentsWrittenAsBmp() throws Throwable
	{
		byte[][] files = { EngineLoadTest.single("png", null, EngineLoadTest.quadrants(8, 4, BufferedImage.TYPE_INT_RGB, 0, -1, 0, -1)),
				"P2\n# c\n8 4\n255\n0 0 0 0 255 255 255 255\n0 0 0 0 255 255 255 255\n0 0 0 0 255 255 255 255\n0 0 0 0 255 255 255 255\n".getBytes(StandardCharsets.US_ASCII) };
		for (byte[] file : files)
		{
			BufferedImage bmp = BMPEncoderTest.read(write(load(file, "application/octet-stream"), "image/bmp"));
			assertEquals("4x2 dark light", bmp.getWidth() + "x" + bmp.getHeight() + (gray(bmp, 0, 0) < 64 ? " dark" : " ?") + (gray(bmp, 3, 1) > 192 ? " light" : " ?"));
		}
	}

	/** A multiple GIF written to a file: every frame reaches it (the stream was closed after the first). */
	@Test
	void multipleGifWrittenToAFileKeepsEveryFrame() throws Throwable
	{
		Path gif = dir.resolve("out.gif");
		try (OutputStream out = new FileOutputStream(gif.toFile()))
		{
			engine.writeDocument(load(g4(), "image/tiff"), false, "image/gif", out);
		}
		assertEquals(3, gifFrames(Files.readAllBytes(gif)));
	}

	/**
	 * An LZW TIFF whose strips of 65 rows leave a short last one (200 rows in 4 strips), shown
	 * before it is written, and a grey LZW page after it: both come back pixel for pixel.
	 */
	@Test
	void lzwTiffShownThenWrittenReadsBackUnchanged() throws Throwable
	{
		BufferedImage bilevel = new BufferedImage(1000, 200, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = bilevel.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1000, 200);
		g.setColor(Color.BLACK);
		for (int y = 0; y < 200; y += 7)
			g.fillRect(y, y, 300, 3);
		g.dispose();
		BufferedImage grey = page(64, 48, BufferedImage.TYPE_BYTE_GRAY, 10);
		Object doc = load(tiff("LZW", bilevel, grey), "image/tiff");
		for (int i = 1; i <= 2; i++)
			engine.getPageImage(engine.loadPage(doc, i), 0, 0.5, false, false, false);

		Object back = load(write(doc, "image/tiff"), "image/tiff");
		assertEquals(2, engine.getNumberOfPages(back));
		BufferedImage p1 = (BufferedImage) engine.getPageImage(engine.loadPage(back, 1), 0, 1.0, false, false, false);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 1000; x += 3)
				assertEquals(bilevel.getRGB(x, y) & 0xffffff, p1.getRGB(x, y) & 0xffffff, "pixel " + x + "," + y);
		BufferedImage p2 = (BufferedImage) engine.getPageImage(engine.loadPage(back, 2), 0, 1.0, false, false, false);
		assertEquals(64, p2.getWidth());
		assertEquals(0, gray(p2, 2, 2));
		assertEquals(255, gray(p2, 40, 30));
	}

	/** A noisy 8-bit page of 64 x 64 bytes, which LZW cannot shrink, is written as an LZW TIFF and reads back unchanged. */
	@Test
	void noisyPageWrittenAsLzwTiffReadsBackUnchanged() throws Throwable
	{
		BufferedImage noisy = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_INDEXED);
		java.util.Random random = new java.util.Random(7);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				noisy.getRaster().setSample(x, y, 0, random.nextInt(256));
		BufferedImage back = image(write(load(EngineLoadTest.single("bmp", null, noisy), "image/bmp"), "image/tiff"));
		EngineLoadTest.assertSamePixels(noisy, back, 0, "LZW page");
	}

	/** A page whose rows are one byte, 8-bit and one pixel wide, is written as an LZW TIFF and reads back unchanged. */
	@Test
	void pageOneByteWideWrittenAsLzwTiffReadsBackUnchanged() throws Throwable
	{
		BufferedImage narrow = new BufferedImage(1, 16, BufferedImage.TYPE_BYTE_INDEXED);
		for (int y = 0; y < 16; y++)
			narrow.getRaster().setSample(0, y, 0, y * 16);
		BufferedImage back = image(write(load(EngineLoadTest.single("bmp", null, narrow), "image/bmp"), "image/tiff"));
		EngineLoadTest.assertSamePixels(narrow, back, 0, "LZW page");
	}

	/** A 4-bit page whose rows are 150 different bytes is written as a PackBits TIFF and reads back unchanged. */
	@Test
	void pageOfLongLiteralRunsWrittenAsPackBitsTiffReadsBackUnchanged() throws Throwable
	{
		byte[] levels = new byte[16];
		for (int i = 0; i < 16; i++)
			levels[i] = (byte) (i * 17);
		BufferedImage four = new BufferedImage(300, 2, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, levels, levels, levels));
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 300; x++)
				four.getRaster().setSample(x, y, 0, x % 2 == 0 ? (x / 2 >> 4) & 15 : x / 2 & 15);
		BufferedImage back = image(write(load(EngineLoadTest.single("bmp", null, four), "image/bmp"), "image/tiff"));
		EngineLoadTest.assertSamePixels(four, back, 0, "PackBits page");
	}

	/**
	 * Notes on an image page and on a text page given to the MO:DCA encoder, as writeDocument
	 * calls it when it does not burn them in (the notes' font attributes were cast to Hashtable).
	 */
	@Test
	void notesEncodedIntoModca() throws Throwable
	{
		Object images = load(g4(), "image/tiff");
		Object text = load("HELLO\r\n".getBytes(StandardCharsets.ISO_8859_1), "text/plain");
		for (Object doc : new Object[] { images, text })
		{
			Page p = (Page) engine.loadPage(doc, 1);
			engine.getPageImage(p, 0, 1.0, false, false, false);
			p.m_pAnn = MSModca_AnnTest.make(new MSNote(), 1, MSModca_AnnTest.values(5, 5, 40, 30, 0x000000, 0xffff00), "NOTE",
					new Font("DejaVu Sans", Font.PLAIN, 12));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MODCA_Encoder encoder = new MODCA_Encoder(out);
			encoder.encode(p, true, false);
			encoder.close();
			assertTrue(ModcaReaderTest.indexOf(out.toByteArray(), "ANN0000".getBytes(StandardCharsets.US_ASCII)) > 0);
		}
	}

	/** The last line of a text page, with no line break after it, gets its own text control in the MO:DCA text. */
	@Test
	void lastTextLineEncodedIntoModca() throws Throwable
	{
		Page p = (Page) engine.loadPage(load("HELLO\r\nLAST".getBytes(StandardCharsets.ISO_8859_1), "text/plain"), 1);
		engine.getPageImage(p, 0, 1.0, false, false, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MODCA_Encoder encoder = new MODCA_Encoder(out);
		encoder.encode(p, false, false);
		encoder.close();
		// 2B D3, the length of the control and its type DA, then the text
		assertTrue(ModcaReaderTest.indexOf(out.toByteArray(), new byte[] { 0x2B, (byte) 0xD3, 6, (byte) 0xDA, 'L', 'A', 'S', 'T' }) > 0);
	}

	/** Plain text from a MO:DCA text page is ASCII, not the EBCDIC of the PTOCA field. */
	@Test
	void modcaTextWrittenAsPlainText() throws Throwable
	{
		ByteArrayOutputStream afp = new ByteArrayOutputStream();
		for (byte[] f : new byte[][] { field(MSModcaConstants.BDT, ebc("DOC1", 10)), field(MSModcaConstants.BPG, ebc("PAGE1", 8)),
				field(MSModcaConstants.BAG, ebc("AEG1", 8)), field(MSModcaConstants.PGD, descriptor()),
				field(MSModcaConstants.PTD, ptd()), field(MSModcaConstants.MCF, mcf()), field(MSModcaConstants.EAG, ebc("AEG1", 8)),
				field(MSModcaConstants.BPT, ebc("TXT1", 8)), field(MSModcaConstants.PTX, ptx(180, 720, "HELLO")),
				field(MSModcaConstants.EPT, ebc("TXT1", 8)), field(MSModcaConstants.EPG, ebc("PAGE1", 8)),
				field(MSModcaConstants.EDT, ebc("DOC1", 8)) })
			afp.write(f);
		byte[] text = write(load(afp.toByteArray(), "application/afp"), "text/plain");
		assertEquals("HELLO", new String(text, StandardCharsets.ISO_8859_1).trim());
	}

	/** PTOCA text to a stream that fails is a failed write, not a silently short file. */
	@Test
	void modcaTextToAFailingStreamFails()
	{
		OutputStream full = new OutputStream() {
			public void write(int b) throws IOException { throw new IOException("disk full"); }
		};
		byte[] page = cat(field(MSModcaConstants.BPG, ebc("PAGE1", 8)), field(MSModcaConstants.PTX, ptx(180, 720, "HELLO")));
		assertThrows(IOException.class, () -> new Ptoca_Ascii_Encoder(full).writePage(page));
	}

	static PDDocument pdf(ByteArrayOutputStream out) throws Exception
	{
		return Loader.loadPDF(out.toByteArray());
	}

	static String size(PDDocument pdf, int page)
	{
		return (int) pdf.getPage(page).getMediaBox().getWidth() + "x" + (int) pdf.getPage(page).getMediaBox().getHeight();
	}

	/** The document, a page range and one page as PDF, each PDF page the size of its own page. */
	@Test
	void documentPagesAndPageWrittenAsPdf() throws Throwable
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(load(g4(), "image/tiff"), out, false, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals(3, pdf.getNumberOfPages());
			assertEquals("64x48 72x48 80x48", size(pdf, 0) + " " + size(pdf, 1) + " " + size(pdf, 2));
		}
		out = new ByteArrayOutputStream();
		engine.writeDocumentPagesToPDF(load(g4(), "image/tiff"), out, 2, 3, false, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals(2, pdf.getNumberOfPages());
			assertEquals("72x48", size(pdf, 0));
		}
		out = new ByteArrayOutputStream();
		engine.writePageToPDF(load(g4(), "image/tiff"), out, 3, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals(1, pdf.getNumberOfPages());
			assertEquals("80x48", size(pdf, 0));
		}
	}

	/** A page range as PDF takes the turn and the annotations of its own pages, not of the first ones. */
	@Test
	void pageRangePdfTakesItsOwnPages() throws Throwable
	{
		Object doc = load(g4(), "image/tiff");
		engine.rotatePage(engine.loadPage(doc, 1), 1);
		((Page) engine.loadPage(doc, 2)).m_pAnn = MSModca_AnnTest.make(new MSCircleBox(), 12,
				MSModca_AnnTest.values(5, 5, 40, 30, 0x000000, 0x00ff00), null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentPagesToPDF(doc, out, 2, 3, true, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals(0, pdf.getPage(0).getRotation());
			assertEquals(1, pdf.getPage(0).getAnnotations().size());
			assertEquals(0, pdf.getPage(1).getAnnotations().size());
		}
	}

	/** A page range as PDF leaves the turn of the page after the range in the document. */
	@Test
	void pageRangePdfKeepsTheTurnOfThePageAfterIt() throws Throwable
	{
		Object doc = load(g4(), "image/tiff");
		engine.rotatePage(engine.loadPage(doc, 3), 1);
		engine.writeDocumentPagesToPDF(doc, new ByteArrayOutputStream(), 1, 2, false, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(doc, out, false, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals(90, pdf.getPage(2).getRotation());
		}
	}

	/** An attachment followed by a box: the page lists both, and every object is in the xref. */
	@Test
	void attachmentAndBoxAnnotationsWrittenAsPdf() throws Throwable
	{
		Object doc = load(g4(), "image/tiff");
		((Page) engine.loadPage(doc, 1)).m_pAnn = MSModca_AnnTest.chain(new MSAttachment("note.txt", "hello".getBytes(StandardCharsets.US_ASCII)),
				MSModca_AnnTest.make(new MSCircleBox(), 12, MSModca_AnnTest.values(5, 5, 40, 30, 0x000000, 0x00ff00), null, null));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(doc, out, true, false);
		assertTrue(ModcaReaderTest.indexOf(out.toByteArray(), "0000000000 00000 n".getBytes(StandardCharsets.US_ASCII)) < 0);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals("FileAttachment", pdf.getPage(0).getAnnotations().get(0).getSubtype());
			assertEquals("Square", pdf.getPage(0).getAnnotations().get(1).getSubtype());
		}
	}

	/** An 8-bit palette TIFF page pasted after a BMP page is written to TIFF once, in its own colours (its map was read through the BMP part). */
	@Test
	void palettePagePastedIntoBmpWrittenAsTiff() throws Throwable
	{
		BufferedImage palette = EngineLoadTest.palette(40, 20, 8);
		Object doc = load(EngineLoadTest.single("bmp", null, EngineLoadTest.rgb(40, 20)), "image/bmp");
		engine.copypastePages(load(tiff("LZW", palette), "image/tiff"), 1, 1, doc, 2, false);
		Object back = load(write(doc, "image/tiff"), "image/tiff");
		assertEquals(2, engine.getNumberOfPages(back));
		EngineLoadTest.assertSamePixels(palette, ModcaReaderTest.toBuffered(engine.getPageImage(engine.loadPage(back, 2), 0, 1.0, false, false, false)), 0, "pasted page");
	}

	/** A TIFF page pasted into a MO:DCA document is written to PDF with the pages after it. */
	@Test
	void tiffPagePastedIntoModcaWrittenAsPdf() throws Throwable
	{
		Object doc = load(ModcaReaderTest.imageDocument(2, 16, 8), "application/afp");
		engine.copypastePages(load(g4(), "image/tiff"), 1, 1, doc, 2, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(doc, out, false, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals("16x8 64x48 16x8", size(pdf, 0) + " " + size(pdf, 1) + " " + size(pdf, 2));
		}
	}

	/** A text document as PDF: its text, on a page of the default size (it was 0 x 0). */
	@Test
	void textDocumentWrittenAsPdf() throws Throwable
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(load("HELLO WORLD\r\n".getBytes(StandardCharsets.ISO_8859_1), "text/plain"), out, false, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals(1, pdf.getNumberOfPages());
			assertEquals("800x1100", size(pdf, 0));
			assertEquals("HELLO WORLD", new PDFTextStripper().getText(pdf).trim());
		}
	}

	/** A text document as PDF under a right-to-left default locale: its lines, the last one whole. */
	@Test
	void textDocumentWrittenAsPdfUnderARightToLeftLocale() throws Throwable
	{
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar"));
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			engine.writeDocumentToPDF(load("HELLO (WORLD)\r\nLAST".getBytes(StandardCharsets.ISO_8859_1), "text/plain"), out, false, false);
			try (PDDocument pdf = pdf(out))
			{
				assertEquals("HELLO (WORLD)" + System.lineSeparator() + "LAST", new PDFTextStripper().getText(pdf).trim());
			}
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	/** Each glyph of the PDF as character:base font:size, blanks left out. */
	static String glyphs(ByteArrayOutputStream out) throws Exception
	{
		final StringBuilder s = new StringBuilder();
		try (PDDocument pdf = pdf(out))
		{
			new PDFTextStripper()
			{
				@Override
				protected void processTextPosition(TextPosition p)
				{
					if (p.getUnicode().trim().length() > 0)
						s.append(p.getUnicode()).append(':').append(p.getFont().getName()).append(':').append((int) p.getFontSize()).append(' ');
				}
			}.getText(pdf);
		}
		return s.toString().trim();
	}

	/** ModcaReaderTest's text and image page with the MCF groups and the PTX data given. */
	static byte[] modcaPage(byte[] mcfData, byte[] ptxData) throws Exception
	{
		byte[] d = ModcaReaderTest.document(false, "NOFORM");
		byte[] m = field(MSModcaConstants.MCF, mcf()), t = field(MSModcaConstants.PTX, ptx(180, 720, "HELLO"));
		int at = ModcaReaderTest.indexOf(d, m), tat = ModcaReaderTest.indexOf(d, t);
		return cat(Arrays.copyOf(d, at), field(MSModcaConstants.MCF, mcfData), Arrays.copyOfRange(d, at + m.length, tat),
				field(MSModcaConstants.PTX, ptxData), Arrays.copyOfRange(d, tat + t.length, d.length));
	}

	/** An MCF group mapping local id to a character set, in code page T1V10500. */
	static byte[] font(int id, String charSet)
	{
		byte[] group = cat(triplet(0x24, b(5, id)), triplet(0x02, cat(b(0x86, 0), ebc(charSet, 8))),
				triplet(0x02, cat(b(0x85, 0), ebc("T1V10500", 8))));
		return cat(u(group.length + 2, 2), group);
	}

	/** MO:DCA text in Helvetica, then in Times on the next line: each run is written in its own font. */
	@Test
	void modcaTextAfterAFontChangeWrittenInItsFont() throws Throwable
	{
		byte[] cd = "CD".getBytes(ModcaReaderTest.EBCDIC);
		byte[] text = cat(ptx(180, 720, "AB"), b(0x2B, 0xD3, 3, 0xF1, 2, 4, 0xD3), u(1080, 2), b(cd.length + 2, 0xDA), cd);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(load(modcaPage(cat(font(1, "C0H200A0"), font(2, "C0N200A0")), text), "application/afp"), out, false, false);
		assertEquals("A:Helvetica:14 B:Helvetica:14 C:Times-Roman:14 D:Times-Roman:14", glyphs(out));
	}

	/** Text drawn in Arial through the PDF printer is written in Helvetica, the sans-serif base font. */
	@Test
	void arialTextPrintedToPdfInHelvetica() throws Throwable
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JPDFPrinter printer = new JPDFPrinter(out, (Document) load(g4(), "image/tiff"));
		printer.setPrintable(new Printable()
		{
			public int print(Graphics g, PageFormat format, int page)
			{
				if (page > 0)
					return NO_SUCH_PAGE;
				g.setFont(new Font("Arial", Font.PLAIN, 12));
				g.drawString("AR", 10, 30);
				return PAGE_EXISTS;
			}
		});
		printer.print();
		assertEquals("A:Helvetica:12 R:Helvetica:12", glyphs(out));
	}

	/** MO:DCA text going on in a larger Courier on the same line: the first character after the change takes the new size. */
	@Test
	void modcaTextAfterAFontChangeOnTheSameLineWrittenInItsFont() throws Throwable
	{
		byte[] cd = "CD".getBytes(ModcaReaderTest.EBCDIC);
		byte[] text = cat(ptx(180, 720, "AB"), b(0x2B, 0xD3, 3, 0xF1, 2, cd.length + 2, 0xDA), cd);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(load(modcaPage(cat(font(1, "C0X200A0"), font(2, "C0X200F0")), text), "application/afp"), out, false, false);
		assertEquals("A:Courier:14 B:Courier:14 C:Courier:22 D:Courier:22", glyphs(out));
	}

	/** Backslashes and parentheses in plain and in MO:DCA text read back from the PDF as they were. */
	@Test
	void textWithBackslashesAndParenthesesWrittenAsPdf() throws Throwable
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(load("C:\\DIR\\F(1).TXT\r\n".getBytes(StandardCharsets.ISO_8859_1), "text/plain"), out, false, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals("C:\\DIR\\F(1).TXT", new PDFTextStripper().getText(pdf).trim());
		}
		out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(load(modcaPage(mcf(), ptx(180, 720, "C:\\DIR\\F(1)")), "application/afp"), out, false, false);
		try (PDDocument pdf = pdf(out))
		{
			assertEquals("C:\\DIR\\F(1)", new PDFTextStripper().getText(pdf).trim());
		}
	}

	/** A colour page the TIFF encoder cannot take (TIFF_24BIT_COMPRESSION G4) fails the write; it is not left out of the file. */
	@Test
	void colourPageTheTiffEncoderCannotTakeFailsTheWrite() throws Throwable
	{
		try
		{
			Properties settings = new Properties();
			settings.setProperty("TIFF_24BIT_COMPRESSION", "G4");
			engine.initialize(new ImplementationOfOverlayService(dir.toString() + "/"), settings);
			Object doc = load(EngineLoadTest.single("bmp", null, EngineLoadTest.rgb(40, 20)), "image/bmp");
			assertThrows(MSTViewerException.class, () -> write(doc, "image/tiff"));
		}
		finally
		{
			MSTechDocumentEngine.TIFF_24BIT_COMPRESSION = 4;
		}
	}

	/**
	 * TIFF_1BIT_COMPRESSION given by a name initialize reads (JPEG, not allowed at 1 bit, is G4
	 * there): a turned bilevel page is written with the others.
	 */
	@Test
	void turnedBilevelPageWrittenWithTheCompressionOfAShortName() throws Throwable
	{
		try
		{
			for (String name : new String[] { "UNCOMP", "JPEG" })
			{
				Properties settings = new Properties();
				settings.setProperty("TIFF_1BIT_COMPRESSION", name);
				engine = new MSTechDocumentEngine();
				engine.initialize(new ImplementationOfOverlayService(dir.toString() + "/"), settings);
				Object doc = load(g4(), "image/tiff");
				engine.rotatePage(engine.loadPage(doc, 1), 1);
				assertEquals("48x64 72x48 80x48", sizes(write(doc, "image/tiff"), "image/tiff"), name);
			}
		}
		finally
		{
			MSTechDocumentEngine.TIFF_1BIT_COMPRESSION = 1;
		}
	}
}
