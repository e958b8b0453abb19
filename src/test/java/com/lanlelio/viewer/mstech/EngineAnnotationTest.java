package com.lanlelio.viewer.mstech;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanlelio.viewer.ImplementationOfOverlayService;

/**
 * Annotations through the engine as a viewer runs it (initialize, loadDocument, getNumberOfPages,
 * loadPage, then the writers): annotations from the JSON file beside a document or from an
 * annotation stream, burnt into written pages and documents, carried into PDF, exported as an
 * annotation stream, written to MO:DCA; stamps from image bytes.
 *
 * The page is a white 300 x 200 BMP at 100 dpi. The JSON holds a red highlight over (20, 20, 60,
 * 40) and a blue note over (150, 100, 120, 80).
 */
class EngineAnnotationTest {

	static final String JSON = "{\"annotations\":["
			+ "{\"type\":\"[HIGHLIGHT]\",\"properties\":{\"PAGE\":\"1\",\"PAGESIZE\":\"300,200\",\"X\":\"20\",\"Y\":\"20\","
			+ "\"WIDTH\":\"60\",\"HEIGHT\":\"40\",\"COLOR\":\"255,0,0\",\"TRANSPARENT\":\"0\"}},"
			+ "{\"type\":\"[NOTE]\",\"properties\":{\"PAGE\":\"1\",\"PAGESIZE\":\"300,200\",\"X\":\"150\",\"Y\":\"100\","
			+ "\"WIDTH\":\"120\",\"HEIGHT\":\"80\",\"TEXT\":\"hi there\",\"FILLCOLOR\":\"0,0,255\",\"TRANSPARENT\":\"0\"}}]}";

	/** A red highlight over (30, 20, 20, 20) on page 1 of EngineWriteTest.g4(). */
	static final String G4_HIGHLIGHT = "{\"annotations\":[{\"type\":\"[HIGHLIGHT]\",\"properties\":"
			+ "{\"PAGE\":\"1\",\"PAGESIZE\":\"64,48\",\"X\":\"30\",\"Y\":\"20\",\"WIDTH\":\"20\",\"HEIGHT\":\"20\",\"COLOR\":\"255,0,0\",\"TRANSPARENT\":\"0\"}}]}";

	@TempDir
	Path dir;

	MSTechDocumentEngine engine() {
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(new ImplementationOfOverlayService(dir.toString() + File.separator), new Properties());
		return engine;
	}

	/** Opens a document; the JSON file beside it is handed over as the converter hands it. */
	static Object open(MSTechDocumentEngine engine, byte[] data, String mime, InputStream annotations, String json) throws Exception {
		Object doc = engine.loadDocument(new ByteArrayInputStream(data), 1, mime, annotations, null);
		if (json != null)
			((Document) doc).annJSONPartStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		engine.getNumberOfPages(doc);
		return doc;
	}

	/** The white page with its resolution (3937 pixels a metre) set. */
	static byte[] page() throws Exception {
		byte[] bmp = AnnotationDrawingTest.whitePage();
		ByteBuffer.wrap(bmp, 38, 8).order(ByteOrder.LITTLE_ENDIAN).putInt(3937).putInt(3937);
		return bmp;
	}

