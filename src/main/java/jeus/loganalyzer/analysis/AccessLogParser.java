/*
 * Selects the access log files whose names fall inside the rule's date range and copies them into
 * a working directory. It then parses every line with a formatter chosen per line range from a
 * companion "_metainfo" file and accumulates the accepted records into statistics storages. The
 * storages cover time scales, client IP, request URI, configured field patterns and processing
 * time. The constructor runs init, which builds the pattern storages; execute then runs
 * selectLogFile, analyze and writePatternObject in that order, saves the task status and closes.
 * resultTable is the shared registry: every storage put into it is written to a report text file,
 * a serialized offset index and a line in resultList.
 */
package jeus.loganalyzer.analysis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.loganalyzer.common.AccessLogData;
import jeus.loganalyzer.common.CheckFieldMethod;
import jeus.loganalyzer.common.FileStorage;
import jeus.loganalyzer.common.LogAnalyzerProperty;
import jeus.loganalyzer.common.PatternInfo;
import jeus.loganalyzer.common.ResultTableModel;
import jeus.loganalyzer.common.RuleInfo;
import jeus.loganalyzer.common.chain.DayChain;
import jeus.loganalyzer.common.chain.MonthChain;
import jeus.loganalyzer.common.chain.TimeChain;
import jeus.loganalyzer.common.chain.WeekChain;
import jeus.loganalyzer.common.chain.YearChain;
import jeus.loganalyzer.pattern.PatternStorage;
import jeus.loganalyzer.pattern.ProcessingTime;
import jeus.loganalyzer.util.LogConstants;
import jeus.loganalyzer.util.LogFileEmptyException;
import jeus.loganalyzer.util.MethodUtil;
import jeus.tool.util.FileUtil;
import jeus.util.logging.AccessFormatter;

/**
 * The <CODE>AccessLogParser</CODE> class is class to parse Jeus AccessLog.
 * <br>
 */
public class AccessLogParser extends LogParser {
    /**
     * Per-client-IP statistics; stays null until analyze creates it, and close clears it only if
     * it was created.
     */
    private FileStorage ipStorage = null;
    private FileStorage uriStorage = null;

    private LogAnalyzerProperty props;
    /**
     * Original source paths, kept at the same index as the copied path in fileList, so parsing can
     * find the source file's "_metainfo" companion by index.
     */
    private Vector srcFileTable = new Vector();

    /**
     * Sub-patterns for map-valued record fields, one list per field. Each is built in init only
     * when moduleList has an entry for that field, so each stays null otherwise.
     */
    private Vector headerVector;
    private Vector cookieVector;
    private Vector requestVector;
    private Vector sessionVector;

    /**
     * Directory workspaceDir/fdb; every storage created by this class is given this path, so init
     * must set it before loadProperty runs.
     */
    private String fdbPath = null;

    /**
     * Registry of storage key to storage object; writePatternObject writes one report per entry,
     * and later puts under the same key replace earlier ones.
     */
    private HashMap resultTable;

    /**
     * Number of lines accepted across all files, reported as the first line appended to
     * resultList.
     */
    private int totalRows = 0;
    /**
     * Entry point of the time-scale chain built in analyze; parsing calls only this link for each
     * accepted line.
     */
    private TimeChain timeChain;

    // timestamp format appended to storage names
    private SimpleDateFormat fileformat = LogConstants.yyyyMMddHHmmss;

    /**
     * On any failure during setup, the task is marked FAILED and the status is saved when a status
     * writer exists, then the exception is rethrown so no half-built parser is returned.
     */
    public AccessLogParser(RuleInfo ruleInfo) throws Exception {
        super(ruleInfo);
        resultTable = new HashMap();

        try {
            props = LogAnalyzerProperty.getInstance();
            init();

        } catch (Exception e) {
            task.setStatus(TaskStatus.FAILED);
            if (statusWriter != null)
                saveStatus();
            throw e;
        }
    }

    /**
     * Releases the storages and clears the shared LogAnalyzerProperty instance, which holds the
     * pattern objects registered by loadProperty and computeProcessingTime.
     */
    public void close() throws Exception {
        super.close();

        if (resultTable != null)
            resultTable.clear();

        if (ipStorage != null)
            ipStorage.clear();

        if (uriStorage != null)
            uriStorage.clear();

        LogAnalyzerProperty.getInstance().clear();
    }

