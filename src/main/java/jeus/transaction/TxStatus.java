package jeus.transaction;

/**
 * Names the status and response codes the transaction manager logs. The codes follow
 * javax.transaction.Status; -1 is a decision not yet made.
 */
public final class TxStatus {
    private static final String[] names = { "STATUS_ACTIVE", "STATUS_MARKED_ROLLBACK", "STATUS_PREPARED",
            "STATUS_COMMITTED", "STATUS_ROLLEDBACK", "STATUS_UNKNOWN", "STATUS_NO_TRANSACTION", "STATUS_PREPARING",
            "STATUS_COMMITTING", "STATUS_ROLLING_BACK" };

    private TxStatus() {
    }

    public static String getState(int state) {
        if (state >= 0 && state < names.length) {
            return names[state];
        }
        if (state == -1) {
            return "STATUS_UNDECIDED";
        }
        return "STATUS_UNKNOWN(" + state + ")";
    }
}
