package jeus.security.util;

import jeus.security.acl.Resource;

/**
 * A simple set hashtable implementation for Resource objects
 * @see jeus.security.acl.Resource
 */
public class ResourceHashSet
{
	/**
	 * A private inner class to identify the elements of this set.
	 */
	private class Element
	{
		public Element 	next;
		public Resource key;
		public int	hash;

		public Element(Element next_p, Resource key_p, int hash_p)
		{
			next = next_p;
			key = key_p;
			hash = hash_p;
		}
	}

	private int lists_length;
	private Element lists[];
	private Object syncs[];
	private int size = 0;

	/**
	 * Creates a new instance of ResourceHashSet class with specified number
	 * of hash buckets. The buckets share a fixed pool of 100 locks.
	 * @param lists_length_p - the number of hash buckets of this set
	 */
	public ResourceHashSet(int lists_length_p)
	{
		lists_length = lists_length_p;
		lists = new Element[lists_length];
		for (int i = 0; i < lists_length; i++)
		{
			lists[i] = null;
		}

		// All buckets share a fixed pool of 100 locks, and bucket i uses lock i % 100. So buckets
		// 5, 105 and 205 share one lock, and with fewer than 100 buckets only the first
		// lists_length locks are ever used.
		syncs = new Object[100];
		for (int i = 0; i < 100; i++)
		{
			syncs[i] = new Object();
		}
	}
	
	/**
	 * Adds a new element into this set.
	 * @param key - the key identifing the new element
	 * @return true if the element is added successfully; false, otherwise
	 */
	public final boolean add(Resource key)
	{
		// A null key throws NullPointerException here. A lists_length of zero makes the modulo
		// below throw ArithmeticException.
		int hash = key.hashCode();
		// Masking the sign bit keeps the index non-negative. A hash of -7 gives 2147483641, which
		// is bucket 1 of 10.
		int index = (hash & 0x7FFFFFFF) % lists_length;

		// Every operation on a bucket must take this same lock, index % 100, so that two threads
		// never edit one chain at once.
		synchronized (syncs[index % 100])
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
			synchronized (syncs) { size++; }
		}

		return true;
	}

	/**
	 * Removes an element from this set.
	 * @param key - the key identifing the element
	 * @return true if the element is removed successfully, false, otherwise
	 */
	public final boolean remove(Resource key)
	{
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % lists_length;

		synchronized (syncs[index % 100])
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
					synchronized (syncs) { size--; }
					
					return true;
				}
				previous = current;
				current = current.next;
			}
		}
		return false;
	}

	/**
	 * Decides whether this set has specified key object or not.
	 * @param key - the key identifing the searchable element
	 * @return true if this set contains the key objecet, false, otherwise
	 */
	public final boolean contains(Resource key)
	{
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % lists_length;

		synchronized (syncs[index % 100])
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
	 * Removes every element in this set.
	 */
	public final void clear()
	{
		for (int index = 0; index < lists_length; index++)
		{
			// Each bucket is emptied under its shared lock, one at a time, so the clear as a whole
			// is not atomic.
			synchronized (syncs[index % 100])
			{
				lists[index] = null;
			}
		}
		synchronized (syncs) { size = 0; }
	}

	/**
	 * Gets all the elements of this set as an array of Resource
	 * @return all the elements of this set as an array of Resource
	 */
	public final Resource[] elements()
	{
		// The array is sized from size before the walk. The counter < elements.length test keeps
		// the walk inside it, and a shorter result is trimmed below.
		Resource[] elements = new Resource[size];

		int counter = 0;
		for (int index = 0; index < lists_length; index++)
		{
			synchronized (syncs[index % 100])
			{
				for (Element current = lists[index]; current != null && counter < elements.length; current = current.next)
				{
					elements[counter++] = current.key;
				}
			}
		}

		if (counter < elements.length)
		{
			Resource[] tmp = new Resource[counter];
			System.arraycopy(elements, 0, tmp, 0, counter);

			return tmp;
		}

		return elements;
	}

	/**
	 * Gets the size of this set.
	 * @return the size of this set.
	 */
	public final int size()
	{
		return size;
	}
}
