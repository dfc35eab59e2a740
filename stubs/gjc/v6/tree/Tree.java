// Stand-in for the GJ compiler's syntax tree (gjc.v6.tree.Tree): the JDK's javac parses, so no tree is built here.
package gjc.v6.tree;

public class Tree {

    /** Number of trees made; stays 0 since parsing is javac's. */
    public static int count = 0;
}
