/*
 * Connects Weld's EJB hooks to deployed container modules. resolveEjb finds the session container
 * for a descriptor by matching its module id against the deployer list given at construction, asks
 * that container for a new business object, and wraps it for Weld. registerInterceptors turns
 * Weld's interceptor bindings for a bean into the container's InterceptorInfo records, one per
 * interceptor class. It attaches each bound callback, around-invoke and around-timeout method,
 * then stores the result on the bean's BeanInfo. Both paths cast Weld's descriptor to
 * EjbDescriptorImpl, so descriptors must be that class, or for interceptors a Weld wrapper around
 * it.
 */
package jeus.cdi.weld.services;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.enterprise.inject.spi.InterceptionType;
import javax.enterprise.inject.spi.Interceptor;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;

import jeus.cdi.weld.ejb.EjbDescriptorImpl;
import jeus.cdi.weld.ejb.SessionObjectReferenceImpl;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.InterceptorInfo;

import org.jboss.weld.ejb.InternalEjbDescriptor;
import org.jboss.weld.ejb.api.SessionObjectReference;
import org.jboss.weld.ejb.spi.EjbDescriptor;
import org.jboss.weld.ejb.spi.EjbServices;
import org.jboss.weld.ejb.spi.InterceptorBindings;

public class EjbServicesImpl implements EjbServices{
    /**
     * Held by reference as passed in and searched on every resolveEjb call.
     */
    List<EJBModuleDeployer> ejbModuleDeployers = null;

    public EjbServicesImpl(List<EJBModuleDeployer> ejbModules) {
        this.ejbModuleDeployers = ejbModules;
    }

