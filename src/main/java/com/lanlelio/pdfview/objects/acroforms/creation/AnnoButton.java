/*
 * Renders one annotation as a Swing button whose painted look is chosen by a type name string. A
 * caller passes a form object to setFormObject, which copies the type, border width and colour,
 * fill colour, transparency and bounding rectangle into fields. It then adds data for each kind:
 * line direction and ending styles for lines, font and text for text kinds, and vertices relative
 * to the rectangle for polylines, ink and polygons. paintComponent later reads only those fields,
 * and setImage can supply a prepared image that several kinds paint instead. calculateWingPoints
 * is called separately and needs setFormObject to have run for a line first, because it reads the
 * rectangle, the direction flags and both ending styles.
 */
package com.lanlelio.pdfview.objects.acroforms.creation;

import com.lanlelio.pdfview.objects.acroforms.formData.FormObject;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;

public class AnnoButton extends JButton {
	public AnnoButton(){}

	/**
	 * Only sets isArrow, and only when the form object has an ending-style map and the type code
	 * is 120, the code setType maps to "Line"; setFormObject must still be called to fill the
	 * drawing fields.
	 */
	public AnnoButton(FormObject formObject, int type) {
		HashMap endingStyleMap = (HashMap) formObject.getEndingStyle();
		if (endingStyleMap != null && type == 120) {
			isArrow = true;
		}
	}

	boolean isArrow = false;
	static int i = 0;
	/**
	 * Null until setFormObject; most drawing branches read its width and height, so painting
	 * before that call fails for them.
	 */
	Rectangle rectangle = null;
	private int borderWidth;
	BufferedImage img;
	int rotation;
	private Color borderColor;
	Color fillColor;
	AlphaComposite ac;
	String Anntype;
	String startStyle;
	String endStyle;
	/**
	 * Each wing array holds four ints, x1, y1, x2, y2, of one arrow wing segment, filled by
	 * calculateWingPoints.
	 */
	int start1WingPoints[];
	int end1WingsPoints[];
	int start2WingPoints[];
	int end2WingsPoints[];
	Font font;
	String content;
	/**
	 * Filled only for a "circle" end style, as the box from (width-length, height-length) to the
	 * rectangle's far corner.
	 */
	int startPoints[];
	int length;
	/**
	 * Set by calculateLinePoints: horizontal is true exactly when y1 > y2 and vertical exactly
	 * when x1 > x2 for the line's end points.
	 */
	boolean horizontal;
	boolean vertical;
	Color textColor;
	String allignment;
	/**
	 * Flat x,y pairs measured from the component's top-left after calculatePoins converts them.
	 */
	int points[];

