/*
 * Pairs an int length with a color value, both starting at zero.
 */
package com.lanlelio.viewer.mstech;

public class DATA1
{
	public int  u16Length ;
	public short /*unsigned char*/ u8Color ;
	public DATA1()
	{
		u16Length = 0;
		u8Color = 0;
	}
};
