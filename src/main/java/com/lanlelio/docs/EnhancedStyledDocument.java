package com.lanlelio.docs;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.io.UnsupportedEncodingException;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.undo.UndoableEdit;

/**
 * Styled document that also keeps header, footer, endnote and page border lists and lays out
 * header and footer rows from the paper size and margins.
 */
public class EnhancedStyledDocument extends SafeStyledDocument {
	// For bidirectional document
	static final String I18NProperty = "i18n";

	private List headerList = new ArrayList();
	private List footerList = new ArrayList();
	private List endnoteList = new ArrayList();

	private List borderList = new ArrayList();

	public int headersHeight = -1;
	public int footersHeight = -1;
	public int notesHeight = 0;

	private int borderOption = PageBorder.ON_ALL_PAGES;

	int topBorderSpacing = 1;
	int bottomBorderSpacing = 1;
	int leftBorderSpacing = 1;
	int rightBorderSpacing = 1;
	int nextPageStone = 720;

	public Vector pages = new Vector();
	ArrayList hdrYs = new ArrayList();
	ArrayList ftrYs = new ArrayList();

	public int reqPageNumber = -1;

	/**
	 * Constructor for the default implementation of AbstractDocument.Content
	 * and StyleContext.
	 */
	public EnhancedStyledDocument() {
		super();
		setDefaultProperties();
	}

	/**
	 * Constructor with the given content and styles.
	 * 
	 * @param c
	 *            the content
	 * @param styles
	 *            the styles
	 */
	public EnhancedStyledDocument(AbstractDocument.Content c,
			StyleContext styles) {
		super(c, styles);
		setDefaultProperties();
	}

	/**
	 * Constructor for the default implementation AbstractDocument.Content .
	 * 
	 * @param styles
	 *            the styles
	 */
	public EnhancedStyledDocument(StyleContext styles) {
		super(styles);
		setDefaultProperties();
	}

	/**
	 * Sizes are in points, 72 per inch: 612 = 8.5 x 72, 792 = 11 x 72, 90 = 1.25 x 72, 72 = 1 x
	 * 72.
	 */
	private void setDefaultProperties() {
		// default paper page width 8.5in height 11.0in
		// default margin : left and right 1.25in top and bottom 1in
		putProperty("paperh", new Float(792));
		putProperty("paperw", new Float(612));
		putProperty("margl", new Float(90));
		putProperty("margr", new Float(90));
		putProperty("margt", new Float(72));
		putProperty("margb", new Float(72));
	}