	/**
	 * Dispatches on Anntype; a null or unlisted name paints nothing.
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		if (Anntype != null) {
			if (Anntype.equals("Stamp")) {
				g2d.drawImage(img, 0, 0, null);
			} else if (Anntype.equals("Line")) {
				if (img == null) {
				  // Only the setComposite call depends on this test; the stroke, colour and
				  // drawing below run either way. The same layout repeats in the other branches.
				  if(ac!=null)
					g2d.setComposite(ac);
					g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND));
					g2d.setColor(borderColor);
					// endStyle is set by setEndingStyle during setFormObject, and is "None" when
					// the form object has no ending-style map.
					if (endStyle.equals("None")) {
						// Equal flags draw from the top-right to the bottom-left, inset by half
						// the border width so the stroke stays inside; a zero-width rectangle
						// draws the component diagonal from the origin instead.
						if ((horizontal == true && vertical == true)
								|| (horizontal == false && vertical == false)) {
							if(rectangle.width==0)
								g2d.drawLine(0,0,getWidth(),Math.abs(getHeight()));
							else
							g2d.drawLine(Math.abs(getWidth()-(borderWidth/2)),0+(borderWidth/2), 0+(borderWidth/2), Math.abs(getHeight()));
						}
						// Unequal flags draw from top-left to bottom-right, inset by
						// borderWidth·cos 45°: a border of 4 gives (int)2.83 = 2 pixels, and a
						// 100-wide component ends at x 97.
						if ((horizontal == true && vertical == false)
								|| (horizontal == false && vertical == true)) {
							if(rectangle.width==0)
								g2d.drawLine(0,0,getWidth(),Math.abs(getHeight()));
							else
							g2d.drawLine(0+(int)(borderWidth*Math.cos(Math.toRadians(45))), 0+(int)(borderWidth*Math.cos(Math.toRadians(45))),
								(int)Math.abs(getWidth()-(borderWidth*Math.cos(Math.toRadians(45)))), (int)Math.abs(getHeight()-(borderWidth*Math.sin(Math.toRadians(45)))));
						}
					} else {
						// With an ending style the sizes come from rectangle instead of the
						// component, and the far ends are pulled in by the full border width.
						if ((horizontal == true && vertical == true)
								|| (horizontal == false && vertical == false)) {
							if(rectangle.width==0)
								g2d.drawLine(0,0,rectangle.width,Math.abs(rectangle.height));
							else
							g2d.drawLine(Math.abs(rectangle.width-borderWidth), 0+(borderWidth/2), 0+(borderWidth/2), Math.abs(rectangle.height-borderWidth));
						}
						if ((horizontal == true && vertical == false)
								|| (horizontal == false && vertical == true)) {
							if(rectangle.width==0)
								g2d.drawLine(0,0,rectangle.width,Math.abs(rectangle.height-borderWidth));
							else
							g2d.drawLine(0+(borderWidth/2), 0+(borderWidth/2), Math.abs(rectangle.width-borderWidth), Math.abs(rectangle.height-borderWidth));
						}
					}
				} else
					g2d.drawImage(img, 0, 0, null);
			} else if (Anntype.equals("Rect")) {
				if (img == null) {
				   if(ac!=null)
					g2d.setComposite(ac);
					g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
					g2d.setColor(borderColor);
					// A stroke is centred on its path, so insetting the outline by half the width
					// keeps it inside. For 100×50 and border 4, the outline is at (2,2) 96×46 and
					// the fill at (4,4) 92×42, starting where the stroke ends.
					g2d.drawRect(0+(borderWidth/2), 0+(borderWidth/2), rectangle.width-(borderWidth),rectangle.height-(borderWidth));
					
					g2d.setColor(fillColor);
					g2d.fillRect(0+(borderWidth), 0+(borderWidth), rectangle.width-(borderWidth*2), rectangle.height-(borderWidth*2));
				} else
					g2d.drawImage(img, 0, 0, null);
			} else if (Anntype.equals("Circle")) {
				if (img == null) {
				    if(ac!=null)
					g2d.setComposite(ac);
					g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
					g2d.setColor(borderColor);
					// Same insets as the rectangle: oval outline at half the border width, fill at
					// the full width.
					g2d.drawOval(0+(borderWidth/2), 0+(borderWidth/2), rectangle.width-borderWidth,rectangle.height-borderWidth);
					g2d.setColor(fillColor);
					g2d.fillOval(0 + borderWidth, 0+borderWidth,rectangle.width - 2 * borderWidth, rectangle.height - 2 * borderWidth);
    		    }
			else g2d.drawImage(img, 0, 0, null);
			} else if(Anntype.equals("FreeText")){
				// FreeText fills its box with borderColor and then draws text only when alignment
				// is null or "center"; any other alignment leaves just the box.
				FontMetrics fm=g2d.getFontMetrics(font);
				int ascent=fm.getMaxAscent();
				int descent=fm.getMaxDescent();
				if (ac != null)
					g2d.setComposite(ac);
				g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
				g2d.setColor(borderColor);
				g2d.fillRect(0+(borderWidth/2), 0+(borderWidth/2), rectangle.width-(borderWidth),rectangle.height-(borderWidth));
				g2d.setColor(textColor);
				g2d.setFont(font);
				if(allignment== null || allignment.trim().equals("center")){
					// Baseline centres the ascent-to-descent band: height 40, ascent 12, descent 4
					// gives 20 - 2 + 6 = 24. x stays 0, so the text starts at the left edge.
					int msg_y=getSize().height/2 - descent/2 + ascent/2;
					g2d.drawString(content, 0, msg_y);
				}
				
			}else if(Anntype.equals("Text")){
				  if(ac!=null)
					g2d.setComposite(ac);
					g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
					// Colours are the reverse of Rect: fillColor outlines and borderColor fills.
					// For a Text with no font map, fillColor comes from the note properties loaded
					// in createFont.
					g2d.setColor(fillColor);
					g2d.drawRect(0+(borderWidth/2), 0+(borderWidth/2), rectangle.width-(borderWidth),rectangle.height-(borderWidth));
					g2d.setColor(borderColor);
					g2d.fillRect(0+(borderWidth), 0+(borderWidth), rectangle.width-(borderWidth*2), rectangle.height-(borderWidth*2));
					g2d.setColor(textColor);
					g2d.setFont(font);
					FontMetrics fm=g2d.getFontMetrics(font);
					int ascent=fm.getMaxAscent();
					int descent=fm.getMaxDescent();
					if(allignment== null || allignment.trim().equals("center")){
						int msg_y=getSize().height/2 - descent/2 + ascent/2;
						g2d.drawString(content, 0, msg_y);
					}
			}else if(Anntype.equals("PolyLine")){
				 if(img== null){ 
					if(ac!=null)
						g2d.setComposite(ac);
						g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
						g2d.setColor(borderColor);
						try{
							// Points hold x,y pairs; each step draws from the vertex at i to the
							// one at i+2. Any exception during drawing is caught and stops the
							// loop with the segments already drawn.
							for(int i=0;i<points.length && i!=points.length-1;i+=2) {
								g2d.drawLine(points[i], points[i+1], points[i+2], points[i+3]);
							}
						}catch (Exception e) {
						}
				 }
				 else g2d.drawImage(img, 0, 0, null);
			}else if(Anntype.equals("Ink")){
				 if(img== null) {
				     if(ac!=null)
					g2d.setComposite(ac);
					g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
					g2d.setColor(borderColor);
					try{
					// Same vertex walk and catch as PolyLine.
					for(int i=0;i<points.length && i!=points.length-1;i+=2){
						g2d.drawLine(points[i], points[i+1], points[i+2], points[i+3]);
					}
					}catch (Exception e) {
					}
				 }
				 else g2d.drawImage(img, 0, 0, null);
			}else if(Anntype.equals("Polygon")){
				 if(img== null){
				    if(ac!=null) 					
					g2d.setComposite(ac);
					g2d.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
					g2d.setColor(borderColor);
					try{
					// Same vertex walk as PolyLine; no segment joins the last vertex back to the
					// first.
					for(int i=0;i<points.length && i!=points.length-1;i+=2){
						g2d.drawLine(points[i], points[i+1], points[i+2], points[i+3]);
					}
					}catch (Exception e) {
					}
				 }
				 else g2d.drawImage(img, 0, 0, null);
			}
		}
	}

	/**
	 * setType must run first, because every branch below tests Anntype. rectangle must be assigned
	 * before setVerticesPoint, which reads rectangle.x.
	 */
	public void setFormObject(FormObject frmObj) {
		setType(frmObj);
		setBorderWidth(frmObj);
		setBorderColor(frmObj);
		setFillColor(frmObj);
		setTransprancy(frmObj);
		// Assigned before the per-kind steps, since setVerticesPoint and later painting read it.
		rectangle = frmObj.getBoundingRectangle();
		if (Anntype != null) {
			if (Anntype.equals("Line")) {
				calculateLinePoints(frmObj);
				setEndingStyle(frmObj);
			}
			if (Anntype.equals("FreeText")) {
				createFont(frmObj);
				setContent(frmObj);
			}
			// For Text, createFont may overwrite borderWidth, fillColor and ac set above. Any
			// failure in it also skips setContent, leaving content unchanged.
			if (Anntype.equals("Text") ) {
			    try{
				 createFont(frmObj,Anntype);
				 // The two-argument createFont only acts when the font map is null, and this call
				 // only when it is not, so at most one of them sets the font.
				 if (frmObj.getFont() != null)
					 createFont(frmObj);
				 setContent(frmObj);
				}
				catch (Exception e) {
				}
			}
			// PolyLine, Ink and Polygon all paint from the vertices.
			if (Anntype.equals("PolyLine") || Anntype.equals("Ink") || Anntype.equals("Polygon"))
				setVerticesPoint(frmObj);
		}
		
	}

