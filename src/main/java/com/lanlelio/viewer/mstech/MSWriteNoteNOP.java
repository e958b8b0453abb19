/*
 * Writes a font description as a fixed binary record: five big-endian 32-bit ints for height,
 * width, escapement, orientation and weight, then eight single bytes, then 32 bytes of face name.
 * Values come from the font and from the attribute table ht. The fields keep their values between
 * calls, so an attribute missing from ht reuses the previous value, or the initial one (weight
 * 400, other values 0). A face name of up to 32 bytes gives a 60-byte record.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class MSWriteNoteNOP  {

	public int m_nHeight,m_nWidth,m_nEscapement,m_nOrientation,m_nWeight=400;
	public  byte m_BItalic=0,m_BUnderline=0,m_BStrikeout,m_BCharset,m_BOutPrecision,m_BClipPrecision,m_BQuality,m_BPitch_Family;
	public boolean m_bisBold,m_bisItalic;
	public String m_sFaceName;
	public Font font;
	public Hashtable ht;
	
	/**
	 * Leaves font and ht null, so update fails until both are assigned.
	 */
	MSWriteNoteNOP()
	{
	}
	public MSWriteNoteNOP(Font font,Hashtable ht)
	{
		this.font=font;
		this.ht=ht;
	}
	
	/**
	 * Big-endian: 700 (0x2BC) becomes 00 00 02 BC; the array must hold at least 4 bytes.
	 */
	public void GetRevInt(byte[] pu8IntRev, int nNum) throws IOException
	{
		pu8IntRev[0] = (byte)((nNum & 0xff000000) >> 24);
		pu8IntRev[1] = (byte)((nNum & 0x00ff0000) >> 16);
		pu8IntRev[2] = (byte)((nNum & 0x0000ff00) >> 8) ;
		pu8IntRev[3] = (byte)((nNum & 0x000000ff)  ) ;
	}
	
	public void update(OutputStream fos) throws IOException
	{
		// Any failure, including a non-numeric attribute value, is reported as an IOException
		// and can leave a partly written record.
		try{
			byte[] nrevInteger=new byte[4];
			Toolkit tool=Toolkit.getDefaultToolkit();
			FontMetrics fm=tool.getFontMetrics(font);
			// Scales the point size with rounding, e.g. size 12 gives 15.96, plus 0.5 gives 16.
			m_nHeight=(int)((font.getSize()/0.7518797f)+0.5);
			GetRevInt(nrevInteger,m_nHeight);
			fos.write(nrevInteger);
			m_nWidth=font.getSize();
			GetRevInt(nrevInteger,m_nWidth);
			fos.write(nrevInteger);
			
			
			if(ht.get("Escapement")!=null)
			m_nEscapement= Integer.parseInt(ht.get("Escapement").toString());
			GetRevInt(nrevInteger,m_nEscapement);
			fos.write(nrevInteger);
			
			if(ht.get("Orientation")!=null)
				m_nOrientation=Integer.parseInt(ht.get("Orientation").toString());
			GetRevInt(nrevInteger,m_nOrientation);
			fos.write(nrevInteger);
			
			if(ht.get(TextAttribute.WEIGHT)!=null)
			{
				// Any weight other than bold, even a heavier one, is written as 400.
				if(TextAttribute.WEIGHT_BOLD.equals(ht.get(TextAttribute.WEIGHT)))
					m_nWeight=700;
				else
					m_nWeight=400;
			}
			GetRevInt(nrevInteger,m_nWeight);
			fos.write(nrevInteger);
			
			if(ht.get(TextAttribute.POSTURE)!=null)
			{
				// Only an oblique posture sets 255, and nothing resets it, so once set it stays
				// set on later calls.
				if(ht.get(TextAttribute.POSTURE).equals(TextAttribute.POSTURE_OBLIQUE))
					m_BItalic=(byte)255;
			}
			fos.write(m_BItalic);
		
			// UNDERLINE_ON maps to 1; any other value is parsed as a number and cut to its low
			// byte, e.g. 300 becomes 44.
			if(TextAttribute.UNDERLINE_ON.equals(ht.get(TextAttribute.UNDERLINE)))
				m_BUnderline=(byte)1;
			else if(ht.get(TextAttribute.UNDERLINE)!=null)
				m_BUnderline=(byte)Integer.parseInt(ht.get(TextAttribute.UNDERLINE).toString());
			
			fos.write(m_BUnderline);
			
			if(ht.get(TextAttribute.STRIKETHROUGH) instanceof Boolean)
				m_BStrikeout=(byte)(((Boolean)ht.get(TextAttribute.STRIKETHROUGH)).booleanValue()?1:0);
			else if(ht.get(TextAttribute.STRIKETHROUGH)!=null)
				m_BStrikeout=(byte)Integer.parseInt(ht.get(TextAttribute.STRIKETHROUGH).toString());
			fos.write(m_BStrikeout);
			
			if(ht.get("CharSet")!=null)
				m_BCharset=(byte)Integer.parseInt(ht.get("CharSet").toString());
			
			fos.write(m_BCharset);
			
			if(ht.get("OutPrecision")!=null)
				m_BOutPrecision=(byte)Integer.parseInt(ht.get("OutPrecision").toString());
			
			fos.write(m_BOutPrecision);
			
			if(ht.get("ClipPrecision")!=null)
				m_BClipPrecision=(byte)Integer.parseInt(ht.get("ClipPrecision").toString());
			fos.write(m_BClipPrecision);
			
			if(ht.get("Quality")!=null)
				m_BQuality=(byte)Integer.parseInt(ht.get("Quality").toString());
			fos.write(m_BQuality);
			
			if(ht.get("PitchAndFamily")!=null)
				m_BPitch_Family=(byte)Integer.parseInt(ht.get("PitchAndFamily").toString());
			fos.write(m_BPitch_Family);
			
			// getBytes uses the platform default charset, so the byte length can exceed the
			// character count.
			byte[] fontname = font.getFamily().getBytes();
			fos.write(fontname,0,Math.min(fontname.length,32));
			// A name longer than 32 bytes is cut to 32 bytes and written without padding.
			int nRemainingBytes = (32 - fontname.length);
			// Pads a shorter name with zeros to 32 bytes, e.g. a 5-byte name gets 27 zero bytes.
			for(int i=0; i< nRemainingBytes; i++)
				fos.write(0);
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			IOException ioe=new IOException(e.toString());
			ioe.initCause(e);
			throw ioe;
		}
	}
	
	public void updateNOP(OutputStream fos) throws IOException
	{
		update(fos);
	}
}
