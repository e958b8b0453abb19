/*
 * Holds four long edges and a self-typed PRECT link, but no constructor or method here reads or
 * writes them. The edges stay 0, Width and Height return 0, and every boolean method returns true
 * whatever its arguments. The default constructor builds a local MSPOINT and discards it.
 */
package com.lanlelio.viewer.mstech;

public class MSRECT
{
	long left;
	long top;
	long right;
	long bottom;
	MSRECT	PRECT = null;
	public MSRECT()
	{         	                         
	    
	    MSPOINT point1 = new MSPOINT();
	}

	/**
	 * The four coordinates are not stored; the copy and point-based constructors below likewise
	 * leave every edge at 0.
	 */
	public MSRECT(int l, int t, int r, int b)
	{             	                	
		
	}
	
	public MSRECT( MSRECT srcRect)
	{
		
	}

	public MSRECT( MSPOINT point, MSSIZE size)
	{
		
	}

	public MSRECT( MSPOINT topLeft, MSPOINT bottomRight)
	{
		
	}

	public int Width()
	{           
		return 0;   
	}
		
	public int Height()
	{      
		return 0;   
	}

	private void SwapLeftRight()
	{      
		
	}
	
	private static void SwapLeftRight(MSRECT lpRect)
	{       
		
	}
		
	/**
	 * Returns true even for a rect built with nonzero coordinates, since those are never kept.
	 */
	private boolean IsRectEmpty()
	{
		return true;
	}

	private boolean IsRectNull()
	{
		return true;
	}

	private boolean PtInRect(MSPOINT point)
	{
		return true;
	}

	private void SetRect(int x1, int y1, int x2, int y2)
	{ 
		                    			
	}
		
	private void SetRect(MSPOINT topLeft, MSPOINT bottomRight)
	{ 
		                    			
	}

	private void SetRectEmpty()
	{ 
		                    			
	}

	private void CopyRect(MSRECT lpSrcRect)
	{            		
		
	}
	
	private boolean EqualRect(MSRECT lpRect)
	{
		return true;
	}

	/**
	 * Every resize, offset and normalize method here has an empty body and changes no field.
	 */
	private void InflateRect(int x, int y)
	{              		
	}

	private void InflateRect(MSSIZE size)
	{              	
		//Do nothing	
	}

	private void InflateRect(MSRECT lpRect)
	{              			
			
	}

	private void InflateRect(int l, int t, int r, int b)
	{                        			
		//Do nothing
	}

	private void DeflateRect(int x, int y)
	{              				
		        	
	}
		
	private void DeflateRect(MSSIZE size)
	{              			
		   		
	}
	
	private void DeflateRect(MSRECT lpRect)				
	{              		
		//Do nothing
	}
		
	private void DeflateRect(int l, int t, int r, int b)
	{                        			
		//Do nothing
	}
	
	private void OffsetRect(int x, int y)
	{            			
		//Do nothing	
	}

	private void OffsetRect(MSSIZE size)
	{           		
		//Do nothing
	}

	private void OffsetRect(MSPOINT point)
	{         		
		//Do nothing
	}
		
	private void NormalizeRect()
	{  
		//Do nothing		
	}

	/**
	 * Returns true without writing to either argument or to this rect's fields.
	 */
	private boolean IntersectRect(MSRECT lpRect1, MSRECT lpRect2)
	{ 
		   		
		return true;
	}

	private boolean UnionRect(MSRECT lpRect1, MSRECT lpRect2)
	{        
		   	
		return true;
	}

	private boolean SubtractRect(MSRECT lpRectSrc1, MSRECT lpRectSrc2)
	{ 
		   		
		return true;
	}
};
