/*
 * Holds an ordered, growable list of Strings in an array with no synchronization. elementCount
 * marks how many leading slots of elementData are live. Adds double the array when the count
 * outgrows it, while ensureCapacity and setSize grow it to exactly the length asked for. Removals
 * shift later elements left and null the vacated tail slot.
 */
package jeus.security.util;

import java.util.NoSuchElementException;

public class StringVector {
	private int elementCount;
	/**
	 * Only indices below elementCount hold live values; slots at or past it are spare capacity.
	 */
	private String elementData[];

	/**
	 * Starts with room for 10 strings.
	 */
	public StringVector() {
		this(10);
	}

	public StringVector(int initialCapacity) {
		elementData = new String[initialCapacity];
	}

	/**
	 * Grows to exactly minimumCapacity, not to a multiple, and copies every old slot across.
	 */
	private final void increaseCapacity(int minimumCapacity) {
		if (minimumCapacity > elementData.length) {
			String oldData[] = elementData;
			int newCapacity = minimumCapacity;
			elementData = new String[newCapacity];
			System.arraycopy(oldData, 0, elementData, 0, oldData.length);
		}
	}

	private final void doubleCapacity() {
		String oldData[] = elementData;
		// A 10-slot array becomes 20 slots, and the old contents are copied to the front.
		int newCapacity = (elementData.length * 2);
		elementData = new String[newCapacity];
		System.arraycopy(oldData, 0, elementData, 0, oldData.length);
	}

	public final int add(String obj) {
		// The index is taken before the increment, so the return value is the slot just filled.
		// With 10 items in 10 slots, the count becomes 11, the array doubles to 20, and the string
		// lands at index 10.
		final int index = elementCount++;
		if (elementCount > elementData.length) {
			doubleCapacity();
		}
		elementData[index] = obj;
		return index;
	}

	public final void add(int index, String obj) {
		// An index equal to elementCount is allowed and appends at the end.
		if (index < 0 || index > elementCount) {
	        throw new ArrayIndexOutOfBoundsException("Invalid index value");
	    }

		elementCount++;
		if (elementCount > elementData.length) {
			doubleCapacity();
		}
		if (index < elementCount) {
			// Moves the tail one slot right. For [a,b,c], inserting at 1 raises the count to 4 and
			// copies 2 elements from index 1 to index 2; then x fills index 1, giving [a,x,b,c].
			System.arraycopy(elementData, index, elementData, index + 1, elementCount - index - 1);
		}
		elementData[index] = obj;
	}

	public final String remove(int index) {
		if (index < 0 || index >= elementCount) {
	        throw new ArrayIndexOutOfBoundsException("Invalid index value");
	    }

		String obj = elementData[index];
		// The count drops first, so elementCount - index is the number of elements after the
		// removed one. For [a,b,c], remove(0) moves b and c left, and slot 2 is then nulled.
		if (index < --elementCount) {
			System.arraycopy(elementData, index + 1, elementData, index, elementCount - index);
		}
		elementData[elementCount] = null; 
		return obj;
	}

	public final String firstElement() {
		if (elementCount == 0) {
			throw new NoSuchElementException();
		}
		return elementData[0];
	}

	public final String lastElement() {
		if (elementCount == 0) {
			throw new NoSuchElementException();
		}
		return elementData[elementCount - 1];
	}

	/**
	 * Decrements the count first, then returns and clears the slot at the new count.
	 */
	public final String removeLast() {
		String obj = elementData[--elementCount];
		elementData[elementCount] = null; 
		return obj;
	}

	public final void ensureCapacity(int minimumCapacity) {
		if (minimumCapacity > elementData.length) {
			increaseCapacity(minimumCapacity);
		}
	}

	/**
	 * Resets only the count; the array keeps its current length.
	 */
	public final void clear() {
		elementCount = 0;
	}

	public final int size() {
		return elementCount;
	}

	public final void setSize(int newSize) {
		if (newSize > elementData.length) {
			increaseCapacity(newSize);
		} else if (newSize < elementCount) {
			// Shrinking nulls the dropped slots, so they no longer hold references to their
			// strings.
			for (int i = newSize; i < elementCount; i++) {
				elementData[i] = null;
			}
		}
		elementCount = newSize;
	}

	public final String get(int index) {
		// Only the upper bound is checked here; a negative index makes the array access itself
		// throw ArrayIndexOutOfBoundsException.
		if (index < elementCount) {
			return elementData[index];
		}
		throw new ArrayIndexOutOfBoundsException("Invalid index value");
	}

	public final void set(int index, String obj) {
		if (index < elementCount) {
			elementData[index] = obj;
			return;
		}
		throw new ArrayIndexOutOfBoundsException("Invalid index value");
	}

	public final String[] toArray() {
		String[] array = new String[elementCount];
		System.arraycopy(elementData, 0, array, 0, elementCount);
		return array;
	}

	public final StringVector duplicate() {
		// The copy gets the same array length, but only the first elementCount slots are copied
		// into it.
		StringVector newObj = new StringVector(elementData.length);

		System.arraycopy(elementData, 0, newObj.elementData, 0, elementCount);
		newObj.elementCount = elementCount;
		return newObj;
	}

	public final Object clone() {
		return duplicate();
	}
}
