package jeus.servlet.connector.pipeline;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jeus.servlet.connector.Constants;

/**
 * A pipeline whose waiting tasks are held in a fixed array of maxQueueSize slots.
 */
public class ArrayThreadPoolExecutorPipeline extends LinkedThreadPoolExecutorPipeline {

	protected BlockingQueue createQueue() {
		return new ArrayBlockingQueue(maxQueueSize > 0 ? maxQueueSize : Constants.DEFAULT_MAX_QUEUE_SIZE);
	}
}
