/*
 * Inserts a new entity bean's row and then fills in its large-object columns. `create` binds each
 * field into `ejbCreateSQL` through its `FieldRW`, moving the parameter index forward by whatever
 * each `store` returns. When a `PersistenceChecker` is set, the fields it contains are written
 * through `CMRFieldRW` with a shared CMP field array and do not move that index. After the insert,
 * `createCLOB` and `createBLOB` run only when their select SQL is set. Each one reselects the row
 * by primary key and streams content into Oracle LOB locators. `_postCreation` is called last, and
 * any failure other than a `ContainerException` is wrapped with code 3200.
 */
package jeus.ejb.container.persistence;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.util.Serializer;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class EJBCreator {
    /**
     * Bound in list order, so the order of this list has to match the placeholders of
     * `ejbCreateSQL` that it fills.
     */
    public ArrayList fieldRWs;
    public ArrayList pkFieldRWs;
    /**
     * Entry j is written into column j+1 of the `ClobSelectSQL` result, so this order has to match
     * that query's select list.
     */
    public ArrayList ClobFieldRWlist;
    public ArrayList BlobFieldRWlist;
    public String ejbCreateSQL;
    public String ClobSelectSQL;
    public String BlobSelectSQL;
    public String ClobUpdateSQL;
    public String BlobUpdateSQL;
    /**
     * Optional; when null, every field in `fieldRWs` is bound directly at the running index.
     */
    public PersistenceChecker checker;

    public void create(FieldAccessor ejbBean, Connection con)
        throws ContainerException {
        int index;
        PreparedStatement stat = null;

        try {
            // Relationship fields whose indices appear in this list are not written by the checker
            // branch below.
            int[] updateWithCMPField = null;

            if (checker != null) {
                updateWithCMPField = checker.getUpdateList(ejbBean._getModifiedInfo());
            }

            stat = con.prepareStatement(ejbCreateSQL);
            index = 1;
            if (checker == null) {
                for (int i = 0; i < fieldRWs.size(); i ++) {
                    // `store` returns how many parameters it bound. For example, a two-column
                    // field stored at index 3 leaves `index` at 5 for the next field.
                    index += ((FieldRW) fieldRWs.get(i)).store(ejbBean, stat, index);
                }
            } else {
                for (int i = 0; i < fieldRWs.size(); i ++) {
                    int fieldIdx = ((FieldRW) fieldRWs.get(i)).getIndex();

                    if (checker.contains(fieldIdx)) {
                        // A relationship field is written with the checker's shared CMP array
                        // instead of the running index, and its return value is not added to
                        // `index`.
                        if (updateWithCMPField == null ||
                            ! contains(fieldIdx, updateWithCMPField)) {
                            ((CMRFieldRW) ((FieldRW) fieldRWs.get(i))).store
                                (ejbBean, stat,
                                 checker.getSharedCMPFieldArray(fieldIdx));
                        }
                    } else {
                        index += ((FieldRW) fieldRWs.get(i)).store(ejbBean, stat, index);
                    }
                }
            }
            // Closed here and again in the finally block; the second close is wrapped in an
            // ignored catch.
            stat.executeUpdate();
            stat.close();

            // The LOB writes must follow the insert because their select needs the new row to
            // exist.
            if (ClobSelectSQL != null)
                createCLOB(ejbBean, con);
            if (BlobSelectSQL != null)
                createBLOB(ejbBean, con);
            // Reached only after the insert and every LOB write succeeded.
            ejbBean._postCreation();
        } catch (ContainerException e) { /* shouldn't wrap again */
            throw e;
        } catch (Throwable ex) {
            throw new ContainerException(3200, ex);
        } finally {
            if (stat != null) {
                try {
                    stat.close();
                } catch (Throwable t) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Linear scan. `list` must be non-null, which the caller checks before calling.
     */
    private boolean contains(int idx, int[] list) {
        for (int i = 0; i < list.length; i ++) {
            if (list[i] == idx) {
                return true;
            }
        }
        return false;
    }


    /**
     * Auto-commit is switched off only if it was on, and restored after the commit or rollback.
     * A connection already in manual mode is left for the caller to commit.
     */
    private void createCLOB(FieldAccessor ejbBean, Connection con)
        throws ContainerException {
        PreparedStatement stat = null;

        try {
            boolean flag = false;

            try {
                // Bean is unable to decide whether a transaction begins or ends.
                // So, container should control auto-commit mode.
                if (con.getAutoCommit()) {
                    flag = true;
                    con.setAutoCommit(false);
                }

                // -- Acquire an ResultSet for update
                stat = con.prepareStatement(ClobSelectSQL);
                // Primary key fields are bound at positions 1..n in list order, so `ClobSelectSQL`
                // must take exactly those key parameters in that order.
                for (int i = 0 ; i < pkFieldRWs.size() ; i++)
                    ((FieldRW) pkFieldRWs.get(i)).store(ejbBean, stat, i + 1);

                ResultSet rs = stat.executeQuery();
                // A missing row becomes a `SQLException`. It is rolled back if this method turned
                // auto-commit off, and it surfaces as `ContainerException` 3200.
                if (!rs.next())
                {
                    throw new SQLException(" Could not get java.sql.Clob to write");
                }

                // -- Update Clob columns in the ResultSet writing Stream
                for (int j = 0; j < ClobFieldRWlist.size(); j ++) {
                    Clob clob = rs.getClob(j + 1);
                    // The cast requires the driver's `Clob` to be an `oracle.sql.CLOB`; any other
                    // class throws `ClassCastException`, which is wrapped as 3200.
                    Writer writer = ((CLOB) clob).getCharacterOutputStream();
                    String content =
                        (String) ejbBean._get(((FieldRW)
                                               ClobFieldRWlist.get(j)).fieldIdx,
                                              true);
                    // A null field value is not skipped here; it raises `NullPointerException`,
                    // which surfaces as `ContainerException` 3200.
                    writer.write(content.toCharArray());
                    writer.flush();
                    writer.close();
                }

                // The commit happens only when this method switched auto-commit off, and
                // auto-commit is switched back on right after it.
                if (flag) {
                    con.commit();
                    con.setAutoCommit(true);
                }
            } catch (Throwable t) {
                // The rollback needs the statement to have been prepared. If the failure came
                // earlier, only the auto-commit setting is restored.
                if (flag && stat != null) {
                    con.rollback();
                }
                if (flag) {
                    con.setAutoCommit(true);
                }
                // Rethrown to the outer catch, which wraps it with code 3200.
                throw t;
            } finally {
                if (stat != null) {
                    try {
                        /* means resultSet is bound to stat */
                        stat.close();
                    } catch (Throwable t) {
                        /* ignore */
                    }
                }
            }
        } catch (ContainerException e) {
            throw e;
        } catch (Throwable ex) {
            throw new ContainerException(3200, ex);
        }
    }

    /**
     * Does the same as `createCLOB`, but for binary columns: each field value is turned into bytes
     * by `Serializer` and written into the Oracle `BLOB` locator of column j+1. Auto-commit,
     * rollback and error wrapping are handled the same way.
     */
    private void createBLOB(FieldAccessor ejbBean, Connection con)
        throws ContainerException {
        PreparedStatement stat = null;

        try {
            boolean flag = false;

            try {
                // Bean is unable to decide whether a transaction begins or ends.
                // So, container should control auto-commit mode.
                if (con.getAutoCommit()) {
                    flag = true;
                    con.setAutoCommit(false);
                }

                // -- Acquire an ResultSet for update
                stat = con.prepareStatement(BlobSelectSQL);
                for (int i = 0 ; i < pkFieldRWs.size() ; i++)
                    ((FieldRW) pkFieldRWs.get(i)).store(ejbBean, stat, i + 1);

                ResultSet rs = stat.executeQuery();
                if (!rs.next()) {
                    throw new SQLException(" Could not get java.sql.Blob to write");
                }

                // -- Update Blob columns in the ResultSet writing Stream
                for (int j = 0; j < BlobFieldRWlist.size(); j ++) {
                    Blob blob = rs.getBlob(j + 1);
                    OutputStream os = ((BLOB) blob).getBinaryOutputStream();
                    Object content;

                    content = ejbBean._get(((FieldRW)
                                            BlobFieldRWlist.get(j)).fieldIdx,
                                           true);
                    // A null value is skipped, so that column keeps whatever the inserted row
                    // holds.
                    if (content != null) {
                        Serializer serial = new Serializer();
                        byte[] buf = serial.serialize(content);

                        os.write(buf);
                        os.flush();
                        os.close();
                     }
                }

                if (flag) {
                    con.commit();
                    con.setAutoCommit(true);
                }
            } catch (Throwable t) {
                if (flag && stat != null) {
                    con.rollback();
                }
                if (flag) {
                    con.setAutoCommit(true);
                }
                throw t;
            } finally {
                if (stat != null) {
                    try {
                        /* means resultSet is bound to stat */
                        stat.close();
                    } catch (Throwable t) {
                        /* ignore */
                    }
                }
            }
        } catch (ContainerException e) {
            throw e;
        } catch (Throwable ex) {
            throw new ContainerException(3200, ex);
        }
    }
}
