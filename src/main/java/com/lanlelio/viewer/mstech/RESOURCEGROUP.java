/*
 * Resource group: a 10-byte name, a triplet list, resources and a next link.
 */
package com.lanlelio.viewer.mstech;

public class RESOURCEGROUP
{
	byte[]  u8RGrpName = new byte[ 10 ];
	int     nTotTriplets;
	TRIPLET pTriplets = null;
	RESOURCE pResource = null;
	RESOURCEGROUP pNext = null;

	RESOURCEGROUP()
	{
	}
};
