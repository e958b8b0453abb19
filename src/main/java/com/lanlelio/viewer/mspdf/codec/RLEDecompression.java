/*
 * Reverses PDF run-length encoding. A header of 0 to 127 copies the next header+1 bytes, 129 to
 * 255 repeats the next byte 257 minus header times (255 gives 2), and 128 ends the data. The
 * buffer is reset on each call.
 */
package com.lanlelio.viewer.mspdf.codec;

import java.io.ByteArrayOutputStream;

/*
 * Decompresses run-length encoded image data.
 */


public class RLEDecompression {

	private ByteArrayOutputStream byteArrayOutputStream = null;
	
	private final int REPEAT_BASE		= 257;
	private final int EOFMARKER		= 128;
	

	public RLEDecompression(){
		byteArrayOutputStream = new ByteArrayOutputStream();
	}

	public byte [] decompress(byte [] imageData){
		byteArrayOutputStream.reset();
		
		int counter = 0;
		// The final byte is never read as a header.
		while(counter < (imageData.length-1)){
			if((imageData[counter] & 0x00FF) == EOFMARKER){
				break;
			}
			byte readByte = imageData[counter++];

			if(readByte >= 0 && readByte < EOFMARKER){
				for(int i=0; i<(readByte+1); i++){
					byteArrayOutputStream.write(imageData[counter++]);
				}
			}else{
				int length = REPEAT_BASE - (readByte&0x00FF);
				for(int i=0; i<length; i++){
					byteArrayOutputStream.write(imageData[counter]);
				}
				counter++;
			}
		}
		return byteArrayOutputStream.toByteArray();
	}
}
