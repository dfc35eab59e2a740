/*
 * Wraps a driver's DatabaseMetaData so that getConnection returns the connection handle given at
 * construction, while every other call goes to the driver object with arguments, results and
 * exceptions unchanged. Both references are fixed at construction and nothing else is stored.
 * Answers therefore always come from the driver at call time, and result sets from catalog queries
 * are the driver's own rather than wrapped ones.
 */
package jeus.jdbc.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Database metadata whose getConnection gives the connection handle it was taken from; every other
 * call goes to the driver's metadata.
 */
public class MetadataWrapper implements DatabaseMetaData {
	/**
	 * The handle that getConnection returns. It is kept separately so that callers going from
	 * metadata back to a connection reach this handle, not whatever the driver would report.
	 */
	private final Connection connection;
	/**
	 * The driver metadata that answers every other call. It is final, so it cannot change after
	 * construction.
	 */
	private final DatabaseMetaData helper;

	/**
	 * Neither argument is checked. A null helper fails with a NullPointerException at the first
	 * forwarded call, and a null connection is returned as it is by getConnection.
	 */
	public MetadataWrapper(Connection connection, DatabaseMetaData helper) {
		this.connection = connection;
		this.helper = helper;
	}

	/**
	 * Returns the stored handle without asking the driver and without checking whether the handle
	 * is still open, so it keeps returning the handle even after the handle is closed.
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * Capability flags are read from the driver on each call. Nothing is cached here, so each call
	 * costs whatever the driver's call costs.
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		return helper.allProceduresAreCallable();
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return helper.allTablesAreSelectable();
	}

	/**
	 * Under JDBC the driver returns null here when it cannot produce a URL; that null is passed
	 * on.
	 */
	public String getURL() throws SQLException {
		return helper.getURL();
	}

	public String getUserName() throws SQLException {
		return helper.getUserName();
	}

	public boolean isReadOnly() throws SQLException {
		return helper.isReadOnly();
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return helper.nullsAreSortedHigh();
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return helper.nullsAreSortedLow();
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return helper.nullsAreSortedAtStart();
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return helper.nullsAreSortedAtEnd();
	}

	public String getDatabaseProductName() throws SQLException {
		return helper.getDatabaseProductName();
	}

	public String getDatabaseProductVersion() throws SQLException {
		return helper.getDatabaseProductVersion();
	}

	public String getDriverName() throws SQLException {
		return helper.getDriverName();
	}

	public String getDriverVersion() throws SQLException {
		return helper.getDriverVersion();
	}

	/**
	 * Unlike most methods here, the two driver-version getters declare no SQLException, matching
	 * the interface. Any failure inside the driver would therefore reach the caller unchecked.
	 */
	public int getDriverMajorVersion() {
		return helper.getDriverMajorVersion();
	}

	public int getDriverMinorVersion() {
		return helper.getDriverMinorVersion();
	}

	public boolean usesLocalFiles() throws SQLException {
		return helper.usesLocalFiles();
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return helper.usesLocalFilePerTable();
	}

	/**
	 * The identifier case flags describe how the driver's database stores unquoted and quoted
	 * names. Use them to pick the case of names passed to the catalog queries below.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return helper.supportsMixedCaseIdentifiers();
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return helper.storesUpperCaseIdentifiers();
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return helper.storesLowerCaseIdentifiers();
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return helper.storesMixedCaseIdentifiers();
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return helper.supportsMixedCaseQuotedIdentifiers();
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return helper.storesUpperCaseQuotedIdentifiers();
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return helper.storesLowerCaseQuotedIdentifiers();
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return helper.storesMixedCaseQuotedIdentifiers();
	}

	/**
	 * Returns the driver's quote string, which JDBC makes a space when quoting is unsupported. Use
	 * it when building SQL with identifiers that need quoting.
	 */
	public String getIdentifierQuoteString() throws SQLException {
		return helper.getIdentifierQuoteString();
	}

	/**
	 * Keyword and function lists come back as comma-separated strings, exactly as the driver
	 * builds them.
	 */
	public String getSQLKeywords() throws SQLException {
		return helper.getSQLKeywords();
	}

