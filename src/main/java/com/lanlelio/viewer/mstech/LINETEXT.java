/*
 * Singly linked list node holding a byte id and a text byte array.
 */
package com.lanlelio.viewer.mstech;

public class LINETEXT {
	LINETEXT pNext;
	byte u8LID;
	byte[] pchText;

	LINETEXT() {
		u8LID = 0;
		pchText = null;
		pNext = null;
	}
}
