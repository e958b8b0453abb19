/*
 * Page segment record with three 8-byte names and a triplet list head. It also heads lists of
 * images, image objects and graphics objects, with a count for each list. Segments chain through
 * pNext, and the constructor sets every count to zero.
 */
package com.lanlelio.viewer.mstech;

public class PAGESEGMENT
{
    public int 	nTotTriplets;
    public byte[] u8PsegName = new byte[ 8 ];
    public byte[] u8ResName = new byte[ 8 ];
    public byte[] u8RsrcGrpName = new byte[ 8 ];
    public TRIPLET 	pTriplets;
    public int nTotImImages, nTotImgObjects, nTotGrpObjects;
    public IMIMAGE pImImage;
    public IMGOBJECT pImgObjects;
    public GRPOBJECT pGrpObjects;
    public PAGESEGMENT pNext;
    
    PAGESEGMENT()
    {
    	nTotTriplets = 0;
    	nTotImImages = nTotImgObjects = nTotGrpObjects = 0; 
    	u8PsegName[ 0 ] = 0;
    	u8ResName[ 0 ] = 0;
    	u8RsrcGrpName[ 0 ] = 0;
    	pImImage = null;
    	pImgObjects = null;
    	pGrpObjects = null;
    	pTriplets = null;
    	pNext = null;
    }
};
