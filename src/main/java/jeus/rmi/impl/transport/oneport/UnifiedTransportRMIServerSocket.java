/*
 * Decides whether a connection arriving on a shared port carries RMI by reading its first four
 * bytes as an int. If those bytes spell "POST", it rewinds the transport and reads the int again
 * through an HTTPInputStream over the same input. The result is then compared with the "JRMI"
 * magic. Pre-accept always succeeds, post-accept does nothing, and the checker is not exclusive.
 */
package jeus.rmi.impl.transport.oneport;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import jeus.transport.TransportException;
import jeus.transport.unification.UnifiedServerTransport;
import jeus.transport.unification.UnifiedTransportServerSocket;
import jeus.util.net.HTTPInputStream;

/**
 * RMI request checker for UnifiedTransport.
 * Recognizes a request as RMI by its magic number, also when it is wrapped in an HTTP POST.
 */
public class UnifiedTransportRMIServerSocket extends UnifiedTransportServerSocket {

	private static final int POST = 0x504F5354; // "POST"

	public UnifiedTransportRMIServerSocket() throws IOException {
		super();
	}

	@Override
	public String getProtocol() {
		return "RMI";
	}

	@Override
	public boolean onPreAccept(UnifiedServerTransport transport) {
		return true;
	}

	@Override
	public void onPostAccept(UnifiedServerTransport transport) {
	}

	@Override
	public boolean isExclusive() {
		return false;
	}

	@Override
	public boolean recognize(UnifiedServerTransport transport) throws TransportException {
		int magic = 0;
		try {
			DataInput dataInput = new DataInputStream(transport.getInputStream());
			magic = dataInput.readInt();

			if (POST == magic) {
				// Rewinds so that the HTTP parser sees the request from its start, including the
				// "POST" already consumed.
				transport.rewind();

				InputStream httpInputStream = new HTTPInputStream(transport.getInputStream());
				dataInput = new DataInputStream(httpInputStream);

				magic = dataInput.readInt();
			}
		} catch (IOException e) {
			// Any IOException, including input shorter than four bytes, becomes a
			// TransportException that keeps only the message.
			throw new TransportException(e.getMessage());
		}

		// Example: a raw stream beginning with the bytes 4A 52 4D 49 is recognized; a POST whose
		// decoded body starts with them is recognized too.
		return (magic == 0x4A524D49); // "JRMI"
	}

	@Override
	public String toString() {
		return "UnifiedTransportRMIServerSocket";
	}

}
