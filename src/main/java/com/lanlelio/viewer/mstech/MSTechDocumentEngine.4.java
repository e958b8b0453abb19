package com.lanlelio.viewer.mstech;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class MSTechDocumentEngine
{
    public MSModca ob1 = null;
    public boolean m_isGraphics;
    private boolean allowUnMasking = true;
    int m_nPageNo;
    int resolutionUNIT = 0;
    ImageThread m_ImageThread = new ImageThread();

    public static int nFileType;

    /**
     * Renders one page as an Image. hPage must be a Page; a null handle throws MSTViewerException
     * before any work. Error and RuntimeException pass through unchanged, and any other Throwable
     * is wrapped in MSTViewerException.
     */
    public Image getPageImage ( Object hPage, int rotation, double scale, boolean enhance,
                                   boolean invert, boolean withAnnotations ) throws MSTViewerException, Throwable
    {
        if ( hPage == null )
        {
            throw new MSTViewerException("Invalid Document Handle", new NullPointerException("Invalid Document Handle"));
        }

        try
        {
            Image img  = null;
            Page tempPg = (Page) hPage;
            tempPg.isEnhanced = enhance;

            if ( tempPg.m_bAnnotationBurned ) {
                withAnnotations = true; //If the annotations are burned in the image, always display annots
            }

            // Rotation is counted in quarter turns and adds to the page's own rotation. For
            // example, caller 3 plus page 2 gives 5, which becomes 1. Java's % keeps the sign, so
            // callers are expected to pass 0..3 to get a result in that range.
            rotation += tempPg.m_iRotation;
            rotation %= 4;

            // This local shadows the static nFileType field, so the static field is neither read
            // nor changed here.
            int nFileType = tempPg.nFileType;

            IFDBLOCK IfdBlock = new IFDBLOCK();
            IFDBLOCK orgIfd = null;

            // PageObj carries size, palette, buffer and annotations into getImage and
            // DrawAnnotations. Changes made to it during rendering do not touch tempPg's own
            // fields.
            Page PageObj = new Page(null, 0, 0); //Used locally as a carrier
            PageObj.m_StartPoint = tempPg.m_StartPoint;

            MSGifImage GifObj = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            PageObj.nFileType = nFileType;
            boolean masking = false;

            // This runs only while m_isGraphics is set, so ob1 must be non-null on that first
            // call. The flag is then cleared so later calls skip the scratch 100x100 image.
            if ( m_isGraphics )
            { //to initialize graphics object
                BufferedImage br = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
                ob1.setGraphics(br.getGraphics());
                m_isGraphics = false;
            }

            if ( withAnnotations ) {
                PageObj.isForGetImage = true;
            }

            // Masking applies only when unmasking is not allowed, the page has annotations, and
            // they are not being drawn.
            if ( !allowUnMasking && tempPg.m_pAnn != null && !withAnnotations )
            { //If we are not allowed to view unmasked annotations.
                masking = true;
            } else {
                masking = false;
            }

            // A page that is already loaded uses its stored buffer and dimensions directly.
            // Nothing is decoded again from the part.
            if ( tempPg.m_isLoaded )
            {
                //IFDBlock must acquired again if the image is already loaded to insure the proper size of the image and associated buffer of data
                if ( !tempPg.m_bTextBurnedIn ) //If we are not burning in the text, then render the text on the page
                {
                    RenderTextOnPage(tempPg);
                }

                IfdBlock = new IFDBLOCK();
                IfdBlock.nWidth = IfdBlock.nImageWidth = PageObj.ImageWidth = tempPg.ImageWidth;
                IfdBlock.nHeight = IfdBlock.nImageHeight = PageObj.ImageHeight = tempPg.ImageHeight;
                PageObj.ICM = IfdBlock.ICM = tempPg.ICM;
                PageObj.ImageBuffer = IfdBlock.pu8ImageData = tempPg.ImageBuffer;
                PageObj.ColorDepth = IfdBlock.nColorDepth = tempPg.ColorDepth;

                // Set annotation. It may be already burned-in.
                PageObj.m_pAnn = tempPg.m_pAnn;

                // On this path withAnnotations follows only whether annotations exist. It becomes
                // true even if the caller passed false.
                if ( PageObj.m_pAnn == null ) {
                    withAnnotations = false;
                } else {
                    withAnnotations = true;
                }
            } else {
                // Types 1, 3 and 7 break out to the shared rendering below. All other listed types
                // return from their own case. An unlisted type keeps the empty IFDBLOCK created
                // above.
                switch ( nFileType ) //select the file type and get necessary information from that specific object
                {
                    case 1: // BMP
                    {
                        MSBmp BmpObj = (MSBmp) tempPg.m_Part;
                        IfdBlock = BmpObj.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nImageWidth;
                        PageObj.ImageHeight = IfdBlock.nImageHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;

                        // Set annotation. It may be already burned-in.
                        PageObj.m_pAnn = tempPg.m_pAnn;
                        break;
                    }
                    case 2: // TIFF
                    {
                        MSTiff TiffObj = (MSTiff) tempPg.m_Part;
                        // Decoding has to come before getIfdBlock, because the block describes the
                        // image just decoded at this scale and rotation.
                        TiffObj.DecompTiffImage(tempPg.m_iPageNum, scale, enhance, rotation, true);
                        IfdBlock = TiffObj.getIfdBlock(tempPg.m_iPageNum);
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = Math.abs(IfdBlock.nHeight);
                        PageObj.tempResImageWidth = Math.abs(IfdBlock.ntempResWidth);
                        PageObj.tempResImageHeight = Math.abs(IfdBlock.ntempResHeight);
                        PageObj.m_nXResolution = tempPg.m_nXResolution;
                        PageObj.m_nYResolution = tempPg.m_nYResolution;
                        tempPg.nTempXRes = IfdBlock.nOriginalXRes;
                        tempPg.nTempYRes = IfdBlock.nOriginalYRes;

                        // The axis with the lower resolution is stretched by the ratio. For
                        // example, width 850 at X 100 and Y 200 gives resImageWidth 850*200/100 =
                        // 1700, with the height unchanged. When the two resolutions are equal, the
                        // res fields keep their earlier values.
                        if ( IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes ) {
                            if ( IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes ) {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth * IfdBlock.nOriginalYRes / IfdBlock.nOriginalXRes);
                            } else {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight * IfdBlock.nOriginalXRes / IfdBlock.nOriginalYRes);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth);
                            }
                        }
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
						
						PageObj.m_pAnn = tempPg.m_pAnn;
						img = getImage(IfdBlock, PageObj, scale, rotation, invert, withAnnotations, enhance, masking);
                        // Dropping these references means neither the carrier nor the block still
                        // points at the decoded pixels once the image is built.
                        PageObj.ImageBuffer = null;
                        IfdBlock.pu8ImageData = null;

                        return img;
                    }
                    case 3: // MODCA
                    {
                        MSModca ModcaObj = (MSModca) tempPg.m_Part;

                        // orgIfd is read before any reload. The colour depth and isOurClrTbl
                        // copied below come from it, not from the block fetched after
                        // LoadImageObject.
                        orgIfd = ModcaObj.getIfdBlock(tempPg.m_iPageNum); //Call this Once so that the width and height are correct when this is called with out burnedFlag

                        // Below 8 bits a row packs 8 pixels per byte. For example, width 1700
                        // gives (1700+7)/8 = 213 bytes.
                        int nScanWidth = tempPg.ImageWidth;
                        if ( tempPg.ColorDepth < 8 )
                        {
                            nScanWidth = (tempPg.ImageWidth + 7) / 8;
                        }

                        // A missing buffer, or one shorter than scan width * height * depth,
                        // forces a reload. For example, 1 bit at 1700x2200 needs 213*2200 =
                        // 468,600 bytes.
                        if ( tempPg.ImageBuffer == null || ( tempPg.ImageBuffer.length <
                                nScanWidth * tempPg.ImageHeight * tempPg.ColorDepth ) )
                        {// For burned ptocas - If the image isn't in our file then this page can have Ptocas, get the image
                            // If loading fails, m_isPtoca keeps its previous value and the block
                            // below is read anyway.
                            try {
                                tempPg.m_isPtoca = ModcaObj.LoadImageObject(tempPg.m_iPageNum, 1, tempPg.ImageCountVector, tempPg.PtocaIndexes);
                            }
                            catch ( Throwable e ) {
                                //Failures while loading the image object are ignored here
                            }
                            // The buffer must be captured into tempPg before freePageMemory and
                            // freeMemory release the part's copy.
                            IfdBlock = ModcaObj.getIfdBlock(tempPg.m_iPageNum); // This returns the icm for the particular page. and should be called after loadImageObject
                            tempPg.ImageBuffer = IfdBlock.pu8ImageData;
                            ModcaObj.freePageMemory(tempPg.m_iPageNum);
                            ModcaObj.freeMemory(tempPg.m_iPageNum);
                        }

                        IfdBlock.nWidth = IfdBlock.nImageWidth = tempPg.ImageWidth;
                        IfdBlock.nHeight = IfdBlock.nImageHeight = tempPg.ImageHeight;
                        // The colour depth from orgIfd overwrites tempPg.ColorDepth, so later
                        // branches see that value.
                        IfdBlock.nColorDepth = tempPg.ColorDepth = orgIfd.nColorDepth;
                        IfdBlock.ICM = tempPg.ICM;
                        IfdBlock.pu8ImageData = tempPg.ImageBuffer;
                        m_nPageNo = PageObj.PartPageNo;
                        PageObj.m_nXResolution = IfdBlock.unXRes = tempPg.m_nXResolution;
                        PageObj.m_nYResolution = IfdBlock.unYRes = tempPg.m_nYResolution;
                        IfdBlock.isOurClrTbl = orgIfd.isOurClrTbl;
                        PageObj.ImageWidth = IfdBlock.nImageWidth;
                        PageObj.ImageHeight = IfdBlock.nImageHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
                        PageObj.ImageCountVector = tempPg.ImageCountVector;

                        // Set annotation. It may be already burned-in.
                        PageObj.m_pAnn = tempPg.m_pAnn;
                        break;
                    }
                    case 4: // DCX
                    {
                        MSDcx DcxObj = (MSDcx) tempPg.m_Part;
                        DcxObj.LoadFile(scale, enhance, rotation, tempPg.m_iPageNum);
                        IfdBlock = DcxObj.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
						PageObj.m_pAnn = tempPg.m_pAnn;
						img = getImage(IfdBlock, PageObj, scale, rotation, invert, withAnnotations, enhance, masking);
                        PageObj.ImageBuffer = null;
                        IfdBlock.pu8ImageData = null;

                        return img;
                    }
                    case 5: // PCX
                    {
                        MSPcx PcxObj = (MSPcx) tempPg.m_Part;
                        PcxObj.LoadFile(scale, enhance, rotation, 0, 0, true); //This is used if the page is not loaded yet
                        IfdBlock = PcxObj.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
                        PageObj.m_pAnn = tempPg.m_pAnn;
                        img = getImage(IfdBlock, PageObj, scale, rotation, invert, withAnnotations, enhance, masking);

                        PageObj.ImageBuffer = null;
                        IfdBlock.pu8ImageData = null;

                        return img;
                    }
                    case 6: // ASCII
                    {
                        MSAscii AsciiObj = (MSAscii) tempPg.m_Part;
                        BufferedImage buff = null;
                        // With enhance and a reduction, the page is drawn at 1.0 and shrunk
                        // afterwards by the enhancing scaler.
                        if ( enhance && scale < 1.0 ) //The low magnification is used as the base image,and the base image is scaled as required
                        {
                            buff = AsciiObj.writePage(tempPg.m_iPageNum, 1.0, rotation, invert);
                            PageObj.ColorDepth = 1;
                        }
                        else
                        {
                            buff = AsciiObj.writePage(tempPg.m_iPageNum, scale, rotation, invert);
                            PageObj.ColorDepth = 1;
                        }
                        IfdBlock = AsciiObj.getIFDBlock(tempPg.m_iPageNum);
                        tempPg.ICM = IfdBlock.ICM;
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.m_pAnn = tempPg.m_pAnn;

                        // This cast assumes writePage returns an indexed image backed by a byte
                        // buffer. Any other kind throws ClassCastException.
                        IndexColorModel colorModel = (IndexColorModel) buff.getColorModel();
                        IfdBlock.ICM = colorModel;
                        tempPg.ICM = colorModel;
                        PageObj.ICM = colorModel;
                        PageObj.ImageBuffer = ( (DataBufferByte) buff.getRaster().getDataBuffer() ).getData();
                        byte[] red  = new byte[2];

                        // TODO: Investigate - Exception disregarded
                        try
                        {
                            PageObj.ICM.getReds(red);
                        }
                        catch ( Exception e ) { }

                        byte[] data = ( (DataBufferByte) buff.getRaster().getDataBuffer() ).getData();

                        if ( enhance && scale < 1.0 ) //If the enhance is required, first apply 1.0 as scale and apply the required scale on the base image.
                        {
                            // Without annotations the result is a grayscale reduction. With them,
                            // StretchEnhance is given the indexed colour model.
                            if ( !withAnnotations )
                            {
                                buff = MSProducer.enhanceGrayScale(data, buff.getWidth(), buff.getHeight(), 1, (float)scale, 0, false, null);
                            }
                            else
                            {
                                Stretch obj = new Stretch();
                                buff = obj.StretchEnhance(data, buff.getWidth(), buff.getHeight(), (IndexColorModel) buff.getColorModel(), (float) scale);
                            }
                        }

                        Graphics2D g = (Graphics2D) buff.getGraphics();
                        BufferedImage imgBuffer = null;
                        // With nothing to draw and nothing to mask, the rendered image is returned
                        // as is.
                        if ( !withAnnotations )
                        {
                            if ( !masking )
                            {
                                return buff;
                            }
                        }

                        // The page bytes are copied into a binary image of the carrier's size. The
                        // target buffer must be at least as long as PageObj.ImageBuffer, or
                        // arraycopy throws.
                        imgBuffer = new BufferedImage(PageObj.ImageWidth,
                                PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);


                        byte[] dataBuffer = ( (DataBufferByte) imgBuffer.getRaster().getDataBuffer() ).getData();
                        System.arraycopy(PageObj.ImageBuffer, 0, dataBuffer, 0, PageObj.ImageBuffer.length);

                        // The binary image is redrawn into an 8-bit indexed image so annotations
                        // are not limited to two colours.
                        BufferedImage bi = new BufferedImage(PageObj.ImageWidth,
                                PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED);
                        Graphics2D gg = (Graphics2D) bi.getGraphics();
                        gg.drawImage(imgBuffer, 0, 0, null);

                        imgBuffer = bi;

                        PageObj.ColorDepth = 8;

                        //Draw the annotations
                        gg = (Graphics2D) imgBuffer.getGraphics();
                        // Scale 1.0 is passed because the page was already rendered at the
                        // requested scale.
                        DrawAnnotations(imgBuffer, PageObj.m_pAnn, gg, 1.0, rotation, PageObj, false, masking, false);
                        buff = imgBuffer;

                        return buff;
                    }
                    case 7: // GIF
                    {
                        MSGif GifObjMain = (MSGif) tempPg.m_Part;
                        // The GIF is loaded at 1.0 with no enhance and no rotation. Scaling and
                        // rotation happen later in the shared rendering, using the dimensions
                        // stored on tempPg.
                        GifObjMain.LoadFile(1.0, false, 0, tempPg.m_iPageNum);
                        IfdBlock = GifObjMain.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nWidth = IfdBlock.nImageWidth = tempPg.ImageWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight = IfdBlock.nImageHeight = tempPg.ImageHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth = tempPg.ColorDepth;
                        PageObj.ICM = IfdBlock.ICM = tempPg.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        m_nPageNo = PageObj.PartPageNo;
                        PageObj.m_nXResolution = IfdBlock.unXRes = tempPg.m_nXResolution;
                        PageObj.m_nYResolution = IfdBlock.unYRes = tempPg.m_nYResolution;
                        PageObj.ImageCountVector = tempPg.ImageCountVector;

                        PageObj.m_pAnn = tempPg.m_pAnn;
                        break;
                    }
                    case 8: // JPEG
                    {
                        MSJpeg JpegObj = (MSJpeg) tempPg.m_Part;

                        // The JPEG structure is loaded only once, and later calls reuse it.
                        if ( !JpegObj.m_bLoaded ) // if loaded not true load the jpeg structure, so that the width height and bytes can be obtained
                            JpegObj.LoadFile();
                        img= JpegObj.getImage(rotation, invert, scale, tempPg.m_pAnn, withAnnotations, tempPg, masking);
                        IfdBlock = JpegObj.getIfdBlock();
                        tempPg.nTempXRes = IfdBlock.nOriginalXRes;
                        tempPg.nTempYRes = IfdBlock.nOriginalYRes;
                        if ( IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes )
                        {
                            if ( IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes )
                            {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth * IfdBlock.nOriginalYRes / IfdBlock.nOriginalXRes);
                            }
                            else
                            {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight * IfdBlock.nOriginalXRes / IfdBlock.nOriginalYRes);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth);
                            }
                        }
                        return img;
                    }
                    case 11: // PNG
                    {
                        MSPng pngObj = (MSPng) tempPg.m_Part;
                        pngObj.loadFile(PageObj.m_iPageNum, scale, rotation, true);
                        IfdBlock = pngObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = pngObj.getImage(scale, rotation);
                        // resolutionUNIT takes the Y resolution of the last image rendered through
                        // these cases.
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case 12: // WBMP
                    {
                        MSWbmp wbmpObj = (MSWbmp) tempPg.m_Part;
                        wbmpObj.loadFile( PageObj.m_iPageNum, scale, rotation, true );
                        IfdBlock = wbmpObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = wbmpObj.getImage(scale, rotation);
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case 14: // PGM
                    {
                        MSPGM pgmObj = (MSPGM) tempPg.m_Part;
                        pgmObj.loadFile(PageObj.m_iPageNum, scale, rotation, true);
                        IfdBlock = pgmObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = pgmObj.getImage(scale, rotation);
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case 16: // PPM
                    {
                        MSPPM ppmObj = (MSPPM) tempPg.m_Part;
                        ppmObj.loadFile(PageObj.m_iPageNum, scale, rotation, true);
                        IfdBlock = ppmObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = ppmObj.getImage(scale, rotation);
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case 121: // PDF
                    {
                        MSPDF pdfObj = (MSPDF) tempPg.m_Part;
                        pdfObj.loadPageData(tempPg.m_iPageNum, scale, rotation, true);
                        IfdBlock = pdfObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = pdfObj.getImage(scale, rotation, tempPg.m_iPageNum );
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                }

                // When no pixel data exists, except for BMP, a buffer of the image size is made
                // and every byte set to 0xff, so each pixel takes the highest palette index.
                if ( IfdBlock.pu8ImageData == null && PageObj.nFileType != 1 )
                {
                    BufferedImage blank = new BufferedImage(IfdBlock.nImageWidth, IfdBlock.nImageHeight, BufferedImage.TYPE_BYTE_INDEXED, IfdBlock.ICM);
                    IfdBlock.pu8ImageData = ( (DataBufferByte) blank.getRaster().getDataBuffer() ).getData();
                    Arrays.fill(IfdBlock.pu8ImageData, (byte)0xff);
                }

                // The producers read nWidth and nHeight, so both are set to the image size first.
                IfdBlock.nWidth = IfdBlock.nImageWidth;
                IfdBlock.nHeight = IfdBlock.nImageHeight;

                if ( PageObj.m_pAnn == null ) {
                    withAnnotations = false;
                }

                // Pages flagged with Ptoca are rendered here and always return from this block.
                if ( tempPg.m_isPtoca ) //For MODCA, if there is a (valid) Ptoca within the page
                {
                    BufferedImage bimg = null;
                    // Depths below 16 go through MSProducer. Deeper images go through MSJpeg,
                    // which returns a BufferedImage directly.
                    if ( tempPg.ColorDepth < 16 ) //TODO: Extract to constant
                    {
                        MSProducer ip = new MSProducer(IfdBlock, rotation, scale, enhance, invert);
                        ip.setAnnotations(withAnnotations);
                        bimg = ip.getBufferedImage();
                    }
                    else //For Jpeg Color case. Use MSJPEG Converter, it directly returns a bufferred image
                    {
                        MSJpeg MJ = new MSJpeg(IfdBlock.pu8ImageData, tempPg.ImageWidth, tempPg.ImageHeight, tempPg.ColorDepth, ((IFDBLOCK) tempPg.m_Ifd).m_isCMYKModel);

                        bimg = MJ.getImage(rotation, invert, scale, tempPg.m_pAnn, withAnnotations, tempPg, masking);
                    }

                    Graphics2D g = (Graphics2D) bimg.getGraphics();

                    MSModca ModcaObj = (MSModca) tempPg.m_Part;

                    // Only the last setXORMode call is in effect when annotations are drawn, so
                    // with invert the mode is black.
                    if ( invert )
                    {
                        g.setXORMode(Color.white);
                    }

                    Dimension d = null;
                    if ( (rotation == 1) | (rotation == 3) )
                    {
                        d = new Dimension(bimg.getHeight(), bimg.getWidth());
                    }
                    else
                    {
                        d = new Dimension(bimg.getWidth(), bimg.getHeight());
                    }
                    if ( invert )
                    {
                        g.setXORMode( Color.black );
                    }
                    if ( !withAnnotations )
                    {
                        if ( !masking )
                        {
                            return bimg;
                        }
                    }

                    // Quarter and three-quarter turns swap the axes, and +0.5 rounds to the
                    // nearest pixel. For example, 1700x2200 at scale 0.5 with rotation 1 gives
                    // 1100x850.
                    if ( rotation == 1 || rotation == 3 )
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                    }
                    else
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                    }

                    DrawAnnotations(bimg, PageObj.m_pAnn, g, scale, rotation, PageObj, invert, masking, false);

                    return bimg;
                }
            }

            // 16 and 24 bit images are drawn by MSJpeg from tempPg's buffer. m_Ifd must be an
            // IFDBLOCK for the CMYK flag.
            if ( IfdBlock.nColorDepth == 24 || IfdBlock.nColorDepth == 16 )
            {
                if ( tempPg.ImageBuffer == null || tempPg.m_Ifd == null )
                {
                    // loadPage is given the page number plus one, as the existing comment
                    // requires.
                    loadPage(tempPg.DocObj, tempPg.m_iPageNum + 1); // should pass +1 to get the correct page
                }
                MSJpeg MJ = new MSJpeg(tempPg.ImageBuffer, tempPg.ImageWidth, tempPg.ImageHeight, tempPg.ColorDepth, ( (IFDBLOCK) tempPg.m_Ifd ).m_isCMYKModel);

                img= MJ.getImage(rotation, invert, scale, tempPg.m_pAnn, withAnnotations, tempPg, masking);
                return img;
            } else {
                // For 4-bit images, the producer does the enhancing reduction itself and returns
                // at the final size.
                if ( enhance && IfdBlock.nColorDepth == 4 && scale < 1.0 )
                {
                    MSProducer ip = new MSProducer(IfdBlock, rotation, scale, true, invert);
                    ip.setAnnotations(withAnnotations);
                    BufferedImage buff = ip.getBufferedImage();
                    if ( withAnnotations || masking )
                    {
                        Graphics g1 = buff.getGraphics();
                        DrawAnnotations(buff, PageObj.m_pAnn, g1, scale, rotation, PageObj, invert, masking, false);
                    }
                    int width = (int) ((buff.getWidth() * scale) + 0.5);
                    int height = (int) ((buff.getHeight() * scale) + 0.5);
                    return buff;
                } else
                if ( PageObj.nFileType == 7 && enhance && IfdBlock.nColorDepth == 8 && scale < 1.0 )
                {
                    // 8-bit GIFs are produced at 1.0 and shrunk afterwards with SCALE_SMOOTH. For
                    // example, width 801 at scale 0.5 gives (int)(400.5+0.5) = 401.
                    MSProducer ip = new MSProducer(IfdBlock, rotation, 1.0, true, invert);
                    ip.setAnnotations(withAnnotations);
                    BufferedImage buff = ip.getBufferedImage();

                    if ( withAnnotations || masking )
                    {
                        Graphics g1 = buff.getGraphics();
                        DrawAnnotations(buff, PageObj.m_pAnn, g1, scale, rotation, PageObj, invert, masking, false);
                    }

                    int width = (int) ((buff.getWidth() * scale) + 0.5);
                    int height = (int) ((buff.getHeight() * scale) + 0.5);

                    // The thread is recreated if it was cleared, since its toolkit builds the
                    // image from the producer.
                    if ( m_ImageThread == null )
                    {
                        m_ImageThread = new ImageThread();
                    }

                    img = m_ImageThread.getToolkit().createImage(ip);
                    return img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                } else if ( PageObj.nFileType == 7 && PageObj.ColorDepth == 8 && scale < 1.0 )
                {
                    MSProducer ip = new MSProducer(IfdBlock, rotation, 1.0, enhance, invert);
                } else
                {
                    MSProducer ip = new MSProducer(IfdBlock, rotation, scale, enhance, invert);
                }

                MSProducer ip = new MSProducer(IfdBlock, rotation, scale, enhance, invert);
                ip.setAnnotations(withAnnotations);

                // Annotations and masking need a BufferedImage to draw on. Without them, the
                // producer is handed to the toolkit instead.
                if ( withAnnotations || masking )
                {
                    BufferedImage buff = ip.getBufferedImage();
                    Graphics g1 = buff.getGraphics();
                    // The carrier is given the scaled, rotated size before DrawAnnotations uses
                    // it, with axes swapped on quarter turns.
                    if ( rotation == 1 || rotation == 3 )
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                    }
                    else
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                    }
                    DrawAnnotations(buff, PageObj.m_pAnn, g1, scale, rotation, PageObj, invert, masking, false);
                    return buff;
                }
                else
                {
                    if ( m_ImageThread == null )
                    {
                        m_ImageThread = new ImageThread();
                    }
                    img = m_ImageThread.getToolkit().createImage(ip);
                }
            }
            return img;
        }
        catch ( Throwable ee )
        {
            // Unchecked throwables are rethrown unchanged so callers see the original type.
            if ( ee instanceof Error )
                throw (Error) ee;
            else if ( ee instanceof RuntimeException )
                throw (RuntimeException) ee;
            else
                throw new MSTViewerException("Exception caught in secondary thread", ee );
        }
    }

}
