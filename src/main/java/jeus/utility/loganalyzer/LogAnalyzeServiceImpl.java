/*
 * Implements a remotely exported analyzer that filters engine error logs into a text report and
 * totals access-log hits into per-date, per-hour, per-client and per-URI FileStorage tables. A
 * caller exports it, calls one of the logParse overloads to fix the date range and criteria, then
 * calls paringErrorList or paringAccessList to collect matching files into fileList and sum their
 * sizes, then errorLogParse or accessLogParse to read them. While reading, readDataLen advances
 * the byte counters that invokeTask reports as progress. A close call makes running read loops
 * stop at their next line and clears the collected files, counters and status.
 */
package jeus.utility.loganalyzer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.util.JeusProperties;
import jeus.utility.loganalyzer.common.FileStorage;
import jeus.utility.loganalyzer.common.LogAnalyzerException;
import jeus.utility.loganalyzer.tree.DateFormatInfo;
import jeus.utility.loganalyzer.tree.TreeNodeObject;

public class LogAnalyzeServiceImpl implements LogAnalyzeService {
	/**
	 * Combining mode for error-log filters: "AND" selects the engines that need every filter to
	 * pass; any other value selects the ones that accept a line when any filter passes.
	 */
	private String op;
	private String logLevel;
	private String logLocation;
	private String version;
	/**
	 * Message level digit taken from the second logInfo entry and compared with the level
	 * character found inside each line's time token.
	 */
	private int msgLevel = 0;
	private int nodeType = 0;
	/**
	 * Access-log granularity, one of the TreeNodeObject ANA_ constants; it decides how many date
	 * digits form the keys and the range bounds.
	 */
	private int type = 0;
	private boolean option = false;
	private File writeFile = null;
	private String fs = System.getProperty("file.separator");
	private String jeushome = JeusProperties.JEUS_HOME;
	private String nodeName = null;
	private String logFile = null;
	private String logPath = null;
	private String record = null;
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
	 * Inclusive range bounds built by concatenating the date strings and parsing them as a long,
	 * so they are yyyy, yyyyMM or yyyyMMdd digits compared numerically, not epoch milliseconds;
	 * wrapping the number in Date and calling getTime returns the same number.
	 */
	private long logStartDate;
	private long logEndDate;
	private SimpleDateFormat fileformat = new SimpleDateFormat("yyyyMMddHHmmss");
	private Vector filterData;
	/**
	 * For ANA_TIME this holds one yyyyMMdd day name per collected file, at the same index as
	 * fileList, or the log file name when a single file is analyzed.
	 */
	private Vector timeDBName;
	/**
	 * One hourly FileStorage per file in ANA_TIME runs, at the same index as the file in fileList.
	 */
	private Vector timeStorage;
	/**
	 * True for node type 2001; passed to checkLocation and, in the engines, makes the error-level
	 * token a further filter.
	 */
	private boolean servletCheck = false;
	private boolean accessOption = false;
	private String message = null;
	private FileStorage dateStorage = null;
	private FileStorage ipStorage = null;
	private FileStorage uriStorage = null;
	private String hostName = null;
	private String owner = null;

	/**
	 * Set when the node name has a dot after its first character; then the one named file is
	 * analyzed instead of a directory scan. Only close resets it, so it stays set across later
	 * calls.
	 */
	private boolean validFlag = false;
	/**
	 * Sum of the lengths of all collected files; grows with each paring call until close.
	 */
	private long totalSize = 0;
	/**
	 * Bytes of line text read so far, counted without line terminators, so at the end it is below
	 * totalSize.
	 */
	private long readSize = 0;
	/**
	 * Bytes since the last reset; dropping back to 0 on reaching bufSize makes the next parsing
	 * calls flush their tables.
	 */
	private long tmpSize = 0;
	/**
	 * Paths collected by the paring methods, read in this order by the parse methods.
	 */
	private Vector fileList = new Vector();
	/**
	 * Flush threshold in bytes, 1048576 by default; overridden by the system property, by a
	 * logParse argument other than -1, and lowered to totalSize by invokeTask.
	 */
	private long bufSize = 1024*1024L;
	/**
	 * Read loops stop at the next line once this is false; close clears it and each paring call
	 * sets it again.
	 */
	private boolean isContinue = true;
	/**
	 * False when a logParse overload receives bufSize -1; then no table is flushed, neither at the
	 * threshold nor at the end of a file.
	 */
	private boolean isfdbSave = true;
	/**
	 * Progress object created on the first invokeTask poll; the parse methods mark it ended only
	 * when it exists.
	 */
	private AnalysisStatus status = null;

	/**
	 * Long.valueOf throws NumberFormatException when the property is not a number, which aborts
	 * construction.
	 */
	public LogAnalyzeServiceImpl() throws LogAnalyzerException {
		String tmpBuf = System.getProperty("jeus.loganalyzer.bufsize");
		if (tmpBuf != null) {
			bufSize = Long.valueOf(tmpBuf.trim()).longValue();
		}
	}
	
	public String getMachineName() throws RemoteException {
		return hostName;
	}

	public String getPath() throws RemoteException {
		return writePath;
	}
	
	public FileStorage getDateFS() throws RemoteException {
		return dateStorage;
	}
	
	public FileStorage getIPFS() throws RemoteException {
		return ipStorage;
	}

	public FileStorage getURIFS() throws RemoteException {
		return uriStorage;
	}

	/**
	 * Hourly tables of an ANA_TIME run, index-aligned with the names from getTimeDBNameList.
	 */
	public Vector getTimeFS() throws RemoteException {
		return timeStorage;
	}

