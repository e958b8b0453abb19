/*
 * Holds X/Y units, defaulting to 2400, and extents, defaulting to 1.
 */
package com.lanlelio.viewer.mstech;

public class PTOCADESCRIPTOR
{
	public int u16XPUniVl = 2400, u16YPUniVl = 2400;
	public int nXPExtent = 1, nYPExtent = 1;
};
