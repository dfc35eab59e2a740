/*
 * Folds flush replies into one flag, so getResult is true when at least one received byte was 1.
 * Each call, whatever its byte, ends with reduceTotalNum while holding the object's lock.
 */
package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import static jeus.util.message.JeusMessage_TM0.*;

public final class FlushResponseCollector extends AbstractBooleanCollector {
    private boolean rollback;

    @Override
    protected final boolean getResult() {
        return rollback;
    }

    public final synchronized void received(byte response) {
    	if (logger.isLoggable(_2102_LEVEL))
    		logger.logp(_2102_LEVEL, "FlushResponseCollector", "received", 
    				_2102, TxStatus.getState(response));
    				
        if (response == 1) {
        	rollback = true;
        }

        reduceTotalNum();
    }
}
