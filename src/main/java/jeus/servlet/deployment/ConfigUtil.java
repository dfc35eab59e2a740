/*
 * Builds web container configuration objects and loggers from descriptors. One method reads a web
 * application descriptor from a directory and, for non-system configs, merges in an optional
 * jspmap mapping; another parses the container's main XML file into a descriptor. Each logger
 * method picks a logger name from a fixed base plus the optional context group (and context) name.
 * It then registers a per-group default file path derived from the base logger's default path, and
 * applies the given log settings when they are present. Access log settings get a default file
 * handler when they list none.
 */
package jeus.servlet.deployment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.converter.version.desctojaxb.WEBMainJaxbConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.AccessFormatter;
import jeus.util.logging.AccessLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.jeusDD.AccessLogType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.UserLogType;

public class ConfigUtil {

	/**
	 * Returns an empty descriptor when the directory is null or the descriptor file is not found;
	 * other failures propagate.
	 */
	public static WebAppDescriptor readWebAppDescriptor(String configDir, boolean isSystemConfig) throws Exception{
		
		if(configDir == null)
			return new WebAppDescriptor();
		
		if(!configDir.endsWith(File.separator)) configDir = configDir + File.separator;

		WebDeploymentDescriptorFile file = null;		
		if(isSystemConfig){
			file = new WebDeploymentDescriptorFile("");
		}else
			file = new WebDeploymentDescriptorFile();

		FileArchive fileArchive = null;
		try{
			fileArchive = new FileArchive(new File(configDir));
			WebApp webApp = (WebApp) file.getDeploymentDescriptor(fileArchive);
			webApp.setVersion(file.getServletVersion());

			//read jspmap file
			WebAppDescriptor webAppDesc = new WebAppDescriptor();
			try{
				// Only non-system configs look for WEB-INF/jeus_jspmap.xml. When it is read, its
				// result seeds the descriptor that the web.xml data is merged into at the return
				// below; any failure leaves the seed empty.
				if(!isSystemConfig){
					WebDeploymentDescriptorFile mapFile = null;
					mapFile = new WebDeploymentDescriptorFile("WEB-INF", "jeus_jspmap.xml");
					WebApp jspMap = (WebApp) mapFile.getDeploymentDescriptor(fileArchive);
					webAppDesc = WebConfiguration.configureWeb(jspMap);		
				}
			}catch(Exception e){
				//jspmap file is optional
			}
			
			return WebConfiguration.configureWeb(webApp, webAppDesc);
			
		}
		catch (FileNotFoundException ex){
			
			return new WebAppDescriptor();
		}finally{
			// The archive is closed on every path, including the not-found return.
			if(fileArchive != null){
				fileArchive.close();
				fileArchive = null;
			}
		}		
	}
	
	//If cgName is null, configure the server-wide access logger;
	//otherwise configure a per-context-group logger with its own file path
	public static AccessLogger configureAccessLog(AccessLogType sysLogType, String cgName) throws Throwable{
		AccessLogger logger;
		// Server-wide case: when no settings are given, a default AccessLogType is created and
		// filled, so the logger is still configured.
		if(cgName == null){
			logger = (AccessLogger) AccessLogger.getLogger("jeus.webaccess");
			if(sysLogType == null){
				ObjectFactory objFactory = new ObjectFactory();
				sysLogType = objFactory.createAccessLogType();
				sysLogType.fillDefault();
			}
			HandlerType handlerType = getDefaultHandlerType(sysLogType);
			sysLogType.setHandler(handlerType);
			JeusLoggerConfiguration.configLogger(logger, sysLogType, AccessFormatter.getAccessFormatter(
			sysLogType == null ? null	: sysLogType.getFormat()));			
		}else{
			// Per-group case: the first path element is kept and the group name is appended to the
			// second as a subdirectory. For example, "logs" and group "cg1" give "logs" +
			// separator + "cg1".
			logger = (AccessLogger) AccessLogger.getLogger("jeus.webaccess" + "." + cgName);
			String[] defaultPath = (String[])JeusLoggerConfiguration.defaultLoggerSetting.get("jeus.webaccess");
			String[] path = new String[2];
 			path[0] = defaultPath[0];
 			path[1] = defaultPath[1] + File.separator + cgName;
			JeusLoggerConfiguration.setDefaultFilePath("jeus.webaccess" + "." + cgName, path);		
  			// Without settings, a group logger only gets its default path and is not otherwise
  			// configured here.
  			if(sysLogType != null){
				HandlerType handlerType = getDefaultHandlerType(sysLogType);
				sysLogType.setHandler(handlerType);
 				JeusLoggerConfiguration.configLogger(logger, sysLogType, AccessFormatter.getAccessFormatter(sysLogType.getFormat()));
  			}
		}

		// Disabled settings set the level to SEVERE. In every other case, including when there are
		// no settings, the level is INFO.
		if(sysLogType != null && !sysLogType.isEnable()) logger.setLevel(Level.SEVERE);
		else logger.setLevel(Level.INFO);

		return logger;
		
	}

