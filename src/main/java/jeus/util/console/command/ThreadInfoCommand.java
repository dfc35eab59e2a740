/*
 * Prints tables of servlet thread pool and EJB RMI thread state for one or more containers, read
 * through JMX MBean proxies. run picks the containers to inspect: either the one named by the con
 * option, or all engines from the cached group maps. It then builds a Repeater from the interval,
 * count and duration options. Output goes to the console from the calling thread, or, with the o
 * option, to a file from a separate FileWriterThread that holds its own copies of the option
 * values. The static helpers build ResultTable rows from ThreadStateInfo and EJBThreadInfo, count
 * threads by state, and print a summary table after each detail table.
 */
package jeus.util.console.command;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.ejb.ejbserver.EJBThreadInfo;
import jeus.ejb.management.EJBEngineInternalMBean;
import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.servlet.common.ThreadStateInfo;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.CountRepeater;
import jeus.util.console.DefinedValue;
import jeus.util.console.MultipleArgumentedOption;
import jeus.util.console.OnceRepeater;
import jeus.util.console.Option;
import jeus.util.console.Repeater;
import jeus.util.console.TimeRepeater;
import jeus.util.console.group.EJBEngineGroup;
import jeus.util.console.group.ServletEngineGroup;
import jeus.util.console.render.table.Column;
import jeus.util.console.render.table.Field;
import jeus.util.console.render.table.Fields;
import jeus.util.console.render.table.ResultTable;
import jeus.util.console.render.table.TablePrinter;

/**
 * ThreadInfoCommand monitors the state information of Servlet and EJB request threads.
 */
public class ThreadInfoCommand extends JeusMBeanCommand {
    /**
     * Console stream given to run; it is assigned before setFilePrintStream, which uses it to
     * report a file that cannot be opened.
     */
    private PrintStream cout;
    /**
     * File stream opened by setFilePrintStream when the o option is set; it is null if the file
     * could not be created.
     */
    private PrintStream fout;

    private ArgumentedOption conOption;

    /**
     * Accepts only the servlet and ejb defined values; when unset, both kinds of threads are
     * printed.
     */
    private ArgumentedOption engineTypeOption;

    /**
     * Listener ids that narrow servlet output; when none are given, every ThreadPool_WEBC MBean of
     * the container is printed.
     */
    private MultipleArgumentedOption listener;

    /**
     * When both request and all are set, request wins, because printServletThreadPoolInfos tests
     * it first when choosing the mode.
     */
    private Option request;

    private Option all;

    /**
     * Filtering only hides rows in the detail table; the per-state counts in the summary still
     * include every thread.
     */
    private Option filter;
    
    /**
     * Suppresses the servlet and EJB detail tables while still printing their summary tables.
     */
    private Option onlyStats;

    /**
     * The short value, such as "a", is what the user types and what printServletThreadInfo
     * compares case-insensitively.
     */
    private final static DefinedValue ACTIVE = new DefinedValue("a",
            "(a)ctive, get the information for active threads");

    private final static DefinedValue IDLE = new DefinedValue("i", "(i)dle, get the information for idle threads");

    private final static DefinedValue BLOCKED = new DefinedValue("b",
            "(b)locked, get the information for blocked threads");

    private final static DefinedValue RECONNECTING = new DefinedValue("r",
            "(r)econnecting, get the information for reconnecting threads");

    /**
     * The servlet and ejb values are compared case-insensitively against the type option, both in
     * printToConsole and in FileWriterThread.
     */
    private final static DefinedValue SERVLET = new DefinedValue("servlet",
            "get the information for servlet threads");

    private final static DefinedValue EJB = new DefinedValue("ejb", "get the information for EJB RMI threads");

    /**
     * The three repeat options are parsed as integers in selectRepeater; a count or duration has
     * effect only when the interval is positive.
     */
    private ArgumentedOption repeatInterval;

    private ArgumentedOption repeatCount;

    private ArgumentedOption repeatTime;

    private ArgumentedOption fileLogging;

    /**
     * Built anew on each run by selectRepeater; its isRepeatable drives the console loop or, in
     * file mode, the FileWriterThread loop.
     */
    private Repeater repeater;

