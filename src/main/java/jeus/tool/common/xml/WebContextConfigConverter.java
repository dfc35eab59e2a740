/*
 * Converts between an XML tree rooted at jeus-web-dd and a JeusWebDescriptor holding a group name,
 * a group doc base and one ContextDescriptor. getUserObject reads the tree top-down. Group fields
 * come from child element text and context settings from Context attributes. Each optional section
 * under Context is then read in turn: class path, indexing, deny-download, aliasing, role mapping,
 * EJB, resource and resource-env references, and file caching. constructXMLTree builds a tree from
 * a descriptor using the same element and attribute names that getUserObject reads. The two
 * directions share only the string constants declared here and keep no instance state.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.tool.JeusWebDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.FileCachingDescriptor;
import jeus.servlet.deployment.descriptor.RoleMappingDescriptor;
import jeus.util.ErrorMsgManager;

/**
 * The constants below are the tag and attribute vocabulary used by both conversion directions, so
 * renaming one changes the XML format that is both read and written.
 */
public class WebContextConfigConverter extends XMLConverter {

	/**
	 * A bare file name, not a path; getSystemID prefixes it with the DTD directory.
	 */
	public static final String SYSTEM_ID = "jeus-web-dd.dtd";
	public static final String PUBLIC_ID = "-//Tmax Soft., Inc.//DTD Jeus Web Deployment Info.//EN";
	
    public static final String JEUS_WEB_DD = "jeus-web-dd";

    public static final String GROUP_NAME = "GroupName";

    public static final String GROUP_DOC_BASE = "GroupDocBase";

    public static final String CONTEXT = "Context";

    public static final String CONTEXT_NAME = "ContextName";

    public static final String CONTEXT_PATH = "ContextPath";

    public static final String DOC_BASE = "DocBase";

    public static final String AUTO_RELOAD = "AutoReload";

    public static final String ENABLE_JSP = "EnableJSP";

    public static final String ALLOW_INDEXING = "AllowIndexing";

    public static final String DIRECTORY = "Directory";

    public static final String DENY_DOWNLOAD = "DenyDownload";

    public static final String FILE = "File";

    public static final String EXTENSION = "Extension";

    public static final String ALIASING = "Aliasing";

    public static final String ALIAS = "Alias";

    public static final String ALIAS_NAME = "AliasName";

    public static final String REAL_PATH = "RealPath";

    public static final String FILE_CACHING = "FileCaching";

    public static final String USER_LOG = "UserLog";

    public static final String USER_LOG_BUFFER_SIZE = "UserLogBufferSize";

    public static final String USER_LOG_VALID_DAYS = "UserLogValidDays";

    public static final String ROLE_MAPPING = "RoleMapping";

    public static final String ROLE = "Role";

    public static final String ROLE_NAME = "RoleName";

    public static final String USER_NAME = "UserName";

    public static final String EJB_REF = "EjbRef";

    public static final String EJB_REF_NAME = "EjbRefName";

    public static final String JNDI_NAME = "JndiName";

    public static final String RESOURCE_REF = "ResourceRef";

    public static final String RES_REF_NAME = "ResourceRefName";

    public static final String RESOURCE_ENV_REF = "ResourceEnvRef";

    public static final String RESOURCE_ENV_REF_NAME = "ResourceEnvRefName";

    public static final String ADDED_CLASSPATH = "AddedClassPath";

    public static final String MAX_IDLE_TIME = "MaxIdleTime";

    public static final String MAX_CACHE_MEMORY = "MaxCacheMemory";
    
    /**
     * Written as the UserLog attribute when the context has no user log file.
     */
    public static final String CONSOLE = "console";
    
    public static final String CLASS_PATH = "ClassPath";
    
	public int getType() {
		return -1;
	}

	public String getPublicID() {
		return PUBLIC_ID;
	}

	/**
	 * Concatenates getDTDDir() and the file name with no separator in between, so the directory
	 * string must already end in one; for example "/dtd/" gives "/dtd/jeus-web-dd.dtd".
	 */
	public String getSystemID() {
		return new StringBuffer().append(getDTDDir()).append(SYSTEM_ID)
				.toString();
	}
	
