package jeus.ejb.container3.wrapper;

/**
 * The XA topic connection factory a message-driven bean container reads its messages through: the
 * JMS wrapper of the vendor's factory, whose sessions take part in the delivery's transaction.
 */
public class XATopicConnectionFactoryWrapper extends jeus.jms.wrapper.XATopicConnectionFactoryWrapper {
	public XATopicConnectionFactoryWrapper(Object factory, String exportName, boolean isLocalTransaction,
			int resourceType, String vendor) {
		super(factory, exportName, isLocalTransaction, resourceType, vendor);
	}
}
