package jeus.webservices.uddi.transport.axis;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.transport.http.AxisServlet;
import org.apache.juddi.registry.RegistryEngine;

import jeus.uddi.judy.registry.RegistryServlet;

/**
 * Extends default Axis transport servlet to start and stop the registry engine.
 */
public class AdminServlet extends AxisServlet {
    
    public void init() throws ServletException{
      // Registry startup runs only after the Axis servlet initialised without throwing.
      super.init();
        RegistryEngine registry = RegistryServlet.getRegistry();
        // null while no registry servlet runs; the servlet then starts with no registry.
        if (registry != null) 
            registry.init();
    }

    public void destroy() {
      super.destroy();
        RegistryEngine registry = RegistryServlet.getRegistry();
        if (registry != null) 
            registry.dispose();
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
      // GET requests show the static page instead of reaching Axis.
      req.getRequestDispatcher("/index.html").forward(req, res);
    }     
}
