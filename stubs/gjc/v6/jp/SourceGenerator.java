// Stand-in for the JavaParty source writer (gjc.v6.jp.SourceGenerator): lines of a generated class with @...@ templates.
package gjc.v6.jp;

import java.util.HashMap;

/**
 * Templates: "@x@" is the value of x; "@pre(x)post@" is pre, the value and post, or nothing when
 * x is unset or empty; either of "pre(" and ")post" may be left out.
 */
public class SourceGenerator {

    private final String name;
    private final StringBuffer text = new StringBuffer();
    private int indent = 0;

    public SourceGenerator(String name) {
        this.name = name;
    }

    /** The simple name of the generated class. */
    public String getName() {
        return name;
    }

    public void append(Scope s, String line) {
        for (int i = 0; i < indent; i++) text.append(' ');
        text.append(s.expand(line)).append('\n');
    }

    public void newLine() {
        text.append('\n');
    }

    public void indent(int n) {
        indent += n;
    }

    public void unindent(int n) {
        indent = Math.max(0, indent - n);
    }

    public String toString() {
        return text.toString();
    }

    /** Variables of a template; an inner scope sees its outer scope's values until it sets or resets them. */
    public static class Scope {

        private static final Object UNSET = new Object();

        private final Scope outer;
        private final HashMap vars = new HashMap();

        public Scope() {
            this(null);
        }

        private Scope(Scope outer) {
            this.outer = outer;
        }

        public Scope createInner() {
            return new Scope(this);
        }

        /** Sets name to the value expanded now, so a value may use the variable's previous value. */
        public void set(String name, Object value) {
            vars.put(name, expand(String.valueOf(value)));
        }

        public void reset(String name) {
            vars.put(name, UNSET);
        }

        public boolean hasVar(String name) {
            return lookup(name) != null;
        }

        public String get(String name) {
            return lookup(name);
        }

        private String lookup(String name) {
            for (Scope s = this; s != null; s = s.outer) {
                Object v = s.vars.get(name);
                if (v == UNSET) return null;
                if (v != null) return (String) v;
            }
            return null;
        }

        public String expand(String template) {
            StringBuffer out = new StringBuffer();
            int pos = 0;
            while (true) {
                int start = template.indexOf('@', pos);
                int end = start < 0 ? -1 : template.indexOf('@', start + 1);
                if (end < 0) {
                    out.append(template.substring(pos));
                    return out.toString();
                }
                out.append(template, pos, start);
                String varName = template.substring(start + 1, end);
                String pre = "", post = "";
                int open = varName.indexOf('(');
                if (open >= 0) {
                    pre = varName.substring(0, open);
                    varName = varName.substring(open + 1);
                }
                int close = varName.indexOf(')');
                if (close >= 0) {
                    post = varName.substring(close + 1);
                    varName = varName.substring(0, close);
                }
                String v = lookup(varName);
                if (v != null && v.length() > 0) out.append(pre).append(v).append(post);
                pos = end + 1;
            }
        }
    }
}
