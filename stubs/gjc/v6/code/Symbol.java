// Stand-in for the GJ compiler's symbols (gjc.v6.code.Symbol), read from compiled classes by reflection.
package gjc.v6.code;

import gjc.v6.comp.Symtab;
import gjc.v6.util.List;
import gjc.v6.util.Name;
import gjc.v6.util.Names;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Symbol {

    /** Kinds: package, type, method. */
    public static final int PCK = 1, TYP = 2, MTH = 32;

    public static int count = 0;

    /** The unnamed package; top-level packages are owned by it. */
    public static final Symbol emptyPackage = new Symbol(PCK, Names.empty, null, null, 0);

    public final int kind;
    public final Name name;
    public final Symbol owner;
    public Type type;
    /** java.lang.reflect.Modifier flags. */
    public final long flags;

    public Symbol(int kind, Name name, Symbol owner, Type type, long flags) {
        this.kind = kind;
        this.name = name;
        this.owner = owner;
        this.type = type;
        this.flags = flags;
        count++;
    }

    public Name fullName() {
        if (owner == null || owner == emptyPackage || owner.name.len == 0) return name;
        return owner.fullName().append(Name.fromString(".")).append(name);
    }

    public Scope members() {
        return new Scope();
    }

    public String toString() {
        return fullName().toString();
    }

    public static class ClassSymbol extends Symbol {

        public final Symtab syms;
        public final Class clazz;
        private Scope members;

        public ClassSymbol(Symtab syms, Class c, Symbol owner) {
            super(TYP, Name.fromString(c.getSimpleName()), owner, null, c.getModifiers());
            this.syms = syms;
            this.clazz = c;
            this.type = new Type.ClassType(this, c);
        }

        /** The methods the class declares, in a fixed (signature) order. */
        public Scope members() {
            if (members == null) {
                members = new Scope();
                Method[] ms = clazz.getDeclaredMethods();
                java.util.Arrays.sort(ms, new java.util.Comparator() {
                    public int compare(Object a, Object b) {
                        return ((Method) b).toString().compareTo(((Method) a).toString());
                    }
                });
                for (int i = 0; i < ms.length; i++)
                    if (!ms[i].isSynthetic()) members.enter(syms.methodSymbol(ms[i]));
            }
            return members;
        }
    }

    public static class MethodSymbol extends Symbol {

        public final Method method;

        public MethodSymbol(Symtab syms, Method m) {
            super(MTH, Name.fromString(m.getName()), syms.classSymbol(m.getDeclaringClass()), null, m.getModifiers());
            this.method = m;
            Class[] ps = m.getParameterTypes();
            List args = new List();
            for (int i = ps.length - 1; i >= 0; i--) args = args.prepend(syms.typeOf(ps[i]));
            Class[] ts = m.getExceptionTypes();
            List thrown = new List();
            for (int i = ts.length - 1; i >= 0; i--) thrown = thrown.prepend(syms.classSymbol(ts[i]));
            this.type = new Type.MethodType(args, syms.typeOf(m.getReturnType()), thrown);
        }

        /**
         * The method that implements this one in origin or the nearest superclass of it that has
         * one, or null when none does (in an abstract class).
         */
        public MethodSymbol implementation(Symbol origin) {
            Symtab syms = ((ClassSymbol) origin).syms;
            for (Class c = ((ClassSymbol) origin).clazz; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(method.getName(), method.getParameterTypes());
                    if (!Modifier.isAbstract(m.getModifiers()) && !Modifier.isStatic(m.getModifiers()))
                        return syms.methodSymbol(m);
                } catch (NoSuchMethodException e) {
                }
            }
            return null;
        }

        public String toString() {
            return name + "(" + ((Type.MethodType) type).argtypes + ")";
        }
    }
}
