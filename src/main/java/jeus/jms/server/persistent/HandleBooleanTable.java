/*
 * Holds a growable array of boolean flags indexed by position, with an initial length from the
 * jeus.jms.server.persistent.listSize parameter (default 20), and writes or reads the whole array
 * through DataIO.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

import jeus.jms.common.message.DataIO;
import jeus.jms.common.util.ThreadPool;

public class HandleBooleanTable {

    private boolean[] list = new boolean[HandleBooleanTable.listSize];
    private int size = HandleBooleanTable.listSize;

    protected static final int listSize = ThreadPool.getIntParamValue("jeus.jms.server.persistent.listSize", 20);

    public HandleBooleanTable() {
    }

    /**
     * Grows the array to pos * 1.5 slots when pos is past its end, copying the old flags; for
     * example, pos 25 on 20 slots gives 37 slots, and new slots start false.
     */
    public void set(int pos, boolean flag) {
        if (pos >= list.length) {
            boolean[] tmp = new boolean[(int) (pos * 1.5)];
            System.arraycopy(list, 0, tmp, 0, list.length);
            list = tmp;
            size = list.length;
        }
        list[pos] = flag;
    }

    /**
     * Bounds-checks against size rather than list.length; the two match after set grows the array,
     * but JreadExternal reads them from separate stream values.
     */
    public boolean get(int pos) {
        if (pos >= size)
            throw new ArrayIndexOutOfBoundsException();
        return list[pos];
    }

    public void JreadExternal(DataIO dio) throws IOException {
        synchronized (this) {
            size = dio.getInt();
            int listSize = dio.getInt();
            list = new boolean[listSize];
            for (int i = 0; i < listSize; i++) {
                list[i] = dio.getBoolean();
            }
        }
    }

    /**
     * Writes size, then the array length, then one boolean per slot, the same order JreadExternal
     * reads them back.
     */
    public void JwriteExternal(DataIO dio) throws IOException {
        synchronized (this) {
            dio.writeInt(size);
            dio.writeInt(list.length);
            for (int i = 0; i < list.length; i++) {
                dio.writeBoolean(list[i]);
            }
        }
    }
}
