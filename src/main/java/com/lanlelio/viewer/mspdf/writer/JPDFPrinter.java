/*
 * Writes the pages printed by a Printable as a PDF stream. print() first registers the document's
 * fonts and the standard 14 fonts. It then writes the header, catalog (object 1), procset (object
 * 3) and one font object per registered font from object 4. Next it drives the Printable page by
 * page through a JPDFGraphics and writes each page object, or buffers the pages of text files and
 * writes them after the loop. It ends with the pages tree (object 2), the xref table and the
 * trailer. Object numbers come in sequence from m_iCurrentObjectNumber, which the resource, page
 * and annotation writers all advance.
 */
package com.lanlelio.viewer.mspdf.writer;

import com.lanlelio.viewer.mspdf.annotations.JPDFAnnotations;
import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.structure.JPDFPage;
import com.lanlelio.viewer.mspdf.util.JPDFConstants;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mstech.CModcaFont;
import com.lanlelio.viewer.mstech.Document;
import com.lanlelio.viewer.mstech.MSAnnotation;
import com.lanlelio.viewer.mstech.MSTechDocumentEngine;
import com.lanlelio.viewer.mstech.Page;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * PrinterJob that writes the printed pages of a document as a PDF file.
 * @see java.awt.print.PrinterJob
 * @see com.lanlelio.viewer.mspdf.structure.JPDFPage
 */
public class JPDFPrinter extends PrinterJob
{
	// The PDF Writer class uses these to build standard objects.
	private PageFormat	m_DefaultPageFormat;
	private String		m_sJobName;
	private String		m_sUserName;
	/**
	 * Set by cancel() and checked once per page loop, so a cancel takes effect before the next
	 * page.
	 */
	private boolean		m_isCancelled;
	/**
	 * When set, it supplies each page's format and Printable, and a known page count bounds the
	 * loop.
	 */
	private Pageable	m_Pageable;
	private Printable	m_Printable;
	private int			m_iNumberOfPages;

	/**
	 * Holds text-file pages between drawing and writePages; it is unused for other files.
	 */
	private Vector m_Pages;

	/**
	 * Becomes true after setPageable or setPrintable with a format, and is passed to every
	 * JPDFPage.
	 */
	private boolean m_isUserMode;

	// These are boilerplate document object reference numbers
	private int m_iCatalogNumber	= 1;
	/**
	 * Referenced by the catalog and every page before the pages tree itself is written last.
	 */
	private int m_iPagesNodeNumber	= 2;
	private int m_iProcSetNumber	= 3;

	// These are for the resources dictionary
	private int m_iResourceStartNumber = 4;
	/**
	 * Next free object number: after writeResources it is 4 plus the font count, and each page
	 * write adds the number of objects it used.
	 */
	private int m_iCurrentObjectNumber;
	/**
	 * Object number of each written page, in order; it becomes the Kids array and Count of the
	 * pages tree.
	 */
	private int[] PageObjectNumbers;
	/**
	 * Font names in registration order: index i has object number 4+i and resource name /F(4+i).
	 */
	private Vector  m_ResourceIds;
	/**
	 * Always equals m_ResourceIds.size(), since getResourceID grows both together; writeResources
	 * writes this many font objects.
	 */
	private int m_iNumberOfResources;

	private JPDFXRefTable m_XRefTable;
	private JPDFOutputStream m_OutputStream;

	/**
	 * These are static, so setPrintable with a format changes the default size for every instance.
	 */
	private static int DEFAULT_PAGE_WIDTH	= 800;
	private static int DEFAULT_PAGE_HEIGHT	= 1100;

	// These are for the file trailer
	private long m_lXTableOffset;

	// Properties used to configure the encoding
	private static Properties m_pProperties = null;

	/**
	 * Must be set before print(), which reads nTotPages, nFileType and pages from it.
	 */
	public Document m_Document;

	/**
	 * Index in m_Document.pages of the first page printed: print's pageNumber 0 is that page.
	 */
	public int m_iFirstPage;

    /**
     * Graphics context the pages are printed into.
     */
    JPDFGraphics m_graphics;
    /**
     * Only the three-argument constructor sets this, so the other constructors write no
     * annotations.
     */
    private boolean m_isWithAnnotations;

	/**
	 * True while printing a document whose nFileType[0] is 6; it is reset to false whenever
	 * print() returns.
	 */
	private boolean m_bIsTextFile = false;

