/*
 * Extends ConsumerInfo with a noLocal flag and passes the global, client-entry and local consumer
 * IDs and the destination name to the parent.
 */
package jeus.jms.server.persistent;

public class NonDurableConsumerInfo extends ConsumerInfo{
    
    public boolean noLocal;
    
    public NonDurableConsumerInfo(long _GConsumerID, int _ClientEntryID, int _LocalConsumerID, String _DestName, boolean _noLocal){

	super(_GConsumerID, _ClientEntryID, _LocalConsumerID, _DestName);
	noLocal = _noLocal;
	
    }
    
}
