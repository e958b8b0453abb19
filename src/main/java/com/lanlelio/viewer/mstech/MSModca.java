/*
 * Holds the parsed state of a structured-field document and serves page-level requests on it,
 * while a separate FileDownLoad object supplies the data. The state is a chain of documents linked
 * by m_pNext, each with a linked list of pages. The load methods and isPtoca first wait until the
 * download has produced enough data, rethrowing any download error and giving up when the download
 * is told to terminate. Page lookups walk the chain by index, crossing from one document's last
 * page to the next document's first. Before a page is parsed, it receives the shared AFP flag and
 * page segments, and the medium maps, overlays, medium descriptor and callbacks are passed as
 * arguments; afterwards the scaling flags are copied back, so they describe the last page loaded.
 * Some methods count pages from zero and others from one.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class MSModca extends ImageFeatures
{

	public MSModca()
	{
	}
	
	public MSModca(String filepath)
	{
		m_filepath = filepath;
	}

	private String m_filepath;


    /**
     * When this is null and a page already holds image data, LoadImageObject and LoadIOCAObject
     * return the cached PTOCA flag instead of parsing again; when it is set, the page is handed
     * this graphics and parsed.
     */
    public Graphics  m_Graphics;
    MSAnnotation annotation;
    Point resolution;
    /**
     * m_nTotPagesInFile is polled by the load methods and isPtoca until it reaches the requested
     * page number, and it sizes the per-page arrays in AssignBWCounts; m_pnWidth and m_pnHeight
     * are indexed by page number minus one.
     */
    int m_nTotOutSideOvlys, m_nTotMedMaps, m_nTotNmdPgGrps, m_nTotPageSegs,
        m_nHead, m_nModcaIde, m_nTotalMedTriplets, m_nTotalDocuments,  m_unModcaDetailThreadId, m_unAssignBWCntThreadId,
        m_nOriginalScrWidth, m_nOriginalScrHeight, m_nTempTotPages, m_nTotalFileNames, m_nTotPagesInFile,
    	m_nTotPageDetailsFound, m_nFileSize, nFilePointer,m_pnWidth[], m_pnHeight[];

    byte u8RsrcGrpName[] = new byte[10], u8ResName[] = new byte[10];

    int m_nTotalImages;

    boolean m_bMdDtlThrdTerm, m_bAssignBWCntThrdTerm, m_bPopulateGlobals, m_bIsModca, m_bFormOverlay, m_bIsAfp, m_bDocPresent,
            m_bFirstPageComp, m_bScaleToGray, m_bCanScale;

	byte m_FileData[];

	MEDMAP m_pMedMap = null;
	NAMEDPGGRP m_pPgGrp = null;
	ALLPAGES m_pAllPages = null;
	OVERLAY m_pOutSideOvly = null;
	/**
	 * Indexed by page number minus one; each slot keeps the first BW count stored for that page.
	 */
	BWCOUNTBMP m_ppstbwActual[];

	/**
	 * Head of the document chain; page walks follow each document's page list, then jump to the
	 * next document's first page.
	 */
	public MODCADOCUMENT m_pDocument = null;

	TRIPLET m_pMedTriplets = null;

	DESCRIPTOR m_pMediumDescriptor = null;

	PAGESEGMENT m_pPageSegment = null;
		     

	MSTDocumentEngineCallbacks m_EngineCallbacks = null;

    FileDownLoad fileDownLoad = null;

    /**
     * Only LoadIOCAObject writes this field, leaving it on the last page it loaded; the other
     * methods use locals of the same name.
     */
    MSPage pstTempPage;

    boolean m_bIsParentOnlyIoca;
    boolean m_bIsParentOnlyPtoca;
    float m_fXIocaResInch, m_fYIocaResInch;

    public void setResolution(Point resolution)
    {
           this.resolution = resolution;
    }
                   
    /**
     * Loads the first page's resolution data, then converts it; for example, a factor of 0.139
     * becomes 1390 after scaling by 10000 and truncating.
     */
    public int getImageResolution() throws Exception
    {
    	LoadImageObject();
    	CalculateResolution();
       	return (int)(m_fResolution * 10000);
   }
    
    float m_fResolution;
    /**
     * With the default parent type 3, a page that is not IOCA-only gets 1 × 0.139 = 0.139, or 0.5
     * × 0.139 = 0.0695 if it is PTOCA-only; any other parent type gets 0.138.
     */
    public void CalculateResolution()
    {
    	if(m_nParentFileType == 3)
    	{
    		if(m_bIsParentOnlyIoca)
    		{
    			// Scales the value already held in m_fResolution in place, so a second call scales
    			// it again.
    			m_fResolution = (float) (m_fResolution * 0.0006933);
    		}
    		else
    		{
    			m_fResolution = 1;
    			if(m_bIsParentOnlyPtoca)
    				m_fResolution = .5F;
    			m_fResolution = m_fResolution * 0.139F;
    		}
    	}
    	else
    		m_fResolution = (float) 0.1380000;
    }

