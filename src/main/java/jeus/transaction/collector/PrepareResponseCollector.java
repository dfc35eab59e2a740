/*
 * Sorts prepare replies from subordinate servers for one transaction. Depending on its byte, a
 * reply puts the sender in the prepared list, the local-XA list, both or neither, and some bytes
 * set a rollback flag that makes getResult false. Once getPreparedList has handed out the list,
 * replies are no longer sorted. Instead, each late sender is told to roll back the stored ltid.
 */
package jeus.transaction.collector;

import java.util.Vector;

import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import static jeus.util.message.JeusMessage_TM0.*;

public final class PrepareResponseCollector extends AbstractBooleanCollector {
    private Vector prepared;
    private Vector localxa;
    private boolean rollback;
    private boolean returnList;
    private long ltid;

    /**
     * Must run before received or either list getter, because it is the only place the two vectors
     * are created. totalNum only sets their initial capacity.
     */
    public final synchronized void setTotalNum(int totalNum) {
        super.setTotalNum(totalNum);
        prepared = new Vector(totalNum);
        localxa = new Vector(totalNum);
    }

    @Override
    protected final boolean getResult() {
        // Inverted because the field records rollback, so true means that no reply set the flag.
        return !rollback;
    }

    public final synchronized void received(TMInfo subCoord, byte response) {
        if (logger.isLoggable(_2402_LEVEL))
    		logger.logp(_2402_LEVEL, "PrepareResponseCollector", "received", 
    				_2402, new Object[] { TxStatus.getState(response), subCoord });
    				
        // the prepared list was already handed out, so a late responder is rolled back
        if (returnList) {
            // A failed rollback call is printed and ignored. The reply still passes through
            // reduceTotalNum and never enters either list.
            try {
                TMServer.linkManager.getLink(subCoord).rollback(ltid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            reduceTotalNum();
            return;
        }
        switch (response) {
            case 0:
            	if (logger.isLoggable(_2403_LEVEL))
            		logger.logp(_2403_LEVEL, "PrepareResponseCollector", "received", 
            				_2403);
            				
                prepared.add(subCoord);
                break;

            case 1:
            	if (logger.isLoggable(_2404_LEVEL))
            		logger.logp(_2404_LEVEL, "PrepareResponseCollector", "received", 
            				_2404);
                // The sender stays in the prepared list even though the whole result becomes
                // rollback.
                prepared.add(subCoord);
                rollback = true;
                break;

            case 2:
            	if (logger.isLoggable(_2405_LEVEL))
            		logger.logp(_2405_LEVEL, "PrepareResponseCollector", "received", 
            				_2405);
                break;

            case 4:
            	if (logger.isLoggable(_2406_LEVEL))
            		logger.logp(_2406_LEVEL, "PrepareResponseCollector", "received", 
            				_2406);
                rollback = true;
                break;

            case 6:
            	if (logger.isLoggable(_2407_LEVEL))
            		logger.logp(_2407_LEVEL, "PrepareResponseCollector", "received", 
            				_2407);
                prepared.add(subCoord);
                localxa.add(subCoord);
                break;

            case 7:
            	if (logger.isLoggable(_2408_LEVEL))
            		logger.logp(_2408_LEVEL, "PrepareResponseCollector", "received", 
            				_2408);
                //for prepare response check
                localxa.add(subCoord);
                break;

            default:
            	break;
        }
        
        reduceTotalNum();
    }

	public final synchronized Vector getPreparedList(long ltid) {
    	if (logger.isLoggable(_2409_LEVEL))
    		logger.logp(_2409_LEVEL, "PrepareResponseCollector", "getPreparedList", 
    				_2409, String.valueOf(prepared.size()));

        // Saving ltid and setting returnList under the same lock as received means any reply
        // handled after this call is rolled back instead of being added to the returned vector.
        this.ltid = ltid;
        returnList = true;
        return prepared;
    }

	/**
	 * Returns the same vector that received fills. It does not set returnList, so calling it alone
	 * leaves later replies still being sorted.
	 */
	public final Vector getLocalXAList() {
    	if (logger.isLoggable(_2410_LEVEL))
    		logger.logp(_2410_LEVEL, "PrepareResponseCollector", "getLocalXAList", 
    				_2410, String.valueOf(localxa.size()));
    				
        return localxa;
    }
}
