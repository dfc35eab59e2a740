/*
 * Serializable snapshot of EJB modules plus two memory figures. The module array is sized at
 * construction and filled in order by addEJBModuleInfo, while the memory values are set
 * separately.
 */
package jeus.ejb.ejbserver.containerinfo;

import java.io.Serializable;

import jeus.util.logging.JeusLogger;

public final class EJBInfo implements Serializable {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

    EJBModuleInfo[] modules = null;

    int size;

    /**
     * Transient, so after deserialization it restarts at 0 and a further add would overwrite
     * modules[0].
     */
    transient int index = 0;

    private long totalMemory;
    private long freeMemory;

    public EJBInfo(int size) {
        modules = new EJBModuleInfo[size];
        this.size = size;
    }

    public void addEJBModuleInfo(EJBModuleInfo con) {
        // More adds than size throw ArrayIndexOutOfBoundsException; fewer leave trailing nulls in
        // the returned array.
        modules[index] = con;
        index++;
    }

    public int getSize() {
        return size;
    }

    public EJBModuleInfo[] getEJBModuleInfo() {
        // Returns the internal array itself, not a copy.
        return modules;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }
}
