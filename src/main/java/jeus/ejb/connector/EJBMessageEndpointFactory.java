/*
 * Builds message endpoints for one message-driven bean. createEndpoint reuses a bean context from
 * the free queue, or makes a new one through the container and counts it. It then returns a proxy
 * of the listener interface and MessageEndpoint whose Endpoint handler owns that context until
 * release puts it back in the queue. Each delivery goes through container.beforeDelivery and
 * afterDelivery. Either the adapter opens the bracket itself with beforeDelivery and
 * afterDelivery, or the handler opens one around a single call. The adapter's XAResource is
 * wrapped as an InflowXAResource and handed to the container.
 */
package jeus.ejb.connector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.metadata.MessageDrivenBeanInfo;

/**
 * The MessageEndpointFactory a message-driven bean gives the resource adapter that delivers its
 * messages: each endpoint is a proxy of the bean's listener interface bound to a bean instance;
 * a delivery runs in the transaction the container begins for transacted methods (with the
 * adapter's XAResource enlisted), explicitly between beforeDelivery and afterDelivery or around
 * each call.
 */
public class EJBMessageEndpointFactory implements MessageEndpointFactory {
	private final MessageDrivenContainer container;
	private final MessageDrivenBeanInfo beanInfo;
	private final ActivationSpec activationSpec;
	private final String specClassName;
	/**
	 * Contexts of released endpoints, taken before any new instance is made.
	 */
	private final ConcurrentLinkedQueue<MessageDrivenContextImpl> free = new ConcurrentLinkedQueue<MessageDrivenContextImpl>();
	/**
	 * Counts instances ever created and is never decremented, e.g. 3 created and 1 released gives
	 * 3 here and 1 available.
	 */
	private final AtomicInteger instances = new AtomicInteger();

	public EJBMessageEndpointFactory(MessageDrivenContainer container, MessageDrivenBeanInfo beanInfo,
			ActivationSpec activationSpec, String specClassName) {
		this.container = container;
		this.beanInfo = beanInfo;
		this.activationSpec = activationSpec;
		this.specClassName = specClassName;
	}

	public MessageEndpoint createEndpoint(XAResource xaResource) throws UnavailableException {
		// poll does not wait; null means no instance is free.
		MessageDrivenContextImpl context = free.poll();
		if (context == null) {
			try {
				context = container.createEJBBean();
			} catch (Exception e) {
				// Creation failures surface as the UnavailableException the factory contract
				// declares, with the cause kept.
				UnavailableException ue = new UnavailableException("no instance of " + container.getEJBId());
				ue.initCause(e);
				throw ue;
			}
			// Counted only after creation succeeded.
			instances.incrementAndGet();
		}
		// Without an XAResource, the container gets null.
		InflowXAResource inflow = xaResource == null ? null : new InflowXAResource(xaResource);
		Class listener = beanInfo.getListenerInterface();
		// The proxy class is defined in the container's class loader, so the listener interface
		// must be visible there.
		return (MessageEndpoint) Proxy.newProxyInstance(container.getClassLoader(),
				new Class[] { listener, MessageEndpoint.class }, new Endpoint(context, inflow));
	}

	public MessageEndpoint createEndpoint(XAResource xaResource, long timeout) throws UnavailableException {
		// Creation never waits, so the timeout has no effect.
		return createEndpoint(xaResource);
	}

	public boolean isDeliveryTransacted(Method method) throws NoSuchMethodException {
		return container.isTransactedMethod(method);
	}

	/** The number of bean instances made for endpoints. */
	public int getInstanceSize() {
		return instances.get();
	}

	/** The number of instances not in use by an endpoint. */
	public int getAvailableInstanceSize() {
		return free.size();
	}

