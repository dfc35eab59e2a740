/*
 * Reads server error logs and web access logs from a node's log directory, then does one of two
 * things: it filters error lines into a text report, or it totals access lines into date (or
 * hour), client IP and URI statistics held in FileStorage objects. A run calls one logParse
 * overload first, which sets the date range and filters and prepares the outputs. Next,
 * paringErrorList or paringAccessList picks the files and sums their sizes. Last, errorLogParse or
 * accessLogParse reads each chosen file. The byte length of every line read feeds the progress
 * that invokeTask reports and the periodic statistics flushes, and close resets the lists and
 * counters and halts any loop still reading.
 */
package jeus.utility.loganalyzer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.tool.manager.WIOParameters;
import jeus.utility.loganalyzer.common.FileStorage;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.tree.DateFormatInfo;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

/**
 * All run state lives in fields, so an instance holds one analysis at a time, and the step order
 * matters: the paring methods compare file dates against logStartDate and logEndDate and use type,
 * all of which logParse sets.
 */
public class LogParse implements LogAnalyzeService {
	private String op;
	private String logLevel;
	private String logLocation;
	private String version;
	/**
	 * Single digit taken from logInfo[1] and handed to AnalysisCheck.checkMsgLevel for every error
	 * line.
	 */
	private int msgLevel = 0;
	private int nodeType = 0;
	/**
	 * Analysis granularity, one of the TreeNodeObject.ANA_* constants; it decides how dates are
	 * built from file names and from access log tokens.
	 */
	private int type = 0;
	private boolean option = false;
	private File writeFile = null;
	/**
	 * Separator used when joining every directory and file path built here.
	 */
	private String fs = WIOParameters.FS;
	private String jeushome = WIOParameters.JEUS_HOME;
	private String nodeName = null;
	private String logFile = null;
	private String logPath = null;
	private String writePath = null;
	private String prefixName = null;
	private String writeDir = null;
	private String startYear;
	
	private String startMonth;
	private String startDay;

	private String endYear;
	private String endMonth;
	private String endDay;
	/**
	 * Not a time in milliseconds: it holds the plain number formed by the date fields, e.g.
	 * "2024"+"01"+"15" gives 20240115, because new Date(x).getTime() returns x unchanged. File
	 * name dates and log dates are compared against it as numbers of the same shape.
	 */
	private long logStartDate;

	private long logEndDate;
	private SimpleDateFormat fileformat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Filter criteria passed to AnalysisCheck.checkData; an empty vector means every line in the
	 * date range is counted.
	 */
	private Vector filterData;

	/**
	 * Per-file date names (yyyyMMdd) for ANA_TIME, or the single log file name, stored at the same
	 * index as the matching path in fileList so accessLogAnalyze can look them up by file index.
	 */
	private Vector timeDBName;

	/**
	 * One FileStorage hour table per analysed file in ANA_TIME mode, appended in file order so
	 * index i matches fileList index i.
	 */
	private Vector timeStorage;

	private boolean servletCheck = false;
	private boolean accessOption = false;
	private String message = null;
	private FileStorage dateStorage = null;

	private FileStorage ipStorage = null;

	private FileStorage uriStorage = null;

	private String hostName = null;

	private String owner = null;
	/**
	 * True when a single named file is analysed instead of a directory scan; it is set for node
	 * names containing a dot after the first character, and for "userlog" in the error-log setup.
	 */
	private boolean validFlag = false;

	/**
	 * Sum of File.length() over the chosen files, used as the progress total.
	 */
	private long totalSize = 0;

	/**
	 * Bytes of line content read so far; line terminators are not counted, so this can finish
	 * below totalSize.
	 */
	private long readSize = 0;
	/**
	 * Bytes read since the last flush point; readDataLen resets it to 0 each time it reaches
	 * bufSize, and parsing flushes storage when it sees 0.
	 */
	private long tmpSize = 0;
	/**
	 * Paths chosen by the paring methods, read in index order by the LogParse methods.
	 */
	private Vector fileList = new Vector();

	// 1048576 byte(1Mbyte)
	private long bufSize = 1048576L;

	/**
	 * Every read loop checks this before each line, so close stops a run in progress after its
	 * current line.
	 */
	private boolean isContinue = true;

	/**
	 * False when the caller passed bufSize -1; then no FileStorage is flushed during or after the
	 * run.
	 */
	private boolean isfdbSave = true;
	private AnalysisStatus status;

	public LogParse() {
	}

	/**
	 *	Returns the machine name for report
	 *
	 *	@return	the machine name
	 */

	public String getMachineName() {
		return hostName;
	}
	/**
	 *	Returns report file for download
	 *
	 *	@return Returns String Object
	 */

	public String getPath() {
		return writePath;
	}
	/**
	 *	Returns AccessTimeReport, 
	 *  FileStorage that storaged AccessLogFile (after parsed)
	 *
	 *	@return Returns FileStorage Object
	 */

	public FileStorage getDateFS() {
		return dateStorage;
	}
	/**
	 *	Returns ClientIPReport, 
	 *  FileStorage that storaged AccessLogFile (after parsed)
	 *
	 *	@return Returns FileStorage Object
	 */

	public FileStorage getIPFS() {
		return ipStorage;
	}
	/**
	 *	Returns URIReport, 
	 *  FileStorage that storaged AccessLogFile (after parsed)
	 *
	 *	@return Returns FileStorage Object
	 */

	public FileStorage getURIFS() {
		return uriStorage;
	}
	/**
	 *	Returns TimeReport, 
	 *  FileStorage that storaged AccessLogFile (after parsed)
	 *
	 *	@return Returns FileStorage Vector Object
	 */

