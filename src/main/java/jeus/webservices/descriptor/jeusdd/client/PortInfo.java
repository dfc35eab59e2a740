/*
 * Serializable client-side settings for one port of a service reference: the service endpoint
 * interface, the WSDL port QName, stub and call property lists, and a web service security
 * element. The property lists are created on first read, so callers add to the returned list
 * rather than set it.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.xml.binding.jeusDD.WebserviceSecurityType;

public class PortInfo implements Serializable {

    private String serviceEndpointInterface;
    
    private QName wsdlPort;

    private List stubProperties;
    
    private List callProperties;

    private WebserviceSecurityType security;

    public PortInfo() {

       
    }

    /**
     * Creates the list on the first call and returns the same live list afterwards. There is no
     * setter, so this is the way entries get added.
     */
    public List getStubProperties() {

        if (stubProperties == null) {
        	stubProperties = new ArrayList();
        }

        return stubProperties;
    }

    public List getCallProperties() {

        if (callProperties == null) {
        	callProperties = new ArrayList();
        }

        return callProperties;
    }

    public QName getWsdlPort() {

        return wsdlPort;
    }

    public void setWsdlPort(QName value) {

        wsdlPort = value;
    }
    
    /**
     * Shows only the WSDL port and the stub properties. Each stub entry is cast to NameValue, so
     * any other element type throws ClassCastException.
     */
    public String toString() {
        String msg = "PortInfo : \n";
        msg += "wsdlPort = " + wsdlPort + "\n";
        if (stubProperties != null) {
            Iterator i = stubProperties.iterator();
            while(i.hasNext()) {
                NameValue nv = (NameValue) i.next();
                msg+= "stub property (" +  nv.getName() + ", " + nv.getValue() + ")\n";
            }
        }
        return msg;
    }

	public String getServiceEndpointInterface() {
		return serviceEndpointInterface;
	}

	public void setServiceEndpointInterface(String serviceEndpointInterface) {
		this.serviceEndpointInterface = serviceEndpointInterface;
	}

    public WebserviceSecurityType getSecurity() {
        return security;
    }
 
    public void setSecurity(WebserviceSecurityType security) {
        this.security = security;
    }
}
