/*
 * Stops one deployed module by invoking the no-argument "stop" operation on the MBean named by the
 * module id string.
 */
package jeus.deploy.command;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.PermanentTargetModuleID;
import jeus.management.enterprise.agent.MEJBUtility;

/**
 * The purpose of this class is to do to <b>stop</b> a deployed object.
 */
public class StopCommand extends AbstractCommand {

    /**
     * @see ICommand#getCommandType()
     */
    public CommandType getCommandType() {
        return CommandType.STOP;
    }

    /**
     * @see AbstractCommand#doCommand()
     */
    protected void doCommand() throws Exception {
        final TargetModuleID targetID = getTargetModuleID();

        // A PermanentTargetModuleID gets no stop call; the command simply returns.
        if (targetID instanceof PermanentTargetModuleID)
            return;

        // The module id must parse as an ObjectName; if it does not, the constructor throws out of
        // doCommand.
        final ObjectName targetName = new ObjectName(targetID.getModuleID());
        final MEJBUtility msFacade = getMBeanServerFacade();
        msFacade.invoke(targetName, "stop", null, null);
    }
}
