package com.lanlelio.viewer.mstech;

import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;

public class TIFF_Encoder extends MSTechDocumentEngine {
    int nFillOrder = 1;
    short order = 0x4949;// Byte order indicator
    short version = 4210;
    int offsetIFD = 8; // offset of the first IFD. Offset from beginning of file to IFD
    int OffsetDATA = 5760; // Offset for data
    int offsetCOLORMAP = 192;
    int offsetXR = 176;
    int offsetYR = 184;
    byte NULL_BYTE = 0;
    int strip_count = 1;

    static int no_of_IFD = 0;
    short countIFD;
    int m_ImageHeight;
    int m_ImageWidth;
    boolean m_multiplestrip = false;
    int stripbyteCount[];

    public int m_no_of_strips = 1;

    OutputStream Fout = null;

    int m_nPageNum = 0;
    int m_nNextDEO = 0;
    int m_nTotalPages = 0;
    int m_DEcount;
    int m_BitsPerPixel;
    int m_Yres;
    int m_Xres;
    int m_RESUNIT;
    int m_bitsPerPixel;
    int m_RowsPerStrip;
    int m_StripByteCounts;
    int m_StripOffsets;
    int m_Compression;
    int m_ColorMapSize;

    DE BitsPerPixel;// Bit per pixel of image
    DE ColorMap;// Describes color scheme
    DE Compression;// Type of compression
    DE ImageHeight;// Height of the image
    DE ImageWidth;// Width of the image
    DE PhotometricInterp;// Photometric interpretation
    DE RowsPerStrip;// Number of rows in a single strip
    DE StripByteCounts;// Total number of bites in encoded strip
    DE StripOffsets;// File offset to each strip
    DE FillOrder;// 1=rows are packed from left to right
    // 2-rows are packed from right to left
    DE Group3options;// 1D or encoding used.
    DE Group4options;// 2D or encoding used
    DE Xres;// X Resolution
    DE Yres;// Y resolution
    DE Runit;// x & y resolution unit
    DE SamplesperPixel;// 3 for RGB image.
    DE jpegInterChangeFormatLength;// Number of bytes needed to store compressed data
    DE jpegInterChangeFormat;// Offset of the JPEG stream
    DE Orientation;// Orientation of image
    DE JPEGproc;
    DE subsampling;
    DE referenceBlackWhite;
    DE setT4Opt;
    DE NewFileType;
    DE SubFiletype;
    DE PageNumber;
    final byte BYTE = 1;
    final byte ASCII = 2;
    final byte SHORT = 3;
    final byte LONG = 4;
    final byte RATIONAL = 5;

    public TIFF_Encoder() {
    }

    /**
     * Writes already-complete file bytes straight to the stream; no header or IFD is built here.
     */
    public TIFF_Encoder(OutputStream outPut, MSTiff mst) throws Exception {

        Fout = outPut;
        Fout.write(mst.streamFile.fileDownLoad.TotalFileData);
    }

    public TIFF_Encoder(OutputStream out, int nTotPages) {
        Fout = out;
        m_nTotalPages = nTotPages;
    }

    /**
     * One IFD entry as write(OutputStream, DE) lays it out. m_VAL_OFF holds the value itself when
     * it fits in 4 bytes, otherwise its file offset.
     */
    public class DE {

        short m_TAG; // Identifies the field
        byte m_TYPE; // TYPE=1 byte/TYPE=2 ASCII/TYPE=3 SHORT
        // /TYPE=4 LONG/TYPE=5 RATIONAL
        int m_LENGTH; // Number of values of the indicated type
        int m_VAL_OFF; // Value or Offset to the value follows

        void setTAG(short tag) {
            m_TAG = tag;
        }

        void setTYPE(byte type) {
            m_TYPE = type;
        }

        void setLENGTH(int length) {
            m_LENGTH = length;
        }

        /**
         * Only the first element is kept.
         */
        void setVALOFF(int[] valoff) {
            m_VAL_OFF = valoff[0];
        }

        void setVALOFF(int valoff) {
            m_VAL_OFF = valoff;
        }
    }

    boolean isFillOrder;

