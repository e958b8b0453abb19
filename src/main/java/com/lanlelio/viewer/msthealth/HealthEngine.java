package com.lanlelio.viewer.msthealth;

import com.lanlelio.viewer.mstech.MSAscii;
import com.lanlelio.viewer.mstech.MSModca;
import com.lanlelio.viewer.mstech.MSTDocumentEngineCallbacks;
import com.lanlelio.viewer.mstech.MSTViewerException;
import com.lanlelio.viewer.mstech.MSTechDocumentEngine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Document engine in which a document holds one page taken from its first part. The pages it
 * builds carry file type 101.
 */
public class HealthEngine extends MSTechDocumentEngine {
	
	/**
	 * Holds the type detected by the last load that ran outside a document write.
	 */
	int nPrevFileType = 0;
	boolean isWritingDocument = false; 
	
	@Override
	public void initialize(MSTDocumentEngineCallbacks cmb,Properties p){ 
	}
	
	/**
	 * Can this document engine load this mime type?
	 	* 
		* @param mimeType the mime type to check
		* 
		* @return true if this engine can load this file type, false otherwise
		* @throws MSTDocumentEngineException if the mime type is null or cannot be examined
	  */
	@Override
	public boolean canLoadDocument(String mimeType) throws MSTDocumentEngineException{
		
		if ( mimeType == null )
			throw new MSTDocumentEngineException ("Null Mimetype in canLoadDocument :INSO");
		
		boolean ret = false;
		String pszMimetype = null;
		try{
				pszMimetype = mimeType.toUpperCase();

				// Slash or '\' before extension designates its end
				int nExtStart = pszMimetype.length();
				// This scans back to the last '/' or '\'. If there is none, i ends at -1 and
				// becomes 0, so the whole string is the extension. For example, "application/dcm"
				// gives "DCM".
				int i=nExtStart-1; 
				for ( ; i>=0; i-- ) 
					if (pszMimetype.charAt(i)=='/' || pszMimetype.charAt(i) == '\\' )
						break;

				// extension name starts one char farther
				i++;
				String pchExtension = pszMimetype.substring(i);
			
				// endsWith means any subtype ending in DCM or DICOM, such as "X-DCM" or the
				// "image/Single/dicom" that MSEngine.getMimeType gives type 101, is accepted. The
				// input was upper-cased, so matching ignores case.
				if( 	(pchExtension.endsWith("DCM"))||
						(pchExtension.endsWith("DICOM"))
						  ){

					return true;
				}

			}
		catch (Exception e)
			{
				throw new MSTDocumentEngineException ("INSO" , e);
			}
			
		// ret is never changed, so every type other than a DCM or DICOM ending yields false.
		return ret;

	}
	
	/**
	 * Can this document engine paginate a document of this mime type?
	 	* 
		* @param mimeType the mime type to check
		* 
		* @return true if this engine can paginate this file type, false otherwise
		* @throws MSTDocumentEngineException if the mime type cannot be examined
	  */
	public boolean canPaginate(String mimeType) throws MSTDocumentEngineException{
			
		// Unlike canLoadDocument, a null type returns false instead of throwing.
		if ( mimeType == null )
			return false;
		
		String pszMimetype = null;
		try{
				pszMimetype = mimeType.toUpperCase();

				// Slash or '\' before extension designates its end
				int nExtStart = pszMimetype.length();
				int i=nExtStart-1; 
				for ( ; i>=0; i-- ) 
					if (pszMimetype.charAt(i)=='/' || pszMimetype.charAt(i) == '\\' )
						break;

				// extension name starts one char farther
				i++;
				String pchExtension = pszMimetype.substring(i);
			
				// Only the listed endings refuse pagination; any other type, DCM included, returns
				// true.
				if( 	(pchExtension.endsWith("TIF"))||
						(pchExtension.endsWith("TIFF") )||
						(pchExtension.endsWith("PCX")) ||
						(pchExtension.endsWith("DCX")) ||
						(pchExtension.endsWith("PLAIN")) ||
						(pchExtension.endsWith("GIF")) ||
						(pchExtension.endsWith("MODCAP")) ||
						(pchExtension.endsWith("JPEG")) ||
						(pchExtension.endsWith("JPG")) ||
						(pchExtension.endsWith("RTF"))
						  ){
						return false;
					}

			}
		catch (Exception e)
			{
				throw new MSTDocumentEngineException ("INSO" , e);
			}
			
		return true;

	}

		/**
		* Fetch the number of pages in the document
		* 
		* @param hDocument document to get the page count from
		* 
		* @return The number of pages in the document
		* @throws MSTDocumentEngineException if the document is null or invalid
		*/
		@Override
		public int getNumberOfPages( Object hDocument ) throws MSTDocumentEngineException {
		  	if ( hDocument == null ) 
				throw new MSTDocumentEngineException ("Null Document object in getNumberOfPages INSO"); 
			
			try{
			return ((Document)hDocument).nTotPages;
			}
			catch (Exception e)
			{
				throw new MSTDocumentEngineException ("INSO", e);
			}
		}
		
