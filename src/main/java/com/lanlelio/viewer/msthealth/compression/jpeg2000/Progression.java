package com.lanlelio.viewer.msthealth.compression.jpeg2000;

import java.util.Vector;

public class Progression extends dataOrdering
{

	int progType;
	boolean pph=false;
	private Vector pktHL;
	private final int Lay_res_comp_pos=0,Res_lay_comp_pos=1,Res_pos_comp_lay=2,Pos_comp_res_lay=3,Comp_pos_res_lay=4;
	int [][] lys=null;
   int lye,ress,rese,comps,compe,
   curTilePart;
   dataOrdering dor=null;
   public PktDecoder pktDec=new PktDecoder();
   CompData [] cd;

   public void decProgression(HeaderDecoder hd,dataOrdering dor,int [] offset) {
	   lye=hd.numLayers; ress=0; rese=hd.mrl+1;
	   comps=0; compe=hd.nComp;
	   boolean status=false;
	   this.dor=dor;
	   cd=dor.getCompData();
	   lys=new int[hd.nComp][];
	   for(int c=0;c<hd.nComp;c++)
		   lys[c]=new int[hd.mrl+1];

	   progType=hd.progType;
	   switch(progType) {
		case Lay_res_comp_pos:
			readLyResCompPos(this.lys,this.lye,this.ress,this.rese,this.comps,this.compe,this.curTilePart,offset,hd,this.cd);
			break;
		case Res_lay_comp_pos:
			readResLyCompPos(this.lys,this.lye,this.ress,this.rese,this.comps,this.compe,this.curTilePart,offset,hd,this.cd);
			break;
		case Res_pos_comp_lay:
			readResPosCompLy(this.lys,this.lye,this.ress,this.rese,this.comps,this.compe,this.curTilePart,offset,hd,this.cd,dor);
			break;
		case Pos_comp_res_lay:
			readPosCompResLy(this.lys,this.lye,this.ress,this.rese,this.comps,this.compe,this.curTilePart,offset,hd,this.cd,dor);
			break;
		case Comp_pos_res_lay:
			readCompPosResLy(this.lys,this.lye,this.ress,this.rese,this.comps,this.compe,this.curTilePart,offset,hd,this.cd,dor);
			break;
		default:
			throw new IllegalArgumentException("Not recognized progression type");
	   }
	   for(int c=this.comps;c<this.compe;c++) {
		   if(c<this.lys.length) {
			   for(int r=this.ress;r<this.rese;r++) {
				   if(r<this.lys[c].length)
					   this.lys[c][r]=this.lye;
			   }
		   }
	   }
	   if(offset[0]<codeStream.SOTstart+hd.psot)
		   offset[0]=codeStream.SOTstart+hd.psot;

   }

