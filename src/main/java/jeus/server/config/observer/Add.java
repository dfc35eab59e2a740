package jeus.server.config.observer;

/**
 * A value that the new configuration has and the old one has not.
 */
public class Add extends Modify {
	public Add(String query, Object newValue) {
		super(query, null, newValue);
	}
}
