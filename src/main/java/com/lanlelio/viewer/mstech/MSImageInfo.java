/*
 * Plain data holder for an image's size, bits per pixel, image count and Image, chained to further
 * entries through pNext.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Image;

/**
 * Stores information about a page
 *
 */
public class MSImageInfo {

  public int m_nWidth;
  
  public int m_nHeight;
  
  public int m_nBitsPerPixel;
  
  public int m_nTotalImages;
  
  public Image m_Image = null;
  
  public MSImageInfo pNext = null;

  
}
