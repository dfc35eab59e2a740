/*
 * Delivers data in-process: construction registers the entry with JMSServer, and sendData hands
 * each object straight to the JMSClientEntryLocal given through setClientEntryLocal, which must be
 * set before the first send. After closeCommunicationEntry, sends are logged and dropped.
 */
package jeus.jms.client;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSClientEntryLocal;
import jeus.jms.server.JMSServer;
import jeus.util.Logger;

public class JMSServerEntryLocal extends JMSServerEntry {
  JMSClientEntryLocal clientEntryLocal;

  private boolean isClosed;

  private static boolean messageCopyOnLocalTransfer = true;

  static {
    messageCopyOnLocalTransfer =
      ThreadPool.getBooleanParamValue("jeus.jms.client.messageCopyOnLocalTransfer", true);
  }

  public JMSServerEntryLocal() throws Exception {

    JMSServer.registerServerEntryLocal(this);
  }

  public void setClientEntryLocal(JMSClientEntryLocal _clientEntryLocal) {
    clientEntryLocal = _clientEntryLocal;
  }

  public void closeCommunicationEntry() throws Exception {
    isClosed = true;
  }

  public void sendData(Object data) throws Exception {
    if (isClosed) {
      Logger.directLog("[JMS] JMSServerEntryLocal is closed normally, so data is not sent");
      return;
    }
    if (data instanceof MessageImpl && messageCopyOnLocalTransfer) {
      // The receiver gets the result of clone() instead of the sender's instance; with the
      // property false the same object is dispatched.
      data = ((MessageImpl) data).clone();
    }
    clientEntryLocal.dispatch(data);
  }

}
