package jeus.servlet.connector.pipeline;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A pipeline whose waiting tasks are held in an unbounded linked list: no task is refused, and
 * the pool keeps its minimum thread count.
 */
public class LinkedListPipeline extends LinkedThreadPoolExecutorPipeline {

	protected BlockingQueue createQueue() {
		return new LinkedBlockingQueue();
	}
}
