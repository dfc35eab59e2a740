package jeus.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object input that loads the classes of the stream with a given class loader.
 */
public class ObjectInputStreamWithLoader extends ObjectInputStream {
	private final ClassLoader loader;

	public ObjectInputStreamWithLoader(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		this.loader = loader;
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (loader == null)
			return super.resolveClass(desc);
		try {
			return Class.forName(desc.getName(), false, loader);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}

	/** The primitive type of a type code of a class descriptor ('I' is int...). */
	public static Class primitiveType(char code) throws ClassNotFoundException {
		switch (code) {
		case 'B': return byte.class;
		case 'C': return char.class;
		case 'D': return double.class;
		case 'F': return float.class;
		case 'I': return int.class;
		case 'J': return long.class;
		case 'S': return short.class;
		case 'Z': return boolean.class;
		default: throw new ClassNotFoundException("unknown type code " + code);
		}
	}
}
