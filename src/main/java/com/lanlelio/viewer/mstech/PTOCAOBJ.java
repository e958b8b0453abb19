/*
 * Text object node: position, first length, a triplet list, colours, border width, flags, an
 * environment-group array and parsed text in pPtoca. Objects chain through pNext.
 */
package com.lanlelio.viewer.mstech;

public class PTOCAOBJ
{
	int nIPDPos, nFirstLength, nTotalPtocaTriplets;
	char[] pchPtocaName = new char[ 9 ];
	int nTextColor, nBorderWidth, nFillColor;
	boolean bTransparent;
	boolean bExtracted, bIsEbcdic;
	TRIPLET pPtocaObjTriplets;

	OBJENVGROUP[] pstObjEnvGroup;

	MSPtoca pPtoca;
	PTOCAOBJ pNext;

	public PTOCAOBJ()
	{
		nIPDPos = nFirstLength = nTotalPtocaTriplets = nTextColor = 0;
		nBorderWidth = 1;
	    // 65535 is 0xFFFF, all 16 low bits set.
	    nFillColor = 65535;
	    bTransparent = bExtracted = bIsEbcdic = false;
	    // Nine chars leave index 8 as a zero terminator after eight name characters.
	    pchPtocaName[8] = 0;
	    pstObjEnvGroup = null;
	    pPtocaObjTriplets = null;
	    pPtoca = null;
	    pNext = null;
	}
};
