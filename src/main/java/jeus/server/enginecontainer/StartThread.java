/*
 * Boots one engine on its own thread and reports the result through notifications and an
 * EngineSync. The engine type derived from the name selects the servlet, ejb, jms or ws entry
 * point. That entry point receives the engine name followed by the whitespace-split option string.
 * Success sends the success notification and then calls sync.success; any Throwable, including an
 * unknown type or a failed ws boot, leads to the fail notification and sync.fail.
 */
package jeus.server.enginecontainer;

import java.util.StringTokenizer;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.ejb.ejbserver.EJBServer;
import jeus.jms.server.JMSServer;
import jeus.management.j2ee.J2EEServer;
import jeus.server.util.EngineSync;
import jeus.servlet.deployment.WebContainer;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;
import jeus.webserver.WebServerProxyImpl;

public class StartThread extends Thread {
	private String engineName;
	private String engineOption;
	private EngineSync sync = null;
    /**
     * Static, shared by all instances; set to the engine name whenever a servlet engine starts.
     */
    public static String webContainer = null;
	private final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");
	private EngineContainerDescriptor desc;
	private J2EEServer serverMBean;
	private boolean deployStandaloneApp;
	
	public StartThread(String engineName, String engineOption, EngineSync sync, EngineContainerDescriptor desc, J2EEServer serverMBean) {
		super("jeus.server.enginecontainer.StartThread");
		this.engineName = engineName;
		this.engineOption = engineOption;
		this.sync = sync;
		this.desc = desc;
		this.serverMBean = serverMBean;
	}
	
	public void run() {
		try{
			serverMBean.sendNotification("jeus.engine.preboot", "engine is booting", engineName);
			
			// StringTokenizer splits on whitespace, so options "-a -b" with engine name e give
			// args e, -a, -b.
			StringTokenizer st = new StringTokenizer(engineOption);
			int numArgs = st.countTokens();
			String args[] = new String[numArgs + 1];
			
			args[0] = engineName;
			for (int i = 0; i < numArgs; i++) {
				args[i+1] = st.nextToken();
			}
			
			String engineType = StringUtil.getEngineTypeFromEngineName(engineName);
			
			desc.initEngineLogging(engineType);
			
		    if (engineType.equals("servlet")) {
				webContainer = engineName;
				WebContainer.main(args);
		    } else if (engineType.equals("ejb")){
		    	EJBServer.main(args);
		    } else if (engineType.equals("jms")){
		    	JMSServer.main(args);
		    } else if (engineType.equals("ws")) {
		    	// A ws boot result of 0 counts as failure, and any other value as success.
		    	if(WebServerProxyImpl.boot(args) != 0){
		    	}else{
		    		throw new EngineContainerException(JeusMessage_Manager._110, engineName);
		    	}
		    } else{
		    	throw new EngineContainerException(JeusMessage_Manager._111, engineName);
		    }
		    
			if (logger.isLoggable(JeusMessage_Manager._112_LEVEL)) {
				logger.log(JeusMessage_Manager._112_LEVEL, JeusMessage_Manager._112, engineName);
			}
			
			serverMBean.sendNotification("jeus.engine.postboot.success", "engine is booted successfully", engineName);
			// If the success notification throws, control moves to the catch, so sync gets fail
			// rather than success.
			sync.success(engineName);
		}catch(Throwable t){
			if (logger.isLoggable(JeusMessage_Manager._113_LEVEL)) {
				logger.log(JeusMessage_Manager._113_LEVEL, JeusMessage_Manager._113, engineName, t);
			}
			
			try {
				serverMBean.sendNotification("jeus.engine.postboot.fail", "engine boot is failed", new Object[]{engineName, t});
			} finally {
				sync.fail();
			}
		}
	}
}
