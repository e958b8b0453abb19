package com.lanlelio.viewer.msannotation;

public class MSModca_Ann {
	public int m_nTotPagesInFile;// Total number of pages in the file
	public int m_nTotPageDetailsFound;
	public MSAnnotation m_Ann = null; // Reference to linked list, which has
											// the page details

	// Function to return the page annotation pointer for the a particular page
	// numer. The return value of this function can be used to check the
	// annotation for a particular page.
	public MSAnnotation getAnnotationHandle(int nPageNo) {
		MSAnnotation annTemp = m_Ann;
		if (annTemp != null) {
			do {
				if (nPageNo > m_nTotPagesInFile + 1)
					return null;
				if (nPageNo == annTemp.m_nPageNo) {
					while (annTemp.m_pPrevious != null)
						annTemp = annTemp.m_pPrevious;
					return annTemp;
				} else if (nPageNo < annTemp.m_nPageNo) {
					return null;
				} else {
					if (annTemp.m_pNextPage == null) {
						return null;
					}
					annTemp = annTemp.m_pNextPage;
				}
			} while (annTemp != null);
		} else
			return null;

		return null;
	}
}
