package com.lanlelio.docs.rtf;

import java.awt.Image;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

class MSImageProvider implements ImageProvider {

	String picType;

	@Override
	public void setFileType(String s) {
		picType = s;
	}

	/** Generates an image for picData based upon picType */
	@Override
	public Image getImage(byte picData[]) {
		if ("PNG".equals(picType)) {
			/* PNG, decoded at once so that its size is known */
			try {
				return ImageIO.read(new ByteArrayInputStream(picData));
			} catch (Exception exc) {
				return null;
			}

		} else if ("EMF".equals(picType)) {
			return (null);

		} else if (picType == null) {
			return null;
		}

		// Other picture types are not decoded; no image is produced for them.
		try {
			ByteArrayInputStream bins = new ByteArrayInputStream(picData);
			Image img = null;
			bins.mark(bins.available());
			return img;
		} catch (Exception exc) {
			return null;
		}
	}

}
