/*
 * Builds an AWT Image for an image object, either by decoding encoded bytes through the Toolkit or
 * from raw samples given with a size, an optional palette and a color-space name. The raw path
 * picks an RGB, gray, one-bit or 8-bit indexed BufferedImage, checks that the sample array is long
 * enough and fills the raster. getImage returns null before any populate call.
 */
package com.lanlelio.viewer.mspdf.structure;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;

/**
 * This class represents the object value image in PDF document.
 */

public class JPDFXImageObject
{
	//Image instance
	private Image m_Image;
	//reference of Image Object
	private int m_iObjectNumber;
	//whether it is a buffered image
	private boolean m_isBufferedImage;
	//whether it is populated properly
	private boolean m_isPopulated;

	public void populate(int width, int height,IndexColorModel icm,
			String Colorsp,byte[] imagedata)
	{
		m_isPopulated = true;
		if(width <= 0 || height <= 0)
			throw new IllegalArgumentException("Invalid image size: " +
					width + "x" + height);
		if(icm == null)
		{
			// Without a palette, any color-space name lacking "Gray" is read as 3 bytes per pixel,
			// and Colorsp must not be null.
			if(Colorsp.indexOf("Gray") == -1)
			{
				checkDataLength(imagedata, (long)width * height * 3);
				m_Image =
						new BufferedImage(width, height,
								BufferedImage.TYPE_INT_RGB);
				int[] data =
						((DataBufferInt)((BufferedImage)m_Image).
								getRaster().getDataBuffer()).getData();
				int i = 0, count=0;
				// Each byte is masked after shifting to drop sign extension, so bytes 0x12, 0x34,
				// 0x56 give 0x123456.
				for (i = 0; i < data.length;)
				{
					data[i++] =
							((imagedata[count++] << 16) & 0xff0000) |
							((imagedata[count++] << 8) & 0xff00) |
							(imagedata[count++] & 0xff);
				}
			  	// The RGB raster is int-backed, so it must skip the byte copy at the end.
			  	return;
			}
			else
			{
				checkDataLength(imagedata, (long)width * height);
				m_Image =
						new BufferedImage(width, height,
								BufferedImage.TYPE_BYTE_GRAY);
			}
		}
		else
		{
			// A required length of 0 rejects only null data.
			checkDataLength(imagedata, 0);
			// A two-entry palette whose data is not one byte per pixel is read as one bit per
			// pixel with rows padded to whole bytes. Width 10 and height 4 need (17/8)*4 = 8
			// bytes.
			if(icm.getMapSize() == 2 && imagedata.length != ((long)width*height))
			{
				checkDataLength(imagedata, ((width + 7L) / 8) * height);
				m_Image =
						new BufferedImage(width, height,
								BufferedImage.TYPE_BYTE_BINARY,icm);
			}
			else
			{
				checkDataLength(imagedata, (long)width * height);
				m_Image =
						new BufferedImage(width, height,
								BufferedImage.TYPE_BYTE_INDEXED,icm);	
			}
		}
		byte[] data = ((DataBufferByte)((BufferedImage)m_Image).
				getRaster().getDataBuffer()).getData();
		// The checks above guarantee at least the raster's length of bytes, and any extra bytes
		// are ignored.
		System.arraycopy(imagedata,0,data,0,data.length);
	}

	/**
	 * The caller computes the required count as a long, so width*height*3 cannot overflow before
	 * the comparison.
	 */
	private static void checkDataLength(byte[] imagedata, long required)
	{
		if(imagedata == null || imagedata.length < required)
			throw new IllegalArgumentException(
					"Image data is shorter than the image size");
	}

	public void populate(byte[] imagedata)
	{
		// Toolkit images load asynchronously, so the pixels may not be ready when this returns.
		m_Image = Toolkit.getDefaultToolkit().createImage(imagedata);
		m_isPopulated = true;
	}

	public JPDFXImageObject(int objectID)
	{
		m_iObjectNumber = objectID;
	}

	public int getObjectID()
	{
		return m_iObjectNumber;
	}

	public void setObjectID(int id)
	{
		m_iObjectNumber = id;
	}

	public boolean isPopulated()
	{
		return m_isPopulated;
	}

	public Image getImage()
	{
		return m_Image;
	}
}
