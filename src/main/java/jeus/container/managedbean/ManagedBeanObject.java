/*
 * Holds one managed-bean instance and its interceptor instances, and builds the object handed out
 * for binding. The bean is created, injected and post-constructed, then wrapped in a dynamic proxy
 * whose ManagedBeanInvocationHandler receives calls, and that proxy is set into an instance of a
 * generated subclass. The three classes are loaded by name through the thread's context class
 * loader on each getBindingObject call. isCalledPostConstruct pairs postConstruct with destroy so
 * each lifecycle callback runs once per cycle.
 */
package jeus.container.managedbean;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import jeus.container.managedbean.interceptor.ManagedBeanCallbackType;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptor;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorManager;
import jeus.container.managedbean.interceptor.ManagedBeanInvocationHandler;
import jeus.container.managedbean.interceptor.ManagedBeanInvocationType;
import jeus.container.namingenv.NamingEnvManager;
import jeus.ejb.generator.GeneratedInterfaceProvider;

public class ManagedBeanObject {
    private Class managedBeanClass;
    private Class subClass;
    private Class genInterface;
    private String managedBeanClassName;
    private String genInterfaceName;
    private String subClassName;

    private ManagedBeanInfo managedBeanInfo;

    private ManagedBeanInvocationHandler invocationHandler;
    private final Map<ManagedBeanInvocationType, ManagedBeanInterceptor[]> interceptorTable = new HashMap<ManagedBeanInvocationType, ManagedBeanInterceptor[]>();
    private Object[] interceptorInstances;
    private boolean isCalledPostConstruct;
    private Object managedBeanInstance;

    public ManagedBeanObject(ManagedBeanInfo managedBeanInfo, String managedBeanClassName, String genInterfaceName, String subClassName) {
        this.managedBeanInfo = managedBeanInfo;
        this.managedBeanClassName = managedBeanClassName;
        this.genInterfaceName = genInterfaceName;
        this.subClassName = subClassName;

    }

    /**
     * The context class loader must see the bean class, the generated subclass and the generated
     * interface, or loadClass throws ClassNotFoundException.
     */
    public Object getBindingObject() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        managedBeanClass = loader.loadClass(managedBeanClassName);
        subClass = loader.loadClass(subClassName);
        genInterface = loader.loadClass(genInterfaceName);

        // interfaces of the proxy: the generated interface plus the managed bean class's interfaces
        Class[] managedBeanIFClass = new Class[managedBeanClass.getInterfaces().length + 1];

        invocationHandler = new ManagedBeanInvocationHandler(managedBeanInfo, this, genInterface, managedBeanClass);
        // The bean is created only once; a second call reuses it, runs injection again and creates
        // new interceptor instances, while postConstruct does nothing because its flag is already
        // set.
        if(managedBeanInstance == null) {
            // Needs an accessible no-argument constructor on the bean class.
            managedBeanInstance = managedBeanClass.newInstance();
        }
        resolveInjection(managedBeanInstance);
        postConstruct();
        // 프록시가 구현할 인터페이스를 얻는다.
        managedBeanIFClass[0] = genInterface;

        Class[] temp = managedBeanClass.getInterfaces();
        // Shifts the bean's interfaces up by one: with interfaces A and B the array becomes
        // [genInterface, A, B], length 3.
        for (int i = 1; i <= temp.length; i++) {
            managedBeanIFClass[i] = temp[i - 1];
        }

        // The proxy is defined in the bean class's loader, so the generated interface must be
        // visible to that loader as well.
        Object proxy = Proxy.newProxyInstance(managedBeanClass.getClassLoader(),
                managedBeanIFClass, invocationHandler);
        // 생성된 서브클래스의 인스턴스를 만들고 프록시를 set 함.
        GeneratedInterfaceProvider provider = (GeneratedInterfaceProvider) subClass.newInstance();
        // The cast holds because newProxyInstance returns a subclass of Proxy.
        provider.setGeneratedIntfProxy((Proxy) proxy);
        // The caller gets the generated subclass instance, not the bare proxy.
        proxy = provider;
        return proxy;
    }


    /**
     * The bean's injections are resolved before interceptor instances exist, and the interceptor
     * manager is given this object before it creates them.
     */
    public void resolveInjection(Object managedBeanInstance) throws Exception {
        try {
            NamingEnvManager envManager = managedBeanInfo.getNamingEnvManager();
            envManager.resolveInjections(managedBeanClass, managedBeanInstance);

            ManagedBeanInterceptorManager interceptorManager = managedBeanInfo.getManagedBeanInterceptorManager();
            interceptorManager.setManagedBeanObject(this);
            interceptorInstances = interceptorManager.createInterceptorInstances();
            if (interceptorInstances != null) {
                for (Object interceptor : interceptorInstances)
                    envManager.resolveInjections(interceptor.getClass(), interceptor);
            }
        } catch (Throwable t) {
            // Errors and other Throwables are wrapped so the method still only declares Exception.
            if (t instanceof Exception)
                throw (Exception) t;
            else
                throw new Exception(t);
        }

    }

    public void postConstruct() throws Exception {
        // The flag is set before the callbacks run, so a failing PostConstruct still counts as
        // called and is not retried.
        if (!isCalledPostConstruct) { 
            this.isCalledPostConstruct = true;
            ManagedBeanInterceptorManager interceptorManager = managedBeanInfo.getManagedBeanInterceptorManager();
            interceptorManager.invokeCallback(ManagedBeanCallbackType.POST_CONSTRUCT);
        }
    }

    public void destroy() throws Exception {
        // PreDestroy only runs after a PostConstruct; resetting the flag lets a later
        // postConstruct run again.
        if (isCalledPostConstruct) { 
            this.isCalledPostConstruct = false;
            ManagedBeanInterceptorManager interceptorManager = managedBeanInfo.getManagedBeanInterceptorManager();
            interceptorManager.invokeCallback(ManagedBeanCallbackType.PRE_DESTROY);
        }
        // The handler is cleared whether or not PreDestroy ran; it is null only when
        // getBindingObject never got that far.
        if(invocationHandler != null){
            invocationHandler.clear();
        }
    }

    public Object getManagedBeanInstance() {
        return managedBeanInstance;
    }

    public Object[] getInterceptorInstances() {
        return interceptorInstances;
    }
}
