/*
 * Maps Java classes to column type names for the databases named by lowercase keys such as
 * "oracle" or "hsql", and rewrites query function calls into each database's SQL syntax. Type
 * mapping takes two steps: convertToJDBCType turns a Class into a java.sql.Types code through one
 * shared table, then convert picks the vendor table by key and looks that code up. All tables are
 * static and are filled once by the static initializer before any lookup. Function translation
 * goes through getFunctionString, which picks a per-database builder that joins the
 * already-rendered argument strings into one SQL fragment. getDBSpecificExpression separately
 * rewrites one input-parameter case for "cloudscape".
 */
package jeus.ejb.ejbserver.ejbsqlgenerator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.Remote;
import java.sql.Types;
import java.util.Hashtable;

import jeus.ejb.parser.Expression;

/**
 * SQL Type Table for JDBC-SQL Type Mapping
 */
public final class SQLTypeTable {

    /**
     * Keyed by Class object and valued by an Integer java.sql.Types code. Primitive types are
     * keyed by their TYPE class (int.class and so on), so Integer.class and Integer.TYPE each need
     * their own entry.
     */
    private static Hashtable jdbcTypeTable = new Hashtable();
    /**
     * Each vendor table maps an Integer Types code to a column type string. A code with no entry
     * makes convert throw, so a Java type added to jdbcTypeTable also needs an entry in every
     * vendor table that should accept it.
     */
    private static Hashtable oracleTypeTable = new Hashtable();
    private static Hashtable sybaseTypeTable = new Hashtable();
    private static Hashtable mssqlTypeTable = new Hashtable();
    private static Hashtable db2TypeTable = new Hashtable();
    private static Hashtable cloudscapeTypeTable = new Hashtable();
    private static Hashtable informixTypeTable = new Hashtable();
    private static Hashtable mysqlTypeTable = new Hashtable();
    private static Hashtable hsqlTypeTable = new Hashtable();
    private static Hashtable tandemTypeTable = new Hashtable();

    static {
	// Runs once when the class is loaded, so every table is filled before the first call to any
	// static method. No shown code writes to the tables after this block.
	makeJDBCTypeTable();
	makeOracleTypeTable();
	makeSybaseTypeTable();
	makeMSSQLTypeTable();
	makeDB2TypeTable();
	makeCloudscapeTypeTable();
	makeInformixTypeTable();
	makeMYSQLTypeTable();
	makeHSQLTypeTable();
	makeTandemTypeTable();
    }

    /**
     * Looks the class up in jdbcTypeTable first, so a listed class wins over the interface checks
     * below. For example, java.util.Date is Serializable yet yields TIMESTAMP, and String yields
     * VARCHAR. A null class throws NullPointerException from Hashtable.get.
     */
    public static int convertToJDBCType(Class cl) throws EJBSQLGeneratorException {
	Integer type = (Integer)jdbcTypeTable.get(cl);
	if (type != null) {
	    return type.intValue();
	}
	else if (Serializable.class.isAssignableFrom(cl) && !Remote.class.isAssignableFrom(cl)) {
	    return Types.JAVA_OBJECT; // Unable to make other Type
	}
	else if (Remote.class.isAssignableFrom(cl) && !Serializable.class.isAssignableFrom(cl)) {
	    return Types.JAVA_OBJECT; // Unable to make other Type
	}
	else if (cl.isInterface()) {
	    return Types.JAVA_OBJECT; // Unable to make other Type
	}
	else {
	    // unsupported Java type
	    throw new EJBSQLGeneratorException(3469, cl.toString());
	}
    }

    /**
     * Resolves the Types code first, so an unsupported class throws before the db key is checked.
     * Example: convert(Long.TYPE, "oracle") gives BIGINT and then "NUMERIC(22,0)". Likewise
     * convert(java.util.Date.class, "mssql") gives TIMESTAMP and then "DATETIME".
     */
    public static String convert(Class cl, String db) throws EJBSQLGeneratorException {
	int type = convertToJDBCType(cl);
	Hashtable typeTable;
	// Keys are matched case-sensitively with equals, so "Oracle" reaches the exception branch. A
	// null db throws NullPointerException here.
	if (db.equals("oracle")) {
	    typeTable = oracleTypeTable; 
	}
	else if (db.equals("sybase")) {
	    typeTable = sybaseTypeTable; 
	}
	else if (db.equals("mssql")) {
	    typeTable = mssqlTypeTable; 
	}
	else if (db.equals("db2")) {
	    typeTable = db2TypeTable; 
	}
	else if(db.equals("informix")) {
	    typeTable = informixTypeTable;
	}
	else if(db.equals("cloudscape")) {
	    typeTable = cloudscapeTypeTable;
	}
	else if(db.equals("mysql")) {
	    typeTable = mysqlTypeTable;
	}
	else if(db.equals("hsql")) {
	    typeTable = hsqlTypeTable;
	}
	else if(db.equals("tandem")) {
	    typeTable = tandemTypeTable;
	}
	else {
	    // unsupported DB vendor
	    throw new EJBSQLGeneratorException(3470, db);
	}
	// The code is boxed to Integer, whose equals compares values, so a new instance finds the
	// entries put by the make methods. A missing entry leads to the exception below, for example
	// byte[] (LONGVARBINARY) or any JAVA_OBJECT class under "tandem".
	String sqlType = (String)typeTable.get(new Integer(type));
	if (sqlType != null) {
	    return sqlType; 
	}
	else {
	    // no SQL type mapped for this JDBC type
	    throw new EJBSQLGeneratorException(3471, cl.toString());
	}
    }

