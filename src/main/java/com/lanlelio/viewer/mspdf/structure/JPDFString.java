/*
 * Turns one or more lines of text into a compressed PDF text object that uses a single font
 * reference, and can render held text objects with AWT. Constructors store the lines, position and
 * font size. When an AffineTransform is given, computeFontSize derives the font size and
 * horizontal scaling from it. JPDFPage sets the stream, table and page size, then calls write,
 * which emits the stream object and replaces the content string with its indirect reference.
 * getResourceString supplies the matching /Font entry.
 */
package com.lanlelio.viewer.mspdf.structure;

import com.lanlelio.viewer.mspdf.codec.JPDFStream;
import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.util.JPDFConstants;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Vector;

public class JPDFString implements JPDFObject {

    private Vector m_pStringList;
    private int m_iObjRef;
    private int m_iXLoc,m_iYLoc;
    private int m_iFontRef;
    private Color m_pColor;
    private AffineTransform m_pAft;
    private int m_iProcSetID;
    private JPDFXRefTable m_pTable;
    private JPDFOutputStream m_Output;
    private double m_iFontSize; 
    /**
     * Used for the y flip when setDimension is never called.
     */
    private int m_iParentPageWidth = 800,m_iParentPageHeight = 1100;
    /**
     * Leading for TL and the horizontal scaling percentage for Tz; Tz stays 0, and is left out of
     * the stream, unless computeFontSize saw a transform.
     */
    private double m_TL,m_Tz;
    private int m_iOriginalFontSize;
    private Font m_pFont;
    private String m_Contents;
    private JPDFPage m_Page;
    private Vector m_TextObjectList = new Vector();
    
    
    
    
    private int stPtr=0;
    public JPDFString(Vector string,int x,int y,int fontRef,Color color,AffineTransform aft, int fontSize)
    {
        this(string,x,y,fontRef,fontSize);
        m_pColor = color;
        m_pAft = aft;
        computeFontSize(fontSize);
        
    }
    
    public JPDFString(Vector string,int x,int y,int fontRef,int fontSize)
    {
        m_iProcSetID = 3;
        m_pColor = null;
        m_pAft = null;
        
        m_pTable = null;
        m_pFont = null;
        
        m_iObjRef = 0;
        m_iXLoc = 0;
        m_iYLoc = 0;
        m_iFontRef = 0;
        
        m_pStringList = string;
        
        
        m_iXLoc = x;
        m_iYLoc = y;
        
        m_iFontRef = fontRef;
        
        m_iOriginalFontSize = fontSize;
        m_iFontSize = fontSize;
    }
    
    public JPDFString(String string,int x,int y,int fontRef,Color color, AffineTransform aft,Font font)
    {
        this(string,x,y,fontRef,font.getSize());
        m_pColor = color;
        m_pAft = aft;
        m_pFont = font;
        computeFontSize(font.getSize());
        
    }
    
    public JPDFString(String string,int x,int y,int fontRef,int fontSize)
    {
        m_iProcSetID    = 3;
        
        m_pColor        = null;
        m_pAft          = null;
                
        m_iObjRef       = 0;
        m_iXLoc         = 0;
        m_iYLoc         = 0;
        m_iFontRef      = 0;
        
        m_pStringList = new Vector();
        m_pStringList.addElement(string);
        
        m_iXLoc         = x;
        m_iYLoc         = y;
        
        m_iFontRef      = fontRef;
        m_iFontSize     = fontSize;
        m_iOriginalFontSize = fontSize;
    }

    /**
     * Keeps contents as given; getContentString returns them until write replaces them with a
     * reference.
     */
    public JPDFString(String contents,JPDFPage page) 
    {
        m_iProcSetID = 3;
        m_Contents = contents;
        m_Page = page;
    }

    public void setFont(int fontRef)
    {
        m_iFontRef = fontRef;
    }
    
    public void setAffineTransform(AffineTransform aft){m_pAft = aft;}
    public void setColor(Color color){m_pColor = color;}
    
    public void setOutputStream(JPDFOutputStream output){m_Output = output;}
    public void setXRefTable(JPDFXRefTable table){m_pTable = table;}
    
    public int write(int objNum) throws Exception,Throwable {
        
        m_iObjRef = objNum;
        
        createContents();
        
        // From now on the page's /Contents array receives "N 0 R" for this stream.
        m_Contents = m_iObjRef+" 0 R\n";
        
        return 1;
    }

    public String getContentString() {
        return m_Contents;
    }
    
    /**
     * Names the font after its object number: font reference 7 gives "/F7 7 0 R", which JPDFPage
     * places in the page's /Font dictionary.
     */
    public String getResourceString(){
        String rs = "/F"+m_iFontRef+
                    " "+m_iFontRef+" "+0+" R\n";
        
        return rs;
    }

    public int getObjectType() {
        return JPDFConstants.PDF_STRING_OBJECT;
    }

    public int getResourceID()
    {
        return this.m_iFontRef;
    }

    public Rectangle getBounds() {
        
        return null;
    }

