package com.lanlelio.viewer.mstech;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

/**
 * Shared palettes and the merging of images and annotation images into a page image.
 *
 * Positions: the transparent merge of a 1-bit (grey-scale) annotation takes x as it is; every
 * other annotation merge gets x halved by its caller and doubles it back here.
 */
public class MERGE
{
	/**
	 * TIFF photometric interpretation of the page being annotated (set by the engine before
	 * drawing). For a 1-bit destination it gives the ink bit: 0 (WhiteIsZero) ink 1, 1
	 * (BlackIsZero) ink 0; other values take the darker entry of the destination palette.
	 */
	static int photometric = 0;

	private static IndexColorModel m_ICM;
	private static IndexColorModel m_ICM1;

	/**
	 * 256 entries: a 6x6x6 colour cube in 0..215 (0 black), greys in 216..254, white in 255.
	 * The 1-bit model has black at 0 and white at 1 (MSPage inverts IM raster bits, where 1 is
	 * black, into it).
	 */
	static synchronized void CreateColorModels()
	{
		if (m_ICM != null)
			return;
		byte[] r = new byte[256];
		byte[] g = new byte[256];
		byte[] b = new byte[256];
		int i = 0;
		for (int nr = 0; nr < 6; nr++)
			for (int ng = 0; ng < 6; ng++)
				for (int nb = 0; nb < 6; nb++, i++)
				{
					r[i] = (byte) (nr * 51);
					g[i] = (byte) (ng * 51);
					b[i] = (byte) (nb * 51);
				}
		for (; i < 255; i++)
			r[i] = g[i] = b[i] = (byte) ((i - 215) * 255 / 40);
		r[255] = g[255] = b[255] = (byte) 255;
		m_ICM = new IndexColorModel(8, 256, r, g, b);
		byte[] bw = {0, (byte) 255};
		m_ICM1 = new IndexColorModel(1, 2, bw, bw, bw);
	}

	public static IndexColorModel GetColorModel()
	{
		CreateColorModels();
		return m_ICM;
	}

	public static IndexColorModel GetICM1()
	{
		CreateColorModels();
		return m_ICM1;
	}

	/**
	 * Draws the non-white pixels of src onto dest with src's top left at (x, y); white
	 * pixels leave dest as it was. Pixels outside dest are dropped.
	 */
	public static void MergeImage(BufferedImage dest, BufferedImage src, int x, int y)
	{
		merge(dest, src, x, y, false);
	}

	/**
	 * Copies every pixel of src onto dest at (x, y), white included (used to lift a 1-bit
	 * page into a fresh indexed image).
	 */
	public static void MergeImageOpaque(BufferedImage dest, BufferedImage src, int x, int y)
	{
		merge(dest, src, x, y, true);
	}

	/** Transparent annotation merge: only the drawn pixels of ann are put onto bi. */
	public static void MergeTransANN(BufferedImage bi, BufferedImage ann, int x, int y)
	{
		annMerge(bi, ann, isBinary(ann) ? x : x * 2, y, false);
	}

	/** As the 4-argument form, with ann first squeezed on the axis of the higher resolution. */
	public static void MergeTransANN(BufferedImage bi, BufferedImage ann, int x, int y, int xRes, int yRes)
	{
		annMerge(bi, fitRes(ann, xRes, yRes), isBinary(ann) ? x : x * 2, y, false);
	}

	/** Opaque annotation merge: the whole annotation rectangle replaces bi's pixels. */
	public static void SolidMergeTransANN(BufferedImage bi, BufferedImage ann, int x, int y, int xRes, int yRes)
	{
		annMerge(bi, fitRes(ann, xRes, yRes), x * 2, y, true);
	}

	/** Opaque text: as SolidMergeTransANN. */
	public static void SolidTextMergeTransANN(BufferedImage bi, BufferedImage ann, int x, int y, int xRes, int yRes)
	{
		annMerge(bi, fitRes(ann, xRes, yRes), x * 2, y, true);
	}

	private static boolean isBinary(BufferedImage bi)
	{
		return bi.getType() == BufferedImage.TYPE_BYTE_BINARY;
	}

	private static boolean isWhite(int rgb)
	{
		return (rgb & 0xffffff) == 0xffffff;
	}

	private static BufferedImage fitRes(BufferedImage ann, int xRes, int yRes)
	{
		if (xRes == yRes || xRes <= 0 || yRes <= 0)
			return ann;
		int w = ann.getWidth();
		int h = ann.getHeight();
		if (xRes > yRes)
			h = Math.max(1, (int) ((float) h * yRes / xRes));
		else
			w = Math.max(1, (int) ((float) w * xRes / yRes));
		return scaleNearest(ann, w, h);
	}

