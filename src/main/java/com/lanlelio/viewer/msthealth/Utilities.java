/*
 * Both getMessage overloads return the message text unchanged, and the array argument is never
 * used.
 */
package com.lanlelio.viewer.msthealth;

public class Utilities
{
	
	Utilities()
	{
	}
	public static String getMessage(String message)
	{
		return message;
	}
	public static String getMessage(String message,Object[] arr)
	{
		return message;
	}
	
}
