/*
 * A serializable row of access log statistics, with doubles and the time total boxed on
 * construction.
 */
package jeus.utility.loganalyzer;

import java.io.Serializable;

public class AccessLogData implements Serializable {
    public String key;
	public Long hits;
    public Double hitRate;
	public Long requests;
	public Long errors;
    public Double errorRate;
	public Long times;


	public AccessLogData(String key, Long hits, double hitRate, Long requests, 
			Long errors, double errorRate, long times) {
		this.key = key;
		this.hits = hits;
		this.hitRate = new Double(hitRate);
		this.requests = requests;
		this.errors = errors;
		this.errorRate = new Double(errorRate);
		this.times = new Long(times);
	}

	/**
	 * This constructor leaves requests null, and the report writer in AccessLogPanel never reads
	 * it.
	 */
	public AccessLogData(String key, Long hits, double hitRate,
			  Long errors, double errorRate, long times) {
		this.key = key;
		this.hits = hits;
		this.hitRate = new Double(hitRate);
		this.errors = errors;
		this.errorRate = new Double(errorRate);
		this.times = new Long(times);
	}
}
