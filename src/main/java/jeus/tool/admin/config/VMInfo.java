/*
 * Carries a snapshot of three VM figures (total memory, free memory and current thread count), set
 * through setters and read back unchanged.
 */
package jeus.tool.admin.config;

public class VMInfo
{
    /**
     * All three fields stay 0 until set, and nothing here requires free memory to be at most total
     * memory.
     */
    private long totMemory;
    private long freeMemory;
    private int threadNum;

    public VMInfo()
    {}

    public void setTotalMemory(long totMemory)
    {
        this.totMemory = totMemory;
    }

    public void setFreeMemory(long freeMemory)
    {
        this.freeMemory = freeMemory;
    }

	public void setCurrentThreadNum(int threadNum)
    {
        this.threadNum = threadNum;
    }


    public long getTotalMemory()
    {
        return this.totMemory;
    }

    public long getFreeMemory()
    {
        return this.freeMemory;
    }

    public int getCurrentThreadNum()
    {
        return this.threadNum;
    }
}
