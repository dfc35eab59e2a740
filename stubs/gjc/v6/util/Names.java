// Stand-in for the GJ compiler's table of well-known names (gjc.v6.util.Names).
package gjc.v6.util;

public class Names {

    public static final Name dollar = Name.fromString("$");
    public static final Name empty = Name.fromString("");
}
