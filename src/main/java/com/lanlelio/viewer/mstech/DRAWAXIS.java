package com.lanlelio.viewer.mstech;

public class DRAWAXIS
{
	int  nIc ;        /*Count of pel rows left of image data i.e. beginning pel cursor Y position                          */
	int nBc ;        /* Count of Image data pels left of image data i.e. beginning pel cursor X position                   */
	int  nXPos ;        /* Current X position of measurement                      */
	boolean bAbsIlPos;     /* TRUE - indicates X is at absolute inline position and FALSE-> indicates relative inline position    */
	boolean bAbsBlPos;      /* TRUE - indicates X is at absolute Bsline position and FALSE-> indicates relative Bsline position    */
	boolean bYPosChange;     /* TRUE if new X postion changes y postion CPNEW will be coded */
	int nRlMvInline;         /* Number of relation Y moves in number of complete coding line length */
	int nRlMvBsline;         /* Number of relation X moves in number of complete coding baseline length */
	byte u8Fraction;    /* Fraction part of the Rule unit */
	/**
	 * A short holds at most 32767, so multiply by 1440 in int: a width of 23 gives 33120.
	 */
	short n16RWidth ;      /* Rule thickness or width and multiply by 1440 if Metric */
	int u16PenColor ;    /* Pen-Fill color                                                  */
	short nRLength;
	int nUnit;         /* Metric or Inch */
	boolean bIAxis;       /* TRUE => I-axis and FALSE => B-axis */
	DRAWAXIS()
	{
		nBc = 0;
		nIc = 0;
		// Starts at -100 rather than 0, so a first position of 0 still differs from it.
		nXPos = -100;
		bAbsIlPos = false;
		bAbsBlPos = false;
		// Starts true, so the first position is treated as a Y change.
		bYPosChange = true;
		nRLength =0;
		nRlMvInline=0;
		nRlMvBsline=0;
		u8Fraction=0;
		n16RWidth = 1;
		nUnit = 1;
		bIAxis = true;
	}
}
