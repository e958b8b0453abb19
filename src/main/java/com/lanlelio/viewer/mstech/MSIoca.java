/*
 * Turns the image content of a document stream into a java.awt BufferedImage. Two front ends feed
 * one back end. For IOCA data (bIsIoca true, and the file-path constructor), ResolveIocaParameters
 * reads the self-defining parameter fields straight from the FileDownLoad buffer, and
 * GetIocaCompData gathers the IMAGE_DATA payloads. Otherwise GetImgData first joins the payloads
 * of consecutive picture-data structured fields into m_ImgData, ResolveParameters parses that, and
 * GetCompData gathers the IMAGE_DATA payloads. The steps hand results to each other through
 * instance fields (size, depth, compression, resolution, cursors, m_nCompSize), so they must run
 * in that order, and DecompIoca or decompIocaData then builds the palette, picks a decoder by
 * compression code and fills bi.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

/**
 * Decodes IOCA image data.
 */
public class MSIoca extends MSTechDocumentEngine
{
	/**
	 * Both values are copied from the inherited nFileType and format when the object is built;
	 * later changes to those fields do not reach these copies.
	 */
	public int sourceFileType = nFileType;
	public int destinationFileType = format;
	/**
	 * Raw input bytes: the whole file in the constructor path, otherwise whatever window or full
	 * buffer the last download read returned.
	 */
	MSImageInfo m_ImageInfo;
	public byte[] m_fileData;
	/**
	 * Concatenated payloads of the picture-data structured fields, filled by GetImgData and parsed
	 * by ResolveParameters, getResolution and GetCompData.
	 */
	public byte[] m_ImgData;
	public byte[] m_unCompData;
	/**
	 * Compressed pixel bytes from every consecutive IMAGE_DATA field joined end to end; its length
	 * is m_nCompSize and it is the input to every decoder in DecompIoca and decompIocaData.
	 */
	public byte[] m_u8CompData;
	byte[] m_chImgSegName;
	byte[] m_pchImgSegName;
	int m_nXRes;
	int m_nYRes;
	/**
	 * Absolute stream offset of the first IMAGE_DATA payload, set by ResolveIocaParameters and
	 * used as the starting point of GetIocaCompData.
	 */
	int m_nFilePointer;
	/**
	 * Length of the last field the parameter parser read, which is the first IMAGE_DATA payload
	 * length once parsing stops there.
	 */
	int m_nLength;
	int m_nByteCount;
	int m_nImgWidth;
	int m_nImgHeight;
	/**
	 * Bytes needed for one row of pixels, rounded up to a whole byte; m_nPadAdd is what brings it
	 * to a multiple of 4.
	 */
	int m_nRowEnd;
	int m_nUncompSize;
	int m_nPadAdd;
	int m_nCompression;
	int m_nVAlign;
	int m_nCompSize;
	int m_nFillOrder;
	int m_nBitsPerPixel = 1;
	int m_nFormat;
	int m_nActualDepth;
	int m_nBitsPerComp1;
	int m_nBitsPerComp2;
	int m_nBitsPerComp3;
	int m_nBitsPerCompl;
	boolean m_bSubtractive;
	boolean m_bGrayCode;
	boolean m_bBWCreate;
	boolean m_bIsAfp;
	boolean m_bImgObject;
	/**
	 * Offset in the download stream where parsing starts; the constructor leaves it at 0 so the
	 * whole file is parsed from its first byte.
	 */
	int m_nIPDPos=0;

	BufferedImage bi;
	BWCOUNTBMP[] m_stBWActual;
	ColorTable colorTable;
	IFDBLOCK Attribs = null;
	String m_FileName;
	IndexColorModel m_ICM = null;
	byte[] r;
	byte[] g;
	byte[] b;
	boolean m_bIsIoca = false;
	/**
	 * One-byte parameter codes as matched by the parsers.
	 */
	final int BEGIN_SEGMENT = 112;
	final int END_SEGMENT = 113;
	final int BEGIN_IMG_CONTENT = 145;
	final int IMG_SIZE_PARAM = 148;
	final int IMG_ENCODE_PARAM = 149;
	final int IDE_SIZE_PARAM = 150;
	final int IMG_LUT_ID_PARAM = 151;
	final int BAND_IMG_PARAM = 152;
	final int IDE_STRUCT_PARAM = 155;
	final int TILING_METHOD_PARAM = 157;
	final int EXTRN_ALGRTH_SPEC = 159;
	/**
	 * Codes of 65024 and above are two-byte codes whose first byte is 0xFE; the parsers build them
	 * as 0xFE00 OR'd with the second byte.
	 */
	final int TILE_TABLE_PARAM = 65182;
	final int IMG_SUBSMPL_PARAM = 65230;
	final int IMAGE_DATA = 65170;
	final int BAND_IMG_DATA = 65180;
	final int NUM_IMG_DATA = 65231;
	/**
	 * Values of the first byte of IMG_ENCODE_PARAM, matched against m_nCompression in the decode
	 * switches.
	 */
	final int NO_COMPRESSION = 3;
	final int RUN_LENGTH4 = 6;
	final int G4_MMR_COMP = 130;
	final int JPEG_COMPRESSION = 131;
	final int G3_2D_COMPRESSION = 129;
	final int G3_1D_COMPRESSION = 128;
	final int IBM_MMR_COMPRESSION = 1;
	final int ABIC_COMPRESSION = 8;
	final int CONCATENATE_ABIC = 10;
	//this values use for Stretching image when differ in dpi
	float m_fImageXRes = 0;
	float m_fImageYRes = 0;

	public MSIoca()
	{
	}

	/**
	 * Reads the whole file into memory, feeds it to a FileDownLoad and waits for it to finish,
	 * then runs the IOCA parse, gather and decode steps in order; any decode failure is rethrown
	 * as MSTViewerException.
	 */
	public MSIoca(String fileto,MSImageInfo ImageInfo)
	{
		m_ImageInfo = ImageInfo;
		m_FileName = fileto;
		m_bBWCreate = true;
		m_bIsIoca = true;
		m_nCompSize = 0;
		ReadFileData();
		fileDownLoad = new FileDownLoad(new ByteArrayInputStream(m_fileData), null, 0);
		fileDownLoad.startrun(0);
		try {
			// ResolveIocaParameters reads the loader's buffers without waiting, so the join has to
			// finish before parsing starts.
			fileDownLoad.join();
		} catch (InterruptedException e) {}
		ResolveIocaParameters();
		GetIocaCompData();
		try {
			DecompIoca();
		} catch (MSTViewerException pp) {
			throw new MSTViewerException(pp.getMessage(),pp);
		}
		catch(Exception ppp) { throw new MSTViewerException(ppp.getMessage(),ppp); }
	}

	/**
	 * Shared cursor set by GetDownLoadedData: the index in m_fileData of the byte being read.
	 */
	FileDownLoad fileDownLoad = null;
	int nByteCount;
	// file offset of m_fileData[0] for GetDownLoadedData's copied ranges, 0 for the whole file
	int nDataStart;