    /**
     * Lists the only classes with a fixed code. Every other class goes through the Serializable,
     * Remote and interface checks in convertToJDBCType. The wrapper and primitive forms of each
     * type share one code.
     */
    private static void makeJDBCTypeTable() {
	jdbcTypeTable.put(String.class, new Integer(Types.VARCHAR));
	jdbcTypeTable.put(BigDecimal.class, new Integer(Types.NUMERIC)); 
	jdbcTypeTable.put(Boolean.class, new Integer(Types.BIT));
	jdbcTypeTable.put(Boolean.TYPE, new Integer(Types.BIT));
	jdbcTypeTable.put(Byte.class, new Integer(Types.TINYINT));
	jdbcTypeTable.put(Byte.TYPE, new Integer(Types.TINYINT));
	jdbcTypeTable.put(Character.class, new Integer(Types.CHAR));
	jdbcTypeTable.put(Character.TYPE, new Integer(Types.CHAR));
	jdbcTypeTable.put(Short.class, new Integer(Types.SMALLINT));
	jdbcTypeTable.put(Short.TYPE, new Integer(Types.SMALLINT));
	jdbcTypeTable.put(Integer.class, new Integer(Types.INTEGER));
	jdbcTypeTable.put(Integer.TYPE, new Integer(Types.INTEGER));
	jdbcTypeTable.put(Long.class, new Integer(Types.BIGINT));
	jdbcTypeTable.put(Long.TYPE, new Integer(Types.BIGINT));
	jdbcTypeTable.put(Float.class, new Integer(Types.REAL));
	jdbcTypeTable.put(Float.TYPE, new Integer(Types.REAL));
	jdbcTypeTable.put(Double.class, new Integer(Types.DOUBLE));
	jdbcTypeTable.put(Double.TYPE, new Integer(Types.DOUBLE));
	// Only byte[] is listed here; other array types fall back to JAVA_OBJECT.
	jdbcTypeTable.put(byte[].class, new Integer(Types.LONGVARBINARY));
	jdbcTypeTable.put(java.sql.Date.class, new Integer(Types.DATE));
	jdbcTypeTable.put(java.sql.Time.class, new Integer(Types.TIME));
	jdbcTypeTable.put(java.sql.Timestamp.class, new Integer(Types.TIMESTAMP));
	// java.util.Date shares TIMESTAMP with java.sql.Timestamp, so both get the same column type in
	// every vendor table.
	jdbcTypeTable.put(java.util.Date.class, new Integer(Types.TIMESTAMP));
    }

    /**
     * Several codes collapse to one name here. BIT, TINYINT and SMALLINT all give "SMALLINT", and
     * TIMESTAMP, DATE and TIME all give "DATE". LONGVARBINARY and JAVA_OBJECT share "LONG RAW".
     */
    private static void makeOracleTypeTable() {
	oracleTypeTable.put(new Integer(Types.BIT), "SMALLINT");
	oracleTypeTable.put(new Integer(Types.TINYINT), "SMALLINT");
	oracleTypeTable.put(new Integer(Types.BIGINT), "NUMERIC(22,0)");
	oracleTypeTable.put(new Integer(Types.LONGVARBINARY), "LONG RAW");
	oracleTypeTable.put(new Integer(Types.CHAR), "CHAR(4)");
	oracleTypeTable.put(new Integer(Types.NUMERIC), "NUMERIC(15,5)");
	oracleTypeTable.put(new Integer(Types.INTEGER), "INTEGER");
	oracleTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	oracleTypeTable.put(new Integer(Types.REAL), "REAL");
	oracleTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	oracleTypeTable.put(new Integer(Types.TIMESTAMP), "DATE");
	oracleTypeTable.put(new Integer(Types.DOUBLE), "DOUBLE PRECISION");
	oracleTypeTable.put(new Integer(Types.DATE), "DATE");
	oracleTypeTable.put(new Integer(Types.TIME), "DATE");
	oracleTypeTable.put(new Integer(Types.JAVA_OBJECT), "LONG RAW");
    }

    /**
     * Differs from the "mssql" table in one entry only: DOUBLE is "DOUBLE PRECISION" here and
     * "FLOAT" there.
     */
    private static void makeSybaseTypeTable() {
	sybaseTypeTable.put(new Integer(Types.BIT), "BIT");
	sybaseTypeTable.put(new Integer(Types.TINYINT), "TINYINT");
	sybaseTypeTable.put(new Integer(Types.BIGINT), "NUMERIC(22,0)");
	sybaseTypeTable.put(new Integer(Types.LONGVARBINARY), "IMAGE");
	sybaseTypeTable.put(new Integer(Types.CHAR), "CHAR(4)");
	sybaseTypeTable.put(new Integer(Types.NUMERIC), "NUMERIC(15,5)");
	sybaseTypeTable.put(new Integer(Types.INTEGER), "INT");
	sybaseTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	sybaseTypeTable.put(new Integer(Types.REAL), "REAL");
	sybaseTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	sybaseTypeTable.put(new Integer(Types.TIMESTAMP), "DATETIME");
	sybaseTypeTable.put(new Integer(Types.DOUBLE), "DOUBLE PRECISION");
	sybaseTypeTable.put(new Integer(Types.DATE), "DATETIME");
	sybaseTypeTable.put(new Integer(Types.TIME), "DATETIME");
	sybaseTypeTable.put(new Integer(Types.JAVA_OBJECT), "IMAGE");
    }

