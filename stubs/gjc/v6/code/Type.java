// Stand-in for the GJ compiler's types (gjc.v6.code.Type), built from compiled classes (java.lang.Class) instead of source.
package gjc.v6.code;

import gjc.v6.util.List;
import gjc.v6.util.Name;

/**
 * Tags: 1 byte, 2 char, 3 short, 4 int, 5 long, 6 float, 7 double, 8 boolean, 9 void,
 * 10 class, 11 array, 12 method, 13 package.
 */
public class Type {

    public static boolean moreInfo = false;
    public static int count = 0;

    public static final Type byteType = primitive(1, byte.class);
    public static final Type charType = primitive(2, char.class);
    public static final Type shortType = primitive(3, short.class);
    public static final Type intType = primitive(4, int.class);
    public static final Type longType = primitive(5, long.class);
    public static final Type floatType = primitive(6, float.class);
    public static final Type doubleType = primitive(7, double.class);
    public static final Type booleanType = primitive(8, boolean.class);
    public static final Type voidType = primitive(9, void.class);

    public final int tag;
    public Symbol tsym;
    /** The erased class of this type; null for method and package types. */
    public final Class clazz;

    public Type(int tag, Symbol tsym, Class clazz) {
        this.tag = tag;
        this.tsym = tsym;
        this.clazz = clazz;
        count++;
    }

    private static Type primitive(int tag, Class c) {
        Type t = new Type(tag, null, c);
        t.tsym = new Symbol(Symbol.TYP, Name.fromString(c.getName()), null, t, 0);
        return t;
    }

    /** The shared type of a primitive class or void. */
    public static Type forPrimitive(Class c) {
        Type[] all = {byteType, charType, shortType, intType, longType, floatType, doubleType, booleanType, voidType};
        for (int i = 0; i < all.length; i++)
            if (all[i].clazz == c) return all[i];
        throw new IllegalArgumentException(c.getName());
    }

    /** Is this type a subtype of t (the same primitive, or a reference type that t's class accepts)? */
    public boolean subType(Type t) {
        if (this == t) return true;
        if (clazz == null || t.clazz == null || clazz.isPrimitive() || t.clazz.isPrimitive()) return false;
        return t.clazz.isAssignableFrom(clazz);
    }

    /** Can a value of this type be assigned to a variable of type t? */
    public boolean assignable(Type t) {
        return subType(t);
    }

    public Type supertype() {
        return null;
    }

    public List interfaces() {
        return new List();
    }

    public String toString() {
        return clazz != null ? clazz.getCanonicalName() : String.valueOf(tsym);
    }

    /** A class or interface type. */
    public static class ClassType extends Type {

        public ClassType(Symbol.ClassSymbol sym, Class c) {
            super(10, sym, c);
        }

        /** The superclass; an interface's is Object. */
        public Type supertype() {
            Symbol.ClassSymbol sym = (Symbol.ClassSymbol) tsym;
            Class s = clazz.getSuperclass();
            return sym.syms.typeOf(s != null ? s : Object.class);
        }

        public List interfaces() {
            Class[] is = clazz.getInterfaces();
            List l = new List();
            for (int i = is.length - 1; i >= 0; i--)
                l = l.prepend(((Symbol.ClassSymbol) tsym).syms.typeOf(is[i]));
            return l;
        }
    }

    public static class ArrayType extends Type {

        public final Type elemtype;

        public ArrayType(Type elemtype, Class c) {
            super(11, null, c);
            this.elemtype = elemtype;
            this.tsym = new Symbol(Symbol.TYP, Name.fromString("Array"), null, this, 0);
        }
    }

    /** The type of a method: its parameter types, result type and thrown classes (ClassSymbols). */
    public static class MethodType extends Type {

        public final List argtypes;
        public final Type restype;
        public final List thrown;

        public MethodType(List argtypes, Type restype, List thrown) {
            super(12, null, null);
            this.argtypes = argtypes;
            this.restype = restype;
            this.thrown = thrown;
        }

        public String toString() {
            return "(" + argtypes + ")" + restype;
        }
    }
}