	public Vector getTimeFS() {
		return timeStorage;
	}

	/**
	 *	Returns Access Log File Name (Vector)
	 *
	 *	@return Returns String Vector Object
	 */

	public Vector getTimeDBNameList() {
		return timeDBName;
	}
	/**
	 *	Returns Report FileName for Remote Connection (not supported)
	 */

	public String getReportFileName() {
		return null;
	}
	/**
	 *	Returns Remote JEUS_HOME for Remote Connection (not supported)
	 */
	public String getRemoteJeusHome() {
		return null;
	}

	public boolean getOption() {
		return option;
	}

	public boolean getAccOption() {
		return accessOption;
	}
	/**
	 *	Returns File Separator for Remote Connection (not supported)
	 */
	public String getRemoteFileSeparator() {
		return null;
	}
	/**
	 *	Delete Report File in JEUS HOME
	 */
	public void deleteReportFile()  throws LogAnalyzerException {
		// Removes the error report built at writePath by errorLogParse.
		new File(writePath).delete();
	}

	public int getAccType() {
		return type;
	}

	public long getFileTotalSize() throws LogAnalyzerException {
		return totalSize;
	}

	public boolean isFileSave() {
		return isfdbSave;
	}

	/**
	 * 	After Worked Thread, This method must be called for clear members
	 */

	public void close() throws LogAnalyzerException {
		// Called after a run finishes; setting isContinue false here also ends any read loop still
		// active on another thread.
		if (fileList != null) fileList.clear();
		if (filterData != null) filterData.clear();
		if (timeDBName != null) timeDBName.clear();
		if (timeStorage != null) timeStorage.clear();
		status = null;
		isContinue = false;
		totalSize = 0;
		readSize = 0;
		tmpSize = 0;
		validFlag = false;
	}
	/**
	 * 	create and Initialize AnalysisStatus instance and status information
	 */

	public AnalysisStatus invokeTask() {
		// Keeps the flush interval no larger than the total input; for example, 300000 bytes of
		// logs with a 1048576-byte buffer gives a flush once all 300000 bytes are read.
		if (this.totalSize < this.bufSize) {
			bufSize = totalSize;
		}

		if ((status != null) && (status.isEnd())) {
			// Sizes are cast to int for AnalysisStatus, so totals above Integer.MAX_VALUE bytes
			// wrap.
			status.setSize((int) totalSize);
			status.setMsg("log file read end " + totalSize + "Byte.");
			status.setIsEnd(true);
			AnalysisStatus last = status;
			status = null;
			return last;
		} else if (status == null) {
			status = new AnalysisStatus((int) readSize, "log file read " + readSize + "Byte.", false);
		} else {
			status.setSize((int) readSize);
			status.setMsg("log file read " + readSize + "Byte.");
		}
		return status;
	}
	/**
	 * 	Error Log File Parser (prepares the report file and the analysis criteria)
	 */

	public void logParse(TreeNodeObject nodeObject, String[] logDate, String[] logInfo, long bufSize) throws LogAnalyzerException {
		this.nodeName = nodeObject.getRealName();

		// if bufSize is -1, Temporay table(DB) save is false
		if (bufSize == -1L) {
			this.isfdbSave = false;
		} else {
			this.bufSize = bufSize;
		}

		if (nodeObject.getName().equals("userlog")) {
			//user define serverlog directory 
			logPath = nodeObject.getLogPath();
		} else {
			String tmpDir = nodeObject.getLogPath();
			// A path that starts with a separator or contains a drive colon is used as is; any
			// other path is taken relative to JEUS_HOME.
			if (tmpDir.startsWith(fs) || tmpDir.startsWith("/") || tmpDir.startsWith("\\")
					|| tmpDir.indexOf(":") > 0) {
				logPath = tmpDir;
			} else {
				logPath = (jeushome + fs + tmpDir);
			}
		}
		this.logFile = nodeObject.getLogFile();
		this.nodeType = nodeObject.getType();
		this.hostName = nodeObject.getMachineName();
		String writeDir = null;
		String record = null;

		String fileStartDate = null;

		String fileEndDate = null;
		if ((this.logPath != null) && (this.logFile != null)) {
			File tmpFile = new File(logPath);
			if (!tmpFile.isDirectory()) {
				// Creates the log directory if it is missing, so a later listFiles on it yields an
				// empty array instead of null.
				tmpFile.mkdirs();
			}
			if (nodeType == 2001) {
				// if api node
				if (nodeObject.getName().lastIndexOf(".") > 0) {
					this.validFlag = true;
				}
				if (logFile.lastIndexOf(".") > 0) {
					// For these nodes the report name uses the log file name without its
					// extension, e.g. "server.log" gives report_server_<yyyyMMddHHmmss>.txt.
					this.prefixName = logFile.substring(0, logFile.lastIndexOf("."));
				} else {
					this.prefixName = logFile;
				}
				record = "report_" + prefixName + "_" + fileformat.format(Calendar.getInstance().getTime()) + ".txt";
			} else {
				record = "report_" + logFile + "_" + fileformat.format(Calendar.getInstance().getTime()) + ".txt";
			}
			// user log save directory 
			if (nodeObject.getName().equals("userlog")) {
				writeDir =
					jeushome
						+ fs
						+ "workspace"
						+ fs
						+ hostName
						+ fs
						+ "AnalysisReports"
						+ fs
						+ "userlog";
				this.validFlag = true;
			} else {
				writeDir =
					jeushome
						+ fs
						+ "workspace"
						+ fs
						+ hostName
						+ fs
						+ "AnalysisReports"
						+ fs
						+ "errorlog";
			}
			this.writeFile = new File(writeDir);
			if (!writeFile.isDirectory()) {
				writeFile.mkdirs();
			}
			// writePath stays null when logPath or logFile is null, and errorLogParse refuses to
			// run in that case.
			writePath = writeDir + fs + record;
		}
		this.startYear = logDate[0];
		this.startMonth = logDate[1];
		this.startDay = logDate[2];
		this.endYear = logDate[3];
		this.endMonth = logDate[4];
		this.endDay = logDate[5];
		this.op = logInfo[0];

		int k = 0;
		// The level digit is the first character after the first space, e.g. "Level 3" gives k = 6
		// and msgLevel 3. With no space, indexOf returns -1 and the first character is used.
		k = logInfo[1].indexOf(" ") + 1;

		this.msgLevel = Integer.parseInt(logInfo[1].substring(k, k + 1));
		this.logLevel = logInfo[2];
		this.logLocation = logInfo[3];
		if (logLocation.equals("2")) {
			// Location "2" makes both error engines read a fourth token and check it with
			// checkErrLevel.
			servletCheck = true;
		}
		this.version = logInfo[4];

		this.option = Boolean.valueOf(logInfo[5]).booleanValue();
		fileStartDate = startYear + startMonth + startDay;
		fileEndDate = endYear + endMonth + endDay;
		// The six date parts are joined into yyyyMMdd numbers, e.g. 2024/01/15 becomes 20240115,
		// which the engines compare against each line's date.
		logStartDate = (new Date(Long.parseLong(fileStartDate))).getTime();
		logEndDate = (new Date(Long.parseLong(fileEndDate))).getTime();
	}

