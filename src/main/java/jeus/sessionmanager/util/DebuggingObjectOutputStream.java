package jeus.sessionmanager.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An object stream that records the class of every object it writes, so that a failed
 * serialization can report the trail of objects that led to the value which could not be written.
 */
public class DebuggingObjectOutputStream extends ObjectOutputStream {
    private final List stack = new ArrayList();

    public DebuggingObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        enableReplaceObject(true);
    }

    protected Object replaceObject(Object obj) throws IOException {
        stack.add(obj == null ? "null" : obj.getClass().getName());
        return obj;
    }

    /**
     * The classes of the objects written so far, the last one being where writing stopped.
     */
    public List getStack() {
        return stack;
    }
}
