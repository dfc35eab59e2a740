package jeus.deploy.command;

import javax.enterprise.deploy.shared.CommandType;

/**
 * Command for the redeploy operation; it currently performs no work.
 *
 * @see DeploymentCommander
 */
public class RedeployCommand extends AbstractCommand {

    /**
     * @see ICommand#getCommandType()
     */
    public CommandType getCommandType() {
        return CommandType.REDEPLOY;
    }

    /**
     * No work is done; only the command type REDEPLOY is reported.
     */
    protected void doCommand() throws Exception {
    }
}
