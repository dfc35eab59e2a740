/*
 * Runs a container-managed entity bean against a database, using the EJBDBInfo of its schema
 * descriptor. The constructor hands this container to the descriptor's selectors and relationship
 * field accessors. start and undeploy run the schema's create and drop table statements. Loading,
 * storing and removing drive the descriptor's loaders, storers and remover over a connection taken
 * for each call from a PersistenceLayer made on first use. Creation builds the key from the bean's
 * key fields, binds it, then inserts the row. Static helpers convert column values between JDBC
 * types and bean fields, serializing JAVA_OBJECT values.
 */
package jeus.ejb.container;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.transaction.Transaction;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.ejb.container.persistence.EJBLoader;
import jeus.ejb.container.persistence.EJBSelector;
import jeus.ejb.container.persistence.EJBStorer;
import jeus.ejb.container.persistence.PersistenceLayer;
import jeus.ejb.ejbserver.containerinfo.CMEntityContainerInfo;
import jeus.ejb.util.MethodConvertor;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;

/**
 * The container of a CMP 2.x entity bean: the generated base class of the bean keeps its fields
 * (FieldAccessor) and the statements the SQL generator made for the bean (EJBDBInfo) load, store,
 * insert and delete them; finders and ejbSelect methods run their compiled EJB QL (EJBSelector).
 * The relation manager keeps the bean's relationships consistent.
 */
public class CMEntityContainer extends EntityContainer {
    /**
     * Taken from the descriptor and possibly null; when set, the constructor also gives it to the
     * remover.
     */
    public RelationManager rMan;
    private final EJBEntityDescriptor desc;
    private final EJBDBInfo dbInfo;
    private PersistenceLayer persistence;
    /**
     * Cached after the first newBeanInstance, so the generated class is looked up once per
     * container.
     */
    private Class generatedBeanClass;

    public CMEntityContainer(CMEntityBeanPair beanPair, Map transactionInfo, ClassLoader loader,
            String securityDomain) throws ContainerException {
        super(beanPair, transactionInfo, loader, securityDomain);
        desc = beanPair.getEntityDescriptor();
        // Fails before any field of dbInfo is read, so a bean without a generated schema never
        // gets a container.
        if (desc == null)
            throw new ContainerException("the CMP schema of " + beanPair.getBeanName() + " has not been generated");
        dbInfo = desc.getEJBDBInfo();
        rMan = desc.getRelationManager();
        // The remover gets the relation manager only when both exist; otherwise it is left as the
        // descriptor made it.
        if (dbInfo.getEJBRemover() != null && rMan != null)
            dbInfo.getEJBRemover().setRelationManager(rMan);
        // the finders and selects of the bean run in this container, which makes their references
        EJBSelector[] selectors = dbInfo.getEJBSelector();
        // A null selector array skips the loop, and null entries are skipped one by one.
        for (int i = 0; selectors != null && i < selectors.length; i++) {
            if (selectors[i] == null)
                continue;
            selectors[i].setContainer(this);
            // myContainer is set only when it is still null, so an accessor that another container
            // already owns keeps its owner.
            if (selectors[i].outField instanceof CMRFieldRW && ((CMRFieldRW) selectors[i].outField).myContainer == null)
                ((CMRFieldRW) selectors[i].outField).myContainer = this;
        }
        // so do the relationship fields of its entities
        EJBLoader[] loaders = dbInfo.getEJBLoaders();
        // Unlike the selectors, the loader array itself is not null-checked here; only each
        // loader's fieldRWs is.
        for (int i = 0; i < loaders.length; i++) {
            for (int j = 0; loaders[i].fieldRWs != null && j < loaders[i].fieldRWs.length; j++) {
                if (loaders[i].fieldRWs[j] instanceof CMRFieldRW && ((CMRFieldRW) loaders[i].fieldRWs[j]).myContainer == null)
                    ((CMRFieldRW) loaders[i].fieldRWs[j]).myContainer = this;
            }
        }
    }

