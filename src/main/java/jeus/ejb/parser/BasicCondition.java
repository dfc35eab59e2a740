/*
 * Checks and translates the basic predicates of an EJB QL WHERE clause into SQL text: BETWEEN, IN,
 * LIKE, IS NULL, empty-collection, MEMBER OF, the six comparisons, EXISTS and UNIQUE.
 * getSchemaInfo must run first. It stores the handler, resolves each operand's schema and checks
 * that the operand types suit the condition kind. For the null, empty-collection and member kinds
 * it also builds a nested EJBQLHandler through generateSubQuery. generateSQL then either wraps
 * innerGenerateSQL's bare predicate together with the joins its operands record in a joinInfo
 * table, or emits EXISTS over the prepared subquery.
 */
package jeus.ejb.parser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBQLHandler;
import jeus.ejb.ejbserver.ejbsqlgenerator.EJBSQLGeneratorException;

public class BasicCondition extends Condition {
    /**
     * BETWEEN uses all three slots (value, low, high). LIKE uses the third slot as its optional
     * escape. Every other kind uses slot 0 alone or slots 0 and 1.
     */
    public Expression [] operands = new Expression[3];
    /**
     * Nested query that getSchemaInfo builds for the null, empty-collection and member kinds, and
     * that generateSQL renders inside EXISTS. It stays null for the null tests that
     * generateSubQuery decides need no subquery.
     */
    public EJBQLHandler subQueryHandler;
    
    public BasicCondition(int attrib) {  
        super(attrib);
    }
    
