package jeus.util.xmlrule;

/**
 * A conversion rule that cannot be parsed or applied.
 */
public class InvalidRuleException extends Exception {
	public InvalidRuleException(String message) {
		super(message);
	}

	public InvalidRuleException(String message, Throwable cause) {
		super(message, cause);
	}
}
