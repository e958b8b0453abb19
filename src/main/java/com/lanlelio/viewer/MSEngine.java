package com.lanlelio.viewer;

import com.lanlelio.viewer.mstech.MSTViewerException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Returns the appropriate file type in accordance with the header information
 *	or the magic id of a file. The MIME type is an identifier that is used to indicate 
 *	the data type of the contents transmitted.
 */
public class MSEngine
{
    public static final String MIME_TYPE_JPG = "image/jpg";
    public static final String MIME_TYPE_GIF = "image/GIF";
    public static final String MIME_TYPE_BMP = "image/BMP";
    public static final String MIME_TYPE_TIFF = "image/tiff";
    public static final String MIME_TYPE_DCX = "image/dcx";
    public static final String MIME_TYPE_PCX = "image/pcx";
    public static final String MIME_TYPE_TXT = "text/plain";
    public static final String MIME_TYPE_IOCA = "image/ioca";
    public static final String MIME_TYPE_MODCA = "image/modcap";
    public static final String MIME_TYPE_RTF = "text/rtf";
    public static final String MIME_TYPE_DICOMDIR = "image/dicomdir";
    public static final String MIME_TYPE_DICOM = "image/Single/dicom";
    public static final String MIME_TYPE_DICOMSTACK = "image/Stack/dicom";

    /*
     * reads the stream and analyses the 10 initial bytes takes its decision to
     * which type the file belongs to
     * 
     * @param partStream
     * 
     * @param Header 
     *
     * @return file type code
     *
     * @exception IOException e
     */

