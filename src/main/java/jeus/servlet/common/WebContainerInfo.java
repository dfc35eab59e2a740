/*
 * Serializable snapshot of one web container's statistics: a name fixed at construction, arrays of
 * context group, Webt connection group and DB connection pool info, session info, and thread and
 * memory figures. The add and set methods store the given reference as is and replace any earlier
 * value; the getters hand back those same references.
 */
package jeus.servlet.common;

import java.io.Serializable;

import jeus.jdbc.pool.DBConnectionPoolInfo;

public class WebContainerInfo implements Serializable {
    protected String containerName ;
    protected ContextGroupInfo [] ctxGroupInfo ;
	protected WebtConnectionGroupInfo [] webtPoolInfo ;
	protected DBConnectionPoolInfo [] dbPoolInfo ;
    protected SessionInfo sessionInfo ;
    protected int currentThreadNum ;
	// size of memory used by this (Local)VM
	protected long totalMem ;
    // size of available memory for this (Local)VM
    protected long freeMem ;

    /**
     * Package-private; fields other than the name stay null or zero until the add and set methods
     * are called.
     */
    WebContainerInfo(String containerName) {
		this.containerName = containerName ;
	}

	public void addContextGroupInfo (ContextGroupInfo [] ctxGroupInfo) {
		this.ctxGroupInfo = ctxGroupInfo ;
	}

	public void addWebtConnectionPoolInfo (WebtConnectionGroupInfo [] webtPoolInfo) {
		this.webtPoolInfo = webtPoolInfo ;
	}

	public void addDBConnectionPoolInfo (DBConnectionPoolInfo [] dbPoolInfo) {
		this.dbPoolInfo = dbPoolInfo ;
	}

	/**
	 * The thread count and both memory sizes are stored together in one call.
	 */
	public void addVMInfo (int currentThreadNum, long totalMem, long freeMem) {
		this.currentThreadNum = currentThreadNum ;
		this.totalMem = totalMem ;
		this.freeMem = freeMem ;
	}

	public void setSessionInfo (SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo ;
	}

	public String getWebContainerName() {
		 return this.containerName ;
	 }

	public ContextGroupInfo [] getContextGroupInfo() {
		 return this.ctxGroupInfo ;
	 }

	public WebtConnectionGroupInfo [] getWebtConnectionPoolInfo() {
		 return this.webtPoolInfo ;
	 }

	public DBConnectionPoolInfo [] getDBConnectionPoolInfo() {
		 return this.dbPoolInfo ;
	 }

	public SessionInfo getSessionInfo() {
		 return this.sessionInfo ;
	 }

	public int getCurrentThreadNum() {
		return this.currentThreadNum ;
	}
	public long getTotalMemory() {
		return this.totalMem ;
	}
	public long getFreeMemory() {
		return this.freeMem ;
	}

}
