package com.lanlelio.viewer.msannotation;

/**
 * Fields keep Java defaults, so lfFaceName stays null until set.
 */
public class LOGFONT {
	
		long lfHeight;
		long lfWidth;
		long lfEscapement;
		long lfOrientation;
		long lfWeight;
		byte lfItalic;
		byte lfUnderline;
		byte lfStrikeOut;
		byte lfCharSet;
		byte lfOutPrecision;
		byte lfClipPrecision;
		byte lfQuality;
		byte lfPitchAndFamily;
		String lfFaceName;
		
		LOGFONT()
		{
			
		}
}
