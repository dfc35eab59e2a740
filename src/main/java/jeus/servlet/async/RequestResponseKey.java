package jeus.servlet.async;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A request waiting for its asynchronous response, with the response to complete and the time
 * after which it expires. Keys are compared by identity.
 */
public class RequestResponseKey {
	private final ServletRequest request;
	private final ServletResponse response;
	private final long timeout;
	private final long expiredTime;

	/**
	 * @param timeout milliseconds the request may wait; 0 for no limit
	 */
	public RequestResponseKey(ServletRequest request, ServletResponse response, long timeout) {
		this.request = request;
		this.response = response;
		this.timeout = timeout;
		this.expiredTime = System.currentTimeMillis() + timeout;
	}

	public ServletRequest getRequest() {
		return request;
	}

	public ServletResponse getResponse() {
		return response;
	}

	public long getTimeout() {
		return timeout;
	}

	/**
	 * The time, in milliseconds since the epoch, after which the request has expired.
	 */
	public long getExpiredTime() {
		return expiredTime;
	}

	public String toString() {
		return "RequestResponseKey[" + request + ", timeout=" + timeout + "]";
	}
}