   public void readLyResCompPos(int [][] lys,int lye,int ress,int rese,int comps,int compe,int curTilePart,int []offset,HeaderDecoder hd,CompData[] cd) {
	   boolean pph=false;
	   int t=hd.tileidx;
	   boolean status=false;
	   int	lastByte=hd.psot-1+hd.tileOff;
	   int minlys=10000;
	   for(int c=comps;c<compe;c++) {
		   for(int r=ress;r<rese;r++) {
			   if(lys[c]!=null && r<lys[c].length && lys[c][r]<minlys)
				   minlys=lys[c][r];
		   }
	   }

	   pktHL=new Vector();
	   if(codeStream.pphFound)
		   pph=true;

	   for(int l=minlys;l<lye;l++) {
		   for(int r=ress;r<rese;r++) {
			   for(int c=comps;c<compe;c++) {

				   if(r<=hd.mrl && l>=lys[c][r]) {
					   int nPrec=dor.getNumPrec(c,r);

					   for(int p=0;p<nPrec;p++) {
						   int start=offset[0];
						   if(!pph)
							   status = pktDec.readPktHead(l, r, c, p, dor.cbI[c][r], dor, cd, hd, offset);
						   int hlen=offset[0]-start;
						   pktHL.addElement(new Integer(hlen) );
						   status = pktDec.readPktBody(l, r, c, p, dor.cbI[c][r], cd, hd, offset);
						   int plen=offset[0]-start;

					   }
				   }
			   }
		   }
	   }
   }
	private  void readResLyCompPos(int [][] lys,int lye,int ress,int rese,int comps,int compe,int curTilePart,
				int []offset,HeaderDecoder hd,CompData[] cd) {
	   boolean pph=false;
	   int t=hd.tileidx;
	   boolean status=false;
	   int	lastByte=hd.psot-1+hd.tileOff;
	   pktHL=new Vector();
	   if(codeStream.pphFound)
		   pph=true;
	   for(int r=ress;r<rese;r++) {
		   if(lys!=null) {
			   int minlys=100000;
			   for(int c=comps;c<compe;c++) {
				   if(lys[c]!=null && r<lys[c].length)
					   if(lys[c][r]<minlys)
						   minlys=lys[c][r];
			   }

			   for(int l=minlys;l<lye;l++) {

				   for(int c=comps;c<compe;c++) {

					   if(r<=hd.mrl && l>=lys[c][r]) {
						   int nPrec=getNumPrecinct(c,r);

						   for(int p=0;p<nPrec;p++) {
							   int start=offset[0];
							   if(!pph)
								   status = pktDec.readPktHead(l, r, c, p, cbI[c][r], dor, cd, hd, offset);
							   int hlen=offset[0]-start;
							   pktHL.addElement(new Integer(hlen) );
							   status = pktDec.readPktBody(l, r, c, p, cbI[c][r], cd, hd, offset);
							   int plen=offset[0]-start;

						   }
					   }
				   }
			   }
		   }
	   }

   }

	private void readResPosCompLy(int [][] lys,int lye,int ress,int rese,int comps,int compe,int curTilePart,
				int []offset,HeaderDecoder hd,CompData[] cd,dataOrdering dor) {
	   boolean pph=false;
	   int t=hd.tileidx;
	   boolean status=false;
	   int	lastByte=hd.psot-1+hd.tileOff;
	   pktHL=new Vector();
	   if(codeStream.pphFound)
		   pph=true;

		Coord[] xys=dor.getsotEotArrayMax(0);
		int x0=xys[0].x;
		int y0=xys[0].y;
		int x1=xys[1].x;
		int y1=xys[1].y;
		Coord xyInc=dor.getIncArrayMax(0);
		int xInc=xyInc.x;
		int yInc=xyInc.y;
	    int [][][] precIdx=new int[compe][rese][lye];
		for(int r=ress;r<rese;r++) {
			for(int y=y0;y<y1;y+=yInc) {
				for(int x=x0;x<x1;x+=xInc) {
					for(int c=comps;c<compe;c++) {
						if(r<=hd.mrl) {
							xyInc=dor.getIncArray(c,r);
							int xInc_rl=xyInc.x;
							int yInc_rl=xyInc.y;
							xys=dor.getSotEotArray(c,r);
							int x0_rl=xys[0].x;
							int y0_rl=xys[0].y;

							if((x==x0 || x%xInc_rl==0) && (y==y0 || y%yInc_rl==0)) {

								for(int l=lys[c][r];l<lye;l++) {
									int start=offset[0];
									if(!pph)
										status = pktDec.readPktHead(l, r, c, precIdx[c][r][l], cbI[c][r], dor, cd, hd, offset);
									int hlen=offset[0]-start;
									pktHL.addElement(new Integer(hlen) );
									status = pktDec.readPktBody(l, r, c, precIdx[c][r][l], cbI[c][r], cd, hd, offset);
									int plen=offset[0]-start;
									precIdx[c][r][l]++;
								}

							}
						}
					}
				}
			}

		}
   }