    /**
     * Maps keyed by container name. They are cleared at the start of run, and when no container is
     * named they are replaced by the maps returned from the group caches.
     */
    private HashMap<String, WebEngineMoMBean> webEngineMBeanMap = new HashMap<String, WebEngineMoMBean>();

    private HashMap<String, EJBEngineInternalMBean> ejbEngineMBeanMap = new HashMap<String, EJBEngineInternalMBean>();

    /**
     * The constructor of ThreadInfoCommand.
     */
    public ThreadInfoCommand() {
        super("ti", "monitors the state information of Servlet and EJB request threads");

        conOption = new ArgumentedOption("con", "container_name",
                "container where servlet engine or EJB engine is located", "use container.name property or apply to all containers");

        engineTypeOption = new ArgumentedOption("type", "thread_type", "servlet thread or EJB RMI thread to monitor",
                "monitors both of servlet threads and EJB RMI threads");

        // Restricts the type option to the two engine kinds.
        engineTypeOption.setDefinedValues(new DefinedValue[] { SERVLET, EJB }, true);

        listener = new MultipleArgumentedOption("li", "listener-id", "listener id, only for servlet threads");

        request = new Option("r", "monitor the request information of servlet threads, only for servlet threads");

        all = new Option("a", "monitor all information of servlet threads, only for servlet threads");

        filter = new ArgumentedOption("f", "thread-state", "set the thread state you want to see, only for servlet threads");
        // Restricts the filter option to the four thread-state letters.
        filter.setDefinedValues(new DefinedValue[] { ACTIVE, IDLE, BLOCKED, RECONNECTING }, true);
        
        onlyStats = new Option("os", "only statistics part of the thread-information for each listener");

        repeatInterval = new ArgumentedOption("i", "sec", "set the interval of gathering data");

        repeatCount = new ArgumentedOption("k", "number", "set the repeat count");

        repeatTime = new ArgumentedOption("l", "sec", "set the repeat duration");

        fileLogging = new ArgumentedOption("o", "file_name",
                "record threads information of the container specified by con option to a file, file path is ${user.dir}/file_name");

        registerArgument(conOption);
        registerArgument(engineTypeOption);
        registerArgument(listener);
        registerArgument(request);
        registerArgument(all);
        registerArgument(filter);
        registerArgument(repeatInterval);
        registerArgument(repeatCount);
        registerArgument(repeatTime);
        registerArgument(fileLogging);
        registerArgument(onlyStats);
    }

