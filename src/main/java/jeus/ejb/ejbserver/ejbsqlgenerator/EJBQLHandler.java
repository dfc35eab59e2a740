/*
 * Turns an EJB QL query for one entity bean into SQL and records how finder parameters map to
 * statement inputs, all through one mutable handler. generate stores the module schema, bean name,
 * finder method and query in public fields, parses the query, and then passes the handler itself
 * to the parsed sentence before SQL generation. After SQL generation it converts the collected
 * parameter indices and field readers into arrays on ejbSelector. The join helpers turn
 * relationship descriptors into ANDed column equalities, using the table reference names stored
 * per identification variable. generate never clears inputIdxList or inputFieldRWs, so whatever
 * they hold carries into the next call on the same handler.
 */
package jeus.ejb.ejbserver.ejbsqlgenerator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.ejb.container.persistence.CMPFieldRW;
import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.ejb.container.persistence.EJBSelector;
import jeus.ejb.container.persistence.FieldRW;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.ModuleSchema;
import jeus.ejb.parser.EJBQLParser;
import jeus.ejb.parser.EJBQLSentence;
import jeus.ejb.parser.IDDeclaration;
import jeus.ejb.parser.PathExpression;

public class EJBQLHandler {
    public ModuleSchema mSchema;
    public String ejbName;
    public Method m;
    public String ejbQL; 
    public String dbVendor;// db specific query용

    public EJBQLSentence sentence;
    /**
     * Result holder: generate fills its inputIdx and inFields and returns its sql.
     */
    public EJBSelector ejbSelector = new EJBSelector();
    public Hashtable idTable = new Hashtable();
    public boolean isReturnTypeRemote;

    public int idenIdx = 0;
    /**
     * generate only reads this list; it copies the entries into ejbSelector.inputIdx in list
     * order.
     */
    public ArrayList inputIdxList = new ArrayList();//ArrayList<Integer>
    /**
     * Keyed by parameter index, and each value becomes inFields at that index, so a key at or
     * beyond the finder's parameter count makes generate fail.
     */
    public Hashtable inputFieldRWs = new Hashtable();//Hashtable<Integer, FieldRW>
    /**
     * generate changes this to JTRS when isSubQuery is set.
     */
    public String idenPrefix = "JTR";
    /**
     * isSubQuery and sentence must both be set before generate is called; a subquery handler skips
     * parsing, the finder-type flags and the input mapping.
     */
    public boolean isSubQuery = false, isFind;
    /**
     * Both stay false for a finder whose return type is not a Collection; isSet also needs the
     * type to be a Set.
     */
    public boolean isCollection = false, isSet = false;

