/*
 * Public image attributes that other code fills in; the constructor presets format 1 at 1 bit per
 * pixel, zero black and white totals, and zero height.
 */
package com.lanlelio.viewer.mstech;

public class ATTRIBS
{
	public int nPlanarConfig;
	public int nTotalBlack;
	public int nTotalWhite;
	/**
	 * The explicit 0 matches Java's default for int fields, which also covers every field the
	 * constructor leaves unset.
	 */
	public int nRowsPerStrip = 0;
	public int nStripByteCount;
	public int nRowEnd;
	public int nImageWidth;
	public int nImageHeight;
	public int nPhotometric;
	public int nFillOrder;
	public int nFillBits;
	public int nPadAdd;
	public int nBitsPerPixel;
	public int nBlackIsZero;
	public int nUncompByteCount = 0;
	public int nCompression;
	public int nFormat;
	public boolean bBWCreate;

	public ATTRIBS()
	{
		nTotalWhite = 0;
		nTotalBlack = 0;
		nImageHeight = 0;
		bBWCreate = true;
		nFormat = 1;
		nBitsPerPixel = 1;
	}
}