	/**
	 * A non-null image makes Stamp, Line, Rect, Circle, PolyLine, Ink and Polygon paint it at the
	 * origin in place of their shapes; FreeText and Text ignore it.
	 */
	public void setImage(BufferedImage image, int rotationValue) {
		this.img = image;
		this.rotation = rotationValue;
	}

	/**
	 * Type codes of zero or less, or ones not listed, leave Anntype as it was, null on a new
	 * instance, so nothing is painted.
	 */
	private void setType(FormObject frmObj) {
		int type = frmObj.getType();
		if (type > 0) {
			switch (type) {
			case 120:
				Anntype = "Line";
				break;
			case 12:
				Anntype = "Rect";
				break;
			case 121:
				Anntype = "Circle";
				break;
			case 123:
				Anntype = "Polygon";
				break;
			case 14:
				Anntype = "FreeText";
				break;
			case 11:
				Anntype = "Text";
				break;
			case 13:
				Anntype = "Ink";
				break;
			case 122:
				Anntype = "PolyLine";
				break;
			case 16:
				Anntype = "Stamp";
				break;
			 default: break;	
			}
		}
	}

	private void setBorderColor(FormObject frmObj) {
		borderColor = frmObj.getCColor();
	}

	private void setFillColor(FormObject frmObj) {
		fillColor = frmObj.getICColor();
	}

