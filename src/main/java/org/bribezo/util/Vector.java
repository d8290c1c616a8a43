package org.bribezo.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

/**
 * Internal class used for a Vector data structure, that is efficient in memory and speed. The contents of the vector are accessible to subclasses, however most operations 
 * should be performed through the vectors. This data structure is not 
 * safe for multiple threads to access. There is no guarantee that operations, or individual elements will be syncronized, but multiple readers and 
 * access by a single thread are safe. 
 * <br>
 * It is not reccomended that this class be used if you have other options. It was designed for performance sensitive operations internally.
 * <br><br>Also includes a quick sort implementation.
 * 
 * @param <T> The object type to store in the vector
 */
public class Vector<T>
{
    /**
     * Storage is null until the first growth and again after a full deallocation; cap always
     * equals its length (0 while null) and sz never exceeds cap.
     */
    protected Object[] data;
    protected int sz;
    private int cap;
    
    /**
     * Creates a new vector
     * */
    public Vector()
    {
        
    }
    
    /**
     * Creates a new vector with the given size
     * @param size the size of the vector
     */
    public Vector(int size)
    {
        growTo(size);
    }

    /**
     * Creates a new vector with the given size
     * @param size the size of the vector
     * @param pad the value to fill the vector with
     */
    public Vector(int size, T pad)
    {
        growTo(size, pad);
    }
    
    /**
     * Creates a new vector with the same elements as the given vector
     * @param v the vector to copy from
     */
    public Vector(Vector<T> v)
    {
        this.growTo(v.sz);
        this.sz = v.sz;
        for(int i = 0; i < v.sz; i++)
            this.data[i] = v.data[i];
    }

    
    /**
     * Pushes the element to the back of the vector.
     * @param val the value to append to the vector
     */
    public void push(T val)
    {
        // A full array grows by at least half its capacity, so repeated pushes reallocate rarely.
        if(sz ==cap)
            capacity(sz + 1);
        data[sz++] = val;
    }
    
    /**
     * Gets the element at the given index, performs bounds checking when assertions are enabled
     * @param idx the index to get
     * @return the value at the given index
     */
    public T get(int idx)
    {
        // The bounds check only runs with assertions enabled; otherwise an index past sz but
        // inside capacity returns a stale or null slot.
        assert idx >= 0 && idx < sz;
        return get_(idx);
    }
    
    /**
     * Gets the element at the given index, NO bounds checking 
     * @param idx the index to get
     * @return the value at the given index
     */
    private T get_(int idx)
    {
        return (T) data[idx];
    }
    
    /**
     * Sets the value at the given index
     * @param idx the index to set
     * @param val the new value
     */
    public void set(int idx, T val)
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
     * Returns {@code true} if this vector has no elements in it. 
     * @return {@code true} if this vector has no elements in it, {@code false} otherwise.  
     */
    public boolean isEmpty()
    {
        if(sz==0)
            return true;
        return false;
    }
    
    /**
     * Clears the contents of this vector
     */
    public void clear()
    {
        clear(false);
    }

    /**
     * Sorts the entire contents of this vector using the given {@link Comparator comparator} 
     * @param comp the comparator to use
     */
    public void sort(Comparator<T> comp) 
    {
        sort(0, sz, comp);
    }
    
    /**
     * Removes the element at the given index
     * @param idx the index to remove
     */
    public void remove(int idx)
    {
        // Shifts every element after idx one slot left, closing the gap, and nulls the vacated
        // last slot so it holds no reference to a removed object.
        System.arraycopy(data, idx+1, data, idx, sz-idx-1);
             
        data[--sz] = null;
    }
    
    /**
     * Removes the first occurance of the given element using 
     * {@link Object#equals(java.lang.Object) equals}
     * @param x the object to remove
     */
    public void remove(T x)
    {
        for(int i = 0; i < sz; i++)
            if(Objects.equals(data[i], x))
            {
                remove(i);
                return;
            }                
    }
    
    /**
     * Copies the given range of elements to a new destination
     * @param start the starting index to copy
     * @param end the end index (exclusive)
     * @param dest the destination index to copy to
     */
    public void copyRange(int start, int end, int dest)
    {
        // System.arraycopy handles overlapping source and destination, so ranges can be shifted
        // within the array; the range is not checked against sz.
        System.arraycopy(data, start, data, dest, end - start);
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
            //Remove all items at once
            this.data = null;
            cap = 0;
        }
        else if(data != null)
            Arrays.fill(data, 0, sz, null);
        
