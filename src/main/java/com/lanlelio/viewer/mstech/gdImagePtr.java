/*
 * Holds image size, color and transparency values and a 256-entry int array.
 */
package com.lanlelio.viewer.mstech;

public class gdImagePtr {
	
	int sx, sy;
	int colorsTotal;
	int open[] =null;
	int transparent;
	int interlace;
	
	public gdImagePtr()
	{
	   open = new int[256];
	   
	}
	

}