    /**
     * ejbQL을 해석하여 SQL문 생성하는 메소드.
     * 
     * @param mSchema
     *            ModuleSchema
     * @param ejbName
     *            String
     * @param m
     *            Method finder, null:instantejbql
     * @param ejbQL
     *            String
     * @param isReturnTypeRemote
     *            boolean
     * @throws EJBSQLGeneratorException
     * @return String
     */
    public String generate(ModuleSchema mSchema, String ejbName, Method m, String ejbQL, boolean isReturnTypeRemote, String dbVendor) throws EJBSQLGeneratorException {
        try {
            this.mSchema = mSchema;
            this.ejbName = ejbName;
            this.m = m;
            this.ejbQL = ejbQL;
            this.isReturnTypeRemote = isReturnTypeRemote;
            this.dbVendor = dbVendor;

            if (!isSubQuery) {
                // With no method, the query is treated as a find that returns a non-Set
                // collection.
                if (m == null) { // instant ejbql
                    isFind = true;
                    isCollection = true;
                    isSet = false;

                } else {
                    // For example ejbSelectName gives false and findByName gives true.
                    isFind = m.getName().startsWith("find");
                    // The Class objects are cached in static fields and loaded on first use.
                    if (collectionClass == null) {
                        collectionClass = loadClass("java.util.Collection");
                    }
                    if (collectionClass.isAssignableFrom(m.getReturnType())) {
                        isCollection = true;
                        if (setClass == null) {
                            setClass = loadClass("java.util.Set");
                        }
                        if (setClass.isAssignableFrom(m.getReturnType())) {
                            isSet = true;
                        }
                    }
                }
                sentence = new EJBQLParser().parseQuery(ejbQL);
            } else {
                // A subquery reuses the sentence the caller already set, so it is not parsed here.
                idenPrefix = "JTRS";
            }

            // Passes this handler to the sentence before SQL generation, for top-level queries and
            // subqueries alike.
            sentence.getSchemaInfo(this);

            if (!isSubQuery) {
                sentence.generateSQL();

                // Unboxes the collected Integer indices, keeping their order.
                ejbSelector.inputIdx = new int[inputIdxList.size()];

                for (int i = 0; i < inputIdxList.size(); i++) {
                    ejbSelector.inputIdx[i] = ((Integer) inputIdxList.get(i)).intValue();
                }

                // An instant query has no parameters, so no field readers are set, although
                // inputIdx is still built.
                if (m == null) { // empty
                    ejbSelector.inFields = new FieldRW[0];
                } else {
                    // Sized by the finder's parameter count; parameters with no recorded FieldRW
                    // stay null.
                    ejbSelector.inFields = new FieldRW[m.getParameterTypes().length];
                    Integer idx;
                    Enumeration e = inputFieldRWs.keys();

                    while (e.hasMoreElements()) {
                        idx = (Integer) e.nextElement();
                        ejbSelector.inFields[idx.intValue()] = (FieldRW) inputFieldRWs.get(idx);
                    }

                    // Every index the SQL uses must have a reader; the message carries i, the
                    // position in inputIdx, not the parameter index. Since this throw is inside
                    // the try, the caller receives it wrapped as error 3699.
                    for (int i = 0; i < ejbSelector.inputIdx.length; i++) {
                        if (ejbSelector.inFields[ejbSelector.inputIdx[i]] == null) {
                            throw new EJBSQLGeneratorException(3651,
                                                               Integer.toString(i));
                        }
                    }
                }
            } else {
                sentence.generateSQL();
            }

            // The value is whatever generateSQL left in ejbSelector.sql; this class never assigns
            // the field.
            return ejbSelector.sql;

        } catch (Throwable t) {
            throw new EJBSQLGeneratorException(3699,
                                               new String[] {(m == null) ? "" : m.toString(), ejbQL}, t);
        }
    }

    /**
     * For instant queries this reports java.util.Collection, matching the isCollection flag
     * generate sets for them.
     */
    public Class getReturnType() {
        if (m == null) { // find method없는 경우, (find method와 무관한 ejbql)
            return (collectionClass == null) ? collectionClass = loadClass("java.util.Collection") : collectionClass;

        } else {
            return m.getReturnType();
        }
    }

    /**
     * Needs a finder method; for an instant query m is null and this call throws
     * NullPointerException.
     */
    public Class[] getParameterTypes() {
        return m.getParameterTypes();
    }

    public boolean isInstantQL() {
        return (m == null);
    }

    /**
     * Linear search in list order; returns the first CMP field whose name is exactly equal, or
     * null when none matches.
     */
    public CMPFieldRW getCMPField(BeanSchema bSchema, String cmpFieldName) {
        ArrayList list = bSchema.cmFieldRWs;
        int size = list.size();

        for (int i = 0; i < size; i++) {
            CMPFieldRW frw = (CMPFieldRW) list.get(i);

            if (frw.fieldName.equals(cmpFieldName)) {
                return frw;
            }
        }

        return null;
    }

    /**
     * Matches on the CMR field name of each relationship of the bean, returning null rather than
     * throwing when nothing matches, unlike getBeanSchema.
     */
    public EJBRelationshipDescriptor getCMRField(BeanSchema bSchema, String cmrFieldName) {
        Enumeration e = bSchema.relations.elements();

        while (e.hasMoreElements()) {
            EJBRelationshipDescriptor rDesc = (EJBRelationshipDescriptor) e.nextElement();

            if (rDesc.getCMRFieldName().equals(cmrFieldName)) {
                return rDesc;
            }
        }

        return null;
    }

