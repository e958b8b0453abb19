package com.lanlelio.viewer.msthealth.compression.jpeg2000;

public class dataOrdering {

	HeaderDecoder hd;
	int subRange[][][];

	Coord numPrecin[][];
	int numPrec;

	int precWid;

	int precHeit;

	Coord incArray[][];

	Coord incArrayMax[];

	Coord sotEotArray[][][];

	Coord sotEotArrayMax[][];

	Coord nBlk = null;

	PrecCoordInfo precCoord[][][][];
	CodeBlock[][][][][] cblkk;

	CodeBlock[][][][][] cbI;
	int[][][][][] lblock;
	TagTreeDecoder[][][][] tdInclA;
	TagTreeDecoder[][][][] tdBDA;

	int cur[];

	StreamFun stf = new StreamFun();
	static CompData[] cd;

	private final int INIT_LBLOCK = 3;

	int tx0;
	int ty0;
	int tx1;
	int ty1;

	int tcx0;
	int tcx1;
	int tcy0;
	int tcy1;

	int tbx0 = 0;
	int tby0 = 0;
	int tbx1 = 0;
	int tby1 = 0;

	int sxcb = 0;
	int sycb = 0;
	int cbnumx = 0;
	int cbnumy = 0;

	int trx0 = 0;
	int trx1 = 0;
	int try0 = 0;
	int try1 = 0;

	int resW;
	int resH;
	int subw;
	int subh;
	int type = 0;
	int xr0[] = null;
	int yr0[] = null;
	int xr1[] = null;
	int yr1[] = null;

	public dataOrdering() {

	}

	public void fillVal() {
		int x0 = (int) Math.ceil((double) hd.imgOrigX / hd.compSubsX[0]);
		int x1 = (int) Math.ceil((double) hd.imgW / hd.compSubsX[0]);
		int y0 = (int) Math.ceil((double) hd.imgOrigY / hd.compSubsY[0]);
		int y1 = (int) Math.ceil((double) hd.imgH / hd.compSubsY[0]);
	}

