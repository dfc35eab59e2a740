package jeus.server.filetransfer.operation;

/**
 * The kinds of field an operation reads from the client, as DataOutputStream writes them: INT,
 * SHORT (the length of the next field), LONG, BOOLEAN, UTF (a string of the length read before)
 * and BYTEARRAY (bytes of the length read before).
 */
public enum DataType {
	INT, SHORT, LONG, BOOLEAN, UTF, BYTEARRAY
}
