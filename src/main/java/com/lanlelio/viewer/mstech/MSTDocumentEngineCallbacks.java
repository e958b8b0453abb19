/*
 * Lets the host supply an input stream for a form named by a string.
 */
package com.lanlelio.viewer.mstech;

import java.io.InputStream;

public interface MSTDocumentEngineCallbacks
{
	public InputStream getForm(String formName);
}
