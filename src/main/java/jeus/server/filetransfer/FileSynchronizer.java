package jeus.server.filetransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.filetransfer.operation.FileTransferOPcode;
import jeus.server.util.ServerUtil;
import jeus.util.HostInfo;

/**
 * Sends files to another server of the domain (an application to a managed server, a file to its
 * temporary directory) and fetches files from it, over its file transfer service. One instance
 * (and connection) per server; it is dropped when its connection closes.
 */
public class FileSynchronizer extends FileTransferClient {
	private static final ConcurrentHashMap<HostInfo, FileSynchronizer> instances = new ConcurrentHashMap<HostInfo, FileSynchronizer>();

	private FileSynchronizer(HostInfo hostInfo, Subject subject) {
		super(hostInfo, subject);
	}

	public static FileSynchronizer getInstance(HostInfo hostInfo) throws IOException {
		return getInstance(hostInfo, null);
	}

	/** The instance for the server (the subject is used when it is made). */
	public static FileSynchronizer getInstance(HostInfo hostInfo, Subject subject) throws IOException {
		FileSynchronizer synchronizer = instances.get(hostInfo);
		if (synchronizer == null) {
			FileSynchronizer created = new FileSynchronizer(hostInfo, subject);
			synchronizer = instances.putIfAbsent(hostInfo, created);
			if (synchronizer == null) {
				synchronizer = created;
				synchronizer.checkConnection();
			}
		}
		return synchronizer;
	}

	protected void closed() {
		instances.remove(hostInfo, this);
	}

	public void sendFile(String sourceFileName, String destinationFileName) throws IOException {
		sendFile(sourceFileName, destinationFileName, "", false);
	}

	/**
	 * Sends the file to destinationFileName (a path of the other server, "temp:/..." and the like
	 * allowed). A file the other server already has with the same last-modified time is not sent.
	 *
	 * @param applicationId the application the file is the archive of ("" for none); the other
	 *            server keeps the earlier file, and undeploys the application if the transfer fails
	 * @param forcibly whether to replace the file the other server has
	 */
	public void sendFile(String sourceFileName, String destinationFileName, String applicationId, boolean forcibly)
			throws IOException {
		operationLock.lock();
		InputStream in = null;
		try {
			checkConnection();
			if (JeusEnvironment.isServerContext())
				sourceFileName = ServerUtil.getDasDependentPath(sourceFileName);
			File source = new File(sourceFileName);
			if (!source.isFile())
				throw new FileNotFoundException(sourceFileName);
			if (logger.isLoggable(java.util.logging.Level.FINE))
				logger.fine("sending " + sourceFileName + " to " + hostInfo + " as " + destinationFileName);

			sendOpcode(FileTransferOPcode.FILE_UPLOAD);
			output.writeUTF(destinationFileName);
			output.writeUTF(source.getAbsolutePath());
			output.writeLong(source.lastModified());
			output.writeUTF(applicationId == null ? "" : applicationId);
			output.writeBoolean(isSameMachine);
			output.writeBoolean(forcibly);
			output.writeBoolean(false);
			int size = (int) source.length();
			output.writeInt(size);
			output.flush();

			checkAuthorization();
			socket.setSoTimeout(TIMEOUT);
			if (!input.readBoolean())
				return; // the other server has this file already
			if (isSameMachine) {
				input.readBoolean(); // copied there directly, or the same file
				return;
			}
			socket.setSoTimeout(0);
			in = new FileInputStream(source);
			byte[] buffer = new byte[BUFFER_SIZE];
			int remaining = size;
			while (remaining > 0) {
				int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
				if (read < 0)
					throw new IOException("unexpected end of " + sourceFileName);
				output.write(buffer, 0, read);
				remaining -= read;
			}
			output.flush();
			socket.setSoTimeout(TIMEOUT);
			if (!input.readBoolean())
				throw new IOException("the server " + hostInfo + " failed to receive " + sourceFileName);
			socket.setSoTimeout(0);
		} catch (IOException e) {
			close();
			throw e;
		} finally {
			if (in != null)
				in.close();
			operationLock.unlock();
		}
	}

	/**
	 * Fetches sourceFileName of the other server into destinationFileName, unless the local file
	 * has the same last-modified time.
	 *
	 * @return whether the file was fetched
	 */
	public boolean receiveFile(String sourceFileName, String destinationFileName, String applicationId)
			throws IOException {
		operationLock.lock();
		try {
			checkConnection();
			File destination = new File(destinationFileName);
			sendOpcode(FileTransferOPcode.FILE_DOWNLOAD);
			output.writeUTF(sourceFileName);
			output.writeUTF(destination.getAbsolutePath());
			output.writeLong(destination.exists() ? destination.lastModified() : 0L);
			output.writeBoolean(isSameMachine);
			output.writeUTF(applicationId == null ? "" : applicationId);
			output.flush();

			checkAuthorization();
			socket.setSoTimeout(TIMEOUT);
			if (!input.readBoolean())
				throw new FileNotFoundException(sourceFileName + " on " + hostInfo);
			if (!input.readBoolean())
				return false; // the same file is here
			long lastModified = input.readLong();
			if (isSameMachine) {
				// copied here by the other server (a false follows unless it is the same file)
				if (!new File(ServerUtil.getDasDependentPath(sourceFileName)).getAbsolutePath().equals(destination.getAbsolutePath()))
					input.readBoolean();
				return true;
			}
			int size = input.readInt();
			socket.setSoTimeout(0);
			receiveFile(destination, size, lastModified);
			return true;
		} catch (IOException e) {
			close();
			throw e;
		} finally {
			operationLock.unlock();
		}
	}
}
