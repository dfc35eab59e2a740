package jeus.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;

import jeus.security.spi.LoginService;
import jeus.server.enginecontainer.VMInfo;
import jeus.server.nodecontroller.operation.OperationFactory;
import jeus.server.util.ServerUtil;
import jeus.util.JarExtractor;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.Logger;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.cnet.SocketProxy;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusNetPropertyValues;

/**
 * Client side of one NodeController connection. Every request writes an int opcode, flushes, then
 * reads an authentication int before the reply. Most failures close the socket, so the next
 * checkConnection reconnects. The methods are synchronized because all requests share one socket
 * and one stream pair.
 */
public class NodeControllerStub {
	private static final String fs = System.getProperty("file.separator");
	
	private static final char fsc = fs.charAt(0);


	/**
	 * Connection timeout : 15 seconds
	 */
	private static final int connectionto = 15*1000;
	/**
	 * FTP timeout : 60 seconds
	 */
	private static final int ftpTO = 60*1000;
	/**
	 * Buffer size of input and output Stream : 33 Kbyte
	 */
	private static final int bufferSize = 33 * 1024;

	/**
	 * Magic number : used to check weather connection is established between NodeControllerStub and NodeController
	 */
	private static final int magicNum = 973630;

	/**
	 * FTP chunk size	
	 */
	private static final int ftpChunkSize = 32 * 1024;
	
	private Socket socket;

	private DataInputStream input;

	private DataOutputStream output;

	private byte[] fileBuffer = null;
	
	private File ftpFile;

	private FileOutputStream destination;

	public static final int OP_REGISTER_RA = 31;

	public static final int OP_START_RA = 33;

	public static final int OP_STOP_RA = 34;
	
	static final int OP_DEPLOY_EAR = 35;

	/**
	 * Serialized Subject 
	 */
	private byte[] serializedSubject;

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.nodecontroller");
    

	/**
	 * local initation mode which means NodeControllerStub is invoked in same machine with NodeController
	 */
	private boolean local = false;

	public static final String NODE_CONTROLLER_ID = "NodeController";

	/**
	 * NodeControllerStub initiates remote mode and uses the Subject of the current login when connecting
	 */
	public NodeControllerStub() {
	}

	/**
	 * NodeControllerStub initiates remote mode and set argument serializedSubject to this.serializedSubject
	 * @param serializedSubject	serialized javax.security.auth.Subject of Administrator/Operator
	 */
	public NodeControllerStub(byte[] serializedSubject) {
		this.serializedSubject = serializedSubject;
	}

	/**
	 * set connection mode : local or remote?
	 * @param targetNodeName	NodeController name to invoke
	 */
	private void setConnectionMode(String targetNodeName) {
		final String localNodeName = JeusNetPropertyValues.LOCAL_HOSTNAME; 
		String realNode = VirtualDNS.getRealNodeName(targetNodeName);
		// Drops any ":port" part so that only host names are compared when choosing local mode.
		if (realNode.indexOf(':') != -1)
			realNode = realNode.substring(0, realNode.indexOf(':'));
		local = localNodeName.equalsIgnoreCase(realNode);
	}

	/**
	 * check if this stub is connected to NodeController. If not, try connection
	 * @param node	NodeController name to connect
	 * @throws JeusServerException	if connection cannot be created or an exception occurs
	 */
	public synchronized void checkConnection(String node)
			throws JeusServerException {
		if (socket == null || socket.isClosed())
			connectTo(node);
	}

	/**
	 * connects to lnode with default connection timeout
	 * @param lnode NodeController name to connect
	 * @throws JeusServerException  if any exception occurs
	 */
	public synchronized void connectTo(String lnode)
			throws JeusServerException {

		// A timeout of -1 means no read timeout is set, while the 15-second connect timeout still
		// applies.
		connectTo(lnode, -1);
	}
	
