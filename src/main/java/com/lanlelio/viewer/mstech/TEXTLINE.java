/*
 * Node in a doubly linked list of text lines, holding one line in a fixed 256-char buffer that
 * starts as an empty NUL-terminated string, plus its start and end coordinates.
 */
package com.lanlelio.viewer.mstech;

public class TEXTLINE {
	public char pchText[] = new char[256];//To hold the single line of text
	public float fStartX, fStartY, fEndX, fEndY;
	public int nPrevEmptyLines, nTotChars;
	public TEXTLINE pNext, pPrevious;

	TEXTLINE() {
		fStartX = (float) 0.0;
		fStartY = (float) 0.0;
		fEndX = (float) 0.0;
		fEndY = (float) 0.0;
		nPrevEmptyLines = 0;
		nTotChars = 0;
		pchText[0] = '\0';
		pNext = null;
		pPrevious = null;
	}

};
