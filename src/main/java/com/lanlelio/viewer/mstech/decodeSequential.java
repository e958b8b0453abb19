package com.lanlelio.viewer.mstech;

import java.awt.Image;
import java.awt.Toolkit;

public class decodeSequential {
	
	    huffmanTable hub;
	    msLossLessJpeg ms;
	    MCU mcuRow;
	     inputStream mInputStream;
	    
	    int scanComponentCount;
	    
	    Image img = null;
	    Toolkit t;
	    
	    int i=0;
	    int iNarr=0;
	    int pt=0;
	    int predictor=0;   
	    int mLastDcValue;
		
		static int data[][];
		static byte byteData[];
	    static short shortData[];
	    
	    public decodeSequential() {
	    	hub = new huffmanTable();
	    	ms = new msLossLessJpeg();
	    	mcuRow = new MCU();
	    	 mInputStream = new inputStream();
	    	 t = Toolkit.getDefaultToolkit();

	    }
	  
	    
	    int readStartOfScan(int imageBuff[], int offset[],MSJpegLossLessTable tab, imageHeader header) {
	      int charBit = 8;  //value of BYTE bits to retrieve
	      data = new int[header.imageHeight][header.imageWidth];
	      mcuRow.CurRowBuf = new int[1][header.imageWidth];
	      mcuRow.PrevRowBuf = new int[1][header.imageWidth];
	      int length = hub.readShort(imageBuff,offset);//gets length of the scan header
	    
	      scanComponentCount = ms.readByte(imageBuff,offset);  //get number of components
	    
	      for (int ii=0;ii < scanComponentCount;ii++) {
	        int Cs = hub.getByte(imageBuff,offset);  //component selector is ignored
	      
	        //get the dc and ac table selector
	        char rb = hub.getByte(imageBuff,offset); 
	        int Ta = rb & 0xF; 
	        int Td = rb >> 4;
	      }
	      
	      int spectralselectionstart = ms.readByte(imageBuff,offset); 
	      predictor = spectralselectionstart&0xF;
		 
		   //ignore se and ss
		   int  spectralSelectionEnd = ms.readByte(imageBuff,offset);
		   
	
		   char ssa = hub.getByte(imageBuff,offset);
		   int successiveapproximationhigh = ssa >> 4;
		   pt = ssa & 0xF;
       
		   mInputStream.enterBitMode(charBit);
		   
	      readSequentialScanData(imageBuff, offset, tab, header,mInputStream);
	      
	      return length; 
	    }

	    void readSequentialScanData(int data[], int offset[],MSJpegLossLessTable tab, imageHeader header, inputStream mInputStream) {
	    	
	      if(scanComponentCount != 1) {
	      	System.err.println("image is not sequential");
	      } else {
	        readSequentialNonInterleavedScan(data, offset, tab, header,mInputStream); 
	      }
	    }


	    void decodeFirstRow(int data[], int offset[],MSJpegLossLessTable tab, imageHeader header, inputStream mInputStream ) 
	    {
	      int d = 0;
	      int pr=header.bitRate;	//get precision
	    
	      for(int curComp = 0 ;  curComp < scanComponentCount ; curComp++)
	      {
	    	 d = decodeSequential(data, offset, tab, header,mInputStream);
	   	     mcuRow.CurRowBuf[curComp][0] = d + (1 << (pr - pt -1));
	   	     
	   	     for( int col=1;col<header.imageWidth;col++)
	   	     {
	   	       d = decodeSequential(data, offset, tab, header,mInputStream);
	   	       mcuRow.CurRowBuf[curComp][col] = d + mcuRow.CurRowBuf[curComp][col-1];
	   	     }
	    }
	   }

	    
	    void putRow(int row, imageHeader header) 
	    {
	      if(header.numComponent == 1) {
	         for (int col=0;col<header.imageWidth;col++) {
	         data[row][col]=mcuRow.CurRowBuf[0][col] << pt;
	         }
	       
	         return; 
	      }
	
	  
	    }

		void swap() {
		  int[][] prev = mcuRow.PrevRowBuf;
		  mcuRow.PrevRowBuf = mcuRow.CurRowBuf;
		  mcuRow.CurRowBuf = prev;
		}
	