    /**
     * Searches every entity in the module by bean name and throws error 3693 naming the bean when
     * none matches, so callers never receive null.
     */
    public BeanSchema getBeanSchema(String ejbName) throws EJBSQLGeneratorException {
        Enumeration e = mSchema.entities.elements();

        while (e.hasMoreElements()) {
            BeanSchema bSchema = (BeanSchema) e.nextElement();
            if (bSchema.desc.getBeanName().equals(ejbName)) {
                return bSchema;
            }
        }

        throw new EJBSQLGeneratorException(3693, ejbName);
    }

    /**
     * With a bean schema, key class, key fields, key column type ids and names come from that
     * bean's DB descriptor. With a null schema they are copied by reference from cmrField, so the
     * key field array is shared with it; cmrField is read only in that case.
     */
    public CMRFieldRW createCMRFieldRW(BeanSchema bSchema, CMRFieldRW cmrField) {
        CMRFieldRW frw = new CMRFieldRW();

        if (bSchema != null) {
            EJBDBInfo dbInfo = bSchema.desc.getEJBDBInfo();

            frw.keyClass = dbInfo.getPkeyClass();
            frw.keyClassFields = (Field[]) dbInfo.pkeyClassFields.toArray(new Field[0]);
            frw.keyClassColTypeIDs = dbInfo.getCMPkeyFieldTypeIDs();
            frw.moduleName = mSchema.moduleD.getApplicationModuleName();
            frw.beanName = bSchema.desc.getBeanName();

        } else {
            frw.keyClass = cmrField.keyClass;
            frw.keyClassFields = cmrField.keyClassFields;
            frw.keyClassColTypeIDs = cmrField.keyClassColTypeIDs;
            frw.moduleName = cmrField.moduleName;
            frw.beanName = cmrField.beanName;
        }

        return frw;
    }

    /**
     * Copies only type and colNames, by reference; every other field keeps its default.
     */
    public CMPFieldRW createCMPFieldRW(CMPFieldRW cmpField) {
        CMPFieldRW frw = new CMPFieldRW();

        frw.type = cmpField.type;
        frw.colNames = cmpField.colNames;

        return frw;
    }

    /**
     * 새롭게 검색된 idenTable 정보에 기반하여 join 정보를 문자열로 생성한다.
     * 
     * @param joinInfo
     *            Hashtable<IDDeclaration, Hashtable<EJBRelationshipDescriptor,
     *            String>>
     * @return String
     * @throws EJBSQLGeneratorException
     */
    public String getJoinExpressions(Hashtable joinInfo) throws EJBSQLGeneratorException {
        // Returns null both for an empty table and when pair removal empties every entry, so this
        // overload never returns empty parentheses.
        if (joinInfo.size() == 0) {
            return null;
        }

        String sql = null;
        Hashtable info; // Hashtable<EJBRelationshipDescriptor, String>
        IDDeclaration idDecl;
        boolean added = false;
        Enumeration e = joinInfo.keys();

        while (e.hasMoreElements()) {
            idDecl = (IDDeclaration) e.nextElement();
            info = (Hashtable) joinInfo.get(idDecl);
            // Mutates the caller's inner table: one side of each mutually paired relation is
            // removed before any SQL is built.
            removePairRelation(info);

            if (info.size() == 0) {
                continue;
            }

            if (sql == null) {
                sql = new String("");
            }

            Enumeration e1 = info.keys();

            while (e1.hasMoreElements()) {
                // added spans all declarations, so conditions from different variables form one
                // AND group. Example: decl a with relations r1, r2 and decl b with r3 give
                // (j(a,r1) AND j(a,r2) AND j(b,r3)), ordered by hash enumeration.
                if (added) {
                    sql += " AND ";
                } else {
                    added = true;
                }

                sql += getJoinExpression(idDecl, (EJBRelationshipDescriptor) e1.nextElement());
            }
        }

        if (sql == null) {
            return null;
        }

        return "(" + sql + ")";
    }

