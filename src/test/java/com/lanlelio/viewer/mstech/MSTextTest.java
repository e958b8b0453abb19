package com.lanlelio.viewer.mstech;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
