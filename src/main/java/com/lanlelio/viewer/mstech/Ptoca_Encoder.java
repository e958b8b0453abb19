/*
 * Converts pages of plain text held in a downloading file into a stream of fixed-layout binary
 * records, with optional note, highlight and mask annotation records. The Page-based writePage
 * records the annotation flags, the resolution ratio and the run-length cap, then hands off to the
 * single-page writePage. That method finds the page's byte range in the streaming file's text
 * parameters, waits for those bytes through GetDownLoadedData when needed, and splits the decoded
 * characters into length-prefixed runs between fixed header and trailer records. The page-range
 * writePage wraps several pages between document start and end records and writes no annotations.
 * Fields such as fout, m_fileBuf, m_nByteCount, noOfAnnotations and savedRects carry state between
 * calls, so the annotation helpers must run as writeAnnotation, writeMapPageOverlay,
 * writeIncludePageOverlay, then restoreAnnotationRects.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class Ptoca_Encoder
{

	/**
	 * Set by the Page-based writePage; the annotation passes run when it is true and the page has
	 * an annotation list, or whenever masking is on.
	 */
	private boolean withAnnotations;
	/**
	 * When true, the annotation passes keep only type 5 entries, and they run even if
	 * withAnnotations is false.
	 */
	private boolean masking;
	/**
	 * Set to the downloaded total when the whole download buffer is used, otherwise to the end
	 * offset of the requested range.
	 */
	public int m_nFileSize = 256;

	IFDBLOCK m_IfdBlock = null;
	BufferedImage m_img = null;

	int m_biIndex;
	/**
	 * Buffer holding the current page's bytes; m_nByteCount gives where the page starts inside it,
	 * which is zero for a freshly copied range and the page offset when the whole download buffer
	 * is shared.
	 */
	public  byte[] m_fileBuf = null;


	public int m_nImgWidth;
	public int m_nImgHeight;
	/**
	 * Replaced by the font height in each writePage; the left-to-right branches declare a local of
	 * the same name set to 18.
	 */
	int m_nLineHeight = 18;
	StreamingFile streamingFile = null;
	FileDownLoad fileDownLoad = null;
	/**
	 * Per-run byte cap taken from MSAscii; the single-page writer clamps it to 253 so that the run
	 * length byte, which is the count plus two, stays within 255.
	 */
	int m_nMaxChars = 0;

	/**
	 * The page number is not consulted: both resolution fields of the shared block are overwritten
	 * with 2000 divided by CSrcFile.METERTOSCALEFACTOR, cast to int, on every call.
	 */
	public IFDBLOCK getIFDBlock(int nPageNo)

	{
		m_IfdBlock.unXRes = (int)(2000/CSrcFile.METERTOSCALEFACTOR);
		m_IfdBlock.unYRes = (int)(2000/CSrcFile.METERTOSCALEFACTOR);
		return m_IfdBlock;
	}


	/**
	 * Returns 0 for any block; the Y variant below does the same.
	 */
	public int getPageXResolution(IFDBLOCK ifd)
	{
		return 0;
	}


	public int getPageYResolution(IFDBLOCK ifd)
	{
		return 0;
	}

	/**
	 * Start index of the current page inside m_fileBuf; GetDownLoadedData and the writers set it
	 * before any decoding reads from the buffer.
	 */
	int m_nByteCount = 0;

	/**
	 * Blocks until the downloader holds at least nEndOffset bytes, reaches end of file or is told
	 * to stop, then returns either a private copy of the range or the shared download buffer,
	 * leaving m_nByteCount at the range start inside whatever it returns.
	 */
	private byte[]

	GetDownLoadedData(int nStartOffset, int nEndOffset) throws Exception
	{
		byte[] fileData = null;
		// Each pass posts the wanted end offset and flags on the downloader's monitor object and
		// waits at most 50 ms, so progress is polled rather than signalled; an interrupted wait is
		// ignored and the condition is checked again.
		while (fileDownLoad.nTotBufGot < nEndOffset
				&& !fileDownLoad.bEof && !fileDownLoad.bToTerminate)
		{
			synchronized (fileDownLoad.m_o2)
			{
				fileDownLoad.m_o2.m_value = nEndOffset;
				fileDownLoad.m_o2.m_isvalue = true;
				fileDownLoad.m_o2.m_noteof = true;
				fileDownLoad.m_o2.m_term = true;
				try
				{
					fileDownLoad.m_o2.wait(50);
				}
				catch (Exception e)
				{

				}
			}
			// An error stored by the download thread is rethrown here, which ends the wait.
			if (fileDownLoad.m_isException)
			{
				throw fileDownLoad.m_Exception;
			}
		}
		// A stop request returns null instead of data, even when the range is already present.
		if (fileDownLoad.bToTerminate)
			return null;
		// Without parts or concatenation the range is copied out; the array holds nEndOffset -
		// nStartOffset + 1 bytes, so start 1000 and end 1500 give 501 bytes, and reading begins at
		// index 0.
		if (fileDownLoad.m_nPartSize == 0 && fileDownLoad.bConcatenated == false)
		{
			fileData = new byte[nEndOffset - nStartOffset + 1];

			fileDownLoad.GetBuffer(nStartOffset, nEndOffset, fileData);
			m_nByteCount = 0;
		}
		else
		{
			// Otherwise the whole download buffer is handed back and the page starts at index
			// nStartOffset inside it.
			fileData = fileDownLoad.TotalFileData;
			m_nByteCount = nStartOffset;
		}
		return fileData;
	}

	private Page pageObj = null;
	/**
	 * Page X resolution divided by 1440; annotation sizes and positions are divided by this ratio,
	 * so at 720 the ratio is 0.5 and a 100-pixel width becomes 200.
	 */
	private float m_fResolution;
	/**
	 * Entry point for one annotated page: stores the flags and the page for the annotation
	 * helpers, derives the conversion ratio, takes MSAscii's per-page run cap, then delegates to
	 * the stream-based overload.
	 */
	public void writePage(OutputStream output,  Page pageObj,
			MSAscii msAscii, boolean withAnnotation,boolean masking) throws Exception 
	{
		withAnnotations = withAnnotation;		
		this.masking =  masking;
		this.pageObj = pageObj;
		m_fResolution = (float)(pageObj.m_nXResolution/1440.0);
		m_nMaxChars = msAscii.getMaxChars(pageObj.m_iPageNum);
		writePage(output, pageObj.m_iPageNum, msAscii.streamingFile,
				msAscii.fileDownLoad);
	}
	OutputStream fout = null;

	/**
	 * Reads the page's MSTextParams for size, offset and byte count, selects the page bytes, then
	 * either draws the text into an image (right-to-left locales) or encodes it as runs between
	 * fixed opening and closing records written to output.
	 */
	public void writePage(OutputStream output,  int nPageNo,
			StreamingFile streamfile, FileDownLoad fdl) throws Exception
	{
		// This local hides the field, which this overload leaves unchanged; fileDownLoad, by
		// contrast, is stored in the field because GetDownLoadedData reads it.
		StreamingFile streamingFile = null;
		FileDownLoad filedownload = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayOutputStream pagedata = new ByteArrayOutputStream();
		streamingFile = streamfile;
		fileDownLoad = fdl;
		MSTextParams txtParam = (MSTextParams) streamingFile.vAsciiParams
				.elementAt(nPageNo);
		m_nImgWidth = txtParam.nWidth;
		m_nImgHeight = txtParam.nHeight;

		int nOffset = txtParam.nOffset;
		int nBytes = txtParam.nBytes;

		// The image is sized from the page parameters and filled with 0xFF bytes; its Graphics
		// supplies the font metrics used to track line width, and only the right-to-left branch
		// draws into it.
		BufferedImage bb = GetBufferedImage(m_nImgWidth, m_nImgHeight);

		Arrays.fill(((DataBufferByte) bb.getRaster().getDataBuffer())
				.getData(), (byte) 0xFF);
		Graphics g = bb.getGraphics();
		// Chinese mode switches the Graphics to this font before the metrics are read, so
		// character widths and line height come from it.
		if (MSTechDocumentEngine.m_chinese) {
			g.setFont(new Font("SimSun-18030", Font.PLAIN, 12));
		}
		g.setColor(Color.black);
		FontMetrics fntMetrics = g.getFontMetrics();
		m_nLineHeight = fntMetrics.getHeight();
		char[] pchLine = new char[1];

		int x = 20;
		int y = 20;
		y = y + m_nLineHeight;
		int tabSpace = fntMetrics.charWidth(0x20) * 5;
		int nMaxChars = txtParam.nMaxChars;

		// Once the download has finished and either only one page is known or this is the last
		// known page, the whole download buffer is used from the page offset and nothing is waited
		// for.
		if (fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == 1)
		{
			m_fileBuf = fileDownLoad.TotalFileData;
			m_nByteCount = nOffset;
			m_nFileSize = fileDownLoad.nTotBufGot;
		}
		else if (fileDownLoad.bEof
				&& streamingFile.nTotPagesUntilNow == (nPageNo + 1))
		{
			m_fileBuf = fileDownLoad.TotalFileData;
			m_nByteCount = nOffset;
			m_nFileSize = fileDownLoad.nTotBufGot;
		}
		else
		{
			// Otherwise the range ends at the next page's offset, so parameters for nPageNo + 1
			// must exist; txtParam is reassigned here, but nOffset and nBytes were already read
			// from the current page.
			int nStartOffset = nOffset;
			// next offset
			txtParam = (MSTextParams) streamingFile.vAsciiParams
					.elementAt(nPageNo + 1);
			int nEndOffset = txtParam.nOffset;
			m_fileBuf = GetDownLoadedData(nStartOffset, nEndOffset);
			m_nFileSize = nEndOffset;
		}
		int nChars = 0;
		// In right-to-left locales characters are drawn into the image from the right edge
		// leftwards, and the method returns before any record is written to output.
		if (ComponentOrientation.getOrientation(Locale.getDefault()) 
		   == ComponentOrientation.RIGHT_TO_LEFT) 
		{
			char[] sci = null;
			if(MSTechDocumentEngine.m_chinese){
				// Chinese text is decoded as GB18030 line by line; readLine strips CR and LF and
				// each line gets a leading '\n', so "a\r\nb" becomes "\na\nb" with no CR left.
				ByteArrayInputStream bi = new ByteArrayInputStream(m_fileBuf,m_nByteCount,nBytes);
				BufferedReader in = new BufferedReader(new InputStreamReader(bi,"GB18030"));
				String line = null, comp_str = "";
				while (( line = in.readLine()) != null) {		
					comp_str += '\n' + line;
				}			
				sci = comp_str.toCharArray();
			}
			else{
				// Other text is decoded with the platform default charset.
				sci = (new String(m_fileBuf,m_nByteCount,nBytes)).toCharArray();
			}
			int count = 0;
			char[] ccc = new char[1];
			if (sci.length > 0)
				ccc[0] = sci[count];
			x = 20;
			int charWidth = fntMetrics.charWidth((char) 0x20);
			int nNoofChars = 0;
			while (count < sci.length)
			{
				ccc[0] = sci[count];
				if (x <= 30)
				{
					x = m_nImgWidth - 20;
					y = y + m_nLineHeight;
					nNoofChars = 0;
				}
				// CR also restarts at the right edge, LF is skipped, and a tab moves five space
				// widths left without drawing anything.
				if (ccc[0] == (char) 0x0D)
				{
					x = m_nImgWidth - 20;
					y = y + m_nLineHeight;
					nNoofChars = 0;
				}
				else if (ccc[0] == (char) 0x09)
				{
					x -= charWidth * 5;
					nNoofChars += 5;
				}
				else if (ccc[0] == (char) 0x0A)
				{
				}
				else
				{
					x -= fntMetrics.charsWidth(ccc, 0, 1);
					g.drawString(new String(ccc), x, y);
					nNoofChars++;

				}
				count++;
				if (count == sci.length)
				{
					pagedata.write(baos.toByteArray());
				}
			}
			return;
		} 
		else
		{
			char[] sc = null;
			if(MSTechDocumentEngine.m_chinese){
				ByteArrayInputStream bi = new ByteArrayInputStream(m_fileBuf,m_nByteCount,nBytes);
				BufferedReader in = new BufferedReader(new InputStreamReader(bi,"GB18030"));
				String line = null, comp_str = "";
				while (( line = in.readLine()) != null) {		
					comp_str += '\n' + line;
				}			
				sc = comp_str.toCharArray();
			}
			else{
				sc = (new String(m_fileBuf,m_nByteCount,nBytes)).toCharArray();
			}
			// Wrapping uses this fixed 800-pixel width, not the image width, so a line is closed
			// once x reaches 770.
			int width = 800;
			int height = 800;

			// fout has to be assigned before the annotation helpers run, because they write to the
			// field.
			fout = output;
			int noofbytes = 0;
			int m_nLineHeight = 18;
			int count = 0;
			char[] ccc = new char[1];
			if (sc.length > 0)
				ccc[0] = sc[count];
			x = 20;
			int charWidth = fntMetrics.charWidth((char) 0x20);
			int nNoofChars = 0;
			

			try
			{
				// Fixed opening records; each begins with a two-byte big-endian length that counts
				// itself, so 0x00 0x08 covers the eight bytes written here and 0x00 0x1a below
				// covers the 26 bytes through 0x00 0x90.
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa8);
				fout.write(0xaf);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				// The annotation group goes between the first two opening records when notes are
				// enabled and present, or when masking is on.
				if (((withAnnotations && pageObj.m_pAnn != null) || masking))
				{
					writeAnnotation(pageObj);
				}
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa8);
				fout.write(0xc9);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x00);
				fout.write(0x1a);
				fout.write(0xd3);
				fout.write(0xab);
				fout.write(0x8a);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x00);
				fout.write(0x12);
				fout.write(0x04);
				fout.write(0x24);
				fout.write(0x05);
				fout.write(0x10);
				fout.write(0x0c);

				fout.write(0x02);
				fout.write(0x84);
				fout.write(0x00);
				fout.write(0x03);
				fout.write(0x97);

				fout.write((byte) 1);
				fout.write((byte) 0xB5);
				fout.write((byte) 1);
				fout.write((byte) 0xA0);
				fout.write((byte) 0);
				fout.write((byte) 0x90);
				// The overlay map record follows at once, sized by the count that writeAnnotation
				// left in noOfAnnotations.
				if (((withAnnotations && pageObj.m_pAnn != null) || masking))
				{
					writeMapPageOverlay(pageObj);

				}

				fout.write(0x00);
				fout.write(0x17);
				fout.write(0xd3);
				fout.write(0xa6);
				fout.write(0xaf);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x00);
				fout.write(0x2f);
				fout.write(0xd0);
				fout.write(0x00);
				fout.write(0x3d);
				fout.write(0xe0);

				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x16);
				fout.write(0xd3);
				fout.write(0xb1);
				fout.write(0x9b);

				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x00);
				fout.write(0x2f);
				fout.write(0xd0);
				fout.write(0x00);
				fout.write(0x3d);
				fout.write(0xe0);

				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa9);
				fout.write(0xc9);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa8);
				fout.write(0x9b);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

			}
			catch (IOException e)
			{

				throw e;
			}
			try
			{
			// Clamped so that the length byte, bytes plus two, fits one unsigned byte: 253 + 2 =
			// 255.
			m_nMaxChars = (253 < m_nMaxChars) ? 253 : m_nMaxChars;
			int dCount = 0;
			int newbytes = 0;
			// b_nl marks that a new-line control is owed: it is set when a CR flushes bytes or
			// when an LF is seen, and cleared once the control is written.
			boolean b_nl = false;

			while (count < sc.length)
			{
				ccc[0] = sc[count];
				// Wrap: at x of 770 or more the pending bytes are flushed and x returns to 20; no
				// new-line control is written here except between the pieces of an oversized line,
				// and the current character is still handled below.
				if (x >= width - 30)
				{
					x = 20;
					y = y + m_nLineHeight;
					if (noofbytes > 0)
					{
						// An oversized line goes out as pieces of m_nMaxChars bytes with new-line
						// controls between them, then the remainder: 600 bytes with a cap of 253
						// give runs of 253, 253 and 94, with two controls and none after the last.
						if(noofbytes > m_nMaxChars){
							dCount = 0;
							newbytes = 0;
							newbytes = noofbytes-m_nMaxChars;
							
							pagedata.write(0x2B);
							pagedata.write(0xD3);
							pagedata.write(m_nMaxChars+2);
							pagedata.write(0xDA);
							byte[] Data = baos.toByteArray();
							pagedata.write(Data,dCount,m_nMaxChars);
							dCount += m_nMaxChars;
							
							writeNewLine(pagedata);

							while(newbytes > m_nMaxChars){
								newbytes-=m_nMaxChars;
								pagedata.write(0x2B);
								pagedata.write(0xD3);
								pagedata.write(m_nMaxChars+2);
								pagedata.write(0xDA);
								pagedata.write(Data,dCount,m_nMaxChars);
								dCount += m_nMaxChars;
							
								writeNewLine(pagedata);
							}
							if(newbytes >0){
								pagedata.write(0x2B);
								pagedata.write(0xD3);
								pagedata.write(newbytes+2);
								pagedata.write(0xDA);
											
								pagedata.write(Data,dCount,newbytes);
							}
							baos.close();
							baos = new ByteArrayOutputStream();
							noofbytes = 0;
						}
						else{
						pagedata.write(0x2B);
						pagedata.write(0xD3);
						pagedata.write(noofbytes + 2);
						pagedata.write(0xDA);
						byte[] Data = baos.toByteArray();
						pagedata.write(Data);
						baos.close();
						baos = new ByteArrayOutputStream();
						noofbytes = 0;}
					}
					nNoofChars = 0;
				}
				// CR flushes like a wrap, then writes a new-line control if a flush happened or an
				// earlier LF left b_nl set; in "a\r\n\r\n" the first CR flushes "a" and writes
				// one, the LF sets b_nl, and the second CR writes another for the blank line.
				if (ccc[0] == (char) 0x0D)
				{
					x = 20;
					y = y + m_nLineHeight;					
					nNoofChars = 0;
					
					if (noofbytes > 0)
					{
						b_nl = true;
						if(noofbytes > m_nMaxChars){
							dCount = 0;
							newbytes = 0;
							newbytes = noofbytes-m_nMaxChars;
							
							pagedata.write(0x2B);
							pagedata.write(0xD3);
							pagedata.write(m_nMaxChars+2);
							pagedata.write(0xDA);
							byte[] Data = baos.toByteArray();
							pagedata.write(Data,dCount,m_nMaxChars);
							dCount += m_nMaxChars;
							
							writeNewLine(pagedata);

							while(newbytes > m_nMaxChars){
								newbytes-=m_nMaxChars;
								pagedata.write(0x2B);
								pagedata.write(0xD3);
								pagedata.write(m_nMaxChars+2);
								pagedata.write(0xDA);
								pagedata.write(Data,dCount,m_nMaxChars);
								dCount += m_nMaxChars;
							
								writeNewLine(pagedata);
							}
							if(newbytes >0){
								pagedata.write(0x2B);
								pagedata.write(0xD3);
								pagedata.write(newbytes+2);
								pagedata.write(0xDA);
											
								pagedata.write(Data,dCount,newbytes);
							}
							baos.close();
							baos = new ByteArrayOutputStream();
							noofbytes = 0;
						}
						else{
						pagedata.write(0x2B);
						pagedata.write(0xD3);
						pagedata.write(noofbytes + 2);
						pagedata.write(0xDA);
						byte[] Data = baos.toByteArray();
						pagedata.write(Data);
						baos.close();
						baos = new ByteArrayOutputStream();
						noofbytes = 0;}
					}
					if(b_nl){
						// TRN new line starts
						pagedata.write(0x2B);
						pagedata.write(0xD3);
						pagedata.write(0x02);
						pagedata.write(0xD8);
						b_nl = false;
					}
				}
				else if (ccc[0] == (char) 0x09)
				{
					String str = new String(ccc);
					byte[] strbytes = str.getBytes();
					baos.write(strbytes);
					noofbytes += strbytes.length;
					strbytes = null;
					x += charWidth * 5;
					nNoofChars += 5;
				}
				else if (ccc[0] == (char) 0x0A)
				{
					b_nl = true;
				}
				else
				{
					String str = new String(ccc);
					byte[] strbytes = str.getBytes();
					baos.write(strbytes);
					noofbytes += strbytes.length;
					strbytes = null;
					str = null;
					x += fntMetrics.charsWidth(ccc, 0, 1);
					nNoofChars++;
				}
				count++;
				// After the last character the remainder goes through writeTextRun with new-line
				// controls between cap-sized pieces; for empty text the loop never runs and no run
				// is written.
				if (count == sc.length)
				{
					writeTextRun(pagedata, baos.toByteArray(), 0, m_nMaxChars, true);
				}
			}
			}
			catch (IOException e)
			{
			}
		}
		// The text record's length is pagedata plus 37 fixed bytes, 8 of header including the
		// length and 29 in the five controls below, so 100 bytes of runs give 137, written as 0x00
		// 0x89; only the low 16 bits are kept.
		try{
			int datalength = pagedata.size()+ 37;
			fout.write((byte)((datalength>>8) & 0xFF));
			fout.write((byte)(datalength & 0xFF));
			fout.write(0xd3);
			fout.write(0xee);
			fout.write(0x9b);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x2b);//begin text data
			fout.write(0xd3);
			fout.write(0x03);
			fout.write(0xf0);
			fout.write(0x10);
	
			fout.write(0x2b);
			fout.write(0xd3);
			fout.write(0x04);
			fout.write(0xc0);
			fout.write(0x00);
			fout.write(0x00);
	
			fout.write(0x2b);
			fout.write(0xd3);
			fout.write(0x04);
			fout.write(0xd0);
			fout.write(0x00);
			fout.write(0xf0);
	
			fout.write(0x2b);
			fout.write(0xd3);
			fout.write(0x04);
			fout.write(0xc6);
			fout.write(0x00);
			fout.write(0x00);
	
			fout.write(0x2b);
			fout.write(0xd3);
			fout.write(0x04);
			fout.write(0xd2);
			fout.write(0x00);
			fout.write(0xf0);
			
			byte[] textdata = pagedata.toByteArray();
			fout.write(textdata);
			
			// End Tex Data
			fout.write(0x00);
			fout.write(0x08);
			fout.write(0xd3);
			fout.write(0xa9);
			fout.write(0x9b);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x00);
			// The include records read the clipped rectangles, so the originals are restored only
			// after those records are written.
			if (((withAnnotations && pageObj.m_pAnn != null) || masking))
			{
				writeIncludePageOverlay(pageObj);
				restoreAnnotationRects();
			}

			fout.write(0x00);
			fout.write(0x08);
			fout.write(0xd3);
			fout.write(0xa9);
			fout.write(0xaf);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x00);
		}
		catch (IOException e)
		{
			System.out.println("exception in ptoca encoder "+e);
			throw e;

		}
	}

	/**
	 * Writes data from off onward as runs of at most nMax bytes, each prefixed 0x2B 0xD3, count
	 * plus two, 0xDA, with a new-line control between runs when bBreak is set; 300 bytes with nMax
	 * 253 give a 253-byte run and a 47-byte run with length byte 49, and exactly 506 bytes give
	 * two full runs and no empty third.
	 */
	private void writeTextRun(ByteArrayOutputStream pagedata, byte[] data,
			int off, int nMax, boolean bBreak) {
		// With nMax of zero or less the loop is skipped and everything left goes into a single
		// run.
		while (data.length - off > nMax && nMax > 0) {
			pagedata.write(0x2B);
			pagedata.write(0xD3);
			pagedata.write(nMax + 2);
			pagedata.write(0xDA);
			pagedata.write(data, off, nMax);
			off += nMax;
			if (bBreak)
				writeNewLine(pagedata);
		}
		if (data.length > off) {
			pagedata.write(0x2B);
			pagedata.write(0xD3);
			pagedata.write(data.length - off + 2);
			pagedata.write(0xDA);
			pagedata.write(data, off, data.length - off);
		}
	}

	/**
	 * Copies each saved original bounds back into its annotation's rect, then empties the map so
	 * the next page starts with no saved entries.
	 */
	private void restoreAnnotationRects() {
		Iterator it = savedRects.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			((MSAnnotation) e.getKey()).rect.setBounds((Rectangle) e.getValue());
		}
		savedRects.clear();
	}

	/**
	 * The same four-byte new-line control that the writers also emit inline.
	 */
	private void writeNewLine(ByteArrayOutputStream pagedata) {
		pagedata.write(0x2B);
		pagedata.write(0xD3);
		pagedata.write(0x02);
		pagedata.write(0xD8);
	}
	
	/**
	 * nStartPage and nEndPage are 1-based and inclusive; writes a document start record, one block
	 * per page and a closing record, stopping early at the first page beyond the known parameters.
	 * No annotation records are written, and the local fout hides the field.
	 */
	public void writePage(OutputStream output,  int nStartPage,
			int nEndPage, StreamingFile streamfile, FileDownLoad fdl) 
			throws Exception
	 {
		int nEndOffset = 0;
	    int nStartOffset = 0;
	    int offset = 0;
		int width = 1000;
		int height = 600;
		// Pages 2 to 4 become indices 1 to 3.
		int spage = nStartPage - 1, epage = nEndPage - 1;
		OutputStream fout = output;
		streamingFile = streamfile;
		fileDownLoad = fdl;

		try
		{
			// The opening record's length 0x1d matches the 29 bytes written through 0x0c 0x00.
			fout.write(0x00);
			fout.write(0x1d);
			fout.write(0xd3);
			fout.write(0xa8);
			fout.write(0xa8);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x00);

			for (int i = 0; i < 8; i++)
				fout.write((byte) 0xff);

			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x06);
			fout.write(0x01);

			fout.write(0x03);
			fout.write(0xd4);
			fout.write(0x03);
			fout.write(0x52);
			fout.write(0x05);
			fout.write(0x18);
			fout.write(0x01);

			fout.write(0x0c);
			fout.write(0x00);
		}
		catch (IOException e)
		{

			throw e;
		}
		for (int page = spage; page <= epage; page++)
		{
			
			MSTextParams txtParam = null;
			// An index past the end of vAsciiParams ends the loop, so an end page beyond the file
			// is tolerated and the closing document record is still written.
			if (page < this.streamingFile.vAsciiParams.size())
			{
				txtParam = (MSTextParams) this.streamingFile.vAsciiParams
						.elementAt(page);
			}
			else
			{
				break;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayOutputStream pagedata = new ByteArrayOutputStream();

			try
			{

				// Nearly the same opening records as the single-page writer, with no annotation
				// records between them.
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa8);
				fout.write(0xaf); // D3A8AF
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa8);
				fout.write(0xc9);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x00);
				fout.write(0x1a);
				fout.write(0xd3);
				fout.write(0xab);
				fout.write(0x8a);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x00);
				fout.write(0x12);
				fout.write(0x04);
				fout.write(0x24);
				fout.write(0x05);
				fout.write(0x10);
				fout.write(0x0c);

				fout.write(0x02);
				fout.write(0x84);
				fout.write(0x00);
				fout.write(0x03);
				fout.write(0x97);

				fout.write(0x01);
				fout.write(0xB5);

				fout.write(0x01);
				fout.write(0xA0);

				fout.write(0x00);
				fout.write(0x90);

				fout.write(0x00);
				fout.write(0x17);
				fout.write(0xd3);
				fout.write(0xa6);
				fout.write(0xaf);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x00);
				fout.write(0x5f);
				fout.write(0xd0);
				fout.write(0x00);
				fout.write(0x3d);
				fout.write(0xe0);

				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x16);
				fout.write(0xd3);
				fout.write(0xb1);
				fout.write(0x9b);

				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x38);
				fout.write(0x40);
				fout.write(0x00);
				fout.write(0x5f);
				fout.write(0xd0);
				fout.write(0x00);
				fout.write(0x3d);
				fout.write(0xe0);

				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa9);
				fout.write(0xc9);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa8);
				fout.write(0x9b);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
			}
			catch (IOException e)
			{

				throw e;
			}
			m_nImgWidth = txtParam.nWidth;
			m_nImgHeight = txtParam.nHeight;

			int nOffset = txtParam.nOffset;
			int nBytes = txtParam.nBytes;

			BufferedImage bb = GetBufferedImage(m_nImgWidth, m_nImgHeight);

			Arrays.fill(((DataBufferByte) bb.getRaster().getDataBuffer())
					.getData(), (byte) 0xFF);
			Graphics g = bb.getGraphics();
			if (MSTechDocumentEngine.m_chinese) {
				g.setFont(new Font("SimSun-18030", Font.PLAIN, 12));
			}
			g.setColor(Color.black);
			FontMetrics fntMetrics = g.getFontMetrics();
			m_nLineHeight = fntMetrics.getHeight();
			char[] pchLine = new char[1];

			int x = 20;
			int y = 20;
			y = y + m_nLineHeight;
			int tabSpace = fntMetrics.charWidth(0x20) * 5;
			int nMaxChars = txtParam.nMaxChars;

			// Same buffer selection as the single-page writer; parameters for page + 1 must exist
			// while the download is still running.
			if (fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == 1)
			{
				m_fileBuf = fileDownLoad.TotalFileData;
				m_nByteCount = nOffset;
				m_nFileSize = fileDownLoad.nTotBufGot;
			}
			else if (fileDownLoad.bEof
					&& streamingFile.nTotPagesUntilNow == (page + 1))
			{
				m_fileBuf = fileDownLoad.TotalFileData;
				m_nByteCount = nOffset;
				m_nFileSize = fileDownLoad.nTotBufGot;
			}
			else
			{
				nStartOffset = nOffset;
				// next offset
				txtParam = (MSTextParams) this.streamingFile.vAsciiParams
						.elementAt(page + 1);
				nEndOffset = txtParam.nOffset;
				offset = nEndOffset;
				m_fileBuf = GetDownLoadedData(nStartOffset, nEndOffset);
				m_nFileSize = nEndOffset;
			}
			int nChars = 0;

			// In right-to-left locales the page is only drawn into the image: its opening records
			// are already out, but no text record or page end record follows for it.
			if (ComponentOrientation.getOrientation(Locale.getDefault()) == ComponentOrientation.RIGHT_TO_LEFT)
			{
				StringCharacterIterator sci = null;
				if(MSTechDocumentEngine.m_chinese){
					ByteArrayInputStream bi = new ByteArrayInputStream(m_fileBuf,m_nByteCount,nBytes);
					BufferedReader in = new BufferedReader(new InputStreamReader(bi,"GB18030"));
					String line = null, comp_str = "";
					while (( line = in.readLine()) != null) {		
						comp_str += '\n' + line;
					}			
					sci = new StringCharacterIterator(comp_str);
				}
				else{
					sci = new StringCharacterIterator(new String(m_fileBuf,
						m_nByteCount, nBytes));
				}
				sci.setIndex(0);
				int count = 0;
				char[] ccc = new char[1];
				ccc[0] = sci.first();
				int last = sci.getEndIndex();
				x = 20;
				int charWidth = fntMetrics.charWidth((char) 0x20);
				int nNoofChars = 0;
				while (count < last)
				{
					if (x <= 30)
					{
						x = m_nImgWidth - 20;
						y = y + m_nLineHeight;
						nNoofChars = 0;
					}
					if (ccc[0] == (char) 0x0D)
					{
						x = m_nImgWidth - 20;
						y = y + m_nLineHeight;
						nNoofChars = 0;
					}
					else if (ccc[0] == (char) 0x09)
					{
						x -= charWidth * 5;
						nNoofChars += 5;
					}
					else if (ccc[0] == (char) 0x0A)
					{
					}
					else
					{
						x -= fntMetrics.charsWidth(ccc, 0, 1);
						g.drawString(new String(ccc), x, y);
						nNoofChars++;

					}
					count++;
					ccc[0] = sci.next();
				}

			}
			else
			{
				StringCharacterIterator sci = null;
				if(MSTechDocumentEngine.m_chinese){
					ByteArrayInputStream bi = new ByteArrayInputStream(m_fileBuf,m_nByteCount,nBytes);
					BufferedReader in = new BufferedReader(new InputStreamReader(bi,"GB18030"));
					String line = null, comp_str = "";
					while (( line = in.readLine()) != null) {		
						comp_str += '\n' + line;
					}			
					sci = new StringCharacterIterator(comp_str);
				}
				else{
					sci = new StringCharacterIterator(new String(m_fileBuf,
						m_nByteCount, nBytes));
				}

				fout = output;
				int noofbytes = 0;
				int m_nLineHeight = 18;
				sci.setIndex(0);
				int count = 0;
				char[] ccc = new char[1];
				ccc[0] = sci.first();
				int last = sci.getEndIndex();
				int charWidth = fntMetrics.charWidth((char) 0x20);
				int nNoofChars = 0;
				while (count < last)
				{
					try
					{
						// The local width of 1000 closes a line at x 970; unlike the single-page
						// writer, every wrap and every CR ends with a new-line control, even when
						// no bytes were pending.
						if (x >= width - 30)
						{
							x = 20;
							y = y + m_nLineHeight;
							if (noofbytes > 0)
							{
								// Runs use the fixed cap of 253 instead of MSAscii's limit; a
								// longer line becomes a full run with length byte 0xFF (253 + 2),
								// then writeTextRun pieces from offset 253 with no new-line
								// controls between them.
								if (noofbytes <= 253)
								{
									pagedata.write(0x2b);
									pagedata.write(0xd3);
									pagedata.write(noofbytes + 2);
									pagedata.write(0xda);
									byte[] Data = baos.toByteArray();
									pagedata.write(Data);
									baos.close();
									baos = new ByteArrayOutputStream();
									noofbytes = 0;
								}
								else
								{
									int newbytes = noofbytes - 253;
									pagedata.write(0x2b);
									pagedata.write(0xd3);
									pagedata.write(0xff);
									pagedata.write(0xda);
									byte[] Data = baos.toByteArray();
									pagedata.write(Data, 0, 253);
									writeTextRun(pagedata, Data, 253, 253, false);
									baos.close();
									baos = new ByteArrayOutputStream();
									noofbytes = 0;
								}
							}
							// begin new line
							pagedata.write(0x2B);
							pagedata.write(0xD3);
							pagedata.write(0x02);
							pagedata.write(0xD8);
							nNoofChars = 0;
						}
						// LF is ignored in this writer, so only CR and width wraps break lines.
						if (ccc[0] == (char) 0x0D)
						{
							x = 20;
							y = y + m_nLineHeight;
							nNoofChars = 0;
							if (noofbytes > 0)
							{
								if (noofbytes <= 253)
								{
									pagedata.write(0x2b);
									pagedata.write(0xd3);
									pagedata.write(noofbytes + 2);
									pagedata.write(0xda);
									byte[] Data = baos.toByteArray();
									pagedata.write(Data);
									baos.close();
									baos = new ByteArrayOutputStream();
									noofbytes = 0;
								}
								else
								{
									int newbytes = noofbytes - 253;
									pagedata.write(0x2b);
									pagedata.write(0xD3);
									pagedata.write(0xff);
									pagedata.write(0xDA);
									byte[] Data = baos.toByteArray();
									pagedata.write(Data, 0, 253);
									writeTextRun(pagedata, Data, 253, 253, false);
									baos.close();
									baos = new ByteArrayOutputStream();
									noofbytes = 0;
								}
							}
							// begin new line
							pagedata.write(0x2B);
							pagedata.write(0xD3);
							pagedata.write(0x02);
							pagedata.write(0xD8);
						}
						else if (ccc[0] == (char) 0x09)
						{
							String str = new String(ccc);
							byte[] strbytes = str.getBytes();
							baos.write(strbytes);
							noofbytes += strbytes.length;
							strbytes = null;
							x += charWidth * 5;
							nNoofChars += 5;
						}
						else if (ccc[0] == (char) 0x0A)
						{
						}
						else
						{
							String str = new String(ccc);
							byte[] strbytes = str.getBytes();
							baos.write(strbytes);
							noofbytes += strbytes.length;
							strbytes = null;
							x += fntMetrics.charsWidth(ccc, 0, 1);
							nNoofChars++;
						}
						count++;
						ccc[0] = sci.next();
					}
					catch (IOException e)
					{
					}
				}
				try{
					
				// Flushes what is still pending with no new-line controls, writing nothing when
				// the buffer is empty; the 37 is the same fixed byte count as in the single-page
				// writer.
				writeTextRun(pagedata, baos.toByteArray(), 0, 253, false);
				int datalength = pagedata.size()+ 37;
				fout.write((byte)((datalength>>8) & 0xFF));
				fout.write((byte)(datalength & 0xFF));
				fout.write(0xd3);
				fout.write(0xee);
				fout.write(0x9b);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x2b);//begin text data
				fout.write(0xd3);
				fout.write(0x03);
				fout.write(0xf0);
				fout.write(0x10);

				fout.write(0x2b);
				fout.write(0xd3);
				fout.write(0x04);
				fout.write(0xc0);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x2b);
				fout.write(0xd3);
				fout.write(0x04);
				fout.write(0xd0);
				fout.write(0x00);
				fout.write(0xf0);

				fout.write(0x2b);
				fout.write(0xd3);
				fout.write(0x04);
				fout.write(0xc6);
				fout.write(0x00);
				fout.write(0x00);

				fout.write(0x2b);
				fout.write(0xd3);
				fout.write(0x04);
				fout.write(0xd2);
				fout.write(0x00);
				fout.write(0xf0);
				
				byte[] textdata = pagedata.toByteArray();
				fout.write(textdata);
				
				// End Tex Data
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa9);
				fout.write(0x9b);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xd3);
				fout.write(0xa9);
				fout.write(0xaf);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				
				}
				catch (IOException e)
				{
					throw e;
				}
			}
		}
		// End document
		fout.write(0x00);
		fout.write(0x08);
		fout.write(0xd3);
		fout.write(0xa9);
		fout.write(0xa8);
		fout.write(0x00);
		fout.write(0x00);
		fout.write(0x00);
	}

	/**
	 * Creates a TYPE_BYTE_INDEXED image with MERGE's colour model; the local m_img hides the
	 * field, which keeps its value, and the caller fills the pixels.
	 */
	public BufferedImage GetBufferedImage(int width, int height)
	{
		int count = 0;
		BufferedImage m_img = null;

		m_img = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_INDEXED, MERGE
						.GetColorModel());

		return m_img;
	}

	/**
	 * Shared across the three annotation passes: after writeAnnotation it holds the number of
	 * entries written, which writeMapPageOverlay uses to size its record before resetting and
	 * recounting, and writeIncludePageOverlay resets it again; each pass uses it for the last name
	 * character, so names agree only while the passes skip the same entries.
	 */
	int noOfAnnotations = 0;
	// rects as they were before being clipped for the current page
	private IdentityHashMap savedRects = new IdentityHashMap();

	// annotation types: 1 note, 3 highlight, 5 mask
	private void writeAnnotation(Page pageObj) throws IOException
	{
		// Writes one group of per-annotation records after clipping each rectangle to the page
		// start point; the group start record is written only before the first kept entry and the
		// end record only if one was written, so an empty selection writes nothing.
		noOfAnnotations = 0;

		MSAnnotation annotation = pageObj.m_pAnn;

		boolean flag = false;
		int nXPos = 0, nYPos = 0;
		while (annotation != null)
		{
			// Masking keeps only type 5; otherwise types 1, 3 and 5 pass and any other type is
			// skipped.
			if (masking)
			{
				if (annotation.m_nType != 5)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			}
			else
			{
				if (annotation.m_nType != 1
						&& annotation.m_nType != 3
						&& annotation.m_nType != 5)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			}
			
			// Offsets are taken relative to pageObj.m_StartPoint; before clipping, the original
			// bounds are saved once per annotation, keyed by identity, so restoreAnnotationRects
			// can undo the change.
			nXPos = annotation.rect.x - pageObj.m_StartPoint.x;
			nYPos = annotation.rect.y - pageObj.m_StartPoint.y;
			if ((nXPos < 0 || nYPos < 0) && !savedRects.containsKey(annotation))
				savedRects.put(annotation, new Rectangle(annotation.rect));

			if (nXPos < 0)
			{
				// A note that starts left of or above the start point gets that coordinate set to
				// -1 and no record; the later passes skip notes with a negative coordinate, so it
				// is left out of all three.
				if (annotation.m_nType == 1)
				{
					annotation.rect.x = annotation.rect.x = -1;
					annotation = annotation.m_pNext;
					continue;
				}
				else
					annotation.rect.width = annotation.rect.width + nXPos;
			}
			if (nYPos < 0)
			{
				if (annotation.m_nType == 1)
				{
					annotation.rect.y = annotation.rect.y = -1;
					annotation = annotation.m_pNext;
					continue;
				}
				else
					annotation.rect.height = annotation.rect.height + nYPos;
			}
			// An overhang larger than the size leaves a negative width or height and the entry is
			// skipped; a size of zero still passes.
			if (annotation.rect.width < 0 || annotation.rect.height < 0)
			{
				annotation = annotation.m_pNext;
				continue;
			}
			if (flag == false)
			{
				fout.write(0x00);
				fout.write(0x08);
				fout.write(0xD3);
				fout.write(0xA8);
				fout.write(0xC6);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				flag = true;
			}

			// Each begin record is 0x10 = 16 bytes: eight of header and an eight-character name of
			// three letters, four '0' characters and '0' plus the running count, so the third kept
			// note is "ANN00002" and from the eleventh entry the last character lies past '9'.
			fout.write(0x00);
			fout.write(0x10);
			fout.write(0xD3);
			fout.write(0xA8);
			fout.write(0xDF);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x00);
			switch (annotation.m_nType)
			{
			case 1:
				fout.write(0x41); //A
				fout.write(0x4E); //N
				fout.write(0x4E); //N
				
				break;
			case 3:
				fout.write(0x48); //H
				fout.write(0x49); //I
				fout.write(0x4C); //L
				break;
			case 5:
				fout.write(0x4D); //M
				fout.write(0x53); //S
				fout.write(0x4B); //K
				break;
			}
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30 + noOfAnnotations); //0 + no
			switch (annotation.m_nType)
			{
			case 1:
				writeNoteAnnotation(annotation);
				break;

			case 3:
				writeHighlightAnnotation(annotation);
				break;

			case 5:
				writeMaskAnnotation(annotation);
				break;
			}
			fout.write(0x00);
			fout.write(0x08);
			fout.write(0xD3);
			fout.write(0xA9);
			fout.write(0xDF);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x00);
			// The counter advances only for entries that were written.
			noOfAnnotations++;
			annotation = annotation.m_pNext;
		}
		if (flag == true)
		{
			fout.write(0x00);
			fout.write(0x08);
			fout.write(0xD3);
			fout.write(0xA9);
			fout.write(0xC6);
			fout.write(0x00);
			fout.write(0x00);
			fout.write(0x00);
		}
	}

	/**
	 * Writes one map record with a 22-byte entry per annotation, filtering the same way on the
	 * rectangles writeAnnotation has already clipped, and sizing the record from the count
	 * writeAnnotation left.
	 */
	private void writeMapPageOverlay(Page pageObj) throws IOException
	{
		MSAnnotation annotation = pageObj.m_pAnn;
		boolean flag = false;
		while (annotation != null)
		{
			if (masking)
			{
				if (annotation.m_nType != 5)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			}
			else
			{

				if (annotation.m_nType != 1
						&& annotation.m_nType != 3
						&& annotation.m_nType != 5)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			}

			// Notes marked with -1 by writeAnnotation are skipped here.
			if (annotation.m_nType == 1)
				if (annotation.rect.x < 0 || annotation.rect.y < 0)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			if (annotation.rect.width < 0 || annotation.rect.height < 0)
			{
				annotation = annotation.m_pNext;
				continue;
			}
			if (flag == false)
			{
				fout.write((8 + noOfAnnotations * 22) >> 8);
				// The length counts the 8-byte header plus 22 bytes per entry, using the count
				// left by writeAnnotation, so 3 entries give 74.
				fout.write((byte) (8 + noOfAnnotations * 22));
				fout.write(0xD3);
				fout.write(0xAB);
				fout.write(0xD8);
				fout.write(0x00);
				fout.write(0x00);
				fout.write(0x00);
				// The counter restarts so the entries get the same 0-based names as in
				// writeAnnotation.
				noOfAnnotations = 0;
				flag = true;
			}
			// The entry length 0x16 matches its 22 bytes: six fixed, the eight-character name,
			// four ending in the count plus one, and four ending in a type byte of 0x01 for notes
			// or 0xFE for highlights and masks.
			fout.write(0x00);
			fout.write(0x16);
			fout.write(0x0C);
			fout.write(0x02);
			fout.write(0x84);
			fout.write(0x00);
			switch (annotation.m_nType)
			{
			case 1:
				fout.write(0x41); //A
				fout.write(0x4E); //N
				fout.write(0x4E); //N
				break;
			case 3:
				fout.write(0x48); //H
				fout.write(0x49); //I
				fout.write(0x4C); //L
				break;
			case 5:
				fout.write(0x4D); //M
				fout.write(0x53); //S
				fout.write(0x4B); //K
				break;
			}
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30 + noOfAnnotations); //N
			fout.write(0x04);
			fout.write(0x24);
			fout.write(0x02);
			// One-based here, so the third entry writes 3.
			fout.write(noOfAnnotations + 1);

			fout.write(0x04);
			fout.write(0x46);
			fout.write(0x01);
			if (annotation.m_nType == 1)
				fout.write(0x1);
			if (annotation.m_nType == 3 || annotation.m_nType == 5)
				fout.write(0xFE);
			noOfAnnotations++;
			annotation = annotation.m_pNext;
		}
	}

	/**
	 * Writes one include record per annotation, with the same filtering as the other passes,
	 * carrying its name and its position in converted units adjusted for the page rotation.
	 */
	private void writeIncludePageOverlay(Page pageObj) throws IOException
	{
		noOfAnnotations = 0;
		MSAnnotation annotation = pageObj.m_pAnn;
		while (annotation != null)
		{
			if (masking)
			{
				if (annotation.m_nType != 5)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			}
			else
			{
				if (annotation.m_nType != 1
						&& annotation.m_nType != 3
						&& annotation.m_nType != 5)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			}

			if (annotation.m_nType == 1)
				if (annotation.rect.x < 0 || annotation.rect.y < 0)
				{
					annotation = annotation.m_pNext;
					continue;
				}
			if (annotation.rect.width < 0 || annotation.rect.height < 0)
			{
				annotation = annotation.m_pNext;
				continue;
			}
			// IPO
			{
				// Record length is 0x1C (28) for notes and masks, whose trailers take four bytes,
				// and 0x1B (27) for highlights, whose trailer takes three: 8 header, 8 name, 3 + 3
				// position and 2 zero bytes come before the trailer.
				switch (annotation.m_nType)
				{
				case 1:
				case 5:
					fout.write(0x00);
					fout.write(0x1C);
					fout.write(0xd3);
					fout.write(0xaf);
					fout.write(0xd8);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					if (annotation.m_nType == 1)
					{
						fout.write(0x41); //A
						fout.write(0x4E); //N
						fout.write(0x4E); //N

					}
					else
					{
						fout.write(0x4D); //M
						fout.write(0x53); //S
						fout.write(0x4B); //K
					}
					break;
				case 3:
					fout.write(0x00);
					fout.write(0x1B);
					fout.write(0xd3);
					fout.write(0xaf);
					fout.write(0xd8);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x00);
					fout.write(0x48); //H
					fout.write(0x49); //I
					fout.write(0x4C); //L

					break;
				}

			}
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30); //0
			fout.write(0x30 + noOfAnnotations);// N
			int nXDocStartPos = 0;
			int nYDocStartPos = 0;
			// The position is the absolute rect coordinate divided by m_fResolution, used only
			// when the rect lies strictly right of or below the start point and 0 otherwise; at a
			// ratio of 0.5, x 100 becomes 200.
			if (annotation.rect.x - pageObj.m_StartPoint.x > 0)
				nXDocStartPos = (int) Math.abs(annotation.rect.x * 1.0f
						/ m_fResolution);
			if (annotation.rect.y - pageObj.m_StartPoint.y > 0)
				nYDocStartPos = (int) Math.abs(annotation.rect.y * 1.0f
						/ m_fResolution);
			
	        // For rotated pages sizes are converted and swapped for rotations 1 and 3, then
	        // positions are mapped; with rotation 2 and page width 1000, x 100 becomes 900, and a
	        // 200-wide highlight or mask then moves to 700 while a note stays at 900.
	        if(pageObj.m_iRotation != 0)
	        {
	        	Rectangle rect = annotation.rect;
	        	int nWidth = rect.width;
	        	int nHeight = rect.height;
	        	nWidth = (int)(nWidth * 1.0f/m_fResolution);
	        	nHeight = (int)(nHeight * 1.0f/m_fResolution);
	        	// Changes w.r.t. image dimension
	        	
	        	int pageWidth = (int)(pageObj.ImageWidth*1.0f/m_fResolution);
	        	int pageHeight = (int)(pageObj.ImageHeight*1.0f/m_fResolution);
	        	
	        	if(pageObj.m_iRotation ==1 || pageObj.m_iRotation ==3)
	        	{
	        		int temp = nWidth;
	        		nWidth = nHeight;
	        		nHeight = temp;
	        	}
	        	
	        	
	        	int temp = 0;
	        	switch(pageObj.m_iRotation)
	        	{
				// Rotation 1: y takes the old x and x becomes page width minus the old y.
				case 1:

					temp = nYDocStartPos;
					nYDocStartPos = nXDocStartPos;
					nXDocStartPos = pageWidth -temp;					
					if(annotation.m_nType==3 
							|| annotation.m_nType==5)
						nXDocStartPos = nXDocStartPos - nWidth;
					
	        		break;
				case 2:
					nXDocStartPos = pageWidth -nXDocStartPos;
					nYDocStartPos = pageHeight - nYDocStartPos;
					if(annotation.m_nType==3 
							|| annotation.m_nType==5)
					{
						nXDocStartPos = nXDocStartPos - nWidth;
						nYDocStartPos = nYDocStartPos - nHeight;
					}
					
	        		break;
				// Rotation 3: x takes the old y and y becomes page height minus the old x.
				case 3:
					temp = nXDocStartPos;
					nXDocStartPos = nYDocStartPos;
					nYDocStartPos = pageHeight - temp;
					if(annotation.m_nType==3 
							|| annotation.m_nType==5)
						nYDocStartPos = nYDocStartPos - nHeight;
					
	        		break;
	        	}
	        }			

			// Coordinates go out as three big-endian bytes; bits above 24 are dropped.
			fout.write((nXDocStartPos & 0xFF0000) >> 16); //OBOX
			fout.write((nXDocStartPos & 0xFF00) >> 8);
			fout.write(nXDocStartPos & 0xFF);

			fout.write((nYDocStartPos & 0xFF0000) >> 16); //OBOY
			fout.write((nYDocStartPos & 0xFF00) >> 8);
			fout.write(nYDocStartPos & 0xFF);
			
			fout.write((byte) 0x00);
			fout.write((byte) 0x00);

			switch (annotation.m_nType)
			{
			case 1:
				fout.write(0x04);
				fout.write(0x46);
				fout.write(0x01);
				fout.write(0x01);

				break;
			case 3:
				fout.write(0x03);
				fout.write(0x46); //F
				fout.write(0x03);
				break;
			case 5:
				fout.write(0x04);
				fout.write(0x46); //F
				fout.write(0x02);
				fout.write(0x01);
				break;
			}
			noOfAnnotations++;
			annotation = annotation.m_pNext;
		}
	}

	/**
	 * Writes the mask body inside the annotation group: the converted size, swapped for rotations
	 * 1 and 3, fills two descriptor templates, followed by fixed records and a text record whose
	 * positions are the size minus 160.
	 */
	private void writeMaskAnnotation(MSAnnotation annotation)
	throws IOException
	{
		Rectangle rect = annotation.rect;
    	int nWidth = rect.width;
    	int nHeight = rect.height;
    	nWidth = (int)(nWidth * 1.0f/m_fResolution);
    	nHeight = (int)(nHeight * 1.0f/m_fResolution);
    	
    	if(pageObj.m_iRotation ==1 || pageObj.m_iRotation ==3)
    	{
    		int temp = nWidth;
    		nWidth = nHeight;
    		nHeight = temp;
    	}

		fout.write(MSAnnotation.m_pu8AEG);
		byte[] m_pu8PGD =
		{ 0x00, 0x1a, (byte) 0xd3, (byte) 0xa6, (byte) 0xaf, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x38, 0x40, 0x38, 0x40, 0x00, 0x0a, 0x23, 0x00,
				0x07, (byte) 0xad, 0x00, 0x00, 0x00, 0x03, 0x70, (byte) 0x80, };

		// Width and height go into bytes 14 to 19 as three big-endian bytes each; the mask clears
		// only the top byte, which the byte casts drop anyway, so a width of 2000 writes 0x00 0x07
		// 0xD0.
		m_pu8PGD[14] = (byte) ((nWidth & ~0xff000000) >> 16);
		m_pu8PGD[15] = (byte) ((nWidth & ~0xff000000) >> 8);
		m_pu8PGD[16] = (byte) (nWidth & ~0xff000000);
		m_pu8PGD[17] = (byte) ((nHeight & ~0xff000000) >> 16);
		m_pu8PGD[18] = (byte) ((nHeight & ~0xff000000) >> 8);
		m_pu8PGD[19] = (byte) (nHeight & ~0xff000000);
		fout.write(m_pu8PGD);

		byte[] m_puPDT =
		{ 0x00, 0x16, (byte) 0xd3, (byte) 0xb1, (byte) 0x9b, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x38, 0x40, 0x38, 0x40, 0x00, 0x0a, 0x23, 0x00,
				0x07, (byte) 0xad, 0x00, 0x00, };
		// The second template receives the same six size bytes.
		for (int i = 14; i < 20; i++)
		{
			m_puPDT[i] = m_pu8PGD[i];
		}
		fout.write(m_puPDT);

		fout.write(MSAnnotation.m_pu8EndAEG);

		byte[] m_pu8PTO =
		{ 0x00, 0x08, (byte) 0xd3, (byte) 0xa8, (byte) 0x9b, 0x00, 0x00, 0x00 };
		fout.write(m_pu8PTO);

		// The length 0x2e = 46 covers the 16 bytes of this array plus the 30 written after it
		// through the final 0x04 0xEA pair, so adding or removing controls below changes it.
		byte[] m_puPTX =
		{ 0x00, 0x2e, (byte) 0xd3, (byte) 0xee, (byte) 0x9b, 0x00, 0x00, 0x00,
				0x2B, (byte) 0xD3, 0x04, (byte) 0xC7, 0x00, 0x4D, 0x04,
				(byte) 0xD3 };
		fout.write(m_puPTX);
		int nXSize = nWidth;
		int nYSize = nHeight;
		// Both sizes shrink by 160: a width of 2000 gives 1840, written as 0x07 0x30; the y value
		// goes out first and the x bytes are reused in three later controls.
		nXSize = nXSize - 160;
		byte xpos1 = (byte) ((nXSize & ~0xff000000) >> 8);
		byte xpos2 = (byte) (nXSize & ~0xff000000);
		nYSize = nYSize - 160;
		fout.write((byte) ((nYSize & ~0xff000000) >> 8));
		fout.write((byte) (nYSize & ~0xff000000));

		fout.write(0x04);
		fout.write(0xE5);
		fout.write(xpos1);
		fout.write(xpos2);
		fout.write(0x04);
		fout.write(0xE7);
		fout.write((byte) 0x00);
		fout.write(0x9A);
		fout.write(0x04);
		fout.write(0xC9);
		fout.write(xpos1);
		fout.write(xpos2);
		fout.write(0x04);
		fout.write(0xE7);
		fout.write((byte) 0x00);
		fout.write(0x9A);
		fout.write(0x04);
		fout.write(0xC7);
		fout.write(0x00);
		fout.write(0x4D);
		fout.write(0x04);
		fout.write(0xD5);
		fout.write((byte) 0x00);
		fout.write(0x9A);
		fout.write(0x04);
		fout.write(0xEA);
		fout.write(xpos1);
		fout.write(xpos2);

		byte[] m_pu8EndPTO =
		{ 0x00, 0x08, (byte) 0xd3, (byte) 0xa9, (byte) 0x9b, 0x00, 0x00, 0x00 };
		fout.write(m_pu8EndPTO);
	}

	/**
	 * Writes the highlight body: a sized descriptor group, then a graphics block whose dimensions
	 * and fill colour index come from the annotation. It patches the shared static
	 * MSAnnotation.m_pu8OBD1 in place, so those bytes keep the last highlight's size.
	 */
	private void writeHighlightAnnotation(MSAnnotation annotation)
	throws IOException
	{
		byte[] pu8RevInt = new byte[4];
		int nXSize,nYSize = 0;
		float fXSize = 0,fYSize = 0;
		boolean bWidthNegative = false, bHeightNegative = false;		

		Rectangle rect = annotation.rect;
    	int nWidth = rect.width;
    	int nHeight = rect.height;
    	nWidth = (int)(nWidth * 1.0f/m_fResolution);
    	nHeight = (int)(nHeight * 1.0f/m_fResolution);
    	
    	if(pageObj.m_iRotation ==1 || pageObj.m_iRotation ==3)
    	{
    		int temp = nWidth;
    		nWidth = nHeight;
    		nHeight = temp;
    	}

		fout.write(MSAnnotation.m_pu8AEG);
		byte[] m_pu8PGD =
		{ 0x00, 0x1d, (byte) 0xd3, (byte) 0xa6, (byte) 0xaf, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x38, 0x40, 0x38, 0x40, 0x00, 0x0a, 0x23, 0x00,
				0x07, (byte) 0xad, 0x00, 0x00, 0x00, 0x06, 0x71, 0x72, 3, 0x73,
				3 };
		// The 29-byte template's length field matches its array length; the same six size bytes go
		// into bytes 14 to 19.
		m_pu8PGD[14] = (byte) ((nWidth & ~0xff000000) >> 16);
		m_pu8PGD[15] = (byte) ((nWidth & ~0xff000000) >> 8);
		m_pu8PGD[16] = (byte) (nWidth & ~0xff000000);
		m_pu8PGD[17] = (byte) ((nHeight & ~0xff000000) >> 16);
		m_pu8PGD[18] = (byte) ((nHeight & ~0xff000000) >> 8);
		m_pu8PGD[19] = (byte) (nHeight & ~0xff000000);
		fout.write(m_pu8PGD);
		fout.write(MSAnnotation.m_pu8EndAEG);

		fout.write(MSAnnotation.m_pu8BGR);
		fout.write(MSAnnotation.m_pu8BOEG);
		MSAnnotation.m_pu8OBD1[22] = (byte) ((nWidth & ~0xff000000) >> 16);
		MSAnnotation.m_pu8OBD1[23] = (byte) ((nWidth & ~0xff000000) >> 8);
		MSAnnotation.m_pu8OBD1[24] = (byte) (nWidth & ~0xff000000);
		MSAnnotation.m_pu8OBD1[25] = (byte) ((nHeight & ~0xff000000) >> 16);
		MSAnnotation.m_pu8OBD1[26] = (byte) ((nHeight & ~0xff000000) >> 8);
		MSAnnotation.m_pu8OBD1[27] = (byte) (nHeight & ~0xff000000);
		fout.write(MSAnnotation.m_pu8OBD1);
		fout.write(MSAnnotation.m_pu8OBP);
		fout.write(MSAnnotation.m_pu8MGO);
		byte[] pu8GDD =
		{ 0x00, 37, (byte) 0xd3, (byte) 0xa6, (byte) 0xbb, 0x00, 0x00, 0x00,
				(byte) 0xf7, 0x07, (byte) 0xb0, 0x00, 0x00, 0x02, 0x00, 0x01,
				0x00, (byte) 0xf6, 0x12, 0x40, 0x00, 0x00, 0x00, 0x38, 0x40,
				0x38, 0x40, 0x00, 0x00, 0x00, 0x00, 0x0a, 0x23, 0x00, 0x00,
				0x7d, (byte) 0xad, };
		// Only two bytes each for width and height in this record.
		pu8GDD[31] = (byte) ((nWidth & ~0xff0000) >> 8);
		pu8GDD[32] = (byte) (nWidth & ~0xff000000);
		pu8GDD[35] = (byte) ((nHeight & ~0xff0000) >> 8);
		pu8GDD[36] = (byte) (nHeight & ~0xff000000);
		fout.write(pu8GDD);
		fout.write(MSAnnotation.m_pu8EndOEG);
		byte[] pu8GAD =
		{ 0x00, 0x36, (byte) 0xd3, (byte) 0xee, (byte) 0xbb, 0x00, 0x00, 0x00,
				0x70, 0x0c, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x20,
				0x00, 0x00, 0x00, 0x00, 24, 8, 40, 16, 10,  6, 0x68, (byte)0x80, (byte)0xc1, 20, 0x00,
				0x00 };
		// map the fill colour to a colour index
		int nColor = annotation.getFillColor();
		// The match is exact, so 0xFE0000 does not match 0xFF0000; colours outside the table keep
		// the template's value 6 at index 27, the same as 0xFFFF00.
		switch (nColor) {
		case 0x000000:
			pu8GAD[27] = 8;
			break;
		case 0xFF0000:
			pu8GAD[27] = 2;
			break;
		case 0xFF00:
			pu8GAD[27] = 4;
			break;
		case 0x0000FF:
			pu8GAD[27] = 1;
			break;
		case 0xFF00FF:
			pu8GAD[27] = 3;
			break;
		case 0x00FFFF:
			pu8GAD[27] = 5;
			break;
		case 0xFFFF00:
			pu8GAD[27] = 6;
			break;
		case 0xFFFFFF:
			pu8GAD[27] = 7;
			break;
		default:
			break;
		}

		// Length 0x36 = 54 counts this 34-byte array, the width twice as four bytes, the low two
		// bytes of the height, the height as four bytes, and six bytes from the array's reused
		// head.
		fout.write(pu8GAD);
		GetRevInt(pu8RevInt, nWidth);
		fout.write(pu8RevInt);
		fout.write(pu8RevInt);
		GetRevInt(pu8RevInt, nHeight);
		fout.write(pu8RevInt, 2, 2);
		fout.write(pu8RevInt);

		// The head of the array is overwritten only after the array has been written, to supply
		// those final six bytes.
		pu8GAD[0] = 0x00;
		pu8GAD[1] = 0x00;
		pu8GAD[2] = 0x00;
		pu8GAD[3] = 0x00;
		pu8GAD[4] = 0x60;
		pu8GAD[5] = 0x00;
		fout.write(pu8GAD, 0, 6);

		fout.write(MSAnnotation.m_pu8EGR);

	}

	/**
	 * Fills four bytes most significant first, so 1840 gives 00 00 07 30.
	 */
	private void GetRevInt(byte[] pu8IntRev, int nNum)
	{
		pu8IntRev[0] = (byte) ((nNum & 0xff000000) >> 24);
		pu8IntRev[1] = (byte) ((nNum & 0xff0000) >> 16);

		pu8IntRev[2] = (byte) ((nNum & 0xff00) >> 8);
		pu8IntRev[3] = (byte) (nNum & 0xff);
	}

	/**
	 * Writes the note body: a 26-byte record with a font id and a size byte taken from the
	 * annotation's font, two size descriptors, then a text record whose length is computed from
	 * the note text before the text is written.
	 */
	private void writeNoteAnnotation(MSAnnotation annotation)
	throws IOException
	{
		fout.write(MSAnnotation.m_pu8AEG);

		byte[] pu8Temp = new byte[256];
		{
			pu8Temp[0] = 0x00;
			pu8Temp[1] = 0x1A;
			pu8Temp[2] = (byte) 0xd3;
			pu8Temp[3] = (byte) 0xab;
			pu8Temp[4] = (byte) 0x8a;
			pu8Temp[5] = 0x00;
			pu8Temp[6] = 0x00;
			pu8Temp[7] = 0x00;
			pu8Temp[8] = 0x00;
			pu8Temp[9] = 0x12;
			pu8Temp[10] = 0x04;
			pu8Temp[11] = 0x24;
			pu8Temp[12] = 0x05;
			pu8Temp[13] = 0x01;
			pu8Temp[14] = 0x0c;
			pu8Temp[15] = 0x02;
			pu8Temp[16] = (byte) 0x84;
			pu8Temp[17] = 0x00;
			pu8Temp[18] = 0x03;
			pu8Temp[19] = (byte) 0x97;
			pu8Temp[20] = 0x01;
			pu8Temp[21] = (byte) 0xB5;
		}
		// Bold only when the weight is exactly WEIGHT_BOLD and italic only for POSTURE_OBLIQUE,
		// both compared by reference; the comparisons ignore case, so upper-casing the face name
		// does not change them.
		Font f = annotation.getFont();
		Hashtable ht = MSAnnotation_Save.fontAttributes(f);
		String faceName = ht.get(TextAttribute.FAMILY).toString()
				.toUpperCase();
		boolean bBold = false, bItalic = false;
		if (ht.get(TextAttribute.WEIGHT) == TextAttribute.WEIGHT_BOLD)
			bBold = true;
		if(ht.get(TextAttribute.POSTURE)==TextAttribute.POSTURE_OBLIQUE)
			bItalic = true;
		
		int nFGID = 0;
		{
			if(faceName.compareToIgnoreCase("COURIER NEW")==0 && !bBold && !bItalic )
				nFGID = 416;
			if(faceName.compareToIgnoreCase("COURIER NEW")==0 && bBold && !bItalic )
				nFGID = 420;
			if(faceName.compareToIgnoreCase("COURIER NEW")==0 && !bBold && bItalic )
				nFGID = 424;
			if(faceName.compareToIgnoreCase("COURIER NEW")==0 && bBold && bItalic)
				nFGID = 428;
			if(faceName.compareToIgnoreCase("ARIAL")==0 && !bBold && !bItalic)
				nFGID = 0x900;
			if(faceName.compareToIgnoreCase("ARIAL")==0 && bBold && !bItalic)
				nFGID = 0x901;
			if(faceName.compareToIgnoreCase("ARIAL")==0 && !bBold && bItalic)
				nFGID = 0x902;
			if(faceName.compareToIgnoreCase("ARIAL")==0 && bBold && bItalic)
				nFGID = 0x903;
			if(faceName.compareToIgnoreCase("TIMES NEW ROMAN")==0 && !bBold && !bItalic)
				nFGID = 2308;
			if(faceName.compareToIgnoreCase("TIMES NEW ROMAN")==0 && bBold && !bItalic)
				nFGID = 2309;
			if(faceName.compareToIgnoreCase("TIMES NEW ROMAN")==0 && !bBold && bItalic)
				nFGID = 2310;
			if(faceName.compareToIgnoreCase("TIMES NEW ROMAN")==0 && bBold && bItalic)
				nFGID = 2311;
			// Faces outside the three listed fall back to 0x900, the same id as plain ARIAL.
			if (nFGID == 0)
				nFGID = 0x900;

		}
		// Bytes 22 and 23 hold the id big-endian, 24 is zero and 25 the size byte, so 22 fixed
		// bytes plus 4 give the record length 0x1A.
		pu8Temp[22] = (byte) ((nFGID & 0xff00) >> 8);
		pu8Temp[23] = (byte) (nFGID & 0xff);
		pu8Temp[24] = 0x00;
		int nFontSize = 0;
		nFontSize = f.getSize();
		pu8Temp[25] = 0;
		switch (nFontSize) {
		case 6:
			pu8Temp[25] = 0x28;
			break;
		case 7:
			pu8Temp[25] = 0x2F;
			break;
		case 8:
			pu8Temp[25] = 0x35;
			break;
		case 9:
			pu8Temp[25] = 0x3c;
			break;
		case 10:
			pu8Temp[25] = 0x43;
			break;
		case 11:
			pu8Temp[25] = 0x49;
			break;
		case 12:
			pu8Temp[25] = 0x50;
			break;
		case 14:
			pu8Temp[25] = 0x5d;
			break;
		case 16:
			pu8Temp[25] = 0x6b;
			break;
		case 18:
			pu8Temp[25] = 0x78;
			break;
		case 20:
			pu8Temp[25] = (byte)0x85;
			break;
		case 24:
			pu8Temp[25] = (byte)0xa0;
			break;
		case 26:
			pu8Temp[25] = (byte)0xb4;
			break;
		case 36:
			pu8Temp[25] = (byte)0xf0;
			break;
		default:
			break;

		}
		// Sizes missing from the table, such as 13, get 0x6B, the value used for 16.
		if ((pu8Temp[25]&0xff) == 0)
			pu8Temp[25] = 0x6b;
		fout.write(pu8Temp, 0, 26);

		int nWidth = annotation.rect.width;
		int nHeight = annotation.rect.height;
		nWidth = (int)(nWidth *1.0f/m_fResolution);
		nHeight = (int)(nHeight *1.0f/m_fResolution);
    	
    	if(pageObj.m_iRotation ==1 || pageObj.m_iRotation ==3)
    	{
    		int temp = nWidth;
    		nWidth = nHeight;
    		nHeight = temp;
    	}
    	
		int nXSize = 0;
		int nYSize = 0;
		float fXResRatio = 1440.00f / CSrcFile.m_fXScrRes;
		float fYResRatio = 1440.00f / CSrcFile.m_fYScrRes;
		// The shared static template is patched in place, as the mask and highlight writers do
		// with their own arrays.
		MSAnnotation.m_pu8PGD1[14] = (byte) ((nWidth & ~0xff000000) >> 16);
		MSAnnotation.m_pu8PGD1[15] = (byte) ((nWidth & ~0xff000000) >> 8);
		MSAnnotation.m_pu8PGD1[16] = (byte) (nWidth & ~0xff000000);
		MSAnnotation.m_pu8PGD1[17] = (byte) ((nHeight & ~0xff000000) >> 16);
		MSAnnotation.m_pu8PGD1[18] = (byte) ((nHeight & ~0xff000000) >> 8);
		MSAnnotation.m_pu8PGD1[19] = (byte) (nHeight & ~0xff000000);
		fout.write(MSAnnotation.m_pu8PGD1);
		
		// The second record is a copy of the first 22 bytes of the patched descriptor with its
		// length and two identifier bytes changed.
		System.arraycopy(MSAnnotation.m_pu8PGD1, 0, pu8Temp, 0, 22);
		pu8Temp[1] = 0x16;
		pu8Temp[3] = (byte) 0xB1;
		pu8Temp[4] = (byte) 0x9B;
		fout.write(pu8Temp, 0, 22);

		fout.write(MSAnnotation.m_pu8EndAEG);
		pu8Temp[0] = 0x00;
		pu8Temp[1] = 0x08;
		pu8Temp[2] = (byte) 0xd3;
		pu8Temp[3] = (byte) 0xa8;
		pu8Temp[4] = (byte) 0x9b;
		pu8Temp[5] = 0x00;
		pu8Temp[6] = 0x00;
		pu8Temp[7] = 0x00;
		fout.write(pu8Temp, 0, 8);

		// fixed bytes of the text record; the text length is added below
		int nTotalBytes = 67;
		String str = annotation.getText();
		String str1 = "";
			
		StringTokenizer strToken = null;
		int nNoofTokens = 0;
		int noofnewLine =0;
		int nLength = 0;
		
		char[] charArray = str.toCharArray();
		// The length adds, for each non-empty line, its characters plus a 4-byte run prefix, and 4
		// bytes for each '\n' control; "ab\ncd" gives 6 + 6 + 4 = 16, for 83 in total, matching
		// the 8-byte header, 5-byte control, four 4-byte controls, the runs, a 10-byte position
		// pair and seven 4-byte controls written below.
		for(int s=0;s<charArray.length;s++)
		{
			if(charArray[s] == '\n')
				noofnewLine++;
		}
		strToken = new StringTokenizer(str,"\n",false);
		while(strToken.hasMoreTokens())
		{
			nLength += (strToken.nextToken().length()+4);
		}
		nLength +=noofnewLine*4;
		
		nTotalBytes = nTotalBytes + nLength;

		fout.write((byte) ((nTotalBytes & 0xff00) >> 8));
		fout.write((byte) (nTotalBytes & 0xff));

		pu8Temp[0] = (byte) 0xd3;
		pu8Temp[1] = (byte) 0xee;
		pu8Temp[2] = (byte) 0x9b;
		pu8Temp[3] = 0x00;
		pu8Temp[4] = 0x00;
		pu8Temp[5] = 0x00;
		fout.write(pu8Temp, 0, 6);
		// PTX Control
		pu8Temp[0] = (byte) 0x2b;
		pu8Temp[1] = (byte) 0xd3;
		pu8Temp[2] = (byte) 0x03;
		pu8Temp[3] = (byte) 0xf1;
		pu8Temp[4] = (byte) 0x01;
		fout.write(pu8Temp, 0, 5);

		byte u8RMB1 = 0x00;
		byte u8RMB2 = 0;

		// spacing values depend on face and size
		pu8Temp[0] = (byte) 0x04;
		pu8Temp[1] = (byte) 0xd1;
		int nFontSize1 = f.getSize();
		// Spacing pairs depend on face and size; for a size missing from its table, bytes 2 and 3
		// keep 0x03 and 0xF1 from the preceding control and the other pair stays 0x00 0x00.
		if (faceName.compareToIgnoreCase("Courier New") == 0) {
			switch (nFontSize1) {
			case 8:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0x86;
				u8RMB1 = 0x00;
				u8RMB2 = (byte)0xA8;
				break;
			case 10:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0xA8;
				u8RMB1 = 0x00;
				u8RMB2 = (byte)0xd3;
				break;
			case 12:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte)0xc9;
				u8RMB1 = 0x00;
				u8RMB2 = (byte)0xfc;
				break;
			}
		} else {
			switch (nFontSize1) {
			case 8:
				pu8Temp[2] = (byte) 0x00; 
				pu8Temp[3] = (byte)0x7a;
				u8RMB1 = (byte)0x00; 
				u8RMB2 = (byte)0xA4;
				break;
			case 9:
				pu8Temp[2] = (byte) 0x0; 
				pu8Temp[3] = (byte)0x8b;
				u8RMB1 = (byte)0x00; 
				u8RMB2 = (byte)0xBC;
				break;
			case 10:
				pu8Temp[2] = (byte) 0x0;
				pu8Temp[3] = (byte)0x9b;
				u8RMB1 = (byte)0x00;
				u8RMB2 = (byte)0xD1;
				break;
			case 11:
				pu8Temp[2] = (byte) 0x0; 
				pu8Temp[3] = (byte)0xA9;
				u8RMB1 = (byte)0x00; 
				u8RMB2 = (byte)0xE4;
				break;
			case 12:
				pu8Temp[2] = (byte) 0x0; 
				pu8Temp[3] = (byte)0xB9;
				u8RMB1 = (byte)0x00; 
				u8RMB2 = (byte)0xFA;
				break;
			case 14:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte)0xD7;
				u8RMB1 = (byte)0x01;
				u8RMB2 = (byte)0x22;
				break;			
			case 16:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte)0xF7;
				u8RMB1 = (byte)0x01;
				u8RMB2 = (byte)0x4E;
				break;			
			case 18:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = (byte)0x16;
				u8RMB1 = (byte)0x01;
				u8RMB2 = (byte)0x78;
				break;			
			case 20:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = 0x34;
				u8RMB1 = (byte)0x01;
				u8RMB2 = (byte)0xA0;
				break;			
			case 22:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = 0x73;
				u8RMB1 = (byte)0x01;
				u8RMB2 = (byte)0xF5;
				break;			
			case 24:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = 0x73;
				u8RMB1 = (byte)0x01;
				u8RMB2 = (byte)0xF5;
				break;			
			case 26:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = (byte)0xd0;
				u8RMB1 = (byte)0x02;
				u8RMB2 = (byte)0x73;
				break;			
			}
		}
		fout.write(pu8Temp, 0, 4);
		pu8Temp[0] = (byte) 0x04;
		pu8Temp[1] = (byte) 0xc9;
		pu8Temp[2] = (byte) 0x00;
		pu8Temp[3] = (byte) 0xA0;
		fout.write(pu8Temp, 0, 4);
		pu8Temp[0] = (byte) 0x04;
		pu8Temp[1] = (byte) 0xd5;
		pu8Temp[2] = u8RMB1;
		pu8Temp[3] = u8RMB2;
		fout.write(pu8Temp, 0, 4);
		pu8Temp[0] = (byte) 0x04;
		pu8Temp[1] = (byte) 0xc0;
		pu8Temp[2] = (byte) 0x00;
		pu8Temp[3] = (byte) 0xA0;
		fout.write(pu8Temp, 0, 4);

		int nTotBytes = 9 + 4 + 4 + 4 + 4 + 4 + 6;//29
		
		int nPrevCount = 0;
		int nTotChars = 0;
		int nLines = 0; // NO of lines
		
		strToken = null;
		
		// With delimiters returned, each '\n' becomes a new-line control and each line a run, so
		// "ab\n\ncd" gives run "ab", two controls and run "cd"; the run length byte is characters
		// plus two.
		strToken = new StringTokenizer(str,"\n",true);
		while(strToken.hasMoreTokens())
		{
			
			pu8Temp[0] = 0x2b;
			pu8Temp[1] = (byte) 0xd3;
			pu8Temp[2] = (byte) 0x02;
			pu8Temp[3] = (byte) 0xd8;
			
			str1 = strToken.nextToken();
			if(str1.equals("\n"))
			{
				fout.write(pu8Temp,0,4);
				continue;
			}
			pu8Temp[2] = (byte)(str1.length()+2); // TrnLEn
			pu8Temp[3] = (byte) 0xda;	// TrnType
			
			fout.write(pu8Temp,0,4);
			fout.write(str1.getBytes());
			
			pu8Temp[2] = (byte)0x02; // TrnLEn
			pu8Temp[3] = (byte) 0xd8;	// TrnType
			
		}
		// Position for TRN
		pu8Temp[0] = (byte) 0x2b;
		pu8Temp[1] = (byte) 0xd3;
		pu8Temp[2] = (byte) 0x04;
		pu8Temp[3] = (byte) 0xc7;
		pu8Temp[4] = (byte) 0x00;
		pu8Temp[5] = (byte) 0x50;

		pu8Temp[6] = (byte) 0x04;
		pu8Temp[7] = (byte) 0xd3;
		pu8Temp[8] = (byte) 0x00;
		pu8Temp[9] = (byte) 0x50;
		fout.write(pu8Temp,0,10);
		nTotBytes += 10;
		nXSize = nWidth;
		nYSize = nHeight;
		// As in the mask body, both sizes shrink by 0xA0 and go out as two-byte values in the
		// position controls.
		nXSize = nXSize - 0xA0;
		fout.write(0x04);
		fout.write(0xe5);
		fout.write((byte) ((nXSize & ~0xff000000) >> 8));
		fout.write((byte) (nXSize & ~0xff000000));
		nTotBytes += 4;

		nYSize = nYSize - 0xA0;

		fout.write(0x04);
		fout.write(0xE7);
		fout.write((byte) ((nYSize & ~0xff000000) >> 8));
		fout.write((byte) (nYSize & ~0xff000000));
		nTotBytes += 4;

		fout.write(0x04);
		fout.write(0xC9);
		fout.write((byte) ((nXSize & ~0xff000000) >> 8));
		fout.write((byte) (nXSize & ~0xff000000));
		nTotBytes += 4;

		fout.write(0x04);
		fout.write(0xE7);
		fout.write((byte) ((nYSize & ~0xff000000) >> 8));
		fout.write((byte) (nYSize & ~0xff000000));
		nTotBytes += 4;

		pu8Temp[0] = 0x04;
		pu8Temp[1] = (byte) 0xc7;
		pu8Temp[2] = (byte) 0x00;
		pu8Temp[3] = (byte) 0x50;
		fout.write(pu8Temp, 0, 4);
		nTotBytes += 4;

		fout.write(0x04);
		fout.write(0xd5);
		fout.write((byte) ((nYSize & ~0xff000000) >> 8));
		fout.write((byte) (nYSize & ~0xff000000));
		nTotBytes += 4;

		fout.write(0x04);
		fout.write(0xe4);
		fout.write((byte) ((nXSize & ~0xff000000) >> 8));
		fout.write((byte) (nXSize & ~0xff000000));
		nTotBytes += 4;

		// Closing record for the text object opened by the eight-byte record above.
		pu8Temp[0] = (byte) 0x00;
		pu8Temp[1] = (byte) 0x08;
		pu8Temp[2] = (byte) 0xd3;
		pu8Temp[3] = (byte) 0xa9;
		pu8Temp[4] = (byte) 0x9b;
		pu8Temp[5] = 0x00;
		pu8Temp[6] = 0x00;
		pu8Temp[7] = 0x00;
		fout.write(pu8Temp, 0, 8);

	}
}
