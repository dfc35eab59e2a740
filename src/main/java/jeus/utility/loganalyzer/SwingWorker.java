package jeus.utility.loganalyzer;

/**
 * Runs a long piece of work of the analyzer's screens off the event thread: start() calls
 * construct() on a thread of its own.
 */
public abstract class SwingWorker {
	public abstract Object construct();

	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}, "LogAnalyzerWorker");
		thread.start();
	}
}