	public void initTile(HeaderDecoder hd) {
		// HL width and LH height, reused by the HH subband
		int hl = 0;
		int wl = 0;
		this.hd = hd;
		this.cur = new int[hd.nComp];

		cd = new CompData[hd.nComp];
		incArray = new Coord[hd.nComp][];
		incArrayMax = new Coord[hd.nComp];
		sotEotArray = new Coord[hd.nComp][][];
		sotEotArrayMax = new Coord[hd.nComp][2];
		precCoord = new PrecCoordInfo[hd.nComp][][][];
		cblkk = new CodeBlock[hd.nComp][][][][];
		cbI = new CodeBlock[hd.nComp][][][][];
		lblock = new int[hd.nComp][][][][];
		tdInclA = new TagTreeDecoder[hd.nComp][][][];
		tdBDA = new TagTreeDecoder[hd.nComp][][][];
		numPrecin = new Coord[hd.nComp][];
		for (int i = 0; i < hd.nComp; i++) {

			cd[i] = new CompData();
			cblkk[i] = new CodeBlock[hd.mrl + 1][][][];
			cbI[i] = new CodeBlock[hd.mrl + 1][][][];
			lblock[i] = new int[hd.mrl + 1][][][];
			tdInclA[i] = new TagTreeDecoder[hd.mrl + 1][][];
			tdBDA[i] = new TagTreeDecoder[hd.mrl + 1][][];
			sotEotArray[i] = new Coord[hd.mrl + 1][2];
			incArray[i] = new Coord[hd.mrl + 1];
			precCoord[i] = new PrecCoordInfo[hd.mrl + 1][][];
			cd[i].x0 = (int) Math.ceil((double) hd.imgOrigX / hd.compSubsX[i]);
			cd[i].x1 = (int) Math.ceil((double) hd.imgW / hd.compSubsX[i]);
			cd[i].y0 = (int) Math.ceil((double) hd.imgOrigY / hd.compSubsY[i]);
			cd[i].y1 = (int) Math.ceil((double) hd.imgH / hd.compSubsY[i]);
			cd[i].tld = new TileData[hd.nTiles];
			for (int t = 0; t < hd.nTiles; t++) {
				cd[i].tld[t] = new TileData();
				int p = hd.tileidx % hd.numXtiles; // tile column
				int q = (int) Math.ceil(hd.tileidx / hd.numXtiles); // tile row
				tx0 = cd[i].tld[t].tx0 = Math.max(hd.tilingOrigX + p * hd.tileW, hd.imgOrigX);
				ty0 = cd[i].tld[t].ty0 = Math.max(hd.tilingOrigY + q * hd.tileH, hd.imgOrigY);
				tx1 = cd[i].tld[t].tx1 = Math.min(hd.tilingOrigX + (p + 1) * hd.tileW, hd.imgW);
				ty1 = cd[i].tld[t].ty1 = Math.min(hd.tilingOrigY + (q + 1) * hd.tileH, hd.imgH);
				cd[i].tld[t].tcp = new TileComp[hd.nrOfTileParts];
				for (int tp = 0; tp < hd.nrOfTileParts; tp++) {
					cd[i].tld[t].tcp[tp] = new TileComp();
					tcx0 = cd[i].tld[t].tcp[tp].tcx0 = (int) Math.ceil(((double) tx0 / hd.compSubsX[i])); // ceil(tx0/compsubx)
					tcy0 = cd[i].tld[t].tcp[tp].tcy0 = (int) Math.ceil(((double) ty0 / hd.compSubsY[i])); // ceil(ty0/compsuby)
					tcx1 = cd[i].tld[t].tcp[tp].tcx1 = (int) Math.ceil(((double) tx1 / hd.compSubsX[i])); // ceil(tx1/compsubx)
					tcy1 = cd[i].tld[t].tcp[tp].tcy1 = (int) Math.ceil(((double) ty1 / hd.compSubsY[i])); // ceil(ty1/compsuby)
					cd[i].tld[t].tcp[tp].rsl = new ResLev[hd.mrl + 1];
					cd[i].tld[t].tcp[tp].sbd = new SubBand[hd.mrl + 1][];
					numPrecin[i] = new Coord[hd.mrl + 1];
					int x[] = new int[hd.mrl + 1];
					int y[] = new int[hd.mrl + 1];
					xr0 = new int[hd.mrl + 1];
					yr0 = new int[hd.mrl + 1];
					xr1 = new int[hd.mrl + 1];
					yr1 = new int[hd.mrl + 1];
					for (int r = 0; r <= hd.mrl; r++) {
						trx0 = (int) Math.ceil((double) tcx0 / (1 << (hd.mrl - r))); // ceil(tcx0/(2^(mrl-r)))
						try0 = (int) Math.ceil((double) tcy0 / (1 << (hd.mrl - r))); // ceil(tcy0/(2^(mrl-r)))
						trx1 = (int) Math.ceil((double) tcx1 / (1 << (hd.mrl - r))); // ceil(tcx1/(2^(mrl-r)))
						try1 = (int) Math.ceil((double) tcy1 / (1 << (hd.mrl - r))); // ceil(tcy1/(2^(mrl-r)))
						x[r] = trx1 - trx0;
						y[r] = try1 - try0;
					}
					for (int r = 0; r <= hd.mrl; r++) {

						numPrecin[i][r] = new Coord();
						cd[i].tld[t].tcp[tp].rsl[r] = new ResLev();
						trx0 = xr0[r] = cd[i].tld[t].tcp[tp].rsl[r].trx0 = (int) Math.ceil((double) tcx0
								/ (1 << (hd.mrl - r))); // ceil(tcx0/(2^(mrl-r)))
						try0 = yr0[r] = cd[i].tld[t].tcp[tp].rsl[r].try0 = (int) Math.ceil((double) tcy0
								/ (1 << (hd.mrl - r))); // ceil(tcy0/(2^(mrl-r)))
						trx1 = xr1[r] = cd[i].tld[t].tcp[tp].rsl[r].trx1 = (int) Math.ceil((double) tcx1
								/ (1 << (hd.mrl - r))); // ceil(tcx1/(2^(mrl-r)))
						try1 = yr1[r] = cd[i].tld[t].tcp[tp].rsl[r].try1 = (int) Math.ceil((double) tcy1
								/ (1 << (hd.mrl - r))); // ceil(tcy1/(2^(mrl-r)))

						// buildPrecinctSizeValues
						int px = hd.getppx();
						int py = hd.getppy();
						// precinct width
						if (trx1 > trx0) {
							numPrecin[i][r].x = precWid = (int) Math.ceil((double) trx1 / px)
									- (int) Math.floor((double) trx0 / px);
						}

						// precinct height
						if (try1 > try0) {
							numPrecin[i][r].y = precHeit = (int) Math.ceil((double) try1 / py)
									- (int) Math.floor((double) try0 / py);
						}
						
						numPrec = precWid * precHeit;
						subRange = stf.findSubInResLvl(hd);
						precCoord[i][r] = new PrecCoordInfo[subRange[i][r][1] + 1][numPrec];
						cd[i].tld[t].tcp[tp].sbd[r] = new SubBand[subRange[i][r][1] + 1];
						cblkk[i][r] = new CodeBlock[subRange[i][r][1] + 1][][];
						cbI[i][r] = new CodeBlock[subRange[i][r][1] + 1][][];
						lblock[i][r] = new int[subRange[i][r][1] + 1][][];
						tdInclA[i][r] = new TagTreeDecoder[subRange[i][r][1] + 1][numPrec];
						tdBDA[i][r] = new TagTreeDecoder[subRange[i][r][1] + 1][numPrec];
						for (int s = subRange[i][r][0], k = 0;
								s <= subRange[i][r][1]; s++, k++) {
							cd[i].tld[t].tcp[tp].sbd[r][s] = new SubBand();
							switch (s) {
							case 0:
								cd[i].tld[t].tcp[tp].sbd[r][s].type = 0;
								type = 0;
								cd[i].tld[t].tcp[tp].sbd[r][s].anGainExp = 0;
								tbx0 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx0 = xr0[r];
								tby0 = cd[i].tld[t].tcp[tp].sbd[r][s].tby0 = yr0[r];
								tbx1 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx1 = (int) Math.ceil((double) tcx1
										/ (1 << (hd.mrl - r)));
								tby1 = cd[i].tld[t].tcp[tp].sbd[r][s].tby1 = (int) Math.ceil((double) tcy1
										/ (1 << (hd.mrl - r)));
								subw = x[r];
								subh = y[r];
								break;
							case 1:
								cd[i].tld[t].tcp[tp].sbd[r][s].type = 1;
								type = 1;
								cd[i].tld[t].tcp[tp].sbd[r][s].anGainExp = 1;
								tbx0 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx0 = xr1[r - 1];
								tby0 = cd[i].tld[t].tcp[tp].sbd[r][s].tby0 = yr0[r];
								tbx1 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx1 = (int) Math.ceil((double) (tcx1 - (1 << (hd.mrl
										- r - 1)))
										/ (1 << (hd.mrl - r)));
								tby1 = cd[i].tld[t].tcp[tp].sbd[r][s].tby1 = (int) Math.ceil((double) tcy1
										/ (1 << (hd.mrl - r)));
								subh = y[r - 1];
								if ((x[r - 1] * 2) != x[r]) {
									subw = wl = x[r] - x[r - 1];
								} else {
									subw = wl = x[r - 1];
								}
								break;
							case 2:
								cd[i].tld[t].tcp[tp].sbd[r][s].type = 2;
								type = 2;
								cd[i].tld[t].tcp[tp].sbd[r][s].anGainExp = 1;
								tbx0 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx0 = xr0[r];
								tby0 = cd[i].tld[t].tcp[tp].sbd[r][s].tby0 = yr1[r - 1];
								tbx1 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx1 = (int) Math.ceil((double) tcx1
										/ (1 << (hd.mrl - r)));
								tby1 = cd[i].tld[t].tcp[tp].sbd[r][s].tby1 = (int) Math.ceil((double) (tcy1 - (1 << (hd.mrl
										- r)))
										/ (1 << (hd.mrl - r)));
								if ((y[r - 1] * 2) != y[r]) {
									subh = hl = y[r] - y[r - 1];
								} else {
									subh = hl = y[r - 1];
								}
								subw = x[r - 1];
								break;
							case 3:
								cd[i].tld[t].tcp[tp].sbd[r][s].type = 3;
								type = 3;
								cd[i].tld[t].tcp[tp].sbd[r][s].anGainExp = 2;
								tbx0 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx0 = xr1[r - 1];
								tby0 = cd[i].tld[t].tcp[tp].sbd[r][s].tby0 = yr1[r - 1];
								tbx1 = cd[i].tld[t].tcp[tp].sbd[r][s].tbx1 = (int) Math.ceil((double) (tcx1 - (1 << (hd.mrl
										- r - 1)))
										/ (1 << (hd.mrl - r)));
								tby1 = cd[i].tld[t].tcp[tp].sbd[r][s].tby1 = (int) Math.ceil((double) (tcy1 - (1 << (hd.mrl
										- r - 1)))
										/ (1 << (hd.mrl - r)));
								subh = hl;
								subw = wl;
								break;

							} // end of switch
							cd[i].tld[t].tcp[tp].sbd[r][s].subw = subw;
							cd[i].tld[t].tcp[tp].sbd[r][s].subh = subh;
							if ((tbx1 - tbx0 != 0) && (tby1 - tby0) != 0) {
								if (r == 0) {
									sxcb = cd[i].tld[t].tcp[tp].sbd[r][s].sxcb = Math.min(hd.xcb, hd.ppx);
									sycb = cd[i].tld[t].tcp[tp].sbd[r][s].sycb = Math.min(hd.ycb, hd.ppy);
								} else {
									sxcb = cd[i].tld[t].tcp[tp].sbd[r][s].sxcb = Math.min(hd.xcb, hd.ppx - 1);
									sycb = cd[i].tld[t].tcp[tp].sbd[r][s].sycb = Math.min(hd.ycb, hd.ppy - 1);
								}
								// code-block number along x and y direction
								cbnumx = cd[i].tld[t].tcp[tp].sbd[r][s].cbnumx = (int) Math.ceil((double) sxcb
										/ (tbx1 - tbx0));
								cbnumy = cd[i].tld[t].tcp[tp].sbd[r][s].cbnumy = (int) Math.ceil((double) sycb
										/ (tby1 - tby0));
							}
							buildIncArrays(i, hd);
							buildSotEotArrays(i, hd, tcx0, tcx1, tcy0, tcy1);
							buildCBlkCoord(cd, i, r, t, tp, s);
						} // s for loop end
						buildPrecCoord(hd, cd, i, r, t, tp, tbx0, tby0, numPrec);
					}
				}
			}
		}
	}

