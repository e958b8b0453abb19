/*
 * Waits until the FileDownLoad reports its bytes fully concatenated, decodes them with ImageIO
 * into bufImg, and repacks the pixels as 3-byte RGB in an IFDBLOCK. LoadPage and loadFile share
 * the same polling loop, which waits on m_o2 for up to 10 ms per pass and rethrows any exception
 * the download recorded. getIfdBlock, getImage and getRotatedImage read the bufImg and ifd that
 * loadFile sets, so loadFile must succeed first. Scaling goes through getScaledInstance, and
 * quarter-turn rotation goes through Rotate's nearest-neighbour affine transforms.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class MSPng {


   int m_width;
   int m_height;
   int m_nBitsPerPixel;
   int m_nXResolution;
   int m_nYResolution;
   InputStream fis = null; 

   byte[] imageData =null;
   byte[] newimageData = null;
   IndexColorModel ICM=null;
   FileDownLoad fileDownload=null;

    /**
     * Rebuilt by each successful loadFile. getImage writes its scaled size back here, so two calls
     * at scale 0.5 turn width 800 into 400 and then 200.
     */
    IFDBLOCK ifd;
    int m_nBytesPerLine;
    int nNoofColorsused = 0;
    int m_nCompression;
    BufferedImage bufImg;
    Image img;
    boolean m_bLoaded = false;
    boolean bi565;
    byte[] m_fileData = null;


       public MSPng(FileDownLoad fdl)
       {
         fileDownload=fdl;
       }

       /**
        * Returns once the download is concatenated and rethrows any exception the download stored;
        * interrupts during the wait are ignored. m_fileData then refers to the TotalFileData array
        * itself, without copying it.
        */
       public void LoadPage() throws Exception
       {
          while (true)
          {
            if (fileDownload.bConcatenated == true) {
                break;
            }
            synchronized (fileDownload.m_o2) 
            {
              fileDownload.m_o2.m_isCon = true;
              try {
                // wait(10) returns within about 10 ms even without a notify, so bConcatenated and
                // m_isException are rechecked on every pass.
                fileDownload.m_o2.wait(10);
                if(fileDownload.m_isException)
                    throw fileDownload.m_Exception;
              } catch (InterruptedException e) {
              }
            }
          }
          m_fileData=fileDownload.TotalFileData;

       }



       ByteArrayInputStream buf;

       /**
        * Here a stored download exception lands in the outer catch and is only printed, which
        * leaves ifd as it was before, or null.
        */
       public void loadFile(int pageNo, double Scale1, int rotation, boolean check) {
        try {
        while (true) {
	              if (fileDownload.bConcatenated == true) {
	                  break;
	              }
	              synchronized (fileDownload.m_o2) 
	              {
	                fileDownload.m_o2.m_isCon = true;
	 
	                try {
	                  fileDownload.m_o2.wait(10);
	                  if(fileDownload.m_isException)
	                      throw fileDownload.m_Exception;
	                } catch (InterruptedException e) {
	                }
	              }
	        }
	        int length = fileDownload.TotalFileData.length;
	        byte[] data = new byte[length];
	        // Decoding happens only on the first successful call; later calls reuse bufImg but
	        // still rebuild ifd.
	        if(buf==null || bufImg==null){
		        for(int i=0;i<length;i++){
		           data[i] = (byte)(fileDownload.TotalFileData[i] & 0xff);
		        }
	        	buf = new ByteArrayInputStream (data);
	            // ImageIO.read returns null when no reader accepts the bytes; getWidth below then
	            // throws into the catch.
	            bufImg = ImageIO.read(buf);
	        }
	        ifd = new IFDBLOCK();
            ifd.nWidth = bufImg.getWidth();
            ifd.nHeight = bufImg.getHeight();
            bufImg.getColorModel().getNumComponents();
            bufImg.getColorModel().getPixelSize();
            ifd.nColorDepth = 24;
            int [] rgb = new int[ifd.nWidth*ifd.nHeight];
            bufImg.getRGB(0, 0, ifd.nWidth, ifd.nHeight, rgb, 0, ifd.nWidth);
            byte[] rgbData = new byte[rgb.length * 3];
            int pos = 0;
            // Drops alpha and writes R, G, B in that order, so 0xFF336699 becomes 0x33, 0x66,
            // 0x99. A 100x50 image gives 15000 bytes, which matches the nColorDepth of 24.
            for(int i=0; i< rgb.length; i++) {
               rgbData[pos++] = (byte)((rgb[i] >> 16) & 0xFF);
               rgbData[pos++] = (byte)((rgb[i] >> 8) & 0xFF);
               rgbData[pos++] = (byte)(rgb[i] & 0xFF);
            }
            ifd.pu8ImageData = rgbData;
            // Closing a ByteArrayInputStream has no effect. buf stays non-null, and that is what
            // stops later calls from decoding again.
            buf.close();
        }catch(Exception e){
        	e.printStackTrace();
        }
 
     }
        
       /**
        * Sets both resolutions to 96 on each call and returns the shared ifd itself, so later
        * getImage calls change what callers hold. ifd is null until loadFile succeeds.
        */
       public IFDBLOCK getIfdBlock()
       {
           ifd.unXRes = 96;
           ifd.unYRes = 96;
           return ifd;
       }


       public Image getImage(double Scale1, int rotation)
       {
           // Rounds to the nearest pixel: 801 at scale 0.5 gives (int)(400.5 + 0.5) = 401.
           ifd.nWidth = (int) ((ifd.nWidth * Scale1) + .5);
           ifd.nHeight = (int) ((ifd.nHeight * Scale1) + .5);
           int temp = 0;
           BufferedImage tempImage = null, buffimg = null;
           try {
          // Rotation counts clockwise quarter turns. Values 1 and 3 swap the target width and
          // height, and any value outside 0 to 3 returns null.
          switch(rotation)
           {

             case 0:
                img = bufImg.getScaledInstance(ifd.nWidth,
                        ifd.nHeight, java.awt.Image.SCALE_FAST);
                buffimg = new BufferedImage(ifd.nWidth,ifd.nHeight
                        ,BufferedImage.TYPE_INT_RGB);
                buffimg.getGraphics().drawImage(img, 0, 0, null);
                break;

             case 1:
                // If Rotate returns null, getScaledInstance throws and the method returns null.
                tempImage = Rotate(bufImg, Scale1,  1);
                img = tempImage.getScaledInstance(ifd.nHeight, ifd.nWidth,
                         java.awt.Image.SCALE_FAST);
                buffimg = new BufferedImage(ifd.nHeight,ifd.nWidth
                        ,BufferedImage.TYPE_INT_RGB);
                buffimg.getGraphics().drawImage(img, 0, 0, null);
                break;

             case 2:
                tempImage = Rotate(bufImg, Scale1,  2);
                img = tempImage.getScaledInstance(ifd.nWidth,
                        ifd.nHeight, java.awt.Image.SCALE_FAST);
                buffimg = new BufferedImage(ifd.nWidth,
                        ifd.nHeight,BufferedImage.TYPE_INT_RGB);
                buffimg.getGraphics().drawImage(img, 0, 0, null);
                
                break;

             case 3:
                tempImage = Rotate(bufImg, Scale1, 3);
                img = tempImage.getScaledInstance(ifd.nHeight, ifd.nWidth,
                         java.awt.Image.SCALE_FAST);
                buffimg = new BufferedImage(ifd.nHeight,ifd.nWidth
                        ,BufferedImage.TYPE_INT_RGB);
                buffimg.getGraphics().drawImage(img, 0, 0, null);
                break;

             default:
                break;
            }
           } catch(Exception e){
               e.printStackTrace();
           }
            tempImage = null;

            img = null;
            return buffimg;
        }


   /**
    * Values other than 1 to 3 keep the identity transform. A null destination makes
    * AffineTransformOp create one sized to the transformed image.
    */
   private BufferedImage Rotate(BufferedImage biSrc, double scale, int rotate) {

    try
    { BufferedImage biDest = null;
      BufferedImage imm = null;
      int nWidth = biSrc.getWidth();
      int nHeight = biSrc.getHeight();
      AffineTransform at = new AffineTransform();
      switch(rotate) {

         case 1:
            // Pivoting at (h/2, h/2) maps (x, y) to (h - y, x), so the result starts at the
            // origin: with w 200 and h 100, the corner (200, 0) goes to (100, 200).
            at.rotate(Math.PI / 2 * rotate, nHeight / 2.0, nHeight / 2.0);
            break;

         case 2:
            at.rotate(Math.PI / 2 * rotate, nWidth / 2.0, nHeight / 2.0);
            break;

         case 3:
            // Pivoting at (w/2, w/2) maps (x, y) to (y, w - x), which again keeps the result at
            // the origin.
            at.rotate(Math.PI / 2 * rotate, nWidth / 2.0, nWidth / 2.0);
            break;

        default:
            break;
      }

      BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
      biDest = bio.filter(biSrc, biDest);
      int index = 0;
      
        return biDest;




    } catch(Exception ex) {
        ex.printStackTrace();
        return null;

    }
}
/* Rotation by 270 degrees: copies the data buffer elements column by column
   from the last column of the source into the rows of the destination.
 */


  private BufferedImage Rotate270(BufferedImage biSrc ) {

        try
        {
            int nWidth = biSrc.getWidth();
            int nHeight = biSrc.getHeight();
            int index =0;
            BufferedImage biDest = getBufferedImage(nHeight, nWidth, 24, 1);
            DataBuffer dbSrc = biSrc.getRaster().getDataBuffer();
            DataBuffer dbDest = biDest.getRaster().getDataBuffer();
            for ( int j = 0; j < nWidth; j++)
            {
                 for ( int i = 0; i < nHeight;i++)
                 {
                       // Element nWidth*(i+1) - 1 - j is row i, column nWidth-1-j in row-major
                       // order. With width 3 and height 2, j = 0 copies source elements 2 and 5
                       // into destination elements 0 and 1.
                       dbDest.setElem(index++, dbSrc.getElem((nWidth*(i+1))-1-j));
                 }
            }
            return biDest;
        }
        catch(Exception ex)
        {
             ex.printStackTrace();
            return null;
        }
  }


