/*
 * Reads and writes one container-managed field as exactly one column by delegating to
 * CMEntityContainer. load and store move the value between the bean slot fieldIdx and a result set
 * or statement. read and write handle query results and query parameters. Each of these returns 1,
 * the number of columns it used, so callers can move on to the next column.
 */
package jeus.ejb.container.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.CMEntityContainer;
import jeus.util.ErrorMsgManager;

public class CMPFieldRW extends FieldRW {
    public String fieldName;
    public int type;
    public boolean isPrimitive;
    public String[] colNames;

    /**
     * Returns 1 so the caller's column index moves past the single column just read.
     */
    @Override
    public int load( FieldAccessor ejbBean, ResultSet results, int index ) throws Exception {
        CMEntityContainer.readCMPFieldFromDB( results, index, ejbBean, fieldIdx, type, isPrimitive );
        return 1;
    }

    @Override
    public int store( FieldAccessor ejbBean, PreparedStatement pstmt, int index ) throws Exception {
        CMEntityContainer.writeCMPFieldToDB( ejbBean, fieldIdx, type, isPrimitive, pstmt, index );
        return 1;
    }

    public String[] getColNames() {
        return colNames;
    }

    public int getNumColumn() {
        return 1;
    }

    public int getNumColumeConsumption() {
        return 1;
    }

    @Override
    public Object read( ResultSet results, int index, boolean isLocal, boolean isLocalIntf ) throws Exception {
        if( isResultSet ) {
            return results;
        }

        // Reads the same column index from every remaining row, so the caller must not have
        // advanced the cursor beyond the rows it wants.
        ArrayList values = new ArrayList();
        while( results.next() ) {
            values.add( CMEntityContainer.readObjectFromDB( results, index, type ) );
        }

        // A single-valued result needs exactly one row. For example, two rows raise a
        // FinderException and zero rows raise an ObjectNotFoundException.
        if( !isCollection ) {
            if( values.size() > 1 ) {
                throw new FinderException( ErrorMsgManager.getLocalizedString( 3691 ) );
            }
            else if( values.size() == 0 ) {
                throw new ObjectNotFoundException();
            }
            else {
                return values.get( 0 );
            }
        }

        // A set result drops rows whose values are equal, so three rows holding 5, 5 and 7 yield
        // {5, 7}, while a list keeps all three.
        if( isSet ) {
            return new HashSet( values );
        }
        else {
            return values;
        }
    }

    @Override
    public int write( Object param, PreparedStatement pstmt, int index ) throws Exception {
        CMEntityContainer.writeObjectToDB( param, pstmt, index, type );
        return 1;
    }
}
