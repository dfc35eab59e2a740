/*
 * Provides the "Security" console group, alias "sec". It adapts security administration commands
 * into console commands and hands out JMX proxies to security management beans. Each adapted
 * command turns every declared argument into a console option. When it runs, it converts the
 * option strings to each argument's declared type with StringSerializer and passes them by name to
 * the wrapped command. The domain getters fall back to "SYSTEM_DOMAIN" when given a null domain.
 */
package jeus.util.console.group;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.security.management.PolicyMoMBean;
import jeus.security.management.SecurityDomainMoMBean;
import jeus.security.management.SecurityMoMBean;
import jeus.security.management.SubjectMoMBean;
import jeus.security.util.StringSerializer;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Command;
import jeus.util.console.Group;
import jeus.util.console.MultipleArgumentedOption;

public class SecurityGroup extends Group {
    /**
     * Domain used by the three domain getters when the caller passes null.
     */
    private static String defaultDomain = "SYSTEM_DOMAIN";

    public SecurityGroup() {
        super("Security", "sec");
    }

    /**
     * Registers a security administration command: its arguments become options ("-name value",
     * several values for an array argument) and its result is printed.
     */
    public void registerCommand(jeus.security.admin.command.Command command) {
        registerCommand(new SecurityAdminCommand(command));
    }

    /**
     * Wraps one security admin command; the keyword and description shown in the console come from
     * the wrapped command.
     */
    private static class SecurityAdminCommand extends Command {
        private final jeus.security.admin.command.Command command;

        /**
         * Links each declared argument to the option made for it, so run can read the values back
         * argument by argument.
         */
        private final Map<jeus.security.admin.command.Argument, ArgumentedOption> options =
                new HashMap<jeus.security.admin.command.Argument, ArgumentedOption>();

        SecurityAdminCommand(jeus.security.admin.command.Command command) {
            super(command.getKeyword(), command.getDescription());
            this.command = command;
            for (Iterator it = command.getArgumentNames().iterator(); it.hasNext();) {
                jeus.security.admin.command.Argument argument = command.getArgument((String) it.next());
                // An array-typed argument accepts several values. Any other argument accepts one
                // value and keeps the argument's optional flag.
                ArgumentedOption option = argument.getType().isArray()
                        ? new MultipleArgumentedOption(argument.getName(), "value", argument.getDescription())
                        : new ArgumentedOption(argument.getName(), "value", argument.getDescription(), null, argument.isOptional());
                options.put(argument, option);
                registerArgument(option);
            }
        }

        /**
         * The order of argument checks follows HashMap iteration, so when several required
         * arguments are missing, which one is reported is not fixed.
         */
        public void run(PrintStream out) throws Exception {
            Map<String, Object> args = new HashMap<String, Object>();
            for (Map.Entry<jeus.security.admin.command.Argument, ArgumentedOption> entry : options.entrySet()) {
                jeus.security.admin.command.Argument argument = entry.getKey();
                ArgumentedOption option = entry.getValue();
                // A missing required argument stops the run before the command is called. A
                // missing optional argument is left out of the map, not put in as null.
                if (!option.isSet()) {
                    if (!argument.isOptional())
                        throw new jeus.util.JeusImproperCommanderException("the argument -" + argument.getName() + " is missing");
                    continue;
                }
                if (option instanceof MultipleArgumentedOption) {
                    List<String> values = ((MultipleArgumentedOption) option).getValues();
                    // All values given for an array argument are converted together as one array
                    // against its declared type.
                    args.put(argument.getName(), StringSerializer.fromString(values.toArray(new String[values.size()]), argument.getType()));
                } else {
                    // A single value is converted from its string form to the argument's declared
                    // type.
                    args.put(argument.getName(), StringSerializer.fromString(option.getValue(), argument.getType()));
                }
            }
            Object result = command.run(args);
            // A null result prints nothing.
            if (result != null)
                out.println(result);
        }
    }

    public static SecurityMoMBean getSecurityMoMBean() throws Exception {
        // The security service bean is found on the node by the fixed name "SecurityService",
        // without any domain.
        ObjectName objectName = JMXUtility.querySecurityService(utility, "SecurityService", nodeName);
        return JMXUtility.getProxy(utility, objectName, SecurityMoMBean.class, false);
    }

    public static SubjectMoMBean getSubjectMoMBean(String domainName) throws IOException {
        // A null domain falls back to the default domain, as in the two getters below.
        if (domainName == null)
            domainName = defaultDomain;
        ObjectName objectName =
                JMXUtility.querySecurityDomainService(utility, "Subject", domainName, "SecuritySubject", nodeName);

        return JMXUtility.getProxy(utility, objectName, SubjectMoMBean.class, false);
    }

    public static PolicyMoMBean getPolicyMoMBean(String domainName) throws IOException {
        if (domainName == null)
            domainName = defaultDomain;
        ObjectName objectName =
                JMXUtility.querySecurityDomainService(utility, "Policy", domainName, "SecurityPolicy", nodeName);

        return JMXUtility.getProxy(utility, objectName, PolicyMoMBean.class, false);
    }

    public static SecurityDomainMoMBean getSecurityDomainMoMBean(String domainName) throws IOException {
        if (domainName == null)
            domainName = defaultDomain;
        ObjectName objectName =
                JMXUtility.querySecurityDomain(utility, domainName, "SecurityDomain", nodeName);

        return JMXUtility.getProxy(utility, objectName, SecurityDomainMoMBean.class, false);
    }
}
