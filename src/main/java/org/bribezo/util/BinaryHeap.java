package org.bribezo.util;

import java.util.Comparator;

/**
 * A binary min-heap of non-negative int elements (variable indices), ordered by the given
 * comparator: {@link #removeMin()} returns an element that compares smallest. Each element
 * may be in the heap at most once.
 */
public class BinaryHeap
{
    private Comparator<Integer> comp;
    /**
     * The heap itself, and for each element its position in the heap or -1 if it is not in it.
     */
    private IntVector heap = new IntVector();
    private IntVector indices = new IntVector();

    /**
     * Creates an empty heap
     * @param comp the order of the elements
     */
    public BinaryHeap(Comparator<Integer> comp)
    {
        this.comp = comp;
    }

    /**
     * Gets the number of elements in the heap
     * @return the number of elements in the heap
     */
    public int size()
    {
        return heap.size();
    }

    /**
     * Returns {@code true} if the heap holds no element
     * @return {@code true} if the heap is empty, {@code false} otherwise
     */
    public boolean isEmpty()
    {
        return heap.size() == 0;
    }

    /**
     * Gets the element at the given position of the heap
     * @param i a position smaller than size
     * @return the element at that position
     */
    public int get(int i)
    {
        return heap.get(i);
    }

    /**
     * Returns whether the element is in the heap
     * @param n the element
     * @return {@code true} if n is in the heap, {@code false} otherwise
     */
    public boolean inHeap(int n)
    {
        // An element beyond the indices vector has never been inserted, so it counts as absent.
        return n < indices.size() && indices.get(n) >= 0;
    }

    /**
     * Inserts an element that is not in the heap
     * @param n the element to insert
     */
    public void insert(int n)
    {
        // indices must reach n before its position is written, since set asserts that the index is
        // in range.
        reserve(n);
        assert !inHeap(n);
        indices.set(n, heap.size());
        heap.push(n);
        percolateUp(heap.size() - 1);
    }

    /**
     * Restores the order after the key of an element in the heap moved towards the top
     * @param n the element whose key changed
     */
    public void decrease(int n)
    {
        assert inHeap(n);
        // Only moves the element up, so call it only after n compares no larger than before.
        percolateUp(indices.get(n));
    }

    /**
     * Removes and returns the smallest element
     * @return the smallest element
     */
    public int removeMin()
    {
        // The heap must not be empty.
        int x = heap.get(0);
        int last = heap.get(heap.size() - 1);
        heap.set(0, last);
        // When x is the only element, last equals x, so the next line must come after this one to
        // leave x marked absent.
        indices.set(last, 0);
        indices.set(x, -1);
        heap.shrink(1);
        if(heap.size() > 1)
            percolateDown(0);
        return x;
    }

    /**
     * Empties the heap, then fills it with exactly the given elements
     * @param ns the elements, each at most once
     */
    public void build(IntVector ns)
    {
        // Positions of the old elements are reset first, so elements not in ns read as absent.
        for(int i = 0; i < heap.size(); i++)
            indices.set(heap.get(i), -1);
        heap.clear();
        for(int i = 0; i < ns.size(); i++)
        {
            int n = ns.get(i);
            reserve(n);
            indices.set(n, i);
            heap.push(n);
        }
        // Sifts down every parent from the last one up, e.g. positions 2, 1, 0 for seven elements.
        // Leaves need no sifting.
        for(int i = heap.size() / 2 - 1; i >= 0; i--)
            percolateDown(i);
    }

    private void reserve(int n)
    {
        while(indices.size() <= n)
            indices.push(-1);
    }

    /**
     * x is held aside while larger parents move down, and is placed once at its final position.
     */
    private void percolateUp(int i)
    {
        int x = heap.get(i);
        while(i > 0)
        {
            // The children of i are 2i+1 and 2i+2, so position 5 has parent 2.
            int parent = (i - 1) >> 1;
            // Ties stop the climb, so equal elements are not swapped.
            if(comp.compare(x, heap.get(parent)) >= 0)
                break;
            place(heap.get(parent), i);
            i = parent;
        }
        place(x, i);
    }

    private void percolateDown(int i)
    {
        int x = heap.get(i);
        while(2 * i + 1 < heap.size())
        {
            int child = 2 * i + 1;
            // Takes the smaller child, so the element moved up is no larger than its new sibling.
            if(child + 1 < heap.size() && comp.compare(heap.get(child + 1), heap.get(child)) < 0)
                child++;
            if(comp.compare(heap.get(child), x) >= 0)
                break;
            place(heap.get(child), i);
            i = child;
        }
        place(x, i);
    }

    private void place(int n, int i)
    {
        heap.set(i, n);
        indices.set(n, i);
    }
}
