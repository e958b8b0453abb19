/*
 * Holds one note annotation and covers its whole life: SetAll copies the incoming values, swaps
 * the red and blue bytes of the colours, and calls CreateLogFont, which walks the triplet list and
 * picks a font family, size and style. AddChar, DelCurChar and InsertNewLine edit text through
 * three linked lists kept in step: window lines, document lines and character-position lines.
 * SetAnnWndPos maps document coordinates to window coordinates using an origin and a zoom, and
 * remembers that zoom for its next call. ZoomAnnotation and RotateAnnotation rescale the component
 * from its stored original coordinates, and paint draws the fill, the border and the
 * newline-separated text at the current zoom.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.lanlelio.viewer.mstech.CEbcdicTOAscii;

/**
 * CLASS		:	MSNote
 *
 * USE			:	Represents a note annotation.
 */
public class MSNote extends MSAnnotation {
	/**
	 * Members
	 * m_nTotLines,int,Hold the total lines
	 * m_nShiftHeight,int,shift height
	 * m_fPrevZoom,float,previous zoom factor
	 * m_pvRotateBits,byte[],holds the rotate bits
	 */
	TRIPLET		m_pMcfTriplets;
	/**
	 * Upper bound for both triplet walks in CreateLogFont, copied from the incoming values in
	 * SetAll.
	 */
	int			m_nTotMcfTriplets;
	float		m_fWidth;
	int			m_nDefaultWidth;
	int			m_nDefaultFontSize = 16;
	int			m_nBorderColor1 = 0;
	static int	m_bDefaultTextTransparent;
	static int	m_bDefaultFillTransparent;
	static int	m_nDefaultTextColor = 0;
	static int	m_nDefaultFillColor = 0;
	static boolean	m_bDefaultApplyNow;
	static boolean	m_bDefaultDWM;
	static boolean	m_bDefaultRotate;
	
	int			m_bFillTransparent;
	int			m_bTextTransparent;
	int			m_nPrevTextColor;
	int			m_nPrevFillColor;
	
	public boolean		m_bPropertiesChanged;
	public boolean		m_bActualRotateWithImg;
	public boolean		m_bFontChange;
	/**
	 * Every walk over the line lists stops after this many nodes, so it must match the list
	 * lengths; InsertNewLine raises it by one and DelCurChar lowers it by one.
	 */
	public int			m_nTotLines;
	public int			m_nShiftHeight;
	public float		m_fPrevZoom;
	public byte			m_pvRotateBits[];
	public MSPOINT		m_stCurCursorPoint = new MSPOINT();
	/**
	 * m_nCurCharPos indexes into m_pCurLine.pchText and into m_pCurCharPosLine.u16CharEndPos;
	 * AddChar advances it and InsertNewLine resets it to 0.
	 */
	public int			m_nCurCharPos,m_nCurLine,m_nRotateTxtMaxLength,m_nRotateTxtHeight;
	public int			m_nLeftEdge,m_nRightEdge,m_nTopEdge,m_nBottomEdge;
	/**
	 * m_pCurLine is a node of m_pAnnWndLines, m_pCurDocLine the matching node of m_pDocLines, and
	 * m_pCurCharPosLine the matching node of m_pCharPosLine; the editing methods move all three
	 * together.
	 */
	public TEXTLINE		m_pCurLine;
	public TEXTLINE		m_pDocLines,m_pCurDocLine;
	public TEXTLINE		m_pAnnWndLines;
	public CHARPOS		m_pCharPosLine;
	public CHARPOS		m_pCurCharPosLine;
	/**
	 * AddChar calls UpdateFontChange after each character for as long as this stays null.
	 */
	public Font			m_hFont = null;
	GRID				m_stGrid = null;
	/**
	 * Compared with the second data byte of each 0x24 triplet in CreateLogFont to choose the
	 * record group whose font is used; SetAll sets it to 0x01 for transparent notes.
	 */
	byte				m_u8Lid;
	int					m_nFontSize;
	int					m_nDefaultFontHeight;
	boolean				m_bBold,m_bItalic;
	/**
	 * When non-null, its weight, italic flag, width and face name override what CreateLogFont
	 * reads from the triplets.
	 */
	MSWriteNoteNOP		writenote;
	boolean				m_bIsWrap;
	/**
	 * Quarter-turn count, 0 to 3 for non-negative inputs, worked out by RotateAnnotation.
	 */
	int					rotate;

	
	
