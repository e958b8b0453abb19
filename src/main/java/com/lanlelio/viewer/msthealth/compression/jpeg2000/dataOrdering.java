package com.lanlelio.viewer.msthealth.compression.jpeg2000;

/**
 * The geometry of the image (ISO/IEC 15444-1 annex B): tiles, tile-components,
 * resolution levels, subbands, precincts and code-blocks, built once from the
 * main header for every tile. The packet decoder works on one tile at a time
 * through the arrays cbI, inclTrees, zeroBitTrees and precCoord, which selectTile
 * points at that tile's code-blocks, tag trees and precincts.
 */
public class dataOrdering {

	HeaderDecoder hd;
	CompData[] cd;

	/** Code-blocks of the selected tile by component, level, subband, row and column. */
	CodeBlock[][][][][] cbI;
	/** Inclusion and zero bit-plane tag trees of the selected tile by component, level, subband and precinct. */
	TagTreeDecoder[][][][] inclTrees;
	TagTreeDecoder[][][][] zeroBitTrees;
	/** Each subband's part of each precinct of the selected tile. */
	PrecCoordInfo[][][][] precCoord;

	private int curTile = -1;

	public dataOrdering() {
	}

	/** Builds the geometry of every tile of every component. */
	public void initTile(HeaderDecoder hd) {
		this.hd = hd;
		cd = new CompData[hd.nComp];
		for (int c = 0; c < hd.nComp; c++) {
			cd[c] = new CompData();
			cd[c].x0 = HeaderDecoder.ceilDiv(hd.imgOrigX, hd.compSubsX[c]);
			cd[c].x1 = HeaderDecoder.ceilDiv(hd.imgW, hd.compSubsX[c]);
			cd[c].y0 = HeaderDecoder.ceilDiv(hd.imgOrigY, hd.compSubsY[c]);
			cd[c].y1 = HeaderDecoder.ceilDiv(hd.imgH, hd.compSubsY[c]);
			cd[c].tld = new TileData[hd.nTiles];
			for (int t = 0; t < hd.nTiles; t++) {
				int p = t % hd.numXtiles; // tile column
				int q = t / hd.numXtiles; // tile row
				TileData td = cd[c].tld[t] = new TileData();
				td.tx0 = Math.max(hd.tilingOrigX + p * hd.tileW, hd.imgOrigX);
				td.ty0 = Math.max(hd.tilingOrigY + q * hd.tileH, hd.imgOrigY);
				td.tx1 = Math.min(hd.tilingOrigX + (p + 1) * hd.tileW, hd.imgW);
				td.ty1 = Math.min(hd.tilingOrigY + (q + 1) * hd.tileH, hd.imgH);
				td.tcp = buildTileComp(c, td);
			}
		}
		cbI = new CodeBlock[hd.nComp][hd.mrl + 1][][][];
		inclTrees = new TagTreeDecoder[hd.nComp][hd.mrl + 1][][];
		zeroBitTrees = new TagTreeDecoder[hd.nComp][hd.mrl + 1][][];
		precCoord = new PrecCoordInfo[hd.nComp][hd.mrl + 1][][];
		curTile = -1;
	}

