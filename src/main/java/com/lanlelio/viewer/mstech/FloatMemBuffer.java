/*
 * Wraps a float array buffer that starts out null.
 */
package com.lanlelio.viewer.mstech;

public class FloatMemBuffer
{
    public float[] floatBuffer;
    public FloatMemBuffer()
    {
    	floatBuffer = null;
    }
}
