/*
 * Converts an EJB module descriptor to and from an XML tree rooted at jeus-ejb-dd, in two mirrored
 * halves. On output, constructXMLTree walks the module's role table, bean list and relation list,
 * and sends each bean, by its descriptor class and flags, to a construct method that starts with
 * constructCommonTree and then adds the sections for that bean type. On input, getUserObject reads
 * the same sections back, and getEJBDescriptor picks the descriptor class from the bean element's
 * tag name. It then calls fill and get methods that mostly pair one-for-one with the construct
 * methods, reusing the same tag constants and default strings. Many required or enumerated values
 * raise XMLConverterException with code 12100 and a tag name plus reason, and the only instance
 * field declared here is cmpVersion, which each container-managed conversion overwrites.
 */
package jeus.tool.manager.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import jeus.descriptor.ejb.EJBCSIDescriptor;
import jeus.descriptor.ejb.EJBClusterDescriptor;
import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.ejb.RoleInfo;
import jeus.descriptor.tool.QueryDescriptor;
import jeus.tool.common.xml.CommonXMLConverter;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;

/**
 * Both directions share the tag constants below, so renaming one changes both what is written and
 * what is looked up when reading; the grouping comments name the descriptor each set belongs to.
 */
public class WIOEJBDescriptorConverter extends XMLConverter {
    /**
     * Name of the root element: constructXMLTree always creates its tree under this name, and
     * getUserObject returns null for a tree whose root has any other name.
     */
    public static final String JEUS_EJB_DD = "jeus-ejb-dd";

    //tag related to EJBModDescriptor
    public static final String BEANLIST = "beanlist";

    //tag related to EJBSessionDescriptor
    public static final String STATEFUL = "stateful";
    public static final String STATELESS = "stateless";

    //tag related to EJBEntityDescriptor
    public static final String BEAN_MANAGED = "bean-managed";
    public static final String CONTAINER_MANAGED = "container-managed";

    //tag related to EJBMessageDrivenDescriptor
    public static final String MESSAGE_DRIVEN = "message-driven";

    //tag shared between EJBDescriptors
    public static final String EJB_NAME = "ejb-name";
    public static final String EXPORT_PORT = "export-port";
    public static final String EXPORT_NAME = "export-name";
    public static final String EXPORT_IIOP = "export-iiop";
    public static final String LOCAL_EXPORT_NAME = "local-export-name";

    //tag related to security
    public static final String MODULE_INFO = "module-info";
    public static final String MODULE_NAME = "module-name";
    public static final String ROLE_ASSIGN = "role-assign";
    public static final String ROLE_NAME = "role-name";
    public static final String USER = "user";
    public static final String RUN_AS_IDENTITY = "run-as-identity";
    public static final String PRINCIPAL_NAME = "principal-name";
    public static final String LOCAL_INVO_OPTIMIZE = "local-invoke-optimize";
    public static final String SINGLE_VM_ONLY = "single-vm-only";

    //tag related to JNDIInfo
    public static final String EJB_REF = "ejb-ref";
    public static final String RES_REF = "res-ref";
    public static final String RES_ENV_REF = "res-env-ref";
    public static final String JNDI_INFO = "jndi-info";

    // tag shared between envs
    public static final String REF_NAME = "ref-name";

    //tag related to env
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String ENV = "env";

    //tag related to CSI
    public static final String CSI = "security-interop";
    public static final String CSI_IC = "integrity-confidentiality";
    public static final String TRUST_IN_CLIENT = "trust-in-client";
    public static final String CLIENT_AUTH = "client-auth";
    public static final String IDENTITY_ASSERTION = "identity-assertion";
    /**
     * The three CSI level strings; getCSIString and getCSIInt translate between them and integers,
     * matching case exactly when reading, so "supports" in lower case reads back as level 0.
     */
    public static final String NOT_SUPPORTED = "NotSupported";
    public static final String SUPPORTS = "Supports";
    public static final String REQUIRES = "Requires";

    //tag related to EJBSessionDescriptor
    public static final String POOLING_BEAN = "pooling-bean";
    public static final String FILE_DB_INFO = "file-db-info";
    public static final String LOCAL_FILE_DB = "local-file-db";
    public static final String REMOTE_FILE_DB = "remote-file-db";
    public static final String FILE_DB_PATH = "file-db-path";
    public static final String FILE_DB_NAME = "file-db-name";
    public static final String MIN_HOLE = "min-hole";
    public static final String PACKING_RATE = "packing-rate";
    public static final String REMOTE_PRIMARY_FILE_DB = "remote-primary-file-db";
    public static final String REMOTE_BACKUP_FILE_DB = "remote-backup-file-db";
    public static final String CONN_POOL_SIZE = "conn-pool-size";

    //tag related to destination
    public static final String DESTINATION = "destination";
    public static final String MAX_MESSAGE = "max-message";
    public static final String CONNECTION_FACTORY_NAME = "connection-factory-name";
    public static final String ACK_MODE = "ack-mode";
    public static final String DURABLE = "durable";
    public static final String MSG_SELECTOR = "msg-selector";

    //tag related to schema-info
    public static final String SCHEMA_INFO = "schema-info";
    public static final String TABLE_NAME = "table-name";
    public static final String DB_VENDOR = "db-vendor";
    public static final String FIND_METHOD = "find-method";
    public static final String CM_FIELD = "cm-field";
    public static final String FIELD_EXCLUDE = "exclude-field";
    public static final String PRIM_KEY_FIELD = "prim-key-field";
    public static final String DATA_SOURCE_NAME = "data-source-name";
    public static final String CREATING_TABLE = "creating-table";
    public static final String DELETING_TABLE = "deleting-table";
    public static final String INSERT_DELAY = "database-insert-delay";
    public static final String UPDATE_DELAY_TIL_TX = "update-delay-till-tx";
    public static final String AUTO_KEY_GENERATOR = "auto-key-generator";
    public static final String GENERATOR_TYPE = "generator-type";
    public static final String GENERATOR_NAME = "generator-name";
    public static final String SEQUENCE_COLUMN = "sequence-column";
    public static final String KEY_CACHE_SIZE = "key-cache-size";

    //tag related to QueryDescriptor
    public static final String JEUS_QUERY = "jeus-query";
    public static final String QUERY_METHOD = "query-method";
    public static final String METHOD_NAME = "method-name";
    public static final String METHOD_PARAMS = "method-params";
    public static final String METHOD_PARAM = "method-param";
    public static final String JEUS_QL = "jeus-ql";
    public static final String INCLUDE_UPDATES = "include-updates";

    //tag related to cm-field
    public static final String FIELD = "field";
    public static final String COLUMN_NAME = "column-name";
    public static final String TYPE = "type";

    //tag related to EJBDBInfo
    public static final String METHOD = "method";
    public static final String SQL = "sql";
    public static final String ORACLE = "oracle";
    public static final String INFORMIX = "informix";
    public static final String DB2 = "db2";
    public static final String MSSQL = "mssql";
    public static final String SYBASE = "sybase";
    public static final String CLOUDSCAPE = "cloudscape";
    public static final String HSQL = "hsql";
    public static final String MYSQL = "mysql";
    public static final String POSTGRES = "postgres";
    public static final String TANDEM = "tandem";

    //tag related to object management
    public static final String OBJECT_MANAGEMENT = "object-management";
    public static final String BEAN_POOL = "bean-pool";
    public static final String CONNECT_POOL = "connect-pool";
    public static final String CAPACITY = "capacity";
    public static final String PASSIVATION_TIMEOUT = "passivation-timeout";
    public static final String DISCONNECT_TIMEOUT = "disconnect-timeout";

    public static final String THREAD_POOL = "thread-pool";
    public static final String POOL_MIN = "pool-min";
    public static final String POOL_MAX = "pool-max";
    public static final String POOL_STEP = "pool-step";
    public static final String RESIZING_PERIOD = "resizing-period";

    //tag related to EJBEntityDescriptor
    public static final String PERSISTENCE_OPTIMIZE = "persistence-optimize";
    public static final String ENGINE_TYPE = "engine-type";
    public static final String NON_MODIFY_METHOD = "non-modify-method";
    public static final String ENTITY_CACHE_SIZE = "entity-cache-size";
    /**
     * Engine type values written under engine-type; constructPMOptimize writes these exact
     * spellings, while fillPersistenceOptimize compares them ignoring case.
     */
    public static final String EXCLUSIVE_ACCESS = "EXCLUSIVE_ACCESS";
    public static final String SINGLE_OBJECT = "SINGLE_OBJECT";
    public static final String MULTIPLE_OBJECT = "MULTIPLE_OBJECT";

    //tag related to CMPersistenceOptimize
    public static final String CM_PERSISTENCE_OPTIMIZE = "cm-persistence-optimize";
    public static final String SUBENGINE_TYPE = "subengine-type";
    public static final String INIT_CACHING = "init-caching";
    public static final String FETCH_SIZE = "fetch-size";
    /**
     * Sub-engine values for subengine-type, written in these spellings and matched ignoring case
     * when read back.
     */
    public static final String READ_LOCKING = "ReadLocking";
    public static final String WRITE_LOCKING = "WriteLocking";
    public static final String WRITE_LOCKING_FIND = "WriteLockingFind";
    public static final String OPTIMISTIC_UPDATE = "OptimisticUpdate";

    //tag related to EJBClusterDescriptor
    public static final String CLUSTERING = "clustering";
    public static final String CLUSTER_NAME = "cluster-name";
    public static final String CLUSTER_EXPORT_NAME = "cluster-export-name";
    public static final String HOME_CLUSTERED = "home-clustered";
    public static final String EJB_HOME_IDEMPOTENT_METHOD = "ejb-home-idempotent-method";
    public static final String EJB_HOME_FAILOVER = "ejb-home-failover";
    public static final String EJB_REMOTE_IDEMPOTENT_METHOD = "ejb-remote-idempotent-method";
    public static final String EJB_REMOTE_FAILOVER = "ejb-remote-failover";

    //tag related to Instant Query
    public static final String ENABLE_INSTANT_QL = "enable-instant-ql";

    //tag related to EJBRelationshipDescriptor
    public static final String RELATION_MAP = "ejb-relation-map";
    public static final String RELATION_NAME = "relation-name";
    public static final String JEUS_RELATIONSHIP_ROLE = "jeus-relationship-role";
    public static final String RELATIONSHIP_ROLE_NAME = "relationship-role-name";
    public static final String COLUMN_MAP = "column-map";
    public static final String FOREIGN_KEY_COLUMN = "foreign-key-column";
    public static final String KEY_COLUMN = "key-column";

    // tag related to EJBDescriptor's HTTP Invoke
    public static final String INVOKE_HTTP = "invoke-http";
    public static final String URL = "url";
    public static final String HTTP_PORT = "http-port";

    // tag related to JNDISPI
    public static final String JNDI_SPI = "jndi-spi";
    public static final String MQ_VENDOR = "mq-vendor";
    public static final String INITIAL_CONTEXT_FACTORY = "initial-context-factory";
    public static final String PROVIDER_URL = "provider-url";

    /**
     * Set from the entity descriptor each time constructContainerManagedTree runs, so it holds the
     * CMP version of the last container-managed bean this instance converted; no other shown
     * method writes it.
     */
    int cmpVersion;

    /**
     * Returns a fixed type code, the same value that getSystemID and getPublicID pass to
     * WIOParameters to look up the document identifiers.
     */
    public int getType() {
        return 1000;
    }

    public String getSystemID() {
        return WIOParameters.getSystemID(1000);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(1000);
    }

    /**
     * Expects an EJBModDescriptor; any other object fails the cast with ClassCastException. Builds
     * module-info first, then beanlist, then the relation maps, so the output has module-info and
     * beanlist elements even when the role table or bean list is empty, while relation maps appear
     * only when constructRelationMapTree finds pairs with foreign-key columns.
     */
    public XMLTree constructXMLTree(Object object) {
        EJBModDescriptor modDescriptor = (EJBModDescriptor) object;
        XMLTree xmlTree = new XMLTree(JEUS_EJB_DD);

        //mapping security roles
        Vector ruTable = modDescriptor.getRUTable();
        // module-info holds the module name and one role-assign per RoleInfo in the role table;
        // the role table vector is used without a null check, so getRUTable must return a vector.
        XMLTree moduleInfoTree = new XMLTree(MODULE_INFO);

        String moduleName = modDescriptor.getModuleName();
        XMLUtil.constructSubtree(moduleInfoTree, MODULE_NAME, moduleName);

        for (int i = 0; i < ruTable.size(); i++) {
            XMLTree roleAssignTree = new XMLTree(ROLE_ASSIGN);

            // Each RoleInfo's data is cast to a Vector of user names, and each name becomes a user
            // element in vector order. A null data value yields a role-assign with only its role
            // name, which getRoleAssign reads back as an empty user vector.
            RoleInfo roleInfo = (RoleInfo) ruTable.get(i);
            XMLUtil.constructSubtree(roleAssignTree, ROLE_NAME, roleInfo.getRole());

            Vector userTable = (Vector) roleInfo.getData();
            if (userTable != null) {
                XMLUtil.constructSubtrees(roleAssignTree, USER, userTable.toArray());
            }
            moduleInfoTree.addElement(roleAssignTree);
        }
        xmlTree.addElement(moduleInfoTree);

        //mapping EJBs' descriptor
        Vector beanlist = modDescriptor.getBeanList();
        // Beans are written in bean-list order, and getUserObject adds descriptors in the order
        // beanlist's elements() enumerates them, so the sequence is what a reader sees.
        XMLTree beanlistTree = new XMLTree(BEANLIST);

        for (Enumeration e = beanlist.elements(); e.hasMoreElements();) {
            EJBDescriptor descriptor = (EJBDescriptor) e.nextElement();
            XMLTree beanTree = constructEJBDescriptorTree(descriptor);
            beanlistTree.addElement(beanTree);
        }
        xmlTree.addElement(beanlistTree);

        //mapping Relation
        constructRelationMapTree(xmlTree, modDescriptor);
        return xmlTree;
    }

