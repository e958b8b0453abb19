package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MSTechDocumentEngine {
    /**
     * These limits cap the scale returned by getPageMaxScale.
     */
    int m_nMaxWidth = 2400;
    int m_nMaxHeight = 2400;
    ImageThread m_ImageThread = new ImageThread();
    public static int nFileType;
    
    /**
     * Disposes the <code>document</code> and frees any associated resources
     * 
     * @param hDocument
     *            Handle to a document instance
     */
    public void dropDocument(Object hDocument) throws MSTViewerException {
        if (hDocument == null) {
            throw new MSTViewerException("Null document handle in dropDocument");
        }
        // Documents marked sacSelfCreated return here and keep their streams, pages and
        // annotations untouched.
        if(((Document)hDocument).sacSelfCreated){
        	return;
        }
        try {
            Document DocObj = (Document) hDocument;
            StreamingFile streamFile = null;
            FileDownLoad filedownload = null;
            // StreamFile is filled from the front, so the first null entry ends the scan and later
            // slots are never visited.
            for (int i = 0; i < DocObj.StreamFile.length; i++) {
                streamFile = DocObj.StreamFile[i];
                if (streamFile == null)
                    break;
                filedownload = streamFile.fileDownLoad;
                // Stop the download and poll every 10 ms until it reports its packets freed. The
                // wait releases the lock on m_o2 so the download can take it, and an interrupt
                // ends the wait silently and goes on with the cleanup.
                if (!filedownload.bPacketsFreed) {
                    // ask the download to stop and wait until its packets are freed
                    synchronized (filedownload.m_o2) {
                        filedownload.bToTerminate = true;
                        try {
                            for (;;) {
                                if (filedownload.bPacketsFreed)
                                    break;
                                // A stored memory Error is thrown as is. The outer catch only
                                // handles Exception, so the Error reaches the caller unwrapped.
                                if (filedownload.outOfMemory)
                                    throw filedownload.m_MemoryError;
                                if (filedownload.m_isException)
                                    throw new MSTViewerException(
                                            "Error in File download",
                                            filedownload.m_Exception);

                                // The flag is set again on every pass, so the download sees it
                                // whenever it checks between the waits.
                                filedownload.m_o2.m_PacketsFreed = true;
                                filedownload.m_o2.wait(10);
                            }
                        } catch (InterruptedException ie) {
                        }

                    }
                }
                // Errors while clearing one stream's pages are swallowed, so the remaining streams
                // are still processed.
                try {
                    if (streamFile.m_Pages != null) {

                        for (int p = 0; p < streamFile.m_Pages.size(); p++) {
                            Page pg = (Page) streamFile.m_Pages.elementAt(p);

                            if (pg == null)
                                continue;
                            if (pg.m_pAnn != null) {
                                // Walk the annotation chain through m_pNext and drop its text
                                // references. The casts below rely on m_nType matching the class:
                                // 1 is MSNote, 14 is MSText and 15 is MSStamp. Other types only
                                // have textLine cleared.
                                while (pg.m_pAnn != null) {
                                    if (pg.m_pAnn.textLine != null) {
                                        pg.m_pAnn.textLine = null;
                                    }
                                    switch (pg.m_pAnn.m_nType) {
                                    case 1:
                                        if (((MSNote) (pg.m_pAnn)).m_pDocLines != null) {
                                            if (((MSNote) (pg.m_pAnn)).m_pDocLines.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pDocLines.pchText = null;

                                            if (((MSNote) (pg.m_pAnn)).m_pDocLines.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pDocLines.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pDocLines.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pDocLines.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pDocLines = null;
                                        }
                                        if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines != null) {
                                            if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pAnnWndLines.pchText = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pAnnWndLines.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pAnnWndLines.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pAnnWndLines = null;
                                        }
                                        if (((MSNote) (pg.m_pAnn)).m_pCurLine != null) {

                                            if (((MSNote) (pg.m_pAnn)).m_pCurLine.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurLine.pchText = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pCurLine.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurLine.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pCurLine.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurLine.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pCurLine = null;
                                        }

                                        if (((MSNote) (pg.m_pAnn)).m_pCurDocLine != null) {

                                            if (((MSNote) (pg.m_pAnn)).m_pCurDocLine.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurDocLine.pchText = null;

                                            if (((MSNote) (pg.m_pAnn)).m_pCurDocLine.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurDocLine.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pCurDocLine.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurDocLine.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pCurDocLine = null;
                                        }
                                        break;
                                    case 14:
                                        if (((MSText) (pg.m_pAnn)).m_pDocLines != null) {
                                            if (((MSText) (pg.m_pAnn)).m_pDocLines.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pDocLines.pchText = null;

                                            if (((MSText) (pg.m_pAnn)).m_pDocLines.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pDocLines.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pDocLines.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pDocLines.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pDocLines = null;
                                        }
                                        if (((MSText) (pg.m_pAnn)).m_pAnnWndLines != null) {
                                            if (((MSText) (pg.m_pAnn)).m_pAnnWndLines.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pAnnWndLines.pchText = null;
                                            if (((MSText) (pg.m_pAnn)).m_pAnnWndLines.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pAnnWndLines.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pAnnWndLines.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pAnnWndLines.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pAnnWndLines = null;
                                        }
                                        if (((MSText) (pg.m_pAnn)).m_pCurLine != null) {

                                            if (((MSText) (pg.m_pAnn)).m_pCurLine.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurLine.pchText = null;
                                            if (((MSText) (pg.m_pAnn)).m_pCurLine.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurLine.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pCurLine.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurLine.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pCurLine = null;
                                        }

                                        if (((MSText) (pg.m_pAnn)).m_pCurDocLine != null) {

                                            if (((MSText) (pg.m_pAnn)).m_pCurDocLine.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurDocLine.pchText = null;

                                            if (((MSText) (pg.m_pAnn)).m_pCurDocLine.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurDocLine.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pCurDocLine.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurDocLine.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pCurDocLine = null;
                                        }
                                        break;

                                    case 15:
                                        if (((MSStamp) (pg.m_pAnn)).m_pchDefaultText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchDefaultText = null;

                                        if (((MSStamp) (pg.m_pAnn)).m_pchDisplayText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchDisplayText = null;
                                        if (((MSStamp) (pg.m_pAnn)).m_pchPrevText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchPrevText = null;
                                        if (((MSStamp) (pg.m_pAnn)).m_pchText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchText = null;
                                        break;
                                    }
                                    

                                    pg.m_pAnn = pg.m_pAnn.m_pNext;
                                }
                                pg.m_pAnn = null;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
           
            if (DocObj.modca_Ann != null)
                DocObj.modca_Ann = null;

            // streamFile here is the last stream the loop above visited, so only that stream's PDF
            // decoder is closed.
            if (DocObj.Mimetype.equalsIgnoreCase("pdf"))
                streamFile.pdfDecoder.closePdfFile();
            // Only the first part stream is closed before the arrays are released.
            DocObj.PartStreams[0].close();
            DocObj.PartStreams = null;
            DocObj.nTotPagesInFiles = null;
            DocObj.PartObjects = null;

            if (hDocument != null)
                hDocument = null;
            if (DocObj != null)
                DocObj = null;
            return;
        } catch (Exception e) {
            // Every Exception is rethrown wrapped with its message. Errors pass through unwrapped.
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    /**
     * Disposes the <code>page</code> and frees any associated resources
     * 
     * @param hPage
     *            Handle to a page instance
     */
    public void dropPage(Object hPage) throws MSTViewerException {
        if (hPage == null)
            throw new MSTViewerException(" Null Page Handle in dropPage");
        try {
            Page PageObj = (Page) hPage;
            int nFileType = PageObj.nFileType;
            switch (nFileType) {
            // MODCA pages free their per-part memory by part page number. Any Throwable from that
            // call is ignored, so the page fields are still reset.
            case 3:
                MSModca modca = (MSModca) (PageObj.m_Part);
                try {
                    modca.freePageMemory(PageObj.PartPageNo);
                } catch (Throwable ele) {                }
                break;

            }
            // Reset every cached field so the page counts as unloaded and must be decoded again
            // before use.
            PageObj.ImageHeight = 0;
            PageObj.ImageWidth = 0;
            PageObj.ColorDepth = 0;
            PageObj.ICM = null;
            PageObj.m_iRotation = 0;
            PageObj.m_bCropped = false;
            PageObj.m_bAnnotationBurned = false;
            PageObj.ImageBuffer = null;
            PageObj.m_StartPoint = new Point(0, 0);
            PageObj.m_isLoaded = false;
            PageObj.m_bTextBurnedIn = false;
            PageObj.m_Ifd = null;
            PageObj = null;
            return;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }

    }

    public double getPageHeight(Object hPage) throws MSTViewerException {
        try {
            // The original dimensions are used, not ImageHeight or ImageWidth, and the sign is
            // dropped.
            Page PageObj = (Page) hPage;
            // rotations 1 and 3 swap width and height
            if ((PageObj.m_iRotation == 1)
                    || (PageObj.m_iRotation == 3))
                return (Math.abs(PageObj.originalImageWidth));
            else
                return (Math.abs(PageObj.originalImageHeight));
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public double getPageWidth(Object hPage) throws MSTViewerException {
        try {

            Page PageObj = (Page) hPage;
            // rotations 1 and 3 swap width and height
            if ((PageObj.m_iRotation == 1)
                    || (PageObj.m_iRotation == 3))
                return (Math.abs(PageObj.originalImageHeight));
            else
                return (Math.abs(PageObj.originalImageWidth));
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public double getPageMaxScale(Object hPage, String destMimeType)
            throws MSTViewerException {
        try {
            double fRatioH, fRatioW;
            Page PageObj = (Page) hPage;
            // Take the smaller ratio so that neither side exceeds the 2400 limit. A 4800 by 1200
            // image gives a width ratio of 0.5 and a height ratio of 2.0, so the result is 0.5. A
            // zero dimension gives an infinite double ratio, not an exception.
            fRatioH = (m_nMaxHeight * 1.0d) / PageObj.ImageHeight;
            fRatioW = (m_nMaxWidth * 1.0d) / PageObj.ImageWidth;
            return (fRatioH > fRatioW) ? fRatioW : fRatioH;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public double getPageMinScale(Object hPage, String destMimeType)
            throws MSTViewerException {
        try {
            Page PageObj = (Page) hPage;
            // The minimum is a fixed 0.10 for every page. The cast above only rejects handles that
            // are not Page objects.
            return 0.10d;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public void writeDocument(Object hDocument, String destMimeType,
            OutputStream output) throws IOException, MSTViewerException,
            Throwable {
        // Writes the whole document without annotations.
        writeDocument(hDocument, false, destMimeType, null, output);
    }

    public void writeDocumentFromPages(Object hDocument, int startingPage,
            int endingPage, String destMimeType, OutputStream output,
            boolean withAnnotations) throws IOException, MSTViewerException,
            Throwable {
        // Writes only the given page range. The final false differs from the other overload.
        writeDocument(hDocument, withAnnotations, destMimeType, null,
                startingPage, endingPage, output, false);
    }

    /**
     * Writes a page below 24-bit depth as a GIF, drawing annotations into the pixels first when
     * the page has any.
     */
    private void write8BitImageWithAnn(IFDBLOCK IfdBlock, Page PageObj,
            double scale, int rotation, OutputStream output, int nFilePos,
            boolean masking) throws Exception {
        MSGifSave GifObj = null;
        Image img = null;
        boolean enhance = false, invert = false;
        boolean withAnnotations = false;
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        // Only pages below 24-bit depth are written here. Deeper pages produce no output.
        if (PageObj.ColorDepth < 24) {
            if (PageObj.m_pAnn != null) {
                BufferedImage biDest = null;
                if (PageObj.ColorDepth == 1) {
                    // The 1-bit raster packs 8 pixels per byte, and each row is padded to a whole
                    // byte. A width of 1000 gives 125 bytes per row and a width of 1001 gives 126.
                    // pu8ImageData must hold at least rows times height bytes for the copy.
                    BufferedImage biSrc = new BufferedImage(IfdBlock.nWidth,
                            IfdBlock.nHeight, BufferedImage.TYPE_BYTE_BINARY,
                            IfdBlock.ICM);
                    // Without masking, the bilevel pixels are merged into an 8-bit indexed image
                    // so annotations can be drawn in colour. With masking, they are drawn straight
                    // onto the binary image.
                    if (!masking) {
                        byte[] data = ((DataBufferByte) biSrc.getRaster()
                                .getDataBuffer()).getData();
                        System.arraycopy(IfdBlock.pu8ImageData, 0, data, 0,
                                data.length);

                        biDest = new BufferedImage(IfdBlock.nWidth,
                                IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED);
                        MERGE.MergeImage1(biDest, biSrc, 0, 0);
                    } else {
                        biDest = biSrc;
                    }
                    Graphics g = biDest.getGraphics();
                    DrawAnnotations(biDest, PageObj.m_pAnn, g, scale, rotation,
                            PageObj, false, masking, true);
                    // MSGifSave reads ImageBuffer and ICM from the page, so both must be replaced
                    // before it is built. The page keeps the annotated pixels afterwards.
                    PageObj.ImageBuffer = ((DataBufferByte) biDest.getRaster()
                            .getDataBuffer()).getData();
                    PageObj.ICM = (IndexColorModel) biDest.getColorModel();
                    GifObj = new MSGifSave(PageObj, rotation, scale, false,
                            false, false, output, true, nFilePos);
                    GifObj.gdImageGif();
                    
                }
                if (PageObj.ColorDepth == 8) {
                    // With its own colour table, the page is first encoded as a GIF in memory and
                    // decoded back into an Image. It is then drawn into an indexed image using the
                    // default 256-colour palette.
                    if (IfdBlock.isOurClrTbl) {
                        // render the page to a GIF in memory and load it back as an image
                        MSGifImage GifObj1 = new MSGifImage(PageObj, rotation, scale,
                                enhance, invert, withAnnotations, bAOS);

                        GifObj1.gdImageGif();
                        img = m_ImageThread.getImage(bAOS.toByteArray());
                        // A failed or interrupted wait is ignored, so the image drawn below may
                        // not be fully loaded.
                        try {
                            MediaTracker mt = new MediaTracker(null);
                            mt.addImage(img, 0);
                            mt.waitForID(0);
                        } catch (Exception ex) {                        }
                        BufferedImage biSrc = new BufferedImage(IfdBlock.nWidth,
                                IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED);
                        Graphics g = biSrc.getGraphics();
                        g.drawImage(img, 0, 0, null);
                        DrawAnnotations(biSrc, PageObj.m_pAnn, g, scale,
                                rotation, PageObj, false, masking, false);
                        PageObj.ImageBuffer = ((DataBufferByte) biSrc
                                .getRaster().getDataBuffer()).getData();
                        PageObj.ICM = (IndexColorModel) biSrc.getColorModel();
                        GifObj = new MSGifSave(PageObj, rotation, scale, false,
                                false, false, output, true, nFilePos);
                        GifObj.gdImageGif();

                    } else {
                        // This image reuses the page's own colour model, and nWidth times nHeight
                        // bytes are copied straight from pu8ImageData.
                        BufferedImage biSrc = new BufferedImage(IfdBlock.nWidth,
                                IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED,
                                PageObj.ICM);
                        byte[] data = ((DataBufferByte) biSrc.getRaster()
                                .getDataBuffer()).getData();
                        System.arraycopy(IfdBlock.pu8ImageData, 0, data, 0,
                                data.length);
                        Graphics g = biSrc.getGraphics();
                        DrawAnnotations(biSrc, PageObj.m_pAnn, g, scale,
                                rotation, PageObj, false, masking, false);
                        PageObj.ImageBuffer = ((DataBufferByte) biSrc
                                .getRaster().getDataBuffer()).getData();
                        PageObj.ICM = (IndexColorModel) biSrc.getColorModel();
                        GifObj = new MSGifSave(PageObj, rotation, scale, false,
                                false, false, output, true, nFilePos);
                        GifObj.gdImageGif();

                    }
                }
            } else {
                // With no annotations, the page's existing buffer is saved unchanged.
                GifObj = new MSGifSave(PageObj, rotation, scale, false, false,
                        false, output, true, nFilePos);
                GifObj.gdImageGif();

            }
        }
    }

}