	/**
	 * Parses parameters only and decodes no pixels; the non-IOCA path gathers the picture data and
	 * reads only the resolution, while the IOCA path resolves every parameter up to the first
	 * IMAGE_DATA field.
	 */
	public void DecompIoca(FileDownLoad fileDwnLoad,boolean bSearchWord,boolean bIsIoca,int nIPDPos) throws Exception
	{
		fileDownLoad = fileDwnLoad;
		m_bBWCreate = true;
		m_bIsIoca = bIsIoca;
		m_nCompSize = 0;
		m_nIPDPos = nIPDPos;
		if(!bIsIoca)
		{
			m_nIPDPos = nIPDPos;
			GetImgData();
			getResolution();
		}
		else
		{
			ResolveIocaParameters();
		}
	}
	//This is used for geting resolution value only
	public void getResolution()
  {
		boolean bExtFrmt = false;
	    int nIdeCode = 0;//2 bytes
	    int nLength = 0;//2 bytes
	    int nTemp = 0;//1 byte
	    int nByteCount = 0;//4 bytes
	    byte u8Temp = 0;
	    m_nByteCount = 0;
	    nByteCount = 0;
	    float fResDivider = 1;
	    while(nIdeCode != IMAGE_DATA)
	    {
	      nIdeCode = 0;
	      bExtFrmt = false;
	      nIdeCode = m_ImgData[nByteCount++] & 0xff;
	      // A 0xFE first byte marks a two-byte code, and such fields also carry a two-byte length.
	      if(nIdeCode == 254)
	      {
	         nIdeCode = 65024;
	         nIdeCode |= m_ImgData[nByteCount++] & 0xff;
	         bExtFrmt = true;
	      }
	      nLength = 0;
	      nLength = m_ImgData[nByteCount++] & 0xff;
	      if(bExtFrmt)
	      {
	        nLength = nLength << 8;
	        nLength |= m_ImgData[nByteCount++] & 0xff;
	      }
	      switch(nIdeCode)
	      {
	        case IMG_SIZE_PARAM:
				// Unit byte, then X and Y resolution as big-endian 16-bit values.
				nTemp = m_ImgData[nByteCount++] & 0xff;
				m_nXRes = m_ImgData[nByteCount++] & 0xff;
				m_nXRes = m_nXRes << 8;
				m_nXRes |= m_ImgData[nByteCount++] & 0xff;
				m_nYRes = m_ImgData[nByteCount++] & 0xff;
				m_nYRes = m_nYRes << 8;
				m_nYRes |= m_ImgData[nByteCount++] & 0xff;
				// Worked values for a stored 300: unit 0 gives int(300*3.937008)=1181, and the
				// float resolution becomes 1181*2.54/100 ≈ 30.0; unit 1 gives 3000 and then 76.2;
				// unit 2 stays 300 and is divided by 10 to give 30.0.
				switch(nTemp)
				{
					case 0:
						m_nXRes = (int)(m_nXRes * 3.937008F);
						m_nYRes = (int)(m_nYRes * 3.937008F);
						break;
					case 1:
						m_nXRes *= 10;
						m_nYRes *= 10;
						break;
					default:
						break;
			    }
			if(nTemp == 2)
			fResDivider = 10;
			if(m_nXRes != 0)
			{  
				if(nTemp == 2)
				m_fImageXRes = m_nXRes / fResDivider;
				else
				m_fImageXRes = m_nXRes * (float)2.54 / 100;
			}
			if(m_nYRes != 0)
			{
				if(nTemp == 2)
				m_fImageYRes = m_nYRes / fResDivider;
				else
				m_fImageYRes = m_nYRes * (float)2.54 / 100;
			}
			break;
			default:
	          // Unknown fields are skipped by their length. IMAGE_DATA is not skipped because the
	          // loop ends on it.
	          if(nIdeCode != IMAGE_DATA)
	            nByteCount += nLength;
	          break;
	      }
	      if(nIdeCode == IMG_SIZE_PARAM)
		      break;
    }
  }
	// This is making buffered image.
	public void DecompressIoca(FileDownLoad fileDwnLoad,boolean bSearchWord,boolean bIsIoca,int nIPDPos) throws Exception
	{
		fileDownLoad = fileDwnLoad;
		m_bBWCreate = true;
		m_bIsIoca = bIsIoca;
		m_nCompSize = 0;
		m_nIPDPos = nIPDPos;
		if(!bIsIoca)
		{
			m_nIPDPos = nIPDPos;
			GetImgData();
			ResolveParameters();
			GetCompData();
			try{
				DecompIoca();
			}catch (MSTViewerException pp) {
				throw new MSTViewerException(pp.getMessage(),pp);
			}
			catch(Exception ppp) { throw ppp; }
		}
		else
		{
			ResolveIocaParameters();
			GetIocaCompData();
			try{
				DecompIoca();
			}catch (MSTViewerException pp) {
				throw new MSTViewerException(pp.getMessage(),pp);
			}
			catch(Exception ppp) { throw ppp; }
		}
	}
	/**
	 * Collects image bytes spread over consecutive structured fields. Each field header is a
	 * 2-byte big-endian length and a 3-byte identifier whose first byte is the lowest. The first
	 * loop only measures: it adds each picture-data payload size to m_nCompSize and stops at the
	 * first other identifier. The second pass copies the whole byte range again and moves the
	 * payloads into m_ImgData.
	 */
	public void GetImgData() throws Exception
	{
	    int nLength;
	    int nIdeCode;
	    int nByteCount;
	    int nStartOffset;
		int nEndOffset ;

		nByteCount = m_nIPDPos;
		m_nCompSize=0;
		nStartOffset = nByteCount;
		nEndOffset = nByteCount;
      while(true)
	  {
		// Only the 5 header bytes are requested, because the length and identifier decide where
		// the next field starts.
		nEndOffset = nStartOffset + 5;
		// Polling handshake: the wanted end offset and flags are posted on the loader's m_o2
		// monitor, then the thread waits 10 ms and checks again; a stored loader exception is
		// rethrown, and a termination request makes the method return with nothing gathered.
		while( fileDownLoad.nTotBufGot < nEndOffset && !fileDownLoad.bEof && !fileDownLoad.bToTerminate )
		{
			synchronized(fileDownLoad.m_o2)
			{
				try{
					if(fileDownLoad.m_isException)
					throw fileDownLoad.m_Exception;
					fileDownLoad.m_o2.m_value = nEndOffset;
					fileDownLoad.m_o2.m_isvalue = true; 
					fileDownLoad.m_o2.m_noteof = true;
					fileDownLoad.m_o2.m_term = true;

					fileDownLoad.m_o2.wait(10);					
					if(fileDownLoad.bToTerminate)
					return;
				}catch(InterruptedException e){}
			}
		}
		// With no part size and no concatenation the loader hands back a copy indexed from 0;
		// otherwise the full buffer is used with absolute offsets.
		if(fileDownLoad.m_nPartSize == 0 && !fileDownLoad.bConcatenated)
		{
			m_fileData = new byte[5+1];
			fileDownLoad.GetBuffer(nStartOffset,nEndOffset,m_fileData);
			nByteCount = 0;
		}
		else
		{
			m_fileData  = fileDownLoad.TotalFileData;
			nByteCount = nStartOffset;
		}
		nLength = 0;
		nLength = m_fileData[nByteCount++] & 0xff;
		nLength = nLength << 8;
		nLength = nLength | m_fileData[nByteCount++] & 0xff;
		nIdeCode = 0;
	    nIdeCode = m_fileData[nByteCount++] & 0xff;
	    nIdeCode |= ((m_fileData[nByteCount++] & 0xff) << 8);
	    nIdeCode |= ((m_fileData[nByteCount++] & 0xff) << 16);
	    nStartOffset = nStartOffset + 5;

		// image picture data structured field
		if(nIdeCode == 16510675)
		{
			// The length counts from the length bytes, so the next field starts at start +
			// nLength; the payload excludes the 8-byte header (2 length, 3 identifier, 3 further
			// bytes), so a field of length 108 adds 100 bytes.
			nStartOffset =  nStartOffset + nLength - 5;
		    m_nCompSize+=nLength-8;
		}

	    // In AFP mode one extra byte follows each field and is stepped over before the next
	    // header, both here and in the copy loop below.
	    if(m_bIsAfp)
	    {
			nEndOffset = nStartOffset + 1;
			while( fileDownLoad.nTotBufGot < nEndOffset && !fileDownLoad.bEof && !fileDownLoad.bToTerminate)
			{
				try{
					synchronized(fileDownLoad.m_o2)
					{
						try{
							if(fileDownLoad.m_isException)
							throw fileDownLoad.m_Exception;
								fileDownLoad.m_o2.m_value = nEndOffset;
								fileDownLoad.m_o2.m_isvalue = true; 
								fileDownLoad.m_o2.m_noteof = true;
								fileDownLoad.m_o2.m_term = true;
								fileDownLoad.m_o2.wait(10);
								if(fileDownLoad.bToTerminate)
								return;
						}catch(InterruptedException e){}
					}
				}catch(InterruptedException pe){}
			}
			if(fileDownLoad.m_nPartSize == 0 && !fileDownLoad.bConcatenated)
			{
				m_fileData = new byte[1 + 1];
				fileDownLoad.GetBuffer(nStartOffset,nEndOffset,m_fileData);
				nByteCount = 0;
			}
			else
			{
				m_fileData  = fileDownLoad.TotalFileData;
				nByteCount = nStartOffset;
			}
			nLength = m_fileData[nByteCount++] & 0xff;
			nStartOffset = nStartOffset + 1;
		}
	    if(nIdeCode != 16510675)
			break;
	  }	    
	  // The copy range runs from m_nIPDPos to just past the header of the first field that is not
	  // picture data, so every counted payload lies inside it.
	  nByteCount = m_nIPDPos;
	  m_ImgData = new byte[m_nCompSize];
	  nEndOffset = nStartOffset;
	  nStartOffset = m_nIPDPos;
	  int index = 0;
	  if(fileDownLoad.m_nPartSize == 0 && !fileDownLoad.bConcatenated)
	  {
		m_fileData = new byte[nEndOffset - nStartOffset + 2];
		fileDownLoad.GetBuffer(nStartOffset,nEndOffset,m_fileData);
		nByteCount = 0;
	  }
	  else
	  {
	  	m_fileData  = fileDownLoad.TotalFileData;
		nByteCount = m_nIPDPos;
	  }
	  do
	  {
			nLength = 0;
			nLength = m_fileData[nByteCount++] & 0xff;
			nLength = nLength << 8;
			nLength = nLength | m_fileData[nByteCount++] & 0xff;
			nIdeCode = 0;
			nIdeCode = m_fileData[nByteCount++] & 0xff;
			nIdeCode |= ((m_fileData[nByteCount++] & 0xff) << 8);
			nIdeCode |= ((m_fileData[nByteCount++] & 0xff) << 16);
			// Skipping 3 more bytes after the 5 already read reaches the payload; with payloads of
			// 100 and 50 bytes, m_ImgData holds 150 bytes, the second starting at index 100.
			if(nIdeCode == 16510675)
			{
				  nByteCount = nByteCount + 3;
				  System.arraycopy(m_fileData, nByteCount, m_ImgData, index, nLength - 8); 
				  nByteCount += (nLength - 8);
				  index +=(nLength - 8);
			}
			if(m_bIsAfp)
				nByteCount++;
		
			}while(nIdeCode == 16510675);
	}
	/**
	 * Relies on ResolveParameters having stopped right after the first IMAGE_DATA header, with
	 * m_nByteCount at its payload and m_nLength its size. The first loop adds up the payload sizes
	 * of back-to-back IMAGE_DATA fields (2-byte code, 2-byte length); the second copies them in
	 * order. Payloads of 4000 and 1200 give m_nCompSize 5200, with the second copied at index
	 * 4000.
	 */
	public void GetCompData()
	{
	    int nLength = m_nLength;
	    int nNextStart = 0;
	    int nTemp = 0;
	    int nByteCount = m_nByteCount + nLength;
	    m_nCompSize = 0;
	    int nIde;
	    do
	    {
	      m_nCompSize += nLength;
	      nIde = m_ImgData[nByteCount++] & 0xff;
	      nIde = nIde << 8;
	      nIde = nIde | m_ImgData[nByteCount++] & 0xff;
	      if(nIde == IMAGE_DATA)
	      {
	        nLength = m_ImgData[nByteCount++] & 0xff;
	        nLength = nLength << 8;
	        nLength = nLength | m_ImgData[nByteCount++] & 0xff;
	      }
	      nByteCount += nLength;
	    }while(nIde == IMAGE_DATA);
	    m_u8CompData = new byte[m_nCompSize];

	    nLength = m_nLength;
	    nByteCount = m_nByteCount;
	    int nCompByteCount = 0;
	    do
	    {
	      System.arraycopy(m_ImgData, nByteCount, m_u8CompData,nCompByteCount,nLength); 
	      nCompByteCount += nLength;
	      nByteCount += nLength;
	      nIde = m_ImgData[nByteCount++] & 0xff;
	      nIde = nIde << 8;
	      nIde = nIde | (m_ImgData[nByteCount++] & 0xff);
	      if(nIde == IMAGE_DATA) 
	      {
	        nLength = m_ImgData[nByteCount++] & 0xff;
	        nLength = nLength << 8;
	        nLength = nLength | m_ImgData[nByteCount++] & 0xff; 
	      }
	    }while(nIde == IMAGE_DATA);
	}
	
