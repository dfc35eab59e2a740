/*
 * Base for rule-driven log parsers that holds the rule, derived paths, byte counters, selected
 * files and a serialized task status shared with subclasses. The constructor only copies rule
 * fields. init must run before execute: it chooses a formatter and log record type, splits the
 * file pattern into a directory and a prefix, creates the result, workspace and report
 * directories, and opens the .ser status stream as RUNNING. Subclasses call saveStatus on each
 * status change and close at the end, which closes the stream and clears lists and counters.
 */
package jeus.loganalyzer.analysis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import jeus.loganalyzer.common.RuleInfo;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.logging.AccessFormatter;
import jeus.util.logging.ErrorLogRecord;
import jeus.util.logging.JeusAccessRecord;
import jeus.util.logging.JeusFormatter;
import jeus.util.logging.JeusLogRecord;
import jeus.util.logging.SimpleFormatter;
import jeus.util.logging.UserAccessFormatter;
import jeus.util.properties.JeusPropertyValues;

public abstract class LogParser {

	protected String JEUS_HOME = JeusBootstrapProperties.JEUS_HOME;
	protected String fs = JeusBootstrapPropertyValues.fs;
	protected String srcDir;
	protected String destDir;
	protected String workspaceDir;
	protected String resultDir;
	protected String reportPath;
	protected boolean isAccess;
	protected String logFilePrefix;
	protected String logType = "ERROR_LOGGER";

	/**
	 * totalSize sums the sizes of the selected source files. readSize counts all bytes read, and
	 * tmpSize counts bytes since the last bufSize boundary.
	 */
	protected long totalSize  = 0;
	protected long readSize   = 0;
	protected long tmpSize = 0;

	protected Vector fileList = new Vector();

	protected String logFilePattern;

	protected long startDate;
	protected long endDate;
	/**
	 * Defaults to 1 MiB; init replaces it with the rule's buffer size unless that is -1.
	 */
	protected long bufSize = 1024*1024; 
	protected boolean isfdbSave   = true;
	protected int repeatInterval  = 1;
	protected ObjectOutputStream statusWriter;
    protected String recordClassName;
    protected String formatterName;
    protected JeusFormatter formatter;
    protected JeusLogRecord jeusLogRecord;
	protected RuleInfo ruleInfo;
	protected Vector moduleList = new Vector();
	protected String taskName = null;

	protected Task task;

	LogParser(RuleInfo ruleInfo) {
		taskName = ruleInfo.getTaskName();
		this.ruleInfo = ruleInfo;
		moduleList = ruleInfo.getModuleList();
		logType = ruleInfo.getLoggerType();						// what kind of logger(ERROR_LOGGER, ACCESS_LOGGER and so on)
		formatterName =	ruleInfo.getFormatterClassName();		// what formatter used to output logs
		recordClassName = ruleInfo.getLogRecordClassName();		// what type of logrecord to use
	}

