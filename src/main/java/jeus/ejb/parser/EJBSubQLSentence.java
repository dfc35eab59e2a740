package jeus.ejb.parser;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

/**
 * Sub-query used as an expression inside another query. It builds its SQL in its own handler, so
 * its text and identifier table stay apart from the enclosing query's.
 */
public class EJBSubQLSentence extends Expression {
	public SelectEntry select = null;
	public HintEntry hint = null;
	public FromEntry from;
	public Condition condition = null;
	public GroupbyEntry groupby = null;
	public boolean Parenthesized = false;

	private EJBQLHandler handler;
	private EJBQLHandler subHandler;

	public EJBSubQLSentence() {
		super(-1, 32);
	}

	public void getSchemaInfo(EJBQLHandler h) throws EJBSQLGeneratorException {
		handler = h;

		// subHandler generation
		EJBQLHandler newHandler = new EJBQLHandler();
		newHandler.m = handler.m;
		newHandler.mSchema = handler.mSchema;
		newHandler.inputIdxList = handler.inputIdxList;
		newHandler.inputFieldRWs = handler.inputFieldRWs;
		newHandler.dbVendor = handler.dbVendor;

		subHandler = newHandler;

		// check FROM Information (mandated)
		if (from == null)
			throw new EJBSQLGeneratorException(3706);

		// get FROM Information
		from.getSchemaInfo(subHandler);

		// search appropriate schemas for fields.
		Hashtable tempIdTable = new Hashtable();
		tempIdTable.putAll(subHandler.idTable);
		// Outer identifiers are merged in so that correlated references resolve. On a name clash,
		// the sub-query's own declaration is kept while the clauses are being resolved.
		subHandler.idTable.putAll(handler.idTable);
		subHandler.idTable.putAll(tempIdTable);

		// get SELECT information
		if (select != null)
			select.getSchemaInfo(subHandler);

		// get Hint information
		if (hint != null)
			hint.getSchemaInfo(subHandler);

		// get WHERE Information
		if (condition != null)
			condition.getSchemaInfo(subHandler);

		// get GROUPBY information
		if (groupby != null)
			groupby.getSchemaInfo(subHandler);

		// after searching, restore the sub-query's own IDDeclaration table.
		subHandler.idTable = tempIdTable;
	}

	/**
	 * Same steps as EJBQLSentence.generateSQL, but there is no ORDER BY and the join loop always
	 * runs. The result is returned rather than left in the outer handler, and it is wrapped in
	 * parentheses when Parenthesized is set.
	 */
	public String generateSQL() throws EJBSQLGeneratorException {
		// for WHERE clause.
		boolean isWhereAdded = false;

		// generate SQL
		from.generateSQL();

		if (hint != null) {
			subHandler.ejbSelector.sql = hint.generateSQL() + subHandler.ejbSelector.sql;
		}

		if (select != null) {
			select.generateSQL();
		} else
			subHandler.ejbSelector.sql = "SELECT *" + subHandler.ejbSelector.sql;

		if (condition != null) {
			subHandler.ejbSelector.sql = subHandler.ejbSelector.sql + " WHERE ";
			subHandler.ejbSelector.sql = subHandler.ejbSelector.sql + condition.generateSQL();
			isWhereAdded = true;
		}

		// check whether all relations contained in FROM clause are joined.
		Enumeration elements = subHandler.idTable.elements();
		while (elements.hasMoreElements()) {
			IDDeclaration idDecl = (IDDeclaration) elements.nextElement();
			// declarations that are not schemas are joined through their path expression
			if (!idDecl.isSchema) {
				if (!isWhereAdded) {
					subHandler.ejbSelector.sql = subHandler.ejbSelector.sql + " WHERE ";
					isWhereAdded = true;
				} else {
					subHandler.ejbSelector.sql = subHandler.ejbSelector.sql + " AND ";
				}

				subHandler.ejbSelector.sql = subHandler.ejbSelector.sql
						+ subHandler.getJoinExpressions(((PathExpression)idDecl.area).idDecl, (PathExpression)idDecl.area);
			}
		}

		if ((select != null) && (!select.isIdentifier) && (select.isPath) && (((PathExpression) select.expr).rDesc != null)) {
			if (!isWhereAdded) {
				subHandler.ejbSelector.sql = subHandler.ejbSelector.sql + " WHERE ";
				isWhereAdded = true;
			} else {
				subHandler.ejbSelector.sql = subHandler.ejbSelector.sql + " AND ";
			}

			subHandler.ejbSelector.sql = subHandler.ejbSelector.sql
					+ subHandler.getJoinExpressions(select.idDecl, (PathExpression) select.expr);
		}

		// generate GROUP BY and HAVING
		if (groupby != null)
			subHandler.ejbSelector.sql += groupby.generateSQL();

		if(Parenthesized)
			subHandler.ejbSelector.sql = "(" + subHandler.ejbSelector.sql + ")";

		return subHandler.ejbSelector.sql;
	}

	public void getJoinInfo(Hashtable ht)
	    throws EJBSQLGeneratorException {
	}

	/**
	 * Debug form only; hint and GROUP BY are not shown.
	 */
	public String toString() {
		return new StringBuffer().append(this.select).append(" || ").append(this.from).append(" || WHERE ").append(
						this.condition).toString();
	}
}
