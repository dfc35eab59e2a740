/*
 * Downloads the listed configuration files of the domain from the domain administration server
 * over one connection to its boot-time file transfer service. getInstance makes a new client for
 * each call, holding the types to check. downloadConfigFileFromDAS connects and asks for each
 * type's file in turn, sending the local last-modified time. Only files the server reports as
 * present and different are received, each replacing the local file through the inherited
 * receiveFile. The connection is closed after the loop, or at the first IOException.
 */
package jeus.server.filetransfer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.filetransfer.operation.FileTransferOPcode;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.HostInfo;

/**
 * Brings the configuration files of a managed server (domain.xml, the security files) up to date
 * with those of the domain administration server: each file that differs there is downloaded into
 * the domain's config directory.
 */
public class ConfigurationSynchronizer extends FileTransferClient {
	private final String domainName;
	private final String serverName;
	/**
	 * The types are checked in this order, one DOWNLOAD_CONFIG exchange each.
	 */
	private final List<ConfigurationType> configurationTypes;

	private ConfigurationSynchronizer(HostInfo dasHostInfo, String domainName, String serverName, Subject subject,
			List<ConfigurationType> configurationTypes) {
		super(dasHostInfo, subject);
		this.domainName = domainName;
		this.serverName = serverName;
		this.configurationTypes = configurationTypes;
	}

	public static ConfigurationSynchronizer getInstance(HostInfo dasHostInfo, String domainName, String serverName,
			Subject subject, List<ConfigurationType> configurationTypes) {
		return new ConfigurationSynchronizer(dasHostInfo, domainName, serverName, subject, configurationTypes);
	}

	/**
	 * Routes the connection to the boot-time service instead of the default id that
	 * FileTransferClient returns.
	 */
	protected String getServiceId() {
		return BootTimeFileTransfer.BOOT_TIME_FILE_TRANSFER_ID;
	}

	/**
	 * Nothing to drop here, since these instances are not kept in a map the way FileSynchronizer
	 * keeps its own.
	 */
	protected void closed() {
	}

	/**
	 * @return the types whose files were downloaded
	 */
	public List<ConfigurationType> downloadConfigFileFromDAS() throws IOException {
		List<ConfigurationType> modified = new ArrayList<ConfigurationType>();
		File configDir = new File(JeusEnvironment.currentDomain().getConfigDirPath());
		// Held for the whole loop so that no other exchange on this client can interleave with the
		// request and answer sequence.
		operationLock.lock();
		try {
			connect();
			for (ConfigurationType type : configurationTypes) {
				// The server gets '/' separators whatever the local separator is, while the local
				// file keeps the native path.
				String path = type.getXMLPath().replace(File.separatorChar, '/');
				File file = new File(configDir, type.getXMLPath());
				sendOpcode(FileTransferOPcode.DOWNLOAD_CONFIG);
				output.writeUTF(path);
				// A missing local file sends 0, which differs from the server's file time, so the
				// file is fetched.
				output.writeLong(file.exists() ? file.lastModified() : 0L);
				output.flush();
				checkAuthorization();
				socket.setSoTimeout(TIMEOUT);
				// The first boolean says the file exists on the server and the second says it
				// differs; a false at either means nothing more follows for this type.
				if (!input.readBoolean() || !input.readBoolean()) {
					socket.setSoTimeout(0);
					continue; // not on the DAS, or the same here
				}
				// This time is applied to the received file, so the next run finds the times equal
				// and skips the file.
				long lastModified = input.readLong();
				int size = input.readInt();
				receiveFile(file, size, lastModified);
				socket.setSoTimeout(0);
				modified.add(type);
				if (logger.isLoggable(java.util.logging.Level.FINE))
					logger.fine(serverName + " of " + domainName + " received " + path + " from " + hostInfo);
			}
			// A clean run ends by sending DISCONNECT and closing the socket.
			disconnect();
		} catch (IOException e) {
			// After an IOException the stream is at an unknown point, so the socket is closed
			// before rethrowing, and the list of types fetched so far is lost to the caller.
			close();
			throw e;
		} finally {
			operationLock.unlock();
		}
		return modified;
	}
}
