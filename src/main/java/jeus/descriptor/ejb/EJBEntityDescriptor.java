/*
 * Extends the common bean settings with entity-bean options: locking mode, primary key class,
 * caching, container-managed persistence details, and the timing of inserts and updates. Its
 * validate first runs the base checks. Then, only for container-managed beans, it requires
 * database info and checks it against the CMP version, key generation and insert timing. The two
 * locking queries combine the engine type with the sub-engine type.
 */
package jeus.descriptor.ejb;

import java.util.Vector;

import jeus.ejb.container.RelationManager;
import jeus.ejb.container.persistence.EJBDynamicFinder;
import jeus.util.JeusException;

public class EJBEntityDescriptor extends EJBDescriptor {
    /**
     * Engine type values; engineType defaults to 1, EXCLUSIVE_ACCESS.
     */
    public static final int EXCLUSIVE_ACCESS = 1;
    public static final int SINGLE_OBJECT = 2;
    public static final int MULTIPLE_OBJECT = 3;

    /**
     * Sub-engine type values; subEngineType defaults to 1, ReadLocking.
     */
    public static final int ReadLocking = 1;
    public static final int WriteLocking = 2;
    public static final int OptimisticUpdate = 3;
    public static final int WriteLockingFind = 4;

    private boolean isReentrant = false;
    private boolean isConManaged = false;
    private int engineType = 1;
    private Vector nmMethods = new Vector(0);
    private String pkeyClassName = new String("");
    private int entityCacheSize = 0;
    private EJBDBInfo dbInfo = null;
    private int subEngineType = 1;
    private boolean initCaching = false;
    private int fetchSize = 10;

    // CMP 2.0
    private int cmpVersion = 2;
    private String schemaName = null;
    private boolean enableInstantQL = false;
    private String delayDatabaseInsertUntil = "ejbPostCreate";

    /**
     * These fields are transient, so they are not serialized and come back null after
     * deserialization.
     */
    private transient RelationManager rMan = null; //default is null
    private transient EJBDynamicFinder finder = null;

    private boolean delayUpdateUntilTx = true;

    public void validate() throws JeusException {

        super.validate();

        if (pkeyClassName.equals("")) {
            throw new JeusException(3571);
        }

        if (isConManaged) {
            // This null check must come before any dbInfo call below.
            if (dbInfo == null) {
                throw new JeusException(3026);
            }

            // A CMP 2 bean that has a relation manager must also have a schema name.
            if (cmpVersion == 2 && schemaName == null && rMan != null) {
                throw new JeusException(3583);
            }

            dbInfo.validate(moduleName, beanName);

            // When the key class is the generic Object and no field is marked as the key, an auto
            // key generator is required. validate then rewrites the key class to java.lang.Integer
            // and marks dbInfo as having a key field, so a second call to validate skips this
            // branch.
            if (pkeyClassName.equals("java.lang.Object") && !dbInfo.isPkeyField()) {
                if (!dbInfo.isAutoKeyGenerator()) {
                    throw new JeusException(3761);
                }
                pkeyClassName = "java.lang.Integer";
                dbInfo.setIsPkeyField(true);
            }

            // Exclude lists are accepted only for CMP version 2.
            if (cmpVersion != 2 && dbInfo.cmExcludeList.size() != 0) {
                throw new JeusException(3795);
            }

            // Only the three listed values pass, and the comparison is exact and case-sensitive.
            if (delayDatabaseInsertUntil.equals("ejbPostCreate")
                    || delayDatabaseInsertUntil.equals("ejbCreate")
                    || delayDatabaseInsertUntil.equals("commit")) {
            } else {
                throw new JeusException("[EJBEntityDescriptor] delay-database-insert-until must be set with 'ejbCreate' or 'ejbPostCreate' or 'commit'");
            }

            // When keys are generated automatically but not before the insert, only ejbCreate is
            // allowed as the insert timing; commit and ejbPostCreate fail.
            if (dbInfo.isAutoKeyGenerator()) {
                if (!dbInfo.isGenKeyBeforeInsert()) {
                    if (delayDatabaseInsertUntil.equals("commit")
                            || delayDatabaseInsertUntil.equals("ejbPostCreate")) {
                        throw new JeusException("[EJBEntityDescriptor] not support DelayDataBaseInsertUntil type commit or ejbPostCreate with AutoKeyGeneration in MS-SQL");
                    }
                }
            }
        }

        // Instant QL needs container-managed persistence at CMP version 2; this check runs whether
        // or not the container-managed block above ran.
        if (enableInstantQL) {
            if (!isConManaged || cmpVersion != 2) {
                throw new JeusException(3785);
            }
        }
    }

