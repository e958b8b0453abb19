/*
 * Groups character-width, font-size and text flags with a triplet. It has no constructor, so every
 * field starts at zero, false or null.
 */
package com.lanlelio.viewer.mstech;

@SuppressWarnings("unused")
class PASSPARAM
{
	int     nCharWidth;
	boolean  bIsCourier;
	boolean  bIsCenter;
	boolean  bIsAfp;
	boolean  bCharRotate;
	float   fDesiredCharWidth;
	int   	nFontWidthPixels;
	int     nFontHeightPixels;
	TRIPLET pTempTriplet;
};
