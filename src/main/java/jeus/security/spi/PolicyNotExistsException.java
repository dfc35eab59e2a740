package jeus.security.spi;

import jeus.security.base.ServiceException;

/**
 * Thrown by a repository service when the named policy does not exist.
 */
public class PolicyNotExistsException extends ServiceException {
    public PolicyNotExistsException(String message) {
        super(message);
    }
}
