/*
 * Converts between a JNLPDescriptor object model and an XMLTree shaped after the JNLP DTD, in both
 * directions. constructXMLTree walks the descriptor's information blocks, security flags, resource
 * groups and application type, and builds matching element nodes under a "jnlp" root.
 * getUserObject reads such a tree back into a fresh descriptor by looking up the same element and
 * attribute names, so the shared string constants keep the two directions in step. getPublicID and
 * getSystemID supply the DOCTYPE identifiers, with the system id resolved under the DTD directory
 * that XMLConverter provides.
 */
package jeus.tool.common.xml;

import java.util.Vector;

import jeus.tool.admin.config.jnlp.JNLPApplicationParam;
import jeus.tool.admin.config.jnlp.JNLPDescriptor;
import jeus.tool.admin.config.jnlp.JNLPInformationDesc;
import jeus.tool.admin.config.jnlp.JNLPInformationDescriptionDesc;
import jeus.tool.admin.config.jnlp.JNLPInformationIconDesc;
import jeus.tool.admin.config.jnlp.JNLPResourceDesc;
import jeus.tool.admin.config.jnlp.JNLPResourceElementDesc;
import jeus.tool.admin.config.jnlp.JNLPResourceExtDesc;
import jeus.tool.admin.config.jnlp.JNLPResourceExtensionDesc;
import jeus.tool.admin.config.jnlp.JNLPResourceJ2seDesc;
import jeus.tool.admin.config.jnlp.JNLPResourceJarDesc;
import jeus.tool.admin.config.jnlp.JNLPResourceNativelibDesc;
import jeus.tool.admin.config.jnlp.JNLPResourcePackageDesc;
import jeus.tool.admin.config.jnlp.JNLPResourcePropertyDesc;

/**
 * Stateless converter: every method works only on its argument and the static name constants, so
 * one instance can serve any number of conversions.
 */
public class JNLPDescriptorConverter extends XMLConverter {
    
    /**
     * File name of the DTD, appended to getDTDDir() by getSystemID to form the full system
     * identifier.
     */
    public static final String SYSTEM_ID = "jnlp_1_0.dtd";
    public static final String PUBLIC_ID = "-//Tmax Soft, Inc.//DTD JNLP Descriptor 3.0//EN";
    /**
     * Element and attribute names used both when writing and when reading; renaming one here
     * changes both directions together, which keeps round trips consistent.
     */
    public static final String JNLP = "jnlp";
    public static final String INFORMATION = "information";
    public static final String SECURITY = "security";
    public static final String RESOURCES = "resources";
    public static final String APPLICATION_DESC = "application-desc";
    public static final String APPLET_DESC = "applet-desc";
    public static final String COMPONENT_DESC = "component-desc";
    public static final String INSTALLER_DESC = "installer-desc";
    public static final String SPEC = "spec";
    public static final String VERSION = "version";
    public static final String CODEBASE = "codebase";
    public static final String HREF = "href";
    public static final String LOCALE = "locale";
    public static final String TITLE = "title";
    public static final String VENDOR = "vendor";
    public static final String HOMEPAGE = "homepage";
    public static final String DESCRIPTION = "description";
    public static final String ICON = "icon";
    public static final String OFFLINE = "offline-allowed";
    public static final String KIND = "kind";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String DEPTH = "depth";
    public static final String SIZE = "size";
    public static final String ALL_PERMISSION = "all-permissions";
    public static final String J2EE_PERMISSION = "j2ee-application-client-permissions";
    public static final String OS = "os";
    public static final String ARCH = "arch";
    public static final String J2SE = "j2se";
    public static final String JAR = "jar";
    public static final String NATIVELIB = "nativelib";
    public static final String EXTENSION = "extension";
    public static final String PROPERTY = "property";
    public static final String PACKAGE = "package";
    public static final String INITIAL_HEAP_SIZE = "initial-heap-size";
    public static final String MAX_HEAP_SIZE = "max-heap-size";
    public static final String MAIN = "main";
    public static final String DOWNLOAD = "download";
    public static final String PART = "part";
    public static final String EXT_DOWNLOAD = "ext-download";
    public static final String EXT_PART = "ext-part";
    public static final String RECURSIVE ="recursive";
    public static final String ARGUMENT = "argument";
    public static final String PARAM = "param";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String DOCUMENTBASE = "documentbase";
    public static final String MAIN_CLASS = "main-class";
    