/**
 * Defaults to 3, which selects the first branch of CalculateResolution.
 */
int m_nParentFileType = 3;

public void LoadImageObject () throws Exception
	{
        MODCADOCUMENT pstTempDocument;
        int i;

        // Polls every 50 ms until at least one page exists; on termination it returns without
        // touching the page or the scaling flags.
        while (m_nTotPagesInFile < 1)
            	{
                /**
                 * If exception occurs then throw
                 */
                if (fileDownLoad.m_isException)
                    throw fileDownLoad.m_Exception;
                
                // Wait for this page to populate from file
                try
                	{
                       Thread.sleep(50);
                   if (fileDownLoad.bToTerminate)
                      return;
                	}
                catch(Exception ex)
                	{
                	continue;
                	}
        	}//Continue till the page is populated from the file and thread is alive

		pstTempDocument = m_pDocument;
        // Only the first page of the first document is used for resolution.
        MSPage pstTempPage = pstTempDocument.m_pPages;
        pstTempPage.m_bIsAfp          = m_bIsAfp;
        pstTempPage.m_nOutSidePageSegs = m_nTotPageSegs;
        pstTempPage.m_pPageSegment     = m_pPageSegment;
        pstTempPage.GetResolution(fileDownLoad,
                           false,
                           m_nTotMedMaps,
                           m_pMedMap,
                           m_pOutSideOvly,
                           m_nTotOutSideOvlys,
                           m_pMediumDescriptor,
                           m_EngineCallbacks,
                           this);

        // Scaling flags are read from the page after the call and overwrite the values left by any
        // earlier load.
        m_bScaleToGray = pstTempPage.m_bScaleToGray;
        m_bCanScale = pstTempPage.m_bCanScale;
    }

/**
 * Page numbers are zero-based here: nPgNo links are followed, so 0 gives the first page. When a
 * document's page list ends, the walk continues at the next document's first page, which must
 * exist.
 */
public IFDBLOCK getIfdBlock(int nPgNo)
{
	MODCADOCUMENT pstTempDocument = null;
	pstTempDocument = m_pDocument;
	MSPage hPage = m_pDocument.m_pPages;
    for( int i = 0; i < nPgNo; i++ )
    {
        if( hPage.m_pNext != null )
            hPage = hPage.m_pNext;
        else
        {
            hPage = pstTempDocument.m_pNext.m_pPages;
            pstTempDocument = pstTempDocument.m_pNext;
        }
    }
	return hPage.m_IfdBlock;
}

/**
 * Page numbers are one-based here: the ALLPAGES list is advanced nPageNo - 1 times. Returns null
 * if the download is told to terminate while waiting.
 */