    private void createContents() throws Exception,Throwable 
    {
        
        // Leading is recomputed here from the original size, replacing the value computeFontSize
        // left.
        m_TL = m_iOriginalFontSize - 0.1;
        
        // The text matrix flips y against the page height. With height 1100, original and current
        // size 12, and y 100, TL is 11.9 and the baseline is 1100 - 11.9 - 100 + 12 = 1000.1.
        String text = "BT\n"+
        			  "/F"+m_iFontRef+" "+m_iFontSize+" Tf\n"+
        			  "1 0 0 1 "+m_iXLoc+" "+ (m_iParentPageHeight - m_TL - m_iYLoc+m_iFontSize) +" Tm\n"+
        			  m_TL +" TL\n"
        			  ;
        
        if(m_Tz != 0.0)
        {
            text += m_Tz+" Tz\n";
        }
        
        int stringListSize = m_pStringList.size();
        
        for(int i=0;i<stringListSize;i++)
        {
            text += "("+(String)(m_pStringList.elementAt(i))+")";
            
            // The first line is shown with Tj at the text-matrix origin. Each later line uses the
            // ' operator, which moves down by the TL leading before showing, so the lines stack at
            // TL spacing.
            if(i == 0)
            {
                text += " Tj\n";
            }
            else
            {
                text += " '\n";//Translates on the displaced line
            }
            
        }
        
        text += "ET";
        
        JPDFStream stream = new JPDFStream(text,JPDFConstants.FLATE_COMPRESSION);
        byte []output = stream.encode();
        
        //REF TABLE
        
        m_pTable.add(new JPDFXReference(m_iObjRef,m_Output.getOffset()));
        
        // The offset recorded just above is where this header begins; /Length is the exact encoded
        // byte count.
        String obj = m_iObjRef+" "+0+" obj\n"+
                     "<<\n"+
                     "/Length "+output.length+"\n"+
                     "/Filter /FlateDecode\n"+
                     ">>\n"+
                     "stream\n";
     
        /*
         * Write object definition
         */
        m_Output.write(obj);
        
        m_Output.write(output);
        
        m_Output.write("\nendstream\n"+"endobj\n");
        
        
    }//End of createContents
    
    /**
     * JPDFPage calls this before write, so the text matrix flips y against the final page height.
     */
    public void setDimension(Dimension dimension) 
    {
        m_iParentPageWidth = dimension.width;
        m_iParentPageHeight = dimension.height;
    }
    
    public void setDimension(int width,int height)
    {
        m_iParentPageWidth = width;
        m_iParentPageHeight = height;
    }
    
    /*This function modifies the m_iFontsize to conform to the affine tansform size
     * When rotating, shearing,scaling the size applied will override the font size
     * Hence to display the text well the font size is computed
     * Also the TL operator is computed and Tz is sometimes computed
     */
    private void computeFontSize(int fontSize)
    {
        
        // When a scale entry is zero, as for a 90 degree rotation with scales 0 and shears ±1,
        // each axis length comes from its column norm instead, giving 1 and 1. The vertical scale
        // sets the font size and the ratio sets Tz: size 10 with sx 2 and sy 1 gives TL 20, then
        // ratio 0.5, font size 10 and Tz 200, so glyphs are drawn twice as wide.
        if(m_pAft != null)
        {
        	//Affine transform is present
        	
            double sx = m_pAft.getScaleX();
            double sy = m_pAft.getScaleY();
            if(sx == 0.0 || sy == 0.0)
            {
                sx = Math.sqrt(sx*sx + m_pAft.getShearY()*m_pAft.getShearY());
                sy = Math.sqrt(m_pAft.getShearX()*m_pAft.getShearX() + sy*sy);
            }
            
            
            m_TL = fontSize*sx;
            
            sy/=sx;
            m_TL*=sy;
            
            m_iFontSize = m_TL;
            
            m_Tz = 100/sy;
            
        }
        else
        {
            m_TL = m_iFontSize = fontSize;
        }
        
        // Font takes an int size, so the leading kept is the truncated size: 10.8 becomes 10.
        Font f = new Font("Courier",Font.PLAIN,(int)m_iFontSize);
        m_TL = f.getSize2D();
        
    }//End of computeFontSize
    
    /**
     * Returns startPt unchanged when no text objects are held. Otherwise it renders each one in
     * order and returns the last one's end x and y, truncated to int.
     */
    public Point draw(Graphics g,Point startPt,int imgHeight)
    {
        
        int size = m_TextObjectList.size();

        if(size == 0)
        {
        	//No text object present
        	//Hence return the same point
        	return startPt;
        }
        
        //draw each text object
        
        JPDFTextObject tobj = null;
        
        for(int i=0;i<size;i++)
        {
            tobj = (JPDFTextObject)m_TextObjectList.elementAt(i);
            tobj.render(g);
        }
        
        //return the last
        return new Point((int)tobj.m_textEndPosition,(int)tobj.m_YLoc);
    }//End of draw
    
}
