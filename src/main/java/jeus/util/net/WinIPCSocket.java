package jeus.util.net;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * A TCP connection to a local WebtoB over its open IPC port, where pipes are not supported; the
 * same as jeus.servlet.net.WinIPCSocket.
 */
public class WinIPCSocket extends jeus.servlet.net.WinIPCSocket {

	public WinIPCSocket(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
	}
}