    /**
     * DATE, TIME and TIMESTAMP all map to "DATETIME", so the three Java date classes get the same
     * column type.
     */
    private static void makeMSSQLTypeTable() {
	mssqlTypeTable.put(new Integer(Types.BIT), "BIT");
	mssqlTypeTable.put(new Integer(Types.TINYINT), "TINYINT");
	mssqlTypeTable.put(new Integer(Types.BIGINT), "NUMERIC(22,0)");
	mssqlTypeTable.put(new Integer(Types.LONGVARBINARY), "IMAGE");
	mssqlTypeTable.put(new Integer(Types.CHAR), "CHAR(4)");
	mssqlTypeTable.put(new Integer(Types.NUMERIC), "NUMERIC(15,5)");
	mssqlTypeTable.put(new Integer(Types.INTEGER), "INT");
	mssqlTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	mssqlTypeTable.put(new Integer(Types.REAL), "REAL");
	mssqlTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	mssqlTypeTable.put(new Integer(Types.TIMESTAMP), "DATETIME");
	mssqlTypeTable.put(new Integer(Types.DOUBLE), "FLOAT");
	mssqlTypeTable.put(new Integer(Types.DATE), "DATETIME");
	mssqlTypeTable.put(new Integer(Types.TIME), "DATETIME");
	mssqlTypeTable.put(new Integer(Types.JAVA_OBJECT), "IMAGE");
    }

    /**
     * Unlike the "oracle" table, BIGINT keeps its own name and DATE, TIME and TIMESTAMP stay
     * distinct. JAVA_OBJECT maps to "LONG VARCHAR", while byte[] (LONGVARBINARY) maps to
     * "VARCHAR(255)".
     */
    private static void makeDB2TypeTable() {
	db2TypeTable.put(new Integer(Types.BIT), "SMALLINT");
	db2TypeTable.put(new Integer(Types.TINYINT), "SMALLINT");
	db2TypeTable.put(new Integer(Types.BIGINT), "BIGINT");
	db2TypeTable.put(new Integer(Types.LONGVARBINARY), "VARCHAR(255)");
	db2TypeTable.put(new Integer(Types.CHAR), "CHARACTER(4)");
	db2TypeTable.put(new Integer(Types.NUMERIC), "DECIMAL(15,5)");
	db2TypeTable.put(new Integer(Types.INTEGER), "INTEGER");
	db2TypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	db2TypeTable.put(new Integer(Types.REAL), "REAL");
	db2TypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	db2TypeTable.put(new Integer(Types.LONGVARCHAR), "LONG VARCHAR");
	db2TypeTable.put(new Integer(Types.TIMESTAMP), "TIMESTAMP");
	db2TypeTable.put(new Integer(Types.DOUBLE), "DOUBLE");
	db2TypeTable.put(new Integer(Types.DATE), "DATE");
	db2TypeTable.put(new Integer(Types.TIME), "TIME");
	db2TypeTable.put(new Integer(Types.JAVA_OBJECT), "LONG VARCHAR");
    }

    /**
     * BIT becomes "BOOLEAN", and LONGVARBINARY and JAVA_OBJECT share "LONG BIT VARYING".
     */
    private static void makeCloudscapeTypeTable() {
	cloudscapeTypeTable.put(new Integer(Types.BIT), "BOOLEAN");
	cloudscapeTypeTable.put(new Integer(Types.TINYINT), "TINYINT");
	cloudscapeTypeTable.put(new Integer(Types.BIGINT), "LONGINT");
	cloudscapeTypeTable.put(new Integer(Types.LONGVARBINARY), "LONG BIT VARYING");
	cloudscapeTypeTable.put(new Integer(Types.CHAR), "CHAR(4)");
	cloudscapeTypeTable.put(new Integer(Types.NUMERIC), "DECIMAL(15,5)");
	cloudscapeTypeTable.put(new Integer(Types.INTEGER), "INTEGER");
	cloudscapeTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	cloudscapeTypeTable.put(new Integer(Types.REAL), "REAL");
	cloudscapeTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	cloudscapeTypeTable.put(new Integer(Types.LONGVARCHAR), "LONG VARCHAR");
	cloudscapeTypeTable.put(new Integer(Types.TIMESTAMP), "TIMESTAMP");
	cloudscapeTypeTable.put(new Integer(Types.DOUBLE), "DOUBLE PRECISION");
	cloudscapeTypeTable.put(new Integer(Types.DATE), "DATE");
	cloudscapeTypeTable.put(new Integer(Types.TIME), "TIME");
	cloudscapeTypeTable.put(new Integer(Types.JAVA_OBJECT), "LONG BIT VARYING");
    }

