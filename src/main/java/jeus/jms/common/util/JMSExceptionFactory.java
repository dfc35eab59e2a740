/*
 * Builds JMS exceptions from localized message codes and maps between the JMS exception subclasses
 * and small integer type codes. Each path that takes an int error code looks up the message with
 * ErrorMsgManager and, except the single-argument overload, attaches a vendor code of the form
 * "[TMQ-n]". getExceptionCode reverses the switch in the type-based factory, so both must stay in
 * step when a type is added.
 */
package jeus.jms.common.util;

import javax.jms.InvalidClientIDException;
import javax.jms.InvalidDestinationException;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TransactionInProgressException;

import jeus.util.ErrorMsgManager;

public final class JMSExceptionFactory {
  
  /**
   * Type codes read by the switch in createJMSException and returned by getExceptionCode.
   * MESSAGE_EXPIRED and REQUEST_TIMEOUT have no switch case, so they produce a plain JMSException.
   */
  public static final int JMS_EXCEPTION = 0;
  public static final int ILLEGAL_STATE_EXCEPTION = 1;
  public static final int TRANSACTION_IN_PROGRESS_EXCEPTION = 2;
  public static final int INVALID_DESTINATION_EXCEPTION = 3;
  public static final int INVALID_SELECTOR_EXCEPTION = 4;
  public static final int MESSAGE_NOT_READABLE_EXCEPTION = 5;
  public static final int MESSAGE_NOT_WRITEABLE_EXCEPTION = 6;
  public static final int MESSAGE_EOF_EXCEPTION = 7;
  public static final int MESSAGE_FORMAT_EXCEPTION = 8;
  public static final int INVALID_CLIENT_ID_EXCEPTION = 9;
  public static final int MESSAGE_EXPIRED = 10;
  public static final int REQUEST_TIMEOUT = 100;
  
  /**
   * A linked exception that is already a JMSException is returned as is, and the message argument
   * is ignored. Any other exception is wrapped.
   */
  public static JMSException createJMSException(String message, Exception linked) {
    if (linked instanceof JMSException)
      return (JMSException) linked;
    JMSException ex = new JMSException(message);
    ex.setLinkedException(linked);
    return ex;
  }
  
  /**
   * Sets only the localized reason, with no vendor error code.
   */
  public static JMSException createJMSException(int errorCode) {
    String message = ErrorMsgManager.getLocalizedString(errorCode);
    return new JMSException(message);
  }

  public static JMSException createJMSException(int errorCode, int exceptionType) {
    return createJMSException(errorCode, null, null, exceptionType);
  }

  public static JMSException createJMSException(int errorCode, Object par) {
    return createJMSException(errorCode, par, null);
  }
  
  public static JMSException createJMSException(int errorCode, Exception e) {
    return createJMSException(errorCode, null, e);
  }
  
  public static JMSException createJMSException(int errorCode, Object par, int exceptionType) {
    return createJMSException(errorCode, par, null, exceptionType);
  }

  /**
   * A null par selects the lookup without arguments. For example, code 1234 gets the vendor code
   * "[TMQ-1234]" and no linked exception when linkedException is null.
   */
  public static JMSException createJMSException(int errorCode, Object par, Exception linkedException) {
    String reason = (par == null) ? ErrorMsgManager.getLocalizedString(errorCode) : ErrorMsgManager.getLocalizedString(errorCode, par);
    String errorCode2 = getErrorCode(errorCode);
    JMSException e = new JMSException(reason, errorCode2);            
    if (linkedException != null) e.setLinkedException(linkedException);    
    return e;   
  }
  
  /**
   * Resolves the reason and vendor code the same way as the three-argument form, then lets the
   * type switch choose the subclass.
   */
  public static JMSException createJMSException(int errorCode, Object par, Exception linkedException, int type) {
    String reason = (par == null) ? ErrorMsgManager.getLocalizedString(errorCode) : ErrorMsgManager.getLocalizedString(errorCode, par);
    String errorCode2 = getErrorCode(errorCode);
    return createJMSException(reason, errorCode2, type, linkedException);
  }
  
