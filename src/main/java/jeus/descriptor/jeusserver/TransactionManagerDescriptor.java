/*
 * Holds the transaction manager's worker pool sizes, timeouts, capacity, recovery flags, log
 * settings and thread pooling descriptor as mutable fields. A descriptor is made either with the
 * no-argument constructor and setters or through the Builder. The Builder sets only the six
 * timeouts, the automatic recovery flag and the thread pooling descriptor. Java runs field
 * initializers before any constructor body, so a built descriptor still carries the field defaults
 * for pool sizes, resizing period, capacity and resolution. validate checks pool bounds and
 * timeout signs, then passes to the thread pooling descriptor when one is set.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.FileHandlerType;

/**
 * The transaction manager of an engine container or a server: its timeouts, its worker threads and its recovery log.
 * A new descriptor holds the defaults that the configuration's readers and writers use.
 */
public class TransactionManagerDescriptor implements Serializable {
	/**
	 * Default minimum worker count; validate requires it not to exceed tmMax, which the defaults 2
	 * and 30 satisfy.
	 */
	private int tmMin = 2;
	private int tmMax = 30;
	private int tmStep = 4;
	private long tmResizingPeriod = 3600000;
	/**
	 * The six timeout defaults here are repeated in the Builder; both places must change together,
	 * or a built descriptor and a new one would start from different values.
	 */
	private long tmActiveTO = 600000;
	private long tmPrepareTO = 120000;
	private long tmPreparedTO = 60000;
	private long tmCommitTO = 240000;
	private long tmRecoveryTO = 120000;
	private long tmUncompletedTO = 86400000;
	private int tmCapacity = 10000;
	private long tmResolution = 60000;
	/**
	 * Both flags start false, and txLogDir, recoveryLogDesc and threadPoolingDescriptor start
	 * null.
	 */
	private boolean heuristicRollback;
	private boolean automaticRecovery;
	private String txLogDir;
	private FileHandlerType recoveryLogDesc;
	private ThreadPoolingDescriptor threadPoolingDescriptor;

	public TransactionManagerDescriptor() {
	}

	public int getTMMin() {
		return tmMin;
	}

	public void setTMMin(int tmMin) {
		this.tmMin = tmMin;
	}

	public int getTMMax() {
		return tmMax;
	}

	public void setTMMax(int tmMax) {
		this.tmMax = tmMax;
	}

	public int getTMStep() {
		return tmStep;
	}

	public void setTMStep(int tmStep) {
		this.tmStep = tmStep;
	}

	public long getTMResizingPeriod() {
		return tmResizingPeriod;
	}

	public void setTMResizingPeriod(long tmResizingPeriod) {
		this.tmResizingPeriod = tmResizingPeriod;
	}

	public long getTMActiveTO() {
		return tmActiveTO;
	}

	public void setTMActiveTO(long tmActiveTO) {
		this.tmActiveTO = tmActiveTO;
	}

	public long getTMPrepareTO() {
		return tmPrepareTO;
	}

	public void setTMPrepareTO(long tmPrepareTO) {
		this.tmPrepareTO = tmPrepareTO;
	}

	public long getTMPreparedTO() {
		return tmPreparedTO;
	}

	public void setTMPreparedTO(long tmPreparedTO) {
		this.tmPreparedTO = tmPreparedTO;
	}

	public long getTMCommitTO() {
		return tmCommitTO;
	}

	public void setTMCommitTO(long tmCommitTO) {
		this.tmCommitTO = tmCommitTO;
	}

	public long getTMRecoveryTO() {
		return tmRecoveryTO;
	}

	public void setTMRecoveryTO(long tmRecoveryTO) {
		this.tmRecoveryTO = tmRecoveryTO;
	}

	public long getTMUncompletedTO() {
		return tmUncompletedTO;
	}

	public void setTMUncompletedTO(long tmUncompletedTO) {
		this.tmUncompletedTO = tmUncompletedTO;
	}

	public int getTMCapacity() {
		return tmCapacity;
	}

	public void setTMCapacity(int tmCapacity) {
		this.tmCapacity = tmCapacity;
	}

	public long getTMResolution() {
		return tmResolution;
	}

	public void setTMResolution(long tmResolution) {
		this.tmResolution = tmResolution;
	}

	public boolean isHeuristicRollback() {
		return heuristicRollback;
	}