    /**
     * Fills the engine maps, checks that at least one engine exists, opens the log file if
     * requested, selects a repeater, then prints either in this thread or through a background
     * FileWriterThread. When the named container is not in the node's container list, a message is
     * printed and nothing else happens.
     */
    public void run(PrintStream out) throws Exception {
        // Clearing prevents a container from an earlier run of the same command object from being
        // printed again.
        webEngineMBeanMap.clear();
        ejbEngineMBeanMap.clear();

        if (conOption.isSet()) {
            WebEngineMoMBean webEngine = null;
            EJBEngineInternalMBean ejbEngine = null;

            String containerName = null;
            containerName = conOption.getValue();

            // Raw list of the container names known for nodeName; a name missing from it is
            // reported as shut down or not created.
            List conList = getAllConList(nodeName);

            if (!conList.contains(containerName)) {
                out.println("The [" + containerName + "] engine container is shutdown or not created.");
                return;
            } else {
                // Each engine lookup has its own try block, so a failure prints a message and
                // leaves only that variable null. For example, a container with only a servlet
                // engine still gets its servlet threads printed.
                try {
                    webEngine = getWebEngine(containerName);
                } catch (Exception e) {
                    out.println("There is no running servlet engine.");
                }

                try {
                    ejbEngine = getEJBEngineInternalMBean(containerName);
                } catch (Exception e) {
                    out.println("There is no running EJB engine.");
                }

                if (webEngine != null) {
                    webEngineMBeanMap.put(containerName, webEngine);
                }

                if (ejbEngine != null) {
                    ejbEngineMBeanMap.put(containerName, ejbEngine);
                }
            }
        } else { // for all containers
            // Without con, every container known to the cached group maps is monitored, and the
            // field now refers to the returned map.
            webEngineMBeanMap = ServletEngineGroup.getCachedWebEngineMoMBeanMap();
            ejbEngineMBeanMap = EJBEngineGroup.getCachedEJBEngineInternalMBeanMap();
        }

        // Continues when at least one map is non-null and non-empty; either map may be null or
        // empty on its own.
        if ((webEngineMBeanMap != null && webEngineMBeanMap.size() != 0)
                || (ejbEngineMBeanMap != null && ejbEngineMBeanMap.size() != 0)) {
            cout = out;

            // The file must be opened before selectRepeater, because getPrintStreamType hands fout
            // to the repeater when logging.
            boolean isFileLogging = fileLogging.isSet();
            if (isFileLogging) {
                setFilePrintStream(fileLogging.getValue());
                // The file could not be opened and the error has already been printed, so the
                // command stops.
                if (fout == null)
                    return;
            }

            selectRepeater();

            if (isFileLogging) {
                // File logging needs the con option. When it is missing, the file has already been
                // created by setFilePrintStream, so it is closed and left empty.
                if (verifyFileLoggingCommand()) {
                    cout.println("Thread information for [" + conOption.getValue() + "] will be recorded in "
                            + fileLogging.getValue());

                    // printToFile starts the writer thread and returns at once, so run ends while
                    // recording continues in the background.
                    printToFile();
                } else {
                    fout.close();
                }
            } else {
                printToConsole();
            }
        } else {
            out.println("There is no running servlet and EJB engine.");
            return;
        }
    }

    /**
     * Creates only the immediate parent directory when it is missing, using mkdir and not mkdirs.
     * For "logs/ti.txt", logs is created if absent. PrintStream(File) creates the file or
     * truncates an existing one. On failure fout becomes null and the stack trace is printed.
     */
    private void setFilePrintStream(String fileName) {
        File dir = new File(fileName).getParentFile();

        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        try {
            fout = new PrintStream(new File(fileName));
        } catch (Exception e) {
            fout = null;
            cout.println("Cannot create the file " + fileName);
            e.printStackTrace();
        }
    }

    /**
     * Prints each container once per repeater pass, even when it appears in both maps, because the
     * names are merged into a HashSet; the order of containers is therefore unspecified.
     */
    private void printToConsole() throws Exception {
        Collection<String> containerNames = new HashSet<String>();
        containerNames.addAll(webEngineMBeanMap.keySet());
        containerNames.addAll(ejbEngineMBeanMap.keySet());

        // control repeat
        while (repeater.isRepeatable()) {
            for (String containerName : containerNames) {
                cout.println("Thread information for [" + containerName + "] container");

                // The servlet section is printed when the type is unset or equals servlet and the
                // container has a web engine entry. Servlet pools are then found by a JMX query on
                // the container name, not through the stored web engine proxy.
                if ((!engineTypeOption.isSet() || engineTypeOption.getValue().equalsIgnoreCase(SERVLET.getDefinedValue()))
                        && webEngineMBeanMap.containsKey(containerName)) {
                    printServletThreadPoolInfos(containerName, cout, request.isSet(), all.isSet(), listener
                            .getValues(), utility, onlyStats.isSet(), filter.isSet(), filter.getValue());
                }

                // The EJB section follows the same rule, and the stored EJB engine proxy is passed
                // directly.
                if ((!engineTypeOption.isSet() || engineTypeOption.getValue().equalsIgnoreCase(EJB.getDefinedValue()))
                        && ejbEngineMBeanMap.containsKey(containerName)) {
                    EJBEngineInternalMBean ejbMBean = ejbEngineMBeanMap.get(containerName);
                    printEJBRMIThreadInfos(containerName, ejbMBean, cout, onlyStats.isSet());
                }

                // A blank line separates one container's output from the next within a pass.
                cout.println("");
            }
        } // end of repeater
    }

