package com.lanlelio.viewer.mstech;

interface jbg_buf extends Constants {

	final byte[] d = new byte[JBG_BUFSIZE];
	final int len = 0;
	/* points to next buf, and prev. */
	final jbg_buf[] next = null;
	final jbg_buf[] previous = null;
	final jbg_buf[] last = null;
	final jbg_buf[][] free_list = null;

}
