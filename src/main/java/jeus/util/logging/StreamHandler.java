package jeus.util.logging;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Writes each formatted record to an output stream. With a buffer size above 0 the records are
 * buffered up to that many bytes; otherwise every record is flushed at once. SEVERE records are
 * always flushed.
 */
public class StreamHandler extends AbstractJeusHandler {

	private OutputStream output;
	private Writer writer;
	private int bufferSize;

	public StreamHandler() {
		setFormatter(new SimpleFormatter());
	}

	public StreamHandler(OutputStream out, int bufferSize) {
		this();
		setOutputStream(out, bufferSize);
	}

	/**
	 * Flushes and closes the current stream, then writes to out from now on.
	 */
	public synchronized void setOutputStream(OutputStream out, int bufferSize) {
		flushAndClose();
		this.bufferSize = bufferSize;
		this.output = bufferSize > 0 ? new BufferedOutputStream(out, bufferSize) : out;
		this.writer = createWriter(output);
	}

	private Writer createWriter(OutputStream out) {
		String encoding = getEncoding();
		if (encoding != null) {
			try {
				return new OutputStreamWriter(out, encoding);
			} catch (UnsupportedEncodingException e) {
				reportError(null, e, ErrorManager.OPEN_FAILURE);
			}
		}
		return new OutputStreamWriter(out);
	}

	public synchronized void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException {
		super.setEncoding(encoding);
		if (output != null) {
			flush();
			writer = createWriter(output);
		}
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public synchronized void publish(LogRecord record) {
		if (writer == null || !isLoggable(record))
			return;
		String msg;
		try {
			msg = getFormatter().format(record);
		} catch (Exception ex) {
			reportError(null, ex, ErrorManager.FORMAT_FAILURE);
			return;
		}
		try {
			writer.write(msg);
			if (bufferSize <= 0 || record.getLevel().intValue() >= Level.SEVERE.intValue())
				flush();
		} catch (Exception ex) {
			reportError(null, ex, ErrorManager.WRITE_FAILURE);
		}
	}

	/**
	 * Writes text as it is, without a formatter, whatever its level; flushes if flush is true.
	 */
	public synchronized void writeDirect(String text, boolean flush) {
		if (writer == null)
			return;
		try {
			writer.write(text);
			if (flush || bufferSize <= 0)
				flush();
		} catch (Exception ex) {
			reportError(null, ex, ErrorManager.WRITE_FAILURE);
		}
	}

	public synchronized void flush() {
		if (writer == null)
			return;
		try {
			writer.flush();
			output.flush();
		} catch (IOException ex) {
			reportError(null, ex, ErrorManager.FLUSH_FAILURE);
		}
	}

	/**
	 * Flushes and closes the stream; later records are dropped until a new stream is set.
	 */
	public synchronized void flushAndClose() {
		if (writer == null)
			return;
		try {
			try {
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException ex) {
			reportError(null, ex, ErrorManager.CLOSE_FAILURE);
		}
		writer = null;
		output = null;
	}

	public void close() throws SecurityException {
		flushAndClose();
	}
}
