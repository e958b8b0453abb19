package com.lanlelio.docs;

import com.lanlelio.docs.rtf.JRTFKit;
import com.lanlelio.viewer.mstoffice.Page;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Lays out, paginates and paints an EnhancedStyledDocument without a text component. Pages are
 * cut between rows at nextPageStone, less the room that headers, footers and the page's
 * footnotes take. Sizes are in points.
 */
public class ArtificialUI {

	private BufferedImage assistantImage;
	private Graphics graphics;
	private Document document;
	private EditorKit editorKit;
	private RootView rootView;
	private List footnotes = new ArrayList();

	public void setAssistantImage(BufferedImage img) {
		assistantImage = img;
	}

	public void setGraphics(Graphics2D g) {
		graphics = g;
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public void setDocument(Document doc) {
		document = doc;
	}

	public Document getDocument() {
		return document;
	}

	public void setEditorKit(EditorKit kit) {
		editorKit = kit;
	}

	public EditorKit getEditorKit() {
		return editorKit;
	}

	/**
	 * Builds the view tree from the kit's factory and registers the header, footer and note runs,
	 * each as a view of its own.
	 */
	public void installUI(JComponent c) {
		EnhancedStyledDocument doc = (EnhancedStyledDocument) document;
		ViewFactory f = editorKit.getViewFactory();
		rootView = new RootView(doc.getDefaultRootElement());
		rootView.view = f.create(doc.getDefaultRootElement());
		rootView.view.setParent(rootView);
		Element section = doc.getDefaultRootElement();
		for (int i = 0; i < section.getElementCount(); i++) {
			Element par = section.getElement(i);
			for (int j = 0; j < par.getElementCount(); j++) {
				Element leaf = par.getElement(j);
				String kind = leaf.getName();
				if ("header".equals(kind))
					doc.addHeader((HeaderView) f.create(leaf));
				else if ("footer".equals(kind))
					doc.addFooter((FooterView) f.create(leaf));
				else if ("endnote".equals(kind))
					doc.addEndnote((EndnoteView) f.create(leaf));
				else if ("footnote".equals(kind))
					footnotes.add(f.create(leaf));
			}
		}
	}

	/** Lays out and paginates with the stored graphics. */
	public void update(Graphics g, JComponent c) {
		layout(graphics);
	}

	/** Lays out, paginates and paints page doc.reqPageNumber into g. */
	public void paintWithZooming(Graphics g, JComponent c) {
		layout(g != null ? g : graphics);
	}

	/**
	 * Adds a Page to doc.getPages() for each page but the last, and paints page reqPageNumber if
	 * there is one. A painted page other than the last gets the assistant image, and
	 * reqPageNumber goes back to -1; the last page is left to the caller.
	 */
	private void layout(Graphics g) {
		EnhancedStyledDocument doc = (EnhancedStyledDocument) document;
		Dictionary props = doc.getDocumentProperties();
		int paperh = ((Float) props.get("paperh")).intValue();
		int paperw = ((Float) props.get("paperw")).intValue();
		int margl = ((Float) props.get("margl")).intValue();
		int margr = ((Float) props.get("margr")).intValue();
		int margt = ((Float) props.get("margt")).intValue();
		int margb = ((Float) props.get("margb")).intValue();
		int width = paperw - margl - margr;
		doc.nextPageStone(0);

		View section = rootView.view;
		section.setSize(width, Integer.MAX_VALUE / 2);
		int height = (int) section.getPreferredSpan(View.Y_AXIS);
		section.setSize(width, height);

		doc.calculateHeaderHeight();
		doc.calculateFooterHeight();
		int bodyTop = Math.max(margt, margt / 2 + doc.headersHeight);
		int footerTop = paperh - margb / 2 - doc.footersHeight;
		int bodyBottom = Math.min(doc.nextPageStone, footerTop);

		// rows of the body, in order, with their place in the section
		List rows = new ArrayList();
		List rowBounds = new ArrayList();
		List rowStartsPara = new ArrayList();
		Rectangle all = new Rectangle(0, 0, width, height);
		for (int i = 0; i < section.getViewCount(); i++) {
			View par = section.getView(i);
			Shape pa = section.getChildAllocation(i, all);
			for (int j = 0; j < par.getViewCount(); j++) {
				rows.add(par.getView(j));
				rowBounds.add(par.getChildAllocation(j, pa).getBounds());
				rowStartsPara.add(Boolean.valueOf(j == 0
						&& Boolean.TRUE.equals(par.getElement().getAttributes()
								.getAttribute(JRTFKit.PageBreakBefore))));
			}
		}

		// pagination: first row of each page, its y in the section, and the page's footnotes
		List pageFirstRow = new ArrayList();
		List pageTopY = new ArrayList();
		List pageNotes = new ArrayList();
		List notes = new ArrayList();
		int topY = 0;
		for (int r = 0; r < rows.size(); r++) {
			View row = (View) rows.get(r);
			Rectangle rb = (Rectangle) rowBounds.get(r);
			List withRow = new ArrayList(notes);
			withRow.addAll(notesIn(row));
			int notesHeight = flow(null, withRow, 0, margl, width);
			if (pageFirstRow.isEmpty()
					|| ((Boolean) rowStartsPara.get(r)).booleanValue()
					|| bodyTop + rb.y + rb.height - topY > bodyBottom - notesHeight) {
				if (!pageFirstRow.isEmpty())
					pageNotes.add(notes);
				pageFirstRow.add(Integer.valueOf(r));
				pageTopY.add(Integer.valueOf(rb.y));
				topY = rb.y;
				withRow = notesIn(row);
			}
			notes = withRow;
		}
		pageNotes.add(notes);
		int pageCount = pageFirstRow.size();

		for (int p = 0; p < pageCount - 1; p++) {
			Page page = new Page();
			page.setPageHeight(paperh);
			page.setPageWidth(paperw);
			doc.getPages().add(page);
			page.setPageNumber(doc.getPages().indexOf(page));
		}

		int req = doc.reqPageNumber;
		if (req < 0 || req >= pageCount || g == null)
			return;

		g.setColor(Color.white);
		g.fillRect(0, 0, paperw, paperh);
		topY = ((Integer) pageTopY.get(req)).intValue();
		int end = req + 1 < pageCount ? ((Integer) pageFirstRow.get(req + 1)).intValue() : rows
				.size();
		int y = bodyTop;
		for (int r = ((Integer) pageFirstRow.get(req)).intValue(); r < end; r++) {
			View row = (View) rows.get(r);
			Rectangle rb = new Rectangle((Rectangle) rowBounds.get(r));
			rb.x += margl;
			rb.y += bodyTop - topY;
			y = rb.y + rb.height;
			for (int k = 0; k < row.getViewCount(); k++) {
				View v = row.getView(k);
				if (!isDisplaced(v))
					v.paint(g, row.getChildAllocation(k, rb));
			}
		}
		List pageNoteViews = (List) pageNotes.get(req);
		flow(g, pageNoteViews, bodyBottom - flow(null, pageNoteViews, 0, margl, width), margl,
				width);
		if (req == pageCount - 1)
			flow(g, doc.getEndnotes(), y, margl, width);
		flow(g, doc.getheaders(), margt / 2, margl, width);
		flow(g, doc.getFooters(), footerTop, margl, width);
		paintBorders((Graphics2D) g, doc, req, paperw, paperh);

		if (req != pageCount - 1) {
			((Page) doc.getPages().elementAt(req)).setPageImage(assistantImage);
			doc.reqPageNumber = -1;
		}
	}

	private static boolean isDisplaced(View v) {
		return v instanceof CharacterView
				&& !AbstractDocument.ContentElementName.equals(v.getElement().getName());
	}

	/** The registered footnote views whose runs start in the row. */
	private List notesIn(View row) {
		List found = new ArrayList();
		for (int i = 0; i < footnotes.size(); i++) {
			View v = (View) footnotes.get(i);
			if (v.getStartOffset() >= row.getStartOffset()
					&& v.getStartOffset() < row.getEndOffset())
				found.add(v);
		}
		return found;
	}

	/**
	 * Flows the views left to right in rows of the given width from (x0, top), breaking them
	 * where a row is full, and paints them when g is not null. Returns the height used.
	 */
	private int flow(Graphics g, List views, int top, int x0, int width) {
		int x = x0;
		int y = top;
		int rowHeight = 0;
		for (int i = 0; i < views.size(); i++) {
			CharacterView v = (CharacterView) views.get(i);
			View piece = v;
			int pos = v.getStartOffset();
			while (pos < v.getEndOffset()) {
				CharacterView cv = (CharacterView) piece;
				int w = (int) Math.ceil(cv.getDisplacedTextPreferredSpan(View.X_AXIS));
				int h = (int) cv.getDisplacedTextPreferredSpan(View.Y_AXIS);
				int left = x0 + width - x;
				if (w > left) {
					View broken = v.breakView(View.X_AXIS, pos, 0, left);
					if (broken.getEndOffset() > pos && broken.getEndOffset() < v.getEndOffset()) {
						piece = broken;
						w = left;
					} else if (x > x0) {
						x = x0;
						y += rowHeight;
						rowHeight = 0;
						continue;
					}
				}
				if (g != null) {
					Graphics gg = g.create();
					piece.paint(gg, new Rectangle(x, y, w, h));
					gg.dispose();
				}
				rowHeight = Math.max(rowHeight, h);
				x += w;
				pos = piece.getEndOffset();
				if (pos < v.getEndOffset()) {
					piece = v.createFragment(pos, v.getEndOffset());
					x = x0;
					y += rowHeight;
					rowHeight = 0;
				}
			}
		}
		return y + rowHeight - top;
	}

	/**
	 * Draws the page borders a spacing in from the paper's edges, on the pages the border option
	 * names: 4 all, 5 the first only, 6 all but the first.
	 */
	private void paintBorders(Graphics2D g, EnhancedStyledDocument doc, int page, int paperw,
			int paperh) {
		int option = doc.getBorderOption();
		if ((option == PageBorder.ON_FIRST_PAGE_ONLY && page != 0) || (option == PageBorder.ON_ALL_EXCEPT_FIRST_PAGE && page == 0))
			return;
		int top = doc.getBorderSpacing(PageBorder.TOP_BORDER);
		int bottom = paperh - doc.getBorderSpacing(PageBorder.BOTTOM_BORDER);
		int left = doc.getBorderSpacing(PageBorder.LEFT_BORDER);
		int right = paperw - doc.getBorderSpacing(PageBorder.RIGHT_BORDER);
		List borders = doc.getBorder();
		for (int i = 0; i < borders.size(); i++) {
			PageBorder b = (PageBorder) borders.get(i);
			Graphics2D gg = (Graphics2D) g.create();
			switch (b.getPosition()) {
			case PageBorder.TOP_BORDER:
				b.drawBorder(gg, left, top, right, top);
				break;
			case PageBorder.BOTTOM_BORDER:
				b.drawBorder(gg, left, bottom, right, bottom);
				break;
			case PageBorder.LEFT_BORDER:
				b.drawBorder(gg, left, top, left, bottom);
				break;
			default:
				b.drawBorder(gg, right, top, right, bottom);
			}
			gg.dispose();
		}
	}

	/** Top of the view tree: answers the factory and has no container. */
	private class RootView extends View {
		View view;

		RootView(Element elem) {
			super(elem);
		}

		public ViewFactory getViewFactory() {
			return editorKit.getViewFactory();
		}

		public Container getContainer() {
			return null;
		}

		public int getViewCount() {
			return 1;
		}

		public View getView(int n) {
			return view;
		}

		public float getPreferredSpan(int axis) {
			return view.getPreferredSpan(axis);
		}

		public void preferenceChanged(View child, boolean width, boolean height) {
		}

		public void paint(Graphics g, Shape allocation) {
			view.paint(g, allocation);
		}

		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			return view.modelToView(pos, a, b);
		}

		public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
			return view.viewToModel(x, y, a, bias);
		}
	}
}
