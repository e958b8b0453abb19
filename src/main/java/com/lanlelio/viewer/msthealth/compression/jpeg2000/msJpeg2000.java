package com.lanlelio.viewer.msthealth.compression.jpeg2000;

import java.io.IOException;

public class msJpeg2000 {
	static boolean imageFound = false;
	static boolean headerBoxFound = false;
	static boolean codeStreamFound = false;
	static boolean codeStreamBoxAbsent = false;
	codeStream cd ;
	public void decode(byte[] imageData,int[] n) throws IOException{
		try{
		int n1=0,n2=0;
		long LBox=0;
		jpHeaderBox jpHeader = new jpHeaderBox();
		cd = new codeStream();
		n1 = read2Byte(imageData,n);
		
		// a raw codestream starts directly with the SOC marker
		if(n1==65359){
			codeStreamBoxAbsent = true;
		}
		
		if(codeStreamBoxAbsent){
			n2 = n1;
		}
		else{
			LBox = ((n1<<16)|read2Byte(imageData,n));
			n2 = read4Byte(imageData,n);
		}
		
		do{
			switch(n2){
			case 1783634458: // 'jP\x1a\x1a' signature box
			case 1783636000: // 'jP  ' signature box
				decodeJp2SignatureBox(imageData,n);
				break;
			case 1785737832: // 'jp2h' header box
				headerBoxFound = true;
				jpHeader.decodeJp2HeaderBox(imageData,n,LBox);
				break;
			case 1785737827: // 'jp2c' codestream box
			case 65359: // SOC marker
				if(codeStreamBoxAbsent){
					codeStreamFound = false;
				}
				else{
					codeStreamFound = true;
				}
				cd.decodeCodeStream(imageData,n, LBox);
				// EOC marker
				if(read2Byte(imageData,n)!=65497){
					throw new IOException("Currupted Code Stream");
				}
				break;
			case 2020437024: // 'xml ' box
				readXmlBox(imageData,n,LBox); break;
			case 1718909296: // 'ftyp' box
			case 1886545516: // 'prfl' box
				imageFound = true;
				decodeProfileBox(imageData,n,LBox); 
				break;
			default:
				break;
			}
			if(!codeStreamBoxAbsent){
				LBox = read4Byte(imageData,n);
				n2 = read4Byte(imageData,n);
			}
		} while(n[0] < imageData.length);
		
		
		} catch(IOException e){
			
		} catch(Exception e){
			
		}
	}
	
	//reads 1 byte
	public static int readByte(byte[] imageData,int[] n){
		int n1 = imageData[n[0]]&0xff;
		n[0] = n[0]+1;
		return n1;
	}
	
	//reads 2 byte
	public static int read2Byte(byte[] imageData,int[] n){
		int n1 = ((((imageData[n[0]])&0xff) << 8)|(imageData[n[0]+1])&0xff);
		
		n[0] = n[0]+2;
		return n1;
	}
	
	//reads 4 byte
	public static int read4Byte(byte[] imageData,int[] n){
		int n1 = ((((imageData[n[0]])&0xff) << 24)|(((imageData[n[0]+1])&0xff) << 16)|(((imageData[n[0]+2])&0xff) << 8)|(imageData[n[0]+3])&0xff);
		n[0] = n[0]+4;
		return n1;
	}
	
	private void decodeJp2SignatureBox(byte[] imageData,int[] n) {
		n[0] = n[0] + 4;
	}
	
	private void decodeProfileBox(byte[] imageData,int[] n,long LBox){
		if(!imageFound){
			return;
		}
		int boxLen = (int)LBox;
		LBox -= 8; //box type (4 bytes) + box length(4 bytes)
		if(boxLen == 1 /* the actual size will be after the box type */){
			int LBox1 = read4Byte(imageData,n);
			int LBox2 = read4Byte(imageData,n);
			LBox = ((LBox1 << 24) | LBox2);	
			LBox -= 8;
		}
		read4Byte(imageData,n);
		LBox -= 4;
		while(LBox != 0){
			read4Byte(imageData,n);		//STDs ID
			LBox -= 4;
		}		
	}
	
	public void readXmlBox(byte[] imageData,int[] n,long LBox){
		n[0] += LBox - 8; // box type (4 bytes) + box length(4 bytes)
	}
	
	public byte[] getByteData(msJpeg2000 jpeg){
		return jpeg.cd.iwt.picbuffer;
	}
	
	public short[] getShortImgData(msJpeg2000 jpeg){
		return jpeg.cd.iwt.picShort;
	}

}
