/*
 * Holds four integer edges plus three RECT references, all initially null.
 */
package com.lanlelio.viewer.mstech;

public class RECT
{
    int left, top, right, bottom;
    RECT PRECT = null, NPRECT = null, LPRECT = null;
};
