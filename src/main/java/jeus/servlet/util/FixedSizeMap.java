/*
 * Keeps at most size key/value pairs, replacing the oldest-placed key in a ring of slots once it
 * is full. internalMap maps each key to an IndexedClass holding its value and its slot in
 * keyArray, so put can find both the key to drop and the slot to reuse without a search. get never
 * changes the order, and both methods lock the map.
 */
package jeus.servlet.util;

import java.util.HashMap;
import java.util.Map;

public class FixedSizeMap {
    Object[] keyArray;
    int index;
    Map internalMap;
    int size;

    public FixedSizeMap(int size) {
        keyArray = new Object[size];
        index = -1;
        internalMap = new HashMap();

        this.size = size;
    }

    public synchronized Object get(Object key) {
        Object candidate = internalMap.get(key);
        if (candidate != null)
            return (((IndexedClass) candidate).value);
        return null;
    }

    public synchronized void put(Object key, Object value) {
        Object candidate = internalMap.get(key);

        if (candidate == null) {
            index++;

            // Wraps the ring: with size 3, index 3 becomes 3 - 3 = 0, so the fourth new key reuses
            // slot 0.
            if (size <= index)
                index = size - index;

            // Drops the key that last held this slot, which is the oldest one once the ring is
            // full.
            internalMap.remove(keyArray[index]);

            keyArray[index] = key;
            IndexedClass ic = new IndexedClass();
            ic.backIndex = index;
            ic.value = value;

            internalMap.put(key, ic);
        }
        else {
            IndexedClass existing = (IndexedClass) candidate;
            existing.value = value;
            int backIndex = existing.backIndex;

            // Swaps the updated key into the newest slot and fixes both holders' backIndex, so an
            // updated key is replaced last.
            Object moved = keyArray[index];
            keyArray[index] = keyArray[backIndex];
            keyArray[backIndex] = moved;
            ((IndexedClass) internalMap.get(moved)).backIndex = backIndex;
            existing.backIndex = index;
        }
    }

    class IndexedClass {
        int backIndex;
        Object value;
    }
}
