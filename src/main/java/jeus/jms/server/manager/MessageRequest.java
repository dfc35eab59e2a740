package jeus.jms.server.manager;

import jeus.jms.server.message.ServerMessage;

/**
 * A request for one message, such as a synchronous receive. A request that finds no message is
 * parked in the queue; an arriving message is offered to the parked requests, and the first that
 * selects it, is still applicable and commits gets it through execute.
 */
interface MessageRequest extends MessageSelector {
	/** False once the request has been served or cancelled. */
	public boolean isValid();

	/** A non-blocking request is never parked. */
	public boolean isBlockingRequest();

	/** Whether the request may still take a message at the given time (its deadline). */
	public boolean isApplicable(ServerMessage msg, long current);

	/** Claims the message for this request; only one claim succeeds. */
	public boolean commit(ServerMessage msg, long current);

	public void preExecution(ServerMessage msg);

	/** Hands the message to the requester. */
	public void execute(ServerMessage msg);
}
