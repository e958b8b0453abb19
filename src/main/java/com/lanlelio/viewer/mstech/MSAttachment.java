/*
 * Holds an attachment as an annotation with type code 17: a name and a raw byte array, which the
 * setters replace and the getters return as stored. Every drawing getter returns null, zero, false
 * or an empty string, so the attachment has no rectangle, colours, font, pen points or text.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

public class MSAttachment extends MSAnnotation {
	
	private String name;
	private byte data[];
	private MSAttachment next;
	
	public MSAttachment(String name, byte data[]) {
		m_nType = 17;
		this.name = name;
		this.data = data;
	}
	public void setName(String name){
		 this.name = name;
	}
	
	public void setData(byte data[]){
		 
		this.data = data;
	}
	
	public Rectangle getRectangle() {
		return null;
	}

	public int getBorderColor() {
		return 0;
	}
	
	public int getFillColor() {
		return 0;	
	}
	
	public boolean isTransparent() {
		return false;
	}
	
	public Font getFont() {
		return null;
	}

	public Vector getPenPoints() {
		return null;
	}

	public String getText() {
		return "";
	}

	public int getAngle() {
		return 0;
	}
	
	public int getBorderWidth() {
		return 0;
	}
	
	public String getName() {
		return name;
	}
	
	public byte []getData() {
		return data;
	}
	
	/**
	 * Only stores the given attachment in next; nothing shown here reads it back.
	 */
	public void setNext(MSAttachment att) {
		next = att;
	}
}
