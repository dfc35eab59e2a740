/*
 * A Work named "ServerControl" whose run and release do nothing. resumeNew attaches a socket,
 * turns off Nagle's algorithm, sets an infinite read timeout and wraps both socket streams in
 * buffered data streams. Neither constructor keeps its server argument.
 */
package jeus.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import jeus.server.work.Work;

public class ControlThread implements Work {
	/**
	 * Buffer size in bytes for both the input and output streams.
	 */
	private final static int bufferSize = 33792;

	private Socket link;

	private DataInputStream input;

	private DataOutputStream output;

	public ControlThread(Server s) {

	}

	public ControlThread(JeusServer s) {
	}

	public void run() {
	}

	public void resumeNew(Socket link) throws JeusServerException {
		this.link = link;
		try {
			this.link.setTcpNoDelay(true);

			// no read timeout
			this.link.setSoTimeout(0);
			this.input = new DataInputStream(new BufferedInputStream(link
					.getInputStream(), bufferSize));
			this.output = new DataOutputStream(new BufferedOutputStream(link
					.getOutputStream(), bufferSize));
		} catch (Throwable tw) {
			// Any failure while setting options or opening streams is reported as one
			// JeusServerException.
			throw new JeusServerException("fail to make a pipe", tw);
		}

	}

	public String getName() {
		return "ServerControl";
	}

	public void release() {
	}

}
