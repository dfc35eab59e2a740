/*
 * Runs container resource injection before Weld's own injection for each instance Weld builds. It
 * reads the application naming environment from the current execution context, builds a naming
 * manager rooted at the component or module, resolves the target's injections, and then calls
 * proceed. A missing environment or a failed injection becomes an IllegalStateException.
 */
package jeus.cdi.weld.services;

import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.container.namingenv.InjectionException;
import jeus.container.namingenv.NamingEnvManager;
import jeus.util.ExecutionContext;

import org.jboss.weld.injection.spi.InjectionContext;
import org.jboss.weld.injection.spi.InjectionServices;

public class InjectionServicesImpl implements InjectionServices {

    public <T> void aroundInject(InjectionContext<T> injectionContext) {
        try {
            ExecutionContext context = ExecutionContext.getExecutionContext();
            Object value =  context.getApplicationNamingEnvironment();
            if (value == null) {
                throw new InjectionException("No valid EE environment for injection");
            }
            ApplicationNamingEnvManager appNamingEnvManager = (ApplicationNamingEnvManager)value;

            NamingEnvManager namingEnvManager = new NamingEnvManager();
            String envRoot = context.getComponentName();
            // A null or empty component name falls back to the module name as the env root.
            if (envRoot == null || envRoot.equals("")) {
               envRoot = context.getModuleName();
            }    
            namingEnvManager.setEnvRoot(envRoot);
            namingEnvManager.setAppNamingEnvManager(appNamingEnvManager);
            Object target = injectionContext.getTarget();
            Class targetClass = target.getClass();
            namingEnvManager.resolveInjections(targetClass, target);
            // Runs only after container injections succeed, so Weld's injection sees those fields
            // already set.
            injectionContext.proceed();
        } catch (InjectionException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void cleanup() {

    }
}
