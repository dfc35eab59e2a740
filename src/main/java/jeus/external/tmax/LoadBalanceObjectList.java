/*
 * Hands out the objects of a fixed list in round-robin order, one per getObject call, with the
 * counter guarded by the list's own lock.
 */
package jeus.external.tmax;

import java.util.Vector;

public class LoadBalanceObjectList {
    private Vector serviceList;
    private int roundrobin = -1;
    private int initialNumber = -1;
    private transient boolean initialized = false;

    public LoadBalanceObjectList(Vector list) {
        serviceList = list;
    }

    public Object getObject() {
        Object object = null;
        synchronized (serviceList) {
            if (!initialized) {
                roundrobin = initialNumber;
                initialized = true;
            }
            // The counter starts at -1, so calls on a three-element list return indexes 0, 1, 2,
            // 0; an empty list makes elementAt throw.
            roundrobin++;
            if (roundrobin >= serviceList.size())
                roundrobin = 0;
            object = serviceList.elementAt(roundrobin);
        }
        return object;
    }
}
