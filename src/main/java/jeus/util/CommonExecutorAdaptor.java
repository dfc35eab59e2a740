/*
 * Exposes a RefinedThreadPoolExecutor through the CommonExecutor interface by forwarding each call
 * to the wrapped executor and mapping its pool, active and queue counts onto the interface's size
 * queries.
 */
package jeus.util;

import java.util.List;

/**
 * Adapts a RefinedThreadPoolExecutor to the CommonExecutor interface.
 */
public class CommonExecutorAdaptor implements CommonExecutor {
	private RefinedThreadPoolExecutor executor = null;

	public CommonExecutorAdaptor(RefinedThreadPoolExecutor executor) {
		this.executor = executor;
	}

    public void shutdownNow(ShutdownHandler handler) {
		// The executor is shut down before the handler is checked, so a null handler still stops
		// it; otherwise the handler gets one call for each task that was still queued.
		List runnableList = executor.shutdownNow();
		if (handler == null) {
			return;
		}
		for (int i = 0; i < runnableList.size(); i++)
		{
			Runnable runnable = (Runnable) runnableList.get(i);
			handler.shutdown(runnable);
		}
	}

    public int getPoolSize() {
		return executor.getPoolSize();
	}

    public int getWorkingSize() {
		return executor.getActiveCount();
	}

    public int getWaitingCount() {
		return executor.getQueue().size();
	}

    public boolean isEmpty() {
    	if (executor.getQueue().size() == 0) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public void execute(Runnable command) throws InterruptedException
	{
		executor.execute(command);
	}
}
