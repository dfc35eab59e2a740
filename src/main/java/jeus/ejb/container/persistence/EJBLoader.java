/*
 * Reads one bean's row by primary key into its fields. Primary key `FieldRW`s are bound as
 * parameters 1..n. Each field not marked modified is then loaded from the running column index,
 * while modified fields only skip past their columns, so changes held in memory are kept. When no
 * row is found, `isMain` decides: a main loader throws `ContainerException` 3206, and any other
 * loads its fields from a null result set.
 */
package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;

public class EJBLoader {
    public  FieldRW[] fieldRWs; 
    public  String ejbLoadSQL;
    public  FieldRW[] pkeyFieldRWs;
    /**
     * Marks the loader whose row must exist; a missing row is an error only when this is true.
     */
    public boolean isMain = false;
    public EJBLoader() {
    }

    public void load(FieldAccessor ejbBean, Connection con)
        throws ContainerException {
        int index;
        PreparedStatement stat = null;
        try {
            stat = con.prepareStatement(ejbLoadSQL);
            for(int i = 0; i < pkeyFieldRWs.length; i ++)
                pkeyFieldRWs[i].store(ejbBean, stat, i + 1);
            ResultSet result = stat.executeQuery();
            boolean isNull = false;
            if(! result.next()) {
                if(isMain) {
                    throw new ContainerException(3206);
                } else
                    isNull = true;
            }
            // check field's modified flag.
            boolean[] modified = ejbBean._getModifiedInfo();
            index = 1;
            for(int i = 0; i < fieldRWs.length; i ++) {
                // Columns are consumed in field order either way. For example, if field A spans
                // two columns and is modified, `index` goes from 1 to 3 and field B is read from
                // column 3.
                if ( ! modified[fieldRWs[i].getIndex()])
                    index += fieldRWs[i].load(ejbBean, (isNull ? null : result), index);
                else
                    index += fieldRWs[i].getNumColumn();
            }
            result.close();
            stat.close();
        } catch(ContainerException e) { /* shouldn't wrap again */
            throw e;
        } catch(Throwable ex) {
            // Any failure other than a `ContainerException` is wrapped with code 3209.
            throw new ContainerException(3209, ex);
        } finally {
            if(stat != null) {
                try { stat.close(); } catch(Exception ignore) {}
            }
        }
    }

    public String toString() {
        return ejbLoadSQL;
    }
}
