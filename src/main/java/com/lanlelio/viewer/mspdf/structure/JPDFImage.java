/*
 * Writes one raster image into a PDF output as three objects: an image XObject, an optional
 * indexed-color palette object and a Flate-compressed content stream that places the image on the
 * page. A caller must first supply the shared cross-reference table and output stream through
 * setXRefTable and setOutputStream. Each object's xref entry is added with the stream's current
 * offset just before that object's bytes are written. Without page data, write derives pixel bytes
 * and color space from the BufferedImage type and Flate-encodes them. After setPageData, it emits
 * the page's stored buffer with a filter chosen from the page's compression code, and
 * getContentString and getResourceString then return the references a page needs.
 */
package com.lanlelio.viewer.mspdf.structure;

import com.lanlelio.viewer.mspdf.codec.JPDFStream;
import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.util.JPDFConstants;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mstech.MSConsumer;
import com.lanlelio.viewer.mstech.Page;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;

public class JPDFImage implements JPDFObject {
	private BufferedImage m_Image;
	private int m_iXLoc;
	private int m_iYLoc;
	private int m_iWidth;
	private int m_iHeight;
	private int m_iStartingObjectNumber;
	private int m_iObjectType = JPDFConstants.PDF_IMAGE_OBJECT; // Object type image
	private int m_iXObjectID;
	private String m_sResourceString;
	private String m_sContentString;
	/**
	 * Counts objects emitted by write: 1 for the image, plus 1 for a palette, plus 1 for the
	 * content stream; this is write's return value.
	 */
	private int m_iObjectsWriten;
	private int m_iImageType;
	private JPDFXRefTable m_XRefTable;
	private JPDFOutputStream m_Output;
	/**
	 * Page size in PDF units, replaced by setDimension; the height flips the image's top-left y
	 * into PDF's bottom-up coordinates.
	 */
	private int m_iPageWidth = 800;
	private int m_iPageHeight = 1100;
	/**
	 * Raw image bytes taken from the page in setPageData; the page-data branch of write uses them
	 * as the stream body.
	 */
	byte[] buffer;
	private Page pageObj;