/* Its Rotation by 180 Degrees*/

  private BufferedImage Rotate180(BufferedImage biSrc) {

     try{
       int nWidth = biSrc.getWidth();
       int nHeight = biSrc.getHeight();
       int index =0;
       BufferedImage biDest = getBufferedImage(nWidth, nHeight, 24, 1);
       DataBuffer dbSrc = biSrc.getRaster().getDataBuffer();
       DataBuffer dbDest = biDest.getRaster().getDataBuffer();
       int dbSize = dbSrc.getSize() -1;
       // Reverses the buffer: with 6 elements, destination 0 gets source 5. With one element per
       // pixel, this amounts to a half turn.
       for ( int i = dbSize, j = 0; i >=0; --i, ++j)
       {
            dbDest.setElem(j, dbSrc.getElem(i));
       }
         return biDest;
     }
     catch(Exception ex)
      {
         ex.printStackTrace();
         return null;

     }
 }


 private  BufferedImage getBufferedImage(int nWidth, int nHeight, int nColorDepth, int nIndex)
 {
   try
   {
     // The width is tripled, so an nWidth of 100 gives a 300-column indexed byte image.
     return new BufferedImage( nWidth * 3,nHeight,BufferedImage.TYPE_BYTE_INDEXED );
   }
   catch(Exception e)
   {
     e.printStackTrace();
     return null;
   }
 }


 /**
  * Turns bufImg without scaling. Rotation 0 still yields a new identity-transformed image, and
  * values outside 0 to 3 give null.
  */
 public BufferedImage getRotatedImage(int rotate) {
        double scale1 = 0;
        BufferedImage tempImage = null;
            switch(rotate)
            {

                case 0:
                    tempImage = Rotate(bufImg, scale1, 0);
                    break;

                case 1:
                    tempImage = Rotate(bufImg, scale1,  1);
                    break;


                case 2:
                    tempImage = Rotate(bufImg, scale1,  2);
                    break;

                case 3:
                    tempImage = Rotate(bufImg, scale1, 3);
                    break;

                default:
                    break;
            }
        return tempImage;


    }
}
