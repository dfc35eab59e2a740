package jeus.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;
import java.security.CodeSource;

/**
 * Object output for the JEUS wire protocols. Each class descriptor is annotated with the place
 * its class was loaded from (the code source URL of an application class, "" for a class of the
 * JDK or the server). RMIDeserializer reads it only when it cannot load the class itself, and
 * then loads the class from there.
 */
public class RMISerializer extends ObjectOutputStream {

	/**
	 * The stream header goes out at once: both ends of the wire protocols open their output before
	 * their input, and each input waits for the other end's header.
	 */
	public RMISerializer(OutputStream out) throws IOException {
		super(out);
		enableReplaceObject(true);
		flush();
	}

	/** An exported remote object (a controller bound in the naming server) is written as its stub, as RMI does. */
	protected Object replaceObject(Object obj) throws IOException {
		if (obj instanceof Remote && !(obj instanceof RemoteStub) && !Proxy.isProxyClass(obj.getClass())) {
			try {
				return RemoteObject.toStub((Remote) obj);
			} catch (NoSuchObjectException notExported) {
				// written as it is
			}
		}
		return obj;
	}

	protected void annotateClass(Class cl) throws IOException {
		writeUTF(getClassLocation(cl));
	}

	protected void annotateProxyClass(Class cl) throws IOException {
		writeUTF("");
	}

	static String getClassLocation(Class cl) {
		ClassLoader loader = cl.getClassLoader();
		if (loader == null || loader == RMISerializer.class.getClassLoader() || loader == ClassLoader.getSystemClassLoader())
			return "";
		try {
			CodeSource source = cl.getProtectionDomain().getCodeSource();
			URL location = source == null ? null : source.getLocation();
			return location == null ? "" : location.toExternalForm();
		} catch (SecurityException e) {
			return "";
		}
	}
}
