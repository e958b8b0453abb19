package com.lanlelio.viewer.msthealth.compression.jpeg;

public class huffmanTable {
   
	table currentTable = new table();
	
   /* Function		:: readHuffmanTable
    * Purpose		:: To read the Huffman Table. Huffman tables may be specified or redefined prior to the start of the image scan. 
    * 					The marker is followed by 2 bytes which indicate the length of the marker.
    * Return		:: void
    * Parameter		:: the complete Image in readable Format */
	void readHuffmanTable(int[] image_buff, int [] image_buff_offset) {
		
		int len = readShort(image_buff,image_buff_offset); //length of the marker segment

		int id, cl;
		for (int slen = len - 2; slen > 0; slen -= readTable(image_buff,image_buff_offset)) {
			// READ HUFFMAN TABLE
			char data = getByte(image_buff,image_buff_offset);
			--slen;
			cl = data >> 4;
			 
			id = data & 0xF;
			if (cl!=0) {
				if (id >= currentTable.acTables.length) {
					throw new IllegalArgumentException("Invalid Huffman table id");
				}
				currentTable.acTables[id] = cl;
			}
			else {
				if (id >= currentTable.dcTables.length) {
					throw new IllegalArgumentException("Invalid Huffman table id");
				}
				currentTable.dcTables[id] = cl;
			}
		}
	}
	
	

	int readShort(int[] image_buff, int[] offset){
		
		int ii=0;
		ii = ((image_buff[offset[0]]&0xff)<< 8) | (image_buff[offset[0] + 1]&0xff);
		offset[0] += 2;
		return ii;		
	}
	
	char getByte(int image_buff[], int[] image_buff_offset){
		char jj='\0';
		jj=(char)image_buff[image_buff_offset[0]];
		image_buff_offset[0]++;
		return jj;		
	}
	 
	/* Function 	:: readTable
	 * Purpose		:: Reads the code counts and symbol values of one table and builds it
	 * Return		:: number of bytes read
	 * Parameters	:: the complete Image in readable Format*/
	int readTable(int image_buff[], int[] image_buff_offset) {

		int[] huffbits = new int[16];

		int count = 0, jj;

		for (jj = 0; jj < 16; ++jj) {
			huffbits[jj] = getByte(image_buff,image_buff_offset);
			count += huffbits[jj];
		}
		if (count > 256 || count > currentTable.huffValues.length) {
			throw new IllegalArgumentException("Invalid Huffman table size");
		}
		for (jj = 0; jj < count; ++jj) {	
			currentTable.huffValues[jj] = getByte(image_buff,image_buff_offset);									
		}
		makeHuffTable(huffbits);
		return 16+count;
	}

	/* Function 	:: makeHuffTable
	 * Purpose		:: Builds the code sizes, codes and the min/max code lookup tables
	 * Return		:: void
	 * Parameters	:: number of codes of each length*/
	void makeHuffTable(int huffbits[]) 
	{
		int[] huffcodes = new int[257];

		int[] huffsizes = new int[257];
		int ii = 0, kk = 0, jj;
		while (ii < 16) {
			for (jj = 0; jj < huffbits[ii]; ++jj) {
				huffsizes[kk]= ii + 1; 
				++kk;
			};
			huffsizes[kk] = 0;
			++ii;
		};
		int code = 0;
		kk = 0;
		int si = huffsizes[0];
		while (huffsizes[kk] != 0) {
			while (huffsizes[kk] == si) {
				huffcodes[kk] = code;
				++code;
				++kk;
			}; 
			++si; 
			code = code << 1;
		};
		ii = 0;
		jj = 0;
		while (ii < 16) {
			if (huffbits[ii] != 0) {				 
				currentTable.valptr[ii] = jj;
				currentTable.minCode[ii] = huffcodes[jj]; 				
				jj += huffbits[ii];
				currentTable.maxCode[ii] = huffcodes[jj - 1];				
			} else {
				currentTable.maxCode[ii] = -1; 				
				currentTable.minCode[ii] = 0xff + 1; 				
				currentTable.valptr[ii]= 0;			
			}
			++ii;
		}
		
		for(ii = 0; ii < 16; ++ii)
		{
			if(huffbits[ii] != 0)
			{
				currentTable.minimumCodeLength = ii+1;
				break;
			}
		}
	}
	/* Function		:: value
	* Purpose		:: returns the currentTable Object
	* Return		:: currentTable Object
	* Parameter		:: No Parameter */
   table value (){
   	return currentTable;
   }
}