	/**
	 * Create the formatter and log record instances, prepare the task
	 * directories and save the initial task status.
	 */
	public void init() throws Exception {
		// A buffer size of -1 clears isfdbSave and leaves bufSize at its default.
		if (ruleInfo.getBufferSize() == -1) {
			isfdbSave = false;
		} else {
			bufSize = ruleInfo.getBufferSize();
		}

		task = new Task();

		try {
			Class formatterClass = Class.forName(formatterName);
			Object formatterObj = formatterClass.newInstance();

			// Only the first matching instanceof branch is taken, so the order of these checks
			// decides the formatter and record type.
			if (formatterObj instanceof UserAccessFormatter){
				formatter  = (UserAccessFormatter) formatterObj;
				jeusLogRecord = new JeusAccessRecord(Level.FINEST, "loganalyzer_useraccessformatter");
			} else if (formatterObj instanceof AccessFormatter){
				// The instance created above is discarded here; the formatter comes from
				// AccessFormatter.getAccessFormatter(null) instead.
				formatter  = AccessFormatter.getAccessFormatter(null);
				jeusLogRecord = new JeusAccessRecord(Level.FINEST, "loganalyer_accessformatter");
			} else if (formatterObj instanceof SimpleFormatter){
				formatter  = (SimpleFormatter) formatterObj;
				jeusLogRecord = new ErrorLogRecord(Level.FINEST, "loganalyzer_simpleformatter"); 
			} else{
				Class formatterType =  Class.forName(formatterName);
				formatter  = (JeusFormatter) formatterType.newInstance();

				// The record class needs a public (Level, String) constructor. Otherwise
				// getConstructor throws, and the catch below marks the task FAILED.
				Class recordClass = Class.forName(recordClassName);

				Class  [] ctorArgs = new Class[]  {Level.class, String.class};
				Constructor constructor = recordClass
					.getConstructor(ctorArgs);

				Object [] initArgs = new Object[] {Level.FINEST, "loganalyzer_customformatter"};
				jeusLogRecord = (JeusLogRecord)constructor.newInstance(initArgs);

			}

			logFilePattern = ruleInfo.getFilePattern();
			setLogFilePattern(logFilePattern);
			resultDir = JeusPropertyValues.JEUS_LOGANALYZER_HOME + fs + "__task__" + fs + taskName;
			workspaceDir = JeusBootstrapProperties.JEUS_HOME + fs + "workspace" + fs + "__task__" + fs + taskName;
			reportPath = resultDir + fs + "report";
			destDir = workspaceDir + fs + "logs";
			
			File logs = new File(resultDir);
			if (!logs.isDirectory()) {
				logs.mkdirs();
			}
			File dest = new File(workspaceDir);
			if (!dest.isDirectory()) {
				dest.mkdirs();
			}
			File report = new File(reportPath);
			if (!report.isDirectory()) {
				report.mkdirs();
			}
			
			task.setName(taskName);
			task.setStartDate(new Date());
			task.setStatus(TaskStatus.RUNNING);
			
			// the task status is serialized into a .ser file in the result directory
			FileOutputStream fos = new FileOutputStream(resultDir + fs + taskName + ".ser");
			statusWriter = new ObjectOutputStream(fos);
			saveStatus();
		} catch (Exception e){
			task.setStatus(TaskStatus.FAILED);
			// statusWriter is still null if the failure came before the stream was opened, so no
			// status can be written in that case.
			if (statusWriter != null)
				saveStatus();
			throw e;
		}
	}

    /**
     * Main routine of parser
     */
	public abstract void execute(String threadID) throws Exception;

	/**
	 * Close the status writer and clear the collected state.
	 */
	public void close() throws Exception {
		if (fileList != null)
			fileList.clear();
		if (statusWriter != null)
			statusWriter.close();
		if (moduleList != null)
			moduleList.clear();

		totalSize  = 0;
		readSize   = 0;
		tmpSize = 0;
	}

	public void saveStatus() throws IOException {
		// reset clears the stream's record of objects already written, so the same Task is written
		// in full each time rather than as a back-reference. The .ser file therefore holds a
		// sequence of status snapshots.
		statusWriter.reset();
		statusWriter.writeObject(task);
		statusWriter.flush();
	}
	
	public String getResultPath() {
		return resultDir;
	}

	/*
	 * Splits the log file pattern into the source directory (srcDir) and
	 * the file name prefix (logFilePrefix).
	 */
	private void setLogFilePattern(String path) {
		// For "/logs/server_%d.log" with fs "/", index is 13 and dirIdx is 5, giving srcDir
		// "/logs" and prefix "server"; the character just before %d is dropped. For
		// "/logs/server.log", the prefix runs up to the first dot after the separator, also giving
		// "server".
		int index = path.indexOf("%d");
		int dirIdx = 0;
		if (index > 0) {
			dirIdx = path.lastIndexOf(fs);
			srcDir = path.substring(0, dirIdx);
			logFilePrefix = path.substring(dirIdx+1, index-1);
		} else {
			dirIdx = path.lastIndexOf(fs);
			srcDir = path.substring(0, dirIdx);
			logFilePrefix = path.substring(dirIdx+1, path.indexOf(".", dirIdx+1));
		}
	}

	protected void readDataLen(String line) {
		// Counts the line's bytes in the platform default charset, without the line terminator
		// that readLine removed.
		long len = line.getBytes().length;
		tmpSize += len;
		readSize  += len;
		// When the buffer size is reached, reset the buffered byte count.
		if ((bufSize > 0) && (tmpSize >= bufSize)) {
			tmpSize = 0;
		}
	}

}
