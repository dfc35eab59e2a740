/*
 * Undeploys one module by one of two routes. For a PermanentTargetModuleID, it calls "undeploy" on
 * the target's MBean with the module id as a String argument. For any other id, it calls the
 * no-argument "undeploy" on the MBean named by the module id itself.
 */
package jeus.deploy.command;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.ObjectNameTarget;
import jeus.deploy.PermanentTargetModuleID;
import jeus.management.enterprise.agent.MEJBUtility;

/**
 * The purpose of this class is to do to <b>undeploy</b> a deployed object.
 */
public class UndeployCommand extends AbstractCommand {

    /**
     * @see ICommand#getCommandType()
     */
    public CommandType getCommandType() {
        return CommandType.UNDEPLOY;
    }

    /**
     * @see AbstractCommand#doCommand()
     */
    protected void doCommand() throws Exception {
        final TargetModuleID targetID = getTargetModuleID();

        if (targetID instanceof PermanentTargetModuleID) {
            // The id's target must be an ObjectNameTarget, since its ObjectName addresses the
            // call.
            final ObjectNameTarget target = (ObjectNameTarget) targetID.getTarget();
            final MEJBUtility msFacade = getMBeanServerFacade();
            msFacade.invoke(target.getObjectName(), "undeploy",
                    new Object[]{targetID.getModuleID()},
                    new String[]{(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName()});
        } else {
            // Any other id is itself an ObjectName string; parsing it throws if it is malformed.
            final ObjectName targetName = new ObjectName(targetID.getModuleID());
            final MEJBUtility msFacade = getMBeanServerFacade();
            msFacade.invoke(targetName, "undeploy", null, null);
        }
    }

    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Null until the first permanent undeploy loads it; reused after that.
     */
    private static Class stringClass;
}
