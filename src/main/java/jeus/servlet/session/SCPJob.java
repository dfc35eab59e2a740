package jeus.servlet.session;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One request of the session cluster protocol (JEUSSCP) to a set of remote nodes: an update
 * (opcode 2), a global invalid check (3), a global invalidation (4) or a query (5, with a sub
 * opcode). The request threads of the nodes take it in turn; each completes it for its node,
 * possibly with a result.
 */
public class SCPJob {
	/**
	 * How long the job may wait for a free request thread of its nodes, in milliseconds.
	 */
	private static final long MAX_TRY_TIME = 60 * 1000;

	private final int opcode;
	private final int subOpcode;
	private final Object argument;
	private final Vector nodes;
	private final Vector completedNodes = new Vector();
	private final Hashtable result = new Hashtable();
	private final long startTime = System.currentTimeMillis();

	/**
	 * @param nodes the IDs of the remote nodes to send the request to; copied
	 */
	public SCPJob(int opcode, int subOpcode, Object argument, Vector nodes) {
		this.opcode = opcode;
		this.subOpcode = subOpcode;
		this.argument = argument;
		this.nodes = new Vector(nodes);
	}

	public int getOpcode() {
		return opcode;
	}

	public int getSubOpcode() {
		return subOpcode;
	}

	public Object getArgument() {
		return argument;
	}

	public synchronized void completeJob(String nodeId) {
		if (!completedNodes.contains(nodeId))
			completedNodes.addElement(nodeId);
	}

	/**
	 * Completes the job for the node with its answer; the answers are kept by node ID.
	 */
	public synchronized void completeJob(String nodeId, Object value) {
		completeJob(nodeId);
		if (nodeId != null && value != null)
			result.put(nodeId, value);
	}

	public synchronized boolean isCompleted() {
		for (int i = 0; i < nodes.size(); i++) {
			if (!completedNodes.contains(nodes.elementAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Whether the thread serves a node of this job that has not answered yet.
	 */
	public synchronized boolean isNotCompleteNode(SCPRequestThread thread) {
		String nodeId = thread.getNodeId();
		return nodes.contains(nodeId) && !completedNodes.contains(nodeId);
	}

	/**
	 * The nodes that have not answered yet.
	 */
	public synchronized Vector getBlockedNodes() {
		Vector blocked = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			if (!completedNodes.contains(nodes.elementAt(i)))
				blocked.addElement(nodes.elementAt(i));
		}
		return blocked;
	}

	public boolean exceedMaxTryTime() {
		return System.currentTimeMillis() - startTime > MAX_TRY_TIME;
	}

	/**
	 * The answers by node ID.
	 */
	public Hashtable getResult() {
		return result;
	}

	public synchronized String getState() {
		return toString() + " completed=" + completedNodes + " waiting=" + getBlockedNodes();
	}

	public String toString() {
		return "SCPJob[opcode=" + opcode + ", subopcode=" + subOpcode + ", nodes=" + nodes + "]";
	}
}
