/*
 * Restarts a named container through the ContainerManagerService MBean. needDelayedAuth returns
 * true, so authorize checks the request once the container name is in dataList. It replies 0 and
 * marks the operation authorized, or replies -1 and closes the session. execute derives the group
 * name from the container name, looks up a proxy for the MBean and asks it to restart. If the
 * proxy lookup fails it only logs, and execute writes no reply on either path.
 */
package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.server.service.ContainerManagerService;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.message.JeusMessage_Manager;

/**
 * Container를 restart 하기 위한 operation class
 * ContainerName을 전송받아 ContainerManagerService MBean을 통해 Container를 restart 한다.
 *
 */

public final class RestartContainerOperation extends AbstractOperation {
    public RestartContainerOperation(NodeControllerSession session) {
        super(session);
        this.permission = ContainerManagerService.containerManagerPermission;

        dataType = new DataType[]{DataType.SHORT, DataType.UTF};
        opcode = OperationFactory.RESTART_CONTAINER;
    }

    public void authorize(StreamHandlerImpl handler) {
        // With no name parsed yet, it returns without replying or setting isAuthorized.
        if (dataList.size() < 1)
            return;

        try {
            try {
                checkPermission();

                String containerName = (String) dataList.get(0);
                // The result is discarded. The call is here so that a failure on the container
                // name lands in the catch below and rejects the request.
                StringUtil.getNodeNameFromContainerName(containerName);
                handler.write(Integer.valueOf(0));
                isAuthorized = true;
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Manager._368_LEVEL)) {
                    logger.log(JeusMessage_Manager._368_LEVEL, JeusMessage_Manager._368);
                }
                handler.write(Integer.valueOf(-1));
                session.close(e);
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Manager._233_LEVEL)) {
                logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
            }
            session.close(e);
        }
    }

    public boolean needDelayedAuth() {
        return true;
    }

    public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
        String containerName = (String) dataList.get(0);
        String containerGroupName = StringUtil.getNodeNameFromContainerName(containerName);
        
        if (logger.isLoggable(JeusMessage_Manager._218_LEVEL)) 
            logger.log(JeusMessage_Manager._218_LEVEL, JeusMessage_Manager._218, containerName);

        ContainerManagerServiceMBean containerManagerService = null;
        try {
            containerManagerService = JMXUtility.getProxy(
                    JMXManager.getMbeanServer(),
                    server.getContainerManagerServiceName(),
                    ContainerManagerServiceMBean.class,
                    false);
        } catch (JMXManagerException e) {
            if (logger.isLoggable(JeusMessage_JMX.JMX_14_LEVEL)) 
                logger.log(JeusMessage_JMX.JMX_14_LEVEL, JeusMessage_JMX.JMX_14);
        }
        
        // A null proxy means the lookup failed and was logged, so the restart is skipped without
        // telling the client.
        if (containerManagerService != null) {
            containerManagerService.restartContainer(containerGroupName, containerName);
        }
    }
}
