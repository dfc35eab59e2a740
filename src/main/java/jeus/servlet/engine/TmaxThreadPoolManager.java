/*
 * Runs a pool of TmaxRequestProcessor workers for one clh port of a TmaxConnector; there is no
 * connection queue, and each worker is bound to a cpc slot number. createPool starts up to one
 * worker per slot, and when an XA resource class is configured it creates all workers first,
 * recovers pending xids in recovery mode, and sends notifications before any worker is started.
 * checkThreadPool replaces dead workers with new ones on the same slots and ends by asking the
 * connector to check its primary. The pool id combines listener id, clh id, web server address and
 * port, for example "L1-clh2(ws:7000)".
 */
package jeus.servlet.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import jeus.servlet.connection.TmaxConnector;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.util.message.JeusMessage_WebContainer2;

public class TmaxThreadPoolManager extends ThreadPoolManager {
    private TCPDispatcherConfig dispatcherConfig = null;
    private TmaxConnector connector;
    private int clhPort;
    /**
     * Set while createPool runs, so a checkThreadPool call that re-enters on the same thread does
     * not replace workers mid-build; other threads are already held off by the shared lock.
     */
    private boolean processingCreatePool = false;

    private boolean tms;
    private String serverGroupName;

    public TmaxThreadPoolManager(ContextGroup ctxgrp, TmaxConnector connector, ConnectionDescriptor desc, int clhId) {
        super(ctxgrp, desc);
        // Leaves no connection queue, so queue setters do nothing here, getWaitQueueCount returns
        // the configured maximum and updateStats reports -1.
        connQueue = null;
        this.connector = connector;
        clhPort = connector.getClhPort(clhId);

        dispatcherConfig = connector.getDispatcherConfig();

        this.tms = false;
        this.serverGroupName = null;

        threadPoolId = new StringBuffer().append(desc.getListenerId()).append("-clh").append(clhId).append("(").append(desc.getWebServerAddress()).append(":").append(clhPort).append(")").toString();

        // Any letter case of "tms" in the server type sets the tms flag.
        if (desc.getServerType() != null && desc.getServerType().equalsIgnoreCase("tms")) {
            this.tms = true;
        }

        this.serverGroupName = desc.getServerGroupName();
    }


