/*
 * Runs the distribute flow inherited from DistributeCommand with onlyDistribute cleared, so the
 * application is started as well as distributed.
 */
package jeus.util.console.command;

import javax.management.MBeanServerConnection;

public class DeployCommand extends DistributeCommand {
    public DeployCommand(MBeanServerConnection utility, String nodeName) {
        super("deploy", "deploy application (distribute and start application)", utility, nodeName);
        onlyDistribute = false;
    }

    public DeployCommand(MBeanServerConnection utility, String nodeName, String containerConnected) {
        this(utility, nodeName);
        // Set after the delegating constructor, so the connected container replaces whatever that
        // constructor left in containerName.
        this.containerName = containerConnected;
    }
}
