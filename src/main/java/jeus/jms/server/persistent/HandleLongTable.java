/*
 * Keeps an append-only list of long ids in which each id's slot index serves as a stable handle.
 * Removing an id marks its slot -1 instead of compacting, so indexes handed out by add never
 * shift. The static parameter UseLongToInt (default false) decides how lookups work: when set, a
 * HashMap from id to slot gives direct lookup for contains, containedPos and remove; otherwise
 * they scan the used slots. size counts every slot ever filled and removedCount counts the slots
 * marked -1. JwriteExternal and JreadExternal save and restore the array and both counters, and
 * reading rebuilds the map.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import jeus.jms.common.message.DataIO;
import jeus.jms.common.util.ThreadPool;

public class HandleLongTable
{
    /**
     * Backing array: slots 0..size-1 are in use and the rest is spare capacity.
     */
    private long [] list;
    private int size;
    /**
     * Number of used slots that remove has set to -1.
     */
    private int removedCount;
    /**
     * Maps a Long id to its Integer slot index, and is kept up to date only while UseLongToInt is
     * set.
     */
    private HashMap longToIntMap = new HashMap();
    
    private static boolean UseLongToInt = true;
    

    static {
            // Replaces the field initializer with the configured parameter, or false when it is
            // not set.
            UseLongToInt = 
                ThreadPool.getBooleanParamValue("jeus.jms.server.UseLongToInt",false);
    }

    /**
     * When the array is full, it doubles before storing; for example, length 4 with size 4 grows
     * to 8. The return value is the new slot index.
     */
    public int add(long id) {
        if(size >= list.length) {
            long [] tmp = new long [list.length<<1];
            System.arraycopy(list, 0, tmp, 0, list.length);
            list = tmp;
        }
        
        list[size++] = id;
        if(UseLongToInt) {
            // Adding an id twice overwrites the map entry, so the map then points at the newest
            // slot only.
            longToIntMap.put(new Long(id), new Integer(size-1));
        }
        return size - 1;
    }
    
    /**
     * Returns -1 for a slot that has been removed.
     */
    public long get(int i) {
        if(i >= size)
            throw new ArrayIndexOutOfBoundsException();
        return list[i];
    }

    public int size() {
        return size;
    }

    /**
     * Gives the number of live entries; for example, 5 adds and 2 removes give 3.
     */
    public int count() {
        return ((size)-removedCount);
    } 

    public boolean isEmpty() {
        // True when nothing was ever added or when every added slot has since been removed.
        return (size == 0) || (size == removedCount);
    }

    public void dumpStatus() {
        if(UseLongToInt) {
            System.out.println("HandleLong dumpStatus"+": "+
                "removedCount:"+removedCount+", "+
                "size:"+size+", "+
                "list.length:"+list.length+", "+
                "isEmpty():"+isEmpty()+", "+
                "count():"+count());
            System.out.println("longToIntMap.size:"+longToIntMap.size());
            
            for (Iterator iter = longToIntMap.keySet().iterator();
                iter.hasNext();) {
                Long l = (Long) iter.next();
                System.out.println(""+l.longValue()+"->"+longToIntMap.get(l));
            }
        } else {
            System.out.println("HandleLong dumpStatus"+": "+
                "removedCount:"+removedCount+", "+
                "size:"+size+", "+
                "list.length:"+list.length+", "+
                "isEmpty():"+isEmpty()+", "+
                "count():"+count());
            // Prints the whole capacity, including unused trailing slots.
            for(int i=0; i < list.length; i++) {
                System.out.println(""+i+"th -> "+list[i]);
            }
        }
    }

    /**
     * In map mode, the map entry is dropped before the slot is marked, and a slot that is already
     * -1 yields false. In scan mode, only the first matching slot is marked.
     */
    public boolean remove(long id) {
        if(UseLongToInt) {
            int _pos;
            Integer pos = (Integer)longToIntMap.remove(new Long(id));
            if(pos == null)
                return false;
            try {
                _pos = pos.intValue();
                if(list[_pos] == -1)
                    return false;
                list[_pos] = -1; 	
                removedCount++;
            } catch(Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        } else {
            for(int i=0,length=list.length; i < size; i++) {
                if(list[i] == id) {
                    list[i] = -1; 	
                    removedCount++;
                    return true;
                }
            }
            return false;
        }
    }

    public boolean contains(long id) {
        if(UseLongToInt) {
            // Consults only the map, so the answer reflects add and remove calls made in map mode.
            return longToIntMap.containsKey(new Long(id));
        } else {
            for(int i=0,length=list.length; i < size; i++) {
                if(list[i] == id)
                    return true;
            }
            return false;
        }
    }
    
    /**
     * Returns the slot index of the id, or -1 when it is absent.
     */
    public int containedPos(long id) {
	if(UseLongToInt) {
	    Integer pos = (Integer) longToIntMap.get(new Long(id));
	    return pos == null ? -1 : pos.intValue();
	} else {
	    long[] _list = list;
	    for(int i=0, length=_list.length; i<size; i++) {
		if (_list[i] == id)
		    return i;
	    }
	    return -1;
	}
    }

    public HandleLongTable() {
        list = new long[HandleBooleanTable.listSize];
        size = 0;

    }
    
    /**
     * Copies every used slot, removed -1 markers included, so the result has size() entries.
     */
    public static long[] getLongArray(HandleLongTable table){
	long values[] = new long[table.size()];
	for (int i = 0; i < values.length ; i ++) {
	    values[i] = table.get(i);
	}
	return values;
    }

    public void JreadExternal(DataIO dio) throws IOException {
	synchronized(this) {
	    // The array and counters are restored here; longToIntMap is rebuilt from the restored
	    // slots.
	    size = dio.getInt();
	    removedCount = dio.getInt();
	    
        // The capacity is stored separately from size. The read order (size, removedCount, length,
        // slots) must match JwriteExternal.
        int listSize = dio.getInt();
        list = new long[listSize];
	    for (int i = 0; i < listSize; i++) { 
            list[i] = dio.getLong();      
	    }
	    if(UseLongToInt) {
	        longToIntMap.clear();
	        for (int i = 0; i < size; i++) {
	            // Removed slots are skipped, so their ids do not come back into the map.
	            if(list[i] != -1)
	                longToIntMap.put(new Long(list[i]), new Integer(i));
	        }
	    }
	}
    }

    public void JwriteExternal(DataIO dio) throws IOException {
	synchronized(this) {
	    dio.writeInt(size);
	    dio.writeInt(removedCount);
	    
	    dio.writeInt(list.length);
	    // Writes the full capacity, unused slots included, so JreadExternal can restore the same
	    // array length.
	    for (int i = 0; i < list.length; i++) {
		dio.writeLong(list[i]);  
	    }
	}
    }
}