		/** 
         * 
         * Get page image height
         * @param hPage the page object to get the image height from 
         * @return page image height 
         */
        @Override
        public double getPageHeight(Object hPage){
        	Page pg = (Page)hPage;
        	// Assumes the page's part is an MSDICOM; any other part throws ClassCastException.
        	MSDICOM msd =(MSDICOM)pg.m_Part;
      	    return msd.getImageHeight();
        }

        /** 
         * 
         * Get page image width
         * @param hPage the page object to get the image width from 
         * @return page image width 
         */
        @Override
        public double getPageWidth(Object hPage) {
        	Page pg = (Page)hPage;
        	MSDICOM msd =(MSDICOM)pg.m_Part;
      	    return msd.getImageWidth();
	   }
        
    	/**
    	* Writes all pages of the document to PDF
    	* 
    	* @param document - Document object
    	* @param output - Output stream to write to
    	* @param withAnnotations flag to indicate whether annotations are to be written
    	*/
    	public void writeDocumentToPDF(Object document,OutputStream output, boolean withAnnotations) throws MSTViewerException{
    	
   		int number = getNumberOfPages(document);
   		writeDocumentPagesToPDF(document,output,1,number, withAnnotations);
    	
    	}

        /**Allows writing a range of the document's pages to PDF
	 	*
		*@param document - Document object
		*@param output - Output stream to write to
		*@param startPage - starting page.
		*@param endPage - ending page
		*@param withAnnotations flag to indicate whether annotations are to be written
		*/
	public void writeDocumentPagesToPDF(Object document,OutputStream output, int startPage, int endPage, boolean withAnnotations)
											throws MSTViewerException {
		try	{
			int number = getNumberOfPages(document);
			if (startPage < 1 || endPage > number || endPage < startPage )
				throw new MSTViewerException ("Invalid page range for conversion to PDF");

			// Eligible pages exist; convert them
			MSTechPDFInterface PDFInterface = new MSTechPDFInterface(this, withAnnotations);

			PDFInterface.setPrintParams(startPage, endPage,(Document) document);
			// The stream is closed only after a successful write; on an exception it is left open.
			PDFInterface.write(output);
		
			// Close the output stream
			output.close();
		}
		catch (MSTViewerException ee)
		{
			// Rethrown unchanged so the page range message is not wrapped a second time.
			throw ee;
		}
		catch (Exception e)
			{
				throw new MSTViewerException (e.getMessage(),e);		
				
			}
	}
		
		/**Allows writing a single page of the document to PDF
	 	*
		*@param document - Document object
		*@param output - Output stream to write to
		*@param pageNumber page number that has to be converted
		*@param withAnnotations flag to indicate whether annotations are to be written
		* throws MSTViewerException
		*/
		@Override
		public void writePageToPDF(Object document,OutputStream output, int pageNumber, boolean withAnnotations)
													throws MSTViewerException {
		
				writeDocumentPagesToPDF(document,output,pageNumber,pageNumber, withAnnotations);
		
		}

	/**
	 * Loads a document from its part stream
	 * @param partStream - the input stream of the first part
	 * @param numberOfParts - the number of parts in this document
	 * @param partMimeType - the mime type of the part
	 * @param docMimeType - the mime type of the document (unused)
	 * @param annotationStream - the stream of annotations for this document
	 * @param resourceStream - the stream of resources for this document
	 * @return the document handle
	 * @throws DocumentEngineException if the stream is null, the number of parts is invalid or loading fails
	 */
	public Object loadDocument(InputStream partStream, int numberOfParts, String partMimeType, String docMimeType,
			InputStream annotationStream, InputStream resourceStream) throws IOException {
		if (partStream == null) {
			NullPointerException NPE = new NullPointerException("Null Document Stream");
			throw new DocumentEngineException(NPE.getMessage(), NPE);
		}
		partMimeType.equals("text/plain");
		if (numberOfParts <= 0)
			throw new DocumentEngineException("Invalid Number of parts");

		Document tempDocobj = null;
		try {
			tempDocobj = new Document();
			tempDocobj.Mimetype = partMimeType;
			tempDocobj.nNumParts = numberOfParts;
			// numberOfParts is already checked to be positive, so index 0 exists in every per-part
			// array.
			tempDocobj.nTotPagesInFiles = new int[numberOfParts];
			tempDocobj.PartObjects = new Object[numberOfParts];
			tempDocobj.PartStreams = new InputStream[numberOfParts];
			tempDocobj.pages = new Vector<>();
			tempDocobj.PartStreams[0] = partStream;
			OurLoadDocument(tempDocobj, partStream, numberOfParts, 0, partMimeType, annotationStream, resourceStream);
		} catch (Exception e) {
			throw new DocumentEngineException(e.getMessage(), e);
		} catch (Throwable e) {
			// other throwables are ignored; the partially loaded document is returned
		}
		return tempDocobj;
	}