    /**
     * Writes one page: the header on the first call, then the IFD, resolution values, palette,
     * strip tables, JPEG parameters and image data. They go in that order because every offset is
     * computed from that layout. IFDBlock is changed here: nBitsPerPixel takes nColorDepth,
     * nRowsPerStrip is recomputed unless the strips came from a file, and a zero resolution becomes 96. Most helpers swallow their
     * own IOExceptions, so a failed write there does not stop the page.
     */
    public void writePage(IFDBLOCK IFDBlock, boolean multiple, boolean check) {
        // Without check, the fill order is always 1.
        if (check) {

            nFillOrder = IFDBlock.nFillOrder;
        } else {
            nFillOrder = 1;
        }
        if (nFillOrder == 2) {
            isFillOrder = true;
        } else {
            isFillOrder = false;
        }
        /*
         * The StripOffsets entry is used to specify the position of each strip of data and
         * StripByteCounts provides the number of bytes of data for each strip.
         */
        if (IFDBlock.nStripByteCount.length > 1) {
            multiple = true;
        } else {
            multiple = false;
        }

        // The multiple argument is not used as passed: it was just set from the strip count, and
        // m_multiplestrip carries that choice to the offset setters.
        m_multiplestrip = multiple;

        if (multiple == false) {
            m_no_of_strips = 1;
        } else {
            m_no_of_strips = IFDBlock.nStripByteCount.length;
            stripbyteCount = new int[m_no_of_strips];
            // Holds the caller's array itself; the write(..., String) overload reads it.
            stripbyteCount = IFDBlock.nStripByteCount;
        }

        try {

            if (m_nPageNum == 0) {
                write_header(Fout);
            }

            m_Compression = IFDBlock.nCompression;
            IFDBlock.nBitsPerPixel = IFDBlock.nColorDepth;
            m_BitsPerPixel = (((IFDBlock.nBitsPerPixel == 4) ? 4 : IFDBlock.nBitsPerPixel));

            // Must use the same condition as the setT4Option call below, or the count written here
            // disagrees with the entries actually written.
            if (IFDBlock.nCompression == 5 && IFDBlock.nColorDepth == 1) {
                if (IFDBlock.t4Option && (IFDBlock.nOriginalXRes != IFDBlock.nOriginalYRes)) {
                    setcountDE_G3(Fout, m_BitsPerPixel);
                } else {
                    setcountDE(Fout, m_BitsPerPixel);
                }
            } else {
                setcountDE(Fout, m_BitsPerPixel);
            }
            // Entries go out in ascending tag order, from 0xFE here to 0x214, as TIFF requires. A
            // new entry must be inserted at its tag's place and also counted in setcountDE or
            // setcountDE_G3, because m_DEcount feeds every offset computed below.
            if (m_nTotalPages > 0 && m_nPageNum == 0) {
                setNewFileType(m_nPageNum, Fout);
            }
            if (m_nTotalPages > 0) {
                setSubFileType(m_nPageNum, Fout);
            }
            m_ImageHeight = IFDBlock.nImageHeight;
            m_ImageWidth = IFDBlock.nImageWidth;

            // A negative height is used as its absolute value for the entry and for the row loop.
            if (IFDBlock.nImageHeight < 0) {
                m_ImageHeight = (IFDBlock.nImageHeight)*(-1);
            }

            if (IFDBlock.nImageWidth < 0) {
                m_ImageWidth = (IFDBlock.nImageWidth)*(-1);
            }

            // Palette size in bytes: 2^bits entries × 3 components × 2 bytes, so 8 bits gives 1536
            // and 4 bits gives 96.
            m_ColorMapSize = (1 << IFDBlock.nBitsPerPixel) * 3 * 2;
            // Writing all IFD Fields
            setImageWidth(m_ImageWidth, Fout);
            setImageHeight(m_ImageHeight, Fout);
            setBitsPerPixel(m_BitsPerPixel, Fout);
            setCompression(IFDBlock.nCompression, Fout);

            // One row count serves all strips. Strips copied from a file keep the file's count
            // (1400 rows in strips of 65 are 22 strips, the last of 35 rows, where 1400 / 22 would
            // give 64); otherwise it is the full height, not nHeight, which holds the size last
            // shown, rounded up over the strips: height 100 over 3 strips gives 34.
            if (IFDBlock.nStripByteCount.length == 1 || IFDBlock.nRowsPerStrip <= 0) {
                double tmp = (m_ImageHeight * 1.0) / IFDBlock.nStripByteCount.length;
                IFDBlock.nRowsPerStrip = (int) Math.ceil(tmp);
            }
            setPhotometricInterp(IFDBlock.nPhotometric, Fout, m_BitsPerPixel, IFDBlock.nCompression);
            setFillOrder(nFillOrder, Fout);
            setStripOffsets(IFDBlock.nStripStart, Fout);// Specifies the strip start
            // offset.
            if (m_BitsPerPixel == 24 || m_BitsPerPixel == 4 || m_BitsPerPixel == 8) {
                setSamplesperPixel(m_BitsPerPixel, Fout);
            }
             setRowsPerStrip(IFDBlock.nRowsPerStrip, Fout);
            setStripByteCounts(IFDBlock, Fout, m_BitsPerPixel);
            setXresolution(IFDBlock.unXRes, Fout);
            setYresolution(IFDBlock.unYRes, Fout);
            if (IFDBlock.nCompression == 5 && IFDBlock.nColorDepth == 1) {
                if (IFDBlock.t4Option && (IFDBlock.nOriginalXRes != IFDBlock.nOriginalYRes)) {
                    setT4Option(IFDBlock.t4OptionValue, Fout);
                }
            }
            setResolutionUnit(2, Fout);
            setPageNumber(m_nPageNum, Fout);

            if (m_BitsPerPixel == 24 || m_BitsPerPixel == 1) {
                if ((m_bitsPerPixel == 24) && (m_Compression == 6 && isFastCOnversion) || (m_Compression == 6) && !isFastCOnversion) {
                    setJPEGproc(Fout);
                    setjpegInterChangeFormat(Fout);
                    setjpegInterChangeFormatLength(IFDBlock.pu8ImageData.length, Fout);
                    setsubsampling(Fout);
                    setreferenceBlackWhite(Fout);
                }
            } else {
                setColorMap(IFDBlock.ICM, m_BitsPerPixel, Fout);
            }

            // setCurPage moves m_nNextDEO on to the next page, so it must run after every setter
            // that derives an offset from m_nNextDEO.
            if (m_nPageNum < m_nTotalPages) {
                setCurPage(IFDBlock);
            } else { // This is the last page

                // When no page total was given, or m_nPageNum has reached it, four zero bytes end
                // the IFD chain.
                write(Fout, NULL_BYTE);
            }

            // A zero resolution becomes 96. The resolution entries hold only offsets, so these
            // values, written next, are what those entries point to.
            if (IFDBlock.unXRes == 0) {
                IFDBlock.unXRes = 96;
            }
            if (IFDBlock.unYRes == 0) {
                IFDBlock.unYRes = 96;
            }
            // Writing Details needed by the engine
            writeIntValue(IFDBlock.unXRes, Fout); // Xresolution
            writeIntValue(1, Fout); // Should be always 1
            writeIntValue(IFDBlock.unYRes, Fout);// Yresolution
            writeIntValue(1, Fout); // Should be always 1

            // Writes the palette, or 8, 8, 8 at 24 bits, at the place computed as offsetCOLORMAP;
            // 1-bit pages write nothing here.
            write(Fout, IFDBlock.ICM, m_BitsPerPixel);// this is added for setting RGB

            if (multiple) {
                for (int i = 0; i < IFDBlock.nStripByteCount.length; i++) {
                    writeIntValue(IFDBlock.nStripByteCount[i], Fout);
                }
                // The data follows both tables, so the first strip starts 8 bytes per strip past
                // m_StripOffsets, and each later strip starts where the previous one ends.
                // Example: m_StripOffsets 186 with counts 100, 200, 50 gives 210, 310, 510.
                int pointer = m_StripOffsets + IFDBlock.nStripByteCount.length * 4;
                int valuesOffset = 0;
                for (int i = 0; i < IFDBlock.nStripByteCount.length; i++) {
                    if (i == 0) {
                        valuesOffset = pointer + IFDBlock.nStripByteCount.length * 4;
                        writeIntValue((valuesOffset), Fout);
                    } else {
                        valuesOffset += IFDBlock.nStripByteCount[i - 1];
                        writeIntValue(valuesOffset, Fout);
                    }
                }
            }
            // Forty-eight bytes, six RATIONALs of 8 bytes (0/1, 255/1, 128/1, 255/1, 128/1, 255/1:
            // black and white of Y, Cb and Cr), that the ReferenceBlackWhite entry points to. They
            // sit after the 6-byte triple, and the JPEG stream starts right after them.
            if ((m_bitsPerPixel == 24) && (m_Compression == 6 && isFastCOnversion) || (m_Compression == 6) && !isFastCOnversion) {
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(1);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(255);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(1);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(128);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(1);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(255);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(1);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(128);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(1);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(255);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
                Fout.write(1);
                Fout.write(0);
                Fout.write(0);
                Fout.write(0);
            }
            write(IFDBlock.pu8ImageData, Fout, m_BitsPerPixel);

            m_nPageNum++;
        } catch (IOException e) {
        }
    }

