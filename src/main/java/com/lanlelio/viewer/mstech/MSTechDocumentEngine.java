package com.lanlelio.viewer.mstech;
import java.awt.Graphics;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

/** This class when has viewable document object and Document engine callbacks
 *   handle to pass events occured related to this document respected through
 *   internal callbacks.
 *
 *
 */
public class MSTechDocumentEngine
{
	public MSModca ob1=null;
	public MSTiff ob2 = null;
	public Graphics m_Graphics;
	public boolean m_isGraphics;
	public static String encoding;
   /** Engine callbacks for this Document Engine */
    public MSTDocumentEngineCallbacks mstEngineCallback = null;
   /** Document file path when  load of document take only document stream this will be null.
    *  It may be "" or null. Some times documents like ASCII may depends on this Document path or
    *  location
    */
    public String filePath = null;
    private boolean allowUnMasking = true;
	public static boolean m_chinese=false; //THis is a static var always it is common.. Be careful in Case of doc viewer
	int nPrevFileType = 0;
	int nPrevResolution = 0;
	boolean isWritingDocument = false;
    MSTDocumentEngineCallbacks enginecallbacks;
	public static boolean IsMemInit = false;
	public static boolean m_bIwpmStopAtEdt = false;

	boolean m_bIsTextFile = false;
	Properties mProperties = null;
	Properties Engineproperties = null;
	int m_nMaxWidth = 2400;
	int m_nMaxHeight = 2400;
	int m_nPageNo;
	int resolutionUNIT = 0;
	public boolean documentModified;
	ImageThread m_ImageThread = new ImageThread();
    /**
     * GetFileType also returns 4 for DCX and 5 for PCX, which have no named constant. A new format
     * code must not reuse 4, 5 or any value below.
     */
    static final int TIFF_FORMAT = 2;
    static final int BMP_FORMAT = 1;
    static final int JPEG_FORMAT = 8;
    static final int MODCA_FORMAT = 3;
    static final int GIF_FORMAT = 7;
    static final int ASCII_FORMAT = 6;
    static final int PNG_FORMAT = 11;
    static final int WBMP_FORMAT = 0xc;
    static final int PGM_FORMAT = 0xe;
    static final int PPM_FORMAT = 0x10;
    static final int PDF_FORMAT = 0x79;

    static final int G4_COMPRESSION = 1;
    static final int HUFFMAN_COMPRESSION = 2;
    static final int G3_COMPRESSION = 3;
    static final int JPEG_COMPRESSION = 4;
    static final int PACKEDBITS = 5;
    static final int RLE8_COMPRESSION = 6;
    static final int RLE4_COMPRESSION = 7;
    static final int UNCOMPRESSED = 8;
    static final int LZW_COMPRESSION = 9;
    static final int MMR_COMPRESSION = 10;

    static final int DEFAULT_G4_COMPRESSION = 130;
    static final int DEFAULT_G3_HUFFMAN_COMPRESSION = 128;
    static final int DEFAULT_JPEG_COMPRESSION = 131;
    static final int DEFAULT_G3_COMPRESSION = 129;
    static final int DEFAULT_UNCOMPRESSED = 11;

    static int TIFF_1BIT_COMPRESSION = 1;
    static int TIFF_4BIT_COMPRESSION = 5;
    static int TIFF_8BIT_COMPRESSION = 9;
    static int TIFF_24BIT_COMPRESSION = 4;
    static int TIFF_GRAY_COMPRESSION = 4;
    static int MODCA_1BIT_COMPRESSION = 1;
    static int MODCA_24BIT_COMPRESSION = 4;
    static int MODCA_GRAY_COMPRESSION = 4;
    static int BMP_1BIT_COMPRESSION = 8;
    static int BMP_4BIT_COMPRESSION = 7;
    static int BMP_8BIT_COMPRESSION = 6;
    static int BMP_24BIT_COMPRESSION = 8;

    public static boolean isFastCOnversion = false;

    public static int nFileType;
    public static int format;
    public static int finalPDFWidth = 0;
	public static int finalPDFHeight = 0;
   /**
    * Default Constructor
	*  Init static members
    */
	public MSTechDocumentEngine()
	{
		// Unsynchronized fast path. InitMemManageClasses rechecks the flag under its lock.
		if (!IsMemInit)
			InitMemManageClasses();
		// Reading this static field makes the JVM initialize CLZWRLEDecomp now, unless the field
		// is a compile-time constant. The value itself is unused.
		boolean temp = CLZWRLEDecomp.IsBitToIntIni;
	}

