/*
 * Renders a range of document pages to PDF by acting as the Printable that a JPDFPrinter drives,
 * fetching each page through an MSTechDocumentEngine. Callers construct it, call the Document form
 * of setPrintParams, and then call write, which starts the printer; the printer then calls print
 * once per page index. print chooses a drawing path from the engine's file type and then frees the
 * page's memory. Most paths load the page, draw its image at scale 1.0 and rotation 0, and mark it
 * with a red cross. The wrongFormat flag carries over between print calls.
 */
package com.lanlelio.viewer.mstech;

import com.lanlelio.viewer.mspdf.writer.JPDFGraphics;
import com.lanlelio.viewer.mspdf.writer.JPDFPrinter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.OutputStream;
import java.util.Vector;

public class MSTechPDFInterface implements Printable
{

    public Document m_Document;

    private Page m_Page;

    /**
     * One-based, inclusive page numbers; print adds its zero-based page index to m_iStartPage.
     */
    private int m_iStartPage, m_iEndPage;

    private MSTechDocumentEngine m_Engine;

    private int m_iFileType;

    private double m_dScale = 1.0;

    private int m_iRotation = 0;

    private boolean m_isEnhance, m_isInvert,m_isWithAnnotations;

    private OutputStream m_Output;
    
    /**
     * No code here sets this back to false, so once set it applies to every later print call on
     * this instance.
     */
    private boolean wrongFormat = false;
    
    /**
     * When true, type 2 and type 3 pages are drawn from a decoded image first.
     */
    private boolean forcedConvert;

    public MSTechPDFInterface( MSTechDocumentEngine engine,boolean withAnnotation,boolean convert)
    {
        m_Engine = engine;
        m_isWithAnnotations = withAnnotation;
        forcedConvert = convert;
    }

    public void setOutputStream( OutputStream output )
    {
        m_Output = output;
    }

    public void setPrintParams( int startPage, int endPage, Document doc )
    {
        m_iStartPage = startPage;
        m_iEndPage = endPage;
        m_Document = doc;
    }

    /**
     * m_iFirstPage is zero-based, so a start page of 3 gives 2. The stream passed here replaces
     * any stream given to setOutputStream.
     */
    public void write( OutputStream output )
    {
        m_Output = output;
        JPDFPrinter writer = new JPDFPrinter(m_Output,m_Document, m_isWithAnnotations);
        writer.m_iFirstPage = m_iStartPage - 1;
        writer.setPrintable(this);
        writer.print();
    }

    /**
     * Stores a Page but leaves m_Document unchanged, and print reads pages only through
     * m_Document.
     */
    public void setPrintParams( int startPage, int endPage, Page page )
    {
        m_iStartPage = startPage;
        m_iEndPage = endPage;
        m_Page = page;
    }

    /**
     * annot replaces the annotation flag given to the constructor. enhance and invert reach the
     * engine only on the type 2, type 3 and default paths.
     */
    public void setPageRepresentations( double scale, int rot, boolean enhance,
            boolean invert,boolean annot )
    {
        m_dScale = scale;
        m_iRotation = rot;
        m_isEnhance = enhance;
        m_isInvert = invert;
        m_isWithAnnotations = annot;
    }

