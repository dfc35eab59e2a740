/*
 * Deletes a bean and what depends on it. `remove` first clears foreign keys for `removeFieldIdx`
 * through the `RelationManager` and captures the values needed for cascade deletion. It then runs
 * each statement in `ejbRemoveSQL` with the primary key bound, and finally cascades using the
 * captured values. `setRelationManager` must be called before `remove`.
 */
package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.RelationManager;

public class EJBRemover {
    public static String lineSep = System.getProperty("line.separator");
    public  FieldRW[] pkeyFieldRWs;
    public  String[] ejbRemoveSQL;
    public int removeFieldIdx[];
    /**
     * Indices of relationship fields whose related beans are removed after this bean's rows are
     * deleted.
     */
    public int casDelFieldIdx[];
    private RelationManager rMan;

    public EJBRemover() {
    }

    public void setRelationManager(RelationManager rm) {
        rMan = rm;
    }

    // ejbRemoveSQL[0] : remove main table row.
    // ejbRemoveSQL[1~] : remove the relation table rows.
    public void remove(FieldAccessor ejbBean, Connection con)
            throws Exception {
        rMan.removeFkeys(ejbBean, removeFieldIdx);
        Object[] removeValues = null;
        // Values are read before any row is deleted, because the cascade needs them afterwards.
        if(casDelFieldIdx.length != 0)
            removeValues = rMan.getFieldValuesForCascadeRemove(ejbBean, casDelFieldIdx);
        for(int j = 0; j < ejbRemoveSQL.length; j ++) {
            PreparedStatement stat = con.prepareStatement(ejbRemoveSQL[j]);
            try {
                for(int i = 0; i < pkeyFieldRWs.length; i ++)
                    pkeyFieldRWs[i].store(ejbBean, stat, i + 1);
                int rc = stat.executeUpdate();
                // Only the main-table delete is checked: 0 rows gives 3759, and more than one
                // gives 3760 with the count. The exception stops the remaining statements, and
                // those already run are not undone here.
                if (j == 0) {
                    if(rc == 0) {
                        throw new ContainerException(3759);
                    } else if(rc > 1) {
                        throw new ContainerException(3760, Integer.toString(rc));
                    }
                }
            } finally {
                // Closed after each statement, even when the row count check throws.
                stat.close();
            }
        }
        if(casDelFieldIdx.length != 0)
            rMan.cascadeRemove(casDelFieldIdx, removeValues);
    }

    /**
     * For example, two statements and cascade indices 2 and 5 give two tab-indented SQL lines
     * followed by "\t[2,5]".
     */
    public String toString() {
        String tmp = "";
        for(int i = 0; i < ejbRemoveSQL.length; i ++) {
            tmp += ("\t" + ejbRemoveSQL[i] + lineSep);
        }
        tmp += ("\t[");
        for(int i = 0; i < casDelFieldIdx.length; i ++) {
            if(i != 0) tmp += (",");
            tmp += casDelFieldIdx[i];
        }
        tmp += ("]");
        return tmp;
    }
}
