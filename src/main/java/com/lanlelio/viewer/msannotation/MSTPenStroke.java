package com.lanlelio.viewer.msannotation;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class holds the coordinates of a particual line segment of any stroke
 *
 * Each stroke would consist of many MSTPenStroke objects.
 */
public class MSTPenStroke implements Serializable,Cloneable
{
	
	public		Point				from;
	public		Point				to;
	
	public	 MSTPenStroke (Point f,Point t)
	{
		this.from = new Point (f);
		this.to   = new Point (t);
	}
    
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        stream.defaultWriteObject();
    }
    
    public Object clone()
    {
    	try {
			MSTPenStroke s = (MSTPenStroke) super.clone();
			s.from = (Point) this.from.clone();
			s.to    = (Point) this.to.clone();
			return s;
		} catch (CloneNotSupportedException e) {
			return null;
		}
    }
 
}
