package jeus.security.util;

import java.util.NoSuchElementException;

/**
 * A simple growable array of objects with index-based access. Elements can be
 * added and removed at any position, and the last element can be taken off
 * the vector in a single operation.
 */
public class ObjectVector implements java.io.Serializable
{
	/**
	 * Internal variables.
	 */
	private int elementCount;
	/**
	 * Slots 0 to elementCount - 1 hold the elements. The array length is the capacity and never
	 * drops below elementCount.
	 */
	private Object elementData[];

	/**
	 * Creates a new instance of ObjectVector class with default capacity.
	 */
	public ObjectVector()
	{
		// A default vector has room for 10 elements before it first grows.
		this(10);
	}

	/**
	 * Creates a new instance of ObjectVector class with specified capacity.
	 * @param cap - the capacity of the vector
	 */
	public ObjectVector(int cap)
	{
		elementData = new Object[cap];
	}

	/**
	 * Increases the capacity of this vector, if necessary, to ensure
	 * that it can hold at least the number of components specified by
	 * the minimum capacity argument.
	 * @param cap - increase capacity with given capacity
	 */
	private void increaseCapacity(int cap)
	{
		// Grows to exactly cap rather than doubling, so a request for 15 on a 10-slot array gives
		// 15 slots. Smaller requests change nothing.
		if (cap > elementData.length)
		{
			Object oldElementData[] = elementData;
			elementData = new Object[cap];
			System.arraycopy(oldElementData, 0, elementData, 0, oldElementData.length);
		}
	}

	/**
	 * Doubles the capacity of this vector.
	 */
	private void doubleCapacity()
	{
		Object oldElementData[] = elementData;
		// Starting from the default capacity, the array grows to 10, 20, 40 and so on.
		elementData = new Object[Math.max(elementData.length * 2, 1)];
		System.arraycopy(oldElementData, 0, elementData, 0, oldElementData.length);
	}

	/**
	 * Adds the specified element at the end of this vector.
	 * @param element - the element that is going to be added
	 * @return the index to which the element has added
	 */
	public final int add(Object element)
	{
		// pos takes the count from before the increment. With 3 elements the new one goes to slot
		// 3, the count becomes 4, and 3 is returned.
		int pos = elementCount++;
		// The count is already raised here, so the 11th add to a default vector doubles the array
		// to 20.
		if (elementCount > elementData.length)
		{
			doubleCapacity();
		}
		elementData[pos] = element;
		return pos;
	}

	/**
	 * Adds the specified element to the specified index.
	 * @param pos - the index where the element is going to be added
	 * @param element - the element to be added
	 */
	public final void add(int pos, Object element)
	{
		// pos equal to elementCount is allowed and appends the element at the end.
		if (pos < 0 || pos > elementCount)
		{
			throw new ArrayIndexOutOfBoundsException("Invalid index value");
		}
		elementCount++;
		if (elementCount > elementData.length)
		{
			doubleCapacity();
		}
		if (pos < elementCount)
		{
			// Opens slot pos by shifting the tail right. Inserting at 2 into 4 elements moves
			// slots 2..3 to 3..4, a length of 5 - 2 - 1 = 2.
			System.arraycopy(elementData, pos, elementData, (pos + 1),
					(elementCount - pos - 1));
		}
		elementData[pos] = element;
	}

	/**
	 * Removes an element from specified index.
	 * @param pos - the index from which the element is going to remove
	 * @return the removed element
	 */
	public final Object remove(int pos)
	{
		if (pos < 0 || pos >= elementCount)
		{
			throw new ArrayIndexOutOfBoundsException("Invalid index value");
		}
		// The count is decremented before the test, so it already excludes the removed element.
		// Removing slot 1 of 5 copies slots 2..4 down to 1..3.
		if (pos < --elementCount)
		{
			System.arraycopy(elementData, pos + 1, elementData, pos,
					elementCount - pos);
		}
		Object removed = elementData[elementCount];
		// Clears the freed slot so the vector no longer holds that reference.
		elementData[elementCount] = null;
		return removed;
	}