    public void close() {
        try {
            Fout.close();
        } catch (Exception e) {
            Fout = null;
        }
    }

    /**
     * Moves m_nNextDEO from the start of this page's IFD to the start of the next one, and writes
     * it as the next-IFD pointer. The sum must match exactly what writePage emits: a 2-byte count,
     * 12 bytes per entry, a 4-byte pointer and 16 resolution bytes. It then adds the palette or
     * the 6-byte bits-per-sample triple, the optional strip tables and JPEG parameters, and all
     * strip data. Example, page 0 with 13 entries and one 5000-byte strip at 1 bit: 156 + 4 + 2 +
     * 16 + 5000 + 8 = 5186.
     */
    private void setCurPage(IFDBLOCK IfdBlock) {
        if (m_multiplestrip) {
            m_nNextDEO += 12 * m_DEcount + 4 + 2 + 16 + m_StripByteCounts + 2 * IfdBlock.nStripByteCount.length * 4;
        } else {
            m_nNextDEO += 12 * m_DEcount + 4 + 2 + 16 + m_StripByteCounts; // Count, DEs, NextOffset
        }

        if (m_nPageNum == 0) {
            m_nNextDEO += 8;
        }

        if (m_BitsPerPixel != 24) { // Colormap
            if (m_BitsPerPixel == 8) {
                m_nNextDEO += 1536; // Colormap = 256 Entries
            } else if (m_BitsPerPixel == 4) {
                m_nNextDEO += 96; // Colormap = 16 Entries
            } else if (m_BitsPerPixel != 1) {
                m_nNextDEO += 3 * 2 * (m_BitsPerPixel * m_BitsPerPixel * m_BitsPerPixel); // Colormap
            }
        } else { // 24, as Photometric Interp
            m_nNextDEO += 6; // 3 entries as RGB
            if (m_Compression == 6) {
                m_nNextDEO += 48; // To hold JPEG parameters
            }
        }
        writeIntValue(m_nNextDEO, Fout);
    }

    void setreferenceBlackWhite(OutputStream Fout) {

        referenceBlackWhite = new DE();
        referenceBlackWhite.setTAG((short) 0x0214); // ReferenceBlackWhite
        referenceBlackWhite.setTYPE((byte) 5); // RATIONAL
        referenceBlackWhite.setLENGTH(6);
        // Points just past the 6-byte bits-per-sample triple that follows the resolution values.
        int offset = m_nNextDEO + m_DEcount * 12 + 4 + 2 + 16 + 6;
        if (m_nPageNum == 0) {
            offset += 8;
        }
        referenceBlackWhite.setVALOFF(offset);
        write(Fout, referenceBlackWhite);

    }

    void setsubsampling(OutputStream Fout) {
        subsampling = new DE();
        subsampling.setTAG((short) 0x212); // YCbCrSubSampling
        subsampling.setTYPE((byte) 3); // SHORT
        subsampling.setLENGTH(2); // no of values 
        // Two SHORTs packed into the value field, 2 and 2, as the JPEG stream subsamples its
        // chroma.
        subsampling.setVALOFF(0x00020002);
        write(Fout, subsampling);
    }

