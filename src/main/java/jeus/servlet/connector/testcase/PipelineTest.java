/*
 * Runs a load test over four pipeline implementations in turn, each loaded by class name and
 * configured from Constants. main builds one PipelineStatistic and shares it across all four runs.
 * newPipeline links each pipeline and the statistic to each other and sets thread limits, queue
 * size and timeout. testPipeline then drives init, start, load, stop and finish, while a daemon
 * thread prints the statistic every second.
 */
package jeus.servlet.connector.testcase;

import java.io.IOException;

import jeus.servlet.connector.AbstractTask;
import jeus.servlet.connector.pipeline.Pipeline;
import jeus.servlet.connector.pipeline.PipelineStatistic;
import jeus.servlet.connector.pipeline.PriorityThreadPoolExecutorPipeline;

public class PipelineTest {
	/**
	 * Caches the Class looked up in main; it is filled on first use by classForName, and only its
	 * name is passed on.
	 */
	static Class linkedListPipelineClass;
	static Class linkedThreadPoolExecutorPipelineClass;
	static Class arrayThreadPoolExecutorPipelineClass;
	static Class priorityThreadPoolExecutorPipelineClass;

	public static void main(String[] args) {
		PipelineStatistic pipelineStat = new PipelineStatistic(Constants.THREAD_PORT, "test");
		Pipeline pipeline = null;

		// A missing class fails here with NoClassDefFoundError, before newPipeline loads the same
		// name again.
		pipeline = PipelineTest.newPipeline((linkedListPipelineClass != null ? linkedListPipelineClass
				: (linkedListPipelineClass = PipelineTest
						.classForName("jeus.servlet.connector.pipeline.LinkedListPipeline"))).getName(),
				"LinkedList", pipelineStat);
		PipelineTest.testPipeline(pipeline, pipelineStat);

		pipeline = PipelineTest.newPipeline(
				(linkedThreadPoolExecutorPipelineClass != null ? linkedThreadPoolExecutorPipelineClass
						: (linkedThreadPoolExecutorPipelineClass = PipelineTest
								.classForName("jeus.servlet.connector.pipeline.LinkedThreadPoolExecutorPipeline")))
										.getName(),
				"LinkedBlockingQueue", pipelineStat);
		PipelineTest.testPipeline(pipeline, pipelineStat);

		pipeline = PipelineTest.newPipeline(
				(arrayThreadPoolExecutorPipelineClass != null ? arrayThreadPoolExecutorPipelineClass
						: (arrayThreadPoolExecutorPipelineClass = PipelineTest
								.classForName("jeus.servlet.connector.pipeline.ArrayThreadPoolExecutorPipeline")))
										.getName(),
				"ArrayBlockingQueue", pipelineStat);
		PipelineTest.testPipeline(pipeline, pipelineStat);

		pipeline = PipelineTest.newPipeline(
				(priorityThreadPoolExecutorPipelineClass != null ? priorityThreadPoolExecutorPipelineClass
						: (priorityThreadPoolExecutorPipelineClass = PipelineTest
								.classForName("jeus.servlet.connector.pipeline.PriorityThreadPoolExecutorPipeline")))
										.getName(),
				"PriorityBlockingQueue", pipelineStat);
		PipelineTest.testPipeline(pipeline, pipelineStat);

		if (pipelineStat != null) {
			// Finished only once, after all four runs, since each testPipeline only starts and
			// stops the shared statistic.
			pipelineStat.finish();
			pipelineStat = null;
		}
	}

