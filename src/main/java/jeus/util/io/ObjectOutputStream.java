package jeus.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.security.CodeSource;

/**
 * Object output whose class descriptors carry where each class comes from: the code source URL of
 * an application class, "system" for a class of the JDK or the server. A reader that can not load
 * a class itself (jeus.jndi.jns.util.NSRMIDeserializer) loads it from there.
 */
public class ObjectOutputStream extends java.io.ObjectOutputStream {
	public ObjectOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	protected void annotateClass(Class cl) throws IOException {
		writeUTF(location(cl));
	}

	private static String location(Class cl) {
		ClassLoader loader = cl.getClassLoader();
		if (loader == null || loader == ObjectOutputStream.class.getClassLoader() || loader == ClassLoader.getSystemClassLoader())
			return "system";
		try {
			CodeSource source = cl.getProtectionDomain().getCodeSource();
			URL url = source == null ? null : source.getLocation();
			return url == null ? "system" : url.toExternalForm();
		} catch (SecurityException e) {
			return "system";
		}
	}
}
