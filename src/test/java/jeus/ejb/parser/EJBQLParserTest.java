/*
 * One EJBQLParser per test instance parses EJB QL queries, and the tests check the shape of each
 * EJBQLSentence: its select, from, condition, order by and group by parts, and how conditions and
 * arithmetic nest. Malformed queries must raise EJBQLParserException without leaving the parser
 * unusable. The last two tests build condition and expression nodes by hand to check the SQL text
 * and join info they produce.
 */
package jeus.ejb.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * EJB QL finder queries parsed by the parser the CMP engine uses (lexer and LALR tables over the
 * Visual Parse++ runtime): the sentence tree, operator precedence and syntax errors.
 */
public class EJBQLParserTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own parser.
     */
    private final EJBQLParser parser;

    public EJBQLParserTest() throws Exception {
        parser = new EJBQLParser();
    }

    @Test
    public void parsesAFinderIntoItsClauses() throws Exception {
        EJBQLSentence s = parser.parseQuery(
                "SELECT DISTINCT OBJECT(o) FROM Purchase AS o, IN(o.items) i "
                + "WHERE o.total > ?1 AND i.name LIKE 'A%' ORDER BY o.total DESC");
        assertTrue(s.select.isDistinct);
        // Two declarations: the range variable o and the collection member i from IN(o.items).
        assertEquals(2, s.from.declarations.size());
        // The two WHERE predicates joined by AND form the root composition, and its conditions
        // array keeps source order: o.total > ?1 first, then the LIKE.
        assertEquals(Condition.And_composition, s.condition.attrib);
        ComposedCondition and = (ComposedCondition) s.condition;
        assertEquals(Condition.CompareG_condition, and.conditions[0].attrib);
        assertEquals(Condition.Like_condition, and.conditions[1].attrib);
        assertNotNull(s.orderby);
        assertNull(s.groupby);
    }

    @Test
    public void andBindsTighterThanOrAndNotTighterThanAnd() throws Exception {
        EJBQLSentence s = parser.parseQuery(
                "SELECT OBJECT(e) FROM Emp e WHERE e.a = 1 OR NOT e.b = 2 AND e.c IS NULL");
        // AND binds tighter than OR, and NOT tighter than AND, so the query groups as e.a = 1 OR
        // ((NOT e.b = 2) AND e.c IS NULL). The root is therefore OR, and its second operand is the
        // AND.
        assertEquals(Condition.Or_composition, s.condition.attrib);
        ComposedCondition and = (ComposedCondition) ((ComposedCondition) s.condition).conditions[1];
        assertEquals(Condition.And_composition, and.attrib);
        assertEquals(Condition.Not_composition, and.conditions[0].attrib);
        assertEquals(Condition.Null_condition, and.conditions[1].attrib);
    }

    @Test
    public void multiplicationBindsTighterThanSubtraction() throws Exception {
        EJBQLSentence s = parser.parseQuery("SELECT OBJECT(e) FROM Emp e WHERE e.a - 3 * e.b = 1");
        // e.a - 3 * e.b groups as e.a - (3 * e.b): the comparison's left operand is the minus
        // node, and its second expression is the product.
        ExtendedExpression minus = (ExtendedExpression) ((BasicCondition) s.condition).operands[0];
        assertEquals(Expression.Minus, minus.attrib);
        assertEquals(Expression.Multiply, ((Expression) minus.exprs.get(1)).attrib);
    }

    @Test
    public void parsesSubqueriesAndAggregates() throws Exception {
        EJBQLSentence s = parser.parseQuery(
                "SELECT OBJECT(a) FROM A a WHERE a.x = (SELECT MAX(b.y) FROM B b) AND a.z IN ('p', 'q')");
        ComposedCondition and = (ComposedCondition) s.condition;
        // The comparison with the subquery is an equality, and the quoted list gives an
        // In_condition.
        assertEquals(Condition.CompareE_condition, and.conditions[0].attrib);
        assertEquals(Condition.In_condition, and.conditions[1].attrib);
        // A second query on the same parser: an aggregate select with GROUP BY and HAVING must
        // keep its group by part.
        s = parser.parseQuery("SELECT COUNT(o) FROM Purchase o GROUP BY o.state HAVING o.state <> 'x'");
        assertNotNull(s.groupby);
    }

    @Test
    public void rejectsQueriesOutsideTheGrammar() throws Exception {
        // Each string breaks the grammar in a different way: a missing range declaration, an empty
        // WHERE, a doubled operator, no SELECT, and a stray character.
        String[] bad = { "SELECT OBJECT(o) FROM", "SELECT OBJECT(o) FROM Purchase o WHERE",
                "SELECT OBJECT(o) FROM Purchase o WHERE o.a = = 1", "FROM Purchase o", "SELECT o FROM P o #" };
        for (int i = 0; i < bad.length; i++) {
            try {
                parser.parseQuery(bad[i]);
                fail("accepted: " + bad[i]);
            } catch (EJBQLParserException expected) {
                // the query does not follow the grammar
            }
        }
        // the parser is usable again after an error
        assertNotNull(parser.parseQuery("SELECT OBJECT(o) FROM Purchase o").from);
    }

    @Test
    public void readsTheGroupByOfAHintedSubqueryWithoutWhere() throws Exception {
        EJBQLSentence s = parser.parseQuery(
                "SELECT OBJECT(a) FROM A a WHERE a.x = (SELECT MAX(b.y) HINT 'FIRST_ROWS' FROM B b GROUP BY b.z)");
        // The subquery is the equality's right operand. It has a hint and a group by but no WHERE,
        // so its condition stays null.
        EJBSubQLSentence sub = (EJBSubQLSentence) ((BasicCondition) s.condition).operands[1];
        assertNotNull(sub.hint);
        assertNotNull(sub.groupby);
        assertNull(sub.condition);
    }

    @Test
    public void negatedExistsAndUniqueKeepASpaceAfterNot() throws Exception {
        // A stub subquery node with fixed SQL text, so the expected strings show only the NOT
        // prefix and the parentheses that BasicCondition adds.
        Expression subquery = new Expression(-1, Expression.SubQueryType) {
            public String generateSQL() {
                return "SELECT 1 FROM B";
            }

            public void getJoinInfo(java.util.Hashtable info) {
            }
        };
        BasicCondition exists = new BasicCondition(Condition.Exists_condition);
        exists.isNot = true;
        exists.operands[0] = subquery;
        // The expected text starts with a space and keeps exactly one space between NOT and the
        // keyword.
        assertEquals(" NOT EXISTS(SELECT 1 FROM B)", exists.generateSQL());
        BasicCondition unique = new BasicCondition(Condition.Unique_condition);
        unique.isNot = true;
        unique.operands[0] = subquery;
        assertEquals(" NOT UNIQUE(SELECT 1 FROM B)", unique.generateSQL());
    }

    @Test
    public void modCollectsTheJoinsOfBothArguments() throws Exception {
        FunctionExpression mod = new FunctionExpression(Expression.Mod_func, Expression.ArithType);
        for (int i = 0; i < 2; i++) {
            final String path = "p" + i;
            // Each argument writes its own path into the join table, so the keys show which
            // arguments mod visited.
            mod.arguments[i] = new Expression(Expression.Path, Expression.ArithType) {
                public String generateSQL() {
                    return path;
                }

                public void getJoinInfo(java.util.Hashtable info) {
                    info.put(path, path);
                }
            };
        }
        java.util.Hashtable info = new java.util.Hashtable();
        // Both p0 and p1 must be present, meaning getJoinInfo walks the first and the second
        // argument.
        mod.getJoinInfo(info);
        assertTrue(info.containsKey("p0"));
        assertTrue(info.containsKey("p1"));
    }
}
