package com.lanlelio.viewer.msthealth.compression.jpeg;

public class imageHeader {

	 int headerLength = 0;//header length
	 int bitRate = 0;
	 static int imageHeight = 0; //height of the image
	 static int imageWidth  = 0;	//width of the image
	 int maxVerticalFrequency = 0;		//Holds the maximum vertical frequency of all sampling frequencies
	 int numComponent = 0;	
	 int maxHorizontalFrequency =0;		//Holds the maximum horizontal frequency of all sampling frequencies
	 int mcuHeight = 0;	//minimum coded unit height
	 int mcuWidth = 0;		//minimum coded unit width
	 int mcuRows = 0;		//number of mcu's in one column of the image	
	 int mcuCols = 0;		//number of mcu's in one row of the image
}
