package com.lanlelio.viewer.mstoffice;

import com.lanlelio.viewer.mspdf.writer.JPDFGraphics;
import com.lanlelio.viewer.mspdf.writer.JPDFPrinter;
import com.lanlelio.viewer.mstech.MSModca;
import com.lanlelio.viewer.mstech.MSPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Printable driven by JPDFPrinter once per output page; each zero-based page index is mapped onto
 * the range m_iStartPage to m_iEndPage.
 */
public class MSTechPDFInterface  implements Printable
{

	public MSTechGenericEngine m_Engine;

	public OutputStream m_Output;

	public int m_iFileType;

	public Document m_Document;

	public int m_iStartPage;

	public int m_iEndPage;

	public Page m_Page;

	public double m_dScale = 1d;

	public boolean m_isEnhance;

	public boolean m_isInvert;

	public int m_iRotation = 0;

	public boolean m_isWithAnnotations;

	/**
	 * Creates a instance of the class MSTechPDFInterface
	 * 
	 * @param engine
	 * @param withAnnotation
	 */
	public MSTechPDFInterface(MSTechGenericEngine engine, boolean withAnnotation)
	{
		m_Engine = engine;
		m_isWithAnnotations = withAnnotation;
	}
	/**
	 * Sets the output stream for PDF writer
	 * 
	 * @param output
	 */
	public void setOutputStream(OutputStream output)
	{
		m_Output = output;
	}

	/**
	 * Sets the parameters used for writing the pdf
	 * 
	 * @param startPage
	 * @param endPage
	 * @param doc
	 */
	public void setPrintParams(int startPage, int endPage, Document doc)
	{
		m_iStartPage = startPage;
		m_iEndPage = endPage;
		m_Document = doc;
	}

	/**
	 * Calls the pdf api for creating the pdf output
	 * 
	 * @param output
	 */
	public void write(OutputStream output)
	{
		// The stream given here replaces any set earlier. m_Document must already be set through
		// setPrintParams(int, int, Document), because the writer is built from it.
		m_Output = output;
		JPDFPrinter writer = new JPDFPrinter(m_Output, m_Document,
				m_isWithAnnotations);
		writer.m_iFirstPage = m_iStartPage - 1;

		writer.setPrintable(this);
		writer.print();
	}

	/**
	 * Sets the parameters used for writing the pdf
	 * 
	 * @param startPage
	 * @param endPage
	 * @param page
	 */
	public void setPrintParams(int startPage, int endPage, Page page)
	{
		m_iStartPage = startPage;
		m_iEndPage = endPage;
		m_Page = page;
	}

	/**
	 * Sets the page representation parameters from the arguments.
	 * @param scale
	 * @param rot
	 * @param enhance
	 * @param invert
	 * @param annot
	 */
	public void setPageRepresentations(double scale, int rot, boolean enhance,
			boolean invert, boolean annot)
	{
		m_dScale = scale;
		m_iRotation = rot;
		m_isEnhance = enhance;
		m_isInvert = invert;
		m_isWithAnnotations = annot;
	}

	/**
	 * Renders one page of the document onto the PDF graphics.
	 * 
	 * @param graphics
	 * @param pageFormat
	 * @param page
	 * @return 1 when the page is past the end page, otherwise 0
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int page)
			 
	{
		// The index is relative to the start page, so start 3 and page 2 give document page 5.
		// Returning 1 (NO_SUCH_PAGE) once past the end page stops printing.
		int iPage = m_iStartPage + page;
		if (iPage > m_iEndPage)
		{
			return Printable.NO_SUCH_PAGE;
		}

		int pageType = m_Engine.getFileType(m_Document, iPage);

		Object oPage = null;
		Image img = null;
		// set the color for drawing strings
		graphics.setColor(Color.red);
		try
		{
			switch (pageType)
			{
			case 2:
				/** To check for Group4 and JBIG compressed images **/
				// this should not be done here or for the MS Image decoder
				// alogo itself
				Page pageObj = null;
				oPage = m_Engine.loadPage(m_Document, iPage);
				pageObj = (Page) oPage;
				int no_Of_Strips = pageObj.no_Of_Strips;