	/**
	 * Construct the object
	 */
	public MSNote() {
		m_nDefaultWidth = 1 ;
		// Type code 6 is the value clone copies to the new note.
		m_nType=6;
		// Line numbering starts at 1.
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
 
	public boolean isWordWrap() {
		return m_bIsWrap;
	}

	@Override
	public boolean isTransparent() {
		return m_bTransparent;
	}

	@Override
	public Font getFont() {
		return annotationFont;
	}

	@Override
	public Vector getPenPoints() {
		return null;
	}
	
	@Override
	public String getText()
	{
		return(textLine);
	}

	@Override
	public int getAngle() {
		return m_nAngle;
	}

	@Override
	public int getBorderWidth() {
		return m_nBorderWidth;
	}
	
	/**
	 * Builds annotationFont in two passes over the triplet list. The first pass finds the record
	 * group that holds this note's local id. The second pass decodes the grid and code-page
	 * triplets of that group. The decoded FGID and font width then select a family, weight, italic
	 * flag and point size, and writenote overrides the result when it is present.
	 */
	public void CreateLogFont() {
		int			nHeight;
		int			i;
		int nWeight=400,nRotation=0,nFinalRotation=0;
		String		faceName = "";
		byte[]		pu8TempData=null;
		char[]		pchCodePage=new char[9],pchCSI=new char[9],pchCFI=new char[9];
		TRIPLET		pTempTriplets;
	TRIPLET		pTemp1Triplets;
		int			nTotTriplets;
		CEbcdicTOAscii stEbcToAsc=null;
		
		// Both axes use the same resolution, so fAspect is 1.0.
		float fXScrRes = (float)81.28;
		float fYScrRes = (float)81.28;

		float fAspect = fYScrRes/fXScrRes;
		
		pchCodePage[0]=0;
		pchCSI[0]=0;
		pchCFI[0]=0;
		pTempTriplets = m_pMcfTriplets;
		nTotTriplets = m_nTotMcfTriplets;
		pTemp1Triplets=pTempTriplets;
	int prevOccur=-100;
	int start=0,totCoincid=0;
	m_stGrid = new GRID();

	// Find the start of the record group that holds the triplet for this local id
	for(i = 0;i<nTotTriplets;i++)
	{
	// prevOccur always holds the index of the latest triplet that starts a record group, so a
	// match is tied to the group that encloses it.
	if(pTempTriplets.bNewRG)
		prevOccur=i;
	// When several 0x24 triplets match, the last one decides start.
	if((pTempTriplets.m_nTripletID==0x24)&&(pTempTriplets.m_pData[1]==m_u8Lid))
	{
	start=prevOccur;
		totCoincid++;
	}
	pTempTriplets=pTempTriplets.m_pNext;
	}
	// On a match, step forward to the group start. If the match came before any group start, start
	// is -100, the loop does not run, and decoding begins at the head with i at 0. With no match
	// at all, decoding also begins at the head.
	if(totCoincid!=0)
	{pTempTriplets=pTemp1Triplets;
	for(i=0;i<start;i++)
	pTempTriplets=pTempTriplets.m_pNext;

	}
	else{
	i=0;
	pTempTriplets=pTemp1Triplets;
	}



		stEbcToAsc=new CEbcdicTOAscii();

		for(;i < nTotTriplets;i++)
		{
			pu8TempData=pTempTriplets.m_pData;
			
			int nByteCount=0;
			switch(pTempTriplets.m_nTripletID)
			{
			case 0x02:
				// The first data byte picks the sub-record; each case skips one more byte before
				// reading its payload.
				switch(pu8TempData[nByteCount++]& 0xFF)
				{
					
				// Four big-endian 16-bit fields follow: GCSGID, CPGID, FGID and font width. For
				// example, the bytes 0x00 0x78 give a font width of 120.
				case 0x84:
					nByteCount++;
					m_stGrid.nGCSGID = pu8TempData[nByteCount++]& 0xFF;
					m_stGrid.nGCSGID <<= 8;
					m_stGrid.nGCSGID |= pu8TempData[nByteCount++]& 0xFF;
					
					m_stGrid.nCPGID = pu8TempData[nByteCount++]& 0xFF;
					m_stGrid.nCPGID <<= 8;
					m_stGrid.nCPGID |= pu8TempData[nByteCount++]& 0xFF;
					
					int nFGID = pu8TempData[nByteCount++]& 0xFF;
					nFGID <<= 8;
					nFGID |= pu8TempData[nByteCount++]& 0xFF;
					m_stGrid.nFGID = nFGID;
					
					m_stGrid.nFontWidth = pu8TempData[nByteCount++]& 0xFF;
					m_stGrid.nFontWidth <<= 8;
					m_stGrid.nFontWidth |= pu8TempData[nByteCount++]& 0xFF;
					
					break;
				case 0x85:
					nByteCount++;
					// The code page, CSI and CFI names are converted into their char buffers; the
					// later font choice reads only the grid values.
					stEbcToAsc.ConvertCheckAscii(pchCodePage,pu8TempData,nByteCount);
					break;
				case 0x86:
					nByteCount++;
					stEbcToAsc.ConvertCheckAscii(pchCSI,pu8TempData,nByteCount);
					break;
				case 0x8E:
					nByteCount++;
					stEbcToAsc.ConvertCheckAscii(pchCFI,pu8TempData,nByteCount);
					break;
				default:
					break;
				}
				break;
			case 0x26:
				// Big-endian 16-bit rotation, read the same way as the grid fields.
				nRotation = pu8TempData[nByteCount++] & 0xFF;
				nRotation <<= 8;
				nRotation |= pu8TempData[nByteCount++] & 0xFF;
				break;
			default:
				break;
			}
			pTempTriplets = pTempTriplets.m_pNext;
			//A new record group ends the current one
			 if(pTempTriplets != null && pTempTriplets.bNewRG) break;
		}

	Hashtable ht = new Hashtable(); 



	// For these four FGIDs the height is the width in 1/1440 units scaled to screen resolution and
	// doubled. A width of 120 gives 120/1440*81.28/0.5+0.5 = 14.05, so the height is 14.
	if(m_stGrid.nFGID == 0x01A0 || m_stGrid.nFGID == 0x01A4 || m_stGrid.nFGID == 0x01A8 || m_stGrid.nFGID == 0x01AC)
	{
		// Cell height from the font width
		nHeight = (int)(m_stGrid.nFontWidth/1440.0*fYScrRes/0.5+0.5);
		int nWidth = (int)(m_stGrid.nFontWidth/1440.0*fXScrRes);
	}
	else
	{
		// Cell height from the font width
		if(m_stGrid.nFontWidth == 200)
			m_stGrid.nFontWidth = 180;

		// Widths below 93 use a factor of 4 instead of 3.5; width 80 gives 80/1440*81.28*4 =
		// 18.06, so the height is 18.
		if(m_stGrid.nFontWidth < 93)
			nHeight = (int)(m_stGrid.nFontWidth/1440.0*fYScrRes*4.0);
		else
			nHeight = (int)(m_stGrid.nFontWidth/1440.0*fYScrRes*3.5);

		int nWidth = (int)(m_stGrid.nFontWidth/1440.0*fXScrRes); 
	}

	// Stored as a negative value.
	m_nDefaultFontHeight = -nHeight;
	if(m_stGrid.nFGID == 0x01A0 || m_stGrid.nFGID == 0x01A4 || m_stGrid.nFGID == 0x01A8 || m_stGrid.nFGID == 0x01AC){
      
	faceName = "Courier New";
	// Widths missing from this table leave m_nFontSize unchanged. If it is still 0, the attribute
	// step falls back to 16.
	switch(m_stGrid.nFontWidth){
	case 0x54:
	    m_nFontSize =7;
	    break;
	case 0x60:
	    m_nFontSize=8;
	    break;
	case 0x78:
	    m_nFontSize=10;
	    break;
	case 0x90:
	    m_nFontSize=12;
	    break;
	case 0xA8:
	    m_nFontSize=14;
	    break;
	case 0xF0:
	    m_nFontSize=20;
	    break;
	}
	// In this group the FGID offset sets the style: +0 regular, +4 bold, +8 italic, +0xC bold
	// italic. The flags are only ever set to true here, so a later call keeps any style set by an
	// earlier one.
	switch(m_stGrid.nFGID){
	case 0x01A0:
	    nWeight=400;
	    break;
	case 0x01A4:
	    nWeight=700;
	    m_bBold=true;	
	    break;
	case 0x01A8:
	    nWeight=400;
	    m_bItalic = true;
	    break;
	case 0x01AC:
	    nWeight=700;
	    nWeight = 700;
	    m_bBold=true;
	    m_bItalic = true;
	    break;
	}

	}
	if(m_stGrid.nFGID == 0x0900 || m_stGrid.nFGID == 0x0901 || m_stGrid.nFGID == 0x0902 || m_stGrid.nFGID == 0x0903){

	faceName = "Arial Unicode MS";
	// Same style pattern, with offsets +1 bold, +2 italic and +3 both.
	switch(m_stGrid.nFGID){
	case 0x0900:
	    nWeight=400;
	    break;
	case 0x0901:
	    nWeight=700;
	    m_bBold=true;	
	    break;
	case 0x0902:
	    nWeight=400;
	    m_bItalic = true;
	    break;
	case 0x0903:
	    nWeight=700;
	    nWeight = 700;
	    m_bBold=true;
	    m_bItalic = true;
	    break;
	}

	}
	if(m_stGrid.nFGID == 0x0904 || m_stGrid.nFGID == 0x0905 || m_stGrid.nFGID == 0x0906 || m_stGrid.nFGID == 0x0907){

	faceName = "Times New Roman";
	switch(m_stGrid.nFGID){
	case 0x0904:
	    nWeight=400;
	    break;
	case 0x0905:
	    nWeight=700;
	    m_bBold=true;	
	    break;
	case 0x0906:
	    nWeight=400;
	    m_bItalic = true;
	    break;
	case 0x0907:
	    nWeight=700;
	    nWeight = 700;
	    m_bBold=true;
	    m_bItalic = true;
	    break;
	}

	}

	// The proportional families share one width-to-size table; both 0xB4 and 0xC8 map to 26.
	if(faceName.compareToIgnoreCase("Times New Roman") == 0 ||faceName.compareToIgnoreCase("Arial Unicode MS") == 0){

	switch(m_stGrid.nFontWidth){
	case 0x28:
	    m_nFontSize=6;
	    break;
	case 0x2F:
	    m_nFontSize=7;
	    break;
	case 0x35:
	    m_nFontSize=8;
	    break;
	case 0x3C:
	    m_nFontSize=9;
	    break;
	case 0x43:
	    m_nFontSize=10;
	    break;
	case 0x49:
	    m_nFontSize=11;
	    break;
	case 0x50:
	    m_nFontSize=12;
	    break;
	case 0x5D:
	    m_nFontSize=14;
	    break;
	case 0x6B:
	    m_nFontSize=16;
	    break;
	case 0x78:
	    m_nFontSize=18;
	    break;
	case 0x85:
	    m_nFontSize=20;
	    break;
	case 0xA0:
	    m_nFontSize=24;
	    break;
	case 0xB4:
	case 0xC8:
	    m_nFontSize=26;
	    break;
	case 0xF0:
	    m_nFontSize=36;
	    break;
	}
      
	}
	// The attribute map is filled step by step. An exception anywhere inside skips the rest of the
	// steps but still leaves the entries already added for the Font built below.
	try{
	    ht.put("Escapement","" + (int)(1.0f*nFinalRotation));
	    ht.put("Weight","" + (int)(1.0f*nWeight));
	    if(m_bBold)
		ht.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
	    else
		ht.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_REGULAR);

	    if(m_bItalic)
		ht.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
	    else
		ht.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
	    ht.put(TextAttribute.FAMILY,faceName);
	    // With no size found, the font defaults to 16.
	    if(m_nFontSize!=0){
		ht.put(TextAttribute.SIZE, new Float (1.0f*m_nFontSize));
	    }
	    else
	    {

		ht.put(TextAttribute.SIZE, new Float(16));
	    }

	    if(writenote != null){
		if(writenote.m_nWeight == 700)
		    ht.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
		// An m_BItalic equal to 0xffffffff (-1 as an int) forces oblique posture.
		if(writenote.m_BItalic == 0xffffffff)
		   ht.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
	    }
	    String fontName = null;
	    if(writenote != null){
		// When writenote is present, its width always replaces the triplet-derived size, and its
		// trimmed face name is kept for the comparison below.
		try{
		    ht.put(TextAttribute.SIZE, new Float (1.0f*writenote.m_nWidth));
		    fontName = writenote.m_sFaceName.trim();
		}catch(Exception e){}
	    }

	    // The family is replaced only when writenote names a different face.
	    if(!faceName.equals(fontName) && fontName!=null){
		ht.put(TextAttribute.SIZE, new Float (1.0f*writenote.m_nWidth));
		ht.put(TextAttribute.FAMILY,fontName);

	    }
	}catch(Exception e){}
	annotationFont = new Font(ht);

	}

