/*
 * Receives a socket through the native recvfd0 call and turns its negative status codes into
 * IOExceptions with localized messages. It then returns whatever the socket field holds;
 * makeTransSocket is the only Java code here that assigns that field.
 */
package jeus.util.net;

import java.io.IOException;
import java.net.Socket;

import jeus.util.ErrorMsgManager;

final class TransSocketProxy implements TransSocketConstants {
	private Socket socket = null;
	
	 static {
	        // Builds one JeusTransSocket when the class loads, discarding it and any IOException.
	        try {
	        	new JeusTransSocket();
	        } catch (IOException ioe)           { }
	 }

	public Socket recvSocket(int from) throws IOException {
		recvfd(from);

		return socket;
	}

	private native int recvfd0(int from) throws IOException;

	private void recvfd(int from) throws IOException {

		int ret = recvfd0(from);

		if (ret < 0) {

			// Codes -1 to -4 and -10 map to messages 15013 to 15017, and any other negative code
			// maps to 15018.
			switch (ret) {
			case -1:

				throw new IOException(
						ErrorMsgManager
								.getLocalizedString(15013));

			case -2:

				throw new IOException(
						ErrorMsgManager
								.getLocalizedString(15014));

			case -3:

				throw new IOException(
						ErrorMsgManager
								.getLocalizedString(15015));

			case -4:

				throw new IOException(
						ErrorMsgManager
								.getLocalizedString(15016));
			case -10: {

				throw new IOException(
						ErrorMsgManager
								.getLocalizedString(15017));
			}
			default:

				throw new IOException(
						ErrorMsgManager
								.getLocalizedString(15018));

			}
		}
	}

	private void makeTransSocket(int port, int isPipe) {

		try {
			if (isPipe == 1) {
				socket = new JeusPipeTransSocket(port + "");
			}
			else {
				socket = new JeusTransSocket(port);
			}
		} catch (IOException ioe) {
			socket = null;
		}

	}
}
