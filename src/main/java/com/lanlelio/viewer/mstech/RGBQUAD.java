/*
 * Four bytes named blue, green, red and reserved, in that order.
 */
package com.lanlelio.viewer.mstech;

public class RGBQUAD
{
	byte rgbBlue, rgbGreen, rgbRed, rgbReserved;
};
