package jeus.server;

import javax.management.ObjectName;

import jeus.util.message.JeusMessage_Manager;

/**
 * Establishes and manages the remote listener server
 *
 */
public class NodeController {

    private LinkManager acceptThread;
    private int threadPoolSize;
    private JeusServer server;

    public NodeController(JeusServer aServer, int size) {
        server = aServer;
        threadPoolSize = size;
    }

    /**
     * Export the node controller
     *
     * @param backlog      backlog passed to the link manager
     * @param agentObjName parent object name passed to the link manager
     * @throws jeus.server.JeusServerException
     */
    public void export(int backlog, ObjectName agentObjName) throws JeusServerException {
        try {
            this.acceptThread = new LinkManager(backlog, server, threadPoolSize, agentObjName);
        } catch (Throwable ex) {
            throw new JeusServerException(JeusMessage_Manager._279, ex);
        }
    }
}