    /**
     * The order matters: selectLogFile fills fileList, analyze reads it and fills resultTable, and
     * writePatternObject writes resultTable out. An empty selection ends as FAILED without
     * rethrowing, other errors are rethrown, and close runs on every path.
     */
    public void execute(String threadID) throws Exception {
        try {
            task.setThreadID(threadID);
            selectLogFile();

            analyze();
            writePatternObject();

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

    /**
     * Each moduleList entry for one of the four map-valued fields is expanded into sub-patterns.
     * Any other field is resolved to a storage class name through the properties, and a field with
     * no configured class (null) gets no storage.
     */
    public void init() throws Exception {
        super.init();

        fdbPath = new StringBuffer().append(workspaceDir).append(fs).append("fdb").toString();

        File fdb = new File(fdbPath);
        if (!fdb.isDirectory())
            fdb.mkdirs();

        Iterator iterator = moduleList.iterator();
        String key = null;
        String instanceName = null;
        while (iterator.hasNext()) {
            PatternInfo obj = (PatternInfo) iterator.next();
            key = obj.getField();

            if (key.equals("headerValues")) {
                headerVector = new Vector();
                redefinedPattern(headerVector, obj);
            } else if (key.equals("cookieValues")) {
                cookieVector = new Vector();
                redefinedPattern(cookieVector, obj);
            } else if (key.equals("requestAttributes")) {
                requestVector = new Vector();
                redefinedPattern(requestVector, obj);
            } else if (key.equals("sessionAttributes")) {
                sessionVector = new Vector();
                redefinedPattern(sessionVector, obj);
            } else {
                instanceName = props.getProperty(key);
                loadProperty(key, instanceName);
            }
        }
    }

    /**
     * Pairs the comma-separated expression tokens with the comma-separated pattern object names by
     * position. For expression "a=x,b=y" with names "C1,C2", it adds PatternInfo("a","x","C1") and
     * PatternInfo("b","y","C2") and loads a storage for "a" and "b". When the two token counts
     * differ, nothing is added and the list stays empty. Each expression token is expected to
     * contain "=", and only the first "=" splits name from value.
     */
    private void redefinedPattern(Vector patternList, PatternInfo obj) throws Exception {
        // get keys from Pattern Info.
        String value = null;
        String instanceNames = null;
        String instanceName = null;

        value = obj.getExpression();
        instanceNames = obj.getPatternObjectName();

        StringTokenizer params = new StringTokenizer(value, ",");
        StringTokenizer instances = new StringTokenizer(instanceNames, ",");

        // check
        if (params.countTokens() != instances.countTokens())
            return;

        while (params.hasMoreTokens()) {
            String token = params.nextToken();

            int offset = token.indexOf("=");
            String keyToken = token.substring(0, offset);
            String valueToken = token.substring(offset + 1);

            instanceName = instances.nextToken();
            patternList.add(new PatternInfo(keyToken, valueToken, instanceName));
            loadProperty(keyToken, instanceName);
        }
    }

    /**
     * Creates the storage by reflection, so the named class must be a PatternStorage with a public
     * constructor taking (String, String). It receives fdbPath and the storage name, which is the
     * key, "_" and a yyyyMMddHHmmss timestamp. The storage is registered in props, so parsing can
     * find it by key, and in resultTable, so it is written out.
     */
    private void loadProperty(String key, String instanceName) throws Exception {
        if (instanceName != null) {
            // make PatternStorage Object
            Class patternClass = Class.forName(instanceName);
            Class[] ctorArgTypes = new Class[2];
            ctorArgTypes[0] = String.class;
            ctorArgTypes[1] = String.class;

            String taskName = new StringBuffer().append(key).append("_").append(fileformat.format(Calendar.getInstance().getTime())).toString();

            Object[] ctorValues = new Object[2];
            ctorValues[0] = fdbPath;
            ctorValues[1] = taskName;

            Constructor constructor = patternClass.getConstructor(ctorArgTypes);
            PatternStorage storage = (PatternStorage) constructor.newInstance(ctorValues);

            props.addPatternObject(key, storage);
            resultTable.put(key, storage);
        }
    }

    // get ipStorage
    public FileStorage getIPFS() {
        return ipStorage;
    }

    // get uriStorage
    public FileStorage getURIFS() {
        return uriStorage;
    }

    /**
     * Looks up the shared property instance, which also holds the processing-time objects created
     * lazily during parsing.
     */
    public PatternStorage getPatternObject(String key) {
        return props.getPatternObject(key);
    }

    public boolean isFileSave() {
        return isfdbSave;
    }

    private HashMap getResultTable() {
        return resultTable;
    }

    public FileStorage getFileStorage(String key) {
        return (FileStorage) resultTable.get(key);
    }

    /**
     * Scans only the top level of srcDir; if srcDir is not a directory, listFiles gives null and
     * nothing is selected. Files must start with logFilePrefix and end with ".log". Date filtering
     * applies only when "%d" appears after the first character of logFilePattern. The eight
     * characters before ".log" are read as the date, or the eight before the last four characters
     * when "%h" also appears there. That number is compared inclusively with startDate and
     * endDate, and names whose eight characters are not numeric are skipped.
     */
    private void selectLogFile() throws IOException {
        //Copy log file in LogFileResource
        String srcFile = null;
        String destFile = null;

        String childDate = null;
        String fileName = null;

        startDate = ruleInfo.getStartDate();
        endDate = ruleInfo.getEndDate();

        int k = 0;
        int offset = 0;

        File node = new File(srcDir);
        long dateLong = 0;
        File[] childs = node.listFiles();

        for (int i = 0; childs != null && i < childs.length; i++) {
            if (childs[i].isFile()) {
                fileName = childs[i].getName();
                if (fileName.endsWith(".log") && fileName.startsWith(logFilePrefix)) {
                    if (logFilePattern.indexOf("%h") > 0)
                        offset = fileName.indexOf(".log") - 4;
                    else
                        offset = fileName.indexOf(".log");

                    if (logFilePattern.indexOf("%d") > 0) {

                        childDate = fileName.substring(offset - 8, offset);

                        try {
                            dateLong = Long.parseLong(childDate);
                            if (dateLong >= startDate && dateLong <= endDate) {
                                srcFile = new StringBuffer().append(srcDir).append(fs).append(fileName).toString();
                                destFile = new StringBuffer().append(destDir).append(fs).append(fileName).toString();

                                // totalSize counts the bytes of the source file, measured before
                                // the copy.
                                totalSize += new File(srcFile).length();
                                FileUtil.copy(srcFile, destFile);

                                // The copied path and its source path share index k, which parsing
                                // relies on.
                                fileList.add(k, destFile);
                                srcFileTable.add(k, srcFile);
                                k++;
                            }
                        } catch (NumberFormatException e) {

                        } catch (IOException io) {
                            throw io;
                        }
                    } else {
                        srcFile = new StringBuffer().append(srcDir).append(fs).append(fileName).toString();
                        destFile = new StringBuffer().append(destDir).append(fs).append(fileName).toString();

                        totalSize += new File(srcFile).length();
                        FileUtil.copy(srcFile, destFile);

                        fileList.add(k, destFile);
                        srcFileTable.add(k, srcFile);

                        k++;
                    }
                }
            }
        }
    }

    /**
     * This method actually analyzes selected log files.
     *
     * @see jeus.loganalyzer.common.FileStorage
     * @see jeus.loganalyzer.common.chain.YearChain
     * @see jeus.loganalyzer.common.chain.MonthChain
     * @see jeus.loganalyzer.common.chain.WeekChain
     * @see jeus.loganalyzer.common.chain.DayChain
     * @see jeus.loganalyzer.common.chain.TimeChain
     */
    private void analyze() throws Exception {
        // With no selected files the result directory is removed and LogFileEmptyException is
        // thrown, which execute turns into a FAILED status without rethrowing.
        int lists = fileList.size();
        if (lists == 0) {
            // directory remove
            MethodUtil.rmdir(resultDir);
            throw new LogFileEmptyException("not exist log file");
        }
        // Appends to the report file, so accepted raw lines from earlier runs with the same prefix
        // are kept.
        BufferedWriter writer = new BufferedWriter(new FileWriter(new StringBuffer().append(reportPath).append(fs).append(logFilePrefix).append("_accesslog.txt").toString(), true), 1024);

        String taskName = null;

        // Each chain is built with the next coarser one (time, day, week, month, year). Each is
        // given its own FileStorage named with a timestamp.
        YearChain yearChain = new YearChain(new FileStorage(fdbPath, new StringBuffer().append("YEAR_STATISTICS_").append(fileformat.format(Calendar.getInstance().getTime())).toString()));
        MonthChain monthChain = new MonthChain(yearChain, new FileStorage(fdbPath, new StringBuffer().append("MONTH_STATISTICS_").append(fileformat.format(Calendar.getInstance().getTime())).toString()));
        WeekChain weekChain = new WeekChain(monthChain, new FileStorage(fdbPath, new StringBuffer().append("WEEK_STATISTICS_").append(fileformat.format(Calendar.getInstance().getTime())).toString()));
        DayChain dayChain = new DayChain(weekChain, new FileStorage(fdbPath, new StringBuffer().append("DAY_STATISTICS_").append(fileformat.format(Calendar.getInstance().getTime())).toString()));
        timeChain = new TimeChain(dayChain, new FileStorage(fdbPath, new StringBuffer().append("TIME_STATISTICS_").append(fileformat.format(Calendar.getInstance().getTime())).toString()));

        // The save flag is pushed to the chains only when it is false; otherwise each chain keeps
        // its own default.
        if (!isfdbSave) {
            yearChain.setIsfdbSave(isfdbSave);
            monthChain.setIsfdbSave(isfdbSave);
            weekChain.setIsfdbSave(isfdbSave);
            dayChain.setIsfdbSave(isfdbSave);
            timeChain.setIsfdbSave(isfdbSave);
        }

        // Registering the chain storages here is what makes writePatternObject report them.
        resultTable.put("YEAR_STATISTICS", yearChain.getStorage());
        resultTable.put("MONTH_STATISTICS", monthChain.getStorage());
        resultTable.put("WEEK_STATISTICS", weekChain.getStorage());
        resultTable.put("DAY_STATISTICS", dayChain.getStorage());
        resultTable.put("TIME_STATISTICS", timeChain.getStorage());

        // create IPFileStorage
        taskName = new StringBuffer().append("CLIENTIP_STATISTICS").append(fileformat.format(Calendar.getInstance().getTime())).toString();
        ipStorage = new FileStorage(fdbPath, taskName);
        resultTable.put("CLIENTIP_STATISTICS", ipStorage);

        // create URIFileStorage
        taskName = new StringBuffer().append("REQUESTURI_STATISTICS_").append(fileformat.format(Calendar.getInstance().getTime())).toString();
        uriStorage = new FileStorage(fdbPath, taskName);
        resultTable.put("REQUESTURI_STATISTICS", uriStorage);

        try {
            // Files are parsed in fileList order; index i also selects the matching source path
            // for the metainfo lookup.
            for (int i = 0; i < lists; i++)
                parsing(writer, i, (String) fileList.elementAt(i));

            writer.flush();
        } finally {
            writer.close();
        }

        // directory remove
        FileUtil.rmdir(workspaceDir);
    }

    /**
     * This method processes a separated line of a log file by a log pattern.
     *
     * @see jeus.loganalyzer.analysis.LogParser
     */
    private void parsing(BufferedWriter writer, int i, String logFile) throws Exception {
        String line = null;
        HashMap jeusRecord = null;

        Vector attrVector = null;
        boolean flag = false;

        String key = null;
        String value = null;

        String recordValue = null;

        String dateKey = null;
        String ipKey = null;
        String uriKey = null;
        String tokenCode = null;
        long logTime = 0;
        long processingTime = -1;

        StringBuffer buf = new StringBuffer();
        boolean created = false;

        // Maps line numbers to formatter formats for this file; readMetaInfo fails if the source
        // file has no "_metainfo" companion.
        HashMap rowTable = readMetaInfo((String) srcFileTable.get(i));

        LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(logFile)));

        try {
        setFormatterProperty(rowTable, new Integer(0));

        while ((line = reader.readLine()) != null) {
            readDataLen(line);

            // read log record
            try {
                jeusRecord = (HashMap) formatter.getLogRecord(line);
            } catch (Exception e) {
                continue;
            }

            // After readLine, getLineNumber is the 1-based number of the line just read, which is
            // how metainfo rows are matched.
            Integer lineKey = new Integer(reader.getLineNumber());

            // The formatter switches only after a record was accepted, only when the table has
            // more than the initial row, and only when this line number is listed. Resetting
            // created makes the next accepted record store rather than update.
            if (created) {
                if (rowTable.size() > 1) {
                    if (rowTable.containsKey(lineKey)) {
                        setFormatterProperty(rowTable, lineKey);
                        created = false;
                    }
                }
            }

            // The record must carry "millis" as a Long; the day-scale value derived from it is
            // what is compared with startDate and endDate.
            logTime = ((Long) jeusRecord.get("millis")).longValue();
            long currentTime = LogConstants.getTimeScaleValue(logTime, LogConstants.TIME_TYPE_DAYLY);

            // check requested date.
            flag = CheckFieldMethod.checkTime(startDate, endDate, currentTime);

            if (flag) {
                dateKey = LogConstants.getTimeScaleKey(logTime, 3);

                if (jeusRecord.get("remoteIP") != null)
                    ipKey = jeusRecord.get("remoteIP").toString();

                if (jeusRecord.get("requestURL") != null)
                    uriKey = jeusRecord.get("requestURL").toString();

                if (jeusRecord.get("status") != null)
                    tokenCode = jeusRecord.get("status").toString();

                // A processingTime that is not a whole number throws NumberFormatException, which
                // aborts this file and the analysis.
                if (jeusRecord.get("processingTime") != null)
                    processingTime = Long.parseLong(jeusRecord.get("processingTime").toString());

                // check requested parameter
                Enumeration e = moduleList.elements();
                while (e.hasMoreElements()) {
                    PatternInfo info = (PatternInfo) e.nextElement();

                    key = info.getField();
                    value = info.getExpression();

                    Object obj = jeusRecord.get(key);

                    // check field in JeusRecord.
                    if (obj == null) continue;

                    // Map-valued fields such as headers or cookies are matched entry by entry
                    // against the sub-patterns built in init for that field name.
                    if (obj instanceof HashMap) {
                        if (key.equals("headerValues"))
                            attrVector = headerVector;
                        else if (key.equals("cookieValues"))
                            attrVector = cookieVector;
                        else if (key.equals("requestAttributes"))
                            attrVector = requestVector;
                        else if (key.equals("sessionAttributes"))
                            attrVector = sessionVector;

                        Enumeration attrEnum = attrVector.elements();
                        while (attrEnum.hasMoreElements()) {
                            info = (PatternInfo) attrEnum.nextElement();
                            key = info.getField();
                            value = info.getExpression();

                            // check field in JeusRecord.
                            recordValue = (String) ((HashMap) obj).get(key);
                            if (recordValue == null)
                                flag = false;
                            else
                                flag = CheckFieldMethod.checksourceModuleName(value, recordValue);

                            // Sub-attribute storages are looked up by the sub-pattern name, as
                            // registered by redefinedPattern.
                            PatternStorage patternStorage = props.getPatternObject(key);
                            if (!flag || patternStorage == null)
                                break;

                            saveAttrPatternStorage(created, patternStorage, recordValue);
                        }
                    } else {
                        recordValue = obj.toString();
                        if (recordValue == null)
                            continue;

                        flag = CheckFieldMethod.checksourceModuleName(value, recordValue);

                        PatternStorage patternStorage = props.getPatternObject(key);
                        if (!flag || patternStorage == null)
                            break;

                        savePatternStorage(created, patternStorage, key, recordValue);

                        // Values that passed a pattern override the identifiers read from the
                        // record above.
                        if (key.equals("remoteIP"))
                            ipKey = recordValue;
                        else if (key.equals("requestURL"))
                            uriKey = recordValue;
                        else if (key.equals("status"))
                            tokenCode = recordValue;
                        else if (key.equals("processingTime"))
                            processingTime = Long.parseLong(recordValue);
                    }
                }
                // Marks that this file has produced an accepted record. Storages stored without an
                // existence check before this point; afterwards they update an existing key and
                // store only new ones.
                created = true;
            }

            if (flag) {
                // When tmpSize is 0, the buffered lines are written out and a new buffer is
                // started. The line is then appended and counted in totalRows.
                if (tmpSize == 0) {
                    writer.write(buf.toString());
                    buf = new StringBuffer();
                }
                totalRows++;
                buf.append(new StringBuffer().append(line).append("\n").toString());

                // The time chain receives the time, the buffer counter, the status and the
                // processing time of each accepted line.
                timeChain.doAction(logTime, tmpSize, tokenCode, processingTime);

                // Daily processing time is keyed by the date key computed for this line.
                if (processingTime >= 0)
                    computeProcessingTime("dayly_processTime", dateKey, processingTime);

                if (ipKey != null) {
                    // get IP File Storage
                    statisticResult(ipStorage, ipKey, uriKey, tokenCode, processingTime, LogConstants.ANA_MODE_CLIENTIP);

                    if (processingTime >= 0)
                        computeProcessingTime("ip_processTime", ipKey, processingTime);
                }

                if (uriKey != null) {
                    // get URI File Storage
                    statisticResult(uriStorage, uriKey, uriKey, tokenCode, processingTime, LogConstants.ANA_MODE_URI);

                    if (processingTime >= 0)
                        computeProcessingTime("uri_processTime", uriKey, processingTime);
                }
            }

            // The identifiers are cleared so that a line without remoteIP, requestURL or status
            // does not reuse the previous line's values.
            dateKey = null;
            ipKey = null;
            uriKey = null;
            tokenCode = null;
            logTime = 0;
            processingTime = 0;
        }

        // Writes the lines still buffered when the file ends.
        writer.write(buf.toString());
        } finally {
            reader.close();
        }
    }

