package com.lanlelio.viewer.mstech;

/**
 * Node in a resource list. The name buffer is 10 bytes.
 */
public class RESOURCE
{
	int     nTotTriplets;          // Total number of triplets
	byte[]  u8RSName = new byte[ 10 ];       // Resource name
	TRIPLET pTriplets;      // First triplet
	RESOURCE  pNext;

	RESOURCE()
	{
		nTotTriplets = 0;
		u8RSName[ 0 ] = 0;
		pTriplets = null;
		pNext = null;
	}
};
