package jeus.servlet.util;

import java.io.IOException;

/**
	This class extends IOException in order to throw when any illegal
	connection are tried to a <code>jeus.servlet.util.SecureServerSocket</code>
	class.
*/
public class NotAllowedAddressException extends IOException {
	public NotAllowedAddressException() { }
    /**
     * SecureServerSocket passes the rejected host address as the message.
     */
    public NotAllowedAddressException(String msg) { super(msg); }
}
