package com.lanlelio.viewer.mstech;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;

public class MSTechDocumentEngine
{
    // Resolution of the document's first part (scaled by 7), also kept in nPrevResolution
	public int getAnnotationPosition(Object hDoc) throws MSTViewerException
	{
        try
        {
            Document doc = (Document) hDoc;
            int nFileType = 0;
            // With no per-document type array, the type stored from the previous call is used.
            if(doc.nFileType == null)
                nFileType = nPrevFileType;
            else
                nFileType = doc.nFileType[0];
            switch(nFileType)
            {
            case 3:
                MSModca modca = (MSModca)doc.PartObjects[0];
                // Polls every 50 ms until the MO:DCA image has fully arrived, and ignores
                // interrupts. It has no timeout.
                while(!doc.StreamFile[0].m_isImageComplete) 
                    try
                    {
                        Thread.sleep(50L);
                    }
                    catch(Exception e) { }
                nPrevResolution = modca.getImageResolution();
                break;

            case 16:
                nPrevResolution = 685;
                break;

            case 5:
                MSPcx PcxObj = (MSPcx)doc.PartObjects[0];
                PcxObj.ReadPcxHeader(0);
                IFDBLOCK IfdBlock = PcxObj.getIfdBlock();
                nPrevResolution = IfdBlock.unXRes * 7;
                break;

            case 4:
                MSDcx DcxObj = (MSDcx)doc.PartObjects[0];
                DcxObj.ReadDcxHeader(1);
                IfdBlock = DcxObj.getIfdBlock();
                nPrevResolution = IfdBlock.unXRes * 7;
                break;

            case 11:
                nPrevResolution = 685;
                break;

            case 2:
                MSTiff pTif = (MSTiff)doc.PartObjects[0];
                // For a TIFF, this blocks until the stream has parsed at least one page. Each pass
                // sets m_PagesTillNow and m_Pages to 1 on the shared monitor, then waits 10 ms. If
                // the total is already known while no page has arrived, the stream is treated as
                // invalid and an exception is thrown. A recorded download memory error is
                // rethrown. Any other exception, such as an interrupt, is swallowed and the loop
                // goes on.
                while(doc.StreamFile[0].nTotPagesUntilNow < 1)
                    synchronized(doc.StreamFile[0].m_o1)
                    {
                        try
                        {
                            doc.StreamFile[0].m_o1.m_PagesTillNow = true;
                            doc.StreamFile[0].m_o1.m_Pages = 1;
                            if(doc.StreamFile[0].bTotPagesFound)
                                throw new MSTViewerException("Invalid Input Stream Data");
                            if(doc.fileDownLoad[0].outOfMemory)
                                throw doc.fileDownLoad[0].m_MemoryError;
                            doc.StreamFile[0].m_o1.wait(10L);
                        }
                        catch(MSTViewerException e)
                        {
                            throw new MSTViewerException(e.getMessage(), e);
                        }
                        catch(Exception e) { }
                    }

                IfdBlock = pTif.getIfdBlock(0);
                nPrevResolution = IfdBlock.m_nResolution * 7;
                if(nPrevResolution == 0)
                    nPrevResolution = 0x578;
                Page tempPage = (Page)doc.pages.get(0);
                // The page's rotation overrides the IFD value above, so the 0x578 (1400) fallback
                // only survives when page 0 is null. For quarter turns (1 or 3) the Y resolution
                // is used, because the axes are swapped.
                if(tempPage != null)
                    if(tempPage.m_iRotation == 1 || tempPage.m_iRotation == 3)
                        nPrevResolution = IfdBlock.nOriginalYRes * 7;
                    else
                        nPrevResolution = IfdBlock.nOriginalXRes * 7;
                break;

            case 8:
                MSJpeg pJpeg = (MSJpeg)doc.PartObjects[0];
                if(!pJpeg.m_bLoaded)
                    pJpeg.LoadFile();
                nPrevResolution = pJpeg.m_nDPI * 7;
                break;

            case 1:
                MSBmp pBmp = (MSBmp)doc.PartObjects[0];
                if(!pBmp.m_bLoaded)
                    pBmp.LoadPage();
                if(pBmp.m_nXResolution == 0)
                    nPrevResolution = 0x2bc;
                else
                    nPrevResolution = (int)((double)(pBmp.m_nXResolution * 10000) * 0.20999999999999999D / 11826D);
                break;

            case 12:
                nPrevResolution = 685;
                break;

            case 7:
            case 14:
            case 121:
            default:
                nPrevResolution = 685;
                break;
            }
            return nPrevResolution;
        }
        catch(MSTViewerException doc)
        {
            throw new MSTViewerException(doc.getMessage(), doc);
        }
        catch(Exception ee)
        {
            if(nPrevResolution == 0)
                nPrevResolution = 0x578;
            return nPrevResolution;	
        }
        catch(Throwable doc)
        {
            throw new MSTViewerException(doc.getMessage(), doc);
        }
	}