public BufferedImage LoadFormObject(int nPageNo, Vector ImageCountVector) throws Exception, Throwable
	{
        int i;
        MSPage pstTempPage;

        ALLPAGES pTempAllPages = m_pAllPages;

        // Waits for the whole file to be read, not just this page. Each pass sets m_noteof and
        // waits up to 10 ms on m_o2, which releases that monitor while waiting; interruptions are
        // ignored and the loop rechecks.
        while (!fileDownLoad.bEof)
        	{
            synchronized (fileDownLoad.m_o2)
            	{
                fileDownLoad.m_o2.m_noteof = true;

                try
                	{
                	fileDownLoad.m_o2.wait(10);
                    if (fileDownLoad.bToTerminate)
                 		return null;
                	}
                catch (Exception ex)
                	{
                	}
                if (fileDownLoad.m_isException)
                	throw fileDownLoad.m_Exception;
            	}
        	}


        for (i = 0; i < (nPageNo - 1); i++)
            pTempAllPages = pTempAllPages.m_pNext;

        pstTempPage = pTempAllPages.m_pPage;

        pstTempPage.m_bIsAfp      	   = m_bIsAfp;
        pstTempPage.m_nOutSidePageSegs = m_nTotPageSegs;
        pstTempPage.m_pPageSegment     = m_pPageSegment;


        // A page is parsed only once; later calls return the images kept from the first parse.
        if(!pstTempPage.m_bParsed)
        {
        	try {
               pstTempPage.ParsePage
                (
                 fileDownLoad,
                 m_nTotMedMaps,
                 false,
                 m_pMedMap,
                 m_pOutSideOvly,
                 m_nTotOutSideOvlys,
                 m_pMediumDescriptor,
                 m_EngineCallbacks,
                 ImageCountVector,
                 null,
                 resolution
                );
        	} catch (Throwable t) {
				throw t;
			}
            m_bScaleToGray = pstTempPage.m_bScaleToGray;
            m_bCanScale = pstTempPage.m_bCanScale;
        }
        
        // The form-overlay image takes precedence over the plain page image when one exists.
        if (pstTempPage.m_biFormOverlay == null)
            return (pstTempPage.m_img);
        else
            return (pstTempPage.m_biFormOverlay);

    }


/**
 * Uses the same zero-based walk as getIfdBlock, but returns without freeing anything if the index
 * runs past the last document.
 */
public void freePageMemory( int nPgNo )
{
    MODCADOCUMENT pstTempDocument = null;
	
	pstTempDocument = m_pDocument;
	MSPage hPage = m_pDocument.m_pPages;
    for( int i = 0; i < nPgNo; i++ )
    {
        if( hPage.m_pNext != null )
            hPage = hPage.m_pNext;
        else
        {
            if( pstTempDocument.m_pNext == null )
                return;

            hPage = pstTempDocument.m_pNext.m_pPages;
            pstTempDocument = pstTempDocument.m_pNext;
        }
    }

    hPage.freePageMemory();

}	
	
/**
 * Same walk and out-of-range behaviour as freePageMemory, calling the page's freeMemory instead.
 */
public void freeMemory( int nPgNo )
{
    MODCADOCUMENT pstTempDocument = null;
	
	pstTempDocument = m_pDocument;
	MSPage hPage = m_pDocument.m_pPages;
    for( int i = 0; i < nPgNo; i++ )
    {
        if( hPage.m_pNext != null )
            hPage = hPage.m_pNext;
        else
        {
            if( pstTempDocument.m_pNext == null )
                return;

            hPage = pstTempDocument.m_pNext.m_pPages;
            pstTempDocument = pstTempDocument.m_pNext;
        }
    }

	hPage.freeMemory();
}



/**
 * Starts from the first page of the first document and never crosses into the next document.
 */
