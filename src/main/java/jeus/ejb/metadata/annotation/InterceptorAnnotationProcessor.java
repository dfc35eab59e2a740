/*
 * Collects the around-invoke, around-timeout and lifecycle callback methods of an interceptor
 * class into one InterceptorInfo created for that class. Only processMethod does work and the
 * other reader hooks are empty. Running a ClassAnnotationReader over the class therefore fills the
 * info, which getInterceptorInfo then returns. The base EJB processor stores such info per
 * interceptor class in the module.
 */
package jeus.ejb.metadata.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;

import jeus.container.annotation.AnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.InterceptorInfo;

public class InterceptorAnnotationProcessor implements AnnotationProcessor {
    private InterceptorInfo interceptorInfo;

    public InterceptorAnnotationProcessor(Class cls) {
        // The info is bound to the given class at construction, so one processor serves one
        // interceptor class.
        this.interceptorInfo = new InterceptorInfo(cls);
    }

    public InterceptorInfo getInterceptorInfo() {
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
     * Each annotation is checked independently, so a method carrying several of them is registered
     * under each. Unlike the bean-class path, no bean-class PostConstruct or PreDestroy markers
     * are set.
     */
    public void processMethod(Method m) throws InvalidAnnotationException {
        if (m.isAnnotationPresent(AroundInvoke.class)) {
            interceptorInfo.addAroundInvokeMethod(m);
        }
        if (m.isAnnotationPresent(AroundTimeout.class)) {
            interceptorInfo.addAroundTimeoutMethod(m);
        }

        //Callback Interceptor Methods
        if (m.isAnnotationPresent(PostConstruct.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.POST_CONSTRUCT, m);
        }
        if (m.isAnnotationPresent(PreDestroy.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.PRE_DESTROY, m);
        }
        if (m.isAnnotationPresent(PrePassivate.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.PRE_PASSIVATE, m);
        }
        if (m.isAnnotationPresent(PostActivate.class)) {
            interceptorInfo.addCallbackMethod(CallbackType.POST_ACTIVATE, m);
        }

    }

    public void processFinished() {
    }
}
