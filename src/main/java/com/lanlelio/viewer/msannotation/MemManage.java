package com.lanlelio.viewer.msannotation;

public class MemManage {
	public static final byte[] GetMemBuffer(int BufSizeToGet,
			MemManageIndex MemIndex) {
		// Bounds are checked smallest first, so a size goes to the first class whose bound it
		// fits. For example, 15 * 1024 = 15360 goes to B1. Zero and negative sizes go to A1.
		if (BufSizeToGet <= 10 * 1024)
			return A1.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 20 * 1024)
			return B1.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 30 * 1024)
			return C1.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 40 * 1024)
			return D1.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 50 * 1024)
			return E1.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 100 * 1024)
			return AA.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 200 * 1024)
			return BB.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 300 * 1024)
			return CC.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 500 * 1024)
			return DD.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 700 * 1024)
			return EE.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 1024 * 1024)
			return FF.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 1536 * 1024)
			return GG.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 2048 * 1024)
			return HH.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 3072 * 1024)
			return II.GetMemBuffer(MemIndex);
		if (BufSizeToGet <= 4096 * 1024)
			return JJ.GetMemBuffer(MemIndex);

		return null;
	}

	public static final void FreeMemBuffer(MemManageIndex MemIndex) {
		// The BlockIndex numbering does not follow size order: 1-9 are BB-JJ, 10-14 are A1-E1, and
		// 15 is AA. Any other value, including 0, releases nothing.
		switch (MemIndex.BlockIndex) {
		case 1:
			BB.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 2:
			CC.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 3:
			DD.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 4:
			EE.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 5:
			FF.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 6:
			GG.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 7:
			HH.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 8:
			II.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 9:
			JJ.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 10:
			A1.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 11:
			B1.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 12:
			C1.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 13:
			D1.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 14:
			E1.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		case 15:
			AA.FreeMemBuffer(MemIndex.MemBufIndex);
			break;
		}
	}
}
