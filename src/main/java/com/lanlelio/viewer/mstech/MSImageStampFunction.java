/*
 * Wraps the buffer in a stream, loads it through MSTechDocumentEngine as file type 1, loads a page
 * from that document and asks the engine for that page's image, passing the invert flag through.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

// Builds an image from image data held in a byte array.
public class MSImageStampFunction{
	
	MSImageStampFunction(){
	}
	
	// returns this instance
	MSImageStampFunction MSImageStampFunction(){
		return this;		
	}
	
	public static Image retImage(byte Buffer[],Rectangle rect,boolean invert){
		MSTechDocumentEngine cmb  = new MSTechDocumentEngine();
		Image image=null;
		int 	nFileType = 1  ;  
		
		InputStream in = new ByteArrayInputStream(Buffer);
		
		Document doc = null;
		byte[] Header = new byte[10];
			try {
				     // Every Exception or Throwable from loading or rendering is swallowed, so on
				     // failure the caller gets null and must check for it.
				     doc = (Document)cmb.loadDocument(in,nFileType,"abc",null,null);
				     Page page = (Page)cmb.loadPage(doc, nFileType);
					 image = cmb.getPageImage(page, 0,1.0,false,invert,false);
					
					
 				} catch(Exception e) {
					
				} catch(Throwable e) {	
				}
		return image;
	} 
}
