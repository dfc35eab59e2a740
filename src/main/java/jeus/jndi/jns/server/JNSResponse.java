package jeus.jndi.jns.server;

import java.io.IOException;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.RMISerializer;

/**
 * Responses are sent over a single output stream.
 */
public class JNSResponse {
  private RMISerializer os = null;
  public JNSResponse(RMISerializer _os) {
    os = _os;
  }
  public JNSResponse(SocketStream _sockStream) {
    this(_sockStream.getOutputStream());
  }

  public void sendMessage(Message _msg)
    throws IOException {
    MessageSender.sendMessage(os, _msg);
  }

  /**
   * @return out put stream
   */
  public RMISerializer getOutputStream() {
    return os;
  }

}
