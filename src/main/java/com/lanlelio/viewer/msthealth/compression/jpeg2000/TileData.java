package com.lanlelio.viewer.msthealth.compression.jpeg2000;

public class TileData
{
	int tx0,tx1,ty0,ty1; // Tile Coordinates
	TileComp[] tcp=null;
}
