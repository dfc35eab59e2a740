/*
 * Message whose body is empty: marshal writes nothing and unmarshal reads nothing, so the body on
 * the wire is just the compress flag.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EmptyMessage extends ClientMessage {
	
	public EmptyMessage() {
		// 'E': empty message type
		super((byte) 69);
	}

	public EmptyMessage(MetaHeader metaHeader) {
		super(metaHeader);
	}
	
	void marshal(DataOutput out) throws IOException {}

	void unmarshal(DataInput in) throws IOException {}
	
	public Object clone() {
		return getMessageClone();
	}
}
