package com.lanlelio.viewer.mstech;

/**
 * Three-byte structured-field identifiers held in the low 24 bits of an int, in the same
 * big-endian order FindNoOfPages uses to assemble header bytes.
 */
public class MSModcaConstants {

	/**
	 * Begin and end identifiers of a pair differ only in the middle byte, A8 versus A9, so BPG
	 * 0xD3A8AF pairs with EPG 0xD3A9AF.
	 */
	static final int BDT = 0xD3A8A8;       //Begin Document
	static final int BPG = 0xD3A8AF;       //Begin Page
	static final int BMO = 0xD3A8DF;       //Begin Media Overlay
	static final int BAG = 0xD3A8C9;
	static final int BIM = 0xD3A8FB;       //Begin Image
	static final int BPT = 0xD3A89B;       //Begin Presentation Text Object
	static final int BGR = 0xD3A8BB;       //Begin Graphics Object
	static final int GAD = 0xD3EEBB;
	static final int BRC = 0xD3A8CE;       //Begin Resource Object
	static final int BRG = 0xD3A8C6;       //Begin Resource Group
	static final int BPS = 0xD3A85F;       //Begin Page Segment
	static final int BII = 0xD3A87B;
	static final int BOG = 0xD3A8C7;
	static final int BMM = 0xD3A8CC;       //Begin Medium Map
	static final int BNG = 0xD3A8AD;
	static final int IOC = 0xD3A77B;
	static final int IID = 0xD3A67B;
	static final int IRD = 0xD3EE7B;
	static final int ICP = 0xD3AC7B;
	static final int MPO = 0xD3ABD8;       //Map Page Overlay
	static final int MCF = 0xD3AB8A;       //Map Coded Font
	static final int MCF_1 = 0xD3B18A;      //Map Coded Font 1
	static final int MMO = 0xD3B1DF;       //Map Medium Overlay
	static final int MIO = 0xD3ABFB;
	static final int MGO = 0xD3ABBB;		//Map Graphics Object
	static final int PGP = 0xD3B1AF;
	static final int PGP_1 = 0xD3ACAF;
	static final int PGD = 0xD3A6AF;
	static final int MDD = 0xD3A688;
	static final int OBD = 0xD3A66B;       //Object Area Descriptor
	static final int OBP = 0xD3AC6B;      //Object Area Position
	static final int IDD = 0xD3A6FB;       //Image Data Descriptor
	static final int IMM = 0xD3ABCC;      //Invoke Medium Map
	static final int IPO = 0xD3AFD8;      //Include Page Overlay
	static final int IPS = 0xD3AF5F;      //Include Page Segment
	static final int IPD = 0xD3EEFB;
	static final int PTD = 0xD3B19B;
	static final int PTD_1 = 0xD3A69B;
	static final int PTX = 0xD3EE9B;	//presentation Text
	static final int EII = 0xD3A97B;
	static final int EPS = 0xD3A95F;  // End Page Segment
	static final int ERS = 0xD3A9CE;  // End Resource Object
	static final int ERG = 0xD3A9C6;  // End Resource Group
	static final int EOG = 0xD3A9C7;
	static final int EPT = 0xD3A99B;  // End Presentation Text Object
	static final int EGR = 0xD3A9BB;  // End Graphics Objects
	static final int ENG = 0xD3A9AD;
	static final int EIM = 0xD3A9FB;  // End Image
	static final int EAG = 0xD3A9C9;
	static final int EPG = 0xD3A9AF;  // End Page
	static final int EMO = 0xD3A9DF;  // End Media Overlay
	static final int EDT = 0xD3A9A8;  // End Document
	static final int NOP = 0xD3EEEE;       //No Operation
	static final int MPS = 0xD3B15F;       //Map Page Segment

}
