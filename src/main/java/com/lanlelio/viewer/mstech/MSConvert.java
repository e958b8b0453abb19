package com.lanlelio.viewer.mstech;

import java.io.InputStream;

public class MSConvert {

	/**
	 * Reads every byte reported as available and returns false at the first byte that is not
	 * printable ASCII, tab, CR or LF. Any exception returns true.
	 */
	public boolean IsTextFile(InputStream inputStream)
	{	
		try
		{ 		
			if(inputStream==null)
				return false;
			int nSize = inputStream.available();
			
			for(int i=0;i<nSize;i++)
			{
				byte u8Byte = (byte)inputStream.read();
				
				// control characters other than CR, LF and tab, or non-ASCII bytes, mean a binary file
				if( u8Byte < 0x20 &&
					u8Byte != 0x0D &&
					u8Byte != 0x0A &&
					u8Byte != 0x09 ||
					u8Byte > 0x7F)
				{
					inputStream.skip(-(i+1));
					return false;
				}
			}
			inputStream.skip(-nSize);
		}catch(Exception exp)
		{
			return true;
		}
		return true; 
	}
	
}
