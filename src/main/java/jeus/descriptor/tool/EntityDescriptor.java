/*
 * Holds one entity bean's settings: persistence type, primary key class and field, reentrancy, CMP
 * version, abstract schema name, CMP fields and queries, on top of what BeanDescriptor keeps. A
 * loader fills it through the setters. Callers then read the values back, or use the query helpers
 * to get find-method signatures, EJB QL strings and result types. Those three helpers walk the
 * querys array in its own order, so entry i of each result belongs to the same query.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityDescriptor extends BeanDescriptor implements Serializable {
    public static final String BEAN = "Bean";
    public static final String CONTAINER = "Container";
    public static final String TRUE = "True";
    public static final String FALSE = "False";
    private String persistenceType = null;
    private String primKeyClass = null;
    private String reentrant = null;
    private String cmpVersion = null;
    private String abstractSchemaName = null;
    private CmpField[] cmpFields = null;
    private String primKeyField = null;
    private QueryDescriptor[] querys = null;

    public EntityDescriptor() {}

    public void setPersistenceType(String paramPersistenceType) {
        this.persistenceType = paramPersistenceType;
    }

    public void setPrimKeyClass(String paramPrimKeyClass) {
        this.primKeyClass = paramPrimKeyClass;
    }

    public void setReentrant(String paramReentrant) {
        this.reentrant = paramReentrant;
    }

    public void setCmpVersion(String cmpVersion) {
        this.cmpVersion = cmpVersion;
    }

    public void setAbstractSchemaName(String abstractSchemaName) {
        this.abstractSchemaName = abstractSchemaName;
    }

    public void setCmpFields(CmpField[] paramCmpFields) {
        this.cmpFields = paramCmpFields;
    }

    public void setPrimKeyField(String paramPrimKeyField) {
        this.primKeyField = paramPrimKeyField;
    }

    public void setQuerys(QueryDescriptor[] querys) {
        this.querys = querys;
    }

    public String getPersistenceType() {
        return this.persistenceType;
    }

    public String getPrimKeyClass() {
        return this.primKeyClass;
    }

    public String getReentrant() {
        return this.reentrant;
    }

    public String getCmpVersion() {
        return this.cmpVersion;
    }

    /**
     * Only the first character is checked, so "1.x" or "1" gives 1, while null, "2.x" or any other
     * text gives 2.
     */
    public int getCmpVersionInt() {
        return this.cmpVersion != null && this.cmpVersion.startsWith("1") ? 1 : 2;
    }

    public String getAbstractSchemaName() {
        return this.abstractSchemaName;
    }

    public CmpField[] getCmpFields() {
        return this.cmpFields;
    }

    public String getPrimKeyField() {
        return this.primKeyField;
    }

    public QueryDescriptor[] getQuerys() {
        return this.querys;
    }

    /**
     * Entry i is the signature QueryDescriptor.getFindMethod builds for querys[i], such as
     * "findByName(String)". A null or empty querys array gives a new empty list, never null.
     */
    public ArrayList getFindMethods() {
        if (this.querys != null && this.querys.length != 0) {
            ArrayList findList = new ArrayList();

            for(int i = 0; i < this.querys.length; ++i) {
                findList.add(this.querys[i].getFindMethod());
            }

            return findList;
        } else {
            return new ArrayList(0);
        }
    }

    /**
     * Entry i is the raw EJB QL of querys[i], so it lines up index for index with getFindMethods.
     * As there, no queries yields an empty list.
     */
    public ArrayList getFindSQLs() {
        if (this.querys != null && this.querys.length != 0) {
            ArrayList sqlList = new ArrayList();

            for(int i = 0; i < this.querys.length; ++i) {
                sqlList.add(this.querys[i].getEJBQL());
            }

            return sqlList;
        } else {
            return new ArrayList(0);
        }
    }

    /**
     * Element i is true only when querys[i] has the result type mapping "Remote". Unlike the two
     * list helpers, a null or empty querys array gives null here, not an empty array, so callers
     * must check for null.
     */
    public boolean[] getResultTypes() {
        if (this.querys != null && this.querys.length != 0) {
            boolean[] resList = new boolean[this.querys.length];

            for(int i = 0; i < this.querys.length; ++i) {
                resList[i] = this.querys[i].getResultTypeBoolean();
            }

            return resList;
        } else {
            return null;
        }
    }
}
