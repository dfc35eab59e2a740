/*
 * Shares destination-kind and storage-kind integer codes and supplies a built JMSDescriptor.
 */
package jeus.descriptor.jms;

public interface JMSDescriptorConverter {
    public final int Queue = 1;
    public final int Topic = 2;

    public final int DB = 1;
    public final int FILE = 2;

    public JMSDescriptor getJMSDescriptor();
}
