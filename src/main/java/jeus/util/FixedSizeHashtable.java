/*
 * Chained hash table with a fixed bucket array: once size reaches three quarters of capacity, each
 * new key evicts the head of the next non-empty bucket after victimIndex, round-robin, so size
 * never passes sizeLimit. Every method but size is synchronized on the table and also locks the
 * bucket's syncs object.
 */
package jeus.util;

public class FixedSizeHashtable {
    protected int capacity;
    protected Element lists[];
    protected Object[] syncs;

    protected int size=0;
    protected int victimIndex=0;
    private int sizeLimit;

    public FixedSizeHashtable(int capacity){
	sizeLimit = (int) (0.75 * capacity);
	this.capacity = capacity;
	lists = new Element[capacity];
	syncs = new Object[capacity];
	for(int i=0;i< capacity;i++){
	    lists[i] = null;
	    syncs[i] = new Object();
	}
    }
    public final synchronized Object put(Object obj,Object value){
	int hash = obj.hashCode();
	// Clearing the sign bit keeps the bucket in 0..capacity-1: hash -1 becomes 2147483647, bucket
	// 7 of 10. A capacity of 0 makes % throw ArithmeticException.
	int index = (hash & 0x7fffffff)%capacity;
	Object old = null;
	synchronized(syncs[index]){
	    for(Element curr=lists[index];curr != null;curr = curr.next){
		if(hash == curr.hash &&  obj.equals(curr.key)){
		    old = curr.value;
		    curr.value=value;
		    return old;
		}
	    }
	    // With capacity 10, sizeLimit is 7, so the eighth distinct key evicts and returns the
	    // evicted value. The size>0 test means some bucket is non-empty for the search to stop on,
	    // and the victim is dropped before the new entry is linked.
	    if(size>=sizeLimit && size>0){
		// full: drop the head of the next non-empty bucket
		do{
		    victimIndex++;
		    victimIndex %= capacity;
		}while(lists[victimIndex]==null);
		old=(lists[victimIndex].value);
		lists[victimIndex]= lists[victimIndex].next;
	    }
	    else size++;
	    Element e=new Element(lists[index],obj,value,hash);
	    lists[index]=e;
	    return old;
	}
    }

    public final synchronized Object remove(Object obj){
	int hash = obj.hashCode();
	int index = (hash & 0x7fffffff)%capacity;
	Object old = null;
	synchronized(syncs[index]){
	    Element curr=lists[index];
	    Element prev = null;
	    while(curr != null){
		// The whole chain is scanned, but put never stores a key twice, so at most one entry
		// matches.
		if(hash == curr.hash && obj.equals(curr.key)){
		    old=curr.value;
		    if(prev!=null)prev.next=curr.next;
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

    public final synchronized Object get(Object obj){
	int hash = obj.hashCode();
	int index = (hash & 0x7fffffff)%capacity;
	synchronized(syncs[index]){
	    for(Element curr=lists[index];curr!=null;curr=curr.next){
		if(hash==curr.hash && obj.equals(curr.key))
		    return curr.value;
	    }
	}
	return null;
    }

    public final synchronized boolean containsKey(Object obj){
	int hash = obj.hashCode();
	int index = (hash & 0x7fffffff)%capacity;
	synchronized(syncs[index]){
	    for(Element curr=lists[index];curr != null;curr=curr.next){
		if(hash==curr.hash && obj.equals(curr.key))
		    return true;
	    }
	}
	return false;
    }

    public final synchronized void clear(){
	for(int i=0;i<capacity;i++)
	    lists[i]=null;
	size = 0;
    }	

    public final synchronized Object[] elements(){
	// Values come out bucket by bucket, newest first within a bucket; the array is trimmed if
	// fewer than size entries turn up.
	Object elements[] = new Object[size];
	int index=0;
	for(int i=0;i<capacity;i++){
	    Element curr=lists[i];
	    while(curr!=null && index <size){
		elements[index]=curr.value;
		index++;
		curr=curr.next;
	    }
	}
	if(index < size){
	    Object newElements[] = new Object[index];
	    System.arraycopy(elements,0,newElements,0,index);
	    return newElements;
	}
	else{
	    return elements;
	}
    }

    public final int size(){
	return size;
    }
    /**
     * A node of a bucket chain; the cached hash lets lookups skip equals for entries whose hash
     * differs.
     */
    private class Element{
        public Element next;
	public Object key;
	public Object value;
	public int hash;

	public Element(Element next,Object key,Object value,int hash){
	    this.next = next;
	    this.key=key;
	    this.value = value;
	    this.hash = hash;
	}
    }
}
