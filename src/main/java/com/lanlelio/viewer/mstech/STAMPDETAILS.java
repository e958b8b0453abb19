package com.lanlelio.viewer.mstech;

public class STAMPDETAILS 
{
	 public char			pchName[] = new char [260];
	 public STAMPDETAILS     	pNext;
	 public LOGFONT				lfFont;
	 public int					nWidth;
	 public int					nAngle;   // only for text
     public boolean				bApplyNow;
	 public char			pchText[] = new char [260];
	 public boolean				bIsImage;
	 public boolean				bMaintainAspect;	// for both text and image
	 public int					nImgHeight;
	 public int					nImgWidth;
	 // For transparency change
	 public boolean				bTextTransparent;
	 public boolean				bFillTransparent;
	 public int				nTextColor;
	 public int				nFillColor;
	 public boolean				bDWM;
	 
	 STAMPDETAILS()
	 {
		// In case of already design stamps(in case of DWM).
		// this variable will be required to know angle
		 nWidth = 5;
		 nAngle = 0;
		 bApplyNow = false;			
		 bIsImage = false;
		 bMaintainAspect = false;
		 nImgHeight = 1;
		 nImgWidth = 1;
		 bTextTransparent = false;
		 bFillTransparent = false;
		 nTextColor = 255;
		 nFillColor = 16777215;
		 bDWM = false;
		 nAngle = 0;
		 pchName[0] = '\0';
		 pchText[0] = '\0';
		 pNext = null;
	 }
	
};
