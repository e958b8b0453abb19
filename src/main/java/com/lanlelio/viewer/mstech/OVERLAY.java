/*
 * Plain data record for one overlay. It holds three fixed 8-byte names, counters for its triplets
 * and objects, and heads of linked lists of triplets, images, page segments, text and graphics
 * objects. It also stores offsets, an orientation, resolution ratios and a reference to another
 * OVERLAY in pOutSideOvly. Overlays chain to each other through pNext. The class has no behaviour
 * beyond the constructor.
 */
package com.lanlelio.viewer.mstech;

public class OVERLAY
{
	public byte	u8AnnType;
	/**
	 * Names are fixed 8-byte arrays.
	 */
	byte[]		pu8ResourceName = new byte[ 8 ];
	byte[]		pu8OverlayName  = new byte[ 8 ];
	byte[]		pchAEGName = new byte[ 8 ];
	int			nTotOverlayTriplets;

	boolean		bOriginAssigned, bFormOverlay;

	DESCRIPTOR	pstPageDescriptor;
	DESCRIPTOR	pstMediumDescriptor;
	int			nTotalPageSegments;

    public  int 	m_nIPDPos;
    int 			nXolOset, nYolOset;
    int 			nOvlyOrent;
    int 			nMPOType;
    
    float			fPgOvlyXResRatio, fPgOvlyYResRatio;
	boolean 		bOutSideOvly;

    byte[] 			pchFileName;
    int 			nTotalMCFTriplets;
    int 			nTotalAEGTriplets;
    int 			nTotalMapPageSegs;
    byte[] 			pPTDDData;

    PTOCADESCRIPTOR pstPtocaDescriptor;
    int 			nTotalPtocaObjects;
    int 			nTotalImgObjects;
    int 			nTotalImImgObjects;
    int 			nTotalGrpObjects;

    FORMATTRIBS 	pFormAttribs;
    MSModca 		pFormOvlyModca;
    int 			nTotalMapPageTriplets;
    int 			nTotalPGDTriplets;
    int 			nTotalMedTriplets;
    int 			nMPORGLength;

    boolean 		check;
    TRIPLET 		pPGDTriplets;
    TRIPLET 		pMedTriplets;
    TRIPLET 		pOverlayTriplets;
    TRIPLET 		pMCFTriplets;
    TRIPLET 		pAEGTriplets;
    IMGOBJECT 		pImgObjects;
    IMIMAGE 		pImImages;
    PAGESEGPOINTER 	pPageSegPoint;
    PTOCAOBJ 		pPtocaObjects;
    OVERLAY			pOutSideOvly;
    /**
     * Singly linked list of overlays.
     */
    OVERLAY 		pNext;
    MAPPAGESEG 		pMapPageSegs;
    GRPOBJECT 		pGrpObjects;

	/**
	 * Fields the constructor leaves out, such as u8AnnType, nTotalGrpObjects, nMPORGLength,
	 * pMapPageSegs and pGrpObjects, keep Java defaults of 0, null or false. Every counter
	 * therefore starts at zero.
	 */
	public OVERLAY()
	{
	    nTotOverlayTriplets = 0;
	    nTotalAEGTriplets = 0;
	    // The ratios start at 1, not Java's default of 0.
	    fPgOvlyYResRatio = fPgOvlyXResRatio = 1;
	    bOutSideOvly = false;
	    nTotalMCFTriplets = 0;
	    nTotalMapPageTriplets = 0;
	    nTotalPGDTriplets = 0;
	    nTotalMedTriplets = 0;
	    nTotalImgObjects = 0;
	    nTotalImImgObjects = 0;
	    nTotalPtocaObjects = 0;
	    nTotalPageSegments = 0;
		// New Java arrays are already zero-filled, so this write leaves the array as it was.
		pu8ResourceName[ 0 ] = 0;
		pchFileName= null;
		pPTDDData = null;
		pFormAttribs = null;
		bOriginAssigned = false;
		bFormOverlay = false;
		nXolOset = 0;
		nYolOset = 0;
		nOvlyOrent = 0;
		nMPOType = 0;
		pPGDTriplets = null;
		pMedTriplets = null;
		pMCFTriplets = null;
		pstPageDescriptor = null;
		pstMediumDescriptor = null;
		pstPtocaDescriptor = null;
		pImgObjects = null;
		pImImages = null;
		pPageSegPoint = null;
		pOverlayTriplets = null;
		pAEGTriplets = null;
		pPtocaObjects = null;
		pOutSideOvly = null;
		pNext = null;
	}
}