	public void buildIncArrays(int c, HeaderDecoder hd) {

		incArray[c] = new Coord[hd.mrl + 1];
		incArrayMax[c] = new Coord();
		for (int r = 0; r <= hd.mrl; r++) {
			// buildPrecinctSizeValues
			int ppx = hd.getppx();
			int ppy = hd.getppy();

			incArray[c][r] = new Coord();

			// Buid the X increment array from the precinct sizes and the
			// component downsampling factors
			incArray[c][r].x = hd.compSubsX[c];
			incArray[c][r].x <<= (StreamFun.log2(ppx) + hd.mrl - r);
			if ((incArrayMax[c].x == 0) || (incArray[c][r].x < incArrayMax[c].x)) {
				incArrayMax[c].x = incArray[c][r].x;
			}

			// Buid the Y increment array from the precinct sizes and the
			// component downsampling factors
			incArray[c][r].y = hd.compSubsY[c];
			incArray[c][r].y <<= StreamFun.log2(ppy) + hd.mrl - r;
			if ((incArrayMax[c].y == 0) || (incArray[c][r].y < incArrayMax[c].y)) {
				incArrayMax[c].y = incArray[c][r].y;
			}

		}
	}

	/**
	 * Initializes the start and end coordinate arrays of component c, with the
	 * start coordinates aligned to the corresponding increments.
	 */
	public void buildSotEotArrays(int c, HeaderDecoder hd, int tcx0, int tcx1, int tcy0, int tcy1) {
		sotEotArrayMax[c][0] = new Coord();
		sotEotArrayMax[c][1] = new Coord();

		if (incArrayMax[c].x == 0) {
			sotEotArrayMax[c][0].x = 0;
			sotEotArrayMax[c][1].x = 1;
			incArrayMax[c].x = 1;
		} else {
			sotEotArrayMax[c][0].x = tcx0;
			sotEotArrayMax[c][1].x = sotEotArrayMax[c][0].x + (tcx1 - tcx0);
			// Make K0 a multiple of incArrayMax[c].x
			sotEotArrayMax[c][0].x &= ~(incArrayMax[c].x - 1);
		}

		if (incArrayMax[c].y == 0) {
			sotEotArrayMax[c][0].y = 0;
			sotEotArrayMax[c][1].y = 1;
			incArrayMax[c].y = 1;
		} else {
			sotEotArrayMax[c][0].y = tcy0;
			sotEotArrayMax[c][1].y = sotEotArrayMax[c][0].y + (tcy1 - tcy0);
			// Make K0 a multiple of incArrayMax[c].y
			sotEotArrayMax[c][0].y &= ~(incArrayMax[c].y - 1);
		}

		for (int r = 0; r <= hd.mrl; r++) {
			sotEotArray[c][r][0] = new Coord();
			sotEotArray[c][r][1] = new Coord();

			if (incArray[c][r].x == 0) {
				sotEotArray[c][r][0].x = 0;
				sotEotArray[c][r][1].x = 1;
				incArray[c][r].x = 1;
			} else {
				sotEotArray[c][r][0].x = tcx0;
				sotEotArray[c][r][1].x = sotEotArray[c][r][0].x + (tcx1 - tcx0);
				// Make K0 a multiple of incArray[c][r].x
				sotEotArray[c][r][0].x &= ~(incArray[c][r].x - 1);
			}

			if (incArray[c][r].y == 0) {
				sotEotArray[c][r][0].y = 0;
				sotEotArray[c][r][1].y = 1;
				incArray[c][r].y = 1;
			} else {
				sotEotArray[c][r][0].y = tcy0;
				sotEotArray[c][r][1].y = sotEotArray[c][r][0].y + (tcy1 - tcy0);
				// Make K0 a multiple of incArray[c][r].y
				sotEotArray[c][r][0].y &= ~(incArray[c][r].y - 1);
			}
		}
	}

