package jeus.loganalyzer.analysis;

/**
 * To execute assigned tasks (Parser) asynchronously as a thread pool.It gets
 * parser request from the Channel and executes it.
 * 
 */
public class WorkerThread extends Thread {

    private final Channel channel;
    private String threadID;

    public WorkerThread(ThreadGroup threadGroup, String threadName, Channel channel) {
        super(threadGroup, threadName);
        this.channel = channel;
        this.threadID = threadName;
    }

    @Override
    public void run() {
        while (true) {
            LogParser parser = channel.takeRequest();
            /*
             * takeRequest waits until a parser request is queued, so this
             * thread blocks while there is no request
             */
            try{
                parser.execute(threadID);
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
    }
}
