package com.lanlelio.viewer.mstech;

// Stores those mappings of TYPE 1
public class MCF1 
{
	 byte 		u8CFLid;							// Character font LID
	 byte 		u8Sectid;					  		// Section identifier
	 byte		pu8CFName[] = new byte[10];					// Character Font name 
	 byte       pu8CPName[] = new byte[10];		 	// Code page name 
	 byte		pu8FCSName[] = new byte[10];				// Font character set name
	 int		u16CharRotate;							 							
	 MCF1		pNext;							// Pointer to the next mapped font.
	 
         
        MCF1(){
		u8CFLid=0;
		u8Sectid=0;
		pu8CFName[0]=0;
		pu8CPName[0]=0;
		pu8FCSName[0]=0;
		u16CharRotate=0;
		pNext=null;
	}

}
