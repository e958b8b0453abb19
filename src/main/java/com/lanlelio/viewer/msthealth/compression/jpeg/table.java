package com.lanlelio.viewer.msthealth.compression.jpeg;

public class table {
	   int [] acTables=new  int [16];
       int [] dcTables=new int[16];
       int [] huffValues=new int [256];
       int [] valptr=new int[16]; //index in the huffmanValues table for first code of bit size i+1
       int [] minCode=new int[16];
       int [] maxCode=new int[16];
       int minimumCodeLength=0;

	};
