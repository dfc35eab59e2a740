/*
 * Converts between an application client descriptor object and an XML tree rooted at
 * "application-client", in both directions. constructXMLTree casts its argument and adds the icon,
 * display name, description, environment entries, EJB references, resource references, resource
 * environment references and callback handler. getUserObject reads the same elements back by name
 * into a new descriptor. The type id, system ID and public ID all come from the same number, so
 * they stay consistent with each other.
 */
package jeus.tool.common.xml;

import jeus.descriptor.tool.ApplicationClientDescriptor;
import jeus.tool.manager.WIOParameters;

public class ApplicationClientDescriptorConverter extends XMLConverter {
    public static final String APPLICATION_CLIENT = "application-client";
    public static final String DISPLAY_NAME = "display-name";
    public static final String DESCRIPTION = "description";
    public static final String CALLBACK_HANDLER = "callback-handler";

    // descriptor type id of application-client.xml
    public int getType() {
        return 1102;
    }

    /**
     * Uses the same id that getType returns, so the DOCTYPE system identifier matches this
     * converter's type.
     */
    public String getSystemID() {
        return WIOParameters.getSystemID(1102);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(1102);
    }

    public XMLTree constructXMLTree(Object object) {
        XMLTree appClientTree = new XMLTree(APPLICATION_CLIENT);
        // A non-ApplicationClientDescriptor argument fails here with a ClassCastException before
        // any child is added.
        ApplicationClientDescriptor descriptor = (ApplicationClientDescriptor) object;

        // The calls run in this sequence. Keep it if the element order in the written document
        // matters.
        CommonXMLConverter.constructIconTree(appClientTree, descriptor.getIconInfo());

        XMLUtil.constructSubtree(appClientTree, DISPLAY_NAME, descriptor.getDisplayName());
        XMLUtil.constructSubtree(appClientTree, DESCRIPTION, descriptor.getDescription());

        CommonXMLConverter.constructEnvironTree(appClientTree, descriptor.getEnvironEntries());
        CommonXMLConverter.constructEJBReferenceTree(appClientTree, descriptor.getEJBReferences());
        CommonXMLConverter.constructResourceRefTree(appClientTree, descriptor.getResourceReferences());
        CommonXMLConverter.constructResourceEnvironRefTree(appClientTree, descriptor.getResourceEnvrionReferences());

        XMLUtil.constructSubtree(appClientTree, CALLBACK_HANDLER, descriptor.getCallbackHandler());
        return appClientTree;
    }

    public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
        // Only a root named exactly "application-client" is converted. Any other root yields null
        // instead of an exception.
        if (xmlTree.getName().equals(APPLICATION_CLIENT)) {
            ApplicationClientDescriptor descriptor = new ApplicationClientDescriptor();

            descriptor.setDescription(XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION));
            descriptor.setDisplayName(XMLUtil.getSubtreeValue(xmlTree, DISPLAY_NAME));
            descriptor.setIconInfo(CommonXMLConverter.getIconInfo(xmlTree));

            descriptor.setEnvironEntries(CommonXMLConverter.getEnvironEntries(xmlTree));
            descriptor.setEJBReferences(CommonXMLConverter.getEJBReferences(xmlTree));
            descriptor.setResourceReferences(CommonXMLConverter.getResourceReferences(xmlTree));
            descriptor.setResourceEnvironReferences(CommonXMLConverter.getResourceEnvironReferences(xmlTree));
            // The callback handler is read like the other simple values, as the text of a named
            // child element.
            descriptor.setCallbackHandler(XMLUtil.getSubtreeValue(xmlTree, CALLBACK_HANDLER));
            return descriptor;
        }
        return null;
    }
}
