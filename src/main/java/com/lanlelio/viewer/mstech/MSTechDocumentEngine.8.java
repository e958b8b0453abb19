package com.lanlelio.viewer.mstech;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class MSTechDocumentEngine {
    
    /**
     * Writes a page image, with or without annotations, to the given output stream.
     */
    private void writeImageWithAnn(IFDBLOCK IfdBlock, Page PageObj, double scale, int rotation, OutputStream output, boolean invert, boolean withAnnotations, boolean enhance, boolean masking) throws Exception {
        MSGifSave gifSave = null;
        MSGifImage gifImage = null;
        Image img = null;
        ByteArrayOutputStream mGBAOS;
        mGBAOS = new ByteArrayOutputStream();
        int xres1 = IfdBlock.unXRes;
        int yres1 = IfdBlock.unYRes;
        // rotated pages swap their horizontal and vertical resolutions
        if(rotation == 1 || rotation == 3)
        {
            // The add and subtract swap stays correct even if the sum overflows, because Java int
            // arithmetic wraps.
            xres1 = xres1+yres1;
            yres1 = xres1-yres1;
            xres1 = xres1-yres1;
        }
        double Scalex1 = scale;
        double Scaley1 = scale;
        // Stretches the lower-resolution axis so output pixels come out square. Example: xres1
        // 200, yres1 100, scale 0.5 gives Scalex1 0.5 and Scaley1 1.0. A zero resolution gives
        // Infinity, not an exception.
        if(xres1<yres1){
            Scalex1 = (scale*(yres1*1.0)/xres1);
        }else{
            Scaley1 = (scale*(xres1*1.0)/yres1);
        }
        int xres = IfdBlock.unXRes;
        int yres = IfdBlock.unYRes;
        double tempScale = 1.0;
        if(xres != yres){
            tempScale = scale;
        }
        // Same ratio as Scalex1/Scaley1 but from the unrotated resolutions, so it matches the
        // stored raster orientation.
        double Scalex = scale;
        double Scaley = scale;
        if(xres<yres){
            Scalex = (scale*(yres*1.0)/xres);
        }else{
            Scaley = (scale*(xres*1.0)/yres);
        }	
        // Without an annotation list, every later branch takes its no-annotation route.
        if(PageObj.m_pAnn == null)
            withAnnotations = false;
        // Pages below 24 bits go to GIF or JPEG here; deeper pages are written by MSJpeg with
        // annotations handled there.
        if(PageObj.ColorDepth < 24) {
            if(enhance && (Scalex < 1.0 || Scaley < 1.0) && IfdBlock.nColorDepth!=4  && scale <1.0) {
                if(withAnnotations){
                    BufferedImage sb;
                    // Bilevel pages of compression 5 with t4Option and unequal resolutions are
                    // copied raw, then resampled to square pixels.
                    if (IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres) {
                        sb = new BufferedImage(PageObj.ImageWidth, PageObj.ImageHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        byte[] sbByte = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                        // The copy runs over the whole source array, so the raster must be at
                        // least pu8ImageData.length bytes.
                        for (int i = 0; i < IfdBlock.pu8ImageData.length; i++) {
                            sbByte[i] = (byte) IfdBlock.pu8ImageData[i];
                        }
                        BufferedImage tempSb;
                        // Rotations 0 and 2 keep the stored width horizontal; odd rotations swap
                        // width and height.
                        if (rotation % 2 == 0) {
                            tempSb = new BufferedImage((int)Math.abs(IfdBlock.nImageWidth * Scalex1), (int)Math.abs(IfdBlock.nImageHeight * Scaley1), BufferedImage.TYPE_INT_RGB);
                            Graphics2D g2d = (Graphics2D) tempSb.getGraphics();
                            g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageWidth * Scalex1), (int)Math.abs(IfdBlock.nImageHeight * Scaley1), Image.SCALE_DEFAULT), null, null);
                        } else {
                            tempSb = new BufferedImage((int)Math.abs(IfdBlock.nImageHeight * Scalex1), (int)Math.abs(IfdBlock.nImageWidth * Scaley1), BufferedImage.TYPE_INT_RGB);
                            Graphics2D g2d = (Graphics2D) tempSb.getGraphics();
                            g2d.drawImage(sb.getScaledInstance((int)Math.abs(IfdBlock.nImageHeight * Scalex1), (int)Math.abs(IfdBlock.nImageWidth * Scaley1), Image.SCALE_DEFAULT), null, null);
                        }
                        sb = tempSb;
                    } else if (IfdBlock.nCompression == 5 && PageObj.nFileType == 2) {
                        sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                        byte[] sbByte = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                        for (int i = 0; i < IfdBlock.pu8ImageData.length; i++) {
                            sbByte[i] = (byte) IfdBlock.pu8ImageData[i];
                        }
                        // Redrawing into TYPE_INT_RGB lets annotation colours be drawn exactly
                        // instead of snapped to the palette.
                        BufferedImage tempSb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g2d = (Graphics2D) tempSb.getGraphics();
                        g2d.drawImage(sb.getScaledInstance(IfdBlock.nWidth, IfdBlock.nHeight, Image.SCALE_DEFAULT), null, null);
                        sb = tempSb;
                    } else {
                        sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_INT_RGB);
                        int[] b = ((DataBufferInt) sb.getRaster().getDataBuffer()).getData();
                        // Each grey byte is repeated into R, G and B. The loop follows the raster
                        // size, so pu8ImageData must hold at least nWidth*nHeight bytes.
                        for (int i = b.length - 1; i >= 0; i--) {
                            b[i] = 255 << 24 | (IfdBlock.pu8ImageData[i] & 0xff)<<16 | (IfdBlock.pu8ImageData[i] & 0xff)<<8 | (IfdBlock.pu8ImageData[i] & 0xff);
                        }
                    }
                    
                    // Page dimensions must match the rendered image before annotations are drawn
                    // and the JPEG is sized.
                    PageObj.ImageWidth = sb.getWidth();
                    PageObj.ImageHeight = sb.getHeight();
                    if(withAnnotations){
                        DrawAnnotations(sb,  PageObj.m_pAnn,sb.getGraphics() , scale, rotation, PageObj, false, false, false);
                    }
                    try {
                        MSJpeg MJ = new MSJpeg(sb,PageObj.ImageWidth,PageObj.ImageHeight,1.0);
                        MJ.writePage(0, invert, 1.0, output);
                    } catch (Throwable ex1) {
                        throw new Exception(ex1);
                    }
                }
                else    {
                    BufferedImage sb = null;
                    if(MSProducer.isGrayScale(IfdBlock.ICM)){
                        if (IfdBlock.nCompression == 5 && PageObj.nFileType == 2) {
                            sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_INDEXED, PageObj.ICM);
                            byte[] sbByte = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                            for (int i = 0; i < IfdBlock.pu8ImageData.length; i++) {
                                sbByte[i] = (byte) IfdBlock.pu8ImageData[i];
                            }
                        } else {
                            sb = new BufferedImage(IfdBlock.nWidth, IfdBlock.nHeight, BufferedImage.TYPE_BYTE_GRAY);
                            byte[] b = ((DataBufferByte) sb.getRaster().getDataBuffer()).getData();
                            System.arraycopy(IfdBlock.pu8ImageData, 0, b, 0, b.length);
                        }
                    }else{
                        MSProducer ip = new MSProducer(IfdBlock,0, scale, enhance, invert);
                        ip.setAnnotations(withAnnotations);
                        sb = ip.getBufferedImage();
                    }
                    PageObj.ImageWidth = sb.getWidth();
                    PageObj.ImageHeight = sb.getHeight();
                    // Requires a byte-backed image, because the GIF writer reads ImageBuffer as
                    // bytes.
                    PageObj.ImageBuffer = ((DataBufferByte)sb.getRaster().getDataBuffer()).getData();
                    // Plain grey images carry no palette, so a 256-entry ramp is built. When
                    // inverting, ~z maps 0 to 255 and 255 to 0.
                    if(sb.getType() == BufferedImage.TYPE_BYTE_GRAY){
                        byte[] r = new byte[256];
                        byte[] g = new byte[256];
                        byte[] b = new byte[256];
                        if(invert)
                        {
                            for(int z=0;z<256;z++)
                            {
                                r[z]=(byte)~z;
                                g[z]=(byte)~z;
                                b[z]=(byte)~z;
                            }
                        }
                        else
                        {
                            for(int z=0;z<256;z++)
                            {
                                r[z]=(byte)z;
                                g[z]=(byte)z;
                                b[z]=(byte)z;
                            }
                        }
                        PageObj.ICM = new IndexColorModel(8, 256, r, g, b);
                        PageObj.ColorDepth = 8;
                    } else {
                        // The non-grey image must use an IndexColorModel, or this cast throws.
                        PageObj.ICM = (IndexColorModel) sb.getColorModel();
                        PageObj.ColorDepth = PageObj.ICM.getPixelSize();
                    }
                    // Only the raw-copied route passes invert to the GIF writer. The others were
                    // already inverted by MSProducer or by the palette above.
                    if(IfdBlock.nCompression == 5 && PageObj.nFileType == 2)
                        gifSave = new MSGifSave(PageObj,0, 1.0, false,invert, false,output,false,0);
                    else
                        gifSave = new MSGifSave(PageObj,0, 1.0, false,false,false,output,false,0);
                    gifSave.gdImageGif();
                }
                // The enhanced downscale path ends here, so the code below runs only when it was
                // skipped.
                return;
            }
            // This path always renders at scale 1.0, whatever scale was requested.
            if(!withAnnotations){
                BufferedImage buff=null;
                MSProducer ip = new MSProducer(IfdBlock, 0,1.0,false,invert);
                ip.setAnnotations(false);
                buff = ip.getBufferedImage();
                PageObj.ImageWidth=buff.getWidth();
                PageObj.ImageHeight=buff.getHeight();
                PageObj.ImageBuffer=((DataBufferByte)buff.getRaster().getDataBuffer()).getData();
                PageObj.ICM=(IndexColorModel) buff.getColorModel();
                PageObj.ColorDepth=PageObj.ICM.getPixelSize();
                // Rebuilds an 8-bit palette as exactly 256 entries. Entries beyond the source map
                // size stay zero.
                if(PageObj.ColorDepth==8)
                {
                    byte[] r = new byte[256];
                    byte[] g = new byte[256];
                    byte[] b = new byte[256];
                    PageObj.ICM.getReds(r);
                    PageObj.ICM.getGreens(g);
                    PageObj.ICM.getBlues(b);
                    PageObj.ICM = new IndexColorModel(8, 256, r, g, b);
                }
                gifSave = new MSGifSave(PageObj,0, 1.0, false,false,false,output,false,0);
                gifSave.gdImageGif();
            }else    {
                MSProducer ip=new MSProducer(IfdBlock, 0,1.0,false, invert);
                ip.setAnnotations(true);
                BufferedImage buff=ip.getBufferedImage();
                // Only anisotropic bilevel compression 5 pages are resampled to square pixels.
                // Other pages keep the producer's size.
                if(IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres && rotation%2==0){
                    BufferedImage img1 = new BufferedImage((int)Math.abs(IfdBlock.nImageWidth*Scalex1), (int)(Math.abs(IfdBlock.nImageHeight*Scaley1)), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = img1.createGraphics();
                    g2d.drawImage(buff.getScaledInstance((int)Math.abs(IfdBlock.nImageWidth*Scalex1), (int)(Math.abs(IfdBlock.nImageHeight*Scaley1)),BufferedImage.SCALE_SMOOTH), null, null);
                    buff=img1;
                    PageObj.ImageWidth=(int)Math.abs(IfdBlock.nImageWidth*Scalex1);
                    PageObj.ImageHeight=(int)Math.abs(IfdBlock.nImageHeight*Scaley1);
                }else if(IfdBlock.nCompression == 5 && IfdBlock.nColorDepth == 1 && IfdBlock.t4Option && xres != yres && rotation%2!=0){
                    BufferedImage img1 = new BufferedImage((int)Math.abs(IfdBlock.nImageHeight*Scalex1), (int)(Math.abs(IfdBlock.nImageWidth*Scaley1)), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = img1.createGraphics();
                    g2d.drawImage(buff.getScaledInstance((int)Math.abs(IfdBlock.nImageHeight*Scalex1), (int)(Math.abs(IfdBlock.nImageWidth*Scaley1)),BufferedImage.SCALE_SMOOTH), null, null);
                    buff=img1;
                    PageObj.ImageWidth=(int)Math.abs(IfdBlock.nImageHeight*Scalex1);
                    PageObj.ImageHeight=(int)Math.abs(IfdBlock.nImageWidth*Scaley1);
                }
                Graphics g1 = buff.getGraphics();
                DrawAnnotations(buff,  PageObj.m_pAnn, g1, scale, rotation, PageObj,invert, false, false);
                ImageIO.write(buff,"JPG",output);    
            }
        }
        else {
            // At 24 bits and above, the page buffer is handed to MSJpeg as is.
            try {
                MSJpeg MJ = new MSJpeg(PageObj.ImageBuffer, PageObj.ImageWidth, PageObj.ImageHeight, PageObj.ColorDepth, IfdBlock.m_isCMYKModel);
                MJ.writePage_withAnn(PageObj.m_pAnn,PageObj, rotation, invert, scale, output, withAnnotations, false);
            } catch (Throwable ex) {
                throw new Exception(ex);
            }
        }
    }

    
}
