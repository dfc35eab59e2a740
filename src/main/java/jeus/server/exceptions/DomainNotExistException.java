package jeus.server.exceptions;

/**
 * No domain of the given name (or no domain at all) is found in the domains directory.
 */
public class DomainNotExistException extends Exception {
	public DomainNotExistException(String message) {
		super(message);
	}
}
