/*
 * Collects the around-invoke, PostConstruct and PreDestroy methods of one interceptor class into a
 * ManagedBeanInterceptorInfo built for that class. Only processMethod does any work; the other
 * AnnotationProcessor callbacks are empty, so fields, constructors and class-level annotations are
 * ignored here. A ClassAnnotationReader drives the callbacks, and the caller reads the result
 * through getInterceptorInfo once processing is done.
 */
package jeus.container.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.interceptor.AroundInvoke;

import jeus.container.managedbean.interceptor.ManagedBeanCallbackType;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorInfo;
import jeus.deploy.InvalidAnnotationException;

public class ManagedBeanInterceptorAnnotationProcessor implements AnnotationProcessor {
    private ManagedBeanInterceptorInfo interceptorInfo;

    public ManagedBeanInterceptorAnnotationProcessor(Class cls) {
        interceptorInfo = new ManagedBeanInterceptorInfo(cls);
    }

    public ManagedBeanInterceptorInfo getInterceptorInfo() {
        return interceptorInfo;
    }

    public void initialize(Class cls) {

    }

    public void processClass(Class cls) throws InvalidAnnotationException {

    }

    public void processField(Field field) throws InvalidAnnotationException {

    }

    public void processConstructor(Constructor constructor) throws InvalidAnnotationException {

    }

    /**
     * A method carrying several of these annotations is registered once under each of them, and
     * entries accumulate in the order the reader calls this method.
     */
    public void processMethod(Method m) throws InvalidAnnotationException {
        if (m.isAnnotationPresent(AroundInvoke.class)) { 
            interceptorInfo.addAroundInvokeMethod(m);
        }

        if (m.isAnnotationPresent(PostConstruct.class)) { 
            interceptorInfo.addCallbackMethod(ManagedBeanCallbackType.POST_CONSTRUCT, m);
        }

        if (m.isAnnotationPresent(PreDestroy.class)) { 
            interceptorInfo.addCallbackMethod(ManagedBeanCallbackType.PRE_DESTROY, m);
        }

    }

    public void processFinished() {

    }
}