	//Table H.1
	    int getPredictor(int col, int pr, int comp) {
	      int pred=0;
	      int left = mcuRow.CurRowBuf[comp][col-1];
	      int upper = mcuRow.PrevRowBuf[comp][col];
	      int diag = mcuRow.PrevRowBuf[comp][col-1];
	      switch (pr)
	      {
	        case 0: pred=0; break;
	        case 1: pred=left; break;
	        case 2: pred=upper; break;
	        case 3: pred=diag; break;
	        case 4: pred= left + upper - diag; break;
	        case 5: pred=left +((upper - diag)>> 1); break;
	        case 6: pred=upper +((left - diag) >> 1);break;
	        case 7: pred= ( left + upper ) >> 1; break;

	        default:
	          System.err.println("UNDEFINED PREDICTOR FOUND");
	          pred=0;
	      }
	      return pred; 
	    }   

	   
	    void readSequentialNonInterleavedScan(int data[], int offset[],MSJpegLossLessTable tab, imageHeader header, inputStream mInputStream) 
	    {
	      
	    	int d=0;
	      
	     // decode the first row
	     decodeFirstRow(data, offset, tab, header,mInputStream);

	      //put the first row to output stream
	      putRow(0,header);
	      //prepare for the next row
	      swap();
	    
	      
	      for(int row = 1;row<header.imageHeight;row++)
	      { 
	        //first column decoding
	        int curComp;
	        for( curComp=0;curComp<scanComponentCount;curComp++) {
	          //decode process for first column of a line
	          //use the previous row buffer as the predictor for the first column
	          d = decodeSequential(data, offset, tab, header,mInputStream); 
	          mcuRow.CurRowBuf[curComp][0]=d + mcuRow.PrevRowBuf[curComp][0];
	        
	        }
	      
	        //decode process for the rest of the current row
	        for (int col=1;col<header.imageWidth;col++) {
	        	for( curComp=0;curComp<scanComponentCount;curComp++) {
		          d = decodeSequential(data, offset, tab, header,mInputStream); 
		          mcuRow.CurRowBuf[curComp][col] = d+ getPredictor( col, predictor, curComp);
		        }
	        
	        }
	        
	        //put the  row to output stream
	        putRow(row,header);
	        swap();
	       
	      } //for each current row

	      
	      return ; 
	    }

	    /* ------------------Sequential Decoding------------------- */
	    /* Return the next SSSS bit value */
	    int decodeSequential(int data[], int offset[], MSJpegLossLessTable tab, imageHeader header, inputStream mInputStream) 
	    {
	    //decode DC sample process
	      int nCount,nBits,nDiff;
	  
	      nCount=decode(data, offset,tab, header, mInputStream);     //returns number of difference bits to be read
	      
	      if(nCount==0)
	        return 0;
	      nBits = mInputStream.getBits(nCount, data, offset,header);
	      nDiff = Extend(nBits,nCount);
	    
	      return nDiff;

	    } 
	    /* ------------------------------------------------------*/

	    int decode(int data[], int offset[], MSJpegLossLessTable tab,imageHeader header, inputStream m_InputStream)
	    { 
	      try {
	    	 int code = m_InputStream.getBits(tab.minimumCodeLength ,data,offset , header);   //minimum code length
	         int codelength = tab.minimumCodeLength -1;
	      
	         while(codelength<16 && code > tab.maxCode[codelength]) {
	           //keep adding bits until matching the cond.
	           code = (code << 1) | m_InputStream.nextBit(data, offset, header);
	           codelength++;
	         }  
	         if (codelength >= 16)
	           throw new IllegalStateException("Invalid Huffman code");
	      
	     int offsetVal = code - tab.minCode[codelength];    //find the offset of the the code in mincode
	         int index = tab.valptr[codelength] + offsetVal;  // get the index of the value to be returned
	      
	      return tab.huffValues[index];
	      } catch (Exception e) {
	        throw new IllegalStateException("Invalid Huffman code", e);
	      }
	    }

	    int Extend( int vv,int tt) {
	      int vt = (1 << (tt-1));  //half of number of different possible values
	      if(vv < vt)  // the difference is in the lower half. so it is negative
	      {
	        vt = (-1 << tt) + 1;  //compute the initial difference
	        vv += vt;         //add the difference to V
	      }
	      return vv;
	    }  
}
