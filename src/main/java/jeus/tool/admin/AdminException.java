package jeus.tool.admin;

import jeus.util.JeusException;

/**
 * Admin tool failure. Each constructor only forwards to JeusException, with either a literal
 * message or a numbered message code plus optional parameters and cause.
 */
public class AdminException extends JeusException {

	public AdminException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdminException(int requiredMessageCode, String requiredMessageParam, Throwable ex) {
		super(requiredMessageCode, requiredMessageParam, ex);
	}

	public AdminException(int requiredMessageCode,
			String[] requiredMessageParams, Throwable ex) {
		super(requiredMessageCode, requiredMessageParams, ex);
	}

	public AdminException(int requiredMessageCode, Throwable ex) {
		super(requiredMessageCode, ex);
	}

	public AdminException(String message) {
		super(message);
	}

	public AdminException(int requiredMessageCode) {
		super(requiredMessageCode);
	}

	public AdminException(int requiredMessageCode, String requiredMessageParam) {
		super(requiredMessageCode, requiredMessageParam);
	}

	public AdminException(int requiredMessageCode, String[] requiredMessageParams) {
		super(requiredMessageCode, requiredMessageParams);
	}
}
