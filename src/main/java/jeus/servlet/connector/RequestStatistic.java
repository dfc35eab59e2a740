package jeus.servlet.connector;

import jeus.servlet.engine.HttpServletRequestImpl;

/**
 * The statistic of the requests one processor task serves: the step and worker thread of the
 * request now being served, its start and processing time, and the request counts and processing
 * times since the last monitoring (updateCountersPerMornitoring) and in total.
 */
public class RequestStatistic {
	private HttpServletRequestImpl request;

	private volatile int step;
	private volatile String stringWorkerThreadID;
	private volatile long workerThreadID = -1;

	private volatile long startTime;
	private long processingTime;

	private int requestCount;
	private long mornitoringProcessingTime;
	private int totalRequestCount;
	private long totalProcessingTime;

	public RequestStatistic(HttpServletRequestImpl request) {
		this.request = request;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getStringWorkerThreadID() {
		return stringWorkerThreadID;
	}

	/**
	 * Set with the name of the thread starting a request (which also gives getWorkerThreadID),
	 * and with null once it is done.
	 */
	public void setStringWorkerThreadID(String threadID) {
		this.stringWorkerThreadID = threadID;
		this.workerThreadID = threadID == null ? -1 : Thread.currentThread().getId();
	}

	/** Thread.getId() of the thread serving the request now, -1 when there is none. */
	public long getWorkerThreadID() {
		return workerThreadID;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/** The processing time of the last request, set by updateCountersPerRequest. */
	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}

	/** The time since the current (or last) request started. */
	public long getProcessingTimeNow() {
		return startTime > 0 ? System.currentTimeMillis() - startTime : 0L;
	}

	public String getCurrentUri() {
		return request == null ? null : request.getRequestURI();
	}

	public String getCurrentQueryString() {
		return request == null ? null : request.getQueryString();
	}

	/** Ends the request: its processing time is taken and added to the counters. */
	public synchronized void updateCountersPerRequest() {
		processingTime = getProcessingTimeNow();
		requestCount++;
		mornitoringProcessingTime += processingTime;
		totalRequestCount++;
		totalProcessingTime += processingTime;
	}

	/** Starts a new monitoring period. */
	public synchronized void updateCountersPerMornitoring() {
		requestCount = 0;
		mornitoringProcessingTime = 0L;
	}

	public synchronized int getRequestCount() {
		return requestCount;
	}

	public synchronized long getMornitoringProcessingTime() {
		return mornitoringProcessingTime;
	}

	public synchronized int getTotalRequestCount() {
		return totalRequestCount;
	}

	public synchronized long getTotalProcessingTime() {
		return totalProcessingTime;
	}

	public synchronized void reset() {
		step = 0;
		stringWorkerThreadID = null;
		workerThreadID = -1;
		startTime = 0L;
		processingTime = 0L;
		requestCount = 0;
		mornitoringProcessingTime = 0L;
		totalRequestCount = 0;
		totalProcessingTime = 0L;
	}
}
