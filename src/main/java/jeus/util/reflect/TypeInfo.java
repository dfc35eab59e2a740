/*
 * Describes a Java type by its class name and a TypeSort. getType turns a name or Class into a
 * TypeInfo, returning the shared constant for each primitive and void and a new instance
 * otherwise; getClassObject goes the other way and resolves the name to a Class. Names follow
 * Class.getName, so arrays look like "[I" and are sorted as ARRAY by their leading bracket.
 * Equality and hashing use the name alone.
 */
package jeus.util.reflect;

public class TypeInfo {
    /**
     * Shared instances for the eight primitives and void; getType returns these rather than
     * building new ones, though equals would also match new ones because it compares names.
     */
    public static final TypeInfo BOOLEAN = new TypeInfo("boolean", TypeSort.BOOLEAN);
    
    public static final TypeInfo BYTE = new TypeInfo("byte", TypeSort.BYTE);
    
    public static final TypeInfo CHAR = new TypeInfo("char", TypeSort.CHAR);
    
    public static final TypeInfo DOUBLE = new TypeInfo("double", TypeSort.DOUBLE);
    
    public static final TypeInfo FLOAT = new TypeInfo("float", TypeSort.FLOAT);
    
    public static final TypeInfo INT = new TypeInfo("int", TypeSort.INT);
    
    public static final TypeInfo LONG = new TypeInfo("long", TypeSort.LONG);
    
    public static final TypeInfo SHORT = new TypeInfo("short", TypeSort.SHORT);
    
    public static final TypeInfo VOID = new TypeInfo("void", TypeSort.VOID);

    protected String name;
    
    protected TypeSort sort;
    
    /**
     * Derives the sort from the name, e.g. "long" gives LONG and "[J" gives ARRAY.
     */
    protected TypeInfo(String className) {
        this(className, determineTypeSort(className));
    }
    
    /**
     * Stores the sort as given, without checking it against the name.
     */
    protected TypeInfo(String className, TypeSort sort) {
        if (!isValidName(className))
            throw new IllegalArgumentException();
        
        this.name = className;
        this.sort = sort;
    }
    
    public static boolean isValidName(String className) {
        return true;
    }
    
    /**
     * Only an exact lower-case primitive or void keyword maps to a primitive sort; any other name,
     * such as "Integer" or "java.lang.Integer", is OBJECT. The bracket test comes first, so "[Z"
     * is ARRAY, not BOOLEAN. A null name throws NullPointerException.
     */
    public static TypeSort determineTypeSort(String className) {
        if (className.startsWith("["))
            return TypeSort.ARRAY;
        
        if (className.equals("boolean"))
            return TypeSort.BOOLEAN;
        if (className.equals("byte"))
            return TypeSort.BYTE;
        if (className.equals("char"))
            return TypeSort.CHAR;
        if (className.equals("double"))
            return TypeSort.DOUBLE;
        if (className.equals("float"))
            return TypeSort.FLOAT;
        if (className.equals("int"))
            return TypeSort.INT;
        if (className.equals("long"))
            return TypeSort.LONG;
        if (className.equals("short"))
            return TypeSort.SHORT;
        if (className.equals("void"))
            return TypeSort.VOID;
        
        return TypeSort.OBJECT;
    }
    
    /**
     * Uses Class.getName, so int.class gives the INT constant and String[].class gives a new
     * ARRAY-sorted TypeInfo named "[Ljava.lang.String;".
     */
    public static TypeInfo getType(Class c) {
        return getType(c.getName());
    }
    
    public static TypeInfo getType(String className) throws IllegalArgumentException {
        if (!isValidName(className))
            throw new IllegalArgumentException("Invalid class name");
        
        TypeSort sort = determineTypeSort(className);
        // ARRAY and OBJECT have no case here and fall through to build a fresh instance below.
        switch (sort) {
            case BOOLEAN:
                return BOOLEAN;
            case BYTE:
                return BYTE;
            case CHAR:
                return CHAR;
            case DOUBLE:
                return DOUBLE;
            case FLOAT:
                return FLOAT;
            case INT:
                return INT;
            case LONG:
                return LONG;
            case SHORT:
                return SHORT;
            case VOID:
                return VOID;
        }
        
        return new TypeInfo(className, sort);
    }
    
    public String getClassName() { return name; }
    
    public Class getClassObject() throws ClassNotFoundException {
        // Primitive and void Class objects are returned directly because Class.forName cannot load
        // a primitive name such as "int".
        switch (sort) {
            case BOOLEAN:
                return boolean.class;
            case BYTE:
                return byte.class;
            case CHAR:
                return char.class;
            case DOUBLE:
                return double.class;
            case FLOAT:
                return float.class;
            case INT:
                return int.class;
            case LONG:
                return long.class;
            case SHORT:
                return short.class;
            case VOID:
                return void.class;
        }
        
        // Array and object names go to Class.forName, which uses the loader that loaded TypeInfo
        // and initializes the class; an unknown name throws ClassNotFoundException.
        return Class.forName(name);
    }
    
    public Class getClassObject(ClassLoader cl) throws ClassNotFoundException {
        switch (sort) {
            case BOOLEAN:
                return boolean.class;
            case BYTE:
                return byte.class;
            case CHAR:
                return char.class;
            case DOUBLE:
                return double.class;
            case FLOAT:
                return float.class;
            case INT:
                return int.class;
            case LONG:
                return long.class;
            case SHORT:
                return short.class;
            case VOID:
                return void.class;
        }

        // Same as getClassObject() but loads through the given loader and initializes the class; a
        // null loader means the bootstrap loader.
        return Class.forName(name, true, cl);
    }
    
    /**
     * True for the eight primitives and void, false for arrays and objects.
     */
    public boolean isBuiltinType() {
        if (sort == TypeSort.ARRAY || sort == TypeSort.OBJECT)
            return false;
        
        return true;
    }
    
    public boolean isArray() {
        return sort == TypeSort.ARRAY;
    }
    
    public TypeInfo getComponentType() {
        return null;
    }
    
    public TypeSort getSort() {
        return sort;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Only the name is compared, so two TypeInfos with the same name are equal even if built
        // with different sorts.
        if (!(obj instanceof TypeInfo)) 
            return false;
        
        return this.name.equals(((TypeInfo) obj).name);
    }
    
    @Override
    public int hashCode() {
        // Hashes the name alone, consistent with equals.
        return this.name.hashCode();
    }
    
    @Override
    public String toString() {
        return name;
    }
    
}
