package com.lanlelio.viewer.mstech;

import java.io.InputStream;
import java.util.Vector;

import net.sf.json.JSONObject;

public class Document
{
//Variables corresponding to document
public String Mimetype;
private String filepath;
/**
 * The default constructor overwrites this with 1; the other constructor keeps 0.
 */
public int nTotPages = 0;
public int nNumParts = 0; //number of Parts to the MO:DCA document
/**
 * These per-part arrays are not allocated by either constructor.
 */
public int[] nTotPagesInFiles; //total pages in the respective Parts
public InputStream[] PartStreams; //input stream corresponding to each Part of document
public Object[] PartObjects;
public int[] nFileType; //document type for each Part
public FileDownLoad[] fileDownLoad; // object of FileDownLoad class
public StreamingFile[] StreamFile; // used for the streaming puprose
public Vector pages;
public InputStream annPartStream; //input stream to hold the annotations for Document
public InputStream annJSONPartStream; //input stream to hold the JSONAnnotations for Document
public JSONObject annJSON = null;
public boolean annPopulated; //flag to check if the annotations are populated. false by default
public MSModca_Ann modca_Ann;
public boolean bAnnStreamPresent;
boolean m_isSelfCreated;
boolean isModified;
boolean sacSelfCreated;
boolean isTiff = false;
public String partEncoding = null;
public String fileName = null;

    public void setFilePath(String filepath)
    {
    	this.filepath = filepath;
    }
    public String getFilePath()
    {
    	return filepath;
    }
    /**
     * Leaves pages null, unlike the other constructor.
     */
    public Document()
    {
    	Mimetype = null;
    	nTotPages = 1;
    	nNumParts = 1;
    }

    /**
     * Leaves Mimetype null and nTotPages at 0, and creates the pages vector.
     */
    public Document(boolean Selfcreate)
    {
    	sacSelfCreated = Selfcreate;
        m_isSelfCreated = Selfcreate;
        nNumParts = 1;
        pages = new Vector();
    }
}
