package jeus.jms.common.util;

import jeus.util.JeusRootClassLoader;
import jeus.util.Logger;

/**
 * Hands out instances of className. It creates new ones until maxNumber exist, then reuses
 * returned ones and blocks for one unless allowCreating is set.
 */
public class ObjectPool {
	String className;
	int maxNumber;
	int currentNumber;
	Object[] pool;
	int currentSize;
	boolean allowCreating; // if it is true, it allows to create a new object
	// even if there is no object in the pool.
	Class poolClass;

	public ObjectPool(String className, int maxNumber, boolean _allowCreating) {
		this.className = className;
		this.maxNumber = maxNumber;
		pool = new Object[maxNumber];
		allowCreating = _allowCreating;

		try {
			// If loading fails, poolClass stays null and putToPool discards every object.
			poolClass = JeusRootClassLoader.loader.loadClass(className);
		} catch (ClassNotFoundException ex) {
			Logger.directLog("[JMS] JMS ObjectPool cannot create class for "
					+ className);
		}
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public Object getObject() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		synchronized (pool) {
			if (currentSize == 0) {
				if (currentNumber < maxNumber) {
					Object object = JeusRootClassLoader.loader
							.loadClass(className).newInstance();
					currentNumber++;
					return object;
				} else
					return getFromPool();
			} else
				return getFromPool();
		}
	}

	/*
	 * if allowCreating is true, we do not need to synchronize it
	 */
	private Object getFromPool() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		// Instances created here are not counted in currentNumber.
		if (allowCreating && currentSize == 0)
			return JeusRootClassLoader.loader.loadClass(className)
					.newInstance();

		synchronized (pool) {
			try {
				while (currentSize == 0) {
					if (allowCreating) // for safety
						return JeusRootClassLoader.loader.loadClass(className)
								.newInstance();
					else
						pool.wait();
				}

				Object temp = pool[--currentSize];
				return temp;
			} catch (InterruptedException ex) {
				// An interrupted wait keeps the interrupt status and fails the call.
				ex.printStackTrace();
				Thread.currentThread().interrupt();
				throw new IllegalStateException(
						"Interrupted while waiting for a pooled object", ex);
			}
		}
	}

	public void putToPool(Object temp) {
		// Only objects of exactly poolClass are kept, not subclasses. Once the pool holds
		// maxNumber, further objects are dropped.
		if (!temp.getClass().equals(poolClass)) {
			return;
		}

		synchronized (pool) {
			if (currentSize < maxNumber) {
				pool[currentSize++] = temp;
				// Wakes one caller blocked in getFromPool.
				pool.notify();
			}
		}
	}
}
