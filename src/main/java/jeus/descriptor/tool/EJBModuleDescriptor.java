/*
 * Reads an EJB module's ejb-jar.xml into bean, assembly and relationship descriptors and folds
 * them into an EJBModDescriptor used by the engine. The static entry points open the jar, load
 * META-INF/ejb-jar.xml through the converter, and pass the result to toEJBModDescriptor. That
 * method merges sessions, then entities, then message-driven beans, then the assembly descriptor,
 * then relations. Each bean is matched by name against the target's bean list: fill overwrites a
 * match with the ejb-jar.xml settings, and an unmatched bean becomes a new descriptor appended to
 * the list. The target is changed in place and returned, and its transaction, permission, exclude
 * and relation tables are only appended to.
 */
package jeus.descriptor.tool;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBMethodInfo;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.descriptor.ejb.RoleInfo;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.security.acl.Resource;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;

/**
 * The standard descriptor of an EJB module (ejb-jar.xml) as the tool model reads it. It merges
 * into the engine's module descriptor (EJBModDescriptor, from jeus-ejb-dd.xml) the classes, types,
 * persistence, queries, transaction attributes, method permissions and relations that
 * ejb-jar.xml declares.
 */
public class EJBModuleDescriptor extends Descriptor implements Serializable {
    /**
     * The three bean arrays are never null: they start empty and their setters turn null into an
     * empty array, so the loops below need no null check.
     */
    private SessionDescriptor[] sessionDescriptors = new SessionDescriptor[0];
    private EntityDescriptor[] entityDescriptors = new EntityDescriptor[0];
    private MessageDrivenDescriptor[] messageDrivenDescriptors = new MessageDrivenDescriptor[0];
    private AssemblyDescriptor assemblyDescriptor;
    private RelationshipsDescriptor relationshipsDescriptor;
    private DependentsDescriptor dependentsDescriptor;
    private String ejbClientJar;
    private Vector descriptorList = new Vector();

    public EJBModuleDescriptor() {
    }

    public SessionDescriptor[] getSessionDescriptors() { return sessionDescriptors; }
    public void setSessionDescriptors(SessionDescriptor[] d) { sessionDescriptors = d == null ? new SessionDescriptor[0] : d; }
    public EntityDescriptor[] getEntityDescriptors() { return entityDescriptors; }
    public void setEntityDescriptors(EntityDescriptor[] d) { entityDescriptors = d == null ? new EntityDescriptor[0] : d; }
    public MessageDrivenDescriptor[] getMessageDrivenDescriptors() { return messageDrivenDescriptors; }
    public void setMessageDrivenDescriptors(MessageDrivenDescriptor[] d) { messageDrivenDescriptors = d == null ? new MessageDrivenDescriptor[0] : d; }
    public AssemblyDescriptor getAssemblyDescriptor() { return assemblyDescriptor; }
    public void setAssemblyDescriptor(AssemblyDescriptor d) { assemblyDescriptor = d; }
    public RelationshipsDescriptor getRelationshipsDescriptor() { return relationshipsDescriptor; }
    public void setRelationshipsDescriptor(RelationshipsDescriptor d) { relationshipsDescriptor = d; }
    public DependentsDescriptor getDependentsDescriptor() { return dependentsDescriptor; }
    public void setDependentsDescriptor(DependentsDescriptor d) { dependentsDescriptor = d; }
    public String getEJBClientJar() { return ejbClientJar; }
    public void setEJBClientJar(String jar) { ejbClientJar = jar; }
    /** All bean descriptors in the order of ejb-jar.xml. */
    public Vector getDescriptorList() { return descriptorList; }
    /**
     * A null list becomes a new empty Vector, so getDescriptorList never returns null.
     */
    public void setDescriptorList(Vector list) { descriptorList = list == null ? new Vector() : list; }