    /**
     * TIMESTAMP and TIME use the DATETIME qualifiers "YEAR TO SECOND" and "HOUR TO SECOND".
     * JAVA_OBJECT gets "BYTE", while LONGVARBINARY gets "VARCHAR(255)".
     */
    private static void makeInformixTypeTable() {
	informixTypeTable.put(new Integer(Types.BIT), "VARCHAR");
	informixTypeTable.put(new Integer(Types.TINYINT), "SMALLINT");
	informixTypeTable.put(new Integer(Types.BIGINT), "SERIAL8");
	informixTypeTable.put(new Integer(Types.LONGVARBINARY), "VARCHAR(255)");
	informixTypeTable.put(new Integer(Types.CHAR), "CHAR");
	informixTypeTable.put(new Integer(Types.NUMERIC), "DECIMAL(15,5)");
	informixTypeTable.put(new Integer(Types.INTEGER), "INTEGER");
	informixTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	informixTypeTable.put(new Integer(Types.REAL), "REAL");
	informixTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	informixTypeTable.put(new Integer(Types.LONGVARCHAR), "VARCHAR(255)");
	informixTypeTable.put(new Integer(Types.TIMESTAMP), "DATETIME YEAR TO SECOND");
	informixTypeTable.put(new Integer(Types.DOUBLE), "DOUBLE PRECISION");
	informixTypeTable.put(new Integer(Types.DATE), "DATE");
	informixTypeTable.put(new Integer(Types.TIME), "DATETIME HOUR TO SECOND");
	informixTypeTable.put(new Integer(Types.JAVA_OBJECT), "BYTE");  
    }

    /**
     * Also lists FLOAT, DECIMAL and BOOLEAN codes. NUMERIC carries no precision here, unlike the
     * "oracle" table's "NUMERIC(15,5)".
     */
    private static void makeMYSQLTypeTable() {
	mysqlTypeTable.put(new Integer(Types.BIT), "BIT"); 
	mysqlTypeTable.put(new Integer(Types.TINYINT),"TINYINT");
	mysqlTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	mysqlTypeTable.put(new Integer(Types.INTEGER), "INTEGER");
	mysqlTypeTable.put(new Integer(Types.BIGINT), "BIGINT");
	mysqlTypeTable.put(new Integer(Types.FLOAT), "FLOAT");
	mysqlTypeTable.put(new Integer(Types.REAL), "REAL");
	mysqlTypeTable.put(new Integer(Types.DOUBLE), "DOUBLE");
	mysqlTypeTable.put(new Integer(Types.NUMERIC), "NUMERIC");
	mysqlTypeTable.put(new Integer(Types.DECIMAL), "DECIMAL");
	mysqlTypeTable.put(new Integer(Types.CHAR), "CHAR(4)");
	mysqlTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	mysqlTypeTable.put(new Integer(Types.LONGVARCHAR), "MEDIUMTEXT");
	mysqlTypeTable.put(new Integer(Types.DATE), "DATE");
	mysqlTypeTable.put(new Integer(Types.TIME), "TIME");
	mysqlTypeTable.put(new Integer(Types.TIMESTAMP), "TIMESTAMP(14)"); 
	mysqlTypeTable.put(new Integer(Types.LONGVARBINARY), "MEDIUMBLOB");
	mysqlTypeTable.put(new Integer(Types.JAVA_OBJECT), "MEDIUMBLOB"); 
	mysqlTypeTable.put(new Integer(Types.BOOLEAN), "BOOL");
    }

    /**
     * BOOLEAN and BIT both map to "BIT", and JAVA_OBJECT maps to "OBJECT".
     */
    private static void makeHSQLTypeTable() {
	hsqlTypeTable.put(new Integer(Types.BIT), "BIT");
	hsqlTypeTable.put(new Integer(Types.TINYINT),"TINYINT");
	hsqlTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	hsqlTypeTable.put(new Integer(Types.INTEGER), "INTEGER");
	hsqlTypeTable.put(new Integer(Types.BIGINT), "BIGINT");
	hsqlTypeTable.put(new Integer(Types.FLOAT), "FLOAT");
	hsqlTypeTable.put(new Integer(Types.REAL), "REAL");
	hsqlTypeTable.put(new Integer(Types.DOUBLE), "DOUBLE");
	hsqlTypeTable.put(new Integer(Types.NUMERIC), "NUMERIC");
	hsqlTypeTable.put(new Integer(Types.DECIMAL), "DECIMAL");
	hsqlTypeTable.put(new Integer(Types.CHAR), "CHAR(4)");
	hsqlTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	hsqlTypeTable.put(new Integer(Types.LONGVARCHAR), "LONGVARCHAR");
	hsqlTypeTable.put(new Integer(Types.DATE), "DATE");
	hsqlTypeTable.put(new Integer(Types.TIME), "TIME");
	hsqlTypeTable.put(new Integer(Types.TIMESTAMP), "TIMESTAMP");
	hsqlTypeTable.put(new Integer(Types.LONGVARBINARY), "LONGVARBINARY");
	hsqlTypeTable.put(new Integer(Types.JAVA_OBJECT), "OBJECT");
	hsqlTypeTable.put(new Integer(Types.BOOLEAN), "BIT");
    }

