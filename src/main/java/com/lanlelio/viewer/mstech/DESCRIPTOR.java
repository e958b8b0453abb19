package com.lanlelio.viewer.mstech;

public class DESCRIPTOR {

	public int nXpgBase ;            /* The x origin of page-presentation space     */
	public int nYpgBase ;            /* The y origin of page-presentation space     */
	public int nXpgUnits;  /* The number of x units per decipoint                      */
	public int nYpgUnits;   /* The number of y units per decipoint                       */
	public int nXpgSize;	             /* (For Landscape orientation)The width of the presentation space in deci-points during print    */
	public int nYpgSize;	             /* (For Portrait Orientation) The height of the presentation space in  deci-points during print      */

	/**
	 * Package-private, so only this package builds descriptors. Both axes get the same unit count,
	 * so x and y scale alike.
	 */
	DESCRIPTOR()
	{
		nXpgUnits = 14400;
		nYpgUnits = 14400;
		nYpgBase = 0;
		nXpgBase = 0;
		nXpgSize =12212;
		nYpgSize = 15192 ;
	}
}
