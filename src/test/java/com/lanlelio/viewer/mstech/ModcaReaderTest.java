package com.lanlelio.viewer.mstech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanlelio.viewer.ImplementationOfOverlayService;

/**
 * StreamingFile's MO:DCA reader: small MO:DCA files built here, read through the engine
 * or straight through StreamingFile.
 *
 * The page is 2 x 1 inches at 1440 units per inch. Its image object (16 x 8 black pels) fills a
 * 0.5 x 0.25 inch area at (1 inch, 0.1 inch); its text "HELLO" starts at (0.125, 0.5) inch; its page
 * overlay O1FORM, fetched from a folder, writes "FORM" at (1.25, 0.8333) inch.
 */
class ModcaReaderTest
{
	static final Charset EBCDIC = Charset.forName("Cp500");

	@TempDir
	Path dir;

	/** Page count, image pixels, the text where PTOCA puts it and the fetched overlay. */
	@Test
	void engineRendersImageTextAndOverlay() throws Throwable
	{
		Files.write(dir.resolve("O1FORM"), overlayFile());
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(new ImplementationOfOverlayService(dir.toString() + "/"), new Properties());
		Object doc = engine.loadDocument(new ByteArrayInputStream(document(false, "O1FORM")), 1, "application/afp", null, null);
		assertEquals(1, engine.getNumberOfPages(doc));
		BufferedImage page = toBuffered(engine.getPageImage(engine.loadPage(doc, 1), 0, 1.0, false, false, false));
		double px = page.getWidth() / 2880.0;            // pixels per page unit
		// the image object: black inside its area, white just left of it
		assertTrue(dark(page, (int) (1620 * px), (int) (324 * px)));
		assertFalse(dark(page, (int) (1300 * px), (int) (324 * px)));
		// the text line: ink just above its baseline, none on the empty right half of that row
		assertTrue(inkIn(page, (int) (180 * px), (int) (560 * px), (int) (800 * px), (int) (730 * px)));
		assertFalse(inkIn(page, (int) (1500 * px), (int) (560 * px), (int) (2800 * px), (int) (730 * px)));
		// the overlay's text
		assertTrue(inkIn(page, (int) (1800 * px), (int) (1050 * px), (int) (2500 * px), (int) (1210 * px)));
	}

	/** Plain text of more than 255 bytes after a positioned run is drawn on along its line. */
	@Test
	void longPlainTextRunIsDrawn() throws Throwable
	{
		char[] run = new char[300];
		Arrays.fill(run, 'I');
		byte[] doc = cat(field(MSModcaConstants.BDT, ebc("DOC1", 10)), field(MSModcaConstants.BPG, ebc("PAGE1", 8)),
				field(MSModcaConstants.BAG, ebc("AEG1", 8)), field(MSModcaConstants.PGD, descriptor()),
				field(MSModcaConstants.PTD, ptd()), field(MSModcaConstants.MCF, mcf()), field(MSModcaConstants.EAG, ebc("AEG1", 8)),
				field(MSModcaConstants.BPT, ebc("TXT1", 8)), field(MSModcaConstants.PTX, cat(ptx(180, 720, "HELLO"), new String(run).getBytes(EBCDIC))),
				field(MSModcaConstants.EPT, ebc("TXT1", 8)), field(MSModcaConstants.EPG, ebc("PAGE1", 8)), field(MSModcaConstants.EDT, ebc("DOC1", 8)));
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(null, new Properties());
		Object loaded = engine.loadDocument(new ByteArrayInputStream(doc), 1, "application/afp", null, null);
		BufferedImage page = toBuffered(engine.getPageImage(engine.loadPage(loaded, 1), 0, 1.0, false, false, false));
		double px = page.getWidth() / 2880.0;
		assertTrue(inkIn(page, (int) (1500 * px), (int) (560 * px), (int) (2800 * px), (int) (730 * px)));
	}

