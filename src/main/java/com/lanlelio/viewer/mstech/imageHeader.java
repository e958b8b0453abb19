/*
 * Holds frame header values read by decodeImageHeader; height and width are static, so every
 * instance shares one frame size.
 */
package com.lanlelio.viewer.mstech;

public class imageHeader {
          
          int headerLength=0;
          int numComponent=0;
          int bitRate=0;
          static int imageHeight=0;
          static int imageWidth=0;
                 
          
          /**
           * calculateMcuDimensions sets these to 8 times the largest frequency and rounds rows and
           * columns up, so width 100 at frequency 1 gives 13 columns.
           */
          int mcuHeight=0;
          int mcuWidth=0;
          int maxHorizontalFrequency=0;
          int maxVerticalFrequency=0;
          int mcuRows=0;
          int mcuCols=0;
          
          
        }
