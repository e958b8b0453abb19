/*
 * Implements java.awt.Graphics for PDF output by turning text, line and image drawing calls into
 * structure objects that are added to the current JPDFPage. setPDFPage must be called before any
 * call that emits an object, since those methods and setDelayMode reach the page directly. In
 * delay mode, strings and lines are queued in a vector instead and handed to the page in order by
 * flush. drawChars buffers adjacent characters into runs and relies on flush to emit the last run.
 * Font state (AWT font, metrics and the printer's resource ID) is kept in step by setFont and
 * passed into each string object.
 */
package com.lanlelio.viewer.mspdf.writer;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.structure.JPDFImage;
import com.lanlelio.viewer.mspdf.structure.JPDFLine;
import com.lanlelio.viewer.mspdf.structure.JPDFObject;
import com.lanlelio.viewer.mspdf.structure.JPDFPage;
import com.lanlelio.viewer.mspdf.structure.JPDFString;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

/**
 * <p>Title: JPDFGraphics.java</p>
 * <p>Description: PDF Graphics Object Class </p>
 *
 */

public class JPDFGraphics extends Graphics {
    /**
     * Target page; it stays null until setPDFPage is called.
     */
    private JPDFPage m_Page;
    private Font m_Font;
    private AffineTransform m_Transform;
    private Color m_Color;
    /**
     * Resource ID the printer gives for the PDF base-font name derived in setFont, passed into
     * each JPDFString along with the AWT font.
     */
    private int m_iCurrentFontID;
    private JPDFPrinter m_Parent;
    private JPDFXRefTable m_XRefTable;
    private JPDFOutputStream m_Output;
    /**
     * Toolkit metrics for m_Font, refreshed together with it in setFont and setDefaultFont.
     */
    private FontMetrics m_FontMetrics;
    /**
     * When true, drawString, drawStrings and drawLine queue their objects in m_Strings instead of
     * adding them to the page, until flush.
     */
    private boolean m_isDelay;
    private Vector m_Strings;

    /**
     * Starts with 17pt plain Courier in black and the printer's Courier resource ID; no page is
     * set here.
     */
    public JPDFGraphics(JPDFPrinter printer, JPDFXRefTable xref, JPDFOutputStream output){
        m_Strings = new Vector();
        m_Parent = printer;
        m_XRefTable = xref;
        m_Output = output;
        setDefaultFont();
        m_iCurrentFontID = m_Parent.getResourceID("Courier");
    }

    /**
     * Hands the shared cross-reference table and output stream to the page, so the objects it
     * receives can be written.
     */
    public void setPDFPage(JPDFPage page){
        m_Page = page;
        m_Page.setXRefTable(m_XRefTable);
        m_Page.setOutputStream(m_Output);
    }

    public Graphics create(){
        return null;
    }

    public void clearRect(int x,int y,int width,int height){
    }

    public void clipRect(int x,int y,int width,int height){
    }

    public void copyArea(int x,int y,int width,int height,int dx,int dy){
    }

    public void dispose(){
    }

    public void drawArc(int x,int y,int width,int height,int startAngle,int arcAngle){
    }

    /**
     * The image and position are not used; the new image object is given whatever was last passed
     * to setData, and pageObj is null until setData is called.
     */
    public boolean drawImage(Image img,int x,int y,Color bgcolor,ImageObserver observer){
		JPDFImage pdfImg = new JPDFImage();
		pdfImg.setPageData(pageObj);
		m_Page.addObject(pdfImg);
		return true;
    }

    /**
     * Only this overload copies the page dimension into the image object.
     */
    public boolean drawImage(Image img,int x,int y,ImageObserver observer){
        JPDFImage pdfImg = new JPDFImage(img,x,y);
        pdfImg.setDimension(m_Page.getDimension());
        m_Page.addObject(pdfImg);
        return true;
    }

    public boolean drawImage(Image img,int x,int y,int width,int height,Color bgcolor,ImageObserver observer){
        JPDFImage pdfImg = new JPDFImage(img,x,y,width,height);
        m_Page.addObject(pdfImg);
        return true;
    }

    public boolean drawImage(Image img,int x,int y,int width,int height,ImageObserver observer){
        JPDFImage pdfImg = new JPDFImage(img,x,y,width,height);
        m_Page.addObject(pdfImg);
        return true;
    }

    /**
     * Returns true without adding anything to the page.
     */
    public boolean drawImage(Image img,int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,Color bgcolor,ImageObserver observer){
        return true;
    }

    public boolean drawImage(Image img,int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,ImageObserver observer){
        return true;
    }

