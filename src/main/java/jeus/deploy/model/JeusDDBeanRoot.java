/*
 * Builds the root DDBean for one descriptor of a deployable module. The constructor makes this
 * object its own root with path / and asks ModuleTypeResolver for the archive's module type.
 * prepareDocument then picks a descriptor reader from that type and the file name, parses its
 * schema-based stream into a namespace-aware DOM, and stores the document element as node. The
 * lookups inherited from JeusDDBean all run against that element. getDDBeanRootVersion reports the
 * root's version attribute, or a default chosen by the root element's name.
 */
package jeus.deploy.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.model.exceptions.DDBeanCreateException;
import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.service.descriptor.DescriptorFile;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JeusDDBeanRoot extends JeusDDBean implements DDBeanRoot {
    /**
     * Default versions keyed by the root element's local name, used only when the root has no
     * unqualified version attribute.
     */
    private static final Map ROOT_VERSIONS = new HashMap();

    static {
        ROOT_VERSIONS.put("application", "1.4");
        ROOT_VERSIONS.put("ejb-jar", "1.4");
        ROOT_VERSIONS.put("web-app", "2.4");
        ROOT_VERSIONS.put("connector", "1.5");
        ROOT_VERSIONS.put("application-client", "1.4");
        ROOT_VERSIONS.put("webservices", "1.1");
    }

    private JeusDeployableObject deployObject;
    private String filename;
    private ModuleType moduleType;

    /**
     * An IOException, or any exception raised while preparing and parsing the document, reaches
     * the caller as DDBeanCreateException with the original message, after its stack trace is
     * printed.
     */
    public JeusDDBeanRoot(JeusDeployableObject deployObject, String filename) throws DDBeanCreateException {
        this.deployObject = deployObject;
        this.filename = filename;
        this.xPath = "/"; // assume that xpath of a root is "/".
        // Because ddBeanRoot points at this object, every child bean from getChildBean shares this
        // root.
        this.ddBeanRoot = this;

        try {
            this.moduleType = ModuleTypeResolver.getModuleType(deployObject.getArchive());
            prepareDocument(deployObject);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DDBeanCreateException(e.getMessage());
        }
    }

    private void prepareDocument(JeusDeployableObject jarObj) throws DDBeanCreateException, IOException {
        InputStream deployInst = null;
        try {
            AbstractArchive myArch = jarObj.getArchive();
            DescriptorFile descriptor = null;

            // The file name matters only when it ends with webservices.xml in an EJB or WAR
            // module, which reads the webservices descriptor under META-INF or WEB-INF. Any other
            // name reads the module's standard descriptor.
            if (moduleType == ModuleType.EJB) {
                if (filename.endsWith("webservices.xml")) {
                    descriptor = new WebservicesDeploymentDescriptorFile("META-INF");
                } else
                    descriptor = new EjbDeploymentDescriptorFile();
            } else if (moduleType == ModuleType.WAR) {
                if (filename.endsWith("webservices.xml"))
                    descriptor = new WebservicesDeploymentDescriptorFile("WEB-INF");
                else
                    descriptor = new WebDeploymentDescriptorFile();
            } else if (moduleType == ModuleType.RAR) {
                descriptor = new ConnectorDeploymentDescriptorFile();
            } else if (moduleType == ModuleType.CAR) {
                descriptor = new AppClientDeploymentDescriptorFile();
            } else if (moduleType == ModuleType.EAR) {
                descriptor = new ApplicationDeploymentDescriptorFile();
            }

            // If the module type matched no branch, descriptor is still null here, and the failure
            // is caught below and rethrown as DDBeanCreateException.
            InputStream dis = descriptor.getDescriptorStream(myArch);
            deployInst = descriptor.getSchemaBasedStream(dis);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed because normalizeXPath and getDDBeanRootVersion read
            // the node's prefix, namespace URI and local name. Without it, getLocalName would give
            // null.
            factory.setNamespaceAware(true);
            factory.setValidating(false); // no validate.
            // external entities are not resolved
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            node = builder.parse(deployInst).getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DDBeanCreateException(e.getMessage());
        } finally {
            // The schema-based stream is closed whether parsing succeeded or failed.
            if (deployInst != null) {
                deployInst.close();
                deployInst = null;
            }
        }
    }

    public ModuleType getType() {
        return moduleType;
    }

    public DeployableObject getDeployableObject() {
        return deployObject;
    }

    /**
     * Always null: no DTD version is derived for the descriptor.
     */
    public String getModuleDTDVersion() {
        return null;
    }

    public String getDDBeanRootVersion() {
        NamedNodeMap attrs = node.getAttributes();
        // The version attribute is looked up without a namespace; an unknown root name
        // with no such attribute gives null.
        Node version = attrs.getNamedItemNS(null, "version");
        if (version != null) {
            return version.getNodeValue();
        }

        return (String) ROOT_VERSIONS.get(node.getLocalName());
    }

    public String getFilename() {
        return filename;
    }
}
