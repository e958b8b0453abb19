package com.lanlelio.viewer.mstech;

public class MAPPAGESEG 
{
	  int   nTotPageSegs;   /* Total number of allocated page segments. */
      byte[] ppu8PsegName;   /* Pointer array to page segment names */
      MAPPAGESEG pNext;        /* Pointer to the next MapPageSeg block */
};
