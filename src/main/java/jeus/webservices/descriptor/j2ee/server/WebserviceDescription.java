/*
 * Describes one webservice-description entry: its name, its WSDL and JAX-RPC mapping file paths,
 * and its port components. Port components are kept twice, in insertion order in a list and in a
 * map keyed by port component name. Every add goes through one helper, so the two collections stay
 * in step and names stay unique.
 */
package jeus.webservices.descriptor.j2ee.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeus.descriptor.tool.Descriptor;

public class WebserviceDescription extends Descriptor {
    
    private String _webserviceDescriptionName;
    private String _wsdlFile;
    private String _jaxrpcMappingFile;
    private List _portComponents;
    private Map _portComponentsByName;
    
    public WebserviceDescription() {
        _portComponents = new ArrayList();
        _portComponentsByName = new HashMap();
    }
    
    public String getJaxrpcMappingFile() {
        return _jaxrpcMappingFile;
    }
    public String getWebserviceDescriptionName() {
        return _webserviceDescriptionName;
    }
    public String getWsdlFile() {
        return _wsdlFile;
    }
    public void setJaxrpcMappingFile(String f) {
        _jaxrpcMappingFile = f;
    }
    
    public void setWebserviceDescriptionName(String name) {
        _webserviceDescriptionName = name;
    }
    
    public void setWsdlFile(String name) {
        _wsdlFile = name;
    }
    
    /**
     * Checks the map before touching either collection, so a duplicate name throws and leaves both
     * the list and the map unchanged. A null name is accepted once, because HashMap allows a null
     * key.
     */
    private void _addPortComponent(List pcs, Map pcsByName, PortComponent pc) throws Exception {
        String componentName = pc.getPortComponentName();
        if (pcsByName.containsKey(componentName))
            throw new Exception("<port-compoent>"+componentName+" already exists");
        pcsByName.put(componentName, pc);
        pcs.add(pc);
    }
    
    public void addPortComponent(PortComponent pc) throws Exception {
        _addPortComponent(_portComponents, _portComponentsByName, pc);
    }
    
    public int getPortComponentsCount() {
        return _portComponents.size();
    }
    
    public Iterator getPortComponents() {
        return _portComponents.iterator();
    }
    
    /**
     * Returns the live list; adding to it directly skips the name map and the duplicate check.
     */
    public List getPortComponentsList() {
        return _portComponents;
    }
    
    public PortComponent getPortComponentByName(String name) {
        return (PortComponent)_portComponentsByName.get(name);
    }
    
    public PortComponent getPortComponent(int i) {
        return (PortComponent)_portComponents.get(i);
    }
    
    /**
     * Rebuilds the list and map in locals and assigns them only after the whole input passes. For
     * example, two components named A throw on the second one, and the previous contents are kept.
     */
    public void setPortComponents(List pcs)  throws Exception {
        List _pcs = new ArrayList();
        Map _pcsByName = new HashMap();
        Iterator i = pcs.iterator();
        while (i.hasNext()) {
            PortComponent pc = (PortComponent)i.next();
            _addPortComponent(_pcs, _pcsByName, pc);
        }
        _portComponents = _pcs;
        _portComponentsByName = _pcsByName;
    }
}
