/*
 * Pipe input stream whose circular buffer holds 10240 bytes instead of the default.
 */
package jeus.ejb.container.persistence;

import java.io.PipedInputStream;

public class ClonerInputStream extends PipedInputStream {
    private static final int bSize = 10240;

    public ClonerInputStream() {
        buffer = new byte[bSize];
    }
}
