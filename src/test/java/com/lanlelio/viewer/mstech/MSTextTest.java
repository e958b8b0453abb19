package com.lanlelio.viewer.mstech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MSTextTest
{
	/**
	 * A zoom change keeps the text's font height: the text metrics carry the zoomed height back
	 * (they were left empty, so the height became 0).
	 */
	@Test
	void zoomKeepsFontHeight()
	{
		MSText text = new MSText();
		LOGFONT font = new LOGFONT();
		font.lfHeight = 48;
		font.lfWidth = 23;
		text.m_lfFont = text.m_lfActualFont = font;     // one object, as SetAll shares it
		text.m_fZoomFactor = 1.5F;
		text.UpdateFontChange();
		assertEquals(48, text.m_lfActualFont.lfHeight);
	}

	/** A new zoom given to SetAnnWndPos after an earlier call rescales the window font. */
	@Test
	void newZoomRescalesTheWindowFont()
	{
		MSText text = new MSText();
		text.AssignDefaults(14);
		text.CreateNewAttribs(0, 0, 100, 50, 300, 120, 1f);
		text.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 2f);
		assertEquals(96, text.m_lfFont.lfHeight);
	}

	/** A line fewer in characters but wider in pixels than another is drawn whole. */
	@Test
	void widestLineIsDrawnWhole()
	{
		Font serif = new Font("DejaVu Serif", Font.PLAIN, 20);
		assertEquals(ink(serif, "iiiiiii", 0, 0) + ink(serif, "MMMMM", 0, 0), ink(serif, "iiiiiii\nMMMMM", 0, 0));
	}

	/** On an image of unequal resolutions the text keeps its font: bold stays bold. */
	@Test
	void unequalResolutionsKeepTheFont()
	{
		Font bold = new Font("DejaVu Serif", Font.BOLD, 20);
		assertTrue(ink(bold, "MMMMM", 100, 200) > ink(bold.deriveFont(Font.PLAIN), "MMMMM", 100, 200));
	}

	/** A text that took the defaults is drawn in the default text colour. */
	@Test
	void defaultsDrawTheTextInTheDefaultColor()
	{
		MSText text = new MSText();
		text.AssignDefaults(14);
		text.annotationFont = new Font("DejaVu Serif", Font.BOLD, 20);
		text.textLine = "MMMMM";
		BufferedImage page = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		text.Draw(page, page.getGraphics(), 1.0, 0, 300, 100, false, false);
		int n = 0;
		for (int x = 0; x < 300; x++)
			if ((page.getRGB(x, 10) & 0xffffff) == MSText.m_nDefaultTextColor)
				n++;
		assertTrue(n > 0);
	}

	/** Dark pixels of a white page with the text drawn on it, black on white. */
	static int ink(Font font, String line, int xRes, int yRes)
	{
		MSText text = new MSText();
		text.annotationFont = font;
		text.textLine = line;
		text.fillColor = 0xffffff;
		text.xRes = xRes;
		text.yRes = yRes;
		BufferedImage page = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 300, 100);
		text.Draw(page, g, 1.0, 0, 300, 100, false, false);
		int n = 0;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 300; x++)
				if ((page.getRGB(x, y) & 0xff) < 128)
					n++;
		return n;
	}
}
