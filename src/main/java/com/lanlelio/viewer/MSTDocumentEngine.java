package com.lanlelio.viewer;

import com.lanlelio.viewer.mstech.MSTDocumentEngineCallbacks;
import com.lanlelio.viewer.mstech.MSTViewerException;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Base class for format engines. Each optional feature has a default: capability checks answer
 * false (canPaginate answers true), operations throw RuntimeException with the
 * DocumentEngine.notSupported message, and a few do nothing. A subclass should override a check
 * and its operation together so the two agree.
 */
public abstract class MSTDocumentEngine
{
    /*
     * The document engine subclass can have its properties listed here.
     */
    Properties _props = null;

    /**
     * Initialize the engine with its callbacks and properties.
     *
     * @param docEngineCallBack
     * @param properties
     */
    public abstract void initialize(MSTDocumentEngineCallbacks docEngineCallBack, Properties properties);

    /**
     * Terminate the engine.
     */
    public abstract void terminate();

    /**
     * Returns the initialization status.
     *
     * @return  true if this object is initialize, false otherwise.
     */
    public abstract boolean isInitialized();

    /**
     * This allows the DocumentManager to check programmatically whether the
     * document engine is capable of loading the specified mime type document.
     *
     * @param mimeType  the mime typeof the Document to be checked for
     *
     * @return true if the document can be loaded
     */
    public boolean canLoadDocument(String mimeType)
    {
        return (false);
    }

