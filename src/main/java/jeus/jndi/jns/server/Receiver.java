/*
 * A thread that reads Message objects from one SocketStream in a loop and dispatches each of them.
 * REQUEST and SERVER messages go to a ServiceHandler on the JNSServer pool. RESPONSE messages wake
 * the owning Connector or Acceptor through arriveMessage. CLOSE or a read failure ends the loop
 * through destroy, while a read timeout just returns so that the loop reads again.
 */
package jeus.jndi.jns.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import javax.naming.NamingException;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;
import jeus.jndi.jns.util.ThreadPool;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

/**
 * An object of this class is a receiver to receive a message of name-service from client.
 */
public class Receiver extends Thread {
  protected final static int magicNum = 970380;

  protected static DirService dirService = null;

  /**
   * Key used to remove this stream from ConnectionManager in destroy.
   */
  protected String socketID;

  protected SocketStream sockStream = null;
  protected RMIDeserializer is = null;
  protected RMISerializer os = null;

  /**
   * Cleared by destroy; run checks it before each read.
   */
  protected boolean running = true;

  /**
   * At most one of con and acc is set, depending on the constructor; it decides who is told about
   * RESPONSE messages.
   */
  protected Connector con = null;
  protected Acceptor acc = null;

  protected static ThreadPool threadPool = null;

  public Receiver(SocketStream _sockStream) {
    this.sockStream = _sockStream;
    // The identifier and both streams are cached so that the loop does not go back to sockStream
    // on each message.
    this.socketID = sockStream.getSocketID();
    this.is = sockStream.getInputStream();
    this.os = sockStream.getOutputStream();
  }

  public Receiver(SocketStream _sockStream, Connector con) {
    this(_sockStream);
    this.con = con;
  }

  public Receiver(SocketStream _sockStream, Acceptor acc) {
    this(_sockStream);
    this.acc = acc;
  }

  /**
   * Stops the receive loop and removes this stream from the ConnectionManager.
   */
  public void destroy() {
    // run calls destroy again after the loop ends, so this body can run twice; any exception in
    // the cleanup is ignored.
    running = false;
    try {
      ConnectionManager.remove(socketID, sockStream);
      sockStream = null;
      is = null;
      os = null;
      socketID = null;
    } catch (Exception e) {
    }
  }
  
  public void run() {
    while (running) {
      handleMsg();
    }
    destroy();
  }

  protected void handleMsg() {
    Message msg = null;
    Integer msgID = null;

    try{
      // Blocks until a whole message arrives, or until the socket's read timeout throws
      // InterruptedIOException.
      msg = (Message) is.readObject();
      msgID = msg.getMsgID();

      // CLOSE is checked before the message type, so it ends the connection whatever its type.
      if (msg.getCode() == Message.CLOSE) {
        Logger.log("[JNSServer] OP_CLOSE received", 3);
        destroy();
        return;
      }

      int msgType = msg.getType();
      // get a message to serve lookup requirement from the client
      if (msgType == Message.REQUEST) {
        Logger.log("[JNSServer] CLIENTREQUEST received", 3);

        // Handled on the pool so that this thread returns at once to reading.
        JNSServer.getThreadPool().execute(new ServiceHandler(new JNSRequest(sockStream, msg)));

      } else if (msgType == Message.SERVER) {
        Logger.log("[JNSServer] SERVERREQUEST received", 3);

        JNSServer.getThreadPool().execute(new ServiceHandler(new JNSRequest(sockStream, msg)));

      } else if (msgType == Message.RESPONSE) {
        Logger.log("[JNSServer] RESPONSE received", 3);
        // A Connector takes precedence if both are set; with neither set, the response is dropped.
        if (con != null) {
          con.arriveMessage();
        } else if (acc != null) {
          acc.arriveMessage();
        }
      } else {
        Logger.log("[JNSServer] ELSE received", 3);
        msg = null;
      }
    } catch (ClassNotFoundException e) {
      Logger.log(7338, e.toString(), e, 2);
      destroy();
    } catch (SocketException e) {
      // A reset or closed socket and end-of-stream both mean the peer is gone, so the receiver
      // shuts down.
      Logger.log(7332, sockStream.toString(), 2);
      destroy();
    } catch (EOFException e) {
      Logger.log(7332, sockStream.toString(), 2);
      destroy();
    } catch (InterruptedIOException e) {
      // read timed out; keep listening
      return;
    } catch (IOException e) {
      Logger.log(7333, sockStream.toString(), e, 2);
      destroy();
    } catch (NullPointerException e) {
      Logger.log(7333, sockStream.toString(), e, 2);
      destroy();
    } catch (Exception e) {
      Logger.log(7334, new String[] {sockStream.toString(), e.toString()}, e, 0);
      try {
        // msgID is set only if the message was read before the failure, so a FAIL reply is
        // possible only then.
        if (msgID != null) {
          // if a message exists, reply with an exception
          // so that the sender does not wait for a response
          Logger.log(7335, msgID.toString(), e, 0);
          // Replies with FAIL carrying a NamingException so that the sender stops waiting for a
          // response; the connection stays open.
          Message response = new Message(msgID, Message.FAIL, null, new NamingException("[JNSServer]" + e), null);
          MessageSender.sendMessage(os, response);
        } else {
          // if a message does not exist, we close the socket.
          Logger.log(7336, sockStream.toString(), 2);
          destroy();
        }
      } catch (Exception ee) {
        // If even the FAIL reply cannot be sent, the connection is abandoned.
        Logger.log(7337, ee, 0);
        destroy();
      } // end of try~catch
    } // end of try~catch
  }

}