    /**
     * Returns the same fixed value for every instance; nothing else in this class reads it.
     */
    public int getType() {
        return -1;
    }
    
    
    /**
     * Builds the tree in the element order the writer follows: root attributes, then each
     * information block, an optional security element, each resources group, and at most one
     * application-type element chosen from descriptor.appType.
     */
    public XMLTree constructXMLTree(Object object) {
        // make the jnlp_1_0.dtd tree
        XMLTree xmlTree = new XMLTree(JNLP);
        // The cast assumes the caller passes a JNLPDescriptor; any other type fails here with a
        // ClassCastException.
        JNLPDescriptor descriptor = (JNLPDescriptor)object;
        // With a null descriptor the method still returns a bare "jnlp" root that has no
        // attributes and no children.
        if (descriptor != null) {
            xmlTree.addStrictAttribute(SPEC, descriptor.spec);
            xmlTree.addStrictAttribute(VERSION, descriptor.version);
            xmlTree.addStrictAttribute(CODEBASE, descriptor.codebase);
            xmlTree.addStrictAttribute(HREF, descriptor.href);
            
            // One "information" element is written for each entry of informationVector, in vector
            // order, with title and vendor as child elements and locale as an attribute.
            for (int i = 0; i < descriptor.informationVector.size(); i++) {
                JNLPInformationDesc informationDesc = 
                    (JNLPInformationDesc)descriptor.informationVector.elementAt(i);
                XMLTree informationTree = new XMLTree(INFORMATION);
                informationTree.addStrictAttribute(LOCALE, informationDesc.locale);
                // set Strict subtree of XMLTree
                XMLUtil.constructStrictSubtree(informationTree,TITLE,informationDesc.title);
                XMLUtil.constructStrictSubtree(informationTree,VENDOR,informationDesc.vendor);
                // An all-blank homepage, such as "  ", produces no homepage element at all. This
                // pairs with the reader, which stores "" when the element is absent, so an empty
                // homepage survives a round trip.
                if (!informationDesc.homepage.trim().equals("")) {
                    XMLTree homepageTree = new XMLTree(HOMEPAGE);
                    homepageTree.addStrictAttribute(HREF, informationDesc.homepage);
                    informationTree.addElement(homepageTree);
                }
                // Each description becomes its own element whose text is the description and whose
                // kind is an attribute.
                for (int j = 0; j < informationDesc.descriptionVector.size(); j++) {
                    JNLPInformationDescriptionDesc descriptionDesc = 
                        (JNLPInformationDescriptionDesc)informationDesc.descriptionVector.elementAt(j);
                    XMLTree descriptionTree = new XMLTree(DESCRIPTION, descriptionDesc.description);
                    // The model uses "none" for a description without a kind, while the XML
                    // carries an empty kind. For example, kind "none" is written as kind="" and
                    // kind "short" is written unchanged. getUserObject maps an empty or missing
                    // kind back to "none".
                    String kindVal = descriptionDesc.kind;
                    if (kindVal.equals("none")) {
                        kindVal = "";
                    }
                    descriptionTree.addStrictAttribute(KIND, kindVal);
                    informationTree.addElement(descriptionTree);
                }
                // Icon attributes are copied as the strings held in the model, so width, height,
                // depth and size are written without numeric checks.
                for (int k = 0; k < informationDesc.iconVector.size(); k++) {
                    JNLPInformationIconDesc iconDesc = 
                        (JNLPInformationIconDesc)informationDesc.iconVector.elementAt(k);
                    XMLTree iconTree = new XMLTree(ICON);
                    iconTree.addStrictAttribute(HREF, iconDesc.href);
                    iconTree.addStrictAttribute(VERSION, iconDesc.version);
                    iconTree.addStrictAttribute(WIDTH, iconDesc.width);
                    iconTree.addStrictAttribute(HEIGHT, iconDesc.height);
                    iconTree.addStrictAttribute(KIND, iconDesc.kind);
                    iconTree.addStrictAttribute(DEPTH, iconDesc.depth);
                    iconTree.addStrictAttribute(SIZE, iconDesc.size);
                    informationTree.addElement(iconTree);
                }
                // offline-allowed is a marker element with no content: it is written only when the
                // flag is true, and the reader sets the flag from its mere presence.
                if (informationDesc.offline) {
                    XMLTree offlineTree = new XMLTree(OFFLINE);
                    informationTree.addElement(offlineTree);
                }
                xmlTree.addElement(informationTree);
            }
            
            // The security element is written only when useSecurity is set. Its two permission
            // children are independent markers, so an empty security element is possible when both
            // permission flags are false.
            if(descriptor.useSecurity){
                XMLTree securityTree =  new XMLTree(SECURITY);
                if(descriptor.isAllPermission){
                    XMLTree allPermissionTree = new XMLTree(ALL_PERMISSION);
                    securityTree.addElement(allPermissionTree);
                }
                if(descriptor.isJ2eePermission){
                     XMLTree j2eePermissionTree =  new XMLTree (J2EE_PERMISSION);
                     securityTree.addElement(j2eePermissionTree);
                }
                xmlTree.addElement(securityTree);
            }
            
            // Each resources group keeps its os, arch and locale attributes and then lists its
            // child elements in the order they appear in resourceElementVector.
            for (int i = 0; i < descriptor.resourceVector.size(); i++) {
                JNLPResourceDesc resourceDesc = 
                    (JNLPResourceDesc)descriptor.resourceVector.elementAt(i);
                XMLTree resourceTree = new XMLTree(RESOURCES);
                resourceTree.addStrictAttribute(OS,resourceDesc.os);
                resourceTree.addStrictAttribute(ARCH,resourceDesc.arch);
                resourceTree.addStrictAttribute(LOCALE,resourceDesc.locale);
                // Elements are told apart by their runtime class. An element whose class matches
                // none of the six branches is skipped without error.
                for (int j = 0; j < resourceDesc.resourceElementVector.size(); j++) {
                    JNLPResourceElementDesc elementDesc = 
                        (JNLPResourceElementDesc)resourceDesc.resourceElementVector.elementAt(j);
                    // The j2se element carries the version and href plus the initial and max heap
                    // sizes, all copied as strings.
                    if (elementDesc instanceof JNLPResourceJ2seDesc) {
                        JNLPResourceJ2seDesc jdesc = (JNLPResourceJ2seDesc)elementDesc;
                        XMLTree j2seTree = new XMLTree(J2SE);
                        j2seTree.addStrictAttribute(VERSION,jdesc.version);
                        j2seTree.addStrictAttribute(HREF,jdesc.href);
                        j2seTree.addStrictAttribute(INITIAL_HEAP_SIZE,jdesc.initHeapSize);
                        j2seTree.addStrictAttribute(MAX_HEAP_SIZE,jdesc.maxHeapSize);
                        resourceTree.addElement(j2seTree);
                    } else if (elementDesc instanceof JNLPResourceJarDesc) {
                        JNLPResourceJarDesc jadesc = (JNLPResourceJarDesc)elementDesc;
                        XMLTree jarTree = new XMLTree (JAR);
                        jarTree.addStrictAttribute(HREF,jadesc.href);
                        jarTree.addStrictAttribute(VERSION,jadesc.version);
                    
                        // The boolean main flag is written as the literal text "true" or "false";
                        // the reader treats only the exact text "true" as true.
                        if (jadesc.main) {
                            jarTree.addStrictAttribute(MAIN,"true");
                        } else {
                            jarTree.addStrictAttribute(MAIN,"false");
                        }
                        jarTree.addStrictAttribute(DOWNLOAD,jadesc.download);
                        jarTree.addStrictAttribute(SIZE,jadesc.size);
                        jarTree.addStrictAttribute(PART,jadesc.part);
                        resourceTree.addElement(jarTree);
                    } else if (elementDesc instanceof JNLPResourceNativelibDesc) {
                        JNLPResourceNativelibDesc ndesc = (JNLPResourceNativelibDesc)elementDesc;
                        XMLTree nTree = new XMLTree(NATIVELIB);
                        nTree.addStrictAttribute(HREF,ndesc.href);
                        nTree.addStrictAttribute(VERSION,ndesc.version);
                        nTree.addStrictAttribute(DOWNLOAD,ndesc.download);
                        nTree.addStrictAttribute(SIZE,ndesc.size);
                        nTree.addStrictAttribute(PART,ndesc.part);
                        resourceTree.addElement(nTree);
                    } else if (elementDesc instanceof JNLPResourceExtensionDesc) {
                        JNLPResourceExtensionDesc edesc = (JNLPResourceExtensionDesc)elementDesc;
                        XMLTree eTree = new XMLTree(EXTENSION);
                        eTree.addStrictAttribute(VERSION,edesc.version);
                        eTree.addStrictAttribute(NAME,edesc.name);
                        eTree.addStrictAttribute(HREF,edesc.href);
                        // Each ext-download entry of an extension becomes a nested child of the
                        // extension element, keeping ext-part, download and part.
                        for (int k = 0; k< edesc.extDownload.size(); k++) {
                            JNLPResourceExtDesc extDesc = (JNLPResourceExtDesc)edesc.extDownload.elementAt(k);
                            XMLTree extTree = new XMLTree(EXT_DOWNLOAD);
                            extTree.addStrictAttribute(EXT_PART,extDesc.extPart);
                            extTree.addStrictAttribute(DOWNLOAD,extDesc.download);
                            extTree.addStrictAttribute(PART,extDesc.part);
                            eTree.addElement(extTree);
                        }
                        resourceTree.addElement(eTree);
                    } else if (elementDesc instanceof JNLPResourcePropertyDesc) {
                        JNLPResourcePropertyDesc pdesc = (JNLPResourcePropertyDesc)elementDesc;
                        XMLTree pTree = new XMLTree(PROPERTY);
                        pTree.addStrictAttribute(NAME,pdesc.name);
                        pTree.addStrictAttribute(VALUE,pdesc.value);
                        resourceTree.addElement(pTree);
                    } else if (elementDesc instanceof JNLPResourcePackageDesc) {
                        JNLPResourcePackageDesc padesc = (JNLPResourcePackageDesc)elementDesc;
                        XMLTree paTree = new XMLTree(PACKAGE);
                        paTree.addStrictAttribute(NAME,padesc.name);
                        paTree.addStrictAttribute(PART,padesc.part);
                        // recursive uses the same literal "true"/"false" encoding as the jar main
                        // flag, and it is read back the same way.
                        if (padesc.recursive) {
                            paTree.addStrictAttribute(RECURSIVE,"true");
                        } else {
                            paTree.addStrictAttribute(RECURSIVE,"false");
                        }
                        resourceTree.addElement(paTree);
                    }
                }
                xmlTree.addElement(resourceTree);
            }
            
            // application type
            
            if(descriptor.appType.equals("application")){
                // Only these four appType strings produce an element, and they are compared
                // case-sensitively. Any other value, such as "Application", leaves the document
                // with no application-type element.
                XMLTree applicationTree = new XMLTree (APPLICATION_DESC);
                applicationTree.addStrictAttribute(MAIN_CLASS,descriptor.mainClass);
                for (int i = 0; i < descriptor.argVector.size(); i++) {
                    String arg = (String)descriptor.argVector.elementAt(i);
                    // Each argument is written as its own child element in argVector order, so the
                    // order of command-line arguments is preserved.
                    XMLUtil.constructSubtree(applicationTree,ARGUMENT,arg);
                }
                xmlTree.addElement(applicationTree);
                
            } else if (descriptor.appType.equals("applet")) {
                XMLTree appletTree = new XMLTree (APPLET_DESC);
                // Applet attributes are copied as strings. Parameters become param children, each
                // with a name and a value attribute.
                appletTree.addStrictAttribute(DOCUMENTBASE,descriptor.docBase);
                appletTree.addStrictAttribute(MAIN_CLASS,descriptor.mainClass);
                appletTree.addStrictAttribute(NAME,descriptor.appName);
                appletTree.addStrictAttribute(WIDTH,descriptor.appWidth);
                appletTree.addStrictAttribute(HEIGHT,descriptor.appHeight);
                for (int i = 0; i < descriptor.paramVector.size(); i++) {
                    JNLPApplicationParam appParam = (JNLPApplicationParam)descriptor.paramVector.elementAt(i);
                    XMLTree appParamTree = new XMLTree(PARAM);
                    appParamTree.addStrictAttribute(NAME,appParam.name);
                    appParamTree.addStrictAttribute(VALUE,appParam.value);
                    appletTree.addElement(appParamTree);
                }
                xmlTree.addElement(appletTree);
            } else if (descriptor.appType.equals("component")) {
                // A component descriptor is written as an empty element with no attributes or
                // children.
                XMLTree appParamTree = new XMLTree (COMPONENT_DESC);
                xmlTree.addElement(appParamTree);
            } else if (descriptor.appType.equals("installer")) {
                // An installer carries only its main class; arguments and parameters from the
                // model are not written for this type.
                XMLTree installerTree = new XMLTree (INSTALLER_DESC);
                installerTree.addStrictAttribute(MAIN_CLASS,descriptor.mainClass);
                xmlTree.addElement(installerTree);
            }
        }
        // The same tree object that was created at the start is returned, now populated, or left
        // bare when the descriptor was null.
        return xmlTree;
    }
    
