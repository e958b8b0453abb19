package com.lanlelio.viewer.mstech;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Annotations beside a white 300 x 200 BMP page, as the converter hands them to the engine, drawn
 * onto the page image.
 */
class AnnotationDrawingTest {

	static byte[] whitePage() throws Exception {
		BufferedImage white = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = white.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 300, 200);
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(white, "bmp", bmp);
		return bmp.toByteArray();
	}

	@Test
	void savedAnnotationStreamIsReadAndDrawnOntoItsPage() throws Throwable {
		Document saved = new Document(true);
		Page page = new Page();
		page.m_nXResolution = 96;
		ANNOTATIONVALUES stamp = MSModca_AnnTest.values(160, 30, 280, 70, 0xff0000, 0xffff00);
		stamp.pchStampText = "OK".toCharArray();
		stamp.nTotSegments = 2;
		page.m_pAnn = MSModca_AnnTest.chain(
				MSModca_AnnTest.make(new MSCircleBox(), 12, MSModca_AnnTest.values(30, 40, 130, 120, 0x000000, 0x00ff00), null, null),
				MSModca_AnnTest.make(new MSStamp(), 15, stamp, null, new Font("DejaVu Sans", Font.BOLD, 14)));
		saved.pages.add(page);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		new MSAnnotation_Save().SaveAnnotations(saved, stream, 1);

		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		Object doc = engine.loadDocument(new ByteArrayInputStream(whitePage()), 1, "bmp", new ByteArrayInputStream(stream.toByteArray()), null);
		engine.getNumberOfPages(doc);
		BufferedImage img = (BufferedImage) engine.getPageImage(engine.loadPage(doc, 1), 0, 1.0, false, false, true);

		assertEquals(0x00ff00, img.getRGB(80, 80) & 0xffffff);
		assertEquals(0xffff00, img.getRGB(272, 62) & 0xffffff);
		assertEquals(0xff0000, img.getRGB(280, 50) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(200, 150) & 0xffffff);
	}

	/** A see-through rectangle with a 9-pixel border lands where an opaque one draws its border. */
	@Test
	void transparentRectangleIsMergedAtItsOwnPlace() throws Throwable {
		ANNOTATIONVALUES box = MSModca_AnnTest.values(40, 40, 140, 100, 0x0000ff, 0xffffff);
		box.fWidth = 9;
		box.bTransparent = true;
		BufferedImage img = drawn(MSModca_AnnTest.make(new MSCircleBox(), 12, box, null, null));

		assertEquals(0xffffff, img.getRGB(33, 70) & 0xffffff);
		assertEquals(0x0000ff, img.getRGB(43, 70) & 0xffffff);
		assertEquals(0x0000ff, img.getRGB(137, 70) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(90, 70) & 0xffffff);
	}

	/** A word too long for its word-wrapped note is drawn to its end, after a word as at a paragraph's start. */
	@Test
	void longWordAfterAnotherWordIsDrawnToItsEnd() throws Throwable {
		String word = "WWWWWWWWWWWWWWWWWWWWWWW";
		assertEquals(noteInk("A" + MSModca_AnnTest.NL + word), noteInk("A " + word));
	}

	/** Dark pixels of the page under a word-wrapped, borderless note holding text. */
	static int noteInk(String text) throws Throwable {
		ANNOTATIONVALUES note = MSModca_AnnTest.values(20, 5, 140, 195, 0x000000, 0xffffff);
		note.fWidth = 0;
		note.bWordWrap = true;
		BufferedImage img = drawn(MSModca_AnnTest.make(new MSNote(), 1, note, text, new Font("DejaVu Sans", Font.PLAIN, 12)));
		int ink = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 128)
					ink++;
		return ink;
	}

	/** The white page drawn by the engine with the annotation saved beside it as a stream. */
	static BufferedImage drawn(MSAnnotation ann) throws Throwable {
		Document saved = new Document(true);
		Page page = new Page();
		page.m_nXResolution = 96;
		page.m_pAnn = ann;
		saved.pages.add(page);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		new MSAnnotation_Save().SaveAnnotations(saved, stream, 1);

		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		Object doc = engine.loadDocument(new ByteArrayInputStream(whitePage()), 1, "bmp", new ByteArrayInputStream(stream.toByteArray()), null);
		engine.getNumberOfPages(doc);
		return (BufferedImage) engine.getPageImage(engine.loadPage(doc, 1), 0, 1.0, false, false, true);
	}
}
