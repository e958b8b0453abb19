package com.lanlelio.viewer.msthealth.compression.jpeg2000;

// Holds the coordinates and precincts of one resolution level
class ResLev
{
		int trx0,trx1,try1,try0,w,h;
		PreCord[] pc=null;
}
