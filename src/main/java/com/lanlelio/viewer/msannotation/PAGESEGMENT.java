package com.lanlelio.viewer.msannotation;

public class PAGESEGMENT{

	public int nTotTriplets;
	public byte[] u8PsegName = new byte[8];
	public byte[] u8ResName = new byte[8];
	public byte[] u8RsrcGrpName = new byte[8];
	public TRIPLET pTriplets;

	/**
	 * Each count goes with the list of the same kind below, and both start empty.
	 */
	public int nTotImImages;
	public int nTotImgObjects;
	public int nTotGrpObjects;

	public IMIMAGE pImImage;//linked list of Imm images.
	public IMGOBJECT pImgObjects;//linked list of Image objects.
	public GRPOBJECT pGrpObjects;//linked list of Group objects

	
	/**
	 * Page segments chain through pNext in a singly linked list.
	 */
	public PAGESEGMENT pNext;

	public PAGESEGMENT(){

		nTotTriplets = 0;
		nTotImImages = 0; 
		nTotImgObjects = 0;
		nTotGrpObjects = 0; 

		 // A leading 0 marks each 8-byte name as unset.
		 u8PsegName[0] = 0;
		 u8ResName[0] = 0;
		 u8RsrcGrpName[0] = 0; 

		 pImImage = null;
		 pImgObjects = null; //linked list of Image objects.
		 pGrpObjects = null; //linked list of Group objects.

		 pTriplets = null;
		 pNext = null; 




	}
}
