package com.lanlelio.viewer.msthealth.compression.jpeg2000;

public class CompData {
	static int x0;
	static int x1;
	static int y0;
	static int y1;
	
	TileData[] tld;//store each tile in this variable..
	
	//h=x1-x0 --width of image
	//v=y1-y0 --height of image
	
	//Data Structure in Image

//      Tile0,0      Tile0,1     Tile0,2     Tile0,3
//      Tile1,0      Tile1,1     Tile1,2     Tile1,3
//      Tile2,0      Tile2,1     Tile2,2     Tile2,3
//      Tile3,0      Tile3,1     Tile3,2     Tile3,3
//      . . . .      . . . .     . . . .     . . . .

}
