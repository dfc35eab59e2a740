package jeus.jms.common.comm;

import java.io.IOException;

/**
 * ChannelSelector for writing channels; it keeps executing only while channels are registered and it is not closed.
 *
 */

public class WriteChannelSelector extends ChannelSelector {   
    public WriteChannelSelector(String name) throws IOException {
        super(name);
    }    
    
    protected synchronized boolean checkContinue() {
        // keep executing while channels are registered and the selector is not closed
        logger.debug(" ------ [WriteChannelSelector/checkContinue] empty ? " + handler.isEmpty() + " closed ? " + isClosed());
        
        try {
            return executing = (!handler.isEmpty() && !closed);
        } finally {
            if (!executing) release();
        }
    }   
}