	private void readPosCompResLy(int [][] lys,int lye,int ress,int rese,int comps,int compe,int curTilePart,
				int []offset,HeaderDecoder hd,CompData[] cd,dataOrdering dor) {
	   boolean pph=false;
	   int t=hd.tileidx;
	   boolean status=false;
	   int	lastByte=hd.psot-1+hd.tileOff;
	   pktHL=new Vector();
	   if(codeStream.pphFound)
		   pph=true;

		Coord[] xys=dor.getsotEotArrayMax(0);
		int x0=xys[0].x;
		int y0=xys[0].y;
		int x1=xys[1].x;
		int y1=xys[1].y;
		Coord xyInc=dor.getIncArrayMax(0);
		int xInc=xyInc.x;
		int yInc=xyInc.y;
	    int [][][] precIdx=new int[compe][rese][lye];

		for(int y=y0;y<y1;y+=yInc) {
			for(int x=x0;x<x1;x+=xInc) {
				for(int c=comps;c<compe;c++) {
					for(int r=ress;r<rese;r++) {
						if(r<=hd.mrl) {
							xyInc=dor.getIncArray(c,r);
							int xInc_rl=xyInc.x;
							int yInc_rl=xyInc.y;
							xys=dor.getSotEotArray(c,r);
							int x0_rl=xys[0].x;
							int y0_rl=xys[0].y;

							if((x==x0 || x%xInc_rl==0) && (y==y0 || y%yInc_rl==0)) {

								for(int l=lys[c][r];l<lye;l++) {
									int start=offset[0];
									if(!pph)
										status = pktDec.readPktHead(l, r, c, precIdx[c][r][l], cbI[c][r], dor, cd, hd, offset);
									int hlen=offset[0]-start;
									pktHL.addElement(new Integer(hlen) );
									status = pktDec.readPktBody(l, r, c, precIdx[c][r][l], cbI[c][r], cd, hd, offset);
									int plen=offset[0]-start;
									precIdx[c][r][l]++;
								}

							}
						}
					}
				}
			}
		}
   }

	private void readCompPosResLy(int [][] lys,int lye,int ress,int rese,int comps,int compe,int curTilePart,
				int []offset,HeaderDecoder hd,CompData[] cd,dataOrdering dor) {
	   boolean pph=false;
	   int t=hd.tileidx;
	   boolean status=false;
	   int	lastByte=hd.psot-1+hd.tileOff;
	   pktHL=new Vector();
	   if(codeStream.pphFound)
		   pph=true;

		int [][][] precIdx=new int[compe][rese][lye];
		for(int c=comps;c<compe;c++) {
			Coord[] xys=dor.getsotEotArrayMax(c);
			int x0=xys[0].x;
			int y0=xys[0].y;
			int x1=xys[1].x;
			int y1=xys[1].y;
			Coord xyInc=dor.getIncArrayMax(c);
			int xInc=xyInc.x;
			int yInc=xyInc.y;

			for(int y=y0;y<y1;y+=yInc) {
				for(int x=x0;x<x1;x+=xInc) {
					for(int r=ress;r<rese;r++) {
						if(r<=hd.mrl) {
							xyInc=dor.getIncArray(c,r);
							int xInc_rl=xyInc.x;
							int yInc_rl=xyInc.y;
							xys=dor.getSotEotArray(c,r);
							int x0_rl=xys[0].x;
							int y0_rl=xys[0].y;

							if((x==x0 || x%xInc_rl==0) && (y==y0 || y%yInc_rl==0)) {

								for(int l=lys[c][r];l<lye;l++) {
									int start=offset[0];
									if(!pph)
										status = pktDec.readPktHead(l, r, c, precIdx[c][r][l], cbI[c][r], dor, cd, hd, offset);
									int hlen=offset[0]-start;
									pktHL.addElement(new Integer(hlen) );
									status = pktDec.readPktBody(l, r, c, precIdx[c][r][l], cbI[c][r], cd, hd, offset);
									int plen=offset[0]-start;
									precIdx[c][r][l]++;
								}

							}
						}
					}
				}
			}
		}
   }

   public int getNumPrecinct(int c, int r) {
	  return getNumPrec(c,r);
   }

}
