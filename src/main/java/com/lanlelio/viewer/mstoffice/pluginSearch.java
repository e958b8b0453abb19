package com.lanlelio.viewer.mstoffice;

import com.lanlelio.docs.rtf.RTFPlug;

import java.util.Hashtable;

class pluginSearch
{
	
	static Hashtable stringMimeToObjectPlug=new Hashtable(); 
	
	static {
		stringMimeToObjectPlug.put("text/rtf", new RTFPlug());
	}
	
	/**
	 * Exact, case-sensitive lookup. Unknown types return null, and a null type throws.
	 */
	public static Object getPlug(String mimeType)
	{
		return stringMimeToObjectPlug.get(mimeType);
	}
}
