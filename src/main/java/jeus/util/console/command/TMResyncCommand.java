/*
 * Asks the JTA resource MBean of one container to resynchronize the XA resources of a JDBC, JMS or
 * connector resource. The constructor registers three arguments in order: the resource type (one
 * of sql, jms and connector), the export name, and an optional connector module name. run finds
 * the JTA resource of the container given at construction and turns the type string into an int
 * code through getResourceType. For a connector it then calls the three-argument resyncXAResource,
 * and for the other types the two-argument one.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.JMXUtility;
import jeus.management.j2ee.JTAResourceMBean;
import jeus.transaction.TMException;
import jeus.util.console.Argument;
import jeus.util.console.DefinedValue;
import jeus.util.console.OptionalArgument;
import jeus.util.message.JeusMessage_TM;

public class TMResyncCommand extends JeusMBeanCommand {
    /**
     * Passed to queryJTAResource to pick which container's JTA resource is used.
     */
    private String containerName;
    private Argument resourceTypeArg;
    private static final DefinedValue SQL_TYPE = new DefinedValue("sql", "JDBC XADataSource");
    private static final DefinedValue JMS_TYPE = new DefinedValue("jms", "JMS ConnectionFactory");
    private static final DefinedValue CONNECTOR_TYPE = new DefinedValue("connector", "Connector ResourceAdaptor");

    private Argument exportNameArg;
    private OptionalArgument moduleNameArg;

    public TMResyncCommand(MBeanServerConnection utility, String container) {
        super("resync", "recover Resource Manager such as JDBC, JMS and Connector", utility);
        this.containerName = container;
        resourceTypeArg = new Argument("resource_type", "resource type to recover");
        // Lists the three type words; getResourceType must map each of them, or run throws.
        resourceTypeArg.setDefinedValues(new DefinedValue[]{SQL_TYPE, JMS_TYPE, CONNECTOR_TYPE}, true);
        registerArgument(resourceTypeArg);
        exportNameArg = new Argument("export_name", "export name of the resource");
        registerArgument(exportNameArg);
        // Its value is used only when the type is connector.
        moduleNameArg = new OptionalArgument("connector_module_name", "connector module name if the resource is connector");
        registerArgument(moduleNameArg);
    }

    public void run(PrintStream out) throws Exception {
        JTAResourceMBean jta = JMXUtility.getProxy(this.utility, JMXUtility.queryJTAResource(this.utility, this.containerName), JTAResourceMBean.class, false);

        // For sql or jms, a module name the user typed is ignored.
        if (resourceTypeArg.isDefinedValue(CONNECTOR_TYPE)) {
            jta.resyncXAResource(getResourceType(resourceTypeArg.getValue()), exportNameArg.getValue(), moduleNameArg.getValue());
        } else {
            jta.resyncXAResource(getResourceType(resourceTypeArg.getValue()), exportNameArg.getValue());
        }
    }

    /**
     * Maps sql to 1, jms to 2 and connector to 3 with case-sensitive equals, so "SQL" reaches the
     * TMException. A null type throws NullPointerException at the first comparison.
     */
    private static int getResourceType(String type) throws TMException {
        if (type.equals("sql")) {
            return 1;
        } else if (type.equals("jms")) {
            return 2;
        } else if (type.equals("connector")) {
            return 3;
        }

        throw new TMException(JeusMessage_TM.TM_209, type);
    }
}