    /**
     * Must be called before generateSQL. The superclass call stores the handler that
     * generateSubQuery and generateSQL read. Each case resolves operand schemas before it inspects
     * their type or attrib, and throws EJBSQLGeneratorException when the combination is not
     * accepted.
     */
    public void getSchemaInfo(EJBQLHandler handler) throws EJBSQLGeneratorException {
        super.getSchemaInfo(handler);
        switch (attrib) {
            case Between_condition :
                operands[0].getSchemaInfo(handler);
                operands[1].getSchemaInfo(handler);
                operands[2].getSchemaInfo(handler);
                // Accepted when all three operands are arithmetic, all three are strings, or
                // either bound is a subquery. For example, a numeric value with string bounds
                // reaches the throw. The break inside the if is the only way out of this case
                // without an exception.
                if((operands[0].type == Expression.ArithType && operands[1].type == Expression.ArithType && operands[2].type == Expression.ArithType)
                        || (operands[0].type == Expression.StringType && operands[1].type == Expression.StringType && operands[2].type == Expression.StringType)
                        || (operands[1].type == Expression.SubQueryType)
                        || (operands[2].type == Expression.SubQueryType))
                    break;
                throw new EJBSQLGeneratorException(3655);
            case In_condition :
                operands[0].getSchemaInfo(handler);
                // The tested value must be a path, and a path ending on a relationship must not be
                // collection-valued. The cast is reached only after the attrib check fails to
                // reject, because || short-circuits.
                if((operands[0].attrib != Expression.Path)
                   || ((PathExpression)operands[0]).rDesc != null && ((PathExpression)operands[0]).rDesc.getFieldRW().isCollection)
                    throw new EJBSQLGeneratorException(3656);
                operands[1].getSchemaInfo(handler);
                // The list side may be a string literal, an input parameter, an Arrange expression
                // or a subquery; anything else is rejected.
                if(operands[1].attrib != Expression.St_literal
                   && operands[1].attrib != Expression.Input
                   && operands[1].attrib != Expression.Arrange
                   && operands[1].type != Expression.SubQueryType)
                    throw new EJBSQLGeneratorException(3657);
                break;
            case Like_condition :
                operands[0].getSchemaInfo(handler);
                if((operands[0].attrib != Expression.Path)
                   || ((PathExpression)operands[0]).rDesc != null && ((PathExpression)operands[0]).rDesc.getFieldRW().isCollection)
                    throw new EJBSQLGeneratorException(3658);
                operands[1].getSchemaInfo(handler);
                if(operands[1].attrib != Expression.St_literal
                   && operands[1].attrib != Expression.Input
                   && operands[1].type != Expression.SubQueryType)
                    throw new EJBSQLGeneratorException(3659);
                // The escape operand is optional. When present it must be a string literal whose
                // content is exactly three characters long.
                if(operands[2] != null) {
                    operands[2].getSchemaInfo(handler);
                    if((operands[2].attrib != Expression.St_literal) || ((BasicExpression)operands[2]).content.length() != 3)
                        throw new EJBSQLGeneratorException(3660);
                }
                break;
            case Null_condition :
                // Checked before the cast below. The flag is set before operands[0] resolves its
                // schema, so the resolution already runs with it on.
                if((operands[0].attrib != Expression.Path))
                    throw new EJBSQLGeneratorException(3661);
                ((PathExpression)operands[0]).isNullExpr = true;
                operands[0].getSchemaInfo(handler);
                if(((PathExpression)operands[0]).rDesc != null
                        && ((PathExpression)operands[0]).rDesc.getFieldRW().isCollection)
                    throw new EJBSQLGeneratorException(3661);
                // May store null. In that case generateSQL emits only the inner IS NULL text.
                subQueryHandler = generateSubQuery(null, operands[0], Condition.Null_condition);
                break;
            case Mtcollection_condition :
                // Operand 0 is not resolved here; generateSubQuery requires it to be a path and
                // builds the subquery around it.
                subQueryHandler = generateSubQuery(null, operands[0], Condition.Mtcollection_condition);
                break;
            case Member_condition :
                // Only a parameter member is resolved in the outer query. A path or identifier
                // member is looked up in handler.idTable by generateSubQuery instead.
                if(operands[0].attrib == Expression.Input) {
                    operands[0].getSchemaInfo(handler);
                }
                subQueryHandler = generateSubQuery(operands[0], operands[1], Condition.Member_condition);
                break;
            case CompareE_condition :
            case CompareNE_condition :
                operands[0].getSchemaInfo(handler);
                operands[1].getSchemaInfo(handler);
                // A parameter is refused on the left side. The entity branch below relies on this,
                // since bs[0] must then come from an identifier or a path.
                if(operands[0].attrib == Expression.Input)
                    throw new EJBSQLGeneratorException(3667);
                // Accepted pairs are string with string, arithmetic or boolean with arithmetic or
                // boolean, date with date, entity with entity, or any left side against a
                // subquery.
                if(!((operands[0].type == Expression.StringType && operands[1].type == Expression.StringType)
                        || (operands[0].type == Expression.ArithType && (operands[1].type == Expression.ArithType || operands[1].type == Expression.BoolType))
                        || (operands[0].type == Expression.BoolType && (operands[1].type == Expression.BoolType || operands[1].type == Expression.ArithType))
                        || (operands[0].type == Expression.DateType && operands[1].type == Expression.DateType)
                        || (operands[0].type == Expression.EntityType && operands[1].type == Expression.EntityType)
                        || (operands[1].type == Expression.SubQueryType)))
                    throw new EJBSQLGeneratorException(3662);
                // Each side is mapped to its bean schema. A parameter gives null, an identifier
                // gives its declaration's schema, and a path gives its schema only when it ends on
                // a single-valued relationship.
                if (operands[0].type == Expression.EntityType) {
                    BeanSchema bs[] = new BeanSchema[2];
                    for(int i = 0; i < 2; i++) {
                        if(operands[i].attrib == Expression.Input)
                            bs[i] = null;
                        else if(operands[i].attrib == Expression.Identifier)
                            bs[i] = ((BasicExpression)operands[i]).idDecl.bSchema;
                        else if(operands[i].attrib != Expression.Path)
                            throw new EJBSQLGeneratorException(3664);
                        else if((operands[i].attrib != Expression.Path) 
                                || (((PathExpression) operands[i]).rDesc == null) || ((PathExpression) operands[i]).rDesc.getFieldRW().isCollection)
                            throw new EJBSQLGeneratorException(3663);
                        else
                            bs[i] = ((PathExpression) operands[i]).bSchema;
                    }
                    // Records the left bean's key layout for the parameter under its number minus
                    // one; for example, content "2" is stored under key 1. The break skips the
                    // identity check below, since a parameter has no schema.
                    if(operands[1].attrib == Expression.Input) {
                        // parameters are numbered from 1
                        CMRFieldRW frw = new CMRFieldRW();
                        EJBDBInfo dbInfo = bs[0].desc.getEJBDBInfo();
                        frw.keyClassColTypeIDs = dbInfo.getCMPkeyFieldTypeIDs();
                        frw.keyClass = dbInfo.getPkeyClass();
                        if(frw.keyClass != null)
                            frw.keyClassFields = (Field[]) dbInfo.pkeyClassFields.toArray(new Field[0]);
                        frw.isLocalIntf = ((BasicExpression)operands[1]).isLocalIntf;
                        handler.inputFieldRWs.put(new Integer(Integer.parseInt(((BasicExpression)operands[1]).content) - 1), frw);
                        break;
                    }
                    // Both sides must resolve to the very same BeanSchema object; this is a
                    // reference comparison.
                    if(bs[0] != bs[1])
                        throw new EJBSQLGeneratorException(3665);
                }
                break;
            case CompareG_condition :
            case CompareL_condition :
                operands[0].getSchemaInfo(handler);
                operands[1].getSchemaInfo(handler);
                if(operands[0].attrib == Expression.Input)
                    throw new EJBSQLGeneratorException(3667);
                if(!((operands[0].type == Expression.ArithType && operands[1].type == Expression.ArithType)
                        || (operands[0].type == Expression.StringType && operands[1].type == Expression.StringType)
                        || (operands[0].type == Expression.DateType && operands[1].type == Expression.DateType)
                        || (operands[1].type == Expression.SubQueryType)))
                    throw new EJBSQLGeneratorException(3666);
                break;
            case CompareGE_condition :
            case CompareLE_condition :
                operands[0].getSchemaInfo(handler);
                operands[1].getSchemaInfo(handler);
                if(operands[0].attrib == Expression.Input)
                    throw new EJBSQLGeneratorException(3667);
                if(!((operands[0].type == Expression.ArithType && operands[1].type == Expression.ArithType)
                        || (operands[0].type == Expression.StringType && operands[1].type == Expression.StringType)
                        || (operands[1].type == Expression.SubQueryType)
                        || (operands[0].type == Expression.DateType && operands[1].type == Expression.DateType)))
                    throw new EJBSQLGeneratorException(3668);
                break;
            case Exists_condition :
                operands[0].getSchemaInfo(handler);
                // Throws only when operand 0 resolves to SubQueryType.
                if(operands[0].type == Expression.SubQueryType)
                	throw new EJBSQLGeneratorException(3823);
                break;
            case Unique_condition :
                operands[0].getSchemaInfo(handler);
                // Throws only when operand 0 resolves to SubQueryType.
                if(operands[0].type == Expression.SubQueryType)
                	throw new EJBSQLGeneratorException(3824);
                break;
            // Any other kind only keeps the handler stored by the superclass call.
            default :
                break;
            }
    }
    
