/*
 * Turns an admin console command line into a command type, an option bitmask and a parameter list,
 * and decides how many times the caller runs the command. parseCommand takes the command name from
 * the first token and clears the previous command's state. It then hands the remaining tokens to a
 * per-command parser; stat and ti also read -i, -k and -l through parseCommonArgs. The caller then
 * calls isRepeatable before each run until it returns false, and the chosen Repeater holds the run
 * count and the interval between runs.
 */
package jeus.servlet.admin;

import java.util.Vector;

import jeus.servlet.common.WebContainerAdminConstants;

final class NewCommandParser implements WebContainerAdminConstants {
	public static final int CMD_STAT = 1;

	public static final int CMD_THREAD_STAT_DETAIL = 2;

	public static final int CMD_SERVLET_STAT_DETAIL = 4;

	public static final int CMD_CFG = 5;

	public static final int CMD_SUSPEND_SERVLET = 6;

	public static final int CMD_RESUME_SERVLET = 7;

	public static final int CMD_TERMINATE_SERVLET = 8;

	public static final int CMD_RESTART_SERVLET = 9;

	public static final int CMD_RELOAD_SERVLET = 10;

	public static final int CMD_CLEAR_SERVLET_STAT = 11;

	public static final int CMD_SUSPEND_WEBTOB = 12;

	public static final int CMD_RESUME_WEBTOB = 13;

	public static final int CMD_SET = 14;

	/**
	 * Option bitmask filled by the stat and ti parsers; a bit means different options per command,
	 * e.g. 2 is -t for stat but -r for ti.
	 */
	int flags;

	int cmdType;

	String command;

	String[] argument;

	/**
	 * Positional values for the command, cleared for each new command; for ti it collects the
	 * values given after -l.
	 */
	Vector parameter = new Vector();

	/**
	 * Seconds between runs from -i; only a value above zero lets a CountRepeater be chosen.
	 */
	private int repeatIntval = 0;

	private int repeatCount = 0;
	
	/**
	 * Value of -l for stat; when it decides the branch below, OnceRepeater is still picked.
	 */
	private int repeatTime = 0;

	private Repeater repeater;

