package com.lanlelio.viewer.mspdf.codec;

import java.io.ByteArrayOutputStream;

/*
 * Encodes a byte array using PDF run-length encoding.
 */

public class JPDFRLEEncoder{
	/**
	 * Headers 0..127 copy the next header+1 bytes, 129..255 repeat the next byte 257-header times,
	 * and 128 ends the data. Runs are capped at 128.
	 */
	public static byte [] encode(byte [] data){
		ByteArrayOutputStream bos = new ByteArrayOutputStream ();
		int header = 0;
		int len = 0;
		int olen = 0;
		int j = 0;
		while(j < data.length){
			runs: {
			// Reading past the last byte throws. The catch ends the scan with the counts reached
			// so far.
			try{
			olen = 1;
			// determine length of repeatability
			if(data[j++] == data[j]){
				len = 2;
				do{
					if(data[j++] != data[j]){
						break runs;
					}
				}while(++len != 128);
				j++;
			}else{
				olen = 2; 
				do{
					if(data[j++] == data[j]){
						break runs;
					}
				}while(++olen != 128);
				j++;
			}
			}catch(Exception e){
				
			}
			}
			if(len <= 1){ // No run of similar bytes, write a literal run
				header = olen - 1;
				bos.write(header);
				for(int i = olen; i > 0; i--){
					bos.write(data[j - i]);
				}
			}else{ // Write a repeated run
				// E.g. a run of 3 gives header 254, and a run of 128 gives 129.
				header = 257 - len;
				bos.write(header);
				bos.write(data[j - 1]);
			}
			olen = 0;
			len = 0;
		}
		try{
			bos.write(128);
			bos.flush();
			bos.close();
		}catch(Exception e){
			
		}
		return bos.toByteArray();
	}
}
