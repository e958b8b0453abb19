package com.lanlelio.viewer.mstech;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MSTechDocumentEngine
{
    private boolean allowUnMasking = true;
    static int BMP_4BIT_COMPRESSION = 7;
    static int BMP_8BIT_COMPRESSION = 6;
    public static int nFileType;
    
   
    // Tells whether data with the given compression can be kept compressed in the given output type.
    public boolean checkSuppotedCompression( int nCompressionType, int nFileType, int nOutputMType )
    {
    	boolean bSaveCompressedData = false;
    	// Only the listed pairs return true. Any output type not listed here keeps the data
    	// uncompressed.
    	switch(nOutputMType)
    	{
    	case 1:
    		{
	    		// Output type 1 keeps only the two run-length codes held in the static fields.
	    		if( BMP_4BIT_COMPRESSION == nCompressionType || BMP_8BIT_COMPRESSION == nCompressionType )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;
    		
    	case 2:
    		{
	    		if( ( 3 == nCompressionType ) ||
	    				( 130 == nCompressionType ) || 
	    				( 2 == nCompressionType )   ||
	    				( 9 == nCompressionType ) ||
	    				( 131 == nCompressionType ) )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;
    	case 3:
    		{
	    		if( ( 3 == nCompressionType ) ||
	    				( 130 == nCompressionType ) || 
	    				( 5 == nCompressionType )   ||
	    				( 4 == nCompressionType ) )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;
    	case 7:
    		{
	    		if( 9 == nCompressionType )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;

    	case 8:
    		{
	    		if( 4 == nCompressionType )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;

    	// Type 121 accepts everything type 2 does, plus 5.
    	case 121:
    		{
	    		if( ( 3 == nCompressionType ) ||
	    				( 130 == nCompressionType ) || 
	    				( 2 == nCompressionType ) ||
	    				( 5 == nCompressionType ) ||
	    				( 131 == nCompressionType ) ||
	    				( 9 == nCompressionType ) )
	    		{
	    			bSaveCompressedData = true;                				
	    		}
	    		else
	    			bSaveCompressedData = false;
    		}
    		break;

    	default:
    			bSaveCompressedData = false;
    			break;
    	}
    	return (bSaveCompressedData);
    }
    
    /**
	 * Reads the whole stream into a UTF-8 string.
	 * @param inputStream the stream to read
	 * @return the text of the stream
	 * @throws IOException
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = inputStream.read(buffer)) != -1) {
		    result.write(buffer, 0, length);
		}
		// Decoding happens only after the whole stream is read, so a multibyte character split
		// across two 1024-byte reads stays intact. The stream is not closed here.
		return result.toString(StandardCharsets.UTF_8.name());
	}
	
	/**
	 * Returns true at the first entry whose PAGE equals pageNo. A missing list, a missing property
	 * or a bad number all give false.
	 */
	private Boolean hasAnnotations(JSONObject jsonAnns, int pageNo)
	{
		Boolean response = false;
		try
		{
			JSONObject annotation;
			JSONObject properties;
			int annPageNo;
			JSONArray annotations = (JSONArray) jsonAnns.get("annotations");
			MSAnnotation pTempAnn = null;
			
			Iterator _annotations = annotations.iterator();
						
			while (_annotations.hasNext()) 
			{		
				Object _annotation = _annotations.next();
				annotation = (JSONObject) _annotation;
				properties = (JSONObject) (annotation.get("properties"));
				
				annPageNo = Integer.parseInt((String) properties.get("PAGE"));
				if(annPageNo == pageNo)
				{
					response = true;
					return response;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		return response;
	}

	
	
	/**
	 * Builds the annotations of the given page from the JSON list and links them to the page.
	 * @param docObj 
	 * @param pageObj 
	 * @param jsonAnns annotations JSON as Object
	 */
	private void initializeAnnotations(Document docObj, Page pageObj, JSONObject jsonAnns, int pageNo, int annNo)
	{
		// Any missing or malformed required property throws and ends the loop. Annotations already
		// linked stay on the page and the rest are dropped.
		try
		{
			if(jsonAnns == null)
				return;
			
			JSONObject annotation;
			JSONObject properties;
			JSONArray annotations = (JSONArray) jsonAnns.get("annotations");
			MSAnnotation pTempAnn = null;
			
			for (Object _annotation : annotations) 
			{				
				annotation = (JSONObject) _annotation;
				properties = (JSONObject) (annotation.get("properties"));
				
				// PAGE is stored as a string. Entries for other pages are skipped, so each call
				// builds only one page's list.
				int annPageNo = Integer.parseInt((String) properties.get("PAGE"));
				if(annPageNo != pageNo)
					continue;
				
				String type= (String)annotation.get("type");
				Point nResolution = getImageResolution(docObj, 0);
				ANNOTATIONVALUES stAnnValues = new ANNOTATIONVALUES();
				stAnnValues.isJSON = true;
				
				float fXResolution =  (float)(nResolution.x/ 10000.0f );
				float fYResolution =  (float)(nResolution.y/ 10000.0f );
				
				String[] pageSize = ((String)properties.get("PAGESIZE")).split(",");
				float fXPageSize = Float.parseFloat(pageSize[0].trim());
				float fYPageSize = Float.parseFloat(pageSize[1].trim());

				MSAnnotation pAnn = null;
												
				if( type.compareToIgnoreCase("[NOTE]") == 0)
				{
					String textNote = (String)properties.get("TEXT");
					pAnn = new MSNote();
					pAnn.m_nType = 1;

					pAnn.m_nParentFileType = pageObj.nFileType;

					textNote = textNote.replace("<N>", "\n");

					pAnn.textLine = textNote;

					// Start and end are made non-negative separately, after X+WIDTH and Y+HEIGHT
					// are added.
					stAnnValues.nXStartDocPos = (int)Math.abs(Integer.parseInt((String)properties.get("X")));//x
					stAnnValues.nXEndDocPos = (int)Math.abs(Integer.parseInt((String)properties.get("X")) + Integer.parseInt((String)properties.get("WIDTH")));//w+x
					stAnnValues.nYStartDocPos = (int)Math.abs(Integer.parseInt((String)properties.get("Y")));//y
					stAnnValues.nYEndDocPos = (int)Math.abs(Integer.parseInt((String)properties.get("Y")) + Integer.parseInt((String)properties.get("HEIGHT")));//h + y

					// PAGESIZE is the "width,height" the coordinates were recorded against. Each
					// edge is scaled and truncated on its own. For example, an image 2000 high
					// with a recorded height of 1000 gives a yRatio of 2, so Y 150 becomes 300.
					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						float xRatio = ((float)pageObj.ImageWidth/fXPageSize);
						
						stAnnValues.nXStartDocPos = (int)(stAnnValues.nXStartDocPos * xRatio);
						stAnnValues.nXEndDocPos = (int)(stAnnValues.nXEndDocPos * xRatio);
						stAnnValues.nYStartDocPos = (int)(stAnnValues.nYStartDocPos * yRatio);
						stAnnValues.nYEndDocPos = (int)(stAnnValues.nYEndDocPos * yRatio);
					}

					stAnnValues.bWordWrap=true;
					stAnnValues.nPageNo = annPageNo; 
					// TRANSPARENT is required. Only "1", in any case, turns transparency on.
					if(((String)properties.get("TRANSPARENT")).compareToIgnoreCase("1") == 0)			
						stAnnValues.bTransparent = true;
					else
						stAnnValues.bTransparent = false;
					
					// Notes always get a black border. Only the fill colour comes from the JSON.
					stAnnValues.nBorderColor = getColorCode("0,0,0", true);//Black
					stAnnValues.nFillColor = getColorCode((String)properties.get("FILLCOLOR"), true);
					
					pAnn.SetAll(stAnnValues);
					pAnn.m_nPageNo = annPageNo;
				}
				else if( type.compareToIgnoreCase("[TEXT]") == 0)
				{
					double fFontHeight = Double.parseDouble((String)properties.get("FONTHEIGHT"));
					
					int fontHeight = (int)fFontHeight;
					
					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						// Only the vertical ratio is used, so a font keeps its height relative to
						// the page when the width ratio differs.
						fontHeight =  (int)(fontHeight*yRatio); 
					}

					LOGFONT lfFont = null;
					Hashtable htable = new Hashtable();
					lfFont = new LOGFONT();
					
					// The pixel height is scaled to a point size. For example, 20 becomes about
					// 14.91.
					htable.put(TextAttribute.SIZE, new Float(((double)fontHeight)*0.745745));
					
					htable.put("Escapement", new Integer(0));
					htable.put("Orientation", new Integer(0));
					htable.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
					htable.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
					htable.put("CharSet",String.valueOf(0));
					htable.put("OutPrecision",String.valueOf(0));
					htable.put("ClipPrecision",String.valueOf(0));
					htable.put("Quality",String.valueOf(0));
					htable.put("PitchAndFamily",String.valueOf(0));
					lfFont.lfFaceName = "";
					// FONTTYPE must be present, since trim on null throws and ends the whole page.
					lfFont.lfFaceName=(String)properties.get("FONTTYPE");
					htable.put(TextAttribute.FAMILY, lfFont.lfFaceName.trim());
					
					Font f = null;
					f = new Font(htable);
					
					
					
					pAnn = new MSText();
					
					pAnn.textLine= (String)properties.get("TEXT");
					pAnn.textLine = pAnn.textLine.replace("<N>", "\n");

					pAnn.annotationFont = f;
					pAnn.m_nType = 14;

					pAnn.m_nParentFileType = pageObj.nFileType; 
					
					int width = 0;
					int height = 0;
					
					// WIDTH and HEIGHT are optional for text. When absent they count as 0, so the
					// end position equals the start.
					if((String)properties.get("WIDTH")!=null)
						width = Integer.parseInt((String)properties.get("WIDTH"));

					if((String)properties.get("HEIGHT")!=null)

						height = Integer.parseInt((String)properties.get("HEIGHT"));
					
					stAnnValues.nXStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")));//x
					stAnnValues.nXEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")) + width);//w+x
					stAnnValues.nYStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")));//y
					stAnnValues.nYEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")) + height);//h + y
					
					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						float xRatio = ((float)pageObj.ImageWidth/fXPageSize);
						
						stAnnValues.nXStartDocPos = (int)(stAnnValues.nXStartDocPos * xRatio);
						stAnnValues.nXEndDocPos = (int)(stAnnValues.nXEndDocPos * xRatio);
						stAnnValues.nYStartDocPos = (int)(stAnnValues.nYStartDocPos * yRatio);
						stAnnValues.nYEndDocPos = (int)(stAnnValues.nYEndDocPos * yRatio);
					}

					
					
					// BORDER is required and must be an integer. It becomes the line width.
					stAnnValues.fWidth = Integer.parseInt((String)properties.get("BORDER"));
					
					stAnnValues.nBorderColor = getColorCode((String)properties.get("COLOR"), true);

					// -1 marks "no fill". It stays distinct from 0, which getColorCode also
					// returns on bad input.
					if((String)properties.get("FILLCOLOR")!=null)
						stAnnValues.nFillColor = getColorCode((String)properties.get("FILLCOLOR"), true);
					else
						stAnnValues.nFillColor = -1;
					

					if(((String)properties.get("TRANSPARENT")).compareToIgnoreCase("1") == 0)			
						stAnnValues.bTransparent = true;
					else
						stAnnValues.bTransparent = false;

					stAnnValues.bRotateWithImg = false;
					stAnnValues.nPageNo = annPageNo; 
					
					pAnn.SetAll(stAnnValues);
					pAnn.m_nPageNo = annPageNo;

					stAnnValues.lfFont = lfFont;
				}
				else if( type.compareToIgnoreCase("[HIGHLIGHT]") == 0)
				{
					pAnn = new MSCircleBox();
					pAnn.m_nType = 3;

					pAnn.m_nParentFileType = pageObj.nFileType;
					
					stAnnValues.nXStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")));//x
					stAnnValues.nXEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("X")) + Integer.parseInt((String)properties.get("WIDTH")));//w+x
					stAnnValues.nYStartDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")));//y
					stAnnValues.nYEndDocPos = (int)Math.ceil(Integer.parseInt((String)properties.get("Y")) + Integer.parseInt((String)properties.get("HEIGHT")));//h + y
					

					if(((pageObj.ImageHeight != fYPageSize) || (pageObj.ImageWidth != fXPageSize)))
					{
						float yRatio = ((float)pageObj.ImageHeight/fYPageSize);
						float xRatio = ((float)pageObj.ImageWidth/fXPageSize);
						
						stAnnValues.nXStartDocPos = (int)(stAnnValues.nXStartDocPos * xRatio);
						stAnnValues.nXEndDocPos = (int)(stAnnValues.nXEndDocPos * xRatio);
						stAnnValues.nYStartDocPos = (int)(stAnnValues.nYStartDocPos * yRatio);
						stAnnValues.nYEndDocPos = (int)(stAnnValues.nYEndDocPos * yRatio);
					}
					
												
					
					stAnnValues.fWidth = 0f;
					
					// Highlights read COLOR without the byte swap and use it for both border and
					// fill, with a zero border width.
					stAnnValues.nBorderColor		= getColorCode((String)properties.get("COLOR"), false);
					stAnnValues.nFillColor			= getColorCode((String)properties.get("COLOR"), false);
					
					if(((String)properties.get("TRANSPARENT")).compareToIgnoreCase("1") == 0)			
						stAnnValues.bTransparent = true;
					else
						stAnnValues.bTransparent = false;

					stAnnValues.bRotateWithImg = false;
					stAnnValues.nPageNo = annPageNo; 
					
					// Every highlight built in one call gets the same object name: annNo as
					// characters, e.g. 7 gives {'7'}.
					stAnnValues.pchObjectName = (annNo+"").toCharArray();
					
					pAnn.SetAll(stAnnValues);
					pAnn.m_nPageNo = annPageNo;
				}
				
				
																
				// Annotations are appended in JSON order and pTempAnn tracks the tail. An
				// unrecognised type leaves pAnn null, so nothing is linked for it.
				if(pageObj.m_pAnn == null)
				{
					pTempAnn = pAnn;
					pageObj.m_pAnn = pAnn;
				}
				else if ((pageObj.m_pAnn != null) && (pAnn != null))
				{
					pTempAnn.m_pNext = pAnn;
					pTempAnn = pTempAnn.m_pNext;
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}

	
	
	/**
	 * Parses "r,g,b" and packs it as 0xRRGGBB. With revBits the first and third parts swap. For
	 * example, "10,20,30" gives 1971210 with revBits and 660510 without. A null string, a parse
	 * error or a part outside 0..255 returns 0.
	 */
	public int getColorCode(String strColor, Boolean revBits)
	{
		int rgb = 0;
		try{
			String rgbCodes[] = strColor.split(",");
			Color c = null;
			
			if(revBits)
				c = new Color(Integer.parseInt(rgbCodes[2].trim()),Integer.parseInt(rgbCodes[1].trim()), Integer.parseInt(rgbCodes[0].trim()));
			else
				c = new Color(Integer.parseInt(rgbCodes[0].trim()),Integer.parseInt(rgbCodes[1].trim()), Integer.parseInt(rgbCodes[2].trim()));

			rgb = c.getRed();
			rgb = (rgb << 8) + c.getGreen();
			rgb = (rgb << 8) + c.getBlue();
		}
		catch(Exception e)
		{
			
		}
		
		return rgb;
	}


	private void writePngDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) throws Throwable {
        
	    Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
        // Clear the burned-in text flag of document-services pages.
        for(int j = 0; j < nTotPages; j++)
        {
        	if( ( ((Page)docObj.pages.elementAt(j)).nFileType == 6 ) && ((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn )
        	{
        		((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn = false;
        	}
        }
                
		      	int page = 0;
				
        		// Page numbers run from 1, from stpg through nTotPages inclusive, while the vector
        		// is indexed from 0.
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;
		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		// Work is done on a copy, so adding annotations and the modified flag leaves
            		// the document's own page untouched.
            		PageObj = (Page)PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            // An unloaded page is loaded and filled, then copied again so the
                            // loaded data is also kept apart from the document.
                            PageObj = (Page)loadPage(hDoc, i);
							loadPageData(PageObj);
                            PageObj = (Page)PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							// Annotations are taken from the document only when the page copy has
							// none of its own.
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}

                        Image img1 = getImage(PageObj.m_Ifd,PageObj, 1, 0, false, withAnnotations, false, masking);
                        
                        BufferedImage image = (BufferedImage) img1;
                        MSTechDocumentEngine de = new MSTechDocumentEngine();
						
                        // Each page goes to its own file named after the document and the page
                        // number. For example, "scan" and page 3 give "scan3.png".
                        FileOutputStream fout = new FileOutputStream(docObj.fileName + i + ".png");

                        ImageIO.write(image, "png", fout);
                        fout.close();

                    } catch (Exception ioe) {
                        // JBIG errors go to the caller; others are only printed.
                        if(ioe.getMessage() != null && ioe.getMessage().startsWith("JBIG"))
                            throw ioe;
                        else
                            ioe.printStackTrace();

                    }
        		}
    }
	
	private void writeJpgDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) throws Throwable {
        
	    Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
		      	int page = 0;
				
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;
		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		PageObj = (Page)PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            PageObj = (Page)loadPage(hDoc, i);
							loadPageData(PageObj);
                            PageObj = (Page)PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}

                        Image img1 = getImage(PageObj.m_Ifd,PageObj, 1, 0, false, withAnnotations, false, masking);
                        
                        BufferedImage image = (BufferedImage) img1;
                        MSTechDocumentEngine de = new MSTechDocumentEngine();
						
                        // Same naming as PNG output. For example, "scan" and page 3 give
                        // "scan3.jpg".
                        FileOutputStream fout = new FileOutputStream(docObj.fileName + i + ".jpg");

                        ImageIO.write(image, "jpg", fout);
                        fout.close();

                    } catch (Exception ioe) {
                        // JBIG errors go to the caller; others are only printed.
                        if(ioe.getMessage() != null && ioe.getMessage().startsWith("JBIG"))
                            throw ioe;
                        else
                            ioe.printStackTrace();

                    }
        		}
    }
	
	private void writeBmpDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) throws Throwable {
        
	    Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
		      	int page = 0;
				
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;
		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		PageObj = (Page)PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            PageObj = (Page)loadPage(hDoc, i);
							loadPageData(PageObj);
                            PageObj = (Page)PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}
						
                        // The file content comes from a freshly loaded page handle passed to
                        // writePage, not from the annotated copy PageObj.
                        FileOutputStream fout = new FileOutputStream(docObj.fileName + i + ".bmp");
                        Object hPage = loadPage(hDoc, i);
                        writePage(hPage, 0, 0.5, true, false, true, fout, "bmp");

                        fout.close();
                    } catch (Exception ioe) {
                        // Every failure is only printed. Unlike PNG and JPG output, JBIG errors do
                        // not reach the caller.
                        ioe.printStackTrace();
                    }
        		}
    }
	
	private void writeWbmpDocument(Object hDoc, boolean withAnnotations, String destMimetype, String supportedMimeTypes, int stpg, int nTotPages, OutputStream out, boolean isGrayScaleAnnotations) {
        
		Document docObj = (Document)hDoc;
        Page PageObj = null;
        BufferedImage img = null;
                
        // Clear the burned-in text flag of document-services pages.
        for(int j = 0; j < nTotPages; j++)
        {
        	if( ( ((Page)docObj.pages.elementAt(j)).nFileType == 6 ) && ((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn )
        	{
        		((Page)docObj.pages.elementAt(j)).m_bTextBurnedIn = false;
        	}
        }
                

		      	int page = 0;
				
        		for(int i = stpg; i <= nTotPages; i++)
        		{
            		img = null;

		            boolean masking = false;
					if(allowUnMasking == false && PageObj.m_pAnn != null && !withAnnotations)
						masking = true;
					else
						masking = false;
					PageObj = ((Page)docObj.pages.elementAt(i-1));
            		PageObj = (Page)PageObj.createCopy(true);

            		try {
                        if(!PageObj.m_isLoaded)
                        {
                            PageObj = (Page)loadPage(hDoc, i);
                            // Unlike the other writers, this does not call loadPageData before
                            // copying.
                            PageObj = (Page)PageObj.createCopy(true);
                            PageObj.nOriginalColorDepth = PageObj.ColorDepth;
						}

                    	if(withAnnotations && docObj.modca_Ann != null)
						{
							if(PageObj.m_pAnn == null)
							{
								PageObj.m_pAnn = getAnnotationHandle(docObj.modca_Ann.m_Ann, i);
							}
						
							if(PageObj.m_pAnn != null)
							{
								 PageObj.pageModified = true;
							}
						}
                        
						// The page part must be an MSWbmp, and its image is written at the page's
						// rotation.
						MSWbmp wbmpObj = ((MSWbmp)PageObj.m_Part);

						BufferedImage image = wbmpObj.getRotatedImage(PageObj.m_iRotation);

						// All pages go one after another into the same out stream rather than to
						// separate files.
						ImageIO.write(image, "wbmp", out);

                    } catch (Exception ioe) {
                    }
                    catch (Throwable thr) {
                    }
        		}
    }

}