    /**
     * Reads the handler field, so it works only after super.getSchemaInfo. For a member test,
     * relationExpr's variable is copied into the new FROM clause. The variable at the start of
     * valueExpr is then added unless it is the same one, so no variable is declared twice. The new
     * variable is named "SUB_" plus the table ref name of the last declaration looked up; for
     * example, table ref name T gives SUB_T.
     */
    private EJBQLHandler generateSubQuery(Expression relationExpr, Expression valueExpr, int condition) throws EJBSQLGeneratorException {
        EJBQLHandler subHandler = new EJBQLHandler();
        subHandler.isSubQuery = true;
        subHandler.m = handler.m;
        EJBQLSentence sentence = new EJBQLSentence();
        sentence.from = new FromEntry();
        String id = null;
        String newIden = null;
        IDDeclaration idDecl = null ;
        // A parameter member adds no declaration here, and id stays null.
        if(condition == Condition.Member_condition && relationExpr.attrib != Expression.Input) {
		if (relationExpr.attrib == Expression.Identifier) {
			// Variable names are upper-cased before the lookup in handler.idTable and before the
			// comparison with the second variable.
			id = ((BasicExpression) relationExpr).content.toUpperCase();
		} else if (relationExpr.attrib != Expression.Path) {
			throw new EJBSQLGeneratorException(3669);
		} else {
			id = (String) ((PathExpression) relationExpr).nodes.get(0);
			id = id.toUpperCase();
		}
		idDecl = (IDDeclaration)handler.idTable.get(id);
		if(idDecl == null)
			throw new EJBSQLGeneratorException(3670, id);
		sentence.from.declarations.add(createIDForSubQuery(idDecl));
	}
	// Every kind requires a path here; for the empty-collection kind this is the only check on its
	// operand.
	if (valueExpr.attrib != Expression.Path) {
		throw new EJBSQLGeneratorException(3671);
	} else {
		String secondId = (String) ((PathExpression) valueExpr).nodes.get(0);
		secondId = secondId.toUpperCase();
		// When both expressions start from the same variable, no second copy is added and idDecl
		// stays the one found for relationExpr.
		if (id == null || !secondId.equals(id)) {
			idDecl = (IDDeclaration) handler.idTable.get(secondId);
			if (idDecl == null)
				throw new EJBSQLGeneratorException(3670, secondId);
			sentence.from.declarations.add(createIDForSubQuery(idDecl));
		}
	}
        newIden = "SUB_" + idDecl.getTableRefName();
        // Outside the null test, the new variable ranges over the whole value path.
        if(condition != Condition.Null_condition)
            idDecl = new IDDeclaration(valueExpr, newIden, false);
        else {
            PathExpression path = ((PathExpression)valueExpr);
            if(path.rDesc != null && path.rDesc.getRelationType() != 1) { 
                // relationship of a type other than 1: the subquery looks for the related rows
                idDecl = createIDForSubQuery2(newIden, (ArrayList) path.nodes.clone());
            } else {
                if(path.nodes.size() == 2) {
                    // a two-node path needs no subquery
                    return null;
                } else {
                    // Cloned so that removing the last node leaves the original path untouched.
                    // For example, nodes [A, B, C] give a subquery variable over [A, B].
                    ArrayList newPath = (ArrayList) path.nodes.clone();
                    newPath.remove(newPath.size()-1);
                    idDecl = createIDForSubQuery2(newIden, newPath);
                }
            }
        }
        sentence.from.declarations.add(idDecl);
        // The subquery's WHERE compares the new variable with relationExpr, so EXISTS holds when a
        // row reached through the value path equals the member.
        if(condition == Condition.Member_condition) {
            sentence.condition = new BasicCondition(Condition.CompareE_condition);
            BasicExpression operand = new BasicExpression(6, 30);
            operand.content = newIden;
            ((BasicCondition)sentence.condition).operands[0] = operand;
            ((BasicCondition)sentence.condition).operands[1] = relationExpr;
        }
        subHandler.sentence = sentence;

        return subHandler;
    }
    