    /**
     * Returns false, after printing the reason, when the con option or the file name is absent;
     * run then closes fout without writing.
     */
    private boolean verifyFileLoggingCommand() throws Exception {

        if (!conOption.isSet()) {
            cout.println("Container name argument is missed. See the help page.");
            return false;
        } else {
            String fileName = fileLogging.getValue();

            if (fileName == null || fileName.length() == 0) {
                cout.println("File name is missed.");
                return false;
            }
        }

        return true;
    }

    /**
     * The EJB map is copied because run clears the field map on its next call while this thread
     * may still be reading it. The proxies inside are shared, not copied.
     */
    private void printToFile() {
        HashMap<String, EJBEngineInternalMBean> ejbEngineMBeanMapCopy = new HashMap<String, EJBEngineInternalMBean>();
        ejbEngineMBeanMapCopy.putAll(ejbEngineMBeanMap);

        // Run Thread
        new FileWriterThread(conOption.getValue(), fileLogging.getValue(), engineTypeOption.getValue(), repeater, fout,
                request.isSet(), all.isSet(), listener.getValues(), utility, onlyStats.isSet(), filter.isSet(), filter.getValue(), ejbEngineMBeanMapCopy, cout).start();
    }

    /**
     * Picks the repeater from the options. Count wins over duration, and both need a positive
     * interval. For example, -i 5 -k 3 gives CountRepeater(3, 5), -i 5 -l 60 gives
     * TimeRepeater(60, 5), and -k 3 alone gives OnceRepeater. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException out of run. Zero or negative values behave like
     * unset ones.
     */
    private void selectRepeater() throws Exception {
        int interval = 0;
        int time = 0;
        int count = 0;

        if (repeatInterval.getValue() != null) {
            interval = Integer.parseInt(repeatInterval.getValue());
        }
        if (repeatTime.getValue() != null) {
            time = Integer.parseInt(repeatTime.getValue());
        }
        if (repeatCount.getValue() != null) {
            count = Integer.parseInt(repeatCount.getValue());
        }

        if (interval > 0) {
            if (count > 0) {
                /*
                 * If the repeat count, time and interval are all set, the repeat count is effective.
                 */

                repeater = new CountRepeater(count, interval, getPrintStreamType());
            } else if (time > 0) {
                /*
                 * If the repeat time and interval are all set, the repeat time is effective.
                 */

                repeater = new TimeRepeater(time, interval, getPrintStreamType());
            } else {
                repeater = new OnceRepeater();
            }
        } else {
            repeater = new OnceRepeater();
        }

        // Every new repeater is reset before any loop calls isRepeatable on it.
        repeater.reset();
    }

    /**
     * Gives the repeaters the stream output is written to: fout in file mode, otherwise cout. It
     * depends on setFilePrintStream having run first.
     */
    private PrintStream getPrintStreamType() throws Exception {
        return fileLogging.isSet() ? fout : cout;
    }

    /**
     * Writes one container's thread tables to the file on each repeater pass. Because it holds its
     * own copies of the option values, it keeps working after run has returned. The loop ends when
     * the repeater stops or on the first exception not caught inside it, and then fout is closed.
     */
    private static class FileWriterThread extends Thread {
        String containerName;
        String fileName;
        String threadType;
        Repeater repeater;
        PrintStream fout;
        boolean request;
        boolean all;
        Vector<String> listeners;
        MBeanServerConnection utility;
        boolean onlyStats;
        boolean filter;
        String filterValue;
        /**
         * The initial empty map is replaced by the copy passed to the constructor.
         */
        HashMap<String, EJBEngineInternalMBean> ejbEngineMBeanMap = new HashMap<String, EJBEngineInternalMBean>();

        PrintStream cout;

        public FileWriterThread(String containerName, String fileName, String threadType, Repeater repeater,
                PrintStream fout, boolean request, boolean all, Vector<String> listeners, MBeanServerConnection utility,
                boolean onlyStats, boolean filter, String filterValue, HashMap<String, EJBEngineInternalMBean> ejbEngineMBeanMap, PrintStream cout) {
            this.containerName = containerName;
            this.fileName = fileName;
            this.threadType = threadType;
            this.repeater = repeater;
            this.fout = fout;
            this.request = request;
            this.all = all;
            this.listeners = listeners;
            this.utility = utility;
            this.onlyStats = onlyStats;
            this.filter = filter;
            this.filterValue = filterValue;
            this.ejbEngineMBeanMap = ejbEngineMBeanMap;
            this.cout = cout;
        }

