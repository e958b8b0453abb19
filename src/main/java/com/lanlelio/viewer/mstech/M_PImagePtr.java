/*
 * Plain holder of five integer fields, all starting at zero, with no behaviour.
 */
package com.lanlelio.viewer.mstech;

public class M_PImagePtr {

	public int sx=0,sy=0,colorsTotal=0,interlace=0,transparent=0;
	
	public M_PImagePtr()
	{
		
	}
	
}
