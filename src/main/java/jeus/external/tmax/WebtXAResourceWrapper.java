/*
 * Wraps an enlisted XA resource so a branch can be finished over a separate control connection.
 * enforceEnd ends the branch and switches the wrapper into control mode. In that mode, prepare,
 * commit and rollback open a control connection from the owning WebtDataSourceImpl, swap its XA
 * resource in as the target, and close it once the branch is finished. Without enforceEnd, each
 * call goes straight to the wrapped resource.
 */
package jeus.external.tmax;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.Logger;

import tmax.webt.jeus.WebtXAConnection;

public class WebtXAResourceWrapper extends XAResourceWrapper {
    private WebtDataSourceImpl datasrc;
	
    /**
     * Set by enforceEnd and cleared whenever the control connection is released.
     */
    private boolean usingControlConnection = false;
    
    /**
     * Control connection opened by prepare and kept for the later commit or rollback of the same
     * branch.
     */
    private WebtXAConnection con;
	
    public WebtXAResourceWrapper(XAResource resource, WebtDataSourceImpl datasrc) {
        super(resource);
        this.datasrc = datasrc;
    }
    
    public void commit(Xid xid, boolean onePhase) throws XAException  {
        try {
            // A one-phase commit had no prepare, so it opens its own control connection; a
            // two-phase commit reuses the one prepare swapped in.
            if (onePhase && usingControlConnection) {
                con = datasrc.getControlConnection();
    			resource = con.getXAResource();
            }
            
            resource.commit(xid, onePhase);
        } catch(XAException ex) {
            throw ex;
        } catch(Throwable t){
            throw new JeusXAException(13713, t);
        } finally {
            // Runs whether the commit succeeded or threw, so the control connection never outlives
            // the branch.
            if (usingControlConnection) {
                usingControlConnection = false;
                datasrc.closeControlConnection(con);
                con = null;
            }
        }
    }
    
    public void enforceEnd() {
        try {
            // the branch is completed later over a separate control connection
            usingControlConnection = true;
            // The end call is made only while the branch is still active.
            if (inTx)  
                end(xid, TMSUCCESS);
        }
        catch(Throwable t) {
            Logger.log(13714, t, 3);
        }
    }
    
    public int prepare(Xid xid) throws XAException{
        // A value outside the XA return codes, so a prepare that throws is not taken as read-only
        // in the finally block.
        int result= -100;
        try {
            if (usingControlConnection) {
                con = datasrc.getControlConnection();
                resource = con.getXAResource();
            }
            
            result = resource.prepare(xid);
            return result;
        } catch(XAException ex) {
            throw ex;
        } catch(Throwable t){
            throw new JeusXAException(13715, t);
        } finally {
            // a read-only branch gets no commit or rollback, so release the control connection now
            if (result == XAResource.XA_RDONLY && usingControlConnection) {
		        usingControlConnection = false;
                datasrc.closeControlConnection(con);
                con = null;
            }
        }
    }
    
    public void rollback(Xid xid) throws XAException{
        try {
            // Reuses a control connection left by prepare and opens a new one only when there is
            // none.
            if (usingControlConnection && con == null) {
                con = datasrc.getControlConnection();
                resource = con.getXAResource();
            }

            resource.rollback(xid);
        } catch(XAException ex) {
            throw ex;
        } catch(Throwable t){
            throw new JeusXAException(13716,t);
        } finally {
            if (usingControlConnection) {
                usingControlConnection= false;
                datasrc.closeControlConnection(con);
                con = null;
            }
        }
    }
}