        @Override
        public void run() {
            while (repeater.isRepeatable()) {
                try {
                    fout.println("Thread information for [" + containerName + "] container");

                    // A null thread type means the type option was unset, so both sections are
                    // written.
                    if (threadType == null || threadType.equalsIgnoreCase(SERVLET.getDefinedValue())) {
                        try {
                            // A NullPointerException from either section is swallowed so the loop
                            // keeps recording the other section.
                            printServletThreadPoolInfos(containerName, fout, request, all, listeners, utility, onlyStats, filter, filterValue);
                        } catch (NullPointerException e) {
                            // ignored
                        }
                    }

                    if (threadType == null || threadType.equalsIgnoreCase(EJB.getDefinedValue())) {
                        // Returns null when the container has no EJB engine.
                        // printEJBRMIThreadInfos then throws a NullPointerException, which the
                        // catch below ignores, so servlet output continues.
                        EJBEngineInternalMBean ejbMBean = ejbEngineMBeanMap.get(containerName);

                        try {
                            printEJBRMIThreadInfos(containerName, ejbMBean, fout, onlyStats);
                        } catch (NullPointerException e) {
                            // ignored
                        }
                    }
                } // end of try
                catch (IOException ioe) {
                    cout.println("An error occurred in logging records to a file");
                    ioe.printStackTrace();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Reached whether the repeater finished or a break ended the loop, so the file is
            // closed in both cases.
            fout.close();
        }
    }

    /**
     * Orders ObjectNames by their "name" key property, so listener tables print in name order. For
     * example, name=http1 comes before name=http2. When the left name is missing, -1 is returned;
     * when only the right one is missing, 1 is returned.
     */
    private final static class ObjectNameComparator implements Comparator<ObjectName> {
        public int compare(ObjectName objName1, ObjectName objName2) {
            String name1 = objName1.getKeyProperty("name");
            String name2 = objName2.getKeyProperty("name");
            if (name1 == null) {
                return -1;
            }
            if (name2 == null) {
                return 1;
            }
            return name1.compareTo(name2);
        }
    }

    /**
     * Collects ThreadPoolMoMBean proxies either for all ThreadPool_WEBC MBeans of the container,
     * sorted by name, or, for each listener id in turn, for that listener's own thread pools. For
     * every pool it then prints a detail table whose columns depend on the mode, followed by a
     * summary of per-state counts.
     */
    private static void printServletThreadPoolInfos(String containerName, PrintStream out, boolean request,
            boolean all, Vector<String> listeners, MBeanServerConnection utility, boolean onlyStats, boolean filter, String filterValue) throws Exception {
        int mode;
        if (request) {
            mode = ThreadStateInfo.GET_PROCESSING_INFO;
        } else if (all) {
            mode = ThreadStateInfo.GET_ALL_INFO;
        } else {
            mode = ThreadStateInfo.GET_RUNNING_STATE;
        }

        ArrayList<ThreadPoolMoMBean> mbeans = new ArrayList<ThreadPoolMoMBean>();

        if (listeners == null || listeners.size() == 0) {
            // Looks up the container's MBeans that match ThreadPool_WEBC; when there are none, the
            // method returns without printing anything.
            ObjectName[] names = JMXUtility.queryMBean(utility, containerName, null, "ThreadPool_WEBC", null, null,
                    null);
            if (names == null || names.length == 0) {
                return;
            }
            Arrays.sort(names, new ObjectNameComparator());
            for (int i = 0; i < names.length; i++) {
                ThreadPoolMoMBean mbean = JMXUtility.getProxy(utility, names[i], ThreadPoolMoMBean.class, false);
                mbeans.add(mbean);
            }
        } else {
            Enumeration<String> listenerIds = listeners.elements();
            while (listenerIds.hasMoreElements()) {
                String listenerId = listenerIds.nextElement();
                ObjectName[] names = JMXUtility.queryMBean(utility, containerName, null, "WebListener", listenerId,
                        null, null);
                if (names == null || names.length == 0) {
                    // An unknown listener id prints a message and the remaining ids are still
                    // processed.
                    out.println(" - no such listener id : " + listenerId);
                    continue;
                }
                // Only the first matching listener MBean is used.
                WebListenerMoMBean lmbean = JMXUtility.getProxy(utility, names[0], WebListenerMoMBean.class, false);
                // Pool names come back as strings and are turned into ObjectNames. A malformed
                // string makes the ObjectName constructor throw, and the exception leaves this
                // method.
                String[] tpNames = lmbean.getThreadPools();
                if (tpNames == null || tpNames.length == 0) {
                    continue;
                }
                ObjectName[] tpObjectNames = new ObjectName[tpNames.length];
                for (int i = 0; i < tpNames.length; i++) {
                    tpObjectNames[i] = new ObjectName(tpNames[i]);
                }
                Arrays.sort(tpObjectNames, new ObjectNameComparator());
                for (int i = 0; i < tpObjectNames.length; i++) {
                    ThreadPoolMoMBean mbean = JMXUtility.getProxy(utility, tpObjectNames[i], ThreadPoolMoMBean.class,
                            false);
                    mbeans.add(mbean);
                }
            }
        }

        // Reached when every listener id was unknown or had no thread pools.
        if (mbeans.size() == 0) {
            out.println("There is no servlet threads for [" + containerName + "] container");
            return;
        }

        for (ThreadPoolMoMBean mbean : mbeans) {
            // A raw Vector whose elements are cast to ThreadStateInfo below; the mode tells the
            // pool which details to fill in.
            Vector infos = mbean.getThreadState(mode);
            int activeCount = 0, idleCount = 0, blockedCount = 0, reconnectingCount = 0;

            ResultTable resultTable = new ResultTable();
            // The title uses the name value of the pool's own ObjectName.
            resultTable.setTitle("servlet threads for '" + JMXUtility.getNameValue(mbean.getObjectName()) + "' listener");

            if (mode == ThreadStateInfo.GET_ALL_INFO) {
                // The columns added here must match, in count and order, the fields
                // printServletThreadInfo adds for the same mode.
                resultTable.addColumn(new Column("tid"));
                resultTable.addColumn(new Column("name"));
                resultTable.addColumn(new Column("state"));
                resultTable.addColumn(new Column("updated time"));
                resultTable.addColumn(new Column("elapsed"));
                resultTable.addColumn(new Column("reqs"));
                resultTable.addColumn(new Column("avg_time"));
                resultTable.addColumn(new Column("total"));
                resultTable.addColumn(new Column("total_avg_time"));
                resultTable.addColumn(new Column("step"));
                resultTable.addColumn(new Column("uri"));
                resultTable.addColumn(new Column("alive"));

                resultTable
                        .setAddendum("elsapsed: elapsed time (ms), step: request process step\nreqs: num. of requests after last this command\navg_time: average process time of 'reqs' (ms)\ntotal: num. of total requests\ntotal_avg_time: average process time of 'total' requests (ms)");
            } else if (mode == ThreadStateInfo.GET_PROCESSING_INFO) {
                resultTable.addColumn(new Column("tid"));
                resultTable.addColumn(new Column("name"));
                resultTable.addColumn(new Column("reqs"));
                resultTable.addColumn(new Column("avg_time"));
                resultTable.addColumn(new Column("total"));
                resultTable.addColumn(new Column("total_avg_time"));

                resultTable
                        .setAddendum("reqs: num. of requests after last this command,\navg_time: average process time of 'reqs' (ms)\ntotal: num. of total requests\ntotal_avg_time: average process time of 'total' requests (ms)");
            } else {
                resultTable.addColumn(new Column("tid"));
                resultTable.addColumn(new Column("name"));
                resultTable.addColumn(new Column("state"));
                resultTable.addColumn(new Column("elapsed"));
                resultTable.addColumn(new Column("uri"));

                resultTable.setAddendum("elsapsed: elapsed time (ms)");
            }

            // Every thread is counted before the filter is applied, so filtered-out rows still
            // appear in the summary counts.
            int size = infos.size();

            for (int i = 0; i < size; i++) {
                ThreadStateInfo tinfo = (ThreadStateInfo) infos.elementAt(i);

                // Classification order is blocked, then reconnecting, then active, then idle. A
                // thread flagged both blocked and active counts only as blocked.
                if (tinfo.blocked) {
                    blockedCount++;
                } else if (tinfo.reconnecting) {
                    reconnectingCount++;
                } else if (tinfo.active) {
                    activeCount++;
                } else {
                    idleCount++;
                }

                printServletThreadInfo(tinfo, resultTable, mode, filter, filterValue);
            }

            // With onlyStats the rows are still built but not printed.
            if (!onlyStats) {
                TablePrinter.print(resultTable, out);
            }
            ResultTable totalResultTable = new ResultTable();

            totalResultTable.addColumn(new Column(""));
            totalResultTable.addColumn(new Column("total"));
            totalResultTable.addColumn(new Column("active"));
            totalResultTable.addColumn(new Column("idle"));
            totalResultTable.addColumn(new Column("blocked"));
            totalResultTable.addColumn(new Column("recon"));

            Fields totalFields = new Fields(totalResultTable.getSizeOfColumns());
            totalFields.addField(new Field("num. of threads"));

            // Blocked and reconnecting threads are left out of total, as the addendum states. For
            // example, 3 active, 2 idle and 1 blocked give a total of 5.
            int totalCount = activeCount + idleCount;
            totalFields.addField(new Field(totalCount));
            totalFields.addField(new Field(activeCount));
            totalFields.addField(new Field(idleCount));
            totalFields.addField(new Field(blockedCount));
            totalFields.addField(new Field(reconnectingCount));
            totalResultTable.addFields(totalFields);

            totalResultTable.setAddendum("total = active + idle, recon: reconnecting");

            TablePrinter.print(totalResultTable, out);

        }
    }

    /**
     * Adds one row unless the filter excludes it. The a, b and r filters test their own flag
     * directly, so a thread flagged both blocked and active shows under both a and b, although the
     * summary counts it only as blocked. The i filter shows a thread only when none of the three
     * flags is set.
     */
    private static void printServletThreadInfo(ThreadStateInfo info, ResultTable resultTable, int mode, boolean filter, String filterValue) {
        // With no filter, or a null value, every row is added.
        if (filter && filterValue != null) {
            if (filterValue.equalsIgnoreCase(ACTIVE.getDefinedValue()) && !info.active) {
                return;
            } else if (filterValue.equalsIgnoreCase(BLOCKED.getDefinedValue()) && !info.blocked) {
                return;
            } else if (filterValue.equalsIgnoreCase(RECONNECTING.getDefinedValue()) && !info.reconnecting) {
                return;
            } else if (filterValue.equalsIgnoreCase(IDLE.getDefinedValue()) && (info.active || info.blocked || info.reconnecting)) {
                return;
            }
        }
        
        // Fields is sized by the table's column count, and the adds below must follow the column
        // order set for the same mode.
        Fields fields = new Fields(resultTable.getSizeOfColumns());

        if (mode == ThreadStateInfo.GET_ALL_INFO) {
            fields.addField(new Field(info.getTid()));
            fields.addField(new Field(info.getThreadId()));
            fields.addField(new Field(info.getStatusString()));
            // The check time is formatted with the DateFormat that the ThreadStateInfo itself
            // carries.
            fields.addField(new Field(info.df.format(new Date(info.checkTime))));
            fields.addField(new Field(info.elapsedTime));
            fields.addField(new Field(info.requestCount));
            fields.addField(new Field(info.avgProcTime));
            fields.addField(new Field(info.totalRequestCount));
            fields.addField(new Field(info.totalAvgProcTime));
            fields.addField(new Field(info.step));
            // In all-info mode a non-empty query string is appended. For example, "/app/list" with
            // "page=2" becomes "/app/list?page=2". Running-state mode below shows the path without
            // the query.
            String uri = info.runningApp;
            String query = info.qString;
            if (query != null && !query.equalsIgnoreCase("")) {
                uri = uri + "?" + query;
            }
            fields.addField(new Field(uri));
            fields.addField(new Field(info.alive));
        } else if (mode == ThreadStateInfo.GET_PROCESSING_INFO) {
            fields.addField(new Field(info.getTid()));
            fields.addField(new Field(info.getThreadId()));
            fields.addField(new Field(info.requestCount));
            fields.addField(new Field(info.avgProcTime));
            fields.addField(new Field(info.totalRequestCount));
            fields.addField(new Field(info.totalAvgProcTime));
        } else {
            fields.addField(new Field(info.getTid()));
            fields.addField(new Field(info.getThreadId()));
            fields.addField(new Field(info.getStatusString()));
            fields.addField(new Field(info.elapsedTime));
            fields.addField(new Field(info.runningApp));
        }

        resultTable.addFields(fields);
    }

    /**
     * Prints a detail table of all RMI threads and a summary of their counts. A null ejbMBean
     * raises a NullPointerException on the first call, which FileWriterThread relies on catching.
     */
    private static void printEJBRMIThreadInfos(String containerName, EJBEngineInternalMBean ejbMBean, PrintStream out, boolean onlyStats)
            throws Exception {
        ArrayList<EJBThreadInfo> rmiThreadInfos = ejbMBean.getAllRMIThreadInfos();

        if (rmiThreadInfos.isEmpty()) {
            out.println("There is no EJB RMI threads for [" + containerName + "] container");
            return;
        } else {
            ResultTable resultTable = new ResultTable();
            resultTable.setTitle("EJB RMI threads");

            resultTable.addColumn(new Column("tid"));
            resultTable.addColumn(new Column("name"));
            resultTable.addColumn(new Column("state"));
            resultTable.addColumn(new Column("active_time"));

            int activeCount = 0;
            int idleCount = 0;

            for (EJBThreadInfo tinfo : rmiThreadInfos) {
                // The state is compared case-insensitively with EJBThreadInfo.ACTIVE_STATE; any
                // other state counts as idle, so total always equals the number of threads listed.
                if (tinfo.getThreadState().equalsIgnoreCase(EJBThreadInfo.ACTIVE_STATE)) {
                    activeCount++;
                } else {
                    idleCount++;
                }

                printEJBThreadInfo2(tinfo, resultTable);
            }

            resultTable.setAddendum("active_time: time after thread created (ms)");
            
            // As for servlet pools, onlyStats hides only the detail table.
            if (!onlyStats) {
                TablePrinter.print(resultTable, out);
            }
            ResultTable totalResultTable = new ResultTable();

            totalResultTable.addColumn(new Column(""));
            totalResultTable.addColumn(new Column("total"));
            totalResultTable.addColumn(new Column("active"));
            totalResultTable.addColumn(new Column("idle"));

            Fields totalFields = new Fields(totalResultTable.getSizeOfColumns());
            int totalCount = activeCount + idleCount;
            totalFields.addField(new Field("num. of threads"));
            totalFields.addField(new Field(totalCount));
            totalFields.addField(new Field(activeCount));
            totalFields.addField(new Field(idleCount));
            totalResultTable.addFields(totalFields);

            totalResultTable.setAddendum("total = active + idle");

            TablePrinter.print(totalResultTable, out);
        }
    }

    /**
     * Adds one row for an RMI thread; its four fields follow the column order set in
     * printEJBRMIThreadInfos.
     */
    private static void printEJBThreadInfo2(EJBThreadInfo info, ResultTable resultTable) {
        Fields fields = new Fields(resultTable.getSizeOfColumns());

        fields.addField(new Field(info.getTid()));
        fields.addField(new Field(info.getThreadName()));
        fields.addField(new Field(info.getThreadState()));
        fields.addField(new Field(info.getActiveTime()));

        resultTable.addFields(fields);
    }
}
