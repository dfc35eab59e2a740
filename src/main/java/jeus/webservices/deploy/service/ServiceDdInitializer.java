/*
 * Generates a missing JEUS web-services runtime descriptor for a module that has a standard
 * webservices.xml. A caller sets the source archive and then uses doesAllJEUSDDExist,
 * initJeusDescriptor and writeDescriptor. Each of these runs detectModuleType, which picks
 * META-INF or WEB-INF from whether ejb-jar.xml or web.xml is present. Each webservice-description
 * and port-component becomes a service and port entry with the same name. EJB modules also get a
 * context path and an endpoint URL for each port.
 */
package jeus.webservices.deploy.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.tool.ddinit.DDInitializer;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.Webservices;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.JeusWebservicesDd;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

import org.xml.sax.SAXException;

public class ServiceDdInitializer implements DDInitializer {
    /**
     * Appended to the archive's base name to form the EJB context path.
     */
    private static final String EJB_WEBSERVICE_CONTEXT_SUFFIX = "_ws";

    private static final int WEB_MODULE_TYPE = 1;
    private static final int EJB_MODULE_TYPE = 2;

    private AbstractArchive sourceArchive = null;
    private String infDir = null;
    /**
     * Set only by doesAllJEUSDDExist; if that is never called it stays false, and
     * initJeusDescriptor generates a descriptor.
     */
    private boolean serviceDdExist = false;
    /**
     * Stays 0 when neither ejb-jar.xml nor web.xml is found, and makeJeusWebservicesDd then
     * returns null.
     */
    private int moduleType = 0;

    public boolean doesAllJEUSDDExist() throws IOException, JAXBException {
        detectModuleType();
        // False only when webservices.xml is present and jeus-webservices-dd.xml is missing; a
        // module without webservices.xml counts as complete because there is nothing to generate.
        if (sourceArchive.contains(infDir + "/" + "webservices.xml"))
            serviceDdExist = sourceArchive.contains(infDir + "/" + "jeus-webservices-dd.xml");
        else
            serviceDdExist = true;
        return serviceDdExist;
    }

    private void detectModuleType() throws IOException {
        // The non-null infDir caches the first successful detection. ejb-jar.xml is checked first,
        // so an archive holding both is treated as EJB. When neither is found, detection runs
        // again on the next call.
        if (infDir == null) {
            if (sourceArchive.contains("META-INF/ejb-jar.xml")) {
                moduleType = EJB_MODULE_TYPE;
                infDir = "META-INF";
            } else if (sourceArchive.contains("WEB-INF/web.xml")) {
                moduleType = WEB_MODULE_TYPE;
                infDir = "WEB-INF";
            }
        }
    }

    public Object[] initJeusDescriptor() throws JAXBException, IOException {
        detectModuleType();
        List descriptors = new ArrayList();
        if (!serviceDdExist)
            descriptors.add(makeJeusWebservicesDd());
        return descriptors.toArray();
    }

    private JeusWebservicesDd makeJeusWebservicesDd() throws IOException, JAXBException {
        switch (moduleType) {
            case WEB_MODULE_TYPE:
                return makeJeusWebservicesDdFromWebModule();
            case EJB_MODULE_TYPE:
                return makeJeusWebservicesDdFromEjbModule();
            default:
                return null;
        }
    }

    /**
     * Returns the text between the "jeus-web-dd" prefix and ".xml" of the first archive entry
     * starting with that prefix, in enumeration order. For example, "jeus-web-dd_a.xml" gives "_a"
     * and "jeus-web-dd.xml" gives "". Returns null when no entry matches or the first match does
     * not end in ".xml".
     */
    private String getJeusWebDDModuleName() {
        @SuppressWarnings("unchecked")
        Enumeration<String> entries = sourceArchive.entries();
        String jeusWebDdEntry = null;

        while (entries.hasMoreElements()) {
            String entry = entries.nextElement();
            if (entry.startsWith("jeus-web-dd")) {
                jeusWebDdEntry = entry;
                break;
            }
        }

        String moduleName = null;

        if (jeusWebDdEntry != null && jeusWebDdEntry.endsWith(".xml")) {
            int idx = "jeus-web-dd".length();
            moduleName = jeusWebDdEntry.substring(idx, jeusWebDdEntry.indexOf(".xml", idx));
        }
        return moduleName;
    }

