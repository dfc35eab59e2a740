package jeus.jms.server.persistent;

interface Transition {
	int NOTHING = 0x00;

	/**
	 * from state1 to state2
	 */
	int ADVANCE = 0x01;

	/**
	 * from state1 to spin
	 */
	int WAIT = 0x02;

	/**
	 * ADVANCE_WAIT is 0x03 and ADVANCE_DELEGATE is 0x05.
	 */
	int ADVANCE_WAIT = WAIT | ADVANCE;

	/**
	 * from state1 to state2 notify retaining threads
	 */
	int DELEGATED = 0x04;

	int ADVANCE_DELEGATE = DELEGATED | ADVANCE;

	/**
	 * from spin to state2
	 */
	int COMMITTING = 0x06;

	/**
	 * just notify current threads
	 */
	int COMPLETING = 0x07;
}
