/*
 * Creates the four stores, Message, Transaction, Destination and Subscription, as files in one
 * directory, each pre-sized to its own initial length.
 */
package jeus.jms.server.persistent;

import java.io.File;
import java.io.IOException;

import jeus.util.JeusProperties;
import jeus.xml.binding.jeusDD.FileStorageType;

public class FileStorageCreator extends StorageCreator {
	/**
	 * 2 << 20 = 2097152 bytes; the destination and subscription sizes are 2 << 14 = 32768 and the
	 * transaction size is 2 << 12 = 8192.
	 */
	public static final int MESSAGE_INITIAL_SIZE = 2<<20;

	public static final int MESSAGE_LIMIT_SIZE = 0;

	public static final int DESTINATION_INITIAL_SIZE = 2 << 14;

	public static final int SUBSCRIPTION_INITIAL_SIZE = 2 << 14;

	public static final int TRANSACTION_INITIAL_SIZE = 2 << 12;

	private String path;

	public FileStorageCreator(FileStorageType fileStorage) {
		path = fileStorage.getPath();
		File f = new File(path);
		// A relative path is resolved against JeusProperties.JEUS_LOG_HOME and kept in absolute
		// form; mkdir creates only the last directory level.
		if (!f.isAbsolute()) {
			f = new File(JeusProperties.JEUS_LOG_HOME, path);
			path = f.getAbsolutePath();
		}

		if (!f.exists()) {
			f.mkdir();
		}
	}

	public AbstractStorage createMessageStorage() throws IOException {
		return new FileStorage(new File(path, "Message"), MESSAGE_INITIAL_SIZE);
	}

	public AbstractStorage createTransactionStorage() throws IOException {
		return new FileStorage(new File(path, "Transaction"), TRANSACTION_INITIAL_SIZE);
	}

	public AbstractStorage createDestinationStorage() throws IOException {
		return new FileStorage(new File(path, "Destination"), DESTINATION_INITIAL_SIZE);
	}

	public AbstractStorage createSubscriptionStorage() throws IOException {
		return new FileStorage(new File(path, "Subscription"), SUBSCRIPTION_INITIAL_SIZE);
	}
}
