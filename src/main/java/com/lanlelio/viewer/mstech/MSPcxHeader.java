package com.lanlelio.viewer.mstech;

/**
 * Fields marked WORD hold 16-bit header values widened to int.
 */
public class MSPcxHeader
{
  public MSPcxHeader()
  {
  }
  byte 	BitsPerPixel;
  int 	/*WORD*/  xStart;
  int 
  	/*WORD*/yStart;
  int 
 		/*WORD*/xEnd;
  int 
  		/*WORD*/yEnd;
  int 
  		/*WORD*/NumBitPlanes;
  int 
  		/*WORD*/BytesPerLine;
  int 
  		/*WORD*/xRes;
  int 
 		 /*WORD*/yRes;
  
}
