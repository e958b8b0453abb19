/*
 * Wraps an int array of color values that starts out null.
 */
package com.lanlelio.viewer.mstech;

public class ColorTable
{
    public int colorValue[];
    public ColorTable()
    {
    	colorValue = null;
    }
};
