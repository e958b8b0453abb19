package com.lanlelio.viewer.mspdf.util;

import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class deals with some constants used in the PDF document.
 */

public class JPDFConstants
{
	//Object types used in the package
	public static final int PDF_IMAGE_OBJECT = 1;
	public static final int PDF_STRING_OBJECT = 2;
	public static final int PDF_LINE_OBJECT = 3;

	//Constants
	public static final int G3_COMPRESSION = 3;
	public static final int G4_COMPRESSION = 4;
	public static final int FLATE_COMPRESSION = 5;
	public static final int JPEG_COMPRESSION = 6;
	public static final int RLE8_COMPRESSION = 7;
	public static final int LZW_COMPRESSION = 8;
	public static final int ASCII85_COMPRESSION = 9;
	public static final int ASCIIHEX_COMPRESSION = 10;
	public static final int NO_COMPRESSION = 11;

	/**
	 * These defaults are static, so setEncodingType changes them for every later caller.
	 */
	private static int m_iBinaryCompression = G4_COMPRESSION;
	private static int m_iGrayCompression = FLATE_COMPRESSION;
	private static int m_iIndexedCompression = RLE8_COMPRESSION;
	private static int m_iRGBCompression = JPEG_COMPRESSION;

	private static final int FILE_G4_COMPRESSION = 0x82;
	private static final int FILE_G3_COMPRESSION = 0x80;
	private static final int FILE_G31_COMPRESSION = 0x81;
	private static final int FILE_JPEG_COMPRESSION = 0x83;
	private static final int FILE_ABIC1_COMPRESSION = 0x10;
	private static final int FILE_NOCOMPRESSION_COMPRESSION = 0x03;
	private static final int FILE_ABIC2_COMPRESSION = 0x08;
	private static final int FILE_G4_2_COMPRESSION = 0x01;
    
	public static final int Tiff_NO_COMPRESSION = 1;
	public static final int Tiff_LZW_COMPRESSION = 5;
    
	/**
	 * Maps file compression codes and BufferedImage type constants (1 RGB, 10 gray, 12 binary, 13
	 * indexed) to encoding codes. Unknown types give 0, the same value an "UNCOMP" setting yields.
	 */
	public static int getDefaultEncodingCode(int type)
	{
		switch(type)
		{
		case FILE_G3_COMPRESSION:
		case FILE_G31_COMPRESSION:
			return G3_COMPRESSION;
		case FILE_G4_COMPRESSION:
			return G4_COMPRESSION;
		case FILE_JPEG_COMPRESSION:
			return m_iRGBCompression;
		case FILE_ABIC1_COMPRESSION:
		case FILE_ABIC2_COMPRESSION:
			return FLATE_COMPRESSION;
		//BufferedImage image types
		case BufferedImage.TYPE_BYTE_BINARY:
			return m_iBinaryCompression;
		case FILE_NOCOMPRESSION_COMPRESSION:
			return NO_COMPRESSION;
		case BufferedImage.TYPE_BYTE_GRAY:
			return m_iGrayCompression;
		case BufferedImage.TYPE_BYTE_INDEXED:
			return m_iIndexedCompression;
		case BufferedImage.TYPE_INT_RGB:
			return m_iRGBCompression;
		default: return 0;
		}
	}

	/**
	 * Keys are TIFF compression tag values: 1 none, 3 G3, 4 G4, 5 LZW, 6 JPEG.
	 */
	public static int getDefaultEncodingCode_Tiff(int type)
	{
		switch(type)
		{
		case 3:
			return G3_COMPRESSION;
		case 4:
			return G4_COMPRESSION;
		case Tiff_LZW_COMPRESSION:
			return LZW_COMPRESSION;
		case 6:
			return m_iRGBCompression;
		case Tiff_NO_COMPRESSION:
			return NO_COMPRESSION;
		default: return 0;
		}
	}

	public static String getDefaultEncodingString(int type)
	{
		switch(type)
		{
		case FLATE_COMPRESSION:  return "/FlateDecode\n";
		case JPEG_COMPRESSION:   return "/DCTDecode\n";
		case RLE8_COMPRESSION:   return "/RunLengthDecode\n";
		case LZW_COMPRESSION:    return "/LZWDecode\n";
		case G3_COMPRESSION:
		case G4_COMPRESSION:     return "/CCITTFaxDecode\n";
		case NO_COMPRESSION:      return "/FlateDecode\n";
		default: return null;
		}
	}

