package jeus.webservices.descriptor.j2ee.client;

import java.util.ArrayList;

import jeus.descriptor.tool.Descriptor;

/**
 * Descriptor for one handler: name, class and four lists. The lists start empty rather than null,
 * so callers may add to what the getters return; each setter replaces the list reference outright.
 */
public class Handler extends Descriptor {
    private String handlerName;

    private String handlerClass;

    private ArrayList initParams = new ArrayList();

    private ArrayList soapHeaders = new ArrayList();

    private ArrayList soapRoles = new ArrayList();

    private ArrayList portNames = new ArrayList();

    public String getHandlerClass() {
        return handlerClass;
    }

    /**
     * @return Returns the handlerName.
     */
    public String getHandlerName() {
        return handlerName;
    }

    /**
     * @param handlerClass
     *            The handlerClass to set.
     */
    public void setHandlerClass(String handlerClass) {
        this.handlerClass = handlerClass;
    }

    /**
     * @param handlerName
     *            The handlerName to set.
     */
    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * @return Returns the initParams.
     */
    public ArrayList getInitParams() {
        return initParams;
    }

    /**
     * @return Returns the soapHeaders.
     */
    public ArrayList getSoapHeaders() {
        return soapHeaders;
    }

    /**
     * @return Returns the soapRoles.
     */
    public ArrayList getSoapRoles() {
        return soapRoles;
    }

    /**
     * @param initPams
     *            The initParams to set.
     */
    public void setInitParams(ArrayList initPams) {
        this.initParams = initPams;
    }

    /**
     * @param soapHeaders
     *            The soapHeaders to set.
     */
    public void setSoapHeaders(ArrayList soapHeaders) {
        this.soapHeaders = soapHeaders;
    }

    /**
     * @param soapRoles
     *            The soapRoles to set.
     */
    public void setSoapRoles(ArrayList soapRoles) {
        this.soapRoles = soapRoles;
    }

    public ArrayList getPortNames() {
        return portNames;
    }

    public void setPortNames(ArrayList portNames) {
        this.portNames = portNames;
    }

    /**
     * Prints only name and class, one per line; init params, SOAP headers, roles and port names
     * are left out.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("handlerName = ").append(handlerName).append("\n");
        buf.append("handlerClass = ").append(handlerClass)
                .append("\n");

        return buf.toString();
    }
}
