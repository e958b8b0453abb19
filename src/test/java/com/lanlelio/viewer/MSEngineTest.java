package com.lanlelio.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.lanlelio.viewer.mstech.MSTViewerException;
import com.lanlelio.viewer.mstech.MSTechDocumentEngine;

class MSEngineTest
{
    private static int type(byte[] data) throws IOException
    {
        return MSEngine.GetFileType(new ByteArrayInputStream(data), new byte[10]);
    }

    private static byte[] bytes(int... values)
    {
        byte[] b = new byte[Math.max(values.length, 16)];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    private static int type(String text) throws IOException
    {
        return type(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void tellsEachFormatFromItsFirstBytes() throws IOException
    {
        assertEquals(2, type("II*\0\u0008\0\0\0\0\0\0\0"));
        assertEquals(2, type("MM\0*\0\0\0\u0008\0\0\0\0"));
        assertEquals(1, type("BM6\0\0\0\0\0\0\0\0\0"));
        assertEquals(8, type(bytes(0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F')));
        assertEquals(7, type("GIF89a\u0001\0\u0001\0\0\0"));
        assertEquals(7, type("GIF87a\u0001\0\u0001\0\0\0"));
        assertEquals(5, type(bytes(0x0A, 0x05, 0x01, 0x08)));
        assertEquals(4, type(bytes(0xB1, 0x68, 0xDE, 0x3A, 0x10)));
        // MO:DCA: a Begin Document field, with and without the 0x5A carriage control
        assertEquals(3, type(bytes(0x00, 0x10, 0xD3, 0xA8, 0xA8, 0, 0, 0, 0, 0)));
        assertEquals(3, type(bytes(0x5A, 0x00, 0x10, 0xD3, 0xA8, 0xA8, 0, 0, 0, 0)));
        assertEquals(3, type(bytes(0x5A, 0x00, 0x10, 0xD3, 0xEE, 0xEE, 0, 0, 0, 0)));
        assertEquals(9, type("{\\rtf1\\ansi hello}"));
        assertEquals(121, type("%PDF-1.4\n%\u00e2\u00e3"));
        assertEquals(6, type("Plain text, nothing else."));
    }

    @Test
    void dicomIsFoundAfterItsPreambleOrByItsFirstGroup() throws IOException
    {
        byte[] withPreamble = new byte[300];
        System.arraycopy("DICM".getBytes(StandardCharsets.US_ASCII), 0, withPreamble, 128, 4);
        assertEquals(101, type(withPreamble));
        assertEquals(101, type(bytes(0x08, 0x00, 0x05, 0x00, 'C', 'S')));
    }

    @Test
    void shortStreamIsTextAndEmptyStreamThrows() throws IOException
    {
        assertEquals(6, type("abc"));
        // A "GI" start without a GIF version falls through to text
        assertEquals(6, type("GIxyz, not a picture"));
        assertThrows(MSTViewerException.class, () -> type(new byte[0]));
    }

    @Test
    void mimeTypeFollowsTheFileTypeCode()
    {
        assertEquals(MSEngine.MIME_TYPE_TIFF, MSEngine.getMimeType(2));
        assertEquals(MSEngine.MIME_TYPE_DCX, MSEngine.getMimeType(4));
        assertEquals(MSEngine.MIME_TYPE_DCX, new MSTechDocumentEngine().getMimeType(4));
        assertEquals(MSEngine.MIME_TYPE_MODCA, MSEngine.getMimeType(3));
        assertEquals(MSEngine.MIME_TYPE_DICOM, MSEngine.getMimeType(101));
        assertEquals(MSEngine.MIME_TYPE_RTF, MSEngine.getMimeType(9));
        assertEquals(MSEngine.MIME_TYPE_TXT, MSEngine.getMimeType(6));
        assertEquals("pdf", MSEngine.getMimeType(121));
    }
}
