/*
 * Hash map split into degree buckets, each a singly linked chain with its own lock object, so
 * threads working on different buckets do not block each other. A key goes to bucket (hashCode &
 * 0x7FFFFFFF) % degree, and lookups compare the cached hash before calling equals. The shared size
 * counter is updated under the lock of the syncs array itself. Null keys throw
 * NullPointerException, while null values can be stored, so get returning null does not tell a
 * missing key from a null value.
 */
package jeus.util;

public class SimpleHashtable
{
	public static final class Element
	{
		public Element next;
		public Object key;
		public Object value;
		public int hash;
		public Element(Element next, Object key, Object value, int hash)
		{
			this.next = next;
			this.key = key;
			this.value = value;
			this.hash = hash;
		}
	}

	/**
	 * Bucket count. It must be positive: zero makes every index computation divide by zero, and a
	 * negative value fails array creation.
	 */
	protected int degree;
	protected Element[] lists;
	/**
	 * One lock per bucket, while the array object itself guards size.
	 */
	protected Object[] syncs;
	protected int size = 0;

	public SimpleHashtable(int degree)
	{
		this.degree = degree;
		lists = new Element[degree];
		syncs = new Object[degree];
		for (int i = 0; i < degree; i++)
		{
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	public final Object put(Object obj, Object value)
	{
		int hash = obj.hashCode();
		// Masking the sign bit keeps the index non-negative. For example, a hash of -7 with degree
		// 16 gives -7 & 0x7FFFFFFF = 2147483641, and 2147483641 % 16 = 9.
		int index = (hash & 0x7FFFFFFF) % degree;
		synchronized (syncs[index])
		{
			Element curr = lists[index];
			// An existing key has its value replaced and the old value returned, and size does not
			// change.
			while (curr != null)
			{
				if ((hash == curr.hash) && (obj.equals(curr.key)))
				{
					Object old = curr.value;
					curr.value = value;
					return old;
				}
				curr = curr.next;
			}
			// New entries go at the head of the chain, and null is returned to mark an insertion.
			Element e = new Element(lists[index], obj, value, hash);
			lists[index] = e;
			synchronized (syncs)
			{
				size++;
			}
			return null;
		}
	}

	/**
	 * Unlinks the entry matching the key and returns its value, or null when the key is absent.
	 */
	public final Object remove(Object obj)
	{
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF) % degree;
		synchronized (syncs[index])
		{
			Element curr = lists[index];
			Element prev = null;
			Object old = null;

			while (curr != null)
			{
				if ((hash == curr.hash) && (obj.equals(curr.key)))
				{
					old = curr.value;
					if (prev != null)
						prev.next = curr.next;
					else
						lists[index] = curr.next;
					synchronized (syncs)
					{
						size--;
					}
				}
				prev = curr;
				curr = curr.next;
			}
			return old;
		}
	}

	public final Object get(Object obj)
	{
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF) % degree;
		synchronized (syncs[index])
		{
			Element curr = lists[index];
			while (curr != null)
			{
				if ((hash == curr.hash) && (obj.equals(curr.key)))
				{
					return curr.value;
				}
				curr = curr.next;
			}
			return null;
		}
	}

	/**
	 * Searches values, not keys, locking one bucket at a time in order. It calls obj.equals, so
	 * obj must be non-null once the table has entries.
	 */
	public final boolean contains(Object obj)
	{
		for (int index = 0; index < degree; index++)
		{
			synchronized (syncs[index])
			{
				Element curr = lists[index];
				while (curr != null)
				{
					if (obj.equals(curr.value))
					{
						return true;
					}
					curr = curr.next;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same bucket and match test as get, but reports presence, so it returns true for a
	 * key stored with a null value.
	 */
	public final boolean containsKey(Object obj)
	{
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF) % degree;
		synchronized (syncs[index])
		{
			Element curr = lists[index];
			while (curr != null)
			{
				if ((hash == curr.hash) && (obj.equals(curr.key)))
				{
					return true;
				}
				curr = curr.next;
			}
		}
		return false;
	}

	/**
	 * Drops every chain by clearing the bucket heads and setting size to zero.
	 */
	public final void removeAll()
	{
		for (int i = 0; i < degree; i++)
		{
			lists[i] = null;
		}
		size = 0;
	}

	/**
	 * Copies values bucket by bucket into an array sized from size. If the chains hold fewer
	 * entries than size, the result is trimmed to the number found, and any entries beyond size
	 * are left out.
	 */
	public final Object[] elements()
	{
		Object[] elements = new Object[size];
		int index = 0;
		for (int i = 0; i < degree; i++)
		{
			Element curr = lists[i];
			while (curr != null && index < size)
			{
				elements[index++] = curr.value;
				curr = curr.next;
			}
		}
		if (index < size)
		{
			Object[] newElements = new Object[index];
			System.arraycopy(elements, 0, newElements, 0, index);
			return newElements;
		}

		return elements;
	}

	public final int size()
	{
		return size;
	}
}