	/**
	 * The inherited five- and seven-argument loads end here, so that they build an msthealth
	 * Document too.
	 */
	@Override
	public Object loadDocument(InputStream partStream, int numberOfParts, String partMimeType, String docMimeType,
			InputStream annotationStream, InputStream resourceStream, String firstPartEncoding) throws IOException {
		return loadDocument(partStream, numberOfParts, partMimeType, docMimeType, annotationStream, resourceStream);
	}

	/**
	* Automatically invoked by the loadDocument method
	 * @param Docobj - object to load
	 * @param partStream - the input stream
   	 * @param numberOfParts - the number of parts in this document
     * @param nPartSize - unused
	 * @param mimeType - the mime type of this document
	 * @param annotationStream - the stream of annotations for this document
	 * @param resourceStream - the stream of resources to load for this document
	*/
	@Override
	public int OurLoadDocument(Object Docobj, InputStream partStream, int numberOfParts,int nPartSize, String mimeType, InputStream annotationStream, InputStream resourceStream) throws Exception, Throwable {
		Document dcm = (Document)Docobj;
     
		int nFileType = -149905;// Avoiding wrong assumptions to FileType by initialising to some negative number, as file type can be equal to 0
		int nTotalPages = 0;
		InputStream tempPartStream = null;
		byte Header[] = new byte[10];
		// GetFileType eats the first 132 bytes; the parser reads again from byte 0, preamble or not
		partStream = new BufferedInputStream(partStream);
		partStream.mark(132);
	      {
			// Both branches detect the type the same way. During a write the detected type is kept
			// out of nPrevFileType, and the flag is reset so only one load skips it.
			if (isWritingDocument)
			{
				nFileType=GetFileType(partStream, Header);
				isWritingDocument = false;
			}
			else
			{
				nFileType=GetFileType(partStream, Header);
				nPrevFileType  = nFileType;
			}
			partStream.reset();
			dcm.nFileType = new int[numberOfParts];
			dcm.nFileType[0] = nFileType;
			dcm.bAnnStreamPresent = true;
			dcm.annPartStream = annotationStream;
			// Only types 1 and 101 create a part and a page, and both are stored as 101. Any other
			// type leaves pages empty, so loadPage on that document finds no page.
			switch (nFileType) {
				case 1:
				case 101:
					dcm.PartObjects[0]= new MSDICOM(partStream);
					dcm.nFileType[0] = 101;
					nTotalPages= 1; // only a single slice is supported
					// loadDicomPage reads PartObjects[0] and nFileType[0] for page 1, so it must
					// run after both are set just above.
					loadDicomPage(Docobj, nTotalPages, 101);
					}
		}  
			dcm.annPopulated = true;
			// This returns 1 whatever the type. annPopulated is set even when annotationStream is
			// null.
			return 1;
			
	}
/**
 * Determine the file type based on the bytes at the start of the stream
 * @param partStream - the stream to inspect
 * @param  Header - byte array to hold the value of the header
 * @return The file type
 * @exception IOException if there is an error reading the stream
 */

