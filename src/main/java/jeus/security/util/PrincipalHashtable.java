package jeus.security.util;

import jeus.security.PrincipalImpl;

/**
 * A specific implementation of a hashtable. The key is <code>Object</code> and
 * the value is <code>PrincipalImpl</code> type.
 * @see jeus.security.PrincipalImpl
 */
public class PrincipalHashtable
{
	/**
	 * A private inner class that is representing the single element in this
	 * hashtable.
	 */
	private class Element
	{
		public Element       next;
		public Object 	     key;
		public PrincipalImpl value;
		public int 	     hash;

		public Element(Element next_p, Object key_p, PrincipalImpl value_p, int hash_p)
		{
			next = next_p;
			key = key_p;
			value = value_p;
			hash = hash_p;
		}
	}

	private int lists_length;
	private Element lists[];
	/**
	 * Each bucket has its own lock object, so callers working on different buckets do not block
	 * each other.
	 */
	private Object syncs[];
	private int size = 0;
	private final Object sizeSync = new Object();
	
	/**
	 * Creates a new instance of PrincipalHashtable class with specified number
	 * of hash buckets.
	 * @param lists_length_p - the number of hash buckets of the hashtable
	 */
	public PrincipalHashtable(int lists_length_p)
	{
		lists_length = lists_length_p;
		lists = new Element[lists_length];
		syncs = new Object[lists_length];
		for (int i = 0; i < lists_length; i++)
		{
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	/**
	 * Puts the specified (key, value) pair in this hashtable.
	 * @param key_p - the key of the (key, value) pair
	 * @param value_p - the value of the (kay, value) pair
	 * @return the replaced value, or null if there was none
	 */
	public final PrincipalImpl put(Object key_p, PrincipalImpl value_p)
	{
		// A null key throws NullPointerException here. A lists_length of zero makes the modulo
		// below throw ArithmeticException.
		int hash_p = key_p.hashCode();
		// Masking the sign bit keeps the index non-negative. A hash of -1 becomes 2147483647,
		// which is bucket 7 of 10.
		int index = (hash_p & 0x7FFFFFFF) % lists_length;

		PrincipalImpl replaced = null;
		synchronized (syncs[index])
		{
			Element current;
			for (current = lists[index]; current != null; current = current.next)
			{
				if (hash_p == current.hash && key_p.equals(current.key))
				{
					// An existing key keeps its element and only the value is swapped, so size
					// does not change. The old value is returned.
					replaced = current.value;
					current.value = value_p;

					return replaced;
				}
			}
			// A new key returns null, the same result a caller gets when a stored null value is
			// replaced.
			synchronized (sizeSync)
			{
				size++;
			}
			Element next = lists[index];
			// New elements are linked in at the head of the chain.
			Element e = new Element(next, key_p, value_p, hash_p);
			lists[index] = e;
		}

		return replaced;
	}

	/**
	 * Removes an element specified by its key form this hashtable.
	 * @param key_p - the key of the element
	 * @return the removed element
	 */
	public final PrincipalImpl remove(Object key_p)
	{
		int hash_p = key_p.hashCode();
		int index = (hash_p & 0x7FFFFFFF) % lists_length;
		// Stays null when no element matches the key.
		PrincipalImpl removed = null;

		synchronized (syncs[index])
		{
			Element current = lists[index];
			Element previous = null;
			while (current != null)
			{
				if (hash_p == current.hash && key_p.equals(current.key))
				{
					removed = current.value;
					if (previous != null)
					{
						previous.next = current.next;
					}
					else
					{
						// Removing the first element makes its successor the bucket's head.
						lists[index] = current.next;
					}
					synchronized (sizeSync)
					{
						size--;
					}
				}
				previous = current;
				current = current.next;
			}
		}

		return removed;
	}

	/**
	 * Gets the element specified by its key. 
	 * @param key_p - the key of the element
	 * @return the element specified by the given key
	 */
	public final PrincipalImpl get(Object key_p)
	{
		int hash_p = key_p.hashCode();
		int index = (hash_p & 0x7FFFFFFF) % lists_length;
		synchronized (syncs[index])
		{
			for (Element current = lists[index]; current != null; current = current.next)
			{
				if (hash_p == current.hash && key_p.equals(current.key))
				{
					// A stored null value returns null just like a missing key. Use containsKey to
					// tell the two apart.
					return current.value;
				}
			}
		}
		return null;
	}

	/**
	 * Decides whether specified element is in the hashtable or not
	 * @param key_p - the key of the element
	 * @return true if the element is in the hashtable; false, otherwise
	 */
	public final boolean containsKey(Object key_p)
	{
		int hash_p = key_p.hashCode();
		int index = (hash_p & 0x7FFFFFFF) % lists_length;

		synchronized (syncs[index])
		{
			for (Element current = lists[index]; current != null; current = current.next)
			{
				if (hash_p == current.hash && key_p.equals(current.key))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes all elements in this hashtable
	 */
	public final void clear()
	{
		for (int index = 0; index < lists_length; index++)
		{
			synchronized (syncs[index])
			{
				int removed = 0;
				for (Element current = lists[index]; current != null; current = current.next)
				{
					removed++;
				}
				lists[index] = null;
				synchronized (sizeSync)
				{
					size -= removed;
				}
			}
		}
	}

	/**
	 * Gets all the elements of this hashtable as an array of PrincipalImpl
	 * @return the elements of this hashtable
	 */
	public final PrincipalImpl[] elements()
	{
		// The array is sized from size before the walk. The counter < elements.length test keeps
		// the walk inside it, and a shorter result is trimmed below.
		PrincipalImpl[] elements = new PrincipalImpl[size];

		int counter = 0;
		for (int index = 0; index < lists_length; index++)
		{
			synchronized (syncs[index])
			{
				for (Element current = lists[index]; current != null && counter < elements.length; current = current.next)
				{
					elements[counter++] = current.value;
				}
			}
		}

		if (counter < elements.length)
		{
			PrincipalImpl[] tmp = new PrincipalImpl[counter];
			System.arraycopy(elements, 0, tmp, 0, counter);

			return tmp;
		}

		return elements;
	}

	/**
	 * Gets the size of this hashtable.
	 * @return the size of this hashtable
	 */
	public final int size()
	{
		return size;
	}
}
