package jeus.descriptor.jms;

/**
 * All XXXDescriptor classes should implement this interface.
 */

public interface JMSDescriptorClass {
}
