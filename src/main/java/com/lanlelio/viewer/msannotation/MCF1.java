package com.lanlelio.viewer.msannotation;

/**
 * Linked through pNext. The name arrays are 10 bytes, and a zero first byte marks each one empty.
 */
public class MCF1 {
	
		byte u8CFLid;             /* x01 - Character set id          */
	    byte u8Sectid;            /* x01 - Section id                */
	    byte []	pu8CFName = new byte[10]; /*     8-byte IPS name         */
	    byte []	pu8CPName = new byte[10]; /*     8-byte IPS name         */
	    byte [] pu8FCSName = new byte[10];    /*     8-byte IPS name         */
	    int     u16CharRotate;    /* x02 - Character Rotation        */
	    MCF1 pNext;
	    MCF1()
	    {
	    	u8CFLid = 0;             
		    u8Sectid = 0;          
		    pu8CFName[0] = 0;
		    pu8CPName[0] = 0;
		    pu8FCSName[0] = 0;
		    u16CharRotate = 0;   	
		    pNext = null;
	    }
}
