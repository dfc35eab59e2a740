/*
 * Binds the JMSMain.xml server descriptor through the inherited descriptor machinery. After
 * unmarshalling, the JmsServer has fillDefault applied in place. Before marshalling, a clone is
 * made and cleanDefault is called on the clone rather than on the object passed in.
 */
package jeus.service.descriptor;

import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.server.ConfigFile;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.JmsServer;

public class JMSMainDescriptorFile extends EngineDescriptorFile {
    //	Variable Defined
    public static final String xsdFileName = "jms-main.xsd";
    public static final String rootElement = "jms-server";
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String descFileName = "JMSMain.xml";

    public JMSMainDescriptorFile(String descDir) {
        // Unlike the EJB descriptor, this one gets a fresh ConfigFile instead of one handed in by
        // the caller.
        super(packageName, descDir, descFileName, new ConfigFile());
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing JMSMain.xml", e);
    }

    public void postUnmarshal(Object obj) throws JAXBException {
        JmsServer engine = (JmsServer) obj;
        engine.fillDefault();
    }

    public Object preMarshal(Object obj) throws JeusException {
        JmsServer engine = (JmsServer) obj;
        Object returnValue = null;

        try {
            returnValue = engine.cloneJmsServerType();
            ((JmsServer) returnValue).cleanDefault();
        } catch (JAXBException je) {
            throw new JeusException("Internal Exception", je);
        }

        return returnValue;
    }
}