    public static int GetFileType(InputStream partStream, byte[] Header)
            throws IOException
    {
        // Header must hold at least 10 bytes. Only Header[0..9] is examined by the format checks
        // below.
        int nBytesRead = 0, nSize = 0, nNoofBytes = 0, nAvail = 0, nStreamAvail = 0;

        nSize = 10; // we need only first 10 bytes of the file
        // A single read may return fewer bytes than asked for, so reading repeats until 10 bytes
        // arrive or the stream ends.
        while (nAvail < nSize)
        {
            nStreamAvail = partStream.available();
            nNoofBytes = partStream.read(Header, nAvail, nSize - nBytesRead);
            // On a short stream the remaining header bytes are padded with spaces and the result
            // is ASCII (code 6), skipping all other checks. An empty stream throws.
            if (nNoofBytes == -1)
            {
                if (nAvail > 0)
                {
                    // so this is text
                    if (nStreamAvail == 0 && nBytesRead < 10)
                    {
                        // End of stream reached so add blanks up to the end of the header

                        for (int i = nBytesRead; i < 10; i++)
                        {
                            Header[i] = (byte) 0x20;
                        }

                    }
                    return 6; // ASCII
                }
                else
                {
                    throw new MSTViewerException("Part stream has no data");
                }

            } // End of (nNoofBytes == -1)

            nBytesRead += nNoofBytes;
            nAvail = nBytesRead;

        }

        // Uses the platform default charset. The RTF marker is plain ASCII.
        String rtfSake = new String(Header);
        if (rtfSake.startsWith("{\\rtf"))
            return 9; // RTF

        // now check whether it is dicom
        byte dicomheader[] = new byte[210];
        // The stream is already 10 bytes in, so dicomheader[118] is file offset 128 (10 + 118).
        // DICOM files put "DICM" there after a 128-byte preamble. The stream is left up to 142
        // bytes advanced, so parsing needs a new or reset stream.
        int nDicomRead = 0, nDicomNo;
        while (nDicomRead < 132
                && (nDicomNo = partStream.read(dicomheader, nDicomRead, 132 - nDicomRead)) != -1)
            nDicomRead += nDicomNo;
        String dicomSake = new String(dicomheader, 118, 4);
        if (dicomSake.startsWith("DICM"))
            return 101; // DICOM
        
        if (Header[0]==8 && Header[1]==0)
            return 101; // DICOM
        
        // Little-endian from bytes 0 and 1, so the case constants read byte-swapped. "BM" is
        // 0x4D42, FF D8 is 0xD8FF and "GI" is 0x4947.
        int n2bytes = (((Header[1] & 0xFF) << 8) | (Header[0] & 0xFF));
        int n4bytes;
        switch (n2bytes)
        {
            case 0x0070:
                return 3; // MODCA
                // check if GIF
            case 0x4947:
            {
                // Bytes 2 to 5 are read big-endian. 0x46383961 is "F89a".
                int n46_9a = (((Header[2] & 0xFF) << 24) | (Header[3] & 0xFF) << 16)
                        | ((Header[4] & 0xFF) << 8) | (Header[5] & 0xFF);

                // "F89a" or "F87a" following "GI"
                if ((n46_9a == 0x46383961) || (n46_9a == 0x46383761))
                {
                    return 7; // GIF
                }
                // A "GI" start without a GIF version skips the checks in default and drops to the
                // PDF/ASCII test.
                break;
            }
            case 0x4D4D: // Motorola - BigEndian
            case 0x4949: // Intel - LittleEndian
                return 2; // TIFF
            case 0x4D42:
                return 1; // BMP
            case 0xD8FF:
                return 8; // JPG
            default:
                // Bytes 0 to 3 are read as a little-endian 32-bit value.
                n4bytes = (Header[0] & 0xFF) | ((Header[1] & 0xFF) << 8)
                        | ((Header[2] & 0xFF) << 16) | ((Header[3] & 0xFF) << 24);
                if (n4bytes == 987654321)
                    return 4; // DCX

                n4bytes = (((Header[2] & 0xFF) << 16) | ((Header[3] & 0xFF) << 8))
                        | (Header[4] & 0xFF);
                if ((n4bytes == 0xD3A8A8) || (n4bytes == 0xD3A8DF))
                    return 3; // MODCA

                if ((Header[0] & 0xFF) == 0x5A) // MODCA/IOCA
                {
                    // With a leading 0x5A, the same three-byte values are looked for one byte
                    // later, at bytes 3 to 5, plus two more values.
                    n4bytes = (((Header[3] & 0xFF) << 16) | ((Header[4] & 0xFF) << 8))
                            | (Header[5] & 0xFF);
                    if ((n4bytes == 0xD3A8A8) || (n4bytes == 0xD3A8DF)
                            || (n4bytes == 0xD3A8C6) || (n4bytes == 0xD3EEEE))
                        return 3; // MODCA
                }

                // PCX stream has value 10 in the first byte followed by the
                // version number
                if ((Header[0] == 0x0A) && (Header[1] < 0x06))
                {
                    return 5; // PCX
                }

                // Only reached when bytes 0 and 1 were not FF D8. The bytes "JFIF" at 6 to 9 still
                // mark the file as JPEG.
                n4bytes = (((Header[6] & 0xFF) << 24) | (Header[7] & 0xFF) << 16)
                        | ((Header[8] & 0xFF) << 8) | (Header[9] & 0xFF);
                if (n4bytes == 0x4A464946)
                    return 8; // JPG (JFIF)
                break;
        }

        char cfile0, cfile1, cfile2, cfile3;
        // The test is case-insensitive. Negative bytes sign-extend to chars that never equal these
        // letters.
        cfile0 = Character.toUpperCase((char) Header[0]);
        cfile1 = Character.toUpperCase((char) Header[1]);
        cfile2 = Character.toUpperCase((char) Header[2]);
        cfile3 = Character.toUpperCase((char) Header[3]);

        if ((cfile0 == '%') && (cfile1 == 'P') && (cfile2 == 'D')
                && (cfile3 == 'F'))
            return 121; // PDF

        // Anything not recognised above is treated as text.
        return 6; // ASCII

    }

    /*
     * Returns the MIME type of the file based on file type
     * 
     * @param fileType 
     *
     * @return MIME type, or null if unknown
     */
    public static String getMimeType(int fileType)
    {
        // Codes follow GetFileType. Unlisted codes give null.
        switch (fileType)
        {
            case 101:
                return (MIME_TYPE_DICOM);
            case 11:
                return (MIME_TYPE_DICOMSTACK);
            case 8:
                return (MIME_TYPE_JPG);
            case 1:
                return (MIME_TYPE_BMP);
            case 5:
                return (MIME_TYPE_PCX);
            case 4:
                return (MIME_TYPE_DCX);
            case 2:
                return (MIME_TYPE_TIFF);
            case 10:
                return (MIME_TYPE_DICOMDIR);
            case 3:
                return (MIME_TYPE_MODCA);
            case 6:
                return (MIME_TYPE_TXT);
            case 7:
                return (MIME_TYPE_GIF);
            case 9:
                return (MIME_TYPE_RTF);
            case 121:
                return ("pdf");
        }
        return (null);

    }

}
