/*
 * Supplies the web-specific parts of a stream handler: a WebStreamContentWriter per call,
 * optionally wrapped by a writer wrapper, and byte buffers from ByteBufferCreator, using a class
 * loader chosen at construction. Wrappers are set after construction, and destroy drops them
 * together with the loader.
 */
package jeus.servlet.connector;

import java.nio.ByteBuffer;

import jeus.io.handler.StreamContentBufferWrapper;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamContentWriterWrapper;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.nio.util.ByteBufferCreator;

public abstract class WebContentHandlerCreator implements StreamContentHandlerCreator {

    protected ClassLoader classloader;
    protected StreamContentBufferWrapper contentBufferWrapper = null;
    protected StreamContentWriterWrapper contentWriterWrapper = null;

    /**
     * A null loader falls back to the one that loaded this class, so classloader is non-null until
     * destroy.
     */
    public WebContentHandlerCreator(ClassLoader classloader) {
        this.classloader = WebContentHandlerCreator.class.getClassLoader();
        if (classloader != null) {
            this.classloader = classloader;
        }
    }

    /**
     * With a wrapper set, the wrapper receives the new writer and the endpoint, and its result is
     * returned instead of the plain writer.
     */
    public StreamContentWriter createContentWriter(int selectorType, StreamHandlerImpl endpoint) {
        StreamContentWriter contentWriter = new WebStreamContentWriter();
        if (contentWriterWrapper != null) {
            return contentWriterWrapper.createContentWriter(selectorType, contentWriter, endpoint);
        } else {
            return contentWriter;
        }
    }

    public ByteBuffer createByteBuffer(int size) {
        return ByteBufferCreator.allocateByteBuffer(true, size);
    }

    public void setStreamContentBufferWrapper(StreamContentBufferWrapper contentBufferWrapper) {
        this.contentBufferWrapper = contentBufferWrapper;
    }

    public void setStreamContentWriterWrapper(StreamContentWriterWrapper contentWriterWrapper) {
        this.contentWriterWrapper = contentWriterWrapper;
    }

    public void destroy() {
        classloader = null;
        contentBufferWrapper = null;
        contentWriterWrapper = null;
    }
}
