/*
 * Prints a table of connection pool counts for each selected engine container, either once or
 * repeatedly. With -i the tables are reprinted every interval seconds, either -k times or, without
 * -k, until a line end arrives on standard input. The repeat loop and the InputReader thread share
 * needRepeat and repeatLock. The reader clears the flag and notifies the lock to cut a wait short,
 * and the loop clears the flag in its finally block so the reader stops polling.
 */
package jeus.util.console.command.connectionpool;

import java.io.PrintStream;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.info.CPInfo;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.console.command.JeusMBeanCommand;
import jeus.util.console.group.JDBCGroup;
import jeus.util.console.render.table.Column;
import jeus.util.console.render.table.Field;
import jeus.util.console.render.table.Fields;
import jeus.util.console.render.table.ResultTable;
import jeus.util.console.render.table.TablePrinter;
import jeus.util.message.JeusMessage_JDBC;

/**
 * command for showing connection pool status
 */
public class JDBCInfoCommand extends JeusMBeanCommand {

    private ArgumentedOption intervalOption;
    private ArgumentedOption repeatOption;
    private ArgumentedOption conOption;
    /**
     * Monitor that the repeat loop waits on between rounds and that InputReader notifies to wake
     * it early.
     */
    private final Object repeatLock = new Object();
    /**
     * True while repeated printing may continue; volatile because InputReader reads it outside any
     * lock while polling.
     */
    private volatile boolean needRepeat;
    private Option activeOption;

    public JDBCInfoCommand() {
        super("dsinfo",
                "show the JDBC connection pool information. The plain DataSource types are not showed here.");
        {
            conOption = new ArgumentedOption("con", "engine_container_name",
                    "container in which JDBC DataSource is located", "use container.name");
            registerArgument(conOption);
        }{
            intervalOption = new ArgumentedOption("i", "interval",
                    "interval showing JDBC Connection information in seconds");
            registerArgument(intervalOption);
        }{
            repeatOption = new ArgumentedOption("k", "repeat_number",
                    "repeat count showing JDBC Connection information");
            registerArgument(repeatOption);
        }{
            activeOption = new Option("active", "show the created connection pools");
            registerArgument(activeOption);
        }
    }

    @Override
    public void run(PrintStream out) throws Exception {
        JDBCResourceInternalMBean[] resourceMBeans;
        if (conOption.isSet()) {
            resourceMBeans = new JDBCResourceInternalMBean[1];
            resourceMBeans[0] = getJDBCResource(conOption.getValue());
        } else {
            resourceMBeans = JDBCGroup.getJDBCResourceMBeans();
        }
        if (resourceMBeans == null || resourceMBeans.length == 0) {
            throw new JeusImproperCommanderException(
                    "set the engine container name by using -con option, setcon, or setProperty command");
        }

        // -k alone is rejected because a repeat count needs an interval. Both values go through
        // Integer.parseInt, so non-numeric text throws NumberFormatException out of run.
        if (intervalOption.isSet() || repeatOption.isSet()) {
            if (!intervalOption.isSet()) {
                throw new JeusImproperCommanderException(JeusMessage_JDBC._85);
            }
            int interval = Integer.parseInt(intervalOption.getValue());
            if (interval <= 0) {
                out.println("wrong input: the interval is the non-zero positive integer.");
                return;
            }
            int count = 0;
            // Zero means no limit. It stays zero only when -k is absent, because a given -k must
            // be positive.
            int maxRepeatCount = 0;
            needRepeat = true;
            if (repeatOption.isSet()) {
                maxRepeatCount = Integer.parseInt(repeatOption.getValue());
                if (maxRepeatCount <= 0) {
                    out.println("wrong input: the repeat count is the non-zero positive integer.");
                    return;
                }
            } else {
                // without a repeat count, repeat until the user presses enter
                new InputReader().start();
            }
            try {
            // Each round prints one table per container and then checks whether to stop. For -i 5
            // -k 3 the tables are printed in rounds 1, 2 and 3 with two five-second waits between
            // them, and the loop breaks once count reaches 3.
            while (true) {
                out.println("\n<repeat count : " + (++count) + ">");
                for (JDBCResourceInternalMBean resourceMBean : resourceMBeans) {
                    printCPInfo(resourceMBean, out, activeOption.isSet());
                }
                // The flag is checked here as well as signalled, so a line end read while a round
                // was printing still ends the loop at this check.
                if (!needRepeat || (maxRepeatCount > 0 && count == maxRepeatCount)) {
                    break;
                }

                synchronized (repeatLock) {
                    // The interval is given in seconds and wait takes milliseconds; holding
                    // repeatLock lets InputReader's notify end the wait early.
                    repeatLock.wait(interval * 1000);
                }
            }
            } finally {
                // The flag is cleared on every exit, including an exception from printing, so a
                // still-polling InputReader returns instead of waiting for input.
                needRepeat = false;
            }
        } else {
            for (JDBCResourceInternalMBean resourceMBean : resourceMBeans) {
                printCPInfo(resourceMBean, out, activeOption.isSet());
            }
        }
    }

