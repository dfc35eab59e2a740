package jeus.webservices.descriptor.j2ee.client;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import jeus.descriptor.tool.Descriptor;

/**
 * Descriptor for one service reference. Unlike Handler, its two lists have no initial value, so
 * getPortComponentRefs() and getHandlers() return null until a setter has been called.
 */
public class ServiceRef extends Descriptor {
    private String serviceRefName;

    private String serviceInterface;

    private String wsdlFile;

    private String jaxrpcMappingFile;

    private QName serviceQName;

    private ArrayList portComponentRefs;

    private ArrayList handlers;

    /**
     * @return Returns the serviceRefName.
     */
    public String getServiceRefName() {
        return serviceRefName;
    }

    /**
     * @param serviceRefName
     *            The serviceRefName to set.
     */
    public void setServiceRefName(String serviceRefName) {
        this.serviceRefName = serviceRefName;
    }

    /**
     * @return Returns the handlers.
     */
    public ArrayList getHandlers() {
        return handlers;
    }

    /**
     * @param handlers
     *            The handlers to set.
     */
    public void setHandlers(ArrayList handlers) {
        this.handlers = handlers;
    }

    /**
     * @return Returns the jaxrpcMappingFile.
     */
    public String getJaxrpcMappingFile() {
        return jaxrpcMappingFile;
    }

    /**
     * @param jaxrpcMappingFile
     *            The jaxrpcMappingFile to set.
     */
    public void setJaxrpcMappingFile(String jaxrpcMappingFile) {
        this.jaxrpcMappingFile = jaxrpcMappingFile;
    }

    /**
     * @return Returns the serviceQName.
     */
    public QName getServiceQName() {
        return serviceQName;
    }

    /**
     * @param serviceQName
     *            The serviceQName to set.
     */
    public void setServiceQName(QName serviceQName) {
        this.serviceQName = serviceQName;
    }

    /**
     * @return Returns the wsdlFile.
     */
    public String getWsdlFile() {
        return wsdlFile;
    }

    /**
     * @param wsdlFile
     *            The wsdlFile to set.
     */
    public void setWsdlFile(String wsdlFile) {
        this.wsdlFile = wsdlFile;
    }

    /**
     * @return Returns the serviceInterface.
     */
    public String getServiceInterface() {
        return serviceInterface;
    }

    /**
     * @param serviceInterface
     *            The serviceInterface to set.
     */
    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    /**
     * @param portComponentRefs
     *            The portComponentRefs to set.
     */
    public void setPortComponentRefs(ArrayList portComponentRefs) {
        this.portComponentRefs = portComponentRefs;
    }

    /**
     * @return Returns the portComponentRefs.
     */
    public ArrayList getPortComponentRefs() {
        return portComponentRefs;
    }

    /**
     * Fields are separated by commas; each handler adds its own multi-line text inside the
     * handlers bracket.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ServiceRef = [");
        buf.append("service-ref-name = ").append(serviceRefName).append(",");
        buf.append("service-interface = ").append(serviceInterface).append(",");
        buf.append("wsdl-file = ").append(wsdlFile).append(",");
        buf.append("jaxrpc-mapping-file = ").append(jaxrpcMappingFile).append(
                ",");
        // QName prints through its own toString, in {namespace}localPart form, or as null when
        // unset.
        buf.append("service-qname = ").append(serviceQName).append(",");
        buf.append("handlers = [ ");
        // A null handler list prints as an empty bracket rather than throwing.
        if (handlers != null) {
            int max = handlers.size();
            for (int i = 0; i < max; i++) {
                // Every element is cast to this package's Handler, so any other type in the list
                // throws ClassCastException; null entries are skipped.
                jeus.webservices.descriptor.j2ee.client.Handler handler = (jeus.webservices.descriptor.j2ee.client.Handler) handlers
                        .get(i);
                if (handler != null)
                    buf.append(handler.toString());
            }
        }
        buf.append("]\n");

        buf.append("]\n");

        return buf.toString();
    }
}
