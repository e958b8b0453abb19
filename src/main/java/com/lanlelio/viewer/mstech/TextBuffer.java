/*
 * Holds a StringBuffer with a filled flag and a length count, starting empty.
 */
package com.lanlelio.viewer.mstech;

class TextBuffer {
	StringBuffer sb = new StringBuffer();
	boolean filled = false;
	int len = 0;

	TextBuffer() {

	}
}