	public static String getDecodeParams(int type,int width,int height)
	{
		switch(type)
		{
		// In CCITTFaxDecode, K 0 selects one-dimensional G3 and K -1 selects G4.
		case G3_COMPRESSION:     return "/DecodeParms << /K 0 /Columns "+width+
				" /Rows "+height+" >>\n";
		case G4_COMPRESSION:     return "/DecodeParms << /K -1 /Columns "+width+
				" /Rows "+height+" >>\n";
		case LZW_COMPRESSION:    return "/DecodeParms << /EarlyChange 1 >>\n";		
		default: return "";
		}
	}

	/**Get value for the specified string
	 * @param contents - contents
	 * @param field - field name
	 * @return value
	 */
	public static String getValue(String contents,String field)
	{
		return getValue(contents,field,0);
	}

	/**Get value for the specified string
	 * @param contents - contents
	 * @param field - field name
	 * @return value
	 */
	public static String getValue(String contents,String field,int offset)
	{
		byte[] value = getValue(contents.getBytes(),field.getBytes(),offset);
		if(value == null) return null;
		return new String(value);
	}

	/**Get value for the specified string
	 * @param contents - contents
	 * @param field - field name
	 * @return value
	 */
	public static byte[] getValue(byte[] contents,byte[] field,int offset)
	{
		// Finds the first occurrence of field at or after offset and reads the value after it,
		// skipping spaces, CRs and LFs. The first byte picks the end mark: ']' for arrays, ')' for
		// strings, balanced '>' for dictionaries. Names and bare values end at a space followed by
		// '/' or at a line end. The result keeps the opening bracket but not a closing ']' or ')'.
		offset = getFieldOffset(contents,offset,field);
		if(offset == -1) return null;
		offset = offset + field.length;

		if(offset >= contents.length) return null;
		int i = 0, markCount = 0,cPointer = 0;
		boolean getLineEnd = false;
		//skip leading spaces and line ends
		byte b;
		for(;;)
		{
			b = contents[offset+i];
			if((b == 32) || //A space
					(b == 10) || //A line feed
					(b == 13)) //a carriage return
			{

				i++;
				continue;
			}
			break;
		}

		cPointer = offset+i;
		byte endMark = 0;

		if(b == 47) //This is an Identifier
		{
			endMark = 32; //space
			getLineEnd = true;
		}
		else if(b == 91) //This is an Array
			endMark = 93;
		else if(b == 40) //This is a String
			endMark = 41;
		else if(b == 60) //This is a Dictionary
			endMark = 62;
		else
		{
			endMark = 32;
			getLineEnd = true;
		}

		for(;;)
		{
			if((b == 10) || //A line feed
					(b == 13)) //a carriage return
			{
				if(getLineEnd)
				{
					break;
				}
			}

			if(b == endMark)
			{

				if(endMark == 62)
				{
					markCount--;
					if(markCount == 0)
					{
						i++;
						break;
					}
				}
				else if(endMark == 32)
				{
					//see if next char is / then break
					if(contents[offset+i+1] == 47)
						break;
				}
				else
					break;
			}
			i++;
			if((offset+i) >= contents.length)
			{
				break;
			}
			b = contents[offset+i];

			if(endMark == 62)
				if(b == 60) markCount++;
		}
		//length of the value, not counting the skipped leading spaces and line ends
		i -= cPointer - offset;
		// Names and bare values that form a reference keep only the object number, e.g. "12 0 R"
		// becomes "12". The space checked before 'R' guarantees the inner loop finds a space.
		if(endMark == 32)
		{
			// An empty value gives null.
			if(i == 0) return null;
			byte[] tempValue = new byte[i];
			System.arraycopy(contents,cPointer,tempValue,0,i);


			i = 0;
			while(i < tempValue.length)
			{
				if(tempValue[i++] == 82) //'R'
				{
					if(((i-1) > 2) && (tempValue[i-2] == 32)) //a reference: keep only the object number
					{
						i = 0;
						while(true)
						{
							b = tempValue[i];
							if((b == 32))
							{
								byte[] tt = new byte[i];
								System.arraycopy(tempValue,0,tt,0,i);
								return tt;
							}
							i++;
						}
					}
				}
			}
			return tempValue;
		}
		if(i == 0) return null;
		byte[] tempValue = new byte[i];
		System.arraycopy(contents,cPointer,tempValue,0,i);
		return tempValue;
	}

