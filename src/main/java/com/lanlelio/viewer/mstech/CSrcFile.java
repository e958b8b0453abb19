package com.lanlelio.viewer.mstech;

public class CSrcFile
{
	/**
	 * Static and mutable, so every document in the JVM shares one set of these resolution values.
	 */
	public static float m_fXScrRes = 81.28f; //Horizontal screen resolution.
	public static float m_fYScrRes = 81.28f; //Vertical screen resolution.
	public static float m_fIncValue = 1f;
	public static float m_fXRes = 0; //Horizontal resolution in DPC.
	public static float m_fYRes = 0; //Vertical resolution in DPC.
	public static float METERTOSCALEFACTOR = 40.98f;
}
