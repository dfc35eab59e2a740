/*
 * Wraps a local pipe connection that can send its own descriptor to another process or take one in
 * through native calls, and that hands out one non-blocking input stream and one output stream per
 * socket. The static block makes sure the native library is loaded and the protocol is initialised
 * before any native method of this class runs. The synchronized getters build the streams lazily,
 * and close tears them down before the pipe itself.
 */
package jeus.util.net;

import java.io.IOException;

import jeus.util.ErrorMsgManager;
import jeus.util.nio.NBIOInputStream;
import jeus.util.nio.NBIOOutputStream;
import jeus.util.nio.NBIOStream;

public class JeusPipeTransSocket extends PipeSocket implements TransSocketConstants, NBIOStream {
	static {
		// touching JeusNetUtil runs its static init, which loads the native library
		boolean pipeSupported = JeusNetUtil.pipeSupported;
		// Runs only after the line above has forced the library load; a native call made before
		// that would fail with UnsatisfiedLinkError.
		JeusTransSocket.initProto();
	}

	JeusPipeTransSocket(String path) throws IOException {
		super(path, true, false);
	}

    JeusPipeTransSocket(PipeSocket sock) {
		super(sock);
	}

	public void sendfd(int to, int pid) throws IOException {
		// Passes this pipe's own descriptor. A negative result becomes an IOException: -1 and -2
		// each have their own message, and every other negative value shares one. Zero or more
		// returns normally.
		int ret = sendfd0(to, pid, getfd());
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
		// Uses the same mapping for receiving: -1, -2, -3, -4 and -10 each have a message, and any
		// other negative value falls to the last one.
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

	private native int sendfd0(int to, int pid, int fd) throws IOException;
	private native int recvfd0(int from) throws IOException;

	//	*****Non-Blocking IO*****

	private static class TransPipeNBIOInputStream extends NBIOInputStream {
		private final JeusPipeTransSocket owner;

		private TransPipeNBIOInputStream(JeusPipeTransSocket owner, JeusPipeTransSocket s) throws IOException {
			super(s);
			this.owner = owner;
		}
	}

	private static class TransPipeNBIOOutputStream extends NBIOOutputStream {
		private final JeusPipeTransSocket owner;

		private TransPipeNBIOOutputStream(JeusPipeTransSocket owner, JeusPipeTransSocket s) throws IOException {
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
		// Synchronized, so concurrent callers get the same stream instance.
		if (nbioIn == null)
			nbioIn = new TransPipeNBIOInputStream(this, this);
		return nbioIn;
	}

	/**
	 * 자신과 연결된 NBIOOutputStream을 리턴한다.
	 *
	 * @throws IOException
	 */
	public synchronized NBIOOutputStream getNBIOOutputStream() throws IOException {
		if (nbioOut == null)
			nbioOut = new TransPipeNBIOOutputStream(this, this);
		return nbioOut;
	}

	/**
	 * 자원을 회수하고 종료한다.
	 *
	 * @throws IOException
	 */
	public synchronized void close() throws IOException {
		// Nulling each stream after closing it means a later getter call builds a new stream
		// rather than returning the closed one.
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
