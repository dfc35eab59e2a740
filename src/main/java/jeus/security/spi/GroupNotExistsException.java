package jeus.security.spi;

import jeus.security.base.ServiceException;

/**
 * Thrown by a repository service when the named group does not exist.
 */
public class GroupNotExistsException extends ServiceException {
    public GroupNotExistsException(String message) {
        super(message);
    }
}
