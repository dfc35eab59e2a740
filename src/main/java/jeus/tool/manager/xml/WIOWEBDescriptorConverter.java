/*
 * Converts between a jeus-web-dd XML tree and a ContextDescriptor by handing the real work to
 * WIOWEBContainerConfigConverter. getUserObject reads a parsed tree into a descriptor, and
 * constructXMLTree builds a new jeus-web-dd root that the container converter fills from a
 * descriptor. The code 1002 serves both as this converter's type and as the key for looking up its
 * DTD identifiers.
 */
package jeus.tool.manager.xml;

import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.WIOParameters;

public class WIOWEBDescriptorConverter extends XMLConverter implements WEBMainConstants {
    public static final String SYSTEM_ID = "jeus-web-dd.dtd";
    public static final String PUBLIC_ID = "-//Tmax Soft., Inc.//DTD Jeus Web Deployment Info.//EN";
    public static final String JEUS_WEB_DD = "jeus-web-dd";

    public int getType() {
        return 1002;
    }

    public String getSystemID() {
        return WIOParameters.getSystemID(1002);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(1002);
    }

    public Object getUserObject(XMLTree jeusWebTree) throws XMLConverterException {
        if (!jeusWebTree.getName().equals(JEUS_WEB_DD))
            return null;

        // Only the first context element is read, and any further context elements are ignored.
        XMLTree contextTree = jeusWebTree.getFirstElement("context");

        if (contextTree == null)
            throw new XMLConverterException("Context must be set for jeus-web.xml");

        WIOWEBContainerConfigConverter wccConverter = new WIOWEBContainerConfigConverter();
        return wccConverter.getContextDescriptor(contextTree);
    }

    public XMLTree constructXMLTree(Object object) {
        XMLTree jeusWebTree = new XMLTree(JEUS_WEB_DD);
        // Any object that is not a ContextDescriptor fails this cast with ClassCastException; a
        // null descriptor yields null rather than an empty root.
        ContextDescriptor contextDesc = (ContextDescriptor) object;
        if (contextDesc == null)
            return null;

        WIOWEBContainerConfigConverter wccConverter = new WIOWEBContainerConfigConverter();
        wccConverter.constructContext(jeusWebTree, contextDesc);

        return jeusWebTree;
    }
}
