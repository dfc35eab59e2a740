/*
 * Read-only view of a class: its type, package, modifiers, and declared fields, constructors and
 * methods. The single-member lookups match by name and parameter TypeInfos, and declare
 * NoSuchFieldException or NoSuchMethodException for a missing member.
 */
package jeus.util.reflect;

public interface ClassInfo extends BasicInfo {
    public TypeInfo getType();
    
    public PackageInfo getPackage();
    
    public int getModifiers();
    
    public boolean isInterface();
    
    public FieldInfo[] getDeclaredFields();
    
    public FieldInfo getDeclaredField(String name) throws NoSuchFieldException;
    
    public ConstructorInfo[] getDeclaredConstructors();
    
    public ConstructorInfo getDeclaredConstructor(TypeInfo... params) throws NoSuchMethodException;
    
    public MethodInfo[] getDeclaredMethods(); 
    
    public MethodInfo getDeclaredMethod(String name, TypeInfo... params) throws NoSuchMethodException;
}
