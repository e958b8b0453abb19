/*
 * Holds one image's size, bit depth, page total and Image, chained to the next through pNext.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.Image;

public class MSImageInfo {
	public int m_nWidth;
	public int m_nHeight;
	public int m_nBitsPerPixel;
	public int m_nTotalImages;
	public Image m_Image = null;
	public MSImageInfo pNext = null;
}
