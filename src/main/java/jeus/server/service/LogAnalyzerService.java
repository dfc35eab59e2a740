/*
 * Starts log-analysis tasks and serves their stored results over JMX. executeAnalyzer hands a
 * parser for a rule to a Channel worker and records the channel's thread group. Results are read
 * from resultDir, where each task has a subdirectory holding a serialized <task>.ser status file,
 * a resultList properties file of row counts, and a report directory. The methods that take a task
 * name first check, through isInResultDir, that the path they build resolves inside resultDir.
 * startService exports a remote analyzer under the server's node name, and stopService unexports
 * it.
 */
package jeus.server.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.loganalyzer.StackTraceResult;
import jeus.loganalyzer.StackTraceService;
import jeus.loganalyzer.analysis.AccessLogParser;
import jeus.loganalyzer.analysis.Channel;
import jeus.loganalyzer.analysis.ErrorLogParser;
import jeus.loganalyzer.analysis.LogParser;
import jeus.loganalyzer.analysis.Task;
import jeus.loganalyzer.analysis.TaskStatus;
import jeus.loganalyzer.common.RuleInfo;
import jeus.loganalyzer.util.LogConstants;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.tool.util.FileUtil;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusPropertyValues;
import jeus.utility.loganalyzer.LogAnalyzeServiceImpl;
import jeus.utility.loganalyzer.common.LogAnalyzerException;

public class LogAnalyzerService extends JEUSService implements LogAnalyzerServiceMBean {
    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "LogAnalyzerService";

    private ResourcePermission logAnalyzerPermission;
    private StackTraceService stackTraceService;
    private LogParser parser;
    private String fs = JeusBootstrapPropertyValues.fs;
    /**
     * Root of all task directories; each task name is resolved as a child of this path, and
     * isInResultDir compares canonical paths against it.
     */
    private String resultDir = JeusPropertyValues.JEUS_LOGANALYZER_HOME + fs + "__task__";
    /**
     * Thread groups of the Channels started by executeAnalyzer, searched by checkTask; appends and
     * snapshots both lock the list itself.
     */
    private ArrayList threadGroups = new ArrayList();
    /**
     * Non-null only after a successful startService and before stopService, which uses it to
     * decide whether to unexport.
     */
    private LogAnalyzeServiceImpl remoteAnalyzer;
    private String nodeName;


    /**
     * Each instance owns one StackTraceService, which stackTrace delegates to.
     */
    public LogAnalyzerService() {
        stackTraceService = new StackTraceService();
    }

    /**
     * Builds a fresh instance and registers it under parent with JEUS_TYPE through the inherited
     * createMBean.
     */
    public static J2EEManagedObject createMBean(String srvName,
        ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        LogAnalyzerService mo = new LogAnalyzerService();
        return mo.createMBean(srvName, J2EE_TYPE, parent,
            parentKeyMap, JEUS_TYPE);
    }

    /**
     * The logAnalyzer resource permission is named under this service's permissionName.
     */
    protected void makePermissions() {
        super.makePermissions();
        logAnalyzerPermission = PermissionMaker.makeResourcePermission(
            permissionName, "logAnalyzer");
    }
    
    /**
     * Expects the JeusServer as obj; a ClassCastException from a wrong argument is caught as well
     * and rethrown as JeusServerException.
     */
    public void startService(Object obj)
        throws JeusServerException
    {
        // the remote analyzer <node>_Analyzer that the manager tool's log analysis tree looks up
        try {
            nodeName = ((JeusServer) obj).getNodeName();
            remoteAnalyzer = new LogAnalyzeServiceImpl();
            remoteAnalyzer.export(nodeName);
            logger.log(JeusMessage_Manager._179_LEVEL, JeusMessage_Manager._179);
        } catch (Throwable ex) {
            // Cleared so that a later stopService does not try to unexport an analyzer that may
            // never have been exported.
            remoteAnalyzer = null;
            throw new JeusServerException(JeusMessage_Manager._181, ex);
        }
    }

