/*
 * Holds doubles in a growable array with a separate fill count, so the same object serves as a
 * list or as a stack (push and pull work at the end). Every append passes through checkSize, which
 * enlarges the array by a step; incrementSize then widens that step, so growth happens less often
 * as the array gets larger. A single checkpoint can record the fill count, and resetToCheckpoint
 * later rolls the count back to it. That discards later elements logically without clearing their
 * slots.
 */
package com.lanlelio.pdfview.utils.repositories;

import java.io.Serializable;

/**
 * class which implements a Vector of double with replication of
 * methods used in Vector and a Stack
 * 
 */

public class Vector_Double implements Serializable
{

    /** increment size in elements */
    int increment_size = 1000;

    /** current item */
    protected int current_item = 0;
    /**
     * Length of the backing array, not the number of stored elements; elementAt and setElementAt
     * compare indices against it.
     */
    int max_size = 250;

    /** memory array */
    private double[] items;

    /**
     * Saved fill count, or -1 when no checkpoint is pending.
     */
    private int checkPoint = -1;

    public Vector_Double()
    {
        items = new double[max_size];
    }

    /**
     * reset current size to size of latest checkpoint
     */
    public void resetToCheckpoint()
    {
        // Only the count moves back; values beyond it stay in the array.
        if (checkPoint != -1)
            current_item = checkPoint;
        checkPoint = -1;
    }

    /**
     * set checkpoint to current value of currentsize
     */
    public void setCheckpoint()
    {
        // A pending checkpoint is kept, so a second call before a reset does not move it.
        if (checkPoint == -1)
            current_item = checkPoint = current_item;
    }

    /**
     * Steps under 8000 quadruple, steps under 16000 double, and larger steps grow by 2000; for
     * example 1000 becomes 4000, then 16000, then 18000.
     */
    protected static int incrementSize(int increment_size)
    {
        if (increment_size < 8000)
        {
            increment_size = increment_size * 4;
        }
        else if (increment_size < 16000)
        {
            increment_size = increment_size * 2;
        }
        else
        {
            increment_size += 2000;
        }
        return increment_size;
    }

    public Vector_Double(int _number_of_items)
    {
        max_size = _number_of_items;
        items = new double[max_size];
    }

    public final double[] get()
    {
        return items;
    }

    public final void removeElementAt(int id)
    {

        if (id >= 0)
        {

            // Shifts the elements after id down by one over it, then zeroes the freed last slot.
            System.arraycopy(items, id + 1, items, id, current_item - 1 - id);

            items[current_item - 1] = 0;

        }
        else
        {

            items[0] = 0;

        }

        current_item--;

    }

    public final boolean contains(int _item)
    {
        boolean contain = false;
        int i;
        for (i = 0; i < current_item; i++)
        {
            if (items[i] == _item)
            {
                contain = true;
                // Moving i past current_item ends the loop at the first match.
                i = current_item + 1;
            }

        }
        return contain;
    }

    public final void addElement(double _item)
    {
        checkSize(current_item);

        items[current_item] = _item;
        current_item++;
    }

    public final void set(double[] _items)
    {
        items = _items;
    }

    public final double elementAt(int id)
    {
        // Indices past the array length read as 0 instead of throwing; indices between the fill
        // count and max_size return whatever the array holds.
        if (id >= max_size)
            return 0;
        return items[id];
    }

    public final void clear()
    {
        checkPoint = -1;

        int i;

        // With elements present, only the used slots are zeroed; an empty vector zeroes the whole
        // array.
        if (current_item > 0)
        {
            for (i = 0; i < current_item; i++)
                items[i] = 0;
        }
        else
        {
            for (i = 0; i < max_size; i++)
                items[i] = 0;

        }

        current_item = 0;
    }

    public final double pull()
    {
        // On an empty vector the count stays 0 and items[0] is returned.
        if (current_item > 0)
        {
            current_item--;
        }
        return items[current_item];

    }

    public final void push(double _item)
    {
        checkSize(current_item);

        items[current_item] = _item;
        current_item++;
    }

    public final int size()
    {
        return current_item + 1;
    }

    public final void setElementAt(double new_name, int id)
    {
        // Grows the array far enough to reach id but leaves the fill count unchanged.
        if (id >= max_size)
            checkSize(id);
        items[id] = new_name;
    }

    /**
     * ensure all values are in arrays and counters incremented
     */
    private final void checkSize(final int i)
    {

        // With max_size 250 and step 1000, writing index 250 grows the array to 1250. Writing
        // index 5000 also gives 1250 first, which is still too small, so the size becomes 5000 +
        // 1000 + 2 = 6002.
        if (i >= max_size)
        {
            int old_size = max_size;
            max_size += increment_size;

            // ensure size expands properly
            if (max_size <= i)
                max_size = i + increment_size + 2;

            double[] temp = items;

            // allocate more memory
            items = new double[max_size];

            // put data in expanded storage
            System.arraycopy(temp, 0, items, 0, old_size);

            // increase jump len to reduce time spent in enlarging storage
            increment_size = incrementSize(increment_size);

        }
    }

    public void trim()
    {
        // Afterwards max_size equals the fill count, so the next append triggers growth.
        double[] newItems = new double[current_item];

        System.arraycopy(items, 0, newItems, 0, current_item);

        items = newItems;
        max_size = current_item;

    }

    public void setSize(int _currentItem)
    {
        current_item = _currentItem;
    }

}