    /**
     * Has no LONGVARBINARY, LONGVARCHAR or JAVA_OBJECT entry. With the "tandem" key, convert
     * therefore throws for byte[] and for every class that falls back to JAVA_OBJECT.
     */
    private static void makeTandemTypeTable() {
	tandemTypeTable.put(new Integer(Types.BIT), "SMALLINT");
	tandemTypeTable.put(new Integer(Types.TINYINT),"SMALLINT");
	tandemTypeTable.put(new Integer(Types.SMALLINT), "SMALLINT");
	tandemTypeTable.put(new Integer(Types.INTEGER), "INTEGER");
	tandemTypeTable.put(new Integer(Types.BIGINT), "BIGINT");
	tandemTypeTable.put(new Integer(Types.FLOAT), "FLOAT");
	tandemTypeTable.put(new Integer(Types.REAL), "REAL");
	tandemTypeTable.put(new Integer(Types.DOUBLE), "DOUBLE");
	tandemTypeTable.put(new Integer(Types.NUMERIC), "NUMERIC");
	tandemTypeTable.put(new Integer(Types.DECIMAL), "DECIMAL");
	tandemTypeTable.put(new Integer(Types.CHAR), "CHAR(4)");
	tandemTypeTable.put(new Integer(Types.VARCHAR), "VARCHAR(255)");
	tandemTypeTable.put(new Integer(Types.DATE), "DATE");
	tandemTypeTable.put(new Integer(Types.TIME), "TIME");
	tandemTypeTable.put(new Integer(Types.TIMESTAMP), "TIMESTAMP");
    }

    /**
     * Builds the call by joining argList entries as given. argList must hold as many entries as
     * the chosen form reads, or ArrayIndexOutOfBoundsException is thrown. Any name not matched
     * above, not only "SOME", falls into the last branch, so an unknown name still yields
     * "SOME(...)".
     */
    private static String getOracleFunction
	(String funcName, String[] argList) {
	String funcString;

	if (funcName.equals("CONCAT")) {
	    funcString = "CONCAT(" + argList[0] + "," + argList[1] + ")";
	}
	else if (funcName.equals("SUBSTRING")) {
	    // SUBSTRING always reads three arguments, so a two-entry argList fails here.
	    funcString = "SUBSTR(" + argList[0] + "," + 
		argList[1] + "," + argList[2] + ")";
	}
	else if (funcName.equals("LENGTH")) {
	    funcString = "LENGTH(" + argList[0] + ")";
	}
	else if (funcName.equals("LOCATE")) {
	    // LOCATE accepts two or three arguments, and a third is passed through as an extra INSTR
	    // argument. For example, ("x","y","2") gives "INSTR(x,y,2)".
	    funcString = "INSTR(" + argList[0] + "," + argList[1];
	    if(argList.length == 2) {
		funcString += ")";
	    }
	    else  {
		funcString += "," + argList[2] + ")";
	    }
	}
	else if (funcName.equals("ABS")) {
	    funcString = "ABS(" + argList[0] + ")";
	}
	else if (funcName.equals("SQRT")) {
	    funcString = "SQRT(" + argList[0] + ")";
	}
	else if (funcName.equals("MOD")) {
	    funcString = "MOD(" + argList[0] + "," + argList[1] + ")";
	}
	else if (funcName.equals("ALL")) {
	    funcString = "ALL(" + argList[0] + ")";
	}
	else if (funcName.equals("ANY")) {
	    funcString = "ANY(" + argList[0] + ")";
	}
	else {
	    // funcName.equals("SOME")
	    funcString = "SOME(" + argList[0] + ")";
	}
	
	return funcString;

    }

    /**
     * Shares the fall-through rule of the "oracle" builder, so an unmatched name becomes
     * "SOME(...)". CONCAT is rendered with the + operator in parentheses, for example "(a + b)".
     */
    private static String getSybaseFunction(String funcName, String[] argList) {
	
	String funcString;

	if (funcName.equals("CONCAT")) {
	    funcString = "(" + argList[0] + " + " + argList[1] + ")";
	}
	else if (funcName.equals("SUBSTRING")) {
	    funcString = "SUBSTR(" + argList[0] 
		+ "," + argList[1] 
		    + "," + argList[2] + ")";
	}
	else if (funcName.equals("LENGTH")) {
	    // LENGTH maps to DATALENGTH here, while the "mssql" builder uses LEN.
	    funcString = "DATALENGTH(" + argList[0] + ")";
	}
	else if (funcName.equals("LOCATE")) {
	    if(argList.length == 2) {
		funcString = "CHARINDEX(" + argList[0] + "," + argList[1] + ")";
	    }
	    else  {
		// Three-argument LOCATE is built from CHARINDEX over a tail of argList[0]. For arguments
		// a, b, c it yields "c - 1 + CHARINDEX(SUBSTRING(a, c, LENGTH(a) - c + 1), b)". The tail
		// starts at position c and runs LENGTH(a) - c + 1 characters, to the end of a, and c - 1
		// is added to the CHARINDEX result.
		funcString = argList[2] +" - 1 + " + "CHARINDEX(SUBSTRING("+argList[0]+", "+argList[2]+", LENGTH("+argList[0]+") - "+argList[2]+" + 1), "+argList[1]+")";
	    }
	}
	else if (funcName.equals("ABS")) {
	    funcString = "ABS(" + argList[0] + ")";
	}
	else if (funcName.equals("SQRT")) {
	    funcString = "SQRT(" + argList[0] + ")";
	}
	else if (funcName.equals("MOD")) {
	    // MOD becomes the bare % operator with no surrounding parentheses, for example "a % b".
	    funcString = argList[0] + " % " + argList[1];
	}
	else if (funcName.equals("ALL")) {
	    funcString = "ALL(" + argList[0] + ")";
	}
	else if (funcName.equals("ANY")) {
	    funcString = "ANY(" + argList[0] + ")";
	}
	else {
	    // funcName.equals("SOME")
	    funcString = "SOME(" + argList[0] + ")";
	}
	
	return funcString;

    }

