/*
 * Plain field holder for integer sizes, limits, a byte count and a Vector.
 */
package com.lanlelio.viewer.mstech;

import java.util.Vector;

public class MSTextParams
{
    int nWidth, nHeight, nOffset;
    int nMaxChars, nMaxLines;
    int nBytes;
    Vector vparams;
}
