/*
 * Maps keys to integer ages in a fixed number of hash buckets. Each bucket is a singly linked
 * chain with its own lock object, so work on different buckets does not block. put inserts or
 * overwrites a key's age, remove unlinks the key, and isYoung reports whether a key is present
 * with exactly the given age. Every method picks the bucket the same way, so a key is looked up in
 * the bucket where put placed it.
 */
package jeus.external.tmax;

import jeus.util.JeusRuntimeException;

public class AgeTable {
    protected int degree;
    /**
     * lists[i] holds the chain for bucket i, and syncs[i] is the only lock used for that chain.
     */
    protected Element[] lists;
    protected Object[] syncs;
    protected int maxUseCount;

    /**
     * degree sets both array lengths and the modulus for bucket selection, so it must be positive;
     * with zero, every later % throws ArithmeticException.
     */
    public AgeTable(int degree) {
        this.degree = degree;
        lists = new Element[degree];
        syncs = new Object[degree];
        for (int i = 0; i < degree; i++) {
            lists[i] = null;
            syncs[i] = new Object();
        }
    }

    public final void put(Object obj, int age) {
        int hash = obj.hashCode();
        // Masking the sign bit keeps the remainder non-negative: hash -7 masks to 2147483641,
        // which modulo 4 gives bucket 1.
        int index = (hash & 0x7FFFFFFF) % degree;
        synchronized(syncs[index]) {
            for (Element curr=lists[index]; curr != null; curr=curr.next) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    curr.age = age;
                    return;
                }
            }
            // A new key's element goes at the head of its bucket.
            Element e = new Element(lists[index], obj, age, hash);
            lists[index] = e;
        }
    }

    public final void remove(Object obj) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % degree;
        synchronized(syncs[index]) {
            Element curr = lists[index];
            Element prev = null;
            while (curr != null) {
                if (hash == curr.hash && obj.equals(curr.key)) {
                    if (prev != null)
                        prev.next = curr.next;
                    else
                        lists[index] = curr.next;

                    return;
                }
                prev = curr;
                curr = curr.next;
            }
        }
        // Reached only when the key is not in its bucket, so removing an absent key is an error
        // rather than a silent no-op.
        throw new JeusRuntimeException(9226);
    }

    public final boolean isYoung(Object obj, int age) {
        int hash = obj.hashCode();
        int index = (hash & 0x7FFFFFFF) % degree;
        synchronized(syncs[index]) {
            for (Element curr=lists[index]; curr != null; curr=curr.next) {
                if (hash == curr.hash && obj.equals(curr.key))
                    return curr.age == age;
            }
            return false;
        }
    }

    /**
    * An Element is a node of linked list
    */
    public static final class Element {
        public Element next;
        public Object key;
        public int age;
        /**
         * The stored hash lets lookups skip equals for most non-matching entries in a chain.
         */
        public int hash;

        public Element(Element next, Object key, int age, int hash) {
            this.next = next;
            this.key = key;
            this.age = age;
            this.hash = hash;
        }
    }
}