    /**
     * Produces the same strings as the "sybase" builder except for LENGTH, which becomes LEN.
     * Unmatched names still fall through to "SOME(...)".
     */
    private static String getMSSQLFunction(String funcName, String[] argList) {
	
	String funcString;
	
	if (funcName.equals("CONCAT")) {
	    funcString = "(" + argList[0] + " + " + argList[1] + ")";
	}
	else if (funcName.equals("SUBSTRING")) {
	    funcString = "SUBSTR(" + argList[0] + "," + 
		argList[1] + "," + argList[2] + ")";
	}
	else if (funcName.equals("LENGTH")) {
	    funcString = "LEN(" + argList[0] + ")";
	}
	else if (funcName.equals("LOCATE")) {
	    if(argList.length == 2) {
		funcString = "CHARINDEX(" + argList[0] + "," + argList[1] + ")";
	    }
	    else  {
		// Built exactly as in the "sybase" builder, so the two branches must be kept in step when
		// either one changes.
		funcString = argList[2] +" - 1 + " + "CHARINDEX(SUBSTRING("+argList[0]+", "+argList[2]+", LENGTH("+argList[0]+") - "+argList[2]+" + 1), "+argList[1]+")";
	    }
	}
	else if (funcName.equals("ABS")) {
	    funcString = "ABS(" + argList[0] + ")";
	}
	else if (funcName.equals("SQRT")) {
	    funcString = "SQRT(" + argList[0] + ")";
	}
	else if (funcName.equals("MOD")) {
	    funcString = argList[0] + " % " + argList[1];
	}
	else if (funcName.equals("ALL")) {
	    funcString = "ALL(" + argList[0] + ")";
	}
	else if (funcName.equals("ANY")) {
	    funcString = "ANY(" + argList[0] + ")";
	}
	else {
	    // funcName.equals("SOME")
	    funcString = "SOME(" + argList[0] + ")";
	}
	
	return funcString;
    }

    /**
     * Produces the same string as the "oracle" builder for every name, including the "SOME(...)"
     * fall-through for unmatched names.
     */
    private static String getDB2Function(String funcName, String[] argList) {
	
	String funcString;
	
	if (funcName.equals("CONCAT")) {
	    funcString = "CONCAT(" + argList[0] + "," + argList[1] + ")";
	}
	else if (funcName.equals("SUBSTRING")) {
	    funcString = "SUBSTR(" + argList[0] + "," + 
		argList[1] + "," + argList[2] + ")";
	}
	else if (funcName.equals("LENGTH")) {
	    funcString = "LENGTH(" + argList[0] + ")";
	}
	else if (funcName.equals("LOCATE")) {  // include offset
	    funcString = "INSTR(" + argList[0] + "," + argList[1];
	    if(argList.length == 2) {
		funcString += ")";
	    }
	    else  {
		funcString += "," + argList[2] + ")";
	    }
	}
	else if (funcName.equals("ABS")) {
	    funcString = "ABS(" + argList[0] + ")";
	}
	else if (funcName.equals("SQRT")) {
	    funcString = "SQRT(" + argList[0] + ")";
	}
	else if (funcName.equals("MOD")) {
	    funcString = "MOD(" + argList[0] + "," + argList[1] + ")";
	}
	else if (funcName.equals("ALL")) {
	    funcString = "ALL(" + argList[0] + ")";
	}
	else if (funcName.equals("ANY")) {
	    funcString = "ANY(" + argList[0] + ")";
	}
	else {
	    // funcName.equals("SOME")
	    funcString = "SOME(" + argList[0] + ")";
	}
	
	return funcString;
    }

