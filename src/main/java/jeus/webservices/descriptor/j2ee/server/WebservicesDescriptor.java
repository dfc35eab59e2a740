/*
 * Top-level server web services descriptor holding a description text and its
 * webservice-description entries, indexed both by position and by description name. The private
 * three-argument add keeps the list and map aligned and refuses a repeated name. The setter builds
 * new collections before replacing the current ones.
 */
package jeus.webservices.descriptor.j2ee.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeus.descriptor.tool.Descriptor;

public class WebservicesDescriptor extends Descriptor {
    
    private String description;
    private List webserviceDescriptions;
    private Map webserviceDescriptionsByName;
    
    public WebservicesDescriptor() {
        webserviceDescriptions = new ArrayList();
        webserviceDescriptionsByName = new HashMap();
    }
    
    /**
     * Looks up the name first, so a duplicate throws Exception before either collection changes.
     * List order follows call order, while the map serves lookups by name.
     */
    private void addWebserviceDescription(List webserviceDescriptions, Map webserviceDescriptionsByName, WebserviceDescription wsDescription) throws Exception {
        String name = wsDescription.getWebserviceDescriptionName();
        if (webserviceDescriptionsByName.containsKey(name))
            throw new Exception("<webservice-description-name> "+name+" already exists.");
        webserviceDescriptionsByName.put(name, wsDescription);
        webserviceDescriptions.add(wsDescription);
    }
    
    public void addWebserviceDescription(WebserviceDescription wsDescription) throws Exception {
        addWebserviceDescription(webserviceDescriptions, webserviceDescriptionsByName, wsDescription);
    }
    
    /**
     * Returns null for an unknown name. The int overload instead throws IndexOutOfBoundsException
     * for a position outside 0 to count minus one.
     */
    public WebserviceDescription getWebserviceDescription(String name) {
        return (WebserviceDescription)webserviceDescriptionsByName.get(name);
    }
    
    public WebserviceDescription getWebserviceDescription(int i) {
        return (WebserviceDescription)webserviceDescriptions.get(i);
    }
    
    public Iterator getWebserviceDescriptions() {
        return webserviceDescriptions.iterator();            
    }
    
    public List getWebserviceDescriptionsList() {
        return webserviceDescriptions;
    }
    
    public int getWebserviceDescriptionsCount() {
        return webserviceDescriptions.size();
    }
    
    /**
     * The new collections replace the fields only if every name is unique, so a failure midway
     * keeps the old entries intact.
     */
    public void setWebserviceDescriptions(List webserviceDescriptions)  throws Exception {
        List _webserviceDescriptions = new ArrayList();
        Map _webserviceDescriptionsByName = new HashMap();
        Iterator i = webserviceDescriptions.iterator();
        while (i.hasNext()) {
            WebserviceDescription wsDescription = (WebserviceDescription) i.next();
            addWebserviceDescription(_webserviceDescriptions, _webserviceDescriptionsByName, wsDescription);    
        }
        this.webserviceDescriptions = _webserviceDescriptions;
        this.webserviceDescriptionsByName = _webserviceDescriptionsByName;
    }
}