	/**
	 * Returns null rather than throwing when the root element is not jeus-web-dd. A missing
	 * Context, a rejected context attribute or a rejected alias ends the conversion with an
	 * XMLConverterException carrying the localized descriptor message.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
        JeusWebDescriptor desc;

        XMLTree jeusWebTree = xmlTree;
        if (!jeusWebTree.getName().equals(JEUS_WEB_DD)) {
            return null;
        }

        desc = new JeusWebDescriptor();

        // Group name and doc base are read as child element text through XMLUtil.getSubtreeValue,
        // unlike the context settings, which are attributes.
        desc.setGroupName(XMLUtil.getSubtreeValue(jeusWebTree, GROUP_NAME));
        desc.setGroupDocBase(XMLUtil.getSubtreeValue(jeusWebTree,
                GROUP_DOC_BASE));

        //Context must be only one for Jeus Web xml
        XMLTree contextTree = jeusWebTree.getFirstElement(CONTEXT);
        // Only the first Context child is read and any further Context elements are ignored; a
        // missing one is fatal because every later section hangs off it.
        if (contextTree == null) {
            throw new XMLConverterException("Context must be set for jeus-web.xml");
        }

        ContextDescriptor context = new ContextDescriptor();
        // Scratch holder reused by several of the loops below for each child's text.
        String value = null;
        // The setters receive raw attribute strings and do their own interpretation; the first
        // DescriptorException from any of them aborts the whole conversion before any child
        // section is read.
        try {
            context.setContextName(contextTree
                    .getAttribute(CONTEXT_NAME));
            context.setContextPath(contextTree
                    .getAttribute(CONTEXT_PATH));
            context.setDocBase(contextTree.getAttribute(DOC_BASE));
            context.setUserLog(contextTree.getAttribute(USER_LOG));
            context.setUserLogBufferSize(contextTree
                    .getAttribute(USER_LOG_BUFFER_SIZE));
            context.setUserLogValidDays(contextTree
                    .getAttribute(USER_LOG_VALID_DAYS));
            context.setEnableJSP(contextTree.getAttribute(ENABLE_JSP));
            context.setAutoReload(contextTree
                    .getAttribute(AUTO_RELOAD));
        } catch (DescriptorException de) {
            String msg = ErrorMsgManager.getLocalizedString(de);
            throw new XMLConverterException(msg);
        }

        XMLTree addedClassPathTree = null;
        addedClassPathTree = contextTree.getFirstElement(ADDED_CLASSPATH);
        if (addedClassPathTree != null) {
            // Every child of AddedClassPath is taken whatever its element name; only its text is
            // kept, in document order.
            Vector classPathTrees = addedClassPathTree.getElements();
            for (int i = 0; i < classPathTrees.size(); i++) {
                value = ((XMLTree) classPathTrees.get(i)).getValue();
                context.addAddedClassPath(value);
            }
        }

        XMLTree allowIndexingTree = null;
        allowIndexingTree = contextTree.getFirstElement(ALLOW_INDEXING);
        if (allowIndexingTree != null) {
            // As with the class path, child names under AllowIndexing are not checked and each
            // child's text becomes one allowed directory.
            Vector dirTrees = allowIndexingTree.getElements();
            for (int i = 0; i < dirTrees.size(); i++) {
                value = ((XMLTree) dirTrees.get(i)).getValue();
                context.addAllowIndexing(value);
            }
        }

        XMLTree denyDownloadTree = null;
        denyDownloadTree = contextTree.getFirstElement(DENY_DOWNLOAD);
        if (denyDownloadTree != null) {
            // Each DenyDownload child passes its element name along with its text. For example, a
            // File child with text a.txt becomes addDenyDownload("File", "a.txt"). This lets the
            // descriptor group entries by kind, which constructXMLTree reads back under the keys
            // File, Directory and Extension.
            Vector denyTrees = denyDownloadTree.getElements();

            for (int i = 0; i < denyTrees.size(); i++) {
                String name = ((XMLTree) denyTrees.get(i)).getName();
                value = ((XMLTree) denyTrees.get(i)).getValue();
                context.addDenyDownload(name, value);
            }
        }

        XMLTree aliasingTree = null;
        aliasingTree = contextTree.getFirstElement(ALIASING);
        if (aliasingTree != null) {
            // Only Alias children are read, and both the alias name and the real path are
            // attributes; the first alias the descriptor rejects stops the conversion.
            Vector aliasTrees = aliasingTree.getElements(ALIAS);
            String aliasName = null, realPath = null;

            for (int i = 0; i < aliasTrees.size(); i++) {
                XMLTree aliasTree = (XMLTree) aliasTrees.get(i);
                aliasName = aliasTree.getAttribute(ALIAS_NAME);
                realPath = aliasTree.getAttribute(REAL_PATH);
                try {
                    context.addAliasing(aliasName, realPath);
                } catch (DescriptorException de) {
                    String msg = ErrorMsgManager.getLocalizedString(de);
                    throw new XMLConverterException(msg);
                }
            }
        }

        XMLTree roleMappingTree = null;
        roleMappingTree = contextTree.getFirstElement(ROLE_MAPPING);
        if (roleMappingTree != null) {
            // One RoleMappingDescriptor collects every Role. Each role's UserName children are
            // gathered into a fresh Vector in document order, and the mapping is set on the
            // context only when a RoleMapping element exists.
            RoleMappingDescriptor rmDesc = new RoleMappingDescriptor();

            Vector roleTrees = roleMappingTree.getElements(ROLE);
            for (int i = 0; i < roleTrees.size(); i++) {
                XMLTree roleTree = (XMLTree) roleTrees.get(i);
                String roleName = roleTree.getAttribute(ROLE_NAME);

                Vector userTrees = roleTree.getElements(USER_NAME);
                Vector users = new Vector();
                for (int j = 0; j < userTrees.size(); j++) {
                    value = ((XMLTree) userTrees.get(j)).getValue();
                    users.addElement(value);
                }

                rmDesc.addRoleMapping(roleName, users);
            }

            context.setRoleMapping(rmDesc);
        }
        
        {
            // EjbRef elements sit directly under Context with no wrapper element. The table is set
            // on the context even when empty, and a repeated EjbRefName keeps the last JNDI name
            // because Hashtable.put replaces the earlier value.
            Enumeration ejbRefTrees = contextTree.elements(EJB_REF);
            //may not exist
            Hashtable ejbRefs = new Hashtable();
            while (ejbRefTrees.hasMoreElements()) {
                XMLTree ejbRefTree = (XMLTree) ejbRefTrees.nextElement();
                String ejbRefName = XMLUtil.getSubtreeValue(ejbRefTree, EJB_REF_NAME);
                String jndiName = XMLUtil.getSubtreeValue(ejbRefTree, JNDI_NAME);
                ejbRefs.put(ejbRefName, jndiName);
            }
            context.setEJBRefs(ejbRefs);
        }

        {
            // Same pattern as the EJB references, keyed by ResourceRefName; the table is always
            // set, possibly empty.
            Enumeration resRefTrees = contextTree.elements(RESOURCE_REF);
            //may not exist
            Hashtable resRefs = new Hashtable();
            while (resRefTrees.hasMoreElements()) {
                XMLTree resRefTree = (XMLTree) resRefTrees.nextElement();
                String resName = XMLUtil.getSubtreeValue(resRefTree, RES_REF_NAME);
                String jndiName = XMLUtil.getSubtreeValue(resRefTree, JNDI_NAME);
                resRefs.put(resName, jndiName);
            }
            context.setResourceRefs(resRefs);
        }

        {
            // Same pattern again for ResourceEnvRef elements, keyed by ResourceEnvRefName.
            Enumeration resEnvRefTrees = contextTree.elements(RESOURCE_ENV_REF);
            //may not exist
            Hashtable resEnvRefs = new Hashtable();
            while (resEnvRefTrees.hasMoreElements()) {
                XMLTree resEnvRefTree = (XMLTree) resEnvRefTrees.nextElement();
                String resName = XMLUtil.getSubtreeValue(resEnvRefTree, RESOURCE_ENV_REF_NAME);
                String jndiName = XMLUtil.getSubtreeValue(resEnvRefTree, JNDI_NAME);
                resEnvRefs.put(resName, jndiName);
            }
            context.setResourceEnvRefs(resEnvRefs);
        }
                
        {
            XMLTree fileCachingTree = null;
            fileCachingTree = contextTree.getFirstElement(FILE_CACHING);
            // MaxIdleTime and MaxCacheMemory are passed as raw attribute strings, and only
            // Directory children are taken as cached directories; without a FileCaching element
            // the context's file caching is left unset.
            if (fileCachingTree != null) {
                FileCachingDescriptor fileCaching = new FileCachingDescriptor();
                fileCaching.setMaxIdleTime(fileCachingTree
                        .getAttribute(MAX_IDLE_TIME));
                fileCaching.setMaxCacheMemory(fileCachingTree
                        .getAttribute(MAX_CACHE_MEMORY));

                
                Vector dirTrees = fileCachingTree.getElements(DIRECTORY);
                for (int i = 0; i < dirTrees.size(); i++) {
                    fileCaching.addCachingDirectory(((XMLTree) dirTrees.get(i))
                            .getValue());
                }

                context.setFileCaching(fileCaching);
            }
        }

        // The context is attached only after every section succeeds, so a thrown exception never
        // yields a partly filled descriptor.
        desc.setContext(context);
        return desc;

    }

    
    /**
     * Casts the argument to JeusWebDescriptor, so any other type raises ClassCastException.
     * Returns null when the descriptor has no context, discarding the group subtrees already
     * built. Context children are appended in a fixed order: class path, indexing, deny-download,
     * aliasing, role mapping, the three reference kinds, then file caching.
     */
    public XMLTree constructXMLTree(Object object) {
            JeusWebDescriptor desc = (JeusWebDescriptor)object;
            
            XMLTree jeusWebTree = new XMLTree(JEUS_WEB_DD);

            String groupName = desc.getGroupName();
            String groupDocBase = desc.getGroupDocBase();

            XMLUtil.constructSubtree(jeusWebTree, GROUP_NAME, groupName);
            XMLUtil.constructSubtree(jeusWebTree, GROUP_DOC_BASE, groupDocBase);

            ContextDescriptor context = desc.getContext();
            if (context == null) {
                return null;
            }

            XMLTree contextTree = new XMLTree(CONTEXT);
            contextTree.addAttribute(CONTEXT_NAME, context.getContextName());
            contextTree.addAttribute(CONTEXT_PATH, context.getContextPath());
            contextTree.addAttribute(DOC_BASE, context.getDocBase());
            
            String userLogFile = context.getUserLogFile();
            // A null user log file is written as console, so the UserLog attribute is always
            // emitted.
            if (userLogFile == null) {
                userLogFile = CONSOLE;
            }
            contextTree.addAttribute(USER_LOG, userLogFile);
            // Numbers and booleans are written through String.valueOf; for example, a buffer size
            // of 1024 becomes "1024" and auto reload true becomes "true".
            contextTree.addAttribute(USER_LOG_BUFFER_SIZE,
                    String.valueOf(context.getUserLogBufferSize()));
            contextTree.addAttribute(USER_LOG_VALID_DAYS, String
                    .valueOf(context.getUserLogValidDays()));

            contextTree.addAttribute(AUTO_RELOAD, String.valueOf(context
                    .isAutoReload()));
            contextTree.addAttribute(ENABLE_JSP, String.valueOf(context
                    .isJspEnable()));

            // A null vector omits the section, while an empty one still produces an empty
            // AddedClassPath element; each entry is written as a ClassPath child.
            Vector addedClassPath = context.getAddedClassPath();
            if (addedClassPath != null) {
                XMLTree addedClassPathTree = new XMLTree(ADDED_CLASSPATH);
                for (int i = 0; i < addedClassPath.size(); i++) {
                    String classPath = (String) addedClassPath.get(i);
                    XMLTree classPathTree = new XMLTree(CLASS_PATH, classPath);
                    addedClassPathTree.addElement(classPathTree);
                }
                contextTree.addElement(addedClassPathTree);
            }

            // Same null-versus-empty rule as the class path, with each allowed directory written
            // as a Directory child.
            Vector allowIndexing = context.getAllowIndexing();
            if (allowIndexing != null) {
                XMLTree allowIndexingTree = new XMLTree(ALLOW_INDEXING);
                for (int i = 0; i < allowIndexing.size(); i++) {
                    String allowedDir = (String) allowIndexing.get(i);
                    XMLTree dirTree = new XMLTree(DIRECTORY, allowedDir);
                    allowIndexingTree.addElement(dirTree);
                }
                contextTree.addElement(allowIndexingTree);
            }

            // Reads the Vectors stored under the keys File, Directory and Extension and writes
            // them grouped in that order. Entries that were interleaved in the source come out
            // regrouped, and any other key in the table is not written.
            Hashtable denyDownloadTable = context.getDenyDownload();
            if (denyDownloadTable != null) {
                XMLTree denyDownloadTree = new XMLTree(DENY_DOWNLOAD);
                Vector fileList = (Vector) denyDownloadTable.get(FILE);
                if (fileList != null) {
                    for (int i = 0; i < fileList.size(); i++) {
                        XMLTree fileTree = new XMLTree(FILE, (String) fileList
                                .get(i));
                        denyDownloadTree.addElement(fileTree);
                    }
                }
                Vector directoryList = (Vector) denyDownloadTable.get(DIRECTORY);
                if (directoryList != null) {
                    for (int i = 0; i < directoryList.size(); i++) {
                        XMLTree directoryTree = new XMLTree(DIRECTORY,
                                (String) directoryList.get(i));
                        denyDownloadTree.addElement(directoryTree);
                    }
                }
                Vector extensionList = (Vector) denyDownloadTable.get(EXTENSION);
                if (extensionList != null) {
                    for (int i = 0; i < extensionList.size(); i++) {
                        XMLTree extensionTree = new XMLTree(EXTENSION,
                                (String) extensionList.get(i));
                        denyDownloadTree.addElement(extensionTree);
                    }
                }
                contextTree.addElement(denyDownloadTree);
            }

            Hashtable aliasingTable = context.getAliasing();
            if (aliasingTable != null) {
                XMLTree aliasingTree = new XMLTree(ALIASING);
                // Alias order follows Hashtable key enumeration rather than insertion order, so
                // saving a descriptor may reorder its aliases.
                Enumeration enumeration = aliasingTable.keys();
                while (enumeration.hasMoreElements()) {
                    String aliasName = (String) enumeration.nextElement();
                    String realPath = (String) aliasingTable.get(aliasName);
                    XMLTree aliasTree = new XMLTree(ALIAS);
                    aliasTree.addAttribute(ALIAS_NAME, aliasName);
                    aliasTree.addAttribute(REAL_PATH, realPath);
                    aliasingTree.addElement(aliasTree);
                }
                contextTree.addElement(aliasingTree);
            }

            RoleMappingDescriptor rmDesc = context.getRoleMapping();
            if (rmDesc != null) {
                Hashtable roleMappings = rmDesc.getRoleMappings();

                XMLTree roleMappingTree = new XMLTree(ROLE_MAPPING);

                // The RoleMapping element is added only when both the descriptor and its table are
                // non-null; roles and their users are written as Role elements with UserName
                // children.
                if (roleMappings != null) {
                    Enumeration enumRole = roleMappings.keys();
                    while (enumRole.hasMoreElements()) {
                        String roleName = (String) enumRole.nextElement();
                        Vector users = (Vector) roleMappings.get(roleName);

                        XMLTree roleTree = new XMLTree(ROLE);
                        roleTree.addAttribute(ROLE_NAME, roleName);

                        Enumeration enumUser = users.elements();
                        while (enumUser.hasMoreElements()) {
                            String userName = (String) enumUser.nextElement();
                            XMLTree userTree = new XMLTree(USER_NAME, userName);
                            roleTree.addElement(userTree);
                        }
                        roleMappingTree.addElement(roleTree);
                    }

                    contextTree.addElement(roleMappingTree);
                }
            }
            
            {
                // Each entry becomes its own EjbRef element directly under Context, matching how
                // getUserObject finds them; an empty or null table writes nothing.
                Hashtable ejbRefs = context.getEJBRefs();
                if (ejbRefs != null && ejbRefs.size() > 0) {
                    XMLTree ejbRefTree;
                    Enumeration eRef = ejbRefs.keys();
                    while (eRef.hasMoreElements()) {
                        ejbRefTree = new XMLTree(EJB_REF);
                        String ejbName = (String) eRef.nextElement();
                        String jndiName = (String) ejbRefs.get(ejbName);
                        
                        if (ejbName != null) {
                            XMLTree ejbTree = new XMLTree(EJB_REF_NAME, ejbName);
                            ejbRefTree.addElement(ejbTree);
                        }
                        
                        if (jndiName != null) {
                            XMLTree jndiTree = new XMLTree(JNDI_NAME, jndiName);
                            ejbRefTree.addElement(jndiTree);
                        }

                        contextTree.addElement(ejbRefTree);
                    }
                }
            }

            {            
                // Written the same way as the EJB references, one ResourceRef element per table
                // entry.
                Hashtable resRefs = context.getResourceRefs();
                if (resRefs != null && resRefs.size() > 0) {
                    XMLTree resRefTree;
                    Enumeration eRes = resRefs.keys();
                    while (eRes.hasMoreElements()) {
                        resRefTree = new XMLTree(RESOURCE_REF);
                        String resName = (String) eRes.nextElement();
                        String jndiName = (String) resRefs.get(resName);
                        
                        if (resName != null) {
                            XMLTree resTree = new XMLTree(RES_REF_NAME, resName);
                            resRefTree.addElement(resTree);
                        }
                        
                        if (jndiName != null) {
                            XMLTree jndiTree = new XMLTree(JNDI_NAME, jndiName);
                            resRefTree.addElement(jndiTree);
                        }

                        contextTree.addElement(resRefTree);
                    }
                }
            }

            {
                // Written the same way again, one ResourceEnvRef element per table entry.
                Hashtable resEnvRefs = context.getResourceEnvRefs();
                if (resEnvRefs != null && resEnvRefs.size() > 0) {
                    XMLTree resEnvRefTree;
                    Enumeration eEnvRes = resEnvRefs.keys();
                    while (eEnvRes.hasMoreElements()) {
                        resEnvRefTree = new XMLTree(RESOURCE_ENV_REF);
                        String resName = (String) eEnvRes.nextElement();
                        String jndiName = (String) resEnvRefs.get(resName);

                        if (resName != null) {
                            XMLTree resTree = new XMLTree(RESOURCE_ENV_REF_NAME, resName);
                            resEnvRefTree.addElement(resTree);
                        }
                        
                        if (jndiName != null) {
                            XMLTree jndiTree = new XMLTree(JNDI_NAME, jndiName);
                            resEnvRefTree.addElement(jndiTree);
                        }

                        contextTree.addElement(resEnvRefTree);
                    }
                }
            }

            FileCachingDescriptor fileCaching = context.getFileCaching();
            // The idle time and cache memory values are written as attributes through
            // String.valueOf, and each caching directory is written as a Directory child.
            if (fileCaching != null) {
                XMLTree fileCachingTree = new XMLTree(FILE_CACHING);
                fileCachingTree.addAttribute(MAX_IDLE_TIME, String
                        .valueOf(fileCaching.getMaxIdleTime()));
                fileCachingTree.addAttribute(MAX_CACHE_MEMORY, String
                        .valueOf(fileCaching.getMaxCacheMemory()));

                Vector dirList = fileCaching.getCachingDirectory();
                if (dirList != null) {
                    for (int i = 0; i < dirList.size(); i++) {
                        XMLTree directoryTree = new XMLTree(DIRECTORY,
                                (String) dirList.get(i));
                        fileCachingTree.addElement(directoryTree);
                    }
                }

                contextTree.addElement(fileCachingTree);
            }

            // Context is added last, after the group elements, so it follows GroupName and
            // GroupDocBase in the output.
            jeusWebTree.addElement(contextTree);

            return jeusWebTree;

        }
}