    /**
     * Synchronized so that concurrent first callers build a single PersistenceLayer, which every
     * later call then shares.
     */
    private synchronized PersistenceLayer persistence() throws ContainerException {
        if (persistence == null)
            persistence = new PersistenceLayer(dbInfo.getDataSourceName());
        return persistence;
    }

    /** Starts the container; with creating-table in the bean's schema its tables are made first. */
    public synchronized void start() throws ContainerException {
        // Tables are created only while the container is not yet working, so a repeated start does
        // not run the DDL again, and they exist before super.start.
        if (!isWorking())
            runDDL(dbInfo.getCreateTableSQL());
        super.start();
    }

    /** Undeploys the bean; with deleting-table in its schema its tables are dropped. */
    public synchronized void undeploy() throws ContainerException {
        super.undeploy();
        // Tables are dropped only after super.undeploy has finished.
        runDDL(dbInfo.getDeleteTableSQL());
    }

    /** Runs the table statements of the schema; a table that is there already is kept. */
    private void runDDL(String[] statements) throws ContainerException {
        // With no statements, no connection is taken at all.
        if (statements == null || statements.length == 0)
            return;
        try {
            Connection con = persistence().getConnectionForDDL();
            try {
                for (int i = 0; i < statements.length; i++) {
                    // Each statement gets its own Statement, closed in finally whether or not it
                    // succeeds.
                    java.sql.Statement st = con.createStatement();
                    try {
                        st.executeUpdate(statements[i]);
                    } catch (SQLException e) {
                        // A failing statement is only logged and the loop goes on; this is how a
                        // create statement for a table that already exists leaves that table in
                        // place.
                        logger.log(java.util.logging.Level.WARNING, statements[i] + ": " + e.getMessage());
                    } finally {
                        st.close();
                    }
                }
            } finally {
                close(con);
            }
        } catch (SQLException e) {
            // Only a failure to get the connection, create or close a statement, or close the
            // connection reaches here and stops start or undeploy.
            throw new ContainerException(3194, e);
        }
    }

    private Connection connection() throws Exception {
        Transaction tx = txManager.getTransaction();
        // The flag tells getConnection whether a transaction is associated with the thread whose
        // status is not STATUS_NO_TRANSACTION.
        return persistence().getConnection(tx != null && tx.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION);
    }

    /**
     * Used in finally blocks; swallowing the close failure keeps it from replacing the exception
     * already in flight.
     */
    private static void close(Connection con) {
        try {
            if (con != null)
                con.close();
        } catch (SQLException e) {
            // nothing more to release
        }
    }

    // ------------------------------------------------------------------ state

    /**
     * An instance of the subclass of the abstract bean class that the schema generation made (it
     * holds the container-managed fields); it is compiled with the module, after the container.
     */
    protected EntityBean newBeanInstance() throws Exception {
        if (generatedBeanClass == null)
            generatedBeanClass = loader.loadClass(desc.getEJBBeanClassName());
        // newInstance needs a public no-argument constructor in the generated class.
        return (EntityBean) generatedBeanClass.newInstance();
    }

    protected EntityContextImpl getPooledInstance() throws ContainerException {
        EntityContextImpl ctx = super.getPooledInstance();
        // A fresh pooled instance with neither a remote nor a local object gets its accessor bound
        // to this container, with a null local object.
        if (ctx.getEJBObjectImpl() == null && ((FieldAccessor) ctx.ejbBean).getEJBLocalObjectImpl() == null)
            ((FieldAccessor) ctx.ejbBean)._init(this, null);
        return ctx;
    }

    protected EntityContextImpl activate(EJBEntityObjectImpl obj) throws Exception {
        return super.activate(obj);
    }

