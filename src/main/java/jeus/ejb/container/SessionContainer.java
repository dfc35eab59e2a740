/*
 * Covers the instance lifecycle shared by the session containers: newInstance builds a bean from
 * beanClass and gives it its context, callEjbCreate finds the ejb-prefixed method for a create
 * name by reflection and invokes it, and callEjbRemove runs ejbRemove. Each of these sets the
 * context status for the bean callback and resets it to STATUS_NONE in a finally block, so the
 * status is none again whether the callback returned or threw.
 */
package jeus.ejb.container;

import java.lang.reflect.Method;
import java.util.Map;

import javax.ejb.SessionBean;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.SessionContextImpl;
import jeus.xml.binding.ejbHelper.SessionBeanPair;

/**
 * The common part of the session bean containers: making an instance (setSessionContext and
 * ejbCreate) and removing one (ejbRemove).
 */
public abstract class SessionContainer extends Container {
    protected SessionContainer(SessionBeanPair beanPair, Map transactionInfo, ClassLoader loader,
            String securityDomain) throws ContainerException {
        super(beanPair, transactionInfo, loader, securityDomain);
        isBeanManagedTx = !beanPair.isContainerManagedTx();
    }

    public boolean isSession() {
        return true;
    }

    /** A new instance with its context set; for stateless beans, created with ejbCreate(). */
    protected SessionContextImpl newInstance() throws ContainerException {
        SessionContextImpl ctx = new SessionContextImpl(this);
        try {
            ctx.ejbBean = (SessionBean) beanClass.newInstance();
            // The status is set before setSessionContext so the context can tell which callback it
            // is in; the finally resets it even when instantiation fails.
            ctx.status = EJBContextImpl.STATUS_SET_CONTEXT;
            ((SessionBean) ctx.ejbBean).setSessionContext(ctx);
        } catch (Throwable t) {
            throw new ContainerException(3206, t);
        } finally {
            ctx.status = EJBContextImpl.STATUS_NONE;
        }
        // Counted only after setSessionContext returned, since any failure throws before reaching
        // this line.
        createCountStat.increase();
        return ctx;
    }

    /** Calls the ejbCreate method matching create on the instance. */
    protected void callEjbCreate(SessionContextImpl ctx, String createName, Class[] types, Object[] args)
            throws Exception {
        // Derives the bean method from the create name: create becomes ejbCreate and
        // createWithName becomes ejbCreateWithName; createName must not be empty.
        String name = "ejb" + Character.toUpperCase(createName.charAt(0)) + createName.substring(1);
        Method m = beanClass.getMethod(name, types);
        ctx.status = EJBContextImpl.STATUS_CRE_REM;
        try {
            m.invoke(ctx.ejbBean, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getTargetException();
            // Unwraps the reflection wrapper so callers see the bean's own exception; an Error or
            // other non-Exception throwable is wrapped in a plain Exception.
            throw t instanceof Exception ? (Exception) t : new Exception(t);
        } finally {
            ctx.status = EJBContextImpl.STATUS_NONE;
        }
    }

    protected void callEjbRemove(EJBContextImpl ctx) {
        ctx.status = EJBContextImpl.STATUS_CRE_REM;
        try {
            ((SessionBean) ctx.ejbBean).ejbRemove();
        } catch (Throwable t) {
            // A failing ejbRemove is only logged, and the removal is still counted below.
            logger.log(java.util.logging.Level.FINE, "ejbRemove of " + getEJBId() + " failed", t);
        } finally {
            ctx.status = EJBContextImpl.STATUS_NONE;
        }
        removeCountStat.increase();
    }
}