	/**
	 * Gets the first element in this vector.
	 * @return the first element of this vector
	 */
	public final Object firstElement()
	{
		if (elementCount == 0)
		{
			throw new NoSuchElementException();
		}
		return elementData[0];
	}

	/**
	 * Gets the last element in this vector.
	 * @return the last element of this vector
	 */
	public Object lastElement()
	{
		if (elementCount == 0)
		{
			throw new NoSuchElementException();
		}
		return elementData[elementCount - 1];
	}

	/**
	 * Removes the last element in this vector.
	 * @return the last element of this vector
	 */
	public final Object removeLast()
	{
		Object removed = elementData[--elementCount];
		elementData[elementCount] = null;
		return removed;
	}

	/**
	 * Increases the capacity of this vector with given capacity, if
	 * necessary, to ensure that it can hold at least the number of
	 * components specified by the minimum capacity argument.
	 * @param cap  the desired minimum capacity
	 */
	public final void ensureCapacity(int cap)
	{
		if (cap > elementData.length)
		{
			increaseCapacity(cap);
		}
	}

	/**
	 * Clears all the elements in this vector. The capacity still remains
	 * the same as before.
	 */
	public final void clear()
	{
		elementCount = 0;
	}

	/**
	 * Gets the number of elements in this vector.
	 * @return the number of elements in this vector
	 */
	public final int size()
	{
		return elementCount;
	}

	/**
	 * Sets the size of the vector with new size parameter.
	 * @param new_size - the new number of elements
	 */
	public final void setSize(int new_size)
	{
		if (new_size > elementData.length)
		{
			increaseCapacity(new_size);
		}
		else if (new_size < elementCount)
		{
			// Slots dropped by shrinking are set to null so they no longer hold references.
			for (int i = new_size; i < elementCount; i++)
			{
				elementData[i] = null;
			}
		}
		elementCount = new_size;
	}

	/**
	 * Gets an element from a specified index.
	 * @param pos - the index from which the element is going to get.
	 * @return the element at given index
	 */
	public final Object get(int pos)
	{
		// A negative pos passes this test but still throws ArrayIndexOutOfBoundsException from the
		// array access.
		if (pos < elementCount)
		{
			return elementData[pos];
		}
		throw new ArrayIndexOutOfBoundsException("Invalid index value");
	}

	/**
	 * Sets an element at index in the vector
	 * @param pos - the index where the element is to set.
	 * @param element the element to be set
	 */
	public final void set(int pos, Object element)
	{
		// Same rule as get: pos must be below the current size.
		if (pos < elementCount)
		{
			elementData[pos] = element;
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException("Invalid index value");
		}
	}

	/**
	 * Gets the elements of this vector in an array of object type. The size of
	 * the returned array is equal to this vector's size.
	 * @return the elements of this vector in an array type
	 */
	public final Object[] toArray()
	{
		// The result is a new array of exactly elementCount slots, so changing it leaves the
		// vector's array untouched.
		Object array[] = new Object[elementCount];
		System.arraycopy(elementData, 0, array, 0, elementCount);
		return array;
	}

	/**
	 * Duplicates this vector and returns the duplication.
	 * @return the duplication of this vector
	 */
	public final ObjectVector duplicate()
	{
		// The copy keeps this vector's capacity and copies only the live slots. The element
		// objects are shared, not copied.
		ObjectVector dupe = new ObjectVector(elementData.length);
		System.arraycopy(elementData, 0, dupe.elementData, 0, elementCount);
		dupe.elementCount = elementCount;
		return dupe;
	}

	/**
	 * Returns a copy of this vector. The copy has its own internal array, but
	 * the element objects themselves are shared with this vector.
	 * @return a new instance of ObjectVector class that is the duplication of
	 * 		   this one
	 */
	public final Object clone()
	{
		return duplicate();
	}
}