	/** Fields with the 0x5A carriage control (AFP) give the same page and the same image. */
	@Test
	void afpFieldsReadAsModca() throws Throwable
	{
		StreamingFile sf = read(new ByteArrayInputStream(document(true, "NOFORM")));
		assertEquals(1, sf.nTotPagesUntilNow);
		assertTrue(sf.modca.m_bIsAfp);
		MSPage page = sf.modca.m_pDocument.m_pPages;
		assertTrue(page.m_isTextPresent && page.m_isImagePresent);
		assertEquals(10, sf.modca.isPtoca(0));
		// the IPD position lies after the 0x5A of the first IPD field
		byte[] file = document(true, "NOFORM");
		int ipd = page.m_pImgObjects.m_nIPDPos;
		assertEquals(0x5A, file[ipd - 1] & 0xFF);
		assertEquals(0xD3EEFB, ((file[ipd + 2] & 0xFF) << 16) | ((file[ipd + 3] & 0xFF) << 8) | (file[ipd + 4] & 0xFF));
		// the raw text fields kept for the MO:DCA writer
		assertEquals(0xD3EE9B, id(page.m_MSPtocaRData.m_pPTXRawData));
		assertEquals(0xD3A99B, id(page.m_MSPtocaRData.m_pEPTRawData));
		assertEquals(0xD3AB8A, id(page.m_MSPtocaRData.m_pMCFRawData));
	}

