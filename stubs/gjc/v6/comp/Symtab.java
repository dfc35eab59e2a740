// Stand-in for the GJ compiler's symbol table (gjc.v6.comp.Symtab): symbols of compiled classes loaded through a class loader.
package gjc.v6.comp;

import gjc.v6.code.Symbol;
import gjc.v6.code.Type;
import gjc.v6.util.Name;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Symtab {

    public final ClassLoader loader;
    public final Reader reader = new Reader();
    public final Type objectType;

    private final HashMap classes = new HashMap();
    private final HashMap methods = new HashMap();
    private final HashMap packages = new HashMap();

    public Symtab(ClassLoader loader) {
        this.loader = loader;
        this.objectType = typeOf(Object.class);
    }

    /** Reads classes by name. */
    public class Reader {
        public Symbol.ClassSymbol loadClass(Name name) {
            try {
                return classSymbol(Class.forName(name.toString(), false, loader));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(name.toString());
            }
        }
    }

    public synchronized Symbol.ClassSymbol classSymbol(Class c) {
        Symbol.ClassSymbol s = (Symbol.ClassSymbol) classes.get(c);
        if (s == null) {
            Symbol owner = c.getDeclaringClass() != null ? classSymbol(c.getDeclaringClass())
                    : packageSymbol(c.getPackage() != null ? c.getPackage().getName() : "");
            s = new Symbol.ClassSymbol(this, c, owner);
            classes.put(c, s);
        }
        return s;
    }

    public synchronized Symbol.MethodSymbol methodSymbol(Method m) {
        Symbol.MethodSymbol s = (Symbol.MethodSymbol) methods.get(m);
        if (s == null) {
            s = new Symbol.MethodSymbol(this, m);
            methods.put(m, s);
        }
        return s;
    }

    /** The package named by a dotted name; its owner is the enclosing package. */
    public synchronized Symbol packageSymbol(String fullName) {
        if (fullName.length() == 0) return Symbol.emptyPackage;
        Symbol p = (Symbol) packages.get(fullName);
        if (p == null) {
            int dot = fullName.lastIndexOf('.');
            Symbol owner = packageSymbol(dot < 0 ? "" : fullName.substring(0, dot));
            p = new Symbol(Symbol.PCK, Name.fromString(fullName.substring(dot + 1)), owner, null, 0);
            p.type = new Type(13, p, null);
            packages.put(fullName, p);
        }
        return p;
    }

    public Type typeOf(Class c) {
        if (c.isPrimitive()) return Type.forPrimitive(c);
        if (c.isArray()) return new Type.ArrayType(typeOf(c.getComponentType()), c);
        return classSymbol(c).type;
    }
}
