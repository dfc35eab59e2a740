package jeus.transaction.collector;

import jeus.transaction.TMException;
import jeus.util.logging.JeusLogger;

/**
 * Collects the replies of a known number of remote transaction managers and hands the caller a
 * byte outcome once all have replied. setTotalNum is called before the requests go out; every
 * reply, and every request that could not be sent, reduces the count.
 */
public abstract class AbstractByteCollector {
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    private int totalNum;

    public synchronized void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Counts requests that will never be answered, for example because they could not be sent.
     */
    public final synchronized void reduceTotal(int num) {
        totalNum -= num;
        if (totalNum <= 0)
            notifyAll();
    }

    protected final void reduceTotalNum() {
        reduceTotal(1);
    }

    /**
     * Waits until every reply has arrived and returns the outcome.
     * 
     * @exception TMException if some replies are still missing after timeout milliseconds
     */
    public final synchronized byte waiting(long timeout) throws TMException {
        long deadline = System.currentTimeMillis() + timeout;
        while (totalNum > 0) {
            long rest = deadline - System.currentTimeMillis();
            if (rest <= 0)
                throw new TMException("no reply from " + totalNum + " transaction manager(s) in " + timeout + " ms");
            try {
                wait(rest);
            } catch (InterruptedException e) {
                throw new TMException("interrupted while waiting for replies", e);
            }
        }
        return getResult();
    }

    protected abstract byte getResult();
}