	static BufferedImage read(ByteArrayOutputStream out) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	static void assertColour(int expected, BufferedImage img, int x, int y) {
		int rgb = img.getRGB(x, y);
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Math.abs(((expected >> shift) & 0xff) - ((rgb >> shift) & 0xff)) < 8,
					String.format("(%d, %d) is %06x, not %06x", x, y, rgb & 0xffffff, expected));
	}

	/** The red highlight and the blue note of JSON, and white between them. */
	static void assertJsonAnnotations(BufferedImage img) {
		assertColour(0xff0000, img, 50, 40);
		assertColour(0x0000ff, img, 210, 150);
		assertColour(0xffffff, img, 120, 150);
	}

	@Test
	void annotationsAreBurntIntoAWrittenPageAndDocument() throws Throwable {
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, page(), "image/bmp", null, JSON);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		engine.writePage(engine.loadPage(doc, 1), 0, 1.0, false, false, true, png, "image/png");
		assertJsonAnnotations(read(png));

		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		engine.writeDocument(open(engine, page(), "image/bmp", null, JSON), true, "image/tiff", tiff);
		assertJsonAnnotations(read(tiff));
	}

	/** A document written as BMP (at half size) has the JSON's annotations only when they are asked for. */
	@Test
	void annotationsAreBurntIntoABmpOnlyWhenAsked() throws Throwable {
		MSTechDocumentEngine engine = engine();
		ByteArrayOutputStream without = new ByteArrayOutputStream();
		engine.writeDocument(open(engine, page(), "image/bmp", null, JSON), false, "image/bmp", without);
		assertColour(0xffffff, read(without), 25, 20);
		ByteArrayOutputStream with = new ByteArrayOutputStream();
		engine.writeDocument(open(engine, page(), "image/bmp", null, JSON), true, "image/bmp", with);
		assertColour(0xff0000, read(with), 25, 20);
	}

	/** A JPEG page written at its own size with annotations asked for has them (not the file as it was). */
	@Test
	void annotationsAreBurntIntoAJpegPageWrittenAsIs() throws Throwable {
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, EngineLoadTest.single("jpeg", null, ImageIO.read(new ByteArrayInputStream(page()))), "image/jpeg", null, JSON);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		engine.writePage(engine.loadPage(doc, 1), 0, 1.0, false, false, true, jpeg, "image/jpeg");
		assertJsonAnnotations(read(jpeg));
	}

	/** A highlight on page 1 of a 3-page bilevel TIFF, burnt into a GIF of every page. */
	@Test
	void highlightIsBurntIntoAGifOfABilevelTiff() throws Throwable {
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, EngineWriteTest.g4(), "image/tiff", null, G4_HIGHLIGHT);
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		engine.writeDocument(doc, true, "image/gif", gif);
		assertEquals(3, EngineWriteTest.gifFrames(gif.toByteArray()));
		assertColour(0xff0000, read(gif), 40, 30);
	}

	/** Every kind the annotation stream holds, saved on a 100 dpi page. */
	static byte[] annotationStream() throws Exception {
		Font font = new Font("DejaVu Sans", Font.PLAIN, 12);
		ANNOTATIONVALUES stamp = MSModca_AnnTest.values(100, 100, 180, 130, 0xff0000, 0xffffff);
		stamp.pchStampText = "OK".toCharArray();
		stamp.nTotSegments = 2;
		ANNOTATIONVALUES arrow = MSModca_AnnTest.values(50, 60, 150, 100, 0x0000ff, 0xffffff);
		arrow.nWingRatio = 20;
		arrow.nWing1XEndPos = 140;
		arrow.nWing1YEndPos = 90;
		arrow.nWing2XEndPos = 135;
		arrow.nWing2YEndPos = 100;
		Page page = new Page();
		page.m_nXResolution = page.m_nYResolution = 100;
		page.m_pAnn = MSModca_AnnTest.chain(
				MSModca_AnnTest.make(new MSNote(), 1, MSModca_AnnTest.values(10, 10, 60, 40, 0x000000, 0xffff80), "note", null),
				MSModca_AnnTest.make(new MSCircleBox(), 3, MSModca_AnnTest.values(20, 150, 120, 170, 0xffff00, 0xffff00), null, null),
				MSModca_AnnTest.make(new MSCircleBox(), 12, MSModca_AnnTest.values(200, 10, 290, 60, 0xff0000, 0x00ff00), null, null),
				MSModca_AnnTest.make(new MSCircleBox(), 11, MSModca_AnnTest.values(200, 80, 290, 120, 0x123456, 0x654321), null, null),
				MSModca_AnnTest.make(new MSLine(), 13, MSModca_AnnTest.values(10, 180, 290, 190, 0x0000ff, 0xffffff), null, null),
				MSModca_AnnTest.make(new MSArrow(), 10, arrow, null, null),
				MSModca_AnnTest.make(new MSText(), 14, MSModca_AnnTest.values(120, 20, 190, 50, 0x800000, 0xc0c0c0), "text", font),
				MSModca_AnnTest.make(new MSStamp(), 15, stamp, null, font.deriveFont(20f)),
				MSModca_AnnTest.pen(10, 120, 30, 140, 60, 130));
		Document saved = new Document(true);
		saved.pages.add(page);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		new MSAnnotation_Save().SaveAnnotations(saved, stream, 1);
		return stream.toByteArray();
	}

	/** A 24-bit page is drawn, annotations and all, by MSJpeg, which hands them no resolutions. */
	@Test
	void linesAreDrawnBetweenTheirEndsOnAColourPage() throws Throwable {
		Page saved = new Page();
		saved.m_nXResolution = saved.m_nYResolution = 100;
		saved.m_pAnn = MSModca_AnnTest.chain(
				MSModca_AnnTest.make(new MSLine(), 13, MSModca_AnnTest.values(20, 150, 280, 150, 0x0000ff, 0xffffff), null, null),
				MSModca_AnnTest.make(new MSLine(), 13, MSModca_AnnTest.values(150, 20, 150, 120, 0xff0000, 0xffffff), null, null));
		Document annotated = new Document(true);
		annotated.pages.add(saved);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		new MSAnnotation_Save().SaveAnnotations(annotated, stream, 1);

		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, page(), "image/bmp", new ByteArrayInputStream(stream.toByteArray()), null);
		BufferedImage img = (BufferedImage) engine.getPageImage(engine.loadPage(doc, 1), 0, 1.0, false, false, true);
		assertColour(0x0000ff, img, 50, 150);
		assertColour(0xff0000, img, 150, 70);
		assertColour(0xffffff, img, 100, 1);
	}

	static List<String> pdfAnnotations(ByteArrayOutputStream pdf) throws Exception {
		List<String> found = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(pdf.toByteArray())) {
			for (PDAnnotation annotation : doc.getPage(0).getAnnotations())
				found.add(annotation.getSubtype() + (annotation.getContents() == null ? "" : " " + annotation.getContents())
						+ (annotation.getCOSObject().containsKey("Vertices") ? " " + annotation.getCOSObject().getItem("Vertices") : ""));
		}
		return found;
	}

	@Test
	void pdfCarriesTheAnnotationsOfTheStreamOnlyWhenAsked() throws Throwable {
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, page(), "image/bmp", new ByteArrayInputStream(annotationStream()), null);

		ByteArrayOutputStream without = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(doc, without, false, false);
		assertEquals(Arrays.asList(), pdfAnnotations(without));

		ByteArrayOutputStream with = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(doc, with, true, false);
		assertEquals(Arrays.asList("Text note", "Square", "Square", "Circle", "Line", "Line", "FreeText text", "Stamp",
				"PolyLine COSArray{[COSInt{10}, COSInt{80}, COSInt{30}, COSInt{60}, COSInt{60}, COSInt{70}]}"), pdfAnnotations(with));
	}

	/** Page 2 of a 3-page bilevel TIFF is cropped; page 1's highlight goes to the stream, not into the image. */
	@Test
	void exportedAnnotationStreamReloadsWithTheWrittenDocument() throws Throwable {
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, EngineWriteTest.g4(), "image/tiff", null, G4_HIGHLIGHT);
		engine.cropPage(engine.loadPage(doc, 2), new Rectangle(10, 10, 40, 30));
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		ByteArrayOutputStream annotations = new ByteArrayOutputStream();
		engine.writeDocument(doc, "image/tiff", tiff, annotations);
		assertColour(0xffffff, read(tiff), 40, 30);

		MSTechDocumentEngine viewer = engine();
		Object reopened = open(viewer, tiff.toByteArray(), "image/tiff", new ByteArrayInputStream(annotations.toByteArray()), null);
		assertColour(0xff0000, (BufferedImage) viewer.getPageImage(viewer.loadPage(reopened, 1), 0, 1.0, false, false, true), 40, 30);
		Object cropped = viewer.loadPage(reopened, 2);
		assertEquals("40x30", (int) viewer.getPageWidth(cropped) + "x" + (int) viewer.getPageHeight(cropped));
	}

	@Test
	void annotationsOfAModcaPageAreBurntIntoTheWrittenModca() throws Throwable {
		Files.write(dir.resolve("O1FORM"), ModcaReaderTest.overlayFile());
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, ModcaReaderTest.document(false, "O1FORM"), "application/afp", null,
				JSON.replace("300,200", "200,100"));
		ByteArrayOutputStream afp = new ByteArrayOutputStream();
		engine.writeDocument(doc, true, "application/modca", afp);

		MSTechDocumentEngine viewer = engine();
		Object written = open(viewer, afp.toByteArray(), "application/afp", null, null);
		assertEquals(1, viewer.getNumberOfPages(written));
		BufferedImage img = ModcaReaderTest.toBuffered(viewer.getPageImage(viewer.loadPage(written, 1), 0, 1.0, false, false, false));
		assertColour(0xff0000, img, 30, 30);
		assertTrue(ModcaReaderTest.inkIn(img, 120, 60, 180, 80)); // the overlay's text
	}

	/**
	 * The MO:DCA encoder writes a text page's and an image page's notes as ANN overlays; the engine
	 * reads them back, without an annotation stream, as the page's notes.
	 */
	@Test
	void notesWrittenByTheModcaEncoderReadBackAsNotes() throws Throwable {
		String note = JSON.substring(0, JSON.indexOf("{\"type\":\"[HIGHLIGHT]")) + JSON.substring(JSON.indexOf("{\"type\":\"[NOTE]"));
		Object[][] documents = { { "hello world\n".getBytes(StandardCharsets.US_ASCII), "text/plain" }, { page(), "image/bmp" } };
		for (Object[] document : documents) {
			MSTechDocumentEngine engine = engine();
			Page page = (Page) engine.loadPage(open(engine, (byte[]) document[0], (String) document[1], null, note), 1);
			ByteArrayOutputStream afp = new ByteArrayOutputStream();
			MODCA_Encoder encoder = new MODCA_Encoder(afp);
			encoder.encode(page, true, false);
			encoder.close();

			MSTechDocumentEngine viewer = engine();
			MSAnnotation read = ((Page) viewer.loadPage(open(viewer, afp.toByteArray(), "application/afp", null, null), 1)).m_pAnn;
			assertEquals(1, read.m_nType);
			assertEquals("hi there", read.getText().trim());
		}
	}

	@Test
	void stampImageIsMadeFromImageBytes() throws Exception {
		BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = picture.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 40, 20);
		g.setColor(Color.black);
		g.fillRect(20, 0, 20, 20);
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(picture, "bmp", bmp);

		BufferedImage stamp = (BufferedImage) MSImageStampFunction.retImage(bmp.toByteArray(), new Rectangle(0, 0, 40, 20), false);
		assertEquals(40, stamp.getWidth());
		assertColour(0xffffff, stamp, 5, 10);
		assertColour(0x000000, stamp, 30, 10);
		BufferedImage inverted = (BufferedImage) MSImageStampFunction.retImage(bmp.toByteArray(), new Rectangle(0, 0, 40, 20), true);
		assertColour(0x000000, inverted, 5, 10);
		assertColour(0xffffff, inverted, 30, 10);
	}

	/**
	 * Page 1 of the bilevel TIFF shown first (loadPage reads the JSON file), then the document
	 * written as TIFF with grey annotations, as the converter's mode 1: the same file as when no
	 * page was shown.
	 */
	@Test
	void tiffWithGreyAnnotationsIsTheSameAfterAPageWasShown() throws Throwable {
		MSTechDocumentEngine engine = engine();
		String note = G4_HIGHLIGHT.replace("[HIGHLIGHT]", "[NOTE]").replace("\"COLOR\":\"255,0,0\"", "\"TEXT\":\"\",\"FILLCOLOR\":\"0,0,255\"");
		ByteArrayOutputStream unseen = new ByteArrayOutputStream();
		engine.writeDocument(open(engine, EngineWriteTest.g4(), "image/tiff", null, note), true, true, "image/tiff", unseen);
		Object doc = open(engine, EngineWriteTest.g4(), "image/tiff", null, note);
		engine.loadPage(doc, 1);
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		engine.writeDocument(doc, true, true, "image/tiff", seen);
		assertArrayEquals(unseen.toByteArray(), seen.toByteArray());
	}

	/**
	 * A bilevel TIFF whose 1 bits are white (BlackIsZero, as ImageIO writes a binary image) with
	 * the JSON's annotations burnt into a TIFF: the page stays white under colour annotations, and
	 * the grey note is paper with ink text, as on a WhiteIsZero page.
	 */
	@Test
	void annotationsBurntIntoATiffOfABlackIsZeroPageKeepItsWhite() throws Throwable {
		byte[] page = EngineWriteTest.tiff("PackBits", EngineWriteTest.page(300, 200, BufferedImage.TYPE_BYTE_BINARY, 10));
		MSTechDocumentEngine engine = engine();
		ByteArrayOutputStream colour = new ByteArrayOutputStream();
		engine.writeDocument(open(engine, page, "image/tiff", null, JSON), true, false, "image/tiff", colour);
		assertJsonAnnotations(read(colour));
		assertColour(0x000000, read(colour), 5, 5);
		ByteArrayOutputStream grey = new ByteArrayOutputStream();
		engine.writeDocument(open(engine, page, "image/tiff", null, JSON), true, true, "image/tiff", grey);
		assertColour(0xffffff, read(grey), 210, 150);
	}

	/**
	 * Bilevel pages that are not TIFF, MO:DCA page 2 and a BMP page pasted as page 3, each with a
	 * green box, burnt into a TIFF: every page comes out once, its black kept and the box green.
	 */
	@Test
	void boxesBurntIntoATiffOfBilevelModcaAndBmpPages() throws Throwable {
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, ModcaReaderTest.imageDocument(2, 16, 8), "application/afp", null, null);
		engine.copypastePages(open(engine, EngineLoadTest.single("bmp", null, EngineLoadTest.bilevel(16, 8)), "image/bmp", null, null), 1, 1, doc, 3, false);
		for (int p = 2; p <= 3; p++)
			((Page) engine.loadPage(doc, p)).m_pAnn = MSModca_AnnTest.make(new MSCircleBox(), 12, MSModca_AnnTest.values(4, 4, 12, 8, 0xff0000, 0x00ff00), null, null);
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		engine.writeDocument(doc, true, "image/tiff", tiff);
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff.toByteArray())));
		assertEquals(3, reader.getNumImages(true));
		for (int p = 1; p <= 2; p++) {
			assertColour(0x000000, reader.read(p), 1, 1);
			assertColour(0x00ff00, reader.read(p), 6, 6);
		}
	}

	/** A white box on a black MO:DCA page burnt in grey into a TIFF: both pages come out, the box white on the first. */
	@Test
	void boxBurntInGreyIntoATiffOfAModcaPage() throws Throwable {
		MSTechDocumentEngine engine = engine();
		Object doc = open(engine, ModcaReaderTest.imageDocument(2, 16, 8), "application/afp", null, null);
		((Page) engine.loadPage(doc, 1)).m_pAnn = MSModca_AnnTest.make(new MSCircleBox(), 12, MSModca_AnnTest.values(4, 2, 12, 6, 0xffffff, 0xffffff), null, null);
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		engine.writeDocument(doc, true, true, "image/tiff", tiff);
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff.toByteArray())));
		assertEquals(2, reader.getNumImages(true));
		assertColour(0xffffff, reader.read(0), 7, 4);
	}
}
