/*
 * Builds, caches and runs the user interceptor chains of one bean, and acts as one step of the
 * system Invocation. The constructor gathers interceptor infos from the default, class, method and
 * CDI bindings into interceptorInfos, whose order sets the slots filled by
 * createInterceptorInstances. Business and timeout calls get per-method AroundInvoke or
 * AroundTimeout chains that are built lazily from the binding rules and cached in concurrent maps;
 * methods without a method-level binding share one common chain. Lifecycle callbacks get one chain
 * per CallbackType, run through CallbackInvocationContextImpl while the bean status is switched
 * for the call. An empty chain sends the call straight to the next system step or the bean method.
 */
package jeus.ejb.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.interceptor.InvocationContext;

import jeus.ejb.BeanState;
import jeus.ejb.EJBLoggers;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container3.BaseBeanContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class UserInterceptorManager implements Interceptor {

    private static JeusLogger logger = EJBLoggers.logger;

    private BaseBeanContainer container;

    private BeanInfo beanInfo;

    /**
     * Callback chains by type, filled lazily by invokeCallback and kept for the life of this
     * manager.
     */
    private ConcurrentMap<CallbackType, InvocationChain> callbackChainMap = new ConcurrentHashMap<CallbackType, InvocationChain>();
    /**
     * AroundInvoke chains keyed by business method; a concurrent map, because chains may be looked
     * up and added by calls running at the same time.
     */
    private ConcurrentMap<Method, InvocationChain> aroundInvokeChainMap = new ConcurrentHashMap<Method, InvocationChain>();
    /**
     * Flattened in collection order: default (unless skipped), class, then every method binding,
     * then CDI. A position here is the slot of the matching instance from
     * createInterceptorInstances. Stays null when nothing was collected.
     */
    protected InterceptorInfo[] interceptorInfos;
    /**
     * Maps each info to its position; because put overwrites, an info collected twice keeps its
     * last position.
     */
    protected Map<InterceptorInfo, Integer> interceptorIndexMap;
    /**
     * Default plus class interceptors, used for methods without their own binding; assigned only
     * when at least one interceptor was collected, else null.
     */
    protected List<InterceptorInfo> classLevelInterceptorList;
    /**
     * Chain shared by every method that has no method-level binding; set the first time such a
     * method is resolved.
     */
    protected InvocationChain commonAroundInvokeChain;

    private ConcurrentMap<Method, InvocationChain> aroundTimeoutChainMap = new ConcurrentHashMap<Method, InvocationChain>();
    /**
     * AroundTimeout counterpart of commonAroundInvokeChain, shared by timeout methods that have no
     * method-level binding.
     */
    protected InvocationChain commonAroundTimeoutChain;

    /**
     * Bean info is read from the container once, and all interceptor infos are gathered right
     * away.
     */
    public UserInterceptorManager(BaseBeanContainer container) {
        this.container = container;
        beanInfo = container.getBeanInfo();
        initInterceptors();
    }


    // UserInterceptorManager extracts all different interceptor infos
    // into interceptorInfos, so that creating interceptor instance
    // and calling a callback is easy.
    private void initInterceptors() {
        // Two lists are built together: interceptors feeds interceptorInfos, and classLevelList
        // only gets the entries that apply to the whole class.
        LinkedList<InterceptorInfo> interceptors = new LinkedList<InterceptorInfo>();
        List<InterceptorInfo> classLevelList = new LinkedList<InterceptorInfo>();

        InterceptorBindingInfo defaultBinding = beanInfo.getModuleInfo().getDefaultInterceptorBinding();
        InterceptorBindingInfo classBinding = beanInfo.getClassInterceptorBinding();

        // default / class level
        boolean excludeDefaultInterceptors =
                classBinding == null ? false : classBinding.isExcludeDefaultInterceptors();
        // A missing class binding counts as neither excluding defaults nor full order.
        boolean isFullOrder = classBinding == null ? false : classBinding.isFullOrder();

        // Defaults are skipped when the class excludes them or when the class binding is full
        // order; otherwise they come first in both lists.
        if (!excludeDefaultInterceptors && !isFullOrder &&
                defaultBinding != null) {
            for (InterceptorInfo itc : defaultBinding.getInterceptorList()) {
                interceptors.add(itc);
                classLevelList.add(itc);
            }
        }

        if (classBinding != null) {
            for (InterceptorInfo itc : classBinding.getInterceptorList()) {
                interceptors.add(itc);
                classLevelList.add(itc);
            }
        }

        // method-level
        Map<Method, InterceptorBindingInfo> methodBindings =
                beanInfo.getMethodInterceptorBindingMap();
        // Method-level interceptors go only into the instance list, since they apply just to their
        // own methods.
        if (methodBindings != null) {
            for (InterceptorBindingInfo binding : methodBindings.values()) {
                for (InterceptorInfo itc : binding.getInterceptorList())
                    interceptors.add(itc);
            }
        }

        // collect CDI interceptors bound to the bean.
        InterceptorBindingInfo cdiInterceptors = beanInfo.getCDIIntercetorBindings();
        if (cdiInterceptors != null) {
            for (InterceptorInfo itc : cdiInterceptors.getInterceptorList()) {
                interceptors.add(itc);
            }
        }

        // With nothing collected, interceptorInfos, interceptorIndexMap and
        // classLevelInterceptorList all stay null.
        if (interceptors.size() > 0) {
            interceptorInfos = new InterceptorInfo[interceptors.size()];
            interceptorIndexMap = new HashMap<InterceptorInfo, Integer>();

            int index = 0;
            // Example: default [A], class [B], method [C] gives interceptorInfos [A, B, C], index
            // map A→0, B→1, C→2, and class-level list [A, B].
            for (InterceptorInfo interceptorInfo : interceptors) {
                interceptorInfos[index] = interceptorInfo;
                interceptorIndexMap.put(interceptorInfo, index++);
            }
            classLevelInterceptorList = classLevelList;
        }
    }

    public String getName() {
        return "User Interceptor Handler";
    }

    /**
     * Only business methods return a result. Callback and timeout types return null after their
     * chain, and any other type, such as ONMESSAGE_METHOD or EJBOBJECT_METHOD, returns null
     * without calling the next step.
     */
    public Object invoke(Invocation invocation) throws Exception {
        EJBContextImpl beanContext = invocation.getEJBContext();

        switch (invocation.getType()) {
            case BUSINESS_METHOD:
                return invokeBusinessMethod(invocation, beanContext);
            case POSTCONSTRUCT_METHOD:
                invokeCallback(CallbackType.POST_CONSTRUCT, beanContext);
                return null;
            case PREDESTROY_METHOD:
                invokeCallback(CallbackType.PRE_DESTROY, beanContext);
                return null;
            case TIMEOUT_METHOD:
                invokeTimeoutMethod(invocation, beanContext);
                return null;
            default:
                return null;
        }
    }

    /**
     * A null context means the chain is empty, so the call goes straight to the next system step
     * with its parameters as they are.
     */
    private Object invokeBusinessMethod(Invocation invocation, EJBContextImpl beanContext) throws Exception {
        Method method = invocation.getMethod();
        Object[] params = invocation.getParameters();

        InvocationContextImpl invContext = getAroundInvokeInvocationContext(invocation, beanContext, method, params);

        if (invContext != null) {
            // There are interceptors.
            return invContext.proceed();
        }

        return invocation.invokeNext();
    }
    
    /**
     * Same flow as business methods, but the timeout method's result is thrown away.
     */
    private void invokeTimeoutMethod(Invocation invocation, EJBContextImpl beanContext) throws Exception {
        Method method = invocation.getMethod();
        Object[] params = invocation.getParameters();
        
        InvocationContextImpl invContext = getAroundTimeoutInvocationContext(invocation, beanContext, method, params);
        
        if (invContext != null) {
            // There are interceptors.
            invContext.proceed();
        } else {
        	invocation.invokeNext();
        }
    }

    /**
     * Entry point without a system Invocation: the context gets a null invocation, so after the
     * last interceptor it calls the bean method itself. With no interceptors, the method is called
     * here with the same exception unwrapping as InvocationContextImpl.proceed.
     */
    public Object invoke(EJBContextImpl beanContext, Method method, Object[] params) throws Exception {
        InvocationContext invContext = getAroundInvokeInvocationContext(null, beanContext, method, params);
        if (invContext != null) {
            return invContext.proceed();
        }

        try {
            if (logger.isLoggable(JeusMessage_EJB12._9065_LEVEL)) {
                logger.log(JeusMessage_EJB12._9065_LEVEL, JeusMessage_EJB12._9065, method.toString());
            }

            return method.invoke(beanContext.getBean(), params);
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getTargetException();

            if (t instanceof Exception)
                throw (Exception) t;

            if (t instanceof Error)
                throw (Error) t;

            t.printStackTrace();
            throw new RuntimeException(t);
        }
    }

    /**
     * An empty chain returns at once, with no status change and no log. Otherwise the bean status
     * is set to the matching phase for the run and restored in finally, even on failure. Any
     * Throwable from the chain, Errors included, is wrapped in a CallbackException.
     */
    public void invokeCallback(CallbackType type, EJBContextImpl ejbContext) throws CallbackException {
        InvocationChain chain = callbackChainMap.get(type);
        if (chain == null) {
            chain = getCallbackInvocationChain(type);
            // If another thread stored a chain first, this call still uses the one it just built,
            // which comes from the same rules.
            callbackChainMap.putIfAbsent(type, chain);
        }

        if (chain.size() == 0)
            return;

        BeanState old = ejbContext.getStatus(), state = null;

        switch (type) {
            case POST_CONSTRUCT:
                state = BeanState.POST_CONSTRUCT;
                break;
            case PRE_DESTROY:
                state = BeanState.PRE_DESTROY;
                // For PRE_DESTROY, the module deployer's destroyManagedBean runs before any
                // interceptor callback does.
                container.getModuleDeployer().destroyManagedBean();
                break;
            case POST_ACTIVATE:
                state = BeanState.POST_ACTIVATE;
                break;
            case PRE_PASSIVATE:
                state = BeanState.PRE_PASSIVATE;
                break;
            // Any other type leaves state null and trips the assertion when assertions are
            // enabled.
            default:
                assert false;
        }

        ejbContext.setStatus(state);

        try {
            CallbackInvocationContextImpl invocation = new CallbackInvocationContextImpl(ejbContext, chain);
            invocation.proceed();
        } catch (Throwable ex) {
            throw new CallbackException("An exception occurred during the callback.", ex);
        } finally {
            ejbContext.setStatus(old);
        }

        if (logger.isLoggable(JeusMessage_EJB12._9066_LEVEL))
            logger.log(JeusMessage_EJB12._9066_LEVEL, JeusMessage_EJB12._9066, new Object[]{type.name(), ejbContext});
    }

    /**
     * Returns null for an empty chain, so the caller skips building a context.
     */
    private InvocationContextImpl getAroundInvokeInvocationContext(Invocation invocation,
                                                                   EJBContextImpl beanContext, Method method, Object[] params) {
        InvocationChain chain = aroundInvokeChainMap.get(method);
        if (chain == null) {
            chain = getAroundInvokeChain(method);
            aroundInvokeChainMap.putIfAbsent(method, chain);
        }

        if (chain.size() == 0) return null;

        return new InvocationContextImpl(chain, invocation, beanContext, method, params);
    }
    
    private InvocationContextImpl getAroundTimeoutInvocationContext(Invocation invocation,
            EJBContextImpl beanContext, Method method, Object[] params) {
        InvocationChain chain = aroundTimeoutChainMap.get(method);
        if (chain == null) {
            chain = getAroundTimeoutChain(method);
            // Uses put rather than putIfAbsent, so a chain built at the same time by another
            // thread may be replaced by this one.
            aroundTimeoutChainMap.put(method, chain);
        }
        
        if (chain.size() == 0) return null;
        
        return new InvocationContextImpl(chain, invocation, beanContext, method, params);
    }
    
    /**
     * Resolves the AroundInvoke chain for one method. With no method binding, the class-level list
     * is used and the result is cached as the common chain. A full-order method binding uses only
     * its own list. Otherwise the binding's exclusions pick which class-level entries come first,
     * then the method's own interceptors follow. CDI interceptors and the bean class's own
     * AroundInvoke methods are always appended last.
     */
    private InvocationChain getAroundInvokeChain(Method method) {
        InvocationChain chain;

        InterceptorBindingInfo methodBinding = beanInfo.getMethodInterceptorBinding(method);

        if (methodBinding == null) {
            // there is only class-level rules
            if (commonAroundInvokeChain != null)
                return commonAroundInvokeChain;

            chain = new InvocationChain(this);
            chain.addAllAroundInvokes(classLevelInterceptorList);

        } else {
            // method rule is defined
            chain = new InvocationChain(this);

            if (methodBinding.isFullOrder()) {
                List<InterceptorInfo> list = methodBinding.getInterceptorList();
                chain.addAllAroundInvokes(list);
            } else {
                boolean excludeDefaultInterceptors =
                        methodBinding.isExcludeDefaultInterceptors();
                boolean excludeClassInterceptors =
                        methodBinding.isExcludeClassInterceptors();
                InterceptorBindingInfo defaultBinding = beanInfo.getModuleInfo().getDefaultInterceptorBinding();
                InterceptorBindingInfo classBinding = beanInfo.getClassInterceptorBinding();
                // A class that excludes defaults excludes them for every method as well.
                if (classBinding != null && classBinding.isExcludeDefaultInterceptors())
                    excludeDefaultInterceptors = true;

                // When both defaults and class interceptors are excluded, only the method's own
                // list precedes CDI and the bean entries.
                if (!(excludeDefaultInterceptors && excludeClassInterceptors)) {

                    if (excludeDefaultInterceptors) {
                        if (classBinding != null && classBinding.hasInterceptors()) {
                            List<InterceptorInfo> classOnes = classBinding.getInterceptorList();

                            // A full-order class list may name default interceptors, so they are
                            // filtered out here. Example: default [A], class full order [A, B],
                            // method excluding defaults gives [B].
                            if (classBinding.isFullOrder() && (defaultBinding != null)) {
                                // only class ones that are not default ones need to be added.
                                List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
                                List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
                                for (InterceptorInfo itc : classOnes) {
                                    if (!defaultOnes.contains(itc))
                                        list.add(itc);
                                }
                                chain.addAllAroundInvokes(list);
                            } else {
                                chain.addAllAroundInvokes(classOnes);
                            }
                        }
                    } else if (excludeClassInterceptors) {
                        if (defaultBinding != null && defaultBinding.hasInterceptors()) {
                            List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();

                            // Keeps the class full-order sequence but only its default members.
                            // Example: default [A, C], class order [C, B, A], method excluding
                            // class interceptors gives [C, A].
                            if ((classBinding != null) && classBinding.isFullOrder()) {
                                // add only the default ones, in class order.
                                List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
                                for (InterceptorInfo itc : classBinding.getInterceptorList()) {
                                    if (defaultOnes.contains(itc))
                                        list.add(itc);
                                }
                                chain.addAllAroundInvokes(list);
                            } else {
                                // add default ones.
                                chain.addAllAroundInvokes(defaultOnes);
                            }
                        }
                    } else {
                        // both are not excluded.
                        chain.addAllAroundInvokes(classLevelInterceptorList);
                    }
                }
                if (methodBinding.hasInterceptors())
                    chain.addAllAroundInvokes(methodBinding.getInterceptorList());
            }
        }
        
        // CDI interceptors follow the user-declared ones in every chain built here.
        InterceptorBindingInfo cdiBinding = beanInfo.getCDIIntercetorBindings();
        if (cdiBinding != null) {
        	chain.addAllAroundInvokes(cdiBinding.getInterceptorList());
        }
        
        // Interceptor methods declared on the bean class run innermost, after all interceptor
        // classes.
        chain.addBeanAroundInvokes(beanInfo.getBeanClassInterceptorInfo());
        // Only the method-independent chain goes into the common field; method-specific chains are
        // cached by the caller in aroundInvokeChainMap.
        if (methodBinding == null) {
            commonAroundInvokeChain = chain;
        }
                
        return chain;
    }
    
    /**
     * Same rules as getAroundInvokeChain, but adds AroundTimeout methods and uses
     * commonAroundTimeoutChain as the shared cache.
     */
    private InvocationChain getAroundTimeoutChain(Method method) {
        InvocationChain chain;
        
        InterceptorBindingInfo methodBinding = beanInfo.getMethodInterceptorBinding(method);
        
        if (methodBinding == null) {
            // there is only class-level rules
            if (commonAroundTimeoutChain != null)
                return commonAroundTimeoutChain;
            
            chain = new InvocationChain(this);
            chain.addAllAroundTimeouts(classLevelInterceptorList);
            
        } else {
            // method rule is defined
            chain = new InvocationChain(this);
            
            if (methodBinding.isFullOrder()) {
                List<InterceptorInfo> list = methodBinding.getInterceptorList();
                chain.addAllAroundTimeouts(list);
            } else {
                boolean excludeDefaultInterceptors =
                    methodBinding.isExcludeDefaultInterceptors();
                boolean excludeClassInterceptors =
                    methodBinding.isExcludeClassInterceptors();
                InterceptorBindingInfo defaultBinding = beanInfo.getModuleInfo().getDefaultInterceptorBinding();
                InterceptorBindingInfo classBinding = beanInfo.getClassInterceptorBinding();
                if (classBinding != null && classBinding.isExcludeDefaultInterceptors())
                    excludeDefaultInterceptors = true;
                
                if (!(excludeDefaultInterceptors && excludeClassInterceptors)) {
                    
                    if (excludeDefaultInterceptors) {
                        if (classBinding != null && classBinding.hasInterceptors()) {
                            List<InterceptorInfo> classOnes = classBinding.getInterceptorList();
                            
                            // Full-order class list with defaults excluded: only class entries
                            // that are not default ones are kept.
                            if (classBinding.isFullOrder() && (defaultBinding != null)) {
                                // only class ones that are not default ones need to be added.
                                List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
                                List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
                                for (InterceptorInfo itc : classOnes) {
                                    if (!defaultOnes.contains(itc))
                                        list.add(itc);
                                }
                                chain.addAllAroundTimeouts(list);
                            } else {
                                chain.addAllAroundTimeouts(classOnes);
                            }
                        }
                    } else if (excludeClassInterceptors) {
                        if (defaultBinding != null && defaultBinding.hasInterceptors()) {
                            List<InterceptorInfo> defaultOnes = defaultBinding.getInterceptorList();
                            
                            // Keeps the class full-order sequence but only the entries that are
                            // also default interceptors.
                            if ((classBinding != null) && classBinding.isFullOrder()) {
                                // add only the default ones, in class order.
                                List<InterceptorInfo> list = new LinkedList<InterceptorInfo>();
                                for (InterceptorInfo itc : classBinding.getInterceptorList()) {
                                    if (defaultOnes.contains(itc))
                                        list.add(itc);
                                }
                                chain.addAllAroundTimeouts(list);
                            } else {
                                // add default ones.
                                chain.addAllAroundTimeouts(defaultOnes);
                            }
                        }
                    } else {
                        // both are not excluded.
                        chain.addAllAroundTimeouts(classLevelInterceptorList);
                    }
                }
                if (methodBinding.hasInterceptors())
                    chain.addAllAroundTimeouts(methodBinding.getInterceptorList());
            }
        }
        
        InterceptorBindingInfo cdiBinding = beanInfo.getCDIIntercetorBindings();
        if (cdiBinding != null) {
        	chain.addAllAroundTimeouts(cdiBinding.getInterceptorList());
        }
        
        // The bean class's own AroundTimeout methods run last.
        chain.addBeanAroundTimeouts(beanInfo.getBeanClassInterceptorInfo());
        if (methodBinding == null) {
            commonAroundTimeoutChain = chain;
        }
        
        return chain;
    }
    
    /**
     * Callback chains ignore method bindings: class-level interceptors, then CDI, then callbacks
     * declared on the bean class.
     */
    private InvocationChain getCallbackInvocationChain(CallbackType type) {
        InvocationChain c = new InvocationChain(this);
        c.addAllCallbacks(type, classLevelInterceptorList);
        InterceptorBindingInfo cdiBinding = beanInfo.getCDIIntercetorBindings();
        if (cdiBinding != null) {
        	c.addAllCallbacks(type, cdiBinding.getInterceptorList());
        }
        c.addBeanCallbacks(type, beanInfo.getBeanClassInterceptorInfo());
        
        return c;
    }

    /**
     * Creates one instance per info in interceptorInfos order, so array indexes match
     * interceptorIndexMap. Class.newInstance needs an accessible no-argument constructor. Returns
     * null when no interceptors were collected.
     */
    public Object[] createInterceptorInstances()
            throws IllegalAccessException, InstantiationException {
        if (interceptorInfos == null) {
            return null;
        }

        Object[] interceptors = new Object[interceptorInfos.length];
        for (int i = 0; i < interceptors.length; i++) {
            Class cls = interceptorInfos[i].getInterceptorClass();
            interceptors[i] = cls.newInstance();

            if (logger.isLoggable(JeusMessage_EJB12._9067_LEVEL))
                logger.log(JeusMessage_EJB12._9067_LEVEL, JeusMessage_EJB12._9067, interceptors[i]);
        }
        return interceptors;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public InterceptorInfo[] getInterceptorInfos() {
        return interceptorInfos;
    }

}