	/**
	 * Nearest-neighbour resize keeping src's colour model and raster layout; each target pixel
	 * takes the source pixel under its centre. Shared with Stretch.
	 */
	static BufferedImage scaleNearest(BufferedImage src, int w, int h)
	{
		java.awt.image.ColorModel cm = src.getColorModel();
		WritableRaster dst = src.getRaster().createCompatibleWritableRaster(w, h);
		java.awt.image.Raster sr = src.getRaster();
		int sw = src.getWidth(), sh = src.getHeight();
		int nb = sr.getNumBands();
		int[] srow = new int[sw * nb];
		int[] drow = new int[w * nb];
		int[] xmap = new int[w];
		for (int i = 0; i < w; i++)
			xmap[i] = Math.min(sw - 1, (int) ((i + 0.5) * sw / w));
		for (int j = 0; j < h; j++)
		{
			int sy = Math.min(sh - 1, (int) ((j + 0.5) * sh / h));
			sr.getPixels(0, sy, sw, 1, srow);
			for (int i = 0; i < w; i++)
				System.arraycopy(srow, xmap[i] * nb, drow, i * nb, nb);
			dst.setPixels(0, j, w, 1, drow);
		}
		return new BufferedImage(cm, dst, src.isAlphaPremultiplied(), null);
	}

	private static void merge(BufferedImage dest, BufferedImage src, int x, int y, boolean bOpaque)
	{
		int x0 = Math.max(0, x), y0 = Math.max(0, y);
		int x1 = Math.min(dest.getWidth(), x + src.getWidth());
		int y1 = Math.min(dest.getHeight(), y + src.getHeight());
		if (x1 <= x0 || y1 <= y0)
			return;
		int w = x1 - x0;
		int[] row = new int[w];
		int[] drow = new int[w];
		for (int j = y0; j < y1; j++)
		{
			src.getRGB(x0 - x, j - y, w, 1, row, 0, w);
			if (!bOpaque)
			{
				dest.getRGB(x0, j, w, 1, drow, 0, w);
				for (int i = 0; i < w; i++)
					if (isWhite(row[i]))
						row[i] = drow[i];
			}
			dest.setRGB(x0, j, w, 1, row, 0, w);
		}
	}

	/** Ink bit of a 1-bit destination, following photometric. */
	private static int inkBit(BufferedImage bi)
	{
		if (photometric == 0)
			return 1;
		if (photometric == 1)
			return 0;
		IndexColorModel icm = (IndexColorModel) bi.getColorModel();
		return (icm.getRGB(1) & 0xff) < (icm.getRGB(0) & 0xff) ? 1 : 0;
	}

	/**
	 * A 1-bit annotation marks the pixels whose sample is 1 (the annotation classes draw on a
	 * black ground); a colour one marks its non-white pixels. Transparent: marked pixels only,
	 * a colour mark darkens (per-channel minimum). Solid: the whole rectangle is written.
	 */
	private static void annMerge(BufferedImage bi, BufferedImage ann, int x, int y, boolean bSolid)
	{
		int x0 = Math.max(0, x), y0 = Math.max(0, y);
		int x1 = Math.min(bi.getWidth(), x + ann.getWidth());
		int y1 = Math.min(bi.getHeight(), y + ann.getHeight());
		if (x1 <= x0 || y1 <= y0)
			return;
		boolean bAnnBin = isBinary(ann);
		boolean bDestBin = isBinary(bi);
		int ink = bDestBin ? inkBit(bi) : 0;
		WritableRaster wr = bi.getRaster();
		java.awt.image.Raster ar = ann.getRaster();
		for (int j = y0; j < y1; j++)
		{
			for (int i = x0; i < x1; i++)
			{
				int ax = i - x, ay = j - y;
				boolean bMark;
				int argb = 0;
				if (bAnnBin)
					bMark = ar.getSample(ax, ay, 0) == 1;
				else
				{
					argb = ann.getRGB(ax, ay);
					bMark = !isWhite(argb);
				}
				if (!bMark && !bSolid)
					continue;
				if (bDestBin)
				{
					wr.setSample(i, j, 0, bMark ? ink : 1 - ink);
				}
				else if (bAnnBin)
				{
					bi.setRGB(i, j, bMark ? 0xff000000 : 0xffffffff);
				}
				else if (bSolid)
				{
					bi.setRGB(i, j, argb);
				}
				else
				{
					int d = bi.getRGB(i, j);
					int rgb = Math.min(d & 0xff0000, argb & 0xff0000) | Math.min(d & 0xff00, argb & 0xff00)
							| Math.min(d & 0xff, argb & 0xff);
					bi.setRGB(i, j, 0xff000000 | rgb);
				}
			}
		}
	}
}
