package jeus.server.exceptions;

/**
 * No domain name is given and the domains directory holds more than one domain to choose from.
 */
public class MultipleDomainsException extends Exception {
	public MultipleDomainsException(String message) {
		super(message);
	}
}