    public void stopService()
        throws JeusServerException
    {
        // A LogAnalyzerException from unexport is only logged, and the reference is dropped either
        // way.
        if (remoteAnalyzer != null) {
            try {
                remoteAnalyzer.unexport(nodeName);
            } catch (LogAnalyzerException ex) {
                logger.log(JeusMessage_Manager._180_LEVEL, JeusMessage_Manager._180, ex);
            }
            remoteAnalyzer = null;
        }
    }

    public StackTraceResult stackTrace(String pattern, String fsStr, long start) throws IOException {
        return stackTraceService.stackTrace(pattern, fsStr, start);
    }

    /**
     * The rule's logger type chooses the parser: exactly "ACCESS_LOGGER" gives AccessLogParser and
     * any other value gives ErrorLogParser. The parser field is replaced on each call, so it
     * refers only to the latest run.
     */
    public void executeAnalyzer(RuleInfo ri) throws Exception {

        if (ri.getLoggerType().equals("ACCESS_LOGGER"))
            parser = new AccessLogParser(ri);
        else
            parser = new ErrorLogParser(ri);

        Channel channel = new Channel(ri.getTaskName(), 1);
        // The worker is started before the parser is queued, and the thread group is kept so
        // checkTask can later tell whether the task's thread is still present.
        channel.startWorker();
        channel.putRequest(parser);
        synchronized (threadGroups) {
            threadGroups.add(channel.getThreadGroup());
        }
    }

    /**
     * Returns the header columns for a result, or an empty array when the task directory resolves
     * outside resultDir or is not an existing directory. An empty task name resolves to resultDir
     * itself, which isInResultDir rejects because it accepts only strict children.
     */
    public String[] getColumns(String taskname, String result) {
        File file = new File(resultDir + fs + taskname);
        if (!isInResultDir(file.getPath()))
            return new String[0];
        if (!file.exists() || !file.isDirectory())
            return new String[0];

        return getTitleColumns(result);
    }

