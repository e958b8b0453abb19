/*
 * Places a PAGESEGMENT at an X/Y offset. Entries chain through pNext.
 */
package com.lanlelio.viewer.mstech;

public class PAGESEGPOINTER 
{
    int nXpsOset, nYpsOset = 0;
    PAGESEGMENT pPageSegment;
    PAGESEGPOINTER pNext;
    PAGESEGPOINTER()
    {
    	nXpsOset = 0;
    	pPageSegment = null;
    	pNext = null;
    }
};
