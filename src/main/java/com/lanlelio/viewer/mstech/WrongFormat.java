/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package com.lanlelio.viewer.mstech;

@SuppressWarnings("serial")
public class WrongFormat extends Exception 
{
	public
    WrongFormat(){
    	super();
    	
		
    }
}
