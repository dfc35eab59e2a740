package jeus.security.spi;

import jeus.security.base.ServiceException;

/**
 * Thrown by a repository service when the named subject does not exist.
 */
public class SubjectNotExistsException extends ServiceException {
    public SubjectNotExistsException(String message) {
        super(message);
    }
}
