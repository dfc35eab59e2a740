package jeus.servlet.connector.pipeline;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A pipeline whose waiting tasks run in their natural order (the tasks must be Comparable). The
 * queue has no bound, so the pool keeps its minimum thread count.
 */
public class PriorityThreadPoolExecutorPipeline extends LinkedThreadPoolExecutorPipeline {

	protected BlockingQueue createQueue() {
		return new PriorityBlockingQueue(maxQueueSize > 0 ? maxQueueSize : 11);
	}
}
