/*
 * Holds the naming settings of a node in two groups. The server side has resolution, buffer size,
 * backlog and pool min/max/step/period, and the local side has resolution, buffer size and pool.
 * Defaults come from the field initializers. setServerPool and setLocalPool replace a group's four
 * pool values at once, without checks. validate then requires min <= max on each side and
 * delegates to the optional thread pooling descriptor. The public primarys and backups vectors are
 * kept outside those checks.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;
import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.JeusException;

/**
 * The naming server (JNDI) of a node: the server side and the local side, each with its thread pool.
 * A new descriptor holds the defaults that the configuration's readers and writers use.
 */
public class JNDIServerDescriptor implements Serializable {
	private boolean exportCosNaming;
	/**
	 * Both resolutions and both pool periods default to 60000, and both buffers default to 20480.
	 */
	private long serverResolution = 60000;
	private int serverBufferSize = 20480;
	private int serverBackLogSize = 50;
	/**
	 * The server pool defaults to min 5, max 10 and step 1. The local pool defaults to min 3, max
	 * 10 and step 1. Both sets pass validate.
	 */
	private int serverPoolMin = 5;
	private int serverPoolMax = 10;
	private int serverPoolStep = 1;
	private long serverPoolPeriod = 60000;
	private long localResolution = 60000;
	private int localBufferSize = 20480;
	private int localPoolMin = 3;
	private int localPoolMax = 10;
	private int localPoolStep = 1;
	private long localPoolPeriod = 60000;
	/**
	 * This descriptor is optional, and when it is null its validation is skipped.
	 */
	private ThreadPoolingDescriptor threadPoolingDescriptor;

	public JNDIServerDescriptor() {
	}

	public boolean getExportCosNaming() {
		return exportCosNaming;
	}

	public void setExportCosNaming(boolean exportCosNaming) {
		this.exportCosNaming = exportCosNaming;
	}

	public long getServerResolution() {
		return serverResolution;
	}

	public void setServerResolution(long serverResolution) {
		this.serverResolution = serverResolution;
	}

	public int getServerBufferSize() {
		return serverBufferSize;
	}

	public void setServerBufferSize(int serverBufferSize) {
		this.serverBufferSize = serverBufferSize;
	}

	public int getServerBackLogSize() {
		return serverBackLogSize;
	}

	public void setServerBackLogSize(int serverBackLogSize) {
		this.serverBackLogSize = serverBackLogSize;
	}

	public int getServerPoolMin() {
		return serverPoolMin;
	}

	public void setServerPoolMin(int serverPoolMin) {
		this.serverPoolMin = serverPoolMin;
	}

	public int getServerPoolMax() {
		return serverPoolMax;
	}

	public void setServerPoolMax(int serverPoolMax) {
		this.serverPoolMax = serverPoolMax;
	}

	public int getServerPoolStep() {
		return serverPoolStep;
	}

	public void setServerPoolStep(int serverPoolStep) {
		this.serverPoolStep = serverPoolStep;
	}

	public long getServerPoolPeriod() {
		return serverPoolPeriod;
	}

	public void setServerPoolPeriod(long serverPoolPeriod) {
		this.serverPoolPeriod = serverPoolPeriod;
	}

	public long getLocalResolution() {
		return localResolution;
	}

	public void setLocalResolution(long localResolution) {
		this.localResolution = localResolution;
	}

	public int getLocalBufferSize() {
		return localBufferSize;
	}

	public void setLocalBufferSize(int localBufferSize) {
		this.localBufferSize = localBufferSize;
	}

	public int getLocalPoolMin() {
		return localPoolMin;
	}

	public void setLocalPoolMin(int localPoolMin) {
		this.localPoolMin = localPoolMin;
	}

	public int getLocalPoolMax() {
		return localPoolMax;
	}

	public void setLocalPoolMax(int localPoolMax) {
		this.localPoolMax = localPoolMax;
	}

	public int getLocalPoolStep() {
		return localPoolStep;
	}

	public void setLocalPoolStep(int localPoolStep) {
		this.localPoolStep = localPoolStep;
	}

	public long getLocalPoolPeriod() {
		return localPoolPeriod;
	}

	public void setLocalPoolPeriod(long localPoolPeriod) {
		this.localPoolPeriod = localPoolPeriod;
	}

	public ThreadPoolingDescriptor getThreadPoolingDescriptor() {
		return threadPoolingDescriptor;
	}

	public void setThreadPoolingDescriptor(ThreadPoolingDescriptor threadPoolingDescriptor) {
		this.threadPoolingDescriptor = threadPoolingDescriptor;
	}

	/**
	 * The nodes that run a naming server, and their backup nodes at the same index.
	 */
	public Vector primarys = new Vector();
	/**
	 * Both vectors are public and raw, and nothing here checks that their sizes match.
	 */
	public Vector backups = new Vector();

	/**
	 * Setting the values in one call keeps min, max, step and period together. No check runs here:
	 * setServerPool(20, 10, 1, 60000) is accepted and fails only in validate, reporting "20 > 10".
	 */
	public void setServerPool(int min, int max, int step, long period) {
		serverPoolMin = min;
		serverPoolMax = max;
		serverPoolStep = step;
		serverPoolPeriod = period;
	}

	/**
	 * As with setServerPool, the values are stored unchecked, and only validate compares min with
	 * max.
	 */
	public void setLocalPool(int min, int max, int step, long period) {
		localPoolMin = min;
		localPoolMax = max;
		localPoolStep = step;
		localPoolPeriod = period;
	}

	public void validate() throws DomainDescriptorException {
		// Equal min and max pass. The server side is checked before the local side, so a failing
		// server pool is reported first.
		if (serverPoolMin > serverPoolMax)
			throw new DomainDescriptorException("The minimum pool size of the naming server is larger than the maximum : " + serverPoolMin + " > " + serverPoolMax);
		if (localPoolMin > localPoolMax)
			throw new DomainDescriptorException("The minimum pool size of the local naming service is larger than the maximum : " + localPoolMin + " > " + localPoolMax);
		// The try covers only the thread pooling check, because that descriptor throws
		// JeusException, while validate declares DomainDescriptorException.
		try {
			if (threadPoolingDescriptor != null)
				threadPoolingDescriptor.validate();
		} catch (JeusException e) {
			// Only the message is carried over. The new exception does not keep the original as
			// its cause.
			throw new DomainDescriptorException(e.getMessage());
		}
	}

}
