package org.bribezo.util;

import java.util.Arrays;

/**
 * Growable vector of primitive byte values, used for logic-boolean values. It grows like
 * {@link Vector}. This data structure is not safe for multiple threads to access.
 */
public class ByteVector
{
    /**
     * Starts with no room, so the first push allocates.
     */
    private byte[] data = new byte[0];
    private int sz;

    /**
     * Creates a new, empty vector
     */
    public ByteVector()
    {

    }

    /**
     * Pushes the element to the back of the vector.
     * @param val the value to append to the vector
     */
    public void push(byte val)
    {
        if(sz == data.length)
            data = Arrays.copyOf(data, sz + (((sz >> 1) + 2) & ~1));
        data[sz++] = val;
    }

    /**
     * Gets the element at the given index
     * @param idx the index to get
     * @return the value at the given index
     */
    public byte get(int idx)
    {
        assert idx >= 0 && idx < sz;
        return data[idx];
    }

    /**
     * Sets the value at the given index
     * @param idx the index to set
     * @param val the new value
     */
    public void set(int idx, byte val)
    {
        assert idx >= 0 && idx < sz;
        data[idx] = val;
    }

    /**
     * Gets the number of elements in the vector
     * @return the number of elements in the vector
     */
    public int size()
    {
        return sz;
    }

    /**
     * Forgets the last {@code nrToRemove} elements, keeping the memory
     * @param nrToRemove the number of elements to forget about
     */
    public void shrink(int nrToRemove)
    {
        assert nrToRemove <= sz;
        // Keeps the memory, and later pushes overwrite the forgotten values.
        sz -= nrToRemove;
    }

    /**
     * Clears the contents of this vector, keeping its memory
     */
    public void clear()
    {
        sz = 0;
    }
}
