package com.lanlelio.viewer.msannotation;

/**
 * Count starts at zero and both references start null until set.
 */
public class MAPPAGESEG {
	int       nTotPageSegs; 	   /* * - Map page segment            */
	byte []	  ppu8PsegName;	   /*     Array of psegs in this Map  */
	MAPPAGESEG pNext;
}
