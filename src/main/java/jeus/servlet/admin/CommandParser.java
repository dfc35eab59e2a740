/*
 * Turns an admin console command line, such as "stat -m -i 5 -k 3", into state that the caller
 * reads from package fields: the command type, option bit flags and collected parameters.
 * parseCommand resets that state, dispatches to a per-command argument parser, and then picks a
 * Repeater that decides how many times the caller should run the command. The caller is expected
 * to loop on isRepeatable after each successful parse. "p" or "!" rewinds the current repeater
 * instead of parsing anything.
 */
package jeus.servlet.admin;

import java.util.Date;
import java.util.Vector;

import jeus.servlet.common.WebContainerAdminConstants;
import jeus.util.logging.JeusLogger;

final class CommandParser implements WebContainerAdminConstants {

    public static final int CMD_STAT               = 1;
    public static final int CMD_THREAD_STAT_DETAIL = 2;
    public static final int CMD_SERVLET_STAT_DETAIL= 4;
    public static final int CMD_CFG                = 5;
    public static final int CMD_SUSPEND_SERVLET    = 6;
    public static final int CMD_RESUME_SERVLET     = 7;
    public static final int CMD_TERMINATE_SERVLET  = 8;
    public static final int CMD_RESTART_SERVLET    = 9;
    public static final int CMD_RELOAD_SERVLET     = 10;
    public static final int CMD_CLEAR_SERVLET_STAT = 11;
    public static final int CMD_SUSPEND_WEBTOB     = 12;
    public static final int CMD_RESUME_WEBTOB      = 13;
    public static final int CMD_SET                = 14;

    /**
     * Option bits whose meaning depends on cmdType: stat uses 0x01 to 0x20 and 0x80, while ti uses
     * 0x02, 0x04 and 0x08.
     */
    int flags;
    int cmdType;
    String command;
    String[] argument;
    /**
     * Positional values for the current command, cleared on each new parse and shared with the
     * caller.
     */
    Vector parameter;

    /**
     * Seconds between repetitions, from -i; zero means the command runs once.
     */
    private int repeatIntval;
    private int repeatCount;
    /**
     * Total seconds to keep repeating, from -l; used only when no -k count was given.
     */
    private int repeatTime;

    private int indent;

    private WebAdmin admin;
    private JeusLogger logger;
    private Repeater repeater;

    CommandParser(WebAdmin admin, JeusLogger logger){
        this.admin = admin;
        this.logger = logger;
        parameter = new Vector();
    }

