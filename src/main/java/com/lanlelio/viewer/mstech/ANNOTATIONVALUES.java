/*
 * Package-private record of one annotation's positions, colors, stamp text, font, triplets,
 * segments and optional image; other code reads and writes the fields directly.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Image;

public class ANNOTATIONVALUES
{
	Image img;
	boolean isImage=false,
			bRotateWithImg;
	byte[] imageData=null;
	int nXStartDocPos;
	int nYStartDocPos;
	int nXEndDocPos;
	int nYEndDocPos;
	
	int nStampLTXPos;
	int nStampLTYPos;
	int nStampRBXPos;
	int nStampRBYPos;
	int nWing1XEndPos;
	int nWing1YEndPos;
	int nWing2XEndPos;
	int nWing2YEndPos;
	int nWingRatio;
	int nAngle;
	int nPageNo;
	int nTotAnnotations;
	int nTotTriplets;
	int nTotSegments;
	int nBorderColor;
	int nFillColor;
	float fWidth;
	char[] pchObjectName=new char[9];
	/**
	 * Allocated with every instance, so each object carries 349044 chars (698088 bytes) even when
	 * the stamp text is short.
	 */
	char[] pchStampText=new char[349044];
	TRIPLET pMcfTriplets;
	LOGFONT lfFont= new LOGFONT();
	boolean bIsParentOnlyIoca;
	float fXIocaResInch;
	float fYIocaResInch;
	boolean bTransparent;
	Object pSegments;
	boolean bWordWrap;
	byte u8LID;
	MSWriteNoteNOP writenote;
	/**
	 * Boxed Boolean rather than a primitive; it starts as false.
	 */
	Boolean isJSON=false;
}
