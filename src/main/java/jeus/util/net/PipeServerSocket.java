package jeus.util.net;

import java.io.File;
import java.io.IOException;

import jeus.util.ErrorMsgManager;

public class PipeServerSocket {
	private PipeSocketImpl impl;
	private String path;
	private int backlog;

	/**
	 * Creates a pipeServerSocket that is blocked with specified name and backlog.
	 *
	 */
	public PipeServerSocket(String pipeName, int length) throws IOException {
		// Pipes can be disabled by the OS or by the jeus.pipe.enable property.
		if (JeusNetUtil.pipeSupported == false) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(15025));
		}

		this.path = pipeName;
		this.backlog = length;

		// A relative name resolves under jeusPipePath, which must end with a separator. For an
		// absolute path, its parent directory is created if missing.
		if (!pipeName.startsWith(File.separator)) {
			this.path = new StringBuffer().append(JeusNetUtil.jeusPipePath).append(pipeName).toString();
		} else {
			File f = new File(path).getParentFile();
			if (f.exists() == false) {
				f.mkdirs();
			}
			this.path = path;
		}

		this.impl = new PipeSocketImpl(this.path);
		this.impl.listen(length);
	}

	/**
	 * Creates a pipeServerSocket that is blocked with specified name.
	 *
	 */
	public PipeServerSocket(String pipeName) throws IOException {
		// The default backlog is 50.
		this(pipeName, 50);
	}

	/**
	 * returns pipeServerSocket path name.
	 *
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Waits for a connection and return pipeSocket.
	 *
	 */
	public PipeSocket accept() throws IOException {
		return impl.accept();
	}

	/**
	 * closes pipeServerSocket.
	 *
	 */
	public void close() throws IOException {
		impl.close();
	}

	/**
	 * returns the fd of this ServerSocket.
	 *
	 */
 	public int getfd() {
 		if (impl == null) {
 			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(15026));
 		}
 		return impl.getFileDescriptor();
 	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("PipeServerSocket(").append(path).append(")");
		return buf.toString();
	}
}
