package com.lanlelio.viewer.mstech;

//This class is used to keep the information of Triplet which comes with the mixed RG.
public class TRIPLET
{
	 public boolean bNewRG ;
	 public int m_nTripletID;
	 public int nDataLength;
	 public byte m_pData[] ;  //Contains the Data
	 public TRIPLET m_pNext;
	 
	 public TRIPLET()
	 {
		 bNewRG = false;
		 m_pData = null;
		 m_pNext = null;
	 }
	 
	
};
