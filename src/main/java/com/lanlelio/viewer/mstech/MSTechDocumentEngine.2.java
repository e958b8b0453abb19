package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.util.Vector;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Loads pages of a Document handle for display. It keeps per-engine state from the last load: the
 * resolution unit, the last MO:DCA part and page, and the Graphics and callbacks handed to MO:DCA
 * parts.
 */
public class MSTechDocumentEngine {

    public MSTDocumentEngineCallbacks mstEngineCallback = null;
    public MSModca ob1 = null;
    /**
     * loadPage never writes this static field because its local variable of the same name shadows
     * it.
     */
    public static int nFileType = 0;
    /**
     * This holds the resolution of the last page loaded, and only the formats that set it update
     * it.
     */
    int resolutionUNIT = 0;
    int m_nPageNo;
    public Graphics m_Graphics;

    /*
     * Prepares a page of a document for display: reads its image data and resolution
     * details according to the page's file type, then attaches its annotations.
     */
    public Object loadPage(Object hDocument, int page) throws MSTViewerException, Exception, Throwable{
        // A null handle is reported as an MSTViewerException with a NullPointerException attached
        // as its cause.
        if (hDocument == null){
           NullPointerException NPE = new NullPointerException("Null Document Handle passed to loadPage");
           throw new MSTViewerException(NPE.getMessage(),NPE);
        }

         // Page numbers are 1-based and are looked up in pages at index page-1. A page beyond the
         // list size throws from the get call.
         if(page <= 0){
             throw new MSTViewerException("Invalid page number");
         }

        Page PageObj = null;
        try{
            Document Docobj = (Document) hDocument;
            int nTotalParts = Docobj.nNumParts;
            int nPartPageNo = 0;
            MSModca ModcaObj = null;
            int nPageCount = 0;
            int nPartCount =0;
            int nPrevTotPageCount = 0;
            int nPartNo = nPartCount;

        if(!Docobj.m_isSelfCreated){
            PARTPAGENOS PartPageNo = new PARTPAGENOS();
            WaitForPage(Docobj, page, PartPageNo);

            // WaitForPage fills PartPageNo, and a part number of -1 marks a stream that could not
            // be mapped to a part.
            if(PartPageNo.nPartNo == -1){
                throw new MSTViewerException("Invalid Input Stream Data");
            }

            PageObj = (Page)Docobj.pages.get(page-1);
            PageObj.PartNo = PartPageNo.nPartNo;
            PageObj.PartPageNo = PartPageNo.nPageNo;
            // An already attached part is kept. The part looked up by number is used only when
            // none is set.
            if (PageObj.m_Part == null){
            PageObj.m_Part = Docobj.PartObjects[PartPageNo.nPartNo];
            }
        }
        else{
            // Self-created documents skip WaitForPage and use the part and page numbers already
            // stored on the page.
            PageObj  = (Page)Docobj.pages.get(page-1);
        }

        try{
            PageObj.DocObj  = Docobj;
        }catch(Exception e){}
        nPartNo = PageObj.PartNo;
        // This local shadows the static field nFileType, so the switch uses the page's own type
        // and the static field is never written here.
        int nFileType = PageObj.nFileType;
        // The flag is cleared before the switch, so the m_isLoaded checks in the BMP and JPEG
        // branches are always true and those parts reload on every call. Only the GIF and PDF
        // branches set it back to true.
        PageObj.m_isLoaded = false;

      IFDBLOCK IfdBlock = null;
      switch (nFileType) {
        case 2:
        {
            MSTiff TiffObj = (MSTiff) PageObj.m_Part;
            IfdBlock = TiffObj.getIfdBlock(PageObj.m_iPageNum);
            // A negative width or height in the IFD is stored as its magnitude. For example, -1200
            // becomes 1200.
            if(IfdBlock.nImageWidth <0)
                PageObj.originalImageWidth = PageObj.ImageWidth = Math.abs(IfdBlock.nImageWidth);
            else
                PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;

            PageObj.Compression = TiffObj.getCompression(PageObj.m_iPageNum);
            if(IfdBlock.nImageHeight <0)
                PageObj.originalImageHeight = PageObj.ImageHeight = Math.abs(IfdBlock.nImageHeight);
            else
                PageObj.originalImageHeight = PageObj.ImageHeight = IfdBlock.nImageHeight;

            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            PageObj.UncompSize = IfdBlock.nUncompSize;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            PageObj.no_Of_Strips = IfdBlock.nNoOfStrips;
            PageObj.nPhotometric = IfdBlock.nPhotometric;
                        // Rotation values 1 and 3 swap the X and Y resolutions into the nOriginal
                        // fields. With unXRes 200, unYRes 100 and rotation 1, nOriginalXRes
                        // becomes 100 and nOriginalYRes becomes 200.
                        if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }

            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            // Resolution-corrected size stretches the axis with the lower resolution. With width
            // 1000, height 800, nOriginalXRes 100 and nOriginalYRes 200, resImageWidth is
            // 1000*200/100 = 2000 and resImageHeight stays 800. When the two resolutions are
            // equal, resImageWidth and resImageHeight are not set by this method.
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
                 // The comparison reads the IFD's unrotated nOriginal values, not the swapped ones
                 // just stored on the page.
                 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
                     PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                         PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                     PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                         PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            // resolutionUNIT is set per format: the Y resolution here, BmpObj.m_nYResolution for
            // BMP and JpegObj.Xresolution for JPEG. DCX, PCX and ASCII do not set it, so those
            // pages keep the previous page's value.
            resolutionUNIT = PageObj.m_nYResolution;
            // TIFF pages keep the compressed strip data from getCompressedBuffer. The other
            // branches take pu8ImageData from the IFD block.
            PageObj.ImageBuffer = getCompressedBuffer((Document)hDocument,IfdBlock);

        }
        break;

        case 1:
        {
            MSBmp BmpObj = (MSBmp) PageObj.m_Part;
            if (!PageObj.m_isLoaded) {
               BmpObj.LoadPage();
            }
            IfdBlock = BmpObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;

            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nImageHeight;

            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            // Both branches assign the same value, so m_nXResolution and m_nYResolution stay
            // unswapped for every rotation. Only the nOriginal fields follow rotation.
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            resolutionUNIT = BmpObj.m_nYResolution;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
          }
        break;

        case 8:
        {
              MSJpeg JpegObj = (MSJpeg) PageObj.m_Part;
          if (!PageObj.m_isLoaded) {
              JpegObj.LoadFile();
          }

          IfdBlock = JpegObj.getIfdBlock();
          PageObj.ICM = IfdBlock.ICM;
          PageObj.ColorDepth = IfdBlock.nColorDepth;
          PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;
          PageObj.originalImageHeight = PageObj.ImageHeight = IfdBlock.nImageHeight;
          if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nXResolution = IfdBlock.unXRes;
           }else {
              PageObj.m_nXResolution = IfdBlock.unXRes;
           }
           if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
             PageObj.m_nYResolution = IfdBlock.unYRes;
           } else {
             PageObj.m_nYResolution = IfdBlock.unYRes;
           }
          // For JPEG, when the IFD's original resolutions are equal, rotations 1 and 3 copy the
          // nOriginal values and other rotations copy unXRes and unYRes. When they differ, the
          // nOriginal values are used and swapped for rotations 1 and 3.
          if (IfdBlock.nOriginalXRes == IfdBlock.nOriginalYRes) {
             if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
             }
             else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
             }
             if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
             }
             else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
             }
          }
          else{
              if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
             }
             else {
               PageObj.nOriginalXRes = IfdBlock.nOriginalXRes;
             }
             if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
             }
             else {
               PageObj.nOriginalYRes = IfdBlock.nOriginalYRes;
             }          }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
               if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
                   PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                       PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
               }else{
                   PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                       PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
               }
          }

          PageObj.ImageBuffer = IfdBlock.pu8ImageData;
          resolutionUNIT = JpegObj.Xresolution;
        }
        break;

        case 11:
        {

                    MSPng pngObj = (MSPng) PageObj.m_Part;
            pngObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = pngObj.getIfdBlock();
            // These branches read nWidth and nHeight for the page size. The resolution-corrected
            // size below still uses nImageWidth and nImageHeight.
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
                PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;

         }

        break;
        case 14:
        {
        	MSPGM pgmObj = (MSPGM) PageObj.m_Part;
        	pgmObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = pgmObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else{
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
        }

        break;
        case 12:
        {
        	MSWbmp wbmpObj = (MSWbmp) PageObj.m_Part;
        	wbmpObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = wbmpObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
        }
        break;

        case 16:
        {
            MSPPM ppmObj = (MSPPM) PageObj.m_Part;
            ppmObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = ppmObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
        }

        break;
        case 7:
        {
            MSGif GifObjMain = (MSGif) PageObj.m_Part;
            GifObjMain.LoadFile(1.0,false,0,PageObj.m_iPageNum);
            IfdBlock = GifObjMain.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
	           	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
	           		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
	                    PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
	                }else{
	               	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
	                    PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
	                }
	           }
            resolutionUNIT = PageObj.m_nYResolution;
            PageObj.m_isLoaded = true;
        }
            break;
        case 4:
        {
                    MSDcx DcxObj = (MSDcx) PageObj.m_Part;
            // The DCX header index passed here is one higher than m_iPageNum.
            DcxObj.ReadDcxHeader(PageObj.m_iPageNum+1);
            IfdBlock = DcxObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;

            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nImageHeight;

            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            PageObj.UncompSize = IfdBlock.nUncompSize;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               // DCX and PCX swap the IFD's nOriginal resolutions, not unXRes and unYRes as most
               // other branches do.
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.nOriginalXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.nOriginalYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
                if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
                    PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                    PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                    PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                    PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }
        }
            break;
        case 5:
        {
            MSPcx PcxObj = (MSPcx) PageObj.m_Part;
            // PCX always reads header 0 whatever the page number. This branch sets no ImageBuffer
            // and no resImage size.
            PcxObj.ReadPcxHeader(0);
            IfdBlock = PcxObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nImageHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.UncompSize = IfdBlock.nUncompSize;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.nOriginalXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.nOriginalYRes;
            }
        }
            break;
        case 6:
        {
            // Every ASCII page load is delayed by 50 ms before the part is read.
            Thread.sleep(50);
		    MSAscii AsciiObj = (MSAscii) PageObj.m_Part;
		    AsciiObj.loadPage(PageObj.m_iPageNum);
		    IfdBlock = AsciiObj.getIFDBlock(PageObj.m_iPageNum);
		    PageObj.originalImageWidth = PageObj.ImageWidth= IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight= IfdBlock.nHeight;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            // The document's encoding is copied onto the part only after the page has been loaded
            // and measured.
            AsciiObj.partEncoding = Docobj.partEncoding;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
                PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
                PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
                PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
                PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            PageObj.ColorDepth = IfdBlock.nColorDepth;
         }
         break;
        case 121:
         {
                MSPDF pdfObj = (MSPDF) PageObj.m_Part;
            pdfObj.loadPageData(PageObj.m_iPageNum, 1.0,0,true);
            PageObj.m_isLoaded = true;
            IfdBlock = pdfObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
                PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
         }
        break;

        case 3:
         {
            ModcaObj = (MSModca) PageObj.m_Part;
            // ob1 and m_nPageNo hold the most recently loaded MO:DCA part and page number. They
            // are replaced on each MO:DCA load.
            this.ob1 = ModcaObj;
            // Fresh vectors are created on every load and handed to LoadImageObject, so entries
            // from an earlier load of this page are not kept.
            PageObj.ImageCountVector = new Vector<>();
            PageObj.PtocaIndexes = new Vector<>();
            // Graphics and the engine callbacks are attached to the part before LoadImageObject is
            // called.
            ModcaObj.setGraphics(m_Graphics);
            ModcaObj.m_EngineCallbacks = this.mstEngineCallback;
            ModcaObj.LoadImageObject(PageObj.m_iPageNum, 1, PageObj.ImageCountVector, PageObj.PtocaIndexes);
            IfdBlock = ModcaObj.getIfdBlock(PageObj.m_iPageNum);
            // The MO:DCA IFD reports its size in nImageWidth and nImageHeight. Copying them into
            // nWidth and nHeight keeps both field pairs equal for this format.
            IfdBlock.nWidth = IfdBlock.nImageWidth;
            IfdBlock.nHeight = IfdBlock.nImageHeight;
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            m_nPageNo = PageObj.m_iPageNum;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            } else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            // ImageBuffer has already taken its reference from the IFD block at this point. Both
            // free calls use PartPageNo, which is only assigned on the non-self-created path.
            ModcaObj.freePageMemory(PageObj.PartPageNo);
            ModcaObj.freeMemory(PageObj.PartPageNo);
         }
        break;
    }

    // The switch has no default, so an unlisted file type leaves m_Ifd null and the method returns
    // the page without raising an error.
    PageObj.m_Ifd = IfdBlock;



    // MO:DCA document annotations take priority over the JSON stream. The page is looked up by
    // m_iActualPageNo+1, which is 1-based.
    if(Docobj.modca_Ann != null){
           PageObj.m_pAnn = getAnnotationHandle(Docobj.modca_Ann.m_Ann, (PageObj.m_iActualPageNo+1));
    }else{
      JSONObject jsonAnns  = null;
      // The annotation stream is parsed once and cached on the document. A failed parse stores
      // null, so the next page enters this branch again and reads the stream a second time.
      if(Docobj.annJSONPartStream != null && Docobj.annJSON == null){
            String jsonAnn = convertInputStreamToString(Docobj.annJSONPartStream);
            try{
              jsonAnns = (JSONObject) JSONSerializer.toJSON(jsonAnn);
            }catch(Exception exp){
              jsonAnns  = null;
            }
            Docobj.annJSON = jsonAnns;
      }else if(Docobj.annJSONPartStream != null){
        jsonAnns =  Docobj.annJSON;
      }
      // JSON annotations are created only when the page has none, so a reloaded page keeps its
      // existing list.
      if(Docobj.annJSONPartStream != null && PageObj.m_pAnn == null){
        initializeAnnotations(Docobj, PageObj, jsonAnns, page, page);
      }

    }
     // Append the MO:DCA page's own annotations to the end of the page's annotation list
     if (ModcaObj != null && !PageObj.isAnnotationAppended) {
                   if(PageObj.m_pAnn != null){
                         MSAnnotation ann = PageObj.m_pAnn;
               MSAnnotation tempAnn = PageObj.m_pAnn;
               // This walks to the last node of the page's list. tempAnn is that last node when
               // ann becomes null.
               while (true) {
                   if (ann == null) {
                       tempAnn.m_pNext = ModcaObj.annotation;
                       break;
                   }
                   tempAnn = ann;
                   ann = ann.m_pNext;
               }
           }
           else {
               PageObj.m_pAnn = ModcaObj.annotation;
           }
            if(PageObj.m_pAnn != null){
               PageObj.isAnnotationAppended = true;
            }
    }
     return PageObj;

   }catch(Throwable ee){
            if (ee instanceof Error)
                throw (Error)ee;
            if (ee instanceof RuntimeException)
                throw (RuntimeException)ee;
            throw ee;
    }
  }
}
