package com.lanlelio.viewer.mstech;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class MSTechDocumentEngine
{

	/**
	 * These defaults are static and not final; getCompression overwrites the TIFF values from
	 * Engineproperties.
	 */
	static int TIFF_1BIT_COMPRESSION = 1;

	static int TIFF_4BIT_COMPRESSION = 5;

	static int TIFF_8BIT_COMPRESSION = 9;

	static int TIFF_24BIT_COMPRESSION = 4;

	static int MODCA_1BIT_COMPRESSION = 1;

	static int MODCA_24BIT_COMPRESSION = 4;

	static int BMP_1BIT_COMPRESSION = 8;

	static int BMP_4BIT_COMPRESSION = 7;

	static int BMP_8BIT_COMPRESSION = 6;

	static int BMP_24BIT_COMPRESSION = 8;

	static public int nFileType;

	public Graphics m_Graphics;

	public boolean m_isGraphics;

	MSTDocumentEngineCallbacks enginecallbacks;

	Properties Engineproperties = null;

	int m_nPageNo;

	/**
	 * This method loads a page ImageBuffer
	 * 
	 * @param PageObj -
	 *            the page to load
	 */
	private void loadPageData(Page PageObj) throws Exception
	{
		int nFileType = PageObj.nFileType;
		try
		{
			IFDBLOCK IfdBlock = null;
			
			switch (nFileType)
			{

			case 2:
				MSTiff TiffObj = (MSTiff) PageObj.m_Part;
				TiffObj.DecompTiffImage(PageObj.m_iPageNum, 1.0, false, 0,
						false);
				IfdBlock = TiffObj.getIfdBlock(PageObj.m_iPageNum);
				break;

			case 3:
				MSModca ModcaObj = (MSModca) PageObj.m_Part;
				PageObj.ImageCountVector = new Vector();
				PageObj.PtocaIndexes = new Vector();
				try
				{
					PageObj.m_isPtoca = ModcaObj.LoadImageObject(
							PageObj.m_iPageNum, 1, 
							PageObj.ImageCountVector, PageObj.PtocaIndexes);
				}
				catch(Throwable e){e.printStackTrace();}
				IfdBlock = ModcaObj.getIfdBlock(PageObj.m_iPageNum);				
				if(PageObj.m_isPtoca==false)
					PageObj.m_isLoaded = false;
				
				//reset the image width & height to the original width and height 
				
				IfdBlock.nWidth = IfdBlock.nImageWidth;
				PageObj.originalImageWidth = IfdBlock.nImageWidth;
				PageObj.ImageWidth = IfdBlock.nImageWidth;
				
				IfdBlock.nHeight = IfdBlock.nImageHeight;
				PageObj.originalImageHeight = IfdBlock.nImageHeight;
				PageObj.ImageHeight = IfdBlock.nImageHeight;
				
				PageObj.ColorDepth = IfdBlock.nColorDepth;
				PageObj.ICM = IfdBlock.ICM;
				m_nPageNo = PageObj.m_iPageNum;
				PageObj.m_nXResolution = IfdBlock.unXRes;
				PageObj.m_nYResolution = IfdBlock.unYRes;
				// Rotations 1 and 3 are quarter turns, so the X and Y resolutions swap for the
				// original orientation.
				if(PageObj.m_iRotation == 1  || PageObj.m_iRotation == 3)
					PageObj.nOriginalXRes = IfdBlock.unYRes;
				else
					PageObj.nOriginalXRes = IfdBlock.unXRes;
					
				if(PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3)
					PageObj.nOriginalYRes = IfdBlock.unXRes;
				else
					PageObj.nOriginalYRes = IfdBlock.unYRes;
				
				PageObj.ImageBuffer = IfdBlock.pu8ImageData;
				break;

			case 4:
				MSDcx DcxObj = (MSDcx) PageObj.m_Part;
				DcxObj.LoadFile(1.0, false, 0, PageObj.m_iPageNum);
				IfdBlock = DcxObj.getIfdBlock();
				break;

			case 5:
				MSPcx PcxObj = (MSPcx) PageObj.m_Part;
				PcxObj.LoadFile(1.0, false, 0, 0, 0, true);
				IfdBlock = PcxObj.getIfdBlock();
				break;

			}

			// This applies to every format: the page takes its palette, pixel data and IFD from
			// the decoded block. An unknown file type leaves the block null, and the page is still
			// marked loaded.
			if (IfdBlock != null)
			{
				PageObj.ICM = IfdBlock.ICM;
				PageObj.ImageBuffer = IfdBlock.pu8ImageData;
				PageObj.m_Ifd = IfdBlock;

			}
		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}

		// This is reached only when no exception was raised; failures are wrapped in
		// MSTViewerException before this line.
		PageObj.m_isLoaded = true;

	}

	private void RenderTextOnPage(Page PageObj) throws Exception
	{
		int nFileType = PageObj.nFileType;
		BufferedImage buff = null;
		try
		{

			switch (nFileType)
			{
			case 3: {
				if(!PageObj.m_isPtoca)
					break;
				// A PTOCA page without image data gets a blank canvas of the page size. Every byte
				// is 0xff, meaning palette index 255.
				if (((Page) PageObj).nFileType == 3
						&& PageObj.ImageBuffer == null) {
					BufferedImage b = new BufferedImage(PageObj.ImageWidth,
							PageObj.ImageHeight,
							BufferedImage.TYPE_BYTE_INDEXED, 
							PageObj.ICM);

					PageObj.ImageBuffer = ((DataBufferByte) b
							.getRaster().getDataBuffer())
							.getData();
					Arrays.fill(PageObj.ImageBuffer, (byte) 0xff);
				}

				((IFDBLOCK) PageObj.m_Ifd).pu8ImageData = PageObj.ImageBuffer;
				((IFDBLOCK) PageObj.m_Ifd).nWidth = PageObj.ImageWidth;
				((IFDBLOCK) PageObj.m_Ifd).nHeight = PageObj.ImageHeight;

		
				if (PageObj.ColorDepth < 16) {
				
					MSProducer ip = new MSProducer(
							PageObj.m_Ifd, 0, 1.0, false,
							false);
					ip.setAnnotations(false);
					buff = ip.getBufferedImage();
				} else {
					try {
						MSJpeg MJ = new MSJpeg(
								PageObj.ImageBuffer, PageObj.ImageWidth,
								PageObj.ImageHeight, PageObj.ColorDepth,
								((IFDBLOCK) PageObj.m_Ifd).m_isCMYKModel);
						buff = MJ.getImage(0, false, 1.0, null, false,PageObj, false);
					} catch (Throwable ex) {
						throw new Exception(ex);
					}
				}

				Graphics2D g = (Graphics2D) buff.getGraphics();
				Dimension d = new Dimension(buff.getWidth(), buff.getHeight());
				((MSModca) PageObj.m_Part).drawTextObject(PageObj.m_iPageNum, g, 1.0, 0, d);
				break;
			}

			case 6: {
				
				MSAscii AsciiObj = (MSAscii) PageObj.m_Part;
				buff = AsciiObj.writePage(PageObj.m_iPageNum, 1.0,0, false);
				break;
			}
				

			}

		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}

		if (buff != null)
		{
			PageObj.ImageWidth = buff.getWidth();
			PageObj.ImageHeight = buff.getHeight();
			// RGB int pixels are split into three bytes each, in R, G, B order, written into the
			// existing ImageBuffer. That buffer must already hold at least width*height*3 bytes.
			if (buff.getType() == BufferedImage.TYPE_INT_RGB)
			{
				int data[] = ((DataBufferInt) buff.getRaster()
						.getDataBuffer()).getData();
				int count = 0;
				for (int i = 0; i < data.length; i++)
				{
					PageObj.ImageBuffer[count++] = (byte) ((data[i] >> 16) & 0xff);
					PageObj.ImageBuffer[count++] = (byte) ((data[i] >> 8) & 0xff);
					PageObj.ImageBuffer[count++] = (byte) (data[i] & 0xff);
				}
				
			}
			else
			{
				((IFDBLOCK) PageObj.m_Ifd).ICM = PageObj.ICM = (IndexColorModel) buff
						.getColorModel();
				((IFDBLOCK) PageObj.m_Ifd).pu8ImageData = PageObj.ImageBuffer = ((DataBufferByte) buff
						.getRaster().getDataBuffer()).getData();
			}
		}
		// The flag is set even when no image was produced, as for file types other than 3 and 6.
		PageObj.m_bTextBurnedIn = true;

	}
	
	private void convertPageTo24Bit(Page PageObj)
	{
		int s = 0;
		byte[] tempdata = null;
		if(PageObj.ColorDepth==1)
		{
			s=2;
			tempdata = new byte[PageObj.ImageWidth * PageObj.ImageHeight * 8];
			// Each source byte holds eight 1-bit pixels, most significant bit first, and becomes
			// eight palette indexes. Rows start on a byte boundary, so a width of 10 reads one
			// full byte plus bits 7 and 6 of the next, using 2 source bytes per row.
			int wl = PageObj.ImageWidth / 8;
			int count = 0;
			int temp = PageObj.ImageWidth % 8;
			int d = 0;
			for(int i=0;i<PageObj.ImageHeight;i++)
			{
				for(int z=0;z<wl;z++)
				{
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 7) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 6) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 5) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 4) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 3) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 2) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 1) & 1);
					tempdata[d++] = (byte) (PageObj.ImageBuffer[count] & 1);
					count++;
				}
				if(temp>0)
				{
					for(int z= 7;z>=8-temp;z--)
					{	
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> z) & 1);
					}
					count++;
				}
				
			}
		}
		else if(PageObj.ColorDepth==4)
		{
			s= 16;
			tempdata = new byte[PageObj.ImageWidth * PageObj.ImageHeight * 2];
			// Two 4-bit pixels per byte, high nibble first. With a width of 5, each row reads two
			// full bytes plus the high nibble of a third byte.
			int wl = PageObj.ImageWidth / 2;
			int count = 0;
			int temp = PageObj.ImageWidth % 2;
			int d = 0;
			for(int i=0;i<PageObj.ImageHeight;i++)
			{
				try
				{
					for(int z=0;z<wl;z++)
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 4) & 15);
						tempdata[d++] = (byte) (PageObj.ImageBuffer[count] & 15);						
						count++;
					}
				}
				catch(Exception e)
				{
					// source data ran out: pad the row depending on the photometric interpretation
					if(temp!=0)
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count-1] >> 4) & 15);
						temp = 0;
					}
					// When the source runs out, photometric 1 or 3 rows are padded with the values
					// 15 and 240; other photometrics are padded with zeros.
					if(((IFDBLOCK)PageObj.m_Ifd).nPhotometric == 3 || ((IFDBLOCK)PageObj.m_Ifd).nPhotometric == 1)
					{
						tempdata[d++] = 15;
						tempdata[d++] = (byte)240;
					}
					else
					{
						tempdata[d++] = 0;
						tempdata[d++] = 0;
					}
				}
				
				if(temp!=0)
				{
					try
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count++] >> 4) & 15);	
					}
					catch(Exception ed)
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count-1] >> 4) & 15);	
					}
				}
			}
		}
		else
		{
			s = 256;
			tempdata = PageObj.ImageBuffer;
		}
		
		
		// The palette arrays are sized to the source depth: 2 entries for 1-bit, 16 for 4-bit and
		// 256 for anything else.
		byte reds[] = new byte[s]; 
		PageObj.ICM.getReds(reds);
		byte greens[] = new byte[s]; 
		PageObj.ICM.getGreens(greens);
		byte blues[] = new byte[s]; 
		PageObj.ICM.getBlues(blues);

		int index = 0;
		PageObj.ImageBuffer = new byte[PageObj.ImageWidth*PageObj.ImageHeight*3];
		try
		{
			int c = 0;
			int p = 0;
			// Each index from tempdata is expanded to three bytes, R then G then B, so the output
			// holds exactly width*height*3 bytes.
			while(c < PageObj.ImageBuffer.length)
			{
				try
				{
					index = tempdata[p] & 0xff;
					PageObj.ImageBuffer[c++] = reds[index]; 
					PageObj.ImageBuffer[c++] = greens[index];
					PageObj.ImageBuffer[c++] = blues[index];
				}
				catch(Exception e)
				{
					// If a lookup fails, photometric 1 or 3 repeats the palette entry just below
					// the current index; any other photometric uses entry 0.
					if(((IFDBLOCK)PageObj.m_Ifd).nPhotometric == 1 || ((IFDBLOCK)PageObj.m_Ifd).nPhotometric == 3)
					{
						PageObj.ImageBuffer[c++] = reds[index-1]; 
						PageObj.ImageBuffer[c++] = greens[index-1];
						PageObj.ImageBuffer[c++] = blues[index-1];
						
					}
					else
					{					
						PageObj.ImageBuffer[c++] = reds[0]; 
						PageObj.ImageBuffer[c++] = greens[0];
						PageObj.ImageBuffer[c++] = blues[0];
					}
				}
				p++;
			}
	
			// The depth is set to 24 only when the whole loop completes. An exception outside the
			// inner catch leaves ColorDepth unchanged, even though ImageBuffer has already been
			// replaced.
			PageObj.ColorDepth = 24;
		}
		catch(Exception e)
		{
		}
	}

	private int getCompression(int format, int bitDepth)
	{

		// An unlisted bit depth falls through to the next format's table. For example, TIFF with
		// depth 16 ends at the final return of 8, and MODCA with depth 8 returns the BMP 8-bit
		// value.
		switch (format)
		{
		case 2:

			switch (bitDepth)
			{
			case 1:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_1BIT_COMPRESSION");
					if (compression != null)
					{
						// The property value is stored in the static field, so the override also
						// applies to later calls and other engines, even when the property is
						// absent then.
						TIFF_1BIT_COMPRESSION = getCompressionValue(compression);
						return TIFF_1BIT_COMPRESSION;
					}
					else
					{
						return TIFF_1BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_1BIT_COMPRESSION;
				}
			case 4:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_4BIT_COMPRESSION");
					if (compression != null)
					{
						TIFF_4BIT_COMPRESSION = getCompressionValue(compression);
						return TIFF_4BIT_COMPRESSION;
					}
					else
					{
						return TIFF_4BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_4BIT_COMPRESSION;
				}
			case 8:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_8BIT_COMPRESSION");
					if (compression != null)
					{
						TIFF_8BIT_COMPRESSION = getCompressionValue(compression);
						return TIFF_8BIT_COMPRESSION;
					}
					else
					{
						return TIFF_8BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_8BIT_COMPRESSION;
				}

			case 24:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_24BIT_COMPRESSION");
					if (compression != null)
					{
						TIFF_24BIT_COMPRESSION = getCompressionValue(compression);
						return TIFF_24BIT_COMPRESSION;
					}
					else
					{
						return TIFF_24BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_24BIT_COMPRESSION;
				}

			}
		case 3:

			switch (bitDepth)
			{
			case 1:
				return MODCA_1BIT_COMPRESSION;
			case 24:
				return MODCA_24BIT_COMPRESSION;
			}

		case 1:
			switch (bitDepth)
			{
			case 1:
				return BMP_1BIT_COMPRESSION;
			case 4:
				return BMP_4BIT_COMPRESSION;
			case 8:
				return BMP_8BIT_COMPRESSION;
			case 24:
				return BMP_24BIT_COMPRESSION;
			}

		}
		return 8;
	}

	/**
	 * This method gets the Mimetype for a specific file type.
	 * 
	 * @return the mimetype of the respective file type.
	 */

	public String getMimeType(int fileType)
	{
		switch (fileType)
		{
		case 1:
			return "image/BMP";

		case 2:
			return "image/tiff";

		case 3:
			return "image/modcap";

		// Type 4 is DCX, which is reported with the TIFF mime type.
		case 4:
			return "image/tiff";
		case 5:
			return "image/pcx";
		case 6:
			return "text/plain";
		case 7:
			return "image/GIF";
		case 8:
			return "image/jpg";
		}

		return null;
	}

	public void writeDocumentToPDF(Object document, OutputStream output,
			boolean withAnnotation, boolean forcedConvert)
			throws MSTViewerException
	{
		int number = getNumberOfPages(document);

		writeDocumentPagesToPDF(document, output, 1, number, withAnnotation,
				forcedConvert);
	}

	public void writeDocumentPagesToPDF(Object document, OutputStream output,
			int startPage, int endPage, boolean withAnnotation,
			boolean forcedConvert) throws MSTViewerException
	{
		try
		{
			int number = getNumberOfPages(document);

			// Pages are numbered from 1 and the range is inclusive. A single page is valid when
			// startPage equals endPage.
			if (startPage < 1 || (endPage > number) || endPage < startPage)
			{
				throw new MSTViewerException(
						"Invalid page range for conversion to PDF");
			}
			((Document) document).nTotPages = endPage;

			MSTechPDFInterface PDFInterface = new MSTechPDFInterface(this,
					withAnnotation, forcedConvert);
			PDFInterface.setPrintParams(startPage, endPage, (Document) document);
			PDFInterface.write(output);

			// The stream is closed only after a successful write.
			output.close();

		}
		catch (MSTViewerException ee)
		{
			// Rethrown as is, so it is not wrapped a second time by the handler below.
			throw ee;
		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}

	}

	public void writePageToPDF(Object document, OutputStream output,
			int pageNumber, boolean withAnnotation) throws MSTViewerException
	{
		writeDocumentPagesToPDF(document, output, pageNumber, pageNumber,
				withAnnotation, false);
	}

	public int getFileType(Object hDocument, int page)
	{
		Page PageObj = null;
		try
		{

			Document Docobj = (Document) hDocument;
			int nTotalParts = Docobj.nNumParts;
			int nPageCount = 0;
			int nPrevTotPageCount = 0;
			int nPartCount = 0;
			int nPartNo = nPartCount;
			int nPartPageNo = 0;

			PageObj = new Page();
			PageObj.DocObj = Docobj;
			PageObj.DocPageNo = page;
			PageObj.PartNo = nPartNo;
			PageObj.PartPageNo = nPartPageNo;

			PARTPAGENOS PartPageNo = new PARTPAGENOS();
			WaitForPage(PageObj, page, PartPageNo);

			// A part number of -1 from WaitForPage means the page could not be located.
			if (PartPageNo.nPartNo == -1)
			{

				throw new MSTViewerException("Error in File download and decode");
			}

			PageObj.PartNo = PartPageNo.nPartNo;
			PageObj.PartPageNo = PartPageNo.nPageNo;
			nPartNo = PageObj.PartNo;

			int nFileType = ((Page) Docobj.pages.elementAt(page - 1)).nFileType;
			PageObj.nFileType = nFileType;
		

			switch (nFileType)
			{

			case 3:
				MSModca ModcaObj = (MSModca) ((Page) Docobj.pages
						.elementAt(page - 1)).m_Part;
				// For MODCA pages the result of isPtoca is returned instead of the file type.
				int ptoca = ModcaObj.isPtoca(PageObj.PartPageNo);
				return ptoca;

			}
			return nFileType;

		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}
	}
	
	public Vector loadTextPage(Document Docobj, int page, Graphics g) throws MSTViewerException
	{
		Page PageObj = new Page();
		try
		{
			int nTotalParts = Docobj.nNumParts;
			int nPageCount = 0;
			int nPrevTotPageCount = 0;
			int nPartCount = 0;
			int nPartNo = nPartCount;
			int nPartPageNo = 0;
			
			PageObj = new Page();
			PageObj.DocObj = Docobj;
			PageObj.DocPageNo = page;
			PageObj.PartNo = nPartNo;
			PageObj.PartPageNo = nPartPageNo;
			
			PARTPAGENOS PartPageNo = new PARTPAGENOS();
			WaitForPage(PageObj,page,PartPageNo);
			
			if (PartPageNo.nPartNo == -1)
				throw new MSTViewerException("Error in File download and decode");
			
			PageObj.PartNo = PartPageNo.nPartNo;
			PageObj.PartPageNo = PartPageNo.nPageNo;
			nPartNo = PageObj.PartNo;
			
			// The type is read per part here, whereas getFileType reads it from the page entry.
			int nFileType = (int) Docobj.nFileType[PageObj.PartNo];
			PageObj.nFileType = nFileType;
			
			IFDBLOCK IfdBlock = null;

			switch (nFileType)
			{
			case 3:
				MSModca ModcaObj = (MSModca) Docobj.PartObjects[nPartNo];
				return null;
				
			case 6:
				MSAscii AsciiObj = (MSAscii) Docobj.PartObjects[nPartNo];
				
				// The ASCII part takes a zero-based page index.
				return  AsciiObj.getPageStrings(PageObj.DocPageNo - 1, g);
				
			}

		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}
		return null;
	}

	
	public void setGraphics(Graphics g)
	{
		// A null argument only clears the flag; the previous Graphics stays in m_Graphics.
		if (g == null)
		{
			m_isGraphics = false;
		}
		else
		{
			m_Graphics = g;
			m_isGraphics = true;
		}
	}

	/**
	 * pageNo is zero-based. Whether memory is released depends only on the first part's file type.
	 */
	public void freePageMemoryAfterWriting(MSPage mspage, Document docObj,
			int pageNo)
	{
		//release the page's decoded image data, except for BMP documents
		if (docObj.nFileType[0] != 1)
		{
			((Page) docObj.pages.elementAt(pageNo)).ImageBuffer = null;
			((IFDBLOCK)((Page) docObj.pages.elementAt(pageNo)).m_Ifd).pu8ImageData = null;
			((Page) docObj.pages.elementAt(pageNo)).m_isLoaded = false;
		}
		
		if (mspage != null)
		{
			if(mspage.m_IfdBlock!=null)
				((IFDBLOCK)mspage.m_IfdBlock).pu8ImageData = null;

			mspage.m_img = null;
			mspage.m_biFormOverlay = null;
		}
		// MODCA parts also release their own per-page memory.
		if(docObj.nFileType[0] == 3)
		{
			((MSModca)((Page) docObj.pages.elementAt(pageNo)).m_Part).freeMemory(pageNo);
			((MSModca)((Page) docObj.pages.elementAt(pageNo)).m_Part).freePageMemory(pageNo);
		}
	}

	public boolean isInitialized()
	{
		return true;
	}
	
	public Object createDocument()
	{
		return new Document(true);
	}
	
	public boolean canCopyPage(String mimeType)
	{
		return true;
	}
	
	public boolean canDeletePage(String mimeType)
	{
		return true;
	}
	
	public boolean canPastePage(String srcMimeType, String destMimeType)
	{
		return true;
	}
	
	public Image getOperationalImage(Image img, Page pg)
	{
		return img;
	}
	
	public void setImageOperation(Object page, boolean value, Object key)
	{
		Page pg = (Page) page;
		pg.imgOperHashMap.put(key, new Boolean(value));
	
	}

	public void setInitialImageOperation(Object page, boolean value)
	{
		Page pg = (Page) page;
		// Only keys that already exist are updated; the keys are assumed to be Strings.
		Set key = pg.imgOperHashMap.keySet();
		Iterator i = key.iterator();
		while (i.hasNext())
		{
			pg.imgOperHashMap.put((String)i.next(), new Boolean(value));

		}
	
	}
	
	public Object getEngineCallBack()
	{
		return enginecallbacks;
	}
}