    public boolean isReentrant() {
        return isReentrant;
    }

    public void setIsReentrant(boolean b) {
        isReentrant = b;
    }

    public boolean isConManaged() {
        return isConManaged;
    }

    public void setIsConManaged(boolean b) {
        isConManaged = b;
    }

    public int getEngineType() {
        return engineType;
    }

    public void setEngineType(int i) {
        engineType = i;
    }

    public int getSubEngineType() {
        return subEngineType;
    }

    public void setSubEngineType(int i) {
        subEngineType = i;
    }

    public EJBDBInfo getEJBDBInfo() {
        return dbInfo;
    }

    public void setEJBDBInfo(EJBDBInfo dbInfo) {
        this.dbInfo = dbInfo;
    }

    public String getPkeyClassName() {
        return pkeyClassName;
    }

    public void setPkeyClassName(String s) {
        pkeyClassName = s;
    }

    public Vector getNMMethods() {
        return nmMethods;
    }

    public void setNMMethods(Vector v) {
        nmMethods = v;
    }

    public boolean isInitCaching() {
        return initCaching;
    }

    public void setInitCaching(boolean b) {
        initCaching = b;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int i) {
        fetchSize = i;
    }

    public int getEntityCacheSize() {
        return entityCacheSize;
    }

    public void setEntityCacheSize(int i) {
        entityCacheSize = i;
    }

    // CMP 2.0
    public int getCMPVersion() {
        return cmpVersion;
    }

    public void setCMPVersion(int i) {
        cmpVersion = i;
    }

    // CMP 2.0
    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String s) {
        schemaName = s;
    }

    // CMP 2.0
    public boolean isEnableInstantQL() {
        return enableInstantQL;
    }

    public void setEnableInstantQL(boolean b) {
        enableInstantQL = b;
    }

    // CMP 2.0
    public RelationManager getRelationManager() {
        return rMan;
    }

    public void setRelationManager(RelationManager rm) {
        rMan = rm;
    }

    // CMP 2.0
    public EJBDynamicFinder getEJBDynamicFinder() {
        return finder;
    }

    public void setEJBDynamicFinder(EJBDynamicFinder finder) {
        this.finder = finder;
    }

    /**
     * True only when the engine is not EXCLUSIVE_ACCESS and the sub-engine is WriteLocking. Engine
     * 2 with sub-engine 2 gives true, and engine 1 with sub-engine 2 gives false. With the
     * defaults (1, 1) the result is false.
     */
    public boolean isWriteLockingNeeded() {
        if (engineType != EJBEntityDescriptor.EXCLUSIVE_ACCESS) {
            if (subEngineType == WriteLocking)
                return true;
            else
                return false;
        }

        return false;
    }

    /**
     * Same shape as isWriteLockingNeeded, but it tests for WriteLockingFind (4) instead.
     */
    public boolean isWriteLockingFindNeeded() {
        if (engineType != EJBEntityDescriptor.EXCLUSIVE_ACCESS) {
            if (subEngineType == WriteLockingFind)
                return true;
            else
                return false;
        }

        return false;
    }

    public void setDelayDatabaseInsertUntil(String method) {
        delayDatabaseInsertUntil = method;
    }

    public String getDelayDatabaseInsertUntil() {
        // Returns the value with surrounding whitespace trimmed; validate checks the stored value
        // exactly as it was set.
        return delayDatabaseInsertUntil.trim();
    }

    public boolean getDelayUpdateUntilTx() {
        return delayUpdateUntilTx;
    }

    public void setDelayUpdateUntilTx(boolean b) {
        delayUpdateUntilTx = b;
    }

    public boolean isAutoKeyGenerator() {
        // Delegates to dbInfo, which must be set first.
        return dbInfo.isAutoKeyGenerator();
    }
}
