/*
 * Holds the one-phase commit reply byte exactly as received. It combines nothing: a later call
 * replaces an earlier byte, so the last reply wins.
 */
package jeus.transaction.collector;

import jeus.transaction.TxStatus;
import static jeus.util.message.JeusMessage_TM0.*;

public final class OnePCommitResponseCollector extends AbstractByteCollector {
    private byte response;

    public final synchronized void received(byte response) {
    	if (logger.isLoggable(_2302_LEVEL))
    		logger.logp(_2302_LEVEL, "OnePCommitResponseCollector", "received", 
    				_2302, TxStatus.getState(response));
        this.response = response;
        reduceTotalNum();
    }

    @Override
    protected final byte getResult() {
        return response;
    }
}