    @Override
    public int print( Graphics g, PageFormat pf, int pageNumber )
            throws MSTViewerException
    {

        // With start 3 and end 5, indexes 0 to 2 give pages 3 to 5, and index 3 gives 6, which
        // ends printing.
        int currentPage = m_iStartPage+pageNumber;
        if(currentPage >  m_iEndPage)
            return Printable.NO_SUCH_PAGE;
        
        int pageType = m_Engine.getFileType(m_Document, currentPage);
        Object page = null;
        Image img = null;
        g.setColor(Color.red);
        try
        {
        switch(pageType)
        {
	        case 2:
	            page = m_Engine.loadPage(m_Document, currentPage);
	            Page pageObj = (Page)page;
	            int no_Of_Strips=pageObj.no_Of_Strips;
	            // The test below still runs after this block, so a page that also meets it is
	            // fetched and drawn a second time.
	            if(forcedConvert) {
	            	img = m_Engine.getPageImage(page, 0,1.0,m_isEnhance,m_isInvert, m_isWithAnnotations);
	            	g.drawImage(img,0,0,null);
	            	returnGraphicsWithCrossMark(g, page);
	            }
	            // && binds tighter than ||, so this reads as (strips >= 1 and compression not 1)
	            // or any of the listed compression or photometric values. A one-strip page with
	            // compression 1 and photometric 0 therefore takes the else path.
	            if (no_Of_Strips >= 1 && pageObj.Compression != 1   || pageObj.Compression==2 || pageObj.Compression==7 || pageObj.Compression==32773 || pageObj.nPhotometric == 2 || pageObj.nPhotometric==3 || pageObj.nPhotometric == 5 ||pageObj.Compression==34661)
            	{
            		img = m_Engine.getPageImage(page, 0,1.0,m_isEnhance,m_isInvert, m_isWithAnnotations);
            		g.drawImage(img,0,0,null);
            		returnGraphicsWithCrossMark(g, page);
                }
            	else
                {
                	((JPDFGraphics)g).setData(page);
                	// The Page itself reaches the PDF graphics through setData above; img here is
                	// null unless forcedConvert set it.
                	g.drawImage(img,0,0,null, null);
                }
            
	            break;
	        case 3:
	        	try{
		            // This early return skips the releaseMemory and flush that follow the switch.
		            if (forcedConvert) {
		            	page = m_Engine.loadPage(m_Document, currentPage);
		            	img = m_Engine.getPageImage(page, 0, 1.0, m_isEnhance, m_isInvert,m_isWithAnnotations);
		            	g.drawImage(img,0,0,null);
		            	return Printable.PAGE_EXISTS;
		            }
		            // wrongFormat becomes true after the first page of this type, so only that
		            // page goes through parseIOCA. Later pages take the path below, which always
		            // draws without annotations. Both inner branches draw, release memory, flush
		            // and return early.
		            if (!wrongFormat) {
		            	try {
		            		// The Page from parseIOCA is used only for the compression test; both
		            		// outcomes reload the page with loadPage before drawing it.
		            		page = m_Engine.parseIOCA(m_Document, currentPage);
		            		Page pageObj1 = (Page) page;

	                    if ((pageObj1.m_Ifd.nCompression == 131)
	                            || (pageObj1.m_Ifd.nCompression == 1)
	                            || (pageObj1.m_Ifd.nCompression == 130)) {
		            			throw new WrongFormat();
		            		}
		            		page = m_Engine.loadPage(m_Document, currentPage);
		            		img = m_Engine.getPageImage(page, 0, 1.0, m_isEnhance,
		            				m_isInvert,m_isWithAnnotations);
		            		g.drawImage(img,0,0, null);
		            		releaseMemory(currentPage - 1);
		            		((JPDFGraphics)g).flush();
		            		wrongFormat = true;
		            		return Printable.PAGE_EXISTS;
		            	}
		            	catch(WrongFormat e) {
		            		page = m_Engine.loadPage(m_Document, currentPage);
		            		img = m_Engine.getPageImage(page, 0, 1.0, m_isEnhance,
		            				m_isInvert, m_isWithAnnotations);
		            		g.drawImage(img,0,0, null);
		            		releaseMemory(currentPage - 1);
		            		((JPDFGraphics)g).flush();
		            		wrongFormat = true;
		            		return Printable.PAGE_EXISTS;
		            	}
		            }
		            page = m_Engine.loadPage(m_Document, currentPage);
            		img = m_Engine.getPageImage(page, 0, 1.0, m_isEnhance,
            				m_isInvert, false);
            		g.drawImage(img, 0, 0, null);
            		returnGraphicsWithCrossMark(g, page);
	            	break;
	        	}
	        	catch(Throwable e) {
	        		// Errors rethrown here reach the outer catch, which wraps them in
	        		// MSTViewerException.
	        		throw e;
	        	}

	        case 6:
                Vector vec = m_Engine.loadTextPage(m_Document, currentPage,g);
                java.awt.geom.AffineTransform af = new  java.awt.geom.AffineTransform();
                // Stretches text vertically by 1.12111 before the strings are drawn at offset (5,
                // 15).
                af.scale(1.0,1.12111);
                ((JPDFGraphics)g).setTransform(af);
                ((JPDFGraphics)g).drawStrings(vec,5,15);
                break;
            case 9:
                page = m_Engine.loadPage(m_Document, currentPage);
                // Types 9 and 10 pass false for both enhance and invert.
                img = m_Engine.getPageImage(page,0,1.0,false,false,m_isWithAnnotations);
                g.drawImage(img,0,0,null);
                returnGraphicsWithCrossMark(g, page);
                break;
            case 10:
                ((JPDFGraphics)g).setDelayMode(true);
                // Delay mode is on and the engine holds g before this page draws anything;
                // loadTextPage below also receives g.
                m_Engine.setGraphics(g);
                page = m_Engine.loadPage(m_Document, currentPage);
                img = m_Engine.getPageImage(page, 0, 1.0, false, false,m_isWithAnnotations);
                g.drawImage(img,0,0,null);
                returnGraphicsWithCrossMark(g, page);
                vec = m_Engine.loadTextPage(m_Document, currentPage,g);
                break;
            default:
                page = m_Engine.loadPage(m_Document, currentPage);
                img = m_Engine.getPageImage(page,0,1.0,m_isEnhance,m_isInvert,m_isWithAnnotations);
                g.drawImage(img,0,0,null);
                returnGraphicsWithCrossMark(g, page);
                break;
        } //switch
        // Converts the one-based page number to the zero-based vector index, for example page 3 to
        // 2. This line runs only when the switch ends without returning.
        releaseMemory(currentPage - 1);
        }catch(Throwable e)
        {
        	e.printStackTrace();
            // Any failure, including errors, is printed and rethrown wrapped, so the flush below
            // does not run for that page.
            throw new MSTViewerException("Error Converting Page.", e);
        }
        ((JPDFGraphics)g).flush();
        return Printable.PAGE_EXISTS;
         
    }
    
    
    /**
     * Draws both diagonals of the box from (0, 0) to the page's ImageWidth and ImageHeight, for
     * example (0,0)-(800,600) and (0,600)-(800,0). It leaves g set to red and returns the same g.
     */
    public Graphics returnGraphicsWithCrossMark(Graphics g,Object pageObj){
    	Page pageObject=(Page)pageObj;
    	g.setColor(Color.RED);
        g.drawLine(0,0,pageObject.ImageWidth, pageObject.ImageHeight);
        g.drawLine(0,pageObject.ImageHeight, pageObject.ImageWidth,0);
        return g;
    }

