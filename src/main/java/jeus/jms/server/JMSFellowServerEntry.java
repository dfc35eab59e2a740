/*
 * Handles the connection to another cluster server. Incoming JMS messages get this server's host
 * and port stamped on them before dispatch. Admin traffic splits in two: unacknowledged
 * ServerAdmin requests are handled in dispatch2 and answered, and every other admin message is
 * treated as a reply. Replies are matched through messageObserver: sendDataWithObserver registers
 * the calling thread and sends its slot index as the observer ID, then waits. sendAdminMessage
 * puts the reply into that slot and wakes the thread. notifyDisconnection marks the peer dead and
 * passes the failure on.
 */
package jeus.jms.server;

import java.net.Socket;

import javax.jms.JMSException;

import jeus.jms.client.ServerInfo;
import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.admin.CallBackAddressMessage;
import jeus.jms.common.admin.CallBackAddressMessage2;
import jeus.jms.common.admin.CallBackAddressMessage3;
import jeus.jms.common.admin.CheckDataInitialization;
import jeus.jms.common.admin.ClusterCreateDurable;
import jeus.jms.common.admin.ClusterGlobalRecover;
import jeus.jms.common.admin.ClusterRedeliverSet;
import jeus.jms.common.admin.EndNegotiation;
import jeus.jms.common.admin.GetJMSMessageID;
import jeus.jms.common.admin.GlobalAcknowledge;
import jeus.jms.common.admin.ServerAdmin;
import jeus.jms.common.admin.ServerMetaData1;
import jeus.jms.common.admin.ServerMetaData2;
import jeus.jms.common.admin.ServerMetaData3;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DelivableMessage;
import jeus.jms.common.message.DelivablePackage;
import jeus.jms.common.util.IndexList;
import jeus.jms.common.util.IndexListWithLock;
import jeus.jms.common.util.ObjectPool;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.dispatcher.MessageDispatcher;
import jeus.util.ErrorMsgManager;

public class JMSFellowServerEntry extends JMSClientEntry{
  /**
   * One slot per outstanding request. It holds the waiting Thread until a reply replaces it with
   * the response message.
   */
  private IndexList messageObserver = new IndexListWithLock();
  /**
   * This server's own address, written into every message received from the peer.
   */
  private String ipAddressSelf = JMSServer.getHostAddress();
  private int portSelf = JMSServer.getPort();

  public ServerInfo svrInfo;
  public PrimaryBackupManager pbManager;
  /**
   * Milliseconds a request waits for its reply; defaults to 30000 and can be set through the named
   * system property.
   */
  private static final int serverReadTimeout2 = ThreadPool.getIntParamValue("jeus.jms.server.serverReadTimeout2", 30000);//default: 30 seconds

  public JMSFellowServerEntry(Socket socket, MessageDispatcher dispatcher, ThreadPool pool, ObjectPool objectPool) throws Exception{
    super(socket, dispatcher, pool, objectPool);
  }

  /**
   * True only for an AdminMessage whose switch ID is one of the six listed; anything else,
   * including non-admin objects, gives false.
   */
  private boolean checkSpecialAdminMessage(Object _obj){
    if(!(_obj instanceof AdminMessage))
      return false;

    AdminMessage admin = (AdminMessage)_obj;
    switch(admin.getSwitchID()){
      case 72 :
      case 75 :
      case 77 :
      case 78 :
      case 79 :
      case 126 :
          return true;
      default:
        return false;
    }
  }

  /**
   * Skips the parent's preparation step for the admin messages selected above.
   */
  void prepareDispatch(Object obj){
    boolean _checkResult = checkSpecialAdminMessage(obj);
    if(_checkResult)
      return;
    super.prepareDispatch(obj);
  }  

  /**
   * A DelivablePackage is unwrapped and only its message goes on to doDispatch. In both message
   * branches the destination is reset to ipAddressSelf and portSelf first.
   */
  public void dispatch(Object object){
    JMSServer.log("[JMS] JMSFellowServerEntry dispatch obj:" + object);

    prepareDispatch(object);
    
    if(object instanceof DelivablePackage){
      DelivablePackage pkg = (DelivablePackage)object;
      MessageImpl message = (MessageImpl)pkg.getMessage();

      JMSServer.log("[JMS] JMSFellowServerEntry got DelivablePackage->message" + message);

      //reset the destination information with my ip address and port 
      JMSServer.log("[JMS] JMSFellowServerEntry reset message destination information to " + ipAddressSelf + ":" + portSelf);
      MessageImpl.resetMessage(message, ipAddressSelf, portSelf);
      
      object = message;
    }
    else if(object instanceof MessageImpl){
      MessageImpl message = (MessageImpl)object;

      JMSServer.log("[JMS] JMSFellowServerEntry got MessageImpl " + message);

      //reset the destination information with my ip address and port 
      JMSServer.log("[JMS] JMSFellowServerEntry reset message destination information to " + ipAddressSelf + ":" + portSelf);
      MessageImpl.resetMessage(message, ipAddressSelf, portSelf);
    }
    doDispatch(object, false);
  }

