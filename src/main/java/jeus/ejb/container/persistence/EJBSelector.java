package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jeus.ejb.container.Container;

/**
 * One compiled EJB QL query (a finder, ejbSelect or instant query): its SQL, the query parameters
 * in the order their markers appear (inputIdx indexes inFields and the call's arguments) and the
 * reader of the selected value (outField).
 */
public class EJBSelector {
    public String sql = "";
    public int[] inputIdx = new int[0];
    public FieldRW[] inFields = new FieldRW[0];
    public FieldRW outField;
    private Container container;

    public void addSQL(String text) {
        sql = sql + text;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Runs the query on con with the call's arguments and reads the result through outField:
     * a single value or entity, or a collection (a set for Set-returning methods).
     *
     * @param isLocal     whether entities are returned as local objects
     * @param isLocalIntf whether the selected entities are returned through local interfaces
     */
    public Object select(Connection con, Object[] args, boolean isLocal, boolean isLocalIntf) throws Exception {
        PreparedStatement ps = con.prepareStatement(sql);
        boolean done = false;
        try {
            int index = 1;
            for (int i = 0; i < inputIdx.length; i++) {
                int arg = inputIdx[i];
                index += inFields[arg].write(args == null ? null : args[arg], ps, index);
            }
            ResultSet rs = ps.executeQuery();
            try {
                Object result = outField.read(rs, 1, isLocal, isLocalIntf);
                done = true;
                return result;
            } finally {
                if (!outField.isResultSet || !done)
                    rs.close();
            }
        } finally {
            if (!outField.isResultSet || !done)
                ps.close();
        }
    }

    public String toString() {
        return sql;
    }
}
