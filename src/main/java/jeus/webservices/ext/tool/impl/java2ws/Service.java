package jeus.webservices.ext.tool.impl.java2ws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the Service element in the Java2WS
 */
public class Service {
    private String serviceName; // mandatory
    private String serviceURI; // mandatory
    private String targetNamespace; // mandatory
    private String style; // optional, default is 'rpc'
    private String use; // optional
    private String outputWsdl; // optional, 
    private String scope;
       
    /**
     * Filled only through createEndpoint. validate allows at most one endpoint, and generation
     * reads only index 0.
     */
    private List endpoints = new ArrayList();
    
    /*
     * it validates the attributes of the service element and its endpoints
     */
    public void validate(ClassLoader classloader) throws IllegalArgumentException, ClassNotFoundException {
        // Check style value, if it is not one of the three, throw exception.
        if (style != null && !style.equals("rpc") && !style.equals("wrapped") && !style.equals("document")) {
            // A null style passes here and later becomes "rpc" when the emitter parameters are
            // filled.
            throw new IllegalArgumentException("'style' should be 'rpc', 'document' or 'wrapped'. serviceName = " +
                    serviceName);
        }

        // check usage value, if it is not one of the two, throw exception.
        if (use != null && !use.equals("encoded") && !use.equals("literal")) {
            // A null use passes here and later defaults to "encoded" for rpc style and "literal"
            // otherwise.
            throw new IllegalArgumentException("'use' should be 'encoded' or 'document'. serviceName = " + serviceName);
        }

        if (outputWsdl != null && (outputWsdl == null || outputWsdl.trim().equals(""))) {
            throw new IllegalArgumentException("'outputWsdl' should not be null or emptyy. serviceName = " +
                    serviceName);
        }
        // At least one endpoint should be specified
        if (endpoints == null) {
            // endpoints starts as an empty list and has no setter, so zero endpoints passes here.
            // Such a service is rejected later, when its emitter parameters are filled.
            throw new IllegalArgumentException("At least one <endpoint> must be specified. serviceName = " +
                    serviceName);
        }
        
        // It should be only one <endpoint> in the <service>
        if (endpoints != null) {
            // For example, two createEndpoint calls make this fail even when both endpoints are
            // valid on their own.
            if (endpoints.size() >= 2) {
                throw new IllegalArgumentException("There should be one <endpoint> in the <service>. serviceName = " +
                        serviceName);
            }
            
            for (int i = 0; i < endpoints.size(); i++) {
                Endpoint endpoint = (Endpoint) endpoints.get(i);
                // Each endpoint check loads its interface through the given loader.
                endpoint.validate(classloader);
            }
        }       
    }
        
    //getters
    public String getOutputWsdl() {
        return outputWsdl;
    }

    public String getScope() {
        return scope;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceURI() {
        return serviceURI;
    }

    public String getStyle() {
        return style;
    }
    
    public String getTargetNamespace() {
        return targetNamespace;
    }

    public String getUse() {
        return use;
    }
    
    // Setters
    public void setOutputWsdl(String outputWsdl) {
        this.outputWsdl = outputWsdl;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceURI(String serviceURI) {
        this.serviceURI = serviceURI;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public void setUse(String use) {
        this.use = use;
    }

    // child elements
    public Endpoint createEndpoint() {
        Endpoint endpoint = new Endpoint();
        // The returned endpoint is already in the list, so the caller configures it in place.
        endpoints.add(endpoint);
        return endpoint;
    }

    public Iterator getEndpoints() {
        return endpoints.iterator();        
    }

    public Endpoint getEndpointAt(int index) {
        // Throws IndexOutOfBoundsException when no endpoint was created.
        return (Endpoint) endpoints.get(index);
    }
}
