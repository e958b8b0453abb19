package com.lanlelio.viewer.mstech;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Samples made with libjpeg-turbo's cjpeg -arithmetic; the -huffman twins are the same
 * coefficients re-coded by jpegtran, and the .ppm is djpeg -nosmooth -dct float output.
 */
class ArithmeticImageDecoderTest
{
    private byte[] sample(String name) throws Exception
    {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    void decodesProgressiveScansWithSubsampledChroma() throws Exception
    {
        ArithmeticImageDecoder decoder = new ArithmeticImageDecoder(sample("arith-progressive-2x2.jpg"), 0);
        byte[] ppm = sample("arith-progressive-2x2.ppm");

        assertTrue(decoder.decode());

        assertArrayEquals(Arrays.copyOfRange(ppm, ppm.length - 16 * 16 * 3, ppm.length), decoder.pixelData);
    }

    @Test
    void leavesHuffmanJpegToTheCallerWithItsDpi() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpeg", out);
        byte[] jpeg = out.toByteArray();
        jpeg[13] = 2;	// JFIF units: dots per centimetre
        jpeg[14] = 0;
        jpeg[15] = 118;
        ArithmeticImageDecoder decoder = new ArithmeticImageDecoder(jpeg, 0);

        assertFalse(decoder.decode());

        assertEquals(300, decoder.m_nDPI);
        assertFalse(decoder.jpegLossLess);
        assertEquals(null, decoder.pixelData);
    }

    @Test
    void marksHuffmanLosslessJpeg() throws Exception
    {
        byte[] lossless = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC3, 0, 11, 8, 0, 1, 0, 1, 1, 1, 0x11, 0 };
        ArithmeticImageDecoder decoder = new ArithmeticImageDecoder(lossless, 0);

        assertFalse(decoder.decode());