	private TileComp buildTileComp(int c, TileData td) {
		TileComp tc = new TileComp();
		int sx = hd.compSubsX[c];
		int sy = hd.compSubsY[c];
		tc.tcx0 = HeaderDecoder.ceilDiv(td.tx0, sx);
		tc.tcy0 = HeaderDecoder.ceilDiv(td.ty0, sy);
		tc.tcx1 = HeaderDecoder.ceilDiv(td.tx1, sx);
		tc.tcy1 = HeaderDecoder.ceilDiv(td.ty1, sy);
		int nl = hd.mrl;
		tc.rsl = new ResLev[nl + 1];
		tc.sbd = new SubBand[nl + 1][];
		for (int r = 0; r <= nl; r++) {
			ResLev rl = tc.rsl[r] = new ResLev();
			int d = nl - r;
			rl.trx0 = HeaderDecoder.ceilDiv(tc.tcx0, 1 << d);
			rl.try0 = HeaderDecoder.ceilDiv(tc.tcy0, 1 << d);
			rl.trx1 = HeaderDecoder.ceilDiv(tc.tcx1, 1 << d);
			rl.try1 = HeaderDecoder.ceilDiv(tc.tcy1, 1 << d);
			rl.ppx = hd.getppx(r);
			rl.ppy = hd.getppy(r);
			// equation B-16: precincts that meet the tile-component at this level
			int px0 = Math.floorDiv(rl.trx0, 1 << rl.ppx);
			int py0 = Math.floorDiv(rl.try0, 1 << rl.ppy);
			rl.npx = rl.trx1 > rl.trx0 ? HeaderDecoder.ceilDiv(rl.trx1, 1 << rl.ppx) - px0 : 0;
			rl.npy = rl.try1 > rl.try0 ? HeaderDecoder.ceilDiv(rl.try1, 1 << rl.ppy) - py0 : 0;
			rl.pc = new PreCord[rl.npx * rl.npy];
			for (int j = 0; j < rl.npy; j++) {
				for (int i = 0; i < rl.npx; i++) {
					// upper-left corner on the reference grid, cut to the tile
					long xref = (long) (px0 + i) * sx << (rl.ppx + d);
					long yref = (long) (py0 + j) * sy << (rl.ppy + d);
					rl.pc[j * rl.npx + i] = new PreCord(i, j, (int) Math.max(xref, td.tx0),
							(int) Math.max(yref, td.ty0));
				}
			}
			tc.sbd[r] = new SubBand[r == 0 ? 1 : 4];
			for (int s = (r == 0 ? 0 : 1); s <= (r == 0 ? 0 : 3); s++) {
				tc.sbd[r][s] = buildSubBand(tc, rl, r, s, px0, py0);
			}
		}
		return tc;
	}

