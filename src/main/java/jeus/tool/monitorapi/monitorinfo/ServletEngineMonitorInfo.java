/*
 * Summarizes the worker threads of one servlet engine from a table that maps thread-pool ids to
 * Vectors of ThreadStateInfo. setThreadInfo stores that table and derives, in one pass, the pool
 * id list, the thread id list and the idle and active totals. The lookups by thread or pool id
 * rescan the stored table on each call. setThreadInfo must run before the iterators or the idle
 * total reflect any data. Every table value must be a Vector of ThreadStateInfo, or the casts
 * fail.
 */
package jeus.tool.monitorapi.monitorinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.servlet.common.ThreadStateInfo;

public class ServletEngineMonitorInfo implements MonitorInfo, Serializable {

	int activeCountPerEngine = 0;
	int idleCountPerEngine = 0;
	Hashtable threadInfos = new Hashtable();
	ArrayList threadPoolIds = new ArrayList();
	ArrayList threadIds = new ArrayList();
	/**
	 * Status codes returned by getThreadStatus; -1 means no thread with that id was found.
	 */
	public static final int THREAD_STATE_UNKNOWN = -1;
	public static final int THREAD_STATE_ACTIVE = 1;
	public static final int THREAD_STATE_WAITING = 3;
	public static final int THREAD_STATE_BLOCKED = 2;
	public static final int THREAD_STATE_RECONNECTING = 4;

	private String ENGINE_NAME;

	public ServletEngineMonitorInfo() {
	}

	public void setServletName(String engineName) {
		ENGINE_NAME = engineName;
	}

	/**
	 * Clearing the lists and zeroing the totals first makes each call a full replacement, not a
	 * merge.
	 */
	public void setThreadInfo(Hashtable info) {
		threadInfos = info;
		threadPoolIds.clear();
		threadIds.clear();
		activeCountPerEngine = 0;
		idleCountPerEngine = 0;

		Enumeration keys = threadInfos.keys();
		String poolID;
		Vector infos;
		int size;
		ThreadStateInfo tinfo;
		int activeCount, idleCount;
		int elpCount;
		long longElpCountPerEngine = 0;
		long elpTime = 0;
		// Pools are visited in Hashtable enumeration order, which is unspecified, and the pool and
		// thread id lists follow that order. Example: a pool with three threads, two of them
		// active, adds 2 to the active total and 1 to the idle total.
		while (keys.hasMoreElements()) {
			poolID = (String) keys.nextElement();
			threadPoolIds.add(poolID);
			infos = (Vector) threadInfos.get(poolID);
			activeCount = idleCount = 0;
			size = infos.size();
			elpCount = 0;
			for (int i = 0; i < size; i++) {
				tinfo = (ThreadStateInfo) infos.elementAt(i);
				threadIds.add(tinfo.threadId);
				if (tinfo.active) {
					activeCount++;
					elpTime = tinfo.elapsedTime;
					if (elpTime >= 30000) {
						elpCount++;
					}
				} else {
					idleCount++;
				}
			}
			activeCountPerEngine += activeCount;
			idleCountPerEngine += idleCount;
			longElpCountPerEngine += elpCount;
		}
	}

	/**
	 * Linear search over every pool. It returns the elapsedTime of the first thread whose id
	 * equals threadID, or -1 if none matches.
	 */
	public long getThreadRuntime(String threadID) {
		Enumeration keys = threadInfos.keys();
		String poolID;
		Vector infos;
		int size;
		ThreadStateInfo tinfo;
		long elapsedTime = -1;
		while (keys.hasMoreElements()) {
			poolID = (String) keys.nextElement();
			infos = (Vector) threadInfos.get(poolID);
			size = infos.size();
			for (int i = 0; i < size; i++) {
				tinfo = (ThreadStateInfo) infos.elementAt(i);
				if (tinfo.threadId.equals(threadID)) {
					elapsedTime = tinfo.elapsedTime;
					return elapsedTime;
				}
			}
		}
		return elapsedTime;
	}

	public String getServletEngineName() {
		return ENGINE_NAME;
	}

	public int getThreadStatus(String threadID) {

		Enumeration keys = threadInfos.keys();
		String poolID;
		Vector infos;
		int size;
		ThreadStateInfo tinfo;
		while (keys.hasMoreElements()) {
			poolID = (String) keys.nextElement();
			infos = (Vector) threadInfos.get(poolID);
			size = infos.size();
			for (int i = 0; i < size; i++) {
				tinfo = (ThreadStateInfo) infos.elementAt(i);
				if (tinfo.threadId.equals(threadID)) {
					// Checks run in priority order: a thread flagged both blocked and active
					// reports BLOCKED, and reconnecting wins over active.
					if (tinfo.blocked)
						return THREAD_STATE_BLOCKED;
					else if (tinfo.reconnecting)
						return THREAD_STATE_RECONNECTING;
					else if (tinfo.active)
						return THREAD_STATE_ACTIVE;
					else
						return THREAD_STATE_WAITING;
				}
			}
		}
		return THREAD_STATE_UNKNOWN;
	}

	public int getIdleThreadCount() {
		return idleCountPerEngine;
	}

	/**
	 * Returns -1 when no pool has this id, so callers can tell a missing pool from one with zero
	 * idle threads. Unlike getIdleThreadCount(), this recounts from the table on each call.
	 */
	public int getIdleThreadCount(String poolID) {
		Enumeration keys = threadInfos.keys();
		String port;
		Vector infos;
		int size;
		ThreadStateInfo tinfo;
		int idleCount;
		while (keys.hasMoreElements()) {
			port = (String) keys.nextElement();
			if (port.equals(poolID)) {
				infos = (Vector) threadInfos.get(port);
				size = infos.size();
				idleCount = 0;
				for (int i = 0; i < size; i++) {
					tinfo = (ThreadStateInfo) infos.elementAt(i);
					if (!tinfo.active)
						idleCount++;
				}
				return idleCount;
			}
		}
		return -1;
	}

	public Iterator getThreadPoolList() {
		return threadPoolIds.iterator();
	}

	public Iterator getThreadList() {
		return threadIds.iterator();
	}
}