    //
    // Parse the command, such as 'stat -m -a -i 5'
    //
    String parseCommand(String[] args) {
        // args must hold at least one element; the rest of the method treats the reassigned args
        // as the options after the command word.
        String cmd = args[0];
        args = WebAdmin.removeElements(args);

        // 'p' and '!' repeat the previous command
        if (cmd.equals("p") || cmd.equals("!")) {
            // Reset rereads the stored repeat settings, so the previous command runs again with
            // the same count or duration. If the last parse failed, repeater stays null and
            // nothing is rewound.
            if (repeater != null) {
                repeater.reset();
            }
            return null;
        }

        command = cmd;
        argument = args;
        parameter.clear();
        flags = 0;
        // Cleared before dispatch, so an unknown command or a failed resume leaves isRepeatable
        // false until the next good parse.
        repeater = null;
        repeatIntval = 0;
        repeatCount = 0;
        repeatTime = 0;

        if (command.equals("stat") || command.equals("st")) {
            cmdType = CMD_STAT;
            parseStatArgs(args);
        }  else if (command.equals("ti")) {
            cmdType = CMD_THREAD_STAT_DETAIL;
            parseThreadStatArgs(args);
        } else if (command.equals("info")) {
            cmdType = CMD_SERVLET_STAT_DETAIL;
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    parameter.add(args[i]);
                }
            }
        } else if (command.equals("cfg")) {
            cmdType = CMD_CFG;
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    parameter.add(args[i]);
                }
            }
        } else if (command.equals("set")) {
            cmdType = CMD_SET;
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    parameter.add(args[i]);
                }
            }
        } else if (command.equals("suspend")) {
            // Only the "-cn" prefix is checked; the prefix and an optional colon are dropped, e.g.
            // "-cn:group1" yields "group1".
            if (args != null && args.length > 0 && args[0].startsWith("-cn")) {
                cmdType = CMD_SUSPEND_WEBTOB;
                parameter.add(args[0].substring(args[0].startsWith("-cn:") ? "-cn:".length() : "-cn".length()));
            } else {
                cmdType = CMD_SUSPEND_SERVLET;
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        parameter.add(args[i]);
                    }
                }
            }
        } else if (command.equals("resume")) {
            if (args != null && args.length > 0 && args[0].startsWith("-cn")) {
                cmdType = CMD_RESUME_WEBTOB;
                parameter.add(args[0].substring(args[0].startsWith("-cn:") ? "-cn:".length() : "-cn".length()));
            } else {
                // Returns before any repeater is created, leaving repeater null.
                if (args == null || args.length == 0)
                    return "context group name must be specified";

                cmdType = CMD_RESUME_SERVLET;
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        parameter.add(args[i]);
                    }
                }
            }
        } else if (command.equals("reload")) {
            cmdType = CMD_RELOAD_SERVLET;
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    parameter.add(args[i]);
                }
            }
        } else if (command.equals("clr_stat")) {
            cmdType = CMD_CLEAR_SERVLET_STAT;
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    parameter.add(args[i]);
                }
            }
        } else {
            return "unknown command : " + command;
        }

        // A count takes precedence over a time limit. With "stat -i 5 -k 3", a CountRepeater is
        // chosen; "stat -i 5" alone gets a OnceRepeater. Commands other than stat and ti always
        // run once.
        if (repeatIntval > 0 && isRepeatableCommand()) {
            if (repeatCount > 0) {
                repeater = new CountRepeater();
            } else if (repeatTime > 0) {
                repeater = new TimeRepeater();
            } else {
                repeater = new OnceRepeater();
            }
        } else {
            repeater = new OnceRepeater();
        }

        // Puts the new repeater into its starting state (timer or counter, plus the log line)
        // before the caller's first isRepeatable call.
        repeater.reset();

        return null;
    }

    boolean isRepeatable() {
        return (repeater != null && repeater.isRepeatable());
    }

    private boolean isRepeatableCommand() {
        return (cmdType == CMD_STAT || cmdType == CMD_THREAD_STAT_DETAIL);
    }

    /**
     * Unrecognised tokens go to parseCommonArgs, which may consume the following token as the
     * value for -i, -k or -l.
     */
    private void parseStatArgs(String[] args) {
        String contextGroupName = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-m")) {
                flags |= 1;
            } else if (args[i].equals("-t")) {
                flags |= 2;
            } else if (args[i].equals("-r")) {
                flags |= 4;
            } else if (args[i].equals("-s")) {
                flags |= 8;
            } else if (args[i].equals("-d")) {
                flags |= 0x10;
            } else if (args[i].equals("-w")) {
                flags |= 0x20;
            } else if (args[i].equals("-cg")) {
                contextGroupName = (i + 1 < args.length) ? args[++i] : null;
            } else if (args[i].equals("-a")) {
                flags |= 0x80;
            } else {
                i = parseCommonArgs(args, i);
            }
        }

        // no option given: show everything except history
        if (flags == 0) {
            // Reached whenever no display option was set, including "stat -i 5" or a -cg only. The
            // result is 0x3F, which leaves out 0x80 (-a).
            flags |= 1;
            flags |= 2;
            flags |= 4;
            flags |= 8;
            flags |= 0x10;
            flags |= 0x20;
        }
    }

    //
    // Parse the command; such as: ti -l 4924ac -r -a -aq.
    //
    private void parseThreadStatArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if( args[i].equals("-l") ) {
                // In ti, -l is matched here as an id to list, so it never reaches parseCommonArgs
                // as a repeat time. A trailing -l with no value is dropped.
                String id = (i + 1 < args.length) ? args[++i] : null;
                if( id != null)
                    parameter.addElement(id);
            } else if (args[i].equals("-r")) {
                flags |= 2;
            } else if (args[i].equals("-a")) {
                flags |= 4;
            } else if (args[i].equals("-aq")) {
                flags |= 8;
            } else {
                i = parseCommonArgs(args, i);
            }
        }
    }

    //
    // Get the arguments of the -k, -i, -l options.
    //
    private int parseCommonArgs(String[] args, int i) {
        // A trailing option with no value is ignored and i is returned unchanged.
        if (i + 1 >= args.length)
            return i;

        if (args[i].equals("-i")) {
            try {
                // i is advanced before parsing, so a non-numeric value such as "-i x" is still
                // consumed while the field keeps its previous value.
                repeatIntval = Integer.parseInt(args[++i]);
            } catch (NumberFormatException nfe) {
            }
        } else if (args[i].equals("-k")) {
            try {
                repeatCount = Integer.parseInt(args[++i]);
            } catch (NumberFormatException nfe) {
            }
        } else if (args[i].equals("-l")) {
            try {
                repeatTime = Integer.parseInt(args[++i]);
            } catch (NumberFormatException nfe) {
            }
        }

        // The caller's loop increments past this index, so the option and its value are both
        // skipped.
        return i;
    }

    /**
     * isRepeatable is both the test and the step: each true result stands for one execution, and
     * it may block to wait out the interval.
     */
    private interface Repeater {
        public boolean isRepeatable();

        public void reset();
    }

    private class OnceRepeater implements Repeater {
        private int count = 1;

        public boolean isRepeatable() {
            // Post-decrement makes the first call return true and later calls return false until
            // reset.
            return count-- > 0;
        }

        public void reset() {
            count = 1;
        }
    }

    private class CountRepeater implements Repeater {
        private int endCount; // NOTE: end # of repetition
        private int count; // NOTE: current # of turns
        private int interval;
        private boolean started;

        public boolean isRepeatable() {

            // With endCount 3, calls see count 1, 2 and 3 and return true; the fourth sees 4 and
            // returns false. That gives three runs with two sleeps between them.
            if (endCount < count) {
                return false;
            } else {
                // The first run starts immediately; only later runs wait for the interval.
                if (!started) {
                    started = true;
                } else {
                    try {
                        Thread.sleep(interval * 1000);
                    } catch (Exception ex) { /* ignore */
                    }
                }

                logger.directLog("[" + new Date() + "] trials = " + count);
                count++;

                return true;
            }
        }

        public void reset() {
            // Copies the outer fields at reset time, so a "p" after a later successful parse picks
            // up the new values.
            endCount = repeatCount;
            interval = repeatIntval;
            started = false;
            count = 1;
            logger.directLog("total repeats: " + endCount + ", repeat interval: " + interval + " s");
        }
    }

    private class TimeRepeater implements Repeater {
        private long endTime;
        private int count;
        private int interval;
        private boolean started;

        public boolean isRepeatable() {
            long ctime = System.currentTimeMillis();

            // The time is checked before sleeping, so the last run can start up to one interval
            // after endTime. With -i 2 -l 10, a run begins roughly every 2 s while under 10 s have
            // passed since reset.
            if (ctime < endTime) {
                if (!started) {
                    started = true;
                } else {
                    try {
                        Thread.sleep(interval * 1000);
                    } catch (Exception ex) { /* ignore */
                    }
                }

                logger.directLog("[" + new Date() + "] trials = " + (++count));
                return true;
            }

            return false;
        }

        public void reset() {
            long nowTime = System.currentTimeMillis();
            // repeatTime is in seconds; for example, 10 gives endTime = now + 10000 ms.
            endTime = nowTime + (repeatTime * 1000);
            interval = repeatIntval;
            started = false;
            // Starts at zero because the log line pre-increments, so the first run is logged as
            // trial 1.
            count = 0;
            logger.directLog("total repeat time: " + repeatTime +
                             " s, last time: " + new Date(endTime) + ", repeat interval: " + interval + " s");
        }
    }
}