        sz = 0;
    }
    
    /**
     * This method grows the internal storage up to at least the size of the parameter. 
     * If the current capacity is already large enough nothing happens, otherwise it is 
     * grown by at least a factor of 1.5 to avoid frequent allocations.
     * @param minCapacity The minimum number of elements that should be contained in the memory
     */
    public void capacity(int minCapacity)
    {
        // Worked numbers: cap=0, minCapacity=1 gives add=max(2,2)=2, so cap becomes 2; cap=10,
        // minCapacity=11 gives add=max(2,6)=6, so cap becomes 16.
        if(cap >= minCapacity)
            return;
        // Compute optimal growth 
        //tricky bit - multiplies by 1.5 with bit shifting, and rounds to an even number with & ~1 
        int add = Math.max(
                (minCapacity-cap +1) & ~1,
                ((cap >>1) + 2) & ~1/* + 2 so that small capacities still grow */);
        // Check for overflow
        if (add > Integer.MAX_VALUE - cap) throw new OutOfMemoryError();

        //Do realloc
        realloc(cap += add);
    }
    
    /**
     * This will cause the vector to forget about the last {@code nrToRemove} elements in the 
     * array, preventing them from being reachable by {@link #get(int) } or included in operations
     * that involve more than one element like {@link #copyRange(int, int, int) }. It does NOT 
     * reset the capacity of the array. There is no error checking to see if the 
     * {@code nrToRemove} parameter is valid, it is ASSUMED the user will give a valid parameter.
     * 
     * @param nrToRemove the number of elements to forget about. 
     */
    public void shrink(int nrToRemove)
    {
        // Nulling the dropped tail keeps the array from holding references to removed objects.
        Arrays.fill(data, sz-nrToRemove, sz, null);
        sz-=nrToRemove;
    }
    
    
    /**
     * This will cause the vector to forget about the last {@code nrToRemove} elements in the 
     * array, preventing them from being reachable by {@link #get(int) } or included in operations
     * that involve more than one element like {@link #copyRange(int, int, int) }. It does NOT 
     * reset the capacity of the array, though optionaly can reallocate the underlying data 
     * storage. There is no error checking to see if the 
     * {@code nrToRemove} parameter is valid, it is ASSUMED the user will give a valid parameter.
     * 
     * @param nrToRemove the number of elements to forget about. 
     * @param allowRealloc {@code true} if the data storage is allowed to reallocate, 
     * {@code false} if not. 
     */
    public void shrink(int nrToRemove, boolean allowRealloc)
    {
        assert nrToRemove <= sz;
        
        // Removing everything drops the array entirely, so the next push reallocates from zero.
        if(nrToRemove == sz)//remove all elements is a special case
        {
            data = null;
            cap = 0;
            sz = 0;
        }
        else if(allowRealloc && nrToRemove > 1000 && nrToRemove > 0.90*sz )
        {
            // sz is reduced first so realloc copies only the kept elements; sz=2000,
            // nrToRemove=1900 leaves a 100 slot array.
            sz -= nrToRemove;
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
        // Storage may be null after clear(true) or shrink, so allocate fresh instead of copying.
        if(data == null)
        {
            cap = capacity;
            data = new Object[capacity];
            return;
        }
        
        cap = capacity;
        Object[] new_data = new Object[capacity];
        // Only the first sz slots are copied; the rest of the new array starts as null.
        System.arraycopy(data, 0, new_data, 0, sz);
        this.data = new_data;
    }
    
    private void growTo(int size)
    {
        // Never shrinks; new slots past the old size are whatever the array holds, null for
        // freshly allocated storage.
        if(sz >= size) return;
        capacity(size);
        this.sz = size;
    }

    private void growTo(int size, T pad)
    {
        if(sz >= size) return;
        capacity(size);
        for(int i = this.sz; i < size; i++)
            this.data[i] = pad;
        this.sz = size;
    }
    
    private void swapData(int i, int j)
    {
        Object temp = data[i];
        data[i] = data[j];
        data[j] = temp;
    }
    
    /**
     * A simple stable insertion sort for all data elements. Out of order 
     * elements are moved back to their proper location by swapping 
     * adjacent elements, so it is fast when the vector is already 
     * nearly sorted.
     * 
     * @param comp the comparator to use
     */
    public void stableSort(Comparator<T> comp)
    {
        int i = 0;
        while(i < sz)
        {
            // Only a strictly greater neighbour is swapped, so equal elements keep their order;
            // stepping i back lets the moved element keep sinking.
            if(i != 0 && comp.compare(get_(i-1), get_(i)) > 0)//Correct order violation
            {
                swapData(i, i-1);
                i--;
            }
            else
                i++;
        }
    }
    
    private void selectionSort(int start, int elements, Comparator<T> comp)
    {
        for(int i = 0; i < elements-1; i++)
        {
            int best_i = i;
            //Figure out which gets inserted in here
            for(int j = i+1; j < elements; j++)
                if (comp.compare(get_(start+j), get_(start+best_i)) < 0)
                    best_i = j;
            //Move it back
            if(i != best_i)
                swapData(start+i, start+best_i);
        }
    }
    
    /**
     * Here elements is a count starting at start, not an end index.
     */
    private void sort(int start, int elements, Comparator<T> comp)
    {
        // Ranges of 15 or fewer elements go to selection sort, which also ends the recursion.
        if(elements > 15)
        {
            //1. Pick a pivot
            T pivot = get_(start+elements/2);
            //2. Divide Up
            int i = -1, j = elements;
            
            while(true)
            {
                i++;
                // Both scans stop on elements equal to the pivot, and the pivot itself is in the
                // range, so neither index runs outside [start, start+elements) on the first pass.
                while(comp.compare(get_(start+i), pivot) < 0)
                    i++;
                j--;
                while(comp.compare(pivot, get_(start+j)) < 0 )
                    j--;
                if(i >= j)
                    break;
                else
                    swapData(start+i, start+j);
            }
            // After the break, every element before i compares no greater than the pivot and every
            // element from i on compares no less, so the two halves are sorted independently.
            sort(start, i, comp);
            sort(start+i, elements-i, comp);
        }
        else
            selectionSort(start, elements, comp);
    }
    
}