    /**
     * The Document Engine will load the document into a document object that
     * presents data in an abstract manner.
     *
     * @param partStream
     * @param numberOfParts
     * @param mimeType
     * @param annotationStream
     * @param resourceStream
     * @param encoding
     * @return object referring to the document
     * @throws IOException
     */
    public Object loadDocument(InputStream partStream,
            int numberOfParts, String mimeType, InputStream annotationStream,
            InputStream resourceStream, String encoding) throws IOException
    {
        // The other three loadDocument overloads all end here. Overriding only this one makes
        // every overload work.
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * The Document Engine will load the document into a document object that
     * presents data in an abstract manner. The partMimeType is the type of the
     * part stream and the docMimeType indicates the intended document format.
     *
     * @param partStream
     * @param numberOfParts
     * @param partMimeType
     * @param docMimeType
     * @param annotationStream
     * @param resourceStream
     * @param encoding
     * @return object referring to the document
     * @throws IOException
     */
    public Object loadDocument(InputStream partStream, int numberOfParts,
            String partMimeType, String docMimeType,
            InputStream annotationStream, InputStream resourceStream,
            String encoding) throws IOException
    {
        // docMimeType is dropped and partMimeType is passed on as the mime type.
        return (loadDocument(partStream, numberOfParts, partMimeType,
                annotationStream, resourceStream, encoding));
    }

    /**
     * The Document Engine will load the document into a document object that
     * presents data in an abstract manner. The partStreamSize gives the size
     * of the part stream.
     *
     * @param partStream
     * @param partStreamSize
     * @param numberOfParts
     * @param mimeType
     * @param annotationStream
     * @param resourceStream
     * @param encoding
     * @return object referring to the document
     * @throws IOException
     */
    public Object loadDocument(InputStream partStream, int partStreamSize,
            int numberOfParts, String mimeType, InputStream annotationStream,
            InputStream resourceStream, String encoding) throws IOException
    {
        // partStreamSize is dropped.
        return (loadDocument(partStream, numberOfParts, mimeType,
                annotationStream, resourceStream, encoding));
    }

    /**
     * The Document Engine will load the document into a document object that
     * presents data in an abstract manner. The partStreamSize gives the size
     * of the part stream, the partMimeType is the type of the part stream and
     * the docMimeType indicates the intended document format.
     *
     * @param partStream
     * @param partStreamSize
     * @param numberOfParts
     * @param partMimeType
     * @param docMimeType
     * @param annotationStream
     * @param resourceStream
     * @param encoding
     * @return object referring to the document
     * @throws IOException
     */
    public Object loadDocument(InputStream partStream, int partStreamSize,
            int numberOfParts, String partMimeType, String docMimeType,
            InputStream annotationStream, InputStream resourceStream,
            String encoding) throws IOException
    {
        // docMimeType is dropped. The call goes through the size overload, so it reaches the
        // six-argument version unless that overload is overridden.
        return (loadDocument(partStream, partStreamSize, numberOfParts,
                partMimeType, annotationStream, resourceStream, encoding));
    }

    /*
     * Drop the document
     *
     * @param hDocument the document to drop
     */
    public void dropDocument(Object hDocument)
    {
    }

    /**
     * Does this document engine support writing of this document as an another
     * mimetype ?
     *
     * @param mimeType
     * @param outMimeType
     *
     * @return boolean true if can write to a specified document type false otherwise   
     */
    public boolean canWriteDocument(String mimeType, String outMimeType)
    {
        return (false);
    }

    /**
     * Write the document that was loaded as an alternative mimeType.
     * outMimeType should be one that canWriteDocument reports as supported.
     *
     * @param hDocument
     * @param outputStream
     * @param outMimeType
     * @throws IOException
     */
    public void writeDocument(Object hDocument, String outMimeType,
            OutputStream outputStream) throws IOException
    {
        // canWriteDocument answers false by default, so callers should check it before calling
        // this.
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Write the the document out to outputStream
     *
     * @param hDocument
     * @param outMimeType
     * @param outputStream
     * @param showAnnotations
     * @throws IOException
     */
    public void writeDocument(Object hDocument, boolean showAnnotations,
            String outMimeType, OutputStream outputStream) throws IOException
    {
        // The three-argument writer takes no annotation flag, so a request to show annotations is
        // refused here instead of being ignored.
        if (showAnnotations)
            throw new RuntimeException(
                    Utilities.getMessage("DocumentEngine.notSupported"));

        writeDocument(hDocument, outMimeType, outputStream);
    }

    /**
     * Write the the document out to outputStream
     *
     * @param hDocument
     * @param outMimeType
     * @param outputStream
     * @param showAnnotations
     * @param noEnhance
     * @throws IOException
     */
    public void writeDocument(Object hDocument, boolean showAnnotations,
            boolean noEnhance, String outMimeType, OutputStream outputStream)
            throws IOException
    {

        // Only the combination is refused here. Otherwise noEnhance is dropped, and
        // showAnnotations alone is then refused by the four-argument writer.
        if (showAnnotations && noEnhance)
            throw new RuntimeException(
                    Utilities.getMessage("DocumentEngine.notSupported"));

        writeDocument(hDocument, showAnnotations, outMimeType, outputStream);
    }

    /*
     * Write the document in documentStream and annotation in annotationStream
     *
     * @param hDocument
     * @param outMimeType
     * @param documentStream
     * @param annotationStream
     */
    public void writeDocument(Object hDocument, String outMimeType,
            OutputStream documentStream, OutputStream annotationStream)
            throws IOException
    {
        // This version does not delegate to the other writers, so a subclass must override it
        // separately.
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Does this document engine support pagination ?
     *
     * @param mimeType
     * @return boolean
     */
    public boolean canPaginate(String mimeType)
    {
        // Answers true although getNumberOfPages and loadPage throw by default. A subclass keeping
        // this answer needs to override both.
        return (true);
    }

    /**
     * Find the no.of pages in this document.
     *
     * @param hDocument
     *
     * @return int number of pages
     */
    public int getNumberOfPages(Object hDocument) throws IOException
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Load a specific page only
     *
     * @param doc
     * @param page
     *
     * @return Object Reference of the Page
     */
    public Object loadPage(Object doc, int page) throws IOException
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Drop a specific page.
     *
     * @param hPage
     */
    public void dropPage(Object hPage)
    {
        // Unlike dropDocument, which does nothing, releasing a page throws unless overridden.
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Get the page width (in pixels of uncompressed image)
     *
     * @param hPage
     *
     * @return double Width
     */
    public double getPageWidth(Object hPage)
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Get the page height (in pixels of uncompressed image)
     *
     * @param hPage
     *
     * @return double Height
     */
    public double getPageHeight(Object hPage)
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Can pages of this document be rotated for this output mime type ?
     *
     * @param hDocument
     * @param outMimeType
     *
     * @return boolean
     */
    public boolean canRotate(Object hDocument, String outMimeType)
    {
        return (false);
    }

    /**
     * Get the page mininum possible scaling factor
     *
     * @param hPage
     * @param mimeType
     *
     * @return double Min Scale
     */
    public double getPageMinScale(Object hPage, String mimeType)
    {
        // Min and max both default to 1.0, so by default there is no scaling range.
        return (1.0);
    }

    /**
     * Get the page maximum possible scaling factor
     *
     * @param hPage
     * @param mimeType
     *
     * @return double max Scale
     */
    public double getPageMaxScale(Object hPage, String mimeType)
    {
        return (1.0);
    }

    /**
     * Can pages of this document be enhanced for this output mime type ?
     *
     * @param hDocument
     * @param outMimeType
     *
     * @return boolean
     */
    public boolean canEnhance(Object hDocument, String outMimeType)
    {
        return (false);
    }

    /**
     * Can pages of this document be inverted for this output mime type ?
     *
     * @param hDocument
     * @param outMimeType
     *
     * @return boolean
     */
    public boolean canInvert(Object hDocument, String outMimeType)
    {
        return (false);
    }

    /**
     * Does this document support annotation for this mimetype ? This is to be
     * overriden in the document engine specific class.
     *
     * @param hDocument
     * @param outMimeType
     *
     * @return boolean
     */
    public boolean canShowAnnotations(Object hDocument, String outMimeType)
    {
        return (false);
    }

    /**
     * Can the page be written as the given mime type ?
     *
     * @param hPage
     * @param outMimeType
     *
     * @return boolean
     */
    public boolean canWritePage(Object hPage, String outMimeType)
    {
        return (false);
    }

    /**
     * Does this engine support writing pages of the given mime type as the
     * output mime type ?
     *
     * @param mimeType
     * @param outMimeType
     *
     * @return boolean
     */
    public boolean canWritePage(String mimeType, String outMimeType)
    {
        return (false);
    }

    /**
     * Return the page mime type that can be used from among the provided list
     * of recommendations that is supported for this page. The order of the
     * preferred mime types indicates the priority to be assigned.
     *
     * @param hPage
     * @param altOutputTypes
     *
     * @return the first supported mime type, or null if none
     */
    public String getPageMimeType(Object hPage, String altOutputTypes[])
    {
        String type = null;
        // A null altOutputTypes throws NullPointerException. Array order is priority and the first
        // type accepted by canWritePage wins, so with the default canWritePage the result is
        // always null.
        for (int i = 0; i < altOutputTypes.length; i++)
        {
            type = altOutputTypes[i];
            if (canWritePage(hPage, type))
                return (type);
        }
        return (null);
    }

    /**
     * Write the page to the output stream as the given mime type.
     * 
     * @param hPage
     * @param rotateAngle
     * @param scalePercent
     * @param noEnhance
     * @param isInvert
     * @param drawAnnotation
     * @param fos
     * @param mimeType
     * @throws IOException
     * @throws MSTDocumentEngineException
     */
    public void writePage(Object hPage, int rotateAngle, double scalePercent, boolean noEnhance,
            boolean isInvert, boolean drawAnnotation, OutputStream fos,
            String mimeType) throws IOException, MSTDocumentEngineException
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Write the page to the output stream as the given mime type.
     *
     * @param hPage
     * @param rotateAngle
     * @param scalePercent
     * @param noEnhance
     * @param isInvert
     * @param drawAnnotation
     * @param fos
     * @param mimeType
     * @param resourcePrefix
     * @throws IOException
     * @throws MSTDocumentEngineException
     */
    public void writePage(Object hPage, int rotateAngle, double scalePercent, boolean noEnhance,
            boolean isInvert, boolean drawAnnotation, OutputStream fos,
            String mimeType, String resourcePrefix) throws IOException,
            MSTDocumentEngineException
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * If the page contains the resources, they can be dealt with using
     * resourceId.
     *
     * @param hPage  The handle of the page reference
     * @param resourceId A string resource id to uniquely quantify it
     *
     * @return String corresponding to one of the of the Mimetypes
     */
    public String getPageResourceMimeType(Object hPage, String resourceId)
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    public void writePageResource(Object hPage, String resourceId,
            int rotateAngle, double scalePercent, boolean noEnhance,
            boolean isInvert, boolean drawAnnotation, OutputStream fos)
            throws IOException, MSTDocumentEngineException
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * If the range indicates more than one page and the document capability
     * supports Document from pages, it can be called else use writeDocument.
     *
     * @param sourceMimeType
     * @param outMimeType
     *
     * @return boolean
     */
    public boolean canWriteDocumentFromPages(String sourceMimeType,
            String outMimeType)
    {
        return (false);
    }

    /**
     * Write a document made of the given page range
     *
     * @param hDocument
     * @param firstPage
     * @param lastPage
     * @param fos
     * @param mimeType
     * @param isAnnotsAvailable
     * @throws IOException
     */
    public void writeDocumentFromPages(Object hDocument, int firstPage,
            int lastPage, String mimeType, OutputStream fos,
            boolean isAnnotsAvailable) throws IOException
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * Does the engine provide the page as an Java image
     *
     * @param outputtype
     * @return boolean
     */
    public boolean canProvidePageImage(String outputtype)
    {
        return (false);
    }

    /**
     * get the java image and return
     *
     * @param hPage
     * @param rotateAngle
     * @param scalePercent
     * @param noEnhance
     * @param isInvert
     * @param showAnnotation
     * @return the page image
     */
    public Image getPageImage(Object hPage, int rotateAngle, double scalePercent,
            boolean noEnhance, boolean isInvert, boolean showAnnotation)
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /*
     * Annotation position for the document. This can be overriden for an
     * annotation position format maintained internally
     */
    public int getAnnotationPosition(Object hDocument)
    {
        // Fixed default returned for every document unless overridden.
        return (1390);
    }

    /**
     * @param hPage
     * @return horizontal resolution
     */
    public int getPageXResolution(Object hPage)
    {
        // The same 72 is returned for both axes unless overridden.
        return (72);
    }

    /**
     * @param hPage
     * @return vertical resolution
     */
    public int getPageYResolution(Object hPage)
    {
        return (72);
    }

    /**
     * This can be called to check whether pages can be inserted
     **/

    public boolean canManipulatePages(Object hDestDocument) 
    {      
        return(false);
    }

    /**
     * Create a new multi page document
     **/

    public abstract Object createDocument();

    /**
     * This can be called to move one or more pages from one or other
     * doc. If support is not there, then runtime exception is thrown
     **/

    public void movePages(Object hSrcDocument, int firstPage, int lastPage,
            Object hDestDocument, int targetPage, boolean syncAnnots)                                
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * This can be called to copy one or more pages from one or other
     * doc. If support is not there, then runtime exception is thrown
     **/

    public void copyPages(Object hSrcDocument, int firstPage, int lastPage,
            Object hDestDocument, int targetPage, boolean syncAnnots)                        
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }

    /**
     * This can be called to delete one or more pages define by
     * firstPage -- last 
     * If support is not there, then runtime exception is thrown
     **/

    public void deletePages(Object hDocument, int firstPage, int lastPage)
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }
    
    /**
     * Rotate the page.
     **/
    
    public void rotatePage(Object doc, int rotateAngle)
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }
    
    /**
     * Check if you can crop a page in this document type
     **/
    
    public boolean canCropPage(Object hDocument)
    {
        return(false);
    }
    
    /**
     * crop the page to a smaller rectangular region.
     **/
    
    public void cropPage(Object hDocument, Rectangle rect)
        throws IllegalArgumentException
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));        
    }
    
    /**
     * Check if annotations can be burnt into this document
     **/
    
    public boolean canBurnAnnotations(Object hDocument)
    {
        return(false);
    }
    
    /**
     * Set the control function
     **/
    public void setImageOperation(Object hPage, boolean enable, Object operation)
    {
    }
    
    /** 
     * set initial operation on the page
     **/
    public abstract void setInitialImageOperation(Object hPage, boolean enable);
    
    /** return engine call back */
    public Object getEngineCallBack()
    {        
        return null;
    }
    
    /**
     * Burn annotation on the page
     **/
    
    public void burnAnnotations(Object hDocument)                                
    {
        throw new RuntimeException(
                Utilities.getMessage("DocumentEngine.notSupported"));
    }    
    
    public Image cropImage(Image img, Rectangle sRect)                                
    {
        // Returns the input image unchanged. sRect is ignored.
        return img;
    }  
    
    public void BrightPage(Object page, boolean imageOperation)
    {
        throw new RuntimeException(Utilities.getMessage("DocumentEngine.notSupported"));
    }
    public void ContrastPage(Object page, boolean imageOperation)
    {
        throw new RuntimeException(Utilities.getMessage("DocumentEngine.notSupported"));
    }
    public void InvertPage(Object page, boolean imageOperation)
    {
        throw new RuntimeException(Utilities.getMessage("DocumentEngine.notSupported"));
    }
    public void EdgeDetectionPage(Object page, boolean imageOperation)
    {
        throw new RuntimeException(Utilities.getMessage("DocumentEngine.notSupported"));
    }
    public void SmoothnessPage(Object page, boolean imageOperation)
    {
        throw new RuntimeException(Utilities.getMessage("DocumentEngine.notSupported"));
    }
    public void SharpnessPage(Object page, boolean imageOperation)
    {
        throw new RuntimeException(Utilities.getMessage("DocumentEngine.notSupported"));
    }
    public void OriginalPage(Object page, boolean imageOperation)
    {
        throw new RuntimeException(Utilities.getMessage("DocumentEngine.notSupported"));
    }    
    
    
     //Delete multiple pages of file at a time
    public void deleteMultiPages(Object hDocument, int firstPage, int lastPage) 
    {
        
    }
    
    /** set conversion types */
    public void setConversion(int type, Object val)
    {        
    }
    
    /**
     * A no-op by default, whereas copyPages throws.
     */
    public void copypastePages(Object doc, int firstPage, int lastPage, Object writepage, int writeFirstPage, boolean bLetAnnot)
                                
    {
    }
    
    /**
     * 0 is the default code for every document.
     */
    public  int 	getFileType(Object docWrapper)
    {
        return 0;
    }
    /**
     * Write the the document out to as pdf
     *
     * @param hDocument
     * @param fos
     * @param showAnnotations
     * @throws MSTViewerException
     */    
    public void writeDocumentToPDF(Object hDocument, OutputStream fos, boolean showAnnotations ) 
            throws MSTViewerException
    {
    }
    
    public boolean canCopyPage (String type)
    {
        return(false);
    }
    
    public boolean canDeletePage (String type)
    {
        return(false);
    }
    
    public boolean canPastePage (String copytype, String pastetype)
    {
        return(false);
    }
    
    /**
     * Declares Throwable, so callers must catch Throwable, not just Exception.
     */
    public abstract int OurLoadDocument(Object abstractoPagePtr, InputStream partStream,
            int partStreamSize, int numberOfParts, String mimeType,
            InputStream annotationStream, InputStream resourceStream) throws Exception,
            Throwable;
    
     
    /** Get a workdir for the app - this picks up from a list separated by ; */
    synchronized String getWorkDir()
    {
        // The list is static, so it is parsed once per process and shared by all engines. Later
        // changes to WORK_DIR are ignored. _props must be non-null on the first call, or
        // getProperty throws NullPointerException.
        if (_parsedWorkDirs==null)
        {
            String unparsedDirs =
                    _props.getProperty("WORK_DIR", "c:\\temp\\javaviewer");

            /* Default workdir (if nothing is specified) is the
               first element */

            int pos, len;
            // Starts as the whole raw value. It is used as the only directory if no entry is
            // accepted.
            String firstDir = unparsedDirs;
            boolean end = false;
            boolean first = true;
            String substring;

            _parsedWorkDirs = new Vector<String>();
            // Entries are separated by ';' and trimmed. A trailing ';' leaves an empty remainder,
            // which ends the loop.
            while (unparsedDirs.length() > 0 &&
                   !end)
            {
                if ((pos = unparsedDirs.indexOf(";")) != -1)
                {
                    substring = unparsedDirs.substring(0, pos).trim();
                    unparsedDirs = unparsedDirs.substring(pos+1).trim();
                }
                else // Just 1 wordir
                {
                    substring = unparsedDirs.trim();
                    end = true;
                }

                len = substring.length();
                // An empty entry such as the middle of "a;;b" is reported and skipped. If it was
                // the last entry, end is already set, so the loop stops.
                if (len==0)
                {
                    System.err.println("Error in WORK_DIR: " +
                                       "empty dir specified");
                    continue;
                }

                // An entry may be wrapped in double quotes. "\"d:\\x\"" (6 chars) loses its
                // opening quote, leaving 5 chars whose closing quote must sit at index 4, and is
                // stored as d:\x.
                if ((pos=substring.indexOf("\"")) == 0)
                {
                    substring = substring.substring(1);
                    if (len<2 || substring.indexOf("\"")!=(--len)-1)
                    {
                        System.err.println("Error in WORK_DIR: " +
                                           substring +
                                           " :closing quote not at end.");
                        continue;
                    }
                    substring = substring.substring(0, len-1);
                    --len;
                }
                else if (pos!=-1)
                {
                    // A quote anywhere other than the first character rejects the entry.
                    System.err.println("Error in WORK_DIR: " +
                                       substring +
                                       " :No quote at the beginning.");
                    continue;
                }
                _parsedWorkDirs.addElement(substring);
                if (first)
                {
                    firstDir = substring;
                    first = false;
                }
            }
            // If every entry was rejected, the raw value is used as one directory. For ";" that
            // value is ";".
            if (_parsedWorkDirs.size()==0)
                _parsedWorkDirs.addElement(firstDir);

            int size;
            // Create dirs incase they dont exist
            for (int i=0; i<_parsedWorkDirs.size(); i++)
            {
                // Runs only on the first call. A directory that cannot be created is skipped
                // silently.
                String dir = _parsedWorkDirs.elementAt(i);
                File dirFile = new File(dir);
                if (!dirFile.exists())
                {
                    try
                    {
                        dirFile.mkdirs();
                    }
                    catch (Exception ex)
                    {
                    }
                }
                // Every entry already in each work directory is deleted, including files not made
                // by this engine. Non-empty subdirectories remain because File.delete fails on
                // them, and that failure is ignored.
                try
                {
                    // Delete the files already in the work dir
                    String[] allFiles = dirFile.list();
                    if (allFiles!=null)
                    {
                        size = allFiles.length;
                        for (int j=0; j<size; j++)
                        {
                            File toDelete =
                                    new File(dir+File.separator+allFiles[j]);
                            toDelete.delete();
                        }
                    }
                }
                catch (Exception ex) {}
            }
        }
        // Directories are handed out round robin. With three directories, successive calls return
        // entries 0, 1, 2, 0 and so on.
        String dir = _parsedWorkDirs.elementAt(nextDir);
        nextDir = (nextDir + 1) % _parsedWorkDirs.size();

        return(dir);
    }

    private static Vector<String> _parsedWorkDirs = null;
    private static int nextDir = 0;       
}
