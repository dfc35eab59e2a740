/*
 * Each constructor forwards its stream and loader arguments to the matching super constructor and
 * adds no behaviour of its own.
 */
package jeus.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The object input that matches RMISerializer (see RMIDeserializer).
 */
public class Deserializer extends RMIDeserializer {
	public Deserializer(InputStream in) throws IOException {
		super(in);
	}

	public Deserializer(InputStream in, ClassLoader loader) throws IOException {
		super(in, loader);
	}

	public Deserializer(InputStream in, boolean notUseContextLoader) throws IOException {
		super(in, notUseContextLoader);
	}
}
