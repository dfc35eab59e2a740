package jeus.security.util;

import jeus.security.acl.Resource;

/**
 * A hashtable from any key object to a Resource, built from chained buckets with one lock object
 * per bucket. Keys need consistent hashCode and equals, and each key appears at most once.
 */
public class ResourceHashtable
{
	/**
	 * A private inner class that represents the single element of the hashtable
	 */
	private class Element
	{
		public Element 	next;
		public Object   key;
		public Resource value;
		public int      hash;

		public Element(Element next_p, Object key_p, Resource value_p, int hash_p)
		{
			next = next_p;
			key = key_p;
			value = value_p;
			hash = hash_p;
		}
	}

	private int lists_length;
	private Element lists[];
	private Object syncs[];
	private int size = 0;

	/**
	 * Creates a new instance of ResourceHashtable class with specified number
	 * of hash buckets
	 * 
	 * @param lists_length_p number of hash buckets in the hashtable
	 */
	public ResourceHashtable(int lists_length_p)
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
	 * Puts the specified (key, value) pair into the hashtable. If there is such
	 * an element with the same key that is overwritten (replaced), the replaced
	 * element will be returned.
	 * 
	 * @param key_p the key of the (key, value) pair
	 * @param value_p the value of the pair
	 * @return the replaced element
	 */
	public final Resource put(Object key_p, Resource value_p)
	{
		// A null key throws NullPointerException here. A lists_length of zero makes the modulo
		// below throw ArithmeticException.
		int hash_p = key_p.hashCode();
		// Masking the sign bit keeps the index non-negative. Integer.MIN_VALUE masks to 0 and
		// lands in bucket 0.
		int index = (hash_p & 0x7FFFFFFF) % lists_length;

		Resource replaced = null;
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
			synchronized (syncs)
			{
				size++;
			}
			Element next = lists[index];
			Element e = new Element(next, key_p, value_p, hash_p);
			// New elements are linked in at the head of the chain.
			lists[index] = e;
		}

		return replaced;
	}

	/**
	 * Removes an element from the hashtable specified by the key of the
	 * element.
	 * 
	 * @param key_p the key of the element to be removed
	 * @return the removed element if there is; null, otherwise
	 */
	public final Resource remove(Object key_p)
	{
		int hash_p = key_p.hashCode();
		int index = (hash_p & 0x7FFFFFFF) % lists_length;
		// Stays null when no element matches the key.
		Resource removed = null;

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
					synchronized (syncs)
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
	 * Gets the element specified by the key. If there is no such element, 
	 * returns null.
	 * 
	 * @param key_p the key to identify the element
	 * @return the element specified by the key
	 */
	public final Resource get(Object key_p)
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
	 * Gets the stored key object that equals the given key, or null if there
	 * is none.
	 * 
	 * @param key_p the key to look up
	 * @return the stored key instance
	 */
	public final synchronized Object getKey(Object key_p)
	{
		// Returns the instance held in the table rather than the argument, so callers can reuse
		// the stored key object. The method also holds this table's own monitor, so getKey calls
		// run one at a time. No other method takes that monitor.
		int hash_p = key_p.hashCode();
		int index = (hash_p & 0x7FFFFFFF) % lists_length;

		synchronized (syncs[index])
		{
			for (Element current = lists[index]; current != null; current = current.next)
			{
				if (hash_p == current.hash && key_p.equals(current.key))
				{
					return current.key;
				}
			}
		}

		return null;
	}

	/**
	 * Decides whether this hashtable contains the key or not.
	 * 
	 * @param key_p key to be searched in this hashtable
	 * @return true if the key found in this hashtable; otherwise false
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
	 * Removes all elements from the hashtable.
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
				synchronized (syncs)
				{
					size -= removed;
				}
			}
		}
	}

	/**
	 * Returns all the elements of the hashtable in an array of Resource.
	 * 
	 * @return all the elements of the hashtable
	 */
	public final Resource[] elements()
	{
		// The array is sized from size before the walk. The counter < elements.length test keeps
		// the walk inside it, and a shorter result is trimmed below.
		Resource[] elements = new Resource[size];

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
			Resource[] tmp = new Resource[counter];
			System.arraycopy(elements, 0, tmp, 0, counter);

			return tmp;
		}

		return elements;
	}

	/**
	 * Returns the size of this hashtable
	 * 
	 * @return the size of this hashtable
	 */
	public final int size()
	{
		return size;
	}
}
