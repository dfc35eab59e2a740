package jeus.security.util;

/**
 * A specific implementation of a hashtable. The key is any object and the
 * entity is PrincipalHashSet class.
 * @see jeus.security.util.PrincipalHashSet
 */
public class PrincipalHashSetHashtable
{
	/**
	 * A private inner class that actually represents the single element of
	 * this hashtable
	 */
	private class Element
	{
		public Element        next;
		public Object	      key;
		public PrincipalHashSet value;
		public int 	      hash;

		public Element(Element next_p, Object key_p, PrincipalHashSet value_p, int hash_p)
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
	private volatile int size = 0;
	
	/**
	 * Creates a new instance of PrincipalHashSetHashtable with specified
	 * number of hash buckets
	 * @param lists_length_p - the number of hash buckets of the hashtable
	 */
	public PrincipalHashSetHashtable(int lists_length_p)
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
	 * Puts a (key, entity) par to the hashtable
	 * @param key_p - the key of the pair
	 * @param value_p - the entity of the pair
	 * @return the element replaced
	 */
	public final PrincipalHashSet put(Object key_p, PrincipalHashSet value_p)
	{
		// A null key throws NullPointerException here. A lists_length of zero makes the modulo
		// below throw ArithmeticException.
		int hash_p = key_p.hashCode();
		// Masking the sign bit keeps the index non-negative. A hash of -7 maps to 2147483641,
		// which is bucket 1 of 10.
		int index = (hash_p & 0x7FFFFFFF) % lists_length;

		PrincipalHashSet replaced = null;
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
			// A new key returns null, which is also what the caller sees when a stored null value
			// was replaced.
			synchronized (this)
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
	 * Removes a (key, entity) pair from the hashtable.
	 * @param key_p - the key of the pair
	 * @return the removed element, null if the is no such element
	 */
	public final PrincipalHashSet remove(Object key_p)
	{
		int hash_p = key_p.hashCode();
		int index = (hash_p & 0x7FFFFFFF) % lists_length;
		// Stays null when no element matches the key.
		PrincipalHashSet removed = null;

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
					synchronized (this)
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
	 * Gets an entitiy specified by given key.
	 * @param key_p - the key identifying the element
	 * @return the elemnt specified by the given key, null is there is nothing
	 */
	public final PrincipalHashSet get(Object key_p)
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
	 * Decides whether a specified object is in the hashtable.
	 * @param key_p - the key of the pair
	 * @return true if the object is found in this hashtable, false otherwise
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
	 * Removes every single element in this hashtable.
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
				synchronized (this)
				{
					size -= removed;
				}
			}
		}
	}

	/**
	 * Gets all the elements of this hashtable in an array of PrincipalHashSet
	 * @return an array of elements of this hashtable
	 */
	public final PrincipalHashSet[] elements()
	{
		// The array is sized from size before the walk. The counter < elements.length test keeps the walk
		// inside it if entries are added in the meantime, and a shorter result is trimmed below.
		PrincipalHashSet[] elements = new PrincipalHashSet[size];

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
			PrincipalHashSet[] zeros = new PrincipalHashSet[counter];
			System.arraycopy(elements, 0, zeros, 0, counter);

			return zeros;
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
