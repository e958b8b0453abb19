/*
 * Holds an integer x and y plus a PPOINT link to another point.
 */
package com.lanlelio.viewer.msannotation;

public class MSPOINT {
	int x;
	int y;
	MSPOINT PPOINT = null;

	public MSPOINT() {
	}

	public MSPOINT(int initX, int initY) {
	};

	public MSPOINT(MSPOINT initPt) {
	};

	public MSPOINT(MSSIZE initSize) {
	};

	public MSPOINT(long dwPoint) {
	};
}
