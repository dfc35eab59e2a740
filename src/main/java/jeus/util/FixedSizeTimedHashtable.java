/*
 * The same fixed-bucket table with round-robin eviction as FixedSizeHashtable, plus an age per
 * entry. Each Element records when it was last put, returned by get or found by containsKey, and
 * an entry older than timeLimit milliseconds counts as gone. get and containsKey unlink an expired
 * entry they find, and elements skips expired entries without removing them. Expired entries still
 * count toward size until unlinked, so they can trigger evictions.
 */
package jeus.util;

public class FixedSizeTimedHashtable
{
	private int capacity;
	private Element lists[];
	private Object[] syncs;

	private int size=0;
	private int victimIndex=0;
	private int sizeLimit;
	private long timeLimit;

	public FixedSizeTimedHashtable(int capacity, long timeLimit)
	{
		sizeLimit = (int) (0.75 * capacity);
		this.capacity = capacity;
		this.timeLimit = timeLimit;
		lists = new Element[capacity];
		syncs = new Object[capacity];

		for(int i=0; i< capacity; i++)
		{
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	public final synchronized Object put(Object obj,Object value)
	{
		int hash = obj.hashCode();
		int index = (hash & 0x7fffffff)%capacity;
		Object old = null;

		// One clock reading serves both the replace path and the insert path.
		long currentTime = System.currentTimeMillis();

		synchronized(syncs[index])
		{
			for(Element curr=lists[index];curr != null;curr = curr.next)
			{
				if(hash == curr.hash && obj.equals(curr.key))
				{
					old = curr.value;
					curr.value=value;
					curr.time=currentTime;
					return old;
				}
			}

			// Unlike FixedSizeHashtable, the evicted value is not returned: put yields a value
			// only when it replaces an existing key.
			if(size>=sizeLimit && size>0)
			{
				// full: drop the head of the next non-empty bucket
				do{
					victimIndex++;
					victimIndex %= capacity;
				}while(lists[victimIndex]==null);

				lists[victimIndex]= lists[victimIndex].next;
			}
			else
				size++;

			Element e=new Element(lists[index],obj,value,currentTime,hash);
			lists[index]=e;
			return old;
		}
	}

	public final synchronized Object remove(Object obj)
	{
		int hash = obj.hashCode();
		int index = (hash & 0x7fffffff)%capacity;
		Object old = null;

		synchronized(syncs[index])
		{
			Element curr=lists[index];
			Element prev = null;
			while(curr != null)
			{
				if(hash == curr.hash && obj.equals(curr.key))
				{
					old=curr.value;

					if(prev!=null)
						prev.next=curr.next;
					else
						lists[index]=curr.next;

					size--;
				}

				prev = curr;
				curr = curr.next;
			}
		}

		return old;
	}

	public final synchronized Object get(Object obj)
	{
		int hash = obj.hashCode();
		int index = (hash & 0x7fffffff)%capacity;
		long currentTime = System.currentTimeMillis();

		synchronized(syncs[index])
		{
			Element curr=lists[index];
			Element prev = null;
			while(curr!=null)
			{
				if(hash==curr.hash && obj.equals(curr.key))
				{
					// Example with timeLimit 1000: an entry touched at t=0 is still returned at
					// t=1000 and its time moves to 1000, while at t=1001 it is unlinked and null
					// comes back.
					if(currentTime - curr.time > timeLimit)
					{
						if(prev!=null)
							prev.next=curr.next;
						else
							lists[index]=curr.next;

						curr = null;
						size--;

						return null;
					}
					// Each successful lookup restarts the entry's age, so an entry read often
					// enough never expires.
					curr.time = currentTime;
					return curr.value;
				}
				prev = curr;
				curr=curr.next;
			}
		}
		return null;
	}

	public final synchronized boolean containsKey(Object obj)
	{
		int hash = obj.hashCode();
		int index = (hash & 0x7fffffff)%capacity;
		long currentTime = System.currentTimeMillis();

		synchronized(syncs[index])
		{
			Element curr=lists[index];
			Element prev = null;
			while(curr != null)
			{
				if(hash==curr.hash && obj.equals(curr.key))
				{
					if(currentTime - curr.time > timeLimit)
					{
						if(prev!=null)
							prev.next=curr.next;
						else
							lists[index]=curr.next;

						curr = null;
						size--;

						return false;
					}
					else
					{
						curr.time = currentTime;
						return true;
					}
				}
				prev = curr;
				curr=curr.next;
			}
		}

		return false;
	}

	public final synchronized void clear()
	{
		for(int i=0;i<capacity;i++)
		{
			lists[i]=null;
			// clear also gives every bucket a new lock object.
			syncs[i]=new Object();
		}
		size=0;
	}

	public final synchronized Object[] elements()
	{
		Object elements[] = new Object[size];
		int index=0;
		long currentTime = System.currentTimeMillis();

		for(int i=0;i<capacity;i++)
		{
			Element curr=lists[i];
			while(curr!=null && index <size)
			{
				// Here the age must be strictly below timeLimit, so at exactly timeLimit an entry
				// is left out although get would still return it. Skipped entries leave index
				// below size, and the result is then trimmed.
				if(currentTime - curr.time < timeLimit)
				{
					elements[index]=curr.value;
					index++;
				}
				curr=curr.next;
			}
		}

		if(index < size){
			Object newElements[] = new Object[index];
			System.arraycopy(elements,0,newElements,0,index);
			return newElements;
		}
		else
		{
			return elements;
		}
	}

	public final int size()
	{
		return size;
	}

	private class Element
	{
		private Element next;
		private Object key;
		private Object value;
		private long time;
		private int hash;

		private Element(Element next,Object key,Object value,long time,int hash)
		{
			this.next = next;
			this.key=key;
			this.value = value;
			this.time = time;
			this.hash = hash;
		}
	}
}
