package jeus.servlet.loader;

import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.security.SecurityAnnotationInfo;
import jeus.container.security.SecurityAnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.servlet.engine.Context;

/**
 * Reads the environment and class-level security annotations of a class once, at construction. It
 * then injects resources into instances and runs their lifecycle callbacks.
 */
public class WebAnnotationProcessor
{
    private String runAs = null;
    private ContextLoader loader;
    private NamingEnvManager namingEnvManager = null;
    
    public WebAnnotationProcessor(ContextLoader loader, Class clazz) throws InvalidAnnotationException
    {
        this.loader = loader;
        Context context = loader.getContext();
        namingEnvManager = context.getNamingEnvManager();
        
        // The context must have a naming environment before any processor is built.
        if(namingEnvManager == null)
        {
            throw new InvalidAnnotationException("the NamingEnvManager must be initialized");
        }
        
        NamingEnvironment environment = namingEnvManager.getNamingEnvironment();
        EnvironmentAnnotationProcessor envProcessor = new EnvironmentAnnotationProcessor(environment);
        SecurityAnnotationProcessor securityProcessor = new SecurityAnnotationProcessor();
        // Method-level security annotations are ignored; only the class-level run-as role is
        // collected.
        securityProcessor.setIgnoreMethodLevel(true);

        // A null class skips scanning, so runAs comes from a processor that has read nothing.
        if(clazz != null)
        {
            ClassAnnotationReader reader = new ClassAnnotationReader(clazz);

            reader.addAnnotationProcessor(envProcessor);
            reader.addAnnotationProcessor(securityProcessor);

            reader.process(true);
        }
        
        SecurityAnnotationInfo securityInfo = securityProcessor.getSecurityInfo();
        // Kept for getRunAs; the injection methods do not use it.
        runAs = securityInfo.getRunAsRole();
    }
    
    /**
     * @return run as role name.
     */
    public String getRunAs()
    {
        return runAs;
    }
    
    /**
     * Inject resources in the specified instance.
     * 
     * @param obj the instance to inject resources
     * @exception Throwable the injection is fail or the throwable is thrown in component
     */
    public void inject(Object obj) throws Throwable
    {
        // Uses the runtime class of obj, which may differ from the class given to the constructor.
        Class clazz = obj.getClass();
        // Class entries are rebound into the environment context before injections are resolved
        // for the same class.
        namingEnvManager.rebindClassEntries(clazz, loader.getContext().getEnvContext());
        namingEnvManager.resolveInjections(clazz, obj);
    }
    
    /**
     * Invoke postconstruct in the specified instance.
     * @param obj the instance to invoke postconstruct
     * @exception Throwable the throwable thrown from postconstruct
     */
    public void invokePostConstruct(Object obj) throws Throwable
    {
        namingEnvManager.invokePostConstructCallbacks(obj.getClass(), obj);
    }
    
    /**
     * Invoke predestroy in the specified instance.
     * @param obj the instance to invoke predestroy.
     * @exception Throwable the throwable thrown from predestroy
     */
    public void invokePreDestroy(Object obj) throws Throwable
    {
        namingEnvManager.invokePreDestroyCallbacks(obj.getClass(), obj);
    }
}
