package com.lanlelio.viewer.mstech;

public class MAPMEDOVLY 
{
	byte    u8OVLid;
    byte    u8Flags;
    byte    pchOvlyName[] = new byte[9];
    MAPMEDOVLY    pNext = null;        // Pointer to the Next Mapped Medium Overlay

    MAPMEDOVLY() {}
	 
};