	  /**
	   * Height as parsed from the size parameter, not the size after the resolution stretch in
	   * DecompIoca.
	   */
	  public int getHeight()
	  {
	    return m_nImgHeight;
	  }

	  public int getWidth()
	  {
	    return m_nImgWidth;
	  }

	  /**
	   * Null until a decode step has run.
	   */
	  public BufferedImage getImage()
	  {
		return bi;
	  }

	  /**
	   * Sizes the buffer from available() and reads it in one call; an I/O error is ignored,
	   * leaving m_fileData as it was.
	   */
	  void ReadFileData()
	  {
		  try
		  {
			  FileInputStream fis = new FileInputStream(m_FileName); 
			  m_fileData = new byte[fis.available()];
			  fis.read(m_fileData);
			  fis.close();
		  }catch(Exception e)
		  {

		  }
	  }
	  /**
	   * Returns a buffer holding the absolute range nStartOffset..nEndOffset and sets nByteCount
	   * and nDataStart so that nDataStart + nByteCount is always the absolute offset of
	   * m_fileData[nByteCount]. A copied window starts at index 0 with nDataStart set to its
	   * offset; the full buffer uses absolute indexes with nDataStart 0. Callers must fetch again
	   * before reading past the requested end.
	   */
	  private byte[] GetDownLoadedData(int nStartOffset, int nEndOffset)
	  {
		  byte[] fileData = null;	
		  if(fileDownLoad.m_nPartSize == 0 && !fileDownLoad.bConcatenated)
		  {
			  fileData = new byte[nEndOffset - nStartOffset + 1];
			  fileDownLoad.GetBuffer(nStartOffset,nEndOffset,fileData);
			  nByteCount = 0;
			  nDataStart = nStartOffset;
		  }
		  else
		  {
			  fileData  = fileDownLoad.TotalFileData;
			  nByteCount = nStartOffset;
			  nDataStart = 0;
		  }
		  return fileData;
	  }
	  /**
	   * Reads the self-defining parameters one field at a time from m_nIPDPos until IMAGE_DATA,
	   * fetching each code and length byte separately and then the whole payload, so window-mode
	   * buffers always cover what is read next. It records the IMAGE_DATA payload position and
	   * length, then works out row size, padding and uncompressed size, and for 1-bit images with
	   * m_bBWCreate set it allocates one BWCOUNTBMP per row.
	   */
	  void ResolveIocaParameters()
	  {
	    int nIdeCode = 0;//2 bytes
	    int nLength = 0;//2 bytes
	    nByteCount = m_nIPDPos;
	    nDataStart = 0;
	    byte u8Temp = 0;//1 byte
	    int nTemp = 0;//1 byte
	    boolean bExtFrmt = false;
	    int nTemp1 = 0;//1 byte
	    float fResDivider = 0;
	    while(nIdeCode != IMAGE_DATA)
	    {
	      if(fileDownLoad == null)
	        return;
	      nIdeCode = 0;
	      bExtFrmt = false;
		  // The absolute read position is rebuilt from nDataStart + nByteCount, which works for
		  // both buffer modes returned by GetDownLoadedData.
		  m_fileData = GetDownLoadedData(nDataStart+nByteCount,nDataStart+nByteCount+1);
	      nIdeCode =m_fileData[nByteCount++] & 0xff;
	      if(nIdeCode == 0xfe)
	      {
	         // Shifting 0xFE left by 8 gives 0xFE00, the same form the other parsers build for
	         // two-byte codes.
	         nIdeCode = nIdeCode << 8;
			 m_fileData = GetDownLoadedData(nDataStart+nByteCount,nDataStart+nByteCount+1);
	         nIdeCode = nIdeCode | m_fileData[nByteCount++] & 0xff;
	         bExtFrmt = true;
	      }
		  m_fileData = GetDownLoadedData(nDataStart+nByteCount,nDataStart+nByteCount+1);
	      nLength = m_fileData[nByteCount++] & 0xff;
	      if(bExtFrmt)
	      {
	        nLength = nLength << 8;
			m_fileData = GetDownLoadedData(nDataStart+nByteCount,nDataStart+nByteCount+1);
	        nLength |= m_fileData[nByteCount++] & 0xff;
	      }
		  m_fileData = GetDownLoadedData(nDataStart+nByteCount,nDataStart+nByteCount+nLength);
	      switch(nIdeCode)
	      {
	        case 112://IMG_SEG_NAME
	          m_chImgSegName = new byte [nLength + 1];
	          m_chImgSegName[nLength] = 0;
	          for(int nIndex = 0; nIndex < nLength;nIndex++)
	            m_chImgSegName[nIndex] = m_fileData[nByteCount++];
	          break;

	        case BEGIN_IMG_CONTENT:
	          u8Temp = m_fileData[nByteCount++];
	          break;
	        case IMG_SIZE_PARAM:
			  nTemp = m_fileData[nByteCount++] & 0xff;
			  m_nXRes = (m_fileData[nByteCount++] & 0xff) << 8;
			  m_nXRes |= m_fileData[nByteCount++] & 0xff;
			  m_nYRes = (m_fileData[nByteCount++] & 0xff) << 8;
			  m_nYRes |= m_fileData[nByteCount++] & 0xff;
			  switch(nTemp)
			  {
				case 0:
					m_nXRes = (int)(m_nXRes * 3.937007874015748);
					m_nYRes = (int)(m_nYRes * 3.937007874015748);
					break;
				case 1:
					m_nXRes = m_nXRes * 10;
					m_nYRes = m_nYRes * 10;
					break;
				// Unit 2 zeroes both resolutions and falls into default, so the float resolutions
				// below are left at their previous values.
				case 2:
					m_nYRes=m_nXRes=0;
				default:
					break;
			    }
			if(nTemp == 2)
				fResDivider = 10;
			if(m_nXRes != 0)
			{  
				if(nTemp == 2)
					m_fImageXRes = m_nXRes / fResDivider;
				else
					m_fImageXRes = m_nXRes * (float)2.54 / 100;
			}
			if(m_nYRes != 0)
			{
				if(nTemp == 2)
					m_fImageYRes = m_nYRes / fResDivider;
				else
					m_fImageYRes = m_nYRes * (float)2.54 / 100;
			}

			// Width and height follow the resolutions as big-endian 16-bit values; bytes 0x09 0xC4
			// give 2500.
			m_nImgWidth = (m_fileData[nByteCount++] & 0xff) << 8;
			  m_nImgWidth |= m_fileData[nByteCount++] & 0xff;
			  m_nImgHeight = (m_fileData[nByteCount++] & 0xff) << 8;
			  m_nImgHeight |= m_fileData[nByteCount++] & 0xff;
	          break;
	        case IMG_ENCODE_PARAM:
	          m_nCompression = m_fileData[nByteCount++] & 0xff;
	          // The fill-order byte is only present when the field is longer than 2 bytes, and it
	          // is stored as read (ResolveParameters adds 1).
	          m_nVAlign = m_fileData[nByteCount++] & 0xff;//7 to 4 bit abit 3 to 0
			  if(nLength > 2)
			  {
	            m_nFillOrder= m_fileData[nByteCount++] & 0xff;
			  }
	          break;
	        case IDE_SIZE_PARAM:
	          m_nBitsPerPixel =  m_fileData[nByteCount++] & 0xff;//1 byte actual depth
	          break;
	        case IDE_STRUCT_PARAM:
	          u8Temp = m_fileData[nByteCount++];//6 bytes
	          // Bit 7 of the flag byte selects subtractive colour, which later makes palette entry
	          // 0 black; bit 6 sets gray coding and is never cleared here.
	          if((u8Temp & 0x80) == 0x80)
	            m_bSubtractive = true;
	          else
	            m_bSubtractive = false;
	          
	          if((u8Temp & 64) == 64)
	            m_bGrayCode = true;

	          // Format byte, then two bytes and a third byte that are read but not kept, then bits
	          // per component; components 2 and 3 exist only when the field is longer than 6
	          // bytes.
	          m_nFormat = m_fileData[nByteCount++] & 0xff;
	          nTemp = m_fileData[nByteCount++] & 0xff;
	          nTemp1 = m_fileData[nByteCount++] & 0xff;
	          u8Temp = m_fileData[nByteCount++];
	          m_nBitsPerComp1 = m_fileData[nByteCount++] & 0xff;
			  if(nLength > 6)
			  {
				  m_nBitsPerComp2 = m_fileData[nByteCount++] & 0xff;
			      m_nBitsPerComp3 = m_fileData[nByteCount++] & 0xff;
			  }
	          break;
	        case IMAGE_DATA:
	          // Absolute offset of the payload; skipping it leaves the cursor on the next field,
	          // and the loop ends because the code is IMAGE_DATA.
	          m_nFilePointer = nDataStart + nByteCount;
	          nByteCount += nLength;
	          break;
	        default:
	          nByteCount += nLength;
	          break;
	      }
	    }
	    m_nLength = nLength;
	    m_nByteCount = nByteCount;
	    // Row bytes are the bit width rounded up, then padded to 4: width 1700 at 1 bit needs 212
	    // bytes plus a partial byte, so 213, then pad 3 makes 216, and height 2200 gives
	    // m_nUncompSize 475200.
	    m_nRowEnd = (m_nImgWidth * m_nBitsPerPixel) / 8;
	    if(((m_nImgWidth * m_nBitsPerPixel) % 8) != 0)
	      m_nRowEnd++;
	    if(m_nRowEnd % 4 != 0)
	      m_nPadAdd = 4 - (m_nRowEnd % 4);
	    else
	      m_nPadAdd = 0;
		int nRowPadEnd = m_nRowEnd + m_nPadAdd;
	    m_nUncompSize = nRowPadEnd * m_nImgHeight;
	    
	    if(m_nBitsPerPixel == 1 && m_bBWCreate)
	    {
			m_stBWActual = null;
			m_stBWActual = new BWCOUNTBMP[m_nImgHeight];
			for(int i = 0; i < m_nImgHeight; i++)
			{
				m_stBWActual[i] = new BWCOUNTBMP();
				m_stBWActual[i].pData = new DATA1();
			}
	    }
	  }

