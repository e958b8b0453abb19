/*
 * The void members named MaskAnnotation are ordinary methods rather than constructors; each sets
 * the inherited rectangle and page number.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Rectangle;

public class MaskAnnotation extends MSNote
{
	public void MaskAnnotation(){}

	public void MaskAnnotation(Rectangle r)
    {
		rect=r;
    }

	public void MaskAnnotation(Rectangle r,int pageNumber)
	{
		rect=r;
		m_nPageNo=pageNumber;
	}
}
