/*
 * Represents a text note: SetAll loads an ANNOTATIONVALUES record into this object, converting its
 * colours and bounds, and then CreateLogFont walks the triplet list to choose the face, weight,
 * posture and size of annotationFont. SetAnnWndPos maps document coordinates to window coordinates
 * under a zoom factor and keeps two parallel TEXTLINE lists in step: document lines and window
 * lines. InsertNewLine, DelCurChar and AddChar edit the current window line at m_nCurCharPos and
 * copy the changed text back into the current document line. Draw wraps textLine into an offscreen
 * box, growing the box with textFits until the text fits, and then merges that box onto the page
 * image.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.text.StringCharacterIterator;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class MSNote extends MSAnnotation {


     /**
      * Head of the linked triplet list that CreateLogFont scans; m_nTotMcfTriplets is the number
      * of nodes it walks, and SetAll sets both fields.
      */
     TRIPLET m_pMcfTriplets;
     int m_nTotMcfTriplets;
     float m_fWidth;
     int m_nDefaultWidth;
     int m_nDefaultFontSize=16;
     int m_nBorderColor1=0;
     /**
      * These static defaults are shared by every note instance, unlike the per-note fields that
      * follow.
      */
     static int m_bDefaultTextTransparent;
     static int m_bDefaultFillTransparent;
     static int m_nDefaultTextColor=0;
     static int m_nDefaultFillColor=0;
     static boolean m_bDefaultApplyNow;
     static boolean m_bDefaultDWM  ;
     static boolean m_bDefaultRotate  ;
     int  m_bFillTransparent;
     int  m_bTextTransparent;
     int  m_nPrevTextColor;
     int  m_nPrevFillColor;
     
    public boolean m_bPropertiesChanged;
    public boolean m_bActualRotateWithImg;

    
    
    public boolean m_bFontChange;
    /**
     * Number of nodes that GetTotChars, InsertNewLine and SetAnnWndPos walk in the document and
     * window line lists, so each list must hold at least this many linked nodes.
     */
    public int     m_nTotLines;
    /**
     * Vertical distance that InsertNewLine adds to the cursor's y when it moves the cursor onto
     * the newly split line.
     */
    public int     m_nShiftHeight;
    /**
     * Zoom used by the previous SetAnnWndPos call; a different incoming zoom triggers a rebuild of
     * the window-line coordinates.
     */
    public float   m_fPrevZoom;
    public byte    m_pvRotateBits[];
    
  
    /**
     * Cursor position in window coordinates. InsertNewLine and DelCurChar return it, InsertNewLine
     * moves it, and SetAnnWndPos resets it to the top-left corner of the box.
     */
    public com.lanlelio.viewer.mstech.MSPOINT m_stCurCursorPoint = new com.lanlelio.viewer.mstech.MSPOINT();
    /**
     * Index of the cursor inside the current line's character array; AddChar advances it and
     * InsertNewLine resets it to 0.
     */
    public int    m_nCurCharPos;
    public int    m_nCurLine;
    public   int m_nRotateTxtMaxLength;
    public   int m_nRotateTxtHeight;
    /**
     * SetAnnWndPos subtracts m_nLeftEdge from the left X and adds m_nRightEdge to the right X
     * after it normalises the box corners.
     */
    public   int m_nLeftEdge;        
                
               
    public   int m_nRightEdge;    
                
               
    public   int m_nTopEdge;        
                
               
    public   int m_nBottomEdge;        
    
    /**
     * The window line being edited; it is a node of the m_pAnnWndLines list.
     */
    public   TEXTLINE m_pCurLine;
    /**
     * List of lines in document coordinates. SetAnnWndPos shifts these lines when the note moves,
     * and the editing methods copy their text back into it.
     */
    public   TEXTLINE m_pDocLines;
    public   TEXTLINE m_pCurDocLine;
    /**
     * List of lines in zoomed window coordinates, rebuilt from m_pDocLines by SetAnnWndPos.
     */
    public   TEXTLINE m_pAnnWndLines;
    /**
     * Per-line character end positions, kept parallel to the window lines; u16CharEndPos[k] is
     * where character k ends, and AddChar and InsertNewLine read these values.
     */
    public   CHARPOS  m_pCharPosLine;
    public   CHARPOS  m_pCurCharPosLine;
    /**
     * AddChar calls UpdateFontChange while this is still null.
     */
    public   Font m_hFont=null;
       
    /**
     * Filled by CreateLogFont from a triplet whose type byte is 0x84; its nFGID picks the face and
     * its nFontWidth picks the point size.
     */
    GRID m_stGrid=null;
    /**
     * CreateLogFont looks for ID-36 triplets whose second data byte equals this value; SetAll sets
     * it to 1 for transparent notes before it calls CreateLogFont.
     */
    byte m_u8Lid;
    /**
     * Point size chosen from the grid width tables; 0 means no table entry matched, and
     * CreateLogFont then falls back to a 16-point default.
     */
    int  m_nFontSize;
    int  m_nDefaultFontHeight;
    boolean m_bBold;
    boolean m_bItalic;
    /**
     * Chooses in Draw between wrapping each paragraph to the box width and drawing one paragraph
     * per line.
     */
    boolean m_bWordWrap;
    /**
     * Font settings from the annotation record; in CreateLogFont they can force bold or italic and
     * can replace the face and size.
     */
    MSWriteNoteNOP writenote;
    
    /**
     * New notes start with border width 1, type 1 and line counter 1.
     */
    public MSNote(){
    	m_nDefaultWidth=1;
    	m_nType = 1;
    	m_nCurLine=1;
    }

@Override
public Rectangle getRectangle() {	
	return rect;	 					
}

@Override
public int getBorderColor() {	 
	return m_nColor;			
}

@Override
public int getFillColor() {	
	return m_nFillColor; 	 	 
}

@Override
public boolean isTransparent() {	
	return m_bTransparent;
}

@Override
public Font getFont() {	 
	return annotationFont;
}

/**
 * This always returns null here, so callers must handle a null result instead of expecting an
 * empty vector.
 */
@Override
public Vector getPenPoints() {	
	return null; 
}

@Override
public String getText() { 
	return textLine;
}

/**
 * Always returns 0, whatever value Draw has stored in m_nRotation.
 */
@Override
public int getAngle() {
	return 0;
}

@Override
public int getBorderWidth() { 
	return m_nWidth;
}

/**
 * Draw reads m_bWordWrap directly, so this setter affects rendering from the next Draw call on.
 */
public boolean getWordWrap(){
	return m_bWordWrap;
}

