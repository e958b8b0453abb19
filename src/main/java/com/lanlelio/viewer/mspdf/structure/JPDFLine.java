/*
 * Represents one straight stroked line on a PDF page. It is either built from coordinates and
 * written as a compressed content-stream object, or parsed from content-stream text by read and
 * then drawn with AWT. JPDFPage supplies the cross-reference table and output stream through
 * addObject, and the page height through setDimension, before calling write. write returns how
 * many object numbers it consumed. getContentString then yields the indirect reference that the
 * page puts in its /Contents array.
 */
package com.lanlelio.viewer.mspdf.structure;

import com.lanlelio.viewer.mspdf.codec.JPDFStream;
import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.util.JPDFConstants;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class JPDFLine implements JPDFObject {
    
    private int m_iXStart,m_iYStart,m_iXEnd,m_iYEnd;
    private int m_iStartingObj;
    private int m_iParentWidth,m_iParentHeight;
    private JPDFXRefTable m_XRefTable;
    private JPDFOutputStream m_Output;
    private String m_sContentString;
    
    /**
     * Set only by read when it meets a standalone S operator; draw paints nothing until then.
     */
    private boolean canStrokeLine;
    
    public JPDFLine(int x1,int y1,int x2,int y2)
    {
        m_iXStart = x1;
        m_iYStart = y1;
        m_iXEnd = x2;
        m_iYEnd = y2;
    }
    
    /**
     * Used for parsing: the coordinates stay zero until read finds the m and l operators in this
     * text.
     */
    public JPDFLine(String contents)
    {
        m_sContentString = contents;
    }
    
    /**
     * Scans characters left to right, and sindex marks where the current operand segment began, so
     * each operator parses the text between the previous operator and itself. For "10 20 m 30 40 l
     * S rest" the m gives start (10,20), the segment " 30 40 l" gives end (30,40), and S stops the
     * scan and returns " rest". If no S is found the scan reaches the end and null is returned.
     */
    public String read()
    {
        
        if(m_sContentString == null)
        {
            return null;
        }
        
        int contentSize = m_sContentString.length();
        
        int sindex = 0,index=0;
        
        char c = ' ';
        
        while(index < contentSize)
        {
            c = m_sContentString.charAt(index++);
            
            if(c == 'm')
            {
                boolean validOP = false;
                
                // An m counts as an operator only with a space before it and a space, CR or LF
                // after it, so an m inside a longer token is ignored.
                if(index >= 2 && m_sContentString.charAt(index-2) == ' ')
                {
                    if(  m_sContentString.charAt(index) == ' ' ||
                         m_sContentString.charAt(index) == '\r'||
                         m_sContentString.charAt(index) == '\n')
                    {
                        validOP = true;
                    }
                }
                
                if(validOP)
                {
                    getMoveCPointTag(sindex, index);
                    sindex = index;
                }
            }
            
            else if(c == 'l')
            {
                boolean validOP = false;
                
                if(index >= 2 && m_sContentString.charAt(index-2) == ' ')
                {
                    if(  m_sContentString.charAt(index) == ' ' ||
                         m_sContentString.charAt(index) == '\r'||
                         m_sContentString.charAt(index) == '\n')
                    {
                        validOP = true;
                    }
                }
                
                if(validOP)
                {
                    getLineTag(sindex, index);
                    sindex = index;
                }
            }
            
            else if(c == 'S')
            {
                // Unlike m and l, S may be the last character; index >= contentSize is tested
                // first so charAt is never called past the end.
                if(index >= contentSize ||
                   m_sContentString.charAt(index) == ' '||
                   m_sContentString.charAt(index) == '\n'|| 
                   m_sContentString.charAt(index) == '\r')
                {

                    canStrokeLine = true;
                    break;
                }
            }
            
        }
        
        if(index < contentSize)
        {
            
            // Returns the text after the S, starting with the whitespace that followed it, so the
            // caller can continue parsing from there.
            return m_sContentString.substring(index);
        }
        
        return null;
    }

    /**
     * Splits the segment on spaces and takes its first two tokens as the start point; a segment
     * with fewer than two tokens makes nextToken throw NoSuchElementException.
     */
    private void getMoveCPointTag(int index,int eindex)
    {
        String contents = m_sContentString.substring(index, eindex);
        StringTokenizer st = new StringTokenizer(contents," ",false);
        
        m_iXStart = JPDFConstants.getIntNumber(st.nextToken());
                    
        m_iYStart = JPDFConstants.getIntNumber(st.nextToken());
         
    }
    
    private void getLineTag(int index,int eindex)
    {
                    
        String contents = m_sContentString.substring(index, eindex);
        StringTokenizer st = new StringTokenizer(contents," ",false);
        
        m_iXEnd = JPDFConstants.getIntNumber(st.nextToken());
                    
        m_iYEnd = JPDFConstants.getIntNumber(st.nextToken());
        
    }
    
    /**
     * Flips both y values about the parent height because PDF user space grows upward: with height
     * 1100, start (10,100) becomes "10 1000 m". The height is 0 unless setDimension ran first.
     */
    public int write(int objNum) throws Exception,Throwable {
        m_iStartingObj = objNum;
        
        String line = m_iXStart
                       +" "+
                       (m_iParentHeight - m_iYStart)
                       +" m\n"+
                       m_iXEnd+
                       " "+
                       (m_iParentHeight - m_iYEnd)+
                       " l\n"+
                       "S"
                       ;
        
        JPDFStream stream = new JPDFStream(line,JPDFConstants.FLATE_COMPRESSION);
        byte []output = stream.encode();
        
        // The offset is read before the object header is written, so the cross-reference entry
        // points at the start of "N 0 obj".
        m_XRefTable.add(new JPDFXReference(m_iStartingObj, m_Output.getOffset()));
        
        line = m_iStartingObj+" 0 obj\n"
            	+"<<\n"
                + "/Length "+(output.length + 1)+"\n"
            	+"/Filter /FlateDecode\n"
            	+">>\n"
            	+"stream\n"
            	;
        
        m_Output.write(line);
        m_Output.write(output);
        m_Output.write("\nendstream\nendobj\n");
        
        // One object number used; JPDFPage adds this to its running count to number the next
        // object.
        return 1;
    }

    public String getContentString() {
        return m_iStartingObj+" 0 R\n";
    }

    public int getObjectType() {
        return JPDFConstants.PDF_LINE_OBJECT;
    }

    public int getResourceID() {
        return m_iStartingObj;
    }

    public String getResourceString() {
        return "";
    }
    
    /**
     * JPDFPage reads bounds only from image objects, so null is returned here.
     */
    public Rectangle getBounds()
    {
        return null;
    }

    public void setXRefTable(JPDFXRefTable table) {
        m_XRefTable = table;
    }

    public void setOutputStream(JPDFOutputStream output) {
        m_Output = output;
    }

    public void setDimension(Dimension dimension) {
        m_iParentWidth = dimension.width;
        m_iParentHeight = dimension.height;
    }
    
    /**
     * Draws in screen space by subtracting each y from imgHeight. It returns the end point in the
     * unflipped parsed coordinates so the caller can continue drawing from it.
     */
    public Point draw(Graphics g,Point p,int imgHeight)
    {

        if(!canStrokeLine)
        {
            return p;
        }
        
        g.setColor(Color.black);
        
        g.drawLine(m_iXStart, imgHeight-m_iYStart, m_iXEnd, imgHeight-m_iYEnd);
        return new Point(m_iXEnd,m_iYEnd);
    }

}
