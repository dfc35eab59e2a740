/*
 * Holds the settings of a listener as bean properties on top of TransportConfig;
 * UnifiedTransportServer reads the port, back log, I/O type and SSL settings from it when it is
 * made and started. Two setters ignore values that are not positive, so those properties keep
 * their last accepted value.
 */
package jeus.transport.unification;

import jeus.transport.TransportConfig;

/**
 * The settings of a listener of the server (a listener element of the domain configuration).
 */
public class UnifiedTransportConfig extends TransportConfig {

	/**
	 * Stays 128 unless setBackLog is given a positive number; setBackLog(0) or a negative value
	 * leaves the current value in place.
	 */
	private int backLog = 128;
	private int reservedThreads;
	private long readTimeout;
	private long selectTimeout;
	private long keepAliveTimeout;
	/**
	 * At least one, because setSelectors ignores zero and negative counts: setSelectors(0) leaves
	 * 1.
	 */
	private int selectors = 1;
	/**
	 * A Boolean rather than a boolean, so null means not set, as distinct from false.
	 */
	private Boolean useDualSelector;
	/**
	 * Non-blocking unless setIoType is called; UnifiedTransportServer picks the I/O kind of its
	 * services' connections from this.
	 */
	private UnifiedTransportIoType ioType = UnifiedTransportIoType.NON_BLOCKING;

	public int getBackLog() {
		return backLog;
	}

	public void setBackLog(int backLog) {
		if (backLog > 0)
			this.backLog = backLog;
	}

	public int getReservedThreads() {
		return reservedThreads;
	}

	public void setReservedThreads(int reservedThreads) {
		this.reservedThreads = reservedThreads;
	}

	/**
	 * Seconds a connection may be silent while its first bytes are read.
	 */
	public long getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public long getSelectTimeout() {
		return selectTimeout;
	}

	public void setSelectTimeout(long selectTimeout) {
		this.selectTimeout = selectTimeout;
	}

	public long getKeepAliveTimeout() {
		return keepAliveTimeout;
	}

	public void setKeepAliveTimeout(long keepAliveTimeout) {
		this.keepAliveTimeout = keepAliveTimeout;
	}

	public int getSelectors() {
		return selectors;
	}

	public void setSelectors(int selectors) {
		if (selectors > 0)
			this.selectors = selectors;
	}

	public Boolean getUseDualSelector() {
		return useDualSelector;
	}

	public void setUseDualSelector(Boolean useDualSelector) {
		this.useDualSelector = useDualSelector;
	}

	public UnifiedTransportIoType getIoType() {
		return ioType;
	}

	public void setIoType(UnifiedTransportIoType ioType) {
		this.ioType = ioType;
	}
}
