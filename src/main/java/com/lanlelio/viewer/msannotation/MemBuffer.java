/*
 * Wraps one byte array, which stays null until assigned.
 */
package com.lanlelio.viewer.msannotation;

public class MemBuffer {
	public byte[] ByteBuffer;
	public MemBuffer()
	{
		ByteBuffer=null;
	}
}
