/*
 * Exposes a pluggable document renderer through the MSTechDocumentEngine interface, where
 * documents and pages are opaque Object handles cast back to Document and Page. loadDocument must
 * come first: it gets a Pluggable for the MIME type from pluginSearch, wraps the first part stream
 * in a Document and asks the plug to load it. Every later page, size, resolution and image call is
 * routed through the plug stored on that Document. The capability checks take the text after the
 * last slash or backslash of a MIME type, upper-cased, and test its suffix. The writeDocument…To…
 * pairs render each page of a range through the plug and pass the pixels to a TIFF, BMP, JPEG,
 * GIF, MODCA_Encoder or PDF writer.
 */
package com.lanlelio.viewer.mstoffice;

import com.lanlelio.docs.rtf.RTFPlug;
import com.lanlelio.viewer.MSTDocumentEngineException;
import com.lanlelio.viewer.Pluggable;
import com.lanlelio.viewer.mstech.BMPEncoder;
import com.lanlelio.viewer.mstech.IFDBLOCK;
import com.lanlelio.viewer.mstech.MODCA_Encoder;
import com.lanlelio.viewer.mstech.MSTDocumentEngineCallbacks;
import com.lanlelio.viewer.mstech.MSTViewerException;
import com.lanlelio.viewer.mstech.MSTechDocumentEngine;
import com.lanlelio.viewer.mstech.TIFF_Encoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;

public class MSTechGenericEngine extends MSTechDocumentEngine {

    /**
     * Overwritten by each loadDocument, so with several documents loaded it refers only to the
     * plug of the latest one; terminate reads it, while every other call takes the plug from the
     * Document handle instead.
     */
    Pluggable plug = null;

    /**
     * Written by setFilePath with the directory part of a path, trailing separator included;
     * nothing in this class reads it.
     */
    public String filePath = null;
    /**
     * Null until initialize runs; getEngineCallBack hands it back unchanged.
     */
    MSTDocumentEngineCallbacks enginecallbacks;

    /**
     * Replaced with a fresh block for every page the raster writers convert, so after a write it
     * describes only the last page of the range.
     */
    IFDBLOCK ifd;

    @Override
    public boolean isInitialized() {
        // Reports ready whether or not initialize has been called; in this class only
        // getEngineCallBack depends on initialize.
        return true;
    }

    /**
     * numberOfParts is only checked to be positive: only partStream is used, and the plug is
     * always told there is 1 part. annotationStream, resourceStream and encoding are not read. Any
     * failure in getting the plug or loading the document is rethrown as
     * MSTDocumentEngineException with ":INSO" appended to the cause's message, so a cause with no
     * message yields "null:INSO".
     */
    public Object loadDocument(InputStream partStream, int numberOfParts,
                               String mimeType, InputStream annotationStream,
                               InputStream resourceStream, String encoding) throws MSTDocumentEngineException {
        // Both argument checks run before the try, so their messages reach the caller as they are
        // and are not suffixed again.
        if (partStream == null)
            throw new MSTDocumentEngineException("Null InputStream in loadDocument:INSO");
        if (numberOfParts <= 0)
            throw new MSTDocumentEngineException("Invalid number of parts in loadDocument:INSO");
        else {
            try {

                Document docObj = new Document();
                docObj.MimeType = mimeType;
                // The plug is stored on the Document so that later calls taking only a document or
                // page handle can route back to it, and on the engine for terminate.
                plug = (Pluggable) pluginSearch.getPlug(mimeType);
                docObj.setPlug(plug);
                docObj.PartStreams = new InputStream[1];
                docObj.PartStreams[0] = partStream;
                plug.loadDocument(docObj, 1);

                return docObj;
            } catch (Exception e) {
                throw new MSTDocumentEngineException(e.getMessage() + ":INSO", e);
            }
        }
    }

    /**
     * Only negative numbers are rejected here; the upper bound and whether numbering starts at 0
     * or 1 are left to the plug, which receives page unchanged.
     */
    public Object loadPage(Object hDocument, int page) throws MSTDocumentEngineException {
        if (hDocument == null)
            throw new MSTDocumentEngineException("Null document in loadPage : INSO");
        if (page < 0)
            throw new MSTDocumentEngineException("Invalid page number in loadPage : INSO");
        else {
            try {
                Document doc = (Document) hDocument;
                // The plug's result must be a Page; anything else fails the cast and comes back
                // wrapped like any other plug error.
                return (Page) ((doc.getPlug()).loadPage(doc, page));
            } catch (Exception e) {
                throw new MSTDocumentEngineException(e.getMessage() + ":INSO", e);
            }
        }
    }

