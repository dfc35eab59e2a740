/*
 * Converts an enterprise application descriptor to and from an XML tree rooted at "application".
 * Writing adds the icon, display name and description, then one module element per module through
 * constructModuleTree, then the security roles. Reading reverses this, and getModules turns module
 * elements back into ModuleInfo objects. The integer module type is mapped to a child element name
 * on the way out and recovered from whichever child is present on the way in. The two mappings
 * differ: writing sends every type other than 1, 3 and 4 to web, and reading always gives web
 * modules type 2. So a module of type 5 is written as web and read back as type 2.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.tool.ApplicationDescriptor;
import jeus.descriptor.tool.ModuleInfo;
import jeus.tool.manager.WIOParameters;

public class ApplicationDescriptorConverter extends XMLConverter {
    // elements
    public static final String APPLICATION = "application";
    public static final String MODULE = "module";
    public static final String EJB = "ejb";
    public static final String JAVA = "java";
    public static final String CONNECTOR = "connector";
    public static final String WEB = "web";
    public static final String ALT_DD = "alt-dd";
    public static final String WEB_URI = "web-uri";
    public static final String CONTEXT_ROOT = "context-root";
    public static final String ICON = "icon";
    public static final String SMALL_ICON = "small-icon";
    public static final String LARGE_ICON = "large-icon";
    public static final String DISPLAY_NAME = "display-name";
    public static final String DESCRIPTION = "description";

    public static final String SECURITY_ROLE = "security-role";
    public static final String ROLE_NAME = "role-name";

    // descriptor type id of application.xml
    public int getType() {
        return 1103;
    }

    public String getSystemID() {
        // Uses the same id as getType, so the written DOCTYPE matches this converter.
        return WIOParameters.getSystemID(1103);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(1103);
    }

    public XMLTree constructXMLTree(Object object) {
        XMLTree appTree = new XMLTree(APPLICATION);
        ApplicationDescriptor appDescriptor = (ApplicationDescriptor) object;

        CommonXMLConverter.constructIconTree(appTree, appDescriptor.getIconInfo());

        XMLUtil.constructSubtree(appTree, DISPLAY_NAME, appDescriptor.getDisplayName());
        XMLUtil.constructSubtree(appTree, DESCRIPTION, appDescriptor.getDescription());

        // The module collection is copied to an array so that constructModuleTree can walk it by
        // index and cast each entry.
        constructModuleTree(appTree, appDescriptor.getModules().toArray());
        CommonXMLConverter.constructSecurityRoleTree(appTree, appDescriptor.getSecurityRoles());
        return appTree;
    }

    private void constructModuleTree(XMLTree xmlTree, Object[] modules) {
        // A null array writes no module elements, and so does an empty one.
        if (modules == null)
            return;

        for (int i = 0; i < modules.length; i++) {
            XMLTree moduleTree = new XMLTree(MODULE);
            ModuleInfo moduleInfo = (ModuleInfo) modules[i];

            // module types: 1 = ejb, 3 = java, 4 = connector, anything else = web
            int type = moduleInfo.getType();
            // For example, type 3 with URI "x.jar" produces a module element with a java child
            // holding "x.jar".
            if (type == 1)
                XMLUtil.constructSubtree(moduleTree, EJB, moduleInfo.getURI());
            else if (type == 3)
                XMLUtil.constructSubtree(moduleTree, JAVA, moduleInfo.getURI());
            else if (type == 4)
                XMLUtil.constructSubtree(moduleTree, CONNECTOR, moduleInfo.getURI());
            else {
                // Only web modules get a nested element, holding both the URI and the context
                // root. The other kinds put the URI directly under module.
                XMLTree webTree = new XMLTree(WEB);
                XMLUtil.constructSubtree(webTree, WEB_URI, moduleInfo.getURI());
                XMLUtil.constructSubtree(webTree, CONTEXT_ROOT, moduleInfo.getContextRoot());
                moduleTree.addElement(webTree);
            }

            // alt-dd is added for every module kind, after the element that carries the type.
            XMLUtil.constructSubtree(moduleTree, ALT_DD, moduleInfo.getAltDD());
            // Each module element is attached to the application tree only after its children are
            // filled in.
            xmlTree.addElement(moduleTree);
        }
    }

    public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
        // A root with any other name is not converted and null is returned.
        if (xmlTree.getName().equals(APPLICATION)) {
            ApplicationDescriptor appDescriptor = new ApplicationDescriptor();

            appDescriptor.setIconInfo(CommonXMLConverter.getIconInfo(xmlTree));

            appDescriptor.setDisplayName(XMLUtil.getSubtreeValue(xmlTree, DISPLAY_NAME));
            appDescriptor.setDescription(XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION));

            // getModules never returns null. If there are no module elements, the descriptor gets
            // an empty Vector.
            appDescriptor.setModules(getModules(xmlTree));
            appDescriptor.setSecurityRoles(CommonXMLConverter.getSecurityRoles(xmlTree));

            return appDescriptor;
        }
        return null;
    }

    /**
     * Returns one entry per module element of a known kind, in enumeration order.
     */
    private Vector getModules(XMLTree xmlTree) {
        Vector modules = new Vector();
        Enumeration e = xmlTree.elements(MODULE);

        while (e.hasMoreElements()) {
            XMLTree moduleTree = (XMLTree) e.nextElement();
            // alt-dd is read before the type is decided, so every kind of module keeps its
            // alternate descriptor.
            String altDD = XMLUtil.getSubtreeValue(moduleTree, ALT_DD);
            String ejb = XMLUtil.getSubtreeValue(moduleTree, EJB);
            String javaUri = XMLUtil.getSubtreeValue(moduleTree, JAVA);
            String connector = XMLUtil.getSubtreeValue(moduleTree, CONNECTOR);
            // web is fetched as a subtree rather than a value because its URI and context root are
            // nested one level deeper.
            XMLTree webTree = moduleTree.getFirstElement(WEB);
            // The first match in the order ejb, java, connector, web decides the type. A module
            // with none of these children leaves module null, and it is skipped below.
            ModuleInfo module = null;

            // module types: 1 = ejb, 2 = web, 3 = java, 4 = connector
            if (ejb != null)
                module = new ModuleInfo(1, ejb, altDD);
            else if (javaUri != null)
                module = new ModuleInfo(3, javaUri, altDD);
            else if (connector != null)
                module = new ModuleInfo(4, connector, altDD);
            else if (webTree != null) {
                // web-uri and context-root are looked up inside the web element, not the module
                // element.
                String webURI = XMLUtil.getSubtreeValue(webTree, WEB_URI);
                String contextRoot = XMLUtil.getSubtreeValue(webTree, CONTEXT_ROOT);
                // Only web modules use the four-argument constructor that also records the context
                // root. For example, a module with both ejb and web children becomes type 1, and
                // its context root is dropped.
                module = new ModuleInfo(2, webURI, altDD, contextRoot);
            }
            if (module != null)
                modules.addElement(module);
        }
        // Entries keep the order in which elements returns the module trees.
        return modules;
    }
}
