package com.lanlelio.viewer.msannotation;

public class PENSEGMENT {
	public int nTotPoints;
	public int nDeletedPoints;
	CREATENEWPOINT pPoints; /*a linked list of points*/
	float fStartX; /*coordinates of the starting point of this segment*/
	float fStartY;
	/*coordinates of the end point of this segment*/
	float fEndX;
	float fEndY;
	/**
	 * pNext and pPrevious make the segments a doubly linked list.
	 */
	PENSEGMENT pNext;
	PENSEGMENT pPrevious;

	public PENSEGMENT()
	{
		fStartX = 0;
		fStartY = 0;
		fEndX = 0;
		fEndY = 0;
		nTotPoints = 0;
		nDeletedPoints = 0;
		pPoints = null;
		pNext = null;
		pPrevious = null;
	}
	/**
	 * Drops this segment's points, then recurses down pNext one call per later segment. pPrevious
	 * links are left untouched.
	 */
	public void destruct()
	{
		if (pPoints != null)
		{
			pPoints = null;
		}
		if (pNext != null)
		{
			pNext.destruct();
			pNext = null;
		}
	}
}
