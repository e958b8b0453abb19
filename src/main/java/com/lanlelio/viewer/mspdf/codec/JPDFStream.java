/*
 * Holds image input in one of three forms (raw bytes, a BufferedImage or a String) together with a
 * compression code, and turns it into a compressed stream body on encode(). encode first checks
 * that the input form fits the code, then dispatches to one private method per filter; these reuse
 * JPDFRLEEncoder, LZWCompression and the CCITT and JPEG encoders. G3, G4 and raw-byte JPEG need
 * width and height, set through the constructors or the setters before encode. Invalid
 * combinations and missing dimensions both yield null rather than an exception.
 */
package com.lanlelio.viewer.mspdf.codec;

import com.lanlelio.viewer.mspdf.util.JPDFConstants;
import com.lanlelio.viewer.mstech.G3_compression;
import com.lanlelio.viewer.mstech.G4__compression;
import com.lanlelio.viewer.mstech.MSJpeg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/*
 * Compresses image data according to PDF filter formats:
 * JPG (DCTDecode), FAX G3 (CCITTFax), FAX G4 (CCITTFax),
 * Flate (Deflate), RLE (run length encoding) and LZW.
 */

public class JPDFStream {

	private byte[] imageData     		     = null;
	private BufferedImage bufferedImage 	 = null;
	private String flate					 = null;
	private int compression                  = -1;
	private int height                       = 0;
	private int width                        = 0;
	/**
	 * -1 means unset; JPEG_Compression replaces it with 24 for raw bytes.
	 */
	private int colorDepth                   = -1;


	public JPDFStream(byte[] imageData, int compression){
		this.imageData = imageData;
		this.compression = compression;
	}

	public JPDFStream(byte[] imageData, int compression,int width,int height){
		this(imageData,compression);
		this.width = width;
		this.height = height;
	}

	public JPDFStream(byte[] imageData, int compression,int width,int height,int colorDepth){
		this(imageData,compression,width,height);
		this.colorDepth = colorDepth;
	}

	public JPDFStream(BufferedImage bufferedImage, int compression){
		this.bufferedImage = bufferedImage;
		this.compression = compression;
	}

	public JPDFStream(String flate, int compression){
		this.flate = flate;
		this.compression = compression;
	}

	/**
	 * Raw bytes accept any of the seven codes, a BufferedImage accepts only JPEG, and a String
	 * accepts only Flate or LZW.
	 */
	private boolean isValidCompression(){
		if(imageData != null && (compression == JPDFConstants.G3_COMPRESSION || compression == JPDFConstants.G4_COMPRESSION || compression == JPDFConstants.RLE8_COMPRESSION || compression == JPDFConstants.JPEG_COMPRESSION || compression == JPDFConstants.LZW_COMPRESSION || compression == JPDFConstants.FLATE_COMPRESSION || compression == JPDFConstants.NO_COMPRESSION) 
				|| (bufferedImage != null && (compression == JPDFConstants.JPEG_COMPRESSION)) || (flate != null && (compression == JPDFConstants.FLATE_COMPRESSION || compression == JPDFConstants.LZW_COMPRESSION))){
			return true;
		}
		return false;
	}

	public byte [] encode() throws java.io.IOException,Throwable{
		if(!isValidCompression()){
			return null;
		}

		switch (compression){
		case JPDFConstants.JPEG_COMPRESSION  : return JPEG_Compression();  // DCT
		case JPDFConstants.G3_COMPRESSION  : return G3_Compression();    // CCITT G3
		case JPDFConstants.G4_COMPRESSION  : return G4_Compression();    // CCITT G4
		case JPDFConstants.RLE8_COMPRESSION  : return RLE8_Compression();  // run length
		case JPDFConstants.FLATE_COMPRESSION  :                             // Flate
		// NO_COMPRESSION falls through to Flate, so its output is still deflated.
		case JPDFConstants.NO_COMPRESSION : return Flate_Compression(); // PNG deflate
		case JPDFConstants.LZW_COMPRESSION  : return LZW_Compression();   // LZW
		}
		return null;
}

	private byte[] LZW_Compression(){
		if(imageData == null && flate != null){
			// The String is converted with the platform default charset, and the result is kept in
			// imageData for later calls.
			imageData = flate.getBytes();
		}
		LZWCompression lzwCompression = new LZWCompression();
		return lzwCompression.compress(imageData);
	}

	private byte [] G3_Compression(){
		// The CCITT encoders need the page size; without it this null passes straight out of
		// encode.
		if(width <= 0 || height <= 0){
			return null;
		}	

		G3_compression g3_Compression = new G3_compression();
		g3_Compression.G3_Compress(height,width,imageData,false,(byte)0);
		return g3_Compression.getBufferData();
		}

	private byte[] G4_Compression(){
		if(width <= 0 || height <= 0){
			return null;
		}	

		G4__compression g4_Compression = new G4__compression();
		g4_Compression.G4_Compress(height,width,imageData,false,(byte)0,true);
		return g4_Compression.getBufferData();
		}

	private byte[] Flate_Compression() throws IOException{
		if(imageData == null && flate != null){
			imageData = flate.getBytes();
		}

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1);
		DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream);
		deflaterOutputStream.write(imageData, 0, imageData.length);
		// close finishes the deflate stream and writes its trailer, so toByteArray must come after
		// it.
		deflaterOutputStream.flush();
		deflaterOutputStream.close();

		return byteArrayOutputStream.toByteArray();
		}

	private byte[] RLE8_Compression(){
		return JPDFRLEEncoder.encode(imageData);
	}

	private byte[] JPEG_Compression() throws IOException,Throwable{
	MSJpeg msJpeg = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1);
		if(bufferedImage != null){
			// ImageIO.write returns false when no registered writer handles the image, and that
			// case is turned into an exception here.
			if(!ImageIO.write(bufferedImage, "JPG", byteArrayOutputStream)){
				throw new IOException("No JPEG writer can encode this image");
			}
		}else {
			if(width <= 0 || height <= 0){
				return null;
			}	

			if(colorDepth == -1){
				colorDepth = 24;
			}	
			// Failures in construction and in writing are both swallowed. A failed constructor
			// leaves msJpeg null, and the exception writePage then raises is caught too, so the
			// method returns whatever bytes were written, possibly an empty array.
			try{
				msJpeg = new MSJpeg(imageData,width, height,colorDepth,false);
			}catch(Exception e){
			}
			try {
				msJpeg.writePage(0, false, 1.0, byteArrayOutputStream);
			} catch (Throwable e) {
			}
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * The setters let callers supply dimensions after using the shorter constructors.
	 */
	public void setHeight(int height){
		this.height = height;
	}

	public int getHeight(){
		return this.height;
	}

	public void setWidth(int width){
		this.width = width;
	}

	public int getWidth(){
		return this.width;
	}

	public void setColorDepth(int colorDepth){
		this.colorDepth = colorDepth;
	}

	public int getColorDepth(){
		return this.colorDepth;
	}
}