    /**
     * Uses ANSI-style forms: || for CONCAT, CHAR_LENGTH for LENGTH, ABSOLUTE for ABS, and LOCATE
     * with an optional third argument. Unmatched names become "SOME(...)".
     */
    private static String getCloudscapeFunction
	(String funcName, String[] argList) {
	
	String funcString;
	
	if (funcName.equals("CONCAT")) {
	    funcString = "(" + argList[0] + "||" + argList[1] + ")";
	}
	else if (funcName.equals("SUBSTRING")) {
	    funcString = "SUBSTRING(" + argList[0] + "," + 
		argList[1] + "," + argList[2] + ")";
	}
	else if (funcName.equals("LENGTH")) {
	    funcString = "CHAR_LENGTH(" + argList[0] + ")";
	}
	else if (funcName.equals("LOCATE")) { // include offset
	    funcString = "LOCATE(" + argList[0] + "," + argList[1];
	    if(argList.length == 2) {
		funcString += ")";
	    }
	    else  {
		funcString += "," + argList[2] + ")";
	    }
	}
	else if (funcName.equals("ABS")) {
	    funcString = "ABSOLUTE(" + argList[0] + ")";
	}
	else if (funcName.equals("SQRT")) {
	    funcString = "SQRT(" + argList[0] + ")";
	}
	else if (funcName.equals("MOD")) {
	    // MOD is expanded arithmetically. For a = 7 and b = 3 it yields "(7 - (7 / 3) * 3) ",
	    // which is 1 when the division truncates to an integer. argList[0] appears twice in the
	    // output, and the string ends with a space.
	    funcString = "(" + argList[0] + " - (" + argList[0] + " / " + 
		argList[1] + ") * " + argList[1] + ") ";
	}
	else if (funcName.equals("ALL")) {
	    funcString = "ALL(" + argList[0] + ")";
	}
	else if (funcName.equals("ANY")) {
	    funcString = "ANY(" + argList[0] + ")";
	}
	else {
	    // funcName.equals("SOME")
	    funcString = "SOME(" + argList[0] + ")";
	}
	
	return funcString;
    }

    /**
     * LOCATE is rejected with an exception instead of being translated. Other unmatched names fall
     * through to "SOME(...)", as in the "oracle" builder.
     */
    private static String getInformixFunction(String funcName, String[] argList) throws EJBSQLGeneratorException {
	
	String funcString;
	if (funcName.equals("CONCAT")) {
	    funcString = "CONCAT(" + argList[0] + "," + argList[1] + ")";
	}
	else if (funcName.equals("SUBSTRING")) {
	    // SUBSTRING uses the FROM ... FOR form. For example, ("s","2","3") gives "SUBSTRING(s FROM
	    // 2 FOR 3)".
	    funcString = "SUBSTRING(" + argList[0] + " FROM " +
		argList[1] + " FOR " + argList[2] + ")";
	}
	else if (funcName.equals("LENGTH")) {
	    funcString = "LENGTH(" + argList[0] + ")";
	}
	else if (funcName.equals("LOCATE")) {
	    // LOCATE has no Informix translation
	    throw new EJBSQLGeneratorException(3707);
	}
	else if (funcName.equals("ABS")) {
	    funcString = "ABS(" + argList[0] + ")";
	}
	else if (funcName.equals("SQRT")) {
	    funcString = "SQRT(" + argList[0] + ")";
	}
	else if (funcName.equals("MOD")) {
	    funcString = "MOD(" + argList[0] + "," + argList[1] + ")";
	}
	else if (funcName.equals("ALL")) {
	    funcString = "ALL(" + argList[0] + ")";
	}
	else if (funcName.equals("ANY")) {
	    funcString = "ANY(" + argList[0] + ")";
	}
	else {
	    // funcName.equals("SOME")
	    funcString = "SOME(" + argList[0] + ")";
	}
	
	return funcString;
    }

    /**
     * Handles only CONCAT, SUBSTRING, LENGTH, LOCATE, ABS, SQRT and MOD. Any other name, including
     * ALL, ANY and SOME, throws with a message naming the function, unlike the "SOME(...)"
     * fall-through of the builders above.
     */
    private static String getMYSQLFunction(String funcName, String[] argList) throws EJBSQLGeneratorException {
	
	String funcString;
	if(funcName.equals("CONCAT")) {
	    funcString =  "CONCAT(" + argList[0] + "," + argList[1] + ")";
	}
	else if(funcName.equals("SUBSTRING")) {
	    funcString =  "SUBSTRING(" + argList[0] + "," + argList[1] + "," +
			  argList[2] + ")";
	}
	else if(funcName.equals("LENGTH")) {
	    funcString =  "LENGTH(" + argList[0] + ")"; 
	}
	else if(funcName.equals("LOCATE")) {
	    // LOCATE keeps argument order and appends an optional third argument, as in the
	    // "cloudscape" builder.
	    funcString =  "LOCATE(" + argList[0] + "," + argList[1];
	    if(argList.length == 2) {
		funcString += ")";
	    }
	    else  {
		funcString += "," + argList[2] + ")";
	    }
	}  
	else if(funcName.equals("ABS")) {
	    funcString =  "ABS(" + argList[0] + ")";
	}
	else if(funcName.equals("SQRT")) {
	    funcString =  "SQRT(" + argList[0] + ")";
	}
	else if(funcName.equals("MOD")) {
	    funcString =  "MOD(" + argList[0] + "," + argList[1] + ")";
	}
	else {
	    throw new EJBSQLGeneratorException("[SQLTypeTable] MYSQL doesn't support '"+
					      funcName+"' function");
	}
	
	return funcString;
    }

