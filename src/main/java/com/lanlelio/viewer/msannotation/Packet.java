package com.lanlelio.viewer.msannotation;

/**
 * Keep memIndex with PacketBuffer. MemManage.FreeMemBuffer needs it to release that buffer.
 */
public class Packet {
	int nPacketSize = 0;

	int nStartOffset = 0;

	// PCharBuffer
	byte[] PacketBuffer = null;

	// Buffer is put in the buffer pool , the memIndex store at at which pool
	// also for which Block
	MemManageIndex memIndex = null;
}
