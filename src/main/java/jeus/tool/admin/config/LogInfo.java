/*
 * Holds one log setting: target, buffer size and level as strings, plus files per day. Its
 * constants give the accepted strings and the integer levels JeusSystemConfig maps them to.
 */
package jeus.tool.admin.config;

import java.io.Serializable;

public class LogInfo implements Serializable
{

	public static final String STD_OUT = "stdout";
	public static final String FILE    = "file";
	public static final String DEFAULT = "default";
	/**
	 * Target naming both standard output and a file; JeusSystemConfig maps it to destination 2.
	 */
	public static final String BOTH    = "stdout:file";
	
	/**
	 * Buffer size is kept as text; readers parse it and use DEFAULT_BUFFER_SIZE_INT when parsing
	 * fails.
	 */
	public static final String DEFAULT_BUFFER_SIZE = "4096";

	public static final String FATAL = "fatal";
	public static final String NOTICE = "notice";
	public static final String INFORMATION = "information";
	public static final String DEBUG = "debug";
	public static final int BUFFER_SIZE_1024 = 1024;
	/**
	 * Levels run 0 to 3 from fatal to debug.
	 */
	public static final int FATAL_LEVEL = 0;
	public static final int NOTICE_LEVEL = 1;
	public static final int INFORMATION_LEVEL = 2;
	public static final int DEBUG_LEVEL = 3;
	public static final int DEFAULT_BUFFER_SIZE_INT = 4096;

    private String target = STD_OUT;
    private String bufferSize = DEFAULT_BUFFER_SIZE;
    /**
     * A fresh LogInfo starts at fatal, although JeusSystemConfig reads a null level as debug.
     */
    private String level = FATAL;
    
	int logsPerDay = 1;

    public void setTarget(String target) { this.target = target; }
    public void setBufferSize(String bufferSize) { this.bufferSize = bufferSize; }
    public void setLevel(String level) { this.level = level; }
	public String getTarget() { return target; }
	public String getBufferSize() { return bufferSize; }
	public String getLevel() { return level; }
	public void setLogFilesPerDay(int value) { logsPerDay = value; }
	public int getLogFilesPerDay() { return logsPerDay; }
}