	public String getNumericFunctions() throws SQLException {
		return helper.getNumericFunctions();
	}

	public String getStringFunctions() throws SQLException {
		return helper.getStringFunctions();
	}

	public String getSystemFunctions() throws SQLException {
		return helper.getSystemFunctions();
	}

	public String getTimeDateFunctions() throws SQLException {
		return helper.getTimeDateFunctions();
	}

	/**
	 * The escape string lets '_' and '%' be matched literally in the pattern arguments of
	 * getTables, getColumns and the other catalog queries below.
	 */
	public String getSearchStringEscape() throws SQLException {
		return helper.getSearchStringEscape();
	}

	public String getExtraNameCharacters() throws SQLException {
		return helper.getExtraNameCharacters();
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return helper.supportsAlterTableWithAddColumn();
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return helper.supportsAlterTableWithDropColumn();
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return helper.supportsColumnAliasing();
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return helper.nullPlusNonNullIsNull();
	}

	public boolean supportsConvert() throws SQLException {
		return helper.supportsConvert();
	}

	/**
	 * The arguments are java.sql.Types codes for the source and target types; the pair is
	 * forwarded without range checks.
	 */
	public boolean supportsConvert(int arg0, int arg1) throws SQLException {
		return helper.supportsConvert(arg0, arg1);
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return helper.supportsTableCorrelationNames();
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return helper.supportsDifferentTableCorrelationNames();
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return helper.supportsExpressionsInOrderBy();
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return helper.supportsOrderByUnrelated();
	}

	public boolean supportsGroupBy() throws SQLException {
		return helper.supportsGroupBy();
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return helper.supportsGroupByUnrelated();
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return helper.supportsGroupByBeyondSelect();
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return helper.supportsLikeEscapeClause();
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return helper.supportsMultipleResultSets();
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return helper.supportsMultipleTransactions();
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return helper.supportsNonNullableColumns();
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return helper.supportsMinimumSQLGrammar();
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return helper.supportsCoreSQLGrammar();
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return helper.supportsExtendedSQLGrammar();
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return helper.supportsANSI92EntryLevelSQL();
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return helper.supportsANSI92IntermediateSQL();
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return helper.supportsANSI92FullSQL();
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return helper.supportsIntegrityEnhancementFacility();
	}

	public boolean supportsOuterJoins() throws SQLException {
		return helper.supportsOuterJoins();
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return helper.supportsFullOuterJoins();
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return helper.supportsLimitedOuterJoins();
	}

	/**
	 * The schema, procedure and catalog terms are the driver's preferred vendor words, useful for
	 * messages. They do not change how patterns are matched.
	 */
	public String getSchemaTerm() throws SQLException {
		return helper.getSchemaTerm();
	}

	public String getProcedureTerm() throws SQLException {
		return helper.getProcedureTerm();
	}

	public String getCatalogTerm() throws SQLException {
		return helper.getCatalogTerm();
	}

	public boolean isCatalogAtStart() throws SQLException {
		return helper.isCatalogAtStart();
	}

	/**
	 * Together with isCatalogAtStart above, this tells where and with what separator a catalog
	 * name goes in a qualified table name.
	 */
	public String getCatalogSeparator() throws SQLException {
		return helper.getCatalogSeparator();
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return helper.supportsSchemasInDataManipulation();
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return helper.supportsSchemasInProcedureCalls();
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return helper.supportsSchemasInTableDefinitions();
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return helper.supportsSchemasInIndexDefinitions();
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return helper.supportsSchemasInPrivilegeDefinitions();
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return helper.supportsCatalogsInDataManipulation();
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return helper.supportsCatalogsInProcedureCalls();
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return helper.supportsCatalogsInTableDefinitions();
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return helper.supportsCatalogsInIndexDefinitions();
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return helper.supportsCatalogsInPrivilegeDefinitions();
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return helper.supportsPositionedDelete();
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return helper.supportsPositionedUpdate();
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return helper.supportsSelectForUpdate();
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return helper.supportsStoredProcedures();
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return helper.supportsSubqueriesInComparisons();
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return helper.supportsSubqueriesInExists();
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return helper.supportsSubqueriesInIns();
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return helper.supportsSubqueriesInQuantifieds();
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return helper.supportsCorrelatedSubqueries();
	}

