/*
 * Fixed message layout for the TCP test: a 130-byte header, a 150-byte body and a 4-byte length
 * field.
 */
package jeus.servlet.connector.testcase.tcp;

public class Constants {
	public final static int LENGTH_OFFSET = 4;
	public final static int HEADER_LENGTH = 130;
	public final static int BODY_LENGTH = 150;
	/**
	 * 130 + 150 + 4 = 284 bytes including the length field; ONLY_MESSAGE_SIZE leaves that field
	 * out, giving 280.
	 */
	public final static int TOTAL_MESSAGE = HEADER_LENGTH + BODY_LENGTH + LENGTH_OFFSET;
	public final static int ONLY_MESSAGE_SIZE = BODY_LENGTH + HEADER_LENGTH;

	public final static String CONTEXT_PATH = "/tcptest";
	public final static String SERVLET_PATH = "/myservlet";

	public final static int SERVLET_SERVICE_SLEEP_TIME = 200;
}
