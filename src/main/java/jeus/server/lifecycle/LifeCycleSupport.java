package jeus.server.lifecycle;

/**
 * The state keeping of a component that starts and stops: start runs doStart once the component
 * is not started, stop runs doStop once it is, and a failure of either leaves it FAILED.
 */
public abstract class LifeCycleSupport {
	private volatile LifeCycleStates state = LifeCycleStates.STOPPED;

	protected abstract void doStart(Object[] params) throws Throwable;

	protected abstract void doStop(Object[] params) throws Throwable;

	public synchronized void start(Object[] params) throws Throwable {
		if (state == LifeCycleStates.STARTED || state == LifeCycleStates.STARTING)
			return;
		state = LifeCycleStates.STARTING;
		try {
			doStart(params);
			state = LifeCycleStates.STARTED;
		} catch (Throwable t) {
			state = LifeCycleStates.FAILED;
			throw t;
		}
	}

	public synchronized void stop(Object[] params) throws Throwable {
		if (state != LifeCycleStates.STARTED)
			return;
		state = LifeCycleStates.STOPPING;
		try {
			doStop(params);
			state = LifeCycleStates.STOPPED;
		} catch (Throwable t) {
			state = LifeCycleStates.FAILED;
			throw t;
		}
	}

	public LifeCycleStates getState() {
		return state;
	}

	public boolean isStarted() {
		return state == LifeCycleStates.STARTED;
	}

	public boolean isStopping() {
		return state == LifeCycleStates.STOPPING;
	}
}