	/**
	 * Returns null on success or an error message. "p" or "!" repeats the last command: only its
	 * repeater is rewound, so command, flags and parameter from the previous call are kept. With
	 * no previous command nothing is set up and isRepeatable stays false.
	 */
	String parseCommand(String[] args) {
		String cmd = args[0];
		args = WebAdmin.removeElements(args);
		if ( cmd.equals("p") || cmd.equals("!") ) {
			// for a repeated command. 
			if ( repeater != null ) {
				repeater.reset();
			}
			return null;
		}
		// The previous command's state is cleared before parsing, so an error return below leaves
		// repeater null and isRepeatable false.
		command = cmd;
		argument = args;
		parameter.clear();
		flags = 0;
		repeater = null;
		repeatIntval = 0;
		repeatCount = 0;
		repeatTime = 0;
		if ( command.equals("stat") || command.equals("st") ) {
			cmdType = CMD_STAT;
			parseStatArgs(args);
		} 
		else if ( command.equals("ti") ) {
			cmdType = CMD_THREAD_STAT_DETAIL;
			parseThreadStatArgs(args);
		} 
		else if ( command.equals("info") ) {
			cmdType = CMD_SERVLET_STAT_DETAIL;
			if ( args != null && args.length > 0 ) {
				for ( int i=0; i<args.length; i++ ) {
					parameter.add(args[i]);
				}
			}
		}
		else if ( command.equals("cfg")) {
			cmdType = CMD_CFG;
			if ( args != null && args.length > 0 ) {
				for ( int i=0; i<args.length; i++ ) {
					parameter.add(args[i]);
				}
			}
		}
		else if ( command.equals("set")) {
			cmdType = CMD_SET;
			if ( args != null && args.length > 0 ) {
				for ( int i=0; i<args.length; i++ ) {
					parameter.add(args[i]);
				}
			}
		}
		else if ( command.equals("suspend") ) {
			// Only "-cn" is tested; the prefix cut is the length of "-cn:", at most the whole
			// token. For example, "-cn:grp" gives "grp" and a bare "-cn" gives "".
			if ( args != null && args.length > 0 && args[0].startsWith("-cn") ) {
				cmdType = CMD_SUSPEND_WEBTOB;
				parameter.add(args[0].substring(Math.min(args[0].length(), "-cn:".length())));
			}
			else {
				cmdType = CMD_SUSPEND_SERVLET;
				if ( args != null && args.length > 0 ) {
					for ( int i=0; i<args.length; i++ ) {
						parameter.add(args[i]);
					}
				}
			}			
		} 
		else if ( command.equals("resume") ) {
			if ( args != null && args.length > 0 && args[0].startsWith("-cn") ) {				
				cmdType = CMD_RESUME_WEBTOB;
				parameter.add(args[0].substring(Math.min(args[0].length(), "-cn:".length())));
				
			}
			else {
				if ( args == null || args.length == 0 ) {					
					return "context group name must be specified";
				}
				cmdType = CMD_RESUME_SERVLET;
				if ( args != null && args.length > 0 ) {
					for ( int i=0; i<args.length; i++ ) {
						parameter.add(args[i]);
					}
				}
			}			
		} 
		else if ( command.equals("reload") ) {
			cmdType = CMD_RELOAD_SERVLET;
			if ( args != null && args.length > 0 ) {
				for ( int i=0; i<args.length; i++ ) {
					parameter.add(args[i]);
				}
			}
		} 
		else if ( command.equals("terminate") ) {
			cmdType = CMD_TERMINATE_SERVLET;
			if ( args != null && args.length > 0 ) {
				for ( int i=0; i<args.length; i++ ) {
					 parameter.add(args[i]);
				}
			}
		} 
		else if ( command.equals("restart") ) {
			cmdType = CMD_RESTART_SERVLET;
			if ( args != null && args.length > 0 ) {
				for ( int i=0; i<args.length; i++ ) {
					parameter.add(args[i]);
				}
			}
		} 
		else if ( command.equals("clr_stat") ) {
			cmdType = CMD_CLEAR_SERVLET_STAT;
			if ( args != null && args.length > 0 ) {
				for ( int i=0; i<args.length; i++ ) {
					parameter.add(args[i]);
				}
			}
		} 
		else {
			return "unknown command : " + command ;
		}
		// "-i" (interval), "-l"(loop) only can be used with "stat" and "ti"
		if ( repeatIntval > 0 ) {
			if ( repeatCount > 0 && isRepeatableCommand()) {
				repeater = new CountRepeater();
			} else if ( repeatTime > 0 && isRepeatableCommand() ) {
				// not implemented yet
				repeater = new OnceRepeater();
			} else {
				// assumed that no "-k" option is entered.  
				// in this case, run only once.
				repeater = new OnceRepeater();
			}
		} else {
			repeater = new OnceRepeater();
		}
		// Rewinds the new repeater so that a CountRepeater copies the count and interval just
		// parsed.
		repeater.reset();

		return null;
	}

	boolean isRepeatable() {
		return repeater != null && repeater.isRepeatable();
	}
	
	private boolean isRepeatableCommand() {		
		return 	cmdType == CMD_STAT ||
				cmdType == CMD_THREAD_STAT_DETAIL;
	}

