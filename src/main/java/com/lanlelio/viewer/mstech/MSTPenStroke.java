/*
 * Holds one stroke segment as two Points that are copied on construction, so later edits to the
 * caller's Points don't reach it. Serialization uses default field handling.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MSTPenStroke implements Serializable, Cloneable {

    public Point from,to;

    /**
     * Creates a new instance of MSTPenStroke
     */

    public MSTPenStroke(Point f,Point t) {
        from = new Point(f);
        to = new Point(t);
    }

    private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException
    {
		stream.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException
    {
		stream.defaultWriteObject();
    }

    @Override
    public Object clone() {  
	try {
		// super.clone shares from and to, so each is replaced with its own copy to keep clones
		// independent.
		MSTPenStroke s = (MSTPenStroke)super.clone(); 
		s.from = (Point)from.clone();
		s.to = (Point)to.clone();
		return s;
	} catch(CloneNotSupportedException e) {  
		/* Won't happen*/
		return null;
	}
	
    }
}
