/*
 * Keeps a single object as the session's content and moves it with Java serialization. setObject
 * marks the session for update so its copies get refreshed, and destroy drops the object after the
 * parent's destroy. The two content hooks write the object to a stream and read it back.
 */
package jeus.sessionmanager.session;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.util.Deserializer;
import jeus.sessionmanager.util.SessionByteArrayInputStream;

/**
 * A session that holds one object; its content is that object serialized.
 */
public class StandardObjectSession extends AbstractSession {
    protected Object object;

    public StandardObjectSession(SessionConfig config) {
        super(config);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
        setNeedUpdate(true);
    }

    public void destroy() {
        super.destroy();
        object = null;
    }

    protected void internalWriteContent(OutputStream out) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(object);
        oos.flush();
    }

    protected int internalReadContent(SessionByteArrayInputStream in) throws Exception {
        int before = in.available();
        // The bytes consumed are the drop in available(): 300 before and 120 after gives 180.
        object = new Deserializer(in).readObject();
        return before - in.available();
    }
}
