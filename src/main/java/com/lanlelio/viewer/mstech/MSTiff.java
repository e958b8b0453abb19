package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A TIFF part. Its pages are the IFDBLOCKs StreamingFile collected; DecompTiffImage decodes one
 * page's strips (through ImageIO's TIFF reader, jai-imageio-core's or else the JDK's: none, CCITT
 * RLE, G3 1-D/2-D, G4, LZW with predictor, PackBits, JPEG, either fill order) into the block's
 * pu8ImageData.
 */
public class MSTiff extends ImageFeatures
{
	public StreamingFile streamFile = null;

	public MSTiff(StreamingFile streamingFile)
	{
		streamFile = streamingFile;
	}

	/**
	 * The IFDBLOCK of a page in file order (page is 0-based). Waits until the parsing thread has
	 * reached that page. The colour map of 1, 4 and 8-bit pages is loaded on first use.
	 */
	public IFDBLOCK getIfdBlock(int page)
	{
		while (streamFile.IfdVector.size() <= page && !streamFile.bTotPagesFound) {
			synchronized (streamFile.m_o1) {
				try {
					streamFile.m_o1.m_PagesTillNow = true;
					streamFile.m_o1.wait(10);
				} catch (InterruptedException e) {}
			}
		}
		IFDBLOCK ifd = (IFDBLOCK) streamFile.IfdVector.elementAt(page);
		if (ifd.ICM == null && ifd.nColorDepth <= 8)
			LoadColorMap(ifd);
		return ifd;
	}

	public int getCompression(int page)
	{
		return getIfdBlock(page).nCompression;
	}

	/**
	 * Builds ifd.ICM: the file's ColorMap when it has one (16-bit entries, red then green then
	 * blue), otherwise a grey ramp that runs white to black for photometric 0 (WhiteIsZero).
	 */
	public void LoadColorMap(IFDBLOCK ifd)
	{
		int nBits = ifd.nColorDepth > 8 ? 8 : ifd.nColorDepth;
		int nColors = 1 << nBits;
		byte[] r = new byte[nColors], g = new byte[nColors], b = new byte[nColors];
		byte[] data = streamFile.fileDownLoad.TotalFileData;
		if (ifd.u8Is_ColorMap == 1 && ifd.unColorMapLength >= 3) {
			boolean bIntel = data[0] == 'I';
			int nEntries = Math.min(ifd.unColorMapLength / 3, nColors);
			int nOffset = ifd.unColorMapOffset;
			for (int i = 0; i < nEntries; i++) {
				r[i] = highByte(data, nOffset + 2 * i, bIntel);
				g[i] = highByte(data, nOffset + 2 * (i + ifd.unColorMapLength / 3), bIntel);
				b[i] = highByte(data, nOffset + 2 * (i + 2 * (ifd.unColorMapLength / 3)), bIntel);
			}
			ifd.isOurClrTbl = false;
		} else {
			for (int i = 0; i < nColors; i++) {
				int v = i * 255 / (nColors - 1);
				if (ifd.nPhotometric == 0)
					v = 255 - v;
				r[i] = g[i] = b[i] = (byte) v;
			}
			ifd.isOurClrTbl = true;
		}
		ifd.ICM = new IndexColorModel(nBits, nColors, r, g, b);
		ifd.bColorMapPopulated = true;
	}

	private static byte highByte(byte[] data, int nPos, boolean bIntel)
	{
		return data[bIntel ? nPos + 1 : nPos];
	}

	/**
	 * Decodes page (0-based, file order) into its IFDBLOCK's pu8ImageData, rows packed to whole
	 * bytes. 1, 4 and 8-bit pages are scaled and turned by rotation quarter turns clockwise, and
	 * nWidth/nHeight give the result; an enhanced reduction of a 1-bit page gives one grey byte
	 * per pixel instead. 24-bit pages (and enhanced 8-bit reductions without rotation) stay at
	 * their own size and orientation, for the renderer scales those itself. ntempResWidth/Height
	 * hold the turned size at scale 1.
	 */
	public void DecompTiffImage(int page, double scale, boolean enhance, int rotation, boolean display) throws Exception
	{
		IFDBLOCK ifd = getIfdBlock(page);
		int nDepth = ifd.nColorDepth;
		BufferedImage image = readPage(page);
		int w = image.getWidth(), h = image.getHeight();
		rotation = ((rotation % 4) + 4) % 4;
		ifd.ntempResWidth = (rotation % 2 == 0) ? w : h;
		ifd.ntempResHeight = (rotation % 2 == 0) ? h : w;
		if (nDepth == 24) {
			int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
			byte[] out = new byte[w * h * 3];
			for (int i = 0, j = 0; i < rgb.length; i++) {
				out[j++] = (byte) (rgb[i] >> 16);
				out[j++] = (byte) (rgb[i] >> 8);
				out[j++] = (byte) rgb[i];
			}
			ifd.nWidth = w;
			ifd.nHeight = h;
			ifd.nRowEnd = w * 3;
			ifd.pu8ImageData = out;
			return;
		}
		int[] pixels = samples(image.getRaster(), nDepth);
		// The reader may hand grey back as BlackIsZero whatever the file says (0 is black unless a
		// palette says otherwise); keep the file's sense, which ifd.ICM describes.
		if (ifd.u8Is_ColorMap != 1 && (image.getColorModel() instanceof IndexColorModel && (image.getColorModel().getRGB(0) & 0xff) > 127) != (ifd.nPhotometric == 0))
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = ((1 << nDepth) - 1) - pixels[i];
		if (display && enhance && scale < 1.0 && nDepth == 1) {
			int nw = Math.max(1, (int) (w * scale + 0.5)), nh = Math.max(1, (int) (h * scale + 0.5));
			int[] grey = greyReduce(pixels, w, h, nw, nh, ifd.ICM);
			storeTurned(ifd, grey, nw, nh, 8, rotation);
			return;
		}
		if (enhance && scale < 1.0 && nDepth == 8 && rotation == 0)
			scale = 1.0;
		int nw = Math.max(1, (int) (w * scale + 0.5)), nh = Math.max(1, (int) (h * scale + 0.5));
		if (nw != w || nh != h) {
			int[] scaled = new int[nw * nh];
			for (int y = 0; y < nh; y++) {
				int sy = Math.min(h - 1, (int) (y * (double) h / nh));
				for (int x = 0; x < nw; x++)
					scaled[y * nw + x] = pixels[sy * w + Math.min(w - 1, (int) (x * (double) w / nw))];
			}
			pixels = scaled;
		}
		storeTurned(ifd, pixels, nw, nh, nDepth, rotation);
	}

