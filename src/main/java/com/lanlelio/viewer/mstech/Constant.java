package com.lanlelio.viewer.mstech;

/**
 * Package-private constants, picked up by classes that implement this interface.
 */
interface  Constant
{
	 int MX_MAX      = 127;

	 final int BUFLEN     =0x1000;

	 final int	TPB2CX   =0x195;
	 final int	TPB3CX   =0x0E5;
	 final int	TPDCX    =0xC3F;

	//here comes the list of marker segment types
	 final int	MARKER_STUFF    =0;
	 final int	MARKER_RESERVE  =1;
	 final int	MARKER_SDNORM   =2;
	 final int	MARKER_SDRST    =3;
	 final int	MARKER_ABORT    =4;
	 final int	MARKER_NEWLEN   =5;
	 final int	MARKER_ATMOVE   =6;
	 final int	MARKER_COMMENT  =7;
	 /**
	  * The 255 byte starts each marker segment, and one of the codes above follows it.
	  */
	 final int	MARKER_ESC      =255;

	// Tiling direction
	 final int	STRIPE=0;		//Horizontal
	 final int	LAYER=1; 		//Vertical
	 final int	PLANE=2;		//In Plane

	//Return codes
	 final int JBG_EOK =0;     						/* all ok                    */
	 final int JBG_EOK_INTR =1;   					/* interrupted by user       */
	 final int JBG_EAGAIN   =2;   					/* action did not develop    */
	 final int JBG_ENOMEM   =3;   					/* out of memory             */
	 final int JBG_EABORT   =4;  					/* input data contain ABORT  */
	 final int JBG_EMARKER  =5;  					/* unexpected marker segment */
	 final int JBG_ENOCONT  =6;  					/* unexpected EOF (AIE)      */
	 final int JBG_EINVAL   =7;  					/* invalid data              */
	 final int JBG_EIMPL    =8;  					/* not implemented           */

	 /**
	  * These four flags are bits of one byte and the next seven are bits of another, which is why
	  * HITOLO and TPBON can both be 8.
	  */
	 final int	JBG_HITOLO   =8;	///* shift: high to low res   */
	 final int	JBG_SEQ      =4;	///* sequential BIE           */
	 final int	JBG_ILEAVE   =2;	///* interleaved BIEs         */
	 final int	JBG_SMID     =1;	///* interm. BIH              */
	 final int	JBG_LRLTWO   =0x40;	///* left+right+two lines     */
	 final int	JBG_VLENGTH  =0x20;	///* vector length receipt    */
	 final int	JBG_TPDON    =0x10;	///* typical predict, diff    */
	 final int	JBG_TPBON    =8;	    ///* typical predict, base    */
	 final int	JBG_DPON     =4;	    ///* deterministic predict    */
	 final int	JBG_DPPRIV   =2;	    ///* private DPs              */
	 final int	JBG_DPLAST   =1;	    ///* last row of DP cache     */

	 final int	JBG_ATMOVES_MAX  =64;
	 final int	JBG_DELAY_AT     =256;

	 /**
	  * A separate status scheme from the JBG_E codes: JBG_OK is 1 while JBG_EOK is 0, so don't mix
	  * the two.
	  */
	 final int JBG_OK=1;
	 final int  JBG_READY=2;
	 final int  JBG_MORE=3;
	 final int  JBG_MARKER=4;
}
