package jeus.security.util;

import jeus.security.PrincipalImpl;

/**
 * A simple set hashtable implementation for PrincipalImpl objects. 
 * @see jeus.security.PrincipalImpl
 */
public class PrincipalHashSet
{
	/**
	 * A private inner class that represents single element of hash table
	 */
	private class Element
	{
		public Element next;
		public PrincipalImpl  key;
		public int	      hash;

		public Element(Element next_p, PrincipalImpl key_p, int hash_p)
		{
			next = next_p;
			key = key_p;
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

	/**
	 * Creates a new instance of PrincipalHashSet class with specified number
	 * of hash buckets
	 * @param lists_length_p - the number of hash buckets of this set
	 */
	public PrincipalHashSet(int lists_length_p)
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
	 * Adds a new element into this set
	 * @param key - the key identifies the element
	 * @return true if the element is added successfully; false, otherwise
	 */
	public final boolean add(PrincipalImpl key)
	{
		// A null key throws NullPointerException here.
		int hash = key.hashCode();
		// Masking the sign bit keeps the index between 0 and lists_length - 1 even for negative
		// hash codes. For example, -7 becomes 2147483641, which is bucket 1 of 10. A lists_length
		// of zero makes this modulo throw ArithmeticException.
		int index = (hash & 0x7FFFFFFF) % lists_length;

		synchronized (syncs[index])
		{
			Element current;
			for (current = lists[index]; current != null; current = current.next)
			{
				// The cached hash is compared first, so equals runs only on elements that can
				// match.
				if (hash == current.hash && key.equals(current.key))
				{
					return false;
				}
			}

			// New elements are linked in at the head of the chain.
			Element next = lists[index];
			Element e = new Element(next, key, hash);
			lists[index] = e;
			synchronized (this)
			{
				size++;
			}
		}

		return true;
	}

	/**
	 * Removes an element from this set
	 * @param key - the key identifying the element
	 * @return true if the element is removed successfully; false, otherwise
	 */
	public final boolean remove(PrincipalImpl key)
	{
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % lists_length;
		synchronized (syncs[index])
		{
			Element previous = null;
			Element current = lists[index];
			while (current != null)
			{
				if (hash == current.hash && key.equals(current.key))
				{
					if (previous != null)
					{
						previous.next = current.next;
					}
					else
					{
						// Removing the first element makes its successor the bucket's head.
						lists[index] = current.next;
					}
					synchronized (this)
					{
						size--;
					}

					return true;
				}
				previous = current;
				current = current.next;
			}
		}
		return false;
	}

	/**
	 * Decides whether specified object is in the set or not
	 * @param key - the key identifying the element
	 * @return  true if the element exists in the set; false, otherwise
	 */
	public final boolean contains(PrincipalImpl key)
	{
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % lists_length;

		synchronized (syncs[index])
		{
			for (Element current = lists[index]; current != null; current = current.next)
			{
				if (hash == current.hash && key.equals(current.key))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes all elements of this set
	 */
	public final void clear()
	{
		for (int index = 0; index < lists_length; index++)
		{
			// Each bucket is emptied under its own lock, one at a time, so the clear as a whole is
			// not atomic.
			synchronized (syncs[index])
			{
				int removed = 0;
				for (Element current = lists[index]; current != null; current = current.next)
				{
					removed++;
				}
				lists[index] = null;
				synchronized (this)
				{
					size -= removed;
				}
			}
		}
	}

	/**
	 * Returns all the elemnts of this set as an array of PrincipalImpl
	 * @return all the elements of this set as PriciapalImpl elements
	 */
	public final PrincipalImpl[] elements()
	{
		// The array is sized from size before the walk. The counter < elements.length test keeps
		// the walk inside the array if elements are added in the meantime.
		PrincipalImpl[] elements = new PrincipalImpl[size];

		int counter = 0;
		for (int index = 0; index < lists_length; index++)
		{
			synchronized (syncs[index])
			{
				for (Element current = lists[index]; current != null && counter < elements.length; current = current.next)
				{
					elements[counter++] = current.key;
				}
			}
		}

		// If fewer elements turn up than size promised, a trimmed copy is returned.
		if (counter < elements.length)
		{
			PrincipalImpl[] tmp = new PrincipalImpl[counter];
			System.arraycopy(elements, 0, tmp, 0, counter);

			return tmp;
		}

		return elements;
	}

	/**
	 * Returns the size of this set
	 * @return the size of this set
	 */
	public final int size()
	{
		return size;
	}
}
