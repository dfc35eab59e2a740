package jeus.webservices.ext.tool.impl.java2ws;

import java.io.File;
import java.util.List;

import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.common.xml.WebAppDescriptorConverter;
import jeus.tool.manager.WIOParameters;

/**
 * This class is responsible to generate Jeus specific web.xml deployment descriptor file
 */
public class WebAppWriter {
    private static String JEUS_WS_SERVLET_NAME = "JEUSWSServlet";
    
    /**
     * Creates or updates the web.xml at the given file path
     * 
     * @param fileName
     * @param services
     * @throws Exception
     */
    public static void createWebAppDescriptor(String fileName, List services) throws Exception {
        // Starts either from an empty descriptor or from the existing web.xml, whose other entries
        // are kept when the file is rewritten.
        WebAppDescriptor descriptor = new WebAppDescriptor();
        ServletDescriptor servletDesc;
        
        // This static flag turns off XML validation for the whole process and is never reset here.
        WIOParameters.XML_VALIDATION = false;
        WebAppDescriptorConverter converter = new WebAppDescriptorConverter();
        
        File file = new File(fileName);
        if (file.exists()) {
            descriptor = (WebAppDescriptor) converter.load(fileName);
        }
        
        servletDesc = new ServletDescriptor();
        servletDesc.setServletName(JEUS_WS_SERVLET_NAME);
        servletDesc.setServletClass("jeus.webservices.ext.transport.http.JEUSWSServlet");
        servletDesc.setLoadOnStartUp("1");
        
        // Add servlet descriptor to the web application.
        descriptor.setServletDescriptor(servletDesc);
        
        // Add servlet mapping for each service
        for (int i = 0; i < services.size(); i++) {
            Service service = (Service) services.get(i);
            // Adds one mapping per service, all to the same servlet, with the service URI as the
            // URL pattern.
            descriptor.addServletMapping(JEUS_WS_SERVLET_NAME, service.getServiceURI());
        }
        
        converter.save(fileName, descriptor);
    }
}