    protected void loadState(EntityContextImpl ctx) throws Exception {
        FieldAccessor bean = (FieldAccessor) ctx.ejbBean;
        // The order matters: the accessor is bound, the fields are reset, and the key fields are
        // set before the loaders run, because loaders can read them to find the row.
        bean._init(this, ctx.getEJBObjectImpl().getEJBLocalObjectImpl());
        bean._initFields();
        setPrimaryKeyFields(bean, ctx.getPrimaryKey());
        Connection con = connection();
        try {
            EJBLoader[] loaders = dbInfo.getEJBLoaders();
            // All loaders share one connection, which is closed even if a loader fails.
            for (int i = 0; i < loaders.length; i++)
                loaders[i].load(bean, con);
        } finally {
            close(con);
        }
        // Modified flags are cleared after loading, so loaded values are not later written back as
        // changes; ejbLoad runs last and sees the loaded values.
        bean._setLoadInfo();
        bean._clearModifiedInfo();
        ((EntityBean) ctx.ejbBean).ejbLoad();
    }

    protected void storeState(EntityContextImpl ctx) throws Exception {
        ((EntityBean) ctx.ejbBean).ejbStore();
        FieldAccessor bean = (FieldAccessor) ctx.ejbBean;
        Connection con = connection();
        try {
            EJBStorer[] storers = dbInfo.getEJBStorers();
            for (int i = 0; i < storers.length; i++)
                storers[i].store(bean, con);
        } finally {
            close(con);
        }
        // Flags are cleared only after every storer has succeeded; if one throws, the fields stay
        // marked as modified.
        bean._clearModifiedInfo();
    }

    protected void removeState(EntityContextImpl ctx) throws Exception {
        ((EntityBean) ctx.ejbBean).ejbRemove();
        Connection con = connection();
        try {
            dbInfo.getEJBRemover().remove((FieldAccessor) ctx.ejbBean, con);
        } finally {
            close(con);
        }
    }