				// Pages matching any of these compression or photometric values are decoded to an
				// image here. All others pass the page object to JPDFGraphics through setData.
				if ((no_Of_Strips >= 1 && pageObj.Compression != 1)
						|| pageObj.Compression == 2
						|| pageObj.Compression == 32773
						|| pageObj.nPhotometric == 2
						|| pageObj.nPhotometric == 3
						|| pageObj.nPhotometric == 5)
				{
					img = m_Engine.getPageImage(oPage, 0, 1d,
							m_isEnhance, m_isInvert, false);
					graphics.drawImage(img, 0, 0, null);

				}
				else
				{
					// for multistrip,normal images, JBIG, modca images and JPEG
					// images
					((JPDFGraphics) graphics).setData(oPage);
					graphics.drawImage(img, 0, 0, null, null);
				}
				break;

			case 3:
				// Parse failures are swallowed so the draw call below still runs for this page.
				try
				{
					oPage = m_Engine.parseIOCA(m_Document, iPage);
					((JPDFGraphics) graphics).setData(oPage);

				}
				catch (Throwable ex) {}
				graphics.drawImage(img, 0, 0, null, null);
				break;

			case 6:
				Vector vec = m_Engine.loadTextPage(m_Document,iPage, graphics);
				AffineTransform af = new AffineTransform();
				af.scale(1.0d, 1.12111d);

				((JPDFGraphics) graphics).setTransform(af);
				((JPDFGraphics) graphics).drawStrings(vec, 5, 15);
				break;

			case 9:
				m_Engine.setGraphics(graphics);
				oPage = m_Engine.loadPage(m_Document, iPage);
				int width = (int) m_Engine.getPageWidth(oPage);
				int height = (int) m_Engine.getPageHeight(oPage);
				((JPDFGraphics) graphics).setPageDimensions(new Dimension(
						width, height));
				img = m_Engine.getPageImage(oPage, 0, 1,
						false, false, false);
				graphics.drawImage(img, 0, 0, null);
				break;

			// Delay mode is set before the engine gets the graphics and before the image and text
			// are drawn.
			case 10:
				((JPDFGraphics) graphics).setDelayMode(true);
				m_Engine.setGraphics(graphics);// added for text
				oPage = m_Engine.loadPage(m_Document, iPage);
				img = m_Engine.getPageImage(oPage, 0, 1, false,
						false, false);
				graphics.drawImage(img, 0, 0, null);
				vec = m_Engine.loadTextPage(m_Document, iPage, graphics);

				break;

			default:
				oPage = m_Engine.loadPage(m_Document, iPage);
				img = m_Engine.getPageImage(oPage, 0, 1d,
						m_isEnhance, m_isInvert, false);
				graphics.drawImage(img, 0, 0, null);
			}
			// Frees the pages entry at iPage - 1 after rendering. This is skipped when rendering
			// throws.
			releaseMemory(iPage - 1);
		}
		catch (Throwable ex)
		{
			// Failures are only logged. The page is still flushed and reported as existing, so
			// output goes on to the next page.
			ex.printStackTrace();
		}

		((JPDFGraphics) graphics).flush();
		return Printable.PAGE_EXISTS;
	}

	/**
	 * free the memory by per page basis.
	 * 
	 * @param pageNo
	 */
	public void releaseMemory(int pageNo)
	{
		((Page) m_Document.pages.elementAt(pageNo)).ImageBuffer = null;
		((Page) m_Document.pages.elementAt(pageNo)).m_isLoaded = false;
		((Page) m_Document.pages.elementAt(pageNo)).compData = null;
		// pageNo must be a valid index into m_Document.pages, or elementAt throws. For file type
		// 3, it also frees the MSModca part memory and clears image data along the engine's page
		// list.
		if (m_Document.nFileType[0] == 3)
		{
			MSPage temp_msPage = m_Engine.m_LastModca.m_pDocument.m_pPages;
			((MSModca) ((Page) m_Document.pages
					.elementAt(pageNo)).m_Part).freeMemory(pageNo);

			((MSModca) ((Page) m_Document.pages
					.elementAt(pageNo)).m_Part).freePageMemory(pageNo);
			// Follows m_pNext to the end of the list, dropping each block's image data and cached
			// image.
			while (temp_msPage != null)
			{

				temp_msPage.m_IfdBlock.pu8ImageData = null;
				if (temp_msPage.m_img != null)
				{
					temp_msPage.m_img = null;
				}
				temp_msPage = temp_msPage.m_pNext;

			}
		}
	}
}