    /**
     * 새롭게 검색된 idenTable 정보에 기반하여 join 정보를 문자열로 생성한다.
     * 
     * @param idDecl
     *            IDDeclaration
     * @param expr
     *            PathExpression
     * @return String
     * @throws EJBSQLGeneratorException
     */
    public String getJoinExpressions(IDDeclaration idDecl, PathExpression expr) throws EJBSQLGeneratorException {
        String sql = new String("");
        boolean added = false;
        Enumeration e = expr.joinList.keys();

        // Unlike the table overload, no pair removal is done, and an empty joinList yields "()".
        while (e.hasMoreElements()) {
            if (added) {
                sql += " AND ";
            } else {
                added = true;
            }

            sql += getJoinExpression(idDecl, (EJBRelationshipDescriptor) e.nextElement());
        }

        return "(" + sql + ")";
    }

    /**
     * 실제 join expression을 생성한다.<br>
     * rDesc가 pair relation이면 rDesc.getPair()에 대한 info를 가져와야한다.
     * 
     * @param idDecl
     *            IDDeclaration
     * @param rDesc
     *            EJBRelationshipDescriptor
     * @return String
     * @throws EJBSQLGeneratorException
     */
    public String getJoinExpression(IDDeclaration idDecl, EJBRelationshipDescriptor rDesc) throws EJBSQLGeneratorException {
        String sql = new String("");
        boolean added = false;
        
        // Types 0 and 3 switch to the pair and fall through to the foreign-key join, and type 5
        // switches and falls through to the join-table join; any other type returns an empty
        // string.
        switch (rDesc.getRelationType()) {
        case 0:
        case 3:
            // target필드(fk)가 없는 bean에서 target필드(fk)가 있는 bean쪽으로 CMR이 선언되었으므로 target필드(fk)가 있는 bean입장으로 다시 설정해 준다.
            rDesc = rDesc.getPair();
            
        case 1:
        case 2: {
            // After any swap, the own table ref is stored under the pair descriptor and the
            // target's under rDesc itself.
            BeanSchema pairBS = getBeanSchema(rDesc.getTargetEJBName());
            EJBDBInfo pairDBInfo = pairBS.desc.getEJBDBInfo();
            String myTableRefName = (String) idDecl.rdesc2tref.get(rDesc.getPair());
            String pairTableRefName = (String) idDecl.rdesc2tref.get(rDesc);

            // Pairs fkeyColNames with the target's primary key fields by position, so both lists
            // must be in the same order. Example: fk column DEPT_ID, target pk field at cmFields
            // index 2 whose column is ID, refs e and d give e.DEPT_ID = d.ID.
            for (int i = 0; i < rDesc.fkeyColNames.size(); i++) {
                if (added) {
                    sql += " AND ";
                } else {
                    added = true;
                }

                sql += myTableRefName + "." + rDesc.fkeyColNames.get(i) + " = " +
                       pairTableRefName + "." + pairDBInfo.cmFieldColNames.get(pairDBInfo.cmFields.indexOf(pairDBInfo.cmPkeyFields.get(i)));
            }
            
            // Without this break the foreign key case would run on into the type 5 swap.
            break;
        }
            
        case 5:
            // pair relation 입장으로 다시 설정해 준다.
            rDesc = rDesc.getPair();
            
        case 4: {
            // Join-table case: the bean of rDesc is joined to the link table, and the link table
            // to the target bean.
            BeanSchema myBS = getBeanSchema(rDesc.getEJBName());
            BeanSchema pairBS = getBeanSchema(rDesc.getTargetEJBName());
            EJBDBInfo myDBInfo = myBS.desc.getEJBDBInfo();
            EJBDBInfo pairDBInfo = pairBS.desc.getEJBDBInfo();
            String myTableRefName = (String) idDecl.rdesc2tref.get(rDesc.getPair());
            String pairTableRefName = (String) idDecl.rdesc2tref.get(rDesc);
            String mmTableRefName = (String) idDecl.mmTable.get(rDesc);

            if (mmTableRefName == null) {
                // 맞는 Table이 없으므로, 서로 반대편 relation의 mmtable을 갖도록 해 주어야한다.(bean1.getBean2()와 bean2.getBean1()의 모순이 없도록)
                mmTableRefName = (String) idDecl.mmTable.get(rDesc.getPair());
            }

            // The first loop links own primary key columns to the link table's myfkey columns, the
            // second links its fkey columns to the target's primary key columns, all under one AND
            // chain. Example with one key each: m.ID = mm.EMP_ID AND mm.PROJ_ID = p.ID.
            for (int i = 0; i < rDesc.myfkeyColNames.size(); i++) {
                if (added) {
                    sql += " AND ";
                } else {
                    added = true;
                }

                sql += myTableRefName + "." +
                       myDBInfo.cmFieldColNames.get(myDBInfo.cmFields.indexOf(myDBInfo.cmPkeyFields.get(i))) +
                       " = " + mmTableRefName + "." +
                       rDesc.myfkeyColNames.get(i);
            }

            for (int i = 0; i < rDesc.fkeyColNames.size(); i++) {
                if (added) {
                    sql += " AND ";
                } else {
                    added = true;
                }

                sql += mmTableRefName + "." + rDesc.fkeyColNames.get(i) + " = " +
                       pairTableRefName + "." +
                       pairDBInfo.cmFieldColNames.get(pairDBInfo.cmFields.indexOf(pairDBInfo.cmPkeyFields.get(i)));
            }
            break;
        }
        }

        return sql;
    }

