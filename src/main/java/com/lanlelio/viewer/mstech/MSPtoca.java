/*
 * Collects the payloads of consecutive records whose three-byte identifier equals
 * MSModcaConstants.PTX into one buffer, then walks that buffer as a stream of length-prefixed
 * control sequences. While walking it tracks inline and baseline positions, orientation, color and
 * an identifier byte, and it appends a TEXTAXIS node to the list headed by m_pTextAxis for every
 * text run and every rule sequence. ExtractText with a byte array runs GetPtocaDataA and then
 * ResolveParametersA over an in-memory stream and returns the decoded runs joined by newlines.
 * ExtractText with a FileDownLoad runs GetPtocaData and then ResolveParameters, blocking in
 * GetDownLoadedData until the needed bytes have arrived. The gathering step must run first because
 * it fills m_pu8PtocaData and m_nPtocaDataSize, and both steps share nByteCount as their cursor.
 */
package com.lanlelio.viewer.mstech;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MSPtoca
{
	/**
	 * Charset name used by ResolveParametersA to decode text bytes; the three-argument ExtractText
	 * replaces it and the other entry points leave it unchanged.
	 */
	String codePage="Cp1252";
	/**
	 * Summed payload length of the gathered records; the resolve loops stop when nByteCount
	 * reaches it, not at the end of m_pu8PtocaData.
	 */
	int 		m_nPtocaDataSize;
	/**
	 * Shared cursor: it counts copied bytes in GetPtocaDataA, indexes whatever buffer
	 * GetDownLoadedData returned in GetPtocaData, and indexes m_pu8PtocaData in the resolve
	 * methods, each of which resets it before use.
	 */
	int  		nByteCount;
	/**
	 * Current read offset into the source stream; m_nTempIPDPos keeps the first record's offset so
	 * the second gathering pass can restart there.
	 */
	int  		m_nIPDPos;
	int  		m_nTempIPDPos;
	byte 		[]m_pu8PtocaData;
	int     	m_u16TextColor;

	/**
	 * Current inline and baseline positions as signed 16-bit values; sequences set them or add to
	 * them, additions wrap as short arithmetic does, and each new node copies them. They are not
	 * reset between calls.
	 */
	short 		m_n16ILDsplcmnt;
	short 		m_n16BLDsplcmnt;
	short       m_n16VSpaceInc;
	byte 		m_u8Lid;

	int 	    m_nIorntion;
	int 		m_nBorntion;

	/**
	 * Head of a singly linked list of TEXTAXIS nodes in stream order, each carrying either a
	 * PTOCATEXT in pTextObj or a DRAWAXIS in pAxis, linked through pNext.
	 */
	TEXTAXIS 	m_pTextAxis;
	boolean 	m_bExtracted;
	boolean m_bIsEbcdic = false;
	/**
	 * Source bytes: the whole stream in the array path, or the buffer returned by the latest
	 * GetDownLoadedData call in the download path.
	 */
	byte[]      m_hFile;

	float 		m_fXResInch;
	float 		m_fYResInch;

	int 	 	m_nTotalBytes;
	Graphics 	g2D = null;
	MSPage 		page;
	
	FileDownLoad fileDownLoad = null;
	Vector  ptocaindexes = null ;
	// control sequence functions that are followed by another chained control sequence
	int[]  nChainedFunctions = {0xC1,0xC3,0xC5,0xC7,0xC9,0xD1,0xD3,0xD5,0xD9,
									0xF7,0xDB,0xEF,0xF9,0xE5,0xE7,0x75,0x81,0xF1,0xF3,0xF5,0x73,0x77,0x79} ;

	/**
	 * Only m_nBorntion gets a non-zero default; text nodes copy it until an 0xF6/0xF7 sequence
	 * replaces it.
	 */
	public MSPtoca()
	{
		m_nBorntion = 0x2D00;
	}
	
	/**
	 * Stores the charset and parses an in-memory stream from nIPDPos; any exception from gathering
	 * or parsing, such as a read past the array end, makes it return null rather than partial
	 * text.
	 */
	public String ExtractText(byte[] stream,int nIPDPos,String Codepage) 
	{
		
		codePage = Codepage;
			
		
		g2D = g2D ;
		m_hFile = stream;
		m_nTempIPDPos = nIPDPos;
		m_nIPDPos = nIPDPos;
		
	try{	
		GetPtocaDataA();
		return ResolveParametersA();
			}
	catch(Exception e)
		{
			return null;
		}		
	}
	
	/**
	 * Like the charset overload, but keeps the current codePage and lets exceptions reach the
	 * caller.
	 */
	public String ExtractText(byte[] stream,int nIPDPos) 
	{
			

		g2D = g2D;
		m_hFile = stream;
		m_nTempIPDPos = nIPDPos;
		m_nIPDPos = nIPDPos;
			GetPtocaDataA();
			return  ResolveParametersA();
	}
	
	
	
	/**
	 * Makes two passes over m_hFile from m_nIPDPos. The first reads each record header to total
	 * the payload sizes and stops at the first identifier that is not PTX; the second rereads from
	 * the saved start and copies each payload in order. A header is an optional 0x5A byte, a
	 * two-byte big-endian length, a three-byte identifier and three more bytes, followed by length
	 * minus 8 payload bytes, so a length of 16 carries 8 payload bytes.
	 */
	public void GetPtocaDataA()
	{
		int nLength = 0;
		int nIdeCode = 0;
		int nPrstPos = 0;
		nByteCount = 0;
		m_nPtocaDataSize = 0;
		// first pass: sum up the data size of the consecutive 0xD3EE9B records
		do
		{
			nLength = m_hFile[m_nIPDPos++]& 0xFF;
			// A leading 0x5A byte is stepped over and the length's high byte is read from the next
			// position.
			if(nLength == 0x5a)
				nLength = m_hFile[m_nIPDPos++]& 0xFF;
			nLength = nLength << 8;
			nLength = nLength | (m_hFile[m_nIPDPos++] & 0xFF);
			nIdeCode = 0;
			nIdeCode = (m_hFile[m_nIPDPos++] & 0xFF );
			nIdeCode = nIdeCode << 16;
			nIdeCode |= ((m_hFile[m_nIPDPos++] & 0xFF) << 8);
			nIdeCode |= (m_hFile[m_nIPDPos++] & 0xFF);
			if(nIdeCode == MSModcaConstants.PTX)
			{
				// Five bytes counted by the length are already consumed, so skipping length minus
				// 5 lands on the next record; for a length of 16 the position moves 11 bytes.
				m_nIPDPos += nLength-5;
				m_nPtocaDataSize += nLength - 8;
			}
		}while(nIdeCode == MSModcaConstants.PTX);
		// The non-PTX header read last is discarded, and the copy pass restarts at the first
		// record.
		m_nIPDPos = m_nTempIPDPos;
		// The buffer is 16 bytes longer than the payload total; the resolve loops stop at
		// m_nPtocaDataSize, but parameter reads inside one sequence may reach the extra bytes.
		m_pu8PtocaData = new byte[m_nPtocaDataSize+3+13];

		// second pass: copy the record data
		do
		{
			nLength = m_hFile[m_nIPDPos++]& 0xFF;
			if(nLength == 0x5a)
				nLength = m_hFile[m_nIPDPos++]& 0xFF;

			nLength = nLength << 8;
			nLength = nLength | (m_hFile[m_nIPDPos++] & 0xFF);

			nIdeCode = (m_hFile[m_nIPDPos++] & 0xFF );
			nIdeCode = nIdeCode << 16;
			nIdeCode |= ((m_hFile[m_nIPDPos++] & 0xFF) << 8);
			nIdeCode |= (m_hFile[m_nIPDPos++] & 0xFF);
			
			if(nIdeCode == MSModcaConstants.PTX)
			{
				// Skips the three header bytes after the identifier so the copy starts at the
				// payload.
				m_nIPDPos += 3;	
			
				System.arraycopy(m_hFile,m_nIPDPos,m_pu8PtocaData,nByteCount,nLength-8);
				nByteCount += nLength-8;
				m_nIPDPos += nLength-8;

			}
			
		}while(nIdeCode == MSModcaConstants.PTX);
	}

	/**
	 * Download-backed path: stores the download, graphics and page, then gathers and parses
	 * without returning text; download errors and termination surface as exceptions thrown from
	 * here.
	 */
	public void ExtractText(FileDownLoad downLoad, int nIPDPos, Graphics g2D, MSPage page,Vector indexes) throws Exception
	{
		
		fileDownLoad = downLoad;
		ptocaindexes = indexes;

		this.g2D = g2D;
		this.page = page;
		m_nTempIPDPos = nIPDPos;
		m_nIPDPos = nIPDPos;
		GetPtocaData();
		ResolveParameters(g2D);
		return;
	}

	// waits until the download has reached nEndOffset and returns the buffer to read from
	private byte[] GetDownLoadedData(int nStartOffset,int nEndOffset) throws Exception
	{
		byte[] fileData = null;
		
		// Polls until the download reaches nEndOffset or is marked concatenated. Under the m_o2
		// lock it publishes the wanted offset, rethrows any exception the download recorded, waits
		// at most 10 ms, and throws if termination was requested; an interrupted wait is ignored
		// and the loop checks again.
		while ((fileDownLoad.nTotBufGot < nEndOffset) && fileDownLoad.bConcatenated == false)
		{
			synchronized (fileDownLoad.m_o2) 
			{
				fileDownLoad.m_o2.m_value = nEndOffset;
				fileDownLoad.m_o2.m_isvalue = true;
				fileDownLoad.m_o2.m_isCon = true; 
				try 
				{
					if (fileDownLoad.m_isException)
					{
						throw  fileDownLoad.m_Exception;
					}
					fileDownLoad.m_o2.wait(10);
					if((fileDownLoad.bToTerminate))
						throw new Exception("Download terminated");
				} 
				catch (InterruptedException ie) 
				{
				}
			} 
		}
		// Returns either a fresh array of nEndOffset - nStartOffset + 1 bytes filled by GetBuffer
		// with nByteCount set to 0, or the whole TotalFileData with nByteCount set to
		// nStartOffset. Callers read m_hFile[nByteCount++], so both land on the requested start:
		// for 100 to 104 the first gives a 5-byte array read from index 0, and the second reads
		// the full file from index 100.
		if(fileDownLoad.m_nPartSize == 0 && fileDownLoad.bConcatenated == false)
		{
			fileData = new byte[nEndOffset - nStartOffset + 1]; 
			fileDownLoad.GetBuffer(nStartOffset,nEndOffset,fileData);	
			nByteCount = 0;
		}
		else
		{
			fileData = fileDownLoad.TotalFileData;	
			nByteCount = nStartOffset;
		}

		return fileData;
	}


	/**
	 * Same two passes as GetPtocaDataA, but each header is fetched through GetDownLoadedData
	 * first, with m_nIPDPos holding absolute file offsets and nByteCount indexing the returned
	 * buffer. The copy pass fetches the whole span from the first record to the last header read
	 * in one call.
	 */
	public void GetPtocaData() throws Exception
	{
		int nLength = 0;
		int nIdeCode = 0;
		int nPrstPos = 0;
		
		m_nPtocaDataSize = 0;
		int nStartOffset = m_nIPDPos;
		int nEndOffset = m_nIPDPos;
		do
		{
			nStartOffset = m_nIPDPos;
			// Fetches only the first header byte, which is either 0x5A or the length's high byte.
			m_hFile = GetDownLoadedData(nStartOffset,nStartOffset+1);

			nStartOffset++;
			nLength = m_hFile[nByteCount++]& 0xFF;
			m_nIPDPos++;
			// After a 0x5A the high length byte is fetched separately and nStartOffset moves past
			// it, so in both branches nStartOffset ends on the length's low byte.
			if(nLength == 0x5a)
			{
				m_hFile = GetDownLoadedData(nStartOffset,nStartOffset+1);
				nEndOffset = nStartOffset + 1;
				nLength = m_hFile[nByteCount++]& 0xFF;
				m_nIPDPos++;
				nStartOffset = m_nIPDPos;
			}		
			
			nLength = nLength << 8;
            // The next fetch, ending 4 bytes on, covers the low length byte and the three
            // identifier bytes.
            nEndOffset = nStartOffset + 4;
			
			m_hFile = GetDownLoadedData(nStartOffset,nEndOffset);

			nLength = nLength | (m_hFile[nByteCount++] & 0xFF);

			nIdeCode = 0;
			nIdeCode = (m_hFile[nByteCount++] & 0xFF );
			nIdeCode = nIdeCode << 16;
			nIdeCode |= ((m_hFile[nByteCount++] & 0xFF) << 8);
			nIdeCode |= (m_hFile[nByteCount++] & 0xFF);

			// m_nIPDPos now sits just past the identifier; as in the array version, adding length
			// minus 5 reaches the next record.
			m_nIPDPos += 4;
			if(nIdeCode == MSModcaConstants.PTX)
			{
				m_nIPDPos += nLength-5;
				m_nPtocaDataSize += nLength - 8;
			}
		}while(nIdeCode == MSModcaConstants.PTX);
		
		// m_nIPDPos stops just after the terminating non-PTX identifier, so this range covers
		// every PTX record and that last header.
		nEndOffset = m_nIPDPos;
		nStartOffset = m_nTempIPDPos;
		m_nIPDPos = m_nTempIPDPos;
		m_pu8PtocaData = new byte[m_nPtocaDataSize+3+13];
		int index = 0;

		m_hFile = GetDownLoadedData(nStartOffset,nEndOffset);

		do
		{

			nLength = m_hFile[nByteCount++]& 0xFF;

			if(nLength == 0x5a)
				nLength = m_hFile[nByteCount++]& 0xFF;

			nLength = nLength << 8;
			nLength = nLength | (m_hFile[nByteCount++] & 0xFF);

			nIdeCode = (m_hFile[nByteCount++] & 0xFF );
			nIdeCode = nIdeCode << 16;
			nIdeCode |= ((m_hFile[nByteCount++] & 0xFF) << 8);
			nIdeCode |= (m_hFile[nByteCount++] & 0xFF);
			
			if(nIdeCode == MSModcaConstants.PTX)
			{
				
				// Skips the three bytes after the identifier; index counts bytes written to
				// m_pu8PtocaData while nByteCount tracks the source buffer.
				nByteCount += 3;		
				System.arraycopy(m_hFile,nByteCount,m_pu8PtocaData,index,nLength-8);
				index += nLength-8;
				nByteCount += nLength-8;

			}
		
		}while(nIdeCode == MSModcaConstants.PTX);


	}

	/**
	 * Parses m_pu8PtocaData from the start. A sequence is 0x2BD3, a length byte that counts itself
	 * and the function byte, a function byte, then length minus 2 parameter bytes; bytes that do
	 * not start with 0x2BD3 are taken as a text run.
	 */
	public void ResolveParameters(final Graphics g2D)
	{

			int nIdeCode = 0;
	
			// Required because GetPtocaData leaves nByteCount pointing into the download buffer.
			nByteCount = 0;
			
			int nPrevBLPos = -100;
			int nLength,nFunction;
			short n16BLIncrment = 0;
			short n16ILIncrment = 0;
			short n16LineHeight = 0;
			short n16InlineMargin = 0;
			byte u8PrevByte = 0,u8PrstByte = 0;
			boolean bChained = false;
			boolean bInlineMarginFound = false;
			boolean bTrnData = true, bAbsBlPos = false, bAbsIlPos = false;
			boolean bRlMvInline = false, bRlMvBsline = false, bStart = true, bYPosChange = true;

			PTOCATEXT pstTempPtocaText = null;
			DRAWAXIS pstTempDrawAxis = null;
			TEXTAXIS pstTempTextAxis = null;
			TEXTAXIS pstPrstTextAxis = null;

			int nYPos = 0, nXPos = 0, nOvlyYPos = 0;
			int nTextLength = 0;
			int nCurXPos = 0,nOvlyXPos = 0,nCurYPos = 0,nCharIncrement = 0;
			float m_fHeightDecrRatio = 0, m_fWidthDecrRatio = 0, m_fCharIncrement = 0, fCharHeight = 0, m_fDesiredCharWidth = 0;
			float fVSpaceInc = 0;

			boolean bCharRotate = false, bIsCourier = true, bIsCenter = false;
			FontMetrics stTextMetrics = null;
			boolean bIsSBI = false;
			// Line-height value copied into each text node: -1 until set, 0 after an absolute
			// baseline move, or the 0xD0/0xD1 height after a line advance once such a height has
			// been seen.
			int nBeginLineHeight = -1;


	
		// Any exception, such as an index past the buffer on truncated data, ends parsing quietly
		// and keeps the nodes built so far.
		try
		{
		while(nByteCount < m_nPtocaDataSize)
		{

			// After a chained function the next sequence has no 0x2BD3 prefix, so nIdeCode is
			// preset to it and the length and function bytes are read directly.
			nIdeCode = 0x2BD3;
			if(!bChained)
			{
				nIdeCode = (m_pu8PtocaData[nByteCount++]& 0xFF);
				nIdeCode = nIdeCode << 8;
				u8PrevByte = m_pu8PtocaData[nByteCount++];
				nIdeCode = nIdeCode | (u8PrevByte & 0xFF);
			}
			if(nIdeCode != 0x2BD3)
			{
				// plain text up to the next 0x2BD3 escape is treated as transparent data
				int nCount = nByteCount;
				while(true)
				{
					u8PrstByte = m_pu8PtocaData[nCount++];
					if((((u8PrevByte & 0xFF) == 0x2B && (u8PrstByte & 0xFF) == 0xD3)) 
                        || (nCount >= m_nPtocaDataSize)) 
						break;
					else
						u8PrevByte = u8PrstByte;
				}
				// Trace for bytes A B C 2B D3 from 0: reading A and B leaves nByteCount at 2, the
				// scan stops with nCount at 5, nLength is 5, nByteCount backs up to 0, and the
				// text case copies 3 bytes, ABC, leaving the cursor on 2B. When the scan reaches
				// the end instead, 2 more are added so the tail is copied in full.
				nLength = nCount - nByteCount + 2;
				if(nCount >= m_nPtocaDataSize)
					nLength += 2;
				nFunction = 0xda;
				nByteCount -= 2;
			}
			else
			{
				nLength = m_pu8PtocaData[nByteCount++] & 0xFF;
				nFunction = (m_pu8PtocaData[nByteCount++] & 0xFF);
				// a control sequence is at least its length and function bytes
				if(nLength < 2)
					break;
				
			}
				
			// Every code in nChainedFunctions is odd, and finding one marks the next sequence as
			// prefix-free; text runs found by the scan use 0xDA, which is not in the table.
			bChained = false;
			for(int i = 0;i < 23;i++)
			{
				if(nFunction == nChainedFunctions[i])
				{
					bChained = true;
					break;	
				}
			}

			switch(nFunction)
			{
				// Absolute inline position; the first one also becomes the inline margin unless
				// 0xC0/0xC1 already set it.
				case 0xC6:
				case 0xC7:
					m_n16ILDsplcmnt = (short)(( m_pu8PtocaData[nByteCount++] & 0xFF ) << 8);
					m_n16ILDsplcmnt |= (short)(m_pu8PtocaData[nByteCount++] & 0xFF);

					if(!bInlineMarginFound)
					{
						n16InlineMargin = m_n16ILDsplcmnt;
						bInlineMarginFound = true;
					}
					
					bYPosChange = true;
					bAbsIlPos = true;
					break;
					
				case 0xC8:
				case 0xC9:
					n16ILIncrment = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					n16ILIncrment = (short)(n16ILIncrment | (m_pu8PtocaData[nByteCount++] & 0xFF));
				
					// Relative inline move; the increment is kept so the next node can record it
					// as nRlMvInline.
					m_n16ILDsplcmnt += n16ILIncrment;				
					bRlMvInline = true;
					break;
					
				case 0xD0:
				case 0xD1:
					// Line height for the 0xD8/0xD9 line advance; bIsSBI records that one has been
					// seen.
					n16LineHeight = (short)(m_pu8PtocaData[nByteCount++] & 0xFF);
					n16LineHeight = (short)(n16LineHeight << 8);
					n16LineHeight = (short)(n16LineHeight | (m_pu8PtocaData[nByteCount++] & 0xFF));
					bIsSBI = true;
					break;
				case 0xD2:
				case 0xD3:
					// Absolute baseline position; nBeginLineHeight becomes 0, so following text
					// nodes carry 0 instead of a line height.
					m_n16BLDsplcmnt = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					m_n16BLDsplcmnt |= (short)(m_pu8PtocaData[nByteCount++] & 0xFF);
					bAbsBlPos = true;
					nBeginLineHeight = 0;
					break;

				case 0xD4:
				case 0xD5:
					n16BLIncrment = 0;
					n16BLIncrment = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					n16BLIncrment = (short)(n16BLIncrment | (m_pu8PtocaData[nByteCount++] & 0xFF));
	
					// Relative baseline move, kept for nRlMvBsline in the same way as the inline
					// increment.
					m_n16BLDsplcmnt += n16BLIncrment;
					bRlMvBsline = true;
					break;

				case 0xD8 :
				case 0xD9 :
					// Line advance: inline returns to the margin and the baseline grows by the
					// line height, so margin 100, baseline 200 and height 50 give 100 and 250;
					// both are then flagged absolute for the next node.
					m_n16ILDsplcmnt = n16InlineMargin;
					m_n16BLDsplcmnt += n16LineHeight;
					if(bIsSBI)
						nBeginLineHeight = n16LineHeight;
					else
						nBeginLineHeight = -1;

					bYPosChange = true ;
					bAbsIlPos = true;
					bAbsBlPos = true;
					break;

				case 0xDA:
				case 0xDB:

					// Text run: a new node snapshots the current position, orientation, color and
					// one-shot flags, then the nLength - 2 parameter bytes become its characters.
					pstTempTextAxis = new TEXTAXIS();
					pstTempPtocaText = new PTOCATEXT();
					pstTempTextAxis.pTextObj = pstTempPtocaText;

					// The first node becomes the list head, and later ones link after
					// pstPrstTextAxis, the tail kept for this call.
					if(m_pTextAxis == null)
						m_pTextAxis = pstTempTextAxis;
					else
						pstPrstTextAxis.pNext = pstTempTextAxis;

					pstPrstTextAxis = pstTempTextAxis;
					pstTempPtocaText.u8LID = m_u8Lid;
					pstTempPtocaText.bAbsBlPos = bAbsBlPos;
					pstTempPtocaText.bAbsIlPos = bAbsIlPos;
					pstTempPtocaText.nIc = m_n16ILDsplcmnt;
					pstTempPtocaText.nBc = m_n16BLDsplcmnt;
					pstTempPtocaText.u16Iorntion = m_nIorntion;
					pstTempPtocaText.u16Borntion = m_nBorntion;
					pstTempPtocaText.u16TextColor = m_u16TextColor;
					pstTempPtocaText.nBeginLineHeight = nBeginLineHeight;

					if(bRlMvBsline)
						pstTempPtocaText.nRlMvBsline = n16BLIncrment;
					else
						pstTempPtocaText.nRlMvBsline = 0;
					if(bRlMvInline)
						pstTempPtocaText.nRlMvInline = n16ILIncrment;
					else
						pstTempPtocaText.nRlMvInline = 0;
		
					pstTempPtocaText.bYPosChange = bYPosChange;
		
					// A size of nLength - 1 leaves room for the text plus a 0 at nLength - 2;
					// GetCharArray gives at least 255 chars, so unused slots stay 0 until the
					// space pass below.
					pstTempPtocaText.size = nLength - 1;
					pstTempPtocaText.pchText = GetCharArray(pstTempPtocaText);
		
					pstTempPtocaText.size = nLength - 1;
					pstTempPtocaText.pchText[nLength - 2] = 0;
			
					for(int i = 0;i < nLength - 2;i++)
					{
						// Casting a byte to char sign-extends 0x80-0xFF to 0xFF80-0xFFFF, which
						// the masking below undoes on the non-EBCDIC path.
						pstTempPtocaText.pchText[i] = (char)m_pu8PtocaData[i + nByteCount];
					}
					if(m_bIsEbcdic == false)
					{
						for(int i = 0;i < nLength - 2;i++)
						{
							int u8Temp ;
							u8Temp = pstTempPtocaText.pchText[i] & 0xFF;
							// Values 0x80-0x9F are replaced from CEbcdicTOAscii.BlockChars indexed
							// from 0, 0xE1 becomes char 223, and every other char keeps its byte
							// value.
							if(u8Temp > 0x7F && u8Temp < 0xA0 )
								pstTempPtocaText.pchText[i] = CEbcdicTOAscii.BlockChars[u8Temp - 0x80];
							else if(u8Temp == 0xE1)
								pstTempPtocaText.pchText[i] = 223;
							else
							{
								pstTempPtocaText.pchText[i] = (char)( pstTempPtocaText.pchText[i] & 0xFF);
							}
						}
					}
					else
					{
						// On the EBCDIC path the array and size go to
						// CEbcdicTOAscii.ConvertToAscii without the 0xFF masking.
						CEbcdicTOAscii stTempEbsToAsc = new CEbcdicTOAscii(); 
						stTempEbsToAsc.ConvertToAscii(pstTempPtocaText.pchText,pstTempPtocaText.size);
					}
					
					// Any char whose low byte is 0, including the terminator and padding up to the
					// array length, becomes a space.
					for(int i1 =0, len = pstTempPtocaText.pchText.length;i1 < len;i1++)
					{
						if((byte)pstTempPtocaText.pchText[i1] == 0)
							pstTempPtocaText.pchText[i1] = ' ';
					}
					// Moves past the text and clears the one-shot flags, so each move is recorded
					// only on the first node that follows it.
					nByteCount += nLength - 2;
					bYPosChange = false;
					bTrnData = true;
					bAbsIlPos = false;
					bAbsBlPos = false;
					bRlMvBsline = false;
					bRlMvInline = false;

		
					break;

				case 0xe4:
				case 0xe5:
					// Rule along the inline axis: a DRAWAXIS node with the current position and
					// the text color as pen color, followed by a two-byte length.
					pstTempTextAxis = new TEXTAXIS();
					pstTempDrawAxis = new DRAWAXIS();
					pstTempTextAxis.pAxis = pstTempDrawAxis;

					if(m_pTextAxis == null)
						m_pTextAxis = pstTempTextAxis;
					else
						pstPrstTextAxis.pNext = pstTempTextAxis;

					pstPrstTextAxis = pstTempTextAxis;
					pstTempDrawAxis.nIc = m_n16ILDsplcmnt;
					pstTempDrawAxis.nBc = m_n16BLDsplcmnt;
					pstTempDrawAxis.bIAxis = true;
					pstTempDrawAxis.bAbsBlPos = bAbsBlPos;
					pstTempDrawAxis.bAbsIlPos = bAbsIlPos;
					pstTempDrawAxis.bYPosChange = bYPosChange ;
					pstTempDrawAxis.u16PenColor = m_u16TextColor;


					if(bRlMvBsline)
						pstTempDrawAxis.nRlMvBsline = n16BLIncrment;
					else
						pstTempDrawAxis.nRlMvBsline = 0;
					if(bRlMvInline)
						pstTempDrawAxis.nRlMvInline = n16ILIncrment;
					else
						pstTempDrawAxis.nRlMvInline = 0;
						
					pstTempDrawAxis.nRLength = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					pstTempDrawAxis.nRLength = (short)(pstTempDrawAxis.nRLength | (m_pu8PtocaData[nByteCount++] & 0xFF));

					// Width and fraction are read only when nLength exceeds 4: nLength 4 carries
					// just the 2-byte length, and nLength 7 adds a 2-byte width and 1 fraction
					// byte.
					if(nLength > 4)
					{
						pstTempDrawAxis.n16RWidth = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
						pstTempDrawAxis.n16RWidth = (short)(pstTempDrawAxis.n16RWidth | (m_pu8PtocaData[nByteCount++] & 0xFF));

						pstTempDrawAxis.u8Fraction = m_pu8PtocaData[nByteCount++];

					}

					bTrnData = false;					
					bAbsIlPos = false;
					bAbsBlPos = false;
					bRlMvBsline = false;
					bRlMvInline = false;
					break;
					
				case 0xe6:
				case 0xe7:
					// Rule along the baseline axis, built like the inline rule but with bIAxis
					// false and no pen color.
					pstTempTextAxis = new TEXTAXIS();
					pstTempDrawAxis = new DRAWAXIS();
					pstTempTextAxis.pAxis = pstTempDrawAxis;

					if(m_pTextAxis == null)
						m_pTextAxis = pstTempTextAxis;
					else
						pstPrstTextAxis.pNext = pstTempTextAxis;

					pstPrstTextAxis = pstTempTextAxis;
					pstTempDrawAxis.nIc = m_n16ILDsplcmnt;
					pstTempDrawAxis.nBc = m_n16BLDsplcmnt;
					pstTempDrawAxis.bAbsBlPos = bAbsBlPos;
					pstTempDrawAxis.bAbsIlPos = bAbsIlPos;

					pstTempDrawAxis.bYPosChange = bYPosChange ;
					pstTempDrawAxis.bIAxis = false;

					if(bRlMvBsline)
						pstTempDrawAxis.nRlMvBsline = n16BLIncrment;
					else
						pstTempDrawAxis.nRlMvBsline = 0;
					if(bRlMvInline)
						pstTempDrawAxis.nRlMvInline = n16ILIncrment;
					else
						pstTempDrawAxis.nRlMvInline = 0;
						
					pstTempDrawAxis.nRLength = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					pstTempDrawAxis.nRLength = (short)(pstTempDrawAxis.nRLength | (m_pu8PtocaData[nByteCount++] & 0xFF));

					if(nLength > 4)
					{
						pstTempDrawAxis.n16RWidth = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
						pstTempDrawAxis.n16RWidth = (short)(pstTempDrawAxis.n16RWidth | (m_pu8PtocaData[nByteCount++] & 0xFF));

						pstTempDrawAxis.u8Fraction = m_pu8PtocaData[nByteCount++];

					}

					// Unlike the inline rule, this leaves bYPosChange set for the next node.
					bYPosChange = true;
					bTrnData = false;					
					bAbsIlPos = false;
					bAbsBlPos = false;
					bRlMvBsline = false;
					bRlMvInline = false;

		
					break;

				case 0xf0:
				case 0xf1:
					// One-byte identifier that later text nodes copy as u8LID.
					m_u8Lid = m_pu8PtocaData[nByteCount++]; 
					break;
	
				case 0xf6:
				case 0xf7:
					// Two 16-bit orientation values, inline then baseline, kept in fields for
					// later text nodes.
					m_nIorntion = m_pu8PtocaData[nByteCount++] & 0xFF;
					m_nIorntion = m_nIorntion << 8;
					m_nIorntion = m_nIorntion | (m_pu8PtocaData[nByteCount++] & 0xFF);
					m_nBorntion = m_pu8PtocaData[nByteCount++] & 0xFF;
					m_nBorntion = m_nBorntion << 8;
					m_nBorntion = m_nBorntion | (m_pu8PtocaData[nByteCount++] & 0xFF);
					break;

				case 0x74:
				case 0x75:
					m_u16TextColor = m_pu8PtocaData[nByteCount++]&0xFF;
					m_u16TextColor = (m_u16TextColor << 8)|(m_pu8PtocaData[nByteCount++]&0xFF);
					// A length of 5 carries one extra byte after the color, which is skipped; a
					// length of 4 carries only the color.
					if(nLength == 5)
						nByteCount++;
					break;

				case 0xc4:
				case 0xc5:
					// Stored in m_n16VSpaceInc; no node copies it here.
					m_n16VSpaceInc = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					m_n16VSpaceInc = (short)((m_n16VSpaceInc) | (m_pu8PtocaData[nByteCount++] & 0xFF));
					break;
					
				case 0xc0:
				case 0xc1:
					// Explicit inline margin for the line advance; once it is set, absolute inline
					// moves no longer overwrite it.
					n16InlineMargin = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					n16InlineMargin = (short)(n16InlineMargin | (m_pu8PtocaData[nByteCount++] & 0xFF));
					bInlineMarginFound = true;
					break;

				case 0xf8:
				case 0xf9:
					// Parameters are skipped, though the table still marks 0xF9 as chained.
					nByteCount += nLength - 2;
					break;
										
				default :
					// Other functions skip their parameters by length, so parsing continues at the
					// next sequence.
					nByteCount += nLength - 2;
					break;
			}
		}
		}
		catch(Exception e)
		{
		}
			 
		return;
		
	}
		
	/**
	 * Follows ResolveParameters on the in-memory path but decodes each text run to a String and
	 * returns every run followed by a newline, or an empty string if there is none. With no catch
	 * here, malformed data throws to the caller.
	 */
	public String ResolveParametersA()
	{

			int nIdeCode = 0;
			String textNote = "";
			nByteCount = 0;
			
			int nPrevBLPos = -100;
			int nLength,nFunction;
			short n16BLIncrment = 0;
			short n16ILIncrment = 0;
			short n16LineHeight = 0;
			short n16InlineMargin = 0;
			byte u8PrevByte = 0,u8PrstByte = 0;
			boolean bChained = false;
			boolean bInlineMarginFound = false;
			boolean bTrnData = true, bAbsBlPos = false, bAbsIlPos = false;
			boolean bRlMvInline = false, bRlMvBsline = false, bStart = true, bYPosChange = true;

			PTOCATEXT pstTempPtocaText = null;
			DRAWAXIS pstTempDrawAxis = null;
			TEXTAXIS pstTempTextAxis = null;
			TEXTAXIS pstPrstTextAxis = null;

			int nYPos = 0, nXPos = 0, nOvlyYPos = 0;
			int nTextLength = 0;
			int nCurXPos = 0,nOvlyXPos = 0,nCurYPos = 0,nCharIncrement = 0;
			float m_fHeightDecrRatio = 0, m_fWidthDecrRatio = 0, m_fCharIncrement = 0, fCharHeight = 0, m_fDesiredCharWidth = 0;
			float fVSpaceInc = 0;

			boolean bCharRotate = false, bIsCourier = true, bIsCenter = false;
			FontMetrics stTextMetrics = null;


	
		while(nByteCount < m_nPtocaDataSize)
		{

			nIdeCode = 0x2BD3;
			if(!bChained)
			{
				nIdeCode = (m_pu8PtocaData[nByteCount++]& 0xFF);
				nIdeCode = nIdeCode << 8;
				u8PrevByte = m_pu8PtocaData[nByteCount++];
				nIdeCode = nIdeCode | (u8PrevByte & 0xFF);
			}
			if(nIdeCode != 0x2BD3)
			{
				// plain text up to the next 0x2BD3 escape is treated as transparent data
				int nCount = nByteCount;
				while(true)
				{
					u8PrstByte = m_pu8PtocaData[nCount++];
					if((((u8PrevByte & 0xFF) == 0x2B && (u8PrstByte & 0xFF) == 0xD3)) 
                        || (nCount >= m_nPtocaDataSize)) 
						break;
					else
						u8PrevByte = u8PrstByte;
				}
				nLength = nCount - nByteCount + 2;
				if(nCount >= m_nPtocaDataSize)
					nLength += 2;
				nFunction = 0xda;
				nByteCount -= 2;
			}
			else
			{
				nLength = m_pu8PtocaData[nByteCount++] & 0xFF;
				nFunction = (m_pu8PtocaData[nByteCount++] & 0xFF) ;
				// a control sequence is at least its length and function bytes
				if(nLength < 2)
					break;
			}
				
			bChained = false;
			for(int i = 0;i < 23;i++)
			{
				if(nFunction == nChainedFunctions[i])
				{
					bChained = true;
					break;	
				}
			}

			switch(nFunction)
			{
				case 0xC6:
				case 0xC7:
					m_n16ILDsplcmnt = (short)(( m_pu8PtocaData[nByteCount++] & 0xFF ) << 8);
					m_n16ILDsplcmnt |= (short)(m_pu8PtocaData[nByteCount++] & 0xFF);
					
					if(!bInlineMarginFound)
					{
						n16InlineMargin = m_n16ILDsplcmnt;
						bInlineMarginFound = true;
					}
					
					bYPosChange = true ;	
					bAbsIlPos = true;

					break;
					
				case 0xC8:
				case 0xC9:
					n16ILIncrment = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					n16ILIncrment = (short)(n16ILIncrment | (m_pu8PtocaData[nByteCount++] & 0xFF));
				
					m_n16ILDsplcmnt += n16ILIncrment;				
					bRlMvInline = true;
					break;

				case 0xD0:
				case 0xD1:
					// Here the height is stored without bIsSBI, and this method gives text nodes
					// no nBeginLineHeight value.
					n16LineHeight = (short)(m_pu8PtocaData[nByteCount++] & 0xFF);
					n16LineHeight = (short)(n16LineHeight << 8);
					n16LineHeight = (short)(n16LineHeight | (m_pu8PtocaData[nByteCount++] & 0xFF));  
					break;
				case 0xD2:
				case 0xD3:
					m_n16BLDsplcmnt = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					m_n16BLDsplcmnt |= (short)(m_pu8PtocaData[nByteCount++] & 0xFF);
					
					bAbsBlPos = true;

					break;

				case 0xD4:
				case 0xD5:
					n16BLIncrment = 0;
					n16BLIncrment = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					n16BLIncrment = (short)(n16BLIncrment | (m_pu8PtocaData[nByteCount++] & 0xFF));
	
					m_n16BLDsplcmnt += n16BLIncrment;
					bRlMvBsline = true;
					break;

				case 0xD8 :
				case 0xD9 :
					m_n16ILDsplcmnt = n16InlineMargin;
					// Line advance: margin 100, baseline 200 and height 50 give inline 100 and
					// baseline 250.
					m_n16BLDsplcmnt += n16LineHeight;
		
					bYPosChange = true ;
					bAbsIlPos = true;
					bAbsBlPos = true;
					break;

				case 0xDA:
				case 0xDB:

					pstTempTextAxis = new TEXTAXIS();
					pstTempPtocaText = new PTOCATEXT();
					pstTempTextAxis.pTextObj = pstTempPtocaText;
								
					
					if(m_pTextAxis == null)
						m_pTextAxis = pstTempTextAxis;
					else
						pstPrstTextAxis.pNext = pstTempTextAxis;

					pstPrstTextAxis = pstTempTextAxis;
					pstTempPtocaText.u8LID = m_u8Lid;
					pstTempPtocaText.bAbsBlPos = bAbsBlPos;
					pstTempPtocaText.bAbsIlPos = bAbsIlPos;
					pstTempPtocaText.nIc = m_n16ILDsplcmnt;
					pstTempPtocaText.nBc = m_n16BLDsplcmnt;
					pstTempPtocaText.u16Iorntion = m_nIorntion;
					pstTempPtocaText.u16Borntion = m_nBorntion;
					pstTempPtocaText.u16TextColor = m_u16TextColor;
											


					if(bRlMvBsline)
						pstTempPtocaText.nRlMvBsline = n16BLIncrment;
					else
						pstTempPtocaText.nRlMvBsline = 0;
					if(bRlMvInline)
						pstTempPtocaText.nRlMvInline = n16ILIncrment;
					else
						pstTempPtocaText.nRlMvInline = 0;
		
					pstTempPtocaText.bYPosChange = bYPosChange;
		
						// Decodes nLength - 2 bytes with codePage; an unknown charset name falls
						// back to ISO-8859-1, then to the platform default.
						String sText = "";
						// decode with the given code page, falling back to ISO-8859-1 and then the platform default
						try
						{
							sText+= new String(m_pu8PtocaData,nByteCount,nLength - 2,codePage);
						}
						catch(Exception ex)
						{
							try
							{
								sText+= new String(m_pu8PtocaData,nByteCount,nLength - 2,"ISO-8859-1");
							}
							catch(UnsupportedEncodingException ex1)
							{
								sText+= new String(m_pu8PtocaData,nByteCount,nLength - 2);
							}
						}
		
						int ssLength = sText.length();
						pstTempPtocaText.pchText = new char[ssLength+1];
		
						// Here size and the terminator index follow the decoded string length, not
						// the byte count.
						pstTempPtocaText.size = ssLength;
					
						pstTempPtocaText.pchText[ssLength] = 0;
						for(int i = 0;i < ssLength;i++)
						{
							pstTempPtocaText.pchText[i] = sText.charAt(i);
						}
					
					if(m_bIsEbcdic == false)
					{
						for(int i = 0;i < ssLength;i++)
						{
							int u8Temp ;
							// The mapping uses decoded char values without masking, so it changes
							// only chars in 0x80-0x9F and 0xE1.
							u8Temp = pstTempPtocaText.pchText[i];
							if(u8Temp > 0x7F && u8Temp < 0xA0 )
								pstTempPtocaText.pchText[i] = CEbcdicTOAscii.BlockChars[u8Temp - 0x80];
							else if(u8Temp == 0xE1)
								pstTempPtocaText.pchText[i] = 223;
							else
							{
								pstTempPtocaText.pchText[i] = (char) u8Temp;
							}
						}
					}
					else
					{
						CEbcdicTOAscii stTempEbsToAsc = new CEbcdicTOAscii(); 
						stTempEbsToAsc.ConvertToAscii(pstTempPtocaText.pchText,pstTempPtocaText.size);
					}	
					
					 // The returned text uses sText as decoded, so the BlockChars mapping and the
					 // zero-to-space pass affect only the node's pchText.
					 textNote = textNote + sText + "\n";
					
					for(int i1 =0, len = pstTempPtocaText.pchText.length;i1 < len;i1++)
					{
						if((byte)pstTempPtocaText.pchText[i1] == 0)
							pstTempPtocaText.pchText[i1] = ' ';
					}
					
					nByteCount += nLength - 2;
					bYPosChange = false;
					bTrnData = true;
					bAbsIlPos = false;
					bAbsBlPos = false;
					bRlMvBsline = false;
					bRlMvInline = false;
								
					break;

				case 0xe4:
				case 0xe5:
					pstTempTextAxis = new TEXTAXIS();
					pstTempDrawAxis = new DRAWAXIS();
					pstTempTextAxis.pAxis = pstTempDrawAxis;

					if(m_pTextAxis == null)
						m_pTextAxis = pstTempTextAxis;
					else
						pstPrstTextAxis.pNext = pstTempTextAxis;

					pstPrstTextAxis = pstTempTextAxis;
					pstTempDrawAxis.nIc = m_n16ILDsplcmnt;
					pstTempDrawAxis.nBc = m_n16BLDsplcmnt;
					pstTempDrawAxis.bIAxis = true;
					pstTempDrawAxis.bAbsBlPos = bAbsBlPos;
					pstTempDrawAxis.bAbsIlPos = bAbsIlPos;
					pstTempDrawAxis.bYPosChange = bYPosChange ;
					pstTempDrawAxis.u16PenColor = m_u16TextColor;


					if(bRlMvBsline)
						pstTempDrawAxis.nRlMvBsline = n16BLIncrment;
					else
						pstTempDrawAxis.nRlMvBsline = 0;
					if(bRlMvInline)
						pstTempDrawAxis.nRlMvInline = n16ILIncrment;
					else
						pstTempDrawAxis.nRlMvInline = 0;
						
					pstTempDrawAxis.nRLength = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					pstTempDrawAxis.nRLength = (short)(pstTempDrawAxis.nRLength | (m_pu8PtocaData[nByteCount++] & 0xFF));

					if(nLength > 4)
					{
						pstTempDrawAxis.n16RWidth = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
						pstTempDrawAxis.n16RWidth = (short)(pstTempDrawAxis.n16RWidth | (m_pu8PtocaData[nByteCount++] & 0xFF));

						pstTempDrawAxis.u8Fraction = m_pu8PtocaData[nByteCount++];

					}

					bTrnData = false;				
					bAbsIlPos = false;
					bAbsBlPos = false;
					bRlMvBsline = false;
					bRlMvInline = false;
					break;
					
				case 0xe6:
				case 0xe7:
					pstTempTextAxis = new TEXTAXIS();
					pstTempDrawAxis = new DRAWAXIS();
					pstTempTextAxis.pAxis = pstTempDrawAxis;

					if(m_pTextAxis == null)
						m_pTextAxis = pstTempTextAxis;
					else
						pstPrstTextAxis.pNext = pstTempTextAxis;

					pstPrstTextAxis = pstTempTextAxis;
					pstTempDrawAxis.nIc = m_n16ILDsplcmnt;
					pstTempDrawAxis.nBc = m_n16BLDsplcmnt;
					pstTempDrawAxis.bAbsBlPos = bAbsBlPos;
					pstTempDrawAxis.bAbsIlPos = bAbsIlPos;

					pstTempDrawAxis.bYPosChange = bYPosChange ;
					pstTempDrawAxis.bIAxis = false;

					if(bRlMvBsline)
						pstTempDrawAxis.nRlMvBsline = n16BLIncrment;
					else
						pstTempDrawAxis.nRlMvBsline = 0;
					if(bRlMvInline)
						pstTempDrawAxis.nRlMvInline = n16ILIncrment;
					else
						pstTempDrawAxis.nRlMvInline = 0;
						
					pstTempDrawAxis.nRLength = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					pstTempDrawAxis.nRLength = (short)(pstTempDrawAxis.nRLength | (m_pu8PtocaData[nByteCount++] & 0xFF));

					if(nLength > 4)
					{
						pstTempDrawAxis.n16RWidth = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
						pstTempDrawAxis.n16RWidth = (short)(pstTempDrawAxis.n16RWidth | (m_pu8PtocaData[nByteCount++] & 0xFF));

						pstTempDrawAxis.u8Fraction = m_pu8PtocaData[nByteCount++];

					}

					bYPosChange = true;
					bTrnData = false;					
					bAbsIlPos = false;
					bAbsBlPos = false;
					bRlMvBsline = false;
					bRlMvInline = false;
																
		
					break;

				case 0xf0:
				case 0xf1:
					m_u8Lid = m_pu8PtocaData[nByteCount++]; 
					break;
	
				case 0xf6:
				case 0xf7:
					m_nIorntion = m_pu8PtocaData[nByteCount++] & 0xFF;
					m_nIorntion = m_nIorntion << 8;
					m_nIorntion = m_nIorntion | (m_pu8PtocaData[nByteCount++] & 0xFF);
					m_nBorntion = m_pu8PtocaData[nByteCount++] & 0xFF;
					m_nBorntion = m_nBorntion << 8;
					m_nBorntion = m_nBorntion | (m_pu8PtocaData[nByteCount++] & 0xFF);
					break;

				case 0x74:
				case 0x75:
					m_u16TextColor = m_pu8PtocaData[nByteCount++]&0xFF;
					m_u16TextColor = (m_u16TextColor << 8)|(m_pu8PtocaData[nByteCount++]&0xFF);
					if(nLength == 5)
						nByteCount++;
					break;

				case 0xc4:
				case 0xc5:
					m_n16VSpaceInc = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					m_n16VSpaceInc = (short)((m_n16VSpaceInc) | (m_pu8PtocaData[nByteCount++] & 0xFF));
					break;
					
				case 0xc0:
				case 0xc1:
					n16InlineMargin = (short)((m_pu8PtocaData[nByteCount++] & 0xFF) << 8);
					n16InlineMargin = (short)(n16InlineMargin | (m_pu8PtocaData[nByteCount++] & 0xFF));
					bInlineMarginFound = true;
					break;

				case 0xf8:
				case 0xf9:
					nByteCount += nLength - 2;
					break;
										
				default :
					nByteCount += nLength - 2;
					break;
			}
		}
		
		
		return textNote;
		
		
		
	}

    /**
     * Returns a zero-filled array of max(255, pt.size) chars, so the text case's writes up to size
     * - 1 stay in bounds.
     */
    public  synchronized char[] GetCharArray(PTOCATEXT pt)
    {
        return new char[Math.max(255, pt.size)];
    }
}
