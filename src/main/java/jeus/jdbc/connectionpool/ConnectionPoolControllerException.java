/*
 * Exception for the connection-pool console; every constructor just forwards its message text or
 * message id, any arguments and the cause to JeusCommanderException.
 */
package jeus.jdbc.connectionpool;

import jeus.server.manager.JeusCommanderException;

/**
 * The controller throws it to wrap failed management calls and to reject malformed input.
 */
public class ConnectionPoolControllerException extends JeusCommanderException {
  public ConnectionPoolControllerException(String s, Throwable t) {
    super(s, t);
  }

  public ConnectionPoolControllerException(int msgID, Throwable t) {
    super(msgID, t);
  }

  public ConnectionPoolControllerException(int msgID, String arg, Throwable t) {
    super(msgID, arg, t);
  }

  public ConnectionPoolControllerException(int msgID, String[] args, Throwable t) {
    super(msgID, args, t);
  }

  public ConnectionPoolControllerException(String s) {
    super(s);
  }

  public ConnectionPoolControllerException(int msgID) {
    super(msgID);
  }

  public ConnectionPoolControllerException(int msgID, String arg) {
    super(msgID, arg);
  }

  public ConnectionPoolControllerException(int msgID, String[] args) {
    super(msgID, args);
  }
}
