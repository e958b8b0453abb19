package com.lanlelio.viewer.msthealth.compression.jpeg2000;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the packets of the tile-parts in the order of the tile's progression
 * (ISO/IEC 15444-1 B.12). The order of every tile is worked out once, as a
 * list of (layer, resolution, component, precinct); each tile-part then reads
 * the next packets of that list until its data ends, so that a tile split
 * into several tile-parts goes on where the previous part stopped.
 */
public class Progression
{
	private static final int Lay_res_comp_pos=0,Res_lay_comp_pos=1,Res_pos_comp_lay=2,Pos_comp_res_lay=3,Comp_pos_res_lay=4;

	public PktDecoder pktDec=new PktDecoder();
	/** Packet order of each tile, built when its first tile-part comes, and how far it has been read. */
	private int[][][] order;
	private int[] nextPacket;

	/** Reads the packets of the current tile-part, from offset[0] up to the tile-part's end. */
	public void decProgression(HeaderDecoder hd,dataOrdering dor,int [] offset) throws IOException {
		int t=hd.tileidx;
		if(order==null) {
			order=new int[hd.nTiles][][];
			nextPacket=new int[hd.nTiles];
		}
		dor.selectTile(t);
		if(order[t]==null)
			order[t]=packetOrder(hd,dor,t);
		CompData[] cd=dor.getCompData();
		int end=hd.tilePartEnd();
		int[][] packets=order[t];
		while(nextPacket[t]<packets.length && offset[0]<end) {
			int[] pk=packets[nextPacket[t]++];
			int l=pk[0], r=pk[1], c=pk[2], p=pk[3];
			pktDec.readPktHead(l, r, c, p, dor.cbI[c][r], dor, cd, hd, offset);
			pktDec.readPktBody(l, r, c, p, dor.cbI[c][r], cd, hd, offset);
		}
		if(offset[0]>end)
			throw new IOException("Packet data of tile "+t+" runs past its tile-part");
		offset[0]=end;
	}

	private int[][] packetOrder(HeaderDecoder hd,dataOrdering dor,int t) {
		List<int[]> out=new ArrayList<>();
		switch(hd.progType) {
		case Lay_res_comp_pos:
			readLyResCompPos(hd,dor,out);
			break;
		case Res_lay_comp_pos:
			readResLyCompPos(hd,dor,out);
			break;
		case Res_pos_comp_lay:
			readResPosCompLy(hd,dor,t,out);
			break;
		case Pos_comp_res_lay:
			readPosCompResLy(hd,dor,t,out);
			break;
		case Comp_pos_res_lay:
			readCompPosResLy(hd,dor,t,out);
			break;
		default:
			throw new IllegalArgumentException("Not recognized progression type");
		}
		return out.toArray(new int[0][]);
	}

	/** LRCP: layer, resolution, component, precinct. */
	private void readLyResCompPos(HeaderDecoder hd,dataOrdering dor,List<int[]> out) {
		for(int l=0;l<hd.numLayers;l++)
			for(int r=0;r<=hd.mrl;r++)
				for(int c=0;c<hd.nComp;c++)
					for(int p=0;p<dor.getNumPrec(c,r);p++)
						out.add(new int[] {l,r,c,p});
	}

	/** RLCP: resolution, layer, component, precinct. */
	private void readResLyCompPos(HeaderDecoder hd,dataOrdering dor,List<int[]> out) {
		for(int r=0;r<=hd.mrl;r++)
			for(int l=0;l<hd.numLayers;l++)
				for(int c=0;c<hd.nComp;c++)
					for(int p=0;p<dor.getNumPrec(c,r);p++)
						out.add(new int[] {l,r,c,p});
	}

	/** RPCL: resolution, position, component, layer. */
	private void readResPosCompLy(HeaderDecoder hd,dataOrdering dor,int t,List<int[]> out) {
		addByPosition(hd,dor,t,out,byKeys(new int[] {KEY_R,KEY_Y,KEY_X,KEY_C}));
	}

	/** PCRL: position, component, resolution, layer. */
	private void readPosCompResLy(HeaderDecoder hd,dataOrdering dor,int t,List<int[]> out) {
		addByPosition(hd,dor,t,out,byKeys(new int[] {KEY_Y,KEY_X,KEY_C,KEY_R}));
	}

	/** CPRL: component, position, resolution, layer. */
	private void readCompPosResLy(HeaderDecoder hd,dataOrdering dor,int t,List<int[]> out) {
		addByPosition(hd,dor,t,out,byKeys(new int[] {KEY_C,KEY_Y,KEY_X,KEY_R}));
	}

	/**
	 * The position-driven orders step over the tile on the reference grid and
	 * visit each precinct where its upper-left corner (cut to the tile) lies;
	 * sorting the precincts by that corner gives the same order.
	 */
	private void addByPosition(HeaderDecoder hd,dataOrdering dor,int t,List<int[]> out,Comparator<PrecinctRef> cmp) {
		List<PrecinctRef> precs=new ArrayList<>();
		for(int c=0;c<hd.nComp;c++) {
			TileComp tc=dor.getTileComp(c,t);
			for(int r=0;r<=hd.mrl;r++) {
				PreCord[] pcs=tc.rsl[r].pc;
				for(int p=0;p<pcs.length;p++)
					precs.add(new PrecinctRef(c,r,p,pcs[p].xref,pcs[p].yref));
			}
		}
		precs.sort(cmp);
		for(PrecinctRef a:precs)
			for(int l=0;l<hd.numLayers;l++)
				out.add(new int[] {l,a.r,a.c,a.p});
	}

	private static final int KEY_C=0,KEY_R=1,KEY_X=2,KEY_Y=3;

	/** Orders precincts by the given keys, the first that differs deciding. */
	private static Comparator<PrecinctRef> byKeys(final int[] keys) {
		return new Comparator<PrecinctRef>() {
			public int compare(PrecinctRef a,PrecinctRef b) {
				for(int i=0;i<keys.length;i++) {
					int d=Integer.compare(a.key(keys[i]),b.key(keys[i]));
					if(d!=0)
						return d;
				}
				return 0;
			}
		};
	}

	private static final class PrecinctRef {
		final int c,r,p,xref,yref;
		PrecinctRef(int c,int r,int p,int xref,int yref) {
			this.c=c; this.r=r; this.p=p; this.xref=xref; this.yref=yref;
		}
		int key(int k) {
			return k==KEY_C ? c : k==KEY_R ? r : k==KEY_X ? xref : yref;
		}
	}
}
