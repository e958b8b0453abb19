/*
 * Pairs a bitmap header with a color table whose single slot starts out null.
 */
package com.lanlelio.viewer.mstech;

public class BITMAPINFO
{
	BITMAPINFOHEADER bmiHeader;

	public RGBQUAD[] bmiColors = new RGBQUAD[1];
}
