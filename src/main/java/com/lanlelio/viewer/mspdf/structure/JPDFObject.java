package com.lanlelio.viewer.mspdf.structure;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * This interface must be implemented by any object which is to be written in a PDF file
 * 
 */
public interface JPDFObject {
    
    /**
     * Receives the first free object number and returns how many numbers it used. JPDFPage adds
     * that count to its running total.
     */
    public int write(int ObjectID) throws Exception,Throwable;
    public String getContentString();
    public int getObjectType();
    public int getResourceID();
    public String getResourceString();
    public Rectangle getBounds();
    /**
     * The table and stream must be set before write(). JPDFPage sets both in addObject.
     */
    public void setXRefTable(JPDFXRefTable table);
    public void setOutputStream(JPDFOutputStream output);
    public void setDimension(Dimension dimension);
}