	  /**
	   * Same field grammar as ResolveIocaParameters, but over m_ImgData from index 0. IMAGE_DATA
	   * is left unskipped so m_nByteCount ends on its first payload byte, which GetCompData
	   * depends on. Any exception, such as reading past the array, is swallowed, leaving whatever
	   * fields were already set.
	   */
	  public void ResolveParameters()
	  {
	    boolean bExtFrmt = false;
	    int nIdeCode = 0;//2 bytes
	    int nLength = 0;//2 bytes
	    int nTemp = 0;//1 byte
	    float fResDivider = 1;
	    byte u8Temp = 0;
	    int nByteCount = 0;//4 bytes
	    m_nByteCount = 0;
	    nByteCount = 0;
		  try{
			  if(m_ImgData == null)
	      		return;
	    while(nIdeCode != IMAGE_DATA)
	    {
	      nIdeCode = 0;
	      bExtFrmt = false;
	      nIdeCode = m_ImgData[nByteCount++] & 0xff;
	      if(nIdeCode == 0xfe)
	      {
	         nIdeCode = 65024;
	         nIdeCode |= m_ImgData[nByteCount++] & 0xff;
	         bExtFrmt = true;
	      }
	      nLength = 0;
	      nLength = m_ImgData[nByteCount++] & 0xff;
	      if(bExtFrmt)
	      {
	        nLength = nLength << 8;
	        nLength |= m_ImgData[nByteCount++] & 0xff;
	      }
	      switch(nIdeCode)
	      {
	        case BEGIN_SEGMENT:
	          m_pchImgSegName = new byte [nLength + 1];
	          m_pchImgSegName[nLength] = 0;
	          System.arraycopy(m_ImgData,nByteCount, m_pchImgSegName, 0, nLength);
	          nByteCount += nLength;
	          break;

	        case BEGIN_IMG_CONTENT:
	          u8Temp = m_ImgData[nByteCount++];
	          break;
	        case IMG_SIZE_PARAM:
	          nTemp = m_ImgData[nByteCount++] & 0xff;
			  m_nXRes = m_ImgData[nByteCount++] & 0xff;
			  m_nXRes =  m_nXRes << 8;
			  m_nXRes |= m_ImgData[nByteCount++] & 0xff;
			  m_nYRes = m_ImgData[nByteCount++] & 0xff;
			  m_nYRes =  m_nYRes << 8;
			  m_nYRes |= m_ImgData[nByteCount++] & 0xff;
			  switch(nTemp)
			  {
				case 0:
					m_nXRes = (int)(m_nXRes * 3.937008F);
					m_nYRes = (int)(m_nYRes * 3.937008F);
					break;
				case 1:
					m_nXRes = m_nXRes * 10;
					m_nYRes = m_nYRes * 10;
					break;
				default:
					break;
			    }
			  // Java evaluates the operands left to right, so the high byte is read before the low
			  // byte.
			  m_nImgWidth = ((m_ImgData[nByteCount++] & 0xff) << 8) | m_ImgData[nByteCount++] & 0xff;//2 bytes = 0XFF00(65280) AND 0X00FF(255) Unsigned Short
	          m_nImgHeight = ((m_ImgData[nByteCount++] & 0xff) << 8) | m_ImgData[nByteCount++] & 0xff;
			  if(nTemp == 2)
				fResDivider = 10;
			  if(m_nXRes != 0)
			  {  
				if(nTemp == 2)
					m_fImageXRes = m_nXRes / fResDivider;
				else
					m_fImageXRes = m_nXRes * (float)2.54 / 100;
			  }
			  if(m_nYRes != 0)
			  {
				if(nTemp == 2)
					m_fImageYRes = m_nYRes / fResDivider;
				else
					m_fImageYRes = m_nYRes * (float)2.54 / 100;
			  }
	          break;
	        case IMG_ENCODE_PARAM:
	          m_nCompression = m_ImgData[nByteCount++] & 0xff;
	          m_nVAlign = m_ImgData[nByteCount++] & 0xff;//7 to 4 bit abit 3 to 0
			  if(nLength > 2)
	          {
	            m_nFillOrder= m_ImgData[nByteCount++] & 0xff;//7 to 4 bit abit 3 to 0
	            // Unlike the IOCA parser, the fill order is stored one higher than the byte read.
	            m_nFillOrder++;
	          }
	          break;
	        case IDE_SIZE_PARAM:
	          m_nBitsPerPixel =  m_ImgData[nByteCount++] & 0xff;//1 byte actual depth
	          break;
	        case IDE_STRUCT_PARAM:
	          u8Temp = m_ImgData[nByteCount++];//6 bytes
	          if((u8Temp & 0x80) > 0)
	            m_bSubtractive = true;
	          if((u8Temp & 64) > 0)
	            m_bGrayCode = true;

	          m_nFormat = m_ImgData[nByteCount++] & 0xff;
	          // Skips the three bytes that ResolveIocaParameters reads into temporaries.
	          nByteCount += 3;
	          m_nBitsPerComp1 = m_ImgData[nByteCount++] & 0xff;
	          if(nLength > 6)
	          {
	            m_nBitsPerComp2 = m_ImgData[nByteCount++] & 0xff;
	            m_nBitsPerComp3 = m_ImgData[nByteCount++] & 0xff;
	          }
	          break;
	        case IMAGE_DATA:
	          break;
	        default:
	          nByteCount += nLength;
	          break;
	      }
	    }

		m_nLength = nLength;
	    m_nByteCount = nByteCount;
		{
			int nBitsPerPixel = m_nBitsPerPixel;
			// JPEG data marked as 24 bits is sized as 8 bits per pixel here: width 1000 gives 1000
			// row bytes and no padding.
			if(m_nCompression == 131 && nBitsPerPixel == 24)
				nBitsPerPixel = 8;
			m_nRowEnd = (m_nImgWidth * nBitsPerPixel) / 8;
			if(((m_nImgWidth * nBitsPerPixel) % 8) > 0)
			{
				m_nRowEnd++;
			}
  
			if(m_nRowEnd % 4 > 0)
				m_nPadAdd = 4 - (m_nRowEnd % 4);
			else
				m_nPadAdd = 0;

			int nRowPadEnd = m_nRowEnd + m_nPadAdd;
			m_nUncompSize = nRowPadEnd * m_nImgHeight;
		}

		  }
		  catch (Exception e)
		  {

		  }
	  }

