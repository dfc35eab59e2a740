/*
 * Fixed thread-pool settings that PipelineTest applies to every pipeline it builds.
 */
package jeus.servlet.connector.testcase;

/**
 * The <code>Constants</code> class declares constants of connector
 */

public final class Constants {
	public static final int THREAD_MAX_NUM = 20;
	/**
	 * A quarter of the maximum: 20 / 4 = 5.
	 */
	public static final int THREAD_MIN_NUM = THREAD_MAX_NUM / 4;
	public static final int THREAD_QUEUE_SIZE = 4096;
	public static final int THREAD_INCREMENT = 1;
	// 5000ms
	public static final long THREAD_TIMEOUT = 5000;
	public static final int THREAD_PORT = 80;
	public static final int THREAD_PRIORITY = 10;

}