public void freeAllMemory( int nPgNo, boolean isPtoca ) {
	MODCADOCUMENT pstTempDocument = null;
	pstTempDocument = m_pDocument;
	MSPage hPage = m_pDocument.m_pPages;
    if (!isPtoca){
        // With more than one page, this clears images and BW counts while advancing, and returns
        // on reaching a page with no successor, leaving that page as it is. Example: three pages
        // and nPgNo 5 clear pages one and two only.
        if ( hPage.m_pNext != null ) {
            for( int i = 0; i < nPgNo; i++ ) {
                if( hPage.m_pNext != null ) {
                	hPage.bi = null;
                	hPage.m_img = null;
				  	hPage.m_pImgObjects.m_pstIoca.bi = null;
				  	hPage.m_pstBWActual = null;
				  	hPage = hPage.m_pNext;
                } else {
                    return;
                }
            }
        }else {
        	// A single-page document has its images cleared but keeps its BW count.
        	hPage.bi = null;
        	hPage.m_img = null;
			hPage.m_pImgObjects.m_pstIoca.bi = null;
        }
    }else {
    	// For PTOCA only the first page is cleared, and only if a second page exists.
    	if( hPage.m_pNext != null) {
    		hPage.bi = null;
        	hPage.m_img = null;
        	hPage = hPage.m_pNext;
        }
    }
}	

/**
 * One-based: nPageNo - 1 links are followed, so 1 gives the first page; the original number is
 * still passed on to the page.
 */
public int getColorDepth(int nPageNo)
    {
    int i;

	MSPage pstTempPage = m_pDocument.m_pPages;
	MODCADOCUMENT pstTempDocument = m_pDocument;

	for (i = 0; i < nPageNo - 1; i++)
            {
            if (pstTempPage.m_pNext != null)
                pstTempPage = pstTempPage.m_pNext;
			else
            	{
                pstTempDocument = pstTempDocument.m_pNext;
                pstTempPage = pstTempDocument.m_pPages;
				}
			}
        return (pstTempPage.getColorDepth(nPageNo));
	}
	
    /**
     * Zero-based walk like getIfdBlock; the page gets the shared page segments before its text is
     * drawn at the given scale, rotation and size.
     */
    public void drawTextObject(int nPageNo, Graphics2D g_g, double scale_fatcor,int rotate,Dimension dim)
    	{
		int i;
        
		MODCADOCUMENT pstTempDocument = m_pDocument;

		MSPage pstTempPage = pstTempDocument.m_pPages;
        for (i = 0; i < nPageNo; i++)
                {
	                if (pstTempPage.m_pNext != null)
	                    pstTempPage = pstTempPage.m_pNext;
					else
                    	{
                        pstTempDocument = pstTempDocument.m_pNext;
                        pstTempPage = pstTempDocument.m_pPages;
					}
				}

        pstTempPage.m_pPageSegment = m_pPageSegment;

		pstTempPage.drawPtocaText(g_g,fileDownLoad,scale_fatcor,rotate,dim);
	}
	

/**
 * Blocks until a document exists and the file holds at least nPageNo pages, then walks nPageNo
 * links, so the page is zero-based. Returns the page's PTOCA flag, or false if the download
 * terminates while waiting.
 */
public boolean LoadImageObject(int nPageNo, int nImgObjNo, Vector ImageCountVector, Vector PtocaIndexes) throws Exception, Throwable
	{
        MODCADOCUMENT pstTempDocument;
        int i;

        // Spins with yield until m_pDocument is set.
        while (m_pDocument == null)
          Thread.yield ();

		pstTempDocument = m_pDocument;
	while ((m_nTotPagesInFile < nPageNo) || (pstTempDocument.m_pPages == null))
            {
                /**
                 * If exception occurs then throw
                 */
                if (fileDownLoad.m_isException)
                    throw fileDownLoad.m_Exception;
                
                // Wait for this page to populate from file
            try
            {
                Thread.sleep(50);
                if (fileDownLoad.bToTerminate)
                    return false;
            }
            catch(Exception ex)
            {
                continue;
            }
            }//Continue till the page is populated from the file and thread is alive

        MSPage pstTempPage = pstTempDocument.m_pPages;
        for (i = 0; i < nPageNo; i++)
            {
            if (pstTempPage.m_pNext != null)
                pstTempPage = pstTempPage.m_pNext;
			else
                {
                pstTempDocument = pstTempDocument.m_pNext;
                pstTempPage = pstTempDocument.m_pPages;
				}
            }

        // Already decoded and no graphics to draw on: skips the parse and answers from the cached
        // flag.
        if ((pstTempPage.m_IfdBlock.pu8ImageData != null) && (m_Graphics == null))
            return pstTempPage.m_IsPtoca;
        
        // These fields are set on the page before ParsePage, which receives the remaining shared
        // resources as arguments.
        pstTempPage.m_bIsAfp      	   = m_bIsAfp;
        pstTempPage.setGraphics(m_Graphics);
        pstTempPage.m_nOutSidePageSegs = m_nTotPageSegs;
		pstTempPage.m_pPageSegment     = m_pPageSegment;

        boolean isPtoca = false;
        try {
			isPtoca = pstTempPage.ParsePage
                (
                 fileDownLoad,
                 m_nTotMedMaps,
                 false,
                 m_pMedMap,
                 m_pOutSideOvly,
                 m_nTotOutSideOvlys,
                 m_pMediumDescriptor,
                 m_EngineCallbacks,
                 ImageCountVector,
                 PtocaIndexes,
                 resolution
                );
		} catch (Throwable t) {
			// Parse errors are passed on to the caller.
			throw t;
		}
		
	// Annotation and scaling flags reflect only the most recently loaded page.
	annotation = pstTempPage.annotation;
        m_bScaleToGray = pstTempPage.m_bScaleToGray;
        m_bCanScale = pstTempPage.m_bCanScale;
		return isPtoca;
    }


