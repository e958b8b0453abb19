/*
 * Static entry point that opens a preview window for an image.
 */
package com.lanlelio.viewer.msthealth;

import java.awt.Image;

public class Tools
{
	public static void showImage(Image img)
	{
		new ShowImage(img);
	}
}
