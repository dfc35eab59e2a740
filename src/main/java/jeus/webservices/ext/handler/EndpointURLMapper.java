package jeus.webservices.ext.handler;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

import javax.xml.namespace.QName;

import jeus.webservices.ext.configuration.ServerWsddEngineConfiguration;

/**
 * Picks the target service from the request path when no earlier handler has chosen one.
 */
public class EndpointURLMapper extends BasicHandler {

	/**
	 * For each request locate service which has same endpoint url with requested url
	 */
    public void invoke(MessageContext msgContext) throws AxisFault {
    	// A service that is already set is left unchanged.
    	if (msgContext.getService() == null) {
    		String path = getTransportEndpointURL(msgContext);
        	// Paths of one character, such as "/", are skipped.
        	if (path != null && path.length() > 1) {
        		// get service name from path.
        		// get serviceName from AxisEngine.axisServerConfigration
        		ServerWsddEngineConfiguration config = 
        			(ServerWsddEngineConfiguration) msgContext.getAxisEngine().getConfig();
        		String serviceName = config.getServiceNameByEndpointURL(path);
        		if (serviceName != null) {
        			// the service is matched by its port component name
        			msgContext.setTargetService(serviceName);
        		}
        	}
    	}
    }
    
	/**
	 * used for WSDL request only
	 */
    public void generateWSDL(MessageContext msgContext)
		throws AxisFault {
    	// WSDL requests need the same service resolution as ordinary calls.
    	invoke(msgContext);
    }
    
    private String getTransportEndpointURL(MessageContext msgContext) {
    	return (String)msgContext.getProperty("path");
    }
}
