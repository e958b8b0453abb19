/*
 * Byte buffer with its size and start offset, both zero initially.
 */
package com.lanlelio.viewer.mstech;

public class Packet 
{
    int 		nPacketSize, nStartOffset;
    byte[] 		PacketBuffer;
    
    public Packet()
    {
    	nPacketSize = nStartOffset = 0;
    	PacketBuffer = null;
    }
}
