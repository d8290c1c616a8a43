package org.bribezo.util;

import java.util.Arrays;

/**
 * Growable vector of primitive int values, built like {@link Vector}: the same capacity growth
 * and shrink rules, without boxing. This data structure is not safe for multiple threads to
 * access.
 */
public class IntVector
{
    /**
     * Storage is null until the first growth and again after a full deallocation; cap always
     * equals its length (0 while null) and sz never exceeds cap.
     */
    protected int[] data;
    protected int sz;
    private int cap;

    /**
     * Creates a new, empty vector
     */
    public IntVector()
    {

    }

    /**
     * Pushes the element to the back of the vector.
     * @param val the value to append to the vector
     */
    public void push(int val)
    {
        // Also allocates the first storage, since cap is 0 while data is null.
        if(sz == cap)
            capacity(sz + 1);
        data[sz++] = val;
    }

    /**
     * Gets the element at the given index, performs bounds checking when assertions are enabled
     * @param idx the index to get
     * @return the value at the given index
     */
    public int get(int idx)
    {
        assert idx >= 0 && idx < sz;
        return data[idx];
    }

    /**
     * Sets the value at the given index
     * @param idx the index to set
     * @param val the new value
     */
    public void set(int idx, int val)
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
     * Clears the contents of this vector
     */
    public void clear()
    {
        clear(false);
    }

    /**
     * Clears the contents of this vector
     * @param dealloc if {@code true}, then the memory allocated to this vector will be
     * completely de-allocated, {@code false} if it is to remain.
     */
    public void clear(boolean dealloc)
    {
        if(dealloc)
        {
            data = null;
            cap = 0;
        }
        sz = 0;
    }

    /**
     * Sorts the contents of this vector in ascending order.
     */
    public void sort()
    {
        // Sorts only the first sz elements. The guard also skips the null storage of an empty
        // vector.
        if(sz > 1)
            Arrays.sort(data, 0, sz);
    }

    /**
     * Removes the element at the given index
     * @param idx the index to remove
     */
    public void remove(int idx)
    {
        // Shifts the later elements left, keeping their order. The cost grows with the number of
        // elements after idx.
        System.arraycopy(data, idx+1, data, idx, sz-idx-1);
        sz--;
    }

    /**
     * Copies the given range of elements to a new destination
     * @param start the starting index to copy
     * @param end the end index (exclusive)
     * @param dest the destination index to copy to
     */
    public void copyRange(int start, int end, int dest)
    {
        // System.arraycopy copies overlapping ranges as if through a temporary copy. sz is
        // unchanged.
        System.arraycopy(data, start, data, dest, end - start);
    }

    /**
     * Replaces the contents of this vector by a copy of the contents of the given vector
     * @param v the vector to copy from
     */
    public void copyFrom(IntVector v)
    {
        // If capacity throws, this vector is left empty.
        sz = 0;
        capacity(v.sz);
        // Storage can still be null when both vectors are empty.
        if(v.sz > 0)
            System.arraycopy(v.data, 0, data, 0, v.sz);
        sz = v.sz;
    }

    /**
     * Returns a copy of the elements of this vector
     * @return a new array holding the elements in order
     */
    public int[] toArray()
    {
        // Storage may be null when empty, so a fresh array is returned then.
        return sz == 0 ? new int[0] : Arrays.copyOf(data, sz);
    }

    /**
     * This method grows the internal storage up to at least the size of the parameter.
     * If the current capacity is already large enough nothing happens, otherwise it is
     * grown by at least a factor of 1.5 to avoid frequent allocations.
     * @param minCapacity The minimum number of elements that should be contained in the memory
     */
    public void capacity(int minCapacity)
    {
        if(cap >= minCapacity)
            return;
        // Adds the larger of two amounts: the missing room rounded up to even, or half the
        // capacity plus two rounded down to even. Capacity 10 with minimum 11 adds 6, giving 16.
        // Capacity 0 with minimum 1 gives 2.
        int add = Math.max(
                (minCapacity-cap +1) & ~1,
                ((cap >>1) + 2) & ~1/* + 2 so that small capacities still grow */);
        // Throws instead of letting cap + add overflow int.
        if (add > Integer.MAX_VALUE - cap) throw new OutOfMemoryError();
        // cap takes its new value before realloc reads it.
        realloc(cap += add);
    }

    /**
     * Forgets the last {@code nrToRemove} elements. It does NOT reset the capacity of the
     * array; the parameter is ASSUMED to be valid.
     * @param nrToRemove the number of elements to forget about.
     */
    public void shrink(int nrToRemove)
    {
        // Nothing is checked here, so a count above sz makes sz negative.
        sz-=nrToRemove;
    }

    /**
     * Forgets the last {@code nrToRemove} elements, optionally reallocating the underlying
     * storage, with the same rules as {@link Vector#shrink(int, boolean)}.
     * @param nrToRemove the number of elements to forget about.
     * @param allowRealloc {@code true} if the data storage is allowed to reallocate,
     * {@code false} if not.
     */
    public void shrink(int nrToRemove, boolean allowRealloc)
    {
        assert nrToRemove <= sz;

        // Dropping every element frees the storage even when allowRealloc is false.
        if(nrToRemove == sz)//remove all elements is a special case
        {
            data = null;
            cap = 0;
            sz = 0;
        }
        else if(allowRealloc && nrToRemove > 1000 && nrToRemove > 0.90*sz )
        {
            sz -= nrToRemove;
            // sz is reduced first so the storage shrinks to exactly the remaining elements. The
            // next push grows it again.
            realloc(sz);
        }
        else
            shrink(nrToRemove);
    }

    /**
     * Performs the reallocation of new memory for the vector. This method is not responsible
     * for updating the size variable.
     * @param capacity the number of elements to allocate room for.
     */
    private void realloc(int capacity)
    {
        cap = capacity;
        // Null storage gets a fresh array; otherwise the first capacity elements are kept.
        data = (data == null) ? new int[capacity] : Arrays.copyOf(data, capacity);
    }
}
