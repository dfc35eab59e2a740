/*
 * A NamingServerException that carries only a message string.
 */
package jeus.jndi.jns.server;

import jeus.jndi.jns.common.NamingServerException;

public class ReceiverException extends NamingServerException {

    public ReceiverException(String s) {
        super(s);
    }
}
