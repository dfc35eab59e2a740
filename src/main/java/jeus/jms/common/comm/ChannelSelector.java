/*
 * Runs a single selector loop over registered socket channels through a SelectionHandler. run()
 * records the current thread as the selector thread and renames it. It then calls handleSelection
 * repeatedly until checkContinue sees closed, and finally restores the thread name. The
 * channel-registration methods take the channel and the event handler from the ChannelHandler and
 * pass them to the SelectionHandler. The closed and executing flags are read and written under
 * this object's monitor, so shutdown and checkExecutor can be called from other threads.
 */
package jeus.jms.common.comm;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLogger;

public class ChannelSelector implements ISelector {
    
    protected final SelectionHandler handler;
    
    protected final JeusLogger logger;
    
    protected String name;
    
    /**
     * Set by the first shutdown call; the loop ends at the next checkContinue.
     */
    protected boolean closed;
    /**
     * True while a thread owns the loop; checkExecutor claims it, and checkContinue clears it once
     * closed.
     */
    protected boolean executing;
    
    // selection은 single-thread에 의해서만 수행됨. 
    private Thread executor;
    /**
     * The thread's name before prepare renamed it, restored by release.
     */
    private String prevName;
    
    public ChannelSelector(String name) throws IOException {
        this.name = name;
        this.logger = JMSLogger.getLogger(ChannelSelector.class.getName() + "." + name);
        
        this.handler = new SelectionHandler(name, Selector.open());
        
        logger.debug(" ------ [ChannelSelector/<init>] " + name);
    }
    
    /**
     * Checks whether the current thread is selection thread.
     */
    public boolean isSelectorThread() {
        return Thread.currentThread() == executor;
    }
    
    /**
     * Registers a {@link SelectableChannel} directly.
     */
    public void addSelectableChannelDirect(ChannelHandler entry, int event) {
        SelectionEventHandler eventHandler = entry.getEventHandler(event);
        SelectableChannel channel = entry.getSocketChannel();
        
        handler.addSelectItemDirect(channel, event, eventHandler);
    }

    /**
     * Registers a {@link SelectableChannel}.
     */
    public void addSelectableChannel(ChannelHandler entry, int event) {
        SelectionEventHandler eventHandler = entry.getEventHandler(event);
        SelectableChannel channel = entry.getSocketChannel();
        
        handler.addSelectItem(channel, event, eventHandler);
    }

    public void updateSelectableChannel(ChannelHandler entry, int event) {
        SelectionEventHandler eventHandler = entry.getEventHandler(event);
        SelectableChannel channel = entry.getSocketChannel();
        
        handler.updateSelectItem(channel, event, eventHandler);
    }
    
    /**
     * Cancels a {@link SelectableChannel} registration.
     */
    public void cancelSelectableChannel(ChannelHandler entry) {
        SelectableChannel channel = prepareShutdown(entry);
        handler.cancelSelectItem(channel);
    }

    /**
     * Cancels a {@link SelectableChannel} registration immediately.
     */
    public void cancelSelectableChannelImmediately(ChannelHandler entry) {
        SelectableChannel channel = prepareShutdown(entry);
        handler.cancelSelectItemImmediately(channel);
    }

    /**
     * A SocketException here is ignored so the cancellation still goes ahead.
     */
    private SelectableChannel prepareShutdown(ChannelHandler entry) {
        SocketChannel channel = entry.getSocketChannel();
        // Batch된 data를 buffer에 남겨두지 않도록 즉시 close
        try {
            channel.socket().setSoLinger(false, 0);
        } catch (SocketException e) {
        }
        return channel;
    }

    public void run() {
        prepare();
        
        do {
            handleSelection();
        } while (checkContinue());
    }
    
    private void prepare() {
        this.executor = Thread.currentThread();
        this.prevName = executor.getName();
        executor.setName(this.name);
        logger.debug(" ---- [JavaSelector/run] start selector " + prevName);
    }
    
    protected void release() {
        logger.debug(" ---- [JavaSelector/run] end selector " + prevName);
        executor.setName(prevName);
        executor = null;
    }
    
    /**
     * Stores !closed into executing and returns it. When the result is false, the thread name is
     * restored before run returns.
     */
    protected synchronized boolean checkContinue() {
        try {
            return (executing = !closed);
        } finally {
            if (!executing) {
                logger.debug(" ---- [JavaSelector/run] end selector " + prevName);
                release();
            }
        }
    }

    /**
     * An IOException from startSelection is dropped, and the keys already selected are still
     * handled in the same pass.
     */
    public void handleSelection() {
        try {
            handler.startSelection();
        } catch (IOException exception) {
        }
        
        handler.handleSelected();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Takes two calls. The first only marks the selector closed so the loop stops. A later call,
     * once closed is already true, shuts down the SelectionHandler.
     */
    public synchronized void shutdown() {
        if (!closed) {
            closed = true;
            return;
        }
        
        handler.shutdown();
    }
    
    /**
     * Do CAS
     */
    public synchronized boolean checkExecutor() {
        if (!executing) {
            executing = true;
            return true;
        }
        return false;
    }
    
    public synchronized boolean isExecuting() {
        return executing;
    }
    
    public synchronized void setExecuting(boolean flag) {
        executing = flag;
    }
    
    public String toString() {
        return name;
    }

}
