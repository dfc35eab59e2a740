/*
 * Generates a pair of EJB deployment descriptors by reflecting over the classes the base class has
 * loaded. Home and local home interfaces lead to their remote or local interface through a create
 * or findByPrimaryKey return type, and from there to a bean class matched by package and methods.
 * Message-driven classes are taken directly. Two models grow in step: desc holds the ejb-jar view,
 * and modDesc holds the JEUS view, reached through toEJBDescriptor. Once beans are collected, CMP
 * fields, finder queries and relationships among local entities are inferred, and both models go
 * to XML files. initDescriptors (directly or via toplevelBean) must run before writeDescriptors,
 * because write0 reads both models.
 */
package jeus.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.descriptor.tool.AssemblyDescriptor;
import jeus.descriptor.tool.BeanDescriptor;
import jeus.descriptor.tool.CmpField;
import jeus.descriptor.tool.CmrField;
import jeus.descriptor.tool.ContainerTransaction;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.descriptor.tool.EJBRelation;
import jeus.descriptor.tool.EJBRelationshipRole;
import jeus.descriptor.tool.EntityDescriptor;
import jeus.descriptor.tool.MessageDrivenDescriptor;
import jeus.descriptor.tool.QueryDescriptor;
import jeus.descriptor.tool.RelationshipsDescriptor;
import jeus.descriptor.tool.SessionDescriptor;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;

import org.apache.tools.ant.Project;

/**
 * Supplies the descriptor-building, writing and usage hooks of JeusBaseDDInit. Every private
 * helper reads state set up by initDescriptors (desc, modDesc) or by the base class (classes,
 * classLoader, moduleName), so none of them is meaningful before the scan starts.
 */
public class JeusDDInit extends JeusBaseDDInit {
    /**
     * The ejb-jar model. It stays null until initDescriptors builds it, which is the condition
     * toplevelBean tests. Helpers such as entityBeans and getAssemblyDescriptor read its bean
     * arrays, so those arrays must be set before they are called.
     */
    private EJBModuleDescriptor desc;
    /**
     * The JEUS model. Its bean list is filled during initDescriptors and is read by
     * entityJEUSDescriptor and ejbEntityDescForEntity. write0 later replaces it with the result of
     * desc.toEJBModDescriptor.
     */
    private EJBModDescriptor modDesc;
    /**
     * These javax.ejb and java.util class handles are filled lazily through classForName the first
     * time each ternary runs, then reused. If the class is absent, the lookup throws
     * NoClassDefFoundError instead of leaving null.
     */
    static Class enterpriseBeanClass;
    static Class messageDrivenBeanClass;
    static Class ejbHomeClass;
    static Class ejbLocalHomeClass;
    static Class ejbLocalObjectClass;
    static Class sessionBeanClass;
    static Class entityBeanClass;
    
    /**
     * Read only in main, to register this class as an Ant task definition.
     */
    static Class jeusDDInitClass;
    static Class entityContextClass;
    static Class collectionClass;
    static Class setClass;

    /**
     * Leaves the base and destination directories to whatever the no-argument superclass
     * constructor sets up.
     */
    public JeusDDInit() throws IOException {
    }

    public JeusDDInit(File base) throws IOException {
        super(base);
    }

    public JeusDDInit(File base, File dest) throws IOException {
        super(base, dest);
    }

    /**
     * First strips the remote name to its package. It then returns the first scanned class that is
     * an EnterpriseBean, has a public method for every method the interface itself declares, and
     * sits in the same package. When none qualifies, it guesses by suffix: for remote shop.Cart it
     * tries shop.CartBean, then shop.CartEJB. It returns null if both guesses fail. A guessed
     * class is not checked against EnterpriseBean here; initDescriptors repeats that check.
     */
    private Class beanFromRemote(Class remote) {
        Class bean = null;

        //
        // get package
        //
        String remoteName = remote.getName();
        int index;
        // A remote without a dot keeps its whole name as the package. No candidate's package
        // string can then equal it unless the names match exactly, so a default-package bean is
        // reached only through the name guess below.
        if ((index = remoteName.lastIndexOf('.')) != -1) {
            remoteName = remoteName.substring(0, index);
        }

        for (int i = 0; i < super.classes.size(); i++) {
            Class clazz = (Class) super.classes.get(i);
            String clazzPkg = clazz.getName();
            if ((index = clazzPkg.lastIndexOf('.')) != -1) {
                clazzPkg = clazzPkg.substring(0, index);
            }

            //
            // TO DO: handle multiple beans in a package
            //

            //
            // find the class that both implements EnterpriseBean and implements the remote interface
            //
                
            
            if( (enterpriseBeanClass==null?enterpriseBeanClass=classForName("javax.ejb.EnterpriseBean"):enterpriseBeanClass)
                    .isAssignableFrom(clazz) &&
                    implementsInterface(clazz, remote) &&
                    remoteName.equals(clazzPkg)) {
                // The first match in super.classes order wins, so that order decides between
                // several beans in one package that all satisfy the interface.
                bean = clazz;
                break;
            }
        }

        if (bean == null) {
            inform("[Warning] Could not find a bean class that declares all the methods " +
                   "contained in the remote interface '" + remote.getName() + "'");

            //
            // TO DO: search superclass hierarchy
            //

            Class guess;
            // Because || short-circuits, the EJB suffix is tried only when no class ends in Bean.
            if ((guess = namedClass(remote.getName() + "Bean")) != null ||
                            (guess = namedClass(remote.getName() + "EJB")) != null) {
                inform("[Warning] Guessing that '" + guess.getName() +
                       "' is the bean class for the remote interface '" + remote.getName() + "'");
                bean = guess;
            }
        }

        return bean;
    }

    /**
     * Returns the fixed name "DataSource". setPersistenceType stores it in every container-managed
     * entity's EJBDBInfo.
     */
    private String dataSourceName() {
        String sourceName = "DataSource";

        return sourceName;
    }