    /**
     * Construct Relation Map tag.
     */
    public void constructRelationMapTree(XMLTree xmlTree, EJBModDescriptor modDescriptor) {
        // Each relation in the list is a Vector of EJBRelationshipDescriptor and becomes one
        // ejb-relation-map. A null xmlTree or a null relation list writes nothing, and a null
        // inner vector is skipped. Pairs with no foreign-key columns contribute nothing, so a
        // relation whose pairs all lack them produces no element at all.
        if (xmlTree == null) return;
        Vector relationList = modDescriptor.getRelations();
        if (relationList == null) return;
        for (Enumeration rEnum = relationList.elements(); rEnum.hasMoreElements();) {
            XMLTree relationTree = new XMLTree(RELATION_MAP);
            // relationName and tableName are overwritten by every pair that has foreign-key
            // columns, so the values written come from the last such pair; fillRelationList later
            // copies that one name and table onto every pair it rebuilds.
            String relationName = "";
            String tableName = "";
            Vector relationPair = (Vector) rEnum.nextElement();
            if (relationPair == null) continue;
            for (Enumeration rshEnum = relationPair.elements(); rshEnum.hasMoreElements();) {
                EJBRelationshipDescriptor onePair = (EJBRelationshipDescriptor) rshEnum.nextElement();
                Vector fkeyCol = onePair.fkeyMapColNames;
                if (fkeyCol == null || fkeyCol.size() == 0) continue;
                XMLTree jreTree = new XMLTree(JEUS_RELATIONSHIP_ROLE);
                // fkeyMapColNames and fkeyMapFieldNames are parallel lists indexed together: entry
                // i of each becomes one column-map with a foreign-key-column and a key-column. The
                // field-name list must be at least as long as the column list, or get(i) throws
                // IndexOutOfBoundsException. Example: columns [DEPT_ID] and fields [id] give one
                // column-map pairing DEPT_ID with id.
                for (int i = 0; i < fkeyCol.size(); i++) {
                    String frKey = (String) fkeyCol.get(i);
                    String key = (String) onePair.fkeyMapFieldNames.get(i);
                    XMLTree cmTree = new XMLTree(COLUMN_MAP);
                    XMLUtil.constructSubtree(cmTree, FOREIGN_KEY_COLUMN, frKey);
                    XMLUtil.constructSubtree(cmTree, KEY_COLUMN, key);
                    jreTree.addElement(cmTree);
                }
                // set "relationship-role-name" value
                if (onePair.getRelationshipRoleName() != null
                        && !onePair.getRelationshipRoleName().trim().equals("")) {
                    // Only a non-null, non-blank role name is written; it is added after the
                    // column maps, so it follows them inside jeus-relationship-role.
                    XMLUtil.constructSubtree(jreTree, RELATIONSHIP_ROLE_NAME, onePair.getRelationshipRoleName());
                }
                // jreTree holds at least one column-map here, since pairs with no foreign-key
                // columns were skipped before it was created.
                if (jreTree.getElementCount() > 0) {
                    relationTree.addElement(jreTree);
                }
                // set "relation-name", "table-name" value
                relationName = onePair.getRelationName();
                tableName = onePair.getRelationTableName();
            }
            // Once relationTree holds a role, adding relation-name keeps its count positive, so
            // table-name and the final attach follow together; a relationTree with no roles gets
            // none of the three.
            if (relationTree.getElementCount() > 0) {
                XMLUtil.constructSubtree(relationTree, RELATION_NAME, relationName);
            }
            if (relationTree.getElementCount() > 0) {
                XMLUtil.constructSubtree(relationTree, TABLE_NAME, tableName);
            }
            if (relationTree.getElementCount() > 0) {
                xmlTree.addElement(relationTree);
            }
        }
    }

    /**
     * Dispatches on the runtime class and a flag: session descriptors split on isStateful, entity
     * descriptors on isConManaged, and everything else is cast to EJBMessageDrivenDescriptor,
     * where a descriptor of another subclass fails with ClassCastException. Each branch returns a
     * tree whose tag name getEJBDescriptor later uses to choose the descriptor class when reading.
     */
    public XMLTree constructEJBDescriptorTree(EJBDescriptor descriptor) {
        if (descriptor instanceof EJBSessionDescriptor) {
            EJBSessionDescriptor sessionDescriptor = (EJBSessionDescriptor) descriptor;
            if (sessionDescriptor.isStateful()) {
                return constructStatefulTree(sessionDescriptor);
            } else {
                return constructStatelessTree(sessionDescriptor);
            }
        } else if (descriptor instanceof EJBEntityDescriptor) {
            EJBEntityDescriptor entityDescriptor = (EJBEntityDescriptor) descriptor;
            if (entityDescriptor.isConManaged()) {
                return constructContainerManagedTree(entityDescriptor);
            } else {
                return constructBeanManagedTree(entityDescriptor);
            }
        } else {
            EJBMessageDrivenDescriptor messageDrivenDescriptor = (EJBMessageDrivenDescriptor) descriptor;
            return constructMessageDrivenTree(messageDrivenDescriptor);
        }
    }

    // CSI support levels: 0 = not supported, 1 = supports, 2 = requires
    public String getCSIString(int val) {
        // Levels outside 0 to 2, such as 3 or -1, fall through to NotSupported, the same string as
        // level 0.
        if (val == 0) {
            return NOT_SUPPORTED;
        } else if (val == 1) {
            return SUPPORTS;
        } else if (val == 2) {
            return REQUIRES;
        }
        return NOT_SUPPORTED;
    }

    /**
     * Inverse of getCSIString. Matching is exact and case-sensitive, so null, "supports" or any
     * unknown string all map to 0. Example: "Requires" gives 2, which getCSIString turns back into
     * "Requires".
     */
    public int getCSIInt(String val) {
        if (val == null) return 0;
        if (val.equals(NOT_SUPPORTED)) {
            return 0;
        } else if (val.equals(SUPPORTS)) {
            return 1;
        } else if (val.equals(REQUIRES)) {
            return 2;
        }
        return 0;
    }

    /**
     * Writes security-interop only for descriptors that carry an EJBCSIDescriptor. Each of the
     * four levels goes through constructSubtreeDefault with NotSupported as the default, the same
     * default getEJBCSIDescriptor uses when a level element is absent; the block is attached only
     * if it ended up with children.
     */
    public void constructCSITree(XMLTree xmlTree, EJBDescriptor descriptor) {
        if (descriptor.getEJBCSIDescriptor() == null) return;
        XMLTree csiTree = new XMLTree(CSI);

        EJBCSIDescriptor mycsi = descriptor.getEJBCSIDescriptor();
        XMLUtil.constructSubtreeDefault(csiTree, CSI_IC,
                getCSIString(mycsi.getIC()), NOT_SUPPORTED);
        XMLUtil.constructSubtreeDefault(csiTree, TRUST_IN_CLIENT,
                getCSIString(mycsi.getTrustInClient()), NOT_SUPPORTED);
        XMLUtil.constructSubtreeDefault(csiTree, CLIENT_AUTH,
                getCSIString(mycsi.getClientAuth()), NOT_SUPPORTED);
        XMLUtil.constructSubtreeDefault(csiTree, IDENTITY_ASSERTION,
                getCSIString(mycsi.getIdentityAssertion()), NOT_SUPPORTED);
        if (csiTree.getElementCount() > 0) {
            xmlTree.addElement(csiTree);
        }
    }

    /**
     * Writes the elements every bean type shares in a fixed sequence: ejb-name, export settings,
     * run-as identity, CSI, env entries, the three reference groups, thread pool, clustering and
     * HTTP invocation. fillCommonDescriptor looks each of them up by tag name, so the sequence
     * shapes the output only; every construct method appends its type-specific elements after this
     * call returns.
     */
    public void constructCommonTree(XMLTree xmlTree, EJBDescriptor descriptor) {
        XMLUtil.constructSubtree(xmlTree, EJB_NAME, descriptor.getBeanName());

        // Message-driven beans get no export name, port, IIOP, single-VM or local-invocation
        // settings; fillCommonDescriptor still reads these tags for every bean type, so a
        // message-driven descriptor read back receives their defaults.
        if (!(descriptor instanceof EJBMessageDrivenDescriptor)) {
            XMLUtil.constructStrictSubtree(xmlTree, EXPORT_NAME, descriptor.getExportName());
            XMLUtil.constructStrictSubtree(xmlTree, LOCAL_EXPORT_NAME, descriptor.getLocalExportName());
            // Each default string here matches the default fillCommonDescriptor passes to
            // getSubtreeValueDefault for the same tag, for example export-port "0" and
            // local-invoke-optimize "true", so both directions agree on what an absent element
            // means.
            XMLUtil.constructSubtreeDefault(xmlTree, EXPORT_PORT,
                    String.valueOf(descriptor.getExportPort()), "0");
            XMLUtil.constructSubtreeDefault(xmlTree, EXPORT_IIOP,
                    String.valueOf(descriptor.getExportIIOP()), "false");
            XMLUtil.constructSubtreeDefault(xmlTree, SINGLE_VM_ONLY,
                    String.valueOf(descriptor.isSingleVMOnly()), "false");
            XMLUtil.constructSubtreeDefault(xmlTree, LOCAL_INVO_OPTIMIZE,
                    String.valueOf(descriptor.isLocalInvocationOptimized()), "true");
        }

        String role_name = descriptor.getRunAsRole();
        String principal_name = descriptor.getRunAsName();
        // The run-as block is written only when the role name is non-null and non-blank; a
        // principal name without a role is never written. fillCommonDescriptor sets both role and
        // principal from run-as-identity, and either may come back null.
        if (role_name != null && !role_name.trim().equals("")) {
            XMLTree runAsTree = new XMLTree(RUN_AS_IDENTITY);
            XMLUtil.constructStrictSubtree(runAsTree, ROLE_NAME, role_name);
            XMLUtil.constructStrictSubtree(runAsTree, PRINCIPAL_NAME, principal_name);
            if (runAsTree.getElementCount() > 0) {
                xmlTree.addElement(runAsTree);
            }
        }
        constructCSITree(xmlTree, descriptor);

        // Each env entry becomes its own env element directly under the bean, with no wrapper. The
        // type name comes from the target's runtime class and the value is its String.valueOf
        // form, which getEnvDescriptor parses back with the matching valueOf. Example: a Long
        // target 5 writes type java.lang.Long and value 5.
        Vector envs = descriptor.getEnvs();
        if (envs != null && !envs.isEmpty()) {
            for (int i = 0; i < envs.size(); i++) {
                XMLTree envTree = new XMLTree(ENV);
                JNDIInfo jndiInfo = (JNDIInfo) envs.get(i);
                XMLUtil.constructSubtree(envTree, NAME, jndiInfo.getRefName());
                Object object = jndiInfo.getTarget();
                String type = "";
                if (object instanceof Integer) {
                    type = "java.lang.Integer";
                } else if (object instanceof Float) {
                    type = "java.lang.Float";
                } else if (object instanceof Long) {
                    type = "java.lang.Long";
                } else if (object instanceof Short) {
                    type = "java.lang.Short";
                } else if (object instanceof Boolean) {
                    type = "java.lang.Boolean";
                } else if (object instanceof Byte) {
                    type = "java.lang.Byte";
                } else if (object instanceof Double) {
                    type = "java.lang.Double";
                } else {
                    // Any other target, a String included, is written as java.lang.String;
                    // String.valueOf turns a null target into the text null.
                    type = "java.lang.String";
                }

                XMLUtil.constructStrictSubtree(envTree, TYPE, type);
                XMLUtil.constructStrictSubtree(envTree, VALUE, String.valueOf(jndiInfo.getTarget()));
                if (envTree.getElementCount() > 0) {
                    xmlTree.addElement(envTree);
                }
            }
        }

        // The three reference groups (ejb-ref, res-ref, res-env-ref) share one shape: a wrapper
        // per group holding a jndi-info per JNDIInfo with ref-name and export-name. The target is
        // cast to String, so reference targets must be strings; the reading methods rebuild them
        // as JNDIInfo with String targets.
        Vector ejbRefs = descriptor.getEJBRefs();
        if (ejbRefs != null && !ejbRefs.isEmpty()) {
            XMLTree ejbRefTree = new XMLTree(EJB_REF);
            for (int i = 0; i < ejbRefs.size(); i++) {
                XMLTree jndiTree = new XMLTree(JNDI_INFO);
                JNDIInfo jndiInfo = (JNDIInfo) ejbRefs.get(i);
                XMLUtil.constructStrictSubtree(jndiTree, REF_NAME, jndiInfo.getRefName());
                XMLUtil.constructStrictSubtree(jndiTree, EXPORT_NAME, (String) jndiInfo.getTarget());
                if (jndiTree.getElementCount() > 0) {
                    ejbRefTree.addElement(jndiTree);
                }
            }
            // The wrapper is attached only if at least one jndi-info with children was added to
            // it.
            if (ejbRefTree.getElementCount() > 0) {
                xmlTree.addElement(ejbRefTree);
            }
        }

        Vector resRefs = descriptor.getResourceRefs();
        if (resRefs != null && !resRefs.isEmpty()) {
            XMLTree resRefTree = new XMLTree(RES_REF);
            for (int i = 0; i < resRefs.size(); i++) {
                XMLTree jndiTree = new XMLTree(JNDI_INFO);
                JNDIInfo jndiInfo = (JNDIInfo) resRefs.get(i);
                XMLUtil.constructStrictSubtree(jndiTree, REF_NAME, jndiInfo.getRefName());
                XMLUtil.constructStrictSubtree(jndiTree, EXPORT_NAME, (String) jndiInfo.getTarget());
                if (jndiTree.getElementCount() > 0) {
                    resRefTree.addElement(jndiTree);
                }
            }
            if (resRefTree.getElementCount() > 0) {
                xmlTree.addElement(resRefTree);
            }
        }

        Vector resEnvRefs = descriptor.getResourceEnvRefs();
        if (resEnvRefs != null && !resEnvRefs.isEmpty()) {
            XMLTree resEnvRefTree = new XMLTree(RES_ENV_REF);
            for (int i = 0; i < resEnvRefs.size(); i++) {
                XMLTree jndiTree = new XMLTree(JNDI_INFO);
                JNDIInfo jndiInfo = (JNDIInfo) resEnvRefs.get(i);
                XMLUtil.constructStrictSubtree(jndiTree, REF_NAME, jndiInfo.getRefName());
                XMLUtil.constructStrictSubtree(jndiTree, EXPORT_NAME, (String) jndiInfo.getTarget());
                if (jndiTree.getElementCount() > 0) {
                    resEnvRefTree.addElement(jndiTree);
                }
            }
            if (resEnvRefTree.getElementCount() > 0) {
                xmlTree.addElement(resEnvRefTree);
            }
        }
        // The thread pool is written for every bean type, message-driven included, and
        // fillCommonDescriptor reads it back for every type as well.
        constructThreadPoolTree(xmlTree, descriptor);

        // Clustering is written only for beans that are not message-driven and only when the
        // descriptor has an EJBClusterDescriptor.
        if (!(descriptor instanceof EJBMessageDrivenDescriptor)) {
            //add clustering information
            EJBClusterDescriptor clusterDesc = descriptor.getClusterDesc();
            if (clusterDesc != null) {
                XMLTree clusterTree = new XMLTree(CLUSTERING);
                XMLUtil.constructSubtreeDefault(clusterTree, HOME_CLUSTERED,
                        String.valueOf(clusterDesc.isHomeClustered()), "false");

                // A null idempotent-method vector means failover is off and is written as
                // ejb-home-failover false; a non-null vector, even an empty one, writes true
                // followed by one ejb-home-idempotent-method per entry. getClusterDesc reverses
                // this: false gives null, and true gives a vector that may be empty.
                Vector homeMethods = clusterDesc.getEJBHomeIdempotentMethods();
                if (homeMethods == null) {
                    XMLUtil.constructSubtreeDefault(clusterTree, EJB_HOME_FAILOVER, "false", "false");
                } else if (homeMethods != null) {
                    XMLUtil.constructSubtree(clusterTree, EJB_HOME_FAILOVER, "true");
                    for (Enumeration en = homeMethods.elements(); en.hasMoreElements();) {
                        XMLUtil.constructSubtree(clusterTree, EJB_HOME_IDEMPOTENT_METHOD, (String) en.nextElement());
                    }
                }

                // Remote methods follow the same null-versus-vector rule as the home methods
                // above.
                Vector remoteMethods = clusterDesc.getEJBRemoteIdempotentMethods();
                if (remoteMethods == null) {
                    XMLUtil.constructSubtreeDefault(clusterTree, EJB_REMOTE_FAILOVER, "false", "false");
                } else if (remoteMethods != null) {
                    XMLUtil.constructSubtree(clusterTree, EJB_REMOTE_FAILOVER, "true");
                    for (Enumeration en = remoteMethods.elements(); en.hasMoreElements();) {
                        XMLUtil.constructSubtree(clusterTree, EJB_REMOTE_IDEMPOTENT_METHOD, (String) en.nextElement());
                    }
                }
                if (clusterTree.getElementCount() > 0) {
                    xmlTree.addElement(clusterTree);
                }
            }
        }
        // HTTP invocation comes last, after clustering; constructHttpInvokeTree adds invoke-http
        // only when the descriptor is flagged for HTTP invocation.
        constructHttpInvokeTree(xmlTree, descriptor);
    }

