/*
 * Collects the drawable objects of one PDF page and writes them, followed by the page dictionary,
 * into the shared output stream while recording cross-reference offsets. The cross-reference table
 * and output stream must be set before objects are added, because addObject copies the current
 * ones into each object. write then sizes the page, numbers and writes each object after the
 * page's own number, and gathers their content references and font or image resources. It then
 * emits the /Page object and returns how many object numbers the page used.
 */
package com.lanlelio.viewer.mspdf.structure;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.util.JPDFConstants;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mstech.MSAnnotation;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

public class JPDFPage 
{
    MSAnnotation annStream=null; 
	
	
	
	int m_iRotation =0;
	//Important objects
    private Vector      m_PDFObjects;
    private int         m_iObjectsWritten;
    private int         m_iStartingObjNumber;
    public int          m_iWidth,m_iHeight;
    private int         m_iInternalWidth,m_iInternalHeight;
    
    private String      m_sContentString,m_sFontResourceString,m_sXResourceString;
    private int[]       m_ResourceUsed;
    /**
     * When true, the given width and height are kept unless ignoreUserMode(true) was called;
     * calculateDimensions also sets it once it sees a string object.
     */
    private boolean     m_isFixedMode;
    
    public JPDFXRefTable    m_XRefTable;
    public JPDFOutputStream m_Output;
    private int         m_iPagesNodeID;
    private int         m_iProcSetID;
    
    private boolean m_isIgnoreUserMode;
    
    private int m_iObjectNum;
    private JPDFPage    m_Parent;
    
    private Hashtable m_ResourceIDs;
    
    private int m_iXLoc,m_iYLoc;
    
    private boolean m_isPageTextOnly = false;
    private boolean m_isPageSingleImageOnly = false;
    
    private String  m_sResourceString;
    
    public JPDFPage(int width,int height,boolean isFixedMode,int PagesNode)
    {
        // The /ProcSet entry of every page written by this class refers to object 3.
        m_iProcSetID = 3;
        m_iWidth=width;
        m_iHeight = height;
        m_isFixedMode = isFixedMode;
		m_iPagesNodeID = PagesNode;
		
        m_PDFObjects = new Vector();
        m_sFontResourceString = "";
        m_sContentString = "";
        m_sXResourceString = "";
    }
    
    /**
     * The object receives whatever table and stream the page holds at this moment, so setXRefTable
     * and setOutputStream must come before the first addObject.
     */
    public void addObject(JPDFObject object)
    {
        m_PDFObjects.add(object);
        object.setXRefTable(m_XRefTable);
        object.setOutputStream(m_Output);
        
    }
    
    public void setAnnotationStream(MSAnnotation ann) {

    	this.annStream = ann;
    }
    
