/*
 * Compresses bytes with a 9-bit LZW scheme that keeps each byte sequence as decimal text, three
 * digits per byte. Sequences are looked up in linked Dictionary lists, with the bucket chosen by
 * text length. compress extends the current sequence while it is known. Otherwise it emits the
 * known prefix's code through outputCode and adds the longer sequence as the next code, with 256
 * and 257 serving as clear and end codes.
 */
package com.lanlelio.viewer.mspdf.codec;

import java.io.ByteArrayOutputStream;

public class LZWCompression {

	private final int MAX_CODES = 512;
	/**
	 * 256 byte codes plus codes 256 and 257, so new sequences start at 258. Reaching MAX_CODES
	 * (512, the 9-bit limit) forces a clear.
	 */
	private final int INITIALCAPACITY = 258;
	ByteArrayOutputStream byteArrayOutputStream = null;
	private int nextCode;
	private int nextBit;
	private byte previousByte;
	private MSList [] msList;

	public LZWCompression(){
		byteArrayOutputStream  = new ByteArrayOutputStream(1);
		nextCode = INITIALCAPACITY;
		initializeDictionary();
	}

	/**
	 * Strings are decimal text with three digits per byte. Bucket n holds strings of length
	 * n+2, capped at 257, and single bytes fill buckets 0 and 1.
	 */
	private void initializeDictionary(){
		msList = null;
		msList = new MSList [INITIALCAPACITY];
		for(int i = 0; i < INITIALCAPACITY; i++){
			msList[i] = new MSList();
		}		

		Dictionary dictionary = new Dictionary();
		dictionary.setDictionary(0, "00");
		msList[0].list = dictionary;
		for (int i = 1; i < 100; i++){
			dictionary.next = new Dictionary();

			if(i < 10){
				dictionary.next.setDictionary(i, "0"+i);
			}else {
				dictionary.next.setDictionary(i, i+"");
			}
			dictionary = dictionary.next;
		}
		dictionary = new Dictionary();
		dictionary.setDictionary(100, "100");
		
		msList[1].list = dictionary;
		for (int i = 101; i < nextCode; i++){
			dictionary.next = new Dictionary();
			dictionary.next.setDictionary(i, i+"");
			dictionary = dictionary.next;
		}
	}

	private int searchDictionary(String string){
		int index = string.length()-2;
		if(index >= INITIALCAPACITY){
			index = INITIALCAPACITY - 1;
		}
		Dictionary dictionary = msList[index].list;

		while(dictionary != null){
			if(string.equalsIgnoreCase(dictionary.getValue())){
				return dictionary.getIndex();
			}
			dictionary = dictionary.next;
		}
		return -1;
	}

	public byte [] compress(byte [] imageData){
		String lastString   = "";
		String currentString = "";
		
		for(int i = 0; i < imageData.length; i++){
			String tempString = "";
			
			// Pad to three digits so every byte takes 3 characters, e.g. 7 becomes "007" and 200
			// stays "200".
			if((imageData[i] & 0x00FF) < 10){
				
				tempString+="0";
			}
			if((imageData[i] & 0x00FF) < 100){
				tempString+="0";
			}
			tempString += ((imageData[i] & 0x00FF)+"");
			currentString = lastString+tempString;
			int index = 0;
			// A single byte's three digits are its own code, so no lookup is needed.
			if(currentString.length() <= 3){
				
				index = Integer.parseInt(currentString);
			}else{
				
				index = searchDictionary(currentString);
			}
			
			// Example with input 7, 7. The first byte leaves lastString "007". The second makes
			// "007007", which is unknown, so code 7 is emitted, "007007" becomes code 258 and
			// matching restarts at "007".
			if(index < 0){
				
				if(lastString.length() <= 3){
					
					index = Integer.parseInt(lastString);
				}else{
					
					index = searchDictionary(lastString);	
				}
				outputCode(index);
				Dictionary dictionary = null;
				index = currentString.length() - 2;
				if(index >= INITIALCAPACITY){
					index = INITIALCAPACITY - 1;
				}
				dictionary = msList[index].list;
				if(dictionary != null){
					while(true){
						
						if(dictionary.next == null){
							
							dictionary.next = new Dictionary();
							dictionary.next.setDictionary(nextCode, currentString);
							break;
						}
						dictionary = dictionary.next;
					}
				}else{
					dictionary = new Dictionary();
					dictionary.setDictionary(nextCode, currentString);
					msList[index].list = dictionary;
				}
				
				nextCode++;
				lastString = tempString;
				
				if(nextCode == MAX_CODES){
					outputCode(256);
					nextCode = INITIALCAPACITY; 
					initializeDictionary();
				}
			}else {
				lastString = currentString;
			}
		}

		if(lastString.length() > 0){
			outputCode(lastString.length() <= 3 ? Integer.parseInt(lastString) : searchDictionary(lastString));
		}
		outputCode(257);
		byteArrayOutputStream.write(previousByte);
		// The table is dropped and the buffer is not reset, so each instance serves one compress
		// call; JPDFStream creates a new instance for each call.
		msList = null;
		return byteArrayOutputStream.toByteArray();
	}

	private void outputCode(int code){
		byte tempByte = 0;
		byte newByte   = 0;
		
		// Each call writes one full byte and keeps the code's low nextBit bits at the top of
		// previousByte. After eight codes those leftovers form a whole byte, flushed here.
		// Example: a first call with 257 writes 0x80 and keeps 0x80.
		if(nextBit == 8){
			byteArrayOutputStream.write(previousByte);
			previousByte = 0;
			nextBit = 0;
		}
		nextBit++;
		if(code > 255){
			tempByte = (byte)(code >>> nextBit);
			newByte = (byte)code;
		}else{
			newByte = (byte)code;
			tempByte = (byte)((newByte & 0xFF) >>> nextBit);
		}
		byteArrayOutputStream.write(previousByte | tempByte);
		previousByte = (byte)(((0xFF >>> (8-nextBit)) & (newByte & 0x00FF)) << (8-nextBit) & 0x00FF);
	}
}
