package jeus.jms.server.manager;

import jeus.jms.common.message.UserMessage;
import jeus.jms.server.message.ServerMessage;

/**
 * A subscription's request parked at its destination: the destination offers a message to it,
 * the sink (the subscription) decides by its selector whether it wants it, and the subscription's
 * own request decides validity and deadline. execute hands the message to the sink, where the
 * subscription's own request, parked there too, claims it; so this request never claims the
 * inner one.
 */
abstract class IndirectMessageRequest implements MessageRequest {
	private final MessageSink sink;
	private final MessageRequest request;

	IndirectMessageRequest(MessageSink sink, MessageRequest request) {
		this.sink = sink;
		this.request = request;
	}

	public boolean isSelectedMessage(UserMessage msg) {
		return sink.isSelectedMessage(msg) && request.isSelectedMessage(msg);
	}

	public boolean isValid() {
		return request.isValid();
	}

	public boolean isBlockingRequest() {
		return request.isBlockingRequest();
	}

	public boolean isApplicable(ServerMessage msg, long current) {
		return request.isApplicable(msg, current);
	}

	public boolean commit(ServerMessage msg, long current) {
		return request.isValid();
	}

	public void preExecution(ServerMessage msg) {
	}

	public String toString() {
		return "indirect(" + request + ")";
	}
}
