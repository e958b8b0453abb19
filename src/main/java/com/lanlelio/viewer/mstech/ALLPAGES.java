/*
 * Linked-list node pairing a page with its annotation descriptor; a null m_pNext marks the end of
 * the list.
 */
package com.lanlelio.viewer.mstech;

public class ALLPAGES
{
	MSPage m_pPage=null;
	MSAnnotationDescriptor m_pAnnDes;
	ALLPAGES m_pNext=null;
}
