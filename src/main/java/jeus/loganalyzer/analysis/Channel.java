package jeus.loganalyzer.analysis;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jeus.loganalyzer.util.LogConstants;

/**
 * The <code>Channel</code> is to have worker threads separately from manager
 * threads. The <code>Channel</code> owns a set of worker threads, and also has
 * parser requests queue.
 * 
 */
public class Channel {

    private WorkerThread[] threadPool;
    private static int threadCount = 0;
    private final static int MAX_REQUEST = 10;
    private LogParser[] parserQueue;
    private int tail, head, count;
    private SimpleDateFormat fileformat = LogConstants.yyyyMMddHHmmss;

    private ThreadGroup threadGroup;

    public Channel(String taskName) {
        parserQueue = new LogParser[MAX_REQUEST];
        head = 0;
        tail = 0;
        count = 0;
        threadGroup = new ThreadGroup("group-" + taskName);
        threadPool = new WorkerThread[1];
        threadPool[0] = new WorkerThread(threadGroup, "AnalysisWorker[" + taskName + "-"
                        + threadCount + "-" + fileformat.format(Calendar.getInstance().getTime()) + "]", this);
        threadCount++;
    }

    /**
     * Create the specified number of threads if the caller wants calling thread
     * management routine. Spawn worker pool threads.
     */
    public Channel(String taskName, int threads) {
        parserQueue = new LogParser[MAX_REQUEST];
        head = 0;
        tail = 0;
        count = 0;

        // Set pooling threads information.
        threadPool = new WorkerThread[threads];

        threadGroup = new ThreadGroup("group-" + taskName);
        // Prestart a pool of worker threads.
        for (int i = 0; i < threadPool.length; i++) {
            threadPool[i] = new WorkerThread(threadGroup, "AnalysisWorker[" + taskName + "-" + i + "-"
                            + fileformat.format(Calendar.getInstance().getTime()) + "]", this);
        }

    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public void startWorker() {
        // Start worker threads.
        for (int i = 0; i < threadPool.length; i++) {
            threadPool[i].start();
        }
    }

    /**
     * Assign a parser. If the queue is full, the request thread will be waited
     * and then resume.
     */
    public synchronized void putRequest(LogParser parser) {
        while (count >= parserQueue.length) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        parserQueue[tail] = parser;
        tail = (tail + 1) % parserQueue.length;
        count++;
        notifyAll(); // notify blocked worker threads
    }

    /**
     * Get the parser request. The wait() call deactives this thread until the
     * time when putRequest is called.
     */
    public synchronized LogParser takeRequest() {
        while (count <= 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        LogParser parser = parserQueue[head];
        head = (head + 1) % parserQueue.length;
        count--;
        notifyAll(); // notify blocked handler threads
        return parser;
    }

}
