/*
 * Holds the 32-byte packet header as eight 4-byte integer fields at offsets 0, 4, 8, 12, 16, 20,
 * 24 and 28, read and written through NetUtil. A header made for sending starts as zeros, and
 * sendBody stamps the magic and version. One built from bytes is checked for the fixed magic value
 * and version 1 and throws IOException otherwise. getHeader returns the array itself, so later
 * setter calls change what a caller already holds.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;

import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;
import jeus.util.message.JeusMessage_Session3;

/**
 * SCHEADER의 구성 magic : 00990208 ( fixed value ) opcode : 상황별 메시지 타입 seqno : 응답메시지에 대한 매칭 여부를 판단하기 위한 값 bodyLen : 본문 메시지 길이 flag : 메시지 플래그 (백업 패킷에서는 세션 개수)
 * errcode : 오류 코드 version : 버전정보 : 현재는 1 namelen : 본문 메시지의 이름 길이 : 본문 인덱스를 찾기 위해 필요.
 * 
 */
public final class SCPacketHeader implements SCConstants {
	private byte[] header;

	SCPacketHeader() {
		header = new byte[32];
	}

	/**
	 * Adopts the given array as it is and checks only magic and version, not its length.
	 */
	SCPacketHeader(byte[] header) throws IOException {
		this.header = header;
		checkMagic();
		checkVersion();
	}

	/**
	 * Allocates a fresh array instead of clearing the old one, so an array obtained earlier from
	 * getHeader keeps its old bytes.
	 */
	void reset() {
		header = new byte[32];
	}

	public void setMagic() {
		NetUtil.writeInt(header, 0, 10027528);
	}

	public int getMagic() {
		return NetUtil.readInt(header, 0);
	}

	public void setOpcode(int value) {
		NetUtil.writeInt(header, 4, value);
	}

	public int getOpcode() {
		return NetUtil.readInt(header, 4);
	}

	public void setSeqno(int value) {
		NetUtil.writeInt(header, 8, value);
	}

	public int getSeqno() {
		return NetUtil.readInt(header, 8);
	}

	public void setBodyLength(int value) {
		NetUtil.writeInt(header, 12, value);
	}

	public int getBodyLength() {
		return NetUtil.readInt(header, 12);
	}

	/**
	 * ORs the value into the existing flag: setFlag(4) on a flag of 1 gives 5. This cannot clear
	 * bits; only reset() or recv can.
	 */
	public void setFlag(int value) {
		NetUtil.writeInt(header, 16, NetUtil.readInt(header, 16) | value);
	}

	public int getFlag() {
		return NetUtil.readInt(header, 16);
	}

	public void setErrorCode(int value) {
		NetUtil.writeInt(header, 20, value);
	}

	public int getErrorCode() {
		return NetUtil.readInt(header, 20);
	}

	public void setVersion(int value) {
		NetUtil.writeInt(header, 24, value);
	}

	public int getVersion() {
		return NetUtil.readInt(header, 24);
	}

	public void setNameLen(int value) {
		NetUtil.writeInt(header, 28, value);
	}

	public int getNameLen() {
		return NetUtil.readInt(header, 28);
	}

	public byte[] getHeader() {
		return header;
	}

	/**
	 * Copies the first 32 bytes of the message before checking them, so the message must be at
	 * least 32 bytes long, as SCPacket.recv ensures. After a failed check, the copied bytes stay
	 * in the header.
	 */
	public void recv(byte[] message) throws IOException {
		System.arraycopy(message, 0, header, 0, 32);
		checkMagic();
		checkVersion();
	}

	private void checkMagic() throws IOException {
		int magic = getMagic();
		if (magic != 10027528)
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37037, Integer.toHexString(magic)));
	}

	private void checkVersion() throws IOException {
		int version = getVersion();
		if (version != 1)
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37038, new String[] { String.valueOf(version), String.valueOf(1) }));
	}
}
