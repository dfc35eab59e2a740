package jeus.jndi.jns.server;

import java.io.IOException;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;
import jeus.jndi.jns.util.ThreadPool;
import jeus.util.RMISerializer;

/**
 * Sends name-service messages over serialized streams.
 */
public class MessageSender {

  public static void sendMessage(RMISerializer os, Message msg)
    throws java.io.IOException {
    synchronized (os) {
      os.reset();
      os.writeObject(msg);
      os.flush();
    }
  }

  /**
   * Sends message to client.
   * @param os output stream used to communicate with client.
   * @param msg message to send to client
   */
  public static void sendMessage(RMISerializer os, Message msg,ThreadPool threadPool)
    throws java.io.IOException {
    sendMessage(os, msg);
  }

  public static void sendMessage(SocketStream sockStream, Message msg)
      throws java.io.IOException {
    sendMessage(sockStream.getOutputStream(), msg);
  }

  public static void sendMessage(SocketStream sockStream, Message msg, ThreadPool threadPool)
      throws java.io.IOException {
    sendMessage(sockStream.getOutputStream(), msg,threadPool);
  }
}
