package com.lanlelio.viewer.msthealth.compression.jpeg2000;

import java.io.IOException;

public class jpeg2000 {

	byte [] imageData;
	static boolean shortData=false;
	public byte[] startDecode(byte []imgData) {
		msJpeg2000 ms = new msJpeg2000();
		int []offset=new int[1];
		offset[0]=0;
		try {
			ms.decode(imgData,offset);
		}
		catch(IOException ioe) {
			System.err.print(ioe);
		}
		return(ms.getByteData(ms));
	}

	public short[] startDecode(short[] imgData1) {
		shortData=true;
		msJpeg2000 ms = new msJpeg2000();
		int []offset=new int[1];
		offset[0]=0;
		imageData=new byte[imgData1.length+1];
		readFullyShort(imageData,0,imgData1,0,imgData1.length);

		try {
			ms.decode(imageData,offset);
		}
		catch(IOException ioe) {
			System.err.print(ioe);
		}
		catch(Exception e) {
		}
		shortData=false;
		return(ms.getShortImgData(ms));
	}

	public static void readFullyShort(byte[] imageBuff,int off1,short[] compData, int off2, int len)
	{
			for(int i=0;i<len/2;i++)
			{
				imageBuff[off2++]=(byte)((compData[off1]&0xff00)>>8);
				imageBuff[off2++]=(byte)(compData[off1]&0xff);
				off1++;
			}
	}

}
