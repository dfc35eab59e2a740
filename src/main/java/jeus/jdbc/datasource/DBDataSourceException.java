package jeus.jdbc.datasource;

import jeus.util.JeusException;

/**
 * A failure to build or configure a data source from its settings.
 */
public class DBDataSourceException extends JeusException {
	public DBDataSourceException(String message) {
		super(message);
	}

	public DBDataSourceException(String message, Throwable cause) {
		super(message, cause);
	}

	public DBDataSourceException(int msgID, Object[] args, Throwable cause) {
		super(msgID, args, cause);
	}
}
