package com.lanlelio.viewer.mstech;

class jbg_dec_state implements Constants {
	int d = 0;
	int dl = 0;
	int xd = 0, yd = 0; /* x,y resolution at level d */
	int planes = 0; /* number of bitplanes */
	int l0 = 0;
	int stripes = 0; /* number of stripes */
	int order = 0;
	int options = 0;
	int mx = 0, my = 0; /* maximum allowed values in AT pixels */
	byte[] dppriv = null;

	int[] ii = new int[3]; /* current line numbers per plane */
	int[][][] lhp = new int[2][][]; /* line buffers (always 2) */
	int[][] tx = null;
	int[][] ty = null; /* AT pixel locations */
	jbg_ardec_state[][] s = null; /* arithmetic decoder state, 1 per plane */
	int[][] reset = null;
	int bie_len = 0;
	int[] buffer = new int[20]; /* buffers BIE headers */
	int buf_len = 0;
	int comment_skip = 0; /* used when skipping ATMOVES or COMMENT */
	int x = 0; /* current x position in line */
	int i = 0; /* number of received lines */

	int at_moves = 0;
	int[] at_line = new int[JBG_ATMOVES_MAX];
	int[] at_tx = new int[JBG_ATMOVES_MAX];
	int[] at_ty = new int[JBG_ATMOVES_MAX];
	long line_h1 = 0;
	long line_h2 = 0;
	long line_h3 = 0;
	long line_l1 = 0;
	long line_l2 = 0;
	long line_l3 = 0;
	int pseudo = 0; /* last pseudo-pixel value */

	int[][] lntp = null;
	long xmax = 0, ymax = 0; /* maximum image size */
	int dmax = 0; /* maximum allowed difference layers */

};
