package jeus.servlet.connector;

import java.io.IOException;

import jeus.servlet.connector.pipeline.Pipeline;

/**
 * The AbstractTask is a base class for user defined task.
 * 
 */
public abstract class AbstractTask implements Task {
	
	protected WebConnector connector;
	private int type;
	private Pipeline pipeline;
	
	public void setType(int type) {
		this.type=type;
	}
	
	public int getType(){
		return type;
	}
	
	public void setConnector(WebConnector connector) {
		this.connector = connector;
	}
	
	public WebConnector getConnector() {
		return connector;
	}
	
	public void setPipeline(Pipeline pipeline){
		this.pipeline=pipeline;
	}
	
	public Pipeline getPipeline(){
		return this.pipeline;
	}
	
	
	/**
     * To execute this Task. 
     * If a pipeline is set, the task is added to it; otherwise it runs directly.
     */
	public void execute() {
		// With a pipeline, the task only runs when the pipeline runs it, not on the calling
		// thread.
		if ( pipeline != null ) {
			pipeline.addTask(this);
		} else {
			run();
		}
		
	}
	
	/**
     * Actually, execute the task.
     * AbstractTask is an abstract class, Subtask classes must implement doTask() method.  
     */
	public void run() {
		try {
			this.doTask();
		} catch (IOException ex) {
			// run() cannot throw IOException, so it is rethrown unchecked with the original as its
			// cause.
			throw new RuntimeException(ex);
		}
		
	}
	
	/**
     * Cancel this task.
     * This task is not be executed and to send error message to web server. 
     * @param t A Throwable object.
     * @param errMsg A error message.
     */
	public void cancelTask(Throwable t, String errMsg){
		// The error is sent before the connection is finished, while it can still carry it.
		sendError(t, errMsg);
		finishConnection();  
	}
	
	/**
     * Actually, execute the task.
     * @return null
     */
	public Object call() throws Exception {
		// Does not run the task and always returns null.
		return null;
	}
	
	/**
     * To finish the connection.
     */
	public abstract void finishConnection();
	
	/**
     * To send a error message to web server.
     */
	public abstract void sendError(Throwable ex, String errMsg);

}
