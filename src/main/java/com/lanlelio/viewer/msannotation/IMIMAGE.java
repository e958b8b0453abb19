package com.lanlelio.viewer.msannotation;

/**
 * Linked through pNext, with cells hanging off pImCell. A zero first name byte marks an empty
 * name.
 */
public class IMIMAGE {
	public int nImImgIpdPos;							// IM image ipd position in the Document
	public byte [] u8ImImageName = new byte [10];               // image Name
	public int unXoaOset;
	public int unYoaOset;
	public int u16XoaOrent;
	public int u16YoaOrent;
	public int u16XMap;                          // X map
	public int u16YMap;							// Y map
	public int u16XRes;                          // X resolution
	public int u16YRes;							// Y resolution
	public int u16XSize;                          // X size
	public int u16YSize;							// Y size
	public int u16XSizeD;
	public int u16YSizeD;
	public int u16Color;
	public int unXoaOrent;
	public int unYoaOrent;
	public int un16XRes;
	public int un16YRes;
	public int un16XSize;
	public int un16YSize;
	public int un16XSizeD;
	public int un16YSizeD;
	public int un16Color;
	public int nTotImgSize;						// Total image size in document.
	public IMCELL pImCell;
	public IMIMAGE pNext;
	
	/**
	 * The un* fields keep Java's zero defaults, since they are not assigned here.
	 */
	public IMIMAGE()
	{
		nImImgIpdPos = 0;
		nTotImgSize  = 0;								// Total image size in document.
		u8ImImageName[0] = 0;
		unYoaOset = 0;
		unXoaOset = 0;
		u16YoaOrent = 0;
		u16XoaOrent = 0;
		u16YMap = 0;
		u16XMap = 0;
		u16YRes = 0;
		u16XRes = 0;
		u16YSize = 0;
		u16XSize = 0;
		u16YSizeD = 0;	
		u16XSizeD = 0;
		u16Color = 0;
		pImCell = null;
		pNext = null;    		
	}
}
