package com.lanlelio.viewer.mstech;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Enumeration;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class MSTechDocumentEngine {

	public MSModca ob1 = null;

	public boolean documentModified;

	public static boolean isFastCOnversion;

	public static int nFileType;

	boolean oldCodeApplied = false;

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
				if (((Page) docObj.pages.elementAt(pageIdx)).nFileType == 6 &&  ((Page) docObj.pages.elementAt(pageIdx)).m_bTextBurnedIn) {
					((Page) docObj.pages.elementAt(pageIdx)).m_bTextBurnedIn = false;
				}
			}

			encoder = new TIFF_Encoder(output, (nTotPages - stpg));

			MSPage mspage = null;

			if (docObj.nFileType[0] == 3)
			{
				if (this.ob1 == null)
					this.ob1 = (MSModca) ((Page) docObj.pages.elementAt(0)).m_Part;

				mspage = ob1.m_pDocument.m_pPages;
			}

			BufferedImage img = null;

			int page = 0;

			page = nTotPages;
			
			JSONObject jsonAnns = null;

			String jsonAnn = null;

			if (docObj.annJSONPartStream != null) {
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
							&& ((Page) docObj.pages.elementAt(0)).nFileType != 7
							&& ((Page) docObj.pages.elementAt(i - 2)).m_bCropped == false) {
						if (((Page) docObj.pages.elementAt(i - 2)).ImageBuffer != null) {
							((Page) docObj.pages.elementAt(i - 2)).ImageBuffer = null;
						}

						if (((Page) docObj.pages.elementAt(i - 2)).m_Ifd != null) {
							((IFDBLOCK) ((Page) docObj.pages.elementAt(i - 2)).m_Ifd).pu8ImageData = null;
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
					totalSize = stripDataSize((IFDBLOCK) tPageObj.copyIfd,
							tPageObj.pageStreamFile.fileDownLoad.TotalFileData);
					((IFDBLOCK) tPageObj.copyIfd).pu8ImageData = new byte[totalSize];


					for (int ii = 0; ii < ((IFDBLOCK) tPageObj.copyIfd).nStripStart.length; ii++) {
						nStart = ((IFDBLOCK) tPageObj.copyIfd).nStripStart[ii];
						nEnd = nStart + ((IFDBLOCK) tPageObj.copyIfd).nStripByteCount[ii];

						for (offset = nStart; offset < nEnd; offset++) {
							try {
								nData = (byte) (tPageObj.pageStreamFile.fileDownLoad.TotalFileData[offset] & 0xFF);
							} catch (Exception e) {
								e.printStackTrace();
							}
							((IFDBLOCK) tPageObj.copyIfd).pu8ImageData[dataPos++] = nData;
						}
					}

					int ii = 0;
					IFDBLOCK ifd;

					ifd = (IFDBLOCK) tPageObj.copyIfd;

					if (ifd.ICM == null) {
						// the color map of 4 and 8 bit images is loaded here
						if ((ifd.nColorDepth == 4)|| (ifd.nColorDepth == 8))
						{
							MSTiff imagingPart = (MSTiff) docObj.PartObjects[0];

							imagingPart.LoadColorMap(ifd);
						}
					}

					((TIFF_Encoder)encoder).writePage((IFDBLOCK)ifd, false, true);


					((IFDBLOCK)ifd).pu8ImageData = null;
				}
				else if (!tPageObj.pageModified && !oldCodeApplied && !needsRender && !((tPageObj.ColorDepth == 24 || tPageObj.ColorDepth == 8) &&
						((tPageObj.Compression == 6 || (tPageObj.Compression == 5 && ((IFDBLOCK)tPageObj.copyIfd).nFillOrder == 2)))))				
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

					((TIFF_Encoder)encoder).writePage((IFDBLOCK)ifd, false, true);


					((IFDBLOCK)ifd).pu8ImageData = null;

				} else {
					PageObj = tPageObj.createCopy(true);

					PageObj .ImageHeight = Math.abs(PageObj .ImageHeight);

					if (!PageObj.m_isLoaded) {
						if (PageObj.nFileType == 3) {
							int tempType = getFileType(document, i);
							if (tempType == 3 && !wrongFormat) {
								try {
									PageObj = (Page) parseICOA(document, i);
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

					if (PageObj.nFileType == 3 && PageObj.ImageBuffer == null) {

						BufferedImage b = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
						PageObj.ImageBuffer = ((DataBufferByte) b.getRaster()
								.getDataBuffer()).getData();
						Arrays.fill(PageObj.ImageBuffer, (byte) 0xFF);

					}

					if (PageObj.m_Ifd != null)
						nPhotometric = ((IFDBLOCK) PageObj.m_Ifd).nPhotometric;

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
								&& ((IFDBLOCK) PageObj.m_Ifd).m_isCMYKModel) {
							// CMYK to RGB
							int C = 0, M = 0, Y = 0, K = 0;
							int r = 0, g = 0, b = 0;
							double factor = 0;
							int rf = 0, gf = 0, bf = 0;

							int count = 0;
							int nCompByteCount = 0;
							byte[] Data = new byte[((Page) PageObj).ImageHeight
							                       * ((Page) PageObj).ImageWidth * 3];

							for (int ii = 0; ii < ((Page) PageObj).ImageHeight; ii++) {
								for (int j = 0; j < ((Page) PageObj).ImageWidth; j++) {
									C = ((Page) PageObj).ImageBuffer[nCompByteCount++] & 0xFF;
									M = ((Page) PageObj).ImageBuffer[nCompByteCount++] & 0xFF;
									Y = ((Page) PageObj).ImageBuffer[nCompByteCount++] & 0xFF;
									K = ((Page) PageObj).ImageBuffer[nCompByteCount++] & 0xFF;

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

							((Page) PageObj).ImageBuffer = Data;
						}

						((Page) PageObj).ColorDepth = 24;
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
								((Page) PageObj).ColorDepth = 1;
								((IFDBLOCK) ((Page) PageObj).m_Ifd).nColorDepth = 1;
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
						if (PageObj.nFileType == 6 && !PageObj.m_bTextBurnedIn) {
							isTextBurned = false;
						}

						if ((BitDepth == 4 || BitDepth == 8)) {

							if (isTextBurned) {
								convertPageTo24Bit(PageObj);
								BitDepth = 24;
								((Page) PageObj).ColorDepth = 24;
							}
						}
					}

					if ((getFileType(document, i) == 3)
							&& (format == 2) && !wrongFormat) {

						compression = ((IFDBLOCK) PageObj.m_Ifd).nCompression;
						if(compression == 3 || compression == 10 || compression == 8 || (compression == 131 && !isFastCOnversion))
							if(PageObj.ColorDepth == 8)
								compression = 9;
							else 
								compression = 11;

						PageObj.m_Ifd = new IFDBLOCK();

						((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
						((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;
						((IFDBLOCK) PageObj.m_Ifd).pu8ImageData = PageObj.compData;
						((IFDBLOCK) PageObj.m_Ifd).nColorDepth = PageObj.ColorDepth;
						((IFDBLOCK) PageObj.m_Ifd).ICM = PageObj.ICM;
						((IFDBLOCK) PageObj.m_Ifd).unXRes = PageObj.m_nXResolution;
						((IFDBLOCK) PageObj.m_Ifd).unYRes = PageObj.m_nYResolution;
					} else 
					{
						compression = getCompression(format, BitDepth);

						PageObj.m_Ifd = new IFDBLOCK();
						((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
						((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;
						((IFDBLOCK) PageObj.m_Ifd).pu8ImageData = PageObj.ImageBuffer;
						((IFDBLOCK) PageObj.m_Ifd).nColorDepth = PageObj.ColorDepth;
						((IFDBLOCK) PageObj.m_Ifd).ICM = PageObj.ICM;
						((IFDBLOCK) PageObj.m_Ifd).unXRes = PageObj.m_nXResolution;
						((IFDBLOCK) PageObj.m_Ifd).unYRes = PageObj.m_nYResolution;
					}

					tempForPageSize = null;
					if (((IFDBLOCK) PageObj.m_Ifd).nCompression == 5
							&& ((IFDBLOCK) PageObj.m_Ifd).nColorDepth == 1
							&& ((IFDBLOCK) PageObj.m_Ifd).t4Option) {
						tempForPageSize = PageObj.m_Ifd;
					}

					compressionValue = ((IFDBLOCK) PageObj.m_Ifd).nCompression;
					PageObj.m_Ifd = new IFDBLOCK();

					((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
					((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;

					if (compressionValue == 1)// Uncompressed
						((IFDBLOCK) PageObj.m_Ifd).nPhotometric = nPhotometric;

					if (tempForPageSize != null) {
						((IFDBLOCK) PageObj.m_Ifd).t4Option = tempForPageSize.t4Option;
						((IFDBLOCK) PageObj.m_Ifd).t4OptionValue = tempForPageSize.t4OptionValue;
					}

					((IFDBLOCK) PageObj.m_Ifd).pu8ImageData = PageObj.ImageBuffer;
					((IFDBLOCK) PageObj.m_Ifd).nColorDepth = PageObj.ColorDepth;
					((IFDBLOCK) PageObj.m_Ifd).ICM = PageObj.ICM;
					((IFDBLOCK) PageObj.m_Ifd).unXRes = PageObj.m_nXResolution;
					((IFDBLOCK) PageObj.m_Ifd).unYRes = PageObj.m_nYResolution;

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

							((IFDBLOCK) PageObj.m_Ifd).unXRes = PageObj.m_nXResolution;
							((IFDBLOCK) PageObj.m_Ifd).unYRes = PageObj.m_nYResolution;
						}
					}

					IFDBLOCK newIfdBlock = null;

					if (PageObj.ColorDepth != 24) {
						if (BitDepth != 24 && PageObj.m_iRotation != 0) 
						{
							if (PageObj.nFileType == 6) {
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

							PageObj.ImageBuffer = ((IFDBLOCK) PageObj.m_Ifd).pu8ImageData;
							((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
							((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;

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
										((Page) PageObj).ColorDepth = 1;
										m_Ifd.nColorDepth = 1;

									}
									else // Colored Annotations
									{
										BufferedImage bi = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
										byte[] buf = ((MSTiff)PageObj.m_Part).Convert1TO8bitBuffer(PageObj, ((IFDBLOCK)PageObj.m_Ifd).nPhotometric);
										byte[] data1 = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
										System.arraycopy(buf, 0, data1, 0, buf.length);
										img = bi;

										IFDBLOCK m_Ifd = PageObj.m_Ifd;
										((Page) PageObj).ColorDepth = 8;
										m_Ifd.nColorDepth = 8;
									}

									Graphics g = img.getGraphics();

									DrawAnnotations(img, PageObj.m_pAnn, g, 1.0,
											0, PageObj, false, masking, isGrayScaleAnnotations);

									PageObj.ImageBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
									PageObj.ICM = (IndexColorModel) img.getColorModel();
									((IFDBLOCK) PageObj.m_Ifd).nBitsPerPixel = ((PageObj.ColorDepth));
									((IFDBLOCK) PageObj.m_Ifd).nColorDepth = ((PageObj.ColorDepth));
									((IFDBLOCK) PageObj.m_Ifd).ICM = PageObj.ICM;
									// / this is for enabling all the bytes in this
									// buffer to be used
									((IFDBLOCK) PageObj.m_Ifd).nRowsPerStrip = PageObj.ImageHeight;
								} else {
									MSProducer ip = new MSProducer(PageObj.m_Ifd, 0, 1.0, false, false);
									ip.setAnnotations(true);
									img = ip.getBufferedImage();
									PageObj.ColorDepth = 24;
									((IFDBLOCK) PageObj.m_Ifd).nColorDepth = 24;
									compression = getCompression(format, PageObj.ColorDepth);
								}
							}
						}
					}

					((IFDBLOCK) PageObj.m_Ifd).nPhotometric = nPhotometric;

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

									((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
									((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;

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

										((IFDBLOCK) PageObj.m_Ifd).nWidth = ((IFDBLOCK) PageObj.m_Ifd).nImageWidth = PageObj.ImageWidth;
										((IFDBLOCK) PageObj.m_Ifd).nHeight = ((IFDBLOCK) PageObj.m_Ifd).nImageHeight = PageObj.ImageHeight;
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
								if(!(PageObj.Compression == 5 && ((IFDBLOCK)PageObj.m_Ifd).nPhotometric == 0))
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
							((IFDBLOCK) PageObj.m_Ifd).nPhotometric = nPhotometric;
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

						try
						{
							((TIFF_Encoder)encoder).writePage(newIfdBlock, false, false);

							freePageMemoryAfterWriting(mspage, docObj, i - 1);
							mspage = mspage.m_pNext;

						}catch(Exception e)
						{

						}

						break;

					case 3:
						if (encoder == null)
							encoder = new IOCA_ENCODER(PageObj,output);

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

				if (docObj.nFileType[0] == 2 &&
						(tPageObj.m_iRotation == 1 || tPageObj.m_iRotation == 3)) {
					int temp = tPageObj.ImageHeight;

					tPageObj.ImageHeight = tPageObj.ImageWidth;
					tPageObj.ImageWidth = temp;
				}

			}

			try {
				if (nTotPages >= 2 && ((Page) docObj.pages.elementAt(0)).nFileType != 7){
					if (((Page) docObj.pages.elementAt(nTotPages - 2)).m_bCropped == false)
					{
						((Page) docObj.pages.elementAt(nTotPages - 2)).ImageBuffer = null;
						if (((Page) docObj.pages.elementAt(nTotPages - 2)).m_Ifd != null) {
							((IFDBLOCK) ((Page) docObj.pages.elementAt(nTotPages - 2)).m_Ifd).pu8ImageData = null;
						}

					} 
				}

				if (((Page) docObj.pages.elementAt(nTotPages - 1)).m_bCropped == false)
				{
					((Page) docObj.pages.elementAt(nTotPages - 1)).ImageBuffer = null;
					if (((Page) docObj.pages.elementAt(nTotPages - 1)).m_Ifd != null) {
						((IFDBLOCK) ((Page) docObj.pages.elementAt(nTotPages - 1)).m_Ifd).pu8ImageData = null;
					}
				}

			} catch (Exception e) {
			}

			if (encoder instanceof TIFF_Encoder)
				((TIFF_Encoder) encoder).close();

		} catch (Exception e) {
			throw new MSTViewerException(e.getMessage(), e);
		}
	}


	
}
