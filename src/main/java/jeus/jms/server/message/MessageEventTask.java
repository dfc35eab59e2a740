/*
 * Timer task that, when run, passes one event code to its message's messageEvent(); toString()
 * shows the code's name and the message.
 */
package jeus.jms.server.message;

import java.util.TimerTask;

import jeus.jms.common.message.MessageEvent;

public class MessageEventTask extends TimerTask implements MessageEvent {
	private ServerMessage message;
	private byte event;

	public MessageEventTask(ServerMessage message, byte event) {
		this.message = message;
		this.event = event;
	}

	@Override
	public void run() {
		message.messageEvent(event);
	}

	/**
	 * Codes that are not listed, such as 9, return "invalid event type 9" instead of throwing.
	 */
	public static String getEventType(byte event) {
		switch (event) {
		case 0:
			return "ARRIVED";
		case 1:
			return "SCHEDULED";
		case 2:
			return "DISTRIBUTED";
		case 3:
			return "NOT_DISTRIBUTED";
		case 4:
			return "DISPATCHED";
		case 5:
			return "DELIVERED";
		case 6:
			return "COMPLETED";
		case 7:
			return "NOT_DISTRIBUTED_LOCAL";
		case 8:
			return "SCHEDULING";
		case 10:
			return "REISSUEING";
		case 15:
			return "EXPIRING";
		case 20:
			return "EXPIRED";
		case 40:
			return "EXCEPTION";
		default:
			return ("invalid event type " + event);
		}
	}

	@Override
	public String toString() {
		return (getEventType(event) + ":" + message);
	}
}
