package com.lanlelio.viewer.msannotation;

/**
 * Nodes chain through pNext. The name array leaves one byte beyond 8.
 */
public class MAPMEDOVLY {  	                  /* * - Map medium overlay          */
  byte     u8OVLid;             /* x01 - Overlay id                */
  byte     u8Flags;             /* x02 - Flags (can be NULL);      */
  byte  [] pchOvlyName = new byte [9];    //     8-byte IPS name         
  MAPMEDOVLY pNext = null;
  MAPMEDOVLY()
  {
	  
  }
}