	@Override
	public int GetFileType(InputStream partStream,byte[] Header) throws IOException
	{

		int temp1=0;
		int uType=0;
		int nBytesRead=0;
		int nNoofBytes=0;
		int index=0;
		int nAvail=0;
		// read may return fewer bytes than requested, so the loop keeps reading at offset index
		// until all 10 header bytes are in.
		for(nAvail=0;nAvail<10;nAvail=nBytesRead)
		{
			// available() is sampled before the read, so the padding test below sees what was
			// reported before the stream ended.
			temp1=partStream.available();
			nNoofBytes=partStream.read(Header,index,10-nBytesRead);
			if(nNoofBytes ==-1)
			{
				// A header that ends after at least one byte is always typed 6, whether or not the
				// padding ran.
				if ( index > 0 )
				{
					// short header: pad with blanks and treat as text
					if( temp1==0 && nBytesRead <10 )
					{
						for (int i=nBytesRead;i<10;i++)
						{
							Header[i]=(byte)32;
						}
					}
					uType=6;
					return uType;
				}
				System.out.println("Part stream has no data");
			}
			nBytesRead+=nNoofBytes;
			index=nBytesRead;
		}
		// This decodes with the platform default charset; the "{\rtf" prefix matches in any
		// ASCII-compatible charset.
		String rtfSake = new String(Header);
		if (rtfSake.startsWith("{\\rtf")) {
			uType = 9;
			return uType;
		}
		
		// The 10 header bytes are already consumed, so this buffer starts at stream offset 10.
		// Index 118 is therefore offset 128, and "DICM" is checked at offsets 128..131, right
		// after the 128-byte DICOM preamble. Reads repeat until 122 bytes are in; a stream that
		// ends sooner leaves the unread slots zero and the check fails.
		byte[] dicomheader = new byte[210];
		// After this read the stream sits up to 132 bytes in, and whatever reads partStream next
		// starts from there. The RTF branch above returns after only 10 bytes have been consumed.
		int nDicomRead=0,nDicomNo;
		while(nDicomRead<122 && (nDicomNo=partStream.read(dicomheader,nDicomRead,122-nDicomRead))!=-1)
			nDicomRead+=nDicomNo;
		String dicomSake = new String(dicomheader,118,4);
		if (dicomSake.startsWith("DICM")) {
			uType = 101;
			return uType;
		}
		// Data starting with bytes 08 00 is also typed 101 even without the "DICM" marker at
		// offset 128.
		if (Header[0] ==0x08 && Header[1] == 0x0) {
			uType = 101;
			return uType;
		}
		// The first two bytes are read little endian, so "BM" (0x42, 0x4D) becomes 0x4D42 = 19778
		// and "GI" becomes 0x4947 = 18759.
		uType= (Header[1]&0x000000FF)<<8 | ( Header[0] & 0x000000FF);//first two bytes as little endian
		
		switch(uType)
        {
		case 112 :
		{
			uType= 3;
			return (uType);
		}
		case 18759 : // "GI"
		{
			// For "GIF89a", bytes 2..5 are "F89a", which is 0x46383961 = 1178089825. A "GI" start
			// without either marker breaks out and ends as type 6.
			int nNumOfImages = (Header[5] & 0xFF)|((Header[4] & 0xFF)<<8)|((Header[3] & 0xFF)<<16)|((Header[2] & 0xFF)<<24);//bytes 2..5 as big endian
			if (nNumOfImages == 1178089825||nNumOfImages==1178089313)//"F89a" or "F87a"
			{
				uType= 7;
				return(uType);
			}
			break;
		}
        case 18761 : // "II"
        case 19789 : // "MM"
		{
			uType= 2;
			return(uType);
		}
		case 19778 : // "BM"
		{
			uType= 1;
			return(uType);
		}
		case 55551 :
			return 8;
		default :
		{
			// Unlike the two-byte value above, this uses four bytes in little endian order.
			uType =(Header[0] & 0x000000FF)|((Header[1] & 0x000000FF)<<8)|((Header[2] & 0x000000FF)<<16)|((Header[3] & 0x000000FF)<<24);//first four bytes as little endian
			if ( uType == 0x3ADE68B1 )
			{
				uType=4;
				return(uType);
			}
			uType =((Header[2] & 0x000000FF)<<16)|((Header[3] & 0x000000FF)<<8)|(Header[4] & 0x000000FF);//bytes 2..4 as big endian
			if ( (uType == 0xD3A8A8 ) || (uType==0xD3A8DF) )
	        {
				uType=3;
				return(uType);
	        }
			// The three-byte check is repeated one byte later, but only when the first byte is
			// 0x5A.
			if ( (Header[0] & 0x000000FF) == 0x5A )
	        {
				uType =((Header[3] & 0x000000FF)<<16)|((Header[4] & 0x000000FF)<<8)|(Header[5]& 0x000000FF);//bytes 3..5 as big endian
				if ((uType ==0xD3A8A8) ||(uType ==0xD3A8DF) ||(uType==0xD3A8C6) ||(uType ==0xD3EEEE) )
	            {
					uType=3;
					return(uType);
	            }
	        }
			if(Header[0]==10 && Header[1]<6) return 5; // PCX

			int nJpeg = (Header[6] & 0x000000FF)<<24|((Header[7] & 0x000000FF)<<16)|((Header[8] & 0x000000FF)<<8)|(Header[9] & 0x000000FF);
			if(nJpeg == 1246120262) return 8; // "JFIF"
			break;
		}
		}
		
		// PDF signature
		char ch0 =Character.toUpperCase((char)Header[0]);
		char ch1 =Character.toUpperCase((char)Header[1]);
		char ch2 =Character.toUpperCase((char)Header[2]);
		char ch3 =Character.toUpperCase((char)Header[3]);
	
		
		// Upper-casing first means "%pdf" matches as well. This is the only place -1 is returned.
		if(ch0=='%' && ch1=='P' && ch2=='D' && ch3=='F')
		return -1;
			
		// Any header not matched above, including a "GI" start that fails the GIF test, is typed
		// 6.
		return uType=6;

	}

