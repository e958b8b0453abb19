/*
 * Public flags and counters with no behavior of their own; meaning comes from code that sets them.
 */
package com.lanlelio.viewer.msannotation;

public class M_Object {

	public boolean	m_noteof;
	public boolean	m_PacketsFreed;
	public boolean  m_isCon;
	public boolean	m_isvalue;
	public long	m_value;
	public boolean	m_term;
	public boolean	m_TotPagesGot;
	public boolean	m_PagesTillNow;
	public boolean	jpeg;
	public int		m_Pages;
}
