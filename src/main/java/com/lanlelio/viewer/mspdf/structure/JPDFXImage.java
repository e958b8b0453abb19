package com.lanlelio.viewer.mspdf.structure;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;

/**
 * This class represents the PDFImageXObject in PDF document.
 */

public class JPDFXImage
{
	//width of image
	private int m_iWidth;
	//height of image
	private int m_iHeight;
	//x location of image
	private int m_iXLoc;
	//y location of image
	private int m_iYLoc;
	//reference of image object
	private JPDFXImageObject m_Image;

	/**
	 * y is measured upward from the bottom edge. draw flips it, e.g. device height 800, y 100 and
	 * height 50 put the image top at 650.
	 */
	public JPDFXImage(int x, int y, int width, int height)
	{
		m_iXLoc = x;
		m_iYLoc = y;
		m_iWidth = width;
		m_iHeight = height;
	}

	public void setImageObject(JPDFXImageObject img)
	{
		m_Image = img;
	}

	public JPDFXImageObject getImageObject()
	{
		return m_Image;
	}

	/**Draw the image on the graphics
	 * @param g - Graphics object
	 * @param iHeight - height of graphics device
	 * @return point which tracks the offset on the device
	 */
	public Point draw(Graphics g, int iHeight)
	{
		//load image
		Image img = m_Image.getImage();

		//wait till image gets ready
		try
		{
			// MediaTracker needs a component, so a new Frame is used. It blocks until loading
			// ends; any failure is ignored and whatever has loaded is drawn.
			MediaTracker mt = new MediaTracker(new Frame());
			mt.addImage(img, 0);
			mt.waitForAll();
		}
		catch(Exception e)
		{
		}

		//draw the image
		g.drawImage(img, m_iXLoc,
				iHeight - m_iYLoc - m_iHeight,
				m_iWidth,
				m_iHeight,
				null);

		//there might be subsequent images drawn after this image
		return new Point(m_iXLoc + m_iWidth, m_iYLoc + m_iHeight);
	}

	public Image getImage()
	{
		return m_Image.getImage();
	}
}
