package com.lanlelio.viewer.mstech;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * Scales and rotates Origimg. loadFile only ensures ifd exists.
 */
public class MSPGM {
	IFDBLOCK ifd;
	String path;
	Image img;
	BufferedImage Origimg;
	int 			width;
	int 			height;
	public void loadFile(int pageNo, double Scale1,int rotation,boolean check) {
		/*This is generally image loading to get an image*/
		if(ifd == null)
			ifd = new IFDBLOCK();


	}
	public IFDBLOCK getIfdBlock() {
		((IFDBLOCK) ifd).unXRes = 96;
		((IFDBLOCK) ifd).unYRes = 96;
		
		return ifd;
	}

	public void setImagePath(String filePath, Object ob){
		
		
	}



	/**
	 * rotation is in quarter turns, 0..3. Returns null if Origimg is null.
	 */
	public Image getImage(double scale,int rotation)
	{

		BufferedImage tempImage = null;
		BufferedImage buffimg = null;
		try
		{
			

			width = Origimg.getWidth();
			height = Origimg.getHeight();

			int nWidth = (int) (width * scale);
			// e.g. 400x300 at scale 0.5 gives 200x150.
			int nHeight = (int) (height * scale);
			
			 switch(rotation){


		    		case  0 : 
		    		{
		    			tempImage=Rotate(Origimg, scale, 0);
		    			img = tempImage.getScaledInstance(nWidth, nHeight, java.awt.Image.SCALE_FAST);

		    			break;
		    		}
		    		case  1 : 
		    		{
		    			tempImage=Rotate(Origimg, scale, 1);
		    			// Odd turns swap the target sides, here 150x200 for the example above.
		    			img = tempImage.getScaledInstance(nHeight, nWidth, java.awt.Image.SCALE_FAST);

		    			break;
		    		}
		    		case  2 : 
		    		{
		    			tempImage=Rotate(Origimg, scale, 2);
		    			img = tempImage.getScaledInstance(nWidth, nHeight, java.awt.Image.SCALE_FAST);

		    			break;
		    		}
		    		case  3 : 
		    		{
		    			tempImage=Rotate(Origimg, scale, 3);
		    			img = tempImage.getScaledInstance(nHeight, nWidth, java.awt.Image.SCALE_FAST);

		    			break;
		    		}
		    	}
			
			if (img != null)
			{
				// The output keeps nWidth x nHeight for every rotation.
				buffimg = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
				buffimg.getGraphics().drawImage(img,0,0,null); 
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return buffimg;

	}

	/**
	 * The pivots keep the rotated image at the origin, as in MSPDF.Rotate.
	 */
	private BufferedImage Rotate(BufferedImage biSrc, double scale,int rotate) {

		try
		{
		BufferedImage biDest = null;
		BufferedImage imm = null;
		int nWidth = biSrc.getWidth();
		int nHeight = biSrc.getHeight();

		AffineTransform at = new AffineTransform();	
		switch (rotate)
		{
		case 0 :
			break;
		case 1 :
			at.rotate(1.5707963267948966 * rotate, nHeight/2, nHeight/2);

			break;
		case 2 :
			at.rotate(1.5707963267948966 * rotate, nWidth/2, nHeight/2);

			break;
		case 3 :
			at.rotate(1.5707963267948966  * rotate, nWidth/2, nWidth/2);

			break;
		} 
		BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		biDest = bio.filter((BufferedImage) biSrc, biDest); 
		   int rgba;

		   

		return biDest;
	}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	 }
	 	
}
