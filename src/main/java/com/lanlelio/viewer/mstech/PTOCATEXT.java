/*
 * Text-run state: inline and baseline positions and moves, orientations, colour and a char buffer
 * with size and index.
 */
package com.lanlelio.viewer.mstech;

public class PTOCATEXT
{
	int nIc, nBc = 0, nRlMvInline, nRlMvBsline, n16VSpaceInc;
	boolean bAbsIlPos, bAbsBlPos;
	char[] pchText;
	int size, index;
	boolean bYPosChange;
	int u16TextColor;
    byte u8LID;
    
    int u16Iorntion, u16Borntion;
    int nBeginLineHeight, nPrevEmptyLines;

	PTOCATEXT()
	{
		nIc = u8LID = 0;
		bAbsIlPos = bAbsBlPos = false;
		u16TextColor = 0;
		nRlMvInline = nRlMvBsline = u16Iorntion = 0;
		// Baseline orientation starts at 90 * 128 = 11520, while inline orientation starts at 0.
		u16Borntion = 90 * 128;
		bYPosChange = true;
		pchText = null;
	}
};