    /**
     * Public identifier that the XML writer places in the DOCTYPE.
     */
    public String getPublicID() {
        return PUBLIC_ID;
    }
    
    /**
     * Concatenates the DTD directory from XMLConverter with the DTD file name. No separator is
     * added here, so the directory value must end with one.
     */
    public String getSystemID() {
        return getDTDDir() + SYSTEM_ID;
    }
    
    /**
     * Rebuilds a descriptor by looking up named children rather than walking the tree in order.
     * Repeated or out-of-order sections are therefore regrouped by type.
     */
    public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
        JNLPDescriptor desc = null;
        // Returns null when the root is not named "jnlp", so callers must check for null before
        // using the result.
        if (xmlTree.getName().equals(JNLP)) {
            desc = new JNLPDescriptor();
            desc.setSpec(xmlTree.getAttribute(SPEC));
            desc.setVersion(xmlTree.getAttribute(VERSION));
            desc.setCodebase(xmlTree.getAttribute(CODEBASE));
            desc.setHref(xmlTree.getAttribute(HREF));
            
            // A null result from getElements leaves informationVector in whatever state the new
            // JNLPDescriptor starts with, instead of setting an empty vector.
            Vector informationVector = xmlTree.getElements(INFORMATION);
            if (informationVector != null) {
                Vector informationDescValues = new Vector();
                for (int i = 0; i < informationVector.size(); i++) {
                    XMLTree informationTree = (XMLTree)informationVector.elementAt(i);
                    JNLPInformationDesc informationDesc = new JNLPInformationDesc();
                    informationDesc.setLocale(informationTree.getAttribute(LOCALE));
                    informationDesc.setTitle(XMLUtil.getSubtreeValue(informationTree, TITLE));
                    informationDesc.setVendor(XMLUtil.getSubtreeValue(informationTree, VENDOR));
                    XMLTree homepageTree = informationTree.getFirstElement(HOMEPAGE);
                    // A missing homepage element becomes "". This pairs with the writer, which
                    // omits the element for a blank homepage.
                    informationDesc.setHomepage(homepageTree == null ? "" : homepageTree.getAttribute(HREF));
                    
                    Vector descriptionVector=  informationTree.getElements(DESCRIPTION);
                    if (descriptionVector != null) {
                        Vector descriptionDescValues = new Vector();
                        for (int j = 0; j < descriptionVector.size(); j++) {
                            XMLTree descriptionTree = (XMLTree)descriptionVector.elementAt(j);
                            JNLPInformationDescriptionDesc descriptionDesc = new JNLPInformationDescriptionDesc();
                            descriptionDesc.setDescription(descriptionTree.getValue());
                            // A missing or empty kind attribute becomes "none", the inverse of the
                            // writer's mapping. For example, kind="" reads back as "none", while
                            // kind="one-line" is kept unchanged.
                            String kindVal = descriptionTree.getAttribute(KIND);
                            if (kindVal == null || kindVal.equals("")) {
                                kindVal = "none";
                            }
                            descriptionDesc.setKind(kindVal);
                            descriptionDescValues.addElement(descriptionDesc);
                        }
                        informationDesc.setDescriptionVector(descriptionDescValues);
                    }
                    
                    Vector iconVector = informationTree.getElements(ICON);
                    if (iconVector != null) {
                        Vector iconDescValues = new Vector();
                        for (int k = 0; k < iconVector.size(); k++) {
                            XMLTree iconTree = (XMLTree)iconVector.elementAt(k);
                            JNLPInformationIconDesc iconDesc = new JNLPInformationIconDesc();
                            iconDesc.setHref(iconTree.getAttribute(HREF));
                            iconDesc.setVersion(iconTree.getAttribute(VERSION));
                            iconDesc.setWidth(iconTree.getAttribute(WIDTH));
                            iconDesc.setHeight(iconTree.getAttribute(HEIGHT));
                            iconDesc.setKind(iconTree.getAttribute(KIND));
                            iconDesc.setDepth(iconTree.getAttribute(DEPTH));
                            iconDesc.setSize(iconTree.getAttribute(SIZE));
                            iconDescValues.addElement(iconDesc);
                        }
                        informationDesc.setIconVector(iconDescValues);
                    }
                    
                    // Only the presence of offline-allowed is checked. When it is absent the
                    // offline setter is not called, so the flag keeps the descriptor's initial
                    // value.
                    XMLTree offlineTree = informationTree.getFirstElement(OFFLINE);
                    if(offlineTree != null){
                        informationDesc.setOffline(true);
                    }
                    informationDescValues.addElement(informationDesc);
                }
                desc.setInformationVector(informationDescValues);
             }
            
            // The presence of a security element alone turns on useSecurity, even when it has no
            // permission children. Each permission flag is then set only if its own marker element
            // exists.
            XMLTree securityTree = xmlTree.getFirstElement(SECURITY);
            if(securityTree!=null){
                desc.setUseSecurity(true);
                XMLTree allPermTree = securityTree.getFirstElement(ALL_PERMISSION);
                if(allPermTree!=null){
                    desc.setIsAllPermission(true);
                }
                XMLTree j2eePermTree = securityTree.getFirstElement(J2EE_PERMISSION);
                if(j2eePermTree!=null){
                    desc.setIsJ2eePermission(true);
                }
            }
            
            
            // Each resources element becomes one JNLPResourceDesc, and the groups keep their
            // document order.
            Vector resourceVector = xmlTree.getElements(RESOURCES);
            if (resourceVector != null) {
                Vector resourceDescValues = new Vector();
                for (int i = 0; i < resourceVector.size(); i++) {
                    XMLTree resourceTree = (XMLTree)resourceVector.elementAt(i);
                    JNLPResourceDesc resourceDesc = new JNLPResourceDesc();
                    resourceDesc.setOs(resourceTree.getAttribute(OS));
                    resourceDesc.setArch(resourceTree.getAttribute(ARCH));
                    resourceDesc.setLocale(resourceTree.getAttribute(LOCALE));
                    
                    // Child elements are gathered type by type in a fixed order: j2se, jar,
                    // nativelib, extension, property, package. A group written as jar then j2se
                    // therefore reads back as j2se then jar, so the original mixed order is not
                    // kept.
                    Vector elementVector = resourceTree.getElement(J2SE);
                    Vector elementValuesVector = new Vector();
                    if (elementVector != null) {
                        for (int j = 0; j < elementVector.size(); j++) {
                            XMLTree j2seTree = (XMLTree)elementVector.elementAt(j);
                            JNLPResourceJ2seDesc j2seDesc = new JNLPResourceJ2seDesc();
                            j2seDesc.setVersion(j2seTree.getAttribute(VERSION));
                            j2seDesc.setHref(j2seTree.getAttribute(HREF));
                            j2seDesc.setInitHeapSize(j2seTree.getAttribute(INITIAL_HEAP_SIZE));
                            j2seDesc.setMaxHeapSize(j2seTree.getAttribute(MAX_HEAP_SIZE));
                            elementValuesVector.addElement(j2seDesc);
                        }
                    }
                    
                    // elementVector is reused for each element type, while elementValuesVector
                    // collects the results of all six types into one list for this group.
                    elementVector = resourceTree.getElement(JAR);
                    if (elementVector != null) {
                        for (int k = 0; k < elementVector.size(); k++) {
                            XMLTree jarTree = (XMLTree)elementVector.elementAt(k);
                            JNLPResourceJarDesc jarDesc = new JNLPResourceJarDesc();
                            jarDesc.setHref(jarTree.getAttribute(HREF));
                            jarDesc.setVersion(jarTree.getAttribute(VERSION));
                            // Any MAIN value other than exactly "true", including "TRUE", yields
                            // main = false.
                            if (jarTree.getAttribute(MAIN).equals("true")) {
                                jarDesc.setMain(true);
                            } else {
                                jarDesc.setMain(false);
                            }
                            jarDesc.setDownload(jarTree.getAttribute(DOWNLOAD));
                            jarDesc.setSize(jarTree.getAttribute(SIZE));
                            jarDesc.setPart(jarTree.getAttribute(PART));
                            elementValuesVector.addElement(jarDesc);
                        }
                    }
                    elementVector = resourceTree.getElement(NATIVELIB);
                    if (elementVector != null) {
                        for (int m = 0; m < elementVector.size(); m++) {
                            XMLTree nativelibTree = (XMLTree)elementVector.elementAt(m);
                            JNLPResourceNativelibDesc nDesc = new JNLPResourceNativelibDesc();
                            nDesc.setHref(nativelibTree.getAttribute(HREF));
                            nDesc.setVersion(nativelibTree.getAttribute(VERSION));
                            nDesc.setDownload(nativelibTree.getAttribute(DOWNLOAD));
                            nDesc.setSize(nativelibTree.getAttribute(SIZE));
                            nDesc.setPart(nativelibTree.getAttribute(PART));
                            elementValuesVector.addElement(nDesc);
                        }
                    }
                    elementVector = resourceTree.getElement(EXTENSION);
                    if (elementVector != null) {
                        for (int p = 0; p < elementVector.size(); p++) {
                            XMLTree extensionTree = (XMLTree)elementVector.elementAt(p);
                            JNLPResourceExtensionDesc extensionDesc = new JNLPResourceExtensionDesc();
                            extensionDesc.setHref(extensionTree.getAttribute(HREF));
                            extensionDesc.setVersion(extensionTree.getAttribute(VERSION));
                            extensionDesc.setName(extensionTree.getAttribute(NAME));
                            // ext-download children are attached only when present; otherwise the
                            // extension's extDownload keeps its initial value.
                            Vector extVector = extensionTree.getElements(EXT_DOWNLOAD);
                            if (extVector != null) {
                                Vector extDescValues = new Vector();
                                for (int w = 0; w < extVector.size(); w++) {
                                    XMLTree extTree = (XMLTree)extVector.elementAt(w);
                                    JNLPResourceExtDesc extDesc = new JNLPResourceExtDesc();
                                    extDesc.setExtPart(extTree.getAttribute(EXT_PART));
                                    extDesc.setDownload(extTree.getAttribute(DOWNLOAD));
                                    extDesc.setPart(extTree.getAttribute(PART));
                                    extDescValues.addElement(extDesc);
                                }
                                extensionDesc.setExtDownload(extDescValues);
                            }
                            elementValuesVector.addElement(extensionDesc);
                        }
                    }
                    elementVector = resourceTree.getElement(PROPERTY);
                    if (elementVector != null) {
                        for (int h = 0; h < elementVector.size(); h++) {
                            XMLTree prTree = (XMLTree)elementVector.elementAt(h);
                            JNLPResourcePropertyDesc prDesc = new JNLPResourcePropertyDesc();
                            prDesc.setName(prTree.getAttribute(NAME));
                            prDesc.setValue(prTree.getAttribute(VALUE));
                            elementValuesVector.addElement(prDesc);
                        }
                    }
                    elementVector = resourceTree.getElement(PACKAGE);
                    if (elementVector != null) {
                        for (int q = 0; q < elementVector.size(); q++) {
                            XMLTree paTree = (XMLTree)elementVector.elementAt(q);
                            JNLPResourcePackageDesc paDesc = new JNLPResourcePackageDesc();
                            paDesc.setName(paTree.getAttribute(NAME));
                            paDesc.setPart(paTree.getAttribute(PART));
                            // Same rule as the jar main flag: only the exact text "true" sets
                            // recursive.
                            if (paTree.getAttribute(RECURSIVE).equals("true")) {
                                paDesc.setRecursive(true);
                            } else {
                                paDesc.setRecursive(false);
                            }
                            elementValuesVector.addElement(paDesc);
                        }
                    }
                    // The combined element list is stored even when it is empty, so a resources
                    // group with no children reads back with an empty element vector.
                    resourceDesc.setResourceElementVector(elementValuesVector);
                    resourceDescValues.add(resourceDesc);
                }
                desc.setResourceVector(resourceDescValues);
            }
            // All four application-type elements are looked up at once, but only one is used. The
            // checks below go in the order application, applet, component, installer, so if
            // several are present the first in that order wins.
            XMLTree applicationTree = xmlTree.getFirstElement(APPLICATION_DESC);
            XMLTree appletTree = xmlTree.getFirstElement(APPLET_DESC);
            XMLTree componentTree = xmlTree.getFirstElement(COMPONENT_DESC);
            XMLTree installerTree = xmlTree.getFirstElement(INSTALLER_DESC);
            
            // For an application, appType and mainClass are always set, and the argument list is
            // replaced only when argument elements exist.
            if (applicationTree != null) {
                desc.setAppType("application");
                desc.setMainClass(applicationTree.getAttribute(MAIN_CLASS));
                Vector argTreeVector = applicationTree.getElement(ARGUMENT);
                Vector argValueVector = new Vector();
                // When no argument elements are found, setArgVector is not called and the
                // descriptor keeps its initial argument list.
                if (argTreeVector != null) {
                    for (int i = 0; i< argTreeVector.size(); i++) {
                        XMLTree argTree = (XMLTree)argTreeVector.elementAt(i);
                        String arg = argTree.getValue();
                        // Arguments whose element has no text value are dropped. For example,
                        // three argument elements where the middle one is empty yield a two-entry
                        // list.
                        if (arg != null) {
                            argValueVector.addElement(arg);
                        }
                    }
                    desc.setArgVector(argValueVector);
                }
            } else if (appletTree != null) {
                // For an applet, the main class, document base, name, width and height are all
                // copied as attribute strings, with no parsing of the sizes.
                desc.setAppType("applet");
                desc.setMainClass(appletTree.getAttribute(MAIN_CLASS));
                desc.setDocBase(appletTree.getAttribute(DOCUMENTBASE));
                desc.setAppName(appletTree.getAttribute(NAME));
                desc.setAppWidth(appletTree.getAttribute(WIDTH));
                desc.setAppHeight(appletTree.getAttribute(HEIGHT));
                
                Vector paramTreeVector = appletTree.getElement(PARAM);
                Vector paramValueVector = new Vector();
                // Parameters are rebuilt through the JNLPApplicationParam constructor, one per
                // param element and in document order. As with arguments, the list is replaced
                // only when param elements exist.
                if (paramTreeVector != null) {
                    for (int i = 0; i< paramTreeVector.size(); i++) {
                        XMLTree paramTree = (XMLTree)paramTreeVector.elementAt(i);
                        String paramName  = paramTree.getAttribute(NAME);
                        String paramValue = paramTree.getAttribute(VALUE);
                        JNLPApplicationParam appletParam = new JNLPApplicationParam(paramName,paramValue);
                        paramValueVector.addElement(appletParam);
                    }
                    desc.setParamVector(paramValueVector);
                }
                
            } else if (componentTree != null) {
                // A component has no attributes to read, so only the type string is recorded.
                desc.setAppType("component");
            } else if (installerTree != null) {
                desc.setAppType("installer");
                // An installer records only its main class, which matches what constructXMLTree
                // writes for this type.
                desc.setMainClass(installerTree.getAttribute(MAIN_CLASS));
            }
        }
        // Returns the populated descriptor, or null when the root element was not "jnlp". Sections
        // missing from the XML keep the defaults of the new JNLPDescriptor.
        return desc;
    }
    
    
}