	/** A page is counted and handed to the engine as soon as its EPG arrives. */
	@Test
	void pageCountedWhileDownloadRuns() throws Throwable
	{
		byte[] file = document(false, "NOFORM");
		int endOfPage = indexOf(file, new byte[] { (byte) 0xD3, (byte) 0xA9, (byte) 0xAF }) - 2 + 16; // end of EPG
		PipedOutputStream out = new PipedOutputStream();
		PipedInputStream in = new PipedInputStream(out, 1 << 16);
		Vector pages = new Vector();
		StreamingFile sf = start(in, pages);
		out.write(file, 0, endOfPage);
		out.flush();
		long end = System.currentTimeMillis() + 5000;
		while (sf.nTotPagesUntilNow < 1 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertEquals(1, sf.nTotPagesUntilNow);
		assertEquals(1, pages.size());
		assertFalse(sf.bTotPagesFound);
		out.write(file, endOfPage, file.length - endOfPage);
		out.close();
		waitDone(sf);
		assertTrue(sf.bTotPagesFound);
		assertEquals(1, sf.modca.m_nTotPagesInFile);
	}

	/** A field whose length is shorter than its header ends the walk: no page, corrupt file. */
	@Test
	void badFieldBeforeAnyPageMarksFileCorrupt() throws Throwable
	{
		ByteArrayOutputStream bad = new ByteArrayOutputStream();
		bad.write(field(MSModcaConstants.BDT, ebc("DOC1", 10)));
		bad.write(new byte[] { 0, 5, (byte) 0xD3, (byte) 0xA8, (byte) 0xAF, 0, 0, 0 });
		StreamingFile sf = read(new ByteArrayInputStream(bad.toByteArray()));
		assertTrue(sf.bFormatError);
		assertTrue(sf.isCurrupted);
		assertEquals(0, sf.nTotPagesUntilNow);
		assertTrue(sf.isRunComplete);
	}

	/** A file cut inside its first page ends its load in an error at once. */
	@Test
	void cutFileEndsInCorruptedImage() throws Throwable
	{
		byte[] afp = document(true, "NOFORM");
		byte[] cut = Arrays.copyOf(afp, indexOf(afp, new byte[] { (byte) 0xD3, (byte) 0xA9, (byte) 0xAF }) - 3); // before its EPG
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(null, new Properties());
		MSTViewerException e = assertTimeoutPreemptively(Duration.ofSeconds(1), () -> assertThrows(MSTViewerException.class,
				() -> engine.loadDocument(new ByteArrayInputStream(cut), 1, "application/afp", null, null)));
		assertEquals("Currupted Image", e.getMessage());
	}

	/** A page whose IOCA says 200 dpi reports 200, and is written again at 200. */
	@Test
	void iocaResolutionReportedAndWrittenAgain() throws Throwable
	{
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(null, new Properties());
		Object doc = engine.loadDocument(new ByteArrayInputStream(imageDocument(1, 32, 16)), 1, "application/afp", null, null);
		Object page = engine.loadPage(doc, 1);
		assertEquals(200, engine.getPageXResolution(page));
		assertEquals(200, engine.getPageYResolution(page));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocument(doc, false, "mda", out);
		Object written = engine.loadDocument(new ByteArrayInputStream(out.toByteArray()), 1, "application/afp", null, null);
		Object again = engine.loadPage(written, 1);
		assertEquals(200, engine.getPageXResolution(again));
		assertEquals(200, engine.getPageYResolution(again));
	}

	/**
	 * A resource overlay read before the document is drawn where the page includes it, twice at
	 * two places: the second inclusion gets an overlay entry of its own.
	 */
	@Test
	void inlineOverlayIncludedTwice() throws Throwable
	{
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(field(0xD3A8C6, ebc("RG1", 8)));                 // BRG
		file.write(overlayFile());
		file.write(field(0xD3A9C6, ebc("RG1", 8)));                 // ERG
		file.write(field(MSModcaConstants.BDT, ebc("DOC1", 10)));
		file.write(field(MSModcaConstants.BPG, ebc("PAGE1", 8)));
		file.write(field(MSModcaConstants.BAG, ebc("AEG1", 8)));
		file.write(field(MSModcaConstants.PGD, descriptor()));
		file.write(field(MSModcaConstants.MPO, mpo("O1FORM")));
		file.write(field(MSModcaConstants.EAG, ebc("AEG1", 8)));
		file.write(field(MSModcaConstants.IPO, ipo("O1FORM", 0, 0)));
		file.write(field(MSModcaConstants.IPO, ipo("O1FORM", -1440, -720)));
		file.write(field(MSModcaConstants.EPG, ebc("PAGE1", 8)));
		file.write(field(MSModcaConstants.EDT, ebc("DOC1", 8)));
		StreamingFile sf = read(new ByteArrayInputStream(file.toByteArray()));
		MSPage page = sf.modca.m_pDocument.m_pPages;
		assertEquals(2, page.m_nTotalOverlays);
		OVERLAY first = page.m_pOverlays, second = first.pNext;
		assertTrue(first.bOriginAssigned && second.bOriginAssigned);
		assertEquals(0, first.nXolOset);
		assertEquals(-1440, second.nXolOset);
		assertEquals(-720, second.nYolOset);
		// both carry the resource overlay's content, neither is fetched as a form
		assertFalse(first.bFormOverlay || second.bFormOverlay);
		assertEquals(1, second.nTotalPtocaObjects);
		assertEquals(2880, second.pstPageDescriptor.nXpgSize);
		assertEquals(1, sf.modca.m_nTotOutSideOvlys);
	}

	/** An IM image of a resource page segment is drawn where the page includes the segment. */
	@Test
	void pageSegmentImageDrawnWhereIncluded() throws Throwable
	{
		byte[] raster = new byte[16];
		for (int i = 0; i < 16; i += 2)
			raster[i] = (byte) 0xFF;                                             // left half of each row set
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(field(MSModcaConstants.NOP, new byte[0]));                    // tells the engine MO:DCA
		file.write(field(0xD3A8C6, ebc("RG1", 8)));                               // BRG
		file.write(field(MSModcaConstants.BPS, ebc("S1SEG", 8)));
		file.write(field(MSModcaConstants.BII, ebc("IM1", 8)));
		file.write(field(MSModcaConstants.IOC, cat(u(0, 3), u(0, 3), u(0, 2), u(0x2D00, 2), new byte[8], u(0x03E8, 2),
				u(0x03E8, 2), b(0xFF, 0xFF))));
		file.write(field(MSModcaConstants.IID, cat(b(0, 0, 9, 0x60, 9, 0x60, 0, 0, 0, 0, 0, 0), b(0, 0), u(2400, 2), u(2400, 2),
				u(16, 2), u(8, 2), new byte[6], u(0, 2), u(0, 2), b(0))));
		file.write(field(MSModcaConstants.IRD, raster));
		file.write(field(MSModcaConstants.EII, ebc("IM1", 8)));
		file.write(field(MSModcaConstants.EPS, ebc("S1SEG", 8)));
		file.write(field(0xD3A9C6, ebc("RG1", 8)));                               // ERG
		file.write(field(MSModcaConstants.BDT, ebc("DOC1", 10)));
		file.write(field(MSModcaConstants.BPG, ebc("PAGE1", 8)));
		file.write(field(MSModcaConstants.BAG, ebc("AEG1", 8)));
		file.write(field(MSModcaConstants.PGD, descriptor()));
		file.write(field(MSModcaConstants.EAG, ebc("AEG1", 8)));
		file.write(field(MSModcaConstants.IPS, cat(ebc("S1SEG", 8), u(1440, 3), u(144, 3))));
		file.write(field(MSModcaConstants.EPG, ebc("PAGE1", 8)));
		file.write(field(MSModcaConstants.EDT, ebc("DOC1", 8)));
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(null, new Properties());
		Object doc = engine.loadDocument(new ByteArrayInputStream(file.toByteArray()), 1, "application/afp", null, null);
		assertEquals(1, engine.getNumberOfPages(doc));
		BufferedImage page = toBuffered(engine.getPageImage(engine.loadPage(doc, 1), 0, 1.0, false, false, false));
		double px = page.getWidth() / 2880.0;
		// 16 x 8 pels at 240 per inch: 96 x 48 units from (1440, 144); the left half, whose bits are 1, is inked
		assertTrue(inkIn(page, (int) (1446 * px), (int) (150 * px), (int) (1482 * px), (int) (186 * px)));
		assertFalse(inkIn(page, (int) (1494 * px), (int) (150 * px), (int) (1530 * px), (int) (186 * px)));
		assertFalse(inkIn(page, 0, 0, (int) (1400 * px), page.getHeight() - 1));
		assertFalse(inkIn(page, 0, (int) (230 * px), page.getWidth() - 1, page.getHeight() - 1));
	}

	/**
	 * Pages of three documents: freePageMemory reaches the third document's page, and
	 * FindNoOfPages counts the Begin Page fields past a field longer than 255 bytes.
	 */
	@Test
	void threeDocumentsWalked() throws Throwable
	{
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(field(MSModcaConstants.NOP, new byte[300]));
		for (int d = 1; d <= 3; d++)
		{
			file.write(field(MSModcaConstants.BDT, ebc("DOC" + d, 10)));
			file.write(field(MSModcaConstants.BPG, ebc("PAGE" + d, 8)));
			file.write(field(MSModcaConstants.EPG, ebc("PAGE" + d, 8)));
			file.write(field(MSModcaConstants.EDT, ebc("DOC" + d, 8)));
		}
		StreamingFile sf = read(new ByteArrayInputStream(file.toByteArray()));
		MSModca modca = sf.modca;
		assertEquals(3, sf.nTotPagesUntilNow);
		assertEquals(3, modca.m_nTotalDocuments);
		MSPage second = modca.m_pDocument.m_pNext.m_pPages, third = modca.m_pDocument.m_pNext.m_pNext.m_pPages;
		second.m_IfdBlock.pu8ImageData = new byte[1];
		third.m_IfdBlock.pu8ImageData = new byte[1];
		modca.freePageMemory(2);
		assertEquals(null, third.m_IfdBlock.pu8ImageData);
		assertNotNull(second.m_IfdBlock.pu8ImageData);
		modca.nFilePointer = 0;
		assertEquals(3, modca.FindNoOfPages());
	}

	/**
	 * An extended IOCA parameter, whose length takes two bytes, ahead of the ordinary ones: the
	 * image in an IPD and as a bare segment is drawn as it is without that parameter.
	 */
	@Test
	void iocaExtendedParameterBeforeOrdinaryOnes() throws Throwable
	{
		byte[] inIpd = imageDocument(1, 32, 16), bare = ioca(2000, 32, 16);
		for (byte[] plain : new byte[][] { inIpd, bare })
		{
			int at = indexOf(plain, b(0x91, 1, 0xFF)) + 3;
			byte[] extended = cat(Arrays.copyOf(plain, at), b(0xFE, 0xCE, 0, 2, 1, 1), Arrays.copyOfRange(plain, at, plain.length));
			if (plain == inIpd)
				extended[indexOf(plain, b(0xD3, 0xEE, 0xFB)) - 1] += 6;      // the IPD field's length
			BufferedImage[] pages = new BufferedImage[2];
			for (int i = 0; i < 2; i++)
			{
				MSTechDocumentEngine engine = new MSTechDocumentEngine();
				engine.initialize(null, new Properties());
				Object doc = engine.loadDocument(new ByteArrayInputStream(i == 0 ? plain : extended), 1, "application/afp", null, null);
				pages[i] = toBuffered(engine.getPageImage(engine.loadPage(doc, 1), 0, 1.0, false, false, false));
			}
			assertTrue(dark(pages[0], pages[0].getWidth() / 2, pages[0].getHeight() / 2));
			EngineLoadTest.assertSamePixels(pages[0], pages[1], 0, plain == bare ? "bare segment" : "in an IPD");
		}
	}

	/** A page of one uncompressed 24-bit image, at 96 x 48 pels per inch, is written to PDF in its colour. */
	@Test
	void rgbImagePageWrittenToPdf() throws Throwable
	{
		byte[] red = new byte[16 * 8 * 3];
		for (int i = 0; i < red.length; i += 3)
			red[i] = (byte) 0xFF;
		byte[] segment = EngineLoadTest.iocaSegment(16, 8, 3, 24, b(0x9B, 8, 0, 1, 0, 0, 0, 8, 8, 8), red);
		System.arraycopy(u(480, 2), 0, segment, 10, 2);                      // its y resolution
		byte[] doc = imageDocument(1, 16, 8);
		int at = indexOf(doc, b(0xD3, 0xEE, 0xFB)) - 2, end = at + (((doc[at] & 0xFF) << 8) | (doc[at + 1] & 0xFF));
		doc = cat(Arrays.copyOf(doc, at), field(MSModcaConstants.IPD, segment), Arrays.copyOfRange(doc, end, doc.length));
		MSTechDocumentEngine engine = new MSTechDocumentEngine();
		engine.initialize(null, new Properties());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeDocumentToPDF(engine.loadDocument(new ByteArrayInputStream(doc), 1, "application/afp", null, null), out, false, false);
		try (PDDocument pdf = Loader.loadPDF(out.toByteArray()))
		{
			assertEquals(1, pdf.getNumberOfPages());
			BufferedImage page = new PDFRenderer(pdf).renderImage(0);
			int rgb = page.getRGB(page.getWidth() / 2, page.getHeight() / 2);
			assertTrue((rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) < 60 && (rgb & 0xFF) < 60, Integer.toHexString(rgb));
		}
	}

	// ------------------------------------------------------------------------------ helpers

	static StreamingFile start(java.io.InputStream in, Vector pages)
	{
		FileDownLoad fdl = new FileDownLoad(in, null, 0);
		fdl.startrun(0);
		StreamingFile sf = new StreamingFile(pages, fdl, 3);
		sf.modca = new MSModca();
		sf.modca.fileDownLoad = fdl;
		sf.startrun(null);
		return sf;
	}

	static StreamingFile read(java.io.InputStream in) throws InterruptedException
	{
		StreamingFile sf = start(in, new Vector());
		waitDone(sf);
		return sf;
	}

	static void waitDone(StreamingFile sf) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!sf.isRunComplete && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue(sf.isRunComplete);
	}

