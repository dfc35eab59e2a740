// Stand-in for the GJ compiler's member scope (gjc.v6.code.Scope): a chain of the members of one class.
package gjc.v6.code;

public class Scope {

    public static int count = 0;

    /** First member entry, or null for an empty scope. */
    public Entry elems;

    public Scope() {
        count++;
    }

    public void enter(Symbol sym) {
        elems = new Entry(sym, elems, this);
    }

    public static class Entry {

        public static int count = 0;

        public final Symbol sym;
        public final Entry sibling;
        public final Scope scope;

        public Entry(Symbol sym, Entry sibling, Scope scope) {
            this.sym = sym;
            this.sibling = sibling;
            this.scope = scope;
            count++;
        }
    }
}
