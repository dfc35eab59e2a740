package jeus.servlet.engine;

import java.net.DatagramPacket;
import java.util.LinkedList;

import jeus.servlet.connection.UDPConnector;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * The workers of a UDP listener. Received datagrams wait in a queue until a worker takes one;
 * the pool grows by the changing rate when datagrams wait and shrinks back to its minimum after
 * idle time.
 */
public class UDPThreadPoolManager extends ThreadPoolManager {
	private UDPConnector connector;
	private final LinkedList requests = new LinkedList();

	public UDPThreadPoolManager(ContextGroup ctxgrp, UDPConnector connector, ConnectionDescriptor desc) {
		super(ctxgrp, desc);
		this.connector = connector;
		threadPoolId = desc.getListenerId();
	}

	public UDPConnector getConnector() {
		return connector;
	}

	/**
	 * Queues a received datagram and wakes a worker; more workers are started while requests
	 * wait and the pool is below its maximum.
	 */
	public void putRequest(DatagramPacket packet) {
		int waiting;
		synchronized (requests) {
			requests.addLast(packet);
			waiting = requests.size();
			requests.notify();
		}
		if (waiting > 1)
			createThreads();
	}

	/**
	 * The next datagram, waiting at most a second; null when none came, so the worker can check
	 * whether it still runs.
	 */
	public DatagramPacket getRequest() throws InterruptedException {
		synchronized (requests) {
			if (requests.isEmpty())
				requests.wait(1000);
			return requests.isEmpty() ? null : (DatagramPacket) requests.removeFirst();
		}
	}

	public int getWaitQueueCount() {
		synchronized (requests) {
			return requests.size();
		}
	}

	private RequestProcessor newWorker() {
		return new UDPRequestProcessor(this, contextGroup, connector.getDispatcherConfig());
	}

	public synchronized void createPool() throws StartingException {
		if (isDestroyed)
			return;
		try {
			for (int i = 0; i < tpoolDesc.getMinThreadNum(); i++) {
				RequestProcessor worker = newWorker();
				threadPool.addElement(worker);
				worker.start();
			}
			if (logger.isLoggable(JeusMessage_WebContainer2._3250_LEVEL))
				logger.log(JeusMessage_WebContainer2._3250_LEVEL, JeusMessage_WebContainer2._3250, threadPoolId);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_WebContainer2._3058_LEVEL))
				logger.log(JeusMessage_WebContainer2._3058_LEVEL, JeusMessage_WebContainer2._3058, e);
			throw new StartingException(JeusMessage_WebContainer2._3058, e);
		}
	}

	public synchronized int createThreads() {
		if (isDestroyed)
			return 0;
		int diff = tpoolDesc.getMaxThreadNum() - threadPool.size();
		if (diff > tpoolDesc.getChangingRate())
			diff = tpoolDesc.getChangingRate();
		for (int i = 0; i < diff; i++) {
			RequestProcessor worker = newWorker();
			threadPool.addElement(worker);
			worker.start();
		}
		return diff < 0 ? 0 : diff;
	}

	public synchronized void deleteAllThreads() {
		for (int i = threadPool.size() - 1; i >= 0; i--) {
			RequestProcessor worker = (RequestProcessor) threadPool.elementAt(i);
			threadPool.removeElementAt(i);
			worker.terminate();
		}
		createThreads();
	}

	/**
	 * Idle workers above the minimum are stopped, at most the changing rate per check, and the
	 * pool is refilled to its minimum.
	 */
	public synchronized void checkThreadPool() {
		if (isDestroyed)
			return;
		int minThreadNum = tpoolDesc.getMinThreadNum();
		long maxIdleTime = tpoolDesc.getMaxIdleTime();
		int deleteCount = tpoolDesc.getChangingRate();
		if (maxIdleTime > 0) {
			for (int i = threadPool.size() - 1; i >= 0 && deleteCount > 0 && threadPool.size() > minThreadNum; i--) {
				RequestProcessor worker = (RequestProcessor) threadPool.elementAt(i);
				if (worker.checkIdleTime(maxIdleTime) > 0) {
					threadPool.removeElementAt(i);
					worker.terminate();
					deleteCount--;
				}
			}
		}
		for (int i = threadPool.size(); i < minThreadNum; i++) {
			RequestProcessor worker = newWorker();
			threadPool.addElement(worker);
			worker.start();
		}
	}
}
