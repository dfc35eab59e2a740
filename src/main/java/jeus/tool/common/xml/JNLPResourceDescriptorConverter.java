package jeus.tool.common.xml;

import jeus.tool.manager.xml.WIOJNLPResourceDescriptorConverter;

/**
 * Converts the JNLP resource configuration (JNLPMain.xml) and its JNLPResourceDescriptor, in the
 * layout of WIOJNLPResourceDescriptorConverter, which does the work. There is one layout of this
 * document, so setWIO changes nothing.
 */
public class JNLPResourceDescriptorConverter extends WIOJNLPResourceDescriptorConverter {
}
