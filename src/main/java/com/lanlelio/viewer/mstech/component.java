/*
 * Holds a component index and two frequencies, which decodeImageHeader fills from the high and low
 * nibbles of one byte.
 */
package com.lanlelio.viewer.mstech;

public class component	 {
	 	int horizontalFrequency = 0,verticalFrequency = 0,index = 0;
		
		int getHorizontalFrequency() {
			return horizontalFrequency;
		}
		
		int getVerticalFrequency() {
			return verticalFrequency;
		}
}
