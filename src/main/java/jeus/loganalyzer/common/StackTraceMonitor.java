/*
 * before_fd records how far the file has been consumed. The constructor sets it to the file's
 * current length, so content present at start is never read, and each readLogFile call moves it to
 * the new length. run sleeps and reads until finish clears running, then closes the file.
 */
package jeus.loganalyzer.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Daemon thread that, every checkInterval, reads the bytes added to a file since the previous
 * check. Constructing it starts it once the file is open.
 */
public class StackTraceMonitor extends Thread {
    private long checkInterval = 1000 * 60;

    private boolean running = false;

    private String filename = null;

    private RandomAccessFile logfile;

    private long endpoint_fd = 0;

    private long before_fd = 0;

    /**
     * Intervals under 1000 ms are ignored and the one-minute default is kept. If the file cannot
     * be opened, the thread is never started.
     */
    public StackTraceMonitor(long interval, String path) {
    	if(interval >= 1000) {
    		checkInterval = interval;
    	}
    	
    	filename = path;
    	
    	try {
                logfile = new RandomAccessFile(new File(filename), "rw");
                
                before_fd = logfile.length();
    
                logfile.seek(before_fd);
                logfile.getFD().sync();
	    } catch (Exception e) {
	         e.printStackTrace();
	         return;
	    }
    	
        running = true;
        setDaemon(true);
        start();
    }
    
    private void readLogFile() throws IOException {
    	endpoint_fd = logfile.length();

    	// A file shorter than at the last check has shrunk, so reading restarts from the
    	// beginning.
    	if (endpoint_fd < before_fd) {
    		before_fd = 0;
    		logfile.seek(before_fd);
    	}

    	long dataLen = endpoint_fd - before_fd;
    	byte[] content = new byte[(int)dataLen];
    	
    	logfile.read(content);
    	
    	before_fd = endpoint_fd;
    	
    	logfile.seek(before_fd);
    	logfile.getFD().sync();
    }

    /**
     * Interrupting wakes run from its sleep, so it sees that running is false without waiting a
     * full interval.
     */
    void finish() {
        running = false;
        interrupt();
    }

    public void run() {

        while (running) {
            try {
                sleep(checkInterval);
                readLogFile();
            } catch (InterruptedException ie) {
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        try {
            logfile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
