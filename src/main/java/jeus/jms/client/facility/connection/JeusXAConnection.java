package jeus.jms.client.facility.connection;

import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.external.TransactionManager;
import jeus.jms.client.facility.session.JeusXASession;

public class JeusXAConnection extends JeusConnection
       implements XAQueueConnection, XATopicConnection
{
  /**
   * @param entry the establish the initial connection to the server.
   * @param clientID client specific identifier maintaining configuration.
   * @param fixed flag passed on to the connection.
   * @param type type of connection facility.
   */
  public JeusXAConnection(JMSServerEntry entry, String clientID, boolean fixed,
     int type)
  {
    super(entry, clientID, fixed, type);
  }

  public JeusXAConnection(JMSServerEntry entry, String clientID, boolean fixed)
  {
    super(entry, clientID, fixed);
  }

  protected String getConnectionName()
  {
    // The "X" prefix sets names of XA connections apart from those built by the parent.
    return "X" + super.getConnectionName();
  }

  public void sessionAdded(int sessionID, XASession session)
  {
    // Hands the session to the parent's enlist bookkeeping. delistSession with the same ID undoes
    // it.
    super.enlistSession(sessionID, session);
  }

  public void delistSession(int sessionID)
  {
    super.delistSession(sessionID);
  }

  /**
   * Left empty, so starting or completing work changes nothing on this connection.
   */
  public void workStarted(XASession session)
  {
  }

  public void workCompleted(XASession session)
  {
  }

  /**
   * Creates an XA session instead when running RI compatible and the
   * session is transacted or a transaction is active.
   *
   * @param transacted isTransacted.
   * @param ackMode acknowledge mode.
   * @return QueueSession
   * @throws JMSException if the session cannot be created.
   */
  public QueueSession createQueueSession(boolean transacted, int ackMode)
     throws JMSException
  {
    // Only in RI compatible mode is the request rerouted. A true transacted flag,
    // SESSION_TRANSACTED as the mode, or an active transaction each yield an XA session. The cast
    // holds only while the XA session also implements QueueSession.
    if(JMSServerEntry.RI_COMPATIBLE && (transacted
       || ackMode == Session.SESSION_TRANSACTED
       || TransactionManager.getTransaction() != null))
      return (QueueSession)createXASession();

    return super.createQueueSession(transacted, ackMode);
  }

  /**
   * @param transacted isTransacted.
   * @param ackMode acknowledge mode.
   * @return TopicSession
   * @throws JMSException if the session cannot be created.
   */
  public TopicSession createTopicSession(boolean transacted, int ackMode)
     throws JMSException
  {
    // Same rule as createQueueSession. The XA session must also implement TopicSession for this
    // cast to hold.
    if(JMSServerEntry.RI_COMPATIBLE && (transacted
       || ackMode == Session.SESSION_TRANSACTED
       || TransactionManager.getTransaction() != null))
      return (TopicSession)createXASession();

    return super.createTopicSession(transacted, ackMode);
  }

  /**
   * @param transacted isTransacted.
   * @param ackMode acknowledge mode.
   * @return Session
   * @throws JMSException if the session cannot be created.
   */
  public Session createSession(boolean transacted, int ackMode)
     throws JMSException
  {
    // Same rule as createQueueSession, but the XA session is returned as a plain Session, so no
    // cast is needed.
    if(JMSServerEntry.RI_COMPATIBLE && (transacted
       || ackMode == Session.SESSION_TRANSACTED
       || TransactionManager.getTransaction() != null))
      return createXASession();

    return super.createSession(transacted, ackMode);
  }

  /**
   * Creates a transaction-capable session on this connection.
   *
   * @return A new XASession.
   * @throws JMSException if an internal error occurs.
   */
  public XASession createXASession() throws JMSException
  {
    // Fails before anything is built if the connection is closed. The steps below must keep their
    // order: the client ID is fixed only after createFacility returns, so a server failure leaves
    // it unfixed.
    checkClosed();

    // 1. CREATE SESSION
    JeusXASession session = new JeusXASession(this, type);
    // 2. COMMUNICATE WITH SERVER
    session.createFacility();
    // 3. FIX CLIENTID
    fixClientID();
    return session;
  }

  /**
   * Creates an XAQueue session (transaction capable) on this connection.
   * @return An XASession wrapper.
   * @throws JMSException if an internal error occurs.
   */
  public XAQueueSession createXAQueueSession() throws JMSException
  {
    return (XAQueueSession)createXASession();
  }

  /**
   * Creates an XATopic session (transaction capable) on this connection.
   * @return An XASession wrapper.
   * @throws JMSException if an internal error occurs.
   */
  public XATopicSession createXATopicSession() throws JMSException
  {
    return (XATopicSession)createXASession();
  }
}
