/*
 * Connects an accepting or connecting I/O front end to the web container through processor tasks
 * run by a thread pipeline. The constructor reads the connection descriptor and builds the
 * thread-pool manager, statistics, pipeline, NIO selector and, unless a subclass accepts on its
 * own, a WebAcceptor. init runs the subclass initialize, preloads idle processor tasks and calls
 * export to start statistics, pipeline and acceptor. Tasks move from the idle queue to the active
 * queue in getProcessorTask and back in returnTask, and active ones can be cancelled by worker
 * thread id. finish undoes export and tears everything down.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.io.Selector;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.NIOSelector;
import jeus.servlet.connector.pipeline.LinkedThreadPoolExecutorPipeline;
import jeus.servlet.connector.pipeline.Pipeline;
import jeus.servlet.connector.pipeline.PipelineStatistic;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.tcp.ConnectionHandshaker;
import java.util.concurrent.ConcurrentLinkedQueue;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer10;

/**
 * WebConnector has pipeline and processor tasks which operate between accept thread and jeus web container.
 */
public abstract class WebConnector {

    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");

    /**
     * Loaded by reflection in newPipeline; a name that cannot be loaded or instantiated falls back
     * to LinkedThreadPoolExecutorPipeline.
     */
    private String pipelineClassName = Constants.DEFAULT_PIPELINE_CLASS_NAME;

    // QoS
    private int maxQueueSize = 4096;
    /**
     * These defaults hold only when the descriptor has no thread pool descriptor; maxWorkerThreads
     * also sets how many processor tasks init preloads.
     */
    private int maxWorkerThreads = 20;
    private int minWorkerThreads = 10;
    private long threadsTimeout = 3000;
    private int threadsIncrement = 1;
    // QoS

    private ConcurrentLinkedQueue processorTasks = new ConcurrentLinkedQueue();
    /**
     * processorTasks above is the idle pool; this queue holds tasks handed out by getProcessorTask
     * and not yet returned, and cancelThreadExecution searches it.
     */
    private ConcurrentLinkedQueue activeProcessorTasks = new ConcurrentLinkedQueue();

    /**
     * -1 until the descriptor supplies a port, and -1 again after finish.
     */
    protected int port = -1;

    /**
     * The address the acceptor listens on; null listens on every address.
     */
    protected String ip;

    private ConnectionDescriptor connDesc;

    /**
     * Stream handlers made for this connector's connections (the older Connector adds them).
     */
    private ArrayList handlerList = new ArrayList();

    /**
     * The context the connection listener returned for each stream handler.
     */
    protected Map connectionContextMap = new ConcurrentHashMap();

    protected ConnectionHandshaker handshaker;

    protected WebConnectionListener connectionListener;

    /**
     * Keep alive. Default is true.
     */
    private boolean persistentConnection = true;

    protected String name;

    /**
     * Send/Receive JeusSelector
     */
    protected Selector jeusSelector;

    /**
     * Null when hasOwnAcceptor answers true, when the constructor stops early, and after unexport.
     */
    private WebAcceptor acceptor;

    protected Pipeline processorPipeline;

    protected PipelineStatistic pipelineStat;

    protected WebContentHandlerCreator webContentHandlerCreator;

    protected ContextGroup contextGroup;

    private WebThreadPoolManager threadPoolManager;

    public WebConnector(ContextGroup contextGroup, ConnectionDescriptor connDesc) {
        this(contextGroup, connDesc, "");
    }

