package jeus.jndi.jns.server;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;

/**
 * A request message together with the socket stream it arrived on.
 */
public class JNSRequest {
  private SocketStream sockStream = null;
  private Message msg = null;

  /**
   * @param _sockStream socket communicating with station
   * @param _msg request from a client
   */
  public JNSRequest(SocketStream _sockStream, Message _msg) {
    sockStream = _sockStream;
    msg = _msg;
  }

  /**
   * @param _msg request from a client
   */
  public JNSRequest(Message _msg) {
    msg = _msg;
  }


  public SocketStream getSocketStream() {
    return sockStream;
  }

  /**
   * @return request from a client
   */
  public Message getMessage() {
    return msg;
  }
}
