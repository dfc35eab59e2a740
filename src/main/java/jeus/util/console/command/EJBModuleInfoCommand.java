/*
 * Prints the statistics of EJB beans, grouped by module, for the connected container. run picks
 * one of three modes: sampling with -i or -k, all modules when no module name is given, or the
 * modules matching a name, where -r makes that name a regular expression. Each mode sorts the
 * matching module names and hands them to printModuleInfo. That method prints a header per module
 * and calls printStatistics for the whole module, or for each bean matched by the bean name
 * argument, with -rb for regular expressions. The protected constructor lets a subclass register
 * the same arguments under another command name.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;

import javax.management.MBeanServerConnection;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.EJBMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Option;
import jeus.util.console.OptionalArgument;

public class EJBModuleInfoCommand
        extends JeusMBeanCommand {
    private String containerName;
    private Option regularExpressionOption;
    private Option beanRegularExpressionOption;
    private OptionalArgument moduleNameArg;
    private ArgumentedOption intervalOption;
    private ArgumentedOption repeatOption;
    private OptionalArgument beanNameArg;

    public EJBModuleInfoCommand(MBeanServerConnection utility, String containerConnected) {
        this("moduleinfo", "get EJB module information", utility, containerConnected);
    }

    protected EJBModuleInfoCommand(String name, String comment, MBeanServerConnection utility, String containerConnected) {
        super(name, comment, utility);
        this.containerName = containerConnected;
        this.regularExpressionOption = new Option("r", "regard module name as regular expression");
        registerArgument(this.regularExpressionOption);
        this.beanRegularExpressionOption = new Option("rb", "regard bean name as regular expression");
        registerArgument(this.beanRegularExpressionOption);
        this.intervalOption = new ArgumentedOption("i", "interval");
        registerArgument(this.intervalOption);
        this.repeatOption = new ArgumentedOption("k", "repeat_number");
        registerArgument(this.repeatOption);
        this.moduleNameArg = new OptionalArgument("module_name", "module name", "show all modules");
        registerArgument(this.moduleNameArg);
        this.beanNameArg = new OptionalArgument("bean_name", "bean name", "show all beans in the module");
        registerArgument(this.beanNameArg);
    }

    public void run(PrintStream out)
            throws Exception {
        boolean isRegEx = this.regularExpressionOption.isSet();
        if (this.intervalOption.isSet() || this.repeatOption.isSet()) {
            // -i is in seconds and -k is the number of samples. For example, -i 5 -k 3 prints
            // three snapshots 5000 ms apart, with no sleep after the last one. Without -i there is
            // no wait between samples, and without -k one snapshot is printed.
            int interval = this.intervalOption.getValue() != null ? Integer.parseInt(this.intervalOption.getValue()) : 0;
            int count = this.repeatOption.getValue() != null ? Integer.parseInt(this.repeatOption.getValue()) : 1;
            // Module names are queried again on every pass, so modules added or removed between
            // samples show up in later snapshots.
            for (int i = 0; i < count; i++) {
                String[] modules =
                        JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(this.utility, this.containerName));
                if (this.moduleNameArg.isSet()) {
                    String moduleName = this.moduleNameArg.getValue();

                    // An empty module name leaves the full list, so every module is shown, as when
                    // no name is given.
                    if ((moduleName != null) && (!moduleName.equals(""))) {
                        modules = getMatchedString(moduleName, modules, isRegEx);
                    }
                }
                // When nothing matches, the sleep below is skipped too, so the next sample follows
                // at once.
                if (modules.length == 0) {
                    out.println("there is no module corresponding to the request");
                } else {
                    Arrays.sort(modules);

                    // Each snapshot is stamped with the current time in logformat, which the two
                    // plain modes do not print.
                    out.println("[" + logformat.format(new Date()) + "]");
                    printModuleInfo(modules, out);

                    // The sleep is skipped after the last sample, so -k 1 returns at once whatever
                    // -i says.
                    if (i < count - 1) {
                        try {
                            // interval * 1000 is int arithmetic, so -i 5 sleeps 5000 ms. An
                            // interrupt ends only that wait, and sampling goes on.
                            Thread.sleep(interval * 1000);
                        } catch (InterruptedException localInterruptedException) {
                        }
                    }
                }
            }
        } else if (!this.moduleNameArg.isSet()) {
            // With no module name and no sampling, every module is printed, and a container with
            // none prints "no EJB module" instead.
            String[] modules =
                    JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(this.utility, this.containerName));
            if (modules.length == 0) {
                out.println("no EJB module");
            } else {
                Arrays.sort(modules);
                printModuleInfo(modules, out);
            }
        } else {
            String[] modules =
                    JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(this.utility, this.containerName));
            String moduleName = this.moduleNameArg.getValue();

            // Same rule as in the sampling loop: only a non-empty name filters the list.
            if ((moduleName != null) && (!moduleName.equals(""))) {
                modules = getMatchedString(moduleName, modules, isRegEx);
            }
            if (modules.length == 0) {
                out.println("there is no module corresponding to the request");
            } else {
                Arrays.sort(modules);
                printModuleInfo(modules, out);
            }
        }
    }

    private void printModuleInfo(String[] modules, PrintStream out)
            throws IOException, IllegalJeusSystemNameException {
        for (int i = 0; i < modules.length; i++) {
            out.println("module-name : "+modules[i]);
            // Without a bean name, the else branch prints the module in one printStatistics call
            // with a null bean name.
            if (this.beanNameArg.isSet()) {
                String[] beans = JMXUtility.getNameStringArray(JMXUtility.queryEJBNames(this.utility,
                                                                                        this.containerName,
                                                                                        modules[i], null));
                // Bean matching uses -rb, separate from the -r flag that matched the module name.
                beans = getMatchedString(this.beanNameArg.getValue(), beans, this.beanRegularExpressionOption.isSet());
                if(beans.length == 0) {
                    // The module header and separator are still printed, so an unmatched bean name
                    // shows the module with no statistics.
                    out.println("there is no bean corresponding to the request");
                }

                for (int k = 0; k < beans.length; k++) {
                    printStatistics(modules[i], beans[k], out);
                }
            } else {
                printStatistics(modules[i], null, out);
            }
            out.println("==================================");
        }
    }

    private void printStatistics(String moduleName, String beanName, PrintStream out)
            throws IOException, IllegalJeusSystemNameException {
        // beanName is null when printModuleInfo has no bean filter. Each returned bean is printed
        // by the name key of its ObjectName, followed by one line per statistic from its stats.
        EJBMBean[] beans = getEJBEngineMoMBean(this.containerName, moduleName, beanName);
        for (int i = 0; i < beans.length; i++) {
            EJBMBean bean = beans[i];
            out.println("bean : "+bean.getObjectName().getKeyProperty("name"));
            Stats beanStats = bean.getstats();
            Statistic[] statistics = beanStats.getStatistics();
            for (int j = 0; j < statistics.length; j++)
                out.println(statistics[j].toString());
        }
    }
}