    /**
     * postFix is appended to the name, so several connectors of one listener (the TMAX CLHs) get
     * their own selector and thread names.
     */
    public WebConnector(ContextGroup contextGroup, ConnectionDescriptor connDesc, String postFix) {
        // Stored before the null check, so a connector built without a descriptor still answers
        // getConnectionDescriptor with null; it also gets no name, pipeline, selector or acceptor.
        this.connDesc = connDesc;
        if (connDesc == null) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10220_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10220_LEVEL, JeusMessage_WebContainer10._10220);
            }
            return;
        }

        port = connDesc.getPort();

        // Example: listener id "http1", port 8088 and postFix "-2" give "http1(8088)-2", from
        // which the selector "http1(8088)-2-Selector" and the acceptor thread
        // "http1(8088)-2-Acceptor" are named; a null postFix adds nothing.
        name = new StringBuffer().append(connDesc.getListenerId()).append("(").append(port).append(")").append(postFix == null ? "" : postFix).toString();

        // Called here and protected, so a subclass override can switch keep-alive off through
        // unsetPersistentConnection.
        setPersistentConnection();
        ThreadPoolDescriptor poolDesc = connDesc.getThreadPoolDescriptor();
        // Without a pool descriptor the field defaults stay: 20 maximum and 10 minimum threads,
        // queue 4096, increment 1, timeout 3000.
        if (poolDesc != null) {
            maxWorkerThreads = poolDesc.getMaxThreadNum();
            minWorkerThreads = poolDesc.getMinThreadNum();
            maxQueueSize = poolDesc.getMaxQueue();
            threadsIncrement = poolDesc.getChangingRate();
            threadsTimeout = poolDesc.getMaxIdleTime();
        }

        this.contextGroup = contextGroup;
        // The manager must exist before the statistic and the pipeline, since both take its thread
        // pool id.
        threadPoolManager = new WebThreadPoolManager(this, contextGroup, connDesc);
        pipelineStat = new PipelineStatistic(port, threadPoolManager.getThreadPoolId());

        try {
            // On failure the constructor returns here, so neither a selector nor an acceptor is
            // made.
            initPipeline();
        } catch (IOException ie) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10221_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10221_LEVEL,
                        JeusMessage_WebContainer10._10221, name, ie);
            }
            return;
        }

        // Opened only when no selector is set yet.
        if (jeusSelector == null) {
            jeusSelector = NIOSelector.open(new StringBuffer().append(name).append("-Selector").toString(), true);
        }

        // hasOwnAcceptor runs during construction, before a subclass's own field initializers, so
        // an override must answer without relying on subclass fields.
        if (acceptor == null && !hasOwnAcceptor()) {
            acceptor = new WebAcceptor(this, jeusSelector, connDesc.isEnableSecure());
        }

        if (logger.isLoggable(JeusMessage_WebContainer10._10222_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10222_LEVEL,
                    JeusMessage_WebContainer10._10222, name);
        }
    }

    /**
     * Call after construction: initialize runs first so subclass setup is ready, then
     * maxWorkerThreads idle tasks are preloaded with the same wiring getProcessorTask gives new
     * ones, and export opens the connector. An IOException from export becomes a
     * StartingException.
     */
    public void init() throws StartingException {
        initialize();
        for (int i = 0; i < maxWorkerThreads; i++) {
            ProcessorTask processorTask = newProcessorTask();
            processorTask.init(contextGroup, threadPoolManager);
            processorTask.setConnector(this);
            processorTask.setPipeline(processorPipeline);
            processorTasks.offer(processorTask);
        }
        try {
            export();
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10223_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10223_LEVEL,
                        JeusMessage_WebContainer10._10223, name, e);
            }
            throw new StartingException(e);
        }
    }

    /**
     * Statistics and the pipeline start before the acceptor, so the first accepted connection
     * finds workers ready; the acceptor thread is named from the connector name plus "-Acceptor".
     */
    protected void export() throws IOException {
        if (logger.isLoggable(JeusMessage_WebContainer10._10224_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10224_LEVEL,
                    JeusMessage_WebContainer10._10224, new Object[]{name, String.valueOf(port)});
        }

        if (pipelineStat != null) {
            pipelineStat.start();
        }

        startPipelines();

        if (acceptor != null) {
            acceptor.init(new StringBuffer().append(name).append("-Acceptor").toString(), port, webContentHandlerCreator);
        }
    }

    /**
     * Reverse of export: the acceptor goes first so no new connections arrive while the pipeline
     * stops. Its reference is dropped, so getServerSocketPort then reports -1.
     */
    protected void unexport() {
        if (logger.isLoggable(JeusMessage_WebContainer10._10225_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10225_LEVEL,
                    JeusMessage_WebContainer10._10225, new Object[]{name, String.valueOf(port)});
        }

        if (acceptor != null) {
            acceptor.destroy();
            acceptor = null;
        }

        stopPipelines();

        if (pipelineStat != null) {
            pipelineStat.stop();
        }
    }

    /**
     * Final shutdown. Beyond unexport it releases tasks, selector, pipeline, statistics and pool
     * manager, and leaves port -1 and an empty name.
     */
    public void finish() {
        unexport();

        ProcessorTask processorTask;
        // Only idle tasks in processorTasks are handled here; each is unlinked from pipeline and
        // connector before its own finish, and tasks in the active queue are left as they are.
        Iterator iter = processorTasks.iterator();
        while (iter.hasNext()) {
            processorTask = (ProcessorTask) iter.next();
            processorTask.setPipeline(null);
            processorTask.setConnector(null);
            processorTask.finish();
            iter.remove();
        }
        // Empties whatever is still in the idle queue after the loop.
        processorTasks.clear();

        // Subclass teardown runs after the tasks are finished and before the selector and pipeline
        // are released.
        destroy();

        if (jeusSelector != null) {
            jeusSelector.destroySelector();
            jeusSelector = null;
        }

        finishPipelines();

        if (pipelineStat != null) {
            pipelineStat.finish();
            pipelineStat = null;
        }

        if (threadPoolManager != null) {
            threadPoolManager.destroy();
            threadPoolManager = null;
        }

        contextGroup = null;
        port = -1;
        name = "";
    }

    public int getServerSocketPort() {
        if (acceptor != null) {
            return acceptor.getServerSocketPort();
        } else {
            return -1;
        }
    }

    /**
     * The pipeline is built only once, named JeusWebProcessor with priority 10, but initPipeline
     * runs on every call.
     */
    private void initPipeline() throws IOException {
        if (processorPipeline == null) {
            processorPipeline = newPipeline("JeusWebProcessor", port,
                    10, maxWorkerThreads,
                    minWorkerThreads, maxQueueSize, threadsIncrement,
                    threadsTimeout, threadPoolManager.getThreadPoolId(), pipelineStat);
        }
        processorPipeline.initPipeline();
    }

    /**
     * Instantiates the configured class through its no-argument constructor. A missing class, a
     * class that cannot be instantiated or an inaccessible constructor is logged and replaced by
     * LinkedThreadPoolExecutorPipeline. The statistic and the pipeline are then linked both ways,
     * and the pipeline gets the thread limits, queue size, growth step, idle timeout, and the
     * thread pool id as its thread-name prefix.
     */
    private Pipeline newPipeline(String name, int portNumber, int priority,
                                 int maxThreads, int minThreads, int maxQueueSize, int threadsIncrement,
                                 long threadsTimeout, String threadPoolId, PipelineStatistic pipelineStat) {
        Class className = null;
        Pipeline pipeline = null;
        try {
            className = Class.forName(pipelineClassName);
            pipeline = (Pipeline) className.newInstance();
        } catch (ClassNotFoundException ex) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10226_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10226_LEVEL,
                        JeusMessage_WebContainer10._10226, new Object[]{name, pipelineClassName});
            }
            pipeline = new LinkedThreadPoolExecutorPipeline();
        } catch (InstantiationException ex) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10227_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10227_LEVEL,
                        JeusMessage_WebContainer10._10227, new Object[]{name, pipelineClassName});
            }
            pipeline = new LinkedThreadPoolExecutorPipeline();
        } catch (IllegalAccessException ex) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10227_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10227_LEVEL,
                        JeusMessage_WebContainer10._10227, new Object[]{name, pipelineClassName});
            }
            pipeline = new LinkedThreadPoolExecutorPipeline();
        }

        if (logger.isLoggable(JeusMessage_WebContainer10._10228_LEVEL)) {
            logger.log(JeusMessage_WebContainer10._10228_LEVEL,
                    JeusMessage_WebContainer10._10228,
                    new Object[]{name, String.valueOf(portNumber), pipeline.getClass().getName()});
        }

        if (pipelineStat != null) {
            pipeline.setPipelineStatistic(pipelineStat);
            pipelineStat.setProcessorPipeline(pipeline);
        }

        pipeline.setMaxThreads(maxThreads);
        pipeline.setMinThreads(minThreads);
        pipeline.setName(name);
        pipeline.setPort(portNumber);
        pipeline.setPriority(priority);
        pipeline.setMaxQueueSize(maxQueueSize);
        pipeline.setThreadsIncrement(threadsIncrement);
        pipeline.setThreadsTimeout(threadsTimeout);
        pipeline.setThreadPrefix(threadPoolId);
        return pipeline;
    }

    private void startPipelines() {
        if (processorPipeline != null) {
            processorPipeline.startPipeline();
        }
    }

    private void stopPipelines() {
        if (processorPipeline != null) {
            processorPipeline.stopPipeline();
        }
    }

    private void finishPipelines() {
        if (processorPipeline != null) {
            processorPipeline.finishPipeline();
            processorPipeline = null;
        }
    }

    /**
     * Subclasses supply the concrete task; init and getProcessorTask do the wiring.
     */
    public abstract ProcessorTask newProcessorTask();

    /**
     * Connectors that accept or connect with an Acceptor or Connector of their own
     * (PassiveWebConnector, ActiveWebConnector) answer true: then no WebAcceptor is made.
     */
    protected boolean hasOwnAcceptor() {
        return false;
    }

    /**
     * Takes an idle task when there is one; otherwise builds and wires a new one, so the number of
     * tasks can grow past the preloaded count under load. Either way the task is recorded as
     * active before it is returned.
     */
    public ProcessorTask getProcessorTask() {
        ProcessorTask processorTask = null;
        processorTask = (ProcessorTask) processorTasks.poll();

        if (processorTask == null) {
            processorTask = newProcessorTask();
            processorTask.init(contextGroup, threadPoolManager);
            processorTask.setConnector(this);
            processorTask.setPipeline(processorPipeline);
        }

        activeProcessorTasks.offer(processorTask);
        return processorTask;
    }

    /**
     * Null and any type other than 1 are ignored, so such tasks stay in whichever queue holds
     * them.
     */
    public void returnTask(Task task) {
        if (task == null) {
            return;
        }

        // type 1: processor task, returned to the idle pool
        switch (task.getType()) {
            case 1:
                ProcessorTask processor = (ProcessorTask) task;
                // Removal uses equals, so the instance handed out must come back for it to leave
                // the active queue.
                activeProcessorTasks.remove(processor);
                processorTasks.offer(processor);
                break;
        }
    }

    public abstract void initialize() throws StartingException;

    public abstract void destroy();

    /**
     * Does nothing once the statistic is gone, as after finish.
     */
    public void incrementTotalAcceptCount() {
        if (pipelineStat != null) {
            pipelineStat.incrementTotalAcceptCount();
        }
    }

    /**
     * Scans active tasks for the first whose request statistic names this worker thread. That task
     * is cancelled with a CancelThreadException, its pipeline is asked to interrupt the thread,
     * and the pipeline's answer is returned. No match, or an empty active queue, gives false.
     */
    public boolean cancelThreadExecution(long cancelThreadID) {
        if (activeProcessorTasks.size() == 0) {
            return false;
        }

        ProcessorTask processorTask;
        long threadID;
        Iterator iter;
        iter = activeProcessorTasks.iterator();
        Object obj;
        String message;
        while (iter.hasNext()) {
            obj = iter.next();
            // Skips any element that is not a ProcessorTask.
            if (!(obj instanceof ProcessorTask))
                continue;
            else
                processorTask = (ProcessorTask) obj;
            threadID = processorTask.getRequestStatistic().getWorkerThreadID();
            if (threadID == cancelThreadID) {
                message = "Request cancelled";
                processorTask.cancelTask(new CancelThreadException(message), message);
                if (logger.isLoggable(JeusMessage_WebContainer10._10229_LEVEL)) {
                    logger.log(JeusMessage_WebContainer10._10229_LEVEL,
                            JeusMessage_WebContainer10._10229, String.valueOf(threadID));
                }
                return processorTask.getPipeline().interruptThread(threadID);
            }
        }
        return false;
    }

    /**
     * Same search, keyed by the string form of the worker thread id; a null id returns false
     * before any comparison.
     */
    public boolean cancelThreadExecution(String cancelThreadID) {
        if (activeProcessorTasks.size() == 0 || cancelThreadID == null) {
            return false;
        }

        ProcessorTask processorTask;
        String threadID;
        Iterator iter;
        iter = activeProcessorTasks.iterator();
        Object obj;
        String message;
        while (iter.hasNext()) {
            obj = iter.next();
            if (!(obj instanceof ProcessorTask))
                continue;
            else
                processorTask = (ProcessorTask) obj;
            threadID = processorTask.getRequestStatistic().getStringWorkerThreadID();
            if (cancelThreadID.equals(threadID)) {
                message = "Request cancelled";
                processorTask.cancelTask(new CancelThreadException(message), message);
                if (logger.isLoggable(JeusMessage_WebContainer10._10229_LEVEL)) {
                    logger.log(JeusMessage_WebContainer10._10229_LEVEL,
                            JeusMessage_WebContainer10._10229, threadID);
                }
                return processorTask.getPipeline().interruptThread(threadID);
            }
        }
        return false;
    }

    /**
     * The live queue, not a copy: callers see tasks come and go.
     */
    public ConcurrentLinkedQueue getActiveProcessorTasks() {
        return activeProcessorTasks;
    }

    public Pipeline getProcessorPipeline() {
        return processorPipeline;
    }

    public PipelineStatistic getPipelineStatistic() {
        return pipelineStat;
    }

    public WebThreadPoolManager getThreadPoolManager() {
        return threadPoolManager;
    }

    public ConnectionDescriptor getConnectionDescriptor() {
        return connDesc;
    }

    public int getMinWorkerThreads() {
        return minWorkerThreads;
    }

    public Selector getJeusSelector() {
        return jeusSelector;
    }

    /**
     * Adds under the list's own lock; getHandlerList returns this same list, so code iterating it
     * concurrently should hold that lock too.
     */
    public void addHandlerList(StreamHandler handler) {
        synchronized (handlerList) {
            handlerList.add(handler);
        }
    }

    public ArrayList getHandlerList() {
        return handlerList;
    }

    /**
     * Null when connections need no handshake.
     */
    public ConnectionHandshaker getHandshaker() {
        return handshaker;
    }

    /**
     * Null when nobody listens for the connections of this connector.
     */
    public WebConnectionListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Overridable hook called from the constructor; the default keeps connections persistent.
     */
    protected void setPersistentConnection() {
        this.persistentConnection = true;
    }

    protected void unsetPersistentConnection() {
        this.persistentConnection = false;
    }

    public boolean isPersistentConnection() {
        return persistentConnection;
    }
}