	public Vector getTimeDBNameList() throws RemoteException {
		return timeDBName;
	}
	
	/**
	 * Bare report file name; getPath returns the full path under the errorlog directory.
	 */
	public String getReportFileName() throws RemoteException {
		return record;
	}

	public String getRemoteJeusHome() throws RemoteException {
		return jeushome;
	}

	public boolean getOption() throws RemoteException {
		return option;
	}
	
	public boolean getAccOption() throws RemoteException {
		return accessOption;
	}
		
	/**
	 * Depends on writePath from the error-log logParse; File rejects a null path with
	 * NullPointerException, and the delete result is ignored.
	 */
	public void deleteReportFile() throws LogAnalyzerException {
		new File(writePath).delete();
	}
	
	public String getRemoteFileSeparator() throws RemoteException {
		return fs;
	}
	
	public int getAccType() throws RemoteException {
		return type;
	}

	public long getFileTotalSize() throws RemoteException {
		return totalSize;	
	}
	
	public boolean isFileSave() throws RemoteException {
		return isfdbSave;
	}

	/**
	 * writePath, the date, client and URI tables and bufSize keep their values; only the lists,
	 * counters, flags and status are reset.
	 */
	public void close() throws RemoteException {
		if (fileList != null) { fileList.clear(); }
		if (filterData != null ) { filterData.clear(); }
		if (timeDBName != null ) { timeDBName.clear(); }
		if (timeStorage != null ) { timeStorage.clear(); }
		status = null;
		isContinue = false;
		totalSize = 0;
		readSize = 0;
		tmpSize = 0;
		validFlag = false;
	}

	/**
	 * Polled for progress. The first call creates the status from readSize and later calls refresh
	 * it; once a parse method has marked it ended, one call reports totalSize, drops the status
	 * and returns the ended object, and the next call starts a new one. Sizes are narrowed to int.
	 * bufSize is lowered to totalSize when the input is smaller.
	 */
	public AnalysisStatus invokeTask() {
		if (totalSize < bufSize ) { bufSize = totalSize; }		
		if (status != null && status.isEnd()) {
			status.setSize((int)totalSize);
			status.setMsg("log file read end "+totalSize+"Byte.");
			status.setIsEnd(true);
			AnalysisStatus last = status;
			status = null;
			return last;
		} else if (status == null) {
			status = new AnalysisStatus((int)readSize, "log file read "+readSize+"Byte.", false);
		} else { 
			status.setSize((int)readSize);
			status.setMsg("log file read "+readSize+"Byte.");
		}
        return status;
    }

	/**
	 * Exports on an anonymous port chosen by the RMI runtime and rebinds under exportName plus
	 * "_Analyzer", replacing any earlier binding. Any Throwable becomes LogAnalyzerException 5500;
	 * if InitialContext construction fails, ctx is null and the NullPointerException from close is
	 * swallowed by the ignore block.
	 */
	public void export(String exportName)
	        throws LogAnalyzerException {
		InitialContext ctx = null;

		try {
			UnicastRemoteObject.exportObject(this, 0);
			ctx = new InitialContext();
			ctx.rebind(exportName + "_Analyzer", this);
		} catch (Throwable ex) {
			throw new LogAnalyzerException(
					5500,
					"export() invoke fail", ex);
		} finally {
			try {
				ctx.close();
			} catch (Exception ignore) {
			}
		}
	}
	
