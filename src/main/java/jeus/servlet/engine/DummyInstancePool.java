/*
 * Hands out servlets without pooling: each getFreeInstance call creates and initialises a new
 * instance of the stored class with the stored config. putActiveInstance destroys the returned
 * servlet. Any creation or init failure, errors included, becomes a ServletException naming the
 * class.
 */
package jeus.servlet.engine;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class DummyInstancePool implements InstancePool {

    private Class servletClass;
    private ServletConfig servletConfig;


    public DummyInstancePool(Class servletClass, ServletConfig servletConfig) {
        this.servletClass = servletClass;
        this.servletConfig = servletConfig;
    }

    public Servlet getFreeInstance()
            throws ServletException {
        try {
            Servlet servlet = (Servlet) servletClass.newInstance();
            servlet.init(servletConfig);

            return servlet;
        } catch (Throwable t) {
            throw new ServletException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3233,
                    servletClass.getName()), t);
        }
    }

    public void putActiveInstance(Servlet servlet) {
        servlet.destroy();
    }

    public void release() {
    }
}