	public JPDFImage(Image img, int x, int y) {
		m_iXLoc = x;
		m_iYLoc = y;
		// A non-buffered image is drawn into a BufferedImage by an MSConsumer; the loop blocks the
		// calling thread, polling every 200 ms, with no timeout, until the consumer reports its
		// data done.
		if (!(img instanceof BufferedImage)) {
			MSConsumer mc = new MSConsumer();
			img.getSource().startProduction(mc);
			while (!mc.isDataDone) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {

				}
			}
			img = mc.getBufferedImage();
		}
		m_Image = (BufferedImage) img;
		m_iWidth = m_Image.getWidth();
		m_iHeight = m_Image.getHeight();

	}

	public JPDFImage() {

	}

	public JPDFImage(Image img, int x, int y, int width, int height) {
		m_iXLoc = x;
		m_iYLoc = y;

		// Same conversion as the other constructor, but polling every 50 ms.
		if (!(img instanceof BufferedImage)) {
			MSConsumer mc = new MSConsumer();
			img.getSource().startProduction(mc);
			while (!mc.isDataDone)
				try {
					Thread.sleep(50);
				} catch (Exception e) {

				}
			img = mc.getBufferedImage();

		}
		m_Image = (BufferedImage) img;
		// A size mismatch redraws the image into a new TYPE_INT_RGB image of the requested size,
		// so write then takes the packed-int RGB path; any alpha is lost in that redraw.
		if (m_Image.getWidth() != width || m_Image.getHeight() != height) {
			BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			g.drawImage(m_Image, 0, 0, width, height, null);
			g.dispose();
			m_Image = scaled;
		}
		m_iWidth = width;
		m_iHeight = height;
	}

	/**
	 * Writes the palette as object Objid, a Flate-compressed stream of RGB triples with one triple
	 * per entry; the reds array is reused for greens and blues. Example: two entries, black then
	 * white, give 00 00 00 FF FF FF. Returns 1, the number of objects written.
	 */
	private int writeColorModel(int Objid, IndexColorModel cm) throws Exception, Throwable {
		int size = cm.getMapSize();
		int offset = 0;
		byte[] reds = new byte[size];
		cm.getReds(reds);
		byte[] colors = new byte[size * 3];
		for (int i = 0; i < size; i++) {
			colors[(i * 3) + offset] = reds[i];
		}
		offset++;
		cm.getGreens(reds);
		for (int i = 0; i < size; i++) {
			colors[(i * 3) + offset] = reds[i];
		}
		offset++;
		cm.getBlues(reds);
		for (int i = 0; i < size; i++) {
			colors[(i * 3) + offset] = reds[i];
		}
		JPDFStream stream = new JPDFStream(colors, JPDFConstants.FLATE_COMPRESSION);

		byte[] data = stream.encode();
		int length = data.length;
		// The xref entry is added before the header is written, so its offset points at the start
		// of the object.
		JPDFXReference cref = new JPDFXReference(Objid, m_Output.getOffset());
		m_XRefTable.add(cref);
		String col = Objid + " 0 obj <<\n" + "/Filter /FlateDecode\n" + "/Length " + length + "\n" + ">>\n"
				+ "stream\n";
		m_Output.write(col);
		m_Output.write(data);
		m_Output.write("\nendstream\nendobj\n");
		return 1;
	}

	/**
	 * Numbers objects from stObj: the image at stObj, then any palette at stObj+1, then the
	 * content stream. Example: stObj 10 with a palette writes 10, 11 and 12 and returns 3; without
	 * one, it writes 10 and 11 and returns 2. The output stream and xref table must be set first,
	 * or the first dereference throws NullPointerException.
	 */
	@Override
	public int write(int stObj) throws Exception, Throwable {
		// With no page data, the stream is built from the BufferedImage's own pixel layout.
		if (pageObj == null){
			int type = m_Image.getType();
		
			m_iXObjectID = stObj;
			m_iObjectsWriten = 1;
			// Create xref for image object
			JPDFXReference cref = new JPDFXReference(m_iXObjectID, m_Output.getOffset());
			m_XRefTable.add(cref);
			// Image generation
			String ximg = m_iXObjectID + " 0 obj\n" + "<<\n" + "/Type /XObject\n" + "/Subtype /Image\n" + "/Name /Im"
					+ m_iXObjectID + "\n";
			
			ximg += "/Width " + m_iWidth + "\n";
			ximg += "/Height " + m_iHeight + "\n";
			m_Output.write(ximg);
			int bitDepth = 0;
			boolean isColorModel = false;
			String ColorSpace = "";
			// The number right after the image is reserved for the palette, so an Indexed color
			// space can reference it before it is written.
			int currentID = m_iXObjectID + m_iObjectsWriten;
			int compressionCode = JPDFConstants.getDefaultEncodingCode(type);
			// The default code is overridden: always Flate-encode (code 5)
			compressionCode = JPDFConstants.FLATE_COMPRESSION;
			String filter = JPDFConstants.getDefaultEncodingString(compressionCode);
			byte[] imgData = null;
			IndexColorModel colorModel = null;
			switch (type) {
			case BufferedImage.TYPE_INT_RGB:
			case BufferedImage.TYPE_INT_ARGB:
				bitDepth = 8;
				ColorSpace = "/DeviceRGB\n";
				if (compressionCode != JPDFConstants.JPEG_COMPRESSION) {
					// Each packed int pixel is split into red, green and blue bytes, dropping the
					// top byte; for example 0xFF336699 becomes 33 66 99, giving three bytes per
					// pixel.
					int[] data = ((DataBufferInt) (m_Image.getRaster().getDataBuffer())).getData();
					imgData = new byte[data.length * 3];
					// Reformat to 24 Bit RGB String pixels
					int j = 0;
					for (int i = 0; i < data.length; i++) {
						imgData[j++] = (byte) ((data[i] >> 16) & 0xff);
						imgData[j++] = (byte) ((data[i] >> 8) & 0xff);
						imgData[j++] = (byte) (data[i] & 0xff);
					}
				}
				break;
			case BufferedImage.TYPE_BYTE_GRAY:
				bitDepth = 8;
				ColorSpace = "/DeviceGray\n";
				if (compressionCode != JPDFConstants.JPEG_COMPRESSION) {
					// The raster's gray bytes are used as-is, one byte per pixel.
					imgData = ((DataBufferByte) m_Image.getRaster().getDataBuffer()).getData();
				}
				break;
			case BufferedImage.TYPE_BYTE_BINARY:
				bitDepth = 1;
				isColorModel = true;
				// The Indexed hival is fixed at 1, giving a two-entry palette for 1-bit pixels.
				ColorSpace = "[/Indexed /DeviceRGB 1 " + currentID + " 0 R]\n";
				imgData = ((DataBufferByte) m_Image.getRaster().getDataBuffer()).getData();
				colorModel = ((IndexColorModel) m_Image.getColorModel());
				break;
			case BufferedImage.TYPE_BYTE_INDEXED:
				bitDepth = 8;
				isColorModel = true;
				colorModel = ((IndexColorModel) m_Image.getColorModel());
				int mapSize = colorModel.getMapSize();
				// hival is the last palette index; for example, a 256-entry map gives 255.
				ColorSpace = "[/Indexed /DeviceRGB " + (mapSize - 1) + " " + currentID + " 0 R]\n";
				imgData = ((DataBufferByte) m_Image.getRaster().getDataBuffer()).getData();
				break;
			default:
				bitDepth = 8;
				ColorSpace = "/DeviceRGB\n";
				if (compressionCode != JPDFConstants.JPEG_COMPRESSION) {
					int w = m_Image.getWidth();
					// Other image types are read through getRGB, which converts each pixel to
					// default ARGB, then split into RGB bytes the same way.
					int[] data = m_Image.getRGB(0, 0, w, m_Image.getHeight(), null, 0, w);
					imgData = new byte[data.length * 3];
					int j = 0;
					for (int i = 0; i < data.length; i++) {
						imgData[j++] = (byte) ((data[i] >> 16) & 0xff);
						imgData[j++] = (byte) ((data[i] >> 8) & 0xff);
						imgData[j++] = (byte) (data[i] & 0xff);
					}
				}
				break;
			}
			byte[] output = null;
			JPDFStream stream = null;

			// A code of 0 leaves the bytes unencoded; a JPEG code encodes from the image itself
			// rather than from the extracted bytes.
			if (compressionCode != 0) {
				if (compressionCode != JPDFConstants.JPEG_COMPRESSION) {
					stream = new JPDFStream(imgData, compressionCode, m_iWidth, m_iHeight);
					output = stream.encode();
				} else {
					stream = new JPDFStream(m_Image, compressionCode);
					output = stream.encode();
				}
			} else {
				output = imgData;
			}

			// The rest of the dictionary is written only after encoding, because Length is the
			// encoded byte count.
			ximg = "/ColorSpace " + ColorSpace + "/BitsPerComponent " + bitDepth + "\n/Length " + output.length
					+ "\n/Filter " + filter;
			String decode = JPDFConstants.getDecodeParams(compressionCode, m_iWidth, m_iHeight);
			ximg += decode + "\n>>\n" + "stream\n";
			m_Output.write(ximg);
			m_Output.write(output);
			m_Output.write("\nendstream\nendobj\n");
			// The palette follows the image object so that it receives the reserved number
			// currentID.
			if (isColorModel) {
				m_iObjectsWriten += writeColorModel(currentID, colorModel);
			}
			// The number is recomputed so the content stream takes the next number after the image
			// and any palette.
			currentID = m_iXObjectID + m_iObjectsWriten;
			cref = new JPDFXReference(currentID, m_Output.getOffset());
			m_XRefTable.add(cref);
			m_iObjectsWriten++;
			// Contents generation
			// y must be reversed
			m_sContentString = "q\n" + m_iWidth + " 0 0 " + m_iHeight + " " + m_iXLoc + " "
					+ (m_iPageHeight - m_iYLoc - m_iHeight) + " cm\n" + "/Im" + m_iXObjectID + " Do\nQ\n";
			stream = new JPDFStream(m_sContentString, JPDFConstants.FLATE_COMPRESSION);
			output = stream.encode();
			m_sContentString = currentID + " 0 obj\n<<\n/Length " + output.length + "\n"
					+ "/Filter /FlateDecode\n>>\nstream\n";
			m_Output.write(m_sContentString);
			m_Output.write(output);
			m_Output.write("\nendstream\nendobj\n");
			// After writing, the content string holds only a reference to the content object.
			m_sContentString = currentID + " 0 R\n";
			// Resource generation
			m_sResourceString = "/Im" + m_iXObjectID + " " + m_iXObjectID + " 0 R\n";
			return m_iObjectsWriten;
		}
		else { 
			// In the page-data branch, the compression code comes from the page's IFD compression
			// and file type, and the stream body is the stored page buffer.
			int type=pageObj.m_Ifd.nCompression;
			int filetype=pageObj.nFileType;
			m_iXObjectID = stObj;
			m_iObjectsWriten = 1;
			int compressionCode=0;
			// Create xref for image object
			JPDFXReference cref = new JPDFXReference(m_iXObjectID, m_Output.getOffset());
			m_XRefTable.add(cref);
			// Image generation
			String ximg = m_iXObjectID + " 0 obj\n" + "<<\n" + "/Type /XObject\n" + "/Subtype /Image\n" + "/Name /Im"
					+ m_iXObjectID + "\n";
			ximg += "/Width " + m_iWidth + "\n";
			ximg += "/Height " + m_iHeight + "\n";
			m_Output.write(ximg);
			int bitDepth = 0;
			boolean isColorModel = false;
			String ColorSpace = "";
			int currentID = m_iXObjectID + m_iObjectsWriten;
			// File type 2 uses the _Tiff lookup; every other file type uses the general one.
			if (filetype==2){
				compressionCode = JPDFConstants.getDefaultEncodingCode_Tiff(type);
			}
			else{
				compressionCode = JPDFConstants.getDefaultEncodingCode(type);
			}				
			String filter = JPDFConstants.getDefaultEncodingString(compressionCode);
			byte[] imgData = null;
			IndexColorModel colorModel = null;
			// The switch is on the chosen compression code, which sets the bit depth, the color
			// space and whether a palette is written.
			switch (compressionCode) {
			case 1:
				bitDepth = 8;
				ColorSpace = "/DeviceRGB\n";
				if (compressionCode != JPDFConstants.JPEG_COMPRESSION) {
					int[] data = ((DataBufferInt) (m_Image.getRaster().getDataBuffer())).getData();
					imgData = new byte[data.length * 3];
					// Reformat to 24 Bit RGB String pixels
					int j = 0;
					for (int i = 0; i < data.length; i++) {
						imgData[j++] = (byte) ((data[i] >> 16) & 0xff);
						imgData[j++] = (byte) ((data[i] >> 8) & 0xff);
						imgData[j++] = (byte) (data[i] & 0xff);
					}
				}
				break;
			case JPDFConstants.G3_COMPRESSION:
			case JPDFConstants.G4_COMPRESSION:
			case JPDFConstants.LZW_COMPRESSION:
			case JPDFConstants.NO_COMPRESSION:
				// Bit depth comes from the IFD; for other depths, the color space is 8-bit
				// DeviceRGB and no palette is written.
				bitDepth = pageObj.m_Ifd.nBitsPerPixel;
				// Only 1, 4 and 8 bit images use a palette
				if (bitDepth != 1 && bitDepth != 4 && bitDepth != 8) {
					bitDepth = 8;
					ColorSpace = "/DeviceRGB\n";
					break;
				}
				isColorModel = true;
				// File type 3 supplies the palette from the IFD and file type 2 builds a ramp with
				// getColorModel; other file types leave colorModel null.
				if (pageObj.nFileType == 3) {
					colorModel = pageObj.m_Ifd.ICM;
				} else if (pageObj.nFileType == 2) {
					colorModel = getColorModel(bitDepth);
				}
				// Compressed data of 8 bits or fewer is declared DeviceGray, while uncompressed
				// data is Indexed over the palette at currentID, with hival 1 for 1-bit and
				// 2^depth-1 (15 or 255) for 4- and 8-bit. For depths 1, 4 and 8, isColorModel is
				// true either way, so a palette object follows the image.
				if (bitDepth <= 8 && compressionCode != JPDFConstants.NO_COMPRESSION) {
					ColorSpace = "/DeviceGray\n";
				} else if (bitDepth == 1 && compressionCode == JPDFConstants.NO_COMPRESSION) {
					ColorSpace = "[/Indexed /DeviceRGB 1 " + currentID + " 0 R]\n";
				} else if ((bitDepth == 8 || bitDepth == 4) && compressionCode == JPDFConstants.NO_COMPRESSION) {
					ColorSpace = "[/Indexed /DeviceRGB " + ((int) Math.pow(2, bitDepth) - 1) + " " + currentID
							+ " 0 R]\n";
				}
				break;
			case JPDFConstants.JPEG_COMPRESSION:
				ColorSpace = "/DeviceRGB\n";
				break;
			case 10:
				bitDepth = 8;
				ColorSpace = "/DeviceGray\n";
				if (compressionCode != JPDFConstants.JPEG_COMPRESSION) {
					imgData = ((DataBufferByte) m_Image.getRaster().getDataBuffer()).getData();
				}
				break;
			case 12:
				bitDepth = 1;
				isColorModel = true;
				ColorSpace = "[/Indexed /DeviceRGB 1 " + currentID + " 0 R]\n";
				imgData = ((DataBufferByte) m_Image.getRaster().getDataBuffer()).getData();
				colorModel = ((IndexColorModel) m_Image.getColorModel());
				break;
			case 13:
				bitDepth = 8;
				isColorModel = true;
				colorModel = ((IndexColorModel) m_Image.getColorModel());
				int mapSize = colorModel.getMapSize();
				ColorSpace = "[/Indexed /DeviceRGB " + (mapSize - 1) + " " + currentID + " 0 R]\n";
				imgData = ((DataBufferByte) m_Image.getRaster().getDataBuffer()).getData();
				break;
			default:
				break;
			}
		byte[] output = null;
		JPDFStream stream = null;
		// Uncompressed page data goes through JPDFStream's encoder; in the other paths the page
		// buffer itself is the stream body.
		if (compressionCode != 0) {
			if (compressionCode == JPDFConstants.NO_COMPRESSION) {
				stream = new JPDFStream(buffer, compressionCode, m_iWidth, m_iHeight);
				output = stream.encode();
			} else if ((compressionCode != JPDFConstants.JPEG_COMPRESSION) && (bitDepth != 24)) {
				stream = new JPDFStream(imgData, compressionCode, m_iWidth, m_iHeight);
				output = buffer;
					} else {
						// The JPEG or 24-bit path declares 8 bits per component.
						bitDepth = 8;
						stream = new JPDFStream(m_Image, compressionCode);
				output = buffer;
					}
		} else {
			output = buffer;
		}
		// Length is taken from the bytes actually written, so it matches whichever buffer was
		// chosen above.
		ximg = "/ColorSpace " + ColorSpace + "/BitsPerComponent " + bitDepth + "\n/Length " + output.length
				+ "\n/Filter " + filter;

				String decode = JPDFConstants.getDecodeParams(compressionCode, m_iWidth, m_iHeight);
		ximg += decode + "\n>>\n" + "stream\n";
				m_Output.write(ximg);
		m_Output.write(output);
		m_Output.write("\nendstream\nendobj\n");
		// Palette numbering, the content stream and the resource entry follow the same steps as
		// the branch above.
		if (isColorModel) {
			m_iObjectsWriten += writeColorModel(currentID, colorModel);
				}
		currentID = m_iXObjectID + m_iObjectsWriten;
		cref = new JPDFXReference(currentID, m_Output.getOffset());
		m_XRefTable.add(cref);
		m_iObjectsWriten++;
		// Contents generation
		// y must be reversed
		m_sContentString = "q\n" + m_iWidth + " 0 0 " + m_iHeight + " " + m_iXLoc + " "
				+ (m_iPageHeight - m_iYLoc - m_iHeight) + " cm\n" + "/Im" + m_iXObjectID + " Do\nQ\n";
		stream = new JPDFStream(m_sContentString, JPDFConstants.FLATE_COMPRESSION);
		output = stream.encode();
		m_sContentString = currentID + " 0 obj\n<<\n/Length " + output.length + "\n" + "/Filter /FlateDecode\n>>\n"
				+ "stream\n";
		m_Output.write(m_sContentString);
		m_Output.write(output);
		m_Output.write("\nendstream\nendobj\n");
		m_sContentString = currentID + " 0 R\n";
		// Resource generation
		m_sResourceString = "/Im" + m_iXObjectID + " " + m_iXObjectID + " 0 R\n";
			return m_iObjectsWriten;
		}	
	}
	
	@Override
	public String getContentString() {
		return m_sContentString;
	}

	@Override
	public int getObjectType() {
		return m_iObjectType;
	}

	@Override
	public int getResourceID() {
		return m_iXObjectID;
	}

	@Override
	public String getResourceString() {
		return m_sResourceString;
	}

	@Override
	public Rectangle getBounds() {
		return new Rectangle(m_iXLoc, m_iYLoc, m_iWidth, m_iHeight);
	}

	@Override
	public void setXRefTable(JPDFXRefTable table) {
		m_XRefTable = table;
	}

	@Override
	public void setOutputStream(JPDFOutputStream output) {
		m_Output = output;
	}

	@Override
	public void setDimension(Dimension d) {
		m_iPageWidth = d.width;
		m_iPageHeight = d.height;
	}

	/**
	 * Switches write to the page-data branch, so it must precede write. The image size comes from
	 * the page, and buffer comes from compData for file type 3 or ImageBuffer for file type 2;
	 * other file types keep the previous buffer.
	 */
	public void setPageData(Object page) {
		pageObj = (Page) page;
		int filetype =pageObj.nFileType;
		m_iWidth = pageObj.ImageWidth;
		m_iHeight = pageObj.ImageHeight;
		if (filetype == 3)
				buffer = pageObj.compData;
				else  if(filetype==2){
					buffer=pageObj.ImageBuffer;
				}
				
	}
	
	/**
	 * Builds a gray palette for 1-, 4- or 8-bit page data and returns null for any other depth.
	 * The arrays are sized 2^(IFD bits per pixel), which equals bitDepth when called from write.
	 * Each |= into a freshly zeroed array acts as plain assignment.
	 */
	public IndexColorModel getColorModel(int bitDepth) {
		IndexColorModel cm = null;
		byte[] red = new byte[(int) Math.pow(2, pageObj.m_Ifd.nBitsPerPixel)];
		byte[] green = new byte[(int) Math.pow(2, pageObj.m_Ifd.nBitsPerPixel)];
		byte[] blue = new byte[(int) Math.pow(2, pageObj.m_Ifd.nBitsPerPixel)];
		switch (bitDepth) {
		case 1:
			// For 1-bit data, white comes first (index 0 is 0xFF) when IFD compression is 1 with
			// photometric 0, or another compression with a non-zero photometric; the other two
			// cases put black first.
			if (pageObj.m_Ifd.nCompression == 1) {
				if (pageObj.nPhotometric == 0) {
					int cl=0xFF;
					for (int j = 0; j < 2; j++) {
						red[j] |= (cl);
						green[j] |= (cl);
						blue[j] |= (cl);
						cl=cl-0xFF;
					}
				} else {
					int cl=0x00;
					for (int j = 0; j < 2; j++) {
						
						red[j] |= (cl);
						green[j] |= (cl);
						blue[j] |= (cl);
						cl=cl+0xFF;
					}
				}
				}
			else {
					
					if (pageObj.nPhotometric == 0) {
						int cl=0x00;
						for (int j = 0; j < 2; j++) {
							
							red[j] |= (cl);
							green[j] |= (cl);
							blue[j] |= (cl);
							cl=cl+0xFF;
						} 
					} 
					else {
						int cl=0xFF;
						
						for (int j = 0; j < 2; j++) {
							red[j] |= (cl);
							green[j] |= (cl);
							blue[j] |= (cl);
							cl=cl-0xFF;
							}
						}
					}
			cm = new IndexColorModel(1, 2, red, green, blue);
			return cm;
		case 4:
					// For 4-bit data, cl steps 0x00, 0x10 up to 0xF0; ~cl stored as a byte gives a
					// falling ramp FF, EF down to 0F, while plain cl gives a rising ramp 00 up to
					// F0. Compression 1 with photometric 0, or another compression with
					// photometric 1, falls. With another compression and a photometric other than
					// 0 or 1, all 16 entries stay black.
					if (pageObj.m_Ifd.nCompression == 1) {
						if (pageObj.nPhotometric == 0) {
							int cl=0x00;
							for (byte j = 0; j < 16; j++) {
								      
									red[j] |= (~cl);
									green[j] |= (~cl);
									blue[j] |= (~cl);
									cl=cl+0x10;
								}
							} else {
								int cl=0x00;
								for (byte j = 0; j < 16; j++) {
									red[j] |= (cl);
									green[j] |= (cl);
									blue[j] |= (cl);
									cl=cl+0x10;
								}
							}
						}
					else {
								if (pageObj.nPhotometric == 0) {
									int cl=0x00;
									for (byte j = 0; j < 16; j++) {
										red[j] |= (cl);
										green[j] |= (cl);
										blue[j] |= (cl);
										cl=cl+0x10;
									}
								} else if (pageObj.nPhotometric == 1) {
									int cl=0x00;
									for (byte j = 0; j < 16; j++) {
										red[j] |= (~cl);
										green[j] |= (~cl);
										blue[j] |= (~cl);
										cl=cl+0x10;
									}
								}
							
					
				}
				cm = new IndexColorModel(4, 16, red, green, blue);
				return cm;
				case 8:
				// For 8-bit data, index j maps to gray level j, from 0 through 255; the compound
				// assignment narrows j to a byte.
				for (int j = 0; j < 256; j++) {
					        red[j] |= (j);
							green[j] |= (j);
							blue[j] |= (j);
							}
				cm = new IndexColorModel(8, 256, red, green, blue);
					return cm;
				default: return cm;
	}
}
}
