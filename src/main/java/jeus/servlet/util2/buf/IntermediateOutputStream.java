package jeus.servlet.util2.buf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The byte side of a WriteConvertor: the encoded bytes go on to the target stream while the
 * stream is enabled and are dropped while it is disabled, which lets the converter be flushed
 * empty when it is recycled.
 */
final class IntermediateOutputStream extends OutputStream {
    private final OutputStream out;
    private boolean enabled = true;

    IntermediateOutputStream(OutputStream out) {
        this.out = out;
    }

    public final void write(int b) throws IOException {
        if (enabled)
            out.write(b);
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        if (enabled)
            out.write(b, off, len);
    }

    public final void flush() throws IOException {
        if (enabled)
            out.flush();
    }

    // keeps the target stream open
    public final void close() {
    }

    void disable() {
        enabled = false;
    }

    void enable() {
        enabled = true;
    }
}
