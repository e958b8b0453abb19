/*
 * Node in a doubly linked list of pen segments, holding a chain of points and start and end
 * coordinates.
 */
package com.lanlelio.viewer.mstech;

public class PENSEGMENT
{
	public int 				nTotPoints;
	public int 				nDeletedPoints;
	public CREATENEWPOINT 	pPoints;
	float fStartX, fStartY, fEndX, fEndY;
	public PENSEGMENT    	pNext;
	public PENSEGMENT     	pPrevious;

	public PENSEGMENT()
	{
		fStartX = fStartY = fEndX = nTotPoints = nDeletedPoints = 0;
		fEndY = 0;
		pPoints = null;        
		pNext = pPrevious = null;
	}
	/**
	 * Drops pPoints and recursively destructs every following segment. pPrevious is left
	 * untouched.
	 */
	public void destruct()
	{
		if(pPoints != null) pPoints = null;
		if(pNext != null) { pNext.destruct(); pNext = null; }
	}
};
