/*
 * Writes a fixed-size font record to a stream: five four-byte integers, high byte first (height,
 * width, escapement, orientation, weight), then eight single bytes (italic, underline, strikeout,
 * charset, output precision, clip precision, quality, pitch and family), then a 32-byte face name
 * padded with zeros. Values come from the font and the table ht; a key absent from ht leaves its
 * field at its current value, so a reused object writes earlier values again.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class MSWriteNoteNOP {
	public int m_nHeight;
	public int m_nWidth;
	public int m_nEscapement;
	public int m_nOrientation;
	/**
	 * Written as 400 unless ht has a weight entry.
	 */
	public int m_nWeight = 400;
	public byte m_BItalic = 0;
	public byte m_BUnderline = 0;
	public boolean m_bisBold;
	public boolean m_bisItalic;
	public byte m_BStrikeout;
	public byte m_BCharset;
	public byte m_BOutPrecision;
	public byte m_BClipPrecision;
	public byte m_BQuality;
	public byte m_BPitch_Family;
	public String m_sFaceName;
	public Font font;
	public Hashtable ht;
	
	/**
	 * Leaves font and ht null; both must be set before update runs.
	 */
	MSWriteNoteNOP()
	{
		
	}
	public MSWriteNoteNOP(Font font, Hashtable ht) {
		this.font = font;
		this.ht = ht;
	}
	/**
	 * Fills the first four bytes of pu8IntRev high byte first, e.g. 0x01020304 gives 01 02 03 04.
	 */
	public void GetRevInt(byte[] pu8IntRev, int nNum) throws IOException
	{
		pu8IntRev[0] = (byte)((nNum & 0xff000000) >> 24);
		pu8IntRev[1] = (byte)((nNum & 0x00ff0000) >> 16);
		pu8IntRev[2] = (byte)((nNum & 0x0000ff00) >> 8);
		pu8IntRev[3] = (byte)(nNum & 0x000000ff);
	}
	public void update(OutputStream fos) throws IOException{
		
		try{
			byte[] nrevInteger = new byte[4];
			Toolkit.getDefaultToolkit().getFontMetrics(font);
			// Rounds to nearest: a 12-point font gives 12 / 0.7518797 = 15.96, plus 0.5, truncated
			// to 16.
			m_nHeight = (int)(font.getSize()/0.7518797f + .5); //Hard coded value: 0.7518797
			GetRevInt(nrevInteger, m_nHeight);
			fos.write(nrevInteger);
			m_nWidth = font.getSize();
			GetRevInt(nrevInteger, m_nWidth);
			fos.write(nrevInteger);
			if(ht.get("Escapement")!=null){
				m_nEscapement = Integer.parseInt(ht.get("Escapement").toString());
			}
			GetRevInt(nrevInteger, m_nEscapement);
			fos.write(nrevInteger);
			if(ht.get("Orientation")!=null){
				m_nOrientation = Integer.parseInt(ht.get("Orientation").toString());
			}
			GetRevInt(nrevInteger, m_nOrientation);
			fos.write(nrevInteger);
			if(ht.get(TextAttribute.WEIGHT)!=null){
				// Any weight value equal to WEIGHT_BOLD gives 700.
				if(TextAttribute.WEIGHT_BOLD.equals(ht.get(TextAttribute.WEIGHT)))
					m_nWeight = 700;
				else
					m_nWeight = 400;
			}
			GetRevInt(nrevInteger, m_nWeight);
			fos.write(nrevInteger);
			if(ht.get(TextAttribute.POSTURE)!=null){
				// Only an oblique posture gives 255; any other posture gives 0.
				if(ht.get(TextAttribute.POSTURE).equals(TextAttribute.POSTURE_OBLIQUE))
					m_BItalic = (byte)255;
				else
					m_BItalic = 0;
			}
			fos.write(m_BItalic);
			if(ht.get(TextAttribute.UNDERLINE)!=null){
				// UNDERLINE_ON gives 1; any other value is parsed as an integer and cast, keeping
				// its low eight bits, so 300 becomes 44.
				m_BUnderline = TextAttribute.UNDERLINE_ON.equals(ht.get(TextAttribute.UNDERLINE)) ? (byte)1
						: (byte)Integer.parseInt(ht.get(TextAttribute.UNDERLINE).toString());
			}
			fos.write(m_BUnderline);
			if(ht.get(TextAttribute.STRIKETHROUGH)!=null){
				Object strike = ht.get(TextAttribute.STRIKETHROUGH);
				m_BStrikeout = strike instanceof Boolean ? (byte)(((Boolean)strike).booleanValue() ? 1 : 0)
						: (byte)Integer.parseInt(strike.toString());
			}
			fos.write(m_BStrikeout);
			if(ht.get("CharSet")!=null){
				m_BCharset = (byte)Integer.parseInt(ht.get("CharSet").toString());
			}
			fos.write(m_BCharset);
			if(ht.get("OutPrecision")!=null){
				m_BOutPrecision = (byte)Integer.parseInt(ht.get("OutPrecision").toString());
			}
			fos.write(m_BOutPrecision);
			if(ht.get("ClipPrecision")!=null){
				m_BClipPrecision = (byte)Integer.parseInt(ht.get("ClipPrecision").toString());
			}
			fos.write(m_BClipPrecision);
			if(ht.get("Quality")!=null){
				m_BQuality = (byte)Integer.parseInt(ht.get("Quality").toString());
			}
			fos.write(m_BQuality);
			if(ht.get("PitchAndFamily")!=null){
				m_BPitch_Family = (byte)Integer.parseInt(ht.get("PitchAndFamily").toString());
			}
			fos.write(m_BPitch_Family);
			// getBytes uses the platform default charset, so the byte count can differ from the
			// name's character count.
			byte[] fontname = font.getFamily().getBytes();
			fos.write(fontname, 0, Math.min(fontname.length, 32));
			// A name longer than 32 bytes is cut to 32 bytes, so the record keeps its size.
			int nRemainingBytes = 32 - fontname.length;
			// A 10-byte name gets 22 zeros; a longer name makes the count negative and the loop is
			// skipped.
			for(int i=0; i<nRemainingBytes; i++)
				fos.write(0);		
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new IOException(e.toString(), e);
		}
	}
	public void updateNOP(OutputStream fos) throws IOException{
		update(fos);
	}
}