    /**
     * Drops the decoded image, the compressed data and the loaded flag at zero-based index pageNo,
     * so the page reloads if it is used again. pageNo must be a valid index. For a page of file type 3 it
     * also frees the part's memory and clears the image data of every page in the engine's list,
     * not only this one.
     */
    public void releaseMemory(int pageNo) {
        ((Page) m_Document.pages.elementAt(pageNo)).ImageBuffer = null;
        ((Page) m_Document.pages.elementAt(pageNo)).m_isLoaded = false;
        ((Page) m_Document.pages.elementAt(pageNo)).compData = null;

        if (((Page) m_Document.pages.elementAt(pageNo)).nFileType == MSTechDocumentEngine.MODCA_FORMAT) {
            // The list walked below comes from the engine's m_LastModca document, not from this
            // page's m_Part.
            MSPage temp_msPage = (m_Engine.m_LastModca.m_pDocument.m_pPages);

            ((MSModca) (((Page) m_Document.pages.elementAt(pageNo)).m_Part)).freeMemory(pageNo);
            ((MSModca) (((Page) m_Document.pages.elementAt(pageNo)).m_Part)).freePageMemory(pageNo);
            while(temp_msPage != null){
                temp_msPage.m_IfdBlock.pu8ImageData = null;
                if(temp_msPage.m_img!= null){
                    temp_msPage.m_img = null;
                }
               temp_msPage = temp_msPage.m_pNext;
            }
               
        }

    }
}