    public void setOrientation(OutputStream Fout) {
        Orientation = new DE();
        Orientation.setTAG((short) 0x112); // orientation
        Orientation.setTYPE((byte) 3); // SHORT
        Orientation.setLENGTH(1); // no of values 
        Orientation.setVALOFF(1);
        write(Fout, Orientation);
    }

    public void setjpegInterChangeFormat(OutputStream Fout) {
        jpegInterChangeFormat = new DE();
        jpegInterChangeFormat.setTAG((short) 0x201); // JPEGInterchangeFormat
        jpegInterChangeFormat.setTYPE((byte) 4); // LONG
        jpegInterChangeFormat.setLENGTH(1); // no of values 
        // The JPEG stream starts after the resolution values, the 6-byte triple and the 48
        // reference bytes. That is the same place setStripOffsets gives the strip data.
        int starting_address = m_nNextDEO + m_DEcount * 12 + 4 + 2 + 6 + 16 + 48;
        if (m_nPageNum == 0) {
            starting_address += 8;
        }
        jpegInterChangeFormat.setVALOFF(starting_address);
        write(Fout, jpegInterChangeFormat);
    }

    public void setjpegInterChangeFormatLength(int length, OutputStream Fout) {
        jpegInterChangeFormatLength = new DE();
        jpegInterChangeFormatLength.setTAG((short) 0x202); // JPEGInterchangeFormatLength
        jpegInterChangeFormatLength.setTYPE((byte) 4); // LONG
        jpegInterChangeFormatLength.setLENGTH(1); // length
        jpegInterChangeFormatLength.setVALOFF(length);
        write(Fout, jpegInterChangeFormatLength);
    }

    public void setT4Option(int value, OutputStream Fout) {
        setT4Opt = new DE();
        setT4Opt.setTAG((short) 0x124); // T4Options
        setT4Opt.setTYPE((byte) 4); // LONG
        setT4Opt.setLENGTH(1); // no of values 
        setT4Opt.setVALOFF(value);
        write(Fout, setT4Opt);
    }

    /**
     * Writes the 2-byte little-endian entry count and keeps it in m_DEcount, from which every
     * offset in the IFD is derived. The count must equal the entries writePage emits. An
     * uncompressed 1-bit page has 13. At 4 or 8 bits, SamplesPerPixel and ColorMap add 2. At 24
     * bits SamplesPerPixel adds 1, and compression 6 adds the five JPEG entries on top. Only the
     * low byte is written, so the count must stay below 256.
     */
    void setcountDE(OutputStream Fout, int bitsperpixel) {
        try {
            int incr = 1;
            // Page 0 of a multi-page file also carries NewFileType and SubFileType; later pages
            // carry only SubFileType.
            if (m_nTotalPages > 0 && m_nPageNum == 0) {
                incr += 2;
            } else if (m_nTotalPages > 0 && m_nPageNum > 0) {
                incr += 1;
            }
            if (bitsperpixel == 4 || bitsperpixel == 8) {
                Fout.write(14 + incr);
                m_DEcount = 14 + incr;
            } else if (bitsperpixel == 1) {
                Fout.write(12 + incr);
                m_DEcount = 12 + incr;
            } else if (bitsperpixel == 24) {
                if (m_Compression == 6) {
                    Fout.write(18 + incr);
                    m_DEcount = 18 + incr;
                } else {
                    Fout.write(13 + incr);
                    m_DEcount = 13 + incr;
                }
            }
            Fout.write(0);
        } catch (IOException ioe) {
        }
    }

    /**
     * Counts entries like setcountDE, plus one for T4Options at 1 bit.
     */
    void setcountDE_G3(OutputStream Fout, int bitsperpixel) {
        try {
            int incr = 1;
            if (m_nTotalPages > 0 && m_nPageNum == 0) {
                incr += 2;
            } else if (m_nTotalPages > 0 && m_nPageNum > 0) {
                incr += 1;
            }

            if (bitsperpixel == 4 || bitsperpixel == 8) {
                Fout.write(14 + incr);
                m_DEcount = 14 + incr;
            } else if (bitsperpixel == 1) {
                Fout.write(13 + incr);
                m_DEcount = 13 + incr;
            } else if (bitsperpixel == 24) {
                if (m_Compression == 6) {
                    Fout.write(18 + incr);
                    m_DEcount = 18 + incr;
                } else {
                    Fout.write(13 + incr);
                    m_DEcount = 13 + incr;
                }
            }
            Fout.write(0);
        } catch (IOException ioe) {
        }
    }

    /**
     * Only 24, 4 and 8 bits get this entry, matching the counts in setcountDE.
     */
    void setSamplesperPixel(int BitsPerPixel, OutputStream Fout) {

        SamplesperPixel = new DE();
        SamplesperPixel.setTAG((short) 0x115); // Samplesperpixel
        SamplesperPixel.setTYPE((byte) 3); // SHORT
        SamplesperPixel.setLENGTH(1); // no of values 
        if (BitsPerPixel == 24) {
            SamplesperPixel.setVALOFF(3);
        } else if (BitsPerPixel == 4 || BitsPerPixel == 8) {
            SamplesperPixel.setVALOFF(1);
        } else {
            return;
        }
        write(Fout, SamplesperPixel);
    }

