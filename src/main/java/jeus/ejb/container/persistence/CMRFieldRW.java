/*
 * Maps a container-managed relationship field onto the foreign key columns that hold the related
 * bean's primary key. That is one column for a simple key, or one column per keyClassFields entry
 * for a composite key. load turns keys read from result rows into references found through the
 * pair container, then stores a RelationSet or a single reference into the bean. store, storeField
 * and write put a related bean's key back into statement parameters, and read serves query
 * results, turning references into remote stubs when needed. The pair container is looked up
 * lazily from moduleName and beanName, and looked up again once after a
 * ContainerUndeployedException.
 */
package jeus.ejb.container.persistence;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.ContainerUndeployedException;
import jeus.ejb.ejbserver.EJBServer;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;

public class CMRFieldRW extends FieldRW {
    /**
     * Used only as an argument when load builds a RelationSet.
     */
    public int pairInterfaceHash;
    /**
     * When null, the key is a single value read and written as a whole object; otherwise it names
     * a composite key class built field by field.
     */
    public Class keyClass;
    /**
     * Composite key fields, in the same order as keyClassColNames and keyClassColTypeIDs, so entry
     * i maps to column i.
     */
    public Field[] keyClassFields;
    public String[] keyClassColNames;
    /**
     * Its length is the number of columns that load, store and write use, so a simple key must
     * have exactly one entry.
     */
    public int[] keyClassColTypeIDs;

    // Using bean name and module name, pair container that contain pair ejb instance can be found
    public String moduleName;
    public String beanName;

    /**
     * The owning container; load hands it to RelationSet, and read checks it to choose between
     * IIOP and RMI stubs.
     */
    public CMEntityContainer myContainer = null;
    /**
     * Filled on first use from moduleName and beanName, and replaced when a call reports the
     * container as undeployed.
     */
    public CMEntityContainer pairContainer = null;

    /**
     * When set, gives the exact column position of each key part for load, which then reports 0
     * columns used instead of advancing the caller's index.
     */
    public int[] colIDForLoad = null;

    /**
     * When true, read uses the caller's isLocalIntf argument to choose local or remote references
     * instead of this object's own field.
     */
    public boolean isFind = false;
    public boolean isLocalIntf = true; // decides whether found entities are returned as local or remote references

    // when cmr field is specified shared, collaborator ejb (this is used by cmr field) will have same to this shared cmr field
    private ArrayList sharedCMPFieldRWs = new ArrayList();