	/**
	 * Set all the values into the annotation object
	 * <p>
	 * @param stAnnValues  the annotation values
	 * @return nError
	 */
	@Override
	public long SetAll(ANNOTATIONVALUES stAnnValues) {
		// writenote and the triplet fields must be stored before CreateLogFont runs at the end of
		// this method, because it reads them.
		writenote = stAnnValues.writenote;
		m_bTransparent=stAnnValues.bTransparent;
		if(m_bTransparent)
		{
			m_u8Lid=0x01;
		}
		// Placeholder font; CreateLogFont replaces it.
		annotationFont = new Font("Arial Unicode MS", Font.ITALIC, 24);
		m_nDocStartXPos = stAnnValues.nXStartDocPos;
		m_nDocStartYPos = stAnnValues.nYStartDocPos;
		m_nDocEndXPos = stAnnValues.nXEndDocPos;
		m_nDocEndYPos = stAnnValues.nYEndDocPos;
		
		// sets the location and size of the rectangle 
		rect = new Rectangle(m_nDocStartXPos, m_nDocStartYPos, Math.abs(m_nDocStartXPos - m_nDocEndXPos), Math.abs(m_nDocStartYPos - m_nDocEndYPos));
		
		m_bFillTransparent = stAnnValues.bTransparent?1:0;
		
		int nBorder = stAnnValues.nBorderColor;
		int nExactBorder;
		// Keeps alpha and green, and swaps the red and blue bytes; 0x00112233 becomes 0x00332211.
		nExactBorder =((nBorder & 0xFF000000)|((nBorder & 0x00FF0000)>>16)|(nBorder & 0x0000FF00)|((nBorder & 0x000000FF)<<16));
		m_nPrevTextColor = nExactBorder;
		m_nColor = nExactBorder;
		
		int nFill  = stAnnValues.nFillColor;
		int nExactFill;
		// Same byte swap for the fill colour.
		nExactFill = ((nFill & 0xFF000000)|((nFill & 0x00FF0000)>>16)|(nFill & 0x0000FF00)|((nFill & 0x000000FF)<<16));
		m_nPrevFillColor = nExactFill;
		m_nFillColor = nExactFill;
		
		m_nTotAnnotations = stAnnValues.nTotAnnotations;
		m_pDocLines = (TEXTLINE)stAnnValues.pSegments;
		
		// The fractional width is truncated once and used as the current border width, the
		// original border width and the width.
		int i = (int)stAnnValues.fWidth;
		m_nOBorderWidth = i;
		m_nBorderWidth = i;
		m_nWidth  = i;
		
		m_pMcfTriplets=stAnnValues.pMcfTriplets;
	    m_nTotMcfTriplets=stAnnValues.nTotTriplets;

		m_nTotLines  = stAnnValues.nTotSegments;
		m_nPageNo = stAnnValues.nPageNo;
		m_bActualRotateWithImg=m_bRotateWithImg= stAnnValues.bRotateWithImg;
		m_pchObjectName = stAnnValues.pchObjectName;
		String sTemp = String.copyValueOf(m_pchObjectName);
		// Object name length plus 4; an 8-character name gives 12.
		m_nCurAnnNum = sTemp.length() + 4;

		m_bIsWrap = stAnnValues.bWordWrap;
		
		CreateLogFont();
		
		return 0;
	} 
	
	/**
	 * Sums nTotChars over the first m_nTotLines window lines; the list must have at least that
	 * many nodes.
	 */
	public int GetTotChars(){
		int nTotChars = 0;
		TEXTLINE pTempLines=m_pAnnWndLines;

		for(int i=0;i<m_nTotLines;i++){
			nTotChars+=pTempLines.nTotChars;

			pTempLines = pTempLines.pNext;
		}
		
		return nTotChars;

	}

