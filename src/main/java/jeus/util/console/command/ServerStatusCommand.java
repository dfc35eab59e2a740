/*
 * Implements the status command, which reports one of three things: whether every start-on-boot
 * engine container is READY (-total), the manager's current status (-manager), or one container's
 * status string (-con). The options are checked in that order, so with -total and -con both set
 * only -total runs. Only the -total plus -manager pair is refused outright. An IOException from
 * any MBean call is reported as SHUTDOWN.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import jeus.management.j2ee.JEUSManagerMBean;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.Option;

public class ServerStatusCommand extends JeusMBeanCommand {
    private Option managerOption = new Option("manager", "shows the JEUS Manager status");
    private ArgumentedOption conOption;
    private Option totalOption;

    public ServerStatusCommand() {
        super("status", "checks and shows the status of JEUS Manager and engine containers; please refer to our server manual if you want to know the meaning of each state");
        registerArgument(managerOption);

        conOption = new ArgumentedOption("con", "engine_container_name", "show the engine container status");
        registerArgument(conOption);

        totalOption = new Option("total", "shows the status for every engine container that shall be started at booting time : ALL_READY or NOT_READY");
        registerArgument(totalOption);
    }

    public void run(PrintStream out) throws Exception {
        if (totalOption.isSet() && managerOption.isSet()) {
            out.println("please specify one of -total or -manager");
            return;
        }

        try {
            if (totalOption.isSet()) {
                // get the start-on-boot containers.
                ContainerManagerServiceMBean serviceMBean = getContainerManagerService(nodeName);
                List<String> startOnBootContainerList = serviceMBean.getStartOnBootContainerList();
                Map<String, String> statusMap = serviceMBean.getContainerList();
                // check the status of containers.
                for (String engineContainerName : startOnBootContainerList) {
                    if (statusMap.containsKey(engineContainerName) &&
                            "READY".equals(statusMap.get(engineContainerName)))
                        continue;
                    out.println("NOT_READY");
                    return;
                }

                // ALL_READY
                out.println("ALL_READY");
            } else if (managerOption.isSet()) {
                JEUSManagerMBean managerMBean = getJeusManagerMoMBean();
                out.println(managerMBean.getCurrentStatus());
            } else if (conOption.isSet()) {
                ContainerManagerServiceMBean serviceMBean = getContainerManagerService(nodeName);
                Map<String, String> statusMap = serviceMBean.getContainerList();
                // The name must match a key of the container status map exactly; the stored status
                // string is printed as is.
                if (statusMap.containsKey(conOption.getValue()))
                    out.println(statusMap.get(conOption.getValue()));
                else
                    out.println("engine container not found : " + conOption.getValue());
            } else {
                out.println("please specify an option");
            }
        } catch (IOException e) {
            // A failed connection is reported as the server being down rather than raised as an
            // error.
            out.println("SHUTDOWN");
        }
    }
}
