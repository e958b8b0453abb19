package com.lanlelio.viewer.msthealth.compression.jpeg;

public class component {

	int horizontalFrequency = 0;	//horizontal sampling frequency
	int verticalFrequency = 0;	//vertical sampling frequency
	int index = 0;					//Identification(Index)

	/* Function 	:: getHorizontalFrequency
	 * Purpose		:: Returns the Horizontal Frequency of the Component.
	 * Return		:: Component Horizontal Frequency
	 * Parameters	:: -No Paramters-*/
	int getHorizontalFrequency(){
		return horizontalFrequency;
	}
	/* Function 	:: getVerticalFrequency
	 * Purpose		:: Returns the Vertical Frequency of the Component.
	 * Return		:: Component Vertical Frequency
	 * Parameters	:: -No Paramters-*/
	int getVerticalFrequency(){
		return verticalFrequency;
	}
}
