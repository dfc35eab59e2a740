package jeus.security.util;

/**
 * This class is a specific implementation of a hashtable. The key of the
 * hashtable is a Java <code>Object</code> object and the value of the table 
 * is <code>ResourceHashSet</code> class.
 * @see jeus.security.util.ResourceHashSet
 */
public class ResourceHashSetHashtable
{
	/**
	 * A private inner class to identify the elements of this hashtable.
	 */
	private class Element
	{
		public Element        next;
		public Object	      key;
		public ResourceHashSet value;
		public int            hash;

		public Element(Element next_p, Object key_p, ResourceHashSet value_p, int hash_p)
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
	/**
	 * Guards updates of size, which are shared by all buckets.
	 */
	private final Object sizeSync = new Object();
	
	/**
	 * Creates a new instance of ResourceHashSetHashtable class with specified
	 * number of hash buckets.
	 * @param lists_length_p - the number of hash buckets of this hashtable.
	 */
	public ResourceHashSetHashtable(int lists_length_p)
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
	 * Puts the specified key, value pair into this hashtable. The possible
	 * overwritten value will be returned. 
	 * @param key_p - the key of the pair to be put into this hashtable
	 * @param value_p - the value of the pair
	 */
	public final ResourceHashSet put(Object key_p, ResourceHashSet value_p)
	{
		// A null key throws NullPointerException here. A lists_length of zero makes the modulo
		// below throw ArithmeticException.
		int hash_p = key_p.hashCode();
		// Masking the sign bit keeps the index non-negative. A hash of -100 becomes 2147483548,
		// which is bucket 8 of 10.
		int index = (hash_p & 0x7FFFFFFF) % lists_length;

		ResourceHashSet replaced = null;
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
			Element e = new Element(next, key_p, value_p, hash_p);
			// New elements are linked in at the head of the chain.
			lists[index] = e;
		}

		return replaced;
	}

	/**
	 * Removes the object that have the gien key object.
	 * @param key_p - the key of the object
	 * @return the removed object
	 */
	public final ResourceHashSet remove(Object key_p)
	{
		int hash_p = key_p.hashCode();
		int index = (hash_p & 0x7FFFFFFF) % lists_length;
		// Stays null when no element matches the key.
		ResourceHashSet removed = null;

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
	 * Gets the value specified by the key object
	 * @param key_p - the desired key object
	 * @return the value specified by the key object. Null, if there is no
	 * 	       element with the specified key object
	 */
	public final ResourceHashSet get(Object key_p)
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
	 * Gets the boolean value stating whether specified key object exists in
	 * this hashtable.
	 * @param key_p - the key object
	 * @return true if the element exists in this set; false, otherwise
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
	 * Gets the keys of this hashtable as String. The key objects must be 
	 * String type.
	 * @return all the keys of this hashtable as String type
	 */
	public final String[] keys()
	{
		// Every key must be a String, because any other key makes the cast below throw
		// ClassCastException. The array is sized from size before the walk and trimmed if fewer
		// keys turn up.
		String[] elements = new String[size];

		int counter = 0;
		for (int index = 0; index < lists_length; index++)
		{
			synchronized (syncs[index])
			{
				for (Element current = lists[index]; current != null && counter < elements.length; current = current.next)
				{
					elements[counter++] = (String)current.key;
				}
			}
		}

		if (counter < elements.length)
		{
			String[] key_array = new String[counter];
			System.arraycopy(elements, 0, key_array, 0, counter);

			return key_array;
		}

		return elements;
	}
	
	/**
	 * Removes every element in this hashtable.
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
	 * Gets all the elements of this hashtable in an array.
	 * @return the elemnts of this hashtable
	 */
	public final ResourceHashSet[] elements()
	{
		// The array is sized from size before the walk. The counter < elements.length test keeps
		// the walk inside it, and a shorter result is trimmed below.
		ResourceHashSet[] elements = new ResourceHashSet[size];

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
			ResourceHashSet[] tmp = new ResourceHashSet[counter];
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
