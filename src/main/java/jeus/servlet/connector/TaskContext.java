/*
 * Mutable holder that pairs a stream handler with a message so both travel together as one object;
 * either part can be replaced through its setter.
 */
package jeus.servlet.connector;

import jeus.io.impl.StreamHandlerImpl;

public class TaskContext {
    private StreamHandlerImpl streamHandlerImpl;
    /**
     * Held as a plain Object, so callers cast it to the type they expect.
     */
    private Object message;
    
    public TaskContext(StreamHandlerImpl streamHandlerImpl, Object message) {
        this.streamHandlerImpl = streamHandlerImpl;
        this.message = message;
    }
    
    public StreamHandlerImpl getStreamHandlerImpl() {
        return streamHandlerImpl;
    }
    
    public void setStreamHandlerImpl(StreamHandlerImpl streamHandlerImpl) {
        this.streamHandlerImpl = streamHandlerImpl;
    }
    
    public Object getMessage() {
        return message;
    }
    
    public void setMessage(Object message) {
        this.message = message;
    }
}
