/*
 * Describes a web service reference: its name, service interface, WSDL file and JAX-RPC mapping
 * file as strings, plus a Vector of port component references. toString builds a multi-line dump
 * of all five values. Getters and setters pass the values in and out without checks.
 */
package jeus.descriptor.tool;

import java.util.Vector;

public class ServiceRef implements java.io.Serializable{

    private String serviceRefName = null;
    private String serviceInterface = null;
    private String wsdlFile = null;
    private String jaxRPCMappingFile = null;
    /**
     * Starts as an empty Vector, so it is non-null until setPortComponentRefs replaces it,
     * possibly with null.
     */
    private Vector portComponentRefs = new Vector();

    public String toString(){
        StringBuffer buf = new StringBuffer();
        buf.append("  serviceRefName = " + this.serviceRefName + "\n");
        buf.append("  serviceInterface = " + this.serviceInterface + "\n");
        buf.append("  wsdl_file = " + this.wsdlFile + "\n");
        buf.append("  jaxrpc-mapping-file = " + this.jaxRPCMappingFile + "\n");
        // The Vector's own toString lists its elements in brackets; an empty Vector gives [].
        buf.append("  port_components = " + this.portComponentRefs + "\n");
        return buf.toString();
    }


    public void setServiceRefName(String value){
        this.serviceRefName = value;
    }
    public String getServiceRefName(){
        return this.serviceRefName;
    }
    public void setServiceInterface(String value){
        this.serviceInterface = value;
    }
    public String getServiceInterface(){
        return this.serviceInterface;
    }
    public void setWsdlFile(String value){
        this.wsdlFile = value;
    }
    public String getWsdlFile(){
        return this.wsdlFile;
    }
    public void setJaxRPCMappingFile(String value){
        this.jaxRPCMappingFile = value;
    }
    public String getJaxRPCMappingFile(){
        return this.jaxRPCMappingFile;
    }
    public void setPortComponentRefs(Vector value){
        this.portComponentRefs = value;
    }
    public Vector getPortComponentRefs(){
        return this.portComponentRefs;
    }
}
