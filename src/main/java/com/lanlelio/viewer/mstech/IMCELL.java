package com.lanlelio.viewer.mstech;

/**
 * One image cell, chained through pNext; a null pNext ends the chain.
 */
public class IMCELL{
	public int	u16XCOSet;			/* XCell Offset		  */
	public int	u16YCOSet;			/* YCell Offset		  */
	public int	u16XCSize;			/* XCell Size			  */
	public int	u16YCSize;			/* YCell Size			  */
	public int	u16XFilSize;		/* Fill Size			  */
	public int	u16YFilSize;		/* Fill Size			  */
	public int	nIPDPos;			/* IOCA Page Data Position*/
	public IMCELL pNext;

	
	IMCELL()			
	{
		u16XCOSet		= 0;
		u16YCOSet		= 0;
		u16XCSize		= 0;						
		u16YCSize		= 0;            					
		u16XFilSize		= 0;						
		u16YFilSize		= 0;						
		nIPDPos			= 0;						
		pNext			= null;		
	}
};
