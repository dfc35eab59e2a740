/*
 * Discards each byte written, acting as an OutputStream sink for unwanted output.
 */
package jeus.tool.builder.util;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
	public void write(int b) throws IOException {
	}
}
