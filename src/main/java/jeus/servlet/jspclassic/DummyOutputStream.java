package jeus.servlet.jspclassic;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 실제로는 동작하지 않는 method로만 이루어진 OutputStream
 *
 */
public class DummyOutputStream extends OutputStream {
    /**
     * Discards every byte. The array forms of write inherited from OutputStream call this method,
     * so they discard too.
     */
    public void write(int b) throws IOException {
    }
}
