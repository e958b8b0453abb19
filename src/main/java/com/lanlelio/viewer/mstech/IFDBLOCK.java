/*
 * Holds the properties read for one image directory: size, resolution, strip offsets and byte
 * counts, colour map, compression, and the raw image bytes. copyIfd pushes a subset of these
 * fields into another instance. It shares the palette and strip arrays with that instance but
 * leaves its pixel buffer null. isSameCompression decides, from a source type, a target format and
 * a compression code, whether a G3/G4 encoding carries over. The constructor sets only a few
 * defaults and an empty tag list.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.IndexColorModel;
import java.util.Vector;

public class IFDBLOCK{
	public boolean	sameCompression;
	public int	u16FileIndex;			// Associated File Index
	public short	n16PageNo;				// Associated Page No
	public short	n16BasicDataIndex;		// Associated Basic Data Block
	public int u16TagCount;
	public int nColorDepth;
	public int nWidth;
	public int nHeight;
	public int ntempWidth;
	public int ntempHeight; 
	public int ntempResWidth;
	public int ntempResHeight;
	boolean t4Option = false;
	int t4OptionValue = 0;
	/**
	 * -1 means no original resolution has been recorded yet.
	 */
	public int nOriginalXRes = -1;
	public int nOriginalYRes = -1;
	public int nUncompSize;
	public int nNoOfStrips;
	public int unXRes;
	public int unYRes;
	public int unRUnit;
	public int unColorMapOffset;
	public int unColorMapLength;
	public short u16ColorMapType;	// byte for color map type
	public boolean bColorMapPopulated;
	public boolean bIsFromFile;
	public short u8Is_ColorMap;
	public short n16Orientation;
	public int[] nStripStart; // Array to store offset for each strip
	public int[] nStripByteCount; // Array to store byte count for each strip
	public Vector pTags;
	public byte[] pu8ImageData;		// Image data
	public boolean IsPopulated;
	public int nPlanarConfig;
	public int nTotalBlack;
	public int nTotalWhite;
	public int nRowsPerStrip;
	public int nRowEnd;
	public int nImageWidth;
	public int nImageHeight;
	public int nPhotometric;
	public int nFillOrder;
	public int nFillBits;
	public int nThresh;
	public int nPadAdd;
	public int nBitsPerPixel;
	public int nBlackIsZero;
	public int nUncompByteCount;
	public int nCompression;
	public int nFormat;
	public boolean bBWCreate;
	
	
	public IndexColorModel ICM;
	boolean isOurClrTbl = false;
    int unPredictor;
    boolean newStyleJpeg = false;
    public int[] nTableStart;
    public int length;
    
    int m_nResolution = 1;
	public boolean m_isCMYKModel;
	int nJpegHeaderLength;
	int nJpegHeaderOffset;
	int YCbCrSubSampling;

	public IFDBLOCK()
	{
		pu8ImageData	= null;
		n16BasicDataIndex	= 0	;
		u16TagCount			= 0;
		pTags				= new Vector();
	}

	/**
	 * Copies from this object into the argument, not the other way round. The strip arrays are
	 * passed by reference, so changes to their elements are seen by both objects.
	 */
	public void	 copyIfd(IFDBLOCK ifd)
	{
		// A null palette here leaves the target's existing palette unchanged.
		if(ICM != null){
			ifd.ICM=ICM;		// pointer to the image palette	
		}
		ifd.m_nResolution=m_nResolution;
		ifd.nBitsPerPixel=nBitsPerPixel;
		ifd.nColorDepth=nColorDepth;		// bits per pixel
		ifd.nFillBits=nFillBits;
		ifd.nFillOrder=nFillOrder;
		ifd.nHeight=nHeight;				// height in pixel count
		ifd.nImageHeight=nImageHeight;
		ifd.nImageWidth=nImageWidth;
		ifd.nPhotometric=nPhotometric;
		ifd.nWidth=nWidth;					// image scan line pixel count
		ifd.pu8ImageData=null;			// image data is not shared with the copy
		ifd.unRUnit=unRUnit;
		ifd.unXRes=unXRes;
		ifd.unYRes=unYRes;
		// The copy's original resolution comes from this object's current unXRes/unYRes, not from
		// its nOriginalXRes/nOriginalYRes.
		ifd.nOriginalXRes=unXRes;
		ifd.nOriginalYRes=unYRes;
		ifd.nCompression=nCompression;
		ifd.nStripByteCount=nStripByteCount;
		ifd.nStripStart=nStripStart;
		ifd.n16PageNo				= n16PageNo;
		ifd.unColorMapOffset		= unColorMapOffset;
		ifd.unColorMapLength		= unColorMapLength;
		ifd.u8Is_ColorMap			= u8Is_ColorMap;
		ifd.u16ColorMapType			= u16ColorMapType;
	}
	/**
	 * Maps currCompression to G3, G4 or JPEG using the table for the source type, then accepts
	 * only G3/G4 for a tif/tiff or mda target. Example: source "tif", target "mda", code 4 gives
	 * G4 and returns true, while code 6 gives JPEG and returns false.
	 */
	public boolean isSameCompression(String filename,String format,int currCompression){
		if(filename==null || format==null)
				return false;
		else{
			// An mda source with code 1 going to tif/tiff returns false, even though the same code
			// going to mda maps to G4 and returns true.
			if(filename.equalsIgnoreCase("mda") && (format.equalsIgnoreCase("tiff") || format.equalsIgnoreCase("tif")) && currCompression == 1){
				return false;
			}
			String sourceCompression=null;
			if(filename.equalsIgnoreCase("mda")){
				switch(currCompression){
					// Codes 130 and 1 are both treated as G4.
					case 130:
					case 1: sourceCompression="G4";
							break;
					case 128: sourceCompression="G3";
							  break;
					case 131: sourceCompression="JPEG";
							  break;
					default:	return false;
				}
			}else
				if(filename.equalsIgnoreCase("tiff") || filename.equalsIgnoreCase("tif")){
					switch(currCompression){
						case 3: sourceCompression="G3";
								  break;
						case 4: sourceCompression="G4";
								  break;
						case 6: sourceCompression="JPEG";
								  break;
						default:	return false;
					}
				}else
					return false;
			// Both target branches test the same names, so JPEG never returns true.
			if(format.equalsIgnoreCase("tiff") || format.equalsIgnoreCase("tif")){
				if( sourceCompression.equals("G3") ||  sourceCompression.equals("G4"))
					return true;
			}
			else if(format.equalsIgnoreCase("mda")){
				if( sourceCompression.equals("G3") ||  sourceCompression.equals("G4"))
					return true;
			}
				return false;
		}
	}
}
