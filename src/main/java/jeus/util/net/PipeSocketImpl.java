/*
 * Owns one native pipe descriptor and provides the connect, listen, accept, option and close
 * operations that PipeSocket forwards to. A client impl calls connect. A server impl calls listen
 * once and then accept repeatedly, and each accept wraps the new descriptor in its own impl and
 * PipeSocket. Only SO_SNDBUF reaches the native layer; SO_TIMEOUT is kept in a field for callers
 * of getTimeout.
 */
package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketOptions;

import jeus.util.ErrorMsgManager;

public class PipeSocketImpl {
	static {
		boolean supported = JeusNetUtil.pipeSupported;
	}
	private String path;
	private JeusFileDescriptor fd;
	/**
	 * Set by listen and read by accept, so accept needs listen to have run first.
	 */
	private int listenfd;
	private int timeout;
	private native int pipeConnect(String socketPath) throws IOException;
	private native int pipeListen(String socketPath, int backlog) throws IOException;
    /**
	 * This native method accept the PIPE socket connection request.
	 * @param socket PIPE socket descriptor
	 * @return accept socket descriptor 
     */
	private native int pipeAccept(int socket) throws IOException;
	private native void pipeClose(int socket) throws IOException;
	private native void setsockopt(int socket, int optname, Object val) throws SocketException;
	private native Object getsockopt(int socket, int optname) throws SocketException;			
	static native boolean isBigEndian();
	static native String getenv(String name);
	public PipeSocketImpl(String path) {
		this.path = path;
		// -1 marks that there is no descriptor until connect or listen assigns one.
		fd = new JeusFileDescriptor(-1);
	}
	private PipeSocketImpl(String path, JeusFileDescriptor fdesc) {
		this.path = path;
		fd = fdesc;
	}
	public void connect() throws IOException {
		fd = new JeusFileDescriptor(pipeConnect(path));
		// Any returned descriptor of 0 or below counts as failure, not only -1.
		if(fd == null || fd.getFileDescriptor() <= 0)
			throw new IOException(ErrorMsgManager.getLocalizedString(2825, path));
	}
	public void listen(int backlog) throws IOException {
		fd = new JeusFileDescriptor(pipeListen(path, backlog));
		if(fd == null || fd.getFileDescriptor() <= 0)
			throw new IOException(ErrorMsgManager.getLocalizedString(2848, path));
		listenfd = fd.getFileDescriptor();
	}
	public PipeSocket accept() throws IOException {
		int cfd = pipeAccept(listenfd);
		if(cfd <= 0)
			throw new IOException(ErrorMsgManager.getLocalizedString(2849, path));
		// The accepted descriptor gets its own impl, so closing the client leaves the listening
		// descriptor open.
		PipeSocketImpl client = new PipeSocketImpl(path, new JeusFileDescriptor(cfd));
		return new PipeSocket(path, client);
	}

	public InputStream getInputStream() throws IOException {
		// The input stream receives the impl itself rather than a descriptor number.
		return new PipeInputStream(this);
	}
	public OutputStream getOutputStream() throws IOException {
		return new PipeOutputStream(fd.getFileDescriptor());
	}
	public void setOption(int optname, Object val) throws SocketException {
		switch(optname) {
		    case SocketOptions.SO_SNDBUF:
				setsockopt(fd.getFileDescriptor(), SocketOptions.SO_SNDBUF, val);
				break;
		    case SocketOptions.SO_TIMEOUT:
		    	// A value that is not an Integer fails here with ClassCastException.
		    	timeout = ((Integer) val).intValue();
		    	break;
		    default:
		    	throw new SocketException(ErrorMsgManager.getLocalizedString(15029, String.valueOf(optname)));
		}
	}
	public Object getOption(int optname) throws SocketException {
		switch(optname) {
		    case SocketOptions.SO_SNDBUF:
				return getsockopt(fd.getFileDescriptor(), SocketOptions.SO_SNDBUF);
		    case SocketOptions.SO_TIMEOUT:
		    	return new Integer(timeout);
	    	default:
		    	throw new SocketException(ErrorMsgManager.getLocalizedString(15029, String.valueOf(optname)));	
		}
	}
	public int getFileDescriptor() {
		if(fd == null) 
			return -1;
		return fd.getFileDescriptor();
	}
	public void close() throws IOException {
		// fd is cleared after closing, so a second close does nothing and getFileDescriptor
		// returns -1.
		if(fd != null) {
			pipeClose(fd.getFileDescriptor());
			fd.setFileDescriptor(-1);
			fd = null;
		}
	}
	int getTimeout() {
		return timeout;
	}
	public String toString() {
		return "unix(" + path + " " + fd + ")";
	}
}
