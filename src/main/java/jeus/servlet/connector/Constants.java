/*
 * Gathers connector-wide constants: an invalid-port marker, thread pool sizing defaults, the
 * default listen port, thread priority and timeout, the default pipeline class name, limits for
 * file-backed messages, and the numbered steps of request processing.
 */
package jeus.servlet.connector;

import jeus.servlet.connector.pipeline.LinkedThreadPoolExecutorPipeline;

public final class Constants {

    /**
     * A negative value, so it can never collide with a real port number.
     */
    public static final int INVALID_PORT =                   -1;
    public static final int PROCESSOR_TASK_NUM =              1;
    public static final int RELOAD_CHECK_SLEEP_TIME =      1000;

    /**
     * Pools default to between 10 and 20 threads, with up to 4096 queued entries, growing by 1
     * thread at a time.
     */
    public static final int DEFAULT_MAX_THREAD_NUM =       20;
    public static final int DEFAULT_MIN_THREAD_NUM =       10;
    public static final int DEFAULT_MAX_QUEUE_SIZE =     4096;
    public static final int DEFAULT_THREAD_INCREMENT =      1;

    public static final int DEFAULT_LISTEN_PORT =        8080;

    /**
     * Thread.NORM_PRIORITY is the platform's middle priority, 5.
     */
    public static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY;
    public static final long DEFAULT_THREAD_TIMEOUT = 3000L;

    /**
     * Stored as a fully qualified class name string rather than a Class object.
     */
    public static final String DEFAULT_PIPELINE_CLASS_NAME =
    	LinkedThreadPoolExecutorPipeline.class.getName();

    /**
     * A message of this many bytes or more is kept in a temporary file instead of memory.
     */
    public static final int FILE_PERSISTENT_MESSAGE_LOWER_BOUND = 1024 * 1024;

    /**
     * The directory of those temporary files.
     */
    public static final String FILE_PERSISTENT_MESSAGE_TEMP_DIRECTORY = System.getProperty("java.io.tmpdir");

    /**
     * The size of the blocks in which a response kept in a file is sent.
     */
    public static final int FILE_SAVING_ADAPTOR_WRITE_BLOCK_SIZE = 8192;

	// request processing steps
	public static final int REQUEST_STEP_NEW = 0;
	/**
	 * The step values rise in processing order, from REQUEST_STEP_NEW at 0 to REQUEST_STEP_ENDED
	 * at 16, so a later step always has a larger number.
	 */
	public static final int REQUEST_STEP_PARSE = 1;
	public static final int REQUEST_STEP_PREPARE = 2;
	public static final int REQUEST_STEP_FILTER_SOCKET = 3;
	public static final int REQUEST_STEP_CHECK_RELOAD = 4;
	public static final int REQUEST_STEP_GET_WRAPPER = 5;
	public static final int REQUEST_STEP_PREPARE_DATASOURCE_CONNECTIONS = 6;
	public static final int REQUEST_STEP_SERVICE = 7;
	public static final int REQUEST_STEP_UPDATE_STATISTIC = 8;
	public static final int REQUEST_STEP_POST_SESSION = 9;
	public static final int REQUEST_STEP_REQUEST_FINISH = 10;
	public static final int REQUEST_STEP_RESPONSE_FINISH = 11;
	public static final int REQUEST_STEP_WRITE_ACCESSLOG = 12;
	public static final int REQUEST_STEP_REQUEST_CLEARING = 13;
	public static final int REQUEST_STEP_RESPONSE_CLEARING = 14;
	public static final int REQUEST_STEP_CLEANUP_DATASOURCE_CONNECTIONS = 15;
	public static final int REQUEST_STEP_ENDED = 16;
}
