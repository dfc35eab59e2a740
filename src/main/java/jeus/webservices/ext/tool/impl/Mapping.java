package jeus.webservices.ext.tool.impl;

/**
 * Mapping maps package names to namespaces for the Java2WsdlEmitter
 */
public class Mapping {
    /**
     * Null until set. Java2WSImpl.validate rejects a mapping whose namespace or package is null or
     * empty, and rejects a second mapping for the same package.
     */
    private String namespace = null;

    private String packageName = null;

    /**
     * No argument constructor
     */
    public Mapping(){}
    
    /**
     * Sets namespace property<br>
     * @param namespace
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Sets package property
     * @param packageName
     */
    public void setPackage(String packageName) {
        this.packageName = packageName;
    }
    
    /**
     * Returns the package name
     */
    public String getPackage() {
        return packageName;
    }
    
    /**
     * Returns the namespace name
     */
    public String getNamespace() {
        return namespace;
    }
}