    /**
     * Derives the getter name by capitalising the first letter, so "address" becomes "getAddress".
     * It then looks up a public no-argument method of that name on the bean class and returns the
     * name of its return type. Any failure returns null after printing the trace: the class cannot
     * load, the getter is missing, or the name is empty and charAt throws. findCMRField skips such
     * fields.
     */
    private String determineFieldType(EntityDescriptor entity, String fieldName) {
        try {
            Class clazz = super.classLoader.loadClass(entity.getEJBClass());

            String methodName = "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);

            Class params[] = new Class[0];
            Method method = clazz.getMethod(methodName, params);
            return method.getReturnType().getName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Only the exact type names java.util.Set and java.util.Collection give "many". Any other
     * type, for example shop.LocalItem, gives "one" and clears the field's CMR type to null as a
     * side effect. This is the only place a CMR field's type is dropped.
     */
    private String determineMultiplicity(CmrField field) {
        String mult = "one";
        String type = field.getCMRFieldType();
        if (type != null && ((type.equals("java.util.Set")) || (type.equals("java.util.Collection")))) {
            mult = "many";
        } else {
            field.setCMRFieldType(null);
        }
        return mult;
    }

    /**
     * Joins the simple names of both entities' interfaces, local preferred, with a dash.
     * shop.LocalOrder and shop.LocalItem give "LocalOrder-LocalItem". setJeusRelations later
     * lowercases this and replaces dashes to name a many-to-many table. It returns null if either
     * interface fails to load.
     */
    private String determineRelationName(EntityDescriptor entity, EntityDescriptor entity2) {
        try {
            Class clazz1 = super.classLoader.loadClass(entityRemote(entity));
            String name1 = clazz1.getName();
            Class clazz2 = super.classLoader.loadClass(entityRemote(entity2));
            String name2 = clazz2.getName();
            int loc;
            if ((loc = name1.lastIndexOf('.')) != -1) {
                name1 = name1.substring(loc + 1);
            }
            if ((loc = name2.lastIndexOf('.')) != -1) {
                name2 = name2.substring(loc + 1);
            }

            return name1 + "-" + name2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the name as first entity, joiner, second entity. When role is many, the second name
     * gets an "s". When role2 is also many, the first name gets one too and the joiner becomes
     * "-Have-". So the three outcomes are "A-Has-B", "A-Has-Bs" and "As-Have-Bs". role2 alone
     * being many changes nothing. getRelations passes the other side's entity and role first.
     */
    private String determineRelationshipRoleName(EntityDescriptor entity, EJBRelationshipRole role, EntityDescriptor entity2, EJBRelationshipRole role2) {
        try {
            Class clazz1 = super.classLoader.loadClass(entityRemote(entity));
            String name1 = clazz1.getName();
            Class clazz2 = super.classLoader.loadClass(entityRemote(entity2));
            String name2 = clazz2.getName();
            String name3 = "-Has-";
            int loc;
            if ((loc = name1.lastIndexOf('.')) != -1) {
                name1 = name1.substring(loc + 1);
            }
            if ((loc = name2.lastIndexOf('.')) != -1) {
                name2 = name2.substring(loc + 1);
            }

            if (role.getMultiplicity().equalsIgnoreCase("many")) {
                name2 = name2 + "s";
                if (role2.getMultiplicity().equalsIgnoreCase("many")) {
                    name1 = name1 + "s";
                    name3 = "-Have-";
                }
            }

            return name1 + name3 + name2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Copies desc's entity array into a new array. A null array becomes an empty one, so callers
     * can loop without a null check. desc must already be built.
     */
    private EntityDescriptor[] entityBeans() {
        ArrayList list = new ArrayList();

        EntityDescriptor[] entities = desc.getEntityDescriptors();
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                list.add(entities[i]);
            }
        }
        return (EntityDescriptor[]) list.toArray(new EntityDescriptor[0]);
    }

    /**
     * Compares names with entityRemote, which prefers the local interface. An entity reachable
     * only through a remote interface that also has a local one therefore cannot be found by its
     * remote class.
     */
    private EntityDescriptor entityForRemote(Class remote) {
        EntityDescriptor[] entities = entityBeans();
        for (int i = 0; i < entities.length; i++) {
            EntityDescriptor entity = entities[i];

            if (remote.getName().equals(entityRemote(entity))) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The remote home is preferred, and the local home is used only when no remote home is set.
     * entityRemote uses the opposite order.
     */
    private String entityHome(EntityDescriptor entity) {
        String home = entity.getHomeInterface();
        return home == null ? entity.getLocalHomeInterface() : home;
    }

    /**
     * The same preference applied to a JEUS entity descriptor. setSQLInfo uses it to load the home
     * class for finder signatures.
     */
    private String entityHome(EJBEntityDescriptor entity) {
        String home = entity.getEJBHomeClassName();
        return home == null ? entity.getEJBLocalHomeClassName() : home;
    }

    /**
     * Looks only at entity descriptors in modDesc's bean list and returns the first one whose bean
     * name equals the ejb-name. It returns null when there is none.
     */
    private EJBEntityDescriptor entityJEUSDescriptor(EntityDescriptor entity) {
        EJBEntityDescriptor jeusEntity = null;

        String entityName = entity.getEJBName();
        EJBDescriptor[] ejbDescriptors = (EJBDescriptor[]) modDesc.getBeanList().toArray(new EJBDescriptor[0]);
        for (int i = 0; i < ejbDescriptors.length; i++) {
            if (ejbDescriptors[i] instanceof EJBEntityDescriptor) {
                jeusEntity = (EJBEntityDescriptor) ejbDescriptors[i];
                String beanName = jeusEntity.getBeanName();
                if (entityName.equals(beanName)) {
                    return jeusEntity;
                }
            }
        }

        return null;
    }

    /**
     * Takes the list as a parameter because initDescriptors calls it while still collecting beans,
     * before modDesc.setBeanList has run. Any descriptor type matches, by bean name only.
     */
    private EJBDescriptor ejbJEUSDescriptor(BeanDescriptor bean, Vector beanList) {
        EJBDescriptor ejb = null;

        String name = bean.getEJBName();
        EJBDescriptor[] ejbDescriptors = (EJBDescriptor[]) beanList.toArray(new EJBDescriptor[0]);
        for (int i = 0; i < ejbDescriptors.length; i++) {
            if (name.equals(ejbDescriptors[i].getBeanName())) {
                return ejbDescriptors[i];
            }
        }

        return null;
    }

    /**
     * The local interface is preferred over the remote. Every relationship helper, table naming
     * and usage mapping goes through this, so the inferred relations are built around local
     * interfaces.
     */
    private String entityRemote(EntityDescriptor entity) {
        String remote = entity.getLocalInterface();
        return remote == null ? entity.getRemoteInterface() : remote;
    }

    /**
     * Column names are stored equal to field names (setPersistenceType fills cmFields and
     * cmFieldColNames with the same value). So returning the matching cmFields entry yields the
     * column. It returns null for a null field name or for a field not in the list. The bean must
     * be a local entity.
     */
    private String fieldColumn(String beanName, String fieldName) {
        EntityDescriptor entity = namedLocalEntity(beanName);
        if (fieldName != null) {
            EJBEntityDescriptor jeusEntity = entityJEUSDescriptor(entity);
            EJBDBInfo info = jeusEntity.getEJBDBInfo();

            ArrayList cmFields = info.cmFields;
            for (int i = 0; i < cmFields.size(); i++) {
                String cmb = (String) cmFields.get(i);
                if (fieldName.equals(cmb)) {
                    return cmb;
                }
            }
        }

        return null;
    }

    /**
     * Works in two passes, and the first hit wins. Pass one takes entity1 methods whose usage
     * points at entity2's interface, strips the get, add or set prefix, and compares the rest
     * case-insensitively with CMP field names: getItems gives "items". Pass two accepts any CMP
     * field whose getter returns Set, Collection or a local object type. A hit is moved from CMP
     * to CMR through removeCMRFromCMP. fields is a snapshot, so that removal does not disturb the
     * loops.
     */
    private CmrField findCMRField(EntityDescriptor entity1, EntityDescriptor entity2, java.util.HashMap usageMap) {
        ArrayList methodArray = methodsForEntity(usageMap, entity2);
        CmpField[] fields = entity1.getCmpFields();
        for (int i = 0; i < fields.length; i++) {
            CmpField field = fields[i];
            String name = field.getFieldName();

            for (int j = 0; j < methodArray.size(); j++) {
                Method method = (Method) methodArray.get(j);
                if (method.getName().startsWith("get") ||
                    method.getName().startsWith("add") ||
                    method.getName().startsWith("set")) {
                    // All three accepted prefixes are three characters long, so substring(3)
                    // removes whichever one matched.
                    String cmName = method.getName().substring(3).toLowerCase();
                    if (name.equalsIgnoreCase(cmName)) {
                        CmrField cmrField = new CmrField();
                        cmrField.setCMRFieldName(name);
                        cmrField.setCMRFieldType(determineFieldType(entity1, name));
                        removeCMRFromCMP(entity1, cmrField);
                        inform("Added cmr-field '" + name + "' for " + entity1.getEJBName() + " with relation to '" + entity2.getEJBName() + "'");
                        return cmrField;
                    }
                }
            }
        }

        for (int i = 0; i < fields.length; i++) {
            CmpField field = fields[i];
            String name = field.getFieldName();
            String fieldType = determineFieldType(entity1, name);
            // No readable getter type, so this field cannot be judged and the next one is tried.
            if (fieldType == null) {
                continue;
            }
            if ((fieldType.equals("java.util.Set")) || (fieldType.equals("java.util.Collection")) || isLocalRemote(fieldType)) {
                CmrField cmrField = new CmrField();
                cmrField.setCMRFieldName(name);
                cmrField.setCMRFieldType(fieldType);
                removeCMRFromCMP(entity1, cmrField);
                inform("Added cmr-field '" + name + "' for " + entity1.getEJBName() + " with relation to '" + entity2.getEJBName() + "'");
                return cmrField;
            }
        }
        // A self-reference with no CMR field is not reported.
        if (!entity1.getEJBName().equals(entity2.getEJBName())) {
            inform("Unable to determine CMR field for '" + entity1.getEJBName() + "' with relation to '" + entity2.getEJBName() + "'");
        }
        return null;
    }

    /**
     * Gives every bean a single container-transaction with trans-attribute Required over method
     * "*". Entities come first, then sessions, then message-driven beans, so three beans yield
     * three ContainerTransaction entries with one Method each. Null bean arrays are skipped.
     */
    private AssemblyDescriptor getAssemblyDescriptor() {
        AssemblyDescriptor assemb = new AssemblyDescriptor();
        EntityDescriptor[] entity = desc.getEntityDescriptors();
        SessionDescriptor[] session = desc.getSessionDescriptors();
        MessageDrivenDescriptor[] msg = desc.getMessageDrivenDescriptors();
        ArrayList descs = new ArrayList();

        //
        // initialize methods List for assembly descriptors
        //
        if (entity != null) {
            descs.addAll(Arrays.asList(entity));
        }

        if (session != null) {
            descs.addAll(Arrays.asList(session));
        }

        if (msg != null) {
            descs.addAll(Arrays.asList(msg));
        }

        ArrayList ctArray = new ArrayList(descs.size());

        for (int i = 0; i < descs.size(); i++) {
            BeanDescriptor bean = (BeanDescriptor) descs.get(i);

            jeus.descriptor.tool.Method method = new jeus.descriptor.tool.Method();
            method.setEJBName(bean.getEJBName());
            method.setMethodName("*");
            ContainerTransaction ct = new ContainerTransaction();
            ct.setTransAttribute("Required");
            ct.setMethods(new jeus.descriptor.tool.Method[]{ method });
            ctArray.add(ct);
        }

        assemb.setContainerTransaction((ContainerTransaction[]) ctArray.toArray(new ContainerTransaction[0]));

        return assemb;
    }

    /**
     * Each distinct interface class that entity's usage map refers to yields at most one relation.
     * Classes with no matching entity, and the entity itself, are skipped. A pair already present
     * in the accumulated relationships, from either side, is also skipped. Each new relation gets
     * two roles, each with its own CMR field search and multiplicity.
     */
    private EJBRelation[] getRelations(EntityDescriptor entity, RelationshipsDescriptor relationships) {
        ArrayList relations = new ArrayList();

        EJBRelation relation = null;
        java.util.HashMap usage = usageMap(entity);
        Iterator classes = usageMapClasses(usage);
        while (classes.hasNext()) {
            EntityDescriptor entity2 = entityForRemote((Class) classes.next());
            if (entity2 != null && !entity.equals(entity2)) {

                if (!haveExistingRelation(relationships, entity, entity2)) { // No need for bi-directional relationship

                    //
                    // create an EJBRelation from this.
                    //
                    relation = new EJBRelation();
                    // The relation is added before it is filled in. Later setters act on the same
                    // object, so the stored entry ends up complete.
                    relations.add(relation);
                    relation.setEJBRelationName(determineRelationName(entity, entity2));

                    EJBRelationshipRole role1 = new EJBRelationshipRole();
                    role1.setRoleSource(entity.getEJBName());

                    EJBRelationshipRole role2 = new EJBRelationshipRole();
                    role2.setRoleSource(entity2.getEJBName());

                    CmrField field = null;

                    // The assignment inside the call keeps the field, so multiplicity is set only
                    // when a CMR field was found. Otherwise the role's multiplicity stays unset.
                    role1.setCmrField(field = findCMRField(entity, entity2, usage));
                    if (field != null) {
                        role1.setMultiplicity(determineMultiplicity(field));
                    }
                    relation.addEJBRelationshipRole(role1);

                    // The other side is searched through its own usage map, so its CMR field is
                    // matched against methods of entity2's interface.
                    role2.setCmrField(field = findCMRField(entity2, entity, usageMap(entity2)));
                    if (field != null) {
                        role2.setMultiplicity(determineMultiplicity(field));
                    }
                    relation.addEJBRelationshipRole(role2);

                    // Each role's name is built with the other side first. For Order with getItems
                    // as a Collection (many), and Item with getOrder typed LocalOrder (one), role1
                    // becomes "LocalItem-Has-LocalOrder" and role2 becomes
                    // "LocalOrder-Has-LocalItems".
                    role1.setEJBRelationshipRoleName(determineRelationshipRoleName(entity2, role2, entity, role1));
                    role2.setEJBRelationshipRoleName(determineRelationshipRoleName(entity, role1, entity2, role2));
                }
            }
        }

        return (EJBRelation[]) relations.toArray(new EJBRelation[0]);
    }

    /**
     * Only local entities are examined. The same relationships object is passed into every
     * getRelations call, so a pair already added when visiting one entity is not added again when
     * visiting the other. An empty result becomes null, and initDescriptors treats null as no
     * relationships.
     */
    private RelationshipsDescriptor getRelationships() {
        RelationshipsDescriptor relationships = new RelationshipsDescriptor();

        EntityDescriptor[] entity = localEntityBeans();
        for (int i = 0; i < entity.length; i++) {
            EntityDescriptor thisEntity = entity[i];
            EJBRelation[] relation = null;
            if ((relation = getRelations(thisEntity, relationships)) != null) {
                for (int j = 0; j < relation.length; j++) {
                    relationships.addEJBRelation(relation[j]);
                }
            }
        }

        //
        // if there are no ejb-relations, reset the relationships descriptor to null
        //
        Vector relations = relationships.getEJBRelations();
        if (relations == null || relations.size() == 0) {
            relationships = null;
        }

        return relationships;
    }

    /**
     * First tries ever longer trailing parts of the class name. For a.b.Cart that is "Cart", then
     * "b.Cart"; the full name is never tried in this step. After that it appends a counter from 2
     * upward, giving "a.b.Cart2", "a.b.Cart3" and so on, until isEJBNameUnique accepts one. A name
     * with no dot goes straight to the counter.
     */
    private String getUniqueEJBName(EJBModuleDescriptor module, String classname) {
        int idx = classname.lastIndexOf('.');
        String name = classname;
        // 1. use the trailing parts of the classname, shortest first
        while (true) {
            if (idx != -1) {
                name = classname.substring(idx + 1);
                if (isEJBNameUnique(module, name)) {
                    return name;
                }
                idx = classname.lastIndexOf('.', idx - 1);
            } else
                break;
        }

        // 2. use classname + count
        idx = 2;
        while (!isEJBNameUnique(module, name = classname + idx++));

        return name;
    }

    /**
     * Matches the given class against each bean's ejb-class, sessions before entities, and returns
     * the first hit. Message-driven beans are not consulted. initDescriptors uses this to spot a
     * bean class already claimed by an earlier home interface.
     */
    private BeanDescriptor getExistingBean(Class entity, ArrayList session, ArrayList entities) {
        try {
            String name = entity.getName();

            Iterator iterator = session.iterator();
            while (iterator.hasNext()) {
                SessionDescriptor bean = (SessionDescriptor) iterator.next();

                String beanName = bean.getEJBClass();
                if (beanName.equals(name)) {
                    return bean;
                }
            }

            iterator = entities.iterator();
            while (iterator.hasNext()) {
                EntityDescriptor bean = (EntityDescriptor) iterator.next();

                String beanName = bean.getEJBClass();
                if (beanName.equals(name)) {
                    return bean;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Ignores parameters entirely. Any public method starting with "get" whose return type is
     * exactly argType counts, and a subtype return does not.
     */
    private boolean hasGetterMethod(Class clazz, Class argType) throws Exception {
        Method methods[] = clazz.getMethods();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().startsWith("get")) {
                Class retType = method.getReturnType();
                if (retType.equals(argType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs a public method with the prefix and exactly one parameter of exactly argType. Methods
     * with more parameters or a subtype parameter do not count.
     */
    private boolean hasPrefixedMethod(Class clazz, String prefix, Class argType) throws Exception {
        Method methods[] = clazz.getMethods();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().startsWith(prefix)) {
                Class[] args = method.getParameterTypes();
                if ((args.length == 1) && args[0].equals(argType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when both entity names appear as role sources of the same relation. So once an entity
     * pair is covered from either side, no second relation is created for it.
     */
    private boolean haveExistingRelation(RelationshipsDescriptor relations, EntityDescriptor entity1, EntityDescriptor entity2) {
        boolean have1 = false;
        boolean have2 = false;

        if (relations != null) {

            Vector relationArray = relations.getEJBRelations();
            if (relationArray != null) {
                EJBRelation[] beans = (EJBRelation[]) relationArray.toArray(new EJBRelation[0]);
                if (beans != null) {
                    for (int i = 0; i < beans.length; i++) {
                        // The test sits at the top of the next pass, so the flags of a relation
                        // that matched survive to the return. The reset below keeps names found in
                        // two different relations from combining. If the last relation is the
                        // match, the loop simply ends with both flags true.
                        if (have1 && have2) {
                            break;
                        }
                        have1 = false;
                        have2 = false;
                        EJBRelation bean = beans[i];

                        EJBRelationshipRole[] roles = (EJBRelationshipRole[]) bean.getEJBRelationshipRoles().toArray(new EJBRelationshipRole[0]);

                        for (int j = 0; j < roles.length; j++) {
                            EJBRelationshipRole role = roles[j];
                            if (role != null) {
                                String name = role.getRoleSource();

                                // The else-if lets one role set at most one flag, so a single role
                                // cannot count as both sides.
                                if (!have1 && name.equals(entity1.getEJBName())) {
                                    have1 = true;
                                } else if (!have2 && name.equals(entity2.getEJBName())) {
                                    have2 = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return have1 && have2;
    }

    /**
     * Starts from true, so an interface that declares no methods is always satisfied. Only methods
     * declared directly on the interface are checked, not inherited ones such as those of
     * EJBObject. Each must exist as a public method on the bean with the same name and parameter
     * types, and return types are ignored. The first missing method ends the check with false.
     */
    private boolean implementsInterface(Class bean, Class intf) {
        boolean result = true;

        try {
            Method[] methods_intf = intf.getDeclaredMethods();
            for (int i = 0; i < methods_intf.length; i++) {
                Method method_intf = methods_intf[i];
                Method method_bean = null;
                try {
                    method_bean = bean.getMethod(method_intf.getName(),
                                                 method_intf.getParameterTypes());
                } catch (Exception ex) {
                    //
                    // nothing as intended
                    //
                }
                if (method_bean == null) {
                    result = false;
                    break;
                }
            }
        } catch (Exception ex) {
            //
            // nothing as intended
            //
        }
        return result;
    }

    /**
     * Each call starts both models afresh. Every scanned class is checked first as a
     * message-driven bean, then as a home or local home. Nothing else gets a descriptor directly:
     * bean classes are reached only from their homes. The collected arrays are stored in desc and
     * the bean list in modDesc before assembly and relationship inference run, because those
     * helpers read them back. If no bean at all is found, the process exits.
     */
    protected EJBModuleDescriptor initDescriptors() {
        inform("Creating descriptors");
        desc = new EJBModuleDescriptor();
        modDesc = new EJBModDescriptor();
        ArrayList sessionArray = new ArrayList();
        ArrayList entityArray = new ArrayList();
        ArrayList messageArray = new ArrayList();
        Vector beanList = new Vector();

        inform("");
        for (int i = 0; i < super.classes.size(); i++) {
            Class clazz = (Class) super.classes.get(i);
            String localInterface = null;
            String home = null;
            String localHome = null;
            String remote = null;

            //
            // examine the class
            //
            if ((messageDrivenBeanClass==null?messageDrivenBeanClass=classForName("javax.ejb.MessageDrivenBean"):messageDrivenBeanClass).isAssignableFrom(clazz)) {
                //
                // we have a message driven bean class
                //
                MessageDrivenDescriptor msg = new MessageDrivenDescriptor();
                String beanName = clazz.getName();

                msg.setEJBName(beanName);
                msg.setEJBClass(beanName);
                msg.setDurability("Durable");
                msg.setTransactionType("Container");
                msg.setAcknowledgeMode("Auto-acknowledge");
                // Message-driven beans get fixed defaults: durable topic subscription, container
                // transactions, auto-acknowledge. Nothing is inferred from the class.
                msg.setDestinationType("javax.jms.Topic");

                inform(beanName);

                messageArray.add(msg);
                // The JEUS-side entry comes from converting the ejb-jar descriptor with the module
                // name, keeping both models in step.
                EJBMessageDrivenDescriptor ejbMsg = (EJBMessageDrivenDescriptor) desc.toEJBDescriptor(msg, moduleName);
                beanList.add(ejbMsg);

                inform("");
            }
            // home or local home interface
            else if ((ejbHomeClass==null?ejbHomeClass=classForName("javax.ejb.EJBHome"):ejbHomeClass).isAssignableFrom(clazz)
            ||    (ejbLocalHomeClass==null?
                ejbLocalHomeClass=classForName("javax.ejb.EJBLocalHome"):ejbLocalHomeClass).isAssignableFrom(clazz) ) 
            {
                // A class that is both an EJBHome and an EJBLocalHome is treated as a remote home,
                // because this test runs first.
                if((ejbHomeClass==null?ejbHomeClass=classForName("javax.ejb.EJBHome"):ejbHomeClass).isAssignableFrom(clazz)) 
                    home = clazz.getName ();
                else localHome = clazz.getName ();
                //
                // we have a home interface
                //
                inform( home == null ? localHome : home );

                // clazz is reused here. From this point on it holds the interface, and later the
                // bean class.
                if ((clazz = remoteFromHome(clazz)) == null) {
                    if(home != null) 
                        inform("Unable to determine remote interface for home '" + home + "'");
                    else
                        inform("Unable to determine local interface for localhome '" + localHome + "'");
                }
                else {
                    //
                    // get the remote
                    //
                    if( (ejbLocalObjectClass == null?ejbLocalObjectClass=classForName("javax.ejb.EJBLocalObject"):ejbLocalObjectClass)
                            .isAssignableFrom(clazz) )
                    {
                        // The interface is classed as local when it extends EJBLocalObject;
                        // anything else is treated as remote. Exactly one of localInterface and
                        // remote is set in this branch.
                        localInterface = clazz.getName();    
                    }
                    else remote = clazz.getName();
                    
                    inform( remote == null ? localInterface:remote );
                    
                    if ((clazz = beanFromRemote(clazz)) == null) {
                        if( remote != null)
                            inform("Unable to determine bean class for remote interface '" +remote + "'");
                        else
                            inform("Unable to determine bean class for local interface '" +localInterface  + "'");
                    } else {
                        String beanName = clazz.getName();

                        inform(beanName);

                        // Repeated because beanFromRemote can return a guessed class that was
                        // never checked against EnterpriseBean.
                        if ((enterpriseBeanClass==null?
                                enterpriseBeanClass=classForName("javax.ejb.EnterpriseBean"):enterpriseBeanClass)
                                .isAssignableFrom(clazz)) {
                            //
                            // we have a bean class that implements EnterpriseBean
                            //
                            BeanDescriptor bean = getExistingBean(clazz, sessionArray, entityArray);
                            // A bean class reached a second time comes from another home,
                            // typically the local pair after the remote pair or the reverse. The
                            // existing descriptor then gains the second pair instead of a new bean
                            // being made.
                            if (bean != null) {
                                //
                                // the bean class is already claimed by an interface,
                                // so replace remote/home with current
                                //
                                EJBDescriptor jbean = ejbJEUSDescriptor(bean, beanList);
                                
                                // The missing export name is derived from the other one. For a
                                // remote home, the local export name plus "Remote" becomes the
                                // export name: "shop.LocalCartHome" gives
                                // "shop.LocalCartHomeRemote". Otherwise the export name plus
                                // "Local" becomes the local export name.
                                if ( home != null) {
                                    String normalHome = jbean.getLocalExportName();
                                    jbean.setExportName(normalHome + "Remote");
                                } else {
                                    String normalRemote = jbean.getExportName();
                                    jbean.setLocalExportName(normalRemote + "Local");
                                }
                                
                                if (remote != null) {
                                    bean.setRemoteInterface(remote);
                                } else {
                                    bean.setLocalInterface(localInterface);
                                }
                                
                                if( home != null ) {
                                    bean.setHomeInterface(home);
                                } else {
                                    bean.setLocalHomeInterface(localHome);
                                }
                            } else {

                                // Only a placeholder. It is replaced by the converted session or
                                // entity descriptor below, or by null when the class is neither
                                // kind.
                                EJBDescriptor jbean = new EJBDescriptor();
                                jbean.setBeanName(beanName);

                                if(home != null) 
                                    jbean.setExportName(home );
                                else
                                    jbean.setLocalExportName ( localHome );

                                if ((sessionBeanClass==null?sessionBeanClass=classForName("javax.ejb.SessionBean"):
                                        sessionBeanClass).isAssignableFrom(clazz) ) {
                                        
                                    //
                                    // we have a session bean
                                    //
                                    SessionDescriptor session = new SessionDescriptor();
                                    session.setEJBName(beanName);
                                    session.setEJBClass(beanName);
                                    
                                    if (remote != null) {
                                        session.setRemoteInterface(remote);
                                    } else {
                                        session.setLocalInterface(localInterface);
                                    }
                                    
                                    if( home != null ) {
                                        session.setHomeInterface( home );
                                    } else {
                                        session.setLocalHomeInterface( localHome );
                                    }
                                        
                                    // Every discovered session bean is declared stateless with
                                    // container-managed transactions.
                                    session.setSessionType("Stateless");
                                    session.setTransactionType("Container");

                                    sessionArray.add(session);

                                    // Export names are set again on the converted descriptor,
                                    // because the placeholder that held them is discarded here.
                                    EJBSessionDescriptor jsession = (EJBSessionDescriptor) desc.toEJBDescriptor(session, moduleName);
                                    if(home == null)
                                        jsession.setLocalExportName(localHome );
                                    else 
                                        jsession.setExportName(home );
                                    jsession.setExportIIOP(false);
                                    jbean = jsession;

                                } else if ((entityBeanClass==null?entityBeanClass=classForName("javax.ejb.EntityBean"):
                                        entityBeanClass).isAssignableFrom(clazz)) {
                                    //
                                    // we have an entity bean
                                    //
                                    EntityDescriptor entity = new EntityDescriptor();
                                    entity.setEJBName(beanName);
                                    entity.setEJBClass(beanName);

                                    if (remote != null) {
                                        entity.setRemoteInterface(remote);
                                    } else {
                                        entity.setLocalInterface(localInterface);
                                    }

                                    // The prim-key-class comes from the first parameter of the
                                    // home's findByPrimaryKey. setPersistenceType then needs it to
                                    // look for ejbFindByPrimaryKey, so it must be set first.
                                    if(home != null) {
                                        entity.setHomeInterface( home);
                                        //TODO:should refine
                                        entity.setPrimKeyClass(pkClassNameForHome(home  ));
                                    }
                                    else {
                                        entity.setLocalHomeInterface( localHome );
                                        //TODO:should refine
                                        entity.setPrimKeyClass(pkClassNameForHome(localHome));
                                    }
                                    entity.setReentrant("False");
                                    // This is provisional. setPersistenceType below overwrites it
                                    // with Bean or Container depending on what it finds.
                                    entity.setPersistenceType("Container");

                                    entityArray.add(entity);

                                    EJBEntityDescriptor jentity = (EJBEntityDescriptor) desc.toEJBDescriptor(entity, moduleName);
                                    // Runs after conversion because for container-managed beans it
                                    // attaches a new EJBDBInfo to jentity and fills in CMP fields
                                    // and finders.
                                    setPersistenceType(entity, jentity, clazz);
                                    
                                    if(home != null)
                                        jentity.setExportName( home );
                                    else
                                        jentity.setLocalExportName( localHome );
                                    jentity.setExportIIOP(false);
                                    jbean = jentity;
                                } else {
                                    // An EnterpriseBean that is neither a session bean nor an
                                    // entity bean still has its export name set on the
                                    // placeholder, but it gets no descriptor and is left out of
                                    // the JEUS bean list.
                                    jbean = null;
                                }

                                inform("");
                                if (jbean != null) {
                                    beanList.add(jbean);
                                }
                            }
                        }
                    }
                }
            }
        }

    //
    // write out the descriptors
    //
        desc.setMessageDrivenDescriptors((MessageDrivenDescriptor[]) messageArray.toArray(new MessageDrivenDescriptor[0]));
        // These arrays and the bean list must be in place before the next steps.
        // getAssemblyDescriptor reads desc's arrays, and relationship inference reads desc's
        // entities and modDesc's bean list through entityJEUSDescriptor and removeCMRFromCMP.
        desc.setSessionDescriptors((SessionDescriptor[]) sessionArray.toArray(new SessionDescriptor[0]));
        desc.setEntityDescriptors((EntityDescriptor[]) entityArray.toArray(new EntityDescriptor[0]));
        modDesc.setBeanList(beanList);
        desc.setAssemblyDescriptor(getAssemblyDescriptor());
    
        RelationshipsDescriptor relationships = getRelationships();
        if (relationships != null) {
            desc.setRelationshipsDescriptor(relationships);
            // Relationship inference can move CMP fields into CMR fields. It adds the JEUS
            // relation entries only when at least one relation exists.
            setJeusRelations(relationships);
        }
        // Set again unconditionally, so a null result clears any relationships on desc.
        desc.setRelationshipsDescriptor(relationships);
        ArrayList arr = new ArrayList();
        arr.addAll(Arrays.asList(desc.getEntityDescriptors()));
        arr.addAll(Arrays.asList(desc.getSessionDescriptors()));
        arr.addAll(Arrays.asList(desc.getMessageDrivenDescriptors()));

        if (arr.size() == 0) {
            inform("Found no EJBs in the specified directory.");
            inform("Be sure the EJB classes are in the proper package heirarchy " +
                       "under the specified directory '" + super.baseDir.getPath() + ".'");
            // With no EJBs found, the JVM stops with status 0 after the messages, and nothing is
            // written.
            System.exit(0);
        }

        return desc;
    }

    /**
     * Compares against session and entity ejb-names only. A name is unique when no such bean uses
     * it, and null arrays count as empty.
     */
    private boolean isEJBNameUnique(EJBModuleDescriptor module, String name) {
        String otherName;

        SessionDescriptor[] sessionDescArray = module.getSessionDescriptors();
        if (sessionDescArray != null) {
            for (int i = 0; i < sessionDescArray.length; i++) {
                otherName = sessionDescArray[i].getEJBName();
                if (name.equals(otherName)) {
                    return false;
                }
            }
        }

        EntityDescriptor[] entityDescArray = module.getEntityDescriptors();
        if (entityDescArray != null) {
            for (int i = 0; i < entityDescArray.length; i++) {
                otherName = entityDescArray[i].getEJBName();
                if (name.equals(otherName)) {
                    return false;
                }
            }
        }

        //
        // assumption: EJB names are independent of MDB names
        //

        return true;
    }

    /**
     * True only when the type loads and extends EJBLocalObject. A load failure is swallowed and
     * gives false.
     */
    private boolean isLocalRemote(String type) {
        try {
            Class clazz = super.classLoader.loadClass(type);
            return (ejbLocalObjectClass==null?
                    ejbLocalObjectClass=classForName("javax.ejb.EJBLocalObject"):ejbLocalObjectClass).isAssignableFrom(clazz);
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Returns the prim-key-class recorded for a local entity with this ejb-name.
     */
    private String keyClass(String beanName) {
        EntityDescriptor entity = namedLocalEntity(beanName);
        return entity.getPrimKeyClass();
    }

    /**
     * Goes through fieldColumn, so the result is null when no prim-key-field is set or when that
     * field is not among the entity's CMP field names.
     */
    private String keyColumn(String beanName) {
        EntityDescriptor entity = namedLocalEntity(beanName);
        return fieldColumn(beanName, entity.getPrimKeyField());
    }

    /**
     * An explicit prim-key-field wins outright. Otherwise it scans the key class's public fields,
     * first for one whose lowercased name contains, or is contained in, the given field's name and
     * has the same type, then for type alone. A key field "orderId" of type String matches a
     * public String field "id". Either hit goes through fieldColumn.
     */
    private String keyColumn(String beanName, Field primaryKey) {
        EntityDescriptor entity = namedLocalEntity(beanName);
        String pkName = entity.getPrimKeyField();
        if (pkName != null) {
            return pkName;
        }

        try {
            String className = keyClass(beanName);
            Class clazz = super.classLoader.loadClass(className);

            Class pk = primaryKey.getType();
            String pkn = primaryKey.getName().toLowerCase();

            Field fields[] = clazz.getFields();
            for (int i = 0; i < fields.length; i++) {
                Class field = fields[i].getType();
                String fieldName = fields[i].getName().toLowerCase();
                if ( (pkn.indexOf(fieldName) != -1 || fieldName.indexOf(pkn) != -1)
                        && pk.equals(field)) {
                    return fieldColumn(beanName, fields[i].getName());
                }
            }
            //
            // try finding by type
            //
            for (int i = 0; i < fields.length; i++) {
                Class field = fields[i].getType();
                if (pk.equals(field)) {
                    return fieldColumn(beanName, fields[i].getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Names the column from the second role's entity: its prim-key-field column if fieldColumn
     * finds one. When both sides are many, the roles are swapped first, so the first role's entity
     * supplies the key instead. Failing that, the key class name itself is used, provided that
     * class has at least one public field; otherwise the result is null.
     */
    private String keyColumns(EJBRelationshipRole role1, EJBRelationshipRole role2) {
        if ("many".equals(role1.getMultiplicity()) && "many".equals(role2.getMultiplicity())) {
            // switch key
            EJBRelationshipRole tmp = role1;
            role1 = role2;
            role2 = tmp;
        }

        String entity1 = role1.getRoleSource();
        String entity2 = role2.getRoleSource();
        String columns = null;
        //
        // first check for the primary key column of ejb2
        //
        String key_1 = keyColumn(entity2);
        if (key_1 != null) {
            columns = key_1;
        } else {
            //
            // otherwise fall back to the primary key class name of ejb2
            //
            try {
                String className = keyClass(entity2);
                Class clazz = super.classLoader.loadClass(className);

                Field fields[] = clazz.getFields();
                for (int i = 0; i < fields.length; i++) {
                    columns = className;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return columns;
    }

    /**
     * Keeps only entities with a local interface set. All relationship logic (lookup by name,
     * usage mapping, key columns) works on this subset.
     */
    private EntityDescriptor[] localEntityBeans() {
        ArrayList list = new ArrayList();

        EntityDescriptor[] allEntities = entityBeans();
        for (int i = 0; i < allEntities.length; i++) {
            EntityDescriptor entity = allEntities[i];
            if (entity.getLocalInterface() != null) {
                list.add(entity);
            }
        }
        return (EntityDescriptor[]) list.toArray(new EntityDescriptor[0]);
    }

    /**
     * The match needs a dot before the leaf, so leaf "Item" matches shop.Item but not
     * shop.LocalItem, and never matches a default-package class. The first hit in local entity
     * order wins.
     */
    private Class localRemoteForLeaf(String leaf) {
        Class[] remotes = localRemotes();
        for (int i = 0; i < remotes.length; i++) {
            if (remotes[i].getName().endsWith("." + leaf)) {
                return remotes[i];
            }
        }

        return null;
    }

    /**
     * The array always has one slot per local entity. A slot stays null when its interface fails
     * to load.
     */
    private Class[] localRemotes() {
        EntityDescriptor[] entities = localEntityBeans();
        Class[] beans = new Class[entities.length];

        for (int i = 0; i < entities.length; i++) {
            try {
                beans[i] = super.classLoader.loadClass(entities[i].getLocalInterface());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return beans;
    }

    /**
     * Builds a fresh Ant project, registers this class as a task named JeusDDInit and creates an
     * instance through the project. It runs the task only when parseArgs accepts the arguments.
     * Any exception is printed, not rethrown.
     */
    public static void main(String[] args) {
        Project project = new Project();
        try {

            project.init();
            project.addTaskDefinition("JeusDDInit", jeusDDInitClass==null?jeusDDInitClass=classForName("jeus.util.JeusDDInit"):jeusDDInitClass);
            JeusDDInit task = (JeusDDInit) project.createTask("JeusDDInit");
            if (task.parseArgs(args)) {
                task.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the entity's interface (local preferred) and returns the usage-map methods whose value
     * is exactly that class. When the class fails to load, the result is empty.
     */
    private ArrayList methodsForEntity(java.util.HashMap usageMap, EntityDescriptor entity) {
        Iterator keys = usageMap.keySet().iterator();
        ArrayList methodArray = new ArrayList();

        try {
            Class clazz = super.classLoader.loadClass(entityRemote(entity));
            while (keys.hasNext()) {
                Method method = (Method) keys.next();
                Class methodClazz = (Class) usageMap.get(method);
                if (methodClazz.equals(clazz)) {
                    methodArray.add(method);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return methodArray;
    }

    /**
     * Exact full-name match among the scanned classes. It returns null when the class was not
     * scanned, even if it exists elsewhere.
     */
    private Class namedClass(String name) {
        for (int i = 0; i < super.classes.size(); i++) {
            Class clazz = (Class) super.classes.get(i);
            if (clazz.getName().equals(name)) {
                return clazz;
            }
        }

        return null;
    }

    /**
     * Searches local entities only. An entity with only remote interfaces gives null, which the
     * key helpers that call this do not check.
     */
    private EntityDescriptor namedLocalEntity(String name) {
        EntityDescriptor[] entities = localEntityBeans();
        for (int i = 0; i < entities.length; i++) {
            EntityDescriptor entity = entities[i];

            if (name.equals(entity.getEJBName())) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Takes the first parameter type of the first public method named findByPrimaryKey. Any
     * failure along the way is printed and gives null, which then becomes the entity's
     * prim-key-class.
     */
    private String pkClassNameForHome(String homeClassName) {
        // TO DO: could search for multiple finders, but why?
        String finderName = "findByPrimaryKey";

        try {
            Class clazz = super.classLoader.loadClass(homeClassName);
            Method methods[] = clazz.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];

                if (method.getName().equals(finderName)) {
                    Class params[] = method.getParameterTypes();
                    inform("  Setting prim-key-class to '" + params[0].getName() + "'");
                    return params[0].getName();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the two invocation forms: a package plus source directory, or a base directory. Each
     * takes optional verbosity and destination arguments.
     */
    protected void printUsage() {
        System.out.println("\nusage: <> is required argument, [] is optional argument. ");
        System.out.println("--------------------------------------------------------------------");
        System.out.println(" ddinit <module-name> -pkg [-quiet|-inform|-verbose|-debug] <package-name> <source-directory> [destination-directory]");
        System.out.println(" or, ");
        System.out.println(" ddinit <module-name> -base [-quiet|-inform|-verbose|-debug] <base-directory> [destination-directory]");
        System.out.println("--------------------------------------------------------------------");
        System.out.println(" if [destination-directory] not specified, current working directory will be the destination...");
    }

    /**
     * Unlike entityJEUSDescriptor, it matches on bean name alone and casts the first hit to an
     * entity descriptor. It returns null when no bean has that name.
     */
    private EJBEntityDescriptor ejbEntityDescForEntity(EntityDescriptor entity) {
        EJBEntityDescriptor jeusEntity = null;

        String beanName = entity.getEJBName();
        EJBDescriptor[] ejbDescArray = (EJBDescriptor[]) modDesc.getBeanList().toArray(new EJBDescriptor[0]);
        for (int i = 0; i < ejbDescArray.length; i++) {
            EJBDescriptor ejbDesc = ejbDescArray[i];
            String name = ejbDesc.getBeanName();
            if (beanName.equals(name)) {
                return (EJBEntityDescriptor) ejbDesc;
            }
        }

        return jeusEntity;
    }

    /**
     * Takes the return type of the first public method named create or findByPrimaryKey, in
     * getMethods order, as the remote or local interface. It returns null when neither exists.
     */
    private Class remoteFromHome(Class clazz) {
        Class remote = null;
        try {
            Method methods[];
            if ((methods = clazz.getMethods()) != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    String name = method.getName();
                    if (name.equals("create") || //
                            name.equals("findByPrimaryKey")) {
                        remote = method.getReturnType();
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            //
            // nothing as intended
            //
        }

        return remote;
    }

    /**
     * Removes the first CMP field with the CMR field's name from the entity. When a JEUS entity
     * exists, it also removes the matching index from the three parallel EJBDBInfo lists, so
     * names, columns and types stay aligned. Nothing changes when no CMP field has that name.
     */
    private void removeCMRFromCMP(EntityDescriptor entity, CmrField field) {
        String removeName = field.getCMRFieldName();
        ArrayList fieldArray = new ArrayList(Arrays.asList(entity.getCmpFields()));

        for (int i = 0; i < fieldArray.size(); i++) {
            CmpField cmpField = (CmpField) fieldArray.get(i);
            String cmpName = cmpField.getFieldName();
            if (cmpName.equals(removeName)) {
                fieldArray.remove(i);

                EJBEntityDescriptor jeusEntity = ejbEntityDescForEntity(entity);
                if (jeusEntity != null) {
                    EJBDBInfo info = jeusEntity.getEJBDBInfo();
                    ArrayList cmFields = info.cmFields;
                    ArrayList cmFieldColNames = info.cmFieldColNames;
                    ArrayList cmFieldTypes = info.cmFieldTypes;

                    for (int j = 0; j < cmFields.size(); j++) {
                        if (removeName.equals((String) cmFields.get(j))) {
                            cmFields.remove(j);
                            cmFieldColNames.remove(j);
                            cmFieldTypes.remove(j);
                        }
                    }

                    info.cmFields = cmFields;
                    info.cmFieldColNames = cmFieldColNames;
                    info.cmFieldTypes = cmFieldTypes;
                }

                entity.setCmpFields((CmpField[]) fieldArray.toArray(new CmpField[0]));
                return;
            }
        }
    }

    /**
     * Used for non-abstract (CMP 1.x) beans. Every public field becomes a CMP field except those
     * holding an EntityContext. The first field whose type name equals the prim-key-class also
     * becomes the prim-key-field; later fields of that type are still added, just not as the key.
     */
    private void setCMPFieldsForCMP11(EntityDescriptor entity, Class clazz) {
        String primKeyName = entity.getPrimKeyClass();
        Method[] methods = clazz.getMethods();
        Field[] fields = clazz.getFields();
        boolean setPrimKey = false;

        ArrayList cmpFieldArray = new ArrayList();

        for (int i = 0; i < fields.length; i++) {
            if ((entityContextClass==null?entityContextClass=classForName("javax.ejb.EntityContext"):entityContextClass).isAssignableFrom(fields[i].getType())) {
                continue;
            }

            String fieldName = fields[i].getName();
            CmpField field = new CmpField();
            field.setFieldName(fieldName);
            inform("  Added cmp-field '" + fieldName + "'");
            cmpFieldArray.add(field);

            //
            // determine if the field is the primary key field
            //
            if (!setPrimKey && primKeyName != null && primKeyName.equals(fields[i].getType().getName())) {
                inform("  Setting primkey-field to '" + fieldName + "'");
                entity.setPrimKeyField(fieldName);
                setPrimKey = true;
            }
        }

        entity.setCmpFields((CmpField[]) cmpFieldArray.toArray(new CmpField[0]));
    }

    /**
     * Used for abstract (CMP 2.x) beans. Each public abstract method starting with "set" gives a
     * field name: "setFirstName" becomes "firstName". The first setter whose parameter type
     * matches the prim-key-class supplies the prim-key-field.
     */
    private void setCMPFieldsForCMP20(EntityDescriptor entity, Class clazz) {
        String primKeyName = entity.getPrimKeyClass();

        Method[] methods = clazz.getMethods();

        boolean setPrimKey = false;

        ArrayList cmpFieldArray = new ArrayList();

        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            String fieldName = method.getName();
            if (fieldName.startsWith("set") && Modifier.isAbstract(method.getModifiers())) {
                Class[] params = method.getParameterTypes();
                // Only the first parameter is read, so each abstract setter is expected to take at
                // least one.
                String paramName = params[0].getName();

                //
                // TO DO: set resource-env-refs???
                //
                fieldName = fieldName.substring(3);
                CmpField field = new CmpField();
                fieldName = Character.toLowerCase(fieldName.charAt(0)) + fieldName.substring(1);
                field.setFieldName(fieldName);

                inform("  Added cmp-field '" + fieldName + "'");
                cmpFieldArray.add(field);

                //
                // determine if the field is the primary key field
                //
                if (!setPrimKey && primKeyName != null && primKeyName.equals(paramName)) {
                    inform("  Setting primkey-field to '" + fieldName + "'");
                    entity.setPrimKeyField(fieldName);
                    setPrimKey = true;
                }
            }
        }

        entity.setCmpFields((CmpField[]) cmpFieldArray.toArray(new CmpField[0]));
    }

    /**
     * An abstract bean class is taken as CMP 2.x and a concrete one as 1.x, and the matching field
     * collector runs.
     */
    private void setCMPVersion(EntityDescriptor entity, Class clazz) {
        if (Modifier.isAbstract(clazz.getModifiers())) {
            entity.setCmpVersion("2.x");
            setCMPFieldsForCMP20(entity, clazz);
        } else {
            entity.setCmpVersion("1.x");
            setCMPFieldsForCMP11(entity, clazz);
        }
    }

    /**
     * The bean is bean-managed when it has a public ejbFindByPrimaryKey taking the prim-key-class.
     * Anything else, including a key class that fails to load, counts as container-managed. Only
     * container-managed beans get CMP fields, an EJBDBInfo (table, data source, one column per
     * field) and a query per extra finder.
     */
    private void setPersistenceType(EntityDescriptor entity, EJBEntityDescriptor jentity, Class clazz) {
        //
        // test if bean managed
        //
        Method method = null;
        try {
            Class primkeyClass = super.classLoader.loadClass(entity.getPrimKeyClass());
            Class[] params = new Class[]{ primkeyClass };

            method = clazz.getMethod("ejbFindByPrimaryKey", params);
        } catch (Exception ex) {
            //
            // nothing as intended
            //
        }

        String persistenceType = method != null ? "Bean" : "Container";
        entity.setPersistenceType(persistenceType);

        //
        // create container-managed schema
        //
        if (method == null) {
            setCMPVersion(entity, clazz);

            //
            // create dbinfo
            //
            jentity.setBeanName(entity.getEJBName());
            EJBDBInfo info = new EJBDBInfo();

            info.setDataSourceName(dataSourceName());
            info.setTableName(tableName(entity));

            CmpField[] cmpFields = entity.getCmpFields();
            for (int i = 0; i < cmpFields.length; i++) {
                info.cmFields.add(cmpFields[i].getFieldName());
                info.cmFieldColNames.add(cmpFields[i].getFieldName());
                // Types are left empty strings so the three lists stay the same length.
                // removeCMRFromCMP relies on that when it drops one index from each.
                info.cmFieldTypes.add("");
            }
            //
            // create the finder descriptors
            //
            Method[] finders = getFindMethods(entityHome(entity));
            ArrayList queryarray = new ArrayList();

            for (int i = 0; i < finders.length; i++) {
                Method finder = finders[i];

                String name = finder.getName();
                // Every extra finder gets the same select-all query. For home finder
                // findByCity(String) on ejb-name shop.OrderBean, the parameters become
                // ["java.lang.String"] and the EJB-QL becomes "SELECT OBJECT(o) FROM
                // shop.OrderBean AS o".
                if (name.startsWith("find") && !name.equals("findByPrimaryKey")) {
                    QueryDescriptor query = new QueryDescriptor();
                    query.setQueryMethodName(name);

                    Class[] paramsTypeList = finder.getParameterTypes();
                    ArrayList paramsArray = new ArrayList();

                    for (int j = 0; j < paramsTypeList.length; j++) {
                        paramsArray.add(paramsTypeList[j].getName());
                    }

                    query.setQueryMethodParams((String[]) paramsArray.toArray(new String[0]));

                    //
                    // TO DO: this is not correct.  SchemaName must be set else
                    // generate will not succeed.
                    String schemaName = entity.getAbstractSchemaName();
                    // The abstract schema name defaults to the ejb-name the first time a finder
                    // needs it. All later finders reuse it.
                    if (schemaName == null) {
                        entity.setAbstractSchemaName(schemaName = entity.getEJBName());
                    }

                    query.setEJBQL("SELECT OBJECT(o) FROM " + schemaName + " AS o");

                    queryarray.add(query);
                }
            }

            entity.setQuerys((QueryDescriptor[]) queryarray.toArray(new QueryDescriptor[0]));

            info.setIsCreatingTable(true);
            info.setIsDeletingTable(true);

            jentity.setEJBDBInfo(info);
        }
    }

    /**
     * Returns every public method of the home whose name starts with "find", except
     * findByPrimaryKey. A home that fails to load gives an empty array after printing the trace.
     */
    private Method[] getFindMethods(String entityhome) {
        ArrayList methodArray = new ArrayList();

        try {
            Class clazz = super.classLoader.loadClass(entityhome);
            Method methods[] = clazz.getMethods();
            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].getName();
                if (name.startsWith("find") && !name.equals("findByPrimaryKey")) {
                    methodArray.add(methods[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (Method[]) methodArray.toArray(new Method[0]);
    }

    /**
     * Runs on the converted JEUS model. Every entity's DB vendor is set to "oracle". For
     * container-managed beans whose CMP version is not 2, each finder gets a signature such as
     * "findByCity(java.lang.String,int)" paired with an empty SQL string. Any Throwable is
     * swallowed, leaving whatever was built so far.
     */
    private void setSQLInfo(EJBModDescriptor desc) {
        Vector beans = desc.getBeanList();
        for (int i = 0; i < beans.size(); i++) {
            EJBDescriptor bean = (EJBDescriptor) beans.get(i);
            if (bean instanceof EJBEntityDescriptor) {
                EJBEntityDescriptor entity = (EJBEntityDescriptor) bean;
                EJBDBInfo ejbDbInfo = entity.getEJBDBInfo();

                ejbDbInfo.setDBVendor("oracle");
                if (entity.isConManaged() && entity.getCMPVersion() != 2) {
                    ArrayList methodArray = new ArrayList();
                    ArrayList sqlArray = new ArrayList();
                    try {
                        Method[] finders = getFindMethods(entityHome(entity));
                        for (int j = 0; j < finders.length; j++) {
                            String name = finders[j].getName() + "(";
                            Class[] params = finders[j].getParameterTypes();
                            // The comma goes after every parameter but the last, so a no-argument
                            // finder becomes "findAll()".
                            for (int k = 0; k < params.length; k++) {
                                if (k == params.length - 1) {
                                    name = name + params[k].getName();
                                } else {
                                    name = name + params[k].getName() + ",";
                                }
                            }
                            name = name + ")";

                            methodArray.add(name);
                            sqlArray.add(new String(""));
                        }
                    } catch (Throwable ex) {
                    }

                    ejbDbInfo.findMethods = methodArray;
                    ejbDbInfo.findSQLs = sqlArray;
                }

            }
        }
    }

    /**
     * Turns each relation into a pair of JEUS relationship descriptors, one per role, in role
     * order. Each carries its ejb-name, role name, relation name and one key column, which is used
     * both as the column and as the field name. The pair is appended as one Vector to modDesc's
     * relations. It depends on getRelations having given every relation exactly two roles.
     */
    private void setJeusRelations(RelationshipsDescriptor relationships) {

        EJBRelation ejbrel[] = (EJBRelation[]) relationships.getEJBRelations().toArray(new EJBRelation[0]);
        if (ejbrel != null) {
            for (int i = 0; i < ejbrel.length; i++) {
                EJBRelation ejbRelation = ejbrel[i];
                EJBRelationshipRole roles[] = (EJBRelationshipRole[]) ejbRelation.getEJBRelationshipRoles().toArray(new EJBRelationshipRole[0]);

                EJBRelationshipDescriptor ejbRelationshipDescriptor[] = new EJBRelationshipDescriptor[2];
                Vector vRelationshipDescriptor = new Vector();
                if (roles != null) {
                    EJBRelationshipRole role1 = roles[0];
                    EJBRelationshipDescriptor descriptor = new EJBRelationshipDescriptor();
                    descriptor.setEJBName(role1.getRoleSource());
                    descriptor.setRelationshipRoleName(role1.getEJBRelationshipRoleName());
                    ejbRelationshipDescriptor[0] = descriptor;

                    EJBRelationshipRole role2 = roles[1];
                    EJBRelationshipDescriptor descriptor2 = new EJBRelationshipDescriptor();
                    descriptor2.setEJBName(role2.getRoleSource());
                    descriptor2.setRelationshipRoleName(role2.getEJBRelationshipRoleName());
                    ejbRelationshipDescriptor[1] = descriptor2;

                    // The first side's key comes from keyColumns with the roles in relation order,
                    // and the second side's from the reverse order. Each is computed twice, once
                    // for the column list and once for the field list.
                    ejbRelationshipDescriptor[0].fkeyMapColNames.addElement(keyColumns(role1, role2));
                    ejbRelationshipDescriptor[0].fkeyMapFieldNames.addElement(keyColumns(role1, role2));
                    ejbRelationshipDescriptor[1].fkeyMapColNames.addElement(keyColumns(role2, role1));
                    ejbRelationshipDescriptor[1].fkeyMapFieldNames.addElement(keyColumns(role2, role1));

                    ejbRelationshipDescriptor[0].setRelationName(ejbRelation.getEJBRelationName());
                    ejbRelationshipDescriptor[1].setRelationName(ejbRelation.getEJBRelationName());

                    vRelationshipDescriptor.addElement(ejbRelationshipDescriptor[0]);
                    vRelationshipDescriptor.addElement(ejbRelationshipDescriptor[1]);

                    String multi1 = role1.getMultiplicity();
                    String multi2 = role2.getMultiplicity();
                    // Only many-to-many relations get a join table, recorded on the first
                    // descriptor alone. "LocalOrder-LocalItem" becomes "localorder_localitem".
                    if ("many".equalsIgnoreCase(multi1) && "many".equalsIgnoreCase(multi2)) {
                        String relationTableName = ejbRelation.getEJBRelationName().toLowerCase();
                        ejbRelationshipDescriptor[0].setRelationTableName(relationTableName.replace('-', '_'));
                    }
                }

                Vector vrelation = modDesc.getRelations();
                vrelation.addElement(vRelationshipDescriptor);
                modDesc.setRelations(vrelation);
            }
        }
    }

    /**
     * Uses the interface's simple name (local preferred), not the bean class: shop.LocalOrder
     * becomes "localorders". It returns null when the interface fails to load.
     */
    private String tableName(EntityDescriptor entity) {
        try {
            Class clazz = super.classLoader.loadClass(entityRemote(entity));
            String name = clazz.getName();
            int loc = name.lastIndexOf('.');
            if (loc != -1) {
                name = name.substring(loc + 1);
            }

            return name.toLowerCase() + "s";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the descriptors on first use only, so later calls return the same desc without
     * rescanning.
     */
    protected EJBModuleDescriptor toplevelBean() {
        if (desc == null) {
            initDescriptors();
        }
        return desc;
    }

    /**
     * Maps each method of the entity's interface to the local interface it refers to, ignoring
     * methods declared on EJBLocalObject itself. A local-object return type wins. Otherwise
     * local-object parameters count, as do Set or Collection parameters whose method name contains
     * another entity's simple name with a Local prefix or suffix removed. Getters returning
     * exactly Set or Collection are then matched by name. Later puts overwrite earlier ones for
     * the same method.
     */
    private java.util.HashMap usageMap(EntityDescriptor entity) {
        java.util.HashMap result = new java.util.HashMap();

        try {
            Class clazz = super.classLoader.loadClass(entityRemote(entity));
            Method[] methods = clazz.getMethods();

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];

                if (!method.getDeclaringClass().equals((ejbLocalObjectClass==null?ejbLocalObjectClass=
                    classForName("javax.ejb.EJBLocalObject"):ejbLocalObjectClass ) )) {
                    Class returnType = method.getReturnType();
                    if ((ejbLocalObjectClass==null?ejbLocalObjectClass=
                            classForName("javax.ejb.EJBLocalObject"):ejbLocalObjectClass).isAssignableFrom(returnType)) {
                        verbose("Class '" + clazz.getName() + "' uses '" + returnType.getName() +
                                "' in method '" + method.getName() + "'");
                        result.put(method, returnType);
                    } else {
                        //
                        // check the params
                        //
                        Class[] params = method.getParameterTypes();
                        for (int j = 0; j < params.length; j++) {
                            Class param = params[j];
                            if ((ejbLocalObjectClass==null?ejbLocalObjectClass=
                                    classForName("javax.ejb.EJBLocalObject"):ejbLocalObjectClass).isAssignableFrom(param)) {
                                verbose("Class '" + clazz.getName() + "' uses '" + param.getName() + "' in method '" + method.getName() + "'");
                                result.put(method, param);
                            } else {
                                if ((collectionClass==null?collectionClass=classForName("java.util.Collection"):collectionClass)
                                        .isAssignableFrom(param) ||
                                        (setClass==null?setClass=classForName("java.util.Set"):setClass).isAssignableFrom(param)) {
                                    //
                                    // determine if the method name contains an entity name
                                    //
                                    EntityDescriptor[] entities = localEntityBeans();
                                    for (int k = 0; k < entities.length; k++) {
                                        EntityDescriptor stub = entities[k];
                                        // This is a reference comparison, which works because the
                                        // descriptors all come from the same desc array.
                                        if (stub != entity) {
                                            Class stubClazz = super.classLoader.loadClass(entityRemote(stub));
                                            String simpleName = stubClazz.getName();

                                            int loc = simpleName.lastIndexOf('.');
                                            if (loc != -1) {
                                                simpleName = simpleName.substring(loc + 1);
                                            }

                                            if (simpleName.startsWith("Local")) {
                                                simpleName = simpleName.substring(("Local").length());
                                            } else if (simpleName.endsWith("Local")) {
                                                simpleName = simpleName.substring(0, simpleName.length() - ("Local").length());
                                            }

                                            if (method.getName().indexOf(simpleName) != -1) {
                                                verbose("Class '" + clazz.getName() + "' uses '" + stubClazz.getName() + "' in method '" + method.getName() + "'");
                                                result.put(method, stubClazz);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (method.getName().startsWith("get") &&
                                (returnType.equals( (setClass==null?setClass=classForName("java.util.Set"):setClass) )||
                                returnType.equals( (collectionClass==null?collectionClass=
                                classForName("java.util.Collection"):collectionClass) ))) {
                            //
                            // determine if the method name contains an entity name
                            //

                            String name = method.getName().substring(3);
                            if (name.endsWith("s")) {
                                name = name.substring(0, name.length() - 1);
                            }
                            Class localClazz;
                            if ((localClazz = localRemoteForLeaf(name)) != null) {
                                result.put(method, localClazz);
                                verbose("Class '" + clazz.getName() + "' uses '" + localClazz.getName() + "' in method '" + method.getName() + "'");
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Collapses the map's values to distinct classes by using them as keys of a second HashMap.
     * The iteration order is that of the HashMap, not the order the methods were found.
     */
    private Iterator usageMapClasses(java.util.HashMap result) {
        java.util.HashMap map = new java.util.HashMap();

        Iterator classes = result.values().iterator();
        while (classes.hasNext()) {
            Object obj = classes.next();
            map.put(obj, obj);
        }

        return map.keySet().iterator();
    }

    /**
     * The ejb-jar file is saved first. desc is then converted into modDesc, and setSQLInfo must
     * run on the converted beans before the JEUS file is saved. Exceptions are printed and
     * rethrown as an IOException.
     */
    private void write0() throws IOException {
        try {
            String destdir = super.getDestDir().getAbsolutePath();
            //
            // create ejb-jar descriptor
            //

            EJBModuleDescriptorConverter converter = new EJBModuleDescriptorConverter();
            // The ejb-jar file is named after the module, "ejb-jar_" plus the module name plus
            // ".xml", in the destination directory. The JEUS file below follows the same pattern.
            converter.save(destdir + File.separator + "ejb-jar_" + moduleName + ".xml", desc);

            //
            // create jeus descriptor
            //
            modDesc = desc.toEJBModDescriptor(modDesc, moduleName);
            setSQLInfo(modDesc);
            EJBDescriptorConverter jConverter = new EJBDescriptorConverter();
            jConverter.save(destdir + File.separator + "jeus-ejb-dd_" + moduleName + ".xml", modDesc);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.toString());
        }

    }

    /**
     * Runtime exceptions pass through unchanged. An IOException from write0 is printed and then
     * rethrown as a RuntimeException whose message starts with "nested: ".
     */
    protected void writeDescriptors() {
        p("writing descriptors..");
        try {
            write0();
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("nested: " + e);
        }
    }

    /**
     * Writes to standard error with a fixed prefix, unlike the inform and verbose calls used
     * elsewhere.
     */
    static void p(String s) {
        System.err.println("[JeusDDInit-EJB]: " + s);
    }
      /**
       * Turns the checked ClassNotFoundException into NoClassDefFoundError. That lets the lazy
       * class lookups sit inside ternary expressions with no try block around them.
       */
      static Class classForName(String name) {
       try { return Class.forName(name); }
       catch( ClassNotFoundException e ) { throw new NoClassDefFoundError(e.getMessage()); }
    }

}
