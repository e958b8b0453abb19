package com.lanlelio.viewer.mstech;
import java.io.InputStream;
import java.util.Properties;

public class MSTechDocumentEngine {
	private boolean allowUnMasking = true;
	public static boolean m_chinese;
	MSTDocumentEngineCallbacks enginecallbacks;
	public static boolean m_bIwpmStopAtEdt;
	Properties mProperties = null;
	Properties Engineproperties = null;
	int m_nMaxWidth = 2400;
	int m_nMaxHeight = 2400;
	ImageThread m_ImageThread = new ImageThread();
	/**
	 * These compression settings are static, so initialize on any engine changes them for every
	 * engine in the JVM.
	 */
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
	public static int nFileType;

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
						if (Docobj.PartStreams[i] == null) {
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
							case 1:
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
							case 2:
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSTiff(streamingFile);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case 3:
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
							case 6:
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
							case 7:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSGif(Docobj.StreamFile[i]);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							
							case 8:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.PartObjects[i] = new MSJpeg(Docobj.StreamFile[i]);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case 10:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSPng(fileDownLoad);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case 12:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSWbmp(fileDownLoad);
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case 14:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSPGM();
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case 16:
									Docobj.PartObjects[i] = null;
									fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
									Docobj.fileDownLoad[i].startrun(nPartSize);
									Docobj.PartObjects[i] = new MSPPM();
									streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
									Docobj.StreamFile[i].startrun(Docobj.PartObjects[i]);
								break;
							case 121:
								Docobj.PartObjects[i] = null;
								fileDownLoad = Docobj.fileDownLoad[i] = new FileDownLoad(tempPartStream,Header,nPartSize);
								Docobj.fileDownLoad[i].startrun(nPartSize);
								Docobj.PartObjects[i] = new MSPDF(Docobj.fileDownLoad[0]);
								streamingFile = Docobj.StreamFile[i] = new StreamingFile(Docobj.pages,fileDownLoad,nFileType);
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
			enginecallbacks = callbacks;
			mProperties = properties;
			Engineproperties = properties;
			// A TRACE_LEVEL that is not a number throws, and the outer catch swallows it, so every
			// later setting keeps its default. Values above 3 become 0, and negative values are
			// kept.
			String pObj = (String)properties.getProperty("TRACE_LEVEL");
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
			pObj = (String)properties.getProperty("MAX_GDI_BMP_WIDTH");
			if (pObj != null) {
				m_nMaxWidth = Integer.parseInt(pObj);
			}
			pObj = (String)properties.getProperty("MAX_GDI_BMP_HEIGHT");
			if (pObj != null) {
				m_nMaxHeight = Integer.parseInt(pObj);
			}
			String pStr = properties.getProperty("SIMPLIFIED_CHINESE");
			// Only "GB18030" sets m_chinese. It is static and never cleared here, so it stays set
			// for later engines.
			if (pStr!=null &&(pStr.equalsIgnoreCase("GB18030")))
				m_chinese = true;
			pObj = (String)properties.getProperty("ALLOW_MASKING");
			if(pObj!=null){ 
				allowUnMasking = Boolean.valueOf(pObj).booleanValue();
			}
			allowUnMasking = true;
			// Each compression name goes through getCompression, then the matching check replaces
			// any code not allowed at that bit depth. For example, TIFF_4BIT_COMPRESSION=JPEG
			// gives 4, which 4-bit does not allow, so 5 (PACKED) is used. An unknown name gives 0
			// and falls back the same way.
			int comp = 8;
			pObj = (String)properties.getProperty("TIFF_1BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_1BIT_COMPRESSION = checkValidTIFFComp(comp, 1);
			}
			pObj = (String)properties.getProperty("TIFF_4BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_4BIT_COMPRESSION = checkValidTIFFComp(comp, 4);
			}
			pObj = (String)properties.getProperty("TIFF_8BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_8BIT_COMPRESSION = checkValidTIFFComp(comp, 8);
			}
			pObj = (String)properties.getProperty("TIFF_24BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 TIFF_24BIT_COMPRESSION = checkValidTIFFComp(comp, 24);
			}
			pObj = (String)properties.getProperty("TIFF_GRAY_COMPRESSION");
			if(pObj!=null && pObj!="") {
				// Gray takes only UNCOMP (8). Any other value keeps the default of 4.
				if(pObj.equalsIgnoreCase("UNCOMP"))
					TIFF_GRAY_COMPRESSION = 8;
				//No Compression as of now for gray image	
			}
			pObj = (String)properties.getProperty("MODCA_1BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 MODCA_1BIT_COMPRESSION = checkValidMODCAComp(comp, 1);
			}
			pObj = (String)properties.getProperty("MODCA_24BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 MODCA_24BIT_COMPRESSION = checkValidMODCAComp(comp, 24);
			}
			pObj = (String)properties.getProperty("MODCA_GRAY_COMPRESSION");
			if(pObj!=null && pObj!="") {
				if(pObj.equalsIgnoreCase("UNCOMP"))
					MODCA_GRAY_COMPRESSION = 8;
				//No Compression as of now for gray image	
			}
			pObj = (String)properties.getProperty("BMP_1BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				comp = getCompression(pObj);
				BMP_1BIT_COMPRESSION = checkValidBMPComp(comp, 1);
			}
			pObj = (String)properties.getProperty("BMP_4BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 BMP_4BIT_COMPRESSION = checkValidBMPComp(comp, 4);
			}
			pObj = (String)properties.getProperty("BMP_8BIT_COMPRESSION");
			if(pObj!=null && pObj!="") {
				 comp = getCompression(pObj);
				 BMP_8BIT_COMPRESSION = checkValidBMPComp(comp, 8);
			}
			pStr = (String)properties.getProperty("IWPM_STOPAT_EDT");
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
	 * getCompression, plus LZW_COMPRESSION as 9.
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
		return 0;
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
}