	/**
	 * Splits the current line at the cursor. The text after the cursor moves into a new window
	 * line linked after m_pCurLine, and new nodes are also added to the position list and the
	 * document list. For example, "hello" split at position 2 leaves "he" with 2 characters and
	 * creates "llo" with 3.
	 */
	public MSPOINT InsertNewLine() {
		TEXTLINE	pNewTextLine = new TEXTLINE(),pTempTextLine2;
				
		CHARPOS	pNewCharPosLine = new CHARPOS();

		// The new node takes the old successor before m_pCurLine.pNext is changed at the end, so
		// the chain is never broken.
		pNewTextLine.pPrevious = m_pCurLine;
		pNewTextLine.pNext = m_pCurLine.pNext;
		if(m_pCurLine.pNext != null )
			m_pCurLine.pNext.pPrevious = pNewTextLine;;
		
		pNewCharPosLine.pPrevious = m_pCurCharPosLine;
		pNewCharPosLine.pNext = m_pCurCharPosLine.pNext;

		if(m_pCurCharPosLine.pNext!=null)
			m_pCurCharPosLine.pNext.pPrevious = pNewCharPosLine;

		TEXTLINE pTempDocTextLine1 = new TEXTLINE();

		pTempDocTextLine1.pPrevious = m_pCurDocLine;
		pTempDocTextLine1.pNext = m_pCurDocLine.pNext;
		if(m_pCurDocLine.pNext != null)
			m_pCurDocLine.pNext.pPrevious = pTempDocTextLine1;
		m_pCurDocLine.pNext = pTempDocTextLine1;
		m_pCurDocLine = pTempDocTextLine1;
		
		int nAddedLineTotChars = m_pCurLine.nTotChars - m_nCurCharPos;

		// The tail is copied into the new line's own char array, which must hold the tail plus a
		// terminator.
		System.arraycopy(m_pCurLine.pchText,m_nCurCharPos, pNewTextLine.pchText, 0,nAddedLineTotChars);
		pNewTextLine.pchText[nAddedLineTotChars] = 0;
		pNewTextLine.nTotChars = nAddedLineTotChars;

		m_pCurLine.pchText[m_nCurCharPos]=0;
		m_pCurLine.nTotChars = m_nCurCharPos;
		m_pCurLine.pNext = pNewTextLine;

		m_nTotLines++;
				
		//Calculate Current Cursor Position
		m_stCurCursorPoint.x -= m_pCurCharPosLine.u16CharEndPos[m_nCurCharPos];
		m_stCurCursorPoint.y += m_nShiftHeight;
		m_pCurLine = pNewTextLine;

		m_pCurCharPosLine.pNext = pNewCharPosLine;
		m_pCurCharPosLine = pNewCharPosLine;

		// Points each document line at its window line's char array, so both lists share the same
		// text buffers after the split.
		pTempDocTextLine1 = m_pDocLines;
		pTempTextLine2 = m_pAnnWndLines;
		
		for(int i=0;i<m_nTotLines;i++)
		{
			pTempDocTextLine1.pchText=pTempTextLine2.pchText;
			pTempDocTextLine1 = pTempDocTextLine1.pNext;
			pTempTextLine2 = pTempTextLine2.pNext;
		}

		m_nCurCharPos=0;
		return m_stCurCursorPoint;

	}

	
	/**
	 * Deletes the character at the cursor and returns the unchanged cursor point. At the end of a
	 * line it instead joins the next line onto the current one in all three lists: "ab" followed
	 * by "cd" becomes "abcd" with 4 characters, and m_nTotLines drops by one.
	 */
	public MSPOINT DelCurChar() {

		if(m_pCurLine.nTotChars == m_nCurCharPos) {
			if(m_pCurLine.pNext == null)
				return m_stCurCursorPoint;
			TEXTLINE pTempTextLine2 = m_pCurLine.pNext;
			m_pCurLine.pNext = pTempTextLine2.pNext;
			m_pCurLine.pchText = (String.valueOf(m_pCurLine.pchText,0,m_pCurLine.nTotChars) + String.valueOf(pTempTextLine2.pchText)).toCharArray();
			m_pCurLine.nTotChars += pTempTextLine2.nTotChars;
			
			if(m_pCurLine.pNext != null)
				m_pCurLine.pNext.pPrevious = m_pCurLine;
			// The removed nodes are detached so they no longer reach into the lists.
			pTempTextLine2.pNext = null;
			pTempTextLine2 = null;
			CHARPOS pTempCurCharPosLine = m_pCurCharPosLine.pNext;
			m_pCurCharPosLine.pNext = pTempCurCharPosLine.pNext;
			if(m_pCurCharPosLine.pNext != null)
				m_pCurCharPosLine.pNext.pPrevious = m_pCurCharPosLine;
			pTempCurCharPosLine.pNext = null;
			pTempCurCharPosLine = null;
			TEXTLINE pTempDocTextLine1 = m_pCurDocLine.pNext;
			if(pTempDocTextLine1 != null)
				m_pCurDocLine.pNext = pTempDocTextLine1.pNext;
			if(m_pCurDocLine.pNext != null)
				m_pCurDocLine.pNext.pPrevious = m_pCurDocLine;
			m_pCurDocLine.nTotChars = m_pCurLine.nTotChars;
			pTempDocTextLine1.pNext = null;
			pTempDocTextLine1 = null;
			m_nTotLines--;
			m_pCurDocLine.pchText = m_pCurLine.pchText;
			return m_stCurCursorPoint;
		}

		// Shifts the characters left by one, reading up to index nTotChars, so the array must be
		// longer than the character count.
		for(int i=m_nCurCharPos;i<m_pCurLine.nTotChars;i++){
			 m_pCurLine.pchText[i] = 	m_pCurLine.pchText[i+1];
		}

		m_pCurLine.nTotChars--;
		m_pCurDocLine.nTotChars = m_pCurLine.nTotChars;
		m_pCurDocLine.pchText = m_pCurLine.pchText;
		return m_stCurCursorPoint;
	}
	
