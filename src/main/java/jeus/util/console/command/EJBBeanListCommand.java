/*
 * Lists EJB module names in the connected container and, under each, the names of its beans.
 * Module names are matched against the required module argument, then sorted. For each module the
 * bean names are queried and, if a bean name argument is given, filtered by it. A single -r flag
 * turns on regular-expression matching for both the module filter and the bean filter.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Arrays;

import javax.management.MBeanServerConnection;

import jeus.management.JMXUtility;
import jeus.util.console.Argument;
import jeus.util.console.Option;
import jeus.util.console.OptionalArgument;

/**
 * List EJB beans in the application modules.
 */
public class EJBBeanListCommand extends JeusMBeanCommand {
    private String containerName;
    private Option regularExpressionOption;
    private Argument moduleNameArg;
    private OptionalArgument beanNameArg;

    public EJBBeanListCommand(MBeanServerConnection utility, String container) {
        super("beanlist", "list EJB Beans", utility);
        this.containerName = container;
        this.regularExpressionOption = new Option("r", "regard module name as regular expression");
        registerArgument(this.regularExpressionOption);
        this.moduleNameArg = new Argument("module_name", "module name");
        registerArgument(this.moduleNameArg);
        this.beanNameArg = new OptionalArgument("bean_name", "bean name, allows regular expression");
        registerArgument(this.beanNameArg);
    }

    public void run(PrintStream out) throws Exception {
        boolean isRegEx = this.regularExpressionOption.isSet();
        String[] modules = JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(this.utility, this.containerName));
        modules = getMatchedString(this.moduleNameArg.getValue(), modules, isRegEx);
        // The message does not stop the run; with an empty array the loop below simply prints
        // nothing.
        if (modules.length == 0) {
            out.println("there is no module corresponding to the request");
        }
        Arrays.sort(modules);
        for (int i = 0; i < modules.length; i++) {
            out.println("module-name : " +modules[i]);
            String[] beanNames = JMXUtility.getNameStringArray(JMXUtility.queryEJBNames(this.utility, this.containerName, modules[i], null));
            if (this.beanNameArg.isSet()) {
                String name = this.beanNameArg.getValue();
                // A null or empty bean name is treated as no filter, so every bean of the module
                // is printed.
                if (name != null && !name.equals("")) {
                    beanNames = getMatchedString(name, beanNames, isRegEx);
                    if(beanNames.length == 0) {
                        out.println("there is no bean corresponding to the request");
                        // Moves on to the next module, so a module with no matching bean shows
                        // only its header and the message.
                        continue;
                    }
                }
            }
            for (int k = 0; k < beanNames.length; k++) {
                out.println("\t" + beanNames[k]);
            }
        }
    }
}
