/*
 * Wraps a TCP socket so that descriptors can be passed between processes, in the same way as the
 * pipe variant. sendfd and recvfd call native code and turn negative results into IOExceptions.
 * The synchronized getters lazily build one non-blocking stream for each direction, and close
 * releases them before the socket. The static block picks a Java version code, forces the native
 * library to load through JeusNetUtil, and then calls initProto.
 */
package jeus.util.net;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;

import jeus.util.ErrorMsgManager;
import jeus.util.nio.NBIOInputStream;
import jeus.util.nio.NBIOOutputStream;
import jeus.util.nio.NBIOStream;

public class JeusTransSocket extends AbstractJeusTransSocket implements TransSocketConstants, NBIOStream {
	static private int JDK_VERSION;

	static {
		// java.net.SocketAddress exists from Java 1.4 on, so a successful lookup gives 14 and a
		// ClassNotFoundException gives 13. This code is only passed to initProto0.
		try {
			Class.forName("java.net.SocketAddress");
			JDK_VERSION = 14;
		} catch (Exception ex) {
			JDK_VERSION = 13;
		}
		// touching JeusNetUtil runs its static init, which loads the native library
		boolean pipeSupported = JeusNetUtil.pipeSupported;
		initProto();
	}

	JeusTransSocket() throws SocketException {
	}

	JeusTransSocket(int localPort) throws SocketException {
		super(localPort);
	}

	JeusTransSocket(Socket sock) {
		super(sock);
	}

	/**
	 * The SocketImpl is obtained natively from the given Socket, because Socket offers no public
	 * accessor for it.
	 */
	protected SocketImpl getSocketImpl(Socket sock) {
		return getSocketImpl0(sock);
	}

	public void sendfd(int to, int pid) throws IOException {
		// Unlike the pipe variant, no descriptor is passed in. Negative results map to the same
		// three messages: -1, -2, and any other value.
		int ret = sendfd0(to, pid);
		if (ret < 0) {
			switch (ret) {
			case -1:
				throw new IOException(ErrorMsgManager.getLocalizedString(15019));
			case -2:
				throw new IOException(ErrorMsgManager.getLocalizedString(15020));
			default:
				throw new IOException(ErrorMsgManager.getLocalizedString(15021));
			}
		}
	}

	public void recvfd(int from) throws IOException {
		// Error codes -1 to -4 and -10 map to their own messages, and other negative values go to
		// a catch-all. Zero or more means success.
		int ret = recvfd0(from);
		if (ret < 0) {
			switch (ret) {
			case -1:
				throw new IOException(ErrorMsgManager.getLocalizedString(15013));
			case -2:
				throw new IOException(ErrorMsgManager.getLocalizedString(15014));
			case -3:
				throw new IOException(ErrorMsgManager.getLocalizedString(15015));
			case -4:
				throw new IOException(ErrorMsgManager.getLocalizedString(15016));
			case -10:
				throw new IOException(ErrorMsgManager.getLocalizedString(15017));
			default:
				throw new IOException(ErrorMsgManager.getLocalizedString(15018));
			}
		}
	}

	/**
	 * JeusPipeTransSocket's static block also calls this. That first call initialises this class,
	 * whose own static block sets JDK_VERSION before initProto0 receives it.
	 */
	public static void initProto() {
		initProto0(JDK_VERSION);
	}

	public static native void initProto0(int jdkVersion);

	public static native int getfd(Socket sock) throws SocketException;

	private native SocketImpl getSocketImpl0(Socket sock);

	private native int sendfd0(int to, int pid) throws IOException;

	private native int recvfd0(int from) throws IOException;

	//	*****Non-Blocking IO*****

	private static class TransNBIOInputStream extends NBIOInputStream {
		private final JeusTransSocket owner;

		private TransNBIOInputStream(JeusTransSocket owner, JeusTransSocket s) throws IOException {
			super(s);
			this.owner = owner;
		}
	}

	private static class TransNBIOOutputStream extends NBIOOutputStream {
		private final JeusTransSocket owner;

		private TransNBIOOutputStream(JeusTransSocket owner, JeusTransSocket s) throws IOException {
			super(s);
			this.owner = owner;
		}
	}

	private NBIOInputStream nbioIn;
	private NBIOOutputStream nbioOut;

	/**
	 * 자신과 연결된 NBIOInputStream을 리턴한다.
	 *
	 * @throws IOException
	 */
	public synchronized NBIOInputStream getNBIOInputStream() throws IOException {
		if (nbioIn == null)
			nbioIn = new TransNBIOInputStream(this, this);
		return nbioIn;
	}

	/**
	 * 자신과 연결된 NBIOOutputStream을 리턴한다.
	 *
	 * @throws IOException
	 */
	public synchronized NBIOOutputStream getNBIOOutputStream() throws IOException {
		if (nbioOut == null)
			nbioOut = new TransNBIOOutputStream(this, this);
		return nbioOut;
	}

	/**
	 * 자원을 회수하고 종료한다.
	 *
	 * @throws IOException
	 */
	public synchronized void close() throws IOException {
		// Shares its lock with the getters, so no stream can be created partway through close. The
		// nulled fields let a later getter create a fresh stream.
		if (nbioIn != null) {
			nbioIn.close();
			nbioIn = null;
		}
		if (nbioOut != null) {
			nbioOut.close();
			nbioOut = null;
		}
		super.close();
	}
}
