/*
 * Groups five sixteen-entry int arrays, a 256-entry value array and a length field.
 */
package com.lanlelio.viewer.mstech;

public class MSJpegLossLessTable {
	int[] acTables =  new int[16];
	int[] dcTables = new int[16];
	int[] huffValues = new int[256];
	int[] valptr  = new int[16];
	int[] minCode = new int[16];
	int[] maxCode = new int[16];
	int minimumCodeLength = 0;
}