    void setXresolution(int unXRes, OutputStream Fout) {
        Xres = new DE();
        Xres.setTAG((short) 0x11A); // Xresoulution
        Xres.setTYPE((byte) 5); // RATIONAL
        Xres.setLENGTH(1); // no of values = up to us to take
        // we take 1
        offsetXR = m_nNextDEO + 2 + 12 * m_DEcount + 4;
        if (m_nPageNum == 0) {
            offsetXR += 8;
        }
        Xres.setVALOFF(offsetXR);

        write(Fout, Xres);

    }

    void setYresolution(int unYRes, OutputStream Fout) {
        Yres = new DE();
        Yres.setTAG((short) 0x11B); // Yresolution
        Yres.setTYPE((byte) 5); // RATIONAL
        Yres.setLENGTH(1); // no of values = up to us to take
        // we take 1
        offsetYR = offsetXR + 8;
        Yres.setVALOFF(offsetYR);

        write(Fout, Yres);
    }

    void setResolutionUnit(int ResUnit, OutputStream Fout) {
        Runit = new DE();
        Runit.setTAG((short) 0x128); // ResolutionUnit
        Runit.setTYPE((byte) 3); // SHORT
        Runit.setLENGTH(1); // no of values = up to us to take
        // we take 1
        Runit.setVALOFF(2); // pixels per inch=2
        write(Fout, Runit);
        m_RESUNIT = 2;
    }

    void setJPEGproc(OutputStream Fout) {
        JPEGproc = new DE();
        JPEGproc.setTAG((short) 0x200); // JPEGproc
        JPEGproc.setTYPE((byte) 3); // SHORT
        JPEGproc.setLENGTH(1); // no of values = up to us to take
        // we take 1
        JPEGproc.setVALOFF(1);
        write(Fout, JPEGproc);
    }

    void setBitsPerPixel(int bitsPerSample, OutputStream Fout) {
        BitsPerPixel = new DE();
        BitsPerPixel.setTAG((short) 0x102); // Bitsperpixel
        BitsPerPixel.setTYPE((byte) 3); // SHORT

        if (m_Compression == 6 || (bitsPerSample == 24)) {
            BitsPerPixel.setLENGTH(3);
        } else {
            BitsPerPixel.setLENGTH(1); // no of values = up to us to take
        }
		// we take 1
        // 3 for 24 bit
        if (bitsPerSample == 24) {
            // Three SHORTs do not fit the 4-byte value field, so the entry points at the 8, 8, 8
            // triple that write(Fout, ICM, ...) places right after the resolution values.
            offsetCOLORMAP = m_nNextDEO + 12 * m_DEcount + 4 + 2 + 16;
            if (m_nPageNum == 0) {
                offsetCOLORMAP += 8;
            }
            BitsPerPixel.setVALOFF(offsetCOLORMAP);
        } else {
            BitsPerPixel.setVALOFF(bitsPerSample);
        }
        m_bitsPerPixel = bitsPerSample;
        write(Fout, BitsPerPixel);
    }

    void setColorMap(IndexColorModel ICM, int BitsPerSample, OutputStream Fout) {
        // The palette starts right after the next-IFD pointer and the 16 resolution bytes. The 8
        // header bytes are added only on page 0, because m_nNextDEO is still 0 there. Example,
        // page 0 with 15 entries: 8 + 2 + 180 + 4 + 16 = 210.
        offsetCOLORMAP = m_nNextDEO + 12 * m_DEcount + 4 + 2 + 16;
        if (m_nPageNum == 0) {
            offsetCOLORMAP += 8;
        }
        // LENGTH counts SHORT values, not bytes: 768 = 3 × 256 at 8 bits and 48 = 3 × 16 at 4
        // bits. The file holds twice as many bytes.
        int sizeofcolormodel = 3 * (BitsPerSample * BitsPerSample * BitsPerSample);

        ColorMap = new DE();
        ColorMap.setTAG((short) 0x140); // ColorMap
        ColorMap.setTYPE((byte) 3); // size type 3
        if (BitsPerSample == 8) {
            sizeofcolormodel = 768;
        }
        if (BitsPerSample == 4) {
            sizeofcolormodel = 48;
        }
        // A 1-bit page carries no palette entry.
        if (BitsPerSample == 1) {
            return;
        }
        ColorMap.setLENGTH(sizeofcolormodel); // no of values = up to us to take
        ColorMap.setVALOFF(offsetCOLORMAP);

        write(Fout, ColorMap);
    }

    void setCompression(int compression, OutputStream Fout) {
        Compression = new DE();
        Compression.setTAG((short) 0x103); // Compression
        Compression.setTYPE((byte) 3); // SHORT
        Compression.setLENGTH(1); // no of values = up to us to take
        // we take 1
        Compression.setVALOFF(compression);
        write(Fout, Compression);
    }

    void setFillOrder(int fillOrder, OutputStream Fout) {
        FillOrder = new DE();
        FillOrder.setTAG((short) 0x10A); // FillOrder
        FillOrder.setTYPE((byte) 3); // SHORT
        FillOrder.setLENGTH(1); // no of values = up to us to take
        // we take 1
        FillOrder.setVALOFF(fillOrder);
        write(Fout, FillOrder);
    }

    void setImageHeight(int imageHeight, OutputStream Fout) {
        ImageHeight = new DE();
        ImageHeight.setTAG((short) 0x101); // ImageHeight
        ImageHeight.setTYPE((byte) 3); // SHORT
        ImageHeight.setLENGTH(1); // no of values = up to us to take
        // we take 1
        ImageHeight.setVALOFF(imageHeight);
        write(Fout, ImageHeight);
    }