	/**
	 * Two passes over back-to-back IMAGE_DATA fields starting at m_nFilePointer: pass 0 adds the
	 * payload sizes to m_nCompSize, which must be 0 on entry, and pass 1 allocates m_u8CompData
	 * and copies each payload in order. After each payload a 2-byte code is read; IMAGE_DATA
	 * brings a 2-byte length and another round, and any other code ends the pass. When m_bIsIoca
	 * is false, 8 extra bytes after each payload are stepped over. Payloads of 8192 and 3000 give
	 * 11192 bytes, the second copied at index 8192.
	 */
	void GetIocaCompData()
	{
		int nPrstFilePointer = m_nFilePointer;
		int nBytesMove = nPrstFilePointer;
		int nLength = m_nLength;
		int nNextStart = 0;
		int index = 0;
		int nStartOffset = 0, nEndOffset = 0;
		for(int i =0 ; i < 2; i++)
		{
			if(i > 0)
			{
				m_u8CompData = new byte[m_nCompSize];
				nStartOffset = nBytesMove = nPrstFilePointer;
				nNextStart = nPrstFilePointer;
				nLength = m_nLength;
			}
			do
			{
				if(i > 0)
				{
					m_fileData = GetDownLoadedData(nNextStart,nNextStart+nLength);
					System.arraycopy(m_fileData,nByteCount,m_u8CompData,index,nLength);
					index += nLength;
					nBytesMove += nLength;
					if(!m_bIsIoca)
						nBytesMove = nBytesMove + 8;
				}
				else
				{
					nBytesMove += nLength;
					if(!m_bIsIoca)
							nBytesMove = nBytesMove + 8;
					m_nCompSize += nLength;
				}
				nStartOffset = nBytesMove;
				nEndOffset = nStartOffset + 2;
				m_fileData = GetDownLoadedData(nStartOffset,nEndOffset);
				int nTemp = 0;
				nTemp = 0;
				nTemp = m_fileData[nByteCount++] & 0xff;
				nTemp = nTemp << 8;
				nTemp = nTemp | m_fileData[nByteCount++] & 0xff;
				nBytesMove += 2;
				if(nTemp == IMAGE_DATA)
				{
					if(!m_bIsIoca)
						nNextStart = nNextStart + 8;

					nLength = 0;
					m_fileData = GetDownLoadedData(nBytesMove,nBytesMove+2);
					nLength = m_fileData[nByteCount++] & 0xff;
					nLength = nLength << 8;
					nLength = nLength | m_fileData[nByteCount++] & 0xff;
					
					nBytesMove += 2;
					nNextStart = nBytesMove;
				}
				else
				{
					break;
				}
			}while(true);
		}
	}
  
