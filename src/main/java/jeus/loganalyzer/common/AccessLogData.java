package jeus.loganalyzer.common;

import java.io.Serializable;

/**
 * This class keeps track of data information using key value. (short key info)
 *
 */
public class AccessLogData implements Serializable {
    /**
     * Set from the constructor parameter named method, or key in the three-argument constructor.
     */
    public String key;                  //Type by user
    /**
     * Boxed and passed in by the caller, so any of these Long fields may be null; toString then
     * prints "null".
     */
    public Long   hits;                 //hits of key
    public Double hitRate;              //hits/total hit counts
    public Long   requests;             //error + success hits of key
    public Long   errors;               //error hits of key
    public Double errorRate;            //error/totalHits
    public Long   times;                //Average elapsed time

    //********************** Multi valued key ***************
    // key[2002-02-03_23:24:11],hits[15],hitRate[0.0975],requests[15],errors[1],errorRate[0.0064],times[8200]

    /**
     * Store all of them
     */
    public AccessLogData(String method, Long _hits, double _hitRate, Long _requests, Long _errors, double _errorRate, long _times) {
        this.key = method;
        this.hits = _hits;
        // The primitive doubles and long are boxed here, so these fields are never null when this
        // constructor is used.
        this.hitRate = new Double(_hitRate);
        this.requests = _requests;
        this.errors = _errors;
        this.errorRate = new Double(_errorRate);
        this.times = new Long(_times);
    }

    //********************** Multi valued key ***************
    //Don't have requests

    /**
     * Don't store requests
     */
    public AccessLogData(String method, Long _hits, double _hitRate, Long _errors,
                         double _errorRate, long _times) {
        // requests is never set here and stays null, so toString prints "requests[null]".
        this.key = method;
        this.hits = _hits;
        this.hitRate = new Double(_hitRate);
        this.errors = _errors;
        this.errorRate = new Double(_errorRate);
        this.times = new Long(_times);
    }

    //********************** Multi valued key ***************
    //Store only hits and hitRate
    //key[2002-02-03_23:24:11],hits[15],hitRate[0.0975]

    /**
     * Store only hits and hit rate
     */
    public AccessLogData(String key, Long _hits, double _hitRate) {
        // requests, errors, errorRate and times stay null, so toString prints "null" inside each
        // of their brackets.
        this.key = key;
        this.hits = _hits;
        this.hitRate = new Double(_hitRate);
    }

    //********************** Multi valued key ***************

    /**
     * Returns a string representation for this object.
     * ex) key[342],hits[33],hitRate[0.36],requests[33],errors[3],errorRate[0.03],times[3212]
     *
     * @return a string representation for this object.
     */
    public String toString() {
        // Fields always print in this order, e.g.
        // key[a],hits[2],hitRate[0.5],requests[null],errors[null],errorRate[null],times[null].
        StringBuffer sb = new StringBuffer();

        sb.append("key[");
        sb.append(key);
        sb.append("],");
        sb.append("hits[");
        sb.append(hits);
        sb.append("],");
        sb.append("hitRate[");
        sb.append(hitRate);
        sb.append("],");
        sb.append("requests[");
        sb.append(requests);
        sb.append("],");
        sb.append("errors[");
        sb.append(errors);
        sb.append("],");
        sb.append("errorRate[");
        sb.append(errorRate);
        sb.append("],");
        sb.append("times[");
        sb.append(times);
        sb.append("]");

        return sb.toString();
    }
}