    /**
     * Copies a main-query declaration into the subquery with the same area and identifier, sharing
     * its bean schema, and marks it isFromMainQuery.
     */
    private IDDeclaration createIDForSubQuery(IDDeclaration idDecl) {
        IDDeclaration subDecl = new IDDeclaration(idDecl.area, idDecl.identifier, true);
        subDecl.bSchema = idDecl.bSchema;
        subDecl.isFromMainQuery = true;
        return subDecl;
    }
    
    /**
     * Wraps the given node list in a new path expression without copying it, which is why both
     * callers pass clones. The declaration is flagged isForIsNull.
     */
    private IDDeclaration createIDForSubQuery2(String identifier, ArrayList path) {
        PathExpression expr = new PathExpression(0, 30);        
        expr.nodes = path;
        IDDeclaration subDecl = new IDDeclaration(expr, identifier, false);
        subDecl.isForIsNull = true;
        return subDecl;
    }
    
    /**
     * EXISTS and UNIQUE wrap operand 0's SQL, and member and empty-collection tests wrap the
     * subquery in EXISTS. The null test and all remaining kinds build on innerGenerateSQL. The
     * order of the cases does not matter, since each one ends with break.
     */
    public String generateSQL() throws EJBSQLGeneratorException {
        String sql = null;
        String tmp;
        Hashtable joinInfo = new Hashtable();
        switch(attrib) {
            case Exists_condition:
                sql = new StringBuffer().append(isNot ? " NOT " : " ").append("EXISTS(").
                        append(operands[0].generateSQL()).append(")").toString();
                break;
            case Unique_condition:
                sql = new StringBuffer().append(isNot ? " NOT " : " ").append("UNIQUE(").
                        append(operands[0].generateSQL()).append(")").toString();
                break;
           default:
            sql = " (";
            // innerGenerateSQL must run before getJoinExpressions, because it fills joinInfo. The
            // joins then become an extra AND term inside the same parentheses.
            sql = new StringBuffer().append(sql).append(innerGenerateSQL(joinInfo)).toString();
            String joinSQL = handler.getJoinExpressions(joinInfo);
            if(joinSQL != null)
                sql = new StringBuffer().append(sql).append(" AND ").append(joinSQL).append(") ").toString();
            else
                sql = new StringBuffer().append(sql).append(") ").toString();
            break;
           case Member_condition:
            sql = new StringBuffer().
                    append(isNot ? " (NOT " : " (").
                    append("EXISTS(").
                    append(subQueryHandler.generate(handler.mSchema, null, handler.m, "subquery", handler.isReturnTypeRemote, handler.dbVendor)).
                    append(")) ").toString();
            // Carries the subquery's recorded parameter metadata over to the outer handler's
            // inputFieldRWs.
            handler.inputFieldRWs.putAll(subQueryHandler.inputFieldRWs);
            break;
           // Polarity is inverted: an unnegated test emits NOT EXISTS, and a negated one emits
           // plain EXISTS.
           case Mtcollection_condition:
            // an empty collection has no related rows
            sql = new StringBuffer().
                    append(isNot ? " (" : " (NOT ").
                    append("EXISTS(").
                    append(subQueryHandler.generate(handler.mSchema, null, handler.m, "subquery", handler.isReturnTypeRemote, handler.dbVendor)).
                    append(")) ").toString();
            break;
           // Joins two optional parts. The inner test with its joins is absent when
           // innerGenerateSQL returns null; NOT EXISTS over the subquery is absent when the
           // subquery is null. With both, the result is (inner OR NOT EXISTS(sub)); with one, that
           // part stands alone; isNot wraps the whole.
           case Null_condition:
            tmp = innerGenerateSQL(joinInfo);
            if(tmp != null) {
                sql = new StringBuffer().append(" (").append(tmp).toString();
                joinSQL = handler.getJoinExpressions(joinInfo);
                if(joinSQL != null)
                    sql = new StringBuffer().append(sql).append(" AND ").append(joinSQL).append(") ").toString();
                else
                    sql = new StringBuffer().append(sql).append(") ").toString();
            }
            if(subQueryHandler != null) {
                tmp = new StringBuffer().
                        append(" (NOT EXISTS(").
                        append(subQueryHandler.generate(handler.mSchema, null, handler.m, "subquery", handler.isReturnTypeRemote, handler.dbVendor)).
                        append("))").toString();
                if(sql != null) {
                    sql = new StringBuffer().
                            append(" (").
                            append(sql).
                            append(" OR ").
                            append(tmp).append(")").toString();
                } else
                    sql = tmp;
            }
            if(isNot)
                sql = new StringBuffer().append(" (NOT ").append(sql).append(")").toString();
            break;
        }
        return sql;
    }
    