    /**
     * Counts one occurrence of recordValue. The processingTime field is skipped here because its
     * values are accumulated by computeProcessingTime instead. When tmpSize is 0 and saving is
     * enabled, the storage is flushed before the new count.
     */
    private void savePatternStorage(boolean created, PatternStorage patternStorage, String key, String recordValue) throws IOException {
        if (tmpSize == 0) {
            //initialization
            if (isfdbSave && patternStorage != null)
                patternStorage.flush();
        }

        if (key.equals("processingTime"))
            return;

        if (!created)
            patternStorage.store(recordValue, 1);
        else {
            if (patternStorage.checkKey(recordValue))
                patternStorage.update(recordValue, 1);
            else
                patternStorage.store(recordValue, 1);
        }
    }

    /**
     * Same counting as savePatternStorage, for values taken from map-valued fields; no key is
     * excluded.
     */
    private void saveAttrPatternStorage(boolean created, PatternStorage patternStorage, String recordValue) throws IOException {
        if (tmpSize == 0) {
            //initialization
            if (isfdbSave && patternStorage != null)
                patternStorage.flush();
        }

        if (!created)
            patternStorage.store(recordValue, 1);
        else {
            if (patternStorage.checkKey(recordValue))
                patternStorage.update(recordValue, 1);
            else
                patternStorage.store(recordValue, 1);
        }
    }