	/**
	 * @param dataStream
	 * @param startOffset
	 * @param field
	 * @return
	 */
	public static int getFieldOffset(final byte[] dataStream,int startOffset,
			final byte[] field)
	{
		// Returns the index of the first byte of the first match at or after startOffset, or -1.
		// For example, field "/K" in "x /K 0" gives 2. startOffset must not exceed the array
		// length, and field must not be empty.
		int fieldOffset = -1;
		int gotChar = 0,i = 0;
		for(byte b;startOffset != dataStream.length;startOffset++)
		{
			b = dataStream[startOffset];
			if(b == field[i])
			{
				i++;
				gotChar++;
				if(gotChar == field.length)
				{
					// For example, a 2-byte match completed at index 3 starts at 3 - 2 + 1 = 2.
					fieldOffset = startOffset - gotChar +1;
					break;
				}
			}
			else
			{
				gotChar = 0;
				i = 0;
			}
		}
		return fieldOffset;
	}
        

	/**
	 * @param dataStream
	 * @param p
	 * @return Value In a String Format Returning the value for array value
	 */
	public static String readAString(byte[] dataStream,final int p)
	{
		// Returns the bytes from p up to, but not including, the first CR or LF, or up to the end.
		// Uses the default charset.
		byte[] data = null;
		int pt = p;
		for(byte b;pt != dataStream.length;pt++)
		{
			b = dataStream[pt];
			if((b == 10) || //A line feed
					(b == 13)) //A carriage return
				break;
		}
		data = new byte[(pt-p)];
		System.arraycopy(dataStream,p,data,0,data.length);
		return new String(data);
	}

	/**
	 * Set offset to the next line
	 * @param dataStream
	 * @param offset
	 * @return
	 */
	public static int gotoNextLine(final byte[] dataStream,int offset)
	{
		// Returns the offset just past the first line end. Any two-byte pair of CR/LF counts as
		// one line end, e.g. "ab\r\ncd" from 0 gives 4. Gives the array length if no line end
		// follows.
		byte b;
		while(offset < dataStream.length)
		{
			b = dataStream[offset++];
			if((b == 13) || //A carriage return
					(b == 10)) //A line feed
			{
				if(offset < dataStream.length)
				{
					b = dataStream[offset];
					if((b == 13) || //A carriage return
							(b == 10)) //A line feed
						offset++;
				}
				break;
			}
		}
		return offset;
	}

	/**
	 * Parse and get integer value
	 * @param value
	 * @return
	 */
	public static int getIntNumber(String value)
	{
		// Only the first space-separated token is parsed, so "12 0 R" gives 12. Null, blank or
		// unparsable input gives -1, which a parsed "-1" also gives.
		if(value == null) return -1;
		value = value.trim();
		StringTokenizer st = new StringTokenizer(value, " ", false);
		if(!st.hasMoreTokens()) return -1;
		int number = 0;
		try
		{
			number = Integer.parseInt(st.nextToken());
		}
		catch(NumberFormatException nfe)
		{
			number = -1;
		}
		return number;
	}

	/**
	 * Parse and get long value
	 * @param value
	 * @return
	 */
	public static long getLongNumber(String value)
	{
		// The whole trimmed string must be one number; unlike getIntNumber it is not split into
		// tokens.
		if(value == null) return -1;
		value = value.trim();
		long number = 0;
		try
		{
			number = Long.parseLong(value);
		}
		catch(NumberFormatException nfe)
		{
			number = -1;
		}
		return number;
	}

	/**
	 * Parse and get double value
	 * @param value
	 * @return
	 */
	public static double getDoubleNumber(String value)
	{
		if(value == null) return Double.NaN;
		double number = 0.0;
		try
		{
			number = Double.parseDouble(value);
		}
		catch(NumberFormatException nfe)
		{
			number = Double.NaN;
		}
		return number;
	}

	/**Test for a reference
	 * @param value
	 * @return
	 */
	public static boolean isReference(String value)
	{
		// True when the first three tokens are an int, an int and "R". A leading "[" drops two
		// characters; a leading "<<" drops three plus the key up to the next space. For example
		// "<< /Font 5 0 R" gives true. Null or short input lands in the catch and gives false.
		try
		{
		if(value.startsWith("["))
			value = value.substring(2);

		if(value.startsWith("<<"))
		{
			value = value.substring(3);
			int index = value.indexOf(" ");
			value = value.substring(index+1);
		}

			StringTokenizer tokens = new StringTokenizer(value," ",false);
			String val = tokens.nextToken();
			Integer.parseInt(val);
			val = tokens.nextToken();
			Integer.parseInt(val);
			val = tokens.nextToken();
			if(!val.equals("R"))
				return false;
		}catch(Exception e)
		{return false;}
		return true;
	}

