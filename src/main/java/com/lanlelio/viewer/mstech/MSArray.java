/*
 * Copies Source[start..end−1] to the front of Dest for short or long elements, widening short to
 * long. Dest needs at least end − start slots, and start ≥ end copies nothing.
 */
package com.lanlelio.viewer.mstech;

public class MSArray {
	
	public void ArrayCopy(short[] Dest,short[]Source,int start,int end){
		int nDestIndex=0;
		for(int nIndex=start;nIndex<end;nIndex++){
			Dest[nDestIndex++]=Source[nIndex];
		}
}
	public void ArrayCopy(long[] Dest,short[]Source,int start,int end){
		
		int nDestIndex=0;
		for(int nIndex=start;nIndex<end;nIndex++){
			Dest[nDestIndex++]=Source[nIndex];
		}
}
	public void ArrayCopy(long[] Dest,long[]Source,int start,int end){
		int nDestIndex=0;
	
		for(int nIndex=start;nIndex<end;nIndex++){
			Dest[nDestIndex++]=Source[nIndex];
		}
}
}