	/**
	 * The code-blocks are created and the arrays needed to find values those
	 * code-blocks are also created. The subband must be already set in order
	 * for this method to work. It will read the height and width attributes.
	 */

	public void buildCBlkCoord(CompData[] cd, int i, int r, int t, int tp, int s) {

		// Code-block partition origin

		int tbx0 = 0;
		int tby0 = 0;
		switch (type) {
		/**
		 * Subband's type definition value, meaning <tt>WT_LL</tt>
		 */
		case 0:
			tbx0 = xr0[r];
			tby0 = yr0[r];
			break;

		/**
		 * Subband's type definition value, meaning <tt>WT_HL</tt>
		 */
		case 1:
			tbx0 = xr1[r - 1];
			tby0 = yr0[r];
			break;

		/**
		 * Subband's type definition value, meaning <tt>WT_LH</tt>
		 */
		case 2:
			tbx0 = xr0[r];
			tby0 = yr1[r - 1];
			break;
		/**
		 * Subband's type definition value, meaning <tt>WT_HH</tt>
		 */
		case 3:
			tbx0 = xr1[r - 1];
			tby0 = yr1[r - 1];
			break;
		}

		nBlk = getNumCodeBlocks(i, nBlk);
		// Calculate appropriate size of the various CB coordinates and
		// other info arrays
		cblkk[i][r][s] = new CodeBlock[nBlk.y][nBlk.x];
		cbI[i][r][s] = new CodeBlock[nBlk.y][nBlk.x];
		lblock[i][r][s] = new int[nBlk.y][nBlk.x];

		// Allocate the code-blocks of the subband and the corresponding coord.
		// arrays
		cd[i].tld[t].tcp[tp].sbd[r][s].cblk = new CodeBlock[nBlk.y * nBlk.x];

		for (int i1 = nBlk.y - 1; i1 >= 0; i1--) {
			StreamFun.intArraySet(lblock[i][r][s][i1], INIT_LBLOCK);
		}
		
		// Fill the coordinate arrays of the code blocks of the subband
		int nBlkY = cblkk[i][r][s].length;
		int nBlkX = ((nBlkY != 0) ? cblkk[i][r][s][0] : new CodeBlock[0]).length;
		for (int m = 0; m < nBlkY; m++) {
			for (int n = 0; n < nBlkX; n++) {

				int cn = 0;
				int cm = 0;

				// Calculate the upper left hand corner coordinates of the
				// code-block. The upper left hand corner coord. are the
				// lowest values of x and y.
				int ulx;
				if (n == 0) {
					ulx = tbx0;
				} else {
					ulx = (cn + n) * hd.xcb + tbx0;
				}

				int uly;
				if (m == 0) {
					uly = tby0;
				} else {
					uly = (cm + m) * hd.ycb + tby0;
				}

				int cbw; /* width */
				if (n < nBlkX - 1) {
					cbw = ((cn + n + 1) * hd.xcb + tbx0) - ulx;
				} else {
					cbw = (tbx0 + subw) - ulx;
				}

				int cbh;
				if (m < nBlkY - 1) {
					cbh = ((cm + m + 1) * hd.ycb + tby0) - uly;
				} else {
					cbh = (tby0 + subh) - uly;
				}

				cblkk[i][r][s][m][n] = new CodeBlock(ulx, uly, cbw, cbh, 1);

			}

		}

	}