public void setWordWrap(boolean bWordWrap){	 	
	m_bWordWrap =bWordWrap;
}
   
    /**
     * Builds annotationFont from the triplets of one group. It first locates the group that holds
     * an ID-36 triplet matching m_u8Lid, then decodes the grid and text triplets up to the next
     * group start, then maps the grid font ID to a face, weight and posture and the grid width to
     * a point size, and finally lets writenote override these values.
     */
    public void CreateLogFont()
        {
        int     nTotTriplets, i;
        TRIPLET pTempTriplets,pTemp1Triplets;
        int  nRotation, nWeight, nFinalRotation;
        int  nStart, nPrevOccur, nTotCoincid;
        
        
        byte pu8TempData[] = null;        
                
        
   
        char pchCodePage[],pchCSI[],pchCFI[];

        float fXScrRes, fYScrRes; 
        float fAspect; 



        nRotation = 0;
        nWeight = 400;
        nFinalRotation = 0;
        pchCodePage = new char[9];
        pchCSI = new char[9];
        pchCFI = new char[9];

        pchCodePage[0] = '\0';
        pchCSI[0] = '\0';
        pchCFI[0] = '\0';

        //
        // Scan Through Ligid
        //      
        pTempTriplets = m_pMcfTriplets;
        nTotTriplets = m_nTotMcfTriplets;
        pTemp1Triplets = pTempTriplets;

        // Index of the most recent triplet flagged bNewRG, which marks the start of a group; it
        // begins at -100 until such a triplet is seen.
        nPrevOccur = -100;
        nStart = 0;
        String faceName = "";
        m_stGrid = new GRID();
        //
        // Ligid Specified Process only that part of triplets
        //
        nTotCoincid = 0;
        // When several ID-36 triplets match, nStart keeps the group start of the last one.
        // Example: flags on nodes 0 and 2 and a match at node 3 give nStart 2.
        for( i = 0; i<nTotTriplets; i++ ){
        	if( pTempTriplets.bNewRG == true )
                nPrevOccur = i;
            if( ( pTempTriplets.m_nTripletID == 36 ) && ( pTempTriplets.m_pData[1] == m_u8Lid ) ) {
                nStart = nPrevOccur;
                nTotCoincid++;
            }
            pTempTriplets = pTempTriplets.m_pNext;
        }
        // After this skip, pTempTriplets points at node nStart and i equals nStart, so the decode
        // loop counts from the start of the group.
        if( nTotCoincid != 0 ) {
            pTempTriplets = pTemp1Triplets;
            for( i=0; i < nStart; i++ ){
            	pTempTriplets = pTempTriplets.m_pNext;
            	}
        }
        else{
        	// With no matching triplet, decoding starts from the first node of the list.
        	i=0;		
            pTempTriplets = pTemp1Triplets;
        }
        
        CEbcdicTOAscii stEbcToAsc = new CEbcdicTOAscii();

        // Decodes triplets from the chosen start; the break at the bottom of the loop ends it at
        // the next triplet flagged bNewRG, so only one group is read.
        for( ; i < nTotTriplets; i++ ){
            pu8TempData = pTempTriplets.m_pData;
            
            int nByteCount=0;
           
            switch( pTempTriplets.m_nTripletID ){
           	// In an ID-2 triplet, data byte 0 selects what follows; each value read afterwards is
           	// big-endian, high byte first.
           	case 2:
                switch(pu8TempData[nByteCount++] & 0xff) {
                    case 0x84:
                    // Skips data byte 1, so the four 16-bit values are read from bytes 2 to 9.
                    // Example: bytes 0x01 and 0xa4 for the font ID give 0x01a4.
                    nByteCount++;
                    m_stGrid.nGCSGID = (pu8TempData[nByteCount++]) & 0xff;
                    m_stGrid.nGCSGID <<= 8;
                    
                    m_stGrid.nGCSGID |= (pu8TempData[nByteCount++]) & 0xff;
                    m_stGrid.nCPGID = ( pu8TempData[nByteCount++]) & 0xff;
                    m_stGrid.nCPGID <<= 8;
                    
                    m_stGrid.nCPGID |= (pu8TempData[nByteCount++]) & 0xff;
                    int nFGID = ( pu8TempData[nByteCount++]) & 0xff;
                    nFGID <<= 8;
                    nFGID |= (pu8TempData[nByteCount++]) & 0xff;
                    m_stGrid.nFGID = nFGID;
                    m_stGrid.nFontWidth = ( pu8TempData[nByteCount++]) & 0xff;
                    m_stGrid.nFontWidth <<= 8;
                    
                    m_stGrid.nFontWidth |= ( pu8TempData[nByteCount++]) & 0xff;

                    
                    break;


                    // These three cases convert the text starting at data byte 2 into a
                    // 9-character buffer whose slot 0 was set to '\0' above.
                    case 0x85:
                    nByteCount++;
                    stEbcToAsc.ConvertCheckAscii( pchCodePage,pu8TempData, nByteCount );
                    break;


                    case 0x86:
                    nByteCount++;
                    stEbcToAsc.ConvertCheckAscii( pchCSI, pu8TempData, nByteCount );
                    break;


                    case 0x8e:
                    nByteCount++;
                    stEbcToAsc.ConvertCheckAscii( pchCFI, pu8TempData, nByteCount );
                    break;
                }
                break;
            // Reads a 16-bit big-endian value from the first two data bytes into nRotation.
            case 38:
                nRotation = ( pu8TempData[nByteCount++]) & 0xff;
    			nRotation <<= 8;
    			nRotation |= ( pu8TempData[nByteCount++]) & 0xff;
                break;
                
            }   

            // Stops before the next group so that triplets of other groups do not overwrite the
            // grid already decoded.
            pTempTriplets = pTempTriplets.m_pNext;
            if( pTempTriplets != null ) {
                if( pTempTriplets.bNewRG == true )
                    break;

            }
        }
        // Both axes use the same resolution, so fAspect comes out as 1.
        fXScrRes = 81.280F;
        fYScrRes = 81.280F; //= 8.128e+1
        fAspect  = fYScrRes / fXScrRes;
        
        Hashtable ht = new Hashtable();
        int nHeight,nWidth;
        // For these four font IDs the height is width/1440 times the resolution, divided by 0.5
        // and rounded. Example: width 120 gives 120/1440 × 81.28 = 6.77, then 13.55 + 0.5, so
        // height 14 and width 6.
        if( m_stGrid.nFGID == 0x01a0 || m_stGrid.nFGID == 0x01a4 || m_stGrid.nFGID == 0x01a8 || m_stGrid.nFGID == 0x01ac)
           {          
              nHeight = (int) ((m_stGrid.nFontWidth / 1440.0 * fYScrRes/ 0.5) + 0.5);
              nWidth = (int) (m_stGrid.nFontWidth / 1440.0 * fXScrRes);
              
           }
        else{
            
        
        // The stored width itself changes from 200 to 180, so the later size table also sees 180.
        if(m_stGrid.nFontWidth==200)
        	m_stGrid.nFontWidth=180;
        
        // Widths under 93 scale by 4 and larger widths by 3.5. Example: 80 gives 4.52 × 4, which
        // is 18; 120 gives 6.77 × 3.5, which is 23.
        if(m_stGrid.nFontWidth<93)
        	nHeight = (int) (( m_stGrid.nFontWidth/ 1440.0 * fYScrRes) * 4 );
        else
        	nHeight = (int) (( m_stGrid.nFontWidth/ 1440.0 * fYScrRes) * 3.5 );
         
               
            nWidth = (int) (m_stGrid.nFontWidth / 1440.0 * fXScrRes );             
            
        }
         // The height is stored negated in m_nDefaultFontHeight.
         m_nDefaultFontHeight = -1 * (nHeight);
               
           // These four font IDs select the same fixed-pitch face; the width table sets the size,
           // and a width missing from the table leaves m_nFontSize as it was.
           if( m_stGrid.nFGID == 0x01a0 || m_stGrid.nFGID == 0x01a4 || m_stGrid.nFGID == 0x01a8 || m_stGrid.nFGID == 0x01ac) {
            faceName = "Courier New";
            switch(m_stGrid.nFontWidth){
            case 84:m_nFontSize = 7;break;
                    case 96:m_nFontSize = 8;break;
                    case 120:m_nFontSize = 10;break;
                    case 144:m_nFontSize = 12;break;
                    case 168:m_nFontSize = 14;break;
                    case 240:m_nFontSize = 20;break;
                    
            }
            // 0x190 is 400 and 0x2bc is 700; bold and italic follow the low bits of the ID: 0x01a4
            // is bold, 0x01a8 is italic, and 0x01ac is both.
            switch( m_stGrid.nFGID ){
            case 0x01a0:
                nWeight = 0x190;
            break;

            case 0x01a4:
                nWeight = 0x2bc;
            	m_bBold=true;

            break;

            case 0x01a8:
                nWeight = 0x190;
            	m_bItalic=true;
            break;

            case 0x01ac:
                nWeight = 0x2bc;
               	nWeight = 0x2bc;
               	m_bBold=true;
               	m_bItalic=true;
            break;
            }
        }
        // A second family of four IDs, 0x900 to 0x903, chooses another face and sets weight and
        // italic by ID.
        if( m_stGrid.nFGID == 0x900 || m_stGrid.nFGID == 0x901 || m_stGrid.nFGID == 0x902 || m_stGrid.nFGID == 0x903) {
            
             faceName = "Arial";
            switch( m_stGrid.nFGID ){
            	            	
            case 0x900:
                nWeight = 0x190;
            break;

            case 0x901:
                nWeight = 0x2bc;
            break;

            case 0x902:
                nWeight = 0x190;
            	m_bItalic=true;

            break;

            case 0x903:
                nWeight = 0x2bc;
               	nWeight = 0x2bc;
               	m_bBold=true;
               	m_bItalic=true;
              	
           }
          }
        // A third family of four IDs, 0x904 to 0x907, chooses a third face in the same way.
        if( m_stGrid.nFGID == 0x904 || m_stGrid.nFGID == 0x905 || m_stGrid.nFGID == 0x906 || m_stGrid.nFGID == 0x907 ) {
           faceName = "Times New Roman";
            switch( m_stGrid.nFGID ){
            	            	
            case 0x904:
                nWeight = 0x190;
            break;

            case 0x905:
                nWeight = 0x2bc;
                m_bBold=true;
            break;

            case 0x906:
                nWeight = 0x190;
            	m_bItalic=true;
            break;

            case 0x907:
                nWeight = 0x2bc;
               	nWeight = 0x2bc;
               	m_bBold=true;
               	m_bItalic=true;
           }
		}	
            // The last two faces share one width-to-size table. Example: width 80 gives 12 points
            // and 93 gives 14; a width not listed leaves m_nFontSize as it was.
            if( faceName.compareToIgnoreCase( "Times New Roman" )== 0
            		|| faceName.compareToIgnoreCase("Arial" )== 0 ) {
            	switch( m_stGrid.nFontWidth ){
              case 40:m_nFontSize=6;break;
              case 47:m_nFontSize=7;break;
              case 53:m_nFontSize=8;break;
              case 60:m_nFontSize=9;break;
              
              case 67:m_nFontSize=10;break;
              case 73:m_nFontSize=11;break;
              case 80: m_nFontSize=12;break;
              case 93:  m_nFontSize=14;break;
              case 107:m_nFontSize=16; break;
              case 120:m_nFontSize=18; break;
              case 133:m_nFontSize=20;break; 
              case 160:m_nFontSize=24;break;
              // Widths 180 and 200 both map to 26 points, and 240 maps to 36.
              case 180:case 200:m_nFontSize=26;break;
              case 240:m_nFontSize=36;
                  
              }
            	
            }	 
            
         // init the font characteristics
          
          try {
        		 // The string keys "Escapement" and "Weight" share the map with the TextAttribute
        		 // keys that follow.
        		 ht.put("Escapement", ""+ nFinalRotation);
                 ht.put("Weight", "" + nWeight);
                 if(m_bBold)
                 ht.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
                 else
                	 ht.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
                 if(m_bItalic)
                 ht.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
                 else
                 ht.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);	 
    	        ht.put(TextAttribute.FAMILY, faceName);
    	        // A matched size is raised by 2 points; for example, table size 12 becomes a
    	        // 14-point font.
    	        if(m_nFontSize!=0 ){
             ht.put(TextAttribute.SIZE,  new Float((m_nFontSize+2)));
    	        }
                else{
                // When no size was found, the font uses 16 points and this fixed family, replacing
                // the family chosen by font ID.
                ht.put(TextAttribute.SIZE,  new Float(16f));
                ht.put(TextAttribute.FAMILY, "Arial");
                }
               
                	// The note record can only add bold or italic here: weight 700 forces bold and
                	// an italic flag of -1 forces oblique, and neither value clears a style
                	// already set.
                	if(this.writenote!=null)
                	{

                		if(writenote.m_nWeight==700)
                		{
                			m_bBold=true;
                			
                			 ht.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
                		}
                		if(writenote.m_BItalic==-1)
                		{
                			m_bItalic=true;
                			 ht.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
                		}
                	}
                	String fontName=null;
                	// The face name is trimmed; any exception leaves fontName null, which skips
                	// the override below.
                	try
                	{
                		if(writenote!=null)
                			fontName = writenote.m_sFaceName.trim();
                	}catch(Exception e){}
                	// If the record's face or size differs from the computed ones, the record's
                	// face and its m_nWidth value as the point size replace them. Any exception in
                	// this try block is swallowed, so the font is built from whatever entries were
                	// already put.
                	if(!faceName.equals(fontName) || m_nFontSize!=writenote.m_nWidth)
                	{
                		if(fontName!=null){
                			 ht.put(TextAttribute.SIZE,  new Float(writenote.m_nWidth));
                			 ht.put(TextAttribute.FAMILY, fontName);
                		}
                	}

	         } catch (Exception e){
	        	
	         }

                // The font is built outside the try block, so it is always rebuilt from the map,
                // even when the try block above failed partway.
                annotationFont= new Font(ht);
		
        }


