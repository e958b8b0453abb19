package com.lanlelio.viewer.mstech;

/**
 * Both numbers start at -1, so a fresh instance is never mistaken for part 0, page 0.
 */
@SuppressWarnings("unused")
class PARTPAGENOS 
{
	public int 	nPartNo;		// Part number
    public int 	nPageNo = -1;	// Page number within the part
    
    public PARTPAGENOS()
    {
    	nPartNo = -1;
    }
};