	/**
	 * Returns the same value for x and y. Viewer errors propagate, and any other exception yields
	 * 2100 on both axes.
	 */
	private Point getImageResolution(Object hDoc, int nPartNo) throws Exception
	{
        try
        {
            int res = getAnnotationPosition(hDoc);
            if(res == 0)
                return new Point(nPrevResolution, nPrevResolution);
            else
                return new Point(res, res);
        }
        catch(MSTViewerException doc)
        {
            throw new MSTViewerException(doc.getMessage(), doc);
        }
        catch(Exception ee)
        {
            return new Point(2100, 2100);
        }
	}

    /**
     * To rotate a page
     * @param page
     *                  page to be rotated
     * @param rotation
     *                  Rotation value between 0 and 3
     * @throws MSTViewerException 
     *                  If the <em> rotation </em> value is not between 0 and 3
     */
    public void rotatePage(Object page, int rotation)
    {
        // Rotation outside 0..3 is rejected before the page is touched.
        if(rotation < 0 || rotation > 3)
            throw new MSTViewerException("Invalid Parameter: ( 0 <= Rotation <= 3 )");
        Page tPage = (Page)page;
        // Clearing m_isLoaded forces the page to be reloaded with the new rotation.
        tPage.m_isLoaded = false;
        tPage.rotate(rotation);
        // The page counts as modified only when the resulting rotation is not 0.
        if(tPage.m_iRotation != 0)
            tPage.pageModified = true;
        // A quarter turn swaps width and height, so both the current and the original X/Y
        // resolutions are exchanged to stay tied to the displayed axes.
        if(rotation == 1 || rotation == 3)
        {
            int temp = tPage.m_nXResolution;
            tPage.m_nXResolution = tPage.m_nYResolution;
            tPage.m_nYResolution = temp;
            temp = tPage.nOriginalXRes;
            tPage.nOriginalXRes = tPage.nOriginalYRes;
            tPage.nOriginalYRes = temp;
        }
    }

