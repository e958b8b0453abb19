package com.lanlelio.viewer.mstech;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import javax.imageio.ImageIO;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/** This class when has viewable document object and Document engine callbacks
 *   handle to pass events occured related to this document respected through
 *   internal callbacks.
 *
 *
 */
public class MSTechDocumentEngine
{
	public MSModca m_LastModca=null;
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
				if((fileType == MSModcaConstants.BDT) || (fileType == MSModcaConstants.BMO) ||
		            (fileType == MSModcaConstants.NOP))
					return MODCA_FORMAT;

				if((Header[0] & 0xff) == 0x5a)
				{
					fileType = ((Header[3] & 0xff) << 16) | ((Header[4] & 0xff) << 8) |
								(Header[5] & 0xff);
					if((fileType==MSModcaConstants.BDT)||(fileType==MSModcaConstants.BMO)||(fileType==MSModcaConstants.BRG)||(fileType==MSModcaConstants.NOP))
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
						 Docobj.PartObjects[0] = new MSPGM(Docobj.fileDownLoad[0]);
                         Docobj.nTotPagesInFiles[0] = 1;
                         Docobj.nFileType[0] =
						 PGM_FORMAT;
                         nTotalPages=1;
             			 break;
					case PPM_FORMAT: Docobj.PartObjects[0] = new MSPPM(Docobj.fileDownLoad[0]);
								 Docobj.nTotPagesInFiles[0] = 1;
								 Docobj.nFileType[0] = PPM_FORMAT;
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
		// A MODCA part needs the resolution for its own ANN/HIL/MSK overlay annotations too, so it
		// receives it with or without an annotation stream.
		if (is != null || Docobj.PartObjects[0] instanceof MSModca) {
			// Resolution is taken before annotations are parsed, and a MODCA part receives it as
			// well.
			Point nResolution = getImageResolution(Docobj, 0);
			if (Docobj.PartObjects[0] instanceof MSModca)
				((MSModca)Docobj.PartObjects[0]).setResolution(nResolution);
			MSAnnotation annTemp=null;
			byte data[] = new byte [10];
			// The check consumes the first ten annotation bytes into data, which MSModca_Ann then
			// receives. An annotation stream that fails the check is ignored.
			if (is != null && CheckValidModca(is, data)) {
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
		// Corruption flagged by StreamingFile is reported at this point, after the load has been
		// started; a MO:DCA part's already when its resolution is taken above.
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

		if (nCheckModca == MSModcaConstants.BDT)
			return true;
		else
			return false;


	}catch (Exception e) {
		return false;
	}

}

    /**
    * Loads pages of a Document handle for display. It keeps per-engine state from the last load: the
    * resolution unit, the last MO:DCA part and page, and the Graphics and callbacks handed to MO:DCA
    * parts.
    */


    /*
     * Prepares a page of a document for display: reads its image data and resolution
     * details according to the page's file type, then attaches its annotations.
     */
    public Object loadPage(Object hDocument, int page) throws MSTViewerException, Exception, Throwable{
        // A null handle is reported as an MSTViewerException with a NullPointerException attached
        // as its cause.
        if (hDocument == null){
           NullPointerException NPE = new NullPointerException("Null Document Handle passed to loadPage");
           throw new MSTViewerException(NPE.getMessage(),NPE);
        }

         // Page numbers are 1-based and are looked up in pages at index page-1. A page beyond the
         // list size throws from the get call.
         if(page <= 0){
             throw new MSTViewerException("Invalid page number");
         }

        Page PageObj = null;
        try{
            Document Docobj = (Document) hDocument;
            int nTotalParts = Docobj.nNumParts;
            int nPartPageNo = 0;
            MSModca ModcaObj = null;
            int nPageCount = 0;
            int nPrevTotPageCount = 0;
            int nPartNo = 0;

        if(!Docobj.m_isSelfCreated){
            PARTPAGENOS PartPageNo = new PARTPAGENOS();
            WaitForPage(Docobj, page, PartPageNo);

            // WaitForPage fills PartPageNo, and a part number of -1 marks a stream that could not
            // be mapped to a part.
            if(PartPageNo.nPartNo == -1){
                throw new MSTViewerException("Invalid Input Stream Data");
            }

            PageObj = (Page)Docobj.pages.get(page-1);
            PageObj.PartNo = PartPageNo.nPartNo;
            PageObj.PartPageNo = PartPageNo.nPageNo;
            // An already attached part is kept. The part looked up by number is used only when
            // none is set.
            if (PageObj.m_Part == null){
            PageObj.m_Part = Docobj.PartObjects[PartPageNo.nPartNo];
            }
        }
        else{
            // Self-created documents skip WaitForPage and use the part and page numbers already
            // stored on the page.
            PageObj  = (Page)Docobj.pages.get(page-1);
        }

        try{
            PageObj.DocObj  = Docobj;
        }catch(Exception e){}
        nPartNo = PageObj.PartNo;
        // This local shadows the static field nFileType, so the switch uses the page's own type
        // and the static field is never written here.
        int nFileType = PageObj.nFileType;
        // The flag is cleared before the switch, so the m_isLoaded checks in the BMP and JPEG
        // branches are always true and those parts reload on every call. Only the GIF and PDF
        // branches set it back to true.
        PageObj.m_isLoaded = false;

      IFDBLOCK IfdBlock = null;
      switch (nFileType) {
        case TIFF_FORMAT:
        {
            MSTiff TiffObj = (MSTiff) PageObj.m_Part;
            IfdBlock = TiffObj.getIfdBlock(PageObj.m_iPageNum);
            // A negative width or height in the IFD is stored as its magnitude. For example, -1200
            // becomes 1200.
            if(IfdBlock.nImageWidth <0)
                PageObj.originalImageWidth = PageObj.ImageWidth = Math.abs(IfdBlock.nImageWidth);
            else
                PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;

            PageObj.Compression = TiffObj.getCompression(PageObj.m_iPageNum);
            if(IfdBlock.nImageHeight <0)
                PageObj.originalImageHeight = PageObj.ImageHeight = Math.abs(IfdBlock.nImageHeight);
            else
                PageObj.originalImageHeight = PageObj.ImageHeight = IfdBlock.nImageHeight;

            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            PageObj.UncompSize = IfdBlock.nUncompSize;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            PageObj.no_Of_Strips = IfdBlock.nNoOfStrips;
            PageObj.nPhotometric = IfdBlock.nPhotometric;
                        // Rotation values 1 and 3 swap the X and Y resolutions into the nOriginal
                        // fields. With unXRes 200, unYRes 100 and rotation 1, nOriginalXRes
                        // becomes 100 and nOriginalYRes becomes 200.
                        if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }

            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            // Resolution-corrected size stretches the axis with the lower resolution. With width
            // 1000, height 800, nOriginalXRes 100 and nOriginalYRes 200, resImageWidth is
            // 1000*200/100 = 2000 and resImageHeight stays 800. When the two resolutions are
            // equal, resImageWidth and resImageHeight are not set by this method.
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
                 // The comparison reads the IFD's unrotated nOriginal values, not the swapped ones
                 // just stored on the page.
                 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
                     PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                         PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                     PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                         PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            // resolutionUNIT is set per format: the Y resolution here, BmpObj.m_nYResolution for
            // BMP and JpegObj.Xresolution for JPEG. DCX, PCX and ASCII do not set it, so those
            // pages keep the previous page's value.
            resolutionUNIT = PageObj.m_nYResolution;
            // TIFF pages keep the compressed strip data from getCompressedBuffer. The other
            // branches take pu8ImageData from the IFD block.
            PageObj.ImageBuffer = getCompressedBuffer(TiffObj.streamFile,IfdBlock);

        }
        break;

        case BMP_FORMAT:
        {
            MSBmp BmpObj = (MSBmp) PageObj.m_Part;
            if (!PageObj.m_isLoaded) {
               BmpObj.LoadPage();
            }
            IfdBlock = BmpObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;

            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nImageHeight;

            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            // Both branches assign the same value, so m_nXResolution and m_nYResolution stay
            // unswapped for every rotation. Only the nOriginal fields follow rotation.
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            resolutionUNIT = BmpObj.m_nYResolution;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
          }
        break;

        case JPEG_FORMAT:
        {
              MSJpeg JpegObj = (MSJpeg) PageObj.m_Part;
          if (!PageObj.m_isLoaded) {
              JpegObj.LoadFile();
          }

          IfdBlock = JpegObj.getIfdBlock();
          PageObj.ICM = IfdBlock.ICM;
          PageObj.ColorDepth = IfdBlock.nColorDepth;
          PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;
          PageObj.originalImageHeight = PageObj.ImageHeight = IfdBlock.nImageHeight;
          if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nXResolution = IfdBlock.unXRes;
           }else {
              PageObj.m_nXResolution = IfdBlock.unXRes;
           }
           if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
             PageObj.m_nYResolution = IfdBlock.unYRes;
           } else {
             PageObj.m_nYResolution = IfdBlock.unYRes;
           }
          // For JPEG, when the IFD's original resolutions are equal, rotations 1 and 3 copy the
          // nOriginal values and other rotations copy unXRes and unYRes. When they differ, the
          // nOriginal values are used and swapped for rotations 1 and 3.
          if (IfdBlock.nOriginalXRes == IfdBlock.nOriginalYRes) {
             if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
             }
             else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
             }
             if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
             }
             else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
             }
          }
          else{
              if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
             }
             else {
               PageObj.nOriginalXRes = IfdBlock.nOriginalXRes;
             }
             if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
             }
             else {
               PageObj.nOriginalYRes = IfdBlock.nOriginalYRes;
             }          }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
               if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
                   PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                       PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
               }else{
                   PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                       PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
               }
          }

          PageObj.ImageBuffer = IfdBlock.pu8ImageData;
          resolutionUNIT = JpegObj.Xresolution;
        }
        break;

        case PNG_FORMAT:
        {

                    MSPng pngObj = (MSPng) PageObj.m_Part;
            pngObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = pngObj.getIfdBlock();
            // These branches read nWidth and nHeight for the page size. The resolution-corrected
            // size below still uses nImageWidth and nImageHeight.
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
                PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;

         }

        break;
        case PGM_FORMAT:
        {
        	MSPGM pgmObj = (MSPGM) PageObj.m_Part;
        	pgmObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = pgmObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else{
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
        }

        break;
        case WBMP_FORMAT:
        {
        	MSWbmp wbmpObj = (MSWbmp) PageObj.m_Part;
        	wbmpObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = wbmpObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
        }
        break;

        case PPM_FORMAT:
        {
            MSPPM ppmObj = (MSPPM) PageObj.m_Part;
            ppmObj.loadFile(PageObj.m_iPageNum, 1.0,0,true);
            IfdBlock = ppmObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
        }

        break;
        case GIF_FORMAT:
        {
            MSGif GifObjMain = (MSGif) PageObj.m_Part;
            GifObjMain.LoadFile(1.0,false,0,PageObj.m_iPageNum);
            IfdBlock = GifObjMain.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
	           	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
	           		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
	                    PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
	                }else{
	               	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
	                    PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
	                }
	           }
            resolutionUNIT = PageObj.m_nYResolution;
            PageObj.m_isLoaded = true;
        }
            break;
        case 4:
        {
                    MSDcx DcxObj = (MSDcx) PageObj.m_Part;
            // The DCX header index passed here is one higher than m_iPageNum.
            DcxObj.ReadDcxHeader(PageObj.m_iPageNum+1);
            IfdBlock = DcxObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;

            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nImageHeight;

            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            PageObj.UncompSize = IfdBlock.nUncompSize;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               // DCX and PCX swap the IFD's nOriginal resolutions, not unXRes and unYRes as most
               // other branches do.
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.nOriginalXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.nOriginalYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
                if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
                    PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                    PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                    PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                    PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }
        }
            break;
        case 5:
        {
            MSPcx PcxObj = (MSPcx) PageObj.m_Part;
            // PCX always reads header 0 whatever the page number. This branch sets no ImageBuffer
            // and no resImage size.
            PcxObj.ReadPcxHeader(0);
            IfdBlock = PcxObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nImageWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nImageHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
            PageObj.UncompSize = IfdBlock.nUncompSize;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.nOriginalYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.nOriginalXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.nOriginalXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.nOriginalYRes;
            }
        }
            break;
        case ASCII_FORMAT:
        {
            // Every ASCII page load is delayed by 50 ms before the part is read.
            Thread.sleep(50);
		    MSAscii AsciiObj = (MSAscii) PageObj.m_Part;
		    AsciiObj.loadPage(PageObj.m_iPageNum);
		    IfdBlock = AsciiObj.getIFDBlock(PageObj.m_iPageNum);
		    PageObj.originalImageWidth = PageObj.ImageWidth= IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight= IfdBlock.nHeight;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            // The document's encoding is copied onto the part only after the page has been loaded
            // and measured.
            AsciiObj.partEncoding = Docobj.partEncoding;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
                PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
                PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
                PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
                PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            PageObj.ColorDepth = IfdBlock.nColorDepth;
         }
         break;
        case PDF_FORMAT:
         {
                MSPDF pdfObj = (MSPDF) PageObj.m_Part;
            pdfObj.loadPageData(PageObj.m_iPageNum, 1.0,0,true);
            PageObj.m_isLoaded = true;
            IfdBlock = pdfObj.getIfdBlock();
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
                PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
            PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }else {
               PageObj.m_nXResolution = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            } else {
              PageObj.m_nYResolution = IfdBlock.unYRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            }else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }

            resolutionUNIT = PageObj.m_nYResolution;
         }
        break;

        case MODCA_FORMAT:
         {
            ModcaObj = (MSModca) PageObj.m_Part;
            // m_LastModca and m_nPageNo hold the most recently loaded MO:DCA part and page number. They
            // are replaced on each MO:DCA load.
            this.m_LastModca = ModcaObj;
            // Fresh vectors are created on every load and handed to LoadImageObject, so entries
            // from an earlier load of this page are not kept.
            PageObj.ImageCountVector = new Vector<>();
            PageObj.PtocaIndexes = new Vector<>();
            // Graphics and the engine callbacks are attached to the part before LoadImageObject is
            // called.
            ModcaObj.setGraphics(m_Graphics);
            ModcaObj.m_EngineCallbacks = this.mstEngineCallback;
            ModcaObj.LoadImageObject(PageObj.m_iPageNum, 1, PageObj.ImageCountVector, PageObj.PtocaIndexes);
            IfdBlock = ModcaObj.getIfdBlock(PageObj.m_iPageNum);
            // The MO:DCA IFD reports its size in nImageWidth and nImageHeight. Copying them into
            // nWidth and nHeight keeps both field pairs equal for this format.
            IfdBlock.nWidth = IfdBlock.nImageWidth;
            IfdBlock.nHeight = IfdBlock.nImageHeight;
            PageObj.originalImageWidth = PageObj.ImageWidth = IfdBlock.nWidth;
            PageObj.originalImageHeight  = PageObj.ImageHeight = IfdBlock.nHeight;
            PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
            m_nPageNo = PageObj.m_iPageNum;
            PageObj.m_nXResolution = IfdBlock.unXRes;
            PageObj.m_nYResolution = IfdBlock.unYRes;
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalXRes = IfdBlock.unYRes;
            } else {
               PageObj.nOriginalXRes = IfdBlock.unXRes;
            }
            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
               PageObj.nOriginalYRes = IfdBlock.unXRes;
            } else {
               PageObj.nOriginalYRes = IfdBlock.unYRes;
            }
            if(IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes){
            	 if(IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes){
            		 PageObj.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                     PageObj.resImageWidth = Math.abs((IfdBlock.nImageWidth*IfdBlock.nOriginalYRes)/IfdBlock.nOriginalXRes);
                 }else{
                	 PageObj.resImageHeight = Math.abs((IfdBlock.nImageHeight*IfdBlock.nOriginalXRes)/IfdBlock.nOriginalYRes);
                     PageObj.resImageWidth =  Math.abs(IfdBlock.nImageWidth);
                 }
            }
            PageObj.ImageBuffer = IfdBlock.pu8ImageData;
            // ImageBuffer has already taken its reference from the IFD block at this point. Both
            // free calls use PartPageNo, which is only assigned on the non-self-created path.
            ModcaObj.freePageMemory(PageObj.PartPageNo);
            ModcaObj.freeMemory(PageObj.PartPageNo);
         }
        break;
    }

    // The switch has no default, so an unlisted file type leaves m_Ifd null and the method returns
    // the page without raising an error.
    PageObj.m_Ifd = IfdBlock;


    // MO:DCA document annotations take priority over the JSON stream. The page is looked up by
    // m_iActualPageNo+1, which is 1-based.
    if(Docobj.modca_Ann != null){
           PageObj.m_pAnn = getAnnotationHandle(Docobj.modca_Ann.m_Ann, (PageObj.m_iActualPageNo+1));
    }else{
      JSONObject jsonAnns  = null;
      // The annotation stream is parsed once and cached on the document. A failed parse stores
      // null, so the next page enters this branch again and reads the stream a second time.
      if(Docobj.annJSONPartStream != null && Docobj.annJSON == null){
            String jsonAnn = convertInputStreamToString(Docobj.annJSONPartStream);
            try{
              jsonAnns = (JSONObject) JSONSerializer.toJSON(jsonAnn);
            }catch(Exception exp){
              jsonAnns  = null;
            }
            Docobj.annJSON = jsonAnns;
      }else if(Docobj.annJSONPartStream != null){
        jsonAnns =  Docobj.annJSON;
      }
      // JSON annotations are created only when the page has none, so a reloaded page keeps its
      // existing list.
      if(Docobj.annJSONPartStream != null && PageObj.m_pAnn == null){
        initializeAnnotations(Docobj, PageObj, jsonAnns, page, page);
      }

    }
     // Append the MO:DCA page's own annotations to the end of the page's annotation list
     if (ModcaObj != null && !PageObj.isAnnotationAppended) {
                   if(PageObj.m_pAnn != null){
                         MSAnnotation ann = PageObj.m_pAnn;
               MSAnnotation tempAnn = PageObj.m_pAnn;
               // This walks to the last node of the page's list. tempAnn is that last node when
               // ann becomes null.
               while (true) {
                   if (ann == null) {
                       tempAnn.m_pNext = ModcaObj.annotation;
                       break;
                   }
                   tempAnn = ann;
                   ann = ann.m_pNext;
               }
           }
           else {
               PageObj.m_pAnn = ModcaObj.annotation;
           }
            if(PageObj.m_pAnn != null){
               PageObj.isAnnotationAppended = true;
            }
    }
     return PageObj;

   }catch(Throwable ee){
            if (ee instanceof Error)
                throw (Error)ee;
            if (ee instanceof RuntimeException)
                throw (RuntimeException)ee;
            throw ee;
    }
  }


	/**
	 * Draws each annotation of the linked list onto bi. The page's start point and resolution are
	 * applied while drawing and stored on each annotation.
	 */
	private void DrawAnnotations(BufferedImage bi,MSAnnotation pAnn,Graphics g, double scale,int nRotation,Page page,boolean invert,boolean masking,boolean isGrayScaleAnnotations) throws Exception
	{
		MSAnnotation annTemp = pAnn;
		
		while(annTemp != null)
		{
			// In masking mode only masks (type 5) are drawn; all others are skipped.
			if(masking && annTemp.m_nType != 5)
			{
				annTemp = annTemp.m_pNext;
				continue;
			}

			annTemp.m_parentFileType = page.nFileType;
			
			annTemp.xRes = page.m_nXResolution;
			annTemp.yRes = page.m_nYResolution;
			
			if(page.isForGetImage)
			{
				// Both axes then use the y resolution.
				annTemp.xRes = annTemp.yRes;
			}
			{
				synchronized(annTemp){
					// The lock is held across shift, draw and shift back, so code that
					// synchronizes on the same annotation never sees the shifted coordinates. The
					// two shifts are equal and opposite and must stay paired.
					if(page.m_StartPoint.x != 0 || page.m_StartPoint.y != 0)
					{
						annTemp.ShiftAnnotation(-page.m_StartPoint.x,-page.m_StartPoint.y, -page.m_StartPoint.x, -page.m_StartPoint.y);
					}
						annTemp.m_bCropped = page.m_bCropped;
						
						if(page.m_Ifd != null)
							MERGE.photometric = page.m_Ifd.nPhotometric;
						annTemp.Draw(bi, g,scale,nRotation,page.ImageWidth,page.ImageHeight,invert,isGrayScaleAnnotations);
						if(page.m_StartPoint.x != 0 || page.m_StartPoint.y != 0)
						{
							annTemp.ShiftAnnotation(page.m_StartPoint.x,page.m_StartPoint.y,page.m_StartPoint.x,page.m_StartPoint.y);
						}
				}	
			}
			annTemp = annTemp.m_pNext;			
		}
	}
	
	private void ShiftAnnotations(MSAnnotation pAnn,int x,int y)
	{
		MSAnnotation annTemp = pAnn;
		
		while(annTemp != null)
		{
			// Moves every annotation in the list by x,y, passing 0,0 for the second offset pair.
			annTemp.ShiftAnnotation(x, y, 0, 0);
			annTemp = annTemp.m_pNext;
		}

	
	}

	/*
	 * Builds the display image of a page from its IFD data, applying scaling,
	 * annotations and inversion as requested.
	 */
	private Image getImage(IFDBLOCK IfdBlock,Page PageObj,double scale,int rotation,boolean invert,boolean withAnnotations, boolean enhance,boolean masking) throws Exception, Throwable
	{
		MSGifImage GifObj=null;
		Image img = null;
		ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
		int xres = IfdBlock.unXRes;
		int yres = IfdBlock.unYRes;

		BufferedImage sb1=null;
		BufferedImage bis=null;
		double tempScale = 1;
		double Scalex=scale,Scaley=scale;
		// swap the resolutions for a quarter turn
		if(rotation == 1 || rotation == 3)
		{
			// Swaps xres and yres without a temporary, e.g. 200,300 gives 500, then 200, then 300.
			// Java int overflow wraps, so the swap still comes out right for large values. From
			// here on, xres and yres are the resolutions after rotation.
			xres = xres+yres;
			yres = xres - yres;
			xres = xres - yres;
		}
		
		if (xres != yres)
		{
			if(xres < yres)
			{
				// Stretches the lower-resolution axis to square the pixels. For example, scale
				// 1.0, xres 200, yres 400 gives Scalex 2.0 and Scaley 1.0.
				Scalex = scale*(yres*1.0)/xres;
			}
			else
			{
				Scaley = scale*(xres*1.0)/yres;
			}
		}

		// wait until the image data has been decoded
		while (IfdBlock.pu8ImageData == null)
		{
			Thread.yield();
		} 

		// Indexed and bilevel depths take this branch; 16, 24 and 32-bit pages go through MSJpeg
		// below.
		if ( (PageObj.ColorDepth != 24) && ( PageObj.ColorDepth != 16) && ( PageObj.ColorDepth != 32)  )
		{
			// The enhanced path is taken only when either axis is being shrunk and the page is not
			// 4-bit.
			if(enhance && (Scalex<1 || Scaley<1) && PageObj.ColorDepth != 4)
			{
				Stretch stretch = new Stretch();
				BufferedImage sb = null;

				if((PageObj.ColorDepth != 1 && rotation == 0) || (xres != yres))
				{
					if(xres != yres)
					{
						if((((IfdBlock.nCompression == 1) || (IfdBlock.nCompression == 32773) ||
								(IfdBlock.nCompression == 2) || (IfdBlock.nCompression == 3) ||(IfdBlock.nCompression == 4)) && 
								(PageObj.ColorDepth == 1)))
							{
								sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_GRAY);		
								byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();	
								// Copies one byte per pixel, so pu8ImageData must hold at least
								// ImageWidth*ImageHeight bytes.
								System.arraycopy(IfdBlock.pu8ImageData,0,sbByte,0,sbByte.length);
							}
							else
							{
								sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);
								byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();							
									// Copies the whole source array. The raster must be at least
									// as long or the loop throws ArrayIndexOutOfBoundsException.
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
							}
							
							Image scaledImg ;
							BufferedImage temp;
							
							if(((IfdBlock.nCompression == 1) || (IfdBlock.nCompression == 32773) ||
									(IfdBlock.nCompression == 2) || (IfdBlock.nCompression == 3) ||(IfdBlock.nCompression == 4)) && 
									(PageObj.ColorDepth == 1))
							{
								// Target size is the resolution-corrected size times the per-axis
								// scale, truncated toward zero by the cast.
								temp = new BufferedImage((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
								scaledImg = sb.getScaledInstance((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), Image.SCALE_SMOOTH);
							}
							else
							{
								temp = new BufferedImage((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
								scaledImg = sb.getScaledInstance((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), Image.SCALE_SMOOTH);
							}
							
							Graphics g = temp.getGraphics();
							Graphics2D g2d = (Graphics2D)g;
							g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
							g2d.drawImage(scaledImg, 0, 0, null);
							// Returns here, so the annotation and inversion steps further down are
							// not reached from this branch.
							return temp;
					}
					else
					{
						sb = stretch.StretchEnhance(IfdBlock.pu8ImageData,IfdBlock.nImageWidth,Math.abs(IfdBlock.nImageHeight),
							PageObj.ICM,(float)scale);
					}
					
				}
				else if(!withAnnotations && MSProducer.isGrayScale(PageObj.ICM) && PageObj.ColorDepth == 1)
				{
					if(IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres)
					{
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);	
					
						byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();														
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
								
								BufferedImage tempSb = null;
								if(rotation%2 == 0)
								{
								tempSb =new BufferedImage((int)Math.abs(IfdBlock.nImageWidth*Scalex),(int)Math.abs(IfdBlock.nImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
								Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
										g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageWidth*Scalex),(int)Math.abs(IfdBlock.nImageHeight*Scaley), Image.SCALE_DEFAULT), null, null);				
								sb = tempSb;
								}
								else
								{
									tempSb =new BufferedImage((int)Math.abs(IfdBlock.nImageHeight*Scalex),(int)Math.abs(IfdBlock.nImageWidth*Scaley), BufferedImage.TYPE_INT_RGB);
									Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
											g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageHeight*Scalex),(int)Math.abs(IfdBlock.nImageWidth*Scaley), Image.SCALE_DEFAULT), null, null);				
									sb = tempSb;
								}
					}
					
					if(IfdBlock.nCompression == 5)
					{
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);	
						
						byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();														
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
								BufferedImage tempSb =new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
								Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
										g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth, IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);				
								sb = tempSb;
					}
					else
					{
						sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_GRAY);
						byte[] b = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();
						System.arraycopy(IfdBlock.pu8ImageData,0,b,0,b.length);
				
					}
				}
				else if(withAnnotations && MSProducer.isGrayScale(PageObj.ICM))
				{
					if(IfdBlock.nCompression == 5 && PageObj.nFileType == TIFF_FORMAT)
					{
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);	
						
						byte sbByte[] = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();														
									for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
									{
										sbByte[i] = IfdBlock.pu8ImageData[i];
									}
								BufferedImage tempSb =new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
								Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
										g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth, IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);				
								sb = tempSb;
					}
					else if(IfdBlock.nCompression == 5 && PageObj.nFileType == TIFF_FORMAT)
					{							
						sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
						byte[] sbByte = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();
						for(int i=0;i<IfdBlock.pu8ImageData.length;i++)
						{
							sbByte[i] = IfdBlock.pu8ImageData[i];
						}
						BufferedImage tempSb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
						Graphics2D g2d = (Graphics2D)tempSb.getGraphics();
						g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth,IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);
						sb = tempSb;
					}
					else
					{
						sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
						int[] b =((DataBufferInt)sb.getRaster().getDataBuffer()).getData();
						// Replicates each gray byte into red, green and blue, e.g. 0x80 becomes
						// 0xFF808080. The alpha byte is ignored by TYPE_INT_RGB. pu8ImageData must
						// hold at least width*height bytes.
						for(int i=b.length-1;i>=0;--i){
							b[i] = ((255 & 0xff) << 24) |
								((IfdBlock.pu8ImageData[i] & 0xff) << 16) |
								((IfdBlock.pu8ImageData[i] & 0xff) << 8)  |
								(IfdBlock.pu8ImageData[i] & 0xff);
						}
					}
				}
				else
				{
					sb = stretch.StretchEnhance(IfdBlock.pu8ImageData,PageObj.ImageWidth, PageObj.ImageHeight, PageObj.ICM, (float) Scalex,(float) Scaley);
				}
				// Writes the produced image size back into the caller's page, so the annotation
				// drawing and the MSJpeg calls below see the scaled dimensions.
				PageObj.ImageWidth = sb.getWidth();
				PageObj.ImageHeight = sb.getHeight();
				
				if(withAnnotations || masking)
				{
						DrawAnnotations(sb,PageObj.m_pAnn,sb.getGraphics()  ,scale,rotation,PageObj,false,masking,false);
				}
				
				if(invert)
				{	
					MSJpeg MJ = new MSJpeg(sb,PageObj.ImageWidth,PageObj.ImageHeight,1.0);
					return MJ.getImage(0, invert, 1.0, null,false,PageObj,masking);
				}
				else if(enhance && (PageObj.ColorDepth == 8))
				{						
					MSJpeg MJ = new MSJpeg(sb,PageObj.ImageWidth,PageObj.ImageHeight,1.0);
					return MJ.getImage(0, invert, 0.999, null,false,PageObj,masking);
				}
				else
				{
					return sb;
				}
			}		    	
			else if((withAnnotations && PageObj.m_pAnn != null) || masking)
			{
				BufferedImage biSrc ;
				BufferedImage biDest ;
				if(PageObj.ColorDepth == 1)
				{
					biSrc = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight,BufferedImage.TYPE_BYTE_BINARY,IfdBlock.ICM);

					byte data[] = ((DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
					
					System.arraycopy(IfdBlock.pu8ImageData,0,data,0,data.length);
					// Expands the 1-bit image to 8-bit indexed before annotations are drawn, since
					// the binary image can hold only its palette's colours.
					biDest = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight,BufferedImage.TYPE_BYTE_INDEXED);
					MERGE.MergeImageOpaque(biDest,biSrc,0,0);
					Graphics g = biDest.getGraphics();
					
					DrawAnnotations(biDest,PageObj.m_pAnn,g,scale,rotation,PageObj,false,masking,false);

					if(invert)
					{

						PageObj.ImageBuffer = ((DataBufferByte)biDest.getRaster().getDataBuffer()).getData();
						PageObj.ICM = (IndexColorModel)biDest.getColorModel();
						GifObj = new MSGifImage(PageObj,rotation,scale,enhance,invert,withAnnotations,bAOS);
						GifObj.gdImageGif();
						
						// img is returned by the final return, because the depth-4 and depth-8
						// checks below do not match a 1-bit page.
						img = m_ImageThread.getImage(bAOS.toByteArray());
						
					}	
					else
					{
						return biDest;
					}
				}
				if(PageObj.ColorDepth == 4)
				{
					MSProducer ip = new  MSProducer(IfdBlock,0,1.0,false,invert);
					ip.setAnnotations(true);
					
					biSrc = ip.getBufferedImage();
					Graphics g = biSrc.getGraphics();

					DrawAnnotations(biSrc,PageObj.m_pAnn,g,scale,rotation,PageObj,false,masking,false);						
				
					if(invert)
					{
						
							IndexColorModel icm =(IndexColorModel)biSrc.getColorModel() ;
							
							byte r[] = new byte[256];
							icm.getReds(r);
							byte g1[] = new byte[256];
							icm.getGreens(g1);
							byte b[] = new byte[256];
							icm.getBlues(b);
							
							for(int i=0;i<256;i++)
							{
								// XOR with all ones flips every bit of the byte, giving 255 minus
								// the value, e.g. 48 becomes 207. Entries past the source
								// palette's size stay 0 and become 255.
								r[i] = (byte)(r[i]^0xffffffff);
								g1[i] = (byte)(g1[i]^0xffffffff);
								b[i] = (byte)(b[i]^0xffffffff);
							}
							icm = new IndexColorModel(8,256,r,g1,b);
						BufferedImage bi = new BufferedImage(biSrc.getWidth(),biSrc.getHeight(),BufferedImage.TYPE_BYTE_INDEXED,icm);
						byte [] data1 = ((DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
						byte [] data = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
						// Pixel indices are copied unchanged; only the palette differs, which
						// inverts the displayed colours.
						System.arraycopy(data1,0,data,0,data.length );
						return bi;
					}	
					else 
					{
						return biSrc;
					}
				}
				if(PageObj.ColorDepth == 8)
				{
					MSConsumer ic = new MSConsumer(PageObj,false,false);
					
					biSrc = ic.getBufferedImage();
					Graphics g = biSrc.getGraphics();
					
					DrawAnnotations(biSrc,PageObj.m_pAnn,g,scale,rotation,PageObj,false,masking,false);
					if(invert)
					{
						
							IndexColorModel icm =(IndexColorModel)biSrc.getColorModel() ;
							
							byte r[] = new byte[256];
							icm.getReds(r);
							byte g1[] = new byte[256];
							icm.getGreens(g1);
							byte b[] = new byte[256];
							icm.getBlues(b);
							
							for(int i=0;i<256;i++)
							{
								r[i] = (byte)(r[i]^0xffffffff);
								g1[i] = (byte)(g1[i]^0xffffffff);
								b[i] = (byte)(b[i]^0xffffffff);
							}
							icm = new IndexColorModel(8,256,r,g1,b);
						BufferedImage bi = new BufferedImage(biSrc.getWidth(),biSrc.getHeight(),BufferedImage.TYPE_BYTE_INDEXED,icm);
						byte [] data1 = ((DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
						byte [] data = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
						System.arraycopy(data1,0,data,0,data.length );
						return bi;
					}
					else 
					{
						return biSrc;
					}
				}
			
			}
			else
			{
				if (PageObj.ColorDepth == 8)
				{
					MSConsumer ic = new MSConsumer(PageObj,invert,false);
					img = ic.getBufferedImage();
					ic=null;
				}				
				else if (PageObj.ColorDepth == 4 )
				{
					MSConsumer mc = new MSConsumer(PageObj,invert,true);
					img = mc.getBufferedImage();
					if(xres != yres)
					{
					// A 4-bit page with unequal resolutions is rescaled to square its pixels.
					Image t = img.getScaledInstance((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), Image.SCALE_SMOOTH);
					BufferedImage bImg = new BufferedImage((int)(PageObj.tempResImageWidth*Scalex),(int)(PageObj.tempResImageHeight*Scaley), BufferedImage.TYPE_INT_RGB);
					Graphics2D g2d = (Graphics2D)bImg.getGraphics();
					g2d.drawImage(t,0,0,null);
					img = bImg;
					}
				}
				else
				{
					GifObj = new MSGifImage(PageObj,rotation,scale,enhance,invert,withAnnotations,bAOS);
					GifObj.gdImageGif();
					
					// The image returned is the page's buffer, not the GIF inverted above, so
					// the palette is inverted here.
					if(invert && PageObj.ICM != null)
					{
						int n = PageObj.ICM.getMapSize();
						byte r[] = new byte[n], g1[] = new byte[n], b[] = new byte[n];
						PageObj.ICM.getReds(r);
						PageObj.ICM.getGreens(g1);
						PageObj.ICM.getBlues(b);
						for(int i=0;i<n;i++)
						{
							r[i] ^= 0xFF;
							g1[i] ^= 0xFF;
							b[i] ^= 0xFF;
						}
						PageObj.ICM = new IndexColorModel(PageObj.ICM.getPixelSize(),n,r,g1,b);
					}
					img = m_ImageThread.getBuffImage(PageObj);
				}
			}
		}		    	
		else
		{
			// Keeps the sizes from before the resolution equalization below rewrites them; MSJpeg
			// receives both.
			int ImageHeight_Org = PageObj.ImageHeight;
			int ImageWidth_Org = PageObj.ImageWidth;

			MSJpeg MJ;
			boolean bIsResDiff = false;
			if ( PageObj.m_nXResolution > PageObj.m_nYResolution )
			{
				if (rotation % 2 == 0)
				{
					// Stretches height by the resolution ratio, rounding to nearest. For example,
					// height 1000 with x 200 and y 100 becomes 2000, and y resolution is raised to
					// 200. Both IfdBlock and PageObj are changed.
					IfdBlock.nHeight = PageObj.ImageHeight =(int)(PageObj.ImageHeight * (PageObj.m_nXResolution*(1.0)/ PageObj.m_nYResolution)+0.5);
					 PageObj.m_nYResolution = PageObj.m_nXResolution;
				}
				else
				{
			    	IfdBlock.nWidth = PageObj.ImageWidth =(int) (PageObj.ImageWidth * (PageObj.m_nXResolution*(1.0)/ PageObj.m_nYResolution)+0.5);
					 PageObj.m_nXResolution = PageObj.m_nYResolution;
				}
				bIsResDiff = true;
			}
			else if ( PageObj.m_nYResolution > PageObj.m_nXResolution )
			{
				if (rotation % 2 == 0)
				{
					IfdBlock.nWidth = PageObj.ImageWidth =(int) (PageObj.ImageWidth * (PageObj.m_nYResolution*(1.0)/ PageObj.m_nXResolution)+0.5);
					 PageObj.m_nXResolution = PageObj.m_nYResolution;
				}
				else
				{
			    	IfdBlock.nHeight = PageObj.ImageHeight =(int) (PageObj.ImageHeight * (PageObj.m_nYResolution*(1.0)/ PageObj.m_nXResolution)+0.5);
					 PageObj.m_nYResolution = PageObj.m_nXResolution;
				}
				bIsResDiff = true;
			}
			if (  PageObj.m_nXResolution != PageObj.m_nYResolution)
			{
				bIsResDiff = true;
			}
			
			if ( !bIsResDiff)
			{
				MJ = new MSJpeg(IfdBlock.pu8ImageData,PageObj.ImageWidth,PageObj.ImageHeight,PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
				img = MJ.getImage(rotation,invert,scale,PageObj.m_pAnn,withAnnotations,PageObj,masking);
			}
			else
			{
				
				// For a quarter turn the resolution-corrected width and height trade places before
				// the stretch.
				if (rotation % 2 != 0)
				{
					int temp = PageObj.tempResImageHeight;
					PageObj.tempResImageHeight =  PageObj.tempResImageWidth;
					PageObj.tempResImageWidth = temp;
				}
				
				if(xres < yres)
				{
					// Multiplies before dividing so the integer result keeps precision. For
					// example, 1700*400/200 = 3400. It uses the rotation-swapped locals, not the
					// page fields.
					PageObj.tempResImageWidth = PageObj.tempResImageWidth*yres/xres;
				}
				else
				{
					PageObj.tempResImageHeight = PageObj.tempResImageHeight*xres/yres;
				}
				
				if(PageObj.nFileType == TIFF_FORMAT)
				{
					MSJpeg MJ1 = new MSJpeg(IfdBlock.pu8ImageData,PageObj.tempResImageWidth,PageObj.tempResImageHeight,ImageWidth_Org,ImageHeight_Org, PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
					img = MJ1.getImage(rotation,invert,1.0,PageObj.m_pAnn,withAnnotations,PageObj,masking);
					// This file type is decoded at scale 1.0 and then smoothly scaled to the
					// requested size.
					BufferedImage bim = new BufferedImage((int)(PageObj.tempResImageWidth*scale),(int)(PageObj.tempResImageHeight*scale),BufferedImage.TYPE_INT_RGB);
					Image t = img.getScaledInstance((int)(PageObj.tempResImageWidth*scale),(int)(PageObj.tempResImageHeight*scale), Image.SCALE_SMOOTH);
					Graphics2D g2d = (Graphics2D)bim.getGraphics();
					g2d.drawImage(t,0,0,null);		
					return bim;
				}
				else
				{
					MJ = new MSJpeg(IfdBlock.pu8ImageData,PageObj.ImageWidth,PageObj.ImageHeight,ImageWidth_Org,ImageHeight_Org, PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
					img = MJ.getImage(rotation,invert,scale,PageObj.m_pAnn,withAnnotations,PageObj,masking);
				}
			}
			
		}
		return img;
	}


	/**
	 * Inverts red, green and blue of every pixel in place and returns the same image. For example,
	 * 0x00102030 becomes 0x00EFDFCF, and the top byte is always written as 0. The raster must be
	 * backed by a DataBufferInt.
	 */
	private BufferedImage doInvert(BufferedImage bi)
	{
		
		DataBufferInt db1 = ((DataBufferInt)bi.getRaster().getDataBuffer());
		 db1.getData();
		 int temp =0;
		 int nSize = db1.getSize();
		 byte r,g,b;
		 for(int i=0;i<nSize;i++)
		 {
			temp = db1.getElem(i);							
			r = (byte) ((temp & 0x00ff0000) >> 16) ;
			g =(byte) ((temp & 0x0000ff00) >> 8) ;
			b =(byte) (temp & 0x000000ff);
			r ^= 0xFF;	// invert each colour channel
			g ^= 0xFF;	
			b ^= 0xFF;
			temp = (r & 0xFF) << 16 |
	  	          ((g & 0xFF) << 8) |
	   	               (b & 0xFF);
			db1.setElem(i,temp);
		 }
	
			
		return bi;
	}


    /**
     * Renders one page as an Image. hPage must be a Page; a null handle throws MSTViewerException
     * before any work. Error and RuntimeException pass through unchanged, and any other Throwable
     * is wrapped in MSTViewerException.
     */
    public Image getPageImage ( Object hPage, int rotation, double scale, boolean enhance,
                                   boolean invert, boolean withAnnotations ) throws MSTViewerException, Throwable
    {
        if ( hPage == null )
        {
            throw new MSTViewerException("Invalid Document Handle", new NullPointerException("Invalid Document Handle"));
        }

        try
        {
            Image img  = null;
            Page tempPg = (Page) hPage;
            tempPg.isEnhanced = enhance;

            if ( tempPg.m_bAnnotationBurned ) {
                withAnnotations = true; //If the annotations are burned in the image, always display annots
            }

            // Rotation is counted in quarter turns and adds to the page's own rotation. For
            // example, caller 3 plus page 2 gives 5, which becomes 1. Java's % keeps the sign, so
            // callers are expected to pass 0..3 to get a result in that range.
            rotation += tempPg.m_iRotation;
            rotation %= 4;

            // This local shadows the static nFileType field, so the static field is neither read
            // nor changed here.
            int nFileType = tempPg.nFileType;

            IFDBLOCK IfdBlock = new IFDBLOCK();
            IFDBLOCK orgIfd = null;

            // PageObj carries size, palette, buffer and annotations into getImage and
            // DrawAnnotations. Changes made to it during rendering do not touch tempPg's own
            // fields.
            Page PageObj = new Page(null, 0, 0); //Used locally as a carrier
            PageObj.m_StartPoint = tempPg.m_StartPoint;

            MSGifImage GifObj = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            PageObj.nFileType = nFileType;
            boolean masking = false;

            // This runs only while m_isGraphics is set, so m_LastModca must be non-null on that first
            // call. The flag is then cleared so later calls skip the scratch 100x100 image.
            if ( m_isGraphics )
            { //to initialize graphics object
                BufferedImage br = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
                m_LastModca.setGraphics(br.getGraphics());
                m_isGraphics = false;
            }

            if ( withAnnotations ) {
                PageObj.isForGetImage = true;
            }

            // Masking applies only when unmasking is not allowed, the page has annotations, and
            // they are not being drawn.
            if ( !allowUnMasking && tempPg.m_pAnn != null && !withAnnotations )
            { //If we are not allowed to view unmasked annotations.
                masking = true;
            } else {
                masking = false;
            }

            // A page that is already loaded uses its stored buffer and dimensions directly.
            // Nothing is decoded again from the part.
            if ( tempPg.m_isLoaded )
            {
                //IFDBlock must acquired again if the image is already loaded to insure the proper size of the image and associated buffer of data
                if ( !tempPg.m_bTextBurnedIn ) //If we are not burning in the text, then render the text on the page
                {
                    RenderTextOnPage(tempPg);
                }

                IfdBlock = new IFDBLOCK();
                IfdBlock.nWidth = IfdBlock.nImageWidth = PageObj.ImageWidth = tempPg.ImageWidth;
                IfdBlock.nHeight = IfdBlock.nImageHeight = PageObj.ImageHeight = tempPg.ImageHeight;
                PageObj.ICM = IfdBlock.ICM = tempPg.ICM;
                PageObj.ImageBuffer = IfdBlock.pu8ImageData = tempPg.ImageBuffer;
                PageObj.ColorDepth = IfdBlock.nColorDepth = tempPg.ColorDepth;

                // Set annotation. It may be already burned-in.
                PageObj.m_pAnn = tempPg.m_pAnn;

                // On this path withAnnotations follows only whether annotations exist. It becomes
                // true even if the caller passed false.
                if ( PageObj.m_pAnn == null ) {
                    withAnnotations = false;
                } else {
                    withAnnotations = true;
                }
            } else {
                // Types 1, 3 and 7 break out to the shared rendering below. All other listed types
                // return from their own case. An unlisted type keeps the empty IFDBLOCK created
                // above.
                switch ( nFileType ) //select the file type and get necessary information from that specific object
                {
                    case BMP_FORMAT: // BMP
                    {
                        MSBmp BmpObj = (MSBmp) tempPg.m_Part;
                        IfdBlock = BmpObj.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nImageWidth;
                        PageObj.ImageHeight = IfdBlock.nImageHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;

                        // Set annotation. It may be already burned-in.
                        PageObj.m_pAnn = tempPg.m_pAnn;
                        break;
                    }
                    case TIFF_FORMAT: // TIFF
                    {
                        MSTiff TiffObj = (MSTiff) tempPg.m_Part;
                        // Decoding has to come before getIfdBlock, because the block describes the
                        // image just decoded at this scale and rotation.
                        TiffObj.DecompTiffImage(tempPg.m_iPageNum, scale, enhance, rotation, true);
                        IfdBlock = TiffObj.getIfdBlock(tempPg.m_iPageNum);
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = Math.abs(IfdBlock.nHeight);
                        PageObj.tempResImageWidth = Math.abs(IfdBlock.ntempResWidth);
                        PageObj.tempResImageHeight = Math.abs(IfdBlock.ntempResHeight);
                        PageObj.m_nXResolution = tempPg.m_nXResolution;
                        PageObj.m_nYResolution = tempPg.m_nYResolution;
                        tempPg.nTempXRes = IfdBlock.nOriginalXRes;
                        tempPg.nTempYRes = IfdBlock.nOriginalYRes;

                        // The axis with the lower resolution is stretched by the ratio. For
                        // example, width 850 at X 100 and Y 200 gives resImageWidth 850*200/100 =
                        // 1700, with the height unchanged. When the two resolutions are equal, the
                        // res fields keep their earlier values.
                        if ( IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes ) {
                            if ( IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes ) {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth * IfdBlock.nOriginalYRes / IfdBlock.nOriginalXRes);
                            } else {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight * IfdBlock.nOriginalXRes / IfdBlock.nOriginalYRes);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth);
                            }
                        }
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
						
						PageObj.m_pAnn = tempPg.m_pAnn;
						img = getImage(IfdBlock, PageObj, scale, rotation, invert, withAnnotations, enhance, masking);
                        // Dropping these references means neither the carrier nor the block still
                        // points at the decoded pixels once the image is built.
                        PageObj.ImageBuffer = null;
                        IfdBlock.pu8ImageData = null;

                        return img;
                    }
                    case MODCA_FORMAT: // MODCA
                    {
                        MSModca ModcaObj = (MSModca) tempPg.m_Part;

                        // orgIfd is read before any reload. The colour depth and isOurClrTbl
                        // copied below come from it, not from the block fetched after
                        // LoadImageObject.
                        orgIfd = ModcaObj.getIfdBlock(tempPg.m_iPageNum); //Call this Once so that the width and height are correct when this is called with out burnedFlag

                        // Below 8 bits a row packs 8 pixels per byte. For example, width 1700
                        // gives (1700+7)/8 = 213 bytes.
                        int nScanWidth = tempPg.ImageWidth;
                        if ( tempPg.ColorDepth < 8 )
                        {
                            nScanWidth = (tempPg.ImageWidth + 7) / 8;
                        }

                        // A missing buffer, or one shorter than scan width * height * depth,
                        // forces a reload. For example, 1 bit at 1700x2200 needs 213*2200 =
                        // 468,600 bytes.
                        if ( tempPg.ImageBuffer == null || ( tempPg.ImageBuffer.length <
                                nScanWidth * tempPg.ImageHeight * tempPg.ColorDepth ) )
                        {// For burned ptocas - If the image isn't in our file then this page can have Ptocas, get the image
                            // If loading fails, m_isPtoca keeps its previous value and the block
                            // below is read anyway.
                            try {
                                tempPg.m_isPtoca = ModcaObj.LoadImageObject(tempPg.m_iPageNum, 1, tempPg.ImageCountVector, tempPg.PtocaIndexes);
                            }
                            catch ( Throwable e ) {
                                //Failures while loading the image object are ignored here
                            }
                            // The buffer must be captured into tempPg before freePageMemory and
                            // freeMemory release the part's copy.
                            IfdBlock = ModcaObj.getIfdBlock(tempPg.m_iPageNum); // This returns the icm for the particular page. and should be called after loadImageObject
                            tempPg.ImageBuffer = IfdBlock.pu8ImageData;
                            ModcaObj.freePageMemory(tempPg.m_iPageNum);
                            ModcaObj.freeMemory(tempPg.m_iPageNum);
                        }

                        IfdBlock.nWidth = IfdBlock.nImageWidth = tempPg.ImageWidth;
                        IfdBlock.nHeight = IfdBlock.nImageHeight = tempPg.ImageHeight;
                        // The colour depth from orgIfd overwrites tempPg.ColorDepth, so later
                        // branches see that value.
                        IfdBlock.nColorDepth = tempPg.ColorDepth = orgIfd.nColorDepth;
                        IfdBlock.ICM = tempPg.ICM;
                        IfdBlock.pu8ImageData = tempPg.ImageBuffer;
                        m_nPageNo = PageObj.PartPageNo;
                        PageObj.m_nXResolution = IfdBlock.unXRes = tempPg.m_nXResolution;
                        PageObj.m_nYResolution = IfdBlock.unYRes = tempPg.m_nYResolution;
                        IfdBlock.isOurClrTbl = orgIfd.isOurClrTbl;
                        PageObj.ImageWidth = IfdBlock.nImageWidth;
                        PageObj.ImageHeight = IfdBlock.nImageHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
                        PageObj.ImageCountVector = tempPg.ImageCountVector;

                        // Set annotation. It may be already burned-in.
                        PageObj.m_pAnn = tempPg.m_pAnn;
                        break;
                    }
                    case 4: // DCX
                    {
                        MSDcx DcxObj = (MSDcx) tempPg.m_Part;
                        DcxObj.LoadFile(scale, enhance, rotation, tempPg.m_iPageNum);
                        IfdBlock = DcxObj.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
						PageObj.m_pAnn = tempPg.m_pAnn;
						img = getImage(IfdBlock, PageObj, scale, rotation, invert, withAnnotations, enhance, masking);
                        PageObj.ImageBuffer = null;
                        IfdBlock.pu8ImageData = null;

                        return img;
                    }
                    case 5: // PCX
                    {
                        MSPcx PcxObj = (MSPcx) tempPg.m_Part;
                        PcxObj.LoadFile(scale, enhance, rotation, 0, 0, true); //This is used if the page is not loaded yet
                        IfdBlock = PcxObj.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.ColorDepth = tempPg.ColorDepth;
                        PageObj.m_pAnn = tempPg.m_pAnn;
                        img = getImage(IfdBlock, PageObj, scale, rotation, invert, withAnnotations, enhance, masking);

                        PageObj.ImageBuffer = null;
                        IfdBlock.pu8ImageData = null;

                        return img;
                    }
                    case ASCII_FORMAT: // ASCII
                    {
                        MSAscii AsciiObj = (MSAscii) tempPg.m_Part;
                        BufferedImage buff = null;
                        // With enhance and a reduction, the page is drawn at 1.0 and shrunk
                        // afterwards by the enhancing scaler.
                        if ( enhance && scale < 1.0 ) //The low magnification is used as the base image,and the base image is scaled as required
                        {
                            buff = AsciiObj.writePage(tempPg.m_iPageNum, 1.0, rotation, invert);
                            PageObj.ColorDepth = 1;
                        }
                        else
                        {
                            buff = AsciiObj.writePage(tempPg.m_iPageNum, scale, rotation, invert);
                            PageObj.ColorDepth = 1;
                        }
                        IfdBlock = AsciiObj.getIFDBlock(tempPg.m_iPageNum);
                        tempPg.ICM = IfdBlock.ICM;
                        PageObj.ImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight;
                        PageObj.m_pAnn = tempPg.m_pAnn;

                        // This cast assumes writePage returns an indexed image backed by a byte
                        // buffer. Any other kind throws ClassCastException.
                        IndexColorModel colorModel = (IndexColorModel) buff.getColorModel();
                        IfdBlock.ICM = colorModel;
                        tempPg.ICM = colorModel;
                        PageObj.ICM = colorModel;
                        PageObj.ImageBuffer = ( (DataBufferByte) buff.getRaster().getDataBuffer() ).getData();
                        byte[] red  = new byte[2];

                        // TODO: Investigate - Exception disregarded
                        try
                        {
                            PageObj.ICM.getReds(red);
                        }
                        catch ( Exception e ) { }

                        byte[] data = ( (DataBufferByte) buff.getRaster().getDataBuffer() ).getData();

                        if ( enhance && scale < 1.0 ) //If the enhance is required, first apply 1.0 as scale and apply the required scale on the base image.
                        {
                            // Without annotations the result is a grayscale reduction. With them,
                            // StretchEnhance is given the indexed colour model.
                            if ( !withAnnotations )
                            {
                                buff = MSProducer.enhanceGrayScale(data, buff.getWidth(), buff.getHeight(), 1, (float)scale, 0, false, null);
                            }
                            else
                            {
                                Stretch obj = new Stretch();
                                buff = obj.StretchEnhance(data, buff.getWidth(), buff.getHeight(), (IndexColorModel) buff.getColorModel(), (float) scale);
                            }
                        }

                        Graphics2D g = (Graphics2D) buff.getGraphics();
                        BufferedImage imgBuffer = null;
                        // With nothing to draw and nothing to mask, the rendered image is returned
                        // as is.
                        if ( !withAnnotations )
                        {
                            if ( !masking )
                            {
                                return buff;
                            }
                        }

                        // The page bytes are copied into a binary image of the carrier's size. The
                        // target buffer must be at least as long as PageObj.ImageBuffer, or
                        // arraycopy throws.
                        imgBuffer = new BufferedImage(PageObj.ImageWidth,
                                PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);


                        byte[] dataBuffer = ( (DataBufferByte) imgBuffer.getRaster().getDataBuffer() ).getData();
                        System.arraycopy(PageObj.ImageBuffer, 0, dataBuffer, 0, PageObj.ImageBuffer.length);

                        // The binary image is redrawn into an 8-bit indexed image so annotations
                        // are not limited to two colours.
                        BufferedImage bi = new BufferedImage(PageObj.ImageWidth,
                                PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED);
                        Graphics2D gg = (Graphics2D) bi.getGraphics();
                        gg.drawImage(imgBuffer, 0, 0, null);

                        imgBuffer = bi;

                        PageObj.ColorDepth = 8;

                        //Draw the annotations
                        gg = (Graphics2D) imgBuffer.getGraphics();
                        // Scale 1.0 is passed because the page was already rendered at the
                        // requested scale.
                        DrawAnnotations(imgBuffer, PageObj.m_pAnn, gg, 1.0, rotation, PageObj, false, masking, false);
                        buff = imgBuffer;

                        return buff;
                    }
                    case GIF_FORMAT: // GIF
                    {
                        MSGif GifObjMain = (MSGif) tempPg.m_Part;
                        // The GIF is loaded at 1.0 with no enhance and no rotation. Scaling and
                        // rotation happen later in the shared rendering, using the dimensions
                        // stored on tempPg.
                        GifObjMain.LoadFile(1.0, false, 0, tempPg.m_iPageNum);
                        IfdBlock = GifObjMain.getIfdBlock();
                        PageObj.ImageWidth = IfdBlock.nWidth = IfdBlock.nImageWidth = tempPg.ImageWidth;
                        PageObj.ImageHeight = IfdBlock.nHeight = IfdBlock.nImageHeight = tempPg.ImageHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth = tempPg.ColorDepth;
                        PageObj.ICM = IfdBlock.ICM = tempPg.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        m_nPageNo = PageObj.PartPageNo;
                        PageObj.m_nXResolution = IfdBlock.unXRes = tempPg.m_nXResolution;
                        PageObj.m_nYResolution = IfdBlock.unYRes = tempPg.m_nYResolution;
                        PageObj.ImageCountVector = tempPg.ImageCountVector;

                        PageObj.m_pAnn = tempPg.m_pAnn;
                        break;
                    }
                    case JPEG_FORMAT: // JPEG
                    {
                        MSJpeg JpegObj = (MSJpeg) tempPg.m_Part;

                        // The JPEG structure is loaded only once, and later calls reuse it.
                        if ( !JpegObj.m_bLoaded ) // if loaded not true load the jpeg structure, so that the width height and bytes can be obtained
                            JpegObj.LoadFile();
                        img= JpegObj.getImage(rotation, invert, scale, tempPg.m_pAnn, withAnnotations, tempPg, masking);
                        IfdBlock = JpegObj.getIfdBlock();
                        tempPg.nTempXRes = IfdBlock.nOriginalXRes;
                        tempPg.nTempYRes = IfdBlock.nOriginalYRes;
                        if ( IfdBlock.nOriginalXRes != IfdBlock.nOriginalYRes )
                        {
                            if ( IfdBlock.nOriginalXRes < IfdBlock.nOriginalYRes )
                            {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth * IfdBlock.nOriginalYRes / IfdBlock.nOriginalXRes);
                            }
                            else
                            {
                                tempPg.resImageHeight = Math.abs(IfdBlock.nImageHeight * IfdBlock.nOriginalXRes / IfdBlock.nOriginalYRes);
                                tempPg.resImageWidth = Math.abs(IfdBlock.nImageWidth);
                            }
                        }
                        return img;
                    }
                    case PNG_FORMAT: // PNG
                    {
                        MSPng pngObj = (MSPng) tempPg.m_Part;
                        pngObj.loadFile(PageObj.m_iPageNum, scale, rotation, true);
                        IfdBlock = pngObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = pngObj.getImage(scale, rotation);
                        // resolutionUNIT takes the Y resolution of the last image rendered through
                        // these cases.
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case WBMP_FORMAT: // WBMP
                    {
                        MSWbmp wbmpObj = (MSWbmp) tempPg.m_Part;
                        wbmpObj.loadFile( PageObj.m_iPageNum, scale, rotation, true );
                        IfdBlock = wbmpObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = wbmpObj.getImage(scale, rotation);
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case PGM_FORMAT: // PGM
                    {
                        MSPGM pgmObj = (MSPGM) tempPg.m_Part;
                        pgmObj.loadFile(PageObj.m_iPageNum, scale, rotation, true);
                        IfdBlock = pgmObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = pgmObj.getImage(scale, rotation);
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case PPM_FORMAT: // PPM
                    {
                        MSPPM ppmObj = (MSPPM) tempPg.m_Part;
                        ppmObj.loadFile(PageObj.m_iPageNum, scale, rotation, true);
                        IfdBlock = ppmObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = ppmObj.getImage(scale, rotation);
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                    case PDF_FORMAT: // PDF
                    {
                        MSPDF pdfObj = (MSPDF) tempPg.m_Part;
                        pdfObj.loadPageData(tempPg.m_iPageNum, scale, rotation, true);
                        IfdBlock = pdfObj.getIfdBlock();
                        PageObj.ImageWidth = PageObj.originalImageWidth = IfdBlock.nWidth;
                        PageObj.ImageHeight = PageObj.originalImageHeight = IfdBlock.nHeight;
                        PageObj.ColorDepth = IfdBlock.nColorDepth;
                        PageObj.ICM = IfdBlock.ICM;
                        PageObj.ImageBuffer = IfdBlock.pu8ImageData;
                        PageObj.m_nXResolution = IfdBlock.unXRes;
                        PageObj.m_nYResolution = IfdBlock.unYRes;
                        img = pdfObj.getImage(scale, rotation, tempPg.m_iPageNum );
                        resolutionUNIT = PageObj.m_nYResolution;
                        return img;
                    }
                }

                // When no pixel data exists, except for BMP, a buffer of the image size is made
                // and every byte set to 0xff, so each pixel takes the highest palette index.
                if ( IfdBlock.pu8ImageData == null && PageObj.nFileType != BMP_FORMAT )
                {
                    BufferedImage blank = new BufferedImage(IfdBlock.nImageWidth, IfdBlock.nImageHeight, BufferedImage.TYPE_BYTE_INDEXED, IfdBlock.ICM);
                    IfdBlock.pu8ImageData = ( (DataBufferByte) blank.getRaster().getDataBuffer() ).getData();
                    Arrays.fill(IfdBlock.pu8ImageData, (byte)0xff);
                }

                // The producers read nWidth and nHeight, so both are set to the image size first.
                IfdBlock.nWidth = IfdBlock.nImageWidth;
                IfdBlock.nHeight = IfdBlock.nImageHeight;

                if ( PageObj.m_pAnn == null ) {
                    withAnnotations = false;
                }

                // Pages flagged with Ptoca are rendered here and always return from this block.
                if ( tempPg.m_isPtoca ) //For MODCA, if there is a (valid) Ptoca within the page
                {
                    BufferedImage bimg = null;
                    // Depths below 16 go through MSProducer. Deeper images go through MSJpeg,
                    // which returns a BufferedImage directly.
                    if ( tempPg.ColorDepth < 16 ) //TODO: Extract to constant
                    {
                        MSProducer ip = new MSProducer(IfdBlock, rotation, scale, enhance, invert);
                        ip.setAnnotations(withAnnotations);
                        bimg = ip.getBufferedImage();
                    }
                    else //For Jpeg Color case. Use MSJPEG Converter, it directly returns a bufferred image
                    {
                        MSJpeg MJ = new MSJpeg(IfdBlock.pu8ImageData, tempPg.ImageWidth, tempPg.ImageHeight, tempPg.ColorDepth, tempPg.m_Ifd.m_isCMYKModel);

                        bimg = MJ.getImage(rotation, invert, scale, tempPg.m_pAnn, withAnnotations, tempPg, masking);
                    }

                    Graphics2D g = (Graphics2D) bimg.getGraphics();

                    MSModca ModcaObj = (MSModca) tempPg.m_Part;

                    // Only the last setXORMode call is in effect when annotations are drawn, so
                    // with invert the mode is black.
                    if ( invert )
                    {
                        g.setXORMode(Color.white);
                    }

                    Dimension d = null;
                    if ( (rotation == 1) | (rotation == 3) )
                    {
                        d = new Dimension(bimg.getHeight(), bimg.getWidth());
                    }
                    else
                    {
                        d = new Dimension(bimg.getWidth(), bimg.getHeight());
                    }
                    if ( invert )
                    {
                        g.setXORMode( Color.black );
                    }
                    if ( !withAnnotations )
                    {
                        if ( !masking )
                        {
                            return bimg;
                        }
                    }

                    // Quarter and three-quarter turns swap the axes, and +0.5 rounds to the
                    // nearest pixel. For example, 1700x2200 at scale 0.5 with rotation 1 gives
                    // 1100x850.
                    if ( rotation == 1 || rotation == 3 )
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                    }
                    else
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                    }

                    DrawAnnotations(bimg, PageObj.m_pAnn, g, scale, rotation, PageObj, invert, masking, false);

                    return bimg;
                }
            }

            // 16 and 24 bit images are drawn by MSJpeg from tempPg's buffer. m_Ifd must be an
            // IFDBLOCK for the CMYK flag.
            if ( IfdBlock.nColorDepth == 24 || IfdBlock.nColorDepth == 16 )
            {
                if ( tempPg.ImageBuffer == null || tempPg.m_Ifd == null )
                {
                    // loadPage is given the page number plus one, as the existing comment
                    // requires.
                    loadPage(tempPg.DocObj, tempPg.m_iPageNum + 1); // should pass +1 to get the correct page
                }
                MSJpeg MJ = new MSJpeg(tempPg.ImageBuffer, tempPg.ImageWidth, tempPg.ImageHeight, tempPg.ColorDepth, tempPg.m_Ifd.m_isCMYKModel);

                img= MJ.getImage(rotation, invert, scale, tempPg.m_pAnn, withAnnotations, tempPg, masking);
                return img;
            } else {
                // For 4-bit images, the producer does the enhancing reduction itself and returns
                // at the final size.
                if ( enhance && IfdBlock.nColorDepth == 4 && scale < 1.0 )
                {
                    MSProducer ip = new MSProducer(IfdBlock, rotation, scale, true, invert);
                    ip.setAnnotations(withAnnotations);
                    BufferedImage buff = ip.getBufferedImage();
                    if ( withAnnotations || masking )
                    {
                        Graphics g1 = buff.getGraphics();
                        DrawAnnotations(buff, PageObj.m_pAnn, g1, scale, rotation, PageObj, invert, masking, false);
                    }
                    int width = (int) ((buff.getWidth() * scale) + 0.5);
                    int height = (int) ((buff.getHeight() * scale) + 0.5);
                    return buff;
                } else
                if ( PageObj.nFileType == GIF_FORMAT && enhance && IfdBlock.nColorDepth == 8 && scale < 1.0 )
                {
                    // 8-bit GIFs are produced at 1.0 and shrunk afterwards with SCALE_SMOOTH. For
                    // example, width 801 at scale 0.5 gives (int)(400.5+0.5) = 401.
                    MSProducer ip = new MSProducer(IfdBlock, rotation, 1.0, true, invert);
                    ip.setAnnotations(withAnnotations);
                    BufferedImage buff = ip.getBufferedImage();

                    if ( withAnnotations || masking )
                    {
                        Graphics g1 = buff.getGraphics();
                        DrawAnnotations(buff, PageObj.m_pAnn, g1, scale, rotation, PageObj, invert, masking, false);
                    }

                    int width = (int) ((buff.getWidth() * scale) + 0.5);
                    int height = (int) ((buff.getHeight() * scale) + 0.5);

                    // The thread is recreated if it was cleared, since its toolkit builds the
                    // image from the producer.
                    if ( m_ImageThread == null )
                    {
                        m_ImageThread = new ImageThread();
                    }

                    img = m_ImageThread.getToolkit().createImage(ip);
                    return img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                } else if ( PageObj.nFileType == GIF_FORMAT && PageObj.ColorDepth == 8 && scale < 1.0 )
                {
                    MSProducer ip = new MSProducer(IfdBlock, rotation, 1.0, enhance, invert);
                } else
                {
                    MSProducer ip = new MSProducer(IfdBlock, rotation, scale, enhance, invert);
                }

                MSProducer ip = new MSProducer(IfdBlock, rotation, scale, enhance, invert);
                ip.setAnnotations(withAnnotations);

                // Annotations and masking need a BufferedImage to draw on. Without them, the
                // producer is handed to the toolkit instead.
                if ( withAnnotations || masking )
                {
                    BufferedImage buff = ip.getBufferedImage();
                    Graphics g1 = buff.getGraphics();
                    // The carrier is given the scaled, rotated size before DrawAnnotations uses
                    // it, with axes swapped on quarter turns.
                    if ( rotation == 1 || rotation == 3 )
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                    }
                    else
                    {
                        PageObj.ImageWidth = (int) ((IfdBlock.nImageWidth * scale) + 0.5);
                        PageObj.ImageHeight = (int) ((IfdBlock.nImageHeight * scale) + 0.5);
                    }
                    DrawAnnotations(buff, PageObj.m_pAnn, g1, scale, rotation, PageObj, invert, masking, false);
                    return buff;
                }
                else
                {
                    if ( m_ImageThread == null )
                    {
                        m_ImageThread = new ImageThread();
                    }
                    img = m_ImageThread.getToolkit().createImage(ip);
                }
            }
            return img;
        }
        catch ( Throwable ee )
        {
            // Unchecked throwables are rethrown unchanged so callers see the original type.
            if ( ee instanceof Error )
                throw (Error) ee;
            else if ( ee instanceof RuntimeException )
                throw (RuntimeException) ee;
            else
                throw new MSTViewerException("Exception caught in secondary thread", ee );
        }
    }


	/**
	 * Returns the total page count over all parts. It starts a download and decoder for each part
	 * that has none yet and blocks until each reports its pages. Afterwards m_isSelfCreated is
	 * set, so later calls return pages.size() at once.
	 */
	public int getNumberOfPages(Object hDocument) throws MSTViewerException {
		int nTotPages = 0;
		try {
			Document Docobj = (Document)hDocument;
			if (Docobj.m_isSelfCreated)
				return Docobj.pages.size();
			InputStream tempPartStream = null;
			int nFileType = 0;
			byte[] Header = null;
			if (Docobj == null)
				return 0;
			int nNumParts = Docobj.nNumParts;

			StreamingFile streamingFile = null;
			FileDownLoad fileDownLoad = null;
			int nPartSize = 0;
			for (int i = 0; i < nNumParts; i++) {
				streamingFile = Docobj.StreamFile[i]; 
				fileDownLoad = Docobj.fileDownLoad[i];
				nFileType = Docobj.nFileType[i];
				if (streamingFile == null) {
					// Part setup runs under the document's lock. The else branch reuses the
					// StreamFile, fileDownLoad and nFileType stored for that part.
					synchronized (Docobj) {
						if (Docobj.StreamFile[i] == null) {
							StringBuffer Mimetype = new StringBuffer(Docobj.Mimetype);
							tempPartStream = Docobj.PartStreams[i];
							if (tempPartStream == null) {
								throw new MSTViewerException("NULL partstream in callback for part number "+i);
							}
							Header = new byte[10];
							// GetFileType fills the 10-byte Header, which every branch then hands
							// to its FileDownLoad.
							nFileType = GetFileType(tempPartStream, Header);
							Docobj.nFileType[i] = nFileType;
							// file type codes as returned by GetFileType
							switch (nFileType) {
							case BMP_FORMAT:
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSBmp(fileDownLoad);
									Docobj.nTotPagesInFiles[0] = 1;
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
									// A BMP part does not use the page wait below. It polls every
									// 10 ms until the download reports its packets freed, then
									// fixes the page count at 1. A stored memory error or download
									// exception is rethrown instead.
									while (true) {
										if (fileDownLoad.bPacketsFreed == true) {
											break;
										}
										synchronized (fileDownLoad.m_o2) {											
											try {
												if (fileDownLoad.outOfMemory) {
													throw fileDownLoad.m_MemoryError;
												}
												if (fileDownLoad.m_isException) {
													throw new MSTViewerException("Exception in File Download",fileDownLoad.m_Exception);
												}
												fileDownLoad.m_o2.m_PacketsFreed = true;
												fileDownLoad.m_o2.wait(10);
											} catch (InterruptedException ee) {}
										}
									}
									streamingFile.bTotPagesFound = true;
									streamingFile.nTotPagesUntilNow = 1;
								break;
							case TIFF_FORMAT:
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSTiff(streamingFile);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case MODCA_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									// The MODCA decoder is built from the file path, then linked
									// to this part's StreamingFile and download before the stream
									// starts.
									Docobj.PartObjects[i] = new MSModca(Docobj.getFilePath());
									Docobj.StreamFile[i].modca = (MSModca)Docobj.PartObjects[i];
									Docobj.StreamFile[i].modca.fileDownLoad = Docobj.fileDownLoad[i];
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
									Docobj.nFileType[i] = nFileType;
								break;
							case 4:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSDcx(Docobj.StreamFile[i]);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case 5:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSPcx(Docobj.StreamFile[i],true);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case ASCII_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSAscii(Docobj.StreamFile[i]);
									// Plain-text page size comes from the raw
									// PLAIN_TEXT_PAGE_WIDTH/HEIGHT strings, null when unset.
									// initialize must have run, since mProperties is read here.
									Docobj.StreamFile[i].MAX_GDI_BMP_WIDTH = mProperties.getProperty("PLAIN_TEXT_PAGE_WIDTH");
									Docobj.StreamFile[i].MAX_GDI_BMP_HEIGHT = mProperties.getProperty("PLAIN_TEXT_PAGE_HEIGHT");
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case GIF_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSGif(Docobj.StreamFile[i]);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							
							case JPEG_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSJpeg(Docobj.StreamFile[i]);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case PNG_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSPng(fileDownLoad);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case WBMP_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSWbmp(fileDownLoad);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case PGM_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSPGM(fileDownLoad);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case PPM_FORMAT:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSPPM(fileDownLoad);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case PDF_FORMAT:
								Docobj.PartObjects[i] = null;
								fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
								Docobj.fileDownLoad[i].startrun(nPartSize);
								streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
								Docobj.PartObjects[i] = new MSPDF(Docobj.StreamFile[i],null);
								Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
							break;
							}
						} else {
							streamingFile = Docobj.StreamFile[i];
							fileDownLoad = Docobj.fileDownLoad[i];
							nFileType = Docobj.nFileType[i];
						}
					}
				}
				if (streamingFile.isCurrupted) {
					throw new MSTViewerException("Currupted Image");
				}
				int nTryCount = 0;
				// Waits in 100 ms steps for the decoder to set bTotPagesFound. If no page has
				// shown up after 101 waits (at least about 10 s unless woken early), the wait ends
				// and the part adds 0 pages. Once one page is seen, it waits with no limit.
				while (true) {
					if (streamingFile.bTotPagesFound == true) {
						break;
					}
					if (streamingFile.isCurrupted) {
						throw new MSTViewerException("Currupted Image");
					}
					if (nTryCount <= 100 || streamingFile.nTotPagesUntilNow != 0) {
					} else {
						break;
					}
					// Errors stored by the download or decoder threads are rethrown here, so a
					// failed part ends the wait instead of polling forever.
					synchronized (streamingFile.m_o1) {
						try {
							if (fileDownLoad.outOfMemory) {
								throw fileDownLoad.m_MemoryError;
							}
							if (fileDownLoad.m_isException) {
								throw new MSTViewerException("Exception in File Download",fileDownLoad.m_Exception);
							}
							if (streamingFile.m_isException) {
								throw new MSTViewerException("Exception in Download",streamingFile.m_Exception);
							}
							streamingFile.m_o1.m_TotPagesGot = true;
							streamingFile.m_o1.wait(100);
							nTryCount++;
						} catch (InterruptedException ee) {}
					}
				}
				// Parts add up. For example, a 3-page TIFF part followed by a BMP part gives 4.
				for (int p = nTotPages; p < Docobj.pages.size(); p++)
					((Page) Docobj.pages.get(p)).PartNo = i;
				nTotPages += streamingFile.nTotPagesUntilNow;
			} 
			Docobj.nTotPages = nTotPages;
			Docobj.m_isSelfCreated = true;
			return nTotPages;
		} catch (Exception e) {
			throw new MSTViewerException(e.getMessage(), e);
		} catch (Throwable ee) {
			// Any non-Exception Throwable, such as the OutOfMemoryError rethrown from a download,
			// becomes a new OutOfMemoryError that keeps only the message.
			throw new OutOfMemoryError(ee.getMessage());
		}
	}

	/**
	 * Resets the document to one part. Each part's download thread is joined before its stream is
	 * closed, so the stream closes only after that thread ends. A failure on one part is ignored
	 * so the rest still close. MODCA annotations are then re-attached per page, with page i stored
	 * at list index i-1.
	 */
	private void clearDocument (Document Docobj) {
		Docobj.nNumParts = 1;
		Docobj.nTotPagesInFiles = null;
		for (int i = 0; i < Docobj.PartStreams.length; i++) {
				try {
					Docobj.fileDownLoad[i].join();
					Docobj.PartStreams[i].close();
				} catch (Exception e) {}
		}
		Docobj.nFileType = null;
		try {
			if (Docobj.annPartStream != null) {
				Docobj.annPartStream.close();
			}
		} catch (Exception e) {}
		Docobj.annPartStream = null;
		if (Docobj.modca_Ann != null) {
			for (int i = 1; i <= Docobj.nTotPages; i++) {
				((Page) Docobj.pages.get(i - 1)).m_pAnn = getAnnotationHandle(Docobj.modca_Ann.m_Ann, i);
			}
		}
	}
	/**
	 * 
	 * This function is used to initialize MSTech Document Engine
	 * 
	 * @param callbacks			Object used to access callback functions
	 * @param properties			This object can be used to set different properties like below
	 * @param "MAX_GDI_BMP_WIDTH": This is used to set the maximum bitmap width that can supported
	 * @param "MAX_GDI_BMP_HEIGHT": This is used to set the maximum bitmap height that can supported
	 * @param  "TRACE_LEVEL": To set the trace level, 0 to 3; larger values fall back to 0
	 */
	public void initialize(MSTDocumentEngineCallbacks callbacks, Properties properties)
	{		
		try {
			m_ImageThread = new ImageThread();
			m_ImageThread.start();
			enginecallbacks = mstEngineCallback = callbacks;
			mProperties = properties;
			Engineproperties = properties;
			// A TRACE_LEVEL that is not a number throws, and the outer catch swallows it, so every
			// later setting keeps its default. Values above 3 become 0, and negative values are
			// kept.
			String pObj = properties.getProperty("TRACE_LEVEL");
			int nTraceLevel = 0;
			if (pObj != null) {
				nTraceLevel = Integer.parseInt(pObj);
				if (nTraceLevel > 3) {
					nTraceLevel = 0;
				}
				MSTechTrace.m_nTraceNo = nTraceLevel;
			}
			// Tracing is switched off whatever the level. The level is only stored.
			MSTechTrace.m_bTraceEnabled = false;
			MSTechTrace.engineCallbacks = callbacks;
			// Bitmap limits default to 2400 x 2400 when unset.
			pObj = properties.getProperty("MAX_GDI_BMP_WIDTH");
			if (pObj != null) {
				m_nMaxWidth = Integer.parseInt(pObj);
			}
			pObj = properties.getProperty("MAX_GDI_BMP_HEIGHT");
			if (pObj != null) {
				m_nMaxHeight = Integer.parseInt(pObj);
			}
			String pStr = properties.getProperty("SIMPLIFIED_CHINESE");
			// Only "GB18030" sets m_chinese. It is static and never cleared here, so it stays set
			// for later engines.
			if (pStr!=null &&(pStr.equalsIgnoreCase("GB18030")))
				m_chinese = true;
			pObj = properties.getProperty("ALLOW_MASKING");
			if(pObj!=null){ 
				allowUnMasking = Boolean.valueOf(pObj).booleanValue();
			}
			allowUnMasking = true;
			// Each compression name goes through getCompression, then the matching check replaces
			// any code not allowed at that bit depth. For example, TIFF_4BIT_COMPRESSION=JPEG
			// gives 4, which 4-bit does not allow, so 5 (PACKED) is used. An unknown name gives 0
			// and falls back the same way.
			int comp = 8;
			pObj = properties.getProperty("TIFF_1BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_1BIT_COMPRESSION = checkValidTIFFComp(comp, 1);
			}
			pObj = properties.getProperty("TIFF_4BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_4BIT_COMPRESSION = checkValidTIFFComp(comp, 4);
			}
			pObj = properties.getProperty("TIFF_8BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_8BIT_COMPRESSION = checkValidTIFFComp(comp, 8);
			}
			pObj = properties.getProperty("TIFF_24BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_24BIT_COMPRESSION = checkValidTIFFComp(comp, 24);
			}
			pObj = properties.getProperty("TIFF_GRAY_COMPRESSION");
			if(pObj!=null && pObj!="") {
				// Gray takes only UNCOMP (8). Any other value keeps the default of 4.
				if(pObj.equalsIgnoreCase("UNCOMP"))
					TIFF_GRAY_COMPRESSION = 8;
				//No Compression as of now for gray image	
			}
			pObj = properties.getProperty("MODCA_1BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 MODCA_1BIT_COMPRESSION = checkValidMODCAComp(comp, 1);
			}
			pObj = properties.getProperty("MODCA_24BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 MODCA_24BIT_COMPRESSION = checkValidMODCAComp(comp, 24);
			}
			pObj = properties.getProperty("MODCA_GRAY_COMPRESSION");
			if(pObj!=null && pObj!="") {
				if(pObj.equalsIgnoreCase("UNCOMP"))
					MODCA_GRAY_COMPRESSION = 8;
				//No Compression as of now for gray image	
			}
			pObj = properties.getProperty("BMP_1BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				comp = getCompression(pObj);
				BMP_1BIT_COMPRESSION = checkValidBMPComp(comp, 1);
			}
			pObj = properties.getProperty("BMP_4BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 BMP_4BIT_COMPRESSION = checkValidBMPComp(comp, 4);
			}
			pObj = properties.getProperty("BMP_8BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 BMP_8BIT_COMPRESSION = checkValidBMPComp(comp, 8);
			}
			pStr = properties.getProperty("IWPM_STOPAT_EDT");
			if(pStr!=null && pStr.equalsIgnoreCase("true"))
			{
				m_bIwpmStopAtEdt = true;
			} else {
				m_bIwpmStopAtEdt = false;
			}
			pObj = null;
		} catch(Exception e) {}
	}
	
	/**
	 * At 1 bit, G4 (1), G3MR (3), MMR (10) and UNCOMP (8) are allowed, with G4 as the default. At
	 * 24 bit, JPEG (4) or UNCOMP (8) are allowed, with JPEG as the default. Other depths give 0.
	 */
	private int checkValidMODCAComp(int comp, int bitDepth) {
		switch(bitDepth) {
		case 1:
			if(comp!=1 && comp!=3 && comp!=10 && comp!=8)
				comp = 1;
			return comp;
		case 24:
			if(comp!=4 && comp!=8)
				comp = 4;
			return comp;
		}
		return 0;
	}
	
	/**
	 * At 1 bit, only 3 is kept and anything else becomes UNCOMP (8). At 4 bit it is RLE4 (7) or
	 * UNCOMP. At 8 bit it is RLE8 (6) or UNCOMP. At 24 bit it is always UNCOMP.
	 */
	private int checkValidBMPComp(int comp, int bitDepth) {
		switch(bitDepth) {

		case 1:	
			if(comp!=3)
				comp = 8;
			return comp;
		case 4:	
			if(comp!=7 && comp!=8)
				comp = 7;
			return comp;
		case 8:
			if(comp!=6 && comp!=8)
				comp = 6;
			return comp;
		case 24: 
			comp = 8;
			return comp;
		}
		return 0;
	}

	/**
	 * At 1 bit, G4, G3MH, G3MR, PACKED and UNCOMP are allowed, with G4 as the default. At 4 and 8
	 * bit it is PACKED or UNCOMP, with PACKED as the default. At 24 bit it is JPEG, PACKED or
	 * UNCOMP, with JPEG as the default.
	 */
	private int checkValidTIFFComp(int comp, int bitDepth) {
		switch(bitDepth) {
		case 1:	
			if(comp!=1 && comp!=3 && comp!=2 && comp!=8 && comp!=5)
				comp = 1;
			return comp;
		case 4:
			if(comp!=5 && comp!=8)
				comp = 5;
			return comp;
		case 8:
			if(comp!=5 && comp!=8)
				comp = 5;
			return comp;
		case 24: 
			if(comp!=4 && comp!=8 && comp!=5)
				comp = 4;
			return comp;
		}
		return 0;
	}
	
	/**
	 * Matching ignores case. An unknown name returns 0, which every check above replaces with its
	 * default.
	 */
	private int getCompression(String comp) {
		if (comp.equalsIgnoreCase("MMR"))
			return 10;
		if (comp.equalsIgnoreCase("G4"))
			return 1;
		if (comp.equalsIgnoreCase("G3MH"))
			return 2;
		if (comp.equalsIgnoreCase("G3MR"))
			return 3;
		if (comp.equalsIgnoreCase("JPEG"))
			return 4;
		if (comp.equalsIgnoreCase("PACKED"))
			return 5;
		if (comp.equalsIgnoreCase("RLE4"))
			return 7;
		if (comp.equalsIgnoreCase("RLE8"))
			return 6;
		if(comp.equalsIgnoreCase("UNCOMP"))
			return 8;
		return 0;
	}

	/**
	 * Matching here is exact and case-sensitive on the long names. The codes are the same as in
	 * getCompression, plus LZW_COMPRESSION as 9. Any other name, such as the short names that
	 * initialize reads, goes to getCompression.
	 */
	private int getCompressionValue(String comp) {
				
		if(comp.equals("G4_COMPRESSION"))
			return 1;
		if(comp.equals("HUFFMAN_COMPRESSION"))
			return 2;
		if(comp.equals("G3_COMPRESSION"))
			return 3;
		if(comp.equals("JPEG_COMPRESSION"))
			return 4;
		if(comp.equals("PACKEDBITS"))
			return 5;
		if(comp.equals("RLE8_COMPRESSION"))
			return 6;
		if(comp.equals("RLE4_COMPRESSION"))
			return 7;
		if(comp.equals("UNCOMPRESSED"))
			return 8;
		if(comp.equals("LZW_COMPRESSION"))
			return 9;
		if(comp.equals("MMR_COMPRESSION"))
			return 10;
		return getCompression(comp);
	}

	/**
	 * Drops references to the shared G3Compress buffers and the image thread's data. mProperties
	 * and m_ImageThread become null, so initialize must run again before pages are counted.
	 */
	public void terminate() {
		if(G3Compress.pu8UncompBuf!=null) {
			G3Compress.pu8UncompBuf = null;
		}
		if(G3Compress.unCompBuf!=null) {
			G3Compress.unCompBuf = null;
		}
		enginecallbacks = null;
		mProperties = null;
		if (m_ImageThread != null) {
			if (m_ImageThread.retimg != null)
				m_ImageThread.retimg = null;
			if (m_ImageThread.imgdata != null)
				m_ImageThread.imgdata = null;
			if (m_ImageThread.tk != null)
				m_ImageThread.tk = null;
			m_ImageThread = null;
		}
	}


    public boolean  canLoadDocument (String mimeType)
    {
    	// Locale.ENGLISH keeps upper-casing independent of the default locale. The extension is
    	// the text after the last '/' or '\\', so "image/tiff" gives "TIFF", and a string with
    	// neither separator is used whole. A null mimeType throws NullPointerException.
    	String pszMimetype=mimeType.toUpperCase(Locale.ENGLISH);
    	int nExtStart = pszMimetype.length();
    	for (nExtStart--;nExtStart>=0 && pszMimetype.charAt(nExtStart)!='/' && pszMimetype.charAt(nExtStart)!='\\' ;nExtStart--);
    	nExtStart++;
    	String pchExtension=pszMimetype.substring(nExtStart);
    	// Matching is by suffix, not equality, so "image/x-tiff" is accepted through "TIFF". An
    	// empty string has an empty extension and is rejected.
    	if( !pchExtension.endsWith("TIF") && !pchExtension.endsWith("TIFF") 
                && !pchExtension.endsWith("PCX") && !pchExtension.endsWith("DCX") 
                && !pchExtension.endsWith("PLAIN") &&  !pchExtension.endsWith("GIF") 
                && !pchExtension.endsWith("MODCAP")  && !pchExtension.endsWith("JPEG") 
                && !pchExtension.endsWith("JPG") &&  !pchExtension.endsWith("BMP") 
                && !pchExtension.endsWith("PNG") &&  !pchExtension.endsWith("WBMP")
                && !pchExtension.endsWith("PPM") && !pchExtension.endsWith("PGM")
                )
        {
    		pszMimetype = null;
            return false;
        }
    	pszMimetype = null;
        return true;

    }
	
    public boolean  CanStoreMimetype (String mimeType)
    {
    	String pszMimetype=mimeType.toUpperCase(Locale.ENGLISH);
    	int nExtStart = pszMimetype.length();
    	for (nExtStart--;nExtStart>=0 && pszMimetype.charAt(nExtStart)!='/' && pszMimetype.charAt(nExtStart)!='\\' ;nExtStart--);
    	nExtStart++;
    	String pchExtension=pszMimetype.substring(nExtStart);
        // Only GIF can be stored. The extension is found the same way as in canLoadDocument.
        if(pchExtension.endsWith("GIF"))
        {
        	pszMimetype = null;
            return true;
        }
        pszMimetype = null;
        return false;

    }

    public boolean canWriteDocument (String sourceMimeType, String destMimeType)
    {
        // Only the source is lower-cased. destMimeType is matched as given, so an upper-case
        // suffix such as "TIFF" matches none of the checks below. A null destMimeType returns
        // false.
        sourceMimeType = sourceMimeType.toLowerCase();
        if (sourceMimeType != null && destMimeType != null)
        {
            if (canLoadDocument (sourceMimeType))
            {
                // Checks run in order, and the first match wins. Any loadable source may be
                // written as TIFF or MODCA.
                if (destMimeType.endsWith("tiff") || destMimeType.endsWith("modca"))
                    return true;

                if (sourceMimeType.endsWith("ascii") && destMimeType.endsWith("ascii"))
                    return true;

                if (!sourceMimeType.endsWith("jpeg") && destMimeType.endsWith("gif"))
                    return true;

                if (!sourceMimeType.endsWith("jpg") && destMimeType.endsWith("gif"))
                    return true;

                if (destMimeType.endsWith("modcap"))
                    return true;

                if ((destMimeType.endsWith("jpg") || destMimeType.endsWith("jpeg")) || destMimeType.endsWith("bmp"))
                    return true;

                if(sourceMimeType.endsWith("plain") && destMimeType.endsWith("plain"))
                	return true;
                if (sourceMimeType.endsWith("mda") ||(sourceMimeType.endsWith("tiff") && destMimeType.endsWith("png")))
                	return true;

            }
            return false;
        }
        else
        {
            return false;
        }
    }

    public boolean canWriteDocumentFromPages (String sourceMimeType, String destMimeType)
    {
        return canWriteDocument(sourceMimeType, destMimeType);
    }

    /**
     * Maps a 1-based page number over all parts of the document to a part index and a 0-based page
     * within that part. It blocks until enough of the streams has been parsed. A null hPage
     * returns at once with PartPageNo untouched.
     */
    private void WaitForPage(Object hPage,int page,PARTPAGENOS PartPageNo)  throws MSTViewerException
    {
        if (hPage == null)
            return;
    
        Page PageObj = null;
        Document DocObj = null;
        // Anything that is not a Page is cast to Document. An object of neither type throws
        // ClassCastException from the catch block, outside the outer try.
        try
        {
            PageObj=(Page)hPage;
            DocObj=PageObj.DocObj;
        }
  
        catch (ClassCastException ee)
        {
            DocObj=(Document)hPage;
       
        }
		  // A self-created document (also one whose pages have been counted) takes the part and
		  // the page within it from the page asked for.
		  if ( DocObj.m_isSelfCreated ) {
			PartPageNo.nPartNo = ((Page) DocObj.pages.get(page - 1)).PartNo;
			PartPageNo.nPageNo = ((Page) DocObj.pages.get(page - 1)).m_iPageNum;
			return;
		}
		int nNumParts = 0; 
		try
		{
    	nNumParts = DocObj.nNumParts;

        StreamingFile streamingFile=null;
        FileDownLoad fileDownLoad = null;
        int i;
        InputStream tempPartStream = null;

        // This local shadows the static nFileType, so the field is not written here.
        int nFileType;
        int nPartSize=0;
		// The first page is always part 0, index 0, so only part 0 is waited on, and only until it
		// has produced one page.
		if (page == 1)
        {

            streamingFile = DocObj.StreamFile[0];
            fileDownLoad = DocObj.fileDownLoad[0];
            if (streamingFile.bTotPagesFound && streamingFile.nTotPagesUntilNow == 0)
            {
                return; // all pages counted and there are none: nothing to wait for
            }

            while(streamingFile.nTotPagesUntilNow<1)
            {
            	synchronized(streamingFile.m_o1)
            	{
	            	try
	        	    {
            			if (fileDownLoad.outOfMemory)
					{
                        throw fileDownLoad.m_MemoryError;
					}
					 // Counting has finished with no page found, so the stream holds no pages.
					 // This is reported as bad data rather than waiting forever.
					 if ( streamingFile.bTotPagesFound ) {
	                        throw new MSTViewerException ( "Invalid Input Stream Data" );
						}
	            	    if ( fileDownLoad.m_isException ) {
	                        throw new MSTViewerException ( fileDownLoad.m_Exception.getMessage()+"for part number"+PartPageNo.nPartNo , fileDownLoad.m_Exception );
	            	    }
	            	    if ( streamingFile.m_isException ) {
					        throw new MSTViewerException ( streamingFile.m_Exception.getMessage() +"for part number" +PartPageNo.nPartNo , streamingFile.m_Exception );
	            	    }
					   streamingFile.m_o1.m_PagesTillNow = true;
	            	   streamingFile.m_o1.wait(10);
	        		}
	        		catch (MSTViewerException e)
				   {
                       throw new MSTViewerException ( e.getMessage(), e );
				   }
            		catch (java.lang.InterruptedException eee){}
            	}
            }
            PartPageNo.nPartNo = 0;
            PartPageNo.nPageNo = 0;
            return;
        }

        int nPrevTotFiles=0;
        byte[] Header = null;
        // If page is beyond the pages of every part, the loop ends without setting PartPageNo,
        // which keeps the caller's values.
        for (i = 0; i < nNumParts; i++)
        {

            streamingFile = DocObj.StreamFile[i];
            fileDownLoad = DocObj.fileDownLoad[i];
            if (streamingFile == null)
            {
                // Locking on DocObj keeps two callers from setting up the same part at once. The
                // else branch picks up what was already created.
                synchronized (DocObj)
                {
            		if(DocObj.StreamFile[i]==null)
            		{
                        StringBuffer tempstorage=new StringBuffer(DocObj.Mimetype);
                        tempPartStream = DocObj.PartStreams[i];
                        if (tempPartStream == null)
                        {
                            throw new MSTViewerException("NULL partstream in callback for part number " + i);
                        }
                        // The same Header array is filled by GetFileType and then handed to the
                        // FileDownLoad for the selected type.
                        Header = new byte[10];
                        nFileType = GetFileType(tempPartStream,Header);
                        DocObj.nFileType[i] = nFileType;
                        switch (nFileType)
                        {
                            case BMP_FORMAT:
                            {
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                fileDownLoad.startrun(nPartSize);
                                DocObj.PartObjects[i] = new MSBmp(fileDownLoad);
                                DocObj.nTotPagesInFiles[0] = 1;
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                streamingFile.startrun(DocObj.PartObjects[i]);
                                while (!fileDownLoad.bPacketsFreed)
                                {
                                    synchronized (fileDownLoad.m_o2)
                                    {
                                    	try
                                    	{
                                    		if ( fileDownLoad.outOfMemory ) {
                                                throw fileDownLoad.m_MemoryError;
                                    		}
                             	    		if ( fileDownLoad.m_isException ) {
                                                throw new MSTViewerException ( fileDownLoad.m_Exception.getMessage()+"for part number" +PartPageNo.nPartNo, fileDownLoad.m_Exception );
                                    		}
                                            if ( streamingFile.m_isException ) {
                                                throw new MSTViewerException ( streamingFile.m_Exception.getMessage()+"for part number" +PartPageNo.nPartNo, streamingFile.m_Exception );
                                            }
                                            fileDownLoad.m_o2.m_PacketsFreed = true;
                                            fileDownLoad.m_o2.wait(10);
                                        }
                                    	catch (java.lang.InterruptedException eee){}
                                    }
                                }

                                streamingFile.bTotPagesFound = true;
                                streamingFile.nTotPagesUntilNow = 1;
                            }
                            break;

                            case TIFF_FORMAT:
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSTiff(streamingFile);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case MODCA_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSModca(DocObj.getFilePath());
                                // The MSModca is linked to this streaming file and its download
                                // before startrun is called.
                                DocObj.StreamFile[i].modca=(MSModca) DocObj.PartObjects[i];
                                DocObj.StreamFile[i].modca.fileDownLoad=DocObj.fileDownLoad[i];
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                DocObj.nFileType[i] = nFileType;
                                break;

                            case 4:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSDcx(DocObj.StreamFile[i]);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case 5:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSPcx(DocObj.StreamFile[i], true);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;
                                
                            case ASCII_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSAscii(DocObj.StreamFile[i]);
                                // Plain text page size comes from the properties, and a missing
                                // key yields null.
                                DocObj.StreamFile[i].MAX_GDI_BMP_WIDTH=mProperties.getProperty("PLAIN_TEXT_PAGE_WIDTH");
                                DocObj.StreamFile[i].MAX_GDI_BMP_HEIGHT=mProperties.getProperty("PLAIN_TEXT_PAGE_HEIGHT");
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case GIF_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSGif(DocObj.StreamFile[i]);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case JPEG_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSJpeg(DocObj.StreamFile[i]);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case PNG_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                DocObj.PartObjects[i] = new MSPng(fileDownLoad);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case WBMP_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                DocObj.PartObjects[i] = new MSWbmp(fileDownLoad);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case PGM_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                DocObj.PartObjects[i] = new MSPGM(fileDownLoad);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case PPM_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                DocObj.PartObjects[i] = new MSPPM(fileDownLoad);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;

                            case PDF_FORMAT:
                                DocObj.PartObjects[i] = null;
                                fileDownLoad = DocObj.fileDownLoad[i] = new FileDownLoad(tempPartStream, Header,nPartSize);
                                DocObj.fileDownLoad[i].startrun(nPartSize);
                                streamingFile = DocObj.StreamFile[i] = new StreamingFile(DocObj.pages, fileDownLoad, nFileType);
                                DocObj.PartObjects[i] = new MSPDF(DocObj.StreamFile[i],null);
                                DocObj.StreamFile[i].startrun(DocObj.PartObjects[i]);
                                break;
                        }
                    }
                    else 
                    {
                        streamingFile = DocObj.StreamFile[i];
                        fileDownLoad = DocObj.fileDownLoad[i];
                        nFileType = DocObj.nFileType[i];
                    }
                }
            }

            // A part's total is used to skip past it, so this waits until the whole part has been
            // counted. m_Pages gives the requested page relative to this part's first page.
            while (!streamingFile.bTotPagesFound)
            {
                synchronized (streamingFile.m_o1)
                {
                	try
                	{
                		if ( fileDownLoad.outOfMemory ) {
                            throw fileDownLoad.m_MemoryError;
                		}
                 	    if ( fileDownLoad.m_isException ) {
                            throw new MSTViewerException (  fileDownLoad.m_Exception.getMessage()+"for part number"+PartPageNo.nPartNo, fileDownLoad.m_Exception );
                 	    }
                 	    if ( streamingFile.m_isException ) {
                            throw new MSTViewerException (   streamingFile.m_Exception.getMessage() +"for part number"+PartPageNo.nPartNo, streamingFile.m_Exception );
                	    }
                	    streamingFile.m_o1.m_PagesTillNow = true;
                	    streamingFile.m_o1.m_Pages = page - nPrevTotFiles;
                	    // Waiting in 10 ms slices means the error and memory flags above are
                	    // rechecked even if no notify arrives. An interrupt only ends one slice,
                	    // and the loop keeps waiting.
                	    streamingFile.m_o1.wait(10);
                    }
                    catch (java.lang.InterruptedException eeee) {}
                }
            }

            // Pages are numbered from 1 across all parts, and nPrevTotFiles counts the pages in
            // earlier parts. With parts of 3 and 5 pages, page 6 skips part 0 (3 < 6) and lands in
            // part 1 (3 + 5 >= 6), giving nPageNo 6 - 3 - 1 = 2, a 0-based index within the part.
            if (nPrevTotFiles + streamingFile.nTotPagesUntilNow >= page)
            {
                PartPageNo.nPartNo = i;
                PartPageNo.nPageNo = page - nPrevTotFiles - 1;
                return;
            }

            if (streamingFile.bTotPagesFound && nPrevTotFiles + streamingFile.nTotPagesUntilNow < page)
            {
                nPrevTotFiles += streamingFile.nTotPagesUntilNow;
            }
		}
		}
		catch ( Exception e )
		{
				
		// Every exception, including an MSTViewerException thrown above, is wrapped once more with
		// the same message.
		throw new MSTViewerException ( e.getMessage(), e );
		}
		catch ( Throwable ee )
		{
			if(DocObj.fileDownLoad[0].outOfMemory)
			{
				throw DocObj.fileDownLoad[0].m_MemoryError;
			}
		}
	}


    /**
     * Disposes the <code>document</code> and frees any associated resources
     * 
     * @param hDocument
     *            Handle to a document instance
     */
    public void dropDocument(Object hDocument) throws MSTViewerException {
        if (hDocument == null) {
            throw new MSTViewerException("Null document handle in dropDocument");
        }
        // Documents marked sacSelfCreated return here and keep their streams, pages and
        // annotations untouched.
        if(((Document)hDocument).sacSelfCreated){
        	return;
        }
        try {
            Document DocObj = (Document) hDocument;
            StreamingFile streamFile = null;
            FileDownLoad filedownload = null;
            // StreamFile is filled from the front, so the first null entry ends the scan and later
            // slots are never visited.
            for (int i = 0; i < DocObj.StreamFile.length; i++) {
                streamFile = DocObj.StreamFile[i];
                if (streamFile == null)
                    break;
                filedownload = streamFile.fileDownLoad;
                // Stop the download and poll every 10 ms until it reports its packets freed. The
                // wait releases the lock on m_o2 so the download can take it, and an interrupt
                // ends the wait silently and goes on with the cleanup.
                if (!filedownload.bPacketsFreed) {
                    // ask the download to stop and wait until its packets are freed
                    synchronized (filedownload.m_o2) {
                        filedownload.bToTerminate = true;
                        try {
                            for (;;) {
                                if (filedownload.bPacketsFreed)
                                    break;
                                // A stored memory Error is thrown as is. The outer catch only
                                // handles Exception, so the Error reaches the caller unwrapped.
                                if (filedownload.outOfMemory)
                                    throw filedownload.m_MemoryError;
                                if (filedownload.m_isException)
                                    throw new MSTViewerException(
                                            "Error in File download",
                                            filedownload.m_Exception);

                                // The flag is set again on every pass, so the download sees it
                                // whenever it checks between the waits.
                                filedownload.m_o2.m_PacketsFreed = true;
                                filedownload.m_o2.wait(10);
                            }
                        } catch (InterruptedException ie) {
                        }

                    }
                }
                // Errors while clearing one stream's pages are swallowed, so the remaining streams
                // are still processed.
                try {
                    if (streamFile.m_Pages != null) {

                        for (int p = 0; p < streamFile.m_Pages.size(); p++) {
                            Page pg = (Page) streamFile.m_Pages.elementAt(p);

                            if (pg == null)
                                continue;
                            if (pg.m_pAnn != null) {
                                // Walk the annotation chain through m_pNext and drop its text
                                // references. The casts below rely on m_nType matching the class:
                                // 1 is MSNote, 14 is MSText and 15 is MSStamp. Other types only
                                // have textLine cleared.
                                while (pg.m_pAnn != null) {
                                    if (pg.m_pAnn.textLine != null) {
                                        pg.m_pAnn.textLine = null;
                                    }
                                    switch (pg.m_pAnn.m_nType) {
                                    case 1:
                                        if (((MSNote) (pg.m_pAnn)).m_pDocLines != null) {
                                            if (((MSNote) (pg.m_pAnn)).m_pDocLines.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pDocLines.pchText = null;

                                            if (((MSNote) (pg.m_pAnn)).m_pDocLines.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pDocLines.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pDocLines.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pDocLines.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pDocLines = null;
                                        }
                                        if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines != null) {
                                            if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pAnnWndLines.pchText = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pAnnWndLines.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pAnnWndLines.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pAnnWndLines.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pAnnWndLines = null;
                                        }
                                        if (((MSNote) (pg.m_pAnn)).m_pCurLine != null) {

                                            if (((MSNote) (pg.m_pAnn)).m_pCurLine.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurLine.pchText = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pCurLine.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurLine.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pCurLine.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurLine.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pCurLine = null;
                                        }

                                        if (((MSNote) (pg.m_pAnn)).m_pCurDocLine != null) {

                                            if (((MSNote) (pg.m_pAnn)).m_pCurDocLine.pchText != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurDocLine.pchText = null;

                                            if (((MSNote) (pg.m_pAnn)).m_pCurDocLine.pNext != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurDocLine.pNext = null;
                                            if (((MSNote) (pg.m_pAnn)).m_pCurDocLine.pPrevious != null)
                                                (((MSNote) (pg.m_pAnn))).m_pCurDocLine.pPrevious = null;
                                            (((MSNote) (pg.m_pAnn))).m_pCurDocLine = null;
                                        }
                                        break;
                                    case 14:
                                        if (((MSText) (pg.m_pAnn)).m_pDocLines != null) {
                                            if (((MSText) (pg.m_pAnn)).m_pDocLines.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pDocLines.pchText = null;

                                            if (((MSText) (pg.m_pAnn)).m_pDocLines.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pDocLines.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pDocLines.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pDocLines.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pDocLines = null;
                                        }
                                        if (((MSText) (pg.m_pAnn)).m_pAnnWndLines != null) {
                                            if (((MSText) (pg.m_pAnn)).m_pAnnWndLines.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pAnnWndLines.pchText = null;
                                            if (((MSText) (pg.m_pAnn)).m_pAnnWndLines.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pAnnWndLines.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pAnnWndLines.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pAnnWndLines.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pAnnWndLines = null;
                                        }
                                        if (((MSText) (pg.m_pAnn)).m_pCurLine != null) {

                                            if (((MSText) (pg.m_pAnn)).m_pCurLine.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurLine.pchText = null;
                                            if (((MSText) (pg.m_pAnn)).m_pCurLine.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurLine.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pCurLine.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurLine.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pCurLine = null;
                                        }

                                        if (((MSText) (pg.m_pAnn)).m_pCurDocLine != null) {

                                            if (((MSText) (pg.m_pAnn)).m_pCurDocLine.pchText != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurDocLine.pchText = null;

                                            if (((MSText) (pg.m_pAnn)).m_pCurDocLine.pNext != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurDocLine.pNext = null;
                                            if (((MSText) (pg.m_pAnn)).m_pCurDocLine.pPrevious != null)
                                                (((MSText) (pg.m_pAnn))).m_pCurDocLine.pPrevious = null;
                                            (((MSText) (pg.m_pAnn))).m_pCurDocLine = null;
                                        }
                                        break;

                                    case 15:
                                        if (((MSStamp) (pg.m_pAnn)).m_pchDefaultText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchDefaultText = null;

                                        if (((MSStamp) (pg.m_pAnn)).m_pchDisplayText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchDisplayText = null;
                                        if (((MSStamp) (pg.m_pAnn)).m_pchPrevText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchPrevText = null;
                                        if (((MSStamp) (pg.m_pAnn)).m_pchText != null)
                                            (((MSStamp) (pg.m_pAnn))).m_pchText = null;
                                        break;
                                    }
                                    

                                    pg.m_pAnn = pg.m_pAnn.m_pNext;
                                }
                                pg.m_pAnn = null;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
           
            if (DocObj.modca_Ann != null)
                DocObj.modca_Ann = null;

            // streamFile here is the last stream the loop above visited, so only that stream's PDF
            // decoder is closed.
            if (DocObj.Mimetype.equalsIgnoreCase("pdf"))
                streamFile.pdfDecoder.closePdfFile();
            // Only the first part stream is closed before the arrays are released.
            DocObj.PartStreams[0].close();
            DocObj.PartStreams = null;
            DocObj.nTotPagesInFiles = null;
            DocObj.PartObjects = null;

            if (hDocument != null)
                hDocument = null;
            if (DocObj != null)
                DocObj = null;
            return;
        } catch (Exception e) {
            // Every Exception is rethrown wrapped with its message. Errors pass through unwrapped.
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    /**
     * Disposes the <code>page</code> and frees any associated resources
     * 
     * @param hPage
     *            Handle to a page instance
     */
    public void dropPage(Object hPage) throws MSTViewerException {
        if (hPage == null)
            throw new MSTViewerException(" Null Page Handle in dropPage");
        try {
            Page PageObj = (Page) hPage;
            int nFileType = PageObj.nFileType;
            switch (nFileType) {
            // MODCA pages free their per-part memory by part page number. Any Throwable from that
            // call is ignored, so the page fields are still reset.
            case MODCA_FORMAT:
                MSModca modca = (MSModca) (PageObj.m_Part);
                try {
                    modca.freePageMemory(PageObj.PartPageNo);
                } catch (Throwable ele) {                }
                break;

            }
            // Reset every cached field so the page counts as unloaded and must be decoded again
            // before use.
            PageObj.ImageHeight = 0;
            PageObj.ImageWidth = 0;
            PageObj.ColorDepth = 0;
            PageObj.ICM = null;
            PageObj.m_iRotation = 0;
            PageObj.m_bCropped = false;
            PageObj.m_bAnnotationBurned = false;
            PageObj.ImageBuffer = null;
            PageObj.m_StartPoint = new Point(0, 0);
            PageObj.m_isLoaded = false;
            PageObj.m_bTextBurnedIn = false;
            PageObj.m_Ifd = null;
            PageObj = null;
            return;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }

    }

    public double getPageHeight(Object hPage) throws MSTViewerException {
        try {
            // The original dimensions are used, not ImageHeight or ImageWidth, and the sign is
            // dropped.
            Page PageObj = (Page) hPage;
            // rotations 1 and 3 swap width and height
            if ((PageObj.m_iRotation == 1)
                    || (PageObj.m_iRotation == 3))
                return (Math.abs(PageObj.originalImageWidth));
            else
                return (Math.abs(PageObj.originalImageHeight));
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public double getPageWidth(Object hPage) throws MSTViewerException {
        try {

            Page PageObj = (Page) hPage;
            // rotations 1 and 3 swap width and height
            if ((PageObj.m_iRotation == 1)
                    || (PageObj.m_iRotation == 3))
                return (Math.abs(PageObj.originalImageHeight));
            else
                return (Math.abs(PageObj.originalImageWidth));
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public double getPageMaxScale(Object hPage, String destMimeType)
            throws MSTViewerException {
        try {
            double fRatioH, fRatioW;
            Page PageObj = (Page) hPage;
            // Take the smaller ratio so that neither side exceeds the 2400 limit. A 4800 by 1200
            // image gives a width ratio of 0.5 and a height ratio of 2.0, so the result is 0.5. A
            // zero dimension gives an infinite double ratio, not an exception.
            fRatioH = (m_nMaxHeight * 1.0d) / PageObj.ImageHeight;
            fRatioW = (m_nMaxWidth * 1.0d) / PageObj.ImageWidth;
            return (fRatioH > fRatioW) ? fRatioW : fRatioH;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public double getPageMinScale(Object hPage, String destMimeType)
            throws MSTViewerException {
        try {
            Page PageObj = (Page) hPage;
            // The minimum is a fixed 0.10 for every page. The cast above only rejects handles that
            // are not Page objects.
            return 0.10d;
        } catch (Exception e) {
            throw new MSTViewerException(e.getMessage(), e);
        }
    }

    public void writeDocument(Object hDocument, String destMimeType,
            OutputStream output) throws IOException, MSTViewerException,
            Throwable {
        // Writes the whole document without annotations.
        writeDocument(hDocument, false, destMimeType, null, output);
    }

    public void writeDocumentFromPages(Object hDocument, int startingPage,
            int endingPage, String destMimeType, OutputStream output,
            boolean withAnnotations) throws IOException, MSTViewerException,
            Throwable {
        // Writes only the given page range. The final false differs from the other overload.
        writeDocument(hDocument, withAnnotations, destMimeType, null,
                startingPage, endingPage, output, false);
    }

    /**
     * Writes a page below 24-bit depth as a GIF, drawing annotations into the pixels first when
     * the page has any.
     */
    private void write8BitImageWithAnn(IFDBLOCK IfdBlock, Page PageObj,
            double scale, int rotation, OutputStream output, int nFilePos,
            boolean masking) throws Exception {
        MSGifSave GifObj = null;
        Image img = null;
        boolean enhance = false, invert = false;
        boolean withAnnotations = false;
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        // Only pages below 24-bit depth are written here. Deeper pages produce no output.
        if (PageObj.ColorDepth < 24) {
            if (PageObj.m_pAnn != null) {
                BufferedImage biDest = null;
                if (PageObj.ColorDepth == 1) {
                    // The 1-bit raster packs 8 pixels per byte, and each row is padded to a whole
                    // byte. A width of 1000 gives 125 bytes per row and a width of 1001 gives 126.
                    // pu8ImageData must hold at least rows times height bytes for the copy.
                    BufferedImage biSrc = new BufferedImage(IfdBlock.nWidth,
                            IfdBlock.nHeight, BufferedImage.TYPE_BYTE_BINARY,
                            IfdBlock.ICM);
                    // Without masking, the bilevel pixels are merged into an 8-bit indexed image
                    // so annotations can be drawn in colour. With masking, they are drawn straight
                    // onto the binary image.
                    if (!masking) {
                        byte[] data = ((DataBufferByte) biSrc.getRaster()
                                .getDataBuffer()).getData();
                        System.arraycopy(IfdBlock.pu8ImageData, 0, data, 0,
                                data.length);

                        biDest = new BufferedImage(IfdBlock.nWidth,
                                IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED);
                        MERGE.MergeImageOpaque(biDest, biSrc, 0, 0);
                    } else {
                        biDest = biSrc;
                    }
                    Graphics g = biDest.getGraphics();
                    DrawAnnotations(biDest, PageObj.m_pAnn, g, scale, rotation,
                            PageObj, false, masking, true);
                    // MSGifSave reads ImageBuffer and ICM from the page, so both must be replaced
                    // before it is built. The page keeps the annotated pixels afterwards.
                    PageObj.ImageBuffer = ((DataBufferByte) biDest.getRaster()
                            .getDataBuffer()).getData();
                    PageObj.ICM = (IndexColorModel) biDest.getColorModel();
                    GifObj = new MSGifSave(PageObj, rotation, scale, false,
                            false, false, output, true, nFilePos);
                    GifObj.gdImageGif();
                    
                }
                if (PageObj.ColorDepth == 8) {
                    // With its own colour table, the page is first encoded as a GIF in memory and
                    // decoded back into an Image. It is then drawn into an indexed image using the
                    // default 256-colour palette.
                    if (IfdBlock.isOurClrTbl) {
                        // render the page to a GIF in memory and load it back as an image
                        MSGifImage GifObj1 = new MSGifImage(PageObj, rotation, scale,
                                enhance, invert, withAnnotations, bAOS);

                        GifObj1.gdImageGif();
                        img = m_ImageThread.getImage(bAOS.toByteArray());
                        // A failed or interrupted wait is ignored, so the image drawn below may
                        // not be fully loaded.
                        try {
                            MediaTracker mt = new MediaTracker(null);
                            mt.addImage(img, 0);
                            mt.waitForID(0);
                        } catch (Exception ex) {                        }
                        BufferedImage biSrc = new BufferedImage(IfdBlock.nWidth,
                                IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED);
                        Graphics g = biSrc.getGraphics();
                        g.drawImage(img, 0, 0, null);
                        DrawAnnotations(biSrc, PageObj.m_pAnn, g, scale,
                                rotation, PageObj, false, masking, false);
                        PageObj.ImageBuffer = ((DataBufferByte) biSrc
                                .getRaster().getDataBuffer()).getData();
                        PageObj.ICM = (IndexColorModel) biSrc.getColorModel();
                        GifObj = new MSGifSave(PageObj, rotation, scale, false,
                                false, false, output, true, nFilePos);
                        GifObj.gdImageGif();

                    } else {
                        // This image reuses the page's own colour model, and nWidth times nHeight
                        // bytes are copied straight from pu8ImageData.
                        BufferedImage biSrc = new BufferedImage(IfdBlock.nWidth,
                                IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED,
                                PageObj.ICM);
                        byte[] data = ((DataBufferByte) biSrc.getRaster()
                                .getDataBuffer()).getData();
                        System.arraycopy(IfdBlock.pu8ImageData, 0, data, 0,
                                data.length);
                        Graphics g = biSrc.getGraphics();
                        DrawAnnotations(biSrc, PageObj.m_pAnn, g, scale,
                                rotation, PageObj, false, masking, false);
                        PageObj.ImageBuffer = ((DataBufferByte) biSrc
                                .getRaster().getDataBuffer()).getData();
                        PageObj.ICM = (IndexColorModel) biSrc.getColorModel();
                        GifObj = new MSGifSave(PageObj, rotation, scale, false,
                                false, false, output, true, nFilePos);
                        GifObj.gdImageGif();

                    }
                }
            } else {
                // With no annotations, the page's existing buffer is saved unchanged.
                GifObj = new MSGifSave(PageObj, rotation, scale, false, false,
                        false, output, true, nFilePos);
                GifObj.gdImageGif();

            }
        }
    }


    /**
     * Writes a page image, with or without annotations, to the given output stream.
     */
    private void writeImageWithAnn(IFDBLOCK IfdBlock, Page PageObj, double scale, int rotation, OutputStream output, boolean invert, boolean withAnnotations, boolean enhance, boolean masking) throws Exception {
        MSGifSave gifSave = null;
        MSGifImage gifImage = null;
        Image img = null;
        ByteArrayOutputStream mGBAOS;
        mGBAOS = new ByteArrayOutputStream();
        int xres1 = IfdBlock.unXRes;
        int yres1 = IfdBlock.unYRes;
        // rotated pages swap their horizontal and vertical resolutions
        if(rotation == 1 || rotation == 3)
        {
            // The add and subtract swap stays correct even if the sum overflows, because Java int
            // arithmetic wraps.
            xres1 = xres1+yres1;
            yres1 = xres1-yres1;
            xres1 = xres1-yres1;
        }
        double Scalex1 = scale;
        double Scaley1 = scale;
        // Stretches the lower-resolution axis so output pixels come out square. Example: xres1
        // 200, yres1 100, scale 0.5 gives Scalex1 0.5 and Scaley1 1.0. A zero resolution gives
        // Infinity, not an exception.
        if(xres1<yres1){
            Scalex1 = (scale*(yres1*1.0)/xres1);
        }else{
            Scaley1 = (scale*(xres1*1.0)/yres1);
        }
        int xres = IfdBlock.unXRes;
        int yres = IfdBlock.unYRes;
        double tempScale = 1.0;
        if(xres != yres){
            tempScale = scale;
        }
        // Same ratio as Scalex1/Scaley1 but from the unrotated resolutions, so it matches the
        // stored raster orientation.
        double Scalex = scale;
        double Scaley = scale;
        if(xres<yres){
            Scalex = (scale*(yres*1.0)/xres);
        }else{
            Scaley = (scale*(xres*1.0)/yres);
        }	
        // Without an annotation list, every later branch takes its no-annotation route.
        if(PageObj.m_pAnn == null)
            withAnnotations = false;
        // Pages below 24 bits go to GIF or JPEG here; deeper pages are written by MSJpeg with
        // annotations handled there.
        if(PageObj.ColorDepth < 24) {
            if(enhance && (Scalex < 1.0 || Scaley < 1.0) && IfdBlock.nColorDepth!=4  && scale <1.0) {
                if(withAnnotations){
                    BufferedImage sb;
                    // Bilevel pages of compression 5 with t4Option and unequal resolutions are
                    // copied raw, then resampled to square pixels.
                    if (IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres) {
                        sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        byte[] sbByte = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                        // The copy runs over the whole source array, so the raster must be at
                        // least pu8ImageData.length bytes.
                        for (int i = 0; i < IfdBlock.pu8ImageData.length; i++) {
                            sbByte[i] = IfdBlock.pu8ImageData[i];
                        }
                        BufferedImage tempSb;
                        // Rotations 0 and 2 keep the stored width horizontal; odd rotations swap
                        // width and height.
                        if (rotation % 2 == 0) {
                            tempSb = new BufferedImage((int)Math.abs(IfdBlock.nImageWidth * Scalex1), (int)Math.abs(IfdBlock.nImageHeight * Scaley1), BufferedImage.TYPE_INT_RGB);
                            Graphics2D g2d = (Graphics2D) tempSb.getGraphics();
                            g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageWidth * Scalex1), (int)Math.abs(IfdBlock.nImageHeight * Scaley1), Image.SCALE_DEFAULT), null, null);
                        } else {
                            tempSb = new BufferedImage((int)Math.abs(IfdBlock.nImageHeight * Scalex1), (int)Math.abs(IfdBlock.nImageWidth * Scaley1), BufferedImage.TYPE_INT_RGB);
                            Graphics2D g2d = (Graphics2D) tempSb.getGraphics();
                            g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageHeight * Scalex1), (int)Math.abs(IfdBlock.nImageWidth * Scaley1), Image.SCALE_DEFAULT), null, null);
                        }
                        sb = tempSb;
                    } else if (IfdBlock.nCompression == 5 && PageObj.nFileType == TIFF_FORMAT) {
                        sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        byte[] sbByte = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                        for (int i = 0; i < IfdBlock.pu8ImageData.length; i++) {
                            sbByte[i] = IfdBlock.pu8ImageData[i];
                        }
                        // Redrawing into TYPE_INT_RGB lets annotation colours be drawn exactly
                        // instead of snapped to the palette.
                        BufferedImage tempSb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g2d = (Graphics2D) tempSb.getGraphics();
                        g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth, IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);
                        sb = tempSb;
                    } else {
                        sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
                        int[] b = ((DataBufferInt) sb.getRaster().getDataBuffer()).getData();
                        // Each grey byte is repeated into R, G and B. The loop follows the raster
                        // size, so pu8ImageData must hold at least nWidth*nHeight bytes.
                        for (int i = b.length - 1; i >= 0; i--) {
                            b[i] = 255 << 24 | (IfdBlock.pu8ImageData[i] & 0xff)<<16 | (IfdBlock.pu8ImageData[i] & 0xff)<<8 | (IfdBlock.pu8ImageData[i] & 0xff);
                        }
                    }
                    
                    // Page dimensions must match the rendered image before annotations are drawn
                    // and the JPEG is sized.
                    PageObj.ImageWidth = sb.getWidth();
                    PageObj.ImageHeight = sb.getHeight();
                    if(withAnnotations){
                        DrawAnnotations(sb,  PageObj.m_pAnn,sb.getGraphics() , scale, rotation, PageObj, false, false, false);
                    }
                    try {
                        MSJpeg MJ = new MSJpeg(sb,PageObj.ImageWidth,PageObj.ImageHeight,1.0);
                        MJ.writePage(0, invert, 1.0, output);
                    } catch (Throwable ex1) {
                        throw new Exception(ex1);
                    }
                }
                else    {
                    BufferedImage sb = null;
                    if(MSProducer.isGrayScale(IfdBlock.ICM)){
                        if (IfdBlock.nCompression == 5 && PageObj.nFileType == TIFF_FORMAT) {
                            sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                            byte[] sbByte = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                            for (int i = 0; i < IfdBlock.pu8ImageData.length; i++) {
                                sbByte[i] = IfdBlock.pu8ImageData[i];
                            }
                        } else {
                            sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_GRAY);
                            byte[] b = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                            System.arraycopy(IfdBlock.pu8ImageData, 0, b, 0, b.length);
                        }
                    }else{
                        MSProducer ip = new MSProducer(IfdBlock,0, scale, enhance, invert);
                        ip.setAnnotations(withAnnotations);
                        sb = ip.getBufferedImage();
                    }
                    PageObj.ImageWidth = sb.getWidth();
                    PageObj.ImageHeight = sb.getHeight();
                    // Requires a byte-backed image, because the GIF writer reads ImageBuffer as
                    // bytes.
                    PageObj.ImageBuffer = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();
                    // Plain grey images carry no palette, so a 256-entry ramp is built. When
                    // inverting, ~z maps 0 to 255 and 255 to 0.
                    if(sb.getType() == BufferedImage.TYPE_BYTE_GRAY){
                        byte[] r = new byte[256];
                        byte[] g = new byte[256];
                        byte[] b = new byte[256];
                        if(invert)
                        {
                            for(int z=0;z<256;z++)
                            {
                                r[z]=(byte)~z;
                                g[z]=(byte)~z;
                                b[z]=(byte)~z;
                            }
                        }
                        else
                        {
                            for(int z=0;z<256;z++)
                            {
                                r[z]=(byte)z;
                                g[z]=(byte)z;
                                b[z]=(byte)z;
                            }
                        }
                        PageObj.ICM = new IndexColorModel(8, 256, r, g, b);
                        PageObj.ColorDepth = 8;
                    } else {
                        // The non-grey image must use an IndexColorModel, or this cast throws.
                        PageObj.ICM = (IndexColorModel) sb.getColorModel();
                        PageObj.ColorDepth = PageObj.ICM.getPixelSize();
                    }
                    // Only the raw-copied route passes invert to the GIF writer. The others were
                    // already inverted by MSProducer or by the palette above.
                    if(IfdBlock.nCompression == 5 && PageObj.nFileType == TIFF_FORMAT)
                        gifSave = new MSGifSave(PageObj,0, 1.0, false,invert, false,output,false,0);
                    else
                        gifSave = new MSGifSave(PageObj,0, 1.0, false,false,false,output,false,0);
                    gifSave.gdImageGif();
                }
                // The enhanced downscale path ends here, so the code below runs only when it was
                // skipped.
                return;
            }
            // This path always renders at scale 1.0, whatever scale was requested.
            if(!withAnnotations){
                BufferedImage buff=null;
                MSProducer ip = new MSProducer(IfdBlock, 0,1.0,false,invert);
                ip.setAnnotations(false);
                buff = ip.getBufferedImage();
                PageObj.ImageWidth=buff.getWidth();
                PageObj.ImageHeight=buff.getHeight();
                PageObj.ImageBuffer=((DataBufferByte)buff.getRaster().getDataBuffer()).getData();
                PageObj.ICM=(IndexColorModel) buff.getColorModel();
                PageObj.ColorDepth=PageObj.ICM.getPixelSize();
                // Rebuilds an 8-bit palette as exactly 256 entries. Entries beyond the source map
                // size stay zero.
                if(PageObj.ColorDepth==8)
                {
                    byte[] r = new byte[256];
                    byte[] g = new byte[256];
                    byte[] b = new byte[256];
                    PageObj.ICM.getReds(r);
                    PageObj.ICM.getGreens(g);
                    PageObj.ICM.getBlues(b);
                    PageObj.ICM = new IndexColorModel(8, 256, r, g, b);
                }
                gifSave = new MSGifSave(PageObj,0, 1.0, false,false,false,output,false,0);
                gifSave.gdImageGif();
            }else    {
                MSProducer ip=new MSProducer(IfdBlock, 0,1.0,false, invert);
                ip.setAnnotations(true);
                BufferedImage buff=ip.getBufferedImage();
                // Only anisotropic bilevel compression 5 pages are resampled to square pixels.
                // Other pages keep the producer's size.
                if(IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres && rotation%2==0){
                    BufferedImage img1 = new BufferedImage((int)Math.abs(IfdBlock.nImageWidth*Scalex1), (int)(Math.abs(IfdBlock.nImageHeight*Scaley1)), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = img1.createGraphics();
                    g2d.drawImage(buff.getScaledInstance((int)Math.abs(IfdBlock.nImageWidth*Scalex1), (int)(Math.abs(IfdBlock.nImageHeight*Scaley1)),BufferedImage.SCALE_SMOOTH), null, null);
                    buff=img1;
                    PageObj.ImageWidth=(int)Math.abs(IfdBlock.nImageWidth*Scalex1);
                    PageObj.ImageHeight=(int)Math.abs(IfdBlock.nImageHeight*Scaley1);
                }else if(IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres && rotation%2!=0){
                    BufferedImage img1 = new BufferedImage((int)Math.abs(IfdBlock.nImageHeight*Scalex1), (int)(Math.abs(IfdBlock.nImageWidth*Scaley1)), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = img1.createGraphics();
                    g2d.drawImage(buff.getScaledInstance((int)Math.abs(IfdBlock.nImageHeight*Scalex1), (int)(Math.abs(IfdBlock.nImageWidth*Scaley1)),BufferedImage.SCALE_SMOOTH), null, null);
                    buff=img1;
                    PageObj.ImageWidth=(int)Math.abs(IfdBlock.nImageHeight*Scalex1);
                    PageObj.ImageHeight=(int)Math.abs(IfdBlock.nImageWidth*Scaley1);
                }
                Graphics g1 = buff.getGraphics();
                DrawAnnotations(buff,  PageObj.m_pAnn, g1, scale, rotation, PageObj,invert, false, false);
                ImageIO.write(buff,"JPG",output);    
            }
        }
        else {
            // At 24 bits and above, the page buffer is handed to MSJpeg as is.
            try {
                MSJpeg MJ = new MSJpeg(PageObj.ImageBuffer, PageObj.ImageWidth, PageObj.ImageHeight, PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
                MJ.writePage_withAnn(PageObj.m_pAnn,PageObj, rotation, invert, scale, output, withAnnotations, false);
            } catch (Throwable ex) {
                throw new Exception(ex);
            }
        }
    }

    
	public void writePage(Object hPage, int rotation, double scale, boolean enhance, boolean invert, boolean withAnnotations, OutputStream output, String destMimeType) throws java.io.IOException, MSTViewerException {
		if (hPage == null)
			throw new MSTViewerException("Null Page Handle in writePage");
		if (output == null)
			throw new MSTViewerException("Null OutputStream in writePage");
		try {
			Page tempPg = (Page)hPage;
		// Here we only get the bitmap data, and use the image engine
		// to convert to the destination formats.
			if( tempPg.m_bAnnotationBurned )
				withAnnotations = true;
			// Sizes and buffers for this call go into a fresh Page, so the handle's own fields
			// stay as they were. The TIFF and MO:DCA cases still write decoded depth, size and
			// palette back to tempPg.
			Page PageObj = new Page(null, 0, 0);
			PageObj.m_StartPoint = tempPg.m_StartPoint;
			PageObj.m_bCropped = tempPg.m_bCropped;

			IFDBLOCK orgIfd = null;
			IFDBLOCK IfdBlock = new IFDBLOCK();
			MSGifSave GifObj = null;
			byte[] RedClrTbl = null, GreenClrTbl= null, BlueClrTbl= null;
			PageObj.nFileType = tempPg.nFileType;
			boolean masking = false;
			// The page's stored rotation is added before reducing to 0..3. For example, a
			// requested 3 plus a stored 2 gives 5 % 4 = 1, so width and height swap.
			rotation += tempPg.m_iRotation; 
			rotation = rotation % 4;
			// Masking applies only when unmasking is disallowed, the page has annotations, and the
			// caller did not ask for them. With allowUnMasking left at true, this method never
			// masks.
			if (!(this.allowUnMasking) && tempPg.m_pAnn != null && !withAnnotations) masking = true;
			else masking = false;
			BufferedImage buff = null;

			// Decode from the source file only when the page has no in-memory buffer and is not
			// cropped. Otherwise, use the buffer already held by tempPg. The switch decodes the
			// types up to JPEG; loadPage has already decoded PNG, WBMP, PGM and PPM pages whole.
			if (tempPg.m_isLoaded == false && tempPg.m_bCropped == false && tempPg.nFileType <= JPEG_FORMAT) {

				switch( tempPg.nFileType) {
					case BMP_FORMAT : // BMP
							MSBmp BmpObj = (MSBmp)tempPg.m_Part;
							IfdBlock = BmpObj.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nImageWidth;
							PageObj.ImageHeight = IfdBlock.nImageHeight;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = IfdBlock.nColorDepth;
							PageObj.ICM = IfdBlock.ICM;
							PageObj.m_pAnn = tempPg.m_pAnn;
							break;
					case TIFF_FORMAT : // TIFF
							MSTiff TiffObj = (MSTiff)tempPg.m_Part;
							TiffObj.DecompTiffImage(tempPg.m_iPageNum, scale, enhance,rotation ,true);
							IfdBlock = TiffObj.getIfdBlock(tempPg.m_iPageNum);
							PageObj.ImageWidth = Math.abs(IfdBlock.nWidth);
							PageObj.ImageHeight = Math.abs(IfdBlock.nHeight);
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = tempPg.ColorDepth = IfdBlock.nColorDepth;
							PageObj.ICM = (IfdBlock.ICM);
							PageObj.m_pAnn = tempPg.m_pAnn;
							PageObj.isOurClrTbl = IfdBlock.isOurClrTbl;
							writeImageWithAnn(IfdBlock,PageObj,scale,rotation,output,invert,withAnnotations,enhance,masking);
							// Once written, the decoded buffer is no longer referenced from either
							// object.
							PageObj.ImageBuffer = null;
							IfdBlock.pu8ImageData = null;
							return;
					case MODCA_FORMAT : // MO:DCA
							MSModca ModcaObj = (MSModca)tempPg.m_Part;
							tempPg.ImageCountVector = new Vector();
							tempPg.PtocaIndexes = new Vector();

							// Anything thrown while loading is swallowed. m_isPtoca then keeps its
							// previous value, and the IFD block is still read.
							try {
								tempPg.m_isPtoca = ModcaObj.LoadImageObject(tempPg.m_iPageNum,1,tempPg.ImageCountVector,tempPg.PtocaIndexes);					

							} catch(Throwable e) {}
							IfdBlock = ModcaObj.getIfdBlock(tempPg.m_iPageNum);
							// The chain copies nImageWidth into nWidth first, then into both page
							// objects.
							PageObj.ImageWidth = tempPg.ImageWidth = (IfdBlock.nWidth = IfdBlock.nImageWidth);
							PageObj.ImageHeight = tempPg.ImageHeight = (IfdBlock.nHeight = IfdBlock.nImageHeight);
							PageObj.ColorDepth = tempPg.ColorDepth = IfdBlock.nColorDepth;
							PageObj.ICM =  tempPg.ICM = IfdBlock.ICM;
							m_nPageNo = PageObj.m_iPageNum;
							PageObj.m_nXResolution = tempPg.m_nXResolution = IfdBlock.unXRes;
							PageObj.m_nYResolution = tempPg.m_nYResolution = IfdBlock.unYRes;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.m_pAnn = tempPg.m_pAnn;
							break;
					case 4 : // DCX
							MSDcx DcxObj = (MSDcx)tempPg.m_Part;
							DcxObj.LoadFile(scale,enhance,rotation,tempPg.m_iPageNum);

							IfdBlock = DcxObj.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ICM = IfdBlock.ICM;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = tempPg.ColorDepth;
							PageObj.m_pAnn = tempPg.m_pAnn;
							writeImageWithAnn(IfdBlock,PageObj,scale,rotation,output,invert,withAnnotations,enhance,masking);
							PageObj.ImageBuffer = null;
							IfdBlock.pu8ImageData = null;
							return;
					case 5 : // PCX
							MSPcx PcxObj = (MSPcx)tempPg.m_Part;
							PcxObj.ReadPcxHeader(0);
							PcxObj.LoadFile(scale,enhance,rotation,0,0,true);

							IfdBlock = PcxObj.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ICM = IfdBlock.ICM;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ColorDepth = tempPg.ColorDepth;
							PageObj.m_pAnn = tempPg.m_pAnn;

							writeImageWithAnn(IfdBlock,PageObj,scale,rotation,output,invert,withAnnotations,enhance,masking);
							PageObj.ImageBuffer = null;
							IfdBlock.pu8ImageData = null;
							return;
					case ASCII_FORMAT : // ASCII
							MSAscii AsciiObj = (MSAscii)tempPg.m_Part;
							// ASCII pages are rendered straight to an image. Its byte raster is
							// then sent as an 8-bit GIF.
							buff = AsciiObj.writePage(tempPg.m_iPageNum, scale, rotation, invert);
							Graphics2D g = (Graphics2D) buff.getGraphics();

							IfdBlock = AsciiObj.getIFDBlock(tempPg.m_iPageNum);				
							PageObj.ICM = IfdBlock.ICM;
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ColorDepth = 8;
							PageObj.m_pAnn = tempPg.m_pAnn;

							if (withAnnotations ||masking) DrawAnnotations(buff,PageObj.m_pAnn,g,scale,rotation,PageObj,invert,masking,false);
							PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
							
							GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
							GifObj.gdImageGif();
							return;							 
					case GIF_FORMAT : // GIF
							MSGif GifObjMain = (MSGif)tempPg.m_Part;
							IfdBlock = GifObjMain.getIfdBlock();
							PageObj.ImageWidth = IfdBlock.nWidth;
							PageObj.ImageHeight = IfdBlock.nHeight;
							PageObj.ImageBuffer = IfdBlock.pu8ImageData;
							PageObj.ICM = (IfdBlock.ICM);
							PageObj.ColorDepth = tempPg.ColorDepth;
							PageObj.m_pAnn = tempPg.m_pAnn;
							break;
					case JPEG_FORMAT : // JPEG
						MSJpeg JpegObj = (MSJpeg)tempPg.m_Part;
						// With no scaling, rotation or inversion, and no annotations to draw or
						// mask, the original file bytes go out unchanged.
						if (scale == 1 && rotation == 0 && invert == false && (tempPg.m_pAnn == null || !(withAnnotations || masking))) {
							output.write(JpegObj.m_fileData);
							return;
						}
						else{
							JpegObj.writePage_withAnn(tempPg.m_pAnn,tempPg,rotation,invert,scale,output,withAnnotations,masking);
							return;
						}
				}

			} 
			else {
				// Text is burned into the buffer before the buffer is shared with IfdBlock below.
				if( tempPg.m_bTextBurnedIn == false )
					RenderTextOnPage(tempPg);

				IfdBlock = new IFDBLOCK();
				IfdBlock.nWidth = IfdBlock.nImageWidth = PageObj.ImageWidth = tempPg.ImageWidth;
				IfdBlock.nHeight = IfdBlock.nImageHeight = PageObj.ImageHeight = tempPg.ImageHeight;
				IfdBlock.ICM = PageObj.ICM = tempPg.ICM;
				IfdBlock.pu8ImageData = PageObj.ImageBuffer = tempPg.ImageBuffer;
				IfdBlock.nColorDepth = PageObj.ColorDepth = tempPg.ColorDepth;
				PageObj.m_pAnn = tempPg.m_pAnn;
				IfdBlock.nWidth = IfdBlock.nImageWidth;
				IfdBlock.nHeight = IfdBlock.nImageHeight;
				if (PageObj.m_pAnn == null) withAnnotations = false;
			}

		    // With no annotations present, every path below treats withAnnotations as false.
		    if (PageObj.m_pAnn == null) withAnnotations = false;
	        
			// Loaded or cropped TIFF, DCX and PCX pages skip this block, along with its PTOCA
			// handling.
			if (PageObj.nFileType != TIFF_FORMAT && PageObj.nFileType != 4 && PageObj.nFileType != 5) {
				IfdBlock.nWidth = IfdBlock.nImageWidth;
				IfdBlock.nHeight = IfdBlock.nImageHeight;

				// PTOCA pages are rasterised first, then their text objects are drawn on top.
				if (tempPg.m_isPtoca == true) { 
					java.awt.image.BufferedImage bimg = null;
					// Depths below 16 go through MSProducer. Deeper images go through MSJpeg,
					// which applies annotations itself.
					if (tempPg.ColorDepth < 16) {
						MSProducer ip = new MSProducer(IfdBlock,rotation,scale,enhance,invert);
						ip.setAnnotations(withAnnotations);
						bimg = ip.getBufferedImage();
					} else {
						MSJpeg MJ = new MSJpeg(IfdBlock.pu8ImageData, tempPg.ImageWidth, tempPg.ImageHeight, tempPg.ColorDepth,tempPg.m_Ifd.m_isCMYKModel);
						bimg = MJ.getImage(rotation,invert,scale,tempPg.m_pAnn,withAnnotations,tempPg,masking);
					}

					java.awt.Graphics2D g = (java.awt.Graphics2D) bimg.getGraphics();
					MSModca ModcaObj = (MSModca)tempPg.m_Part;
					// When inverting, text is drawn in XOR against white so it flips with the
					// background.
					if (invert) g.setXORMode(java.awt.Color.white);
					java.awt.Dimension d = null;
					// After a quarter turn, the image's width and height are swapped back to the
					// page's unrotated size before being passed on.
					if (rotation == 1 | rotation == 3) d = new java.awt.Dimension(bimg.getHeight(), bimg.getWidth());
					else d = new java.awt.Dimension(bimg.getWidth(), bimg.getHeight()); 
					ModcaObj.drawTextObject(tempPg.m_iPageNum, g, scale, rotation, d);
					if (invert) g.setXORMode(java.awt.Color.black);

					PageObj.ImageWidth = bimg.getWidth();
					PageObj.ImageHeight = bimg.getHeight();

					if (withAnnotations || masking) DrawAnnotations(bimg,PageObj.m_pAnn,g,scale,rotation,PageObj,invert,masking,false);
					// An enhanced 4-bit page scaled below 1.0 comes back as gray bytes, so it is
					// written as a GIF with a linear 256-step gray ramp.
					if (enhance && IfdBlock.nColorDepth == 4 && scale < 1.0) {
						PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(bimg.getRaster().getDataBuffer())).getData();
						PageObj.ImageWidth = bimg.getWidth();
						PageObj.ImageHeight = bimg.getHeight();
						RedClrTbl = new byte[256];
						GreenClrTbl = new byte[256];
						BlueClrTbl= new byte[256];

						for(int z = 0; z < 256; z++) {
							RedClrTbl[z]= (byte)z;
							GreenClrTbl[z]= (byte)z;
							BlueClrTbl[z]= (byte)z;
						} 
						PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
						PageObj.ColorDepth = 8;
						GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
						GifObj.gdImageGif();
						return;
					}
					// RGB results go out as JPEG. Everything else becomes an indexed GIF.
					if (bimg.getType() == java.awt.image.BufferedImage.TYPE_INT_RGB) {
						javax.imageio.ImageIO.write(bimg,"JPG",output);
						return;
					}
					PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(bimg.getRaster().getDataBuffer())).getData();
					RedClrTbl = new byte[256];
					GreenClrTbl = new byte[256];
					BlueClrTbl= new byte[256];
					// If the page carries no palette, the MERGE default is used.
					if (PageObj.ICM ==null) PageObj.ICM = MERGE.GetColorModel();
					PageObj.ICM.getReds(RedClrTbl);
					PageObj.ICM.getGreens(GreenClrTbl);
					PageObj.ICM.getBlues(BlueClrTbl);
					// The palette is rebuilt as exactly 256 entries. Any entries past the source
					// map's size stay zero.
					PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
					PageObj.ColorDepth = 8;

					GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
					GifObj.gdImageGif();
					return;
				}// END of Modca
			}

			// 16- and 24-bit images are written by MSJpeg, which handles rotation, scale and
			// annotations.
			if (IfdBlock.nColorDepth == 24 || IfdBlock.nColorDepth == 16)
			{
				MSJpeg MJ = new MSJpeg(PageObj.ImageBuffer, PageObj.ImageWidth, PageObj.ImageHeight, IfdBlock.nColorDepth,IfdBlock.m_isCMYKModel);
				MJ.writePage_withAnn(tempPg.m_pAnn,PageObj,rotation,invert,scale,output,withAnnotations,masking);
				return;
			}

			if (enhance && IfdBlock.nColorDepth == 4 && scale < 1.0) 	{

				MSProducer ip = new MSProducer(IfdBlock,rotation,scale,enhance,invert);
				ip.setAnnotations(withAnnotations);
				buff = ip.getBufferedImage();
				Graphics gfx = null;
				PageObj.ImageWidth = buff.getWidth();
				PageObj.ImageHeight = buff.getHeight();
				// Gray output without annotations uses a ramp. When inverted, ~z maps index 0 to
				// 255 and index 255 to 0.
				if (!withAnnotations && buff.getType() == BufferedImage.TYPE_BYTE_GRAY) {
					PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
					RedClrTbl = new byte[256];
					GreenClrTbl = new byte[256];
					BlueClrTbl= new byte[256];

					if (invert) {
						for(int z = 0; z < 256; z++) {
							RedClrTbl[z]= (byte)~z;
							GreenClrTbl[z]= (byte)~z;
							BlueClrTbl[z]= (byte)~z;
						}
					} else {
						for(int z = 0; z < 256; z++) {
							RedClrTbl[z]= (byte)z;
							GreenClrTbl[z]= (byte)z;
							BlueClrTbl[z]= (byte)z;
						}
					}
					
					PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
					PageObj.ColorDepth = 8;
					GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
					GifObj.gdImageGif();
					return;
				}
				// Other indexed results keep their own palette and are written as 4-bit GIF.
				if (buff.getType() != BufferedImage.TYPE_INT_RGB) {
					PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
					PageObj.ICM = (IndexColorModel)(buff.getColorModel());
					PageObj.ColorDepth = 4;
					GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
					GifObj.gdImageGif();
					return;

				}
				gfx = buff.getGraphics(); 
				DrawAnnotations(buff,PageObj.m_pAnn,gfx,1.0,rotation,PageObj,invert,false,false);
				javax.imageio.ImageIO.write(buff,"JPG",output);
				return;
			}

			MSProducer ip = new MSProducer(IfdBlock,rotation,scale,enhance,invert);
			ip.setAnnotations(withAnnotations);
			buff = ip.getBufferedImage();

			if (enhance && scale < 1.0 && !withAnnotations && buff.getType() == BufferedImage.TYPE_BYTE_GRAY) {
				PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
				PageObj.ImageWidth = buff.getWidth();
				PageObj.ImageHeight = buff.getHeight();
				RedClrTbl = new byte[256];
				GreenClrTbl = new byte[256];
				BlueClrTbl= new byte[256];
				// For BMP pages that are not inverted, the ramp is reversed: index 0 is white
				// (255) and index 255 is black (0).
				if (tempPg.nFileType == BMP_FORMAT && invert == false) {
					for(int z = 255; z >=0; z--) {
						RedClrTbl[255-z]= (byte)z;
						GreenClrTbl[255-z]= (byte)z;
						BlueClrTbl[255-z]= (byte)z;
					}
				} else {
					for(int z = 0; z < 256; z++) {
						RedClrTbl[z]= (byte)z;
						GreenClrTbl[z]= (byte)z;
						BlueClrTbl[z]= (byte)z;
					}
				}
				PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
				PageObj.ColorDepth = 8;
				GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
				GifObj.gdImageGif();
				return;

			}
			if (rotation == 1 || rotation == 3 ) {
				// The expected output size is rounded to the nearest pixel. For example, 1700x2200
				// at scale 0.5 with rotation 1 gives 1100x850.
				PageObj.ImageWidth = (int)((IfdBlock.nImageHeight * scale) + 0.5) ;
				PageObj.ImageHeight = (int)((IfdBlock.nImageWidth * scale) + 0.5);
			} else {
			    PageObj.ImageWidth = (int)((IfdBlock.nImageWidth * scale) + 0.5) ;
			    PageObj.ImageHeight = (int)((IfdBlock.nImageHeight * scale) + 0.5);
			}

			if (withAnnotations) {
				Graphics gfx = buff.getGraphics(); 
				DrawAnnotations(buff,PageObj.m_pAnn,gfx,scale,rotation,PageObj,invert,false,false);
			}

			if (buff.getType() == BufferedImage.TYPE_INT_RGB) {
			    javax.imageio.ImageIO.write(buff,"JPG",output);
			} else {
				PageObj.ImageBuffer = ((java.awt.image.DataBufferByte)(buff.getRaster().getDataBuffer())).getData();
				PageObj.ICM = (IndexColorModel)(buff.getColorModel());
				// The GIF depth follows the palette's pixel size. 8-bit palettes are rebuilt to
				// 256 entries.
				PageObj.ColorDepth = PageObj.ICM.getPixelSize();
				if (PageObj.ColorDepth ==8) {
					RedClrTbl = new byte[256];
					GreenClrTbl = new byte[256];
					BlueClrTbl= new byte[256];
					PageObj.ICM.getReds(RedClrTbl);
					PageObj.ICM.getGreens(GreenClrTbl);
					PageObj.ICM.getBlues(BlueClrTbl);
					PageObj.ICM = new IndexColorModel(8, 256, RedClrTbl, GreenClrTbl, BlueClrTbl);
				}
				GifObj = new MSGifSave(PageObj,0,1.0,false,false,false,output,false,0);
				GifObj.gdImageGif();
				return;
			}

		} catch (Exception ee) {
			// Every failure, including a declared IOException, leaves as an MSTViewerException.
			// OutOfMemoryError is an Error, not an Exception, so it reaches the next clause and
			// gets a fixed message.
			throw new MSTViewerException(ee.getMessage(),ee);
		} catch (OutOfMemoryError e) {
			throw new MSTViewerException("Out of Memory in writePage",e);
		} catch (Throwable ee) {
			throw new MSTViewerException(ee.getMessage(),ee);
		}

	}

	/**
	 * Writes nothing and returns immediately.
	 */
	public void writePageResource(Object hPage, String resourceId,
			int rotation, double scale, boolean enhance, boolean invert,
			boolean withAnnotations, OutputStream output) throws java.io.IOException,
			MSTViewerException {


		return;
	}

	/**
	 * resourcePrefix is ignored. This forwards to the eight-argument writePage.
	 */
	public void writePage(Object hPage, int rotation,
			double scale, boolean enhance, boolean invert,
			boolean withAnnotations, OutputStream output, String destMimeType,
			String resourcePrefix) throws java.io.IOException,
			MSTViewerException {

		writePage(hPage, rotation, scale, enhance, invert, withAnnotations, output, destMimeType);

	}

	/**
	 * An original X resolution of -1 means it is unset. The IFD value is tried first, and the Y
	 * value is returned instead when the page is turned a quarter. Next comes the page's original
	 * value, then m_nXResolution. A failed IFD lookup also falls back to m_nXResolution.
	 */
	public int getPageXResolution(Object hPage) throws MSTViewerException {
		if (hPage == null)
			throw new MSTViewerException(
					"Page Object is null in call to getPageXResolution Inso");

		try
		{
			Page page =(Page)hPage;

			try
			{

				if ((page).m_Ifd.nOriginalXRes != -1)
				{
					if ( (page).m_iRotation == 1 || (page).m_iRotation == 3 ) // if rotate left or right
					{
						return (page).m_Ifd.nOriginalYRes;
					}
					return (page).m_Ifd.nOriginalXRes;
				}
			
				else if (page.nOriginalXRes != -1)
					return page.nOriginalXRes;
			}
			catch(Exception e)
			{
				return page.m_nXResolution;
			}	
			return page.m_nXResolution;
		}
		catch(Exception e)
		{
			throw new MSTViewerException(e.getMessage(),e);
		}	


	}

	/**
	 * This mirrors getPageXResolution, with X and Y exchanged for quarter turns. A failed IFD
	 * lookup falls back to m_nYResolution.
	 */
	public int getPageYResolution(Object hPage) throws MSTViewerException {
		if (hPage == null)
			throw new MSTViewerException(
					"Page Object is null in call to getPageYResolution Inso");	

		try
		{
			Page page =(Page)hPage;

			try
			{
	
				if ((page).m_Ifd.nOriginalYRes != -1)
				{
					if ( (page).m_iRotation == 1 || (page).m_iRotation == 3 ) // if rotate left or right
					{
						return (page).m_Ifd.nOriginalXRes;
					}
					return (page).m_Ifd.nOriginalYRes;
				}
				else if (page.nOriginalXRes != -1)
					return page.nOriginalYRes;
			}
			catch(Exception e){
				return page.m_nYResolution;
			} 	
			return page.m_nYResolution;
		}
		catch(Exception e)
		{
			throw new MSTViewerException(e.getMessage(),e);
		}	  
	}


    // Resolution of the document's first part (scaled by 7), also kept in nPrevResolution
	public int getAnnotationPosition(Object hDoc) throws MSTViewerException
	{
        try
        {
            Document doc = (Document) hDoc;
            int nFileType = 0;
            // With no per-document type array, the type stored from the previous call is used.
            if(doc.nFileType == null)
                nFileType = nPrevFileType;
            else
                nFileType = doc.nFileType[0];
            switch(nFileType)
            {
            case MODCA_FORMAT:
                MSModca modca = (MSModca)doc.PartObjects[0];
                // Polls every 50 ms until the MO:DCA image has fully arrived, and ignores
                // interrupts. It has no timeout.
                while(!doc.StreamFile[0].m_isImageComplete) 
                    try
                    {
                        Thread.sleep(50L);
                    }
                    catch(Exception e) { }
                if(doc.StreamFile[0].isCurrupted)
                    throw new MSTViewerException("Currupted Image");
                nPrevResolution = modca.getImageResolution();
                break;

            case PPM_FORMAT:
                nPrevResolution = 685;
                break;

            case 5:
                MSPcx PcxObj = (MSPcx)doc.PartObjects[0];
                PcxObj.ReadPcxHeader(0);
                IFDBLOCK IfdBlock = PcxObj.getIfdBlock();
                nPrevResolution = IfdBlock.unXRes * 7;
                break;

            case 4:
                MSDcx DcxObj = (MSDcx)doc.PartObjects[0];
                DcxObj.ReadDcxHeader(1);
                IfdBlock = DcxObj.getIfdBlock();
                nPrevResolution = IfdBlock.unXRes * 7;
                break;

            case PNG_FORMAT:
                nPrevResolution = 685;
                break;

            case TIFF_FORMAT:
                MSTiff pTif = (MSTiff)doc.PartObjects[0];
                // For a TIFF, this blocks until the stream has parsed at least one page. Each pass
                // sets m_PagesTillNow and m_Pages to 1 on the shared monitor, then waits 10 ms. If
                // the total is already known while no page has arrived, the stream is treated as
                // invalid and an exception is thrown. A recorded download memory error is
                // rethrown. Any other exception, such as an interrupt, is swallowed and the loop
                // goes on.
                while(doc.StreamFile[0].nTotPagesUntilNow < 1)
                    synchronized(doc.StreamFile[0].m_o1)
                    {
                        try
                        {
                            doc.StreamFile[0].m_o1.m_PagesTillNow = true;
                            doc.StreamFile[0].m_o1.m_Pages = 1;
                            if(doc.StreamFile[0].bTotPagesFound)
                                throw new MSTViewerException("Invalid Input Stream Data");
                            if(doc.fileDownLoad[0].outOfMemory)
                                throw doc.fileDownLoad[0].m_MemoryError;
                            doc.StreamFile[0].m_o1.wait(10L);
                        }
                        catch(MSTViewerException e)
                        {
                            throw new MSTViewerException(e.getMessage(), e);
                        }
                        catch(Exception e) { }
                    }

                IfdBlock = pTif.getIfdBlock(0);
                nPrevResolution = IfdBlock.m_nResolution * 7;
                if(nPrevResolution == 0)
                    nPrevResolution = 0x578;
                Page tempPage = (Page)doc.pages.get(0);
                // The page's rotation overrides the IFD value above, so the 0x578 (1400) fallback
                // only survives when page 0 is null. For quarter turns (1 or 3) the Y resolution
                // is used, because the axes are swapped.
                if(tempPage != null)
                    if(tempPage.m_iRotation == 1 || tempPage.m_iRotation == 3)
                        nPrevResolution = IfdBlock.nOriginalYRes * 7;
                    else
                        nPrevResolution = IfdBlock.nOriginalXRes * 7;
                break;

            case JPEG_FORMAT:
                MSJpeg pJpeg = (MSJpeg)doc.PartObjects[0];
                if(!pJpeg.m_bLoaded)
                    pJpeg.LoadFile();
                nPrevResolution = pJpeg.m_nDPI * 7;
                break;

            case BMP_FORMAT:
                MSBmp pBmp = (MSBmp)doc.PartObjects[0];
                if(!pBmp.m_bLoaded)
                    pBmp.LoadPage();
                if(pBmp.m_nXResolution == 0)
                    nPrevResolution = 0x2bc;
                else
                    nPrevResolution = (int)((double)(pBmp.m_nXResolution * 10000) * 0.20999999999999999D / 11826D);
                break;

            case WBMP_FORMAT:
                nPrevResolution = 685;
                break;

            case GIF_FORMAT:
            case PGM_FORMAT:
            case PDF_FORMAT:
            default:
                nPrevResolution = 685;
                break;
            }
            return nPrevResolution;
        }
        catch(MSTViewerException doc)
        {
            throw new MSTViewerException(doc.getMessage(), doc);
        }
        catch(Exception ee)
        {
            if(nPrevResolution == 0)
                nPrevResolution = 0x578;
            return nPrevResolution;	
        }
        catch(Throwable doc)
        {
            throw new MSTViewerException(doc.getMessage(), doc);
        }
	}

	/**
	 * Returns the same value for x and y. Viewer errors propagate, and any other exception yields
	 * 2100 on both axes.
	 */
	private Point getImageResolution(Object hDoc, int nPartNo) throws Exception
	{
        try
        {
            int res = getAnnotationPosition(hDoc);
            if(res == 0)
                return new Point(nPrevResolution, nPrevResolution);
            else
                return new Point(res, res);
        }
        catch(MSTViewerException doc)
        {
            throw new MSTViewerException(doc.getMessage(), doc);
        }
        catch(Exception ee)
        {
            return new Point(2100, 2100);
        }
	}

    /**
     * To rotate a page
     * @param page
     *                  page to be rotated
     * @param rotation
     *                  Rotation value between 0 and 3
     * @throws MSTViewerException 
     *                  If the <em> rotation </em> value is not between 0 and 3
     */
    public void rotatePage(Object page, int rotation)
    {
        // Rotation outside 0..3 is rejected before the page is touched.
        if(rotation < 0 || rotation > 3)
            throw new MSTViewerException("Invalid Parameter: ( 0 <= Rotation <= 3 )");
        Page tPage = (Page)page;
        // Clearing m_isLoaded forces the page to be reloaded with the new rotation.
        tPage.m_isLoaded = false;
        tPage.rotate(rotation);
        // The page counts as modified only when the resulting rotation is not 0.
        if(tPage.m_iRotation != 0)
            tPage.pageModified = true;
        // A quarter turn swaps width and height, so both the current and the original X/Y
        // resolutions are exchanged to stay tied to the displayed axes.
        if(rotation == 1 || rotation == 3)
        {
            int temp = tPage.m_nXResolution;
            tPage.m_nXResolution = tPage.m_nYResolution;
            tPage.m_nYResolution = temp;
            temp = tPage.nOriginalXRes;
            tPage.nOriginalXRes = tPage.nOriginalYRes;
            tPage.nOriginalYRes = temp;
        }
    }

    /** 
     * To crop a page
     * @param page 
     *                  page to be cropped
     * @param cropRect 
     *                  rectangle for cropping the Page   
     */
    public void cropPage(Object page, Rectangle cropRect)
    {
        // Every exception, including the parameter checks below, is caught and only printed, so an
        // invalid rectangle returns without cropping and without telling the caller.
        try{
        if(cropRect.x < 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: x should be \t( 0 <= x <= width of image )");
        if(cropRect.y < 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: y should be \t( 0 <= y <= height of image )");
        if(cropRect.width <= 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  width should be  > 0");
        if(cropRect.height <= 0)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  height should  be  > 0");
        
        Page tPage = (Page)page;
        // This is the expected buffer size for packed rows. For example, width 1700, height 2200
        // and depth 1 give 213 * 2200 = 468600 bytes. A different actual length triggers the
        // resolution equalisation below.
        int imgSize = (tPage.ImageWidth + 7) / 8 * tPage.ImageHeight * tPage.ColorDepth;
        loadPageData(tPage);
        if(imgSize != tPage.ImageBuffer.length)
        {
            if(tPage.m_nXResolution > tPage.m_nYResolution && tPage.ColorDepth == 1)
            {
                // Stretches the short axis so both resolutions match. For example, X 200, Y 100
                // and height 1100 give a height of 2200.
                tPage.ImageHeight = (int)((double)tPage.ImageHeight * ((double)tPage.m_nXResolution * 1.0D / (double)tPage.m_nYResolution) + 0.5D);
                tPage.m_nYResolution = tPage.m_nXResolution;
            } else
            if(tPage.m_nYResolution > tPage.m_nXResolution && tPage.ColorDepth == 1)
            {
                tPage.ImageWidth = (int)((double)tPage.ImageWidth * ((double)tPage.m_nYResolution * 1.0D / (double)tPage.m_nXResolution) + 0.5D);
                tPage.m_nXResolution = tPage.m_nYResolution;
            }
        }

        // Bounds are checked only after the equalisation above, because it can change the page's
        // width or height.
        int tempWidth = (int)getPageWidth(tPage);
        int tempHeight = (int)getPageHeight(tPage);	
        
        if(cropRect.x > tempWidth)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: x should be ( 0 <= x <= width of image )");
        if(cropRect.y > tempHeight)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle: y should be \t( 0 <= y <= height of image )");
        if(cropRect.width > tempWidth)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  width should be  < image's width");
        if(cropRect.height > tempHeight)
            throw new MSTViewerException("Invalid Parameter of cropping rectangle:  height should be  < image's height");
        // Both edges are checked as well as the individual values, so a rectangle starting inside
        // the page cannot run past its width or height.
        if(cropRect.x + cropRect.width > tempWidth)
            throw new MSTViewerException("Invalid Parameter: Cropping rectangle should be inside the bounds of image");
        if(cropRect.y + cropRect.height > tempHeight)
            throw new MSTViewerException("Invalid Parameter: Cropping rectangle should be inside the bounds of image");
        
        // Text is burned in before cropping so it is cut together with the image.
        if(!tPage.m_isLoaded && !tPage.m_bTextBurnedIn)
            RenderTextOnPage(tPage);
        tPage.crop(cropRect);
        }
        catch(Exception e ) {System.out.println("Exception in cropPage Invalid Parameters");}
    }

    /**
     * To move pages from one document to another document
     * @param sourceDocument
     *                  Document from which pages have to be copied
     * @param firstSourcePage
     *                  First page which has to be moved (1-based)
     * @param lastSourcePage
     *                  Last page which has to be moved (1-based)
     * @param destDocument
     *                  Document where pages have to be inserted
     * @param destPage
     *                  Page number of the document from which the pages should be inserted.
     * @param withAnnotations
     *                  Annotations of the pages need to be moved or not
     * @throws MSTViewerException
     *                  If the <em> sourceDocument </em> value is null
     *                  If the <em> destDocument </em> value is null
     *                  If the <em> firstSourcePage </em> value is less than 1
     *                  If the <em> lastSourcePage </em> value is less than 1
     *                  If the <em> destPage </em> value is less than 1
     *                  If the <em> destPage </em> value is greater than total number of pages in documents.
     * 
     */
    public void movePages(Object sourceDocument, int firstSourcePage, int lastSourcePage, Object destDocument, int destPage, boolean withAnnotations) {
		if(sourceDocument == null)
            throw new MSTViewerException("Source Document can't be null");
		if(destDocument == null)
            throw new MSTViewerException("Destination Document can't be null");
		if(firstSourcePage > lastSourcePage)
            throw new MSTViewerException("First page can't be greater than last page");
		if(firstSourcePage <= 0 || lastSourcePage <= 0 || destPage <= 0)
            throw new MSTViewerException("Page number should be > 0 ");
		Document Src = (Document)sourceDocument;
		Document Dest = (Document)destDocument;
		Src.nTotPages = getNumberOfPages(Src);
		Dest.nTotPages = getNumberOfPages(Dest);
		if(firstSourcePage > Src.nTotPages || lastSourcePage > Src.nTotPages)
            throw new MSTViewerException("Page number can't be > total pages in source document");
		// Inserting at nTotPages + 1 appends after the last page.
		if(destPage > Dest.nTotPages + 1)
            throw new MSTViewerException("Page number can't be > total pages in destination document");
		Page page = null;
		if(Dest.equals(Src))
		{
			int length = (lastSourcePage - firstSourcePage) + 1;
			Page tempPage[] = new Page[length];
			IFDBLOCK ifds[] = new IFDBLOCK[length];
			// When the target lies after the source range, the removed pages shift it left. For
			// example, moving pages 2-3 to 6 inserts at 4.
			if(destPage > firstSourcePage)
				destPage -= tempPage.length;
			int i = firstSourcePage;
			for(int j = 0; i <= lastSourcePage; j++)
			{
				// Each removal shifts later pages down, so the first index is taken every time.
				// The loop is bounded by i, not j.
				tempPage[j] = (Page)Src.pages.get(firstSourcePage - 1);
				Src.pages.removeElementAt(firstSourcePage - 1);
				try 
				{					
					ifds[j] = (IFDBLOCK)Src.StreamFile[0].sac_Ifd.elementAt(firstSourcePage - 1);
					Src.StreamFile[0].sac_Ifd.removeElementAt(firstSourcePage - 1);				
				}
				catch(Exception e) 
				{
				}
				i++;
			}

			int temp = destPage;
			int forIfdVector = destPage;
			for(int k = 0; k < tempPage.length; k++)
			{
				Src.pages.add(destPage++ - 1, tempPage[k]);
				((Page)Src.pages.elementAt(temp++ - 1)).pageModified = true;		
				try {
					Src.StreamFile[0].sac_Ifd.add(forIfdVector++ -1, ifds[k]);
				}
				catch(Exception e) {
          		}
			}
			tempPage = null;
	        ifds = null;
		} 
	    else {
			// Pages are first inserted into the destination as the same Page objects, and only
			// removed from the source afterwards. The source indices therefore stay valid while
			// copying.
			int temp = destPage;
			int forIfdVector = destPage;
			for(int i = firstSourcePage; i <= lastSourcePage; i++)
			{
				page = (Page)Src.pages.get(i - 1);
				// Dropping annotations only clears them on pages whose annotations are not burned
				// into the image.
				if(!withAnnotations && !page.m_bAnnotationBurned)
					page.m_pAnn = null;
				Dest.nTotPages++;
				Dest.pages.add(destPage++ - 1, page);
				((Page)Dest.pages.elementAt(temp++ - 1)).pageModified = true;
				// blank ifd entry for the moved page
				try 
				{
					// The destination IFD list gets a null placeholder per moved page so it stays
					// aligned with the page list. A missing list is ignored.
					Dest.StreamFile[0].sac_Ifd.add(forIfdVector++ -1, null);
				}
				catch(Exception e) 
				{
				}
			}
	    	for(int i = firstSourcePage; i <= lastSourcePage; i++)
	    	{
	    		Src.nTotPages--;
	    		Src.pages.removeElementAt(firstSourcePage - 1);
	    		try 
	    		{
	   				Src.StreamFile[0].sac_Ifd.removeElementAt(firstSourcePage - 1);
	 			}
	    		catch(Exception e) 
	    		{
	    		}
	    	}
		}
		if(Src.pages.size() > 0)
			Src.isModified = true;
		if(Dest.pages.size() > 0)
			Dest.isModified = true;
	}

    /**
     * To delete pages from a document
     * @param document
     *                  Document from which pages need to be deleted
     * @param firstPage
     *                  First page which has to be deleted (1-based)
     * @param lastPage
     *                  Last page which has to be deleted (1-based)
     * @throws MSTViewerException
     *                  If the <em> document </em> value is null
     *                  If the <em> firstPage </em> value is less than 1
     *                  If the <em> lastPage </em> value is less than 1
     */
    public void deletePages(Object  document, int firstPage, int lastPage){ 
		if(document == null)
            throw new MSTViewerException("Document can't be null");
		if(firstPage > lastPage)
            throw new MSTViewerException("First page can't be greater than last page");
		if(firstPage <= 0 || lastPage <= 0)
            throw new MSTViewerException("Page number should be > 0");
		Document Src = (Document)document;
		int tPages = getNumberOfPages(Src);
		if(firstPage > tPages || lastPage > tPages)
            throw new MSTViewerException("page number can't be > total pages in document");
		Page page = null;
       	// Each removal shifts the rest down, so index firstPage - 1 is removed every time. For
       	// example, deleting 3-5 removes index 2 three times.
       	for(int i = firstPage; i <= lastPage; i++)
       	{
       		Src.nTotPages--;
       		Src.pages.removeElementAt(firstPage - 1);
       		try 
       		{
       			Src.StreamFile[0].sac_Ifd.removeElementAt(firstPage - 1);
       		}
       		catch(Exception e)
       		{
       		}
       	}
		// The document is marked modified even when no pages remain.
		Src.isModified = true;
		if(Src.pages.size() > 0)
			Src.isModified = true;
	}

    /**
     * To copy pages of a document and paste the copies into a document (the same or another one),
     * as canCopyPage and canPastePage announce
     * @param doc
     *                  Document from which pages have to be copied
     * @param firstPage
     *                  First page which has to be copied (1-based)
     * @param lastPage
     *                  Last page which has to be copied (1-based)
     * @param writepage
     *                  Document where the copies have to be inserted
     * @param writeFirstPage
     *                  Page number the first copy takes in that document (1-based)
     * @param bLetAnnot
     *                  Annotations of the pages need to be copied or not
     * @throws MSTViewerException
     *                  For the same parameters as movePages
     */
    public void copypastePages(Object doc, int firstPage, int lastPage, Object writepage, int writeFirstPage, boolean bLetAnnot) {
		if(doc == null)
            throw new MSTViewerException("Source Document can't be null");
		if(writepage == null)
            throw new MSTViewerException("Destination Document can't be null");
		if(firstPage > lastPage)
            throw new MSTViewerException("First page can't be greater than last page");
		if(firstPage <= 0 || lastPage <= 0 || writeFirstPage <= 0)
            throw new MSTViewerException("Page number should be > 0 ");
		Document Src = (Document)doc;
		Document Dest = (Document)writepage;
		Src.nTotPages = getNumberOfPages(Src);
		Dest.nTotPages = getNumberOfPages(Dest);
		if(firstPage > Src.nTotPages || lastPage > Src.nTotPages)
            throw new MSTViewerException("Page number can't be > total pages in source document");
		if(writeFirstPage > Dest.nTotPages + 1)
            throw new MSTViewerException("Page number can't be > total pages in destination document");
		// All copies are made before any is inserted, so pasting into the source document copies
		// its pages as they were.
		int length = (lastPage - firstPage) + 1;
		Page copies[] = new Page[length];
		IFDBLOCK ifds[] = new IFDBLOCK[length];
		for(int j = 0; j < length; j++)
		{
			copies[j] = ((Page)Src.pages.get(firstPage - 1 + j)).createCopy(bLetAnnot);
			// A TIFF page keeps its IFD and its file: writeTiffDocument copies its strips as they
			// are unless the page has to be rendered again.
			try
			{
				ifds[j] = (IFDBLOCK)Src.StreamFile[0].sac_Ifd.elementAt(firstPage - 1 + j);
				copies[j].copyIfd = ifds[j];
				copies[j].pageStreamFile = Src.StreamFile[0];
			}
			catch(Exception e)
			{
			}
		}
		for(int k = 0; k < length; k++)
		{
			Dest.nTotPages++;
			Dest.pages.add(writeFirstPage - 1 + k, copies[k]);
			try
			{
				Dest.StreamFile[0].sac_Ifd.add(writeFirstPage - 1 + k, ifds[k]);
			}
			catch(Exception e)
			{
			}
		}
		Dest.isModified = true;
	}

    /**
     * To export the document in a specified file type
     * @param document 
     *                  Document which has to be exported
     * @param withAnnotations
     *                  Export the document with annotations or not
     * @param destMimetype
     *                  Output file MIME Type          
     * @param output 
     *                  OutputStream to which the document is exported to.
     * @throws IOException            
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs       
     */
    public void writeDocument(Object document, boolean withAnnotations, String destMimetype, OutputStream output) throws IOException, Throwable
	{
		writeDocument(document, withAnnotations, destMimetype, (String)null, output);
	}
	
    /**
     * To export the document in a specified file type and compression technique
     * @param document 
     *                  Document which has to be exported
     * @param withAnnotations
     *                  Export the document with annotations or not
     * @param destMimetype
     *                  Output file MIME Type          
     * @param destComp
     *                  Compression Type               
     * @param output 
     *                  OutputStream to which the document is exported to.
     * @throws IOException            
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs  
     */
    public void writeDocument(Object document, boolean withAnnotations, String destMimetype, String destComp, OutputStream output)
            throws IOException, Throwable
	{
		// All overloads export the full page range, 1 through the current page count.
		int nTotPages = getNumberOfPages(document);
		writeDocument(document, withAnnotations, destMimetype, destComp, 1, nTotPages, output, false);
	}

	/**
	 * Gives the page its own copy of the buffer, so later edits do not change the array it
	 * previously shared. A null buffer is left as is.
	 */
	private void copyBuffer(Page PageObj)
	{
		if(PageObj.ImageBuffer == null)
			return;
		byte temp[] = PageObj.ImageBuffer;
		PageObj.ImageBuffer = new byte[temp.length];
		System.arraycopy(temp, 0, PageObj.ImageBuffer, 0, temp.length);
	}

    /**
     * To export the document without annotations and save the annotations separately
     * @param document
     *                  Document which has to be saved
     * @param destMimetype
     *                  Output file MIME Type
     * @param stream
     *                  Stream to which the document is saved           
     * @param annotationStream
     *                  Stream to which the annotations are saved separately
     * @throws IOException             
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs          
     */
    public void writeDocument(Object document, String destMimetype, OutputStream stream, OutputStream annotationStream) throws IOException, Throwable
	{
		int nTotPages = getNumberOfPages(document);
		// A page gets its annotations when it is loaded, so pages not loaded yet are loaded first.
		for (int i = 1; i <= nTotPages; i++)
			if (!((Page) ((Document) document).pages.elementAt(i - 1)).m_isLoaded)
				loadPage(document, i);
		// The image is written without annotations, and the annotations go to their own stream for
		// the same page count.
		writeDocument(document, false, destMimetype, (String)null, 1, nTotPages, stream, false);
		MSAnnotation_Save annSaveObj = new MSAnnotation_Save();
		annSaveObj.SaveAnnotations(document, annotationStream, nTotPages);
	}

    /**
     * To export the document in a specified file type and an option to specify whether the annotations are to be saved in grayscale color format or not
     * @param document
     *                  Document which has to be saved
     * @param destMimetype
     *                  Output file MIME Type
     * @param stream
     *                  Stream to which the document is saved           
     * @param isGrayScaleAnnotations
     *                  Boolean value specifying the annotations color option
     * @throws IOException             
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs          
     */
	public void writeDocument(Object document, String destMimetype, OutputStream stream, boolean isGrayScaleAnnotations)
            throws IOException, Throwable
	{
		int nTotPages = getNumberOfPages(document);
		// Annotations are always included here, and the grayscale flag fills the final argument.
		writeDocument(document, true, destMimetype, (String)null, 1, nTotPages, stream, isGrayScaleAnnotations);
	}
	
    /**
     * To export the document in a specified file type with a color option
     * @param document
     *                  Document which has to be exported
     * @param withAnnotations
     *                  Specifies whether the annotations should be exported or not
     * @param originalColor
     *                  Boolean value passed on as the grayscale annotations option
     * @param destMimeType
     *                  Output file MIME Type
     * @param output
     *                  OutputStream to which the document is exported to.        
     * @throws IOException              
     *                  If an I/O Error occurs
     * @throws Throwable
     *                  Throws this when any of the exception other than I/O Exception, occurs               
     */
	public void writeDocument(Object document, boolean withAnnotations, boolean originalColor, String destMimeType, OutputStream output)
	throws IOException, Throwable
	{
		int nTotPages = getNumberOfPages(document);
		// originalColor is passed in the same final slot as the grayscale flag of the overload
		// above.
		writeDocument(document, withAnnotations, destMimeType, (String)null, 1, nTotPages, output, originalColor);
	}
	

    /**
    * Writes a range of document pages to an OutputStream as TIFF, MODCA, BMP, JPEG, GIF, PNG, WBMP or
    * plain text. Depth, rotation and annotations are burned in as each format needs.
    */


    /**
     * Writes given pages to a new document
     *
     * @param document Document Object
     * @param withAnnotations To write document with annotations or without
     * annotations
     * @param destMimetype Document file type<br>
     *
     * <p>
     * <BR>
     * Supported image formats are as follows.<br>
     *
     * TIF , TIFF, PNG, WBMP, BMP, JPG , JPEG , GIF , MODCA , MDA, MODCAP , PLAIN </p>
     *
     *
     * @param destComp Document compression
     *
     * @param stpg Page Number(start)
     *
     * @param nTotPages Page Number(end)
     *
     * @param output Object of OutputStream which needs to be written
     *
     * @param isGrayScaleAnnotations The document need to be written with gray
     * scale annotations or not
     *
     * @throws IOException
     * @throws MSTViewerException
     *
     */
    private void writeDocument(Object document, boolean withAnnotations, String destMimetype, String destComp, int stpg, int nTotPages, OutputStream output, boolean isGrayScaleAnnotations)
            throws IOException, MSTViewerException, Throwable {

        // nTotPages is the last page number, inclusive and 1-based, not a page count. Valid input
        // needs 1 <= stpg <= nTotPages.
        if (document == null) {
            throw new MSTViewerException("Null Document in writeDocumentFromPages");
        }
        if (nTotPages == 0) {
            throw new MSTViewerException("Invalid Option - no Pages in Source Document");
        }
        if (stpg < 1) {
            throw new MSTViewerException("Invalid starting page number in writeDocumentFromPages");
        }
        if (stpg > nTotPages) {
            throw new MSTViewerException("Invalid  page numbers in writeDocumentFromPages");
        }

        // Upper-casing with a fixed locale keeps the suffix test independent of the default
        // locale, so "tif", "Tif" and "TIF" all match.
        String mimetype = destMimetype.toUpperCase(Locale.ENGLISH);
        int extStart = mimetype.length();
        int pos = 0;

        // Scan back to the last '/' or '\\' so that a MIME type ("image/tiff") and a file path
        // ("C:\\out\\a.Tif") both reduce to their last part. With no separator, pos ends at -1,
        // and ++pos below takes the whole string.
        for (pos = extStart - 1; pos >= 0; pos--) {
            if (mimetype.charAt(pos) == '/' || mimetype.charAt(pos) == '\\') {

                break;
            }

        }
        boolean isWritten = true;
        String extension = mimetype.substring(++pos);
        format = 0;
        // Matching is by suffix, so "image/x-tif" is also written as TIFF.
        if (extension.endsWith("TIF")
                || extension.endsWith("TIFF")) {
            format = 2;
        } else if (extension.endsWith("MDA")
                || extension.endsWith("MODCA")) {
            format = 3;
        } else if (extension.endsWith("PNG")) {
            format = 11;
        } else if (extension.endsWith("WBMP")) {
            format = 12;
        } else if (extension.endsWith("BMP")) {
            format = 1;
        } else if (extension.endsWith("JPEG")
                || extension.endsWith("JPG")) {
            format = 8;
        } else if (extension.endsWith("GIF")) {
            format = 7;
            isWritten = false;
        } else if (extension.endsWith("PLAIN")) {
            format = 6;
        } else if (extension.endsWith("MODCAP")) {
            format = 3;
        } else {
            // An unknown type is rejected before anything is written to output.
            throw new MSTViewerException("Saving in " + destMimetype + " format is not supported");
        }

        try {
            isWritingDocument = true;
            // This local shadows the static field of the same name, so the static is never changed
            // by this method.
            int nFileType = 0;
            int nFilePos = 0;
            MSGifSave gifSave = null;

            Document docObj = (Document) document;


            Page PageObj = null;
            BufferedImage img = null;

            Image image = null;

            int compression = 0;
            Object encoder = null;
            IndexColorModel myICM = null;
            int BitDepth = 0;

            // 42 in the file header marks a TIFF source
            if (!((Document) document).sacSelfCreated
                    && (((Document) document).StreamFile[0].fileDownLoad.TotalFileData[2] == 42
                    || ((Document) document).StreamFile[0].fileDownLoad.TotalFileData[3] == 42)) {
                // In a TIFF header, 42 is a 16-bit value after the two byte-order bytes. It sits
                // in byte 2 for a little-endian file and in byte 3 for a big-endian one.
                docObj.isTiff = true;
                // oldCodeApplied is only updated for TIFF sources. Otherwise it keeps its value
                // from an earlier call on this engine.
                if (((Document) document).StreamFile[0].G32dmodified) {
                    oldCodeApplied = true;
                } else {
                    oldCodeApplied = false;
                }
            }

            // TIFF output is handed to writeTiffDocument in full, and the method returns. If that
            // call throws, the exception is swallowed and the page loop below writes the TIFF
            // instead, with format still 2.
            try {

                //Encoder to save the document in TIFF
                if (format == 2) {
                    writeTiffDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, output, isGrayScaleAnnotations);
                    return;
                }
            } catch (Exception ex) {
            }
            // The same holds here: WBMP, PNG, JPEG and BMP each return after their own writer
            // succeeds. An exception from a writer goes to the caller.
            try {
                if (format == 12) {
                    writeWbmpDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, output, isGrayScaleAnnotations);
                    return;
                } else if (format == 11) {
                    writePngDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, output, isGrayScaleAnnotations);
                    return;
                } else if (format == 8) {
                    writeJpgDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, output, isGrayScaleAnnotations);
                    return;
                } else if (format == 1) {
                    writeBmpDocument(document, withAnnotations, destMimetype, destComp, stpg, nTotPages, output, isGrayScaleAnnotations);
                    return;
                }
            } catch(Exception ex) {
                throw ex;
            }

            // From here on gray-scale annotation writing is off. The branches below that test
            // isGrayScaleAnnotations therefore always take their other side, and a 1-bit page with
            // annotations is promoted to 8 bits.
            isGrayScaleAnnotations =  false;
            MSPage mspage = null;
            // For a MODCA source, the page list comes from the MSModca part of page 0 and is kept
            // in m_LastModca across calls. If this fails, mspage stays null.
            if (docObj.nFileType[0] == MODCA_FORMAT) {
                try {

                    if (m_LastModca == null) {
                        m_LastModca = (MSModca) ((Page) docObj.pages.elementAt(0)).m_Part;
                    }
                    mspage = m_LastModca.m_pDocument.m_pPages;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            int page = 0;
            page = nTotPages;


            // Page numbers run from 1, while the pages vector runs from 0, hence i - 1.
            for (int i = stpg; i <= page; i++) {
                img = null;
                boolean masking = false;
                if (!allowUnMasking && PageObj.m_pAnn != null && withAnnotations == false) {
                    masking = true;
                } else {
                    masking = false;
                }
                // nFilePos is 0 for the first page, 1 for middle pages and 2 for the last, or 0
                // when the range has one page. Example: pages 3 to 5 give 0, 1, 2. Only the GIF
                // writer reads it.
                if (i != stpg) {
                    nFilePos = 1;
                }

                if (i == nTotPages) {
                    nFilePos = 2;
                }
                if ((nTotPages - stpg) == 0) {
                    nFilePos = 0;
                }

                // All changes below go to the copy returned by createCopy. The document's own page
                // is only touched when its memory is released and when m_isLoaded is reset at the
                // end of the loop.
                Page tPageObj = (Page) docObj.pages.elementAt(i - 1);
                PageObj = tPageObj.createCopy(true);

                // The original depth is kept because the steps below promote it (16/32 to 24,
                // annotations to 8 or 24). It is restored after the page is written.
                PageObj.nOriginalColorDepth = PageObj.ColorDepth;
                //This code is added to release the memory for the Image Data for the already written page.
                //When writing page i, the image data of the page at position i-2 is cleared.
                try {

                    // Writing page i releases the buffers of vector index i-2, which is the page
                    // written in the previous pass. GIF sources and cropped pages keep their data.
                    if (i >= 2 && ((Page) docObj.pages.elementAt(0)).nFileType != GIF_FORMAT
                            && (((Page) docObj.pages.elementAt(i - 2))).m_bCropped == false) {
                        if (((Page) docObj.pages.elementAt(i - 2)).ImageBuffer != null) {

                            (((Page) docObj.pages.elementAt(i - 2))).ImageBuffer = null;
                        }

                        if (((Page) docObj.pages.elementAt(i - 2)).m_Part instanceof MSTiff) {

                            if (i < ((MSTiff) ((Page) (docObj.pages.elementAt(i - 2))).m_Part).streamFile.IfdVector.size()
                                    && ((i - 2) < ((MSTiff) (((Page) docObj.pages.elementAt(i - 2))).m_Part).streamFile.IfdVector.size())) {
                                IFDBLOCK ifdblock = ((IFDBLOCK) (((MSTiff) ((Page) (docObj.pages.elementAt(i - 2))).m_Part).streamFile.IfdVector.elementAt(i - 2)));
                                if (ifdblock.pu8ImageData != null) {
                                    ifdblock.pu8ImageData = null;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                int nPhotometric = 0;

                // Height is forced positive; every size computed below assumes this.
                PageObj.ImageHeight = Math.abs(PageObj.ImageHeight);


                // If the page is not loaded, it is loaded and copied again, and its original depth
                // is taken afresh.
                if (PageObj.m_isLoaded == false) {

                    PageObj = (Page) loadPage(document, i);
                    loadPageData(PageObj);
                    PageObj = PageObj.createCopy(true);
                    PageObj.nOriginalColorDepth = PageObj.ColorDepth;
                }
                // Annotations for page i come from the MODCA annotation set when the page has none
                // of its own.
                if (withAnnotations && docObj.modca_Ann != null) {
                    if (PageObj.m_pAnn == null) {
                        PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
                    }
                    if (PageObj.m_pAnn != null) {
                        PageObj.pageModified = true;
                    }
                }
                // A MODCA page with no image data gets a blank raster. Every byte is 0xFF, so
                // every pixel takes the highest palette index: 1 at 1 bit, 15 at 4 bits, 255 at 8
                // bits.
                if (PageObj.nFileType == MODCA_FORMAT) {
                    if (PageObj.ImageBuffer == null) {
                        BufferedImage b = null;
                        if (PageObj.ColorDepth > 4) {
                            b = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        } else if (PageObj.ColorDepth == 1 || PageObj.ColorDepth == 4) {
                            b = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);
                        }

                        PageObj.ImageBuffer = ((DataBufferByte) b.getRaster().getDataBuffer()).getData();


                        Arrays.fill(PageObj.ImageBuffer, (byte)0xFF);//initializing to 0xFF intensity


                    }
                }
                // The source photometric is saved here because m_Ifd is replaced by a fresh block
                // below. It is copied back into the new block after the depth-specific steps.
                if (PageObj.m_Ifd != null) {
                    nPhotometric = PageObj.m_Ifd.nPhotometric;
                }


                int ImageHeight_Org = PageObj.ImageHeight;
                int ImageWidth_Org = PageObj.ImageWidth;
                boolean bIsResDiff = false;

                // Non-square pixels: the lower-resolution axis is stretched so both resolutions
                // match. Example: 200 x 100 dpi with height 1100 gives 1100 * 2.0 + 0.5 = 2200 and
                // Y resolution 200; the +0.5 rounds to nearest before the int cast. TIFF keeps its
                // two resolutions.
                if (format != 2) {
                    if (PageObj.m_nXResolution > PageObj.m_nYResolution) {


                        PageObj.ImageHeight = (int) ((PageObj.ImageHeight * (PageObj.m_nXResolution * 1.0 / PageObj.m_nYResolution)) + 0.5);
                        PageObj.m_nYResolution = PageObj.m_nXResolution;
                        bIsResDiff = true;
                    } else if (PageObj.m_nYResolution > PageObj.m_nXResolution) {

                        PageObj.ImageWidth = (int) (PageObj.ImageWidth * (PageObj.m_nYResolution * 1.0 / PageObj.m_nXResolution) + 0.5);
                        PageObj.m_nXResolution = PageObj.m_nYResolution;
                        bIsResDiff = true;
                    }
                }


                // A zero or negative resolution becomes 96 dpi.
                if (PageObj.m_nXResolution <= 0) {
                    PageObj.m_nXResolution = 96;
                }

                if (PageObj.m_nYResolution <= 0) {
                    PageObj.m_nYResolution = 96;
                }
                
                nFileType = PageObj.nFileType;

                // Only the depth value changes here; the buffer is not converted in this step.
                if (PageObj.ColorDepth == 16) {
                    PageObj.ColorDepth = 24;

                }
                if (PageObj.ColorDepth == 32) {
                    if (PageObj.m_Ifd != null) {
                        if (PageObj.m_Ifd.m_isCMYKModel) {
                            // CMYK image: 4 byte samples per pixel, while a 24-Bit image has 3.
                            // The image is converted to 24-Bit for the encoders.
                            
                            int C = 0, M = 0, Y = 0, K = 0;
                            int r = 0, g = 0, b = 0;
                            double factor = 0.0;
                            int rf = 0, gf = 0, bf = 0;
                            int count = 0;
                            int nCompByteCount = 0;
                            // 3 output bytes per pixel against 4 read, so the new buffer is three
                            // quarters the size of the CMYK data.
                            byte [] Data = new byte[(PageObj.ImageHeight * PageObj.ImageWidth * 3)];

                            for (int ii = 0; ii < PageObj.ImageHeight; ii++) {
                                for (int j = 0; j < PageObj.ImageWidth; j++) {
                                    C = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    M = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    Y = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    K = (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
                                    
                                    // CMYK to RGB: each channel is (255 - ink) less its K share,
                                    // truncated. Example: C=0, M=255, Y=0, K=51 gives factor 0.2,
                                    // so r = 255 - 51 = 204, g = 0, b = 204. K = 255 always gives
                                    // black.
                                    r = (255 - (C));
                                    g = (255 - (M));
                                    b = (255 - (Y));
                                    factor = (K / 255.0);
                                    rf = (int)(r * factor);
                                    gf = (int)(g * factor);
                                    bf = (int)(b * factor);
                                    r = r - rf;
                                    g = g - gf;
                                    b = b - bf;
                                    
                                    Data[count++] = (byte) (r);
                                    Data[count++] = (byte) (g);
                                    Data[count++] = (byte) (b);
                                }
                            }
                            PageObj.ImageBuffer = Data; // Updated 24-Bit Image buffer which is used in writing.
                        }
                    }

                    // A 32-bit page that is not CMYK is only relabelled as 24-bit; its buffer is
                    // left as it is.
                    PageObj.ColorDepth = 24;
                }
                // BitDepth tracks the depth the page will be written at, which can differ from
                // PageObj.ColorDepth.
                BitDepth = PageObj.ColorDepth;

                copyBuffer(PageObj);

                // Resample the image when the X and Y resolutions differ.
                int nCompByteCount = 0;
                int nUncompByteCount = 0;

                if (bIsResDiff && (format != 2)) {
                    Stretch st = new Stretch();
                    switch (PageObj.ColorDepth) {
                        case (1): {
                            byte[] bb = new byte[2];
                            IndexColorModel ICM = null;

                            if (nPhotometric == 0) {
                                bb[0] = 0; // Black
                                bb[1] = (byte) 0xFF; // White

                            } else {
                                bb[0] = (byte) 0xFF; // White
                                bb[1] = 0; // Black
                            }
                            ICM = new IndexColorModel(1, 2, bb, bb, bb);
                            BufferedImage biSrc = new BufferedImage(ImageWidth_Org,
                                    ImageHeight_Org,
                                    BufferedImage.TYPE_BYTE_BINARY,
                                    ICM);
                                    

                            byte[] srcData = ((DataBufferByte) biSrc.getRaster().getDataBuffer()).getData();
                            int index = 0;
                            // The bytes are copied as they are, so the page buffer must match the
                            // TYPE_BYTE_BINARY layout: one bit per pixel, with each row padded to
                            // a whole byte.
                            for (; index < PageObj.ImageBuffer.length; index++) {
                                srcData[index] = PageObj.ImageBuffer[index];
                            }
                            BufferedImage biSrc1 = new BufferedImage(PageObj.ImageWidth,
                                    PageObj.ImageHeight,
                                    BufferedImage.TYPE_BYTE_BINARY,
                                    ICM);
                            // Drawing the scaled image onto a 2-colour binary raster maps each
                            // pixel to the nearer of the two palette entries.
                            Image tmpImg = biSrc.getScaledInstance(PageObj.ImageWidth,
                                    PageObj.ImageHeight,
                                    Image.SCALE_DEFAULT);

                            Graphics g = biSrc1.getGraphics();
                            g.drawImage(tmpImg, 0, 0, null);
                            PageObj.ImageBuffer =
                                    ((DataBufferByte) biSrc1.getRaster().getDataBuffer()).getData();

                        }
                        break;


                        case (4): {
                            PageObj.ImageBuffer = st.StretchImage_4Bit(PageObj.ImageBuffer, ImageWidth_Org, ImageHeight_Org,
                                    PageObj.ImageWidth, PageObj.ImageHeight);
                        }
                        break;


                        case (8): {
                            PageObj.ImageBuffer = st.StretchImage_8Bit(PageObj.ImageBuffer, ImageWidth_Org, ImageHeight_Org,
                                    PageObj.ImageWidth, PageObj.ImageHeight);
                        }
                        break;


                        case (24): {

                            // The scale is the new size over the old one. Example: width 1000
                            // stretched to 2000 gives Scalex 2.0.
                            double Scalex = (PageObj.ImageWidth * 1.0 / ImageWidth_Org);
                            double Scaley = (PageObj.ImageHeight * 1.0 / ImageHeight_Org);

                            int[] ImageData = new int[ImageWidth_Org * ImageHeight_Org];

                            try {

                                for (int ii = 0; ii < ImageHeight_Org; ii++) {
                                    for (int j = 0; j < ImageWidth_Org; j++) {
                                        // Three stored bytes are packed into one int as 0xRRGGBB
                                        // in buffer order. An exception from a short buffer is
                                        // swallowed, and the remaining pixels stay 0.
                                        ImageData[nUncompByteCount++] =
                                                (((PageObj.ImageBuffer[nCompByteCount++] & 0xFF) << 16) |
                                                ((PageObj.ImageBuffer[nCompByteCount++] & 0xFF) << 8) |
                                                ((PageObj.ImageBuffer[nCompByteCount++] & 0xFF)));
                                    }
                                }
                            } catch (Exception ex) {
                                
                            }

                            ImageData = st.Stretch24BitImage(ImageData, ImageWidth_Org, ImageHeight_Org, Scalex, Scaley);

                            nUncompByteCount = 0;
                            byte[] img_data = new byte[3 * PageObj.ImageWidth * PageObj.ImageHeight];
                            try {
                                for (int ii = 0; ii < ImageData.length; ii++) {
                                    img_data[nUncompByteCount++] = (byte) ((ImageData[ii] & 0xFF0000) >> 16);
                                    img_data[nUncompByteCount++] = (byte) ((ImageData[ii] & 0xFF00) >> 8);
                                    img_data[nUncompByteCount++] = (byte) (ImageData[ii] & 0xFF);
                                }
                            } catch (Exception ex) {
                            }
                            PageObj.ImageBuffer = img_data;

                        }
                        break;
                    }
                }


                if ((format != 3) || ( (PageObj.m_bAnnotationBurned) || (PageObj.m_iRotation != 0))) {
                    if (PageObj.m_bTextBurnedIn == false) {

                        // && binds tighter than ||, so this reads (burned and annotations present)
                        // or rotated.
                        if (PageObj.m_bAnnotationBurned
                                && (PageObj.m_pAnn != null)
                                || (PageObj.m_iRotation != 0)) {

                            RenderTextOnPage(PageObj);
                        }
                    }

                    // Annotations are drawn in colour. A 1-bit page is first taken to 8 bits, and
                    // a 4- or 8-bit page to 24 bits. MODCA keeps its depth here.
                    if ((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null && format != 3)
                    {


                        if (BitDepth == 1 && format == 2 && isGrayScaleAnnotations) {
                            // Need to write annotations in Gray Scale mode (Only in TIFF).
                            BitDepth = 1;
                            PageObj.ColorDepth = 1;
                            PageObj.m_Ifd.nColorDepth = 1;
                        } else if (BitDepth == 1) {
                            BitDepth = 8;
                        } else if ((format != 3)
                                && (BitDepth == 8
                                || BitDepth == 4)) {
                            BitDepth = 24;
                        }
                    }
                }
                // With annotations requested, MODCA pages are marked as burned, so the encoder is
                // later called without separate annotations. 4- and 8-bit MODCA images are taken
                // to 24 bits so text can be drawn on them.
                if (format == 3)
                {
                    if (withAnnotations) {
                        PageObj.m_bAnnotationBurned = true;
                    }
                    if (PageObj.nFileType == MODCA_FORMAT) {
                        if (PageObj.nFileType != ASCII_FORMAT || PageObj.m_bTextBurnedIn) {


                            if (BitDepth == 4
                                    || BitDepth == 8) {
                                convertPageTo24Bit(PageObj); //Need to draw text on 24 bit
                                BitDepth = 24;
                                PageObj.ColorDepth = 24;
                            }
                        }
                    }

                }

                boolean sameCompression = false;

                // The compression is picked from the target depth in BitDepth, which may already
                // differ from PageObj.ColorDepth after the promotions above.
                compression = getCompression(format, BitDepth);
                // The new block carries the page to the encoders: size, data, depth, palette and
                // resolution all come from the working copy.
                PageObj.m_Ifd = new IFDBLOCK();
                PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
                PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;
                PageObj.m_Ifd.pu8ImageData = PageObj.ImageBuffer;
                PageObj.m_Ifd.nColorDepth = PageObj.ColorDepth;
                PageObj.m_Ifd.ICM = PageObj.ICM;
                PageObj.m_Ifd.unXRes = PageObj.m_nXResolution;
                PageObj.m_Ifd.unYRes = PageObj.m_nYResolution;
                PageObj.m_Ifd.nThresh = PageObj.nThres;


                // These formats override the value chosen by getCompression. PLAIN takes 8 (data
                // stored as is), GIF takes 9 (the LZW branch) and JPEG takes 4 (the JPEG branch of
                // the 24-bit path).
                switch (format) {
                    case 6:
                        compression = 8; 
                        break;
                    case 7:
                        compression = 9;
                        break;
                    case 8:
                        compression = 4;
                        break;
                }
                IFDBLOCK newIfdBlock = null;
                if (PageObj.ColorDepth != 24) {
                    if (BitDepth != 24) {
                        if (PageObj.m_iRotation != 0) {
                            if (PageObj.nFileType == ASCII_FORMAT) {
                                RenderTextOnPage(PageObj);
                            }
                            if (PageObj.m_bTextBurnedIn == false) { //render text to rotate
                                RenderTextOnPage(PageObj);
                            }
                            ImageFeatures imgFeature = new ImageFeatures();
                            imgFeature.RotateImage(PageObj.m_Ifd, PageObj.m_iRotation);
                            // Only rotations 1 and 3 swap width and height. m_iRotation is reset
                            // to 0 only in that case.
                            if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) {
                                int temp = PageObj.ImageWidth;
                                PageObj.ImageWidth = PageObj.ImageHeight;
                                PageObj.ImageHeight = temp;
                                PageObj.m_iRotation = 0;
                            }

                            PageObj.ImageBuffer = PageObj.m_Ifd.pu8ImageData;
                            PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
                            PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;

                            if (format == 2 && (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3)) {
                                int temp = PageObj.m_nXResolution;
                                PageObj.m_nXResolution = PageObj.m_nYResolution;
                                PageObj.m_nYResolution = temp;
                                PageObj.m_Ifd.unXRes = PageObj.m_nXResolution;
                                PageObj.m_Ifd.unYRes = PageObj.m_nYResolution;
                            }

                        }
                    }
                    if (PageObj.m_bTextBurnedIn == false) {
                        RenderTextOnPage(PageObj);
                    }

                    // A MODCA page without burned annotations is left as it is here; the MODCA
                    // encoder receives withAnnotations itself.
                    if (format == 3 && PageObj.m_bAnnotationBurned == false) {
                    } else if (((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null)) {

                        // The 1-bit data is copied into a binary image and then redrawn into an
                        // 8-bit indexed image with the default 256-colour palette, so annotation
                        // colours are kept. The depth becomes 8.
                        if (PageObj.ColorDepth == 1) {
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);
                            byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData(); // Copying the page data to the BufferedImage.
                            System.arraycopy(PageObj.ImageBuffer, 0, data, 0, PageObj.ImageBuffer.length);
                            if (isGrayScaleAnnotations) {
                                PageObj.m_Ifd.nColorDepth = PageObj.ColorDepth = 1;
                            } else {
                                BufferedImage bi = new BufferedImage(img.getWidth(),
                                        img.getHeight(),
                                        BufferedImage.TYPE_BYTE_INDEXED);
                                Graphics g = bi.getGraphics();
                                g.drawImage(img, 0, 0, null);
                                img = bi;
                                PageObj.m_Ifd.nColorDepth = PageObj.ColorDepth = 8;
                            }

                            Graphics g = img.getGraphics();
                            // Drawing Annotations.
                            DrawAnnotations(img, PageObj.m_pAnn, g, 1.0, 0,
                                    PageObj, false, masking, isGrayScaleAnnotations);

                            // Updating Page Object.
                            PageObj.ImageBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
                            // The cast holds because img is always a binary or indexed image at
                            // this point.
                            PageObj.ICM = (IndexColorModel) img.getColorModel();
                            PageObj.m_Ifd.nBitsPerPixel = PageObj.ColorDepth;
                            PageObj.m_Ifd.nColorDepth = PageObj.ColorDepth;
                            PageObj.m_Ifd.ICM = PageObj.ICM;
                            // Single strip image.
                            PageObj.m_Ifd.nRowsPerStrip = PageObj.ImageHeight;

                        } else {
                            // Conversion with Annotations support.
                            MSProducer ip = new MSProducer(PageObj.m_Ifd, 0, 1.0, false, false);
                            ip.setAnnotations(true);
                            img = ip.getBufferedImage();
                            PageObj.ColorDepth = PageObj.m_Ifd.nColorDepth = 24;
                            compression = getCompression(format, PageObj.ColorDepth);
                        }
                    } else if (masking) {
                        if (PageObj.ColorDepth == 1) {
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY, PageObj.ICM);
                        } else {
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        }
                        Graphics g = img.getGraphics();
                        DrawAnnotations(img, PageObj.m_pAnn, g, 1.0, PageObj.m_iRotation,
                                PageObj, false, masking, false);
                    }
                }

                PageObj.m_Ifd.nPhotometric = nPhotometric;
                if (PageObj.ColorDepth == 24) {
                    if (PageObj.m_bTextBurnedIn == false) {
                        RenderTextOnPage(PageObj);
                    }
                    // A MODCA page without burned annotations only has its rotation burned in.
                    if (format == 3 && PageObj.m_bAnnotationBurned == false) {
                        if (PageObj.m_iRotation != 0) {
                            int tempInt[] = null;
                            img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_INT_RGB);
                            tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                            for (int j = 0; j < tempInt.length; j++) {
                                // ImageBuffer bytes are signed, so each shifted value is masked to
                                // drop sign extension before the OR; & binds tighter than |.
                                // Example: byte 0x80 is -128, -128 << 16 is 0xFF800000, and
                                // masking with 0xff0000 leaves 0x800000.
                                tempInt[j] = ((PageObj.ImageBuffer[3 * j]) << 16) & 0xff0000 | (PageObj.ImageBuffer[3 * j + 1] << 8) & 0xff00 | (PageObj.ImageBuffer[3 * j + 2]) & 0xff;
                            }
                            ImageFeatures imgFeature = new ImageFeatures();
                            img = imgFeature.rotate24BitImage(img, PageObj.m_iRotation);
                            PageObj.ImageWidth = img.getWidth();
                            PageObj.ImageHeight = img.getHeight();
                            PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
                            PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;
                            tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                            PageObj.ImageBuffer = new byte[tempInt.length * 3];
                            for (int j = 0, k = 0; k < tempInt.length; k++) {
                                PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>16);
                                PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>8);
                                PageObj.ImageBuffer[j++] = (byte)(tempInt[k] & 255);
                            }
                        }
                    } else {
                        // Rotation, annotations and masking all need a BufferedImage, so the raw
                        // buffer is packed into one first.
                        if ((((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null) || (masking) || (PageObj.m_iRotation != 0))) {
                            try {

                                // Burns rotation into 24-Bit images even without annotations.
                                int nWidth = 0, nHeight = 0;
                                int tempInt[] = null;

                                // An image already built by MSProducer or the masking step is
                                // reused; otherwise it is built from the buffer.
                                if (img == null) {
                                    img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_INT_RGB);
                                    tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                                    for (int j = 0; j < tempInt.length; j++) { // Writing data to tempInt
                                        tempInt[j] = ((PageObj.ImageBuffer[3 * j]) << 16) & 0xff0000 | (PageObj.ImageBuffer[3 * j + 1] << 8) & 0xff00 | (PageObj.ImageBuffer[3 * j + 2]) & 0xff;
                                    }
                                }
                                // Burning Rotation to the Image.
                                if (PageObj.m_iRotation != 0) {
                                    ImageFeatures imgFeature = new ImageFeatures();
                                    img = imgFeature.rotate24BitImage(img, PageObj.m_iRotation);
                                    PageObj.ImageWidth = img.getWidth();
                                    PageObj.ImageHeight = img.getHeight();
                                    PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
                                    PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;
                                }

                                // Drawing annotations if present.
                                Graphics g = img.getGraphics();
                                if ((((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null) || (masking))) {
                                    DrawAnnotations(img, PageObj.m_pAnn, g, 1.0, 0,
                                            PageObj, false, masking, false);
                                }
                                tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
                                PageObj.ImageBuffer = new byte[tempInt.length * 3];
                                // BMP takes the data in BGR order.
                                if (format == 1) {
                                    for (int j = 0, k = 0; k < tempInt.length; k++) {
                                        PageObj.ImageBuffer[j++] = (byte) tempInt[k];
                                        PageObj.ImageBuffer[j++] = (byte) (tempInt[k] >> 8);
                                        PageObj.ImageBuffer[j++] = (byte) (tempInt[k] >> 16);
                                    }
                                }else{
                                    for (int j = 0, k = 0; k < tempInt.length; k++) {
                                        PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>16);
                                        PageObj.ImageBuffer[j++] = (byte)(tempInt[k]>>8);
                                        PageObj.ImageBuffer[j++] = (byte)(tempInt[k] & 255);
                                    }                                    
                                }

                            } catch (Exception err) {
                            }
                        } else {
                            // BMP takes the data in BGR order.
                            if(format == 1){
                                // The red and blue bytes of each triple are swapped in place. The
                                // buffer length must be a multiple of 3.
                                byte temp = 0;
                                for(int j=0; j<PageObj.ImageBuffer.length; j+=3){
                                    temp = PageObj.ImageBuffer[j+2];
                                    PageObj.ImageBuffer[j+2] = PageObj.ImageBuffer[j];
                                    PageObj.ImageBuffer[j] = temp;
                                }
                            }
                        }
                    }
                    newIfdBlock = PageObj.m_Ifd;
                    newIfdBlock.nRowsPerStrip = Math.abs(PageObj.ImageWidth);
                    newIfdBlock.pu8ImageData = PageObj.ImageBuffer;
                    // JPEG output goes straight to the stream, and the method returns after the
                    // first page of the range. For other formats the JPEG bytes become a single
                    // strip labelled 6.
                    if (compression == 4) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream(10);
                        MSJpeg MJ = null;
                        try {
                            MJ = new MSJpeg(PageObj.ImageBuffer, PageObj.ImageWidth, PageObj.ImageHeight, PageObj.ColorDepth, newIfdBlock.m_isCMYKModel);
                        } catch (Throwable ex2) {
                            throw new Exception(ex2);
                        }
                          if (format == 8)
                          {
                             MJ.writePage_withAnn(null, PageObj, 0, false,1.0, output, false, false );
                             return;
                          }
                          MJ.writePage_withAnn(null, PageObj, 0, false,1.0, out, false, false);
                         PageObj.ImageBuffer = newIfdBlock.pu8ImageData = out.toByteArray();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                       
                          newIfdBlock.nCompression = 6;
                          PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 5) {
                        MSPackBits packBits = new MSPackBits();
                        // For 24-bit data, PackBits works on rows of width * 3 bytes.
                        newIfdBlock.pu8ImageData = packBits.packbits(PageObj.ImageBuffer, PageObj.ImageWidth * 3, newIfdBlock.nColorDepth);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        // 32773 is the TIFF PackBits compression code.
                        newIfdBlock.nCompression = 32773;
                    } else if (compression == 8) {
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = PageObj.ImageBuffer.length;

                        // Uncompressed data is labelled 1 for TIFF and MODCA and 0 for the other
                        // formats.
                        if (format == 2 || format == 3) {
                            newIfdBlock.nCompression = 1;
                            PageObj.Compression = 1;
                        } else {
                            newIfdBlock.nCompression = 0;
                            PageObj.Compression = 0;
                        }
                    }

                } else if (PageObj.ColorDepth == 1) {
                    if (PageObj.m_bTextBurnedIn == false) {
                        RenderTextOnPage(PageObj);
                    }
                    // red[0] is the red level of palette index 0, which the G3/G4 coders take as
                    // the polarity. If getReds fails, red[0] stays 0.
                    byte red[] = new byte[2];
                    try {
                        if ((PageObj.Compression == 5) && (PageObj.m_Ifd.nPhotometric == 0)) {
                            red[0] = (byte) 0xff;
                            red[1] = 0;
                        } else {
                            PageObj.ICM.getReds(red);
                        }
                    } catch (Exception e) {
                    }
                    PageObj.m_Ifd.nPhotometric = nPhotometric;

                    newIfdBlock = PageObj.m_Ifd;

                    if (compression == 1) {
                        G4__compression g4 = new G4__compression();
                        g4.G4_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0], false);

                        int no_of_strips = g4.currentStripByteCount.length;

                        PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g4.getBufferData();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 4;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 10) {
                        G4__compression g4 = new G4__compression();
                        g4.G4_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0], true);

                        int no_of_strips = g4.currentStripByteCount.length;

                        PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g4.getBufferData();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 5;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 3) {

                        if (format != 1) {
                            G3_compression g3 = new G3_compression();
                            g3.G3_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0]);
                            int no_of_strips = g3.currentStripByteCount.length;
                            PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g3.getBufferData();
                            newIfdBlock.nStripByteCount = new int[1];
                            newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        }
                        newIfdBlock.nCompression = 3;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 2) {

                        G3_compression g3 = new G3_compression();
                        g3.Huffman_Compress(PageObj.ImageHeight, PageObj.ImageWidth, PageObj.ImageBuffer, false, red[0]);
                        int no_of_strips = g3.currentStripByteCount.length;
                        PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g3.getBufferData();
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 2;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 5) {
                        MSPackBits packBits = new MSPackBits();
                        newIfdBlock.pu8ImageData = packBits.packbits(PageObj.ImageBuffer, PageObj.ImageWidth, newIfdBlock.nColorDepth);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 32773;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 8) {
                        if (red != null) {
                            if (red[0] == 0) {// palette index 0 is black: invert the data for MODCA, set photometric for TIFF
                                if (format == 3) {
                                    for (int ctr = 0; ctr < PageObj.ImageBuffer.length; ctr++) {
                                        // Each byte is inverted, so index 0 no longer means black.
                                        // Example: 0x0F becomes 0xF0.
                                        PageObj.ImageBuffer[ctr] = (byte) (~PageObj.ImageBuffer[ctr] & 0x00FF);
                                    }
                                } else if (format == 2) {
                                    newIfdBlock.nPhotometric = 1;
                                }
                            }
                        }

                        int no_of_strips = 1;
                        newIfdBlock.nStripByteCount = new int[no_of_strips];
                        newIfdBlock.pu8ImageData = PageObj.ImageBuffer;
                        newIfdBlock.nStripByteCount[0] = PageObj.ImageBuffer.length;

                        if (format == 1) {
                            newIfdBlock.nCompression = 0;
                            PageObj.Compression = newIfdBlock.nCompression;
                        } else {
                            newIfdBlock.nCompression = 1;
                            PageObj.Compression = newIfdBlock.nCompression;
                        }
                    }

                } else {
                    if( (PageObj.m_bTextBurnedIn == false) && (format != 3) )
                     {
                        RenderTextOnPage(PageObj);
                    }
                    newIfdBlock = PageObj.m_Ifd;
                    try {
                    if (compression == 5) {
                        MSPackBits packBits = new MSPackBits();
                        newIfdBlock.pu8ImageData = packBits.packbits(PageObj.ImageBuffer, PageObj.ImageWidth, newIfdBlock.nColorDepth);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 32773;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else if (compression == 9) {

                        // Row geometry for LZW. At 1 bit, width 100 gives 13 bytes, and the row
                        // end is padded to a multiple of 4, giving 16. At 4 bits, width 101 gives
                        // 51 bytes. Any other depth uses one byte per pixel.
                        int nWidthBytes = 0, nRowEnd = 0;
                        switch (PageObj.ColorDepth) {
                            case (1): {
                                nWidthBytes = ((PageObj.ImageWidth + 7) / 8);
                                nRowEnd = ((nWidthBytes + 3) / 4) * 4;
                                break;
                            }
                            case (4): {
                                nWidthBytes = ((PageObj.ImageWidth + 1) / 2);
                                nRowEnd = nWidthBytes;

                                break;
                            }
                            case (8):
                            default: {
                                nWidthBytes = PageObj.ImageWidth;
                                nRowEnd = nWidthBytes;
                                break;
                            }
                        }

                        MSLZW lzw = new MSLZW();
                        newIfdBlock.pu8ImageData = lzw.lzwCompression(PageObj.ImageBuffer, PageObj.ImageWidth, newIfdBlock.nColorDepth, nWidthBytes, nRowEnd);
                        newIfdBlock.nStripByteCount = new int[1];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
                        newIfdBlock.nCompression = 5;
                        PageObj.Compression = newIfdBlock.nCompression;
                    } else {
                        int no_of_strips = 1;
                        newIfdBlock.pu8ImageData = PageObj.ImageBuffer;

                        newIfdBlock.nStripByteCount = new int[no_of_strips];
                        newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;

                        if (format == 1) {
                            if (compression == 7) {
                                newIfdBlock.nCompression = 2;
                            } else if (compression == 6) {
                                newIfdBlock.nCompression = 1;
                            } else {
                                newIfdBlock.nCompression = 0;
                            }
                        } else { //if format is tiff or MDA
                            if (checkSuppotedCompression(compression,nFileType,121)) {
                                newIfdBlock.nCompression = 6;
                                PageObj.Compression = newIfdBlock.nCompression;
                            } else {
                                newIfdBlock.nCompression = 1;
                                PageObj.Compression = newIfdBlock.nCompression;
                            }


                        }
                    }
                    } catch (Exception ex) {
                    }
                }


                switch (format) {
                    // BMP writes one image, and the method returns after the first page of the
                    // range, once dropPage has run.
                    case 1: {
                        BMPEncoder bmpe = new BMPEncoder(newIfdBlock, output);
                        bmpe.encode( newIfdBlock.nCompression);
                        dropPage(PageObj);
                        return;

                    }

                    case 2: {

                            // encoder is declared outside the loop, so one TIFF_Encoder is created
                            // on the first page and reused for the rest.
                            if (encoder == null) {
                                encoder = new TIFF_Encoder(output, (nTotPages - stpg));
                            }

                            try {
                                ((TIFF_Encoder) encoder).writePage(newIfdBlock, false, false);
                            } catch (Exception ex) {
                                throw ex;
                            }


                        break;
                    }
                    case 3: {
                            //MODCA
                            if (encoder == null) {
                                encoder = new MODCA_Encoder(output);
                            }
                            try {
                                if (PageObj.m_bAnnotationBurned) {
                                    ((MODCA_Encoder) encoder).encode(PageObj, false, masking);
                                } else {
                                    ((MODCA_Encoder) encoder).encode(PageObj, withAnnotations, masking);
                                }
                                // mspage must advance once per written page to stay aligned with
                                // i. If encode throws, the page is dropped without stopping the
                                // loop, and mspage does not advance.
                                freePageMemoryAfterWriting(mspage, docObj, i - 1);
                                mspage = mspage.m_pNext;
                            } catch (Exception ex) {
                            }

                        break;
                    }
                    case 6: {
                        // PLAIN writes text only for ASCII parts and PTOCA MODCA pages; any other
                        // page writes nothing.
                        if (PageObj.m_Part instanceof MSAscii) {
                            MSAscii ascii = (MSAscii) PageObj.m_Part;
                            ascii.writePage(PageObj.m_iPageNum, output);

                        } else if (PageObj.m_Part instanceof MSModca) {
                            if (PageObj.m_isPtoca) {
                                Ptoca_Ascii_Encoder paEncoder = new Ptoca_Ascii_Encoder(output);
                                paEncoder.writePage(PageObj);
                            }
                        }
                        break;
                    }
                    case 7: {

                        // Annotations are already burnt into the page's pixels above.
                        PageObj.m_pAnn = null;

                        if (PageObj.ColorDepth != 24) {
                            write8BitImageWithAnn(newIfdBlock, PageObj, 1.0, 0, output, nFilePos, masking);
                            isWritten = true;
                        } else if ((isWritten == false)) {
                            // GIF starts as not written. Only an 8-bit-or-lower page clears that
                            // flag, so a 24-bit page ends here with an error.
                            throw new MSTViewerException("Not enough colors available in the GIF format to write the document");
                        }
                        break;
                    }
                    case 8: {
                        try {
                            encoder = new MSJpeg(((DataBufferInt) ((BufferedImage) image).getRaster().getDataBuffer()).getData(), PageObj.ImageWidth, PageObj.ImageHeight, 1.0);
                            ((MSJpeg) encoder).writePage(0, false,1.0, output);
                        } catch (Throwable ex2) {
                            throw new Exception(ex2);
                        }
                        dropPage(PageObj);
                         return;

                    }


                }
                // The depth is restored and both pages are marked unloaded, so the next use
                // reloads their data.
                PageObj.ColorDepth = PageObj.nOriginalColorDepth;
                PageObj.m_isLoaded = false;
                tPageObj.m_isLoaded = false;
            }


            try {

                // The loop releases memory only up to the page before the last one written. This
                // step clears the last two vector entries of the document.
                if (nTotPages >= 2 && ((Page) docObj.pages.elementAt(0)).nFileType != GIF_FORMAT) {
                    if (((Page) docObj.pages.elementAt(nTotPages - 2)).m_bCropped == false) {
                        (((Page) docObj.pages.elementAt(nTotPages - 2))).ImageBuffer = null;
                        if (((Page) docObj.pages.elementAt(0)).m_Part instanceof MSTiff) {
                            int noOfPageInStreaming = ((MSTiff) ((Page) docObj.pages.elementAt(0)).m_Part).streamFile.IfdVector.size();
                            (((IFDBLOCK) (((MSTiff) ((Page) docObj.pages.elementAt(nTotPages - 2)).m_Part).streamFile.IfdVector.elementAt(noOfPageInStreaming - 2)))).pu8ImageData = null;

                        }
                    }
                    if (((Page) docObj.pages.elementAt(nTotPages - 1)).m_bCropped == false) {
                        (((Page) docObj.pages.elementAt(nTotPages - 1))).ImageBuffer = null;
                        if (((Page) docObj.pages.elementAt(0)).m_Part instanceof MSTiff) {
                            int noOfPageInStreaming = ((MSTiff) ((Page) docObj.pages.elementAt(0)).m_Part).streamFile.IfdVector.size();
                            (((IFDBLOCK) (((MSTiff) ((Page) docObj.pages.elementAt(nTotPages - 1)).m_Part).streamFile.IfdVector.elementAt(noOfPageInStreaming - 2)))).pu8ImageData = null;

                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Only the TIFF and MODCA encoders persist across pages, and closing them finishes the
            // file.
            if (encoder instanceof TIFF_Encoder) {
                ((TIFF_Encoder) encoder).close();
            }
            if (encoder instanceof MODCA_Encoder) {
                ((MODCA_Encoder) encoder).close();
            }
        } catch (Exception e) {
            // Any exception is rethrown as MSTViewerException with its message and cause kept.
            throw new MSTViewerException(e.getMessage(), e);
        }
    }
    boolean oldCodeApplied = false;
    /**
     * These types are matched by suffix in writeDocument. "image/dcx", "image/pcx" and
     * "image/ioca" match no suffix there and are rejected as unsupported.
     */
    public static final String MIME_TYPE_JPG = "image/jpg";
    public static final String MIME_TYPE_GIF = "image/GIF";
    public static final String MIME_TYPE_BMP = "image/BMP";
    public static final String MIME_TYPE_TIFF = "image/tiff";
    public static final String MIME_TYPE_DCX = "image/dcx";
    public static final String MIME_TYPE_PCX = "image/pcx";
    public static final String MIME_TYPE_TXT = "text/plain";
    public static final String MIME_TYPE_IOCA = "image/ioca";
    public static final String MIME_TYPE_MODCA = "image/modcap";

 
	private static int stripDataSize(IFDBLOCK ifd, Object fileData) throws IOException {
		long total = 0;
		for (int ii = 0; ii < ifd.nStripStart.length; ii++) {
			long count = ifd.nStripByteCount[ii];
			if (count < 0)
				throw new IOException("Invalid strip byte count");
			total += count;
		}
		long limit = (fileData == null) ? Integer.MAX_VALUE : Array.getLength(fileData);
		if (total > limit)
			throw new IOException("Strip byte counts exceed the file size");
		return (int) total;
	}

	private void writeTiffDocument(Object document, boolean withAnnotations,
			String destMimetype, String destComp,
			int stpg, int nTotPages, OutputStream output,boolean isGrayScaleAnnotations)
			throws IOException, MSTViewerException,Throwable {

		boolean isWritten = true;

		int format = 2;
		int nFilePos = 0;

		boolean wrongFormat = false;

		try {

			Document docObj = (Document) document;

			Page PageObj = null;
			Page tPageObj = null;

			Image image = null;
			int compression = 0;
			Object encoder = null;

			int BitDepth = 0;

			if (!docObj.sacSelfCreated && (docObj.PartObjects.length > 1 || !docObj.isTiff)) {
				oldCodeApplied = true;
			}

			try 
			{
				if (!docObj.sacSelfCreated) {
					Enumeration e = docObj.pages.elements();
					while (e.hasMoreElements()) {
						Page pp = (Page) e.nextElement();
						if (pp.pageModified) {
							documentModified = true;
							break;
						}
					}

					if (docObj.isModified) {
						documentModified = true;
					}
				}

			} catch (Exception e) {
			}

			for (int pageIdx = 0; pageIdx < nTotPages; pageIdx++) {
				if (((Page) docObj.pages.elementAt(pageIdx)).nFileType == ASCII_FORMAT &&  ((Page) docObj.pages.elementAt(pageIdx)).m_bTextBurnedIn) {
					((Page) docObj.pages.elementAt(pageIdx)).m_bTextBurnedIn = false;
				}
			}

			encoder = new TIFF_Encoder(output, (nTotPages - stpg));

			MSPage mspage = null;

			if (docObj.nFileType[0] == MODCA_FORMAT)
			{
				if (this.m_LastModca == null)
					this.m_LastModca = (MSModca) ((Page) docObj.pages.elementAt(0)).m_Part;

				mspage = m_LastModca.m_pDocument.m_pPages;
			}

			BufferedImage img = null;

			int page = 0;

			page = nTotPages;
			
			JSONObject jsonAnns = null;

			String jsonAnn = null;

			if (docObj.annJSONPartStream != null && docObj.annJSON != null) {
				jsonAnns = docObj.annJSON;
			} else if (docObj.annJSONPartStream != null) {
				jsonAnn = convertInputStreamToString(docObj.annJSONPartStream);

				jsonAnns = (JSONObject) JSONSerializer.toJSON(jsonAnn);
			}

			int annNo = 0;
			MSAnnotation ann = null;

			for (int i = stpg; i <= page; i++) {
				img = null;

				if (i != stpg)
					nFilePos = 1;

				if (i == nTotPages)
					nFilePos = 2;

				if (nTotPages - stpg == 0)
					nFilePos = 0;

				tPageObj = (Page) docObj.pages.elementAt(i - 1);

				tPageObj.nOriginalColorDepth = tPageObj.ColorDepth;
				tPageObj.tempImageHeight = tPageObj.ImageHeight;
				tPageObj.tempImageWidth = tPageObj.ImageWidth;

				try {
					// release the buffers of the page written before the previous one
					if (i >= 2
							&& ((Page) docObj.pages.elementAt(0)).nFileType != GIF_FORMAT
							&& ((Page) docObj.pages.elementAt(i - 2)).m_bCropped == false) {
						if (((Page) docObj.pages.elementAt(i - 2)).ImageBuffer != null) {
							((Page) docObj.pages.elementAt(i - 2)).ImageBuffer = null;
						}

						if (((Page) docObj.pages.elementAt(i - 2)).m_Ifd != null) {
							((Page) docObj.pages.elementAt(i - 2)).m_Ifd.pu8ImageData = null;
						}

						if (((Page) docObj.pages.elementAt(i - 2)).m_Part instanceof MSTiff) {
							if (i < ((MSTiff)((Page) docObj.pages.elementAt(i - 2)).m_Part).streamFile.IfdVector.size())
								if (i - 2 < ((MSTiff)((Page) docObj.pages.elementAt(i - 2)).m_Part).streamFile.IfdVector.size())
								if (((IFDBLOCK) ((MSTiff)((Page) docObj.pages.elementAt(i - 2)).m_Part).streamFile.IfdVector.elementAt(i-2)).pu8ImageData != null) {
									((IFDBLOCK) ((MSTiff)((Page) docObj.pages.elementAt(i - 2)).m_Part).streamFile.IfdVector.elementAt(i-2)).pu8ImageData = null;
								}
						}


					}
				} catch (Exception e) {

				}

				if (withAnnotations && docObj.modca_Ann != null) {
					if (tPageObj.m_pAnn == null) {
						tPageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
					}

					if (tPageObj.m_pAnn != null) {
						tPageObj.pageModified = true;
					}
				} else if (withAnnotations && docObj.annJSONPartStream != null ) {

					if (tPageObj.m_pAnn == null) {
						if (hasAnnotations(jsonAnns, i))
						{
							tPageObj.pageModified = true;
						}
					}

					if (tPageObj.m_pAnn != null) {
						tPageObj.pageModified = true;
					}
				}

				boolean needsRender = false;

				if (tPageObj.m_iRotation != 0 || tPageObj.m_bCropped || tPageObj.m_bAnnotationBurned) {
					needsRender = true;
				}

				try {
					if (((IFDBLOCK) docObj.StreamFile[0].sac_Ifd.elementAt(i - 1)).nBitsPerPixel == 24) {
						needsRender = true;
					}
				} catch (Exception e) {

				}

				int nPhotometric = 0;
				IFDBLOCK forUnModifiedT4Option = null;

				if (tPageObj.copyIfd != null && !needsRender)
				{
					// copy the page's original strip data unchanged
					byte nData = 0;
					int dataPos = 0;
					int totalSize = 0;
					int offset = 0;

					int nStart, nEnd;
					totalSize = stripDataSize(tPageObj.copyIfd,
							tPageObj.pageStreamFile.fileDownLoad.TotalFileData);
					tPageObj.copyIfd.pu8ImageData = new byte[totalSize];


					for (int ii = 0; ii < tPageObj.copyIfd.nStripStart.length; ii++) {
						nStart = tPageObj.copyIfd.nStripStart[ii];
						nEnd = nStart + tPageObj.copyIfd.nStripByteCount[ii];

						for (offset = nStart; offset < nEnd; offset++) {
							try {
								nData = (byte) (tPageObj.pageStreamFile.fileDownLoad.TotalFileData[offset] & 0xFF);
							} catch (Exception e) {
								e.printStackTrace();
							}
							tPageObj.copyIfd.pu8ImageData[dataPos++] = nData;
						}
					}

					int ii = 0;
					IFDBLOCK ifd;

					ifd = tPageObj.copyIfd;

					if (ifd.ICM == null) {
						// the color map of 4 and 8 bit images is loaded here, from the pasted page's own file
						if ((ifd.nColorDepth == 4)|| (ifd.nColorDepth == 8))
						{
							MSTiff imagingPart = new MSTiff(tPageObj.pageStreamFile);

							imagingPart.LoadColorMap(ifd);
						}
					}

					((TIFF_Encoder)encoder).writePage(ifd, false, true);


					ifd.pu8ImageData = null;
				}
				else if (!tPageObj.pageModified && !oldCodeApplied && !needsRender && !((tPageObj.ColorDepth == 24 || tPageObj.ColorDepth == 8) &&
						((tPageObj.Compression == 6 || (tPageObj.Compression == 5 && ((IFDBLOCK)docObj.StreamFile[0].sac_Ifd.elementAt(i - 1)).nFillOrder == 2)))))				
				{
					byte nData = 0;
					int nStart, nEnd;
					int dataPos = 0;
					int totalSize = 0;
					int offset = 0;

					totalSize = stripDataSize((IFDBLOCK) docObj.StreamFile[0].sac_Ifd.elementAt(i - 1),
							docObj.StreamFile[0].fileDownLoad.TotalFileData);
					((IFDBLOCK) ((MSTiff)docObj.PartObjects[0]).streamFile.sac_Ifd.elementAt(i - 1)).pu8ImageData = new byte[totalSize];

					for (int ii = 0; ii < ((IFDBLOCK) docObj.StreamFile[0].sac_Ifd
							.elementAt(i - 1)).nStripStart.length; ii++) {
						nStart = ((IFDBLOCK) docObj.StreamFile[0].sac_Ifd
								.elementAt(i - 1)).nStripStart[ii];
						nEnd = nStart
								+ ((IFDBLOCK) docObj.StreamFile[0].sac_Ifd
										.elementAt(i - 1)).nStripByteCount[ii];

						for (offset = nStart; offset < nEnd; offset++) {
							try {
								nData = (byte) (docObj.StreamFile[0].fileDownLoad.TotalFileData[offset] & 0xFF);
							} catch (Exception e) {
							}
							((IFDBLOCK) docObj.StreamFile[0].sac_Ifd
									.elementAt(i - 1)).pu8ImageData[dataPos++] = nData;
						}
					}

					int ii = 0;
					IFDBLOCK ifd;

					ifd = (IFDBLOCK) ((MSTiff)docObj.PartObjects[0]).streamFile.sac_Ifd.elementAt(i - 1);

					if (forUnModifiedT4Option != null)
					{
						ifd.t4Option = forUnModifiedT4Option.t4Option;
						ifd.t4OptionValue = forUnModifiedT4Option.t4OptionValue;
					}

					if (ifd.ICM == null) {
						// the color map of 4 and 8 bit images is loaded here
						if ((ifd.nColorDepth == 4)|| (ifd.nColorDepth == 8))
						{
							MSTiff imagingPart = (MSTiff) docObj.PartObjects[0];

							imagingPart.LoadColorMap(ifd);
						}
					}

					((TIFF_Encoder)encoder).writePage(ifd, false, true);


					ifd.pu8ImageData = null;

				} else {
					PageObj = tPageObj.createCopy(true);

					PageObj .ImageHeight = Math.abs(PageObj .ImageHeight);

					if (!PageObj.m_isLoaded) {
						if (PageObj.nFileType == MODCA_FORMAT) {
							int tempType = getFileType(document, i);
							if (tempType == 3 && !wrongFormat) {
								try {
									PageObj = (Page) parseIOCA(document, i);
								} catch (WrongFormat e) {
									PageObj = (Page) loadPage(document, i);
									loadPageData(PageObj);
									wrongFormat = true;
								}

							} else {
								PageObj = (Page) loadPage(document, i);
								loadPageData(PageObj);
							}
						} else {
							PageObj = (Page) loadPage(document, i);
							loadPageData(PageObj);
						}
					}

					if (withAnnotations && docObj.annJSONPartStream != null) {
						if (tPageObj.m_pAnn == null) {
							initializeAnnotations(docObj, tPageObj, jsonAnns, i, annNo);

							if (tPageObj.m_pAnn != null) {
								tPageObj.pageModified = true;
							}

							annNo++;
						}
					}

					boolean masking = false;

					if (PageObj.nFileType == MODCA_FORMAT && PageObj.ImageBuffer == null) {

						BufferedImage b = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
						PageObj.ImageBuffer = ((DataBufferByte) b.getRaster()
								.getDataBuffer()).getData();
						Arrays.fill(PageObj.ImageBuffer, (byte) 0xFF);

					}

					if (PageObj.m_Ifd != null)
						nPhotometric = PageObj.m_Ifd.nPhotometric;

					int ImageHeight_Org = PageObj.ImageHeight;
					int ImageWidth_Org  = PageObj.ImageWidth;

					boolean bIsResDiff = false;
					if (format != 2)
						if (PageObj.m_nXResolution > PageObj.m_nYResolution){
							PageObj.ImageHeight = (int)(PageObj.ImageHeight * (PageObj.m_nXResolution * 1.0/PageObj.m_nYResolution)+0.5);
							PageObj.m_nYResolution = PageObj.m_nXResolution;
							bIsResDiff = true;
						}
						else if(PageObj.m_nYResolution > PageObj.m_nXResolution){
							PageObj.ImageWidth = (int)(PageObj.ImageWidth * (PageObj.m_nYResolution * 1.0/PageObj.m_nXResolution)+0.5);
							PageObj.m_nXResolution = PageObj.m_nYResolution;
							bIsResDiff = true;
						}
					if (PageObj.m_nXResolution <= 0)
						PageObj.m_nXResolution = 96;
					if (PageObj.m_nYResolution <= 0)
						PageObj.m_nYResolution = 96;

					IFDBLOCK tempForPageSize = null;
					int compressionValue = -1;

					nFileType = PageObj.nFileType;
					if (PageObj.ColorDepth == 16) {
						PageObj.ColorDepth = 24;
					}

					if (PageObj.ColorDepth == 32) {
						if (PageObj.m_Ifd != null
								&& PageObj.m_Ifd.m_isCMYKModel) {
							// CMYK to RGB
							int C = 0, M = 0, Y = 0, K = 0;
							int r = 0, g = 0, b = 0;
							double factor = 0;
							int rf = 0, gf = 0, bf = 0;

							int count = 0;
							int nCompByteCount = 0;
							byte[] Data = new byte[PageObj.ImageHeight
							                       * PageObj.ImageWidth * 3];

							for (int ii = 0; ii < PageObj.ImageHeight; ii++) {
								for (int j = 0; j < PageObj.ImageWidth; j++) {
									C = PageObj.ImageBuffer[nCompByteCount++] & 0xFF;
									M = PageObj.ImageBuffer[nCompByteCount++] & 0xFF;
									Y = PageObj.ImageBuffer[nCompByteCount++] & 0xFF;
									K = PageObj.ImageBuffer[nCompByteCount++] & 0xFF;

									r = (255 - C);
									g = (255 - M);
									b = (255 - Y);
									factor = ((K) / 255.0);
									rf = (int) (r * factor);
									gf = (int) (g * factor);
									bf = (int) (b * factor);
									r = r - rf;
									g = g - gf;
									b = b - bf;

									Data[count++] = (byte) r;
									Data[count++] = (byte) g;
									Data[count++] = (byte) b;
								}
							}

							PageObj.ImageBuffer = Data;
						}

						PageObj.ColorDepth = 24;
					}


					BitDepth = PageObj.ColorDepth;

					// Stretch

					int nCompByteCount = 0;
					int nUncompByteCount = 0;

					if (bIsResDiff && format != 2) {
						Stretch st = new Stretch();
						switch(PageObj.ColorDepth)
						{
						case 1: 
							byte bb[] = new byte[2];
							IndexColorModel ICM = null;

							if (nPhotometric == 0) { //white is zero	
								bb[0] = 0; //B
								bb[1] = (byte) 255;	//W
							} else {
								bb[0] = (byte) 255; //B
								bb[1] = 0; //W
							}

							ICM = new IndexColorModel(1, 2, bb, bb, bb);

							BufferedImage biSrc = new BufferedImage(ImageWidth_Org, ImageHeight_Org, BufferedImage.TYPE_BYTE_BINARY , ICM);
							byte[] srcData = ((DataBufferByte) biSrc.getRaster().getDataBuffer()).getData();

							for (int index = 0; index < PageObj.ImageBuffer.length; index++)
								srcData[index]	= PageObj.ImageBuffer[index]; 

							BufferedImage biSrc1 = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_BINARY , ICM);
							Image tmpImg = biSrc.getScaledInstance(PageObj.ImageWidth, PageObj.ImageHeight, Image.SCALE_DEFAULT);
							Graphics g;
							g = biSrc1.getGraphics();
							g.drawImage(tmpImg, 0, 0, null);
							PageObj.ImageBuffer = ((DataBufferByte) biSrc1.getRaster().getDataBuffer()).getData();

							biSrc.flush();
							biSrc1.flush();
							srcData = null;
							biSrc  = null;
							biSrc1 = null;
							break;

						case 4: 		
							PageObj.ImageBuffer	= st.StretchImage_4Bit(PageObj.ImageBuffer, ImageWidth_Org, ImageHeight_Org, PageObj.ImageWidth, PageObj.ImageHeight);
							break;

						case 8: 


							PageObj.ImageBuffer	= st.StretchImage_8Bit(PageObj.ImageBuffer, ImageWidth_Org, ImageHeight_Org, PageObj.ImageWidth, PageObj.ImageHeight);
							break;

						case 24: 		

							double Scalex = (PageObj.ImageWidth  * 1.0) / ImageWidth_Org;	
							double Scaley = (PageObj.ImageHeight * 1.0) / ImageHeight_Org;

							int[] ImageData = new int[(ImageWidth_Org * ImageHeight_Org) ];

							try {
								for (int ii = 0; ii < ImageHeight_Org; ii++) {
									for (int j = 0; j < ImageWidth_Org; j++) {
										ImageData[nUncompByteCount++] = ((PageObj.ImageBuffer[nCompByteCount++] & 0xFF) << 16)
												| ((PageObj.ImageBuffer[nCompByteCount++] & 0xFF) << 8)
												|  (PageObj.ImageBuffer[nCompByteCount++] & 0xFF);
									}
								}
							} catch (Exception e) {

							}

							ImageData = st.Stretch24BitImage(ImageData, ImageWidth_Org, ImageHeight_Org, Scalex, Scaley);

							nUncompByteCount = 0;
							byte[] img_data = new byte[3 * PageObj.ImageWidth
							                           * PageObj.ImageHeight];

							try {
								for (int ii = 0; ii < ImageData.length; ii++) {
									img_data[nUncompByteCount++] = (byte) ((ImageData[ii] & 0x00FF0000) >> 16);
									img_data[nUncompByteCount++] = (byte) ((ImageData[ii] & 0x0000FF00) >> 8);
									img_data[nUncompByteCount++] = (byte) ((ImageData[ii] & 0x000000FF));
								}

							} catch (Exception e) {

							}

							PageObj.ImageBuffer = img_data;

							img_data  = null;
							ImageData = null;

							break;

						default:
							break;
						}			

					}

					if (format != 3 || PageObj.m_bAnnotationBurned || PageObj.m_iRotation != 0) {
						if (!PageObj.m_bTextBurnedIn && PageObj.m_bAnnotationBurned && PageObj.m_pAnn != null)
							RenderTextOnPage(PageObj);

						if ((withAnnotations||PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null && format != 3) {
							if (BitDepth == 1 && format == 2 && isGrayScaleAnnotations) {
								BitDepth = 1;
								PageObj.ColorDepth = 1;
								PageObj.m_Ifd.nColorDepth = 1;
							}

							else if (BitDepth == 1)
								BitDepth = 8;
							else if ((format != 3) && ((BitDepth == 8) || (BitDepth == 4)))
								BitDepth = 24;
						}


					}


					if (format == 3) {

						if (withAnnotations ) {
							PageObj.m_bAnnotationBurned = true;
						}

						boolean isTextBurned = true;
						if (PageObj.nFileType == ASCII_FORMAT && !PageObj.m_bTextBurnedIn) {
							isTextBurned = false;
						}

						if ((BitDepth == 4 || BitDepth == 8)) {

							if (isTextBurned) {
								convertPageTo24Bit(PageObj);
								BitDepth = 24;
								PageObj.ColorDepth = 24;
							}
						}
					}

					if ((getFileType(document, i) == 3)
							&& (format == 2) && !wrongFormat) {

						compression = PageObj.m_Ifd.nCompression;
						if(compression == 3 || compression == 10 || compression == 8 || (compression == 131 && !isFastCOnversion))
							if(PageObj.ColorDepth == 8)
								compression = 9;
							else 
								compression = 11;

						PageObj.m_Ifd = new IFDBLOCK();

						PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
						PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;
						PageObj.m_Ifd.pu8ImageData = PageObj.compData;
						PageObj.m_Ifd.nColorDepth = PageObj.ColorDepth;
						PageObj.m_Ifd.ICM = PageObj.ICM;
						PageObj.m_Ifd.unXRes = PageObj.m_nXResolution;
						PageObj.m_Ifd.unYRes = PageObj.m_nYResolution;
					} else 
					{
						compression = getCompression(format, BitDepth);

						PageObj.m_Ifd = new IFDBLOCK();
						PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
						PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;
						PageObj.m_Ifd.pu8ImageData = PageObj.ImageBuffer;
						PageObj.m_Ifd.nColorDepth = PageObj.ColorDepth;
						PageObj.m_Ifd.ICM = PageObj.ICM;
						PageObj.m_Ifd.unXRes = PageObj.m_nXResolution;
						PageObj.m_Ifd.unYRes = PageObj.m_nYResolution;
					}

					tempForPageSize = null;
					if (PageObj.m_Ifd.nCompression == 5
							&& PageObj.m_Ifd.nColorDepth == 1
							&& PageObj.m_Ifd.t4Option) {
						tempForPageSize = PageObj.m_Ifd;
					}

					compressionValue = PageObj.m_Ifd.nCompression;
					PageObj.m_Ifd = new IFDBLOCK();

					PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
					PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;

					if (compressionValue == 1 || nPhotometric == 1)// Uncompressed, or BlackIsZero (the burn below reads it)
						PageObj.m_Ifd.nPhotometric = nPhotometric;

					if (tempForPageSize != null) {
						PageObj.m_Ifd.t4Option = tempForPageSize.t4Option;
						PageObj.m_Ifd.t4OptionValue = tempForPageSize.t4OptionValue;
					}

					PageObj.m_Ifd.pu8ImageData = PageObj.ImageBuffer;
					PageObj.m_Ifd.nColorDepth = PageObj.ColorDepth;
					PageObj.m_Ifd.ICM = PageObj.ICM;
					PageObj.m_Ifd.unXRes = PageObj.m_nXResolution;
					PageObj.m_Ifd.unYRes = PageObj.m_nYResolution;

					switch (format) {
					case 6:
						compression = 8;
						break;

					case 7:
						compression = 9;
						break;

					case 8:
						compression = 4;
						break;

					default:
						break;
					}
					if (format == 2)
					{
						if (PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3) // for 90 and 270 rotations resolution values need to be swapped
						{
							int temp = PageObj.m_nXResolution;

							PageObj.m_nXResolution =  PageObj.m_nYResolution;
							PageObj.m_nYResolution = temp;

							PageObj.m_Ifd.unXRes = PageObj.m_nXResolution;
							PageObj.m_Ifd.unYRes = PageObj.m_nYResolution;
						}
					}

					IFDBLOCK newIfdBlock = null;

					if (PageObj.ColorDepth != 24) {
						if (BitDepth != 24 && PageObj.m_iRotation != 0) 
						{
							if (PageObj.nFileType == ASCII_FORMAT) {
								RenderTextOnPage(PageObj);
							}

							if (!PageObj.m_bTextBurnedIn)
								RenderTextOnPage(PageObj);

							new ImageFeatures().RotateImage(PageObj.m_Ifd,
									PageObj.m_iRotation);

							if (PageObj.m_iRotation == 1
									|| PageObj.m_iRotation == 3) {
								int temp = PageObj.ImageWidth;

								PageObj.ImageWidth = PageObj.ImageHeight;
								PageObj.ImageHeight = temp;
							}

							PageObj.ImageBuffer = PageObj.m_Ifd.pu8ImageData;
							PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
							PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;

						}

						if (format != 3 || PageObj.m_bAnnotationBurned) {
							if ((!withAnnotations && !PageObj.m_bAnnotationBurned) || PageObj.m_pAnn == null) {
								if(masking)
								{
									if(PageObj.ColorDepth == 1)
									{
										img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight,BufferedImage.TYPE_BYTE_BINARY,PageObj.ICM);
									}
									else
										img = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight,BufferedImage.TYPE_BYTE_INDEXED,PageObj.ICM);

									Graphics g = img.getGraphics();
									double scale = 1.0;
									DrawAnnotations(img, PageObj.m_pAnn, g, scale, PageObj.m_iRotation, PageObj, false,masking,false);
								}
							} else {
								if(!PageObj.m_bTextBurnedIn)
									RenderTextOnPage(PageObj);

								if (PageObj.ColorDepth == 1) {
									int tempHeight = 0;
									int tempWidth = 0;

									if((PageObj.Compression == 4 && PageObj.m_nXResolution == 300) || (PageObj.Compression == 3 && PageObj.m_nXResolution == 300))
									{
										tempHeight = PageObj.ImageHeight + 1;
										tempWidth = PageObj.ImageWidth;
									}
									else
									{
										tempHeight = PageObj.ImageHeight;
										tempWidth = PageObj.ImageWidth;
									}

									img = new BufferedImage(
											tempWidth,
											tempHeight,
											BufferedImage.TYPE_BYTE_BINARY,
											PageObj.ICM);

									byte[] data = ((DataBufferByte) img
											.getRaster().getDataBuffer())
											.getData();
									System.arraycopy(PageObj.ImageBuffer, 0,
											data, 0, PageObj.ImageBuffer.length);

									if (isGrayScaleAnnotations)
									{
										IFDBLOCK m_Ifd = PageObj.m_Ifd;
										PageObj.ColorDepth = 1;
										m_Ifd.nColorDepth = 1;

									}
									else // Colored Annotations
									{
										BufferedImage bi = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
										if (PageObj.m_Part instanceof MSTiff) {
											byte[] buf = ((MSTiff)PageObj.m_Part).Convert1TO8bitBuffer(PageObj, PageObj.m_Ifd.nPhotometric);
											byte[] data1 = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
											System.arraycopy(buf, 0, data1, 0, buf.length);
										} else // a page of another type is drawn through its own palette
											bi.getGraphics().drawImage(img, 0, 0, null);
										img = bi;

										IFDBLOCK m_Ifd = PageObj.m_Ifd;
										PageObj.ColorDepth = 8;
										m_Ifd.nColorDepth = 8;
									}
									compression = getCompression(format, PageObj.ColorDepth);

									Graphics g = img.getGraphics();

									DrawAnnotations(img, PageObj.m_pAnn, g, 1.0,
											0, PageObj, false, masking, isGrayScaleAnnotations);

									PageObj.ImageBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
									PageObj.ICM = (IndexColorModel) img.getColorModel();
									PageObj.m_Ifd.nBitsPerPixel = ((PageObj.ColorDepth));
									PageObj.m_Ifd.nColorDepth = ((PageObj.ColorDepth));
									PageObj.m_Ifd.ICM = PageObj.ICM;
									// / this is for enabling all the bytes in this
									// buffer to be used
									PageObj.m_Ifd.nRowsPerStrip = PageObj.ImageHeight;
								} else {
									MSProducer ip = new MSProducer(PageObj.m_Ifd, 0, 1.0, false, false);
									ip.setAnnotations(true);
									img = ip.getBufferedImage();
									PageObj.ColorDepth = 24;
									PageObj.m_Ifd.nColorDepth = 24;
									compression = getCompression(format, PageObj.ColorDepth);
								}
							}
						}
					}

					PageObj.m_Ifd.nPhotometric = nPhotometric;

					if(format != 6)
					{
						if (PageObj.ColorDepth == 24) {
							if(!PageObj.m_bTextBurnedIn)
								RenderTextOnPage(PageObj);

							if (format == 3 && !PageObj.m_bAnnotationBurned) {
								if (PageObj.m_iRotation != 0) {
									int[] tempInt = null;

									img = new BufferedImage(PageObj.ImageWidth,
											PageObj.ImageHeight,
											BufferedImage.TYPE_INT_RGB);

									tempInt = ((DataBufferInt) img.getRaster()
											.getDataBuffer()).getData();

									for (int j = 0; j < tempInt.length; j++) {
										tempInt[j] = (((PageObj.ImageBuffer[3 * j] << 16 )) & 0xff0000) 
										|  (((PageObj.ImageBuffer[(3 * j) + 1] << 8 )) & 0xff00) 
										|  (  (PageObj.ImageBuffer[(3 * j) + 2]      ) & 0xff);
									}

									ImageFeatures imageFeatures = new ImageFeatures();

									img = imageFeatures.rotate24BitImage(
											img,
											PageObj.m_iRotation);
									PageObj.ImageWidth = img.getWidth();
									PageObj.ImageHeight = img.getHeight();

									PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
									PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;

									tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

									PageObj.ImageBuffer = new byte[tempInt.length * 3];

									int j = 0;														
									for (int k = 0; k < tempInt.length; k++) {
										PageObj.ImageBuffer[j++] = (byte)(tempInt[k] >> 16);
										PageObj.ImageBuffer[j++] = (byte)(tempInt[k] >> 8);
										PageObj.ImageBuffer[j++] = (byte)(tempInt[k] & 0xFF);
									}
								}
							}
							else if(!((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null) && !masking && PageObj.m_iRotation == 0)
							{
								if(format == 1)
								{
									byte temp = 0;
									//in BMP 24 bit color is saved as BGR whereas in our application is RGB format and in order to saved proper color in BMP we need to save it as BGR format
									for (int j=0; j<PageObj.ImageBuffer.length; j+=3) {
										temp=PageObj.ImageBuffer[j+2];
										PageObj.ImageBuffer[j+2]=PageObj.ImageBuffer[j];
										PageObj.ImageBuffer[j]=temp;
									}
								}

							}
							else
							{
								try
								{
									int nWidth = 0;
									int nHeight = 0;

									int[] tempInt = null;

									if (img == null) {

										img = new BufferedImage(PageObj.ImageWidth,
												PageObj.ImageHeight,
												BufferedImage.TYPE_INT_RGB);

										tempInt = ((DataBufferInt) img.getRaster()
												.getDataBuffer()).getData();

										for (int j = 0; j < tempInt.length; j++) {
											tempInt[j] = (((PageObj.ImageBuffer[3 * j] << 16 )) & 0xff0000) 
											|  (((PageObj.ImageBuffer[(3 * j) + 1] << 8 )) & 0xff00) 
											|  (  (PageObj.ImageBuffer[(3 * j) + 2]      ) & 0xff);
										}

									}

									img.getGraphics();

									if (PageObj.m_iRotation != 0) {
										ImageFeatures imageFeatures = new ImageFeatures();

										img = imageFeatures.rotate24BitImage(
												img,
												PageObj.m_iRotation);
										PageObj.ImageWidth = img.getWidth();
										PageObj.ImageHeight = img.getHeight();

										PageObj.m_Ifd.nWidth = PageObj.m_Ifd.nImageWidth = PageObj.ImageWidth;
										PageObj.m_Ifd.nHeight = PageObj.m_Ifd.nImageHeight = PageObj.ImageHeight;
									}

									if(((withAnnotations || PageObj.m_bAnnotationBurned) && PageObj.m_pAnn != null) || masking)
									{
										DrawAnnotations(img, PageObj.m_pAnn, img.getGraphics(), 1.0, 0, PageObj, false, masking,false);
									}

									tempInt = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

									PageObj.ImageBuffer = new byte[tempInt.length * 3];

									if(format == 1)
									{
										int j = 0;														
										for (int k = 0; k < tempInt.length; k++) {
											PageObj.ImageBuffer[j++] = (byte)tempInt[k];
											PageObj.ImageBuffer[j++] = (byte)(tempInt[k] >> 8);
											PageObj.ImageBuffer[j++] = (byte)(tempInt[k] >> 16);
										}
									}
									else
									{
										int j = 0;														
										for (int k = 0; k < tempInt.length; k++) {
											PageObj.ImageBuffer[j++] = (byte)(tempInt[k] >> 16);
											PageObj.ImageBuffer[j++] = (byte)(tempInt[k] >> 8);
											PageObj.ImageBuffer[j++] = (byte)(tempInt[k] & 0xFF);
										}
									}

								} catch (Exception e)
								{

								}
							}

							newIfdBlock = PageObj.m_Ifd;

							newIfdBlock.nRowsPerStrip = Math.abs(PageObj.ImageWidth);
							newIfdBlock.pu8ImageData = PageObj.ImageBuffer;

							if (compression != 4 && compression != 131)
							{
								if (compression == 5) {
									MSPackBits packBits = new MSPackBits();

									newIfdBlock.pu8ImageData = packBits
											.packbits(PageObj.ImageBuffer,
													PageObj.ImageWidth * 3,
													newIfdBlock.nColorDepth);
									newIfdBlock.nStripByteCount = new int[1];
									newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
									newIfdBlock.nCompression = 32773;
								} else if (compression == 8 || compression == 11) {
									newIfdBlock.nStripByteCount = new int[1];
									newIfdBlock.nStripByteCount[0] = PageObj.ImageBuffer.length;
									if (format != 2 && format != 3) {
										newIfdBlock.nCompression = 0;
										PageObj.Compression = 0;
									} else {
										newIfdBlock.nCompression = 1;
										PageObj.Compression = 1;
									}
								}
							}
							else
							{
								ByteArrayOutputStream out = new ByteArrayOutputStream(10);
								MSJpeg MJ = new MSJpeg(
										PageObj.ImageBuffer, PageObj.ImageWidth,
										PageObj.ImageHeight,
										PageObj.ColorDepth,
										newIfdBlock.m_isCMYKModel);
								if (format == 8) {
									MJ.writePage_withAnn(null, PageObj, 0,
											false, 1.0, output, false, false);

									return;
								} 
								else
								{
									MJ.writePage_withAnn(
											null,
											PageObj,
											0,
											false,
											1.0,
											out, false, false);

									PageObj.ImageBuffer = newIfdBlock.pu8ImageData = out.toByteArray();
									newIfdBlock.nStripByteCount = new int[1];
									newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
									newIfdBlock.nCompression = 6;
									PageObj.Compression = 6;
								}

							}

						} else if (PageObj.ColorDepth == 1)
						{
							if(!PageObj.m_bTextBurnedIn || PageObj.ImageBuffer == null)
								RenderTextOnPage(PageObj);

							byte[] red = new byte[2];
							try
							{
								if(!(PageObj.Compression == 5 && PageObj.m_Ifd.nPhotometric == 0))
									PageObj.ICM.getReds(red);
								else
								{
									red[0] = (byte) 255;
									red[1] = 0;
								}
							}
							catch(Exception e)
							{

							}
							PageObj.m_Ifd.nPhotometric = nPhotometric;
							newIfdBlock = PageObj.m_Ifd;

							if (compression == 1) 
							{
								G4__compression g4 = new G4__compression();

								g4.G4_Compress(PageObj.ImageHeight, PageObj.ImageWidth,
										PageObj.ImageBuffer, false, red[0], false);

								int no_of_strips;
								no_of_strips = g4.currentStripByteCount.length;

								PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g4.getBufferData();
								newIfdBlock.nStripByteCount = new int[1];
								newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								newIfdBlock.nCompression = 4;
								PageObj.Compression = 4;
							} else if (compression == 10) 
							{
								G4__compression g4 = new G4__compression();
								g4.G4_Compress(PageObj.ImageHeight, PageObj.ImageWidth,
										PageObj.ImageBuffer, false, red[0], true);

								int no_of_strips;
								no_of_strips = g4.currentStripByteCount.length;

								PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g4.getBufferData();
								newIfdBlock.nStripByteCount = new int[1];
								newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								newIfdBlock.nCompression = 5;
								PageObj.Compression = 5;
							} else if (compression == 3) {
								if (format != 1) {
									G3_compression g3 = new G3_compression();
									g3.G3_Compress(PageObj.ImageHeight,
											PageObj.ImageWidth,
											PageObj.ImageBuffer, false, red[0]);

									int no_of_strips;
									no_of_strips = g3.currentStripByteCount.length;

									PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g3.getBufferData();

									newIfdBlock.nStripByteCount = new int[1];
									newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								}
								newIfdBlock.nCompression = 3;
								PageObj.Compression = 3;
							} else if (compression == 2) 
							{
								G3_compression g3 = new G3_compression();
								g3.Huffman_Compress(PageObj.ImageHeight, PageObj.ImageWidth,
										PageObj.ImageBuffer, false, red[0]);

								int no_of_strips;
								no_of_strips = g3.currentStripByteCount.length;

								PageObj.ImageBuffer = newIfdBlock.pu8ImageData = g3.getBufferData();

								newIfdBlock.nStripByteCount = new int[1];
								newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								newIfdBlock.nCompression = 2;
								PageObj.Compression = 2;
							} else if (compression == 5) {
								MSPackBits packBits = new MSPackBits();
								newIfdBlock.pu8ImageData = packBits.packbits(PageObj.ImageBuffer,
										PageObj.ImageWidth,
										newIfdBlock.nColorDepth);
								newIfdBlock.nStripByteCount = new int[1];
								newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								newIfdBlock.nCompression = 32773;
								PageObj.Compression = 32773;

							} else if (compression == 8) {
								if (red != null && (red[0] == 0))
								{
									if (format == 3) {
										for (int ctr = 0; ctr < (PageObj.ImageBuffer.length); ctr++) {
											PageObj.ImageBuffer[ctr] = (byte) (~PageObj.ImageBuffer[ctr] & 0xFF);
										}
									} else if (format == 2) {
										newIfdBlock.nPhotometric = 1;
									}

								}

								int no_of_strips = 1;
								newIfdBlock.nStripByteCount = new int[no_of_strips];
								newIfdBlock.pu8ImageData = PageObj.ImageBuffer;
								newIfdBlock.nStripByteCount[0] = PageObj.ImageBuffer.length;
								if (format == 1) {
									newIfdBlock.nCompression = 0;
									PageObj.Compression = 0;
								} else {
									newIfdBlock.nCompression = 1;
									PageObj.Compression = 1;
								}

							} else if (compression == 130) {
								PageObj.ImageBuffer = newIfdBlock.pu8ImageData = PageObj.compData;
								newIfdBlock.nStripByteCount = new int[1];
								newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								newIfdBlock.nCompression = 4;
								PageObj.Compression = 4;
							} else if (compression != 129 && compression != 128) {
								if (compression == 11) {
									PageObj.ImageBuffer = newIfdBlock.pu8ImageData = PageObj.compData;
									newIfdBlock.nStripByteCount = new int[1];
									newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
									newIfdBlock.nCompression = 1;
									PageObj.Compression = 1;
								}
							} else {
								PageObj.ImageBuffer = newIfdBlock.pu8ImageData = PageObj.compData;
								newIfdBlock.nStripByteCount = new int[1];
								newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								newIfdBlock.nCompression = 3;
								PageObj.Compression = 3;
							}
						} else {
							if(!PageObj.m_bTextBurnedIn && format != 3)
								RenderTextOnPage(PageObj);

							newIfdBlock = PageObj.m_Ifd;

						try
						{
							if (compression == 5) {
								MSPackBits packBits = new MSPackBits();
								if(null == PageObj.ImageBuffer)
								{
									RenderTextOnPage(PageObj);
								}
								newIfdBlock.pu8ImageData = packBits
										.packbits(PageObj.ImageBuffer,
												PageObj.ImageWidth,
												newIfdBlock.nColorDepth);

								newIfdBlock.nStripByteCount = new int[1];
								newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
								newIfdBlock.nCompression = 32773;
								PageObj.Compression = 32773;
							}
							else
								if (compression == 9) {
									int nWidthBytes;
									int nBytesPerRow;
									
									switch (PageObj.ColorDepth) 
									{
									case 1:
										nWidthBytes = (PageObj.ImageWidth + 7) / 8;
										nBytesPerRow = ((nWidthBytes + 3) / 4) * 4;
										break;
									case 4:
										nWidthBytes = (PageObj.ImageWidth + 1) / 2;
										nBytesPerRow = nWidthBytes;
										break;
									case 8:
										nWidthBytes = PageObj.ImageWidth;
										nBytesPerRow = nWidthBytes;
										break;
									default:
										nWidthBytes = PageObj.ImageWidth;
										nBytesPerRow = nWidthBytes;
										break;
									}
									
									MSLZW lzw = new MSLZW();
									newIfdBlock.pu8ImageData = lzw.lzwCompression(PageObj.ImageBuffer,
											PageObj.ImageWidth,
											newIfdBlock.nColorDepth,
											nWidthBytes, nBytesPerRow);
									newIfdBlock.nStripByteCount = new int[1];
									newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
									newIfdBlock.nCompression = 5;
									PageObj.Compression = 5;
								} else {
									int no_of_strips = 1;
									newIfdBlock.pu8ImageData = PageObj.ImageBuffer;
									newIfdBlock.nStripByteCount = new int[no_of_strips];
									newIfdBlock.nStripByteCount[0] = newIfdBlock.pu8ImageData.length;
									if (format == 1) // format is BMP
									{
										if (compression == 7)
											newIfdBlock.nCompression = 2;
										else if (compression == 6)
											newIfdBlock.nCompression = 1;
										else
											newIfdBlock.nCompression = 0;
									} else if (isFastCOnversion)
									{
										newIfdBlock.nCompression = 6;
										PageObj.Compression = 6;
									}
									else
									{
										newIfdBlock.nCompression = 1;
										PageObj.Compression = 1;
									}
								}
							} catch (Exception e)
							{

							}
						}

					}

					switch (format) {
					case 1:
						BMPEncoder bmpe = new BMPEncoder(newIfdBlock, output);
						bmpe.encode(newIfdBlock.nCompression);
						dropPage(PageObj);
						return;

					case 2:
						if (encoder == null)
							encoder = new TIFF_Encoder(output, (nTotPages - stpg));

						((TIFF_Encoder)encoder).writePage(newIfdBlock, false, false);
						try
						{
							freePageMemoryAfterWriting(mspage, docObj, i - 1);
							mspage = mspage.m_pNext;

						}catch(Exception e)
						{

						}

						break;

					case 3:
						if (encoder == null)
							encoder = new MODCA_Encoder(output);

						try
						{
							if(PageObj.m_bAnnotationBurned)
								((MODCA_Encoder)encoder).encode(PageObj, false, masking);
							else
								((MODCA_Encoder)encoder).encode(PageObj, withAnnotations, masking);
						}catch(Exception e)
						{

						}

						break;

					case 6:
						if (PageObj.m_bTextBurnedIn)
							break;

						if(PageObj.m_Part instanceof MSAscii)
						{
							MSAscii ascii = (MSAscii)PageObj.m_Part;
							ascii.writePage(PageObj.m_iPageNum, output);
							break;
						}
						
						if(PageObj.m_Part instanceof MSModca)
						{
							if(PageObj.m_isPtoca)
							{
								Ptoca_Ascii_Encoder paEncoder = new Ptoca_Ascii_Encoder(output);
								paEncoder.writePage(PageObj);
							}
						}
						
						break;
					case 7:
						if(!withAnnotations)
							PageObj.m_pAnn = null;

						if (PageObj.ColorDepth != 24) {
							write8BitImageWithAnn(newIfdBlock, PageObj, 1.0, 0, output, nFilePos, masking);
							isWritten = true;
						} else if (isWritten) {

						} else {
							throw new MSTViewerException(
									"Not enough colors available in the GIF format to write the document with annotations");
						}
						break;
					case 8:
						try {
							encoder = new MSJpeg(
									((DataBufferInt) ((BufferedImage) image)
											.getRaster().getDataBuffer()).getData(),
											PageObj.ImageWidth, PageObj.ImageHeight, 1.0);

							((MSJpeg) encoder).writePage(0, false ,1.0, output);

						} catch (java.lang.Throwable ex) {
							throw new Exception(ex);
						}
						return;
					default:
						break;
					}
				}

				tPageObj.m_isLoaded = false;

				tPageObj.ColorDepth = tPageObj.nOriginalColorDepth;
				tPageObj.ImageHeight = tPageObj.tempImageHeight;
				tPageObj.ImageWidth = tPageObj.tempImageWidth;

				if (docObj.nFileType[0] == TIFF_FORMAT &&
						(tPageObj.m_iRotation == 1 || tPageObj.m_iRotation == 3)) {
					int temp = tPageObj.ImageHeight;

					tPageObj.ImageHeight = tPageObj.ImageWidth;
					tPageObj.ImageWidth = temp;
				}

			}

			try {
				if (nTotPages >= 2 && ((Page) docObj.pages.elementAt(0)).nFileType != GIF_FORMAT){
					if (((Page) docObj.pages.elementAt(nTotPages - 2)).m_bCropped == false)
					{
						((Page) docObj.pages.elementAt(nTotPages - 2)).ImageBuffer = null;
						if (((Page) docObj.pages.elementAt(nTotPages - 2)).m_Ifd != null) {
							((Page) docObj.pages.elementAt(nTotPages - 2)).m_Ifd.pu8ImageData = null;
						}

					} 
				}

				if (((Page) docObj.pages.elementAt(nTotPages - 1)).m_bCropped == false)
				{
					((Page) docObj.pages.elementAt(nTotPages - 1)).ImageBuffer = null;
					if (((Page) docObj.pages.elementAt(nTotPages - 1)).m_Ifd != null) {
						((Page) docObj.pages.elementAt(nTotPages - 1)).m_Ifd.pu8ImageData = null;
					}
				}

			} catch (Exception e) {
			}

			if (encoder instanceof TIFF_Encoder)
				((TIFF_Encoder) encoder).close();
			if (encoder instanceof MODCA_Encoder)
				((MODCA_Encoder) encoder).close();

		} catch (Exception e) {
			throw new MSTViewerException(e.getMessage(), e);
		}
	}


    // Tells whether data with the given compression can be kept compressed in the given output type.
    public boolean checkSuppotedCompression( int nCompressionType, int nFileType, int nOutputMType )
    {
    	boolean bSaveCompressedData = false;
    	// Only the listed pairs return true. Any output type not listed here keeps the data
    	// uncompressed.
    	switch(nOutputMType)
    	{
    	case 1:
    		{
	    		// Output type 1 keeps only the two run-length codes held in the static fields.
	    		if( BMP_4BIT_COMPRESSION == nCompressionType || BMP_8BIT_COMPRESSION == nCompressionType )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;
    		
    	case 2:
    		{
	    		if( ( 3 == nCompressionType ) ||
	    				( 130 == nCompressionType ) || 
	    				( 2 == nCompressionType )   ||
	    				( 9 == nCompressionType ) ||
	    				( 131 == nCompressionType ) )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;
    	case 3:
    		{
	    		if( ( 3 == nCompressionType ) ||
	    				( 130 == nCompressionType ) || 
	    				( 5 == nCompressionType )   ||
	    				( 4 == nCompressionType ) )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;
    	case 7:
    		{
	    		if( 9 == nCompressionType )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;

    	case 8:
    		{
	    		if( 4 == nCompressionType )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;

    	// Type 121 accepts everything type 2 does, plus 5.
    	case 121:
    		{
	    		if( ( 3 == nCompressionType ) ||
	    				( 130 == nCompressionType ) || 
	    				( 2 == nCompressionType ) ||
	    				( 5 == nCompressionType ) ||
	    				( 131 == nCompressionType ) ||
	    				( 9 == nCompressionType ) )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;

    	default:
    			bSaveCompressedData = false;
    			break;
    	}
    	return (bSaveCompressedData);
    }
    
    /**
	 * Reads the whole stream into a UTF-8 string.
	 * @param inputStream the stream to read
	 * @return the text of the stream
	 * @throws IOException
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
		    result.write(buffer, 0, length);
		}
		// Decoding happens only after the whole stream is read, so a multibyte character split
		// across two 1024-byte reads stays intact. The stream is not closed here.
		return result.toString(StandardCharsets.UTF_8.name());
	}
	
	/**
	 * Returns true at the first entry whose PAGE equals pageNo. A missing list, a missing property
	 * or a bad number all give false.
	 */
	private Boolean hasAnnotations(JSONObject jsonAnns, int pageNo)
	{
		Boolean response = false;
		try
		{
			JSONObject annotation;
			JSONObject properties;
			int annPageNo;
			JSONArray annotations = (JSONArray) jsonAnns.get("annotations");
			MSAnnotation pTempAnn = null;
			
			Iterator _annotations = annotations.iterator();
						
			while (_annotations.hasNext()) 
			{		
				Object _annotation = _annotations.next();
				annotation = (JSONObject) _annotation;
				properties = (JSONObject) (annotation.get("properties"));
				
				annPageNo = Integer.parseInt((String) properties.get("PAGE"));
				if(annPageNo == pageNo)
				{
					response = true;
					return response;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		return response;
	}

	
	/**
	 * Builds the annotations of the given page from the JSON list and links them to the page.
	 * @param docObj 
	 * @param pageObj 
	 * @param jsonAnns annotations JSON as Object
	 */
	private void initializeAnnotations(Document docObj, Page pageObj, JSONObject jsonAnns, int pageNo, int annNo)
	{
		// Any missing or malformed required property throws and ends the loop. Annotations already
		// linked stay on the page and the rest are dropped.
		try
		{
			if(jsonAnns == null)
				return;
			
			JSONObject annotation;
			JSONObject properties;
			JSONArray annotations = (JSONArray) jsonAnns.get("annotations");
			MSAnnotation pTempAnn = null;
			
			for (Object _annotation : annotations) 
			{				
				annotation = (JSONObject) _annotation;
				properties = (JSONObject) (annotation.get("properties"));
				
				// PAGE is stored as a string. Entries for other pages are skipped, so each call
				// builds only one page's list.
				int annPageNo = Integer.parseInt((String) properties.get("PAGE"));
				if(annPageNo != pageNo)
					continue;
				
				String type= (String)annotation.get("type");
				Point nResolution = getImageResolution(docObj, 0);
				ANNOTATIONVALUES stAnnValues = new ANNOTATIONVALUES();
				stAnnValues.isJSON = true;
				
				float fXResolution =  nResolution.x/ 10000.0f;
				float fYResolution =  nResolution.y/ 10000.0f;
				
				String[] pageSize = ((String)properties.get("PAGESIZE")).split(",");
				float fXPageSize = Float.parseFloat(pageSize[0].trim());
				float fYPageSize = Float.parseFloat(pageSize[1].trim());

				MSAnnotation pAnn = null;
												
				if( type.compareToIgnoreCase("[NOTE]") == 0)
				{
					String textNote = (String)properties.get("TEXT");
					pAnn = new MSNote();
					pAnn.m_nType = 1;

					pAnn.m_nParentFileType = pageObj.nFileType;

					textNote = textNote.replace("<N>", "\n");

					pAnn.textLine = textNote;

					// Start and end are made non-negative separately, after X+WIDTH and Y+HEIGHT
					// are added.
					stAnnValues.nXStartDocPos = Math.abs(Integer.parseInt((String)properties.get("X")));//x
					stAnnValues.nXEndDocPos = Math.abs(Integer.parseInt((String)properties.get("X")) + Integer.parseInt((String)properties.get("WIDTH")));//w+x
					stAnnValues.nYStartDocPos = Math.abs(Integer.parseInt((String)properties.get("Y")));//y
					stAnnValues.nYEndDocPos = Math.abs(Integer.parseInt((String)properties.get("Y")) + Integer.parseInt((String)properties.get("HEIGHT")));//h + y

					// PAGESIZE is the "width,height" the coordinates were recorded against. Each
					// edge is scaled and truncated on its own. For example, an image 2000 high
					// with a recorded height of 1000 gives a yRatio of 2, so Y 150 becomes 300.
					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						float xRatio = ((float)pageObj.ImageWidth/fXPageSize);
						
						stAnnValues.nXStartDocPos = (int)(stAnnValues.nXStartDocPos * xRatio);
						stAnnValues.nXEndDocPos = (int)(stAnnValues.nXEndDocPos * xRatio);
						stAnnValues.nYStartDocPos = (int)(stAnnValues.nYStartDocPos * yRatio);
						stAnnValues.nYEndDocPos = (int)(stAnnValues.nYEndDocPos * yRatio);
					}

					stAnnValues.bWordWrap=true;
					stAnnValues.nPageNo = annPageNo; 
					// TRANSPARENT is required. Only "1", in any case, turns transparency on.
					if(((String)properties.get("TRANSPARENT")).compareToIgnoreCase("1") == 0)			
						stAnnValues.bTransparent = true;
					else
						stAnnValues.bTransparent = false;
					
					// Notes always get a black border. Only the fill colour comes from the JSON.
					stAnnValues.nBorderColor = getColorCode("0,0,0", true);//Black
					stAnnValues.nFillColor = getColorCode((String)properties.get("FILLCOLOR"), true);
					
					pAnn.SetAll(stAnnValues);
					pAnn.m_nPageNo = annPageNo;
				}
				else if( type.compareToIgnoreCase("[TEXT]") == 0)
				{
					double fFontHeight = Double.parseDouble((String)properties.get("FONTHEIGHT"));
					
					int fontHeight = (int)fFontHeight;
					
					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						// Only the vertical ratio is used, so a font keeps its height relative to
						// the page when the width ratio differs.
						fontHeight =  (int)(fontHeight*yRatio); 
					}

					LOGFONT lfFont = null;
					Hashtable htable = new Hashtable();
					lfFont = new LOGFONT();
					
					// The pixel height is scaled to a point size. For example, 20 becomes about
					// 14.91.
					htable.put(TextAttribute.SIZE, new Float(((double)fontHeight)*0.745745));
					
					htable.put("Escapement", new Integer(0));
					htable.put("Orientation", new Integer(0));
					htable.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
					htable.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
					htable.put("CharSet",String.valueOf(0));
					htable.put("OutPrecision",String.valueOf(0));
					htable.put("ClipPrecision",String.valueOf(0));
					htable.put("Quality",String.valueOf(0));
					htable.put("PitchAndFamily",String.valueOf(0));
					lfFont.lfFaceName = "";
					// FONTTYPE must be present, since trim on null throws and ends the whole page.
					lfFont.lfFaceName=(String)properties.get("FONTTYPE");
					htable.put(TextAttribute.FAMILY, lfFont.lfFaceName.trim());
					
					Font f = null;
					f = new Font(htable);
					
					
					pAnn = new MSText();
					
					pAnn.textLine= (String)properties.get("TEXT");
					pAnn.textLine = pAnn.textLine.replace("<N>", "\n");

					pAnn.annotationFont = f;
					pAnn.m_nType = 14;

					pAnn.m_nParentFileType = pageObj.nFileType; 
					
					int width = 0;
					int height = 0;
					
					// WIDTH and HEIGHT are optional for text. When absent they count as 0, so the
					// end position equals the start.
					if((String)properties.get("WIDTH")!=null)
						width = Integer.parseInt((String)properties.get("WIDTH"));

					if((String)properties.get("HEIGHT")!=null)

						height = Integer.parseInt((String)properties.get("HEIGHT"));
					
					stAnnValues.nXStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")));//x
					stAnnValues.nXEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")) + width);//w+x
					stAnnValues.nYStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")));//y
					stAnnValues.nYEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")) + height);//h + y
					
					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						float xRatio = ((float)pageObj.ImageWidth/fXPageSize);
						
						stAnnValues.nXStartDocPos = (int)(stAnnValues.nXStartDocPos * xRatio);
						stAnnValues.nXEndDocPos = (int)(stAnnValues.nXEndDocPos * xRatio);
						stAnnValues.nYStartDocPos = (int)(stAnnValues.nYStartDocPos * yRatio);
						stAnnValues.nYEndDocPos = (int)(stAnnValues.nYEndDocPos * yRatio);
					}

					
					// BORDER is required and must be an integer. It becomes the line width.
					stAnnValues.fWidth = Integer.parseInt((String)properties.get("BORDER"));
					
					stAnnValues.nBorderColor = getColorCode((String)properties.get("COLOR"), true);

					// -1 marks "no fill". It stays distinct from 0, which getColorCode also
					// returns on bad input.
					if((String)properties.get("FILLCOLOR")!=null)
						stAnnValues.nFillColor = getColorCode((String)properties.get("FILLCOLOR"), true);
					else
						stAnnValues.nFillColor = -1;
					

					if(((String)properties.get("TRANSPARENT")).compareToIgnoreCase("1") == 0)			
						stAnnValues.bTransparent = true;
					else
						stAnnValues.bTransparent = false;

					stAnnValues.bRotateWithImg = false;
					stAnnValues.nPageNo = annPageNo; 
					
					pAnn.SetAll(stAnnValues);
					pAnn.m_nPageNo = annPageNo;

					stAnnValues.lfFont = lfFont;
				}
				else if( type.compareToIgnoreCase("[HIGHLIGHT]") == 0)
				{
					pAnn = new MSCircleBox();
					pAnn.m_nType = 3;

					pAnn.m_nParentFileType = pageObj.nFileType;
					
					stAnnValues.nXStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")));//x
					stAnnValues.nXEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")) + Integer.parseInt((String)properties.get("WIDTH")));//w+x
					stAnnValues.nYStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")));//y
					stAnnValues.nYEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")) + Integer.parseInt((String)properties.get("HEIGHT")));//h + y
					

					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						float xRatio = ((float)pageObj.ImageWidth/fXPageSize);
						
						stAnnValues.nXStartDocPos = (int)(stAnnValues.nXStartDocPos * xRatio);
						stAnnValues.nXEndDocPos = (int)(stAnnValues.nXEndDocPos * xRatio);
						stAnnValues.nYStartDocPos = (int)(stAnnValues.nYStartDocPos * yRatio);
						stAnnValues.nYEndDocPos = (int)(stAnnValues.nYEndDocPos * yRatio);
					}
					
												
					stAnnValues.fWidth = 0f;
					
					// Highlights read COLOR without the byte swap and use it for both border and
					// fill, with a zero border width.
					stAnnValues.nBorderColor		= getColorCode((String)properties.get("COLOR"), false);
					stAnnValues.nFillColor			= getColorCode((String)properties.get("COLOR"), false);
					
					if(((String)properties.get("TRANSPARENT")).compareToIgnoreCase("1") == 0)			
						stAnnValues.bTransparent = true;
					else
						stAnnValues.bTransparent = false;

					stAnnValues.bRotateWithImg = false;
					stAnnValues.nPageNo = annPageNo; 
					
					// Every highlight built in one call gets the same object name: annNo as
					// characters, e.g. 7 gives {'7'}.
					stAnnValues.pchObjectName = (annNo+"").toCharArray();
					
					pAnn.SetAll(stAnnValues);
					pAnn.m_nPageNo = annPageNo;
				}
				
				
				// Annotations are appended in JSON order and pTempAnn tracks the tail. An
				// unrecognised type leaves pAnn null, so nothing is linked for it.
				if(pageObj.m_pAnn == null)
				{
					pTempAnn = pAnn;
					pageObj.m_pAnn = pAnn;
				}
				else if ((pageObj.m_pAnn != null) && (pAnn != null))
				{
					pTempAnn.m_pNext = pAnn;
					pTempAnn = pTempAnn.m_pNext;
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}

	
	/**
	 * Parses "r,g,b" and packs it as 0xRRGGBB. With revBits the first and third parts swap. For
	 * example, "10,20,30" gives 1971210 with revBits and 660510 without. A null string, a parse
	 * error or a part outside 0..255 returns 0.
	 */
	public int getColorCode(String strColor, Boolean revBits)
	{
		int rgb = 0;
		try{
			String rgbCodes[] = strColor.split(",");
			Color c = null;
			
			if(revBits)
				c = new Color(Integer.parseInt(rgbCodes[2].trim()),Integer.parseInt(rgbCodes[1].trim()), Integer.parseInt(rgbCodes[0].trim()));
			else
				c = new Color(Integer.parseInt(rgbCodes[0].trim()),Integer.parseInt(rgbCodes[1].trim()), Integer.parseInt(rgbCodes[2].trim()));

			rgb = c.getRed();
			rgb = (rgb << 8) + c.getGreen();
			rgb = (rgb << 8) + c.getBlue();
		}
		catch(Exception e)
		{
			
		}
		
		return rgb;
	}


	private void writePngDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) throws Throwable {
        
	    Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
        // Clear the burned-in text flag of document-services pages.
        for(int j = 0; j < nTotPages; j++)
        {
        	if( ( ((Page)docObj.pages.elementAt(j)).nFileType == ASCII_FORMAT ) && ((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn )
        	{
        		((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn = false;
        	}
        }
                
		      	int page = 0;
				
        		// Page numbers run from 1, from stpg through nTotPages inclusive, while the vector
        		// is indexed from 0.
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;
		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		// Work is done on a copy, so adding annotations and the modified flag leaves
            		// the document's own page untouched.
            		PageObj = PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            // An unloaded page is loaded and filled, then copied again so the
                            // loaded data is also kept apart from the document.
                            PageObj = (Page)loadPage(hDoc, i);
							loadPageData(PageObj);
                            PageObj = PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							// Annotations are taken from the document only when the page copy has
							// none of its own.
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}

                        if (PageObj.m_bTextBurnedIn == false) {
                            RenderTextOnPage(PageObj);
                        }
                        Image img1 = getImage(PageObj.m_Ifd,PageObj, 1, 0, false, withAnnotations, false, masking);
                        
                        BufferedImage image = (BufferedImage) img1;
                        MSTechDocumentEngine de = new MSTechDocumentEngine();
						
                        // Each page goes to its own file named after the document and the page
                        // number. For example, "scan" and page 3 give "scan3.png". A document
                        // with no file name (not opened by the Converter) goes to out.
                        OutputStream fout = docObj.fileName != null ? new FileOutputStream(docObj.fileName + i + ".png") : out;

                        ImageIO.write(image, "png", fout);
                        if (fout != out)
                            fout.close();

                    } catch (Exception ioe) {
                        // JBIG errors go to the caller; others are only printed.
                        if(ioe.getMessage() != null && ioe.getMessage().startsWith("JBIG"))
                            throw ioe;
                        else
                            ioe.printStackTrace();

                    }
        		}
    }
	
	private void writeJpgDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) throws Throwable {
        
	    Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
		      	int page = 0;
				
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;
		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		PageObj = PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            PageObj = (Page)loadPage(hDoc, i);
							loadPageData(PageObj);
                            PageObj = PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}

                        if (PageObj.m_bTextBurnedIn == false) {
                            RenderTextOnPage(PageObj);
                        }
                        Image img1 = getImage(PageObj.m_Ifd,PageObj, 1, 0, false, withAnnotations, false, masking);
                        
                        BufferedImage image = (BufferedImage) img1;
                        MSTechDocumentEngine de = new MSTechDocumentEngine();
						
                        // Same naming as PNG output. For example, "scan" and page 3 give
                        // "scan3.jpg"; with no file name, out.
                        OutputStream fout = docObj.fileName != null ? new FileOutputStream(docObj.fileName + i + ".jpg") : out;

                        ImageIO.write(image, "jpg", fout);
                        if (fout != out)
                            fout.close();

                    } catch (Exception ioe) {
                        // JBIG errors go to the caller; others are only printed.
                        if(ioe.getMessage() != null && ioe.getMessage().startsWith("JBIG"))
                            throw ioe;
                        else
                            ioe.printStackTrace();

                    }
        		}
    }
	
	private void writeBmpDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) throws Throwable {
        
	    Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
		      	int page = 0;
				
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;
		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		PageObj = PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            PageObj = (Page)loadPage(hDoc, i);
							loadPageData(PageObj);
                            PageObj = PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}
						
                        // The file content comes from a freshly loaded page handle passed to
                        // writePage, not from the annotated copy PageObj. writePage writes GIF or
                        // JPEG whatever type it is given, so its image is written again as BMP.
                        // With no file name (not opened by the Converter) the page goes to out.
                        OutputStream fout = docObj.fileName != null ? new FileOutputStream(docObj.fileName + i + ".bmp") : out;
                        Object hPage = loadPage(hDoc, i);
                        ByteArrayOutputStream pageOut = new ByteArrayOutputStream();
                        writePage(hPage, 0, 0.5, true, false, withAnnotations, pageOut, "bmp");
                        ImageIO.write(ImageIO.read(new java.io.ByteArrayInputStream(pageOut.toByteArray())), "bmp", fout);

                        if (fout != out)
                            fout.close();
                    } catch (Exception ioe) {
                        // A page that fails fails the write.
                        throw ioe;
                    }
        		}
    }
	
	private void writeWbmpDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) throws Throwable {
        
		Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
        // Clear the burned-in text flag of document-services pages.
        for(int j = 0; j < nTotPages; j++)
        {
        	if( ( ((Page)docObj.pages.elementAt(j)).nFileType == ASCII_FORMAT ) && ((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn )
        	{
        		((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn = false;
        	}
        }
                

		      	int page = 0;
				
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;

		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		PageObj = PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            PageObj = (Page)loadPage(hDoc, i);
                            // Unlike the other writers, this does not call loadPageData before
                            // copying.
                            PageObj = PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}
                        
						// The page part must be an MSWbmp, and its image is written at the page's
						// rotation.
						MSWbmp wbmpObj = ((MSWbmp)PageObj.m_Part);

						BufferedImage image = wbmpObj.getRotatedImage(PageObj.m_iRotation);

						// All pages go one after another into the same out stream rather than to
						// separate files.
						ImageIO.write(image, "wbmp", out);

                    } catch (Exception ioe) {
                        throw ioe;
                    }
                    catch (Throwable thr) {
                        throw thr;
                    }
        		}
    }


	/**
	 * This method loads a page ImageBuffer
	 * 
	 * @param PageObj -
	 *            the page to load
	 */
	private void loadPageData(Page PageObj) throws Exception
	{
		int nFileType = PageObj.nFileType;
		try
		{
			IFDBLOCK IfdBlock = null;
			
			switch (nFileType)
			{

			case TIFF_FORMAT:
				MSTiff TiffObj = (MSTiff) PageObj.m_Part;
				TiffObj.DecompTiffImage(PageObj.m_iPageNum, 1.0, false, 0,
						false);
				IfdBlock = TiffObj.getIfdBlock(PageObj.m_iPageNum);
				break;

			case MODCA_FORMAT:
				MSModca ModcaObj = (MSModca) PageObj.m_Part;
				PageObj.ImageCountVector = new Vector();
				PageObj.PtocaIndexes = new Vector();
				try
				{
					PageObj.m_isPtoca = ModcaObj.LoadImageObject(
							PageObj.m_iPageNum, 1, 
							PageObj.ImageCountVector, PageObj.PtocaIndexes);
				}
				catch(Throwable e){e.printStackTrace();}
				IfdBlock = ModcaObj.getIfdBlock(PageObj.m_iPageNum);				
				if(PageObj.m_isPtoca==false)
					PageObj.m_isLoaded = false;
				
				//reset the image width & height to the original width and height 
				
				IfdBlock.nWidth = IfdBlock.nImageWidth;
				PageObj.originalImageWidth = IfdBlock.nImageWidth;
				PageObj.ImageWidth = IfdBlock.nImageWidth;
				
				IfdBlock.nHeight = IfdBlock.nImageHeight;
				PageObj.originalImageHeight = IfdBlock.nImageHeight;
				PageObj.ImageHeight = IfdBlock.nImageHeight;
				
				PageObj.ColorDepth = IfdBlock.nColorDepth;
				PageObj.ICM = IfdBlock.ICM;
				m_nPageNo = PageObj.m_iPageNum;
				PageObj.m_nXResolution = IfdBlock.unXRes;
				PageObj.m_nYResolution = IfdBlock.unYRes;
				// Rotations 1 and 3 are quarter turns, so the X and Y resolutions swap for the
				// original orientation.
				if(PageObj.m_iRotation == 1  || PageObj.m_iRotation == 3)
					PageObj.nOriginalXRes = IfdBlock.unYRes;
				else
					PageObj.nOriginalXRes = IfdBlock.unXRes;
					
				if(PageObj.m_iRotation == 1 || PageObj.m_iRotation == 3)
					PageObj.nOriginalYRes = IfdBlock.unXRes;
				else
					PageObj.nOriginalYRes = IfdBlock.unYRes;
				
				PageObj.ImageBuffer = IfdBlock.pu8ImageData;
				break;

			case 4:
				MSDcx DcxObj = (MSDcx) PageObj.m_Part;
				DcxObj.LoadFile(1.0, false, 0, PageObj.m_iPageNum);
				IfdBlock = DcxObj.getIfdBlock();
				break;

			case 5:
				MSPcx PcxObj = (MSPcx) PageObj.m_Part;
				PcxObj.LoadFile(1.0, false, 0, 0, 0, true);
				IfdBlock = PcxObj.getIfdBlock();
				break;

			}

			// This applies to every format: the page takes its palette, pixel data and IFD from
			// the decoded block. An unknown file type leaves the block null, and the page is still
			// marked loaded.
			if (IfdBlock != null)
			{
				PageObj.ICM = IfdBlock.ICM;
				PageObj.ImageBuffer = IfdBlock.pu8ImageData;
				PageObj.m_Ifd = IfdBlock;

			}
		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}

		// This is reached only when no exception was raised; failures are wrapped in
		// MSTViewerException before this line.
		PageObj.m_isLoaded = true;

	}

	private void RenderTextOnPage(Page PageObj) throws Exception
	{
		int nFileType = PageObj.nFileType;
		BufferedImage buff = null;
		try
		{

			switch (nFileType)
			{
			case MODCA_FORMAT: {
				if(!PageObj.m_isPtoca)
					break;
				// A PTOCA page without image data gets a blank canvas of the page size. Every byte
				// is 0xff, meaning palette index 255.
				if (PageObj.nFileType == MODCA_FORMAT
						&& PageObj.ImageBuffer == null) {
					BufferedImage b = new BufferedImage(PageObj.ImageWidth,
							PageObj.ImageHeight,
							BufferedImage.TYPE_BYTE_INDEXED, 
							PageObj.ICM);

					PageObj.ImageBuffer = ((DataBufferByte) b
							.getRaster().getDataBuffer())
							.getData();
					Arrays.fill(PageObj.ImageBuffer, (byte) 0xff);
				}

				PageObj.m_Ifd.pu8ImageData = PageObj.ImageBuffer;
				PageObj.m_Ifd.nWidth = PageObj.ImageWidth;
				PageObj.m_Ifd.nHeight = PageObj.ImageHeight;

		
				if (PageObj.ColorDepth < 16) {
				
					MSProducer ip = new MSProducer(
							PageObj.m_Ifd, 0, 1.0, false,
							false);
					ip.setAnnotations(false);
					buff = ip.getBufferedImage();
				} else {
					try {
						MSJpeg MJ = new MSJpeg(
								PageObj.ImageBuffer, PageObj.ImageWidth,
								PageObj.ImageHeight, PageObj.ColorDepth,
								PageObj.m_Ifd.m_isCMYKModel);
						buff = MJ.getImage(0, false, 1.0, null, false,PageObj, false);
					} catch (Throwable ex) {
						throw new Exception(ex);
					}
				}

				Graphics2D g = (Graphics2D) buff.getGraphics();
				Dimension d = new Dimension(buff.getWidth(), buff.getHeight());
				((MSModca) PageObj.m_Part).drawTextObject(PageObj.m_iPageNum, g, 1.0, 0, d);
				break;
			}

			case ASCII_FORMAT: {
				
				MSAscii AsciiObj = (MSAscii) PageObj.m_Part;
				buff = AsciiObj.writePage(PageObj.m_iPageNum, 1.0,0, false);
				break;
			}
				

			}

		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}

		if (buff != null)
		{
			PageObj.ImageWidth = buff.getWidth();
			PageObj.ImageHeight = buff.getHeight();
			// RGB int pixels are split into three bytes each, in R, G, B order, written into the
			// existing ImageBuffer. That buffer must already hold at least width*height*3 bytes.
			if (buff.getType() == BufferedImage.TYPE_INT_RGB)
			{
				int data[] = ((DataBufferInt) buff.getRaster()
						.getDataBuffer()).getData();
				int count = 0;
				for (int i = 0; i < data.length; i++)
				{
					PageObj.ImageBuffer[count++] = (byte) ((data[i] >> 16) & 0xff);
					PageObj.ImageBuffer[count++] = (byte) ((data[i] >> 8) & 0xff);
					PageObj.ImageBuffer[count++] = (byte) (data[i] & 0xff);
				}
				
			}
			else
			{
				PageObj.m_Ifd.ICM = PageObj.ICM = (IndexColorModel) buff
						.getColorModel();
				PageObj.m_Ifd.pu8ImageData = PageObj.ImageBuffer = ((DataBufferByte) buff
						.getRaster().getDataBuffer()).getData();
			}
		}
		// The flag is set even when no image was produced, as for file types other than 3 and 6.
		PageObj.m_bTextBurnedIn = true;

	}
	
	private void convertPageTo24Bit(Page PageObj)
	{
		int s = 0;
		byte[] tempdata = null;
		if(PageObj.ColorDepth==1)
		{
			s=2;
			tempdata = new byte[PageObj.ImageWidth * PageObj.ImageHeight * 8];
			// Each source byte holds eight 1-bit pixels, most significant bit first, and becomes
			// eight palette indexes. Rows start on a byte boundary, so a width of 10 reads one
			// full byte plus bits 7 and 6 of the next, using 2 source bytes per row.
			int wl = PageObj.ImageWidth / 8;
			int count = 0;
			int temp = PageObj.ImageWidth % 8;
			int d = 0;
			for(int i=0;i<PageObj.ImageHeight;i++)
			{
				for(int z=0;z<wl;z++)
				{
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 7) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 6) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 5) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 4) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 3) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 2) & 1);
					tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 1) & 1);
					tempdata[d++] = (byte) (PageObj.ImageBuffer[count] & 1);
					count++;
				}
				if(temp>0)
				{
					for(int z= 7;z>=8-temp;z--)
					{	
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> z) & 1);
					}
					count++;
				}
				
			}
		}
		else if(PageObj.ColorDepth==4)
		{
			s= 16;
			tempdata = new byte[PageObj.ImageWidth * PageObj.ImageHeight * 2];
			// Two 4-bit pixels per byte, high nibble first. With a width of 5, each row reads two
			// full bytes plus the high nibble of a third byte.
			int wl = PageObj.ImageWidth / 2;
			int count = 0;
			int temp = PageObj.ImageWidth % 2;
			int d = 0;
			for(int i=0;i<PageObj.ImageHeight;i++)
			{
				try
				{
					for(int z=0;z<wl;z++)
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count] >> 4) & 15);
						tempdata[d++] = (byte) (PageObj.ImageBuffer[count] & 15);						
						count++;
					}
				}
				catch(Exception e)
				{
					// source data ran out: pad the row depending on the photometric interpretation
					if(temp!=0)
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count-1] >> 4) & 15);
						temp = 0;
					}
					// When the source runs out, photometric 1 or 3 rows are padded with the values
					// 15 and 240; other photometrics are padded with zeros.
					if(PageObj.m_Ifd.nPhotometric == 3 || PageObj.m_Ifd.nPhotometric == 1)
					{
						tempdata[d++] = 15;
						tempdata[d++] = (byte)240;
					}
					else
					{
						tempdata[d++] = 0;
						tempdata[d++] = 0;
					}
				}
				
				if(temp!=0)
				{
					try
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count++] >> 4) & 15);	
					}
					catch(Exception ed)
					{
						tempdata[d++] = (byte) ((PageObj.ImageBuffer[count-1] >> 4) & 15);	
					}
				}
			}
		}
		else
		{
			s = 256;
			tempdata = PageObj.ImageBuffer;
		}
		
		
		// The palette arrays are sized to the source depth: 2 entries for 1-bit, 16 for 4-bit and
		// 256 for anything else.
		byte reds[] = new byte[s]; 
		PageObj.ICM.getReds(reds);
		byte greens[] = new byte[s]; 
		PageObj.ICM.getGreens(greens);
		byte blues[] = new byte[s]; 
		PageObj.ICM.getBlues(blues);

		int index = 0;
		PageObj.ImageBuffer = new byte[PageObj.ImageWidth*PageObj.ImageHeight*3];
		try
		{
			int c = 0;
			int p = 0;
			// Each index from tempdata is expanded to three bytes, R then G then B, so the output
			// holds exactly width*height*3 bytes.
			while(c < PageObj.ImageBuffer.length)
			{
				try
				{
					index = tempdata[p] & 0xff;
					PageObj.ImageBuffer[c++] = reds[index]; 
					PageObj.ImageBuffer[c++] = greens[index];
					PageObj.ImageBuffer[c++] = blues[index];
				}
				catch(Exception e)
				{
					// If a lookup fails, photometric 1 or 3 repeats the palette entry just below
					// the current index; any other photometric uses entry 0.
					if(PageObj.m_Ifd.nPhotometric == 1 || PageObj.m_Ifd.nPhotometric == 3)
					{
						PageObj.ImageBuffer[c++] = reds[index-1]; 
						PageObj.ImageBuffer[c++] = greens[index-1];
						PageObj.ImageBuffer[c++] = blues[index-1];
						
					}
					else
					{					
						PageObj.ImageBuffer[c++] = reds[0]; 
						PageObj.ImageBuffer[c++] = greens[0];
						PageObj.ImageBuffer[c++] = blues[0];
					}
				}
				p++;
			}
	
			// The depth is set to 24 only when the whole loop completes. An exception outside the
			// inner catch leaves ColorDepth unchanged, even though ImageBuffer has already been
			// replaced.
			PageObj.ColorDepth = 24;
		}
		catch(Exception e)
		{
		}
	}

	private int getCompression(int format, int bitDepth)
	{

		// An unlisted bit depth falls through to the next format's table. For example, TIFF with
		// depth 16 ends at the final return of 8, and MODCA with depth 8 returns the BMP 8-bit
		// value.
		switch (format)
		{
		case 2:

			switch (bitDepth)
			{
			case 1:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_1BIT_COMPRESSION");
					if (compression != null)
					{
						// The property value is stored in the static field, so the override also
						// applies to later calls and other engines, even when the property is
						// absent then. As in initialize, a code not allowed at 1 bit becomes G4.
						TIFF_1BIT_COMPRESSION = checkValidTIFFComp(getCompressionValue(compression), 1);
						return TIFF_1BIT_COMPRESSION;
					}
					else
					{
						return TIFF_1BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_1BIT_COMPRESSION;
				}
			case 4:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_4BIT_COMPRESSION");
					if (compression != null)
					{
						TIFF_4BIT_COMPRESSION = getCompressionValue(compression);
						return TIFF_4BIT_COMPRESSION;
					}
					else
					{
						return TIFF_4BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_4BIT_COMPRESSION;
				}
			case 8:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_8BIT_COMPRESSION");
					if (compression != null)
					{
						TIFF_8BIT_COMPRESSION = getCompressionValue(compression);
						return TIFF_8BIT_COMPRESSION;
					}
					else
					{
						return TIFF_8BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_8BIT_COMPRESSION;
				}

			case 24:
				if (Engineproperties != null)
				{
					String compression = Engineproperties
							.getProperty("TIFF_24BIT_COMPRESSION");
					if (compression != null)
					{
						TIFF_24BIT_COMPRESSION = getCompressionValue(compression);
						return TIFF_24BIT_COMPRESSION;
					}
					else
					{
						return TIFF_24BIT_COMPRESSION;
					}
				}
				else
				{
					return TIFF_24BIT_COMPRESSION;
				}

			}
		case 3:

			switch (bitDepth)
			{
			case 1:
				return MODCA_1BIT_COMPRESSION;
			case 24:
				return MODCA_24BIT_COMPRESSION;
			}

		case 1:
			switch (bitDepth)
			{
			case 1:
				return BMP_1BIT_COMPRESSION;
			case 4:
				return BMP_4BIT_COMPRESSION;
			case 8:
				return BMP_8BIT_COMPRESSION;
			case 24:
				return BMP_24BIT_COMPRESSION;
			}

		}
		return 8;
	}

	/**
	 * This method gets the Mimetype for a specific file type.
	 * 
	 * @return the mimetype of the respective file type.
	 */

	public String getMimeType(int fileType)
	{
		switch (fileType)
		{
		case BMP_FORMAT:
			return "image/BMP";

		case TIFF_FORMAT:
			return "image/tiff";

		case MODCA_FORMAT:
			return "image/modcap";

		// Type 4 is DCX.
		case 4:
			return "image/dcx";
		case 5:
			return "image/pcx";
		case ASCII_FORMAT:
			return "text/plain";
		case GIF_FORMAT:
			return "image/GIF";
		case JPEG_FORMAT:
			return "image/jpg";
		}

		return null;
	}

	public void writeDocumentToPDF(Object document, OutputStream output,
			boolean withAnnotation, boolean forcedConvert)
			throws MSTViewerException
	{
		int number = getNumberOfPages(document);

		writeDocumentPagesToPDF(document, output, 1, number, withAnnotation,
				forcedConvert);
	}

	public void writeDocumentPagesToPDF(Object document, OutputStream output,
			int startPage, int endPage, boolean withAnnotation,
			boolean forcedConvert) throws MSTViewerException
	{
		try
		{
			int number = getNumberOfPages(document);

			// Pages are numbered from 1 and the range is inclusive. A single page is valid when
			// startPage equals endPage.
			if (startPage < 1 || (endPage > number) || endPage < startPage)
			{
				throw new MSTViewerException(
						"Invalid page range for conversion to PDF");
			}
			// JPDFPrinter lists this many pages in the PDF: the pages of the range, not every
			// page up to its end (pages 2 to 3 gave three pages, the first of them empty).
			((Document) document).nTotPages = endPage - startPage + 1;

			MSTechPDFInterface PDFInterface = new MSTechPDFInterface(this,
					withAnnotation, forcedConvert);
			PDFInterface.setPrintParams(startPage, endPage, (Document) document);
			PDFInterface.write(output);

			// The stream is closed only after a successful write.
			output.close();

		}
		catch (MSTViewerException ee)
		{
			// Rethrown as is, so it is not wrapped a second time by the handler below.
			throw ee;
		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}

	}

	public void writePageToPDF(Object document, OutputStream output,
			int pageNumber, boolean withAnnotation) throws MSTViewerException
	{
		writeDocumentPagesToPDF(document, output, pageNumber, pageNumber,
				withAnnotation, false);
	}

	public int getFileType(Object hDocument, int page)
	{
		Page PageObj = null;
		try
		{

			Document Docobj = (Document) hDocument;
			int nTotalParts = Docobj.nNumParts;
			int nPageCount = 0;
			int nPrevTotPageCount = 0;
			int nPartNo = 0;
			int nPartPageNo = 0;

			PageObj = new Page();
			PageObj.DocObj = Docobj;
			PageObj.DocPageNo = page;
			PageObj.PartNo = nPartNo;
			PageObj.PartPageNo = nPartPageNo;

			PARTPAGENOS PartPageNo = new PARTPAGENOS();
			WaitForPage(PageObj, page, PartPageNo);

			// A part number of -1 from WaitForPage means the page could not be located.
			if (PartPageNo.nPartNo == -1)
			{

				throw new MSTViewerException("Error in File download and decode");
			}

			PageObj.PartNo = PartPageNo.nPartNo;
			PageObj.PartPageNo = PartPageNo.nPageNo;
			nPartNo = PageObj.PartNo;

			int nFileType = ((Page) Docobj.pages.elementAt(page - 1)).nFileType;
			PageObj.nFileType = nFileType;
		

			switch (nFileType)
			{

			case MODCA_FORMAT:
				MSModca ModcaObj = (MSModca) ((Page) Docobj.pages
						.elementAt(page - 1)).m_Part;
				// For MODCA pages the result of isPtoca is returned instead of the file type.
				return ModcaObj.isPtoca(PageObj.PartPageNo);

			}
			return nFileType;

		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}
	}
	
	public Vector loadTextPage(Document Docobj, int page, Graphics g) throws MSTViewerException
	{
		Page PageObj = new Page();
		try
		{
			int nTotalParts = Docobj.nNumParts;
			int nPageCount = 0;
			int nPrevTotPageCount = 0;
			int nPartNo = 0;
			int nPartPageNo = 0;
			
			PageObj = new Page();
			PageObj.DocObj = Docobj;
			PageObj.DocPageNo = page;
			PageObj.PartNo = nPartNo;
			PageObj.PartPageNo = nPartPageNo;
			
			PARTPAGENOS PartPageNo = new PARTPAGENOS();
			WaitForPage(PageObj,page,PartPageNo);
			
			if (PartPageNo.nPartNo == -1)
				throw new MSTViewerException("Error in File download and decode");
			
			PageObj.PartNo = PartPageNo.nPartNo;
			PageObj.PartPageNo = PartPageNo.nPageNo;
			nPartNo = PageObj.PartNo;
			
			// The type is read per part here, whereas getFileType reads it from the page entry.
			int nFileType = Docobj.nFileType[PageObj.PartNo];
			PageObj.nFileType = nFileType;
			
			IFDBLOCK IfdBlock = null;

			switch (nFileType)
			{
			case MODCA_FORMAT:
				MSModca ModcaObj = (MSModca) Docobj.PartObjects[nPartNo];
				return null;
				
			case ASCII_FORMAT:
				MSAscii AsciiObj = (MSAscii) Docobj.PartObjects[nPartNo];
				
				// The ASCII part takes its own zero-based page index.
				return  AsciiObj.getPageStrings(PageObj.PartPageNo, g);
				
			}

		}
		catch (Exception e)
		{
			throw new MSTViewerException(e.getMessage(), e);
		}
		return null;
	}

	
	public void setGraphics(Graphics g)
	{
		// A null argument only clears the flag; the previous Graphics stays in m_Graphics.
		if (g == null)
		{
			m_isGraphics = false;
		}
		else
		{
			m_Graphics = g;
			m_isGraphics = true;
		}
	}

	/**
	 * pageNo is zero-based. Whether memory is released depends only on the first part's file type.
	 */
	public void freePageMemoryAfterWriting(MSPage mspage, Document docObj,
			int pageNo)
	{
		//release the page's decoded image data, except for BMP documents
		if (docObj.nFileType[0] != BMP_FORMAT)
		{
			((Page) docObj.pages.elementAt(pageNo)).ImageBuffer = null;
			((Page) docObj.pages.elementAt(pageNo)).m_Ifd.pu8ImageData = null;
			((Page) docObj.pages.elementAt(pageNo)).m_isLoaded = false;
		}
		
		if (mspage != null)
		{
			if(mspage.m_IfdBlock!=null)
				mspage.m_IfdBlock.pu8ImageData = null;

			mspage.m_img = null;
			mspage.m_biFormOverlay = null;
		}
		// MODCA parts also release their own per-page memory.
		if(docObj.nFileType[0] == MODCA_FORMAT)
		{
			((MSModca)((Page) docObj.pages.elementAt(pageNo)).m_Part).freeMemory(pageNo);
			((MSModca)((Page) docObj.pages.elementAt(pageNo)).m_Part).freePageMemory(pageNo);
		}
	}

	public boolean isInitialized()
	{
		return true;
	}
	
	public Object createDocument()
	{
		return new Document(true);
	}
	
	public boolean canCopyPage(String mimeType)
	{
		return true;
	}
	
	public boolean canDeletePage(String mimeType)
	{
		return true;
	}
	
	public boolean canPastePage(String srcMimeType, String destMimeType)
	{
		return true;
	}
	
	public Image getOperationalImage(Image img, Page pg)
	{
		return img;
	}
	
	public void setImageOperation(Object page, boolean value, Object key)
	{
		Page pg = (Page) page;
		pg.imgOperHashMap.put(key, new Boolean(value));
	
	}

	public void setInitialImageOperation(Object page, boolean value)
	{
		Page pg = (Page) page;
		// Only keys that already exist are updated; the keys are assumed to be Strings.
		Set key = pg.imgOperHashMap.keySet();
		Iterator i = key.iterator();
		while (i.hasNext())
		{
			pg.imgOperHashMap.put((String)i.next(), new Boolean(value));

		}
	
	}
	
	public Object getEngineCallBack()
	{
		return enginecallbacks;
	}

    /**
    * Each parseIOCA call overwrites m_LastModca with the page's MSModca and m_nPageNo with its page number.
    */


	   /**
	    * The rectangle must lie inside img. A 300x200 rectangle gives a 60000-int buffer, and
	    * TYPE_INT_RGB ignores the alpha byte of each grabbed pixel.
	    */
	   public Image cropImage(Image img ,Rectangle rec) {
	        int[] pixels = new int[rec.width * rec.height];
	        PixelGrabber pg = new PixelGrabber(img, rec.x, rec.y,
	                rec.width, rec.height, 
	                pixels, 0, rec.width);
	        try {
	            // If interrupted, the wait is abandoned and pixels not yet delivered stay 0, so a
	            // partly black image is returned.
	            pg.grabPixels();
	        } catch (InterruptedException e) {
	            System.err.println("interrupted waiting for pixels!");
	        }
	      
	        BufferedImage buffImg =  new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_INT_RGB);
	      
	        int[] data =  ((DataBufferInt)buffImg.getRaster().getDataBuffer()).getData();
	        // data.length equals rec.width * rec.height, so the whole grab is copied row for row.
	        System.arraycopy(pixels, 0, data, 0, data.length);
	      
	        return buffImg;
	       
	    }
	
	/**
	 * Parses the MO:DCA document object referenced by hDocument and loads
	 * the page specified by nPageNum.
	 * @param hDocument
	 *            Handle to the MO:DCA document object
	 * @param nPageNum
	 *            Page number to be loaded
	 */
	public Object parseIOCA(Object hDocument, int nPageNum)
			throws WrongFormat, Throwable {
		if (hDocument == null) {
			NullPointerException NPE = new NullPointerException(
					"Null Document Handle passed to loadPage");
			throw new MSTViewerException(NPE.getMessage(), NPE);
		}
		// Page numbers are 1-based, so page 1 is element 0 of Docobj.pages.
		if (nPageNum <= 0) {
			throw new MSTViewerException("Invalid page number");
		}

		Page PageObj = null;
		try {
			Document Docobj = (Document) hDocument;
			MSModca ModcaObj = null;
			PageObj = (Page) Docobj.pages.get(nPageNum - 1);
			try {			
				PageObj.DocObj = Docobj;
			} catch (Exception e) {
				
			}
			int nFileType = PageObj.nFileType;
			PageObj.m_isLoaded = false;
			IFDBLOCK IfdBlock = null;

			ModcaObj = (MSModca) PageObj.m_Part;
			m_LastModca = ModcaObj;
			PageObj.ImageCountVector = new Vector<Integer>();
			PageObj.PtocaIndexes = new Vector<Integer>();
			ModcaObj.setGraphics(m_Graphics);
			ModcaObj.m_EngineCallbacks = mstEngineCallback;

			ModcaObj.LoadIOCAObject(PageObj.m_iPageNum, 1,
					PageObj.ImageCountVector, PageObj.PtocaIndexes, PageObj);
			IfdBlock = ModcaObj.getIfdBlock(PageObj.m_iPageNum);
			
			// nWidth and nHeight are reset to the image size, and the page stores that size as
			// both original and current.
			PageObj.originalImageWidth = IfdBlock.nWidth = IfdBlock.nImageWidth;
			PageObj.ImageWidth = IfdBlock.nImageWidth;
			PageObj.originalImageHeight = IfdBlock.nHeight = IfdBlock.nImageHeight;
			PageObj.ImageHeight = IfdBlock.nImageHeight;
			PageObj.ColorDepth = IfdBlock.nBitsPerPixel;
			PageObj.ICM = IfdBlock.ICM;
			m_nPageNo = PageObj.m_iPageNum;
			PageObj.m_nXResolution = IfdBlock.unXRes;
			PageObj.m_nYResolution = IfdBlock.unYRes;
			// Rotated by 90 or 270 degrees: X and Y resolutions swap
			if (PageObj.m_iRotation == 1
					|| PageObj.m_iRotation == 3)
				PageObj.nOriginalXRes = IfdBlock.unYRes;
			else
				PageObj.nOriginalXRes = IfdBlock.unXRes;
			if (PageObj.m_iRotation == 1
					|| PageObj.m_iRotation == 3)
				PageObj.nOriginalYRes = IfdBlock.unXRes;
			else
				PageObj.nOriginalYRes = IfdBlock.unYRes;
			PageObj.ImageBuffer = IfdBlock.pu8ImageData;

			ModcaObj.freePageMemory(PageObj.PartPageNo);
			ModcaObj.freeMemory(PageObj.PartPageNo);
			PageObj.m_Ifd = IfdBlock;
			if (Docobj.modca_Ann != null && PageObj.m_pAnn == null) {
				if (Docobj.modca_Ann != null) {
					PageObj.m_pAnn = getAnnotationHandle(
							Docobj.modca_Ann.m_Ann, PageObj.m_iActualPageNo + 1);
				}
			}

			/**
			 * Appending the annotation handles for printing from ioca engine
			 * This annotation handle will linked in the external pageObj handle
			 * after the existing annotation list
			 */

			if (ModcaObj != null && !PageObj.isAnnotationAppended) {
				if (PageObj.m_pAnn != null) {
					MSAnnotation ann = PageObj.m_pAnn;
					MSAnnotation t_ann = PageObj.m_pAnn;
					// Walk to the last node so the engine's annotations go after the existing
					// ones.
					while (ann != null) {
						t_ann = ann;
						ann = ann.m_pNext;
					}
					t_ann.m_pNext = ModcaObj.annotation;
				} else {
					PageObj.m_pAnn = ModcaObj.annotation;
				}
				// The flag keeps a reload from linking the same list a second time. It is set only
				// once a list exists, so a page with none retries on its next load.
				if (PageObj.m_pAnn != null) {
					PageObj.isAnnotationAppended = true;
				}
			}

			return PageObj;
		} catch (WrongFormat e) {
			throw e;
		} catch (Throwable ee) {
			if (ee instanceof Error)
				throw (Error) ee;
			else if (ee instanceof RuntimeException)
				throw (RuntimeException) ee;
			else {
				throw ee;
			}
		}

	}
	/**
	 * Joins the strips of ifd, in order, from the downloaded data of the stream file (part) that
	 * holds it.
	 */
	public byte[] getCompressedBuffer(StreamingFile streamFile,IFDBLOCK ifd) {
		byte[] totalData = streamFile.fileDownLoad.TotalFileData;
		int length = 0;
		long totalLength = 0;
		// Every strip is checked before allocating. The sum is kept in a long so it cannot wrap;
		// two strips of 1,500,000,000 bytes total 3,000,000,000, which exceeds Integer.MAX_VALUE
		// and is rejected.
		for (int i = 0; i < ifd.nNoOfStrips; i++) {
			long stripStart = ifd.nStripStart[i];
			long stripCount = ifd.nStripByteCount[i];
			if (stripStart < 0 || stripCount < 0
					|| stripStart + stripCount > totalData.length) {
				throw new IllegalArgumentException(
						"Invalid strip offset or byte count");
			}
			totalLength = totalLength + stripCount;
			if (totalLength > Integer.MAX_VALUE) {
				throw new IllegalArgumentException(
						"Invalid strip offset or byte count");
			}
		}
		length = (int) totalLength;
		byte[] buffer = new byte[length];
		byte[] buffer1 = new byte[length];
		int offset = 0;
		int index = 0;
		for (int i = 0; i < ifd.nNoOfStrips; i++) {
			offset = ifd.nStripStart[i];
			System.arraycopy(totalData, offset, buffer, index,
					ifd.nStripByteCount[i]);
			index = index + ifd.nStripByteCount[i];
		}
		// Fill order 2: reverse the bit order of every byte
		if (ifd.nFillOrder == 2) {
			for (int i = 0; i < buffer.length; i++) {
				// Masking maps negative bytes to 128-255 so the table index is never negative.
				int nData = buffer[i] & 0x00FF;
				buffer1[i] = (byte) CImage.m_u8RevValue[nData];
			}
			return buffer1;
		} else {
			return buffer;
		}
	}
}