    void setImageWidth(int imageWidth, OutputStream Fout) {
        ImageWidth = new DE();
        ImageWidth.setTAG((short) 0x100); // ImageWidth
        ImageWidth.setTYPE((byte) 3); // SHORT
        ImageWidth.setLENGTH(1); // no of values = up to us to take
        // we take 1
        ImageWidth.setVALOFF(imageWidth);
        write(Fout, ImageWidth);
    }

    void setPhotometricInterp(int photometric, OutputStream Fout, int BitsPerPixel, int Compression) {
        PhotometricInterp = new DE();
        PhotometricInterp.setTAG((short) 0x106); // PhotometricInterpretation
        PhotometricInterp.setTYPE((byte) 3); // SHORT
        PhotometricInterp.setLENGTH(1); // no of values = up to us to take
        // we take 1
        if (BitsPerPixel == 24) {
            PhotometricInterp.setVALOFF(2);
        }
        if (BitsPerPixel == 24 && m_Compression == 6) {
            PhotometricInterp.setVALOFF(6);
        } else if (BitsPerPixel == 1) {
            if (Compression == 3 || Compression == 4) {
                PhotometricInterp.setVALOFF(0);
            } else {
                PhotometricInterp.setVALOFF(photometric);
            }
        } else if (BitsPerPixel == 4 || BitsPerPixel == 8) {
            PhotometricInterp.setVALOFF(3);
        }
        write(Fout, PhotometricInterp);
    }

    void setRowsPerStrip(int rowsPerStrip, OutputStream Fout) {
        RowsPerStrip = new DE();
        RowsPerStrip.setTAG((short) 0x116); // RowsPerStrip
        RowsPerStrip.setTYPE((byte) 4); // LONG
        RowsPerStrip.setLENGTH(1); // no of values = up to us to take
        // we take 1
        RowsPerStrip.setVALOFF(rowsPerStrip);
        write(Fout, RowsPerStrip);
        m_RowsPerStrip = rowsPerStrip;

    }

    void setStripByteCounts(IFDBLOCK IfdBlock, OutputStream Fout, int BPP) {

        int stripbytecount = 0;
        int stripByteCounts[] = IfdBlock.nStripByteCount;
        StripByteCounts = new DE();
        StripByteCounts.setTAG((short) 0x117); // StripByteCounts
        StripByteCounts.setTYPE((byte) 4); // LONG
        StripByteCounts.setLENGTH(m_no_of_strips); // no of values = one per strip
        // With several strips, the entry points to the byte-count table at m_StripOffsets; with
        // one strip the single count is stored inline. The total goes to m_StripByteCounts for
        // setCurPage.
        if (m_multiplestrip) {
            for (int i = 0; i < IfdBlock.nStripByteCount.length; i++) {
                stripbytecount = stripbytecount + IfdBlock.nStripByteCount[i];
            }
            StripByteCounts.setVALOFF(m_StripOffsets);
        } else {
            stripbytecount = stripByteCounts[0];
            StripByteCounts.setVALOFF(stripbytecount);
        }
        m_StripByteCounts = stripbytecount;
        write(Fout, StripByteCounts);
    }

    void setStripOffsets(int[] stripOffsets, OutputStream Fout) {
        if (m_multiplestrip == false) {
            // Data follows whatever sits after the IFD: nothing at 1 bit, the palette
            // (m_ColorMapSize bytes) at 4 or 8 bits, and the 6-byte triple at 24 bits. JPEG adds
            // 48 bytes of ReferenceBlackWhite rationals on top.
            offsetCOLORMAP = m_nNextDEO + 12 * m_DEcount + 4 + 2 + 16;
            if (m_nPageNum == 0) {
                offsetCOLORMAP += 8;
            }
            if (m_BitsPerPixel == 1) {
                OffsetDATA = offsetCOLORMAP;
            } else if (m_BitsPerPixel != 24) {
                OffsetDATA = offsetCOLORMAP + m_ColorMapSize;
            } else {
                OffsetDATA = offsetCOLORMAP + 6;
                if (m_Compression == 6) {
                    OffsetDATA += 48;
                }
            }

            StripOffsets = new DE();
            StripOffsets.setTAG((short) 0x111); // StripOffsets
            StripOffsets.setTYPE((byte) 4); // LONG
            StripOffsets.setLENGTH(1); // single strip
            StripOffsets.setVALOFF(OffsetDATA);
            m_StripOffsets = OffsetDATA;
            write(Fout, StripOffsets);
        } else {
            offsetCOLORMAP = m_nNextDEO + 12 * m_DEcount + 4 + 2 + 16;
            if (m_nPageNum == 0) {
                offsetCOLORMAP += 8;
            }
            if (m_BitsPerPixel == 1) {
                OffsetDATA = offsetCOLORMAP;
            } else if (m_BitsPerPixel != 24) {
                OffsetDATA = offsetCOLORMAP + m_ColorMapSize;
            } else {
                OffsetDATA = offsetCOLORMAP + 6;
                if (m_Compression == 6) {
                    OffsetDATA += 48;
                }
            }
            StripOffsets = new DE();
            StripOffsets.setTAG((short) 0x111); // StripOffsets
            StripOffsets.setTYPE((byte) 4); // LONG
            StripOffsets.setLENGTH(m_no_of_strips); // one offset per strip

            // With several strips, the byte-count table and then the offset table, 4 bytes per
            // strip each, come before the data. This entry points past the first table. Example:
            // base 186 with 3 strips puts counts at 186 and offsets at 198.
            StripOffsets.setVALOFF(((OffsetDATA) + (4 * (stripOffsets.length))));
            // setStripByteCounts and the strip tables in writePage read this, so setStripOffsets
            // must run before them.
            m_StripOffsets = OffsetDATA;

            write(Fout, StripOffsets);

        }
    }