@Override
public long SetAll(ANNOTATIONVALUES stAnnValues) {
	
	// writenote, the triplets and m_u8Lid must all be set before CreateLogFont runs at the end of
	// this method, because it reads all three.
	this.writenote=stAnnValues.writenote;
	m_bTransparent = stAnnValues.bTransparent;
    if(m_bTransparent)
    	m_u8Lid = 1;
    
    // Placeholder font that CreateLogFont replaces once it reaches its last step.
    annotationFont = new Font("Arial", Font.ITALIC, 24); 
    m_nDocStartXPos = stAnnValues.nXStartDocPos;
    m_nDocStartYPos = stAnnValues.nYStartDocPos;
    m_nDocEndXPos =   stAnnValues.nXEndDocPos;
    m_nDocEndYPos =   stAnnValues.nYEndDocPos;
    // The rectangle starts at the start point and takes absolute extents. Example: start (100,50)
    // and end (40,80) give x 100, y 50, width 60, height 30.
    rect = new java.awt.Rectangle(m_nDocStartXPos, m_nDocStartYPos,
            Math.abs(m_nDocStartXPos - m_nDocEndXPos),Math.abs(m_nDocStartYPos - m_nDocEndYPos));
    m_bFillTransparent  = stAnnValues.bTransparent?1:0;
    // swap the red and blue bytes of the colour
    int nBorder = stAnnValues.nBorderColor;
    // Example: 0x00112233 becomes 0x00332211, with alpha and green unchanged.
    int nExactBorder = (nBorder & 0xff000000)
            | ((nBorder & 0xff0000) >> 16) | (nBorder & 0xff00) | ((nBorder & 0x000000ff) << 16);
       
    // The text colour and the border colour are set to the same converted value.
    m_nPrevTextColor = nExactBorder;
    m_nColor = nExactBorder;
    int nFill = stAnnValues.nFillColor;
    int nExactFill = (nFill & 0xff000000)
            | ((nFill & 0xff0000) >> 16) | (nFill & 0xff00) | ((nFill & 0x000000ff) << 16);
        
    m_nPrevFillColor = nExactFill;
    m_nFillColor = nExactFill;          
    m_nTotAnnotations = stAnnValues.nTotAnnotations;
    m_pDocLines = (TEXTLINE)stAnnValues.pSegments ;
    m_nWidth = (int)stAnnValues.fWidth;
    m_pMcfTriplets = stAnnValues.pMcfTriplets;
    m_nTotMcfTriplets = stAnnValues.nTotTriplets;
    m_nTotLines = stAnnValues.nTotSegments;
    m_nPageNo = stAnnValues.nPageNo;
    m_bActualRotateWithImg = m_bRotateWithImg = stAnnValues.bRotateWithImg;
    m_pchObjectName=stAnnValues.pchObjectName;
    String sTemp=String.copyValueOf(m_pchObjectName);
    // Example: an 8-character object name gives 12.
    m_nCurAnnNum = sTemp.length() + 4;
    m_bWordWrap=stAnnValues.bWordWrap;
     CreateLogFont();
    
    
	return 0;
}
        

/**
 * Adds nTotChars over the first m_nTotLines window lines; it expects m_pAnnWndLines to have at
 * least that many linked nodes.
 */
public int GetTotChars()
        {
        int nTotChars=0;
        TEXTLINE pTempLines;
        pTempLines = m_pAnnWndLines;
        for( int i=0;i<m_nTotLines;i++ ) {
            nTotChars += pTempLines.nTotChars;
            pTempLines = pTempLines.pNext;
        }
        return nTotChars;
        }

/**
 * Splits the current line at the cursor. It links a new node after the current node in each of the
 * window, CHARPOS and document lists, moves the text right of the cursor into the new window line,
 * and returns the moved cursor. Example: "hello" with cursor 2 leaves "he" with 2 characters and
 * makes "llo" with 3.
 */