	/**
	 * Describes the whole image as one strip of m_nCompSize bytes in an IFDBLOCK, builds r/g/b
	 * palettes by depth and format, and creates bi with a matching IndexColorModel. Below 24 bits
	 * the decoders write into the raster's own byte array, so decoding fills bi directly.
	 * Afterwards the Attribs size is scaled so X and Y resolution match, and bi is stretched when
	 * they differ.
	 */
	public void DecompIoca() throws Exception
	{
		Attribs = new IFDBLOCK();
		Attribs.nImageWidth = m_nImgWidth;
		Attribs.nImageHeight = m_nImgHeight;
		Attribs.nRowsPerStrip = m_nImgHeight;
		Attribs.nCompression = m_nCompression;
		m_nActualDepth = m_nBitsPerPixel;
		Attribs.nBitsPerPixel = m_nBitsPerPixel;
		Attribs.nFormat = m_nFormat;
		Attribs.nPadAdd = m_nPadAdd;
		Attribs.nRowEnd = m_nRowEnd;
		Attribs.nStripByteCount = new int [1];
		Attribs.nStripStart = new int[1];
		Attribs.nStripStart[0] = 0;
		Attribs.nStripByteCount[0] = m_nCompSize;
		Attribs.nFillOrder = m_nFillOrder;
		Attribs.unXRes = (int)(m_fImageXRes + 0.5);
		Attribs.unYRes = (int)(m_fImageYRes + 0.5);
		colorTable = new ColorTable();
		// One palette entry per pixel value: 2 for 1 bit, 16 for 4 bits, 256 for 8 bits; deeper
		// images get a single placeholder entry.
		int nTotColors = 1<<m_nBitsPerPixel;
		if(m_nBitsPerPixel > 8)
			nTotColors = 1;
		colorTable.colorValue = new int[nTotColors];


		r = new byte[nTotColors];
		g = new byte[nTotColors];
		b = new byte[nTotColors];

		// 8-bit JPEG data gets a gray ramp where entry n is (n,n,n).
		if(m_nActualDepth == 8 && Attribs.nCompression == 131)
		{
			for(int nIndex = 0; nIndex < 256; nIndex++)
			{
				colorTable.colorValue[nIndex] = 255 << 24 | nIndex << 16 | nIndex << 8 | nIndex;
				r[nIndex] = (byte)nIndex;
				g[nIndex] = (byte)nIndex;
				b[nIndex] = (byte)nIndex;
			}
		}
		if(Attribs.nCompression != 131)
		{
			// nIndex is the entry painted black: 1 by default, 0 for subtractive data.
			int nIndex  = 1; 
			if(m_bSubtractive)
				nIndex=0; //0 = black
			if(m_nBitsPerPixel == 1)
			{
				// In AFP mode entry 0 always ends up white and entry 1 black, whatever the
				// subtractive flag: with nIndex 0, entry 0 is first set to 0 and then overwritten
				// with 255, while entry 1 keeps the array's default zeros.
				if(m_bIsAfp)
				{
					colorTable.colorValue[nIndex] = 0xffff0000;
					r[nIndex] = 0;
					g[nIndex] = 0;
					b[nIndex] = 0;
					r[0] = (byte)255;
					g[0] = (byte)255;
					b[0] = (byte)255;
				}
				else
				{
					r[1-nIndex] = (byte)255;
					g[1-nIndex] = (byte)255;
					b[1-nIndex] = (byte)255;
					colorTable.colorValue[nIndex] = 0xff000000;
				}
				colorTable.colorValue[1-nIndex] = 0xffffffff;

			}
			if(m_nBitsPerPixel == 4)
			{
				// u8Index maps gray level i to a palette entry; it is the identity unless gray
				// coding is set, in which case the table below reorders it, so level 2 goes to
				// entry 3 and level 8 to entry 12.
				byte[] u8Index = new byte[16];
				byte nIndex1 = 0;
				for(nIndex1 = 0; nIndex1 < 16; nIndex1++)
					u8Index[nIndex1] = nIndex1;

				if(m_bGrayCode)
				{
					u8Index[0] = 0;
					u8Index[1] = 1;
					u8Index[2] = 3;
					u8Index[3] = 2;
					u8Index[4] = 6;
					u8Index[5] = 7;
					u8Index[6] = 5;
					u8Index[7] = 4;
					u8Index[8] = 12;
					u8Index[9] = 13;
					u8Index[10] = 15;
					u8Index[11] = 14;
					u8Index[12] = 10;
					u8Index[13] = 11;
					u8Index[14] = 9;
					u8Index[15] = 8;
				}
				if(m_bIsAfp)
				{
					if(m_bGrayCode)
					{
						for(int i = 0; i < 16; i++)
						{
							r[i] = (byte)((255.0 * i / 15.0) + 0.5);
							g[i] = (byte)((255.0 * i / 15.0) + 0.5);
							b[i] = (byte)((255.0 * i / 15.0) + 0.5);
						}
					}
					else
					{
						for(int i = 0; i < 16; i++)
						{
							r[u8Index[i]] = (byte)((255.0 * i / 15.0) + 0.5);
							g[i] = (byte)((255.0 * i / 15.0) + 0.5);
							b[i] = (byte)((255.0 * i / 15.0) + 0.5);
						}
					}
				}
				else
				{
					for(int i = 0; i < 16; i++)
					{
						// Levels are spread evenly over 0..255 and rounded: level 1 is 17, level 8
						// is 136, level 15 is 255.
						byte u8Temp = (byte)((255.0 * i / 15.0) + 0.5);
						g[u8Index[i]] = u8Temp;
						r[u8Index[i]] = u8Temp;
						b[u8Index[i]] = u8Temp;
					}
				}
			}
			// Only formats 2 and 18 get the 8-bit gray ramp here.
			if(m_nBitsPerPixel == 8 && (m_nFormat == 2 || m_nFormat == 18))
			{
				for(short nIndex2 = 0; nIndex2 < 256; nIndex2++)
				{
					colorTable.colorValue[nIndex2] = 255 << 24 | nIndex2 << 16 | nIndex2 << 8 | nIndex2;
					r[nIndex2] = (byte)nIndex2;
					g[nIndex2] = (byte)nIndex2;
					b[nIndex2] = (byte)nIndex2;
				}
			}
		}
		double Scalex = 1.0;
		double Scaley = 1.0;
		switch(Attribs.nBitsPerPixel)
		{
			case 1 : m_ICM = new	IndexColorModel(1, 2, r, g, b);
			bi = new BufferedImage(Attribs.nImageWidth,Attribs.nImageHeight, BufferedImage.TYPE_BYTE_BINARY,m_ICM);
			break;
			// r and b are passed in swapped order, which changes nothing for these palettes
			// because all three arrays hold the same values.
			case 4 : m_ICM = new	IndexColorModel(4, 16, b, g, r);
			bi = new BufferedImage(	Attribs.nImageWidth,Attribs.nImageHeight,BufferedImage.TYPE_BYTE_INDEXED,m_ICM);
			break;
			case 8 : m_ICM = new	IndexColorModel(8, 256, b, g, r);
			bi = new BufferedImage(	Attribs.nImageWidth,Attribs.nImageHeight, BufferedImage.TYPE_BYTE_INDEXED, m_ICM);
			break;
		}

		Attribs.ICM = m_ICM;

		isFastCOnversion = checkSuppotedCompression(m_nCompression,nFileType,format);

		// For depths below 24 the decoder output buffer is the raster's backing array, so writes
		// into pu8ImageData show up in bi.
		if(Attribs.nBitsPerPixel < 24)
		{
			Attribs.pu8ImageData = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
		}

		switch(Attribs.nCompression)
		{
			case NO_COMPRESSION :
				if(Attribs.nBitsPerPixel < 24)
				{
					// Uncompressed rows are copied into the raster; 24-bit data is copied into a
					// new array instead and bi is not touched.
					DecompUncompress(m_u8CompData, Attribs);
				}
				else
				{
					Attribs.pu8ImageData = new byte[m_u8CompData.length]; 
					System.arraycopy(m_u8CompData, 0, Attribs.pu8ImageData, 0, m_u8CompData.length);
				}
				break;

			case IBM_MMR_COMPRESSION:
			case G4_MMR_COMP:
				CG4Compress G4Decomp  = new CG4Compress();
				Attribs.bBWCreate = m_bBWCreate;
				G4Decomp.G4Decompress(m_u8CompData, Attribs, 0,0, Scalex, Scaley,false,null,null);
				break;

			case ABIC_COMPRESSION :
			case CONCATENATE_ABIC :
				Attribs.nStripByteCount[0] = m_nCompSize;
				MSAbic stAbic = new MSAbic();
				stAbic.Decompress(m_u8CompData, Attribs);
				break;

			case G3_1D_COMPRESSION:
			{
				CG3_1D_Decomp Decomp  = new CG3_1D_Decomp();
				Attribs.bBWCreate = m_bBWCreate;
				Attribs.nFillBits = 0;
				Attribs.nPlanarConfig = 1;
				Decomp.G3_1D_Decompress(m_u8CompData, Attribs, 0,0 , Scalex, Scaley,false,null,null,false);
				break;
			}
			case JPEG_COMPRESSION:
			{
			// arithmetic-coded data is decoded directly
			ArithmeticImageDecoder j1 = new ArithmeticImageDecoder(m_u8CompData,m_nFormat);
			// The arithmetic decoder is tried first; only when it reports success are its pixels
			// used, otherwise the code below decodes through an image producer.
			boolean isArith = j1.decode();
			if(isArith)
			{
				Attribs.pu8ImageData = j1.pixelData;
				if(j1.componentCount == 1)
				{
					byte[] grayRamp = new byte[256];
					for(int i =0; i<256; i++)
						grayRamp[i] = (byte) i;
					Attribs.ICM = new IndexColorModel(8, 256, grayRamp, grayRamp, grayRamp);
					bi = getBufferedImage(Attribs.nImageWidth,Attribs.nImageHeight, Attribs.nBitsPerPixel, Attribs.ICM);
					byte[] data = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
					System.arraycopy(Attribs.pu8ImageData, 0, data, 0, Math.min(data.length, Attribs.pu8ImageData.length));
				}
				else
				{
					Attribs.pu8ImageData = j1.pixelData;

					int length = Attribs.pu8ImageData.length;
					// For format 2 the first and third byte of every 3-byte pixel are swapped:
					// (10,20,30) becomes (30,20,10).
					if(m_nFormat == 2)
						for(int i = 0; i<length-2; i+=3)
						{
							byte temp = Attribs.pu8ImageData[i+2];
							Attribs.pu8ImageData[i+2] = Attribs.pu8ImageData[i];
							Attribs.pu8ImageData[i] = temp;
						}
				}
				break;
			}                   

			// otherwise the data is decoded as a standard image
			int nWidth,nHeight;
			Image img =null;
			MSConsumer ic = new MSConsumer(true);

			img = null;
			
			// The fallback decoder obtains an Image from the compressed bytes, feeds it to an
			// MSConsumer and sleeps 100 ms at a time until the consumer reports all data
			// delivered; the consumer's image then replaces bi.
			ImageThread t = new ImageThread();
			t.start();
			if(t.m_isException) throw new MSTViewerException(t.m_Exception.getMessage(),t.m_Exception);
			
			img = t.getImage(m_u8CompData);
			try
			{
				img.getSource().startProduction(ic);

				while(!ic.isDataDone)
				{
					try
					{
						Thread.currentThread();
						Thread.sleep(100);
					}catch(Throwable exp)
					{
					}
				}
				
			}catch(Throwable exp)
			{
			}

			bi = ic.m_BufImage;
			nWidth = bi.getWidth();
			nHeight = bi.getHeight();
			Attribs.nWidth = nWidth;
			Attribs.nHeight = nHeight;


			// 24-bit results are unpacked from packed ints into 3 bytes per pixel: 0x00112233
			// gives 11 22 33, or 33 22 11 when the format is 2.
			if(Attribs.nBitsPerPixel == 24)
			{
				int[] dataI = ((DataBufferInt)bi.getRaster().getDataBuffer()).getData();						
				Attribs.pu8ImageData = new byte[dataI.length * 3];

				int ii = 0;
				if(m_nFormat != 2)
					for(int w = 0; w < dataI.length; w++)
					{
						Attribs.pu8ImageData[ii++] = (byte)((dataI[w] & 0x00FF0000) >> 16); 
						Attribs.pu8ImageData[ii++] = (byte)((dataI[w] & 0x0000FF00) >> 8);
						Attribs.pu8ImageData[ii++] = (byte)(dataI[w] & 0x000000FF);
					}
				else
					for(int w = 0; w < dataI.length; w++)
					{
						Attribs.pu8ImageData[ii++] = (byte)(dataI[w] & 0x000000FF); 
						Attribs.pu8ImageData[ii++] = (byte)((dataI[w] & 0x0000FF00) >> 8);
						Attribs.pu8ImageData[ii++] = (byte)((dataI[w] & 0x00FF0000) >> 16);
					}
			}
			else
			{
				Attribs.ICM = m_ICM;

				byte[] dataI = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();						
				Attribs.pu8ImageData = dataI;
			}
		}
			break;
		}//switch

		// Compressed images get the lower-resolution axis scaled up to match the other: X 200 and
		// Y 100 give Scaley 2.0, doubling the height; X 100 and Y 200 give Scalex 2.0. A zero
		// resolution leaves the scale at 1.
		if(Attribs.nCompression != NO_COMPRESSION)
		{
			if(m_fImageXRes < m_fImageYRes)
			{
				if(m_fImageXRes != 0)
					Scalex = 1.0 * m_fImageYRes / m_fImageXRes;
			}
			else
			{
				if(m_fImageYRes != 0)
					Scaley = 1.0 * m_fImageXRes / m_fImageYRes;
			}
			Attribs.nImageWidth = (int)Math.abs((float)m_nImgWidth * Scalex+0.5);
			Attribs.nImageHeight = (int)(Math.abs((float)m_nImgHeight) * Scaley+0.5);
		}

		// Uncompressed images keep their original Attribs size, so when their resolutions differ
		// the stretch targets the same dimensions.
		Stretch stretch = new Stretch();
		if(m_fImageXRes != m_fImageYRes && bi != null)
		{
			bi = stretch.StretchImage_invert(bi,Attribs.nImageWidth,Attribs.nImageHeight);
		}
	}

