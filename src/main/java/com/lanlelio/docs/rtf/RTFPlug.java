/*
 * Renders an RTF document into page images for the viewer's plug-in interface. loadDocument parses
 * the handle's first part stream with JRTFKit into an EnhancedStyledDocument and reads the paper
 * size from its properties. It then wires an ArtificialUI to draw into a BufferedImage and stores
 * that UI on the Document handle. getPageImage later reads the kit, UI and styled document back
 * from that handle, so loadDocument must run first. getPageImage clears and rebuilds the page list
 * at the requested scale, attaches the new image to the page at the requested index, and rotates
 * the result when the page holds a nonzero rotation.
 */
package com.lanlelio.docs.rtf;

import com.lanlelio.docs.ArtificialUI;
import com.lanlelio.docs.EnhancedStyledDocument;
import com.lanlelio.viewer.Pluggable;
import com.lanlelio.viewer.mstoffice.Document;
import com.lanlelio.viewer.mstoffice.Page;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.Dictionary;
import java.util.Enumeration;

public class RTFPlug implements Pluggable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#loadDocument(java.lang.Object,
	 * int)
	 */
	@Override
	public void loadDocument(Object hDoc, int readmode) {
		// A new kit and document are made on each call; the handle keeps them through its
		// ArtificialUI for later re-rendering.
		JRTFKit kit = new JRTFKit();
		EnhancedStyledDocument doc = (EnhancedStyledDocument) kit
				.createDefaultDocument();
		try {
			// Only the first part stream is parsed, inserted at offset 0 of the empty document; on
			// a read failure the trace is printed and loading continues with whatever content the
			// document holds.
			kit
					.read(((Document) hDoc).PartStreams[0],
							doc, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Dictionary docProps = doc.getDocumentProperties();
		// Paper size comes from document properties and is truncated by intValue, e.g. 612.9
		// becomes 612; a missing key makes intValue throw a NullPointerException.
		int height = ((Float) docProps.get("paperh")).intValue();
		int width = ((Float) docProps.get("paperw")).intValue();
		// At this point the image is at scale 1, with one pixel per unit of paper size.
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		// The UI is wired to this image's graphics, so its rendering lands in img, which may
		// become the page image below.
		ArtificialUI ui = new ArtificialUI();
		ui.setAssistantImage(img);
		Graphics2D g2d = (Graphics2D) img.getGraphics();
		ui.setGraphics(g2d);
		ui.setDocument(doc);
		ui.setEditorKit(kit);
		ui.installUI(null);
		ui.update(null, null);
		/* Create the Page */
		Page page = new Page();
		page.setPageHeight(height);
		page.setPageWidth(width);
		doc.getPages().add(page);
		// Page numbers are zero-based list indexes, so the first page gets 0.
		page.setPageNumber(doc.getPages().indexOf(page));
		// A reqPageNumber of -1 means no image is pending; when the new page sits at the requested
		// index it takes img, and the request is cleared so later pages do not take it too.
		if (doc.reqPageNumber != -1) {
			int reqPageImg = doc.reqPageNumber;
			if (doc.pages.indexOf(page) == reqPageImg) {
				((Page) doc.getPages().elementAt(reqPageImg)).setPageImage(img);
				doc.reqPageNumber = -1;
			}
		}
		((Document) hDoc).setArtificialUI(ui);
		// Runs after the add above so that the published page count includes the new page.
		setDocPages(doc, hDoc);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#loadPage(java.lang.Object, int)
	 */
	@Override
	public Object loadPage(Object hDocument, int nPageNumber) {
		if (hDocument == null)
			throw new java.lang.NullPointerException(
					"Null Document Handle passed to loadPage");
		// nPageNumber is one-based while stored page numbers are zero-based, so page 1 maps to
		// index 0.
		return ((Document) hDocument).pages.get(nPageNumber - 1);
	}

	/**
	 * Points the handle at the document's page list, links each page back to the handle, and
	 * records the count that getTotalPages returns.
	 */
	private void setDocPages(EnhancedStyledDocument doc, Object hDoc) {
		((Document) hDoc).pages = doc.getPages();
		Enumeration e = doc.getPages().elements();
		while (e.hasMoreElements())
			((Page) e.nextElement()).setDocument((Document) hDoc);
		((Document) hDoc).nTotPages = ((Document) hDoc).pages.size();
	}

	/**
	 * Empties the page list and detaches it from the handle before a re-render rebuilds it; until
	 * setDocPages runs again the handle has no pages.
	 */
	private void releaseDocPages(EnhancedStyledDocument doc, Object hDoc) {
		doc.getPages().clear();
		doc.nextPageStone(0);
		((Document) hDoc).pages = null;
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getPageImage(java.lang.Object,
	 * int, double, boolean)
	 */
	@Override
	public Image getPageImage(Object hPage, int nRotation, double scale,
			boolean bInvert) {

		if (hPage == null) {
			throw new java.lang.NullPointerException("Invalid Document Handle");
		}

		Page page = ((Page) hPage);
		int reqPageNum = page.getPageNumber();
		// The rotation argument is replaced by the rotation stored on the page, which rotatePage
		// maintains.
		nRotation = page.getRotation();
		JRTFKit kit = (JRTFKit) ((Page) hPage).getDocument()
				.getArtificialUI().getEditorKit();
		Document hDoc = page.getDocument();
		ArtificialUI ui = hDoc.getArtificialUI();
		EnhancedStyledDocument doc = (EnhancedStyledDocument) ui
				.getDocument();
		Dictionary docProps = doc.getDocumentProperties();
		int height = ((Float) docProps.get("paperh")).intValue();
		int width = ((Float) docProps.get("paperw")).intValue();
		// Pixel size is paper size times scale, truncated: 612 by 792 at scale 1.5 gives 918 by
		// 1188.
		BufferedImage img = new BufferedImage((int) (width * scale),
				(int) (height * scale), BufferedImage.TYPE_INT_RGB);


		/** Set Scale factor **/
		Graphics2D g2d = (Graphics2D) img.getGraphics();
		// Scaling the graphics lets drawing in paper units fill the enlarged image.
		g2d.scale(scale, scale);
		ui.setAssistantImage(img);
		ui.setGraphics(g2d);


		// The requested number is recorded before the list is cleared, so the rebuilt page at that
		// index can claim the new image.
		doc.reqPageNumber = reqPageNum;
		releaseDocPages(doc, hDoc);

		// Paints through the UI's graphics, which is the scaled g2d set just above.
		ui.paintWithZooming(ui.getGraphics(), null);

		/* Create the Page */
		Page newPage = new Page();
		newPage.setPageHeight(height);
		newPage.setPageWidth(width);
		newPage.setScaleX(scale);
		newPage.setScaleY(scale);
		doc.getPages().add(newPage);
		newPage.setPageNumber(doc.getPages().indexOf(newPage));

		if (doc.reqPageNumber != -1) {
			int reqPageImg = doc.reqPageNumber;
			// Same matching as in loadDocument: the appended page gets img only when its index
			// equals the request, e.g. index 0 for a request of 0.
			if (doc.pages.indexOf(newPage) == reqPageImg) {
				((Page) doc.getPages().elementAt(reqPageImg))
						.setPageImage(img);
				doc.reqPageNumber = -1;
			}
		}

		// Re-links the rebuilt list to the handle and refreshes the page count.
		setDocPages(doc, page.getDocument());
		if (nRotation != 0) {
			// A nonzero rotation returns a turned copy made by rotate; otherwise the stored image
			// at reqPageNum is returned as is.
			return rotate(page, nRotation, scale);
		} else
			return ((Page) page.getDocument().pages.elementAt(reqPageNum))
					.getpageImage();
	}

	public void terminate() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getPageHeight(java.lang.Object)
	 */
	@Override
	public double getPageHeight(Object page) {
		// Sizes are in paper units as read from paperh and paperw, not scaled pixels.
		return ((Page) page).getPageHeight();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getPageWidth(java.lang.Object)
	 */
	@Override
	public double getPageWidth(Object page) {
		return ((Page) page).getPageWidth();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getPageXResolution(java.lang.Object)
	 */
	@Override
	public int getPageXResolution(Object page) {
		return ((Page) page).getXResolution();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getPageYResolution(java.lang.Object)
	 */
	@Override
	public int getPageYResolution(Object page) {
		return ((Page) page).getYResolution();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getTotalPages(java.lang.Object)
	 */
	@Override
	public int getTotalPages(Object hDocument) {
		// Reports the count last set by setDocPages, so it reflects the most recent load or
		// re-render.
		return ((Document) hDocument).nTotPages;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getMaxScale(java.lang.Object)
	 */
	@Override
	public float getMaxScale(Object hPage) {
		// Returns a fixed 0 for any page, as getMinScale does.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getMinScale(java.lang.Object)
	 */
	@Override
	public float getMinScale(Object hPage) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#initialize()
	 */
	@Override
	public void initialize() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#isInitialized()
	 */
	@Override
	public boolean isInitialized() {
		// Always false; initialize stores no state that could change it.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#Terminate()
	 */
	@Override
	public void Terminate() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canLoadDocument(java.lang.String)
	 */
	@Override
	public boolean canLoadDocument(String p) {
		// Each can query here and below answers false whatever its arguments.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canStoreMimetype(java.lang.String)
	 */
	@Override
	public boolean canStoreMimetype(String mimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#canEnhance(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public boolean canEnhance(Object hDocument, String destinationMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#canInvert(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public boolean canInvert(Object hDocument, String destinationMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canPaginate(java.lang.String)
	 */
	@Override
	public boolean canPaginate(String mimetype) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canProvidePageImage(java.lang.String)
	 */
	@Override
	public boolean canProvidePageImage(String imageMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canRotate(java.lang.Object,java.lang
	 * .String)
	 */
	@Override
	public boolean canRotate(Object hDocument, String destinationMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canShowAnnotations(java.lang.Object
	 * , java.lang.String)
	 */
	@Override
	public boolean canShowAnnotations(Object hDocument,
			String destinationMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canWriteDocument(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean canWriteDocument(String srcMime, String DestMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canWriteDocumentFromPages(java.lang
	 * .String, java.lang.String)
	 */
	@Override
	public boolean canWriteDocumentFromPages(String srcMime,
			String DestMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#canWritePage(java.lang.Object,
	 * java.lang.String)
	 */
	@Override
	public boolean canWritePage(Object hDocument, String destinationMimeType) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#dropDocument(java.lang.Object)
	 */
	@Override
	public void dropDocument(Object hDocument) {
		((EnhancedStyledDocument)((Document) hDocument).getArtificialUI().getDocument()).getPages().clear();
		((Document) hDocument).getArtificialUI().setAssistantImage(null);
		((Document) hDocument).getArtificialUI().setEditorKit(null);
		((Document) hDocument).getArtificialUI().setDocument(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#dropPage(java.lang.Object)
	 */
	@Override
	public void dropPage(Object hPage) {
		((Page) hPage).getDocument().pages = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getPageResourceMimeType(java.lang
	 * .Object, java.lang.String)
	 */
	@Override
	public String getPageResourceMimeType(Object hPage, String resourceId) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getImageResolution(java.lang.Object)
	 */
	@Override
	public int getImageResolution(Object hDocument) {
		// The resolution, color model, color depth and uncompressed buffer queries here and below
		// return 0 or null without reading their handles.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getColorModel(java.lang.Object)
	 */
	@Override
	public byte[] getColorModel(Object hPage) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getColorDepth(java.lang.Object)
	 */
	@Override
	public int getColorDepth(Object hPage) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#getUncompBuf(java.lang.Object,
	 * double, boolean, int, boolean)
	 */
	@Override
	public byte[] getUncompBuf(Object hPage, double scaleFactor,
			boolean bEnhance, int rotate, boolean bInvert) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getPartNo(java.lang.Object,
	 * int)
	 */
	@Override
	public int getPartNo(Object hDoc, int pageNo) {
		// Part lookups give 0 for any page, and getPart and addAnn return null.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getPartPageNo(int)
	 */
	@Override
	public int getPartPageNo(int pageNo) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#addAnn(java.lang.Object,
	 * byte[], byte[], double, int, int, int, int, int)
	 */
	@Override
	public byte[] addAnn(Object obj, byte[] unCompBuf, byte[] colormodel,
			double scaleFactor, int rotate, int nImageWidth, int nImageHeight,
			int nPartNo, int nPartPageNo) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanlelio.viewer.Pluggable#getPart(java.lang.Object, int)
	 */
	@Override
	public String getPart(Object Document, int nPartNo) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanlelio.viewer.Pluggable#rotatePage(java.lang.Object, int)
	 */
	@Override
	public void rotatePage(Object page, int rotate) {

		Page tempPage = (Page) page;
		// For non-negative sums the modulo keeps quarter turns in 0 to 3: a rotation of 3 plus 2
		// gives 1.
		tempPage.setRotation((tempPage.getRotation() + rotate) % 4);
	}

	/** Rotates the stored image of the page by rotation quarter turns. */
	public BufferedImage rotate(Object hPage, int rotation, double scale) {
		// Turns the page's stored image with an affine filter; pixel sizes are the page size times
		// scale, the same sizes getPageImage uses for its image.
		Page page = ((Page) hPage);
		int pageNumber = page.getPageNumber();
		AffineTransform at = new AffineTransform();
		int newWidth = (int) (page.getPageWidth() * scale);
		int newHeight = (int) (page.getPageHeight() * scale);
		switch (rotation) {
		case 1:
			// One quarter turn pivots on (newWidth/2, newWidth/2), e.g. (300, 300) for a 600 by
			// 800 image.
			at.rotate(Math.PI / 2 * rotation, newWidth / 2.0, newWidth / 2.0);
			break;
		case 2:
			// A half turn about the centre, (300, 400) for 600 by 800, maps the image onto its own
			// bounds.
			at.rotate(Math.PI / 2 * rotation, newWidth / 2.0, newHeight / 2.0);
			break;
		case 3:
			// Three quarter turns pivot on (newHeight/2, newHeight/2), e.g. (400, 400) for an
			// image 800 high.
			at.rotate(Math.PI / 2 * rotation, newHeight / 2.0, newHeight / 2.0);
			break;
		}
		// With no case for 0 the transform stays the identity; nearest neighbour copies pixels
		// without blending.
		BufferedImageOp bio = new AffineTransformOp(at,
				AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		// A null destination lets filter create the output image; the source is the image stored
		// at this page's number in the handle's list, so getPageImage must have set it there
		// first.
		return bio.filter(
				((BufferedImage) ((Page) page.getDocument().pages
						.elementAt(pageNumber)).getpageImage()), null);
	}
}