public MSPOINT InsertNewLine()
        {
        TEXTLINE    pNewTextLine, pTempDocTextLine1,
        pTempTextLine2;
        int    i, nAddedLineTotChars;
        CHARPOS pNewCharPosLine;

        //
        // Allocate A New Node
        //
        pNewTextLine = new TEXTLINE();
                
        // The new window node is linked backwards now; the current node's forward link is set
        // later, after the text has been split.
        pNewTextLine.pPrevious = m_pCurLine;
        pNewTextLine.pNext = m_pCurLine.pNext;
        if( m_pCurLine.pNext != null )
            m_pCurLine.pNext.pPrevious = pNewTextLine;

        //
        // Add Char Pos in a new  line
        // Allocate A New Node
        //
        pNewCharPosLine = new CHARPOS();
        pNewCharPosLine.pPrevious = m_pCurCharPosLine;
        pNewCharPosLine.pNext     = m_pCurCharPosLine.pNext;
                
        if( m_pCurCharPosLine.pNext != null )
            m_pCurCharPosLine.pNext.pPrevious = pNewCharPosLine;
        
        //
        // Allocate A New Node
        //
        pTempDocTextLine1 = new TEXTLINE();

        pTempDocTextLine1.pPrevious = m_pCurDocLine;
        pTempDocTextLine1.pNext = m_pCurDocLine.pNext;
        if( m_pCurDocLine.pNext != null )
            m_pCurDocLine.pNext.pPrevious = pTempDocTextLine1;
        // The new document node is linked and becomes current at once, so the document list is one
        // node longer before the copy loop below runs.
        m_pCurDocLine.pNext = pTempDocTextLine1;
        m_pCurDocLine = pTempDocTextLine1;

        //
        // Number Of Characters Of Newly Added Line 
        //
        nAddedLineTotChars = m_pCurLine.nTotChars - m_nCurCharPos;

            
        // Copies the characters from the cursor to the end of the line; the new line's array must
        // have room for these characters plus the terminator written next.
        System.arraycopy(m_pCurLine.pchText,m_nCurCharPos, pNewTextLine.pchText, 0, nAddedLineTotChars);        
                      
        //
        // Entering A New line So put EOL(End of Line) After That Char
        //
        pNewTextLine.pchText[nAddedLineTotChars] ='\0';

        //
        // Set Total Number Of Characters Of Newly Added Line
        //
        pNewTextLine.nTotChars = nAddedLineTotChars;


        //
        // Put EOL To Seperate The  2 Line
        //
        m_pCurLine.pchText[m_nCurCharPos] = '\0';
        m_pCurLine.nTotChars = m_nCurCharPos;

        m_pCurLine.pNext = pNewTextLine;
        m_nTotLines++;

        // Moves the cursor back by the end position of the character at the split index. Example:
        // x 130 and end position 30 give x 100, and y then drops by m_nShiftHeight.
        m_stCurCursorPoint.x = m_stCurCursorPoint.x  - m_pCurCharPosLine.u16CharEndPos[m_nCurCharPos];
        m_stCurCursorPoint.y = m_stCurCursorPoint.y  + m_nShiftHeight;

        m_pCurLine = pNewTextLine;
        m_pCurCharPosLine.pNext = pNewCharPosLine;
        m_pCurCharPosLine = pNewCharPosLine;

        //
        // save the changes in document as well
        //
        pTempDocTextLine1 = m_pDocLines;
        // Assigns array references, so after this loop each document line shares its character
        // array with the matching window line, and later in-place edits show in both.
        pTempTextLine2 = m_pAnnWndLines;
        for( i=0;i<m_nTotLines;i++ ){
        	pTempDocTextLine1.pchText= pTempTextLine2.pchText;
            pTempDocTextLine1 = pTempDocTextLine1.pNext;
            pTempTextLine2 = pTempTextLine2.pNext;
        }
        // The cursor now sits at the start of the new line.
        m_nCurCharPos =0;
        return m_stCurCursorPoint;
        }

/**
 * Deletes forward from the cursor. At the end of a line it joins the next line onto the current
 * one and unlinks the next node from all three lists; otherwise it shifts the rest of the line
 * left by one.
 */
public MSPOINT DelCurChar()
        {
        TEXTLINE    pTempTextLine2,pTempDocTextLine1;
        CHARPOS     pTempCurCharPosLine;      
        int i;

        if( m_pCurLine.nTotChars == m_nCurCharPos ){       // Cursor is at the end of the Cur line
            // Deleting at the end of the last line changes nothing and returns the cursor
            // unchanged.
            if( m_pCurLine.pNext == null )  return m_stCurCursorPoint;
                        
            pTempTextLine2 = m_pCurLine.pNext;

            //
            // Adjust Pointers In Both The Lines and CharPos Lines
            //
            m_pCurLine.pNext = pTempTextLine2.pNext;
                        
            // Joins the kept part with the whole array of the next line, not only its nTotChars
            // characters, so the result can be longer than the new count. Example: "ab" and "cd"
            // give "abcd" with 4 characters.
            m_pCurLine.pchText = new String(new String(m_pCurLine.pchText, 0, m_pCurLine.nTotChars) + new String(pTempTextLine2.pchText)).toCharArray();
                       
            m_pCurLine.nTotChars += pTempTextLine2.nTotChars;
            if( m_pCurLine.pNext != null )
                m_pCurLine.pNext.pPrevious = m_pCurLine;
            //
            // Delete A Line
            //
            pTempTextLine2.pNext = null;
            pTempTextLine2 = null;

            //
            // Delete A CharPos Line
            //
            pTempCurCharPosLine = m_pCurCharPosLine.pNext;
            m_pCurCharPosLine.pNext = pTempCurCharPosLine.pNext;
            if( m_pCurCharPosLine.pNext != null )
                m_pCurCharPosLine.pNext.pPrevious = m_pCurCharPosLine;

            pTempCurCharPosLine.pNext = null;
            pTempCurCharPosLine = null;

            //
            // Delete The Document Line
            //
            pTempDocTextLine1 = m_pCurDocLine.pNext;
            // The document node after the current one is unlinked only when it exists.
            if( pTempDocTextLine1 != null )
                m_pCurDocLine.pNext = pTempDocTextLine1.pNext;
            if( m_pCurDocLine.pNext != null )
                m_pCurDocLine.pNext.pPrevious = m_pCurDocLine;
            m_pCurDocLine.nTotChars = m_pCurLine.nTotChars;
            pTempDocTextLine1.pNext = null;
            pTempDocTextLine1 = null;

            m_nTotLines--;

            // The current document line takes the joined array by reference, as InsertNewLine
            // does.
            m_pCurDocLine.pchText = m_pCurLine.pchText;

            return m_stCurCursorPoint;
        }

        //
        // Char Deleted in the Middle
        //

        for( i=m_nCurCharPos;i<m_pCurLine.nTotChars;i++ )
            m_pCurLine.pchText[i] = m_pCurLine.pchText[i+1];      
        m_pCurLine.nTotChars--;

        //
        // put Changes to from the Active line to Current Doc Line .
        //
        m_pCurDocLine.nTotChars = m_pCurLine.nTotChars;
        m_pCurDocLine.pchText = m_pCurLine.pchText;
        return m_stCurCursorPoint;
        }


/**
 * Writes one character at the cursor and returns its width in pixels, taken from the CHARPOS end
 * positions. Insert mode splices the character in; overtype replaces the character at the cursor
 * and grows the line only at its end.
 */
public int AddChar( long unChar, boolean bIsInsMode )
        {
        int nWidthOfChar;
        nWidthOfChar=0;
        char pchAddText[],pchLeftText[],pchRightText[];        
        
        
        m_bTextEditing = true;
        
        if( bIsInsMode ) {
            pchAddText = new char[3];
            // The left and right scratch buffers hold 260 characters, so the part of a line on
            // either side of the cursor must fit in 260 slots.
            pchLeftText = new char[260];
            pchRightText = new char[260];
            
            pchAddText[0] = (char)unChar;
            pchAddText[2] = '\0';
            pchAddText[1] = '\0';

            System.arraycopy( m_pCurLine.pchText, 0, pchLeftText, 0, m_nCurCharPos );
            //
            // Get the Left Part Of the Text Line
            //
            pchLeftText[m_nCurCharPos] = '\0';

            //
            // Get the Right Part Of Text Line
            //
           System.arraycopy( (m_pCurLine.pchText), m_nCurCharPos, (pchRightText), 0, m_pCurLine.nTotChars - m_nCurCharPos);
            pchRightText[m_pCurLine.nTotChars - m_nCurCharPos] = '\0';

            //
            // Merge the version 
            //
            m_pCurLine.pchText = pchLeftText;
            // Left text plus the new character, then the right side appended. Example: "abd" with
            // cursor 2 and 'c' gives "abcd" with 4 characters. The right side is built from its
            // whole 260-slot buffer, so trailing '\0' slots follow the text.
            m_pCurLine.pchText =  new String(new String(m_pCurLine.pchText, 0, m_nCurCharPos) + new String(pchAddText, 0, 1)).toCharArray();
            m_pCurLine.pchText = new String(new String(m_pCurLine.pchText) + new String(pchRightText)).toCharArray();

            m_pCurLine.nTotChars++;
            if( m_pCurDocLine != null )
                m_pCurDocLine.nTotChars++;
        }
        else{
            m_pCurLine.pchText[m_nCurCharPos] = (char)unChar;
            // Overtype at the end of the line appends the character: a terminator is written after
            // it and both counts grow by one.
            if( m_nCurCharPos == m_pCurLine.nTotChars ){
                m_pCurLine.pchText[m_nCurCharPos+1] ='\0';
                m_pCurLine.nTotChars++;
                if( m_pCurDocLine != null )         m_pCurDocLine.nTotChars++;
            }
        }

        if( m_hFont == null )      UpdateFontChange();
                
        // The cursor is advanced before the width lookup, so the two end positions read below
        // bracket the new character.
        m_nCurCharPos++;
        if( m_pCurDocLine != null )    m_pCurDocLine.pchText = m_pCurLine.pchText;
                
        m_bSizeChanged = true;

        // Example: end positions 40 and 52 give a width of 12.
        nWidthOfChar = m_pCurCharPosLine.u16CharEndPos[m_nCurCharPos] - m_pCurCharPosLine.u16CharEndPos[m_nCurCharPos - 1];
        return nWidthOfChar;
        }