	private void parseStatArgs(String[] args) {
		String contextGroupName = null;
		for ( int i=0; i<args.length; i++ ) {
			if ( args[i].equals("-m") ) {					
				flags |= 1;
			} else if ( args[i].equals("-t") ) {
				flags |= 2;
			} else if ( args[i].equals("-r") ) {
				flags |= 4;
			} else if ( args[i].equals("-s") ) {
				flags |= 8;
			} else if ( args[i].equals("-d") ) {
				flags |= 0x10;
			} else if ( args[i].equals("-w") ) {
				flags |= 0x20;
			} else if ( args[i].equals("-cg") ) {
				// -cg takes the next token as its value and skips over it; in the last position it
				// is ignored.
				contextGroupName = (i + 1 < args.length) ? args[++i] : null;
			} else if ( args[i].equals("-a") ) {
			// add "-a" option : show all stats	
				flags |= 0x80;
			} else {
				// Any other token may be -i, -k or -l; the returned index skips a value that was
				// consumed.
				i = parseCommonArgs(args, i);
			}
		}
		// With no display option given, the six bits for -m through -w (0x3F) are set; -a alone
		// gives just 0x80 and no defaults.
		if ( flags==0 ) {
			flags |= 1;
			flags |= 2;
			flags |= 4;
			flags |= 8;
			flags |= 0x10;
			flags |= 0x20;
		}
	}

	private void parseThreadStatArgs(String[] args) {		
		for ( int i=0; i<args.length; i++ ) {
			// -l is handled here for ti, so it never reaches parseCommonArgs and repeatTime stays
			// 0 for this command.
			if ( args[i].equals("-l") ) { 
				String id = (i + 1 < args.length) ? args[++i] : null;
				if ( id != null ) {
					parameter.addElement(id);
				}				 
			}
			else if ( args[i].equals("-r") ) {							 
				flags |= 2;						
			}
			else if ( args[i].equals("-a") ) {							 
				flags |= 4;						
			}
			else if ( args[i].equals("-aq") ) {							 
				flags |= 8;						
			}
			else {
				i = parseCommonArgs(args, i);
			}
		}
	}


	private int parseCommonArgs( String[] args, int i ) {
		// An option in the last position has no value and is skipped, as is any unknown token; i
		// comes back unchanged.
		if ( i + 1 >= args.length ) {
			return i;
		}
		if ( args[i].equals("-i") ) {
			try {
				// repeat command interval.
				// ignore next argument if there is no value
				// and then proceed remained args. 
				i++;
				// The value token is consumed even when it is not a number, so "-i x -k 3" leaves
				// the interval at 0 and still reads -k 3.
				repeatIntval = Integer.parseInt(args[i]);
			} catch ( NumberFormatException nfe ) {
				// ignore invalid parameter
			}
		}
		else if ( args[i].equals("-k") ) { 
			try {
				// repeat count
				// ignore next argument if there is no value
				// and then proceed remained args. 
				i++;
				repeatCount = Integer.parseInt(args[i]);
			} 
			catch ( NumberFormatException nfe ) {
				// ignore invalid parameter
			}
		}
		else if ( args[i].equals("-l") ) { 
			try {
				// loop 
				// ignore next argument if there is no value
				// and then proceed remained args. 
				i++;
				repeatTime = Integer.parseInt(args[i]);				
			} 
			catch ( NumberFormatException nfe ) {
				// ignore invalid parameter
			}
		}
		
		return i;
	}

	// once repeater. this is used in default case (usual case)
	// that is, command is repeated once.
	private class OnceRepeater implements Repeater {
		/**
		 * The first isRepeatable call returns true and drops count to 0; later calls return false
		 * until reset.
		 */
		private int count = 1;
        public boolean isRepeatable(){ return count-- > 0;}
        public void reset(){ count = 1;}
	}

	// runs the command repeatCount times, sleeping the interval (seconds) between runs
	private class CountRepeater implements Repeater {
		private int endCount;
		private int count;
		private int interval;
		private boolean started;

        /**
         * Runs are counted from 1 to endCount, and each run but the first waits interval seconds
         * first; the closing false returns at once. With -k 3 -i 2: true, true after 2 s, true
         * after 2 s, then false.
         */
        public boolean isRepeatable(){
			if ( endCount >= count ) {
				if ( !started ) {
					started = true;
				} else {
					try {	
						Thread.sleep( interval*1000 );
					} catch ( Exception ex ) {}
				}
				count++;
				return true;
			}
            return false;
        }
        public void reset(){
			endCount = repeatCount;
			interval = repeatIntval;
			started = false;
			count = 1;
		}
	}

	private interface Repeater {
		boolean isRepeatable();
        void reset();
	}

}