	/**
 	 * Loads a single page to be rendered, using the previously passed document
     * This function is not a synchronized function, and hence not thread safe
	 * @param hDocument - document handle to use
	 * @param page - page number to load, 1 based
	 * @returns Page - returned page
	 * @exception DocumentEngineException if the document handle is invalid, or the page number is
	 * less than one, or if loading the page fails
	 */
   @Override
   public Object loadPage( Object hDocument, int page ) throws DocumentEngineException{
		Page PageObj = null;
     
		if (hDocument == null) {
			NullPointerException NPE = new NullPointerException("Null Document Handle passed to loadPage");
			throw new DocumentEngineException(NPE.getMessage(), NPE);
		}
       // Pages are 1 based. A page beyond the list makes get throw an unchecked exception, which
       // is rethrown as is below.
       if(page<=0) throw new DocumentEngineException("Invalid page number");

		try {

			Document Docobj = (Document) hDocument;
			int nTotalParts = Docobj.nNumParts;
			int nPartPageNo = 0;
			int nPageCount = 0;
			int nPartCount = 0;
			int nPrevTotPageCount = 0;
			int nPartNo = nPartCount;

			PageObj = (Page) Docobj.pages.get(page-1);
			try {
				PageObj.DocObj = Docobj;
			} catch (Exception ex) {
			} 

			nPartNo = PageObj.PartNo;

			int nFileType = PageObj.nFileType;

			// Clearing the flag makes getPageImage render from the part instead of a cached
			// buffer.
			PageObj.m_isLoaded = false;

			com.lanlelio.viewer.mstech.IFDBLOCK IfdBlock = null;
			switch (nFileType) {
			case 101:
				MSDICOM m_Part = (MSDICOM) PageObj.m_Part;
				// the PDF writer sizes its page from these
				PageObj.ImageWidth = m_Part.getImageWidth();
				PageObj.ImageHeight = m_Part.getImageHeight();
					break;

			default:
					break;
			}
			PageObj.m_Ifd = (IFDBLOCK) IfdBlock;
		} catch ( Throwable ee ) {
			// Errors and unchecked exceptions pass through unchanged; only checked ones are
			// wrapped.
			if ( ee instanceof Error ) 
				throw (Error)ee;
			else if ( ee instanceof RuntimeException )
				throw (RuntimeException)ee;
			else
				throw new DocumentEngineException ( "Exception caught in secondary thread", ee );
		}
		
		return (Object) PageObj;
	}

	   
    /**
	 * Get the image for the back end engine, specific to the page being requested
	 * @param hPage - page handle returned from a previously invoked loadPage method 	
	 * @param rotation - rotation to apply, added to the page's own rotation
	 * @param scale - a scaling hint to scale the image to
	 * @param enhance - an enhancement hint, whether to perform any image enhancements or not
	 * @param invert - whether to invert the image
	 * @param withAnnotations whether the requesting component understands annotations or not
	 * @return Page image, or NULL for a default error image
	 * @exception DocumentEngineException if the page handle is null, or if the image cannot be created
	 */
	@Override
	public Image getPageImage(Object hPage,int rotation, double scale,boolean enhance, boolean invert, boolean withAnnotations) throws DocumentEngineException {
		
		if (hPage == null){
			NullPointerException NPE = new NullPointerException("Invalid Document Handle");
			throw new DocumentEngineException(NPE.getMessage(), NPE);
	      }

		try {
			Image img = null; 
			Page tempPg = (Page)hPage ;
			// A page with burned-in annotations is always treated as requested with annotations.
			if (tempPg.m_bAnnotationBurned)
			{
				withAnnotations = true;
			}
			rotation += tempPg.m_iRotation;
			// Rotation counts quarter turns. For example, a request of 3 on a page already at 2
			// gives 5 % 4 = 1.
			rotation = rotation % 4;	
			int nFileType = tempPg.nFileType;
			com.lanlelio.viewer.mstech.IFDBLOCK IfdBlock=null;// in tiff
			com.lanlelio.viewer.mstech.IFDBLOCK orgIfd = null;
			MSDICOM dcmObj ;// in dicom
			Page PageObj;

			PageObj = new Page ( null ,0,0);

			PageObj.m_StartPoint = tempPg.m_StartPoint;

			ByteArrayOutputStream pDataStream = new ByteArrayOutputStream();

			PageObj.nFileType = nFileType;
			boolean masking = false;
			if ( withAnnotations ) 
				PageObj.isForGetImage = true;

			//loading already trimmed and cropped image buffer
				if(tempPg.m_isLoaded)	
					{
						 if(tempPg.m_bTextBurnedIn) 
						 {
						 } 
						 else 
							 IfdBlock = new com.lanlelio.viewer.mstech.IFDBLOCK ( );
						 int ImageWidth = 0,ImageHeight=0;
						 ImageWidth = tempPg.ImageWidth;
						 IfdBlock.nWidth = ImageWidth;
						 IfdBlock.nImageWidth = ImageWidth;
						 PageObj.ImageWidth  = ImageWidth;
						 ImageHeight=tempPg.ImageHeight;
						 IfdBlock.nHeight = ImageHeight;
						 IfdBlock.nImageHeight = ImageHeight;
						 PageObj.ImageHeight = ImageHeight;
						 
						 PageObj.ICM = IfdBlock.ICM = tempPg.ICM;
						 PageObj.ImageBuffer=IfdBlock.pu8ImageData = tempPg.ImageBuffer;
						 PageObj.ColorDepth = IfdBlock.nColorDepth = tempPg.ColorDepth;
						
					}
					else
					{
					switch (nFileType) {
					// DICOM pages return straight from MSDICOM with the combined rotation and
					// scale; enhance, invert and annotations are not applied here.
					case 101:
						dcmObj= (MSDICOM) tempPg.m_Part;
					img = dcmObj.getImage(scale, rotation);
				    return img;
						
					default:
				    if (IfdBlock.pu8ImageData == null)
					{
					// Alternative image allocate 
						BufferedImage b = new BufferedImage(IfdBlock.nImageWidth, IfdBlock.nImageHeight,
						BufferedImage.TYPE_BYTE_INDEXED,IfdBlock.ICM);
						
						// Get the data buffer from the buffered image
						IfdBlock.pu8ImageData=((DataBufferByte)(b.getRaster().getDataBuffer())).getData();
						Arrays.fill(IfdBlock.pu8ImageData,(byte)(255));
					}

		IfdBlock.nWidth = IfdBlock.nImageWidth;
		IfdBlock.nHeight = IfdBlock.nImageHeight;

			
	if(tempPg.m_isPtoca)
	    	{
			tempPg.ptocaLoaded = false;
			
			BufferedImage bimg = null;
			int colorDepth = tempPg.ColorDepth;	
			Graphics2D g = (Graphics2D)bimg.getGraphics();
	        if(invert) g.setXORMode(Color.white);
		  Dimension d=null;
			if (rotation==1|rotation==3)
			   	d = new Dimension(bimg.getHeight(),bimg.getWidth());
				else d = new Dimension(bimg.getWidth(),bimg.getHeight());
			
			if(invert) {g.setXORMode(Color.black);};
	
			{
			if(withAnnotations || masking)
			{
				if (rotation==1|rotation==3)
				{
				// On quarter and three-quarter turns width and height swap. Adding 0.5 before the
				// cast rounds: a 1000 by 600 image at 0.5 becomes 300 wide and 500 high, and 333 *
				// 0.5 = 166.5 becomes 167.
				PageObj.ImageWidth  = (int)((IfdBlock.nImageHeight *scale) +0.5);
				PageObj.ImageHeight = (int)((IfdBlock.nImageWidth *scale) +0.5);
				}
				else
				{
				PageObj.ImageWidth  = (int)(IfdBlock.nImageWidth*scale+0.5);
				PageObj.ImageHeight = (int)(IfdBlock.nImageHeight*scale+0.5);
				}
			}
			}
			tempPg.ptocaLoaded = false;
			return bimg;
            }
				}
				}



				if(IfdBlock.nColorDepth !=24 && IfdBlock.nColorDepth !=16)
				{
				if ( enhance && IfdBlock.nColorDepth  == 4 && scale < 1.0 && !withAnnotations )
				{

				}

				if((PageObj.nFileType == 7 ) && enhance && IfdBlock.nColorDepth == 8 && scale < 1.0 && !withAnnotations )
				{
				}
				if(withAnnotations || masking)
				{
				if (rotation==1|rotation==3)
				{
				PageObj.ImageWidth  = (int)((IfdBlock.nImageHeight *scale) +0.5);
				PageObj.ImageHeight = (int)((IfdBlock.nImageWidth *scale) +0.5);
				}
				else
				{
			 PageObj.ImageWidth  = (int)(IfdBlock.nImageWidth*scale+0.5);
			 PageObj.ImageHeight = (int)(IfdBlock.nImageHeight*scale+0.5);
				}
				}
				}
				
				return img;
					
				} catch ( Throwable ee ) {
					if ( ee instanceof Error ) 
						throw (Error)ee;
					else if ( ee instanceof RuntimeException )
						throw (RuntimeException)ee;
					else
						throw new DocumentEngineException ( "Exception caught in secondary thread", ee );
				}
		
	}
	
