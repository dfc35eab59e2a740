/*
 * Makes the session an XA participant. It registers with the XA connection, serves itself as the
 * queue and topic session, and builds its XAResource once from the transaction manager's wrapper.
 * checkGlobalTransaction enlists that resource when a current transaction exists and the session
 * is not yet enlisted. start and end send XA requests and move the enlisted flag. prepareClose
 * delists from the current transaction before the base cleanup.
 */
package jeus.jms.client.facility.session;

import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;
import javax.jms.XAQueueSession;
import javax.jms.XATopicSession;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.jms.client.external.TransactionManager;
import jeus.jms.client.facility.connection.JeusXAConnection;
import jeus.jms.common.message.admin.AdminMessage;

public class JeusXASession extends SessionXAResource implements XAQueueSession, XATopicSession {
   
   /**
    * Held as the XA connection type for registration and naming.
    */
   private JeusXAConnection connection;   
   private XAResource xaRsc; 
   
   public JeusXASession(JeusXAConnection connection, int type) {
      // An XA session is always created with AUTO_ACKNOWLEDGE.
      super(connection, Session.AUTO_ACKNOWLEDGE, type);
      this.connection = connection;
   }
   
   @Override
   void setFacilityName() {
      sessionName = new StringBuffer().append(connection.getFacilityName()).append(".XS").append(sessionID).toString();
   }

   @Override
   void registerSession() {
      connection.sessionAdded(sessionID, this);
   }
   
   @Override
   void sessionEngaged() {
      enlistConnectionConsumer();
      connection.workStarted(this);
   }
   
   @Override
   void sessionReleased() {
      delistConnectionConsumer();
      connection.workCompleted(this);
   }
   
   @Override
   void prepareClose() {
      if (enlisted) delistResource();
      super.prepareClose();
   }
   
   public Session getSession() throws JMSException {
      return this;
   }
   
   public QueueSession getQueueSession() throws JMSException {
      return this;
   }
   
   public TopicSession getTopicSession() throws JMSException {
      return this;
   }  
   
   public boolean supportXA() {
      return true;
   }
   
   public void checkGlobalTransaction() {      
      if (enlisted) return;
      if (TransactionManager.getTransaction() != null) enlistXAResource();
   }
   
   public XAResource getXAResource() {
      if (xaRsc == null)
         xaRsc = TransactionManager.getResourceWrapper(this);
      return xaRsc;
   }

   public void start(Xid xid, int flag) throws XAException {
      logger.debug(" ++ [JeusXASession/start] " + this + " : " + Integer.toHexString(flag));
      // Starting again while enlisted fails with XAER_DUPID. On success the session becomes a
      // participant and is marked enlisted.
      if (enlisted) throw new XAException(XAException.XAER_DUPID);
      
      AdminMessage result = requestXAProtocol((byte) 96, xid, flag);
      // a byte flag of -1 marks a failed request
      if (result.getByteFlag() == -1) 
         throw new XAException(XAException.XAER_RMFAIL);
      participant = true;
      enlisted = true;
   }

   public void end(Xid xid, int flag) throws XAException {
      logger.debug(" ++ [JeusXASession/end] " + this + " : " + Integer.toHexString(flag));
      if (!enlisted) throw new XAException(XAException.XAER_NOTA);
      
      // TMSUSPEND and TMSUCCESS send queued produced messages and acknowledgements before the end
      // request. TMFAIL skips both steps. Any other flag is rejected before anything is sent.
      switch (flag) {
         case XAResource.TMSUSPEND :
         case XAResource.TMSUCCESS :
            flushTransacted();
            acknowledgeAll();
            break; 
         case XAResource.TMFAIL :
            break;
         default :
            throw new XAException(XAException.XAER_INVAL);
      }
      AdminMessage result = requestXAProtocol((byte) 97, xid, flag);
      if (result.getByteFlag() == -1) 
         throw new XAException(XAException.XAER_RMFAIL);
      enlisted = false;
   }
   
   private void enlistXAResource() {
      Transaction current = TransactionManager.getTransaction();
      if (current == null) return; 
      try {
         XAResource xaResource = getXAResource();
         current.enlistResource(xaResource);
      } catch (Exception e) {
         throw new IllegalStateException("cannot enlist " + this + " with the current transaction", e);
      }
   }

   /**
    * Does nothing unless the resource has been built and a transaction is current.
    */
   private void delistResource() {
      Transaction current = TransactionManager.getTransaction();
      if (xaRsc == null || current == null) return;
      try {
         current.delistResource(xaRsc, XAResource.TMSUCCESS);
      } catch (Exception e) {
      }
   }
}
