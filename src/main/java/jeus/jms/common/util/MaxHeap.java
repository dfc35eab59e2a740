/*
 * Array-backed binary max-heap of Comparable values: add sifts a value up past smaller parents,
 * and get() removes the largest, sifting the last element down. Slots run from 1 to n with slot 0
 * unused, so the children of slot i sit at 2i and 2i+1.
 */
package jeus.jms.common.util;

public class MaxHeap {
	private static final int initialSize = 100;

	private static final int increaseFactor = 2;

	private int size;

	private int n = 0;

	private Comparable[] heap;

	public MaxHeap() {
		heap = new Comparable[initialSize + 1];
		size = initialSize;
	}

	public MaxHeap(int size) {
		heap = new Comparable[size + 1];
		this.size = size;
	}

	public void add(Comparable obj) {
		// Grows before the array fills: with the default size 100, the add that finds n at 99
		// doubles size to 200.
		if (n + 1 == size)
			heapFull();

		int i = ++n;
		while (i != 1 && obj.compareTo(heap[i / 2]) > 0) {
			heap[i] = heap[i / 2];
			i /= 2;
		}

		heap[i] = obj;
	}

	public String toString() {
		String content = "\t[MaxHeap] n: " + n;
		for (int i = 0; i <= n; i++)
			content += (" {" + i + "}:" + heap[i]);
		return content;
	}

	public int size() {
		return n;
	}

	/**
	 * Reads by array position, not by rank; only index 0 is sure to hold the maximum.
	 */
	public Comparable get(int i) {
		return heap[i + 1];
	}

	public Comparable get() {
		if (n == 0)
			return null;
		if (n == 1) {
			n = 0;
			return heap[1];
		}

		Comparable x = heap[1];
		Comparable k = heap[n];

		n--;

		int i = 1, j = 2;
		while (j <= n) {
			if ((j < n) && (heap[j].compareTo(heap[j + 1]) < 0))
				j++;
			if (k.compareTo(heap[j]) >= 0)
				break;
			heap[i] = heap[j];
			i = j;
			j *= 2;
		}
		heap[i] = k;

		return x;
	}

	private void heapFull() {
		int new_size = size * increaseFactor;

		Comparable[] new_heap = new Comparable[new_size + 1];

		System.arraycopy(heap, 0, new_heap, 0, heap.length);

		heap = new_heap;
		size = new_size;
	}
}
