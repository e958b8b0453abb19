package com.lanlelio.viewer.mstech;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class MSTechDocumentEngine
{

	Properties mProperties;
	public static  int nFileType;
    public boolean  canLoadDocument (String mimeType)
    {
    	// Locale.ENGLISH keeps upper-casing independent of the default locale. The extension is
    	// the text after the last '/' or '\\', so "image/tiff" gives "TIFF", and a string with
    	// neither separator is used whole. A null mimeType throws NullPointerException.
    	String pszMimetype=mimeType.toUpperCase(Locale.ENGLISH);
    	int nExtStart = pszMimetype.length();
    	for (nExtStart--;nExtStart>=0 && pszMimetype.charAt(nExtStart)!='/' && pszMimetype.charAt(nExtStart)!='\\' ;nExtStart--);
    	nExtStart++;
    	String pchExtension=pszMimetype.substring(nExtStart);
    	// Matching is by suffix, not equality, so "image/x-tiff" is accepted through "TIFF". An
    	// empty string has an empty extension and is rejected.
    	if( !pchExtension.endsWith("TIF") && !pchExtension.endsWith("TIFF") 
                && !pchExtension.endsWith("PCX") && !pchExtension.endsWith("DCX") 
                && !pchExtension.endsWith("PLAIN") &&  !pchExtension.endsWith("GIF") 
                && !pchExtension.endsWith("MODCAP")  && !pchExtension.endsWith("JPEG") 
                && !pchExtension.endsWith("JPG") &&  !pchExtension.endsWith("BMP") 
                && !pchExtension.endsWith("PNG") &&  !pchExtension.endsWith("WBMP")
                && !pchExtension.endsWith("PPM") && !pchExtension.endsWith("PGM")
                )
        {
    		pszMimetype = null;
            return false;
        }
    	pszMimetype = null;
        return true;

    }
	
    public boolean  CanStoreMimetype (String mimeType)
    {
    	String pszMimetype=mimeType.toUpperCase(Locale.ENGLISH);
    	int nExtStart = pszMimetype.length();
    	for (nExtStart--;nExtStart>=0 && pszMimetype.charAt(nExtStart)!='/' && pszMimetype.charAt(nExtStart)!='\\' ;nExtStart--);
    	nExtStart++;
    	String pchExtension=pszMimetype.substring(nExtStart);
        // Only GIF can be stored. The extension is found the same way as in canLoadDocument.
        if(pchExtension.endsWith("GIF"))
        {
        	pszMimetype = null;
            return true;
        }
        pszMimetype = null;
        return false;

    }

    public boolean canWriteDocument (String sourceMimeType, String destMimeType)
    {
        // Only the source is lower-cased. destMimeType is matched as given, so an upper-case
        // suffix such as "TIFF" matches none of the checks below. A null destMimeType returns
        // false.
        sourceMimeType = sourceMimeType.toLowerCase();
        if (sourceMimeType != null && destMimeType != null)
        {
            if (canLoadDocument (sourceMimeType))
            {
                // Checks run in order, and the first match wins. Any loadable source may be
                // written as TIFF or MODCA.
                if (destMimeType.endsWith("tiff") || destMimeType.endsWith("modca"))
                    return true;

                if (sourceMimeType.endsWith("ascii") && destMimeType.endsWith("ascii"))
                    return true;

                if (!sourceMimeType.endsWith("jpeg") && destMimeType.endsWith("gif"))
                    return true;

                if (!sourceMimeType.endsWith("jpg") && destMimeType.endsWith("gif"))
                    return true;

                if (destMimeType.endsWith("modcap"))
                    return true;

                if ((destMimeType.endsWith("jpg") || destMimeType.endsWith("jpeg")) || destMimeType.endsWith("bmp"))
                    return true;

                if(sourceMimeType.endsWith("plain") && destMimeType.endsWith("plain"))
                	return true;
                if (sourceMimeType.endsWith("mda") ||(sourceMimeType.endsWith("tiff") && destMimeType.endsWith("png")))
                	return true;

            }
            return false;
        }
        else
        {
            return false;
        }
    }

    public boolean canWriteDocumentFromPages (String sourceMimeType, String destMimeType)
    {
        return canWriteDocument(sourceMimeType, destMimeType);
    }

    /**
     * Maps a 1-based page number over all parts of the document to a part index and a 0-based page
     * within that part. It blocks until enough of the streams has been parsed. A null hPage
     * returns at once with PartPageNo untouched.
     */
    private void WaitForPage(Object hPage,int page,PARTPAGENOS PartPageNo)  throws MSTViewerException
    {
        if (hPage == null)
            return;
    
        Page PageObj = null;
        Document DocObj = null;
        // Anything that is not a Page is cast to Document. An object of neither type throws
        // ClassCastException from the catch block, outside the outer try.
        try
        {
            PageObj=(Page)hPage;
            DocObj=PageObj.DocObj;
        }
  
        catch (ClassCastException ee)
        {
            DocObj=(Document)hPage;
       
        }
		  // A self-created document always resolves to part 0, page 0, whatever page was asked
		  // for.
		  if ( DocObj.m_isSelfCreated ) {
			PartPageNo.nPartNo = 0;
			PartPageNo.nPageNo = 0;
			return;
		}
		int nNumParts = 0; 
		try
		{
    	nNumParts = DocObj.nNumParts;

        StreamingFile streamingFile=null;
        FileDownLoad fileDownLoad = null;
        int i;
        InputStream tempPartStream = null;

        // This local shadows the static nFileType, so the field is not written here.
        int nFileType;
        int nPartSize=0;
		// The first page is always part 0, index 0, so only part 0 is waited on, and only until it
		// has produced one page.
		if (page == 1)
        {

            streamingFile = DocObj.StreamFile[0];
            fileDownLoad = DocObj.fileDownLoad[0];
            if (streamingFile.bTotPagesFound && streamingFile.nTotPagesUntilNow == 0)
            {
                return; // all pages counted and there are none: nothing to wait for
            }

            while(streamingFile.nTotPagesUntilNow<1)
            {
            	synchronized(streamingFile.m_o1)
            	{
	            	try
	        	    {
            			if (fileDownLoad.outOfMemory)
					{
                        throw fileDownLoad.m_MemoryError;
					}
					 // Counting has finished with no page found, so the stream holds no pages.
					 // This is reported as bad data rather than waiting forever.
					 if ( streamingFile.bTotPagesFound ) {
	                        throw new MSTViewerException ( "Invalid Input Stream Data" );
						}
	            	    if ( fileDownLoad.m_isException ) {
	                        throw new MSTViewerException ( fileDownLoad.m_Exception.getMessage()+"for part number"+PartPageNo.nPartNo , fileDownLoad.m_Exception );
	            	    }
	            	    if ( streamingFile.m_isException ) {
					        throw new MSTViewerException ( streamingFile.m_Exception.getMessage() +"for part number" +PartPageNo.nPartNo , streamingFile.m_Exception );
	            	    }
					   streamingFile.m_o1.m_PagesTillNow = true;
	            	   streamingFile.m_o1.wait(10);
	        		}
	        		catch (MSTViewerException e)
				   {
                       throw new MSTViewerException ( e.getMessage(), e );
				   }
            		catch (java.lang.InterruptedException eee){}
            	}
            }
            PartPageNo.nPartNo = 0;
            PartPageNo.nPageNo = 0;
            return;
        }

        int nPrevTotFiles=0;
        byte[] Header = null;
        // If page is beyond the pages of every part, the loop ends without setting PartPageNo,
        // which keeps the caller's values.
        for (i = 0; i < nNumParts; i++)
        {

            streamingFile = DocObj.StreamFile[i];
            fileDownLoad = DocObj.fileDownLoad[i];
            if (streamingFile == null)
            {
                // Locking on DocObj keeps two callers from setting up the same part at once. The
                // else branch picks up what was already created.
                synchronized (DocObj)
                {
            		if(DocObj.PartStreams[i]==null)
            		{
                        StringBuffer tempstorage=new StringBuffer(DocObj.Mimetype);
                        tempPartStream = DocObj.PartStreams[i];
                        if (tempPartStream == null)
                        {
                            throw new MSTViewerException("NULL partstream in callback for part number " + i);
                        }
                        // The same Header array is filled by GetFileType and then handed to the
                        // FileDownLoad for the selected type.
                        Header = new byte[10];
                        nFileType = GetFileType(tempPartStream,Header);
                        DocObj.nFileType[i] = nFileType;
                        switch (nFileType)
                        {
                            case 1:
                            {
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                fileDownLoad.startrun(nPartSize);
                                DocObj.PartObjects[i] = new MSBmp(fileDownLoad);
                                DocObj.nTotPagesInFiles[0] = 1;
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                streamingFile.startrun(DocObj.PartObjects[i]);
                                while (!fileDownLoad.bPacketsFreed)
                                {
                                    synchronized (fileDownLoad.m_o2)
                                    {
                                    	try
                                    	{
                                    		if ( fileDownLoad.outOfMemory ) {
                                                throw fileDownLoad.m_MemoryError;
                                    		}
                             	    		if ( fileDownLoad.m_isException ) {
                                                throw new MSTViewerException ( fileDownLoad.m_Exception.getMessage()+"for part number" +PartPageNo.nPartNo, fileDownLoad.m_Exception );
                                    		}
                                            if ( streamingFile.m_isException ) {
                                                throw new MSTViewerException ( streamingFile.m_Exception.getMessage()+"for part number" +PartPageNo.nPartNo, streamingFile.m_Exception );
                                            }
                                            fileDownLoad.m_o2.m_PacketsFreed = true;
                                            fileDownLoad.m_o2.wait(10);
                                        }
                                    	catch (java.lang.InterruptedException eee){}
                                    }
                                }

                                streamingFile.bTotPagesFound = true;
                                streamingFile.nTotPagesUntilNow = 1;
                            }
                            // falls through: the TIFF setup below also runs for this type

                            case 2:
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                DocObj.PartObjects[i] = new MSTiff(streamingFile);
                                break;

                            case 3:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSModca(DocObj.getFilePath());
                                // The MSModca is linked to this streaming file and its download
                                // before startrun is called.
                                DocObj.StreamFile[i].modca=(MSModca) DocObj.PartObjects[i];
                                DocObj.StreamFile[i].modca.fileDownLoad=DocObj.fileDownLoad[i];
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                DocObj.nFileType[i] = nFileType;
                                break;

                            case 4:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSDcx(DocObj.StreamFile[i]);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case 5:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSPcx(DocObj.StreamFile[i], true);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;
                                
                            case 6:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSAscii(DocObj.StreamFile[i]);
                                // Plain text page size comes from the properties, and a missing
                                // key yields null.
                                DocObj.StreamFile[i].MAX_GDI_BMP_WIDTH=mProperties.getProperty("PLAIN_TEXT_PAGE_WIDTH");
                                DocObj.StreamFile[i].MAX_GDI_BMP_HEIGHT=mProperties.getProperty("PLAIN_TEXT_PAGE_HEIGHT");
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case 7:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSGif(DocObj.StreamFile[i]);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case 8:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSJpeg(DocObj.StreamFile[i]);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;
                        }
                    }
                    else 
                    {
                        streamingFile = DocObj.StreamFile[i];
                        fileDownLoad = DocObj.fileDownLoad[i];
                        nFileType = DocObj.nFileType[i];
                    }
                }
            }

            // A part's total is used to skip past it, so this waits until the whole part has been
            // counted. m_Pages gives the requested page relative to this part's first page.
            while (!streamingFile.bTotPagesFound)
            {
                synchronized (streamingFile.m_o1)
                {
                	try
                	{
                		if ( fileDownLoad.outOfMemory ) {
                            throw fileDownLoad.m_MemoryError;
                		}
                 	    if ( fileDownLoad.m_isException ) {
                            throw new MSTViewerException (  fileDownLoad.m_Exception.getMessage()+"for part number"+PartPageNo.nPartNo, fileDownLoad.m_Exception );
                 	    }
                 	    if ( streamingFile.m_isException ) {
                            throw new MSTViewerException (   streamingFile.m_Exception.getMessage() +"for part number"+PartPageNo.nPartNo, streamingFile.m_Exception );
                	    }
                	    streamingFile.m_o1.m_PagesTillNow = true;
                	    streamingFile.m_o1.m_Pages = page - nPrevTotFiles;
                	    // Waiting in 10 ms slices means the error and memory flags above are
                	    // rechecked even if no notify arrives. An interrupt only ends one slice,
                	    // and the loop keeps waiting.
                	    streamingFile.m_o1.wait(10);
                    }
                    catch (java.lang.InterruptedException eeee) {}
                }
            }

            // Pages are numbered from 1 across all parts, and nPrevTotFiles counts the pages in
            // earlier parts. With parts of 3 and 5 pages, page 6 skips part 0 (3 < 6) and lands in
            // part 1 (3 + 5 >= 6), giving nPageNo 6 - 3 - 1 = 2, a 0-based index within the part.
            if (nPrevTotFiles + streamingFile.nTotPagesUntilNow >= page)
            {
                PartPageNo.nPartNo = i;
                PartPageNo.nPageNo = page - nPrevTotFiles - 1;
                return;
            }

            if (streamingFile.bTotPagesFound && nPrevTotFiles + streamingFile.nTotPagesUntilNow < page)
            {
                nPrevTotFiles += streamingFile.nTotPagesUntilNow;
            }
		}
		}
		catch ( Exception e )
		{
				
		// Every exception, including an MSTViewerException thrown above, is wrapped once more with
		// the same message.
		throw new MSTViewerException ( e.getMessage(), e );
		}
		catch ( Throwable ee )
		{
			if(DocObj.fileDownLoad[0].outOfMemory)
			{
				throw DocObj.fileDownLoad[0].m_MemoryError;
			}
		}
	}
}