public void  UpdateFontChange()
        {
              
        }

/**
 * Recomputes window positions from document positions for a given origin and zoom. With
 * bFromNewAttribs it starts fresh one-line lists. Otherwise it shifts the document lines by fDiffX
 * and fDiffY, rebuilds a missing window list, and rescales the window lines when needed; then it
 * normalises the box corners and resets the cursor.
 */
@Override
public void  SetAnnWndPos( float fNewOriginX,/*Wnd X Offset In The Document Coordinates*/
                          float fNewOriginY,
                          float fDiffX,/*X Position Distance of The New Position*/
                          float fDiffY,
                          int   nWndDiffX,
                          int   nWndDiffY,
                          boolean   bFromNewAttribs,
                          float fZoomFactor )
        {
        TEXTLINE        pTempLine,pTempLine1,pTempLine2;
        int             nTotChars;
        MSPOINT   pDocPoints = null;       
        MSPOINT   pAnnWndPoints = null;
        boolean        bZoomChange = false;
        boolean        bFirstTime = false;
        //
        // if the Zoom Has been Changed to make it effect
        //
        if( fZoomFactor != m_fPrevZoom )
            bZoomChange = true;

        m_fZoomFactor = fZoomFactor;
        m_nOriginX = (int)fNewOriginX;
        m_nOriginY = (int)fNewOriginY;

        //
        // Calculate Annotation WndCoordinates
        //
        m_nAnnWndStartXPos = (int) ((( m_nDocStartXPos -fNewOriginX) * m_fZoomFactor) + 0.5);
        m_nAnnWndStartYPos = (int) ((( m_nDocStartYPos -fNewOriginY) * m_fZoomFactor) + 0.5);
        m_nAnnWndEndXPos = (int) ((( m_nDocEndXPos  -fNewOriginX) * m_fZoomFactor) + 0.5);
        m_nAnnWndEndYPos = (int) ((( m_nDocEndYPos  -fNewOriginY) * m_fZoomFactor) + 0.5);

        // A new note gets one empty line in each list, and the window line takes the box corners
        // as its bounds.
        if( bFromNewAttribs ){
            m_nTotLines = 1;

            m_pDocLines = new TEXTLINE();
            m_pAnnWndLines = new TEXTLINE();
            m_pCurLine = m_pAnnWndLines;

            m_pCurLine.fStartX = (float)m_nAnnWndStartXPos;
            m_pCurLine.fStartY = (float)m_nAnnWndStartYPos;
            m_pCurLine.fEndX = (float)m_nAnnWndEndXPos;
            m_pCurLine.fEndY = (float)m_nAnnWndEndYPos;

            m_pCharPosLine = new CHARPOS();
            m_pCurCharPosLine = m_pCharPosLine;
            m_pCurDocLine = m_pDocLines;
        }

        //
        // if Document Positions have got Changed
        //
        if( m_pDocLines != null ){
            // Shifts below 1e-5 on both axes count as no move.
            if( Math.abs(fDiffX) > 1e-5 || Math.abs(fDiffY) >1e-5){
                pTempLine = m_pDocLines;
                for( int i=0;i<m_nTotLines;i++ ){
                    nTotChars = pTempLine.nTotChars;
                    pTempLine.fStartX += fDiffX;
                    pTempLine.fEndX +=fDiffX;
                    pTempLine.fStartY += fDiffY;
                    pTempLine.fEndY    += fDiffY;
                    pTempLine = pTempLine.pNext;
                }
            }

            //
            //This is for the Rebuilding of The Window During the Getting The bitmap
            //
            if( m_pAnnWndLines == null && !bFromNewAttribs){
                m_pAnnWndLines = new TEXTLINE();
                bFirstTime = true;
                pTempLine1 = m_pAnnWndLines;
                //Below For Loop is Used To Create One TEXTLINE Less means 1 less
                //Because We had already created  the Line by using m_pAnnWndLines = new TEXTLINE();
                for( int i=1;i<m_nTotLines;i++ ){
                    pTempLine1.pNext = new TEXTLINE();
                    pTempLine1.pNext.pPrevious  = pTempLine1;
                    pTempLine1 = pTempLine1.pNext;
                }
                m_pCurLine = m_pAnnWndLines;
            }

            // Window lines are refilled from document lines on the first build, on a move or on a
            // zoom change, but never for new attributes. Each line shares its document array and
            // takes its coordinates through the same zoom formula as the box.
            if( !bFromNewAttribs && (bFirstTime || (Math.abs(fDiffX) > 1e-5 || Math.abs(fDiffY) > 1e-5) || bZoomChange)) {
                pTempLine1 = m_pAnnWndLines;
                pTempLine2 = m_pDocLines;
                for( int i=0;i<m_nTotLines;i++ ){
                    pTempLine1.nTotChars = pTempLine2.nTotChars;
                    pTempLine1.pchText =  pTempLine2.pchText;
                    pTempLine1.fStartX = (float)((( pTempLine2.fStartX - fNewOriginX) * m_fZoomFactor)
                        + 0.5);
                    pTempLine1.fStartY = (float)((( pTempLine2.fStartY - fNewOriginY) * m_fZoomFactor)
                        + 0.5);
                    pTempLine1.fEndX = (float)((( pTempLine2.fEndX - fNewOriginX) * m_fZoomFactor)
                        + 0.5);
                    pTempLine1.fEndY = (float)((( pTempLine2.fEndY - fNewOriginY) * m_fZoomFactor) 
                        + 0.5);

                    pTempLine1 = pTempLine1.pNext;
                    pTempLine2 = pTempLine2.pNext;
                }
            }
        }

        if( bZoomChange == true || bFirstTime == true ){
            UpdateFontChange();
            if( bFirstTime )
                m_pCurDocLine = m_pDocLines;
        }
        // These checks keep LT at the smaller coordinate and RB at the larger one, so a box drawn
        // from right to left or bottom to top still normalises. Example: start x 300 and end x 100
        // give LT 100 and RB 300.
        m_nLTXPos  =  m_nAnnWndStartXPos;
        if( m_nLTXPos > m_nAnnWndEndXPos )
            m_nLTXPos = m_nAnnWndEndXPos;
                
        m_nRBXPos  =  m_nAnnWndEndXPos;
        if( m_nRBXPos < m_nAnnWndStartXPos )
            m_nRBXPos =m_nAnnWndStartXPos;
                
        m_nLTYPos  =  m_nAnnWndStartYPos;
        if( m_nLTYPos  > m_nAnnWndEndYPos )
            m_nLTYPos = m_nAnnWndEndYPos;
                
        m_nRBYPos  =  m_nAnnWndEndYPos;
        if( m_nRBYPos < m_nAnnWndStartYPos )
            m_nRBYPos =m_nAnnWndStartYPos;

        m_nLTXPos -= m_nLeftEdge;                
        m_nRBXPos += m_nRightEdge;

        // Storing the zoom here lets the next call tell whether the zoom changed.
        m_fPrevZoom = m_fZoomFactor;
                
        m_stCurCursorPoint.x = m_nLTXPos;
        m_stCurCursorPoint.y = m_nLTYPos;  
        }

