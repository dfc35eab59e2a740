/*
 * Folds flush-request replies into a rollback flag that turns true at the first byte equal to 1
 * and is never reset. Any other byte leaves the flag alone but still reaches reduceTotalNum.
 */
package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import static jeus.util.message.JeusMessage_TM0.*;

public final class FlushRequestResponseCollector extends AbstractBooleanCollector {
    private boolean rollback;

    public final synchronized void received(byte response) {
    	if (logger.isLoggable(_2002_LEVEL))
    		logger.logp(_2002_LEVEL, "FlushRequestResponseCollector", "received", 
    				_2002, TxStatus.getState(response));

        if (response == 1) {
            rollback = true;
        }
        
        reduceTotalNum();
    }

    @Override
    protected final boolean getResult() {
        return rollback;
    }
}
