package jeus.util;

/**
 * Receives each task that a pool shut down with shutdownNow never started.
 */
public interface ShutdownHandler {
	void shutdown(Runnable runnable);
}
