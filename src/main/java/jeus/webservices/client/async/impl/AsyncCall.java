/*
 * Wraps an Axis Call, an optional completion callback and caller-supplied state so the call can
 * run on another thread. invoke stores the arguments and gives this object to a new AsyncResult.
 * That result's worker thread then calls call(), which performs the Axis invocation using the
 * Call's own operation name.
 */
package jeus.webservices.client.async.impl;

import org.apache.axis.client.Call;

import EDU.oswego.cs.dl.util.concurrent.Callable;
import jeus.webservices.client.async.IAsyncCallback;

public class AsyncCall implements Callable {
	private Call call = null;
	private IAsyncCallback callback = null;
	private Object[] params;
	private Object state;
	
	public AsyncCall(Call call) {
		this(call, null);
	}
	public AsyncCall(Call call, IAsyncCallback callback) {
		this(call, callback, null);
	}
	public AsyncCall(Call call, IAsyncCallback callback, Object state) {
		this.call = call;
		this.callback = callback;
		this.state = state;
	}
	
	/**
	 * Returns at once while the request runs on the result's daemon thread, so failures come back
	 * through the result and are not thrown here.
	 */
	public AsyncResult invoke(Object[] params) {
		this.params = params;
		AsyncResult result = new AsyncResult();
		result.setter(this);
		return result;
	}
	
	/**
	 * Any exception propagates to the worker thread, which records it on the AsyncResult.
	 */
	public Object call() throws Exception {
	  return this.call.invoke(this.call.getOperationName(), this.params);
	}
	
	public IAsyncCallback getCallback() {
		return this.callback;
	}
	
	public void setCallback(IAsyncCallback callback) {
		this.callback = callback;
	}
	
	public Call getCall() {
		return call;
	}
	public Object getState() {
		return state;
	}
}
