/*
 * Serializable type that also supports asynchronous reading from a DataInput.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.IOException;

public interface IAsyncSerializable extends ISerializable {
	
	public void readExternalAsync(DataInput in) throws IOException;

}