    /**
     * pair relation쌍끼리 중복되지 않게 유일한 조건을 갖도록 하기 위해 한쪽 pair만 남기고 나머지는 없앤다.<br>
     * 1. <BR>
     * SELECT OBJECT(emp) FROM EmpBeanRemote emp, DeptBeanRemote dept WHERE
     * emp.dept = dept.empsOfDept로 요청되었을 때는 emp의 m:1 relation과 dept의 1:m relation이 중복되어 모두 join expression에 고려될 필요가<BR>
     * 없기 때문에 emp나 dept의 relation 중 하나를 없애고 나머지로 정상적인 join expression을 만들어 내도록
     * 한다.<BR>
     * 
     * @param info
     *            Hashtable
     */
    public void removePairRelation(Hashtable info) {
        // Keys are copied first because entries are removed only after the scan finishes.
        EJBRelationshipDescriptor[] rDescs = new EJBRelationshipDescriptor[info.size()];
        int k = 0;
        Enumeration e = info.keys();

        while (e.hasMoreElements()) {
            rDescs[k++] = (EJBRelationshipDescriptor) e.nextElement();
        }

        ArrayList removeList = new ArrayList();

        // For each remaining descriptor, drops the first later one that is identically its pair
        // and nulls it so it is neither kept nor matched again. Example: keys A, B, C with B ==
        // A.getPair() leave A and C; which side survives follows Hashtable enumeration order.
        for (int i = 0; i < rDescs.length; i++) {
            if (rDescs[i] == null)
                continue;

            EJBRelationshipDescriptor pairDescs = rDescs[i].getPair();

            for (int j = i + 1; j < rDescs.length; j++) {
                if (rDescs[j] == null)
                    continue;

                if (rDescs[j] == pairDescs) {
                    // a rel b의 pair가 b rel a이면 하나의 조건으로 모두 포함되므로 하나만 remove한다.
                    removeList.add(rDescs[j]);
                    rDescs[j] = null;
                    break;
                }
            }
        }

        for (int i = 0; i < removeList.size(); i++) {
            info.remove(removeList.get(i));
        }
    }

    /**
     * Shared by every handler and loaded lazily by generate and getReturnType.
     */
    static Class collectionClass, setClass;

    /**
     * A missing core class surfaces as NoClassDefFoundError, an unchecked error, so callers need
     * no catch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