    public synchronized void createPool() throws StartingException {

        if (isDestroyed) return;

        TmaxRequestProcessor processor;

        int minThreadNum = tpoolDesc.getMinThreadNum();

        // Never more workers than slots: a minimum of 10 with 4 slots starts 4 workers with slot
        // numbers 0 to 3.
        if (minThreadNum > connector.getCpcCount())
            minThreadNum = connector.getCpcCount();

        try {
            processingCreatePool = true;

            Vector xidVector = connector.getXidVector();
            String xaResourceClass = connector.getCurrentConnectionDescriptor().getXAResourceClass();

            // An empty or missing XA resource class means no transaction handling, so each worker
            // is started as soon as it is created.
            if (xaResourceClass == null || xaResourceClass.equals("")) {
                for (int j = 0; j < minThreadNum; j++) {
                    processor = new TmaxRequestProcessor(this, contextGroup, dispatcherConfig, clhPort, j);
                    threadPool.addElement(processor);
                    processor.start();
                }
            } else {
                // All workers send their notification before the first one starts, so every slot
                // is announced before any begins work.
                if (!connector.isRecover()) {
                    for (int j = 0; j < minThreadNum; j++) {
                        processor = new TmaxRequestProcessor(this, contextGroup, dispatcherConfig, clhPort, j);
                        threadPool.addElement(processor);
                        processor.sendNotify();
                    }

                    for (int k = 0; k < minThreadNum; k++) {
                        TmaxRequestProcessor startedProcessor = (TmaxRequestProcessor) threadPool.elementAt(k);
                        startedProcessor.start();
                    }
                } else {
                    // Element l of the xid vector belongs to slot l, so it needs at least as many
                    // entries as workers; a worker whose entry is non-empty is built with the
                    // extra true flag.
                    for (int l = 0; l < minThreadNum; l++) {
                        TmaxRequestProcessor recoveredProcessor = null;

                        if (((Vector) xidVector.elementAt(l)).size() != 0) {
                            recoveredProcessor = new TmaxRequestProcessor(this, contextGroup, dispatcherConfig, clhPort, l, true);
                        } else {
                            recoveredProcessor = new TmaxRequestProcessor(this, contextGroup, dispatcherConfig, clhPort, l);
                        }

                        threadPool.addElement(recoveredProcessor);
                    }

                    // Recovery runs for every slot with xids before any notification or start, so
                    // no worker begins work while another still has pending xids.
                    for (int i = 0; i < minThreadNum; i++) {
                        TmaxRequestProcessor recoverTarget = (TmaxRequestProcessor) threadPool.elementAt(i);
                        if (((Vector) xidVector.elementAt(i)).size() > 0) {
                            recoverTarget.recover((Vector) xidVector.elementAt(i));
                        }
                    }

                    for (int j = 0; j < minThreadNum; j++) {
                        TmaxRequestProcessor notifyTarget = (TmaxRequestProcessor) threadPool.elementAt(j);
                        notifyTarget.sendNotify();
                    }

                    for (int k = 0; k < minThreadNum; k++) {
                        TmaxRequestProcessor startTarget = (TmaxRequestProcessor) threadPool.elementAt(k);
                        startTarget.start();
                    }
                }
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
            throw new StartingException(2363,
                    new String[]{ioe.getMessage()});
        } finally {
            processingCreatePool = false;
        }
    }


    /**
     * The pool grows only in createPool and through replacements in checkThreadPool, so this
     * creates nothing.
     */
    public int createThreads() {
        return 0;
    }


    public synchronized void checkThreadPool() {

        if (isDestroyed) return;

        if (processingCreatePool) return;

        int numActiveDeleted = 0;
        int numDead = 0;
        int numCreated = 0;
        int size = threadPool.size();

        TmaxRequestProcessor worker;
        TmaxRequestProcessor newWorker;

        ArrayList deadThreads = new ArrayList();

        // Walking from the end lets removeElementAt(i) shift only entries already visited: with 3
        // workers and index 1 dead, index 0 is still checked.
        for (int i = size - 1; i >= 0; i--) {

            worker = (TmaxRequestProcessor) threadPool.elementAt(i);

            // A worker that is no longer alive but is marked deleted stays in the pool and is not
            // replaced.
            if (!worker.isAlive() && !worker.isDeleted()) {

                deadThreads.add(new Integer(worker.getCpcId()));

                threadPool.removeElementAt(i);
                numDead++;


                if (logger.isLoggable(JeusMessage_WebContainer2._3373_LEVEL)) {
                    logger.log(JeusMessage_WebContainer2._3373_LEVEL,
                            JeusMessage_WebContainer2._3373,
                            new String[]{
                                    threadPoolId,
                                    String.valueOf(threadPool.size()),
                                    String.valueOf(blockedThreadPool.size()),
                                    worker.getThreadId(),
                                    worker.getRequestURI()
                            });
                }
            }
        }

        // Each replacement reuses the slot number of the dead worker, so the set of slot numbers
        // in the pool stays the same.
        if (deadThreads.size() > 0) {
            Iterator it = deadThreads.iterator();
            int id;

            while (it.hasNext()) {
                id = (Integer) it.next();
                newWorker = new TmaxRequestProcessor(this, contextGroup, dispatcherConfig, clhPort, id);
                threadPool.addElement(newWorker);
                newWorker.start();
                numCreated++;


                if (logger.isLoggable(JeusMessage_WebContainer2._3379_LEVEL)) {
                    logger.log(JeusMessage_WebContainer2._3379_LEVEL,
                            JeusMessage_WebContainer2._3379,
                            new String[]{
                                    threadPoolId,
                                    String.valueOf(threadPool.size()),
                                    String.valueOf(blockedThreadPool.size()),
                                    newWorker.getThreadId()
                            });
                }
            }
        }


        if (logger.isLoggable(JeusMessage_WebContainer2._3381_LEVEL)) {
            logger.log(JeusMessage_WebContainer2._3381_LEVEL,
                    JeusMessage_WebContainer2._3381,
                    new String[]{
                            threadPoolId,
                            String.valueOf(threadPool.size()),
                            String.valueOf(blockedThreadPool.size()),
                            String.valueOf(numActiveDeleted),
                            String.valueOf(numDead),
                            String.valueOf(numCreated)
                    });
        }

        // Runs on every check that gets this far, whether or not any worker was replaced.
        connector.checkAlivePrimary();
    }

    public void deleteAllThreads() {
    }

    public int getSpri() {
        return connector.getSpri();
    }

    public int getClid() {
        return connector.getClid();
    }

    /**
     * Counts every worker in threadPool as a live connection.
     */
    public String getConnectionInfo() {
        return new StringBuffer().append(getThreadPoolId()).append(" [port: ").append(clhPort).append("] live connections = ").append(threadPool.size()).toString();
    }

    public String getWebServerAddress() {
        return connector.getWebServerAddress();
    }

    public boolean isTms() {
        return tms;
    }

    public String getServerGroupName() {
        return serverGroupName;
    }

    public TmaxHeader getTmaxHeader() {
        return connector.getTmaxHeader();
    }

    public TmaxConnector getConnector() {
        return connector;
    }
}
