/*
 * Holds one image's BufferedImage, raw bytes, size, compression and bit count, and links to the
 * next entry through pNext.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;

public class TiffData 
{
    public BufferedImage bufferImage = null;
	public byte pu8ImageData[];
	public int  nWidth;
	public int  nHeight;
	public int  nCompression;
	public int  nBitCount;
	public String DocName;
	public long nTotWhite;
	public int  nTagCount;
	
	public TiffData pNext;
	
	
	
};
