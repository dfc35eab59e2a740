package jeus.ejb.interop.transaction;

/**
 * This class tracks, per thread, whether a Transaction Service Context (TSC)
 * is in use.
 */
public class TxContextManager {
    private static ThreadLocal txCtxs = new ThreadLocal();
    /**
     * Only used as a non-null marker.
     */
    private static Object flag = new Object();

    public static void setTx(boolean inTx) {
        if (inTx) {
            txCtxs.set(flag);
        } else {
            txCtxs.set(null);
        }
    }

    /**
     * Reading also clears, so a second call returns false until setTx(true) is called again.
     */
    public static boolean unsetTx() {
        Object ctx = txCtxs.get();
        txCtxs.set(null);
        return ctx != null;
    }
}