    /**
     * Accepts the same names as the "mysql" builder and throws for any other. It differs only in
     * letting SUBSTRING take two arguments.
     */
    private static String getHSQLFunction(String funcName, String[] argList) throws EJBSQLGeneratorException {
	
	String funcString;
	if(funcName.equals("CONCAT")) {
	    funcString =  "CONCAT(" + argList[0] + "," + argList[1] + ")";
	}
	else if(funcName.equals("SUBSTRING")) {
	    // With two arguments the call closes after argList[1], so ("s","2") gives
	    // "SUBSTRING(s,2)"; a third argument is appended after a comma.
	    funcString =  "SUBSTRING(" + argList[0] + "," + argList[1];
	    if(argList.length == 2) {
		funcString += ")";
	    }
	    else  {
		funcString += "," + argList[2] + ")";
	    }
	}
	else if(funcName.equals("LENGTH")) {
	    funcString =  "LENGTH(" + argList[0] + ")"; 
	}
	else if(funcName.equals("LOCATE")) {
	    funcString =  "LOCATE(" + argList[0] + "," + argList[1];
	    if(argList.length == 2) {
		funcString += ")";
	    }
	    else  {
		funcString += "," + argList[2] + ")";
	    }
	}  
	else if(funcName.equals("ABS")) {
	    funcString =  "ABS(" + argList[0] + ")";
	}
	else if(funcName.equals("SQRT")) {
	    funcString =  "SQRT(" + argList[0] + ")";
	}
	else if(funcName.equals("MOD")) {
	    funcString =  "MOD(" + argList[0] + "," + argList[1] + ")";
	}
	else {
	    throw new EJBSQLGeneratorException("[SQLTypeTable] HSQL doesn't support '"+
					      funcName+"' function");
	}
	
	return funcString;
    }


    /**
     * Supports only SUBSTRING, LENGTH, LOCATE, ALL, ANY and SOME, so CONCAT, ABS, SQRT and MOD
     * throw. Being public, unlike the other builders, it can also be called without going through
     * getFunctionString.
     */
    public static String getTandemFunction
	(String funcName, String[] argList) throws EJBSQLGeneratorException {
	String funcString;
	if(funcName.equals("SUBSTRING")) {
	    funcString =  "SUBSTRING(" + argList[0] + " FROM " + argList[1] +
		" FOR " + argList[2] + ")";
	}
	else if(funcName.equals("LENGTH")) {
	    funcString =  "CHAR_LENGTH(" + argList[0] + ")"; 
	}
	else if(funcName.equals("LOCATE")) {
	    // LOCATE uses the POSITION(x IN y) form, and a third argument is appended after a comma
	    // inside the parentheses. For example, ("a","b","3") gives "POSITION(a IN b,3)".
	    funcString =  "POSITION(" + argList[0] + " IN " + argList[1] ;
	    if(argList.length == 2) {
		funcString += ")";
	    }
	    else  {
		funcString += "," + argList[2] + ")";
	    }
	}
	else if(funcName.equals("ALL")) {
	    funcString =  "ALL(" + argList[0] + ")";
	}
	else if(funcName.equals("ANY")) {
	    funcString =  "ANY(" + argList[0] + ")";
	}
	else if(funcName.equals("SOME")) {
	    funcString =  "SOME(" + argList[0] + ")";
	}
	else {
	    throw new EJBSQLGeneratorException("[SQLTypeTable] TANDEM doesn't support '"+
					      funcName+"' function");
	}
	
	return funcString;
    }

    /**
     * Returns the SQL for one function argument. The usual generateSQL output is replaced only for
     * "cloudscape" with ABS and an expression whose attrib equals Expression.Input. expr must be
     * non-null on every path, since both branches read from it.
     */
    public static String getDBSpecificExpression(String db,
    						 String funcName,
    						 Expression expr)
    throws EJBSQLGeneratorException {
        if ((db.equals("cloudscape")) && (funcName.equals("ABS")) &&
    	 expr.attrib == Expression.Input) {
    	// The parameter marker gets an explicit type: "CAST(? AS INTEGER)" when expr.isDEC is
    	// true, and "CAST(? AS DOUBLE PRECISION)" otherwise.
    	String newExpr = "CAST(? AS "	+ 	(expr.isDEC ? "INTEGER" : "DOUBLE PRECISION") + ")";

    	return newExpr;
        }
        else
    	return expr.generateSQL();
    }

    /**
     * Dispatches on the same lowercase keys as convert with the same case-sensitive equals, and an
     * unknown key throws. The chosen builder decides what happens to an unknown function name:
     * "mysql", "hsql" and "tandem" throw, while the others fall through to "SOME(...)".
     */
    public static  String getFunctionString
	(String db, String funcName, String[] argList) 
	throws EJBSQLGeneratorException {
	
	if (db.equals("oracle")) {
	    return getOracleFunction(funcName, argList);
	}
	else if (db.equals("sybase")) {
	    return getSybaseFunction(funcName, argList);
	}
	else if (db.equals("mssql")) {
	    return getMSSQLFunction(funcName, argList);
	}
	else if (db.equals("db2")) {
	    return getDB2Function(funcName, argList);
	}
	else if (db.equals("cloudscape")) {
	    return getCloudscapeFunction(funcName, argList);
	}
	else if(db.equals("informix")) {
	    return getInformixFunction(funcName, argList);
	}
	else if(db.equals("mysql")) {
	    return getMYSQLFunction(funcName, argList);
	}
	else if(db.equals("hsql")) {
	    return getHSQLFunction(funcName, argList);
	}
	else if(db.equals("tandem")) {
	    return getTandemFunction(funcName, argList);
	}
	else {
	    // unsupported DB vendor
	    throw new EJBSQLGeneratorException(3644, db);
	}
    }
}