	/**
	 * Writes one character at the cursor and returns its pixel width. Insert mode rebuilds the
	 * line around the new character. Overwrite mode replaces the character in place and grows the
	 * line only when the cursor is at its end. Both modes advance the cursor and mirror the count
	 * and array into the document line.
	 */
	public int AddChar(long unChar,boolean bIsInsMode) {
		m_bTextEditing = true;
		if(bIsInsMode)
		{
			char pchAddText[]=new char[3];
			char pchFirstPart[]=new char[260];
			char pchSecondPart[]=new char[260];

			pchAddText[0]=(char)unChar;
			pchAddText[2]='\0';
			pchAddText[1]=0;

			// Splits the text around the cursor into two 260-char buffers.
			System.arraycopy(m_pCurLine.pchText,0,pchFirstPart,0,m_nCurCharPos);
			pchFirstPart[m_nCurCharPos]=0;
			System.arraycopy(m_pCurLine.pchText,m_nCurCharPos,pchSecondPart,0,m_pCurLine.nTotChars-m_nCurCharPos);
			pchSecondPart[m_pCurLine.nTotChars-m_nCurCharPos]=0;
			m_pCurLine.pchText=pchFirstPart;

			m_pCurLine.pchText = (String.valueOf(m_pCurLine.pchText,0,m_nCurCharPos) + String.valueOf(pchAddText,0,1)).toCharArray();
			// The rebuilt array gets the whole 260-char second buffer appended, zero padding
			// included, so nTotChars, not the array length, marks where the text ends.
			m_pCurLine.pchText = (String.valueOf(m_pCurLine.pchText) + String.valueOf(pchSecondPart)).toCharArray();

			m_pCurLine.nTotChars++;
			if(m_pCurDocLine != null)
				m_pCurDocLine.nTotChars++;
		}
		else {
			m_pCurLine.pchText[m_nCurCharPos] = (char)unChar;
			if(m_nCurCharPos == m_pCurLine.nTotChars
					 ){
			    m_pCurLine.pchText[m_nCurCharPos+1] = 0;
			    m_pCurLine.nTotChars ++;
			    if(m_pCurDocLine != null)
				    m_pCurDocLine.nTotChars ++;
			}
		}
		if(m_hFont == null)
			UpdateFontChange();
		
		m_nCurCharPos++;
		
		if(m_pCurDocLine != null)
			m_pCurDocLine.pchText = m_pCurLine.pchText;
		m_bSizeChanged = true;
		int nCharWidth=0;
		// Width is the difference between neighbouring end positions; end positions of 10 and 17
		// give 7.
		nCharWidth = (m_pCurCharPosLine.u16CharEndPos[m_nCurCharPos] - m_pCurCharPosLine.u16CharEndPos[m_nCurCharPos-1]);
		return nCharWidth;
	}
	
	
	public void UpdateFontChange(){
	
	}
	
	
	/**
	 * Maps the note into window coordinates as (doc - origin) * zoom + 0.5, truncated; a document
	 * x of 200 with origin 50 and zoom 1.5 gives 225. With bFromNewAttribs it resets the note to
	 * one empty line in each list. Otherwise it shifts the document lines by the offsets, builds
	 * the window lines if they are missing, and recomputes them when anything changed.
	 */
	@Override
	public void SetAnnWndPos(float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY, boolean bFromNewAttribs, float fZoomFactor){
		
		int			nTotChars, i;

		MSPOINT		pDocPoints = null,pAnnWndPoints=null;
		TEXTLINE	pTempLine, pTempLine1, pTempLine2;
		boolean	bZoomChange=false, bFirstTime=false;

		// Compares the incoming fZoomFactor with the factor stored by the previous call.
		if(fZoomFactor!=m_fPrevZoom)
			bZoomChange=true;
		m_fZoomFactor=fZoomFactor;
		m_nOriginX=(int)fNewOriginX;
		m_nOriginY=(int)fNewOriginY;

		m_nAnnWndStartXPos = (int)((m_nDocStartXPos - fNewOriginX) * m_fZoomFactor + 0.5);
		m_nAnnWndStartYPos = (int)((m_nDocStartYPos - fNewOriginY) * m_fZoomFactor + 0.5);
		m_nAnnWndEndXPos = (int)((m_nDocEndXPos - fNewOriginX) * m_fZoomFactor + 0.5);
		m_nAnnWndEndYPos = (int)((m_nDocEndYPos - fNewOriginY) * m_fZoomFactor + 0.5);
		if(bFromNewAttribs) {
			m_nTotLines = 1;
			m_pDocLines = new TEXTLINE();
			m_pAnnWndLines = new TEXTLINE();
			m_pCurLine = m_pAnnWndLines;
			m_pCurLine.fStartX = m_nAnnWndStartXPos;
			m_pCurLine.fStartY = m_nAnnWndStartYPos;
			m_pCurLine.fEndX = m_nAnnWndEndXPos;
			m_pCurLine.fEndY = m_nAnnWndEndYPos;
			m_pCharPosLine = new CHARPOS();
			m_pCurCharPosLine = m_pCharPosLine;
			m_pCurDocLine = m_pDocLines;
		}

		if(m_pDocLines != null) {
			// Offsets with a magnitude of 1e-5 or less count as no movement.
			if(Math.abs(fDiffX) > 0.00001 || Math.abs(fDiffY) > 0.00001) {
				pTempLine = m_pDocLines;
				nTotChars = 0;
				for(i = 0;i < m_nTotLines; i++) {
					nTotChars = pTempLine.nTotChars;
					pTempLine.fStartX += fDiffX;
					pTempLine.fEndX += fDiffX;
					pTempLine.fStartY += fDiffY;
					pTempLine.fEndY += fDiffY;
					pTempLine = pTempLine.pNext;
				}
			}
			
			// Window lines are created lazily, one node per document line, and bFirstTime forces
			// them to be filled below.
			if((m_pAnnWndLines == null) && (bFromNewAttribs == false)) {
				m_pAnnWndLines = new TEXTLINE();               
				bFirstTime = true;
				pTempLine1 = m_pAnnWndLines;
				for(i = 1;i < m_nTotLines; i++) {
					pTempLine1.pNext = new TEXTLINE();
					pTempLine1.pNext.pPrevious = pTempLine1;
					pTempLine1 = pTempLine1.pNext;
				}
				m_pCurLine = m_pAnnWndLines;
			}
			
			if(bFromNewAttribs == false && 
			(bFirstTime || Math.abs(fDiffX) > 0.00001 || Math.abs(fDiffY) > 0.00001 || bZoomChange)) {
				pTempLine1 = m_pAnnWndLines;
				pTempLine2 = m_pDocLines;
				for(i = 0;i < m_nTotLines;i++) {
					pTempLine1.nTotChars = pTempLine2.nTotChars;
					pTempLine1.pchText = pTempLine2.pchText;
					pTempLine1.fStartX = (float)((pTempLine2.fStartX - fNewOriginX) * m_fZoomFactor + 0.5);
					pTempLine1.fStartY = (float)((pTempLine2.fStartY - fNewOriginY) * m_fZoomFactor + 0.5);
					pTempLine1.fEndX = (float)((pTempLine2.fEndX - fNewOriginX) * m_fZoomFactor + 0.5);
					pTempLine1.fEndY = (float)((pTempLine2.fEndY - fNewOriginY) * m_fZoomFactor + 0.5);
					pTempLine1 = pTempLine1.pNext;
					pTempLine2 = pTempLine2.pNext;
				}
			}
		}
		if(bZoomChange || bFirstTime) {
			UpdateFontChange();//Not Yet Implemented
			if(bFirstTime)
				m_pCurDocLine = m_pDocLines;
		}
		// Orders the corners so that LT holds the smaller coordinate and RB the larger, whatever
		// the drag direction.
		m_nLTXPos = m_nAnnWndStartXPos;
		if(m_nLTXPos > m_nAnnWndEndXPos)
			m_nLTXPos = m_nAnnWndEndXPos;
		m_nRBXPos = m_nAnnWndEndXPos;
		if(m_nRBXPos < m_nAnnWndStartXPos)
			m_nRBXPos = m_nAnnWndStartXPos;
		m_nLTYPos = m_nAnnWndStartYPos;
		if(m_nLTYPos > m_nAnnWndEndYPos)
			m_nLTYPos = m_nAnnWndEndYPos;
		m_nRBYPos = m_nAnnWndEndYPos;

		if(m_nRBYPos < m_nAnnWndStartYPos)
			m_nRBYPos = m_nAnnWndStartYPos;
		//for selection rectangle in paint
		m_nLTXPos -= m_nLeftEdge;
		m_nRBXPos += m_nRightEdge;

		// Stored for the zoom comparison on the next call.
		m_fPrevZoom=m_fZoomFactor;
		m_stCurCursorPoint.x=m_nLTXPos;
		m_stCurCursorPoint.y=m_nLTYPos;

	}
	/**
	 * Rescales the note from its original coordinates. The border tolerance is half the scaled
	 * border width, so a border of 4 at scale 1.5 becomes 6 with a tolerance of 3. The component
	 * grows by one border width and is shifted left and up by the tolerance, so the border stroke
	 * fits inside it.
	 */
	@Override
	public void ZoomAnnotation(double scale)
	{
		
		mZoomFactor = scale;
		
		m_nXStart = rect.x = (int)(m_nOXStart * scale);;
		m_nYStart = rect.y = (int)(m_nOYStart * scale);
		m_nXEnd = (int)(m_nOXEnd * scale);;
		m_nYEnd = (int)(m_nOYEnd * scale);;
		
		m_nBorderWidth = (int)(m_nOBorderWidth * scale);
		m_nBorderTolerance = m_nBorderWidth / 2;
		rect.width = (int)(ORect.width * scale);
		rect.height = (int)(ORect.height * scale); 
		m_nWidth = rect.width + m_nBorderWidth;
		m_nHeight = rect.height + m_nBorderWidth;
		
		setSize(m_nWidth,m_nHeight);
		setLocation((m_nXStart - m_nBorderTolerance),(m_nYStart - m_nBorderTolerance));
		
	}

