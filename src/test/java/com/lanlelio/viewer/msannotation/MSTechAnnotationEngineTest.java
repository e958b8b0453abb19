/*
 * Runs annotations through MSTechAnnotationEngine, with an in-memory store standing in for the
 * viewer's callbacks. Annotations are saved to bytes with MSAnnotationSave at resolution RES,
 * loaded back as "MODCAP" and compared field by field. Other tests place a loaded stamp in window
 * coordinates at a zoom, then rebuild, shift and draw it. The rest check page numbering across
 * parts, and check that a stream read one byte at a time loads whole while a cut one fails with
 * its cause. Each test instance builds its own engine and store through the instance initializer.
 */
package com.lanlelio.viewer.msannotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class MSTechAnnotationEngineTest {

	/** The viewer's part: annotation parts kept in memory. */
	static class MemoryCallbacks extends MSTAnnotationEngineCallbacks {
		/**
		 * The index in this vector is the part id. addAnnotationPart appends and returns the new
		 * index. removeAnnotationPart stores null rather than deleting, so later ids keep pointing
		 * at their parts.
		 */
		Vector<byte[]> parts = new Vector<>();

		public InputStream getAnnotationPart(Object targetObject, int partId) {
			return new ByteArrayInputStream(parts.get(partId));
		}
		public boolean getPrivilege(Object targetObject, int privilegeId) {
			return true;
		}
		public int addAnnotationPart(Object targetObject, byte[] part) {
			parts.add(part);
			return parts.size() - 1;
		}
		public void updateAnnotationPart(Object targetObject, byte[] part, int partId) {
			parts.set(partId, part);
		}
		public void removeAnnotationPart(Object targetObject, int partId) {
			parts.set(partId, null);
		}
	}

	/**
	 * The same resolution is given to save and load, so coordinates come back as they were set.
	 */
	static final int RES = 200;

	MemoryCallbacks callbacks = new MemoryCallbacks();
	MSTechAnnotationEngine engine = new MSTechAnnotationEngine();
	{
		// Runs for each test instance, so no parts carry over between tests.
		engine.initialize(callbacks, new Properties());
	}

	static <T extends MSAnnotation> T place(T ann, int type, int page, int x1, int y1, int x2, int y2) {
		ann.setType(type);
		ann.setPageNumber(page);
		ann.setPoints(x1, y1, x2, y2);
		// Fixed border and fill colours, so tests can check them after a reload.
		ann.setBorderColor(new Color(0x123456));
		ann.setFillColor(new Color(0xABCDEF));
		return ann;
	}

	static MSNote note(int page, String text) {
		MSNote note = place(new MSNote(), 1, page, 140, 280, 420, 560);
		note.setText(text);
		// The reload test expects Dialog, size 12 and bold back from this string.
		note.setFont("Dialog,1,12");
		return note;
	}

	static byte[] save(MSAnnotation... annotations) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MSAnnotationSave().SaveAnnotations(annotations, out, RES);
		return out.toByteArray();
	}

	MSAnnotation[] load(byte[] part, int numOfParts) {
		Object set = engine.loadAnnotationSet(new ByteArrayInputStream(part), "MODCAP", RES, numOfParts, 0);
		return engine.getAnnotations(set);
	}

	@Test
	void loadAddRemoveSaveAndLoadAgain() {
		MSCircleBox rect = place(new MSCircleBox(12), 12, 2, 10, 20, 60, 90);
		// Part 0 holds a note on page 1 and a rectangle on page 2.
		callbacks.parts.add(save(note(1, "first line\nsecond"), rect));

		Object set = engine.loadAnnotationSet(callbacks.getAnnotationPart(null, 0), "MODCAP", RES, 1, 0);
		MSAnnotation[] loaded = engine.getAnnotations(set);
		assertEquals(2, loaded.length);
		MSLine line = new MSLine();
		line.setHorizontal(true);
		// The start x 300 is right of the end x 200. The reload test expects isInvertHorizontal to
		// be true for it.
		place(line, 13, 1, 300, 40, 200, 90);
		engine.addAnnotation(set, line, 1);
		// loaded[1] is the rectangle; removing it leaves the note.
		engine.removeAnnotation(set, loaded[1]);
		// The save writes back through the callbacks; part 0 is read afterwards and holds the line
		// ahead of the note.
		engine.saveAnnotationSet(set, engine.getAnnotations(set));

		MSAnnotation[] again = load(callbacks.parts.get(0), 1);
		assertEquals(2, again.length);
		MSLine l = (MSLine) again[0];
		assertEquals(13, l.getType());
		assertEquals(1, l.getPageNumber());
		assertEquals(line.getRectangle(), l.getRectangle());
		assertTrue(l.isInvertHorizontal());
		assertEquals(0x123456, l.getBorderColor());
		MSNote n = (MSNote) again[1];
		assertEquals(1, n.getType());
		assertEquals("first line\nsecond", n.getText());
		assertEquals(loaded[0].getRectangle(), n.getRectangle());
		assertEquals(0xABCDEF, n.getFillColor());
		Font f = n.getFont();
		assertEquals("Dialog", f.getFamily());
		assertEquals(12, f.getSize());
		assertTrue(f.isBold());
	}

	@Test
	void everyTypeSurvivesSaveAndLoad() {
		MSArrow arrow = new MSArrow();
		arrow.setVertical(true);
		place(arrow, 10, 1, 10, 70, 110, 20);
		MSPen pen = place(new MSPen(), 16, 1, 0, 0, 60, 60);
		// Two joined strokes and a third apart; each stroke's endpoints are compared after reload.
		Vector strokes = new Vector();
		strokes.add(new MSTPenStroke(new Point(0, 0), new Point(5, 5)));
		strokes.add(new MSTPenStroke(new Point(5, 5), new Point(10, 0)));
		strokes.add(new MSTPenStroke(new Point(50, 50), new Point(60, 60)));
		pen.setPenPoints(strokes);
		MSText text = place(new MSText(), 14, 2, 30, 40, 230, 140);
		text.setText("ab\ncd");
		text.setFont("Dialog,2,14");
		MSCircleBox highlight = place(new MSCircleBox(3), 3, 2, 140, 140, 280, 210);
		MSCircleBox circle = place(new MSCircleBox(11), 11, 3, 5, 6, 50, 60);
		// An empty note ahead of the rest: its text record must keep its own length.
		MSAnnotation[] in = { note(1, ""), arrow, pen, text, highlight, circle };

		MSAnnotation[] out = load(save(in), 1);

		assertEquals(in.length, out.length);
		for (int i = 0; i < in.length; i++) {
			assertEquals(in[i].getType(), out[i].getType());
			assertEquals(in[i].getPageNumber(), out[i].getPageNumber());
			// A pen's rectangle is not stored; its strokes are compared below.
			if (in[i] != pen)
				assertEquals(in[i].getRectangle(), out[i].getRectangle(), "type " + in[i].getType());
		}
		assertEquals("", out[0].getText());
		assertTrue(out[1].isInvertVertical() && !out[1].isInvertHorizontal());
		assertEquals(strokes.size(), out[2].getPenPoints().size());
		for (int i = 0; i < strokes.size(); i++) {
			MSTPenStroke a = (MSTPenStroke) strokes.get(i), b = (MSTPenStroke) out[2].getPenPoints().get(i);
			assertArrayEquals(new Point[] { a.from, a.to }, new Point[] { b.from, b.to });
		}
		assertEquals("ab\ncd", out[3].getText());
		assertEquals(14, out[3].getFont().getSize());
		assertTrue(out[3].getFont().isItalic());
		assertEquals(0xABCDEF, out[4].getFillColor());
		assertEquals(0x123456, out[5].getBorderColor());
	}

	@Test
	void stampAndNoteMadeWithNewSurviveSaveAndLoad() {
		MSStamp stamp = new MSStamp();
		stamp.setPageNumber(1);
		stamp.setPoints(300, 400, 500, 460);
		stamp.setText("APPROVED");
		stamp.setFont("Dialog,1,20");
		MSNote note = new MSNote();
		note.setPageNumber(2);
		note.setPoints(140, 280, 420, 560);
		note.setText("no font");
		// A null stream gives an empty set. The save then stores its annotations through
		// addAnnotationPart, and into the empty store that is id 0.
		Object set = engine.loadAnnotationSet(null, "MODCAP", RES, 1, 0);
		engine.addAnnotation(set, stamp, 1);
		engine.addAnnotation(set, note, 2);
		engine.saveAnnotationSet(set, engine.getAnnotations(set));

		MSAnnotation[] out = load(callbacks.parts.get(0), 1);

		assertEquals(2, out.length);
		MSStamp s = (MSStamp) out[0];
		// Type 15 comes back although the stamp's type was never set.
		assertEquals(15, s.getType());
		assertEquals(stamp.getRectangle(), s.getRectangle());
		assertEquals("APPROVED", s.getText());
		assertEquals(20, s.getFont().getSize());
		assertTrue(s.getFont().isBold());
		MSNote n = (MSNote) out[1];
		assertEquals(2, n.getPageNumber());
		assertEquals(note.getRectangle(), n.getRectangle());
		assertEquals("no font", n.getText());
	}

	/** Shapes save and read back their border width, not their component width, and a zoom scales it. */
	@Test
	void borderWidthIsSavedAndZoomed() {
		MSAnnotation[] in = { place(new MSCircleBox(12), 12, 1, 10, 20, 60, 90), place(new MSLine(), 13, 1, 300, 40, 200, 90),
				place(new MSArrow(), 10, 1, 10, 70, 110, 20) };
		for (MSAnnotation a : in)
			a.setBorderWidth(4);
		MSAnnotation[] out = load(save(in), 1);
		for (int i = 0; i < in.length; i++)
			assertEquals(4, out[i].getBorderWidth(), "type " + in[i].getType());
		// A zoom of 2 doubles the border width of 4 to 8.
		in[0].ZoomAnnotation(2);
		assertEquals(8, in[0].getBorderWidth());
	}

	/**
	 * Saves and reloads a 200 by 60 stamp, so tests work on a stamp in its loaded state.
	 */
	static MSStamp loadedStamp(MSTechAnnotationEngineTest test) {
		MSStamp stamp = new MSStamp();
		stamp.setPageNumber(1);
		stamp.setPoints(300, 400, 500, 460);
		stamp.setText("APPROVED");
		stamp.setFont("Dialog,1,20");
		return (MSStamp) test.load(save(stamp), 1)[0];
	}

	/** A loaded text stamp is placed in the window at origin (100, 200) and zoom 2. */
	@Test
	void loadedStampIsPlacedInTheWindow() {
		MSStamp s = loadedStamp(this);
		// Origin (100, 200) at zoom 2 gives start (300 - 100) * 2 = 400 and (400 - 200) * 2 = 400.
		// The size is 200 * 2 = 400 by 60 * 2 = 120.
		s.SetAnnWndPos(100, 200, 0, 0, 0, 0, false, 2f);
		assertEquals(new Rectangle(400, 400, 400, 120), new Rectangle(s.m_nAnnWndStartXPos, s.m_nAnnWndStartYPos,
				s.m_nAnnWndEndXPos - s.m_nAnnWndStartXPos, s.m_nAnnWndEndYPos - s.m_nAnnWndStartYPos));
	}

	/** New attributes give the stamp its display text, the stamp text and a space. */
	@Test
	void newAttributesSetTheStampsDisplayText() {
		MSStamp s = loadedStamp(this);
		s.CreateNewAttribs(100, 200, 200, 200, 400, 260, 1f);
		assertEquals("APPROVED ", String.valueOf(s.m_pchDisplayText));
	}

	/** A stamp turned by 90 degrees and rebuilt at a new zoom keeps its top edge going straight up. */
	@Test
	void rebuiltStampCornersAreTurnedByItsAngle() {
		MSStamp turned = loadedStamp(this);
		// The angle is set before a second save and load, so it passes through the saved form.
		turned.m_nAngle = 90;
		MSStamp s = (MSStamp) load(save(turned), 1)[0];
		s.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 1f);
		// Placed at zoom 1, given window attributes at zoom 2, then placed again at zoom 2. The
		// corners checked below come from that rebuild.
		s.SetWndAttribs(1200, 1000, 2f);
		s.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 2f);
		assertEquals(s.m_nStampAnnWndLTXPos, s.m_nStampAnnWndRTXPos);
		assertTrue(s.m_nStampAnnWndRTYPos < s.m_nStampAnnWndLTYPos);
	}

	/** A stamp placed at zoom 2 zooms its window font and keeps its own font height. */
	@Test
	void stampPlacedAtZoomTwoKeepsItsFontHeight() {
		MSStamp s = loadedStamp(this);
		// Height of the stamp's own font before placement. At zoom 2 the window font should double
		// while this stays.
		long height = s.m_lfActualFont.lfHeight;
		s.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 2f);
		assertEquals(Arrays.asList(height, 2 * height), Arrays.asList(s.m_lfActualFont.lfHeight, s.m_lfFont.lfHeight));
	}

	/** A shift left and up moves the stamp's corners with its box. */
	@Test
	void shiftLeftAndUpMovesTheStampCorners() {
		MSStamp s = loadedStamp(this);
		s.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 1f);
		// A shift of -50, -40 moves the left-bottom corner from (300, 460) to (250, 420).
		s.ShiftAnnotation(-50, -40, 0, 0);
		assertEquals(new Point(250, 420), new Point(s.m_nStampAnnWndLBXPos, s.m_nStampAnnWndLBYPos));
	}

	/** Draw puts the stamp's text inside the stamp's window box. */
	@Test
	void drawPutsTheTextInTheStamp() {
		MSStamp s = loadedStamp(this);
		s.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 1f);
		s.CreateNewAttribs(0, 0, 300, 400, 500, 460, 1f);
		BufferedImage img = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 600, 500);
		s.Draw(g);
		int ink = 0;
		// Counts non-white pixels in the stamp box inset by 5 pixels. More than 100 means text was
		// drawn inside it.
		for (int x = 305; x < 495; x++)
			for (int y = 405; y < 455; y++)
				if (img.getRGB(x, y) != Color.white.getRGB())
					ink++;
		assertTrue(ink > 100, "ink " + ink);
	}

	/** Draw writes the stamp text in bold, as the stamp font's weight 700 says. */
	@Test
	void drawWritesTheStampTextInBold() {
		MSStamp s = loadedStamp(this);
		// The image is only a target; the test reads the Graphics font that Draw leaves set.
		Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		s.Draw(g);
		assertTrue(g.getFont().isBold());
	}

	@Test
	void laterPartsFollowTheEarlierPartsPages() {
		// Part 0 is empty, and part 1 holds a rectangle on page 1. The stream loaded with
		// numOfParts 2 holds page 3, and part 1's page 1 comes back as page 4.
		callbacks.parts.add(null);
		callbacks.parts.add(save(place(new MSCircleBox(12), 12, 1, 1, 2, 3, 4)));
		MSAnnotation[] loaded = load(save(place(new MSCircleBox(12), 12, 3, 5, 6, 7, 8)), 2);
		assertEquals(3, loaded[0].getPageNumber());
		assertEquals(4, loaded[1].getPageNumber());
	}

	/** A stream that hands over one byte a read, as a slow connection does, loads whole. */
	@Test
	void streamReadOneByteAtATimeLoadsWhole() {
		for (String text : new String[] { "slow", "slow!" }) {
			final byte[] part = save(note(1, text));
			InputStream slow = new InputStream() {
				int pos = 0;
				// The byte is masked to 0 to 255, so a stored 0xFF is not taken for the end of
				// stream.
				public int read() {
					return pos < part.length ? part[pos++] & 0xFF : -1;
				}
				// Hands over at most one byte per call, so the loader must keep reading until each
				// record is whole.
				public int read(byte[] b, int off, int len) {
					int c = read();
					if (c == -1)
						return -1;
					b[off] = (byte) c;
					return 1;
				}
			};
			Object set = engine.loadAnnotationSet(slow, "MODCAP", RES, 1, 0);
			assertEquals(text, ((MSNote) engine.getAnnotations(set)[0]).getText());
		}
	}

	@Test
	void cutStreamKeepsMessageAndCause() {
		byte[] part = save(note(1, "x"));
		// The last 20 bytes are dropped. Loading must then throw with the IOException as its cause
		// and "cut at offset" in the message.
		byte[] cut = Arrays.copyOf(part, part.length - 20);
		MSTAnnotationException e = assertThrows(MSTAnnotationException.class, () -> load(cut, 1));
		assertInstanceOf(IOException.class, e.getCause());
		assertTrue(e.getMessage().contains("cut at offset"), e.getMessage());
	}
}
