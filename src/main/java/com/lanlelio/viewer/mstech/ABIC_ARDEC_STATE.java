/*
 * Holds mutable state in public fields: a 128-entry short status table and two long registers.
 */
package com.lanlelio.viewer.mstech;

public class ABIC_ARDEC_STATE
{
	public short u8Status[] = new short[128];
	public long unCReg;
	public long unAReg;
}