	@Override
	public void CreatePenPoints(){
		
	}

	@Override
	public void CalculateWingPoints(){
		
	}

	@Override
	public void addTextArea(){
		
	}
	
	@Override
	public void paint(Graphics g)
	{
		// Requires a Graphics2D context.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
		RenderingHints.VALUE_ANTIALIAS_ON);
		
			// Transparent notes paint with the alpha composite ac, and paint mode is restored
			// afterwards so later drawing is not blended.
			if(isTransparent())
			{
				g2d.setComposite(ac);
				g2d.setPaint(new Color(getFillColor()));
				g2d.setStroke(new BasicStroke(m_nBorderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				// The fill covers the whole component, and the border rectangle is inset by half
				// the stroke width so the stroke stays within bounds.
				g2d.fillRect(0,0,m_nWidth,m_nHeight);
				g2d.setPaint(new Color(getBorderColor()));
				g2d.drawRect(m_nBorderTolerance, m_nBorderTolerance, m_nWidth - m_nBorderWidth, m_nHeight - m_nBorderWidth );
				g2d.setPaintMode();
			}
			else 
			{
				g2d.setColor(new Color(getFillColor()));
				g2d.setStroke(new BasicStroke(m_nBorderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g2d.fillRect(0,0,m_nWidth,m_nHeight);
				g2d.setColor(new Color(getBorderColor()));
				g2d.drawRect(m_nBorderTolerance, m_nBorderTolerance, m_nWidth - m_nBorderWidth, m_nHeight - m_nBorderWidth );
				
			}
			
			// The base size is the font's integer point size, so any fractional size is dropped
			// before zooming; a 12-point font at zoom 1.5 draws at 18.
			int nFontSize = getFont().getSize();
			
		Hashtable ht = (Hashtable)(getFont().getAttributes());
		Hashtable hTable = new Hashtable();
		hTable.put(TextAttribute.FAMILY,(ht.get(TextAttribute.FAMILY)));
		
			if(annotationFont.isItalic())
				hTable.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
			else
				hTable.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
			
			if(annotationFont.isBold())
				hTable.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
			else
				hTable.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_REGULAR);
			
			hTable.put(TextAttribute.SIZE,new Float (nFontSize * mZoomFactor));	
			
			Font f = new Font(hTable);
			g2d.setFont(f);
			
			// The tokenizer skips empty tokens, so consecutive newlines draw no blank lines.
			StringTokenizer str=  new StringTokenizer(textLine,"\n",false);
			String temp = null;
			FontMetrics fm = g.getFontMetrics(f);
			int nHeight = fm.getHeight();
			int nWidth = 0;
			// Text is inset 5 pixels plus the border width; the first baseline sits one line
			// height plus the border width from the top.
			int x = 5 + m_nBorderWidth;
			int y = nHeight + m_nBorderWidth;

			while(str.hasMoreTokens())
			{
				temp = str.nextToken();
				g2d.drawString(temp, x, y);
				
				y+=nHeight;
			}
			
		
	}
	public String getNoteText()
	{
		return textLine;
	}
	public void setNoteText(String noteText)
	{
		textLine = noteText;
	}
		
	
	/**
	 * Turns the note by nRotation quarter turns inside a page of nWidth by nHeight pixels. The
	 * stored angle becomes (angle + nRotation) % 4, while the switch uses nRotation itself. Each
	 * case rebuilds the size from the originals at the current zoom, maps the start and end
	 * points, and then swaps any start that exceeds its end so that start is always the minimum.
	 */
	@Override
	public void RotateAnnotation(int nRotation, int nWidth, int nHeight)
	{
		// Current-zoom positions worked out from the originals before any case rewrites them.
		int nXStart = (int)(m_nOXStart * mZoomFactor);
		int nYStart = (int)(m_nOYStart * mZoomFactor);
		int nXEnd = (int)(m_nOXEnd * mZoomFactor);
		int nYEnd = (int)(m_nOYEnd * mZoomFactor);  

		rotate = getAngle() ;
		rotate += nRotation;
		rotate %= 4 ;
		switch(nRotation)
		{
		case 0 :
			m_nWidth = (int)(m_nOWidth * mZoomFactor);
			m_nHeight = (int)(m_nOHeight * mZoomFactor);
			
			setSize(m_nWidth,m_nHeight);

			rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
			rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);
			ORect.width = m_nOWidth - m_nOBorderWidth;
			ORect.height = m_nOHeight - m_nOBorderWidth;

			m_nXStart = nXStart;
			m_nYStart = nYStart;
			m_nXEnd = nXEnd;
			m_nYEnd = nYEnd;

			m_nOXStart = m_nOXStart;
			m_nOYStart = m_nOYStart;
			m_nOXEnd = m_nOXEnd;
			m_nOYEnd =  m_nOYEnd;

			rect.x = m_nXStart;
			rect.y = m_nYStart;
			ORect.x = m_nOXStart;
			ORect.y = m_nOYStart;


			nXStart = (int)(m_nStartOX * mZoomFactor);
			nYStart = (int)(m_nStartOY * mZoomFactor);
			nXEnd = (int)(m_nEndOX * mZoomFactor);
			nYEnd = (int)(m_nEndOY * mZoomFactor);

			if(m_nXStart > m_nXEnd)
			{
				int nTemp = m_nXStart;
				m_nXStart = rect.x = m_nXEnd;
				m_nXEnd = nTemp;
			}
			if(m_nYStart > m_nYEnd)
			{
				int nTemp = m_nYStart;
				m_nYStart = rect.y = m_nYEnd;
				m_nYEnd = nTemp;
			}
			if(m_nOXStart > m_nOXEnd)
			{
				int nTemp = m_nOXStart;
				m_nOXStart = ORect.x = m_nOXEnd ;
				m_nOXEnd = nTemp;
			}
			if(m_nOYStart > m_nOYEnd)
			{
				int nTemp = m_nOYStart;
				m_nOYStart = ORect.y = m_nOYEnd;
				m_nOYEnd = nTemp;
			}

			
			setLocation(m_nXStart - m_nBorderTolerance,m_nYStart - m_nBorderTolerance);
			repaint();
			break;

		case 1 :
			m_nWidth = (int)(m_nOWidth * mZoomFactor);
			m_nHeight = (int)(m_nOHeight * mZoomFactor);
			
			setSize(m_nWidth,m_nHeight); 

			rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
			rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);
			ORect.width = m_nOWidth - m_nOBorderWidth;
			ORect.height = m_nOHeight - m_nOBorderWidth;
			
			// A quarter turn maps (x, y) to (height - y, x); with height 1000, the point (100,
			// 200) becomes (800, 100). The original coordinates follow the same rule with the
			// height divided by the zoom.
			m_nXStart = nHeight - nYStart;
			m_nYStart = nXStart;
			int temp1 = m_nOXStart;
			m_nOXStart = (int)(nHeight/mZoomFactor) - m_nOYStart;
			m_nOYStart = temp1;
			m_nXEnd = nHeight - nYEnd;
			m_nYEnd = nXEnd; 
			int temp2 = m_nOXEnd; 
			m_nOXEnd = (int)(nHeight/mZoomFactor) - m_nOYEnd;
			m_nOYEnd = temp2;

			rect.x = m_nXStart;
			rect.y = m_nYStart;
			ORect.x = m_nOXStart;
			ORect.y = m_nOYStart;

			nXStart = (int)(m_nStartOX * mZoomFactor);
			nYStart = (int)(m_nStartOY * mZoomFactor);
			nXEnd = (int)(m_nEndOX * mZoomFactor);
			nYEnd = (int)(m_nEndOY * mZoomFactor);

			if(m_nXStart > m_nXEnd)
			{
				int nTemp = m_nXStart;
				m_nXStart = rect.x = m_nXEnd;
				m_nXEnd = nTemp;
			}
			if(m_nYStart > m_nYEnd)
			{
				int nTemp = m_nYStart;
				m_nYStart = rect.y = m_nYEnd;
				m_nYEnd = nTemp;
			}
			if(m_nOXStart > m_nOXEnd)
			{
				int nTemp = m_nOXStart;
				m_nOXStart = ORect.x = m_nOXEnd ;
				m_nOXEnd = nTemp;
			}
			if(m_nOYStart > m_nOYEnd)
			{
				int nTemp = m_nOYStart;
				m_nOYStart = ORect.y = m_nOYEnd;
				m_nOYEnd = nTemp;
			}


			setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
			repaint();
			break;

		case 2 :
			
			m_nWidth = (int)(m_nOWidth * mZoomFactor);
			m_nHeight = (int)(m_nOHeight * mZoomFactor);
			
			setSize(m_nWidth,m_nHeight); 

			rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
			rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);
			ORect.width = m_nOWidth - m_nOBorderWidth;
			ORect.height = m_nOHeight - m_nOBorderWidth;
	
			// A half turn mirrors both axes: (x, y) becomes (width - x, height - y).
			m_nXStart = nWidth - nXStart;
			m_nYStart = nHeight - nYStart;
			m_nOXStart = (int)(nWidth/mZoomFactor) - m_nOXStart;
			m_nOYStart = (int)(nHeight/mZoomFactor) - m_nOYStart;
			m_nXEnd = nWidth - nXEnd;
			m_nYEnd = nHeight - nYEnd;
			m_nOXEnd = (int)(nWidth/mZoomFactor) - m_nOXEnd;
			m_nOYEnd =  (int)(nHeight/mZoomFactor) - m_nOYEnd;

			rect.x = m_nXStart;
			rect.y = m_nYStart;
			ORect.x = m_nOXStart;
			ORect.y = m_nOYStart;

			nXStart = (int)(m_nStartOX * mZoomFactor);
			nYStart = (int)(m_nStartOY * mZoomFactor);
			nXEnd = (int)(m_nEndOX * mZoomFactor);
			nYEnd = (int)(m_nEndOY * mZoomFactor);

			if(m_nXStart > m_nXEnd)
			{
				int nTemp = m_nXStart;
				m_nXStart = rect.x = m_nXEnd;
				m_nXEnd = nTemp;
			}
			if(m_nYStart > m_nYEnd)
			{
				int nTemp = m_nYStart;
				m_nYStart = rect.y = m_nYEnd;
				m_nYEnd = nTemp;
			}
			if(m_nOXStart > m_nOXEnd)
			{
				int nTemp = m_nOXStart;
				m_nOXStart = ORect.x = m_nOXEnd ;
				m_nOXEnd = nTemp;
			}
			if(m_nOYStart > m_nOYEnd)
			{
				int nTemp = m_nOYStart;
				m_nOYStart = ORect.y = m_nOYEnd;
				m_nOYEnd = nTemp;
			}


			setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);
			repaint();
			break;

