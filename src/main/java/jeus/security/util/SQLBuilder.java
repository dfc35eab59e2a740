package jeus.security.util;

/**
 * Builds one SQL statement piece by piece: an init call chooses the statement kind, then table
 * name, column lists, value lists and clauses are appended in statement order. Lists put the
 * commas between their items themselves. Values given as null become "?" placeholders, other
 * values become quoted literals.
 */
public class SQLBuilder {
    private final StringBuilder sql = new StringBuilder();
    /** Whether the list being written already holds an item (the next one needs a comma). */
    private boolean listStarted;
    /** Whether the where clause being written already holds a condition. */
    private boolean whereStarted;

    /** The text as a SQL literal: quoted with inner quotes doubled, or NULL. */
    public static String literal(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    private void reset(String start) {
        sql.setLength(0);
        sql.append(start);
        listStarted = false;
        whereStarted = false;
    }

    private void item(String text) {
        if (listStarted) {
            sql.append(", ");
        }
        sql.append(text);
        listStarted = true;
    }

    public void initCreateTableSQL() {
        reset("CREATE TABLE ");
    }

    public void initInsertSQL() {
        reset("INSERT INTO ");
    }

    public void initSelectSQL() {
        reset("SELECT ");
    }

    public void initUpdateSQL() {
        reset("UPDATE ");
    }

    public void initDeleteSQL() {
        reset("DELETE FROM ");
    }

    /** Starts a DROP TABLE statement. */
    public void initDeleteTableSQL() {
        reset("DROP TABLE ");
    }

    public void setTableName(String tableName) {
        sql.append(tableName).append(' ');
    }

    /** Appends free text, separated by a space. */
    public void addString(String text) {
        sql.append(' ').append(text);
    }

    // column declarations of CREATE TABLE

    public void beginColumnDeclaration() {
        sql.append('(');
        listStarted = false;
    }

    public void addColumnDeclaration(String columnName, String type) {
        item(columnName + " " + type);
    }

    /** Marks the column declared last NOT NULL. */
    public void addNotNullConstraint() {
        sql.append(" NOT NULL");
    }

    public void beginPrimaryKeyConstraint() {
        item("PRIMARY KEY (");
        listStarted = false;
    }

    public void finishPrimaryKeyConstraint() {
        sql.append(')');
        listStarted = true;
    }

    public void finishColumnDeclaration() {
        sql.append(')');
        listStarted = false;
    }

    // column names and values

    public void beginColumnName() {
        sql.append('(');
        listStarted = false;
    }

    public void addColumnName(String columnName) {
        item(columnName);
    }

    public void addColumnName(String[] columnNames) {
        for (int i = 0; i < columnNames.length; i++) {
            item(columnNames[i]);
        }
    }

    public void finishColumnName() {
        sql.append(") ");
        listStarted = false;
    }

    public void beginValues() {
        sql.append("VALUES (");
        listStarted = false;
    }

    /** count values: the given ones as literals, "?" where none is given. */
    public void addValueList(int count, String[] values) {
        for (int i = 0; i < count; i++) {
            item(values == null || i >= values.length || values[i] == null ? "?" : literal(values[i]));
        }
    }

    public void finishValues() {
        sql.append(')');
        listStarted = false;
    }

    // FROM, SET and WHERE

    public void beginFromClause() {
        sql.append(" FROM ");
        listStarted = false;
    }

    public void finishFromClause() {
        listStarted = false;
    }

    public void beginSetClause() {
        sql.append("SET ");
        listStarted = false;
    }

    /** "column = value"; a null value gives a "?" placeholder. */
    public void addSetColumn(String columnName, String value) {
        item(columnName + " = " + (value == null ? "?" : literal(value)));
    }

    public void finishSetClause() {
        listStarted = false;
    }

    public void beginWhereClause() {
        sql.append(" WHERE ");
        whereStarted = false;
    }

    /** "column = value" conditions joined by AND; missing values give "?" placeholders. */
    public void addWhereQuestion(String[] keyColumns, String[] keys) {
        for (int i = 0; i < keyColumns.length; i++) {
            if (whereStarted) {
                sql.append(" AND ");
            }
            String value = keys == null || i >= keys.length || keys[i] == null ? "?" : literal(keys[i]);
            sql.append(keyColumns[i]).append(" = ").append(value);
            whereStarted = true;
        }
    }

    public void finishWhereClause() {
        whereStarted = false;
    }

    public String getSQL() {
        return sql.toString().trim();
    }

    public String toString() {
        return getSQL();
    }
}
