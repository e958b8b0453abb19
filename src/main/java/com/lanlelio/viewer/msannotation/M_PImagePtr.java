/*
 * Holds image size and color attributes, all zeroed by the constructor.
 */
package com.lanlelio.viewer.msannotation;

public class M_PImagePtr
{
	public int	sx;
	public int	sy;
	
	public int colorsTotal;
	public int interlace;
	public int transparent;

	public M_PImagePtr()
	{
		sx=0;sy=0;colorsTotal=0;interlace=0;transparent=0;
	}
}