    /**
     * Writes thread-pool with min, max, step and resizing period, each against the default
     * fillCommonDescriptor uses when reading: 20, 100, 20 and 3600000. The element is attached
     * only if at least one child was added.
     */
    public void constructThreadPoolTree(XMLTree xmlTree, EJBDescriptor descriptor) {
        XMLTree threadPoolTree = new XMLTree(THREAD_POOL);
        XMLUtil.constructSubtreeDefault(threadPoolTree, POOL_MIN,
                String.valueOf(descriptor.getThreadPoolSize()), "20");
        XMLUtil.constructSubtreeDefault(threadPoolTree, POOL_MAX,
                String.valueOf(descriptor.getThreadPoolMax()), "100");
        XMLUtil.constructSubtreeDefault(threadPoolTree, POOL_STEP,
                String.valueOf(descriptor.getThreadPoolStep()), "20");
        XMLUtil.constructSubtreeDefault(threadPoolTree, RESIZING_PERIOD,
                String.valueOf(descriptor.getThreadPoolResizingPeriod()), "3600000");
        if (threadPoolTree.getElementCount() > 0) {
            xmlTree.addElement(threadPoolTree);
        }
    }

    /**
     * Builds object-management with two nested pools, bean-pool and connect-pool, plus capacity
     * and two timeouts. Each nested pool is attached only when it has children, and the outer
     * element likewise. The defaults mirror fillObjectManagement, for example bean-pool min 0, max
     * 100, capacity 10000 and both timeouts -1. Called for stateful, bean-managed and
     * container-managed beans, not for stateless or message-driven ones.
     */
    public void constructObjectManageTree(XMLTree xmlTree, EJBDescriptor descriptor) {
        XMLTree objectManageTree = new XMLTree(OBJECT_MANAGEMENT);

        XMLTree beanPoolTree = new XMLTree(BEAN_POOL);
        XMLUtil.constructSubtreeDefault(beanPoolTree, POOL_MIN,
                String.valueOf(descriptor.getEJBBeanPoolSize()), "0");
        XMLUtil.constructSubtreeDefault(beanPoolTree, POOL_MAX,
                String.valueOf(descriptor.getEJBBeanPoolMax()), "100");
        XMLUtil.constructSubtreeDefault(beanPoolTree, RESIZING_PERIOD,
                String.valueOf(descriptor.getEJBBeanPoolResizingPeriod()), "3600000");
        if (beanPoolTree.getElementCount() > 0) {
            objectManageTree.addElement(beanPoolTree);
        }

        XMLTree connectPoolTree = new XMLTree(CONNECT_POOL);
        XMLUtil.constructSubtreeDefault(connectPoolTree, POOL_MIN,
                String.valueOf(descriptor.getConnectPoolSize()), "0");
        XMLUtil.constructSubtreeDefault(connectPoolTree, POOL_MAX,
                String.valueOf(descriptor.getConnectPoolMax()), "100");
        XMLUtil.constructSubtreeDefault(connectPoolTree, RESIZING_PERIOD,
                String.valueOf(descriptor.getConnectPoolResizingPeriod()), "3600000");
        if (connectPoolTree.getElementCount() > 0) {
            objectManageTree.addElement(connectPoolTree);
        }

        XMLUtil.constructSubtreeDefault(objectManageTree, CAPACITY,
                String.valueOf(descriptor.getCapacity()), "10000");
        XMLUtil.constructSubtreeDefault(objectManageTree, PASSIVATION_TIMEOUT,
                String.valueOf(descriptor.getPassivationTimeout()), "-1");
        XMLUtil.constructSubtreeDefault(objectManageTree, DISCONNECT_TIMEOUT,
                String.valueOf(descriptor.getDisconnectTimeout()), "-1");

        if (objectManageTree.getElementCount() > 0) {
            xmlTree.addElement(objectManageTree);
        }
    }

    /**
     * Appends the message-driven settings after the common elements: connection factory,
     * destination, max-message with default 10 as in fillMsgDrivenDescriptor, acknowledge mode,
     * durability, selector and the optional jndi-spi block.
     */
    public XMLTree constructMessageDrivenTree(EJBMessageDrivenDescriptor messageDrivenDescriptor) {
        XMLTree messageDrivenTree = new XMLTree(MESSAGE_DRIVEN);
        constructCommonTree(messageDrivenTree, messageDrivenDescriptor);

        XMLUtil.constructSubtree(messageDrivenTree, CONNECTION_FACTORY_NAME,
                messageDrivenDescriptor.getFactoryName());
        XMLUtil.constructSubtree(messageDrivenTree, DESTINATION,
                messageDrivenDescriptor.getDestination());
        XMLUtil.constructSubtreeDefault(messageDrivenTree, MAX_MESSAGE,
                String.valueOf(messageDrivenDescriptor.getMaxMessage()), "10");
        // ack mode 1 is auto-acknowledge
        if (messageDrivenDescriptor.getAckMode() == 1) {
            XMLUtil.constructStrictSubtree(messageDrivenTree, ACK_MODE, "Auto-acknowledge");
        } else {
            // Any mode other than 1 is written as Dups-ok-acknowledge, which
            // fillMsgDrivenDescriptor reads back as mode 3.
            XMLUtil.constructStrictSubtree(messageDrivenTree, ACK_MODE, "Dups-ok-acknowledge");
        }
        XMLUtil.constructSubtreeDefault(messageDrivenTree, DURABLE,
                String.valueOf(messageDrivenDescriptor.isDurable()), "false");
        XMLUtil.constructStrictSubtree(messageDrivenTree, MSG_SELECTOR,
                messageDrivenDescriptor.getMessageSelector());
        constructJNDISPI(messageDrivenTree, messageDrivenDescriptor);

        return messageDrivenTree;
    }

    /**
     * Stateless beans carry only the common elements, and getEJBDescriptor likewise reads nothing
     * further for a stateless tag.
     */
    public XMLTree constructStatelessTree(EJBSessionDescriptor sessionDescriptor) {
        XMLTree statelessTree = new XMLTree(STATELESS);
        constructCommonTree(statelessTree, sessionDescriptor);
        return statelessTree;
    }

    /**
     * Stateful beans add pooling-bean, object management and file DB info after the common
     * elements; pooling-bean goes through constructSubtree with no default, as "true" or "false".
     */
    public XMLTree constructStatefulTree(EJBSessionDescriptor sessionDescriptor) {
        XMLTree statefulTree = new XMLTree(STATEFUL);
        constructCommonTree(statefulTree, sessionDescriptor);
        XMLUtil.constructSubtree(statefulTree, POOLING_BEAN,
                String.valueOf(sessionDescriptor.isPoolingBeans()));
        constructObjectManageTree(statefulTree, sessionDescriptor);
        constructFileDBInfo(statefulTree, sessionDescriptor);
        return statefulTree;
    }

    /**
     * Writes one of local-file-db or remote-file-db under file-db-info, chosen by isLocalFileDB.
     * fillFileDBDescriptor checks for the local element first and uses the remote one only when no
     * local element exists. file-db-info is attached only when its chosen child had elements.
     */
    public void constructFileDBInfo(XMLTree statefulTree, EJBSessionDescriptor sessionDescriptor) {
        XMLTree fileInfoTree = new XMLTree(FILE_DB_INFO);
        if (sessionDescriptor.isLocalFileDB()) {
            XMLTree localFileDBTree = new XMLTree(LOCAL_FILE_DB);
            XMLUtil.constructStrictSubtree(localFileDBTree, FILE_DB_PATH,
                    sessionDescriptor.getFileDBPath());
            XMLUtil.constructStrictSubtree(localFileDBTree, FILE_DB_NAME,
                    sessionDescriptor.getFileDBName());
            // min-hole default 1000 and packing-rate default 0.5 match what fillFileDBDescriptor
            // assumes when those elements are absent.
            XMLUtil.constructSubtreeDefault(localFileDBTree, MIN_HOLE,
                    String.valueOf(sessionDescriptor.getMinHole()), "1000");
            XMLUtil.constructSubtreeDefault(localFileDBTree, PACKING_RATE,
                    String.valueOf(sessionDescriptor.getPackingRate()), "0.5");
            if (localFileDBTree.getElementCount() > 0) {
                fileInfoTree.addElement(localFileDBTree);
            }
            if (fileInfoTree.getElementCount() > 0) {
                statefulTree.addElement(fileInfoTree);
            }
        } else {
            XMLTree remoteFileDBTree = new XMLTree(REMOTE_FILE_DB);
            XMLUtil.constructStrictSubtree(remoteFileDBTree, REMOTE_PRIMARY_FILE_DB,
                    sessionDescriptor.getPrimaryFileDBName());
            XMLUtil.constructStrictSubtree(remoteFileDBTree, REMOTE_BACKUP_FILE_DB,
                    sessionDescriptor.getBackupFileDBName());
            // conn-pool-size uses the default 20 here and in fillFileDBDescriptor.
            XMLUtil.constructSubtreeDefault(remoteFileDBTree, CONN_POOL_SIZE,
                    String.valueOf(sessionDescriptor.getConnectionPoolSize()), "20");
            if (remoteFileDBTree.getElementCount() > 0) {
                fileInfoTree.addElement(remoteFileDBTree);
            }
            if (fileInfoTree.getElementCount() > 0) {
                statefulTree.addElement(fileInfoTree);
            }
        }
    }

