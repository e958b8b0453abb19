package com.lanlelio.viewer.msthealth.compression.jpeg;

class MCU {

	int[][] CurRowBuf;		//Current row of decoded values
	int[][] PrevRowBuf;		//Previous row of decoded values
}