	private SubBand buildSubBand(TileComp tc, ResLev rl, int r, int s, int px0, int py0) {
		SubBand sb = new SubBand();
		sb.type = s;
		sb.anGainExp = s == 0 ? 0 : (s == 3 ? 2 : 1);
		// equation B-15, with nb decomposition levels below the tile-component
		int nb = r == 0 ? hd.mrl : hd.mrl - r + 1;
		int xob = s & 1;
		int yob = s >> 1;
		int half = nb == 0 ? 0 : 1 << (nb - 1);
		sb.tbx0 = HeaderDecoder.ceilDiv(tc.tcx0 - xob * half, 1 << nb);
		sb.tby0 = HeaderDecoder.ceilDiv(tc.tcy0 - yob * half, 1 << nb);
		sb.tbx1 = HeaderDecoder.ceilDiv(tc.tcx1 - xob * half, 1 << nb);
		sb.tby1 = HeaderDecoder.ceilDiv(tc.tcy1 - yob * half, 1 << nb);
		sb.subw = sb.tbx1 - sb.tbx0;
		sb.subh = sb.tby1 - sb.tby0;

		// precinct and code-block sizes within the subband (B.6, B.7)
		int ppxb = r == 0 ? rl.ppx : rl.ppx - 1;
		int ppyb = r == 0 ? rl.ppy : rl.ppy - 1;
		sb.sxcb = Math.min(hd.xcbExp, ppxb);
		sb.sycb = Math.min(hd.ycbExp, ppyb);
		int cbx0 = Math.floorDiv(sb.tbx0, 1 << sb.sxcb);
		int cby0 = Math.floorDiv(sb.tby0, 1 << sb.sycb);
		sb.cbnumx = sb.subw > 0 && sb.subh > 0 ? HeaderDecoder.ceilDiv(sb.tbx1, 1 << sb.sxcb) - cbx0 : 0;
		sb.cbnumy = sb.subw > 0 && sb.subh > 0 ? HeaderDecoder.ceilDiv(sb.tby1, 1 << sb.sycb) - cby0 : 0;
		sb.cblk = new CodeBlock[sb.cbnumy][sb.cbnumx];
		for (int m = 0; m < sb.cbnumy; m++) {
			int uly = Math.max(sb.tby0, (cby0 + m) << sb.sycb);
			int ly = Math.min(sb.tby1, (cby0 + m + 1) << sb.sycb);
			for (int n = 0; n < sb.cbnumx; n++) {
				int ulx = Math.max(sb.tbx0, (cbx0 + n) << sb.sxcb);
				int lx = Math.min(sb.tbx1, (cbx0 + n + 1) << sb.sxcb);
				sb.cblk[m][n] = new CodeBlock(ulx, uly, lx - ulx, ly - uly);
			}
		}

		int nprec = rl.npx * rl.npy;
		sb.prec = new PrecCoordInfo[nprec];
		sb.inclTree = new TagTreeDecoder[nprec];
		sb.zeroBitTree = new TagTreeDecoder[nprec];
		for (int p = 0; p < nprec; p++) {
			PreCord pc = rl.pc[p];
			int x0 = Math.max(sb.tbx0, (px0 + pc.px) << ppxb);
			int x1 = Math.min(sb.tbx1, (px0 + pc.px + 1) << ppxb);
			int y0 = Math.max(sb.tby0, (py0 + pc.py) << ppyb);
			int y1 = Math.min(sb.tby1, (py0 + pc.py + 1) << ppyb);
			PrecCoordInfo pi = sb.prec[p] = new PrecCoordInfo(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0),
					pc.xref, pc.yref);
			if (pi.w > 0 && pi.h > 0) {
				pi.cbn0 = Math.floorDiv(x0, 1 << sb.sxcb) - cbx0;
				pi.cbm0 = Math.floorDiv(y0, 1 << sb.sycb) - cby0;
				pi.ncbn = HeaderDecoder.ceilDiv(x1, 1 << sb.sxcb) - cbx0 - pi.cbn0;
				pi.ncbm = HeaderDecoder.ceilDiv(y1, 1 << sb.sycb) - cby0 - pi.cbm0;
				sb.inclTree[p] = new TagTreeDecoder(pi.ncbm, pi.ncbn);
				sb.zeroBitTree[p] = new TagTreeDecoder(pi.ncbm, pi.ncbn);
			}
		}
		return sb;
	}

	/** Points cbI, inclTrees, zeroBitTrees and precCoord at tile t. */
	public void selectTile(int t) {
		if (t == curTile) {
			return;
		}
		for (int c = 0; c < hd.nComp; c++) {
			for (int r = 0; r <= hd.mrl; r++) {
				SubBand[] sbs = cd[c].tld[t].tcp.sbd[r];
				cbI[c][r] = new CodeBlock[sbs.length][][];
				inclTrees[c][r] = new TagTreeDecoder[sbs.length][];
				zeroBitTrees[c][r] = new TagTreeDecoder[sbs.length][];
				precCoord[c][r] = new PrecCoordInfo[sbs.length][];
				for (int s = 0; s < sbs.length; s++) {
					if (sbs[s] != null) {
						cbI[c][r][s] = sbs[s].cblk;
						inclTrees[c][r][s] = sbs[s].inclTree;
						zeroBitTrees[c][r][s] = sbs[s].zeroBitTree;
						precCoord[c][r][s] = sbs[s].prec;
					}
				}
			}
		}
		curTile = t;
	}

	public CompData[] getCompData() {
		return cd;
	}

	/** Number of precincts of level r of component c in the selected tile. */
	public int getNumPrec(int c, int r) {
		ResLev rl = getTileComp(c, curTile).rsl[r];
		return rl.npx * rl.npy;
	}

	public TileComp getTileComp(int c, int t) {
		return cd[c].tld[t].tcp;
	}
}
