/*
 * Numeric states for the read state machine that TCPWebStreamContentReader steps through to
 * assemble one message.
 */
package jeus.servlet.connector.protocol.tcp;

public interface TCPMessageConstant {
	static final int GUARANTEE_HEADER = 1;
	static final int PUT_HEADER = 2;
	static final int GET_HEADER = 3;
	static final int GUARANTEE_BODY = 4;
	static final int PUT_BODY = 5;
	static final int GET_BODY = 6;
	static final int RETURN_MESSAGE = 7;
}