    // engine types: 1 = exclusive access, 2 = single object, 3 = multiple object
    public void constructPMOptimize(XMLTree pmTree, EJBEntityDescriptor entityDescriptor) {
        // An engine number outside 1 to 3 leaves engineType null, which is passed to
        // constructSubtreeDefault as it is. Non-modifying method names follow, one element each,
        // then entity-cache-size with default 0 and update-delay-till-tx with default true,
        // mirroring fillPersistenceOptimize.
        XMLTree pmOptimizeTree = new XMLTree(PERSISTENCE_OPTIMIZE);
        int engine = entityDescriptor.getEngineType();
        String engineType = null;
        if (engine == 1) {
            engineType = EXCLUSIVE_ACCESS;
        } else if (engine == 2) {
            engineType = SINGLE_OBJECT;
        } else if (engine == 3) {
            engineType = MULTIPLE_OBJECT;
        }
        XMLUtil.constructSubtreeDefault(pmOptimizeTree, ENGINE_TYPE, engineType,
                EXCLUSIVE_ACCESS);

        // getNMMethods is iterated without a null check, so it must return a vector;
        // fillPersistenceOptimize sets one when it runs, empty when no non-modify-method appears.
        Vector nmMethods = entityDescriptor.getNMMethods();
        for (int i = 0; i < nmMethods.size(); i++) {
            XMLUtil.constructSubtree(pmOptimizeTree, NON_MODIFY_METHOD, (String) nmMethods.get(i));
        }
        int entityCacheSize = entityDescriptor.getEntityCacheSize();
        XMLUtil.constructSubtreeDefault(pmOptimizeTree, ENTITY_CACHE_SIZE,
                String.valueOf(entityCacheSize), "0");
        XMLUtil.constructSubtreeDefault(pmOptimizeTree, UPDATE_DELAY_TIL_TX,
                String.valueOf(entityDescriptor.getDelayUpdateUntilTx()), "true");

        if (pmOptimizeTree.getElementCount() > 0) {
            pmTree.addElement(pmOptimizeTree);
        }
    }

    /**
     * Bean-managed entities add object management and persistence optimization after the common
     * elements, with no schema-info or CM persistence block; getEJBDescriptor reads the same two
     * groups for the bean-managed tag.
     */
    public XMLTree constructBeanManagedTree(EJBEntityDescriptor entityDescriptor) {
        XMLTree beanManagedTree = new XMLTree(BEAN_MANAGED);
        constructCommonTree(beanManagedTree, entityDescriptor);
        constructObjectManageTree(beanManagedTree, entityDescriptor);
        constructPMOptimize(beanManagedTree, entityDescriptor);
        return beanManagedTree;
    }

    // sub-engine types: 1 = read locking, 2 = write locking, 3 = optimistic update, 4 = write locking find
    public void constructCPMOptimize(XMLTree cpmTree, EJBEntityDescriptor entityDescriptor) {
        // Writes the sub-engine name, then fetch size with default 10 and init caching with
        // default false; a sub-engine number outside 1 to 4 leaves subEngineType null.
        XMLTree cpmOptimizeTree = new XMLTree(CM_PERSISTENCE_OPTIMIZE);
        int subEngine = entityDescriptor.getSubEngineType();
        String subEngineType = null;
        if (subEngine == 1) {
            subEngineType = READ_LOCKING;
        } else if (subEngine == 2) {
            subEngineType = WRITE_LOCKING;
        } else if (subEngine == 4) {
            subEngineType = WRITE_LOCKING_FIND;
        } else if (subEngine == 3) {
            subEngineType = OPTIMISTIC_UPDATE;
        }
        XMLUtil.constructSubtreeDefault(cpmOptimizeTree, SUBENGINE_TYPE, subEngineType,
                READ_LOCKING);

        // fillCMPersistenceOptimize reads fetch-size with the same default 10 and parses it with
        // Integer.valueOf.
        int fetchSizeVal = entityDescriptor.getFetchSize();
        XMLUtil.constructSubtreeDefault(cpmOptimizeTree, FETCH_SIZE,
                String.valueOf(fetchSizeVal), "10");

        boolean initCachingVal = entityDescriptor.isInitCaching();
        XMLUtil.constructSubtreeDefault(cpmOptimizeTree, INIT_CACHING,
                String.valueOf(initCachingVal), "false");

        if (cpmOptimizeTree.getElementCount() > 0) {
            cpmTree.addElement(cpmOptimizeTree);
        }
    }

    /**
     * Writes schema-info for a container-managed entity: table name and create/delete flags,
     * cm-field elements, prim-key-field entries, db-vendor, data source, an optional auto-key
     * generator and one jeus-query per find method. cmFields, cmFieldColNames and cmFieldTypes are
     * parallel lists indexed together, as fillSchemaInfo builds them, so the column and type lists
     * must be at least as long as cmFields.
     */
    public void constructSchemaTree(XMLTree cpmTree, EJBDBInfo dbInfo) {
        XMLTree schemaTree = new XMLTree(SCHEMA_INFO);

        String tableName = dbInfo.getTableName();
        XMLUtil.constructStrictSubtree(schemaTree, TABLE_NAME, tableName);
        XMLUtil.constructSubtreeDefault(schemaTree, CREATING_TABLE,
                String.valueOf(dbInfo.isCreatingTable()), "false");
        XMLUtil.constructSubtreeDefault(schemaTree, DELETING_TABLE,
                String.valueOf(dbInfo.isDeletingTable()), "false");

        ArrayList cmFields = dbInfo.cmFields;
        ArrayList cmFieldColNames = dbInfo.cmFieldColNames;
        ArrayList cmFieldTypes = dbInfo.cmFieldTypes;
        ArrayList cmFieldExclude = dbInfo.cmExcludeList;

        // fillSchemaInfo stores "" for a missing column-name or type, so those elements are
        // written only when non-empty. Example: field age with column "" and type int writes field
        // and type but no column-name.
        for (int i = 0; i < cmFields.size(); i++) {
            XMLTree cmFieldTree = new XMLTree(CM_FIELD);
            // A field also found on the exclude list is written with exclude-field true only,
            // without field, column-name or type.
            if (cmFieldExclude != null && cmFieldExclude.contains(cmFields.get(i))) {
                XMLUtil.constructSubtree(cmFieldTree, FIELD_EXCLUDE, "true");
            } else {
                XMLUtil.constructSubtree(cmFieldTree, FIELD, (String) cmFields.get(i));
                String colName = (String) cmFieldColNames.get(i);
                if (!colName.equals("")) {
                    XMLUtil.constructSubtree(cmFieldTree, COLUMN_NAME, colName);
                }
                String type = (String) cmFieldTypes.get(i);
                if (!type.equals("")) {
                    XMLUtil.constructSubtree(cmFieldTree, TYPE, type);
                }
            }
            schemaTree.addElement(cmFieldTree);
        }
        // Fields that fillSchemaInfo put only on the exclude list are written with their name.
        for (int i = 0; cmFieldExclude != null && i < cmFieldExclude.size(); i++) {
            // Names already handled by the first loop are skipped, so each name on the exclude
            // list yields at most one cm-field from this loop.
            if (cmFields.contains(cmFieldExclude.get(i)))
                continue;
            XMLTree cmFieldTree = new XMLTree(CM_FIELD);
            XMLUtil.constructSubtree(cmFieldTree, FIELD, (String) cmFieldExclude.get(i));
            XMLUtil.constructSubtree(cmFieldTree, FIELD_EXCLUDE, "true");
            schemaTree.addElement(cmFieldTree);
        }

        // cmPkeyFields is iterated without a null check, so it must be non-null here.
        ArrayList primKeyFields = dbInfo.cmPkeyFields;
        for (Iterator it = primKeyFields.iterator(); it.hasNext();) {
            String primKey = (String) it.next();
            XMLUtil.constructSubtree(schemaTree, PRIM_KEY_FIELD, primKey);
        }

        ArrayList findMethods = dbInfo.findMethods;
        ArrayList findSQLs = dbInfo.findSQLs;
        ArrayList updateList = dbInfo.includeUpdates;

        // db-vendor and data-source-name are written with plain constructSubtree; on input
        // fillSchemaInfo normalizes the vendor to its lower-case constant and requires a data
        // source name.
        XMLUtil.constructSubtree(schemaTree, DB_VENDOR, dbInfo.getDBVendor());
        XMLUtil.constructSubtree(schemaTree, DATA_SOURCE_NAME, dbInfo.getDataSourceName());

        // The auto-key-generator block is written only when the flag is set; fillSchemaInfo sets
        // the flag from whether the element exists.
        if (dbInfo.isAutoKeyGenerator()) {
            XMLTree autoKeyTree = new XMLTree(AUTO_KEY_GENERATOR);
            XMLUtil.constructSubtree(autoKeyTree, GENERATOR_TYPE, dbInfo.getGenKeyType());
            XMLUtil.constructSubtree(autoKeyTree, GENERATOR_NAME, dbInfo.getKeyGeneratorName());
            XMLUtil.constructSubtree(autoKeyTree, SEQUENCE_COLUMN, dbInfo.getSequenceColumn());
            XMLUtil.constructSubtree(autoKeyTree, KEY_CACHE_SIZE,
                    String.valueOf(dbInfo.getCacheSize()));
            if (autoKeyTree.getElementCount() > 0) {
                schemaTree.addElement(autoKeyTree);
            }
        }

        //Find method options
        if (findSQLs != null) {
            // findMethods and findSQLs are parallel and the loop runs over findSQLs, so
            // findMethods needs at least as many entries. Every find method is written as
            // jeus-query, so one read from a find-method element comes back out as a jeus-query.
            for (int i = 0; i < findSQLs.size(); i++) {
                XMLTree queryTree = new XMLTree(JEUS_QUERY);

                // Each entry is a full signature string that must contain an opening parenthesis:
                // the name is everything before the first "(" and QueryDescriptor.getMethodParams
                // supplies the parameter list. Example: findByName(java.lang.String) gives
                // method-name findByName. Without "(" indexOf returns -1 and substring throws
                // StringIndexOutOfBoundsException.
                String fullMethod = (String) findMethods.get(i);
                String methodName = fullMethod.substring(0, fullMethod.indexOf("("));
                ArrayList params = QueryDescriptor.getMethodParams(fullMethod);

                XMLTree queryMethodTree = new XMLTree(QUERY_METHOD);
                XMLUtil.constructSubtree(queryMethodTree, METHOD_NAME, methodName);

                // method-params is added for every query, including methods with no parameters.
                XMLTree methodParams = new XMLTree(METHOD_PARAMS);
                for (int ii = 0; ii < params.size(); ii++) {
                    XMLUtil.constructSubtree(methodParams, METHOD_PARAM, (String) params.get(ii));
                }
                queryMethodTree.addElement(methodParams);
                queryTree.addElement(queryMethodTree);

                XMLUtil.constructStrictSubtree(queryTree, JEUS_QL, (String) findSQLs.get(i));
                // include-updates is written only when updateList has an entry at this index;
                // fillSchemaInfo adds one entry per method, "true" or "false", so the lists it
                // builds share one length.
                if (i < updateList.size()) {
                    XMLUtil.constructSubtreeDefault(queryTree, INCLUDE_UPDATES,
                            (String) updateList.get(i), "false");
                }
                schemaTree.addElement(queryTree);
            }
        }

        // schema-info is attached only when it has children.
        if (schemaTree.getElementCount() > 0) {
            cpmTree.addElement(schemaTree);
        }
    }

    /**
     * Sections in order: common elements, schema-info, database-insert-delay, object management,
     * persistence optimization, CM persistence optimization and enable-instant-ql. The EJBDBInfo
     * is passed straight to constructSchemaTree, which dereferences it, so a container-managed
     * entity must have one; fillSchemaInfo sets one whenever it runs.
     */
    public XMLTree constructContainerManagedTree(EJBEntityDescriptor entityDescriptor) {
        XMLTree containerManagedTree = new XMLTree(CONTAINER_MANAGED);

        EJBDBInfo dbInfo = entityDescriptor.getEJBDBInfo();
        cmpVersion = entityDescriptor.getCMPVersion();

        constructCommonTree(containerManagedTree, entityDescriptor);
        constructSchemaTree(containerManagedTree, dbInfo);

        // database-insert-delay defaults to ejbPostCreate on both sides; getEJBDescriptor
        // normalizes the case of ejbPostCreate, ejbCreate and commit and keeps any other value
        // unchanged.
        XMLUtil.constructSubtreeDefault(containerManagedTree, INSERT_DELAY,
                entityDescriptor.getDelayDatabaseInsertUntil(), "ejbPostCreate");
        constructObjectManageTree(containerManagedTree, entityDescriptor);
        constructPMOptimize(containerManagedTree, entityDescriptor);
        constructCPMOptimize(containerManagedTree, entityDescriptor);

        XMLUtil.constructSubtreeDefault(containerManagedTree, ENABLE_INSTANT_QL,
                String.valueOf(entityDescriptor.isEnableInstantQL()), "false");
        return containerManagedTree;
    }