    /**
     * Builds the bare predicate and lets each operand record the joins it needs in joinInfo.
     * Returns null for kinds without a case and for a null test on a relationship of a type other
     * than 1.
     */
    public String innerGenerateSQL(Hashtable joinInfo) throws EJBSQLGeneratorException {
        String sql = null;
        switch(attrib) {
            case Between_condition:
                // All three operands record their joins before any SQL is generated.
                operands[0].getJoinInfo(joinInfo);
                operands[1].getJoinInfo(joinInfo);
                operands[2].getJoinInfo(joinInfo);
                sql = new StringBuffer().append(operands[0].generateSQL()).append(isNot ? " NOT " : " ").
                        append("BETWEEN ").append(operands[1].generateSQL()).
                        append(" AND ").append(operands[2].generateSQL()).toString();
                break;
            case In_condition:
                // Only the tested value records joins; the list side is generated without join
                // info.
                operands[0].getJoinInfo(joinInfo);
                sql = new StringBuffer().append(operands[0].generateSQL()).append(isNot ? " NOT " : " ").
                        append("IN(").append(operands[1].generateSQL()).append(") ").toString();
                break;
            case Like_condition:
                operands[0].getJoinInfo(joinInfo);
                sql = new StringBuffer().append(operands[0].generateSQL()).append(isNot ? " NOT " : " ").
                        append("LIKE ").append(operands[1].generateSQL()).append(" ").toString();
                if(operands[2] != null)
                    sql = new StringBuffer().append(sql).append("ESCAPE ").append(operands[2].generateSQL()).toString();
                break;
            case Null_condition:
                PathExpression path = (PathExpression) operands[0];
                // A path that does not end on a relationship yields "column IS NULL".
                if(path.rDesc == null) {
                    operands[0].getJoinInfo(joinInfo);
                    sql = operands[0].generateSQL();
                    sql = new StringBuffer().append(sql).append(" IS NULL ").toString();
                } else {
                    // Tests every key column at the table ref given by getTableRefOfBeforeTheLast;
                    // for example, columns K1 and K2 at ref T give "T.K1 IS NULL AND T.K2 IS
                    // NULL".
                    if(path.rDesc.getRelationType() == 1) {
                        operands[0].getJoinInfo(joinInfo);
                        CMRFieldRW frw = path.rDesc.getFieldRW();
                        String tableRef = path.getTableRefOfBeforeTheLast();
                        sql = "";
                        boolean added=false;
                        for(int i = 0; i < frw.keyClassColNames.length; i++) {
                            if(added)
                                sql = new StringBuffer().append(sql).append(" AND ").toString();
                            else
                                added = true;
                            sql = new StringBuffer().append(sql).append(tableRef).append(".").
                                    append(frw.keyClassColNames[i]).append(" IS NULL").toString();
                        }
                    } else
                        // no condition for this case
                        return null;
                }
                break;
            case CompareE_condition:
            case CompareNE_condition:
                if(operands[0].type == Expression.EntityType) {
                    // compare the primary key columns of both beans
                    operands[0].getJoinInfo(joinInfo);
                    operands[1].getJoinInfo(joinInfo);
                    EJBDBInfo dbInfo;
                    // Key columns come from the left operand's bean; validation required both
                    // sides to have the same schema unless the right side is a parameter.
                    if(operands[0].attrib == Expression.Path)
                        dbInfo = ((PathExpression)operands[0]).bSchema.desc.getEJBDBInfo();
                    else
                        dbInfo = ((BasicExpression)operands[0]).idDecl.bSchema.desc.getEJBDBInfo();
                    // A path's table ref comes from its declaration's rdesc2tref map, keyed by its
                    // relationship descriptor; an identifier's is its declaration name. A
                    // parameter's stays null and is not used.
                    String [] tableRef = new String[2];
                    for(int i = 0; i < 2; i++) {
                        if(operands[i].attrib == Expression.Path)
                            tableRef[i] = (String)((PathExpression)operands[i]).idDecl.rdesc2tref.get(((PathExpression)operands[i]).rDesc);
                        else if(operands[i].attrib == Expression.Identifier)
                            tableRef[i] = ((BasicExpression)operands[i]).idDecl.identifier;
                    }
                    // an entity parameter is written once, for all of its key columns
                    if(operands[1].attrib == Expression.Input)
                        operands[1].generateSQL();
                    sql = "";
                    boolean added=false;
                    // Each primary key field is mapped to its column by its position in cmFields.
                    // For example, key columns ID and SEQ at refs A and B give "A.ID = B.ID AND
                    // A.SEQ = B.SEQ", or "A.ID = ? AND A.SEQ = ?" against a parameter.
                    for(int i = 0; i < dbInfo.cmPkeyFields.size(); i++) {
                        if(added)
                            sql = new StringBuffer().append(sql).append(" AND ").toString();
                        else
                            added = true;
                        sql = new StringBuffer().append(sql).append(tableRef[0]).append(".").
                                append(dbInfo.cmFieldColNames.get(dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(i)))).append(" = ").toString();
                        if(operands[1].attrib != Expression.Input)
                            sql = new StringBuffer().append(sql).append(tableRef[1]).append(".").
                                    append(dbInfo.cmFieldColNames.get(dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(i)))).toString();
                        else
                            sql = new StringBuffer().append(sql).append("?").toString();
                    }
                    // Negates the whole conjunction, so a difference in any one key column
                    // satisfies it.
                    if(attrib == CompareNE_condition)
                        sql = new StringBuffer().append("NOT (").append(sql).append(")").toString();
                     break;
                }
                // other types fall through to a plain comparison
            case CompareG_condition:
            case CompareL_condition:
            case CompareGE_condition:
            case CompareLE_condition:
                String operator = null;
                switch(attrib) {
                    case CompareE_condition:        operator = " = "; break;
                    case CompareNE_condition:       operator = " <> "; break;
                    case CompareG_condition:        operator = " > "; break;
                    case CompareL_condition:        operator = " < "; break;
                    case CompareGE_condition:       operator = " >= "; break;
                    case CompareLE_condition:       operator = " <= "; break;
                }
                // Both sides record their joins before the comparison text is built.
                operands[0].getJoinInfo(joinInfo);
                operands[1].getJoinInfo(joinInfo);
                sql = new StringBuffer().append(operands[0].generateSQL()).append(operator).
                        append(operands[1].generateSQL()).toString();
                break;
        }
        return sql;
    }
    
    /**
     * Prints the kind label from Condition.toString, followed by the non-null operands in slot
     * order.
     */
    public String toString() {
        String strs = super.toString() + " ( ";  
        for (int i = 0; i < operands.length; i++) { 
            if (operands[i] != null) {

                if (i != 0) {
                    strs += " , ";
                }
                strs += operands[i].toString();
            }
        }
        strs += " ) ";

        return strs;

    }
}
