/*
 * Holds package-private annotation attributes for the current page, with the list of all
 * annotations and the last one kept as untyped Objects.
 */
package com.lanlelio.viewer.mstech;

public class ANNATTRIBS
{
	int nCurPageNo;
	byte[] pszFileName;
	Object pAllAnnotations=null;
	Object pLastAnnotation=null;
	boolean bIsParentOnlyIoca;
	boolean bIsParentOnlyPtoca;
	float fXIocaResInch;
	float fYIocaResInch;
	/**
	 * Package-private, so only classes in this package can create instances; it clears the
	 * annotation list and the bIsParentOnlyIoca flag.
	 */
	ANNATTRIBS()
	{
		pAllAnnotations=null;
		bIsParentOnlyIoca=false;
	}
}
