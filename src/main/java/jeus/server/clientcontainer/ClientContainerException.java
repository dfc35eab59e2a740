/*
 * Exception type for client container failures; every constructor only forwards its arguments (a
 * message, or an error number with no, one or several parameters, each form with or without a
 * cause) to the matching JeusException constructor, adding no state or behaviour of its own.
 */
package jeus.server.clientcontainer;

import jeus.util.JeusException;

/**
 * ClientContainerException
 *
 * This is a customized exception for client container.
 *
 */
public class ClientContainerException extends JeusException {

	public ClientContainerException(String originMsg, Throwable cause) {
		super(originMsg, cause);
	}

	public ClientContainerException(int errno, String param, Throwable cause) {
		super(errno, param, cause);
	}

	public ClientContainerException(int errno, String[] params,
			Throwable cause) {
		super(errno, params, cause);
	}

	public ClientContainerException(int errno, Throwable cause) {
		super(errno, cause);
	}

	public ClientContainerException(String message) {
		super(message);
	}

	public ClientContainerException(int errno) {
		super(errno);
	}

	public ClientContainerException(int errno, String param) {
		super(errno, param);
	}

	public ClientContainerException(int errno, String[] params) {
		super(errno, params);
	}
}
