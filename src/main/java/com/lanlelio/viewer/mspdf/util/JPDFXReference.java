package com.lanlelio.viewer.mspdf.util;

/**
 * This class is an element of the table that keeps track of
 * locations of all of the objects in the PDF file.
 */

public class JPDFXReference
{
	
	//byte offset of the object added
	private long m_lOffset;
	//object reference id
	private int  m_iRef;
	//generation number
	private int m_iGen;

	/**
	 * @param ref - Object Reference number
	 * @param offset
	 */
	public JPDFXReference(int ref,long offset)
	{
		// The generation number defaults to 0.
		this(ref,offset,0);
	}
    
	/**
	 * @param ref - Object Reference number
	 * @param offset
	 * @param genNum - Generation number
	 */
    public JPDFXReference(int ref,long offset,int genNum)
	{
		// There are no setters, so the values are fixed after construction.
		m_iRef = ref;
		m_lOffset = offset;
		m_iGen = genNum;
	}

	/**@return byte offset of the object added in the document
	 */
	public long getOffset()
	{
		return m_lOffset;
	}

	/**@return object reference number
	 */
	public int getReference()
	{
		return m_iRef;
	}

	/**@return generation number
	 */
	public int getGenNumber()
	{
		return m_iGen;
	}
}
