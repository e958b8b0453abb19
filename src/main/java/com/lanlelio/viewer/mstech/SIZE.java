/*
 * Holds two integer sizes and two SIZE references, initially null.
 */
package com.lanlelio.viewer.mstech;

class SIZE
{
	int cx, cy;
	SIZE        PSIZE = null;
	SIZE        LPSIZE = null;
	
	public SIZE()
	{
	}
}
