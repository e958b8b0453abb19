package com.lanlelio.viewer.msthealth.compression.jpeg2000;

// Holds the coordinates, code-blocks and precincts of one subband
class SubBand
{
	int type;
	int anGainExp,tbx0,tby0,
	            tbx1,tby1,
	            sxcb,sycb,
				cbnumx,cbnumy;
	int ulcx=0,ulcy=0,subw,subh;
	PreCord[] pc=null;
	CodeBlock []cblk=null;

	PrecCoordInfo[][][][] prec=null;
}
