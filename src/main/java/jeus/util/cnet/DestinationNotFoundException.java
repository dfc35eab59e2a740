package jeus.util.cnet;

import java.io.IOException;

/**
 * The server's one port has no service of the id a client asked for.
 */
public class DestinationNotFoundException extends IOException {

	public DestinationNotFoundException(String message) {
		super(message);
	}
}