	public static Pipeline newPipeline(String pipelineClassName, String name, PipelineStatistic pipelineStat) {
		Class pipelineClass = null;
		Pipeline pipeline = null;

		try {
			// Needs a public no-argument constructor; Class.newInstance otherwise throws
			// InstantiationException or IllegalAccessException, and each catch prints the class
			// name.
			pipelineClass = Class.forName(pipelineClassName);
			pipeline = (Pipeline) (pipelineClass.newInstance());
		} catch (ClassNotFoundException e) {
			System.out.println("Unable to load Pipeline: " + pipelineClassName);
		} catch (InstantiationException e) {
			System.out.println("Unable to load Pipeline: " + pipelineClassName);
		} catch (IllegalAccessException e) {
			System.out.println("Unable to load Pipeline: " + pipelineClassName);
		}

		// set pipeline-statistics
		if (pipelineStat != null) {
			// Linked both ways, so the pipeline reports into the statistic and
			// printPipelineStatistic can later reach the statistic through the pipeline.
			pipeline.setPipelineStatistic(pipelineStat);
			pipelineStat.setProcessorPipeline(pipeline);
		}

		// set attributes
		pipeline.setMaxThreads(Constants.THREAD_MAX_NUM);
		pipeline.setMinThreads(Constants.THREAD_MIN_NUM);
		pipeline.setName(name);
		pipeline.setPort(Constants.THREAD_PORT);
		pipeline.setPriority(Constants.THREAD_PRIORITY);
		pipeline.setMaxQueueSize(Constants.THREAD_QUEUE_SIZE);
		pipeline.setThreadsIncrement(Constants.THREAD_INCREMENT);
		pipeline.setThreadsTimeout(Constants.THREAD_TIMEOUT);
		pipeline.setThreadPrefix("test");

		return pipeline;
	}

	public static void testPipeline(Pipeline pipeline, PipelineStatistic pipelineStat) {
		if (pipeline == null) {
			return;
		}

		// init Pipeline
		try {
			// If init fails, the stack trace is printed and the run is skipped, so neither the
			// statistic nor the pipeline is started or stopped.
			pipeline.initPipeline();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (pipelineStat != null) {
			pipelineStat.start();
		}

		// start pipeline
		pipeline.startPipeline();

		// start threads
		Thread taskThread;
		// 500 threads each submit 100 tasks 500 ms apart, which is 50,000 tasks per pipeline over
		// roughly 50 s; the threads are not joined.
		int count = 500;
		for (int i = 0; i < count; i++) {
			taskThread = new TaskThread(pipeline);
			taskThread.start();
		}

		final Pipeline statPipeline = pipeline;
		Thread statThread = new Thread() {
			public void run() {
				PipelineTest.printPipelineStatistic(statPipeline);
			}
		};
		// Daemon, so the printer cannot keep the JVM alive if it is still looping when main ends.
		statThread.setDaemon(true);
		statThread.start();

		try {
			// The load runs for 10 s of wall time, and then the interrupt ends the printer loop.
			Thread.sleep(10000);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		statThread.interrupt();

		// stop pipeline
		pipeline.stopPipeline();

		if (pipelineStat != null) {
			pipelineStat.stop();
		}

		// finish pipeline
		pipeline.finishPipeline();
	}

	/**
	 * Prints the pipeline's attached statistic once a second in a loop until the calling thread
	 * is interrupted. Returns at once if the
	 * pipeline or its statistic is null.
	 */
	private static void printPipelineStatistic(Pipeline pipeline) {
		if (pipeline == null) {
			return;
		}

		PipelineStatistic pipelineStat = pipeline.getPipelineStatistic();
		if (pipelineStat == null) {
			return;
		}

		while (true) {
			System.out.println("###########################################");
			System.out.println(pipelineStat);
			System.out.println("###########################################");

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				// The interrupt from testPipeline usually lands during this sleep; if it arrives
				// during println, the flag stays set and the next sleep throws at once.
				return;
			}
		}
	}

	/**
	 * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError that carries it as its
	 * cause, so main need not catch it.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
		}
	}

	/**
	 * The <code>TaskThread</code> class is a task-thread for testing pipelines
	 */
	public static class TaskThread extends Thread {
		private Pipeline pipeline;
		private boolean priority;

		public TaskThread(Pipeline pipeline) {
			this.pipeline = pipeline;

			// Only the priority pipeline gets SimplePriorityTask, which implements Comparable and
			// orders by creation sequence; every other pipeline gets SimpleTask.
			if (pipeline instanceof PriorityThreadPoolExecutorPipeline) {
				priority = true;
			} else {
				priority = false;
			}
		}

		public void run() {
			// 100 submissions with a 500 ms pause between them; an interrupt is only printed, and
			// the loop goes on.
			for (int i = 0; i < 100; i++) {
				AbstractTask task = null;
				if (priority) {
					task = new SimplePriorityTask();
				} else {
					task = new SimpleTask();
				}
				task.setPipeline(pipeline);

				// enqueue
				task.execute();

				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
	}
}
