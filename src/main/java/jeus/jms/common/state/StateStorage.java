/*
 * Records the admin messages needed to rebuild a state: one create message plus an ordered list of
 * follow-up messages. Pairs of switch IDs registered through addSelectStates mark states that
 * belong together. addState uses these pairs to keep such messages grouped, placing a new one
 * ahead of any earlier message from the same pair.
 */
package jeus.jms.common.state;

import java.util.ArrayList;

import jeus.jms.common.admin.AdminMessage;

public class StateStorage {
	ArrayList SelectIDs;
	AdminMessage createMesssage;

	ArrayList nextMessages;

	public synchronized void addSelectStates(byte firstID, byte secondID) {
		if (SelectIDs == null)
			SelectIDs = new java.util.ArrayList();
		byte[] selectState = new byte[2];
		selectState[0] = firstID;
		selectState[1] = secondID;
		SelectIDs.add(selectState);
	}

	/**
	 * Example: with pair (1,2) and list [A(3), B(2)], adding C(1) finds B at index 1 and yields
	 * [A, C, B]. If no pair matches, or no partner is queued yet, the message is appended.
	 */
	public synchronized void addState(AdminMessage msg) {
		// check whether added state is selected
		byte switchID = msg.getSwitchID();
		if (nextMessages == null)
			nextMessages = new ArrayList();
		if (SelectIDs != null)
			for (int i = 0; i < SelectIDs.size(); i++) {
				byte[] selectState = (byte[]) SelectIDs.get(i);
				if (selectState[0] == switchID || selectState[1] == switchID) {
					// now SelectState is selected one
					// so look for a message of the same selected state
					int pos = -1;
					for (int j = 0; j < nextMessages.size(); j++) {
						AdminMessage tpMsg = (AdminMessage) nextMessages
								.get(j);
						if (tpMsg.getSwitchID() == selectState[0]
								|| tpMsg.getSwitchID() == selectState[1]) {
							// the same state is already added so insert before it
							pos = j;
							break;
						}
					}
					if (pos != -1) {
						nextMessages.add(pos, msg);
						return;
					}
				}
			}
		nextMessages.add(msg);
	}

	public void setCreateMessage(AdminMessage msg) {
		createMesssage = msg;
	}

	public AdminMessage getCreateMessage() {
		return createMesssage;
	}

	/**
	 * Returns null until addState or clear has run at least once.
	 */
	public ArrayList getNextStatesMessages() {
		return nextMessages;
	}

	public synchronized void clear() {
		SelectIDs = new java.util.ArrayList();
		createMesssage = null;
		nextMessages = new ArrayList();
	}
}