	/**
	 * 
	 * Get the file type of a page of the document.
	 * For MODCA pages the PTOCA check result is returned instead
	 * @param hDocument the document
	 * @param page the page number, 1 based
	 * @return the file type of the page
	 * @throws MSTViewerException if any error occurs
	 */
	@Override
	public int getFileType(Object hDocument,int page) {
		Page PageObj = null;

		try{
			Document Docobj = (Document) hDocument;
			int nTotalParts = Docobj.nNumParts;
			int nPartPageNo = 0;			

			PageObj = new Page();
			PageObj.DocObj = Docobj;
			PageObj.DocPageNo = page;

			int nPageCount = 0;
			int nPartCount = 0;
			int nPrevTotPageCount = 0;
				
			int nPartNo = nPartCount;

			PageObj.PartNo = nPartNo;
			PageObj.PartPageNo = nPartPageNo;

			   PARTPAGENOS PartPageNo = new PARTPAGENOS();
			
			PartPageNo.nPartNo =0;

			if (PartPageNo.nPartNo == -1) 
				throw new MSTViewerException("Error in File download and decode");


			PageObj.PartNo = PartPageNo.nPartNo;
			PageObj.PartPageNo = PartPageNo.nPageNo;
			nPartNo = PageObj.PartNo;

			// The type comes from the page itself, indexed from 1, not from the document's part
			// array.
			int nFileType = ((Page) Docobj.pages.elementAt(page - 1)).nFileType;
			PageObj.nFileType = nFileType;

			//In MODCA, return whether the page is a PTOCA page
			if ( nFileType == 3 )
			{
				MSModca ModcaObj = ( MSModca ) ((Page) Docobj.pages.elementAt(page - 1)).m_Part ;
				nFileType = ModcaObj.isPtoca( PageObj.PartPageNo ) ;
			}

			return nFileType;
		}
		catch(Exception e){
			throw new MSTViewerException( e.getMessage(),e);
		}
	}
	