	static BufferedImage toBuffered(Image img)
	{
		assertNotNull(img);
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		bi.getGraphics().drawImage(img, 0, 0, null);
		return bi;
	}

	static boolean dark(BufferedImage bi, int x, int y)
	{
		int rgb = bi.getRGB(x, y);
		return ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) < 384;
	}

	static boolean inkIn(BufferedImage bi, int x0, int y0, int x1, int y1)
	{
		for (int y = y0; y <= y1 && y < bi.getHeight(); y++)
			for (int x = x0; x <= x1 && x < bi.getWidth(); x++)
				if (dark(bi, x, y))
					return true;
		return false;
	}

	static int id(byte[] field)
	{
		assertNotNull(field);
		return ((field[2] & 0xFF) << 16) | ((field[3] & 0xFF) << 8) | (field[4] & 0xFF);
	}

	static int indexOf(byte[] data, byte[] what)
	{
		for (int i = 0; i + what.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + what.length), what))
				return i;
		return -1;
	}

	/** One structured field without carriage control. */
	static byte[] field(int id, byte[] data)
	{
		int len = data.length + 8;
		byte[] f = new byte[len];
		f[0] = (byte) (len >> 8);
		f[1] = (byte) len;
		f[2] = (byte) (id >> 16);
		f[3] = (byte) (id >> 8);
		f[4] = (byte) id;
		System.arraycopy(data, 0, f, 8, data.length);
		return f;
	}

	static byte[] ebc(String s, int len)
	{
		byte[] b = new byte[len];
		Arrays.fill(b, (byte) 0x40);
		byte[] t = s.getBytes(EBCDIC);
		System.arraycopy(t, 0, b, 0, Math.min(t.length, len));
		return b;
	}

	static byte[] cat(byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}

	static byte[] b(int... v)
	{
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (byte) v[i];
		return r;
	}

	static byte[] u(int v, int n)
	{
		byte[] r = new byte[n];
		for (int i = 0; i < n; i++)
			r[i] = (byte) (v >> (8 * (n - 1 - i)));
		return r;
	}

	static byte[] triplet(int id, byte[] data)
	{
		return cat(b(data.length + 2, id), data);
	}

	/** PGD data: 1440 units per inch, 2 x 1 inches. */
	static byte[] descriptor()
	{
		return cat(b(0, 0), u(14400, 2), u(14400, 2), u(2880, 3), u(1440, 3), b(0, 0, 0));
	}

	static byte[] ptd()
	{
		return cat(b(0, 0), u(14400, 2), u(14400, 2), u(2880, 3), u(1440, 3), b(0, 0));
	}

	/** MCF mapping local id 1 to Helvetica 10 point (C0H200A0, code page T1V10500). */
	static byte[] mcf()
	{
		byte[] group = cat(triplet(0x24, b(5, 1)), triplet(0x02, cat(b(0x86, 0), ebc("C0H200A0", 8))),
				triplet(0x02, cat(b(0x85, 0), ebc("T1V10500", 8))));
		return cat(u(group.length + 2, 2), group);
	}

	static byte[] mpo(String name)
	{
		byte[] group = cat(triplet(0x02, cat(b(0x84, 0), ebc(name, 8))), triplet(0x24, b(2, 1)));
		return cat(u(group.length + 2, 2), group);
	}

	static byte[] ipo(String name, int x, int y)
	{
		return cat(ebc(name, 8), u(x, 3), u(y, 3), u(0, 2), b(0));
	}

	/** PTX: font 1, inline position x, baseline y, then the text (EBCDIC). */
	static byte[] ptx(int x, int y, String text)
	{
		byte[] t = text.getBytes(EBCDIC);
		return cat(b(0x2B, 0xD3, 3, 0xF1, 1, 4, 0xC7), u(x, 2), b(4, 0xD3), u(y, 2), b(t.length + 2, 0xDA), t);
	}

	/** IOCA image segment: 16 x 8 pels, uncompressed, all black. */
	static byte[] ioca()
	{
		return ioca(960, 16, 8);
	}

	/** IOCA image segment of w x h pels at res per 10 inches, uncompressed, all black. */
	static byte[] ioca(int res, int w, int h)
	{
		byte[] data = new byte[w / 8 * h];
		Arrays.fill(data, (byte) 0xFF);
		return cat(b(0x70, 0, 0x91, 1, 0xFF, 0x94, 9, 0), u(res, 2), u(res, 2), u(w, 2), u(h, 2),
				b(0x95, 2, 3, 1, 0x96, 1, 1, 0xFE, 0x92), u(data.length, 2), data, b(0x93, 0, 0x71, 0));
	}

	/** A document of image-only pages, each one IOCA image of w x h pels at 200 dpi filling it. */
	static byte[] imageDocument(int pages, int w, int h) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(field(MSModcaConstants.BDT, ebc("DOC1", 10)));
		for (int p = 1; p <= pages; p++)
		{
			out.write(field(MSModcaConstants.BPG, ebc("PAGE" + p, 8)));
			out.write(field(MSModcaConstants.BAG, ebc("AEG" + p, 8)));
			out.write(field(MSModcaConstants.PGD, cat(b(0, 0), u(14400, 2), u(14400, 2), u(w * 36 / 5, 3), u(h * 36 / 5, 3), b(0, 0, 0))));
			out.write(field(MSModcaConstants.EAG, ebc("AEG" + p, 8)));
			out.write(field(MSModcaConstants.BIM, ebc("IMG" + p, 8)));
			out.write(field(MSModcaConstants.BOG, ebc("OEG" + p, 8)));
			out.write(field(MSModcaConstants.OBD, cat(triplet(0x43, b(1)), triplet(0x4B, cat(b(0, 0), u(14400, 2), u(14400, 2))),
					triplet(0x4C, cat(b(2), u(w * 36 / 5, 3), u(h * 36 / 5, 3))))));
			out.write(field(MSModcaConstants.OBP, cat(b(1, 23), u(0, 3), u(0, 3), u(0, 2), u(0x2D00, 2), b(0), u(0, 3), u(0, 3),
					u(0, 2), u(0x2D00, 2), b(0))));
			out.write(field(MSModcaConstants.IDD, cat(b(0), u(2000, 2), u(2000, 2), u(w, 2), u(h, 2))));
			out.write(field(MSModcaConstants.EOG, ebc("OEG" + p, 8)));
			out.write(field(MSModcaConstants.IPD, ioca(2000, w, h)));
			out.write(field(MSModcaConstants.EIM, ebc("IMG" + p, 8)));
			out.write(field(MSModcaConstants.EPG, ebc("PAGE" + p, 8)));
		}
		out.write(field(MSModcaConstants.EDT, ebc("DOC1", 8)));
		return out.toByteArray();
	}

	/** Overlay O1FORM: same size as the page, "FORM" at (1800, 1200). */
	static byte[] overlayFile() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(field(MSModcaConstants.BMO, ebc("O1FORM", 8)));
		out.write(field(MSModcaConstants.BAG, ebc("OAEG", 8)));
		out.write(field(MSModcaConstants.PGD, descriptor()));
		out.write(field(MSModcaConstants.PTD, ptd()));
		out.write(field(MSModcaConstants.MCF, mcf()));
		out.write(field(MSModcaConstants.EAG, ebc("OAEG", 8)));
		out.write(field(MSModcaConstants.BPT, ebc("OTXT", 8)));
		out.write(field(MSModcaConstants.PTX, ptx(1800, 1200, "FORM")));
		out.write(field(MSModcaConstants.EPT, ebc("OTXT", 8)));
		out.write(field(MSModcaConstants.EMO, ebc("O1FORM", 8)));
		return out.toByteArray();
	}

	/** The one-page document; afp puts 0x5A before every field. */
	static byte[] document(boolean afp, String overlay) throws Exception
	{
		byte[][] fields = {
			field(MSModcaConstants.BDT, ebc("DOC1", 10)),
			field(MSModcaConstants.BPG, ebc("PAGE1", 8)),
			field(MSModcaConstants.BAG, ebc("AEG1", 8)),
			field(MSModcaConstants.PGD, descriptor()),
			field(MSModcaConstants.PTD, ptd()),
			field(MSModcaConstants.MCF, mcf()),
			field(MSModcaConstants.MPO, mpo(overlay)),
			field(MSModcaConstants.EAG, ebc("AEG1", 8)),
			field(MSModcaConstants.BIM, ebc("IMG1", 8)),
			field(MSModcaConstants.BOG, ebc("OEG1", 8)),
			field(MSModcaConstants.OBD, cat(triplet(0x43, b(1)), triplet(0x4B, cat(b(0, 0), u(14400, 2), u(14400, 2))),
					triplet(0x4C, cat(b(2), u(720, 3), u(360, 3))))),
			field(MSModcaConstants.OBP, cat(b(1, 23), u(1440, 3), u(144, 3), u(0, 2), u(0x2D00, 2), b(0), u(0, 3), u(0, 3),
					u(0, 2), u(0x2D00, 2), b(0))),
			field(MSModcaConstants.IDD, cat(b(0), u(960, 2), u(960, 2), u(16, 2), u(8, 2))),
			field(MSModcaConstants.EOG, ebc("OEG1", 8)),
			field(MSModcaConstants.IPD, ioca()),
			field(MSModcaConstants.EIM, ebc("IMG1", 8)),
			field(MSModcaConstants.BPT, ebc("TXT1", 8)),
			field(MSModcaConstants.PTX, ptx(180, 720, "HELLO")),
			field(MSModcaConstants.EPT, ebc("TXT1", 8)),
			field(MSModcaConstants.IPO, ipo(overlay, 0, 0)),
			field(MSModcaConstants.EPG, ebc("PAGE1", 8)),
			field(MSModcaConstants.EDT, ebc("DOC1", 8)) };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] f : fields)
		{
			if (afp)
				out.write(0x5A);
			out.write(f);
		}
		return out.toByteArray();
	}
}
