/*
 * Makes select wait while the set is empty until add wakes it. selectWaiting, used under the impl
 * lock, tells add whether anyone is waiting.
 */
package jeus.util.nio;

import java.io.IOException;

public class BlockingSelectSet extends InterruptibleSelectSet 
{
    private boolean selectWaiting = false;
    
    public BlockingSelectSet() throws IOException
    {
    	super();
    }

    public void add(SelectItem sel)
    {
        synchronized (impl)
        {
		super.add(sel);
	    	if (selectWaiting) {
				impl.notifyAll();
	    	}
        }
    }

    public void add(SelectItem[] selarr)
    {
        synchronized (impl)
        {
			super.add(selarr);
	    	if (selectWaiting) {
				impl.notifyAll();
	    	}
        }
    }

    public int select(int timeout) {		
	if (impl.size() <= 0) {
	    synchronized (impl) {
	    	// Rechecked under the lock so an add between the two checks is not missed. An
	    	// exception from wait, including an interrupt, is swallowed and select proceeds.
	    	if (impl.size() <= 0) {
		    // block until an item is added
		    try {
				selectWaiting = true;
				impl.wait();
		    }
		    catch(Exception e) {}
		    
		    selectWaiting = false;
	    	}
	    }
	}
	return super.select(timeout);
    }    
}
