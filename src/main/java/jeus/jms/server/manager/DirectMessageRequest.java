/*
 * Wraps an admin receive request as a message request: it copies the observer ID, a no-block flag
 * and a wait time, and turns the wait time into an absolute deadline. A shared boolean marks the
 * request as taken, and commit flips it at most once, so only one message can claim the request.
 * preExecution then stamps the observer ID on the chosen message.
 */
package jeus.jms.server.manager;

import java.util.Date;

import jeus.jms.common.message.UserMessage;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.server.message.ServerMessage;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;

public abstract class DirectMessageRequest implements MessageRequest {
	
	private SynchronizedBoolean invalid = new SynchronizedBoolean(false);
	
	private boolean noblock;
	private long timeoutDue;
	private long waitTime;
	private int observerID;

	public DirectMessageRequest(AdminMessage request) {
		observerID = request.getObserverID();

		noblock = request.getBooleanFlag();
		waitTime = request.getLongFlag();
		
		// A wait of 500 ms requested at time T gives a deadline of T+500; a wait of 0 keeps 0,
		// which means no deadline.
		timeoutDue = (waitTime == 0L) ? 0L : System.currentTimeMillis() + waitTime;
	}

	public boolean isValid() {
		return !invalid.get();
	}

	public boolean isBlockingRequest() {
		return !noblock;
	}

	
	public boolean isSelectedMessage(UserMessage msg) {
		return true;
	}

	
	public boolean isApplicable(ServerMessage msg, long current) {
		return (!invalid.get() && timeoutDue == 0L ||
			timeoutDue > current);
	}

	
	public void preExecution(ServerMessage msg) {
		msg.setObserverID(observerID);
	}

	
	public boolean commit(ServerMessage msg, long current) {
		// Compare-and-set from false to true: only the first caller gets true, and later commits
		// fail because the flag is already set.
		return invalid.commit(false, true);
	}
	
	public String toString() {
		return (new StringBuffer()).append(observerID).append(noblock ?
			"" : (new StringBuffer()).append("-->").append(timeoutDue ==
			0L ? "infinite" : (new Date(timeoutDue)).toString()).toString()).toString();	
	}
}
