/*
 * Gives the NIO writer its object codecs, RMISerializer for output and Deserializer for input, the
 * same pair the blocking JNDI writer uses.
 */
package jeus.jndi.io.impl.nio;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

import jeus.io.impl.nio.protocol.message.NIOContentWriter;
import jeus.util.Deserializer;
import jeus.util.RMISerializer;

public class JndiNIOContentWriter extends NIOContentWriter {
	public JndiNIOContentWriter() {
	}

	public ObjectOutput makeObjectOutput(OutputStream out) throws IOException {
		return new RMISerializer(out);
	}
	
	public ObjectInput makeObjectInput(InputStream is) throws IOException {
		return new Deserializer(is);
	}
}