	public void setFilePath(String path) {
		try{
		   // Keeps the directory prefix with its trailing separator, for example "/docs/a.tif"
		   // becomes "/docs/". On a null path the exception is swallowed and filePath is left
		   // unchanged.
		   File file = new File(path);
		   int index = path.lastIndexOf(file.getName());
		   filePath = path.substring(0,index);
		}catch(Exception e){
		}
	}

	static synchronized void InitMemManageClasses()
	{
		if(IsMemInit)
			return;
		MERGE.CreateColorModels();
		// The flag is set before loadUnsupportedData runs, so if that call throws, initialization
		// is not retried.
		IsMemInit = true;
	 	usBmp.loadUnsupportedData();
	}

	public Object loadDocument(InputStream partStream, int numberOfParts,
					 String mimeType, InputStream annotationStream,
					 InputStream resourceStream) throws MSTViewerException
    {
        Object tempDocobj=null;

		try {
			// Delegates with docMimeType "abc" and the platform default encoding. The code below
			// runs only if that call throws IOException.
			tempDocobj = loadDocument(partStream, numberOfParts, mimeType, "abc", annotationStream, resourceStream, new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding());
			return tempDocobj;
		}catch(IOException wee) {
			Document Docobj = null;
			 if (partStream == null)
				throw new MSTViewerException("Null Document Stream");

			if (numberOfParts <= 0)
				throw new MSTViewerException("Invalid Number of parts");

			try {
				Docobj = new Document();
				Docobj.Mimetype = mimeType;
				Docobj.nNumParts = numberOfParts;
				Docobj.nTotPagesInFiles = null;
				Docobj.nTotPagesInFiles = new int[numberOfParts];
				Docobj.PartObjects = new Object[numberOfParts];
				Docobj.PartStreams = null;
				Docobj.PartStreams = new InputStream[numberOfParts];
				Docobj.PartStreams[0] = partStream;
				Docobj.fileDownLoad = new FileDownLoad[numberOfParts];
				Docobj.pages = new Vector();
				Docobj.StreamFile = new StreamingFile[numberOfParts];

				this.OurLoadDocument(Docobj,
							partStream,
							numberOfParts,
							0,
							mimeType,
							annotationStream,
							resourceStream);
			}
			catch (Exception ae) {
				throw new MSTViewerException (ae.getMessage(), ae);
			}
			catch (Throwable ee) {
				// Errors from loading are rethrown as the memory error recorded by the first
				// part's download.
				throw Docobj.fileDownLoad[0].m_MemoryError;
			}
			// A download that ran out of memory reports it through this flag rather than by
			// throwing.
			if (Docobj.fileDownLoad[0].outOfMemory) {
				throw Docobj.fileDownLoad[0].m_MemoryError;
			}
			if (Docobj.fileDownLoad[0].m_isException) {
				throw new MSTViewerException ("Exception in downloading part", Docobj.fileDownLoad[0].m_Exception);
			}
			if (Docobj.StreamFile[0].m_isException) {
				throw new MSTViewerException ("Exception in reading file", Docobj.StreamFile[0].m_Exception);
			}
			return Docobj;
		}
	}