    /**
     * The 8-byte header: "II" for little-endian, 42, then the 4-byte offset of the first IFD. Only
     * the low byte of offsetIFD is written, so it must stay below 256.
     */
    void write_header(OutputStream Fout) {

        try {
            // write Byte order indicator
            Fout.write(0x49);
            Fout.write(0x49);
            // write identifier code
            Fout.write(42);
            Fout.write(0);
            Fout.write(offsetIFD); // write offset of IFD
            Fout.write(0);
            Fout.write(0);
            Fout.write(0); // Write only up to 4 bytes

        } catch (IOException ioe) {

        }
    }

    /**
     * Writes one 12-byte IFD entry, every field little-endian to match the "II" header: 2-byte
     * tag, 2-byte type, 4-byte count, 4-byte value or offset. A SHORT value lands in the first two
     * value bytes.
     */
    void write(OutputStream Fout, DE DEObj) {
        try {
            // TAG we have considered as short no
            byte first_byte = (byte) (DEObj.m_TAG >> 8);
            byte second_byte = (byte) DEObj.m_TAG;
            Fout.write(second_byte);
            Fout.write(first_byte);
            // TYPE
            first_byte = (byte) (DEObj.m_TYPE >> 8);
            second_byte = DEObj.m_TYPE;
            Fout.write(second_byte);
            Fout.write(first_byte);
            // LENGTH
            byte third_byte;
            byte fourth_byte;
            first_byte = (byte) (DEObj.m_LENGTH >> 24);
            second_byte = (byte) (DEObj.m_LENGTH >> 16);
            third_byte = (byte) (DEObj.m_LENGTH >> 8);
            fourth_byte = (byte) DEObj.m_LENGTH;
            Fout.write(fourth_byte);
            Fout.write(third_byte);
            Fout.write(second_byte);
            Fout.write(first_byte);
            // VAL_OFF
            first_byte = (byte) (DEObj.m_VAL_OFF >> 24);
            second_byte = (byte) (DEObj.m_VAL_OFF >> 16);
            third_byte = (byte) (DEObj.m_VAL_OFF >> 8);
            fourth_byte = (byte) DEObj.m_VAL_OFF;
            Fout.write(fourth_byte);
            Fout.write(third_byte);
            Fout.write(second_byte);
            Fout.write(first_byte);
        } catch (IOException ioe) {
        }

    }

    /**
     * With "BYTECOUNT", each value is written as a 4-byte little-endian LONG. Otherwise the array
     * is not read: one offset per strip is written from a base that assumes the first page,
     * stepping by stripbyteCount, which writePage sets only for several strips.
     */
    void write(OutputStream Fout, int[] address, String type) {

        int temp = 0;

        byte first;
        byte second;
        byte third;
        byte fourth;

        if (type.equals("BYTECOUNT")) {
            for (int i = 0; i < address.length; i++) {
                try {
                    temp = address[i];
                    first = (byte) (temp >> 24);
                    second = (byte) (temp >> 16);
                    third = (byte) (temp >> 8);
                    fourth = (byte) temp;
                    Fout.write(fourth);
                    Fout.write(third);
                    Fout.write(second);
                    Fout.write(first);
                } catch (IOException ioe) {
                }
            }
        } else {
            offsetCOLORMAP = 8 + 12 * m_DEcount + 4 + 2;
            offsetCOLORMAP = offsetCOLORMAP + (m_no_of_strips * 2 * 4);
            if (m_BitsPerPixel != 24) {
                OffsetDATA = offsetCOLORMAP + m_ColorMapSize;
            } else {
                OffsetDATA = offsetCOLORMAP + 6;
            }

            temp = OffsetDATA;

            for (int i = 0; i < m_no_of_strips; i++) {

                try {

                    Fout.write((byte) ((temp) & 0xff));
                    Fout.write((byte) (((temp) >> 8) & 0xff));
                    Fout.write((byte) (((temp) >> 16) & 0xff));
                    Fout.write((byte) (((temp) >> 24) & 0xff));
                } catch (IOException ioe) {
                }
                temp += stripbyteCount[i];
            }
        }
    }

    void write(OutputStream Fout, byte NULL_BYTE) {

        try {
            Fout.write(NULL_BYTE);
            Fout.write(NULL_BYTE);
            Fout.write(NULL_BYTE);
            Fout.write(NULL_BYTE);//Last directory entry
        } catch (IOException ioe) {
        }
    }

