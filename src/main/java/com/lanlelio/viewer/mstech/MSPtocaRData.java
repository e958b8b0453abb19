/*
 * A node in a singly linked list chained through m_pNextNode, each node holding five raw byte
 * arrays that start null.
 */
package com.lanlelio.viewer.mstech;

class MSPtocaRData 
{  
 
 byte m_pMCFRawData [] = null; 

 byte m_pPTDRawData [] = null;

 byte m_pBPTRawData [] = null; 

 byte m_pPTXRawData [] = null; 

 byte m_pEPTRawData [] = null;

 MSPtocaRData	m_pNextNode	 = null; 

 
 public MSPtocaRData()
 {
 }
  
 
}