    /**
     * Picks the formatter for the format text recorded at lineKey; key 0 is the format used from
     * the start of the file.
     */
    private void setFormatterProperty(HashMap rowTable, Integer lineKey) {
        formatter = AccessFormatter.getAccessFormatter((String) rowTable.get(lineKey));
    }

    /**
     * Keeps a ProcessingTime store per pattern name, such as "ip_processTime", keyed by IP, URI or
     * date. On first use it is created under that name with no timestamp, seeded with this time
     * and registered in props and resultTable, so later calls find it and update or store.
     */
    private void computeProcessingTime(String patternName, String key, long time) throws IOException {
        ProcessingTime obj = (ProcessingTime) props.getPatternObject(patternName);

        if (tmpSize == 0) {
            //initialization
            if (isfdbSave && obj != null)
                obj.flush();
        }

        if (obj == null) {
            String taskName = patternName;
            obj = new ProcessingTime(fdbPath, taskName);

            obj.store(key, time);

            props.addPatternObject(taskName, obj);

            resultTable.put(taskName, obj);
        } else {
            if (obj.checkKey(key))
                obj.update(key, time);
            else
                obj.store(key, time);
        }
    }

    /**
     * Adds one request for key to the storage, with an error count of 1 when the status is present
     * and not "200" and 0 otherwise. For status "404" and time 120, a new key is stored as (1, 1,
     * 120), and an existing key is updated with (1, 120).
     */
    private void statisticResult(FileStorage statObj, String key, String uri, String tokenCode, long tokenTime, int mode) throws IOException {
        String[] pageType = new String[]{"/", ".jsp", ".JSP", ".asp", ".ASP", ".xml", ".XML", ".html", ".HTML", ".htm", ".HTM", ".php", ".PHP", ".cgi", ".CGI", ".txt", ".TXT", ".exe", ".EXE", ".dll", ".DLL", ".php3", ".PHP3", ".shtml"};

        long avgTime = 0;
        long error = 0;
        long requestNum = 0;

        // Count up a error when HTTP Reply Code is not 200.
        if (tokenCode != null && !tokenCode.equals("200"))
            error++;

        // Stored time(ms) of Log. => AccessLog is to store request by each.
        avgTime = tokenTime;

        if (tmpSize == 0) { //initialization
            if (isfdbSave)
                statObj.flush();
        }

        if (statObj.checkKey(key))
            statObj.update(key, error, avgTime);
        else
            statObj.store(key, 1, error, avgTime);
    }

