/*
 * Binds the EJBMain.xml engine descriptor through the inherited descriptor machinery and supplies
 * two hooks. After unmarshalling, the EjbEngine has fillDefault applied in place. Before
 * marshalling, a clone is taken and cleanDefault is called on that clone instead of on the
 * caller's object.
 */
package jeus.service.descriptor;

import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.server.ConfigFile;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.EjbEngine;

/**
 * This class has methods related to [EJBMain.xml]<br>
 */
public class EJBMainDescriptorFile extends EngineDescriptorFile {
    //	Variable Defined
    public static final String xsdFileName = "ejb-main.xsd";
    public static final String rootElement = "ejb-engine";
    public static final String packageName = "jeus.xml.binding.jeusDD";
    public static final String descFileName = "EJBMain.xml";

    public EJBMainDescriptorFile(String descDir, ConfigFile config) {
        super(packageName, descDir, descFileName, config);
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing EJBMain.xml", e);
    }

    public void postUnmarshal(Object obj) throws JAXBException {
        EjbEngine engine = (EjbEngine) obj;
        engine.fillDefault();
    }

    public Object preMarshal(Object obj) throws JeusException {
        EjbEngine engine = (EjbEngine) obj;
        Object returnValue = null;

        try {
            returnValue = engine.cloneEjbEngineType();
            ((EjbEngine) returnValue).cleanDefault();
        } catch (JAXBException je) {
            // A failure in either the clone or the cleanup reaches the caller as a JeusException,
            // with the JAXBException as its cause.
            throw new JeusException("Internal Exception", je);
        }

        return returnValue;
    }
}
