/*
 * A one-shot ReplyListener that turns the asynchronous reply callback into a blocking call. It is
 * passed as the ReplyListener of a request, and the caller then blocks in waitReply. The
 * connection's thread calls replyReceived or replyFailed, which record the outcome, set done and
 * wake the waiter. reply, failure and done are guarded by this object's monitor.
 */
package jeus.net.helper;

import java.io.IOException;
import java.io.InterruptedIOException;

import jeus.net.ReplyListener;

/**
 * Waits for the reply to one request: waitReply returns it, or throws when the connection failed
 * or no reply came within the timeout (milliseconds; 0 waits without limit).
 */
public class MsgSync implements ReplyListener {

	private final long waitTimeOut;
	private Object reply;
	private Exception failure;
	private boolean done;

	public MsgSync(long waitTimeOut) {
		this.waitTimeOut = waitTimeOut;
	}

	public long getWaitTimeOut() {
		return waitTimeOut;
	}

	public synchronized void replyReceived(Object reply) {
		this.reply = reply;
		done = true;
		notifyAll();
	}

	public synchronized void replyFailed(Exception e) {
		this.failure = e;
		done = true;
		notifyAll();
	}

	public synchronized Object waitReply() throws IOException {
		long deadline = waitTimeOut > 0 ? System.currentTimeMillis() + waitTimeOut : Long.MAX_VALUE;
		// The loop rechecks done after every wake-up, since wait can also return on timeout or
		// spuriously; if the outcome came before waitReply was called, it returns without waiting.
		while (!done) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
				throw new InterruptedIOException("no reply within " + waitTimeOut + " ms");
			try {
				wait(left == Long.MAX_VALUE ? 0 : left);
			} catch (InterruptedException e) {
				throw new InterruptedIOException("interrupted while waiting for a reply");
			}
		}
		// A failure takes precedence over any reply; a non-IOException is wrapped so callers
		// handle one exception type.
		if (failure != null) {
			if (failure instanceof IOException)
				throw (IOException) failure;
			throw new IOException(failure.getMessage(), failure);
		}
		return reply;
	}
}
