/*
 * Holds the http-listener entries of a web-connections element as one JAXB-bound list. The getter
 * creates the list on first read, so listeners are added through the returned list; isSet is true
 * only for a non-empty list, and unset drops the list so no element is written.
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
@XmlType(name = "web-connectionsType", propOrder = {
    "httpListener"
})
public class WebConnectionsType extends JeusBinding {

    @XmlElement(name = "http-listener")
    protected List<HttpListenerType> httpListener;

    public List<HttpListenerType> getHttpListener() {
        if (httpListener == null) {
            httpListener = new ArrayList<HttpListenerType>();
        }
        return this.httpListener;
    }

    public void setHttpListener(List<HttpListenerType> value) {
        // Replaces the list reference outright; passing null has the same effect as
        // unsetHttpListener.
        this.httpListener = value;
    }

    public boolean isSetHttpListener() {
        return ((this.httpListener != null) && (!this.httpListener.isEmpty()));
    }

    public void unsetHttpListener() {
        this.httpListener = null;
    }
}