	/**
	 * This method creates the precincts information that are needed to
	 * partition a subband into precincts. The subband must have been previously
	 * created in order to be able to use this method. This method needs the
	 * subbands height and width attribute, not the precinct heights and widths,
	 * so no precincts need to exist to use this method.
	 */
	public void buildPrecCoord(HeaderDecoder hd, CompData[] cd, int i, int r, int t, int tp, int tbx0, int tby0,
			int numPrec) {
		int Px = 0;
		int Py = 0;
		int yr;
		int xr;
		int precIdx = -1;
		int[] precIdxA = new int[subRange[i][r][1] + 1]; // indexed by subband
		boolean incrPrecIdx = false;
		SubBand[] sb = null;

		sb = getsubBand(cd, i, r, t, tp);

		// If no precinct partition is used, then add this
		// precinct to the precinct partition only once for all
		// per resolution level.

		// Check the tilings wrt the nominal resolution coordinates of the
		// upper-left
		// tile-component sample.
		int x_inc = incArray[i][r].x;
		int y_inc = incArray[i][r].y;

		for (yr = sotEotArrayMax[i][0].y; yr < sotEotArrayMax[i][1].y; yr += incArrayMax[i].y) {
			for (xr = sotEotArrayMax[i][0].x; xr < sotEotArrayMax[i][1].x; xr += incArrayMax[i].x) {

				// Only the first position or positions at the increment of the
				// current resolution level are used.
				if (((xr != sotEotArrayMax[i][0].x) && (xr % x_inc != 0)) ||
						((yr != sotEotArrayMax[i][0].y) && (yr % y_inc != 0))) {
					// Nothing to do, go to next horizontal position
					continue;
				}

				incrPrecIdx = false;
				for (int s = subRange[i][r][0]; s <= subRange[i][r][1]; s++) {
					SubBand sb1 = sb[s];
					if (!hd.precinctPartitionIsUsed) {
						if (precCoord[i][r][s][0] == null) {
							precCoord[i][r][s][0] = new PrecCoordInfo(0, 0, sb1.subw, sb1.subh, xr, yr);
						}
					} else { // partition is used
						// buildPrecinctSizeValues
						int ppx = hd.getppx();
						int ppy = hd.getppy();

						// If partition is used, check precinct bounds

						precIdx = precIdxA[s];
						if ((precIdx < 0) || (precIdx > numPrec - 1)) {
							// Out of bounds in subband, skip
							continue;
						}

						// Px, Py: precinct origin within the subband

						if (xr == sotEotArrayMax[i][0].x && sotEotArrayMax[i][0].x != (sotEotArray[i][r][0].x >> hd.mrl - r)) {

							if (r == 0) {
								Px = (int) (sotEotArray[i][r][0].x / Math.pow(2, hd.mrl - r));
							} else {
								Px = (int) (sotEotArray[i][r][0].x / Math.pow(2, hd.mrl - r + 1));
								ppx >>= 1;
							}

						} else {
							if (r == 0) {
								Px = (int) (xr / Math.pow(2, hd.mrl - r));
							} else {

								Px = (int) (xr / Math.pow(2, hd.mrl - r + 1));
								ppx >>= 1;
							}

						}

						if (yr == sotEotArrayMax[i][0].y && sotEotArrayMax[i][0].y != sotEotArray[i][r][0].y >> hd.mrl - r) {

							if (r == 0) {

								Py = (int) (sotEotArray[i][r][0].y / Math.pow(2, hd.mrl - r));

							} else {

								Py = (int) (sotEotArray[i][r][0].y / Math.pow(2, hd.mrl - r + 1));
								ppy >>= 1;
							}

						} else {
							if (r == 0) {

								Py = (int) ((yr / Math.pow(2, hd.mrl - r)) - tby0);

							} else {

								Py = (int) ((yr / Math.pow(2, hd.mrl - r + 1)) - tby0);
								ppy >>= 1;
							}
						}

						if ((Px + ppx <= 0) || (Py + ppy <= 0)) {
							// Not within precinct bounds, skip.
							continue;
						}

						if (Px >= subw || Py >= subh) {
							continue;
						}						

						precCoord[i][r][s][precIdx] = new PrecCoordInfo((Px) < 0 ? 0 : Px, (Py) < 0 ? 0 : Py,
								((Px + ppx) >= sb1.subw) ? sb1.subw : (Px + ppx), ((Py + ppy) >= sb1.subh) ? sb1.subh
										: (Py + ppy), xr, yr);
						incrPrecIdx = true;

					}
				}
				if (hd.precinctPartitionIsUsed && incrPrecIdx) {
					for (int s = subRange[i][r][0]; s <= subRange[i][r][1]; s++) {
						precIdxA[s]++;
					}
				}

			}
		}
	}

