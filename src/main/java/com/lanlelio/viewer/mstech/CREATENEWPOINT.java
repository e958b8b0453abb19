/*
 * A node in a doubly linked list of points, with a deletion flag that starts out false.
 */
package com.lanlelio.viewer.mstech;

public class CREATENEWPOINT {
	public MSPOINT stPoint;
	public boolean bDeleted;
	public CREATENEWPOINT pNext;
	public CREATENEWPOINT pPrevious;	
	public CREATENEWPOINT()
	{	
		stPoint = new MSPOINT();
		bDeleted = false;
		pNext = null;
		pPrevious = null;
	}
};
