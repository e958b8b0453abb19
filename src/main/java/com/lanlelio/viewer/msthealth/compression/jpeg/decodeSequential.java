package com.lanlelio.viewer.msthealth.compression.jpeg;

import java.awt.Image;
import java.awt.Toolkit;

public class decodeSequential {

	huffmanTable huffmanReader = new huffmanTable();	
	msJpeg markerReader = new msJpeg();
	MCU mcuRow = new MCU();
	inputStream mInputStream = new inputStream();

	Toolkit t = Toolkit.getDefaultToolkit();

	int scanComponentCount;
	Image img = null;

	int i=0; 
	int iNarr=0;
	int pointTransform = 0;
	int predictor = 0;
	int mLastDcValue = 0;
	static int data[][]; 		//array to store pixel values
	static byte[] byteData; 	//array to store the pixel values
	static short[] shortData; 	//array to store the pixel values
	
	
	/* Function		:: readStartofScan
	 * Purpose		:: Reads the scan header and read the scan data. Scan contains the image data
	 * Return		:: Length of the scan header
	 * Parameter	:: image Buffer, offset of the scan header, Table Object, Image Header*/
	int readStartOfScan(int[] imageBuff, int[] offset, table tab, imageHeader header) {
		int charBit=8;
		// every sample takes at least one bit of scan data
		long sampleCount = (long) imageHeader.imageHeight * imageHeader.imageWidth;
		if (sampleCount > ((long) imageBuff.length - offset[0]) * charBit) {
			throw new IllegalArgumentException("Image dimensions exceed the available scan data");
		}
		data = new int[imageHeader.imageHeight][imageHeader.imageWidth];
		mcuRow.CurRowBuf = new int[1][imageHeader.imageWidth];
		mcuRow.PrevRowBuf = new int[1][imageHeader.imageWidth];

		int length = huffmanReader.readShort(imageBuff,offset);
		scanComponentCount = markerReader.readByte(imageBuff,offset);

		for (int ii = 0; ii < scanComponentCount; ++ii) {

			huffmanReader.getByte(imageBuff,offset);
			char rb = huffmanReader.getByte(imageBuff,offset);

			int actable = rb & 0xf;
			int i = rb >> 4;

		}
		int spectralselectionstart = markerReader.readByte(imageBuff,offset);
		predictor = spectralselectionstart & 0xf;
		markerReader.readByte(imageBuff,offset);

		char ssa = huffmanReader.getByte(imageBuff,offset);

		int successiveapproximationhigh = ssa >> 4;
		pointTransform = ssa & 0xf;
		
	
		mInputStream.enterBitMode(charBit);
		readSequentialScanData(imageBuff, offset,tab, header,mInputStream);

		return length;
	}

	/* Function 	:: readSequentialScanData
	 * Purpose		:: To read the scan data sequentially.
	 * Return		:: void
	 * Parameter	:: image Buffer, offset, Table and Image Header and inputStream objects.*/
	void readSequentialScanData(int[] imageBuff, int[] offset, table tab, imageHeader header,inputStream mInputStream) {

		if (scanComponentCount != 1) {
			// INTERLEAVED IMAGE DATA IS NOT HANDLED
			System.err.println("image is not sequential");
		}
		else {
			readSequentialNonInterleavedScan(imageBuff, offset,tab, header,mInputStream);
		}
		
	}

	
	/* Function	:: decodeFirstRow
	 * Purpose	:: Decodes the first row, predicting each sample from its left neighbour
	 * Return	:: void
	 * Param	:: image Buffer, offset, Table, Image Header and inputStream objects*/
	void decodeFirstRow(int[] imageBuff, int[] offset, table tab, imageHeader header, inputStream mInputStream) {

		int d = 0;
		int pr = header.bitRate;
		for (int curComp = 0; curComp < scanComponentCount; ++curComp) {
			d = decodeSequential(imageBuff, offset, tab, header, mInputStream);
			mcuRow.CurRowBuf[curComp][0] = d + (1 << pr - pointTransform - 1);
			for (int col = 1; col < imageHeader.imageWidth; col++) {
				d = decodeSequential(imageBuff, offset, tab, header, mInputStream);
				mcuRow.CurRowBuf[curComp][col] = d + mcuRow.CurRowBuf[curComp][col - 1];
				
			}
		}
	}

