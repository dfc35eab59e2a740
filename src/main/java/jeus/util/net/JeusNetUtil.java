package jeus.util.net;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

import jeus.util.JeusProperties;
import jeus.util.JeusSocket;
import jeus.util.Logger;
import jeus.util.nio.NBIOPipeSocket;
import jeus.util.nio.NBIOSocket;

/**
 * JeusNetUtil provides various specific network functions.
 */

public class JeusNetUtil {
	/**
	 * PIPE_SUPPORTED_OS depends only on the OS. pipeSupported can also be turned off by
	 * jeus.pipe.enable=false. Both are set once, during static init.
	 */
	public static boolean PIPE_SUPPORTED_OS;
	public static boolean pipeSupported;

	public static String jeusPipePath = null;
	public static File jeusPipePathDir;

	private static String webtobPipePath = null;
	private static File webtobPipePathDir;
	private static DecimalFormat webtobPathFormat = new DecimalFormat("'hthd'000");

	static {
		// The native methods declared at the end of this class need this library; without it
		// (it is not shipped) there are no pipes, and sockets are plain TCP.
		boolean loaded = false;
		try {
			System.loadLibrary("JeusNet");
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
		}
		if (!loaded || System.getProperty("os.name").startsWith("Windows")) {
			pipeSupported = false;
			PIPE_SUPPORTED_OS=false;
		} else {
			pipeSupported = true;
			PIPE_SUPPORTED_OS=true;
		}

		// Only the value "false" (in any case) disables pipes. Any other value, or no value, keeps
		// the OS default, so this property can never turn pipes on for Windows.
		String disable = System.getProperty("jeus.pipe.enable");
		if (disable != null && disable.equalsIgnoreCase("false")) {
			pipeSupported = false;
		}
		
		if (pipeSupported) {
			String path = System.getProperty("jeus.pipe.path");
			if (path != null) {
				// A trailing separator is dropped so it is not doubled. For example, "/tmp/jeus/"
				// becomes "/tmp/jeus/path/".
				if (path.endsWith(File.separator)) {
					path = path.substring(0, path.length() - 1);
				}

				try {
					// jeusPipePath always ends with a separator because pipe names such as port
					// numbers are appended to it directly. On failure, path becomes null so the
					// JEUS_HOME fallback below is tried.
					jeusPipePath = new StringBuffer().append(path).append(File.separator).append("path").append(File.separator).toString();
					jeusPipePathDir = new File(jeusPipePath);
					if (!jeusPipePathDir.exists()) {
						jeusPipePathDir.mkdirs();
					}
				} catch (Exception e) {
					path = null;
				}
			}

			// The fallback is JEUS_HOME/path/. If JEUS_HOME is null, jeusPipePath stays null.
			if (path == null) {
				String jeusHome = JeusProperties.JEUS_HOME;
				try {
					if (jeusHome != null) {
						jeusPipePath = new StringBuffer().append(jeusHome).append(File.separator).append("path").append(File.separator).toString();
						jeusPipePathDir = new File(jeusPipePath);
						if (!jeusPipePathDir.exists()) {
							jeusPipePathDir.mkdirs();
						}
					}
				} catch (Exception e) {
				}
			}

			String webtobHome = null;
			try {
				if (pipeSupported) {
					// JEUS_WSDIR takes precedence. An empty JEUS_WSDIR is not null, so WEBTOBDIR
					// is not read and no WebtoB path is set.
					webtobHome = PipeSocketImpl.getenv("JEUS_WSDIR");
					if (webtobHome == null) {
						webtobHome = PipeSocketImpl.getenv("WEBTOBDIR");
					}
				}
				if (webtobHome != null && webtobHome.length() > 0) {
					// This avoids a doubled separator when the variable already ends with one.
					if (webtobHome.endsWith(File.separator)) {
						webtobPipePath = new StringBuffer().append(webtobHome).append("path").append(File.separator).toString();
					} else {
						webtobPipePath =  new StringBuffer().append(webtobHome).append(File.separator).append("path").append(File.separator).toString();
					}
					
					webtobPipePathDir = new File(webtobPipePath);
					if (!webtobPipePathDir.exists()) {
						webtobPipePathDir.mkdirs();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a socket, useful especially when communication between
	 * internal systems. Socket can be PipeSocket, NBIOSocket, NBIOPipeSocket
	 * according to conditions such as occorrence and non-persistent pipe
	 * designation.
	 *
	 * @param host socket connection host address
	 * @param port socket connection port number
	 *
	 * @exception UnknownHostException
	 *
	 * @exception IOException
	 *
	 * @return An internal system communication socket.
	 * @see jeus.util.net.PipeSocket
	 * @see jeus.util.nio.NBIOSocket
	 * @see jeus.util.nio.NBIOPipeSocket
	 * @see jeus.util.JeusSocket
	 */
	public static Socket getSocket(String host, int port) throws UnknownHostException, IOException {
		// -1 disables the rainbow timeout, because only positive values are used.
		return getSocket(host, port, -1);
	}

	/**
	 * Returns a socket, useful especially when communication between
	 * internal systems. Socket can be PipeSocket, NBIOSocket, NBIOPipeSocket
	 * according to conditions such as occorrence and non-persistent pipe
	 * designation. If pipes are enabled but the host is not local,
	 * jeus.util.JeusSocket returns a socket with a RainbowTimeout
	 * value when that value is positive.
	 *
	 * @param host socket connection host address
	 * @param port socket connection port number
	 * @param rainbowTimeout If domain is constructed with the rainbow server, the timeout value set
	 *
	 * @exception UnknownHostException
	 *
	 * @exception IOException
	 *
	 * @return An internal system communication socket.
	 * @see jeus.util.net.PipeSocket
	 * @see jeus.util.nio.NBIOSocket
	 * @see jeus.util.nio.NBIOPipeSocket
	 * @see jeus.util.JeusSocket
	 */
	public static Socket getSocket(String host, int port, int rainbowTimeout) throws UnknownHostException, IOException {
		return getSocket(host, port, rainbowTimeout, false, false);
	}

	/**
	 * Returns a socket, useful especially when communication between
	 * internal systems. Socket can be PipeSocket, NBIOSocket, NBIOPipeSocket
	 * according to conditions such as occorrence and non-persistent pipe
	 * designation. If pipes are enabled but the host is not local,
	 * jeus.util.JeusSocket returns a socket with a RainbowTimeout
	 * value when that value is positive.
	 *
	 * @param host socket connection host address
	 * @param port socket connection port number
	 * @param rainbowTimeout If domain is constructed with the rainbow server, the timeout value set
	 * @param nopipe If true is set, a simple socket returns without applying a pipe.(NBIOSocket)
	 * @param isNBIO Using non-blocking IO socket for stream
	 *
	 * @exception UnknownHostException
	 *
	 * @exception IOException
	 *
	 * @return An internal system communication socket.
	 * @see jeus.util.net.PipeSocket
	 * @see jeus.util.nio.NBIOSocket
	 * @see jeus.util.nio.NBIOPipeSocket
	 * @see jeus.util.JeusSocket
	 */
	public static Socket getSocket(String host, int port, int rainbowTimeout, boolean nopipe, boolean isNBIO) throws UnknownHostException, IOException {
		// A host counts as local only if its string equals one of the names below. It is never
		// resolved, so an alias or another loopback address goes over TCP.
		if (pipeSupported && nopipe == false) {
			String myLocalAddr = "";
			String myHostName = "";
			String myInternalName = "";
			try {
				InetAddress myLocalInetAddr = JeusProperties.getLocalInetAddress();
				myLocalAddr = myLocalInetAddr.getHostAddress();
				myHostName = myLocalInetAddr.getHostName();
				// The short host name is kept as well. For example, "node1.lan" also matches
				// "node1".
				int pos = myHostName.indexOf(".");

				if (pos > 0) {
					myInternalName = myHostName.substring(0, pos);
				} else {
					myInternalName = myHostName;
				}
			} catch (Exception e) {
				// A lookup failure is swallowed so the connect still proceeds.
				myLocalAddr = "";
				myHostName = "";
				myInternalName = "";
			}

			// pipe addr = <pipe path>/<port>
			if (jeusPipePath != null && (host.equals("127.0.0.1") || host.equals("localhost") || host.equals(myLocalAddr) || host.equals(myHostName) || host.equals(myInternalName))) {
				// The pipe address is the pipe directory plus the port. For example,
				// "/opt/jeus/path/" and 9736 give "/opt/jeus/path/9736".
				String pipeAddr = new StringBuffer().append(jeusPipePath).append(Integer.toString(port)).toString();
				if(Logger.isLoggable(3)){
					Logger.log(15107, new String[]{host, String.valueOf(port), String.valueOf(rainbowTimeout), String.valueOf(!nopipe), String.valueOf(isNBIO), pipeAddr}, 3);
				}
				if (isNBIO) {
					return new NBIOPipeSocket(pipeAddr, port);
				} else {
					return new PipeSocket(pipeAddr, port);
				}
			}

			if(Logger.isLoggable(3)){
				Logger.log(15106, new String[]{host, String.valueOf(port), String.valueOf(rainbowTimeout), String.valueOf(!nopipe), String.valueOf(isNBIO)}, 3);
			}

			// rainbowTimeout only applies here, to a non-local host while pipes are in use. The
			// branch below ignores it.
			if (rainbowTimeout > 0) {
				return JeusSocket.getConnection(host, port, rainbowTimeout, isNBIO);
			} else if (isNBIO) {
				return new NBIOSocket(host, port);
			}
			return new Socket(host, port);
		}

		if(Logger.isLoggable(3)){
			Logger.log(15106, new String[]{host, String.valueOf(port), String.valueOf(rainbowTimeout), String.valueOf(!nopipe), String.valueOf(isNBIO)}, 3);
		}

		// When pipes are off or nopipe is set, rainbowTimeout is ignored.
		if (isNBIO) {
			return new NBIOSocket(host, port);
		}
		return new Socket(host, port);
	}
	
	public static Socket getWebtobSocket(String pipeComm, String host, int port, int hthno, boolean nopipe) throws UnknownHostException, IOException {
		return getWebtobSocket(pipeComm, host, port, hthno, nopipe, -1);
	}

	/**
	 * ipcPortBase must be positive for the IPC route; the -1 passed by the shorter overload
	 * disables it. Unlike getSocket, the short host name is not treated as local.
	 */
	public static Socket getWebtobSocket(String pipeComm, String host, int port, int hthno, boolean nopipe, int ipcPortBase) throws UnknownHostException, IOException {
		String myLocalAddr;
		String myHostName;
		try {
			InetAddress myLocalInetAddr = JeusProperties.getLocalInetAddress();
			myLocalAddr = myLocalInetAddr.getHostAddress();
			myHostName = myLocalInetAddr.getHostName();
		} catch (Exception e) {
			myLocalAddr = "";
			myHostName = "";
		}

		if (pipeSupported && nopipe == false) {
			if (host.equals("127.0.0.1") || host.equals("localhost") || host.equals(myLocalAddr) || host.equals(myHostName)) {
				// If no WebtoB directory was found at startup, this logs and falls back to TCP.
				if (webtobPipePath == null) {
					Logger.log(15100, 1);
					return new Socket(host, port);
				}

				String pipdirpath = webtobPipePath;
				// A non-null pipeComm replaces the directory. It must end with a separator,
				// because the file name is appended directly.
				if (pipeComm != null) {
					pipdirpath = pipeComm;
				}
				// For example, hthno 5 gives "hthd005". Values above 999 get more digits.
				String webtobpipe = webtobPathFormat.format(hthno);				
				return new WebtobPipeSocket(new StringBuffer().append(pipdirpath).append(webtobpipe).toString(), port, hthno);
			}
		} else if (!pipeSupported) {
			// For example, base 7000 and hthno 2 give port 7006.
			if (ipcPortBase > 0 && (host.equals("127.0.0.1") || host.equals("localhost") || host.equals(myLocalAddr) || host.equals(myHostName))) {
				// Without pipes, a local WebtoB is reached over IPC at ipcbase + 4 + hthno.
				return new WinIPCSocket("127.0.0.1", ipcPortBase + 4 + hthno);
			}
		}

		return new Socket(host, port);
	}
	
	public static boolean isEAGAIN() {
		// Only a native result of 1 means true.
		return (isEAGAIN0() == 1);
	}

	private static native int isEAGAIN0();

	static native void setNonBlocking(int fd) throws IOException;

	static native void setBlocking(int fd) throws IOException;
}
