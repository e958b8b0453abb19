/*
 * Renders pages of a plain text document that a background download is still fetching, in three
 * forms: raw bytes, a one-bit raster image, or a list of escaped line strings. Each page's
 * geometry and byte range come from the MSTextParams entry in the streaming file's vAsciiParams at
 * that page's index, and the next entry's offset marks where the page's bytes end. Each page
 * method first picks a byte source. Once the download has reached end of file and the page is the
 * only or the last known one, it reads the shared TotalFileData directly; otherwise
 * GetDownLoadedData blocks until enough bytes have arrived. m_fileBuf and m_nByteCount carry that
 * buffer and the page's start index to the decoding code, and every call overwrites them. loadPage
 * must run before the image form of writePage, which writes its final size and colour model into
 * the IFDBLOCK that loadPage creates.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

public class MSAscii extends MSImageInfo {

	/**
	 * Charset name used to decode page bytes for drawing. When it is null, the image writer fills
	 * in the platform default encoding on first use, and that value then stays for later pages.
	 */
	public String partEncoding = null;
	
	/**
	 * Holds the end offset of the page data last fetched: the next page's start offset, or the
	 * downloaded byte count once end of file is reached.
	 */
	public int m_nFileSize   = 256;       // Size of file contents buffer

	/**
	 * Page description built by loadPage and returned for every page number by getIFDBlock; the
	 * image writer later overwrites its size, colour model and depth.
	 */
	IFDBLOCK m_IfdBlock = null;
	BufferedImage m_img = null;
	int m_biIndex;
	/**
	 * Buffer the current page's bytes are read from: either a private copy of the page range or
	 * the downloader's whole TotalFileData, with m_nByteCount giving the page's start in it.
	 */
	byte[] m_fileBuf = null;
	int m_nImgWidth;
	int m_nImgHeight;
	/**
	 * Vertical step between text baselines. Both text methods recompute it before use, so the
	 * initial 18 only stands until the first page call.
	 */
	float m_nLineHeight = 18;
	
	StreamingFile streamingFile = null;
	FileDownLoad fileDownLoad = null;
	public Vector pageNoBuffer = new Vector();
	public int totalPagefound = 0;;
	/**
	 * Keeps the streaming file and its downloader; all page parameters and bytes are read through
	 * these two objects.
	 */
	public MSAscii(StreamingFile streamFile)
	{
		super();
		streamingFile = streamFile;
		fileDownLoad = streamFile.fileDownLoad; 
	}
	   /**
	    * Ignores nPageNo and returns whatever block the last loadPage call built, or null before
	    * any call.
	    */
	   public IFDBLOCK getIFDBlock(int nPageNo)
		{
			return m_IfdBlock;
		}

		/**
		 * Both resolution getters report 0 whatever block is passed; the 96 dpi values exist only
		 * in the IFDBLOCK fields that loadPage sets.
		 */
		public int getPageXResolution(IFDBLOCK ifd){	
			return 0;
		}

		public int getPageYResolution(IFDBLOCK ifd){	
			return 0;
		}
		
		/**
		 * Set by GetDownLoadedData and by the end-of-file branches in the page methods. Reads must
		 * index from it rather than from the file offset, because a private copy starts at index
		 * 0.
		 */
		int m_nByteCount = 0;
		// Waits until the downloader has fetched data up to nEndOffset, then returns the buffer holding it
		private byte[] GetDownLoadedData(int nStartOffset,int nEndOffset) throws Exception{
			byte[] fileData = null;
			
			// Polls in 10 ms waits. Each pass posts the wanted end offset and flags on the
			// downloader's shared m_o2 object under its lock, then waits on it, so a notify wakes
			// it early or the loop rechecks after the timeout. The loop also ends at end of file,
			// even if fewer bytes arrived.
			while((fileDownLoad.nTotBufGot < nEndOffset) && !fileDownLoad.bEof){
				if(fileDownLoad.bToTerminate ) {
					break;
				}
				synchronized(fileDownLoad.m_o2) {
					fileDownLoad.m_o2.m_value = nEndOffset;
					fileDownLoad.m_o2.m_isvalue = true;
					fileDownLoad.m_o2.m_noteof = true;
					fileDownLoad.m_o2.m_term = true;		
					try {
						fileDownLoad.m_o2.wait(10);        
					} catch (Exception ex) {
					}
				}
				// A failure recorded by the downloader thread is rethrown here, on the caller's
				// thread.
				if(fileDownLoad.m_isException)
					throw fileDownLoad.m_Exception;
				
			}
			// A termination request yields null instead of data, and the raw byte writer then
			// returns without output.
			if(fileDownLoad.bToTerminate ) {
				return null;
			}
			// Without parts or concatenation, the range is copied out including both ends, so
			// offsets 4000 to 6000 give a 2001-byte array read from index 0. Otherwise the caller
			// indexes the whole shared buffer starting at nStartOffset.
			if(fileDownLoad.m_nPartSize==0 && !fileDownLoad.bConcatenated){
				fileData = new byte[nEndOffset - nStartOffset +1];
				fileDownLoad.GetBuffer(nStartOffset,nEndOffset,fileData);
				m_nByteCount = 0;
			}else{
				fileData = fileDownLoad.TotalFileData;
				m_nByteCount = nStartOffset;
			}			
			return fileData;
		}
	
	/**
	 * Copies the page's raw bytes, nBytes starting at the page offset, to the stream without
	 * decoding them.
	 */
	public void writePage(int nPageNo, OutputStream out) throws Exception {
		MSTextParams txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo));
        int nOffset = txtParam.nOffset;
        int nBytes = txtParam.nBytes;
		
        // Last-page cases: once the download has finished, a page that is the only one or the last
        // one counted so far has no following entry, so its bytes are read straight from the full
        // buffer.
        if(fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == 1) {
     	   m_fileBuf = fileDownLoad.TotalFileData;
     	   m_nByteCount = nOffset;
     	   m_nFileSize = fileDownLoad.nTotBufGot;
        } else if(fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == nPageNo+1) {
      	  m_fileBuf = fileDownLoad.TotalFileData;
      	  m_nByteCount = nOffset;
      	  m_nFileSize = fileDownLoad.nTotBufGot;
        } else  {
     	  // Any other page ends where the next page's entry starts, and the call blocks until the
     	  // download reaches that offset.
     	  int nStartOffset = nOffset;
     	  txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo+1));
     	  int nEndOffset = txtParam.nOffset;
           
      	  m_fileBuf = GetDownLoadedData(nStartOffset,nEndOffset);
      	  
       	  m_nFileSize = nEndOffset;
        }
        
		if (m_fileBuf == null)
			return;
		// m_nByteCount was set by the branch above, so this indexes the right place in either a
		// private copy or the shared buffer.
		out.write(m_fileBuf, m_nByteCount, nBytes);
	}
	
	 /**
	  * Layout is computed at unit scale. The requested scale is kept in tempScale and applied only
	  * to the image size and to the transform each text piece is drawn with, so line breaks and
	  * spacing stay the same at every zoom. Setting invert swaps black text on white for white
	  * text on black.
	  */
	 public BufferedImage writePage( int nPageNo, double scale, int rotation, boolean invert) throws Exception {
		double tempScale = scale;

		scale = 1.0d;

			MSTextParams txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo));
            // Adding 0.5 before the int cast rounds positive sizes to the nearest integer, so
            // 849.6 becomes 850.
            int height = (int) ((txtParam.nHeight * scale) + 0.5f);
            int width = (int) ((txtParam.nWidth * scale) + 0.5f);
            // Rotations 1 and 3 swap the image's width and height; 0 and 2 keep them.
            if (rotation == 0 || rotation == 2) {
                m_nImgWidth = width;
                m_nImgHeight = height;
            } else {
                m_nImgWidth = height;
                m_nImgHeight = width;
            }
            
	        int nOffset = txtParam.nOffset;
	        int nBytes = txtParam.nBytes;
			int nLines = txtParam.nMaxLines;
			
	        BufferedImage bb = null;
			// The pixel size is the rotated page size times tempScale, rounded: an 850 by 1100
			// page at 0.5 with rotation 1 gives m_nImgWidth 1100 and m_nImgHeight 850, so 550 by
			// 425 pixels.
			bb = new BufferedImage((int) (m_nImgWidth * tempScale + 0.5f), (int) (m_nImgHeight * tempScale + 0.5f), BufferedImage.TYPE_BYTE_BINARY);
			
			Graphics2D g = bb.createGraphics();

			// In a TYPE_BYTE_BINARY image pixel value 1 is white, so filling every byte with 255
			// whitens the page before black text is drawn. When inverted, the zeroed raster stays
			// black and text is drawn white.
			if (!invert) {
	            Arrays.fill(((DataBufferByte) bb.getRaster().getDataBuffer()).getData(), (byte) 255);
	            g.setColor(Color.black);
	        } else {
	            g.setColor(Color.white);
	        }

	        int xTranslate = 0;
	        int yTranslate = 0;

	        // Each translation, applied in the rotated frame, moves the page back into the
	        // positive quadrant after rotation about the origin. For a half turn, a point (x, y)
	        // ends at (width - x, height - y).
	        switch (rotation) {
	          case 0:
	            break;
	          case 1:
	            xTranslate = 0;
	            yTranslate = -m_nImgWidth;
	            break;
	          case 2:
	           yTranslate = -m_nImgHeight;
	           xTranslate = -m_nImgWidth;
	           break;
	          case 3:
	           xTranslate = -m_nImgHeight;
	           yTranslate = 0;
	           break;
	         default:
	            break;
	        }
	        g.rotate(Math.PI /2  * rotation);
	        g.translate(xTranslate, yTranslate);
			
			// Adopts the platform default charset name, as reported by an OutputStreamWriter;
			// because the field keeps it, later pages reuse it.
			if (partEncoding == null)
			{
				partEncoding = (new OutputStreamWriter(new ByteArrayOutputStream()))
						.getEncoding();
			}
						
			
			// Maps the charset name to a code page number. If the name is absent from the map, the
			// lookup gives null, unboxing it throws, and the value stays 0, which matches none of
			// the code pages tested below.
			int codePageValue = 0; 
			try {	
				codePageValue = (Integer) MSCodePageIds.stringToIntCodePage.get(partEncoding);
			} catch (Exception eexption) {
			}
			
			// The font is chosen in order: the engine-wide Chinese flag first, then code pages 932
			// and 1258, then the scale tests. With scale fixed at 1 here, deriveFont keeps the
			// base point sizes, and a zoom of 0.55 or less picks the bold face when no earlier
			// case matches.
			Font f1 = null;
			
			if(MSTechDocumentEngine.m_chinese) {
				f1 =  new Font("SimSun-18030",Font.PLAIN,12);
				
				f1 = f1.deriveFont((float) (12 * scale));
			} 
			else if (codePageValue == 932)
			{
				f1 =  new Font("MS Gothic",Font.PLAIN,17);
				f1 = f1.deriveFont((float) (17 * scale));
			}
			else if (codePageValue == 1258)
			{
				f1 =  new Font("exclusion.monospaced",Font.PLAIN,16); 
				f1 = f1.deriveFont((float) (16 * scale));
			}
			else if(scale <= 0.50f) {
				
				f1 =  new Font("exclusion.monospaced",Font.PLAIN,16);
			f1 = f1.deriveFont((float) (16 * scale));
			} else if(tempScale <= 0.55) {

				f1 =  new Font("monospaced",Font.BOLD,16);
				f1 = f1.deriveFont((float) (16 * scale));
			} else {
				f1 =  new Font("Monospaced",Font.PLAIN,16);
			}
			g.setFont(f1);
			FontMetrics fntMetrics = g.getFontMetrics();
			 // Spreads the page's nMaxLines lines over its height less a 5-unit margin: for an
			 // 1100-unit page with 66 lines, each baseline step is 1095 / 66, about 16.6.
			 m_nLineHeight = (float)((height-5.0d*scale)/(nLines*1.0f));
			char[] pchLine = new char[1];
			float x = 0;
			float y = 0 + m_nLineHeight;
			float charWidth  = (fntMetrics.charWidth(' '));
			float tabSpace = 5*charWidth;
			int nMaxChars = txtParam.nMaxChars;
			float width_of_line = (float) nMaxChars*charWidth;
			
			float lsc = width/width_of_line;
			charWidth = charWidth*lsc;
			AffineTransform af = new AffineTransform();	
			FontRenderContext frc = new FontRenderContext(af, false, false);
			TextLayout layout = null;
			 
				// Same byte-source choice as the raw writer: with the download finished, the only
				// or last page reads the full buffer, and any other page waits for the next page's
				// start offset.
				if (fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == 1) {
				 	   m_fileBuf = fileDownLoad.TotalFileData;
				 	   m_nByteCount = nOffset;
				 	   m_nFileSize = fileDownLoad.nTotBufGot;
				} else if (fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == nPageNo+1) {
					m_fileBuf = fileDownLoad.TotalFileData;
					  m_nByteCount = nOffset;
					  m_nFileSize = fileDownLoad.nTotBufGot;
				} else  {
					 int nStartOffset = nOffset;
			     	  txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo+1));
			     	  int nEndOffset = txtParam.nOffset;
			           
			      	  m_fileBuf = GetDownLoadedData(nStartOffset,nEndOffset);
			      	  
			       	  m_nFileSize = nEndOffset;
			     }
		
			// Platform default charset name, compared below with partEncoding to decide whether
			// Arabic and Hebrew code pages get right-to-left runs.
			String currentLocale = (new OutputStreamWriter(new ByteArrayOutputStream())).getEncoding();
			int nChars = 0;
			
			// The four drawing branches differ only in run direction and starting x. Under a
			// right-to-left default locale, the Arabic and Hebrew code pages get right-to-left
			// runs. Under any other locale they do so only when partEncoding differs from the
			// platform charset, and every other page uses left-to-right runs.
			if (ComponentOrientation.getOrientation(Locale.getDefault()) == ComponentOrientation.RIGHT_TO_LEFT) {
				StringCharacterIterator sci = null;
				
				// Code pages other than the Arabic and Hebrew ones are laid out left to right
			    if((codePageValue != 420) 
			    		&& (codePageValue != 864)
			    		&&(codePageValue != 1046) 
			    		&&(codePageValue != 1256) 
			    		&& (codePageValue != 1089)
			    		&&(codePageValue != 424) 
			    		&&(codePageValue != 856) 
			    		&& (codePageValue != 862)
			    		&& (codePageValue != 1255)
			    		&& (codePageValue != 916))
				{
					try {
						// Decodes exactly this page's nBytes from m_nByteCount with partEncoding.
						// An unknown charset name throws UnsupportedEncodingException, which the
						// catch below absorbs, so nothing is drawn.
						String sss = new String(m_fileBuf, m_nByteCount, nBytes, partEncoding);
						// When the decoded text ends in a NUL character, that character is
						// removed.
						sss = sss.length() > 0 && sss.lastIndexOf(0)==(sss.length()-1)?sss.substring(0, sss.length()-1):sss;
						String partial_sss = "";
						String temp_str = "";
						long len = sss.length();
						int index = 0;
						// For rotations 1 and 3, m_nImgHeight already holds the unrotated page
						// width, so the wrap width equals the page width for every rotation.
						int tempWidth = width;
						if (rotation == 1 || rotation == 3) {
		                    tempWidth = m_nImgHeight;}	
						x = 0;
						long temp = 0l;
						float drawPosX = 20;
						// !! there must be a better way !!

						float drawPosY = 0f;
						
						FontRenderContext frc1 = g.getFontRenderContext();
						
						// Consumes the text one newline-terminated line at a time; text after the
						// last newline is drawn by the final branch, which then breaks out of the
						// loop.
						while (sss.length() > 0) {
							if(sss.indexOf('\n') > 0)
							{
								temp_str = sss.substring(0, sss.indexOf('\n'));
								// Tab expansion here is a fixed five spaces with no column
								// alignment, unlike the tab-stop handling in getPageStrings.
								temp_str = temp_str.replaceAll(Character.toString('\t'), "     ");
								temp_str = temp_str.replaceAll(Character.toString('\0'), Character.toString('\r'));

								AttributedString as = new AttributedString(temp_str);
								as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
								as.addAttribute(TextAttribute.FONT, f1);							

								AttributedCharacterIterator text = as.getIterator();
								BreakIterator lb = BreakIterator.getLineInstance();
								
								// LineBreakMeasurer wraps the line at break positions so no piece
								// exceeds tempWidth - 1 units, and each wrapped piece takes its
								// own baseline step of m_nLineHeight.
								LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb,frc1);
								lineMeasurer.setPosition(text.getBeginIndex());
								while (lineMeasurer.getPosition() < text.getEndIndex()) {
															
									TextLayout tl = lineMeasurer
											.nextLayout(tempWidth - 1);			
									
									drawPosY = drawPosY + m_nLineHeight; 
									// The run direction set above fixes each layout's base
									// direction, so in this branch isLeftToRight holds and every
									// piece starts at x = 1.
									if (tl.isLeftToRight() == true) {							
										drawPosX = 1;
									} else {
										drawPosX = tempWidth - tl.getAdvance() - 1;
										
									}
									// concatenate applies the current rotation and translation
									// first and then scales by tempScale, so unit-scale layout
									// coordinates land on the scaled image. af1, a unit scale
									// times the same transform, is a copy used to restore the
									// Graphics afterwards, so the next piece does not compound the
									// scale.
									af.setToScale(tempScale, tempScale);
						            af.concatenate(g.getTransform());
						            AffineTransform af1 = new AffineTransform();
						            af1.setToScale(1.0, 1.0);
						            af1.concatenate(g.getTransform());
						            
						            g.setTransform(af);
						            tl.draw(g, drawPosX, drawPosY);
						            g.setTransform(af1);
									
								}
								lineMeasurer = null;
								text = null;
								
								sss = sss.substring(sss.indexOf('\n')+1);
							}
							else if(sss.indexOf('\n') == 0)
								{
								sss = sss.substring(sss.indexOf('\n')+1);
								drawPosY = drawPosY + m_nLineHeight;
								}
								else
								{
							sss = sss.replaceAll(Character.toString('\t'), "     ");
							sss = sss.replaceAll(Character.toString('\0'), Character.toString('\r'));

							AttributedString as = new AttributedString(sss);
							as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
							as.addAttribute(TextAttribute.FONT, f1);		
						
							
							AttributedCharacterIterator text = as.getIterator();
							BreakIterator lb1 = BreakIterator.getLineInstance();
							LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb1,frc1);
							lineMeasurer.setPosition(text.getBeginIndex());
							
							while (lineMeasurer.getPosition() < text.getEndIndex()) {
								TextLayout tl = lineMeasurer
										.nextLayout(tempWidth - 1);

								drawPosY = drawPosY + m_nLineHeight; 
								if (tl.isLeftToRight() == true) {							
									drawPosX = 1;
								} else {
									drawPosX = tempWidth - tl.getAdvance() - 1;
									
								}
								af.setToScale(tempScale, tempScale);
					            af.concatenate(g.getTransform());
					            AffineTransform af1 = new AffineTransform();
					            af1.setToScale(1.0, 1.0);
					            af1.concatenate(g.getTransform());
					            
					            g.setTransform(af);
					            tl.draw(g, drawPosX, drawPosY);
					            g.setTransform(af1);
							}
							lineMeasurer = null;
							text = null;
							break;
								}
						}
					} catch (UnsupportedEncodingException uee) {
					}				
				
			}
			else
			{
					try {
						// Same line loop as the branch above, but with right-to-left runs and no
						// empty-line differences; the decoding and NUL trimming are identical.
						String sss = new String(m_fileBuf, m_nByteCount, nBytes, partEncoding);
						sss = sss.length() > 0 && sss.lastIndexOf(0)==(sss.length()-1)?sss.substring(0, sss.length()-1):sss;
						String partial_sss = "";
						String temp_str = "";
						long len = sss.length();
						int index = 0;
						int tempWidth = width;
						if (rotation == 1 || rotation == 3) {
		                    tempWidth = m_nImgHeight;}	
						x = 0;
						long temp = 0l;
						float drawPosX = 10;
						float drawPosY = 0f;
						
						FontRenderContext frc1 = g.getFontRenderContext();
						
						while (sss.length() > 0) {
							if(sss.indexOf('\n') > 0)
							{
								temp_str = sss.substring(0, sss.indexOf('\n'));
								temp_str = temp_str.replaceAll(Character.toString('\t'), "     ");
								temp_str = temp_str.replaceAll(Character.toString('\0'), Character.toString('\r'));

								AttributedString as = new AttributedString(temp_str);
								as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
								as.addAttribute(TextAttribute.FONT, f1);							

								AttributedCharacterIterator text = as.getIterator();
								BreakIterator lb = BreakIterator.getLineInstance();
								
								LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb,frc1);
								lineMeasurer.setPosition(text.getBeginIndex());
								boolean first_line = true;
								while (lineMeasurer.getPosition() < text.getEndIndex()) {
															
									TextLayout tl = lineMeasurer
											.nextLayout(tempWidth - 1);										
									
									// RUN_DIRECTION_RTL makes isLeftToRight false, so each piece
									// is right aligned: a 300-unit piece on an 850-unit width
									// starts at 850 - 300 - 1 = 549.
									if (tl.isLeftToRight() == true) {							
										drawPosX = 1;
									} else {
										drawPosX = tempWidth - tl.getAdvance() - 1;
										
									}
									drawPosY = drawPosY + m_nLineHeight; 
									af.setToScale(tempScale, tempScale);
						            af.concatenate(g.getTransform());
						            AffineTransform af1 = new AffineTransform();
						            af1.setToScale(1.0, 1.0);
						            af1.concatenate(g.getTransform());
						            
						            g.setTransform(af);
						            tl.draw(g, drawPosX, drawPosY);
						            g.setTransform(af1);
									
								}
								lineMeasurer = null;
								text = null;
								
								sss = sss.substring(sss.indexOf('\n')+1);
							}else if(sss.indexOf('\n') == 0)
							{
								sss = sss.substring(sss.indexOf('\n')+1);
								drawPosY = drawPosY + m_nLineHeight;
							}
								else
								{
							sss = sss.replaceAll(Character.toString('\t'), "     ");
							sss = sss.replaceAll(Character.toString('\0'), Character.toString('\r'));

							AttributedString as = new AttributedString(sss);
							as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
							as.addAttribute(TextAttribute.FONT, f1);		
						
							
							AttributedCharacterIterator text = as.getIterator();
							BreakIterator lb1 = BreakIterator.getLineInstance();
							LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb1,frc1);
							lineMeasurer.setPosition(text.getBeginIndex());
							boolean first_line = true;
							while (lineMeasurer.getPosition() < text.getEndIndex()) {
								TextLayout tl = lineMeasurer
										.nextLayout(tempWidth - 1);

								if (tl.isLeftToRight() == true) {							
									drawPosX = 1;
								} else {
									drawPosX = tempWidth - tl.getAdvance() - 1;
									
								}
								drawPosY = drawPosY + m_nLineHeight; 
								af.setToScale(tempScale, tempScale);
					            af.concatenate(g.getTransform());
					            AffineTransform af1 = new AffineTransform();
					            af1.setToScale(1.0, 1.0);
					            af1.concatenate(g.getTransform());
					            
					            g.setTransform(af);
					            tl.draw(g, drawPosX, drawPosY);
					            g.setTransform(af1);
							}
							lineMeasurer = null;
							text = null;
							break;
								}
						}
					} catch (UnsupportedEncodingException uee) {
					}
			}
			}
			
			else {
				
				StringCharacterIterator sci = null;
				
				// Arabic and Hebrew code pages other than the platform encoding are laid out right to left
				if(!currentLocale.equals(partEncoding) && ((codePageValue == 420) || (codePageValue == 864)
						||(codePageValue == 1046) ||(codePageValue == 1256) ||(codePageValue == 1089)
						||(codePageValue == 424) ||(codePageValue == 856) ||(codePageValue == 862) 
						||(codePageValue == 1255) ||(codePageValue == 916)))
				{
					try {
						// Decoding and line loop mirror the right-to-left branch above; only the
						// condition that selects this branch differs.
						String sss = new String(m_fileBuf, m_nByteCount, nBytes, partEncoding);
						sss = sss.length() > 0 && sss.lastIndexOf(0)==(sss.length()-1)?sss.substring(0, sss.length()-1):sss;
						String partial_sss = "";
						String temp_str = "";
						long len = sss.length();
						int index = 0;
						int tempWidth = width;
						if (rotation == 1 || rotation == 3) {
		                    tempWidth = m_nImgHeight;}	
						x = 0;
						long temp = 0l;
						float drawPosX = 10;
						// !! there must be a better way !!
						float drawPosY = 0f;
						
						FontRenderContext frc1 = g.getFontRenderContext();
						
						while (sss.length() > 0) {
							if(sss.indexOf('\n') > 0)
							{
								temp_str = sss.substring(0, sss.indexOf('\n'));
								temp_str = temp_str.replaceAll(Character.toString('\t'), "     ");
								temp_str = temp_str.replaceAll(Character.toString('\0'), Character.toString('\r'));

								AttributedString as = new AttributedString(temp_str);
								as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
								as.addAttribute(TextAttribute.FONT, f1);							

								AttributedCharacterIterator text = as.getIterator();
								BreakIterator lb = BreakIterator.getLineInstance();
								
								LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb,frc1);
								lineMeasurer.setPosition(text.getBeginIndex());
								boolean first_line = true;
								while (lineMeasurer.getPosition() < text.getEndIndex()) {
															
									TextLayout tl = lineMeasurer
											.nextLayout(tempWidth - 1);										
									
									if (tl.isLeftToRight() == true) {							
										drawPosX = 1;
									} else {
										drawPosX = tempWidth - tl.getAdvance() - 1;
										
									}
										drawPosY = drawPosY + m_nLineHeight; 
									af.setToScale(tempScale, tempScale);
						            af.concatenate(g.getTransform());
						            AffineTransform af1 = new AffineTransform();
						            af1.setToScale(1.0, 1.0);
						            af1.concatenate(g.getTransform());
						            
						            g.setTransform(af);
						            tl.draw(g, drawPosX, drawPosY);
						            g.setTransform(af1);
						            
									
								}
								lineMeasurer = null;
								text = null;
								
								sss = sss.substring(sss.indexOf('\n')+1);
							}else if(sss.indexOf('\n') == 0)
							{
								sss = sss.substring(sss.indexOf('\n')+1);
								drawPosY = drawPosY + m_nLineHeight;
							}
								else
								{
							sss = sss.replaceAll(Character.toString('\t'), "     ");
							sss = sss.replaceAll(Character.toString('\0'), Character.toString('\r'));

							AttributedString as = new AttributedString(sss);
							as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
							as.addAttribute(TextAttribute.FONT, f1);		
						
							
							AttributedCharacterIterator text = as.getIterator();
							BreakIterator lb1 = BreakIterator.getLineInstance();
							LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb1,frc1);
							lineMeasurer.setPosition(text.getBeginIndex());
							 boolean first_line = true;
							while (lineMeasurer.getPosition() < text.getEndIndex()) {
								TextLayout tl = lineMeasurer
										.nextLayout(tempWidth - 1);

								if (tl.isLeftToRight() == true) {							
									drawPosX = 1;
								} else {
									drawPosX = tempWidth - tl.getAdvance() - 1;
									
								}
									drawPosY = drawPosY + m_nLineHeight; 
								af.setToScale(tempScale, tempScale);
					            af.concatenate(g.getTransform());
					            AffineTransform af1 = new AffineTransform();
					            af1.setToScale(1.0, 1.0);
					            af1.concatenate(g.getTransform());					            
					            
					            g.setTransform(af);
					            tl.draw(g, drawPosX, drawPosY);
					            g.setTransform(af1);
					            
							}
							lineMeasurer = null;
							text = null;
							break;
								}
						}
					} catch (UnsupportedEncodingException uee) {
					}					
				}else
				
				{
					try {
						// The common path: left-to-right runs, each piece starting at x = 1 and
						// stepping down one m_nLineHeight per wrapped piece or blank line.
						String sss = new String(m_fileBuf, m_nByteCount, nBytes, partEncoding);
						sss = sss.length() > 0 && sss.lastIndexOf(0)==(sss.length()-1)?sss.substring(0, sss.length()-1):sss;
						String partial_sss = "";
						String temp_str = "";
						long len = sss.length();
						int index = 0;
						int tempWidth = width;
						if (rotation == 1 || rotation == 3) {
		                    tempWidth = m_nImgHeight;}	
						x = 0;
						long temp = 0l;
						float drawPosX = 1;
						// !! there must be a better way !!
						float drawPosY = 0f;
						
						FontRenderContext frc1 = g.getFontRenderContext();
						
						while (sss.length() > 0) {
							if(sss.indexOf('\n') > 0)
							{
								
								temp_str = sss.substring(0, sss.indexOf('\n'));
								temp_str = temp_str.replaceAll(Character.toString('\t'), "     ");
								temp_str = temp_str.replaceAll(Character.toString('\0'), Character.toString('\r'));

								AttributedString as = new AttributedString(temp_str);
								as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
								as.addAttribute(TextAttribute.FONT, f1);							

								AttributedCharacterIterator text = as.getIterator();
								BreakIterator lb = BreakIterator.getLineInstance();
								
								LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb,frc1);
								lineMeasurer.setPosition(text.getBeginIndex());
								while (lineMeasurer.getPosition() < text.getEndIndex()) {
															
									TextLayout tl = lineMeasurer
											.nextLayout(tempWidth - 1);										
									
									if (tl.isLeftToRight() == true) {							
										drawPosX = 1;
									} else {
										drawPosX = tempWidth - tl.getAdvance() - 1;
										
									}
									drawPosY = drawPosY + m_nLineHeight; 
									af.setToScale(tempScale, tempScale);
						            af.concatenate(g.getTransform());
						            AffineTransform af1 = new AffineTransform();
						            af1.setToScale(1.0, 1.0);
						            af1.concatenate(g.getTransform());
						            g.setTransform(af);
						            tl.draw(g, drawPosX, drawPosY);
						            g.setTransform(af1);
									
								}
								lineMeasurer = null;
								text = null;
								
								sss = sss.substring(sss.indexOf('\n')+1);
							}else if(sss.indexOf('\n') == 0)
							{
								sss = sss.substring(sss.indexOf('\n')+1);
								drawPosY = drawPosY + m_nLineHeight;
							}
								else
								{
							sss = sss.replaceAll(Character.toString('\t'), "     ");
							sss = sss.replaceAll(Character.toString('\0'), Character.toString('\r'));

							AttributedString as = new AttributedString(sss);
							as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
							as.addAttribute(TextAttribute.FONT, f1);		
						 
							
							AttributedCharacterIterator text = as.getIterator();
							BreakIterator lb1 = BreakIterator.getLineInstance();
							LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(text, lb1,frc1);
							lineMeasurer.setPosition(text.getBeginIndex());
							while (lineMeasurer.getPosition() < text.getEndIndex()) {
								TextLayout tl = lineMeasurer
										.nextLayout(tempWidth - 1);

								drawPosY = drawPosY + m_nLineHeight; 
								if (tl.isLeftToRight() == true) {							
									drawPosX = 1;
								} else {
									drawPosX = tempWidth - tl.getAdvance() - 1;
									
								}
								af.setToScale(tempScale, tempScale);
					            af.concatenate(g.getTransform());
					            AffineTransform af1 = new AffineTransform();
					            af1.setToScale(1.0, 1.0);
					            af1.concatenate(g.getTransform());
					            
					            g.setTransform(af);
					            
					            tl.draw(g, drawPosX, drawPosY);
					            g.setTransform(af1);
							}
							lineMeasurer = null;
							text = null;
							break;
								}
						}
					} catch (UnsupportedEncodingException uee) {
					}					
				}
			}			
			
			 // Overwrites the unscaled size that loadPage stored with the scaled, rotated pixel
			 // size, and records the image's IndexColorModel and a depth of 8.
			 m_IfdBlock.nWidth = (int) (m_nImgWidth * tempScale + 0.5f);
	            m_IfdBlock.nHeight = (int) (m_nImgHeight * tempScale + 0.5f);
	            m_IfdBlock.ICM = (IndexColorModel) bb.getColorModel();	  
	            m_IfdBlock.nColorDepth = 8;			
	        
	            // Undoes the translation and rotation in reverse order, so the Graphics transform
	            // returns to identity.
	            g.translate(-xTranslate, -yTranslate);
              g.rotate(-Math.PI /2  * rotation);
              
			return bb;
	}
	 
	 /**
	  * Builds a fresh IFDBLOCK from the page's unscaled size with 96 dpi and a depth of 1. Any
	  * exception, such as a page index past the parameter list, is swallowed and leaves the
	  * previous block in place.
	  */
	 public void loadPage( int nPageNo)
	{
		 try {
			MSTextParams txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo));
	        m_nImgWidth = txtParam.nWidth;
	        m_nImgHeight = txtParam.nHeight;
	        m_IfdBlock = new IFDBLOCK();
	        m_IfdBlock.nWidth = m_nImgWidth;
	        m_IfdBlock.nHeight = m_nImgHeight;
	        m_IfdBlock.nImageWidth = m_nImgWidth;
	        m_IfdBlock.nImageHeight = m_nImgHeight;
	        m_IfdBlock.unXRes = 96;
	        m_IfdBlock.unYRes = 96;	        
	        m_IfdBlock.nOriginalXRes= 96;
	        m_IfdBlock.nOriginalYRes = 96;  
	        
	        m_IfdBlock.nColorDepth = 1;
		} catch (Exception e) {}
	}
	

	 /**
	  * Creates an indexed image with the colour model from MERGE. The local m_img hides the field,
	  * which this method leaves unchanged.
	  */
	 public  BufferedImage GetBufferedImage(int width,int height)
		{
			int count = 0;
			BufferedImage m_img = null;
				m_img = new BufferedImage(width,height,BufferedImage.TYPE_BYTE_INDEXED, MERGE.GetColorModel());
			return m_img;
		
		}
	
	  /**
	   * Column limit for the page, the same nMaxChars that getPageStrings wraps at in its
	   * left-to-right path.
	   */
	  public int getMaxChars(int nPageNo)
	    {
		  MSTextParams txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo));
	        return  txtParam.nMaxChars;
	    }

	    
	    /**
	     * Returns the page's text as line strings with '(', ')' and '\' each escaped by a
	     * backslash. The left-to-right path wraps by character count and the right-to-left path by
	     * remaining width. The Graphics argument only supplies a font and its metrics.
	     */
	    public Vector getPageStrings(int nPageNo, Graphics g) throws Exception {
	        Vector lines = new Vector();
			MSTextParams txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo));
			m_nImgWidth = txtParam.nWidth;	
	        m_nImgHeight = txtParam.nHeight;
	        int nOffset = txtParam.nOffset;
	        int nBytes = txtParam.nBytes; 
	        
			Font f1 = null;
			if(MSTechDocumentEngine.m_chinese) {
				f1 =  new Font("SimSun-18030",Font.PLAIN,12);
				g.setFont(f1);
			} else  {
				f1 =  new Font("Courier",Font.PLAIN,16);
				g.setFont(f1);
			}

			g.setColor(Color.black);
			FontMetrics fntMetrics = g.getFontMetrics();
			
			// Line step is the font height less its descent and a further 1.3 units.
			m_nLineHeight = fntMetrics.getHeight( ) - fntMetrics.getDescent() - 1.3f;
			char[] pchLine = new char[1];
			float x = 0;
			float y = 0 + m_nLineHeight;
			int tabSpace = 5*fntMetrics.charWidth(' ');
			int nMaxChars = txtParam.nMaxChars;
			
			// Byte source chosen exactly as in the two writePage methods.
			if (fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == 1) {
			 	   m_fileBuf = fileDownLoad.TotalFileData;
			 	   m_nByteCount = nOffset;
			 	   m_nFileSize = fileDownLoad.nTotBufGot;
			} else if (fileDownLoad.bEof && streamingFile.nTotPagesUntilNow == nPageNo+1) {
				m_fileBuf = fileDownLoad.TotalFileData;
				  m_nByteCount = nOffset;
				  m_nFileSize = fileDownLoad.nTotBufGot;
			} else  {
				 int nStartOffset = nOffset;
		     	  txtParam = (MSTextParams)(streamingFile.vAsciiParams.elementAt(nPageNo+1));
		     	  int nEndOffset = txtParam.nOffset;
		           
		      	  m_fileBuf = GetDownLoadedData(nStartOffset,nEndOffset);
		      	  
		       	  m_nFileSize = nEndOffset;
		     }
			    
			int nChars = 0;
			// This branch walks the characters from the right edge and adds a line at each newline
			// and at each wrap.
			if (ComponentOrientation.getOrientation(Locale.getDefault()) == ComponentOrientation.RIGHT_TO_LEFT) {
		        StringCharacterIterator sci = null;
		        // With the Chinese flag, the bytes are decoded as GB18030 and every line,
		        // including the last, is rejoined with a carriage return and newline; the loop
		        // below skips the '\r' and breaks on the '\n'. Without the flag, the platform
		        // default charset decodes them.
		        if(MSTechDocumentEngine.m_chinese) {
		        	ByteArrayInputStream bi = new ByteArrayInputStream(m_fileBuf, m_nByteCount, nBytes);
					 BufferedReader in = new BufferedReader(new InputStreamReader(bi,"GB18030"));							 							 					 
					 String line = null;
					 String comp_str = "";						 
					 while ((line = in.readLine()) != null) {
						 comp_str = comp_str+line+new Character('\r').toString()+'\n';
					 }
					 sci = new StringCharacterIterator(comp_str);								 
		        } else
		        	sci = new StringCharacterIterator(new String(m_fileBuf, m_nByteCount, nBytes));
		        sci.setIndex(0);
		        int count = 0;
		        char[] ccc = new char[1];
		        ccc[0] = sci.first();
		        int last = sci.getEndIndex();
		        x = 0;
		        int charWidth  = fntMetrics.charWidth(' ');
		        int nNoofChars = 0; 
		        String lineStr = "";
		        while (count < last)
		        {
		        	// x starts at 0, so the first pass already resets it to the image width. After
		        	// that, a line closes once the remaining width is 30 or less: on an 850-wide
		        	// page with 10-wide characters, that happens after 82 characters.
		        	if(x <= 30)
			        {
			        	x = (float)m_nImgWidth - (float)0;
			        	y = y + m_nLineHeight;
			        	nNoofChars = 0;
			        	if(lineStr.length() > 0) {
			        		lines.add(lineStr);
			        		lineStr = "";
			        	}
			        }
		        	if(ccc[0] == '\n')
		        	{
		        		x = (float)m_nImgWidth - (float)0;
		        		y = y + m_nLineHeight;
		        		nNoofChars = 0;
		        		lines.add(lineStr);
		        		lineStr = "";
		        	}
		        	else if(ccc[0] == '\t')
		        	{	        		
		        		// A tab in this path is a fixed nine spaces.
		        		x = x - (float)(charWidth*9); 
		        		nNoofChars = nNoofChars + 9;
		        		lineStr += "         ";
		        	} else if (ccc[0] != '\r')
		        	{
		        		if(ccc[0] == '(' || ccc[0] == ')' || ccc[0] == '\\') {
		        			lineStr += "\\";
		        		}
		        		lineStr += ccc[0];
		        		x = x - fntMetrics.charsWidth(ccc, 0, 1);
		        		nNoofChars++;
		        	}
		        			        
		        	count++;
		        	ccc[0] = sci.next();	        	
		        }	        
		        if(lineStr.length() > 0)
		        	lines.add(lineStr);
	 		}
			
			else {
			    StringCharacterIterator sci = null;
			     if(MSTechDocumentEngine.m_chinese) {
			    	 ByteArrayInputStream bi = new ByteArrayInputStream(m_fileBuf, m_nByteCount, nBytes);
					 BufferedReader in = new BufferedReader(new InputStreamReader(bi,"GB18030"));							 							 					 
					 String line = null;
					 String comp_str = "";						 
					 while ((line = in.readLine()) != null) {
						 comp_str = comp_str+line+new Character('\r').toString()+'\n';
					 }
					 sci = new StringCharacterIterator(comp_str);								 
			      } else {
			    	  try {
			    	  // If decoding fails, for example because m_fileBuf is null or the range
			    	  // falls outside it, the method returns null instead of a list.
			    	  sci = new StringCharacterIterator(new String(m_fileBuf, m_nByteCount, nBytes));
			    	  } catch(Exception e) {
			    		  return null;
			    	  }
			      }		        
		        sci.setIndex(0);
		        int count = 0;
		        char[] ccc = new char[1];
		        ccc[0] = sci.first();
		        int last = sci.getEndIndex();
		        x = 0;
		        int charWidth  = fntMetrics.charWidth(' ');
		        int nNoofChars = 0; 
		        int sAdd = 0;
		        int nTabs = 0;
		        String lineStr = "";
		        // The loop runs one step past the last character, where sci.next() has returned
		        // CharacterIterator.DONE. That character is appended like any other, and the final
		        // substring drops it.
		        while (count <= last)
		        {		        	
		        	if(ccc[0] == '\n')
		        	{
		        		x = 0;
		        		y = y + m_nLineHeight;
		        		nNoofChars = 0;
		        		sAdd = 0;
		        		nTabs = 0;
		        		lines.add(lineStr);
		        		lineStr = "";
		        	}
		        	else if(ccc[0] == '\t' && nTabs < 9)
		        	{    		
		        		// Expand the tab with spaces up to the next multiple of 8 columns
		        		int formod = nNoofChars;
		        		// After the first tab on a line, nNoofChars runs one column ahead, which
		        		// formod-- cancels. From column 3, the first tab adds 5 spaces and sets
		        		// the count to 9; a second tab then sees 8, adds 8 spaces and sets 17.
		        		if(nTabs>0) formod--;
		        		int mod =  formod % 8;
		        		
		        		x = x + charWidth*(8-mod);
		        		for(int ii=0; ii<(8-mod);ii++) {
		        			lineStr += " ";
		        		}
		        		
		        		nNoofChars = formod+9-mod ;
		        		// x gets one extra character width, only for the first tab of each line.
		        		if(sAdd == 0) x += charWidth;
		        		sAdd = 1;
		        		// Once nine tabs have been expanded on a line, further tabs fail the test
		        		// above and are kept as literal tab characters.
		        		nTabs++;
		        	} else if (ccc[0] != '\r')
		        	{
		        		// Parentheses and backslashes are escaped with a backslash
		        		if(ccc[0] == '(' || ccc[0] == ')' || ccc[0] == '\\') {
		        			lineStr += "\\";
		        		}
		        		lineStr += ccc[0];
		        		
		        		x = x + fntMetrics.charsWidth(ccc, 0, 1);
		        		nNoofChars++;
		        	}
		        	
		        	// Reaching nMaxChars closes the line and resets the per-line counters. The
		        	// next character is fetched here, and a '\r' right after the break is consumed
		        	// too, before continue skips the normal advance.
		        	if(nNoofChars >= nMaxChars) {
		        		x = 0;
		        		y = y + m_nLineHeight;
		        		lines.add(lineStr);
		        		lineStr = "";
		        		nNoofChars = 0;
		        		sAdd = 0;
		        		nTabs = 0;
		        		
		        		count++;
			        	ccc[0] = sci.next();
			        	
			        	if(ccc[0] == '\r') {
			        		count++;
				        	ccc[0] = sci.next();
			        	}
			        	
			        	continue;		        		
		        	}
		        	count++;
		        	ccc[0] = sci.next();		        	
		        }
		        // != compares references, so it is false only while lineStr is still the ""
		        // literal assigned at a line break, and that empty line is then not added.
		        if( lineStr != null && lineStr != "" )
		        	lines.add(lineStr.substring(0, lineStr.length()-1));
	 		}
	 		// Lines are in reading order, and each newline ends one, so blank lines appear as
	 		// empty strings.
	 		return lines;
	 	}
}
