package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * Each parseICOA call overwrites ob1 with the page's MSModca and m_nPageNo with its page number.
 */
public class MSTechDocumentEngine {

	public MSModca ob1 = null;
	public Graphics m_Graphics;
	
	public MSTDocumentEngineCallbacks mstEngineCallback = null;
	int m_nPageNo;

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
	public Object parseICOA(Object hDocument, int nPageNum)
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
			ob1 = ModcaObj;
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
	 * Joins the strips of ifd, in order, from the first stream file's downloaded data.
	 */
	public byte[] getCompressedBuffer(Document hDocument,IFDBLOCK ifd) {
		byte[] totalData = hDocument.StreamFile[0].fileDownLoad.TotalFileData;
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
