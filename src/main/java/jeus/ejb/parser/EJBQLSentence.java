/*
 * Holds the clauses of one parsed query and turns them into SQL in two steps. getSchemaInfo must
 * run first: it checks that FROM is present, resolves each clause against the given handler and
 * keeps that handler. generateSQL then builds the statement in the handler's ejbSelector.sql. It
 * starts from the FROM output, puts the hint and the SELECT part in front of it, and then appends
 * WHERE, any join predicates, GROUP BY and ORDER BY.
 */
package jeus.ejb.parser;

import java.util.Enumeration;

import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

public class EJBQLSentence {
	public SelectEntry select = null;
	public HintEntry hint = null;
	public FromEntry from;
	public Condition condition = null;
	public GroupbyEntry groupby = null;
	public OrderbyEntry orderby = null;

	private EJBQLHandler handler;

	public EJBQLSentence() {
	}

	/**
	 * FROM is resolved before the other clauses. It is the only mandatory clause, so a null from
	 * raises error 3706 before any other clause is resolved.
	 */
	public void getSchemaInfo(EJBQLHandler h) throws EJBSQLGeneratorException {
		// The handler is kept for generateSQL, which reads and writes its ejbSelector.sql; calling
		// generateSQL before this method leaves handler null.
		handler = h;

		// check FROM Information (mandated)
		if (from == null)
			throw new EJBSQLGeneratorException(3706);

		// get FROM Information
		from.getSchemaInfo(handler);

		// get SELECT information
		if (select != null)
			select.getSchemaInfo(handler);

		// get Hint information
		if (hint != null)
			hint.getSchemaInfo(handler);

		// get WHERE Information
		if (condition != null)
			condition.getSchemaInfo(handler);

		// get GROUPBY information
		if (groupby != null)
			groupby.getSchemaInfo(handler);

		// get ORDERBY information
		if (orderby != null)
			orderby.getSchemaInfo(handler);
	}

	public void generateSQL() throws EJBSQLGeneratorException {
		// for WHERE clause.
		boolean isWhereAdded = false;

		// generate SQL
		from.generateSQL();

		// The hint text is placed in front of what FROM produced. When there is no SELECT entry,
		// "SELECT *" is then placed in front of that, giving "SELECT *", then the hint, then the
		// FROM part.
		if (hint != null) {
			handler.ejbSelector.sql = hint.generateSQL() + handler.ejbSelector.sql;
		}

		if (select != null) {
			select.generateSQL();
		} else
			handler.ejbSelector.sql = "SELECT *" + handler.ejbSelector.sql;

		if (condition != null) {
			handler.ejbSelector.sql = handler.ejbSelector.sql + " WHERE ";
			handler.ejbSelector.sql = handler.ejbSelector.sql + condition.generateSQL();
			isWhereAdded = true;
		}

		// check whether all relations contained in FROM clause are joined.
		if ((select == null) || (!select.isResultSet)) {
			// Join predicates are added only when there is no SELECT entry or it is not a result
			// set. They are visited in Hashtable enumeration order, so the predicates appear in no
			// fixed order.
			Enumeration elements = handler.idTable.elements();
			while (elements.hasMoreElements()) {
				IDDeclaration idDecl = (IDDeclaration) elements.nextElement();
				// declarations that are not schemas are joined through their path expression
				if (!idDecl.isSchema) {
					// The first predicate opens the WHERE clause and later ones are joined with
					// AND. For example, a condition c plus two path declarations gives " WHERE c
					// AND j1 AND j2".
					if (!isWhereAdded) {
						handler.ejbSelector.sql = handler.ejbSelector.sql + " WHERE ";
						isWhereAdded = true;
					} else {
						handler.ejbSelector.sql = handler.ejbSelector.sql + " AND ";
					}

					handler.ejbSelector.sql = handler.ejbSelector.sql
							+ handler.getJoinExpressions(((PathExpression)idDecl.area).idDecl, (PathExpression)idDecl.area);
				}
			}

			// A SELECT over a path that has a relation descriptor needs one more join, from its
			// identifier declaration along that path.
			if ((select != null) && (!select.isIdentifier) && (select.isPath) && (((PathExpression) select.expr).rDesc != null)) {
				if (!isWhereAdded) {
					handler.ejbSelector.sql = handler.ejbSelector.sql + " WHERE ";
					isWhereAdded = true;
				} else {
					handler.ejbSelector.sql = handler.ejbSelector.sql + " AND ";
				}

				handler.ejbSelector.sql = handler.ejbSelector.sql
						+ handler.getJoinExpressions(select.idDecl, (PathExpression) select.expr);
			}
		}

		// generate GROUP BY and HAVING
		if (groupby != null)
			handler.ejbSelector.sql += groupby.generateSQL();

		// generate ORDER BY
		if (orderby != null)
			handler.ejbSelector.sql += orderby.generateSQL();
	}

	/**
	 * Shows only the SELECT, FROM and WHERE parts; the hint, GROUP BY and ORDER BY are left out.
	 */
	public String toString() {
		return new StringBuffer().append(this.select).append(" || ").append(this.from).append(" || WHERE ").append(
						this.condition).toString();
	}

}
