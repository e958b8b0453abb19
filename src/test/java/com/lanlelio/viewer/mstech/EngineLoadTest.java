/*
 * Drives the document engine end to end the way a viewer does, using files built in memory.
 * Helpers paint images in known colour patterns, encode them through Image IO writers or by hand
 * as BMP, PCX, DCX, PDF and IOCA bytes, and load them through load(). Tests then count pages,
 * check each page's reported file type and compare render() output with the source image, within a
 * tolerance set per format. Each test gets a fresh engine from start(), so no state carries
 * between tests. Multi-part documents load their first part, then fill the document's PartStreams
 * before any page is counted or loaded.
 */
package com.lanlelio.viewer.mstech;

import static com.lanlelio.viewer.mstech.ModcaReaderTest.b;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.cat;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.descriptor;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.ebc;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.field;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.toBuffered;
import static com.lanlelio.viewer.mstech.ModcaReaderTest.u;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import com.lanlelio.viewer.ImplementationOfOverlayService;

/**
 * Loading as a viewer runs it: initialize, loadDocument, getNumberOfPages, loadPage,
 * getFileType and getPageImage at scale 1, read back pixel by pixel against the image the file
 * was made from.
 */
class EngineLoadTest
{
	/**
	 * JUnit makes a new empty directory for each test; it roots the overlay service and holds the
	 * files that tests write.
	 */
	@TempDir
	Path dir;

	/**
	 * Replaced before every test by start(), so page counts and loaded parts never carry over from
	 * one test to the next.
	 */
	MSTechDocumentEngine engine;

	@BeforeEach
	void start()
	{
		engine = new MSTechDocumentEngine();
		// The overlay service gets the temporary directory's path with a trailing slash appended;
		// the empty Properties leave every engine setting at the engine's own defaults.
		engine.initialize(new ImplementationOfOverlayService(dir.toString() + "/"), new Properties());
	}

	Object load(byte[] data, int parts, String mime) throws Exception
	{
		// The parts argument tells the engine how many parts the document has. Streams for parts
		// after the first are set in the returned document's PartStreams after this call.
		return engine.loadDocument(new ByteArrayInputStream(data), parts, mime, null, null);
	}

	BufferedImage render(Object doc, int page) throws Throwable
	{
		// Renders at scale 1.0, with the remaining arguments at 0 and false. toBuffered turns the
		// result into a BufferedImage so that getRGB can read pixels back.
		return toBuffered(engine.getPageImage(engine.loadPage(doc, page), 0, 1.0, false, false, false));
	}