	/**
	 * 	Access Log File Parser(analyze and create Temporary Table) 
	 */

	public void logParse(String[] logDate, int type, boolean op, Vector filter, String owner, long bufSize)
		throws LogAnalyzerException {
		this.type = type;
		this.accessOption = op;
		this.filterData = filter;
		this.owner = owner;
		if (bufSize == -1L) {

			// if bufSize is -1, Temporay table(DB) save is false
			this.isfdbSave = false;
		} else {
			this.bufSize = bufSize;
		}
		String fileStartDate = null;

		String fileEndDate = null;
		String baseDir = null;
		String timeRecord = null;
		String clientRecord = null;
		String resourceRecord = null;
		String fileName = null;
		this.startYear = logDate[0];
		this.startMonth = logDate[1];
		this.startDay = logDate[2];
		this.endYear = logDate[3];
		this.endMonth = logDate[4];
		this.endDay = logDate[5];
		baseDir = "workspace" + fs + owner + fs + "accesslog";
		// The compared range narrows with the granularity, e.g. year gives 2023..2024, month gives
		// 202301..202402, and day or time gives yyyyMMdd values.
		if (type == TreeNodeObject.ANA_YEAR) {
			fileStartDate = startYear;
			fileEndDate = endYear;
			fileName = "year";
		} else if (type == TreeNodeObject.ANA_MONTH) {
			fileStartDate = startYear + startMonth;
			fileEndDate = endYear + endMonth;
			fileName = "month";
		} else {
			fileStartDate = startYear + startMonth + startDay;
			fileEndDate = endYear + endMonth + endDay;
			fileName = "day";
		}
		writeDir = baseDir + fs + "date" + fs + fileName;
		if (type != TreeNodeObject.ANA_TIME) {
			timeRecord = fileName + "_" + fileformat.format(Calendar.getInstance().getTime());
			dateStorage = new FileStorage(writeDir, timeRecord);
		} else {
			timeStorage = new Vector();
		}
		writeDir = baseDir + fs + "clientIP";
		clientRecord = "clientIP_" + fileformat.format(Calendar.getInstance().getTime());
		ipStorage = new FileStorage(writeDir, clientRecord);
		writeDir = baseDir + fs + "requestURI";
		resourceRecord = "requestURI_" + fileformat.format(Calendar.getInstance().getTime());
		uriStorage = new FileStorage(writeDir, resourceRecord);
		logStartDate = (new Date(Long.parseLong(fileStartDate))).getTime();
		logEndDate = (new Date(Long.parseLong(fileEndDate))).getTime();
	}

	/**
	 * 	searching for Access Log Files
	 */

