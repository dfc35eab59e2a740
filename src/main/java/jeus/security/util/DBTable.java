package jeus.security.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a database realm: its name, columns and key, the statements that create and drop it,
 * and helpers for the statements its subclasses make. An instance is also a row buffer: the
 * setters of a subclass fill a row, its exec*Query methods render the statement for it, and
 * getObject reads a row of a result set into a new instance.
 */
public abstract class DBTable {
    protected final String vendor;
    protected final String tableName;
    protected final String[] columns;
    protected final String[] types;
    protected final String[] keys;

    protected DBTable(String vendor, String tableName, String[] columns, String[] types, String[] keys) {
        this.vendor = vendor;
        this.tableName = tableName;
        this.columns = columns;
        this.types = types;
        this.keys = keys;
    }

    public String getTableName() {
        return tableName;
    }

    public String getCreateQuery() {
        SQLBuilder sb = new SQLBuilder();
        sb.initCreateTableSQL();
        sb.setTableName(tableName);
        sb.beginColumnDeclaration();
        for (int i = 0; i < columns.length; i++) {
            sb.addColumnDeclaration(columns[i], types[i]);
            for (int j = 0; j < keys.length; j++) {
                if (keys[j].equals(columns[i])) {
                    sb.addNotNullConstraint();
                }
            }
        }
        sb.beginPrimaryKeyConstraint();
        sb.addColumnName(keys);
        sb.finishPrimaryKeyConstraint();
        sb.finishColumnDeclaration();
        return sb.getSQL();
    }

    public String getDropQuery() {
        return "DROP TABLE " + tableName + ("oracle".equalsIgnoreCase(vendor) ? " CASCADE CONSTRAINTS" : "");
    }

    /** The rows a new table starts with: none. */
    public List<String> getInitQuery() {
        return new ArrayList<String>();
    }

    /** A query on the table that fails exactly when it does not exist; one parameter, the domain. */
    public String getCheckquery() {
        return "SELECT " + columns[0] + " FROM " + tableName + " WHERE domain = ?";
    }

    /** SELECT of all columns where the given columns equal "?" parameters. */
    protected String select(String[] whereColumns) {
        SQLBuilder sb = new SQLBuilder();
        sb.initSelectSQL();
        sb.addColumnName(columns);
        sb.beginFromClause();
        sb.setTableName(tableName);
        sb.finishFromClause();
        if (whereColumns.length > 0) {
            sb.beginWhereClause();
            sb.addWhereQuestion(whereColumns, null);
            sb.finishWhereClause();
        }
        return sb.getSQL();
    }

    /** INSERT of the values, one for each column. */
    protected String insert(String[] values) {
        StringBuilder v = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            v.append(i == 0 ? "" : ", ").append(SQLBuilder.literal(values[i]));
        }
        return "INSERT INTO " + tableName + " (" + join(columns) + ") VALUES (" + v + ")";
    }

    /** UPDATE of the set columns to the values where the key columns equal the key values. */
    protected String update(String[] setColumns, String[] values, String[] keyColumns, String[] keyValues) {
        StringBuilder sb = new StringBuilder("UPDATE " + tableName + " SET ");
        for (int i = 0; i < setColumns.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(setColumns[i]).append(" = ").append(SQLBuilder.literal(values[i]));
        }
        return sb + where(keyColumns, keyValues);
    }

    /** DELETE where the key columns equal the key values. */
    protected String delete(String[] keyColumns, String[] keyValues) {
        return "DELETE FROM " + tableName + where(keyColumns, keyValues);
    }

    private static String where(String[] keyColumns, String[] keyValues) {
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < keyColumns.length; i++) {
            sb.append(i == 0 ? "" : " AND ").append(keyColumns[i]).append(" = ").append(SQLBuilder.literal(keyValues[i]));
        }
        return sb.toString();
    }

    private static String join(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(names[i]);
        }
        return sb.toString();
    }

    /** A flag column value: "Y" or "N". */
    protected static String flag(boolean b) {
        return b ? "Y" : "N";
    }

    protected static boolean isFlag(String value) {
        return value != null && (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true") || value.equals("1"));
    }
}
