/*
 * Mutable holder pairing a CMP field's name with its Java type.
 */
package jeus.ejb.container.persistence;

// to describe cmp field
// use field name to identify CMPField
//
public class CMPField {
    private String fieldName;
    private Class fieldType;

    public CMPField( String fieldName, Class fieldType ) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getName() {
        return fieldName;
    }

    public void setName( String fieldName ) {
        this.fieldName = fieldName;
    }

    public Class getType() {
        return fieldType;
    }

    public void setType( Class fieldType ) {
        this.fieldType = fieldType;
    }

    public String toString() {
        // Prints the type and then the name, so an int field named count gives "int count" and a
        // String field named name gives "class java.lang.String name".
        return new StringBuffer().append( fieldType.toString() ).append( " " ).append( fieldName ).toString();
    }
}
