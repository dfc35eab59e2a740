/*
 * Collects the error-log records that satisfy a rule into a per-task report file. execute runs
 * three steps in order. selectLogFile copies source logs whose name date falls in the rule's range
 * into the workspace, analyze writes the matching lines of each copy to the report and deletes the
 * copies, and createResultList appends the row count to resultList. The status stream is updated
 * to COMPLETED or FAILED, and close always runs afterwards. The constructor calls init, so
 * directories and the status stream exist before execute.
 */
package jeus.loganalyzer.analysis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;

import jeus.loganalyzer.common.CheckFieldMethod;
import jeus.loganalyzer.common.PatternInfo;
import jeus.loganalyzer.common.RuleInfo;
import jeus.loganalyzer.util.LogConstants;
import jeus.loganalyzer.util.LogFileEmptyException;
import jeus.loganalyzer.util.MethodUtil;
import jeus.tool.util.FileUtil;
import jeus.util.logging.JeusFormatter;

public class ErrorLogParser extends LogParser {
	private int totalRows = 0;

	public ErrorLogParser(RuleInfo ruleInfo) throws Exception {
		super(ruleInfo);
		init();
	}

	public void execute(String threadID) throws Exception {
		try {
			task.setThreadID(threadID);
			selectLogFile();
			analyze();
			createResultList();
			task.setStatus(TaskStatus.COMPLETED);
			saveStatus();
		} catch (LogFileEmptyException empty) {
			task.setStatus(TaskStatus.FAILED);
			saveStatus();
			return;
		} catch (Exception e) {
			task.setStatus(TaskStatus.FAILED);
			saveStatus();
			throw e;
		} finally {
			close();
		}
	}

	private void createResultList() throws IOException {
		// Opened in append mode, so each run adds one prefix_errorlog=count line instead of
		// replacing the file.
		BufferedWriter resultWriter = new BufferedWriter(new FileWriter(resultDir + fs + "resultList",true), 1024);
		resultWriter.write(logFilePrefix+"_errorlog" + "=" + totalRows + "\n");
		resultWriter.flush();
		resultWriter.close();

	}

	/**
	 * Copies the matching log files to the workspace and adds them to fileList
	 * 
	 * @throws IOException
	 */
	private void selectLogFile() throws IOException {
		String srcFile = null;
		String destFile = null;
		String childDate = null;
		int k = 0;
		int offset = 0;
		long dateLong = 0;
		String fileName = null;
		startDate = ruleInfo.getStartDate();
		endDate = ruleInfo.getEndDate();
		File node = new File(srcDir);
		File[] childs = node.listFiles();
		for (int i = 0; childs != null && i < childs.length; i++) {
			if (childs[i].isFile()) {
				fileName = childs[i].getName();
				if (fileName.startsWith(logFilePrefix) && fileName.endsWith(".log")) {
					// With %h in the pattern, the four characters just before .log are treated as
					// the hour part and skipped, so offset ends at the date part.
					if (logFilePattern.indexOf("%h") > 0) {
						offset = fileName.indexOf(".log") - 4;
					} else {
						offset = fileName.indexOf(".log");
					}
					if (logFilePattern.indexOf("%d") > 0) {
						// The eight characters ending at offset are read as a number and compared
						// against the rule's start and end dates, both bounds inclusive.
						childDate = fileName.substring(offset - 8, offset);
						try {
							dateLong = Long.parseLong(childDate);
							if (dateLong >= startDate && dateLong <= endDate) {
								srcFile = srcDir + fs + fileName;
								destFile = destDir + fs + fileName;
								totalSize += (new File(srcFile)).length();
								FileUtil.copy(srcFile, destFile);
								// k equals the number of files added so far, so each copy is
								// appended in directory-listing order.
								fileList.add(k, destFile);
								k++;
							}
						} catch (NumberFormatException e) {
						} catch (IOException io) {
							throw io;
						}
					} else {
						// Without %d in the pattern there is no date filter, so every
						// prefix-matching .log file is copied.
						srcFile = srcDir + fs + fileName;
						destFile = destDir + fs + fileName;
						totalSize += (new File(srcFile)).length();
						FileUtil.copy(srcFile, destFile);
						fileList.add(k, destFile);
						k++;
					}
				}
			}
		}
	}

	private void analyze() throws Exception {
		int lists = fileList.size();
		if (lists == 0) {
			// delete the directory for task
			MethodUtil.rmdir(resultDir);
			throw new LogFileEmptyException("not exist log file");
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(reportPath + fs + logFilePrefix + "_errorlog" + ".txt", true), 1024);
		try {
			for (int i = 0; i < lists; i++) {
				parsing(formatter, writer, (String) fileList.elementAt(i));
			}
			writer.flush();
		} finally {
			writer.close();
		}
		FileUtil.rmdir(destDir);
	}

	/**
	 * Parses a log file and writes the matching records to the report
	 * 
	 * @param formatter
	 *            JeusFormatter type
	 * @param writer
	 * @param logFile
	 * @throws Exception
	 */
	private void parsing(JeusFormatter formatter, BufferedWriter writer, String logFile) throws Exception {
		String line = null;
		HashMap jeusRecord = null;
		boolean flag = false;
		String key = null;
		String value = null;
		String recordValue = null;
		StringBuffer buf = new StringBuffer();
		long logTime = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
		try {
			for (; (line = reader.readLine()) != null; ) {
				readDataLen(line);
				// An exception block is copied verbatim between its markers, with no date or
				// module filter, and counted as one row. Matching lines buffered so far are
				// written first, so file order is kept.
				if (line.equals("<<__Exception__>>")) {
					writer.write(buf.toString());
					buf = new StringBuffer();
					totalRows++;
					writer.write(line + "\n");
					// If the file ends before the closing marker, the loop stops and the closing
					// marker is still written.
					while ((line = reader.readLine()) != null && !line.equals("<<__!Exception__>>")) {
						writer.write(line + "\n");
					}
					writer.write("<<__!Exception__>>\n");
					continue;
				}
				try {
					jeusRecord = (HashMap) formatter.getLogRecord(line);
				} catch (Exception e) {
					// Lines the formatter cannot turn into a record are skipped silently.
					continue;
				}
				logTime = ((Long) jeusRecord.get("millis")).longValue();
				long currentTime = LogConstants.getTimeScaleValue(logTime, LogConstants.TIME_TYPE_DAYLY);
				// A record must fall in the date range and also pass every module entry. An entry
				// whose field is missing from the record does not reject it, and the first failing
				// entry stops the check.
				flag = CheckFieldMethod.checkTime(startDate, endDate, currentTime);
				if (flag) {
					Enumeration e = moduleList.elements();
					while (e.hasMoreElements()) {
						PatternInfo info = (PatternInfo) e.nextElement();
						key = info.getField();
						value = info.getExpression();
						Object fieldValue = jeusRecord.get(key);
						recordValue = fieldValue == null ? null : fieldValue.toString();
						if (recordValue != null) {
							flag = CheckFieldMethod.checksourceModuleName(value, recordValue);
							if (!flag)
								break;
						}
					}
				}
				if (flag) {
					// tmpSize is zero only right after readDataLen reached bufSize, so matched
					// lines are written out in chunks of roughly bufSize bytes instead of one
					// write per line.
					if (tmpSize == 0) {
						writer.write(buf.toString());
						buf = new StringBuffer();
					}
					totalRows++;
					buf.append(line + "\n");
				}
			}
			// Flushes whatever matching lines are still buffered when the file ends.
			writer.write(buf.toString());
		} finally {
			reader.close();
		}
	}
}
