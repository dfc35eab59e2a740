/*
 * Turns a class annotated with ManagedBean into a ManagedBeanInfo registered with the
 * ManagedBeanManager, and records its callback methods and interceptor bindings. A
 * ClassAnnotationReader calls processClass for the class and each super-class first, then
 * processMethod for every method, so processMethod writes into the managedBeanInfo that
 * processClass created. Interceptor classes named by Interceptors are read by a nested
 * ClassAnnotationReader with a ManagedBeanInterceptorAnnotationProcessor, and their infos are
 * cached per class in the bean info. One EnvironmentAnnotationProcessor, built on the manager's
 * naming environment, handles environment annotations for the bean and all its interceptors.
 */
package jeus.container.managedbean;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.annotation.ManagedBean;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.interceptor.AroundInvoke;
import javax.interceptor.ExcludeClassInterceptors;
import javax.interceptor.ExcludeDefaultInterceptors;
import javax.interceptor.Interceptors;

import jeus.container.annotation.AnnotationProcessor;
import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.annotation.ManagedBeanInterceptorAnnotationProcessor;
import jeus.container.managedbean.interceptor.ManagedBeanCallbackType;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorBindingInfo;
import jeus.container.managedbean.interceptor.ManagedBeanInterceptorInfo;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.ValidationException;

public class ManagedBeanAnnotationProcessor implements AnnotationProcessor {
    private ManagedBeanManager managedBeanManager;
    // set when a class annotated with ManagedBean is processed
    private ManagedBeanInfo managedBeanInfo;
    private NamingEnvironment namingEnvironment; 

    /**
     * Shared by the bean read in process and each interceptor read in composeInterceptorInfo, so
     * environment entries from both end up in the same naming environment.
     */
    private EnvironmentAnnotationProcessor envProcessor;

    public ManagedBeanAnnotationProcessor(ManagedBeanManager managedBeanManager) {
        this.managedBeanManager = managedBeanManager;
        this.namingEnvironment = managedBeanManager.getNamingEnvironment();
        envProcessor = new EnvironmentAnnotationProcessor(namingEnvironment);
    }

    public void initialize(Class cls) {
    }

    /**
     * Process ManagedBean class.
     *
     * The class and its super-classes are read by this processor and
     * {@link jeus.container.namingenv.EnvironmentAnnotationProcessor}.
     * Processed classes are added to the naming environment as checked classes.

     * @param cls  managed bean class to process.
     */
    @Deprecated
    public void process(Class cls) throws ValidationException {
        // The reader walks cls and its super-classes up to Object, calling this processor before
        // envProcessor for each element.
        ClassAnnotationReader reader = new ClassAnnotationReader(cls);
        reader.addAnnotationProcessor(this);
        reader.addAnnotationProcessor(envProcessor);

        // For Bean extends BaseBean the list is [Bean, BaseBean], and both are recorded as checked
        // classes.
        List<Class> classList = reader.process(true);
        if (classList != null && !classList.isEmpty())
            namingEnvironment.addCheckedClassList(classList);
    }

    public void processClass(Class cls) throws ValidationException {
        AnnotatedElement element = cls;
        ManagedBean managedBeanAnno = element.getAnnotation(ManagedBean.class);
        if (managedBeanAnno != null) {
            // An empty value falls back to the simple class name, so a.b.OrderBean with no value
            // is named "OrderBean".
            String name = managedBeanAnno.value();

            // if annotation name is not specified, managed bean name is equal to simple class name.
            if (name == null || name.equals(""))
                name = cls.getSimpleName();

            // Each annotated class gets a new info registered under its fully qualified name; the
            // field keeps the latest one, which later processMethod calls write into.
            managedBeanInfo = new ManagedBeanInfo();
            managedBeanInfo.setName(name);
            managedBeanInfo.setManagedBeanClassName(cls.getName());
            managedBeanInfo.setManagedBeanClass(cls);
            managedBeanInfo.setNamingEnvironment(namingEnvironment);
            managedBeanManager.addManagedBeanInfo(cls.getName(), managedBeanInfo);

            // process managed bean's class level interceptors
            processClassLevelInterceptors(cls);
        }
    }

    public void processConstructor(Constructor constructor) throws ValidationException {
    }

