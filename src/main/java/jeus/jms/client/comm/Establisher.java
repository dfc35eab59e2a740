/*
 * Performs the handshake on a newly opened channel. establish sends an admin message with code 13
 * that carries the client name, timestamp and broker ID, then waits for the reply.
 */
package jeus.jms.client.comm;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import jeus.jms.common.comm.Negotiator;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;

public class Establisher extends Negotiator {
	public Establisher(SocketChannel sc) throws SocketException {
		super(sc);
	}

	public AdminMessage establish(short brokerID, String clientName, long timestamp) 
			throws IOException {
		logger.debug(" ------ [Establisher/establish] " + clientName + ":" + timestamp);

		AdminMessage request = MessageUtil
				.createEstablishMessage((byte) 13, clientName, timestamp);
		
		request.setBrokerID(brokerID);

		AdminMessage response = writeAndRead(request);

		// Any reply other than operation 16 fails the handshake, with the reply's exception
		// attached as the cause.
		if (response.getOperationID() != 16) {
			IOException ex = new IOException("failed to negotiate");
			ex.initCause(response.getException());
			throw ex;
		}
		return response;
	}
}
