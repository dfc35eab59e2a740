package jeus.tool.common.xml;

import jeus.tool.manager.xml.WIOEJBDescriptorConverter;

/**
 * Converts a JEUS EJB deployment descriptor (jeus-ejb-dd.xml) and its EJBModDescriptor, in the
 * layout of WIOEJBDescriptorConverter, which does the work. There is one layout of this
 * document, so setWIO changes nothing.
 */
public class EJBDescriptorConverter extends WIOEJBDescriptorConverter {
}