    public void processMethod(Method method) throws ValidationException {
        int modifiers = method.getModifiers();
        // Relies on processClass having set managedBeanInfo before any method is processed.
        ManagedBeanInterceptorInfo beanClsInterceptorInfo = managedBeanInfo.getBeanClassInterceptorInfo();

        if (method.isAnnotationPresent(AroundInvoke.class)) { 
            beanClsInterceptorInfo.addAroundInvokeMethod(method);
        }

        if (method.isAnnotationPresent(PostConstruct.class)) { 
            beanClsInterceptorInfo.addCallbackMethod(ManagedBeanCallbackType.POST_CONSTRUCT, method);
            // Besides joining the callback chain, the method is remembered as the bean class's own
            // PostConstruct.
            beanClsInterceptorInfo.setPostConstructOnBeanClass(method);
        }

        if (method.isAnnotationPresent(PreDestroy.class)) { 
            beanClsInterceptorInfo.addCallbackMethod(ManagedBeanCallbackType.PRE_DESTROY, method);
            beanClsInterceptorInfo.setPreDestroyOnBeanClass(method);
        }

        // Method-level bindings are only taken for public methods that carry at least one of these
        // three annotations.
        if (Modifier.isPublic(modifiers) &&
                (method.isAnnotationPresent(Interceptors.class) ||
                        method.isAnnotationPresent(ExcludeDefaultInterceptors.class) ||
                        method.isAnnotationPresent(ExcludeClassInterceptors.class))) {
            ManagedBeanInterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(method);
            if (bindingInfo != null) 
                managedBeanInfo.setMethodInterceptorBinding(method, bindingInfo);
        }
    }

    public void processField(Field field) throws ValidationException {
    }

    public void processFinished() throws ValidationException {
    }

    protected void processClassLevelInterceptors(Class cls) throws ValidationException {
        // A class with no Interceptors annotation still yields a binding with an empty interceptor
        // list and both exclude flags, which is merged in.
        ManagedBeanInterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(cls);
        managedBeanInfo.mergeClassInterceptorBinding(bindingInfo);
    }

    /**
     * Accepts both a class and a method because both are AnnotatedElements, so class-level and
     * method-level bindings are built the same way.
     */
    protected ManagedBeanInterceptorBindingInfo composeInterceptorBindingInfo(AnnotatedElement element) throws ValidationException {
        Interceptors interceptors = element.getAnnotation(Interceptors.class);
        boolean excludeDefaultInterceptors = element.isAnnotationPresent(ExcludeDefaultInterceptors.class);
        boolean excludeClassInterceptors = element.isAnnotationPresent(ExcludeClassInterceptors.class);

        ManagedBeanInterceptorBindingInfo bindingInfo = new ManagedBeanInterceptorBindingInfo();

        if (interceptors != null) {
            Class[] interceptorClasses = interceptors.value();
            if (interceptorClasses.length > 0) {
                for (Class cls : interceptorClasses) {
                    // Infos are cached per interceptor class in the bean info, so a class named on
                    // the bean and on several methods is read once and the same info is shared by
                    // every binding.
                    ManagedBeanInterceptorInfo info = managedBeanInfo.getInterceptorInfo(cls);
                    if (info == null) {
                        info = composeInterceptorInfo(cls, false);
                        managedBeanInfo.putInterceptorInfo(cls, info);
                    }

                    bindingInfo.addInterceptor(info);
                }
            }
        }

        // The flags are set whether or not Interceptors is present; a method with only
        // ExcludeClassInterceptors gets an empty list with excludeClassInterceptors true.
        bindingInfo.setExcludeDefaultInterceptors(excludeDefaultInterceptors);
        bindingInfo.setExcludeClassInterceptors(excludeClassInterceptors);

        return bindingInfo;
    }

    /**
     * With ignoreAnnotation false, the interceptor class and its super-classes are read by the
     * interceptor processor and the shared envProcessor, and the classes read are recorded as
     * checked.
     */
    private ManagedBeanInterceptorInfo composeInterceptorInfo(Class cls, boolean ignoreAnnotation) throws ValidationException {
        ManagedBeanInterceptorAnnotationProcessor interceptorProcessor = new ManagedBeanInterceptorAnnotationProcessor(cls);
        List<Class> classList = null;
        if (!ignoreAnnotation) {
            ClassAnnotationReader annotationReader = new ClassAnnotationReader(cls);
            annotationReader.addAnnotationProcessor(interceptorProcessor);
            annotationReader.addAnnotationProcessor(envProcessor);
            classList = annotationReader.process(true);
        }

        ManagedBeanInterceptorInfo interceptorInfo = interceptorProcessor.getInterceptorInfo();
        if (classList != null && !classList.isEmpty())
            namingEnvironment.addCheckedClassList(classList);
        // The interceptor uses the same naming environment as the bean.
        interceptorInfo.setNamingEnvironment(namingEnvironment);

        return interceptorInfo;
    }
}
