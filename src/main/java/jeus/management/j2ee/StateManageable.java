package jeus.management.j2ee;

/**
 * A managed object whose state can be read and changed (JSR-77 StateManageable).
 */
public interface StateManageable {
	int STARTING = 0;
	int RUNNING = 1;
	int STOPPING = 2;
	int STOPPED = 3;
	int FAILED = 4;

	int getstate();

	long getstartTime();

	void start() throws Exception;

	void startRecursive() throws Exception;

	void stop() throws Exception;
}