/**
 * Records where an overlay named by pu8OvlyName is placed on pstPrstPage. Only the first 8 name
 * bytes are compared. The search starts at the first overlay whose origin is not yet assigned, so
 * a repeated name goes to the next matching overlay: with overlays A (assigned), B, A, a call for
 * A fills the third.
 */
public void AssignValues(int nXolSet, int nYolSet,
                 int nOvlyOrent ,byte[] pu8OvlyName,int nTotTriplets,
                 MSPage pstPrstPage, TRIPLET pTriplets, int nType)
    {
        int nTotOverlays = pstPrstPage.m_nTotalOverlays;

        OVERLAY pstOverlay = pstPrstPage.m_pOverlays;

		
        if (pstOverlay == null)
            return;

        int i = 0;
		
        for (i = 0; i < nTotOverlays; i++)
            {
            if( pstOverlay.bOriginAssigned )
                pstOverlay = pstOverlay.pNext;
            else
                break;
			}
		
		byte pu8Temp[] = null;
		
        // Bounded by nTotOverlays as well as by the end of the list; if the list ends without a
        // match, pstOverlay is null and nothing is assigned.
        for (i = 0; i < nTotOverlays && pstOverlay != null; i++)
            {
	        pu8Temp = pstOverlay.pu8OverlayName;
            if(BinCompare(pu8Temp, pu8OvlyName, 8 ))
                break;

            pstOverlay = pstOverlay.pNext;
			}
				
        if (nTotOverlays > 0 && pstOverlay != null)
            {
            pstOverlay.nXolOset    = nXolSet;
            pstOverlay.nYolOset    = nYolSet;
            pstOverlay.nOvlyOrent  = nOvlyOrent;
            // A negative nType leaves any earlier type in place.
            if( nType > -1 )
                pstOverlay.nMPOType = nType;

            pstOverlay.bOriginAssigned = true;
			}
    }

/**
 * Compares the first nLength bytes and stops at the first difference; both arrays must hold at
 * least nLength bytes, and an nLength of 0 returns true.
 */
public boolean BinCompare(byte[] pu8Data1, byte[] pu8Data2, int nLength)
    {
        int i;

        for (i = 0; (i < nLength) && (pu8Data1[i] == pu8Data2[i]); i++);
        if (i == nLength)
            return true;
        else
            return false;
		}

/**
 * Counts Begin Page fields by walking structured-field headers from nFilePointer. nFilePointer is
 * left past the last header read, and nothing restores it.
 */
