/*
 * Wraps a control socket and its descriptor number fd, and passes other sockets through it to a
 * peer process or receives sockets from it. Sending wraps the outgoing socket in a pipe or TCP
 * wrapper chosen by its type and calls sendfd with fd and the peer pid. Receiving builds an empty
 * wrapper and fills it through recvfd on fd.
 */
package jeus.util.net;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketTransceiver implements TransSocketConstants {
	private Socket socket;
	private int fd;
	private int peer_pid;
	
	/**
	 * Leaves socket null and fd 0, so close does nothing.
	 */
	public SocketTransceiver() {}
	public SocketTransceiver(Socket socket, int peer_pid) throws SocketException {
		this.socket = socket;
		this.peer_pid = peer_pid;
		// Pipe sockets expose their descriptor directly; other sockets go through
		// JeusTransSocket.getfd.
		if(socket instanceof PipeSocket)
			fd = ((PipeSocket)socket).getfd();
		else
			fd = JeusTransSocket.getfd(socket);
	}
	public void sendSocket(Socket newsock) throws IOException {
		if(newsock instanceof PipeSocket) {
			JeusPipeTransSocket ts = new JeusPipeTransSocket((PipeSocket)newsock);
			ts.sendfd(fd, peer_pid);
		} else {
			JeusTransSocket ts = new JeusTransSocket(newsock);
			ts.sendfd(fd, peer_pid);
		}
	}
	public void sendSocket(Socket newsock, int newLocalPort) throws IOException {
		if(newsock instanceof PipeSocket) {
			JeusPipeTransSocket ts = new JeusPipeTransSocket((PipeSocket)newsock);
			// The local port is set on the wrapper before sending so that it goes along with the
			// socket.
			ts.setLocalPort(newLocalPort);
			ts.sendfd(fd, peer_pid);
		} else {
			JeusTransSocket ts = new JeusTransSocket(newsock);
			ts.setLocalPort(newLocalPort);
			ts.sendfd(fd, peer_pid);
		}
	}
	public Socket recvSocket(int localPort) throws IOException {
		JeusTransSocket newsock = new JeusTransSocket(localPort);
		newsock.recvfd(fd);
		return newsock;
	}
	public PipeSocket recvPipeSocket(String path) throws IOException {
		JeusPipeTransSocket newsock = new JeusPipeTransSocket(path);
		newsock.recvfd(fd);
		return newsock;
	}
	public Socket recvSocket() throws IOException {
		TransSocketProxy proxy = new TransSocketProxy();
		return proxy.recvSocket(fd);
	}
	public void setNonBlocking() throws IOException {
		// Changes the blocking mode of the control descriptor, not of the sockets passed through
		// it.
		JeusNetUtil.setNonBlocking(fd);
	}
	public void setBlocking() throws IOException {
		JeusNetUtil.setBlocking(fd);
	}
	public void close() throws IOException {
		if(socket != null) 
			socket.close();
	}
}
