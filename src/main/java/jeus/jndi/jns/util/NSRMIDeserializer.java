/*
 * Deserializes objects whose classes may not be on the local classpath. Each class is first looked
 * up with Class.forName. If that fails, the next UTF string in the stream is read as a codebase
 * URL, and the class is loaded through a new URLClassLoader over that one URL.
 */
package jeus.jndi.jns.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLClassLoader;

public class NSRMIDeserializer extends ObjectInputStream {
    public NSRMIDeserializer(InputStream in)
            throws IOException {
        super(in);
    }

    protected Class resolveClass(ObjectStreamClass desc)
            throws ClassNotFoundException {
        Class reserved;
        try {
            reserved = Class.forName(desc.getName());
        } catch (ClassNotFoundException e) {
            try {
                // This string is consumed only when the local lookup fails, so the writer's
                // annotation must come right after the class descriptor in the stream.
                String classdir = readUTF();
                // The marker "system" means no codebase was written, so it is rejected here rather
                // than passed to new URL.
                if (classdir.equals("system")) {
                    throw new Exception("it is not annotated correctly");
                }

                URL[] codebase = new URL[1];
                codebase[0] = new URL(classdir);
                ClassLoader loader = new URLClassLoader(codebase);

                reserved = loader.loadClass(desc.getName());
            } catch (Exception ex) {
                // Any failure (the marker, a malformed URL or a failed load) is rethrown as
                // ClassNotFoundException whose message is the original exception's text.
                throw new ClassNotFoundException("" + ex);
            }
        }
        return (reserved);
    }

}