	public boolean supportsUnion() throws SQLException {
		return helper.supportsUnion();
	}

	public boolean supportsUnionAll() throws SQLException {
		return helper.supportsUnionAll();
	}

	/**
	 * These four flags tell whether cursors and statements stay open across commit or rollback on
	 * the driver's connection, and so on the handle as well.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return helper.supportsOpenCursorsAcrossCommit();
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return helper.supportsOpenCursorsAcrossRollback();
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return helper.supportsOpenStatementsAcrossCommit();
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return helper.supportsOpenStatementsAcrossRollback();
	}

	/**
	 * Limit getters return the driver's value, and JDBC uses 0 to mean no limit or unknown.
	 * Callers must not read 0 as an actual cap.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		return helper.getMaxBinaryLiteralLength();
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return helper.getMaxCharLiteralLength();
	}

	public int getMaxColumnNameLength() throws SQLException {
		return helper.getMaxColumnNameLength();
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return helper.getMaxColumnsInGroupBy();
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return helper.getMaxColumnsInIndex();
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return helper.getMaxColumnsInOrderBy();
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return helper.getMaxColumnsInSelect();
	}

	public int getMaxColumnsInTable() throws SQLException {
		return helper.getMaxColumnsInTable();
	}

	public int getMaxConnections() throws SQLException {
		return helper.getMaxConnections();
	}

	public int getMaxCursorNameLength() throws SQLException {
		return helper.getMaxCursorNameLength();
	}

	public int getMaxIndexLength() throws SQLException {
		return helper.getMaxIndexLength();
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return helper.getMaxSchemaNameLength();
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return helper.getMaxProcedureNameLength();
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return helper.getMaxCatalogNameLength();
	}

	public int getMaxRowSize() throws SQLException {
		return helper.getMaxRowSize();
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return helper.doesMaxRowSizeIncludeBlobs();
	}

	public int getMaxStatementLength() throws SQLException {
		return helper.getMaxStatementLength();
	}

	public int getMaxStatements() throws SQLException {
		return helper.getMaxStatements();
	}

	public int getMaxTableNameLength() throws SQLException {
		return helper.getMaxTableNameLength();
	}

	public int getMaxTablesInSelect() throws SQLException {
		return helper.getMaxTablesInSelect();
	}

	public int getMaxUserNameLength() throws SQLException {
		return helper.getMaxUserNameLength();
	}

	/**
	 * Returns one of the Connection TRANSACTION_ constants. supportsTransactionIsolationLevel
	 * below takes the same constants.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		return helper.getDefaultTransactionIsolation();
	}

	public boolean supportsTransactions() throws SQLException {
		return helper.supportsTransactions();
	}

	public boolean supportsTransactionIsolationLevel(int arg0) throws SQLException {
		return helper.supportsTransactionIsolationLevel(arg0);
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return helper.supportsDataDefinitionAndDataManipulationTransactions();
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return helper.supportsDataManipulationTransactionsOnly();
	}

	/**
	 * These two flags tell what happens when DDL runs inside a transaction, committing it or being
	 * ignored. Both are the driver's answers.
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return helper.dataDefinitionCausesTransactionCommit();
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return helper.dataDefinitionIgnoredInTransactions();
	}

	/**
	 * Catalog queries take a catalog, a schema and LIKE-style name patterns. Under JDBC a null
	 * catalog or schema drops that filter, and an empty string matches objects without one. The
	 * returned result set is the driver's, and the caller should close it.
	 */
	public java.sql.ResultSet getProcedures(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getProcedures(arg0, arg1, arg2);
	}