public int FindNoOfPages()
    {
        int nByteCount, nLength, nIdentifier,
            nTemp, m_nPages=0, nPrstTemp;

        nPrstTemp  = nFilePointer;                                  /* Backing up present pointer */
        do
            {
			
            // With m_bIsAfp set, one extra byte before each structured field is stepped over.
            if (m_bIsAfp)
                nFilePointer++;

            // Stops when fewer than 8 bytes remain for a header; this check ends the walk at the
            // end of the data.
            if (nFilePointer < 0 || nFilePointer + 8 > m_FileData.length)
                break;
			
            nByteCount = 0;

            // Header fields are big-endian: two length bytes, three identifier bytes, then three
            // more that are read and discarded. For example, length bytes 0x00 0x10 give 16.
            nLength     = (m_FileData[nFilePointer++] & 0x00FF) << 8;

            nLength    |= (m_FileData[nFilePointer++] & 0x00FF);

            nIdentifier  = (m_FileData[nFilePointer++] & 0x00FF) << 16;

            nIdentifier |= (m_FileData[nFilePointer++] & 0x00FF) << 8;

            nIdentifier |= (m_FileData[nFilePointer++] & 0x00FF);

            nTemp        = (m_FileData[nFilePointer++] & 0x00FF) << 16;

            nTemp       |= (m_FileData[nFilePointer++] & 0x00FF) << 8;

            nTemp       |= (m_FileData[nFilePointer++] & 0x00FF);

            // nPrstTemp now holds the offset just past this header, which the loop condition
            // compares with m_nFileSize.
            nPrstTemp    = nFilePointer;

            nByteCount   = 8;

            switch (nIdentifier)
                {
                case MSModcaConstants.BPG:
                    {                                               /* Begin page structured field */
					
                    m_nPages++;
					
                    break;
					}
				}

            // The length includes the 8 header bytes, so a shorter value ends the walk; otherwise
            // a length of 16 skips 8 more bytes to the next field.
            if (nLength < nByteCount)
                break;
			
            nFilePointer += (nLength - nByteCount);

			}
        while (m_nFileSize != nPrstTemp);

        return m_nPages;
    }
	
/**
 * nPageNo is one-based. Arrays are sized from m_nTotPagesInFile at the first call, so a page
 * number above that count at that time is out of range.
 */
public void AssignBWCounts(int nPageNo, MSPage pTempPage)
    {
        // The array is allocated once, sized by m_nTotPagesInFile at the first call.
        if (m_ppstbwActual == null)
            m_ppstbwActual = new BWCOUNTBMP[m_nTotPagesInFile];

        // The first BW count recorded for a page is kept; width and height below are overwritten
        // on every call.
        if (m_ppstbwActual[nPageNo - 1] == null)
            {
            m_ppstbwActual[nPageNo - 1] = pTempPage.m_pstBWActual;
			}
		
		if( m_pnWidth == null )
			m_pnWidth = new int[ m_nTotPagesInFile ];
		if( m_pnHeight == null )
			m_pnHeight = new int[ m_nTotPagesInFile ];
			
		m_pnWidth[ nPageNo - 1 ] = pTempPage.m_nAltPageWidth;
		m_pnHeight[ nPageNo - 1 ] = pTempPage.m_nAltPageHeight;
	}

public int GetTotPages()
	{
		return (m_nTotPagesInFile);
	}
	

/**
 * Returns 0 for any block.
 */
public int getPageXResolution( IFDBLOCK ifd )
{
	return 0;
}

public int getPageYResolution( IFDBLOCK ifd)
{
	return 0;
}

/**
 * Returns a page-content code: 10 when the page has text and images, 9 for text only, and 3 for no
 * text or when the download terminates while waiting. The page walk is zero-based, as in
 * LoadImageObject.
 */