	/**
	 * AlphaComposite.getInstance needs an alpha from 0.0 to 1.0 and throws
	 * IllegalArgumentException otherwise; 1.0 is opaque, 0.5 half transparent.
	 */
	private void setTransprancy(FormObject frmObj) {
		float trans = frmObj.getCATransparancy();
		ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, trans);
	}

	/**
	 * Only the "W" key is read, and its value must be a String holding an integer: "3" gives 3,
	 * while "1.5" makes parseInt throw NumberFormatException. Without a map or key, borderWidth
	 * keeps its previous value, 0 on a new instance.
	 */
	private void setBorderWidth(FormObject frmObj) {
		HashMap borderMap = (HashMap) frmObj.getBorder();
		if (borderMap != null) {
			Iterator ii = borderMap.keySet().iterator();
			while (ii.hasNext()) {
				Object obj = ii.next();
				if (obj instanceof String) {
					if(((String) obj).equals("W") )
						borderWidth = Integer.parseInt(((String) borderMap.get(obj)));

				}
			}
		}
	}

	/**
	 * With a map, each missing key leaves that style as it was; with no map both become "None".
	 */
	private void setEndingStyle(FormObject frmObj) {
		HashMap endingStyleMap = (HashMap) frmObj.getEndingStyle();
		if (endingStyleMap != null) {
			Iterator ii = endingStyleMap.keySet().iterator();
			while (ii.hasNext()) {
				Object obj = ii.next();
				if (obj instanceof String) {
					if(((String) obj).equals("StartStyle"))
						startStyle = (String) endingStyleMap.get(obj);
					if(((String) obj).equals("EndStyle"))
						endStyle = (String) endingStyleMap.get(obj);

				}
			}
		} else{
			startStyle=endStyle="None";
		}
	}

	/**
	 * Wing length is a quarter of the rectangle diagonal: 30×40 gives 50, so length 12.
	 * atan(40/30) is 53.13°, so the wings sit at 33.13° and 73.13°. A zero width divides to
	 * infinity, giving a 90° line.
	 */
	public void calculateWingPoints(int pageHeight,int otherHeight,int inset) {
		//calculate length of wings
		length=(int)(Math.sqrt(rectangle.width*rectangle.width+rectangle.height*rectangle.height)*0.25);
		//calculate angle of regular line
		double lineAngleDeg=(Math.atan(rectangle.height*1.0/rectangle.width))*180/Math.PI;
		double wing1AngleDeg=lineAngleDeg-20;
		double wing2AngleDeg=lineAngleDeg+20;
		double angle1=wing1AngleDeg*(Math.PI/180);
		double angle2=wing2AngleDeg*(Math.PI/180);
		// Start wings begin at the line's start corner in component coordinates, picked by the
		// direction flags; Math.abs folds the offset back into a positive coordinate.
		if(startStyle.equalsIgnoreCase("ClosedArrow") || startStyle.equalsIgnoreCase("openArrow")){
		   start1WingPoints=new int[4];
		   start2WingPoints=new int[4];
			if(horizontal == true && vertical == false){
				start1WingPoints[0]=0;
				start1WingPoints[1]=0;
				start1WingPoints[2]=0+(int)(length*Math.cos(angle1));
				start1WingPoints[3]=0+(int)(length*Math.sin(angle1));
				start2WingPoints[0]=0;
				start2WingPoints[1]=0;
				start2WingPoints[2]=0+(int)(length*Math.cos(angle2));
				start2WingPoints[3]=0+(int)(length*Math.sin(angle2));
			}
			else if ( horizontal == false && vertical == true)
			{
				start1WingPoints[0]=rectangle.width;
				start1WingPoints[1]=rectangle.height;
				start1WingPoints[2]=Math.abs((int)(length*Math.cos(angle1))-start1WingPoints[0]);
			    start1WingPoints[3]=Math.abs((int)(length*Math.sin(angle1))-start1WingPoints[1]);
				start2WingPoints[0]=rectangle.width;
				start2WingPoints[1]=rectangle.height;
				start2WingPoints[2]=Math.abs((int)(length*Math.cos(angle2))-start2WingPoints[0]);
			    start2WingPoints[3]=Math.abs((int)(length*Math.sin(angle2))-start2WingPoints[1]);
			}
			else if (horizontal == true && vertical == true)
			{
				start1WingPoints[0]=rectangle.width;
				start2WingPoints[0]=rectangle.width;
				start1WingPoints[1]=start2WingPoints[1]=0;
				start1WingPoints[2]=Math.abs((int)(length*Math.cos(angle1))-start1WingPoints[0]);
			    start1WingPoints[3]=Math.abs((int)(length*Math.sin(angle1))-start1WingPoints[1]);
				start2WingPoints[2]=Math.abs((int)(length*Math.cos(angle2))-start2WingPoints[0]);
			    start2WingPoints[3]=Math.abs((int)(length*Math.sin(angle2))-start2WingPoints[1]);
			}
			else if (horizontal == false && vertical == false)
			{
				start1WingPoints[0]=0;
				start2WingPoints[0]=0;
				start1WingPoints[1]=start2WingPoints[1]=rectangle.height;
				start1WingPoints[2]=Math.abs((int)(length*Math.cos(angle1))-start1WingPoints[0]);
			    start1WingPoints[3]=Math.abs((int)(length*Math.sin(angle1))-start1WingPoints[1]);
				start2WingPoints[2]=Math.abs((int)(length*Math.cos(angle2))-start2WingPoints[0]);
			    start2WingPoints[3]=Math.abs((int)(length*Math.sin(angle2))-start2WingPoints[1]);
			}
		}

		// End wings are in page coordinates: x starts from rectangle.x and y is flipped through
		// pageHeight. With pageHeight 800, y 100 and height 40, pageHeight-(y+height) is 660.
		if(endStyle.equalsIgnoreCase("ClosedArrow") || endStyle.equalsIgnoreCase("openArrow") ){
			
			end1WingsPoints=new int[4];
			end2WingsPoints=new int[4];
			if(horizontal == true && vertical == true){
			    end1WingsPoints[0]=rectangle.x-borderWidth/2;
			    end2WingsPoints[0]=rectangle.x-borderWidth/2;
			    end1WingsPoints[1]=end2WingsPoints[1]=pageHeight-(rectangle.y+rectangle.height)+rectangle.height-borderWidth/2;
				end1WingsPoints[2]=Math.abs((int)(length*Math.cos(angle1))+end1WingsPoints[0])-borderWidth/2;
				end1WingsPoints[3]=Math.abs((int)(length*Math.sin(angle1))-end1WingsPoints[1])-borderWidth/2;
				end2WingsPoints[2]=Math.abs((int)(length*Math.cos(angle2))+end2WingsPoints[0])-borderWidth/2;
				end2WingsPoints[3]=Math.abs((int)(length*Math.sin(angle2))-end2WingsPoints[1])-borderWidth/2;
			}
			else if ( horizontal == true && vertical == false)
			{
			    end1WingsPoints[0]=end2WingsPoints[0]=rectangle.x+rectangle.width;
			    end1WingsPoints[1]=end2WingsPoints[1]=pageHeight-(rectangle.y+rectangle.height)+rectangle.height-borderWidth/2;
				end1WingsPoints[2]=Math.abs((int)(length*Math.cos(angle1))-end1WingsPoints[0])-borderWidth/2;
				end1WingsPoints[3]=Math.abs((int)(length*Math.sin(angle1))-end1WingsPoints[1])-borderWidth/2;
				end2WingsPoints[2]=Math.abs((int)(length*Math.cos(angle2))-end2WingsPoints[0])-borderWidth/2;
				end2WingsPoints[3]=Math.abs((int)(length*Math.sin(angle2))-end2WingsPoints[1])-borderWidth/2;
			}
			else if (horizontal == false && vertical == true)
			{
			    end1WingsPoints[0]=end2WingsPoints[0]=rectangle.x-borderWidth;
			    end1WingsPoints[1]=end2WingsPoints[1]=pageHeight-(rectangle.y+rectangle.height)-borderWidth/2;
				end1WingsPoints[2]=Math.abs((int)(length*Math.cos(angle1))+end1WingsPoints[0])-borderWidth/2;
				end1WingsPoints[3]=Math.abs((int)(length*Math.sin(angle1))+end1WingsPoints[1])-borderWidth/2;
				end2WingsPoints[2]=Math.abs((int)(length*Math.cos(angle2))+end2WingsPoints[0])-borderWidth/2;
				end2WingsPoints[3]=Math.abs((int)(length*Math.sin(angle2))+end2WingsPoints[1])-borderWidth/2;
			}
			else if (horizontal == false && vertical == false)
			{
				end1WingsPoints[0]=end2WingsPoints[0]=rectangle.x+rectangle.width-borderWidth/2;
			    end1WingsPoints[1]=end2WingsPoints[1]=pageHeight-(rectangle.y+rectangle.height)-borderWidth/2;
				end1WingsPoints[2]=Math.abs((int)(length*Math.cos(angle1))-end1WingsPoints[0])-borderWidth/2;
				end1WingsPoints[3]=Math.abs((int)(length*Math.sin(angle1))+end1WingsPoints[1])-borderWidth/2;
				end2WingsPoints[2]=Math.abs((int)(length*Math.cos(angle2))-end2WingsPoints[0])-borderWidth/2;
				end2WingsPoints[3]=Math.abs((int)(length*Math.sin(angle2))+end2WingsPoints[1])-borderWidth/2;
			}
		}
		// The arrays are reallocated on every call, so earlier results are replaced, not merged.
		if(endStyle.equalsIgnoreCase("circle")){
		startPoints=new int[4];
		startPoints[0]= rectangle.width-length;
	    startPoints[1]= rectangle.height-length;
	    startPoints[2]= rectangle.width;
	    startPoints[3]= rectangle.height;
		}
	}


	/**
	 * Needs at least four values, x1, y1, x2, y2; a null array leaves both flags as they were.
	 * Equal coordinates count as not greater, so y1 == y2 with x1 < x2 clears both flags.
	 */
	private void calculateLinePoints(FormObject frmObj) {
		float linePoints[] = frmObj.getLinePoints();
		if (linePoints != null) {
			float x1 = linePoints[0];
			float y1 = linePoints[1];
			float x2 = linePoints[2];
			float y2 = linePoints[3];

			if (x1 > x2 && y1 > y2) {
				horizontal = true;
				vertical = true;
			}
			if (!(x1 > x2) && y1 > y2) {
				horizontal = true;
				vertical = false;
			}

			if (x1 > x2 && !(y1 > y2)) {
				horizontal = false;
				vertical = true;
			}

			if (!(x1 > x2) && !(y1 > y2)) {
				horizontal = false;
				vertical = false;
			}
		}
	}
	/**
	 * Reads FontFamily, FontSize, FontColor and FontAllignment; size and colour must be Integer
	 * values. A size of 0 falls back to a "pt" token in the family, and the style always comes
	 * from the family. Example: "Helvetica 12pt italic" with no size gives Arial, 12, ITALIC.
	 */
	private void createFont(FormObject frmObj){
		Map fontMap=frmObj.getFont();
		Iterator ii=fontMap.keySet().iterator();
		String key;
		String fontFamily = null;
		int size=0,style;
		int textIntColor=0;		
		while(ii.hasNext()){
			key=(String)ii.next();
			if(key.equals("FontFamily"))
				fontFamily=(String)fontMap.get(key);
			if(key.equals("FontSize"))
				size=(Integer)fontMap.get(key);
			if(key.equals("FontColor"))
				textIntColor=(Integer)fontMap.get(key);
			if(key.equals("FontAllignment"))
				allignment=(String)fontMap.get(key);
		}
		String fontName=getFontName(fontFamily);
		if(size==0)
			size=getFontSize(fontFamily);
		style=getStyle(fontFamily);
		
		font=new Font(fontName,style,size);
		textColor=getRGB(textIntColor);
		
	}
	/**
	 * Returns the first token ending in "pt", truncated: "10.5pt" gives 10. With no such token it
	 * returns 0.
	 */
	private int getFontSize(String name){
		StringTokenizer st=new StringTokenizer(name);
		String token=null;
		while(st.hasMoreTokens()){
			token=st.nextToken();
			if(token.endsWith("pt")){
				return (int)Float.parseFloat(token.substring(0, token.lastIndexOf("pt")));
			}
		}
		return 0;
	}
	/**
	 * Tokens starting with "italic" or "700" are joined in order; only "", "700", "italic" and
	 * "italic700" are recognised, and every other result gives PLAIN.
	 */
	private int getStyle(String name){
		StringTokenizer st=new StringTokenizer(name);
		String token=null;
		String font="";
		while(st.hasMoreTokens()){
		     token=st.nextToken();
		     if(token.startsWith("italic"))
			  font+=token;
		     if(token.startsWith("700"))
			  font+=token;
		}
		if(font.equals(""))
			return Font.PLAIN;
		else if(font.equals("700"))
			return Font.BOLD;
		else if(font.equals("italic"))
			return Font.ITALIC;
		else if(font.equals("italic700"))
			return Font.BOLD+Font.ITALIC;
		return Font.PLAIN;
				
	}
	private void setContent(FormObject frmObj){		
			   content=frmObj.getContents(); 
	}

	/**
	 * The first token starting with Courier, Times or Helvetica picks a mapped family. Otherwise
	 * the whole string is returned, and a name the system lacks makes java.awt.Font use its
	 * default family.
	 */
	private String getFontName(String name){
		StringTokenizer st=new StringTokenizer(name);
		String token=null;
		while(st.hasMoreTokens()){
			token=st.nextToken();
			if(token.startsWith("Courier")){
				return "Courier New";
			}
			if(token.startsWith("Times")){
				return "Times New Roman";
			}
			if(token.startsWith("Helvetica")){
				return "Arial";
			}
		}
		return name;
	}
	/**
	 * Uses bits 16–23 as red, 8–15 as green and 0–7 as blue, ignoring higher bits: 0xFF8000 gives
	 * red 1.0, green 128/255 ≈ 0.50, blue 0.
	 */
	private Color getRGB(int color){
	    float red=(float) (((color >> 16) & 0xFF)/255.0);
		float green=(float) (((color >> 8) & 0xFF)/255.0);
		float blue=(float) ((color & 0xFF)/255.0);
		return new Color(red,green,blue);
	}
	/**
	 * Acts only for a Text with no font map, taking defaults from a properties resource on the
	 * class path and overwriting borderWidth, fillColor and ac set earlier. BorderColor is parsed
	 * as hexadecimal and FontColor as decimal. An IOException is printed, while other failures,
	 * such as a missing resource or bad number, reach setFormObject's catch.
	 */
	private void createFont(FormObject frmObj,String annotType) throws IOException{
		Map fontMap=frmObj.getFont();
		InputStream stream=null;
		try{
		if(fontMap==null && annotType.equals("Text")){
			URL url=this.getClass().getClassLoader().getResource("com/lanlelio/pdfview/objects/acroforms/creation/Note.properties");
			stream=url.openStream();
			 Properties noteProperties=new Properties();
			 noteProperties.load(stream);
			 String fontName=noteProperties.getProperty("FontFimaly");
			 int size=Integer.parseInt(noteProperties.getProperty("FontSize"));
			 int style=Integer.parseInt(noteProperties.getProperty("FontStyle"));
			 font=new Font(fontName,style,size);
			 allignment=noteProperties.getProperty("FontAllignment");
			 borderWidth=Integer.parseInt(noteProperties.getProperty("BorderWidth").trim());
			 textColor=getRGB(Integer.parseInt(noteProperties.getProperty("FontColor").trim()));
			 fillColor=getRGB(Integer.parseInt(noteProperties.getProperty("BorderColor").trim(),16));
			 float trans=Float.parseFloat((noteProperties.getProperty("trancParency").trim()));
			 ac=AlphaComposite.getInstance(AlphaComposite.SRC_OVER,trans);
			 }
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			  // The stream is closed even when loading fails; a failing close propagates as
			  // IOException.
			  if(stream!=null)
				  stream.close();
		}
	}
   private void setVerticesPoint(FormObject frmObj){
   
	    // Replaces any earlier points with the converted vertices.
	    points=frmObj.getVerticesPoint();
	    points =calculatePoins(points,frmObj);
   }
   /**
    * Changes the given array in place and returns it. x is measured from rectangle.x and y down
    * from the larger rectangle y coordinate. With y coordinates 100 and 160 and rectangle.x 200,
    * vertex (250,130) becomes (50,30). Needs rectangle set and at least four coordinates.
    */
   public int[] calculatePoins(int[] points,FormObject frmObj){
   	float[] cordinate=frmObj.getRectCordinate();
   	int x1=(int)cordinate[0];    
	int y1=(int)cordinate[1];    
	int x2=(int)cordinate[2];    
	int y2=(int)cordinate[3];   
	int rectYPoints;
	if(y1>y2)
		rectYPoints=y1;
	else rectYPoints=y2;
	
   	for(int i=0;i<points.length;i++){
   		if(i%2==0) points[i]=Math.abs(rectangle.x-points[i]);
   		else points[i]=Math.abs(rectYPoints-points[i]);
   			
   	}
   	return points;
   }
   public String getType(){
   	return Anntype;
   }
   public int getBorderWidth(){
   	return borderWidth;
   }
   public Color getBoderColor(){
   	return borderColor;
   }
   public boolean isArrow(){
   	return isArrow;
   }
   
   /**
    * Both wing getters return the end-wing arrays themselves, null until calculateWingPoints meets
    * an arrow end style.
    */
   public int[] getWing1Points(){
   	return end1WingsPoints;
   }
   public int[] getWing2Points(){
   	return end2WingsPoints;
   }
}
