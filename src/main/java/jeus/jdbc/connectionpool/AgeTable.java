package jeus.jdbc.connectionpool;

import jeus.util.JeusRuntimeException;

/**
 * Hash table from key to an int age plus a per-key use counter. Each bucket has its own lock
 * object, so calls whose keys land in different buckets never block each other.
 */
public class AgeTable {
    
    // number of hash buckets
    protected int degree;
    // element list per bucket
    protected Element[] lists;
    // lock object per bucket
    protected Object[] syncs;
    
    /**
     * Zero disables the limit: isMaxUse then always returns false.
     */
    protected int maxUseCount;

    // class constructor.
    public AgeTable(int _degree, int _maxUseCount) {
        // degree must be positive. With zero, every lookup divides by zero in the modulo; a
        // negative value fails at array creation.
        this.degree = _degree;
        this.maxUseCount = _maxUseCount;
        lists = new Element[degree];
        syncs = new Object[degree];
        for (int i=0; i<degree; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    // enter the key and age.
    public final void put(Object key, int age) {

        int hash = key.hashCode();
        // Clearing the sign bit keeps the index non-negative. Example: hash -7 becomes 2147483641,
        // and 2147483641 % 4 gives bucket 1.
        int idx = (hash & 0x7FFFFFFF) % degree;
        
        Element curr;
        Element e;
        
        synchronized(syncs[idx]) {
            
            for (curr = lists[idx]; curr != null; curr = curr.next) {
                if (hash == curr.hash && key.equals(curr.key)) {
                    curr.age = age;
                    curr.use = 0;
                    return;
                }
            }
            
            // A new key's element goes at the bucket head.
            e = new Element(lists[idx], key, age, hash);
            lists[idx] = e;
        }
    }

    // remove the entry from table for the key.
    public final void remove(Object key) {
    
        int hash = key.hashCode();
        int idx = (hash & 0x7FFFFFFF) % degree;
        
        Element curr;
        Element prev;
        
        synchronized(syncs[idx]) {
            
            prev = null;
            for (curr = lists[idx]; curr != null; curr = curr.next) {
                if (hash == curr.hash && key.equals(curr.key)) {
                    if (prev != null) {
                        prev.next = curr.next;
                    } else {
                        lists[idx] = curr.next;
                    }
                    return;
                }
                
                prev = curr;
            
            }
        }
        
        // Removing a key that is not present is an error, not a no-op.
        throw new JeusRuntimeException(9226);
    }
    
    // verifies whether the key's age is the requested age or not.
    public final boolean isYoung(Object key, int age) {
        
        int hash = key.hashCode();
        int idx = (hash & 0x7FFFFFFF) % degree;
        
        synchronized(syncs[idx]) {
        
            for (Element curr = lists[idx]; curr != null; curr = curr.next) {
                if (hash == curr.hash && key.equals(curr.key)) {
                    // True only when the key is present and its stored age equals the given one.
                    // An absent key gives false.
                    return (curr.age == age);
                }
            }
            
            return false;
            
        }
    }
    

    // Checks if the count of the key reached to maximum.
    public final boolean isMaxUse(Object key) {
        
        if (maxUseCount == 0) {
            return false;
        }
        
        int hash = key.hashCode();
        int idx = (hash & 0x7FFFFFFF) % degree;
        
        synchronized(syncs[idx]) {
            
            for (Element curr = lists[idx]; curr != null; curr = curr.next) {
                // Each call that returns false consumes one use. With maxUseCount 3, the first
                // three calls return false and the fourth returns true.
                if (hash == curr.hash && key.equals(curr.key)) {
                    // The use count has already reached the maximum.
                    if (curr.use >= maxUseCount) {
                        return true;
                    }
                    // Otherwise the use count is incremented.
                    else {
                        curr.use++;
                        return false;
                    }
                }
            }
            
            // A key that was never entered counts as exhausted.
            return true;           
        }
    }
    
    
    //--- element class of hash bucket list.

    public static final class Element {
        public Element next;
        public Object key;
        public int age;
        public int hash;
        public int use = 0;

        public Element(Element _next, Object _key, int _age, int _hash) {
            this.next = _next;
            this.key = _key;
            this.age = _age;
            this.hash = _hash;
        }
    }
}