    /** Puts the primary key's values into the key fields of the bean. */
    private void setPrimaryKeyFields(FieldAccessor bean, Object pk) throws Exception {
        // Single-field key: the key object itself is that field's value; for example, key 42 goes
        // into the slot at cmFields.indexOf of the one key field.
        if (dbInfo.isPkeyField()) {
            int idx = dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(0));
            bean._set(idx, pk, true);
            return;
        }
        // Compound key: the i-th entry of cmPkeyFields is paired by position with the i-th
        // reflected field of the key class, so both lists must be in the same order; for example,
        // pk.id goes into the bean slot of cmPkeyFields[0].
        for (int i = 0; i < dbInfo.cmPkeyFields.size(); i++) {
            Field f = (Field) dbInfo.pkeyClassFields.get(i);
            bean._set(dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(i)), f.get(pk), true);
        }
    }

    /** The primary key made of the bean's key fields. */
    private Object getPrimaryKey(FieldAccessor bean) throws Exception {
        if (dbInfo.isPkeyField())
            return bean._get(dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(0)), true);
        // The key class needs a public no-argument constructor; its fields are then filled from
        // the bean's key fields in the same positional order.
        Object pk = dbInfo.getPkeyClass().newInstance();
        for (int i = 0; i < dbInfo.cmPkeyFields.size(); i++) {
            Field f = (Field) dbInfo.pkeyClassFields.get(i);
            f.set(pk, bean._get(dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(i)), true));
        }
        return pk;
    }

    /**
     * After ejbCreate: the entity's row is inserted and the instance bound to the new key. A
     * refused insert reaches the client as the exception of the spec, without the driver's own:
     * DuplicateKeyException for an integrity constraint (SQL state class 23), else CreateException.
     */
    public void registerEJBBean(RemoteRequest request) throws Exception {
        FieldAccessor bean = (FieldAccessor) request.ejbContext.ejbBean;
        // The key is built from the fields ejbCreate set, bound to a new object, and the accessor
        // is bound to that object's local object; only then is the row inserted.
        Object pk = getPrimaryKey(bean);
        bindCreated(request, pk);
        bean._init(this, ((EJBObjectImpl) request.ejbObject).getEJBLocalObjectImpl());
        Connection con = connection();
        try {
            dbInfo.getEJBCreator().create(bean, con);
        } catch (ContainerException e) {
            Throwable sql = e;
            // Walks the cause chain to the first SQLException; if there is none, the
            // ContainerException's own message is used.
            while (sql != null && !(sql instanceof SQLException))
                sql = sql.getCause();
            // String.valueOf turns a null SQL state into "null", which takes the CreateException
            // path. State 23505 gives DuplicateKeyException; 42000 gives CreateException.
            // Exceptions other than ContainerException propagate unchanged.
            if (sql != null && String.valueOf(((SQLException) sql).getSQLState()).startsWith("23"))
                throw new DuplicateKeyException(pk + " of " + getEJBId() + " exists already");
            throw new CreateException("cannot create " + pk + " of " + getEJBId() + ": "
                    + (sql != null ? sql.getMessage() : e.getMessage()));
        } finally {
            close(con);
        }
    }

    /** After ejbPostCreate: the relationships set during creation are put in place. */
    public void registerEJBBean(EJBObjectImpl ejbObject, Transaction tx) {
        ((FieldAccessor) ejbObject.getContext().ejbBean)._postCreation();
    }

    /** Loads the field group of the bean that a getter reads before the group has been loaded. */
    public void cmEJBPostLoad(FieldAccessor bean, int group) {
        // The group indexes the loader array. The method declares no checked exceptions, so any
        // failure, including a bad index, is wrapped in EJBException.
        try {
            Connection con = connection();
            try {
                dbInfo.getEJBLoaders()[group].load(bean, con);
            } finally {
                close(con);
            }
        } catch (Exception e) {
            throw new javax.ejb.EJBException("cannot load the fields of " + getBeanName(), e);
        }
    }

    /** The field accessor of the entity behind a local reference, in the current transaction. */
    public FieldAccessor getFieldAccessor(EJBLocalObjectImpl ref) {
        try {
            // The transaction may be null; instanceFor resolves the entity's instance for whatever
            // the thread currently has.
            Transaction tx = txManager.getTransaction();
            return (FieldAccessor) instanceFor((EJBEntityObjectImpl) ref.getDelegate(), tx).ejbBean;
        } catch (Exception e) {
            throw new javax.ejb.EJBException("cannot reach the entity " + ref, e);
        }
    }

    // ------------------------------------------------------------------ finders

    private EJBSelector selector(String methodName) throws FinderException {
        EJBSelector[] selectors = dbInfo.getEJBSelector();
        List methods = dbInfo.findMethods;
        // Selectors and finder methods are matched by position, up to the shorter of the two
        // lists. A method matches by its MethodConvertor name or its bare name, and the first
        // match wins, so overloads with the same bare name resolve to the earliest.
        for (int i = 0; selectors != null && i < methods.size() && i < selectors.length; i++) {
            Object m = methods.get(i);
            String name = m instanceof Method ? MethodConvertor.getName((Method) m) : String.valueOf(m);
            if (name.equals(methodName) || ((m instanceof Method) && ((Method) m).getName().equals(methodName)))
                return selectors[i];
        }
        throw new FinderException("no query for " + methodName + " of " + getEJBId());
    }

    /** Runs a finder; findByPrimaryKey checks that the entity exists. */
    public Object findEntities(RemoteRequest request, Object[] args, boolean isLocal, boolean isLocalIntf)
            throws Exception {
        // A prefix test, so any method name starting with findByPrimaryKey takes this path instead
        // of a query.
        if (request.method != null && request.method.startsWith("findByPrimaryKey")) {
            // Loading the instance for the key proves the entity exists; both failure kinds below
            // are handled the same way.
            EJBEntityObjectImpl obj = getEJBObject(args[0]);
            // no object stays for a key without an entity: a later create binds its own
            try {
                instanceFor(obj, request.tx);
            } catch (javax.ejb.NoSuchEntityException e) {
                objects.remove(args[0]);
                throw new ObjectNotFoundException(String.valueOf(args[0]));
            } catch (ContainerException e) {
                objects.remove(args[0]);
                throw new ObjectNotFoundException(String.valueOf(args[0]));
            }
            // A local view is returned if either flag is set.
            return view(obj, isLocal || isLocalIntf);
        }
        Connection con = connection();
        try {
            // The connection is closed as soon as select returns.
            return selector(request.method).select(con, args, isLocal, isLocalIntf);
        } finally {
            close(con);
        }
    }

    /** Runs an ejbSelect method of the bean. */
    public Object cmEJBSelect(String methodName, Object[] args, boolean includeUpdates) throws FinderException {
        Connection con = null;
        try {
            // With includeUpdates, every instance enlisted in the current transaction is stored
            // first (ejbStore and storers), so the query sees this transaction's pending changes.
            if (includeUpdates) {
                Transaction tx = txManager.getTransaction();
                if (tx != null)
                    for (EntityContextImpl ctx : enlistedInstances(tx))
                        storeState(ctx);
            }
            con = connection();
            // Select results here are always local views.
            return selector(methodName).select(con, args, true, true);
        } catch (FinderException e) {
            // A FinderException passes through unchanged; any other failure becomes a
            // FinderException whose cause is the original.
            throw e;
        } catch (Exception e) {
            FinderException fe = new FinderException(methodName + ": " + e);
            fe.initCause(e);
            throw fe;
        } finally {
            // con is still null if flushing failed, and close ignores null.
            close(con);
        }
    }

    private List<EntityContextImpl> enlistedInstances(Transaction tx) {
        synchronized (txInstances) {
            Map m = (Map) txInstances.get(tx);
            // The values are copied under the txInstances lock, so storing them later does not
            // hold the lock; no entry gives an empty list.
            return m == null ? new ArrayList<EntityContextImpl>() : new ArrayList<EntityContextImpl>(m.values());
        }
    }

    /** The local (or remote) objects of the entities with the keys. */
    public Object[] findByPrimaryKeys(Collection primaries, boolean isLocal) throws RemoteException {
        if (isUndeployed())
            throw new ContainerUndeployedException(getEJBId() + " is undeployed");
        // The array's element type follows isLocal. Only the objects for the keys are obtained; no
        // entity is loaded.
        Object[] refs = isLocal ? new EJBLocalObjectImpl[primaries.size()] : new EJBObjectImpl[primaries.size()];
        int i = 0;
        for (Object pk : primaries) {
            EJBEntityObjectImpl obj = getEJBObject(pk);
            // The Object cast lets the conditional mix a local object and an entity object.
            refs[i++] = isLocal ? (Object) obj.getEJBLocalObjectImpl() : obj;
        }
        return refs;
    }

    public void getContainerInfo(CMEntityContainerInfo info) {
        super.getContainerInfo(info);
    }

    // ------------------------------------------------------------------ column values

    /** Reads column index of rs, of the JDBC type, as its Java object (null for SQL NULL). */
    public static Object readObjectFromDB(ResultSet rs, int index, int type) throws Exception {
        // Each branch reads through the typed getter; the wasNull test at the end then turns the 0
        // or false that primitive getters give for SQL NULL into null.
        Object value;
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN: value = Boolean.valueOf(rs.getBoolean(index)); break;
        case Types.TINYINT: value = Byte.valueOf(rs.getByte(index)); break;
        case Types.SMALLINT: value = Short.valueOf(rs.getShort(index)); break;
        case Types.INTEGER: value = Integer.valueOf(rs.getInt(index)); break;
        case Types.BIGINT: value = Long.valueOf(rs.getLong(index)); break;
        case Types.REAL: value = Float.valueOf(rs.getFloat(index)); break;
        case Types.FLOAT:
        case Types.DOUBLE: value = Double.valueOf(rs.getDouble(index)); break;
        case Types.NUMERIC:
        case Types.DECIMAL: value = rs.getBigDecimal(index); break;
        case Types.CHAR: {
            String s = rs.getString(index);
            // An empty or null string gives null, one character gives a Character, and a longer
            // value gives the String: "A" becomes 'A', "AB" stays "AB".
            value = s == null || s.length() == 0 ? null : (s.length() == 1 ? (Object) Character.valueOf(s.charAt(0)) : s);
            break;
        }
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.CLOB: value = rs.getString(index); break;
        case Types.DATE: value = rs.getDate(index); break;
        case Types.TIME: value = rs.getTime(index); break;
        case Types.TIMESTAMP: value = rs.getTimestamp(index); break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB: value = rs.getBytes(index); break;
        case Types.JAVA_OBJECT: {
            byte[] bytes = rs.getBytes(index);
            // JAVA_OBJECT columns hold serialized bytes, which are turned back into the object.
            value = bytes == null ? null : deserialize(bytes);
            break;
        }
        default: value = rs.getObject(index);
        }
        return rs.wasNull() ? null : value;
    }

    /** Binds value at index of ps as the JDBC type; a Java object is stored serialized. */
    public static void writeObjectToDB(Object value, PreparedStatement ps, int index, int type) throws Exception {
        if (value == null) {
            // A null JAVA_OBJECT is bound as VARBINARY NULL, matching the bytes such a column
            // holds.
            ps.setNull(index, type == Types.JAVA_OBJECT ? Types.VARBINARY : type);
            return;
        }
        if (type == Types.JAVA_OBJECT) {
            ps.setBytes(index, serialize(value));
        } else if (value instanceof Character) {
            // Characters are bound as one-character strings, the form the CHAR branch of the
            // reader expects back.
            ps.setString(index, value.toString());
        } else if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
                && !(value instanceof java.sql.Time) && !(value instanceof java.sql.Timestamp)) {
            // A plain java.util.Date is bound as a Timestamp with the same milliseconds; the
            // java.sql date types are excluded and fall through to setObject.
            ps.setTimestamp(index, new java.sql.Timestamp(((java.util.Date) value).getTime()));
        } else if (value instanceof byte[]) {
            ps.setBytes(index, (byte[]) value);
        } else {
            ps.setObject(index, value, type);
        }
    }

    /** Reads a column into a field of a key object; returns true when the column was NULL. */
    public static boolean readFieldFromDB(ResultSet rs, int index, Object target, Field field, int type) throws Exception {
        Object value = readObjectFromDB(rs, index, type);
        // For NULL the field is left untouched and true is returned.
        if (value == null)
            return true;
        // Numbers are narrowed to the field's type: a DECIMAL value of 12.5 read into an int field
        // becomes 12 through intValue.
        field.set(target, convert(value, field.getType()));
        return false;
    }

    public static void writeFieldToDB(Object source, Field field, PreparedStatement ps, int index, int type) throws Exception {
        writeObjectToDB(field.get(source), ps, index, type);
    }

    /** Reads a column into the container-managed field fieldIdx of the bean. */
    public static void readCMPFieldFromDB(ResultSet rs, int index, FieldAccessor bean, int fieldIdx, int type,
            boolean isPrimitive) throws Exception {
        Object value = readObjectFromDB(rs, index, type);
        if (!isPrimitive) {
            // Object fields take the value as read, null included.
            bean._set(fieldIdx, value, true);
            return;
        }
        switch (type) {
        case Types.BIT:
        // Primitive fields cannot hold null, so NULL becomes false, 0 or the zero char.
        case Types.BOOLEAN: bean._setBoolean(fieldIdx, value != null && ((Boolean) value).booleanValue(), true); break;
        case Types.TINYINT: bean._setByte(fieldIdx, value == null ? 0 : ((Number) value).byteValue(), true); break;
        case Types.SMALLINT: bean._setShort(fieldIdx, value == null ? 0 : ((Number) value).shortValue(), true); break;
        case Types.INTEGER: bean._setInt(fieldIdx, value == null ? 0 : ((Number) value).intValue(), true); break;
        case Types.BIGINT: bean._setLong(fieldIdx, value == null ? 0L : ((Number) value).longValue(), true); break;
        case Types.REAL: bean._setFloat(fieldIdx, value == null ? 0f : ((Number) value).floatValue(), true); break;
        // CHAR takes the first character of the string read.
        case Types.CHAR: bean._setCharactor(fieldIdx, value == null ? (char) 0 : value.toString().charAt(0), true); break;
        // FLOAT, DOUBLE and any other type go through double, so the value read must be a Number.
        default: bean._setDouble(fieldIdx, value == null ? 0d : ((Number) value).doubleValue(), true); break;
        }
    }

    /** Binds the container-managed field fieldIdx of the bean at index of ps. */
    public static void writeCMPFieldToDB(FieldAccessor bean, int fieldIdx, int type, boolean isPrimitive,
            PreparedStatement ps, int index) throws Exception {
        Object value;
        if (!isPrimitive) {
            value = bean._get(fieldIdx, true);
        } else {
            switch (type) {
            case Types.BIT:
            case Types.BOOLEAN: value = Boolean.valueOf(bean._getBoolean(fieldIdx, true)); break;
            case Types.TINYINT: value = Byte.valueOf(bean._getByte(fieldIdx, true)); break;
            case Types.SMALLINT: value = Short.valueOf(bean._getShort(fieldIdx, true)); break;
            case Types.INTEGER: value = Integer.valueOf(bean._getInt(fieldIdx, true)); break;
            case Types.BIGINT: value = Long.valueOf(bean._getLong(fieldIdx, true)); break;
            case Types.REAL: value = Float.valueOf(bean._getFloat(fieldIdx, true)); break;
            case Types.CHAR: value = Character.valueOf(bean._getCharactor(fieldIdx, true)); break;
            default: value = Double.valueOf(bean._getDouble(fieldIdx, true)); break;
            }
        }
        // Primitives are boxed first, so a char field reaches the Character branch of
        // writeObjectToDB and is bound as a string.
        writeObjectToDB(value, ps, index, type);
    }

    private static Object convert(Object value, Class type) {
        // A value already of the target type, or any non-number such as a String, is returned
        // unchanged.
        if (type.isInstance(value) || !(value instanceof Number))
            return value;
        Number n = (Number) value;
        if (type == Integer.TYPE || type == Integer.class) return Integer.valueOf(n.intValue());
        if (type == Long.TYPE || type == Long.class) return Long.valueOf(n.longValue());
        if (type == Short.TYPE || type == Short.class) return Short.valueOf(n.shortValue());
        if (type == Byte.TYPE || type == Byte.class) return Byte.valueOf(n.byteValue());
        if (type == Float.TYPE || type == Float.class) return Float.valueOf(n.floatValue());
        if (type == Double.TYPE || type == Double.class) return Double.valueOf(n.doubleValue());
        // Going through toString keeps the printed digits: Double 0.1 becomes BigDecimal 0.1, not
        // its binary expansion.
        if (type == BigDecimal.class) return new BigDecimal(n.toString());
        return value;
    }

    /**
     * Standard Java serialization, so the value must be Serializable.
     */
    private static byte[] serialize(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] bytes) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            protected Class resolveClass(java.io.ObjectStreamClass d) throws java.io.IOException, ClassNotFoundException {
                try {
                    // Classes are looked up through the thread's context class loader first, so
                    // classes that only it can see still resolve; otherwise the default resolution
                    // applies.
                    return Class.forName(d.getName(), false, Thread.currentThread().getContextClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(d);
                }
            }
        };
        try {
            return in.readObject();
        } finally {
            // The stream is closed even when readObject fails.
            in.close();
        }
    }
}
