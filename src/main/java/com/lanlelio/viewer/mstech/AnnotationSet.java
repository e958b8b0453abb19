/*
 * Groups annotation data that may come in several parts, with per-part streams, objects, page
 * counts and downloads; the arrays start null.
 */
package com.lanlelio.viewer.mstech;

import java.io.InputStream;

public class AnnotationSet
{
	int nAnnotationNumber;
	int nResolution;
	int nMaxPage;
	int nAllTotPages=0;
	int nNumParts=0;
	InputStream[] AnnPartStreams=null;
	Object[] AnnObjects=null;
	int[] nTotPagesInFiles=null;
	FileDownLoad[] fileDownLoad=null;
	/**
	 * Sets one part and one total page, replacing the 0 from the field initializers.
	 */
	public AnnotationSet()
	{
		nAllTotPages=1;
		nNumParts=1;
	}
}