  /**
   * Unknown type codes fall to the default and yield a plain JMSException. The linked exception is
   * set even when it is null.
   */
  public static JMSException createJMSException(String reason, String errorCode, int exceptionType, Exception linkedException) {
    JMSException e;
    switch (exceptionType) {
    case ILLEGAL_STATE_EXCEPTION:
      e = new javax.jms.IllegalStateException(reason, errorCode);
      break;
    case TRANSACTION_IN_PROGRESS_EXCEPTION:
      e = new TransactionInProgressException(reason, errorCode);
      break;
    case INVALID_DESTINATION_EXCEPTION:
      e = new InvalidDestinationException(reason, errorCode);
      break;
    case INVALID_SELECTOR_EXCEPTION:
      e = new InvalidSelectorException(reason, errorCode);
      break;
    case MESSAGE_NOT_READABLE_EXCEPTION:
      e = new MessageNotReadableException(reason, errorCode);
      break;
    case MESSAGE_NOT_WRITEABLE_EXCEPTION:
      e = new MessageNotWriteableException(reason, errorCode);
      break;
    case MESSAGE_EOF_EXCEPTION:
      e = new MessageEOFException(reason, errorCode);
      break;
    case MESSAGE_FORMAT_EXCEPTION:
      e = new MessageFormatException(reason, errorCode);
      break;
    case INVALID_CLIENT_ID_EXCEPTION:
      e = new InvalidClientIDException(reason, errorCode);
      break;
    default:
      e = new JMSException(reason, errorCode);
    }
    e.setLinkedException(linkedException);
    return e;
  }

  /**
   * The null argument makes Java pick the Object[] overload below, because it is the more specific
   * match.
   */
  public static JMSException createJMSException(int errorCode, Object[] par) {
    return createJMSException(errorCode, par, null);
  }

  public static JMSException createJMSException(int errorCode, Object[] par, Exception linkedException) {
    String reason = (par == null) ? ErrorMsgManager.getLocalizedString(errorCode) : ErrorMsgManager.getLocalizedString(errorCode, par);
    String errorCode2 = getErrorCode(errorCode);
    JMSException e = new JMSException(reason, errorCode2);            
    if (linkedException != null) e.setLinkedException(linkedException);    
    return e;
  }
  
  /**
   * Each checked subclass extends JMSException directly, so only the final JMSException test must
   * stay last. Exceptions that are not JMS exceptions also map to JMS_EXCEPTION.
   */
  public static int getExceptionCode(Exception ex) {
    if (ex instanceof javax.jms.IllegalStateException) {
      return ILLEGAL_STATE_EXCEPTION;
    } else if (ex instanceof TransactionInProgressException) {
      return TRANSACTION_IN_PROGRESS_EXCEPTION;
    } else if (ex instanceof InvalidDestinationException) {
      return INVALID_DESTINATION_EXCEPTION;
    } else if (ex instanceof InvalidSelectorException) {
      return INVALID_SELECTOR_EXCEPTION;
    } else if (ex instanceof MessageNotReadableException) {
      return MESSAGE_NOT_READABLE_EXCEPTION;
    } else if (ex instanceof MessageNotWriteableException) {
      return MESSAGE_NOT_WRITEABLE_EXCEPTION;
    } else if (ex instanceof MessageEOFException) {
      return MESSAGE_EOF_EXCEPTION;
    } else if (ex instanceof MessageFormatException) {
      return MESSAGE_FORMAT_EXCEPTION;
    } else if (ex instanceof InvalidClientIDException) {
      return INVALID_CLIENT_ID_EXCEPTION;
    } else if (ex instanceof JMSException) {
      return JMS_EXCEPTION;
    } else {
      return JMS_EXCEPTION;
    }
  }
  
  /**
   * For example, 42 becomes "[TMQ-42]".
   */
  private static String getErrorCode(int errorCode) {
    return new StringBuffer().append("[TMQ-").append(errorCode).append("]").toString();
  }
  
}
