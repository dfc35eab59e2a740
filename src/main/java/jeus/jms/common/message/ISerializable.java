package jeus.jms.common.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object that writes itself to a DataOutput and reads itself back from a DataInput in the same
 * field order. Used for the wire protocol and for the persistent stores.
 */
public interface ISerializable {
	public void writeExternal(DataOutput out) throws IOException;

	public void readExternal(DataInput in) throws IOException;
}
