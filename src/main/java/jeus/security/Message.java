/*
 * Serializable envelope holding an operation code, a sender-type code, up to three payload objects
 * and a result slot. JSMFetchThread reads the code and the payloads by position. Every constructor
 * that takes no type marks the message MSG_FROMJSM.
 */
package jeus.security;

import java.io.Serializable;

public class Message implements Serializable {
	/**
	 * The fixed serialVersionUID must match on both ends of the stream, or readObject fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 704450972832458155L;
	private int code = Constant.MSG_UNKNOWN;
	private int msgType = Constant.MSG_UNKNOWN;
	private Object obj1 = null;
	private Object obj2 = null;
	private Object obj3 = null;
	
	private Object result = null;

	public Message() {
	}

	public Message(int code) {
		this.code = code;
		this.msgType = Constant.MSG_FROMJSM;
	}
	public Message(int code, Object o1) {
		this.code = code;
		this.msgType = Constant.MSG_FROMJSM;
		this.obj1 = o1;
	}
	public Message(int code, Object o1, Object o2) {
		this.code = code;
		this.msgType = Constant.MSG_FROMJSM;
		this.obj1 = o1;
		this.obj2 = o2;
	}
	public Message(int code, Object o1, Object o2, Object o3) {
		this.code = code;
		this.msgType = Constant.MSG_FROMJSM;
		this.obj1 = o1;
		this.obj2 = o2;
		this.obj3 = o3;
	}
	/**
	 * This is the only constructor that sets an explicit type, and it leaves obj3 null.
	 */
	public Message(int code, int type, Object o1, Object o2) {
		this.code = code;
		this.msgType = type;
		this.obj1 = o1;
		this.obj2 = o2;
	}
	public int getCode() { return code; }
	public int getType() { return msgType; }
	public Object getFirstObject() { return obj1; }
	public Object getSecondObject() { return obj2; }
	public Object getThirdObject() { return obj3; }
	public void setCode(int code) { this.code = code; }
	public void setType(int type) { this.msgType = type; }
	public void setFirstObject(Object o1) { obj1 = o1; }
	public void setSecondObject(Object o2) { obj2 = o2; }
	public void setThirdObject(Object o3) { obj3 = o3; }
	public void setResult(Object o4) { result = o4; }
	public Object getResult(){ return result; }
	/**
	 * The text omits obj3 and the result.
	 */
	public String toString() { return new String("("+code+":"+msgType+":"+obj1+","+obj2+")"); }
	/**
	 * Only code, type, obj1 and obj2 count, so messages that differ only in obj3 or result are
	 * equal. hashCode uses the same fields. For example, code 12, type 1 and two null payloads
	 * give 373, then 11563, then 358453.
	 */
	public boolean equals(Object o) {
		if (o instanceof Message) {
			Message om = (Message)o;
			return ((code == om.getCode()) &&
					 	(msgType == om.getType()) &&
						eq(obj1, om.getFirstObject()) &&
						eq(obj2, om.getSecondObject()));
		} else return false;
	}
	public int hashCode() {
		int h = code * 31 + msgType;
		h = h * 31 + (obj1 == null ? 0 : obj1.hashCode());
		return h * 31 + (obj2 == null ? 0 : obj2.hashCode());
	}
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