	public Object loadDocument(InputStream partStream, int numberOfParts, int nPartSize,
					 String mimeType, InputStream annotationStream,
					 InputStream resourceStream) throws MSTViewerException
    {
        Object tempDocobj=null;

		try {
			// nPartSize reaches OurLoadDocument only on the IOException path; the delegated call
			// does not take it.
			tempDocobj = loadDocument(partStream, numberOfParts, mimeType, "abc", annotationStream, resourceStream, new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding());
			return tempDocobj;
		}catch(IOException wee) {

			Document Docobj = null;
			 if (partStream == null) {
				NullPointerException NPE = new NullPointerException("Null Document Stream");
				throw new MSTViewerException(NPE.getMessage(), NPE);
			 }
			if (numberOfParts <= 0)
				throw new MSTViewerException("Invalid Number of parts");

			try {
				Docobj = new Document();
				Docobj.Mimetype = mimeType;
				Docobj.nNumParts = numberOfParts;
				Docobj.nTotPagesInFiles = new int[numberOfParts];
				Docobj.PartObjects = new Object[numberOfParts];
				Docobj.PartStreams = new InputStream[numberOfParts];
				Docobj.fileDownLoad = new FileDownLoad[numberOfParts];
				Docobj.pages = new Vector();
				Docobj.StreamFile = new StreamingFile[numberOfParts];
				Docobj.PartStreams[0] = partStream;

			this.OurLoadDocument(Docobj,
							partStream,
							numberOfParts,
							nPartSize,
							mimeType,
							annotationStream,
							resourceStream);
			}
			catch (Exception ae) {
					throw new MSTViewerException (ae.getMessage(), ae);
			}
			catch (Throwable ee) {
				throw Docobj.fileDownLoad[0].m_MemoryError;
			}

			if (Docobj.fileDownLoad[0].m_isException) {
				throw new MSTViewerException ("Exception in downloading part", Docobj.fileDownLoad[0].m_Exception);
			}
			if (Docobj.StreamFile[0].m_isException) {
				throw new MSTViewerException ("Exception in reading file", Docobj.StreamFile[0].m_Exception);
			}
		return Docobj;
		}
	}

	public Object loadDocument(InputStream partStream, int numberOfParts,
				  String partMimeType, String docMimeType,
				  InputStream annotationStream, InputStream resourceStream, String firstPartEncoding) throws java.io.IOException
	{
		Document Docobj = null;
	     if (partStream == null) {
			NullPointerException NPE = new NullPointerException("Null Document Stream");
			throw new MSTViewerException(NPE.getMessage(), NPE);
		}

		// A caller-supplied encoding is honoured only for text/plain parts. Every other load
		// resets to the platform default.
		if (firstPartEncoding!=null && partMimeType.equals("text/plain")) {
			try {
				// This decode only probes that the charset name is supported; the result is
				// discarded.
				String encodedStr = new String("trial".getBytes(), firstPartEncoding);
			} catch (UnsupportedEncodingException wee) {
				throw new MSTViewerException("Encoding not supported");
			}
			// encoding is static, so the last load sets it for every engine instance.
			encoding = firstPartEncoding;
		}else{
			encoding = new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding(); //Default Encoding
		}

		if (numberOfParts <= 0)
			throw new MSTViewerException("Invalid Number of parts");

		try {
			Docobj = new Document();
			Docobj.Mimetype = partMimeType;
			Docobj.nNumParts = numberOfParts;
			Docobj.nTotPagesInFiles = new int[numberOfParts];
			Docobj.PartObjects = new Object[numberOfParts];
			Docobj.PartStreams = new InputStream[numberOfParts];
			Docobj.fileDownLoad = new FileDownLoad[numberOfParts];
			Docobj.pages = new Vector();
			Docobj.StreamFile = new StreamingFile[numberOfParts];
			Docobj.PartStreams[0] = partStream;

			this.OurLoadDocument(Docobj,
						partStream,
						numberOfParts,
						0,
						partMimeType,
						annotationStream,
						resourceStream);
			if(firstPartEncoding!=null) Docobj.partEncoding = firstPartEncoding;
		}
		catch (Exception ee) {
			throw new MSTViewerException(ee.getMessage(), ee);
		}
		catch (Throwable ee) {
			throw Docobj.fileDownLoad[0].m_MemoryError;
		}
		if (Docobj.fileDownLoad[0].m_isException) {
			throw new MSTViewerException ("Exception in downloading part", Docobj.fileDownLoad[0].m_Exception);
		}
		if (Docobj.StreamFile[0].m_isException) {
			throw new MSTViewerException ("Exception in reading file", Docobj.StreamFile[0].m_Exception);
		}

		return Docobj;
	}

