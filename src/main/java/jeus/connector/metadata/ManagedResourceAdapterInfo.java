package jeus.connector.metadata;

import jeus.xml.binding.connectorHelper.ConnectorPair;

/**
 * What the server keeps of a deployed resource adapter: its module and application names and its
 * descriptors.
 */
public class ManagedResourceAdapterInfo {
    private final String moduleName;
    private final String appName;
    private final ConnectorPair descriptor;

    public ManagedResourceAdapterInfo(String moduleName, String appName, ConnectorPair descriptor) {
        this.moduleName = moduleName;
        this.appName = appName;
        this.descriptor = descriptor;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAppName() {
        return appName;
    }

    public ConnectorPair getDescriptor() {
        return descriptor;
    }
}
