/*
 * Holds serializable per-key counters for hits, requests and errors, plus a running response-time
 * sum that is averaged over requests when read.
 */
package jeus.utility.loganalyzer;

import java.io.Serializable;

public class Statistic implements Serializable {
	private String key;

	private long hits;

	private long requests;

	private long errors;

	private long timeAvg;

	public Statistic(String key) {
		this.key = key;

		this.hits = 0;
		this.requests = 0;
		this.errors = 0;
		this.timeAvg = 0;
	}

	/**
	 * Replaces the key that getKey and toString report.
	 */
	public void setHashCode(String key) {
		this.key = key;
	}

	public void incrementHits() {
		this.hits += 1;
	}

	public void incrementReq() {
		this.requests += 1;
	}

	public void incrementErr() {
		this.errors += 1;
	}

	// accumulates the response time; the average is computed in getTimeAvg
	public void setTimeAvg(long avg) {
		this.timeAvg += avg;
	}

	public String getKey() {
		return this.key;
	}

	public long getHits() {
		return this.hits;
	}

	public long getRequests() {
		return this.requests;
	}

	public long getErrors() {
		return this.errors;
	}

	/**
	 * Integer division of the summed times by the request count: a sum of 250 over 3 requests
	 * gives 83. Zero requests throws ArithmeticException, which toString avoids by printing the
	 * raw sum.
	 */
	public long getTimeAvg() {
		return this.timeAvg / this.requests;
	}

	public String toString() {
		return "[Statistic] key(" + this.key + ") hits(" + this.hits + ") requests("
				+ this.requests + ") errors(" + this.errors + ") response average time("
				+ (this.requests == 0 ? this.timeAvg : this.timeAvg / this.requests) + ")";
	}
}
