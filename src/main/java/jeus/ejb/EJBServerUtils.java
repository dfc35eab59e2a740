package jeus.ejb;

import java.util.Iterator;

import javax.transaction.UserTransaction;

import jeus.ejb.baseimpl.EJBUserTransactionImpl;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.BusinessInterface;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.ExecutionContext;

/**
 * Helpers of the EJB engine: the EJB context of the calling thread, the EJB user transaction and
 * the JNDI names of the views of beans.
 */
public final class EJBServerUtils {
	public static final Object[] null_objects = new Object[0];

	/** The key under which a container puts the context of the running bean instance. */
	public static final String EJB_CONTEXT = "jeus.ejb.context";

	private EJBServerUtils() {
	}

	/** The context of the bean instance the thread runs in, or null outside any bean. */
	public static Object getCurrentEJBContext() {
		return ExecutionContext.getFromContextStacks(EJB_CONTEXT);
	}

	public static UserTransaction getEJBUserTransaction() {
		return EJBUserTransactionImpl.getInstance();
	}

	/** The JNDI name of the remote view of a bean: its remote business interface or remote home. */
	public static String getRemoteViewJndiName(BeanInfo beanInfo) {
		if (beanInfo instanceof SessionBeanInfo) {
			SessionBeanInfo s = (SessionBeanInfo) beanInfo;
			if (!s.getRemoteBusinessInterfaces().isEmpty() && !s.hasRemoteEjbHome())
				return s.getRemoteBusinessJndiName(s.getRemoteBusinessInterfaces().iterator().next().getAsClassInstance());
		}
		return beanInfo.getRemoteEjbHomeJndiName();
	}

	/** The JNDI name of the local view of a bean: its local business interface, no-interface view or local home. */
	public static String getLocalViewJndiName(BeanInfo beanInfo) {
		if (beanInfo instanceof SessionBeanInfo) {
			SessionBeanInfo s = (SessionBeanInfo) beanInfo;
			if (!s.hasLocalEjbHome()) {
				if (!s.getLocalBusinessInterfaces().isEmpty())
					return s.getLocalBusinessJndiName(s.getLocalBusinessInterfaces().iterator().next().getAsClassInstance());
				if (s.isLocalBean())
					return s.getLocalBusinessJndiName(s.getBeanClass());
			}
		}
		return beanInfo.getLocalEjbHomeJndiName();
	}

	/**
	 * The JNDI name of a session bean view by bean name and/or interface, among the modules of the
	 * default engine; null when none or several match.
	 */
	public static String findEJBJndiName(String beanName, Class beanInterface) {
		EJBEngine engine = EJBEngine.getDefaultEngine();
		if (engine == null)
			return null;
		String found = null;
		for (Iterator i = engine.getAllModules().iterator(); i.hasNext();) {
			Object module = i.next();
			if (!(module instanceof EJB3Module) || ((EJB3Module) module).getModuleInfo() == null)
				continue;
			for (BeanInfo bean : ((EJB3Module) module).getModuleInfo().getBeanList()) {
				if (beanName != null && !beanName.equals(bean.getBeanName()))
					continue;
				String name = jndiNameOf(bean, beanInterface);
				if (name != null) {
					if (found != null && !found.equals(name))
						return null;
					found = name;
				}
			}
		}
		return found;
	}

	private static String jndiNameOf(BeanInfo bean, Class intf) {
		if (!(bean instanceof SessionBeanInfo))
			return intf == null ? bean.getExportName() : null;
		SessionBeanInfo s = (SessionBeanInfo) bean;
		if (intf == null)
			return s.hasRemoteView() ? getRemoteViewJndiName(s) : getLocalViewJndiName(s);
		for (BusinessInterface b : s.getRemoteBusinessInterfaces()) {
			if (b.getAsClassInstance().getName().equals(intf.getName()))
				return s.getRemoteBusinessJndiName(b.getAsClassInstance());
		}
		for (BusinessInterface b : s.getLocalBusinessInterfaces()) {
			if (b.getAsClassInstance().getName().equals(intf.getName()))
				return s.getLocalBusinessJndiName(b.getAsClassInstance());
		}
		if (s.isLocalBean() && s.getBeanClassFullName().equals(intf.getName()))
			return s.getLocalBusinessJndiName(s.getBeanClass());
		if (intf.getName().equals(s.getEJBHomeClassName()))
			return s.getRemoteEjbHomeJndiName();
		if (intf.getName().equals(s.getEJBLocalHomeClassName()))
			return s.getLocalEjbHomeJndiName();
		return null;
	}
}
