/*
 * Boots the default engine container on a separate thread and reports the outcome to an EngineSync
 * and the container manager. createContainer starts a BootThread and returns it at once. The
 * thread builds the container from its name plus the engine names, stores it in the static
 * defaultContainer, registers it with the container manager and then calls sync.success. On any
 * Throwable it reports containerFailure and calls sync.fail instead.
 */
package jeus.server.enginecontainer;

import java.util.Vector;

import jeus.security.util.LoginUtil;
import jeus.server.VirtualTerminal;
import jeus.server.service.ContainerManagerService;
import jeus.server.util.EngineSync;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_Manager;

public class DefaultEngineContainer extends EngineContainer {

    /**
     * Assigned in BootThread.run once the container is constructed.
     */
    public static DefaultEngineContainer defaultContainer;

    public DefaultEngineContainer(String[] args) throws EngineContainerException {
        init(args, true);
    }

    public void restartEngine(String name) throws EngineContainerException {
        // Restarting a single engine is refused here: every call throws.
        throw new EngineContainerException(JeusMessage_Manager._103);
    }

    public static VirtualTerminal createContainer(String containerName, Vector enginelist, EngineSync sync, int conId, ContainerManagerService containerManager) throws EngineContainerException {
        // The boot itself runs asynchronously and reports only through sync; this catch covers
        // only creating or starting the thread.
        try {
        	BootThread bootTherad = new BootThread(containerName, enginelist, sync, conId, containerManager);
            bootTherad.start();
        	return bootTherad;
        } catch (Throwable t) {
            throw new EngineContainerException(JeusMessage_Manager.MGR_71, containerName, t);
        }
    }

    public static class BootThread extends VirtualTerminal {
        private String containerName;
        private Vector enginelist;
        private EngineSync sync;
        private int conId;
                
        public BootThread(String containerName, Vector enginelist, EngineSync sync, int conId, ContainerManagerService containerManager) {
        	super("jeus.server.enginecontainer.DefaultEngineContainer.BootThread", containerManager);
            this.containerName = containerName;
            this.enginelist = enginelist;
            this.sync = sync;
            this.conId = conId;
        }

        public void run() {
			LoginUtil.loginCodeSubjectWithRuntimeException();
			try {
				System.setProperty("jeus.ejb.operationTimeout", Integer.toString(300000));
				// Arguments are the container name followed by each engine name, so two engines
				// give a three-element array.
				String[] args = new String[enginelist.size() + 1];
				args[0] = containerName;
				for (int i = 0; i < enginelist.size(); i++)
					args[i + 1] = (String) enginelist.elementAt(i);

				defaultContainer = new DefaultEngineContainer(args);
				
				if(logger.isLoggable(JeusMessage_Manager._100_LEVEL)) {
					logger.log(JeusMessage_Manager._100_LEVEL, JeusMessage_Manager._100, containerName);
				}
	
				// A clone of the engine list is registered, so later changes to the container's
				// own Vector do not show in the registered copy.
				Vector engines = (Vector)defaultContainer.getEngineList().clone();
				containerManager.registerContainer(StringUtil.getNodeNameFromContainerName(containerName), containerName, engines, this);
				
				sync.success(containerName);
	
				// Builds a bracketed comma list for the log; for example, engines a and b give
				// [a,b].
				String fortran = "[";
				for (int i = 0; i < engines.size(); i++) {
					if (i != 0) {
						fortran += ",";
					}
					fortran += (String) engines.elementAt(i);
				}
				fortran += "]";
	
				if(logger.isLoggable(JeusMessage_Manager._101_LEVEL)) {
					logger.log(JeusMessage_Manager._101_LEVEL, JeusMessage_Manager._101, new Object[] { containerName, fortran });
				}
			} catch (Throwable t) {
				// containerFailure is guarded on its own so that sync.fail and the error log still
				// run if it throws.
				try{
					containerManager.containerFailure(this);
				}catch(Throwable tt){
					logger.log(JeusMessage_Manager._104_LEVEL, JeusMessage_Manager._104, tt);
				}
				sync.fail();
				logger.log(JeusMessage_Manager._102_LEVEL, JeusMessage_Manager._102, containerName, t);
			}
			finally {
				// Logout runs on both the success and failure paths, pairing the login at the
				// start of run.
				LoginUtil.logoutWithRuntimeException();
			}
        }
    }
}
