/*
 * Starts one deployed module by invoking the no-argument "start" operation on the MBean whose
 * ObjectName is the module id string.
 */
package jeus.deploy.command;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.PermanentTargetModuleID;
import jeus.management.enterprise.agent.MEJBUtility;

/**
 * The purpose of this class is to do to <b>start</b> a deployed object.
 */
public class StartCommand extends AbstractCommand {

    /**
     * @see ICommand#getCommandType()
     */
    public CommandType getCommandType() {
        return CommandType.START;
    }

    /**
     * @see AbstractCommand#doCommand()
     */
    protected void doCommand() throws Exception {
        final TargetModuleID targetID = getTargetModuleID();
        // A PermanentTargetModuleID gets no start call: the command returns at once.
        if (targetID instanceof PermanentTargetModuleID)
            return;

        // A module id that is not a valid ObjectName makes this constructor throw, and the
        // exception leaves doCommand.
        final ObjectName targetName = new ObjectName(targetID.getModuleID());
        final MEJBUtility msFacade = getMBeanServerFacade();
        msFacade.invoke(targetName, "start", null, null);
    }
}