    /**
     * Each metainfo line is "row:format" and splits at the first colon, so the format may itself
     * contain colons; "0:abc" maps row 0 to "abc". A row part that is not an integer throws
     * NumberFormatException.
     */
    private HashMap readMetaInfo(String logFile) throws IOException {
        BufferedReader metainfo_reader = new BufferedReader(new InputStreamReader(new FileInputStream(new StringBuffer().append(logFile).append("_metainfo").toString())));
        String line = null;

        Integer row = new Integer(0);
        String format = null;
        HashMap rowTable = new HashMap();
        try {
            while ((line = metainfo_reader.readLine()) != null) {
                int offset = line.indexOf(":");
                row = Integer.valueOf(line.substring(0, offset));
                format = line.substring(offset + 1);

                rowTable.put(row, format);
            }
        } finally {
            metainfo_reader.close();
        }

        return rowTable;
    }

    /**
     * This method writes the results of analysis and a list of log files to a resultList file.
     *
     * @see jeus.loganalyzer.common.FileStorage
     * @see jeus.loganalyzer.pattern.PatternStorage
     */
    private void writePatternObject() throws Exception {
        String key = null;

        Enumeration rowEnum = null;
        AccessLogData obj = null;

        HashMap table = getResultTable();
        Iterator keys = table.keySet().iterator();

        ObjectOutputStream writer = null;
        RandomAccessFile resultFile = null;

        BufferedWriter bufWriter = new BufferedWriter(new FileWriter(new StringBuffer().append(resultDir).append(fs).append("resultList").toString(), true), 1024);
        try {

        StringBuffer jeusBuf = new StringBuffer();
        StringBuffer userBuf = new StringBuffer();

        while (keys.hasNext()) {
            key = (String) keys.next();
            Object tableObj = table.get(key);

            if (tableObj instanceof PatternStorage) {
                ((PatternStorage) tableObj).flush();

                File file1 = new File(new StringBuffer().append(reportPath).append(fs).append(key).append(".txt").toString());
                if (file1.getParent() != null)
                    new File(file1.getParent()).mkdirs();

                File file2 = new File(new StringBuffer().append(reportPath).append(fs).append("Idx").append(fs).append(key).append(".idx").toString());
                if (file2.getParent() != null)
                    new File(file2.getParent()).mkdirs();

                // The index file is overwritten, and the text file is opened read-write, so it is
                // written from offset 0.
                FileOutputStream fos = new FileOutputStream(file2);
                writer = new ObjectOutputStream(fos);
                resultFile = new RandomAccessFile(file1, "rw");

                PatternStorage patternStorage = (PatternStorage) tableObj;
                patternStorage.flush();

                ArrayList idxList = new ArrayList();
                ResultTableModel tableModel = null;

                if (patternStorage != null) {
                    tableModel = new ResultTableModel(this, key);
                    Vector accessRow = tableModel.getRowData();

                    rowEnum = accessRow.elements();

                    int rows = 0;
                    while (rowEnum.hasMoreElements()) {
                        obj = (AccessLogData) rowEnum.nextElement();
                        // The offset is taken before each row is written, so idx entry n is where
                        // row n starts in the text file.
                        long idxFD = resultFile.getFilePointer();

                        String s = new StringBuffer().append(obj.key).append("\t").append(obj.hits).append("\t").append(obj.hitRate).append("\n").toString();
                        resultFile.write(s.getBytes());
                        idxList.add(new Long(idxFD));
                        rows++;
                    }
                    userBuf.append(new StringBuffer().append(key).append("=").append(rows).append("\n").toString());
                }

                // The offsets are serialized as one Long array, in row order.
                writer.writeObject(idxList.toArray(new Long[idxList.size()]));
                writer.flush();
                writer.close();
                resultFile.close();

                tableModel.clearing();

            } else
                jeusBuf.append(writeGenericAnlysis(key, tableObj).toString());
        }
        bufWriter.write(new StringBuffer().append(logFilePrefix).append("_accesslog").append("=").append(totalRows).append("\n").toString());
        bufWriter.write(jeusBuf.toString());
        bufWriter.write("------------- PATTERN ID ATTRIBUTES ---------------\n");
        bufWriter.write(userBuf.toString());
        bufWriter.flush();
        } finally {
            if (writer != null)
                writer.close();
            if (resultFile != null)
                resultFile.close();
            bufWriter.close();
        }
    }