		case 3 :

			 m_nWidth = (int)(m_nOWidth * mZoomFactor);
			m_nHeight = (int)(m_nOHeight * mZoomFactor);
			
			setSize(m_nWidth,m_nHeight); 


			rect.width = m_nWidth - (int)(m_nOBorderWidth * mZoomFactor);
			rect.height = m_nHeight - (int)(m_nOBorderWidth * mZoomFactor);
			ORect.width = m_nOWidth - m_nOBorderWidth;
			ORect.height = m_nOHeight - m_nOBorderWidth;

			// A three-quarter turn maps (x, y) to (y, width - x).
			m_nXStart = nYStart;
			m_nYStart = nWidth - nXStart;
			int temp = m_nOXStart;
			m_nOXStart = m_nOYStart;
			m_nOYStart = (int)(nWidth/mZoomFactor) - temp;
			m_nXEnd = nYEnd;
			m_nYEnd = nWidth - nXEnd;
			 temp = m_nOXEnd;
			m_nOXEnd = m_nOYEnd;
			m_nOYEnd = (int)(nWidth/mZoomFactor) - temp;

			rect.x = m_nXStart;
			rect.y = m_nYStart;
			ORect.x = m_nOXStart;
			ORect.y = m_nOYStart;
	
		 nXStart = (int)(m_nStartOX * mZoomFactor);
			nYStart = (int)(m_nStartOY * mZoomFactor);
			nXEnd = (int)(m_nEndOX * mZoomFactor);
			nYEnd = (int)(m_nEndOY * mZoomFactor);

			if(m_nXStart > m_nXEnd)
			{
				int nTemp = m_nXStart;
				m_nXStart = rect.x = m_nXEnd;
				m_nXEnd = nTemp;
			}
			if(m_nYStart > m_nYEnd)
			{
				int nTemp = m_nYStart;
				m_nYStart = rect.y = m_nYEnd;
				m_nYEnd = nTemp;
			}
			if(m_nOXStart > m_nOXEnd)
			{
				int nTemp = m_nOXStart;
				m_nOXStart = ORect.x = m_nOXEnd ;
				m_nOXEnd = nTemp;
			}
			if(m_nOYStart > m_nOYEnd)
			{
				int nTemp = m_nOYStart;
				m_nOYStart = ORect.y = m_nOYEnd;
				m_nOYEnd = nTemp;
			}


			setLocation(m_nXStart - m_nBorderTolerance, m_nYStart - m_nBorderTolerance);

