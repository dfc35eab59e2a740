/*
 * Holds the settings of three logs (error, user and access) that arrive as text and are read back
 * as typed values. Each setter parses its string and keeps the old value or a default when the
 * text is null or not a number. The logs-per-day setters also pass the parsed count through
 * validateLogsPerDay. A non-null access log target is also what switches the access log on.
 * printDescriptor writes the current values as a readable report.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

public class LoggerDescriptor implements Serializable {

    // error log descriptor
    private int errorLogLevel = 1;
    private String errorLogTarget = "file";
    private String errorLogFile = null;
    private int errorLogBufferSize = 512; // default buffer size
    /**
     * Stays -1 until setErrorLogValidDays parses a number. The user and access logs use the same
     * starting value.
     */
    private int errorLogValidDays = -1;
    private int errorLogsPerDay = 1;

    // user log descriptor
    private String userLogTarget = "file";
    private String userLogFile = null;
    private int userLogBufferSize = 512; // default buffer size
    private int userLogValidDays = -1;
    private int userLogsPerDay = 1;

    // access log descriptor
    private boolean enableAccessLog = false;
    private String accessLogTarget = "file";
    private String accessLogFile = null;
    private int accessLogBufferSize = 1024;
    private int accessLogValidDays = -1;
    private int accessLogsPerDay = 1;
    private String accessLogFormat = "default";

    // error log property setter
    public void setErrorLogTarget(String log) {
        if (log != null)
            errorLogTarget = log;
        else
            errorLogTarget = "file";
    }

    /**
     * A numeric string is stored as given, with no range check, so "7" or "-2" are kept. Any other
     * text falls into the catch and is matched by name, ignoring case: "INFO" fails parseInt and
     * becomes 2. "notice" and "error" both give 1, and an unknown word gives 0. Null leaves the
     * current level untouched.
     */
    public void setErrorLogLevel(String level) {
        if (level != null) {
            try {
                // number representation
                errorLogLevel = Integer.parseInt(level);
            } catch (NumberFormatException nfe) {
                if (level.equalsIgnoreCase("debug"))
                    errorLogLevel = 3;
                else if (level.equalsIgnoreCase("information") || level.equalsIgnoreCase("info"))
                    errorLogLevel = 2;
                else if (level.equalsIgnoreCase("error"))
                    errorLogLevel = 1;
                else if (level.equalsIgnoreCase("notice"))
                    errorLogLevel = 1;
                else if (level.equalsIgnoreCase("fatal"))
                    errorLogLevel = 0;
                else if (level.equalsIgnoreCase("test"))
                    errorLogLevel = 100;
                else
                    errorLogLevel = 0;
            }
        }
    }

    /**
     * Null or non-numeric text keeps the previous size, 512 by default. Any parsed int, including
     * 0 or a negative one, is stored. The user and access buffer-size and valid-days setters
     * follow the same rule.
     */
    public void setErrorLogBufferSize(String size) {
        if (size != null) {
            try {
                errorLogBufferSize = Integer.parseInt(size);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public void setErrorLogFile(String filename) {
        errorLogFile = filename;
    }

    public void setErrorLogValidDays(String days) {
        if (days != null) {
            try {
                errorLogValidDays = Integer.parseInt(days);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Unlike the buffer setters, null resets the count to 1, while unparsable text keeps the old
     * count. A parsed value is rounded by validateLogsPerDay: "5" is stored as 6 and "30" as 24.
     */
    public void setErrorLogsPerDay(String value) {
        if (value == null) {
            errorLogsPerDay = 1;
        } else {
            try {
                errorLogsPerDay = Integer.parseInt(value);
                // Both assignments sit inside the try, so a failed parse leaves the field as it
                // was and never half-updated.
                errorLogsPerDay = validateLogsPerDay(errorLogsPerDay);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    // user log property setter
    public void setUserLogTarget(String log) {
        if (log != null)
            userLogTarget = log;
        else
            userLogTarget = "file";
    }

    public void setUserLogFile(String filename) {
        userLogFile = filename;
    }

    public void setUserLogBufferSize(String size) {
        if (size != null) {
            try {
                userLogBufferSize = Integer.parseInt(size);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public void setUserLogValidDays(String days) {
        if (days != null) {
            try {
                userLogValidDays = Integer.parseInt(days);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public void setUserLogsPerDay(String value) {
        if (value == null) {
            userLogsPerDay = 1;
        } else {
            try {
                userLogsPerDay = Integer.parseInt(value);
                userLogsPerDay = validateLogsPerDay(userLogsPerDay);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    // access log property setter
    public void setAccessLogTarget(String log) {
        // A non-null target also turns on the access log. A null target only resets the target to
        // "file" and leaves the flag as it was, so once the log is on it stays on.
        if (log != null) {
            accessLogTarget = log;
            enableAccessLog = true;
        } else {
            accessLogTarget = "file";
        }
    }

    public void setAccessLogFile(String filename) {
        accessLogFile = filename;
    }

    public void setAccessLogBufferSize(String size) {
        if (size != null) {
            try {
                accessLogBufferSize = Integer.parseInt(size);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public void setAccessLogValidDays(String days) {
        if (days != null) {
            try {
                accessLogValidDays = Integer.parseInt(days);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public void setAccessLogsPerDay(String value) {
        if (value == null) {
            accessLogsPerDay = 1;
        } else {
            try {
                accessLogsPerDay = Integer.parseInt(value);
                accessLogsPerDay = validateLogsPerDay(accessLogsPerDay);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Null keeps the current format, "default" until set. Any other string is stored unchecked.
     */
    public void setAccessLogFormat(String format) {
        if (format != null)
            accessLogFormat = format;
    }

    // error log property getter
    public String getErrorLogTarget() {
        return errorLogTarget;
    }

    public int getErrorLogLevel() {
        return errorLogLevel;
    }

    public String getErrorLogFile() {
        return errorLogFile;
    }

    public int getErrorLogBufferSize() {
        return errorLogBufferSize;
    }

    public int getErrorLogValidDays() {
        return errorLogValidDays;
    }

    public int getErrorLogsPerDay() {
        return errorLogsPerDay;
    }

    // user log property getter
    public String getUserLogTarget() {
        return userLogTarget;
    }

    public String getUserLogFile() {
        return userLogFile;
    }

    public int getUserLogBufferSize() {
        return userLogBufferSize;
    }

    public int getUserLogValidDays() {
        return userLogValidDays;
    }

    public int getUserLogsPerDay() {
        return userLogsPerDay;
    }

    // access log property getter
    public boolean enableAccessLog() {
        return enableAccessLog;
    }

    public String getAccessLogTarget() {
        return accessLogTarget;
    }

    public String getAccessLogFile() {
        return accessLogFile;
    }

    public int getAccessLogBufferSize() {
        return accessLogBufferSize;
    }

    public int getAccessLogValidDays() {
        return accessLogValidDays;
    }

    public int getAccessLogsPerDay() {
        return accessLogsPerDay;
    }

    public String getAccessLogFormat() {
        return accessLogFormat;
    }

    // rounds up to the nearest divisor of 24, clamped to 1..24
    public static int validateLogsPerDay(int logsPerDay) {
        if (logsPerDay <= 0)
            return 1;
        if (logsPerDay >= 24)
            return 24;

        // Counts up until 24 divides evenly, and it always stops by 24. For example, 5 gives 6, 7
        // gives 8, 9 gives 12, and 13 runs up to 24. A value that already divides 24, such as 4,
        // is returned unchanged.
        for (; 24 % logsPerDay != 0; logsPerDay++)
            ;
        return logsPerDay;
    }

    /**
     * Writes the three sections in fixed order. The access log format and the enable flag are not
     * printed, and an unset file name shows as "null".
     */
    public void printDescriptor(PrintWriter out) {
        out.println("<<< Logger >>>");

        // error log descriptor
        out.println("  ++ Error Log ++");
        out.println("  - log target      : " + errorLogTarget);
        out.println("  - log file        : " + errorLogFile);
        out.println("  - log level       : " + errorLogLevel);
        out.println("  - log buffer size : " + errorLogBufferSize);
        out.println("  - log expire days : " + errorLogValidDays);
        out.println("  - logs per day    : " + errorLogsPerDay);

        // user log descriptor
        out.println("  ++ User Log ++");
        out.println("  - log target      : " + userLogTarget);
        out.println("  - log file        : " + userLogFile);
        out.println("  - log buffer size : " + userLogBufferSize);
        out.println("  - log expire days : " + userLogValidDays);
        out.println("  - logs per day    : " + userLogsPerDay);

        // access log descriptor
        out.println("  ++ Access Log ++");
        out.println("  - log target      : " + accessLogTarget);
        out.println("  - log file        : " + accessLogFile);
        out.println("  - log buffer size : " + accessLogBufferSize);
        out.println("  - log expire days : " + accessLogValidDays);
        out.println("  - logs per day    : " + accessLogsPerDay);
    }
}
