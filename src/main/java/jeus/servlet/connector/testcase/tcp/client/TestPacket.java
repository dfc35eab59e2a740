/*
 * Holds one message split into a fixed 130-byte header and a body made of the remaining bytes,
 * with totalLen as the full byte length.
 */
package jeus.servlet.connector.testcase.tcp.client;

import jeus.servlet.connector.testcase.tcp.Constants;

public class TestPacket {
	int totalLen;
	byte[] header;
	byte[] body;
	byte[] byteMessage;
	String stringMessage;

	public TestPacket(String message) {
		initMessage(message);
	}

	public TestPacket(byte[] message) {
		initMessage(message);
	}

	public void initMessage(String message) {
		stringMessage = message;

		// Encoded with the platform default charset, so the byte length, and with it the split,
		// depends on that charset.
		initMessage(stringMessage.getBytes());
	}

	public void initMessage(byte[] message) {
		if (message == null) {
			return;
		}
		byteMessage = message;

		int bodyLen = 0;

		totalLen = byteMessage.length;
		// A message shorter than 130 bytes sets only totalLen and byteMessage; header and body
		// keep what they held before.
		if (totalLen < Constants.HEADER_LENGTH) {
			return;
		}

		header = new byte[Constants.HEADER_LENGTH];
		System.arraycopy(byteMessage, 0, header, 0, Constants.HEADER_LENGTH);
		bodyLen = totalLen - Constants.HEADER_LENGTH;

		// Example: 280 bytes gives header bytes 0..129 and a 150-byte body; exactly 130 bytes sets
		// only the header and leaves body as it was.
		if (bodyLen > 0) {
			body = new byte[bodyLen];
			System.arraycopy(byteMessage, Constants.HEADER_LENGTH, body, 0, bodyLen);
		}
	}

	public int getTotalLen() {
		return totalLen;
	}

	public byte[] getHeader() {
		return header;
	}

	public byte[] getBody() {
		return body;
	}

	public void setTotalLen(int totalLen) {
		this.totalLen = totalLen;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * Clears everything, so a following initMessage with a short message cannot leave a stale
	 * header or body.
	 */
	public void reset() {
		totalLen = 0;
		header = null;
		body = null;

		stringMessage = null;
		byteMessage = null;
	}

	public String toString() {
		String ret = "total len = " + totalLen + ",";

		if (header != null) {
			ret += "header = \"" + new String(header) + "\"" + ",";
		}

		if (body != null) {
			ret += "body = \"" + new String(body) + "\"";
		}

		return ret;
	}
}
