/*
 * Declares the contract for one deployable unit: its settable module type and name, the standard,
 * JEUS and plan descriptors as raw file objects and as parsed DOM element trees, and its archives,
 * plus a lookup of a nested unit for an embedded module.
 */
package jeus.tool.builder.deploy;

import java.io.IOException;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.archivist.AbstractArchive;

import org.w3c.dom.Element;

/**
 * Represents a unit of deployment together with its descriptors and archives.
 */
public interface IDeployUnit {
    ModuleType getModuleType();

    Object getStandardDescriptorFile();

    Element getStandardXMLTree() throws Exception;

    Object getJeusDescriptorFile();

    Element getJeusXMLTree() throws Exception;

    Object getPlanDescriptorFile();

    /**
     * Unlike the other two tree getters, this one declares no checked exception.
     */
    Element getPlanXMLTree();

    String getModuleName();

    void setModuleName(String moduleName);

    void setModuleType(ModuleType moduleType);

    AbstractArchive getModuleArchive() throws IOException;


    IDeployUnit getEmbeddedModuleDescriptor(String moduleName) throws IOException;

    AbstractArchive getSourceArchive() throws IOException;
}
