package jeus.jms.common.message;

import java.io.IOException;

/**
 * Thrown when a packet does not start with MetaHeader.MAGIC_NUMBER, so the stream is not one of
 * this provider's.
 */
public class InvalidMagicNumberException extends IOException {
	public InvalidMagicNumberException() {
		super("invalid magic number");
	}

	public InvalidMagicNumberException(String message) {
		super(message);
	}
}
