// Stand-in for the GJ compiler's code generator items (gjc.v6.comp.Items): the JDK's javac generates code, so none are made.
package gjc.v6.comp;

public class Items {

    /** Number of items made; stays 0 since code generation is javac's. */
    public static int count = 0;
}
