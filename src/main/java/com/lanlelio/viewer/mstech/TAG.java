/*
 * Plain holder of four int fields describing one tag entry.
 */
package com.lanlelio.viewer.mstech;

public class TAG 
{
	 public int u16Tag;
	 public int u16Type;
	 public int nLength;
	 public int nValue;
	 
}
