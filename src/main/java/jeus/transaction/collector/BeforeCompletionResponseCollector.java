/*
 * Combines before-completion replies into one flag. The flag turns true at the first reply equal
 * to 1 and stays true, because nothing in this class ever clears it.
 */
package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import static jeus.util.message.JeusMessage_TM0.*;

public final class BeforeCompletionResponseCollector extends AbstractBooleanCollector {
    private boolean rollback;

    @Override
    protected final boolean getResult() {
        return rollback;
    }

    public final synchronized void received(byte response) {
        if (logger.isLoggable(_1802_LEVEL)) {
            logger.logp(_1802_LEVEL, "BeforeCompletionResponseCollector", "received",
                    _1802, TxStatus.getState(response));
        }

        // a single rollback response rolls back the whole transaction
        if (1 == response) {
        	rollback = true;
        }

        // Runs for every reply, rollback or not, after the flag has been updated under the
        // object's lock.
        reduceTotalNum();
    }
}
