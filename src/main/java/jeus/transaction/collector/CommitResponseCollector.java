/*
 * Combines commit replies into one boolean that starts true and turns false at the first false
 * reply. Later true replies never restore it, so the result is an AND of every reply.
 */
package jeus.transaction.collector;

import static jeus.util.message.JeusMessage_TM0.*;

public final class CommitResponseCollector extends AbstractBooleanCollector {
    private boolean done = true;

    public final synchronized void received(boolean done) {
    	if (logger.isLoggable(_1902_LEVEL))
    		logger.logp(_1902_LEVEL, "CommitResponseCollector", "received", 
    				_1902, done ? "done" : "not-done");
    			
        if (!done) {
            this.done = false;
        }

        reduceTotalNum();
    }

    @Override
    protected final boolean getResult() {
        return done;
    }
}
