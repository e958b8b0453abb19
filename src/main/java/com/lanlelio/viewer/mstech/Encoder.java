/*
 * Abstract base for encoders that write to an output stream from either an IFD block or a buffered
 * image. Subclasses implement encode, which returns a boolean.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public abstract class Encoder 
{
	IFDBLOCK m_IFDBlock;
	OutputStream m_OutputStream;
	BufferedImage m_bi;

	public Encoder(IFDBLOCK IFD, OutputStream output) 
	{
		m_IFDBlock = IFD;
		m_OutputStream = output;
	}
	
	public Encoder(BufferedImage bi, OutputStream output) 
	{
		m_bi = bi;
		m_OutputStream = output;
	}

	
	public abstract boolean encode();
	
}