    private JeusWebservicesDd makeJeusWebservicesDdFromWebModule() throws IOException, JAXBException {
        String moduleName = getJeusWebDDModuleName();
        JeusWebDd jeusWebDd = null;
        // The module name, possibly null, selects which runtime descriptor file WebRuntimeDDFile
        // reads.
        WebRuntimeDDFile webDDFile = new WebRuntimeDDFile(moduleName);
        try {
            // A missing descriptor is handled below, so the method returns null. An I/O failure
            // is printed and then passed on to the caller.
            if (webDDFile.existsDescriptorFile(sourceArchive))
                jeusWebDd = (JeusWebDd) webDDFile.getDeploymentDescriptor(sourceArchive);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // No web descriptor means no generated web-services descriptor; a null result goes back up
        // through initJeusDescriptor.
        if (jeusWebDd == null) {
            System.err.println("jeus-web-dd can't be read.");
            return null;
        }

        ObjectFactory factory = new ObjectFactory();
        JeusWebservicesDd jeusWebservicesDd = factory.createJeusWebservicesDd();

        // Standard webservices.xml from the detected info directory supplies the service and port
        // names.
        Webservices webservices = (Webservices) new WebservicesDeploymentDescriptorFile(infDir).getDeploymentDescriptor(sourceArchive);

        List jeusWebServices = jeusWebservicesDd.getService();

        Iterator iter = webservices.getWebserviceDescription().iterator();
        while (iter.hasNext()) {
            ServiceType jeusWebService = factory.createServiceType();
            WebserviceDescriptionType webserviceDescription = (WebserviceDescriptionType) iter.next();

            jeusWebService.setWebserviceDescriptionName(webserviceDescription.getWebserviceDescriptionName().getValue());

            Iterator iterator = webserviceDescription.getPortComponent().iterator();

            while (iterator.hasNext()) {
                PortComponentType portComponent = (PortComponentType) iterator.next();
                PortType jeusPortType = factory.createPortType();
                jeusPortType.setPortComponentName(portComponent.getPortComponentName().getValue());
                jeusWebService.getPort().add(jeusPortType);

                portComponent.getServiceImplBean().getServletLink();
            }
            jeusWebServices.add(jeusWebService);
        }
        return jeusWebservicesDd;
    }

    private JeusWebservicesDd makeJeusWebservicesDdFromEjbModule() throws IOException, JAXBException {
        ObjectFactory factory = new ObjectFactory();
        JeusWebservicesDd jeusWebservicesDd = factory.createJeusWebservicesDd();

        String archiveUri = sourceArchive.getArchiveUri();
        String contextName;

        int jarIndex = archiveUri.lastIndexOf(".jar");

        // Takes the last path segment without ".jar", e.g. "/apps/orders.jar" becomes "orders" and
        // then "orders_ws". Without ".jar" the whole last segment is kept, and with no separator
        // lastIndexOf gives -1, so the substring starts at 0.
        if (jarIndex > -1)
            contextName = archiveUri.substring(archiveUri.lastIndexOf(File.separator) + 1, jarIndex);
        else
            contextName = archiveUri.substring(archiveUri.lastIndexOf(File.separator) + 1);

        contextName += EJB_WEBSERVICE_CONTEXT_SUFFIX;

        jeusWebservicesDd.setEjbContextPath(contextName);

        Webservices webservices = (Webservices) new WebservicesDeploymentDescriptorFile(infDir).getDeploymentDescriptor(sourceArchive);

        List jeusWebServices = jeusWebservicesDd.getService();

        Iterator iter = webservices.getWebserviceDescription().iterator();

        while (iter.hasNext()) {
            ServiceType jeusWebService = factory.createServiceType();
            WebserviceDescriptionType webserviceDescription = (WebserviceDescriptionType) iter.next();

            jeusWebService.setWebserviceDescriptionName(webserviceDescription.getWebserviceDescriptionName().getValue());

            Iterator iterator = webserviceDescription.getPortComponent().iterator();

            while (iterator.hasNext()) {
                PortComponentType portComponent = (PortComponentType) iterator.next();
                PortType jeusPortType = factory.createPortType();
                jeusPortType.setPortComponentName(portComponent.getPortComponentName().getValue());
                jeusWebService.getPort().add(jeusPortType);

                // The endpoint is "/" plus the ejb-link, e.g. "OrderBean" becomes "/OrderBean".
                jeusPortType.setEjbEndpointUrl("/" + portComponent.getServiceImplBean().getEjbLink().getValue());
            }
            jeusWebServices.add(jeusWebService);
        }

        return jeusWebservicesDd;
    }

    public void writeDescriptor(Object j2eeDescs[], Object jeusDescs[]) throws JAXBException, IOException, SAXException {
        detectModuleType();
        // Only JeusWebservicesDd entries are marshalled into the detected info directory; other
        // objects and null entries are passed over.
        for (int i = 0; i < jeusDescs.length; i++) {
            Object jeusDesc = jeusDescs[i];

            if (jeusDesc instanceof JeusWebservicesDd)
                new WebservicesRuntimeDDFile(infDir).marshalDescriptor(jeusDesc, sourceArchive);
        }
    }

    public void setSourceArchive(AbstractArchive archive) {
        // Must be called before any other method, since they all read sourceArchive.
        sourceArchive = archive;
    }
}
