// Stand-in for the JavaParty compiler's helpers (gjc.v6.jp.Tools): the symbol table, runtime names and modifier tests.
package gjc.v6.jp;

import gjc.v6.code.Symbol;

import java.lang.reflect.Modifier;

public class Tools {

    public final JPSymtab syms;
    public final RemoteNames rnames;
    public final TransportableGenerator transportableGenerator = new TransportableGenerator();

    public Tools(JPSymtab syms, RemoteNames rnames) {
        this.syms = syms;
        this.rnames = rnames;
    }

    public boolean isStatic(Symbol s) {
        return Modifier.isStatic((int) s.flags);
    }

    public boolean isAbstract(Symbol s) {
        return Modifier.isAbstract((int) s.flags);
    }
}
