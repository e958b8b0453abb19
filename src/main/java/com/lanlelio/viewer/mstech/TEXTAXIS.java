package com.lanlelio.viewer.mstech;

public class TEXTAXIS 
{
	
	 PTOCATEXT    pTextObj = null; 
	 DRAWAXIS  pAxis = null;
	 TEXTAXIS  pNext = null; // next entry in the list
	 TEXTAXIS()
	 {
		 
	 }
	
};