	/**
	 * connects to lnode
	 * @param lnode NodeController name to connect
	 * @param connectionTimeout	waiting timeout for connection
	 * @param timeout	read timeout
	 * @throws JeusServerException  if any exception occurs
	 */
	public synchronized void connectTo(String lnode, int connectionTimeout, int timeout) throws JeusServerException {
		String node;
		int port, idx;
		try {
			// "host:port" is split at the colon. Without a colon, the default NodeController port
			// is used. A non-numeric port fails in parseInt and surfaces as a JeusServerException.
			idx = lnode.indexOf(":");
			if (idx != -1) {
				node = lnode.substring(0, idx);
				port = Integer.parseInt(lnode.substring(idx + 1));
			} else {
				node = lnode;
				idx = node.indexOf(":");
				if(idx == -1) {
					port = JeusPort.NodeController;
				} else {
					node = lnode.substring(0, idx);
					port = Integer.parseInt(lnode.substring(idx + 1));
				}
			}
			setConnectionMode(node);
			socket = SocketProxy.getConnection(node, port, NODE_CONTROLLER_ID, connectionTimeout, false);
			// On close, unsent data gets up to 5 seconds to drain before the socket is reset.
			socket.setSoLinger(true, 5000);

			// A timeout of -1 leaves the socket's read timeout unchanged.
			if (timeout != -1)
				socket.setSoTimeout(timeout);

			input = new DataInputStream(new BufferedInputStream(socket
					.getInputStream(), bufferSize));
			output = new DataOutputStream(new BufferedOutputStream(socket
					.getOutputStream(), bufferSize));

			// The handshake order is fixed: the magic number and subject are written first, then a
			// single status byte is read back.
			writeHeaderConnect();
			readHeaderConnect();
		} catch (Throwable ex) {

			close();
			throw new JeusServerException(JeusMessage_Manager._280, ex);
		}
	}

	/**
	 * connects to lnode
	 * @param lnode NodeController name to connect
	 * @param timeout timeout for communication with remote NodeController
	 * @throws JeusServerException  if any exception occurs
	 */
	public synchronized void connectTo(String lnode, int timeout)
			throws JeusServerException {

		connectTo(lnode, connectionto, timeout);
	}

	/**
	 * This method shutdowns streams and socket.
	 */
	public synchronized void close() {
		try {
			if (socket != null)
				closeSocket();
		} catch (Throwable ex) {
		}
	}