	/** Four quadrants of four colours, so a flip, a turn or a shifted row shows. */
	static BufferedImage quadrants(int w, int h, int type, int... rgb)
	{
		// Quadrant index is 0 or 1 for the left or right half, plus 0 or 2 for the top or bottom
		// half. So rgb[0] is top left, rgb[1] top right, rgb[2] bottom left and rgb[3] bottom
		// right. With an odd width such as 33, w / 2 is 16: 16 columns go left and 17 go right.
		BufferedImage image = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, rgb[(x < w / 2 ? 0 : 1) + (y < h / 2 ? 0 : 2)]);
		return image;
	}

	static BufferedImage bilevel(int w, int h)
	{
		// A black and white checkerboard of quadrants, black at top left and bottom right.
		// TYPE_BYTE_BINARY stores one bit per pixel.
		return quadrants(w, h, BufferedImage.TYPE_BYTE_BINARY, 0, 0xffffff, 0xffffff, 0);
	}

	static BufferedImage rgb(int w, int h)
	{
		// Red top left, blue top right, green bottom left, yellow bottom right.
		return quadrants(w, h, BufferedImage.TYPE_INT_RGB, 0xff0000, 0x0000ff, 0x00ff00, 0xffff00);
	}

	static BufferedImage palette(int w, int h, int bits)
	{
		// The palette has 2^bits entries. Index 0 is blue, 1 red, 2 green and 3 dark yellow (200,
		// 200, 0); every higher entry stays black.
		byte[] r = new byte[1 << bits], g = new byte[1 << bits], b = new byte[1 << bits];
		r[1] = g[2] = b[0] = (byte) 255;
		r[3] = g[3] = (byte) 200;
		IndexColorModel icm = new IndexColorModel(bits, 1 << bits, r, g, b);
		// Eight bits use one byte per pixel. Four bits use TYPE_BYTE_BINARY with the 4-bit model,
		// which packs two pixels into each byte.
		BufferedImage image = new BufferedImage(w, h, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, icm);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.getRaster().setSample(x, y, 0, (x < w / 2 ? 0 : 1) + (y < h / 2 ? 0 : 2));
		return image;
	}

	/** Pages in one file, each with its own compression (null: the writer's default), at 254 dpi. */
	static byte[] written(String format, String[] compressions, BufferedImage... images) throws Exception
	{
		// compressions must have at least as many entries as images; each entry applies to the
		// page at the same index.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			// A write sequence keeps every image in one output, so a TIFF comes out with one page
			// per image.
			writer.prepareWriteSequence(null);
			for (int i = 0; i < images.length; i++) {
				ImageWriteParam param = writer.getDefaultWriteParam();
				if (compressions[i] != null) {
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionType(compressions[i]);
				}
				IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(images[i]), param);
				// Standard-format pixel sizes are in millimetres: 0.1 mm per pixel is 25.4 / 0.1 =
				// 254 dots per inch, which the TIFF test reads back.
				IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
				dimension.appendChild(node("HorizontalPixelSize", "0.1"));
				dimension.appendChild(node("VerticalPixelSize", "0.1"));
				IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
				root.appendChild(dimension);
				// Merging into the writer's default metadata keeps the fields it needs for this
				// image type and compression.
				metadata.mergeTree("javax_imageio_1.0", root);
				writer.writeToSequence(new IIOImage(images[i], null, metadata), param);
			}
			// Closes the sequence before the try block closes the stream, so the file is complete
			// when its bytes are taken.
			writer.endWriteSequence();
		}
		writer.dispose();
		return out.toByteArray();
	}

	static IIOMetadataNode node(String name, String value)
	{
		IIOMetadataNode node = new IIOMetadataNode(name);
		node.setAttribute("value", value);
		return node;
	}

	/**
	 * Writes one image with the writer's default metadata, for formats or cases that need no
	 * sequence or resolution.
	 */
	static byte[] single(String format, String compression, BufferedImage image) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (compression != null) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType(compression);
			}
			// A null stream-metadata argument lets the writer use its own default.
			writer.write(null, new IIOImage(image, null, null), param);
		}
		writer.dispose();
		return out.toByteArray();
	}

	/** The same uncompressed BMP with its rows stored top down, under a negative height. */
	static byte[] topDown(byte[] bmp)
	{
		// Bytes 10 and 22 hold the BMP pixel-data offset and the height. The row size assumes the
		// padded rows run to the end of the file: a 24-bit image 40 pixels wide has 120-byte rows.
		ByteBuffer in = ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN);
		int offset = in.getInt(10), height = in.getInt(22), row = (bmp.length - offset) / height;
		byte[] out = bmp.clone();
		// A negative height marks top-down row order, so the row blocks are copied in reverse to
		// match.
		ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(22, -height);
		for (int y = 0; y < height; y++)
			System.arraycopy(bmp, offset + y * row, out, offset + (height - 1 - y) * row, row);
		return out;
	}

	/** An uncompressed 32 bits-per-pixel BMP (blue, green, red, unused), rows stored bottom up. */
	static byte[] bmp32(BufferedImage image)
	{
		int w = image.getWidth(), h = image.getHeight();
		// 54 is the 14-byte file header plus the 40-byte info header. The image size is 4 bytes
		// per pixel with no row padding, because 32-bit rows always fill whole 4-byte words.
		ByteBuffer out = ByteBuffer.allocate(54 + 4 * w * h).order(ByteOrder.LITTLE_ENDIAN);
		out.put((byte) 'B').put((byte) 'M').putInt(54 + 4 * w * h).putInt(0).putInt(54);
		// Info header fields in order: header size, width, a positive height (rows bottom up), 1
		// plane, 32 bits, no compression, image size, 3937 pixels per metre (about 100 dpi, 3937 ×
		// 0.0254 ≈ 100), then zero colours used and zero important.
		out.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 32).putInt(0).putInt(4 * w * h)
				.putInt(3937).putInt(3937).putInt(0).putInt(0);
		// Rows are emitted last row first. A little-endian putInt of an ARGB value writes the
		// bytes blue, green, red, alpha.
		for (int y = h - 1; y >= 0; y--)
			for (int x = 0; x < w; x++)
				out.putInt(image.getRGB(x, y));
		return out.array();
	}

	/** 8-bit PCX of one plane; every byte is written as a run of one. */
	static byte[] pcx(BufferedImage image)
	{
		// PCX lines hold an even number of bytes, so a width of 25 gives 26 bytes per line and 24
		// stays 24.
		int w = image.getWidth(), h = image.getHeight(), bytesPerLine = (w + 1) & ~1;
		IndexColorModel icm = (IndexColorModel) image.getColorModel();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 128-byte PCX header fields: manufacturer, version 5, run-length encoding, 8 bits per
		// pixel, maximum x and y, 96 dpi each way, one plane, bytes per line and palette type.
		// Only the low byte of each size is written, so sizes above 256 would not fit.
		byte[] head = new byte[128];
		head[0] = 0x0A;
		head[1] = 5;
		head[2] = 1;
		head[3] = 8;
		head[8] = (byte) (w - 1);
		head[10] = (byte) (h - 1);
		head[12] = head[14] = 96;
		head[65] = 1;
		head[66] = (byte) bytesPerLine;
		head[68] = 1;
		out.write(head, 0, head.length);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < bytesPerLine; x++) {
				// 0xC1 has the two top bits set for a run, with a count of 1. Every byte,
				// including values of 0xC0 and above, can therefore be written without special
				// handling.
				out.write(0xC1);
				out.write(x < w ? image.getRaster().getSample(x, y, 0) : 0);
			}
		// The 256-colour palette follows a 0x0C byte at the end of the file. Entries past the
		// model's map size are written black; write keeps only the low 8 bits, so the shifts
		// select red, green and blue.
		out.write(0x0C);
		for (int i = 0; i < 256; i++) {
			int c = i < icm.getMapSize() ? icm.getRGB(i) : 0;
			out.write(c >> 16);
			out.write(c >> 8);
			out.write(c);
		}
		return out.toByteArray();
	}

	static byte[] dcx(byte[]... pages)
	{
		// The header holds the four magic bytes, one offset per page and a final zero entry that
		// ends the table. With two pages it is 16 bytes long, so the first page starts at 16.
		byte[] head = new byte[4 + 4 * (pages.length + 1)];
		byte[] magic = { (byte) 0xB1, 0x68, (byte) 0xDE, 0x3A };
		System.arraycopy(magic, 0, head, 0, 4);
		int offset = head.length;
		for (int i = 0; i < pages.length; i++) {
			// Only the low two bytes of each little-endian offset are set, so page offsets must
			// stay below 65536.
			head[4 + 4 * i] = (byte) offset;
			head[5 + 4 * i] = (byte) (offset >> 8);
			offset += pages[i].length;
		}
		return cat(head, cat(pages));
	}

	static byte[] pdf(Color... pageColours) throws Exception
	{
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (Color colour : pageColours) {
				// Pages of 72 by 36 points. The expected images are 72 by 36 pixels, so the test
				// relies on one point becoming one pixel at scale 1.
				PDPage page = new PDPage(new PDRectangle(72, 36));
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.setNonStrokingColor(colour);
					// In PDF coordinates, x from 0 to 36 and y from 18 to 36 is the top-left
					// quarter, which matches pdfPage's first quadrant.
					content.addRect(0, 18, 36, 18);     // top left quarter (PDF y runs up)
					content.fill();
				}
			}
			document.save(out);
			return out.toByteArray();
		}
	}

	static BufferedImage pdfPage(Color colour)
	{
		// Only the top-left quadrant takes the colour; the unpainted rest of the page is expected
		// white.
		return quadrants(72, 36, BufferedImage.TYPE_INT_RGB, colour.getRGB(), 0xffffff, 0xffffff, 0xffffff);
	}

	static byte[] resource(String name) throws Exception
	{
		try (InputStream in = EngineLoadTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	/** The lossless sample (dcmcjpeg +e1 of an 8-bit grey image): a ramp on the left, steps on the right. */
	static BufferedImage losslessSample()
	{
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++) {
				// Left half: v = 16x + 8y, from 0 at the corner to 168 at (7, 7). Right half: each
				// row is flat at 255 − 20y, from 255 at the top down to 115 at the bottom. v ×
				// 0x010101 repeats the value in red, green and blue.
				int v = x < 8 ? x * 16 + y * 8 : 255 - y * 20;
				image.setRGB(x, y, v * 0x010101);
			}
		return image;
	}

	static void assertSamePixels(BufferedImage expected, BufferedImage actual, int tolerance, String what)
	{
		// Sizes are compared first, as "WxH" text, so a mismatch reports both sizes before any
		// pixel is read.
		assertEquals(expected.getWidth() + "x" + expected.getHeight(), actual.getWidth() + "x" + actual.getHeight(), what);
		int worst = 0;
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
				for (int shift = 0; shift <= 16; shift += 8)
					worst = Math.max(worst, Math.abs((expected.getRGB(x, y) >> shift & 0xff) - (actual.getRGB(x, y) >> shift & 0xff)));
		assertTrue(worst <= tolerance, what + ": largest difference " + worst);
	}

	/** A TIFF whose six pages are each compressed another way. */
	@Test
	void tiffPagesOfEveryCompression() throws Throwable
	{
		// Page sizes differ, and the 33-by-9 page has an odd width and height, so a row or width
		// error on any page shows up.
		BufferedImage[] pages = { rgb(40, 20), bilevel(48, 24), bilevel(40, 16), palette(24, 12, 8), bilevel(33, 9), rgb(32, 16) };
		byte[] tiff = written("tiff", new String[] { null, "CCITT T.4", "CCITT T.6", "LZW", "PackBits", "JPEG" }, pages);

		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		// The JPEG page is lossy, so its expected pixels are the JDK decoder's reading of the same
		// file, allowed a difference of 2.
		pages[5] = reader.read(5);     // JPEG: as the JDK decodes it

		Object doc = load(tiff, 1, "image/tiff");

		assertEquals(6, engine.getNumberOfPages(doc));
		for (int p = 1; p <= 6; p++) {
			assertEquals(2, engine.getFileType(doc, p));
			assertSamePixels(pages[p - 1], render(doc, p), p == 6 ? 2 : 0, "page " + p);
		}
		Object page = engine.loadPage(doc, 2);
		assertEquals(48, engine.getPageWidth(page));
		assertEquals(24, engine.getPageHeight(page));
		// The 0.1 mm pixel size written into the metadata comes back as 254 dpi.
		assertEquals(254, engine.getPageXResolution(page));
		assertEquals(254, engine.getPageYResolution(page));
		assertEquals(0.1, engine.getPageMinScale(page, null));
		// Expected maximum scale is 2400 divided by the page width: 50 for this 48-pixel page.
		assertEquals(2400 / 48.0, engine.getPageMaxScale(page, null));
	}

	/** A JFIF header in dots per centimetre: 40 per cm is 101 dpi. */
	@Test
	void jpegDensityInDotsPerCentimetre() throws Throwable
	{
		byte[] jpeg = single("jpeg", null, rgb(40, 20));
		// In the JFIF header after SOI and APP0, byte 13 is the density unit (2 means per
		// centimetre), bytes 14 to 15 the horizontal and 16 to 17 the vertical density, big
		// endian. 40 per cm × 2.54 = 101.6, and 101 is expected.
		jpeg[13] = 2;
		jpeg[14] = jpeg[16] = 0;
		jpeg[15] = jpeg[17] = 40;
		Object page = engine.loadPage(load(jpeg, 1, "image/jpeg"), 1);
		assertEquals(101, engine.getPageXResolution(page));
	}

	/**
	 * Two lossless frames in one short array, 74 shorts apart, both come back from either decoder
	 * (the second half was skipped and only the last frame kept); with no stride one frame is read.
	 */
	@Test
	void losslessFramesOfAShortArrayAllDecode() throws Throwable
	{
		byte[] f = resource("lossless-grey.jpg");
		// Packs the file's bytes twice, big endian, two bytes per short: bytes f[0] and f[1] make
		// two[0] = f[0] << 8 | f[1]. The second copy starts f.length / 2 shorts in.
		short[] two = new short[f.length];
		for (int i = 0; i < 2 * f.length; i++)
			two[i / 2] |= (f[i % f.length] & 0xff) << (i % 2 == 0 ? 8 : 0);
		short[] got = new jpeg().decodeJpeg(two, f.length / 2);
		// This package's decoder and the one in the msthealth package must give identical samples.
		assertArrayEquals(got, new com.lanlelio.viewer.msthealth.compression.jpeg.jpeg().decodeJpeg(two, f.length / 2));
		// Two frames of 16 × 8 = 128 samples give 256. The index i % 16, i / 16 % 8 repeats the
		// expected frame for the second half.
		assertEquals(256, got.length);
		BufferedImage frame = losslessSample();
		for (int i = 0; i < 256; i++)
			assertEquals(frame.getRGB(i % 16, i / 16 % 8) & 0xff, got[i], "sample " + i);
		// A stride of 0 reads only the first frame: 128 samples.
		assertEquals(128, new jpeg().decodeJpeg(two, 0).length);
		Files.deleteIfExists(Path.of("c:\\ sample.jpg"));	// the copy of its input that the decoder writes
	}

	static Stream<Arguments> imageFiles() throws Exception
	{
		BufferedImage rgb = rgb(40, 20), indexed = palette(24, 12, 8), four = palette(24, 12, 4);
		byte[] jpeg = single("jpeg", null, rgb);
		byte[] pcx2 = pcx(palette(16, 8, 8));
		// The two palettes differ only in red. Each frame's pixels therefore only come out right
		// if that frame's own colour table is used.
		BufferedImage twoBits = twoBits(16, 8, b(0, 255, 0, 255)), otherTwoBits = twoBits(10, 6, b(255, 0, 255, 0));
		BufferedImage threeRows = twoBits(10, 3, b(255, 0, 255, 0));
		// Arguments: display name, file bytes, expected file type, expected page images and
		// allowed channel difference.
		return Stream.of(
				Arguments.of("BMP", single("bmp", null, rgb), 1, List.of(rgb), 0),
				Arguments.of("BMP top-down", topDown(single("bmp", null, rgb)), 1, List.of(rgb), 0),
				Arguments.of("32-bit BMP", bmp32(rgb), 1, List.of(rgb), 0),
				Arguments.of("BMP RLE8", single("bmp", "BI_RLE8", indexed), 1, List.of(indexed), 0),
				Arguments.of("BMP RLE4", single("bmp", "BI_RLE4", four), 1, List.of(four), 0),
				Arguments.of("JPEG", jpeg, 8, List.of(ImageIO.read(new ByteArrayInputStream(jpeg))), 2),
				Arguments.of("lossless JPEG", resource("lossless-grey.jpg"), 8, List.of(losslessSample()), 0),
				// one pixel of 154: code 110 (SSSS 5) and 11010 (26 over 128) make a last scan byte of 0xDA
				Arguments.of("lossless JPEG whose scan ends in 0xDA", b(0xFF, 0xD8, 0xFF, 0xC3, 0, 11, 8, 0, 1, 0, 1, 1, 1, 0x11, 0,
						0xFF, 0xC4, 0, 22, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 5,
						0xFF, 0xDA, 0, 8, 1, 1, 0, 1, 0, 0, 0xDA, 0xFF, 0xD9), 8, List.of(quadrants(1, 1, BufferedImage.TYPE_INT_RGB, 0, 0, 0, 0x9a9a9a)), 0),
				Arguments.of("arithmetic JPEG", resource("arith-colour-restart.jpg"), 8,
						List.of(ImageIO.read(EngineLoadTest.class.getResource("arith-colour-restart-huffman.jpg"))), 3),
				Arguments.of("GIF", StreamingFileTest.multiPage("gif", null, twoBits, indexed, otherTwoBits), 7,
						List.of(twoBits, indexed, otherTwoBits), 0),
				Arguments.of("GIF, interlaced, of three rows", single("gif", null, threeRows), 7, List.of(threeRows), 0),
				Arguments.of("PCX", pcx(indexed), 5, List.of(indexed), 0),
				Arguments.of("DCX", dcx(pcx(indexed), pcx2), 4, List.of(indexed, palette(16, 8, 8)), 0),
				Arguments.of("PNG", single("png", null, rgb), 11, List.of(rgb), 0),
				Arguments.of("WBMP", single("wbmp", null, bilevel(40, 20)), 12, List.of(bilevel(40, 20)), 0),
				Arguments.of("PGM", "P2\n# c\n4 2\n255\n0 64 128 255\n255 128 64 0\n".getBytes(StandardCharsets.US_ASCII), 14,
						List.of(pgmPixels()), 0),
				Arguments.of("PPM", "P3\n# c\n2 2\n255\n255 0 0 0 0 255\n0 255 0 255 255 0\n".getBytes(StandardCharsets.US_ASCII), 16,
						List.of(rgb(2, 2)), 0),
				Arguments.of("PDF", pdf(Color.RED, Color.BLUE), 121, List.of(pdfPage(Color.RED), pdfPage(Color.BLUE)), 0));
	}

	/** A palette of four colours, 2 bits in a GIF; the first frame's is the global one, later frames keep their own. */
	static BufferedImage twoBits(int w, int h, byte[] red)
	{
		// Green is 255 for indices 0 and 1 and blue is 255 for indices 2 and 3, while red comes
		// from the caller. With red 0, 255, 0, 255 the entries are green, yellow, blue and
		// magenta.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(2, 4, red, b(255, 255, 0, 0), b(0, 0, 255, 255)));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.getRaster().setSample(x, y, 0, (x < w / 2 ? 0 : 1) + (y < h / 2 ? 0 : 2));
		return image;
	}

	static BufferedImage pgmPixels()
	{
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		int[] v = { 0, 64, 128, 255, 255, 128, 64, 0 };
		for (int i = 0; i < 8; i++)
			image.setRGB(i % 4, i / 4, v[i] * 0x010101);
		return image;
	}

	/** Each format is told from its first bytes, counted and rendered. */
	@ParameterizedTest(name = "{0}")
	@MethodSource("imageFiles")
	void imageDocumentsOpenCountAndRender(String name, byte[] file, int type, List<BufferedImage> pages, int tolerance) throws Throwable
	{
		// The generic MIME type means the engine must tell each format from its content; the part
		// count is 1.
		Object doc = load(file, 1, "application/octet-stream");

		assertEquals(pages.size(), engine.getNumberOfPages(doc));
		for (int p = 1; p <= pages.size(); p++) {
			assertEquals(type, engine.getFileType(doc, p));
			assertSamePixels(pages.get(p - 1), render(doc, p), tolerance, "page " + p);
		}
	}

	/** Plain text is cut into pages of whole lines; the pages' lines read back in order. */
	@Test
	void plainTextIsPaginated() throws Throwable
	{
		List<String> text = new ArrayList<>();
		for (int i = 1; i <= 150; i++)
			text.add("line " + i);

		// This overload also takes MIME types and the charset used to read the text.
		Object doc = engine.loadDocument(new ByteArrayInputStream((String.join("\n", text) + "\n").getBytes(StandardCharsets.US_ASCII)),
				1, "text/plain", "text/plain", null, null, "US-ASCII");

		// 150 short lines are expected to fill exactly three pages.
		assertEquals(3, engine.getNumberOfPages(doc));
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		List<Object> read = new ArrayList<>();
		for (int p = 1; p <= 3; p++) {
			assertEquals(6, engine.getFileType(doc, p));
			read.addAll(engine.loadTextPage((Document) doc, p, g));
			// remove drops only the first empty string, the one after each page's final newline;
			// the text's own lines are never empty.
			read.remove("");                                   // the empty line after a page's last newline
			BufferedImage image = render(doc, p);
			// 8.5 × 96 = 816 and 11 × 96 = 1056.
			assertEquals("816x1056", image.getWidth() + "x" + image.getHeight());    // 8.5 x 11 inches at 96 dpi
			// The top-left 100 by 30 pixels must hold ink, where a page's first line would be
			// drawn.
			assertTrue(ModcaReaderTest.inkIn(image, 0, 0, 100, 30));
		}
		assertEquals(text, read);
	}

	/** A NUL that ends the text is dropped alone: the page looks as it does without it. */
	@Test
	void textEndingInNulKeepsItsLastCharacter() throws Throwable
	{
		String[] texts = { "the last word is X", "the last word is X\0" };
		BufferedImage[] images = new BufferedImage[2];
		for (int i = 0; i < 2; i++)
			images[i] = render(engine.loadDocument(new ByteArrayInputStream(texts[i].getBytes(StandardCharsets.US_ASCII)),
					1, "text/plain", "text/plain", null, null, "US-ASCII"), 1);
		// The two renders must match pixel for pixel, so the character before the NUL is still
		// drawn.
		assertSamePixels(images[0], images[1], 0, "text ending in NUL");
	}

	/**
	 * Once counted, each MO:DCA page answers for itself: the first page has text and an
	 * image (10), the page of the second document text alone (9).
	 */
	@Test
	void modcaPagesTellTheirOwnContent() throws Throwable
	{
		// A second complete document, with its own begin and end fields, whose only page holds a
		// text object.
		byte[] textOnly = cat(field(MSModcaConstants.BDT, ebc("DOC2", 10)), field(MSModcaConstants.BPG, ebc("PAGE2", 8)),
				field(MSModcaConstants.BAG, ebc("AEG2", 8)), field(MSModcaConstants.PGD, descriptor()),
				field(MSModcaConstants.PTD, ModcaReaderTest.ptd()), field(MSModcaConstants.MCF, ModcaReaderTest.mcf()),
				field(MSModcaConstants.EAG, ebc("AEG2", 8)), field(MSModcaConstants.BPT, ebc("TXT2", 8)),
				field(MSModcaConstants.PTX, ModcaReaderTest.ptx(180, 720, "TEXT")), field(MSModcaConstants.EPT, ebc("TXT2", 8)),
				field(MSModcaConstants.EPG, ebc("PAGE2", 8)), field(MSModcaConstants.EDT, ebc("DOC2", 8)));

		// The first document comes from ModcaReaderTest; its page has text and an image.
		Object doc = load(cat(ModcaReaderTest.document(false, "NOFORM"), textOnly), 1, "application/afp");

		assertEquals(2, engine.getNumberOfPages(doc));
		assertEquals(10, engine.getFileType(doc, 1));
		assertEquals(9, engine.getFileType(doc, 2));
	}

	/** The page invokes a medium map whose medium overlay (a resource of the file) is drawn on it. */
	@Test
	void modcaMediumOverlayIsDrawn() throws Throwable
	{
		// The overlay's form is defined in the file ahead of the document. The medium map MM1
		// names the overlay O1FORM, and IMM invokes MM1 before the page begins.
		byte[] file = cat(field(MSModcaConstants.NOP, new byte[0]), field(0xD3A8C6, ebc("RG1", 8)), ModcaReaderTest.overlayFile(),
				field(0xD3A9C6, ebc("RG1", 8)), field(MSModcaConstants.BMM, ebc("MM1", 8)),
				field(MSModcaConstants.MMO, cat(b(12, 0, 0, 0), b(1, 0, 0, 0), ebc("O1FORM", 8))), field(0xD3A9CC, ebc("MM1", 8)),
				field(MSModcaConstants.BDT, ebc("DOC1", 10)), field(MSModcaConstants.IMM, ebc("MM1", 8)),
				field(MSModcaConstants.BPG, ebc("PAGE1", 8)), field(MSModcaConstants.BAG, ebc("AEG1", 8)),
				field(MSModcaConstants.PGD, descriptor()), field(MSModcaConstants.EAG, ebc("AEG1", 8)),
				field(MSModcaConstants.EPG, ebc("PAGE1", 8)), field(MSModcaConstants.EDT, ebc("DOC1", 8)));

		// The page itself has only an empty active environment group, so any ink on it comes from
		// the overlay.
		Object doc = load(file, 1, "application/afp");

		assertEquals(1, engine.getNumberOfPages(doc));
		BufferedImage page = render(doc, 1);
		double px = page.getWidth() / 2880.0;      // the overlay writes "FORM" at (1800, 1200) of 2880 x 1440 units
		assertTrue(ModcaReaderTest.inkIn(page, (int) (1800 * px), (int) (1050 * px), (int) (2500 * px), (int) (1210 * px)));
		// Nothing may be drawn left of x = 1700 units: no ink from the page's own content and no
		// misplaced overlay.
		assertFalse(ModcaReaderTest.inkIn(page, 0, 0, (int) (1700 * px), page.getHeight() - 1));
	}

	/** A bare IOCA image segment: size, encoding (compression, RIDIC), IDE size, extra parameters, image data. */
	static byte[] iocaSegment(int w, int h, int compression, int ideSize, byte[] more, byte[] data)
	{
		return cat(b(0x70, 0, 0x91, 1, 0xFF, 0x94, 9, 0), u(960, 2), u(960, 2), u(w, 2), u(h, 2),
				b(0x95, 2, compression, 1, 0x96, 1, ideSize), more, b(0xFE, 0x92), u(data.length, 2), data, b(0x93, 0, 0x71, 0));
	}

	static Stream<Arguments> iocaImages() throws Exception
	{
		// The 40-wide bilevel image packs 8 pixels per byte, so each row is 5 bytes of the raster
		// data passed to the compressors.
		BufferedImage bilevel = bilevel(40, 20), rgb = rgb(40, 24);
		byte[] bits = ((DataBufferByte) bilevel.getRaster().getDataBuffer()).getData();
		G4__compression g4 = new G4__compression();
		// Both compressors are given 20 then 40 for this 40 by 20 image; getBufferData returns the
		// coded bytes used as the segment's image data.
		g4.G4_Compress(20, 40, bits, false, (byte) 0, true);
		G3_compression g3 = new G3_compression();
		g3.G3_Compress(20, 40, bits, false, (byte) 0);
		byte[] jpeg = single("jpeg", null, rgb);
		return Stream.of(
				Arguments.of("MMR/G4", iocaSegment(40, 20, 0x82, 1, new byte[0], g4.getBufferData()), bilevel, 0),
				Arguments.of("G3", iocaSegment(40, 20, 0x80, 1, new byte[0], g3.getBufferData()), bilevel, 0),
				Arguments.of("JPEG", iocaSegment(40, 24, 0x83, 24, b(0x9B, 8, 0, 0x12, 0, 0, 0, 8, 8, 8), jpeg),
						ImageIO.read(new ByteArrayInputStream(jpeg)), 2));
	}

	/** A bare IOCA image segment is a one-page MO:DCA document showing its image. */
	@ParameterizedTest(name = "{0}")
	@MethodSource("iocaImages")
	void bareIocaSegmentRenders(String name, byte[] segment, BufferedImage image, int tolerance) throws Throwable
	{
		Object doc = load(segment, 1, "application/afp");

		assertEquals(1, engine.getNumberOfPages(doc));
		// A bare image segment reports file type 3.
		assertEquals(3, engine.getFileType(doc, 1));
		assertSamePixels(image, render(doc, 1), tolerance, name);
	}

	/** The decoder built from the name of a file that holds a bare IOCA image segment. */
	@Test
	void iocaSegmentFileDecodesByName() throws Throwable
	{
		BufferedImage bilevel = bilevel(40, 20);
		G4__compression g4 = new G4__compression();
		g4.G4_Compress(20, 40, ((DataBufferByte) bilevel.getRaster().getDataBuffer()).getData(), false, (byte) 0, true);
		Path path = dir.resolve("image.ioc");
		Files.write(path, iocaSegment(40, 20, 0x82, 1, new byte[0], g4.getBufferData()));

		// The decoder is built from the file path alone; the MSImageInfo is new and empty.
		MSIoca ioca = new MSIoca(path.toString(), new MSImageInfo());

		assertSamePixels(bilevel, ioca.getImage(), 0, "MMR/G4");
	}

	/** A bare IOCA segment whose G3 data does not decode (all bits set) is reported when its page is loaded, not shown blank. */
	@Test
	void undecodableIocaImageIsReported() throws Throwable
	{
		byte[] ones = new byte[8];
		java.util.Arrays.fill(ones, (byte) 0xFF);
		// Eight bytes of all ones as G3 data, in a 40 by 20 segment.
		Object doc = load(iocaSegment(40, 20, 0x80, 1, new byte[0], ones), 1, "application/afp");
		try {
			// Only an IOException passes; any other exception fails the test.
			engine.loadPage(doc, 1);
			fail("the page was loaded blank");
		} catch (java.io.IOException e) {
		}
	}

	/** A bare IOCA segment is drawn while its stream has not yet ended. */
	@Test
	void iocaSegmentRendersBeforeItsStreamEnds() throws Throwable
	{
		BufferedImage bilevel = bilevel(40, 20);
		G4__compression g4 = new G4__compression();
		g4.G4_Compress(20, 40, ((DataBufferByte) bilevel.getRaster().getDataBuffer()).getData(), false, (byte) 0, true);
		byte[] segment = iocaSegment(40, 20, 0x82, 1, new byte[0], g4.getBufferData());
		CountDownLatch end = new CountDownLatch(1);
		// After the segment's bytes, reads block until the latch opens and then return end of
		// stream. The engine therefore has to draw the page from data already read.
		InputStream held = new InputStream() {
			public int read() throws java.io.IOException
			{
				try {
					// An interrupt from the timeout also ends the wait, and read returns -1 so the
					// blocked thread can finish.
					end.await();
				} catch (InterruptedException e) {
				}
				return -1;
			}
		};
		try {
			// The body runs on another thread and is abandoned after 20 seconds, so an engine that
			// waits for end of stream fails rather than hanging.
			BufferedImage page = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
				Object doc = engine.loadDocument(new SequenceInputStream(new ByteArrayInputStream(segment), held), 1, "application/afp", null, null);
				assertEquals(1, engine.getNumberOfPages(doc));
				return render(doc, 1);
			});
			assertSamePixels(bilevel, page, 0, "MMR/G4");
		} finally {
			// Opening the latch in finally releases any reader still blocked, whatever the
			// outcome.
			end.countDown();
		}
	}

	static Stream<Arguments> scaledPages() throws Exception
	{
		return Stream.of(Arguments.of("arithmetic grey JPEG", resource("arith-grey.jpg")),
				Arguments.of("24-bit BMP", single("bmp", null, rgb(40, 20))));
	}

	/** Pages held as a grey byte image or as 24-bit pixels also render at half scale. */
	@ParameterizedTest(name = "{0}")
	@MethodSource("scaledPages")
	void pagesRenderAtHalfScale(String name, byte[] file) throws Throwable
	{
		Object doc = load(file, 1, "application/octet-stream");
		BufferedImage full = render(doc, 1);

		// Same page, same arguments, at scale 0.5.
		BufferedImage half = toBuffered(engine.getPageImage(engine.loadPage(doc, 1), 0, 0.5, false, false, false));

		// Sizes round up, so 40 by 20 gives 20 by 10 and an odd 9 gives 5. Math.min keeps the
		// sampled pixel inside the full image.
		BufferedImage everyOther = new BufferedImage((full.getWidth() + 1) / 2, (full.getHeight() + 1) / 2, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < everyOther.getHeight(); y++)
			for (int x = 0; x < everyOther.getWidth(); x++)
				everyOther.setRGB(x, y, full.getRGB(Math.min(2 * x, full.getWidth() - 1), Math.min(2 * y, full.getHeight() - 1)));
		// A tolerance of 63 allows the half-scale image to blend neighbours rather than pick every
		// other pixel, as long as colours stay close.
		assertSamePixels(everyOther, half, 63, name);
	}

	/**
	 * A document in parts (the viewer hands each later part's stream in the document's PartStreams):
	 * the pages of all parts are counted, typed, rendered and, for text, read back.
	 */
	@Test
	void documentOfFiveParts() throws Throwable
	{
		BufferedImage small = bilevel(16, 8), rgb = rgb(40, 20), indexed = palette(24, 12, 8);
		Object doc = load(single("tiff", "CCITT T.6", small), 5, "image/tiff");
		Document document = (Document) doc;
		// Part 1 is the stream passed to load; later parts fill PartStreams at indices 1 to 4.
		// Here 1 + 2 + 1 + 1 + 1 = 6 pages.
		document.PartStreams[1] = new ByteArrayInputStream(StreamingFileTest.multiPage("tiff", null, rgb, indexed));
		document.PartStreams[2] = new ByteArrayInputStream(pdf(Color.GREEN));
		document.PartStreams[3] = new ByteArrayInputStream("part four\n".getBytes(StandardCharsets.US_ASCII));
		document.PartStreams[4] = new ByteArrayInputStream(single("bmp", null, rgb));

		assertEquals(6, engine.getNumberOfPages(doc));

		int[] types = { 2, 2, 2, 121, 6, 1 };
		// The text page has no source image, so only its type is checked and its content is read
		// back below.
		BufferedImage[] pages = { small, rgb, indexed, pdfPage(Color.GREEN), null, rgb };
		for (int p = 1; p <= 6; p++) {
			assertEquals(types[p - 1], engine.getFileType(doc, p));
			if (pages[p - 1] != null)
				assertSamePixels(pages[p - 1], render(doc, p), 0, "page " + p);
		}
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		assertEquals("part four", engine.loadTextPage(document, 5, g).get(0));
	}

	/** Pages of later parts asked for before the count: the count stays the same and every page loads. */
	@Test
	void laterPartsLoadedBeforeTheCount() throws Throwable
	{
		BufferedImage rgb = rgb(40, 20), indexed = palette(24, 12, 8);
		Object doc = load(single("tiff", "CCITT T.6", bilevel(16, 8)), 3, "image/tiff");
		((Document) doc).PartStreams[1] = new ByteArrayInputStream(single("bmp", null, rgb));
		((Document) doc).PartStreams[2] = new ByteArrayInputStream(StreamingFileTest.multiPage("tiff", null, indexed, rgb));

		// Page 2 is the BMP part, and page 4 is the second page of the last part, both asked for
		// before any count.
		assertSamePixels(rgb, render(doc, 2), 0, "the BMP part");
		assertSamePixels(rgb, render(doc, 4), 0, "page 2 of the last part");

		// The count is asked twice to show that loading later parts early neither adds nor loses
		// pages.
		assertEquals(4, engine.getNumberOfPages(doc));
		assertEquals(4, engine.getNumberOfPages(doc));
		assertSamePixels(indexed, render(doc, 3), 0, "page 1 of the last part");
	}

	/** The last page asked for before the count sets up each later part: PNG, WBMP, PGM, PPM and PDF. */
	@Test
	void laterPartsOfTheSingleImageFormatsLoadedBeforeTheCount() throws Throwable
	{
		BufferedImage rgb = rgb(40, 20);
		Object doc = load(single("tiff", "CCITT T.6", bilevel(16, 8)), 6, "image/tiff");
		Document document = (Document) doc;
		document.PartStreams[1] = new ByteArrayInputStream(single("png", null, rgb));
		document.PartStreams[2] = new ByteArrayInputStream(single("wbmp", null, bilevel(40, 20)));
		document.PartStreams[3] = new ByteArrayInputStream("P2\n# c\n4 2\n255\n0 64 128 255\n255 128 64 0\n".getBytes(StandardCharsets.US_ASCII));
		document.PartStreams[4] = new ByteArrayInputStream("P3\n# c\n2 2\n255\n255 0 0 0 0 255\n0 255 0 255 255 0\n".getBytes(StandardCharsets.US_ASCII));
		document.PartStreams[5] = new ByteArrayInputStream(pdf(Color.GREEN));

		// The last page is asked for first, so every part before it has to be set up on the way to
		// it.
		assertSamePixels(pdfPage(Color.GREEN), render(doc, 6), 0, "the PDF part");
		BufferedImage[] pages = { rgb, bilevel(40, 20), pgmPixels(), rgb(2, 2) };
		for (int p = 2; p <= 5; p++)
			assertSamePixels(pages[p - 2], render(doc, p), 0, "page " + p);
		assertEquals(6, engine.getNumberOfPages(doc));
	}

	/** A DCX read from a file stream, with the format's 4100-byte offset table and with a short one. */
	@Test
	void dcxFromAFileStreamLoadsItsPages() throws Throwable
	{
		byte[] first = pcx(palette(24, 12, 8)), second = pcx(palette(16, 8, 8));
		// The large variant reserves 4100 zeroed bytes for the offset table. Its magic and two
		// offsets are written as little-endian ints, and the remaining zeros end the table.
		byte[] large = cat(new byte[4100], cat(first, second));
		ByteBuffer.wrap(large).order(ByteOrder.LITTLE_ENDIAN).putInt(0xB1 | 0x68 << 8 | 0xDE << 16 | 0x3A << 24).putInt(4100)
				.putInt(4100 + first.length);
		for (byte[] file : List.of(dcx(first, second), large)) {
			Path path = dir.resolve("pages.dcx");
			Files.write(path, file);
			try (FileInputStream in = new FileInputStream(path.toFile())) {
				MSDcx dcx = new MSDcx(in);
				assertEquals(2, dcx.getTotalPages());
				// The image read back is checked against the second page, palette(16, 8, 8).
				dcx.ReadDcxHeader(2);
				dcx.LoadFile(1.0, false, 0, 1);
				IFDBLOCK ifd = dcx.getIfdBlock();
				// The decoded bytes are taken as one palette index per pixel under the decoded
				// palette.
				BufferedImage page = new BufferedImage(ifd.nWidth, ifd.nHeight, BufferedImage.TYPE_BYTE_INDEXED, ifd.ICM);
				page.getRaster().setDataElements(0, 0, ifd.nWidth, ifd.nHeight, ifd.pu8ImageData);
				assertSamePixels(palette(16, 8, 8), page, 0, file.length + " bytes");
			}
		}
	}

	/** A producer of given 8-bit palette data yields that image, as a BufferedImage and to a consumer. */
	@Test
	void producerOfGivenImageData() throws Throwable
	{
		BufferedImage indexed = palette(24, 12, 8);
		byte[] data = ((DataBufferByte) indexed.getRaster().getDataBuffer()).getData();
		MSProducer producer = new MSProducer(data, 24, 12, indexed.getColorModel());

		assertSamePixels(indexed, producer.getBufferedImage(), 0, "getBufferedImage");
		int[] pixels = new int[24 * 12];
		// PixelGrabber drives the producer's consumer path and waits up to 10 seconds; true means
		// every pixel arrived.
		assertTrue(new PixelGrabber(producer, 0, 0, 24, 12, pixels, 0, 24).grabPixels(10000));
		BufferedImage grabbed = new BufferedImage(24, 12, BufferedImage.TYPE_INT_RGB);
		grabbed.setRGB(0, 0, 24, 12, pixels, 0, 24);
		assertSamePixels(indexed, grabbed, 0, "startProduction");
	}

	/** The error paths a viewer meets: no stream, an empty stream, page 0, a page past the end. */
	@Test
	void badStreamsAndPageNumbersAreRefused() throws Throwable
	{
		// A null stream is refused at load. An empty stream is refused with a message that names
		// the part.
		assertThrows(MSTViewerException.class, () -> engine.loadDocument(null, 1, "image/tiff", null, null));
		MSTViewerException empty = assertThrows(MSTViewerException.class, () -> load(new byte[0], 1, "image/tiff"));
		assertEquals("Part stream has no data", empty.getMessage());

		Object uncounted = load(single("png", null, rgb(4, 4)), 1, "image/png");
		// Before the count, page 0 and a page past the single PNG page raise the engine's own
		// exception.
		assertThrows(MSTViewerException.class, () -> engine.loadPage(uncounted, 0));
		assertThrows(MSTViewerException.class, () -> engine.loadPage(uncounted, 2));
		Object counted = load(single("png", null, rgb(4, 4)), 1, "image/png");
		assertEquals(1, engine.getNumberOfPages(counted));
		// Once the pages are counted, a page past the end raises IndexOutOfBoundsException
		// instead.
		assertThrows(IndexOutOfBoundsException.class, () -> engine.loadPage(counted, 2));
	}

	/** A lossless JPEG cut short inside its scan is refused, not shown with blank rows. */
	@Test
	void truncatedLosslessJpegIsRefused() throws Throwable
	{
		// Only the first 120 bytes of the file are kept. The load succeeds, and the error appears
		// when the page is decoded.
		Object doc = load(Arrays.copyOf(resource("lossless-grey.jpg"), 120), 1, "image/jpeg");
		assertThrows(IndexOutOfBoundsException.class, () -> engine.loadPage(doc, 1));
	}
}
