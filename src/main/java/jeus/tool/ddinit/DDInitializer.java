/*
 * Declares what a deployment-descriptor generator for a module provides: checking whether the
 * server-specific descriptors already exist, building them, writing both descriptor arrays, and
 * setting the archive to read from.
 */
package jeus.tool.ddinit;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;

import org.xml.sax.SAXException;

/**
 * This interface specifies methods to create deployment descriptors
 * of a module.
 */
public interface DDInitializer {
    boolean doesAllJEUSDDExist() throws IOException, JAXBException;

    Object[] initJeusDescriptor() throws IOException, JAXBException;

    public void writeDescriptor(Object[] destinationJ2eeDescriptor, Object[] destinationJeusDescriptor)
    throws JAXBException, IOException, SAXException;

    public void setSourceArchive(AbstractArchive sourceArchive);
}
