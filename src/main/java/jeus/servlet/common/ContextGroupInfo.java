package jeus.servlet.common;

import java.io.Serializable;

/**
 * This class contains informations related to a specific context
 * group.<BR>
 * Provides methods for processing the following contents.:
 * <OL>
 *    <LI>Information on individual context in a context group.</LI>
 *    <LI>Information on the connector of a context group.</LI>
 * </OL>
 */
public class ContextGroupInfo implements Serializable {
	protected String groupName;		protected int currentCtx;
	protected String[] contexts;	protected int[] currentRequestNums;
	protected long[] avgProcessingTimes;
	protected ConnectorInfo[] connInfo;
	protected SessionInfo sessionInfo;

	/**
	 * Creates the information holder for a group with the given number of contexts.
	 */
	ContextGroupInfo(String groupName, int ctxNum) {
		this.groupName = groupName;
		this.currentCtx = 0;
		this.contexts = new String[ctxNum];
		this.currentRequestNums = new int[ctxNum];
		this.avgProcessingTimes = new long[ctxNum];
	}

	/**
	 * Adds the context information of a specific context.
	 */
	public void addContextInfo(String contextName, int requestNum, long procTime) {
		this.contexts[currentCtx] = contextName;
		this.currentRequestNums[currentCtx] = requestNum;
		this.avgProcessingTimes[currentCtx] = procTime;
		currentCtx++;
	}

	/**
	 * Adds the connector information of a specific context group.
	 */
	public void addConnectorInfo(ConnectorInfo[] connInfo) {
		this.connInfo = connInfo;
	}

	/**
	 * Adds the session information of a specific context group.
	 */
	public void setSessionInfo(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	/**
	 * Returns the context group name for information.
	 */
	public String getContextGroupName() {
		return this.groupName;
	}

	/**
	 * Returns the context list of context group.
	 */
	public String[] getContextNames() {
		return this.contexts;
	}

	/**
	 * Returns the current request number of context group.
	 */
	public int[] getCurrentRequestNums() {
		return this.currentRequestNums;
	}

	/**
	 * Returns the average request processing time of context group.
	 */
	public long[] getAvgProcessingTimes() {
		return this.avgProcessingTimes;
	}

	/**
	 * Returns the connector information list of context group.
	 */
	public ConnectorInfo[] getConnectorInfo() {
		return this.connInfo;
	}

	/**
	 * Returns the session information of context group.
	 */
	public SessionInfo getSessionInfo() {
		return this.sessionInfo;
	}
}