    public SessionObjectReference resolveEjb(EjbDescriptor<?> ejbDescriptor) {
        try {
            // Look up the deployed EJB container and create a business object from it
            SessionContainer beanContainer = findEJBContainer(ejbDescriptor);

            // Each call creates a new business object, so Weld gets a distinct reference per
            // resolution.
            BusinessObjectHandler handler = (BusinessObjectHandler)beanContainer.createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);
            return new SessionObjectReferenceImpl(beanContainer, handler);

        } catch (Exception e1) {
            throw new IllegalStateException("Error resolving session object reference for ejb name "
                        + ejbDescriptor.getBeanClass() + " and jndi name ", e1);
        }
    }

    private SessionContainer findEJBContainer(EjbDescriptor<?> ejbDescriptor) {
        EjbDescriptorImpl jeusEJBDesImpl = (EjbDescriptorImpl) ejbDescriptor;
        // The module id from BeanInfo is compared with each deployer's unique module name.
        String moduleId = jeusEJBDesImpl.getBeanInfo().getModuleId();
        EJBModuleDeployer targetEJBModule = null;
        // The loop does not stop at a match, so if two deployers share the name, the last one
        // wins.
        for (EJBModuleDeployer ejbModule : ejbModuleDeployers) {
            if (ejbModule.getUniqueModuleName().equals(moduleId)) {
                targetEJBModule = ejbModule;
            }
        }

        if (targetEJBModule != null) {
            return (SessionContainer) targetEJBModule.getContainer(ejbDescriptor.getEjbName());
        } else {
            // With no matching module, null comes back; the createObject call in resolveEjb then
            // throws, and the error ends in its IllegalStateException.
            return null;
        }

    }

    public void registerInterceptors(EjbDescriptor<?> ejbDesc, InterceptorBindings interceptorBindings) {
        // Weld may pass its internal wrapper; unwrapping it gives the EjbDescriptorImpl that the
        // cast below needs.
        if (ejbDesc instanceof InternalEjbDescriptor) {
            ejbDesc = ((InternalEjbDescriptor) ejbDesc).delegate();
        }

        BeanInfo jeusBeanInfo = ((EjbDescriptorImpl)ejbDesc).getBeanInfo();
        // Keyed by interceptor class name in insertion order. Two bindings of the same class share
        // one InterceptorInfo, and the container sees interceptors in Weld's order.
        LinkedHashMap<String, InterceptorInfo> interceptorInfoMap = new LinkedHashMap<String, InterceptorInfo>();
        for (Interceptor<?> next : interceptorBindings.getAllInterceptors()) { //order needs to be maintained
            String interceptorName = next.getBeanClass().getName();
            if (interceptorInfoMap.get(interceptorName) == null) {
                InterceptorInfo interceptorInfo = makeEjbInterceptor(next);
                interceptorInfoMap.put(interceptorName, interceptorInfo);
            }
        }


        // Lifecycle callbacks are registered once for the whole bean; any null list is skipped by
        // the helper.
        addMethodToInterceptorInfo(InterceptionType.POST_CONSTRUCT, interceptorBindings.getLifecycleInterceptors(InterceptionType.POST_CONSTRUCT), interceptorInfoMap);
        addMethodToInterceptorInfo(InterceptionType.PRE_DESTROY, interceptorBindings.getLifecycleInterceptors(InterceptionType.PRE_DESTROY), interceptorInfoMap);
        addMethodToInterceptorInfo(InterceptionType.PRE_PASSIVATE, interceptorBindings.getLifecycleInterceptors(InterceptionType.PRE_PASSIVATE), interceptorInfoMap);
        addMethodToInterceptorInfo(InterceptionType.POST_ACTIVATE, interceptorBindings.getLifecycleInterceptors(InterceptionType.POST_ACTIVATE), interceptorInfoMap);

        Class ejbBeanClass = jeusBeanInfo.getBeanClass();
        // getMethods also covers inherited public methods. An interceptor bound to several methods
        // has its around-invoke or around-timeout method added once per such method, e.g. three
        // bound methods mean three calls with the same Method.
        for (Method m : ejbBeanClass.getMethods()) { //public methods of the bean class
            addMethodToInterceptorInfo(InterceptionType.AROUND_INVOKE, interceptorBindings.getMethodInterceptors(InterceptionType.AROUND_INVOKE, m), interceptorInfoMap);
            addMethodToInterceptorInfo(InterceptionType.AROUND_TIMEOUT, interceptorBindings.getMethodInterceptors(InterceptionType.AROUND_TIMEOUT, m), interceptorInfoMap);
        }

        // The map's values are copied in order into a new binding record, which is then set on the
        // bean's BeanInfo.
        InterceptorBindingInfo interceptorBindingInfo = new InterceptorBindingInfo();
        for (InterceptorInfo ii : interceptorInfoMap.values()) {
            interceptorBindingInfo.getInterceptorList().add(ii);
        }
        jeusBeanInfo.setCDIIntercetorBindings(interceptorBindingInfo);
    }

    private void addMethodToInterceptorInfo(InterceptionType interceptionType, List<Interceptor<?>> lifecycleList, LinkedHashMap<String, InterceptorInfo> interceptorInfoMap) {
       if (lifecycleList == null)   //there can be no lifecycle interceptors for a methods, etc..
            return;
       for (Interceptor<?> next : lifecycleList) {
            final String interceptorName = next.getBeanClass().getName();
            InterceptorInfo interceptorInfo = interceptorInfoMap.get(interceptorName);
            // An interceptor not seen in getAllInterceptors is still registered here and goes to
            // the end of the order.
            if (interceptorInfo == null) {
                interceptorInfo = makeEjbInterceptor(next);
                interceptorInfoMap.put(interceptorName, interceptorInfo);
            }
            // The method is found by the annotation for this interception type, e.g.
            // AROUND_TIMEOUT looks for @AroundTimeout; if none is found, IllegalStateException
            // propagates.
            Method method = getInterceptorMethod(next.getBeanClass(), getInterceptorAnnotationType(interceptionType));
            switch (interceptionType) {
                case POST_CONSTRUCT:    // lifecycle callback methods
                    interceptorInfo.addCallbackMethod(CallbackType.POST_CONSTRUCT, method);
                    break;
                case PRE_DESTROY:
                    interceptorInfo.addCallbackMethod(CallbackType.PRE_DESTROY, method);
                    break;
                case PRE_PASSIVATE:
                    interceptorInfo.addCallbackMethod(CallbackType.PRE_PASSIVATE, method);
                    break;
                case POST_ACTIVATE:
                    interceptorInfo.addCallbackMethod(CallbackType.POST_ACTIVATE, method);
                    break;
                case AROUND_INVOKE:     // business interceptor methods
                    interceptorInfo.addAroundInvokeMethod(method);
                    break;
                case AROUND_TIMEOUT:     // timer interceptor
                    interceptorInfo.addAroundTimeoutMethod(method);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid lifecycle interception type " + interceptionType);
            }
        }
    }

    private Class getInterceptorAnnotationType(InterceptionType interceptionType) { //each interception is associated with an annotation
        switch (interceptionType) {
            case POST_CONSTRUCT:
                return PostConstruct.class;
            case PRE_DESTROY:
                return PreDestroy.class;
            case PRE_PASSIVATE:
                return PrePassivate.class;
            case POST_ACTIVATE:
                return PostActivate.class;
            case AROUND_INVOKE:
                return AroundInvoke.class;
            case AROUND_TIMEOUT:
                return AroundTimeout.class;
            default:
                throw new IllegalArgumentException("Invalid interception type " + interceptionType);
        }
    }

    /**
     * Methods declared on the class are searched first, then those of each superclass in turn, and
     * getDeclaredMethods has no guaranteed order. If several methods carry the annotation, which one
     * is picked is not fixed.
     */
    private Method getInterceptorMethod(Class interceptorClass, Class annotation) { //returns the first declared method with the annotation
        // Walks up the hierarchy through Object and stops when getSuperclass returns null. Private
        // and protected methods count, because getDeclaredMethods returns them.
        for (Class c = interceptorClass; c != null; c = c.getSuperclass()) {
            for (Method next : c.getDeclaredMethods()) {
                if (next.getAnnotation(annotation) != null)
                    return next;
            }
        }
        throw new IllegalStateException("Interceptor Class " + interceptorClass + " has no method annotated with " + annotation);
    }

    /**
     * Makes an InterceptorInfo for the given CDI interceptor and marks it as a CDI interceptor.
     */
    private InterceptorInfo makeEjbInterceptor(Interceptor interceptor) {
        InterceptorInfo ejbInt = new InterceptorInfo(interceptor.getBeanClass());
        ejbInt.setCDIInterceptor(true);
        return ejbInt;
    }

    /**
     * Nothing is released here; the deployer list stays referenced.
     */
    public void cleanup() {

    }
}