        assertTrue(decoder.jpegLossLess);
        assertEquals(96, decoder.m_nDPI);
    }

    /**
     * SOF11 files of every predictor, point transforms, 6, 12 and 16 bits, and three interleaved
     * components across restart markers, made by the writer below, come back sample for sample.
     */
    @Test
    void decodesLosslessScansPixelExactly()
    {
        int w = 16, h = 12;
        for (int[] c : new int[][] {	// bits, predictor, point transform, components, restart interval
                {8, 1, 0, 1, 0}, {8, 2, 0, 1, 0}, {8, 3, 0, 1, 0}, {8, 4, 0, 1, 0}, {8, 5, 0, 1, 0},
                {8, 6, 0, 1, 0}, {8, 7, 0, 1, 0}, {12, 5, 2, 1, 0}, {16, 7, 0, 1, 0}, {6, 4, 1, 1, 0},
                {8, 6, 0, 3, 2 * w}}) {
            int[][] planes = testPlanes(c[3], w, h, c[0]);
            ArithmeticImageDecoder decoder = new ArithmeticImageDecoder(sof11(planes, w, h, c[0], c[1], c[2], c[4]), 0);
            String name = Arrays.toString(c);

            assertTrue(decoder.decode(), name);

            assertFalse(decoder.jpegLossLess, name);
            assertEquals(w, decoder.imageWidth, name);
            assertEquals(h, decoder.imageHeight, name);
            assertEquals(c[3], decoder.componentCount, name);
            byte[] expected = new byte[w * h * c[3]];	// 8 bits: the top ones, or 6 bits scaled up
            for (int i = 0; i < expected.length; i++) {
                int v = planes[i % c[3]][i / c[3]] >> c[2] << c[2];
                expected[i] = (byte) (c[0] >= 8 ? v >> (c[0] - 8) : v * 255 / 63);
            }
            assertArrayEquals(expected, decoder.pixelData, name);
        }
    }

    /** Smooth ramps with steps, noise and full-range jumps, so that every context comes up. */
    private static int[][] testPlanes(int n, int w, int h, int bits)
    {
        int max = (1 << bits) - 1;
        int[][] planes = new int[n][w * h];
        java.util.Random random = new java.util.Random(bits * 7 + n);
        for (int c = 0; c < n; c++)
            for (int i = 0; i < w * h; i++) {
                int x = i % w, y = i / w;
                planes[c][i] = (x + y) % 11 == 0 ? max * (x & 1)
                        : (max * (x * 3 + y * 5 + c * 17) / (3 * w + 5 * h + 34) + random.nextInt(9)) & max;
            }
        return planes;
    }

    /**
     * A small SOF11 writer after T.81: one scan of all planes (sampling 1x1, conditioning table 0
     * with its default bounds L 0 and U 1), each difference coded with the lossless model of
     * H.1.2.3 by the Annex D encoder; three planes are marked RGB by an Adobe segment.
     */
    private static byte[] sof11(int[][] planes, int w, int h, int bits, int predictor, int pt, int restart)
    {
        int n = planes.length;
        QmEncoder out = new QmEncoder();
        out.segment(0xD8);
        if (n == 3)
            out.segment(0xEE, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, 0);
        int[] sof = {bits, h >> 8, h & 0xff, w >> 8, w & 0xff, n, 1, 0x11, 0, 2, 0x11, 0, 3, 0x11, 0};
        out.segment(0xCB, Arrays.copyOf(sof, 6 + 3 * n));
        if (restart > 0)
            out.segment(0xDD, restart >> 8, restart & 0xff);
        int[] sos = new int[4 + 2 * n];	// components 1.. on table 0, then the predictor, 0 and Pt
        sos[0] = n;
        for (int c = 0; c < n; c++)
            sos[1 + 2 * c] = c + 1;
        sos[1 + 2 * n] = predictor;
        sos[3 + 2 * n] = pt;
        out.segment(0xDA, sos);
        int[][] s = new int[n][], d = new int[n][w * h];
        for (int c = 0; c < n; c++)
            s[c] = Arrays.stream(planes[c]).map(v -> v >> pt).toArray();
        int first = 0;
        for (int u = 0; u < w * h; u++) {
            if (restart > 0 && u > 0 && u % restart == 0) {
                out.flush();
                out.segment(0xD0 + (u / restart - 1) % 8);
                out.reset();
                first = u / w;
            }
            int x = u % w, y = u / w;
            for (int c = 0; c < n; c++) {
                int[] r = s[c];
                int px;
                if (x == 0 || y == first) {
                    px = x > 0 ? r[u - 1] : y > first ? r[u - w] : 1 << (bits - pt - 1);
                } else {
                    int ra = r[u - 1], rb = r[u - w], rc = r[u - w - 1];
                    px = new int[] {0, ra, rb, rc, ra + rb - rc, ra + ((rb - rc) >> 1), rb + ((ra - rc) >> 1), (ra + rb) >> 1}[predictor];
                }
                int v = d[c][u] = ((r[u] - px + 0x8000) & 0xffff) - 0x8000;
                int da = x > 0 ? context(d[c][u - 1]) : 0, db = y > first ? context(d[c][u - w]) : 0;
                int st = 5 * da + db, sz = Math.abs(v) - 1;
                out.bit(st, v != 0);
                if (v == 0)
                    continue;
                out.bit(st + 1, v < 0);
                out.bit(st += v < 0 ? 3 : 2, sz > 0);
                if (sz == 0)
                    continue;
                int m = 1;
                for (st = db > 8 ? 129 : 100; m * 2 <= sz; m *= 2)
                    out.bit(st++, true);
                out.bit(st, false);
                for (st += 14; (m >>= 1) != 0; )
                    out.bit(st, (sz & m) != 0);
            }
        }
        out.flush();
        out.segment(0xD9);
        return out.file.toByteArray();
    }

    /** The class of a difference with L 0 and U 1: zero, small (1, 2) or large, by sign. */
    private static int context(int d)
    {
        return d == 0 ? 0 : (Math.abs(d) > 2 ? 12 : 4) + (d < 0 ? 4 : 0);
    }

    /** T.81 Annex D encoder over one statistics area, with the decoder's Table D.2. */
    private static class QmEncoder
    {
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        final byte[] stats = new byte[158];
        int[] bytes = new int[4096];
        int count, ct;
        long a, c;

        QmEncoder()
        {
            reset();
        }

        void reset()
        {
            Arrays.fill(stats, (byte) 0);
            a = 0x10000;
            c = 0;
            ct = 11;
            count = 0;
        }

        void segment(int marker, int... body)
        {
            file.write(0xFF);
            file.write(marker);
            if (marker == 0xD8 || marker == 0xD9 || (marker & 0xF8) == 0xD0)
                return;
            file.write((body.length + 2) >> 8);
            file.write(body.length + 2);
            for (int b : body)
                file.write(b);
        }

        /** Code_MPS / Code_LPS with Renorm_e and Byte_out (D.1.3 to D.1.6). */
        void bit(int i, boolean set)
        {
            int sv = stats[i] & 0xff, val = set ? 1 : 0;
            int[] q = ArithmeticImageDecoder.QE_TABLE[sv & 0x7f];
            a -= q[0];
            if (val != sv >> 7) {
                if (a >= q[0]) {
                    c += a;
                    a = q[0];
                }
                stats[i] = (byte) ((sv & 0x80) ^ (q[2] | q[3] << 7));
            } else {
                if (a >= 0x8000)
                    return;
                if (a < q[0]) {
                    c += a;
                    a = q[0];
                }
                stats[i] = (byte) ((sv & 0x80) ^ q[1]);
            }
            do {
                a <<= 1;
                c <<= 1;
                if (--ct == 0) {
                    put(c >> 19);
                    c &= 0x7ffff;
                    ct = 8;
                }
            } while (a < 0x8000);
        }

        /** One byte; a carry runs back through the bytes already made. */
        void put(long b)
        {
            for (int j = count - 1; b > 0xff && j >= 0 && (bytes[j] = (bytes[j] + 1) & 0xff) == 0; j--)
                ;
            bytes[count++] = (int) (b & 0xff);
        }

        /** Flush (D.1.8), then the bytes with a zero stuffed after each 0xFF. */
        void flush()
        {
            long t = (a - 1 + c) & 0xffff0000L;
            c = (t < c ? t + 0x8000 : t) << ct;
            put(c >> 19);
            put((c >> 11) & 0xff);
            for (int j = 0; j < count; j++) {
                file.write(bytes[j]);
                if (bytes[j] == 0xff)
                    file.write(0);
            }
        }
    }
}
