/*
 * Remote container that serves every non-blocking connection from one select thread and hands
 * complete packets to a thread pool. The constructor builds the BlockingSelectSet and, only if
 * that succeeds, the pool and the p2p-select-thread running run. Connection handlers call
 * registerConnection and unregisterConnection, which add or remove their SelectItem, resize the
 * pool by one thread and wake the selector. For each ready item, run reads through the handler and
 * queues each complete packet as an Executor task that calls the handler's messageHandler.
 */
package jeus.servlet.session.p2p;

import java.io.IOException;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import jeus.util.net.SimpleThreadFactory;
import jeus.util.nio.BlockingSelectSet;
import jeus.util.nio.SelectItem;

/**
 NIO에서 Select 메서드의 도움을 받아 다중 연결을 처리할 수 있는
 RemoteContainer 구현이다. 
 */
public class SelectableRemoteContainer extends SCRemoteContainer implements Runnable {
    private static final int MIN_THREAD_SIZE = 1;
	/**
	 * Ten minutes in milliseconds.
	 */
	private static final int KEEP_ALIVE_TIME = (10 * 60 * 1000);
	/** select set */
    private BlockingSelectSet selectSet;
    /** recv packet fan-out executor */
    private PooledExecutor executor;

    private Thread thread;
    private volatile boolean running;

	public SelectableRemoteContainer(SCSessionContainer lc, P2PSessionServerDescriptor desc) {
		super(lc, desc);

        boolean success = false;
        try {
            this.selectSet = new BlockingSelectSet();
            success = true;
            if(logger.isLoggable(3))
            	logger.log(2948, 3);
        } catch (IOException ioe) {
        	logger.log(2949, ioe, 0);
        }
        if(success){
            // thread pool setting
            this.executor = new PooledExecutor(new LinkedQueue());
            this.executor.setThreadFactory(new SimpleThreadFactory("jeus.servlet.session.p2p.worker"));
            this.executor.setKeepAliveTime(KEEP_ALIVE_TIME);
            this.executor.setMinimumPoolSize(MIN_THREAD_SIZE);
            this.executor.setMaximumPoolSize(MIN_THREAD_SIZE);
            
            // setup the select thread
            this.thread = new Thread(this);
            this.thread.setName("p2p-select-thread");
            this.running = true;
            this.thread.start();
        }
	}
	
    void registerConnection(SelectItem si) {
        // grow the thread pool by one thread per connection.
    	int newsz = this.executor.getMaximumPoolSize()+1;
    	this.executor.setMaximumPoolSize(newsz);
    	this.executor.setMinimumPoolSize(newsz);

        // Wake the selector so a select that is already blocking picks up the new item.
        this.selectSet.add(si);
        try {
            this.selectSet.wakeup();
        } catch (IOException ioe) {
        	logger.log(2950, ioe, 1);
        }
    }

    void unregisterConnection(SelectItem si) {
        if (si != null) {
            // shrink the thread pool by the thread added for this connection.
            int newsz = Math.max(MIN_THREAD_SIZE, this.executor.getMaximumPoolSize()-1);
            this.executor.setMinimumPoolSize(newsz);
            this.executor.setMaximumPoolSize(newsz);
            this.selectSet.remove(si);
            try {
                this.selectSet.wakeup();
            } catch (IOException ioe) {
            	logger.log(2950, ioe, 1);
            }
        }
    }

    private void processKeys(SelectItem[] ret) {
        for(int i = 0; i < ret.length; i++) {
            SelectItem selitem = ret[i];
            
            if(selitem == null) continue;
            
            // Clears the returned event flags before handling the item.
            selitem.revents = 0;
            SelectableConnectionHandler con = (SelectableConnectionHandler)selitem.getAttach();
            // recv may return null while a packet is only partly read; only complete packets are
            // dispatched.
            SCPacket rcvpkt = con.recv();

            if(rcvpkt != null) {
                try {
                    // Message handling runs on a pool thread so a slow handler does not stall the
                    // select loop for the other connections.
                    this.executor.execute(new Executor(con, rcvpkt));
                } catch(InterruptedException ie) {
                	logger.log(2994, ie, 0);
                }
            }
        }
    }
    
    private static class Executor implements Runnable {
        private SelectableConnectionHandler con;
        private SCPacket rcvpkt;

        public Executor(SelectableConnectionHandler con, SCPacket rcvpkt) {
            this.con = con;
            this.rcvpkt = rcvpkt;
        }

        public void run() {
            con.messageHandler.handleMessage(this.rcvpkt);
        }
    }

    public void run() {
        while(this.running) {
            try {
                // Blocks with no timeout until an item is ready or wakeup is called; wakeups from
                // register and unregister return 0 and loop again.
                int r = this.selectSet.select(-1);
                if(r == 0) continue;

                SelectItem[] ret = this.selectSet.getEvents();
                if(ret == null) continue;
                processKeys(ret);
                
            } catch(Exception ioe) {
                // After destroySub clears running, exceptions from the closing select set are not
                // logged.
                if (this.running) {
                	logger.log(2951, ioe, 0);
                }
                continue;
            }
        }
    }
    
    protected void destroySub() {
        // Connections are torn down first, then the loop flag is cleared and the selector woken so
        // run exits, and finally shutdownNow interrupts the workers.
        destroyConnections();
        this.running = false;
        try {
            this.selectSet.wakeup();
        } catch (IOException ioe) {
        }
        this.executor.shutdownNow();
    }
}
