package jeus.loganalyzer.common;

/**
 * Holds a field name, the expression to match against it, and an optional pattern object name.
 */
public class PatternInfo implements java.io.Serializable {
    private String field;              //fieldname
    private String expression;
    private String patternObjectName;  //patternObjectName

    /**
     * creator of PatternInfo object.
     * set field name and expression.
     */
    public PatternInfo(String field, String expression) {
        // patternObjectName stays null, and toString shows it as "{null}".
        this.field = field;
        this.expression = expression;
    }

    /**
     * creator of PatternInfo object.
     * set field name and expression and PatternObjectName.
     */
    public PatternInfo(String field, String expression, String patternObjectName) {
        this.field = field;
        this.expression = expression;
        this.patternObjectName = patternObjectName;
    }

    /**
     * return the expression.
     */
    public String getExpression() {
        return expression;        //return expression
    }

    /**
     * set the expression with input parameter expression.
     */
    public void setExpression(String expression) {
        // There is no validation, so null is accepted here and in the other setters.
        this.expression = expression;    //set expression=expression
    }

    /**
     * return the field name.
     */
    public String getField() {
        return field;            //return field
    }

    /**
     * set the field name with input parameter field.
     */
    public void setField(String field) {
        this.field = field;      //set field=field
    }

    /**
     * return the PatternObjectName.
     */
    public String getPatternObjectName() {
        return patternObjectName;
    }

    /**
     * set the PatternObjectName with input parameter patternObjectName.
     */
    public void setPatternObjectName(String patternObjectName) {
        this.patternObjectName = patternObjectName;
    }

    /**
     * returns a string representation of the pattern object(expression).
     * StringBuffer is used.
     * @return a string representation of this object.
     */
    public String toString() {
        // Example: field "method", expression "GET", no pattern object name gives "field : method,
        // patternObjectName : {null} , expression :  GET", with two spaces before the expression.
        StringBuffer sb = new StringBuffer();

        sb.append("field : ");
        sb.append(field);
        sb.append(", patternObjectName : {");
        sb.append(patternObjectName);
        sb.append("} , expression :  ");
        sb.append(expression);

        return sb.toString();
    }
}