	/**default encoding applied
	 * @param filter
	 * @return
	 */
	public static int getDefaultEncoding(String filter,String decodeParam)
	{
		// A missing K or K "0" gives G3; any other K gives G4. An unknown filter gives -1, unlike the 0 from the
		// code lookups.
		if(filter.equals("/CCITTFaxDecode"))
		{
			String val = (decodeParam == null) ? null : getValue(decodeParam,"K");
			if((val == null) || val.equals("0"))
				return G3_COMPRESSION;
			else
				return G4_COMPRESSION;
		}
		else if(filter.equals("/FlateDecode"))
			return FLATE_COMPRESSION;
		else if(filter.equals("/DCTDecode"))
			return JPEG_COMPRESSION;
		else if(filter.equals("/RunLengthDecode"))
			return RLE8_COMPRESSION;
		else if(filter.equals("/LZWDecode"))
			return LZW_COMPRESSION;
		else if(filter.equals("/ASCII85Decode"))
			return ASCII85_COMPRESSION;
		else if(filter.equals("/ASCIIHexDecode"))
			return ASCIIHEX_COMPRESSION;
		else
			return -1;
	}

	/**Parse the given string to get array and the elements in it
	 * @param value
	 * @return
	 */
	public static int[] getArray(String value,int count)
	{
		// With count 0, one element is counted per token starting with "R\n", so every reference
		// must end in R followed by a newline. For example "[\n5 0 R\n6 0 R\n]" gives {5, 6}. Only
		// object numbers are kept.
		if(count == 0)
		{
			StringTokenizer st = new StringTokenizer(value, " ", false);
			String token = null;
			while(st.hasMoreTokens())
			{
				token = st.nextToken();
				if(token.startsWith("R\n"))
					count++;
			}
		}

		if(!value.startsWith("[")) return null;

		if(count == 0) return null;

		int[] elements = new int[count];
		count = 0;
		int index = value.indexOf("\n");
		if(index > 3) index = value.indexOf(" ");
		value = value.substring(index);

		StringTokenizer st = new StringTokenizer(value, " ", false);
		String token = null;
		while(st.hasMoreTokens())
		{
			token = st.nextToken(" ");
			token = token.trim();
			if(token.startsWith("\n"))
				token.substring(1);

			elements[count++] = getIntNumber(token);
			//consume remaining part
			token = st.nextToken();
			token = st.nextToken("\n");// 0 - R
			if(count == elements.length)
				break;
		}
		return elements;
	}

	/**
	 * Recognized names set the defaults, and "UNCOMP" sets 0. Missing, empty or unknown values
	 * leave the current default.
	 */
	public static void setEncodingType(Properties prop)
	{
		String encodingType = null;
		encodingType = prop.getProperty("COMPRESSION_MONO_IMAGE");
		if((encodingType != null) && (!encodingType.equals("")))
		{
			if(encodingType.equals("G4_COMPRESSION"))
				m_iBinaryCompression = G4_COMPRESSION;
			else if(encodingType.equals("FLATE_COMPRESSION"))
				m_iBinaryCompression = FLATE_COMPRESSION;
			else if(encodingType.equals("UNCOMP"))
				m_iBinaryCompression = 0;
		}

		encodingType = prop.getProperty("COMPRESSION_GRAY_IMAGE");
		if((encodingType != null) && (!encodingType.equals("")))
		{
			if(encodingType.equals("FLATE_COMPRESSION"))
				m_iGrayCompression = FLATE_COMPRESSION;
			else if(encodingType.equals("UNCOMP"))
				m_iGrayCompression = 0;
		}

		encodingType = prop.getProperty("COMPRESSION_INDEXED_IMAGE");
		if((encodingType != null) && (!encodingType.equals("")))
		{
			if(encodingType.equals("RLE8_COMPRESSION"))
				m_iIndexedCompression = RLE8_COMPRESSION;
			else if(encodingType.equals("FLATE_COMPRESSION"))
				m_iIndexedCompression = FLATE_COMPRESSION;
			else if(encodingType.equals("UNCOMP"))
				m_iIndexedCompression = 0;
		}

		encodingType = prop.getProperty("COMPRESSION_RGB_IMAGE");
		if((encodingType != null) && (!encodingType.equals("")))
		{
			if(encodingType.equals("JPEG_COMPRESSION"))
				m_iRGBCompression = JPEG_COMPRESSION;
			else if(encodingType.equals("FLATE_COMPRESSION"))
				m_iRGBCompression = FLATE_COMPRESSION;
			else if(encodingType.equals("UNCOMP"))
				m_iRGBCompression = 0;
		}
	}
}
