/*
 * Serializable client-side view of one service reference. It holds the reference name,
 * implementation class, WSDL override location, service QName, a dynamic-proxy flag, and lists of
 * port-info and call properties. Both lists are created by their getters when absent. The setters
 * can replace them, even with null, which the next getter call turns back into a new empty list.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class ServiceClient implements Serializable {

    private String serviceRefName;
    
    private String serviceImplClass;
    
    private String wsdlOverride;
    
    private QName serviceQName;
    
    private List portInfoList;
    
    private List callPropertyList;

    public ServiceClient() {
        super();
    }
    
    /**
     * Defaults to false until setRequireDynamicProxy is called.
     */
    private boolean requireDynamicProxy;

    /**
     * Returns the same live list on every call, so adding to it changes this object. A list passed
     * to setPortInfoList is kept as given.
     */
    public List getPortInfoList() {

        if (portInfoList == null) {
            portInfoList = new ArrayList();
        }

        return portInfoList;
    }

    public void setPortInfoList(List portInfoList) {

        this.portInfoList = portInfoList;
    }

    public String getServiceImplClass() {

        return serviceImplClass;
    }

    public void setServiceImplClass(String serviceImplClass) {

        this.serviceImplClass = serviceImplClass;
    }

    public QName getServiceQName() {

        return serviceQName;
    }

    public void setServiceQName(QName serviceQName) {

        this.serviceQName = serviceQName;
    }

    public String getServiceRefName() {

        return serviceRefName;
    }

    public void setServiceRefName(String serviceRefName) {

        this.serviceRefName = serviceRefName;
    }

    public String getWsdlOverride() {

        return wsdlOverride;
    }

    public void setWsdlOverride(String wsdlOverride) {

        this.wsdlOverride = wsdlOverride;
    }

    public List getCallPropertyList() {
    	
        if (callPropertyList == null) {
        	callPropertyList = new ArrayList();
        }

        return callPropertyList;
    }

    public void setCallPropertyList(List callPropertyList) {

        this.callPropertyList = callPropertyList;
    }    
    
    /**
     * Covers the four scalar fields only; the lists and the dynamic-proxy flag are left out.
     */
    public String toString() {
        String msg = "ServiceClient : ";
        msg += "serviceRefName = " + serviceRefName + ",";
        msg += "serviceImplClass = " + serviceImplClass + ",";
        msg += "wsdlOverride = " + wsdlOverride + ",";
        msg += "serviceQName = " + serviceQName;
        return msg;
    }

    public boolean isRequireDynamicProxy() {
        return requireDynamicProxy;
    }

    public void setRequireDynamicProxy(boolean requireDynamicProxy) {
        this.requireDynamicProxy = requireDynamicProxy;
    }
}