	public void loadDicomPage(Object hDocument, int pageNum, int fileType) {
		Document doc = (Document)hDocument;
		// pageNum is 1 based and picks the part with the same index; the new page takes that
		// part's file type.
		doc.pages.add(new Page(doc.PartObjects[pageNum-1], pageNum, doc.nFileType[pageNum-1]));
	}
	
	/**
	 * Cleanup the page handle
	 * @param hPage - the page handle
	 * @throws DocumentEngineException if the page handle is null or invalid
	 */
	@Override
	public void dropPage( Object hPage ) throws DocumentEngineException {

		if (hPage == null)
			throw new DocumentEngineException ( " Null Page Handle in dropPage" );
		
	   try
	   {
		// Clears the cached image and rotation state so a later render starts fresh. m_Part is
		// kept.
		Page PageObj = ((Page)hPage);
		
		int nFileType = PageObj.nFileType;
		PageObj.ImageHeight = 0;
		PageObj.ImageWidth = 0;
		PageObj.ColorDepth = 0;
		PageObj.ICM = null;
		PageObj.m_iRotation = 0;
		PageObj.m_bCropped = false;
		PageObj.m_bAnnotationBurned = false;
		PageObj.ImageBuffer = null;
		PageObj.m_StartPoint = new Point(0,0);
		PageObj.m_isLoaded = false;
		PageObj.m_bTextBurnedIn = false;
   	
		PageObj.m_Ifd = null;
		PageObj = null;
		
	  }
		catch ( Exception e ) { throw new DocumentEngineException ( e.getMessage(), e ); }

		
	}

	/**
	 * Terminates the engine; nothing needs to be released
	*/
	@Override
	public void terminate() {
		
	}

	@Override
	public boolean isInitialized() {
		// This always reports false.
		return false;
	}

	@Override
	public Object createDocument() { return null;
	}
	
	/**
	 *  Can this document engine rotate a document of this mime type?
	 @param hDocument the document handle
  	  * @param mimeType the mime type to check
  	  * @return true if this engine can rotate a document of this mime type
      */
	public boolean canRotate(Object hDocument,String mimeType)
	{
		// Rotation is allowed for every document and type.
		return true;
	}
	/**
	 * 
	 * Allow rotation of this page.
	 * @param page the page that has to be rotated
	 * @param rotation the rotation for the page
	 * @throws DocumentEngineException if the rotation is not between 0 and 3
	 */
   @Override
   public void rotatePage(Object page ,int rotation){
		Page tPage;
	   	// Rotation is in quarter turns, 0 to 3.
	   	if(rotation<0||rotation>3)
	   		throw new DocumentEngineException("Invalid Parameter: ( 0 <= Rotation <= 3 )");
	   	tPage = (Page)page;
	   	// The cached image is invalidated before rotating so the next getPageImage re-renders.
	   	tPage.m_isLoaded = false;
	   	tPage.rotate(rotation);
	   	// pageModified is only ever set here, never cleared.
	   	if(tPage.m_iRotation!=0)
	   		tPage.pageModified = true;
	   	
		//Swap the X and Y resolutions if rotation == 90 or 270

		if(rotation==1 || rotation==3)
		{
				int temp = tPage.m_nXResolution;
				
				tPage.m_nXResolution = tPage.m_nYResolution;

				tPage.m_nYResolution = temp;
				temp = tPage.nOriginalXRes;
				
				tPage.nOriginalXRes = tPage.nOriginalYRes;

				tPage.nOriginalYRes = temp;
		}
		
		
	   }