	/**
	 * The page as the first TIFF reader ImageIO offers decodes it.
	 */
	private BufferedImage readPage(int page) throws Exception
	{
		FileDownLoad fdl = streamFile.fileDownLoad;
		int nSize = Math.min(fdl.nTotBufGot, fdl.TotalFileData.length);
		Iterator readers = ImageIO.getImageReadersByFormatName("tiff");
		if (!readers.hasNext())
			throw new Exception("No TIFF reader");
		ImageReader reader = (ImageReader) readers.next();
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(fdl.TotalFileData, 0, nSize));
		try {
			reader.setInput(iis);
			return reader.read(page);
		} finally {
			reader.dispose();
			iis.close();
		}
	}

	/**
	 * One value per pixel: the raw sample (palette index or grey level, in the file's own sense),
	 * 2-bit samples widened to 4-bit, 16-bit samples narrowed to 8-bit.
	 */
	private static int[] samples(Raster raster, int nDepth)
	{
		int w = raster.getWidth(), h = raster.getHeight();
		int[] pixels = raster.getSamples(0, 0, w, h, 0, (int[]) null);
		int nBits = raster.getSampleModel().getSampleSize(0);
		if (nBits > nDepth)
			for (int i = 0; i < pixels.length; i++)
				pixels[i] >>= (nBits - nDepth);
		return pixels;
	}

	/**
	 * Averages the grey of the 1-bit pixels (their colours in icm) that fall in each target pixel.
	 */
	private static int[] greyReduce(int[] pixels, int w, int h, int nw, int nh, IndexColorModel icm)
	{
		int[] level = { icm.getGreen(0), icm.getGreen(1) };
		long[] sum = new long[nw * nh];
		int[] count = new int[nw * nh];
		for (int y = 0; y < h; y++) {
			int ty = Math.min(nh - 1, (int) ((long) y * nh / h));
			for (int x = 0; x < w; x++) {
				int t = ty * nw + Math.min(nw - 1, (int) ((long) x * nw / w));
				sum[t] += level[pixels[y * w + x] & 1];
				count[t]++;
			}
		}
		int[] grey = new int[nw * nh];
		for (int i = 0; i < grey.length; i++)
			grey[i] = count[i] == 0 ? 255 : (int) (sum[i] / count[i]);
		return grey;
	}

	/**
	 * Turns the pixels clockwise by rotation quarter turns and packs them, most significant bits
	 * first, into ifd.pu8ImageData.
	 */
	private static void storeTurned(IFDBLOCK ifd, int[] pixels, int w, int h, int nDepth, int rotation)
	{
		int tw = (rotation % 2 == 0) ? w : h, th = (rotation % 2 == 0) ? h : w;
		int nRow = (tw * nDepth + 7) / 8;
		byte[] out = new byte[nRow * th];
		int nPerByte = 8 / nDepth;
		for (int y = 0; y < th; y++) {
			for (int x = 0; x < tw; x++) {
				int sx, sy;
				switch (rotation) {
					case 1: sx = y; sy = h - 1 - x; break;
					case 2: sx = w - 1 - x; sy = h - 1 - y; break;
					case 3: sx = w - 1 - y; sy = x; break;
					default: sx = x; sy = y; break;
				}
				int v = pixels[sy * w + sx];
				if (nDepth == 8) {
					out[y * nRow + x] = (byte) v;
				} else {
					int nShift = 8 - nDepth * (x % nPerByte + 1);
					out[y * nRow + x / nPerByte] |= (byte) ((v & ((1 << nDepth) - 1)) << nShift);
				}
			}
		}
		ifd.nWidth = tw;
		ifd.nHeight = th;
		ifd.nRowEnd = nRow;
		ifd.pu8ImageData = out;
	}
}