	void putRow(int row, imageHeader header) {
		if (header.numComponent == 1) {
			int nsamps = imageHeader.imageWidth;  // Number of samples in a row
			for (int col = 0; col < nsamps; ++col) {
				data[row][col] = mcuRow.CurRowBuf[0][col] << pointTransform;
			}
			return;
		}
	}
	
	void swap() {
		// Swap previous and current row pointers.
		int[][] prev = mcuRow.PrevRowBuf;
		mcuRow.PrevRowBuf = mcuRow.CurRowBuf;
		mcuRow.CurRowBuf = prev;
	}

	int getPredictor( int col, int pr, int comp) {
		int pred = pr;
		int left = mcuRow.CurRowBuf[comp][col - 1];
		int upper = mcuRow.PrevRowBuf[comp][col];
		int diag = mcuRow.PrevRowBuf[comp][col - 1];

		switch (pred) {
		case 0:
			pred = 0;
			break;
		case 1:
			pred = left;
			break;
		case 2:
			pred = upper;
			break;
		case 3:
			pred = diag;
			break;
		case 4:
			pred = left + upper - diag;
			break;
		case 5:
			pred = left + ((upper - diag) >> 1);
			break;
		case 6:
			pred = upper + ((left - diag) >> 1);
			break;
		case 7:
			pred = (left + upper) >> 1;
			break;
		default:
			System.err.println("UNDEFINED PREDICTOR FOUND");
			pred = 0;
			break;
		}

		return pred;
	}

	
	
	void readSequentialNonInterleavedScan(int[] imagebuff, int[] offset, table tab, imageHeader header, inputStream m_pInputStream) {
		decodeFirstRow(imagebuff, offset, tab, header, m_pInputStream);
		putRow(0, header);
		swap();

		for (int row = 1; row < imageHeader.imageHeight; row++) { 

			// Decode first sample of row.
			int curComp = 0;
			for (; curComp < scanComponentCount; ++curComp) {
				int d = decodeSequential(imagebuff, offset, tab, header, m_pInputStream);
				mcuRow.CurRowBuf[curComp][0] = d + mcuRow.PrevRowBuf[curComp][0];
			}

			// Decode the remaining samples of row.
			for (int col = 1; col < imageHeader.imageWidth; ++col) {
				for (curComp = 0; curComp < scanComponentCount; ++curComp) {
					
					int d = decodeSequential(imagebuff, offset, tab, header, m_pInputStream);
					mcuRow.CurRowBuf[curComp][col] = d + getPredictor(col, predictor, curComp);
				}
			}
			putRow(row, header);
			swap();
		}

	}


	int decodeSequential(
			int[] imageBuff,
			int[] offset,
			table tab,
			imageHeader header,
			inputStream mInputStream) {

		int nCount = decode(imageBuff, offset, tab, header, mInputStream);
		if(nCount==0)
			return 0;
		// SSSS 16 takes no extra bits: the difference is 32768
		if(nCount==16)
			return 32768;
		
		int nBits = mInputStream.getBits    (nCount,        imageBuff, offset, header);

		int nDiff = Extend(nBits, nCount);

		return(nDiff);	
	}

	/*decoder for sequential image decoding*/
	int decode(int[] imageBuff,
			int[] offset,
			table tab,
			imageHeader header,
			inputStream m_InputStream)
	{
		try
		{
			int code = m_InputStream.getBits(tab.minimumCodeLength, imageBuff, offset, header);
			int codelength = tab.minimumCodeLength-1;
			while (code > tab.maxCode[codelength] && codelength<16) {
				code = (code << 1) | (m_InputStream.nextBit(imageBuff, offset, header));
				codelength++;
			}
			int offsetVal = code - tab.minCode[codelength];
			int index = tab.valptr[codelength] + offsetVal;

			return tab.huffValues[index];
		}
		catch(Exception ex)
		{

			throw new IllegalArgumentException("Invalid Huffman code in scan data", ex);
		}
	}
	/*************************************************
	  Function Name : Extend
	  Description   : This function extends the sign bit for negative differences.
	  Parameters    : vv
						tt
	 *************************************************/
	int Extend(
			int vv,
			int tt)
	{
		int vt = 1<<(tt-1);
		
		if (vv < vt)
		{
			vt = (-1 << tt) + 1;
			vv += vt;
		}

		return vv;
	}
}
