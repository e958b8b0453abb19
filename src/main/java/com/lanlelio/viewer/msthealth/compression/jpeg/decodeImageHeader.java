package com.lanlelio.viewer.msthealth.compression.jpeg;

public class decodeImageHeader{

	int minPrec=2;
	int maxPrec=16;
	imageHeader headerInfo = new imageHeader();			//Declared the headerInfo variable which is of type imageHeader
	huffmanTable huff = new huffmanTable();				//Declared the huff variable which is of type huffmanTable.
	msJpeg markerReader = new msJpeg();						//Declared the markerReader variable which is of type msJpeg.
	static int imgH,imgW;	


	/* Function	:: decodeHeader
	 * Purpose	:: To Decode All Header fields available in the JPEG Image.
	 * Return	:: void
	 * Param	:: imageBuff - the complete Image in readable Format, offset - current read position.*/
	void decodeHeader(int imageBuff[],int [] offset)
	{
		headerInfo.headerLength = huff.readShort(imageBuff,offset);
		headerInfo.bitRate = markerReader.readByte(imageBuff,offset);
		
		if (headerInfo.bitRate < minPrec || headerInfo.bitRate > maxPrec) {
			
			System.err.println("BAD FILE ERROR");
					
		}
		
		imgH= imageHeader.imageHeight = huff.readShort(imageBuff,offset);
		imgW= imageHeader.imageWidth = huff.readShort(imageBuff,offset);
		headerInfo.numComponent = markerReader.readByte(imageBuff,offset);
		
		component[] componentIndices = new component[headerInfo.numComponent];

		for (int ii = 0; ii < headerInfo.numComponent; ii++) { 
			componentIndices[ii] = new component();
		}

		for (int ii = 0; ii < headerInfo.numComponent; ii++) {

			//Read Component Index
			int ID = markerReader.readByte(imageBuff,offset);
			componentIndices[ii].index = ID;

			//Read Component Sampling Frequency
			char data = (char)markerReader.readByte(imageBuff,offset);
			componentIndices[ii].horizontalFrequency = data >> 4;
			componentIndices[ii].verticalFrequency = data & 0xF;

			//skip the quantization table selector
			markerReader.readByte(imageBuff,offset);

			if (componentIndices[ii].getHorizontalFrequency() > headerInfo.maxHorizontalFrequency) {
				headerInfo.maxHorizontalFrequency = componentIndices[ii].getHorizontalFrequency();
			}

			if (componentIndices[ii].getVerticalFrequency() > headerInfo.maxVerticalFrequency) {
				headerInfo.maxVerticalFrequency = componentIndices[ii].getVerticalFrequency();
			}
		}

		for (int ii = 0; ii < headerInfo.numComponent; ii++) {
			if (componentIndices[ii].horizontalFrequency != 1 || componentIndices[ii].verticalFrequency != 1) {
				
				System.err.println("DOWNSAMPLING IS NOT SUPPORTED");
			}
		}
		calculateMcuDimensions();

	}
	/* Function 	:: calculateMcuDimensions
	 * Purpose		:: Calculates Size of MCU.*/
	void calculateMcuDimensions() {
		headerInfo.mcuHeight = headerInfo.maxVerticalFrequency * 8;
		headerInfo.mcuWidth  = headerInfo.maxHorizontalFrequency * 8;
		headerInfo.mcuRows	 = (imageHeader.imageHeight + headerInfo.mcuHeight - 1) / headerInfo.mcuHeight;
		headerInfo.mcuCols	 = (imageHeader.imageWidth + headerInfo.mcuWidth - 1) / headerInfo.mcuWidth;
	}
	/* Function :: returnValue
	 * Purpose  :: Returns the Decoded Header 
	 * Return	:: headerInfo.
	 * Parameter:: -No Parameters-*/
	imageHeader returnValue() {
		return headerInfo;
	}
	
	public static int getHeight()
	{
		return imgH;
	}
	
	public static int getWidth()
	{
		return imgW;
	}
}