	/**
	 * Returns true if the given range only contains ltr characters, false
	 * otherwise.
	 * 
	 * @param start
	 *            the start index in the model >= 0
	 * @param end
	 *            the end index in the model >= start
	 */
	boolean isLeftToRight(int start, int end) {
		// Only an i18n property equal to TRUE enables the check; otherwise every range counts as
		// left-to-right.
		if (!getProperty(I18NProperty).equals(Boolean.TRUE)) {
			return true;
		}
		Element bidiRoot = getBidiRootElement();
		int bidiIndex = bidiRoot.getElementIndex(start);
		Element bidiElem = bidiRoot.getElement(bidiIndex);
		// Only a span inside a single bidi element is inspected; a span crossing elements is
		// reported as left-to-right. An even bidi level means left-to-right.
		if (bidiElem.getEndOffset() >= end) {
			// the whole span is contained in the bidi element
			AttributeSet bidiAttrs = bidiElem.getAttributes();
			if (TextStyleConstants.getBidiLevel(bidiAttrs) % 2 == 0) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * A null image is ignored; the insert and its events happen under the write lock.
	 */
	public void insertImage(int pos, Image image) throws BadLocationException {
		if (image == null)
			return;
		writeLock();
		try {
			handleInsertImage(pos, image);
		} finally {
			writeUnlock();
		}
	}

	void handleInsertImage(int pos, Image image) throws BadLocationException {
		if (image == null)
			return;
		UndoableEdit u = ((RichContent) getContent()).insertImage(pos, image);
		// An image takes one position in the content, so the event length is 1.
		DefaultDocumentEvent e = new DefaultDocumentEvent(pos, 1,
				DocumentEvent.EventType.INSERT);
		if (u != null) {
			e.addEdit(u);
		}
		// we should create new element which represent Image

		Element parent = getParagraphElement(pos);

		AttributeSet imgAttr = new ImagedLeafElement(parent, null, pos, pos);

		insertUpdate(e, imgAttr);
		// finish the event, and fire it.
		e.end();

		fireInsertUpdate(e);
		// only fire undo if Content implementation supports it
		// undo for reinsertion of content is handled by content
		// implementation, not by the document
		if (u != null) {
			fireUndoableEditUpdate(new UndoableEditEvent(this, e));
		}

	}

	/**
	 * The image is looked up by offStart alone; offEnd is not used.
	 */
	public Image getImage(int offStart, int offEnd) throws BadLocationException {
		RichContent data = (RichContent) getContent();
		return data.getImage(offStart);
	}

	/**
	 * Inserts string of content
	 * 
	 * @param offs
	 *            the starting offset &gt;= 0
	 * @param str
	 *            the string to insert
	 * @param a
	 *            the attributes for the inserted content
	 * @exception BadLocationException
	 *                the given insert position is not a valid position within
	 *                the document
	 */
	public void insertMSTElement(int offs, String str, AttributeSet a, String metaType)
			throws BadLocationException {
		// Null or empty text inserts nothing and fires no event.
		if ((str == null) || (str.length() == 0)) {
			return;
		}

		// Handle caps attribute which should change the characters
		if (TextStyleConstants.isCaps(a)) {
			str = str.toUpperCase();
		}
		// Handle hidden attribute which should not display anything
		if (TextStyleConstants.isHidden(a)) {
			// Hidden text is dropped entirely, after the caps conversion above.
			str = null;
			return;
		}
		// Handle small caps attribute which should change characters
		if (TextStyleConstants.isSmallCaps(a)) {
			str = str.toUpperCase();
		}

		getDocumentFilter();

		// Some fonts are not yet converted into unicode, we need to check which
		// charset id is actually used
		// and then map to the appropriate codepage that is installed onto the
		// local system
		try {

			// With a FontCharset set, the string's bytes in the platform default charset are read
			// again in the mapped codepage, and ids missing from the map fall back to Cp1252.
			// Without FontCharset nothing is converted, and an unsupported codepage leaves the
			// text unchanged.
			Integer cs = (Integer) a.getAttribute(TextStyleConstants.FontCharset);
			String CP_ID = null;
			if (cs != null) {
				CP_ID = (String) TextStyleConstants.translationMap.get(cs);
				if (CP_ID == null) {
					CP_ID = "Cp1252";
				}
			}
			if (CP_ID != null) {
				str = new String(str.getBytes(), CP_ID);
			}

		} catch (UnsupportedEncodingException ex) {
			// we will ignore
		}
		writeLock();
		try {
			handleInsertMSTElement(offs, str, a, metaType);

		} finally {
			writeUnlock();
		}

	}

	/**
	 * Inserts the string into the content and fires the insert event.
	 * 
	 * @param offs
	 * @param str
	 * @param a
	 * @throws BadLocationException
	 */
	void handleInsertMSTElement(int offs, String str, AttributeSet a, String metaType)
			throws BadLocationException {
		if ((str == null) || (str.length() == 0))
			return;
		UndoableEdit u = ((RichContent) getContent()).insertMSTElement(offs,
				str, metaType);
		DefaultDocumentEvent e = new DefaultDocumentEvent(offs, str.length(),
				DocumentEvent.EventType.INSERT);
		if (u != null) {
			e.addEdit(u);
		}
		// Once the i18n flag is TRUE this block never resets it. RTL run direction, text needing
		// bidi, or Indic or Thai characters turn it on.
		if (getProperty(I18NProperty).equals(Boolean.FALSE)) {
			// if i18n flag is not set in the text
			// try to determine if the text needs i18n
			// support. This may be overkill (?).
			Object d = getProperty(TextAttribute.RUN_DIRECTION);
			if (((d != null) && d.equals(TextAttribute.RUN_DIRECTION_RTL))) {
				putProperty(I18NProperty, Boolean.TRUE);
			} else {
				char[] chars = str.toCharArray();
				if (Bidi.requiresBidi(chars, 0, chars.length)
						|| isComplex(chars, 0, chars.length)) {
					putProperty(I18NProperty, Boolean.TRUE);
				}
			}
		}

		insertUpdate(e, a, metaType);
		// finish the event, and fire it.
		e.end();

		fireInsertUpdate(e);

		// only fire undo if Content implementation supports it
		// undo for reinsertion of content is handled by content
		// implementation, not by the document
		if ((u != null)
				&& ((a == null) || !a
						.isDefined(TextStyleConstants.ComposedTextAttribute))) {
			fireUndoableEditUpdate(new UndoableEditEvent(this, e));
		}
	}

	private static final boolean isComplex(char[] text, int start, int limit) {
		// first check if we need to do bidi and shaping
		// this can certainly be improved
		for (int i = start; i < limit; i++) {
			if (isComplex(text[i])) {
				return true;
			}
		}
		return false;
	}

	private static final boolean isComplex(char ch) {
		// see if character is in the range used by the Indic languages
		// or Thai
		if (((ch >= 0x0900) && (ch <= 0x0D7F)) ||
		// Indic range
				((ch >= 0x0E00) && (ch <= 0x0E7F))) {
			// Thai range
			return true;
		}
		return false;
	}

	public Vector getPages() {
		return pages;
	}

	/**
	 * Callers still holding the Vector returned by getPages keep the old contents.
	 */
	public void relasePages() {
		pages = null;
		pages = new Vector();

	}

	/**
	 * 0 derives the value from the paper: height minus bottom margin, 792 - 72 = 720 by default.
	 */
	public void nextPageStone(int i) {
		if (i == 0) {
			Dictionary dic = getDocumentProperties();
			nextPageStone = ((Float) dic.get("paperh")).intValue()
					- ((Float) dic.get("margb")).intValue();
		} else {
			nextPageStone = i;
		}

	}

	void addHeader(HeaderView h) {
		headerList.add(h);
	}

	List getheaders() {
		return headerList;
	}

	void addFooter(FooterView f) {
		footerList.add(f);
	}

	List getFooters() {
		return footerList;
	}

	void addEndnote(EndnoteView f) {
		endnoteList.add(f);
	}

	List getEndnotes() {
		return endnoteList;
	}

	public void addBorder(PageBorder b) {
		borderList.add(b);
	}

	List getBorder() {
		return borderList;
	}

	/**
	 * Only 4, 5 and 6 are accepted. Any other value throws and keeps the previous option.
	 */
	public void setBorderOption(int n) {
		switch (n) {
		case PageBorder.ON_ALL_PAGES:
		case PageBorder.ON_FIRST_PAGE_ONLY:
		case PageBorder.ON_ALL_EXCEPT_FIRST_PAGE:
			borderOption = n;
			break;
		default:
			throw new IllegalArgumentException("Illigal Page Border Option:" + n);
		}
	}

	public int getBorderOption() {
		return this.borderOption;

	}

	// position: 0 top, 1 bottom, 2 left, 3 right; spacing is divided by 20
	public void setBorderSpacing(int s, int d) {
		// Integer division: 30 gives 1, 19 gives 0. Unknown positions are ignored here, while
		// getBorderSpacing throws for them.
		switch (d) {
		case PageBorder.TOP_BORDER:
			topBorderSpacing = (s / 20);
			break;
		case PageBorder.BOTTOM_BORDER:
			bottomBorderSpacing = (s / 20);
			break;
		case PageBorder.LEFT_BORDER:
			leftBorderSpacing = (s / 20);
			break;
		case PageBorder.RIGHT_BORDER:
			rightBorderSpacing = (s / 20);
			break;
		}
	}

	public int getBorderSpacing(int d) {
		switch (d) {
		case PageBorder.TOP_BORDER:
			return topBorderSpacing;
		case PageBorder.BOTTOM_BORDER:
			return bottomBorderSpacing;
		case PageBorder.LEFT_BORDER:
			return leftBorderSpacing;
		case PageBorder.RIGHT_BORDER:
			return rightBorderSpacing;
		default:
			throw new IllegalArgumentException("Illigal Page Spacing Option:"
					+ d);
		}

	}

	/**
	 * Calculates the headersHeight.
	 */
	void calculateHeaderHeight() {
		headersHeight = calculateViewsHeightForWidth(headerList, hdrYs);
	}

	/**
	 * Calculates the footersHeight.
	 */
	void calculateFooterHeight() {
		footersHeight = calculateViewsHeightForWidth(footerList, ftrYs);
	}

	/**
	 * Places the views left to right from the left margin across the text width (612 - 90 - 90 =
	 * 432 by default), wrapping into rows, and returns the y reached; an empty list returns 0.
	 * rowYs holds the tallest height per row, index row - 1, and is not cleared, so earlier values
	 * can only grow. One-element arrays carry state across drawDisplacedView calls.
	 */
	public int calculateViewsHeightForWidth(List views, List rowYs) {

		Dictionary docProps = getDocumentProperties();

		int height = ((Float) docProps.get("paperh")).intValue();
		int width = ((Float) docProps.get("paperw")).intValue();

		int margL = ((Float) docProps.get("margl")).intValue();
		int margR = ((Float) docProps.get("margr")).intValue();

		int[] nxtY = new int[1];
		int[] nxtX = new int[] { margL };
		int[] remWidthF = new int[] { width - margL - margR };

		Iterator itrFtr = views.iterator();

		int[] rowNumber = new int[] { 1 };
		while (itrFtr.hasNext()) {
			CharacterView[] view = new CharacterView[] { (CharacterView) itrFtr
					.next() };
			CharacterView[] viewRow = new CharacterView[] { view[0] };
			int pos = view[0].getStartOffset();
			float[] thisViewWidth = new float[] { viewRow[0]
					.getDisplacedTextPreferredSpan(0) };
			// Each call must move pos forward; the loop ends only when pos equals the view's end
			// offset.
			do {
				pos = drawDisplacedView(width, margL, margR, nxtX, nxtY,
						remWidthF, view, viewRow, pos, thisViewWidth,
						rowNumber, rowYs);
			} while (pos != view[0].getEndOffset());

		}
		return nxtY[0];

	}

	/**
	 * Three cases: the piece fits and stays on the row, it fills the row exactly and closes it, or
	 * it overflows and is broken at the remaining width with the rest carried to the next row.
	 */
	private int drawDisplacedView(int width, int margL, int margR, int[] nxtX,
			int[] nxtY, int[] remWidth, CharacterView[] view,
			CharacterView[] viewRow, int pos, float[] thisViewWidth,
			int[] rowNo, List rowYs) {
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(
				viewRow[0].getFont());
		int fontFactor = metrics.getDescent() - metrics.getHeight();
		if (thisViewWidth[0] < remWidth[0]) {
			Rectangle tempRect = new Rectangle();
			tempRect.x = nxtX[0];
			tempRect.y = nxtY[0] + fontFactor;
			tempRect.width = (int) thisViewWidth[0];
			tempRect.height = (int) viewRow[0].getPreferredSpan(View.Y_AXIS);
			if (rowNo[0] == 1) {
				nxtY[0] = Math.max(tempRect.height, nxtY[0]);
			}
			// A new row adds an entry, and an existing row keeps its tallest height.
			if (rowYs.size() < rowNo[0]) {
				rowYs.add(new Integer(tempRect.height));
			} else {
				rowYs.set(rowNo[0] - 1, new Integer(Math.max(
						((Integer) rowYs.get(rowNo[0] - 1)).intValue(),
						tempRect.height)));
			}
			pos = viewRow[0].getEndOffset();
			nxtX[0] = (int) (nxtX[0] + thisViewWidth[0]);
			remWidth[0] = (int) (remWidth[0] - thisViewWidth[0]);

		} else if (thisViewWidth[0] == remWidth[0]) {
			Rectangle tempRect = new Rectangle();
			tempRect.x = nxtX[0];
			tempRect.y = nxtY[0] + fontFactor;
			tempRect.width = (int) thisViewWidth[0];
			tempRect.height = (int) viewRow[0].getPreferredSpan(View.Y_AXIS);
			if (rowNo[0] == 1) {
				nxtY[0] = Math.max(tempRect.height, nxtY[0]);
			}

			if (rowYs.size() < rowNo[0]) {
				rowYs.add(new Integer(tempRect.height));
			} else {
				rowYs.set(rowNo[0] - 1, new Integer(Math.max(
						((Integer) rowYs.get(rowNo[0] - 1)).intValue(),
						tempRect.height)));
			}

			pos = viewRow[0].getEndOffset();

			nxtX[0] = margL;

			nxtY[0] = nxtY[0] + ((Integer) rowYs.get(rowNo[0] - 1))
					.intValue();

			remWidth[0] = width - margL - margR;

			rowNo[0]++;
		} else if (thisViewWidth[0] > remWidth[0]) {
			Rectangle tempRect = new Rectangle();
			tempRect.x = nxtX[0];
			tempRect.y = nxtY[0] + fontFactor;
			tempRect.width = remWidth[0];
			viewRow[0] = (CharacterView) view[0].breakView(View.X_AXIS, pos,
					0.0f, tempRect.width);
			tempRect.height = (int) viewRow[0]
					.getPreferredSpan(View.Y_AXIS);

			if (rowNo[0] == 1) {
				nxtY[0] = Math.max(tempRect.height, nxtY[0]);
			}
			if (rowYs.size() < rowNo[0]) {
				rowYs.add(new Integer(tempRect.height));
			} else {
				rowYs.set(rowNo[0] - 1, new Integer(Math.max(
						((Integer) rowYs.get(rowNo[0] - 1)).intValue(),
						tempRect.height)));
			}

			thisViewWidth[0] = thisViewWidth[0] - remWidth[0];

			pos = viewRow[0].getEndOffset();

			nxtX[0] = margL;

			nxtY[0] = nxtY[0] + ((Integer) rowYs.get(rowNo[0] - 1))
					.intValue();

			remWidth[0] = width - margL - margR;

			// The rest of the view from pos becomes the next row's piece, and its width is
			// measured again.
			viewRow[0] = (CharacterView) view[0].createFragment(pos, view[0]
					.getEndOffset());
			thisViewWidth[0] = viewRow[0].getDisplacedTextPreferredSpan(0);

			rowNo[0]++;
		}
		return pos;
	}

}