    public void setRotation(int rotation) {

    	// Takes quarter turns and stores degrees for /Rotate, so 3 becomes 270.
    	this.m_iRotation = rotation*90;
    }
    public int getRotation() {

    	return this.m_iRotation;
    }
    
    
    
    
    /**
     * Numbers child objects from StartObjectID+1 upward and keeps StartObjectID for the page
     * dictionary itself. With StartObjectID 10 and two children that each use one number, they
     * become 11 and 12, the counter ends at 3, and 3 is returned.
     */
    public int write(int StartObjectID) throws Exception,Throwable
    {
 
    	calculateDimensions();
        Dimension dim = new Dimension(m_iWidth,m_iHeight);
 
        
        m_iStartingObjNumber = StartObjectID;
        m_iObjectsWritten = 1;
        
        m_PDFObjects.trimToSize();
        int length = m_PDFObjects.size();
        
        m_ResourceUsed = new int[length];
        
        JPDFObject object = null;
        
        int objectType = 0;
        
        for(int i=0;i<length;i++)
        {
            object = (JPDFObject) m_PDFObjects.elementAt(i);
            
            // Each object receives the final page size before it writes, so lines and strings flip
            // their y values against the height chosen by calculateDimensions.
            object.setDimension(dim);
            
            objectType = object.getObjectType();
            object.getBounds();
            
            
            
            m_iObjectsWritten += object.write(m_iObjectsWritten+m_iStartingObjNumber);
             
            m_sContentString += object.getContentString();

            m_ResourceUsed[i] = object.getResourceID();
            
            String temp = null;

            switch(objectType)
            {

            case JPDFConstants.PDF_IMAGE_OBJECT://Image
            	m_sXResourceString += object.getResourceString();
            	break;

            case JPDFConstants.PDF_STRING_OBJECT:
            
            	temp = object.getResourceString();
            
            	// A font entry is appended only when its exact text is not already present, so
            	// several strings sharing one font produce a single entry.
            	if(m_sFontResourceString.equals(""))
            	{
            		m_sFontResourceString = temp;
            	}
            	else
            	{
            		if(m_sFontResourceString.indexOf(temp) == -1)
            		{
            			m_sFontResourceString += temp;
            		}
            	}

            	break;
            }
        }
        
        // The page object's offset is taken after all children are written, since they come before
        // it in the output.
        JPDFXReference cref = new JPDFXReference(StartObjectID,m_Output.getOffset());
        m_XRefTable.add(cref);
        
        
        String page = StartObjectID+" 0 obj\n"+
              "<<\n"+
              "/Type /Page\n"+
              "/Parent "+m_iPagesNodeID+" 0 R\n"
              ;
        
        page += "/MediaBox [0 0 "+m_iWidth+" "+m_iHeight+"]\n";
        
        page += "/Contents\n[\n"+
                m_sContentString+
                "]\n"
                ;
        
        page+="/Rotate "+m_iRotation+"\n";
        // Refers to the first number after this page's objects, which is 13 in the example above;
        // the annotation object itself is not written here.
        if(annStream!=null) {
        	page+="/Annots "+(StartObjectID+m_iObjectsWritten)+" 0 R\n";
        }
        
        page += "/Resources\n"+
                "<<\n"+
                "/ProcSet "+m_iProcSetID+" 0 R\n"+
                "/XObject\n<<\n"+
                m_sXResourceString+//Image Resources
                ">>\n"
                ;
        
        if(!m_sFontResourceString.equals("") && m_sFontResourceString != null)
        {
            page += "/Font\n<<\n"+
                    m_sFontResourceString+//Font Resources
                    ">>\n"
                    ;
        }
               
        page += ">>\n"+
                ">>\n"+
                "endobj\n"
        ;
        
        m_Output.write(page);
        
        return m_iObjectsWritten;
    }
    
    /**
     * Outside fixed mode, grows the page to fit each image, repeating its left and top offset on
     * the right and bottom: an image at x=50 of width 500 needs width 600. The size never shrinks,
     * because the internal size starts at the current one. Any string object switches the page to
     * fixed mode, so the fitted size is applied only when no string is present or user mode is
     * ignored. Image objects must return non-null bounds.
     */
    private void calculateDimensions()
    {

        m_iInternalWidth = m_iWidth;
        m_iInternalHeight = m_iHeight;
        
        if(m_isFixedMode && !m_isIgnoreUserMode)
            return;
        
        int length = m_PDFObjects.size();
        JPDFObject obj;
        Rectangle r = null;
        
        
        
        for(int i=0;i<length;i++)
        {
            obj = (JPDFObject) m_PDFObjects.elementAt(i);
            
            if(obj.getObjectType() == JPDFConstants.PDF_IMAGE_OBJECT)
            {
                r = obj.getBounds();
                int width = (r.width+2*r.x);
                int height = (r.height+2*r.y);
                
                
                if(m_iInternalWidth < width)
                    m_iInternalWidth = width;
                
                if(m_iInternalHeight < height)
                    m_iInternalHeight = height;
            }
            
            
            
            if(obj.getObjectType() == JPDFConstants.PDF_STRING_OBJECT)
            {
                m_isFixedMode = true;
            }
            
        }//End of for
        
        if(!m_isFixedMode || m_isIgnoreUserMode )
        {
            this.m_iWidth = m_iInternalWidth;
            this.m_iHeight = m_iInternalHeight;
        }
        
    }

    public void setXRefTable(JPDFXRefTable table) 
    {
        m_XRefTable = table;
    }

    public void setOutputStream(JPDFOutputStream output) 
    {
        m_Output = output;
    }
    
    private Vector m_Images;
    private Hashtable m_Fonts;


    public Dimension getDimension() 
    {
        return new Dimension(m_iWidth,m_iHeight);
    }
    
    public void setDimension(Dimension d)
    {
    	m_iWidth = d.width;
    	m_iHeight = d.height;
    }
    
    /**
     * Passing true makes calculateDimensions fit images and apply the result even in fixed mode.
     */
    public void ignoreUserMode(boolean ignore) 
    {
     
        this.m_isIgnoreUserMode = ignore;
     
    }
}//End of class