			repaint();
			
			break;

		default : break;
		}
		// The combined quarter-turn count becomes both the rotation and the angle, so the next
		// call adds to it.
		m_nRotation = rotate;
		m_nAngle = rotate;
		setAngle(m_nAngle);
	}
	
	
	/* Clones the annotation values
	** 
	** @return Object
	*
	*/
	@Override
	public Object clone()
	{
		// Starts from the constructor defaults and then copies fields. Rectangles, the object
		// name, pu8RevInt and the composite are copied as new objects, while writenote is shared
		// with the source. The triplet list and the line lists are not carried over, although
		// their counts are, so these must be set before CreateLogFont or the editing methods run
		// on the copy.
		MSNote annNote = new MSNote();

		annNote.m_nTextColor = m_nTextColor;
		// Rebuilt from name, style and integer size only, so other font attributes are not carried
		// over.
		annNote.annotationFont = new Font(annotationFont.getName(), annotationFont.getStyle(), annotationFont.getSize());
		annNote.m_bTransparent = m_bTransparent;

	    if(rect!=null)
			annNote.rect = (Rectangle)rect.clone();
		annNote.m_nFillColor = m_nFillColor;
		// textLine must be non-null here, or the String constructor throws.
		annNote.textLine = new String(textLine);
		annNote.m_nAnnWndStartXPos = m_nAnnWndStartXPos;
		annNote.m_nAnnWndEndXPos = m_nAnnWndEndXPos;
		annNote.m_nAnnWndStartYPos = m_nAnnWndStartYPos;
		annNote.m_nAnnWndEndYPos = m_nAnnWndEndYPos;
		if(pu8RevInt!=null)
			annNote.pu8RevInt = pu8RevInt.clone();
		annNote.m_nWidth = m_nWidth;
		annNote.m_nHeight = m_nHeight;
		annNote.m_nColor = m_nColor;
		if(m_pchObjectName!=null)
			annNote.m_pchObjectName = m_pchObjectName.clone();
		annNote.m_nTotAnnotations = m_nTotAnnotations;
		annNote.m_nCurAnnNum = m_nCurAnnNum;
		annNote.m_nType = m_nType;
		annNote.m_nParentFileType = m_nParentFileType;

		annNote.m_nPageNo = m_nPageNo;

		annNote.m_fZoomFactor = m_fZoomFactor;
		annNote.m_bSizeChanged = m_bSizeChanged;
		annNote.m_bRotateWithImg = m_bRotateWithImg;
		annNote.m_bTextEditing = m_bTextEditing;
		annNote.m_nXRes = m_nXRes;
		annNote.m_nYRes = m_nYRes;
		annNote.m_bIsModca = m_bIsModca;

		//Links to other annotations are not copied
		annNote.m_pNext = null;
		annNote.m_pPrevious = null;
		annNote.m_pNextPage = null;

		
		annNote.m_nLTXPos = m_nLTXPos;
		annNote.m_nRBXPos = m_nRBXPos;
		annNote.m_nLTYPos = m_nLTYPos;
		annNote.m_nRBYPos = m_nRBYPos;
		annNote.m_nWndWidth = m_nWndWidth;
		annNote.m_nWndHeight = m_nWndHeight;

		annNote.m_nDocStartXPos = m_nDocStartXPos;
		annNote.m_nDocStartYPos = m_nDocStartYPos;
		annNote.m_nDocEndXPos = m_nDocEndXPos;
		annNote.m_nDocEndYPos = m_nDocEndYPos;
		
		annNote.m_nOriginX = m_nOriginX;
		annNote.m_nOriginY = m_nOriginY;
		
		annNote.m_nRotation = m_nRotation;
		annNote.mZoomFactor = mZoomFactor;
		
		// -1 marks the copy as not yet placed in any annotation index.
		annNote.nAnnIndex = -1; 
		
		annNote.m_nOXStart = m_nOXStart;
		annNote.m_nOYStart = m_nOYStart;
		annNote.m_nOXEnd = m_nOXEnd;
		annNote.m_nOYEnd = m_nOYEnd;
		annNote.m_nXtempstart1=m_nXtempstart1;
		annNote.m_nYtempstart1=m_nYtempstart1;
		annNote.m_nXtempend1=m_nXtempend1;
		annNote.m_nYtempend1=m_nYtempend1;
		
		
		annNote.m_nOWidth = m_nOWidth;
		annNote.m_nOHeight = m_nOHeight;
		
		annNote.m_nBorderWidth = m_nBorderWidth;
		annNote.m_nBorderTolerance = m_nBorderTolerance;
		annNote.m_nOBorderWidth = m_nOBorderWidth;
		annNote.m_nOBorderTolerance = m_nOBorderTolerance;
		
		annNote.m_nStartOX = m_nStartOX;
		annNote.m_nStartOY = m_nStartOY;
		annNote.m_nEndOX = m_nEndOX;
		annNote.m_nEndOY = m_nEndOY;		
		
		annNote.m_nXStart = m_nXStart;
		annNote.m_nYStart = m_nYStart;
		annNote.m_nXEnd = m_nXEnd;		
		annNote.m_nYEnd = m_nYEnd;
		
		annNote.bHorizontal = bHorizontal;
		annNote.bVertical = bVertical;
		annNote.bOHorizontal = bOHorizontal;
		annNote.bOVertical = bOVertical;
		
		if(ORect!=null)
			annNote.ORect = (Rectangle)ORect.clone();
		annNote.vOPenSegments = null;
		
		if(ac!=null)
			annNote.ac = AlphaComposite.getInstance(ac.getRule(), ac.getAlpha());
		
		annNote.bInvertVertical = bInvertVertical;
		annNote.bInvertHorizontal = bInvertHorizontal;
		annNote.m_nTotMcfTriplets=m_nTotMcfTriplets;
		annNote.m_nDefaultWidth=m_nDefaultWidth;
		annNote.m_nDefaultFontSize=m_nDefaultFontSize;
		annNote.m_bFillTransparent=m_bFillTransparent;
		annNote.m_nPrevTextColor=m_nPrevTextColor;
		annNote.m_nPrevFillColor=m_nPrevFillColor;
		annNote.m_bActualRotateWithImg=m_bActualRotateWithImg;
		annNote.m_nTotLines=m_nTotLines;
		annNote.m_nShiftHeight=m_nShiftHeight;
		annNote.m_fPrevZoom=m_fPrevZoom;
		annNote.m_nCurCharPos=m_nCurCharPos;
		annNote.m_nCurLine=m_nCurLine;
		annNote.m_nLeftEdge=m_nLeftEdge;
		annNote.m_nRightEdge=m_nRightEdge;
		annNote.m_nTopEdge=m_nTopEdge;
		annNote.m_nBottomEdge=m_nBottomEdge;
		new GRID();
		annNote.m_u8Lid=m_u8Lid;
		annNote.m_nFontSize=m_nFontSize;
		annNote.m_nDefaultFontHeight=m_nDefaultFontHeight;
		annNote.m_bBold=m_bBold;
		annNote.m_bItalic=m_bItalic;
		annNote.writenote=writenote;
		annNote.m_bIsWrap=m_bIsWrap;
		return annNote;
	}
}