	/**
	 * Unexports without force, so unexportObject returns false rather than unexporting while calls
	 * are in progress, then removes the same "_Analyzer" name that export bound.
	 */
	public void unexport(String unexportName) throws LogAnalyzerException {
    	InitialContext ctx = null;
    	
    	try {
			UnicastRemoteObject.unexportObject(this, false);
			ctx = new InitialContext();
			ctx.unbind(unexportName + "_Analyzer");
    	} catch (Throwable ex) {
        	throw new LogAnalyzerException(
				 5500, "unexport() invoke fail", ex);
		} finally {
			try {
				ctx.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Prepares an error-log run: resolves the log directory, checks the machine name, names the
	 * report and fixes the date range and filters. logDate holds start year, month and day, then
	 * end year, month and day; logInfo holds op, a string whose character after its first space is
	 * the message level, log level, location, version and option.
	 */
	public void logParse(TreeNodeObject nodeObject, String[] logDate, String[] logInfo, long bufSize) throws LogAnalyzerException {
		nodeName = nodeObject.getRealName();
		if (bufSize == -1) { isfdbSave = false; } else { this.bufSize = bufSize; }		
		String tmpDir = nodeObject.getLogPath();
		// Taken as absolute when it starts with a separator or has a colon after its first
		// character, as a drive letter does; otherwise it is resolved below JEUS_HOME.
		if (tmpDir.startsWith(fs) || tmpDir.startsWith("/") || tmpDir.startsWith("\\") || tmpDir.indexOf(":") > 0 ) {
			logPath = tmpDir;
		} else {
			logPath = jeushome + fs + tmpDir;
		}
		
		logFile = nodeObject.getLogFile();
		nodeType = nodeObject.getType();
		hostName = nodeObject.getMachineName();
		// The machine name becomes a directory in the report path, so a name with a separator, or
		// "..", is rejected; null passes the check.
		if (!isPathSegment(hostName)) { throw new LogAnalyzerException("invalid machine name : " + hostName); }
		
		String writeDir = null;
		String fileStartDate = null; 
		String fileEndDate = null;
			
		if (logPath != null && logFile != null) {
			File tmpFile = new File(logPath);
			if (!tmpFile.isDirectory()) { tmpFile.mkdirs(); }
			// Node type 2001 strips the extension for the report name and turns on servlet checks;
			// logFile "access.log" gives "report_access_" plus a 14-digit yyyyMMddHHmmss timestamp
			// and ".txt".
			if (nodeType == 2001) {
				if (nodeObject.getName().lastIndexOf(".") > 0 ) { validFlag  = true; }
				if (logFile.indexOf(".") > 0) {
					prefixName = logFile.substring(0,logFile.lastIndexOf("."));
				} else {
					prefixName = logFile;
				}
				record = "report_" + prefixName + "_" + fileformat.format(Calendar.getInstance().getTime()) +".txt";
				servletCheck = true;
			} else {
				record = "report_" + logFile + "_" + fileformat.format(Calendar.getInstance().getTime()) +".txt";
			}
			
		     // writeDir here is a local that hides the field of the same name. writePath stays
		     // null when logFile is null, and errorLogParse rejects that.
		     writeDir = jeushome + fs + "workspace" + fs + hostName + fs + "AnalysisReports" + fs + "errorlog";
		     writeFile = new File(writeDir);
		     if ( !writeFile.isDirectory() ) { writeFile.mkdirs(); }
	         writePath = writeDir + fs + record;
		} 
	
		startYear = logDate[0];
		startMonth = logDate[1];
		startDay = logDate[2];
		endYear = logDate[3];
		endMonth = logDate[4];
		endDay = logDate[5];

		op = logInfo[0];
		// With logInfo[1] "level 3" the first space is at 5, versionIdx is 6 and msgLevel is 3;
		// with no space, indexOf gives -1 and the first character is used.
		int versionIdx = logInfo[1].indexOf(" ")+1;
		msgLevel = Integer.parseInt(logInfo[1].substring(versionIdx, versionIdx+1));
		logLevel = logInfo[2];
		logLocation = logInfo[3];
		version = logInfo[4];
		// Boolean.valueOf yields true only for "true", ignoring case.
		option = Boolean.valueOf(logInfo[5]).booleanValue();

		fileStartDate = startYear + startMonth + startDay;				
		fileEndDate = endYear + endMonth + endDay;
		logStartDate = new Date(Long.parseLong(fileStartDate)).getTime();
		logEndDate = new Date(Long.parseLong(fileEndDate)).getTime();		
	}
	
	/**
	 * Prepares an access-log run: stores granularity, filters and owner, and opens the client and
	 * URI tables, plus a date table except for ANA_TIME, each named with a prefix and a
	 * yyyyMMddHHmmss timestamp. The owner names a directory under workspace, so it gets the same
	 * path check as the machine name.
	 */
	public void logParse(String[] logDate, int type, boolean op, Vector filter, String owner, long bufSize) throws LogAnalyzerException {
		this.type = type;
		accessOption = op;
		filterData = filter;
		if (!isPathSegment(owner)) { throw new LogAnalyzerException("invalid owner name : " + owner); }
		this.owner = owner;
		if (bufSize == -1) { isfdbSave = false; } else { this.bufSize = bufSize; }		
		
		String fileStartDate = null;
		String fileEndDate = null;
		String baseDir = null;
		String timeRecord = null;
		String clientRecord = null;
		String resourceRecord = null;
		String fileName = null;

		startYear = logDate[0];
		startMonth = logDate[1];
		startDay = logDate[2];
		endYear = logDate[3];
		endMonth = logDate[4];
		endDay = logDate[5];
		     
		baseDir = "workspace" + fs + owner + fs + "accesslog";
		// ANA_YEAR and ANA_MONTH shorten the range to yyyy and yyyyMM; every other type, ANA_TIME
		// included, uses yyyyMMdd and the "day" directory.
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
		// ANA_TIME tables are made per file in accessLogAnalyze, which needs timeStorage to exist
		// and start empty here so table indexes match file indexes.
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

		logStartDate = new Date(Long.parseLong(fileStartDate)).getTime();
		logEndDate = new Date(Long.parseLong(fileEndDate)).getTime();
	}
	
	/**
	 * Collects access-log files for the range into fileList and adds their lengths to totalSize.
	 * Neither is reset here, so repeated calls accumulate until close. Scanned files are taken in
	 * the order listFiles returns them.
	 */
	public void paringAccessList(TreeNodeObject nodeObject) throws RemoteException {
		String childDate = null;
		String fileName = null;
		String path = null;
		String nodename = nodeObject.getName();
		nodeName = nodeObject.getRealName();
		hostName = nodeObject.getMachineName();
		String tmpDir = nodeObject.getLogPath();
		int k = 0;
		int offset = 0;
		timeDBName = new Vector();
		isContinue = true;

		if (tmpDir.startsWith(fs) || tmpDir.startsWith("/") || tmpDir.startsWith("\\") || tmpDir.indexOf(":") > 0) {
			logPath = tmpDir;
		} else {
			logPath = jeushome + fs + tmpDir;
		}
		logFile = nodeObject.getLogFile();
		if (nodename.lastIndexOf(".") > 0 ) { validFlag  = true; }
					
		if (validFlag) {
			path = logPath + fs + logFile;
			// In single-file mode the recorded name is the log file itself, which accessLogAnalyze
			// accepts as matching every line's day.
			timeDBName.add(k, logFile);
			totalSize+=new File(path).length();
			fileList.add(k, path);			
		} else {	
			File node = new File(logPath);
			long dateLong = 0;
			File[] childs = node.listFiles();
			for(int i=0; childs != null && i<childs.length; i++) {
			  if(childs[i].isFile()) {
				fileName = childs[i].getName();
				// A rotated name is logFile, one separator character, eight date characters laid
				// out MMddyyyy, then more text ending in ".log". The date is reordered to yyyy,
				// yyyyMM or yyyyMMdd to match the bounds, and a non-numeric date part is skipped
				// through the NumberFormatException catch.
				if(fileName.endsWith(".log") && fileName.length() >= 14 && fileName.startsWith(logFile)) {
					offset = logFile.length()+1;
					childDate = fileName.substring(offset, offset+8);
					try {
						if (type == TreeNodeObject.ANA_YEAR) {
							dateLong = Long.parseLong(childDate.substring(4,8));	
						} else if (type == TreeNodeObject.ANA_MONTH) {
							dateLong = Long.parseLong(childDate.substring(4,8)+childDate.substring(0,2));
						} else {
							dateLong = Long.parseLong(childDate.substring(4,8)+childDate.substring(0,2)+childDate.substring(2,4));
						}
						if (dateLong >= logStartDate && dateLong <= logEndDate) {
							// Only ANA_TIME records the day name, at the same index k as the path,
							// which keeps timeDBName and fileList aligned.
							if (type == TreeNodeObject.ANA_TIME) { timeDBName.add(k, childDate.substring(4,8)+childDate.substring(0,2)+childDate.substring(2,4)); }				
							path = logPath+fs+fileName;
							totalSize+=new File(path).length();
							fileList.add(k, path);
							k++;
						}
					} catch (NumberFormatException e) {
					}	
				}
			  }
			}
		}		
	}
	
	/**
	 * Collects error-log files with the same naming rule and a yyyyMMdd range test, without
	 * recording day names; fileList and totalSize accumulate as in paringAccessList. The length
	 * check ensures the eight date characters after logFile and its separator exist.
	 */
	public void paringErrorList(TreeNodeObject nodeObject) throws RemoteException {
		String path = null;
		String childDate = null;
		logFile = nodeObject.getLogFile();
		String nodename = nodeObject.getName();
		String fileName = null;
		int k = 0;
		int offset = 0;
		long dateLong = 0;
		isContinue = true;
		
		String tmpDir = nodeObject.getLogPath();
		if (tmpDir.startsWith(fs) || tmpDir.startsWith("/") || tmpDir.startsWith("\\") ||  tmpDir.indexOf(":") > 0 ) {
			logPath = tmpDir;
		} else {
			logPath = jeushome + fs + tmpDir;
		}
					
		if (nodename.lastIndexOf(".") > 0 ) { validFlag  = true; }
	
		if (validFlag) {
			path = logPath + fs + logFile;
			totalSize+=new File(path).length();
			fileList.add(k, path);
		} else {
			File node = new File(logPath);
			File[] childs = node.listFiles();
			for(int i=0; childs != null && i < childs.length; i++) {
				if ( childs[i].isFile()) {
					fileName = childs[i].getName();
					if ((fileName.startsWith(logFile)) && fileName.endsWith(".log") && fileName.length() >= logFile.length() + 9) {
							offset = logFile.length()+1;	
							childDate = fileName.substring(offset, offset+8);
							try {
								dateLong = Long.parseLong(childDate.substring(4,8)+childDate.substring(0,2)+childDate.substring(2,4));
								if (dateLong >= logStartDate && dateLong <= logEndDate) {				
									path = logPath+fs+fileName;
									totalSize+=new File(path).length();
									fileList.add(k, path);
									k++;
								}
							} catch ( NumberFormatException e) {
							}
					}
				}
			}		
		}
	}

	/**
	 * Analyzes each collected file in order, passing its index so accessLogAnalyze finds that
	 * file's day name and hourly table.
	 */
	public void accessLogParse(TreeNodeObject nodeObject) throws LogAnalyzerException {		
		String path = null;
		int lists = fileList.size();
		DateFormatInfo timeformat = nodeObject.getTimeFormat();
        for (int i = 0; i<lists; i++) {
			path = (String)fileList.elementAt(i);
			accessLogAnalyze(path, type, timeformat, i);
		}
		if ( status != null ) {
			status.setIsEnd(true);
		}		
	}

	/**
	 * Appends a header and the matching lines of every collected file to the report. A version
	 * starting with "3" selects the older line layout. Any failure, including one an engine
	 * already wrapped, closes the writer, ends the status and is wrapped again as
	 * LogAnalyzerException 5500.
	 */
	public void errorLogParse(TreeNodeObject nodeObject) throws LogAnalyzerException { 	
		String path = null;
		BufferedWriter writer = null;

		if (writePath == null) { throw new LogAnalyzerException("don't exist jeus log file"); }
	
		try {
			// Append mode, so a second run with the same writePath adds to the existing file.
			writer = new BufferedWriter(new FileWriter(writePath, true), 1024);
			writer.write("==========================================================================================\n");
			writer.write("Node Name         : "+ nodeName +"\n");
			writer.write("Log File Location : "+ logPath +"\n");
			writer.write("Report File       : "+ writePath +"\n");
			writer.write("==========================================================================================\n");
			Enumeration enumeration = fileList.elements();
			while(enumeration.hasMoreElements()) {
				path = (String)enumeration.nextElement();
				if (version.startsWith("3")) {
					if (op.equals("AND")) {
						engineOldLogAnalyze (path, writer);
					} else {
						engineOldAnalyze (path, writer);
					}
				} else {
				    if (op.equals("AND")) {
						engineLogAnalyze(path, writer);
				    } else {
						engineAnalyze(path, writer);
				    }
				}
			}
			writer.flush();
			writer.close();
			if ( status != null ) {
				status.setIsEnd(true);
			}			
		} catch ( Throwable e ) {
			try {
				if (writer != null) writer.close();
			} catch (Exception ignore) {
			}
			if (status != null) {
				status.setIsEnd(true);
			}
			message = "fail to analyze jeus log file";
			throw new LogAnalyzerException(5500, message, e);
		}
	}
	
	/**
	 * Writes a line only when its date, message level, location and, for servlet nodes, error
	 * level all pass. The first token loses its first character before the date check. A time
	 * token without "][" ends the checks; in a token shaped like hh:mm:ss][n, index 10 holds n,
	 * the message level.
	 */
	public void engineLogAnalyze(String path, BufferedWriter writer) throws LogAnalyzerException {
		boolean flag = false;
		boolean exceptionFlag = false;
		String line = null;		
		
		String tokenDate = null;
		String tokenTime = null;
		String tokenMsgLevel = null;
		String tokenLocation = null;
		String tokenErrLevel = null;
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			while ((line = reader.readLine()) != null && isContinue) {
				readDataLen(line);
				// An exception block that follows a written line is copied whole, through its
				// closing marker. A block cut off by the end of the file is closed with the marker.
				if ( line.equals("<<__Exception__>>") && exceptionFlag) {
					writer.write(line+"\n");
					// This copy loop neither checks isContinue nor calls readDataLen, so block
					// lines do not count toward readSize or the flush threshold.
					while ((line = reader.readLine()) != null && !line.equals("<<__!Exception__>>")) {
						writer.write(line+"\n");
					}
					writer.write("<<__!Exception__>>\n");
					// exceptionFlag is cleared only here, so a block is copied when any line since
					// the last copied block was written, even if the lines in between did not
					// match.
					exceptionFlag = false;
				} else {
				    StringTokenizer messageLine = new StringTokenizer(line, " ");
				    if (messageLine.hasMoreTokens()) {
					    tokenDate = messageLine.nextToken().substring(1);
					    flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);
					    if (flag && messageLine.hasMoreTokens()) {
						    tokenTime = messageLine.nextToken();
							if (tokenTime.indexOf("][") > 0 ) {
							    tokenMsgLevel = tokenTime.substring(10,11);
							    flag = AnalysisCheck.checkMsgLevel(tokenMsgLevel, msgLevel);
								if (flag && messageLine.hasMoreTokens()) {
									tokenLocation = messageLine.nextToken();
								    flag = AnalysisCheck.checkLocation(tokenLocation, logLocation, servletCheck);
									if (flag && messageLine.hasMoreTokens()) {
										// Servlet nodes need a fourth token that passes
										// checkErrLevel; other nodes still need a fourth token to
										// exist but do not check it.
										if (servletCheck) {
											tokenErrLevel = messageLine.nextToken();
											flag = AnalysisCheck.checkErrLevel(tokenErrLevel, logLevel);
											if (flag) {
												writer.write(line+"\n");
												exceptionFlag = true;
											}		
										} else {
											writer.write(line+"\n");
											exceptionFlag = true;	
										}
									}
								}           
				            }
	                    }
				    }
			    }
			}	
		} catch ( Throwable e ) {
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
	 * OR form: writes a line as soon as one test passes, trying date, then message level, then
	 * location, then the error level for servlet nodes. Later tests run only while tokens remain,
	 * and a time token without "][" ends the checks, so such a line is written only if its date
	 * passed.
	 */
	public void engineAnalyze(String path, BufferedWriter writer) throws LogAnalyzerException {
		boolean flag = false;
		boolean exceptionFlag = false;
		String line = null;

		String tokenDate = null;
		String tokenTime= null;
		String tokenMsgLevel = null;
		String tokenLocation = null;
		String tokenErrLevel = null;
	
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			while ((line = reader.readLine()) != null && isContinue) {
				readDataLen(line);
				if ( line.equals("<<__Exception__>>") && exceptionFlag ) {
					writer.write(line+"\n");
					while ((line = reader.readLine()) != null && !line.equals("<<__!Exception__>>")) {
						writer.write(line+"\n");
					}
					writer.write("<<__!Exception__>>\n");
					exceptionFlag = false;
				} else {
					StringTokenizer messageLine = new StringTokenizer(line, " ");
					if (messageLine.hasMoreTokens()) {
						tokenDate = messageLine.nextToken().substring(1);
					    flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);
						if (!flag) {
							if (messageLine.hasMoreTokens()) {
								tokenTime = messageLine.nextToken();
								if (tokenTime.indexOf("][") > 0) {
									tokenMsgLevel = tokenTime.substring(10,11);
									flag = AnalysisCheck.checkMsgLevel(tokenMsgLevel, msgLevel);
									if (!flag) {
										if (messageLine.hasMoreTokens()) {
											tokenLocation = messageLine.nextToken();
											flag = AnalysisCheck.checkLocation(tokenLocation, logLocation, servletCheck);
											if (!flag) {
											    if (messageLine.hasMoreTokens() && servletCheck) {
                                                    tokenErrLevel = messageLine.nextToken();
								                    flag = AnalysisCheck.checkErrLevel(tokenErrLevel, logLevel);
								                    if (flag) {
										                writer.write(line+"\n");
								                        exceptionFlag = true;
										            }
							                     }									                                                               
                                            } else {
	 			                                writer.write(line+"\n");
			                                    exceptionFlag = true;
	                                        }
									    }
								    } else {
								        writer.write(line+"\n");
								        exceptionFlag = true;
								    }	
								}
							}
						} else { 
							writer.write(line+"\n");
							exceptionFlag = true;		
						}
					}
				}		
			}	
		} catch ( Throwable e ) {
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
	 * Older layout: the date is the first token minus its first character, the second token is
	 * skipped and the third is the location; a line is written when date and location both pass.
	 * No exception blocks are copied.
	 */
	public void engineOldLogAnalyze(String path, BufferedWriter writer) throws LogAnalyzerException {
		boolean flag = false;
		String line = null;
		
		String tokenDate = null;
		String tokenLocation = null;
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			while ((line = reader.readLine()) != null && isContinue) {
				readDataLen(line);
				StringTokenizer messageLine = new StringTokenizer(line, " ");
				if (messageLine.hasMoreTokens()) {
					tokenDate = messageLine.nextToken().substring(1);
					flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);
					if (flag) {
						if (messageLine.hasMoreTokens()) {
							messageLine.nextToken();
							if (messageLine.hasMoreTokens()) {
								tokenLocation = messageLine.nextToken();
								// This sets the field, so servlet checks stay off for later
								// engines and later runs until the error-log logParse sees node
								// type 2001 again.
								servletCheck = false;
								flag = AnalysisCheck.checkLocation(tokenLocation, logLocation, servletCheck);
								if (flag) { writer.write(line+"\n"); }
							}
						}
					}
				}	
			}				
		} catch ( Throwable e ) {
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
	 * Older layout, OR form: a line is written when its date passes or, failing that, its location
	 * passes.
	 */
	public void engineOldAnalyze(String path, BufferedWriter writer) throws LogAnalyzerException {
		boolean flag = false;
		String line = null;
		
		String tokenDate = null;
		String tokenLocation = null;
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			while ((line = reader.readLine()) != null && isContinue) {
				readDataLen(line);
				StringTokenizer messageLine = new StringTokenizer(line, " ");
				if (messageLine.hasMoreTokens()) {
					tokenDate = messageLine.nextToken().substring(1);
					flag = AnalysisCheck.checkDate(tokenDate, logStartDate, logEndDate);
					if (!flag) {
						if (messageLine.hasMoreTokens()) {
						    messageLine.nextToken();
							if (messageLine.hasMoreTokens()) {
								tokenLocation = messageLine.nextToken();
								servletCheck = false;
								flag = AnalysisCheck.checkLocation(tokenLocation, logLocation, servletCheck);
								if (flag) { writer.write(line+"\n"); }
							}
						}
					} else {
						writer.write(line+"\n"); 
					}
				}				
			}	
		} catch ( Throwable e ) {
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
	 * Totals one access-log file into the shared tables. Keys are cut from a string made of the
	 * date token without its first character followed by the time token without its last
	 * character. DateFormatInfo supplies the index and length of the year, month, day and hour
	 * within that string. synchronized serializes calls to this method on one instance.
	 */
	public synchronized void accessLogAnalyze(String path, int type, DateFormatInfo dateInfo, int dayLen) throws LogAnalyzerException {
		boolean flag = false;
		String line = null;
		String token = null;
		String dayKey = null;
		String dayHourKey = null;
		String tokenDate = null;
		String tokenTime = null;
		String tokenClient = null;
		String tokenRequest = null;
		String tokenCode = null;
		String hourKey = null;
		String dayTime = null;
		BufferedReader reader = null;
	
		int idx = 0;
		int len = 0;
	
		int idx1 = 0;
		int len1 = 0;
	
		int idx2 = 0;
		int len2 = 0;
	
		int idx3 = 0;
		int len3 = 0;
	
	
		String timeRecord= null;
		String[] timeTitle = {
				"00:00:00-00:59:59" ,"01:00:00-01:59:59" ,"02:00:00-02:59:59" ,
				"03:00:00-03:59:59" ,"04:00:00-04:59:59" ,"05:00:00-05:59:59" ,
				"06:00:00-06:59:59" ,"07:00:00-07:59:59" ,"08:00:00-08:59:59" ,
				"09:00:00-09:59:59" ,"10:00:00-10:59:59" ,"11:00:00-11:59:59" ,
				"12:00:00-12:59:59" ,"13:00:00-13:59:59" ,"14:00:00-14:59:59" ,
				"15:00:00-15:59:59" ,"16:00:00-16:59:59" ,"17:00:00-17:59:59" ,
				"18:00:00-18:59:59" ,"19:00:00-19:59:59" ,"20:00:00-20:59:59" ,
				"21:00:00-21:59:59" ,"22:00:00-22:59:59" ,"23:00:00-23:59:59"
		};

		try{	
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
	
			// ANA_TIME makes a fresh table for this file, named after its day and holding all 24
			// hourly rows at zero, stores it in the dateStorage field and appends it to
			// timeStorage. The table lands at index dayLen only when files are processed in order
			// into an initially empty vector.
			if (type == TreeNodeObject.ANA_TIME) {
				idx  = dateInfo.getYearIdx();
				len  = dateInfo.getYearLen();
				idx1 = dateInfo.getMonthIdx();
				len1 = dateInfo.getMonthLen();
				idx2 = dateInfo.getMdayIdx();
				len2 = dateInfo.getMdayLen();
				idx3 = dateInfo.getHourIdx();
				len3 = dateInfo.getHourLen();
				writeDir = "workspace" + fs + owner + fs + "accesslog" + fs + "date" + fs + "time";
				timeRecord = timeDBName.get(dayLen) + "_time_" + fileformat.format(Calendar.getInstance().getTime());
				dateStorage = new FileStorage(writeDir, timeRecord);
				for(int j=0; j<timeTitle.length; j++) {
					dateStorage.store(timeTitle[j], 0, 0, 0);
				}
				timeStorage.add(dateStorage);
			} else if (type == TreeNodeObject.ANA_YEAR) {
				idx  = dateInfo.getYearIdx();
				len  = dateInfo.getYearLen();
			} else if (type == TreeNodeObject.ANA_MONTH) {
				idx  = dateInfo.getYearIdx();
				len  = dateInfo.getYearLen();
				idx1 = dateInfo.getMonthIdx();
				len1 = dateInfo.getMonthLen();
			} else {
				idx  = dateInfo.getYearIdx();
				len  = dateInfo.getYearLen();
				idx1 = dateInfo.getMonthIdx();
				len1 = dateInfo.getMonthLen();
				idx2 = dateInfo.getMdayIdx();
				len2 = dateInfo.getMdayLen();
			}
			while ((line = reader.readLine()) != null && isContinue) {
				String[] parseResult = parseLine(line);
				if ( parseResult != null) {
					tokenDate = parseResult[0];
					tokenTime = parseResult[1];
					dayTime = tokenTime.substring(0, tokenTime.length()-1);
					// The time token keeps its leading space, so date "[AB" and time " CD]" give
					// token "AB CD".
					token = tokenDate.substring(1) + dayTime;
					if (type == TreeNodeObject.ANA_YEAR) {
						dayKey = token.substring(idx,idx+len);						
					} else if (type == TreeNodeObject.ANA_MONTH) {
						dayKey = token.substring(idx,idx+len)+token.substring(idx1,idx1+len1);
					} else if (type == TreeNodeObject.ANA_DAY) {
						dayKey = token.substring(idx,idx+len)+token.substring(idx1,idx1+len1)+token.substring(idx2,idx2+len2);
					} else {
						dayKey = token.substring(idx,idx+len)+token.substring(idx1,idx1+len1)+token.substring(idx2,idx2+len2);
						dayHourKey = token.substring(idx3,idx3+len3);
					}
					// checkAccDate compares the key with the range bounds built at the same
					// granularity in logParse.
					flag = AnalysisCheck.checkAccDate(dayKey, logStartDate, logEndDate);
					if (flag) {
					    tokenClient = parseResult[2];
					    tokenRequest = parseResult[4];
					    tokenCode = parseResult[5];
					    // tokenTime holds the elapsed-time field from here on.
					    tokenTime = parseResult[6];
					    // With filters present, a line counts only if checkData accepts its
					    // client, URI and status code.
					    if(filterData.size() > 0) {
				        	flag = AnalysisCheck.checkData(filterData, tokenClient, tokenRequest, tokenCode);
					    	if( flag ) {
					    		if ( type == TreeNodeObject.ANA_TIME ) {					    			
					    			// In ANA_TIME only lines whose day equals this file's day
					    			// name, or every line in single-file mode, feed the hourly
					    			// table; the client and URI tables take every line within
					    			// range.
					    			if ( dayKey.equals(timeDBName.get(dayLen)) || logFile.equals(timeDBName.get(dayLen))) {
					    				hourKey = getHourKey(dayHourKey, timeTitle);
					    				parsing((FileStorage)timeStorage.get(dayLen), hourKey, tokenRequest, tokenCode, tokenTime, AccessLogPanel.TIME_PANEL);				    		
					    			}    			
					    		} else {
							   	 	parsing(dateStorage, dayKey, tokenRequest, tokenCode, tokenTime, AccessLogPanel.DATE_PANEL);
						    	} 
	
						    	parsing(ipStorage, tokenClient, tokenRequest, tokenCode, tokenTime, AccessLogPanel.IP_PANEL);
						    	parsing(uriStorage, tokenRequest, tokenRequest, tokenCode, tokenTime, AccessLogPanel.URI_PANEL);
						    }
					    } else {
					    	if (type == TreeNodeObject.ANA_TIME) {
					    		if (dayKey.equals(timeDBName.get(dayLen)) || logFile.equals(timeDBName.get(dayLen))) {
					    			hourKey = getHourKey(dayHourKey, timeTitle);
					    			parsing((FileStorage)timeStorage.get(dayLen), hourKey, tokenRequest, tokenCode, tokenTime, AccessLogPanel.TIME_PANEL);				    		
					    		}   
					    	} else {
								parsing(dateStorage, dayKey, tokenRequest, tokenCode, tokenTime, AccessLogPanel.DATE_PANEL);	
							}
						    	
	    					parsing(ipStorage, tokenClient, tokenRequest, tokenCode, tokenTime, AccessLogPanel.IP_PANEL);
						    parsing(uriStorage, tokenRequest, tokenRequest, tokenCode, tokenTime, AccessLogPanel.URI_PANEL);
					    }

					}
				}
			}				
			// Runs once per file; in ANA_TIME every hourly table made so far is flushed again, not
			// only this file's.
			if ( isfdbSave ) {
				if ( timeStorage != null && timeStorage.size() > 0 ) {
					Enumeration enumeration = timeStorage.elements();
					while(enumeration.hasMoreElements()) {
						FileStorage storage = (FileStorage)enumeration.nextElement();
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
			// A LogAnalyzerException from the tables passes through unchanged; anything else, such
			// as a substring failure on a malformed line, is wrapped as 5500.
			if (t instanceof LogAnalyzerException) {
				throw (LogAnalyzerException)t;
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
	 * Maps an hour string to its slot title: "07" gives 7 and "07:00:00-07:59:59", and 24 maps to
	 * the first slot. Other numbers give null, and a non-numeric string throws
	 * NumberFormatException.
	 */
	private String getHourKey(String tokenHour, String[] timeList) {
		String timeKey = null;
		int hour = (int)Long.parseLong(tokenHour);
		switch(hour) {
			case 0: timeKey = timeList[0]; break;
			case 1: timeKey = timeList[1]; break;
			case 2: timeKey = timeList[2]; break;
			case 3: timeKey = timeList[3]; break;
			case 4: timeKey = timeList[4]; break;
			case 5: timeKey = timeList[5]; break;
			case 6: timeKey = timeList[6]; break;
			case 7: timeKey = timeList[7]; break;
			case 8: timeKey = timeList[8]; break;
			case 9: timeKey = timeList[9]; break;
			case 10: timeKey = timeList[10]; break;
			case 11: timeKey = timeList[11]; break;
			case 12: timeKey = timeList[12]; break;
			case 13: timeKey = timeList[13]; break;
			case 14: timeKey = timeList[14]; break;
			case 15: timeKey = timeList[15]; break;
			case 16: timeKey = timeList[16]; break;
			case 17: timeKey = timeList[17]; break;
			case 18: timeKey = timeList[18]; break;
			case 19: timeKey = timeList[19]; break;
			case 20: timeKey = timeList[20]; break;
			case 21: timeKey = timeList[21]; break;
			case 22: timeKey = timeList[22]; break;
			case 23: timeKey = timeList[23]; break;
			case 24: timeKey = timeList[0]; break;
		}
		return timeKey;
	}

	/**
	 * Adds one hit to key: a status code other than "200" counts as one error, and an elapsed time
	 * such as "125ms" contributes 125, or 0 without "ms". A known key is updated; a new key is
	 * stored with 1 where the hourly rows start at 0.
	 */
	private void parsing(FileStorage statObj, String key, String uri, String tokenCode, String tokenTime,  int mode) 
	  throws LogAnalyzerException {	
		long avgTime = 0;
		long error = 0;
	
		if( !tokenCode.equals("200")) { error +=1; }
	
		if( tokenTime.indexOf("ms") > 0) {
			avgTime = Integer.parseInt(tokenTime.substring(0,tokenTime.indexOf("ms")));
		}
		try {
			// Right after tmpSize is reset, every table touched by the current line sees 0 here
			// and flushes once before being updated.
			if ( tmpSize == 0 && isfdbSave ) { statObj.flush(); }
			if (statObj.checkKey(key)) {
				statObj.update(key, error, avgTime);
			} else {
				statObj.store(key, 1, error, avgTime);
			}
		}catch (LogAnalyzerException e) {
			throw e;
		}				
	}
	
	/**
	 * True for null or a single name with no separator: "node1" passes, while ".." and "a/b",
	 * whose getName is "b", fail.
	 */
	private static boolean isPathSegment(String name) {
		return name == null || (!name.equals("..") && name.equals(new File(name).getName()));
	}

	/**
	 * Counts the line's bytes in the platform default charset, without its terminator. With
	 * bufSize 1048576 and 100-byte lines, after 10486 lines tmpSize is 1048600, reaches the
	 * threshold and drops to 0.
	 */
	private void readDataLen(String line) {
		long len = line.getBytes().length;
		tmpSize += len;
		readSize += len;
		if (tmpSize >= bufSize) {
			tmpSize = 0;
		}
	}
	
	// Splits an access log line into date [0], time [1], client [2], request URI [4], status code [5] and elapsed time [6]
	private String[] parseLine(String line) {
		// Counting happens before any check, so rejected access lines are counted too.
		readDataLen(line);
		String result[] = new String[7];
		int pos1 = 0;
		int pos2 = line.indexOf(" ");

		// A line with no space, or one starting with a space, is rejected.
		if (pos1 >= pos2) { return null; }
	
		result[0] = line.substring(pos1,pos2);
	
		pos1 = line.indexOf(" ",pos2+1);
	
		if (pos2 >= pos1) { return null; }
	
		result[1] = line.substring(pos2, pos1);
		pos2 = line.indexOf(" ", pos1+1);
	
		if (pos1 >= pos2) { return null; }
	
		result[2] = line.substring(pos1+1, pos2);
	
		// The URI begins after the first space found at least two characters past the client's
		// trailing space, which skips the method field.
		int urlstart = pos2+2;
	
		pos1 = line.lastIndexOf(" ");
		pos1++;
		// The last token is the elapsed time; a line ending in a space is rejected.
		if (pos1 >= line.length()) { return null; }
	
		result[6] = line.substring(pos1);
	
		int pos3 = line.lastIndexOf(" ", pos1-2);
		pos3++;
	
		pos2 = line.lastIndexOf(" ", pos1-1);
		// pos1 - 1 is the last space itself, so pos2 equals pos1 here.
		pos2++;
	
		result[5] = line.substring(pos3,pos1-1);
		int urlend = pos2;
		urlstart = line.indexOf(" ", urlstart)+1;
	
		// The URI ends six characters before the last token: one space, a three-character status
		// code, one space and one closing character. For [D] T C "GET /a?q=1" 200 15ms the URI
		// text is /a?q=1, and cutting at "?" gives /a.
		urlend -=6;
	
		// An empty or inverted URI span rejects the line.
		if (urlstart >= urlend) { return null; }
	
		String uriquery = line.substring(urlstart, urlend);
	
		int query = uriquery.indexOf("?");
		if (query < 0) { result[4] = uriquery; } else { result[4] = uriquery.substring(0, query); }
	
		return result;
	}
}
