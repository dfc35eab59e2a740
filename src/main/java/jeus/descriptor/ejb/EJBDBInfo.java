/*
 * Collects what the CMP persistence layer needs for one entity bean: vendor, data source and
 * table; key-generation settings; table create/delete flags; index-aligned lists of
 * container-managed fields with their columns and types; primary-key data; finder methods and SQL;
 * generated SQL text; and the helper objects that create, load, store, remove, find, cache and
 * check rows. The lists are public and filled directly by other code, and validate checks the
 * required parts once they are filled. The class loader and key generator are transient, so after
 * deserialization they are null until set again.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;
import java.util.ArrayList;

import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.ejb.container.persistence.EJBCacher;
import jeus.ejb.container.persistence.EJBCreator;
import jeus.ejb.container.persistence.EJBFinder;
import jeus.ejb.container.persistence.EJBKeyGenerator;
import jeus.ejb.container.persistence.EJBLoader;
import jeus.ejb.container.persistence.EJBRemover;
import jeus.ejb.container.persistence.EJBStorer;
import jeus.ejb.container.persistence.EJBTableChecker;
import jeus.ejb.container.persistence.EJBTableCreator;
import jeus.ejb.container.persistence.EJBTableRemover;
import jeus.ejb.container.persistence.EJBSelector;
import jeus.util.JeusException;

public class EJBDBInfo implements Serializable {
    private transient ClassLoader cloader = null;

    /**
     * An empty string means not configured, and validate rejects an empty vendor or data source.
     */
    private String dbVendor = new String("");
    private String dataSourceName = new String("");
    private String tableName = new String("");

    //key generator
    private boolean isAutoKeyGenerator = false;
    /**
     * Must be non-empty whenever isAutoKeyGenerator is true, or validate fails.
     */
    private String genKeyType = new String("");    //sequence, identity
    private String generatorName = new String("");
    /**
     * Default column name, used until setSequenceColumn replaces it.
     */
    private String userSequenceCol = new String("SEQUENCE");
    private int cacheSize = 0;               //cache size for the key generator

    //create table & delete table
    private boolean creatingTable = false;
    private boolean deletingTable = false;

    public ArrayList tableMaps = new ArrayList(0);
    //cmFields & cmFieldColNames   c_year  year
    public ArrayList cmFields = new ArrayList(0);
    /**
     * cmFields and cmFieldColNames are index-aligned: the column of cmFields.get(i) is
     * cmFieldColNames.get(i). getFieldColNameForPkeyFieldIndex relies on this.
     */
    public ArrayList cmFieldColNames = new ArrayList(0);            //year
    //cmFieldTypeIDs is int[]  2, 3...
    public ArrayList cmFieldTypes = new ArrayList(0);            //cfield types such as java/lang/String
    //cmPkeyFields   From Key fields   from PrimaryKey fields
    public ArrayList cmPkeyFields = new ArrayList(0);            //pkey fields  1, 2...
    public ArrayList cmPkeyFieldColNames = new ArrayList(0);        //pkey col names  c_id
    //cmExcludeList
    public ArrayList cmExcludeList = new ArrayList(0);           //exclude fields
    //cmFieldTypeIDs & cmPkeyFieldTypeIDs
    private int cmFieldTypeIDs[] = null;
    private int cmPkeyFieldTypeIDs[] = null;

    //Primary Key Class and its fields if any
    private Class pkeyClass = null;
    public ArrayList pkeyClassFields = new ArrayList(0);
    /**
     * When true, validate also requires cmPkeyFields to be non-empty.
     */
    private boolean isPkeyField = false;

    public ArrayList cmNPkeyFields = new ArrayList(0);
    public ArrayList findMethods = new ArrayList(0);        //<find-method>
    public ArrayList findSQLs = new ArrayList(0);
    public ArrayList includeUpdates = new ArrayList(0);

    //EJBSelector
    private boolean[] ejbqlReturnTypes;

    private EJBCreator creator;
    private EJBRemover remover;
    private EJBLoader loader;
    private EJBStorer storer;
    private EJBSelector[] selectors;

    private EJBTableCreator tableCreator;
    private EJBTableRemover tableRemover;
    private EJBFinder finder;
    private EJBCacher cacher;
    private EJBTableChecker tableChecker;

    private transient EJBKeyGenerator ejbKeyGenerator;

    public CMRFieldRW sharedReadOnlyCMRFieldRWs[];

    public EJBDBInfo() {
    }

    /**
     * Runs the checks in a fixed order and throws on the first failure. The order is: empty vendor
     * (3003), empty data source (3004), no CMP fields (3569), no key fields while isPkeyField is
     * set (3570), then an auto key generator without a key type. The numbered errors carry the
     * module and bean names as arguments.
     */
    public void validate(String moduleName, String beanName)
            throws JeusException {
        if (dbVendor.equals("")) {
            throw new JeusException(3003, (new String[]{moduleName, beanName}));
        }

        if (dataSourceName.equals("")) {
            throw new JeusException(3004, (new String[]{moduleName, beanName}));
        }

        if (cmFields.size() == 0) { //can not be empty
            throw new JeusException(3569, (new String[]{moduleName, beanName}));
        }

        if (isPkeyField) {
            if (cmPkeyFields.size() == 0) {
                throw new JeusException(3570, (new String[]{moduleName, beanName}));
            }
        }

        if (isAutoKeyGenerator && genKeyType.equals(""))
            throw new JeusException("[EJBDBInfo] must set generator key type");
    }

    public ClassLoader getClassLoader() {
        return cloader;
    }

    public void setClassLoader(ClassLoader cl) {
        cloader = cl;
    }

    public String getDBVendor() {
        return dbVendor;
    }

    public void setDBVendor(String name) {
        dbVendor = name;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String s) {
        dataSourceName = s;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String s) {
        tableName = s;
    }

    public boolean isCreatingTable() {
        return creatingTable;
    }

    public void setIsCreatingTable(boolean b) {
        creatingTable = b;
    }

    public boolean isDeletingTable() {
        return deletingTable;
    }

    public void setIsDeletingTable(boolean b) {
        deletingTable = b;
    }


    public int[] getCMFieldTypeIDs() {
        return cmFieldTypeIDs;
    }

    public void setCMFieldTypeIDs(int[] i) {
        cmFieldTypeIDs = i;
    }

    public int[] getCMPkeyFieldTypeIDs() {
        return cmPkeyFieldTypeIDs;
    }

    public void setCMPkeyFieldTypeIDs(int[] i) {
        cmPkeyFieldTypeIDs = i;
    }

    public boolean isPkeyField() {
        return isPkeyField;
    }

    public void setIsPkeyField(boolean b) {
        isPkeyField = b;
    }

    public Class getPkeyClass() {
        return pkeyClass;
    }

    public void setPkeyClass(Class cl) {
        pkeyClass = cl;
    }

    public int getCMPkeyFields() {
        return 0;
    }

    public EJBCreator getEJBCreator() {
        return creator;
    }

    public void setEJBCreator(EJBCreator c) {
        creator = c;
    }

    public EJBRemover getEJBRemover() {
        return remover;
    }

    public void setEJBRemover(EJBRemover r) {
        remover = r;
    }

    public EJBLoader getEJBLoader() {
        return loader;
    }

    /**
     * Replaces only the single loader. An array set through setEJBLoader(EJBLoader[]) is kept and
     * still takes precedence in getEJBLoaders.
     */
    public void setEJBLoader(EJBLoader l) {
        loader = l;
    }

    public EJBStorer getEJBStorer() {
        return storer;
    }

    /**
     * Replaces only the single storer. An array set through setEJBStorer(EJBStorer[]) is kept and
     * still takes precedence in getEJBStorers.
     */
    public void setEJBStorer(EJBStorer s) {
        storer = s;
    }

    public EJBSelector[] getEJBSelector() {
        return selectors;
    }

    public void setEJBSelector(EJBSelector[] s) {
        selectors = s;
    }

    public boolean[] getEJBQLReturnTypes() {
        return ejbqlReturnTypes;
    }

    public void setEJBQLReturnTypes(boolean[] b) {
        ejbqlReturnTypes = b;
    }

    /**
     * Maps the j-th primary-key field to its column through cmFields. For example, if
     * cmPkeyFields.get(j) is "id" and "id" sits at index 0 of cmFields, the result is
     * cmFieldColNames.get(0). A key field missing from cmFields gives index -1 and an
     * IndexOutOfBoundsException.
     */
    public String getFieldColNameForPkeyFieldIndex(int j) {
        return (String) cmFieldColNames.get(cmFields.indexOf(cmPkeyFields.get(j)));
    }

    public void setEJBTableCreator(EJBTableCreator tableCreator) {
        this.tableCreator = tableCreator;
    }

    public void setEJBTableRemover(EJBTableRemover tableRemover) {
        this.tableRemover = tableRemover;
    }

    public EJBTableCreator getEJBTableCreator() {
        return tableCreator;
    }

    public EJBTableRemover getEJBTableRemover() {
        return tableRemover;
    }

    public EJBFinder getEJBFinder() {
        return finder;
    }

    public void setEJBFinder(EJBFinder finder) {
        this.finder = finder;
    }

    public void setEJBCacher(EJBCacher ejbCacher) {
        this.cacher = ejbCacher;
    }

    public EJBCacher getEJBCacher() {
        return cacher;
    }

    public void setEJBTableChecker(EJBTableChecker ejbTableChecker) {
        this.tableChecker = ejbTableChecker;
    }

    public EJBTableChecker getEJBTableChecker() {
        return tableChecker;
    }

    public void setAutoKeyGenerator(boolean b) {
        isAutoKeyGenerator = b;
    }

    public boolean isAutoKeyGenerator() {
        return isAutoKeyGenerator;
    }

    /**
     * Upper-cases the type, so "sequence" is stored as "SEQUENCE". A null type throws
     * NullPointerException.
     */
    public void setGenKeyType(String type) {
        this.genKeyType = type.toUpperCase();
    }

    public String getGenKeyType() {
        return genKeyType;
    }

    public void setKeyGeneratorName(String name) {
        this.generatorName = name;
    }

    public String getKeyGeneratorName() {
        return generatorName;
    }

    public void setSequenceColumn(String colName) {
        this.userSequenceCol = colName;
    }

    public String getSequenceColumn() {
        return this.userSequenceCol;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getCacheSize() {
        return this.cacheSize;
    }

    public EJBKeyGenerator getEJBKeyGenerator() {
        return ejbKeyGenerator;
    }

    public void setEJBKeyGenerator(EJBKeyGenerator ejbKeyGenerator) {
        this.ejbKeyGenerator = ejbKeyGenerator;
    }

    /**
     * Returns false only for MSSQL, in any letter case. Every other type, the empty default
     * included, returns true.
     */
    public boolean isGenKeyBeforeInsert() {
        // genKeyType is stored upper-cased by setGenKeyType
        return !genKeyType.equalsIgnoreCase("mssql");
    }

    // Filled by the SQL generator of CMP beans.
    /** Column names of the primary key fields, in cmPkeyFields order. */
    public ArrayList cmPkeyColNames = new ArrayList(0);
    /** The finder method names whose queries must see the transaction's unstored updates. */
    public ArrayList includeUpdatesMethods = new ArrayList(0);
    /** Per CMP 1.x finder, the parameter number of each '?' of its SQL. */
    public ArrayList findSQLInputs = new ArrayList(0);
    /**
     * The type-ID arrays and SQL texts below are null until a setter assigns them. The accessors
     * store and return the same objects.
     */
    private int[] cmNPkeyFieldTypeIDs;
    private String[] createTableSQL;
    private String[] deleteTableSQL;
    private String ejbCreateSQL, ejbRemoveSQL, ejbLoadSQL, ejbStoreSQL, cachingSQL;

    public int[] getCMNPkeyFieldTypeIDs() { return cmNPkeyFieldTypeIDs; }
    public void setCMNPkeyFieldTypeIDs(int[] ids) { cmNPkeyFieldTypeIDs = ids; }
    public String[] getCreateTableSQL() { return createTableSQL; }
    public void setCreateTableSQL(String[] sql) { createTableSQL = sql; }
    public String[] getDeleteTableSQL() { return deleteTableSQL; }
    public void setDeleteTableSQL(String[] sql) { deleteTableSQL = sql; }
    public String getEJBCreateSQL() { return ejbCreateSQL; }
    public void setEJBCreateSQL(String sql) { ejbCreateSQL = sql; }
    public String getEJBRemoveSQL() { return ejbRemoveSQL; }
    public void setEJBRemoveSQL(String sql) { ejbRemoveSQL = sql; }
    public String getEJBLoadSQL() { return ejbLoadSQL; }
    public void setEJBLoadSQL(String sql) { ejbLoadSQL = sql; }
    public String getEJBStoreSQL() { return ejbStoreSQL; }
    public void setEJBStoreSQL(String sql) { ejbStoreSQL = sql; }
    public String getCachingSQL() { return cachingSQL; }
    public void setCachingSQL(String sql) { cachingSQL = sql; }

    private EJBLoader[] loaders;
    private EJBStorer[] storers;

    /** The loaders of the bean's tables, main table first (CMP 2.x). */
    public EJBLoader[] getEJBLoaders() { return loaders != null ? loaders : loader == null ? new EJBLoader[0] : new EJBLoader[] { loader }; }
    /**
     * Keeps the single-loader field in step with the array: it becomes l[0], or null for a null or
     * empty array, so getEJBLoader returns the main table's loader. getEJBLoaders returns the
     * array if set, otherwise wraps the single loader, otherwise returns an empty array, so it
     * never returns null.
     */
    public void setEJBLoader(EJBLoader[] l) { loaders = l; loader = l != null && l.length > 0 ? l[0] : null; }
    /** The storers of the bean's tables, main table first (CMP 2.x). */
    public EJBStorer[] getEJBStorers() { return storers != null ? storers : storer == null ? new EJBStorer[0] : new EJBStorer[] { storer }; }
    /**
     * Storers use the same scheme: storer follows s[0], and getEJBStorers falls back first to the
     * single storer, then to an empty array.
     */
    public void setEJBStorer(EJBStorer[] s) { storers = s; storer = s != null && s.length > 0 ? s[0] : null; }
}
