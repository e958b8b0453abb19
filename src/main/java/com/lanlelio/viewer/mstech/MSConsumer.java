/*
 * Receives decoded pixels as a java.awt.image.ImageConsumer, or builds an image directly from a
 * Page buffer, and exposes the result as a BufferedImage or as raw bytes. Before production
 * starts, getDimensions or getDataOnly can restrict it to recording only the size or only the raw
 * pixel bytes. setDimensions and setColorModel may arrive in either order, and the buffer is
 * allocated once both are known. Progress and errors are signalled through jpgToICMonitor and
 * isDataDone, which the getters check before they return any data.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class MSConsumer implements ImageConsumer 
{
	/**
	 * Lock and flag holder shared with waiting readers. Every error path stores the Throwable in
	 * it and calls notifyAll, and completion paths notify it too.
	 */
	M_Object jpgToICMonitor = new M_Object();
	public int m_Width;
	public int m_Height;
	int[] m_data;
	byte[] m_UncompData;
	ColorModel m_ColorModel;
	BufferedImage m_BufImage;
	public boolean isDataDone;
	private boolean m_isIOCA;
	Page m_Page;
	IndexColorModel m_ICM;
	boolean m_isInverted;
	boolean m_isTif;
	byte[] r;
	byte[] g;
	byte[] b;
	/**
	 * Set by getDimensions and getDataOnly before production. They decide whether pixels are
	 * skipped, copied into m_UncompData, or written into m_BufImage.
	 */
	boolean m_isOnlyForDimensions;
	boolean m_isOnlyForData;
	boolean m_is24Bit;


	/**
	 * Builds the image synchronously from the page's ImageBuffer, using its ColorDepth and
	 * palette. Depths 4 and 8 get an inverted palette when isInvert is set.
	 */
	public MSConsumer(Object hPage,boolean isInvert, boolean isTif)
	{
		m_Page = (Page)hPage;
		m_ICM = m_Page.ICM;
		m_Width = m_Page.ImageWidth;
		m_Height = m_Page.ImageHeight;
		m_isInverted = isInvert;
		m_isTif = isTif;
		try
		{
			switch(m_Page.ColorDepth)
			{
			case 1:
				m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_BYTE_BINARY, m_ICM);
				break;
			case 4:
				if(m_isInverted)
				{
					r = new byte[16];
					m_ICM.getReds(r);
					this.g = new byte[16];
					m_ICM.getGreens(this.g);
					b = new byte[16];
					m_ICM.getBlues(b);
					// Bitwise NOT of a byte equals 255 minus its unsigned value, so this inverts
					// each palette entry in the same way as the 8-bit loop below.
					for(int i = 0; i < 16; i++)
					{
						r[i] = (byte)~r[i];
						this.g[i] = (byte)~this.g[i];
						b[i] = (byte)~b[i];
					}
					m_ICM = new IndexColorModel(4, 16, r, this.g, b);

				}
				m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_BYTE_BINARY, m_ICM);
				break;
			case 8:
				if(m_isInverted)
				{
					r = new byte[256];
					m_ICM.getReds(r);
					this.g = new byte[256];
					m_ICM.getGreens(this.g);
					b = new byte[256];
					m_ICM.getBlues(b);
					for(int i = 0; i < 256; i++)
					{
						// For example, the entry 0x30 becomes 255 − 48 = 207 (0xCF). Masking with
						// 0xff keeps the arithmetic unsigned.
						r[i] =(byte)((255 - (r[i] & 0xff)) & 0xff);
						this.g[i] =(byte)((255 - (this.g[i] & 0xff)) & 0xff);
						b[i] =(byte)((255 - (b[i] & 0xff)) & 0xff);
					}
					m_ICM = new IndexColorModel (8, 256, r, this.g, b);
				}
				m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_BYTE_INDEXED, m_ICM);
				break;
			}
			if(m_Page.ColorDepth==4)	//for 16 gray scale images
				{		
					// each pixel is stored in 4 bits; unpack to one byte per pixel
					byte[] data = new byte[m_Width*m_Height];
					try
					{
					int padding = 0;
					for(int j =0; j < m_Height; j++)
					{
						for(int i = 0; i < (m_Width + 1)/2; i++)
						{
							// Each packed byte holds two pixels, high nibble first; for example,
							// 0xAB unpacks to pixels 0x0A and 0x0B. Rows take (width + 1) / 2
							// bytes with no padding.
							data[j*m_Width + i*2] =(byte) (m_Page.ImageBuffer[i + j*((m_Width + 1)/2 + padding)] >> 4 & 0x0f);
							// For odd widths the low nibble of a row's last byte is skipped. For
							// example, width 5 uses 3 bytes per row but only 5 of their 6 nibbles.
							if(i != (m_Width + 1)/2 - 1 || m_Width%2 == 0)
								data[i*2+1 + j*m_Width] =(byte) (m_Page.ImageBuffer[i+ j*((m_Width + 1)/2+padding)] & 0x0f);
						}
					}
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						// a short image buffer leaves the remaining pixels empty
					}
					// The unpacked bytes, one per pixel, are written into the image and then
					// redrawn into a new binary image, which packs them with the 16-entry palette.
					WritableRaster wraster = m_BufImage.getRaster();
					wraster.setDataElements(0, 0, m_Width, m_Height, data);
					BufferedImage temp = new BufferedImage( m_Width, m_Height, BufferedImage.TYPE_BYTE_BINARY, m_ICM);
 					Graphics g = temp.getGraphics();
	                g.drawImage(m_BufImage,0,0,null);	
					m_BufImage = temp;
				}
			else if(m_Page.ColorDepth==24)
			{
				// Each pixel takes three consecutive buffer bytes in R, G, B order; for example,
				// bytes 0x10, 0x20 and 0x30 give 0x102030.
				m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_INT_RGB);
                int[] tempInt  = ((DataBufferInt)m_BufImage.getRaster().getDataBuffer()).getData();
                for(int i =0; i < tempInt.length; i++)
                    tempInt[i] = ((m_Page.ImageBuffer[3*i] & 0xff) << 16) | ((m_Page.ImageBuffer[3*i+1] & 0xff) << 8) | (m_Page.ImageBuffer[3*i+2] & 0xff);
			}
			else
			{
				// Covers depths 1 and 8, whose buffers are written as they are. When the image is
				// not inverted, it is also redrawn into a new indexed image using m_ICM.
				WritableRaster wraster = m_BufImage.getRaster();
				wraster.setDataElements(0, 0, m_Width, m_Height, m_Page.ImageBuffer);
				if(!m_isInverted)
				{
					BufferedImage temp = new BufferedImage( m_Width, m_Height, BufferedImage.TYPE_BYTE_INDEXED, m_ICM);
                    Graphics g = temp.getGraphics();
                    g.drawImage(m_BufImage,0,0,null);
                    m_BufImage = temp;
				}
			}
		}
		catch(Throwable e)
		{
			synchronized(jpgToICMonitor)
			{
				jpgToICMonitor.isJpegException = true;
				jpgToICMonitor.jpegException = e;
				jpgToICMonitor.notifyAll();
			}
		}
		// Runs after the try, whether or not it failed, so a waiter is woken and sees the jpeg
		// flag even after an error.
		synchronized(jpgToICMonitor)
		{
			jpgToICMonitor.notifyAll();
			jpgToICMonitor.jpeg = true;
		}
		isDataDone=true;
	}
	public MSConsumer(){}
	public MSConsumer(boolean isIOCA)
	{
		m_isIOCA = isIOCA;
	}
	public void getDimensions()
	{
		m_isOnlyForDimensions = true;
	}
	public void getDataOnly()
	{
		m_isOnlyForData = true;
	}
	/**
	 * In dimensions-only mode, records the size, marks the data as done and wakes waiters without
	 * allocating anything.
	 */
	public void setDimensions(int w,int h)
	{
		m_Width = w;
		m_Height = h;
		try
		{
			if(m_isOnlyForDimensions)
			{
				isDataDone = true;
				synchronized(jpgToICMonitor)
				{
					jpgToICMonitor.notifyAll();
				}
				return;
			}
			// The buffer is allocated here only if the colour model arrived first. A
			// DirectColorModel gets three bytes or one int per pixel, and any other model is cast
			// to IndexColorModel with one byte per pixel.
			if(m_ColorModel != null && m_BufImage == null && m_UncompData == null)
			{
				if(m_ColorModel instanceof DirectColorModel)
				{
					if(m_isOnlyForData)
						m_UncompData = new byte[m_Width*m_Height*3];
					else
						m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_INT_RGB);
				}
				else
				{
					if(m_isOnlyForData)
						m_UncompData = new byte[m_Width*m_Height];
					else
						m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_BYTE_INDEXED,(IndexColorModel)m_ColorModel);
				}
			}
		}
		catch(Throwable e)
		{
			synchronized(jpgToICMonitor)
			{
				jpgToICMonitor.isJpegException = true;
				jpgToICMonitor.jpegException = e;
				jpgToICMonitor.notifyAll();
			}
		}

	}

	/**
	 * This is the counterpart of setDimensions: it allocates only once a width is known and
	 * nothing has been allocated yet. A direct model also marks the consumer as 24-bit.
	 */
	public void setColorModel(ColorModel cm)
	{
		if(m_isOnlyForDimensions)
			return;
		try
		{
			m_ColorModel = cm;
			if(m_Width > 0 && m_BufImage == null && m_UncompData == null)
			{
				if(cm instanceof DirectColorModel)
				{
					m_is24Bit = true;
					if(m_isOnlyForData)
						m_UncompData = new byte[m_Width*m_Height*3];
					else
						m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_INT_RGB);
				}
				else
				{
					if(m_isOnlyForData)
						m_UncompData = new byte[m_Width*m_Height];
					else
						m_BufImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_BYTE_INDEXED,(IndexColorModel)cm);
				}
			}
		}
		catch(Throwable e)
		{
			synchronized(jpgToICMonitor)
			{
				jpgToICMonitor.isJpegException = true;
				jpgToICMonitor.jpegException = e;
				jpgToICMonitor.notifyAll();
			}
		}
	}

	public void setHints(int hints){}
	public void setProperties(Hashtable props){}
	/**
	 * Status 1 equals ImageConsumer.IMAGEERROR, and only that status wakes waiters and sets the
	 * jpeg flag. Every status marks the data as done.
	 */
	public void imageComplete(int status)
	{
		if(status == 1)
		{
			synchronized(jpgToICMonitor)
			{
				isDataDone = true;
				jpgToICMonitor.notifyAll();
				jpgToICMonitor.jpeg = true;
			}
		}
		isDataDone=true;
	}
	public void setPixels(int x,int y,int w,int h,ColorModel cm,byte[] data,int offset,int scan)
    {
		try
		{
			if(m_isOnlyForDimensions)
				return;
			if(m_isOnlyForData)
			{
				int count = 0;
				// Rows of the block are copied w bytes at a time from offset + row × scan to
				// baseoff + row × w.
				int baseoff = y*w+x;
				for(int row = 0; row < h; row++)
					System.arraycopy( data, offset + row*scan, m_UncompData, baseoff + row*w, w);
            }
            else
            {
                WritableRaster wraster = m_BufImage.getRaster();
                wraster.setDataElements(x, y, w, h, data);
            }
            // Completion is detected when the block ends at the last pixel. For example, in a 100
            // × 50 image, a final row delivered with y 49, w 100 and h 1 gives 4900 + 100 = 5000.
            if(y*w + w*h == m_Width*m_Height)
            {
                synchronized(jpgToICMonitor)
                {
                    isDataDone = true;
                    jpgToICMonitor.notifyAll();
                }
            }
                       
		}
		catch(Throwable e)
		{
			synchronized(jpgToICMonitor)
			{
				jpgToICMonitor.isJpegException = true;
				jpgToICMonitor.jpegException = e;
				jpgToICMonitor.notifyAll();
			}
		}

    }

	public void setPixels(int x,int y,int w,int h,ColorModel cm,int[] data,int offset,int scan)
		{
		try
		{
			if(jpgToICMonitor == null)
				jpgToICMonitor = new M_Object();
			m_is24Bit = true;
			if(m_isOnlyForDimensions)
				return;

			if(m_isOnlyForData)
			{
				// store each pixel as three bytes: red, green, blue
				int count = 0;
				// Each int pixel is split into red, green and blue bytes, three bytes per pixel,
				// with positions based on the block's width and origin.
				int baseoff = (y*w+x)*3;
				for(int row = 0; row < h; row++)
				for( int i = offset + row*scan; i < offset + row*scan + w; i++)
				{
					m_UncompData[baseoff+count++] = (byte)( ((data[i] >> 16) & 0xff));
					m_UncompData[baseoff+count++] = (byte)( ((data[i] >> 8) & 0xff));
					m_UncompData[baseoff+count++] = (byte)( ((data[i]) & 0xff));
				}
			}
			else
			{
                m_BufImage.setRGB(x, y, w, h, data, offset, scan);
			}
			if(y*w + w*h == m_Width*m_Height)
			{
				synchronized(jpgToICMonitor)
				{
					isDataDone = true;
					jpgToICMonitor.notifyAll();
				}
			}
				       
		}
		catch(Throwable e)
		{
			synchronized(jpgToICMonitor)
			{
				jpgToICMonitor.isJpegException = true;
				jpgToICMonitor.jpegException = e;
				jpgToICMonitor.notifyAll();
			}
		}
	}
	public boolean is24Bit()
	{
		return m_is24Bit;
	}
	/**
	 * Returns null until isDataDone is set, so callers must wait on the monitor or poll.
	 */
	public BufferedImage getBufferedImage()
	{
		if(isDataDone)
			return m_BufImage;
		return null;
	}
	public byte[] getData()
	{
		if(isDataDone)
			return m_UncompData;
		return null;
	}
	public ColorModel getColorModel()
	{
		return m_ColorModel;
	}

}
