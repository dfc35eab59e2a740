/*
 * Bounded cache: cacheTable holds the values and the first count slots of keyArray list their
 * keys, so that once count reaches size a put can evict a key picked at random. put, remove and
 * removeAll are synchronized and change both together, while get is not. While disabled, put and
 * remove do nothing and get returns null.
 */
package jeus.util;

import java.util.Random;

public class CacheTable {
    protected static Random randomizer = new Random();
    protected SimpleHashtable cacheTable;
    protected Object keyArray[];
    protected int count;
    protected int size;
    protected boolean enable = true;

    public CacheTable(int n) {
        cacheTable = new SimpleHashtable(n);
        keyArray = new Object[n];
        count = 0;
        enable = true;
        size = n;

        for(int i=0;i<n;i++)
            keyArray[i]=null;
    }


    public void enable(){enable = true;}
    public void disable()
    {enable = false; removeAll();}

    public synchronized void put(Object key, Object value) {

        if(!enable) return;

        if(cacheTable.containsKey(key)) {
            cacheTable.put(key, value);
        } else if(count == size) {
            // table full: evict a randomly chosen key
            int index = randomizer.nextInt(count);
            // The new key takes over the evicted key's slot, so count stays at size; with size 3
            // that slot is 0, 1 or 2.
            cacheTable.remove(keyArray[index]);
            cacheTable.put(key, value);
            keyArray[index] = key;
        } else {
            cacheTable.put(key, value);
            keyArray[count] = key;
            count ++;
        }
    }
    public Object get(Object key) {
        if(!enable) return null;
        return cacheTable.get(key);
    }
    public synchronized void remove(Object key) {
        if(!enable) return;
        cacheTable.remove(key);
        for(int i = 0;i < count;i++) {
            if(keyArray[i].equals(key)) {
                // Shifting the later keys down keeps keyArray[0..count) packed: with count 3 and a
                // match at 0, keys 1 and 2 move to slots 0 and 1.
                System.arraycopy(keyArray, i+1, keyArray, i, count-i-1);
                count --;
                return;
            }
        }
    }

    public synchronized void removeAll() {
        cacheTable.removeAll();
        count = 0;
    }
}
