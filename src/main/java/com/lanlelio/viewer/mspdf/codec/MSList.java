/*
 * Bucket of LZWCompression's table, holding the head of one Dictionary list.
 */
package com.lanlelio.viewer.mspdf.codec;

class MSList {
	public Dictionary list = null;
	public MSList(){
		super();
	}
}
