/*
 * Plain holder of public flags and counters with no behaviour; threads sharing it must synchronize
 * themselves.
 */
package com.lanlelio.viewer.mstech;

public class M_Object {

	public boolean m_noteof;
	public int m_Pages;
	public boolean m_PagesTillNow;
	public boolean jpeg,isJpegException;
	Throwable jpegException;
	public boolean m_isvalue;
	public long m_value;
	public boolean m_isCon;
	public boolean m_PacketsFreed,m_term,m_TotPagesGot;

}