    /**
     * Of the options, only rotation, scale and invert reach the plug; enhance and withAnnotations
     * are not read. The plug is found through the page's own Document, not through the engine's
     * plug field.
     */
    public Image getPageImage(Object hPage, int rotation, double scale, boolean enhance, boolean invert, boolean withAnnotations) throws MSTDocumentEngineException {
        if (hPage == null)
            throw new MSTDocumentEngineException("Null Page in call to getPageImage :INSO");
        else {
            try {
                Page pageObj = (Page) hPage;
                // The original handle, not the cast pageObj, is passed on; both refer to the same
                // object.
                return ((pageObj.getDocument()).getPlug()).getPageImage(hPage, rotation, scale, invert);
            } catch (Exception e) {
                // The trace goes to standard error before wrapping, so failures here are logged
                // even when the caller handles the exception.
                e.printStackTrace();
                throw new MSTDocumentEngineException(e.getMessage() + ":INSO", e);

            }
        }
    }

    /**
     * The count comes from the plug, not from the size of the Document's pages list; a failure is
     * wrapped with the fixed message "INSO" and the cause kept.
     */
    public int getNumberOfPages(Object hDocument) throws MSTDocumentEngineException {
        if (hDocument == null)
            throw new MSTDocumentEngineException("Null Document object in getNumberOfPages INSO");
        else {
            try {
                return ((Document) hDocument).getPlug().getTotalPages(hDocument);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * properties are ignored; the only effect is keeping callbacks for getEngineCallBack.
     */
    public void initialize(MSTDocumentEngineCallbacks callbacks, Properties properties) throws MSTDocumentEngineException {
        enginecallbacks = callbacks;
    }

    /**
     * Ends only the plug of the latest loadDocument. That plug is cast to RTFPlug, so a plug of
     * another class ends in the wrapped exception; with no document loaded yet, nothing happens.
     */
    public void terminate() throws MSTDocumentEngineException {
        try {
            if (plug != null)
                ((RTFPlug) plug).terminate();
        } catch (Exception e) {
            throw new MSTDocumentEngineException("INSO", e);
        }
    }

    /**
     * For example, "application/rtf" upper-cases to "APPLICATION/RTF", the backward scan stops at
     * the '/', and the extension "RTF" gives true. "application/x-rtf" also passes, since only the
     * suffix is tested, while "text/plain" gives "PLAIN" and false.
     */
    public boolean canLoadDocument(String mimeType) throws MSTDocumentEngineException {
        if (mimeType == null)
            throw new MSTDocumentEngineException("Null Mimetype in canLoadDocument :INSO");
        else {
            try {
                String pszMimetype = mimeType.toUpperCase();
                int nExtStart, i;
                String pchExtension;
                // With no separator, the loop ends at i = -1 and the whole string is the
                // extension, so plain "rtf" is accepted. An empty string gives an empty extension
                // and false.
                nExtStart = pszMimetype.length();
                // the extension is everything after the last '/' or '\'
                for (i = nExtStart - 1; i >= 0; i--) {
                    if ((pszMimetype.charAt(i) == '/') || (pszMimetype.charAt(i) == '\\'))
                        break;
                }
                // i is the index of the last separator, or -1, so i + 1 is the first character
                // after it.
                pchExtension = pszMimetype.substring(i + 1);
                if (pchExtension.endsWith("RTF")) {
                    pszMimetype = null;
                    return (true);
                }
                pszMimetype = null;
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
        return (false);
    }

    public boolean canEnhance(Object document, String destMimeType) {
        return true;
    }

    /**
     * Accepts only names whose extension ends in "GIF", so "image/gif" is true and "image/tiff"
     * false. There is no null check, so a null type fails in toUpperCase and comes back wrapped as
     * MSTDocumentEngineException rather than as false.
     */
    public boolean CanStoreMimetype(String mimeType)
            throws MSTDocumentEngineException {
        try {
            String pszMimetype = mimeType.toUpperCase();
            int nExtStart, i;
            String pchExtension;

            nExtStart = pszMimetype.length();
            for (i = nExtStart - 1; i >= 0; i--) {
                if ((pszMimetype.charAt(i) == '/')
                        || (pszMimetype.charAt(i) == '\\'))
                    break;
            }

            pchExtension = pszMimetype.substring(i + 1);
            if (pchExtension.endsWith("GIF")) {
                pszMimetype = null;
                return (true);
            }

            pszMimetype = null;
        } catch (Exception e) {
            throw new MSTDocumentEngineException("INSO", e);
        }
        return (false);
    }

    public boolean canInvert(Object document, String destMimeType) {
        return true;
    }

    /**
     * Inverts a list: extensions ending in any of the listed image suffixes give false, and every
     * other type, RTF included, gives true; null gives false. For example, "image/tiff" yields
     * "TIFF" and false, and "image/x-pcx" yields "X-PCX" and false.
     */
    public boolean canPaginate(String mimeType) throws MSTDocumentEngineException {
        if (mimeType == null)
            return false;
        else {
            try {
                String pszMimetype = mimeType.toUpperCase();
                int nExtStart, i;
                String pchExtension;

                nExtStart = pszMimetype.length();
                for (i = nExtStart - 1; i >= 0; i--) {
                    if ((pszMimetype.charAt(i) == '/')
                            || (pszMimetype.charAt(i) == '\\'))
                        break;
                }

                pchExtension = pszMimetype.substring(i + 1);
                if (pchExtension.endsWith("TIF") || pchExtension.endsWith("TIFF") || pchExtension.endsWith("PCX") || pchExtension.endsWith("DCX")
                        || pchExtension.endsWith("PLAIN") || pchExtension.endsWith("GIF") || pchExtension.endsWith("MODCAP") || pchExtension.endsWith("JPEG") || pchExtension.endsWith("JPG")) {
                    pszMimetype = null;
                    return (false);
                } else {
                    pszMimetype = null;
                    return (true);
                }
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * Same rule as canLoadDocument, so only RTF-suffixed types are accepted, except that null
     * returns false instead of throwing.
     */
    public boolean canProvidePageImage(String mimeType) throws MSTDocumentEngineException {
        if (mimeType == null)
            return false;
        else
            return (canLoadDocument(mimeType));
    }

    public boolean canRotate(Object document, String destMimeType) {
        return true;
    }

    public boolean canShowAnnotations(Object document, String destMimeType) {
        return true;
    }

    /**
     * True only when the source passes canLoadDocument (RTF suffix) and the destination passes
     * CanStoreMimetype (GIF suffix), e.g. "application/rtf" to "image/gif"; either null gives
     * false.
     */
    public boolean canWriteDocument(String srcMimeType, String destMimeType) throws MSTDocumentEngineException {
        if ((srcMimeType == null) || (destMimeType == null))
            return false;
        else if (canLoadDocument(srcMimeType) && CanStoreMimetype(destMimeType))
            return true;
        else
            return false;
    }

    /**
     * Uses exactly the same test as canWriteDocument.
     */
    public boolean canWriteDocumentFromPages(String srcMimeType, String destMimeType) throws MSTDocumentEngineException {

        if ((srcMimeType == null) || (destMimeType == null))
            return false;
        else if (canLoadDocument(srcMimeType) && CanStoreMimetype(destMimeType))
            return true;
        else
            return false;
    }

    /**
     * document is not read. Unlike CanStoreMimetype, the extension must equal "GIF" exactly, so
     * "image/x-gif" is false here but true there. A null type fails in toUpperCase and is wrapped.
     */
    public boolean canWritePage(Object document, String destMimeType) throws MSTDocumentEngineException {
        try {
            String pszMimetype = destMimeType.toUpperCase();
            int nExtStart, i;
            String pchExtension;

            nExtStart = pszMimetype.length();
            for (i = nExtStart - 1; i >= 0; i--) {
                if ((pszMimetype.charAt(i) == '/')
                        || (pszMimetype.charAt(i) == '\\'))
                    break;
            }

            pchExtension = pszMimetype.substring(i + 1);
            // Exact comparison on the upper-cased text, so "image/GIF" and "image/gif" both pass.
            if (!pchExtension.equals("GIF")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            throw new MSTDocumentEngineException("INSO", e);
        }
    }

    /**
     * Only the plug is told; the engine's plug field still refers to the plug afterwards.
     */
    public void dropDocument(Object hDocument) throws MSTDocumentEngineException {
        if (hDocument == null)
            throw new MSTDocumentEngineException("Null Document Handle in dropDocument INSO");
        else {
            try {

                Document doc = (Document) hDocument;
                ((Document) hDocument).getPlug().dropDocument(doc);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * Routed through the page's Document to its plug, as every page call is.
     */
    public void dropPage(Object hPage) throws MSTDocumentEngineException {
        if (hPage == null)
            throw new MSTDocumentEngineException("Null Page handle in dropPage INSO");
        else {
            try {
                Page page = (Page) hPage;
                ((page.getDocument()).getPlug()).dropPage(page);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * The height is the plug's value, in whatever unit the plug uses; getPageMinScale relies on
     * it.
     */
    public double getPageHeight(Object hPage) throws MSTDocumentEngineException {
        if (hPage == null)
            throw new MSTDocumentEngineException("Null Page Handle in call to getPageHeight INSO");
        else {
            try {
                Page page = (Page) hPage;
                return ((page.getDocument()).getPlug()).getPageHeight(page);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * A fixed 2 for any page; mimetype is not read, and the page is only checked for null.
     */
    public double getPageMaxScale(Object hPage, String mimetype) throws MSTDocumentEngineException {
        if (hPage == null)
            throw new MSTDocumentEngineException("Null Page Handle in call to getPageMaxScale INSO");
        else {
            return 2;
        }
    }

    /**
     * Scales the shorter side to 32 units. For example, a page 800 wide and 1000 high takes the
     * width branch: 32 / 800 = 0.04. Equal sides take the height branch, with the same result.
     */
    public double getPageMinScale(Object hPage, String mimetype) throws MSTDocumentEngineException {
        if (hPage == null) {
            throw new MSTDocumentEngineException("Null Page Handle in call to getPageMinScale INSO");
        } else {
            double scale, pageW, pageH;

            try {
                Page page = (Page) hPage;
                pageH = page.getDocument().getPlug().getPageHeight(page);
                pageW = page.getDocument().getPlug().getPageWidth(page);

                // These are double divisions, so a zero side yields Infinity instead of throwing.
                if (pageW < pageH)
                    scale = 32 / pageW;
                else
                    scale = 32 / pageH;
                return (scale);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * No resource has a known type; null is returned for every page and id.
     */
    public String getPageResourceMimeType(Object hPage, String resourceId) {
        return null;
    }

    public double getPageWidth(Object hPage) throws MSTDocumentEngineException {
        if (hPage == null)
            throw new MSTDocumentEngineException("Null Page Handle in call to getPageWidth INSO");
        else {
            try {
                Page page = (Page) hPage;
                return ((page.getDocument()).getPlug()).getPageWidth(page);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * The same constant for every handle; hDoc is not read.
     */
    public int getAnnotationPosition(Object hDoc) {
        return 1390;
    }

    private int getImageResolution(Object hDoc, int nPartNo) {
        return 1390;
    }

    /**
     * Comes from the plug per page, while the raster writers below stamp 96 into each block
     * whatever this returns.
     */
    public int getPageXResolution(Object hPage) throws MSTDocumentEngineException {
        if (hPage == null)
            throw new MSTDocumentEngineException("Page Object is null in call to getPageXResolution Inso");
        else {
            try {
                return (((Page) hPage).getDocument().getPlug()).getPageXResolution((Page) hPage);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    public int getPageYResolution(Object hPage) throws MSTDocumentEngineException {
        if (hPage == null)
            throw new MSTDocumentEngineException("Page Object is null in call to getPageYResolution Inso");
        else {
            try {
                return (((Page) hPage).getDocument().getPlug()).getPageYResolution((Page) hPage);
            } catch (Exception e) {
                throw new MSTDocumentEngineException("INSO", e);
            }
        }
    }

    /**
     * There is no null check and no wrapping: a null or non-Page handle throws a runtime exception
     * directly to the caller.
     */
    public void rotatePage(Object page, int rotateBy) {
        Page pageObj = (Page) page;
        ((pageObj.getDocument()).getPlug()).rotatePage(page, rotateBy);
    }

    @Override
    public Object createDocument() {
        throw new RuntimeException("NOT DONE YET");
    }

    public int OurLoadDocument(Object objDocument,
                               InputStream partStream, int numberOfParts, int nPartSize,
                               String mimeType,
                               InputStream annotationStream,
                               InputStream resourceStream) throws Exception, Throwable {
        return -1;
    }

    public void setInitialImageOperation(Object Doc, boolean val) {
        return;
    }

    /**
     * Returned as a plain Object; the caller must cast it to MSTDocumentEngineCallbacks.
     */
    public Object getEngineCallBack() {
        return enginecallbacks;
    }

    /**
     * For example, "/data/in/doc.rtf" gives the name "doc.rtf", found at index 9, so filePath
     * becomes "/data/in/". A bare "doc.rtf" gives "". A null name makes the File constructor
     * throw, which is swallowed, leaving filePath unchanged.
     */
    public void setFilePath(String sFilename) {
        try {
            File tempFile = new File(sFilename);
            int index = sFilename.lastIndexOf(tempFile.getName());
            filePath = sFilename.substring(0, index);
        } catch (Exception exp) {

        }
    }

    /**
     * Converts pages 1 through the plug's page count. withAnnotation is passed on but not read by
     * the range writer.
     */
    public void writeDocumentToTiff(Object document,
                                    OutputStream output, boolean withAnnotation) throws MSTViewerException {
        int number = this.getNumberOfPages(document);
        this.writeDocumentPagesToTiff(document, output, 1, number, withAnnotation);
    }

    /**
     * The range is 1-based and inclusive: startPage 2 and endPage 4 read list indexes 1 to 3,
     * three pages. The page count used for the check comes from the plug, while the pages
     * themselves are read from doc.pages, so the two must agree.
     */
    public void writeDocumentPagesToTiff(Object document,
                                         OutputStream output, int startPage, int endPage, boolean withAnnotation) throws MSTViewerException {

        try {
            int nTotPages = this.getNumberOfPages(document);

            ifd = new IFDBLOCK();

            Object encoder = null;
            int no_of_strips;
            Document doc = (Document) document;
            // This check sits inside the try, but as an MSTViewerException it passes through the
            // first catch unchanged.
            if (startPage < 1 || endPage > nTotPages || endPage < startPage) {
                throw new MSTViewerException("Invalid page range for conversion to Tiff");
            }

            // The pages of the range are rendered, each with its own rotation and X scale, without
            // inversion.
            for (int i = startPage - 1; i < endPage; i++) {


                // Page p of the document is element p - 1 of the list; a list shorter than the
                // plug's count throws here and is wrapped.
                Page tPageObj = (Page) doc.pages.elementAt(i);
                BufferedImage buffImg = (BufferedImage) ((doc.getPlug())
                        .getPageImage(tPageObj, tPageObj.getRotation(), tPageObj.getScaleX(), false));

                ifd = new IFDBLOCK();
                // Each block is given the rendered image's pixel size, 24 bits per pixel and a 96
                // resolution on both axes, whatever the page's own resolution.
                ifd.nWidth = ifd.nImageWidth = buffImg.getWidth();
                ifd.nHeight = ifd.nImageHeight = buffImg.getHeight();
                ifd.nColorDepth = 24;

                ifd.unXRes = ifd.unYRes = 96;
                ifd.nPhotometric = 2;
                ifd.nCompression = 1;

                // getRGB fills the array row by row, with the image width as the scan length, in
                // packed ARGB. The loop keeps red, green and blue and drops alpha, so 0xFF336699
                // becomes 0x33, 0x66, 0x99. A 100 by 50 image gives 5000 ints and 15000 bytes,
                // matching the 24-bit depth.
                int[] rgb = new int[ifd.nWidth * ifd.nHeight];
                buffImg.getRGB(0, 0, ifd.nWidth, ifd.nHeight, rgb, 0, ifd.nWidth);
                byte[] rgbData = new byte[rgb.length * 3];
                int cnt = 0;
                for (int j = 0; j < rgb.length; j++) {
                    rgbData[cnt++] = (byte) ((rgb[j] >> 16) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j] >> 8) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j]) & 0xff);
                }

                // All rows form a single strip, so its byte count is the whole buffer length.
                no_of_strips = 1;
                ifd.nStripByteCount = new int[no_of_strips];
                ifd.nStripByteCount[0] = rgbData.length;
                ifd.pu8ImageData = rgbData;

                // The encoder is created on the first page and reused, so every page goes into one
                // stream. Its page count argument is endPage - startPage; 5 pages from page 1
                // give 4.
                if (encoder == null) {
                    encoder = new TIFF_Encoder(output, endPage - startPage);
                }

                // A page whose write throws ends the conversion with an error.
                try {
                    ((TIFF_Encoder) encoder).writePage(ifd, false, false);
                } catch (Exception ex) {
                    throw ex;
                }


            }

            // The caller's stream is closed here, after the last page; when a page fails, control
            // skips this line and the stream is left open.
            output.close();
        } catch (MSTViewerException ee) {
            // Range errors pass through unchanged; any other exception is wrapped, keeping its
            // message and cause.
            throw ee;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    /**
     * Covers pages 1 to the plug's count, so with more than one page the images go to files and
     * not into output.
     */
    public void writeDocumentToBMP(Object document,
                                   OutputStream output, boolean withAnnotation) throws MSTViewerException {
        int number = this.getNumberOfPages(document);
        this.writeDocumentPagesToBMP(document, output, 1, number, withAnnotation);

    }

    /**
     * One page of the range is written into output. Several are written a file per page named from
     * doc.fileName: "name0.bmp", "name1.bmp" and so on, counting from 0; with no output, one page
     * goes to "name.bmp".
     */
    public void writeDocumentPagesToBMP(Object document,
                                        OutputStream output, int startPage, int endPage, boolean withAnnotation) throws MSTViewerException {

        try {
            int nTotPages = this.getNumberOfPages(document);

            ifd = new IFDBLOCK();

            Object encoder = null;
            int no_of_strips;
            Document doc = (Document) document;
            if (startPage < 1 || endPage > nTotPages || endPage < startPage) {
                throw new MSTViewerException("Invalid page range for conversion to Tiff");
            }

            // i is the 0-based list index, and it is also the number in the file name: pages 3 to
            // 5 are written to name2.bmp, name3.bmp and name4.bmp.
            for (int i = startPage - 1; i < endPage; i++) {


                Page tPageObj = (Page) doc.pages.elementAt(i);
                BufferedImage buffImg = (BufferedImage) ((doc.getPlug())
                        .getPageImage(tPageObj, tPageObj.getRotation(), tPageObj.getScaleX(), false));

                ifd = new IFDBLOCK();
                ifd.nWidth = ifd.nImageWidth = buffImg.getWidth();
                ifd.nHeight = ifd.nImageHeight = buffImg.getHeight();
                ifd.nColorDepth = 24;

                ifd.unXRes = ifd.unYRes = 96;
                ifd.nPhotometric = 2;
                ifd.nCompression = 1;

                int[] rgb = new int[ifd.nWidth * ifd.nHeight];
                buffImg.getRGB(0, 0, ifd.nWidth, ifd.nHeight, rgb, 0, ifd.nWidth);
                byte[] rgbData = new byte[rgb.length * 3];
                int cnt = 0;
                for (int j = 0; j < rgb.length; j++) {
                    rgbData[cnt++] = (byte) ((rgb[j] >> 16) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j] >> 8) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j]) & 0xff);
                }

                no_of_strips = 1;
                ifd.nStripByteCount = new int[no_of_strips];
                ifd.nStripByteCount[0] = rgbData.length;
                ifd.pu8ImageData = rgbData;
                // A single page goes into output; several, or a page with no output, go one per file.
                OutputStream out = (startPage == endPage && output != null) ? output
                        : new FileOutputStream(doc.fileName + (startPage == endPage ? "" : "" + i) + ".bmp");
                // A new encoder per page, since each page is its own image.
                encoder = new BMPEncoder(ifd, out);
                try {
                    ((BMPEncoder) encoder).encode();
                } catch (Exception ex) {
                    throw ex;
                } finally {
                    // A file opened for this page is closed even when encoding throws; the
                    // caller's stream is never closed inside the loop.
                    if (out != output)
                        out.close();
                }
            }
            // The caller's stream is closed at the end even when every page went to its own file.
            if (output != null)
                output.close();
        } catch (MSTViewerException ee) {
            throw ee;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public void writeDocumentToJPEG(Object document,
                                    OutputStream output, boolean withAnnotation) throws MSTViewerException {
        int number = this.getNumberOfPages(document);
        this.writeDocumentPagesToJPEG(document, output, 1, number, withAnnotation);
    }


    /**
     * Checks the range and builds the per-page block and byte buffer the same way as the BMP
     * writer, with file names ending in ".jpeg"; the bytes written, however, come from the image
     * rendered in the loop below.
     */
    public void writeDocumentPagesToJPEG(Object document,
                                         OutputStream output, int startPage, int endPage, boolean withAnnotation) throws MSTViewerException {

        try {
            int nTotPages = this.getNumberOfPages(document);

            ifd = new IFDBLOCK();

            Object encoder = null;
            int no_of_strips;
            Document doc = (Document) document;
            if (startPage < 1 || endPage > nTotPages || endPage < startPage) {
                throw new MSTViewerException("Invalid page range for conversion to Tiff");
            }

            for (int i = startPage - 1; i < endPage; i++) {


                Page tPageObj = (Page) doc.pages.elementAt(i);
                BufferedImage buffImg = (BufferedImage) ((doc.getPlug())
                        .getPageImage(tPageObj, tPageObj.getRotation(), tPageObj.getScaleX(), false));

                ifd = new IFDBLOCK();
                ifd.nWidth = ifd.nImageWidth = buffImg.getWidth();
                ifd.nHeight = ifd.nImageHeight = buffImg.getHeight();
                ifd.nColorDepth = 24;

                ifd.unXRes = ifd.unYRes = 96;
                ifd.nPhotometric = 2;
                ifd.nCompression = 1;

                int[] rgb = new int[ifd.nWidth * ifd.nHeight];
                buffImg.getRGB(0, 0, ifd.nWidth, ifd.nHeight, rgb, 0, ifd.nWidth);
                byte[] rgbData = new byte[rgb.length * 3];
                int cnt = 0;
                for (int j = 0; j < rgb.length; j++) {
                    rgbData[cnt++] = (byte) ((rgb[j] >> 16) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j] >> 8) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j]) & 0xff);
                }

                no_of_strips = 1;
                ifd.nStripByteCount = new int[no_of_strips];
                ifd.nStripByteCount[0] = rgbData.length;
                ifd.pu8ImageData = rgbData;
                // A single page goes into output; several, or a page with no output, go one per file.
                OutputStream out = (startPage == endPage && output != null) ? output
                        : new FileOutputStream(doc.fileName + (startPage == endPage ? "" : "" + i) + ".jpeg");
                // A second rendering through this engine's getPageImage at rotation 0, scale 1 and
                // without inversion, so the page's rotation and X scale, used for buffImg above,
                // do not reach the JPEG.
                BufferedImage image = (BufferedImage) this.getPageImage(tPageObj, 0, 1, true, false, false);
                try {
                    ImageIO.write(image, "jpg", out);
                } finally {
                    if (out != output)
                        out.close();
                }
            }
            if (output != null)
                output.close();
        } catch (MSTViewerException ee) {
            throw ee;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public void writeDocumentToGIF(Object document,
                                   OutputStream output, boolean withAnnotation) throws MSTViewerException {
        int number = this.getNumberOfPages(document);
        this.writeDocumentPagesToGIF(document, output, 1, number, withAnnotation);

    }

    /**
     * The same range rules and per-file naming as the BMP writer, with file names ending in
     * ".gif".
     */
    public void writeDocumentPagesToGIF(Object document,
                                        OutputStream output, int startPage, int endPage, boolean withAnnotation) throws MSTViewerException {

        try {
            int nTotPages = this.getNumberOfPages(document);

            ifd = new IFDBLOCK();

            Object encoder = null;
            int no_of_strips;
            Document doc = (Document) document;
            if (startPage < 1 || endPage > nTotPages || endPage < startPage) {
                throw new MSTViewerException("Invalid page range for conversion to Tiff");
            }

            for (int i = startPage - 1; i < endPage; i++) {


                Page tPageObj = (Page) doc.pages.elementAt(i);
                BufferedImage buffImg = (BufferedImage) ((doc.getPlug())
                        .getPageImage(tPageObj, tPageObj.getRotation(), tPageObj.getScaleX(), false));

                ifd = new IFDBLOCK();
                ifd.nWidth = ifd.nImageWidth = buffImg.getWidth();
                ifd.nHeight = ifd.nImageHeight = buffImg.getHeight();
                ifd.nColorDepth = 24;

                ifd.unXRes = ifd.unYRes = 96;
                ifd.nPhotometric = 2;
                ifd.nCompression = 1;

                int[] rgb = new int[ifd.nWidth * ifd.nHeight];
                buffImg.getRGB(0, 0, ifd.nWidth, ifd.nHeight, rgb, 0, ifd.nWidth);
                byte[] rgbData = new byte[rgb.length * 3];
                int cnt = 0;
                for (int j = 0; j < rgb.length; j++) {
                    rgbData[cnt++] = (byte) ((rgb[j] >> 16) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j] >> 8) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j]) & 0xff);
                }

                no_of_strips = 1;
                ifd.nStripByteCount = new int[no_of_strips];
                ifd.nStripByteCount[0] = rgbData.length;
                ifd.pu8ImageData = rgbData;

                // A single page goes into output; several, or a page with no output, go one per file, each closed.
                OutputStream out = (startPage == endPage && output != null) ? output
                        : new FileOutputStream(doc.fileName + (startPage == endPage ? "" : "" + i) + ".gif");
                try {
                    // The plug's rendering, with the page's rotation and X scale, is written as it
                    // is, through the standard image writer.
                    ImageIO.write(buffImg, "gif", out);
                } finally {
                    if (out != output)
                        out.close();
                }
            }

            if (output != null)
                output.close();
        } catch (MSTViewerException ee) {
            throw ee;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public void writeDocumentToModca(Object document,
                                     OutputStream output, boolean withAnnotation) throws MSTViewerException {

        int number = this.getNumberOfPages(document);
        this.writeDocumentPagesToModca(document, output, 1, number, withAnnotation);
    }

    /**
     * All pages of the range are encoded into the one output stream, each from the Page object
     * rather than from the block.
     */
    public void writeDocumentPagesToModca(Object document,
                                          OutputStream output, int startPage, int endPage, boolean withAnnotation) throws MSTViewerException {

        try {
            int nTotPages = this.getNumberOfPages(document);

            ifd = new IFDBLOCK();

            Object encoder = null;
            int no_of_strips;
            Document doc = (Document) document;
            if (startPage < 1 || endPage > nTotPages || endPage < startPage) {
                throw new MSTViewerException("Invalid page range for conversion to Tiff");
            }

            for (int i = startPage - 1; i < endPage; i++) {


                Page tPageObj = (Page) doc.pages.elementAt(i);
                BufferedImage buffImg = (BufferedImage) ((doc.getPlug())
                        .getPageImage(tPageObj, tPageObj.getRotation(), tPageObj.getScaleX(), false));

                ifd = new IFDBLOCK();
                ifd.nWidth = ifd.nImageWidth = buffImg.getWidth();
                ifd.nHeight = ifd.nImageHeight = buffImg.getHeight();
                ifd.nColorDepth = 24;

                ifd.unXRes = ifd.unYRes = 96;
                ifd.nPhotometric = 2;
                ifd.nCompression = 1;

                int[] rgb = new int[ifd.nWidth * ifd.nHeight];
                buffImg.getRGB(0, 0, ifd.nWidth, ifd.nHeight, rgb, 0, ifd.nWidth);
                byte[] rgbData = new byte[rgb.length * 3];
                int cnt = 0;
                for (int j = 0; j < rgb.length; j++) {
                    rgbData[cnt++] = (byte) ((rgb[j] >> 16) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j] >> 8) & 0xff);
                    rgbData[cnt++] = (byte) ((rgb[j]) & 0xff);
                }

                no_of_strips = 1;
                ifd.nStripByteCount = new int[no_of_strips];
                ifd.nStripByteCount[0] = rgbData.length;
                ifd.pu8ImageData = rgbData;
                // The IOCA encoder reads the pixels and their layout from the Page.
                tPageObj.imageBuffer = rgbData;
                tPageObj.ColorDepth = 24;
                tPageObj.Compression = 1;

                if (encoder == null) {
                    // Created on the first page and reused, so pages are appended to the same
                    // stream in range order.
                    encoder = new MODCA_Encoder(output);
                }

                try {
                    ((MODCA_Encoder) encoder).encode(tPageObj, false, false);
                } catch (Exception ex) {
                    throw ex;
                }


            }

            // Closed only after every page has been encoded; on failure the stream stays open.
            output.close();
        } catch (MSTViewerException ee) {
            throw ee;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public void writeDocumentToPDF(Object document,
                                  OutputStream output, boolean withAnnotation) throws MSTViewerException {

        int number = this.getNumberOfPages(document);
        this.writeDocumentPagesToPDF(document, output, 1, number, withAnnotation);
    }

    /**
     * The page count and the range check sit outside the try, so their exceptions reach the caller
     * without wrapping.
     */
    public void writeDocumentPagesToPDF(Object document,
                                        OutputStream output, int startPage, int endPage, boolean withAnnotation) throws MSTViewerException {
        int nTotPages = this.getNumberOfPages(document);

        Object encoder = null;
        int no_of_strips;
        Document doc = (Document) document;
        // One file type entry, 9, the same value getFileType returns.
        doc.nFileType = new int[1];
        doc.nFileType[0] = 9;
        // Thrown before the try, so it reaches the caller directly. The range is also passed on to
        // setPrintParams.
        if (startPage < 1 || endPage > nTotPages || endPage < startPage) {
            throw new MSTViewerException("Invalid page range for conversion to Tiff");
        }
        // Pages outside the range keep their place, so the list is still indexed by page number.
        Vector pg = new Vector(doc.pages);
        for (int i = startPage - 1; i < endPage; i++) {


            // Each Page of the range is filled in place: the rendered image, its pixel size,
            // 24-bit depth and a resolution of 96, so the PDF writer reads everything from the
            // Page objects.
            Page tPageObj = (Page) doc.pages.get(i);
            BufferedImage buffImg = (BufferedImage) ((doc.getPlug())
                    .getPageImage(tPageObj, tPageObj.getRotation(), tPageObj.getScaleX(), false));
            tPageObj.ImageWidth = buffImg.getWidth();
            tPageObj.ImageHeight = buffImg.getHeight();
            tPageObj.ColorDepth = 24;

            tPageObj.m_nYResolution = tPageObj.m_nXResolution = 96;
            tPageObj.nPhotometric = 2;
            tPageObj.Compression = 1;
            no_of_strips = 1;
            tPageObj.pageImage = buffImg;

            // The same object goes back at index i; the copy holds the same Page objects, so pages
            // outside the range are untouched.
            pg.set(i, tPageObj);

        }
        // The document's page list is replaced. After the call it holds the rendered images for
        // the pages of the range.
        doc.pages = pg;
        // JPDFPrinter lists this many pages in the PDF: the pages of the range, not the whole
        // document.
        doc.nTotPages = endPage - startPage + 1;
        // doc.pages and doc.nTotPages stay changed after this method returns, also when the write
        // below fails, because both are set before the try.
        try {
            // The interface receives this engine and the annotation flag; the range is given both
            // here and through the page count set above.
            MSTechPDFInterface PDFInterface = new MSTechPDFInterface(this, withAnnotation);
            PDFInterface.setPrintParams(startPage, endPage, (Document) document);
            PDFInterface.write(output);
            // The caller's stream is closed only after a successful write.
            output.close();
        } catch (MSTViewerException ee) {
            throw ee;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    /**
     * Every document of this engine is RTF (9), whatever the page.
     */
    public int getFileType(Object hDocument, int page) {
        // Neither argument is read; the value matches the one the PDF writer stores in nFileType.
        return 9;
    }
}