    /**
     * Returns null for a root other than jeus-ejb-dd rather than throwing. A beanlist element is
     * required, since its result is iterated without a null check; module-info is optional, and
     * without it the module name stays unset and the role table is empty. Each child of beanlist,
     * whatever its tag, becomes a descriptor through getEJBDescriptor.
     */
    public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
        if (xmlTree.getName().equals(JEUS_EJB_DD)) {
            EJBModDescriptor modDescriptor = new EJBModDescriptor();
            XMLTree moduleInfoTree = xmlTree.getFirstElement(MODULE_INFO);

            String moduleName = null;
            if (moduleInfoTree != null) {
                moduleName = XMLUtil.getSubtreeValue(moduleInfoTree, MODULE_NAME);
            }
            // A blank module name is treated as absent, so setModuleName is not called for it.
            if (moduleName != null && moduleName.trim().compareTo("") != 0) {
                modDescriptor.setModuleName(moduleName);
            }
            // getRoleAssign accepts a null tree and returns an empty vector, so the role table is
            // set even without module-info.
            modDescriptor.setRUTable(getRoleAssign(moduleInfoTree));

            XMLTree beanlistTree = xmlTree.getFirstElement(BEANLIST);
            Vector beanList = new Vector();
            for (Enumeration e = beanlistTree.elements(); e.hasMoreElements();) {
                XMLTree beanTree = (XMLTree) e.nextElement();
                beanList.addElement(getEJBDescriptor(beanTree));
            }
            modDescriptor.setBeanList(beanList);

            //fill relation map Info
            fillRelationList(xmlTree, modDescriptor);

            return modDescriptor;
        }
        return null;
    }

    /**
     * Fill all relation map info.
     */
    public void fillRelationList(XMLTree xmlTree, EJBModDescriptor modDescriptor)
            throws XMLConverterException {
        // Rebuilds the relation list as a Vector of Vectors, one inner vector of
        // EJBRelationshipDescriptor per ejb-relation-map and one descriptor per
        // jeus-relationship-role, the shape constructRelationMapTree walks. relation-name,
        // relationship-role-name and both columns of each column-map are required; table-name is
        // optional and may be null. The list is set even when empty.
        if (xmlTree == null) return;
        Vector relationList = new Vector();
        for (Enumeration reEnum = xmlTree.elements(RELATION_MAP); reEnum.hasMoreElements();) {
            XMLTree relationMapTree = (XMLTree) reEnum.nextElement();
            String relationName = XMLUtil.getSubtreeValue(relationMapTree, RELATION_NAME);
            if (relationName == null) {
                throw new XMLConverterException(12100,
                        new String[]{RELATION_NAME, "setting required"});
            }
            String tableNameRelation = XMLUtil.getSubtreeValue(relationMapTree, TABLE_NAME);
            Vector relationItem = new Vector();
            for (Enumeration jreEnum = relationMapTree.elements(JEUS_RELATIONSHIP_ROLE); jreEnum.hasMoreElements();) {
                XMLTree jreTree = (XMLTree) jreEnum.nextElement();
                String roleName = XMLUtil.getSubtreeValue(jreTree, RELATIONSHIP_ROLE_NAME);
                if (roleName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{RELATIONSHIP_ROLE_NAME, "setting required"});
                }

                // Every role in a relation gets the same relation name and table name, copied from
                // the enclosing ejb-relation-map.
                EJBRelationshipDescriptor relationDesc = new EJBRelationshipDescriptor();
                relationDesc.setRelationName(relationName);
                relationDesc.setRelationshipRoleName(roleName);
                relationDesc.setRelationTableName(tableNameRelation);
                for (Enumeration cmEnum = jreTree.elements(COLUMN_MAP); cmEnum.hasMoreElements();) {
                    XMLTree cmTree = (XMLTree) cmEnum.nextElement();
                    String frKey = XMLUtil.getSubtreeValue(cmTree, FOREIGN_KEY_COLUMN);
                    String key = XMLUtil.getSubtreeValue(cmTree, KEY_COLUMN);
                    if (frKey == null) {
                        throw new XMLConverterException(12100,
                                new String[]{FOREIGN_KEY_COLUMN, "setting required"});
                    }
                    if (key == null) {
                        throw new XMLConverterException(12100,
                                new String[]{KEY_COLUMN, "setting required"});
                    }
                    // Foreign-key columns and key columns are appended in step, keeping
                    // fkeyMapColNames and fkeyMapFieldNames the same length, which
                    // constructRelationMapTree needs when it indexes both with the same i.
                    relationDesc.fkeyMapColNames.add(frKey);
                    relationDesc.fkeyMapFieldNames.add(key);
                }
                relationItem.add(relationDesc);
            }
            relationList.add(relationItem);
        }
        modDescriptor.setRelations(relationList);
    }


    /**
     * Builds one RoleInfo per role-assign child, each with a Vector of user names. A null tree
     * yields an empty vector, a role-assign without role-name raises XMLConverterException, and a
     * role with no users gets an empty vector rather than null.
     */
    public Vector getRoleAssign(XMLTree xmlTree)
            throws XMLConverterException {
        Vector ruTable = new Vector();
        if (xmlTree != null) {
            Vector roleAssignTrees = xmlTree.getElements(ROLE_ASSIGN);
            for (int i = 0; i < roleAssignTrees.size(); i++) {
                XMLTree roleAssignTree = (XMLTree) roleAssignTrees.get(i);
                String roleName = XMLUtil.getSubtreeValue(roleAssignTree, ROLE_NAME);
                if (roleName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{ROLE_NAME, "setting required"});
                }

                Vector userTable = new Vector();
                String[] users = XMLUtil.getSubtreeValues(roleAssignTree, USER);
                if (users != null) {
                    userTable.addAll(Arrays.asList(users));
                }
                RoleInfo roleInfo = new RoleInfo(roleName, userTable);
                ruTable.addElement(roleInfo);
            }
        }
        return ruTable;
    }

    /**
     * Reads security-interop into an EJBCSIDescriptor; absent levels default to NotSupported,
     * which getCSIInt turns into 0. Returns null when either the bean tree or the element is
     * missing.
     */
    public EJBCSIDescriptor getEJBCSIDescriptor(XMLTree xmlTree) {
        if (xmlTree == null) return null;

        XMLTree csiTree = xmlTree.getFirstElement(CSI);
        if (csiTree == null) return null;

        EJBCSIDescriptor myCsiDesc = new EJBCSIDescriptor();
        String icValue = XMLUtil.getSubtreeValueDefault(csiTree, CSI_IC, NOT_SUPPORTED);
        myCsiDesc.setIC(getCSIInt(icValue));

        String trust = XMLUtil.getSubtreeValueDefault(csiTree, TRUST_IN_CLIENT, NOT_SUPPORTED);
        myCsiDesc.setTrustInClient(getCSIInt(trust));

        String clientAuth = XMLUtil.getSubtreeValueDefault(csiTree, CLIENT_AUTH, NOT_SUPPORTED);
        myCsiDesc.setClientAuth(getCSIInt(clientAuth));

        String identityAssert = XMLUtil.getSubtreeValueDefault(csiTree, IDENTITY_ASSERTION, NOT_SUPPORTED);
        myCsiDesc.setIdentityAssertion(getCSIInt(identityAssert));
        // A CSI element whose levels are all zero is dropped, and the bean ends up with no CSI
        // descriptor.
        if (myCsiDesc.getIC() == 0 &&
                myCsiDesc.getTrustInClient() == 0 &&
                myCsiDesc.getClientAuth() == 0 &&
                myCsiDesc.getIdentityAssertion() == 0) {
            return null;
        } else {
            return myCsiDesc;
        }
    }

    /**
     * Returns null when there is no clustering element. home-clustered and the failover flags are
     * compared exactly, so a value such as TRUE matches neither branch, the matching setter is not
     * called, and the new descriptor keeps its initial setting.
     */
    public EJBClusterDescriptor getClusterDesc(XMLTree xmlTree)
            throws XMLConverterException {
        XMLTree clusterTree = xmlTree.getFirstElement(CLUSTERING);
        if (clusterTree == null) return null;
        EJBClusterDescriptor clusterDesc = new EJBClusterDescriptor();

        String homeClustered = XMLUtil.getSubtreeValueDefault(clusterTree, HOME_CLUSTERED, "false");
        if (homeClustered.compareTo("true") == 0) {
            clusterDesc.setHomeClustered(true);
        } else if (homeClustered.compareTo("false") == 0) {
            clusterDesc.setHomeClustered(false);
        }

        // Failover false yields null idempotent methods, matching how constructCommonTree writes a
        // null vector; true yields a vector, empty when no ejb-home-idempotent-method elements
        // exist. Example: failover true with methods create and remove gives a vector holding
        // create and remove.
        String homeFailover = XMLUtil.getSubtreeValueDefault(clusterTree, EJB_HOME_FAILOVER, "false");
        if (homeFailover.compareTo("false") == 0) {
            clusterDesc.setEJBHomeIdempotentMethods(null);
        } else if (homeFailover.compareTo("true") == 0) {
            String[] homeMethods = XMLUtil.getSubtreeValues(clusterTree, EJB_HOME_IDEMPOTENT_METHOD);
            if (homeMethods == null) {
                clusterDesc.setEJBHomeIdempotentMethods(new Vector());
            } else if (homeMethods.length > 0) {
                clusterDesc.setEJBHomeIdempotentMethods(new Vector(Arrays.asList(homeMethods)));
            } else {
                clusterDesc.setEJBHomeIdempotentMethods(new Vector());
            }
        }

        // Same rules as the home failover above, applied to the remote methods.
        String remoteFailover = XMLUtil.getSubtreeValueDefault(clusterTree, EJB_REMOTE_FAILOVER, "false");
        if (remoteFailover.compareTo("false") == 0) {
            clusterDesc.setEJBRemoteIdempotentMethods(null);
        } else if (remoteFailover.compareTo("true") == 0) {
            String[] remoteMethods = XMLUtil.getSubtreeValues(clusterTree, EJB_REMOTE_IDEMPOTENT_METHOD);
            if (remoteMethods == null) {
                clusterDesc.setEJBRemoteIdempotentMethods(new Vector());
            } else if (remoteMethods.length > 0) {
                clusterDesc.setEJBRemoteIdempotentMethods(new Vector(Arrays.asList(remoteMethods)));
            } else {
                clusterDesc.setEJBRemoteIdempotentMethods(new Vector());
            }
        }
        return clusterDesc;
    }

    /**
     * Builds one JNDIInfo per env child with the name and a target converted by type; name and
     * type are required. Types match either a short name ignoring case (int, Integer, long, float,
     * boolean, double, byte, short, char) or the exact java.lang class name; any other type,
     * java.lang.String included, keeps the raw value string. Non-numeric text for a numeric type
     * throws NumberFormatException from valueOf rather than XMLConverterException.
     */
    public Vector getEnvDescriptor(XMLTree xmlTree)
            throws XMLConverterException {
        Vector envTrees = xmlTree.getElements(ENV);
        Vector envs = new Vector();
        for (int i = 0; i < envTrees.size(); i++) {
            XMLTree envTree = (XMLTree) envTrees.get(i);
            String name = XMLUtil.getSubtreeValue(envTree, NAME);
            if (name == null) {
                throw new XMLConverterException(12100,
                        new String[]{"ENV_NAME", "setting required"});
            }

            String type = XMLUtil.getSubtreeValue(envTree, TYPE);
            if (type == null) {
                throw new XMLConverterException(12100,
                        new String[]{"ENV_TYPE", "setting required"});
            }

            String value = XMLUtil.getSubtreeValue(envTree, VALUE);
            Object target = "";

            if (type.compareToIgnoreCase("int") == 0 || type.compareToIgnoreCase("Integer") == 0
                    || type.equals("java.lang.Integer")) {
                target = Integer.valueOf(value);
            } else if (type.compareToIgnoreCase("long") == 0 || type.equals("java.lang.Long")) {
                target = Long.valueOf(value);

            } else if (type.compareToIgnoreCase("float") == 0 || type.equals("java.lang.Float")) {
                target = Float.valueOf(value);
            } else if (type.compareToIgnoreCase("boolean") == 0 || type.equals("java.lang.Boolean")) {
                target = Boolean.valueOf(value);
            } else if (type.compareToIgnoreCase("double") == 0 || type.equals("java.lang.Double")) {
                target = Double.valueOf(value);
            } else if (type.compareToIgnoreCase("byte") == 0 || type.equals("java.lang.Byte")) {
                target = Byte.valueOf(value);
            } else if (type.compareToIgnoreCase("short") == 0 || type.equals("java.lang.Short")) {
                target = Short.valueOf(value);
            } else if (type.compareToIgnoreCase("char") == 0 || type.equals("java.lang.Character")) {
                // A char entry keeps only the first character of its value, so xyz gives x.
                char[] carray = value.toCharArray();
                target = Character.valueOf(carray[0]);
            } else {
                target = value;
            }

            JNDIInfo jndiInfo = new JNDIInfo(name, target);
            envs.addElement(jndiInfo);
        }
        return envs;
    }

    /**
     * Reads the ejb-ref wrapper. Every child is treated as a jndi-info regardless of its tag, and
     * each must have both ref-name and export-name. No wrapper gives an empty vector. The three
     * reference readers differ only in wrapper tag and error text.
     */
    public Vector getEJBRefDescriptor(XMLTree xmlTree)
            throws XMLConverterException {
        XMLTree ejbRefTree = xmlTree.getFirstElement(EJB_REF);
        Vector ejbRefs = new Vector();
        if (ejbRefTree != null) {
            Vector jndiTrees = ejbRefTree.getElements();
            for (int i = 0; i < jndiTrees.size(); i++) {
                XMLTree jndiTree = (XMLTree) jndiTrees.get(i);
                String refName = XMLUtil.getSubtreeValue(jndiTree, REF_NAME);
                if (refName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{"EJB_REF's REF_NAME", "setting required"});
                }
                String exportName = XMLUtil.getSubtreeValue(jndiTree, EXPORT_NAME);
                if (exportName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{"EJB_REF's EXPORT_NAME", "setting required"});
                }
                JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
                ejbRefs.addElement(jndiInfo);
            }
        }
        return ejbRefs;
    }

    /**
     * Same shape as getEJBRefDescriptor, reading the res-ref wrapper.
     */
    public Vector getResRefDescriptor(XMLTree xmlTree)
            throws XMLConverterException {
        XMLTree resRefTree = xmlTree.getFirstElement(RES_REF);
        Vector resRefs = new Vector();
        if (resRefTree != null) {
            Vector jndiTrees = resRefTree.getElements();
            for (int i = 0; i < jndiTrees.size(); i++) {
                XMLTree jndiTree = (XMLTree) jndiTrees.get(i);
                String refName = XMLUtil.getSubtreeValue(jndiTree, REF_NAME);
                if (refName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{"RES_REF's REF_NAME", "setting required"});
                }
                String exportName = XMLUtil.getSubtreeValue(jndiTree, EXPORT_NAME);
                if (exportName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{"RES_REF's EXPORT_NAME", "setting required"});
                }
                JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
                resRefs.addElement(jndiInfo);
            }
        }
        return resRefs;
    }

    /**
     * Same shape as getEJBRefDescriptor, reading the res-env-ref wrapper.
     */
    public Vector getResEnvRefDescriptor(XMLTree xmlTree)
            throws XMLConverterException {
        XMLTree resEnvRefTree = xmlTree.getFirstElement(RES_ENV_REF);
        Vector resEnvRefs = new Vector();
        if (resEnvRefTree != null) {
            Vector jndiTrees = resEnvRefTree.getElements();
            for (int i = 0; i < jndiTrees.size(); i++) {
                XMLTree jndiTree = (XMLTree) jndiTrees.get(i);
                String refName = XMLUtil.getSubtreeValue(jndiTree, REF_NAME);
                if (refName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{"RES_ENV_REF's REF_NAME", "setting required"});
                }
                String exportName = XMLUtil.getSubtreeValue(jndiTree, EXPORT_NAME);
                if (exportName == null) {
                    throw new XMLConverterException(12100,
                            new String[]{"RES_ENV_REF's EXPORT_NAME", "setting required"});
                }
                JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
                resEnvRefs.addElement(jndiInfo);
            }
        }
        return resEnvRefs;
    }

    /**
     * Fills the fields constructCommonTree writes. Values read with getSubtreeValueDefault fall
     * back to the writer's defaults, so an absent element gives, for example, export port 0 and
     * local invocation optimized true. Empty export names are ignored rather than set. Envs and
     * the three reference groups are set even when empty; CSI and clustering may be set to null.
     */
    public void fillCommonDescriptor(XMLTree xmlTree, EJBDescriptor descriptor)
            throws XMLConverterException {
        String beanName = XMLUtil.getSubtreeValue(xmlTree, EJB_NAME);
        if (beanName != null) {
            descriptor.setBeanName(beanName);
        }

        // A non-numeric export-port throws NumberFormatException from Integer.valueOf, not
        // XMLConverterException; unlike the thread-pool values it is not parsed through
        // CommonXMLConverter.
        String exportPort = XMLUtil.getSubtreeValueDefault(xmlTree, EXPORT_PORT, "0");
        if (exportPort != null) {
            descriptor.setExportPort(Integer.valueOf(exportPort));
        }

        String exName = XMLUtil.getSubtreeValue(xmlTree, EXPORT_NAME);
        if (exName != null && !exName.equals("")) {
            descriptor.setExportName(exName);
        }

        String localExName = XMLUtil.getSubtreeValue(xmlTree, LOCAL_EXPORT_NAME);
        if (localExName != null && !localExName.equals("")) {
            descriptor.setLocalExportName(localExName);
        }

        String exportIIOP = XMLUtil.getSubtreeValueDefault(xmlTree, EXPORT_IIOP, "false");
        // Boolean.valueOf yields true only for true ignoring case; any other text, such as yes,
        // yields false.
        descriptor.setExportIIOP(Boolean.valueOf(exportIIOP));

        String localInvoOptimize = XMLUtil.getSubtreeValueDefault(xmlTree, LOCAL_INVO_OPTIMIZE, "true");
        descriptor.setLocalInvocationOptimized(Boolean.valueOf(localInvoOptimize));

        String singleVMOnly = XMLUtil.getSubtreeValueDefault(xmlTree, SINGLE_VM_ONLY, "false");
        descriptor.setSingleVMOnly(Boolean.valueOf(singleVMOnly));

        // getEJBCSIDescriptor may return null, which constructCSITree later treats as having no
        // CSI block.
        descriptor.setEJBCSIDescriptor(getEJBCSIDescriptor(xmlTree));
        // Run-as settings are replaced only when run-as-identity exists; a missing role or
        // principal inside it is stored as null.
        XMLTree runAsTree = xmlTree.getFirstElement(RUN_AS_IDENTITY);
        if (runAsTree != null) {
            String role_name = XMLUtil.getSubtreeValue(runAsTree, ROLE_NAME);
            String principal_name = XMLUtil.getSubtreeValue(runAsTree, PRINCIPAL_NAME);
            descriptor.setRunAsName(principal_name);
            descriptor.setRunAsRole(role_name);
        }

        // Clustering and HTTP invocation are read before envs and references; fillHttpInvoke
        // throws for a blank URL or an unparsable port.
        descriptor.setClusterDesc(getClusterDesc(xmlTree));
        fillHttpInvoke(descriptor, xmlTree);
        descriptor.setEnvs(getEnvDescriptor(xmlTree));
        descriptor.setEJBRefs(getEJBRefDescriptor(xmlTree));
        descriptor.setResourceRefs(getResRefDescriptor(xmlTree));
        descriptor.setResourceEnvRefs(getResEnvRefDescriptor(xmlTree));

        // Thread-pool values are read only when the element exists; otherwise the descriptor keeps
        // its own values. Inside it, a missing child takes the writer's default, and
        // CommonXMLConverter parses each value with the tag name passed along.
        XMLTree threadPoolTree = xmlTree.getFirstElement(THREAD_POOL);
        if (threadPoolTree != null) {
            String poolMin = XMLUtil.getSubtreeValueDefault(threadPoolTree, POOL_MIN, "20");
            if (poolMin != null) {
                descriptor.setThreadPoolSize(CommonXMLConverter.getIntegerValue(poolMin, POOL_MIN));
            }
            String poolMax = XMLUtil.getSubtreeValueDefault(threadPoolTree, POOL_MAX, "100");
            if (poolMax != null) {
                descriptor.setThreadPoolMax(CommonXMLConverter.getIntegerValue(poolMax, POOL_MAX));
            }
            String poolStep = XMLUtil.getSubtreeValueDefault(threadPoolTree, POOL_STEP, "20");
            if (poolStep != null) {
                descriptor.setThreadPoolStep(CommonXMLConverter.getIntegerValue(poolStep, POOL_STEP));
            }
            String poolPeriod = XMLUtil.getSubtreeValueDefault(threadPoolTree, RESIZING_PERIOD, "3600000");
            if (poolPeriod != null) {
                descriptor.setThreadPoolResizingPeriod(
                        CommonXMLConverter.getLongValue(poolPeriod, RESIZING_PERIOD));
            }
        }
    }

    /**
     * Reads object-management as constructObjectManageTree writes it: the two nested pools,
     * capacity and the two timeouts. Without the outer element nothing changes, and without a
     * nested pool that pool's values are left alone. Integer values go through getIntegerValue,
     * resizing periods and timeouts through getLongValue.
     */
    public void fillObjectManagement(XMLTree xmlTree, EJBDescriptor descriptor)
            throws XMLConverterException {
        XMLTree objectManageTree = xmlTree.getFirstElement(OBJECT_MANAGEMENT);
        if (objectManageTree == null) return;

        XMLTree beanPoolTree = objectManageTree.getFirstElement(BEAN_POOL);
        if (beanPoolTree != null) {
            String min = XMLUtil.getSubtreeValueDefault(beanPoolTree, POOL_MIN, "0");
            if (min != null) {
                descriptor.setEJBBeanPoolSize(CommonXMLConverter.getIntegerValue(min, POOL_MIN));
            }
            String max = XMLUtil.getSubtreeValueDefault(beanPoolTree, POOL_MAX, "100");
            if (max != null) {
                descriptor.setEJBBeanPoolMax(CommonXMLConverter.getIntegerValue(max, POOL_MAX));
            }
            String period = XMLUtil.getSubtreeValueDefault(beanPoolTree, RESIZING_PERIOD, "3600000");
            if (period != null) {
                descriptor.setEJBBeanPoolResizingPeriod(
                        CommonXMLConverter.getLongValue(period, RESIZING_PERIOD));
            }
        }
        XMLTree connectPoolTree = objectManageTree.getFirstElement(CONNECT_POOL);
        if (connectPoolTree != null) {
            String min = XMLUtil.getSubtreeValueDefault(connectPoolTree, POOL_MIN, "0");
            if (min != null) {
                descriptor.setConnectPoolSize(CommonXMLConverter.getIntegerValue(min, POOL_MIN));
            }
            String max = XMLUtil.getSubtreeValueDefault(connectPoolTree, POOL_MAX, "100");
            if (max != null) {
                descriptor.setConnectPoolMax(CommonXMLConverter.getIntegerValue(max, POOL_MAX));
            }
            String period = XMLUtil.getSubtreeValueDefault(connectPoolTree, RESIZING_PERIOD, "3600000");
            if (period != null) {
                descriptor.setConnectPoolResizingPeriod(
                        CommonXMLConverter.getLongValue(period, RESIZING_PERIOD));
            }
        }

        String capacity = XMLUtil.getSubtreeValueDefault(objectManageTree, CAPACITY, "10000");
        if (capacity != null) {
            descriptor.setCapacity(CommonXMLConverter.getIntegerValue(capacity, CAPACITY));
        }

        String passivationTO = XMLUtil.getSubtreeValueDefault(objectManageTree, PASSIVATION_TIMEOUT, "-1");
        if (passivationTO != null) {
            descriptor.setPassivationTimeout(
                    CommonXMLConverter.getLongValue(passivationTO, PASSIVATION_TIMEOUT));
        }

        String disconnectTO = XMLUtil.getSubtreeValueDefault(objectManageTree, DISCONNECT_TIMEOUT, "-1");
        if (disconnectTO != null) {
            descriptor.setDisconnectTimeout(
                    CommonXMLConverter.getLongValue(disconnectTO, DISCONNECT_TIMEOUT));
        }
    }

    /**
     * Casts to EJBMessageDrivenDescriptor, so getEJBDescriptor calls it only for the
     * message-driven tag. Factory, destination and selector are set only when present; max-message
     * defaults to 10 and is parsed with Integer.parseInt, so non-numeric text throws
     * NumberFormatException.
     */
    public void fillMsgDrivenDescriptor(XMLTree xmlTree, EJBDescriptor descriptor)
            throws XMLConverterException {
        EJBMessageDrivenDescriptor ejbMsgDesc = (EJBMessageDrivenDescriptor) descriptor;

        String factoryName = XMLUtil.getSubtreeValue(xmlTree, CONNECTION_FACTORY_NAME);
        if (factoryName != null) {
            ejbMsgDesc.setFactoryName(factoryName);
        }
        String destination = XMLUtil.getSubtreeValue(xmlTree, DESTINATION);
        if (destination != null) {
            ejbMsgDesc.setDestination(destination);
        }
        ejbMsgDesc.setMaxMessage(Integer.parseInt(XMLUtil.getSubtreeValueDefault(xmlTree, MAX_MESSAGE, "10")));

        String msgSelector = XMLUtil.getSubtreeValue(xmlTree, MSG_SELECTOR);
        if (msgSelector != null) {
            ejbMsgDesc.setMessageSelector(msgSelector);
        }

        // durable becomes true only for true ignoring case; absence or any other value sets false.
        String durable = XMLUtil.getSubtreeValue(xmlTree, DURABLE);
        if (durable != null && durable.compareToIgnoreCase("true") == 0) {
            ejbMsgDesc.setDurable(true);
        } else {
            ejbMsgDesc.setDurable(false);
        }

        // ack mode 3 is dups-ok-acknowledge, 1 is auto-acknowledge
        String ackMode = XMLUtil.getSubtreeValue(xmlTree, ACK_MODE);
        // Only Dups-ok-acknowledge, ignoring case, selects mode 3; absence or any other string,
        // Auto-acknowledge included, selects mode 1.
        if (ackMode != null && ackMode.compareToIgnoreCase("Dups-ok-acknowledge") == 0) {
            ejbMsgDesc.setAckMode(3);
        } else {
            ejbMsgDesc.setAckMode(1);
        }
        // jndi-spi is read last, and fillJNDISPI does nothing when the element is absent.
        fillJNDISPI(ejbMsgDesc, xmlTree);
    }

    /**
     * Reads file-db-info; a missing element leaves the session descriptor unchanged. When both
     * local and remote children exist, the local one wins and the remote one is ignored; when
     * file-db-info has neither, isLocalFileDB is not set.
     */
    public void fillFileDBDescriptor(XMLTree xmlTree, EJBSessionDescriptor sessionDescriptor)
            throws XMLConverterException {
        XMLTree fileDBTree = xmlTree.getFirstElement(FILE_DB_INFO);
        if (fileDBTree == null) return;

        XMLTree localFileDBTree = fileDBTree.getFirstElement(LOCAL_FILE_DB);
        if (localFileDBTree != null) {
            sessionDescriptor.setLocalFileDB(true);

            String fileDBPath = XMLUtil.getSubtreeValue(localFileDBTree, FILE_DB_PATH);
            if (fileDBPath != null) {
                sessionDescriptor.setFileDBPath(fileDBPath);
            }

            String fileDBName = XMLUtil.getSubtreeValue(localFileDBTree, FILE_DB_NAME);
            if (fileDBName != null) {
                sessionDescriptor.setFileDBName(fileDBName);
            }

            String minHole = XMLUtil.getSubtreeValueDefault(localFileDBTree, MIN_HOLE, "1000");
            if (minHole != null) {
                sessionDescriptor.setMinHole(CommonXMLConverter.getIntegerValue(minHole, MIN_HOLE));
            }

            String packingRate = XMLUtil.getSubtreeValueDefault(localFileDBTree, PACKING_RATE, "0.5");
            if (packingRate != null) {
                // packing-rate is parsed with Float.valueOf, so text such as half throws
                // NumberFormatException, while min-hole goes through getIntegerValue.
                sessionDescriptor.setPackingRate(Float.valueOf(packingRate));
            }
        } else {
            XMLTree remoteFileDBTree = fileDBTree.getFirstElement(REMOTE_FILE_DB);
            if (remoteFileDBTree != null) {
                sessionDescriptor.setLocalFileDB(false);
                String remotePrimary = XMLUtil.getSubtreeValue(remoteFileDBTree, REMOTE_PRIMARY_FILE_DB);
                if (remotePrimary != null) {
                    sessionDescriptor.setPrimaryFileDBName(remotePrimary);
                }

                String backupPrimary = XMLUtil.getSubtreeValue(remoteFileDBTree, REMOTE_BACKUP_FILE_DB);
                if (backupPrimary != null) {
                    sessionDescriptor.setBackupFileDBName(backupPrimary);
                }

                String connPoolSize = XMLUtil.getSubtreeValueDefault(remoteFileDBTree, CONN_POOL_SIZE, "20");
                if (connPoolSize != null) {
                    // conn-pool-size uses Integer.valueOf directly, so non-numeric text throws
                    // NumberFormatException.
                    sessionDescriptor.setConnectionPoolSize(Integer.valueOf(connPoolSize));
                }
            }
        }
    }

    /**
     * Reads persistence-optimize; without it, engine type, cache size, update delay and
     * non-modifying methods keep what the descriptor already holds. engine-type is matched
     * ignoring case, so single_object gives 2, and any other value raises XMLConverterException.
     * Non-modifying methods end up as a vector, empty when none are listed.
     */
    public void fillPersistenceOptimize(XMLTree xmlTree, EJBEntityDescriptor entityDescriptor)
            throws XMLConverterException {
        XMLTree persistenceTree = xmlTree.getFirstElement(PERSISTENCE_OPTIMIZE);
        if (persistenceTree == null) return;

        String engineType = XMLUtil.getSubtreeValueDefault(persistenceTree,
                ENGINE_TYPE, EXCLUSIVE_ACCESS);

        int engine = 0;
        if (engineType.compareToIgnoreCase(EXCLUSIVE_ACCESS) == 0) {
            engine = 1;
        } else if (engineType.compareToIgnoreCase(SINGLE_OBJECT) == 0) {
            engine = 2;
        } else if (engineType.compareToIgnoreCase(MULTIPLE_OBJECT) == 0) {
            engine = 3;
        }
        if (engine == 0) {
            throw new XMLConverterException(12100,
                    new String[]{ENGINE_TYPE, "wrong type of value"});
        }
        entityDescriptor.setEngineType(engine);
        String entityCacheSizeVal = XMLUtil.getSubtreeValueDefault(persistenceTree, ENTITY_CACHE_SIZE, "0");
        if (entityCacheSizeVal != null) {
            // entity-cache-size defaults to 0; non-numeric text throws NumberFormatException from
            // Integer.valueOf.
            int entityCacheSize = Integer.valueOf(entityCacheSizeVal);
            entityDescriptor.setEntityCacheSize(entityCacheSize);
        }

        String isDelayTx = XMLUtil.getSubtreeValueDefault(persistenceTree, UPDATE_DELAY_TIL_TX, "true");
        entityDescriptor.setDelayUpdateUntilTx(Boolean.valueOf(isDelayTx));

        String[] nmMethods = XMLUtil.getSubtreeValues(persistenceTree, NON_MODIFY_METHOD);
        if (nmMethods == null) {
            entityDescriptor.setNMMethods(new Vector());
        } else {
            entityDescriptor.setNMMethods(new Vector(Arrays.asList(nmMethods)));
        }
    }

    /**
     * Reads cm-persistence-optimize; without it nothing changes. subengine-type is matched
     * ignoring case and an unknown value raises XMLConverterException. init-caching must be true
     * or false in any case, or it also raises; fetch-size defaults to 10 and is parsed with
     * Integer.valueOf.
     */
    public void fillCMPersistenceOptimize(XMLTree xmlTree, EJBEntityDescriptor entityDescriptor)
            throws XMLConverterException {
        XMLTree cmPersistenceTree = xmlTree.getFirstElement(CM_PERSISTENCE_OPTIMIZE);
        if (cmPersistenceTree == null) return;

        String subEngineType = XMLUtil.getSubtreeValueDefault(cmPersistenceTree,
                SUBENGINE_TYPE, READ_LOCKING);

        int subEngine = 0;
        if (subEngineType != null) {
            if (subEngineType.compareToIgnoreCase(READ_LOCKING) == 0) {
                subEngine = 1;
            } else if (subEngineType.compareToIgnoreCase(WRITE_LOCKING) == 0) {
                subEngine = 2;
            } else if (subEngineType.compareToIgnoreCase(WRITE_LOCKING_FIND) == 0) {
                subEngine = 4;
            } else if (subEngineType.compareToIgnoreCase(OPTIMISTIC_UPDATE) == 0) {
                subEngine = 3;
            } else {
                throw new XMLConverterException(12100,
                        new String[]{SUBENGINE_TYPE, "wrong type of value"});
            }
        } else {
            subEngine = 1;
        }
        entityDescriptor.setSubEngineType(subEngine);

        String initCachingVal = XMLUtil.getSubtreeValueDefault(cmPersistenceTree, INIT_CACHING, "false");
        if (initCachingVal.compareToIgnoreCase("true") == 0 ||
                initCachingVal.compareToIgnoreCase("false") == 0) {
            entityDescriptor.setInitCaching(Boolean.valueOf(initCachingVal));
        } else {
            throw new XMLConverterException(12100,
                    new String[]{INIT_CACHING, "wrong type of value"});
        }

        String fetchSizeVal = XMLUtil.getSubtreeValueDefault(cmPersistenceTree, FETCH_SIZE, "10");
        entityDescriptor.setFetchSize(Integer.valueOf(fetchSizeVal));
    }

    /**
     * Replaces the entity's EJBDBInfo with a fresh one before reading anything, so even a
     * container-managed bean without schema-info ends up with a non-null EJBDBInfo. The parallel
     * field lists, the find-method lists and the scalar settings are then filled from schema-info.
     */
    public void fillSchemaInfo(XMLTree xmlTree, EJBEntityDescriptor entityDescriptor)
            throws XMLConverterException {
        EJBDBInfo dbInfo = new EJBDBInfo();
        entityDescriptor.setEJBDBInfo(dbInfo);

        XMLTree schemaTree = xmlTree.getFirstElement(SCHEMA_INFO);
        if (schemaTree == null) return;

        // The create and delete flags are true only for true ignoring case; the catch sets false
        // if the comparison throws.
        String isCreatingTable = XMLUtil.getSubtreeValueDefault(schemaTree, CREATING_TABLE, "false");
        try {
            if (isCreatingTable.compareToIgnoreCase("true") == 0) {
                dbInfo.setIsCreatingTable(true);
            } else {
                dbInfo.setIsCreatingTable(false);
            }
        } catch (Exception ex) {
            dbInfo.setIsCreatingTable(false);
        }

        String isDeletingTable = XMLUtil.getSubtreeValueDefault(schemaTree, DELETING_TABLE, "false");
        try {
            if (isDeletingTable.compareToIgnoreCase("true") == 0) {
                dbInfo.setIsDeletingTable(true);
            } else {
                dbInfo.setIsDeletingTable(false);
            }
        } catch (Exception ex) {
            dbInfo.setIsDeletingTable(false);
        }

        String tableName = XMLUtil.getSubtreeValue(schemaTree, TABLE_NAME);
        if (tableName != null) {
            dbInfo.setTableName(tableName);
        }

        ArrayList cmFieldList = new ArrayList();
        ArrayList cmFieldColList = new ArrayList();
        ArrayList cmFieldTypeList = new ArrayList();
        ArrayList cmFieldExcludeList = new ArrayList();

        // Excluded fields go only to cmFieldExcludeList and skip the column and type lookups, so
        // the other three lists stay parallel: each kept field adds one entry to all three, using
        // "" for a missing column-name or type. Example: field a marked excluded and field b with
        // column B give cmFields [b], column names [B], types [""] and exclude list [a].
        for (Enumeration e = schemaTree.elements(CM_FIELD); e.hasMoreElements();) {
            XMLTree cmFieldTree = (XMLTree) e.nextElement();
            String cmFieldName = XMLUtil.getSubtreeValue(cmFieldTree, FIELD);

            String isExclude = XMLUtil.getSubtreeValue(cmFieldTree, FIELD_EXCLUDE);
            if (isExclude != null && isExclude.equalsIgnoreCase("true")) {
                cmFieldExcludeList.add(cmFieldName);
                continue;
            } else {
                cmFieldList.add(cmFieldName);
            }

            String colName = XMLUtil.getSubtreeValue(cmFieldTree, COLUMN_NAME);
            if (colName == null) {
                colName = "";
            }
            cmFieldColList.add(colName);

            String type = XMLUtil.getSubtreeValue(cmFieldTree, TYPE);
            if (type == null) {
                type = "";
            }
            cmFieldTypeList.add(type);
        }

        dbInfo.cmFields = cmFieldList;
        dbInfo.cmFieldColNames = cmFieldColList;
        dbInfo.cmFieldTypes = cmFieldTypeList;
        dbInfo.cmExcludeList = cmFieldExcludeList;

        // Primary-key fields replace cmPkeyFields only when at least one prim-key-field exists;
        // otherwise the fresh EJBDBInfo's value stays.
        String[] primKeys = XMLUtil.getSubtreeValues(schemaTree, PRIM_KEY_FIELD);
        if (primKeys != null) {
            dbInfo.cmPkeyFields = new ArrayList<String>(Arrays.asList(primKeys));
        }
        ArrayList methodList = new ArrayList();
        ArrayList sqlList = new ArrayList();
        ArrayList updateList = new ArrayList();

        // find-method and jeus-query entries feed the same three parallel lists, find-method ones
        // first in document order, then jeus-query ones. Each adds one method, one query string
        // ("" when absent) and one include-updates flag normalized to true or false.
        for (Enumeration enumeration = schemaTree.elements(FIND_METHOD); enumeration.hasMoreElements();
             ) {
            XMLTree findMethodTree = (XMLTree) enumeration.nextElement();
            String method = XMLUtil.getSubtreeValue(findMethodTree, METHOD);
            if (method == null) {
                throw new XMLConverterException(12100,
                        new String[]{"find-method", "setting required"});
            }
            methodList.add(method);

            String sql = XMLUtil.getSubtreeValue(findMethodTree, SQL);
            if (sql == null) {
                sql = "";
            }
            sqlList.add(sql);

            String isUpdate = XMLUtil.getSubtreeValue(findMethodTree, INCLUDE_UPDATES);
            if (isUpdate != null && isUpdate.equalsIgnoreCase("true")) {
                updateList.add("true");
            } else {
                updateList.add("false");
            }
        }

        // A jeus-query must contain query-method with method-name; method-params is optional and,
        // when absent, null params are passed. getMethodFullString builds the signature string
        // that constructSchemaTree later splits at "(".
        for (Enumeration queryEnum = schemaTree.elements(JEUS_QUERY); queryEnum.hasMoreElements();) {
            XMLTree queryMethodTree = (XMLTree) queryEnum.nextElement();
            XMLTree oneQueryTree = queryMethodTree.getFirstElement(QUERY_METHOD);
            if (oneQueryTree == null) {
                throw new XMLConverterException(12100,
                        new String[]{QUERY_METHOD, "setting required"});
            }
            String methodName = XMLUtil.getSubtreeValue(oneQueryTree, METHOD_NAME);
            if (methodName == null) {
                throw new XMLConverterException(12100,
                        new String[]{QUERY_METHOD, "setting required"});
            }
            XMLTree methodParamsTree = oneQueryTree.getFirstElement(METHOD_PARAMS);
            String[] methodParams = null;
            if (methodParamsTree != null) {
                methodParams = XMLUtil.getSubtreeValues(methodParamsTree, METHOD_PARAM);
            }
            String fullMethodString = QueryDescriptor.getMethodFullString(methodName, methodParams);
            methodList.add(fullMethodString);

            String ql = XMLUtil.getSubtreeValue(queryMethodTree, JEUS_QL);
            if (ql == null) {
                ql = "";
            }
            sqlList.add(ql);

            String isUpdate = XMLUtil.getSubtreeValue(queryMethodTree, INCLUDE_UPDATES);
            if (isUpdate != null && isUpdate.equalsIgnoreCase("true")) {
                updateList.add("true");
            } else {
                updateList.add("false");
            }
        }
        dbInfo.findMethods = methodList;
        dbInfo.findSQLs = sqlList;
        dbInfo.includeUpdates = updateList;

        // db-vendor is optional but, when present, must match one of the ten vendor constants
        // ignoring case and is stored in the constant's lower-case spelling: Oracle is stored as
        // oracle, and an unknown vendor raises XMLConverterException.
        String dbVendor = XMLUtil.getSubtreeValue(schemaTree, DB_VENDOR);
        if (dbVendor != null) {
            if (dbVendor.compareToIgnoreCase(ORACLE) == 0) {
                dbVendor = ORACLE;
            } else if (dbVendor.compareToIgnoreCase(INFORMIX) == 0) {
                dbVendor = INFORMIX;
            } else if (dbVendor.compareToIgnoreCase(DB2) == 0) {
                dbVendor = DB2;
            } else if (dbVendor.compareToIgnoreCase(MSSQL) == 0) {
                dbVendor = MSSQL;
            } else if (dbVendor.compareToIgnoreCase(SYBASE) == 0) {
                dbVendor = SYBASE;
            } else if (dbVendor.compareToIgnoreCase(CLOUDSCAPE) == 0) {
                dbVendor = CLOUDSCAPE;
            } else if (dbVendor.compareToIgnoreCase(HSQL) == 0) {
                dbVendor = HSQL;
            } else if (dbVendor.compareToIgnoreCase(MYSQL) == 0) {
                dbVendor = MYSQL;
            } else if (dbVendor.compareToIgnoreCase(POSTGRES) == 0) {
                dbVendor = POSTGRES;
            } else if (dbVendor.compareToIgnoreCase(TANDEM) == 0) {
                dbVendor = TANDEM;
            } else {
                throw new XMLConverterException(12100,
                        new String[]{DB_VENDOR, "wrong type of value"});
            }
            dbInfo.setDBVendor(dbVendor);
        }

        // data-source-name is required whenever schema-info is present.
        String dataSource = XMLUtil.getSubtreeValue(schemaTree, DATA_SOURCE_NAME);
        if (dataSource == null) {
            throw new XMLConverterException(12100,
                    new String[]{DATA_SOURCE_NAME, "setting required"});
        }
        dbInfo.setDataSourceName(dataSource);

        // The auto-key generator flag follows the element's presence. generator-type must be
        // oracle, mssql or user_key_table ignoring case and is stored as written; generator-name
        // is required except for mssql. sequence-column defaults to SEQUENCE and key-cache-size to
        // 0.
        XMLTree autoTree = schemaTree.getFirstElement(AUTO_KEY_GENERATOR);
        if (autoTree == null) {
            dbInfo.setAutoKeyGenerator(false);
        } else {
            dbInfo.setAutoKeyGenerator(true);
            String genType = XMLUtil.getSubtreeValue(autoTree, GENERATOR_TYPE);
            if (genType == null) {
                throw new XMLConverterException(12100,
                        new String[]{GENERATOR_TYPE, "setting required"});
            } else if (!genType.equalsIgnoreCase("oracle") &&
                    !genType.equalsIgnoreCase("mssql") &&
                    !genType.equalsIgnoreCase("user_key_table")) {
                throw new XMLConverterException(12100,
                        new String[]{GENERATOR_TYPE, "wrong type of value"});
            }
            dbInfo.setGenKeyType(genType);
            String genName = XMLUtil.getSubtreeValue(autoTree, GENERATOR_NAME);
            if (genName == null && !genType.equalsIgnoreCase("mssql")) {
                throw new XMLConverterException(12100,
                        new String[]{GENERATOR_NAME, "setting required"});
            }
            dbInfo.setKeyGeneratorName(genName);
            dbInfo.setSequenceColumn(XMLUtil.getSubtreeValueDefault(autoTree, SEQUENCE_COLUMN, "SEQUENCE"));

            String cacheSizeString = XMLUtil.getSubtreeValueDefault(autoTree, KEY_CACHE_SIZE, "0");
            if (cacheSizeString != null) {
                // A key-cache-size that fails to parse is ignored, and the cache size keeps its
                // previous value.
                try {
                    dbInfo.setCacheSize(Integer.parseInt(cacheSizeString));
                } catch (Exception ee) {
                }
            }
        }
    }

    /**
     * Chooses the descriptor class from the tag name: stateless and stateful give a session
     * descriptor, message-driven a message-driven one, and any other tag an entity. Common fields
     * are filled first for every type; stateless then returns at once, message-driven adds its
     * settings, and the rest read object management before their own parts. An entity tag other
     * than bean-managed or container-managed comes back with only common and object-management
     * fields.
     */
    public EJBDescriptor getEJBDescriptor(XMLTree xmlTree)
            throws XMLConverterException {
        String treeName = xmlTree.getName();
        EJBDescriptor descriptor = null;
        if (treeName.equals(STATELESS) || treeName.equals(STATEFUL)) {
            descriptor = new EJBSessionDescriptor();
        } else if (treeName.equals(MESSAGE_DRIVEN)) {
            descriptor = new EJBMessageDrivenDescriptor();
        } else {
            descriptor = new EJBEntityDescriptor();
        }
        fillCommonDescriptor(xmlTree, descriptor);
        if (treeName.equals(STATELESS)) {
            ((EJBSessionDescriptor) descriptor).setToStateful(false);
            return descriptor;
        } else if (treeName.equals(MESSAGE_DRIVEN)) {
            fillMsgDrivenDescriptor(xmlTree, descriptor);
            return descriptor;
        } else {
            fillObjectManagement(xmlTree, descriptor);
            if (treeName.equals(STATEFUL)) {
                EJBSessionDescriptor sessionDescriptor = (EJBSessionDescriptor) descriptor;
                sessionDescriptor.setToStateful(true);
                fillFileDBDescriptor(xmlTree, sessionDescriptor);
                // pooling-bean defaults to false and reads true only for true ignoring case.
                String poolingBean = XMLUtil.getSubtreeValueDefault(xmlTree, POOLING_BEAN, "false");
                if (poolingBean != null) {
                    sessionDescriptor.setPoolingBeans(Boolean.valueOf(poolingBean));
                }
                return sessionDescriptor;
            } else if (treeName.equals(BEAN_MANAGED)) {
                EJBEntityDescriptor entityDescriptor = (EJBEntityDescriptor) descriptor;
                // Bean-managed entities read persistence optimization but no schema or CM
                // persistence settings, and the container-managed flag is cleared.
                fillPersistenceOptimize(xmlTree, entityDescriptor);
                entityDescriptor.setIsConManaged(false);
                // bean-managed entities have no sub-engine
                entityDescriptor.setSubEngineType(-1);

                return entityDescriptor;
            } else if (treeName.equals(CONTAINER_MANAGED)) {
                EJBEntityDescriptor entityDescriptor = (EJBEntityDescriptor) descriptor;
                // The three recognized insert-delay values are normalized to their canonical case,
                // so COMMIT becomes commit; other values are stored unchanged.
                String insertDelay = XMLUtil.getSubtreeValueDefault(xmlTree, INSERT_DELAY, "ejbPostCreate");
                if (insertDelay.equalsIgnoreCase("ejbPostCreate")) {
                    insertDelay = "ejbPostCreate";
                } else if (insertDelay.equalsIgnoreCase("ejbCreate")) {
                    insertDelay = "ejbCreate";
                } else if (insertDelay.equalsIgnoreCase("commit")) {
                    insertDelay = "commit";
                }
                entityDescriptor.setDelayDatabaseInsertUntil(insertDelay);
                // fillSchemaInfo installs a fresh EJBDBInfo before reading, so the entity has one
                // after this call even without schema-info.
                fillSchemaInfo(xmlTree, entityDescriptor);
                fillPersistenceOptimize(xmlTree, entityDescriptor);
                fillCMPersistenceOptimize(xmlTree, entityDescriptor);
                entityDescriptor.setIsConManaged(true);
                String instantQL = XMLUtil.getSubtreeValueDefault(xmlTree, ENABLE_INSTANT_QL, "false");
                entityDescriptor.setEnableInstantQL(Boolean.valueOf(instantQL));
                return entityDescriptor;
            }
        }
        return descriptor;
    }


    /**
     * Writes invoke-http with url and http-port only for descriptors flagged for HTTP invocation;
     * fillHttpInvoke sets that flag when it finds the element, so the element's presence carries
     * the flag in the XML.
     */
    public void constructHttpInvokeTree(XMLTree xmlTree, EJBDescriptor descriptor) {
        if (!descriptor.isInvocationWithHttp()) return;
        XMLTree invokeHttpTree = new XMLTree(INVOKE_HTTP);
        XMLUtil.constructSubtree(invokeHttpTree, URL, descriptor.getHttpURL());
        XMLUtil.constructSubtree(invokeHttpTree, HTTP_PORT, String.valueOf(descriptor.getHttpPort()));
        xmlTree.addElement(invokeHttpTree);
    }

    /**
     * Writes jndi-spi only when the descriptor has a vendor; the vendor and initial context
     * factory go through constructStrictSubtree and the provider URL through constructSubtree.
     */
    public void constructJNDISPI(XMLTree xmlTree, EJBMessageDrivenDescriptor msgDesc) {
        if (msgDesc == null) return;
        if (msgDesc.getVendor() == null) return;

        XMLTree jndiSPITree = new XMLTree(JNDI_SPI);
        XMLUtil.constructStrictSubtree(jndiSPITree, MQ_VENDOR, msgDesc.getVendor());
        XMLUtil.constructStrictSubtree(jndiSPITree, INITIAL_CONTEXT_FACTORY, msgDesc.getInitialContextFactory());
        XMLUtil.constructSubtree(jndiSPITree, PROVIDER_URL, msgDesc.getProviderURL());
        if (jndiSPITree.getElementCount() > 0) {
            xmlTree.addElement(jndiSPITree);
        }
    }

    /**
     * Reads invoke-http; without it, HTTP invocation stays as the descriptor already had it. A
     * present element needs a non-blank url and an http-port that parses as an int; a missing port
     * makes parseInt throw NumberFormatException, which is caught and reported as
     * XMLConverterException.
     */
    public void fillHttpInvoke(EJBDescriptor descriptor, XMLTree xmlTree)
            throws XMLConverterException {
        if (descriptor == null || xmlTree == null) return;
        XMLTree httpInvokeTree = xmlTree.getFirstElement(INVOKE_HTTP);
        if (httpInvokeTree == null) return;

        String urlPath = XMLUtil.getSubtreeValue(httpInvokeTree, URL);
        if (urlPath == null || urlPath.trim().equals("")) {
            throw new XMLConverterException(12100,
                    new String[]{URL, "setting required"});
        }

        descriptor.setInvocationWithHttp(true);
        descriptor.setHttpURL(XMLUtil.getSubtreeValue(httpInvokeTree, URL));

        String port = XMLUtil.getSubtreeValue(httpInvokeTree, HTTP_PORT);
        try {
            int portNum = Integer.parseInt(port);
            descriptor.setHttpPort(portNum);
        } catch (Exception e) {
            throw new XMLConverterException(12100,
                    new String[]{HTTP_PORT, "wrong type of value"});
        }
    }

    /**
     * Copies the three jndi-spi values as read, with no required fields; a null mq-vendor stored
     * here makes constructJNDISPI skip the block when writing.
     */
    public void fillJNDISPI(EJBMessageDrivenDescriptor descriptor, XMLTree xmlTree)
            throws XMLConverterException {
        if (descriptor == null || xmlTree == null) return;
        XMLTree jndiSPITree = xmlTree.getFirstElement(JNDI_SPI);
        if (jndiSPITree == null) return;

        String vendor = XMLUtil.getSubtreeValue(jndiSPITree, MQ_VENDOR);
        descriptor.setVendor(vendor);
        descriptor.setInitialContextFactory(XMLUtil.getSubtreeValue(jndiSPITree, INITIAL_CONTEXT_FACTORY));
        descriptor.setProviderURL(XMLUtil.getSubtreeValue(jndiSPITree, PROVIDER_URL));
    }
}