	int count = -1;

	/**
	 * Only depth 8 gets an indexed image with the supplied palette; any other depth gets a
	 * TYPE_INT_RGB image and the palette is ignored.
	 */
	private BufferedImage getBufferedImage(int nWidth, int nHeight,int nColorDepth, IndexColorModel ICM)
	{
		BufferedImage m_img = null;

		if(nColorDepth != 8)
		{
			m_img = new BufferedImage(nWidth,nHeight,BufferedImage.TYPE_INT_RGB);
		}
		else
		{
			m_img = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_BYTE_INDEXED, ICM);
		}
		return m_img;
	}

	/**
	 * Copies whole rows of nRowEnd bytes from the strip to the output, with both sides packed and
	 * no padding skipped. The row count is the smallest of rows per strip and the number of full
	 * rows each buffer holds: row size 213, a 2000-byte strip and 100 rows per strip copy 9 rows.
	 * A null buffer or a non-positive row size copies nothing.
	 */
	public void DecompUncompress(byte pu8Strip[], IFDBLOCK stAttribs)
	{
		byte pu8UncompBuf[] = stAttribs.pu8ImageData;
		int nRowsPerStrip = stAttribs.nRowsPerStrip;
		int nRowEnd = stAttribs.nRowEnd;
		int nPadAdd = stAttribs.nPadAdd;

		int nUncompByteCount = 0;
		int nCompByteCount = 0;

		if(pu8Strip == null || pu8UncompBuf == null || nRowEnd <= 0)
			return;
		int nRows = Math.min(nRowsPerStrip, Math.min(pu8Strip.length / nRowEnd, pu8UncompBuf.length / nRowEnd));

		for(int i = 0; i < nRows; i++)
		{
			for(int j = 0; j < nRowEnd; j++)
				pu8UncompBuf[nUncompByteCount++] = pu8Strip[nCompByteCount++];
		}	
	}

	/**
	 * Same routing as DecompressIoca, except that the non-IOCA path decodes with decompIocaData,
	 * and exceptions are not rewrapped.
	 */
	public void DecompressIocaFile(FileDownLoad fileDwnLoad,boolean bSearchWord,boolean bIsIoca,int nIPDPos) throws Exception
	{
		fileDownLoad = fileDwnLoad;
		m_bBWCreate = true;
		m_bIsIoca = bIsIoca;
		m_nCompSize = 0;
		m_nIPDPos = nIPDPos;
		if(!bIsIoca)
		{
			m_nIPDPos = nIPDPos;
			GetImgData();
			ResolveParameters();
			GetCompData();
			decompIocaData();
		}
		else
		{
			ResolveIocaParameters();
			GetIocaCompData();
			DecompIoca();
		}
	}

	/**
	 * Drops the input, intermediate and palette buffers; bi and Attribs are kept, so getImage
	 * still returns the decoded image afterwards.
	 */
	public void releaseAll()
	{
		m_fileData = null;
		m_ImgData = null;
		m_unCompData = null;
		m_u8CompData = null;
		m_chImgSegName = null;
		m_pchImgSegName = null;
		r = null;
		g = null;
		b = null;
		m_ICM = null;
	}

	/**
	 * Follows the same palette and image setup as DecompIoca, with these differences: 24-bit gets
	 * a TYPE_3BYTE_BGR image; when checkSuppotedCompression reports fast conversion the compressed
	 * bytes themselves become pu8ImageData; only uncompressed, ABIC and JPEG codes have decoders
	 * here, so other codes leave the image untouched; the JPEG fallback uses ImageIO; and no
	 * resolution stretch is done.
	 */
	public void decompIocaData() throws Exception
	{
		Attribs = new IFDBLOCK();
		Attribs.nImageWidth = m_nImgWidth;
		Attribs.nImageHeight = m_nImgHeight;
		Attribs.nRowsPerStrip = m_nImgHeight;
		Attribs.nCompression = m_nCompression;
		m_nActualDepth = m_nBitsPerPixel;
		Attribs.nBitsPerPixel = m_nBitsPerPixel;
		Attribs.nFormat = m_nFormat;
		Attribs.nPadAdd = m_nPadAdd;
		Attribs.nRowEnd = m_nRowEnd;
		Attribs.nStripByteCount = new int [1];
		Attribs.nStripStart = new int[1];
		Attribs.nStripStart[0] = 0;
		Attribs.nStripByteCount[0] = m_nCompSize;
		Attribs.nFillOrder = m_nFillOrder;
		Attribs.unXRes = (int)(m_fImageXRes + 0.5);
		Attribs.unYRes = (int)(m_fImageYRes + 0.5);
		colorTable = new ColorTable();
		int nTotColors = 1<<m_nBitsPerPixel;
		if(m_nBitsPerPixel > 8)
			nTotColors = 1;
		colorTable.colorValue = new int[nTotColors];


		r = new byte[nTotColors];
		g = new byte[nTotColors];
		b = new byte[nTotColors];

		if(m_nActualDepth == 8 && Attribs.nCompression == 131)
		{
			for(int nIndex = 0; nIndex < 256; nIndex++)
			{
				colorTable.colorValue[nIndex] = 255 << 24 | nIndex << 16 | nIndex << 8 | nIndex;
				r[nIndex] = (byte)nIndex;
				g[nIndex] = (byte)nIndex;
				b[nIndex] = (byte)nIndex;
			}
		}
		if(Attribs.nCompression != 131)
		{
			int nIndex  = 1; 
			if(m_bSubtractive)
				nIndex=0; //0 = black
			if(m_nBitsPerPixel == 1)
			{
				if(m_bIsAfp)
				{
					colorTable.colorValue[nIndex] = 0xffff0000;
					r[nIndex] = 0;
					g[nIndex] = 0;
					b[nIndex] = 0;
					r[0] = (byte)255;
					g[0] = (byte)255;
					b[0] = (byte)255;
				}
				else
				{
					r[1-nIndex] = (byte)255;
					g[1-nIndex] = (byte)255;
					b[1-nIndex] = (byte)255;
					colorTable.colorValue[nIndex] = 0xff000000;
				}
				colorTable.colorValue[1-nIndex] = 0xffffffff;

			}
			if(m_nBitsPerPixel == 4)
			{
				byte[] u8Index = new byte[16];
				byte nIndex1 = 0;
				for(nIndex1 = 0; nIndex1 < 16; nIndex1++)
					u8Index[nIndex1] = nIndex1;

				if(m_bGrayCode)
				{
					u8Index[0] = 0;
					u8Index[1] = 1;
					u8Index[2] = 3;
					u8Index[3] = 2;
					u8Index[4] = 6;
					u8Index[5] = 7;
					u8Index[6] = 5;
					u8Index[7] = 4;
					u8Index[8] = 12;
					u8Index[9] = 13;
					u8Index[10] = 15;
					u8Index[11] = 14;
					u8Index[12] = 10;
					u8Index[13] = 11;
					u8Index[14] = 9;
					u8Index[15] = 8;
				}
				if(m_bIsAfp)
				{
					if(m_bGrayCode)
					{
						for(int i = 0; i < 16; i++)
						{
							r[i] = (byte)((255.0 * i / 15.0) + 0.5);
							g[i] = (byte)((255.0 * i / 15.0) + 0.5);
							b[i] = (byte)((255.0 * i / 15.0) + 0.5);
						}
					}
					else
					{
						for(int i = 0; i < 16; i++)
						{
							r[u8Index[i]] = (byte)((255.0 * i / 15.0) + 0.5);
							g[i] = (byte)((255.0 * i / 15.0) + 0.5);
							b[i] = (byte)((255.0 * i / 15.0) + 0.5);
						}
					}
				}
				else
				{
					for(int i = 0; i < 16; i++)
					{
						byte u8Temp = (byte)((255.0 * i / 15.0) + 0.5);
						g[u8Index[i]] = u8Temp;
						r[u8Index[i]] = u8Temp;
						b[u8Index[i]] = u8Temp;
					}
				}
			}
			if(m_nBitsPerPixel == 8 && (m_nFormat == 2 || m_nFormat == 18))
			{
				for(short nIndex2 = 0; nIndex2 < 256; nIndex2++)
				{
					colorTable.colorValue[nIndex2] = 255 << 24 | nIndex2 << 16 | nIndex2 << 8 | nIndex2;
					r[nIndex2] = (byte)nIndex2;
					g[nIndex2] = (byte)nIndex2;
					b[nIndex2] = (byte)nIndex2;
				}
			}
		}
		double Scalex = 1.0;
		double Scaley = 1.0;
		switch(Attribs.nBitsPerPixel)
		{
			case 1 : m_ICM = new	IndexColorModel(1, 2, r, g, b);
			bi = new BufferedImage(Attribs.nImageWidth,Attribs.nImageHeight, BufferedImage.TYPE_BYTE_BINARY,m_ICM);
			break;
			case 4 : m_ICM = new	IndexColorModel(4, 16, b, g, r);
			bi = new BufferedImage(	Attribs.nImageWidth,Attribs.nImageHeight,BufferedImage.TYPE_BYTE_INDEXED,m_ICM);
			break;
			case 8 : m_ICM = new	IndexColorModel(8, 256, b, g, r);
			bi = new BufferedImage(	Attribs.nImageWidth,Attribs.nImageHeight, BufferedImage.TYPE_BYTE_INDEXED, m_ICM);
			break;
			case 24 : bi = new BufferedImage(Attribs.nImageWidth,Attribs.nImageHeight, BufferedImage.TYPE_3BYTE_BGR);
			break;
		}

		isFastCOnversion = checkSuppotedCompression(m_nCompression,nFileType,format);

		Attribs.ICM = m_ICM;

		// With fast conversion the output buffer is the compressed data itself rather than the
		// raster, so decoders writing into pu8ImageData do not fill bi.
		if(Attribs.nBitsPerPixel < 24)
		{
			if(isFastCOnversion)
				Attribs.pu8ImageData = m_u8CompData;
			else
				Attribs.pu8ImageData = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();;
		}
		else
		{
			if(isFastCOnversion)
				Attribs.pu8ImageData = m_u8CompData;
			else
				Attribs.pu8ImageData = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();;
		}

		switch(Attribs.nCompression)
		{
			case NO_COMPRESSION :
				if(Attribs.nBitsPerPixel < 24)
				{
					DecompUncompress(m_u8CompData, Attribs);
				}
				else
				{
					Attribs.pu8ImageData = new byte[m_u8CompData.length]; 
					System.arraycopy(m_u8CompData, 0, Attribs.pu8ImageData, 0, m_u8CompData.length);
				}
				break;

			case ABIC_COMPRESSION :
			case CONCATENATE_ABIC :
				Attribs.nStripByteCount[0] = m_nCompSize;
				MSAbic stAbic = new MSAbic();
				stAbic.Decompress(m_u8CompData, Attribs);
				break;

			case JPEG_COMPRESSION:
			{
			ArithmeticImageDecoder j1 = new ArithmeticImageDecoder(m_u8CompData,m_nFormat);
			boolean isArith = j1.decode();
			if(isArith)
			{
				Attribs.pu8ImageData = j1.pixelData;
				if(j1.componentCount == 1)
				{
					byte[] grayRamp = new byte[256];
					for(int i =0; i<256; i++)
						grayRamp[i] = (byte) i;
					Attribs.ICM = new IndexColorModel(8, 256, grayRamp, grayRamp, grayRamp);
					bi = getBufferedImage(Attribs.nImageWidth,Attribs.nImageHeight, Attribs.nBitsPerPixel, Attribs.ICM);
					byte[] data = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
					System.arraycopy(Attribs.pu8ImageData, 0, data, 0, Math.min(data.length, Attribs.pu8ImageData.length));
				}
				else
				{
					Attribs.pu8ImageData = j1.pixelData;

					int length = Attribs.pu8ImageData.length;
					if(m_nFormat == 2)
						for(int i = 0; i<length-2; i+=3)
						{
							byte temp = Attribs.pu8ImageData[i+2];
							Attribs.pu8ImageData[i+2] = Attribs.pu8ImageData[i];
							Attribs.pu8ImageData[i] = temp;
						}
				}
				break;
			}                   


	    // otherwise the data is decoded as a standard image
	    int nWidth,nHeight;
	    Image img =null;

		// Fallback decoding goes through ImageIO, and the result replaces bi.
		ByteArrayInputStream buf = new ByteArrayInputStream(m_u8CompData);
		bi = ImageIO.read(buf);
		buf.close();
		nWidth = bi.getWidth();
		nHeight = bi.getHeight();
		Attribs.nWidth = nWidth;
		Attribs.nHeight = nHeight;

		Attribs.ICM = m_ICM;
		// Reduces to: not fast conversion, or 24 bits per pixel; in those cases the decoded
		// image's bytes become the output, which requires its raster to be byte-backed.
		if((!isFastCOnversion || Attribs.nBitsPerPixel == 24 && isFastCOnversion ))
		{
			byte[] dataI = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();						
			Attribs.pu8ImageData = dataI;
				}
			}
			break;

		}//switch
	}

}
