/*
 * Holds a width and height as cx and cy plus two self-typed links; all five constructors have
 * empty bodies, so cx and cy stay 0.
 */
package com.lanlelio.viewer.mstech;

public class MSSIZE
{
	long cx;
	long cy;
	MSSIZE	PSIZE = null;
	MSSIZE	LPSIZE = null;

	public MSSIZE()
	{                          	                	
	}

	public MSSIZE( int initCX, int initCY )
	{
		
	}

	public MSSIZE( MSSIZE initSize )
	{
		
	}
	
	public MSSIZE( MSPOINT initPt ) 
	{
		
	}

	public MSSIZE( long dwSize )
	{
		
	}	
};
