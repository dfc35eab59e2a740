/*
 * Records a local XA commit outcome as a byte: 0 for commit and 1 otherwise. Each call overwrites
 * the earlier value, so getResult reflects only the last reply, not a combination of replies.
 */
package jeus.transaction.collector;

import static jeus.util.message.JeusMessage_TM0.*;

public final class LocalXACommitResponseCollector extends AbstractByteCollector {
    private byte response;

    public final synchronized void received(boolean commit) {
        if (commit) {
            response = 0;
        } else {
            response = 1;
        }
        
     	if (logger.isLoggable(_2202_LEVEL))
    		logger.logp(_2202_LEVEL, "LocalXACommitResponseCollector", "received", 
    				_2202, commit ?  "commit" : "rollback");

        reduceTotalNum();
    }

    @Override
    protected final byte getResult() {
        return response;
    }
}
