package com.lanlelio.viewer.mstech;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Writes a range of document pages to an OutputStream as TIFF, MODCA, BMP, JPEG, GIF, PNG, WBMP or
 * plain text. Depth, rotation and annotations are burned in as each format needs.
 */
public class MSTechDocumentEngine {

    public MSModca ob1 = null;  // source MODCA document, used to walk its pages while writing MODCA
    private boolean allowUnMasking = true; // when false, annotations mask pages written without annotations
    boolean isWritingDocument = false;
    /**
     * Shared by all instances and shadowed by a local inside writeDocument.
     */
    public static int nFileType;
    /**
     * Set at the start of each writeDocument call and shared by all instances.
     */
    public static int format;

    /**
     * Writes given pages to a new document
     *
     * @param document Document Object
     * @param withAnnotations To write document with annotations or without
     * annotations
     * @param destMimetype Document file type<br>
     *
     * <p>
     * <BR>
     * Supported image formats are as follows.<br>
     *
     * TIF , TIFF, PNG, WBMP, BMP, JPG , JPEG , GIF , MODCA , MDA, MODCAP , PLAIN </p>
     *
     *
     * @param destComp Document compression
     *
     * @param stpg Page Number(start)
     *
     * @param nTotPages Page Number(end)
     *
     * @param output Object of OutputStream which needs to be written
     *
     * @param isGrayScaleAnnotations The document need to be written with gray
     * scale annotations or not
     *
     * @throws IOException
     * @throws MSTViewerException
     *
     */
    private void writeDocument(Object document, boolean withAnnotations, String destMimetype, String destComp, int stpg, int nTotPages, OutputStream output, boolean isGrayScaleAnnotations)
            throws IOException, MSTViewerException, Throwable {

        // nTotPages is the last page number, inclusive and 1-based, not a page count. Valid input
        // needs 1 <= stpg <= nTotPages.
        if (document == null) {
            throw new MSTViewerException("Null Document in writeDocumentFromPages");
        }
        if (nTotPages == 0) {
            throw new MSTViewerException("Invalid Option - no Pages in Source Document");
        }
        if (stpg < 1) {
            throw new MSTViewerException("Invalid starting page number in writeDocumentFromPages");
        }
        if (stpg > nTotPages) {
            throw new MSTViewerException("Invalid  page numbers in writeDocumentFromPages");
        }

        // Upper-casing with a fixed locale keeps the suffix test independent of the default
        // locale, so "tif", "Tif" and "TIF" all match.
        String mimetype = destMimetype.toUpperCase(Locale.ENGLISH);
        int extStart = mimetype.length();
        int pos = 0;

        // Scan back to the last '/' or '\\' so that a MIME type ("image/tiff") and a file path
        // ("C:\\out\\a.Tif") both reduce to their last part. With no separator, pos ends at -1,
        // and ++pos below takes the whole string.
        for (pos = extStart - 1; pos >= 0; pos--) {
            if (mimetype.charAt(pos) == '/' || mimetype.charAt(pos) == '\\') {

                break;
            }

        }
        boolean isWritten = true;
        String extension = mimetype.substring(++pos);
        format = 0;
        // Matching is by suffix, so "image/x-tif" is also written as TIFF.
        if (extension.endsWith("TIF")
                || extension.endsWith("TIFF")) {
            format = 2;
        } else if (extension.endsWith("MDA")
                || extension.endsWith("MODCA")) {
            format = 3;
        } else if (extension.endsWith("PNG")) {
            format = 11;
        } else if (extension.endsWith("WBMP")) {
            format = 12;
        } else if (extension.endsWith("BMP")) {
            format = 1;
        } else if (extension.endsWith("JPEG")
                || extension.endsWith("JPG")) {
            format = 8;
        } else if (extension.endsWith("GIF")) {
            format = 7;
            isWritten = false;
        } else if (extension.endsWith("PLAIN")) {
            format = 6;
        } else if (extension.endsWith("MODCAP")) {
            format = 3;
        } else {
            // An unknown type is rejected before anything is written to output.
            throw new MSTViewerException("Saving in " + destMimetype + " format is not supported");
        }

        try {
            isWritingDocument = true;
            // This local shadows the static field of the same name, so the static is never changed
            // by this method.
            int nFileType = 0;
            int nFilePos = 0;
            MSGifSave gifSave = null;

            Document docObj = (Document) document;


            Page PageObj = null;
            BufferedImage img = null;

            Image image = null;

            int compression = 0;
            Object encoder = null;
            IndexColorModel myICM = null;
            int BitDepth = 0;

            // 42 in the file header marks a TIFF source
            if (!((Document) document).sacSelfCreated
                    && (((Document) document).StreamFile[0].fileDownLoad.TotalFileData[2] == 42
                    || ((Document) document).StreamFile[0].fileDownLoad.TotalFileData[3] == 42)) {
                // In a TIFF header, 42 is a 16-bit value after the two byte-order bytes. It sits
                // in byte 2 for a little-endian file and in byte 3 for a big-endian one.
                docObj.isTiff = true;
                // oldCodeApplied is only updated for TIFF sources. Otherwise it keeps its value
                // from an earlier call on this engine.
                if (((Document) document).StreamFile[0].G32dmodified) {
                    oldCodeApplied = true;
                } else {
                    oldCodeApplied = false;
                }
            }

            // TIFF output is handed to writeTiffDocument in full, and the method returns. If that
            // call throws, the exception is swallowed and the page loop below writes the TIFF
            // instead, with format still 2.
            try {

                //Encoder to save the document in TIFF
                if (format == 2) {
                    writeTiffDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, output, isGrayScaleAnnotations);
                    return;
                }
            } catch (Exception ex) {
            }
            // The same holds here: WBMP, PNG, JPEG and BMP each return after their own writer
            // succeeds. Any exception falls through to the generic loop below.
            try {
                if (format == 12) {
                    writeWbmpDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, output, isGrayScaleAnnotations);
                    return;
                } else if (format == 11) {
                    writePngDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, null, isGrayScaleAnnotations);
                    return;
                } else if (format == 8) {
                    writeJpgDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, null, isGrayScaleAnnotations);
                    return;
                } else if (format == 1) {
                    writeBmpDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, null, isGrayScaleAnnotations);
                    return;
                }
            } catch(Exception ex) {

            }

            // From here on gray-scale annotation writing is off. The branches below that test
            // isGrayScaleAnnotations therefore always take their other side, and a 1-bit page with
            // annotations is promoted to 8 bits.
            isGrayScaleAnnotations =  false;
            MSPage mspage = null;
            // For a MODCA source, the page list comes from the MSModca part of page 0 and is kept
            // in ob1 across calls. If this fails, mspage stays null.
            if (docObj.nFileType[0] == 3) {
                try {

                    if (ob1 == null) {
                        ob1 = (MSModca) ((Page) docObj.pages.elementAt(0)).m_Part;
                    }
                    mspage = ob1.m_pDocument.m_pPages;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            int page = 0;
            page = nTotPages;


            // Page numbers run from 1, while the pages vector runs from 0, hence i - 1.
            for (int i = stpg; i <= page; i++) {
                img = null;
                boolean masking = false;
                if (!allowUnMasking && PageObj.m_pAnn != null && withAnnotations == false) {
                    masking = true;
                } else {
                    masking = false;
                }
                // nFilePos is 0 for the first page, 1 for middle pages and 2 for the last, or 0
                // when the range has one page. Example: pages 3 to 5 give 0, 1, 2. Only the GIF
                // writer reads it.
                if (i != stpg) {
                    nFilePos = 1;
                }

                if (i == nTotPages) {
                    nFilePos = 2;
                }
                if ((nTotPages - stpg) == 0) {
                    nFilePos = 0;
                }

                // All changes below go to the copy returned by createCopy. The document's own page
                // is only touched when its memory is released and when m_isLoaded is reset at the
                // end of the loop.
                Page tPageObj = (Page) docObj.pages.elementAt(i - 1);
                PageObj = tPageObj.createCopy(true);

                // The original depth is kept because the steps below promote it (16/32 to 24,
                // annotations to 8 or 24). It is restored after the page is written.
                PageObj.nOriginalColorDepth = PageObj.ColorDepth;
                //This code is added to release the memory for the Image Data for the already written page.
                //When writing page i, the image data of the page at position i-2 is cleared.
                try {

                    // Writing page i releases the buffers of vector index i-2, which is the page
                    // written in the previous pass. GIF sources and cropped pages keep their data.
                    if (i >= 2 && ((Page) docObj.pages.elementAt(0)).nFileType != 7
                            && (((Page) docObj.pages.elementAt(i - 2))).m_bCropped == false) {
                        if (((Page) docObj.pages.elementAt(i - 2)).ImageBuffer != null) {

                            (((Page) docObj.pages.elementAt(i - 2))).ImageBuffer = null;
                        }

                        if (((Page) docObj.pages.elementAt(i - 2)).m_Part instanceof MSTiff) {

                            if (i < ((MSTiff) ((Page) (docObj.pages.elementAt(i - 2))).m_Part).streamFile.IfdVector.size()
                                    && ((i - 2) < ((MSTiff) (((Page) docObj.pages.elementAt(i - 2))).m_Part).streamFile.IfdVector.size())) {
                                IFDBLOCK ifdblock = ((IFDBLOCK) (((MSTiff) ((Page) (docObj.pages.elementAt(i - 2))).m_Part).streamFile.IfdVector.elementAt(i - 2)));
                                if (ifdblock.pu8ImageData != null) {
                                    ifdblock.pu8ImageData = null;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                int nPhotometric = 0;

                // Height is forced positive; every size computed below assumes this.
                PageObj.ImageHeight = Math.abs(PageObj.ImageHeight);



                // If the page is not loaded, it is loaded and copied again, and its original depth
                // is taken afresh.
                if (PageObj.m_isLoaded == false) {

                    PageObj = (Page) loadPage(document, i);
                    loadPageData(PageObj);
                    PageObj = PageObj.createCopy(true);
                    PageObj.nOriginalColorDepth = PageObj.ColorDepth;
                }
                // Annotations for page i come from the MODCA annotation set when the page has none
                // of its own.
                if (withAnnotations && docObj.modca_Ann != null) {
                    if (PageObj.m_pAnn == null) {
                        PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
                    }
                    if (PageObj.m_pAnn != null) {
                        PageObj.pageModified = true;
                    }
                }
                // A MODCA page with no image data gets a blank raster. Every byte is 0xFF, so
                // every pixel takes the highest palette index: 1 at 1 bit, 15 at 4 bits, 255 at 8
                // bits.
                if (PageObj.nFileType == 3) {
                    if (PageObj.ImageBuffer == null) {
                        BufferedImage b = null;
                        if (PageObj.ColorDepth > 4) {
                            b = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        } else if (PageObj.ColorDepth == 1 || PageObj.ColorDepth == 4) {
                            b = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);
                        }

                        PageObj.ImageBuffer = ((DataBufferByte) b.getRaster().getDataBuffer()).getData();


                        Arrays.fill(PageObj.ImageBuffer, (byte)0xFF);//initializing to 0xFF intensity




                    }
                }
                // The source photometric is saved here because m_Ifd is replaced by a fresh block
                // below. It is copied back into the new block after the depth-specific steps.
                if (PageObj.m_Ifd != null) {
                    nPhotometric = ((IFDBLOCK) PageObj.m_Ifd).nPhotometric;
                }


                int ImageHeight_Org = PageObj.ImageHeight;
                int ImageWidth_Org = PageObj.ImageWidth;
                boolean bIsResDiff = false;

                // Non-square pixels: the lower-resolution axis is stretched so both resolutions
                // match. Example: 200 x 100 dpi with height 1100 gives 1100 * 2.0 + 0.5 = 2200 and
                // Y resolution 200; the +0.5 rounds to nearest before the int cast. TIFF keeps its
                // two resolutions.
                if (format != 2) {
                    if (PageObj.m_nXResolution > PageObj.m_nYResolution) {


                        PageObj.ImageHeight = (int) ((PageObj.ImageHeight * (PageObj.m_nXResolution * 1.0 / PageObj.m_nYResolution)) + 0.5);
                        PageObj.m_nYResolution = PageObj.m_nXResolution;
                        bIsResDiff = true;
                    } else if (PageObj.m_nYResolution > PageObj.m_nXResolution) {

                        PageObj.ImageWidth = (int) (PageObj.ImageWidth * (PageObj.m_nYResolution * 1.0 / PageObj.m_nXResolution) + 0.5);
                        PageObj.m_nXResolution = PageObj.m_nYResolution;
                        bIsResDiff = true;
                    }
                }




                // A zero or negative resolution becomes 96 dpi.
                if (PageObj.m_nXResolution <= 0) {
                    PageObj.m_nXResolution = 96;
                }

                if (PageObj.m_nYResolution <= 0) {
                    PageObj.m_nYResolution = 96;
                }
                
                nFileType = PageObj.nFileType;

                // Only the depth value changes here; the buffer is not converted in this step.
                if (PageObj.ColorDepth == 16) {
                    PageObj.ColorDepth = 24;

                }
                if (PageObj.ColorDepth == 32) {
                    if (PageObj.m_Ifd != null) {
                        if (((IFDBLOCK) PageObj.m_Ifd).m_isCMYKModel) {
                            // CMYK image: 4 byte samples per pixel, while a 24-Bit image has 3.
                            // The image is converted to 24-Bit for the encoders.
                            
                            int C = 0, M = 0, Y = 0, K = 0;
                            int r = 0, g = 0, b = 0;
                            double factor = 0.0;
                            int rf = 0, gf = 0, bf = 0;
                            int count = 0;
                            int nCompByteCount = 0;
                            // 3 output bytes per pixel against 4 read, so the new buffer is three
                            // quarters the size of the CMYK data.
                            byte [] Data = new byte[(PageObj.ImageHeight * PageObj.ImageWidth * 3)];

                            for (int ii = 0; ii < PageObj.ImageHeight; ii++) {
                                for (int j = 0; j < PageObj.ImageWidth; j++) {
                                    C = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    M = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    Y = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    K = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    
                                    // CMYK to RGB: each channel is (255 - ink) less its K share,
                                    // truncated. Example: C=0, M=255, Y=0, K=51 gives factor 0.2,
                                    // so r = 255 - 51 = 204, g = 0, b = 204. K = 255 always gives
                                    // black.
                                    r = (255 - (C));
                                    g = (255 - (M));
                                    b = (255 - (Y));
                                    factor = (K / 255.0);
                                    rf = (int)(r * factor);
                                    gf = (int)(g * factor);
                                    bf = (int)(b * factor);
                                    r = r - rf;
                                    g = g - gf;
                                    b = b - bf;
                                    
                                    Data[count++] = (byte) (r);
                                    Data[count++] = (byte) (g);
                                    Data[count++] = (byte) (b);
                                }
                            }
                            PageObj.ImageBuffer = Data; // Updated 24-Bit Image buffer which is used in writing.
                        }
                    }

                    // A 32-bit page that is not CMYK is only relabelled as 24-bit; its buffer is
                    // left as it is.
                    PageObj.ColorDepth = 24;
                }
                // BitDepth tracks the depth the page will be written at, which can differ from
                // PageObj.ColorDepth.
                BitDepth = (int) PageObj.ColorDepth;

                copyBuffer(PageObj);

                // Resample the image when the X and Y resolutions differ.
                int nCompByteCount = 0;
                int nUncompByteCount = 0;

                if (bIsResDiff && (format != 2)) {
                    Stretch st = new Stretch();
                    switch (PageObj.ColorDepth) {
                        case (1): {
                            byte[] bb = new byte[2];
                            IndexColorModel ICM = null;

                            if (nPhotometric == 0) {
                                bb[0] = 0; // Black
                                bb[1] = (byte) 0xFF; // White

                            } else {
                                bb[0] = (byte) 0xFF; // White
                                bb[1] = 0; // Black
                            }
                            ICM = new IndexColorModel(1, 2, bb, bb, bb);
                            BufferedImage biSrc = new BufferedImage(ImageWidth_Org,
                                    ImageHeight_Org,
                                    BufferedImage.TYPE_BYTE_BINARY,
                                    ICM);
                                    

                            byte[] srcData = ((DataBufferByte) biSrc.getRaster().getDataBuffer()).getData();
                            int index = 0;
                            // The bytes are copied as they are, so the page buffer must match the
                            // TYPE_BYTE_BINARY layout: one bit per pixel, with each row padded to
                            // a whole byte.
                            for (; index < PageObj.ImageBuffer.length; index++) {
                                srcData[index] = PageObj.ImageBuffer[index];
                            }
                            BufferedImage biSrc1 = new BufferedImage(PageObj.ImageWidth,
                                    PageObj.ImageHeight,
                                    BufferedImage.TYPE_BYTE_BINARY,
                                    ICM);
                            // Drawing the scaled image onto a 2-colour binary raster maps each
                            // pixel to the nearer of the two palette entries.
                            Image tmpImg = biSrc.getScaledInstance(PageObj.ImageWidth,
                                    PageObj.ImageHeight,
                                    Image.SCALE_DEFAULT);

                            Graphics g = biSrc1.getGraphics();
                            g.drawImage(tmpImg, 0, 0, null);
                            PageObj.ImageBuffer =
                                    ((DataBufferByte) biSrc1.getRaster().getDataBuffer()).getData();

                        }
                        break;


                        case (4): {
                            PageObj.ImageBuffer = st.StretchImage_4Bit(PageObj.ImageBuffer, ImageWidth_Org, ImageHeight_Org,
                                    PageObj.ImageWidth, PageObj.ImageHeight);
                        }
                        break;


                        case (8): {
                            PageObj.ImageBuffer = st.StretchImage_8Bit(PageObj.ImageBuffer, ImageWidth_Org, ImageHeight_Org,
                                    PageObj.ImageWidth, PageObj.ImageHeight);
                        }
                        break;


                        case (24): {

                            // The scale is the new size over the old one. Example: width 1000
                            // stretched to 2000 gives Scalex 2.0.
                            double Scalex = (PageObj.ImageWidth * 1.0 / ImageWidth_Org);
                            double Scaley = (PageObj.ImageHeight * 1.0 / ImageHeight_Org);

                            int[] ImageData = new int[ImageWidth_Org * ImageHeight_Org];

                            try {

                                for (int ii = 0; ii < ImageHeight_Org; ii++) {
                                    for (int j = 0; j < ImageWidth_Org; j++) {
                                        // Three stored bytes are packed into one int as 0xRRGGBB
                                        // in buffer order. An exception from a short buffer is
                                        // swallowed, and the remaining pixels stay 0.
                                        ImageData[nUncompByteCount++] =
                                                (((PageObj.ImageBuffer[nCompByteCount++] & 0xFF) << 16) |
                                                ((PageObj.ImageBuffer[nCompByteCount++] & 0xFF) << 8) |
                                                ((PageObj.ImageBuffer[nCompByteCount++] & 0xFF)));
                                    }
                                }
                            } catch (Exception ex) {
                                
                            }

                            ImageData = st.Stretch24BitImage(ImageData, ImageWidth_Org, ImageHeight_Org, Scalex, Scaley);

                            nUncompByteCount = 0;
                            byte[] img_data = new byte[3 * PageObj.ImageWidth * PageObj.ImageHeight];
                            try {
                                for (int ii = 0; ii < ImageData.length; ii++) {
                                    img_data[nUncompByteCount++] = (byte) ((ImageData[ii] & 0xFF0000) >> 16);
                                    img_data[nUncompByteCount++] = (byte) ((ImageData[ii] & 0xFF00) >> 8);
                                    img_data[nUncompByteCount++] = (byte) (ImageData[ii] & 0xFF);
                                }
                            } catch (Exception ex) {
                            }
                            PageObj.ImageBuffer = img_data;

                        }
                        break;
                    }
                }



                if ((format != 3) || ( (PageObj.m_bAnnotationBurned) || (PageObj.m_iRotation != 0))) {
                    if (PageObj.m_bTextBurnedIn == false) {

                        // && binds tighter than ||, so this reads (burned and annotations present)
                        // or rotated.
                        if (PageObj.m_bAnnotationBurned
                                && (PageObj.m_pAnn != null)
                                || (PageObj.m_iRotation != 0)) {

                            RenderTextOnPage(PageObj);
                        }
                    }

                    // Annotations are drawn in colour. A 1-bit page is first taken to 8 bits, and
                    // a 4- or 8-bit page to 24 bits. MODCA keeps its depth here.
                    if ((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null && format != 3)
                    {


                        if (BitDepth == 1 && format == 2 && isGrayScaleAnnotations) {
                            // Need to write annotations in Gray Scale mode (Only in TIFF).
                            BitDepth = 1;
                            PageObj.ColorDepth = 1;
                            ((IFDBLOCK) PageObj.m_Ifd).nColorDepth = 1;
                        } else if (BitDepth == 1) {
                            BitDepth = 8;
                        } else if ((format != 3)
                                && (BitDepth == 8
                                || BitDepth == 4)) {
                            BitDepth = 24;
                        }
                    }
                }
                // With annotations requested, MODCA pages are marked as burned, so the encoder is
                // later called without separate annotations. 4- and 8-bit MODCA images are taken
                // to 24 bits so text can be drawn on them.
                if (format == 3)
                {
                    if (withAnnotations) {
                        PageObj.m_bAnnotationBurned = true;
                    }
                    if (PageObj.nFileType == 3) {
                        if (PageObj.nFileType != 6 || PageObj.m_bTextBurnedIn) {


                            if (BitDepth == 4
                                    || BitDepth == 8) {
                                convertPageTo24Bit(PageObj); //Need to draw text on 24 bit
                                BitDepth = 24;
                                PageObj.ColorDepth = 24;
                            }
                        }
                    }

                }

                boolean sameCompression = false;

                // The compression is picked from the target depth in BitDepth, which may already
                // differ from PageObj.ColorDepth after the promotions above.
                compression = (int) getCompression(format, BitDepth);
                // The new block carries the page to the encoders: size, data, depth, palette and
                // resolution all come from the working copy.
                PageObj.m_Ifd = new IFDBLOCK();
                ((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
                ((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;
                ((IFDBLOCK) PageObj.m_Ifd).pu8ImageData = PageObj.ImageBuffer;
                ((IFDBLOCK) PageObj.m_Ifd).nColorDepth = PageObj.ColorDepth;
                ((IFDBLOCK) PageObj.m_Ifd).ICM = PageObj.ICM;
                ((IFDBLOCK) PageObj.m_Ifd).unXRes = PageObj.m_nXResolution;
                ((IFDBLOCK) PageObj.m_Ifd).unYRes = PageObj.m_nYResolution;
                PageObj.m_Ifd.nThresh = PageObj.nThres;


                // These formats override the value chosen by getCompression. PLAIN takes 8 (data
                // stored as is), GIF takes 9 (the LZW branch) and JPEG takes 4 (the JPEG branch of
                // the 24-bit path).
                switch (format) {
                    case 6:
                        compression = 8; 
                        break;
                    case 7:
                        compression = 9;
                        break;
                    case 8:
                        compression = 4;
                        break;
                }
                IFDBLOCK newIfdBlock = null;
                if (PageObj.ColorDepth != 24) {
                    if (BitDepth != 24) {
                        if (PageObj.m_iRotation != 0) {
                            if (PageObj.nFileType == 6) {
                                RenderTextOnPage(PageObj);
                            }
                            if (PageObj.m_bTextBurnedIn == false) { //render text to rotate
                                RenderTextOnPage(PageObj);
                            }
                            ImageFeatures imgFeature = new ImageFeatures();
                            imgFeature.RotateImage(PageObj.m_Ifd, PageObj.m_iRotation);
                            // Only rotations 1 and 3 swap width and height. m_iRotation is reset
                            // to 0 only in that case.
                            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
                                int temp = PageObj.ImageWidth;
                                PageObj.ImageWidth = PageObj.ImageHeight;
                                PageObj.ImageHeight = temp;
                                PageObj.m_iRotation = 0;
                            }

                            PageObj.ImageBuffer = ((IFDBLOCK) PageObj.m_Ifd).pu8ImageData;
                            ((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
                            ((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;

                            if (format == 2 && (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3)) {
                                int temp = PageObj.m_nXResolution;
                                PageObj.m_nXResolution = PageObj.m_nYResolution;
                                PageObj.m_nYResolution = temp;
                                ((IFDBLOCK) PageObj.m_Ifd).unXRes = PageObj.m_nXResolution;
                                ((IFDBLOCK) PageObj.m_Ifd).unYRes = PageObj.m_nYResolution;
                            }

                        }
                    }
                    if (PageObj.m_bTextBurnedIn == false) {
                        RenderTextOnPage(PageObj);
                    }

                    // A MODCA page without burned annotations is left as it is here; the MODCA
                    // encoder receives withAnnotations itself.
                    if (format == 3 && PageObj.m_bAnnotationBurned == false) {
                    } else if (((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null)) {

                        // The 1-bit data is copied into a binary image and then redrawn into an
                        // 8-bit indexed image with the default 256-colour palette, so annotation
                        // colours are kept. The depth becomes 8.
                        if (PageObj.ColorDepth == 1) {
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);
                            byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData(); // Copying the page data to the BufferedImage.
                            System.arraycopy(PageObj.ImageBuffer, 0, data, 0, PageObj.ImageBuffer.length);
                            if (isGrayScaleAnnotations) {
                                ((IFDBLOCK) PageObj.m_Ifd).nColorDepth = PageObj.ColorDepth = 1;
                            } else {
                                BufferedImage bi = new BufferedImage(img.getWidth(),
                                        img.getHeight(),
                                        BufferedImage.TYPE_BYTE_INDEXED);
                                Graphics g = bi.getGraphics();
                                g.drawImage(img, 0, 0, null);
                                img = bi;
                                ((IFDBLOCK) PageObj.m_Ifd).nColorDepth = PageObj.ColorDepth = 8;
                            }

                            Graphics g = img.getGraphics();
                            // Drawing Annotations.
                            DrawAnnotations(img, PageObj.m_pAnn, g, 1.0, 0,
                                    PageObj, false, masking, isGrayScaleAnnotations);

                            // Updating Page Object.
                            PageObj.ImageBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
                            // The cast holds because img is always a binary or indexed image at
                            // this point.
                            PageObj.ICM = (IndexColorModel) img.getColorModel();
                            ((IFDBLOCK) PageObj.m_Ifd).nBitsPerPixel = PageObj.ColorDepth;
                            ((IFDBLOCK) PageObj.m_Ifd).nColorDepth = PageObj.ColorDepth;
                            ((IFDBLOCK) PageObj.m_Ifd).ICM = PageObj.ICM;
                            // Single strip image.
                            ((IFDBLOCK) PageObj.m_Ifd).nRowsPerStrip = PageObj.ImageHeight;

                        } else {
                            // Conversion with Annotations support.
                            MSProducer ip = new MSProducer(PageObj.m_Ifd, 0, 1.0, false, false);
                            ip.setAnnotations(true);
                            img = ip.getBufferedImage();
                            PageObj.ColorDepth = ((IFDBLOCK) PageObj.m_Ifd).nColorDepth = 24;
                            compression = (int) getCompression(format, PageObj.ColorDepth);
                        }
                    } else if (masking) {
                        if (PageObj.ColorDepth == 1) {
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);
                        } else {
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        }
                        Graphics g = img.getGraphics();
                        DrawAnnotations(img, PageObj.m_pAnn, g, 1.0, PageObj.m_iRotation,
                                PageObj, false, masking, false);
                    }
                }

                ((IFDBLOCK) PageObj.m_Ifd).nPhotometric = nPhotometric;
                if (PageObj.ColorDepth == 24) {
                    if (PageObj.m_bTextBurnedIn == false) {
                        RenderTextOnPage(PageObj);
                    }
                    // A MODCA page without burned annotations only has its rotation burned in.
                    if (format == 3 && PageObj.m_bAnnotationBurned == false) {
                        if (PageObj.m_iRotation != 0) {
                            int tempInt[] = null;
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_INT_RGB);
                            tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                            for (int j = 0; j < tempInt.length; j++) {
                                // ImageBuffer bytes are signed, so each shifted value is masked to
                                // drop sign extension before the OR; & binds tighter than |.
                                // Example: byte 0x80 is -128, -128 << 16 is 0xFF800000, and
                                // masking with 0xff0000 leaves 0x800000.
                                tempInt[j] = ((PageObj.ImageBuffer[3 * j]) << 16) & 0xff0000 | (PageObj.ImageBuffer[3 * j + 1] << 8) & 0xff00 | (PageObj.ImageBuffer[3 * j + 2]) & 0xff;
                            }
                            ImageFeatures imgFeature = new ImageFeatures();
                            img = imgFeature.rotate24BitImage(img, PageObj.m_iRotation);
                            PageObj.ImageWidth = img.getWidth();
                            PageObj.ImageHeight = img.getHeight();
                            ((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
                            ((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;
                            tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                            PageObj.ImageBuffer = new byte[tempInt.length * 3];
                            for (int j = 0, k = 0; k < tempInt.length; k++) {
                                PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>16);
                                PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>8);
                                PageObj.ImageBuffer[j++] = (byte)(tempInt[k] & 255);
                            }
                        }
                    } else {
                        // Rotation, annotations and masking all need a BufferedImage, so the raw
                        // buffer is packed into one first.
                        if ((((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null) || (masking) || (PageObj.m_iRotation != 0))) {
                            try {

                                // Burns rotation into 24-Bit images even without annotations.
                                int nWidth = 0, nHeight = 0;
                                int tempInt[] = null;

                                // An image already built by MSProducer or the masking step is
                                // reused; otherwise it is built from the buffer.
                                if (img == null) {
                                    img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_INT_RGB);
                                    tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                                    for (int j = 0; j < tempInt.length; j++) { // Writing data to tempInt
                                        tempInt[j] = ((PageObj.ImageBuffer[3 * j]) << 16) & 0xff0000 | (PageObj.ImageBuffer[3 * j + 1] << 8) & 0xff00 | (PageObj.ImageBuffer[3 * j + 2]) & 0xff;
                                    }
                                }
                                // Burning Rotation to the Image.
                                if (PageObj.m_iRotation != 0) {
                                    ImageFeatures imgFeature = new ImageFeatures();
                                    img = imgFeature.rotate24BitImage(img, PageObj.m_iRotation);
                                    PageObj.ImageWidth = img.getWidth();
                                    PageObj.ImageHeight = img.getHeight();
                                    ((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
                                    ((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;
                                }

                                // Drawing annotations if present.
                                Graphics g = img.getGraphics();
                                if ((((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null) || (masking))) {
                                    DrawAnnotations(img, PageObj.m_pAnn, g, 1.0, 0,
                                            PageObj, false, masking, false);
                                }
                                tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                                PageObj.ImageBuffer = new byte[tempInt.length * 3];
                                // BMP takes the data in BGR order.
                                if (format == 1) {
                                    for (int j = 0, k = 0; k < tempInt.length; k++) {
                                        PageObj.ImageBuffer[j++] = (byte) tempInt[k];
                                        PageObj.ImageBuffer[j++] = (byte) (tempInt[k] >> 8);
                                        PageObj.ImageBuffer[j++] = (byte) (tempInt[k] >> 16);
                                    }
                                }else{
                                    for (int j = 0, k = 0; k < tempInt.length; k++) {
                                        PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>16);
                                        PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>8);
                                        PageObj.ImageBuffer[j++] = (byte)(tempInt[k] & 255);
                                    }                                    
                                }

                            } catch (Exception err) {
                            }
                        } else {
                            // BMP takes the data in BGR order.
                            if(format == 1){
                                // The red and blue bytes of each triple are swapped in place. The
                                // buffer length must be a multiple of 3.
                                byte temp = 0;
                                for(int j=0; j<PageObj.ImageBuffer.length; j+=3){
                                    temp = PageObj.ImageBuffer[j+2];
                                    PageObj.ImageBuffer[j+2] = PageObj.ImageBuffer[j];
                                    PageObj.ImageBuffer[j] = temp;
                                }
                            }
                        }
                    }
                    newIfdBlock = PageObj.m_Ifd;
                    newIfdBlock.nRowsPerStrip = Math.abs(PageObj.ImageWidth);
                    newIfdBlock.pu8ImageData = PageObj.ImageBuffer;
                    // JPEG output goes straight to the stream, and the method returns after the
                    // first page of the range. For other formats the JPEG bytes become a single
                    // strip labelled 6.
                    if (compression == 4) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream(10);
                        MSJpeg MJ = null;
                        try {
                            MJ = new MSJpeg(PageObj.ImageBuffer, PageObj.ImageWidth, PageObj.ImageHeight, PageObj.ColorDepth, newIfdBlock.m_isCMYKModel);
                        } catch (Throwable ex2) {
                            throw new Exception(ex2);
                        }
                          if (format == 8)
                          {
                             MJ.writePage_withAnn(null, PageObj, 0, false,1.0, output, false, false );
                             return;
                          }
                          MJ.writePage_withAnn(null, PageObj, 0, false,1.0, out, false, false);
                         PageObj.ImageBuffer = newIfdBlock.pu8ImageData = out.toByteArray();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                       
                          newIfdBlock.nCompression = 6;
                          PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 5) {
                        MSPackBits packBits = new MSPackBits();
                        // For 24-bit data, PackBits works on rows of width * 3 bytes.
                        newIfdBlock.pu8ImageData = packBits.packbits(PageObj.ImageBuffer, PageObj.ImageWidth * 3, newIfdBlock.nColorDepth);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        // 32773 is the TIFF PackBits compression code.
                        newIfdBlock.nCompression = 32773;
                    } else if (compression == 8) {
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = PageObj.ImageBuffer.length;

                        // Uncompressed data is labelled 1 for TIFF and MODCA and 0 for the other
                        // formats.
                        if (format == 2 || format == 3) {
                            newIfdBlock.nCompression = 1;
                            PageObj.Compression = 1;
                        } else {
                            newIfdBlock.nCompression = 0;
                            PageObj.Compression = 0;
                        }
                    }

                } else if (PageObj.ColorDepth == 1) {
                    if (PageObj.m_bTextBurnedIn == false) {
                        RenderTextOnPage(PageObj);
                    }
                    // red[0] is the red level of palette index 0, which the G3/G4 coders take as
                    // the polarity. If getReds fails, red[0] stays 0.
                    byte red[] = new byte[2];
                    try {
                        if ((PageObj.Compression == 5) && (((IFDBLOCK) PageObj.m_Ifd).nPhotometric == 0)) {
                            red[0] = (byte) 0xff;
                            red[1] = 0;
                        } else {
                            PageObj.ICM.getReds(red);
                        }
                    } catch (Exception e) {
                    }
                    ((IFDBLOCK) PageObj.m_Ifd).nPhotometric = nPhotometric;

                    newIfdBlock = PageObj.m_Ifd;

                    if (compression == 1) {
                        G4__compression g4 = new G4__compression();
                        g4.G4_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0], false);

                        int no_of_strips = g4.currentStripByteCount.length;

                        PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g4.getBufferData();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 4;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 10) {
                        G4__compression g4 = new G4__compression();
                        g4.G4_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0], true);

                        int no_of_strips = g4.currentStripByteCount.length;

                        PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g4.getBufferData();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 5;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 3) {

                        if (format != 1) {
                            G3_compression g3 = new G3_compression();
                            g3.G3_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0]);
                            int no_of_strips = g3.currentStripByteCount.length;
                            PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g3.getBufferData();
                            newIfdBlock.nStripByteCount = new int[1];
                            newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        }
                        newIfdBlock.nCompression = 3;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 2) {

                        G3_compression g3 = new G3_compression();
                        g3.Huffman_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0]);
                        int no_of_strips = g3.currentStripByteCount.length;
                        PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g3.getBufferData();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 2;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 5) {
                        MSPackBits packBits = new MSPackBits();
                        newIfdBlock.pu8ImageData = packBits.packbits(PageObj.ImageBuffer, PageObj.ImageWidth, newIfdBlock.nColorDepth);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 32773;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 8) {
                        if (red != null) {
                            if (red[0] == 0) {// palette index 0 is black: invert the data for MODCA, set photometric for TIFF
                                if (format == 3) {
                                    for (int ctr = 0; ctr < PageObj.ImageBuffer.length; ctr++) {
                                        // Each byte is inverted, so index 0 no longer means black.
                                        // Example: 0x0F becomes 0xF0.
                                        PageObj.ImageBuffer[ctr] = (byte) (~PageObj.ImageBuffer[ctr] & 0x00FF);
                                    }
                                } else if (format == 2) {
                                    newIfdBlock.nPhotometric = 1;
                                }
                            }
                        }

                        int no_of_strips = 1;
                        newIfdBlock.nStripByteCount = new int[no_of_strips];
                        newIfdBlock.pu8ImageData = PageObj.ImageBuffer;
                        newIfdBlock.nStripByteCount[0] = PageObj.ImageBuffer.length;

                        if (format == 1) {
                            newIfdBlock.nCompression = 0;
                            PageObj.Compression = newIfdBlock.nCompression;
                        } else {
                            newIfdBlock.nCompression = 1;
                            PageObj.Compression = newIfdBlock.nCompression;
                        }
                    }

                } else {
                    if( (PageObj.m_bTextBurnedIn == false) && (format != 3) )
                     {
                        RenderTextOnPage(PageObj);
                    }
                    newIfdBlock = PageObj.m_Ifd;
                    try {
                    if (compression == 5) {
                        MSPackBits packBits = new MSPackBits();
                        newIfdBlock.pu8ImageData = packBits.packbits(PageObj.ImageBuffer, PageObj.ImageWidth, newIfdBlock.nColorDepth);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 32773;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 9) {

                        // Row geometry for LZW. At 1 bit, width 100 gives 13 bytes, and the row
                        // end is padded to a multiple of 4, giving 16. At 4 bits, width 101 gives
                        // 51 bytes. Any other depth uses one byte per pixel.
                        int nWidthBytes = 0, nRowEnd = 0;
                        switch (PageObj.ColorDepth) {
                            case (1): {
                                nWidthBytes = ((PageObj.ImageWidth + 7) / 8);
                                nRowEnd = ((int) ((nWidthBytes + 3) / 4)) * 4;
                                break;
                            }
                            case (4): {
                                nWidthBytes = ((PageObj.ImageWidth + 1) / 2);
                                nRowEnd = nWidthBytes;

                                break;
                            }
                            case (8):
                            default: {
                                nWidthBytes = PageObj.ImageWidth;
                                nRowEnd = nWidthBytes;
                                break;
                            }
                        }

                        MSLZW lzw = new MSLZW();
                        newIfdBlock.pu8ImageData = lzw.lzwCompression(PageObj.ImageBuffer, PageObj.ImageWidth, newIfdBlock.nColorDepth, nWidthBytes, nRowEnd);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 5;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else {
                        int no_of_strips = 1;
                        newIfdBlock.pu8ImageData = PageObj.ImageBuffer;

                        newIfdBlock.nStripByteCount = new int[no_of_strips];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;

                        if (format == 1) {
                            if (compression == 7) {
                                newIfdBlock.nCompression = 2;
                            } else if (compression == 6) {
                                newIfdBlock.nCompression = 1;
                            } else {
                                newIfdBlock.nCompression = 0;
                            }
                        } else { //if format is tiff or MDA
                            if (checkSuppotedCompression(compression,nFileType,121)) {
                                newIfdBlock.nCompression = 6;
                                PageObj.Compression = newIfdBlock.nCompression;
                            } else {
                                newIfdBlock.nCompression = 1;
                                PageObj.Compression = newIfdBlock.nCompression;
                            }


                        }
                    }
                    } catch (Exception ex) {
                    }
                }


                switch (format) {
                    // BMP writes one image, and the method returns after the first page of the
                    // range, once dropPage has run.
                    case 1: {
                        BMPEncoder bmpe = new BMPEncoder(newIfdBlock, output);
                        bmpe.encode( (int) newIfdBlock.nCompression);
                        dropPage(PageObj);
                        return;

                    }

                    case 2: {

                            // encoder is declared outside the loop, so one TIFF_Encoder is created
                            // on the first page and reused for the rest.
                            if (encoder == null) {
                                encoder = new TIFF_Encoder(output, (nTotPages - stpg));
                            }

                            try {
                                ((TIFF_Encoder) encoder).writePage(newIfdBlock, false, false);
                            } catch (Exception ex) {
                            }


                        break;
                    }
                    case 3: {
                            //MODCA
                            if (encoder == null) {
                                encoder = new MODCA_Encoder(output);
                            }
                            try {
                                if (PageObj.m_bAnnotationBurned) {
                                    ((MODCA_Encoder) encoder).encode(PageObj, false, masking);
                                } else {
                                    ((MODCA_Encoder) encoder).encode(PageObj, withAnnotations, masking);
                                }
                                // mspage must advance once per written page to stay aligned with
                                // i. If encode throws, the page is dropped without stopping the
                                // loop, and mspage does not advance.
                                freePageMemoryAfterWriting(mspage, docObj, i - 1);
                                mspage = mspage.m_pNext;
                            } catch (Exception ex) {
                            }

                        break;
                    }
                    case 6: {
                        // PLAIN writes text only for ASCII parts and PTOCA MODCA pages; any other
                        // page writes nothing.
                        if (PageObj.m_Part instanceof MSAscii) {
                            MSAscii ascii = (MSAscii) PageObj.m_Part;
                            ascii.writePage(PageObj.m_iPageNum, output);

                        } else if (PageObj.m_Part instanceof MSModca) {
                            if (PageObj.m_isPtoca) {
                                Ptoca_Ascii_Encoder paEncoder = new Ptoca_Ascii_Encoder(output);
                                paEncoder.writePage(PageObj);
                            }
                        }
                        break;
                    }
                    case 7: {

                        if (withAnnotations == false) {
                            PageObj.m_pAnn = null;
                        }

                        if (PageObj.ColorDepth != 24) {
                            write8BitImageWithAnn(newIfdBlock, PageObj, 1.0, 0, output, nFilePos, masking);
                            isWritten = true;
                        } else if ((isWritten == false)) {
                            // GIF starts as not written. Only an 8-bit-or-lower page clears that
                            // flag, so a 24-bit page ends here with an error.
                            throw new MSTViewerException("Not enough colors available in the GIF format to write the document");
                        }
                        break;
                    }
                    case 8: {
                        try {
                            encoder = new MSJpeg(((DataBufferInt) ((BufferedImage) image).getRaster().getDataBuffer()).getData(), PageObj.ImageWidth, PageObj.ImageHeight, 1.0);
                            ((MSJpeg) encoder).writePage(0, false,1.0, output);
                        } catch (Throwable ex2) {
                            throw new Exception(ex2);
                        }
                        dropPage(PageObj);
                         return;

                    }


                }
                // The depth is restored and both pages are marked unloaded, so the next use
                // reloads their data.
                PageObj.ColorDepth = PageObj.nOriginalColorDepth;
                PageObj.m_isLoaded = false;
                tPageObj.m_isLoaded = false;
            }


            try {

                // The loop releases memory only up to the page before the last one written. This
                // step clears the last two vector entries of the document.
                if (nTotPages >= 2 && ((Page) docObj.pages.elementAt(0)).nFileType != 7) {
                    if (((Page) docObj.pages.elementAt(nTotPages - 2)).m_bCropped == false) {
                        (((Page) docObj.pages.elementAt(nTotPages - 2))).ImageBuffer = null;
                        if (((Page) docObj.pages.elementAt(0)).m_Part instanceof MSTiff) {
                            int noOfPageInStreaming = ((MSTiff) ((Page) docObj.pages.elementAt(0)).m_Part).streamFile.IfdVector.size();
                            (((IFDBLOCK) (((MSTiff) ((Page) docObj.pages.elementAt(nTotPages - 2)).m_Part).streamFile.IfdVector.elementAt(noOfPageInStreaming - 2)))).pu8ImageData = null;

                        }
                    }
                    if (((Page) docObj.pages.elementAt(nTotPages - 1)).m_bCropped == false) {
                        (((Page) docObj.pages.elementAt(nTotPages - 1))).ImageBuffer = null;
                        if (((Page) docObj.pages.elementAt(0)).m_Part instanceof MSTiff) {
                            int noOfPageInStreaming = ((MSTiff) ((Page) docObj.pages.elementAt(0)).m_Part).streamFile.IfdVector.size();
                            (((IFDBLOCK) (((MSTiff) ((Page) docObj.pages.elementAt(nTotPages - 1)).m_Part).streamFile.IfdVector.elementAt(noOfPageInStreaming - 2)))).pu8ImageData = null;

                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Only the TIFF and MODCA encoders persist across pages, and closing them finishes the
            // file.
            if (encoder instanceof TIFF_Encoder) {
                ((TIFF_Encoder) encoder).close();
            }
            if (encoder instanceof MODCA_Encoder) {
                ((MODCA_Encoder) encoder).close();
            }
        } catch (Exception e) {
            // Any exception is rethrown as MSTViewerException with its message and cause kept.
            throw new MSTViewerException(e.getMessage(), e);
        }
    }
    boolean oldCodeApplied = false;
    /**
     * These types are matched by suffix in writeDocument. "image/dcx", "image/pcx" and
     * "image/ioca" match no suffix there and are rejected as unsupported.
     */
    public static final String MIME_TYPE_JPG = "image/jpg";
    public static final String MIME_TYPE_GIF = "image/GIF";
    public static final String MIME_TYPE_BMP = "image/BMP";
    public static final String MIME_TYPE_TIFF = "image/tiff";
    public static final String MIME_TYPE_DCX = "image/dcx";
    public static final String MIME_TYPE_PCX = "image/pcx";
    public static final String MIME_TYPE_TXT = "text/plain";
    public static final String MIME_TYPE_IOCA = "image/ioca";
    public static final String MIME_TYPE_MODCA = "image/modcap";

 }
