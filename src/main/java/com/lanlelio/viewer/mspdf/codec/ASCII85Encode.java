/*
 * Encodes bytes as ASCII base-85 text. Each full group of four bytes is read as a big-endian
 * 32-bit value and written as five digits counted up from '!'. An all-zero group becomes the
 * single 'z', a final partial group becomes one digit more than its byte count, and the output
 * ends with the '~>' marker.
 */
package com.lanlelio.viewer.mspdf.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ASCII85Encode {

	private ByteArrayOutputStream byteArrayOutputStream = null;

	/**
	 * Powers of 85 from 85^0 to 85^4, indexed by digit position, so both loops peel off the most
	 * significant digit first.
	 */
	private final long[] ASCII85= {1, 85, 7225, 614125, 52200625};
	
	public ASCII85Encode() {
		byteArrayOutputStream = new ByteArrayOutputStream(1);
	}

	public byte[] encode(byte[] imageData) throws IOException {

		byteArrayOutputStream.reset();
		long word = 0;
		int padding = imageData.length % 4;
		
		byte ch;
		int j;
		byte bytes;
		for(int i=0;i<imageData.length/4;i++) {
			word = (((long)(0x000000FF & imageData[(i*4)]))<<24&0xFF000000);
			word += ((imageData[(i*4)+1]<<16)&0x00FF0000);
			word += ((imageData[(i*4)+2]<<8)&0x0000FF00);
			word += (imageData[(i*4)+3]&0x000000FF);

			if(word!=0) {
				for(j=4;j>=0;j--) {

					bytes = (byte)(word/ASCII85[j]);
					ch = (byte)(bytes+33);
					byteArrayOutputStream.write(ch);
					word %= ASCII85[j];
				}
			}else {
				byteArrayOutputStream.write(122);
			}
		}
		if(padding!=0) {

			word = 0;
			byte[] tempImageData = new byte[4];
			int counter=0;
			for(int i=(imageData.length - padding); i<imageData.length; i++) {
				tempImageData[counter] = imageData[i];
				counter++;
			}

			word = (((long)(0x000000FF & tempImageData[0]))<<24&0xFF000000);
			word += ((tempImageData[1]<<16)&0x00FF0000);
			word += ((tempImageData[2]<<8)&0x0000FF00);
			word += (tempImageData[3]&0x000000FF);
			
			// The missing tail bytes stay zero. With 2 leftover bytes, j runs 4, 3, 2 and writes
			// three digits.
			for(j=4;j>=4-padding;j--) {

				bytes = (byte)(word/ASCII85[j]);
				ch = (byte)(bytes+33);
				byteArrayOutputStream.write(ch);
				word %= ASCII85[j];
			}
		}
		byteArrayOutputStream.write(126);
		byteArrayOutputStream.write(62);
		
		return byteArrayOutputStream.toByteArray();
	}
}