	public int GetFileType(InputStream partStream,byte Header[]) throws IOException
    {
		int temp1 = 0;
		int nBytesRead=0;
		int nNoofBytes = 0;
		int index = 0;
		// read may return fewer bytes than asked, so loop until all ten header bytes are in.
		// Header must hold at least 10 bytes.
		for(int nAvail=0;nAvail < 10;)
		{
			temp1 = partStream.available();
			nNoofBytes = partStream.read(Header, index, 10-nBytesRead);
			if(nNoofBytes == -1)//Empty File or No more data is available break
			{
				// A stream shorter than ten bytes is always taken as ASCII. The unread tail is
				// padded with spaces only when available() reported 0 before the read.
				if(index>0) //Some data was read before the end of the stream
				{
					if((temp1 == 0) && (nBytesRead < 10)) //Pad the rest of the header with spaces
					{
						for(int i=nBytesRead;i<10;i++)
							Header[i] = ' ';
						return ASCII_FORMAT; //Probably ASCII
					}
					return ASCII_FORMAT;
				}
				// A stream with no bytes at all is rejected.
				throw new MSTViewerException("Part stream has no data");
			}

			nBytesRead +=nNoofBytes;
			nAvail = index = nBytesRead;
		}
		// PPM and PGM are recognised only when a '#' comment line directly follows the magic.
		// Other P3/P2 files fall through to the later checks.
		String rtfSake = new String(Header);
		if(rtfSake.startsWith("P3\n#"))
			return PPM_FORMAT;
		if(rtfSake.startsWith("P2\n#"))
			return PGM_FORMAT;
		// Java masks int shift counts to five bits, so <<56, <<48, <<40 and <<32 act as <<24,
		// <<16, <<8 and <<0. This reads bytes 4-7 little-endian, so the PNG bytes 0D 0A 1A 0A give
		// 0x0a1a0a0d.
		int fileType = (Header[7] & 0xff)<<56 | (Header[6] & 0xff)<<48 |
						(Header[5] & 0xff)<<40 | (Header[4] & 0xff)<<32;
		if(fileType == 0x0a1a0a0d )//PNG signature, second half
		{
			fileType = (Header[3] & 0xff)<<24 | (Header[2] & 0xff)<<16 |
						(Header[1] & 0xff)<<8 | (Header[0] & 0xff);
			if(fileType == 0x474e5089) //PNG signature, first half
				return PNG_FORMAT;
		}

		// Bytes 0-1 are read little-endian: "II"/"MM" give 0x4949/0x4d4d, "BM" gives 0x4d42, and
		// FF D8 gives 0xd8ff.
		fileType = (Header[1] & 0xff)<<8 | (Header[0] & 0xff);
		switch (fileType)
		{
			case 0 :
				fileType = WBMP_FORMAT; return WBMP_FORMAT;
			case 0x70:
						fileType = MODCA_FORMAT; return MODCA_FORMAT;
			case 0x4949:
			case 0x4d4d:fileType = TIFF_FORMAT;return TIFF_FORMAT;
			case 0x4d42: fileType = BMP_FORMAT;return BMP_FORMAT;
			case 0xd8ff: return JPEG_FORMAT;
			case 0x4947:
				{
				// Bytes 2-5 are read big-endian: "F87a" gives 0x46383761, so with the leading "GI"
				// only GIF87a and GIF89a match. Any other "GI" start breaks out to the PDF/ASCII
				// check.
				int gifType = (Header[2] & 0xff)<<24 | ((Header[3] & 0xff)<<16) |
							((Header[4] & 0xff)<<8) | (Header[5] & 0xff);
				if((gifType == 0x46383761) || (gifType == 0x46383961))
					return GIF_FORMAT;
				else
					break; //sent for ASCII
				}
			default:
				if(((Header[0] & 0xff) | ((Header[1] & 0xff)<<8) |
						((Header[2] & 0xff)<<16) | ((Header[3] & 0xff)<<24)) == 0x3ade68b1)
				{
					return 4; // DCX
				}

				fileType = ((Header[2] & 0xff) << 16) | ((Header[3] & 0xff) << 8) |
								(Header[4] & 0xff);
				if((fileType == 0xd3a8a8) || (fileType == 0xd3a8df) ||
		            (fileType == 0xd3eeee))
					return MODCA_FORMAT;

				if((Header[0] & 0xff) == 0x5a)
				{
					fileType = ((Header[3] & 0xff) << 16) | ((Header[4] & 0xff) << 8) |
								(Header[5] & 0xff);
					if((fileType==0xD3A8A8)||(fileType==0xD3A8DF)||(fileType==0xD3A8C6)||(fileType==0xD3EEEE))
						return MODCA_FORMAT;
				}

				if(Header[0] == 0xa && Header[1] ==0x5)
					return 5; // PCX
				int nJpeg = ((Header[6] & 0xff)<<24) | ((Header[7] & 0xff)<<16) |
					((Header[8] & 0xff)<<8) | (Header[9] & 0xff);
				if(nJpeg == 0x4a464946)
					return JPEG_FORMAT;
				break;
		}

		// The first four bytes are compared case-insensitively, so "%pdf" also counts as PDF.
		char ch0 = Character.toUpperCase((char)Header[0]);
		char ch1 = Character.toUpperCase((char)Header[1]);
		char ch2 = Character.toUpperCase((char)Header[2]);
		char ch3 = Character.toUpperCase((char)Header[3]);
		if(ch0 == '%' && ch1 == 'P' && ch2 == 'D' && ch3 == 'F'){
			return PDF_FORMAT;
		}
			return ASCII_FORMAT;
	}

