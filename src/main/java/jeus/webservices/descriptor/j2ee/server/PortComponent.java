/*
 * Holds one port component of a server-side web services descriptor: its name, WSDL port QName,
 * service endpoint interface, implementation bean link and an ordered list of handlers. Handlers
 * are added one at a time or replaced as a whole, and both paths go through one private helper
 * that rejects a null handler before storing it.
 */
package jeus.webservices.descriptor.j2ee.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.descriptor.tool.Descriptor;
import jeus.webservices.descriptor.j2ee.client.Handler;

public class PortComponent extends Descriptor {
    
    private String _portComponentName;
    private QName  _wsdlPort;
    private String _serviceEndpointInterface;
    private ServiceImplBean _serviceImplBean;
    private List _handlers = new ArrayList();

    public String getPortComponentName() {
        return _portComponentName;
    }
    public String getServiceEndpointInterface() {
        return _serviceEndpointInterface;
    }
    public ServiceImplBean getServiceImplBean() {
        return _serviceImplBean;
    }
    public QName getWsdlPort() {
        return _wsdlPort;
    }
    public void setPortComponentName(String name) {
        _portComponentName = name;
    }
    public void setServiceEndpointInterface(String si) {
        _serviceEndpointInterface = si;
    }
    public void setServiceImplBean(ServiceImplBean si) {
        _serviceImplBean = si;
    }
    public void setWsdlPort(QName port) {
        _wsdlPort = port;
    }
    
    /**
     * Calling getHandlerName throws away its result but dereferences the handler, so a null entry
     * throws NullPointerException before anything is added.
     */
    private void _addHandler(List handlers, Handler handler) {
        handler.getHandlerName();
        handlers.add(handler);
    }
    
    public void addHandler(Handler h) {
        _addHandler(_handlers, h);
    }
    
    public int getHandlersCount() {
        return _handlers.size();
    }
    public Iterator getHandlers() {
        return _handlers.iterator();
    }
    /**
     * Returns the live list, so elements added through it skip the null check in _addHandler.
     */
    public List getHandlersList() {
        return _handlers;
    }
    /**
     * Builds a fresh list and swaps it in only after every element passes. A null element or a
     * non-Handler element (ClassCastException) leaves the old handlers in place.
     */
    public void setHandlers(List handlers) {
        List temp = new ArrayList();
        Iterator i = handlers.iterator();
        while (i.hasNext()) {
            Handler next = (Handler)i.next();
            _addHandler(temp, next);
        }
        _handlers = temp;
    }
}
