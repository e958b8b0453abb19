package com.lanlelio.viewer.msthealth.compression.jpeg2000;

/** This is the Code stream Class */

public class codeStream 
{
	    boolean codeStreamFound=false;
		boolean SizFound=false,codFound=false,qcdFound=false,sotFound=false;
		static boolean pphFound=false;
		HeaderDecoder hd=new HeaderDecoder();
		int start;
		static int SOTstart;
		jpHeaderBox js=new jpHeaderBox();
		dataOrdering dor=new dataOrdering();
		Progression prg=new Progression();
		CompTrans ctr=new CompTrans();
		WavTrans iwt=new WavTrans();
		/**
		 <h2><a name="Decoding Code Stream">Procedure for decoding the Code Stream</a></h2>
		 <p>This method extracts the Code Stream Data from a JPEG2000 Image<br>
		    The Format of a JPEG2000 file is:
			<UL>
			  <LI>SOC: Start of Code Stream</LI>
			  <LI>SIZ: Image and Tile Size (main header)</LI>
			  <LI>COD: Coding Style Default (main header)</LI>
			  <LI>COC: Coding Style Component (main header)</LI>
			  <LI>RGN: Region of Interest (main header)</LI>
			  <LI>QCD: Quntization Default (main header)</LI>
			  <LI>QCC: quntization Component (main header)</LI>
			  <LI>POC: Progression Order Change (Main Header, tile header)</LI>
			  <LI>PPM: Packket header , main header</LI>
			  <LI>SOT: Start of Tile-Part, tile header</LI>
			  <LI>PPT: Packet Header, tile header</LI>
			  <LI>SOD: Start of Data</LI>
			  <LI>EOC: End of Code Stream</LI>
			</UL>
		 </p>
		*/
		public void decodeCodeStream(byte []imageData1, int []offset, long length) {
			   int tempData=0,tagType=0,tempLength=0,satOff=0;
			   if (msJpeg2000.codeStreamBoxAbsent){ // If there is no code Stream Box
				   tempData =msJpeg2000.read2Byte(imageData1,offset);
				   tagType=tempData;
				   tempLength=imageData1.length;
			   }
			   else
				   tempLength=offset[0]+(int)length;

			   do {
					   switch (tagType) {
						   case 65359: // SOC
							   codeStreamFound=true;
							   break;

						   case 65361: // SIZ
							   satOff=offset[0]-2;
							   if(codFound==false) {
								   tempData =msJpeg2000.read2Byte(imageData1,offset);
								   offset[0]=offset[0]+tempData-2;
								   break;
							   }
							   hd.readSIZ(imageData1,offset);
							   SizFound=true;
							   break;

						   case 65362: // COD
							   if(codFound==false) {
								   codFound=true;
								   hd.readCod(imageData1,offset);
								   if(SizFound==false)
									   offset[0]=satOff;
							   }
							   else {
								   tempData =msJpeg2000.read2Byte(imageData1,offset);
								   offset[0]=offset[0]+tempData-2;
							   }
							   break;

						   case 65372: // QCD
							   if(codFound==false) {
								   tempData =msJpeg2000.read2Byte(imageData1,offset);
								   offset[0]=offset[0]+tempData-2;
								   break;
							   }
							   qcdFound=true;
							   hd.readQcd(imageData1,offset);
							   break;

						   case 65380: // COM
							   tempData =msJpeg2000.read2Byte(imageData1,offset);
							   offset[0]=offset[0]+tempData-2;
							   break;

						   case 65424: // SOT
							   SOTstart=offset[0];
							   hd.readSot(imageData1,offset);
							   break;

						   case 65425: // SOP
							   pphFound=true;
							   break;

						   default:
							   break;

					   }
					   tagType = msJpeg2000.read2Byte(imageData1,offset);

			 } while (tagType!=65427 && offset[0]<tempLength); // stop at SOD
			 start=offset[0];
			 dor.initTile(hd);
			 prg.decProgression(hd,dor,offset);

			 ctr.invComp(hd);
			 iwt.invWavTrans(hd,ctr,dor);
			 int i=1;
	  }

}