	//This is only For memory loading process

	public int OurLoadDocument(Object objDocument, InputStream partStream,
						 int numberOfParts, int nPartSize,
						 String mimeType, InputStream annotationStream,
						 InputStream resourceStream) throws Exception, Throwable
    {
		byte Header[];
		Header = new byte[10];
		int nTotalPages=0;
		InputStream tempPartStream=null;
		// Static and shared by every engine. It keeps this value when partStream is null, since
		// detection is skipped.
		nFileType = -149905;
		Document Docobj = (Document)objDocument;
		Docobj.bAnnStreamPresent = true;
		Docobj.annPartStream = annotationStream;

		if(partStream!=null)
		{
				// isWritingDocument lasts for one load: that load leaves nPrevFileType unchanged
				// and clears the flag.
				if(!isWritingDocument){
					// Detection consumes the first ten bytes of the stream. They are handed to
					// FileDownLoad through Header together with the stream.
					nFileType = GetFileType(partStream, Header);
					nPrevFileType = nFileType;
					}else{
						nFileType = GetFileType(partStream, Header);
						isWritingDocument = false;
					}

			// Arrays are sized for numberOfParts, but only slot 0 is filled here.
			Docobj.nFileType = new int[numberOfParts];
			Docobj.nFileType[0] = nFileType;

			Docobj.fileDownLoad[0] = new FileDownLoad(partStream, Header, nPartSize);
			try
			{
				Docobj.fileDownLoad[0].startrun(nPartSize);
			}
			catch (Throwable e) {
				throw e;
			}
			Docobj.StreamFile[0] = new StreamingFile( Docobj.pages,
							Docobj.fileDownLoad[0], nFileType);


			Docobj.bAnnStreamPresent = true;
			Docobj.annPartStream = annotationStream;
			switch(nFileType)
			{
				case MODCA_FORMAT: Docobj.PartObjects[0] = new MSModca(".\\");
									Docobj.StreamFile[0].modca = (MSModca)Docobj.PartObjects[0];
									Docobj.StreamFile[0].modca.fileDownLoad = Docobj.fileDownLoad[0];
									break;
				case JPEG_FORMAT: Docobj.PartObjects[0] = new MSJpeg(Docobj.StreamFile[0]);
									break;
				case GIF_FORMAT : Docobj.PartObjects[0] = new MSGif(Docobj.StreamFile[0]);
									break;
				case BMP_FORMAT: Docobj.PartObjects[0] = new MSBmp(Docobj.fileDownLoad[0]);
								 // Single-page formats set their page count here instead of
								 // waiting for parsing.
								 Docobj.nTotPagesInFiles[0] = 1;
				            	 Docobj.nFileType[0] = BMP_FORMAT;
								 nTotalPages=1;
									 break;
				case TIFF_FORMAT: Docobj.PartObjects[0] = new MSTiff(Docobj.StreamFile[0]);
									break;
				case 4: // DCX
									Docobj.PartObjects[0] = new MSDcx(Docobj.StreamFile[0]);
									break;
				case 5: // PCX
							// PCX waits for the download to finish before MSPcx is built.
							Docobj.fileDownLoad[0].join();
							Docobj.PartObjects[0] = new MSPcx(Docobj.StreamFile[0], true);
									break;
				case ASCII_FORMAT: Docobj.PartObjects[0] = new MSAscii(Docobj.StreamFile[0]);
									break;
				case PNG_FORMAT: Docobj.PartObjects[0] = new MSPng(Docobj.fileDownLoad[0]);
								 Docobj.nTotPagesInFiles[0] = 1;
				            	 Docobj.nFileType[0] = PNG_FORMAT;
								 nTotalPages=1;

									 break;
				case WBMP_FORMAT: Docobj.PartObjects[0] = new MSWbmp(Docobj.fileDownLoad[0]);
									Docobj.nTotPagesInFiles[0] = 1;
								Docobj.nFileType[0] =
								WBMP_FORMAT;
								 nTotalPages=1;
									break;
               			case PDF_FORMAT:
				// Failures while building the PDF part are printed and swallowed, so
				// PartObjects[0] can stay null.
				try{
						 MSPDF msp = new MSPDF(Docobj.fileDownLoad[0]);
						 Docobj.PartObjects[0] = new MSPDF(Docobj.StreamFile[0],null);
                 } catch (Throwable e) {
 					 e.printStackTrace();
                 }
                    				break;
					case PGM_FORMAT:
						 Docobj.PartObjects[0] = new MSPGM();
                         Docobj.nTotPagesInFiles[0] = 1;
                         Docobj.nFileType[0] =
						 PGM_FORMAT;
                         nTotalPages=1;
             			 break;
					case PPM_FORMAT: Docobj.PartObjects[0] = new MSPPM();
								 Docobj.nTotPagesInFiles[0] = 1;
								 Docobj.nFileType[0] = 13;
								 nTotalPages=1;
								 break;
				default: break;
			}

			Docobj.StreamFile[0].startrun(Docobj.PartObjects[0]);
			// PCX also waits for stream parsing. For other formats StreamingFile is not waited for
			// here.
			if (nFileType == 5) // PCX
				Docobj.StreamFile[0].join();
		}

		InputStream is = Docobj.annPartStream;
		if (is != null) {
			// Resolution is taken before annotations are parsed, and a MODCA part receives it as
			// well.
			Point nResolution = getImageResolution(Docobj, 0);
			if (Docobj.PartObjects[0] instanceof MSModca)
				((MSModca)Docobj.PartObjects[0]).setResolution(nResolution);
			MSAnnotation annTemp=null;
			byte data[] = new byte [10];
			// The check consumes the first ten annotation bytes into data, which MSModca_Ann then
			// receives. An annotation stream that fails the check is ignored.
			if (CheckValidModca(is, data)) {
				try {
					Docobj.modca_Ann = new MSModca_Ann (is, data);
				}
				catch (Throwable e) {
					throw e;
					}
				Docobj.modca_Ann.LoadFile(nResolution);
			}

		}
		Docobj.annPopulated = true;
		Thread.sleep(10); //Just Rest & return
		// Corruption flagged by StreamingFile is reported only at this point, after the load has
		// been started.
		if (Docobj.StreamFile != null && Docobj.StreamFile[0].isCurrupted)
			throw new MSTViewerException("Currupted Image");
		return 1;
	}

/**
 * Walks the m_pNextPage chain and returns the first node whose m_nPageNo matches. Returns null
 * when ann is null or no node matches.
 */
private MSAnnotation getAnnotationHandle(MSAnnotation ann, int nPageNo)
{
	MSAnnotation annTemp=ann;
	if(annTemp!=null)
	{
		do
		{
			if(nPageNo == annTemp.m_nPageNo)
			return annTemp;
			if(annTemp.m_pNextPage == null)
				return null;
			annTemp = annTemp.m_pNextPage;
		}while(annTemp != null);
		return null;
	}
	else
		return null;
}
/**
 * Fills data with the first ten bytes and tests bytes 2-4 big-endian against the same value
 * GetFileType uses for MODCA. Any exception gives false.
 */
private boolean  CheckValidModca(InputStream annotationStream, byte[] data) {
	try {

		// A single byte is read first so that an empty stream returns false before the fill loop.
		int nTemp = annotationStream.read()	;
			if (nTemp == -1)
			return false;
		data[0] = (byte)nTemp;
		int nNoofBytes = 0, temp1 = 0, index =1;
		int nBytesRead=1;
		int nCheckModca;
		for(int nAvail=1;nAvail < 10;)
		{
			nNoofBytes = annotationStream.read(data, index, 10-nBytesRead);
			nBytesRead +=nNoofBytes;
			nAvail = index = nBytesRead;
		}

		nCheckModca =(data[2] & 0xff)<<16 | (data[3] & 0xff)<<8 | (data[4] & 0xff);

		if (nCheckModca == 0xd3a8a8)
			return true;
		else
			return false;



	}catch (Exception e) {
		return false;
	}

}
}
