package jeus.tool.common;

import java.io.File;
import java.io.FileNotFoundException;

import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.Logger;

/**
 * Loads the JSM descriptor from the local node's JEUSMain.xml and
 * installs or initializes the JEUS security manager with it.
 * 
 * @see jeus.security.JeusSecurityManager
 * 
 */
public class SecurityCheckUtil {
	private static final String fs = System.getProperty("file.separator");
	
	public SecurityCheckUtil() {
	}
	
	/**
	 * Return a JSMDescriptor by given values from the JEUSMain.xml.
	 * @return JSMDescriptor
	 */
	public JSMDescriptor getJSMDesc() throws Exception {
		// If JEUSMain.xml is missing, the fresh descriptor below is returned unchanged. A file that
		// fails to load or convert throws, as do a missing jeus.home and an unknown host name.
		JSMDescriptor jsmDesc;
		try {

			jsmDesc = new JSMDescriptor();

			String hostname = "";
			String me = "";

			String jeusHome = WIOParameters.JEUS_HOME;

			if (jeusHome == null) {
				throw new JeusException("jeus.home must be set");
			}

			String configRoot = WIOParameters.CONFIG_DIR + fs;

			try {
				hostname = JeusProperties.getLocalInetAddress()
						.getHostName();
				// Only the first label of the host name selects the config directory;
				// "alpha.beta.gamma" gives "alpha".
				if (hostname.indexOf('.') == -1)
					me = hostname;
				else
					me = hostname.substring(0, hostname.indexOf('.'));
			} catch (Exception e) {
				throw new JeusException(" Can't get Hostname");
			}

			try {
				JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
				// The path is CONFIG_DIR/<short host name>/JEUSMain.xml, but the full host name
				// goes to toJeusMainDescriptor.
				String configFile = configRoot + me + fs + "JEUSMain.xml";
				File file = new File(configFile);

				JeusSystemConfig jeusSystemConfig = (JeusSystemConfig) converter.load(file);
				JeusMainDescriptor jeusMainDesc = jeusSystemConfig.toJeusMainDescriptor(hostname);
				
				jsmDesc = jeusMainDesc.getJSMDescriptor();
			}catch (FileNotFoundException e) {
				Logger.log("Config file (JEUSMain.xml) does not exist", 2);
				
			} catch (Exception e) {
				throw e;
			}
		} catch (Throwable ex) {
			// Any failure is rethrown as a JeusException that keeps only the cause's text.
			throw new JeusException(ex.toString());
		}
		return jsmDesc;
	}

	/**
	 * Failures from loading or installing are printed here and not passed to the caller.
	 */
	public void installJSMUtil() throws Exception {
		try {
			JSMDescriptor jsmDesc = this.getJSMDesc();
			JeusSecurityManager.installJSM(jsmDesc, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception from loading or initializing is passed to the caller.
	 */
	public void initJSMUtil(boolean val) throws Exception {
		try {
			JSMDescriptor jsmDesc = this.getJSMDesc();
			JeusSecurityManager.initJSM(jsmDesc, val);
		} catch (Exception e) {
			throw e;
		}
	}
}
