/*
 * Holds a single buffered image field, which starts out null.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;

public class FORMATTRIBS {

	BufferedImage m_FormImg;
	FORMATTRIBS()
	{
		m_FormImg = null;
	}

}
