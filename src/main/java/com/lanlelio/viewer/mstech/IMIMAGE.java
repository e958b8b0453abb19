package com.lanlelio.viewer.mstech;

public class IMIMAGE{
	public int	nImImgIpdPos;			/* IPD Position				*/

/*	Image Size Parameter Group		*/
	public int	u16XSize;				/* Position in cm & in	*/
	public int	u16YSize;				/*	10unit					*/
	public int	u16XSizeD;
	public int	u16YSizeD;
/*	Image Resolution Resolution Parameter */
	public int	u16XRes;				/* Image resolution		*/
	/**
	 * Example: a stored 2400 means 240 pels per 10 units.
	 */
	public int	u16YRes;				/* 10 * (pels/10cm or 25.4 inch) */
/*	Image Mapping Parameter */
	public int	u16XMap;				/* Image mapping option that		*/
	public int	u16YMap;				/* shows the relationship between	*/
										/* its index array and the applica- */
/*	Image Orientation Parameter */		/* tions orientation			*/
	public int	u16XoaOrent;			/* The angle between its unit base*/
	public int	u16YoaOrent;			/*	vector and the x-axis in CSW   */
										/* ImImageOrient */
	public int	unXoaOrent;				/* Image orient x coord */
	public int	unYoaOrent;				/* Image orient y coord */
	public int	un16XRes;
	public int	un16YRes;
	public int	un16XSize;
	public int	un16YSize;
	public int	un16XSizeD;
	public int	un16YSizeD;
	public int	un16Color;
	public int	unXoaOset;				/* Image offset from	*/
	public int	unYoaOset;				/* the origin of the object area */

										/*	to origin of image in CSW   */
	public int	nTotImgSize;			/* Total Size of ccell Table */
	/**
	 * Head of this image's cell chain; null when it has no cells.
	 */
	public IMCELL	pImCell;			/* Pointer to ImCell*/
	/**
	 * Next image in the chain; null ends it.
	 */
	public IMIMAGE	pNext;				/* Next Image Pointer*/
	/**
	 * Only the first byte is zeroed by the constructor, which makes the name empty when read up to
	 * its first zero byte.
	 */
	public byte[]	u8ImImageName = new byte[10];
	public int	u16Color;
	
	
	/**
	 * The un16* fields and the unXoaOrent/unYoaOrent coordinates are not set here and stay at
	 * Java's default of zero.
	 */
	public IMIMAGE()			
	{
		nImImgIpdPos	= 0;			
		nTotImgSize		= 0;			
		u8ImImageName[0]= 0;	
		unYoaOset		= 0;			
		unXoaOset		= 0;			
		u16YoaOrent		= 0;		
		u16XoaOrent		= 0;		
		u16YMap			= 0;				
		u16XMap			= 0;				
		u16YRes			= 0;			
		u16XRes			= 0;				
		u16YSize		= 0;			
		u16XSize		= 0;				
		u16YSizeD		= 0;			
		u16XSizeD		= 0;				
		u16Color		= 0;				
		pImCell			= null;		
		pNext			= null;	
	}
};
