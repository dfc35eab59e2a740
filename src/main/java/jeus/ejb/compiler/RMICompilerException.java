package jeus.ejb.compiler;

import jeus.util.JeusException;

/**
 * A failure to generate the code of a remote call, e.g. an argument type that cannot be
 * marshalled.
 */
public class RMICompilerException extends JeusException {
    public RMICompilerException(String message) {
        super(message);
    }

    public RMICompilerException(String message, Throwable cause) {
        super(message, cause);
    }
}
