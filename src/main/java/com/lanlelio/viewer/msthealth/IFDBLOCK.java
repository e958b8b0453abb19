package com.lanlelio.viewer.msthealth;

import java.awt.image.IndexColorModel;
import java.util.Vector;

/**
 * Page image directory record extending the base IFDBLOCK with the fields this viewer reads.
 * copyIfd copies only some of them.
 */
public class IFDBLOCK extends com.lanlelio.viewer.mstech.IFDBLOCK 
{
     public int u16FileIndex;

     public short n16PageNo;

     public short n16BasicDataIndex;
     
     public int u16TagCount;

     public int nColorDepth;

     public int nWidth;

     public int nHeight;
     
     boolean t4Option = false;
     
     int t4OptionValue = 0;
     
     /**
      * -1 means the original resolution has not been recorded. copyIfd fills it from the current
      * unXRes/unYRes.
      */
     public  int  nOriginalXRes = -1;
     
     public int nOriginalYRes = -1;
     
     public int nUncompSize ;

     public int nNoOfStrips ;

     public int unXRes ;

     public int unYRes ;

     public int unRUnit ;

     public int unColorMapOffset ;

     public int unColorMapLength ;

     public short u16ColorMapType ;

     public boolean bColorMapPopulated;

     public boolean bIsFromFile;

     public short u8Is_ColorMap ;

     public short n16Orientation;

     public int[] nStripStart;

     public int[] nStripByteCount;
     
     public Vector pTags ; 
         
     public byte[] pu8ImageData = null;
     
     public boolean IsPopulated;
     
     public int nPlanarConfig;
     
     public int nTotalBlack;
     
     public int nTotalWhite;
     
     public int nRowsPerStrip ;

     public int nRowEnd ;
     
     public int nImageWidth; 
     
     public int nImageHeight;

     public int nPhotometric;

     public int nFillOrder;

     public int nFillBits;

     public int nPadAdd;

     public int nBitsPerPixel;

     public int nBlackIsZero;
     
     public int nUncompByteCount;

     public int nCompression;
     
     public int nFormat;
     
     public boolean bBWCreate;
     
     public IndexColorModel ICM;
     
     boolean isOurClrTbl = false;     

     int unPredictor  ;

     boolean newStyleJpeg = false; 		

     public int	[] nTableStart ;


     public int length;
     
     int m_nResolution = 1;
     
     boolean m_isCMYKModel;
     
     int nJpegHeaderLength;
     
     int nJpegHeaderOffset;
     
     
     int  YCbCrSubSampling ;
	/**
	 * Starts with no pixel data and an empty tag list, so pTags is never null after construction.
	 */
	public IFDBLOCK()
	{
		 pu8ImageData = null;
               n16BasicDataIndex = 0;
               u16TagCount = 0;
	             pTags = new Vector();
	}

	/**
	 * Copies layout, colour and strip fields into ifd. The target's pixel data is cleared, so it
	 * must be loaded again. A null ICM leaves the target's own colour model in place.
	 */
	public void copyIfd(IFDBLOCK ifd)
	{
               if (ICM != null) {
    		   ifd.ICM = ICM;
	    }
	    ifd.m_nResolution = m_nResolution;
	    ifd.nBitsPerPixel = nBitsPerPixel;
	    ifd.nColorDepth = nColorDepth;
	    ifd.nFillBits = nFillBits;
	    ifd.nFillOrder = nFillOrder;
	    ifd.nHeight = nHeight;
	    ifd.nImageHeight = nImageHeight;
	    ifd.nImageWidth = nImageWidth;
	    ifd.nPhotometric = nPhotometric;
	    ifd.nWidth = nWidth;
	    ifd.pu8ImageData = null;
	    ifd.unRUnit = unRUnit;
	    ifd.unXRes = unXRes;
	    ifd.unYRes = unYRes;
	    ifd.nOriginalXRes = unXRes;
	    ifd.nOriginalYRes = unYRes;
	    ifd.nCompression = nCompression;
	    	// The arrays are shared, not cloned, so changing an element shows in both blocks.
	    	ifd.nStripByteCount = nStripByteCount;
	    	ifd.nStripStart = nStripStart;
	    ifd.n16PageNo = n16PageNo;
           ifd.unColorMapOffset = unColorMapOffset;
           ifd.unColorMapLength = unColorMapLength;
          ifd.u8Is_ColorMap = u8Is_ColorMap;
          ifd.u16ColorMapType = u16ColorMapType;
	}

}
