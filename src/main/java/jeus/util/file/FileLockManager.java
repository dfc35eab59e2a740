package jeus.util.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * Locks a lock file between processes (an NIO file lock) and between the threads of this process.
 * A thread that holds the lock of a file may take it again; it is given up when released as many
 * times as it was taken.
 */
public class FileLockManager {
	private static final long RETRY_INTERVAL = 50L;

	private final long timeout;
	private final Map<String, Held> held = new HashMap<String, Held>();

	private static class Held {
		Thread owner;
		int count;
		RandomAccessFile file;
		FileLock lock;
	}

	private FileLockManager(long timeout) {
		this.timeout = timeout;
	}

	/** A manager whose acquireLock waits at most timeout milliseconds. */
	public static FileLockManager getNIOFileLockManager(long timeout) {
		return new FileLockManager(timeout);
	}

	/** Takes the lock of lockFile (made when missing); false when the wait timed out or failed. */
	public boolean acquireLock(File lockFile) {
		String key = lockFile.getAbsolutePath();
		long deadline = timeout >= Long.MAX_VALUE - System.currentTimeMillis() ? Long.MAX_VALUE
				: System.currentTimeMillis() + timeout;
		Thread me = Thread.currentThread();
		synchronized (held) {
			while (true) {
				Held h = held.get(key);
				if (h == null)
					break;
				if (h.owner == me) {
					h.count++;
					return true;
				}
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					return false;
				try {
					held.wait(Math.min(left, 1000L));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
			Held h = new Held();
			h.owner = me;
			h.count = 1;
			held.put(key, h);
		}
		Held h;
		synchronized (held) {
			h = held.get(key);
		}
		try {
			File parent = lockFile.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			h.file = new RandomAccessFile(lockFile, "rw");
			FileChannel channel = h.file.getChannel();
			while (true) {
				try {
					h.lock = channel.tryLock();
				} catch (OverlappingFileLockException e) {
					h.lock = null;
				}
				if (h.lock != null)
					return true;
				if (System.currentTimeMillis() >= deadline)
					break;
				Thread.sleep(RETRY_INTERVAL);
			}
		} catch (IOException e) {
			// the lock can not be had
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		close(h);
		synchronized (held) {
			held.remove(key);
			held.notifyAll();
		}
		return false;
	}

	/** Gives up one hold of the lock of lockFile taken by this thread. */
	public void releaseLock(File lockFile) {
		String key = lockFile.getAbsolutePath();
		synchronized (held) {
			Held h = held.get(key);
			if (h == null || h.owner != Thread.currentThread())
				return;
			if (--h.count > 0)
				return;
			close(h);
			held.remove(key);
			held.notifyAll();
		}
	}

	private static void close(Held h) {
		try {
			if (h.lock != null)
				h.lock.release();
		} catch (IOException e) {
			// released with the file below
		}
		try {
			if (h.file != null)
				h.file.close();
		} catch (IOException e) {
			// nothing more to free
		}
	}
}
