/*
 * Opens a connection to a virtual port behind a socket-passing server. It connects to the server
 * port, sends a request naming the virtual port and reads a one-byte status reply. The public
 * overloads only fill in defaults and turn an int virtual port into its decimal string before
 * calling the private getConnection. On success the open socket belongs to the caller; on each
 * failure path it is closed before the exception is thrown.
 */
package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import jeus.util.cnet.DestinationNotFoundException;
import jeus.util.cnet.SockPassConstants;

public class SocketProxy implements SockPassConstants {
	/** 
	 * 가상 커넥션 id에 대해 접속을 요청한다.
	 */
	public static Socket getNBIOConnection(String host, int sport, String virtualPort, int timeout, boolean nopipe)
		throws UnknownHostException, IOException, InterruptedIOException {
			return getConnection(host, sport, virtualPort, timeout, nopipe, true);
	}

	/**
	 * 가상 커넥션 id에 대해 접속을 요청한다.
	 */
	public static Socket getNBIOConnection(String host, int sport, int virtualPort, int timeout, boolean nopipe)
		throws UnknownHostException, IOException, InterruptedIOException {
			return getConnection(host, sport, virtualPort+"", timeout, nopipe, true);
	}

	/**
	 * 가상 커넥션 id에 대해 접속을 요청한다.
	 */
	public static Socket getConnection(String host, int sport, int virtualPort, int timeout, boolean nopipe)
		throws UnknownHostException, IOException, InterruptedIOException {
			return getConnection(host, sport, virtualPort+"", timeout, nopipe, false);
	}
	
	/**
	 * 가상 커넥션 id에 대해 접속을 요청한다.
	 */
	public static Socket getConnection(String host, int sport, int virtualPort, int timeout) 
	throws UnknownHostException, IOException, InterruptedIOException {
			return getConnection(host, sport, virtualPort, timeout, false);
	}
	
	/**
	 * 가상 커넥션 id에 대해 접속을 요청한다.
	 */
	private static Socket getConnection(String host, int sport, String virtualPort, int timeout, boolean nopipe, boolean nbio) 
		throws UnknownHostException, IOException, InterruptedIOException {
			// A host containing ':' only prints a stack trace to standard error; the connection
			// still goes ahead.
			if(host.indexOf(":") >= 0) Thread.dumpStack();
			// nbio is true only when reached through getNBIOConnection.
			Socket socket = JeusNetUtil.getSocket(host, sport, timeout, nopipe, nbio);
			int status;
			try {
			OutputStream out  = socket.getOutputStream();
			byte[] buf = jeus.util.cnet.SocketProxy.makePacket(OP_CON_REQ, virtualPort);
			out.write(buf);
			out.flush();
			InputStream in  = socket.getInputStream();
			// read returns -1 at end of stream, which falls to the default case below.
			status = in.read();
			} catch (IOException e) {
				// The socket is closed before rethrowing so that a failed write or read does not
				// leave it open.
				try {socket.close();} catch (Exception ce) {}
				throw e;
			}

			switch(status) {
			case SOCKPASS_SUCCESS : // connection accepted
				return socket;
			case SOCKPASS_DEST_NOT_FOUND: // destination not found
				try {socket.close();} catch (Exception e) {}
				throw new DestinationNotFoundException("destination not found. id = " + virtualPort);
			// SOCKPASS_FAIL is reported as DestinationNotFoundException, the same as
			// SOCKPASS_DEST_NOT_FOUND.
			case SOCKPASS_FAIL: // destination not found
				try {socket.close();} catch (Exception e) {}
				throw new DestinationNotFoundException("destination not found. id = " + virtualPort);
			default : // cannot accept your request
				try {socket.close();} catch (Exception e) {}
				throw new IOException("connection failed. id = " + virtualPort);
			}
	}
}
