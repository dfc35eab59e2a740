/*
 * Creates an EJBListener from the JtmaxType in the given descriptor. If construction throws
 * StartingException, the exception is logged with the context name and rethrown to the caller.
 */
package jeus.external.tmax;

import jeus.descriptor.extresource.JtmaxDescriptor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebT;
import jeus.xml.binding.jeusDD.JtmaxType;

import tmax.jtmax.engine.EJBListener;
import tmax.jtmax.engine.StartingException;

public class JtmaxBinder {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webt");
    
    public static EJBListener bind(JtmaxDescriptor jtmaxDesc) throws StartingException {
    	JtmaxType jtmaxType = jtmaxDesc.getJtmaxType();
    	try {
    		return new EJBListener(jtmaxType);
    	} catch(StartingException t) {
            logger.log(JeusMessage_WebT._1103_LEVEL, JeusMessage_WebT._1103, jtmaxType.getContextName(), t);
            throw t;
        }
    }
}
