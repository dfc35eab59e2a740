/*
 * Wraps a list of service-client entries for the service-ref element of a web descriptor. The list
 * is created on the first getServiceClient call and edited in place; isSet treats an empty list as
 * unset, and unset drops it back to null so the next get starts a new one.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-webservices-client-ddType", propOrder = {
    "serviceClient"
})
public class JeusWebservicesClientDdType extends JeusBinding {

    @XmlElement(name = "service-client")
    protected List<ServiceClientType> serviceClient;

    public List<ServiceClientType> getServiceClient() {
        if (serviceClient == null) {
            serviceClient = new ArrayList<ServiceClientType>();
        }
        return this.serviceClient;
    }

    public boolean isSetServiceClient() {
        return ((this.serviceClient != null) && (!this.serviceClient.isEmpty()));
    }

    public void unsetServiceClient() {
        this.serviceClient = null;
    }
}
