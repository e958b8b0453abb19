package com.lanlelio.viewer.msannotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MSTextTest
{
	/** A zoom change keeps the text's font height through the filled text metrics. */
	@Test
	void zoomKeepsFontHeight()
	{
		MSText text = new MSText();
		text.m_lfFont = new LOGFONT();
		text.m_lfActualFont = new LOGFONT();
		text.m_lfActualFont.lfHeight = 48;
		text.m_fZoomFactor = 1.5F;
		text.UpdateFontChange();
		assertEquals(72, text.m_lfFont.lfHeight);
		assertEquals(48, text.m_lfActualFont.lfHeight);
	}

	/** With the default font, whose fields share one object, two updates at zoom 1.5 give the zoomed font once. */
	@Test
	void zoomOfSharedDefaultFontScalesItOnce()
	{
		MSText text = new MSText();
		text.AssignDefaults(6);
		text.m_fZoomFactor = 1.5F;
		text.UpdateFontChange();
		text.UpdateFontChange();
		assertEquals(72, text.m_lfFont.lfHeight);
		assertEquals(35, text.m_lfFont.lfWidth);
		assertEquals(48, text.m_lfActualFont.lfHeight);
	}

	/** Zooming a text that took the defaults leaves the shared default font's height as it was. */
	@Test
	void zoomLeavesTheDefaultFontAlone()
	{
		MSText text = new MSText();
		text.AssignDefaults(6);
		text.m_fZoomFactor = 0.3F;
		text.UpdateFontChange();
		assertEquals(48, MSText.m_lfDefaultFont.lfHeight);
	}

	/** A text made after the default font was changed takes the changed default. */
	@Test
	void newTextKeepsTheChangedDefaultFont()
	{
		new MSText();
		MSText.m_lfDefaultFont.lfHeight = 30;
		MSText text = new MSText();
		text.AssignDefaults(6);
		MSText.m_lfDefaultFont.lfHeight = 48;
		assertEquals(30, text.m_lfActualFont.lfHeight);
	}

	/** A text that took the defaults is filled with the default fill colour. */
	@Test
	void defaultsGiveTheDefaultFillColor()
	{
		MSText text = new MSText();
		text.AssignDefaults(6);
		assertEquals(MSText.m_nDefaultFillColor, text.getFillColor());
	}

	/** A text that took the defaults is drawn and saved in the default text colour; a loaded text reports its own colour. */
	@Test
	void textColorIsTheDrawnAndSavedColor()
	{
		MSText text = new MSText();
		text.AssignDefaults(6);
		assertEquals(MSText.m_nDefaultTextColor, text.getBorderColor());
		ANNOTATIONVALUES v = new ANNOTATIONVALUES();
		v.lfFont.lfFaceName = "Dialog";
		v.nBorderColor = 0x563412;
		text.SetAll(v);
		int[] colors = new int[1];
		text.GetAllColors(colors);
		assertEquals(0x123456, colors[0]);
	}

	/** A text loaded with its own bold font gets that font's size and weight. */
	@Test
	void loadedTextGetsItsOwnFont()
	{
		ANNOTATIONVALUES v = new ANNOTATIONVALUES();
		v.lfFont.lfFaceName = "Dialog";
		v.lfFont.lfHeight = 20;
		v.lfFont.lfWeight = 700;
		MSText text = new MSText();
		text.SetAll(v);
		assertEquals(20, text.m_hFont.getSize());
		assertTrue(text.m_hFont.isBold());
	}

	/** A new zoom given to SetAnnWndPos after an earlier call rescales the window font. */
	@Test
	void newZoomRescalesTheWindowFont()
	{
		MSText text = new MSText();
		text.AssignDefaults(6);
		text.CreateNewAttribs(0, 0, 100, 50, 300, 120, 1f);
		text.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 2f);
		assertEquals(96, text.m_lfFont.lfHeight);
	}

	/** A copy of a new text is zoomed with its own font and lines, and leaves the original's font alone. */
	@Test
	void copyIsZoomedWithItsOwnFontAndLines()
	{
		MSText text = new MSText();
		text.AssignDefaults(6);
		text.CreateNewAttribs(0, 0, 100, 50, 300, 120, 1f);
		MSText copy = (MSText)text.clone();
		copy.SetAnnWndPos(0, 0, 0, 0, 0, 0, false, 2f);
		assertEquals(96, copy.m_lfFont.lfHeight);
		assertEquals(0, copy.GetTotChars());
		assertEquals(48, text.m_lfFont.lfHeight);
	}

	/** A point inside the text's window box hits the text and gets the box back. */
	@Test
	void pointInsideTheBoxHitsTheText()
	{
		MSText text = new MSText();
		text.AssignDefaults(6);
		text.CreateNewAttribs(0, 0, 100, 50, 300, 120, 1f);
		MSPOINT point = new MSPOINT();
		point.x = 150;
		point.y = 80;
		MSRECT box = new MSRECT();
		assertTrue(text.IsOnOverlay(point, box, 6));
		assertEquals(300, box.right);
	}
}
