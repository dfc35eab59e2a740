/*
 * Maps an operation code to a new Operation object that handles one request on a NodeController
 * session. Most codes have their own class. The container listing and control codes all go to
 * ContainerControlOperation, and the deployment codes go to ModuleDeployOperation; both receive
 * the code to tell the requests apart. A code with no case, including numbers in the gaps, throws
 * IllegalArgumentException. Each call builds a fresh instance, so parse state kept in an
 * operation's fields belongs to a single request.
 */
package jeus.server.nodecontroller.operation;

import jeus.server.nodecontroller.NodeControllerSession;

/**
 * Operation Creation production을 하는 class
 *
 */
public final class OperationFactory {
    /**
     * These are the values getOperation switches on. Changing one changes which code selects that
     * operation, and each must stay distinct for its case label to compile.
     */
    public static final int LOGIN = -1;
    public static final int JEUS_BOOT = 1;
    public static final int JEUS_DOWN = 3;
    public static final int FTP = 5;
    public static final int RFTP = 6;
    public static final int DISCONNECT = 7;
    public static final int RESTART_CONTAINER = 18;
    public static final int JEUS_EXIT = 19;
    public static final int HOST_NAME = 30;
    public static final int BOOT_ALL = 31;
    public static final int DOWN_ALL = 32;
    public static final int EXIT_ALL = 33;
    public static final int READ_CONFIG_FILE = 45;
    public static final int WRITE_CONFIG_FILE = 46;
    
    public static final int VIRTUAL_HOSTNAME = 48;
    public static final int REAL_HOSTNAME = 49;

    // the node, its containers and engines, for the administration tools
    public static final int IS_WORKING = 60;
    public static final int GROUP_LIST = 61;
    public static final int CONTAINER_LIST = 62;
    public static final int ENGINE_LIST = 63;
    public static final int ALL_ENGINE_LIST = 64;
    public static final int NODE_LIST = 65;
    public static final int START_CONTAINER = 66;
    public static final int DOWN_CONTAINER = 67;
    public static final int START_ENGINE = 68;
    public static final int DOWN_ENGINE = 69;
    public static final int DOWN_ENGINE_GROUP = 70;
    public static final int MEMORY_INFO = 71;
    public static final int BIND_DBDS = 72;
    public static final int APPLICATION_LIST = 73;
    public static final int CLONE_ENGINE_CONTAINER = 74;

    // applications and modules of the node's containers, for the administration tools
    public static final int DEPLOY_APPLICATION = 75;
    public static final int UNDEPLOY_APPLICATION = 76;
    public static final int REGISTER_EJB_MODULE = 77;
    public static final int UNREGISTER_EJB_MODULE = 78;
    public static final int REGISTER_WEB_MODULE = 79;
    public static final int UNREGISTER_WEB_MODULE = 80;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private OperationFactory() {
    }

    /**
     *
     * @param opcode bootOperation 등 operation 을 지정하는 value
     */

    public static Operation getOperation(NodeControllerSession session, int opcode) {
        switch (opcode) {
            case LOGIN :
                return new LoginOperation(session);
            case JEUS_BOOT :
                return new BootOperation(session);
            case BOOT_ALL : 
            	return new BootAllOperation(session);
            case JEUS_DOWN :
                return new DownOperation(session);
            case DOWN_ALL :
            	return new DownAllOperation(session);
            case JEUS_EXIT :
                return new ExitOperation(session);
            case EXIT_ALL :
            	return new ExitAllOperation(session);
            case FTP :
                return new FtpOperation(session);
            case RFTP :
                return new RftpOperation(session);
            case DISCONNECT :
                return new DisconnectOperation(session);
            case RESTART_CONTAINER :
                return new RestartContainerOperation(session);
            case HOST_NAME :
                return new HostNameOperation(session);
            case READ_CONFIG_FILE :
                return new ReadConfigFileOperation(session);
            case WRITE_CONFIG_FILE :
                return new WriteConfigFileOperation(session);
                
            case VIRTUAL_HOSTNAME : 
            	return new VirtualHostNameOperation(session);
            case REAL_HOSTNAME : 
            	return new RealHostNameOperation(session);

            // Fourteen codes fall through to ContainerControlOperation. BIND_DBDS lies in the same
            // numeric range but has its own class below.
            case IS_WORKING :
            case GROUP_LIST :
            case CONTAINER_LIST :
            case ENGINE_LIST :
            case ALL_ENGINE_LIST :
            case NODE_LIST :
            case START_CONTAINER :
            case DOWN_CONTAINER :
            case START_ENGINE :
            case DOWN_ENGINE :
            case DOWN_ENGINE_GROUP :
            case MEMORY_INFO :
            case APPLICATION_LIST :
            case CLONE_ENGINE_CONTAINER :
            	return new ContainerControlOperation(session, opcode);
            case BIND_DBDS :
            	return new BindDataSourceOperation(session);
            // The six deployment and module registration codes share ModuleDeployOperation in the
            // same way.
            case DEPLOY_APPLICATION :
            case UNDEPLOY_APPLICATION :
            case REGISTER_EJB_MODULE :
            case UNREGISTER_EJB_MODULE :
            case REGISTER_WEB_MODULE :
            case UNREGISTER_WEB_MODULE :
            	return new ModuleDeployOperation(session, opcode);

            // Unknown codes, such as 2 or 50, raise an IllegalArgumentException with no message.
            default:
                throw new IllegalArgumentException();

        }
    }
}
