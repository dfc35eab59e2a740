// Stand-in for the JavaParty compiler's remote method description (gjc.v6.jp.MethodInfo), read from a compiled method.
package gjc.v6.jp;

import gjc.v6.code.Symbol;
import gjc.v6.code.Type;
import gjc.v6.util.List;
import gjc.v6.util.ListBuffer;
import gjc.v6.util.Name;

public class MethodInfo {

    /** Name of the implementing method. */
    public final Name funimpl;
    /** Result type. */
    public final Type type;
    /** ParamInfo of each parameter, in order. */
    public final List params;
    /** Types a stub rethrows when the call failed: RuntimeException and the declared ones. */
    public final List thrownwrap;
    /** Declared thrown types of the stub method; RemoteException is added when none covers it. */
    private final List thrownstub;

    public MethodInfo(JPSymtab syms, Symbol.MethodSymbol m) {
        funimpl = m.name;
        Type.MethodType mt = (Type.MethodType) m.type;
        type = mt.restype;
        ListBuffer ps = new ListBuffer();
        java.lang.reflect.Parameter[] rp = m.method.getParameters();
        int i = 0;
        for (List l = mt.argtypes; l.nonEmpty(); l = l.tail)
            ps.append(new ParamInfo((Type) l.head, Name.fromString(rp[i++].getName())));
        params = ps.toList();

        ListBuffer thrown = new ListBuffer();
        ListBuffer wrap = new ListBuffer();
        wrap.append(syms.typeOf(RuntimeException.class));
        boolean remoteCovered = false;
        for (List l = mt.thrown; l.nonEmpty(); l = l.tail) {
            Type t = ((Symbol.ClassSymbol) l.head).type;
            thrown.append(t);
            wrap.append(t);
            remoteCovered |= syms.remoteExceptionType.assignable(t);
        }
        if (!remoteCovered) {
            thrown.append(syms.remoteExceptionType);
            wrap.append(syms.remoteExceptionType);
        }
        thrownstub = thrown.toList();
        thrownwrap = wrap.toList();
    }

    public List getParameterTypes() {
        ListBuffer l = new ListBuffer();
        for (List p = params; p.nonEmpty(); p = p.tail) l.append(((ParamInfo) p.head).type);
        return l.toList();
    }

    /** Sets fun, funimpl, type, params, args, thrownstub and returnEarly or returnLate. */
    public void set(SourceGenerator.Scope s) {
        s.set("fun", funimpl);
        s.set("funimpl", funimpl);
        s.set("type", type);
        StringBuffer decl = new StringBuffer(), args = new StringBuffer();
        for (List p = params; p.nonEmpty(); p = p.tail) {
            if (p != params) {
                decl.append(", ");
                args.append(", ");
            }
            ParamInfo pi = (ParamInfo) p.head;
            decl.append(pi.type).append(' ').append(pi.name);
            args.append(pi.name);
        }
        s.set("params", decl);
        s.set("args", args);
        s.set("thrownstub", thrownstub.toString());
        // a void call returns after the call, any other returns the call's value
        if (type == Type.voidType) {
            s.reset("returnEarly");
            s.set("returnLate", "return");
        } else {
            s.set("returnEarly", "return");
            s.reset("returnLate");
        }
    }

    public static class ParamInfo {
        public final Type type;
        public final Name name;

        public ParamInfo(Type type, Name name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Parameters split into primitives (sent in one block, largest first, basicSize bytes in all)
     * and objects (sent one by one, in declaration order).
     */
    public static class SortedParams {
        /** Bytes of byte, char, short, int, long, float, double, boolean (type tags 1 to 8). */
        private static final int[] SIZES = {1, 2, 2, 4, 8, 4, 8, 1};
        public int basicSize = 0;
        public final ListBuffer basicTypes = new ListBuffer();
        public final ListBuffer basicNames = new ListBuffer();
        public final ListBuffer objectTypes = new ListBuffer();
        public final ListBuffer objectNames = new ListBuffer();

        public SortedParams(MethodInfo m) {
            for (int size = 8; size >= 1; size /= 2) {
                for (List p = m.params; p.nonEmpty(); p = p.tail) {
                    ParamInfo pi = (ParamInfo) p.head;
                    if (pi.type.tag <= 8 && SIZES[pi.type.tag - 1] == size) {
                        basicTypes.append(pi.type);
                        basicNames.append(pi.name);
                        basicSize += size;
                    }
                }
            }
            for (List p = m.params; p.nonEmpty(); p = p.tail) {
                ParamInfo pi = (ParamInfo) p.head;
                if (pi.type.tag > 8) {
                    objectTypes.append(pi.type);
                    objectNames.append(pi.name);
                }
            }
        }
    }
}