    /**
     * In the collection case the do/while reads the current row before calling next, so the caller
     * must leave the cursor on the first related row; the loop then uses up all remaining rows. In
     * the single-valued case one row is read, and a null in any key column means there is no
     * related bean. The return value is the column count, so a two-part key starting at index 5
     * reads columns 5 and 6 and returns 2, unless colIDForLoad is set.
     */
    @Override
    public int load( FieldAccessor ejbBean, ResultSet results, int index ) throws Exception {
        boolean isLoadNullValue = false;
        // read primary keys from DB
        ArrayList primaries = new ArrayList();

        // With no result set there are no keys, so a collection field gets an empty RelationSet
        // and a single-valued field gets null.
        if( results != null ) {
            if( isCollection ) {
                do {
                    Object pri;
                    if( keyClass == null ) {
                        pri = CMEntityContainer.readObjectFromDB( results, (colIDForLoad == null) ? index : colIDForLoad[0],
                                                                  keyClassColTypeIDs[0] );
                    }
                    else {
                        // The key class needs an accessible no-argument constructor; its fields
                        // are then filled one column at a time.
                        pri = keyClass.newInstance();
                        for( int i = 0; i < keyClassFields.length; i++ ) {
                            CMEntityContainer.readFieldFromDB( results, (colIDForLoad == null) ? index + i : colIDForLoad[i], pri,
                                                               keyClassFields[i], keyClassColTypeIDs[i] );
                        }
                    }
                    primaries.add( pri );
                } while( results.next() );
            }
            else {
                Object pri = null;
                if( keyClass != null ) {
                    pri = keyClass.newInstance();
                    for( int i = 0; i < keyClassFields.length; i++ ) {
                        // readFieldFromDB returns true for a null column, and the partly filled
                        // key is dropped instead of being looked up.
                        if( CMEntityContainer.readFieldFromDB( results, (colIDForLoad == null) ? index + i : colIDForLoad[i], pri,
                                                               keyClassFields[i], keyClassColTypeIDs[i] )) {
                            isLoadNullValue = true;
                            break;
                        }
                    }
                }
                else {
                    pri = CMEntityContainer.readObjectFromDB( results, (colIDForLoad == null) ? index : colIDForLoad[0],
                                                              keyClassColTypeIDs[0] );
                    if( pri == null ) {
                        isLoadNullValue = true;
                    }
                }

                if( !isLoadNullValue ) {
                    primaries.add( pri );
                }
            }
        } // end of (results != null)

        // null keys are not passed to the pair container
        EJBLocalObjectImpl[] refs = null;
        if( primaries.size() != 0 ) {
            // Cached after the first lookup so later loads skip the server lookup.
            if( pairContainer == null ) {
                pairContainer = (CMEntityContainer) EJBServer.getContainer( moduleName, beanName );
                if( pairContainer == null ) {
                    throw new PLException( 3629, moduleName + "/" + beanName );
                }
            }

            try {
                // true asks for local references, which is why the result can be cast to
                // EJBLocalObjectImpl[].
                refs = (EJBLocalObjectImpl[]) pairContainer.findByPrimaryKeys( primaries, true );
            }
            catch( ContainerUndeployedException ex ) {
                // The cached container was undeployed, so a fresh one is looked up and the find is
                // tried once more; a second failure is passed to the caller.
                pairContainer = (CMEntityContainer) EJBServer.getContainer( moduleName, beanName );
                if( pairContainer == null ) {
                    throw new PLException( 3629, moduleName + "/" + beanName );
                }
                refs = (EJBLocalObjectImpl[]) pairContainer.findByPrimaryKeys( primaries, true );
            }
        }

        Object relationValue;
        if( isCollection ) {
            // Built even when refs is null, so a collection field always holds a RelationSet,
            // empty when no keys were found.
            relationValue = new RelationSet( refs, myContainer, fieldIdx, ejbBean.getEJBLocalObjectImpl(), pairInterfaceHash );
        }
        else { // single-valued
            if( refs == null ) {
                relationValue = null;
            }
            else {
                relationValue = refs[0]; // only the first value is used when more than one is found
            }
        }
        // The field is set even when relationValue is null, which clears any reference held
        // before.
        ejbBean._set( fieldIdx, relationValue, true );
        // Reports 0 when colIDForLoad fixed the positions, since the caller's running index did
        // not supply them.
        return (colIDForLoad == null) ? keyClassColTypeIDs.length : 0;
    }