	public void paringAccessList(TreeNodeObject nodeObject) {
		String path = null;
		String childDate = null;
		logFile = nodeObject.getLogFile();
		hostName = nodeObject.getMachineName();
		String nodename = nodeObject.getName();
		String fileName = null;
		int k = 0;
		int offset = 0;
		timeDBName = new Vector();
		isContinue = true;
		long dateLong = 0;

		if (nodename.equals("userlog")) {
			//user define serverlog directory 
			logPath = nodeObject.getLogPath();
		} else {
			String tmpDir = nodeObject.getLogPath();
			if (tmpDir.startsWith(fs) || tmpDir.startsWith("/") || tmpDir.startsWith("\\")
					|| tmpDir.indexOf(":") > 0) {
				logPath = tmpDir;
			} else {
				logPath = jeushome + fs + tmpDir;
			}
		}
		if (nodename.lastIndexOf(".") > 0) {
			validFlag = true;
		}
		if (validFlag == true || nodename.equals("userlog")) {
			path = logPath + fs + logFile;
			timeDBName.add(k, logFile);
			// In single-file mode timeDBName gets the file name itself, which accessLogAnalyze
			// accepts as a match for every line's day.
			totalSize += (new File(path)).length();
			fileList.add(k, path);
		} else {
			File node = new File(logPath);
			File[] childs = node.listFiles();
			for (int i = 0; childs != null && i < childs.length; i++) {
				if (childs[i].isFile() == true) {
					fileName = childs[i].getName();
					if (fileName.endsWith(".log") == true
						&& fileName.length() >= 14
						&& fileName.startsWith(logFile) == true) {
						// The date is the 8 characters after the prefix and one separator
						// character, read as MMddyyyy: for "access_01152024.log" childDate is
						// "01152024", which gives 2024, 202401 or 20240115 depending on type.
						offset = logFile.length()+1;
						childDate = fileName.substring(offset, offset+8);
						try {
							if (type == TreeNodeObject.ANA_YEAR) {
								dateLong = Long.parseLong(childDate.substring(4, 8));
							} else if (type == TreeNodeObject.ANA_MONTH) {
								dateLong =
									Long.parseLong(
										childDate.substring(4, 8) + childDate.substring(0, 2));
							} else {
								dateLong =
									Long.parseLong(
										childDate.substring(4, 8)
											+ childDate.substring(0, 2)
											+ childDate.substring(2, 4));
							}
							if (dateLong >= logStartDate && dateLong <= logEndDate) {
								if (type == TreeNodeObject.ANA_TIME) {
									// Adds the day name at the same index k as the path below,
									// keeping timeDBName and fileList aligned for the hourly
									// lookup.
									timeDBName.add(
										k,
										childDate.substring(4, 8)
											+ childDate.substring(0, 2)
											+ childDate.substring(2, 4));
								}
								path = logPath + fs + fileName;
								totalSize += (new File(path)).length();
								fileList.add(k, path);
								k++;
							}
						} catch (NumberFormatException ne) {
						}
					}
				}
			}
		}
	}
	/**
	 * 	searching for Error Log Files
	 */

	public void paringErrorList(TreeNodeObject nodeObject) {
		String path = null;
		String childDate = null;
		logFile = nodeObject.getLogFile();
		String nodename = nodeObject.getName();
		String fileName = null;
		int k = 0, offset = 0;
		long dateLong = 0;
		isContinue = true;

		if (nodename.equals("userlog")) {
			//user define serverlog directory 
			logPath = nodeObject.getLogPath();
		} else {
			String tmpDir = nodeObject.getLogPath();
			if (tmpDir.startsWith(fs) || tmpDir.startsWith("/") || tmpDir.startsWith("\\")
					|| tmpDir.indexOf(":") > 0) {
				logPath = tmpDir;
			} else {
				logPath = jeushome + fs + tmpDir;
			}
		}

		if (nodename.lastIndexOf(".") > 0) {
			validFlag = true;
		}
		// argument Node is API (jeus.xxx.xxx) or userlog Node
		if (validFlag == true || nodename.equals("userlog")) {
			path = logPath + fs + logFile;
			totalSize += (new File(path)).length();
			fileList.add(k, path);
		} else {
			File node = new File(logPath);
			File[] childs = node.listFiles();
			for (int i = 0; childs != null && i < childs.length; i++) {
				if (childs[i].isFile() == true) {
					fileName = childs[i].getName();
					if (
						fileName.startsWith(logFile) == true
							&& fileName.endsWith(".log") == true 
							&& fileName.length() >= logFile.length() + 9) {
						offset = logFile.length()+1;
						childDate = fileName.substring(offset, offset + 8);
						try {
							dateLong =
								Long.parseLong(
									childDate.substring(4, 8)
										+ childDate.substring(0, 2)
										+ childDate.substring(2, 4));
							if (dateLong >= logStartDate && dateLong <= logEndDate) {
								path = logPath + fs + fileName;
								totalSize += (new File(path)).length();
								fileList.add(k, path);
								k++;
							}
						} catch (NumberFormatException ne) {
						}
					}
				}
			}
		}
	}

	/**
	 * 	start searching Access log and HTTPAccessLog files
	 */

	public void accessLogParse(TreeNodeObject nodeObject) throws LogAnalyzerException {
		String path = null;
		int lists = fileList.size();
		DateFormatInfo timeformat = nodeObject.getTimeFormat();
		for (int i = 0; i < lists; i++) {
			path = (String) fileList.elementAt(i);
			accessLogAnalyze(path, type, timeformat, i);
		}

		if (status != null) {
			status.setIsEnd(true);
		}
		return;
	}
	/**
	 * 	start searching Error log files
	 */

	public void errorLogParse(TreeNodeObject nodeObject) throws LogAnalyzerException {
		String path = null;

		BufferedWriter writer = null;
		if (writePath == null) {
			throw new LogAnalyzerException("don't exist jeus log file");
		}
		try {
			writer = new BufferedWriter(new FileWriter(writePath, true), 1024);
			writer.write(
				"=========================================================================================="
					+ "\n");
			writer.write("Node Name         : " + nodeName + "\n");
			writer.write("Log File Location : " + logPath + "\n");
			writer.write("Report File       : " + writePath + "\n");
			writer.write(
				"=========================================================================================="
					+ "\n");
			Enumeration enumeration = fileList.elements();
			while (enumeration.hasMoreElements()) {
				path = (String) enumeration.nextElement();
				if (this.version.startsWith("3")) {
					if (this.op.equals("AND")) {
						engineOldLogAnalyze(path, writer);
					} else {
						engineOldAnalyze(path, writer);
					}
				} else if (this.op.equals("AND")) {
					engineLogAnalyze(path, writer);
				} else {
					engineAnalyze(path, writer);
				}
			}
			writer.flush();
			writer.close();

			if (status != null) {
				status.setIsEnd(true);
			}

		} catch (Throwable e) {
			try {
				if (writer != null) writer.close();
			} catch (Exception ignore) {
			}
			if (status != null) {
				status.setIsEnd(true);
			}
			message = "fail to analyze jeus log file";
			if (e instanceof LogAnalyzerException) {
				throw (LogAnalyzerException) e;
			}

			throw new LogAnalyzerException(5500, message, e);
		}
	}

