package com.lanlelio.viewer.mstech;

public class huffmanTable {
         
      MSJpegLossLessTable tb = new MSJpegLossLessTable();
      
	  void readHuffmanTable(int data[],int offset[])   {
		int length = readShort(data,offset);
		int remaining = length - 2; // subtract size of length

		while (remaining > 0) {
			char data1 = getByte(data,offset);
			remaining--;
			int tableclass = data1 >> 4;
			int id = data1 & 0xF;
			if (id >= tb.acTables.length || id >= tb.dcTables.length) {
				throw new IllegalArgumentException("Invalid Huffman table id: " + id);
			}
			
			if( tableclass != 0) {
				tb.acTables[id] = tableclass; 
		        }
			else {
				tb.dcTables[id] = tableclass;
			    }
		
			int size = readTable(data,offset);  //size is the number of bytes read for the table
			remaining-=size;
		}
	}

	     int readShort(int image_buff[], int[] offset) {
		   int ii = 0;
		   ii= (  (((image_buff[offset[0]] ) & 0xFF) << 8) | ((image_buff[offset[0]+1])& 0xFF) );
		   offset[0]+=2;
		   return ii;
		}
	      
       
	      char getByte(int image_buff[], int[] offset) {
	    
	    	char jj = 0;
	    	jj = (char) image_buff[offset[0]];
	    	offset[0]++;
	    	return jj;
		}

	    int readTable(int data[],int offset[]) {
	    int[] huffbits = new int[16];  //number of codes of each length 1..16
	    int count = 0;
	    int jj;
	    for ( jj=0;jj<16;jj++) {
	      huffbits[jj] = getByte(data,offset);
	      count+= huffbits[jj];
	    }
	    if (count > 256 || count > tb.huffValues.length) {
	      throw new IllegalArgumentException("Invalid Huffman code count: " + count);
	    }
	    
	    for( jj=0;jj<count;jj++) {
	      tb.huffValues[jj] = getByte(data,offset);
	    }

	    //build the tables
	    makeHuffTable(huffbits);
	    return (16+count); 
	  }   
    
	   //builds the decoding tables from the code length counts
	    void makeHuffTable(int[] huffbits) {
	      int jj,kk,si,ii;
	      int[] huffcodes= new int[257] ;
	      int[] huffsizes= new int[257] ;
	      int code=0;
	      
	      //build a table of all codes(included):in order of Huffman Coding procedure
	      kk=0;
	      for( ii=0;ii<16;ii++) {
	        for ( jj=0;jj<huffbits[ii];jj++) {
	          huffsizes[kk] = ii+1;
	          kk++;
	        }
	        huffsizes[kk] = 0;  //terminate the size list
	      }
      
	      kk=0;
	      si = huffsizes[0];
	      while( huffsizes[kk] != 0) {
	        while(huffsizes[kk] == si) {
	          huffcodes[kk] = code;
	          code++;
	          kk++;
	        }
	        si++;
	        code <<= 1;
	      }
	      
	      jj=0;
	      for( ii=0;ii<16;ii++) {
	        if(huffbits[ii] != 0) {
	          tb.valptr[ii] = jj;            //value pointers for every 16 lengths
	          tb.minCode[ii] = huffcodes[jj];        //minimum code for every 16 lengths
	          jj += huffbits[ii];           //adding number of values for each 16 length code
	          tb.maxCode[ii] = huffcodes[jj-1];         //maximum code for every 16 lengths
	        }
	        else {
	          tb.maxCode[ii] = -1;
	          tb.minCode[ii] = 0xFF+2;  
	          tb.valptr[ii] = 0;
	        }
	      }   
	  
	      
	      for( ii=0;ii<16;ii++) {
	    	  if (huffbits[ii] != 0) {
	    		  tb.minimumCodeLength = ii+1;
	    		  break;
	    	  }
	      }
	    }
	    
	    MSJpegLossLessTable value() {
	    	return tb;
	    }
}