    /**
     * Lines follow delay mode like strings, so queued lines and strings keep their relative order.
     */
    public void drawLine(int x1,int y1,int x2,int y2){
        JPDFLine pdfLine = new JPDFLine(x1,y1,x2,y2);
        if(m_isDelay)
            m_Strings.add(pdfLine);
        else
            m_Page.addObject(pdfLine);
    }

    public void drawOval(int x,int y,int width,int height){
    }

    public void drawPolygon(int[] xPoints,int[] yPoints,int nPoints){
    }

    public void drawPolyline(int[] xPoints,int[] yPoints,int nPoints){
    }

    public void drawRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight){
    }

    public void drawString(AttributedCharacterIterator iterator,int x,int y){
    }

    public void drawString(String str,int x,int y){
        // The font ID, color, transform and font are taken as they are at call time, so a later
        // setFont or setColor changes only strings drawn afterwards.
        JPDFString pdfStr = new JPDFString(str,x,y,m_iCurrentFontID,m_Color,m_Transform,m_Font);

        if(m_isDelay)
            m_Strings.add(pdfStr);
        else
            m_Page.addObject(pdfStr);
    }

    /**
     * State of the run built by drawChars: pendingRun holds its text, runX and runY its start,
     * prevX the x of the last character added.
     */
    private String pendingRun = "";
	private int runX = -1;
	private int runY = -1;
	private int prevX = -1;
	/**
	 * prevFont is the font of the last character handled; after a font change tempFont holds the
	 * font of the pending run and fontChange marks that the run must be drawn in it.
	 */
	private Font tempFont,changeFont,prevFont;
	private boolean fontChange = false;

    /**
     * Collects characters drawn next to each other on the same line into one
     * string and draws it once the position or font changes.
	 */
	public void drawChars(char[] data,int offset,int length,int x,int y) {
	    // A runX of -1 means no run is pending, so the font comparison is seeded with the current
	    // font.
	    if(runX == -1)
			prevFont = m_Font;
		String str = new String(data,offset,length);
		if(prevFont.equals(m_Font)) {
		    // A character extends the pending run only on the same baseline, in the same font and
		    // when its x lies within one space width of the previous character's x; otherwise the
		    // run is drawn and a new one starts.
		    if(runY == y && Math.abs(x-prevX)<getFontMetrics().charWidth(' ') && !fontChange) {
			    // For example, with a space width of 10, a character at x 108 after one at x 100
			    // joins the run, while one at x 125 starts a new run.
			    pendingRun += str;
		    }
		    else {
				// The pending run belongs to the previous font, so that font is set before
				// drawString captures it, and the current font is then set again.
				if(fontChange) {
				    fontChange = false;
				    m_Font = tempFont;
				    setFont(m_Font);
				    pendingRun = validString(pendingRun);
                    drawString(pendingRun,runX,runY);
					setFont(prevFont);
				}
				else {
				    setFont(m_Font);
				    pendingRun = validString(pendingRun);
					// When the gap is wider than the width the metrics report for '\b', leading
					// and trailing whitespace is trimmed from the finished run.
					if(Math.abs(x-prevX)>getFontMetrics().charWidth('\b'))
					{
					    pendingRun = pendingRun.trim();
					}
                    drawString(pendingRun,runX,runY);
				}
				// The current characters become the next run, starting at their own position.
				runX = x;
				runY = y;
				pendingRun = str;
		    }
			prevX = x;
			// Recorded so the next call can detect a font change.
			prevFont = m_Font;
		}
		else {
			// The old font is saved and the call repeats; prevFont now equals m_Font, so the
			// repeat takes the first branch, and fontChange forces the pending run out in
			// tempFont.
			fontChange = true;
			tempFont = prevFont;
			prevFont = m_Font;
			drawChars(data,offset,length,x,y);
		}
	}

    public Object pageObj;

	public String validString(String temp) {

		int start = 0;

		StringBuffer sb = new StringBuffer();
		// PDF literal strings are delimited by parentheses, so each one, and each backslash, is
		// escaped with a backslash, e.g. "f(x)" becomes "f\(x\)". Text without them is returned
		// unchanged.
		if( temp.indexOf("(") == -1 && temp.indexOf(")")== -1 && temp.indexOf("\\")== -1)
		{
			return temp ;
		}
		for(int i=0;i<temp.length();i++) {
			if(temp.charAt(i) == '(' || temp.charAt(i) == ')' || temp.charAt(i) == '\\') {
				sb.append('\\');
				sb.append(temp.charAt(i));
			}
			else {
				sb.append(temp.charAt(i));
			}
		}

		return sb.toString();

	}

	public void flush() {
       // The pending run is drawn before the queue is emptied, so in delay mode it is queued too
       // and reaches the page. Resetting runX makes the next drawChars re-seed its font.
       if(pendingRun!=null && !pendingRun.equals("")) {
            drawString(validString(pendingRun),runX,runY);
            pendingRun = "";
            runX = -1;
		}
        if(m_isDelay) {
            int length = m_Strings.size();
            for(int i = 0;i < length;i++)
                m_Page.addObject((JPDFObject)m_Strings.elementAt(i));
            m_Strings.removeAllElements();
        }
    }

    public void drawStrings(Vector strings,int x,int y){
        // Builds one string object from a vector of pieces, passing the font size instead of the
        // Font itself.
        JPDFString pdfStr = new JPDFString(strings,x,y,m_iCurrentFontID,m_Color,m_Transform,m_Font.getSize());

        if(m_isDelay)
            m_Strings.add(pdfStr);
        else
            m_Page.addObject(pdfStr);
    }

    public void fillArc(int x,int y,int width,int height,int startAngle,int arcAngle){
    }

    public void fillOval(int x,int y,int width,int height){
    }

    public void fillPolygon(int[] xPoints,int[] yPoints,int nPoints){
    }

    public void fillRect(int x,int y,int width,int height){
    }

    public void fillRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight){
    }

    public Shape getClip(){
        return null;
    }

    public Rectangle getClipBounds(){
        return null;
    }


    public Color getColor(){
        return m_Color;
    }


    public Font getFont(){
        return m_Font;
    }


    public FontMetrics getFontMetrics(Font f){
        // Returns the metrics of the current font whatever font is passed.
        return m_FontMetrics;
    }

    public void setClip(int x,int y,int width,int height){
    }

    public void setClip(Shape clip){
    }

    public void setColor(Color c){
        m_Color = c;
    }

    public void setFont(Font font){
        // A null font leaves the current font and resource ID unchanged.
        if(font == null)
            return;
        // A name outside isSupportedFont falls back to 17pt plain Courier and the Courier resource
        // ID.
        if(!isSupportedFont(font)){
            setDefaultFont();
            m_iCurrentFontID = m_Parent.getResourceID("Courier");
            return;
        }
        String name = font.getName();
        if(name.equals("Courier New"))
            name = "Courier";
        else if(name.equals("Times New Roman"))
            name = "Times";
        else if(name.equals("Arial"))
            name = "Helvetica";
        m_Font = font;
        m_FontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_Font);
        // Symbol, ZapfDingbats and Times-Roman keep their names without a style suffix.
        if(!(name.equals("Symbol") || name.equals("ZapfDingbats") || name.equals("Times-Roman"))){
            String styleOblique = "Oblique";
            if(name.equals("Times"))
                styleOblique = "Italic";
            font.getStyle();
            // For example, bold italic Arial becomes Helvetica-BoldOblique, italic Times New Roman
            // becomes Times-Italic, and plain Times becomes Times-Roman.
            if(font.isBold()){
                if(font.isItalic())
		            name += "-Bold" + styleOblique;
		        else
                    name += "-Bold";
	        }
	        else {
                if(font.isItalic())
                    name = name + "-" + styleOblique;
                else if(name.equals("Times") && font.isPlain())
		            name = "Times-Roman";
            }
        }
        m_iCurrentFontID = m_Parent.getResourceID(name);

    }

    public boolean isSupportedFont(Font font){
        // Names are matched exactly and case-sensitively against these nine, including the three
        // AWT names that setFont maps to PDF base fonts.
        String name = font.getName();
        if(name.equals("Courier"))
            return true;
        if(name.equals("Times-Roman"))
            return true;
        if(name.equals("Times"))
            return true;
        if(name.equals("Helvetica"))
            return true;
        if(name.equals("Symbol"))
            return true;
        if(name.equals("ZapfDingbats"))
            return true;
        if(name.equals("Times New Roman"))
            return true;
        if(name.equals("Courier New"))
            return true;
        if(name.equals("Arial"))
            return true;
        return false;
    }

    public void setPaintMode(){
    }

    public void setXORMode(Color c1){
    }

    public void translate(int x,int y){
    }

    public void setTransform(AffineTransform transform){
        m_Transform = transform;
    }

    public void setDelayMode(boolean isDelay){
        // The page is also told whether to ignore user mode, so setPDFPage must come first.
        m_isDelay = isDelay;
        m_Page.ignoreUserMode(isDelay);
    }

    public void setPageDimensions(Dimension dim){
        m_Page.setDimension(dim);
    }

    private void setDefaultFont(){
        // m_iCurrentFontID is not changed here, so each caller sets the Courier resource ID after
        // this.
        m_Font = new Font("Courier",Font.PLAIN,17);
        m_FontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_Font);
        m_Color = Color.black;
    }

    public void setData(Object page){
        // Stores the object that the drawImage overload taking a background color attaches to each
        // new image.
        pageObj=page;
    }
}
