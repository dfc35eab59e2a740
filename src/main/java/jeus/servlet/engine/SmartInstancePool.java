/*
 * Pools instances of one servlet class. A free list hands out instances, and an active list tracks
 * those lent out. New instances are created and initialised on demand when no free one is left.
 * Returned instances go to the front of the free list, so the most recently returned one is reused
 * first, and release destroys every pooled instance.
 */
package jeus.servlet.engine;

import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class SmartInstancePool implements InstancePool {
	private Class servletClass;
	private ServletConfig servletConfig;
	private Vector freeInstancePool;
	private Vector activeInstancePool;
	private int maxInstancePoolSize;
	/**
	 * Counts the created instances that were tracked; the constructor's first instance is not
	 * included.
	 */
	private int instancePoolSize;

	public SmartInstancePool(int maxNumInstance, Class clazz,
			ServletConfig sc, Servlet firstObj) {

		this.maxInstancePoolSize = maxNumInstance;
		this.servletClass = clazz;
		this.servletConfig = sc;
		this.freeInstancePool = new Vector();
		this.activeInstancePool = new Vector();
		this.freeInstancePool.addElement(firstObj);
	}

	public synchronized Servlet getFreeInstance() throws ServletException {
		Servlet servlet = null;
		if (!this.freeInstancePool.isEmpty()) {
			servlet = (Servlet) this.freeInstancePool.elementAt(0);
			this.freeInstancePool.removeElementAt(0);
			this.activeInstancePool.addElement(servlet);
		} else {
			servlet = createFreeInstance();
		}
		return servlet;
	}

	private synchronized Servlet createFreeInstance() throws ServletException {
		try {
			Servlet servlet = (Servlet) this.servletClass.newInstance();
			servlet.init(this.servletConfig);
			// A negative maximum means unbounded. Past the maximum, an instance is lent out
			// untracked and putActiveInstance destroys it: with maximum 1, the second instance
			// created here is discarded after use.
			if ((this.maxInstancePoolSize < 0)	|| (this.maxInstancePoolSize > this.instancePoolSize)) {
				this.activeInstancePool.addElement(servlet);
				this.instancePoolSize += 1;
			}
			return servlet;
		} catch (Throwable t) {
			throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3233, servletClass.getName()), t);
		}
	}

	public synchronized void putActiveInstance(Servlet servlet) {
		// Only instances found in the active list go back to the free list.
		if (this.activeInstancePool.removeElement(servlet)) {
			this.freeInstancePool.insertElementAt(servlet, 0);
		} else {
			servlet.destroy();
		}
	}

	public synchronized void release() {
		int n = this.freeInstancePool.size();
		for (n--; n >= 0; n--) {
			Servlet servlet = (Servlet) this.freeInstancePool.elementAt(n);
			servlet.destroy();
		}
		this.freeInstancePool.clear();
		n = this.activeInstancePool.size();
		for (n--; n >= 0; n--) {
			Servlet servlet = (Servlet) this.activeInstancePool.elementAt(n);
			servlet.destroy();
		}
		this.activeInstancePool.clear();
	}
}