	/** What recovery needs to make the adapter's XAResource again: the adapter and the activation spec. */
	public Reference getXARecoveryReference() {
		Reference ref = new Reference(XAResource.class.getName());
		ref.add(new StringRefAddr("resource-adapter", beanInfo.getCorrespondResourceAdapter()));
		ref.add(new StringRefAddr("activation-spec", specClassName));
		// One address per activation config property, e.g. key "destination" becomes
		// "activation-config.destination".
		for (String key : beanInfo.getActivationConfigPropertyKeys())
			ref.add(new StringRefAddr("activation-config." + key, beanInfo.getActivationConfigPropertyValue(key)));
		return ref;
	}

	public ActivationSpec getActivationSpec() {
		return activationSpec;
	}

	private class Endpoint implements InvocationHandler {
		private final MessageDrivenContextImpl context;
		private final InflowXAResource xaResource;
		/**
		 * Non-null between beforeDelivery and afterDelivery; it marks an open delivery.
		 */
		private Method deliveryMethod;
		private Transaction inflowTx;
		private boolean deliveryFailed;
		private boolean released;

		Endpoint(MessageDrivenContextImpl context, InflowXAResource xaResource) {
			this.context = context;
			this.xaResource = xaResource;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Class declaring = method.getDeclaringClass();
			if (declaring == Object.class) {
				if (method.getName().equals("equals"))
					return Boolean.valueOf(proxy == args[0]);
				// Identity of this handler, one per proxy, consistent with reference equality.
				if (method.getName().equals("hashCode"))
					return Integer.valueOf(System.identityHashCode(this));
				return "MessageEndpoint[" + container.getEJBId() + "]";
			}
			// After release every call except the Object methods throws, including a second
			// release.
			if (released)
				throw new IllegalStateException("The endpoint has been released.");
			if (declaring == MessageEndpoint.class) {
				String name = method.getName();
				if (name.equals("beforeDelivery")) {
					if (deliveryMethod != null)
						throw new IllegalStateException("beforeDelivery was called twice.");
					deliveryMethod = (Method) args[0];
					// Each delivery starts unfailed; only calls made inside it can set the flag.
					deliveryFailed = false;
					// Kept so afterDelivery completes the same transaction the container began.
					inflowTx = container.beforeDelivery(xaResource, deliveryMethod);
				} else if (name.equals("afterDelivery")) {
					if (deliveryMethod == null)
						throw new IllegalStateException("afterDelivery without beforeDelivery.");
					// Cleared before the container call, so a new delivery can begin even if
					// afterDelivery throws.
					Method m = deliveryMethod;
					deliveryMethod = null;
					// Success is reported only if no call in the bracket threw.
					container.afterDelivery(xaResource, m, !deliveryFailed, inflowTx);
				} else if (name.equals("release")) {
					released = true;
					// Returns the context for the next createEndpoint; this proxy stays unusable.
					free.offer(context);
				}
				return null;
			}
			if (deliveryMethod != null) {
				boolean delivered = false;
				try {
					Object result = deliver(method, args);
					delivered = true;
					return result;
				} finally {
					// finally also sees Errors, so any throw from the bean marks the delivery
					// failed while the exception still propagates.
					if (!delivered)
						deliveryFailed = true;
				}
			}
			// no beforeDelivery: the container brackets this one call
			Transaction tx = container.beforeDelivery(xaResource, method);
			boolean ok = false;
			try {
				Object result = deliver(method, args);
				ok = true;
				return result;
			} finally {
				// Runs whether or not the call threw, passing ok false when it did.
				container.afterDelivery(xaResource, method, ok, tx);
			}
		}

		private Object deliver(Method method, Object[] args) throws Exception {
			// Matches the listener method by name and parameter types among the bean class's
			// public methods; getMethod throws NoSuchMethodException if none matches.
			Method beanMethod = container.getBeanClass().getMethod(method.getName(), method.getParameterTypes());
			// Runs the bean method on this endpoint's own context, through its interceptors.
			return container.invokeWithUserInterceptors(context, beanMethod, args);
		}
	}

	static ResourceException wrap(Exception e) {
		// The message is the text of the wrapped exception, and the original is kept as the cause.
		ResourceException re = new ResourceException(e.toString());
		re.initCause(e);
		return re;
	}
}