    /**
     * Fetches either only created pools or all pools. It prints a message and returns when the
     * result is null or empty, and otherwise renders one row per pool. Exceptions from the MBean
     * calls propagate to run.
     */
    private void printCPInfo(JDBCResourceInternalMBean resourceMBean,
            PrintStream out, boolean showActivePoolsOnly) throws ConnectionPoolException {
        CPInfo[] cp;
		if (showActivePoolsOnly) {
			cp = resourceMBean.getCPInfo();
            if (cp == null || cp.length == 0) {
                out.println("no created connection pool in the engine container[" +
    					resourceMBean.getEngineContainerName() + "]");
                return ;
            }
        } else {
            cp = resourceMBean.getAllConnectionPoolInformation();
            if (cp == null || cp.length == 0) {
                out.println("no connection pool in the engine container[" +
    					resourceMBean.getEngineContainerName() + "]");
                return ;
            }
        }

        ResultTable resultTable = new ResultTable();
        resultTable.setTitle("Connection pool information for engine container '" + resourceMBean.getEngineContainerName() + "'");
        resultTable.addColumn(new Column("id"));
        resultTable.addColumn(new Column("jndi"));
        resultTable.addColumn(new Column("min"));
        resultTable.addColumn(new Column("max"));
        resultTable.addColumn(new Column("act"));
        resultTable.addColumn(new Column("idle"));
        resultTable.addColumn(new Column("disp"));
        resultTable.addColumn(new Column("tot"));
        resultTable.addColumn(new Column("wait"));
        resultTable.addColumn(new Column("work"));

        for (int i = 0; i < cp.length; i++) {
            // Ten fields per row, matching the ten columns added above, in the same order.
            Fields fields = new Fields(10);
            // tot is derived here, not read from the pool: 3 active, 2 idle and 1 disposable
            // connection give a total of 6.
            int total = cp[i].getActive() + cp[i].getIdle() + cp[i].getDisposable();
            fields.addField(new Field(cp[i].getDataSourceId()));
    		fields.addField(new Field(cp[i].getJndiExportName()));
            fields.addField(new Field(cp[i].getMin()));
            fields.addField(new Field(cp[i].getMax()));
            fields.addField(new Field(cp[i].getActive()));
            fields.addField(new Field(cp[i].getIdle()));
            fields.addField(new Field(cp[i].getDisposable()));
            fields.addField(new Field(total));
            fields.addField(new Field(cp[i].isWaiting()));
            fields.addField(new Field(cp[i].isWorking()));
            resultTable.addFields(fields);
        }

        resultTable.setAddendum("disp : disposable connection, tot(total) = act(active) + idle + disp");
        TablePrinter.print(resultTable, out);
        // The hint about -active is printed under each table whenever the option is absent.
        if (!activeOption.isSet()) {
            out.println("dsinfo -active : list the created connection pools");
        }
    }

    /**
     * Waits until a line end is read from standard input, then clears needRepeat and wakes the
     * waiting loop; it ends without reading once the loop has ended. Any read error is swallowed,
     * which leaves the loop running.
     */
    private class InputReader extends Thread {

        @Override
        public void run() {
            try {
                // Polling available() every 100 ms instead of blocking on read lets the thread
                // notice that the loop has ended and return without consuming input.
                while (needRepeat && System.in.available() == 0) {
                    Thread.sleep(100);
                }
                if (!needRepeat) {
                    return;
                }
                int c;
                // Consumes input up to and including the first newline, or until end of stream.
                while ((c = System.in.read()) != -1 && c != '\n') {
                }
                synchronized (repeatLock) {
                    needRepeat = false;
                    repeatLock.notify();
                }
            } catch (Throwable ex) {}
        }
    }
}