	/**
	 * Leaves m_Document null, so the public field must be assigned before print().
	 */
	public JPDFPrinter(OutputStream output)
	{
		m_DefaultPageFormat = new PageFormat();
		m_sJobName			= "MSTech PDF Print";
		m_sUserName			= "MSTech";

		m_OutputStream = new JPDFOutputStream(output);
		m_XRefTable = new JPDFXRefTable();
		m_ResourceIds = new Vector();

		m_Pages = new Vector();
	}

	public JPDFPrinter(OutputStream output,Document doc)
	{
		m_DefaultPageFormat = new PageFormat();
		m_sJobName			= "MSTech PDF Print";
		m_sUserName			= "MSTech";

		m_OutputStream		= new JPDFOutputStream(output);
		m_XRefTable			= new JPDFXRefTable();
		m_ResourceIds		= new Vector();
		m_Pages				= new Vector();

		m_Document			= doc;
	}

	public JPDFPrinter(OutputStream output,Document doc,boolean withAnnotation)
	{
		m_DefaultPageFormat = new PageFormat();
		m_sJobName			= "MSTech PDF Print";
		m_sUserName			= "MSTech";

		m_OutputStream		= new JPDFOutputStream(output);
		m_XRefTable			= new JPDFXRefTable();
		m_ResourceIds		= new Vector();
		m_Pages				= new Vector();

		m_Document			= doc;
		m_isWithAnnotations	= withAnnotation;
	}

	// Registers the standard 14 PDF fonts as resources.

	private void writeAllFont()
	{
		 // Each call adds a name only if it is absent, so a font the document already uses keeps
		 // its lower number.
		 getResourceID("Times-Roman");
		 getResourceID("Times-Bold");
		 getResourceID("Times-Italic");
		 getResourceID("Times-BoldItalic");
		 getResourceID("Helvetica");
		 getResourceID("Helvetica-Bold");
		 getResourceID("Helvetica-Oblique");
		 getResourceID("Helvetica-BoldOblique");
		 getResourceID("Courier");
		 getResourceID("Courier-Bold");
		 getResourceID("Courier-Oblique");
		 getResourceID("Courier-BoldOblique");
		 getResourceID("Symbol");
		 getResourceID("ZapfDingbats");
	}