	//AND Engine of Error Log File Analyze

	public void engineLogAnalyze(String path, BufferedWriter writer) throws LogAnalyzerException {

		StringTokenizer messageLine;

		BufferedReader reader = null;

		boolean flag = false;

		boolean exceptionFlag = false;
		String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			while ((line = reader.readLine()) != null && isContinue == true) {
				this.readDataLen(line);
				// exceptionFlag is set whenever a line is written and cleared after a block is
				// copied. A block is copied up to its closing marker, and at end of file the
				// closing marker is written in place of the missing line.
				if (line.equals("<<__Exception__>>") == true && exceptionFlag == true) {
					writer.write(line + "\n");
					while (true) {
						if ((line = reader.readLine()) == null)
							line = "<<__!Exception__>>";
						if (line.equals("<<__!Exception__>>") != true) {
							writer.write(line + "\n");
						} else {
							writer.write(line + "\n");
							break;
						}
					}
					exceptionFlag = false;
				} else {
					messageLine = new StringTokenizer(line, " ");
					while (messageLine.hasMoreTokens()) {
						// The first token loses its first character before the date check; the
						// second token must contain "][" and carries the message level digit at
						// index 10.
						String tokenDate = messageLine.nextToken().substring(1);
						flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);
						if (flag == true) {
							if (messageLine.hasMoreTokens()) {
								String tokenTime = messageLine.nextToken();
								if (tokenTime.indexOf("][") > 0) {
									String tokenMsgLevel = tokenTime.substring(10, 11);
									flag = AnalysisCheck.checkMsgLevel(tokenMsgLevel, msgLevel);
									if (flag == true && messageLine.hasMoreTokens()) {
										String tokenLocation = messageLine.nextToken();
										
										flag = AnalysisCheck.checkLocation(tokenLocation, logLocation, servletCheck);

										if (flag == true && messageLine.hasMoreTokens()) {
											if (servletCheck) {
												String tokenErrLevel = messageLine.nextToken();
												flag = AnalysisCheck.checkErrLevel(tokenErrLevel, logLevel);
												if (flag) {
													writer.write(line + "\n");
													exceptionFlag = true;
												}
												break;
											} else {
												writer.write(line + "\n");
												exceptionFlag = true;
												break;
											}
										}
									}
								}
							}
						}
						// The token loop runs only once per line, because every path ends in a
						// break; it tests each field in sequence.
						break;
					}
				}
			}
		} catch (Throwable e) {
			message = "fail to parse error log";
			throw new LogAnalyzerException(5500, message, e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception ignore) {
			}
		}
	}

	//Normal (OR) Engine of Error Log File Analyze

	public void engineAnalyze(String path, BufferedWriter writer) throws LogAnalyzerException {
		StringTokenizer messageLine;
		BufferedReader reader = null;
		boolean flag = false;
		boolean exceptionFlag = false;
		String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));

			while ((line = reader.readLine()) != null && isContinue == true) {
				this.readDataLen(line);

				if (line.equals("<<__Exception__>>") == true && exceptionFlag == true) {
					writer.write(line + "\n");
					while (true) {
						if ((line = reader.readLine()) == null)
							line = "<<__!Exception__>>";
						if (line.equals("<<__!Exception__>>") != true) {
							writer.write(line + "\n");
						} else {
							writer.write(line + "\n");
							break;
						}
					}
					exceptionFlag = false;
				} else {
					messageLine = new StringTokenizer(line, " ");
					while (messageLine.hasMoreTokens()) {
						String tokenDate = messageLine.nextToken().substring(1);
						
						flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);
						// Each later check runs only when the earlier one failed; a true result
						// jumps to the write in the matching else branch.
						if (flag == false) {
							if (messageLine.hasMoreTokens()) {
								String tokenTime = messageLine.nextToken();

								if (tokenTime.indexOf("][") > 0) {
									String tokenMsgLevel = tokenTime.substring(10, 11);
									flag =
										AnalysisCheck.checkMsgLevel(tokenMsgLevel, msgLevel);

									if (flag == false) {
										if (messageLine.hasMoreTokens()) {
											String tokenLocation = messageLine.nextToken();
											
											flag =
												AnalysisCheck.checkLocation(
													tokenLocation,
													logLocation,
													servletCheck);
											if (flag == false) {
												if (messageLine.hasMoreTokens()) {
													if (servletCheck) {
														String tokenErrLevel = messageLine.nextToken();
														flag = AnalysisCheck.checkErrLevel(tokenErrLevel, logLevel);
														if (flag) {	
															writer.write(line + "\n");
															exceptionFlag = true;
														}
														break;
													} 
												}
											} else {
												writer.write(line + "\n");
												exceptionFlag = true;
												break;
											}
										}
									} else {
										writer.write(line + "\n");
										exceptionFlag = true;
										break;
									}
								}
							}
						} else {
							writer.write(line + "\n");
							exceptionFlag = true;
							break;
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			message = "fail to parse error log";
			throw new LogAnalyzerException(5500, message, e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Old Generation Error Logfile (JEUS Under Version 3.2) for AND analyze
	 */

	public void engineOldLogAnalyze(String path, BufferedWriter writer)
		throws LogAnalyzerException {

		StringTokenizer messageLine;

		BufferedReader reader = null;

		boolean flag = false;
		String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			while ((line = reader.readLine()) != null && isContinue == true) {
				this.readDataLen(line);
				messageLine = new StringTokenizer(line, " ");
				while (messageLine.hasMoreTokens()) {
					String tokenDate = messageLine.nextToken().substring(1);
					
					flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);
					if (flag == true) {
						if (messageLine.hasMoreTokens()) {
							messageLine.nextToken();
							
							if (messageLine.hasMoreTokens()) {
								String tokenLocation = messageLine.nextToken();
								// This clears the shared field, so later engine calls in the same
								// instance also skip the error-level check.
								servletCheck = false;
								flag =
									AnalysisCheck.checkLocation(
										tokenLocation,
										logLocation,
										servletCheck);
								if (flag == true) {
									writer.write(line + "\n");
								}
							}
						}
						break;
					}
					break;
				}
			}
		} catch (Throwable e) {
			message = "fail to parse error log(Jeus3.2 under version)";
			throw new LogAnalyzerException(5500, message, e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Old Generation Error Logfile (JEUS Under Version 3.2) for OR analyze
	 */

	public void engineOldAnalyze(String path, BufferedWriter writer)
		throws LogAnalyzerException {
		StringTokenizer messageLine;
		BufferedReader reader = null;
		boolean flag = false;
		String line = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));

			while ((line = reader.readLine()) != null && isContinue == true) {
				this.readDataLen(line);
				messageLine = new StringTokenizer(line, " ");
				while (messageLine.hasMoreTokens()) {
					String tokenDate = messageLine.nextToken().substring(1);
					flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);

					if (flag == false) {
						if (messageLine.hasMoreTokens()) {
							messageLine.nextToken();
							
							if (messageLine.hasMoreTokens()) {
								String tokenLocation = messageLine.nextToken();
								
								servletCheck = false;
								flag = AnalysisCheck.checkLocation(tokenLocation, logLocation, servletCheck);
								if (flag) {
									writer.write(line + "\n");
								}
							}
						}
						break;
					} else {
						writer.write(line + "\n");
						break;
					}
				}
			}
		} catch (Throwable e) {
			message = "fail to parse error log(Jeus3.2 under version)";
			throw new LogAnalyzerException(5500, message, e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception ignore) {
			}
		}
	}
	/**
	 * 	analyze JEUS access log and HTTP access log
	 */

	public synchronized void accessLogAnalyze(
		String path,
		int type,
		DateFormatInfo dateInfo,
		int dayLen)
		throws LogAnalyzerException {

		boolean flag = false;
		String line = null;
		String dayKey = null;
		String dayHourKey = null;
		
		BufferedReader reader = null;
		
		int idx = 0, len = 0;
		int idx1 = 0, len1 = 0;
		int idx2 = 0, len2 = 0;
		int idx3 = 0, len3 = 0;

		
		String timeRecord = null;
		String[] timeTitle = {
			"00:00:00-00:59:59",
			"01:00:00-01:59:59",
			"02:00:00-02:59:59",
			"03:00:00-03:59:59",
			"04:00:00-04:59:59",
			"05:00:00-05:59:59",
			"06:00:00-06:59:59",
			"07:00:00-07:59:59",
			"08:00:00-08:59:59",
			"09:00:00-09:59:59",
			"10:00:00-10:59:59",
			"11:00:00-11:59:59",
			"12:00:00-12:59:59",
			"13:00:00-13:59:59",
			"14:00:00-14:59:59",
			"15:00:00-15:59:59",
			"16:00:00-16:59:59",
			"17:00:00-17:59:59",
			"18:00:00-18:59:59",
			"19:00:00-19:59:59",
			"20:00:00-20:59:59",
			"21:00:00-21:59:59",
			"22:00:00-22:59:59",
			"23:00:00-23:59:59" };
		try {
			String tokenDate, tokenTime, tokenClient, tokenRequest, tokenCode;
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));

			// The DateFormatInfo offsets locate the year, month, day and hour inside the combined
			// date-and-time token built for each line.
			if (type == TreeNodeObject.ANA_TIME) {
				idx = dateInfo.getYearIdx();
				len = dateInfo.getYearLen();
				idx1 = dateInfo.getMonthIdx();
				len1 = dateInfo.getMonthLen();
				idx2 = dateInfo.getMdayIdx();
				len2 = dateInfo.getMdayLen();
				idx3 = dateInfo.getHourIdx();
				len3 = dateInfo.getHourLen();
				writeDir =
					"workspace"
						+ fs
						+ owner
						+ fs
						+ "accesslog"
						+ fs
						+ "date"
						+ fs
						+ "time";
				timeRecord =
					timeDBName.get(dayLen)
						+ "_time_"
						+ fileformat.format(Calendar.getInstance().getTime());
				dateStorage = new FileStorage(writeDir, timeRecord);
				// Every hour row is pre-stored with zero counts, so the hour report lists all 24
				// ranges even when some have no requests.
				for (int j = 0; j < timeTitle.length; j++) {
					dateStorage.store(timeTitle[j], 0, 0, 0);
				}
				// Appended in file order, so this storage sits at index dayLen for the
				// timeStorage.get(dayLen) calls below.
				timeStorage.add(dateStorage);
			} else if (type == TreeNodeObject.ANA_YEAR) {
				idx = dateInfo.getYearIdx();
				len = dateInfo.getYearLen();
			} else if (type == TreeNodeObject.ANA_MONTH) {
				idx = dateInfo.getYearIdx();
				len = dateInfo.getYearLen();
				idx1 = dateInfo.getMonthIdx();
				len1 = dateInfo.getMonthLen();
			} else {
				idx = dateInfo.getYearIdx();
				len = dateInfo.getYearLen();
				idx1 = dateInfo.getMonthIdx();
				len1 = dateInfo.getMonthLen();
				idx2 = dateInfo.getMdayIdx();
				len2 = dateInfo.getMdayLen();
			}

			while ((line = reader.readLine()) != null && isContinue == true) {
				String[] parseResult = parseLine(line);
				if (parseResult == null) {
					continue;
				}
			
				tokenDate = parseResult[0];
				tokenTime = parseResult[1];
				// parseLine keeps the space before the time token, so token is the date minus its
				// first character, then a space, then the time minus its last character; the
				// DateFormatInfo offsets index into this string.
				String dayTime = tokenTime.substring(0, tokenTime.length() - 1);
				String token = tokenDate.substring(1) + dayTime;
				if (type == TreeNodeObject.ANA_YEAR) {
					dayKey = token.substring(idx, idx + len);
				} else if (type == TreeNodeObject.ANA_MONTH){
					dayKey = token.substring(idx, idx + len) + token.substring(idx1, idx1 + len1);
				} else if (type == TreeNodeObject.ANA_DAY) {
					dayKey = (token.substring(idx, idx + len))
						+ (token.substring(idx1, idx1 + len1))
						+ (token.substring(idx2, idx2 + len2));
				} else {
					dayKey = (token.substring(idx, idx + len))
						+ (token.substring(idx1, idx1 + len1))
						+ (token.substring(idx2, idx2 + len2));
					dayHourKey = (token.substring(idx3, idx3 + len3));
				}
				// dayKey has the same digit shape as logStartDate for the chosen granularity, e.g.
				// 20240115 for day and time runs.
				flag = AnalysisCheck.checkAccDate(dayKey, logStartDate, logEndDate);
				if (flag == true) {
					tokenClient = parseResult[2];
					tokenRequest = parseResult[4];
					tokenCode = parseResult[5];
					// tokenTime is reused from here for the response time, the last token of the
					// line.
					tokenTime = parseResult[6];
					if (filterData.size() > 0) {
						flag =
							AnalysisCheck.checkData(
								filterData,
								tokenClient,
								tokenRequest,
								tokenCode);
						if (flag == true) {
							if (type == TreeNodeObject.ANA_TIME) {
								// Only requests from the file's own day enter its hour table,
								// unless the file was chosen by name; the IP and URI counts below
								// still take every line in range.
								if (dayKey.equals(timeDBName.get(dayLen))
									|| logFile.equals(timeDBName.get(dayLen))) {
									String hourKey = getHourKey(dayHourKey, timeTitle);
									parsing(
										(FileStorage) timeStorage.get(dayLen),
										hourKey,
										tokenRequest,
										tokenCode,
										tokenTime,
										AccessLogPanel.TIME_PANEL);
								}
							} else {
								parsing(
									dateStorage,
									dayKey,
									tokenRequest,
									tokenCode,
									tokenTime,
									AccessLogPanel.DATE_PANEL);
							}
							parsing(
								ipStorage,
								tokenClient,
								tokenRequest,
								tokenCode,
								tokenTime,
								AccessLogPanel.IP_PANEL);
							parsing(
								uriStorage,
								tokenRequest,
								tokenRequest,
								tokenCode,
								tokenTime,
								AccessLogPanel.URI_PANEL);
						}
					} else {
						if (type == TreeNodeObject.ANA_TIME) {
							if (dayKey.equals(timeDBName.get(dayLen))
								|| logFile.equals(timeDBName.get(dayLen))) {
								String hourKey = getHourKey(dayHourKey, timeTitle);
								parsing((FileStorage) timeStorage.get(dayLen),
									hourKey,
									tokenRequest,
									tokenCode,
									tokenTime,
									AccessLogPanel.TIME_PANEL);
							}
						} else {
							parsing(
								dateStorage,
								dayKey,
								tokenRequest,
								tokenCode,
								tokenTime,
								AccessLogPanel.DATE_PANEL);
						}
						parsing(
							ipStorage,
							tokenClient,
							tokenRequest,
							tokenCode,
							tokenTime,
							AccessLogPanel.IP_PANEL);
						parsing(
							uriStorage,
							tokenRequest,
							tokenRequest,
							tokenCode,
							tokenTime,
							AccessLogPanel.URI_PANEL);
					}
				}
			}
			// Hourly runs flush every per-file hour table, and other runs flush the single date
			// storage.
			if (isfdbSave == true) { // store the cached statistics
				if (timeStorage != null && timeStorage.size() > 0) {
					Enumeration enumeration = timeStorage.elements();
					while (enumeration.hasMoreElements()) {
						FileStorage storage = (FileStorage) enumeration.nextElement();
						storage.flush();
					}
				} else {
					dateStorage.flush();
				}
				ipStorage.flush();
				uriStorage.flush();
			}

		} catch (Throwable t) {
			if (status != null) {
				status.setIsEnd(true);
			}
			if (t instanceof LogAnalyzerException) {
				throw (LogAnalyzerException) t;
			} else {
				throw new LogAnalyzerException(5500, "fail to analyze access log ", t);
			}

		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Maps an hour string to its range label, e.g. "09" gives "09:00:00-09:59:59". Hour 24 maps to
	 * the first range, any other value gives null, and non-numeric text throws
	 * NumberFormatException.
	 */
	private String getHourKey(String tokenHour, String[] timeList) {
		String timeKey = null;
		int hour = (int) Long.parseLong(tokenHour);
		switch (hour) {
			case 0 :
				timeKey = timeList[0];
				break;
			case 1 :
				timeKey = timeList[1];
				break;
			case 2 :
				timeKey = timeList[2];
				break;
			case 3 :
				timeKey = timeList[3];
				break;
			case 4 :
				timeKey = timeList[4];
				break;
			case 5 :
				timeKey = timeList[5];
				break;
			case 6 :
				timeKey = timeList[6];
				break;
			case 7 :
				timeKey = timeList[7];
				break;
			case 8 :
				timeKey = timeList[8];
				break;
			case 9 :
				timeKey = timeList[9];
				break;
			case 10 :
				timeKey = timeList[10];
				break;
			case 11 :
				timeKey = timeList[11];
				break;
			case 12 :
				timeKey = timeList[12];
				break;
			case 13 :
				timeKey = timeList[13];
				break;
			case 14 :
				timeKey = timeList[14];
				break;
			case 15 :
				timeKey = timeList[15];
				break;
			case 16 :
				timeKey = timeList[16];
				break;
			case 17 :
				timeKey = timeList[17];
				break;
			case 18 :
				timeKey = timeList[18];
				break;
			case 19 :
				timeKey = timeList[19];
				break;
			case 20 :
				timeKey = timeList[20];
				break;
			case 21 :
				timeKey = timeList[21];
				break;
			case 22 :
				timeKey = timeList[22];
				break;
			case 23 :
				timeKey = timeList[23];
				break;
			case 24 :
				timeKey = timeList[0];
				break;
			default :
				break;
		}
		return timeKey;
	}

	/**
	 * Adds one request to the entry for key: a status other than "200" counts as an error (so 304
	 * does too), and a time such as "125ms" adds 125, while a token without "ms" adds 0.
	 */
	private void parsing(FileStorage statObj, String key, String uri, String tokenCode, String tokenTime, int mode)
		throws LogAnalyzerException {
		long avgTime = 0;
		long error = 0;
		if (tokenCode.equals("200") != true) {
			error += 1;
		}
		if (tokenTime.indexOf("ms") > 0) {
			avgTime = Integer.parseInt(tokenTime.substring(0, tokenTime.indexOf("ms")));
		}
		try {
			// tmpSize is 0 just after readDataLen crossed bufSize, so the storage is flushed about
			// once per bufSize bytes read. Every parsing call on that same line flushes its own
			// storage.
			if (tmpSize == 0 && isfdbSave == true) { 
				//Store cached data to database for Restoration
				statObj.flush();
			}

			if (statObj.checkKey(key)) {
				statObj.update(key, error, avgTime);
			} else {
				// A new key is stored with 1 and the error and time values of this request;
				// existing keys are updated.
				statObj.store(key, 1, error, avgTime);
			}

		} catch (LogAnalyzerException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Counts the line's bytes in the platform default charset toward progress and toward the next
	 * flush point.
	 */
	private void readDataLen(String line) {
		long len = line.getBytes().length;
		tmpSize += len;
		readSize += len;
		if (tmpSize >= bufSize) {
			tmpSize = 0;
		}
	}

	// Splits an access log line into date, time, client, request URI (without query), status code and response time
	private String[] parseLine(String line) {

		String[] result = new String[7];
		readDataLen(line);

		int pos1 = 0;
		int pos2 = line.indexOf(" ");
		if (pos1 >= pos2) {
			return null;
		}
		
		result[0] = line.substring(pos1, pos2);

		pos1 = line.indexOf(" ", pos2 + 1);
		if (pos2 >= pos1) {
			return null;
		}
		// The slice starts at the space itself, so result[1] keeps a leading space.
		result[1] = line.substring(pos2, pos1);

		pos2 = line.indexOf(" ", pos1 + 1);
		if (pos1 >= pos2) {
			return null;
		}
		
		result[2] = line.substring(pos1 + 1, pos2);

		int urlstart =  pos2 + 2;
		
		pos1 = line.lastIndexOf(" ");
		pos1 += 1;
		if (pos1 >= line.length()) {
			return null;
		}
		
		result[6] = line.substring(pos1);

		// pos3 starts the second-to-last token (the status code), while pos2 lands on pos1, the
		// start of the last token.
		int pos3 = line.lastIndexOf(" ", pos1 - 2);
		pos3 += 1;
		pos2 = line.lastIndexOf(" ", pos1 - 1);
		pos2 += 1;
		
		result[5] =  line.substring(pos3, pos1 - 1);

		int urlend = pos2;

		// The URI starts at the fifth space-separated token, found by searching from the second
		// character of the fourth.
		urlstart = line.indexOf(" ", urlstart);
			urlstart += 1;
			// The URI ends six characters before the last token; with a three-digit status between
			// single spaces, that drops the space, the code, the next space and one more
			// character.
			urlend -= 6;
			if (urlstart >= urlend) {
				return null;
			}
			// skip ? parameter
			String uriquery = line.substring(urlstart, urlend);
			int query = uriquery.indexOf("?");
			if (query < 0) {
				result[4]= uriquery;
			} else {
				result[4] = uriquery.substring(0, query);
			}
		
		return result;
	}
}
