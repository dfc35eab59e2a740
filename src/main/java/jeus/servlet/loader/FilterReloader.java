/*
 * Reloader for one servlet filter class. It creates a PrivateClassLoader for the class name and,
 * through the PrivateReloader hooks, calls Filter.init with the stored FilterConfig on the
 * instance it is given and Filter.destroy on the current instance.
 */
package jeus.servlet.loader;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public final class FilterReloader extends PrivateReloader {

    //--------- member variables ---------
    private FilterConfig filterConfig;

    //--------- member methods ---------
    FilterReloader(ContextLoader parent, String className,
                   FilterConfig config) {
        super(parent, className);
        this.filterConfig = config;

        // Creates class loader
        classLoader = new PrivateClassLoader(parent, this, className);
    }

    protected final void doInitInstance(Object obj)
        throws ServletException
    {
        if( obj != null )
          ((Filter)obj).init(this.filterConfig);
    }

    /**
     * unavailable is true only while destroy runs, and clearing instance makes a later call do
     * nothing.
     */
    protected final void doDestroyInstance() {
        Object obj = instance;

        unavailable = true;
        if (obj != null) {
            // destroy
            ((Filter)obj).destroy();

            instance = null;
        }
        unavailable = false;
    }

    public void destroyFilter() {
      destroyInstance();
    }
}