	@Override
	public void print()
	{
		JPDFGraphics graphics;

		PageFormat pf;
		int width = 0;
		int height = 0;

		JPDFPage page = null;
		int retCode = 0;
		int pageNumber = 0;
		int tempRotation = 0;

		// The graphics gets the same xref table and output stream, so anything it writes goes into
		// this file's object sequence.
		graphics = new JPDFGraphics(this, m_XRefTable, m_OutputStream);
		m_graphics = graphics;
		m_isCancelled = false;
		// Sized for the whole document, then trimmed after the loop to the pages actually written.
		PageObjectNumbers = new int[m_Document.nTotPages];

		if(m_Document.nFileType[0] == 6)
			m_bIsTextFile = true;

		// Register the fonts used by the document
		Iterator it = CModcaFont.fontSet.iterator();
		while(it.hasNext())
			getResourceID((String)it.next());

		writeAllFont();
		// All fonts must be registered before writeResources, because the font objects are written
		// only once, here. On failure nothing further is written.
		try   // Write out the pdf-specific boilerplate.
		{
			writeHeader();
			writeCatalog();
			writeProcSet();
			writeResources();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			m_bIsTextFile = false;
			return;
		}

		// Print pages until the printable reports no such page, fails, or the job is cancelled.
		while(!m_isCancelled)
		{
			pf = null;
			if (m_Pageable != null)
			{
				// With an unknown count, the loop runs until the Printable returns NO_SUCH_PAGE.
				if (m_Pageable.getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES
					&& pageNumber >= m_Pageable.getNumberOfPages())
					break;
				pf = m_Pageable.getPageFormat(pageNumber);
				m_Printable = m_Pageable.getPrintable(pageNumber);
			}
            if (pf == null)
			{
				pf = m_DefaultPageFormat;
			}

			// Past the end of the document's page list, width and height keep the previous page's
			// values, or 0 on the first pass, which selects the default.
			if(m_iFirstPage + pageNumber < m_Document.pages.size())
			{
				width = ((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).ImageWidth;
				height = ((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).ImageHeight;
			}
            // For example, a text file always gets 800 by 1100 unless setPrintable with a format
            // replaced those defaults.
            if (((m_Document.nFileType[0] == 6)
				|| (width == 0) || (height == 0)) == true)
			{
				width = DEFAULT_PAGE_WIDTH;
				height = DEFAULT_PAGE_HEIGHT;
			}

			MSTechDocumentEngine.finalPDFWidth = width;
			MSTechDocumentEngine.finalPDFHeight = height;
			page = new JPDFPage(width, height, m_isUserMode, m_iPagesNodeNumber);
			graphics.setPDFPage(page);
			// The rotation goes on the PDF page and is cleared on the document page while drawing,
			// so the drawing itself is unrotated. It is put back after the print call unless that
			// call fails.
			if(m_iFirstPage + pageNumber < m_Document.pages.size())
			{
				page.setRotation(((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).m_iRotation);
				tempRotation = ((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).m_iRotation;
				((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).m_iRotation = 0;
			}

			try
			{
				retCode = m_Printable.print(graphics, pf, pageNumber);
				if (retCode == Printable.NO_SUCH_PAGE) {
					if(m_iFirstPage + pageNumber < m_Document.pages.size())
						((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).m_iRotation = tempRotation;
					break;
				}
				// After drawing, the PDF page takes the image size of the document page, which may
				// differ from the size chosen above. Text pages have no image size and keep the
				// default one.
				if (!m_bIsTextFile)
				{
					page.m_iHeight = ((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).ImageHeight;
					page.m_iWidth = ((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).ImageWidth;
				}
				((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber)).m_iRotation = tempRotation;
				// writePage receives a 1-based position in the range; pageNumber is incremented only
				// after the page has been handled, so it counts the pages written.

				if(m_bIsTextFile)
				{
					m_Pages.add(page);
				}
				else
					writePage(page,pageNumber + 1);
				pageNumber++;
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
				break;
			}

		}

		// For example, with nTotPages 10 and 3 pages written, Kids and Count list only those 3.
		// Text files rebuild the array in writePages.
		if(!m_bIsTextFile && pageNumber < PageObjectNumbers.length)
		{
			int[] written = new int[pageNumber];
			System.arraycopy(PageObjectNumbers, 0, written, 0, pageNumber);
			PageObjectNumbers = written;
		}
		try
		{
			if(m_bIsTextFile)
				writePages();
			writePagesNode();

			// The offset is taken before the table is written, so startxref points at its first
			// byte.
			m_lXTableOffset = m_OutputStream.getOffset();
			m_XRefTable.write(m_OutputStream);
			writeTrailer();
		}
		catch(Throwable ex){}
		m_bIsTextFile = false;
	}

	/**
	 * For each buffered page it walks the annotations of the document page at the same index. For
	 * types 14, 15 and 1 it sets the graphics font, or substitutes Helvetica with the same style
	 * and size when the font is unsupported. Errors on a page are ignored.
	 */
	private void writeAnnotationFont() throws Exception
	{

		int numberofpages = m_Pages.size();
		JPDFPage page = null;
		for (int i=0; i<numberofpages; i++) {
			page = (JPDFPage)m_Pages.elementAt(i);
			try
			{
				MSAnnotation annObj = ((Page) m_Document.pages.elementAt(i)).m_pAnn;
				while(annObj != null)
				{
					if((annObj.m_nType == (byte) 14) || (annObj.m_nType == (byte) 15) || (annObj.m_nType == (byte) 1))
					{
						if(m_graphics.isSupportedFont(annObj.getFont()))
							m_graphics.setFont(annObj.getFont());
						else
						{
							Font tempFont = new Font("Helvetica",annObj.getFont().getStyle(),annObj.getFont().getSize());
							m_graphics.setFont(tempFont);
						}
					}
					annObj = annObj.m_pNext;
				}
			}
			catch(Exception ex)
			{
			}
		}
	}


	// The PDF version is fixed.  Always writes "%PDF-1.3".

	private void writeHeader() throws Exception
	{
		String header = "%PDF-1.3\n";
		m_OutputStream.write(header);
	}

	// By default, PDF files contain just one catalog object
	// and just one pages-tree object.

	private void writeCatalog() throws Exception
	{
		String catalog;

		// The offset is recorded before the object text, so the xref entry points at its "1 0 obj"
		// line.
		JPDFXReference cref = new JPDFXReference(m_iCatalogNumber, m_OutputStream.getOffset());
		m_XRefTable.add(cref);
		m_iCurrentObjectNumber = m_iCatalogNumber;

		catalog = m_iCatalogNumber + " 0 obj\n<<\n";
		catalog += "/Type /Catalog\n";
		catalog += "/Pages " + m_iPagesNodeNumber + " 0 R\n>>\nendobj\n";

		m_OutputStream.write(catalog);
	}

	private void writeProcSet() throws Exception
	{
		JPDFXReference cref = new JPDFXReference(m_iProcSetNumber, m_OutputStream.getOffset());
		m_XRefTable.add(cref);
		m_iCurrentObjectNumber = m_iProcSetNumber;

		String procs = m_iProcSetNumber + " 0 obj\n" + "[/PDF /Text]\n" + "endobj\n";
		m_OutputStream.write(procs);
	}

	private void writeResources() throws Exception
	{
		m_iCurrentObjectNumber = m_iResourceStartNumber;
		String resource = "";
		JPDFXReference cref = null;

		// For example, with 16 fonts this writes objects 4 to 19 named /F4 to /F19, leaving the
		// counter at 20, the first page's object number.
		for(int i = 0; i < m_iNumberOfResources; i++)
		{
			cref = new JPDFXReference(m_iCurrentObjectNumber, m_OutputStream.getOffset());
			m_XRefTable.add(cref);

			resource = m_iCurrentObjectNumber + " 0 obj\n<<\n";
			resource += "/Type /Font\n";
			resource += "/Subtype /Type1\n";
			resource += "/Name /F" + m_iCurrentObjectNumber + "\n";
			// The object number minus 4 gives the name's index in m_ResourceIds.
			resource += "/BaseFont /" + m_ResourceIds.elementAt(m_iCurrentObjectNumber - m_iResourceStartNumber) + "\n";
			resource += "/Encoding /WinAnsiEncoding\n" + ">>\n";
			resource += "endobj\n";

			m_OutputStream.write(resource);
			m_iCurrentObjectNumber++;
		}
	}

	private void writePage(JPDFPage page, int pageNumber) throws Exception, Throwable
	{
		// pageNumber is 1-based here, so slot pageNumber-1 matches document page
		// m_iFirstPage+pageNumber-1.
		PageObjectNumbers[pageNumber-1] = m_iCurrentObjectNumber;

		try
		{
			MSAnnotation annObj = ((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber-1)).m_pAnn;
			// The page object refers to the annotation array written after it, so it is told of
			// the annotations before it is written.
			if(this.m_isWithAnnotations == true)
				page.setAnnotationStream(annObj);
			// page.write returns how many objects it used, and the counter moves past them so the
			// annotation objects follow directly.
			m_iCurrentObjectNumber += page.write(m_iCurrentObjectNumber);
			if((annObj != null) && (this.m_isWithAnnotations == true))
			{
				JPDFAnnotations pdfAnn = new JPDFAnnotations(page, annObj, this, m_graphics);
				m_iCurrentObjectNumber += pdfAnn.writeAnnotation(m_iCurrentObjectNumber);
			}

			// Release the page data once it has been written
			((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber-1)).ImageBuffer = null;
			((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber-1)).m_pAnn = null;
			((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber-1)).m_Ifd = null;
			((Page)m_Document.pages.elementAt(m_iFirstPage + pageNumber-1)).m_isLoaded = false;

		}
		catch(Exception ex)
		{
			// Rethrown so print() stops its loop.
			throw ex;
		}
	}

	private void writePages() throws Exception, Throwable
	{
		int numberofpages = m_Pages.size();

		// Rebuilt from the buffered pages, so its length equals the number of text pages drawn.
		PageObjectNumbers = new int[numberofpages];

		JPDFPage page = null;
		for(int i = 0; i < numberofpages; i++)
		{

			page = (JPDFPage)m_Pages.elementAt(i);
			PageObjectNumbers[i] = m_iCurrentObjectNumber;
			try
			{
				MSAnnotation annObj = ((Page)m_Document.pages.elementAt(m_iFirstPage + i)).m_pAnn;
				// A page without attached annotations falls back to the document-level chain,
				// searched by the 1-based page number m_iFirstPage+i+1.
				if((annObj == null) && (m_isWithAnnotations) && (m_Document.modca_Ann != null)) {
					annObj = getAnnotationHandle(m_Document.modca_Ann.m_Ann, (m_iFirstPage + i+1));
				}
				if(m_isWithAnnotations)
					page.setAnnotationStream(annObj);
				m_iCurrentObjectNumber += page.write(m_iCurrentObjectNumber);
				if((annObj != null) && m_isWithAnnotations)
				{
					JPDFAnnotations pdfAnn = new JPDFAnnotations(page, annObj, this, m_graphics);
					m_iCurrentObjectNumber += pdfAnn.writeAnnotation(m_iCurrentObjectNumber);
				}
			}
			catch(Exception ex)
			{
				// A failing page is only logged, and its object number stays in Kids.
				ex.printStackTrace();
			}
		}
	}

	private void writePagesNode() throws Exception
	{
		JPDFXReference cref = new JPDFXReference(m_iPagesNodeNumber, m_OutputStream.getOffset());
		m_XRefTable.add(cref);
		String pages = m_iPagesNodeNumber + " 0 obj\n" + "<<\n";
		pages += "/Type /Pages\n";
		pages += "/Kids" + "\n[\n";

		// For example, pages at objects 20 and 25 give Kids [20 0 R 25 0 R] and Count 2.
		for(int i = 0; i < PageObjectNumbers.length; i++)
		{
			pages += PageObjectNumbers[i] + " 0 R\n";
		}

		pages += "]\n/Count " + PageObjectNumbers.length + "\n" + ">>\n" + "endobj\n";
		m_OutputStream.write(pages);
	}

	private void writeTrailer() throws Exception
	{
		String trailer = "trailer\n" + "<<\n";
		// One more than the objects counted in the xref table, since PDF's Size includes object 0.
		trailer += "/Size " + (m_XRefTable.getNumberOfObjects() + 1) + "\n";
		trailer += "/Root " + m_iCatalogNumber + " 0 R";
		trailer += ">>\n";
		trailer += "startxref\n";
		trailer += m_lXTableOffset + "\n%%EOF\n";
		m_OutputStream.write(trailer);
	}

	public int getResourceID(String fontName)
	{
		// Linear search: an existing name returns 4 plus its index, and a new name is appended at
		// 4 plus the old size. For example, with 3 fonts, a new "Courier" gets 7.
		int length = m_ResourceIds.size();
		String font = "";

		for(int i = 0; i < length; i++)
		{
			font = (String) m_ResourceIds.elementAt(i);
			if(font.equals(fontName))
			{
				return (m_iResourceStartNumber + i);
			}
		}

		m_ResourceIds.add(fontName);
		m_iNumberOfResources++;
		return (m_iResourceStartNumber + length);
	}

	@Override
	public void cancel()
	{
		// A page already being drawn is still finished before the loop checks this flag.
		m_isCancelled = true;
	}

	@Override
	public PageFormat defaultPage(PageFormat page)
	{
		// No page setup is supported, so this, pageDialog and validatePage return null, and
		// printDialog returns false.
		return null;
	}

	@Override
	public int getCopies()
	{
		// Always one copy; setCopies ignores its argument.
		return 1;
	}

	@Override
	public String getJobName()
	{
		return m_sJobName;
	}

	@Override
	public String getUserName()
	{
		return m_sUserName;
	}

	@Override
	public boolean isCancelled()
	{
		return m_isCancelled;
	}

	@Override
	public PageFormat pageDialog(PageFormat page)
	{
		return null;
	}

	@Override
	public boolean printDialog()
	{
		return false;
	}

	@Override
	public void setCopies(int copies)
	{}

	@Override
	public void setJobName(String jobName)
	{
		m_sJobName = jobName;
	}

	@Override
	public void setPageable(Pageable document)
	{
		// The Pageable overrides m_Printable per page inside print().
		m_Pageable = document;
		m_isUserMode = true;
	}

	@Override
	public void setPrintable(Printable painter)
	{
		m_Printable = painter;
	}

	@Override
	public void setPrintable(Printable painter, PageFormat format)
	{
		m_Printable = painter;
		m_DefaultPageFormat = format;
		m_isUserMode = true;
		// Page dimensions are truncated to whole units and stored in the static defaults.
		DEFAULT_PAGE_WIDTH = (int) m_DefaultPageFormat.getWidth();
		DEFAULT_PAGE_HEIGHT = (int) m_DefaultPageFormat.getHeight();
	}

	@Override
	public PageFormat validatePage(PageFormat page)
	{
		return null;
	}

	public void setProperties(Properties prop)
	{
		m_pProperties = prop;

		// A null argument clears the stored properties but leaves the encoding set by an earlier
		// call.
		if (m_pProperties != null) {
		    JPDFConstants.setEncodingType(prop);
		}
	}

	/**
	 * Returns all the properties
	 * @return java.util.Properties
	 */
	public static Properties getProperties()
	{
		return m_pProperties;
	}

	/**
	 * Follows m_pNextPage links and returns the first entry whose m_nPageNo equals nPageNo, or
	 * null when the chain ends without a match.
	 */
	private MSAnnotation getAnnotationHandle(MSAnnotation ann, int nPageNo)
	{
		MSAnnotation annTemp = ann;

  		if(annTemp == null)
  			return null;

		do
		{
			if(nPageNo == annTemp.m_nPageNo)
				return annTemp;
			else
			{
				if(annTemp.m_pNextPage == null) return null;
				else
					annTemp = annTemp.m_pNextPage;
			}
		}
		while(annTemp != null);
		return null;
	}
}
