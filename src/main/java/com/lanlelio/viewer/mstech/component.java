package com.lanlelio.viewer.mstech;

public class component	 {
	 	int setHorizontalFrequency = 0,setVerticalFrequency = 0,index = 0;
		
		int getHorizontalFrequency() {
			return setHorizontalFrequency;
		}
		
		int getVerticalFrequency() {
			return setVerticalFrequency;
		}
}
