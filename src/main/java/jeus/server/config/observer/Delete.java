package jeus.server.config.observer;

/**
 * A value that the old configuration has and the new one has not.
 */
public class Delete extends Modify {
	public Delete(String query, Object oldValue) {
		super(query, oldValue, null);
	}
}
