package com.lanlelio.viewer.mstech;

public class FILENAMES {
	byte   u8IsMac ;            /*For MAC FILES.*/
    byte[] pszName;               /* File Name */
    int nTotalImages ;          /* Total Number of Images in FileName*/
    int pnOffsetArray ;          /*Offset Array for arranging images in proper order*/
    /**
     * Singly linked; the constructor leaves pszName null and ends the chain here.
     */
    FILENAMES pNext ;           /*Pointer to next FILENAMES structure*/

    FILENAMES()
    {
    	u8IsMac =0 ;
    	nTotalImages= 0 ;
    	pNext= null ;
    }

};
