package com.lanlelio.viewer.mstech;

public class decodeImageHeader {
	   int minPrec = 2;
	   int maxPrec = 16;
	   imageHeader ih;
	   huffmanTable huff;
	   msLossLessJpeg  ms;
	   static int imgH,imgW;
	   
	   public decodeImageHeader() {
		   ih = new imageHeader();
		   huff = new huffmanTable();
		   ms = new msLossLessJpeg();
		      
	   }
	   
	   void decodeHeader(int data[], int offset[]) {
		   // Read the header length. 
		   ih.headerLength = huff.readShort(data,offset);

		   // Read the precision and report it if out of range.
		   ih.bitRate = ms.readByte(data,offset);
		   if (ih.bitRate < minPrec || ih.bitRate> maxPrec) {
		  
		      System.err.println("BAD FILE ERROR");
		   }
  		   // Retrieve the frame dimensions
		   imageHeader.imageHeight = huff.readShort(data,offset);
		   imageHeader.imageWidth= huff.readShort(data,offset);
		   imgH = imageHeader.imageHeight;
		   imgW = imageHeader.imageWidth;
		   //Retrieve the number of components
		   ih.numComponent = ms.readByte(data,offset);

		   //Allocate space For each component desc
		   component componentIndices[] = new component[ih.numComponent];
		   for (int ii=0;ii<ih.numComponent;ii++) {
		   	componentIndices[ii] = new component();
		   }
		   //Populate the components
		  char data1 = 0;
		   for (int ii=0;ii<ih.numComponent;ii++) {
		      int ID = ms.readByte(data,offset);
		      componentIndices[ii].index = ID;
		  //downsampling is ignored.
		      data1 =(char) ms.readByte(data,offset);
		  //downsampling information are ignored
		      componentIndices[ii].horizontalFrequency = (data1>>4);
		      componentIndices[ii].verticalFrequency = (data1&0xf);
		      int quantizationTableNumber = ms.readByte(data,offset);	
		      //find maximum frequencies
		      if (componentIndices[ii].getHorizontalFrequency() > ih.maxHorizontalFrequency)
		      {
		    	  ih.maxHorizontalFrequency = componentIndices[ii].getHorizontalFrequency();
		      }

		      if (componentIndices[ii].getVerticalFrequency() > ih.maxVerticalFrequency)
		      {
		    	 
		    	  ih.maxVerticalFrequency = componentIndices[ii].getVerticalFrequency();
		    	 
		      } 
		   }   
	
		   //some extra checks. 
		   for ( int ii=0;ii<ih.numComponent;ii++) {
		      if ( (componentIndices[ii].horizontalFrequency != 1) || (componentIndices[ii].verticalFrequency != 1)) {
		           System.err.println("DOWNSAMPLING IS NOT SUPPORTED"); 
		      }
		   }
	       
		   calculateMcuDimensions();
		   
	   }
	 //calculate mcu height among the horizontal and vertical maxima.
	   void calculateMcuDimensions(){
		    ih.mcuHeight = ih.maxVerticalFrequency*8;
		   ih.mcuWidth = ih.maxHorizontalFrequency*8; 
		  
		   ih.mcuRows =  (imageHeader.imageHeight+ih.mcuHeight-1)/ih.mcuHeight;
		   ih.mcuCols = (imageHeader.imageWidth+ih.mcuWidth-1)/ih.mcuWidth;
		   
	           
	   }

	   //return the imageHeader object;
	   imageHeader returnValue() {
		   return ih; 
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
