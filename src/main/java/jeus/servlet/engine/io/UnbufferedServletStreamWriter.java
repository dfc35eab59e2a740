/*
 * Passes characters straight to a wrapped Writer and keeps no buffer of its own, so clear and
 * clearBuffer always throw IllegalStateException and getUsed always reports zero. Every write,
 * flush and close runs under the inherited lock. Once close has nulled the writer, these calls
 * return quietly instead of failing.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.Writer;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public final class UnbufferedServletStreamWriter extends ServletStreamWriter
{
	private Writer out;

	public UnbufferedServletStreamWriter(Writer out)
	{
		super(out);

		// A null writer is rejected here, so later null checks of out mean only that close has
		// already run.
		if (out == null)
			throw new NullPointerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3735));

		this.out = out;
		flushed = false;
	}

	private void ensureOpen() throws IOException
	{
		if (out == null)
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3736));
	}

	public void flushBuffer() throws IOException
	{
		synchronized (lock)
		{
			if (out == null)
				return;

			// Nothing is held locally, so this only records the flushed flag and does not flush
			// the wrapped writer; flush() does that.
			flushed = true;
		}
	}

	public void write(int c, boolean autoFlush) throws IOException
	{
		synchronized (lock)
		{
			if (out == null)
				return;

			out.write(c);
		}
	}

	public void write(char[] cbuf, int off, int len, boolean autoFlush) throws IOException
	{
		synchronized (lock)
		{
			if (out == null)
				return;

			// For example, off 2 and len 5 on a 6-char array give 7 > 6 and throw. The (off + len)
			// < 0 test catches int overflow when both values are large. A zero length returns
			// before the writer is touched.
			if ((off < 0) || (off > cbuf.length) || (len < 0) ||
					((off + len) > cbuf.length) || ((off + len) < 0)) 
				throw new IndexOutOfBoundsException();
			else if (len == 0)
				return;

			out.write(cbuf, off, len);
		}
	}

	public void write(String s, int off, int len, boolean autoFlush) throws IOException
	{
		synchronized (lock) 
		{
			if (out == null)
				return;

			// Range checking of off and len is left to the wrapped Writer.
			out.write(s, off, len);
		}
	}

	public void flush() throws IOException
	{
		synchronized (lock) 
		{
			if (out != null)
				out.flush();
		}
	}

	public void close() throws IOException
	{
		synchronized (lock)
		{
			if (out == null)
				return;

			out.close();
			// Nulling out marks the writer closed, so a second close returns early and the wrapped
			// writer is closed only once.
			out = null;
		}
	}	

	public void clear() throws IOException
	{
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3510));
	}

	public void clearBuffer() throws IOException
	{
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3510));
	}

	public int getUsed()
	{
		return 0;
	}
}
