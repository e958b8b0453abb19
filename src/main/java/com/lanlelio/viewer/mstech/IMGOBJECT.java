package com.lanlelio.viewer.mstech;

public class IMGOBJECT{		
	public int m_nIPDPos;					/* IPD Position of data*/
	public int m_nFirstLength;				/* Length of First Image Data Descriptor */
	public boolean	m_bGood;				/* Useable	*/
	public boolean m_bDecompressed;		/* Decompression In Use */
	public int m_nImgDataDescSize;			/* Size of area Buffer */
	public byte m_u8MapValue;				/* Image Object Map Value */
	public char[] m_pchImgObjName;	/* Image Name +1 for null character	*/
	public int m_nTotalImgObjTriplets;		/* Total Number of Sub Triplets */
	public char[] m_pchImgSegName;	/* Image Segment Name - Allocate	*/
	public TRIPLET m_pImgObjTriplets;		/* Pointer to Sub Triplets	*/
	public byte[] m_pu8ImgDataDesc;		/* Actual Data Descriptor Areas */	
	public MSIoca m_pstIoca;						/* IOCA Structure */
	public OBJENVGROUP m_stObjEnvGroup;
	
	public IMGOBJECT	m_pNext;
	/**
	 * Separate from m_pchImgObjName; both are nine chars.
	 */
	public char[] pchImgObjName=new char[9];
	
	/**
	 * Segment name, triplets, data descriptor and IOCA start null and must be checked before use.
	 */
	IMGOBJECT()			
	{
	    // Nine chars with index 8 set to '\0' leave room for an eight-character name.
	    m_pchImgObjName			= new char[9];
		m_nIPDPos				= 0;
		m_nFirstLength			= 0;
		m_bGood					= false;
		m_bDecompressed			= false;
		m_nImgDataDescSize		= 0;
		m_u8MapValue			= 32;
		m_pchImgObjName[8]		= '\0';
		m_nTotalImgObjTriplets	= 0;
		m_pchImgSegName			= null;
		m_pImgObjTriplets		= null;
		m_pu8ImgDataDesc		= null;
		m_pstIoca				= null;
		m_pNext					= null;
	}
};