    /**
     * True only when the canonical form of path lies strictly below the canonical resultDir, so ..
     * segments and symbolic links are resolved before comparing. The appended separator stops a
     * sibling such as __task__x from matching __task__. An IOException while resolving counts as
     * outside.
     */
    private boolean isInResultDir(String path) {
        try {
            String base = new File(resultDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tests prefixes in this order before the log suffixes, and the first match wins. TIME_1 gets
     * time columns, DAYaccesslog gets day columns rather than contents, and a name matching
     * nothing gets pattern columns.
     */
    private String[] getTitleColumns(String result) {
        if (result.startsWith("CLIENTIP_STATISTICS")) {
            return LogConstants.ip_columnNames;
        } else if (result.startsWith("REQUESTURI_STATISTICS")) {
            return LogConstants.uri_columnNames;
        } else if (result.startsWith("TIME")) {
            return LogConstants.time_columnNames;
        } else if (result.startsWith("DAY") || result.startsWith("MONTH") ||
            result.startsWith("WEEK") || result.startsWith("YEAR")) {
            return LogConstants.day_columnNames;
        } else if (result.endsWith("errorlog") || result.endsWith("accesslog")){
            return LogConstants.contents;
        } else {
            return LogConstants.pattern_columnNames;
        }
    }

    /**
     * Reads rowsLen rows of an indexed result. report/Idx/<result>.idx holds a serialized Long
     * array with one byte offset per row into report/<result>.txt. Each row seeks to its offset,
     * reads one line and splits it on tabs, filling cells left to right. With offsets [0, 42], row
     * 0 starts at byte 0 and row 1 at byte 42.
     */
    private String[][] getData(String taskname, String result, int rowsLen, int columsLen) throws Exception {
        String path = resultDir + fs + taskname + fs + "report";

        File file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return new String[0][0];
        if (!isInResultDir(path + fs + "Idx" + fs + result + ".idx")
                || !isInResultDir(path + fs + result + ".txt"))
            return new String[0][0];

        ObjectInputStream oin = null;
        FileInputStream fin = null;
        RandomAccessFile resultFile = null;
        // Sized from the caller's counts; cells for which a line has no token stay null.
        String[][] data = new String[rowsLen][columsLen];

        try {
            fin = new FileInputStream(path + fs + "Idx" + fs + result + ".idx");
            oin = new ObjectInputStream(fin);

            Long[] idxing = (Long[]) oin.readObject();
            resultFile = new RandomAccessFile(path + fs + result + ".txt","r");

            String line;
            for (int i = 0; i < rowsLen; i++) {

                resultFile.seek(idxing[i].longValue());
                line = resultFile.readLine();

                StringTokenizer token = new StringTokenizer(line, "\t");
       
                int j=0; 
                while (token.hasMoreTokens()) {
                    data[i][j] = token.nextToken();
                    j++;
                }
            }

        } finally {
            // Closing the ObjectInputStream also closes fin, which is why fin is not closed on its
            // own.
            if (oin != null)    oin.close();
            if (resultFile != null)    resultFile.close();
        }

        return data;
    }

    /**
     * Loads every row of the result, then returns one page of it, with pages counted from 1. With
     * 25 rows and pageSize 10, page 3 gives start 20 and 5 rows. Page 4 gives start 30 and a
     * negative count, which is clamped to 0, so the result is an empty array.
     */
    public String[][] getRows(String taskname, String result, int pageSize, int page) throws Exception {
        int columsLen = getColumns(taskname, result).length;
        int rowsLen = getTotalRowsCount(taskname, result);
        String[][] data = null;
        // Raw log extracts, whose names end in accesslog or errorlog, are stored one entry per
        // line without an index, so they take the sequential reader.
        if (result.endsWith("accesslog") || result.endsWith("errorlog"))
            data = getFilterData(taskname, result, rowsLen, columsLen);
        else
            data = getData(taskname, result, rowsLen, columsLen);

        int start = (page - 1) * pageSize;
        int count = rowsLen - start;
        if (count > pageSize)
            count = pageSize;
        if (count < 0)
            count = 0;
        String[][] rows = new String[count][columsLen];

        for (int i = 0; i < count; i++) {
            // Row arrays are shared with the loaded data, not copied.
            rows[i] = data[start + i];
        }
        return rows;
    }

    /**
     * Reads report/<result>.txt line by line into column 0 of successive rows; every other column
     * stays null.
     */
    private String[][] getFilterData(String taskname, String result, int rowsLen, int columsLen) throws Exception {
        String path = resultDir + fs + taskname + fs + "report";

        File file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return new String[0][0];
        if (!isInResultDir(path + fs + result + ".txt"))
            return new String[0][0];

        BufferedReader resultFile = null;
        String[][] data = new String[rowsLen][columsLen];

        try {
            resultFile = new BufferedReader(new FileReader(path + fs + result+".txt"));
            int i=0;
            String line = null;
            while( (line = resultFile.readLine()) != null) {

                // an exception block spans several lines up to its closing marker
                if (line.equals("<<__Exception__>>")) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(line+"\n");
                    // Lines up to and including the closing marker are joined with newlines into
                    // one cell, so a multi-line exception counts as a single row.
                    while(!(line = resultFile.readLine()).equals("<<__!Exception__>>")) {
                        buf.append(line+"\n");
                    }
                    buf.append(line+"\n");
                    data[i][0] = buf.toString();
                } else {
                    data[i][0] = line;
                }
                i++;    
            }
        } finally {
            if (resultFile != null)    resultFile.close();
        }

        return data;
    }

  
    /**
     * Scans each subdirectory of resultDir for a file named after the directory plus .ser and
     * builds one Task per such file. Directories without that file are skipped, and a missing
     * resultDir yields an empty array because listFiles returns null.
     */
    public Task[] getTasks() throws Exception {
        File node = new File(resultDir);
        File[] childs = node.listFiles();
        String taskName = null;
        String fileName = null;

        ArrayList taskList = new ArrayList();

        ObjectInputStream oin = null;
        FileInputStream fin = null;
        try {
            for (int i = 0; childs != null && i < childs.length; i++) {
                if (childs[i].isDirectory()) {
                    taskName = childs[i].getName();

                    File[] child = childs[i].listFiles();
                    for (int j = 0; child != null && j < child.length; j++) {
                        fileName = child[j].getName();
                        if (fileName.equals(taskName + ".ser")) {
                            fin = new FileInputStream(child[j].getAbsolutePath());
                            oin = new ObjectInputStream(fin);
                            Task task = null;
                            try {
                                // keep the last task written to the file
                                while (true) {
                                    // Only an IOException ends this loop, normally the
                                    // EOFException at the end of the stream; a
                                    // ClassNotFoundException is not caught here and leaves
                                    // getTasks.
                                    task = (Task) oin.readObject();
                                }
                            } catch (IOException e) {
                                fin.close();
                                if (task != null) {
                                    // A task still recorded as RUNNING whose thread is not found
                                    // in any tracked group is marked FAILED and its file is
                                    // rewritten. Because threadGroups starts empty for each
                                    // instance, every RUNNING task from an earlier instance is
                                    // marked FAILED this way.
                                    if (task.getStatus() == TaskStatus.RUNNING) {
                                        if (!checkTask(task.getThreadID())) {
                                            task.setStatus(TaskStatus.FAILED);
                                            reSaveSerFile(task, child[j].getAbsolutePath());
                                        }
                                    }
                                    taskList.add(task);
                                }
                            }
                        }
                    }

                }
            }
        } finally {
            if (oin != null)
                oin.close();
        }

        if (taskList.size() > 0)
            return (Task[]) taskList.toArray(new Task[taskList.size()]);
        else
            return new Task[0];
    }

    /**
     * Returns true when a live thread in the tracked groups has the given name; a null id gives
     * false. The list is copied under its lock and the groups are enumerated outside it. enumerate
     * is non-recursive here, so only threads directly in each group are compared.
     */
    private boolean checkTask(String threadId) {
        boolean checkFlag = false;
        if (threadId == null)
            return checkFlag;

        if (threadGroups != null) {
            ThreadGroup[] groups;
            synchronized (threadGroups) {
                groups = (ThreadGroup[]) threadGroups.toArray(new ThreadGroup[threadGroups.size()]);
            }
            for (int i = 0; i < groups.length; i++) {
                Thread[] threadList = new Thread[groups[i].activeCount()];
                int length = groups[i].enumerate(threadList, false);
                for (int j = 0; j < length; j++) {
                    if (threadList[j].getName().equals(threadId)) {
                        checkFlag = true;
                    }
                }
            }
        }
        return checkFlag;
    }

    /**
     * Overwrites the .ser file with this single task, dropping earlier entries, so getTasks'
     * read-to-end loop returns it as the last one.
     */
    private void reSaveSerFile(Task task, String serPath) throws IOException {
        FileOutputStream fos = new FileOutputStream(serPath);
        ObjectOutputStream statusWriter = new ObjectOutputStream(fos);
        statusWriter.reset();
        statusWriter.writeObject(task);
        statusWriter.flush();
        statusWriter.close();
    }

    /**
     * Looks up the result name as a key in the task's resultList properties file and parses its
     * trimmed value; a line TIME=12 gives 12 for result TIME. A missing key, or a task path
     * outside resultDir, gives 0. A missing resultList file throws FileNotFoundException, and a
     * non-numeric value throws NumberFormatException.
     */
    public int getTotalRowsCount(String taskname, String result) throws IOException {
        int totalRows = 0;
        Properties resultList = new Properties();
        File file = new File(resultDir + fs + taskname, "resultList");
        if (!isInResultDir(file.getPath()))
            return totalRows;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            resultList.load(fin);

            String value = resultList.getProperty(result);
            if (value != null) {
                value = value.trim();
                totalRows = Integer.parseInt(value);
            }
        } finally {
            if (fin != null)
                fin.close();
        }
        return totalRows;
    }

    /**
     * Returns the text before the first '=' on each line of resultList, in file order; these are
     * the keys getTotalRowsCount looks up.
     */
    public String[] getResultNames(String taskname) throws IOException {
        ArrayList list = new ArrayList();
        if (!isInResultDir(resultDir + fs + taskname + fs + "resultList"))
            return new String[0];
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(resultDir + fs + taskname + fs + "resultList"));
            String line = null;
            while ((line = in.readLine()) != null) {
                StringTokenizer token = new StringTokenizer(line, "=");
                list.add(token.nextToken());
            }
        } finally {
            if (in != null)    in.close();
        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Deletes the whole task directory, but only when it is a directory inside resultDir that
     * holds <taskname>.ser. Synchronized on the service so removals do not overlap.
     */
    public synchronized void removeTask(String taskname) throws Exception {
        File node = new File(resultDir + fs + taskname);
        if (!isInResultDir(node.getPath()))
            return;
        if (node.isDirectory()) {
            File[] child = node.listFiles();
            for (int i = 0; child != null && i < child.length; i++) {
                String fileName = child[i].getName();
                if (fileName.equals(taskname + ".ser")) {
                    FileUtil.rmdir(node.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Renders report/<filename>.txt as an HTML table at html/<filename>.html and returns that
     * path. It returns an empty string when the report directory is missing or either path
     * resolves outside resultDir. The file is generated only once; later calls return the existing
     * path even if the report has changed since.
     */
    public String getExcelPath(String taskname, String filename) throws IOException {
        String destPath = resultDir + fs + taskname + fs + "html" + fs + filename + ".html";
        File dest, file;
        String path = resultDir + fs + taskname + fs + "report";

        file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return new String("");
        if (!isInResultDir(destPath) || !isInResultDir(path + fs + filename + ".txt"))
            return new String("");

        dest = new File(destPath);
        if (!dest.exists()) {
            // Creates the html directory on first use.
            if(dest.getParent() != null)
                new File(dest.getParent()).mkdirs();
            StringBuffer buf = generateHTML(path, filename);
            BufferedWriter htmlFile = null;
            try {
                htmlFile = new BufferedWriter(new FileWriter(destPath));
                htmlFile.write(buf.toString());
                htmlFile.flush();
            } finally {
                if (htmlFile != null)
                    htmlFile.close();
            }
        }

        return destPath;
    }

    /**
     * The header row comes from getTitleColumns(filename); each report line becomes a table row
     * with one cell per tab-separated token, and every title and cell is escaped.
     */
    private StringBuffer generateHTML(String path, String filename) throws IOException {
        BufferedReader resultFile = null;
        StringBuffer buf = new StringBuffer();
        StringTokenizer tokens = null;

        try {
            resultFile = new BufferedReader(new FileReader(path + fs + filename + ".txt"));
            String line = null;
            buf.append("<html><br>\n");
            buf.append("<head><title>" + escapeHtml(filename) + "</title></head><br>\n");
            buf.append("<body><br>\n");
            buf.append("<table border=1><br>\n");
            String [] columns = getTitleColumns(filename);
            buf.append("<tr>\n");
            for(int i=0;i<columns.length;i++) {
               buf.append("<td>" + escapeHtml(columns[i]) + "</td>\n");
            }
            buf.append("</tr>\n");
            while ((line = resultFile.readLine()) != null) {
                tokens = new StringTokenizer(line, "\t");
                buf.append("<tr>\n");
                while(tokens.hasMoreTokens()) {
                    buf.append("<td>" + escapeHtml(tokens.nextToken()) + "</td>\n");
                }
                buf.append("</tr>\n");
            }
            buf.append("</table><br>\n</body><br>\n</html>\n");
        } finally {
            if (resultFile != null) resultFile.close();
        }

        return buf;
    }

    /**
     * Replaces the five characters HTML treats specially and returns "" for null. For example, a<b
     * & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return "";
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public String getJeusType() { return JEUS_TYPE; }
    
}