	public void setHeuristicRollback(boolean heuristicRollback) {
		this.heuristicRollback = heuristicRollback;
	}

	public boolean isAutomaticRecovery() {
		return automaticRecovery;
	}

	public void setAutomaticRecovery(boolean automaticRecovery) {
		this.automaticRecovery = automaticRecovery;
	}

	public String getTxLogDir() {
		return txLogDir;
	}

	public void setTxLogDir(String txLogDir) {
		this.txLogDir = txLogDir;
	}

	public FileHandlerType getRecoveryLogDesc() {
		return recoveryLogDesc;
	}

	public void setRecoveryLogDesc(FileHandlerType recoveryLogDesc) {
		this.recoveryLogDesc = recoveryLogDesc;
	}

	public ThreadPoolingDescriptor getThreadPoolingDescriptor() {
		return threadPoolingDescriptor;
	}

	public void setThreadPoolingDescriptor(ThreadPoolingDescriptor threadPoolingDescriptor) {
		this.threadPoolingDescriptor = threadPoolingDescriptor;
	}

	/**
	 * Only the Builder's eight values are copied; every other field keeps its initializer, so
	 * heuristicRollback stays false and txLogDir stays null.
	 */
	private TransactionManagerDescriptor(Builder builder) {
		this.tmActiveTO = builder.tmActiveTO;
		this.tmPrepareTO = builder.tmPrepareTO;
		this.tmPreparedTO = builder.tmPreparedTO;
		this.tmCommitTO = builder.tmCommitTO;
		this.tmRecoveryTO = builder.tmRecoveryTO;
		this.tmUncompletedTO = builder.tmUncompletedTO;
		this.automaticRecovery = builder.automaticRecovery;
		this.threadPoolingDescriptor = builder.threadPoolingDescriptor;
	}

	/**
	 * Timeouts may not be negative, and the minimum number of worker threads may not exceed the
	 * maximum.
	 */
	public void validate() throws JeusException {
		// Equal values pass; tmMin 31 with the default tmMax 30 throws, with 31 > 30 in the
		// message.
		if (tmMin > tmMax)
			throw new JeusException("The minimum number of transaction manager threads is larger than the maximum : " + tmMin + " > " + tmMax);
		// Zero is accepted for every timeout; only a negative value fails, and the message does
		// not say which timeout it was.
		if (tmActiveTO < 0 || tmPrepareTO < 0 || tmPreparedTO < 0 || tmCommitTO < 0 || tmRecoveryTO < 0 || tmUncompletedTO < 0)
			throw new JeusException("A timeout of the transaction manager is negative");
		// A null thread pooling descriptor is skipped; otherwise its own validate runs last and
		// its exceptions reach the caller.
		if (threadPoolingDescriptor != null)
			threadPoolingDescriptor.validate();
	}

	/**
	 * Starts from the same timeout defaults as the descriptor, so only values set through its
	 * methods differ; build can be called more than once, and each call gives a new descriptor
	 * from the current values.
	 */
	public static class Builder {
		private long tmActiveTO = 600000;
		private long tmPrepareTO = 120000;
		private long tmPreparedTO = 60000;
		private long tmCommitTO = 240000;
		private long tmRecoveryTO = 120000;
		private long tmUncompletedTO = 86400000;
		private boolean automaticRecovery;
		private ThreadPoolingDescriptor threadPoolingDescriptor;

		public Builder tmActiveTO(long value) {
			tmActiveTO = value;
			return this;
		}

		public Builder tmPrepareTO(long value) {
			tmPrepareTO = value;
			return this;
		}

		public Builder tmPreparedTO(long value) {
			tmPreparedTO = value;
			return this;
		}

		public Builder tmCommitTO(long value) {
			tmCommitTO = value;
			return this;
		}

		public Builder tmRecoveryTO(long value) {
			tmRecoveryTO = value;
			return this;
		}

		public Builder tmUncompletedTO(long value) {
			tmUncompletedTO = value;
			return this;
		}

		public Builder automaticRecovery(boolean value) {
			automaticRecovery = value;
			return this;
		}

		/**
		 * Stores the reference as given, so the descriptor built from it holds the same object.
		 */
		public Builder threadPoolingDescriptor(ThreadPoolingDescriptor value) {
			threadPoolingDescriptor = value;
			return this;
		}

		public TransactionManagerDescriptor build() {
			return new TransactionManagerDescriptor(this);
		}
	}

}
