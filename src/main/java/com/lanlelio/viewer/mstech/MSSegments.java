package com.lanlelio.viewer.mstech;

import java.util.Vector;

/**
 * Strokes with a bounding box. vStrokes starts as null, not empty, and nTotPoints starts at zero.
 */
public class MSSegments 
{
    Vector vStrokes;     /* Vector of all the strokes present in the data */
    int nMinX,nMinY,nMaxX,nMaxY;
    int nTotPoints;
    
    public MSSegments(){
        vStrokes = null;
        nTotPoints = 0;
    }
}
