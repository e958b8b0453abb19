package com.lanlelio.viewer.mspdf.util;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * This class is a table that keeps track of locations of all
 * of the objects in the PDF file.
 */

public class JPDFXRefTable
{
	
	//list of the cross reference objects
	private Vector m_pXRefList = null;

	public JPDFXRefTable()
	{
		m_pXRefList = new Vector();
	}

	/**
	 * @param ref - Object id (reference object id)
	 * @return Location of the object
	 */
	public JPDFXReference getXReference(int ref)
	{
		// Linear scan; the first entry with a matching number wins.
		JPDFXReference xRef = null;
		for(int i=0;i<m_pXRefList.size();i++)
		{
			xRef = (JPDFXReference)m_pXRefList.elementAt(i);
			if(xRef.getReference() == ref)
				return xRef;
		}
		return null;
	}

	/**add cross reference object
	 * @param xRef - Cross reference object
	 */
	public void add(JPDFXReference xRef)
	{
		try
		{
			// Inserts at position ref-1, so objects added in number order sit at index ref-1. If
			// that position lies past the end, Vector throws and the entry is appended instead.
			m_pXRefList.add(xRef.getReference()-1,xRef);
		}
		catch(Exception e)
		{
			m_pXRefList.add(xRef);
		}
	}

	/**remove all cross references whose id is at least the given one
	 * @param ref
	 */
	public void removeRefFrom(int ref)
	{
		JPDFXReference xRef = null;
		int length = m_pXRefList.size();
		for(int i=0;i<length;i++)
		{
			xRef = (JPDFXReference)m_pXRefList.elementAt(i);
			if(xRef.getReference() >= ref)
			{
				// Step back so the entry shifted into this index is checked too.
				m_pXRefList.removeElementAt(i--);
				length--;
			}
		}
	}

	/**get total number of objects available
	 * @return total number of objects
	 */
	public int getNumberOfObjects()
	{
		// trimToSize only shrinks capacity; the count is unchanged.
		m_pXRefList.trimToSize();
		return m_pXRefList.size();
	}

	/**get the object offset given its reference
	 * @param ref - object reference
	 * @return - byte offset of the object
	 */
	public long getOffset(int ref)
	{
		JPDFXReference xRef = null;
		for(int i=0;i<m_pXRefList.size();i++)
		{
			xRef = (JPDFXReference)m_pXRefList.elementAt(i);
			if(xRef.getReference() == ref)
				return xRef.getOffset();
		}

		// A missing object gives offset 0.
		return 0;
	}

	/**write the cross reference to output
	 * @param output
	 * @return
	 * @throws Exception
	 */
	public int write(JPDFOutputStream output) throws Exception
	{
		// Writes one section from object 0: a free entry 0 with generation 65535, then objects
		// 1..N looked up by number. Each line is 10 + 1 + 5 + 1 + 1 + 1 + 1 = 20 bytes. A missing
		// number is written with offset 0, and generation is always written as 00000.
		int number = getNumberOfObjects();
		DecimalFormat df = new DecimalFormat("0000000000");
		String Xref = "xref"+"\n"+"0 "+(number+1)+"\n"+
		"0000000000 65535 f "+"\n";
		StringBuffer sb = new StringBuffer(Xref);
		for(int i=0;i<number;i++)
		{
			sb.append(df.format(getOffset(i+1))+" 00000 n "+"\n");
		}
		output.write(sb.toString()); 
		return 1;
	}
}
