/*
 * Holds settings for an error log and an access log. Each log has an output type code, a file
 * name, a buffer size and a valid-day count, and the error log also has a level. The accessors
 * store and return these values unchecked.
 */
package jeus.descriptor.jms;

import java.io.Serializable;

public class LoggerDescriptor
        implements Serializable, JMSDescriptorClass {
    /**
     * Both type codes start at 1, the value of CONSOLE among the output-type constants below, not
     * DEFAULT.
     */
    public int errorType = 1;
    public int accessType = 1;

    public static final int NO_LOG = 0;
    public static final int CONSOLE = 1;
    public static final int DEFAULT = 2;
    public static final int ABSOLUTE_FILE = 3;

    public static final int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * Both valid-day counts start at -1, and both buffer sizes start at 4096.
     */
    public static final int DEFAULT_VALID_DAY = -1;

    public int errorBufferSize = DEFAULT_BUFFER_SIZE;
    public int accessBufferSize = DEFAULT_BUFFER_SIZE;

    /**
     * The error level starts at NO_LOG, that is 0, reusing a constant from the type-code set.
     */
    public int errorLevel = NO_LOG;

    public String errorFile;
    public String accessFile;

    public int errorValidDay = DEFAULT_VALID_DAY;
    public int accessValidDay = DEFAULT_VALID_DAY;

    //==========================================================================
    // error logger descriptor
    //==========================================================================
    public void setErrorType(int type) {
        // Stores any int; nothing checks it against the range NO_LOG to ABSOLUTE_FILE, and
        // setAccessType behaves the same way.
        errorType = type;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorFileName() {
        return errorFile;
    }

    /**
     * The name is kept as given, whatever the type code selects.
     */
    public void setErrorFileName(String name) {
        errorFile = name;
    }

    public int getErrorValidDay() {
        return errorValidDay;
    }

    public void setErrorValidDay(int day) {
        errorValidDay = day;
    }

    //==========================================================================
    // access logger descriptor
    //==========================================================================
    public int getAccessValidDay() {
        return accessValidDay;
    }

    public void setAccessValidDay(int day) {
        accessValidDay = day;
    }

    public void setAccessType(int type) {
        accessType = type;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessFileName(String _accessFile) {
        accessFile = _accessFile;
    }

    public String getAccessFileName() {
        return accessFile;
    }

    //=========================================================================
    // error logger buffer size
    //==========================================================================
    public void setErrorBufferSize(int size) {
        errorBufferSize = size;
    }

    public int getErrorBufferSize() {
        return errorBufferSize;
    }

    //=========================================================================
    // access logger buffer size
    //=========================================================================
    public void setAccessBufferSize(int size) {
        accessBufferSize = size;
    }

    public int getAccessBufferSize() {
        return accessBufferSize;
    }

    public void setErrorLevel(int level) {
        errorLevel = level;
    }

    public int getErrorLevel() {
        return errorLevel;
    }
}
