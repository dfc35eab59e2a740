/*
 * Contract for pooled units of connector work that are runnable and callable and carry a numeric
 * type, a connector and a pipeline; PROCESSOR_TASK is the only type constant declared.
 */
package jeus.servlet.connector;

import java.io.IOException;

import jeus.servlet.connector.pipeline.Pipeline;
import java.util.concurrent.Callable;

public interface Task extends Runnable, Callable {

	public static final int PROCESSOR_TASK	= 1;

	public int getType();
	public void setType(int type);
	public void doTask() throws IOException;
	public void cancelTask(Throwable tt, String cc);
	public void setConnector(WebConnector connector);
	public WebConnector getConnector();
	public void execute();
	public void setPipeline(Pipeline pipeline);
	public Pipeline getPipeline();

}