    /**
     * Writes the related bean's key into consecutive parameters starting at index, or SQL NULL
     * into each of them when the field is empty. For example, a two-part key at index 3 fills
     * parameters 3 and 4 and returns 2, so the caller continues at 5.
     */
    @Override
    public int store( FieldAccessor ejbBean, PreparedStatement pstmt, int index ) throws Exception {
        Object obj;
        Object returnValue = ejbBean._get( fieldIdx, true );
        if( keyClass == null ) {
            if( returnValue == null ) {
                CMEntityContainer.writeObjectToDB( null, pstmt, index, keyClassColTypeIDs[0] );
            }
            else {
                // The field holds a local reference, so the key comes from the local interface.
                obj = ((EJBLocalObject) returnValue).getPrimaryKey();
                CMEntityContainer.writeObjectToDB( obj, pstmt, index, keyClassColTypeIDs[0] );
            }

        }
        else {
            if( returnValue == null ) {
                for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                    CMEntityContainer.writeObjectToDB( null, pstmt, index + i, keyClassColTypeIDs[i] );
                }
            }
            else {
                obj = ((EJBLocalObject) returnValue).getPrimaryKey(); // composite key dependent cmr field
                for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                    // Each key part is taken from the composite key object by reflection and
                    // written to its own column.
                    CMEntityContainer.writeFieldToDB( obj, keyClassFields[i], pstmt, index + i, keyClassColTypeIDs[i] );
                }
            }
        }

        return keyClassColTypeIDs.length;
    }

    // indexes hold zero-based column positions
    @Override
    public int store( FieldAccessor ejbBean, PreparedStatement pstmt, int indexes[] ) throws Exception {
        // Like the consecutive form, but each key column goes to its own position, which need not
        // be adjacent. The + 1 turns the zero-based positions into JDBC's one-based parameter
        // numbers, so indexes {0, 2} fill parameters 1 and 3.
        Object obj;
        Object returnValue = ejbBean._get( fieldIdx, true );
        if( keyClass == null ) {
            if( returnValue == null ) {
                CMEntityContainer.writeObjectToDB( null, pstmt, indexes[0] + 1, keyClassColTypeIDs[0] );
            }
            else {
                obj = ((EJBLocalObject) returnValue).getPrimaryKey();
                CMEntityContainer.writeObjectToDB( obj, pstmt, indexes[0] + 1, keyClassColTypeIDs[0] );
            }
        }
        else {
            if( returnValue == null ) {
                for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                    CMEntityContainer.writeObjectToDB( null, pstmt, indexes[i] + 1, keyClassColTypeIDs[i] );
                }
            }
            else {
                obj = ((EJBLocalObject) returnValue).getPrimaryKey();
                for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                    CMEntityContainer.writeFieldToDB( obj, keyClassFields[i], pstmt, indexes[i] + 1, keyClassColTypeIDs[i] );
                }
            }
        }

        return keyClassColTypeIDs.length;
    }

    /**
     * Only a collection field holds a RelationSet, since load stores one only in that case; a
     * single-valued field holding a reference fails the cast.
     */
    public RelationSet getField( FieldAccessor ejbBean ) {
        return (RelationSet) ejbBean._get( fieldIdx, true );
    }

    /**
     * Writes the key of a given related object instead of the bean's current field value. The key
     * is taken through the object's delegate rather than getPrimaryKey. Parameters are consecutive
     * from index, and nulls are written when classVal is null.
     */
    public void storeField( Object classVal, PreparedStatement pstmt, int index ) throws Exception {
        if( keyClass == null ) {
            if( classVal == null ) {
                CMEntityContainer.writeObjectToDB( null, pstmt, index, keyClassColTypeIDs[0] );
            }
            else {
                CMEntityContainer.writeObjectToDB( ((EJBLocalObjectImpl) classVal).getDelegate().__getPrimaryKey(), pstmt, index,
                                                   keyClassColTypeIDs[0] );
            }

        }
        else {
            if( classVal == null ) {
                for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                    CMEntityContainer.writeObjectToDB( null, pstmt, index + i, keyClassColTypeIDs[i] );
                }
            }
            else {
                for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                    // The delegate's key is fetched again on each pass, once per key column.
                    CMEntityContainer.writeFieldToDB( ((EJBLocalObjectImpl) classVal).getDelegate().__getPrimaryKey(),
                                                      keyClassFields[i], pstmt, index + i, keyClassColTypeIDs[i] );
                }
            }
        }
    }

    public String[] getColNames() {
        return keyClassColNames;
    }

    /**
     * One column for a simple key, or one per composite key field; compare
     * getNumColumeConsumption, which counts the type IDs.
     */
    public int getNumColumn() {
        if( keyClass == null ) {
            return 1;
        }
        else {
            return keyClassFields.length;
        }
    }

    public int getNumColumeConsumption() {
        return keyClassColTypeIDs.length;
    }

    /**
     * Unlike load, this moves the cursor itself with next, so the caller must not have advanced it
     * to the first row. Rows whose key has a null part are skipped. The remaining keys become
     * references through the pair container, and those are returned as a set, a list, a single
     * reference or, when nothing is found, an empty collection or null. A single-valued query that
     * finds more than one non-null key raises a FinderException; unlike CMPFieldRW, finding none
     * is not an error.
     */
    @Override
    public Object read( ResultSet results, int index, boolean isLocal, boolean isLocalIntf ) throws Exception {
        ArrayList primaries = new ArrayList();
        while( results.next() ) {
            Object pri;
            if( keyClass == null ) {
                pri = CMEntityContainer.readObjectFromDB( results, index, keyClassColTypeIDs[0] );
            }
            else {
                pri = keyClass.newInstance();
                for( int i = 0; i < keyClassFields.length; i++ ) {
                    // A null key part makes the whole row count as having no related bean, so it
                    // is left out of the results.
                    if( CMEntityContainer.readFieldFromDB( results, index + i, pri, keyClassFields[i], keyClassColTypeIDs[i] ) ) {
                        pri = null;
                        break;
                    }
                }
            }

            if( pri != null ) {
                primaries.add( pri );
            }
        }

        if( !isCollection && (primaries.size() > 1) ) {
            throw new FinderException( ErrorMsgManager.getLocalizedString( 3692 ) );

        }

        // null keys are not passed to the pair container
        Object[] refs = null;
        if( primaries.size() != 0 ) {
            if( pairContainer == null ) {
                pairContainer = (CMEntityContainer) EJBServer.getContainer( moduleName, beanName );
                if( pairContainer == null ) {
                    throw new PLException( 3629, moduleName + "/" + beanName );
                }
            }

            // During a find the caller says whether local references are wanted; otherwise this
            // object's own isLocalIntf decides.
            try {
                if( isFind ) {
                    refs = pairContainer.findByPrimaryKeys( primaries, isLocalIntf );
                }
                else {
                    refs = pairContainer.findByPrimaryKeys( primaries, this.isLocalIntf );
                }
            }
            catch( ContainerUndeployedException ex ) {
                // The cached container was undeployed, so a fresh one is looked up and the same
                // find is tried once more.
                pairContainer = (CMEntityContainer) EJBServer.getContainer( moduleName, beanName );
                if( pairContainer == null ) {
                    throw new PLException( 3629, moduleName + "/" + beanName );
                }
                if( isFind ) {
                    refs = pairContainer.findByPrimaryKeys( primaries, isLocalIntf );
                }
                else {
                    refs = pairContainer.findByPrimaryKeys( primaries, this.isLocalIntf );
                }
            }

            // change local ref into remote ref if necessary
            if( ((isFind && (isLocalIntf == false) && (isLocal == false)) || (isFind == false && this.isLocalIntf == false))) {
                EJBObject[] remoteRefs = new EJBObject[refs.length];
                // IIOP stubs are handed out only when the owning container both exports IIOP and
                // reports isIIOP; otherwise RMI stubs are used.
                if( myContainer.exportIIOP && myContainer.isIIOP() ) {
                    for( int i = 0; i < refs.length; i++ ) {
                        remoteRefs[i] = ((EJBObjectImpl[]) refs)[i].getIIOPStub();
                    }
                }
                else {
                    for( int i = 0; i < refs.length; i++ ) {
                        remoteRefs[i] = ((EJBObjectImpl[]) refs)[i].getRMIStub();
                    }
                }
                refs = remoteRefs;
            }

            if( isCollection ) {
                if( isSet ) {
                    // References that are equal collapse into one element of the set.
                    HashSet set = new HashSet();
                    for( int i = 0; i < refs.length; i++ ) {
                        set.add( refs[i] );
                    }
                    return set;
                }
                else {
                    ArrayList list = new ArrayList();
                    for( int i = 0; i < refs.length; i++ ) {
                        list.add( refs[i] );
                    }
                    return list;
                }
            }
            else {
                // The earlier check leaves at most one key for a single-valued query, so the first
                // reference is the answer.
                return refs[0];
            }
        }

        // nothing found
        if( isCollection ) {
            if( isSet ) {
                return new HashSet();
            }
            else {
                return new ArrayList();
            }
        }
        else {
            return null;
        }
    }

    /**
     * Binds a bean reference used as a query parameter to the key columns starting at index, and
     * returns the number of columns used. A null parameter writes SQL NULL to every key column.
     */
    @Override
    public int write( Object param, PreparedStatement pstmt, int index ) throws Exception {
        if( param == null ) {
            for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                CMEntityContainer.writeObjectToDB( null, pstmt, index + i, keyClassColTypeIDs[i] );
            }
        }
        else {
            Object obj;
            // The parameter must match this field's interface kind; a remote reference passed
            // while isLocalIntf is true fails the cast.
            if( isLocalIntf ) {
                obj = ((EJBLocalObject) param).getPrimaryKey();
            }
            else {
                obj = ((EJBObject) param).getPrimaryKey();
            }

            if( keyClass == null ) {
                CMEntityContainer.writeObjectToDB( obj, pstmt, index, keyClassColTypeIDs[0] );
            }
            else { // composite key is written field by field
                for( int i = 0; i < keyClassColTypeIDs.length; i++ ) {
                    CMEntityContainer.writeFieldToDB( obj, keyClassFields[i], pstmt, index + i, keyClassColTypeIDs[i] );
                }
            }
        }

        return keyClassColTypeIDs.length;
    }

    /** Whether the relationship's foreign key columns are also container-managed fields. */
    public boolean isSharedWithCMPFields() {
        return sharedCMPFieldRWs.size() != 0;
    }

    /**
     * Entries are later cast to CMPFieldRW, so only CMPFieldRW objects may be added.
     */
    public void addSharedCMPField( Object sharedCMPFieldRW ) {
        sharedCMPFieldRWs.add( sharedCMPFieldRW );
    }

    /**
     * Copies the key of the new relationship target, or null when targetObjectB is null, into the
     * CMP field that shares this relationship's column. For a simple key, the whole key goes to
     * the first shared field. For a composite key, only the first key field is copied, and only
     * when exactly one CMP field is shared. Primitive CMP fields are set through
     * readCMPFieldFromBean, so a null target gives them 0 or false.
     */
    public void updateSharedCMPField( FieldAccessor beanA, Object targetObjectB ) {
        if( sharedCMPFieldRWs.size() == 0 ) {
            return;
        }

        // The target must be an EJBLocalObjectImpl or null, or the cast fails.
        EJBLocalObjectImpl targetEJB = (EJBLocalObjectImpl) targetObjectB;
        Object targetPKeyB;
        if( targetEJB == null ) {
            targetPKeyB = null;
        }
        else {
            targetPKeyB = targetEJB.getPrimaryKey();
        }

        if( keyClass == null ) {
            // Only the first registered field is updated; any others are left as they are.
            CMPFieldRW shareCMR = (CMPFieldRW) sharedCMPFieldRWs.get( 0 );
            if( shareCMR.isPrimitive ) {
                readCMPFieldFromBean( beanA, shareCMR.getIndex(), shareCMR.type, null, targetPKeyB );
            }
            else {
                beanA._set( shareCMR.getIndex(), targetPKeyB, true );
            }
        }
        else {
            if( sharedCMPFieldRWs.size() == 1 ) {
                CMPFieldRW shareCMR = (CMPFieldRW) sharedCMPFieldRWs.get( 0 );
                if( shareCMR.isPrimitive ) {
                    readCMPFieldFromBean( beanA, shareCMR.getIndex(), shareCMR.type, keyClassFields[0], targetPKeyB );
                }
                else {
                    try {
                        // Reads keyClassFields[0] from the composite key by reflection; a null
                        // target stores null.
                        beanA._set( shareCMR.getIndex(), (targetPKeyB == null) ? null : keyClassFields[0].get( targetPKeyB ), true );
                    }
                    catch( IllegalAccessException iae ) {
                        // The failure is only logged, and the CMP field keeps its old value.
                        Logger.directLog( "[CMRFieldRW] internal error due to failure of setting value" ); // internal error
                    }
                }
            }
            else {
                Logger.directLog( "[CMRFieldRW] do not support to use composite primary key as shared cmr field" );
            }
        }
    }

    /**
     * Sets the primitive field at fieldIdx from a key according to its SQL type. A null key gives
     * 0, false or char 0. With no pkField the whole key is unboxed, so it must be the matching
     * wrapper, such as an Integer for INTEGER. Otherwise the primitive is read by reflection from
     * pkField of the composite key. For example, INTEGER with the key Integer 42 and no pkField
     * calls _setInt with 42.
     */
    private void readCMPFieldFromBean( FieldAccessor ejbBean, int fieldIdx, int type, Field pkField, Object pkey ) {
        try {
            // SQL types not listed here fall through to default and leave the field unchanged.
            switch( type ) {
                case java.sql.Types.CHAR:
                    if( pkey == null ) {
                        ejbBean._setCharactor( fieldIdx, (char) 0, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setCharactor( fieldIdx, ((Character) pkey).charValue(), true );
                    }
                    else {
                        ejbBean._setCharactor( fieldIdx, pkField.getChar( pkey ), true );
                    }
                    break;

                case java.sql.Types.TINYINT:
                    if( pkey == null ) {
                        ejbBean._setByte( fieldIdx, (byte) 0, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setByte( fieldIdx, ((Byte) pkey).byteValue(), true );
                    }
                    else {
                        ejbBean._setByte( fieldIdx, pkField.getByte( pkey ), true );
                    }
                    break;

                case java.sql.Types.SMALLINT:
                    if( pkey == null ) {
                        ejbBean._setShort( fieldIdx, (short) 0, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setShort( fieldIdx, ((Short) pkey).shortValue(), true );
                    }
                    else {
                        ejbBean._setShort( fieldIdx, pkField.getShort( pkey ), true );
                    }
                    break;

                case java.sql.Types.INTEGER:
                    if( pkey == null ) {
                        ejbBean._setInt( fieldIdx, 0, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setInt( fieldIdx, ((Integer) pkey).intValue(), true );
                    }
                    else {
                        ejbBean._setInt( fieldIdx, pkField.getInt( pkey ), true );
                    }
                    break;

                case java.sql.Types.REAL:
                    if( pkey == null ) {
                        ejbBean._setFloat( fieldIdx, (float) 0, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setFloat( fieldIdx, ((Float) pkey).floatValue(), true );
                    }
                    else {
                        ejbBean._setFloat( fieldIdx, pkField.getFloat( pkey ), true );
                    }
                    break;

                case java.sql.Types.DOUBLE:
                    if( pkey == null ) {
                        ejbBean._setDouble( fieldIdx, 0, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setDouble( fieldIdx, ((Double) pkey).doubleValue(), true );
                    }
                    else {
                        ejbBean._setDouble( fieldIdx, pkField.getDouble( pkey ), true );
                    }
                    break;

                case java.sql.Types.BIGINT:
                    if( pkey == null ) {
                        ejbBean._setLong( fieldIdx, 0L, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setLong( fieldIdx, ((Long) pkey).longValue(), true );
                    }
                    else {
                        ejbBean._setLong( fieldIdx, pkField.getLong( pkey ), true );
                    }
                    break;

                case java.sql.Types.BIT:
                    if( pkey == null ) {
                        ejbBean._setBoolean( fieldIdx, false, true );
                    }
                    else if( pkField == null ) {
                        ejbBean._setBoolean( fieldIdx, ((Boolean) pkey).booleanValue(), true );
                    }
                    else {
                        ejbBean._setBoolean( fieldIdx, pkField.getBoolean( pkey ), true );
                    }
                    break;

                default:
                    // should never reach here
            }
        }
        catch( Exception e ) {
            // Any failure, such as a wrapper of the wrong type or a reflection error, is logged
            // and swallowed, so the field may keep its old value.
            Logger.directLog( "[CMRFieldRW] do not set value to EJBBean" ); // internal error
        }
    }
}