    /**
     * Flushes the storage so its pending counts are included before the table model reads its
     * rows.
     */
    private StringBuffer writeGenericAnlysis(String key, Object tableObj) throws Exception {
        FileStorage fileStorage = (FileStorage) tableObj;
        fileStorage.flush();

        return writeLogData(key);
    }

    /**
     * Writes the six-column report (key, hits, hitRate, errors, errorRate, times) to titleKey.txt,
     * with the start offset of each row in Idx/titleKey.idx. It returns "titleKey=count" for
     * resultList. The count here is local and separate from the totalRows field.
     */
    private StringBuffer writeLogData(String titleKey) throws Exception {
        Enumeration rowEnum = null;
        AccessLogData obj = null;

        ResultTableModel tableModel = new ResultTableModel("LogAnalyzer", this, titleKey);

        ObjectOutputStream writer = null;
        RandomAccessFile resultFile = null;
        StringBuffer buf = new StringBuffer();

        try {
            File file1 = new File(new StringBuffer().append(reportPath).append(fs).append(titleKey).append(".txt").toString());
            if (file1.getParent() != null)
                new File(file1.getParent()).mkdirs();

            File file2 = new File(new StringBuffer().append(reportPath).append(fs).append("Idx").append(fs).append(titleKey).append(".idx").toString());
            if (file2.getParent() != null)
                new File(file2.getParent()).mkdirs();

            FileOutputStream fos = new FileOutputStream(file2);
            writer = new ObjectOutputStream(fos);

            resultFile = new RandomAccessFile(file1, "rw");
            Vector accessRow = tableModel.getRowData();

            ArrayList idxList = new ArrayList();
            rowEnum = accessRow.elements();

            int totalRows = 0;
            while (rowEnum.hasMoreElements()) {
                obj = (AccessLogData) rowEnum.nextElement();
                long idxFD = resultFile.getFilePointer();

                String s = new StringBuffer().append(obj.key).append("\t").append(obj.hits).append("\t").append(obj.hitRate).append("\t").append(obj.errors).append("\t").append(obj.errorRate).append("\t").append(obj.times).append("\n").toString();

                resultFile.write(s.getBytes());
                idxList.add(new Long(idxFD));
                totalRows++;
            }
            buf.append(new StringBuffer().append(titleKey).append("=").append(totalRows).append("\n").toString());

            writer.writeObject(idxList.toArray(new Long[idxList.size()]));
            writer.flush();
            writer.close();
            resultFile.close();

            tableModel.clearing();
            return buf;
        } catch (Exception e) {
            // The stack trace is printed and the exception rethrown, so writePatternObject and
            // execute still see the failure; the streams are closed in finally either way.
            e.printStackTrace();
            throw e;
        } finally {
            if (writer != null)
                writer.close();
            if (resultFile != null)
                resultFile.close();
        }
    }
}
