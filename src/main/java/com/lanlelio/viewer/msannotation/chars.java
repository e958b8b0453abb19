package com.lanlelio.viewer.msannotation;

public class chars {
	// Character buffer of 256 chars.
	public char[] chararray;

	public chars() {
		// A fixed 256-char buffer, so valid indexes are 0-255.
		chararray = new char[256];
	}

}