    /**
     * Uncompressed 1-bit and 4-bit data goes out row by row, at ceil(width / 8) and ceil(width /
     * 2) bytes per row. Width 1001 at 1 bit gives 126 bytes per row. All other cases write the
     * buffer as is.
     */
    public void write(byte buffer[], OutputStream Fout, int BitsperPixel) {
        int width = 0;
        int diff = 0;
        try {

            if (BitsperPixel == 1) {
                byte thebyte = 0;

                if (m_Compression == 1) {
                    int Width = 0;
                    Width = (m_ImageWidth / 8);
                    if (m_ImageWidth % 8 != 0) {
                        Width += 1;
                    }

                    for (int height = 0; height < m_ImageHeight; height++) {
                        Fout.write(buffer, height * Width, Width);
                        diff = diff + Width;
                    }
                    // With several strips, the rest of the buffer is written as zeros, so the
                    // bytes emitted equal buffer.length.
                    if (m_no_of_strips > 1) {
                        for (int i = 0; i < buffer.length - diff; i++) {
                            Fout.write(0);
                        }
                    }

                } else {
                    Fout.write(buffer, 0, buffer.length);
                }
            } else if (BitsperPixel == 4) {
                if (m_Compression == 1) {
                    int Width = 0;
                    Width = (m_ImageWidth / 2);
                    if (m_ImageWidth % 2 != 0) {
                        Width += 1;
                    }

                    for (int height = 0; height < m_ImageHeight; height++) {
                        Fout.write(buffer, height * Width, Width);

                    }
                } else {
                    Fout.write(buffer, 0, buffer.length);
                }
            } else if (BitsperPixel == 8) {
                Fout.write(buffer, 0, buffer.length);
            } else if (BitsperPixel == 24) //RGB 24-bit images
            {
                Fout.write(buffer, 0, buffer.length);
            }
        } // end try
        catch (IOException ioe) {
        }
    }

    /**
     * Writes the color map palette for 4 and 8 bit images (each component
     * written twice, as 16-bit values), or the bits per sample for 24 bit images
     */
    public void write(OutputStream Fout, IndexColorModel ICM, int BitsperPixel) {

        {
            if (BitsperPixel == 4) {
                // getReds and the like fill only the model's map size, so a smaller palette leaves
                // the remaining entries zero.
                byte blue[] = new byte[16];
                byte green[] = new byte[16];
                byte red[] = new byte[16];

                try {
                    ICM.getBlues(blue);
                    ICM.getGreens(green);
                    ICM.getReds(red);

                    // TIFF palettes hold all reds, then all greens, then all blues as SHORTs.
                    // Writing each byte twice turns an 8-bit v into the 16-bit v × 257, so 0x80
                    // becomes 0x8080.
                    for (int i = 0; i < 16; i++) {

                        Fout.write(red[i]);
                        Fout.write(red[i]);
                    }
                    for (int i = 0; i < 16; i++) {

                        Fout.write(green[i]);
                        Fout.write(green[i]);
                    }
                    for (int i = 0; i < 16; i++) {

                        Fout.write(blue[i]);
                        Fout.write(blue[i]);
                    }
                } catch (IOException ioe) {
                }
            } else if (BitsperPixel == 8) {
                byte blue[] = new byte[256];
                byte green[] = new byte[256];
                byte red[] = new byte[256];

                try {
                    ICM.getBlues(blue);
                    ICM.getGreens(green);
                    ICM.getReds(red);

                    for (int i = 0; i < 256; i++) {

                        Fout.write(red[i]);
                        Fout.write(red[i]);
                    }
                    for (int i = 0; i < 256; i++) {

                        Fout.write(green[i]);
                        Fout.write(green[i]);
                    }
                    for (int i = 0; i < 256; i++) {

                        Fout.write(blue[i]);
                        Fout.write(blue[i]);
                    }
                } catch (IOException ioe) {
                }
            } else if (BitsperPixel == 24) {
                try {
                    Fout.write(8);
                    Fout.write(0);
                    Fout.write(8);
                    Fout.write(0);
                    Fout.write(8);
                    Fout.write(0);
                } catch (IOException ioe) {
                }
            } // end if (BitsperPixel == 4)
        }
    } // end write

    /**
     * Four bytes, little-endian, the same order as the IFD entries.
     */
    private void writeIntValue(int value, OutputStream Fout) {
        try {
            byte temp = (byte) (value & 0x000000FF);
            Fout.write(temp);
            temp = (byte) ((value >> 8) & 0x000000FF);
            Fout.write(temp);
            temp = (byte) ((value >> 16) & 0x000000FF);
            Fout.write(temp);
            temp = (byte) ((value >> 24) & 0x000000FF);
            Fout.write(temp);
        } catch (IOException ioe) {
        }
    }

    void setNewFileType(int m_nPageNum, OutputStream Fout) {
        NewFileType = new DE();
        NewFileType.setTAG((short) 0xFE); // NewFileType
        NewFileType.setTYPE((byte) 4); // LONG
        NewFileType.setLENGTH(1); // no of values = up to us to take
        // we take 1
        NewFileType.setVALOFF(2);
        write(Fout, NewFileType);
    }

    void setSubFileType(int m_nPageNum, OutputStream Fout) {
        SubFiletype = new DE();
        SubFiletype.setTAG((short) 0xFF); // SubFileType
        SubFiletype.setTYPE((byte) 3); // SHORT
        SubFiletype.setLENGTH(1); // no of values = up to us to take
        // we take 1
        SubFiletype.setVALOFF(3);
        write(Fout, SubFiletype);
    }

    void setPageNumber(int m_nPageNum, OutputStream Fout) {
        PageNumber = new DE();
        PageNumber.setTAG((short) 0x129); // PageNumber
        PageNumber.setTYPE((byte) 3); // size type
        PageNumber.setLENGTH(2); // Length: the page number, then 0 for an unknown total
        PageNumber.setVALOFF(m_nPageNum + 1); // Add 1: because m_nPageNum is zero-based
        write(Fout, PageNumber);
    }

}
