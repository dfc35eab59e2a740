package jeus.net;

import java.net.SocketException;

/**
 * What an endpoint tells of one connection (SocketStream). A connecting side is told
 * connectionConnected when the socket is open and connectionAccepted with the data the other
 * side answered the connect with; messages come to receiveMessage (a request, which is answered
 * with SocketStream.writeReply, to receiveRequest first), each on the thread runDelegatedTask
 * runs it on; connectionClosed ends the connection.
 */
public interface ConnectionListener {

	/**
	 * Connect message type given to getPiggybackData.
	 */
	int CONNECT_MESSAGE = 1;

	void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) throws Exception;

	void connectionClosed(Exception exception, SocketStream sockStream);

	default void connectionConnected(SocketStream sockStream) throws SocketException {
	}

	default void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception {
	}

	default void connectionEstablished(SocketStream sockStream) {
	}

	/**
	 * A request, which expects a reply; by default handed to receiveMessage.
	 */
	default void receiveRequest(Object message, SocketStream sockStream, int messageType) throws Exception {
		receiveMessage(message, sockStream, Integer.valueOf(messageType));
	}

	/**
	 * Runs the processing of a message; isReplyPacket tells a reply from a message. By default on
	 * the reading thread.
	 */
	default void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
		messageProcessor.run();
	}

	/**
	 * The data to send with (or that came with) a control message of msgType.
	 */
	default Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
		return piggybackedData;
	}

	default void writeDone(SocketStream sockStream) {
	}
}
