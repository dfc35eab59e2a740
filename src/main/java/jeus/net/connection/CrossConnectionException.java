package jeus.net.connection;

import java.io.IOException;

/**
 * A connection is closed because the two endpoints connected to each other at the same time and
 * the other connection is kept.
 */
public class CrossConnectionException extends IOException {

	public CrossConnectionException(String message) {
		super(message);
	}
}
