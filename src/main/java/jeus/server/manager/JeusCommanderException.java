/*
 * Exception type for the manager package that adds no state of its own. Each constructor hands its
 * arguments unchanged to the matching JeusException constructor. The message can come as plain
 * text, or as a mid_num with no argument, one argument or an argument array, optionally with a
 * linked cause.
 */
package jeus.server.manager;

import jeus.util.JeusException;

/**
 *  This class represents the Exception of JeusCommander
 *
 */
public class JeusCommanderException extends JeusException {

	public JeusCommanderException() {
		super();
	}

	public JeusCommanderException(String msg, Throwable th) {
		super(msg, th);
	}

	public JeusCommanderException(int mid_num, Throwable linked) {
		super(mid_num, linked);
	}

	public JeusCommanderException(int mid_num, String arg0, Throwable linked) {
		super(mid_num, arg0, linked);
	}

	public JeusCommanderException(int mid_num, String[] args, Throwable linked) {
		super(mid_num, args, linked);
	}

	public JeusCommanderException(String msg) {
		super(msg);
	}

	public JeusCommanderException(int mid_num) {
		super(mid_num);
	}

	public JeusCommanderException(int mid_num, String arg0) {
		super(mid_num, arg0);
	}

	public JeusCommanderException(int mid_num, String[] args) {
	    super(mid_num, args);
	}
}
