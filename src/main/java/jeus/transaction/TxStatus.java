package jeus.transaction;

/**
 * Names the codes the transaction manager logs. The same numbers serve as transaction status
 * (javax.transaction.Status) and as the votes, decisions and answers of the commit protocol, so a
 * code that means something else in each is named by both, e.g. 0 is an active transaction and a
 * commit vote or decision; -1 is a decision not yet made.
 */
public final class TxStatus {
    private static final String[] names = { "ACTIVE/COMMIT", "MARKED_ROLLBACK/ROLLBACK", "PREPARED/READ_ONLY",
            "COMMITTED", "ROLLEDBACK/INCOMPLETE", "UNKNOWN/LOCAL_XA", "NO_TRANSACTION/COMMIT_WITH_LOCAL_XA",
            "PREPARING/READ_ONLY_WITH_LOCAL_XA", "COMMITTING", "ROLLING_BACK" };

    private TxStatus() {
    }

    public static String getState(int state) {
        if (state >= 0 && state < names.length) {
            return names[state];
        }
        if (state == -1) {
            return "UNDECIDED";
        }
        return "UNKNOWN(" + state + ")";
    }
}