	private void closeSocket() {
		try {
			socket.shutdownInput();
		} catch (IOException e) {}

		try {
			socket.shutdownOutput();
		} catch (IOException e) {}

		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Boot the Server
	 */
	public synchronized Vector boot() throws JeusServerException, BootFailureException {
		try {
			output.writeInt(1); // boot request
			output.flush();
			checkAuthentication();

			int num = input.readInt();
			// A count of -1 means the node config was not found. BootFailureException is rethrown
			// before the generic catch, so this case leaves the connection open.
			if (num == -1) { /* cannot find Node Config */
				throw new BootFailureException();
			} else {
				Vector result = new Vector(num);
				for (int i = 0; i < num; i++)
					result.add(input.readUTF());

				return result;
			}

		} catch (BootFailureException ex1) {
			throw ex1;
		} catch (Throwable ex2) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager._281, ex2);
		}
	}

	private void readHeaderConnect() throws IOException {
		// Only a zero byte means success. End of stream (-1) or any other value is treated as a
		// rejected login.
		int isLoginSuccessful = input.read();
		if (isLoginSuccessful != 0) 
			throw new JeusRuntimeException(JeusMessage_Manager.MGR_16);
	}

	private void checkAuthentication() throws IOException {
		// Only -1 counts as an authentication failure; any other int is accepted and discarded.
		int isAuthenticationSucceeded = input.readInt();
		if (isAuthenticationSucceeded == -1)
			throw new JeusRuntimeException(JeusMessage_Manager._368);
	}

	/**
	 * Stops Node Manager
	 * <br><br>
	 * Returns the result reported by the NodeController
	 */
	public synchronized boolean down() throws JeusServerException {
		try {
			output.writeInt(3); // down request
			output.flush();
			checkAuthentication();
			return input.readBoolean();
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager.MGR_27, ex);
		}
	}

	/**
	 * transfers source file to the NodeController
	 * @param src Source file name
	 * @param dest destination file name
	 * @param unjar	true if ej/war/rar file is transfered
	 * @return true if the transfer succeeds
	 * @throws JeusServerException if FTP fails
	 */
	public synchronized boolean ftp(String src, String dest, boolean unjar) throws JeusServerException {
		return innerftp(src, dest, unjar, null);
	}
	
	/**
	 * transfers source file to the NodeController
	 * @param src Source file name
	 * @param dest destination file name
	 * @param unjar	true if ej/war/rar file is transfered
	 * @param clientJar client JAR module name
	 * @return true if the transfer succeeds
	 * @throws JeusServerException if FTP fails
	 */ 
	private boolean innerftp(String src, String dest, boolean unjar, String clientJar) throws JeusServerException {

		// Local mode, set by setConnectionMode, copies files on disk and never touches the socket.
		if (local)
			return innerftpLocal(src, dest, unjar, clientJar);
		else
			return innerftpRemote(src, dest, unjar, clientJar);
	}

	/**
	 * If the invocation mode is local, calls this method.
	 * copies source file to the node dependent destination path
	 * @param src Source file name
	 * @param dest destination file name
	 * @param unjar	true if ej/war/rar file is transfered
	 * @param clientJar client jar module name
	 * @return true if the copy succeeds
	 * @throws JeusServerException if the source file does not exist
	 */
	private boolean innerftpLocal(String src, String dest, boolean unjar, String clientJar)
			throws JeusServerException {
		// If the source already is the node-dependent destination, nothing is copied and the
		// result is true.
		dest = ServerUtil.getNodeDependentPath(dest);
		if (src.equals(dest))
			return true;

		File srcFile = new File(src);

		if (!srcFile.exists()) 
			throw new JeusServerException(1142, src);
		

		try {
			FileUtils.copy(src, dest);
			if (clientJar == null) {
				clientJar = "";
			}

			// The archive is extracted into the destination's own directory. A destination without
			// a separator is copied but not extracted.
			if (unjar) {
				int index = dest.lastIndexOf(fsc);
				if (index != -1)
					new JarExtractor().unJarEJB(dest, dest.substring(0, index), clientJar);
			}
			return true;
		} catch (Throwable t) {
			Logger.log(1023, t, 1);
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * If the invocation mode is remote, calls this method.
	 * transfers source file to remote NodeController.
	 * @param src Source file name
	 * @param dest destination file name
	 * @param unjar	true if ej/war/rar file is transfered
	 * @param clientJar client JAR module name
	 * @return the result reported by the remote NodeController
	 * @throws JeusServerException if FTP fails
	 */
	private boolean innerftpRemote(String src, String dest, boolean unjar, String clientJar)
			throws JeusServerException {
		// One 32 KB buffer is allocated lazily and reused by later transfers on this stub.
		if (fileBuffer == null)
			fileBuffer = new byte[ftpChunkSize];

		FileInputStream source;
		boolean retValue;
		try {
			File file = new File(src);

			if (!file.exists())
				throw new JeusServerException(JeusMessage_Manager._284, src);

			source = new FileInputStream(file);

			try {
				// Wire order: opcode 5, dest, unjar flag, the client JAR name only when unjar is
				// set ("" when null), the size as an int, then the raw bytes.
				output.writeInt(5); // ftp request
				output.writeUTF(dest);
				output.writeBoolean(unjar);

				if (unjar) {
					if (clientJar != null)
						output.writeUTF(clientJar);
					else
						output.writeUTF("");
				}

				// The announced size drives the loop. For example, a 70,000-byte file is sent as
				// 32768, 32768 and 2464 bytes.
				int filesize = (int) file.length();
				output.writeInt(filesize);

				if (filesize != 0) {
					int num_read;

					do {
						try {
							num_read = source.read(fileBuffer);
							// Reaching end of file before the announced size has been sent aborts
							// the transfer.
							if (num_read == -1)
								throw new JeusServerException(JeusMessage_Manager._285, src);
							output.write(fileBuffer, 0, num_read);
						} catch (Throwable t) {
							throw new JeusServerException(JeusMessage_Manager._286, src, t);
						}

						filesize -= num_read;
					} while (filesize > 0);
				}

				output.flush();

			} finally {

				// The source file is closed even when writing to the socket fails.
				source.close();

			}
			checkAuthentication();

			// The reply may take a while (for example while the node extracts the archive), so it
			// gets 60 seconds. Afterwards the timeout is set to 0, meaning no timeout, which
			// replaces any value set at connect time.
			socket.setSoTimeout(ftpTO);
			retValue = input.readBoolean();
			socket.setSoTimeout(0);
			return retValue;
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager._287,
					new String[] { src, dest }, ex);
		}
	}

	/**
	 * RFTP : fetches src from the NodeController into dest
	 * 
	 * @param src
	 * @param dest
	 */
	public synchronized void rftp(final String src, final String dest)
			throws JeusServerException {

		if (local)
			rftpLocal(src, dest);
		else
			rftpRemote(src, dest);
	}

	/**
	 * Failures here are logged and reported to the caller as a JeusServerException.
	 */
	private synchronized void rftpLocal(String src, String dest)
			throws JeusServerException {

		// Here the source, not the destination, is mapped to the node-dependent path.
		src = ServerUtil.getNodeDependentPath(src);

		if (dest.equals(src)) {
			return;
		}

		File srcFile = new File(src);

		if (!srcFile.exists()) {
			throw new JeusServerException(1142, src);
		}

		try {
			FileUtils.copy(src, dest);
		} catch (Throwable t) {
			Logger.log(1023, t, 1);
			t.printStackTrace();
			throw new JeusServerException(JeusMessage_Manager._290,
					new String[] { src, dest }, t);
		}

	}

	public synchronized void rftpRemote(final String src, final String dest)
			throws JeusServerException {
		try {
			output.writeInt(6); // rftp request
			output.writeUTF(src);
			output.flush();
			checkAuthentication();
		} catch (Throwable t) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager._288, t);
		}

		try {
			if (fileBuffer == null)
				fileBuffer = new byte[ftpChunkSize];

			createFile(dest);

			socket.setSoTimeout(ftpTO);

			// A size of -1 means the source is missing on the node; -2 means authentication
			// failed.
			int size = input.readInt();

			if (size == -1) {
				throw new JeusServerException(JeusMessage_Manager._289, src);
			} else if(size == -2) {
				throw new JeusServerException(JeusMessage_Manager._368);
			}

			if (size != 0) {
				int num_read;
				do {
					num_read = input.read(fileBuffer);
					size -= num_read;
					destination.write(fileBuffer, 0, num_read);
				} while (size > 0);
			}

			// The stream field is cleared after closing, so the error path cannot close it twice.
			destination.flush();
			destination.close();
			destination = null;
			socket.setSoTimeout(0);
		} catch (Throwable ex) {
			// On failure the connection is closed, and the partial destination file is closed and
			// deleted.
			this.close();
			try {
				destination.close();
				destination = null;
				ftpFile.delete();
			} catch (Throwable e) {
			}
			throw new JeusServerException(JeusMessage_Manager._290,
					new String[] { src, dest }, ex);
		}
	}

	private void createFile(final String fileName) throws JeusServerException {
		try {
			ftpFile = new File(fileName);
			// Missing parent directories are created so the destination can be in a new directory.
			if (ftpFile.getParent() != null)
				(new File(ftpFile.getParent())).mkdirs();
			destination = new FileOutputStream(ftpFile);
		} catch (Throwable ex) {
			throw new JeusServerException(JeusMessage_Manager._291, fileName, ex);
		}
	}

	/**
	 * disconnect : this method does not shutdown the NodeController. It just close the connection.
	 */
	public synchronized void disconnect() {
		// Only the connection is ended. close() in finally runs even when sending the request
		// fails.
		try {
			// never connected (the node was not reached): nothing to end
			if (output == null)
				return;
			output.writeInt(7); // disconnect request
			output.flush();
		} catch (IOException e) {
			return;
		} finally {
			close();
		}
	}

	/**
	 * write header information for inter-NodeController communication
	 * @throws IOException if write fails.
	 */
	private void writeHeaderConnect() throws IOException {
		// Header: magic number, subject length, subject bytes. A subject passed to the constructor
		// takes precedence over the current login's subject.
		output.writeInt(magicNum);
		final byte ss[];
		if (serializedSubject != null) {
			if (logger.isLoggable(JeusMessage_Manager._371_LEVEL))
				logger.log(JeusMessage_Manager._371_LEVEL, JeusMessage_Manager._371);
			ss = serializedSubject;
		} else {
			try {
				ss = LoginService.getCurrentSubjectSerialized();
			} catch (final Throwable e) {
				// If the subject cannot be serialized, -1 is sent as the length so the peer sees
				// no subject before the exception is thrown.
				output.writeInt(-1);
				output.flush();
				throw new JeusRuntimeException("Internal exception", e);
			}
		}
		if (logger.isLoggable(JeusMessage_Manager._370_LEVEL))
			logger.log(JeusMessage_Manager._370_LEVEL, JeusMessage_Manager._370, ss);
		output.writeInt(ss.length);
		output.write(ss);

		output.flush();
	}
	
	public synchronized void restartContainer(String serverName) throws JeusServerException {
		try {
			output.writeInt(18); // restart container request
			output.writeUTF(serverName);
			output.flush();
			checkAuthentication();
		} catch(Throwable ex) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager._294, serverName, ex);
		}
	}

	/**
	 * Exits the NodeController
	 * 
	 * @return	if it fails to exit all servers in the node, it returns false.
	 * @throws JeusServerException	if any exception occurs
	 */
	public synchronized boolean exit() throws JeusServerException {
		try {
			output.writeInt(19); // exit request
			output.flush();
			checkAuthentication();
			return input.readBoolean();
		} catch(IOException e) {
			return true;
		} catch(Throwable ex) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager.MGR_25, ex);
		}
	}

	/**
	 * get host name
	 * @throws JeusServerException if any exception occurs.
	 */
	public synchronized String getHostName() throws JeusServerException {
		try {
			output.writeInt(30); // host name request
			output.flush();
			checkAuthentication();
			return input.readUTF();
		} catch(Throwable ex) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager._296, ex);
		}
	}

	/**
	 * bootall in node
	 * @param isRefresh not used
	 * @return servers' name which should be booted in the node.
	 * @throws JeusServerException if any exception occurs.
	 */
	public synchronized Vector bootall(boolean isRefresh) throws JeusServerException {
		try {
			output.writeInt(31); // bootall request
			output.flush();
			checkAuthentication();
			int num = input.readInt();
			Vector result = new Vector(num);
			for (int i = 0; i < num; i++)
				result.addElement(input.readUTF());
			return result;
		} catch (Throwable t) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager._297, t);
		}
	}

	public synchronized ConfigFile getConfigDescriptor(ConfigFile configFile) throws JeusServerException, FileNotFoundException {
		try {
			output.writeInt(45); // get config descriptor request
			// The local lastModified is sent so the node can reply that the file is unchanged.
			output.writeUTF(configFile.getPath());
			output.writeUTF(configFile.getEncoding());
			output.writeLong(configFile.lastModified());
			output.flush();
			checkAuthentication();
			int result = input.readInt();
			// A positive result means the file changed, and a timestamp, encoding and content
			// follow. 0 means unchanged. -1 throws FileNotFoundException without closing. Any
			// other value closes the connection.
			if (result > 0) {
				configFile.setModified(true);
				configFile.setLastModified(input.readLong());
				String encoding = input.readUTF(); 
				configFile.setEncoding(encoding);
				configFile.setContent(StringUtil.readString(input, encoding));
			} else if (result == 0) {
				configFile.setModified(false);
			} else if (result == -1) {
				throw new FileNotFoundException();
			} else {
				throw new RuntimeException();
			}
		} catch(FileNotFoundException t) {
			throw t;
		} catch (Throwable t) {
			this.close();
			throw new JeusServerException("Fail to get config descriptor", t);
		}
		return configFile;
	}

	public synchronized ConfigFile setConfigDescriptor(ConfigFile configFile) throws JeusServerException {
		try {
			output.writeInt(46); // set config descriptor request
			output.writeUTF(configFile.getPath());
			String encoding = configFile.getEncoding();
			output.writeUTF(encoding);
			StringUtil.writeString(output, configFile.getContent(), encoding);
			output.flush();
			checkAuthentication();
			// The node returns the timestamp of the written file, which becomes the new
			// lastModified.
			configFile.setLastModified(input.readLong());
		} catch(Throwable t) {
			this.close();
			throw new JeusServerException("Fail to set config descriptor", t);
		}
		return configFile;
	}
	/**
	 * shutdowns instances in the node.
	 * @throws JeusServerException if any exception occurs.
	 */
	public synchronized Vector downall() throws JeusServerException {
		try {
			output.writeInt(32); // downall request
			output.flush();
			checkAuthentication();
			int num = input.readInt();
			Vector result = new Vector(num);
			for (int i = 0; i < num; i++)
				result.addElement(input.readUTF());
			return result;
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager.MGR_27, ex);
		}
	}

	/**
	 * exits instances in the node.
	 * 
	 * @return	Vector of server names sent by the node
	 * @throws JeusServerException if any exception occurs.
	 */
	public synchronized Vector exitall() throws JeusServerException {
		Vector result = new Vector();
		try {
			output.writeInt(33); // exitall request
			output.flush();
			checkAuthentication();
			int num = input.readInt();
			for (int i = 0; i < num; i++)
				result.addElement(input.readUTF());
			// A trailing boolean is read and discarded. An IOException returns the names read so
			// far without closing.
			input.readBoolean();
		} catch(IOException e) {
			return result;
		} catch(Throwable ex) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager.MGR_25, ex);
		}
		return result;
	}

	/**
	 * gets virtualized name of host name
	 * @param name hostname without port information
	 * @return virtualized name of hostname
	 * @throws JeusServerException if an I/O error occurs
	 */
	public synchronized String getVirtualHostName(String name) throws JeusServerException {
		try {
			output.writeInt(48); // virtual host name request
			output.writeUTF(name);
			output.flush();
			checkAuthentication();
			return input.readUTF();
		} catch(IOException e) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager.MGR_389, e);
		}
	}

	public synchronized String getFullHostName(String name) throws JeusServerException {
		try {
			output.writeInt(49); // full host name request
			output.writeUTF(name);
			output.flush();
			checkAuthentication();
			return input.readUTF();
		} catch(IOException e) {
			this.close();
			throw new JeusServerException(JeusMessage_Manager.MGR_390, e);
		}
	}

	/**
	 * Set by the administration tools before their requests; the node controller checks the
	 * permissions of the subject sent at connect time, so the flag only records what the tool is.
	 */
	private boolean adminControl = false;

	public void setAdminCotrol(boolean adminControl) {
		this.adminControl = adminControl;
	}

	/**
	 * Boot the Server. The node always boots from its XML configuration, so the dynamic and XML
	 * boot flags of the older tools change nothing.
	 */
	public synchronized Vector boot(boolean dynamic, boolean xml) throws JeusServerException, BootFailureException {
		return boot();
	}

	/**
	 * bootall in node; the dynamic and XML boot flags of the older tools change nothing.
	 */
	public synchronized Vector bootall(boolean dynamic, boolean xml) throws JeusServerException {
		return bootall(false);
	}

	/**
	 * transfers an EJB module (or an archive holding one) to the NodeController, which extracts it
	 * @param src Source file name
	 * @param dest destination file name
	 * @param clientJar client JAR module name
	 * @return true if the transfer succeeds
	 * @throws JeusServerException if FTP fails
	 */
	public synchronized boolean ejbftp(String src, String dest, String clientJar) throws JeusServerException {
		return innerftp(src, dest, true, clientJar);
	}

	/**
	 * @return whether the node is booted
	 */
	public synchronized boolean isWorking() throws JeusServerException {
		return requestBoolean(OperationFactory.IS_WORKING, null);
	}

	/**
	 * @return the groups (nodes) whose engine containers the node manages
	 */
	public synchronized Vector getGroupList() throws JeusServerException {
		return requestNames(OperationFactory.GROUP_LIST, null);
	}

	/**
	 * @return the running engine containers of the group
	 */
	public synchronized Vector getContainerList(String group) throws JeusServerException {
		return requestNames(OperationFactory.CONTAINER_LIST, group);
	}

	/**
	 * @return the running engines of the engine container
	 */
	public synchronized Vector getEngineList(String containerName) throws JeusServerException {
		return requestNames(OperationFactory.ENGINE_LIST, containerName);
	}

	/**
	 * @return the running engines of every engine container of the node
	 */
	public synchronized Vector getAllEngineList() throws JeusServerException {
		return requestNames(OperationFactory.ALL_ENGINE_LIST, null);
	}

	/**
	 * @return the nodes of the cluster that are alive
	 */
	public synchronized Vector getNodeList() throws JeusServerException {
		return requestNames(OperationFactory.NODE_LIST, null);
	}

	/**
	 * @return for each running container of the group a line "CONTAINER : name", then a line
	 *         "  application" for each of its applications
	 */
	public synchronized Vector getApplicationList(String group) throws JeusServerException {
		return requestNames(OperationFactory.APPLICATION_LIST, group);
	}

	public synchronized boolean startContainer(String containerName) throws JeusServerException {
		return requestBoolean(OperationFactory.START_CONTAINER, containerName);
	}

	public synchronized boolean downContainer(String containerName) throws JeusServerException {
		return requestBoolean(OperationFactory.DOWN_CONTAINER, containerName);
	}

	public synchronized boolean startEngine(String engineName) throws JeusServerException {
		return requestBoolean(OperationFactory.START_ENGINE, engineName);
	}

	public synchronized boolean downEngine(String engineName) throws JeusServerException {
		return requestBoolean(OperationFactory.DOWN_ENGINE, engineName);
	}

	/**
	 * Downs every engine container of the group.
	 */
	public synchronized boolean downEngineGroup(String group) throws JeusServerException {
		return requestBoolean(OperationFactory.DOWN_ENGINE_GROUP, group);
	}

	/**
	 * Copies an engine container of the node's configuration under a new name, its engines under
	 * the new engine name.
	 * @return whether it was copied
	 */
	public synchronized boolean cloneEngineContainer(String sourceContainer, String targetContainer, String targetEngine)
			throws JeusServerException {
		try {
			output.writeInt(OperationFactory.CLONE_ENGINE_CONTAINER);
			output.writeUTF(sourceContainer);
			output.writeUTF(targetContainer);
			output.writeUTF(targetEngine);
			output.flush();
			checkAuthentication();
			return input.readBoolean();
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException("Fail to clone the engine container " + sourceContainer, ex);
		}
	}

	/**
	 * @return the total and free memory of the node's JVM
	 */
	public synchronized VMInfo getMemoryInfo() throws JeusServerException {
		try {
			writeRequest(OperationFactory.MEMORY_INFO, null);
			VMInfo info = new VMInfo();
			info.setTotalMemory(input.readLong());
			info.setFreeMemory(input.readLong());
			return info;
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException("Fail to get the memory information of the node", ex);
		}
	}

	/**
	 * Binds a data source in the naming service of the node.
	 * @param settings the properties of the data source, its type and, for a pooled type, the
	 *                 pool settings, in the order the administration tools put them
	 * @return whether it was bound
	 */
	public synchronized boolean bindDBDS(String vendor, String exportName, String dsClassName, Vector settings)
			throws JeusServerException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(settings);
			out.close();
			output.writeInt(OperationFactory.BIND_DBDS);
			output.writeUTF(vendor);
			output.writeUTF(exportName);
			output.writeUTF(dsClassName);
			output.writeInt(bytes.size());
			bytes.writeTo(output);
			output.flush();
			checkAuthentication();
			return input.readBoolean();
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException("Fail to bind the data source " + exportName, ex);
		}
	}

	/**
	 * Deploys and starts an EAR sent with ftp to "ear:/[container/]name.ear" in the engine
	 * container, or in every running container of the node for "all".
	 * @param ctxGroupName the web context group, "_NULL" for the default
	 * @param regist whether it is also registered, so the container deploys it when it boots
	 * @return whether it was deployed
	 */
	public synchronized boolean deploy(String containerName, String earName, String ctxGroupName, boolean fastDeploy,
			boolean regist) throws JeusServerException {
		return requestModule(OperationFactory.DEPLOY_APPLICATION, new String[] { containerName, earName, ctxGroupName },
				new boolean[] { fastDeploy, regist });
	}

	/**
	 * Undeploys an application from the engine container, or from every container for "all".
	 * @param regist whether its registration is removed too
	 */
	public synchronized boolean undeploy(String containerName, String earName, boolean regist) throws JeusServerException {
		return requestModule(OperationFactory.UNDEPLOY_APPLICATION, new String[] { containerName, earName },
				new boolean[] { regist });
	}

	/** Registers an EJB module of the application homes for the container of the engine. */
	public synchronized boolean registerEJBModule(String engineName, String moduleName) throws JeusServerException {
		return requestModule(OperationFactory.REGISTER_EJB_MODULE, new String[] { engineName, moduleName }, new boolean[0]);
	}

	public synchronized boolean unregisterEJBModule(String engineName, String moduleName) throws JeusServerException {
		return requestModule(OperationFactory.UNREGISTER_EJB_MODULE, new String[] { engineName, moduleName }, new boolean[0]);
	}

	/** Registers a web module of the application homes in the context group of the engine's container. */
	public synchronized boolean registerWEBModule(String engineName, String ctxGroupName, String ctxName, String ctxPath)
			throws JeusServerException {
		return requestModule(OperationFactory.REGISTER_WEB_MODULE, new String[] { engineName, ctxGroupName, ctxName, ctxPath },
				new boolean[0]);
	}

	public synchronized boolean unregisterWEBModule(String engineName, String ctxGroupName, String ctxName)
			throws JeusServerException {
		return requestModule(OperationFactory.UNREGISTER_WEB_MODULE, new String[] { engineName, ctxGroupName, ctxName },
				new boolean[0]);
	}

	private boolean requestModule(int opcode, String[] arguments, boolean[] flags) throws JeusServerException {
		try {
			output.writeInt(opcode);
			for (int i = 0; i < arguments.length; i++)
				output.writeUTF(arguments[i]);
			for (int i = 0; i < flags.length; i++)
				output.writeBoolean(flags[i]);
			output.flush();
			checkAuthentication();
			return input.readBoolean();
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException("Node controller request " + opcode + " failed", ex);
		}
	}

	/** Writes an opcode with its string argument (if any) and reads the authentication answer. */
	private void writeRequest(int opcode, String argument) throws IOException {
		output.writeInt(opcode);
		if (argument != null)
			output.writeUTF(argument);
		output.flush();
		checkAuthentication();
	}

	private boolean requestBoolean(int opcode, String argument) throws JeusServerException {
		try {
			writeRequest(opcode, argument);
			return input.readBoolean();
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException("Node controller request " + opcode + " failed", ex);
		}
	}

	private Vector requestNames(int opcode, String argument) throws JeusServerException {
		try {
			writeRequest(opcode, argument);
			int num = input.readInt();
			Vector result = new Vector(Math.max(num, 0));
			for (int i = 0; i < num; i++)
				result.addElement(input.readUTF());
			return result;
		} catch (Throwable ex) {
			this.close();
			throw new JeusServerException("Node controller request " + opcode + " failed", ex);
		}
	}
}
