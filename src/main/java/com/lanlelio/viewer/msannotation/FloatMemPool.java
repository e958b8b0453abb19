package com.lanlelio.viewer.msannotation;

public class FloatMemPool {

	// Memory pool of 100 float buffers of 5 * 1024 elements each.
	// floatBuffer: allocated lazily on first use.
	// IsUsed: tells whether a buffer is in use or not.

	// Memory pool of float buffers.
	public static FloatMemBuffer[] Membuffer;

	// Stores the status of the buffer in the pool.
	public static boolean[] IsUsed;

	// Initialized flag.
	public static boolean isInitialized = false;

	/**
	 * Membuffer and IsUsed must already be allocated with 100 entries before the first call.
	 */
	public static synchronized float[] GetMemBuffer(MemManageIndex MemIndex) {

		int nCount = 0;

		// This scan returns the lowest free slot, from 0 to 99.
		while (nCount < 100 && IsUsed[nCount])
			nCount++;

		if (nCount != 100) {
			// Buffers are allocated once and reused without clearing, so a reused buffer keeps its
			// old contents.
			if (Membuffer[nCount].floatBuffer == null) {
				Membuffer[nCount].floatBuffer = new float[5 * 1024];
			}

			IsUsed[nCount] = true;

			// BlockIndex 0 matches no case in MemManage.FreeMemBuffer, so release these through
			// FloatMemPool.FreeMemBuffer.
			MemIndex.BlockIndex = 0;
			MemIndex.MemBufIndex = nCount;

			return (Membuffer[nCount].floatBuffer);
		}

		// pool exhausted
		return null;
	}

	/**
	 * nCount must be in 0-99 and come from GetMemBuffer.
	 */
	public static final void FreeMemBuffer(int nCount) {
		IsUsed[nCount] = false;
	}

}
