/*
 * Byte constants naming the stages of a message event, such as arrival, scheduling, dispatch,
 * delivery, completion, expiry and error; the numbers are not contiguous.
 */
package jeus.jms.common.message;

public interface MessageEvent {
	/** call back message events */
	byte ARRIVED = 0;

	byte SCHEDULED = 1;

	byte DISTRIBUTED = 2;

	byte NOT_DISTRIBUTED = 3;

	byte DISPATCHED = 4;

	byte DELIVERED = 5;

	byte COMPLETED = 6;

	byte NOT_DISTRIBUTED_LOCAL = 7;
	
	byte SCHEDULING = 8;
	
	byte REISSUEING = 10;
	
	byte EXPIRING = 15;

	byte EXPIRED = 20;

	byte EXCEPTION = 40;
}