public int isPtoca(int nPageNo) throws Exception
	{
		MODCADOCUMENT pstTempDocument = m_pDocument;

		while ((m_nTotPagesInFile < nPageNo) || (pstTempDocument.m_pPages == null))
            {
                /**
                 * If exception occurs then throw
                 */
                if (fileDownLoad.m_isException)
					throw fileDownLoad.m_Exception;

                // Wait for this page to populate from file
				try
                        {
					Thread.sleep(50);
					if (fileDownLoad.bToTerminate)
						return 3;
                        }
                catch(Exception ex)
                        {
                        continue;
                        }
                }//Continue till the page is populated from the file and thread is alive

		int i;

		MSPage pstTempPage = pstTempDocument.m_pPages;
	
	        for (i = 0; i < nPageNo; i++)
                    if (pstTempPage.m_pNext != null)
                        pstTempPage = pstTempPage.m_pNext;
			else
                            {
                            pstTempDocument = pstTempDocument.m_pNext;
                            pstTempPage = pstTempDocument.m_pPages;
			}
		if( pstTempPage.m_isTextPresent )
			if( pstTempPage.m_isImagePresent )
				return 10;
			else
				return 9;
		else
			return 3;
	}

    public void setGraphics(Graphics m_Graphics)
    {
        this.m_Graphics = m_Graphics;
    }
    
/**
 * Works like the four-argument LoadImageObject, with the same waiting, zero-based walk and cached
 * shortcut, but parses the page as IOCA and also hands pg the compressed image bytes.
 */
public boolean LoadIOCAObject(int nPageNo, int nImgObjNo, Vector ImageCountVector, Vector PtocaIndexes, Page pg) throws Exception, Throwable
	{
        MODCADOCUMENT pstTempDocument;
        int i;

		
	        while (m_pDocument == null) 
	        	Thread.yield ();

            pstTempDocument = m_pDocument;
            while ((m_nTotPagesInFile < nPageNo) || (pstTempDocument.m_pPages == null))
                {
                /**
                 * If exception occurs then throw
                 */
                if (fileDownLoad.m_isException)
                    throw fileDownLoad.m_Exception;

                // Wait for this page to populate from file
                try
                    {
                    Thread.sleep(50);
                    if (fileDownLoad.bToTerminate)
                        return false;
                    }
                catch(Exception ex)
                    {
                    continue;
                    }
                }//Continue till the page is populated from the file and thread is alive
            
            pstTempPage = pstTempDocument.m_pPages;
            for (i = 0; i < nPageNo; i++)
                {
                if (pstTempPage.m_pNext != null)
                    pstTempPage = pstTempPage.m_pNext;
                else
                    {
                    pstTempDocument = pstTempDocument.m_pNext;
                    pstTempPage = pstTempDocument.m_pPages;
                    }
                }
                    
        if ((pstTempPage.m_IfdBlock.pu8ImageData != null) && (m_Graphics == null) )
                return pstTempPage.m_IsPtoca;
			
        pstTempPage.m_bIsAfp      	   = m_bIsAfp;
	    pstTempPage.setGraphics(m_Graphics);
        pstTempPage.m_nOutSidePageSegs = m_nTotPageSegs;
		pstTempPage.m_pPageSegment     = m_pPageSegment;
   
        boolean isPtoca = false;
        try {
		 isPtoca = pstTempPage.ParseIOCAPage
            (
             fileDownLoad,
             m_nTotMedMaps,
             false,
             m_pMedMap,
             m_pOutSideOvly,
             m_nTotOutSideOvlys,
             m_pMediumDescriptor,
             m_EngineCallbacks,
             ImageCountVector,
             PtocaIndexes,
             resolution,
             this
            );

			// For compression codes 10, 8 and 131 the page's IFD block supplies the bytes; any
			// other code takes them from the page's IOCA object.
			if( pstTempPage.m_IfdBlock.nCompression == 10 || pstTempPage.m_IfdBlock.nCompression == 8
					|| pstTempPage.m_IfdBlock.nCompression == 131)
				pg.compData         = pstTempPage.m_IfdBlock.pu8ImageData;
			else
				pg.compData	        = pstTempPage.m_pImgObjects.m_pstIoca.m_u8CompData;

		} catch (WrongFormat wf) {
			throw wf;
        } catch (Throwable t1) {  
			throw t1;
        }
		
        annotation = pstTempPage.annotation;
        m_bScaleToGray = pstTempPage.m_bScaleToGray;
        m_bCanScale = pstTempPage.m_bCanScale;
        
		return isPtoca;
    }
	
}
