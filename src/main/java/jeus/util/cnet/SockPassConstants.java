/*
 * Fixed values for the socket-pass exchange: header length, MAGIC prefix, one-byte opcodes and
 * reply status codes.
 */
package jeus.util.cnet;

public interface SockPassConstants {
	int HEADER_LENGTH = 10;
	long TIMEOUT = 10000;

	byte[] MAGIC = { 0x2F, 0x4D, 0x69, 0x6B, 0x53, 0x79, 0x54 };

	byte OP_SOCKTRANS_REG = 0x61;
	byte OP_HANDLER_REG = 0x62;
	byte OP_HANDLER_UNREG = 0x63;
	byte OP_CON_REQ = 0x64;

	int SOCKPASS_SUCCESS = 0x01;
	int SOCKPASS_FAIL = 0x64;
	
	int SOCKPASS_DEST_NOT_FOUND = 0x02;
}