	/**Loads the text lines of a page of an ASCII part.
	 * @param Docobj - the document
	 * @param page - page no. to get text from
	 * @param g - graphics
	 * @return the page strings, or null if the part is not ASCII
	 *@throws MSTViewerException 
	 */
	public Vector loadTextPage( Document Docobj, int page, Graphics g) throws MSTViewerException{
		Page PageObj = new Page();
		try{
		int nTotalParts = Docobj.nNumParts;
			int nPartPageNo = 0;
			PageObj= new Page();
			PageObj.DocObj = Docobj;
			PageObj.DocPageNo = page;

			int nPageCount = 0;
			int nPartCount = 0;
			int nPrevTotPageCount = 0;
				
			int nPartNo = nPartCount;

			PageObj.PartNo = nPartNo;
			PageObj.PartPageNo = nPartPageNo;
			      
			   PARTPAGENOS PartPageNo = new PARTPAGENOS();

			if (PartPageNo.nPartNo == -1) 
				throw new MSTViewerException("Error in File download and decode");


			PageObj.PartNo = PartPageNo.nPartNo;
			PageObj.PartPageNo = PartPageNo.nPageNo;
			nPartNo = PageObj.PartNo;

			int nFileType =Docobj.nFileType[PageObj.PartNo];

			PageObj.nFileType = nFileType;
			com.lanlelio.viewer.mstech.IFDBLOCK IfdBlock =null;// in tiff
			Vector pageStrings;
		
			//Only ASCII parts return text; other types return null.
			switch ( nFileType )
			{
				case 3 :
				{
					MSModca ModcaObj = ( MSModca ) Docobj.PartObjects[ nPartNo ] ;
					// MODCA parts yield no text here; only type 6 parts return strings.
					return null;
				}

				case 6:
				{
					MSAscii AsciiObj = ( MSAscii ) Docobj.PartObjects[ nPartNo ] ;
					// DocPageNo is 1 based, while getPageStrings takes a 0 based index.
					pageStrings = AsciiObj.getPageStrings (PageObj.DocPageNo - 1,g);
					return pageStrings;
				}
				

			}

			return null;
		}
		catch(Exception e){
			throw new MSTViewerException( e.getMessage(),e);
		}
	}
	
	   /**
	    * Write the document in the given mimetype to the output stream 
		* @param document - document object to write
		* @param withAnnotations whether or not to burn in the annotations
	 	* @param originalColor whether native color mode should be used
		* @param destMimeType mime type of document resulting
		* @param output the destination of the document
	 	* @exception   IOException if this engine failed to write this document
	    */
	@Override
	public void writeDocument(Object document,boolean withAnnotations, boolean originalColor ,String destMimeType, OutputStream output) throws IOException{
	  // Thrown as an unchecked RuntimeException, not an IOException.
	  if(withAnnotations && originalColor)
		throw new RuntimeException (Utilities.getMessage("DocumentEngine.notSupported"));
	  
	  writeDocument(document, withAnnotations, destMimeType,output);
	}
	   /**
	    * Write the document in the given mimetype to the output stream 
		* @param document - document object to write
		* @param withAnnotations whether or not to burn in the annotations
		* @param destMimeType mime type of document resulting
		* @param output the destination of the document
	 	* @exception   IOException if this engine failed to write this document
	    */
	@Override
	public void writeDocument(Object document,boolean withAnnotations,String destMimeType, OutputStream output) throws IOException{

		// Annotations are never supported, so any write with annotations throws here.
		if(withAnnotations)
			throw new RuntimeException (Utilities.getMessage("DocumentEngine.notSupported"));
		
		writeDocument(document,destMimeType, output);
		
	}
	
	   /**
	    * Write the document in the given mimetype to the output stream.
	    * Only JPEG output is written.
		* @param hDocument - document object to write
		* @param destMimeType mime type of document resulting
		* @param output the destination of the document
	 	* @exception   IOException if this engine failed to write this document
	 	* @throws DocumentEngineException if the document cannot be written
	    */
	    @Override
	    public void writeDocument(Object hDocument,String destMimeType, OutputStream output) throws IOException, DocumentEngineException{
		
	    	Document dcm = (Document)hDocument;
		 		
	    	// Only the first page is written, at scale 1.0 and rotation 0, and its part must be an
	    	// MSDICOM.
	    	MSDICOM dicom = (MSDICOM)((Page)dcm.pages.elementAt(0)).m_Part;
	    	BufferedImage img = dicom.getImage(1.0,0);
	    	
	    	// The subtype is the text after the first '/'. "image/jpeg" gives "jpeg", and a type
	    	// with no slash, such as Converter's "jpg", is compared whole. The comparison is case
	    	// sensitive, so "image/JPEG" writes nothing.
	    	String subtype = destMimeType.substring(destMimeType.indexOf("/")+1);
	    	if (subtype.equals ("jpeg") || subtype.equals ("jpg"))
	    		writeToJpeg(img,output);   
	    		
	    	}
		
	    private void writeToJpeg(BufferedImage img, OutputStream output) throws IOException
		{
	    	ImageIO.write(img,"JPG",output);
		}
	
}