	/**
	 * Calculates the number of code-blocks of the current subband along x and
	 * y, from the subband size and the code-block size.
	 * 
	 * @param c
	 *            component index (not used)
	 * @param co
	 *            object used for the result of an empty subband; if null a new
	 *            one is allocated. A non empty subband always gets a new object.
	 * 
	 * @return The number of code-blocks in the horizontal and vertical
	 *         direction.
	 */
	public final Coord getNumCodeBlocks(int c, Coord co) {

		// Should it allocate new one
		if (co == null) {
			co = new Coord();
		}
		if ((subw == 0) || (subh == 0)) {
			co.x = 0;
			co.y = 0;
		} else {
			// If there is one or more codeblock in the current subband
			co = new Coord();
			int tmp = (hd.xcb);
			co.x = ((tmp + subw - 1) / hd.xcb) - ((tmp / hd.xcb) - 1);
			tmp = (hd.ycb);
			co.y = ((tmp + subh - 1) / hd.ycb) - ((tmp / hd.ycb) - 1);

		}
		return co;

	}
	

	public CompData[] getCompData() {
		return cd;
	}

	public CodeBlock[][][][][] getCodeBlock() {
		return cblkk;
	}

	public int getNumPrec(int c, int r) {
		return numPrecin[c][r].x * numPrecin[c][r].y;
	}

	public TileComp getcompData(dataOrdering dor, int c) {
		return cd[c].tld[0].tcp[0];
	}

	public SubBand[] getsubBand(CompData[] cd, int i, int r, int t, int tp) {
		return cd[i].tld[t].tcp[tp].sbd[r];
	}

	public Coord getIncArrayMax(int c) {
		return incArrayMax[c];
	}

	public Coord[] getsotEotArrayMax(int c) {
		return sotEotArrayMax[c];
	}

	public Coord getIncArray(int c, int r) {
		return incArray[c][r];
	}
	public Coord[] getSotEotArray(int c, int r) {
		return sotEotArray[c][r];
	}
}
