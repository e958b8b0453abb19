package com.lanlelio.viewer.mstech;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class MODCA_Encoder {

	private OutputStream buffer = null;
	private OutputStream output = null;

	private int m_height;
	private int m_width;
	private int m_Xres;
	private int m_Yres;
	private int m_BitsPerPixel;
	private boolean isOverlay;
	private float m_fResolution; // pixels per 1/1440 inch
	private int noOfAnnotations;
	// Below variables are used for Ptoca Encoding...
	private MSPage m_MSPage = null;
	private boolean m_bIsIoca = false;
	private boolean masking = false;

	public MODCA_Encoder(OutputStream output) throws Exception {
		this.isOverlay = false;
		this.output = output;
		this.buffer = output;
		try {
			write_BeginDocument();
		} catch (Exception e) {
			throw e;
		}
	}

	public MODCA_Encoder(OutputStream output, boolean isOverlay)
			throws IOException {
		this.isOverlay = isOverlay;
		this.output = output;
		this.buffer = output;
		if (!isOverlay) {
			write_BeginDocument();
		}
	}

	Page page = null;

	public void encode(Object pageObject, boolean withAnnotations,
			boolean masking) throws Exception {
		// Office file page
		if (pageObject instanceof com.lanlelio.viewer.mstoffice.Page) {

			com.lanlelio.viewer.mstoffice.Page pageObj = (com.lanlelio.viewer.mstoffice.Page) pageObject;

			m_width = pageObj.getPageWidth();
			m_height = pageObj.getPageHeight();
			m_Xres = pageObj.getXResolution();
			m_Yres = pageObj.getYResolution();
			m_BitsPerPixel = 24;
			m_fResolution = (float) (m_Xres / 1440.0);

			if (isOverlay) {
				write_beginOverlay();
			}

			else {
				write_BeginPage();
			}

			this.masking = masking;

			write_BeginActiveEnvGroup();
			write_PageDescriptor();
			m_bIsIoca = true;
			write_EndActiveEnvGroup();
			if (m_bIsIoca || isOverlay) {
				write_BeginImageObject();
				write_BeginObjectEnvGroup();
				write_ObjectAreaDescriptor();
				write_ObjectAreaPosition();
				write_mapImageObject();
				write_ImageDataDescriptor();
				write_EndObjectEnvGroup();
			}

			if (isOverlay)
				write_ImagePictureData();

			else if (m_bIsIoca)
				iocaEncoder(pageObj);

			if (m_bIsIoca) {
				write_endImageObject();
			}

			if (isOverlay) {
				write_endOverlay();
			}

			else {
				write_endPage();
			}
		} 
		
		else {
			// if not Office file pageObject is MSTech page
			Page pageObj = (Page) pageObject;

			// if document is an ascii
			if (pageObj.m_Part instanceof MSAscii
					&& pageObj.m_bTextBurnedIn == false) {
				writeAsciiData(pageObj, withAnnotations, masking);
				return;
			}

			// here we are dealing only with raster pages
			
			this.page = pageObj;
			m_width = pageObj.ImageWidth;
			m_height = pageObj.ImageHeight;
			m_Xres = pageObj.m_nXResolution;
			m_Yres = pageObj.m_nYResolution;
			m_BitsPerPixel = pageObj.ColorDepth;
			m_fResolution = (float) (pageObj.m_nXResolution / 1440.0);

			if (isOverlay) {
				write_beginOverlay();
			}

			else {
				write_BeginPage();
			}

			this.masking = masking;
			if ((withAnnotations == true && pageObj.m_pAnn != null)
					|| masking == true)
				writeAnnotation(pageObj);

			write_BeginActiveEnvGroup();

			if ((withAnnotations == true && pageObj.m_pAnn != null)
					|| masking == true)
				writeMapPageOverlay(pageObj);

			write_PageDescriptor();

			// Checks whether document contains Ptoca data or Ioca
			if (pageObj.m_Part instanceof MSModca) {
				getMSPage(pageObj);
			} else {
				m_bIsIoca = true; // sets to true to write Ioca data in AFP file
			}

			if (pageObj.m_bTextBurnedIn == true) {

				pageObj.m_isPtoca = false;

				m_bIsIoca = true;
			}

			if (pageObj.m_isPtoca == true) {
				writePtocaMCF();
				writePtocaTextDataDescriptor();
			}

			write_EndActiveEnvGroup();

			if (m_bIsIoca || isOverlay) {
				write_BeginImageObject();
				write_BeginObjectEnvGroup();
				write_ObjectAreaDescriptor();
				write_ObjectAreaPosition();
				write_mapImageObject();
				write_ImageDataDescriptor();
				write_EndObjectEnvGroup();
			}

			if (isOverlay)
				write_ImagePictureData();

			else if (m_bIsIoca)
				write_ImagePictureData(pageObj);
			if (m_bIsIoca) {
				write_endImageObject();
			}
			if (pageObj.m_isPtoca == true)
				writePtocaTextData();

			if ((withAnnotations == true && pageObj.m_pAnn != null)
					|| masking == true)
				writeIncludePageOverlay(pageObj);
			restoreAnnotationRects();

			if (isOverlay) {
				write_endOverlay();
			}

			else {
				write_endPage();
			}
		}

	}

	// rects as they were before being clipped for the current page
	private IdentityHashMap savedRects = new IdentityHashMap();

	private void restoreAnnotationRects() {
		Iterator it = savedRects.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			((MSAnnotation) e.getKey()).rect.setBounds((Rectangle) e.getValue());
		}
		savedRects.clear();
	}

	// To encode Page Annotations...
	private void writeAnnotation(Page pageObj) throws IOException {
		noOfAnnotations = 0;
		MSAnnotation annotation = pageObj.m_pAnn;
		boolean flag = false;
		while (annotation != null) {
			if (masking == true) {
				if (annotation.m_nType != 5) {
					annotation = annotation.m_pNext;
					continue;
				}
			} else
			// only notes (1), highlights (3) and masks (5) are written
			if (annotation.m_nType != 1
					&& annotation.m_nType != 3
					&& annotation.m_nType != 5) {
				annotation = annotation.m_pNext;
				continue;
			}

			int nXPos = annotation.rect.x
					- page.m_StartPoint.x;
			int nYPos = annotation.rect.y
					- page.m_StartPoint.y;
			if ((nXPos < 0 || nYPos < 0) && !savedRects.containsKey(annotation))
				savedRects.put(annotation, new Rectangle(annotation.rect));

			if (nXPos < 0) // annotation starts before the page start
			{
				if (annotation.m_nType == 1) // notes are marked with -1 and skipped on this page
				{
					annotation.rect.x = -1;
					annotation = annotation.m_pNext;
					continue;
				} else // otherwise shrink the box to the part on this page
				   annotation.rect.width += nXPos;
			}
			if (nYPos < 0) // annotation starts above the page start
			{
				if (annotation.m_nType == 1) {
					annotation.rect.y = -1;
					annotation = annotation.m_pNext;
					continue;
				} else
				   annotation.rect.height += nYPos;
			}

			if (annotation.rect.width < 0 || annotation.rect.height < 0) {
				annotation = annotation.m_pNext;
				continue;
			}

			if (flag == false) {
				buffer.write(0x00);
				buffer.write('\b');
				buffer.write(0xD3);
				buffer.write(0xA8); // BMM
				buffer.write(0xC6); // ID
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write(0x00);
				flag = true;
			}
			buffer.write(0x00);
			buffer.write('\u0010');
			buffer.write(0xD3);
			buffer.write(0xA8); // BMO
			buffer.write(0xDF); // Annotation ID
			buffer.write(0x00);
			buffer.write(0x00);
			buffer.write(0x00);

			switch (annotation.m_nType) {
			case 1: // note
				buffer.write('A'); // ANN
				buffer.write('N'); // ANN
				buffer.write('N'); // ANN
				break;

			case 5: // mask
				buffer.write('M'); // MSK
				buffer.write('S'); // MSK
				buffer.write('K'); // MSK
				break;

			case 3: // highlight
				buffer.write('H'); // HIL
				buffer.write('I'); // HIL
				buffer.write('L'); // HIL
				break;

			}
			buffer.write('0');
			buffer.write('0');
			buffer.write('0');
			buffer.write('0');
			buffer.write(0x30 + noOfAnnotations);

			switch (annotation.m_nType) {
			case 1:
				writeNoteAnnotation(annotation);
				break;

			case 5:
				writeMaskAnnotation(annotation);
				break;

			case 3:
				writeHighlightAnnotation(annotation);
				break;

			}

			buffer.write(0x00);
			buffer.write('\b');
			buffer.write(0xD3);
			buffer.write(0xA9); // EMO
			buffer.write(0xDF); // Annotation ID
			buffer.write(0x00);
			buffer.write(0x00);
			buffer.write(0x00);

			noOfAnnotations++;
			annotation = annotation.m_pNext;
		}

		if (flag == true) {
			buffer.write(0x00);
			buffer.write(0x08);
			buffer.write(0xD3);
			buffer.write(0xA9);	// EMM
			buffer.write(0xC6);	// ID
			buffer.write(0x00);
			buffer.write(0x00);
			buffer.write(0x00);
		}
		return;
	}

	// To link Annotation overlay to page...
	private void writeMapPageOverlay(Page pageObj) throws IOException {
		MSAnnotation annotation = pageObj.m_pAnn;
		boolean flag = false;

		while (annotation != null) {
			if (masking == true) {
				if (annotation.m_nType != 5) {
					annotation = annotation.m_pNext;
					continue;
				}
			} else
			if (annotation.m_nType != 1
					&& annotation.m_nType != 3
					&& annotation.m_nType != 5) {
				annotation = annotation.m_pNext;
				continue;
			}

			if (annotation.m_nType == 1) {
				if (annotation.rect.x < 0
						|| annotation.rect.y < 0) {
					annotation = annotation.m_pNext;
					continue;
				}
			}

			if (annotation.rect.width < 0
					|| annotation.rect.height < 0) {
				annotation = annotation.m_pNext;
				continue;
			}

			if (flag == false) {
				buffer.write(('\u0016' * noOfAnnotations + 8) >> 8);
				buffer.write('\u0016' * noOfAnnotations + 8);
				buffer.write(0xD3);
				buffer.write(0xAB); // MPO
				buffer.write(0xD8); // ID
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write(0x00);
				noOfAnnotations = 0;
				flag = true;
			}
			// do for Each annotation....
			buffer.write(0x00); // length
			buffer.write('\u0016'); // 22
			buffer.write('\f');
			buffer.write('\u0002'); // data On Page
			buffer.write('\u0084');
			buffer.write(0); // Flags

			switch (annotation.m_nType) {
			case 1:
				buffer.write('A');
				buffer.write('N');
				buffer.write('N');

				break;

			case 5:
				buffer.write('M');
				buffer.write('S');
				buffer.write('K');
				break;

			case 3:
				buffer.write('H');
				buffer.write('I');
				buffer.write('L');
				break;

			}
			buffer.write('0');
			buffer.write('0');
			buffer.write('0');
			buffer.write('0');
			buffer.write(0x30 + noOfAnnotations);

			/*
			 * Note : If there are more then 0x10 annotations, we need to start
			 * linking the annotations to one Page and include that page overlay
			 * to the main page....
			 */
			buffer.write('\u0004');
			buffer.write('\u0024');
			buffer.write('\u0002');
			buffer.write(noOfAnnotations + 1);

			buffer.write('\u0004');
			buffer.write('F');
			buffer.write('\u0001'); // Cordinate System
			if (annotation.m_nType == 1)
				buffer.write('\u0001');
			if (annotation.m_nType == 3
					|| annotation.m_nType == 5)
				buffer.write('\u00FE');

			noOfAnnotations++;
			annotation = annotation.m_pNext;
		}

		return;
	}

	// To include the annotation overlays in the page...
	private void writeIncludePageOverlay(Page pageObj) throws IOException {
		noOfAnnotations = 0;

		MSAnnotation annotation = pageObj.m_pAnn;

		while (annotation != null) {
			if (masking == true) {
				if (annotation.m_nType != 5) {
					annotation = annotation.m_pNext;
					continue;
				}
			} else if (annotation.m_nType != 1
					&& annotation.m_nType != 3
					&& annotation.m_nType != 5) {
				annotation = annotation.m_pNext;
				continue;
			}

			if (annotation.m_nType == 1) {
				if (annotation.rect.x < 0
						|| annotation.rect.y < 0) {
					annotation = annotation.m_pNext;
					continue;
				}
			}

			if (annotation.rect.width < 0
					|| annotation.rect.height < 0) {
				annotation = annotation.m_pNext;
				continue;
			}

			switch (annotation.m_nType) {
			case 1:
				buffer.write(0x00);
				buffer.write('\u001C'); // 28 is the total structured field length of
							// notes
				buffer.write(0xD3);
				buffer.write(0xAF); // IPO
				buffer.write(0xD8); // ID
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write('A');
				buffer.write('N');
				buffer.write('N');

				break;

			case 5:
				buffer.write(0x00);
				buffer.write('\u001C'); // 28 is the total structured field length of
							// masks
				buffer.write(0xD3);
				buffer.write(0xAF); // IPO
				buffer.write(0xD8); // ID
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write('M');
				buffer.write('S');
				buffer.write('K');
				break;

			case 3:
				buffer.write(0x00);
				buffer.write('\u001B'); // 27 is the total structured field length of
							// highlights
				buffer.write(0xD3);
				buffer.write(0xAF); // IPO
				buffer.write(0xD8); // ID
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write('H');
				buffer.write('I');
				buffer.write('L');
				break;

			}
			buffer.write('0');
			buffer.write('0');
			buffer.write('0');
			buffer.write('0');
			buffer.write(0x30 + noOfAnnotations); // x
			int nXDocStartPos, nYDocStartPos;
			nXDocStartPos = 0;
			nYDocStartPos = 0;

			if (annotation.rect.x
					- page.m_StartPoint.x > 0)
				nXDocStartPos = (int) (Math
						.abs(annotation.rect.x * 1.0F / m_fResolution));
			if (annotation.rect.y
					- page.m_StartPoint.y > 0) {
				nYDocStartPos = (int) (Math
						.abs(annotation.rect.y * 1.0F / m_fResolution));
			}

			// Check for the rotation here...
			if (page.m_iRotation != 0) {
				int nWidth = annotation.rect.width;
				int nHeight = annotation.rect.height;
				nWidth = (int) (nWidth * 1.0F
						/ m_fResolution);
				nHeight = (int) (nHeight * 1.0F
						/ m_fResolution);

				int nDocPageWidth = (int) ((page.ImageWidth) * 1.0F / m_fResolution);

				int nDocPageHeight = (int) ((page.ImageHeight) * 1.0F / m_fResolution);
				if (page.m_iRotation == 1
						|| page.m_iRotation == 3) {
					int temp = nWidth;
					nWidth = nHeight;
					nHeight = temp;
				}

				int temp = 0;

				switch (page.m_iRotation) {
				case 1: // 90 degrees
					temp = nYDocStartPos;
					nYDocStartPos = nXDocStartPos;
					nXDocStartPos = nDocPageWidth - temp;
					if (annotation.m_nType == 3
							|| annotation.m_nType == 5)
						nXDocStartPos -= nWidth;
					break;
				case 2: // 180 degrees
					nXDocStartPos = nDocPageWidth - nXDocStartPos;
					nYDocStartPos = nDocPageHeight - nYDocStartPos;
					if (annotation.m_nType == 3
							|| annotation.m_nType == 5) {
						nXDocStartPos -= nWidth;
						nYDocStartPos -= nHeight;
					}
					break;
				case 3: // 270 degrees
					temp = nXDocStartPos;
					nXDocStartPos = nYDocStartPos;
					nYDocStartPos = nDocPageHeight - temp;
					if (annotation.m_nType == 3
							|| annotation.m_nType == 5) {
						nYDocStartPos -= nHeight;
					}
					break;
				}
			}
			buffer.write((byte) (((nXDocStartPos & 0x00FF0000)) >> 16));
			buffer.write((byte) (((nXDocStartPos & 0x0000FF00)) >> 8));
			buffer.write((byte) ((nXDocStartPos & 0x000000FF)));

			// y
			buffer.write((byte) (((nYDocStartPos & 0x00FF0000)) >> 16));
			buffer.write((byte) (((nYDocStartPos & 0x0000FF00)) >> 8));
			buffer.write((byte) ((nYDocStartPos & 0x000000FF)));

			// reserved
			buffer.write(0x00);
			buffer.write(0x00);

			switch (annotation.m_nType)// 1 note, 3 highlight, 5 mask
			{
			case 1:
				buffer.write(4);
				buffer.write('F');
				buffer.write(0x1);
				buffer.write(0x1);
				break;

			case 5:
				// mask
				buffer.write(4);
				buffer.write('F');
				buffer.write(0x2);
				buffer.write(0x1);
				break;

			case 3:
				// Highlight
				buffer.write(0x3);
				buffer.write('F');
				buffer.write(3);
				break;

			}
			noOfAnnotations++;
			annotation = annotation.m_pNext;
		}

		return;
	}

	// To write Mask annotation...
	private void writeMaskAnnotation(MSAnnotation annotation)
			throws IOException
	{
		MSAnnotation tempAnno = annotation;

		int nWidth = tempAnno.rect.width;
		int nHeight = tempAnno.rect.height;
		nWidth = (int) (nWidth * 1.0F / m_fResolution);
		nHeight = (int) (nHeight * 1.0F / m_fResolution);
		if (page.m_iRotation == 1
				|| page.m_iRotation == 3) {
			int temp = nWidth;
			nWidth = nHeight;
			nHeight = temp;
		}

		buffer.write(MSAnnotation.m_pu8AEG);

		byte[] m_pu8PGD = { 0x00, 0x1A, (byte) 0xD3, (byte) 0xA6, (byte) 0xAF, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x38, 0x40, 0x38, 0x40, 0x00, 0x0A, 0x23, 0x00, 0x07, (byte) 0xAD,
				0x00, 0x00, 0x00, 0x03, 0x70, (byte) 0x80 };

		m_pu8PGD[14] = ((byte) ((nWidth & 0x00FF0000) >> 16));
		m_pu8PGD[15] = ((byte) ((nWidth & 0x0000FF00) >> 8));
		m_pu8PGD[16] = ((byte) (nWidth & 0x000000FF));
		m_pu8PGD[17] = ((byte) ((nHeight & 0x00FF0000) >> 16));
		m_pu8PGD[18] = ((byte) ((nHeight & 0x0000FF00) >> 8));
		m_pu8PGD[19] = ((byte) (nHeight & 0x000000FF));

		buffer.write(m_pu8PGD);

		byte[] m_puPDT = { 0x00, 0x16, (byte) 0xD3, (byte) 0xB1, (byte) 0x9B, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x38, 0x40, 0x38, 0x40, 0x00, 0x0A, 0x23, 0x00, 0x07, (byte) 0xAD,
				0x00, 0x00 };

		for (int i = 14; i < 20; i++) // PDT is subset of PGD, for after 14th byte
			m_puPDT[i] = m_pu8PGD[i];
		buffer.write(m_puPDT);

		buffer.write(MSAnnotation.m_pu8EndAEG);

		byte[] m_pu8PTO = { 0x00, 0x08, (byte) 0xD3, (byte) 0xA8, (byte) 0x9B, 0x00, 0x00, 0x00 };
		buffer.write(m_pu8PTO);

		byte[] m_puPTX = { 0x00, 0x2E, (byte) 0xD3, (byte) 0xEE, (byte) 0x9B, 0x00, 0x00, 0x00,
				0x2B, (byte) 0xD3, 0x04, (byte) 0xC7, 0x00, 0x4D, 0x04, (byte) 0xD3 };
		buffer.write(m_puPTX);

		int nXSize = nWidth;
		int nYSize = nHeight;

		nXSize -= 0xA0;
		nYSize -= 0xA0;

		byte xpos1 = ((byte) ((nXSize & 0x0000FF00) >> 8));
		byte xpos2 = ((byte) (nXSize & 0x000000FF));

		buffer.write((byte) ((nYSize & 0x0000FF00) >> 8));
		buffer.write((byte) (nYSize & 0x000000FF));

		{
			buffer.write(0x4);
			buffer.write('\u00E5');
			buffer.write(xpos1);
			buffer.write(xpos2);

			buffer.write(0x4);
			buffer.write('\u00E7');
			buffer.write(0x00);
			buffer.write(-102);

			buffer.write(0x4);
			buffer.write('\u00C9');
			buffer.write(xpos1);
			buffer.write(xpos2);

			buffer.write(0x4);
			buffer.write('\u00E7');
			buffer.write(0x00);
			buffer.write(-102);

			buffer.write(0x4);
			buffer.write('\u00C7');
			buffer.write(0x00);
			buffer.write('M');

			buffer.write(0x4);
			buffer.write('\u00D5');
			buffer.write(0x00);
			buffer.write(-102);

			buffer.write(0x4);
			buffer.write('\u00EA');
			buffer.write(xpos1);
			buffer.write(xpos2);

		}
		// write PTO to finish Text Block.
		byte[] m_pu8EndPTO = { 0x00, 0x08, (byte) 0xD3, (byte) 0xA9, (byte) 0x9B, 0x00, 0x00, 0x00 };
		buffer.write(m_pu8EndPTO);

	}

	// To write Highlight annotation...
	private void writeHighlightAnnotation(MSAnnotation annotation)
			throws IOException {
		byte[] pu8RevInt = new byte[4];
		int nXSize = 0, nYSize = 0;
		float fXSize = 0, fYSize = 0;
		boolean bWidthNegative = false, bHeightNegative = false;
		MSAnnotation tempAnno = annotation;
		int nWidth, nHeight;
		nWidth = tempAnno.rect.width;
		nHeight = tempAnno.rect.height;
		nWidth = (int) (nWidth * 1.0F / m_fResolution);
		nHeight = (int) (nHeight * 1.0F / m_fResolution);

		if (page.m_iRotation == 1
				|| page.m_iRotation == 3) {
			int temp = nWidth;
			nWidth = nHeight;
			nHeight = temp;
		}

		buffer.write(MSAnnotation.m_pu8AEG);

		byte[] m_pu8PGD = { 0x00, 0x1D, (byte) 0xD3, (byte) 0xA6, (byte) 0xAF, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x38, 0x40, 0x38, 0x40, 0x00, 0x0A, 0x23, 0x00, 0x07, (byte) 0xAD,
				0x00, 0x00, 0x00, 0x06, 0x71, 0x72, 0x03, 0x73, 0x03 };

		m_pu8PGD[14] = (byte) ((nWidth & 0x00FF0000) >> 16);
		m_pu8PGD[15] = (byte) ((nWidth & 0x0000FF00) >> 8);
		m_pu8PGD[16] = (byte) (nWidth & 0x000000FF);
		m_pu8PGD[17] = (byte) ((nHeight & 0x00FF0000) >> 16);
		m_pu8PGD[18] = (byte) ((nHeight & 0x0000FF00) >> 8);
		m_pu8PGD[19] = (byte) (nHeight & 0x000000FF);

		buffer.write(m_pu8PGD);

		buffer.write(MSAnnotation.m_pu8EndAEG);

		buffer.write(MSAnnotation.m_pu8BGR);

		buffer.write(MSAnnotation.m_pu8BOEG);

		MSAnnotation.m_pu8OBD1[22] = (byte) ((nWidth & 0x00FF0000) >> 16);
		MSAnnotation.m_pu8OBD1[23] = (byte) ((nWidth & 0x0000FF00) >> 8);
		MSAnnotation.m_pu8OBD1[24] = (byte) (nWidth & 0x000000FF);

		MSAnnotation.m_pu8OBD1[25] = (byte) ((nHeight & 0x00FF0000) >> 16);
		MSAnnotation.m_pu8OBD1[26] = (byte) ((nHeight & 0x0000FF00) >> 8);
		MSAnnotation.m_pu8OBD1[27] = (byte) (nHeight & 0x000000FF);

		buffer.write(MSAnnotation.m_pu8OBD1);

		buffer.write(MSAnnotation.m_pu8OBP);

		buffer.write(MSAnnotation.m_pu8MGO);

		// GDD data with the box size
		byte[] pu8GDD = { 0x00, 0x25, (byte) 0xD3, (byte) 0xA6, (byte) 0xBB, 0x00, 0x00, 0x00,
				(byte) 0xF7, 0x07, (byte) 0xB0, 0x00, 0x00, 0x02, 0x00, 0x01, 0x00, (byte) 0xF6, 0x12, 0x40,
				0x00, 0x00, 0x00, 0x38, 0x40, 0x38, 0x40, 0x00, 0x00, 0x00, 0x00, 0x0A, 0x23,
				0x00, 0x00, 0x7D, (byte) 0xAD };

		pu8GDD[31] = (byte) ((nWidth & 0x0000FF00) >> 8);
		pu8GDD[32] = (byte) (nWidth & 0x000000FF);
		pu8GDD[35] = (byte) ((nHeight & 0x0000FF00) >> 8);
		pu8GDD[36] = (byte) (nHeight & 0x000000FF);

		buffer.write(pu8GDD);

		buffer.write(MSAnnotation.m_pu8EndOEG);

		byte[] pu8GAD = new byte[34];
		pu8GAD[0] = 0x00;
		pu8GAD[1] = 0x36;
		pu8GAD[2] = (byte) 0xD3;
		pu8GAD[3] = (byte) 0xEE;
		pu8GAD[4] = (byte) 0xBB;
		pu8GAD[5] = 0x00;
		pu8GAD[6] = 0x00;
		pu8GAD[7] = 0x00;

		pu8GAD[8] = 112;
		pu8GAD[9] = 12;

		pu8GAD[10] = 0x00;
		pu8GAD[11] = 0x00;
		pu8GAD[12] = 0x00;
		pu8GAD[13] = 0x00;

		pu8GAD[14] = 0x00;
		pu8GAD[15] = 0x00;

		pu8GAD[16] = 0x00;
		pu8GAD[17] = 0x20;

		pu8GAD[18] = 0x00;
		pu8GAD[19] = 0x00;

		pu8GAD[20] = 0x00;
		pu8GAD[21] = 0x00;

		pu8GAD[22] = (byte) 24;
		pu8GAD[23] = (byte) 8;
		pu8GAD[24] = (byte) 40;

		pu8GAD[25] = (byte) 16;
		pu8GAD[26] = (byte) 10;
		pu8GAD[27] = (byte) 6; // color flag

		pu8GAD[28] = (byte) 104;
		pu8GAD[29] = (byte) 128;
		pu8GAD[30] = (byte) 193;

		pu8GAD[31] = (byte) 20;
		pu8GAD[32] = (byte) 0;
		pu8GAD[33] = (byte) 0;

		/*
		 * Flag Corresponds to colors 6 is Yellow,2 Red,4 Green,1 Blue,8
		 * Black,7 White
		 */
		int nColor = annotation.getFillColor();
		
		// map the fill color to the color flag
		switch (nColor) {
		case 0xFFFF00: // YELLOW
			pu8GAD[27] = 6;
			break;
		case 0xFF: // BLUE
			pu8GAD[27] = 1;
			break;
		case 0xFF00: // GREEN
			pu8GAD[27] = 4;
			break;
		case 0xFF0000: // RED
			pu8GAD[27] = 2;
			break;
		case 0xFF00FF: // Magenta
			pu8GAD[27] = 3;
			break;
		case 0x00FFFF: // cyan
			pu8GAD[27] = 5; //
			break;
		case 0xFFFFFF:// white color
			pu8GAD[27] = 7; //
			break;
		case 0x000000: // black
			pu8GAD[27] = 8;
			break;
		}

		buffer.write(pu8GAD);

		GetRevInt(pu8RevInt, nWidth);
		buffer.write(pu8RevInt);
		buffer.write(pu8RevInt);

		GetRevInt(pu8RevInt, nHeight);
		buffer.write(pu8RevInt, 2, 2); // only 2 bytes
		buffer.write(pu8RevInt);
		pu8GAD[0] = 0x00;
		pu8GAD[1] = 0x00;
		pu8GAD[2] = 0x00;
		pu8GAD[3] = 0x00;
		pu8GAD[4] = 96;
		pu8GAD[5] = 0x00;

		buffer.write(pu8GAD, 0, 6);

		buffer.write(MSAnnotation.m_pu8EGR);
	}

	// Writes the integer big-endian into four bytes
	private void GetRevInt(byte[] pu8IntRev, int nNum) {
		pu8IntRev[0] = (byte) ((nNum & 0xff000000) >> 24);
		pu8IntRev[1] = (byte) ((nNum & 0x00ff0000) >> 16);
		pu8IntRev[2] = (byte) ((nNum & 0x0000ff00) >> 8);
		pu8IntRev[3] = (byte) (nNum & 0x000000ff);

		return;
	}

	// To write Note-Annotation...
	private void writeNoteAnnotation(MSAnnotation annotation)
			throws IOException {
		byte[] pu8Temp = new byte[256];
		int nXSize = 0, nYSize = 0;
		buffer.write(MSAnnotation.m_pu8AEG);

		pu8Temp[0] = (byte) 0x00;
		pu8Temp[1] = (byte) 0x1A;
		pu8Temp[2] = (byte) 0xD3;
		pu8Temp[3] = (byte) 0XAB;
		pu8Temp[4] = (byte) 0x8A;
		pu8Temp[5] = (byte) 0x00;
		pu8Temp[6] = (byte) 0x00;
		pu8Temp[7] = (byte) 0x00;

		pu8Temp[8] = (byte) 0x00;
		pu8Temp[9] = (byte) 0x12;
		pu8Temp[10] = (byte) 0x04;
		pu8Temp[11] = (byte) 0x24;
		pu8Temp[12] = (byte) 0x05;
		pu8Temp[13] = (byte) 0x01;
		pu8Temp[14] = (byte) 0x0C;
		pu8Temp[15] = (byte) 0x02;
		pu8Temp[16] = (byte) 0x84;
		pu8Temp[17] = (byte) 0x00;
		pu8Temp[18] = (byte) 0x03;
		pu8Temp[19] = (byte) 0x97;
		pu8Temp[20] = (byte) 0x01;
		pu8Temp[21] = (byte) 0xB5;

		Font f = annotation.getFont();
		Hashtable ht = MSAnnotation_Save.fontAttributes(f);
		String faceName = ht.get(TextAttribute.FAMILY).toString()
				.toUpperCase();
		boolean bBold = false, bItalic = false;
		if (ht.get(TextAttribute.WEIGHT) == TextAttribute.WEIGHT_BOLD)
			bBold = true;
		if (ht.get(TextAttribute.POSTURE) == TextAttribute.POSTURE_OBLIQUE)
			bItalic = true;
		int nFGID = 0;

		if ((faceName.compareToIgnoreCase("COURIER NEW") == 0) && !bBold && !bItalic)
			nFGID = 416;
		if ((faceName.compareToIgnoreCase("COURIER NEW") == 0) && bBold && !bItalic)
			nFGID = 420;
		if ((faceName.compareToIgnoreCase("COURIER NEW") == 0) && !bBold && bItalic)
			nFGID = 424;
		if ((faceName.compareToIgnoreCase("COURIER NEW") == 0) && bBold && bItalic)
			nFGID = 428;

		if ((faceName.compareToIgnoreCase("ARIAL") == 0) && !bBold && !bItalic)
			nFGID = 2304;
		if ((faceName.compareToIgnoreCase("ARIAL") == 0) && bBold && !bItalic)
			nFGID = 2305;
		if ((faceName.compareToIgnoreCase("ARIAL") == 0) && !bBold && bItalic)
			nFGID = 2306;
		if ((faceName.compareToIgnoreCase("ARIAL") == 0) && bBold && bItalic)
			nFGID = 2307;

		if ((faceName.compareToIgnoreCase("TIMES NEW ROMAN") == 0) && !bBold && !bItalic)
			nFGID = 2308;
		if ((faceName.compareToIgnoreCase("TIMES NEW ROMAN") == 0) && bBold && !bItalic)
			nFGID = 2309;
		if ((faceName.compareToIgnoreCase("TIMES NEW ROMAN") == 0) && !bBold && bItalic)
			nFGID = 2310;
		if ((faceName.compareToIgnoreCase("TIMES NEW ROMAN") == 0) && bBold && bItalic)
			nFGID = 2311;

		if (nFGID == 0)
			nFGID = 2304;

		pu8Temp[22] = (byte) ((nFGID & 0xFF00) >> 8);
		pu8Temp[23] = (byte) (nFGID & 0x00FF);
		pu8Temp[24] = (byte) 0x00;
		pu8Temp[25] = (byte) 0x00;
		int nFontSize = f.getSize();
		switch (nFontSize) {
		case 6:
			pu8Temp[25] = (byte) 0x28;
			break;
		case 7:
			pu8Temp[25] = (byte) 0x2F;
			break;
		case 8:
			pu8Temp[25] = (byte) 0x35;
			break;
		case 9:
			pu8Temp[25] = (byte) 0x3C;
			break;
		case 10:
			pu8Temp[25] = (byte) 0x43;
			break;
		case 11:
			pu8Temp[25] = (byte) 0x49;
			break;
		case 12:
			pu8Temp[25] = (byte) 0x50;
			break;
		case 14:
			pu8Temp[25] = (byte) 0x5D;
			break;
		case 16:
			pu8Temp[25] = (byte) 0x6B;
			break;
		case 18:
			pu8Temp[25] = (byte) 0x78;
			break;
		case 20:
			pu8Temp[25] = (byte) 0x85;
			break;
		case 24:
			pu8Temp[25] = (byte) 0xA0;
			break;
		case 26:
			pu8Temp[25] = (byte) 0xB4;
			break;
		case 36:
			pu8Temp[25] = (byte) 0xF0;
			break;
		}
		/* Default for font sizes not listed above */
		if ((pu8Temp[25] & 0xFF) == 0)
			pu8Temp[25] = (byte) 0x6B;

		buffer.write(pu8Temp, 0, 26);
		int nWidth, nHeight;
		MSAnnotation tempAnno = annotation;
		nWidth = (int) ((tempAnno.rect.width) / m_fResolution);
		nHeight = (int) ((tempAnno.rect.height) / m_fResolution);
		if (page.m_iRotation == 1
				|| page.m_iRotation == 3) {
			int temp = nWidth;
			nWidth = nHeight;
			nHeight = temp;
		}
		float fXResRatio = 1440.0F / CSrcFile.m_fXScrRes;
		float fYResRatio = 1440.0F / CSrcFile.m_fYScrRes;

		// Write for PGD
		MSAnnotation.m_pu8PGD1[14] = (byte) ((nWidth & 0x00FF0000) >> 16);
		MSAnnotation.m_pu8PGD1[15] = (byte) ((nWidth & 0x0000FF00) >> 8);
		MSAnnotation.m_pu8PGD1[16] = (byte) (nWidth & 0x000000FF);
		MSAnnotation.m_pu8PGD1[17] = (byte) ((nHeight & 0x00FF0000) >> 16);
		MSAnnotation.m_pu8PGD1[18] = (byte) ((nHeight & 0x0000FF00) >> 8);
		MSAnnotation.m_pu8PGD1[19] = (byte) (nHeight & 0x000000FF);

		// merge this into buffer
		buffer.write(MSAnnotation.m_pu8PGD1);

		// Write for PDT
		System.arraycopy(MSAnnotation.m_pu8PGD1, 0, pu8Temp, 0, 22);
		pu8Temp[1] = (byte) 0x16;
		pu8Temp[3] = (byte) 0XB1;
		pu8Temp[4] = (byte) 0x9B;

		buffer.write(pu8Temp, 0, 22);

		buffer.write(MSAnnotation.m_pu8EndAEG);

		pu8Temp[0] = (byte) 0x00;
		pu8Temp[1] = (byte) 0x08;
		pu8Temp[2] = (byte) 0xD3;
		pu8Temp[3] = (byte) 0xA8;
		pu8Temp[4] = (byte) 0x9B;
		pu8Temp[5] = (byte) 0x00;
		pu8Temp[6] = (byte) 0x00;
		pu8Temp[7] = (byte) 0x00;

		buffer.write(pu8Temp, 0, 8);

		int nTotalBytes = 67; // text block's total length sofar

		String str = annotation.getText();
		String str1 = "";
		StringTokenizer strToken = null;
		int nNoofTokens = 0, noofnewLine = 0;
		int nLength = 0; // to calculate the total bytes of text data.
		char[] charArray = str.toCharArray();
		for (int s = 0; s < charArray.length; s++) {
			if (charArray[s] == '\n') {
				noofnewLine++;// to get the number of \n's in the str
			}
		}
		strToken = new StringTokenizer(str, "\n", false);
		while (strToken.hasMoreTokens()) {
			nLength += strToken.nextToken().length() + 4; // 4 is the PTX header length
		}
		nLength += noofnewLine * 4; // for the \n's * 4 bytes is PTX header
		nTotalBytes += nLength;

		buffer.write((byte) ((nTotalBytes & 0xFF00) >> 8));
		buffer.write((byte) (nTotalBytes & 0x00FF));

		pu8Temp[0] = (byte) 0xD3;
		pu8Temp[1] = (byte) 0xEE;
		pu8Temp[2] = (byte) 0x9B;
		pu8Temp[3] = (byte) 0X00;
		pu8Temp[4] = (byte) 0x00;
		pu8Temp[5] = (byte) 0x00;

		buffer.write(pu8Temp, 0, 6);

		// FONT spec... opened in font descriptor
		pu8Temp[0] = (byte) 0x2B;
		pu8Temp[1] = (byte) 0xD3;
		pu8Temp[2] = (byte) 0x03;
		pu8Temp[3] = (byte) 0xF1;
		pu8Temp[4] = (byte) 0x01;

		buffer.write(pu8Temp, 0, 5);

		byte u8RMB1 = 0x00, u8RMB2 = 0x00;
		pu8Temp[0] = (byte) 0x04;
		pu8Temp[1] = (byte) 0xD1;
		int nFontSize1 = f.getSize();

		if (faceName.compareToIgnoreCase("Courier New") == 0) {
			switch (nFontSize1) {
			case 8:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0x86;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xA8;
				break;
			case 10:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0xA8;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xD3;
				break;
			case 12:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0xC9;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xFC;
				break;
			}
		} else {
			switch (nFontSize1) {
			case 8:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0x7A;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xA4;
				break;
			case 9:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0x8B;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xBC;
				break;
			case 10:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0x9B;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xD1;
				break;
			case 11:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0xA9;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xE4;
				break;
			case 12:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0xB9;
				u8RMB1 = 0x00;
				u8RMB2 = (byte) 0xFA;
				break;
			case 14:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0xD7;
				u8RMB1 = 0x01;
				u8RMB2 = (byte) 0x22;
				break;
			case 16:
				pu8Temp[2] = (byte) 0x00;
				pu8Temp[3] = (byte) 0xF7;
				u8RMB1 = 0x01;
				u8RMB2 = (byte) 0x4E;
				break;
			case 18:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = (byte) 0x16;
				u8RMB1 = 0x01;
				u8RMB2 = (byte) 0x78;
				break;
			case 20:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = (byte) 0x34;
				u8RMB1 = 0x01;
				u8RMB2 = (byte) 0xA0;
				break;
			case 22:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = (byte) 0x73;
				u8RMB1 = 0x01;
				u8RMB2 = (byte) 0xF5;
				break;
			case 24:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = (byte) 0x73;
				u8RMB1 = 0x01;
				u8RMB2 = (byte) 0xF5;
				break;
			case 26:
				pu8Temp[2] = (byte) 0x01;
				pu8Temp[3] = (byte) 0xD0;
				u8RMB1 = 0x02;
				u8RMB2 = (byte) 0x73;
				break;
			}
		}
		buffer.write(pu8Temp, 0, 4);
		pu8Temp[0] = (byte) 0x04;
		pu8Temp[1] = (byte) 0xC9;
		pu8Temp[2] = 0;
		pu8Temp[3] = (byte) 0xA0;

		buffer.write(pu8Temp, 0, 4);

		pu8Temp[0] = 0x04;
		pu8Temp[1] = (byte) 0xD5;
		pu8Temp[2] = u8RMB1;
		pu8Temp[3] = u8RMB2;

		buffer.write(pu8Temp, 0, 4);

		pu8Temp[0] = 0x04;
		pu8Temp[1] = (byte) 0xC0;
		pu8Temp[2] = 0x00;
		pu8Temp[3] = (byte) 0xA0;
		buffer.write(pu8Temp, 0, 4);

		// end of font specification

		int nTotBytes = 29; // Text Block total length so far
		int nPrevCount = 0, nTotChars = 0, nLines = 0;

		strToken = null;
		// tokens are either a line of text or a single "\n"
		strToken = new StringTokenizer(str, "\n", true); 
		while (strToken.hasMoreTokens()) {
			pu8Temp[0] = (byte) 0x2B;
			pu8Temp[1] = (byte) 0xD3;

			pu8Temp[2] = (byte) 0x02;
			pu8Temp[3] = (byte) 0xD8;
			str1 = strToken.nextToken(); // a line of text or a line break
			if (str1.equals("\n")) {
				buffer.write(pu8Temp, 0, 4);
				continue;
			}

			pu8Temp[2] = (byte) (str1.length() + 2);
			pu8Temp[3] = (byte) 0xDA;
			buffer.write(pu8Temp, 0, 4);
			buffer.write(str1.getBytes());

			pu8Temp[2] = (byte) 0x02;
			pu8Temp[3] = (byte) 0xD8;

		}

		pu8Temp[0] = (byte) 0x2B;
		pu8Temp[1] = (byte) 0xD3;
		pu8Temp[2] = (byte) 0x04;
		pu8Temp[3] = (byte) 0XC7;
		pu8Temp[4] = (byte) 0x00;
		pu8Temp[5] = (byte) 0x50;
		pu8Temp[6] = (byte) 0x04;
		pu8Temp[7] = (byte) 0xD3;
		pu8Temp[8] = (byte) 0x00;
		pu8Temp[9] = (byte) 0x50;

		buffer.write(pu8Temp, 0, 10);
		nTotBytes += 10;
		nXSize = nWidth;
		nYSize = nHeight;
		nXSize -= 0xA0;
		buffer.write(0x04); // CD
		buffer.write(0xE5); // AT
		buffer.write((byte) ((nXSize & 0xFF00) >> 8));
		buffer.write((byte) (nXSize & 0x00FF));
		nTotBytes += 4;

		nYSize -= 0xA0;
		buffer.write(0x04);
		buffer.write(0xE7);
		buffer.write((byte) ((nYSize & 0xFF00) >> 8));
		buffer.write((byte) (nYSize & 0x00FF));

		nTotBytes += 4;

		buffer.write(0x04); // CD
		buffer.write(0xC9); // AT
		buffer.write((byte) ((nXSize & 0xFF00) >> 8));
		buffer.write((byte) (nXSize & 0x00FF));

		nTotBytes += 4;

		buffer.write(0x04); // CD
		buffer.write(0xE7); // AT

		buffer.write((byte) ((nYSize & 0xFF00) >> 8));
		buffer.write((byte) (nYSize & 0x00FF));

		nTotBytes += 4;

		pu8Temp[0] = (byte) 0x04;
		pu8Temp[1] = (byte) 0xC7;
		pu8Temp[2] = (byte) 0x00;
		pu8Temp[3] = (byte) 0x50;

		buffer.write(pu8Temp, 0, 4);

		nTotBytes += 4;

		buffer.write(0x04);
		buffer.write(0xD5);
		buffer.write((byte) ((nYSize & 0xFF00) >> 8));
		buffer.write((byte) (nYSize & 0x00FF));

		nTotBytes += 4;

		buffer.write(0x04);
		buffer.write(0xE4);
		buffer.write((byte) ((nXSize & 0xFF00) >> 8));
		buffer.write((byte) (nXSize & 0x00FF));
		nTotBytes += 4;

		// end of presentation text object
		pu8Temp[0] = (byte) 0x00;
		pu8Temp[1] = (byte) 0x08;
		pu8Temp[2] = (byte) 0xD3;
		pu8Temp[3] = (byte) 0xA9;
		pu8Temp[4] = (byte) 0x9B;
		pu8Temp[5] = (byte) 0x00;
		pu8Temp[6] = (byte) 0x00;
		pu8Temp[7] = (byte) 0x00;

		buffer.write(pu8Temp, 0, 8);

	}

	// To write Overlay Begin
	private void write_beginOverlay() throws IOException {
		buffer.write(0x00);
		buffer.write(16);
		buffer.write(0xD3);
		buffer.write(0xA8); // BMO
		buffer.write(0xDF); // ID
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);

		buffer.write(0x00); // 8,9
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);

		buffer.write(0x00); // 12,13
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
	}

	// To write Overlay End
	private void write_endOverlay() throws IOException {
		buffer.write(0x00);
		buffer.write(8);
		buffer.write(0xD3);
		buffer.write(0xA9);
		buffer.write(0xDF);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);

	}

	// To write at Begin Document
	private void write_BeginDocument() throws IOException {
		buffer.write(0x00);
		buffer.write(29);
		buffer.write(0xD3);
		buffer.write(0xA8); // BDT
		buffer.write(0xA8); // ID
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);

		buffer.write(0xFF);
		buffer.write(0xFF);
		buffer.write(0xFF);
		buffer.write(0xFF);

		buffer.write(0xFF);
		buffer.write(0xFF);
		buffer.write(0xFF);
		buffer.write(0xFF);

		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x06);
		buffer.write(0x01);

		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x01);
		buffer.write(0xf4);

		buffer.write(0x05);
		buffer.write(0x18);
		buffer.write(0x01);
		buffer.write(0x09);

		buffer.write(0x00);

	}

	// To write at Begin Page
	private void write_BeginPage() throws IOException {
		// Write BPG
		buffer.write(0x00);
		buffer.write(8);
		buffer.write(0xD3);
		buffer.write(0xA8); // BPG
		buffer.write(0xAF); // ID
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
	}

	// To write Active Environment Group
	private void write_BeginActiveEnvGroup() throws IOException {
		// Begin Active Environment Group
		buffer.write(0x00);
		buffer.write(8); // Structured Field Header , length 8
		buffer.write(0xD3);
		buffer.write(0xA8); // BAG
		buffer.write(0xC9); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // sequence number
		buffer.write(0x00);
	}

	// To write Page Descriptor
	private void write_PageDescriptor() throws IOException {
		int temp1 = (int) (m_height * 1440.0 / m_Yres + 0.5);
		int temp = (int) (m_width * 1440.0 / m_Xres + 0.5);

		// Page Descriptor
		buffer.write(0x00);
		buffer.write(23); // Structured Field Header , length 23
		buffer.write(0xD3);
		buffer.write(0xA6); // PGD
		buffer.write(0xAF); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved

		buffer.write(0x00); // reserved
		buffer.write(0x00);

		buffer.write(0x38); // XPPP
		buffer.write(0x40);
		buffer.write(0x38); // YPPP
		buffer.write(0x40);

		buffer.write((byte) ((temp >> 16) & 0xff));
		buffer.write((byte) ((temp >> 8) & 0xff));
		buffer.write((byte) (temp & 0xff));

		buffer.write((byte) ((temp1 >> 16) & 0xff));
		buffer.write((byte) ((temp1 >> 8) & 0xff)); // YUPU
		buffer.write((byte) (temp1 & 0xff));

		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
		buffer.write(0x00);
	}

	// To write End Active Environment Group
	private void write_EndActiveEnvGroup() throws IOException {
		buffer.write(0x00);
		buffer.write(8); // Structured Field Header , length 8
		buffer.write(0xD3);
		buffer.write(0xA9); // EAG
		buffer.write(0xC9); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
	}

	// To write Begin Image Object
	private void write_BeginImageObject() throws IOException {
		// Begin Image Object
		buffer.write(0x00);
		buffer.write(8); // Structured Field Header , length 8
		buffer.write(0xD3);
		buffer.write(0xA8); // BIM
		buffer.write(0XFB); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
	}

	// To write Begin Object Enviroment Group
	private void write_BeginObjectEnvGroup() throws IOException {
		// Begin Object Environment Group
		buffer.write(0x00);
		buffer.write(8); // Structured Field Header , length 8
		buffer.write(0xD3);
		buffer.write(0xA8); // BOG
		buffer.write('\u00C7'); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00);
	}

	// To write Object Area Descriptor
	private void write_ObjectAreaDescriptor() throws IOException {
		int temp1 = (int) (m_height * 1440.0 / m_Yres + 0.5);
		int temp = (int) (m_width * 1440.0 / m_Xres + 0.5);

		buffer.write(0x00);
		buffer.write(28); // Structured Field Header , length 28
		buffer.write(0xD3);
		buffer.write(0xA6); // OBD
		buffer.write('\u006B'); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
		buffer.write(0x03); // Triplet length
		buffer.write(0x43); // Triplet ID
		buffer.write(0x01); // data

		buffer.write('\u0008');
		buffer.write(0x4B);
		buffer.write(0x00);

		buffer.write(0x00); // XO OBJ AREA SZ
		buffer.write('\u0038');

		buffer.write('\u0040'); // YO OBJ AREA SZ
		buffer.write('\u0038');
		buffer.write('\u0040');

		buffer.write('\u0009'); // XSIZE OBJ AREA SZ
		buffer.write('\u004C');
		buffer.write('\u0002');
		buffer.write((byte) ((temp >> 16) & 0xff));
		buffer.write((byte) ((temp >> 8) & 0xff));
		buffer.write((byte) (temp & 0xff));

		buffer.write((byte) ((temp1 >> 16) & 0xff)); // YSIZE OBJ AREA SZ
		buffer.write((byte) ((temp1 >> 8) & 0xff));
		buffer.write((byte) (temp1 & 0xff));

	}

	// To write Object Area Position
	private void write_ObjectAreaPosition() throws IOException {
		buffer.write(0x00);
		buffer.write('\u0020'); // Structured Field Header , length 32
		buffer.write(0xD3);
		buffer.write(0xAC); // OBP
		buffer.write('\u006B'); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
		buffer.write(0x01); // Orientation
		buffer.write('\u0017');
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write('\u002D');
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write('\u002D');
		buffer.write(0x00);
		buffer.write(0x00);
	}

	// To write Map Image Object
	private void write_mapImageObject() throws IOException {
		buffer.write(0x00);
		buffer.write(13); // Structured Field Header , length 13
		buffer.write(0xD3);
		buffer.write(0xAB); // MIO
		buffer.write(0xFB); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write('\u0005');
		buffer.write('\u0003');
		buffer.write('\u0004');
		buffer.write('\u0010');
	}

	// To write Image Data Descriptor
	private void write_ImageDataDescriptor() throws IOException {

		int temp1 = (int) (m_height * 1440.0 / m_Yres + 0.5);
		int temp = (int) (m_width * 1440.0 / m_Xres + 0.5);

		buffer.write(0x00);
		buffer.write(21); // Structured Field Header , length 21
		buffer.write(0xD3);
		buffer.write(0xA6); // IDD
		buffer.write(0xFB); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // RESERVED
		buffer.write(0x00);
		buffer.write(0x00);
		buffer.write('\u0003');
		buffer.write('\u00C0');
		buffer.write('\u0003');
		buffer.write('\u00C0');
		buffer.write((byte) ((temp >> 8) & 0xff));
		buffer.write((byte) (temp & 0xff));
		buffer.write((byte) ((temp1 >> 8) & 0xff));
		buffer.write((byte) (temp1 & 0xff));
		buffer.write('\u00F7');
		buffer.write('\u0002');

		buffer.write('\u0001');
		buffer.write('\u000B');

	}

	// To write End Object Enviroment Group
	private void write_EndObjectEnvGroup() throws IOException {
		buffer.write(0x00);
		buffer.write(8); // Structured Field Header , length 8
		buffer.write(0xD3);
		buffer.write(0xA9); // EOG
		buffer.write('\u00C7'); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00);
	}

	// To write Image Picture Data(raw data)
	private void write_ImagePictureData() throws IOException {
		iocaEncoder();

	}

	// To write Image Picture Data(raw data)
	private void write_ImagePictureData(Page pageObj) throws IOException {
		iocaEncoder(pageObj);

	}

	// To write End Image object
	private void write_endImageObject() throws IOException {
		buffer.write(0x00);
		buffer.write(8); // Structured Field Header , length 8
		buffer.write(0xD3);
		buffer.write(0xA9); // EIM
		buffer.write(0XFB); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
	}

	// To write End of Page
	private void write_endPage() throws IOException {

		buffer.write(0x00);
		buffer.write(8); // Structured Field Header ,
		buffer.write(0xD3);
		buffer.write(0xA9); // EPG
		buffer.write(0xAF); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // sequence number
		buffer.write(0x00);
	}

	// To write End of Document
	private void write_endDocument() throws IOException {
		buffer.write(0x00);
		buffer.write(8); // Structured Field Header
		buffer.write(0xD3);
		buffer.write(0xA9); // EDT
		buffer.write(0xA8); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // sequence number
		buffer.write(0x00);
	}

	// To perform Ioca encoding...
	private void iocaEncoder() throws IOException {

		int headerLength = 0;
		boolean doExit = false;
		int index = 0;
		try {
			if (m_BitsPerPixel == 1)
				headerLength = 39;
			else if (m_BitsPerPixel == 4)
				headerLength = 38;
			else if (m_BitsPerPixel == 8)
				headerLength = 38;
			else if (m_BitsPerPixel == 24)
				headerLength = 32;

			ByteArrayOutputStream buf = new ByteArrayOutputStream(10);

			if (buf.size() <= 8192 - headerLength)
			{
				int totalLength = 8 + buf.size();
				buffer.write((byte) (((totalLength) >> 8) & 0xff));
				buffer.write((byte) ((totalLength) & 0xff));
				buffer.write(0xD3);
				buffer.write(0xEE);
				buffer.write(0xFB);
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write(0x00);
				buffer.write(buf.toByteArray(), 0, buf.size());
			} else {
				int totalLength = buf.size();
				int times = totalLength / 8192;
				int remaining = buf.size() % 8192;
				if (remaining != 0) {
					times++;
				}
				for (int i = 0; i < times; i++) {
					if (i == times - 1 && remaining != 0) {
						remaining = remaining + 8;
						buffer.write(remaining >> 8);
						buffer.write(remaining);
						buffer.write(0xD3);
						buffer.write(0xEE);
						buffer.write(0xFB);
						buffer.write(0x00);
						buffer.write(0x00);
						buffer.write(0x00);
						remaining = remaining - 8;
						try {
							buffer.write(buf.toByteArray(), index, remaining);
						} catch (Exception e) {

						}
						index += remaining;
					} else {
						try {
							buffer.write((byte) 32);
							buffer.write((byte) 8);
							buffer.write((byte) 0xD3);
							buffer.write((byte) 0xEE);
							buffer.write((byte) 0xFB);
							buffer.write((byte) 0);
							buffer.write((byte) 0);
							buffer.write((byte) 0);
							buffer.write(buf.toByteArray(), index, 8192);
							index += 8192;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// To perform Ioca encoding...
	private void iocaEncoder(Object pageObject) {
		if (pageObject instanceof com.lanlelio.viewer.mstoffice.Page) {

			com.lanlelio.viewer.mstoffice.Page pageObj = (com.lanlelio.viewer.mstoffice.Page) pageObject;
			
			int headerLength = 0;
			boolean doExit = false;
			int index = 0;
			try {
				if (m_BitsPerPixel == 1)
					headerLength = 39;
				else if (m_BitsPerPixel == 4)
					headerLength = 38;
				else if (m_BitsPerPixel == 8)
					headerLength = 38;
				else if (m_BitsPerPixel == 24)
					headerLength = 32;

				ByteArrayOutputStream buf = new ByteArrayOutputStream(10);

				if (pageObj.ColorDepth == 24
						&& pageObj.Compression != 1) {
					new IOCA_ENCODER(pageObj, buf, false);
				} else {
					new IOCA_ENCODER(pageObj, buf);
				}

				if (buf.size() > 8192 - headerLength)
				{
					int totalLength = buf.size();
					int times = totalLength / 8192;
					int remaining = buf.size() % 8192;
					if (remaining != 0) {
						times++;
					}
					byte[] b = buf.toByteArray();
					for (int i = 0; i < times; i++) {
						if (i == times - 1 && remaining != 0) {
							remaining = remaining + 8;
							buffer.write(remaining >> 8);
							buffer.write(remaining);
							buffer.write(0xD3);
							buffer.write(0xEE);
							buffer.write(0xFB);
							buffer.write(0x00);
							buffer.write(0x00);
							buffer.write(0x00);
							remaining = remaining - 8;
							try {
								buffer.write(buf.toByteArray(), index, remaining);
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
							index += remaining;
						} else {
							try {
								buffer.write((byte) 32);
								buffer.write((byte) 8);
								buffer.write((byte) 0xD3);
								buffer.write((byte) 0xEE);
								buffer.write((byte) 0xFB);
								buffer.write((byte) 0);
								buffer.write((byte) 0);
								buffer.write((byte) 0);
								buffer.write(b, index, 8192);
								index += 8192;
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
						}
					}

				} else {
					int totalLength = 8 + buf.size();
					buffer.write((totalLength) >> 8);
					buffer.write(totalLength);
					buffer.write(0xD3);
					buffer.write(0xEE);
					buffer.write(0xFB);
					buffer.write(0x00);
					buffer.write(0x00);
					buffer.write(0x00);
					buffer.write(buf.toByteArray(), 0, buf.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		else if (pageObject instanceof Page) {

			Page pageObj = (Page) pageObject;

			int headerLength = 0;
			boolean doExit = false;
			int index = 0;
			try {
				if (m_BitsPerPixel == 1)
					headerLength = 39;
				else if (m_BitsPerPixel == 4)
					headerLength = 38;
				else if (m_BitsPerPixel == 8)
					headerLength = 38;
				else if (m_BitsPerPixel == 24)
					headerLength = 32;

				ByteArrayOutputStream buf = new ByteArrayOutputStream(10);

				if (pageObj.ColorDepth == 24
						&& pageObj.Compression != 1) {
					new IOCA_ENCODER(pageObj, buf, false);
				} else {
					new IOCA_ENCODER(pageObj, buf);
				}

				if (buf.size() > 8192 - headerLength) {
					int totalLength = buf.size();
					int times = totalLength / 8192;
					int remaining = buf.size() % 8192;
					if (remaining != 0) {
						times++;
					}
					byte[] b = buf.toByteArray();
					for (int i = 0; i < times; i++) {
						if (i == times - 1 && remaining != 0) {
							remaining = remaining + 8;
							buffer.write(remaining >> 8);
							buffer.write(remaining);
							buffer.write(0xD3);
							buffer.write(0xEE);
							buffer.write(0xFB);
							buffer.write(0x00);
							buffer.write(0x00);
							buffer.write(0x00);
							remaining = remaining - 8;
							try {
								buffer.write(buf.toByteArray(), index, remaining);
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
							index += remaining;
						} else {
							try {
								buffer.write((byte) 32);
								buffer.write((byte) 8);
								buffer.write((byte) 0xD3);
								buffer.write((byte) 0xEE);
								buffer.write((byte) 0xFB);
								buffer.write((byte) 0);
								buffer.write((byte) 0);
								buffer.write((byte) 0);
								buffer.write(b, index, 8192);
								index += 8192;
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
						}
					}

				} else {
					int totalLength = 8 + buf.size();
					buffer.write((totalLength) >> 8);
					buffer.write(totalLength);
					buffer.write(0xD3);
					buffer.write(0xEE);
					buffer.write(0xFB);
					buffer.write(0x00);
					buffer.write(0x00);
					buffer.write(0x00);
					buffer.write(buf.toByteArray(), 0, buf.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	public void close() throws IOException {
		try {
			if (!isOverlay) {
				write_endDocument();

			}
		} finally {
			try {
				output.flush();
			} finally {
				output.close();
			}
		}

	}

	/*
	 * Check for the PTOCA files, get the pointer to the PTOCA read from the
	 * database
	 */
	private void getMSPage(Page pageObj) {
		MSModca modcaObj = (MSModca) pageObj.m_Part;
		int nPageNo = pageObj.m_iPageNum;
		MODCADOCUMENT pstTempDocument = modcaObj.m_pDocument;
		int i = 0;

		// Get Page No....
		MSPage pstTempPage = pstTempDocument.m_pPages;

		for (i = 0; i < nPageNo; i++) {
			if (pstTempPage.m_pNext != null) {
				pstTempPage = pstTempPage.m_pNext;
			} else {
				pstTempDocument = pstTempDocument.m_pNext;
				pstTempPage = pstTempDocument.m_pPages;
			}
		}

		m_MSPage = pstTempPage;

		m_bIsIoca = m_MSPage.m_bPageHasIoca;
	}

	// got all document structure, Now write for the Page
	private void writePtocaMCF() throws IOException {
		if (m_MSPage.m_MSPtocaRData.m_pMCFRawData != null)
			buffer.write(m_MSPage.m_MSPtocaRData.m_pMCFRawData, 0,
					m_MSPage.m_MSPtocaRData.m_pMCFRawData.length);
	}

	// Writes the Text Data Descriptor for the page
	private void writePtocaTextDataDescriptor() throws IOException {

		int temp1 = (int) (m_height * 1440.0 / page.m_nYResolution + 0.5);
		int temp = (int) (m_width * 1440.0 / page.m_nXResolution + 0.5);

		// Writing Text Data Descriptor

		buffer.write(0x00);
		buffer.write(23); // Structured Field Header , length 23
		buffer.write(0xD3);
		buffer.write(0xB1); // TDD
		buffer.write(0x9B); // ID
		buffer.write(0x00); // Flags
		buffer.write(0x00); // reserved

		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
		buffer.write(0x00);

		buffer.write(0x38); // XAXIS
		buffer.write(0x40);
		buffer.write(0x38); // YAXIS
		buffer.write(0x40);

		buffer.write((byte) ((temp >> 16) & 0xff));
		buffer.write((byte) ((temp >> 8) & 0xff));
		buffer.write((byte) (temp & 0xff));

		buffer.write((byte) ((temp1 >> 16) & 0xff));
		buffer.write((byte) ((temp1 >> 8) & 0xff)); // YUPU
		buffer.write((byte) (temp1 & 0xff));

		buffer.write(0x00); // reserved
		buffer.write(0x00); // reserved
		buffer.write(0x00);

	}

	// write the PTX field...
	private void writePtocaTextData() throws IOException {

		// Ptoca Text Datas
		MSPtocaRData tempMSPtocaRData = m_MSPage.m_MSPtocaRData;
		while (tempMSPtocaRData != null) {

			if (tempMSPtocaRData.m_pBPTRawData != null)
				buffer.write(tempMSPtocaRData.m_pBPTRawData, 0,
						tempMSPtocaRData.m_pBPTRawData.length);

			if (tempMSPtocaRData.m_pPTXRawData != null) {
				if (m_MSPage.m_fXPageResInch != 1440) {
					byte[] conDt = convertToRes(tempMSPtocaRData.m_pPTXRawData);
					buffer.write(conDt, 0, conDt.length);
				} else {
					buffer.write(tempMSPtocaRData.m_pPTXRawData, 0,
							tempMSPtocaRData.m_pPTXRawData.length);
				}
			}
			if (tempMSPtocaRData.m_pEPTRawData != null)
				buffer.write(tempMSPtocaRData.m_pEPTRawData, 0,
						tempMSPtocaRData.m_pEPTRawData.length);
			tempMSPtocaRData = tempMSPtocaRData.m_pNextNode;
		}
	}

	/*
	 * Rescales the position values of the PTX control sequences from the page
	 * resolution to 1440 units per inch.
	 */
	private byte[] convertToRes(byte[] ptxRawData) {
		if (ptxRawData.length < 2)
			return ptxRawData.clone();
		int length = ((ptxRawData[0] & 0xFF) << 8) | (ptxRawData[1] & 0xFF);
		length = Math.min(length, ptxRawData.length);
		byte[] conDt = new byte[length];
		System.arraycopy(ptxRawData, 0, conDt, 0, conDt.length);
		int i = 8;
		int value = 0;
		byte b = 0;

		while (i < length) {
			b = ptxRawData[i++];
			if (b == -38
					|| b == -37
					|| b == -40
					|| b == -39
					|| b == -10
					|| b == -9
					|| b == -18
					|| b == -17
					|| b == -8
					|| b == -7
					|| b == 116
					|| b == 117
					|| b == -128
					|| b == -127
					|| b == 114
					|| b == 115
					|| (b >= -16 && b <= -11)) {
				// skip the control sequence by its length
				value = ptxRawData[i - 2] & 0xFF;
				if (value < 2)
					break;
				i += (value - 2);

			} else if ((b <= -55 && b >= -64) || (b >= -48 && b <= -43)) {
				if (b != -45 || ptxRawData[i - 2] != 0x2B) { // skip when the
																// previous byte
																// is the 0x2B
																// escape
					if (i + 1 >= length)
						break;
					value = (ptxRawData[i] << 8 | ptxRawData[i + 1] & 0xFF);
					value = (int) ((value) * (1440.0 / m_MSPage.m_fYPageResInch) + 0.5);
					conDt[i] = (byte) ((value >> 8) & 0xFF);
					conDt[i + 1] = (byte) (value & 0xFF);

					i += 2;
				}
			}
		}

		return conDt;
	}

	private void writeAsciiData(Page pageObj, boolean withAnnotation,
			boolean masking) throws Exception {
		MSAscii msAscii = (MSAscii) pageObj.m_Part;
		Ptoca_Encoder encoder = new Ptoca_Encoder();
		encoder.writePage(buffer, pageObj, msAscii, withAnnotation, masking);
	}
}
