package com.lanlelio.docs.rtf;

import java.awt.Image;

public interface ImageProvider {

	/** Sets the picture type for the ImageProvider to decide upon. */
	public void setFileType(String s);

	/** Generates an image for the resource contained in stream. */
	public Image getImage(byte[] b);

}
