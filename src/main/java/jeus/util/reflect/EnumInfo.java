/*
 * Names one enum constant by its enum TypeInfo and constant name, holding only these two values.
 */
package jeus.util.reflect;

public class EnumInfo {
    protected TypeInfo type;
    protected String constName;
    
    public EnumInfo(TypeInfo type, String constName) {
        this.type = type;
        this.constName = constName;
    }
    
    public String getConstName() { return constName; }
    public TypeInfo getType() { return type; }
}