    /** The code of a transaction attribute name; unknown names give Supports (2). */
    public static int getIntTxAttribute(String attr) {
        // Compares each name in TransactionInfo.state with the trimmed attribute, ignoring case,
        // and returns the first matching index, so " required " and "REQUIRED" give the same code;
        // a null attribute is compared as an empty string.
        String[] names = TransactionInfo.state;
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase(attr == null ? "" : attr.trim()))
                return i;
        return 2;
    }

    /** The module descriptor of a jar: jeus-ejb-dd.xml read by the caller, ejb-jar.xml from the jar. */
    public static EJBModDescriptor toEJBModDescriptorFromJar(EJBModDescriptor moduleD, String jarPath, String moduleName)
            throws Exception {
        return readFromJar(jarPath).toEJBModDescriptor(moduleD, moduleName);
    }

    /**
     * The module descriptor of a jar from its ejb-jar.xml alone, with the JEUS settings of the
     * properties file at propertyPath (module-name) when there is one.
     */
    public static EJBModDescriptor toEJBModDescriptorFromJar(String jarPath, String propertyPath) throws Exception {
        // The module name is the jar's file name with a trailing .jar removed, so /apps/shop.jar
        // gives shop; any other ending, such as shop.zip, is kept whole.
        String moduleName = new File(jarPath).getName();
        if (moduleName.endsWith(".jar"))
            moduleName = moduleName.substring(0, moduleName.length() - 4);
        // A propertyPath that is null or not a regular file is ignored; otherwise its module-name
        // entry, when present, replaces the derived name.
        if (propertyPath != null && new File(propertyPath).isFile()) {
            java.util.Properties p = new java.util.Properties();
            InputStream in = new java.io.FileInputStream(propertyPath);
            // The finally block closes the stream even when load throws, and the exception still
            // reaches the caller.
            try {
                p.load(in);
            } finally {
                in.close();
            }
            moduleName = p.getProperty("module-name", moduleName);
        }
        return readFromJar(jarPath).toEJBModDescriptor(moduleName);
    }

    private static EJBModuleDescriptor readFromJar(String jarPath) throws Exception {
        JarFile jar = new JarFile(jarPath);
        try {
            ZipEntry entry = jar.getEntry("META-INF/ejb-jar.xml");
            // A jar without the standard entry fails with IllegalArgumentException naming the jar,
            // before any stream is opened.
            if (entry == null)
                throw new IllegalArgumentException(jarPath + " has no META-INF/ejb-jar.xml");
            InputStream in = jar.getInputStream(entry);
            try {
                // The converter's result is cast to this class; the inner finally closes the entry
                // stream before the outer one closes the jar.
                return (EJBModuleDescriptor) new EJBModuleDescriptorConverter().load(in);
            } finally {
                in.close();
            }
        } finally {
            jar.close();
        }
    }

    public EJBModDescriptor toEJBModDescriptor(String moduleName) throws Exception {
        return toEJBModDescriptor(new EJBModDescriptor(), moduleName);
    }

    public EJBModDescriptor toEJBModDescriptor(EJBModDescriptor modDesc, String moduleName, boolean refFile) throws Exception {
        return toEJBModDescriptor(modDesc, moduleName);
    }

    /**
     * Completes modDesc (which may hold the JEUS settings of the beans) with ejb-jar.xml: a bean
     * that jeus-ejb-dd.xml does not configure gets a descriptor with the defaults.
     */
    public EJBModDescriptor toEJBModDescriptor(EJBModDescriptor modDesc, String moduleName) throws Exception {
        // A null target is replaced with a new one, so in that case the caller must use the
        // returned descriptor rather than the argument.
        if (modDesc == null)
            modDesc = new EJBModDescriptor();
        // A module name already in the target, such as one from jeus-ejb-dd.xml, takes precedence
        // over the argument.
        if (modDesc.getModuleName() == null || modDesc.getModuleName().length() == 0)
            modDesc.setModuleName(moduleName);
        // Sessions, entities and message-driven beans are merged in that order, so new descriptors
        // join the bean list grouped by kind, not in ejb-jar.xml order.
        for (int i = 0; i < sessionDescriptors.length; i++)
            merge(modDesc, sessionDescriptors[i], moduleName);
        for (int i = 0; i < entityDescriptors.length; i++)
            merge(modDesc, entityDescriptors[i], moduleName);
        for (int i = 0; i < messageDrivenDescriptors.length; i++)
            merge(modDesc, messageDrivenDescriptors[i], moduleName);
        // Permission resources are named under the module domain, an underscore followed by the
        // module name, such as _shop for module shop.
        if (assemblyDescriptor != null)
            mergeAssembly(modDesc, "_" + moduleName);
        if (relationshipsDescriptor != null && relationshipsDescriptor.getEJBRelations() != null) {
            for (int i = 0; i < relationshipsDescriptor.getEJBRelations().size(); i++) {
                EJBRelation relation = (EJBRelation) relationshipsDescriptor.getEJBRelations().get(i);
                Vector roles = relation.getEJBRelationshipRoles();
                // A relation with fewer than two roles is skipped; only the first two roles are
                // used, and any further ones are ignored.
                if (roles == null || roles.size() < 2)
                    continue;
                Vector pair = new Vector(2);
                for (int j = 0; j < 2; j++) {
                    EJBRelationshipRole role = (EJBRelationshipRole) roles.get(j);
                    jeus.descriptor.ejb.EJBRelationshipDescriptor rd = role.toEJBRelationshipDescriptor();
                    rd.setRelationName(relation.getEJBRelationName());
                    pair.add(rd);
                }
                // Each relation adds one two-element Vector of relationship descriptors, both
                // tagged with the relation's name.
                modDesc.getRelations().add(pair);
            }
        }
        return modDesc;
    }

    private void merge(EJBModDescriptor modDesc, BeanDescriptor bean, String moduleName) {
        EJBDescriptor desc = null;
        // The loop runs to the end without breaking, so when several descriptors share the bean's
        // name, the last one is the one filled.
        for (int i = 0; i < modDesc.getBeanList().size(); i++) {
            EJBDescriptor d = (EJBDescriptor) modDesc.getBeanList().get(i);
            if (bean.getEJBName().equals(d.getBeanName()))
                desc = d;
        }
        if (desc == null) {
            desc = toEJBDescriptor(bean, moduleName);
            modDesc.getBeanList().add(desc);
        } else {
            // fill overwrites class names, module name and the kind-specific settings, while JEUS
            // settings that fill does not write stay as jeus-ejb-dd.xml gave them.
            fill(desc, bean, moduleName);
        }
    }

    /** The descriptor of the bean named beanName, with the defaults of the engine. */
    public EJBDescriptor toEJBDescriptor(String beanName, String moduleName) {
        // Beans are searched session, then entity, then message-driven, and the first name match
        // wins; a name found nowhere yields null.
        for (int i = 0; i < sessionDescriptors.length; i++)
            if (beanName.equals(sessionDescriptors[i].getEJBName()))
                return toEJBDescriptor(sessionDescriptors[i], moduleName);
        for (int i = 0; i < entityDescriptors.length; i++)
            if (beanName.equals(entityDescriptors[i].getEJBName()))
                return toEJBDescriptor(entityDescriptors[i], moduleName);
        for (int i = 0; i < messageDrivenDescriptors.length; i++)
            if (beanName.equals(messageDrivenDescriptors[i].getEJBName()))
                return toEJBDescriptor(messageDrivenDescriptors[i], moduleName);
        return null;
    }

    /** A new engine descriptor of the bean, with the settings ejb-jar.xml gives. */
    public EJBDescriptor toEJBDescriptor(BeanDescriptor bean, String moduleName) {
        EJBDescriptor desc;
        // An entity gets an empty EJBDBInfo up front so fillEntity can add CMP fields to it; any
        // bean that is neither entity nor message-driven becomes a session descriptor.
        if (bean instanceof EntityDescriptor) {
            EJBEntityDescriptor e = new EJBEntityDescriptor();
            e.setEJBDBInfo(new EJBDBInfo());
            desc = e;
        } else if (bean instanceof MessageDrivenDescriptor) {
            desc = new EJBMessageDrivenDescriptor();
        } else {
            desc = new EJBSessionDescriptor();
        }
        // only a remote view is exported (EJBDescriptor.validate)
        if (trimToEmpty(bean.getRemoteInterface()).length() > 0)
            desc.setExportName(bean.getEJBName());
        fill(desc, bean, moduleName);
        return desc;
    }

    private static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    private void fill(EJBDescriptor desc, BeanDescriptor bean, String moduleName) {
        // Every interface and class name is trimmed and a missing one becomes an empty string, so
        // the engine descriptor receives no null here.
        desc.setBeanName(bean.getEJBName());
        desc.setModuleName(moduleName);
        desc.setEJBBeanClassName(trimToEmpty(bean.getEJBClass()));
        desc.setEJBHomeClassName(trimToEmpty(bean.getHomeInterface()));
        desc.setEJBObjectClassName(trimToEmpty(bean.getRemoteInterface()));
        desc.setEJBLocalHomeClassName(trimToEmpty(bean.getLocalHomeInterface()));
        desc.setEJBLocalObjectClassName(trimToEmpty(bean.getLocalInterface()));
        // The run-as role is set only when a specified identity is present; otherwise any role
        // already in the descriptor is left as it is.
        if (bean.getSecurityIdentity() != null && bean.getSecurityIdentity().getRunAsSpecifiedIdentity() != null)
            desc.setRunAsRole(bean.getSecurityIdentity().getRunAsSpecifiedIdentity().getRoleName());
        // Both sides must be of the same kind; when the descriptor found by name is of another
        // kind, only the common fields above are set.
        if (bean instanceof SessionDescriptor && desc instanceof EJBSessionDescriptor) {
            // A session is stateful only when its trimmed type equals STATEFUL ignoring case, and
            // container-managed unless its trimmed transaction type equals BEAN.
            SessionDescriptor s = (SessionDescriptor) bean;
            ((EJBSessionDescriptor) desc).setToStateful(SessionDescriptor.STATEFUL.equalsIgnoreCase(trimToEmpty(s.getSessionType())));
            ((EJBSessionDescriptor) desc).setContainerManagedTX(!SessionDescriptor.BEAN.equalsIgnoreCase(trimToEmpty(s.getTransactionType())));
        } else if (bean instanceof EntityDescriptor && desc instanceof EJBEntityDescriptor) {
            fillEntity((EJBEntityDescriptor) desc, (EntityDescriptor) bean);
        } else if (bean instanceof MessageDrivenDescriptor && desc instanceof EJBMessageDrivenDescriptor) {
            MessageDrivenDescriptor m = (MessageDrivenDescriptor) bean;
            EJBMessageDrivenDescriptor md = (EJBMessageDrivenDescriptor) desc;
            md.setContainerManagedTX(!MessageDrivenDescriptor.BEAN.equalsIgnoreCase(trimToEmpty(m.getTransactionType())));
            // A null selector leaves any selector already configured in place.
            if (m.getMessageSelector() != null)
                md.setMessageSelector(m.getMessageSelector());
            // Durable only when the trimmed durability equals DURABLE ignoring case; the
            // acknowledge mode is DUPS_OK only when named so, and AUTO_ACKNOWLEDGE for every other
            // value.
            md.setDurable(MessageDrivenDescriptor.DURABLE.equalsIgnoreCase(trimToEmpty(m.getDurability())));
            md.setAckMode(MessageDrivenDescriptor.DUPS_OK_ACKNOWLEDGE.equalsIgnoreCase(trimToEmpty(m.getAcknowledgeMode()))
                    ? javax.jms.Session.DUPS_OK_ACKNOWLEDGE : javax.jms.Session.AUTO_ACKNOWLEDGE);
        }
    }

    private void fillEntity(EJBEntityDescriptor desc, EntityDescriptor e) {
        // Persistence is container-managed only when the type equals CONTAINER ignoring case, and
        // the bean is reentrant only when the value equals TRUE ignoring case.
        desc.setIsConManaged(EntityDescriptor.CONTAINER.equalsIgnoreCase(trimToEmpty(e.getPersistenceType())));
        desc.setIsReentrant(EntityDescriptor.TRUE.equalsIgnoreCase(trimToEmpty(e.getReentrant())));
        desc.setPkeyClassName(trimToEmpty(e.getPrimKeyClass()));
        desc.setCMPVersion(e.getCmpVersionInt());
        if (e.getAbstractSchemaName() != null)
            desc.setSchemaName(e.getAbstractSchemaName().trim());
        EJBDBInfo db = desc.getEJBDBInfo();
        // An existing descriptor can carry no database info; one is created here so the steps
        // below always have a target.
        if (db == null) {
            db = new EJBDBInfo();
            desc.setEJBDBInfo(db);
        }
        CmpField[] fields = e.getCmpFields();
        for (int i = 0; fields != null && i < fields.length; i++) {
            String name = fields[i].getFieldName().trim();
            // Fields already listed keep their configured column name and type; a new field adds
            // one entry to each of the three lists, which keeps them aligned by index.
            if (!db.cmFields.contains(name)) {
                // column name and type are left empty for the SQL generator's defaults
                db.cmFields.add(name);
                db.cmFieldColNames.add("");
                db.cmFieldTypes.add("");
            }
        }
        if (e.getPrimKeyField() != null && e.getPrimKeyField().trim().length() != 0) {
            // The flag is set whenever ejb-jar.xml names a key field, and that field is added only
            // once even across repeated merges.
            db.setIsPkeyField(true);
            if (!db.cmPkeyFields.contains(e.getPrimKeyField().trim()))
                db.cmPkeyFields.add(e.getPrimKeyField().trim());
        }
        if (e.getQuerys() != null && e.getQuerys().length != 0) {
            // Find methods and their SQL replace any configured ones as a whole, and
            // includeUpdates gets one false per find method so the lists stay the same length;
            // three find methods give three false entries.
            db.findMethods = e.getFindMethods();
            db.findSQLs = e.getFindSQLs();
            // the queries of ejb-jar.xml do not include the transaction's updates
            db.includeUpdates = new java.util.ArrayList(java.util.Collections.nCopies(db.findMethods.size(), "false"));
            db.setEJBQLReturnTypes(e.getResultTypes());
        }
    }

    /** Transaction attributes, method permissions and the exclude list of the assembly descriptor. */
    private void mergeAssembly(EJBModDescriptor modDesc, String moduleDomain) {
        ContainerTransaction[] txs = assemblyDescriptor.getContainerTransaction();
        for (int i = 0; txs != null && i < txs.length; i++) {
            // Every method listed under a container-transaction gets its own transaction table
            // entry with the same attribute code.
            int type = getIntTxAttribute(txs[i].getTransAttribute());
            Method[] methods = txs[i].getMethods();
            for (int j = 0; methods != null && j < methods.length; j++)
                modDesc.getTxTable().add(new TransactionInfo(
                        new EJBMethodInfo(methods[j].getEJBName(), methods[j].getMethodFullName()), type));
        }
        MethodPermission[] permissions = assemblyDescriptor.getMethodPermission();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            Method[] methods = permissions[i].getMethods();
            // Unchecked methods go only to the uncheck list; the continue skips the role loop for
            // that permission even if it also names roles.
            if (permissions[i].isUnChecked()) {
                for (int j = 0; methods != null && j < methods.length; j++)
                    modDesc.getUncheckList().add(resource(moduleDomain, methods[j]));
                continue;
            }
            String[] roles = permissions[i].getRoleNames();
            for (int r = 0; roles != null && r < roles.length; r++) {
                // Each role gets its own new Vector, so two roles over three methods add two
                // RoleInfo entries of three resources each, without sharing a list.
                Vector resources = new Vector();
                for (int j = 0; methods != null && j < methods.length; j++)
                    resources.add(resource(moduleDomain, methods[j]));
                modDesc.getRPTable().add(new RoleInfo(roles[r], resources));
            }
        }
        ExcludeList exclude = assemblyDescriptor.getExcludeList();
        // An absent exclude list, or one without methods, adds nothing.
        if (exclude != null && exclude.getMethods() != null) {
            Method[] methods = exclude.getMethods();
            for (int j = 0; j < methods.length; j++)
                modDesc.getExcludeList().add(resource(moduleDomain, methods[j]));
        }
    }

    private static Resource resource(String moduleDomain, Method m) {
        // The resource name joins the module domain and the bean name with a slash, such as
        // _shop/CartBean, and the method's full name is passed separately.
        return new Resource(Resource.TYPE_EJB, moduleDomain + "/" + m.getEJBName(), m.getMethodFullName());
    }
}
