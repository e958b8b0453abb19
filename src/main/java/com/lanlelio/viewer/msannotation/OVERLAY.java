package com.lanlelio.viewer.msannotation;

public class OVERLAY{

	public int nTotOverlayTriplets;
	/**
	 * Fields not set in the constructor rely on Java defaults: 0, false or null.
	 */
	int nTotalMapPageSegs;
	public int nTotalAEGTriplets;
	public int nTotalMCFTriplets; /*stores the total no. of Triplets in MCF*/
	public int nTotalPtocaObjects;/*stores the total no. of Ptoca objects*/
	int nTotalImgObjects;/*stores the total no. of Image objects*/
	int nTotalImImgObjects; /*stores the total no. of Imm pageSegments.*/
	public int nTotalPGDTriplets; /*stores the total no. of Triplets present in PGD*/
	int nTotalMedTriplets;/* stores the total no. of mednum triplets present*/
	int nTotalPageSegments;
	int nMPORGLength;
	int nMPOType;
	boolean bOriginAssigned;
	boolean bFormOverlay;
	boolean bOutSideOvly;
	
	int nXolOset;
	int nYolOset;
	int nOvlyOrent;

	int nTotalMapPageTriplets;

	/**
	 * Each 8-byte name is held as raw bytes, not as a String.
	 */
	public byte[] pu8ResourceName = new byte[8]; /*name of the Resource*/
	public byte[] pu8OverlayName = new byte[8]; 
	public byte[] pchAEGName = new byte[8]; 
	public byte[] pchFileName; /*name of the Resource file*/
	
	/**
	 * This factor and the Y one start at 1.0 in the constructor, so values scaled by them are
	 * unchanged until they are set. For example, 300 stays 300.
	 */
	float fPgOvlyXResRatio; //pel resolution conversion factors
	float fPgOvlyYResRatio;

	FORMATTRIBS pFormAttribs;

	MSModca pFormOvlyModca;

	public PTOCADESCRIPTOR pstPtocaDescriptor; /*Pointer to the PTOCA medium descriptor*/
	
	public DESCRIPTOR pstPageDescriptor; /*Pointer to the Page descriptor*/
	public DESCRIPTOR pstMediumDescriptor; /*Pointer of the medium descriptor*/

	public byte[] pPTDDData;
	public TRIPLET pPGDTriplets;
	public TRIPLET pMedTriplets;
	public TRIPLET pOverlayTriplets;
	public TRIPLET pMCFTriplets;
	public TRIPLET pAEGTriplets;
	
	IMGOBJECT pImgObjects;
	IMIMAGE pImImages;
	PAGESEGPOINTER pPageSegPoint;


	public PTOCAOBJ pPtocaObjects;
	/**
	 * pOutSideOvly and pNext are plain references; the constructor starts both at null.
	 */
	public OVERLAY pOutSideOvly;   /*pointer to the outside overlay */
	
	/**
	 * Overlays form a singly linked list through this field.
	 */
	public OVERLAY pNext;   /*pointer to the next overlay occerence */
	MAPPAGESEG pMapPageSegs;
	    /*group objects kept in the overlay*/
	public GRPOBJECT pGrpObjects;
	
	/**
	 * The constructor does not set this or pGrpObjects; they start at Java's 0 and null.
	 */
	public int nTotalGrpObjects;
	/**
	 * Each nTotal count starts at 0 and its matching list head starts at null. Keep each pair in
	 * step when appending.
	 */
	public OVERLAY()
	{
		nTotOverlayTriplets            = 0 ;
		nTotalAEGTriplets              = 0 ;
		fPgOvlyXResRatio = 1.0f;
		fPgOvlyYResRatio = 1.0f;
		bOutSideOvly = false ;
		nTotalMCFTriplets  = 0 ;
		nTotalMapPageTriplets          = 0 ;
		nTotalPGDTriplets              = 0 ;
		nTotalMedTriplets              = 0 ;
		nTotalImgObjects               = 0 ;
		nTotalImImgObjects             = 0 ;
		nTotalPtocaObjects             = 0 ;
		nTotalPageSegments             = 0 ;
		// Only the resource name gets an explicit leading 0; the other name arrays stay zero from
		// allocation.
		pu8ResourceName[0]               = 0 ;
		pchFileName                    = null ;
		
		pPTDDData                      = null ;
		
		pFormAttribs                   = null ;
		
		bOriginAssigned                = false ;
		bFormOverlay                   = false ;
		nXolOset                       = 0 ;
		nYolOset                       = 0 ;
		nOvlyOrent                     = 0 ;
		nMPOType                       = 0 ;
		
		pPGDTriplets                   = null ;
		pMedTriplets                   = null ;
		pMCFTriplets                   = null ;
		
		pstPageDescriptor              = null ;
		pstMediumDescriptor            = null ;
		pstPtocaDescriptor             = null ;
		
		pImgObjects                    = null ;
		pImImages                      = null ;
		pPageSegPoint                  = null ;
		pOverlayTriplets               = null ;
		pAEGTriplets                   = null ;
		
		pPtocaObjects                  = null ;
		pOutSideOvly                   = null ;
		pNext                     = null ;

		
	}

}
