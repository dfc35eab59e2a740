/*
 * Binds the WSMain.xml descriptor in the given directory to the JAXB classes of
 * jeus.xml.binding.jeusDD through the EngineDescriptorFile base, passing a new ConfigFile. Before
 * marshalling, preMarshal returns a clone of the WsEngine root made by cloneWsEngineType instead
 * of the root itself, and rethrows a cloning JAXBException as a JeusException. Processing
 * exceptions are logged at SEVERE together with the descriptor file name.
 */
package jeus.webserver.bind;

import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.server.ConfigFile;
import jeus.service.descriptor.EngineDescriptorFile;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.WsEngine;

public class WebServerDescriptorFile extends EngineDescriptorFile {

	public static final String xsdFileName = "ws-main.xsd";
	public static final String rootElement = "ws-engine";
	public static final String packageName = "jeus.xml.binding.jeusDD";
	public static final String descFileName = "WSMain.xml";

	public WebServerDescriptorFile(String descDir) {
		super(packageName, descDir, descFileName, new ConfigFile());
	}

	// TODO : logError Message
	protected void logException(Exception ex) {
		logger.log(Level.SEVERE, "Exception occurred during processing " + descFileName, ex);
	}

	public void postUnmarshal(Object root) throws JAXBException {
		WsEngine engine = (WsEngine)root;
	}

	public Object preMarshal(Object root) throws JeusException {
		WsEngine engine = (WsEngine)root;
		Object cloned = null;

		try {
			cloned = engine.cloneWsEngineType();
		} catch (JAXBException e) {
			throw new JeusException("Internal Exception", e);
		}

		return cloned;
	}
}