// Checks whether the wrapped text fits into a box of the given size
private Boolean textFits(String textLine,int initWidth, int initHeight, FontMetrics fm, int nBWidth, int fontSize)
{
	// Any exception thrown inside the try block leaves this value true, so a failed measurement
	// counts as a fit.
	Boolean response=true;
	
	String token="";
	String line="";
	String prevLine=null;
	boolean charWrapPending=false;
	// Counts line advances with the same wrap rules Draw uses to draw, and returns false as soon
	// as the total passes initHeight. Only advances forced by width or by a character-wrapped
	// remainder add to y.
	int y=0;
	int stringWidth = 0;
	int lineHeight = fm.getHeight();
	String str1="";
	// Usable width is the box width minus 1.1 × the border width and the width of a space.
	// Example: 200, border 2 and space 5 give 192.
	int allowedWidth=  (int)(initWidth - (nBWidth*1.1+fm.charWidth( 32 )));

	try
	{
		
		// Splits on newlines only; StringTokenizer returns no empty tokens, so consecutive
		// newlines produce no extra paragraph.
		StringTokenizer str = new StringTokenizer(textLine, (new String("\n")), false);		
		while( str.hasMoreTokens() )
        {
           
        	  line="";
              // A paragraph that ended in a character-wrapped remainder costs one more line before
              // the next paragraph starts.
              if( charWrapPending ){
              	
                y += lineHeight;
              	 if(y > initHeight)
                 	return false;
                  line="";
                  charWrapPending = false;
              }
            
            // Spaces come back as tokens of their own, so the width of the growing line includes
            // the spaces between words.
            StringTokenizer spaceToken = new StringTokenizer(str.nextToken(),new String(" "),true);
            
            if(!(spaceToken.hasMoreTokens()))
            {
            	line="";
            	y += lineHeight;
              	 if(y > initHeight)
                 	return false;
            }
            
            while( spaceToken.hasMoreTokens() ) {
                    prevLine = line;
                    token = spaceToken.nextToken();
                    line = line+token;

                    // Each measurement adds the previous measured width divided by the font size,
                    // truncated. Example: previous width 160 and font size 16 add 10.
                    stringWidth =fm.stringWidth(line)+  (int)(stringWidth * (1.0f / fontSize));

                    if( stringWidth >= allowedWidth ) {
                        // The line before this word ends there; what happens next depends on
                        // whether the word fits on a line of its own.
                        if( prevLine.length() != 0 ) {

                            //
                            // Trim extra space
                            //
                            prevLine = prevLine.trim();

                            //
                            // Count the line which do not fit to the limit
                            //
                            y += lineHeight;
                            
                            if(y > initHeight)
                            	return false;
                            stringWidth =fm.stringWidth(token)+ (int)(stringWidth * (1.0f / fontSize));
                            if( stringWidth >= allowedWidth ) {

                                //
                                // Can not fit the word. Size exceeds.
                                // Measure words character by character
                                //
                                StringCharacterIterator citer = new StringCharacterIterator(token);
                                int end             = citer.getEndIndex();
                                str1  = citer.first()+"";
                                do
                                {
                                  stringWidth =fm.stringWidth(str1)+(int)(stringWidth * (1.0f / fontSize));
                                  
                                    if(stringWidth >= allowedWidth) {
                                    	
                                        //
                                        // Count the line which do not fit to the limit
                                        //
                                    	  y += lineHeight;
                                          if(y > initHeight)
                                          	return false;
                                        str1 = "";
                                       
                                    }
                                    
                                    str1 += citer.next();
                                    
                                    if(citer.getIndex() >= end)
                                     break;
                                    
                                } while( true );
                              
                                //
                                // Rest of the string is what left to be handled
                                //
                                line=str1;
                                // The leftover characters become the start of the next line; if
                                // the paragraph ends here, they cost a line when the next
                                // paragraph starts.
                                charWrapPending = true; 
                                continue;
                            }

                            // If more tokens follow, the word starts the next line; otherwise it
                            // is measured as the last piece of the paragraph.
                            if( spaceToken.hasMoreTokens() ) {
                                line = token;
                                continue;
                            }
                            stringWidth =fm.stringWidth(token)+(int) (stringWidth * (1.0f / fontSize));
                            
                            if( stringWidth >= allowedWidth ) {

                                //
                                // Can not fit the word. Size exceeds.
                                // Measure words character by character
                                //
                                StringCharacterIterator citer = new StringCharacterIterator(token);
                                int end             = citer.getEndIndex();
                                str1 = citer.first()+"";
                                do
                                {
                                  
                                	stringWidth =fm.stringWidth(str1)+ (int)(stringWidth * (1.0f / fontSize));
                                  
                                	if(stringWidth >= allowedWidth) {
                                    	
                                        //
                                        // Count the line which do not fit to the limit
                                        //
                                		y += lineHeight;
                                        if(y > initHeight)
                                        	return false;
                                		str1 = "";
                                       
                                    }
                                    
                                    str1 += citer.next();
                                    
                                    if(citer.getIndex() >= end)
                                     break;
                                    
                                } while( true );
                                
                                continue;
                            }

                            // The last word fits on a line of its own, which costs one line
                            // advance.
                            token = token.trim();

                            //
                            // Count the line which do not fit to the limit
                            //
                            y += lineHeight;
                            if(y > initHeight)
                            	return false;
                            continue;
                        }

                        //////////////////////////////////////////////////////'
                        // First Word itself does not fit in the line
                        // Measure word char by char
                        //
                        StringCharacterIterator citer = new StringCharacterIterator(token);
                        int end              = citer.getEndIndex();
                        str1 = citer.first()+"";
                        do
                        {
                          
                        	stringWidth =fm.stringWidth(str1)+ (int) (stringWidth * (1.0f / fontSize));
                          
                        	if(stringWidth >= allowedWidth) {
                            	
                                //
                                // Count the line which do not fit to the limit
                                //
                        		y += lineHeight;
                                if(y > initHeight)
                                	return false;
                                str1 = "";
                               
                            }
                            
                            str1 += citer.next();
                            
                            if(citer.getIndex() >= end)
                             break;
                            
                        } while( true );
                        y += lineHeight;
                        if(y > initHeight)
                        	return false;
                        line="";
                        continue;
                    }
                }	
                
            }	
		
	}catch(Exception e)
	{}
	
		return response;

}

