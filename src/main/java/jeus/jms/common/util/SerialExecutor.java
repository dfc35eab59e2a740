/*
 * Runs ISerialExecutable containers and EventAction objects either on a PooledExecutor thread or
 * on the calling thread. For a container, work is queued first, and checkExecutor decides whether
 * this call wins the right to run it, so a container already running is not submitted again. If
 * submission is interrupted, each path falls back: a forced Runnable gets its own daemon thread,
 * an event runs inline, and a container releases its executing flag.
 */
package jeus.jms.common.util;

import jeus.jms.client.util.ClientSerialExecutable;
import jeus.jms.common.comm.EventAction;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

public class SerialExecutor {
    protected final PooledExecutor executor;
    
    public SerialExecutor(PooledExecutor executor) {    
        this.executor = executor;
    }
    
    public void execute(Runnable work) throws InterruptedException {        
        executor.execute(work);  
    }
    
    public void executeForced(Runnable work) {        
        try {
            executor.execute(work);
        } catch (InterruptedException e) {
            // The work still runs when the pool's execute is interrupted. As a daemon thread, it
            // does not keep the JVM alive.
            Thread thread = new Thread(work);
            thread.setDaemon(true);
            thread.start();
        }
    } 
    
    public void execute(ISerialExecutable container) {
        execute(container, true);
    }
      
    public void execute(ISerialExecutable container, boolean delegated) {
        if (delegated) {
            executeDelegate(container);  
        } else {
            executeDirect(container);
        }
    }
    
    public void execute(ClientSerialExecutable container, ClientMessage message) {
        container.enqueueWork(message);
        // delegate() chooses between the pool and the calling thread; SerialExecutionQueue returns
        // true by default.
        execute(container, container.delegate());
    }
    
    public void execute(SerialExecutionQueue container, MessageContainer packet) {
        container.enqueueWork(packet);
        execute(container, container.delegate());
    }
    
    public void executeDelegate(ISerialExecutable container) {
        if (container.checkExecutor()) {
            try {
                executor.execute(container);
            } catch (InterruptedException e) {
                // Releasing the claimed flag lets a later call claim and submit the container
                // again; its queued work stays in place.
                container.setExecuting(false);
            }
        }
    }        
    
    public void executeDirect(ISerialExecutable container) {
        if (container.checkExecutor()) {
            container.run();
        }
    }
    
    public void execute(EventAction event, boolean delegated) {
        if (delegated) {
            executeDelegated(event);
        } else {
            executeDirect(event);
        }
    }
    
    public void executeDelegated(EventAction event) {
        try {
            executor.execute(event);
        } catch (InterruptedException e) {
            executeDirect(event);
        }
    }
    
    public void executeDirect(EventAction event) {
        // Marks the event as not delegated before running it on the current thread.
        event.setDelegated(false);
        event.run();
    }
    
    public void shutdown() {
        executor.shutdownNow();
    }
    
    public PooledExecutor getPooledExecutor() {
        return executor;
    }
}