	public java.sql.ResultSet getProcedureColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
		return helper.getProcedureColumns(arg0, arg1, arg2, arg3);
	}

	/**
	 * The last argument lists table types, such as those returned by getTableTypes; null means all
	 * types.
	 */
	public java.sql.ResultSet getTables(String arg0, String arg1, String arg2, String[] arg3) throws SQLException {
		return helper.getTables(arg0, arg1, arg2, arg3);
	}

	public java.sql.ResultSet getSchemas() throws SQLException {
		return helper.getSchemas();
	}

	public java.sql.ResultSet getCatalogs() throws SQLException {
		return helper.getCatalogs();
	}

	public java.sql.ResultSet getTableTypes() throws SQLException {
		return helper.getTableTypes();
	}

	public java.sql.ResultSet getColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
		return helper.getColumns(arg0, arg1, arg2, arg3);
	}

	public java.sql.ResultSet getColumnPrivileges(String arg0, String arg1, String arg2, String arg3) throws SQLException {
		return helper.getColumnPrivileges(arg0, arg1, arg2, arg3);
	}

	public java.sql.ResultSet getTablePrivileges(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getTablePrivileges(arg0, arg1, arg2);
	}

	/**
	 * The arguments after the table name are the scope, a DatabaseMetaData bestRow constant, and
	 * whether nullable columns may be included.
	 */
	public java.sql.ResultSet getBestRowIdentifier(String arg0, String arg1, String arg2, int arg3, boolean arg4) throws SQLException {
		return helper.getBestRowIdentifier(arg0, arg1, arg2, arg3, arg4);
	}

	public java.sql.ResultSet getVersionColumns(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getVersionColumns(arg0, arg1, arg2);
	}

	public java.sql.ResultSet getPrimaryKeys(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getPrimaryKeys(arg0, arg1, arg2);
	}

	public java.sql.ResultSet getImportedKeys(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getImportedKeys(arg0, arg1, arg2);
	}

	public java.sql.ResultSet getExportedKeys(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getExportedKeys(arg0, arg1, arg2);
	}

	/**
	 * The first three arguments name the parent table whose key is referenced, and the last three
	 * name the table holding the foreign key.
	 */
	public java.sql.ResultSet getCrossReference(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) throws SQLException {
		return helper.getCrossReference(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public java.sql.ResultSet getTypeInfo() throws SQLException {
		return helper.getTypeInfo();
	}

	/**
	 * The two flags, in order, restrict the result to unique indexes and allow approximate
	 * statistics.
	 */
	public java.sql.ResultSet getIndexInfo(String arg0, String arg1, String arg2, boolean arg3, boolean arg4) throws SQLException {
		return helper.getIndexInfo(arg0, arg1, arg2, arg3, arg4);
	}

	/**
	 * The int arguments here are ResultSet TYPE_ and CONCUR_ constants. The visibility and
	 * detection queries below each take a result set type.
	 */
	public boolean supportsResultSetType(int arg0) throws SQLException {
		return helper.supportsResultSetType(arg0);
	}

	public boolean supportsResultSetConcurrency(int arg0, int arg1) throws SQLException {
		return helper.supportsResultSetConcurrency(arg0, arg1);
	}

	/**
	 * Tells whether a result set of the given type sees its own updates. The answer is the
	 * driver's, and it applies to any result set that forwards its calls to the driver's result
	 * sets.
	 */
	public boolean ownUpdatesAreVisible(int arg0) throws SQLException {
		return helper.ownUpdatesAreVisible(arg0);
	}

	public boolean ownDeletesAreVisible(int arg0) throws SQLException {
		return helper.ownDeletesAreVisible(arg0);
	}

	public boolean ownInsertsAreVisible(int arg0) throws SQLException {
		return helper.ownInsertsAreVisible(arg0);
	}

	public boolean othersUpdatesAreVisible(int arg0) throws SQLException {
		return helper.othersUpdatesAreVisible(arg0);
	}

	public boolean othersDeletesAreVisible(int arg0) throws SQLException {
		return helper.othersDeletesAreVisible(arg0);
	}

	public boolean othersInsertsAreVisible(int arg0) throws SQLException {
		return helper.othersInsertsAreVisible(arg0);
	}

	public boolean updatesAreDetected(int arg0) throws SQLException {
		return helper.updatesAreDetected(arg0);
	}

	public boolean deletesAreDetected(int arg0) throws SQLException {
		return helper.deletesAreDetected(arg0);
	}

	public boolean insertsAreDetected(int arg0) throws SQLException {
		return helper.insertsAreDetected(arg0);
	}

	/**
	 * Batch support is reported by the driver, so the batch calls on statements from the handle
	 * depend on this answer.
	 */
	public boolean supportsBatchUpdates() throws SQLException {
		return helper.supportsBatchUpdates();
	}

	/**
	 * The int array lists java.sql.Types codes such as STRUCT or DISTINCT; null means all
	 * user-defined types.
	 */
	public java.sql.ResultSet getUDTs(String arg0, String arg1, String arg2, int[] arg3) throws SQLException {
		return helper.getUDTs(arg0, arg1, arg2, arg3);
	}

	public boolean supportsSavepoints() throws SQLException {
		return helper.supportsSavepoints();
	}

	public boolean supportsNamedParameters() throws SQLException {
		return helper.supportsNamedParameters();
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return helper.supportsMultipleOpenResults();
	}

	/**
	 * Tells whether the driver can return keys generated by an insert through the generated-keys
	 * calls on its statements.
	 */
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return helper.supportsGetGeneratedKeys();
	}

	public java.sql.ResultSet getSuperTypes(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getSuperTypes(arg0, arg1, arg2);
	}

	public java.sql.ResultSet getSuperTables(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getSuperTables(arg0, arg1, arg2);
	}

	public java.sql.ResultSet getAttributes(String arg0, String arg1, String arg2, String arg3) throws SQLException {
		return helper.getAttributes(arg0, arg1, arg2, arg3);
	}

	/**
	 * The argument is a ResultSet holdability constant. getResultSetHoldability below reports the
	 * driver's default.
	 */
	public boolean supportsResultSetHoldability(int arg0) throws SQLException {
		return helper.supportsResultSetHoldability(arg0);
	}

	public int getResultSetHoldability() throws SQLException {
		return helper.getResultSetHoldability();
	}

	/**
	 * Database and JDBC version numbers come from the driver at each call and are not stored here.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return helper.getDatabaseMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return helper.getDatabaseMinorVersion();
	}

	public int getJDBCMajorVersion() throws SQLException {
		return helper.getJDBCMajorVersion();
	}

	public int getJDBCMinorVersion() throws SQLException {
		return helper.getJDBCMinorVersion();
	}

	/**
	 * Returns sqlStateXOpen or sqlStateSQL, which tells how to read SQLState codes from the
	 * driver's exceptions; those exceptions reach callers unchanged through these wrappers.
	 */
	public int getSQLStateType() throws SQLException {
		return helper.getSQLStateType();
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return helper.locatorsUpdateCopy();
	}

	/**
	 * Reports the driver's own statement pooling.
	 */
	public boolean supportsStatementPooling() throws SQLException {
		return helper.supportsStatementPooling();
	}

	/**
	 * Tells how long RowId values from the driver's result sets stay valid.
	 */
	public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
		return helper.getRowIdLifetime();
	}

	/**
	 * Pattern form of getSchemas; the no-argument version above lists every schema.
	 */
	public java.sql.ResultSet getSchemas(String arg0, String arg1) throws SQLException {
		return helper.getSchemas(arg0, arg1);
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return helper.supportsStoredFunctionsUsingCallSyntax();
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return helper.autoCommitFailureClosesAllResultSets();
	}

	/**
	 * Lists the client info properties the driver accepts on its connection, as a driver result
	 * set.
	 */
	public java.sql.ResultSet getClientInfoProperties() throws SQLException {
		return helper.getClientInfoProperties();
	}

	public java.sql.ResultSet getFunctions(String arg0, String arg1, String arg2) throws SQLException {
		return helper.getFunctions(arg0, arg1, arg2);
	}

	public java.sql.ResultSet getFunctionColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
		return helper.getFunctionColumns(arg0, arg1, arg2, arg3);
	}

	public java.sql.ResultSet getPseudoColumns(String arg0, String arg1, String arg2, String arg3) throws SQLException {
		return helper.getPseudoColumns(arg0, arg1, arg2, arg3);
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return helper.generatedKeyAlwaysReturned();
	}

	/**
	 * Unwrapping is answered by the driver metadata alone. Neither this wrapper nor the stored
	 * connection handle is considered.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return helper.unwrap(arg0);
	}

	/**
	 * Likewise asks only the driver, so this wrapper's own type is not part of the check.
	 */
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return helper.isWrapperFor(arg0);
	}
}
