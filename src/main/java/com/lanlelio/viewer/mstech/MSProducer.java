/*
 * Turns indexed pixel data held in an IFDBLOCK (1, 4 or 8 bits per pixel with an IndexColorModel)
 * into a scaled, quarter-turned and optionally palette-inverted picture. The picture is either
 * pushed to one ImageConsumer by startProduction or returned from getBufferedImage. Both entry
 * points compute the same rounded output size and build the same inverted palette, then branch on
 * the direct flag, on the enhance flag with a shrinking scale, and on colour depth. Shrinking with
 * enhance averages blocks of source pixels (StretchEnhance, enhanceGrayScale); the other paths
 * take one source pixel per output pixel (Stretch8BitImage, Stretch4BitImage, and GetRunLength
 * with StoreRunLength for 1-bit rows). The IFDBLOCK is shared state: some 1-bit paths turn it in
 * place, or swap its data, size and palette for a helper call and then put them back, so other
 * code must not read the block while a call runs.
 */
package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class MSProducer implements ImageProducer
{
    /**
     * The single registered consumer; addConsumer and startProduction replace it, and
     * removeConsumer clears it only when handed this same object.
     */
    private ImageConsumer m_Consumer;
    /**
     * Source image: pixel data, palette, depth and sizes. Several 1-bit paths change its fields
     * during a call and restore them afterwards.
     */
    private IFDBLOCK m_IFDBLOCK;
    /**
     * Quarter turns 0 to 3; 1 and 3 swap output width and height. In the shared layout tables, 1
     * sends source row r, column c to output row c, column H - 1 - r (a clockwise turn), 3 is the
     * opposite turn and 2 the half turn. Other values leave every loop bound in those tables at 0,
     * so nothing is drawn.
     */
    private int m_iRotation;
    /**
     * Scale factor; each output side is (int)(side * scale + 0.5), e.g. 1000 at 0.25 gives 250.
     * Values below 1.0 enable the averaging paths when m_isEnhance is set.
     */
    private double m_fScale;
    /**
     * With a scale below 1.0 this averages blocks of source pixels instead of sampling one; the
     * enhance branches exclude 4-bit data except the grey GIF route in getBufferedImage.
     */
    private boolean m_isEnhance;
    /**
     * Inverts the palette, or the averaged colours, on output; the block's own palette is not
     * changed.
     */
    private boolean m_isInvert;
    /**
     * Unscaled, unturned source size, taken from the block or from the byte-array constructor.
     */
    private int m_iWidth;
    private int m_iHeight;
    BufferedImage m_BufImage;
    /**
     * Reported by getPacked; it is only ever assigned false here.
     */
    boolean packed_required = false;
    private java.awt.image.ColorModel m_ColorModel;
    private byte[] m_bImageData;
    /**
     * True after the byte-array constructor or setDirect: the pixel data is handed on as stored,
     * without resampling or turning, while the output size still follows scale and rotation.
     */
    private boolean m_isDirect;
    /**
     * Set by setAnnotations; makes several getBufferedImage paths return TYPE_INT_RGB images and
     * sends grey palettes on the enhance path to the colour averaging route.
     */
    private boolean m_isAnnotations;

    public int getWidth()
    {
        return(m_iWidth);
    }

    public int getHeight()
    {
        return(m_iHeight);
    }

    public boolean getPacked()
    {
        return(packed_required);
    }

    /**
     * Height may be negative; only its magnitude is kept. The data is produced as given, at
     * scale 1, through colormodel, an IndexColorModel.
     */
    public MSProducer(byte[] imagedata, int width, int height, java.awt.image.ColorModel colormodel)
    {
        m_iWidth = width;
        m_iHeight = Math.abs(height);
        m_ColorModel = colormodel;
        m_bImageData = imagedata;
        m_isDirect = true;
        m_fScale = 1.0;
        // A fresh block carries the data and palette so the shared rendering code can read them;
        // its nWidth and nHeight are not assigned here, and the direct paths size the output from
        // m_iWidth and m_iHeight.
        m_IFDBLOCK = new IFDBLOCK();
        m_IFDBLOCK.pu8ImageData = imagedata;
        // The cast throws ClassCastException unless colormodel is an IndexColorModel.
        m_IFDBLOCK.ICM = (IndexColorModel) colormodel;
        // getPixelSize gives bits per pixel, e.g. 1 for a two-colour map, which selects the
        // TYPE_BYTE_BINARY branch in getBufferedImage.
        m_IFDBLOCK.nColorDepth = colormodel.getPixelSize();
    }

    /**
     * Switches a block-based producer to the direct path; scale and rotation keep their values, so
     * the output size still follows them while the data goes out unchanged.
     */
    public void setDirect()
    {
        m_isDirect = true;
    }

    /**
     * m_isDirect stays false, so output goes through the resampling, turning and enhancement
     * branches. The block is kept by reference.
     */
    public MSProducer
        (
            IFDBLOCK IfdBlock,
            int rotation,
            double scale,
            boolean enhance,
            boolean invert
        )
    {
        m_IFDBLOCK = IfdBlock;
    
        m_iRotation = rotation;
    
        m_fScale = scale;
        m_isEnhance = enhance;
        m_isInvert = invert;
    
        // Read once here; later changes to the block's nWidth and nHeight are not seen by m_iWidth
        // and m_iHeight.
        m_iWidth = m_IFDBLOCK.nWidth;
        m_iHeight = m_IFDBLOCK.nHeight;
        packed_required = false;
    }

    public void setAnnotations(boolean isAnnot)
    {
        m_isAnnotations=isAnnot;
    }

   // ON request for image data from Consumer
    public void addConsumer(ImageConsumer ic)
    {
        // Only one consumer is held; a second call replaces the first without notifying it.
        m_Consumer = ic;
    }

    /**
     * Compares by identity; a null argument is never reported as registered.
     */
    public  boolean isConsumer(ImageConsumer ic)
    {
        if(m_Consumer == null)
            return(false);

        if(m_Consumer == ic)
            return(true);
    
        return(false);
    }

    /**
     * Clears the slot only for the registered object; any other consumer, or null, is ignored.
     */
    public void removeConsumer(ImageConsumer ic)
    {
        if(m_Consumer != null)
            if(m_Consumer == ic)
                m_Consumer = null;
    }

    /**
     * Registers ic, then sends it dimensions, a colour model, every pixel in one setPixels call
     * and STATICIMAGEDONE. Branches are tried in order: direct, then enhance with a scale below
     * 1.0 on non-4-bit data, then plain sampling. The colour-palette enhance branch sends 24-bit
     * RGB ints and returns early; all others send byte indices through icm at the end.
     */
    public void startProduction(ImageConsumer ic)
    {
        m_Consumer = ic;
        // Rounded output size, e.g. width 999 at scale 0.33 gives (int)(329.67 + 0.5) = 330.
        int width = (int)(((m_iWidth * m_fScale) + 0.5));
        int height = (int)(((m_iHeight * m_fScale) + 0.5));
        int scanlength = 0;
    
        // A quarter turn keeps the pixel count but swaps the sides: 200 by 100 at rotation 1
        // becomes 100 by 200.
        switch(m_iRotation)
        {
            case 1:
            case 3:
                int temp = width;
                width = height;
                height = temp;
                break;
        }
    
        scanlength = width;
    
        // Dimensions go out before any pixels, as the ImageConsumer protocol expects.
        ic.setDimensions(width, height);
    
        // Default for the direct branch and for a depth other than 1, 4 or 8 in the plain branch:
        // the source bytes are sent unchanged.
        byte[] stretchedData = m_IFDBLOCK.pu8ImageData;
        ImageFeatures imf = new ImageFeatures();
        Stretch stretch = new Stretch();
    
        IndexColorModel icm = m_IFDBLOCK.ICM;
        // A new palette of the same size and depth replaces icm for this call only; m_IFDBLOCK.ICM
        // keeps the original colours.
        if (m_isInvert)
        {
            int size = icm.getMapSize();
            byte[] r = new byte[size];
            icm.getReds(r);
            byte[] g = new byte[size];
            icm.getGreens(g);
            byte[] b = new byte[size];
            icm.getBlues(b);

            for (int i = 0; i < size; i++)
            {
                // XOR with all ones, cast back to byte, turns each channel c into 255 - c, e.g.
                // 0x30 becomes 0xCF.
                r[i] = (byte) ((r[i] ^ 0xffffffff));
                g[i] = (byte) ((g[i] ^ 0xffffffff));
                b[i] = (byte) ((b[i] ^ 0xffffffff));
            }
            icm = new IndexColorModel(m_IFDBLOCK.nColorDepth, size, r, g, b);
        }
    
        if(m_isDirect)
        {
            boolean todo = false;
 
            if(m_isEnhance && todo)
            {
                stretch.StretchEnhance(m_IFDBLOCK.pu8ImageData, m_iWidth,m_iHeight, m_IFDBLOCK.ICM, 1.0f);
            }
            else    // Image not Enhanced
            {
                // The stored bytes go out as one index per pixel with width as the scanline
                // length, so setPixels reads width * height bytes laid out at that width.
                ic.setColorModel(icm);
                ic.setPixels(0, 0, width, height, icm, m_IFDBLOCK.pu8ImageData, 0,  width);

                ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
            }
        }
    
        // For less than 100 % zoom out
        else if(m_isEnhance && (m_fScale<1.0 && (m_IFDBLOCK.nColorDepth != 4)))
        {
            // A grey palette is replaced by a 256-level ramp so averaged grey levels can be sent
            // as indices; other palettes are averaged in RGB below.
            if(isGrayScale(m_IFDBLOCK.ICM))
            {
                // Other grey depths than 1 are averaged by enhanceGrayScale with invert false,
                // because this ramp already carries any inversion.
                byte[] r = new byte[256];

                if(m_IFDBLOCK.nColorDepth == 1)
                {
                    byte[] reds = new byte[2];
                    m_IFDBLOCK.ICM.getReds(reds);

                    // For 1-bit data the first palette entry sets the ramp direction: a nonzero
                    // red there gives a descending ramp r[i] = 255 - i, so index 0 maps to 255;
                    // inversion swaps the two directions.
                    if (reds[0] != 0)
                    {
                        if (!m_isInvert)
                            for (int i = 255; i >= 0; i--)
                                r[i] = (byte) (~i & 0xff);
                        else
                            for(int i=255;i>=0;i--)
                                r[i] = (byte)i;

                    } else
                    {
                        // A dark first entry gives an ascending ramp r[i] = i, unless inverted.
                        if (m_isInvert)
                            for (int i = 0; i < 256; i++)
                                r[i] = (byte) (~i & 0xff);
                        else
                            for(int i=0;i<256;i++)
                                r[i] = (byte)i;
                    }
                }else
                {
                    // Depths other than 1 get an ascending ramp, descending when inverted, e.g.
                    // index 40 maps to 215 inverted.
                    if (m_isInvert)
                        for (int i = 0; i < 256; i++)
                            r[i] = (byte) (~i & 0xff);
                    else
                        for(int i=0;i<256;i++)
                            r[i] = (byte)i;
                }
                // One array serves for red, green and blue, so every entry is grey; this replaces
                // any inverted palette built above.
                icm = new IndexColorModel(8, 256, r, r, r);

                // Block fields are borrowed for MonoStretch: the palette becomes the ramp, and
                // nWidth and nHeight become the scaled size from nImageWidth and nImageHeight,
                // e.g. 800 at scale 0.25 gives 200.
                if(m_IFDBLOCK.nColorDepth == 1)
                {
                    IndexColorModel tmpICM = m_IFDBLOCK.ICM;
                    m_IFDBLOCK.ICM = icm;
                    byte[] tmp = m_IFDBLOCK.pu8ImageData;
                    // Scaled size for the stretched data
                    m_IFDBLOCK.nWidth = (int)(((m_IFDBLOCK.nImageWidth * m_fScale) + 0.5));
                    m_IFDBLOCK.nHeight = (int)(((m_IFDBLOCK.nImageHeight * m_fScale) + 0.5));
                    MonoStretch mono = new MonoStretch();
                    mono.ScaleEnhance( m_IFDBLOCK.pu8ImageData, m_IFDBLOCK, (float) m_fScale, (float) m_fScale, false);
                    imf.RotateImage(m_IFDBLOCK, m_iRotation);
                    // The result is read from the block's pu8ImageData after ScaleEnhance and
                    // RotateImage, before the saved array and palette are put back.
                    stretchedData = m_IFDBLOCK.pu8ImageData;
                    // Restoring the original data and color model
                    m_IFDBLOCK.pu8ImageData = tmp;
                    m_IFDBLOCK.ICM = tmpICM;
                    tmp = null;
                }else
                    stretchedData = enhanceGrayScale(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight,m_IFDBLOCK.nColorDepth, m_fScale, m_iRotation, false);
            }
            else    // Color palette
            {
                // Colour palettes are averaged into 0xRRGGBB ints, inverted inside StretchEnhance
                // when m_isInvert is set, so the inverted palette icm is not used on this branch.
                int[] stData = StretchEnhance(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_IFDBLOCK.ICM, m_fScale, m_iRotation, m_isInvert);

                // The 24-bit masks read each int as red, green and blue bytes; the top byte is
                // ignored.
                DirectColorModel dcm = new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff);

                ic.setColorModel(dcm);
                ic.setPixels(0, 0, width, height, dcm, stData, 0, width);

                ic.imageComplete(ImageConsumer.STATICIMAGEDONE);

                // Returns early because the common tail below sends byte data through icm.
                return;
            }
        }
        else    // Normal Cases:No Enhancement and no special Cases.
        {
            // Plain one-pixel sampling; each helper also applies the rotation, so the width and
            // height computed above already match its layout.
            if(m_IFDBLOCK.nColorDepth == 8)
                stretchedData = Stretch8BitImage( m_IFDBLOCK.pu8ImageData, 0, 0, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale,m_iRotation);

            else if( m_IFDBLOCK.nColorDepth == 4)
            {
                // Unpacked 4-bit output holds one palette index per byte, matching the byte
                // setPixels below.
                stretchedData = Stretch4BitImage(m_IFDBLOCK.pu8ImageData,0, 0,m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale,m_iRotation, false);
            }
            else if( m_IFDBLOCK.nColorDepth == 1)
                stretchedData = Stretch1BitImage(m_IFDBLOCK.pu8ImageData, 0, 0, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale, 1, m_iRotation, false);
        }

        // Common tail: byte indices through icm, which is the original palette, its inverted copy
        // or the grey ramp. 1-bit data arrives here from Stretch1BitImage with ModcaType 1 as one
        // byte per pixel, 1 for a set bit and 0 otherwise, so set bits use palette index 1.
        ic.setColorModel(icm);
        ic.setPixels(0, 0, width, height, icm, stretchedData,0, width);

        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    /**
     * Builds the same picture as startProduction but returns it. It also checks m_isAnnotations:
     * grey enhancement is skipped for annotated images, and the 1-bit and common-tail results are
     * redrawn into TYPE_INT_RGB when the flag is set. Direct data of depths other than 1 is
     * returned as TYPE_INT_RGB as well.
     */
    public BufferedImage getBufferedImage()
    {
        BufferedImage img = null;
    
        int width = (int)(((m_iWidth * m_fScale) + 0.5));
        int height = (int)(((m_iHeight * m_fScale) + 0.5));
   
        int scanlength = 0;
    
        switch(m_iRotation)
        {
            case 1:
            case 3:
                int temp = width;
                width = height;
                height = temp;
                break;
        }
    
        scanlength = width;
    
        byte[] stretchedData = m_IFDBLOCK.pu8ImageData;
        ImageFeatures imf = new ImageFeatures();
        Stretch stretch = new Stretch();
    
        IndexColorModel icm = m_IFDBLOCK.ICM;
        int size = 0;

        if(m_isInvert) // If MSImage Display is inverted
        {
            size = icm.getMapSize();
            byte[] r = new byte[size];
            icm.getReds(r);
            byte[] g = new byte[size];
            icm.getGreens(g);
            byte[] b = new byte[size];
            icm.getBlues(b);

            for(int i=0;i<size;i++){                 
                r[i]=(byte)(r[i]^0xffffffff);               
                g[i]=(byte)(g[i]^0xffffffff);  
                b[i]=(byte)(b[i]^0xffffffff);
            }
            icm = new IndexColorModel(m_IFDBLOCK.nColorDepth, size, r, g, b);
        }   
        if(m_isDirect)
        {
            boolean todo = false;
    
            if(m_isEnhance && todo)
            {
                img = stretch.StretchEnhance(m_IFDBLOCK.pu8ImageData, m_iWidth,m_iHeight, m_IFDBLOCK.ICM, 1.0f);
                return img;
            }   
            else    // Normal Direct image
            {
            
                // Direct 1-bit data is copied into the default black-and-white TYPE_BYTE_BINARY
                // image, so icm and any inversion are not applied; the copy length is the packed
                // buffer size, ceil(width / 8) * height bytes, e.g. 10 by 3 gives 6.
                if(m_IFDBLOCK.nColorDepth == 1)
                {
                    img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);

                    byte[] data = ((java.awt.image.DataBufferByte)img.getRaster().getDataBuffer()).getData();
                    System.arraycopy(stretchedData, 0, data, 0, data.length);
                }else{
                    // Other direct depths are copied as one index per byte, width * height bytes,
                    // then drawn into a TYPE_INT_RGB image, which is what is returned.
                    img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
                    byte[] data = ((java.awt.image.DataBufferByte)img.getRaster().getDataBuffer()).getData();
                    System.arraycopy(stretchedData, 0, data, 0, data.length);
                    BufferedImage img1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics g = img1.getGraphics();
                    g.drawImage(img, 0, 0, null);
                    return(img1);
                }   
                return(img);
            }
        }

        else if(m_isEnhance && (m_fScale<1.0 && (m_IFDBLOCK.nColorDepth != 4)))
        {
            // Grey palettes go to TYPE_BYTE_GRAY output unless annotations are on; annotated grey
            // images take the colour route below.
            if(isGrayScale(m_IFDBLOCK.ICM) && m_isAnnotations==false)
            {        
                // Gif image data and color model are already inverted, so the invert flag is flipped to keep the display consistent.
                boolean invert = m_isInvert;
                if(m_IFDBLOCK.ICM.getRed(0)==255) invert=!invert; //if it is gif image then inverted the invert value.
                // The toggle is kept in a local, so later calls on this producer start from
                // m_isInvert again. icm above was built before the toggle.
                BufferedImage bi =null;
                // Only unturned 1-bit data uses MonoStretch; turned 1-bit data and other grey
                // depths use enhanceGrayScale, which turns as it writes.
                if(m_IFDBLOCK.nColorDepth == 1 && m_iRotation==0)
                {
                    // Original data and size are saved so the shared block can be restored after
                    // ScaleEnhance.
                    byte[] tmp = m_IFDBLOCK.pu8ImageData;
                    int tmpWidth = m_IFDBLOCK.nWidth;
                    int tmpHeight = m_IFDBLOCK.nHeight;
                    // Scaled size for the stretched data
                    m_IFDBLOCK.nWidth = (int)(((m_IFDBLOCK.nImageWidth * m_fScale) + 0.5));
                    m_IFDBLOCK.nHeight = (int)(((m_IFDBLOCK.nImageHeight * m_fScale) + 0.5));
                    MonoStretch mono = new MonoStretch();
                    // The result is read as one gray byte per pixel at the block's new nWidth by
                    // nHeight. pu8ImageData, nWidth and nHeight are restored afterwards.
                    mono.ScaleEnhance( m_IFDBLOCK.pu8ImageData, m_IFDBLOCK, (float)m_fScale, (float)m_fScale, true);
                    stretchedData = m_IFDBLOCK.pu8ImageData;
                    // Restoring the original data
                    m_IFDBLOCK.pu8ImageData = tmp;

                    tmp = null;
                    // The image is sized from the block's fields while they still hold the scaled
                    // size; they are restored only after the copy, so this order matters.
                    bi = new BufferedImage(m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, BufferedImage.TYPE_BYTE_GRAY);
                    byte[] b  = ((java.awt.image.DataBufferByte)bi.getRaster().getDataBuffer()).getData();
                    System.arraycopy(stretchedData, 0, b, 0, b.length);
                    // ScaleEnhance's grey already follows the palette, so only the caller's invert applies.
                    if(m_isInvert)
                        for(int k=0;k<b.length;k++)
                            b[k] = (byte)(255-b[k]);
                    m_IFDBLOCK.nWidth = tmpWidth;
                    m_IFDBLOCK.nHeight = tmpHeight;
                }else
                    bi = enhanceGrayScale(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight,m_IFDBLOCK.nColorDepth, m_fScale, m_iRotation, invert,icm);
                return bi;
            }else if(m_isAnnotations==true){
                // With no turn and no inversion, Stretch.StretchEnhance builds the image;
                // otherwise the local averaging returns 0xRRGGBB ints with inversion already
                // applied.
                if(m_iRotation==0 && !m_isInvert)
                    return stretch.StretchEnhance(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth,m_IFDBLOCK.nHeight, m_IFDBLOCK.ICM, (float)m_fScale);
                int[] stData = StretchEnhance(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_IFDBLOCK.ICM, m_fScale, m_iRotation, m_isInvert);
                // width and height are already swapped for quarter turns, matching the row length
                // the averaging used, so the int array copies straight across; both hold width *
                // height values.
                img=new BufferedImage(width,  height,BufferedImage.TYPE_INT_RGB);
                int[] data= ((java.awt.image.DataBufferInt)img.getRaster().getDataBuffer()).getData();
                System.arraycopy(stData, 0, data, 0, data.length);
                return img;
            }
            else if(m_IFDBLOCK.nColorDepth==8){
                stretchedData = Stretch8BitImage( m_IFDBLOCK.pu8ImageData, 0, 0, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale,m_iRotation);
                img = new BufferedImage( width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
                byte[] data = ((java.awt.image.DataBufferByte)img.getRaster().getDataBuffer()).getData();
                System.arraycopy(stretchedData, 0, data, 0, data.length);
                return img;
            }else{
                // The block is rotated back to its original orientation after the stretch.
                imf.RotateImage(m_IFDBLOCK, m_iRotation);
                stretchedData = stretch.Stretch1BitImage(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale, 1);
                // The inverse turn maps 1 to 3 and 3 to 1; 0 and 2 undo themselves, as in the
                // revrot table further down.
                imf.RotateImage(m_IFDBLOCK, m_iRotation == 1 ? 3 : (m_iRotation == 3 ? 1 : m_iRotation));
                // TYPE_BYTE_BINARY with a palette takes its pixel size from the entry count (at
                // most 16); stretchedData.length bytes are copied into the packed raster.
                BufferedImage biSrc = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, icm);
                byte[] data = ((java.awt.image.DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
                System.arraycopy(stretchedData, 0, data, 0,stretchedData.length);
                return biSrc;
            }
        }
        else if( m_IFDBLOCK.nColorDepth == 8)
                stretchedData = Stretch8BitImage( m_IFDBLOCK.pu8ImageData, 0, 0, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale,m_iRotation);

        else if( m_IFDBLOCK.nColorDepth == 4)
        {
            // 4-bit grey palettes with enhance, shrinking and no annotations go to
            // Stretch.StretchEnhanceGif; the scale is passed only when X and Y resolution differ,
            // otherwise 1.0, e.g. equal resolutions pass 1.0 even at scale 0.5. All other 4-bit
            // data becomes packed output for the tail below.
            if(isGrayScale(m_IFDBLOCK.ICM) && m_isEnhance && (m_fScale < 1.0) && !m_isAnnotations)
            {
                double tempScale = 1.0;
                if(m_IFDBLOCK.unXRes != m_IFDBLOCK.unYRes)  // Check if is there any need to enhance or normal
                    tempScale = m_fScale;
                return stretch.StretchEnhanceGif(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_IFDBLOCK.ICM, (float)tempScale);
            }
            // Returning the packed data.
            stretchedData = Stretch4BitImage_packed(m_IFDBLOCK.pu8ImageData,0, 0,m_IFDBLOCK.nWidth,m_IFDBLOCK.nHeight, m_fScale, m_iRotation);
        }
        else if( m_IFDBLOCK.nColorDepth == 1)
        {
            // 1-bit sampling: the block is turned in place, stretched unturned, then turned back
            // with the inverse quarter turn below.
            imf.RotateImage(m_IFDBLOCK, m_iRotation);

            stretchedData = stretch.Stretch1BitImage(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale, 1);

            // revrot inverts the quarter turn: 1 and 3 swap, 0 and 2 map to themselves, and any
            // other rotation leaves 0.
            int revrot = 0;
            switch (m_iRotation )
            {   
                case 0:
                    revrot = 0;
                break;
                case 1:
                    revrot = 3;
                break;               
                case 2:
                    revrot = 2;
                break;                
                case 3 :
                    revrot = 1;
                break;
            }
            imf.RotateImage(m_IFDBLOCK, revrot);
            {
                // The packed binary image uses icm, so an inverted palette shows here;
                // stretchedData.length bytes are copied.
                BufferedImage biSrc = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, icm);
                byte[] data = ((java.awt.image.DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
                System.arraycopy(stretchedData, 0, data, 0,stretchedData.length);

                // With annotations the result is redrawn into TYPE_INT_RGB, as in the common tail.
                if (m_isAnnotations)
                {
                    BufferedImage img1  = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics g = img1.getGraphics();
                    g.drawImage(biSrc, 0, 0, null);
                    biSrc=img1;
                }
                return(biSrc);
            }
        }   
        {
            // createCompatibleWritableRaster matches icm's pixel size: for a 4-bit palette two
            // pixels share a byte, which is why the 4-bit branch produces packed data; for 8 bits
            // it is one byte per pixel.
            WritableRaster wr = icm.createCompatibleWritableRaster(width, height);
      
            img = new BufferedImage( icm,wr , false, null);

            byte[] data = ((java.awt.image.DataBufferByte)img.getRaster().getDataBuffer()).getData();
            // Copies the raster's byte count, e.g. 5 by 3 at 4 bits is ceil(5 / 2) * 3 = 9 bytes.
            System.arraycopy(stretchedData, 0, data, 0, data.length);
            if (m_isAnnotations)
            {
                BufferedImage img1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img1.getGraphics();
                g.drawImage(img, 0, 0, null);
                img=img1;
            }
            return(img);
        }
    }

    /**
     * 4-bit data stays one index per byte in a TYPE_BYTE_INDEXED image here. 1-bit output is
     * merged into a TYPE_BYTE_INDEXED image through MERGE.MergeImageOpaque, and the gray enhancement
     * path does not check annotations.
     */
    public BufferedImage getBufferedImage_Earlier()
    {
        BufferedImage img = null;
        int width = (int)(((m_iWidth * m_fScale) + 0.5));
        int height = (int)(((m_iHeight * m_fScale) + 0.5));
        int scanlength = 0;
        switch(m_iRotation)
        {
            case 1:
            case 3:
                int temp = width;
                width = height;
                height = temp;
                break;
        }
        scanlength = width;
        byte[] stretchedData = m_IFDBLOCK.pu8ImageData;
        ImageFeatures imf = new ImageFeatures();
        Stretch stretch = new Stretch();
        IndexColorModel icm = m_IFDBLOCK.ICM;
        int size = 0;
        if(m_isInvert) // If MSImage Display is inverted
        {
            size = icm.getMapSize();
            byte[] r = new byte[size];
            icm.getReds(r);
            byte[] g = new byte[size];
            icm.getGreens(g);
            byte[] b = new byte[size];
            icm.getBlues(b);
            for(int i=0;i<size;i++)         
            {                  
                r[i]=(byte)(r[i]^0xffffffff);                   
                g[i]=(byte)(g[i]^0xffffffff);      
                b[i]=(byte)(b[i]^0xffffffff);       
            }
            icm = new IndexColorModel(m_IFDBLOCK.nColorDepth, size, r, g, b);
        }   
        if(m_isDirect)
        {
            boolean todo = false;
            if(m_isEnhance && todo)
            {
                img = stretch.StretchEnhance(m_IFDBLOCK.pu8ImageData, m_iWidth,m_iHeight, m_IFDBLOCK.ICM, 1.0f);
                return img;
            }
            // Direct paths match getBufferedImage: 1-bit data into the default black-and-white
            // binary image, other depths through icm into TYPE_INT_RGB.
            if(m_IFDBLOCK.nColorDepth == 1)
            {
                img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
                byte[] data = ((java.awt.image.DataBufferByte)img.getRaster().getDataBuffer()).getData();
                System.arraycopy(stretchedData, 0, data, 0, data.length);
            }else
            {
                img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
                byte[] data = ((java.awt.image.DataBufferByte)img.getRaster().getDataBuffer()).getData();
                System.arraycopy(stretchedData, 0, data, 0, data.length);
                BufferedImage img1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img1.getGraphics();
                g.drawImage(img, 0, 0, null);
                return(img1);
            }   
            return(img);
        }
        else if(m_isEnhance && (m_fScale<1.0 && (m_IFDBLOCK.nColorDepth != 4)))
        {
            // Grey palettes without annotations are averaged; every other palette, annotated or
            // not, takes the RGB averaging below.
            if(isGrayScale(m_IFDBLOCK.ICM) && m_isAnnotations==false)
            {        
                // Gif image data and color model are already inverted, so m_isInvert is flipped to keep the display consistent.
                if(m_IFDBLOCK.ICM.getRed(0)==255) m_isInvert=!m_isInvert;
                // The flip just above is stored in m_isInvert, so it stays in effect for later
                // calls on this producer, while icm was built before it.
                return enhanceGrayScale(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight,m_IFDBLOCK.nColorDepth, m_fScale, m_iRotation, m_isInvert,icm);
            }
            // With no turn and no inversion Stretch.StretchEnhance builds the image directly;
            // otherwise averaged ints are copied into a TYPE_INT_RGB image of the swapped size.
            if(m_iRotation==0 && !m_isInvert)
                return stretch.StretchEnhance(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth,m_IFDBLOCK.nHeight, m_IFDBLOCK.ICM, (float)m_fScale);
            int[] stData = StretchEnhance(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_IFDBLOCK.ICM, m_fScale, m_iRotation, m_isInvert);
            img=new BufferedImage(width,  height,BufferedImage.TYPE_INT_RGB);
            int[] data= ((java.awt.image.DataBufferInt)img.getRaster().getDataBuffer()).getData();
            System.arraycopy(stData, 0, data, 0, data.length);            
            return img;
        }
        else if( m_IFDBLOCK.nColorDepth == 8)
        {
            // At scale 1 with no turn the source array itself is copied into the image without
            // resampling.
            if(m_fScale==1.0 && m_iRotation==0)
                    stretchedData=m_IFDBLOCK.pu8ImageData;  
            else
                stretchedData = Stretch8BitImage( m_IFDBLOCK.pu8ImageData, 0, 0, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale,m_iRotation);
        }else if( m_IFDBLOCK.nColorDepth == 4)
        {
            // Unpacked 4-bit output, one index per byte, fits the TYPE_BYTE_INDEXED raster at the
            // end.
            stretchedData = Stretch4BitImage(m_IFDBLOCK.pu8ImageData,0, 0,m_IFDBLOCK.nWidth,m_IFDBLOCK.nHeight, m_fScale,m_iRotation, false);
        }
        else if( m_IFDBLOCK.nColorDepth == 1)
        {
            // Same in-place turn, stretch and turn-back order as getBufferedImage.
            imf.RotateImage(m_IFDBLOCK, m_iRotation);

            stretchedData = stretch.Stretch1BitImage(m_IFDBLOCK.pu8ImageData, m_IFDBLOCK.nWidth, m_IFDBLOCK.nHeight, m_fScale, 1);

            int revrot = 0;
            switch (m_iRotation )
            {   
                case 0:
                    revrot = 0;
                break;
                case 1:
                    revrot = 3;
                break;                
                case 2:
                    revrot = 2;
                break;
                case 3 :
                revrot = 1;
                break;
            }
        
            imf.RotateImage(m_IFDBLOCK, revrot);
            BufferedImage biSrc = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, icm);
            byte[] data = ((java.awt.image.DataBufferByte)biSrc.getRaster().getDataBuffer()).getData();
            System.arraycopy(stretchedData, 0, data, 0,stretchedData.length);
            // biDest is a new TYPE_BYTE_INDEXED image of the same size with the default palette;
            // it and biSrc go to MERGE.MergeImageOpaque at offset 0, 0 and biDest is returned.
            BufferedImage biDest = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
            MERGE.MergeImageOpaque(biDest, biSrc, 0, 0);
            return(biDest);
        }
        // Common tail: width * height bytes through icm, redrawn into TYPE_INT_RGB when
        // annotations are on.
        img = new BufferedImage( width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
        byte[] data = ((java.awt.image.DataBufferByte)img.getRaster().getDataBuffer()).getData();
        System.arraycopy(stretchedData, 0, data, 0, data.length);
        if (m_isAnnotations)
        {
            BufferedImage img1 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img1.getGraphics();
            g.drawImage(img, 0, 0, null);
            img=img1;
        }
        return img;
    }

    /**
     * Resend requests are ignored; a consumer gets pixels again only through another
     * startProduction call.
     */
    public void requestTopDownLeftRightResend(ImageConsumer ic)
    {
    }

    /**
     * True when every palette entry has equal red, green and blue; XOR of two bytes is nonzero
     * exactly when they differ, so an entry (10, 10, 11) makes it false.
     */
    public static boolean isGrayScale(IndexColorModel icm)
    {
        boolean isGray = true;

        int colorModelSize = icm.getMapSize();

        byte[] Palette_Red = new byte[colorModelSize];
        byte[] Palette_Blue = new byte[colorModelSize];
        byte[] Palette_Green = new byte[colorModelSize];

        icm.getReds(Palette_Red);
        icm.getBlues(Palette_Blue);
        icm.getGreens(Palette_Green);

        for(int i=0;i<colorModelSize;i++)
        {
            if((Palette_Red[i] ^ Palette_Blue[i]) != 0 || (Palette_Red[i] ^ Palette_Green[i]) != 0)
            {
                isGray = false;
            break;
            }
        }
        if(isGray)
            return(true);
        else
            return(false);
    }

    /**
     * Nearest-pixel resampling of 4-bit data, two pixels per source byte with the even column in
     * the high nibble, into packed output that also holds two pixels per byte, with rows of
     * ceil(width / 2) bytes after any quarter turn.
     */
    public static byte[] Stretch4BitImage_packed(byte[] imgData,int x, int y, int nImgWidth, int nImgHeight, double fScale, int rotation)
    {
        // Compute the stretch factor and start factor
        double fFactor = 1.0 / fScale;
        // Each output pixel takes the source pixel at the centre of its span, start + k * factor
        // with start = factor / 2, e.g. scale 0.5 gives factor 2 and columns 1, 3, 5.
        double fStartFactor = fFactor / 2.0;

        int nDestWidth = (int)Math.abs((nImgWidth * fScale + 0.5));
        int nDestHeight = (int)Math.abs((nImgHeight * fScale) + 0.5);

        nImgHeight = Math.abs(nImgHeight);
        // Source rows are ceil(width / 2) bytes, e.g. 7 pixels need 4.
        int nRowBytes  = nImgWidth/2;

        if (nImgWidth % 2 != 0)
        {
               nRowBytes++;  // add one byte for last odd pixel
        }

        int nDestWidthBytes = nDestWidth;
        int width=nDestWidth;
        int height=nDestHeight;

        // For quarter turns the output rows run along the source height, so the packed row length
        // comes from the swapped width.
        if(rotation == 1 || rotation == 3)
        {
            int temp = height;
            height = width;
            width = temp;
        }

        int scansize=width/2; 

        if (width % 2 != 0)
        {
               scansize++;  // add one byte for last odd pixel
        }

        // The array starts zeroed, which the nibble OR-writes below rely on.
        byte[] stretchData = new byte[scansize*height];
        int nDestIndex = 0, nSrcIndex = (int)fStartFactor;
        int nRowIndex = (int)fStartFactor;
        double tempX = fStartFactor, tempY = fStartFactor;
        int destByteIndex=0;

        int nSrcRowStart = 0, nDestRowStart = 0;
        boolean firstNibble=false;
        int i = 0, j = 0,initial_i=0,final_i=0,initial_j=0,final_j=0,delta_i=0,delta_j=0,factor_i=0,factor_j=0,div_i=1,div_j=1;

        // Each case sets the loop direction and how a step in i or j moves in the output; div
        // marks the axis that runs along an output row, whose index is halved because two pixels
        // share a byte.
        switch(rotation)
        {
            case 0:
                initial_i=0;final_i=nDestHeight;initial_j=0;final_j=nDestWidth;
                delta_i=1;delta_j=1;factor_i=scansize;factor_j=1;
                div_j=2;
            break;

            case 1:
                initial_i=nDestHeight-1;final_i=-1;initial_j=0;final_j=nDestWidth;
                delta_i=-1;delta_j=1;factor_i=1;factor_j=scansize;
                div_i=2;
            break;

            case 2:
                initial_i=nDestHeight-1;final_i=-1;initial_j=nDestWidth-1;final_j=-1;
                delta_i=-1;delta_j=-1;factor_i=scansize;factor_j=1;
                div_j=2;
            break;

            case 3:
                initial_i=0;final_i=nDestHeight;initial_j=nDestWidth-1;final_j=-1;
                delta_i=1;delta_j=-1;factor_i=1;factor_j=scansize;
                div_i=2;
            break;
        }

        for(i=initial_i; i != final_i ;i=i+delta_i)
        {
            nSrcRowStart = nRowIndex * nRowBytes;
            nDestRowStart = nDestWidthBytes  * i;
            tempX = fStartFactor;
            nSrcIndex = (int)tempX;
            for(j=initial_j; j != final_j;j=j+delta_j)
            {
                int position=nSrcIndex;
                int loc=nSrcRowStart+(nSrcIndex/2);
                int val=0;
                // Signed shift: byte 0xA3 shifts to -6, whose low four bits are 0xA, and the masks
                // applied when storing keep just those bits. A read outside imgData leaves val at
                // 0.
                try{
                    if(nSrcIndex%2==0)
                        val = imgData[loc]>>4;//right shift for higher order nibble
                    else
                        val = imgData[loc]&0x0F;//for lower order nibble
                }catch(Exception e) { }
                destByteIndex=j;
                firstNibble=true;
                if(j%2!=0) firstNibble=false;
                // Rotation 0 with scansize 5: i = 2, j = 3 gives 2 * 5 + 3 / 2 = 11, and odd j
                // puts the value in the low nibble.
                nDestIndex=i*factor_i/div_i+j*factor_j/div_j;
                try{
                    // Odd positions along the output row go to the low nibble, even ones to the
                    // high nibble; OR works because each nibble is written once onto zero.
                    if((i%2!=0 && div_i==2) || (j%2!=0 && div_j==2))
                        stretchData[nDestIndex] |= (byte)(val & 0x0F);//for lower order nibble for packed data
                    else
                        stretchData[nDestIndex] |= (byte)((val<<4) & 0xF0);//left shift for higher order nibble
                }catch(Exception e) { }

                // The column sample advances by factor; the row sample advances once per output
                // row below.
                tempX+=fFactor;
                nSrcIndex = (int)tempX;
            }
            tempY +=fFactor;
            nRowIndex = (int)tempY;
        }

        return stretchData;
    }

    /**
     * Nearest-pixel 4-bit resampling into one palette index per byte, nDestWidth * nDestHeight
     * bytes in the shared rotation layout; with packed set it hands off to Stretch4BitImage_packed
     * after casting the scale to float. Odd source sizes have their last column and row written by
     * separate passes.
     */
    public static byte[] Stretch4BitImage(byte[] imgData,int x,int y, int nImgWidth, int nImgHeight, double fScale, int rotation, boolean packed)
    {
        if(packed) return Stretch4BitImage_packed(imgData,x,y,nImgWidth,nImgHeight,(float)fScale,rotation);

        // Compute the stretch factor and start factor
        double fFactor = 1.0 / fScale;
        double fStartFactor = fFactor / 2.0;

        // e.g. 9 pixels at scale 0.5 give (int)(4.5 + 0.5) = 5 output columns.
        int nDestWidth = (int)Math.abs((nImgWidth * fScale + 0.5));
        int nDestHeight = (int)Math.abs((nImgHeight * fScale) + 0.5);

        int nRowBytes  = nImgWidth/2;
        if (nImgWidth % 2 != 0)
        {
               nRowBytes++;// add one byte for last , odd pixel
        }
        int nDestWidthBytes = nDestWidth;
        byte[] stretchData = new byte[nDestWidthBytes*nDestHeight];
        int nDestIndex = 0, nSrcIndex = (int)fStartFactor;
        int nRowIndex = (int)fStartFactor;
        double tempX = fStartFactor, tempY = fStartFactor;
        int destByteIndex=0;

        int nSrcRowStart = 0, nDestRowStart = 0;
        boolean firstNibble=false;
        int i = 0, j = 0,initial_i=0,final_i=0,initial_j=0,final_j=0,delta_i=0,delta_j=0,factor_i=0,factor_j=0;
        // Same layout table as the packed version but in whole bytes: rotations 1 and 3 use
        // nDestHeight as the output row length.
        switch(rotation)
        {
            case 0:
                initial_i=0;final_i=nDestHeight;initial_j=0;final_j=nDestWidth;
                delta_i=1;delta_j=1;factor_i=nDestWidth;factor_j=1;
            break;

            case 1:
                initial_i=nDestHeight-1;final_i=-1;initial_j=0;final_j=nDestWidth;
                delta_i=-1;delta_j=1;factor_i=1;factor_j=nDestHeight;
            break;

            case 2:
                initial_i=nDestHeight-1;final_i=-1;initial_j=nDestWidth-1;final_j=-1;
                delta_i=-1;delta_j=-1;factor_i=nDestWidth;factor_j=1;
            break;

            case 3:
                initial_i=0;final_i=nDestHeight;initial_j=nDestWidth-1;final_j=-1;
                delta_i=1;delta_j=-1;factor_i=1;factor_j=nDestHeight;
            break;
        }
        // Leave the last odd column and row for the separate passes below
        if (nImgWidth % 2 != 0)
        {
            // Each trim moves the bound one step against the loop direction, so forward loops end
            // one early and backward loops stop before index 0.
            if(rotation==0) final_j--;
            else if(rotation==2) final_j++;
            else if(rotation==1) final_j--;
            else if(rotation==3) final_j++;
        }
        // Source height parity decides the row trim, e.g. height 5 leaves the last output row to
        // the pass after the main loop.
        if (nImgHeight % 2 != 0)
        {
            if(rotation==0) final_i--;
            else if(rotation==2) final_i++;
            else if(rotation==1) final_i++;
            else if(rotation==3) final_i--;
        }
        for(i=initial_i; i != final_i ;i=i+delta_i)
        {
            nSrcRowStart = nRowIndex * nRowBytes;
            nDestRowStart = nDestWidthBytes  * i;
            tempX = fStartFactor;
            nSrcIndex = (int)tempX;
            for(j=initial_j; j != final_j;j=j+delta_j)
            {
                int position=nSrcIndex;
                int loc=nSrcRowStart+(nSrcIndex/2);
                int val=0;
                try{
                    if(nSrcIndex%2==0)
                            val = imgData[loc]>>4;//right shift for higher order nibble
                    else
                    val = imgData[loc]&0x0F;//for lower order nibble
                }catch(Exception e) { }

                nDestIndex=i*factor_i+j*factor_j;
                try{
                 // Only the low four bits are kept, giving an index from 0 to 15.
                 stretchData[nDestIndex] = (byte)(val & 0x0F);
                }catch(Exception e) { }
                tempX+=fFactor;
                nSrcIndex = (int)tempX;
            }
            //for processing last odd pixel of row.
            if (nImgWidth%2 != 0)//odd number of pixel,
            {
                // After the inner loop j equals the trimmed bound, the skipped output column, and
                // nSrcIndex already holds the next sample position; only the high nibble of that
                // byte is read.
                int loc=nSrcRowStart+(nSrcIndex/2);
                int val=imgData[loc]>>4;//considering only higher order nibble in last byte for odd pixel
                nDestIndex=i*factor_i+j*factor_j;
                try{
                    stretchData[nDestIndex]=(byte)(val&0x0F);
                }catch(Exception e) { }
            }

            // The row sample advances by factor, e.g. factor 2 from start 1 gives rows 1, 3, 5.
            tempY +=fFactor;
            nRowIndex = (int)tempY;
        }
        //for processing last odd row
        if (nImgHeight % 2 != 0)
        {
            // i now holds the trimmed row bound, the skipped output row; the source row is clamped
            // to the last one, e.g. height 5 at scale 0.5 samples rows 1 and 3 in the loop, then 5
            // is clamped to 4.
            nSrcRowStart = Math.min(nRowIndex, Math.abs(nImgHeight) - 1) * nRowBytes;
            nDestRowStart = nDestWidthBytes  * i;
            tempX = fStartFactor;
            nSrcIndex = (int)tempX;
            for(j=initial_j; j != final_j;j=j+delta_j)
            {
                int position=nSrcIndex;
                int loc=nSrcRowStart+(nSrcIndex/2);
                int val=0;
                try{
                    if(nSrcIndex%2==0)
                            val = imgData[loc]>>4;//right shift for higher order nibble
                    else
                    val = imgData[loc]&0x0F;//for lower order nibble
                }catch(Exception e) { }

                nDestIndex=i*factor_i+j*factor_j;
                try{
                 stretchData[nDestIndex] = (byte)(val & 0x0F);
                }catch(Exception e) { }

                tempX+=fFactor;
                nSrcIndex = (int)tempX;
            }
            //for processing last odd pixel of the last row.
            if (nImgWidth%2 != 0)
            {
                // Last pixel of the last row, again from the high nibble; both the read and the
                // write are guarded here.
                try{
                    int loc=nSrcRowStart+(nSrcIndex/2);
                    int val=imgData[loc]>>4;//considering only higher order nibble in last byte for odd pixel
                    nDestIndex=i*factor_i+j*factor_j;
                    try{
                        stretchData[nDestIndex]=(byte)(val&0x0F);
                    }catch(Exception e) { }
                }catch(Exception e) { }
            }
        }

        return stretchData;
    }

    /**
     * Nearest-pixel resampling of one-byte-per-pixel data into nDestWidth * nDestHeight bytes with
     * the shared rotation layout.
     */
    public static byte[] Stretch8BitImage(byte[] imgData,int x,int y, int nImgWidth, int nImgHeight, double fScale, int rotation)
    {
        // Compute the stretch factor and start factor
        int initialSrcIndex = x+y * nImgWidth;
        double fFactor = 1.0 / fScale;
        double fStartFactor = fFactor / 2.0;

        int nDestWidth = (int)Math.abs((nImgWidth * fScale + 0.5));
        int nDestHeight = (int)Math.abs((nImgHeight * fScale) + 0.5);
        nImgHeight = Math.abs(nImgHeight);
        int nRowBytes = 0;

        byte[] stretchData = new byte[nDestWidth*nDestHeight];
        int nDestIndex = 0, nSrcIndex = (int)fStartFactor;
        int nRowIndex = (int)fStartFactor;
        double tempX = fStartFactor, tempY = fStartFactor;

        int i = 0, j = 0;
        // Any exception ends the whole fill; output bytes not yet reached stay 0.
        try{
            int initial_i=0,final_i=0,initial_j=0,final_j=0,delta_i=0,delta_j=0,factor_i=0,factor_j=0;
            switch(rotation)
            {
                case 0:
                    initial_i=0;final_i=nDestHeight;initial_j=0;final_j=nDestWidth;
                    delta_i=1;delta_j=1;factor_i=nDestWidth;factor_j=1;
                break;

                case 1:
                    initial_i=nDestHeight-1;final_i=-1;initial_j=0;final_j=nDestWidth;
                    delta_i=-1;delta_j=1;factor_i=1;factor_j=nDestHeight;
                break;

                case 2:
                    initial_i=nDestHeight-1;final_i=-1;initial_j=nDestWidth-1;final_j=-1;
                    delta_i=-1;delta_j=-1;factor_i=nDestWidth;factor_j=1;
                break;

                case 3:
                    initial_i=0;final_i=nDestHeight;initial_j=nDestWidth-1;final_j=-1;
                    delta_i=1;delta_j=-1;factor_i=1;factor_j=nDestHeight;
                break;
            }
            for(i=initial_i; i != final_i ;i=i+delta_i)
            {
                nSrcIndex = (int)fStartFactor;
                tempX = fStartFactor;
                for(j=initial_j; j != final_j;j=j+delta_j)
                {
                    nDestIndex = i*factor_i + j*factor_j;
                    // Source offset is row * row length + column, with the column sampled at start
                    // + k * factor.
                    stretchData[nDestIndex] = imgData[(nRowIndex * nRowBytes) + nSrcIndex];
                    tempX+=fFactor;
                    nSrcIndex = (int)tempX;
                }
                nRowBytes = nImgWidth;
                tempY +=fFactor;
                // The row sample is clamped to the last source row, e.g. height 5 at scale 0.5
                // samples rows 1 and 3, then 5 becomes 4.
                nRowIndex = Math.min((int)tempY, nImgHeight - 1);
            }

        }catch(Exception e){
        }
        return stretchData;
    }

    /**
     * Resamples packed 1-bit rows, most significant bit first and padded to whole bytes, into one
     * byte per output pixel with turning. Each sampled source row is turned into runs by
     * GetRunLength, and StoreRunLength scales the runs horizontally and writes them as output line
     * DestLineNo.
     */
    public static byte[] Stretch1BitImage(byte[] srcData, int x, int y,int nWidth, int nHeight, double scale, int ModcaType,int rot, boolean toExpand)
    {
        int nSrcWidth = nWidth;
        int nSrcHeight = nHeight;
        int nPadBits = 0;
        int nSrcWidthBytes = nSrcWidth / 8;
        if ((nSrcWidth % 8) != 0)
        {
               nSrcWidthBytes++;   // Data bytes required per row
               // e.g. width 10 needs 2 bytes per row with 6 pad bits.
               nPadBits = (8 - (nSrcWidth % 8));  // Pad bits per row
        }
        // Destination Width and Height according to the scale
        int nDestWidth = (int)Math.abs(nWidth * scale + 0.5);
        int nDestHeight = (int)(Math.abs(nHeight * scale) + 0.5);

        int nDestWidthBytes = nDestWidth / 8;
        if ((nDestWidth % 8) != 0)
        {
               nDestWidthBytes++;
        }
        // One byte per output pixel, nDestWidth * nDestHeight bytes.
        byte[] destData = new byte[nDestWidth*nDestHeight];
        double fScaleX,fScaleY;
        fScaleX = scale;
        fScaleY = scale;
        fScaleX = scale;
        fScaleY = scale;
        // Vertical sampling uses the same factor as the horizontal run scaling, e.g. scale 0.5
        // gives factor 2 and sampled rows 1, 3, 5.
        double fFactor = 1.0/fScaleY;
        double fStartFactor = fFactor/2.0;

        Vector rowRunLengthVector = null;
        int DestLineNo = 0;
        int color = 0;
        // Stops at the first sample at or past the source height, e.g. 10 rows at scale 0.5 give 5
        // output lines from rows 1, 3, 5, 7, 9.
        while((int)fStartFactor < Math.abs(nSrcHeight))
        {
            rowRunLengthVector = GetRunLength(srcData,(int)fStartFactor,nSrcWidthBytes,nPadBits);
            // The first run's colour comes from the most significant bit of the row's first byte,
            // the same bit GetRunLength starts from.
            color = (((srcData[(int)fStartFactor*nSrcWidthBytes]) & 0xff) & 128) ==0 ?0:1;
            StoreRunLength(destData,DestLineNo,nDestWidthBytes,rowRunLengthVector,fScaleX,color,nDestWidth,ModcaType,rot,nDestHeight,toExpand);
            fStartFactor += fFactor;
            DestLineNo++;
        }
        return destData;
    }

    /**
     * Splits one packed row into alternating runs, most significant bit first, starting with the
     * colour of the first pixel; run lengths are stored as decimal strings and sum to the row's
     * real pixel count, pad bits excluded. e.g. the single byte 11100000 at width 8 gives "3",
     * "5".
     */
    public static Vector GetRunLength(byte[] srcData, int LineNo,int WidthBytes,int PadBits)
    {
        Vector runLengthVector = null;
        runLengthVector = new Vector();
        int nBytePosition = LineNo * WidthBytes;
        int[] nLookW ={ 128,64,32,16,8,4,2,1};

        // Color of the first pixel of the row
        int color = (((srcData[nBytePosition]) & 0xff) & 128) ==0 ?0:1;
        int count = 0;
        int runLength=0;
        boolean flag = false;

        // Pixel count without pad bits, e.g. 2 bytes with 6 pad bits give 10.
        int nTotalBits = 8 * WidthBytes-PadBits;
        int nTotalBitsCount = 0;

        while(count < WidthBytes)
        {
            for(int i=0;i<8;i++)
            {
                flag=false;
                // A colour change closes the current run and starts the next at length 1 with the
                // new pixel.
                if (color == 1)
                {
                    if(((((srcData[nBytePosition]) & 0xff) & nLookW[i])) != 0)
                    {
                        runLength++;
                        nTotalBitsCount++;
                    }
                    else{
                        color = 0;
                        runLengthVector.add(runLength+"");
                        runLength = 1;
                        nTotalBitsCount++;
                        flag = true;
                    }
                }
                else
                {
                    if(((((srcData[nBytePosition]) & 0xff) & nLookW[i])) == 0)
                    {
                        runLength++;
                        nTotalBitsCount++;
                    }
                    else{
                        color = 1;
                        runLengthVector.add(runLength+"");
                        runLength = 1;
                        nTotalBitsCount++;
                        flag = true;
                    }
                }
                // At the last real pixel the bit loop stops; clearing flag makes sure the open run
                // is added after the loop.
                if(nTotalBits <= nTotalBitsCount)
                {
                    flag = false;
                    break;
                }
            }
            count++;
            nBytePosition++;
        }
        if(flag==false)
            runLengthVector.add(runLength+"");
        return runLengthVector;
    }

    /**
     * Writes one output line from runs: each run's length and start are scaled and rounded, e.g.
     * runs 4, 4 at scale 0.5 fill pixels 0-1 and 2-3. Pixels whose colour equals ModcaType get
     * full (1, or 255 with toExpand), the others 0, and the colour toggles after each run. width
     * and Height are the unturned output size; the rotation picks where each pixel lands.
     */
    public static void StoreRunLength(byte[] destData, int LineNo, int WidthBytes, Vector runLengthVector, double fScaleX, int Color, int width,int ModcaType,int rotation,int Height, boolean toExpand)
    {
        int runLength = 0;

        int[] nLookW = {128,64,32,16,8,4,2,1};
        int[] nLookW1 = {127,191,223,239,247,251,253,254};

        int nStartByte = LineNo * WidthBytes;
        int nBitPosition=0;

        int count = 0;

        int SrcBitPosition=0;
        int nDestBitPosition = 0;
        int nTempBytePos = 0;
        byte full=1;
        if(toExpand) full=(byte)255;
        // Any exception, such as an index past the array, ends this line quietly.
        try{
        switch(rotation)
        {
            case 0:
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);

                    // The start comes from the running source position, so rounding does not
                    // accumulate along the line.
                    nDestBitPosition = (int)(SrcBitPosition * fScaleX+0.5);

                    // Rotation 0: line LineNo, column pos, in rows of width bytes.
                    nStartByte = LineNo * width + nDestBitPosition;
                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());
                    for(int r=0; r < runLength; r++)
                    {
                        if(Color == ModcaType)// color
                            destData[nStartByte++] = full;
                        else
                            destData[nStartByte++] = (byte)0;
                    }
                // Runs alternate, so the colour flips for the next one.
                Color = Color>0?0:1;
                }
            break;

            case 1:
                count = 0;
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);

                    nDestBitPosition = (int)(SrcBitPosition * fScaleX + 0.5);

                    nTempBytePos = nDestBitPosition;

                    nBitPosition = nDestBitPosition%8;

                    count=0;
                    // Rotation 1: output row pos + k, rows of Height bytes, column Height - 1 -
                    // LineNo, so the first source line lands in the last column.
                    nStartByte =(nTempBytePos + count++ + 1) * Height - LineNo - 1;

                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());
                    for(int r=0;r<runLength;r++)
                    {
                        if(Color == ModcaType)
                        {
                            destData[nStartByte] = full;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }

                        }
                        else
                        {
                            destData[nStartByte] = 0;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                        nStartByte =(nTempBytePos + count++ + 1) * Height - LineNo - 1;


                    }
                    Color = Color>0?0:1;
                }
            break;

            case 2:
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);

                    nDestBitPosition = (int)(SrcBitPosition * fScaleX + 0.5);

                    // Rotation 2: index (Height - 1 - LineNo) * width + (width - 1 - pos),
                    // counting down, so rows and columns are both reversed.
                    nStartByte = (Height - LineNo)*width- 1 - nDestBitPosition;
                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());

                    for(int r=0; r < runLength; r++,count++)
                    {
                        if(Color == ModcaType)// color
                            destData[nStartByte--] = full ;
                        else
                            destData[nStartByte--] = 0 ;
                    }
                    Color = Color>0?0:1;
                }
            break;

            case 3:
                count = 0;
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);
                    nDestBitPosition = (int)(SrcBitPosition * fScaleX + 0.5);
                    nTempBytePos = nDestBitPosition;
                    count=0;
                    // Rotation 3: output row width - 1 - (pos + k), column LineNo, rows of Height
                    // bytes.
                    nStartByte = (width - nTempBytePos - 1 - count++) * Height + LineNo ;
                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());
                    for(int r=0;r<runLength;r++)
                    {
                        if(Color == ModcaType)
                        {
                            destData[nStartByte] = full;
                        }
                        else{
                            destData[nStartByte] = 0 ;
                        }
                        nStartByte = (width-nTempBytePos-1-count++)*Height+LineNo;
                    }
                    Color = Color>0?0:1;
                }
            break;
            }
        }catch(Exception e){
        }
    }

    /**
     * Same run writer without toExpand or exception handling: matching pixels get 255 and others
     * 0, one byte per pixel. Rotations 0, 1 and 3 place pixels as StoreRunLength does; rotation 2
     * puts line LineNo at row Height - 1 - LineNo but keeps columns left to right.
     */
    public static void StoreRunLength_packed(byte[] destData, int LineNo, int WidthBytes, Vector runLengthVector, double fScaleX, int Color, int width,int ModcaType,int rotation,int Height)
    {
        int runLength = 0;
        int[] nLookW = {128,64,32,16,8,4,2,1};
        int[] nLookW1 = {127,191,223,239,247,251,253,254};

        int nStartByte = LineNo * WidthBytes;
        int nBitPosition=0;

        int count = 0;

        int SrcBitPosition=0;
        int nDestBitPosition = 0;
        int nTempBytePos = 0;

        // An exception from an out-of-range index reaches the caller.
        switch(rotation)
        {
            case 0:
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);

                    nDestBitPosition = (int)(SrcBitPosition * fScaleX+0.5);

                    nStartByte = LineNo * width + nDestBitPosition;
                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());
                    for(int r=0; r < runLength; r++,count++)
                    {
                        if(Color == ModcaType)// color
                        {
                            destData[nStartByte++] = (byte) 255;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                        else
                        {
                            destData[nStartByte++] = (byte)0;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                    }
                    Color = Color>0?0:1;
                }
            break;

            case 1:
                count = 0;
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);

                    nDestBitPosition = (int)(SrcBitPosition * fScaleX + 0.5);

                    nTempBytePos = nDestBitPosition;

                    nBitPosition = nDestBitPosition%8;

                    count=0;
                    nStartByte = (nTempBytePos + count++ + 1) * Height - LineNo - 1;

                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());
                    for(int r=0;r<runLength;r++)
                    {
                        if(Color == ModcaType)
                        {
                            destData[nStartByte] = (byte)255;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }

                        }
                        else
                        {
                            destData[nStartByte] = 0;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                        nStartByte = (nTempBytePos + count++ + 1) * Height - LineNo - 1;
                    }
                    Color = Color>0?0:1;
                }
            break;

            case 2:
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);
                    nDestBitPosition = (int)(SrcBitPosition * fScaleX + 0.5);

                    nStartByte = (Height - 1 - LineNo)*width+ nDestBitPosition;
                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());

                    for(int r=0; r < runLength; r++,count++)
                    {
                        if(Color == ModcaType)// color
                        {
                            destData[nStartByte++] = (byte)255 ;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                        else
                        {
                            destData[nStartByte++] = 0 ;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                    }
                    Color = Color>0?0:1;
                }
            break;

            case 3:
                count = 0;
                for(int i=0;i<runLengthVector.size();i++)
                {
                    runLength = Integer.parseInt(runLengthVector.get(i).toString());
                    runLength = (int)(runLength * fScaleX + 0.5);
                    nDestBitPosition = (int)(SrcBitPosition * fScaleX + 0.5);
                    nTempBytePos = nDestBitPosition;
                    nBitPosition =  nDestBitPosition%8;
                    count=0;
                    nStartByte = (width - nTempBytePos - 1 - count++) * Height+ LineNo ;
                    SrcBitPosition += Integer.parseInt(runLengthVector.get(i).toString());
                    for(int r=0;r<runLength;r++)
                    {
                        if(Color == ModcaType)
                        {
                            destData[nStartByte] = (byte) 255 ;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                        else{
                            destData[nStartByte] = 0 ;
                            if(++nBitPosition > 7)
                            {
                                nBitPosition = 0;
                            }
                        }
                        nStartByte = (width - nTempBytePos-1-count++)*Height+LineNo;

                    }
                    Color = Color>0?0:1;
                }
            break;
        }
    }

    /**
     * Box-filter shrink of 1-, 4- or 8-bit indexed data to 0xRRGGBB ints: each output pixel
     * averages the palette colours of a block of source pixels and is placed by the shared
     * rotation table. The array returned belongs to a scaledW by scaledH TYPE_INT_RGB image; for
     * quarter turns its rows are nDestHeight long, so callers read it with width and height
     * swapped.
     */
    int[] StretchEnhance(byte[] srcData, int srcWidth,int srcHeight, IndexColorModel colorModel, double scale, int rotation, boolean invert)
    {
        BufferedImage bi = null;
        boolean is1bit =false;
        if(colorModel.getPixelSize() == 1)
            is1bit=true;
        byte[]  src = srcData;
        final IndexColorModel cm = colorModel;

        int srcW=srcWidth, srcH=srcHeight;
        final int scaledW = (int)(srcW*scale+0.5), scaledH = (int)(srcH*scale+0.5);
        final int nDestHeight = (int)(srcH*scale+0.5), nDestWidth = (int)(srcW*scale+0.5);
        int initial_i=0,nDestIndex=0,final_i=0,initial_j=0,final_j=0,delta_i=0,delta_j=0,factor_i=0,factor_j=0;

        switch(rotation)
        {
            case 0:
                initial_i=0;final_i=nDestHeight;initial_j=0;final_j=nDestWidth;
                delta_i=1;delta_j=1;factor_i=nDestWidth;factor_j=1;
            break;

            case 1:
                initial_i=nDestHeight-1;final_i=-1;initial_j=0;final_j=nDestWidth;
                delta_i=-1;delta_j=1;factor_i=1;factor_j=nDestHeight;
            break;

            case 2:
                initial_i=nDestHeight-1;final_i=-1;initial_j=nDestWidth-1;final_j=-1;
                delta_i=-1;delta_j=-1;factor_i=nDestWidth;factor_j=1;
            break;

            case 3:
                initial_i=0;final_i=nDestHeight;initial_j=nDestWidth-1;final_j=-1;
                delta_i=1;delta_j=-1;factor_i=1;factor_j=nDestHeight;
            break;
        }

        BufferedImage  out = new BufferedImage(scaledW, scaledH, BufferedImage.TYPE_INT_RGB);
        final int[] pixels = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();


        // Blocks cover step source pixels on average, e.g. width 10 into 4 gives 2.5.
        final double stepX = srcW*1.0/scaledW, stepY = srcH*1.0/scaledH;
        double errY=0,errX=0;
        int rowsPerY=0,colsPerX=0,srcCol=0,srcRow=0,rowOffset=0,pixelIndex=0,sumR=0,sumG=0,sumB=0,count=0,index=0;

        // Bytes per source row
        int bytesperrow = srcW/8;
        // 1-bit rows are ceil(width / 8) bytes.
        if(srcW%8 != 0)
            bytesperrow++;

        // 4-bit rows are ceil(width / 2) bytes, e.g. 7 pixels take 4.
        if(colorModel.getPixelSize() == 4)
        {
            bytesperrow = srcW/2;

            if(srcW%2 != 0)
            bytesperrow++;
        }
        for(int h=initial_i; h != final_i ;h=h+delta_i)//per_pixel_rgb
        {
            // Block heights and widths are rounded with the error carried forward, so step 2.5
            // gives 3, 2, 3, 2, adding up to exactly 10.
            rowsPerY = (int)((Math.round(errY+stepY)));
            errY += stepY-rowsPerY;
            for(int w=initial_j; w != final_j;w=w+delta_j)
            {
                colsPerX = (int)((Math.round(errX+stepX)));
                errX += stepX-colsPerX;
                pixelIndex = rowOffset;
                sumR=0;sumG=0;sumB=0;count=0;

                for(int y=0; y<rowsPerY; y++)
                {
                    // pixelIndex counts pixels, not bytes; the packed depths split it back into
                    // row and column with srcW.
                    pixelIndex = rowOffset+y*srcW;
                    for(int x=0; x<colsPerX;x++)
                        {
                            byte data=0;

                            if(is1bit)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/8;
                                int bitnumber = pixels_row%8;

                                // Column c is bit 7 - c % 8 of its byte, e.g. column 10 is bit 5
                                // of byte 1.
                                data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> (8-bitnumber-1)) &1);
                            }
                            else if(colorModel.getPixelSize() == 4)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/2;
                                int bitnumber = pixels_row%2;

                                // Even columns take the high nibble here, e.g. byte 0xA3 gives 10
                                // for the even column and 3 for the odd one.
                                data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> (((1-bitnumber)*4)))&0x0F);
                            }
                            else
                            {
                            try{
                                data = src[srcCol+pixelIndex];
                                }catch(Exception e1){}
                            }

                            // Each sample is looked up in the palette and summed per channel.
                            sumR += cm.getRed(data & 0xFF);
                            sumG += cm.getGreen(data & 0xFF);
                            sumB += cm.getBlue(data & 0xFF);

                            pixelIndex++;
                            count++;
                        }
                }
                // An empty block leaves sums of 0, so the pixel is black, or white after
                // inversion.
                if(count==0) count=1;

                nDestIndex = h*factor_i+w*factor_j;
                // Integer averages, e.g. reds 255, 255, 0 give 170.
                pixels[nDestIndex]=(((sumR/count) << 16) | (((sumG/count)<< 8) | ((sumB/count))));

                // XOR with all ones complements every channel; the top byte flips too, but
                // TYPE_INT_RGB and the 24-bit masks ignore it.
                if(invert)  pixels[nDestIndex] = pixels[nDestIndex]^0xffffffff;

                srcCol += colsPerX;
            }
            // The next output row starts below the rows just used, with srcCol back at 0.
            srcRow += rowsPerY;
            srcCol = 0;
            rowOffset = srcRow*srcW;
        }
        return pixels ;
    }

    /**
     * Same block averaging as the instance StretchEnhance, with a float scale, but returns the
     * image itself, sized with width and height swapped for quarter turns. For 4-bit data the even
     * column is read from the low nibble here.
     */
    public static BufferedImage StretchEnhance(byte[] srcData, int srcWidth,int srcHeight, IndexColorModel colorModel, float scale, int rotation, boolean invert,int xx)
    {
        BufferedImage bi = null;
        boolean is1bit =false;
        if(colorModel.getPixelSize() == 1)
            is1bit=true;
        byte[]  src = srcData;
        final IndexColorModel cm = colorModel;

        int srcW=srcWidth, srcH=srcHeight;
        final int scaledW = (int)(srcW*scale+0.5);
        final int scaledH = (int)(srcH*scale+0.5);
        final int nDestHeight = (int)(srcH*scale+0.5);
        final int nDestWidth = (int)(srcW*scale+0.5);
        int initial_i=0,nDestIndex=0,final_i=0,initial_j=0,final_j=0,delta_i=0,delta_j=0,factor_i=0,factor_j=0;

        switch(rotation)
        {
            case 0:
                initial_i=0;final_i=nDestHeight;initial_j=0;final_j=nDestWidth;
                delta_i=1;delta_j=1;factor_i=nDestWidth;factor_j=1;
            break;

            case 1:
                initial_i=nDestHeight-1;final_i=-1;initial_j=0;final_j=nDestWidth;
                delta_i=-1;delta_j=1;factor_i=1;factor_j=nDestHeight;
            break;

            case 2:
                initial_i=nDestHeight-1;final_i=-1;initial_j=nDestWidth-1;final_j=-1;
                delta_i=-1;delta_j=-1;factor_i=nDestWidth;factor_j=1;
            break;

            case 3:
                initial_i=0;final_i=nDestHeight;initial_j=nDestWidth-1;final_j=-1;
                delta_i=1;delta_j=-1;factor_i=1;factor_j=nDestHeight;
            break;
        }

        BufferedImage out = null;
        // Quarter turns give an image scaledH wide, matching the row length nDestHeight used by
        // the layout table.
        if(rotation==1 | rotation==3)   out = new BufferedImage(scaledH, scaledW, BufferedImage.TYPE_INT_RGB);
        else    out = new BufferedImage(scaledW, scaledH, BufferedImage.TYPE_INT_RGB);
        int[] pixels = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();

        final double stepX = srcW*1.0/scaledW;
        final double stepY = srcH*1.0/scaledH;

        double errY=0,errX=0;
        int rowsPerY=0,colsPerX=0,srcCol=0,srcRow=0,rowOffset=0,pixelIndex=0,sumR=0,sumG=0,sumB=0,count=0,index=0;

        // Bytes per source row
        int bytesperrow = srcW/8;
        if(srcW%8 != 0)
            bytesperrow++;

        if(colorModel.getPixelSize() == 4)
        {
            bytesperrow = srcW/2;

            if(srcW%2 != 0)
            bytesperrow++;
        }
        for(int h=initial_i; h != final_i ;h=h+delta_i)//per_pixel_rgb
        {
            rowsPerY = (int)((Math.round(errY+stepY)));
            errY += stepY-rowsPerY;
            for(int w=initial_j; w != final_j;w=w+delta_j)
                {
                colsPerX = (int)((Math.round(errX+stepX)));
                errX += stepX-colsPerX;
                pixelIndex = rowOffset;
                sumR=0;sumG=0;sumB=0;count=0;

                for(int y=0; y<rowsPerY; y++)
                {
                    pixelIndex = rowOffset+y*srcW;
                    for(int x=0; x<colsPerX;x++)
                        {
                            byte data=0;

                            if(is1bit)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/8;
                                int bitnumber = pixels_row%8;

                                data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> (8-bitnumber-1)) &1);
                            }
                            else if(colorModel.getPixelSize() == 4)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/2;
                                int bitnumber = pixels_row%2;

                                // Shift 0 for even columns and 4 for odd ones, e.g. byte 0xA3
                                // gives 3 then 10.
                                data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> ((bitnumber*4)))&0x0F);
                            }
                            else
                            {
                            try{
                                data = src[srcCol+pixelIndex];
                                }catch(Exception e1){}
                            }

                            sumR += cm.getRed(data & 0xFF);
                            sumG += cm.getGreen(data & 0xFF);
                            sumB += cm.getBlue(data & 0xFF);

                            pixelIndex++;
                            count++;
                        }
                }
                if(count==0) count=1;

                nDestIndex = h*factor_i+w*factor_j;

                // Channels are packed as red << 16 | green << 8 | blue.
                pixels[nDestIndex]=(((sumR/count) << 16) | (((sumG/count)<< 8) | ((sumB/count))));

                if(invert) {
                    pixels[nDestIndex] = pixels[nDestIndex]^0xffffffff;
                }

                srcCol += colsPerX;
            }
            srcRow += rowsPerY;
            srcCol = 0;
            rowOffset = srcRow*srcW;
        }
        return out;
    }

    /**
     * Block-averages 1-, 4- or 8-bit data as grey levels instead of palette colours: set bits
     * count as 255, nibbles as value * 17 and bytes as themselves. Returns nDestHeight *
     * nDestWidth bytes in the shared rotation layout, inverted as 255 - level when asked.
     */
    public static byte[] enhanceGrayScale(byte[] srcData, int srcWidth,int srcHeight, int bitDepth, double scale, int rotation, boolean invert)
    {
        byte[]  src = srcData;
        int srcW=srcWidth, srcH=srcHeight;
        final int scaledW = (int)(srcW*scale+0.5), scaledH = (int)(srcH*scale+0.5);
        final int nDestHeight = (int)(srcH*scale+0.5), nDestWidth = (int)(srcW*scale+0.5);
        int initial_i=0,nDestIndex=0,final_i=0,initial_j=0,final_j=0,delta_i=0,delta_j=0,factor_i=0,factor_j=0;

        switch(rotation)
        {
            case 0:
                initial_i=0;final_i=nDestHeight;initial_j=0;final_j=nDestWidth;
                delta_i=1;delta_j=1;factor_i=nDestWidth;factor_j=1;
            break;

            case 1:
                initial_i=nDestHeight-1;final_i=-1;initial_j=0;final_j=nDestWidth;
                delta_i=-1;delta_j=1;factor_i=1;factor_j=nDestHeight;
            break;

            case 2:
                initial_i=nDestHeight-1;final_i=-1;initial_j=nDestWidth-1;final_j=-1;
                delta_i=-1;delta_j=-1;factor_i=nDestWidth;factor_j=1;
            break;

            case 3:
                initial_i=0;final_i=nDestHeight;initial_j=nDestWidth-1;final_j=-1;
                delta_i=1;delta_j=-1;factor_i=1;factor_j=nDestHeight;
            break;
        }

        final byte[] pixels= new byte[nDestHeight*nDestWidth];
        final double stepX = srcW*1.0/scaledW, stepY = srcH*1.0/scaledH;
        double errY=0,errX=0;
        int rowsPerY=0,colsPerX=0,srcCol=0,srcRow=0,rowOffset=0,pixelIndex=0,sum=0,sumG=0,sumB=0,count=0,index=0;

        for(int h=initial_i; h != final_i ;h=h+delta_i)
        {
            rowsPerY = (int)((Math.round(errY+stepY)));
            errY += stepY-rowsPerY;
            for(int w=initial_j; w != final_j;w=w+delta_j)
            {
                colsPerX = (int)((Math.round(errX+stepX)));
                errX += stepX-colsPerX;
                pixelIndex = rowOffset;
                sum=0;count=0;
                // Row byte length depends on depth: width for 8 bits, ceil(width / 8) for 1,
                // ceil(width / 2) for 4.
                int bytesperrow = srcW;
                if(bitDepth==1)
                {
                    // Bytes per row of 1 bit data
                    bytesperrow = srcW/8;
                    if(srcW%8 != 0)
                        bytesperrow++;
                }else if(bitDepth == 4)
                {
                    bytesperrow = srcW/2;
                    if(srcW%2 != 0)
                        bytesperrow++;
                }

                for(int y=0; y<rowsPerY; y++)
                {
                    pixelIndex = rowOffset+y*srcW;

                    for(int x=0; x<colsPerX;x++)
                        {
                            byte data=0;
                            if(bitDepth == 1)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/8;
                                int bitnumber = pixels_row%8;
                                // A sample whose byte lies outside src is skipped and left out of
                                // the count.
                                try{
                                    data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> (8-bitnumber-1)) &1);
                                    // The byte multiply wraps 1 * 255 to -1, and the & 0xFF when
                                    // summing turns it back into 255.
                                    data *= 255;
                                }catch(Exception ee){
                                    continue;
                                }
                            }else if(bitDepth == 4)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/2;
                                int bitnumber = pixels_row%2;

                                // Even columns take the low nibble (shift 0).
                                data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> ((bitnumber*4)))&0x0F);
                                // Multiplying by 17 spreads 0..15 over 0..255, e.g. 15 becomes
                                // 255; values of 8 and up wrap negative as bytes and are read back
                                // by & 0xFF, e.g. 8 * 17 = 136.
                                data *= 17;
                            }else
                            {
                                try{
                                    data = src[srcCol+pixelIndex];
                                }catch(Exception e1){}
                            }
                            sum += (data & 0xFF);
                            pixelIndex++;
                            count++;
                        }
                }
                if(count==0) count=1;
                nDestIndex = h*factor_i+w*factor_j;
                // Each sample is at most 255, so the average stays in range; the else only guards
                // that bound.
                if(sum/count < 256)
                    pixels[nDestIndex]=(byte)(((sum/count) & 0xFF));

                else
                    pixels[nDestIndex]=(byte)255;
                // Works in signed bytes modulo 256, e.g. level 200 stored as -56 gives 255 + 56 =
                // 311, which casts to 55.
                if(invert)  pixels[nDestIndex] = (byte)(255-pixels[nDestIndex]);

                srcCol += colsPerX;
            }
            srcRow += rowsPerY;
            srcCol = 0;
            rowOffset = srcRow*srcW;
        }
        return pixels;
    }

    /**
     * Same grey averaging as the byte version, written straight into a TYPE_BYTE_GRAY image sized
     * with width and height swapped for quarter turns; here 4-bit data takes even columns from the
     * high nibble.
     */
    public static BufferedImage enhanceGrayScale(byte[] srcData, int srcWidth,int srcHeight, int bitDepth, double scale, int rotation, boolean invert, IndexColorModel icm)
    {
        byte[]  src = srcData;
        int srcW=srcWidth, srcH=srcHeight;
        final int scaledW = (int)(srcW*scale+0.5), scaledH = (int)(srcH*scale+0.5);
        final int nDestHeight = (int)(srcH*scale+0.5), nDestWidth = (int)(srcW*scale+0.5);
        int initial_i=0,nDestIndex=0,final_i=0,initial_j=0,final_j=0,delta_i=0,delta_j=0,factor_i=0,factor_j=0;

        switch(rotation)
        {
            case 0:
                initial_i=0;final_i=nDestHeight;initial_j=0;final_j=nDestWidth;
                delta_i=1;delta_j=1;factor_i=nDestWidth;factor_j=1;
            break;

            case 1:
                initial_i=nDestHeight-1;final_i=-1;initial_j=0;final_j=nDestWidth;
                delta_i=-1;delta_j=1;factor_i=1;factor_j=nDestHeight;
            break;

            case 2:
                initial_i=nDestHeight-1;final_i=-1;initial_j=nDestWidth-1;final_j=-1;
                delta_i=-1;delta_j=-1;factor_i=nDestWidth;factor_j=1;
            break;

            case 3:
                initial_i=0;final_i=nDestHeight;initial_j=nDestWidth-1;final_j=-1;
                delta_i=1;delta_j=-1;factor_i=1;factor_j=nDestHeight;
            break;
        }
        BufferedImage sb = null;
        // Quarter turns give rows nDestHeight long, matching factor_j in the layout table.
        if(rotation != 1 && rotation != 3)
            sb = new BufferedImage(nDestWidth, nDestHeight, BufferedImage.TYPE_BYTE_GRAY);
        else
            sb = new BufferedImage(nDestHeight, nDestWidth, BufferedImage.TYPE_BYTE_GRAY);

        // Writes go directly into the image's backing array.
        byte[] pixels = ((java.awt.image.DataBufferByte)sb.getRaster().getDataBuffer()).getData();

        final double stepX = srcW*1.0/scaledW;
        final double stepY = srcH*1.0/scaledH;

        double errY=0,errX=0;
        int rowsPerY=0,colsPerX=0,srcCol=0,srcRow=0,rowOffset=0,pixelIndex=0,sum=0,sumG=0,sumB=0,count=0,index=0;

        for(int h=initial_i; h != final_i ;h=h+delta_i)
        {
            rowsPerY = (int)((Math.round(errY+stepY)));

            errY += stepY-rowsPerY;
            for(int w=initial_j; w != final_j;w=w+delta_j)
            {
                colsPerX = (int)((Math.round(errX+stepX)));
                errX += stepX-colsPerX;
                pixelIndex = rowOffset;
                sum=0;count=0;
                int bytesperrow = srcW;
                if(bitDepth==1)
                {
                    bytesperrow = srcW/8;
                    if(srcW%8 != 0)
                        bytesperrow++;
                }else if(bitDepth == 4)
                {
                    bytesperrow = srcW/2;
                    if(srcW%2 != 0)
                        bytesperrow++;
                }

                for(int y=0; y<rowsPerY; y++)
                {
                    pixelIndex = rowOffset+y*srcW;
         
                    for(int x=0; x<colsPerX;x++)
                        {
                            byte data=0;
                            if(bitDepth == 1)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/8;
                                int bitnumber = pixels_row%8;
                                data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> (8-bitnumber-1)) &1);
                                data *= 255;
                            }else if(bitDepth == 4)
                            {
                                int indexbyte = srcCol+pixelIndex;
                                int rowindex = indexbyte/srcW;
                                int pixels_row = indexbyte%srcW;
                                int bytenumber = pixels_row/2;
                                int bitnumber = pixels_row%2;
                                // Even columns take the high nibble, shift 4.
                                data =  (byte)((src[rowindex*bytesperrow+bytenumber] >> (((1-bitnumber)*4)))&0x0F);
                                data *= 17;
                            }else
                            {
                                try{
                                    data = src[srcCol+pixelIndex];
                                }catch(Exception e1){}
                            }
                            sum += (data & 0xFF);
                            pixelIndex++;
                            count++;
                        }
                }
             
                if(count==0)  count=1;

                nDestIndex = h*factor_i+w*factor_j;

                if(sum/count < 256)
                    pixels[nDestIndex]=(byte)(((sum/count) & 0xFF));
                else
                    pixels[nDestIndex]=(byte)255;

                // Same modulo-256 complement, e.g. 0 becomes 255.
                if(invert)  pixels[nDestIndex] = (byte)(255-pixels[nDestIndex]);

                srcCol += colsPerX;
            }
            srcRow += rowsPerY;
            srcCol = 0;
            rowOffset = srcRow*srcW;
        }
        return sb ;
    }
}