    /** 
     * To crop a page
     * @param page 
     *                  page to be cropped
     * @param cropRect 
     *                  rectangle for cropping the Page   
     */
    public void cropPage(Object page, Rectangle cropRect)
    {
        // Every exception, including the parameter checks below, is caught and only printed, so an
        // invalid rectangle returns without cropping and without telling the caller.
        try{
        if(cropRect.x < 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: x should be \t( 0 <= x <= width of image )");
        if(cropRect.y < 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: y should be \t( 0 <= y <= height of image )");
        if(cropRect.width <= 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  width should be  > 0");
        if(cropRect.height <= 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  height should  be  > 0");
        
        Page tPage = (Page)page;
        // This is the expected buffer size for packed rows. For example, width 1700, height 2200
        // and depth 1 give 213 * 2200 = 468600 bytes. A different actual length triggers the
        // resolution equalisation below.
        int imgSize = (tPage.ImageWidth + 7) / 8 * tPage.ImageHeight * tPage.ColorDepth;
        loadPageData(tPage);
        if(imgSize != tPage.ImageBuffer.length)
        {
            if(tPage.m_nXResolution > tPage.m_nYResolution && tPage.ColorDepth == 1)
            {
                // Stretches the short axis so both resolutions match. For example, X 200, Y 100
                // and height 1100 give a height of 2200.
                tPage.ImageHeight = (int)((double)tPage.ImageHeight * ((double)tPage.m_nXResolution * 1.0D / (double)tPage.m_nYResolution) + 0.5D);
                tPage.m_nYResolution = tPage.m_nXResolution;
            } else
            if(tPage.m_nYResolution > tPage.m_nXResolution && tPage.ColorDepth == 1)
            {
                tPage.ImageWidth = (int)((double)tPage.ImageWidth * ((double)tPage.m_nYResolution * 1.0D / (double)tPage.m_nXResolution) + 0.5D);
                tPage.m_nXResolution = tPage.m_nYResolution;
            }
        }

        // Bounds are checked only after the equalisation above, because it can change the page's
        // width or height.
        int tempWidth = (int)getPageWidth(tPage);
        int tempHeight = (int)getPageHeight(tPage);	
        
        if(cropRect.x > tempWidth)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: x should be ( 0 <= x <= width of image )");
        if(cropRect.y > tempHeight)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: y should be \t( 0 <= y <= height of image )");
        if(cropRect.width > tempWidth)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  width should be  < image's width");
        if(cropRect.height > tempHeight)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  height should be  < image's height");
        // Both edges are checked as well as the individual values, so a rectangle starting inside
        // the page cannot run past its width or height.
        if(cropRect.x + cropRect.width > tempWidth)
            throw new MSTViewerException("Invalid Parameter: Cropping rectangle should be inside the bounds of image");
        if(cropRect.y + cropRect.height > tempHeight)
            throw new MSTViewerException("Invalid Parameter: Cropping rectangle should be inside the bounds of image");
        
        // Text is burned in before cropping so it is cut together with the image.
        if(!tPage.m_isLoaded && !tPage.m_bTextBurnedIn)
            RenderTextOnPage(tPage);
        tPage.crop(cropRect);
        }
        catch(Exception e ) {System.out.println("Exception in cropPage Invalid Parameters");}
    }

    /**
     * To move pages from one document to another document
     * @param sourceDocument
     *                  Document from which pages have to be copied
     * @param firstSourcePage
     *                  First page which has to be moved (1-based)
     * @param lastSourcePage
     *                  Last page which has to be moved (1-based)
     * @param destDocument
     *                  Document where pages have to be inserted
     * @param destPage
     *                  Page number of the document from which the pages should be inserted.
     * @param withAnnotations
     *                  Annotations of the pages need to be moved or not
     * @throws MSTViewerException
     *                  If the <em> sourceDocument </em> value is null
     *                  If the <em> destDocument </em> value is null
     *                  If the <em> firstSourcePage </em> value is less than 1
     *                  If the <em> lastSourcePage </em> value is less than 1
     *                  If the <em> destPage </em> value is less than 1
     *                  If the <em> destPage </em> value is greater than total number of pages in documents.
     * 
     */
    public void movePages(Object sourceDocument, int firstSourcePage, int lastSourcePage, Object destDocument, int destPage, boolean withAnnotations) {
		if(sourceDocument == null)
            throw new MSTViewerException("Source Document can't be null");
		if(destDocument == null)
            throw new MSTViewerException("Destination Document can't be null");
		if(firstSourcePage > lastSourcePage)
            throw new MSTViewerException("First page can't be greater than last page");
		if(firstSourcePage <= 0 || lastSourcePage <= 0 || destPage <= 0)
            throw new MSTViewerException("Page number should be > 0 ");
		Document Src = (Document)sourceDocument;
		Document Dest = (Document)destDocument;
		Src.nTotPages = getNumberOfPages(Src);
		Dest.nTotPages = getNumberOfPages(Dest);
		if(firstSourcePage > Src.nTotPages || lastSourcePage > Src.nTotPages)
            throw new MSTViewerException("Page number can't be > total pages in source document");
		// Inserting at nTotPages + 1 appends after the last page.
		if(destPage > Dest.nTotPages + 1)
            throw new MSTViewerException("Page number can't be > total pages in destination document");
		Page page = null;
		if(Dest.equals(Src))
		{
			int length = (lastSourcePage - firstSourcePage) + 1;
			Page tempPage[] = new Page[length];
			IFDBLOCK ifds[] = new IFDBLOCK[length];
			// When the target lies after the source range, the removed pages shift it left. For
			// example, moving pages 2-3 to 6 inserts at 4.
			if(destPage > firstSourcePage)
				destPage -= tempPage.length;
			int i = firstSourcePage;
			for(int j = 0; i <= lastSourcePage; j++)
			{
				// Each removal shifts later pages down, so the first index is taken every time.
				// The loop is bounded by i, not j.
				tempPage[j] = (Page)Src.pages.get(firstSourcePage - 1);
				Src.pages.removeElementAt(firstSourcePage - 1);
				try 
				{					
					ifds[j] = (IFDBLOCK)Src.StreamFile[0].sac_Ifd.elementAt(firstSourcePage - 1);
					Src.StreamFile[0].sac_Ifd.removeElementAt(firstSourcePage - 1);				
				}
				catch(Exception e) 
				{
				}
				i++;
			}

			int temp = destPage;
			int forIfdVector = destPage;
			for(int k = 0; k < tempPage.length; k++)
			{
				Src.pages.add(destPage++ - 1, tempPage[k]);
				((Page)Src.pages.elementAt(temp++ - 1)).pageModified = true;		
				try {
					Src.StreamFile[0].sac_Ifd.add(forIfdVector++ -1, ifds[k]);
				}
				catch(Exception e) {
          		}
			}
			tempPage = null;
	        ifds = null;
		} 
	    else {
			// Pages are first inserted into the destination as the same Page objects, and only
			// removed from the source afterwards. The source indices therefore stay valid while
			// copying.
			int temp = destPage;
			int forIfdVector = destPage;
			for(int i = firstSourcePage; i <= lastSourcePage; i++)
			{
				page = (Page)Src.pages.get(i - 1);
				// Dropping annotations only clears them on pages whose annotations are not burned
				// into the image.
				if(!withAnnotations && !page.m_bAnnotationBurned)
					page.m_pAnn = null;
				Dest.nTotPages++;
				Dest.pages.add(destPage++ - 1, page);
				((Page)Dest.pages.elementAt(temp++ - 1)).pageModified = true;
				// blank ifd entry for the moved page
				try 
				{
					// The destination IFD list gets a null placeholder per moved page so it stays
					// aligned with the page list. A missing list is ignored.
					Dest.StreamFile[0].sac_Ifd.add(forIfdVector++ -1, null);
				}
				catch(Exception e) 
				{
				}
			}
	    	for(int i = firstSourcePage; i <= lastSourcePage; i++)
	    	{
	    		Src.nTotPages--;
	    		Src.pages.removeElementAt(firstSourcePage - 1);
	    		try 
	    		{
	   				Src.StreamFile[0].sac_Ifd.removeElementAt(firstSourcePage - 1);
	 			}
	    		catch(Exception e) 
	    		{
	    		}
	    	}
		}
		if(Src.pages.size() > 0)
			Src.isModified = true;
		if(Dest.pages.size() > 0)
			Dest.isModified = true;
	}

    /**
     * To delete pages from a document
     * @param document
     *                  Document from which pages need to be deleted
     * @param firstPage
     *                  First page which has to be deleted (1-based)
     * @param lastPage
     *                  Last page which has to be deleted (1-based)
     * @throws MSTViewerException
     *                  If the <em> document </em> value is null
     *                  If the <em> firstPage </em> value is less than 1
     *                  If the <em> lastPage </em> value is less than 1
     */
    public void deletePages(Object  document, int firstPage, int lastPage){ 
		if(document == null)
            throw new MSTViewerException("Document can't be null");
		if(firstPage > lastPage)
            throw new MSTViewerException("First page can't be greater than last page");
		if(firstPage <= 0 || lastPage <= 0)
            throw new MSTViewerException("Page number should be > 0");
		Document Src = (Document)document;
		int tPages = getNumberOfPages(Src);
		if(firstPage > tPages || lastPage > tPages)
            throw new MSTViewerException("page number can't be > total pages in document");
		Page page = null;
       	// Each removal shifts the rest down, so index firstPage - 1 is removed every time. For
       	// example, deleting 3-5 removes index 2 three times.
       	for(int i = firstPage; i <= lastPage; i++)
       	{
       		Src.nTotPages--;
       		Src.pages.removeElementAt(firstPage - 1);
       		try 
       		{
       			Src.StreamFile[0].sac_Ifd.removeElementAt(firstPage - 1);
       		}
       		catch(Exception e)
       		{
       		}
       	}
		// The document is marked modified even when no pages remain.
		Src.isModified = true;
		if(Src.pages.size() > 0)
			Src.isModified = true;
	}

    /**
     * To export the document in a specified file type
     * @param document 
     *                  Document which has to be exported
     * @param withAnnotations
     *                  Export the document with annotations or not
     * @param destMimetype
     *                  Output file MIME Type          
     * @param output 
     *                  OutputStream to which the document is exported to.
     * @throws IOException            
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs       
     */
    public void writeDocument(Object document, boolean withAnnotations, String destMimetype, OutputStream output) throws IOException, Throwable
	{
		writeDocument(document, withAnnotations, destMimetype, (String)null, output);
	}
	
    /**
     * To export the document in a specified file type and compression technique
     * @param document 
     *                  Document which has to be exported
     * @param withAnnotations
     *                  Export the document with annotations or not
     * @param destMimetype
     *                  Output file MIME Type          
     * @param destComp
     *                  Compression Type               
     * @param output 
     *                  OutputStream to which the document is exported to.
     * @throws IOException            
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs  
     */
    public void writeDocument(Object document, boolean withAnnotations, String destMimetype, String destComp, OutputStream output)
            throws IOException, Throwable
	{
		// All overloads export the full page range, 1 through the current page count.
		int nTotPages = getNumberOfPages(document);
		writeDocument(document, withAnnotations, destMimetype, destComp, 1, nTotPages, output, false);
	}

	/**
	 * Gives the page its own copy of the buffer, so later edits do not change the array it
	 * previously shared. A null buffer is left as is.
	 */
	private void copyBuffer(Page PageObj)
	{
		if(PageObj.ImageBuffer == null)
			return;
		byte temp[] = PageObj.ImageBuffer;
		PageObj.ImageBuffer = new byte[temp.length];
		System.arraycopy(temp, 0, PageObj.ImageBuffer, 0, temp.length);
	}

    /**
     * To export the document without annotations and save the annotations separately
     * @param document
     *                  Document which has to be saved
     * @param destMimetype
     *                  Output file MIME Type
     * @param stream
     *                  Stream to which the document is saved           
     * @param annotationStream
     *                  Stream to which the annotations are saved separately
     * @throws IOException             
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs          
     */
    public void writeDocument(Object document, String destMimetype, OutputStream stream, OutputStream annotationStream) throws IOException, Throwable
	{
		int nTotPages = getNumberOfPages(document);
		// The image is written without annotations, and the annotations go to their own stream for
		// the same page count.
		writeDocument(document, false, destMimetype, (String)null, 1, nTotPages, stream, false);
		MSAnnotation_Save annSaveObj = new MSAnnotation_Save();
		annSaveObj.SaveAnnotations(document, annotationStream, nTotPages);
	}

    /**
     * To export the document in a specified file type and an option to specify whether the annotations are to be saved in grayscale color format or not
     * @param document
     *                  Document which has to be saved
     * @param destMimetype
     *                  Output file MIME Type
     * @param stream
     *                  Stream to which the document is saved           
     * @param isGrayScaleAnnotations
     *                  Boolean value specifying the annotations color option
     * @throws IOException             
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs          
     */
	public void writeDocument(Object document, String destMimetype, OutputStream stream, boolean isGrayScaleAnnotations)
            throws IOException, Throwable
	{
		int nTotPages = getNumberOfPages(document);
		// Annotations are always included here, and the grayscale flag fills the final argument.
		writeDocument(document, true, destMimetype, (String)null, 1, nTotPages, stream, isGrayScaleAnnotations);
	}
	
    /**
     * To export the document in a specified file type with a color option
     * @param document
     *                  Document which has to be exported
     * @param withAnnotations
     *                  Specifies whether the annotations should be exported or not
     * @param originalColor
     *                  Boolean value passed on as the grayscale annotations option
     * @param destMimeType
     *                  Output file MIME Type
     * @param output
     *                  OutputStream to which the document is exported to.        
     * @throws IOException              
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs               
     */
	public void writeDocument(Object document, boolean withAnnotations, boolean originalColor, String destMimeType, OutputStream output)
	throws IOException, Throwable
	{
		int nTotPages = getNumberOfPages(document);
		// originalColor is passed in the same final slot as the grayscale flag of the overload
		// above.
		writeDocument(document, withAnnotations, destMimeType, (String)null, 1, nTotPages, output, originalColor);
	}
	
	/**
	 * Used in place of the document's type array when that array is null.
	 */
	int				nPrevFileType = 0;
	/**
	 * Holds the last computed resolution. It serves as the fallback when a later lookup fails.
	 */
	int				nPrevResolution = 0;
	/**
	 * This static is separate from the per-document nFileType array read above.
	 */
	public static int nFileType;
}