  public void sendAdminMessage(AdminMessage admin){
    try{
      if(admin instanceof ServerAdmin){
        // An unacknowledged ServerAdmin is a request from the peer; acknowledged ones and other
        // admin messages are replies to one of our requests.
        if(!((ServerAdmin)admin).isAcked()){
          dispatch2(admin);
          return ;
        }
      }

      int observerID = admin.getObserverID();

      // The waiting thread must be fetched before replace overwrites its slot with the reply.
      Thread observer = (Thread)messageObserver.get(observerID);

      try{
        // Putting the reply in the slot lets sendDataWithObserver's remove return it. If replace
        // fails it is only logged, and the waiter is still woken.
        messageObserver.replace(admin, observerID);
      }
      catch(Exception e){
        JMSServer.log("[JMS] JMSServerEntry.dispatch no object to relace obj:" + admin + " with assumed position " +observerID, e);
      }

      // Notifies on the same Thread object that sendDataWithObserver waits on.
      synchronized(observer){
        observer.notifyAll();
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * Steps run in fixed order: set the negotiating flag, send the three metadata objects and
   * EndNegotiation, then clear the flag, turn on failover, and wake waiters.
   */
  private void sendServerMetaData() throws Exception {

    JMSServer.isServerNegotiating[0] = true;
    JMSServer.log("[JMSFellowServerEntry] sets it as isServerNegotiating");

    ServerMetaData1 svrMeta1 = new ServerMetaData1();
    JMSServer.setToMetaData1(svrMeta1);
    JMSServer.log("[JMSFellowServerEntry] sends ServerMetaData1");
    sendData(svrMeta1);

    ServerMetaData2 svrMeta2 = new ServerMetaData2();
    JMSServer.log("[JMSFellowServerEntry] sends ServerMetaData2");
    JMSServer.setToMetaData2(svrMeta2);
    sendData(svrMeta2);

    ServerMetaData3 svrMeta3 = new ServerMetaData3();
    JMSServer.setToMetaData3(svrMeta3);
    JMSServer.log("[JMSFellowServerEntry] sends ServerMetaData3");
    sendData(svrMeta3);

    JMSServer.log("[JMSFellowServerEntry] sends EndNegotiation");
    EndNegotiation endNego = new EndNegotiation();
    sendData(endNego);

    JMSServer.log("[JMSFellowServerEntry] sets it as not isServerNegotiating and as under clustering service");
    JMSServer.isServerNegotiating[0] = false;
    JMSServer.setFailOver(true);
    // isServerNegotiating serves as both flag and monitor; the flag is cleared before notifyAll,
    // so woken threads see false.
    synchronized(JMSServer.isServerNegotiating){
      JMSServer.isServerNegotiating.notifyAll();
    }
  }

  private void dispatch2(AdminMessage admin){
    try{
      //All Responses are dummy ones except for GetJMSMessageID and CheckDataInitialization
      EndNegotiation dummyAck = new EndNegotiation();
      dummyAck.setAck(true);
      switch(admin.getSwitchID()){
        case 68 :
          ClusterCreateDurable clusterCreateDur = (ClusterCreateDurable)admin;
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_CREATE_DURABLE");
          JMSServer.clusterCreateDurable(clusterCreateDur);
          dummyAck.setObserverID(clusterCreateDur.getObserverID());
          sendData(dummyAck);
          break;
        // The reply is the request object itself carrying the initialized flag; it is sent before
        // any metadata exchange, which follows only if data is initialized.
        case 126 :
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_CHECK_DATA_INITIALIZATION. Current JMSServer is " + (JMSServer.isDataSetbyProvider ? " initialized" : "not initialized"));
          CheckDataInitialization msg = (CheckDataInitialization)admin;
          msg.initialized = JMSServer.isDataSetbyProvider;
          msg.setAck(true);
          sendData(msg);
          if(JMSServer.isDataSetbyProvider)
            sendServerMetaData();
          break;
        case 69 :
          ClusterGlobalRecover gRecoverMsg = (ClusterGlobalRecover)admin;
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_RECOVER");
          JMSServer.globalRecover(gRecoverMsg);
          dummyAck.setObserverID(gRecoverMsg.getObserverID());
          sendData(dummyAck);
          break;
        case 70 :
          ClusterRedeliverSet redeliverMsg = (ClusterRedeliverSet)admin;
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_REDELIVERSET");
          JMSServer.setRedeliver(redeliverMsg);
          dummyAck.setObserverID(redeliverMsg.getObserverID());
          sendData(dummyAck);
          break;
        case 71 :
          GlobalAcknowledge globalAck = (GlobalAcknowledge)admin;
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_ACKNOWLEDGE");
          JMSServer.globalAcknowledge(globalAck);
          dummyAck.setObserverID(globalAck.getObserverID());
          sendData(dummyAck);
          break;
        // Also replies with the request object, now filled in with the next message ID.
        case 72 :
          GetJMSMessageID getMessage = (GetJMSMessageID)admin;
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_GET_MESSAGEID");
          getMessage.messageID = JMSServer.getNextMessageID();
          getMessage.setAck(true);
          sendData(getMessage);
          break;
        case 74 :
          CallBackAddressMessage3 callBack3 = (CallBackAddressMessage3)admin;
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_CALL_BACK_ADDRESS_REMOVE");
          JMSServer.notifyCloseEntry2(callBack3.clientEntryIDRemoved);
          dummyAck.setObserverID(callBack3.getObserverID());
          sendData(dummyAck);
          break;
        case 76 :
          CallBackAddressMessage2 callBack2 = (CallBackAddressMessage2)admin;
          JMSServer.log("[JMSFellowServerEntry] received CLUSTER_CALL_BACK_ADDRESS");
          CallBackAddressMessage cbAddrMsg = callBack2.callBackAddress;

          // Registers the callback address carried inside the wrapped CallBackAddressMessage.
          JMSServer.addClientEntryCallBack3(cbAddrMsg.getEntryID(), 
                                            cbAddrMsg.getIpAddress(),cbAddrMsg.getPort());

          dummyAck.setObserverID(callBack2.getObserverID());
          sendData(dummyAck);
          break;
      }
    }
    catch(Exception ex){
      // A failure in any case is printed and not returned to the peer; switch IDs not listed get
      // no reply.
      ex.printStackTrace();
    }
  }

  public DelivableMessage sendDataWithObserver(DelivableMessage data) throws Exception{
    Thread observer = Thread.currentThread();
    int observerID = -1;

    // The index returned by add becomes the observer ID the peer echoes back in its reply.
    observerID = messageObserver.add(observer);

    data.setObserverID(observerID);

    try{
    // The send happens while this thread's monitor is held. sendAdminMessage needs the same
    // monitor to notify, so a fast reply cannot be delivered before the wait starts.
    synchronized(observer){
      JMSServer.log("[JMSFellowServerEntry] sends data(" + data.getClass().getName() + ") with observerID(" +
                     data.getObserverID() + ") to " + svrInfo.ipAddress + ":" + svrInfo.port + ", and waits for response");
      sendData(data);
      try{
        // wait ends on notify or after serverReadTimeout2 ms. The two are not told apart here; the
        // slot's content decides the outcome.
        observer.wait(serverReadTimeout2);
      }
      catch(InterruptedException ex){
        throw new JMSException(ErrorMsgManager.getLocalizedString(4800));
      }
    }
    }
    catch(Exception e){
      // On a send failure or an interrupt the slot is freed before rethrowing.
      messageObserver.remove(observerID);
      throw e;
    }

    try{
      // If no reply arrived, the slot still holds the Thread, so the cast fails and the peer is
      // reported as presumed dead.
      DelivableMessage message = (DelivableMessage)messageObserver.remove(observerID);
      JMSServer.log("[JMSFellowServerEntry] received message(" + message.getClass().getName() + ") for observerID:" + observerID);
      return message;
    }
    catch(Exception ex){
      throw new JMSException("[JMSFellowServerEntry] the fellow server " + svrInfo.ipAddress+":"+svrInfo.port + " is presumed to be dead");
    }
  }

  /**
   * Marks the peer dead when svrInfo is set, closes the communication entry, then informs
   * pbManager if there is one.
   */
  public void notifyDisconnection(Exception ex){
    if(svrInfo != null)
      svrInfo.isDead = true;
    commEntry.closeEntry();
    if(pbManager != null)
      pbManager.notifyDisconnectionFellowServer(ex);
  }
}