@Override
public long  Draw( BufferedImage bi,Graphics g,double scale, int nRotation, int nImageWidth, int nImageHeight  , boolean invert , boolean isGrayScaleAnnotations)
{


	// Stores the scale and rotation on the object, then works out the colours, scaled box, scaled
	// font, the grown box size, the offscreen image and its text; last it corrects for unequal
	// resolutions and merges the result into bi.
	mZoomFactor = scale;
	m_nRotation = nRotation;
	Graphics2D annGraphics=null;
	BufferedImage biann = null;
	
	int color = m_nColor;
    int fillColor = m_nFillColor;
    
	
	byte[] red = new byte[2];
	// For grey-scale output the colours depend on palette entry 0 of the page: when its red is 0,
	// the border is white and the fill black; otherwise the reverse.
	if (isGrayScaleAnnotations) {
		((IndexColorModel) bi.getColorModel()).getReds(red);
		if (red[0] == 0) {
			color = Color.white.getRGB();
			fillColor = Color.black.getRGB();
		} else {
			color = Color.black.getRGB();
			fillColor = Color.white.getRGB();
		}
	}

	if (invert) {
		// XOR with all ones flips every bit, alpha included. Example: 0xFF000000 becomes
		// 0x00FFFFFF, and new Color(int) drops the alpha, so black turns white.
		color = color ^ 0xffffffff;
		fillColor = fillColor ^ 0xffffffff;
	}

	int nDocStartXPos = 0;
	int nDocStartYPos = 0;
	int nDocEndXPos = 0;
	int nDocEndYPos = 0;

	
	int tempW = 0;
	int tempH = 0;
	
 	// Document coordinates are scaled and truncated. Example: 101 at scale 0.5 gives 50.
 	nDocStartXPos=(int)(m_nDocStartXPos*mZoomFactor);
 	nDocStartYPos=(int)(m_nDocStartYPos*mZoomFactor);
 	nDocEndXPos=(int)(m_nDocEndXPos*mZoomFactor);
 	nDocEndYPos=(int)(m_nDocEndYPos*mZoomFactor) ;
	
	
	int nWidth=Math.abs(nDocEndXPos-nDocStartXPos);
	int nHeight=Math.abs(nDocEndYPos-nDocStartYPos);
	
	// The scaled border width is truncated, so border 1 at scale 0.5 gives 0; the box size adds
	// one border width.
	int nBWidth=(int)(m_nWidth*mZoomFactor); 

	int w=Math.abs(nDocEndXPos-nDocStartXPos)+nBWidth;
	int h=Math.abs(nDocEndYPos-nDocStartYPos)+nBWidth;
	
	
	// X and Y keep the scaled start before the border shift below, and the crop test uses them.
	int X=nDocStartXPos;
	int  Y=nDocStartYPos;

	// calculate font size, style, etc. according to zoom factor of Image
	
     int nFontSize = annotationFont.getSize();
	 Map hTable  = annotationFont.getAttributes(); 
	 
     if (m_bItalic)
			 hTable.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
     else
			 hTable.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
     if (m_bBold) 
         hTable.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
     else    
             hTable.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);

      // The font size is multiplied by the image scale. Example: a 14-point font at 0.5 gives 7.
      hTable.put(TextAttribute.SIZE,  new Float(nFontSize*scale));
      Font f = new Font(hTable);

      StringTokenizer str = new StringTokenizer(textLine, (new String("\n")), false);
      String temp = null;
      
      
      ImageThread t1 = new ImageThread();
	  t1.start();
	  FontMetrics fm = null;
      
      
      try{

                 // Metrics come from the toolkit of the started ImageThread. MSTViewerException is
                 // rethrown with its message, and other throwables are ignored.
                 fm = t1.getToolkit().getFontMetrics(f); 
            	  
            } catch (MSTViewerException doc)
        	{
        		throw new MSTViewerException(doc.getMessage(), doc);
        	}
        	catch (Throwable e)
        	{

        	}
			
      
      // Grows both sides by 25 until textFits reports a fit. The bound is tested after each step,
      // so the final size can pass the image size by up to 24. Example: 100x40 that does not fit
      // becomes 125x65.
      do {
          // Grow the Annotation box until the text fits into it
	   Boolean fits = textFits(textLine,w,h,fm,nBWidth, f.getSize());
       if(fits) break;
       w+=25;
       h+=25;
      
      }while(w<=nImageWidth && h<=nImageHeight);
      
      
      nWidth=w;
      nHeight=h;
	
	// A border wider than 1 moves the start up and left. Example: border 6 moves x by 2 and y by
	// 3.
	if(nBWidth != 1)
	{
		nDocStartXPos-=(nBWidth/3);
		nDocStartYPos-=(nBWidth/2);
	}
	
	// A cropped note that does not lie wholly inside the image is not drawn at all.
	if(m_bCropped)
	{
		if(X+w > nImageWidth || X <0) //if not completely inside
		 return 0;
		else if(Y+h > nImageHeight || Y <0)//if not completely inside
		    return 0;
	}
		
	if(w == 0 || h == 0)
		 	return 0;	
	
	
	if(isGrayScaleAnnotations)
	{
		// One-bit image; palette entry 0 decides which of black and white goes to the border and
		// which to the fill, so both stay visible.
		biann = new BufferedImage(w,h,BufferedImage.TYPE_BYTE_BINARY);
		((IndexColorModel)biann.getColorModel()).getReds(red);
		if (red[0] != 0){
			 color = Color.black.getRGB();; 
             fillColor = Color.white.getRGB();
		}
		else{
			 color = Color.white.getRGB();; 
             fillColor = Color.black.getRGB();
		}
		 annGraphics = (Graphics2D)biann.getGraphics();
		 annGraphics.setColor(new Color(color));
		 annGraphics.fillRect(0,0,w,h);
	     annGraphics.setColor(new Color(fillColor));
	     
	     // The fill starts one row lower than the border width and leaves the border colour
	     // showing around it.
	     annGraphics.fillRect(nBWidth,nBWidth+1,w-2*nBWidth,h-2*nBWidth-1);
	    
			   	   
	   	   // With unequal resolutions the top and bottom borders are thickened before the later
	   	   // stretch. loop is round(xRes/yRes) when xRes < yRes and 1 otherwise; for example,
	   	   // 200/300 gives 1.
	   	   if(xRes != yRes)
	   	   {
	   		 int loop = 0;
	   		   if(xRes < yRes)
	   			   loop = Math.round((float)xRes/(float)yRes);
	   		   else
	   			loop =1;
	   		 annGraphics.setColor(new Color(color));
	   		 for(int i=0;i<(loop*nBWidth);i++){
		   		  annGraphics.drawLine(0,i, w-nBWidth, i);
		   		  annGraphics.drawLine(0,h-(i), w-nBWidth, h-(i));
		   		 }
	   		 
	   		 // A 1-pixel border also gets rows 2, 3, h-2 and h-3 drawn in the border colour.
	   		 if(nBWidth == 1)
			   	   {
			   		 annGraphics.drawLine(0,2, w-nBWidth, 2 );
				   	 annGraphics.drawLine(0,3, w-nBWidth, 3 );
				   	 annGraphics.drawLine(0,h-2,w-nBWidth, h-2 );  
				   	 annGraphics.drawLine(0,h-3,w-nBWidth, h-3 );  
			   	     
			   	   }  
	   	   }
	   	  
	}
	else
	{
		// An indexed page gets an indexed box so the merge works with the same pixel type; other
		// pages get RGB.
		if(bi.getType() == BufferedImage.TYPE_BYTE_INDEXED)
		  biann = new BufferedImage(w,h,BufferedImage.TYPE_BYTE_INDEXED);
		else
		{
			biann = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		}
		 annGraphics = (Graphics2D)biann.getGraphics();
		 annGraphics.setColor(new Color(color));
         annGraphics.fillRect(0,0,w,h);
	     annGraphics.setColor(new Color(fillColor));     
	     // Transparent and solid notes differ by one pixel in fill width; the whole box is first
	     // painted in the border colour, so any strip left unfilled shows as border.
	     if(nBWidth == 1)
	     {
		     if(m_bTransparent)
		        annGraphics.fillRect(nBWidth+1,nBWidth+1,w-4,h-4);
		     else
			    annGraphics.fillRect(nBWidth+1,nBWidth+1,w-5,h-4);
	     }
	     else
	     {
		     if(m_bTransparent)
		    	 annGraphics.fillRect(nBWidth+1,nBWidth,w-2*nBWidth,h-2*nBWidth);
		     else
		    	 annGraphics.fillRect(nBWidth+1,nBWidth,w-2*nBWidth-1,h-2*nBWidth);
	     }

		}

		annGraphics.setColor(new Color(color));
		annGraphics.setFont(f);

			// draw the string into the annotation image
    	          int tempNoteHeight=0;
    	          int x=0;
    	          int y=0;
    	          String str1="";
    	          int stringWidth = 0;
    	      	  int allowedWidth= 0; 
    	    	  String token="";
    	    	  String line="";
    	    	  String prevLine=null;
    	    	  boolean charWrapPending=false;
    	    	  // Text starts 1.1 × the border width from the left edge; for example, border 3
    	    	  // gives 3.
    	    	  int xPos=(int)(nBWidth*1.1);    	    	 
    	    	    // tempNoteHeight keeps the bottom of the box, because nHeight is reused as the
    	    	    // line height from the next line on.
    	    	    tempNoteHeight = nHeight+nDocStartYPos;
    	      		nHeight = fm.getHeight();
    	      		x=(nDocStartXPos+5);
    	      		// The first baseline sits three quarters of a line down. Example: line height
    	      		// 20 gives 15, and every drawn baseline also adds the border width.
    	      		y =(3*(nHeight))/4;
    	      		// Wrapping is measured with metrics of a font one point smaller than the
    	      		// drawing font, and allowedWidth uses those same metrics.
    	      		Font localFont = new Font(f.getName(),f.getStyle() , f.getSize()-1);
    	      		fm = Toolkit.getDefaultToolkit().getFontMetrics(localFont);
    	      		allowedWidth=  (int)(nWidth - (nBWidth*1.1+fm.charWidth( 32 )));
    	      		
    
          	if(m_bWordWrap == true )
          	{
          		while( str.hasMoreTokens() )
                {
                   
                	  // A pending character-wrap remainder is kept in line so that it can be drawn
                	  // before this paragraph.
                	  if( !charWrapPending )
                	      line="";
                      // A paragraph that ended in a character-wrapped remainder draws it and adds
                      // one line advance first; the last paragraph's remainder is drawn after the loop.
                      if( charWrapPending ){
                      	
                        annGraphics.drawString( line, xPos, y+ nBWidth );
                        y += nHeight;
                          line="";
                          charWrapPending = false;
                      }
                    
                    StringTokenizer spaceToken = new StringTokenizer(str.nextToken(),new String(" "),true);
                    
                    if(!(spaceToken.hasMoreTokens()))
                    {
                    	line="";
                    	y += nHeight;
                    }
                    
                    while( spaceToken.hasMoreTokens() ) {
                            prevLine = line;
                            token = spaceToken.nextToken();
                            line = line+token;

                            // Same width feedback as in textFits: the previous measured width
                            // divided by the font size, truncated, is added to each measurement.
                            stringWidth =fm.stringWidth(line)+  (int)(stringWidth * (1.0f / f.getSize()));

                            if( stringWidth >= allowedWidth ) {
                                // When the line so far is not empty, it is drawn and the new word
                                // is handled on the following line.
                                if( prevLine.length() != 0 ) {

                                    //
                                    // Trim extra space
                                    //
                                    prevLine = prevLine.trim();

                                    //
                                    //Draw the line which do not fit to the limit
                                    //
                                    annGraphics.drawString( prevLine, xPos, y+nBWidth );
                                    y += nHeight;

                                    stringWidth =fm.stringWidth(token)+ (int)(stringWidth * (1.0f / f.getSize()));
                                    if( stringWidth >= allowedWidth ) {

                                        //
                                        // Can not fit the word. Size exceeds.
                                        // Draw words character by character
                                        //
                                        StringCharacterIterator citer = new StringCharacterIterator(token);
                                        int end              = citer.getEndIndex();
                                        str1  = citer.first()+"";
                                        do
                                        {
                                          stringWidth =fm.stringWidth(str1)+(int)(stringWidth * (1.0f / f.getSize()));
                                      
                                            if(stringWidth >= allowedWidth) {
                                            	
                                                //
                                                //Draw the line which do not fit to the limit
                                                //
                                            	annGraphics.drawString( str1, xPos, y+nBWidth);
                                                y += nHeight;
                                               
                                                str1 = "";
                                               
                                            }
                                            
                                            str1 += citer.next();
                                            
                                            if(citer.getIndex() >= end)
                                             break;
                                            
                                        } while( true );
                                      
                                        //
                                        // Rest of the string is what left to be handled
                                        //
                                        line=str1;
                                        charWrapPending = true; 
                                        continue;
                                    }

                                    // With more tokens to come, the word starts the next line and
                                    // is not drawn yet.
                                    if( spaceToken.hasMoreTokens() ) {
                                        line = token;
                                        continue;
                                    }
                                  stringWidth =fm.stringWidth(token)+(int) (stringWidth * (1.0f / f.getSize()));
                                    
                                    if( stringWidth >= allowedWidth ) {

                                        //
                                        // Can not fit the word. Size exceeds.
                                        // Draw words character by character
                                        //

                                  
                                        StringCharacterIterator citer = new StringCharacterIterator(token);
                                        int end              = citer.getEndIndex();
                                        str1 = citer.first()+"";
                                        do
                                        {
                                          
                                        stringWidth =fm.stringWidth(str1)+ (int) (stringWidth * (1.0f / f.getSize()));
                                          
                                        if(stringWidth >= allowedWidth) {
                                            	
                                                //
                                                //Draw the line which do not fit to the limit
                                                //
                                                annGraphics.drawString( str1, xPos, y+ nBWidth );
                                                y += nHeight;
                                               
                                                str1 = "";
                                               
                                            }
                                            
                                            str1 += citer.next();
                                            
                                            if(citer.getIndex() >= end)
                                             break;
                                            
                                        } while( true );
                                    	 annGraphics.drawString(str1, xPos, y+nBWidth );
                                        continue;
                                    }

                                    // The last word fits on its own line, so it is drawn trimmed
                                    // and the baseline moves down.
                                    token = token.trim();

                                    //
                                    //Draw the line which do not fit to the limit
                                    //
                                    annGraphics.drawString(token, xPos, y+nBWidth);
                                    y += nHeight;
                                    continue;
                                }

                                //////////////////////////////////////////////////////'
                                // First Word itself does not fit in the line
                                // Draw word char by char
                                //
                             
                                StringCharacterIterator citer = new StringCharacterIterator(token);
                                int end              = citer.getEndIndex();
                                str1 = citer.first()+"";
                                do
                                {
                                  
                                stringWidth =fm.stringWidth(str1)+ (int) (stringWidth * (1.0f / f.getSize()));
                                  
                                    if(stringWidth >= allowedWidth) {
                                    	 annGraphics.drawString( str1, xPos, y+nBWidth);
                                        y += nHeight;
                                       
                                        str1 = "";
                                       
                                    }
                                    
                                    str1 += citer.next();
                                    
                                    if(citer.getIndex() >= end)
                                     break;
                                    
                                } while( true );
                                annGraphics.drawString(str1, xPos, y+nBWidth );
                              
                                //
                                // Rest of the string is what left to be handled
                                
                                y += nHeight;
                                line="";

                                continue;
                            }

                            if( !(spaceToken.hasMoreTokens()) ) {
                                // Drops exactly one leading space, and only when a non-space
                                // follows it. Example: " word" becomes "word", and "  word" is
                                // left unchanged.
                                if( line.length() >= 2 && line.charAt(0) == (char)32 && line.charAt(1) != (char)32 ) {
                                    //
                                    // Ignore leading space
                                    //
                                    line = line.substring(1,line.length());
                                }

                                //
                                //Draw the last line of the paragraph
                                //
                                annGraphics.drawString( line, xPos, y+nBWidth );
                                y += nHeight;
                                line="";
                                continue;
                            }
                        }	
                        
                    }	
                    // A remainder left from the last paragraph would otherwise never be drawn,
                    // because no further paragraph starts the pending branch.
                    if( charWrapPending )
                        annGraphics.drawString( line, xPos, y+nBWidth );
          	
          		
          		
          		
          	}
          	else
          	{
          		// Without wrapping, each paragraph is one line, and drawing stops once the
          		// baseline passes the bottom of the box.
          		while(str.hasMoreTokens())
                {
                   temp = str.nextToken();
                   annGraphics.drawString(temp,xPos,y+nBWidth);
                    y += nHeight;
                    if(y > tempNoteHeight)
                    	 break;
                }
          	}
			
		 // The start X is halved except for transparent grey-scale notes. Example: 300 becomes
		 // 150.
		 if(isGrayScaleAnnotations)
		   {
			   if(!m_bTransparent)
			    nDocStartXPos /= 2;
		   }
		   else
		       nDocStartXPos /= 2;
		  
		   int destHeight = 0;
		   int destWidth = 0;
		   // With unequal resolutions the shorter-resolution axis is scaled by the ratio. Example:
		   // xRes 400 and yRes 200 halve the start and end Y and the box height before the
		   // stretch.
		   if(xRes != yRes)
		   {
			   if(xRes > yRes)
			   {
				   nDocStartYPos=(int)((float)nDocStartYPos*((float)yRes/(float)xRes));
				   nDocEndYPos=(int)((float)nDocEndYPos*((float)yRes/(float)xRes)) ;
				   destHeight = (int)((float)biann.getHeight(null)*((float)yRes/(float)xRes));
				   destWidth = biann.getWidth(null);
			   }
			   if(xRes < yRes)
			   {
				   nDocStartXPos=(int)((float)nDocStartXPos*((float)xRes/(float)yRes));
				   nDocEndXPos=(int)((float)nDocEndXPos*((float)xRes/(float)yRes)) ;
				   destWidth = (int)((float)biann.getWidth(null)*((float)xRes/(float)yRes));
				   destHeight = biann.getHeight(null);
			   }

			   Stretch st = new Stretch();
			   if(xRes != yRes)
			   biann = st.StretchAnnotation(biann,destWidth,destHeight);
		   }
		   
		   // Solid notes use the solid merge and transparent notes the transparent merge, both at
		   // the adjusted start position; the method then returns 0.
		   if(!m_bTransparent){
			   MERGE.SolidMergeTransANN(bi,biann, nDocStartXPos, nDocStartYPos, 1 , 1);
		   }
		   else
		   {
			   MERGE.MergeTransANN(bi,biann, nDocStartXPos,nDocStartYPos);
		   }
	return 0;

}
}