	//Adds a default file handler when no handler is configured
	private static HandlerType getDefaultHandlerType(AccessLogType logType) throws JAXBException{
		ObjectFactory objFactory = null;
		// A missing handler element is replaced by a new empty one, which is attached to the log
		// type only through the caller's setHandler.
		HandlerType handlerType = logType.getHandler();
		if(handlerType == null){
			objFactory = new ObjectFactory();
 			handlerType = objFactory.createHandlerType();
 		}
		List handlers = handlerType.getConsoleHandlerOrFileHandlerOrSmtpHandler();
		// Any configured handler, of any kind, means the list is returned untouched.
		if(handlers.size() > 0) return handlerType;
		if(objFactory == null) objFactory = new ObjectFactory();
		HandlerType.FileHandler fileHandler = objFactory.createHandlerTypeFileHandler();
		fileHandler.fillDefault();
		handlers.add(fileHandler);
		return handlerType;
	}
		
	/**
	 * Follows the same naming and path rules as the group access logger, under the user log base
	 * name; settings are applied only when they are given.
	 */
	public static JeusLogger configureUserLog(UserLogType logType, String cgName) throws Throwable{
		JeusLogger logger;
		if(cgName == null){
			logger = (JeusLogger)	JeusLogger.getLogger("jeus.systemuser.webuser");
			if(logType != null)
				JeusLoggerConfiguration.configLogger(logger, logType);
		}else{
			logger = (JeusLogger) JeusLogger.getLogger("jeus.systemuser.webuser" + "." + cgName);			
			String[] defaultPath = (String[])JeusLoggerConfiguration.defaultLoggerSetting.get("jeus.systemuser.webuser");
			String[] path = new String[2];
			path[0] = defaultPath[0];
 			path[1] = defaultPath[1] + File.separator + cgName;
			JeusLoggerConfiguration.setDefaultFilePath("jeus.systemuser.webuser" + "." + cgName, path);
			if(logType != null)
				JeusLoggerConfiguration.configLogger(logger, logType);			
		}
		return logger;	
	}

	/**
	 * Both names are required, and a null group or context name throws IllegalArgumentException.
	 * The logger name extends the user log base with both names. Group "cg1" and context "shop"
	 * add "_shop" to the first path element and "cg1" as a subdirectory of the second.
	 */
	public static JeusLogger configureWebDDUserLog(UserLogType logType, String cgName, String ctxName) throws Throwable{
		JeusLogger logger;
		if(cgName == null){
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1261));
		}else{
			if(ctxName == null){
				throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1256));
			}
			logger = (JeusLogger) JeusLogger.getLogger("jeus.systemuser.webuser" + "." + cgName + "." + ctxName);			
			String[] defaultPath = (String[])JeusLoggerConfiguration.defaultLoggerSetting.get("jeus.systemuser.webuser");
			String[] path = new String[2];
			path[0] = defaultPath[0] + "_" +ctxName;
 			path[1] = defaultPath[1] + File.separator + cgName;
			JeusLoggerConfiguration.setDefaultFilePath("jeus.systemuser.webuser" + "." + cgName +"."+ ctxName, path);
			if(logType != null)
				JeusLoggerConfiguration.configLogger(logger, logType);
				
		}

		return logger;	
	}
	
	/**
	 * A missing file fails with error code 2071, and any load, binding or conversion failure is
	 * wrapped with code 2069 and the path.
	 */
	public static WebContainerDescriptor getWebContainerDescriptorFromXML(String configPath) throws StartingException{
		File file = new File(configPath);
        if(!file.exists())
        	throw new StartingException(2071, configPath);
       
		WEBMainJaxbConverter converter = new WEBMainJaxbConverter ();
		try{
			XMLTree xmlTree = converter.loadXMLTree (file);
			jeus.xml.binding.jeusDD.WebContainer wc = (jeus.xml.binding.jeusDD.WebContainer) converter.constructJAXBObject (xmlTree);
			return WebMainDescriptorJB.getWebMainDescriptor (wc);
		}catch(Exception e){
			throw new StartingException(2069, configPath, e);
		}
	}
}
